/*
 * Turns monitoring alerts into JSON events and POSTs them to a configured webhook with a Basic
 * Authorization header. setGlobalValues fills the URL, credentials, description format, length
 * limits and extra payload fields, and both request methods read them. createTicket and
 * updateTicket build the same event from a positional attribute array, call connect to build an
 * HTTP client, send the POST, read the reply and log the result. The finally block of each request
 * shuts the client down and sets it to null, so every request gets a new client built from the
 * current settings.
 */
package obdaBex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.glassfish.jersey.internal.util.Base64;

/**
 * logFileName, logMaxSize, logMaxFiles, logEnabled, sop, getCustomPayloadFields,
 * getAdditionalFields and getformattedData are not declared here, so they come from
 * TTIntegrationWrapper.
 */
public class MoogsoftIntegrator extends TTIntegrationWrapper{

	/**
	 * The POST target; connect also splits this string into a protocol and a host.
	 */
	private String 	moogWebhookURL = null;
	private String descriptionFormat = null;
	private String moogUser = null;
	private String moogPassword = null;
	/**
	 * Holds "Basic " plus the Base64 of user:password and is sent as-is in each request's
	 * Authorization header. setGlobalValues rebuilds it each time it runs.
	 */
	private String encodedAuth = "";
	private boolean isProxyEnabled = false;
	/**
	 * Its keys are written into the event after the standard keys, so a key named severity or
	 * description replaces the computed value.
	 */
	private Hashtable customPayloadFields_ht = null;
	private int MAX_TITLE_LENGTH = 160, MAX_DESC_LENGTH = 4000;
	private Hashtable additionalFields_ht = null;
	/**
	 * Null between requests: connect creates it only when it is null, and each request's finally
	 * block shuts it down and clears it.
	 */
	private DefaultHttpClient client = null;
	
