/*
 * Sends monitoring alarms to an event management web service over SOAP. createTicket turns an
 * alarm's parameter array into an event and returns that event's ID as the ticket number, and
 * updateTicket resolves the same event once the alarm's priority is Normal. Configuration arrives
 * as a Hashtable through the constructor or updateInitParams, and setGlobalValues stores it in
 * instance fields that every later call reads, so it must run before tickets are sent. Each ticket
 * call builds a fresh service proxy and installs a JVM-wide Authenticator. It reports its outcome
 * through logging and its return value, not exceptions. Summary and description come from
 * templates filled by getFormattedData, and the configuration item is looked up in an ini file by
 * searchForCIInfo.
 */
package obdaBex;

import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import net.atos.esb.schemas.common.AuthenticationType;
import net.atos.esb.schemas.common.HeaderBaseType;
import net.atos.esb.schemas.common.HeaderOptionalDestinationType;
import net.atos.esb.schemas.common.ReturnType;
import net.atos.esb.schemas.event.ConfigItemIDType;
import net.atos.esb.schemas.event.ConfigItemIDTypeEnumType;
import net.atos.esb.schemas.event.EventClassType;
import net.atos.esb.schemas.event.EventKeyType;
import net.atos.esb.schemas.event.EventResolveType;
import net.atos.esb.schemas.event.EventTimeType;
import net.atos.esb.schemas.event.EventType;
import net.atos.esb.schemas.event.EventTypeEnumType;
import net.atos.esb.schemas.event.StatusNotificationSubscriptionEnumType;
import net.atos.esb.schemas.event.TroubleTicketPriorityEnumType;
import net.atos.esb.schemas.event.TroubleTicketType;
import net.atos.esb.wsdl.esbeventservice.CreateEventFault;
import net.atos.esb.wsdl.esbeventservice.ResolveEventFault;
import net.atos.esb.wsdl.esbeventservice.ServiceEventManagemen;
import net.atos.esb.wsdl.esbeventservice.ServiceEventManagemen_Service;

/**
 * logEnabled, sop, replace and isServiceHost are not declared here, so they come from the
 * TTIntegrationWrapper hierarchy.
 */
public class ATFIntegrator extends TTIntegrationWrapper
{
	/**
	 * Pattern for the alarm start time in param[14]. Text that does not match leaves the event's
	 * occurrence time null instead of failing the call.
	 */
	private  String alarmDateFormat = "MMM dd, yyyy HH:mm:ss";
	/**
	 * Supplies the time zone in which alarm start times are parsed. The parsed instant is then
	 * sent in UTC by dateToXMLGregorianCalendar.
	 */
	private  EgDateInfo date		=	new EgDateInfo();
	/**
	 * Holds "test:measure" keys built from AvailabilityMeasureList. While it is null, no event is
	 * classed as an availability event.
	 */
	private 	HashSet         testAndMeasure_hs        	= null;
	/**
	 * Description template used when DescriptionFormat is blank. getFormattedData fills its
	 * $-placeholders.
	 */
	private     String      	DefaultDescFormat	=	" Priority :$prior  Component : $cname  Component  Type : $ctype  Layer : $layer  Problem  Description : $pdesc";
	
	/**
	 * SOAP address the port is pointed at. If the parameter is absent (null), setGlobalValues
	 * derives it from the WSDL URL.
	 */
	private String 		WS_EndpointURLLocation					=  null;
	private String 		WS_ServiceName							= 	"";	
	private String		availabilityMeasureStr					= 	"";
	private String 		category								= 	"";
	private String		descriptionFormat						= 	"";
	private String 		eventSender								=   "";
	private String 		eventSenderType							= 	"";
	private String		password								=	"";
	private String 		priorityForCritical						= 	"";
	private String 		priorityForMajor						= 	"";
	private String 		priorityForMinor						= 	"";
	private String		statusForAbnormal						= 	"Active";
	private String 		statusForNormal						    = 	"Resolved";
	private String      statusNotificationSubscription			=	"";
	private String 		strAuthKey								=	"";
	/**
	 * setGlobalValues replaces this initial template with whatever ticketTitleFormat holds, null
	 * included. For a null or empty template, getFormattedData falls back to the problem
	 * description.
	 */
	private String 		summaryFormat							=	"$prior - $ctype / $cname  - $pdesc";
	private String 		targetNamespace							=	"";
	private String		userName								=	"";
	private String		workGroup								=	"";
	private String      timeoutStr								=   "";
	
	/**
	 * Character limits for description and summary. setGlobalValues replaces both, defaulting to
	 * 4000 and 255 when the parameters are empty, missing or not numeric.
	 */
	private  int MAX_DESC_SIZE								=	1024;
	private  int MAX_TITLE_SIZE								=	255;
	/**
	 * Timeout in milliseconds, written into the JAX-WS request context for both connecting and
	 * waiting on a reply.
	 */
	private int timeout										= 60000;
	/**
	 * Each instance keeps its own service name and addresses, set by its setGlobalValues.
	 */
	private QName qName								= null;
	/**
	 * Part of WSDL_URL before its first "?". It is used only to derive the default SOAP location.
	 */
	private String ENDPOINT_URL 								=  "";	
	private String WSDL_URL							= 	"";
	
	
	/**
	 * Any exception during setup is logged and dropped. A bad configuration therefore yields an
	 * instance with partly default fields rather than a failed construction.
	 */
	public ATFIntegrator( Hashtable param_ht )
	{
		try	{       
				// set up the ATF parameters
				setGlobalValues( param_ht );					
	        }catch(Throwable th) {
			if(logEnabled) sop("ERROR: Got an exception, while setting Global Values in ATF Integrator"+th.getMessage());
		}
	}

