/*
 * Creates, edits and resolves JIRA issues through the JIRA REST API, using a Jersey client with
 * HTTP Basic authentication. updateInitParams runs from the constructor and stores the connection,
 * project and template settings that every request reads. createTicket and updateTicket build the
 * summary and description with getFormattedData from the positional ticketParams array, and map
 * the priority through getMappedPriority. When the incoming priority is Normal, updateTicket then
 * looks up the configured workflow transition with getTransitionIDForTicket and applies it with
 * resolveTicket. Failures inside a request are caught and logged, so the caller gets an empty
 * ticket number or false.
 */
package obdaBex;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.glassfish.jersey.internal.util.Base64;

/**
 * Adapter plugged into TTIntegrationWrapper. Its public overrides are the entry points, and each
 * private method either makes one REST call or formats text. Instances keep only configuration
 * between calls; each request builds its own client.
 */
public class JIRAIntegrator extends TTIntegrationWrapper {

    /**
     * Base address that every endpoint string is appended to, for example url plus
     * /rest/api/latest/issue. A trailing slash here therefore gives a double slash in every
     * endpoint.
     */
    private String url = "";
    private String user = "";
    private String password = "";
    private String projectKey = "";
    private String issueType = "";
    private String summaryFormat = "";
    private String descriptionFormat = "";
    /**
     * Name of the workflow transition used to resolve issues. It is read from the key made of the
     * issue type plus _Transition, so issueType Bug reads Bug_Transition. It keeps its previous
     * value when issueType is null.
     */
    private String issueTypeTransitionName = "";
    /**
     * Base64 text of user:password, sent as the HTTP Basic Authorization credential on every
     * request. It is rebuilt each time updateInitParams runs.
     */
    private String auth  = "";

    /**
     * Fallback description template, used when no DescriptionFormat is set. getFormattedData
     * replaces $prior, $cname, $ctype, $layer and $pdesc in it. It has no $starttime, so the start
     * time only appears through a configured format.
     */
    private String DefaultDescFormat = " Priority :$prior"
                                       +" "+" Component :"+" "+"$cname"
                                       +" "+" Component"+" "+" Type :"+" "+"$ctype"
                                       +" "+" Layer :"+" " +"$layer"
                                       +" "+" Problem"+" "+" Description :"+" " +"$pdesc";
    /**
     * Caps applied after substitution. Longer text is cut to the cap minus four and "..." is
     * appended, so a 300 character summary becomes 251 plus 3, which is 254 characters.
     */
    private final int MAX_TITLE_SIZE = 255;
    private final int MAX_DESC_SIZE = 1024;
    /**
     * Extra issue fields from the inherited getAdditionalFields. They are filled in
     * updateInitParams and merged into every create and update payload after the standard fields.
     */
    private Hashtable additionalFields_ht = null;
    /**
     * Fields from the inherited getCustomPayloadFields. They are merged after the additional
     * fields, so on a shared key these values are the ones sent.
     */
    private Hashtable customPayloadFields_ht = null;




    /**
     * Loads the configuration at once. Any error, including a ClassCastException from a setting
     * that is not a String, is logged and printed rather than thrown, and fields set before the
     * failing step keep their new values.
     */
    public JIRAIntegrator(Hashtable ht){
        try{

           updateInitParams(ht);

        }catch(Throwable t){
            if(logEnabled){
                sop("Error: Exception in updateInitParams() method ");

            }

            t.printStackTrace();
        }
    }

    /**
     * Copies settings from the table into the fields, and a null table leaves every field
     * unchanged. A missing key sets its field to null, because Hashtable.get returns null; the two
     * formats then fall back to their defaults in getFormattedData. This must run before any
     * request, since auth and the extra field tables are derived here.
     */
    @Override
    public void updateInitParams(Hashtable uIParams){
        if(uIParams!= null){

            url = (String)uIParams.get("url");

            user = (String)uIParams.get("user");

            password = (String)uIParams.get("password");

            projectKey = (String)uIParams.get("projectKey");

            issueType = (String)uIParams.get("issueType");

            // Keys are case-sensitive: the two templates are read from TitleFormat and
            // DescriptionFormat, while the other keys are lower camel case.
            summaryFormat = (String)uIParams.get("TitleFormat");

            descriptionFormat = (String)uIParams.get("DescriptionFormat");

            if(issueType!=null){
                issueTypeTransitionName = (String)uIParams.get(issueType+"_Transition");
            }

            // Derived after user and password are stored, so the credential matches the values
            // just loaded. For example, user a with password b encodes the text a:b.
            auth = Base64.encodeAsString(user + ":" + password);

            // Refreshed on every reconfiguration, so later payloads carry the newest extra fields.
            additionalFields_ht = getAdditionalFields();

            customPayloadFields_ht = getCustomPayloadFields();
        }
    }

