package obdaBex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import standin.Manager;
import standin.StandIns;

/**
 * Starts the stand-ins and gives each test class its own copy of stubs/install as the manager's
 * install dir, so that the tests never write into the tree.
 */
public abstract class IntegratorTestBase {

	@ClassRule
	public static TemporaryFolder install = new TemporaryFolder();

	@BeforeClass
	public static void startStandInsAndCopyInstall() throws Exception {
		StandIns.start();
		Path from = Paths.get("stubs/install");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(file)) {
					Path to = install.getRoot().toPath().resolve(from.relativize(file));
					Files.createDirectories(to.getParent());
					Files.copy(file, to);
				}
		}
		System.setProperty("eg.install.dir", install.getRoot().getPath());
	}

	/** The settings the manager hands the integrator for this section, as a changeable copy. */
	static Hashtable settings(String section) {
		return Manager.settings(section);
	}

	/** What the process-wide Authenticator answers an HTTP server's challenge from host. */
	static PasswordAuthentication credentialsFor(String host) throws Exception {
		return Authenticator.requestPasswordAuthentication(host, null, 8380, "http", "realm", "basic", new URL("http://" + host + ":8380/"), Authenticator.RequestorType.SERVER);
	}

	/** The measure list of an alarm: the disk space of two descriptors and the HTTP response time. */
	static final String MEASURES = "12/18/2026 10:00|+disk C;disk D|DiskSpaceTest|Percent_usage|Critical,12/18/2026 10:00|+|HttpTest|Response_time|Critical";

	/** An alarm on web01:80 with the given priority and event id. */
	static Object[] alarm(String priority, String eventId) {
		return Manager.alarm(priority, "zone1", "Mail", "Apache Web", "web01:80", "Web Server", "HTTP access is slow,Server response time is high", "12/18/2026 10:00", "admin", eventId);
	}
}
