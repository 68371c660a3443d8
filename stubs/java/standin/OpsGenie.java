/*
 * Stand-in for the OpsGenie alert API (v1 JSON) served over TLS as api.opsgenie.com: creates an
 * alert, gets it with its tags, deletes a tag, adds details, adds tags with a note, closes it. The
 * apiKey is checked on every request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OpsGenie extends StandIn {

	public static final String PREFIX = "/v1/json/alert";

	public static class Alert {
		public String message;
		public final List<String> tags = new ArrayList<String>();
		public final Map<String, String> details = new LinkedHashMap<String, String>();
		public final List<String> notes = new ArrayList<String>();
		public String status = "open";
	}

	public final Map<String, Alert> alerts = new ConcurrentHashMap<String, Alert>();
	private final String apiKey;

	public OpsGenie(String apiKey) {
		super("OpsGenie");
		this.apiKey = apiKey;
	}

	protected void serve(HttpExchange exchange, String body) {
		String method = exchange.getRequestMethod();
		String action = exchange.getRequestURI().getPath().substring(PREFIX.length());
		JSONObject request = method.equals("POST") ? JSONObject.fromObject(body) : JSONObject.fromObject(params(exchange.getRequestURI().getRawQuery()));
		if (!apiKey.equals(request.optString("apiKey"))) {
			reply(exchange, 401, "{\"error\":\"Could not authenticate\",\"code\":3}", null);
			return;
		}
		if (action.isEmpty() && method.equals("POST")) {
			Alert alert = new Alert();
			// Only the message, tags and note are kept, while OpsGenie also stores fields such as
			// alias, description and source.
			alert.message = request.optString("message");
			alert.tags.addAll(JSONArray.toCollection(request.optJSONArray("tags") == null ? new JSONArray() : request.getJSONArray("tags")));
			alert.notes.add(request.optString("note"));
			// Ids here count up as alert-1, alert-2 and so on, while OpsGenie gives each alert a
			// generated unique id.
			String id = "alert-" + (alerts.size() + 1);
			alerts.put(id, alert);
			reply(exchange, 200, "{\"message\":\"alert created\",\"alertId\":\"" + id + "\",\"status\":\"successful\",\"code\":200}", id + " created, tags " + alert.tags);
			return;
		}
		String id = request.optString("id");
		Alert alert = alerts.get(id);
		if (alert == null) {
			reply(exchange, 404, "{\"error\":\"Alert with id [" + id + "] does not exist\",\"code\":5}", null);
			return;
		}
		String note = id;
		if (action.isEmpty() && method.equals("GET")) {
			JSONObject found = new JSONObject();
			found.put("id", id);
			found.put("message", alert.message);
			found.put("tags", alert.tags);
			found.put("details", alert.details);
			found.put("status", alert.status);
			reply(exchange, 200, found.toString(), id + " " + alert.status + ", tags " + alert.tags);
			return;
		} else if (action.equals("/tags") && method.equals("DELETE")) {
			alert.tags.removeAll(Arrays.asList(request.optString("tags").split(",")));
			note += " tags now " + alert.tags;
		} else if (action.equals("/tags") && method.equals("POST")) {
			for (Object tag : request.getJSONArray("tags"))
				if (!alert.tags.contains(tag))
					alert.tags.add((String) tag);
			alert.notes.add(request.optString("note"));
			note += " tags now " + alert.tags;
		} else if (action.equals("/details") && method.equals("POST")) {
			JSONObject details = request.getJSONObject("details");
			for (Object key : details.keySet())
				alert.details.put((String) key, details.getString((String) key));
			note += " details " + alert.details.keySet();
		} else if (action.equals("/close") && method.equals("POST")) {
			alert.status = "closed";
			alert.notes.add(request.optString("note"));
			note += " closed";
		} else {
			reply(exchange, 404, "{\"error\":\"Unknown request\",\"code\":404}", null);
			return;
		}
		reply(exchange, 200, "{\"status\":\"successful\",\"code\":200}", note);
	}
}
