/*
 * Stand-in for a ServiceNow instance's event management API, served over TLS as https://localhost:
 * the OAuth token endpoint (password grant) and the JSON event endpoint, which takes Basic
 * credentials, answering a request without them with a challenge, or a bearer token it issued. Each
 * event record is kept under its message_key; the resolution state Closing closes it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

public class ServiceNow extends StandIn {

	public static final String TOKEN_PATH = "/oauth_token.do";
	public static final String EVENT_PATH = "/api/global/em/jsonv2";

	public final Map<String, JSONObject> events = new ConcurrentHashMap<String, JSONObject>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final String user;
	private final String password;
	private final String clientId;
	private final String clientSecret;

	public ServiceNow(String user, String password, String clientId, String clientSecret) {
		super("ServiceNow");
		this.user = user;
		this.password = password;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	protected void serve(HttpExchange exchange, String body) {
		if (exchange.getRequestURI().getPath().equals(TOKEN_PATH)) {
			Map<String, String> form = params(body);
			if (!"password".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))
					|| !user.equals(form.get("username")) || !password.equals(form.get("password"))) {
				reply(exchange, 401, "{\"error_description\":\"access_denied\",\"error\":\"server_error\"}", "token refused");
				return;
			}
			String token = "snow-token-" + (tokens.size() + 1);
			tokens.add(token);
			// The reply has no refresh_token, unlike ServiceNow's password grant, and the token
			// never expires here despite expires_in 1799.
			reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"scope\":\"useraccount\",\"token_type\":\"Bearer\",\"expires_in\":1799}", token + " issued");
			return;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		boolean bearer = authorization != null && authorization.startsWith("Bearer ");
		if (bearer ? !tokens.contains(authorization.substring(7)) : !basicAuth(exchange, user, password, true)) {
			if (bearer)
				reply(exchange, 401, "{\"error\":{\"message\":\"User Not Authenticated\"},\"status\":\"failure\"}", "token not issued here");
			return;
		}
		int inserted = 0;
		StringBuilder note = new StringBuilder();
		for (Object each : JSONObject.fromObject(body).getJSONArray("records")) {
			JSONObject record = (JSONObject) each;
			JSONObject event = events.computeIfAbsent(record.getString("message_key"), k -> new JSONObject());
			event.putAll(record);
			event.put("state", record.optString("resolution_state").equals("Closing") ? "Closed" : "Open");
			note.append(record.getString("message_key")).append(" severity ").append(record.optString("severity")).append(" ").append(event.get("state"));
			inserted++;
		}
		reply(exchange, 200, "{\"result\":{\"Default Bulk Endpoint\":\"" + inserted + " events were inserted\"}}", note.toString());
	}
}