	/**
	 * Update the init parameters into ATF 
	 */
	@Override
	public void updateInitParams( Hashtable param_ht )
	{
		// Unlike the constructor, this path lets exceptions from setGlobalValues, such as a
		// ClassCastException for a non-String value, reach the caller.
		setGlobalValues(param_ht);
	}

	/**
	 * Every setting is overwritten on each call, and Hashtable.get makes a missing key null before
	 * the defaults below apply. The next createTicket or updateTicket sees the new values.
	 */
	public void setGlobalValues(Hashtable paramHt)
	{
		WSDL_URL 		= (String ) paramHt.get("wsdl_url");
		userName 		= (String ) paramHt.get("user");
		password 		= (String ) paramHt.get("password");
		eventSender 	= (String ) paramHt.get("eventSender");
		eventSenderType = (String ) paramHt.get("eventSenderType");
		workGroup 		= (String ) paramHt.get("workGroup");
		category 		= (String ) paramHt.get("category");
		summaryFormat 	= (String ) paramHt.get("ticketTitleFormat");
		descriptionFormat = (String ) paramHt.get("DescriptionFormat");	
		targetNamespace   = (String ) paramHt.get("WSDL_targetNamespace");
		WS_ServiceName   = (String ) paramHt.get("WSDL_ServiceName");
		WS_EndpointURLLocation   = (String ) paramHt.get("WSDL_EndpointURLLocation");
		availabilityMeasureStr   = (String ) paramHt.get("AvailabilityMeasureList");
		statusNotificationSubscription = (String ) paramHt.get("statusNotificationSubscription");
		timeoutStr 			= (String ) paramHt.get("timeout");
					
		try
		{
			// A non-numeric value prints a trace and keeps the previous timeout, 60000 ms on the
			// first call.
			if (timeoutStr != null && !timeoutStr.equals(""))			
				timeout = Integer.parseInt(timeoutStr);
				
		}catch(Exception e) {
					e.printStackTrace();
		}
		
		// Validate Status Notification Subscription 
	    if(statusNotificationSubscription == null || statusNotificationSubscription.trim().length() == 0 ) 
	    	statusNotificationSubscription = "NEVER";				
						
		String  title_len		= (String)paramHt.get("titleLength");
		String  desc_len		= (String)paramHt.get("descriptionLength");	
				
		// An empty string takes the default here. A missing value stays null, and
		// Integer.parseInt(null) then throws NumberFormatException, so the catch below gives it
		// the same default.
		if(title_len != null && title_len.length() == 0 ) title_len ="255";//Default title length
		if(desc_len != null && desc_len.length() == 0 )   desc_len ="4000";//Default desc length
				
		try
		{
			MAX_TITLE_SIZE  = Integer.parseInt(title_len);			
		}catch(NumberFormatException nfe) { MAX_TITLE_SIZE = 255; } //Default title length
		
		try
		{
			MAX_DESC_SIZE = Integer.parseInt(desc_len);			
		}catch(NumberFormatException nfe) { MAX_DESC_SIZE = 4000;} //Default desc length
		
		// Set the global values for Priority.
		setGlobalValuesForPriority(paramHt);
		
		// Blank namespace and service name fall back to fixed values, so the QName built below
		// never gets empty parts from configuration.
		if(targetNamespace ==null || targetNamespace.length()==0)
		{
			targetNamespace = "http://esb.atos.net/wsdl/ESBEventService";
		}
		if(WS_ServiceName ==null || WS_ServiceName.length()==0)
		{
			WS_ServiceName = "ServiceEventManagemen";
		}
		// ENDPOINT_URL = wsdl url before the "?" character
		if(WSDL_URL != null && WSDL_URL.indexOf("?")>-1)
		{
			// For a WSDL URL ending in "svc?wsdl", ENDPOINT_URL ends in "svc", and the default
			// location is that plus "?SOAP". A configured location, even an empty string, is kept
			// as given.
			ENDPOINT_URL = WSDL_URL.substring(0, WSDL_URL.indexOf("?"));
			if(WS_EndpointURLLocation == null)
			{
				WS_EndpointURLLocation = ENDPOINT_URL+"?SOAP";
			}
		}else
		{
			// Without a "?" the endpoint fields keep their earlier values. The ticket calls still
			// try WSDL_URL as it stands.
			if(logEnabled) sop("ERROR: Invalid WSDL URL: "+WSDL_URL);
		}
		// Rebuilt on every configuration, so a changed namespace or service name applies to the
		// next proxy.
		qName   = new QName(targetNamespace,WS_ServiceName);
		
		// Get TestAndMeasure names into Hash set
		if(availabilityMeasureStr != null )
		{
			// The list is split on commas and each entry trimmed, e.g. " HttpTest:Avail , Ping:Up"
			// gives {"HttpTest:Avail", "Ping:Up"}. A new set replaces the old one, but when the
			// parameter is absent the previous set stays.
			StringTokenizer tokens_fields	= new StringTokenizer(availabilityMeasureStr,",");
			testAndMeasure_hs				= new HashSet();
			
			while (tokens_fields.hasMoreTokens()) 
			{
				String testAndMeasure=tokens_fields.nextToken();
				if(testAndMeasure != null) 
				{
					testAndMeasure = testAndMeasure.trim();
					testAndMeasure_hs.add(testAndMeasure);
				}
			}//END: While
		}//END: If
		
	}

