/*
 * Checks ZendeskIntegrator's ticket create, update and solve against StandIns.zendesk.tickets. It
 * covers how the alarm's zone in slot 1 picks the organization and requester, and whether
 * non-Latin text reaches the subject intact. It also tests zones that map to nothing or to
 * several, and one constructor-only check on an https URL.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import standin.StandIns;
import standin.Zendesk;

public class ZendeskIntegratorTest extends IntegratorTestBase {

	/**
	 * Sets slot 1 to the zone and slot 11 to MEASURES on top of the base alarm.
	 */
	private static Object[] zendeskAlarm(String priority, String zone) {
		Object[] alarm = alarm(priority, "EVT-8");
		alarm[1] = zone;
		alarm[11] = MEASURES;
		return alarm;
	}

	@Test
	public void opensForTheZonesOrganizationUpdatesAndSolves() throws Exception {
		ZendeskIntegrator zendesk = new ZendeskIntegrator(settings("ZENDESK_TT_INTEGRATION"));
		String id = zendesk.createTicket(zendeskAlarm("Critical", "zone1"));
		Zendesk.Ticket ticket = StandIns.zendesk.tickets.get(id);
		// zone1 resolves to organization 101 and requester 201; a later test expects 102 and 202
		// for zone2.
		assertEquals("101", ticket.fields.getString("organization_id"));
		assertEquals("201", ticket.fields.getString("requester_id"));
		// Critical maps to "urgent", and the Major update below gives "high".
		assertEquals("urgent", ticket.fields.getString("priority"));
		assertEquals("open", ticket.fields.getString("status"));
		// For a Critical alarm, the first custom field carries "impact_high".
		assertEquals("impact_high", ticket.fields.getJSONArray("custom_fields").getJSONObject(0).getString("value"));
		String comment = ticket.comments.getJSONObject(0).getString("body");
		assertTrue(comment, comment.contains("Zone: zone1"));
		// The first comment must hold the zone and a bulleted line built from the alarm's measures
		// and component.
		assertTrue(comment, comment.contains("* Space used on disk C;disk D of web01:80 (Apache Web Server) is high / Disk Space"));

		assertTrue(zendesk.updateTicket(id, zendeskAlarm("Major", "zone1")));
		assertEquals("high", ticket.fields.getString("priority"));
		assertTrue(zendesk.updateTicket(id, zendeskAlarm("Normal", "zone1")));
		// A Normal update sets the status to solved.
		assertEquals("solved", ticket.fields.getString("status"));
	}

	@Test
	public void sendsTextBeyondLatin1Unchanged() throws Exception {
		Object[] alarm = zendeskAlarm("Critical", "zone1");
		// Slot 3 gets Cyrillic text, which must appear intact in the subject both after create and
		// after update.
		alarm[3] = "Веб сервер";
		ZendeskIntegrator zendesk = new ZendeskIntegrator(settings("ZENDESK_TT_INTEGRATION"));
		String id = zendesk.createTicket(alarm);
		String subject = StandIns.zendesk.tickets.get(id).fields.getString("subject");
		assertTrue(subject, subject.contains("Critical") && subject.contains("Веб сервер"));
		// The same array, with only slot 0 changed, drives the update.
		alarm[0] = "Major";
		assertTrue(zendesk.updateTicket(id, alarm));
		subject = StandIns.zendesk.tickets.get(id).fields.getString("subject");
		assertTrue(subject, subject.contains("Major") && subject.contains("Веб сервер"));
	}

	@Test
	public void findsTheOrganizationAndUserOnALaterPage() throws Exception {
		String id = new ZendeskIntegrator(settings("ZENDESK_TT_INTEGRATION")).createTicket(zendeskAlarm("Critical", "zone2"));
		assertEquals("102", StandIns.zendesk.tickets.get(id).fields.getString("organization_id"));
		assertEquals("202", StandIns.zendesk.tickets.get(id).fields.getString("requester_id"));
	}

	@Test
	public void refusesUnmappedAndMultipleZonesAndWrongCredentials() throws Exception {
		int before = StandIns.zendesk.tickets.size();
		ZendeskIntegrator zendesk = new ZendeskIntegrator(settings("ZENDESK_TT_INTEGRATION"));
		assertEquals("", zendesk.createTicket(zendeskAlarm("Critical", "zone9")));
		// A comma-joined list of zones is refused, the same as an unmapped zone.
		assertEquals("", zendesk.createTicket(zendeskAlarm("Critical", "zone1,zone2")));
		// An update for an unmapped zone returns false.
		assertFalse(zendesk.updateTicket("1", zendeskAlarm("Major", "zone9")));
		Hashtable wrong = settings("ZENDESK_TT_INTEGRATION");
		wrong.put("password", "wrong");
		assertEquals("", new ZendeskIntegrator(wrong).createTicket(zendeskAlarm("Critical", "zone1")));
		// None of the three refused creates added a ticket.
		assertEquals(before, StandIns.zendesk.tickets.size());
	}

	@Test
	public void preparesHttpsWithoutTurningOnTlsDebugOutput() throws Exception {
		Hashtable settings = settings("ZENDESK_TT_INTEGRATION");
		// Only the URL changes, to https. The constructor is the only call made, and
		// javax.net.debug must still be unset after it.
		settings.put("apiUrl", "https://localhost/zendesk/api/v2/tickets.json");
		new ZendeskIntegrator(settings);
		assertNull(System.getProperty("javax.net.debug"));
	}
}
