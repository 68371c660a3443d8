/*
 * Checks AutoTaskIntegrator: its first construction discovers accounts into the
 * AutoTask_Account_Mapping section of eg_services.ini, the zones listed there choose a ticket's
 * account, priority sets both the ticket priority and its due time, and changes to its ini section
 * are read again.
 */
package obdaBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eg.IniFile;

import java.io.File;
import java.util.Hashtable;

import javax.xml.datatype.XMLGregorianCalendar;

import net.autotask.atws.v1_5.Ticket;

import org.junit.Test;

import standin.StandIns;

public class AutoTaskIntegratorTest extends IntegratorTestBase {

	/**
	 * Reads the copy of eg_services.ini under this class's install folder, the one the integrator
	 * writes.
	 */
	private static IniFile servicesIni() {
		return new IniFile(install.getRoot() + File.separator + "manager" + File.separator + "config" + File.separator + "eg_services.ini");
	}

	/**
	 * A ticket reference is "<number>#<id>"; the part after '#' is the key of the stored ticket.
	 */
	private static Ticket stored(String ticket) {
		return StandIns.autotask.tickets.get(Long.valueOf(ticket.substring(ticket.indexOf('#') + 1)));
	}

	/**
	 * Allows one minute of slack: for 4 hours the due time must lie within 60000 ms of now plus
	 * 14400000 ms.
	 */
	private static void assertDueIn(int hours, Ticket ticket) {
		long due = ((XMLGregorianCalendar) ticket.getDueDateTime()).toGregorianCalendar().getTimeInMillis();
		assertTrue(Math.abs(due - System.currentTimeMillis() - hours * 3600000L) < 60000);
	}

	@Test
	public void discoversAccountsThenOpensAndUpdatesOnTheZonesAccount() throws Exception {
		new AutoTaskIntegrator(settings("AUTOTASK_TT_INTEGRATION"));
		IniFile ini = servicesIni();
		// Discovery lists the account with id 0 first, then each discovered account as
		// "name$@$id".
		assertArrayEquals(new String[] { "Monitoring Inc$@$0", "Acme Corp$@$29683", "Globex Ltd$@$29684" }, ini.getVariables("AutoTask_Account_Mapping"));
		// Maps zone7 to account 29683; the integrator built next reads this mapping.
		ini.setValue("AutoTask_Account_Mapping", "Acme Corp$@$29683", "zone1,zone7");
		ini.saveFile(true);

		AutoTaskIntegrator autoTask = new AutoTaskIntegrator(settings("AUTOTASK_TT_INTEGRATION"));
		Object[] alarm = alarm("Critical", "1");
		alarm[1] = "zone7";
		String ticket = autoTask.createTicket(alarm);
		assertTrue(ticket, ticket.matches("T\\d{8}\\.\\d{4}#\\d+"));
		assertEquals("29683", stored(ticket).getAccountID());
		// Critical becomes priority "4" with a due time 4 hours ahead; Major below becomes "1"
		// with 8 hours.
		assertEquals("4", stored(ticket).getPriority());
		assertDueIn(4, stored(ticket));

		alarm[0] = "Major";
		assertTrue(autoTask.updateTicket(ticket, alarm));
		assertEquals("1", stored(ticket).getPriority());
		assertDueIn(8, stored(ticket));
		// The description joins component type, component, layer, priority and problem text with
		// ':'.
		assertEquals("Apache Web:web01:80:Web Server:Major:HTTP access is slow,Server response time is high", stored(ticket).getDescription());
		// Later discovery keeps the zones set in the file instead of resetting them.
		assertEquals("zone1,zone7", servicesIni().getValue("AutoTask_Account_Mapping", "Acme Corp$@$29683"));
	}

	@Test
	public void givesItsCredentialsOnlyToTheAutotaskHost() throws Exception {
		new AutoTaskIntegrator(settings("AUTOTASK_TT_INTEGRATION"));
		// The user name is handed to localhost, the host of the configured url.
		assertEquals("eg@autotask.example", credentialsFor("localhost").getUserName());
		assertNull(credentialsFor("elsewhere.example"));
	}

	@Test
	public void reReadsItsSectionWhenTheIniChanges() throws Exception {
		Hashtable settings = settings("AUTOTASK_TT_INTEGRATION");
		// A period of 0 makes createTicket run discovery, which saves the ini again.
		settings.put("accountDiscoverPeriod", "0");
		AutoTaskIntegrator autoTask = new AutoTaskIntegrator(settings);
		IniFile ini = servicesIni();
		// The queue id changed in the file is picked up by the next createTicket.
		ini.setValue("AUTOTASK_TT_INTEGRATION", "queueId", "12");
		ini.saveFile(true);
		assertEquals("12", stored(autoTask.createTicket(alarm("Minor", "1"))).getQueueID());
		// the discovery in createTicket saved the file again; once that is read, it counts as unchanged
		autoTask.checkForUpdate();
		assertFalse(autoTask.checkForUpdate());
	}

	@Test
	public void fallsBackToTheDefaultAccountAndFailsOnWrongCredentials() throws Exception {
		AutoTaskIntegrator autoTask = new AutoTaskIntegrator(settings("AUTOTASK_TT_INTEGRATION"));
		Object[] alarm = alarm("Critical", "1");
		alarm[1] = "zone9";
		// zone9 is in no mapping, so the ticket goes to the default account 0.
		assertEquals("0", stored(autoTask.createTicket(alarm)).getAccountID());
		// Updating a ticket id the service does not know answers false.
		assertFalse(autoTask.updateTicket("T19990101.0001#1", alarm));

		// through 127.0.0.1, so that no credentials that the JVM cached for localhost are sent
		Hashtable wrong = settings("AUTOTASK_TT_INTEGRATION");
		wrong.put("url", "http://127.0.0.1:8380/autotask?wsdl");
		wrong.put("password", "wrong");
		int before = StandIns.autotask.tickets.size();
		// This integrator answers "-1" for a failed create and adds no ticket.
		assertEquals("-1", new AutoTaskIntegrator(wrong).createTicket(alarm));
		assertEquals(before, StandIns.autotask.tickets.size());
	}
}
