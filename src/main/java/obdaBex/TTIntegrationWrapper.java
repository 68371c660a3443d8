package obdaBex;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base of every ticketing integrator that the manager loads. The manager builds an integrator with
 * the settings of its section of eg_services.ini, then calls createTicket when an alarm is raised
 * and updateTicket when it changes priority or returns to Normal.
 */
public abstract class TTIntegrationWrapper {

	protected boolean logEnabled = true;
	/**
	 * Log file under <install dir>/manager/logs; logMaxSize is in kilobytes, and logMaxFiles
	 * counts the current file and its rolled-over copies.
	 */
	protected String logFileName = "TTIntegration_log";
	protected String logMaxSize = "1024";
	protected String logMaxFiles = "3";

	/**
	 * Hours from now to the due date of a Critical, Major or Minor ticket.
	 */
	protected String criticalDueDate_Period = "0";
	protected String majorDueDate_Period = "0";
	protected String minorDueDate_Period = "0";

	private static final Object logLock = new Object();

	public abstract void updateInitParams(Hashtable params);

	public abstract String createTicket(Object[] alarm) throws Exception;

	public abstract boolean updateTicket(String ticketNumber, Object[] alarm) throws Exception;

	/**
	 * Hook for integrators that prepare HTTPS connections themselves.
	 */
	public void doTheSSL() {
	}

	/**
	 * Appends a dated line to the log file. When the file has reached logMaxSize it is rolled over
	 * to name.1, name.1 to name.2 and so on, keeping logMaxFiles files in all.
	 */
	public void sop(String msg) {
		synchronized (logLock) {
			try {
				File dir = new File(EgInstallInfo.getInstallDir() + File.separator + "manager" + File.separator + "logs");
				dir.mkdirs();
				File log = new File(dir, logFileName);
				if (log.length() >= toInt(logMaxSize, 1024) * 1024L) {
					int files = toInt(logMaxFiles, 3);
					new File(dir, logFileName + "." + (files - 1)).delete();
					for (int i = files - 2; i >= 1; i--)
						new File(dir, logFileName + "." + i).renameTo(new File(dir, logFileName + "." + (i + 1)));
					if (files > 1)
						log.renameTo(new File(dir, logFileName + ".1"));
					else
						log.delete();
				}
				PrintWriter out = new PrintWriter(new FileWriter(log, true));
				out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + msg);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Replaces every occurrence of token in s; a null value counts as empty text.
	 */
	public String replace(String s, String token, String value) {
		if (s == null || token == null || token.length() == 0)
			return s;
		return s.replace(token, value == null ? "" : value);
	}

	/**
	 * Whether host is the host of one of the given service addresses, so that a process-wide
	 * Authenticator hands its credentials only to its own service.
	 */
	protected static boolean isServiceHost(String host, String... urls) {
		for (String url : urls)
			try {
				if (url != null && new URL(url).getHost().equalsIgnoreCase(host))
					return true;
			} catch (MalformedURLException e) {
			}
		return false;
	}

	public Hashtable getAdditionalFields() {
		return getServicesSection("ADDITIONAL_FIELDS");
	}

	public Hashtable getCustomPayloadFields() {
		return getServicesSection("CUSTOM_PAYLOAD_FIELDS");
	}

	/** The keys and values of one section of eg_services.ini; empty when the section is absent. */
	public static Hashtable getServicesSection(String section) {
		Hashtable fields = new Hashtable();
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + File.separator + "manager" + File.separator + "config" + File.separator + "eg_services.ini");
		String[] keys = ini.getVariables(section);
		for (int i = 0; i < keys.length; i++)
			fields.put(keys[i], ini.getValue(section, keys[i]));
		return fields;
	}

	/**
	 * Fills $prior, $Service, $ctype, $cname, $layer, $pdesc and $starttime from the alarm and cuts
	 * the result to max characters, the last three being "...".
	 */
	public String getformattedData(String format, Object[] alarm, int max) {
		String s = format;
		s = replace(s, "$prior", (String) alarm[0]);
		s = replace(s, "$Service", (String) alarm[2]);
		s = replace(s, "$ctype", (String) alarm[3]);
		s = replace(s, "$cname", (String) alarm[4]);
		s = replace(s, "$layer", (String) alarm[5]);
		s = replace(s, "$pdesc", (String) alarm[6]);
		s = replace(s, "$starttime", (String) alarm[7]);
		if (s != null && s.length() > max)
			s = s.substring(0, max - 3) + "...";
		return s;
	}

	/**
	 * The moment the given number of hours from now, as an xsd:dateTime value.
	 */
	public XMLGregorianCalendar calculateDueDateTime(String hours) {
		GregorianCalendar due = new GregorianCalendar();
		due.setTimeInMillis(System.currentTimeMillis() + (long) (Double.parseDouble(hours.trim()) * 3600 * 1000));
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(due);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
