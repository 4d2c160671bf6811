/*
 * Exports office documents into a temporary folder and reads each written file back as UTF-8 text
 * to look for the expected content. OfficeExporter writes a chart to an Excel file through
 * KExport, and KExport refuses a drawing call while no document is open. WordExporter types
 * paragraphs and a table of contents into a Word file, and ExportTask exports a two-chapter manual
 * after a demo logon. The two KExport tests are skipped rather than failed when its native library
 * is not loaded. The shared reporter keeps the last reportFromThread message in result, so a test
 * can check how an export ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.garrivik.kern.ktable.KExport;

/**
 * Office exports through the stand-ins: a chart to Excel with OfficeExporter and the KExport
 * library stand-in (stubs/kexport), and a Word document with WordExporter and the Jawin stand-in
 * (stubs/jawin), each writing the document it was handed.
 */
public class OfficeExportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String result;

	/**
	 * Only reportFromThread records anything; the other two report methods ignore their calls.
	 */
	private final ErrorReporter reporter = new ErrorReporter() {
		public void reportFromThread(String message, Thread t, boolean success, boolean joined) {
			result = message;
		}
		public void reportWithFlag(int type, String message, Thread t, boolean animate) {
		}
		public void report(int type, String message, Thread t) {
		}
	};

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void chartToExcel() throws Exception {
		assumeTrue("the build puts the KExport stand-in on java.library.path", KExport.isLibraryLoaded() && OfficeExporter.isAvailable(3));
		DocumentTabs chart = new DocumentTabs(2, 3, new String[] { "Role" }, new String[0], (byte) 2);
		// The checks below expect this cell in the sheet as plain "Order goods", without the bold
		// tags.
		chart.addText(2, 2, "Order <b>goods</b>", "check");
		chart.addText(3, 3, "Pay", null);
		File file = new File(folder.getRoot(), "chart.xls");
		OfficeExporter exporter = new OfficeExporter(chart, reporter);
		// Mode 3 is the same mode whose availability the assumption above requires.
		exporter.setExportMode((byte) 3);
		exporter.setOutputPath(file.getPath());
		exporter.run();

		String sheet = read(file);
		assertTrue(sheet, sheet.startsWith("EXCEL\n"));
		assertTrue(sheet, sheet.contains("\tOrder goods\t") && sheet.contains("\tcheck\t") && sheet.contains("\tPay\t"));
		// A finished export reports the resource text tabExp903 through reportFromThread.
		assertEquals(KernResources.getProperty("tabExp903"), result);
		// the export works on a copy: the chart keeps its cells
		assertEquals("Pay", chart.getCellText(3, 3));
	}

	@Test
	public void drawingWithoutAnOpenDocumentIsRefused() throws Exception {
		assumeTrue(KExport.isLibraryLoaded());
		try {
			// With no document open this call throws IllegalAccessException; if it returns, the
			// next line fails the test.
			new KExport().visioDropLine(0, 0, 1, 1);
			assertFalse("no document was open", true);
		} catch (IllegalAccessException expected) {
			assertTrue(expected.getMessage().contains("no Office document"));
		}
	}

	@Test
	public void wordDocumentThroughJawin() throws Exception {
		File file = new File(folder.getRoot(), "manual.doc");
		WordExporter word = new WordExporter(reporter, null);
		assertTrue(word.appendText("1. Purchasing", 3, 0));
		assertTrue(word.appendText("Check the orders", 0, -1));
		word.insertTableOfContents();
		// The checks search the saved file for the recorded calls: each paragraph is typed ending
		// in \r, and a Caption_1 style and a table of contents are added.
		word.saveAndClose(file.getPath());

		String document = read(file);
		assertTrue(document, document.contains("TypeText(\"1. Purchasing\\r\")"));
		assertTrue(document, document.contains("TypeText(\"Check the orders\\r\")"));
		assertTrue(document, document.contains("TablesOfContents.Add("));
		assertTrue(document, document.contains("Styles.Add(\"Caption_1\", 1)"));
	}

	@Test
	public void manualToWordThroughTheExportTask() throws Exception {
		final DemoLogonProcess session = new DemoLogonProcess();
		// A successful logon returns null.
		assertEquals(null, session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		// The proxy window answers getStrings with the logged-on session, every boolean method
		// with false and everything else with null.
		AppContext window = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				(proxy, method, args) -> "getStrings".equals(method.getName()) ? session
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		// a manual with two chapter titles, as ManualFrame hands it to the Word export (M1Expor00)
		MenuTreeNode manual = new MenuTreeNode(new TypedNode(1, "QM", 0, (byte) 0, 1, null, true, null), 1, (byte) 0, true);
		manual.add(new MenuTreeNode(new TypedNode(2, "1. Purchasing", 0, (byte) 17, 2, null, true, null), 2, (byte) 17, true));
		manual.add(new MenuTreeNode(new TypedNode(3, "2. Delivery", 1, (byte) 17, 2, null, true, null), 3, (byte) 17, true));
		// Dialog settings come from the export dialog's XML, with text6 pointing into the
		// temporary folder.
		DialogStateInfo settings = new DialogStateInfo(XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml"));
		settings.text6 = new File(folder.getRoot(), "QM").getPath();
		ExportConfig options = new ExportConfig(1, "QM", "QM");
		// The directory ends with the separator; the test reads the result back from the folder as
		// QM.doc.
		options.setOutputDir(folder.getRoot().getPath() + File.separator);
		options.setFileName("QM.doc");
		options.setExtension(ExportConfig.wordType.getKey());
		// the heading fonts of the dialog's Word tab (DlWordA00)
		options.setPrimaryFont("Arial,12,1");
		options.setSecondaryFont("Arial,11,1");
		options.setTertiaryFont("Arial,10,3");

		ExportTask word = new ExportTask(window, true);
		java.util.List errors = new java.util.ArrayList();
		// Validation must leave the error list empty before prepare and run are called.
		word.validate(manual, errors, true, 0);
		assertTrue(errors.isEmpty());
		word.prepare(settings, options, null, new java.awt.image.BufferedImage(80, 60, 5));
		// run executes on the test thread, so the file is complete when it is read below.
		word.run();

		String document = read(new File(folder.getRoot(), "QM.doc"));
		assertTrue(document, document.contains("TypeText(\"1. Purchasing\\r\")") && document.contains("TypeText(\"2. Delivery\\r\")"));
		assertTrue(document, document.contains("TablesOfContents.Add("));
	}
}
