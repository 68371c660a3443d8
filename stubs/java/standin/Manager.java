/*
 * Stands in for the monitoring manager, the host program that loads the integrators: it reads one
 * section of <install dir>/manager/config/eg_services.ini into a Hashtable, creates the named
 * integrator with it, builds the alarm from its remaining arguments and raises or updates a ticket.
 *
 *   Manager <integrator> <section> create <priority> <zone> <service> ...
 *   Manager <integrator> <section> update <ticket> <priority> <zone> <service> ...
 *
 * The alarm fields follow the order the integrators read them; missing ones are empty.
 */
package standin;

import java.util.Arrays;
import java.util.Hashtable;

import obdaBex.TTIntegrationWrapper;

public class Manager {

	public static final int ALARM_SIZE = 19;

	public static void main(String[] args) throws Exception {
		if (args.length < 4 || !(args[2].equals("create") || args[2].equals("update"))) {
			System.out.println("usage: Manager <integrator> <section> create <alarm fields...> | update <ticket> <alarm fields...>");
			System.exit(2);
		}
		TTIntegrationWrapper integrator = (TTIntegrationWrapper) Class.forName("obdaBex." + args[0]).getConstructor(Hashtable.class).newInstance(settings(args[1]));
		if (args[2].equals("create"))
			System.out.println("createTicket returned: " + integrator.createTicket(alarm(Arrays.copyOfRange(args, 3, args.length))));
		else
			System.out.println("updateTicket returned: " + integrator.updateTicket(args[3], alarm(Arrays.copyOfRange(args, 4, args.length))));
		System.exit(0);
	}

	/** The keys and values of one section of eg_services.ini. */
	public static Hashtable settings(String section) {
		return TTIntegrationWrapper.getServicesSection(section);
	}

	/** The alarm array of the given fields, the rest empty. */
	public static Object[] alarm(String... fields) {
		Object[] alarm = new Object[ALARM_SIZE];
		Arrays.fill(alarm, "");
		System.arraycopy(fields, 0, alarm, 0, Math.min(fields.length, ALARM_SIZE));
		return alarm;
	}
}
