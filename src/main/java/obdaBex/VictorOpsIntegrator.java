/*
 * Turns an alarm parameter array into a JSON alert message and POSTs it to the REST endpoint held
 * in rest_url, returning the id the endpoint gives back as the ticket number. updateInitParams
 * loads the endpoint, the title and description templates and the extra payload fields into
 * instance state, and the constructor calls it. createTicket and updateTicket both read that
 * state: each fills the templates through getFormattedData, adds the standard and extra fields,
 * posts the JSON and reads the reply. Both methods read params by index: 0 priority, 3 component
 * type, 4 component name, 5 layer and 6 problem description, and getFormattedData also reads 7 as
 * the start time.
 */
package obdaBex;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class VictorOpsIntegrator extends TTIntegrationWrapper{
	
	
	/**
	 * Every POST goes to this endpoint; updateInitParams sets it to null when the rest_url key is
	 * absent.
	 */
	private String rest_url ="";
	private String summaryFormat = "";
	private String descriptionFormat = "";
	/**
	 * Description template used when no DescriptionFormat is configured; getFormattedData
	 * substitutes $prior, $cname, $ctype, $layer, $starttime and $pdesc.
	 */
	private String DefaultDescFormat =  " Priority :$prior Component : $cname " +
              								" Component  Type : $ctype "+
              								" Layer : $layer " +
              								" Start Time: $starttime " + " Description : $pdesc" ;
    private String DefaultTitleFormat =  " $prior - $ctype / $cname - $pdesc";
    /**
     * Extra key/value pairs copied into every outgoing payload after the standard fields, so a key
     * with the same name, such as message_type, replaces the standard value.
     */
    private Hashtable additionalFields_ht = null;
    private Hashtable customPayloadFields_ht = null;
    
	
	/**
	 * Every Throwable is caught, so a configuration failure is logged and the object is still
	 * built with the field defaults.
	 */
	public VictorOpsIntegrator(Hashtable ht){
		try{
			updateInitParams(ht);
		}catch(Throwable t){
			if(logEnabled)
			sop("Error: Exception in updateInitParams() method ");
			t.printStackTrace();
		}
	}

	@Override
	public void updateInitParams(Hashtable initParams) {
		// read the REST url, the title/description formats and the extra payload fields.
		if(initParams != null){
			// Hashtable.get returns null for a missing key; getFormattedData checks for null and
			// falls back to the default templates.
			rest_url = (String) initParams.get("rest_url");
			summaryFormat = (String) initParams.get("TitleFormat");
			descriptionFormat = (String) initParams.get("DescriptionFormat");
			// Both tables are fetched once here and reused for every request until
			// updateInitParams runs again.
			additionalFields_ht = getAdditionalFields();
			customPayloadFields_ht = getCustomPayloadFields();
			
		}
		
	}

	@Override
	public String createTicket(Object[] params) throws Exception {
		String priority = (String)params[0];// priority Passed from eG Alarms.
		String componentType = (String) params[3];
        String componentName = (String) params[4];
        String layer = (String) params[5];
        String problemDescription = (String) params[6];
        String ticketNumber = "";
        String summary = "";
		String description = "";
		Hashtable formattedDataHt = null;
		String response_msg =null;// Incident Creation Error Response Message;
		
		
		try{
			// Only Critical, Major and Minor open a ticket, ignoring case; any other value,
			// including null or Normal, goes to the else branch, which only logs and returns an
			// empty string.
			if(priority != null && (priority.equalsIgnoreCase("Critical") || priority.equalsIgnoreCase("Major") || priority.equalsIgnoreCase("Minor"))){
				formattedDataHt = getFormattedData(params);
				if(formattedDataHt != null && !formattedDataHt.isEmpty()){
					summary = (String) formattedDataHt.get("summary");
					description = (String) formattedDataHt.get("description");
				}
				
				WebResource service = null;
				ClientResponse response = null;
				JSONObject eventObject = null;
				JSONObject object = null;
				try{
					
					Client client = Client.create();
					object = new JSONObject();
					object.put("entity_display_name", summary);
					object.put("state_message", description);
					object.put("monitoring_tool", "eG Alerts");
					//one of the following -- CRITICAL , WARNING
					if(priority != null && priority.equalsIgnoreCase("Critical")){
						object.put("message_type", "CRITICAL");
					}
					else{
						object.put("message_type", "WARNING");
					}
					//Adding the additional Fields if any
				
					
					
					if(additionalFields_ht != null && object != null){
						Set<String> keySet = additionalFields_ht.keySet();
						for(String key : keySet){
							object.put(key, additionalFields_ht.get(key));
						}
					}
		// custom payload Fields 
					
					if(customPayloadFields_ht != null && !customPayloadFields_ht.isEmpty() && object != null){
						Set<String> keySet = customPayloadFields_ht.keySet();
						for(String key : keySet){
							object.put(key, customPayloadFields_ht.get(key));
						}
					}
					
					service = client.resource(rest_url);
					response = service.accept(new String[]{"application/json"}).type("application/json").post(
							ClientResponse.class, object.toString());
					
					
					// Any status other than 200, including other 2xx codes, counts as failure; the
					// RuntimeException is caught by the generic catch below, so the caller gets an
					// empty ticket number, not an exception.
					if(response.getStatus() != 200 ){
						if(logEnabled)
						sop("ERROR: Failed to create Ticket... Details->  Priority: "+priority + " Component Type: " + componentType + " Component Name: " + componentName
								+ " Layer: " + layer + " Problem Description: " + problemDescription);
						response.close();
						client.destroy();
						throw new RuntimeException("Failed : HTTP error code from VictorOps: " + response.getStatus());
					}
					// The body is read before the client is destroyed.
					response_msg = response.getEntity(String.class);
					client.destroy();
					if(response_msg != null && !response_msg.equals("")){
						// The reply must be a JSON object; for a body of {"entity_id":"abc"} the
						// method returns "abc", and a reply without entity_id leaves the ticket
						// number empty.
						eventObject = (JSONObject) JSONSerializer.toJSON(response_msg);
						if(eventObject != null && !eventObject.isEmpty() && eventObject.containsKey("entity_id")){
							ticketNumber = eventObject.getString("entity_id");
						}
						if(ticketNumber != null && !ticketNumber.equals("")){
							if(logEnabled)
							sop("INFO: Ticket has been created successfully... Details-> Ticket Number: "+ticketNumber+ " Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName
									+ " Layer: " + layer + " Problem Description: " + problemDescription);
						}
					}
				}catch(ClientHandlerException che){
					// Connection and URL failures from the client land here and are only logged.
					if(logEnabled)
					sop("Error: The given url "+rest_url+" is not valid please change it and try again or "+che.getMessage());
				}
				catch(Exception e){
					if(logEnabled)
					sop("ERROR: Failed to Create Ticket...Response Message : "+e.getMessage());
				}
				
			}else{ 
				try{
					// The exception is thrown and caught on the spot, so an unsupported priority
					// produces only a log entry.
					throw new IllegalArgumentException ("Invalid Priority for VictorOps Alert Incident :"+priority + " priority");
				}catch(IllegalArgumentException e){
					if(logEnabled)
					sop("ERROR: Exception in createTicket() method :  " + e.getMessage());
				}
			}
	
    }catch(Throwable t){
    	if(logEnabled)
    	sop("ERROR: Exception in createTicket() method");
    	t.printStackTrace();
    }
    // Every failure path returns the empty string set at the start.
    return ticketNumber;
	
	
}
/**
 * Sends the same message as createTicket but also carries entity_id set to the given ticket
 * number, and returns true only after a 200 reply with a non-empty body.
 */
@Override
	public boolean updateTicket(String ticketNumber, Object[] params)
			throws Exception {
		
		boolean updatedFlag = false;
		String priority = (String) params[0];
        String componentType = (String) params[3];
        String componentName = (String) params[4];
        String layer = (String) params[5];
		String problemDescription = (String) params[6];
		String description = "";
		String summary = "";
		String response_msg = "";
		Hashtable formattedDataHt = null;
		try{
			//	1. set the input data with given formats.
			formattedDataHt = getFormattedData(params);
			if(formattedDataHt != null && !formattedDataHt.isEmpty()){
				summary = (String) formattedDataHt.get("summary");
				description = (String) formattedDataHt.get("description");
			}
			
			WebResource service = null;
			ClientResponse response = null;
			JSONObject eventObject = null;
			JSONObject object = null;
			//	2. invoke the notification service API to update given ticket in VictorOps portal. 
			if(priority != null && !priority.equals("")){
				try{
					
					Client client = Client.create();
					object = new JSONObject();
					object.put("entity_display_name", summary);
					object.put("state_message", description);
					object.put("entity_id", ticketNumber);
					object.put("monitoring_tool", "eG Alerts");
					//one of the following -- RECOVERY , CRITICAL , WARNING
					if(priority != null && priority.equalsIgnoreCase("normal")){
						object.put("message_type", "RECOVERY");
					}
					else if(priority != null && priority.equalsIgnoreCase("Critical")){
						object.put("message_type", "CRITICAL");
					}
					else{
						object.put("message_type", "WARNING");
					}
					//Adding the additional Fields if any
					if(additionalFields_ht != null && object != null){
						Set<String> keySet = additionalFields_ht.keySet();
						for(String key : keySet){
							object.put(key, additionalFields_ht.get(key));
						}
					}
					
	// custom payload Fields 
				
					
					if(customPayloadFields_ht != null && !customPayloadFields_ht.isEmpty() && object != null){
						Set<String> keySet = customPayloadFields_ht.keySet();
						for(String key : keySet){
							object.put(key, customPayloadFields_ht.get(key));
						}
					}
					
		
					service = client.resource(rest_url);
					response = service.accept(new String[]{"application/json"}).type("application/json").post(
							ClientResponse.class, object.toString());
					
					
					// A non-200 status throws inside the try, so it is logged by the generic catch
					// and the method returns false.
					if(response.getStatus() != 200 ){
						if(logEnabled)
						sop("ERROR: Failed to update Ticket... Details->  Priority: "+priority + " Component Type: " + componentType + " Component Name: " + componentName
								+ " Layer: " + layer + " Problem Description: " + problemDescription);
						response.close();
						client.destroy();
						throw new RuntimeException("Failed : HTTP error code from VictorOps: " + response.getStatus());
					}
					response_msg = response.getEntity(String.class);
					client.destroy();
					// Success is judged only by a non-empty reply body; the body is not parsed.
					if(response_msg != null && !response_msg.equals("")){
						if(logEnabled)
						sop("INFO: Ticket has been updated successfully... Details-> Ticket Number: "+ticketNumber+ " Priority: " + priority + " Component Type: " + componentType + " Component Name: " + componentName
								+ " Layer: " + layer + " Problem Description: " + problemDescription);
						updatedFlag = true;
			}
				}catch(ClientHandlerException che){
					if(logEnabled)
					sop("Error: The given url "+rest_url+" is not valid please change it and try again or "+che.getMessage());
				}catch(Exception e){
					if(logEnabled)
					sop("ERROR: Failed to Update Ticket...Response Message : "+e.getMessage());
				}	
			}
	
	}catch(Throwable t){
		if(logEnabled)
		sop("Error: Exception in updateTicket() method ");
		t.printStackTrace();
	}

	return updatedFlag;
	
}

// Utility methods
	
	/*
	 *   1. Modify the summary with given format otherwise use default format.
	 *   2. Modify the description with given format otherwise with default format
	 * 	returns a Hashtable
	 */
	
	private Hashtable getFormattedData(Object[] params){
		String summaryTitle ="";
		Hashtable formattedTicketDataHt = null;
		// get the method parameters
		String priority = (String)params[0];// priority Passed from eG Alarms.
		String problemDescription = (String)params[6]; 
		String componentType = (String) params[3];
        String componentName = (String) params[4];
        String layer = (String) params[5];
		String startTime = (String)params[7]; 
		
		try{
			// The table holds exactly two keys, summary and description; each starts as its
			// template and is overwritten in place with the substituted text.
			formattedTicketDataHt = new Hashtable();
			// Check whether description format is specified by user
			if(descriptionFormat != null && !descriptionFormat.equals("")){// User specified format.
				formattedTicketDataHt.put("description", descriptionFormat);
				
			}
			else{// use default format
				formattedTicketDataHt.put("description", DefaultDescFormat);

			}
			
			// Check for summary format added by user 
			if(summaryFormat != null && !summaryFormat.equals("")){// user specified format 
				formattedTicketDataHt.put("summary", summaryFormat);
				
			}
			else{
				formattedTicketDataHt.put("summary", DefaultTitleFormat);
				
			}
		
			// Putting back an existing key during the loop does not change the table's structure,
			// so iterating the key set while updating is allowed.
			if(formattedTicketDataHt != null && !formattedTicketDataHt.isEmpty()){
				Set<String> keySet = formattedTicketDataHt.keySet();
				for(String key : keySet ){
					summaryTitle =(String) formattedTicketDataHt.get(key) ;
					if(key != null && summaryTitle != null){
						// Each value gets a trailing newline so every field of the description
						// ends its own line; for example Major becomes "Major\n". The variables
						// are reassigned, so whichever key the loop visits after description also
						// sees the newline-terminated values.
						if(key.equalsIgnoreCase("description")){// if it is description append new line char to replace '$' variables
							priority += "\n";// priority Passed from eG Alarms.
							componentType += "\n";
					        componentName += "\n";
					        layer +="\n";
							startTime +="\n"; 
						}
						
						// Each placeholder is looked for before calling replace, so a template may
						// use any subset of the six placeholders.
						if(summaryTitle.indexOf("$cname") > -1){
							summaryTitle = replace(summaryTitle, "$cname", componentName);
						}
						if( summaryTitle.indexOf("$ctype")> -1){
							
							summaryTitle = replace(summaryTitle, "$ctype", componentType);
						}
						if(summaryTitle.indexOf("$prior")> -1){
							summaryTitle = replace(summaryTitle, "$prior", priority);

						}
						if( summaryTitle.indexOf("$pdesc")> -1){
							if(key.equalsIgnoreCase("description")){// if it is description append new line char to replace '$' variables
								
								// A comma-separated description becomes a bulleted list preceded
								// by a newline; "CPU high,Disk full" turns into "\n - CPU high.\n-
								// Disk full.\n".
								if(problemDescription != null && problemDescription.indexOf(",")> -1 ){
									problemDescription ="\n " + getFormattedDescription(problemDescription);
								}else{
									problemDescription =  getFormattedDescription(problemDescription);
								}
							}
							// problemDescription is reassigned when the description key is
							// processed, so a key visited afterwards receives the formatted text,
							// not the raw value.
							summaryTitle = replace(summaryTitle, "$pdesc", problemDescription);

						}
						if(summaryTitle.indexOf("$layer") > -1){
							summaryTitle = replace(summaryTitle, "$layer", layer);

						}
						if(summaryTitle.indexOf("$starttime") > -1){
							summaryTitle = replace(summaryTitle, "$starttime", startTime);
						}
						formattedTicketDataHt.put(key, summaryTitle);
					}
				}
			}  
				
		}catch(Exception e){
			// On an exception the table is returned as it stands, possibly with templates only
			// partly substituted.
			e.printStackTrace();
		}
		return formattedTicketDataHt;
	}
	
	/*
	 * 	1. Format the description if it has more than one problem description 
	 *  2. separated by ','
	 *  3. if only one problem description then return the same
	 */
	
	private String getFormattedDescription(String problemDescription){
		// Null or comma-free input is returned unchanged.
		String desc = problemDescription;
		try{
			if(desc != null && desc.indexOf(",")> -1){
				
	        // StringTokenizer skips empty tokens and does not trim them, so "a,,b" gives two
	        // bullets and "a, b" gives "- a.\n-  b.\n".
	        StringTokenizer st = new StringTokenizer(desc,",");
	        StringBuffer formattedDescription = new StringBuffer();
	        int count = 1;
	        String currToken ="";
	        if(st != null){
	        while(st.hasMoreTokens()){
	        	currToken = st.nextToken();
	        	formattedDescription.append("- "+currToken+".\n");
	        	count ++;
	        }
	        // Set the all the problem description 
	        desc = formattedDescription.toString();
	        }
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// With at least one comma, every token ends with ".\n", so the result always ends in a
		// newline.
		return desc;
	
}

	
}
