package obdaBex;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

/**
 * Sends problem notifications to one configured webhook. It fills placeholders in a payload
 * template and POSTs the result using the configured authentication mode.
 */
public class CustomWebhookIntegrator extends TTIntegrationWrapper {

	private String webhookURL = "";
	private String httpMethod = "POST";
	private String payload = "";
	private String contentType = "";
	private String authType = "";
	private String user = "";
	private String password = "";
	private String key = "";
	private String apiKey = "";
	private String addTo = "";
	private String descriptionFormat = "$pdesc";
	private String DefaultDescFormat = "$pdesc";
	private final int MAX_TITLE_SIZE = 255;
	private final int MAX_DESC_SIZE = 1024;
	private final String defaultTitleFormat = "$prior - $ctype / $cname  - $pdesc";
    private String summaryFormat = "";
    private String titleFormat = "";
    private Hashtable additionalFields_ht = null;
    private Hashtable customPayloadFields_ht = null;

	/**
	 * A failure during setup is only logged. The object is still created, with whatever settings
	 * were applied before the failure.
	 */
	public CustomWebhookIntegrator(Hashtable initParams) {
		try {
			updateInitParams(initParams);
		} catch (Throwable t) {
			if (logEnabled) {
				sop("Error: Exception in updateInitParams() method -CustomWebhookIntegrator.java ");
			}
			t.printStackTrace();
		}
	}

	/**
	 * Method to initialize or update.
	 * 
	 * @param updatedInitParams
	 */
	@Override
	public void updateInitParams(Hashtable updatedInitParams) {
		if (updatedInitParams != null) {
			// Hashtable.get returns null for an absent key, so any setting missing from the map
			// becomes null and replaces its initial value. A null map leaves every setting as it
			// was.
			webhookURL = (String) updatedInitParams.get("webhookURL");
			httpMethod = (String) updatedInitParams.get("httpMethod");
			contentType = (String) updatedInitParams.get("contentType");
			payload = (String) updatedInitParams.get("payload");
			titleFormat = (String) updatedInitParams.get("titleFormat");
			authType = (String) updatedInitParams.get("authType");
			user = (String) updatedInitParams.get("user");
			password = (String) updatedInitParams.get("password");
			key = (String) updatedInitParams.get("key");
			apiKey = (String) updatedInitParams.get("apiKey");
			addTo = (String) updatedInitParams.get("addTo");
			customPayloadFields_ht = getCustomPayloadFields();
		}
	}

