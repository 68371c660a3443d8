/*
 * Tests three shared helpers, reached through a MoogsoftIntegrator: placeholder formatting with a
 * length cut, due-time calculation, and log rotation capped by size and file count. setUp points
 * eg.install.dir at a fresh temporary folder before it builds the integrator, and tearDown clears
 * the property. The log test looks for files under that folder's manager/logs.
 */
package obdaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TTIntegrationWrapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MoogsoftIntegrator integrator;

	@Before
	public void setUp() {
		System.setProperty("eg.install.dir", folder.getRoot().getPath());
		Hashtable settings = new Hashtable();
		// With this value set to 1, the log test expects the live file to stay within 1024 bytes
		// plus 400 bytes of slack.
		settings.put("logMaxSize", "1");
		// The checks below expect .1 and .2 to exist and .3 not to, so three files in all,
		// counting the live one.
		settings.put("logMaxFiles", "3");
		integrator = new MoogsoftIntegrator(settings);
	}

	@After
	public void tearDown() {
		System.clearProperty("eg.install.dir");
	}

	@Test
	public void formattedDataFillsPlaceholdersAndCuts() {
		Object[] alarm = { "Critical", "zone", "Mail", "Apache", "web:80", "Web Server", "slow", "12/18/2026 10:00" };
		String format = "$prior/$Service/$ctype/$cname/$layer/$pdesc/$starttime/$prior";
		// Placeholders take alarm slots: $prior 0, $Service 2, $ctype 3, $cname 4, $layer 5,
		// $pdesc 6, $starttime 7. Slot 1 is unused, and both $prior occurrences are filled.
		assertEquals("Critical/Mail/Apache/web:80/Web Server/slow/12/18/2026 10:00/Critical", integrator.getformattedData(format, alarm, 100));
		// With a limit of 13, the result keeps the first 10 characters, "Critical/M", and adds
		// "...", which makes 13 in all.
		assertEquals("Critical/M...", integrator.getformattedData(format, alarm, 13));
	}

	@Test
	public void dueDateIsThatManyHoursAhead() {
		long before = System.currentTimeMillis();
		XMLGregorianCalendar due = integrator.calculateDueDateTime("4");
		long millis = due.toGregorianCalendar().getTimeInMillis();
		// The due time is bracketed by the clock read before and after the call, each plus 4 ×
		// 3,600,000 = 14,400,000 ms.
		assertTrue(millis >= before + 4 * 3600000L && millis <= System.currentTimeMillis() + 4 * 3600000L);
	}

	@Test
	public void logRollsOverAndKeepsMaxFiles() throws Exception {
		File logs = new File(folder.getRoot(), "manager/logs");
		// Twenty lines of about 308 bytes each make about 6,000 bytes, far above the cap, so the
		// log rolls over several times.
		String line = new String(new char[300]).replace('\0', 'x');
		for (int i = 0; i < 20; i++)
			integrator.sop("line " + i + " " + line);
		assertTrue(new File(logs, "Moogsoft_log.1").exists());
		assertTrue(new File(logs, "Moogsoft_log.2").exists());
		assertFalse(new File(logs, "Moogsoft_log.3").exists());
		assertTrue(new File(logs, "Moogsoft_log").length() <= 1024 + 400);
		// The last line written must be in the live file after rotation.
		assertTrue(new String(Files.readAllBytes(new File(logs, "Moogsoft_log").toPath())).contains("line 19 "));
	}
}
