/*
 * Stand-in support: the base of the small working replacements of the outside systems that the
 * integrators talk to. Each keeps its state in memory and prints one line per request it handles.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public abstract class StandIn implements HttpHandler {

	private final String name;

	protected StandIn(String name) {
		this.name = name;
	}

	/** Answers one request; every path ends in reply. */
	protected abstract void serve(HttpExchange exchange, String body) throws Exception;

	public void handle(HttpExchange exchange) {
		try {
			serve(exchange, read(exchange.getRequestBody()));
		} catch (Throwable t) {
			t.printStackTrace();
			reply(exchange, 500, "{\"error\":\"" + t + "\"}", "failed: " + t);
		} finally {
			exchange.close();
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Sends status and body (none for 204) and prints the request with what came of it. */
	protected void reply(HttpExchange exchange, int status, String body, String note) {
		System.out.println("[" + name + "] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + (note == null ? "" : " " + note));
		try {
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			if (body != null && body.startsWith("{"))
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the request carries these Basic credentials; otherwise answers 401, with a
	 * challenge when the client is one that answers challenges.
	 */
	protected boolean basicAuth(HttpExchange exchange, String user, String password, boolean challenge) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			return true;
		if (challenge)
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + name + "\"");
		reply(exchange, 401, "{\"error\":\"authentication failed\"}", "wrong or missing credentials");
		return false;
	}

	/** The decoded parameters of a query string or form body. */
	protected static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null)
			for (String pair : encoded.split("&"))
				if (pair.indexOf('=') > 0)
					params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return params;
	}
}
