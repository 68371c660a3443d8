/*
 * Opens and updates Zendesk tickets from alarm data through the Zendesk REST API, as a subclass of
 * TTIntegrationWrapper. The constructor reads settings from an argument table, then fetches
 * organizations, users and custom ticket fields and reads zone mappings from eg_services.ini, so
 * that later calls can resolve each zone to an organization id and a user id. createTicket and
 * updateTicket both format a subject and a comment with getFormattedData, build the JSON body with
 * getTicketData and send it with Basic authentication, calling doTheSSL first when the URL scheme
 * is https. The field zone is overwritten by each ticket call and read during formatting, so
 * overlapping calls on one instance share it.
 */
package obdaBex;

import com.eg.EgInstallInfo;
import com.eg.EgMappingInfo;
import com.eg.EgTablesInfo;
import com.eg.IniFile;
import com.egurkha.ini.IniUI;
import com.egurkha.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

public class ZendeskIntegrator extends TTIntegrationWrapper
{

	/**
	 * Template for the ticket subject, taken from the TitleFormat argument; getFormattedData
	 * substitutes its $ placeholders.
	 */
	private String subjectFormat = "";

	/**
	 * Template for the ticket comment body, taken from DescriptionFormat and processed the same
	 * way as the subject.
	 */
	private String commentFormat = "";

	/**
	 * Ticket endpoint used for POST. updateTicket cuts it after "tickets", and the user,
	 * organization and field lookups replace "tickets" in it with another collection name.
	 */
	private String apiUrl = "";

	private String username = "";

	private String password = "";

	/**
	 * Zone of the alarm being handled. It is overwritten from args[1] at the start of each
	 * createTicket or updateTicket call and read by getFormattedData for $zone.
	 */
	private String zone = "";

	/**
	 * Zendesk priority names for each alarm level, filled by extractPriority; getTicketData picks
	 * one according to the alarm priority.
	 */
	private String criticalPriorityName = "";

	private String majorPriorityName = "";

	private String minorPriorityName = "";

	private String normalPriorityName = "";

	/**
	 * Status sent for Normal alarms, taken from the ResolvedTicket entry of the status setting.
	 */
	private String closedStatusName = "";

	/**
	 * Status sent for Critical, Major and Minor alarms, taken from the OpenTicket entry of the
	 * status setting.
	 */
	private String newStatusName = "";

	/**
	 * Ticket type put into every request body, even when it is empty.
	 */
	private String type = "";

	/**
	 * Logging switches held as text and compared with "true" ignoring case; the constructor starts
	 * each one at "false".
	 */
	private String enableDetailedLog = "";

	private String enableUserLog = "";

	private String enableOrganizationLog = "";

	private String enableticketfieldsLog = "";

	/**
	 * Maps a zone name to "orgId#userId" and is built by getZendeskZoneList; a zone missing here
	 * stops ticket calls for that zone.
	 */
	private Hashtable zendeskZonelist = new Hashtable();

	/**
	 * Maps an organization name to its organization id, as returned by the organizations listing.
	 */
	private Hashtable organizationMap = new Hashtable();

	/**
	 * Maps "orgId#userName" to a user id, so the same user name under two organizations stays
	 * distinct.
	 */
	private Hashtable userMap = new Hashtable();

	private EgTablesInfo tablesInfo = new EgTablesInfo("manager");

	/**
	 * Pretty-printing Gson, used only to render JSON for log output.
	 */
	private Gson gson = null;

	private EgMappingInfo mappingInfo = null;

	private String thisLanguage = "";

	/**
	 * eg_services.ini, opened in the constructor and read for its ZENDESK_ZONE_MAPPING section.
	 */
	private IniFile servicesIni = null;

	public String fileSeparator = System.getProperty("file.separator");

	private String servicesFile = "";

	/**
	 * Comma-separated "FieldTitle:OptionName" pairs that name the dropdown custom field values to
	 * set on tickets.
	 */
	private String customPayload = "";

	/**
	 * Resolved custom fields as "fieldId#optionValue" strings, read by getTicketData.
	 */
	private ArrayList customFieldList = new ArrayList();

	public ZendeskIntegrator(Hashtable args)
	{
		// The order of these steps is required. updateInitParams supplies apiUrl and the
		// credentials before the three lookups run, servicesIni must exist before
		// getZendeskZoneList, and that method needs organizationMap and userMap to be filled. Any
		// Throwable skips the remaining steps, which leaves the later fields at their initial
		// values, and is only printed.
		try
		{
			subjectFormat = "";
			commentFormat = "";
			apiUrl = "";
			username = "";
			password = "";
			zone = "";
			type = "";
			criticalPriorityName = "";
			majorPriorityName = "";
			minorPriorityName = "";
			normalPriorityName = "";
			closedStatusName = "";
			newStatusName = "";
			// The flags start at "false" so that the equalsIgnoreCase checks have a value even
			// when args leaves them out.
			enableDetailedLog = "false";
			enableUserLog = "false";
			enableOrganizationLog = "false";
			enableticketfieldsLog = "false";
			zendeskZonelist.clear();

			gson = new GsonBuilder().setPrettyPrinting().create();

			updateInitParams(args);

			// The language chosen here is used for test descriptions through mappingInfo and for
			// measure alert text in getFormattedData.
			thisLanguage = IniUI.getInstance().getDefaultLanguage();

			// Get the mapping info :
			mappingInfo = new EgMappingInfo(thisLanguage);

			// Each of these lookups makes network calls during construction. A failure inside one
			// is caught there and yields an empty or partial table.
			organizationMap = getOrganizationMap();

			userMap = getUserMap();

			// Builds <install dir>/manager/config/eg_services.ini with the platform's file
			// separator.
			servicesFile = EgInstallInfo.getInstallDir() + fileSeparator + "manager" + fileSeparator + "config" + fileSeparator + "eg_services.ini";

			servicesIni = new IniFile(servicesFile);

			zendeskZonelist = getZendeskZoneList();

			customFieldList = getCustomFieldList();
		}
		catch (Throwable e)
		{
			System.out.println("Error: Exception in updateInitParams() method -ConnectwiseIntegrator.java ");
			e.printStackTrace();
		}

	}

