/*
 * Checks that MoogsoftIntegrator sends an event with severity, description and team from the alarm
 * and updates its severity, and that a refused update stores nothing.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import standin.StandIns;

public class MoogsoftIntegratorTest extends IntegratorTestBase {

	@Test
	public void sendsAndUpdatesAnEvent() throws Exception {
		MoogsoftIntegrator moogsoft = new MoogsoftIntegrator(settings("MOOGSOFT_TT_INTEGRATION"));
		assertEquals("moog-1", moogsoft.createTicket(alarm("Critical", "moog-1")));
		// Critical gives severity 5; Major below gives 4.
		assertEquals(5, StandIns.moogsoft.events.get("moog-1").getInt("severity"));
		// The description reads priority, component, then type, layer and service in brackets, the
		// problem text and its start time.
		assertEquals("Critical alarm on web01:80 (Apache Web, Web Server, Mail): HTTP access is slow,Server response time is high since 12/18/2026 10:00",
				StandIns.moogsoft.events.get("moog-1").getString("description"));
		assertEquals("operations", StandIns.moogsoft.events.get("moog-1").getString("team"));

		assertTrue(moogsoft.updateTicket("moog-1", alarm("Major", "moog-1")));
		assertEquals(4, StandIns.moogsoft.events.get("moog-1").getInt("severity"));
	}

	@Test
	public void wrongCredentialsLeaveTheEventUnsent() throws Exception {
		Hashtable wrong = settings("MOOGSOFT_TT_INTEGRATION");
		wrong.put("password", "wrong");
		// The update is refused for the wrong password, answers false, and no event appears under
		// moog-2.
		assertFalse(new MoogsoftIntegrator(wrong).updateTicket("moog-2", alarm("Major", "moog-2")));
		assertFalse(StandIns.moogsoft.events.containsKey("moog-2"));
	}
}