	/**
	 * Set the Priority for alarm severities
	 */
	public void setGlobalValuesForPriority( Hashtable paramHt )
	{
		// A null table keeps the current values and only applies the defaults below to blank ones.
		if(paramHt != null)
		{
			priorityForCritical		= (String) paramHt.get("priorityForCritical");
			priorityForMajor		= (String) paramHt.get("priorityForMajor");
			priorityForMinor		= (String) paramHt.get("priorityForMinor");
		}
		
			// Blank or missing mappings default to High for Critical and Medium for Major and
			// Minor. getMappedPriority reads these fields.
			priorityForCritical		= (priorityForCritical != null && priorityForCritical.trim().length() > 0)? priorityForCritical:"High";	
			priorityForMajor		= (priorityForMajor != null && priorityForMajor.trim().length() > 0)? priorityForMajor:"Medium";	
			priorityForMinor		= (priorityForMinor != null && priorityForMinor.trim().length() > 0)? priorityForMinor:"Medium";


	}
	/**
	 * Set the Status for alarm severities
	 */
	public void setGlobalValuesForStatus(Hashtable paramHt)
	{
		// A null table keeps the current values. Blank ones then fall back to Active and Resolved.
		// setGlobalValues does not call this method, so these fields change only through a direct
		// call.
		if(paramHt != null)
		{
			statusForAbnormal		= (String) paramHt.get("statusForAbnormal");
			statusForNormal			= (String) paramHt.get("statusForNormal");
		}
		
			statusForAbnormal		= (statusForAbnormal != null && statusForAbnormal.trim().length() > 0)? statusForAbnormal:"Active";	
			statusForNormal			= (statusForNormal != null && statusForNormal.trim().length() > 0)? statusForNormal:"Resolved";	
	}
	