	@Override
	public void updateInitParams(Hashtable args)
	{
		// Copies only the keys that are present, so a key left out keeps its earlier value.
		// Calling this again does not rebuild the organization, user, zone or custom field tables;
		// the constructor builds them once. Each value is cast to String, so a value of another
		// type throws ClassCastException.
		if (args != null)
		{

			if (args.get("enableDetailedLog") != null)
			{
				enableDetailedLog = (String) args.get("enableDetailedLog");
			}

			if (args.get("enableUserLog") != null)
			{
				enableUserLog = (String) args.get("enableUserLog");
			}

			if (args.get("enableOrganizationLog") != null)
			{
				enableOrganizationLog = (String) args.get("enableOrganizationLog");
			}

			if (args.get("enableticketfieldsLog") != null)
			{
				enableticketfieldsLog = (String) args.get("enableticketfieldsLog");
			}

			if (args.get("TitleFormat") != null)
			{
				subjectFormat = (String) args.get("TitleFormat");
			}

			if (args.get("DescriptionFormat") != null)
			{
				commentFormat = (String) args.get("DescriptionFormat");
			}

			if (args.get("priority") != null)
			{
				// The priority and status settings are parsed into separate name fields rather
				// than stored as text.
				extractPriority((String) args.get("priority"));
			}

			if (args.get("status") != null)
			{
				extractStatus((String) args.get("status"));
			}

			if (args.get("type") != null)
			{
				type = (String) args.get("type");
			}

			if (args.get("apiUrl") != null)
			{
				apiUrl = (String) args.get("apiUrl");
			}

			if (args.get("user") != null)
			{
				username = (String) args.get("user");
			}

			if (args.get("password") != null)
			{
				password = (String) args.get("password");
			}

			if (args.get("customPayload") != null)
			{
				customPayload = (String) args.get("customPayload");
			}

		}
	}

