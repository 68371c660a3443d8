/*
 * Turns monitoring problem records into tickets on a ticketing server's REST API, creating them
 * with a JSON POST and updating them with a JSON PATCH. The constructor reads settings from a
 * parameter table and a service-to-queue mapping from an INI file. For each problem, getTicketData
 * picks a queue, priority, state and formatted title, subject and body, then packs them into a
 * Ticket/Article/DynamicField JSON document. Before each request, getAccessToken fetches or reuses
 * a bearer token and connect builds the shared HTTP client, which each request method shuts down
 * and clears in its finally block. The zone, the token, its expiry and the client are instance
 * state shared across calls.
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPatch;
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

public class OTRSIntegrator extends TTIntegrationWrapper {
	/**
	 * Only the text "true", in any case, turns on the extra request, response and URL logging, and
	 * then only while logEnabled is also set.
	 */
	private String enableDetailedLog = "";
	/**
	 * Templates holding $-placeholders such as $cname, $prior or $pdesc, which getFormattedData
	 * fills in for the ticket title, the article subject and the article body.
	 */
	private String titleFormat = "";
	private String subjectFormat = "";
	private String bodyFormat = "";
	
	private String apiUrl = "";
	/**
	 * Sent as form fields to the token endpoint by getAccessToken.
	 */
	private String client_id = "";
	private String client_secret = ""; 
	/**
	 * Paths appended to otrsInstanceUrl to form each endpoint; the update path also gets "/" plus
	 * the ticket number.
	 */
	private String createTokenApiUrl = "";
	private String createTicketApiUrl = "";
	private String updateTicketApiUrl = "";
	private String otrsInstanceUrl = "";
	/**
	 * Not set from parameters; getTicketData overwrites it with probDetails[1] on every call, so
	 * the $zone placeholder shows the current problem's zone.
	 */
	private String zone = "";
	
	/**
	 * Each level keeps the event priority label, the severity text and the ticket priority ID
	 * parsed by extractPriority. A level with no matching segment keeps its empty values and then
	 * sends an empty PriorityID and Priority.
	 */
	private String criticalPriorityId = "";
	private String criticalPriorityName = "";
	private String criticalSeverityName = "";
	
	private String majorPriorityId = "";
	private String majorPriorityName = "";
	private String majorSeverityName = "";
	
	private String minorPriorityId = "";
	private String minorPriorityName = "";
	private String minorSeverityName = "";
	
	private String normalPriorityId = "";
	private String normalPriorityName = "";
	private String normalSeverityName = "";

	/**
	 * State name and ID pairs filled by extractStatus. getTicketData uses the resolved pair only
	 * for updates at Normal priority.
	 */
	private String resolvedStatusName = "";
	private String resolvedStatusId = "";
	private String updateStatusName = "";
	private String updateStatusId = "";
	private String createStatusName = "";
	private String createStatusId = "";

	
	private String type = "";
	private String typeId = "";
	private String customerId = "";
	private String customerUser = "";
	
	/**
	 * Output pattern for the AlertStartTime dynamic field.
	 */
	private String dateFormat = "";
	private EgTablesInfo tablesInfo = new EgTablesInfo("manager");
	private Gson gson = null;
	private EgMappingInfo mappingInfo = null;
	private String thisLanguage = ""; 
	/**
	 * Bearer token reused until accessTokenExpiryTime; while it is empty, the next getAccessToken
	 * call fetches a new one.
	 */
	private String accessToken = "";
	private String defaultService = "";
	private Date accessTokenExpiryTime = new Date();
	/**
	 * Created lazily by connect, and shut down and set to null after each HTTP call, so no
	 * connection is kept between requests.
	 */
	private DefaultHttpClient client = null;
	
	private IniFile servicesIni = null;
	private String fileSeparator = System.getProperty("file.separator");	
	private String servicesFile = ""; 
	/**
	 * Maps a service name to "QueueName#QueueID" text; loaded once in the constructor.
	 */
	private Hashtable otrsQueuelist = new Hashtable();

	/**
	 * Errors anywhere in setup are printed and swallowed, which can leave the object partly set
	 * up. For example, if the INI file cannot be read, the queue table stays empty and every
	 * ticket is then dropped for lack of a queue mapping.
	 */
	public OTRSIntegrator(Hashtable params) {
  	super();
 
		try {
    		titleFormat = "";
    		subjectFormat = "";
    		bodyFormat = "";
    		createTokenApiUrl = "";
    		createTicketApiUrl = "";
    		updateTicketApiUrl = "";
    		otrsInstanceUrl = "";
    		client_id = "";
    		client_secret = "";
    		zone = "";
    		type = "";
    		typeId = "";
    		customerId = "";
    		customerUser = "";
    		// Default pattern; a dateFormat parameter replaces it in updateInitParams below.
    		dateFormat = "yyyy-MM-dd HH:mm:ss";
    		
    		criticalPriorityId = "";
        	criticalPriorityName = "";
        	criticalSeverityName = "";
        	
        	majorPriorityId = "";
        	majorPriorityName = "";
        	majorSeverityName = "";
        	
        	minorPriorityId = "";
        	minorPriorityName = "";
        	minorSeverityName = "";
        	
        	normalPriorityId = "";
        	normalPriorityName = "";
        	normalSeverityName = "";
        	
        	resolvedStatusName = "";
        	resolvedStatusId = "";
        	updateStatusName = "";
        	updateStatusId = "";
        	createStatusName = "";
        	createStatusId = "";
        	
        	enableDetailedLog = "false";
        	otrsQueuelist.clear();
        	
        	// Pretty printing is used only to log request JSON readably.
        	gson = new GsonBuilder().setPrettyPrinting().create();
        	
			// Must run before the INI load below, because getOtrsQueueList reads enableDetailedLog
			// to decide whether to print the mapping.
			updateInitParams(params);
			
			thisLanguage = IniUI.getInstance().getDefaultLanguage();         
			mappingInfo = new EgMappingInfo(thisLanguage);
			// The token is still empty at this point, so the first getAccessToken call fetches one
			// whatever this expiry says.
			accessTokenExpiryTime = new Date(new Date().getTime()+ 300 * 1000);//set expiry time out to 5 mins 
			accessToken ="";
			defaultService="";
			
			// The file is at install dir/manager/config/eg_services.ini, built with the platform's
			// file separator.
			servicesFile = EgInstallInfo.getInstallDir() + fileSeparator+ "manager"+fileSeparator+"config" + fileSeparator + "eg_services.ini";
			servicesIni = new IniFile(servicesFile);
			otrsQueuelist = getOtrsQueueList();
			
		} catch (Throwable tbl) {
			System.out.println("Error: Exception in updateInitParams() method -OTRSIntegrator.java ");
			tbl.printStackTrace();
		}//catch

	}//Constructor

  /**
   * Only keys present in the table overwrite fields, so a later call with a partial table keeps
   * the earlier values. Some keys differ from the field names: otrsTitle sets the title template,
   * otrsType the type, customer the customer user and url the server base address.
   */
  @Override
  public void updateInitParams(Hashtable params)  {
  	if (params != null) {
  		
  		if (params.get("enableDetailedLog") != null)
        	enableDetailedLog = (String)params.get("enableDetailedLog");
  		
    	if (params.get("otrsTitle") != null)
    		titleFormat = (String)params.get("otrsTitle");
    	
    	if (params.get("subjectFormat") != null)
    		subjectFormat = (String)params.get("subjectFormat");
    	
    	if (params.get("bodyFormat") != null)
    		bodyFormat = (String)params.get("bodyFormat");
    	
    	// The priority and status texts are parsed at once into the per-level fields rather than
    	// stored whole.
    	if(params.get("priority")!=null)
    		extractPriority((String)params.get("priority"));
    	
    	if(params.get("otrsStatus")!=null)
    		extractStatus((String)params.get("otrsStatus"));
    	
    	if (params.get("otrsType") != null)
    		type = (String)params.get("otrsType");
    	
    	if (params.get("typeId") != null)
    		typeId = (String)params.get("typeId");
    	
    	if (params.get("customerId") != null)
    		customerId = (String)params.get("customerId");
    		
    	if (params.get("customer") != null)
    		customerUser = (String)params.get("customer");
    	
    	
    	if (params.get("createTokenApiUrl") != null) 
    		createTokenApiUrl = (String)params.get("createTokenApiUrl");

    	if (params.get("createTicketApiUrl") != null) 
    		createTicketApiUrl = (String)params.get("createTicketApiUrl");

    	if (params.get("updateTicketApiUrl") != null) 
    		updateTicketApiUrl = (String)params.get("updateTicketApiUrl");

    	if (params.get("url") != null) 
    		otrsInstanceUrl = (String)params.get("url");

    	if (params.get("client_id") != null) 
    		client_id = (String)params.get("client_id");
    	
    	if (params.get("client_secret") != null) 
    		client_secret = (String)params.get("client_secret");

    	if(params.get("defaultService")!=null)
        	defaultService = (String)params.get("defaultService");

    	if (params.get("dateFormat") != null) 
    		dateFormat = (String)params.get("dateFormat");
  	}//if
  }//updateInitParams
  
  /**
   * Expects '#'-separated segments of the form label:severity:priorityId:Level. For example,
   * P1:Sev1:4:Critical#P3:Sev3:2:Minor sets criticalPriorityName=P1, criticalSeverityName=Sev1 and
   * criticalPriorityId=4, and sets the minor fields the same way. Level names match in any case;
   * an unknown level is skipped and a repeated level overwrites the earlier one.
   */
  public void extractPriority(String priority) {
  	if(!StringUtils.isNull(priority)) {
    	// The text needs a '#' after its first character, so a single mapping with no '#' is
    	// rejected as a whole.
    	if(priority.indexOf("#")>0) {
    		StringTokenizer priorityString = new StringTokenizer(priority,"#");
    		List<String> priorityList = new ArrayList<String>();
    		String priorityName = "";
    		String severityMapping = "";
    		String priorityId = "";
    		String priorityValue= "";
    		String mapping = null;
    		while(priorityString.hasMoreTokens()) {
    			mapping =priorityString.nextToken();
    			// A segment with no ':' after its first character only logs a warning; the
    			// remaining segments are still processed.
    			if(!StringUtils.isNull(mapping)&& mapping.indexOf(":")>0) {
    				// StringTokenizer drops empty tokens, so P1::4:Critical yields three parts and
    				// is skipped silently by the size check below.
    				StringTokenizer mappings = new StringTokenizer(mapping,":");
    				priorityList = new ArrayList <String>();
                	while (mappings.hasMoreTokens()){
                		mapping = mappings.nextToken();
                		priorityList.add(mapping);
                	}//while
                	
                	// Exactly four parts are required; any other count ignores the segment without
                	// a warning.
                	if(!priorityList.isEmpty() && priorityList.size()==4) {
                		priorityName = priorityList.get(3); //Priority Type - Critical, Major, Minor, Normal
                		priorityId = priorityList.get(2); //Priority ID - configurable in OTRS
                		severityMapping = priorityList.get(1); //Severity mapping - configurable in OTRS
                		priorityValue = priorityList.get(0); //event rule priority (configurable)
                
                		if(priorityName.equalsIgnoreCase("critical")) {
                			criticalPriorityId = priorityId;
                			criticalPriorityName = priorityValue;
                			criticalSeverityName = severityMapping;
                		}else if(priorityName.equalsIgnoreCase("major")) {
                			majorPriorityId = priorityId;
                			majorPriorityName = priorityValue;
                			majorSeverityName = severityMapping;
                		}else if(priorityName.equalsIgnoreCase("minor")) {
                			minorPriorityId = priorityId;
                			minorPriorityName = priorityValue;
                			minorSeverityName = severityMapping;
                		}else if(priorityName.equalsIgnoreCase("normal")) {
                			normalPriorityId = priorityId;
                			normalPriorityName = priorityValue;
                			normalSeverityName = severityMapping;
                		}
                	} 
    			}else {
    				System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format($criticalPriorityName:$criticalSeverityName:criticalPriorityId:Critical#majorPriorityName:majorSeverityName:majorPriorityId:Major#minorPriorityName:minorSeverityName:minorPriorityId:Minor#normalPriorityName:normalSeverityName:normalPriorityId:Normal)");
    			}
    		}
    	}else {
  			System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format($criticalPriorityName:$criticalSeverityName:criticalPriorityId:Critical#majorPriorityName:majorSeverityName:majorPriorityId:Major#minorPriorityName:minorSeverityName:minorPriorityId:Minor#normalPriorityName:normalSeverityName:normalPriorityId:Normal)");
    		}
    }
    else {
    	System.out.println("Warning: Ticket Priority Configuration is empty");
    }
        
}
  /**
   * Parses '#'-separated name:id:mode segments, where mode is resolve, update or create in any
   * case. For example, Closed:2:resolve#Open:4:update#New:1:create fills all three name and ID
   * pairs. The same '#' and ':' position rules and dropping of empty tokens as in extractPriority
   * apply, and each segment needs exactly three parts.
   */
  public void extractStatus(String status) {
	  
		if(!StringUtils.isNull(status)) {
	    	if(status.indexOf("#")>0) {
	    		StringTokenizer statusString = new StringTokenizer(status,"#");
	    		String statusName = "";
	    		List<String> statusList = new ArrayList<String>();
	    		String statusId = "";
	    		String mode = "";
	    		String mapping = null;
	    		while(statusString.hasMoreTokens()) {
	    			mapping =statusString.nextToken();
	    			if(!StringUtils.isNull(mapping)&& mapping.indexOf(":")>0) {
	    				StringTokenizer mappings = new StringTokenizer(mapping,":");
	    				statusList = new ArrayList <String>();
	                	while (mappings.hasMoreTokens()){
	                		mapping = mappings.nextToken();
	                		statusList.add(mapping);
	                	}//while
	                	
	                	if(!statusList.isEmpty() && statusList.size()==3) {
	                		mode = statusList.get(2); //Mode - resolve, update, create
	                		statusId = statusList.get(1); //status ID - configurable in OTRS
	                		statusName = statusList.get(0); //status - configurable in OTRS
	                		if(mode.equalsIgnoreCase("resolve")) {
	                			resolvedStatusName = statusName;
	                			resolvedStatusId = statusId;
	                		}else if(mode.equalsIgnoreCase("update")) {
	                			updateStatusName = statusName;
	                			updateStatusId = statusId;
	                		}else if(mode.equalsIgnoreCase("create")) {
	                			createStatusName = statusName;
	                			createStatusId = statusId;
	                		}
	                	} 
	    			}else {
	    				System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format($resolvedStatusName:$resolvedStatusId:resolved#$updateStatusName:$updateStatusId:update#$$createStatusName:$createStatusId:create)");
	    			}
	    		}
	    	}else {
	  			System.out.println("Warning: Ticket Priority Configuration is invalid. It must be in this format($resolvedStatusName:$resolvedStatusId:resolved#$updateStatusName:$updateStatusId:update#$$createStatusName:$createStatusId:create)");
	    		}
	    }
	    else {
	    	System.out.println("Warning: Ticket Priority Configuration is empty");
	    }
	        
	}
  
  /**
   * Returns the TicketID from the response's Data object. It returns an empty string when no queue
   * mapping exists, the status is not 200 or 201, the ID is missing, or any error occurs; failures
   * are logged, not thrown. probDetails needs at least 7 entries for the log fields and 18 for
   * getTicketData to fill the ticket.
   */
  @Override
  public String createTicket(Object probDetails[]) throws Exception {
	
		String ticketNumber = "";
		HttpPost post = null;
		HttpResponse response = null;
		String priority = "";
		String service = "";
		String componentType = "";
		String componentName = "";
		String layer = "";
		String problemDescription = "";
		// These values are used only in log messages; a shorter array leaves them empty.
		if (probDetails.length >= 7){
			priority = (String)probDetails[0];
			service = (String)probDetails[2];
			componentType = (String)probDetails[3];
			componentName = (String)probDetails[4];
			layer = (String)probDetails[5];
			problemDescription = (String)probDetails[6];
		}
		try {
			
			String vals = getTicketData(probDetails, false);
			// An empty result means getTicketData found no queue for the service, so no request is
			// sent.
			if(!StringUtils.isNull(vals)) {
				if (logEnabled && enableDetailedLog.equalsIgnoreCase("true")) {
					 
					for(int i=0; i<probDetails.length; i++)   
						    sop("probDetails["+i+"] :: "+probDetails[i]);

					// The request is reparsed only so it can be pretty-printed in the log.
					sop("INFO: Create Ticket - Request Json : "+gson.toJson(JSONObject.fromObject(vals)));
				}
		    	post = new HttpPost(otrsInstanceUrl+createTicketApiUrl);
		    	if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
					sop("INFO: Create Ticket - Request Url : "+otrsInstanceUrl+createTicketApiUrl);
				}
		    	
		    	//set headers
		    	post.setHeader("Content-Type","application/json");
		    	// Must come before connect, because getAccessToken shuts down and clears the
		    	// shared client in its finally block; connect then builds a fresh client for this
		    	// request.
		    	getAccessToken();
		    	post.setHeader("Authorization","Bearer "+accessToken);
		    	post.setEntity(new StringEntity(vals,"UTF-8"));
		    	connect();

		    	response = client.execute(post);
		    	
		    	int sc = response.getStatusLine().getStatusCode();
		    	if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
					sop("INFO: Create Ticket - response status code : "+sc);
				}
		    	
		    	// The whole body is read and joined line by line with no separators, which JSON
		    	// parsing does not need.
		    	BufferedReader breader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    	    	String line = "";
    	    	StringBuffer out = new StringBuffer();
    	    	while ((line = breader.readLine()) != null) {
    	    		out.append(line);
    	    	}
    	    	if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
					sop("INFO: Create Ticket - Response Json : "+out.toString());
				}
    	    	if(sc == 201 || sc==200){
    	    		
    	    		if (out != null) {
    	    			JSONObject responseData = new JSONObject();
    	    			JSONObject data = new JSONObject();
    	    			JSONTokener jsonTokener = new JSONTokener(out.toString());
    	    			// If the body holds several JSON values only the last is kept; a
    	    			// non-object value makes the cast throw, which the Throwable handler logs.
    	    			while (jsonTokener.more()) {
    	    				responseData = (JSONObject) jsonTokener.nextValue();
    	    			}

    	    			if (responseData != null && !responseData.isEmpty()) {
    	    				data = (JSONObject)responseData.get("Data");
    	    				if (data != null && !data.isEmpty()) {
    	    					// The TicketID value is turned to text whatever its JSON type, so
    	    					// a numeric 123 becomes "123".
    	    					if (data.containsKey("TicketID")) {
    	    						ticketNumber = data.get("TicketID").toString();
    	    						
    	    						if (logEnabled) {
    	    							sop("INFO : Ticket has been created successfully. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    	    						}
    	    					}else {
    	    						if(data!=null) {
    	    							if(logEnabled){
    	    								sop("INFO: Create Ticket - Response status: "+sc+" Response Data: "+data.toString()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    	    							}
    	    						}else {
    	    							if(out!=null) {
    	    								if(logEnabled){
        	    								sop("INFO: Create Ticket - Response status: "+sc+" Response Data: "+out.toString()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
        	    							}
        	    						}else {
        	    							if(logEnabled){
        	    								sop("INFO: Create Ticket - Response status: "+sc+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
        	    							}
        	    						}
    	    						}
    	    							
    	    					}
    	    				}else {
    	    					if(out!=null) {
    	    						if(logEnabled){
	    								sop("INFO: Create Ticket - Response status: "+sc+" Response Data: "+out.toString()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
	    							}
    							}else {
    								if(logEnabled){
    									sop("INFO: Create Ticket - Response status: "+sc+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    								}
    							}
    	    				}
    	    			}

    	    		}
    	    	} else if(sc == 401) {
    	    		// Statuses 401 and 407 get their own credential hints; any other status logs
    	    		// the raw body.
    	    		if (logEnabled) {
    	    			sop("ERROR : Failed while creating ticket..Please enter valid otrs credentials. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    	    		}
    	    	}else if(sc == 407) {
    	    		if (logEnabled) {
    	    			sop("ERROR : Failed while creating ticket..Please enter valid proxy credentials. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    	    		}
    	    	}else {
    	    		if (logEnabled) {
    	    			sop("ERROR : Failed while creating ticket.." +out.toString()+" Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
    	    		}
    	    	} 
	    	
	    	
			}else {
				if (logEnabled) {
					sop("ERROR : Failed to creating ticket as data not available Details.. Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
				}
			}
	    } catch (HttpHostConnectException hce) {
	    	hce.printStackTrace();
	    	if (logEnabled) {
	    		sop("ERROR : Failed while creating ticket... "+hce.getMessage()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
	    	}
	    } catch (Throwable t) {
	    	if (logEnabled) {
	    		sop("ERROR : Failed while creating ticket... "+t.getMessage()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
	    	}
	    	t.printStackTrace();
	    } finally {
	    	try {
	    		// Runs on every path, so each call ends with no live client and the next request
	    		// creates one through connect.
	    		post = null;
	    		response = null;
	    		
	    		//release the connection manager
	    		if (client != null)
	    		    client.getConnectionManager().shutdown();

	    		client = null;	    		
	    	} catch (Throwable t1) {
	    		//do nothing
	    	}
	    }//finally
	    
	    return ticketNumber;
}
  
  /**
   * Sends the same JSON as createTicket, built with isUpdate true so the state comes from the
   * update or resolve mapping. It goes as a PATCH to base URL plus update path plus "/" plus
   * ticketNumber, so ticket 42 is addressed as that path ending in /42. Returns true only for
   * status 200, 201 or 204; failures are logged and give false.
   */
  @Override
  public boolean updateTicket(String ticketNumber,Object probDetails[]) throws Exception {
		
		HttpPatch patch = null;
		HttpResponse response = null;
		boolean isUpdated = false;
		 
		String priority = "";
		String service = "";
		String componentType = "";
		String componentName = "";
		String layer = "";
		String problemDescription = "";
		if (probDetails.length >= 7){
			priority = (String)probDetails[0];
			service = (String)probDetails[2];
			componentType = (String)probDetails[3];
			componentName = (String)probDetails[4];
			layer = (String)probDetails[5];
			problemDescription = (String)probDetails[6];
		}
		try {
			
			// The ticket is rebuilt from the current problem details, so title, body and dynamic
			// fields are all sent again, not only the state.
			String vals = getTicketData(probDetails, true);
			if(!StringUtils.isNull(vals)) {
				
				if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
					sop("INFO: Update Ticket - Request : "+vals);
				}
				
				String updateMethodUrl = otrsInstanceUrl+updateTicketApiUrl+"/"+ticketNumber;
				if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")) {
					sop("updateMethodUrl---->"+updateMethodUrl);
				}
		    	patch = new HttpPatch(updateMethodUrl);
		    	//set headers
		    	patch.addHeader("Content-Type", "application/json");
		    	
		    	patch.setEntity(new StringEntity(vals,"UTF-8"));
		    	//set access token 
		    	getAccessToken();
		    	// The token is fetched before connect for the same reason as in createTicket.
		    	patch.setHeader("Authorization","Bearer "+accessToken);
		    	connect();
		    
		    	response = client.execute(patch);
		    	int sc = response.getStatusLine().getStatusCode();
		    	if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
		    		sop("INFO: Update Ticket - status code : "+sc);
				}
		    	
		    	// The response body is never read here; only the status decides the result.
		    	if(sc == 200 || sc==201 ||sc==204){
		    		isUpdated = true;
		    		if (logEnabled) {
		    			sop("INFO : Ticket has been updated successfully. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
		    		}
		    			    	   
		    	}else if(sc == 401) {
		    		if (logEnabled) {
		    			sop("ERROR : Failed to update Ticket... Please enter valid otrs credentials. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
		    		}
		    	}else if(sc == 407) {
		    		if (logEnabled) {
		    			sop("ERROR : Failed to update Ticket... Please enter valid proxy credentials. Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
		    		}
		    	}else {
		    		if (logEnabled) {
		    			sop("ERROR : Failed to update Ticket.. Details-> SYS ID : "+ticketNumber+" Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
		    		}
		    	} 
	    	
			}else {
				if (logEnabled) {
					sop("ERROR : Failed to update ticket as data not available Details.. Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
				}
			}
	    } catch (HttpHostConnectException hce) {
	    	if (logEnabled) {
	    		sop("ERROR : Failed to update Ticket..  "+hce.getMessage()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
	    	}
	    	
	    } catch (Throwable t) {
	    	if (logEnabled) {
	    		sop("ERROR : Failed to update Ticket..  "+t.getMessage()+" Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
	    	}
	    	t.printStackTrace();
	    } finally {
	    	try {

	    		patch = null;
	    		response = null;
	    		
	    		//release the connection manager
	    		if (client != null)
	    		    client.getConnectionManager().shutdown();

	    		client = null;	    		
	    	} catch (Throwable t1) {
	    		//do nothing
	    	}
	    }//finally
	    
	    return isUpdated;
}
  
  /**
   * Posts client_id and client_secret as a form to base URL plus token path, and stores
   * access_token from a 200 or 201 JSON reply. On any failure the previous token and expiry are
   * kept, so the caller still sends whatever token it had, possibly expired or empty. Other fields
   * of the reply are ignored.
   */
  private void getAccessToken() {
	  
	  // Reuses the token only when one exists and the current time is before its expiry.
	  if (!StringUtils.isNull(accessToken) && ((new Date()).getTime() < accessTokenExpiryTime.getTime())){ //if a token exists and has not expired, keep using it.
		  return;
	  }	else {
		  
		  HttpPost post = null;
		  HttpResponse response = null;
		  try {
			  List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	          nvps.add(new BasicNameValuePair("client_id", client_id));
	          nvps.add(new BasicNameValuePair("client_secret", client_secret));
	          post = new HttpPost(otrsInstanceUrl+createTokenApiUrl);
	          if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")) {
					sop("getAccessTokenUrl---->"+otrsInstanceUrl+createTokenApiUrl);
				}
	          post.setHeader("content-type", "application/x-www-form-urlencoded");
	          post.setEntity(new UrlEncodedFormEntity(nvps));
	          // Uses the shared client, which is shut down in finally, so the caller must call
	          // connect again afterwards.
	          connect();
	          response = client.execute(post);
	          int statusCode = response.getStatusLine().getStatusCode();
	          BufferedReader breader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	          String line = "";
	          StringBuffer out = new StringBuffer();
	          while ((line = breader.readLine()) != null) {
	        	  out.append(line);
	          }
	          if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")){
	        	  sop("INFO: getAccessToken - Response received with status : "+statusCode);
	          }
	          // Only 200 and 201 are parsed; 401, 407 and any other status just log the code.
	          if (statusCode == 201 || statusCode == 200) {
	        	  if (out != null) {  
	        		  JSONObject responseObj = new JSONObject();
	        		  JSONTokener jsonTokener = new JSONTokener(out.toString());
                      while (jsonTokener.more()) {
                    	  responseObj = (JSONObject) jsonTokener.nextValue();
                      }
                      if (responseObj != null && !responseObj.isEmpty()) {
                          accessToken = (String)responseObj.get("access_token");
                           // A fixed 300-second window: a token fetched at 10:00:00 is reused
                           // until 10:05:00, and the first call after that fetches a new one.
                           accessTokenExpiryTime = new Date(System.currentTimeMillis() + 300 * 1000); //Set access token expiry time
                          if(logEnabled && enableDetailedLog.equalsIgnoreCase("true")) {
                        	  sop("Access token expires in ---->"+accessTokenExpiryTime);
                          }
                          
                      }
	        	  }
	        	 
	          } else if (statusCode == 401) {
	        	  if (logEnabled) {
	        		  sop("ERROR : Failed to get access token . Response status---->"+statusCode);
	        	  }
	          } else if (statusCode == 407) {
	        	  if (logEnabled) {
	        		  sop("ERROR : Failed to get access token . Response status---->"+statusCode);
	        	  }
	          }else {
	        	  if (logEnabled) {
	        		  sop("ERROR : Failed to get access token . Response status---->"+statusCode);
	        	  }
	          }

	      } catch (HttpHostConnectException hce) {
	    	  if (logEnabled) {
	    		  sop("ERROR : Failed to get access token . "+hce.getMessage());
	    	  }
	      } catch (Throwable t) {
	    	  if (logEnabled) {
	    		  sop("ERROR : Failed to get access token . "+t.getMessage());
	    	  }
	    	  t.printStackTrace();
	      } finally {
	    	  try {
	    		  post = null;
	    		  response = null;
	    		  //release the connection manager
	    		  if (client != null)
	    			  client.getConnectionManager().shutdown();

	    		  client = null;
	    	  } catch (Throwable t1) {
	    		  //do nothing
	    	  }
	      }//finally
	      
	  }//else  
}//getAccessToken()
  
  /**
   * Builds the title, body and subject texts from the templates and returns them in a table under
   * those keys. probDetails needs at least 12 entries, otherwise every value stays empty and only
   * the placeholders' "-" defaults appear.
   */
  private Hashtable getFormattedData(Object probDetails[]) {

	  	String formattedTitle = "";
		String formattedBody = "";
		String measurealert = "";
		String measureDetailsMsg = "";
		String measureDetailsTest ="";
		
		String priority = "";
		String service = "";
		String componentType = "";
		String componentName = "";
		String layer = "";
		
		String startTimeMsg = "";
		
		String user = "";

		int index = 1;
		
		String measureDetails = "";
			
		Hashtable result = new Hashtable();
		Hashtable map = new Hashtable();
		String info = "";
			
		// Indexes used: 0 priority, 2 service, 3 component type, 4 component name, 5 layer, 7
		// start time, 8 user, 11 measure details.
		if (probDetails.length >= 12){
			priority = (String)probDetails[0];
				
			service = (String)probDetails[2];
			componentType = (String)probDetails[3];    
			componentName = (String)probDetails[4];    
			layer = (String)probDetails[5];          
			startTimeMsg = (String)probDetails[7];
			user = (String)probDetails[8];
			measureDetails = (String)probDetails[11]; 
				
		}//if
			
		//measures
		if (!StringUtils.isNull(measureDetails)) {											
			// Measure details are comma-separated records. Each splits on '|' into timestamp,
			// info, test name, measure and a fifth token that is ignored; records with fewer than
			// five parts are skipped.
			StringTokenizer measures = new StringTokenizer(measureDetails, ",");
			String measureTokens = "";
			index = 1;
			while (measures.hasMoreTokens()) {
				measureTokens = measures.nextToken();
				if (!StringUtils.isNull(measureTokens)) {
					StringTokenizer measureToken = new StringTokenizer(measureTokens, "|");
					
					if (measureToken.countTokens() >= 5) {
						measureToken.nextToken(); //timestamp
						
						// The first character of info is dropped, so <disk C;disk D becomes disk
						// C;disk D; a one-character info is kept as it is.
						info = measureToken.nextToken(); //info[0]
						if (!StringUtils.isNull(info) && info.length() > 1)
							info = info.substring(1).trim(); //remove <
							
						//measure
						String testName = measureToken.nextToken();
						measureDetailsTest = mappingInfo.getTestDescription(testName);
						measureDetailsMsg = measureToken.nextToken();
						
						String portNumber = "";
						
						// Takes the text after the first ':' of the component name, so host:8080
						// gives 8080. With no ':', indexOf gives -1 and adding 1 makes it 0, so
						// the whole name is used.
						portNumber = componentName.substring(componentName.indexOf(":") + 1);
						
						measurealert = mappingInfo.getMeasureDescription(testName,  measureDetailsMsg);
						
						map.put("$componentType", mappingInfo.getComponentTypeDescription(componentType));
						map.put("$componentName", componentName);
						map.put("$info", info);
						map.put("$desktop", info);
						map.put("$port", portNumber);
						map.put("appendTag", new Boolean(false));
						
						// The values in map feed the alert text lookup; the result replaces the
						// raw measure name in the numbered lines.
						measureDetailsMsg = tablesInfo.getMeasureAlert(testName + ":" + measureDetailsMsg, thisLanguage, map);  
						
						// Skips the fifth token, which is not used.
						measureToken.nextToken();
						// With info present, each numbered line starts after a blank line, and the
						// body then lists the ';'-separated descriptors. For example, info disk
						// C;disk D adds 1.disk C and 2.disk D under Descriptor.
						if (!StringUtils.isNull(info)) {
							formattedTitle += "\n\n " + index + "."+measureDetailsMsg+" / "+measureDetailsTest;
							formattedBody += "\n\n " + index + "."+measureDetailsMsg+" / "+measureDetailsTest;

							formattedBody += " \n\n Descriptor :";
							StringTokenizer infoTokens = new StringTokenizer(info,";");
							int count = 1;
							String infoToken = "";
							while(infoTokens.hasMoreTokens()) {
								
								infoToken = infoTokens.nextToken();
								formattedBody += " \n "+count+"."+infoToken;
								count+=1;
							}
						}else {
							formattedBody+= " \n "+index + "."+measureDetailsMsg+" / "+measureDetailsTest;
							formattedTitle += " \n " + index + "."+measureDetailsMsg+" / "+measureDetailsTest;
						}
						// Numbering counts only records with at least five parts, so skipped
						// records leave no gaps.
						index += 1;

					}
				}
			}
		}
		
		try {
			
			// Pass 0 fills the title, pass 1 the body and pass 2 the subject; the subject reuses
			// the title's measure lines as its $pdesc data.
			for (int j=0;j<3;j++) {
				String format = "";
				String data = "";				
				if (j == 0) {//title
					format = titleFormat;
					data = formattedTitle;
				}else if(j ==1) {
					format = bodyFormat;
					data = formattedBody;
				}else {
					format = subjectFormat;
					data = formattedTitle;
				}
				// An empty template is stored unchanged.
				if (!StringUtils.isNull(format)) {
					
					// Each placeholder is replaced by its value plus a space and newline, or by "-
					// " and a newline when the value is empty; getTicketData later strips the
					// newlines from title and subject.
					if (format.indexOf("$cname") > -1) {
						if (!StringUtils.isNull(componentName))
							format = replace(format, "$cname", componentName+" \n");
						else 
							format = replace(format, "$cname", "- \n");
					}//if
					if (format.indexOf("$ctype") > -1) {
						if (!StringUtils.isNull(componentType))
							format = replace(format, "$ctype", componentType+" \n");
						else
							format = replace(format, "$ctype", "- \n");
					}//if
					if (format.indexOf("$prior") > -1) {
						if(!StringUtils.isNull(priority)) 
							format = replace(format,"$prior",priority+" \n");
						else 
							format = replace(format, "$prior", "- \n");
					}
					if(format.indexOf("$pdesc")> -1) {
						if(!StringUtils.isNull(data)) 
							format = replace(format,"$pdesc",data+" \n");
						else 
							format = replace(format, "$pdesc", "- \n");
					}
					if(format.indexOf("$layer")> -1) {
						if(!StringUtils.isNull(layer)) 
							format = replace(format,"$layer",layer+" \n");
						else 
							format = replace(format, "$layer","- \n");
					}
					if(format.indexOf("$starttime")> -1) {
						if(!StringUtils.isNull(startTimeMsg)) 
							format = replace(format, "$starttime", startTimeMsg+" \n");
						else 
							format = replace(format, "$starttime", "- \n");
					}
					if(format.indexOf("$service")>-1) {
						if(!StringUtils.isNull(service)) 
							format = replace(format, "$service", service +" \n");	
						else
							format = replace(format, "$service", "- \n");
					}
					if(format.indexOf("$zone")>-1) {
						if(!StringUtils.isNull(zone)) 
							format = replace(format, "$zone", zone +" \n");	
						else
							format = replace(format, "$zone", "- \n");
					}
					if(format.indexOf("$user")>-1) {
						if(!StringUtils.isNull(user)) 
							format = replace(format, "$user",user+" \n");	
						else
							format = replace(format, "$user", "- \n");
					}
					
					// $test, $info and $measure take values from the last measure record parsed,
					// not from every record.
					if(format.indexOf("$test")>-1) {
						if(!StringUtils.isNull(measureDetailsTest)) 
							format = replace(format, "$test",measureDetailsTest+" \n");	
						else
							format = replace(format, "$test", "- \n");
					}
					if(format.indexOf("$info")>-1) {
						if(!StringUtils.isNull(info)) 
							format = replace(format, "$info",info+" \n");	
						else
							format = replace(format, "$info", "- \n");
					}
					// The measure alert text is inserted only when info is non-empty; otherwise
					// "-" is used.
					if(format.indexOf("$measure")>-1) {
						if(!StringUtils.isNull(info)) 
							format = replace(format, "$measure",measurealert+" \n");	
						else
							format = replace(format, "$measure", "- \n");
					}
				}
				// The key is chosen by pass number, so each of title, body and subject is written
				// once.
				if (j==0) 
					result.put("title", format);
				else if (j==1)
					result.put("body", format);
				else
					result.put("subject", format);
			}
			return result;
			
		}catch (Exception e) {
			
			if (logEnabled) {
				sop("ERROR: Exception in getFormattedData method -OTRSIntegrator.java-->"+e);
			}
		}catch (Throwable t) {
			//do nothing
		}
		return result;
}
  
  /**
   * Builds the shared client only when none exists, so repeated calls within one request reuse it.
   * An error is logged and leaves client null, so the following execute throws and the caller's
   * handler logs it.
   */
  private void connect() {
			
		try {
			
			if (client == null) {				
				String protocol = null;
				
				String instance = otrsInstanceUrl;
				
				if (instance != null && 
						instance.indexOf(":") > 0 &&
						instance.length() > instance.indexOf(":") + 3) {
					protocol = instance.substring(0, instance.indexOf(":"));
					
				} else {
					protocol = "https";
				}
				
				//get the client
				if (protocol != null && protocol.equalsIgnoreCase("https")) {
					// If SSL setup fails, a client with default settings is used instead.
					ClientConnectionManager scm = doTheSsl();
					if (scm != null) {
						//create a client using the SSL connection manager
						client = new DefaultHttpClient(scm);
						
					} else {
						//create a normal client
						client = new DefaultHttpClient();
					}
				} else {
					//create a normal client
					client = new DefaultHttpClient();
				}				

			}		
	        
		} catch (Throwable t) {
			t.printStackTrace();
			if (logEnabled)
				sop("ERROR: Exception in connect method -OTRSIntegrator.java-->"+t);
		}
		
		return;
	}//connect  
  
  /**
   * Builds a connection manager for one connection at a time that serves https on port 443 through
   * the SSL context and plain http on port 80. Returns null on any failure, which connect handles
   * by using a default client.
   */
  private ClientConnectionManager doTheSsl() {
		ClientConnectionManager ccm = null;
		try {
			// The null key and trust manager arguments make the context use the JVM's defaults.
			SSLContext ctx = SSLContext.getInstance("SSL");
			
			//initialize SSLContext object with the default trust managers
			ctx.init(null, null, new SecureRandom());

			//create the socket factory
			SSLSocketFactory sf = new SSLSocketFactory(ctx);
			
			//create the scheme and register it
			Scheme httpsScheme = new Scheme("https", 443, sf);
			// Both schemes are registered, so the same manager also serves plain http.
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(httpsScheme);
			sr.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			
			//create the manager
			ccm = new SingleClientConnManager(sr);
			
		} catch (Exception e) {
			e.printStackTrace();
			if (logEnabled)
				sop("ERROR: Exception in doTheSSL method -OTRSIntegrator.java-->"+e);
		}
		return ccm;
	}//doTheSsl 
  
  /**
   * Builds the JSON request body, or returns an empty string when the service has no queue
   * mapping. probDetails needs at least 18 entries, otherwise all its values stay empty.
   */
  private String getTicketData(	Object probDetails[], boolean isUpdate) {
		
	String data = "";
	String priorityId = "";
	String priorityName = "";
	String severityName = "";
	String stateName = "";
	String stateId = "";
	String title = "";
	String body = "";
	String subject = "";
	String priority = "";
	String zoneValue = "";
	String service = "";
	String componentType = "";
	String componentName = "";
	String layer = "";
	String problemDescription = "";
	String alertStartTime = "";
	String refnCode = "";
	String hostIp = "";
	String agentIp = "";
	String subService = "";
	String queueMapping = "";
	String queueName = "";
	String queueID = "";
	
	
	// Indexes used: 0 priority, 1 zone, 2 service, 3 component type, 4 component name, 5 layer, 6
	// problem description, 7 start time, 9 refn code, 15 host IP, 16 agent IP, 17 sub-service.
	if (probDetails.length >= 18){
		priority = (String)probDetails[0];
		
		zoneValue = (String)probDetails[1];
		// Stored in the field before getFormattedData runs, so $zone shows this problem's zone.
		zone = zoneValue;
		service = (String)probDetails[2];
		componentType = (String)probDetails[3];
		componentName = (String)probDetails[4];
		layer = (String)probDetails[5];
		problemDescription = (String)probDetails[6];
		alertStartTime = (String)probDetails[7];
		
		refnCode = (String)probDetails[9];
		hostIp = (String)probDetails[15];
		agentIp = (String)probDetails[16];
		subService = (String)probDetails[17];

	}//if
	
	// A service of "-", in any case, is replaced by the configured default before the queue
	// lookup.
	if(service.equalsIgnoreCase("-"))
		service = defaultService;
	
	// The lookup is exact and case-sensitive on the INI key.
	if(otrsQueuelist.get(service)!=null)
		queueMapping= otrsQueuelist.get(service).toString();
	if(!StringUtils.isNull(queueMapping)) {
		
		// The mapping text QueueName#QueueID is split at the first '#', so Support#7 gives queue
		// Support and ID 7. Without a '#' after the first character, both stay empty but the
		// ticket is still built.
		if(queueMapping.indexOf("#")>0) {
			int index = queueMapping.indexOf("#");
			queueName = queueMapping.substring(0, index);
			queueID = queueMapping.substring(index + 1);
		}
		Hashtable messages = getFormattedData(probDetails);
		// Title and subject lose all newlines while the body keeps them; the ~!~true and ~!~false
		// markers are removed from all three.
		if(messages.get("title")!=null)
			title = messages.get("title").toString().replace("\n","").replace("~!~true", "").replace("~!~false", "") ;
		if(messages.get("subject")!=null)
			subject = messages.get("subject").toString().replace("\n","").replace("~!~true", "").replace("~!~false", "") ;
		if(messages.get("body")!=null)
			body = messages.get("body").toString().replace("~!~true", "").replace("~!~false", "") ;
		// With an empty priority, the priority and state fields are all sent empty.
		if(!StringUtils.isNull(priority)) {
		
			
			// Matching ignores case; an unrecognized priority leaves priority ID, name and
			// severity empty.
			if(priority.equalsIgnoreCase("Critical")) {
				priorityId = criticalPriorityId;
				priorityName = criticalPriorityName;
				severityName = criticalSeverityName;
			}else if(priority.equalsIgnoreCase("Major")) {
				priorityId = majorPriorityId;
				priorityName = majorPriorityName;
				severityName = majorSeverityName;
			}else if(priority.equalsIgnoreCase("Minor")) {
				priorityId = minorPriorityId;
				priorityName = minorPriorityName;
				severityName = minorSeverityName;
			}else if(priority.equalsIgnoreCase("Normal")) {
				priorityId = normalPriorityId;
				priorityName = normalPriorityName;
				severityName = normalSeverityName;
			}
			// Updates at Normal use the resolved state and other updates the update state;
			// creation always uses the create state.
			if(isUpdate) {
				if(priority.equalsIgnoreCase("Normal")) {
					stateName = resolvedStatusName;
					stateId = resolvedStatusId;
				}else {
					stateName = updateStatusName;
					stateId = updateStatusId;
				}
			}else {
				stateName = createStatusName;
				stateId = createStatusId;
			}
			
		}
		// Shape: {Ticket:{...}, Article:{Subject, Body, ContentType}, DynamicField:[{Name, Value},
		// ...]}.
		JSONObject entireObj = new JSONObject();
		JSONObject ticketObj = new JSONObject();
		
		ticketObj.put("title",title);
		ticketObj.put("TypeID", typeId);
		ticketObj.put("Type", type);
		ticketObj.put("QueueID", queueID);
		ticketObj.put("Queue", queueName);
		ticketObj.put("PriorityID", priorityId);
		ticketObj.put("Priority", priorityName);
		ticketObj.put("Service", service);
		ticketObj.put("CustomerID", customerId);
		ticketObj.put("CustomerUser", customerUser);
		ticketObj.put("State", stateName);
		ticketObj.put("StateID", stateId);
		
		
		JSONObject articleObj = new JSONObject();
		articleObj.put("Subject",subject);
		articleObj.put("Body",body);
		articleObj.put("ContentType","text/plain; charset=utf8");
		
		// Nine dynamic fields are always sent in a fixed order, each with "-" in place of an empty
		// value.
		JSONArray dynamicFldArray = new JSONArray();		
		JSONObject severityObj = new JSONObject();
		JSONObject alertStartTimeObj = new JSONObject();
		
		JSONObject compTypeObj = new JSONObject();
		JSONObject compNameObj = new JSONObject();
		
		JSONObject layerObj = new JSONObject();
		JSONObject subServiceObj = new JSONObject();
		
		JSONObject zoneObj = new JSONObject();
		JSONObject hostIpObj = new JSONObject();
		JSONObject agentIpObj = new JSONObject();
		JSONObject refnCodeObj = new JSONObject();
		
		severityObj.put("Name", "Severity");
		if(StringUtils.isNull(severityName))
			severityName = "-";
		severityObj.put("Value",severityName);
		dynamicFldArray.add(severityObj);
		
		alertStartTimeObj.put("Name", "AlertStartTime");
		if(StringUtils.isNull(alertStartTime))
			alertStartTime = "-";
		try {
			
			// The start time is read as MM/dd/yyyy HH:mm and rewritten in dateFormat. If parsing
			// fails, the original text is sent unchanged and the error is logged.
			if(!alertStartTime.equalsIgnoreCase("-")) {
				Date startTime = new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(alertStartTime);
				alertStartTime = new SimpleDateFormat(dateFormat).format(startTime);
			}
		}catch(Exception e) {
			if (logEnabled) {
				sop("ERROR: Exception in getTicketData method -OTRSIntegrator.java-->"+e);
			}
		}
		alertStartTimeObj.put("Value",alertStartTime);
		dynamicFldArray.add(alertStartTimeObj);
		
		compTypeObj.put("Name", "eGCompoType");
		if(StringUtils.isNull(componentType))
			componentType = "-";
		compTypeObj.put("Value",componentType);
		dynamicFldArray.add(compTypeObj);
		

		compNameObj.put("Name", "eGCompoName");
		if(StringUtils.isNull(componentName))
			componentName = "-";
		compNameObj.put("Value",componentName);
		dynamicFldArray.add(compNameObj);
		
		layerObj.put("Name", "eGLayer");
		if(StringUtils.isNull(layer))
			layer = "-";
		layerObj.put("Value",layer);
		dynamicFldArray.add(layerObj);
		
		subServiceObj.put("Name", "SubService");
		if(StringUtils.isNull(subService))
			subService = "-";
		subServiceObj.put("Value",subService);
		dynamicFldArray.add(subServiceObj);
		
		zoneObj.put("Name", "eGZone");
		if(StringUtils.isNull(zoneValue))
			zoneValue = "-";
		zoneObj.put("Value",zoneValue);
		dynamicFldArray.add(zoneObj);
		
		hostIpObj.put("Name", "HostIP");
		if(StringUtils.isNull(hostIp))
			hostIp = "-";
		hostIpObj.put("Value",hostIp);
		dynamicFldArray.add(hostIpObj);
		
		agentIpObj.put("Name", "AgentIP");
		if(StringUtils.isNull(agentIp))
			agentIp = "-";
		agentIpObj.put("Value",agentIp);
		dynamicFldArray.add(agentIpObj);
		
		refnCodeObj.put("Name", "eGRefnCode");
		if(StringUtils.isNull(refnCode))
			refnCode = "-";
		refnCodeObj.put("Value",refnCode);
		dynamicFldArray.add(refnCodeObj);
		
		
		entireObj.put("Ticket", ticketObj);
		entireObj.put("Article", articleObj);
		entireObj.put("DynamicField", dynamicFldArray);
		// The whole document is serialized once here; callers send this text as the request
		// entity.
		data = entireObj.toString();
	}else {
		// The problem is only logged; the empty return tells the caller to skip the request.
		if(logEnabled) {
			sop("ERROR : Service-Queue Mapping is not available in INI. Please configure the queue details for the service in OTRS and update the Service-Queue mapping in INI.  Ticket details: Priority : "+ priority+" Component Type : " + componentType + " Component name : "+ componentName + " Layer : " + layer + " Problem Description : " + problemDescription + " service : " + service);
		}
	}
	
	return data;
}
  
  /**
   * Reads every key of the EG_Service_Queue_Mapping section of the services INI into a table keyed
   * by service name, skipping keys whose value is empty. servicesIni must already be set, which
   * the constructor does just before calling this.
   */
  public Hashtable getOtrsQueueList() {

		
		Hashtable serviceMappingTable = new Hashtable();
		String section ="EG_Service_Queue_Mapping";
		String value = "";
		String[] vars = servicesIni.getVariables(section);
		if (vars.length> 0) {  
			String var = "";
			for (int i = 0; i< vars.length; i++) { 
				var = vars[i];
				value = servicesIni.getValue(section, var);  
				if(!StringUtils.isNull(value)) 
					serviceMappingTable.put(var, value);
			}
			// Printed only when detailed logging is on, which is why the constructor applies the
			// parameters first.
			if (enableDetailedLog.equalsIgnoreCase("true"))  
				System.out.println("OTRS Details Map for each Service:\n"+serviceMappingTable);
		}
		return serviceMappingTable;
	}

}
