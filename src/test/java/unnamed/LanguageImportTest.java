package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * A language pack imported into the demo database, as the language list (M2Langu02, New) reads
 * the pack file and stores it.
 */
public class LanguageImportTest {

	@Test
	public void languagePackIsImported() throws Exception {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		File file = File.createTempFile("french", ".xml");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LanguageTexts language=\"FR\" processes=\"Processus\""
					+ " documents=\"Documents\" usergroup=\"Groupes\" manuals=\"Manuels\" processmaps=\"Cartes\"/>\n").getBytes("UTF-8"));
		}
		// the program registers the element creators of its files at its start (HostContext)
		new ObjectCreatorFactory();
		// EntryListController reads the chosen file, stores the pack and looks the language up
		LanguageSettings2 pack = (LanguageSettings2) XmlDialogs.parseStream(null, file.getAbsolutePath(), false);
		session.replaceRecord(12, pack);
		assertNotNull(session.findLanguage("FR"));
	}
}
