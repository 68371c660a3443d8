/*
 * Bridges problem reports to the Autotask web service: it creates and updates tickets through SOAP
 * calls and keeps a zone-to-account map built from an INI file. Settings come first from the
 * parameter table given to the constructor or updateInitParams. Later they come from the
 * AUTOTASK_TT_INTEGRATION section whenever checkForUpdate sees the INI file's timestamp or size
 * change. Before each createTicket or updateTicket, getRecentAccountDetails refreshes accounts at
 * most once per discovery period: discoverAccountsDetails writes newly found active accounts into
 * the AutoTask_Account_Mapping section, then QueryAccountsDetails turns that section's zone lists
 * into accountMap. INI access is serialized on the static syncFlag lock, and the service URL is
 * static, so all instances share them.
 */
package obdaBex;

import com.eg.EgInstallInfo;
import com.eg.EgUtils;
import com.eg.IniFile;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.autotask.atws.v1_5.ATWS;
import net.autotask.atws.v1_5.ATWSError;
import net.autotask.atws.v1_5.ATWSResponse;
import net.autotask.atws.v1_5.ATWSSoap;
import net.autotask.atws.v1_5.Account;
import net.autotask.atws.v1_5.ArrayOfEntity;
import net.autotask.atws.v1_5.Ticket;

/**
 * Extends TTIntegrationWrapper, which supplies the due-date periods, log limits, replace,
 * calculateDueDateTime, sop and isServiceHost used here.
 */
public class AutoTaskIntegrator extends TTIntegrationWrapper {
	/**
	 * Shared by every instance and read by create, query and update to build each client; set from
	 * the url parameter by the constructor and updateInitParams.
	 */
	private static URL WSDL_LOCATION = null;

	private static QName ServiceName = null;

	/**
	 * Minimum gap in milliseconds between account refreshes; the default 15 * 60 * 1000 is 900000
	 * ms, and an accountDiscoverPeriod parameter or INI value replaces it as a whole number of
	 * milliseconds.
	 */
	private long AccountDiscoverPeriod = 15 * 60 * 1000;
	private IniFile servicesIni = null;
	public String fileSeparator = System.getProperty("file.separator");
	/**
	 * Maps each zone name to its INI mapping key of the form name$@$id; entries are only added or
	 * overwritten, never removed here.
	 */
	private Hashtable accountMap = new Hashtable();
	/**
	 * Zero means the first getRecentAccountDetails call always refreshes, since the current time
	 * minus zero exceeds any realistic period.
	 */
	private long lastQueryUpdateTime = 0;
	/**
	 * Static lock object shared by every instance; guards INI reloads, mapping reads and mapping
	 * writes.
	 */
	private static String syncFlag = new String();
	private boolean isAccountDetailsCached = false;
	
	private long lastServicesIniCheckTime = 0;
	/**
	 * Timestamp and size of the INI file at the last load; checkForUpdate compares both, so a
	 * change to either one triggers a reload. Both are static and shared across instances.
	 */
	public static long lastModifiedTime = 0;
	private static long lastSize = 0;
	private File servicesIniFile = null;
	private String servicesIniFileName = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";

	private String defaultAccount = null;
	private String ticketType = null;
	private String workType = null;
	private String queueId = null;
	private String title_Format = "";