	/**
	 * Implementation of ATF Ticket Creation.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public String createTicket(Object[] param) throws IOException
	{
	    		
		String timeSentXML				= "";
		String description             	= "";		
		String summary                  = "";			
		String ciName					= "";		
	    String severityMapped 			= "";	
		String status 					= "";
		String testAndMeasure			= "";
		String priority					= "";
		String componentType			= "";
		String componentName			= "";
		String layer					= "";
		String problemDescription		= "";
		String eventId					= "";		
		String user						= "";		
		String service					= "";						
		String ticketDetails			= "";
		String startTime				= "";				
		String ticket					= "";
		ReturnType						returnType = null;
		EventClassType eventClass 		= new EventClassType();
		Hashtable message_ht					= null;
		XMLGregorianCalendar timeOccurredXML = null;
		EventKeyType eventKey	 = null;		
		try
		{
			// Positions read here are 0 priority, 2 service, 3 component type, 4 component name, 5
			// layer, 6 problem description, 8 user, 9 event ID, 11 test-and-measure list and 14
			// start time. A non-String element throws ClassCastException, which the Throwable
			// handler turns into an empty ticket.
			eventId				= (String )param[9];		
			testAndMeasure		= (String) param[11];	
			priority 			= (String)param[0];	
			startTime           = (String) param[14];
			
			componentType       = (String) param[3];
			componentName		= (String) param[4];
			layer				= (String) param[5];
			problemDescription	= (String) param[6];
			try
			{
				// A parse failure is printed and leaves timeOccurredXML null. The event is still
				// sent, with only the sent time filled.
				SimpleDateFormat simpledateformat = new SimpleDateFormat(alarmDateFormat);

				if(date!=null&&simpledateformat!=null)
				{ 
					simpledateformat.setTimeZone(date.getTimeZone());			
					timeOccurredXML = dateToXMLGregorianCalendar(simpledateformat.parse(startTime));	
				}
		    }catch(ParseException ex){
			    System.out.println("[ATFIntegrator class] Got an ParseException while date parsing. Date: "+" Error msg: "+ex.getMessage());
		    }catch(Exception ex){
				System.out.println("[ATFIntegrator class] Got an Exception while date parsing. Date: "+" Error msg: "+ex.getMessage());
			}
			// The configuration item name is the component name up to its first colon, e.g.
			// "db01:1521" gives "db01". Without a colon the whole name is used, and a null name
			// leaves it empty.
			if( componentName != null && componentName.indexOf(":")>-1)
			{
				ciName = componentName.substring(0,componentName.indexOf(":"));
			}else if(componentName != null)
			{
				ciName = componentName;
			}
			
			// The plain-text alarm details built here appear only in log lines. They are not sent
			// to the service.
			StringBuffer detailsSB = new StringBuffer();
			detailsSB.append(" ");
			detailsSB.append("Priority: ").append(priority);
			detailsSB.append(" ");
			detailsSB.append("Component Type: ").append(componentType);
			detailsSB.append(" ");
			detailsSB.append("Component Name: ").append(componentName);
			detailsSB.append(" ");
			detailsSB.append("Layer: ").append(layer);
			detailsSB.append(" ");
			detailsSB.append("Problem Description: ").append(problemDescription);
			service							= (String) param[2];
			user							= (String) param[8];
									
			ticketDetails  = detailsSB.toString();
			
			// If the result is null or empty, summary and description keep their empty defaults.
			// The description becomes the event's message text.
			message_ht = getFormattedData( param );
						
			if( message_ht !=  null && !message_ht.isEmpty() )
			{
				summary					    = (String) message_ht.get("summary");		
				description                 = (String) message_ht.get("description");
				
			}	
			
			// Get the Mapped Severity
			severityMapped = getMappedPriority(priority);
			
			//Getting the Authentication
			Authenticator.setDefault(
					new Authenticator() {
						// Authenticator.setDefault makes this callback JVM-wide, so it answers only
						// challenges from the host of the WSDL or of the endpoint location, the WSDL
						// download below among them. It reads userName and password only when a
						// challenge comes, so a later setGlobalValues changes what it returns.
						protected PasswordAuthentication getPasswordAuthentication() {
							if (!isServiceHost(getRequestingHost(), WSDL_URL, WS_EndpointURLLocation))
								return null;
							return new PasswordAuthentication(userName,password.toCharArray());
							}
					}
					);			

			// A new proxy is built on every call from WSDL_URL and qName. A null or malformed
			// WSDL_URL throws here, and the call ends with an empty ticket.
			ServiceEventManagemen_Service eventService = new ServiceEventManagemen_Service(new URL(WSDL_URL),qName);
			ServiceEventManagemen port =   eventService.getEndpointSOAP11();			
			
			BindingProvider bp = ( BindingProvider ) port;			
			Map requestContext = bp.getRequestContext();
			// The address from the WSDL is replaced by WS_EndpointURLLocation. The same timeout is
			// stored under several property names, each used by a different JAX-WS runtime.
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, WS_EndpointURLLocation);			
			requestContext.put("com.sun.xml.ws.developer.JAXWSProperties.CONNECT_TIMEOUT", new Integer(timeout));//timeout in millis	
			requestContext.put("com.sun.xml.ws.connect.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.ws.internal.connect.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.ws.request.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.internal.ws.request.timeout", new Integer(timeout));		
		    
			
			// Credentials travel both in the SOAP header sent with createEvent and through the
			// Authenticator for HTTP challenges.
			AuthenticationType authentication = new AuthenticationType();
			authentication.setUserName(userName);
			authentication.setPassword(password);
			HeaderBaseType headerBase = new HeaderBaseType();
			headerBase.setAuthentication(authentication);
			
			//setEventKey  
			eventKey = new EventKeyType();
			eventKey.setEventID(eventId);
			eventKey.setEventSender(eventSender);
			
			
			HeaderOptionalDestinationType headerOptionalDestinationType = new HeaderOptionalDestinationType();
			headerOptionalDestinationType.setAuthentication(authentication);
			
			// The event class joins event ID, raw priority and full component name with "#", e.g.
			// "1001#Critical#db01:1521".
			String eventClassStr = eventId +"#"+priority+"#"+componentName;
			eventClass.setEventClass(eventClassStr);
		    eventClass.setEventSenderType(eventSenderType);
		    eventClass.setEventHostname(componentName);
		    eventClass.setEventMessageText(description);
		    
		    // A null test-and-measure list makes the tokenizer in the check throw
		    // NullPointerException, which ends the call with an empty ticket.
		    if(isEventRelatedtoAvailabilityMeasure(testAndMeasure))
		    {
		    	eventClass.setEventType(EventTypeEnumType.AVAILABILITY);
		    }else
		    {
		    	eventClass.setEventType(EventTypeEnumType.PERFORMANCE);
		    }
		    eventClass.setEventSeverity(priority);
						  
			HashMap ciHashMap   			= searchForCIInfo(ciName);
			String ciID 					= "";
			String idType					= "CIID";
			String configItemSource			= "";
			
			// searchForCIInfo returns a filled map on every path that completes. These local
			// defaults apply only when it returns null.
			if(ciHashMap != null)
			{
				ciID					= (String) ciHashMap.get("id");
				idType					= (String) ciHashMap.get("idType");
				configItemSource		= (String) ciHashMap.get("configItemSource");
			}
			
			ConfigItemIDType configItemIDType = new ConfigItemIDType();
			// idType must be a name that ConfigItemIDTypeEnumType.valueOf accepts. An ini value
			// such as "CI9#" yields an empty type, valueOf throws, and the call ends with an empty
			// ticket.
			configItemIDType.setIdType(ConfigItemIDTypeEnumType.valueOf(idType));
			configItemIDType.setConfigItemSource(configItemSource);
			configItemIDType.setId(ciID);
			
			//from server date 
			XMLGregorianCalendar timeSent = dateToXMLGregorianCalendar(new Date());					
					
			// Occurrence time comes from the alarm's start time and sent time from the server
			// clock. Both are expressed in UTC.
			EventTimeType eventTimeType = new EventTimeType();
			eventTimeType.setTimeOccured(timeOccurredXML);
			eventTimeType.setTimeSent(timeSent);
			
			TroubleTicketType troubleTicket = new TroubleTicketType();										
			// Category and workgroup are sent only when set to something other than blank, "none"
			// or "$unconfigured", ignoring case.
			if(category !=null && ! category .trim().equalsIgnoreCase("$unconfigured") && !category .trim().equalsIgnoreCase("none") &&  !category .trim().equals(""))
			{
				troubleTicket.setCategory(category); 
			}
			if(workGroup != null && !workGroup.trim().equalsIgnoreCase("$unconfigured")  && !workGroup.trim().equalsIgnoreCase("none") && !workGroup.trim().equals("") ) 
			{
				troubleTicket.setWorkgroup(workGroup);
			}
			severityMapped = getMappedPriority(priority);
			// Only a mapped value of High or Medium, in any case, sets the ticket priority. Anything
			// else, such as an unmapped "Normal", leaves the priority unset.
			if(severityMapped != null && ( severityMapped.trim().equalsIgnoreCase("High") ||  severityMapped.trim().equalsIgnoreCase("Medium") ))
			{
				troubleTicket.setPriority(TroubleTicketPriorityEnumType.fromValue(severityMapped.trim().equalsIgnoreCase("High") ? "High" : "Medium"));
			}
						
			EventType event = new EventType();
			event.setEventClass(eventClass);
			event.setEventKey(eventKey);
			event.setEventTime(eventTimeType);
			event.setConfigItemID(configItemIDType);
			event.setTroubleTicket(troubleTicket);
						
			
			Holder<HeaderOptionalDestinationType> authenticationHeader = new Holder<HeaderOptionalDestinationType>();
			authenticationHeader.value = headerOptionalDestinationType;
			
			// Unknown subscription values fall back to NEVER
			if (statusNotificationSubscription != null && !statusNotificationSubscription.trim().equals("ALWAYS") 
				&& !statusNotificationSubscription.trim().equals("RESOLVE") && !statusNotificationSubscription.trim().equals("NEVER") )
            {
                // The field itself is overwritten, so an unknown configured value stays NEVER for
                // all later calls until setGlobalValues runs again.
                statusNotificationSubscription = "NEVER";
            }
			
			// Surrounding spaces pass the check above, because both the check and the value handed
			// to fromValue are trimmed.
			returnType = port.createEvent(authenticationHeader, StatusNotificationSubscriptionEnumType.fromValue(statusNotificationSubscription.trim()), event);
			
				if( returnType != null )
				{
					// Get the event Info
					String returnCode = returnType.getReturnCode();
					// SIA-0000, SIA-0004 and SIA-0006 all count as success and make the event ID
					// the ticket number. Any other code, a null code or a null reply leaves the
					// result empty.
					if( returnCode != null && (returnCode.equalsIgnoreCase("SIA-0000") || returnCode.equalsIgnoreCase("SIA-0004") || returnCode.equalsIgnoreCase("SIA-0006")) )
					{
						if(logEnabled) sop("INFO: Ticket has been created successfully...  Ticket Details-> Ticket Number: "+returnType.getDetail()+ " Event ID: "+ eventId+" "+ticketDetails);
						ticket = eventId;
					}else 
					{
						if(logEnabled) sop("Error: Ticket creation got failed with following ReturnCode :: "+returnCode+" Details: "+returnType.getDetail()+" Ticket Details->  "+ticketDetails);							
					}						
				}				
			
		}catch( CreateEventFault e)
		{
			// A service fault is logged with its return code and detail, and the ticket stays
			// empty.
			ReturnType faultInfo = e.getFaultInfo();
			if(logEnabled) sop("Error: Ticket creation got failed with following error message :: ReturnCode: "+faultInfo.getReturnCode()+" Details: "+faultInfo.getDetail());			
		}catch( Throwable th )
		{
			// Every other failure is logged and its trace printed. Nothing is rethrown, although
			// IOException is declared.
			if(logEnabled) sop("Error: Ticket creation got failed with following error message :: "+th.getMessage());			
			th.printStackTrace();
		}	
		
			
		// Returns an empty string on any failure, otherwise param[9]. updateTicket needs that same
		// value back as ticketNumber to address the event.
		return ticket;
	}

	/**
	 * Update ticket is not possible, since ATF REST API is not supporting update action. 
	 * For Alert normalization we use resolve action.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean updateTicket(String ticketNumber, Object[] param) throws IOException
	{				
		String description             	= "";		
		String summary                  = "";		
		String user						= "";
		String timeSentXML				= "";
		String severityAlert			= "";					
		String status 					= "";
		String priority					= "";

		String componentType			= "";
		String componentName			= "";
		String layer					= "";
		String problemDescription		= "";
		String ticketDetails			= "";
		boolean result 					= false;
		
		String startTime				= "";	
		XMLGregorianCalendar timeOccurredXML = null;
		try
		{
			// Priority, component fields and start time come from the same positions createTicket
			// reads. The event ID comes from ticketNumber rather than param[9].
			priority 			= (String)param[0];	
			startTime           = (String) param[14];			
			componentType       = (String) param[3];
			componentName			= (String) param[4];
			layer				= (String) param[5];
			problemDescription	= (String) param[6];
			StringBuffer detailsSB = new StringBuffer();
			detailsSB.append(" ");
			detailsSB.append("Priority: ").append(priority);
			detailsSB.append(" ");
			detailsSB.append("Component Type: ").append(componentType);
			detailsSB.append(" ");
			detailsSB.append("Component Name: ").append(componentName);
			detailsSB.append(" ");
			detailsSB.append("Layer: ").append(layer);
			detailsSB.append(" ");
			detailsSB.append("Problem Description: ").append(problemDescription);
			ticketDetails  = detailsSB.toString();
						
			// As in createTicket, a start time that fails to parse leaves the occurrence time null
			// without stopping the resolve.
			try
			{
				SimpleDateFormat simpledateformat = new SimpleDateFormat(alarmDateFormat);

				if(date!=null&&simpledateformat!=null)
				{ 
					simpledateformat.setTimeZone(date.getTimeZone());			
					timeOccurredXML = dateToXMLGregorianCalendar(simpledateformat.parse(startTime));	
				}
		    }catch(ParseException ex){
			    System.out.println("[ATFIntegrator class] Got an ParseException while date parsing. Date: "+" Error msg: "+ex.getMessage());
		    }catch(Exception ex){
				System.out.println("[ATFIntegrator class] Got an Exception while date parsing. Date: "+" Error msg: "+ex.getMessage());
			}
					
		  // Only a Normal priority, in any case, resolves the event. Every other priority is
		  // logged as skipped and returns false without contacting the service.
		  if( priority != null && priority.equalsIgnoreCase("Normal"))
		  {  
			int flag = 1;							
			
			String resolveEvent = "resolve";
			
			//Getting the Authentication
			Authenticator.setDefault(
					new Authenticator() {
						// Same host-limited callback as in createTicket. It replaces whatever
						// default Authenticator was installed before.
						protected PasswordAuthentication getPasswordAuthentication() {
							if (!isServiceHost(getRequestingHost(), WSDL_URL, WS_EndpointURLLocation))
								return null;
							return new PasswordAuthentication(userName,password.toCharArray());
							}
					}
					);			

			// Built fresh for each resolve, with the same endpoint override and timeouts as
			// createTicket.
			ServiceEventManagemen_Service eventService = new ServiceEventManagemen_Service(new URL(WSDL_URL),qName);
			ServiceEventManagemen port =   eventService.getEndpointSOAP11();			
			
			BindingProvider bp = ( BindingProvider ) port;			
			Map requestContext = bp.getRequestContext();
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, WS_EndpointURLLocation);		
			requestContext.put("com.sun.xml.ws.developer.JAXWSProperties.CONNECT_TIMEOUT", new Integer(timeout));//timeout in millis	
			requestContext.put("com.sun.xml.ws.connect.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.ws.internal.connect.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.ws.request.timeout", new Integer(timeout));
			requestContext.put("com.sun.xml.internal.ws.request.timeout", new Integer(timeout));
		    
			AuthenticationType authentication = new AuthenticationType();
			authentication.setUserName(userName);
			authentication.setPassword(password);
			HeaderBaseType headerBase = new HeaderBaseType();
			headerBase.setAuthentication(authentication);	
			
			//setEventKey  
			EventKeyType eventKey = new EventKeyType();
			// The key must match the one createTicket sent: the ticket number plus the current
			// eventSender. If eventSender changed between the two calls, the key differs.
			eventKey.setEventID(ticketNumber);
			eventKey.setEventSender(eventSender);
			
						
			HeaderOptionalDestinationType headerOptionalDestinationType = new HeaderOptionalDestinationType();
			headerOptionalDestinationType.setAuthentication(authentication);
			
			
		//from server date 
			XMLGregorianCalendar timeSent = dateToXMLGregorianCalendar(new Date());					
					
			EventTimeType eventTimeType = new EventTimeType();
			eventTimeType.setTimeOccured(timeOccurredXML);
			eventTimeType.setTimeSent(timeSent);
			
			
			// A resolve request carries only the event key and times, with no class, configuration
			// item or trouble-ticket data.
			EventResolveType eventResolveType = new EventResolveType();
			eventResolveType.setEventKey(eventKey);
			eventResolveType.setEventTime(eventTimeType);
					
			
			Holder<HeaderOptionalDestinationType> authenticationHeader = new Holder<HeaderOptionalDestinationType>();
			authenticationHeader.value = headerOptionalDestinationType;
			
			// Calling the resolve method.
			ReturnType returnType;			
			
				returnType = port.resolveEvent(authenticationHeader, eventResolveType);	
				// Only SIA-0000 counts as success here, a narrower set than in createTicket. A
				// null return code throws NullPointerException, which the Throwable handler
				// catches, so the result stays false.
				if( returnType != null  )
				{
					// Get the event Info
					if( returnType.getReturnCode().equalsIgnoreCase("SIA-0000") )
					{
						if(logEnabled) sop("INFO: Ticket has been resolved successfully...  Ticket Details-> Ticket Number: "+returnType.getDetail()+ " Event ID: "+ ticketNumber+" "+ticketDetails);
						result = true;
					}else 
					{
						if(logEnabled) sop("Error: Failed to resolve the Ticket with following ReturnCode :: "+returnType.getReturnCode()+" Detail: "+returnType.getDetail()+" Ticket Details->  "+ticketDetails);
					}						
				}
				
		  }else{			
			if(logEnabled) sop("INFO: Ticket updation got skipped(since ATF REST API is not supporting update action). Details-> Event ID: "+ticketNumber+" "+ticketDetails);
			result = false;
		}	
			
		}catch( ResolveEventFault e)
		{
			// A service fault is logged with its code, the event ID and the detail, and yields
			// false.
			ReturnType faultInfo = e.getFaultInfo();
			if(logEnabled) sop("Error: Failed to resolve ticket. with following error message :: ReturnCode: "+faultInfo.getReturnCode()+" Event ID: "+ticketNumber+" Details: "+faultInfo.getDetail());
			result = false;
		}catch( Throwable th )
		{
			// Other errors are logged with the ticket number. The result stays false, because it
			// becomes true only after a success code.
			if(logEnabled) sop("ERROR: Failed to resolve ticket. with following error message :: "+th.getMessage()+" Ticket Details->  Event ID: "+ticketNumber+" "+ticketDetails);			
			th.printStackTrace();
		}			
		return result;
		
	}
		
	
	/**
	 * Get's the mapped severity by priority
	 * @param priority
	 * @return severityMapped
	 */
	private String getMappedPriority( String priority )
	{
		// Critical, Major and Minor, in any case, map to the configured priorities, so with
		// defaults "critical" gives "High". Any other value, such as "Normal", and null are
		// returned unchanged.
		String severityMapped = priority;
		
		if(severityMapped != null)
		{
			if(severityMapped.equalsIgnoreCase("Critical")) {
				severityMapped = priorityForCritical;
			}else if(severityMapped.equalsIgnoreCase("Major")) {
				severityMapped = priorityForMajor;
			}else if(severityMapped.equalsIgnoreCase("Minor")) {
				severityMapped = priorityForMinor;
			}
		}
		return severityMapped;
	}
	