	/**
	 * Any Throwable from setGlobalValues is only printed, so the object can exist with some
	 * settings still at their defaults.
	 */
	public MoogsoftIntegrator(Hashtable ht) {
		try{
			setGlobalValues(ht);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	public void updateInitParams(Hashtable ht) {
		setGlobalValues(ht);
			
	}

	/**
	 * Length settings that are missing or empty become the default strings. Non-numeric text falls
	 * back through NumberFormatException, so "abc" gives 160 for the title. Numbers are not
	 * range-checked, so "0" or a negative value is kept.
	 */
	public void setGlobalValues(Hashtable ht) {
		moogWebhookURL = (String)ht.get("webhookURL");
		descriptionFormat = (String)ht.get("DescriptionFormat");
		logFileName="Moogsoft_log";
		logMaxSize=(String)ht.get("logMaxSize");
		logMaxFiles=(String)ht.get("logMaxFiles");
		moogUser = (String)ht.get("user");
		moogPassword = (String)ht.get("password");
		customPayloadFields_ht = getCustomPayloadFields();
		// Null credentials are joined as the text "null", because string concatenation writes null
		// that way.
		encodedAuth = "Basic " +  Base64.encodeAsString(moogUser+":"+moogPassword);
		additionalFields_ht = getAdditionalFields();
		String titleLength = (String)ht.get("titleLength");
		String descLength = (String)ht.get("descriptionLength");
		
		if(titleLength == null || titleLength.length() == 0)
			titleLength = "160";
		if(descLength == null || descLength.length() == 0)
			descLength = "4000";
	
		// For example, a titleLength of "200" parses to 200, while "20x" throws and resets the
		// limit to 160.
		try{
			MAX_TITLE_LENGTH = Integer.parseInt(titleLength);
		}catch(NumberFormatException nfe){
			MAX_TITLE_LENGTH = 160;
		}
		
		try{
			MAX_DESC_LENGTH = Integer.parseInt(descLength);
		}catch(NumberFormatException nfe){
			MAX_DESC_LENGTH = 4000;
		}
	}

	@Override
	public String createTicket(Object[] ticketAttributes) throws Exception {
		String priority = "", componentType = "", componentName = "", layer = "", problemDescription = "", agentTime = "";
		String formattedData = "";
		String eventState = "", signature = "", problemCategory = "";
		String impactedServices="";
		String ticketLink = "";
		HttpPost post = null;
		HttpResponse response = null;
		try{
			//Extract the parameters from the array
			
			JSONObject jsonObj = new JSONObject();
			// Indexes 1 and 10 are not read. An array with fewer than 14 elements throws here,
			// before any request is sent.
			priority = (String)ticketAttributes[0];
		    eventState = (String)ticketAttributes[2];
			componentType = (String)ticketAttributes[3];
			componentName = (String)ticketAttributes[4];
			layer = (String)ticketAttributes[5];
			problemDescription = (String)ticketAttributes[6];
			agentTime = (String)ticketAttributes[7];
			problemCategory = (String)ticketAttributes[8];
			signature = (String)ticketAttributes[9];
		 	ticketLink = (String)ticketAttributes[11];
			String SAEvent = (String)ticketAttributes[12];
			String NCEvent = (String)ticketAttributes[13];
			
			jsonObj.put("signature", signature);
			jsonObj.put("source_id", componentName);
			jsonObj.put("source", componentName);
			jsonObj.put("type", componentType);
			jsonObj.put("class", layer);
			jsonObj.put("agent_time",agentTime);
			// The priority check ignores case: Critical gives 5, Major 4, Minor 3, normal 0. Any
			// other value, including null, gives 1.
			if(priority != null && priority.equalsIgnoreCase("Critical"))
		    	jsonObj.put("severity",5);
		    else if(priority != null && priority.equalsIgnoreCase("Major"))
		    	jsonObj.put("severity",4);
		    else if(priority != null && priority.equalsIgnoreCase("Minor"))
		    	 jsonObj.put("severity",3);   
		    else if(priority != null && priority.equalsIgnoreCase("normal"))
		    	 jsonObj.put("severity",0);
		    else
		    	 jsonObj.put("severity",1);
				    
			
			// The template is used unless it is null, blank, "none" or "$unconfigured", checked
			// after trimming and ignoring case. Otherwise the plain problem description is sent.
			if(descriptionFormat != null && !descriptionFormat.trim().equals("") && !descriptionFormat.trim().equalsIgnoreCase("none") && 
					!descriptionFormat.trim().equalsIgnoreCase("$unconfigured")){
				formattedData = getformattedData(descriptionFormat, ticketAttributes,MAX_DESC_LENGTH);
				jsonObj.put("description", formattedData);
			}else{
				String description = problemDescription;
				// With a limit of 4000, a 4500-character description keeps 3997 characters plus
				// "...", which makes 4000. A limit below 3 makes substring throw, so nothing is
				// sent.
				if(description != null && description.length() > MAX_DESC_LENGTH){
					description = problemDescription.substring(0,MAX_DESC_LENGTH-3);
					description += "...";
				}
				jsonObj.put("description", description);
			}	
			
			// These entries are added last so the configured values win over any standard key with
			// the same name.
			if(customPayloadFields_ht != null && !customPayloadFields_ht.isEmpty() && jsonObj != null){
				for(Iterator eachKey = customPayloadFields_ht.keySet().iterator(); eachKey.hasNext();){
					String key = (String)eachKey.next();
					jsonObj.put(key, customPayloadFields_ht.get(key));
				}
			}
			
			String eventPayload = jsonObj.toString();
			
			post = new HttpPost(moogWebhookURL);
			post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type","application/json");
            // The Basic header is set by hand on each request, in addition to the credentials
            // connect registers.
            post.setHeader("Authorization", encodedAuth);
            post.setEntity(new StringEntity(eventPayload,"UTF-8"));
    		// connect swallows its own errors, so if building fails, client stays null and the
    		// execute call below throws into the catch block.
    		connect();
    		response = client.execute(post);
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			// readLine drops line terminators, so a multi-line body is joined into one line with
			// no separators.
			BufferedReader br = new BufferedReader(
	                new InputStreamReader((response.getEntity().getContent())));
	 
			String output = "";
			StringBuffer stringBuffer = new StringBuffer();
	
			while ((output = br.readLine()) != null) {
				stringBuffer.append(output);
			}
			// On 200 or 201 the body is parsed, and the tokener loop keeps only the last top-level
			// value. An empty body leaves jo empty and nothing is logged. A top-level array fails
			// the cast and is handled by the catch block.
			if(statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK){
				if(stringBuffer!=null){
					JSONObject jo = new JSONObject();
					JSONTokener jt = new JSONTokener(stringBuffer.toString());
					while(jt.more())
						jo = (JSONObject)jt.nextValue();
			       
					if(jo != null && !jo.isEmpty()){
						// If "success" is missing or not a boolean, the cast or unboxing throws,
						// and the catch block logs the error.
						Boolean isSuccess = (Boolean)jo.get("success");
						
						if(isSuccess){
							if(logEnabled) sop("INFO : Ticket has been created successfully. Details->  Priority : "+priority +" Component Type : "+componentType+
									" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
						}else{
							if(stringBuffer!=null){
								if(logEnabled) sop("INFO: Create Ticket - Response status: "+statusCode +" Response Data: "+stringBuffer.toString());
							}else{
								sop("INFO: Create Ticket - Response status: "+statusCode);
							}
						}
					}
				}
			}else if(statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED){
				if(logEnabled) sop("ERROR : Failed while creating ticket..Please enter valid proxy credentials. Ticket details: Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}else if(statusCode == HttpStatus.SC_UNAUTHORIZED){
				if(logEnabled) sop("ERROR : Failed while creating ticket..Please enter valid Moogsoft credentials. Ticket details: Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}else{
				if(logEnabled) sop("ERROR : Failed while creating ticket.."+stringBuffer.toString() +" Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}
		}
		catch(Throwable t){
			if(logEnabled) sop("ERROR : Failed while creating ticket... "+t.getMessage());
			t.printStackTrace();
		}
		finally{

			// The client is shut down and cleared even after a failure, so the next request builds
			// a fresh one.
			if(client!=null){
				client.getConnectionManager().shutdown();
			}
			client = null;
		}

		return signature;
	}


	@Override
	public boolean updateTicket(String ticketNumber, Object[] ticketAttributes)
			throws Exception {
		String priority = "", componentType = "", componentName = "", layer = "", problemDescription = "", agentTime = "";
		String formattedData = "";
		String eventState = "", signature = "", problemCategory = "";
		String impactedServices="";
		String ticketLink = "";
		HttpPost post = null;
		HttpResponse response = null;
		boolean isSuccess = false;
		try{
			//Extract the parameters from the array
			
			JSONObject jsonObj = new JSONObject();
			priority = (String)ticketAttributes[0];
		    eventState = (String)ticketAttributes[2];
			componentType = (String)ticketAttributes[3];
			componentName = (String)ticketAttributes[4];
			layer = (String)ticketAttributes[5];
			problemDescription = (String)ticketAttributes[6];
			agentTime = (String)ticketAttributes[7];
			problemCategory = (String)ticketAttributes[8];
			signature = (String)ticketAttributes[9];
		 	ticketLink = (String)ticketAttributes[11];
			String SAEvent = (String)ticketAttributes[12];
			String NCEvent = (String)ticketAttributes[13];
			
			jsonObj.put("signature", signature);
			jsonObj.put("source_id", componentName);
			jsonObj.put("source", componentName);
			jsonObj.put("type", componentType);
			jsonObj.put("class", layer);
			jsonObj.put("agent_time",agentTime);
			if(priority != null && priority.equalsIgnoreCase("Critical"))
		    	jsonObj.put("severity",5);
		    else if(priority != null && priority.equalsIgnoreCase("Major"))
		    	jsonObj.put("severity",4);
		    else if(priority != null && priority.equalsIgnoreCase("Minor"))
		    	 jsonObj.put("severity",3);   
		    else if(priority != null && priority.equalsIgnoreCase("normal"))
		    	 jsonObj.put("severity",0);
		    else
		    	 jsonObj.put("severity",1);
				    
			
			if(descriptionFormat != null && !descriptionFormat.trim().equals("") && !descriptionFormat.trim().equalsIgnoreCase("none") && 
					!descriptionFormat.trim().equalsIgnoreCase("$unconfigured")){
				formattedData = getformattedData(descriptionFormat, ticketAttributes,MAX_DESC_LENGTH);
				jsonObj.put("description", formattedData);
			}else{
				String description = problemDescription;
				if(description != null && description.length() > MAX_DESC_LENGTH){
					description = problemDescription.substring(0,MAX_DESC_LENGTH-3);
					description += "...";
				}
				jsonObj.put("description", description);
			}	
			
			if(customPayloadFields_ht != null && !customPayloadFields_ht.isEmpty() && jsonObj != null){
				for(Iterator eachKey = customPayloadFields_ht.keySet().iterator(); eachKey.hasNext();){
					String key = (String)eachKey.next();
					jsonObj.put(key, customPayloadFields_ht.get(key));
				}
			}
			
			String eventPayload = jsonObj.toString();
			
			post = new HttpPost(moogWebhookURL);
			post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type","application/json");
            post.setHeader("Authorization", encodedAuth);
            post.setEntity(new StringEntity(eventPayload,"UTF-8"));
    		connect();
    		response = client.execute(post);
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			BufferedReader br = new BufferedReader(
	                new InputStreamReader((response.getEntity().getContent())));
	 
			String output = "";
			StringBuffer stringBuffer = new StringBuffer();
	
			while ((output = br.readLine()) != null) {
				stringBuffer.append(output);
			}
			if(statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK){
				if(stringBuffer!=null){
					JSONObject jo = new JSONObject();
					JSONTokener jt = new JSONTokener(stringBuffer.toString());
					while(jt.more())
						jo = (JSONObject)jt.nextValue();
			       
					if(jo != null && !jo.isEmpty()){
						// This value is the method's return; no other branch sets it.
						isSuccess = (Boolean)jo.get("success");
						
						if(isSuccess){
							if(logEnabled) sop("INFO : Ticket has been updated successfully. Details->  Priority : "+priority +" Component Type : "+componentType+
									" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
						}else{
							if(stringBuffer!=null){
								if(logEnabled) sop("INFO: Update Ticket - Response status: "+statusCode +" Response Data: "+stringBuffer.toString());
							}else{
								sop("INFO: Update Ticket - Response status: "+statusCode);
							}
						}
					}
				}
			}else if(statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED){
				if(logEnabled) sop("ERROR : Failed while updating ticket..Please enter valid proxy credentials. Ticket details: Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}else if(statusCode == HttpStatus.SC_UNAUTHORIZED){
				if(logEnabled) sop("ERROR : Failed while updating ticket..Please enter valid Moogsoft credentials. Ticket details: Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}else{
				if(logEnabled) sop("ERROR : Failed while updating ticket.."+stringBuffer.toString() +" Priority : "+priority +" Component Type : "+componentType+
						" Component name : "+componentName+" Layer : "+layer+ " Problem Description : "+problemDescription);
			}
		}
		catch(Throwable t){
			if(logEnabled) sop("ERROR : Failed while updating ticket... "+t.getMessage());
			t.printStackTrace();
		}
		finally{

			if(client!=null){
				client.getConnectionManager().shutdown();
			}
			client = null;
		}

		return isSuccess;
	}


	//Builds the HTTP client, with an SSL connection manager for https webhook URLs
	private void connect() {
		try{
			if(client == null){
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(moogUser, moogPassword);
		         
				String protocol = "https";
				String hostname = moogWebhookURL;
				int port = 443;
				
				if(hostname != null && hostname.indexOf(":") > 0 && hostname.length() > hostname.indexOf(":")+3){
					protocol = hostname.substring(0, hostname.indexOf(":"));
					hostname = hostname.substring(hostname.indexOf(":")+3);
				}
				
			    
					// https uses the manager from doTheSsl and falls back to a default client if
					// that returns null. Every other protocol gets a default client.
					if(protocol != null && protocol.equalsIgnoreCase("https")){
						ClientConnectionManager conM = doTheSsl();
						if(conM != null){
							client = new DefaultHttpClient(conM);
						}else{
							client = new DefaultHttpClient();
						}
					}else{
						client = new DefaultHttpClient();
					}
					// The credentials are tied to the parsed hostname and port 443, whatever
					// protocol was found.
					client.getCredentialsProvider().setCredentials(new AuthScope(hostname, port), credentials);
				 
				}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	 }
	
	 /**
	  * Returns null if the SSL context cannot be built, and connect treats that as a signal to use
	  * a default client. Passing null key and trust managers to init makes the JSSE defaults
	  * apply. The registry maps https to port 443 through this context, and http to port 80 with
	  * plain sockets.
	  */
	 private ClientConnectionManager doTheSsl()
	 {
	  SingleClientConnManager mgr = null;
	 
	  try
	  {
	   SSLContext ctx = SSLContext.getInstance("SSL");
	 
	   //Default trust managers validate the server certificate
	   ctx.init(null, null, new SecureRandom());
	 
	   SSLSocketFactory ssf = new SSLSocketFactory(ctx);
	   Scheme httpsScheme = new Scheme("https", 443, ssf);
	   SchemeRegistry registry = new SchemeRegistry();
	   registry.register(httpsScheme);
	   registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
	   // Holding a single connection is enough because each client sends one request and is then
	   // shut down.
	   mgr = new SingleClientConnManager(registry);
	  }
	  catch(Exception ex)
	  {
		  ex.printStackTrace();
	  }
	 
	  return mgr;
	 }

	
}
