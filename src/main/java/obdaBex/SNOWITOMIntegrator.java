/*
 * Turns monitoring alarms into event records and posts them as JSON to a ServiceNow event
 * endpoint. Authentication is either basic credentials or an OAuth bearer token, and requests can
 * go through an optional proxy. setGlobalValues copies the settings table into fields that every
 * other method reads. createTicket and updateTicket each wrap one record from getTicketData in a
 * "records" array, refresh the token when authType is oauth2.0, call connect to build the shared
 * client, and in their finally blocks shut that client down and set it to null. getAccessToken
 * also builds and discards that client, so it has to run before connect within a request, and both
 * send methods call it in that order.
 */
package obdaBex;

import com.eg.EgDateInfo;
import com.egurkha.util.StringUtils;
import com.egurkha.util.TimeZoneUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.glassfish.jersey.internal.util.Base64;

import sun.util.calendar.ZoneInfo;

/**
 * Sends alarms as events to the ServiceNow ITOM event API. An alarm whose
 * priority is "Normal" is sent with the resolution state "Closing".
 */
public class SNOWITOMIntegrator extends TTIntegrationWrapper{
	
	/**
	 * Base URL including its scheme. connect splits the scheme off it to choose between http and
	 * https, and every request appends serviceURL or the token path to it.
	 */
	private String 				serviceNowInstanceUrl = null;
	/**
	 * Port used for credential scoping and for the proxied target host. A missing or non-numeric
	 * value falls back to 443 in connect.
	 */
	private String				serviceNowInstancePort = null;
	private String 				title_Format = ""; 
	private String				descriptionFormat = "";
	/**
	 * Shared HTTP client. connect creates it only when it is null, and every request path shuts it
	 * down and nulls it in finally, so each request starts from the current settings.
	 */
	private DefaultHttpClient 	client = null;
	private String 				serviceNowUser = "";
	private String 				serviceNowPassword = "";
	/**
	 * Base64 of "user:password", the form HTTP basic authentication uses. It is recomputed on
	 * every settings load.
	 */
	private String 				encodedAuth = ""; 
	private String 				eventSource = ""; 
	private String 				eventClass = ""; 
	/**
	 * The four impact values become the event severity in getTicketData, chosen by the alarm
	 * priority.
	 */
	private String 				criticalPriorityValue = ""; 
	private String 				normalPriorityValue = ""; 
	private String 				majorPriorityValue = ""; 
	private String 				minorPriorityValue = ""; 
	private Hashtable 			additionalFields_ht = null; 
	private Hashtable 			customPayloadFields_ht = null; 
	private Hashtable 			fieldMapping_ht = null; 
	private String 				isProxy = ""; 
	private String 				proxyHostName = ""; 
	private String 				proxyPort = ""; 
	private String 				proxyUserName = ""; 
	private String 				proxyPassword = ""; 
	/**
	 * Template for the event "type" field. getTicketData fills its $ placeholders, and an empty
	 * template makes the type equal the test name.
	 */
	private String 				typeParamVal = ""; 
	/**
	 * True only when isProxyEnabled reads yes. It makes each request execute against targetHost,
	 * so the default-proxy route set in connect is taken.
	 */
	private boolean 			isProxyEnabled = false; 
	private String 				isProxyAuthenticated = ""; 
	private boolean 			isProxyAuth = false; 
	private boolean 			isSSLProxy = false; 
	private boolean 			isEnableDetailedLog = false; 
	/**
	 * Target host for proxied requests. connect sets it from the scheme, host and port it derives,
	 * and it is null until a proxied connect runs.
	 */
	HttpHost 					targetHost = null; 

	private static Vector syncVector = new Vector();
	
	/**
	 * Event endpoint path appended to the instance URL. Settings without a ServiceURL value
	 * restore this default.
	 */
	private String 				serviceURL = "/api/global/em/jsonv2";
	private String 				Header_WantSessionDebugMessages = "";
	/**
	 * Value always sent in the X-WantSessionDebugMessages header. It becomes "true" only when the
	 * setting reads true in any case.
	 */
	private String 				WantSessionDebugMessages = "false";
	