	/**
	 * Get's the formatted data
	 * @param param
	 * @return formattedData
	 */
	private Hashtable getFormattedData( Object[] param )
	{
		String formatedStr = "";
		Hashtable formattedData = null;
		
		String priority					= (String)param[0];		
		String service					= (String) param[2];
		String componentType			= (String) param[3];
		String componentName			= (String) param[4];
		String layer					= (String) param[5];
		String problemDescription		= (String) param[6];
		// $starttime takes param[7], not the param[14] that createTicket parses for the event
		// time.
		String startTime				= (String) param[7];
		String user						= (String) param[8];
		
		try
		{
			formattedData = new Hashtable();
						
			//Setting Summary and Description
			if(descriptionFormat != null && !descriptionFormat.equals(""))
			{
				// Setting configured format
				formattedData.put("description",descriptionFormat);
			}else
				formattedData.put("description",DefaultDescFormat);
				
			// A blank title template makes the raw problem description the summary. That text is
			// still substituted and truncated below like any template.
			if(summaryFormat != null && !summaryFormat.equals(""))
			{					
				// Setting configured format
				formattedData.put("summary",summaryFormat);
			}else
				formattedData.put("summary",problemDescription);				
			
					
			// Both keys are present, so the loop visits summary and description once each. put on
			// an existing key is not a structural change, so writing back while iterating the key
			// set leaves the iterator valid.
			if( formattedData!= null && !formattedData.isEmpty() )
			{
				Set keySet = formattedData.keySet();
				Iterator iterator = keySet.iterator();
				while (iterator.hasNext()) 
				{
					String key = (String) iterator.next();
					String statement = (String) formattedData.get(key);
					if(key != null && statement != null)
					{
						// Setting Component Name 
						if( statement.indexOf("$cname") > -1)
						{
							// Each placeholder present in the text is passed to replace with its
							// value. The indexOf checks are case-sensitive, so "$Service" is
							// recognized but "$service" is not.
							statement = replace(statement,"$cname",componentName);
						}
						
						// Setting Component Type
						if( statement.indexOf("$ctype") > -1)
						{
							statement = replace(statement,"$ctype",componentType);
						}
						
						// Setting Priority 
						if( statement.indexOf("$prior") > -1)
						{
							statement = replace(statement,"$prior",priority);
						}
						
						// Setting Problem Description 
						if( statement.indexOf("$pdesc") > -1)
						{
							statement = replace(statement,"$pdesc",problemDescription);
						}
						
						// Setting Layer
						if( statement.indexOf("$layer") > -1)
						{
							statement = replace(statement,"$layer",layer);
						}
						
						// Setting Starttime 
						if( statement.indexOf("$starttime") > -1)
						{
							statement = replace(statement,"$starttime",startTime);
						}						
					
						// Setting Service 
						if( statement.indexOf("$Service") > -1)
						{
							statement = replace(statement,"$Service",service);
						}
						
						// Setting User 
						if( statement.indexOf("$user") > -1)
						{
							statement = replace(statement,"$user",user);
						}
						
						// Do the required validation for Description and Summary
						if(key.equalsIgnoreCase("summary"))
						{
							// Over-long text is cut to the limit minus 4 and given "...", ending
							// one character under the limit. With MAX_TITLE_SIZE 255, a
							// 300-character title becomes 251 characters plus "...", 254 in all.
							if(statement.length() > MAX_TITLE_SIZE)
							{								
								statement = statement.substring(0,MAX_TITLE_SIZE-4)+"...";
							}
						}else if(key.equalsIgnoreCase("description")) 
						{
							if(statement.length() > MAX_DESC_SIZE)
							{								
								// A limit below 4 makes substring throw here, and the catch below
								// prints the error.
								statement = statement.substring(0,MAX_DESC_SIZE-4)+"...";
							}
						}					
						
						formattedData.put(key,statement);
					}	
				}	
			}
			
		}catch(Exception exp)
		{
			// An exception is printed, and the table is returned with whatever entries it held at
			// that point.
			exp.printStackTrace();
		}catch(Throwable th)
		{
			
		}
		
		
		// Null only if creating the table itself failed. Otherwise both keys are usually present.
		return formattedData;
	}
	