	/**
	 * Method to create ticket.
	 *
	 * @params Object[] problemParams 
	 * problemParams[0] - Priority (String)
	 * problemParams[2] - descriptionFormat (String)
	 * problemParams[3] - Component type (String)
	 * problemParams[4] - Component name (String)
	 * problemParams[5] - Layer (String)
	 * problemParams[6] - Description (String)
	 * problemParams[7] - starttime(String)
	 * problemParams[8] - Type (String)
	 * problemParams[9] - TicketID (String)
	 *
	 * @Returns ticket number
	 */
	@Override
	public String createTicket(Object[] problemParams) throws Exception {

		String ticketNumber = "";
		String priorInfo = "";
		String descInfo = "";
		String compType = "";
		String compName = "";
		String layerInfo = "";
		String starttime = "";
		String titleInfo = "";
		String layerName = "";
		String ticketId = "";
		
		// START - Build a RESTful service object using Jersey web resource api
		Client client = Client.create();
		try {
			// START - Retrieve the parameters that required to create a ticket/message
			priorInfo = (String) problemParams[0];
			descInfo = (String) problemParams[2];
			compType = (String) problemParams[3];
			compName = (String) problemParams[4];
			layerInfo = (String) problemParams[5];
			descInfo = (String) problemParams[6];
			starttime = (String) problemParams[7];
			titleInfo = (String) problemParams[8];
			ticketId = (String) problemParams[9];
			// END - Retrieve the parameters that required to create a ticket/message

			WebResource.Builder builder = null;
			String ticketBody = getFormattedData(problemParams, payload, ticketId);

			// START - check the URL, if it is HTTPS, install SSL socket
			String url = webhookURL;
			int idx = url.indexOf(":");
			String urlType = "https";
			if (url != null && idx > 0 && url.length() > (idx + 3)) {
				urlType = url.substring(0, idx);
			}

			if (urlType != null && urlType.equalsIgnoreCase("https")) {
				doTheSSL();
			}
			// END - check the URL, if it is HTTPS, install SSL socket

			// START - Create a ticket/message
			// When Authentication type is No Auth
			ClientResponse response = null;
			// Every branch sends a POST. If authType or addTo matches none of the branches,
			// response stays null, getStatus throws below, and the catch makes createTicket return
			// "".
			if (authType.equalsIgnoreCase("No Auth")) {
				WebResource webResource = client.resource(webhookURL);
				builder = webResource.type(contentType);
				response = builder.post(ClientResponse.class, ticketBody);
			}
			// When Authentication type is Basic Auth
			else if (authType.equalsIgnoreCase("Basic Auth")) {
				// The filter goes on a client created for this call and destroyed in finally, so
				// credentials never carry over between calls.
				client.addFilter(new HTTPBasicAuthFilter(user, password));
				WebResource webresource = client.resource(webhookURL);
				builder = webresource.type(contentType);
				response = builder.post(ClientResponse.class, ticketBody);
			}
			// When Authentication type is API Key
			else if (authType.equalsIgnoreCase("API Key")) {
				// If Add To is Header
				if (addTo.equalsIgnoreCase("Header")) {
					WebResource webResource = client.resource(webhookURL);
					// Content-Type and Accept are both set from contentType, and the API key is
					// sent as a header named by key.
					builder = webResource.type(contentType).header(key, apiKey);
					builder = builder.accept(contentType);
					response = builder.post(ClientResponse.class, ticketBody);
				}
				// If Add To is Query Params
				else if (addTo.equalsIgnoreCase("Query Params")) {
					// The API key goes into the URL as a query parameter named by key. Content-Type
					// and Accept are both set from contentType.
					WebResource webResource = client.resource(webhookURL).queryParam(key, apiKey);
					builder = webResource.type(contentType).accept(contentType);
					response = builder.post(ClientResponse.class, ticketBody);
				}
			}
			// END - Create a ticket/message
			
			// START - Check the status of ticket creation response
			int status = response.getStatus();
			response.close();
			// 200, 201 and 204 count as success. The returned ticket number is the caller's own
			// problemParams[9], not anything read from the response. On any other status, or an
			// exception, "" is returned.
			if (status == 200 || status == 201 || status == 204) {
				ticketNumber = ticketId;
				if (logEnabled) {
					sop("INFO: Ticket/message has been sent successfully...Details-> Ticket Number: " + ticketNumber
							+ " Priority: " + priorInfo + " Component Type: " + compType + " Component Name: "
							+ compName + " Layer: " + layerInfo + " Problem Description: " + descInfo);
				}
			} else if (status == 401) {
				if (logEnabled) {
					sop("Error: Failed to send Ticket/message..|Response status code: " + status + " Unauthorized");
				}
			} else if (status == 404) {
				if (logEnabled) {
					sop("Error: Failed to send Ticket/message..|Response status code: " + status + " Unauthorized");
				}
			} else {
				if (logEnabled) {
					sop("Error: Failed to send Ticket/message...|Response status code: " + status
							+ " Webhook URL: " + webhookURL + " Details-> Priority: " + priorInfo + " Component Type: "
							+ compType + " Component Name: " + compName + " Layer: " + layerInfo
							+ " Problem Description: " + descInfo);
				}
			}
			// END - Check the status of ticket creation response
			
		} catch (Throwable t) {
			if (logEnabled) {
				sop("ERROR: Got an exception while creating Ticket. Message: " + t.getMessage());
			}
		} finally {
			// Runs on success and failure alike, so each call's client is always released.
			if (client != null) {
				client.destroy();
				client = null;
			}
		}

		return ticketNumber;
	}

