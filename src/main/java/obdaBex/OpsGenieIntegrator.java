/*
 * Sends monitoring problems to the OpsGenie alert API. createTicket posts a new alert and returns
 * its id. updateTicket rewrites an existing alert's tags, details and note, then closes it through
 * resolveTicket when the priority is normal. All three read the same positional args array
 * (priority at 0, component type at 3, name at 4, layer at 5, problem description at 6, start time
 * at 7) and build title and description text through getFormattedData. The API key, user, source
 * and templates come from the map given to the constructor or updateInitParams. Each request
 * creates its own Jersey client, and errors from the HTTP and formatting steps are caught rather
 * than thrown, so callers see an empty id or false.
 */
package obdaBex;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Uses logEnabled, sop and replace from TTIntegrationWrapper.
 */
public class OpsGenieIntegrator extends TTIntegrationWrapper {
	
	private String user = "";
	private String source = "";
	/**
	 * Account key sent with every request, either in the JSON body or as a query parameter.
	 */
	private String apiKey = "";
	/**
	 * Templates read from TitleFormat and DescriptionFormat; when null or empty, getFormattedData
	 * uses the defaults below instead.
	 */
	private String summaryFormat = "";
	private String descriptionFormat = "";
	/**
	 * Default description template. In the description pass, getFormattedData appends a newline to
	 * priority, type, name, layer and start time, so each label ends its own line.
	 */
	private  String DefaultDescFormat = " Priority :$prior Component : $cname  Component  Type : $ctype  Layer : $layer  Start Time: $starttime  Description : $pdesc";
	private String DefaultTitleFormat = " $prior - $ctype / $cname - $pdesc";
	/**
	 * Limits for the formatted title and description. Longer text keeps the limit minus four
	 * characters plus three dots, so a 200-character title becomes 126 + 3 = 129 characters.
	 */
	private final int MAX_TITLE_SIZE = 130;
	private final int MAX_DESC_SIZE = 15000;
	
