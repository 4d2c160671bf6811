/*
 * Checks that ConnectionListController.saveConnections writes profile rows as XML to a
 * configuration file, which is read back and matched by a regular expression on each hashmaporder
 * element's name, DlCon06 and DlCon07 attributes. The dontsaveconf property is set for the call
 * and restored afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The list of logon profiles (ConnectionListController, diaConnectProperties.xml) written to the
 * configuration file.
 */
public class ConnectionListTest {

	/**
	 * Fills description and timeout, which DlCon06 and DlCon07 are expected to show; retries and
	 * enabled are set but not checked.
	 */
	private static ConnectionProfile profile(String name, String description) {
		ConnectionProfile profile = new ConnectionProfile(name, null, null, null, null, 0, 0, null);
		profile.description = description;
		profile.timeout = 30;
		profile.retries = 2;
		profile.enabled = true;
		return profile;
	}

	@Test
	public void profilesAreSavedToTheConfFile() throws Exception {
		String sysdata = Settings.getBaseDir() + "conf" + File.separator + "sysdata.conf";
		String logon = Settings.resolveInBaseDir("logon.conf");
		File written = new File(sysdata);
		// Remembered so that a sysdata.conf present before the test is not deleted at the end.
		boolean existed = written.exists();
		String oldDontSave = System.getProperty("dontsaveconf");
		System.setProperty("dontsaveconf", "true");
		try {
			// One profile is wrapped in a row list and one stands alone; both count, so two
			// entries are expected once the string row is dropped.
			List rows = new Vector();
			List row = new Vector();
			row.add(profile("Werk Nord", "Produktion & Lager"));
			rows.add(row);
			rows.add(profile("Zentrale", "Verwaltung"));
			// a row that holds no profile is left out
			rows.add("kein Profil");
			ConnectionListController.saveConnections(rows, null);

			// Falls back to logon.conf when sysdata.conf was not written.
			File file = written.exists() ? written : new File(logon);
			assertTrue(file.getPath(), file.exists());
			String text = new String(StringUtils.readFileBytes(file.getPath()), "UTF-8");
			List names = new Vector();
			Matcher entry = Pattern.compile("<hashmaporder name=\"([^\"]*)\" DlCon06=\"([^\"]*)\" DlCon07=\"([^\"]*)\"").matcher(text);
			while (entry.find()) {
				names.add(entry.group(1) + "|" + entry.group(2) + "|" + entry.group(3));
			}
			assertTrue(text, text.startsWith("<?xml") && text.trim().endsWith("</root>"));
			assertEquals(2, names.size());
			// The ampersand must arrive XML-escaped as &amp;.
			assertEquals("Werk Nord|Produktion &amp; Lager|30", names.get(0));
			assertEquals("Zentrale|Verwaltung|30", names.get(1));
			if (file != written || !existed) {
				file.delete();
			}
		} finally {
			if (oldDontSave == null) {
				System.clearProperty("dontsaveconf");
			} else {
				System.setProperty("dontsaveconf", oldDontSave);
			}
		}
	}
}
