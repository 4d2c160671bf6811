/*
 * Drives the process map window of the running Swing program, logged on as Customizer, through
 * shapes, connections, menus, saving, HTML export, drag and drop, and undo. Results are checked on
 * the frame's GridSection, the table's shapes, the trees and records read back through the
 * session. start builds the HostContext on the event thread and a daemon watcher that every 200 ms
 * queues a call to answer for each showing JDialog, or a dispose while answer is null. Unlike a
 * one-shot value, an answer stays in force for every dialog until a test changes it, so tests set
 * it before a command and clear it afterwards. All tests share one window and one session, so maps
 * and processes they store stay in the database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process map window of the program logged on to the demo database as Customizer: shapes are
 * added to cells and connected, the map is saved and comes back, and a process is created from a
 * map cell. Message boxes are closed as a user closes them; the create dialog is filled in. Runs
 * under Xvfb.
 */
public class MapWindowTest {

	/**
	 * Created on the event thread in start and shared by every test.
	 */
	private static HostContext window;

	/** What the dialog watcher does with an XML dialog (null: close it). */
	private static volatile DialogAnswer answer;

	/**
	 * Loop flag of the watcher; it is volatile so the watcher thread sees the write made at the
	 * end of stop.
	 */
	private static volatile boolean running;

	/**
	 * A test's reaction to one showing dialog; it is always run on the event thread.
	 */
	interface DialogAnswer {
		void fill(JDialog dialog);
	}

