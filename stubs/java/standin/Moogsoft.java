/*
 * Stand-in for a Moogsoft events webhook: accepts events with Basic credentials and keeps the
 * latest event of each signature.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

public class Moogsoft extends StandIn {

	public final Map<String, JSONObject> events = new ConcurrentHashMap<String, JSONObject>();
	private final String user;
	private final String password;

	public Moogsoft(String user, String password) {
		super("Moogsoft");
		this.user = user;
		this.password = password;
	}

	protected void serve(HttpExchange exchange, String body) {
		if (!basicAuth(exchange, user, password, true))
			return;
		JSONObject event = JSONObject.fromObject(body);
		String signature = event.optString("signature");
		if (signature.length() == 0) {
			reply(exchange, 400, "{\"success\":false,\"message\":\"Event has no signature\"}", null);
			return;
		}
		// Only the newest event per signature is kept, while Moogsoft itself deduplicates such
		// events into one alert.
		boolean known = events.containsKey(signature);
		events.put(signature, event);
		reply(exchange, 200, "{\"success\":true,\"message\":\"Processed 1 event(s)\"}", signature + (known ? " updated" : " new") + ", severity " + event.opt("severity"));
	}
}