	/**
	 * sdfin parses the zone-converted event time and sdfout writes it back. For example,
	 * month/day/year hour:minute becomes year-month-day hour:minute:00, with seconds fixed at
	 * zero.
	 */
	private SimpleDateFormat 	sdfout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat 	sdfin = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	/**
	 * Defaults for title and description length. setGlobalValues replaces them from the settings,
	 * and an empty or non-numeric value keeps 160 and 4000.
	 */
	private int 				MAX_TITLE_LENGTH = 160; 
	private int 				MAX_DESC_LENGTH = 4000; 
	private TimeZoneUtil 		timeZoneUtil = new TimeZoneUtil();
	private TimeZone 			timezone = null;
	/**
	 * ID of the manager's zone, used as the source zone when event times are converted. It stays
	 * empty unless setGlobalValues resolves a ZoneInfo zone.
	 */
	private String 				mgrTimeZone = "";
	/**
	 * Target zone for event times, and GMT when the setting is empty.
	 */
	private String 				snowEventAPITimezone = "";
	
	/**
	 * Either "basic", which means credentials are attached per host in connect, or "oauth2.0",
	 * which means a bearer token is fetched by getAccessToken.
	 */
	private String 				authType = "basic";	
	private String 				accessToken = "";
	private String 				token_type = "";
	private String 				expires_in = "";
	/**
	 * Moment after which getAccessToken fetches a new token. It is shared across calls, so a token
	 * is reused until it expires.
	 */
	private Date 				accessTokenExpiryTime = new Date();
	
	String 						client_id = "";
	String 						client_secret = "";
	String 						grant_type = "";
	
