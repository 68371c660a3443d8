/*
 * Checks OTRSIntegrator: a mapped service picks the queue, priority sets the priority, severity
 * and state, the body lists each measure of the alarm, Normal closes the ticket, and an unmapped
 * service or a wrong client_secret creates nothing.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import standin.Otrs;
import standin.StandIns;

public class OTRSIntegratorTest extends IntegratorTestBase {

	/**
	 * Index 2 is the service that picks the queue, 11 the measure list, and 15 to 17 the host
	 * address, a second address and a name.
	 */
	private static Object[] otrsAlarm(String priority, String service) {
		Object[] alarm = alarm(priority, "EVT-7");
		alarm[2] = service;
		alarm[11] = MEASURES;
		alarm[15] = "10.0.0.5";
		alarm[16] = "10.0.0.9";
		alarm[17] = "Mail relay";
		return alarm;
	}

	@Test
	public void opensUpdatesAndResolvesInTheServicesQueue() throws Exception {
		OTRSIntegrator otrs = new OTRSIntegrator(settings("OTRS_TT_INTEGRATION"));
		String id = otrs.createTicket(otrsAlarm("Critical", "Mail"));
		Otrs.Ticket ticket = StandIns.otrs.tickets.get(id);
		// Mail is mapped to the queue Infrastructure with id 7.
		assertEquals("Infrastructure", ticket.fields.get("Queue"));
		assertEquals("7", ticket.fields.get("QueueID"));
		assertEquals("P1 very high", ticket.fields.get("Priority"));
		assertEquals("new", ticket.fields.get("State"));
		assertEquals("Sev1", ticket.dynamicFields.get("Severity"));
		// The start time is rewritten into year-month-day form with seconds.
		assertEquals("2026-12-18 10:00:00", ticket.dynamicFields.get("AlertStartTime"));
		assertEquals("10.0.0.5", ticket.dynamicFields.get("HostIP"));
		String body = ticket.articles.getJSONObject(0).getString("Body");
		// Each measure is numbered and shows its descriptors, component, type and test
		// description.
		assertTrue(body, body.contains("1.Space used on disk C;disk D of web01:80 (Apache Web Server) is high / Disk Space"));
		assertTrue(body, body.contains("Responses of web01:80 on port 80 are slow / HTTP"));
		assertTrue(body, body.contains("Zone: zone1"));

		assertTrue(otrs.updateTicket(id, otrsAlarm("Major", "Mail")));
		assertEquals("P2 high", ticket.fields.get("Priority"));
		// A priority change also moves a new ticket to open.
		assertEquals("open", ticket.fields.get("State"));
		assertTrue(otrs.updateTicket(id, otrsAlarm("Normal", "Mail")));
		assertEquals("closed successful", ticket.fields.get("State"));
		// Normal closes it as closed successful with state id 2.
		assertEquals("2", ticket.fields.get("StateID"));
	}

	@Test
	public void refusesAnUnmappedServiceAndWrongCredentials() throws Exception {
		int before = StandIns.otrs.tickets.size();
		// Billing has no queue mapping, so create answers "".
		assertEquals("", new OTRSIntegrator(settings("OTRS_TT_INTEGRATION")).createTicket(otrsAlarm("Critical", "Billing")));
		Hashtable wrong = settings("OTRS_TT_INTEGRATION");
		wrong.put("client_secret", "wrong");
		assertEquals("", new OTRSIntegrator(wrong).createTicket(otrsAlarm("Critical", "Mail")));
		// Neither refused create added a ticket.
		assertEquals(before, StandIns.otrs.tickets.size());
	}
}
