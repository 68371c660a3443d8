/*
 * Stand-in for the Zendesk support API: lists organizations and users a page at a time, and ticket
 * fields (with a tagger field and its options), creates tickets and updates them by id. Basic
 * credentials are checked on every request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Zendesk extends StandIn {

	public static final String PREFIX = "/zendesk/api/v2/";

	private static final List<String> PRIORITIES = Arrays.asList("urgent", "high", "normal", "low");
	private static final List<String> STATUSES = Arrays.asList("new", "open", "pending", "hold", "solved", "closed");

	public static class Ticket {
		public final JSONObject fields = new JSONObject();
		public final JSONArray comments = new JSONArray();
	}

	public final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
	/** Entries in one page of a list; Globex and Gil Green come on the second page. */
	private static final int PAGE_SIZE = 2;

	private final JSONArray organizations = JSONArray.fromObject("[{\"id\":101,\"name\":\"Acme\"},{\"id\":103,\"name\":\"Initech\"},{\"id\":102,\"name\":\"Globex\"}]");
	private final JSONArray users = JSONArray.fromObject("[{\"id\":201,\"name\":\"Ann Agent\",\"organization_id\":101},{\"id\":203,\"name\":\"Ann Agent\",\"organization_id\":null},"
			+ "{\"id\":202,\"name\":\"Gil Green\",\"organization_id\":102}]");
	private final String user;
	private final String password;

	public Zendesk(String user, String password) {
		super("Zendesk");
		this.user = user;
		this.password = password;
	}

	protected void serve(HttpExchange exchange, String body) {
		if (!basicAuth(exchange, user, password, false))
			return;
		String resource = exchange.getRequestURI().getPath().substring(PREFIX.length());
		String method = exchange.getRequestMethod();
		if (method.equals("GET") && resource.equals("organizations.json")) {
			page(exchange, "organizations", organizations);
		} else if (method.equals("GET") && resource.equals("users.json")) {
			page(exchange, "users", users);
		} else if (method.equals("GET") && resource.equals("ticket_fields.json")) {
			reply(exchange, 200, "{\"ticket_fields\":[{\"id\":301,\"title\":\"Impact\",\"type\":\"tagger\",\"custom_field_options\":[{\"name\":\"High\",\"value\":\"impact_high\"},{\"name\":\"Low\",\"value\":\"impact_low\"}]},"
					+ "{\"id\":302,\"title\":\"Notes\",\"type\":\"text\"}]}", "2 ticket fields");
		} else if (method.equals("POST") && resource.equals("tickets.json")) {
			JSONObject request = JSONObject.fromObject(body).getJSONObject("ticket");
			if (!isMember(request.optString("requester_id"), request.optString("organization_id"))) {
				reply(exchange, 422, "{\"error\":\"RecordInvalid\",\"description\":\"Record validation errors\",\"details\":{\"requester\":[{\"description\":\"Requester is not a member of the organization\"}]}}", null);
				return;
			}
			change(exchange, String.valueOf(tickets.size() + 1), request, true);
		} else if (method.equals("PUT") && resource.matches("tickets/[^/]+\\.json") && tickets.containsKey(resource.substring(8, resource.length() - 5))) {
			change(exchange, resource.substring(8, resource.length() - 5), JSONObject.fromObject(body).getJSONObject("ticket"), false);
		} else {
			reply(exchange, 404, "{\"error\":\"RecordNotFound\",\"description\":\"Not found\"}", null);
		}
	}

	/** One page of a list, with the address of the next page in next_page, null on the last. */
	private void page(HttpExchange exchange, String name, JSONArray all) {
		int page = Integer.parseInt(params(exchange.getRequestURI().getRawQuery()).getOrDefault("page", "1"));
		int to = Math.min(all.size(), page * PAGE_SIZE);
		// next_page is built with http and the request's Host, whereas Zendesk answers over https
		// only.
		String next = to < all.size() ? "\"http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + "?page=" + (page + 1) + "\"" : "null";
		JSONArray items = JSONArray.fromObject(all.subList(Math.min(to, (page - 1) * PAGE_SIZE), to));
		reply(exchange, 200, "{\"" + name + "\":" + items + ",\"next_page\":" + next + ",\"count\":" + all.size() + "}", items.size() + " " + name + ", page " + page);
	}

	private boolean isMember(String user, String organization) {
		for (Object each : users)
			if (((JSONObject) each).getString("id").equals(user) && ((JSONObject) each).getString("organization_id").equals(organization))
				return true;
		return false;
	}

	private void change(HttpExchange exchange, String id, JSONObject request, boolean create) {
		String priority = request.optString("priority", "normal");
		String status = request.optString("status", "open");
		if (!PRIORITIES.contains(priority) || !STATUSES.contains(status)) {
			reply(exchange, 422, "{\"error\":\"RecordInvalid\",\"description\":\"Record validation errors\",\"details\":{\"priority\":[{\"description\":\"Priority or status is not valid\"}]}}", null);
			return;
		}
		Ticket ticket = create ? new Ticket() : tickets.get(id);
		tickets.put(id, ticket);
		ticket.comments.add(request.remove("comment"));
		// A ticket created without status or priority keeps no such field here, unlike Zendesk,
		// which gives every ticket a status.
		ticket.fields.putAll(request);
		ticket.fields.put("id", id);
		reply(exchange, create ? 201 : 200, "{\"ticket\":" + ticket.fields + "}",
				"ticket " + id + " organization " + ticket.fields.get("organization_id") + ", priority " + ticket.fields.get("priority") + ", status " + ticket.fields.get("status"));
	}
}
