/*
 * Drives VictorOpsIntegrator through one incident's create, update and recovery, then through
 * refusals. Each outcome is checked against StandIns.victorOps.incidents, keyed by the id that
 * createTicket returns.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import standin.StandIns;
import standin.VictorOps;

public class VictorOpsIntegratorTest extends IntegratorTestBase {

	@Test
	public void opensUpdatesAndRecovers() throws Exception {
		VictorOpsIntegrator victorOps = new VictorOpsIntegrator(settings("VICTOROPS_TT_INTEGRATION"));
		String id = victorOps.createTicket(alarm("Critical", "1"));
		VictorOps.Incident incident = StandIns.victorOps.incidents.get(id);
		// Critical maps to CRITICAL, while Major maps to WARNING (checked below), not to its own
		// name in capitals.
		assertEquals("CRITICAL", incident.messageType);
		assertTrue(incident.displayName.contains("web01:80"));

		assertTrue(victorOps.updateTicket(id, alarm("Major", "1")));
		assertEquals("WARNING", incident.messageType);
		assertTrue(victorOps.updateTicket(id, alarm("Normal", "1")));
		// A Normal update marks the incident resolved and keeps it in the store.
		assertTrue(incident.resolved);
	}

	@Test
	public void refusesNormalAlarmsAndWrongKeys() throws Exception {
		int before = StandIns.victorOps.incidents.size();
		assertEquals("", new VictorOpsIntegrator(settings("VICTOROPS_TT_INTEGRATION")).createTicket(alarm("Normal", "1")));
		Hashtable wrong = settings("VICTOROPS_TT_INTEGRATION");
		// The wrong key is made by replacing "vo-key-123" inside rest_url, so the key travels in
		// the URL, not in a setting of its own.
		wrong.put("rest_url", ((String) wrong.get("rest_url")).replace("vo-key-123", "wrong"));
		VictorOpsIntegrator victorOps = new VictorOpsIntegrator(wrong);
		assertEquals("", victorOps.createTicket(alarm("Critical", "1")));
		// An update under the wrong key returns false.
		assertFalse(victorOps.updateTicket("eG-1", alarm("Major", "1")));
		assertEquals(before, StandIns.victorOps.incidents.size());
	}
}
