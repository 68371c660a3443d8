/*
 * Launcher of the stand-ins for the integrators' outside systems: one plain HTTP server on
 * localhost:8380 for those reached through a configured URL, and one TLS server on port 443 for the
 * fixed hosts (api.opsgenie.com, outlook.office.com) and for https://localhost. The TLS server's
 * key is the keystore that the clients name as their trust store (javax.net.ssl.trustStore).
 */
package standin;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;

public class StandIns {

	public static final int HTTP_PORT = 8380;
	public static final int TLS_PORT = 443;

	public static Jira jira;
	public static VictorOps victorOps;
	public static Moogsoft moogsoft;
	public static OpsGenie opsGenie;
	public static Webhook webhook;
	public static Otrs otrs;
	public static ServiceNow serviceNow;
	public static Zendesk zendesk;
	public static Autotask autotask;
	public static Atf atf;

	private static HttpServer http;
	private static HttpsServer tls;

	/** Starts both servers once; later calls find them running. */
	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		jira = new Jira("OPS", "admin", "secret");
		victorOps = new VictorOps("vo-key-123");
		moogsoft = new Moogsoft("moog", "moogpass");
		opsGenie = new OpsGenie("og-key-123");
		webhook = new Webhook("hook", "hookpass", "X-API-Key", "api_key", "hook-key-123");
		otrs = new Otrs("eg-manager", "otrs-secret");
		serviceNow = new ServiceNow("eg.integration", "snow-secret", "snow-client", "snow-client-secret");
		zendesk = new Zendesk("agent@example.com", "zendesk-secret");
		autotask = new Autotask();
		atf = new Atf("eg-atf", "atf-secret");

		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.createContext(Jira.PREFIX, jira);
		http.createContext(VictorOps.PREFIX, victorOps);
		http.createContext("/moogsoft/events", moogsoft);
		http.createContext(Webhook.PREFIX, webhook);
		http.createContext(Otrs.PREFIX, otrs);
		http.createContext(Zendesk.PREFIX, zendesk);
		publish("/autotask", autotask, "Autotask", "eg@autotask.example", "autotask-secret");
		publish("/atf", atf, "ATF", "eg-atf", "atf-secret");
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		tls = HttpsServer.create(new InetSocketAddress(loopback, TLS_PORT), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		tls.createContext(OpsGenie.PREFIX, opsGenie);
		tls.createContext(Webhook.PREFIX, webhook);
		tls.createContext(ServiceNow.TOKEN_PATH, serviceNow);
		tls.createContext(ServiceNow.EVENT_PATH, serviceNow);
		tls.setExecutor(Executors.newCachedThreadPool());
		tls.start();
	}

	/**
	 * Publishes a SOAP service with JAX-WS on a path of the HTTP server, behind Basic
	 * authentication that answers a request without credentials with a challenge.
	 */
	private static void publish(String path, Object service, final String name, final String user, final String password) {
		HttpContext context = http.createContext(path);
		context.setAuthenticator(new BasicAuthenticator(name) {
			public boolean checkCredentials(String givenUser, String givenPassword) {
				return user.equals(givenUser) && password.equals(givenPassword);
			}

			public Result authenticate(HttpExchange exchange) {
				Result result = super.authenticate(exchange);
				if (!(result instanceof Success))
					System.out.println("[" + name + "] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 401 wrong or missing credentials");
				return result;
			}
		});
		Endpoint.create(service).publish(context);
	}

	private static SSLContext serverContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/standin.p12"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-ins listening on http://localhost:" + HTTP_PORT + " and https://localhost:" + TLS_PORT);
	}
}