	/**
	 * Method to update ticket.
	 *
	 * @params String ticketNumber
	 * @params Object[] problemParams 
	 * problemParams[0] - Priority (String)
	 * problemParams[2] - descriptionFormat (String)
	 * problemParams[3] - Component type (String)
	 * problemParams[4] - Component name (String)
	 * problemParams[5] - Layer (String)
	 * problemParams[6] - Description (String)
	 * problemParams[7] - starttime(String)
	 * problemParams[8] - Type (String)
	 * problemParams[9] - TicketID (String)
	 *
	 * @returns true or false
	 */
	@Override
	public boolean updateTicket(String ticketNumber, Object[] problemParams) throws Exception {

		String priorInfo = "";
		String descInfo = "";
		String compType = "";
		String compName = "";
		String layerInfo = "";
		String starttime = "";
		String titleInfo = "";
		String layerName = "";
		String ticketId = "";
		
		boolean ret = false;
		// START - Build a RESTful service object using Jersey web resource api
		Client client = Client.create();
		try {
			// START - Retrieve the parameters that required to update a ticket/message
			priorInfo = (String) problemParams[0];
			descInfo = (String) problemParams[2];
			compType = (String) problemParams[3];
			compName = (String) problemParams[4];
			layerInfo = (String) problemParams[5];
			descInfo = (String) problemParams[6];
			starttime = (String) problemParams[7];
			titleInfo = (String) problemParams[8];
			ticketId = (String) problemParams[9];
			// END - Retrieve the parameters that required to update a ticket/message

			WebResource.Builder builder = null;
			JSONObject ticketData = new JSONObject();
			// The $ticketID placeholder is filled from the ticketNumber argument, not from
			// problemParams[9].
			String ticketBody = getFormattedData(problemParams, payload, ticketNumber);

			// START - check the URL, if it is HTTPS, install SSL socket
			String url = webhookURL;
			int idx = url.indexOf(":");
			String urlType = "https";
			if (url != null && idx > 0 && url.length() > (idx + 3)) {
				urlType = url.substring(0, idx);
			}

			if (urlType != null && urlType.equalsIgnoreCase("https")) {
				doTheSSL();
			}
			// END - check the URL, if it is HTTPS, install SSL socket

			// START - Update a ticket/message
			// When Authentication type is No Auth
			ClientResponse response = null;
			if (authType.equalsIgnoreCase("No Auth")) {
				WebResource webResource = client.resource(webhookURL);
				builder = webResource.type(contentType);
				response = builder.post(ClientResponse.class, ticketBody);
			}
			// When Authentication type is Basic Auth
			else if (authType.equalsIgnoreCase("Basic Auth")) {
				client.addFilter(new HTTPBasicAuthFilter(user, password));
				WebResource webresource = client.resource(webhookURL);
				builder = webresource.type(contentType);
				response = builder.post(ClientResponse.class, ticketBody);
			}
			// When Authentication type is API Key
			else if (authType.equalsIgnoreCase("API Key")) {
				// If Add To is Header
				if (addTo.equalsIgnoreCase("Header")) {
					WebResource webResource = client.resource(webhookURL);
					builder = webResource.type(contentType).header(key, apiKey);
					builder = builder.accept(contentType);
					response = builder.post(ClientResponse.class, ticketBody);
				}
				// If Add To is Query Params
				else if (addTo.equalsIgnoreCase("Query Params")) {
					WebResource webResource = client.resource(webhookURL).queryParam(key, apiKey);
					builder = webResource.type(contentType).accept(contentType);
					response = builder.post(ClientResponse.class, ticketBody);
				}
			}
			// END - Update a ticket/message
			
			// START - Check the status of ticket update response
			int status = response.getStatus();
			response.close();
			// Returns true only for 200, 201 or 204. Every failure, including exceptions, yields
			// false without throwing.
			if (status == 201 || status == 200 || status == 204) {
				ret = true;
				if (logEnabled) {
					sop("INFO: Ticket/message has been updated successfully....Details-> Ticket Number: " + ticketNumber
							+ " Priority: " + priorInfo + " Component Type: " + compType + " Component Name: "
							+ compName + " Layer: " + layerInfo + " Problem Description: " + descInfo);
				}
			} else if (status == 401) {
				if (logEnabled) {
					sop("Error: Failed to update Ticket/message..|Response status code: " + status + " Unauthorized");
				}
			} else if (status == 404) {
				if (logEnabled) {
					sop("Error: Failed to update Ticket/message..|Response status code: " + status);
				}
			} else {
				if (logEnabled) {
					sop("Error: Failed to update Ticket/message...|Response status code: " + status
							+ " Webhook URL: " + webhookURL + " Details-> Priority: " + priorInfo + " Component Type: "
							+ compType + " Component Name: " + compName + " Layer: " + layerInfo
							+ " Problem Description: " + descInfo);
				}
			}
			// END - Check the status of ticket update response
			
		} catch (Throwable t) {
			if (logEnabled) {
				sop("ERROR:Got an exception while updating Ticket. Message: " + t.getMessage());
			}
		} finally {
			if (client != null) {
				client.destroy();
				client = null;
			}
		}

		return ret;
	}