	@BeforeClass
	public static void start() throws Exception {
		// JUnit skips the whole class when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Creating the window inside invokeAndWait keeps Swing construction on the event
				// thread and ensures window is set before any test runs.
				window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		running = true;
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				while (running) {
					Window[] all = Window.getWindows();
					for (int i = 0; i < all.length; i++) {
						if (all[i] instanceof JDialog && all[i].isShowing()) {
							final JDialog dialog = (JDialog) all[i];
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// The dialog may have closed since the poll. A dialog that is
									// still open at the next poll is queued again, so one answer
									// can run twice for the same dialog.
									if (!dialog.isShowing()) {
										return;
									}
									// answer is read when the queued run executes, not when the
									// poll found the dialog.
									if (answer != null) {
										answer.fill(dialog);
									} else {
										dialog.dispose();
									}
								}
							});
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// answer is cleared first, so any dialog that opens while the frames close is disposed.
		// running stays true until the end so the watcher can still close such dialogs.
		answer = null;
		if (window != null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window.closeAllFrames();
					window.getFrame().dispose();
				}
			});
		}
		running = false;
	}

	/**
	 * Depth-first search that returns the first component, c itself included, that is an instance
	 * of type, or null. The answers depend on the first text field or tree found being the one
	 * they mean.
	 */
	private static Component find(Component c, Class type) {
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown button of the dialog with the text. */
	private static JButton button(Container c, String text) {
		// Only showing buttons match, so a hidden button with the same text is passed over. The
		// search descends depth first into every child container and returns null when nothing
		// matches.
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JButton && children[i].isShowing() && text.equals(((JButton) children[i]).getText())) {
				return (JButton) children[i];
			}
			JButton found = children[i] instanceof Container ? button((Container) children[i], text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A new map of two areas and three columns, shown in the window. */
	private static ProcessMapFrame newMap(final String title) throws Exception {
		final ProcessMapFrame[] frame = new ProcessMapFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The frame is added to the window and shown inside invokeAndWait, so newMap
				// returns only once it is on screen.
				frame[0] = new ProcessMapFrame(2, 3, title, 0, null, window);
				window.addFrame(frame[0]);
				window.showFrame(frame[0], true);
			}
		});
		return frame[0];
	}

	/** Selects the cell of the area (from 0) and the column (from 1) and runs the command (if any) there. */
	private static void run(final ProcessMapFrame frame, final int area, final int column, final String command)
			throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DocumentTabs table = frame.getTable();
				// The row skips the fixed rows and one more row, and the column is offset by the
				// fixed columns. For example, with 1 fixed row and 1 fixed column, area 0 and
				// column 1 select cell (2, 2).
				table.selectCell(table.table.getFixedRows() + 1 + area, table.table.getFixedColumns() + column);
				// A null command only selects the cell, which is what the menu-state and view
				// checks need.
				if (command != null) {
					frame.handleCommand(command);
				}
			}
		});
	}

	private static void runCommand(final ProcessMapFrame frame, final String command) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand(command);
			}
		});
	}

	private static ImageShape shapeAt(ProcessMapFrame frame, int area, int column) {
		DocumentTabs table = frame.getTable();
		// The cell is found with the same arithmetic as in run. An empty cell gives null, which
		// the delete test asserts.
		return table.getShape(table.table.getFixedRows() + 1 + area, table.table.getFixedColumns() + column, (byte) 50,
				(byte) 50);
	}

	/** The items of the map window's menu (key M1Map00 or M1View00) that send the command and are enabled. */
	private static int enabledItems(final String menu, final String command, final JMenuItem[] last) throws Exception {
		// A one-element array carries the count out of the event-thread block.
		final int[] count = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
					// Top menus are matched by their translated title, and every matching menu
					// adds to the count.
					if (ComponentNode.translate(menu).equals(window.getJMenuBar().getMenu(i).getText())) {
						count[0] += enabledItems(window.getJMenuBar().getMenu(i), command, last);
					}
				}
			}
		});
		return count[0];
	}

	/**
	 * Counts enabled items that send command in menu and, recursively, in its submenus. last ends
	 * up holding the last match, which the tests click when exactly one is expected.
	 */
	private static int enabledItems(JMenu menu, String command, JMenuItem[] last) {
		int count = 0;
		// getItem gives null for entries that are not menu items, such as separators, and these
		// are skipped.
		for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu) {
				count += enabledItems((JMenu) item, command, last);
			} else if (item != null && command.equals(item.getActionCommand()) && item.isEnabled()) {
				last[0] = item;
				count++;
			}
		}
		return count;
	}

	/** Selects the shape as a click does (the table reports the selected object). */
	private static void select(final ProcessMapFrame frame, final ImageShape shape) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// resetFocusTo on the table's controller selects the shape as a mouse click does,
				// so later commands act on it.
				frame.getTable().controller.resetFocusTo(shape);
			}
		});
	}

	private static void click(final JMenuItem item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	@Test
	public void shapesAreAddedAndConnected() throws Exception {
		final ProcessMapFrame frame = newMap("Verbindungen");
		answer = null;
		// _M070 in an empty cell adds a shape there; cells (0,1) and (1,2) put one shape into each
		// area.
		run(frame, 0, 1, "_M070");
		run(frame, 1, 2, "_M070");
		final GridSection map = (GridSection) frame.record;
		assertEquals(1, map.itemAt(0).getShapeCount());
		assertEquals(1, map.itemAt(1).getShapeCount());
		final ImageShape first = shapeAt(frame, 0, 1);
		final ImageShape second = shapeAt(frame, 1, 2);
		assertNotNull(first);
		// The shape in the table carries the model's DataItem as userData, so the table and the
		// map share that object.
		assertEquals(map.itemAt(0).shapes[0], first.userData);

		final Relationship[] drawn = new Relationship[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				drawn[0] = frame.createRelation(first, second, (byte) 1, (byte) 3);
				// the same connection again is refused with a message
				drawn[1] = frame.createRelation(first, second, (byte) 1, (byte) 3);
			}
		});
		// The second identical connection returns null and adds nothing, so the map holds exactly
		// one connection.
		assertNotNull(drawn[0]);
		assertNull(drawn[1]);
		assertEquals(1, map.getItemCount());
		assertEquals(first.userData, map.items[0].fromActivity);
		assertEquals(second.userData, map.items[0].toActivity);
	}

	@Test
	public void savedMapComesBackAndShowsInTheMapTree() throws Exception {
		final ProcessMapFrame frame = newMap("Gespeichert");
		answer = null;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// The map tree view is loaded before saving, so the saved map can be looked up
					// in it below.
					window.getSession().listView.setActive(true);
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		run(frame, 0, 2, "_M070");
		// M2Save00 stores the whole map and sets its id above 0.
		run(frame, 0, 1, "M2Save00");
		int id = ((GridSection) frame.record).id;
		assertTrue(id > 0);
		assertNotNull(window.getSession().listView.getRootNode().findById(id, new byte[] {28}));

		// The stored record is read back; the new shape is expected to have minWidth 2.
		GridSection read = (GridSection) window.getStrings().store(id, null).data;
		assertEquals("Gespeichert", read.name);
		assertEquals(2, read.childCount());
		assertEquals(1, read.itemAt(0).getShapeCount());
		assertEquals(2, read.itemAt(0).shapes[0].minWidth);
	}

	/** Stores the map as the map window's save does and shows it in the map tree. */
	private static int save(final GridSection map) throws Exception {
		// replaceRecord returns the id, which is written back into map.id so a later save of the
		// same object targets that record. onNodeChanged then updates the map tree for this map.
		map.id = StringUtils.toInt(window.getStrings().replaceRecord(13, map).firstValue());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getSession().listView.onNodeChanged(map, 0);
			}
		});
		return map.id;
	}

	@Test
	public void aSavedMapUpdatesItsOwnNodeNotTheLinkToItInAnEarlierMap() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					window.getSession().listView.setActive(true);
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		GridSection first = new GridSection(-1, "Verweisend", window.getStrings().getLanguage2(), false, 0, window.getStrings().getConnection());
		first.setChildCount(1);
		first.setChild(0, new AreaElement(-1, "Bereich", 0));
		GridSection second = new GridSection(-1, "Ziel", window.getStrings().getLanguage2(), false, 0, window.getStrings().getConnection());
		second.setChildCount(1);
		second.setChild(0, new AreaElement(-1, "Bereich", 0));
		int a = save(first);
		int b = save(second);
		// first is read again so the shape is added to its stored copy. The shape's third
		// argument, b, makes it refer to the second map.
		first = (GridSection) window.getStrings().store(a, null).data;
		first.itemAt(0).addShape(new DataItem(-2, "Verweis", b, (byte) 3));
		save(first);
		second.name = "Ziel neu";
		// Renaming and saving second must update second's own node. The link node under first
		// still reads Verweis and has no children.
		save(second);
		MenuTreeNode root = window.getSession().listView.getRootNode();
		MenuTreeNode link = root.findById(a, new byte[] {28}).findById(b, new byte[] {28});
		assertEquals("Verweis", link.toString());
		assertEquals(0, link.getChildCount());
	}

	@Test
	public void menusFollowTheSelectionAndAShapeIsDeletedFromItsSubmenu() throws Exception {
		final ProcessMapFrame frame = newMap("Menüs");
		answer = null;
		run(frame, 0, 1, "_M070");
		JMenuItem[] item = new JMenuItem[1];
		// an empty cell offers the insert items of every kind
		run(frame, 1, 1, null);
		// In an empty cell, exactly one enabled _M020 item and no enabled delete item are found.
		assertEquals(1, enabledItems("M1Map00", "_M020", item));
		assertEquals(0, enabledItems("M1Map00", "M1Dele00", item));
		// a simple shape offers only the delete item of its own submenu
		select(frame, shapeAt(frame, 0, 1));
		// With the shape selected the counts swap, and item then holds the delete item that is
		// clicked below.
		assertEquals(0, enabledItems("M1Map00", "_M020", item));
		assertEquals(1, enabledItems("M1Map00", "M1Dele00", item));
		// The click removes the shape from the map model and from its table cell.
		click(item[0]);
		assertEquals(0, ((GridSection) frame.record).itemAt(0).getShapeCount());
		assertNull(shapeAt(frame, 0, 1));
	}

	@Test
	public void shapeTextInfoAndHyperlinkAreEdited() throws Exception {
		final ProcessMapFrame frame = newMap("Texte");
		answer = null;
		run(frame, 0, 1, "_M070");
		ImageShape shape = shapeAt(frame, 0, 1);
		DataItem item = (DataItem) shape.userData;
		select(frame, shape);
		final String[] shown = new String[1];
		// One answer serves two dialogs. A dialog with a text area gets the shape's text;
		// otherwise the first text field's current value is kept in shown and replaced by 2.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTextArea text = (JTextArea) find(dialog, JTextArea.class);
				JTextField field = (JTextField) find(dialog, JTextField.class);
				if (text != null) {
					text.setText("Versand");
				} else if (field != null) {
					shown[0] = field.getText();
					field.setText("2");
				}
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		runCommand(frame, "M3Text00");
		assertEquals("Versand", item.name);
		// the first field of the shape info is the number of columns the shape spans
		runCommand(frame, "MpInfo04");
		// The value 2 typed into the info dialog becomes the shape's span.
		assertEquals(2, item.span);
		// The link dialog's answer records the field's current text and fills in the link only
		// when the field is empty. The second run therefore leaves the stored link in place and
		// shows it.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTextField field = (JTextField) find(dialog, JTextField.class);
				shown[0] = field.getText();
				if (shown[0].length() == 0) {
					field.setText("http://example.org/versand");
				}
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		runCommand(frame, "M3Hyper00");
		assertEquals("http://example.org/versand", item.caption);
		// the dialog shows the link the shape has
		runCommand(frame, "M3Hyper00");
		// shown holds the text that the second link dialog opened with.
		answer = null;
		assertEquals("http://example.org/versand", shown[0]);
	}

	@Test
	public void viewToggleHidesTheGrid() throws Exception {
		final ProcessMapFrame frame = newMap("Ansicht");
		answer = null;
		run(frame, 0, 1, null);
		final GridSection map = (GridSection) frame.record;
		// The flag checked with hasFlag(64, -1) is read before the toggle, so the test holds
		// whichever state the grid starts in.
		boolean grid = map.hasFlag(64, -1);
		JMenuItem[] item = new JMenuItem[1];
		assertEquals(1, enabledItems("M1View00", "M2ViewM02", item));
		// The item is a check box item. Clicking it flips both the map's flag and the gridVisible
		// setting of the table style.
		assertTrue(item[0] instanceof JCheckBoxMenuItem);
		click(item[0]);
		assertEquals(!grid, map.hasFlag(64, -1));
		assertEquals(!grid, frame.getTable().getStyle().gridVisible);
	}

	@Test
	public void headerShowsTheMapsOwnTitles() throws Exception {
		final ProcessMapFrame frame = newMap("Kopf");
		answer = null;
		DocumentTabs table = frame.getTable();
		// the name column is titled as the areas of a map, not as the activities of a chart
		String area = window.getStrings().formatName("Title07");
		// Both titles are looked up through formatName, so the check follows the session's
		// language.
		assertEquals(area, table.findCell(table.table.getFixedRows(), table.table.getFixedColumns()).getPrimaryText());
		assertTrue(!area.equals(window.getStrings().formatName("Title03")));
		// Row 1, right of the name column, shows the title the map was created with.
		assertEquals("Kopf", table.findCell(1, table.table.getFixedColumns() + 1).getPrimaryText());
	}

	@Test
	public void processIsCreatedFromAMapCell() throws Exception {
		final ProcessMapFrame frame = newMap("Neuer Prozess");
		// Dialogs that lack a tree or a text field are closed. The create dialog gets its first
		// tree row selected and the title typed in.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JTextField title = (JTextField) find(dialog, JTextField.class);
				if (tree == null || title == null) {
					dialog.dispose();
					return;
				}
				tree.setSelectionRow(0);
				title.setText("Reklamation bearbeiten");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 1, 1, "M2ProCr00");
		answer = null;
		ImageShape shape = shapeAt(frame, 1, 1);
		assertNotNull(shape);
		DataItem item = (DataItem) shape.userData;
		assertEquals("Reklamation bearbeiten", item.name);
		// The new shape has type 1, and its width holds the id of the new process, which the
		// search below finds.
		assertEquals(1, item.type);
		assertTrue(item.width > 0);
		// the new process is stored and found by its id
		assertNotNull(window.getStrings().search(item.width, -1, true, null).data);
	}

	@Test
	public void htmlExportListsTheNamedAreasAndTheProcessByName() throws Exception {
		final ProcessMapFrame frame = newMap("Export");
		// This answer presumes a tree and a text field. exportHtml replaces it with its own answer
		// before the export dialog opens.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JTextField title = (JTextField) find(dialog, JTextField.class);
				tree.setSelectionRow(0);
				title.setText("Ware annehmen");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 0, 1, "M2ProCr00");
		// the area's name is typed into its name cell, as a user types it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DocumentTabs table = frame.getTable();
				int row = table.table.getFixedRows() + 1;
				table.selectCell(row, table.table.getFixedColumns());
				table.findCell(row, table.table.getFixedColumns()).setPrimaryText("Wareneingang");
				// After the text is set, the frame gets a mouse-exit event for the table. The
				// assertion below depends on the name reaching the export.
				frame.onMouseExited(new Dimension2(table, (byte) 19, -1, -1, false, (byte) 0));
			}
		});
		// exportHtml returns Contents.html followed by Main.html. The pattern uses (?s) so that .*
		// spans line breaks, and it requires the named area, then the process as a list item, then
		// an empty bold name.
		String text = exportHtml(frame);
		// the process is listed by its name under the area it stands in, before the unnamed second area
		assertTrue(text, text.matches("(?s).*<b>Wareneingang</b>.*<li>Ware annehmen<br />.*<b></b>.*"));
	}

	/** Map > Export as HTML... into a new directory; gives Contents.html once written, then Main.html. */
	private static String exportHtml(final ProcessMapFrame frame) throws Exception {
		// A fresh temporary directory ensures the files read below come only from this export.
		final java.io.File dir = java.nio.file.Files.createTempDirectory("map").toFile();
		// The export dialog gets the path of Export.html inside that directory.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				((JTextField) find(dialog, JTextField.class)).setText(new java.io.File(dir, "Export.html").getPath());
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		// invokeLater leaves this thread free to poll for the written file while the export runs
		// on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.exportHtml(frame.getTable(), null);
			}
		});
		java.io.File contents = new java.io.File(dir, "Contents.html");
		String text = "";
		// Polls up to 100 times, 100 ms apart (about ten seconds), until Contents.html exists and
		// holds its closing html tag. After that the loop ends with whatever it last read.
		for (int i = 0; i < 100 && !text.contains("</html>"); i++) {
			Thread.sleep(100);
			// ISO-8859-1 maps every byte to a character, so decoding never fails.
			text = contents.exists() ? new String(java.nio.file.Files.readAllBytes(contents.toPath()), "ISO-8859-1") : "";
		}
		answer = null;
		// Main.html is read once, after Contents.html is complete; if it is missing, readAllBytes
		// throws and the test fails.
		return text + new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "Main.html").toPath()), "ISO-8859-1");
	}

	@Test
	public void htmlExportNestsTheContentsAndKeepsTheLinkOfASimpleShape() throws Exception {
		final ProcessMapFrame frame = newMap("Verweis");
		answer = null;
		run(frame, 0, 1, "_M070");
		select(frame, shapeAt(frame, 0, 1));
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				((JTextField) find(dialog, JTextField.class)).setText("http://example.org/x");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		// M3Hyper00 on the selected shape opens the link dialog, which is answered with the URL
		// above.
		runCommand(frame, "M3Hyper00");
		String text = exportHtml(frame);
		// Contents.html opens as many lists as it closes; Main.html's image map links the shape to its URL
		assertEquals(text, text.split("<ul>", -1).length, text.split("</ul>", -1).length);
		assertTrue(text, text.contains("href=\"http://example.org/x\" class"));
	}

	@Test
	public void processBehindAShapeIsOpened() throws Exception {
		final ProcessMapFrame frame = newMap("Öffnen");
		// One answer covers both dialogs. The create dialog (the one with a tree) gets a row and a
		// name, and every dialog gets its OK button clicked.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JTextField title = (JTextField) find(dialog, JTextField.class);
				if (tree != null) {
					tree.setSelectionRow(0);
					title.setText("Versand planen");
				}
				// the chart of the new process starts with the proposed rows and columns
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 0, 1, "M2ProCr00");
		// Open charts are counted before DbShow00, so exactly one more is expected afterwards.
		int charts = charts();
		select(frame, shapeAt(frame, 0, 1));
		runCommand(frame, "DbShow00");
		answer = null;
		assertEquals(charts + 1, charts());
	}

	private static int charts() {
		// Counts the ActivityDialog instances among the windows that getNodesAt(-1) returns.
		DialogWindow[] all = window.getNodesAt(-1);
		int count = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof ActivityDialog) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void processIsDroppedFromTheProcessTree() throws Exception {
		final ProcessMapFrame frame = newMap("Ziehen");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				((JTree) tree).setSelectionRow(0);
				((JTextField) find(dialog, JTextField.class)).setText("Rechnung stellen");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 0, 1, "M2ProCr00");
		answer = null;
		// The created shape's width holds the new process's id, which finds its node in the
		// process tree with kind byte 2.
		final int id = ((DataItem) shapeAt(frame, 0, 1).userData).width;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the process is dragged from the tree of processes onto the cell below its shape
				AutoscrollTree tree = window.getSession().tableView.getSelection();
				MenuTreeNode node = window.getSession().tableView.getRootNode().findById(id, new byte[] {2});
				tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
				java.awt.Rectangle row = tree.getPathBounds(tree.getSelectionPath());
				java.awt.Rectangle shape = shapeAt(frame, 0, 1).peer.getBounds();
				// The target point is at the middle of the shape's width and two shape heights
				// below its top. It is converted from the table view's coordinates into the
				// tree's, and the test expects it to lie in the cell of area 1 below.
				java.awt.Point target = SwingUtilities.convertPoint(frame.getTable().view,
						shape.x + shape.width / 2, shape.y + shape.height * 2, tree);
				// The press, a 20-pixel drag that starts the gesture, the drag to the target and
				// the release are all dispatched to the tree in its own coordinates.
				mouse(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + 5);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_DRAGGED, row.x + 25, row.y + 5);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_DRAGGED, target.x, target.y);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, target.x, target.y);
			}
		});
		ImageShape dropped = shapeAt(frame, 1, 1);
		assertNotNull(dropped);
		// The shape dropped into area 1 refers to the same process id.
		assertEquals(id, ((DataItem) dropped.userData).width);
	}

	@Test
	public void processDroppedOnAShapeReplacesIt() throws Exception {
		final ProcessMapFrame frame = newMap("Ersetzen");
		answer = null;
		run(frame, 0, 1, "_M070");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				((JTree) tree).setSelectionRow(0);
				((JTextField) find(dialog, JTextField.class)).setText("Lieferung prüfen");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 1, 1, "M2ProCr00");
		final int id = ((DataItem) shapeAt(frame, 1, 1).userData).width;
		// the question whether the shape in the cell is replaced is answered with yes
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				((JButton) find(dialog, JButton.class)).doClick();
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AutoscrollTree tree = window.getSession().tableView.getSelection();
				MenuTreeNode node = window.getSession().tableView.getRootNode().findById(id, new byte[] {2});
				tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
				java.awt.Rectangle row = tree.getPathBounds(tree.getSelectionPath());
				java.awt.Rectangle shape = shapeAt(frame, 0, 1).peer.getBounds();
				// This time the target is the middle of the simple shape in cell (0,1), so the
				// drop lands on that shape.
				java.awt.Point target = SwingUtilities.convertPoint(frame.getTable().view,
						shape.x + shape.width / 2, shape.y + shape.height / 2, tree);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + 5);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_DRAGGED, row.x + 25, row.y + 5);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_DRAGGED, target.x, target.y);
				mouse(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, target.x, target.y);
			}
		});
		answer = null;
		// After the drop, area 0 still holds one shape, and it is now the dropped process.
		assertEquals(1, ((GridSection) frame.record).itemAt(0).getShapeCount());
		assertEquals(id, ((DataItem) shapeAt(frame, 0, 1).userData).width);
	}

	/**
	 * Builds a left-button event with click count 1 and no popup trigger, then dispatches it
	 * synchronously to c. The tests call it inside invokeAndWait.
	 */
	private static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_MASK,
				x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
	}

	@Test
	public void processGroupIsCreatedFromAMapCellAndShowsInTheProcessTree() throws Exception {
		final ProcessMapFrame frame = newMap("Neue Gruppe");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				((JTree) find(dialog, JTree.class)).setSelectionRow(0);
				((JTextField) find(dialog, JTextField.class)).setText("Einkauf");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		// M2ProGr00 in cell (0,2) creates a group. The shape's width then holds the group's id,
		// which the process tree finds with kind byte 1.
		run(frame, 0, 2, "M2ProGr00");
		answer = null;
		DataItem item = (DataItem) shapeAt(frame, 0, 2).userData;
		assertEquals("Einkauf", item.name);
		MenuTreeNode group = window.getSession().tableView.getRootNode().findById(item.width, new byte[] {1});
		assertNotNull(group);
		assertEquals("Einkauf", group.toString());
	}

	@Test
	public void manualShapeIsAdded() throws Exception {
		Session2 session = window.getStrings();
		// A manual is stored and the manual tree view loaded before the map opens.
		final int id = StringUtils.toInt(session.replaceRecord(21,
				new NamedLayout(-1, session.getVersion(), "Handbuch", "", false, false, false, (byte) 0, 0, null)).firstValue());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					window.getSession().linkView.setActive(true);
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		final ProcessMapFrame frame = newMap("Handbücher");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				// Selects every row whose node has the stored id and kind 31. If none matches, OK
				// is clicked with no row selected by this answer.
				for (int row = 0; row < tree.getRowCount(); row++) {
					MenuTreeNode node = (MenuTreeNode) tree.getPathForRow(row).getLastPathComponent();
					if (node.id == id && node.kind == 31) {
						tree.setSelectionRow(row);
					}
				}
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 0, 1, "_M080");
		answer = null;
		DataItem item = (DataItem) shapeAt(frame, 0, 1).userData;
		// The shape gets type 4, the manual's id in width and the manual's name as its text.
		assertEquals(4, item.type);
		assertEquals(id, item.width);
		assertEquals("Handbuch", shapeAt(frame, 0, 1).getText());
	}

	@Test
	public void shapeOfAnotherMapIsAdded() throws Exception {
		final ProcessMapFrame saved = newMap("Teilkarte");
		answer = null;
		// The first map is saved so that it has an id that can be chosen in the second map.
		run(saved, 0, 1, "M2Save00");
		final int id = ((GridSection) saved.record).id;
		final ProcessMapFrame frame = newMap("Gesamtkarte");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				for (int row = 0; row < tree.getRowCount(); row++) {
					Object node = tree.getPathForRow(row).getLastPathComponent();
					// The instanceof check passes over rows whose node is not a MenuTreeNode
					// instead of failing on a cast.
					if (node instanceof MenuTreeNode && ((MenuTreeNode) node).id == id && ((MenuTreeNode) node).kind == 28) {
						tree.setSelectionRow(row);
					}
				}
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 1, 1, "_M030");
		answer = null;
		DataItem item = (DataItem) shapeAt(frame, 1, 1).userData;
		assertEquals(3, item.type);
		assertEquals(id, item.width);
		assertEquals("Teilkarte", item.name);
	}

	@Test
	public void processShapeIsAddedFromTheChooser() throws Exception {
		final ProcessMapFrame frame = newMap("Prozesse");
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				((JTree) find(dialog, JTree.class)).setSelectionRow(0);
				((JTextField) find(dialog, JTextField.class)).setText("Angebot schreiben");
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 0, 1, "M2ProCr00");
		final int id = ((DataItem) shapeAt(frame, 0, 1).userData).width;
		final boolean[] refused = new boolean[1];
		// The chooser is answered twice. First, row 0 is chosen and the refusal message (a dialog
		// without a tree) sets refused and is closed. When the chooser shows again, the row of the
		// created process is selected.
		answer = new DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				if (tree == null) {
					// the root of the processes, chosen first, is refused with a message
					refused[0] = true;
					dialog.dispose();
					return;
				}
				if (!refused[0]) {
					tree.setSelectionRow(0);
				}
				// After the refusal, the loop selects the row with the process id and kind 2
				// instead of row 0.
				for (int row = 0; refused[0] && row < tree.getRowCount(); row++) {
					MenuTreeNode node = (MenuTreeNode) tree.getPathForRow(row).getLastPathComponent();
					if (node.id == id && node.kind == 2) {
						tree.setSelectionRow(row);
					}
				}
				button(dialog, ComponentNode.translate("DbOk00")).doClick();
			}
		};
		run(frame, 1, 2, "_M020");
		answer = null;
		// refused proves that the message dialog appeared.
		assertTrue(refused[0]);
		DataItem item = (DataItem) shapeAt(frame, 1, 2).userData;
		assertEquals(id, item.width);
		assertEquals("Angebot schreiben", item.name);
	}

	/** A new map with simple shapes in columns 1 and 3 of the first area, the first joined to the second. */
	private static ProcessMapFrame joined(final String title) throws Exception {
		final ProcessMapFrame frame = newMap(title);
		answer = null;
		run(frame, 0, 1, "_M070");
		run(frame, 0, 3, "_M070");
		// The relation from the column-1 shape to the column-3 shape is the map's only item.
		SwingUtilities.invokeAndWait(() -> frame.createRelation(shapeAt(frame, 0, 1), shapeAt(frame, 0, 3), (byte) 1, (byte) 3));
		return frame;
	}

	/** Selects the shape or arrow and runs the commands (Undo is M2Undo00) in turn. */
	private static void runOn(final ProcessMapFrame frame, final StyledComponent element, final String... commands) throws Exception {
		// The selection and every command run in one event-thread block. A null element is passed
		// to resetFocusTo as is.
		SwingUtilities.invokeAndWait(() -> {
			frame.getTable().controller.resetFocusTo(element);
			for (String command : commands) {
				frame.handleCommand(command);
			}
		});
	}

	@Test
	public void undoneDeleteConnectionPutsTheLinkBack() throws Exception {
		ProcessMapFrame frame = joined("Undo Verbindung");
		// getConnector(0) is the joined map's only arrow. Deleting it with _M062 and undoing must
		// leave one item that still ends at the column-3 shape.
		runOn(frame, frame.getTable().getConnector(0), "_M062", "M2Undo00");
		GridSection map = (GridSection) frame.record;
		assertEquals(1, map.getItemCount());
		assertEquals(shapeAt(frame, 0, 3).userData, map.items[0].toActivity);
	}

	@Test
	public void undoneDeleteShapePutsTheShapeBackThenItsLink() throws Exception {
		ProcessMapFrame frame = joined("Undo Form");
		ImageShape end = shapeAt(frame, 0, 3);
		// the question about the shape's connections is answered with yes
		answer = d -> ((JButton) find(d, JButton.class)).doClick();
		// Delete followed by one undo puts the end shape back as the area's second shape but
		// leaves the map with no item. The next undo restores the connection.
		runOn(frame, end, "M1Dele00", "M2Undo00");
		answer = null;
		GridSection map = (GridSection) frame.record;
		assertEquals(end.userData, map.itemAt(0).shapes[1]);
		assertEquals(0, map.getItemCount());
		runOn(frame, null, "M2Undo00");
		assertEquals(1, map.getItemCount());
	}

	@Test
	public void mapSavedAfterAnUndoneConnectionOpensAgain() throws Exception {
		ProcessMapFrame frame = joined("Undo Pfeil");
		// The undo takes back the connection made by joined; then the selected end shape is
		// deleted and the map saved. The read-back must hold no item.
		runOn(frame, shapeAt(frame, 0, 3), "M2Undo00", "M1Dele00", "M2Save00");
		final GridSection read = (GridSection) window.getStrings().store(((GridSection) frame.record).id, null).data;
		assertEquals(0, read.getItemCount());
		// Building a frame from the read map must not throw, which is the check that the map opens
		// again.
		SwingUtilities.invokeAndWait(() -> new ProcessMapFrame(read, window, false, null));
	}

	@Test
	public void undoOfDeleteColumnPutsNoHiddenShapeOrLinkIntoTheMap() throws Exception {
		ProcessMapFrame frame = joined("Undo Spalte");
		// the question whether to delete a column that holds shapes is answered with OK
		answer = d -> ((JButton) find(d, JButton.class)).doClick();
		// _M041 with cell (1,3) selected deletes column 3, which holds the joined end shape.
		run(frame, 1, 3, "_M041");
		answer = null;
		// the shape's cell left with the column, which comes back by no undo step
		runOn(frame, null, "M2Undo00", "M2Undo00");
		GridSection map = (GridSection) frame.record;
		assertEquals(1, map.itemAt(0).getShapeCount());
		assertEquals(0, map.getItemCount());
	}
}
