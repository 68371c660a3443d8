/*
 * Stand-in for the OTRS REST web service: a token endpoint that takes the client's id and secret as
 * a form, ticket creation with a bearer token it issued, and PATCH of a ticket by id. Each request
 * to a ticket adds its article.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Otrs extends StandIn {

	public static final String PREFIX = "/otrs/";

	public static class Ticket {
		public final JSONObject fields = new JSONObject();
		public final JSONArray articles = new JSONArray();
		public final JSONObject dynamicFields = new JSONObject();
	}

	public final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final String clientId;
	private final String clientSecret;

	public Otrs(String clientId, String clientSecret) {
		super("OTRS");
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	protected void serve(HttpExchange exchange, String body) {
		String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
		String method = exchange.getRequestMethod();
		if (path[0].equals("token") && method.equals("POST")) {
			Map<String, String> form = params(body);
			if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
				reply(exchange, 401, "{\"error\":\"invalid_client\"}", "wrong client credentials");
				return;
			}
			String token = "otrs-token-" + (tokens.size() + 1);
			tokens.add(token);
			reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":300}", token + " issued");
			return;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			reply(exchange, 401, "{\"Error\":{\"ErrorCode\":\"Authorization.Failed\",\"ErrorMessage\":\"Token not valid\"}}", "token not issued here");
			return;
		}
		if (!path[0].equals("ticket")) {
			reply(exchange, 404, null, null);
			return;
		}
		JSONObject request = JSONObject.fromObject(body);
		Ticket ticket;
		String id;
		if (path.length == 1 && method.equals("POST")) {
			if (request.getJSONObject("Ticket").optString("Queue").isEmpty()) {
				reply(exchange, 400, "{\"Error\":{\"ErrorCode\":\"TicketCreate.MissingParameter\",\"ErrorMessage\":\"Ticket->Queue is missing\"}}", null);
				return;
			}
			ticket = new Ticket();
			id = String.valueOf(tickets.size() + 1);
			tickets.put(id, ticket);
		} else if (path.length == 2 && method.equals("PATCH") && tickets.containsKey(path[1])) {
			id = path[1];
			ticket = tickets.get(id);
		} else {
			reply(exchange, 404, "{\"Error\":{\"ErrorCode\":\"TicketUpdate.AccessDenied\",\"ErrorMessage\":\"Ticket not found\"}}", null);
			return;
		}
		ticket.fields.putAll(request.getJSONObject("Ticket"));
		ticket.articles.add(request.getJSONObject("Article"));
		for (Object field : request.optJSONArray("DynamicField"))
			ticket.dynamicFields.put(((JSONObject) field).get("Name"), ((JSONObject) field).get("Value"));
		// ArticleID here counts the articles of this ticket only, starting again at 1 for each
		// ticket, whereas OTRS numbers articles across all tickets.
		reply(exchange, 200, "{\"Data\":{\"TicketID\":\"" + id + "\",\"ArticleID\":\"" + ticket.articles.size() + "\"}}",
				"ticket " + id + " queue " + ticket.fields.get("Queue") + ", priority " + ticket.fields.get("Priority") + ", state " + ticket.fields.get("State"));
	}
}
