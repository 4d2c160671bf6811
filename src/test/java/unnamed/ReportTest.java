/*
 * Runs report definitions through ReportTask against the demo database and checks the file each
 * run writes, plus two cases that need no output file. run() logs on, loads the report window,
 * sets the output path and format in it, and runs the task on the calling thread, so the file is
 * complete when run() returns. The listener keeps only the message passed to reportFromThread. The
 * remaining tests drive ProcessTreeController with a proxy owner, and write a Result to .fo and
 * .xml output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reports run to a file: a subreport over the document states of the demo database, written by
 * ReportTask in the format chosen in the report window (diaReport.xml), PDF through FOP.
 */
public class ReportTest {

	/**
	 * The rule gives each test its own empty directory and deletes it afterwards, so output files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The last result ReportTask handed to its listener, and whether it was an error. */
	private String result;
	/**
	 * Set by run() from whether the output file exists, not from anything the listener receives.
	 */
	private boolean failed;

	/**
	 * Only reportFromThread stores its message; the other two callbacks drop theirs.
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

	/**
	 * Builds a subreport over tDocumentStatus_T with an integer fID column and a string column
	 * named by the caller, so a test can point it at a column that does not exist.
	 */
	private static LabeledNode subreport(String column) {
		LabeledNode node = new LabeledNode(1, 1, "Status", "DE", "tDocumentStatus_T", null, null, false);
		// The entries array must be created before its two slots can be filled.
		node.createEntries(2);
		node.entries[0] = new ColumnDescriptor(0, 1, "Nr", "fID", "java.lang.Integer", 10, (byte) 1, 0, true, (byte) 0, true, true);
		node.entries[1] = new ColumnDescriptor(1, 2, "Status", column, "java.lang.String", 255, (byte) 0, 0, true, (byte) 0, true, true);
		return node;
	}

	/**
	 * Returns the written file, or null when no file exists at the path.
	 */
	private String run(LabeledNode report, String file, String format) throws Exception {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		ComponentNode window = XmlDialogs.loadFromPath("kern/process/resources/diaReport.xml");
		String path = new File(folder.getRoot(), file).getPath();
		window.setChildValue("DlExpoF00", path);
		window.setChildValue("DlType00", format);
		// Clears any message from an earlier run, so a null result means this run reported nothing
		// through reportFromThread.
		result = null;
		new ReportTask(reporter, null, window, null, report, session).run();
		failed = !new File(path).isFile();
		// ISO-8859-1 maps every byte to exactly one char, so binary PDF content still decodes and
		// its header can be compared as text.
		return failed ? null : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** A subreport of the demo database as the report window reads it: fields and conditions. */
	private static LabeledNode stored(int id) throws Exception {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		// Kind 23 is the record kind these tests read subreports from; the result is cast to
		// LabeledNode.
		return (LabeledNode) session.getRecord(23, id);
	}

	@Test
	public void chosenSubreportShowsItsFieldsAndConditions() throws Exception {
		final DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		// getStrings answers with the logged-on session, and boolean methods answer false, because
		// a proxy returning null for a primitive boolean result throws NullPointerException.
		AppContext owner = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				(proxy, method, args) -> "getStrings".equals(method.getName()) ? session
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ComponentNode window = XmlDialogs.loadFromPath("kern/process/resources/diaReport.xml");
		ProcessTreeController controller = new ProcessTreeController(window, owner);
		// the tree holds the subreport "Released" (4) of "Document states" without its fields
		LabeledNode released = (LabeledNode) session.getRecord(23, 4);
		// Only kind, index and label are copied, so the controller must load the fields and
		// conditions itself.
		LabeledNode listed = new LabeledNode(released.kind, released.index, released.label, null, null, null, null, false);
		controller.valueChanged(new TreeSelectionEvent(this, new TreePath(new MenuTreeNode(listed, listed.kind, (byte) 38, true)), true, null, null));

		// _R101 holds the field tree under the subreport's label and _R102 its condition tree with
		// one entry.
		MenuTreeNode fields = (MenuTreeNode) window.findByKey("_R101").getValue();
		assertEquals(released.label, fields.getUserObject());
		assertEquals(2, fields.getChildCount());
		assertEquals(released.entries[1].toString(), fields.getChildAt(1).toString());
		assertEquals(1, ((MenuTreeNode) window.findByKey("_R102").getValue()).getChildCount());
	}

	@Test
	public void storedSubreportWithItsCondition() throws Exception {
		// "Released" (4) of the report "Document states": condition state = 1
		String xml = run(stored(4), "released.xml", "Extensible Markup Language (*.xml)");
		assertTrue(xml, xml.contains("f1=\"Freigegeben\"") && !xml.contains("In Bearbeitung"));
	}

	@Test
	public void subreportToXmlAndHtml() throws Exception {
		String xml = run(subreport("fShortText"), "states.xml", "Extensible Markup Language (*.xml)");
		assertTrue(xml, xml.contains("Freigegeben") && xml.contains("In Bearbeitung"));
		// The logon asks for language "de", so only the German state texts may appear.
		assertFalse(xml.contains("Released"));
		String html = run(subreport("fShortText"), "states.html", "HyperText Markup Language (*.html)");
		assertTrue(html, html.toLowerCase().contains("<table") && html.contains("Freigegeben"));
	}

	@Test
	public void subreportToPdfThroughFop() throws Exception {
		String pdf = run(subreport("fShortText"), "states.pdf", "Adobe Portable Document Format (*.pdf)");
		assertTrue(pdf.startsWith("%PDF"));
		// the vendor logo is copied next to the output for FOP and removed afterwards
		assertFalse(new File(folder.getRoot(), "VendorLogo.gif").exists());
	}

	@Test
	public void unknownColumnEndsWithAnError() throws Exception {
		run(subreport("fNoSuchColumn"), "broken.xml", "Extensible Markup Language (*.xml)");
		// The message must exist and must differ from the text looked up for S1Repor05.
		assertTrue(result, result != null && !result.equals(Resources.getStringOrDefault("S1Repor05", "Status")));
	}

	@Test
	public void notEmptyConditionOnANumberColumn() throws Exception {
		LabeledNode report = subreport("fShortText");
		// top-level condition "Nr is not empty" (operator 7) on the number column (position 0)
		report.addLink(new FilterCondition(1, -1, 0, (byte) 0, (byte) 7, null));
		String xml = run(report, "numbered.xml", "Extensible Markup Language (*.xml)");
		// A "not empty" test on the number column keeps both states, because each row has a
		// number.
		assertTrue(result, xml != null && xml.contains("Freigegeben") && xml.contains("In Bearbeitung"));
	}

	@Test
	public void foAndXmlCellsAreEscapedOnce() throws Exception {
		Result report = new Result();
		report.setHeaders(new String[] {"Name"});
		Vector row = new Vector();
		row.add("Plan & Do");
		report.addRow(row);
		// The same row is written once for each output name, and each must escape the ampersand
		// exactly once: "&amp;" present, "&amp;amp;" absent.
		for (String format : new String[] {"r.fo", "r.xml"}) {
			java.io.StringWriter text = new java.io.StringWriter();
			report.writeReport(new java.io.PrintWriter(text), new ReflectiveArgs("Report", format));
			assertTrue(text.toString(), text.toString().contains("Plan &amp; Do") && !text.toString().contains("&amp;amp;"));
		}
	}
}
