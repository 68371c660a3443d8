/*
 * Checks that IniFile splits each line at its first '=', answers null or an empty array for what
 * is absent, and saves added keys and sections so that a fresh read returns them in file order;
 * also checks that EgUtils.getTokens splits on the whole delimiter string.
 */
package com.eg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readChangeSaveAndReadAgain() throws Exception {
		File file = folder.newFile("eg_services.ini");
		// The first key holds "$@$" and a space, and the url value holds its own '=', so both show
		// that only the first '=' splits a line.
		Files.write(file.toPath(), "[AutoTask_Account_Mapping]\nAcme Corp$@$29683=zone1,zone2\nurl=http://h/x?wsdl=1\n".getBytes());
		IniFile ini = new IniFile(file.getPath());
		assertEquals("zone1,zone2", ini.getValue("AutoTask_Account_Mapping", "Acme Corp$@$29683"));
		assertEquals("http://h/x?wsdl=1", ini.getValue("AutoTask_Account_Mapping", "url"));
		assertNull(ini.getValue("AutoTask_Account_Mapping", "missing"));
		assertEquals(0, ini.getVariables("NO_SUCH_SECTION").length);

		// An empty value is saved as "key=" and read back as "", not null.
		ini.setValue("AutoTask_Account_Mapping", "Beta Ltd$@$7", "");
		ini.setValue("OTHER", "key", "value");
		ini.saveFile(true);

		IniFile again = new IniFile(file.getPath());
		// The added key comes last, after the keys that were read from the file.
		assertArrayEquals(new String[] { "Acme Corp$@$29683", "url", "Beta Ltd$@$7" }, again.getVariables("AutoTask_Account_Mapping"));
		assertEquals("", again.getValue("AutoTask_Account_Mapping", "Beta Ltd$@$7"));
		assertEquals("value", again.getValue("OTHER", "key"));
	}

	@Test
	public void tokensSplitOnTheWholeDelimiter() {
		// The lone '$' and '@' of the first token do not split it; only the three-character "$@$"
		// at index 12 does.
		assertArrayEquals(new String[] { "Acme $ Corp@", "29683" }, EgUtils.getTokens("Acme $ Corp@$@$29683", "$@$"));
	}
}