	/**
	 * Checks whether any "|"-separated entry of the given test and measure list
	 * matches a configured availability measure (test:measure).
	 */
	protected boolean isEventRelatedtoAvailabilityMeasure(String testAndMeasure_str )
	{
	 	boolean isAvailabilityMeasure = false;
	    
	    // Entries are split on commas. A null argument makes the tokenizer constructor throw
	    // NullPointerException.
	    StringTokenizer tokens_fields	= new StringTokenizer(testAndMeasure_str,",");	
	    Hashtable measuredEvent_ht  = new Hashtable();
		
		while (tokens_fields.hasMoreTokens()) 
		{			
			String nextToken  = tokens_fields.nextToken();
			StringTokenizer tokens =  new StringTokenizer(nextToken,"|");
			
			// Only the third and fourth "|"-tokens form the key, e.g. "a|b|HttpTest|Avail" gives
			// "HttpTest:Avail". StringTokenizer skips empty tokens, so "a||HttpTest|Avail" has
			// only three tokens and is ignored.
			if(tokens.countTokens() < 4)
			{
				continue;
			}
		    tokens.nextToken();
		    tokens.nextToken();
			String testTypeTemplateName 		= tokens.nextToken();
			String measureName 					= tokens.nextToken();
										
			String uniqKey = testTypeTemplateName+":"+measureName;
									
			// The first matching entry ends the loop with true. Without a configured set, every
			// entry fails and the result is false.
			if(  testAndMeasure_hs != null && testAndMeasure_hs.contains( uniqKey ))
			{
				isAvailabilityMeasure = true;
				break;
			}else
			{
				isAvailabilityMeasure = false;
			}
		}// END: While
		
		return isAvailabilityMeasure;
	}
	