    /*********************************************************
    @desc Create the ticket by executing the JIRA api as per the inputed prams
    @throws Exception: Exception raised
    @return String: Returns the ticket# if the ticket was created else an empty string.
    **********************************************************/
    @Override
    public String createTicket(Object[] ticketParams) throws Exception{

        // Positional contract shared with updateTicket, resolveTicket and getFormattedData: index
        // 0 is priority, 3 is component type, 4 is component name, 5 is layer, 6 is problem text,
        // and getFormattedData also reads index 7 as start time. These casts run before the try,
        // so a short array or a non-String element reaches the caller as an exception.
        String criticality = (String)ticketParams[0];
        String etype = (String)ticketParams[3];
        String ename = (String)ticketParams[4];
        String objType = (String)ticketParams[5];
        String displayText = (String)ticketParams[6];
        // Keeps the incoming priority name for the log lines, because criticality is overwritten
        // with the mapped JIRA name below.
        String cpriority = criticality;
        JSONObject input = null;
        String response = "";
        String ticketNumber = "";
        String description = "";
        String summary = "";
        Hashtable uiParams = null;
        JSONTokener tokens = null;
        try{

            // The description shows the raw incoming priority, such as Critical, because
            // getFormattedData reads ticketParams itself. The priority field below carries the
            // mapped name, such as High.
            Hashtable data = getFormattedData(ticketParams);
            if(data!=null && !data.isEmpty()){

                summary = (String)data.get("summary");
                description = (String)data.get("description");
            }

            JSONObject params = new JSONObject();

            JSONObject fieldsList = new JSONObject();
            // Critical becomes High, Major becomes Medium, Minor becomes Low and Normal becomes
            // Lowest. Any other name is sent unchanged.
            criticality=getMappedPriority(criticality);

            JSONObject project = new JSONObject();
            project.put("key",projectKey);


            JSONObject issueType_j = new JSONObject();
             issueType_j.put("name",issueType);

            JSONObject priority = new JSONObject();
             priority.put("name",criticality);


            fieldsList.put("project",project);

            fieldsList.put("priority",priority);
            fieldsList.put("issuetype",issueType_j);
            fieldsList.put("summary",summary);
            fieldsList.put("description",description);


            // Extra fields are written after the standard ones, so a key such as summary, priority
            // or project in either table replaces the value built above.
            if(additionalFields_ht!= null && fieldsList!= null){
                    for(String att : (Set<String>)additionalFields_ht.keySet()){
                        fieldsList.put(att, additionalFields_ht.get(att));
                    }

            }

            if(customPayloadFields_ht!= null && !customPayloadFields_ht.isEmpty() && fieldsList!= null){
                for(String att : (Set<String>)customPayloadFields_ht.keySet()){
                        fieldsList.put(att,customPayloadFields_ht.get(att));
                }

        }

            // The body takes the shape
            // {"fields":{"project":{"key":…},"priority":{"name":…},"issuetype":{"name":…},"summary":…,"description":…}}
            // plus any extra fields.
            params.put("fields",fieldsList);

            String payload= params.toString();

            // A POST to the issue collection creates a new issue in the configured project.
            String connectionUrl = url+"/rest/api/latest/issue";

            Client client = Client.create();
            WebResource webResource = client.resource(connectionUrl);

            // Sends the JSON string with JSON content and accept types and the Basic credential.
            // Each call builds a new Jersey Client.
            ClientResponse cresp = webResource.header("Authorization", "Basic " + auth).type("application/json").accept("application/json").post(ClientResponse.class,payload);
            int status = cresp.getStatus();
            // The body is read before the status is examined, so both the success branch and the
            // 404 branch can parse it.
            response = cresp.getEntity(String.class);
            JSONObject fields_res = null;
            JSONArray error_j  = null;
            // 200 and 201 count as created, 401 means the credentials were rejected, and 404 has
            // its error details logged. Every other status, 400 included, only logs the code and
            // leaves the ticket number empty.
            switch(status){
                case 201:
                case 200:
                    if( response!=null && !response.equals("")){
                        fields_res = new JSONObject();
                        tokens = new JSONTokener(response);
                        // Reads every JSON value in the body and keeps the last one. A value that
                        // is not an object throws ClassCastException, which ends in the Throwable
                        // catch with an empty ticket number.
                        while(tokens.more())
                            fields_res =  (JSONObject)tokens.nextValue();
                                if(fields_res!=null && !fields_res.isEmpty()){
                                    // The key of the new issue is the value this method returns;
                                    // updateTicket and the transition methods later take it as
                                    // ticketNumber.
                                    ticketNumber = (String)fields_res.get("key");
                                    if(ticketNumber!=null && !ticketNumber.equals("")){
                                        if(logEnabled){
                                            sop("INFO: Ticket has been created successfully... Details-> Ticket Number: "+ticketNumber+" Priority: "+cpriority+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                                        }
                                    }
                                }
                    }
                    break;
                // Only a log line is written here; the returned ticket number stays empty.
                case 401:
                    if(logEnabled){
                        sop("Error: Failed to create Ticket... Invalid Username or Password");
                    }
                    break;
                // The body is parsed for the errorMessages list and the errors object, and each is
                // logged separately.
                case 404:
                    if( response!=null && !response.equals("")){
                        fields_res = new JSONObject();
                        tokens = new JSONTokener(response);
                        while(tokens.more())
                            fields_res =  (JSONObject)tokens.nextValue();
                                if(fields_res!=null && !fields_res.isEmpty()){
                                    error_j = (JSONArray)fields_res.get("errorMessages");
                                    if(error_j!=null && !error_j.isEmpty()){
                                        if(logEnabled){
                                            sop("ERROR: Failed to create Ticket...[ "+error_j.toString()+" ] Details->  Priority: "+cpriority+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                                        }
                                    }

                                    // The same variable is reused for the field-level errors
                                    // object after the message list has been logged.
                                    fields_res = (JSONObject)fields_res.get("errors");

                                    if(fields_res!=null){

                                        if(logEnabled){
                                            sop("Error: Failed to create Ticket... "+fields_res.toString());
                                        }
                                    }
                                }
                    }
                    break;
                // No body parsing happens here, so only the address and the status code identify
                // the failure.
                default:
                    if(logEnabled){
                        sop("ERROR: Failed to create Ticket... URL: "+url+" Response Status Code: "+status);
                    }
            }
    }catch(ClientHandlerException C){
            // Jersey raises ClientHandlerException when the request cannot be carried out, for
            // example when the host is unreachable or the address is malformed. The ticket number
            // stays empty.
            if(logEnabled){
                sop("Error: The given url is not valid please change it and try again or "+C.getMessage());
                                    }
        }catch(Throwable t){
            if(logEnabled){
                sop("Error: Exception in createTicket() method");
            }

            // Any other failure, parsing errors included, is printed and swallowed, so callers
            // detect it only by the empty return value.
            t.printStackTrace();
        }

        return  ticketNumber;
    }

     /*********************************************************
    @desc Updates the ticket details and resolves the ticket for normal priority
    @param :ticketNumber: String: Ticket #
    @param :ticketParams: Object[]: contains the ticketParams details
    @throws Exception: Exception raised
    @return boolean: Returns true if the ticket was updated (or resolved) else false.
    **********************************************************/
    @Override
    public boolean updateTicket(String ticketNumber, Object[] ticketParams) throws Exception{

        String description = "";
        String transitionID= "";
        String transitionName = "";
        String resResolution = "";
        JSONObject resolutionmsgj = null;
        JSONTokener tokens = null;
        int statusCode = 0;
        // Same positional parameters as createTicket. They are read outside the try, so a short
        // array propagates to the caller.
        String criticality = (String)ticketParams[0];
        String etype = (String)ticketParams[3];
        String ename = (String)ticketParams[4];
        String objType = (String)ticketParams[5];
        String displayText = (String)ticketParams[6];
        // The unmapped priority is kept for logging and for the Normal check below. That check
        // compares the incoming name, not the mapped Lowest.
        String ccriticality = criticality;
        boolean success = false;
        String summary = "";
        JSONObject resResolution_j = null;
        String regex = "";
        String value = "";
        Object key = null;
        JSONObject errorsJson = null;


        try{
            Hashtable data = getFormattedData(ticketParams);
            // Mapped the same way as in createTicket, so for example Major is sent as Medium.
            criticality=getMappedPriority(criticality);
            if(data!=null && !data.isEmpty()){

                summary = (String)data.get("summary");
                description = (String)data.get("description");
            }

            // The update body holds only priority, summary and description plus the extra tables;
            // project and issue type are not sent again.
            JSONObject fieldsList = new JSONObject();

            JSONObject params = new JSONObject();

            JSONObject priority = new JSONObject();
             priority.put("name",criticality);


            fieldsList.put("priority",priority);
            fieldsList.put("summary",summary);
            fieldsList.put("description",description);
            params.put("fields",fieldsList);

            // As in createTicket, additional fields are written first and custom payload fields
            // last, so on a shared key the custom value is sent.
            if(additionalFields_ht!= null && fieldsList!= null){
                    for(String att : (Set<String>)additionalFields_ht.keySet()){
                        fieldsList.put(att, additionalFields_ht.get(att));
                    }

            }

            if(customPayloadFields_ht!= null && !customPayloadFields_ht.isEmpty() && fieldsList!= null){
                for(String att : (Set<String>)customPayloadFields_ht.keySet()){
                        fieldsList.put(att,customPayloadFields_ht.get(att));
                }

            }

            String payload = params.toString();

            // A PUT to the issue resource with this key edits the existing issue in place.
            String connectionUrl = url+"/rest/api/latest/issue/" + ticketNumber;

            Client client = Client.create();
            WebResource webResource = client.resource(connectionUrl);

            ClientResponse cresp = webResource.header("Authorization", "Basic " + auth).type("application/json").accept("application/json").put(ClientResponse.class,payload);

            statusCode = cresp.getStatus();
            // 200, 201 and 204 count as success. The body is read only in the 404 branch, where it
            // holds the error details.
            switch(statusCode){
                case 201:
                case 200:
                case 204:
                    success = true;
                    if(logEnabled){
                        sop("INFO: Ticket has been updated successfully... Details-> Ticket Number: "+ticketNumber+" Priority: "+ccriticality+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                    }
                    break;
                case 401:
                    if(logEnabled){
                        sop("Error: Failed to update Ticket... Invalid Username or Password");
                    }
                    break;
                // Parsed like the 404 branch of createTicket: errorMessages is logged with the
                // ticket details, then the errors object is logged on its own.
                case 404:
                    resResolution = cresp.getEntity(String.class);
                    resolutionmsgj = new JSONObject();
                    JSONArray error_j = null;
                    if(resResolution!=null && !resResolution.equals("")){
                        tokens = new JSONTokener(resResolution);
                        while(tokens.more())
                            resolutionmsgj =  (JSONObject)tokens.nextValue();
                                    if(resolutionmsgj!=null && !resolutionmsgj.isEmpty()){
                                        error_j = (JSONArray)resolutionmsgj.get("errorMessages");
                                        if(error_j!=null && ! error_j.isEmpty()){
                                            if(logEnabled){
                                                sop("Error: Failed to update Ticket... [ "+error_j.toString()+" ] "+" Details-> "+"Ticket Number: "+ticketNumber+" Priority: "+ccriticality+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                                            }
                                        }

                                        errorsJson = (JSONObject)resolutionmsgj.get("errors");

                                        if(errorsJson!=null){
                                            if(logEnabled){
                                                sop("Error: Failed to update Ticket... "+errorsJson.toString());
                                            }
                                        }
                                    }
                    }
                    break;
        // Other statuses log only the base address and the code, and success stays false.
        default:
            if(logEnabled){
                sop("ERROR: Failed to update Ticket... URL: "+url+" Response Status Code: "+statusCode);
            }
     }
            // The edit response is released before the transition requests below open new
            // connections.
            cresp.close();

            // Resolution is tried only when the incoming priority is Normal, compared ignoring
            // case. It runs even if the edit above failed.
            if(ccriticality!=null && ccriticality.equalsIgnoreCase("normal")){
                // Returns the id and name of the transition whose name matches
                // issueTypeTransitionName, or null. On null, transitionID and transitionName keep
                // their empty defaults, and the else branch below logs.
                JSONObject issueTransitionDetails_j = getTransitionIDForTicket(ticketNumber);
                if(issueTransitionDetails_j!=null){
                    transitionID = (String)issueTransitionDetails_j.get("id");
                    transitionName = (String)issueTransitionDetails_j.get("name");
                }

            // Repeats the name match made during the lookup. An empty transition id also goes to
            // the else branch.
            if(transitionName!=null && issueTypeTransitionName!=null && transitionName.equalsIgnoreCase(issueTypeTransitionName) && transitionID!=null  && !transitionID.equals("")){
                // The resolve result replaces the edit result, so a successful edit followed by a
                // failed resolve returns false.
                success = resolveTicket(transitionID, ticketNumber, ticketParams);
            }else{
                // When no matching transition is found, success keeps the edit result, so a Normal
                // update can return true without the issue being resolved.
                if(logEnabled){
                    sop("Error: Failed to resolve ticket: "+ticketNumber+". Already, ticket is resolved or Please check the project workflow. Transition Name: "+issueTypeTransitionName);
                   }
                }

            }
    }catch(ClientHandlerException C){
            if(logEnabled){
                    sop("Error: The given url is not valid please change it and try again or "+C.getMessage());
               }
        }catch(Throwable t){
            if(logEnabled){
                sop("Error: Exception in updateTicket() method ");
            }
            // Exceptions other than ClientHandlerException are printed and swallowed, so success
            // keeps whatever value it had when the failure happened.
            t.printStackTrace();
        }
            // For a priority other than Normal this is the edit result alone.
            return success;
        }

    /*********************************************************
    @desc Resolves the ticket through the given transition
    @param transitionID: String: Transition ID of the Issue Type
    @param ticketNumber: Stirng: Ticket #
    @return boolean: Returns true if ticket# was resolved successfully
    **********************************************************/
    private boolean resolveTicket(String transitionID,String ticketNumber, Object[] ticketParams){

        String endpoint = "";
        JSONObject params = null;
        JSONObject transition_j = null;
        JSONObject fields_j = null;
        JSONObject resolution_j = null;
        String payload = "";
        ClientResponse cresp =  null;
        int statusCodeC = 0;
        String description = "";
        String resResolution = "";
        String summary = "";
        boolean success = false;
        Hashtable data = null;
        Object key = null;
        String value = "";
        String regex = "";

        String criticality = (String)ticketParams[0];
        String etype = (String)ticketParams[3];
        String ename = (String)ticketParams[4];
        String objType = (String)ticketParams[5];
        String displayText = (String)ticketParams[6];



        try{

            data = getFormattedData(ticketParams);

            if(data!=null && !data.isEmpty()){
                summary = (String)data.get("summary");
                description = (String)data.get("description");

           }


            // A POST to the issue's transitions resource moves it through the workflow transition
            // with the given id.
            endpoint = url+"/rest/api/latest/issue/"+ticketNumber+"/transitions";

            params = new JSONObject();

            resolution_j = new JSONObject();

            // The body becomes {"transition":{"id":…},"fields":{"resolution":{"name":"Done"}}}, so
            // the resolution is set in the same request as the transition.
            resolution_j.put("name","Done");

            fields_j = new JSONObject();

            fields_j.put("resolution",resolution_j);

            transition_j = new JSONObject();
                          transition_j.put("id",transitionID);
            params.put("transition", transition_j);
            params.put("fields",fields_j);

            payload = params.toString();
            Client client =   Client.create();
            WebResource webResource = client.resource(endpoint);

            // Uses the same credential and JSON types as the other requests, with a new Client for
            // this call.
            cresp = webResource.header("Authorization", "Basic " + auth).type("application/json").accept("application/json").post(ClientResponse.class,payload);

            statusCodeC = cresp.getStatus();

            // Only 204 counts as resolved. 401 logs bad credentials, and every other status logs
            // the raw response body along with the ticket details.
            switch(statusCodeC){
                case 204: success = true;
                          if(logEnabled){
                              sop("INFO: Ticket has been resolved successfully.. Details-> Ticket Number: "+ticketNumber+" Priority: "+criticality+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                          }
                            break;
                case 401: if(logEnabled){
                                sop("Error: Invalid Username or Password");
                             }
                             break;
                default:  resResolution = cresp.getEntity(String.class);

                          if(logEnabled){
                              sop("Error: Failed to resolve ticket - [ Response Data: "+resResolution+" ] "+" Details-> "+"Ticket Number: "+ticketNumber+" Priority: "+criticality+" Component Type: "+etype+" Component Name: "+ename+" Layer: "+objType+" Problem Description: "+displayText);
                          }
                    break;

            }
      }catch(ClientHandlerException C){
            if(logEnabled){
                sop("Error: The given url is not valid please change it and try again or "+C.getMessage());
                    }
        }catch(Throwable t){
            if(logEnabled){
            sop("Error: Exception in resolveTicket() method ");
              }

            t.printStackTrace();
        }

        // False after any failed status or caught exception.
        return success;

   }

    /*********************************************************
    @desc Fetches the transition of the ticket whose name matches the configured transition name
    @param ticketNumber: Stirng: Ticket #
    @return JSONObject: Contains the id and name of the matching transition, or null if none matches
    **********************************************************/
    private JSONObject getTransitionIDForTicket(String ticketNumber){
        // Stays null unless a transition with a matching name is found.
        JSONObject issueTransitionDetails_j = null;
        JSONTokener tokens = null;
        String endpoint = url+"/rest/api/latest/issue/"+ticketNumber+"/transitions";
        String issueTransitionTypeId = "";
        String issueTransitionTypeName = "";
        String statusName = "";
        try{

            JSONObject data = null;

            Client client =   Client.create();
            WebResource webResource = client.resource(endpoint);

            // A GET on the issue's transitions resource returns a JSON object whose transitions
            // array is searched below.
            ClientResponse cresp = webResource.header("Authorization", "Basic " + auth).type("application/json").accept("application/json").get(ClientResponse.class);

            int statusCode = cresp.getStatus();
            String response = "";
            JSONArray issueTransitionDetails_arr = null;
            String issueTransitionName = "";
            JSONObject  transition_j = null;
            // Only 200 and 201 are parsed. 401 is logged, and any other status returns null
            // without a log line.
            switch(statusCode){
                case 201:
                case 200:
                    response = cresp.getEntity(String.class);
                    JSONObject fields_j = null;
                    String name = "";
                    if(response!=null && !response.equals("")){
                        fields_j = new JSONObject();
                        tokens = new JSONTokener(response);
                        // Like the other parsers, this keeps the last JSON value in the body, and
                        // a non-object value throws into the Throwable catch, returning null.
                        while(tokens.more())
                            fields_j =  (JSONObject)tokens.nextValue();
                                if(fields_j!=null && !fields_j.isEmpty()){

                                    // A body without a transitions array leaves this null. The
                                    // size call then throws NullPointerException, which is caught
                                    // below, so the method returns null.
                                    issueTransitionDetails_arr = (JSONArray)fields_j.get("transitions");

                                    for(int i=0;issueTransitionDetails_arr.size()>i;i++){
                                        transition_j = issueTransitionDetails_arr.getJSONObject(i);
                                        name = (String)transition_j.get("name");
                                        // Takes the first transition whose name equals the
                                        // configured name ignoring case, so a configured resolve
                                        // matches Resolve. A null configured name matches nothing.
                                        if(name!=null && issueTypeTransitionName!=null && name.equalsIgnoreCase(issueTypeTransitionName)){
                                            if(transition_j!=null){
                                                issueTransitionTypeId = (String)transition_j.get("id");
                                            }

                                            // Packs the id and name into a new object, so callers
                                            // read both with get("id") and get("name").
                                            issueTransitionDetails_j = new JSONObject();
                                            issueTransitionDetails_j.put("id",issueTransitionTypeId);
                                            issueTransitionDetails_j.put("name",name);
                                            break;
                                          }
                                     }
                                }
                     }
                         break;
                    case 401:
                            if(logEnabled){
                                sop("Error: Invalid Username or Password");
                            }
                            break;
          }
        }catch(ClientHandlerException C){
            if(logEnabled){
                sop("Error: The given url is not valid please change it and try again or "+C.getMessage());
                }
        }catch(Throwable t){
            if(logEnabled){
               sop("Error: Exception..in getTransitionIDForTicket() method..");
              }

            t.printStackTrace();

           }

        // Null means the request failed, no name matched, or an exception was caught.
        return issueTransitionDetails_j;

    }

    /*********************************************************
    @desc Changes the status of Issue
    @param transitionID: String: Transition ID of the Issue Type
    @param ticketNumber: Stirng: Ticket #
    @return boolean: Returns true if the issue status was changed successfully
    **********************************************************/
    private boolean changeIssueStatus(String transitionID,String ticketNumber){

        // Moves the issue through a transition without setting any fields, unlike resolveTicket,
        // which also sets a resolution.
        String endpoint = "";
        JSONObject params = null;
        JSONObject transition = null;
        ClientResponse cresp = null;
        int statusCodeC = 0;
        String response = "";
        JSONArray errors = null;
        boolean changed = false;
        JSONObject resJsonObj = null;
        JSONTokener tokens = null;
        try{


            endpoint = url+"/rest/api/latest/issue/"+ticketNumber+"/transitions";

            params = new JSONObject();

            transition = new JSONObject();
                          transition.put("id",transitionID);
            params.put("transition", transition);

            // The full request body is logged before sending when logging is on.
            String requestData = params.toString();
            if(logEnabled){
               sop("INFO: data- request Data: "+requestData);
            }

            Client client =   Client.create();
            WebResource webResource = client.resource(endpoint);

            cresp = webResource.header("Authorization", "Basic " + auth).type("application/json").accept("application/json").post(ClientResponse.class,requestData);

            statusCodeC = cresp.getStatus();

            if(logEnabled){
                sop("INFO: changeIssueStatus() statusCode: "+statusCodeC);
            }
            // 200, 201 and 204 count as changed. 400 is parsed for error details and 401 logs bad
            // credentials; any other status leaves changed false without a log line.
            switch(statusCodeC){
                case 201:
                case 200:
                case 204: changed = true;
                          if(logEnabled){
                                sop("INFO: Successfully changed Issue Status");
                            }
                          break;
                case 400: response = cresp.getEntity(String.class);
                           if( response!=null && !response.equals("")){
                                resJsonObj = new JSONObject();
                                tokens = new JSONTokener(response);
                                while(tokens.more())
                                    resJsonObj =  (JSONObject)tokens.nextValue();
                                        if(resJsonObj!=null && !resJsonObj.isEmpty()){
                                             JSONArray error_j = (JSONArray)resJsonObj.get("errorMessages");

                                             if( error_j!=null && !error_j.isEmpty()){
                                                if(logEnabled){
                                                  sop("ERROR: Failed to Change Issue Status: "+error_j.toString());
                                                 }

                                             }

                                             // Reuses the variable for the field-level errors
                                             // object after the message list has been logged.
                                             resJsonObj = (JSONObject)resJsonObj.get("errors");

                                             if(resJsonObj!=null){

                                                if(logEnabled){
                                                    sop("Error: "+resJsonObj.toString());
                                                 }
                                             }



                                        }


                           }
                        break;
                case 401: if(logEnabled){
                                sop("Error: Invalid Username or Password");
                             }
                             break;


           }
      }catch(ClientHandlerException C){
            // Unlike the other methods, the exception message is not added to the log line; the
            // stack trace is printed instead.
            if(logEnabled){
                sop("Error: The given url is not valid please change it and try again");
                    }
            C.printStackTrace();
        }catch(Throwable t){
            if(logEnabled){
                sop("Error: Exception..in changeIssueStatus() method: "+t.getMessage());
              }

            t.printStackTrace();

           }

        // True only after a 200, 201 or 204 response.
        return  changed;

   }

    /*********************************************************
    @desc Returns the formatted entries(key-Summary/value-Description) which passed by input(ticketParams)
    @param ticketParams: Object[]: contains the ticketParams details
    @return hashtable: Returns the formatted entries
    **********************************************************/
    private Hashtable getFormattedData(Object[] ticketParams){

        String regex = "";
        String ar[] = null;
        String desc = "";
        String description = "";
        String summary = "";
        String value = "";
        Object key = null;
        // Reads priority, problem text, component type, component name, layer and start time from
        // positions 0, 6, 3, 4, 5 and 7. These reads are outside the try, so a short array throws
        // to the caller, whose own catch logs it.
        String criticality = (String)ticketParams[0];
        String problem_desc = (String)ticketParams[6];
        String etype = (String)ticketParams[3];
        String ename = (String)ticketParams[4];
        String objType = (String)ticketParams[5];
        String startTime = (String)ticketParams[7];
        Hashtable format_ht = null;

        try{

            // Holds one template per key. description uses DescriptionFormat or DefaultDescFormat,
            // and summary uses TitleFormat or the plain problem text. An empty string counts as
            // not configured.
            format_ht = new Hashtable();



            if(descriptionFormat!=null && !descriptionFormat.equals("")){
                format_ht.put("description",descriptionFormat);
            }else{
                format_ht.put("description",DefaultDescFormat);
            }

            if(summaryFormat!=null && !summaryFormat.equals("")){
                format_ht.put("summary",summaryFormat);

            }else{
                format_ht.put("summary",problem_desc);
        }

              // Each template is rewritten under its own key. Replacing the value of an existing
              // key does not change the key set, so the loop over keySet continues normally.
              if(format_ht!=null && !format_ht.isEmpty()){
                  for(Object k : format_ht.keySet()){
                      value = (String)format_ht.get(k);
                      key = k;

                      if(key!=null && value!=null){

                        // For the description, each substituted value gets a trailing space and
                        // two backslashes. With the default template, Critical is inserted as
                        // Critical \\ before the next label.
                        if(((String)key).equalsIgnoreCase("description")){
                            criticality = criticality+" \\\\";
                            etype = etype+" \\\\";
                            ename = ename+" \\\\";
                            objType = objType+" \\\\";
                            startTime = startTime+" \\\\";
                          }

                      // Placeholders are replaced in this order: $cname, $ctype, $prior, $pdesc,
                      // $layer, $starttime. Each step is skipped by its indexOf check when the
                      // template lacks that placeholder, and the substitution goes through the
                      // inherited replace.
                      if(value.indexOf("$cname")>-1){
                          value = replace(value,"$cname",ename);
                      }

                      if(value.indexOf("$ctype")>-1){
                        value = replace(value,"$ctype",etype);
                      }

                      if(value.indexOf("$prior")>-1){
                          value = replace(value,"$prior",criticality);
                      }


                      if(value.indexOf("$pdesc")>-1){

                          // In the description, the problem text becomes a numbered list prefixed
                          // with a space, two backslashes and a space. In the summary it is
                          // inserted as given.
                          if(((String)key).equalsIgnoreCase("description")){
                          problem_desc = " \\\\ "+getFormattedDescription(problem_desc);
                          }

                          value = replace(value,"$pdesc",problem_desc);
                      }

                      if(value.indexOf("$layer")>-1){
                          value = replace(value,"$layer",objType);
                      }

                      if(value.indexOf("$starttime")>-1){
                          value = replace(value,"$starttime",startTime);
                      }
                      // Truncate summary and description to the JIRA size limits
                      if(((String)key).equalsIgnoreCase("summary")){
                        // Truncation runs after substitution, so the cap applies to the final
                        // text. A 1500 character description is cut to 1020 characters plus "...",
                        // giving 1023.
                        if(value.length() > MAX_TITLE_SIZE){
                          value = value.substring(0, MAX_TITLE_SIZE-4);
                          value = value + "...";
                          }
                      }else if(((String)key).equalsIgnoreCase("description")){
                          if(value.length() > MAX_DESC_SIZE){
                            value = value.substring(0, MAX_DESC_SIZE-4);
                            value = value + "...";
                          }
                      }

                      format_ht.put(k,value);
                  }
              }

            }
         }catch(Exception E){
             // An Exception is printed, while any other Throwable is dropped silently. Either way
             // the partly filled table is returned, so a key may still hold its raw template.
             E.printStackTrace();
         }catch(Throwable t){
        }

         return format_ht;
    }

    /************************************************************************************
    @desc This methdo having the match criterion for pirirty value in eoh with jira tkt
    @params priority: String:harcoded priority value
    @return priority: String:JIRA ticket priority
    ************************************************************************************/

    private String getMappedPriority(String priority){

        // Maps incoming severity names to JIRA priority names, ignoring case. Any other value, and
        // null, is returned unchanged.
        if(priority!=null){
            if(priority.equalsIgnoreCase("Critical")){
                priority = "High";
            }else if(priority.equalsIgnoreCase("Major")){
                priority = "Medium";
            }else if(priority.equalsIgnoreCase("Minor")){
                priority = "Low";
            }else if(priority.equalsIgnoreCase("Normal")){
                priority = "Lowest";
            }
        }

        return priority;
    }

    /**
     * Turns comma-separated problem text into numbered items, each followed by a period and two
     * backslashes. For example, "disk full,cpu high" becomes "1. disk full. \\2. cpu high. \\".
     * Text without a comma, or null, comes back unchanged.
     */
    private String getFormattedDescription(String problem_desc){
        try{
            if(problem_desc!=null && problem_desc.indexOf(",")>-1){
                // StringTokenizer treats consecutive commas as one separator and skips empty
                // tokens, so "a,,b" numbers only a and b, as 1 and 2.
                StringTokenizer stringTokens = new StringTokenizer(problem_desc,",");
                StringBuffer buffer = new StringBuffer();
                int i = 1;
                if(stringTokens!=null){
                    while(stringTokens.hasMoreTokens()){
                        String token = stringTokens.nextToken();
                        // The counter starts at 1 and rises once per token, so the numbering
                        // matches each token's position after empty tokens are dropped.
                        buffer.append(i+". "+token+". "+"\\\\");
                        i = i+1;
                    }

                    problem_desc = buffer.toString();

                    }
                }
            }catch(Exception E){
            E.printStackTrace();
        }catch(Throwable t){
            }

        // Returns the list text, or the original text when it has no comma or an exception was
        // caught.
        return problem_desc;
    }


}
