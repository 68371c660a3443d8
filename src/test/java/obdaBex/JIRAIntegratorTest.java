/*
 * Checks that JIRAIntegrator maps alarm priority to issue priority, fills extra fields, and
 * resolves on Normal through the configured transition, and that a refused create or an
 * unavailable transition fails without a new issue or a changed status.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;

import standin.Jira;
import standin.StandIns;

public class JIRAIntegratorTest extends IntegratorTestBase {

	@Test
	public void opensUpdatesAndResolvesThroughTheConfiguredTransition() throws Exception {
		JIRAIntegrator jira = new JIRAIntegrator(settings("JIRA_TT_INTEGRATION"));
		String key = jira.createTicket(alarm("Critical", "1"));
		Jira.Issue issue = StandIns.jira.issues.get(key);
		// Critical maps to High, and Major below to Medium.
		assertEquals("High", issue.fields.getJSONObject("priority").get("name"));
		// environment and team are extra fields filled from the copied settings.
		assertEquals("production", issue.fields.get("environment"));
		assertEquals("operations", issue.fields.get("team"));

		assertTrue(jira.updateTicket(key, alarm("Major", "1")));
		assertEquals("Medium", issue.fields.getJSONObject("priority").get("name"));
		assertTrue(jira.updateTicket(key, alarm("Normal", "1")));
		// Normal runs the resolving transition, which sets status Resolved and resolution Done.
		assertEquals("Resolved", issue.status);
		assertEquals("Done", issue.resolution);
	}

	@Test
	public void failsOnWrongCredentialsAndOnATransitionNotOffered() throws Exception {
		Hashtable wrong = settings("JIRA_TT_INTEGRATION");
		wrong.put("password", "wrong");
		int before = StandIns.jira.issues.size();
		// A refused create answers "" and adds no issue.
		assertEquals("", new JIRAIntegrator(wrong).createTicket(alarm("Critical", "1")));
		assertEquals(before, StandIns.jira.issues.size());

		JIRAIntegrator jira = new JIRAIntegrator(settings("JIRA_TT_INTEGRATION"));
		String key = jira.createTicket(alarm("Minor", "1"));
		assertTrue(jira.updateTicket(key, alarm("Normal", "1")));
		// Resolved offers only Reopen: the edit goes through, the resolve is logged as failed
		assertTrue(jira.updateTicket(key, alarm("Normal", "1")));
		assertEquals("Resolved", StandIns.jira.issues.get(key).status);
		// The failure is written by sop to TTIntegration_log under manager/logs of this class's
		// install folder.
		String log = new String(Files.readAllBytes(Paths.get(install.getRoot().getPath(), "manager", "logs", "TTIntegration_log")));
		assertTrue(log.contains("Failed to resolve ticket: " + key + ". Already, ticket is resolved"));
	}
}