	/**
	 * Reads and sets the config values.
	 * @param settings Hashtable containing the config values.
	 */
	public SNOWITOMIntegrator(Hashtable settings) {
		try {
			// Starting three minutes (180000 ms) in the past makes the first getAccessToken call
			// see the token as expired and fetch one.
			accessTokenExpiryTime = new Date(new Date().getTime() - 180000);
			setGlobalValues(settings);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
	
	/**
	 * Reloads every setting. This can rebuild the OAuth token and proxy state, but a client
	 * already built keeps its settings until it is discarded.
	 */
	@Override
	public void updateInitParams(Hashtable settings) {

		setGlobalValues(settings);

	}

	public void setGlobalValues(Hashtable settings) {
				
		serviceNowInstanceUrl = (String) settings.get("url");
		serviceNowInstancePort = (String) settings.get("port");
		title_Format = (String) settings.get("ticketTitleFormat");
		descriptionFormat = (String) settings.get("DescriptionFormat");
		
		// These logging fields are not declared in this class. The log file name is fixed, while
		// size and file count come from settings.
		logFileName= "SNOWITOM_log";		
		logMaxSize=(String)settings.get("logMaxSize");
		logMaxFiles=(String)settings.get("logMaxFiles");
		
		serviceNowUser = (String) settings.get("user");
		serviceNowPassword = (String) settings.get("password");
		eventSource = (String) settings.get("eventSource");
		eventClass = (String) settings.get("eventClass");
		typeParamVal = (String) settings.get("typeParamVal");
		
		String enableDetailedLog = (String) settings.get("enableDetailedLog");
		
		snowEventAPITimezone = (String) settings.get("Timezone");
		// An empty Timezone setting means event times are converted to GMT.
		if(StringUtils.isNull(snowEventAPITimezone))
			snowEventAPITimezone = "GMT";
		
		// Detailed logging is on only while the setting reads yes.
		isEnableDetailedLog = enableDetailedLog != null && enableDetailedLog.equalsIgnoreCase("yes");
			
		customPayloadFields_ht = getCustomPayloadFields();
		
		serviceURL = (String) settings.get("ServiceURL");		
		Header_WantSessionDebugMessages = (String) settings.get("X-WantSessionDebugMessages");		
		// A blank or whitespace ServiceURL falls back to the default event path.
		if (serviceURL == null || serviceURL.trim().length() == 0) {
			serviceURL = "/api/global/em/jsonv2";
		}
		

		if (Header_WantSessionDebugMessages != null && Header_WantSessionDebugMessages.trim().equalsIgnoreCase("true")) {
			WantSessionDebugMessages = "true";
		} else {
			WantSessionDebugMessages = "false";
		}
		
		
		authType = (String) settings.get("authType");
		// When isNull reports no authType, basic is assumed. Any value other than oauth2.0 skips
		// the token fetch below.
		if(StringUtils.isNull(authType)){
			authType = "basic";
		}
		if (authType != null && authType.equalsIgnoreCase("oauth2.0")) {
			client_id = (String) settings.get("client_id");
			client_secret = (String) settings.get("client_secret");
			grant_type = (String) settings.get("grant_type");
			// This runs before the proxy settings below are read. The token request therefore uses
			// whatever proxy state the fields already hold, which on the first call from the
			// constructor is no proxy.
			getAccessToken();
		}
		
		isProxy = (String) settings.get("isProxyEnabled");
		// Proxy host, port and credentials are read only when this reads yes. When it does not,
		// the old proxy values stay in their fields but are not used.
		if(isProxy != null && isProxy.trim().equalsIgnoreCase("yes")){
			isProxyEnabled = true;
			
			proxyHostName = (String) settings.get("proxyHostName");
			proxyPort = (String) settings.get("proxyPort");

			isProxyAuthenticated = (String) settings.get("isProxyAuthenticated");
			if(isProxyAuthenticated != null && isProxyAuthenticated.trim().equalsIgnoreCase("yes")){
				isProxyAuth = true;
				proxyUserName = (String) settings.get("proxyUserName");
				proxyPassword = (String) settings.get("proxyPassword");
			}else
				isProxyAuth = false;
		}else
			isProxyEnabled = false;
		
		encodedAuth = Base64.encodeAsString(serviceNowUser + ":"+ serviceNowPassword);
		
		normalPriorityValue = (String) settings.get("impactValueForNormal");
		criticalPriorityValue = (String) settings.get("impactValueForCritical");
		majorPriorityValue = (String) settings.get("impactValueForMajor");
		minorPriorityValue =(String) settings.get("impactValueForMinor");
		
		String ticketTitleLength = (String) settings.get("titleLength");
		String ticketDescLength = (String) settings.get("descriptionLength");
		// An empty or absent length setting gets its default string here, and a non-numeric one
		// gets it in the catch below. For example, "abc" gives 160 for the title.
		if(ticketTitleLength == null || ticketTitleLength.length() == 0)
			ticketTitleLength = "160";
		if(ticketDescLength == null || ticketDescLength.length() == 0)
			ticketDescLength = "4000";
		
		try {
			MAX_TITLE_LENGTH = Integer.parseInt(ticketTitleLength);
		} catch (NumberFormatException nfe) {
			MAX_TITLE_LENGTH = 160;
		}
		
		try {
			MAX_DESC_LENGTH = Integer.parseInt(ticketDescLength);
		} catch (NumberFormatException nfe) {
			MAX_DESC_LENGTH = 4000;
		}
		
		EgDateInfo eginfo;
		try {
			// The manager's real zone is reduced to a SimpleTimeZone so that mgrTimeZone holds its
			// ID. Any failure here, including a missing ZoneInfo class, is printed, and
			// mgrTimeZone keeps its previous value.
			eginfo = new EgDateInfo();
			timezone = eginfo.getRealTimeZone();

			if (Class.forName("sun.util.calendar.ZoneInfo") != null) {
				if (timezone instanceof sun.util.calendar.ZoneInfo) {
					sun.util.calendar.ZoneInfo zi = (ZoneInfo) timezone;
					// When the zone has no last rule, a fixed-offset zone with the same raw offset
					// and ID replaces it.
					SimpleTimeZone stz = zi.getLastRuleInstance();
					if (stz == null)
						stz = new SimpleTimeZone(timezone.getRawOffset(),
								timezone.getID());
					timezone = stz;
					mgrTimeZone = timezone.getID();

				}
			}

		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	/**
	 * Sends the given alarm as an event to ServiceNow with a "POST" request.
	 * 
	 * @param params
	 *            -Ticket details array
	 * @return String - the time of event (params[9]) when the event was
	 *         accepted, otherwise an empty string
	 */
	@Override
	public String createTicket(Object[] params) throws IOException{
	
		
		// Stays empty unless the server's result confirms acceptance, so callers can treat an
		// empty return as failure.
		String ticketIdSys = "";
		// Only priority, componentType, componentName, layer and problemDescription are used, in
		// log lines, and timeOfEvent becomes the return value. getTicketData builds the payload
		// from params directly.
		String priority = (String)params[0];
		String service = (String) params[2];
		String componentType = (String) params[3];
		String componentName = (String) params[4];
		String layer = (String) params[5];
		String problemDescription = (String) params[6];
		String timeOfEvent = (String) params[9];
		String test = (String)params[15];
		String metricName = (String)params[16];
		String info = (String)params[17];
		
		HttpPost httppost = null;
		StringEntity params_str = null;
        HttpResponse response = null;
        
		try {
			JSONObject object = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			
			jsonArray.add(getTicketData(params));
			
			// Body shape is {"records":[event]} with exactly one event per request.
			object.put("records", jsonArray);
			
			String jsonStr = object.toString();
			
			if(isEnableDetailedLog)
				sop("INFO: Create Ticket - Request Json : " + jsonStr);
			
						
			httppost = new HttpPost(serviceNowInstanceUrl +serviceURL);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("X-WantSessionDebugMessages", WantSessionDebugMessages);
			// The token is refreshed before connect because getAccessToken shuts down and nulls
			// the client. Calling it after connect would leave execute without a client.
			if(authType != null && authType.equalsIgnoreCase("oauth2.0")){
				getAccessToken();
				httppost.setHeader("Authorization", "Bearer " + accessToken);
			}
			params_str = new StringEntity(jsonStr, "UTF-8");
			httppost.setEntity(params_str);
			
			// connect builds a client only when the field is null, which the finally blocks
			// guarantee at this point.
			connect();
			if (isProxyEnabled)
				response = client.execute(targetHost, httppost);
			else
				response = client.execute(httppost);
			int responseStatus = response.getStatusLine().getStatusCode();
			
			// The reader uses the platform default charset, and the lines are joined without
			// separators.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			String inputLine = "";
			StringBuffer resBuffer = new StringBuffer();
			while ((inputLine = reader.readLine()) != null)
				resBuffer.append(inputLine);

			// A body that holds a JSON array instead of an object makes the cast below throw
			// ClassCastException, which the Throwable handler logs.
			if (responseStatus == 201 || responseStatus == 200) {
				if (resBuffer != null) {
					JSONObject resultObj = new JSONObject();
					JSONTokener jsonTokener = new JSONTokener(resBuffer.toString());
					while (jsonTokener.more()) resultObj = (JSONObject) jsonTokener.nextValue();
					
					if (resultObj != null && !resultObj.isEmpty()) {
						resultObj = (JSONObject) resultObj.get("result");
						
						if (resultObj != null && !resultObj.isEmpty()) {
							// Acceptance is judged only by this key inside "result". For example,
							// a 200 reply whose result lacks it only logs the response and returns
							// an empty string.
							if(resultObj.containsKey("Default Bulk Endpoint")) {
								ticketIdSys = timeOfEvent;
								if(logEnabled)
									sop("INFO : Ticket has been created successfully. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
							} else if(resultObj != null) {
								if(logEnabled)
									sop("INFO: Create Ticket - Response status: "+responseStatus + " Response Data: " + resultObj.toString());
							}
						} else if (resBuffer != null) {
							if(logEnabled)
								sop("INFO: Create Ticket - Response status: "+responseStatus + " Response Data: " + resBuffer.toString());
						} else
							sop("INFO: Create Ticket - Response status: "+responseStatus);
					}
				}
			} else if(responseStatus == 401) {
				if(logEnabled)
					sop("ERROR : Failed while creating ticket..Please enter valid ServiceNow credentials. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
			} else if(responseStatus == 407) {
				if(logEnabled)
					sop("ERROR : Failed while creating ticket..Please enter valid proxy credentials. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
			} else {
				if(logEnabled)
					sop("ERROR : Failed while creating ticket.." + resBuffer.toString() + " Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
			}
		} catch (HttpHostConnectException e){
			e.printStackTrace();
			if(logEnabled)
				sop("ERROR : Failed while creating ticket... " + e.getMessage());
		} catch (Throwable e) {
			if(logEnabled)
				sop("ERROR : Failed while creating ticket... " + e.getMessage());
			e.printStackTrace();
		} finally {
			httppost = null;
			response = null;
			// Shutting down the connection manager closes the single connection. Nulling the
			// client makes the next request rebuild it with the current settings.
			if(client != null){
				client.getConnectionManager().shutdown();
			}
			client = null;
		}
		return ticketIdSys;
	}
	
	
	/**
	 * Sends the updated alarm as an event to ServiceNow with a "POST"
	 * request.
	 * 
	 * @param ticketIdSys
	 *            -ticket identifier, used only in the error log
	 * @param params
	 *            -Ticket details array
	 * @return boolean - true when the event was accepted
	 */
	@Override
	public boolean updateTicket(String ticketIdSys, Object[] params) throws IOException{
		
		HttpPost httppost = null;
		HttpResponse response = null;
		StringEntity params_str = null;
		// Becomes true only when the response result contains the "Default Bulk Endpoint" key.
		boolean updateStatus = false;
				
		
		String priority = (String)params[0];
		String service = (String) params[2];
		String componentType = (String) params[3];
		String componentName = (String) params[4];
		String layer = (String) params[5];
		String problemDescription = (String) params[6];
		String timeOfEvent = (String) params[9];
		String test = (String)params[15];
		String metricName = (String)params[16];
		String info = (String)params[17];
		
		try {
			JSONObject object = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			
			jsonArray.add(getTicketData(params));
			
			object.put("records", jsonArray);
			
			String jsonStr = object.toString();

			if(isEnableDetailedLog)
				sop("INFO: Update Ticket - Request : " + jsonStr);
			
			String url = serviceNowInstanceUrl+serviceURL;
			httppost = new HttpPost(url);
			
			httppost.addHeader("Accept", "application/json");
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("X-WantSessionDebugMessages", WantSessionDebugMessages);
			params_str = new StringEntity(jsonStr, "UTF-8");
			httppost.setEntity(params_str);
			
			// The token is fetched after the entity is set but still before connect, for the same
			// reason as in createTicket.
			if(authType != null && authType.equalsIgnoreCase("oauth2.0")){
				getAccessToken();
				httppost.setHeader("Authorization", "Bearer " + accessToken);
			}
			connect();
			if (isProxyEnabled)
				response = client.execute(targetHost, httppost);
			else
				response = client.execute(httppost);
			int responseStatus = response.getStatusLine().getStatusCode();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			String inputLine = "";
			StringBuffer resBuffer = new StringBuffer();
			while ((inputLine = reader.readLine()) != null) {
				resBuffer.append(inputLine);
			}
			
			// A 204 has no body, so the tokener loop never runs, resultObj stays an empty object
			// and updateStatus stays false.
			if (responseStatus == 200 || responseStatus == 201 || responseStatus == 204) {
				if (resBuffer != null) {
					JSONObject resultObj = new JSONObject();
					JSONTokener jsonTokener = new JSONTokener(resBuffer.toString());
					while (jsonTokener.more()) resultObj = (JSONObject) jsonTokener.nextValue();
					
					if (resultObj != null && !resultObj.isEmpty()) {
						resultObj = (JSONObject) resultObj.get("result");
						
						if (resultObj != null && !resultObj.isEmpty()) {
							if(resultObj.containsKey("Default Bulk Endpoint")) {
								ticketIdSys = timeOfEvent;
								updateStatus = true;
								if(logEnabled)
									sop("INFO : Ticket has been updated successfully. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
							} else if(logEnabled)
								sop("INFO : update Ticket- Response status: "+responseStatus + " Response Data: " + resBuffer.toString());
						} else if (resBuffer != null) {
							if(logEnabled)
								sop("INFO : update Ticket- Response status: "+responseStatus + " Response Data: " + resBuffer.toString());
						} else
							sop("INFO : update Ticket - Response status: "+responseStatus);
					}
				}
			} else if(responseStatus == 401) {
				if(logEnabled)
					sop("ERROR : Failed to update Ticket... Please enter valid ServiceNow credentials. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
			} else if(responseStatus == 407) {
				if(logEnabled)
					sop("ERROR : Failed to update Ticket... Please enter valid proxy credentials. Ticket details: Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
			} else if(logEnabled)
				sop("ERROR : Failed to update Ticket.." + resBuffer.toString() + " Details-> SYS ID : " + ticketIdSys + " Priority : " + priority + " Component Type : " + componentType + " Component name : " + componentName + " Layer : " + layer + " Problem Description : " + problemDescription);
		} catch (HttpHostConnectException e){
			if(logEnabled)
				sop("ERROR : Failed to update Ticket..  " + e.getMessage());
		} catch (Throwable e) {
			if(logEnabled)
				sop("ERROR : Failed to update Ticket..  " + e.getMessage());
			e.printStackTrace();
		} finally {
			httppost = null;
			response = null;
			if(client != null){
				client.getConnectionManager().shutdown();
			}
			client = null;
		}
		return updateStatus;
	}
	
	/**
	 * Sends one event and then three follow-ups five seconds apart, with priorities Major,
	 * Critical, minor and minor. It reads its settings from an empty table.
	 */
	public static void main(String[] args) {
		try {
			
			SNOWITOMIntegrator snowITOMIntegrator = new SNOWITOMIntegrator(new Hashtable());
			Set tticketFieldsUpdate = new HashSet();
			String ticketID = snowITOMIntegrator.createTicket(new Object[]{"Major", "eGWebsite", "8", "Apache Web", "eg:9783", "Network", "Network Down", tticketFieldsUpdate, "12/04/2014 17:03"});
			Thread.sleep(5000);
			
			tticketFieldsUpdate = new HashSet();
			snowITOMIntegrator.updateTicket(ticketID, new Object[]{"Critical", "eGWebsite", "8", "Apache", "eg:9783", "Network", "Network Down", tticketFieldsUpdate, "12/04/2014 17:13"});
			Thread.sleep(5000);
			
			tticketFieldsUpdate = new HashSet();
			snowITOMIntegrator.updateTicket(ticketID, new Object[]{"minor", "eGWebsite", "8", "Apache", "eg:9783", "Network", "Network Down", tticketFieldsUpdate, "12/04/2014 17:23"});
			Thread.sleep(5000);
			
			tticketFieldsUpdate = new HashSet();
			snowITOMIntegrator.updateTicket(ticketID, new Object[]{"minor", "eGWebsite", "8", "Apache", "eg:9783", "Network", "Network Down", tticketFieldsUpdate, "12/04/2014 17:33"});
			
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * Creates the HTTP client with the credentials and, if enabled, the proxy
	 * settings.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void connect() {

		try {
			// An existing client is reused unchanged, so a settings change takes effect only after
			// the client has been discarded.
			if (client == null) {

				UsernamePasswordCredentials creds = null;
				// Credentials are built only for basic auth. For oauth2.0 the bearer header
				// carries the identity instead.
				if (authType != null && authType.equalsIgnoreCase("basic")) {
					creds = new UsernamePasswordCredentials(serviceNowUser, serviceNowPassword);	
				}
				
				String protocol = "https";
				String host = serviceNowInstanceUrl;

				int port = 443;

				// A non-numeric port is logged and leaves 443.
				if (serviceNowInstancePort != null && !serviceNowInstancePort.equals("")) {
					try {
						port = Integer.parseInt(serviceNowInstancePort);
					} catch (NumberFormatException nf) {
						if (logEnabled)
							sop("Error: serviceNow Instance Port should be Number. Given serviceNow Instance Port is "+ serviceNowInstancePort);
					}
				}
				
				if (host != null && host.indexOf(":") > 0	&& host.length() > (host.indexOf(":") + 3)) {
					protocol = host.substring(0, host.indexOf(":"));
					host = host.substring(host.indexOf(":") + 3);
				}
				
				// Only https gets the custom connection manager. When doTheSsl fails and returns
				// null, a default client is used.
				if (protocol != null && protocol.equalsIgnoreCase("https")) {
					ClientConnectionManager cconn = null;

					cconn = doTheSsl();
					if (cconn != null)
						client = new DefaultHttpClient(cconn);
					else
						client = new DefaultHttpClient();

				} else
					client = new DefaultHttpClient();				
				
				if (authType != null && authType.equalsIgnoreCase("basic")) {
					// Credentials are scoped to the derived host and port, so they are offered
					// only to that target.
					client.getCredentialsProvider().setCredentials(new AuthScope(host, port), creds);
				}

				if (isProxyEnabled) {

					targetHost = new HttpHost(host, port, protocol);
					// A missing or non-numeric proxy port leaves 0 here.
					int prt = 0;					
					if (proxyPort != null && !proxyPort.equals("")) {
						try {
							prt = Integer.parseInt(proxyPort);
						} catch (NumberFormatException nf) {
							if (logEnabled)
								sop("Error: Proxy port should be number. Given proxy port is " + proxyPort);
						}
					}

					// The scheme is stripped from the proxy host field itself, so later calls see
					// the bare name.
					if (proxyHostName != null && proxyHostName.indexOf(":") > 0	&& proxyHostName.length() > (proxyHostName.indexOf(":") + 3))
						proxyHostName = proxyHostName.substring(proxyHostName.indexOf(":") + 3);
					HttpHost proxyHost = new HttpHost(proxyHostName, prt);

					// This key is HttpClient's default-proxy route parameter. It sends every
					// request from this client through the proxy.
					client.getParams().setParameter("http.route.default-proxy", proxyHost);

					if (isProxyAuth) {

						UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(	proxyUserName, proxyPassword);

						// Proxy credentials are scoped to the proxy host and port, separately from
						// the target's credentials.
						client.getCredentialsProvider().setCredentials(new AuthScope(proxyHostName,	prt),proxyCredentials);

					}
				}
			}
		} catch (Throwable e) {
			// On failure the client may still be null, so the caller's execute throws, and its
			// Throwable handler logs that.
			e.printStackTrace();

		}
	}

	
	/**
	 * This method will taking care of connecting and validating SSL certificate
	 * from HTTPS based web service
	 */
	private ClientConnectionManager doTheSsl() {

		SSLContext sslcontext = null;
		ClientConnectionManager ccm = null;
		try {
			// With null key and trust managers, init uses the JSSE defaults.
			sslcontext = SSLContext.getInstance("SSL");

			// default trust managers validate the server certificate
			sslcontext.init(null, null, new SecureRandom());

			SSLSocketFactory sf = new SSLSocketFactory(sslcontext);

			// Both https on 443 and plain http on 80 are registered, so this manager also serves
			// http URLs.
			Scheme httpsScheme = new Scheme("https", 443, sf);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(httpsScheme);
			schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory
					.getSocketFactory()));

			// The single-connection manager holds one connection at a time, which matches one
			// request per client.
			ccm = new SingleClientConnManager(schemeRegistry);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return ccm;
	}
	
	
	/**
	 * Below function generates data Object for POST events
	 */
	private JSONObject getTicketData(Object[] input ) {
		// input must have at least 19 elements, because index 18 supplies the suffix of the
		// message key.
		String priority = (String) input[0];
		String zone = (String) input[1];
		String service = (String) input[2];
		String componentType = (String) input[3];
		String componentName = (String) input[4];
		String layer = (String) input[5];
		String problemDescription = (String) input[6];
		String timeOfEvent = (String) input[7];
		String test = (String)input[15];
		String metricName = (String)input[16];
		String info = (String)input[17];
		String messageKeySuffix = (String)input[18];
		
		String metric_name = "";
		String severity = "";
		// Resolution state is "New" unless the priority is Normal, which sends "Closing". An
		// unrecognised or empty priority leaves severity as an empty string.
		String resolutionState = "New" ;
		
		
		if (!StringUtils.isNull(priority)){
			if (priority.equalsIgnoreCase("Critical"))
				severity = criticalPriorityValue;
			else if (priority.equalsIgnoreCase("Major"))
				severity = majorPriorityValue;
			else if (priority.equalsIgnoreCase("Minor"))
				severity = minorPriorityValue;
			else if (priority.equalsIgnoreCase("Normal")){
				severity = normalPriorityValue;
				resolutionState = "Closing";
			}
		}	
		
		JSONObject jsonobj = new JSONObject();
		JSONObject additionalInfo = new JSONObject();
		
		// The value "-" is treated as absent, so Zone and Service are added only when they hold
		// real values.
		if (!StringUtils.isNull(zone) && !zone.equals("-")) {
			additionalInfo.put("Zone", zone);
		}
		if (!StringUtils.isNull(service) && !service.equals("-")) {
			additionalInfo.put("Service", service);
		}
		additionalInfo.put("Component Type", componentType);
		additionalInfo.put("Component name", componentName);
		additionalInfo.put("Layer", layer);
		
		// A bare "+" becomes "-", and otherwise only the text after the first "+" is kept. For
		// example, "a+b" becomes "b", and text with no "+" is unchanged.
		if(info != null){
			if(info.equals("+")){
				info = "-";			
			}else{
				int indexNumber = info.indexOf("+");
				if(indexNumber > -1){
					info = info.substring(indexNumber + 1);
				}
			}
		}
		
		try {
			// The event time is converted from the manager zone to the target zone and then
			// reformatted. When either step throws, timeOfEvent keeps its input value.
			String convertedTime = timeZoneUtil.convertTimeZone(timeOfEvent, "MM/dd/yyyy HH:mm", mgrTimeZone, snowEventAPITimezone);
			timeOfEvent	= sdfout.format(sdfin.parse(convertedTime));

		} catch (Exception ee) {
			System.out.println("Exception  :" + ee);
			ee.printStackTrace();
		}
		
		// Each placeholder present in the template is passed to replace together with its alarm
		// value. $info uses "-" when info is null.
		String type = typeParamVal;
		if(!StringUtils.isNull(type)){
			if(type.indexOf("$cname") > -1)
				type = replace(type, "$cname", componentName);
			if(type.indexOf("$ctype") > -1)
				type = replace(type, "$ctype", componentType);
			if(type.indexOf("$service") > -1)
				type = replace(type, "$service", service);
			if(type.indexOf("$prior") > -1)
				type = replace(type, "$prior", priority);
			if(type.indexOf("$layer") > -1)
				type = replace(type, "$layer", layer);
			if(type.indexOf("$test") > -1)
				type = replace(type, "$test", test);
			if(type.indexOf("$info") > -1){
				String infoValue = "-";
				if (info != null && !info.trim().equals("+"))
					infoValue = info;
				type = replace(type, "$info", infoValue);
			}
			if(type.indexOf("$measure") > -1)
				type = replace(type, "$measure", metricName);
			if(type.indexOf("$pdesc") > -1)
				type = replace(type, "$pdesc", problemDescription);
		}else
			type = test;
		
		// The node is the component name up to its first colon, so "eg:9783" gives "eg". A null
		// name leaves the node null.
		String node= componentName;
		
		if(componentName != null){
			int index = node.indexOf(":");
			if (index > -1) 
				node = node.substring(0, index);
		}
		
		jsonobj.put("source",eventSource);
		jsonobj.put("event_class",eventClass);
		jsonobj.put("resource", info);
		jsonobj.put("node", node);
		jsonobj.put("metric_name", metricName);
		jsonobj.put("type",type);
		jsonobj.put("severity", severity);
		jsonobj.put("time_of_event", timeOfEvent);
		jsonobj.put("description",problemDescription);
		// Six parts joined by colons. Repeated sends for the same alarm produce the same key as
		// long as these parts do not change.
		jsonobj.put("message_key", eventSource + ":" + componentName + ":" + test + ":" + info + ":" + metricName + ":" + messageKeySuffix);
		// The object's JSON text is wrapped in literal double quotes, so additional_info is sent
		// as a string and not as a nested object.
		jsonobj.put("additional_info","\"" + additionalInfo.toString()+ "\"");
		jsonobj.put("resolution_state", resolutionState);
		
		return jsonobj;
	}
	
	
	public void getAccessToken() {
		
		Date currentDate = new Date();
		// An unexpired token returns at once, so no network call and no client is made.
		if(currentDate.getTime() < accessTokenExpiryTime.getTime())
			return;
		HttpPost post = null;
		HttpResponse response = null;
		try {
			// The form carries the client and user credentials, with grant_type taken from the
			// settings.
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();           
		    urlParameters.add(new BasicNameValuePair("client_id", client_id));
		    urlParameters.add(new BasicNameValuePair("client_secret", client_secret));
		    urlParameters.add(new BasicNameValuePair("grant_type", grant_type));
		    urlParameters.add(new BasicNameValuePair("username", serviceNowUser));
		    urlParameters.add(new BasicNameValuePair("password", serviceNowPassword));
		    
		    post = new HttpPost(serviceNowInstanceUrl + "/oauth_token.do");            	        
		    post.setHeader("Accept", "application/json");                    
		    post.setEntity(new UrlEncodedFormEntity(urlParameters));

		    connect();
		
		    if (isProxyEnabled)
		    	response = client.execute(targetHost, post);
		    else
		    	response = client.execute(post);		    
		
		    int responseStatus = response.getStatusLine().getStatusCode();		    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));		    
		    String inputLine = "";
		    StringBuffer resBuffer = new StringBuffer();
		    while ((inputLine = reader.readLine()) != null)
		    	resBuffer.append(inputLine);
		    
		    if (responseStatus == 201 || responseStatus == 200) {
		    	if (resBuffer != null) {
		    		JSONObject resultObj = new JSONObject();
		    		JSONTokener jsonTokener = new JSONTokener(resBuffer.toString());
		    		while (jsonTokener.more()) resultObj = (JSONObject) jsonTokener.nextValue();
		    		if (resultObj != null && !resultObj.isEmpty()) {
		    			if (resultObj != null && !resultObj.isEmpty()) {
		    				// expires_in is read as seconds. For example, 1800 sets the expiry
		    				// 1,800,000 ms after now. A reply without it makes the multiplication
		    				// throw, which leaves the old expiry in place.
		    				accessToken = (String) resultObj.get("access_token");
		    				token_type = (String) resultObj.get("token_type");
		    				Integer expiryTimeObj = (Integer) resultObj.get("expires_in");
		    				long currentTimeLong = System.currentTimeMillis();		    				
	    					long expiryTimeLong = currentTimeLong + (expiryTimeObj * 1000L);
	    					accessTokenExpiryTime = new Date(expiryTimeLong);
	    					sop("Access token expires in ---->" + accessTokenExpiryTime);
		    			}
		    		}
		    	}
		    } else if(responseStatus == 401) {
		    	// The failure branches leave accessTokenExpiryTime unchanged, so the next call
		    	// tries again.
		    	if(logEnabled)
		    		sop("ERROR : Failed to get access token . Response status---->" + responseStatus);
		    } else if(responseStatus == 407) {
		    	if(logEnabled)
		    		sop("ERROR : Failed to get access token . Response status---->" + responseStatus);
		    } else{
		    	if(logEnabled)
		    		sop("ERROR : Failed to get access token . Response status---->" + responseStatus);
		    }
		} catch (HttpHostConnectException e){
			if(logEnabled)
				sop("ERROR : Failed to get access token . " + e.getMessage());
		} catch (Throwable th) {
			if(logEnabled)
				sop("ERROR : Failed to get access token . " + th.getMessage());
			System.out.println("Failed to get access token . " + th.getMessage());
			th.printStackTrace();
		} finally {
			// The client is discarded here as well, so the caller's connect that follows builds a
			// fresh one.
			response = null;
			post = null;
			if(client != null)
				client.getConnectionManager().shutdown();
			client = null;
		}
	}
}