	/**
	 * If it is HTTPS connection, SSL stuff.
	 */
	@Override
	public void doTheSSL() {
		// Everything here is process-wide and is redone on every HTTPS send. Security.addProvider
		// returns -1 and changes nothing once the provider is installed. The system property and
		// the default socket factory affect every HttpsURLConnection in the JVM, not just this
		// integrator.
		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		try {
			// install the socket factory with the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the platform defaults, so server
			// certificates are checked against the default trust store.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (Exception e) {
			if (logEnabled) {
				sop("ERROR: Exception in doTheSSL method -ZendeslIntegrator.java-->" + e);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Method to format the description as a numbered list and truncate it.
	 */
	private String getFormattedDescription(String desc) {

		String s = desc;

		try {

			// Text without a comma is returned as is. Otherwise each comma-separated part becomes
			// a numbered line; for example, "a,b" becomes "1. a. \n2. b. \n". StringTokenizer
			// skips empty parts, so "a,,b" still yields two lines.
			if (desc != null && desc.indexOf(",") > -1) {
				StringTokenizer stringTokenizer = new StringTokenizer(desc, ",");
				StringBuffer sb = new StringBuffer();
				int count = 1;

				while (stringTokenizer.hasMoreTokens()) {
					String token = stringTokenizer.nextToken();

					sb.append(count + ". " + token + ". \n");
					count++;
				}
				s = sb.toString();
			}

			if (s != null && s.length() > MAX_DESC_SIZE) {
				// Append ... to the description
				s = s.substring(0, (MAX_DESC_SIZE - 4)); // We're subtracting 4 because, last 3 characters are "..."
				s = s + "...";

			}

		} catch (Exception e) {

			e.printStackTrace();
			return s;

		} catch (Throwable t) {

			return s;

		}
		return s;
	}

	/**
	 * Method to fill in the placeholders of the payload.
	 */

	private String getFormattedData(Object[] problemParams, String msg, String tid) {
		// A null template is returned as null. If any step throws, the partly filled string is
		// returned rather than an error. The casts above run outside the try, so a short array or
		// a non-String entry throws to the caller.
		String s = msg;
		String prior = (String) problemParams[0];
		String desc = (String) problemParams[6];
		String type = (String) problemParams[3];
		String name = (String) problemParams[4];
		String layer = (String) problemParams[5];
		String starttime = (String) problemParams[7];

		try {
			if (s != null) {
				// Each placeholder is replaced in the result of the step before it. A value
				// inserted earlier that itself contains a later placeholder, such as a component
				// name holding "$layer", is therefore replaced too. Reordering these blocks
				// changes the output for such values.
				if (s.indexOf("$cname") > -1) {
					s = replace(s, "$cname", payloadValue(name));
					
				}
				if (s.indexOf("$ctype") > -1) {
					s = replace(s, "$ctype", payloadValue(type));
					
				}
				if (s.indexOf("$prior") > -1) {
					s = replace(s, "$prior", payloadValue(prior));
					
				}
				if (s.indexOf("$pdesc") > -1) {
					String d = desc;
					// A long description is cut to 1020 characters and "..." is added, giving 1023
					// characters in total. Shorter values pass through unchanged.
					if (d != null && d.length() > MAX_DESC_SIZE) {
						// Append ... to the description
						d = d.substring(0, (MAX_DESC_SIZE - 4)); // We're subtracting 4 because, last 3 characters are "..."
						d = d + "...";
					}
					s = replace(s, "$pdesc", payloadValue(d));
					
				}

				if (s.indexOf("$layer") > -1) {
					s = replace(s, "$layer", payloadValue(layer));
					
				}

				if (s.indexOf("$starttime") > -1) {

					s = replace(s, "$starttime", payloadValue(starttime));
					
				}

				if (s.indexOf("$title") > -1) {
					// The title is built from its own format and then inserted whole, so its
					// length limit applies after its placeholders are filled.
					String title = getFormattedTitle(problemParams, tid);
					// Truncate the value as per established char limit
					if (title != null && title.length() > MAX_TITLE_SIZE) {
						// Titles over 255 characters become 251 characters plus "...", which is
						// 254 in total.
						title = title.substring(0, (MAX_TITLE_SIZE - 4)); // We're subtracting 4 because, last 3 characters are "..."
						title = title + "...";
					}

					s = replace(s, "$title", payloadValue(title));

				}
				if (s.indexOf("$ticketID") > -1) {

					s = replace(s, "$ticketID", payloadValue(tid));
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return s;
		} catch (Throwable t) {
			return s;
		}
		return s;
	}

	/**
	 * A value to put into the payload: escaped as JSON string content when the content type is
	 * JSON, so that quotes, backslashes and line breaks keep the payload valid; as it is otherwise.
	 */
	private String payloadValue(String value) {
		if (value == null || contentType == null || contentType.toLowerCase().indexOf("json") < 0)
			return value;
		String quoted = JSONUtils.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Method to format title
	 */
	private String getFormattedTitle(Object[] problemParams, String tid) {
		String s = "";
		String titleFormat = "";
		// Set the Title format
		if (this.titleFormat != null && !this.titleFormat.trim().equalsIgnoreCase("")) {
			titleFormat = this.titleFormat;
		} else {
			// Set default values
			titleFormat = defaultTitleFormat;
		}

		String prior = (String) problemParams[0];
		String desc = (String) problemParams[6];
		String type = (String) problemParams[3];
		String name = (String) problemParams[4];
		String layer = (String) problemParams[5];
		String starttime = (String) problemParams[7];

		try {
			s = titleFormat;

			if (s != null) {
				if (s.indexOf("$cname") > -1) {
					s = replace(s, "$cname", name);
					
				}
				if (s.indexOf("$ctype") > -1) {
					
					s = replace(s, "$ctype", type);
					
				}
				if (s.indexOf("$prior") > -1) {

					s = replace(s, "$prior", prior);

				}
				if (s.indexOf("$pdesc") > -1) {

					String d = desc;
					// Unlike getFormattedData, there is no null check here. A null description
					// throws, and the title keeps the placeholders not yet replaced.
					if (d.length() > MAX_DESC_SIZE) {
						// Append ... to the description
						d = d.substring(0, (MAX_DESC_SIZE - 4)); // We're subtracting 4 because, last 3 characters are "..."
						d = d + "...";
					}

					s = replace(s, "$pdesc", d);

				}

				if (s.indexOf("$layer") > -1) {

					s = replace(s, "$layer", layer);

				}

				if (s.indexOf("$starttime") > -1) {

					s = replace(s, "$starttime", starttime);
				}

				if (s.indexOf("$ticketID") > -1) {

					s = replace(s, "$ticketID", tid);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return s;
		} catch (Throwable t) {
			return s;
		}
		return s;
	}

	/**
	 * Test main method
	 */
	public static void main(String[] args) throws Exception {
		try {
			
			System.out.println("Iniside Main");
			Hashtable initParams = new Hashtable();
			initParams.put("httpMethod", "POST");
			initParams.put("contentType", "application/json");
			initParams.put("webhookURL", "https://outlook.office.com/webhook/WEBHOOK_ID/IncomingWebhook/WEBHOOK_KEY/WEBHOOK_SECRET");
			initParams.put("payload", "{\t\"text\": \"$prior - $ctype / $cname  - $pdesc - Testing teams init param no auth\"}");
			initParams.put("authType", "No Auth");
			
			String[] problemParams = new String[10];
			
			String priority = "Critical";
			String msg = "-";
			String componentType = "External Web";
			String componentName = "google2:80";
			String layer = "Web Server";
			String desc = "HTTP access is slow{HomePage},Server response time is high{HomePage}";
			String ticketId = "12525259";
			String serverName = "-";
			
			problemParams[0] = priority;
			problemParams[1] = msg;
			problemParams[2] = serverName;
			problemParams[3] = componentType;
			problemParams[4] = componentName;
			problemParams[5] = layer;
			problemParams[6] = desc;
			problemParams[7] = "";
			problemParams[8] = "-";
			problemParams[9] = ticketId;
				
			CustomWebhookIntegrator m = new CustomWebhookIntegrator(initParams);
			String ticketNumber = m.createTicket(problemParams);
			 
			priority = "Major";
			problemParams[0] = priority;
			// Updates reuse whatever createTicket returned, which is "" if the create did not
			// succeed.
			m.updateTicket(ticketNumber, problemParams);
			
			priority = "Minor";
			problemParams[0] = priority;
			m.updateTicket(ticketNumber, problemParams);
			
			priority = "Normal";
			problemParams[0] = priority;
			m.updateTicket(ticketNumber, problemParams);
		} catch (Exception t) {
			System.out.println("[CustomWebhookIntegrator]::Exception -->" + t);
		}

	}

}
