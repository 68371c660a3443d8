/*
 * Runs SNOWITOMIntegrator through create, update and close once for each of two settings sections.
 * It then repeats the calls with one credential spoiled in each section. Results are read from
 * StandIns.serviceNow.events, keyed by a colon-joined string built from the alarm.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import net.sf.json.JSONObject;

import org.junit.Test;

import standin.StandIns;

public class SNOWITOMIntegratorTest extends IntegratorTestBase {

	/**
	 * Overwrites slots 11 and 15 to 18 of the base alarm. Slot 18 becomes the last segment of the
	 * event key, so each section gets its own event; for example, suffix "wrong" gives a key
	 * ending ":Percent_usage:wrong".
	 */
	private static Object[] snowAlarm(String priority, String suffix) {
		Object[] alarm = alarm(priority, "12/18/2026 10:00");
		alarm[11] = MEASURES;
		alarm[15] = "DiskSpaceTest";
		alarm[16] = "Percent_usage";
		alarm[17] = "web01+disk C";
		alarm[18] = suffix;
		return alarm;
	}

	@Test
	public void sendsUpdatesAndClosesUnderBasicAndOauth() throws Exception {
		String[] sections = { "SNOW_ITOM_TT_INTEGRATION", "SNOW_ITOM_OAUTH_TT_INTEGRATION" };
		for (String section : sections) {
			SNOWITOMIntegrator snow = new SNOWITOMIntegrator(settings(section));
			// createTicket returns the value passed as alarm()'s second argument, and the later
			// updates pass that same value back.
			assertEquals("12/18/2026 10:00", snow.createTicket(snowAlarm("Critical", section)));
			JSONObject event = StandIns.serviceNow.events.get("eG Enterprise:web01:80:DiskSpaceTest:disk C:Percent_usage:" + section);
			// Critical maps to severity "1"; the Major update below gives "2".
			assertEquals("1", event.getString("severity"));
			assertEquals("DiskSpaceTest / Percent_usage", event.getString("type"));
			assertEquals("web01", event.getString("node"));
			assertEquals("Open", event.getString("state"));

			assertTrue(snow.updateTicket("12/18/2026 10:00", snowAlarm("Major", section)));
			assertEquals("2", event.getString("severity"));
			// A Normal update keeps the event and marks it with resolution_state Closing and state
			// Closed.
			assertTrue(snow.updateTicket("12/18/2026 10:00", snowAlarm("Normal", section)));
			assertEquals("Closing", event.getString("resolution_state"));
			assertEquals("Closed", event.getString("state"));
		}
	}

	@Test
	public void refusesWrongCredentialsUnderBothAuthTypes() throws Exception {
		// Each pair names a section and the one key in it that is given a wrong value.
		String[][] wrong = { { "SNOW_ITOM_TT_INTEGRATION", "password" }, { "SNOW_ITOM_OAUTH_TT_INTEGRATION", "client_secret" } };
		for (String[] section : wrong) {
			Hashtable settings = settings(section[0]);
			settings.put(section[1], "wrong");
			SNOWITOMIntegrator snow = new SNOWITOMIntegrator(settings);
			assertEquals("", snow.createTicket(snowAlarm("Critical", "wrong")));
			assertFalse(snow.updateTicket("12/18/2026 10:00", snowAlarm("Normal", "wrong")));
		}
		// The key with suffix "wrong" is absent, so neither refused create reached the event
		// store.
		assertFalse(StandIns.serviceNow.events.containsKey("eG Enterprise:web01:80:DiskSpaceTest:disk C:Percent_usage:wrong"));
	}
}
