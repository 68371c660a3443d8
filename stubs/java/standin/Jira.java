/*
 * Stand-in for a JIRA server's REST API: creates and edits issues, lists the transitions open from
 * an issue's status and applies them. Basic credentials are checked on every request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

public class Jira extends StandIn {

	public static final String PREFIX = "/jira/rest/api/latest/issue";

	/** A transition of the workflow: its id, its name, the status it leaves and the one it enters. */
	private static final List<String[]> WORKFLOW = Arrays.asList(
			new String[] { "11", "Start Progress", "Open", "In Progress" },
			new String[] { "21", "Resolve Issue", "Open", "Resolved" },
			new String[] { "21", "Resolve Issue", "In Progress", "Resolved" },
			new String[] { "31", "Reopen Issue", "Resolved", "Open" });
	/**
	 * Only these five names are accepted; JIRA lets each server configure its own priorities.
	 */
	private static final List<String> PRIORITIES = Arrays.asList("Highest", "High", "Medium", "Low", "Lowest");

	public static class Issue {
		public final JSONObject fields;
		public String status = "Open";
		public String resolution;

		Issue(JSONObject fields) {
			this.fields = fields;
		}
	}

	public final Map<String, Issue> issues = new ConcurrentHashMap<String, Issue>();
	private final String project;
	private final String user;
	private final String password;

	public Jira(String project, String user, String password) {
		super("JIRA");
		this.project = project;
		this.user = user;
		this.password = password;
	}

	protected void serve(HttpExchange exchange, String body) {
		if (!basicAuth(exchange, user, password, false))
			return;
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
		// path: "" for the collection, then the issue key, then "transitions"
		if (path.length <= 1 && method.equals("POST")) {
			create(exchange, JSONObject.fromObject(body).getJSONObject("fields"));
			return;
		}
		Issue issue = path.length > 1 ? issues.get(path[1]) : null;
		if (issue == null) {
			reply(exchange, 404, "{\"errorMessages\":[\"Issue Does Not Exist\"],\"errors\":{}}", null);
		} else if (path.length == 2 && method.equals("PUT")) {
			String error = priorityError(JSONObject.fromObject(body).getJSONObject("fields"));
			if (error != null) {
				reply(exchange, 400, error, null);
				return;
			}
			// Fields are merged without checks beyond priority, while JIRA validates each edited
			// field and rejects one that is not on the issue's edit screen.
			issue.fields.putAll(JSONObject.fromObject(body).getJSONObject("fields"));
			reply(exchange, 204, null, path[1] + " edited, priority " + issue.fields.getJSONObject("priority").get("name"));
		} else if (path.length == 3 && method.equals("GET")) {
			StringBuilder list = new StringBuilder();
			// The workflow is fixed here, whereas in JIRA the transitions come from the workflow
			// configured for the issue's project and type.
			for (String[] t : WORKFLOW)
				if (t[2].equals(issue.status))
					list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"" + t[0] + "\",\"name\":\"" + t[1] + "\",\"to\":{\"name\":\"" + t[3] + "\"}}");
			reply(exchange, 200, "{\"transitions\":[" + list + "]}", "from " + issue.status);
		} else if (path.length == 3 && method.equals("POST")) {
			JSONObject request = JSONObject.fromObject(body);
			String id = request.getJSONObject("transition").getString("id");
			for (String[] t : WORKFLOW)
				if (t[0].equals(id) && t[2].equals(issue.status)) {
					issue.status = t[3];
					JSONObject fields = request.optJSONObject("fields");
					if (fields != null && fields.optJSONObject("resolution") != null)
						issue.resolution = fields.getJSONObject("resolution").getString("name");
					reply(exchange, 204, null, path[1] + " " + t[1] + " -> " + issue.status + " (" + issue.resolution + ")");
					return;
				}
			reply(exchange, 400, "{\"errorMessages\":[\"Transition id '" + id + "' is not valid for this issue.\"],\"errors\":{}}", null);
		} else {
			reply(exchange, 405, null, null);
		}
	}

	private void create(HttpExchange exchange, JSONObject fields) {
		JSONObject projectField = fields.optJSONObject("project");
		if (projectField == null || !project.equals(projectField.optString("key"))) {
			reply(exchange, 404, "{\"errorMessages\":[\"No project could be found with key '" + (projectField == null ? "" : projectField.optString("key")) + "'.\"],\"errors\":{}}", null);
			return;
		}
		String error = priorityError(fields);
		if (error != null) {
			reply(exchange, 400, error, null);
			return;
		}
		String key = project + "-" + (issues.size() + 1);
		issues.put(key, new Issue(fields));
		// The reply has no self link, which JIRA includes in its response to a created issue.
		reply(exchange, 201, "{\"id\":\"" + (10000 + issues.size()) + "\",\"key\":\"" + key + "\"}", key + " created, priority " + fields.getJSONObject("priority").get("name"));
	}

	private static String priorityError(JSONObject fields) {
		JSONObject priority = fields.optJSONObject("priority");
		if (priority == null || PRIORITIES.contains(priority.optString("name")))
			return null;
		return "{\"errorMessages\":[],\"errors\":{\"priority\":\"Priority name '" + priority.optString("name") + "' is not valid\"}}";
	}
}