	/**
	 * Get the CI id, type and source with respect to CI Name.
	 * @param ciName
	 * @return HashMap
	 */
	public HashMap searchForCIInfo( String ciName )
	{
		
		Object[] obj = null;
		String ciInfo					= "";
		String delimiterToken			= "#";
		String SECTION = "ATF_CI_MAPPING";		
		String file_separator			= System.getProperty("file.separator");
			
        // The mapping file path is rebuilt on every call from the install directory, under
        // manager/config.
        String ciNameFilePath			= EgInstallInfo.getInstallDir() + file_separator + "manager" + file_separator + "config" + file_separator + "eg_tt_ci_mapping.ini";                   
		File iniFile 					= new File(ciNameFilePath);
		IniFile	iniInstance 			= new IniFile(ciNameFilePath);
        
        // The value for ciName in section ATF_CI_MAPPING has the form id#idType#source.
        // "CI42#CIID#CMDB" gives id "CI42", type "CIID" and source "CMDB", while "CI42#CIID"
        // leaves the source empty. Text after a third "#" stays in the source.
        ciInfo 							= iniInstance.getValue(SECTION, ciName);
		HashMap map                    	= new HashMap();
		String idType 					= "";
		String id 						= "";
		String configItemSource			= "";
		String typeAndSource					= "";
		
		if(ciInfo != null && !ciInfo.trim().equals(""))
		{
			if( ciInfo.indexOf(delimiterToken) > -1)
			{
				id								= ciInfo.substring(0,ciInfo.indexOf(delimiterToken));
				typeAndSource							= ciInfo.substring(ciInfo.indexOf(delimiterToken)+1);
				if( typeAndSource != null && typeAndSource.indexOf(delimiterToken) > -1)
				{
					idType						= typeAndSource.substring(0,typeAndSource.indexOf(delimiterToken));
					configItemSource			= typeAndSource.substring(typeAndSource.indexOf(delimiterToken)+1);
				}else{
					idType						= typeAndSource;								
				}
				map.put("id",id);			
				map.put("idType",idType);				
				map.put("configItemSource",configItemSource);					
			}else
			{
				// A value without any "#" is not used as the id. The item is sent with an empty id
				// and type CIID.
				map.put("id",""); //Empty - idType will be considered as CIID
				map.put("idType","CIID");
				map.put("configItemSource","");
			}				
		}else 
		{
			// A missing or blank entry is printed to standard output and gets the same empty-id
			// CIID defaults, so the map carries all three keys.
			System.out.println("[ATFIntegrator class] INFO: CI entry is not found for component name ["+ciName+"] in eg_tt_ci_mapping.ini ");
			map.put("id","");
			map.put("idType","CIID");	//Default : CIID
			map.put("configItemSource","");
		}
						    
		return map;
	}
	
	/**
	 * Converts an instant to an XML calendar in UTC. Setting the zone after setTime keeps the
	 * instant and recomputes the fields, so the result carries offset zero.
	 */
	public static XMLGregorianCalendar dateToXMLGregorianCalendar(Date dateFromServer) {
		TimeZone UTCTime = TimeZone.getTimeZone("UTC");
		XMLGregorianCalendar gcFinalDate = null;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dateFromServer);
		gc.setTimeZone(UTCTime);
		try {
			gcFinalDate = DatatypeFactory.newInstance()
					.newXMLGregorianCalendar(gc);
		} catch (Exception e) {
			// A DatatypeFactory failure is printed and null is returned. A null date instead
			// throws from setTime, before this try.
			System.out.println("[ATFIntegrator class]Exception in conversion of Date to XMLGregorianCalendar"+e.getMessage());
		}

		return gcFinalDate;

	}
	
}
