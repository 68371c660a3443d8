/*
 * Drives ATFIntegrator through creating an event from an alarm, skipping a priority change,
 * resolving on Normal and failing on bad credentials, and checks the events that StandIns.atf
 * records under "eG#" plus the event id.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import net.atos.esb.schemas.event.ConfigItemIDTypeEnumType;
import net.atos.esb.schemas.event.EventTypeEnumType;
import net.atos.esb.schemas.event.TroubleTicketPriorityEnumType;

import org.junit.Test;

import standin.Atf;
import standin.StandIns;

public class ATFIntegratorTest extends IntegratorTestBase {

	/**
	 * Index 11 carries one measure entry whose test and measure ("HttpTest|Availability") decide
	 * the event type; index 14 carries the start time in a second text form.
	 */
	private static Object[] atfAlarm(String priority, String eventId, String measure) {
		Object[] alarm = alarm(priority, eventId);
		alarm[11] = "12/18/2026 10:00|+|" + measure + "|Critical";
		alarm[14] = "Dec 18, 2026 10:00:00";
		return alarm;
	}

	@Test
	public void createsFromTheCiMappingSkipsUpdatesAndResolvesOnNormal() throws Exception {
		ATFIntegrator atf = new ATFIntegrator(settings("ATF_TT_INTEGRATION"));
		// createTicket answers with the alarm's event id, not with an id from the service.
		assertEquals("EVT-1", atf.createTicket(atfAlarm("Critical", "EVT-1", "HttpTest|Availability")));
		Atf.Event event = StandIns.atf.events.get("eG#EVT-1");
		// The configuration item comes from the CI mapping in the copied settings, with its id
		// type and source.
		assertEquals("CI-10042", event.event.getConfigItemID().getId());
		assertEquals(ConfigItemIDTypeEnumType.CIID, event.event.getConfigItemID().getIdType());
		assertEquals("CMDB", event.event.getConfigItemID().getConfigItemSource());
		assertEquals(EventTypeEnumType.AVAILABILITY, event.event.getEventClass().getEventType());
		assertEquals(TroubleTicketPriorityEnumType.HIGH, event.event.getTroubleTicket().getPriority());
		// The event class joins event id, priority and component with '#'.
		assertEquals("EVT-1#Critical#web01:80", event.event.getEventClass().getEventClass());
		// After the integrator is built, a challenge from any other host gets no credentials.
		assertNull(credentialsFor("elsewhere.example"));

		// A change from Critical to Major is not sent: updateTicket answers false and the event
		// stays open.
		assertFalse(atf.updateTicket("EVT-1", atfAlarm("Major", "EVT-1", "HttpTest|Availability")));
		assertFalse(event.resolved);
		assertTrue(atf.updateTicket("EVT-1", atfAlarm("Normal", "EVT-1", "HttpTest|Availability")));
		assertTrue(event.resolved);

		assertEquals("EVT-2", atf.createTicket(atfAlarm("Major", "EVT-2", "HttpTest|Response_time")));
		// A Response_time measure gives a PERFORMANCE event, where Availability gave AVAILABILITY.
		assertEquals(EventTypeEnumType.PERFORMANCE, StandIns.atf.events.get("eG#EVT-2").event.getEventClass().getEventType());
	}

	@Test
	public void takesAPriorityMappingInAnyCase() throws Exception {
		Hashtable settings = settings("ATF_TT_INTEGRATION");
		// The mapping is written in lower case and still yields HIGH.
		settings.put("priorityForCritical", "high");
		assertEquals("EVT-5", new ATFIntegrator(settings).createTicket(atfAlarm("Critical", "EVT-5", "HttpTest|Availability")));
		assertEquals(TroubleTicketPriorityEnumType.HIGH, StandIns.atf.events.get("eG#EVT-5").event.getTroubleTicket().getPriority());
	}

	@Test
	public void failsOnWrongCredentialsAndOnResolvingAnUnknownEvent() throws Exception {
		// through 127.0.0.1, so that no credentials that the JVM cached for localhost are sent
		Hashtable wrong = settings("ATF_TT_INTEGRATION");
		wrong.put("wsdl_url", "http://127.0.0.1:8380/atf?wsdl");
		wrong.put("password", "wrong");
		// A refused create answers "" and stores no event.
		assertEquals("", new ATFIntegrator(wrong).createTicket(atfAlarm("Critical", "EVT-3", "HttpTest|Availability")));
		assertFalse(StandIns.atf.events.containsKey("eG#EVT-3"));

		// Resolving an event the service never saw answers false.
		assertFalse(new ATFIntegrator(settings("ATF_TT_INTEGRATION")).updateTicket("EVT-404", atfAlarm("Normal", "EVT-404", "HttpTest|Availability")));
	}
}