	/**
	 * Catches any Throwable from loading parameters, so a bad map leaves fields empty or partly
	 * set instead of failing construction.
	 */
	public OpsGenieIntegrator(Hashtable ht){
		
		try{
			updateInitParams(ht);
		}catch (Throwable e) {
			if(logEnabled)
				sop("Error: Exception in updateInitParams() method ");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces all five settings from the map; an absent key sets its field to null.
	 * getFormattedData treats a null template as unset, and the request builders treat a null
	 * source as unset. A null map keeps the current values.
	 */
	public void updateInitParams(Hashtable initparams){
		
		if(initparams!=null){
			user = (String) initparams.get("user");
			source = (String) initparams.get("source");
			apiKey = (String) initparams.get("apiKey");
			summaryFormat = (String) initparams.get("TitleFormat");
			descriptionFormat = (String) initparams.get("DescriptionFormat");
		}
		
	}
	
	/**
	 * Returns the alert id from OpsGenie's response, or an empty string when the priority is not
	 * Critical, Major or Minor (in any case), the request fails, or the response has no alertId.
	 */
	public String createTicket(Object[] args) throws Exception {
		
		String priority = (String) args[0];
		String componentType = (String) args[3];
		String componentName = (String) args[4];
		String layer = (String) args[5];
		String problemDescription = (String) args[6];

		String ticketNo = "";
		String alertUrl = "";
		String startTime = "";
		Object[] result;
		String alertId = "";
		String dueDate ="";
		String title  ="";
		String  description="";
		try{
			if(priority != null && (priority.equalsIgnoreCase("Critical")||priority.equalsIgnoreCase("Major")||priority.equalsIgnoreCase("Minor"))){
				
				//To Format values
				
				Hashtable<String,String> formattedData = getFormattedData(args);
				if(formattedData!=null && !formattedData.isEmpty()){
					title = formattedData.get("summary");
					description = formattedData.get("description");
				}
				List<String> tags=null;
				JSONObject tagsObj = null;
				try{
					alertUrl = "https://api.opsgenie.com/v1/json/alert";
				
					JSONObject createAlertObj = new JSONObject();
					StringBuffer text = new StringBuffer();
					text.append("Ticket has been created successfully\n");
					text.append("MESSAGE : \n");
					text.append("----------------------------------------------\n");
					text.append(title+"\n\n");
					text.append("Description :\n");
					text.append("----------------------------------------------\n");
					text.append(description);
					createAlertObj.put("apiKey", apiKey);
					createAlertObj.put("message", title);
					createAlertObj.put("problemdescription", description);
					createAlertObj.put("message_title", title);
					// The upper-cased priority is the only tag sent. This lets updateTicket later
					// remove the first tag and post the new priority.
					createAlertObj.put("tags", Arrays.asList(priority.toUpperCase()));
					createAlertObj.put("user", user);
					createAlertObj.put("entity",componentName+"( "+componentType+" )");
					createAlertObj.put("note", text.toString());
					
					// A source that is null or a single space falls back to a fixed default name;
					// an empty string is sent as is.
					if(source==null || source.equals(" ") )
						createAlertObj.put("source","eG Manager"); 
					else
						createAlertObj.put("source", source);
					Client client = Client.create();
					WebResource webResource = client
							.resource(alertUrl);
					ClientResponse response = webResource.accept("application/json")
							.type("application/json").post(ClientResponse.class, createAlertObj.toString());
					
					// Any status other than 200 throws here and is caught by the generic catch
					// below, so the caller still receives an empty id.
					if(response.getStatus() != 200 ){
						if(logEnabled)
							sop("ERROR: Failed to create Ticket... Details->  Priority: "+priority+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
					client.destroy();
					throw new RuntimeException("Failed : HTTP error code from OpsGenie: " + response.getStatus() );
							
					}
					// The body is read before destroy, because the response entity is read through
					// this client.
					String responseBody = response.getEntity(String.class);
					client.destroy();
					if (responseBody != null && !responseBody.equals("")) {
						// The cast assumes the body is a JSON object; any other JSON value fails
						// the cast and is logged by the generic catch.
						JSONObject responseObj = (JSONObject) JSONSerializer.toJSON(responseBody);
						if (responseObj != null && !responseObj.isEmpty()) {
							if (responseObj.containsKey("alertId")) {
								alertId = responseObj
										.getString("alertId");
							}
						}
						if (alertId != null && !(alertId.equals(""))){
							if(logEnabled)
								sop("INFO: Ticket has been created successfully... Details-> Ticket Number: "+alertId+" Priority: "+priority+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
				        }
						
						
					}	
					
				
				}catch (ClientHandlerException e) {
					if(logEnabled)
						sop("Error: The given url " + alertUrl + " is not valid please change it and try again or "+e.getMessage());
				}catch (Exception e) {
					if(logEnabled)
						sop("ERROR: Failed to Create Ticket...Response Message : "+e.getMessage());
				}
			}else{
				try {
					// The exception is thrown and caught at once only to log the invalid priority;
					// the method then returns the empty id.
					throw new IllegalArgumentException("Invalid Priority for OpsGenie Alert Incident :" +priority+" priority");
				} catch (IllegalArgumentException e) {
					if(logEnabled)
						sop("ERROR: Exception in createTicket() method :  "+e.getMessage());
					}
				
			}
		}catch (Throwable e) {
			if(logEnabled)
				sop("ERROR: Exception in createTicket() method");
			e.printStackTrace();
		}
		return alertId;
	}
	
	/**
	 * Runs four requests in order against the alert with id ticketNo: read its tags, delete the
	 * first tag, post new details, then post the new priority tag with a note. Each request has
	 * its own catch, so a failure is logged and the next step still runs. status becomes true only
	 * when the final tag post returns 200. For priority normal, status is then replaced by the
	 * result of closing the alert.
	 */
	public boolean updateTicket(String ticketNo, Object[] args)
			throws Exception {
		
			boolean status = false;
			String priority = (String) args[0];
			String componentType = (String) args[3];
			String componentName = (String) args[4];
			String layer = (String) args[5];
			String problemDescription = (String) args[6];

			String alertUrl = "";
			String startTime = "";
			Object[] result;
			String alertId = "";
			String title  ="";
			String  description="";
			try{
				
				//To Format values
				Hashtable<String,String> formattedData = getFormattedData(args);
				if(formattedData!=null && !formattedData.isEmpty()){
					title = formattedData.get("summary");
					description = formattedData.get("description");
				}
				List<String> tags=null;
				JSONObject tagsObj = null;
				
				// Only null or empty priorities are rejected here, unlike in createTicket, so
				// normal and other values reach the update and close steps.
				if(priority != null && !priority.equals("")){
					alertUrl = "https://api.opsgenie.com/v1/json/alert";
					try{
					 
			    			  try{
			    				  Client client = Client.create();
			    				  // Only this read sets 10-second connect and read timeouts; the
			    				  // other clients keep their default timeouts.
			    				  client.setConnectTimeout(10*1000);
			    				  client.setReadTimeout(10*1000);
			    				  WebResource r = client.resource(alertUrl+"?apiKey="+apiKey+"&id="+ticketNo);
			    				  ClientResponse response = r.accept("application/json").get(ClientResponse.class);
									if(response.getStatus() != 200 ){
										if(logEnabled)
											sop("ERROR: Failed to update Ticket... Details->  Priority: "+priority+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
										client.destroy();
										throw new RuntimeException("Failed : HTTP error code from OpsGenie: " + response.getStatus() );
												
									}
									String entity = response.getEntity(String.class);
									client.destroy(); 
									JSONObject jsonEntity = (JSONObject) JSONSerializer.toJSON(entity);
									if (jsonEntity != null && !jsonEntity.isEmpty()) {
										if (jsonEntity.containsKey("tags")) {
											// createTicket sends one tag, the priority, so for its
											// alerts the first stored tag is that priority.
											tags = (List) JSONArray.toCollection(jsonEntity.getJSONArray("tags"));
										}
									}
			    			  }catch (ClientHandlerException e) {
			    					if(logEnabled)
			    						sop("Error: The given url " + alertUrl + " is not valid please change it and try again or "+e.getMessage());
								}catch (Exception e) {
										if(logEnabled)
											sop("ERROR: Failed to update Ticket...Response Message : "+e.getMessage());
								}
					            alertUrl ="https://api.opsgenie.com/v1/json/alert/tags";
								try{
								   Client client = Client.create();
								   
								   // If the read failed or the alert had no tags key, tags is null
								   // and this line throws inside the try. The delete is then
								   // skipped and only logged.
								   WebResource r = client.resource(alertUrl+"?apiKey="+apiKey+"&id="+ticketNo+ "&tags="+tags.get(0));
								   ClientResponse response = r.accept("application/json").delete(ClientResponse.class);
										if(response.getStatus() != 200 ){
											if(logEnabled)
												sop("ERROR: Failed to update Ticket... Details->  Priority: "+priority+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
											client.destroy();
											throw new RuntimeException("Failed : HTTP error code from OpsGenie: " + response.getStatus() );
											
										}
										String entity = response.getEntity(String.class);
										client.destroy(); 
								}catch (ClientHandlerException e) {
										if(logEnabled)
											sop("Error: The given url " + alertUrl + " is not valid please change it and try again or "+e.getMessage());
								}catch (Exception e) {
									if(logEnabled)
										sop("ERROR: Failed to update Ticket...Response Message : "+e.getMessage());
								}

								// Title and description are sent as two named detail fields,
								// posted with a UTF-8 content type.
								org.json.simple.JSONObject detailsObj = new org.json.simple.JSONObject();
								Map details = new HashMap<>();
								details.put("Problem Description",description);
								details.put("Message Title",title);
								detailsObj.put("apiKey", apiKey);
								detailsObj.put("id",ticketNo);
								detailsObj.put("details", details);
								
								alertUrl = "https://api.opsgenie.com/v1/json/alert/details";
								try{
								   Client client = Client.create();
								   WebResource webResource = client
									.resource(alertUrl);
								   ClientResponse response = webResource.accept("application/json")
									.type("application/json;charset=UTF-8").post(ClientResponse.class, detailsObj.toString());
									
										if(response.getStatus() != 200 ){
											if(logEnabled)
												sop("ERROR: Failed to update Ticket... Details->  Priority: "+priority.toUpperCase()+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
										client.destroy();
										throw new RuntimeException("Failed : HTTP error code from OpsGenie: " + response.getStatus());
												
										}
										String entity = response.getEntity(String.class);
										client.destroy();
									
								}catch (ClientHandlerException e) {
										if(logEnabled)
											sop("Error: The given url " + alertUrl + " is not valid please change it and try again or "+e.getMessage());
								}catch (Exception e) {
									if(logEnabled)
										sop("ERROR: Failed to update Ticket...Response Message : "+e.getMessage());
								}



								StringBuffer note = new StringBuffer();
								note.append("Ticket has been Updated successfully\n");
								note.append("MESSAGE : \n");
								note.append("----------------------------------------------\n");
								note.append(title+"\n\n");
								note.append("Description :\n");
								note.append("----------------------------------------------\n");
								note.append(description);
								JSONObject addTagsObj = new JSONObject();
								addTagsObj.put("apiKey", apiKey);
								addTagsObj.put("id",ticketNo);
								// Posting the new upper-cased priority after the delete above
								// swaps the tag. For example, updating a Critical alert to Major
								// replaces CRITICAL with MAJOR.
								addTagsObj.put("tags", Arrays.asList(priority.toUpperCase()));
								addTagsObj.put("user", user);
								addTagsObj.put("entity",componentName+"( "+componentType+" )");
								addTagsObj.put("note", note.toString());
								
								if(source==null || source.equals(" ") )
									addTagsObj.put("source","eG Manager"); 
								else
									addTagsObj.put("source", source);
								try{
									alertUrl = "https://api.opsgenie.com/v1/json/alert/tags";
									
									   Client client = Client.create();
									   WebResource webResource = client
										.resource(alertUrl);
									   ClientResponse response = webResource.accept("application/json")
										.type("application/json").post(ClientResponse.class, addTagsObj.toString());
										
											if(response.getStatus() != 200 ){
												if(logEnabled)
													sop("ERROR: Failed to update Ticket... Details->  Priority: "+priority.toUpperCase()+" Component Type: "+componentType+" Component Name: "+componentName+" Layer: "+layer+" Problem Description: "+problemDescription);
												client.destroy();
												throw new RuntimeException("Failed : HTTP error code from OpsGenie: " + response.getStatus() );
															
											}
											client.destroy();
											// Set only after the 200 check, so status reflects
											// this final tag post alone, not the earlier steps.
											status= true;
											if (logEnabled) {
												sop("INFO: Ticket has been updated successfully... Details-> Ticket Number: "
														+ ticketNo
														+ " Priority: "
														+ priority.toUpperCase()
														+ " Component Type: "
														+ componentType
														+ " Component Name: "
														+ componentName
														+ " Layer: "
														+ layer
														+ " Problem Description: "
														+ problemDescription);
											}
											String responseBody = response.getEntity(String.class);
								     
					                }catch (ClientHandlerException e) {
										if(logEnabled)
											sop("Error: The given url " + alertUrl + " is not valid please change it and try again or "+e.getMessage());
							           }catch (Exception e) {
								             if(logEnabled)
									           sop("ERROR: Failed to update Ticket...Response Message : "+e.getMessage());
							           	}
					
					}catch (Exception e) {
						if(logEnabled)
							sop("ERROR: Failed to update Ticket...Response Message : "+e.getMessage());
					}
					// A normal priority closes the alert
					
					if(priority.equalsIgnoreCase("normal")){
						status = resolveTicket(ticketNo, args);
					}
					
				}else{
					try {
						throw new IllegalArgumentException("Invalid Priority for OpsGenie Alert Incident :" +priority+" priority");
					} catch (IllegalArgumentException e) {
						if(logEnabled)
							sop("ERROR: Exception in updateTicket() method :  "+e.getMessage());
						}
				}
			}catch (Throwable e) {
				if(logEnabled)
					sop("Error: Exception in updateTicket() method ");
				e.printStackTrace();
			}
			return status;
	}
	/**
	 * Closes the alert with id ticketNo using a fixed note and returns true only on a 200
	 * response. For other statuses, the body is read into the log line, then the method throws
	 * into the catch below.
	 */
	private boolean resolveTicket(String ticketNo, Object[] args){
		
		String priority = (String) args[0];
		String componentType = (String) args[3];
		String componentName = (String) args[4];
		String layer = (String) args[5];
		String problemDescription = (String) args[6];
		String closeUrl = "";
		String alertId = "";
		String title = "";
		String description = "";
		boolean status = false;
		String result = "";
		try{
			Hashtable<String,String> formattedData = getFormattedData(args);
			if(formattedData!=null && !formattedData.isEmpty()){
				title = formattedData.get("summary");
				description = formattedData.get("description");
			}
			try{
				closeUrl = "https://api.opsgenie.com/v1/json/alert/close";
				
				JSONObject closeObj = new JSONObject();
				closeObj.put("apiKey", apiKey);
				closeObj.put("id", ticketNo);
				closeObj.put("user", user);
				closeObj.put("source",source);
				// This overwrites the source put just above when that source is null or a single
				// space.
				if(source==null || source.equals(" ") )
					closeObj.put("source","eG Manager"); 
				else
					closeObj.put("source", source);
				
				closeObj.put("note", "Ticket closed");
				Client client = Client.create();
				WebResource webResource = client
						.resource(closeUrl);
				ClientResponse response = webResource.accept("application/json")
						.type("application/json").post(ClientResponse.class, closeObj.toString());
				if (response.getStatus() != 200) {
					result = response.getEntity(String.class);
					if (logEnabled) {
						sop("Error: Failed to resolve ticket - [ Response Data: "+result+" ]  Details-> Ticket Number: "
								+ ticketNo
								+ " Priority: "
								+ priority
								+ " Component Type: "
								+ componentType
								+ " Component Name: "
								+ componentName
								+ " Layer: "
								+ layer
								+ " Problem Description: "
								+ problemDescription);
					}
					client.destroy();
					throw new RuntimeException("Failed : HTTP error code From OpsGenie : " + response.getStatus());
				}
				client.destroy();
				status = true;
				if (logEnabled) {
					sop("INFO: Ticket has been resolved successfully.. Details-> Ticket Number: "
							+ ticketNo
							+ " Priority: "
							+ priority
							+ " Component Type: "
							+ componentType
							+ " Component Name: "
							+ componentName
							+ " Layer: "
							+ layer
							+ " Problem Description: "
							+ problemDescription);
				}
             }catch (ClientHandlerException e) {
					if(logEnabled)
						sop("Error: The given url " + closeUrl + " is not valid please change it and try again or "+e.getMessage());
	             }catch (Exception e) {
		             if(logEnabled)
			           sop("ERROR: Failed to resolve Ticket...Response Message : "+e.getMessage());
	             	}
		}catch (Throwable e) {
			if(logEnabled)
				sop("Error: Exception in resolveTicket() method ");
			e.printStackTrace();
		}
		return status;				
	}
	/**
	 * Builds a map with the keys summary and description, starting from the configured templates
	 * or from the defaults when those are null or empty. It then replaces each $ token with the
	 * matching args value and trims the text to the size limits. Both keys are always in the
	 * returned map; if a replacement step throws, the text is left partly filled.
	 */
	private  Hashtable<String,String> getFormattedData(Object[] args){
		
		String summary = "";
		Hashtable<String,String> finalMap = null;
		String priority = (String) args[0];
		String problemDescription = (String) args[6];
		String componentType = (String) args[3];
		String componentName = (String) args[4];
		String layer = (String) args[5];
		String starttime =(String) args[7];
		try{
			finalMap = new Hashtable<String,String>();
			
			
			if(descriptionFormat ==null || descriptionFormat.equals(""))
				finalMap.put("description", DefaultDescFormat);
			else
				finalMap.put("description", descriptionFormat);
			
			if(summaryFormat ==null || summaryFormat.equals(""))
				finalMap.put("summary", DefaultTitleFormat);
			else
				finalMap.put("summary", summaryFormat);
			
			if(finalMap !=null && !finalMap.isEmpty()){
				
					
					Iterator<String> it = finalMap.keySet().iterator();
					while(it.hasNext()){
						
						String key = it.next();
						String value = finalMap.get(key);
						
						if(key!=null && value !=null){
							// The padding is written back to the shared local variables, so it
							// also reaches the summary if the Hashtable visits summary after
							// description. The code does not fix that iteration order.
							if(key.equalsIgnoreCase("description") ){
								priority = priority+" "+"\n";
								componentType= componentType+" "+"\n";
								componentName = componentName+" "+"\n";
								layer = layer+"\n";
								starttime = starttime+"\n";
							}
							
								if(value.indexOf("$cname")>-1){
									value = replace(value,"$cname",componentName);
								}
								if(value.indexOf("$ctype")>-1){
									value = replace(value,"$ctype",componentType);
								}
								if(value.indexOf("$prior")>-1){
									value = replace(value,"$prior",priority);
								}
								if(value.indexOf("$pdesc")>-1){
									// Only for the description is comma-separated problem text
									// turned into a numbered list led by a line break. For
									// example, "cpu high,disk full" becomes " \n 1. cpu high. \n2.
									// disk full. \n". Like the padding, this reassignment reaches
									// a later summary pass.
									if(key.equalsIgnoreCase("description") ){
										if( problemDescription !=null && problemDescription.indexOf(",")>-1)
											problemDescription = " \n "+getFormattedDescription(problemDescription);
										else
											problemDescription = getFormattedDescription(problemDescription);
									}
									value = replace(value,"$pdesc",problemDescription);
								}
								if(value.indexOf("$layer")>-1){
									value = replace(value,"$layer",layer);
								}
								if(value.indexOf("$starttime")>-1){
									value = replace(value,"$starttime",starttime);
								}
								// Tokens are replaced before truncation, so the limits apply to
								// the final text. For example, a 15100-character description keeps
								// 14996 characters plus three dots.
								if(key.equalsIgnoreCase("summary")){
									
									if(value.length()>MAX_TITLE_SIZE){
										value = value.substring(0,MAX_TITLE_SIZE-4)+"...";
									}
									
							  }else if(key.equalsIgnoreCase("description")){
								  if(value.length() > MAX_DESC_SIZE){
									  value = value.substring(0,MAX_DESC_SIZE-4)+"...";
								  }
							  }
							    // Putting a value for an existing key adds no new key, so the
							    // iteration stays over the same two keys.
							    finalMap.put(key, value);
							}
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e){
			
		}
		return finalMap;
	}
	/**
	 * Splits the text on commas and puts each piece on its own numbered line ending in a period.
	 * StringTokenizer drops empty pieces, so "a,,b" yields "1. a. \n2. b. \n". Text with no comma,
	 * or null, is returned unchanged.
	 */
	private String getFormattedDescription(String problemDescription) {
		
		String formattedDescription = problemDescription;
		try{
			if(problemDescription != null && problemDescription.indexOf(",")>-1){
				StringTokenizer st = new StringTokenizer(problemDescription,",");
				if(st!=null){
					StringBuffer sb = new StringBuffer();
					int i = 1;
					while(st.hasMoreTokens()){
						String token = st.nextToken();
						sb.append(i+". "+token+". "+ '\n');
						i++;
					}
					formattedDescription = sb.toString();
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e) {
		
		}
		return formattedDescription;
	}
}