	// To extract the Priiority name
	public void extractPriority(String priorityName)
	{
		// Expects "name:Level" pairs joined by "#", where Level is Critical, Major, Minor or
		// Normal in any case, and stores each name in the matching field. For example,
		// "urgent:Critical#high:Major" sets criticalPriorityName to "urgent" and majorPriorityName
		// to "high", and leaves the other two unchanged.
		if (!StringUtils.isNull(priorityName))
		{
			// A single pair with no "#", or a value starting with "#", is rejected as a whole, so
			// at least two entries are needed.
			if (priorityName.indexOf("#") > 0)
			{
				StringTokenizer strToken = new StringTokenizer(priorityName, "#");
				List sublist = new ArrayList();
				while (strToken.hasMoreTokens())
				{
					String token = strToken.nextToken();
					// A token without a colon after its first character prints a warning, and
					// parsing continues with the next token.
					if (!StringUtils.isNull(token) && token.indexOf(":") > 0)
					{
						StringTokenizer subToken = new StringTokenizer(token, ":");
						List stringList = new ArrayList();
						while (subToken.hasMoreTokens())
						{
							stringList.add(subToken.nextToken());
						}

						// StringTokenizer drops empty pieces, so "a::Critical" still has two
						// parts, while "a:b:Critical" has three and is ignored without a warning.
						// A level word other than the four above is also ignored, and a repeated
						// level keeps the last name.
						if (!stringList.isEmpty() && stringList.size() == 2)
						{
							String priority = stringList.get(1).toString();
							String name = stringList.get(0).toString();

							if (priority.equalsIgnoreCase("critical"))
							{
								criticalPriorityName = name;
							}
							else if (priority.equalsIgnoreCase("major"))
							{
								majorPriorityName = name;
							}
							else if (priority.equalsIgnoreCase("minor"))
							{
								minorPriorityName = name;
							}
							else if (priority.equalsIgnoreCase("normal"))
							{
								normalPriorityName = name;
							}
						}

					}
					else
					{
						System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format(priority=$Name:Critical#$Name:Major#$Name:Minor#$Name:Normal)");
					}
				}
			}
			else
			{
				System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format(priority=$Name:Critical#$Name:Major#$Name:Minor#$Name:Normal)");
			}
		}
		else
		{
			System.out.println("Warning: Ticket Priority Configuration is empty");
		}
	}

	// To extract the status name
	public void extractStatus(String statusName)
	{
		// Uses the same format and checks as extractPriority, but only the level words
		// "OpenTicket" and "ResolvedTicket" are matched. They fill newStatusName and
		// closedStatusName, for example "open:OpenTicket#solved:ResolvedTicket".
		if (!StringUtils.isNull(statusName))
		{
			if (statusName.indexOf("#") > 0)
			{
				StringTokenizer strToken = new StringTokenizer(statusName, "#");
				List sublist = new ArrayList();
				while (strToken.hasMoreTokens())
				{
					String token = strToken.nextToken();
					if (!StringUtils.isNull(token) && token.indexOf(":") > 0)
					{
						StringTokenizer subToken = new StringTokenizer(token, ":");
						List stringList = new ArrayList();
						while (subToken.hasMoreTokens())
						{
							stringList.add(subToken.nextToken());
						}

						// Any other level word, or a token with more than two parts, is skipped
						// without a message.
						if (!stringList.isEmpty() && stringList.size() == 2)
						{
							String priority = stringList.get(1).toString();
							String name = stringList.get(0).toString();

							if (priority.equalsIgnoreCase("OpenTicket"))
							{
								newStatusName = name;
							}

							else if (priority.equalsIgnoreCase("ResolvedTicket"))
							{
								closedStatusName = name;
							}
						}

					}
					else
					{
						System.out.println("Warning: Ticket Status Configuration is invalid. It must be in this format(status=$Name:NewTicket#$Name:ResolvedTicket)");
					}
				}
			}
			else
			{
				System.out.println("Warning: Ticket Status Configuration is invalid. It must be in this format(status=$Name:NewTicket#$Name:ResolvedTicket)");
			}
		}
		else
		{
			System.out.println("Error: Ticket Status Configuration is empty");
		}
	}

	// To create the ticket in Zendesk tool
	@Override
	public String createTicket(Object args[]) throws Exception
	{
		// Returns the new ticket id as text. It returns "" when the zone is missing, holds several
		// zones or is unmapped, when the request fails, or when any error is thrown, so callers
		// can detect failure only by the empty result.
		String retval = "";
		String subject = "";
		String comment = "";
		JSONObject responseJson = new JSONObject();
		JSONObject ticketJson = new JSONObject();

		try
		{
			// Stored in the field before getFormattedData runs, because that method reads the
			// field for $zone.
			zone = (String) args[1];

			// Layout of args used in this class: 0 priority, 1 zone, 2 service, 3 component type,
			// 4 component name, 5 layer, 7 start time, 8 user, 11 alarm list.
			String priority = (String) args[0];
			String componentType = (String) args[3];
			String componentName = (String) args[4];
			String layer = (String) args[5];

			Hashtable formatValue = getFormattedData(args);
			subject = formatValue.get("subject").toString();
			comment = formatValue.get("comment").toString();

			// These copies without newlines appear only in log lines. getTicketData formats the
			// text again, so the request body keeps its line breaks.
			subject = subject.replace("\n", "");
			comment = comment.replace("\n", "");

			if (!StringUtils.isNull(zone))
			{
				// A comma means several zones are listed, and only a single zone maps to one
				// organization and one user.
				if (zone.indexOf(",") <= -1)
				{
					String zoneInfo = "";

					// Only zones whose organization and user both resolved during construction are
					// present.
					if (zendeskZonelist != null && zendeskZonelist.containsKey(zone))
					{
						zoneInfo = zendeskZonelist.get(zone).toString();

						String protocol = "https";

						int colon = apiUrl.indexOf(":");
						if (apiUrl != null && colon > 0 && apiUrl.length() > (colon + 3))
						{
							protocol = apiUrl.substring(0, colon);
						}

						if (protocol != null && protocol.equalsIgnoreCase("https"))
						{
							doTheSSL();
						}

						HttpClient client = HttpClientBuilder.create().build();

						try
						{
							// Basic authentication sends the Base64 of "username:password" encoded
							// as US-ASCII, so characters outside ASCII are sent as '?'.
							byte[] encodedBytes = Base64.encodeBase64((username + ":" + password).getBytes(Charset.forName("US-ASCII")));
							String auth = "Basic " + new String(encodedBytes);

							HttpPost request = new HttpPost(apiUrl);
							request.setHeader("Authorization", auth);

							if (logEnabled == true && enableDetailedLog.equalsIgnoreCase("true"))
							{
								// With detailed logging the body is built twice, once here and
								// once for the request, and each build runs getFormattedData
								// again.
								sop("JSON Data Sent for create ticket:\n" + gson.toJson(JSONObject.fromObject(getTicketData(args, zoneInfo, false))));
							}

							StringEntity se = new StringEntity(getTicketData(args, zoneInfo, false), "UTF-8");
							se.setContentType("application/json");
							request.setEntity(se);

							HttpResponse response = client.execute(request);

							int statusCode = response.getStatusLine().getStatusCode();

							String responseData = getResponseData(response);

							// Both 200 and 201 count as success. Only a body starting with "{" is
							// parsed; any other body leaves responseJson empty and leads to the
							// failure log below.
							if (statusCode == 201 || statusCode == 200)
							{
								if (!StringUtils.isNull(responseData))
								{
									if (responseData.startsWith("{"))
									{
										responseJson = JSONObject.fromObject(responseData);
									}
								}

								if (responseJson != null && responseJson.get("ticket") != null)
								{
									ticketJson = (JSONObject) responseJson.get("ticket");
									// The id of the created ticket becomes the return value.
									retval = ticketJson.get("id").toString();

									if (logEnabled == true)
									{
										sop("INFO: Ticket has been created successfully...Details-> Ticket Number: " + retval + " Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: "
												+ comment + " Subject: " + subject);
									}
								}
								else
								{
									if (logEnabled == true)
									{
										sop("Error: Failed to create Ticket...|API URL: " + apiUrl + " Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment
												+ " Subject: " + subject);

									}
								}
							}
							else
							{
								if (!StringUtils.isNull(responseData))
								{
									if (responseData.startsWith("{"))
									{
										responseJson = JSONObject.fromObject(responseData);
									}
								}

								// responseJson starts as an empty object and is never null, so
								// responseData is replaced by Gson's rendering of it. That
								// rendering is of the empty object when the body was not JSON.
								if (responseJson != null)
								{
									responseData = gson.toJson(responseJson);
								}

								if (logEnabled == true)
								{
									sop("Error: Failed to create Ticket...|API URL: " + apiUrl + " Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment
											+ " Subject: " + subject);

									if (enableDetailedLog.equalsIgnoreCase("true"))
									{
										sop("Status Code:" + statusCode + "\n");
										sop("Response:\n" + responseData);
									}

								}
							}
						}
						catch (Exception ex)
						{
							if (logEnabled == true)
							{
								sop("Error ->  Failed to send :" + apiUrl + " Reason :" + ex.toString());
							}
						}
						finally
						{
							// Closes the client's connections whether the request succeeded or
							// threw.
							client.getConnectionManager().shutdown();
						}

					}
					else
					{
						if (logEnabled == true)
						{
							sop("ERROR:  Organization mapping in INI is incorrect...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: " + subject);
						}
					}
				}
				else
				{
					if (logEnabled == true)
					{
						sop("ERROR:  Multiple Zones associated with the component...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: "
								+ subject);
					}
				}
			}
			else
			{
				if (logEnabled == true)
				{
					sop("ERROR:  Zone not associated with the alarm...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: " + subject);
				}
			}

		}
		catch (Throwable e)
		{
			if (logEnabled == true)
			{
				sop("ERROR:  Exception in createTicket()  method -ZendeskIntegrator ");
			}
			e.printStackTrace();
		}

		return retval;
	}

	// To update the ticket in Zendesk tool
	@Override
	public boolean updateTicket(String alarmRef, Object args[]) throws Exception
	{
		// Returns true only when a 200 or 201 reply carries ticket.id; every other path returns
		// false.
		String retval = "";
		boolean update = false;
		String zoneInfo = "";
		String subject = "";
		String comment = "";
		JSONObject responseJson = new JSONObject();
		JSONObject ticketJson = new JSONObject();

		try
		{
			// Set before formatting for the same reason as in createTicket.
			zone = (String) args[1];

			String priority = (String) args[0];
			String componentType = (String) args[3];
			String componentName = (String) args[4];
			String layer = (String) args[5];

			Hashtable formatValue = getFormattedData(args);
			subject = formatValue.get("subject").toString();
			comment = formatValue.get("comment").toString();

			subject = subject.replace("\n", "");
			comment = comment.replace("\n", "");

			if (!StringUtils.isNull(zone))
			{
				if (zone.indexOf(",") <= -1)
				{
					if (zendeskZonelist != null && zendeskZonelist.containsKey(zone))
					{
						zoneInfo = zendeskZonelist.get(zone).toString();

						String updateUrl = apiUrl.substring(0, apiUrl.indexOf("tickets") + 7) + "/" + alarmRef + ".json";

						String protocol = "https";

						int colon = updateUrl.indexOf(":");
						if (updateUrl != null && colon > 0 && updateUrl.length() > (colon + 3))
						{
							protocol = updateUrl.substring(0, colon);
						}

						if (protocol != null && protocol.equalsIgnoreCase("https"))
						{
							doTheSSL();
						}

						HttpClient client = HttpClientBuilder.create().build();

						try
						{
							byte[] encodedBytes = Base64.encodeBase64((username + ":" + password).getBytes(Charset.forName("US-ASCII")));
							String auth = "Basic " + new String(encodedBytes);

							HttpPut putRequest = new HttpPut(updateUrl);
							putRequest.setHeader("Authorization", auth);

							StringEntity se = null;

							if (logEnabled == true && enableDetailedLog.equalsIgnoreCase("true"))
							{
								sop("JSON Data Sent for update ticket:\n" + gson.toJson(JSONObject.fromObject(getTicketData(args, zoneInfo, true))));
							}

							// Passing true leaves out the submitter, requester and organization,
							// so an update sends the subject, comment, priority, status, type and
							// custom fields only.
							se = new StringEntity(getTicketData(args, zoneInfo, true), "UTF-8");
							se.setContentType("application/json");
							putRequest.setEntity(se);

							HttpResponse response = client.execute(putRequest);

							int statusCode = response.getStatusLine().getStatusCode();

							String responseData = getResponseData(response);

							if (statusCode == 201 || statusCode == 200)
							{
								if (!StringUtils.isNull(responseData))
								{
									if (responseData.startsWith("{"))
									{
										responseJson = JSONObject.fromObject(responseData);
									}
								}

								// responseJson cannot be null here because it starts as an empty
								// object; a body that is not JSON simply has no "ticket" key.
								if (responseJson.get("ticket") != null)
								{
									ticketJson = (JSONObject) responseJson.get("ticket");
									if (ticketJson.get("id") != null)
									{
										update = true;
										retval = ticketJson.get("id").toString();
									}

									if (logEnabled == true)
									{
										sop("INFO: Ticket has been updated successfully...Details-> Ticket Number: " + retval + " Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone
												+ " Comment: " + comment + " Subject: " + subject);
									}
								}
								else
								{
									if (logEnabled == true)
									{
										sop("Error: Failed to update Ticket...|API URL: " + updateUrl + " Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: "
												+ comment + " Subject: " + subject);
									}
								}
							}
							else
							{
								if (!StringUtils.isNull(responseData))
								{
									if (responseData.startsWith("{"))
									{
										responseJson = JSONObject.fromObject(responseData);
									}
								}

								if (responseJson != null)
								{
									responseData = gson.toJson(responseJson);
								}

								if (logEnabled == true)
								{
									sop("Error: Failed to update Ticket...|API URL: " + updateUrl + " Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment
											+ " Subject: " + subject);

									if (enableDetailedLog.equalsIgnoreCase("true"))
									{
										sop("Status Code:" + statusCode + "\n");
										sop("Response:\n" + responseData);
									}
								}
							}
						}
						catch (Exception ex)
						{
							if (logEnabled == true)
							{
								sop("Error ->  Failed to send :" + updateUrl + " Reason :" + ex.toString());
							}
						}
						finally
						{
							client.getConnectionManager().shutdown();
						}

					}
					else
					{
						if (logEnabled == true)
						{
							sop("ERROR:  Organization mapping in INI is incorrect...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: " + subject);
						}
					}
				}
				else
				{
					if (logEnabled == true)
					{
						sop("ERROR:  Multiple Zones associated with the component...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: "
								+ subject);
					}
				}
			}
			else
			{
				if (logEnabled == true)
				{
					sop("ERROR:  Zone not associated with the alarm...Details-> Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName + " Layer: " + layer + " Zone: " + zone + " Comment: " + comment + " Subject: " + subject);
				}
			}

		}
		catch (Throwable e)
		{
			if (logEnabled == true)
			{
				sop("ERROR: Exception in UpdateTicket()  method -ZendeskIntegrator.java ");
			}
			e.printStackTrace();
		}

		return update;
	}

	// To format the ticket subject and comment from the alarm data
	private Hashtable getFormattedData(Object[] args)
	{
		// Builds a table with "subject" and "comment" entries from subjectFormat and
		// commentFormat. It first walks the alarm list to build the $pdesc text, then substitutes
		// the placeholders into both templates.
		String alarmList = "";
		String testName = "";
		String descriptor = "";
		String alarmInfo = "";

		String priority = (String) args[0];
		String service = (String) args[2];
		String componentType = (String) args[3];
		String componentName = (String) args[4];
		String layer = (String) args[5];
		String subject = "";

		String description = "";
		int counter = 1;
		Hashtable ttHash = new Hashtable();

		Hashtable varTokens = new Hashtable();
		String startTime = (String) args[7];
		String user = (String) args[8];
		// A comma-separated list of alarms, each with at least five "|"-separated fields: time,
		// info, test id, alert id and severity. Extra fields are ignored.
		alarmList = (String) args[11];

		if (!StringUtils.isNull(alarmList))
		{
			StringTokenizer alarms = new StringTokenizer(alarmList, ",");
			while (alarms.hasMoreTokens())
			{
				String alarmStr = alarms.nextToken();

				if (!StringUtils.isNull(alarmStr))
				{
					StringTokenizer token = new StringTokenizer(alarmStr, "|");

					// Entries that are too short are skipped without advancing counter, so the
					// numbering covers only parsed alarms.
					if (token.countTokens() < 5)
					{
						continue;
					}

					String gmtTime = token.nextToken();

					alarmInfo = token.nextToken();

					// Drops the first character of the info field and trims the rest, so
					// "xdisk1;disk2" becomes "disk1;disk2". A field of one character is kept as it
					// is.
					if (!StringUtils.isNull(alarmInfo) && alarmInfo.length() > 1)
					{
						alarmInfo = alarmInfo.substring(1).trim();
					}

					String testId = token.nextToken();

					testName = mappingInfo.getTestDescription(testId);

					String alertId = token.nextToken();

					String measureAlert = "";

					// Takes the text after the first colon, so "web01:8080" gives "8080". With no
					// colon, indexOf returns -1 and the whole name is used.
					String port = componentName.substring(componentName.indexOf(":") + 1);

					// varTokens is shared across alarms and overwritten before each
					// getMeasureAlert call reads it.
					varTokens.put("$componentType", mappingInfo.getComponentTypeDescription(componentType));
					varTokens.put("$componentName", componentName);
					varTokens.put("$info", alarmInfo);
					varTokens.put("$port", port);
					varTokens.put("appendTag", new Boolean(false));

					measureAlert = tablesInfo.getMeasureAlert(testId + ":" + alertId, thisLanguage, varTokens);

					String severity = token.nextToken();

					// An alarm with info gets a starred heading and its ";"-separated descriptors
					// numbered from 1; an alarm without info gets a single line numbered by
					// counter. For example, a first alarm with info "a;b" and a second alarm
					// without info give "\n\n* M1 / T1 \n\n Descriptor : \n 1. a \n 2. b \n 2. M2
					// / T2".
					if (!StringUtils.isNull(alarmInfo))
					{
						description = description + "\n\n" + "* " + measureAlert + " / " + testName;
						description = description + " \n\n" + " Descriptor :";

						int infoCounter = 1;
						String descriptionTmp = "";

						StringTokenizer tokenInfo = new StringTokenizer(alarmInfo, ";");

						while (tokenInfo.hasMoreTokens())
						{
							descriptor = tokenInfo.nextToken();
							description = description + " " + "\n" + " " + infoCounter++ + ". " + descriptor;
						}
					}
					else
					{
						description = description + " \n" + " " + counter + ". " + measureAlert + " / " + testName;
					}
					// counter advances for every parsed alarm, with or without info, which is why
					// the second line in the example above is numbered 2.
					counter++;

				}
			}
		}

		// testName and alarmInfo keep only the last parsed alarm's values for $test and $info. Each
		// placeholder found is replaced by its value plus " \n", or by "- \n" when the value is
		// empty.
		try
		{
			// Pass 0 fills the subject and pass 1 the comment, using the same values.
			for (int i = 0; i < 2; i++)
			{
				String returnValue = "";
				if (i == 0)
				{
					returnValue = subjectFormat;
				}
				else
				{
					returnValue = commentFormat;
				}

				// An empty template is stored unchanged.
				if (!StringUtils.isNull(returnValue))
				{
					// The replacements run in this fixed order, each on the text left by the ones
					// before. Later indexOf checks therefore also see the values already inserted.
					if (returnValue.indexOf("$cname") > -1)
					{
						if (!StringUtils.isNull(componentName))
						{
							returnValue = replace(returnValue, "$cname", componentName + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$cname", "- \n");
						}
					}

					if (returnValue.indexOf("$ctype") > -1)
					{
						if (!StringUtils.isNull(componentType))
						{
							returnValue = replace(returnValue, "$ctype", componentType + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$ctype", "- \n");
						}
					}

					if (returnValue.indexOf("$prior") > -1)
					{
						if (!StringUtils.isNull(priority))
						{
							returnValue = replace(returnValue, "$prior", priority + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$prior", "- \n");
						}
					}

					if (returnValue.indexOf("$pdesc") > -1)
					{
						if (!StringUtils.isNull(description))
						{
							returnValue = replace(returnValue, "$pdesc", description + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$pdesc", "- \n");
						}
					}

					if (returnValue.indexOf("$layer") > -1)
					{
						if (!StringUtils.isNull(layer))
						{
							returnValue = replace(returnValue, "$layer", layer + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$layer", "- \n");
						}
					}

					if (returnValue.indexOf("$starttime") > -1)
					{
						if (!StringUtils.isNull(startTime))
						{
							returnValue = replace(returnValue, "$starttime", startTime + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$starttime", "- \n");
						}
					}

					if (returnValue.indexOf("$service") > -1)
					{
						if (!StringUtils.isNull(service))
						{
							returnValue = replace(returnValue, "$service", service + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$service", "- \n");
						}
					}

					if (returnValue.indexOf("$zone") > -1)
					{
						if (!StringUtils.isNull(zone))
						{
							returnValue = replace(returnValue, "$zone", zone + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$zone", "- \n");
						}
					}

					if (returnValue.indexOf("$user") > -1)
					{
						if (!StringUtils.isNull(user))
						{
							returnValue = replace(returnValue, "$user", user + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$user", "- \n");
						}
					}

					if (returnValue.indexOf("$test") > -1)
					{
						if (!StringUtils.isNull(testName))
						{
							returnValue = replace(returnValue, "$test", testName + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$test", "- \n");
						}
					}

					if (returnValue.indexOf("$info") > -1)
					{
						if (!StringUtils.isNull(alarmInfo))
						{
							returnValue = replace(returnValue, "$info", alarmInfo + " \n");
						}
						else
						{
							returnValue = replace(returnValue, "$info", "- \n");
						}
					}
				}
				if (i == 0)
				{
					ttHash.put("subject", returnValue);
				}
				else
				{
					ttHash.put("comment", returnValue);
				}

			}

		}
		catch (Exception ex)
		{
			if (logEnabled == true)
			{
				sop("ERROR: Exception in getFormattedData method -ConnectwiseIntegrator.java-->" + ex);
			}
			ex.printStackTrace();
		}
		finally
		{
			// Returning from finally hands back the table even after an exception, and it also
			// discards any throwable the catch does not handle.
			return ttHash;
		}
	}

	// To get the API response data
	private String getResponseData(HttpResponse response)
	{
		// Reads the whole entity with the platform default charset and joins the lines without
		// separators, so the result has no line breaks. On a read error, the text read so far is
		// returned.
		StringBuffer result = new StringBuffer();

		try
		{
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";

			while ((line = rd.readLine()) != null)
			{
				result.append(line);
			}

			rd.close();
			line = null;
			rd = null;
		}
		catch (Exception e)
		{
			if (logEnabled == true)
			{
				sop("ERROR: Exception in getResponseData()  method -ConnectwiseIntegrator.java-->" + e);
			}
			e.printStackTrace();
		}
		return (result.toString());
	}

	/**
	 * Changes JVM-wide settings on every call: a system property, the security provider list and
	 * the default HttpsURLConnection socket factory. Adding a provider that is already installed
	 * under the same name has no effect.
	 */
	@Override
	public void doTheSSL()
	{
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		Security.addProvider(new Provider());

		try
		{
			// Null key and trust manager arrays make SSLContext.init use the default managers of
			// the installed providers.
			TrustManager[] trustManager = null;
			KeyManager[] keyManager = null;

			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(keyManager, trustManager, new SecureRandom());

			// The new factory replaces the default for every HttpsURLConnection in the JVM, not
			// only for this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			keyManager = null;
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: Exception in doTheSSL method -ZendeslIntegrator.java-->" + ex);
			ex.printStackTrace();
		}
	}

	// To get the JSON request for the create and update ticket APIs
	private String getTicketData(Object[] args, String zoneInfo, boolean isToUpdate)
	{
		// Builds the JSON body shared by create and update: {"ticket":{subject, comment:{body},
		// priority, status, type, custom_fields, submitter_id, organization_id, requester_id}}.
		// The last three keys are sent only on create.
		String priority = (String) args[0];
		String priorityName = "";
		String statusName = "";
		String organization = "";
		String user = "";

		String customFieldId = "";
		String customFieldValue = "";

		// Formats the subject and comment again from args instead of taking the caller's copies,
		// so the line breaks survive.
		Hashtable formatValue = getFormattedData(args);
		String subject = formatValue.get("subject").toString();
		String comment = formatValue.get("comment").toString();

		// zoneInfo is "orgId#userId" from zendeskZonelist; for example, "42#7" gives organization
		// "42" and user "7".
		if (!StringUtils.isNull(zoneInfo) && zoneInfo.indexOf("#") > 0)
		{
			StringTokenizer strToken = new StringTokenizer(zoneInfo, "#");
			if (strToken.hasMoreTokens())
			{
				organization = strToken.nextToken().trim();
			}
			if (strToken.hasMoreTokens())
			{
				user = strToken.nextToken().trim();
			}
		}

		// Status follows priority. Critical, Major and Minor use the OpenTicket status and Normal
		// uses the ResolvedTicket status; any other priority sends neither priority nor status.
		if (!StringUtils.isNull(priority))
		{
			if (priority.equalsIgnoreCase("Critical"))
			{
				priorityName = criticalPriorityName;
				statusName = newStatusName;
			}
			else if (priority.equalsIgnoreCase("Major"))
			{
				priorityName = majorPriorityName;
				statusName = newStatusName;
			}
			else if (priority.equalsIgnoreCase("Minor"))
			{
				priorityName = minorPriorityName;

				statusName = newStatusName;
			}
			else if (priority.equalsIgnoreCase("Normal"))
			{
				priorityName = normalPriorityName;
				statusName = closedStatusName;
			}
		}

		JSONObject fullJson = new JSONObject();
		JSONObject ticketJson = new JSONObject();
		JSONObject commentJson = new JSONObject();
		JSONArray customFieldArray = new JSONArray();

		commentJson.put("body", comment);

		ticketJson.put("subject", subject);
		ticketJson.put("comment", commentJson);

		// A name that was never set, or the literal "$name" in any case as written in the format
		// example, leaves the key out of the body.
		if (!StringUtils.isNull(priorityName) && !priorityName.equalsIgnoreCase("$name"))
		{
			ticketJson.put("priority", priorityName);
		}

		if (!StringUtils.isNull(statusName) && !statusName.equalsIgnoreCase("$name"))
		{
			ticketJson.put("status", statusName);
		}

		ticketJson.put("type", type);

		// The entries come from getCustomFieldList as "fieldId#optionValue", and custom_fields is
		// added whenever that list is not empty.
		if (customFieldList.size() > 0)
		{
			for (int i = 0; i < customFieldList.size(); i++)
			{
				JSONObject customFieldObj = new JSONObject();

				String customField = customFieldList.get(i).toString().trim();
				if (!StringUtils.isNull(customField) && customField.indexOf("#") > 0)
				{
					StringTokenizer strToken = new StringTokenizer(customField, "#");
					if (strToken.hasMoreTokens())
					{
						customFieldId = strToken.nextToken().trim();
					}
					if (strToken.hasMoreTokens())
					{
						customFieldValue = strToken.nextToken().trim();
					}
				}

				if (!StringUtils.isNull(customFieldId) && !StringUtils.isNull(customFieldValue))
				{
					customFieldObj.put("id", customFieldId);
					customFieldObj.put("value", customFieldValue);
					customFieldArray.add(customFieldObj);
				}
			}
			ticketJson.put("custom_fields", customFieldArray);
		}

		// The ids are sent as strings, and the requester and the submitter are the same mapped
		// user.
		if (!isToUpdate)
		{
			ticketJson.put("submitter_id", user);
			ticketJson.put("organization_id", organization);
			ticketJson.put("requester_id", user);
		}

		fullJson.put("ticket", ticketJson);

		return fullJson.toString();
	}

	// To get the user map
	public Hashtable getUserMap()
	{
		// Lists Zendesk users and keys each one by "organizationId#name" to its user id; for
		// example, organization 42 and name "agent1" give "42#agent1". Users without an
		// organization, or whose organization_id renders as "null", are left out.
		Hashtable usermap = new Hashtable();
		JSONObject responseJson = new JSONObject();
		JSONArray userArray = new JSONArray();
		JSONObject userObj = new JSONObject();

		HttpClient client = HttpClientBuilder.create().build();

		try
		{
			byte[] encodedBytes = Base64.encodeBase64((username + ":" + password).getBytes(Charset.forName("US-ASCII")));
			String auth = "Basic " + new String(encodedBytes);

			String protocol = "https";

			int colon = apiUrl.indexOf(":");
			// Every "tickets" in apiUrl becomes "users", so ".../api/v2/tickets.json" gives
			// ".../api/v2/users.json".
			String usersUrl = apiUrl.replace("tickets", "users");
			if (usersUrl != null && colon > 0 && usersUrl.length() > (colon + 3))
			{
				protocol = usersUrl.substring(0, colon);
			}

			if (protocol != null && protocol.equalsIgnoreCase("https"))
			{
				doTheSSL();
			}

			// Zendesk lists users a page at a time; next_page is the address of the next page, null on
			// the last.
			String page = usersUrl;
			while (page != null)
			{
				HttpGet request = new HttpGet(page);

				request.setHeader("Authorization", auth);

				HttpResponse response = client.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				String responseData = getResponseData(response);
				responseJson = new JSONObject();
				// page is cleared before the reply is examined, so the loop ends unless a
				// successful reply names a next page.
				page = null;

				if (statusCode == 201 || statusCode == 200)
				{
					if (enableDetailedLog.equalsIgnoreCase("true") && enableUserLog.equalsIgnoreCase("true"))
					{
						System.out.println("JSON Data received for creating User Map:\n" + responseData);
					}

					if (!StringUtils.isNull(responseData))
					{
						if (responseData.startsWith("{"))
						{
							responseJson = JSONObject.fromObject(responseData);
						}
					}

					if (responseJson.get("users") != null)
					{
						userArray = (JSONArray) responseJson.get("users");
						for (int j = 0; j < userArray.size(); j++)
						{
							userObj = (JSONObject) userArray.get(j);
							if (userObj.get("organization_id") != null)
							{
								if (!userObj.get("organization_id").toString().trim().equalsIgnoreCase("null"))
								{
									// A later user with the same organization and name overwrites
									// the earlier entry.
									usermap.put(userObj.get("organization_id").toString().trim() + "#" + userObj.get("name").toString().trim(), userObj.get("id").toString());
								}
							}
						}
						// A JSON null in next_page is not a String, so the last page ends the
						// loop.
						page = responseJson.get("next_page") instanceof String ? (String) responseJson.get("next_page") : null;
					}
				}
				else
				{
					// On an error status the loop ends and keeps the users gathered so far; an
					// exception does the same through the catch below.
					if (!StringUtils.isNull(responseData))
					{
						if (responseData.startsWith("{"))
						{
							responseJson = JSONObject.fromObject(responseData);
						}
					}

					if (responseJson != null)
					{
						responseData = gson.toJson(responseJson);
					}

					System.out.println("Error: Failed to get Zendesk users ...|API URL: " + usersUrl + " Details-> " + responseData);

					if (enableDetailedLog.equalsIgnoreCase("true") && enableUserLog.equalsIgnoreCase("true"))
					{
						System.out.println("Status Code:" + statusCode + "\n");
						System.out.println("Response:\n" + responseData);
					}

				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

		// These lookups print with System.out, gated only by the detail flags and not by
		// logEnabled.
		if (enableDetailedLog.equalsIgnoreCase("true"))
		{
			System.out.println("User Map send for referring:\n" + usermap);
		}

		return usermap;
	}

	// To get the organization map
	public Hashtable getOrganizationMap()
	{
		// Maps each organization name to its id across all pages. Entries missing either value are
		// skipped, and a repeated name keeps the last id.
		Hashtable organizationMap = new Hashtable();
		JSONObject responseJson = new JSONObject();
		JSONArray organizationArray = new JSONArray();
		JSONObject organizationObj = new JSONObject();

		HttpClient client = HttpClientBuilder.create().build();

		try
		{
			byte[] encodedBytes = Base64.encodeBase64((username + ":" + password).getBytes(Charset.forName("US-ASCII")));
			String auth = "Basic " + new String(encodedBytes);

			String protocol = "https";

			int colon = apiUrl.indexOf(":");
			// Every "tickets" in apiUrl becomes "organizations", following the same pattern as the
			// users lookup.
			String organizationsUrl = apiUrl.replace("tickets", "organizations");
			if (organizationsUrl != null && colon > 0 && organizationsUrl.length() > (colon + 3))
			{
				protocol = organizationsUrl.substring(0, colon);
			}

			if (protocol != null && protocol.equalsIgnoreCase("https"))
			{
				doTheSSL();
			}

			// Zendesk lists organizations a page at a time; next_page is the address of the next
			// page, null on the last.
			String page = organizationsUrl;
			while (page != null)
			{
				HttpGet request = new HttpGet(page);

				request.setHeader("Authorization", auth);

				HttpResponse response = client.execute(request);

				int statusCode = response.getStatusLine().getStatusCode();

				String responseData = getResponseData(response);
				responseJson = new JSONObject();
				// As in getUserMap, the loop continues only while a successful reply names a next
				// page.
				page = null;

				if (statusCode == 201 || statusCode == 200)
				{
					if (enableDetailedLog.equalsIgnoreCase("true") && enableOrganizationLog.equalsIgnoreCase("true"))
					{
						System.out.println("JSON Data received for creating Organization Map:\n" + responseData);
					}

					if (!StringUtils.isNull(responseData))
					{
						if (responseData.startsWith("{"))
						{
							responseJson = JSONObject.fromObject(responseData);
						}
					}

					if (responseJson.get("organizations") != null)
					{
						organizationArray = (JSONArray) responseJson.get("organizations");
						for (int k = 0; k < organizationArray.size(); k++)
						{
							organizationObj = (JSONObject) organizationArray.get(k);
							if (organizationObj.get("name") != null && organizationObj.get("id") != null)
							{
								organizationMap.put(organizationObj.get("name").toString().trim(), organizationObj.get("id").toString().trim());
							}
						}
						page = responseJson.get("next_page") instanceof String ? (String) responseJson.get("next_page") : null;
					}
				}
				else
				{
					if (!StringUtils.isNull(responseData))
					{
						if (responseData.startsWith("{"))
						{
							responseJson = JSONObject.fromObject(responseData);
						}
					}

					if (responseJson != null)
					{
						responseData = gson.toJson(responseJson);
					}

					// After an error status the organizations gathered from earlier pages are
					// still returned.
					System.out.println("Error: Failed to get Zendesk organizations ...|API URL: " + organizationsUrl + " Details-> " + responseData);

					if (enableDetailedLog.equalsIgnoreCase("true") && enableOrganizationLog.equalsIgnoreCase("true"))
					{
						System.out.println("Status Code:" + statusCode + "\n");
						System.out.println("Response:\n" + responseData);
					}
				}
			}
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

		if (enableDetailedLog.equalsIgnoreCase("true"))
		{
			System.out.println("Organization Map send for referring:\n" + organizationMap);
		}

		return organizationMap;
	}

	// To get the Zendesk zone list
	public Hashtable getZendeskZoneList()
	{
		// Reads the ZENDESK_ZONE_MAPPING section, where each key is a zone and each value is
		// "OrganizationName#UserName", and resolves both names to ids through organizationMap and
		// userMap, which must already be filled. For example, the value "Ops#agent1" with
		// organizationMap {"Ops" → "42"} and userMap {"42#agent1" → "7"} stores "42#7" under that
		// zone.
		Hashtable zendeskMap = new Hashtable();

		String section = "ZENDESK_ZONE_MAPPING";
		String value = "";
		String user = "";
		String organization = "";
		String orgId = "";
		String userId = "";

		String[] keys = servicesIni.getVariables(section);

		StringTokenizer strToken = null;

		if (keys.length > 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				// Each zone is resolved on its own, without values left from the previous zone
				organization = "";
				user = "";
				orgId = "";
				userId = "";

				value = servicesIni.getValue(section, keys[i]);
				// A value with no "#" after its first character is skipped.
				if (!StringUtils.isNull(value) && value.indexOf("#") > 0)
				{
					strToken = new StringTokenizer(value, "#");
					if (strToken.hasMoreTokens())
					{
						organization = strToken.nextToken().trim();
					}
					if (strToken.hasMoreTokens())
					{
						user = strToken.nextToken().trim();
					}

					if (organizationMap.get(organization) != null)
					{
						orgId = organizationMap.get(organization).toString().trim();
					}

					// The user is looked up under the organization's id, so a user listed under a
					// different organization does not match.
					if (userMap.get(orgId + "#" + user) != null)
					{
						userId = userMap.get(orgId + "#" + user).toString().trim();
					}
				}
				// A zone is stored only when both ids resolved; otherwise ticket calls for that
				// zone log the mapping error.
				if (!StringUtils.isNull(orgId) && !StringUtils.isNull(userId))
				{
					value = orgId + "#" + userId;
					zendeskMap.put(keys[i], value.trim());
				}
			}

			if (enableDetailedLog.equalsIgnoreCase("true"))
			{
				System.out.println("Zendesk Details Map for each Zone:\n" + zendeskMap);
			}
		}
		return zendeskMap;
	}

	// To get the custom field list
	public ArrayList getCustomFieldList()
	{
		// Turns customPayload pairs such as "Category:Hardware" into "fieldId#optionValue" by
		// matching them against the ticket field definitions. It looks for a field of type
		// "tagger" whose title equals the field name and an option whose name equals the option
		// name, both ignoring case. For example, field id 360 titled "Category" with an option
		// {name "Hardware", value "hw"} yields "360#hw".
		ArrayList customFieldList = new ArrayList();
		JSONArray fieldArray = new JSONArray();
		JSONObject fieldObj = new JSONObject();
		String fieldConfig = "";
		JSONObject responseJson = new JSONObject();
		String fieldName = "";
		String fieldId = "";
		String optionName = "";
		String optionValue = "";

		HttpClient client = HttpClientBuilder.create().build();

		try
		{
			byte[] encodedBytes = Base64.encodeBase64((username + ":" + password).getBytes(Charset.forName("US-ASCII")));
			String auth = "Basic " + new String(encodedBytes);

			String protocol = "https";

			int colon = apiUrl.indexOf(":");
			String ticketFieldsUrl = apiUrl.replace("tickets", "ticket_fields");
			if (ticketFieldsUrl != null && colon > 0 && ticketFieldsUrl.length() > (colon + 3))
			{
				protocol = ticketFieldsUrl.substring(0, colon);
			}

			if (protocol != null && protocol.equalsIgnoreCase("https"))
			{
				doTheSSL();
			}

			// A single request is made and next_page is not followed, so only the first page of
			// fields is searched.
			HttpGet request = new HttpGet(ticketFieldsUrl);

			request.setHeader("Authorization", auth);

			HttpResponse response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			String responseData = getResponseData(response);

			if (statusCode == 201 || statusCode == 200)
			{
				if (enableDetailedLog.equalsIgnoreCase("true") && enableticketfieldsLog.equalsIgnoreCase("true"))
				{
					System.out.println("JSON Data received for Custom Field List:\n" + responseData);
				}

				if (!StringUtils.isNull(responseData))
				{
					if (responseData.startsWith("{"))
					{
						responseJson = JSONObject.fromObject(responseData);
					}
				}

				if (responseJson.get("ticket_fields") != null)
				{
					fieldArray = (JSONArray) responseJson.get("ticket_fields");

					if (!StringUtils.isNull(customPayload))
					{
						StringTokenizer strToken1 = new StringTokenizer(customPayload, ",");
						while (strToken1.hasMoreTokens())
						{
							fieldConfig = strToken1.nextToken().trim();
							if (fieldConfig.indexOf(":") > 0)
							{
								StringTokenizer strToken2 = new StringTokenizer(fieldConfig, ":");
								if (strToken2.hasMoreTokens())
								{
									fieldName = strToken2.nextToken().trim();
								}
								if (strToken2.hasMoreTokens())
								{
									optionName = strToken2.nextToken().trim();
								}
							}

							// Every field is checked, so two tagger fields with the same title can
							// each add an entry. The break below stops only at the first matching
							// option within one field.
							for (int i = 0; i < fieldArray.size(); i++)
							{
								fieldObj = (JSONObject) fieldArray.get(i);

								// Fields that lack a title, options or a type are skipped.
								if (fieldObj != null && fieldObj.get("title") != null && fieldObj.get("custom_field_options") != null && fieldObj.get("type") != null)
								{
									String type = fieldObj.get("type").toString().trim();
									if (!StringUtils.isNull(type) && type.equalsIgnoreCase("tagger"))
									{
										String title = fieldObj.get("title").toString().trim();
										if (!StringUtils.isNull(title) && title.equalsIgnoreCase(fieldName.trim()))
										{
											fieldId = fieldObj.get("id").toString().trim();

											JSONArray optionArray = (JSONArray) fieldObj.get("custom_field_options");
											JSONObject optionObj = new JSONObject();

											for (int f = 0; f < optionArray.size(); f++)
											{
												optionObj = (JSONObject) optionArray.get(f);

												if (optionObj != null)
												{
													String name = optionObj.get("name").toString().trim();
													if (!StringUtils.isNull(name) && name.equalsIgnoreCase(optionName.trim()))
													{
														optionValue = optionObj.get("value").toString().trim();

														if (!StringUtils.isNull(fieldId) && !StringUtils.isNull(optionValue))
														{
															customFieldList.add(fieldId + "#" + optionValue);
														}

														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}

				}
			}
			else
			{
				if (!StringUtils.isNull(responseData))
				{
					if (responseData.startsWith("{"))
					{
						responseJson = JSONObject.fromObject(responseData);
					}
				}

				if (responseJson != null)
				{
					responseData = gson.toJson(responseJson);
				}

				System.out.println("Error: Failed to get Custom Field List ...|API URL: " + ticketFieldsUrl + " Details-> " + responseData);

				if (enableDetailedLog.equalsIgnoreCase("true") && enableticketfieldsLog.equalsIgnoreCase("true"))
				{
					System.out.println("Status Code:" + statusCode + "\n");
					System.out.println("Response:\n" + responseData);
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

		// An empty list here means getTicketData sends no custom_fields key.
		if (enableDetailedLog.equalsIgnoreCase("true"))
		{
			System.out.println("Custom Field List send for referring:\n" + customFieldList);
		}

		return customFieldList;
	}

}
