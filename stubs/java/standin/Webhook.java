/*
 * Stand-in for the receivers of custom webhooks: one path per kind of authentication, each checked,
 * and the incoming-webhook path that CustomWebhookIntegrator.main posts to over TLS. A body must be
 * valid JSON sent as application/json; every accepted body is recorded under its path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Webhook extends StandIn {

	public static final String PREFIX = "/webhook/";

	public final Map<String, List<String>> bodies = new ConcurrentHashMap<String, List<String>>();
	private final String user;
	private final String password;
	private final String header;
	private final String parameter;
	private final String apiKey;

	public Webhook(String user, String password, String header, String parameter, String apiKey) {
		super("Webhook");
		this.user = user;
		this.password = password;
		this.header = header;
		this.parameter = parameter;
		this.apiKey = apiKey;
	}

	protected void serve(HttpExchange exchange, String body) {
		String path = exchange.getRequestURI().getPath();
		String kind = path.substring(PREFIX.length());
		if (kind.equals("basic") && !basicAuth(exchange, user, password, false))
			return;
		if ((kind.equals("header") && !apiKey.equals(exchange.getRequestHeaders().getFirst(header)))
				|| (kind.equals("query") && !apiKey.equals(params(exchange.getRequestURI().getRawQuery()).get(parameter)))) {
			reply(exchange, 401, "{\"error\":\"invalid API key\"}", "wrong or missing API key");
			return;
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("application/json")) {
			reply(exchange, 415, "{\"error\":\"Content-Type must be application/json\"}", "Content-Type " + type);
			return;
		}
		try {
			new JSONParser().parse(body);
		} catch (ParseException e) {
			reply(exchange, 400, "{\"error\":\"invalid JSON: " + e + "\"}", "invalid JSON " + body);
			return;
		}
		bodies.computeIfAbsent(path, k -> new CopyOnWriteArrayList<String>()).add(body);
		reply(exchange, 200, "1", body);
	}
}
