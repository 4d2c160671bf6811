/*
 * Drives the real Swing program, logged on as Customizer, through manual features and checks each
 * result by reading the manual back through the session. start builds the HostContext on the event
 * thread and starts a daemon thread that every 300 ms queues answer for each showing JDialog. This
 * way a modal dialog opened inside invokeAndWait is filled in or closed instead of blocking the
 * test. Before running a command, a test prepares the next dialog's input through fields and area.
 * All tests share one window and session, so manuals stored by one test stay in the database for
 * the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manuals in the program logged on to the demo database as Customizer: a manual imported from an
 * Excel sheet through the manual tree's menu opens with its chapters, and a manual is released
 * and withdrawn in its editor. Runs under Xvfb.
 */
public class ManualWindowTest {

	/**
	 * Assigned once on the event thread in start, read by every test, and closed in stop.
	 */
	private static HostContext window;

	/** Text field values for the next dialog; null closes it. */
	private static volatile String[] fields;

	/** Text for the text area of the next dialog (a long text), or null. */
	private static volatile String area;

	/**
	 * Loop flag of the dialog watcher; it is volatile so the watcher thread sees the write made in
	 * stop.
	 */
	private static volatile boolean running;

	@BeforeClass
	public static void start() throws Exception {
		// Assume makes JUnit skip the whole class, not fail it, when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		// Building the window inside invokeAndWait creates the Swing components on the event
		// thread and ensures window is set before any test runs.
		SwingUtilities.invokeAndWait(() -> window = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
		running = true;
		Thread watcher = new Thread(() -> {
			while (running) {
				for (Window w : Window.getWindows()) {
					// A dialog that is still open at the next poll is queued again. answer copes
					// with that: after its fields are consumed, the repeated call closes the
					// dialog.
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> answer((JDialog) w));
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The loop is stopped before the frames are closed.
		running = false;
		if (window != null) {
			SwingUtilities.invokeAndWait(() -> {
				window.closeAllFrames();
				window.getFrame().dispose();
			});
		}
	}

	private static void answer(JDialog dialog) {
		List<Component> found = new ArrayList<Component>();
		collect(dialog.getContentPane(), found);
		// fields is copied into a local once, so a test writing a new array concurrently cannot
		// change the values partway through this answer.
		String[] values = fields;
		// The dialog may have closed between the watcher's poll and this queued run, in which case
		// nothing is done.
		if (!dialog.isShowing()) {
			return;
		}
		// With no prepared values the dialog is disposed, as a user cancelling it would.
		if (values == null) {
			dialog.dispose();
			return;
		}
		// Each prepared array answers one dialog only. It is cleared here, so any later dialog is
		// disposed unless the test sets new values.
		fields = null;
		int n = 0;
		for (Component c : found) {
			// Showing text fields are filled in the depth-first order collect found them. For
			// example, with two values and three fields, the first two get the values and the
			// third keeps its text.
			if (c instanceof JTextField && c.isShowing() && n < values.length) {
				((JTextField) c).setText(values[n++]);
			}
			// area is also used once: it goes into the first showing text area and is then
			// cleared.
			if (c instanceof JTextArea && c.isShowing() && area != null) {
				((JTextArea) c).setText(area);
				area = null;
			}
		}
		for (Component c : found) {
			// Every button whose text equals the translated OK label is clicked. The label is
			// translated so the match follows the program's language.
			if (c instanceof AbstractButton && ComponentNode.translate("DbOk00").equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
			}
		}
	}

	/**
	 * Adds c first, then all its descendants depth first, so components appear in on-screen
	 * nesting order.
	 */
	private static void collect(Component c, List<Component> found) {
		found.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, found);
			}
		}
	}

	/**
	 * Reads the manual through the window's session, so the assertions see the stored record.
	 */
	private static NamedLayout read(int id) throws ServiceException {
		return (NamedLayout) window.getStrings().execute(21, id, null, false, false, false, false).data;
	}

	@Test
	public void importedSheetOpensAsManualWithItsChapters() throws Exception {
		// Header row, then one row per chapter. The test expects two top chapters, Einleitung with
		// the text chapter Zweck under it (row 3 names Einleitung in the first column), and
		// Ablauf.
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Handbuch");
		String[][] rows = {{"Oberkapitel", "Kapitel", "Text", "Datei"}, {"", "Einleitung", "", ""},
				{"Einleitung", "Zweck", "Wozu es dient", ""}, {"", "Ablauf", "", ""}};
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < 4; c++) {
				// Each of the four columns of a row gets its string from rows; createCell takes
				// the column index as a short.
				row.createCell((short) c).setCellValue(rows[r][c]);
			}
		}
		// The temporary sheet is removed when the JVM exits.
		File file = File.createTempFile("manual", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();

		final ManualManager manager = window.getSession().linkView;
		// The import dialog gets the manual's name and the sheet's path in its first two showing
		// text fields.
		fields = new String[] {"Importiert", file.getPath()};
		SwingUtilities.invokeAndWait(() -> {
			try {
				manager.setActive(true);
			} catch (ServiceException e) {
				throw new IllegalStateException(e);
			}
			// The root is selected before the import so the new manual is placed at top level,
			// where it is then found by label with kind byte 31.
			manager.selectNode(manager.getRootNode(), false);
			manager.handleAction("DbImpor00");
		});
		MenuTreeNode node = manager.getRootNode().findByLabel("Importiert", new byte[] {31});
		assertNotNull(node);
		NamedLayout manual = read(node.id);
		assertEquals(2, manual.getItemCount());
		assertEquals("Zweck", manual.items[0].children[0].toString());
		assertEquals(43, ((TypedNode) manual.items[0].children[0]).kind);
		// The import is also expected to leave a ManualFrame among the windows that getNodesAt(17)
		// returns.
		boolean open = false;
		for (DialogWindow w : window.getNodesAt(17)) {
			open |= w instanceof ManualFrame;
		}
		assertTrue(open);
	}

