/*
 * Stand-in for the VictorOps REST endpoint of a generic integration: the API key is part of the
 * URL. An event without an entity_id opens a new incident; one with an entity_id changes that
 * incident, and RECOVERY resolves it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

public class VictorOps extends StandIn {

	public static final String PREFIX = "/victorops/integrations/generic/20131114/alert/";

	public static class Incident {
		public String messageType;
		public String displayName;
		public String stateMessage;
		public boolean resolved;
	}

	public final Map<String, Incident> incidents = new ConcurrentHashMap<String, Incident>();
	private final String apiKey;

	public VictorOps(String apiKey) {
		super("VictorOps");
		this.apiKey = apiKey;
	}

	protected void serve(HttpExchange exchange, String body) {
		String[] keys = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
		if (!keys[0].equals(apiKey)) {
			reply(exchange, 401, "{\"result\":\"failure\",\"message\":\"Invalid API key\"}", null);
			return;
		}
		JSONObject event = JSONObject.fromObject(body);
		String type = event.optString("message_type");
		if (!type.matches("CRITICAL|WARNING|INFO|ACKNOWLEDGEMENT|RECOVERY")) {
			reply(exchange, 400, "{\"result\":\"failure\",\"message\":\"Missing or invalid field: message_type\"}", null);
			return;
		}
		String id = event.optString("entity_id");
		if (id.length() == 0)
			id = "eG-" + (incidents.size() + 1);
		Incident incident = incidents.computeIfAbsent(id, k -> new Incident());
		incident.messageType = type;
		incident.displayName = event.optString("entity_display_name");
		incident.stateMessage = event.optString("state_message");
		incident.resolved = type.equals("RECOVERY");
		reply(exchange, 200, "{\"result\":\"success\",\"entity_id\":\"" + id + "\"}", id + " " + type + (incident.resolved ? " (resolved)" : ""));
	}
}
