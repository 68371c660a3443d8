/*
 * For each row of the table, builds an integrator by reflection from a settings section with one
 * key spoiled. It then gives the integrator the correct section through updateInitParams and
 * expects a ticket to open and then close. A pass shows that the later calls read the new
 * settings, not the ones given to the constructor.
 */
package obdaBex;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class UpdateInitParamsTest extends IntegratorTestBase {

	/** Integrator, its section, and a setting that makes it fail until updateInitParams mends it. */
	private static final String[][] INTEGRATORS = {
			{ "JIRAIntegrator", "JIRA_TT_INTEGRATION", "password", "wrong" },
			{ "VictorOpsIntegrator", "VICTOROPS_TT_INTEGRATION", "rest_url", "http://localhost:8380/victorops/integrations/generic/20131114/alert/wrong/operations" },
			{ "OpsGenieIntegrator", "OPSGENIE_TT_INTEGRATION", "apiKey", "wrong" },
			{ "MoogsoftIntegrator", "MOOGSOFT_TT_INTEGRATION", "password", "wrong" },
			{ "CustomWebhookIntegrator", "CUSTOM_WEBHOOK_BASIC", "password", "wrong" },
			{ "OTRSIntegrator", "OTRS_TT_INTEGRATION", "client_secret", "wrong" },
			{ "SNOWITOMIntegrator", "SNOW_ITOM_TT_INTEGRATION", "password", "wrong" },
			{ "ZendeskIntegrator", "ZENDESK_TT_INTEGRATION", "priority", "bogus:Critical#bogus:Normal" },
			{ "AutoTaskIntegrator", "AUTOTASK_TT_INTEGRATION", "url", "http://localhost:8380/nowhere?wsdl" },
			{ "ATFIntegrator", "ATF_TT_INTEGRATION", "wsdl_url", "http://localhost:8380/nowhere?wsdl" } };

	@Test
	public void theNextCallsUseTheNewSettings() throws Exception {
		for (String[] each : INTEGRATORS) {
			Hashtable wrong = settings(each[1]);
			wrong.put(each[2], each[3]);
			// Each named class must be in package obdaBex, have a public Hashtable constructor and
			// be a TTIntegrationWrapper, or this line throws.
			TTIntegrationWrapper integrator = (TTIntegrationWrapper) Class.forName("obdaBex." + each[0]).getConstructor(Hashtable.class).newInstance(wrong);
			integrator.updateInitParams(settings(each[1]));
			String ticket = integrator.createTicket(alarm("Critical", "INIT-" + each[0]));
			// The created ticket is not checked by itself; a failed create shows up only here,
			// with the returned ticket in the failure message.
			assertTrue(each[0] + " returned " + ticket, integrator.updateTicket(ticket, alarm("Normal", "INIT-" + each[0])));
		}
	}
}
