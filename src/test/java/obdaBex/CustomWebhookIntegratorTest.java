/*
 * Runs CustomWebhookIntegrator against each of four auth types, checking the JSON bodies recorded
 * per path in StandIns.webhook, that payload values stay valid JSON, that HTTPS sends leave
 * javax.net.debug unset, and that wrong credentials make create answer "" and update answer false.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;

import standin.StandIns;

public class CustomWebhookIntegratorTest extends IntegratorTestBase {

	@Test
	public void postsTheFilledPayloadUnderEachAuthType() throws Exception {
		// Each pair is a settings section and the path suffix its webhook posts to.
		String[][] sections = { { "CUSTOM_WEBHOOK_NOAUTH", "noauth" }, { "CUSTOM_WEBHOOK_BASIC", "basic" }, { "CUSTOM_WEBHOOK_HEADER", "header" }, { "CUSTOM_WEBHOOK_QUERY", "query" } };
		for (String[] section : sections) {
			CustomWebhookIntegrator webhook = new CustomWebhookIntegrator(settings(section[0]));
			assertEquals("T-" + section[1], webhook.createTicket(alarm("Critical", "T-" + section[1])));
			assertTrue(webhook.updateTicket("T-" + section[1], alarm("Normal", "T-" + section[1])));
			List<String> bodies = StandIns.webhook.bodies.get("/webhook/" + section[1]);
			// The title is "priority - component type / component", and create and update both
			// post to the same path.
			assertTrue(bodies.contains("{\"ticket\":\"T-" + section[1] + "\",\"title\":\"Critical - Apache Web / web01:80\",\"priority\":\"Critical\",\"component\":\"web01:80\",\"layer\":\"Web Server\",\"description\":\"HTTP access is slow,Server response time is high\"}"));
			// The Normal update is the last body posted and carries that priority.
			assertTrue(bodies.get(bodies.size() - 1).contains("\"priority\":\"Normal\""));
		}
	}

	@Test
	public void keepsAJsonPayloadValidWhateverTheAlarmHolds() throws Exception {
		Object[] alarm = alarm("Critical", "T-quote");
		// Quotes, a backslash and a newline in the problem text must be escaped for the body to
		// parse.
		alarm[6] = "Disk \"C:\\\" is full\nsince 10:00";
		assertEquals("T-quote", new CustomWebhookIntegrator(settings("CUSTOM_WEBHOOK_NOAUTH")).createTicket(alarm));
		List<String> bodies = StandIns.webhook.bodies.get("/webhook/noauth");
		// Parsing the last body must give back the problem text unchanged.
		assertEquals(alarm[6], JSONObject.fromObject(bodies.get(bodies.size() - 1)).getString("description"));
	}

	@Test
	public void sendsOverHttpsWithoutTurningOnTlsDebugOutput() throws Exception {
		Hashtable settings = settings("CUSTOM_WEBHOOK_NOAUTH");
		// Only the address changes, to HTTPS, so the same section is sent over TLS.
		settings.put("webhookURL", "https://localhost/webhook/tls");
		assertEquals("T-tls", new CustomWebhookIntegrator(settings).createTicket(alarm("Critical", "T-tls")));
		assertNull(System.getProperty("javax.net.debug"));
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception {
		// The field made wrong differs by auth type: the password for basic, the apiKey for header
		// and query.
		String[][] wrong = { { "CUSTOM_WEBHOOK_BASIC", "password" }, { "CUSTOM_WEBHOOK_HEADER", "apiKey" }, { "CUSTOM_WEBHOOK_QUERY", "apiKey" } };
		for (String[] section : wrong) {
			Hashtable settings = settings(section[0]);
			settings.put(section[1], "wrong");
			CustomWebhookIntegrator webhook = new CustomWebhookIntegrator(settings);
			assertEquals("", webhook.createTicket(alarm("Critical", "T-wrong")));
			assertFalse(webhook.updateTicket("T-wrong", alarm("Normal", "T-wrong")));
		}
	}
}