	@Test
	public void manualIsReleasedAndWithdrawn() throws Exception {
		Session2 session = window.getStrings();
		int id = StringUtils.toInt(session.replaceRecord(21,
				new NamedLayout(-1, session.getVersion(), "Freigabe", "", false, false, false, (byte) 0, 0, null)).firstValue());
		// A one-element array lets the lambda pass the created frame out of the event-thread
		// block.
		final ManualFrame[] frame = new ManualFrame[1];
		// Any dialog opened during this test is closed without input.
		fields = null;
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = ManualFrame.create(id, true, true, window);
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
			// The same command toggles: the first run sets enabled in the stored manual, and the
			// second run clears it again.
			frame[0].handleUnknownCommand("DbRelea00");
		});
		assertTrue(read(id).enabled);
		SwingUtilities.invokeAndWait(() -> frame[0].handleUnknownCommand("DbRelea00"));
		assertFalse(read(id).enabled);
	}

	@Test
	public void manualIsSwitchedToHtmlModeAndBack() throws Exception {
		Session2 session = window.getStrings();
		int id = StringUtils.toInt(session.replaceRecord(21,
				new NamedLayout(-1, session.getVersion(), "Html", "", false, false, false, (byte) 0, 0, null)).firstValue());
		final ManualFrame[] frame = new ManualFrame[1];
		fields = null;
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = ManualFrame.create(id, true, true, window);
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
			frame[0].handleUnknownCommand("M2HTMLM00");
		});
		// The HTML-mode command switches the stored kind of the new manual from 0 to 1.
		assertEquals(1, read(id).kind);
		// back to mode 0 only after HtmlExporter.validate passes: chapters without pages do
		SwingUtilities.invokeAndWait(() -> frame[0].handleUnknownCommand("M2HTMLM00"));
		assertEquals(0, read(id).kind);
	}

	@Test
	public void textChapterKeepsItsLongText() throws Exception {
		Session2 session = window.getStrings();
		int id = StringUtils.toInt(session.replaceRecord(21,
				new NamedLayout(-1, session.getVersion(), "Texte", "", false, false, false, (byte) 0, 0, null)).firstValue());
		final ManualFrame[] frame = new ManualFrame[1];
		fields = null;
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = ManualFrame.create(id, true, true, window);
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
		});
		// M2MText00 on the manual's root: a text chapter with its short and its long text
		fields = new String[] {"Zweck"};
		// The chapter dialog consumes both values: the short text goes into its first field and
		// the long text into its text area.
		area = "Wozu es dient";
		SwingUtilities.invokeAndWait(() -> {
			// shown, the window selects the first row of its tree: the manual
			frame[0].onDataChanged(null);
			frame[0].handleUnknownCommand("M2MText00");
		});
		NamedLayout manual = read(id);
		// A new manual has no chapters, so the single item afterwards is the added chapter, with
		// kind 43 and its long text as the caption.
		assertEquals(1, manual.getItemCount());
		assertEquals("Zweck", manual.items[0].toString());
		assertEquals(43, manual.items[0].kind);
		assertEquals("Wozu es dient", manual.items[0].caption);
	}

	@Test
	public void chapterMovedByDragAndDropStaysMoved() throws Exception {
		Session2 session = window.getStrings();
		NamedLayout layout = new NamedLayout(-1, session.getVersion(), "Umzug", "", false, false, false, (byte) 0, 0, null);
		layout.addItem(new TypedNode(1, "Einleitung", 0, (byte) 0, -1, null, false, null));
		layout.addItem(new TypedNode(2, "Ablauf", 0, (byte) 0, -1, null, false, null));
		int id = StringUtils.toInt(session.replaceRecord(21, layout).firstValue());
		final ManualFrame[] frame = new ManualFrame[1];
		final boolean[] moved = new boolean[1];
		fields = null;
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = ManualFrame.create(id, true, true, window);
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
			MenuTreeNode root;
			try {
				// getRoot2 is not public, so the frame's tree root is reached by reflection.
				java.lang.reflect.Method tree = ManualFrame.class.getDeclaredMethod("getRoot2");
				tree.setAccessible(true);
				root = (MenuTreeNode) tree.invoke(frame[0]);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Before the move, the root holds the two stored chapters in saved order.
			MenuTreeNode intro = (MenuTreeNode) root.getChildAt(0);
			MenuTreeNode steps = (MenuTreeNode) root.getChildAt(1);
			// dropped onto "Einleitung": the tree hands the indices one lower (AutoscrollTree)
			moved[0] = frame[0].acceptMove(steps, intro, false) && frame[0].acceptDrop(steps, 0, intro, -1, false);
		});
		// The move succeeds only if acceptMove and acceptDrop both return true. The drop then
		// leaves one top chapter, with Ablauf as the child of Einleitung.
		assertTrue(moved[0]);
		NamedLayout manual = read(id);
		assertEquals(1, manual.getItemCount());
		assertEquals("Einleitung", manual.items[0].toString());
		assertEquals("Ablauf", manual.items[0].children[0].toString());

		// Undo in the manual's own menu takes the move back, also while the manual tree beside it
		// is the active view (which has an undo command of its own)
		SwingUtilities.invokeAndWait(() -> {
			try {
				window.getSession().select("M2Manua00");
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
			javax.swing.JMenuBar bar = window.getJMenuBar();
			List<Component> items = new ArrayList<Component>();
			// Menu items sit in the popup menus of the bar. Every item there whose action command
			// is M2Undo00 is clicked.
			for (int i = 0; i < bar.getMenuCount(); i++) {
				collect(bar.getMenu(i).getPopupMenu(), items);
			}
			for (Component c : items) {
				if (c instanceof javax.swing.JMenuItem && "M2Undo00".equals(((javax.swing.JMenuItem) c).getActionCommand())) {
					((javax.swing.JMenuItem) c).doClick();
				}
			}
		});
		manual = read(id);
		// The undo restores the two top chapters, with Ablauf second again.
		assertEquals(2, manual.getItemCount());
		assertEquals("Ablauf", manual.items[1].toString());
	}
}