	/**
	 * Reads settings from paramTable, points the SOAP client at the url, installs credentials and
	 * runs a first account refresh. Any Throwable, such as a malformed url or a non-numeric
	 * accountDiscoverPeriod, is printed and swallowed, leaving the fields assigned before the
	 * failure in place and the rest at their defaults.
	 */
	public AutoTaskIntegrator(Hashtable paramTable) {
		try {
			servicesIniFile = new File(servicesIniFileName);
			servicesIni = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini", true);
			// Records the state of the file just loaded, so the next checkForUpdate sees no change
			// until the file is edited.
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			String period = (String) paramTable.get("accountDiscoverPeriod");
			if (period != null && !period.equals(""))
				this.AccountDiscoverPeriod = Long.parseLong(period);
			String url = (String) paramTable.get("url");
			final String user = (String) paramTable.get("user");
			final String password = (String) paramTable.get("password");
			this.defaultAccount = (String) paramTable.get("defaultAccount");
			this.ticketType = (String) paramTable.get("ticketType");
			this.workType = (String) paramTable.get("workType");
			this.queueId = (String) paramTable.get("queueId");
			this.criticalDueDate_Period = (String) paramTable.get("criticalDueDatePeriod");
			this.majorDueDate_Period = (String) paramTable.get("majorDueDatePeriod");
			this.minorDueDate_Period = (String) paramTable.get("minorDueDatePeriod");
			this.title_Format = (String) paramTable.get("ticketTitleFormat");
			this.logMaxSize = (String) paramTable.get("logMaxSize");
			this.logMaxFiles = (String) paramTable.get("logMaxFiles");
			WSDL_LOCATION = new URL(url);
			// This sets the JVM-wide default authenticator, so these credentials answer only the
			// authentication challenges of the Autotask host.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (!isServiceHost(getRequestingHost(), url))
						return null;
					return new PasswordAuthentication(user, password.toCharArray());
				}
			});
			System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "true");
			// Runs once here so accountMap is filled before the first ticket; lastQueryUpdateTime
			// is still zero, so the refresh always happens.
			getRecentAccountDetails();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Same as the constructor but without the account refresh, so new settings take effect at once
	 * while the map waits for the next discovery period.
	 */
	public void updateInitParams(Hashtable paramTable) {
		try {
			servicesIniFile = new File(servicesIniFileName);
			servicesIni = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini", true);
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			String period = (String) paramTable.get("accountDiscoverPeriod");
			if (period != null && !period.equals(""))
				this.AccountDiscoverPeriod = Long.parseLong(period);
			String url = (String) paramTable.get("url");
			final String user = (String) paramTable.get("user");
			final String password = (String) paramTable.get("password");
			this.defaultAccount = (String) paramTable.get("defaultAccount");
			this.ticketType = (String) paramTable.get("ticketType");
			this.workType = (String) paramTable.get("workType");
			this.queueId = (String) paramTable.get("queueId");
			this.criticalDueDate_Period = (String) paramTable.get("criticalDueDatePeriod");
			this.majorDueDate_Period = (String) paramTable.get("majorDueDatePeriod");
			this.minorDueDate_Period = (String) paramTable.get("minorDueDatePeriod");
			this.title_Format = (String) paramTable.get("ticketTitleFormat");
			this.logMaxSize = (String) paramTable.get("logMaxSize");
			this.logMaxFiles = (String) paramTable.get("logMaxFiles");
			WSDL_LOCATION = new URL(url);
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (!isServiceHost(getRequestingHost(), url))
						return null;
					return new PasswordAuthentication(user, password.toCharArray());
				}
			});
			System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "true");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public long lastModified() {
		return servicesIniFile.lastModified();
	}
	
	public long lastSize() {
		return servicesIniFile.length();
	}
	
	/**
	 * Returns true only when the INI file changed and was reloaded. The quick check outside the
	 * lock avoids locking in the common unchanged case; the repeat under syncFlag stops two
	 * threads from both reloading. Only AUTOTASK_TT_INTEGRATION settings are refreshed; url, user
	 * and password keep their values from the parameter table.
	 */
	public boolean checkForUpdate() {
		long lastModifiedTime = lastModified();
		long lastSize = lastSize();
		if((lastModifiedTime == this.lastModifiedTime) && (this.lastSize == lastSize)) {
			lastServicesIniCheckTime = System.currentTimeMillis();
			return false;
		}
		synchronized(syncFlag) {
			lastServicesIniCheckTime = System.currentTimeMillis();
			lastModifiedTime = lastModified();
			lastSize = lastSize();
			if((lastModifiedTime == this.lastModifiedTime) && (this.lastSize == lastSize)) {
				return false;
			}
			// Stores the new snapshot before reloading, so later calls compare against this
			// version of the file.
			this.lastModifiedTime = lastModifiedTime;
			this.lastSize = lastSize;
			servicesIni = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini", true);
			String period = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "accountDiscoverPeriod");
			if (period != null && !period.equals(""))
				this.AccountDiscoverPeriod = Long.parseLong(period);
			this.defaultAccount = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "defaultAccount");
			this.ticketType = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "ticketType");
			this.workType = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "workType");
			this.queueId = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "queueId");
			this.criticalDueDate_Period = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "criticalDueDatePeriod");
			this.majorDueDate_Period = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "majorDueDatePeriod");
			this.minorDueDate_Period = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "minorDueDatePeriod");
			this.title_Format = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "ticketTitleFormat");
			this.logMaxSize = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "logMaxSize");
			this.logMaxFiles = servicesIni.getValue("AUTOTASK_TT_INTEGRATION", "logMaxFiles");
			return true;
		}
	}

	/**
	 * Params layout: [0] priority, [1] zone or account name, [2] service, [3] component type, [4]
	 * component name, [5] layer, [6] description. Returns "<ticket number>#<ticket id>" on
	 * success, and "-1" when no account resolves, the service reports an error or any exception
	 * occurs.
	 */
	public String createTicket(Object params[]) {
		getRecentAccountDetails();

		Ticket ticket = null;
		ATWSResponse resp = null;
		int retCode1 = -1;
		String ticketid = "-1";
		try {

			if (params != null && params.length > 0) {
				// An empty, "null" or "default" name goes straight to defaultAccount. Otherwise
				// the zone is looked up in accountMap, and an unknown zone leaves accountId empty
				// so the next check falls back to defaultAccount.
				String accountName = (String) params[1];
				String accountId = "";
				if (accountName != null && !accountName.equals("") && !accountName.equalsIgnoreCase("null") && !accountName.equalsIgnoreCase("default")) {
					if (accountMap != null && accountMap.containsKey(accountName)) {
						accountId = (String) accountMap.get(accountName);
					}
				} else {
					accountId = this.defaultAccount;
				}

				if (accountId == null || accountId.equals("") || accountId.equalsIgnoreCase("null"))
					accountId = this.defaultAccount;
				// mapping keys have the form "<account name>$@$<account id>"
				if (accountId != null && accountId.indexOf("$@$") > 0) {
					// Example: zone1 mapped to Sales$@$42 splits into Sales and 42, so the ticket
					// is filed under account id 42. A value without the separator, such as a plain
					// defaultAccount id, is used as it is.
					String[] tokens = EgUtils.getTokens(accountId, "$@$");
					if (tokens != null && tokens.length == 2)
						accountId = tokens[1];
				}

				// With no default account and no matching mapping, nothing is created and "-1" is
				// returned.
				if (accountId != null && accountId.length() > 0 && !accountId.equalsIgnoreCase("null")) {

					String title_Format = this.title_Format;

					String priority = (String) params[0];
					String componentType = (String) params[3];
					String componentName = (String) params[4];
					String layer = (String) params[5];
					String description = (String) params[6];
					String service = (String) params[2];

					String title = null;

					// Placeholders in ticketTitleFormat are filled from the params; without a
					// format the description becomes the title.
					if (title_Format != null && !title_Format.equals("")) {
						title = replace(title_Format, "$cname", componentName);
						title = replace(title, "$ctype", componentType);
						title = replace(title, "$prior", priority);
						title = replace(title, "$pdesc", description);
						title = replace(title, "$Service", service);
						title = replace(title, "$layer", layer);
					} else
						title = description;

					// Titles over 255 characters are cut to their first 254.
					if (title != null && title.length() > 255)
						title = title.substring(0, 254);

					ticket = new Ticket();
					ticket.setAccountID(accountId);
					ticket.setTitle(title);
					ticket.setDescription(description);
					// New tickets start with status 1; only the normal priority overrides it, with
					// status 5.
					ticket.setStatus("1");
					ticket.setTicketType(this.ticketType);
					// Priority names map to service codes: Critical to 4, Major to 1, Minor and
					// normal to 2, each with its configured due period (normal uses "0"). Any
					// other priority leaves priority and due date unset.
					if (priority != null && priority.equalsIgnoreCase("Critical")) {
						ticket.setPriority("4");
						ticket.setDueDateTime(calculateDueDateTime(criticalDueDate_Period));
					} else if (priority != null && priority.equalsIgnoreCase("Major")) {
						ticket.setDueDateTime(calculateDueDateTime(majorDueDate_Period));
						ticket.setPriority("1");
					} else if (priority != null && priority.equalsIgnoreCase("Minor")) {
						ticket.setDueDateTime(calculateDueDateTime(minorDueDate_Period));
						ticket.setPriority("2");
					} else if (priority != null && priority.equalsIgnoreCase("normal")) {
						ticket.setDueDateTime(calculateDueDateTime("0"));
						ticket.setPriority("2");
						ticket.setStatus("5");
					}
					ticket.setAllocationCodeID(this.workType);
					ticket.setQueueID(this.queueId);

					List tickets = new ArrayList();
					tickets.add(ticket);

					ArrayOfEntity entity = new ArrayOfEntity();
					entity.entity = tickets;
					resp = create(entity);

					// Return code 1 marks success. The first created entity supplies the number
					// and id, which are joined with # into the returned reference that
					// updateTicket later splits.
					if (resp.getReturnCode() == 1) {
						ticket = (Ticket) resp.getEntityResults().getEntity().get(0);
						if (ticket != null)
							ticketid = (String) ticket.getTicketNumber() + "#" + ticket.getId();
						sop("INFO : Ticket has been created successfully. Details-> Ticket Number : " + ticket.getTicketNumber() + " Ticket ID : " + ticket.getId() + " AccountId : " + accountId + " Priority : " + priority + " Component Type : " + componentType
								+ " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + description);
					} else {
						// Only the first reported error is logged.
						ATWSError atwsError = resp.getErrors().getATWSError().get(0);
						sop("ERROR : Failed while creating ticket.." + atwsError.getMessage() + " Details-> AccountId : " + accountId + " Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : "
								+ layer + " Problem Description : " + description);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ticketid;
	}

	/**
	 * Throttles account refresh: with the default 900000 ms period, a call 10 minutes after the
	 * last refresh does nothing and one 15 minutes after it refreshes. The timestamp is taken
	 * after the refresh finishes, so the period counts from the end of the last one.
	 */
	private void getRecentAccountDetails() {
		long curTime = System.currentTimeMillis();

		if ((curTime - lastQueryUpdateTime) >= this.AccountDiscoverPeriod) {
			QueryAccountsDetails();
			lastQueryUpdateTime = System.currentTimeMillis();
		}

	}

	/**
	 * Discovery runs first so the accounts it adds are in servicesIni before the mapping is read.
	 * Each mapping value is a comma-separated zone list; for example Sales$@$42 = zone1,zone2
	 * points both zone1 and zone2 at Sales$@$42. Empty or "null" values, including freshly
	 * discovered keys, are skipped. Tokens are not trimmed, so spaces around commas become part of
	 * the zone name.
	 */
	private void QueryAccountsDetails() {
		discoverAccountsDetails();
		try {
			synchronized (syncFlag) {
				String[] accountKeys = servicesIni.getVariables("AutoTask_Account_Mapping");
				String zones = null;
				if (accountKeys != null && accountKeys.length > 0) {
					for (int cnt = 0; cnt < accountKeys.length; cnt++) {
						zones = servicesIni.getValue("AutoTask_Account_Mapping", accountKeys[cnt]);
						if (zones != null && !zones.equals("") && !zones.equalsIgnoreCase("null")) {
							if (zones != null && zones.indexOf(",") > -1) {
								StringTokenizer tokens = new StringTokenizer(zones, ",");
								String zone = null;
								while (tokens.hasMoreTokens()) {
									zone = tokens.nextToken();
									accountMap.put(zone, accountKeys[cnt]);
								}

							} else
								accountMap.put(zones, accountKeys[cnt]);
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Reloads the INI if it changed, then asks the service for accounts whose Active field equals
	 * 1. Each account not already listed gets a mapping key with an empty value, ready for zones
	 * to be filled in. Existing keys and their zones are left untouched. Keys are compared as
	 * exact name$@$id strings, so a renamed account gets a new key beside the old one.
	 */
	private void discoverAccountsDetails() {
		checkForUpdate();

		ArrayOfEntity refArray = null;
		List list = null;
		try {
			HashSet accountSet = new HashSet();
			String[] accountKeys = servicesIni.getVariables("AutoTask_Account_Mapping");
			if (accountKeys != null && accountKeys.length > 0) {
				for (int h = 0; h < accountKeys.length; h++) {
					accountSet.add(accountKeys[h]);
				}
			}
			refArray = query("<queryxml><entity>Account</entity><query><field>Active<expression op=\"equals\">1</expression></field></query></queryxml>").getEntityResults();
			list = refArray.getEntity();
			Iterator iterator = null;
			if (list != null && list.size() > 0) {
				String accountKey = null;
				iterator = list.iterator();
				Account account = null;
				// Writes and the save happen under the lock so they don't interleave with a reload
				// or a mapping read.
				synchronized (syncFlag) {
					// add newly discovered accounts as empty mapping entries
					while (iterator.hasNext()) {
						account = (Account) iterator.next();
						accountKey = (String) account.getAccountName() + "$@$" + String.valueOf(account.getId());
						if (!accountSet.contains(accountKey))
							servicesIni.setValue("AutoTask_Account_Mapping", accountKey, "");
					}
					servicesIni.saveFile(true);
				}

				sop("INFO : Auto Task User Accounts has been Discovered." + "No of Discovered User accounts is " + list.size());
			} else {
				sop("ERROR : Failed to discover Auto Task User Accounts ");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * ticketNumber is the reference createTicket returned, and params use the same layout. Returns
	 * true only when the update call returns a code other than -1; invalid input, a missing ticket
	 * or any exception yields false.
	 */
	public boolean updateTicket(String ticketNumber, Object params[]) {
		getRecentAccountDetails();
		boolean isCalled = false;
		ATWSResponse resp = null;
		int retCode1 = -1;
		if (params != null && params.length > 0 && ticketNumber != null && ticketNumber.length() > 0 && !ticketNumber.equalsIgnoreCase("null")) {
			try {

				if (params != null && params.length > 0) {
					boolean isNormal = false;
					String priority = (String) params[0];
					if (priority.equalsIgnoreCase("normal"))
						isNormal = true;
					String ticketId = ticketNumber;
					// The part before # (the ticket number) goes into ticketId for the
					// TicketNumber query. The part after it (the entity id) replaces ticketNumber,
					// which then appears only in the log lines.
					if (ticketNumber != null && ticketNumber.indexOf("#") > 0) {
						ticketId = ticketNumber.substring(0, ticketNumber.indexOf("#"));
						ticketNumber = ticketNumber.substring(ticketNumber.indexOf("#") + 1);
					}
					// Escapes XML markup characters so the value cannot alter the structure of the
					// query document.
					String escapedTicketId = ticketId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					ArrayOfEntity refArray = query(" <queryxml>" + "<entity>Ticket</entity> " + "<query> <field>TicketNumber <expression op=\"equals\">" + escapedTicketId
							+ "</expression></field></query> </queryxml> ").getEntityResults();

					// Takes the first match; an empty result makes get(0) throw, which the catch
					// turns into a false return.
					Ticket ticket = (Ticket) refArray.getEntity().get(0);
					String componentType = (String) params[3];
					String componentName = (String) params[4];
					String layer = (String) params[5];
					String description = (String) params[6];
					String service = (String) params[2];

					String title_Format = this.title_Format;
					String title = null;

					if (title_Format != null && !title_Format.equals("")) {
						title = replace(title_Format, "$cname", componentName);
						title = replace(title, "$ctype", componentType);
						title = replace(title, "$prior", priority);
						title = replace(title, "$pdesc", description);
						title = replace(title, "$Service", service);
						title = replace(title, "$layer", layer);
					} else
						title = description;

					if (title != null && title.length() > 255)
						title = title.substring(0, 254);

					// A normal priority sets status 5, the title and the plain description, and
					// keeps the existing priority and due date.
					if (isNormal) {
						ticket.setStatus("5");
						ticket.setTitle(title);
						ticket.setDescription(description);
						ticket.setId(ticket.getId());
					} else {
						if (priority != null && priority.equalsIgnoreCase("Critical")) {
							ticket.setPriority("4");
							ticket.setDueDateTime(calculateDueDateTime(criticalDueDate_Period));
						} else if (priority != null && priority.equalsIgnoreCase("Major")) {
							ticket.setDueDateTime(calculateDueDateTime(majorDueDate_Period));
							ticket.setPriority("1");
						} else if (priority != null && priority.equalsIgnoreCase("Minor")) {
							ticket.setDueDateTime(calculateDueDateTime(minorDueDate_Period));
							ticket.setPriority("2");
						}

						// Other priorities store a colon-joined summary, for example
						// Disk:srv1:OS:Major:full, instead of the bare description.
						ticket.setDescription(componentType + ":" + componentName + ":" + layer + ":" + priority + ":" + description);

						ticket.setTitle(title);
						ticket.setId(ticket.getId());
					}

					// The fetched entity is swapped for the edited one so the same one-element
					// array can be sent to update.
					refArray.getEntity().remove(0);
					refArray.getEntity().add(ticket);
					resp = update(refArray);
					// Unlike createTicket, success here is any return code except -1.
					if (resp.getReturnCode() == -1) {
						ATWSError atwsError = resp.getErrors().getATWSError().get(0);
						sop("ERROR : Failed to update Ticket.." + atwsError.getMessage() + " Details-> TicketNumber : " + ticketId + " Ticket ID : " + ticketNumber + " AccountID : " + ticket.getAccountID() + " Priority : " + priority
								+ " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + description);
					} else {
						isCalled = true;
						sop("INFO : Ticket has been updated successfully. Details-> TicketNumber : " + ticketId + " Ticket ID : " + ticketNumber + " AccountID : " + ticket.getAccountID() + " Priority : " + priority + " Component Type : " + componentType
								+ " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + description);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return isCalled;
	}

	/**
	 * Builds a fresh client and port on each call from the static WSDL_LOCATION, using ServiceName
	 * only when it is set, so the constructor or updateInitParams must have run first; query and
	 * create follow the same pattern.
	 */
	private static ATWSResponse update(ArrayOfEntity refArray) {
		ATWS service = null;
		if (ServiceName != null)
			service = new ATWS(WSDL_LOCATION, ServiceName);
		else
			service = new ATWS(WSDL_LOCATION);
		ATWSSoap port = service.getATWSSoap();
		return port.update(refArray);
	}

	/**
	 * Sends a raw queryxml string; callers read the matching entities from getEntityResults.
	 */
	private static ATWSResponse query(String entityquery) {
		ATWS service = null;
		if (ServiceName != null)
			service = new ATWS(WSDL_LOCATION, ServiceName);
		else
			service = new ATWS(WSDL_LOCATION);
		ATWSSoap port = service.getATWSSoap();
		return port.query(entityquery);
	}

	/**
	 * Sends the new entities; createTicket reads the created ticket back from getEntityResults.
	 */
	private static ATWSResponse create(ArrayOfEntity refArray) {
		ATWS service = null;
		if (ServiceName != null)
			service = new ATWS(WSDL_LOCATION, ServiceName);
		else
			service = new ATWS(WSDL_LOCATION);
		ATWSSoap port = service.getATWSSoap();
		return port.create(refArray);
	}

	/**
	 * Manual check: builds the integrator from an empty parameter table, updates a ticket with
	 * params in createTicket's layout plus two trailing values the update ignores, then prints the
	 * boolean result.
	 */
	public static void main(String[] args) {
		Hashtable initParams = new Hashtable();
		AutoTaskIntegrator autoTaskIntegrator = new AutoTaskIntegrator(initParams);
		HashSet hashSet = new HashSet();

		Object[] params = { "Major", "zone1", "8", "Test", "Test", "Test", "Test", hashSet, "03/03/2014 23:03" };
		System.out.println("Calling create Ticket and ID is ----> " + autoTaskIntegrator.updateTicket("T20140303.0147#8723", params));
	}
}
