/*
 * Drives OpsGenieIntegrator through one alert's create, update and close, and then through two
 * refusals. Each outcome is checked against the alerts kept in StandIns.opsGenie, keyed by the id
 * that createTicket returns.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import standin.OpsGenie;
import standin.StandIns;

public class OpsGenieIntegratorTest extends IntegratorTestBase {

	@Test
	public void opensUpdatesAndClosesOverTls() throws Exception {
		OpsGenieIntegrator opsGenie = new OpsGenieIntegrator(settings("OPSGENIE_TT_INTEGRATION"));
		String id = opsGenie.createTicket(alarm("Critical", "1"));
		OpsGenie.Alert alert = StandIns.opsGenie.alerts.get(id);
		// After create, the alert carries one tag: the alarm's priority in capitals.
		assertEquals(Arrays.asList("CRITICAL"), alert.tags);

		assertTrue(opsGenie.updateTicket(id, alarm("Major", "1")));
		assertEquals(Arrays.asList("MAJOR"), alert.tags);
		assertTrue(alert.details.get("Message Title").contains("web01:80"));
		// Index 1 is read, so the update's note must be at least the second one on the alert.
		assertTrue(alert.notes.get(1).startsWith("Ticket has been Updated successfully"));
		// An update with a Normal alarm closes the alert instead of changing its tag.
		assertTrue(opsGenie.updateTicket(id, alarm("Normal", "1")));
		assertEquals("closed", alert.status);
	}

	@Test
	public void refusesNormalAlarmsAndWrongKeys() throws Exception {
		int before = StandIns.opsGenie.alerts.size();
		// A Normal alarm on create gives an empty id and opens nothing.
		assertEquals("", new OpsGenieIntegrator(settings("OPSGENIE_TT_INTEGRATION")).createTicket(alarm("Normal", "1")));
		Hashtable wrong = settings("OPSGENIE_TT_INTEGRATION");
		wrong.put("apiKey", "wrong");
		assertEquals("", new OpsGenieIntegrator(wrong).createTicket(alarm("Critical", "1")));
		// The count is taken before the calls rather than taken as zero, because the store is
		// reached statically and other tests add to it.
		assertEquals(before, StandIns.opsGenie.alerts.size());
	}
}
