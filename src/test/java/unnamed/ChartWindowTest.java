package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process chart of the program logged on to the demo database as Customizer: a new chart
 * shows its activities and lanes, columns and rows are inserted, deleted and the change undone, a
 * shape is put into a lane, and a saved chart comes back. Message boxes are closed as a user
 * closes them; the shape text dialog is filled in. Runs under Xvfb.
 */
public class ChartWindowTest {

	private static HostContext window;

	/** What the dialog watcher does with a dialog (null: close it). */
	private static volatile MapWindowTest.DialogAnswer answer;

	private static volatile boolean running;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		// the navigator (the session's views) is built after the logon
		for (int i = 0; i < 300 && window.getSession() == null; i++) {
			Thread.sleep(100);
		}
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
									if (!dialog.isShowing()) {
										return;
									}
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
		// the watcher closes the save questions of the changed charts (as cancel)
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

	/** The button of the action command in the component (OK: "1"), null when there is none. */
	private static JButton button(Component c, String command) {
		if (c instanceof JButton && command.equals(((JButton) c).getActionCommand())) {
			return (JButton) c;
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				JButton found = button(children[i], command);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A new chart of a new process document in the process group, with the activities and lanes,
	 * shown in the window as DbCreat01 shows it (lock on the process, item 2).
	 */
	private static ActivityDialog newChart(final String title, final int activities, final int lanes)
			throws Exception {
		final ActivityDialog[] frame = new ActivityDialog[1];
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Session2 session = window.getStrings();
					Document2 document = new Document2(-1, title, session.getLanguage2());
					document.status = 2;
					document.docVersion = 1;
					document.parent = 1;
					document.creator = session.getUserName();
					int id = StringUtils.toInt(session.replaceRecord(65, document).data);
					// read back: documentId is the id of the new process (item 2)
					Document2 stored = (Document2) session.search(id, -1, true, null).data;
					LockRequest lock = session.getSession();
					lock.acquire(2, stored.documentId, title);
					frame[0] = new ActivityDialog(stored, stored.documentId, title, activities, lanes, window, lock);
					window.addFrame(frame[0]);
					window.showFrame(frame[0], true);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return frame[0];
	}

	/** Selects the cell and runs the command there. */
	private static void run(final ActivityDialog frame, final int row, final int column, final String command)
			throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getTable().selectCell(row, column);
				frame.handleCommand(command);
			}
		});
	}

	/** Types the text into the cell as a user does: a letter opens the editor, F2 closes it. */
	private static void type(final ActivityDialog frame, final int row, final int column, final String text)
			throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DocumentTabs table = frame.getTable();
				table.selectCell(row, column);
				table.controller.keyReleased(new java.awt.event.KeyEvent(table.view,
						java.awt.event.KeyEvent.KEY_RELEASED, 0L, 0, java.awt.event.KeyEvent.VK_A, 'a'));
				javax.swing.JTextArea editor = (javax.swing.JTextArea) table.controller.textEditor.getComponent();
				editor.setText(text);
				table.controller.keyReleased(new java.awt.event.KeyEvent(editor, java.awt.event.KeyEvent.KEY_RELEASED,
						0L, 0, java.awt.event.KeyEvent.VK_F2, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	private static int activityRows(ActivityDialog frame) {
		DocumentTabs table = frame.getTable();
		int count = 0;
		for (int row = 1; row <= table.getRowCount(); row++) {
			if (frame.saver.countSteps(table, row) > -1) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void newChartShowsItsActivitiesAndLanes() throws Exception {
		answer = null;
		ActivityDialog frame = newChart("Auftrag erfassen", 3, 2);
		DocumentTabs table = frame.getTable();
		assertEquals(3, activityRows(frame));
		// the header columns, a column per lane and the five columns after the lanes
		assertEquals(table.table.getFixedColumns() + 2 + 5, table.getColumnCount());
		assertTrue(frame.getTitle3().startsWith("Auftrag erfassen"));
	}

	/** Answers every dialog with OK ("1"), as a user confirming a question. */
	private static final MapWindowTest.DialogAnswer OK = new MapWindowTest.DialogAnswer() {
		public void fill(JDialog dialog) {
			JOptionPane question = (JOptionPane) find(dialog, JOptionPane.class);
			JButton ok = button(dialog, "1");
			if (question != null) {
				question.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			} else if (ok == null) {
				dialog.dispose();
			} else {
				ok.doClick();
			}
		}
	};

	@Test
	public void lanesAndActivitiesAreInsertedAndDeletedInTheProcess() throws Exception {
		answer = OK;
		ActivityDialog frame = newChart("Spalten", 2, 1);
		Process process = (Process) frame.record;
		int fixed = frame.getTable().table.getFixedColumns();
		int row = frame.getTable().table.getFixedRows() + 1;
		int columns = frame.getTable().getColumnCount();

		// Insert in a lane column: a new lane before it
		run(frame, row, fixed + 1, "M1Ins00");
		assertEquals(2, process.participantCount());
		assertEquals(columns + 1, frame.getTable().getColumnCount());
		// Insert in the activity name column: a new activity before the row
		run(frame, row, fixed, "M1Ins00");
		assertEquals(3, process.childCount());
		assertEquals(3, activityRows(frame));
		// Insert in the header does nothing (the header is no lane and no activity)
		run(frame, 1, 1, "M1Ins00");
		assertEquals(3, process.childCount());
		assertEquals(2, process.participantCount());

		// Delete (after the question): the activity of the row; Delete marked: the lane
		run(frame, row, fixed, "M1Dele00");
		assertEquals(2, process.childCount());
		assertEquals(2, activityRows(frame));
		run(frame, row, fixed + 1, "M2Dele01");
		assertEquals(1, process.participantCount());
		assertEquals(columns, frame.getTable().getColumnCount());
		answer = null;
	}

	@Test
	public void typedCellTextsGoToTheProcess() throws Exception {
		answer = null;
		ActivityDialog frame = newChart("Getippt", 2, 1);
		Process process = (Process) frame.record;
		int row = frame.getTable().table.getFixedRows() + 1;
		int name = frame.getTable().table.getFixedColumns();
		// the name cell names the activity, the lane cell is the participant's field
		type(frame, row, name, "Auftrag annehmen");
		type(frame, row, name + 1, "Vertrieb");
		assertEquals("Auftrag annehmen", process.getPart(0).name);
		assertEquals("Vertrieb", process.getPart(0).findOrAddParticipant(process.participants[0], false).value);
		// a row inserted above keeps the texts: the chart is drawn again from the process
		run(frame, row, name, "M1Ins00");
		assertEquals("Auftrag annehmen", frame.getTable().getCellText(row + 1, name));
		// the header is no activity: a text typed there names none
		type(frame, 1, name, "Kopf");
		assertEquals("Auftrag annehmen", process.getPart(1).name);
	}

	@Test
	public void activityDetailsTakeTheActivityText() throws Exception {
		final ActivityDialog frame = newChart("Details", 2, 1);
		answer = new MapWindowTest.DialogAnswer() {
			private boolean answered;

			public void fill(JDialog dialog) {
				// the first text field of the attributes page is the activity's text (KtTitle15)
				JTabbedPane pages = (JTabbedPane) find(dialog, JTabbedPane.class);
				int page = pages == null ? -1 : pages.indexOfTab(Resources.getString("DlTab00"));
				JTextField name = page < 0 ? null : (JTextField) find(pages.getComponentAt(page), JTextField.class);
				JButton ok = button(dialog, "1");
				if (answered || name == null || ok == null) {
					dialog.dispose();
					return;
				}
				answered = true;
				name.setText("Auftrag pr\u00fcfen");
				ok.doClick();
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns(), "M3Info03");
		answer = null;
		assertEquals("Auftrag pr\u00fcfen", ((Process) frame.record).getPart(0).getDescription());
		// the row keeps its number, framed now that the activity has a text
		TextCell number = frame.getTable().findCell(frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns() - 1);
		assertTrue(number.visible && number.bordered);
	}

	/** The notes of the activity details (M3Info03) are made bold from their toolbar. */
	@Test
	public void activityNotesAreMadeBoldFromTheirToolbar() throws Exception {
		final ActivityDialog frame = newChart("Notizen", 1, 1);
		final String[] notes = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				javax.swing.JTextPane pane = (javax.swing.JTextPane) find(dialog, javax.swing.JTextPane.class);
				javax.swing.AbstractButton bold = toggle(dialog, "DlFont03");
				if (notes[0] == null && pane != null && bold != null) {
					pane.setText("Wichtig");
					pane.selectAll();
					bold.doClick();
					notes[0] = pane.getText();
				}
				dialog.dispose();
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns(), "M3Info03");
		answer = null;
		assertNotNull("no notes editor with a bold button", notes[0]);
		assertTrue(notes[0], notes[0].contains("<b>Wichtig</b>"));
	}

	/** The toggle button of the command in the component, null when there is none. */
	private static javax.swing.JToggleButton toggle(Component c, String command) {
		if (c instanceof javax.swing.JToggleButton && command.equals(((javax.swing.JToggleButton) c).getActionCommand())) {
			return (javax.swing.JToggleButton) c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			javax.swing.JToggleButton found = toggle(children[i], command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fills the first text field of a dialog (selecting the first tree row, if any) and confirms. */
	private static MapWindowTest.DialogAnswer typeAndConfirm(final String text) {
		return new MapWindowTest.DialogAnswer() {
			private boolean answered;

			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JTextField field = (JTextField) find(dialog, JTextField.class);
				JButton ok = button(dialog, "1");
				if (answered || field == null || ok == null) {
					dialog.dispose();
					return;
				}
				answered = true;
				if (tree != null) {
					tree.setSelectionRow(0);
				}
				field.setText(text);
				ok.doClick();
			}
		};
	}

	@Test
	public void subprocessIsCreatedLinkedAndUnlinked() throws Exception {
		ActivityDialog frame = newChart("Vertrieb", 2, 1);
		Process process = (Process) frame.record;
		int row = frame.getTable().table.getFixedRows() + 1;
		// M3SubPr02: a new process in the chosen group, linked to the activity (whose empty name
		// becomes the process title)
		// picked in the Table menu of the menu bar while the activity's name cell is selected
		answer = typeAndConfirm("Versand");
		final ActivityDialog chart = frame;
		final int nameRow = row;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DocumentTabs table = chart.getTable();
				int name = table.table.getFixedColumns();
				table.view.dispatchEvent(new java.awt.event.MouseEvent(table.view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
						java.awt.event.InputEvent.BUTTON1_DOWN_MASK, table.selection.cellX(name - 1) + 5,
						table.selection.cellY(nameRow - 1) + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
				assertEquals(name, table.getSelectedColumn());
				JMenuItem item = (JMenuItem) menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M3SubPr02");
				assertTrue(item.isShowing() || item.getParent() instanceof javax.swing.JPopupMenu);
				assertTrue(item.isEnabled() && ((JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker()).isEnabled());
				item.doClick();
			}
		});
		answer = null;
		Activity activity = process.getPart(0);
		assertTrue(activity.getSubprocess() > 0);
		assertEquals("Versand", activity.name);
		Document2 created = (Document2) window.getStrings().search(activity.getSubprocess(), -1, true, null).data;
		assertEquals("Versand", created.title);
		int linked = activity.getSubprocess();
		// M3SubPr01: the link goes, the activity stays
		run(frame, row, frame.getTable().table.getFixedColumns(), "M3SubPr01");
		assertEquals(0, activity.getSubprocess());
		assertEquals(2, process.childCount());
		// M3SubPr00: the process is picked again in the tree of the processes (read again, as
		// Processes > Refresh reads it)
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getSession().tableView.refresh();
			}
		});
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JButton ok = button(dialog, "1");
				for (int i = 0; tree != null && i < tree.getRowCount(); i++) {
					tree.expandRow(i);
					if ("Versand".equals(String.valueOf(tree.getPathForRow(i).getLastPathComponent()))) {
						tree.setSelectionRow(i);
					}
				}
				answer = null;
				if (ok == null || tree == null || tree.getSelectionCount() == 0) {
					dialog.dispose();
				} else {
					ok.doClick();
				}
			}
		};
		run(frame, row, frame.getTable().table.getFixedColumns(), "M3SubPr00");
		answer = null;
		assertEquals(linked, activity.getSubprocess());
	}

	@Test
	public void hyperlinkOfAnActivity() throws Exception {
		ActivityDialog frame = newChart("Verweise", 2, 1);
		answer = typeAndConfirm("http://intranet/auftrag");
		run(frame, frame.getTable().table.getFixedRows() + 2, frame.getTable().table.getFixedColumns(), "M3Hyper00");
		answer = null;
		assertEquals("http://intranet/auftrag", ((Process) frame.record).getPart(1).getHyperlink());
		assertNull(((Process) frame.record).getPart(0).getHyperlink());
	}

	/**
	 * Selects the tree row showing the text (expanding the rows on the way), ticks the dialog's
	 * first check box when asked to, and confirms; the dialogs after it get the next answer.
	 */
	private static MapWindowTest.DialogAnswer pickInTree(final String text, final boolean tick,
			final MapWindowTest.DialogAnswer next) {
		return new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JTree tree = (JTree) find(dialog, JTree.class);
				JButton ok = button(dialog, "1");
				for (int i = 0; tree != null && i < tree.getRowCount(); i++) {
					tree.expandRow(i);
					if (text.equals(String.valueOf(tree.getPathForRow(i).getLastPathComponent()))) {
						tree.setSelectionRow(i);
					}
				}
				answer = next;
				if (tick) {
					((javax.swing.JCheckBox) find(dialog, javax.swing.JCheckBox.class)).doClick();
				}
				if (ok == null || tree == null || tree.getSelectionCount() == 0) {
					dialog.dispose();
				} else {
					ok.doClick();
				}
			}
		};
	}

	@Test
	public void documentIsLinkedToAnActivityAndListed() throws Exception {
		Session2 session = window.getStrings();
		DocumentLink link = new DocumentLink(-1, "Pflichtenheft", session.getVersion());
		link.parent = 0;
		link.docVersion = 1;
		link.status = 2;
		link.contentFirst = session.getConnection();
		for (int i = 0; i < link.contentFirst.getSize(); i++) {
			link.contentFirst.entries[i].text = "Pflichtenheft";
		}
		final int documentId = StringUtils.toInt(session.replaceRecord(6, link).data);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getSession().dataView.refresh();
			}
		});
		ActivityDialog frame = newChart("Dokumente", 2, 1);
		int row = frame.getTable().table.getFixedRows() + 1;
		int name = frame.getTable().table.getFixedColumns();
		// M3Docum00: the document is picked in the document tree of the dialog, as an output: the
		// output dialog that follows is confirmed
		answer = pickInTree("Pflichtenheft", true, new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				button(dialog, "1").doClick();
			}
		});
		run(frame, row, name, "M3Docum00");
		answer = null;
		Activity activity = ((Process) frame.record).getPart(0);
		assertEquals(1, activity.getTransitionCount());
		assertEquals(documentId, activity.getTransition(0).documentId);
		assertTrue(activity.getTransition(0).output);
		// MpDocum00: the documents dialog lists the linked document
		final int[] listed = new int[] {-1};
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				javax.swing.JList list = (javax.swing.JList) find(dialog, javax.swing.JList.class);
				listed[0] = list == null ? -2 : list.getModel().getSize();
				answer = null;
				dialog.dispose();
			}
		};
		run(frame, row, name, "MpDocum00");
		answer = null;
		assertEquals(1, listed[0]);
	}

	@Test
	public void riskColumnIsSwitchedOffAndAllColumnsOn() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Ansicht", 2, 1);
		final Process process = (Process) frame.record;
		final int riskColumn = frame.getTable().getColumnCount() - 4;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M3AllVi00");
				// the user switches the risk column off in the chart's View menu
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M2Risk00");
				assertNotNull(item);
				assertTrue(item.isSelected());
				item.doClick();
			}
		});
		assertFalse(process.hasFlag(16384, -1));
		assertFalse(frame.getTable().getColumn(riskColumn).resizable);
		run(frame, 1, 1, "M3AllVi00");
		assertTrue(process.hasFlag(16384, -1));
		assertTrue(frame.getTable().getColumn(riskColumn).resizable);
	}

	/** The label showing the text, null when none does. */
	private static javax.swing.JLabel labelShowing(Component c, String text) {
		if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText())) {
			return (javax.swing.JLabel) c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			javax.swing.JLabel found = labelShowing(children[i], text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The menu item of the command in the menu bar. */
	private static Component menuItem(Container c, String command) {
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JMenuItem && !(children[i] instanceof JMenu)
					&& command.equals(((JMenuItem) children[i]).getActionCommand())) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = menuItem((Container) children[i], command);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void changedChartAsksBeforeClosing() throws Exception {
		final ActivityDialog frame = newChart("Schliessen", 2, 1);
		run(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns() + 1, "M1Ins00");
		final boolean[] closed = new boolean[2];
		// cancel keeps the window, no closes it without saving
		answer = answerQuestion(JOptionPane.CANCEL_OPTION);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				closed[0] = window.closeFrame(frame, false);
			}
		});
		answer = answerQuestion(JOptionPane.NO_OPTION);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				closed[1] = window.closeFrame(frame, false);
			}
		});
		answer = null;
		assertFalse(closed[0]);
		assertTrue(closed[1]);
		assertNull(window.findRecord(frame.record.id, false));
	}

	private static MapWindowTest.DialogAnswer answerQuestion(final int option) {
		return new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JOptionPane question = (JOptionPane) find(dialog, JOptionPane.class);
				if (question == null) {
					dialog.dispose();
				} else {
					question.setValue(Integer.valueOf(option));
				}
			}
		};
	}

	@Test
	public void chartIsExportedAsTransportFile() throws Exception {
		ActivityDialog frame = newChart("Transport", 3, 0);
		java.io.File file = java.io.File.createTempFile("chart", ".xml");
		file.delete();
		answer = typeAndConfirm(file.getPath());
		run(frame, 1, 1, "M2Trans00");
		// the written file is not opened as a file of the program (a transport file is none)
		final String[] shown = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				shown[0] = dialog.getTitle();
				dialog.dispose();
			}
		};
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		answer = null;
		assertTrue(file.length() > 0);
		assertNull(shown[0]);
		file.delete();
	}

	@Test
	public void transportFileIsImportedIntoAnotherChart() throws Exception {
		ActivityDialog exported = newChart("Ausfuhr", 3, 0);
		type(exported, exported.getTable().table.getFixedRows() + 1, exported.getTable().table.getFixedColumns(), "Angebot");
		java.io.File file = java.io.File.createTempFile("transport", ".xml");
		file.delete();
		answer = typeAndConfirm(file.getPath());
		run(exported, 1, 1, "M2Trans00");
		answer = null;
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// M2Trans01 in a chart of one activity: the chart takes the transported process and its
		// master data (saved at once, with the saved message); the import dialog is shown once
		final ActivityDialog frame = newChart("Einfuhr", 1, 0);
		final int id = frame.record.id;
		final int[] dialogs = new int[1];
		final MapWindowTest.DialogAnswer path = typeAndConfirm(file.getPath());
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				if (Resources.getString("M2Trans01").equals(dialog.getTitle())) {
					dialogs[0]++;
				}
				path.fill(dialog);
			}
		};
		run(frame, 1, 1, "M2Trans01");
		answer = null;
		file.delete();
		assertEquals(1, dialogs[0]);
		Process imported = (Process) frame.record;
		assertEquals(3, imported.childCount());
		assertEquals("Angebot", imported.getPart(0).name);
		assertEquals(id, imported.id);
		assertEquals(3, activityRows(frame));
	}

	@Test
	public void tableLayoutWidensTheActivityColumn() throws Exception {
		final ActivityDialog frame = newChart("Layout", 2, 1);
		final int name = frame.getTable().table.getFixedColumns();
		final String[] shownWidth = new String[1];
		// M3Table00: the activity column is chosen (preset), its width factor typed over
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				JTextField width = (JTextField) find(dialog, JTextField.class);
				shownWidth[0] = width.getText();
				width.setText("3");
				button(dialog, "1").doClick();
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, name, "M3Table00");
		answer = null;
		assertEquals(2d, StringUtils.toDouble(shownWidth[0]), 0.01d);
		assertEquals(3d, ((Process) frame.record).scaleActivity, 0d);
		assertEquals(3d, frame.getTable().getColumn(name).scale, 0d);
	}

	@Test
	public void tableLayoutShowsTheWidthOfTheColumnSwitchedTo() throws Exception {
		final ActivityDialog frame = newChart("Layout Nummer", 2, 1);
		final int name = frame.getTable().table.getFixedColumns();
		final String[] shownWidth = new String[1];
		// M3Table00: the user switches from the activity column to the number column and cancels
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				command(dialog, "DlNumbe01").doClick();
				shownWidth[0] = ((JTextField) find(dialog, JTextField.class)).getText();
				dialog.dispose();
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, name, "M3Table00");
		answer = null;
		assertEquals(frame.getTable().getColumn(name - 1).scale, StringUtils.toDouble(shownWidth[0]), 0.01d);
		// switching shows the width only, the chart keeps its widths
		assertEquals(2d, frame.getTable().getColumn(name).scale, 0.01d);
	}

	/** The button (radio button, check box) of the action command in the component, null when there is none. */
	private static javax.swing.AbstractButton command(Component c, String command) {
		if (c instanceof javax.swing.AbstractButton && command.equals(((javax.swing.AbstractButton) c).getActionCommand())) {
			return (javax.swing.AbstractButton) c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			javax.swing.AbstractButton found = command(children[i], command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void sectionIsCollapsedAndExpandedAgain() throws Exception {
		final ActivityDialog frame = newChart("Abschnitte", 3, 1);
		final Process process = (Process) frame.record;
		// a section (part) over the first two activities, as a stored or transported chart has it
		process.addFlowLink(new FlowLink(-1, "Phase 1", process.getPart(0), process.getPart(1), 0, null, (byte) 0, 0d));
		final boolean[] visible = new boolean[4];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.reload();
				DocumentTabs table = frame.getTable();
				int label = table.table.getFixedRows() + 1;
				// M2Colla02 on an activity of the section hides the section's activity rows (the
				// section's own row follows the header)
				table.selectCell(label + 1, table.table.getFixedColumns());
				frame.handleCommand("M2Colla02");
				visible[0] = table.getRow(label + 1).resizable || table.getRow(label + 2).resizable;
				visible[1] = table.getRow(label + 3).resizable;
				// M2Expan01 on the section's own row (a pseudo activity) shows them again
				table.selectCell(label, table.table.getFixedColumns());
				frame.updateMenus();
				visible[2] = menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M2Expan01").isEnabled();
				frame.handleCommand("M2Expan01");
				visible[3] = table.getRow(label + 1).resizable && table.getRow(label + 2).resizable;
			}
		});
		assertEquals(4, frame.getTable().table.getFixedColumns());
		assertFalse(visible[0]);
		assertTrue(visible[1]);
		assertTrue(visible[2]);
		assertTrue(visible[3]);
	}

	@Test
	public void arrowIsDrawnEditedAndMovedBetweenLanes() throws Exception {
		final ActivityDialog frame = newChart("Pfeile", 1, 3);
		final Process process = (Process) frame.record;
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		// drawn from the first lane to the second (the second click of the arrow tool reports the
		// range from its anchor), edited (MpInfo01) with the texts of its ends
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				javax.swing.JTextArea sent = (javax.swing.JTextArea) find(dialog, javax.swing.JTextArea.class);
				sent.setText("Angebot");
				button(dialog, "1").doClick();
			}
		};
		final ArrowConnector[] arrow = new ArrowConnector[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.extendSheetRange(row, lane, row, lane + 1);
				arrow[0] = table.arrowAt(row, row, lane, lane + 1);
				table.controller.resetFocusTo(arrow[0]);
				frame.handleCommand("MpInfo01");
			}
		});
		answer = null;
		assertNotNull(arrow[0]);
		Activity activity = process.getPart(0);
		assertEquals("Angebot", activity.findOrAddParticipant(process.participants[0], false).execution);
		assertEquals("", activity.findOrAddParticipant(process.participants[1], false).customer);
		// its end dragged to the third lane (as the table reports a moved arrow), the move confirmed
		// with the OK of the arrow dialog
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				button(dialog, "1").doClick();
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.moveArrow(row, row, lane, lane + 1, row, row, lane, lane + 2, "", 0);
				frame.moveArrowEnds(new Dimension2(arrow[0], (byte) 1, row, lane, row, lane + 2, row, lane, row, lane + 1));
			}
		});
		answer = null;
		assertNotNull(table.arrowAt(row, row, lane, lane + 2));
		assertEquals("", activity.findOrAddParticipant(process.participants[2], false).customer);
		// an arrow into the columns after the lanes is refused with a message
		final String[] refused = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				refused[0] = String.valueOf(((JOptionPane) find(dialog, JOptionPane.class)).getMessage());
				dialog.dispose();
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.extendSheetRange(row, lane, row, lane + 3);
			}
		});
		answer = null;
		assertNull(table.arrowAt(row, row, lane, lane + 3));
		assertTrue(refused[0].indexOf(Resources.getString("DlErrAr09")) >= 0);
	}

	@Test
	public void laneTakesARoleOfADemoOrganisationUnit() throws Exception {
		// a new role (M2Role00 of the role view): the role dialog offers the demo organisation
		// units, no "no organisation unit" error comes first
		final String[] error = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JTextField name = (JTextField) find(dialog, JTextField.class);
				if (find(dialog, JTabbedPane.class) == null || name == null) {
					error[0] = dialog.getTitle();
					dialog.dispose();
					return;
				}
				answer = null;
				name.setText("Einkauf");
				button(dialog, "1").doClick();
			}
		};
		final DocumentBlock[] role = new DocumentBlock[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					ParticipantView roles = window.getSession().gridView;
					role[0] = roles.buildRole(roles.getVecData(), "", window.getProject(), null, window.getStrings());
					role[0].id = StringUtils.toInt(window.getStrings().replaceRecord(0, role[0]).firstValue());
					roles.refresh();
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		answer = null;
		assertNull(error[0]);
		assertTrue(role[0].endIndex > 0);
		// M3Chang00 in a lane: the role is picked in the role tree and becomes the lane
		ActivityDialog frame = newChart("Rollen", 1, 1);
		answer = pickInTree("Einkauf", false, null);
		run(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns() + 1, "M3Chang00");
		answer = null;
		assertEquals(role[0].id, ((Process) frame.record).participants[0].id);
	}

	@Test
	public void shapeIsPutIntoALane() throws Exception {
		final ActivityDialog frame = newChart("Formen", 2, 2);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int column = table.table.getFixedColumns() + 1;
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JTextField text = (JTextField) find(dialog, JTextField.class);
				if (text == null) {
					dialog.dispose();
					return;
				}
				text.setText("Vertrieb");
				JButton ok = button(dialog, "1");
				if (ok == null) {
					dialog.dispose();
				} else {
					ok.doClick();
				}
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.selectCell(row, column);
				// key command 46: a shape of kind 1 (responsible) in the selected lane cell
				frame.handleKey(46);
			}
		});
		answer = null;
		TextCell cell = table.findCell(row, column);
		assertNotNull(cell);
		assertEquals(1, cell.getChildCount());
	}

	@Test
	public void chartIsExportedAsImageFile() throws Exception {
		final ActivityDialog frame = newChart("Bild", 2, 1);
		final java.io.File file = java.io.File.createTempFile("chart", "");
		file.delete();
		final java.io.File written = new java.io.File(file.getPath() + ".png");
		written.deleteOnExit();
		// Export > As image file: the PNG format and the name are chosen in the file dialog
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				javax.swing.JFileChooser chooser = (javax.swing.JFileChooser) find(dialog, javax.swing.JFileChooser.class);
				if (chooser == null) {
					dialog.dispose();
					return;
				}
				javax.swing.filechooser.FileFilter[] filters = chooser.getChoosableFileFilters();
				for (int i = 0; i < filters.length; i++) {
					if (filters[i] instanceof ExtensionFilter && "png".equals(((ExtensionFilter) filters[i]).getExtension())) {
						chooser.setFileFilter(filters[i]);
					}
				}
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		};
		run(frame, 1, 1, "M3Image00");
		answer = null;
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(written);
		assertNotNull(image);
		assertEquals(frame.getTable().getPageSize().width, image.getWidth());
	}

	@Test
	public void typedTextIsUndoneAndRedoneFromTheChartToolbar() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Rueckgaengig", 2, 1);
		final int row = frame.getTable().table.getFixedRows() + 1;
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		type(frame, row, lane, "Vertrieb");
		final JButton[] buttons = new JButton[2];
		final String[] texts = new String[4];
		final Process process = (Process) frame.record;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the chart's own toolbar in the main window: its items go to the chart
				buttons[0] = button(window.getFrame(), "M2Undo00");
				buttons[1] = button(window.getFrame(), "M2Redo00");
				buttons[0].doClick();
				texts[0] = frame.getTable().getCellText(row, lane);
				texts[2] = process.getPart(0).findOrAddParticipant(process.participants[0], false).value;
				buttons[1].doClick();
				texts[1] = frame.getTable().getCellText(row, lane);
				texts[3] = process.getPart(0).findOrAddParticipant(process.participants[0], false).value;
			}
		});
		assertTrue(StringUtils.isBlank(texts[0]));
		assertEquals("Vertrieb", texts[1]);
		// the process behind the chart follows the undo and the redo
		assertTrue(StringUtils.isBlank(texts[2]));
		assertEquals("Vertrieb", texts[3]);
		assertTrue(buttons[0].isEnabled());
		// an inserted activity draws the chart anew: the old table's history is gone
		run(frame, row, lane - 1, "M1Ins00");
		assertFalse(buttons[0].isEnabled());
	}

	@Test
	public void firstSaveOfANewChartOffersChangeProcessInTheOpenDetails() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Erstes Speichern", 2, 0);
		final ComponentNode[] form = new ComponentNode[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Document2 document = new Document2(-1, "Erstes Speichern", window.getStrings().getLanguage2());
				document.documentId = frame.record.id;
				form[0] = XmlDialogs.loadFromPath("kern/process/resources/diaDocumentMask.xml");
				form[0].setAttributeByKey(ParamKey.document, document);
				form[0].setAttributeByKey(ParamKey.processModule, window.getSession().tableView);
				window.addFrame(new DocumentPanel(form[0], window, false));
				window.showFrame(frame, true);
				frame.handleCommand("M2Save00");
			}
		});
		assertFalse(form[0].findByKey("DbCreat01").getComponent2().isEnabled());
		assertTrue(form[0].findByKey("DbChPro00").getComponent2().isEnabled());
	}

	@Test
	public void riskOfAnActivityIsSavedAndReadBack() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Risiko", 1, 0);
		Process process = (Process) frame.record;
		// as the risk tab's OK (ActivityDialogController) leaves it: a risk without a FMEA value,
		// per month, in the new risk's currency (1)
		process.getPart(0).addEvent(new RiscActivity(-1, 3, "Arbeitssicherheit", (byte) -1, "Sturz", null, null, null, null, null, 0, 0,
				1.0, 5.0, 0, 3.0, 1, "Miller", 0, null, 20.0, 1000.0, 1));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M2Save00");
			}
		});
		Process read = (Process) window.getStrings().update(2, frame.record.id, null).data;
		assertEquals(1, read.getPart(0).getEventCount());
		RiscActivity risk = read.getPart(0).getEvent(0);
		assertEquals("Sturz", risk.getRisc());
		assertEquals(5.0, risk.getLimitHigh(), 0d);
		assertEquals(1000.0, risk.getPossibleMaximumLoss(), 0d);
		// as the details form's "Change process" reads the chart again
		Process opened = (Process) window.getStrings().loadProcess(frame.record.id, null, true, -1).data;
		assertEquals(1, opened.getPart(0).getEventCount());
	}

	@Test
	public void doubleClickOnARiskRowOpensTheRiskEditor() throws Exception {
		final ActivityDialog frame = newChart("Risiko \u00e4ndern", 1, 1);
		final Activity activity = ((Process) frame.record).getPart(0);
		activity.addEvent(new RiscActivity(-1, 3, "Arbeitssicherheit", (byte) -1, "Sturz", null, null, null, null, null, 0, 0,
				1.0, 5.0, 0, 3.0, 1, "Miller", 0, null, 20.0, 1000.0, 1));
		activity.addEvent(new RiscActivity(-2, 3, "Arbeitssicherheit", (byte) -1, "Brand", null, null, null, null, null, 0, 0,
				1.0, 5.0, 0, 3.0, 1, "Miller", 0, null, 20.0, 1000.0, 1));
		final int[] stage = new int[1];
		final int[] listed = new int[2];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				javax.swing.JTable risks = riskTable(dialog);
				if (stage[0] == 0 && risks != null) {
					// the details list both risks, the first one selected; the user double-clicks
					// it and the risk editor opens over them
					stage[0] = 1;
					listed[0] = risks.getRowCount();
					listed[1] = risks.getSelectedRow();
					java.awt.Rectangle cell = risks.getCellRect(0, 0, true);
					try {
						risks.dispatchEvent(new java.awt.event.MouseEvent(risks, java.awt.event.MouseEvent.MOUSE_CLICKED,
								System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false));
					} finally {
						stage[0] = dialog.isShowing() ? 3 : 4;
						button(dialog, "1").doClick();
					}
				} else if (stage[0] == 1 && risks == null) {
					// the risk editor shows the risk's text; the user changes it
					stage[0] = 2;
					JTextField text = textField(dialog, "Sturz");
					text.setText("Absturz");
					button(dialog, "1").doClick();
				} else if (stage[0] != 1 && stage[0] != 2) {
					dialog.dispose();
				}
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns(), "M3Info03");
		answer = null;
		// the editor opened and the details stayed open until their OK
		assertEquals(2, listed[0]);
		assertEquals(0, listed[1]);
		assertEquals(3, stage[0]);
		assertEquals(2, activity.getEventCount());
		assertEquals("Absturz", activity.getEvent(0).getRisc());
	}

	/** The risk table (_AI100: its rows hold the risks) in the component, null when there is none. */
	private static javax.swing.JTable riskTable(Component c) {
		if (c instanceof javax.swing.JTable && ((javax.swing.JTable) c).getModel() instanceof javax.swing.table.DefaultTableModel) {
			java.util.List rows = ((javax.swing.table.DefaultTableModel) ((javax.swing.JTable) c).getModel()).getDataVector();
			if (!rows.isEmpty() && ((java.util.List) rows.get(0)).size() > 3 && ((java.util.List) rows.get(0)).get(3) instanceof RiscActivity) {
				return (javax.swing.JTable) c;
			}
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			javax.swing.JTable found = riskTable(children[i]);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text field showing the text, null when none does. */
	private static JTextField textField(Component c, String text) {
		if (c instanceof JTextField && text.equals(((JTextField) c).getText())) {
			return (JTextField) c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			JTextField found = textField(children[i], text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void startAndEndConnectorsLoopOnAnInsertedShape() throws Exception {
		final ActivityDialog frame = newChart("Start und Ende", 1, 1);
		final int row = frame.getTable().table.getFixedRows() + 1;
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		// Insert shape (M3Inser00) in the lane, then Process start and Process end on the shape
		answer = typeAndConfirm("Eingang");
		run(frame, row, lane, "M3Inser00");
		answer = null;
		final Process process = (Process) frame.record;
		final boolean[] enabled = new boolean[2];
		for (int i = 0; i < 2; i++) {
			final int index = i;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.getTable().controller.resetFocusTo(frame.getTable().findCell(row, lane).getChild(0));
					frame.updateMenus();
					String command = index == 0 ? "M3Start00" : "M3PrEnd00";
					enabled[index] = menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), command).isEnabled();
					frame.handleCommand(command);
				}
			});
		}
		assertTrue(enabled[0] && enabled[1]);
		assertEquals(2, process.sequenceCount());
		assertTrue(process.sequences[0].start && process.sequences[1].end);
	}

	@Test
	public void zoomBelowHundredNarrowsTheColumns() throws Exception {
		final ActivityDialog frame = newChart("Zoom", 1, 1);
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		int width = frame.getTable().getColumnWidth(lane);
		answer = typeAndConfirm("50");
		run(frame, 1, 1, "M3Zoom01");
		answer = null;
		assertEquals(width / 2d, frame.getTable().getColumnWidth(lane), 1d);
	}

	@Test
	public void savedChartComesBack() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Gespeichert", 2, 0);
		final int id = frame.record.id;
		type(frame, frame.getTable().table.getFixedRows() + 1, frame.getTable().table.getFixedColumns(), "Angebot");
		// saved with File > Save of the main window, which a chart of the database shows
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JMenuBar bar = (javax.swing.JMenuBar) find(window.getFrame(), javax.swing.JMenuBar.class);
				JMenuItem save = (JMenuItem) menuItem(bar.getMenu(0), "M2Save00");
				assertTrue(save.isVisible() && save.isEnabled());
				save.doClick();
			}
		});
		// the busy text is gone from the status line when the save is done
		assertNull(labelShowing(window.getFrame(), Resources.getString("KpInfoS00")));
		final Process read = (Process) window.getStrings().update(2, id, null).data;
		assertNotNull(read);
		assertEquals(2, read.childCount());
		assertEquals("Angebot", read.getPart(0).name);

		// closed and opened again from the tree (read only), the chart shows the two activities
		final DiagramBase[] opened = new DiagramBase[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.closeFrame(frame, true);
				opened[0] = window.openRecord(id, false, 0, null, null);
			}
		});
		assertTrue(opened[0] instanceof ActivityDialog);
		assertEquals(2, activityRows((ActivityDialog) opened[0]));
		DocumentTabs reopened = ((ActivityDialog) opened[0]).getTable();
		assertEquals("Angebot", reopened.getCellText(reopened.table.getFixedRows() + 1, reopened.table.getFixedColumns()));

		// closed and opened for editing from the details form (DbChPro00)
		final Document2 document = ((Process) window.getStrings().loadProcess(id, null, true, -1).data).resource;
		assertNotNull(document);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.closeFrame(opened[0], true);
				ComponentNode form = XmlDialogs.loadFromPath("kern/process/resources/diaDocumentMask.xml");
				form.setAttributeByKey(ParamKey.document, document);
				new DatabaseActionHandler(form, window).actionPerformed(
						new java.awt.event.ActionEvent(form, java.awt.event.ActionEvent.ACTION_PERFORMED, "DbChPro00"));
				opened[0] = window.findRecord(id, false);
			}
		});
		assertTrue(opened[0] instanceof ActivityDialog);
		assertTrue(opened[0].editable);
		assertEquals(2, ((Process) opened[0].record).childCount());
	}

	/** Fills the first text field of every dialog with the text and confirms it. */
	private static MapWindowTest.DialogAnswer typeIntoEach(final String text) {
		return new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JTextField field = (JTextField) find(dialog, JTextField.class);
				JButton ok = button(dialog, "1");
				if (field != null) {
					field.setText(text);
				}
				if (ok == null) {
					dialog.dispose();
				} else {
					ok.doClick();
				}
			}
		};
	}

	/** Puts a shape of the key command (46 activity, 48 decision, 50 event) into the cell. */
	private static void addShape(final ActivityDialog frame, final int row, final int column, final int key, String text)
			throws Exception {
		answer = typeIntoEach(text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getTable().selectCell(row, column);
				frame.handleKey(key);
			}
		});
		answer = null;
	}

	@Test
	public void createConnectionDrawsAnArrowFromTheSelectedShapeToTheShapeClickedNext() throws Exception {
		final ActivityDialog frame = newChart("Verbindung", 1, 2);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		addShape(frame, row, lane, 46, "Bestellen");
		addShape(frame, row, lane + 1, 46, "Liefern");
		final ArrowConnector[] arrow = new ArrowConnector[1];
		final int[] width = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the first shape selected, Table > Connection > Create connection, then a click
				// at the left top of the second lane (the point of the connection cursor lies a
				// cursor width right of and half a cursor height below the mouse position)
				table.controller.resetFocusTo(table.findCell(row, lane).getChild(0));
				frame.handleCommand("M3Creat00");
				table.view.dispatchEvent(new java.awt.event.MouseEvent(table.view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
						java.awt.event.InputEvent.BUTTON1_DOWN_MASK, table.selection.cellX(lane) + 4,
						table.selection.cellY(row - 1) + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				arrow[0] = table.arrowAt(row, row, lane, lane + 1);
				// drawn at once: from the first lane into the second
				width[0] = arrow[0] == null ? 0 : arrow[0].peer.getWidth();
			}
		});
		assertNotNull(arrow[0]);
		assertTrue(width[0] > table.getColumnWidth(lane) / 2);
		Process process = (Process) frame.record;
		assertEquals("", process.getPart(0).findOrAddParticipant(process.participants[0], false).execution);
		assertEquals("", process.getPart(0).findOrAddParticipant(process.participants[1], false).customer);
	}

	@Test
	public void insertedShapesAndFunctionsShowTheirNames() throws Exception {
		final ActivityDialog frame = newChart("Namen", 1, 3);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		addShape(frame, row, lane, 46, "Bestellen");
		addShape(frame, row, lane + 1, 48, "Pr\u00fcfen");
		addShape(frame, row, lane + 2, 50, "Melden");
		Session2 session = window.getStrings();
		assertEquals(session.formatName("Funct11"), table.findCell(row, lane).getChild(0).getText());
		assertEquals(session.formatName("Funct14"), table.findCell(row, lane + 1).getChild(0).getText());
		assertEquals(session.formatName("Funct13"), table.findCell(row, lane + 2).getChild(0).getText());
		// every function text the chart, its exports and reports read is in the text table
		String[] keys = {"Funct00", "Funct01", "Funct02", "Funct03", "Funct04", "Funct05", "Funct06", "Funct07",
				"Funct10", "Funct11", "Funct13", "Funct14"};
		for (int i = 0; i < keys.length; i++) {
			assertFalse(keys[i], keys[i].equals(session.formatName(keys[i])));
		}
	}

	@Test
	public void insertedRowLeavesTheShapesInTheirLane() throws Exception {
		final ActivityDialog frame = newChart("Zeile", 2, 2);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		addShape(frame, row, lane, 46, "Bestellen");
		answer = null;
		run(frame, row, lane - 1, "M1Ins00");
		// the activity moved one row down with its shape in the first lane; the second lane and
		// the new row stay empty
		Process process = (Process) frame.record;
		assertEquals(3, process.childCount());
		assertEquals(1, frame.getTable().findCell(row + 1, lane).getChildCount());
		TextCell second = frame.getTable().findCell(row + 1, lane + 1);
		assertTrue(second == null || second.getChildCount() == 0);
		assertNull(process.getPart(1).findOrAddParticipant(process.participants[1], false));
		assertEquals(0, process.getPart(0).getParticipantCount());
	}

	@Test
	public void laneSelectedByItsShapeIsDeletedWithItsEntries() throws Exception {
		final ActivityDialog frame = newChart("Spalte", 1, 2);
		final int row = frame.getTable().table.getFixedRows() + 1;
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		addShape(frame, row, lane, 46, "Lager pr\u00fcfen");
		// the lane is selected by a click on its shape: its text is no file to open
		final String[] shown = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JOptionPane message = (JOptionPane) find(dialog, JOptionPane.class);
				shown[0] = message == null ? dialog.getTitle() : String.valueOf(message.getMessage());
				dialog.dispose();
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TableObject shape = frame.getTable().findCell(row, lane).getChild(0).peer;
				shape.dispatchEvent(new java.awt.event.MouseEvent(shape, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
						java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		assertNull(shown[0]);
		// Delete marked (after the question): the lane goes with its shape; the other lane, not
		// yet assigned either, keeps nothing of it
		answer = OK;
		run(frame, row, lane, "M2Dele01");
		answer = null;
		Process process = (Process) frame.record;
		assertEquals(1, process.participantCount());
		assertEquals(0, process.getPart(0).getParticipantCount());
		TextCell left = frame.getTable().findCell(row, lane);
		assertTrue(left == null || left.getChildCount() == 0);
	}

	@Test
	public void imageExportNamesItsFileTypes() throws Exception {
		ActivityDialog frame = newChart("Dateitypen", 1, 1);
		final java.util.List<String> types = new java.util.ArrayList<String>();
		final java.util.List<String> descriptions = new java.util.ArrayList<String>();
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				javax.swing.JFileChooser chooser = (javax.swing.JFileChooser) find(dialog, javax.swing.JFileChooser.class);
				javax.swing.JComboBox box = chooser == null ? null : fileTypes(chooser);
				for (int i = 0; box != null && i < box.getItemCount(); i++) {
					types.add(String.valueOf(box.getItemAt(i)));
					descriptions.add(((javax.swing.filechooser.FileFilter) box.getItemAt(i)).getDescription());
				}
				if (chooser == null) {
					dialog.dispose();
				} else {
					chooser.cancelSelection();
				}
			}
		};
		run(frame, 1, 1, "M3Image00");
		answer = null;
		assertFalse(types.isEmpty());
		assertEquals(descriptions, types);
	}

	/** The combo box of the file types of a file chooser, null when there is none. */
	private static javax.swing.JComboBox fileTypes(Component c) {
		if (c instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) c).getItemCount() > 0
				&& ((javax.swing.JComboBox) c).getItemAt(0) instanceof javax.swing.filechooser.FileFilter) {
			return (javax.swing.JComboBox) c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			javax.swing.JComboBox found = fileTypes(children[i]);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void fullScreenIsReachedFromTheViewMenuOfTheChart() throws Exception {
		final ActivityDialog frame = newChart("Vollbild", 1, 1);
		final Window[] shown = new Window[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JMenuItem item = (JMenuItem) menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M2FullS00");
				assertNotNull(item);
				item.doClick();
				shown[0] = SwingUtilities.getWindowAncestor(frame.getTable().view);
				item.doClick();
				shown[1] = SwingUtilities.getWindowAncestor(frame.getTable().view);
			}
		});
		// the chart fills a window of its own, and goes back into the main window
		assertTrue(shown[0] instanceof javax.swing.JWindow);
		assertTrue(shown[1] == window.getFrame());
	}

	@Test
	public void laneShowsTheNameOfItsRole() throws Exception {
		// a new role (M2Role00 of the role view)
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				((JTextField) find(dialog, JTextField.class)).setText("Versand");
				button(dialog, "1").doClick();
			}
		};
		final DocumentBlock[] role = new DocumentBlock[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					ParticipantView roles = window.getSession().gridView;
					role[0] = roles.buildRole(roles.getVecData(), "", window.getProject(), null, window.getStrings());
					role[0].id = StringUtils.toInt(window.getStrings().replaceRecord(0, role[0]).firstValue());
					roles.refresh();
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		ActivityDialog frame = newChart("Rollenname", 1, 2);
		final DocumentTabs table = frame.getTable();
		final int header = table.table.getFixedRows();
		final int lane = table.table.getFixedColumns() + 1;
		// Change connection in the header cell of the lane: the dialog is titled, the role picked
		final String[] title = new String[1];
		final MapWindowTest.DialogAnswer pick = pickInTree("Versand", false, null);
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				title[0] = dialog.getTitle();
				pick.fill(dialog);
			}
		};
		run(frame, header, lane, "M3Chang00");
		answer = null;
		assertEquals(role[0].id, ((Process) frame.record).participants[0].id);
		assertEquals(Resources.getString("DtParti01"), title[0]);
		assertFalse("DtParti01".equals(title[0]));
		// the header cell shows the name: dark text inside the cell, which is painted light
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(table.getPageSize().width,
				table.getPageSize().height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				java.awt.Graphics g = image.getGraphics();
				table.paintTo(g, null, 0);
				g.dispose();
			}
		});
		assertEquals("Versand", table.getCellText(header, lane));
		int dark = 0;
		for (int x = table.selection.cellX(lane - 1) + 3; x < table.selection.cellX(lane) - 3; x++) {
			for (int y = table.selection.cellY(header - 1) + 3; y < table.selection.cellY(header) - 3; y++) {
				dark += (image.getRGB(x, y) & 0xff) < 120 ? 1 : 0;
			}
		}
		assertTrue(dark > 5);
	}

	@Test
	public void visioExportLeavesItsRecordAndTheTemplateAsItWas() throws Exception {
		// the graphic dialog is confirmed with its OK button, any other dialog closed
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JButton ok = button(dialog, "1");
				if (ok != null) {
					ok.doClick();
				} else {
					dialog.dispose();
				}
			}
		};
		final ActivityDialog frame = newChart("Visio", 2, 1);
		String tmp = System.getenv("TMPDIR");
		java.io.File record = new java.io.File(tmp == null ? "/tmp" : tmp, "kexport-visio.txt");
		record.delete();
		// Export > Visio...
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M2Visio00");
			}
		});
		String calls = "";
		for (int i = 0; i < 100 && !calls.contains("\nclose\t"); i++) {
			Thread.sleep(100);
			calls = record.isFile() ? new String(java.nio.file.Files.readAllBytes(record.toPath()), "UTF-8") : "";
		}
		assertTrue(calls, calls.startsWith("VISIO\ntemplate\t") && calls.contains("\nshape\t"));
		// the template the drawing was opened with keeps its text
		String template = calls.substring(calls.indexOf('\t') + 1, calls.indexOf('\n', calls.indexOf('\t')));
		assertFalse(new String(java.nio.file.Files.readAllBytes(new java.io.File(template).toPath()), "UTF-8").startsWith("VISIO"));
	}

	@Test
	public void insertOfTheContextMenuOnALaneHeaderAddsALane() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Kontextmenue", 2, 2);
		final DocumentTabs table = frame.getTable();
		final int header = table.table.getFixedRows();
		final int lane = table.table.getFixedColumns() + 2;
		final Process process = (Process) frame.record;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a right click on the header cell of the second lane opens the chart's popup menu,
				// then its Insert
				table.view.dispatchEvent(new java.awt.event.MouseEvent(table.view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
						java.awt.event.InputEvent.BUTTON3_DOWN_MASK, table.selection.cellX(lane - 1) + 4,
						table.selection.cellY(header - 1) + 4, 1, true, java.awt.event.MouseEvent.BUTTON3));
				javax.swing.JPopupMenu popup = (javax.swing.JPopupMenu) find(window.getFrame(), javax.swing.JPopupMenu.class);
				((JMenuItem) menuItem(popup, "M1Ins00")).doClick();
				popup.setVisible(false);
			}
		});
		assertEquals(3, process.participantCount());
		assertEquals(2, process.childCount());
	}

	@Test
	public void storedChartIsEditedAgainFromChangeProcessAndToolsEdit() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Wieder bearbeiten", 1, 0);
		final int id = frame.record.id;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M2Save00");
				window.closeFrame(frame, true);
			}
		});
		final Document2 document = ((Process) window.getStrings().loadProcess(id, null, true, -1).data).resource;
		final DiagramBase[] opened = new DiagramBase[2];
		final boolean[] close = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Change process (DbChPro00) of the details shown in their own frame
				ComponentNode form = XmlDialogs.loadFromPath("kern/process/resources/diaDocumentMask.xml");
				form.setAttributeByKey(ParamKey.document, document);
				window.addFrame(new DocumentPanel(form, window, false));
				new DatabaseActionHandler(form, window).actionPerformed(
						new java.awt.event.ActionEvent(form, java.awt.event.ActionEvent.ACTION_PERFORMED, "DbChPro00"));
				opened[0] = window.findRecord(id, false);
				javax.swing.JMenuBar bar = (javax.swing.JMenuBar) find(window.getFrame(), javax.swing.JMenuBar.class);
				close[0] = menuItem(bar.getMenu(0), "M2Close00").isEnabled();
				// opened read only, then Tools > Edit (M2Mode04)
				window.closeFrame(opened[0], true);
				opened[1] = window.openRecord(id, false, 0, null, null);
				opened[1].handleCommand("M2Mode04");
			}
		});
		assertTrue(opened[0].editable);
		assertTrue(close[0]);
		assertTrue(opened[1].editable);
		// the edits after Tools > Edit are recorded for undo
		ActivityDialog chart = (ActivityDialog) opened[1];
		type(chart, chart.getTable().table.getFixedRows() + 1, chart.getTable().table.getFixedColumns(), "Neu");
		assertTrue(button(window.getFrame(), "M2Undo00").isEnabled());
	}

	@Test
	public void shapeOfALaneShowsItsDetailsAndIsDeleted() throws Exception {
		final ActivityDialog frame = newChart("Form loeschen", 2, 2);
		final int row = frame.getTable().table.getFixedRows() + 1;
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		addShape(frame, row + 1, lane, 46, "Pruefen");
		addShape(frame, row, lane + 1, 46, "Bestellen");
		final String[] shown = new String[1];
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				shown[0] = ((JTextField) find(dialog, JTextField.class)).getText();
				dialog.dispose();
			}
		};
		final boolean[] enabled = new boolean[2];
		final int[] shapes = new int[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getTable().controller.resetFocusTo(frame.getTable().findCell(row + 1, lane).getChild(0));
				frame.updateMenus();
				Container bar = (Container) find(window.getFrame(), javax.swing.JMenuBar.class);
				enabled[0] = menuItem(bar, "M3Info01").isEnabled();
				enabled[1] = menuItem(bar, "M2Dele03").isEnabled();
				// Shape details, then Delete shape, then Undo
				frame.handleCommand("M3Info01");
				frame.handleCommand("M2Dele03");
				shapes[0] = frame.getTable().findCell(row + 1, lane).getChildCount();
				button(window.getFrame(), "M2Undo00").doClick();
				shapes[1] = frame.getTable().findCell(row + 1, lane).getChildCount();
			}
		});
		answer = null;
		assertTrue(enabled[0] && enabled[1]);
		assertEquals("Pruefen", shown[0]);
		assertEquals(0, shapes[0]);
		assertEquals(1, shapes[1]);
		// the other activity's shape keeps its text
		Process process = (Process) frame.record;
		assertEquals("Bestellen", process.getPart(0).findOrAddParticipant(process.participants[1], false).responsible);
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void documentationIsExportedFromTheExportPreview() throws Exception {
		final java.io.File dir = folder.getRoot();
		DirectoryChooser.setLastDirectory(dir.getPath());
		final String[] preview = new String[1];
		// the preview's Export (M1Expor00), then the export dialog's OK with its file in dir
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				JButton export = button(dialog, "M1Expor00");
				if (export != null) {
					if (preview[0] == null) {
						preview[0] = dialog.getTitle();
						export.doClick();
					}
				} else if (button(dialog, "1") != null) {
					button(dialog, "1").doClick();
				} else {
					dialog.dispose();
				}
			}
		};
		final ActivityDialog frame = newChart("Wareneingang", 2, 1);
		// Export > Process documentation...
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M2ExpDo00");
			}
		});
		// the export ends by showing the page in a window of its own (closed again here)
		java.io.File page = new java.io.File(dir, "Wareneingang.html");
		for (int i = 0; i < 100 && (window.getContext2() == null || !page.getPath().equals(window.getContext2().getTitle3())); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.closeFrame(window.getContext2(), true);
			}
		});
		assertEquals(Resources.getString("DtExpVi00"), preview[0]);
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "ISO-8859-1");
		assertTrue(html, html.contains("<img src=\"Wareneingang.png\"") && html.contains("<map name="));
		assertTrue(new java.io.File(dir, "Wareneingang.png").isFile());
	}

	/** The chart closed and opened again from the database. */
	private static ActivityDialog reopened(final ActivityDialog frame) throws Exception {
		final DiagramBase[] opened = new DiagramBase[1];
		SwingUtilities.invokeAndWait(() -> {
			window.closeFrame(frame, true);
			opened[0] = window.openRecord(frame.record.id, false, 0, null, null);
		});
		return (ActivityDialog) opened[0];
	}

	/** A new role of the role view (M2Role00) with the name. */
	private static DocumentBlock newRole(final String name) throws Exception {
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				((JTextField) find(dialog, JTextField.class)).setText(name);
				button(dialog, "1").doClick();
			}
		};
		final DocumentBlock[] role = new DocumentBlock[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					ParticipantView roles = window.getSession().gridView;
					role[0] = roles.buildRole(roles.getVecData(), "", window.getProject(), null, window.getStrings());
					role[0].id = StringUtils.toInt(window.getStrings().replaceRecord(0, role[0]).firstValue());
					roles.refresh();
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		answer = null;
		return role[0];
	}

	/** Presses the mouse button in the cell of the chart, as a click (button 1) or a right click (3). */
	private static void press(DocumentTabs table, int row, int column, int button) {
		table.view.dispatchEvent(new java.awt.event.MouseEvent(table.view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
				button == 1 ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
				table.selection.cellX(column - 1) + 5, table.selection.cellY(row - 1) + 5, 1, button == 3, button));
	}

	@Test
	public void laneRoleIsChosenFromTheParticipantsMenuOfItsHeaderOrCell() throws Exception {
		final DocumentBlock role = newRole("Lager");
		final ActivityDialog frame = newChart("Rolle aus dem Menue", 1, 2);
		final DocumentTabs table = frame.getTable();
		final int header = table.table.getFixedRows();
		final int lane = table.table.getFixedColumns() + 2;
		final boolean[] reached = new boolean[2];
		answer = pickInTree("Lager", false, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the popup of a cell of the second lane holds Change connection in an open submenu
				press(table, header + 1, lane, 3);
				javax.swing.JPopupMenu popup = (javax.swing.JPopupMenu) find(window.getFrame(), javax.swing.JPopupMenu.class);
				JMenuItem item = (JMenuItem) menuItem(popup, "M3Chang00");
				reached[0] = item.isEnabled() && ((JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker()).isEnabled();
				popup.setVisible(false);
				// Table > Participants > Change connection with the lane's header selected
				press(table, header, lane, 1);
				item = (JMenuItem) menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M3Chang00");
				reached[1] = item.isEnabled() && ((JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker()).isEnabled();
				item.doClick();
			}
		});
		answer = null;
		assertTrue(reached[0]);
		assertTrue(reached[1]);
		// the role goes to the lane of the header
		assertEquals(role.id, ((Process) frame.record).participants[1].id);
		assertFalse(role.id == ((Process) frame.record).participants[0].id);
	}

	@Test
	public void popupOfAShapeInTheFirstColumnIsTheConnectionMenu() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Flussform", 1, 1);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final JMenuItem[] create = new JMenuItem[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a right click on the shape of the first column (the flow)
				TableObject shape = table.findCell(row, 1).getChild(0).peer;
				shape.dispatchEvent(new java.awt.event.MouseEvent(shape, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
						java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 4, 4, 1, true, java.awt.event.MouseEvent.BUTTON3));
				javax.swing.JPopupMenu popup = (javax.swing.JPopupMenu) find(window.getFrame(), javax.swing.JPopupMenu.class);
				create[0] = popup == null ? null : (JMenuItem) menuItem(popup, "M3Creat00");
				if (popup != null) {
					popup.setVisible(false);
				}
			}
		});
		assertNotNull(create[0]);
		assertTrue(create[0].isVisible() && create[0].isEnabled());
	}

	@Test
	public void arrowIsDeletedFromTheTableMenuAndUndoneBack() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Pfeil loeschen", 1, 2);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		final ArrowConnector[] arrows = new ArrowConnector[3];
		final boolean[] enabled = new boolean[1];
		final String[] ends = new String[] {"", ""};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.extendSheetRange(row, lane, row, lane + 1);
				arrows[0] = table.arrowAt(row, row, lane, lane + 1);
				// the arrow selected as a click selects it: Table > Relation > Delete arrow
				press(table, row, lane, 1);
				table.controller.resetFocusTo(arrows[0]);
				JMenuItem item = (JMenuItem) menuItem((Container) find(window.getFrame(), javax.swing.JMenuBar.class), "M2Dele02");
				enabled[0] = item.isEnabled();
				item.doClick();
				arrows[1] = table.arrowAt(row, row, lane, lane + 1);
				// the process keeps no arrow from the first lane to the second (as a saved chart is drawn)
				Process process = (Process) frame.record;
				ends[0] = process.getPart(0).findOrAddParticipant(process.participants[0], true).execution;
				ends[1] = process.getPart(0).findOrAddParticipant(process.participants[1], true).customer;
				button(window.getFrame(), "M2Undo00").doClick();
				arrows[2] = table.arrowAt(row, row, lane, lane + 1);
			}
		});
		assertNotNull(arrows[0]);
		assertTrue(enabled[0]);
		assertNull(arrows[1]);
		assertNull(ends[0]);
		assertNull(ends[1]);
		assertNotNull(arrows[2]);
	}

	@Test
	public void endEditingAndEditSwitchTheTableMenuAtOnce() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Ende der Bearbeitung", 1, 0);
		final DocumentTabs table = frame.getTable();
		final boolean[] insert = new boolean[3];
		final String[] mode = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleCommand("M2Save00");
				press(table, table.table.getFixedRows() + 1, table.table.getFixedColumns(), 1);
				javax.swing.JMenuBar bar = (javax.swing.JMenuBar) find(window.getFrame(), javax.swing.JMenuBar.class);
				insert[0] = menuItem(bar, "M1Ins00").isEnabled();
				// Tools > End editing, then Tools > Edit
				((JMenuItem) menuItem(bar, "M2Mode04")).doClick();
				insert[1] = menuItem(bar, "M1Ins00").isEnabled();
				mode[0] = ((JMenuItem) menuItem(bar, "M2Mode04")).getText();
				((JMenuItem) menuItem(bar, "M2Mode04")).doClick();
				insert[2] = menuItem(bar, "M1Ins00").isEnabled();
			}
		});
		assertTrue(insert[0]);
		assertFalse(insert[1]);
		assertEquals(Resources.getString("M2Mode04"), mode[0]);
		assertTrue(insert[2]);
	}

	@Test
	public void undoAndRedoOfInsertAndDeleteShapeReachTheProcess() throws Exception {
		final ActivityDialog frame = newChart("Form zurueck", 1, 1);
		final int row = frame.getTable().table.getFixedRows() + 1;
		final int lane = frame.getTable().table.getFixedColumns() + 1;
		final Process process = (Process) frame.record;
		answer = typeAndConfirm("Pruefen");
		run(frame, row, lane, "M3Inser00");
		answer = null;
		final String[] responsible = new String[4];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JButton undo = button(window.getFrame(), "M2Undo00");
				JButton redo = button(window.getFrame(), "M2Redo00");
				// Insert shape undone and redone
				undo.doClick();
				responsible[0] = process.getPart(0).findOrAddParticipant(process.participants[0], true).responsible;
				redo.doClick();
				responsible[1] = process.getPart(0).findOrAddParticipant(process.participants[0], true).responsible;
				// Delete shape undone and redone
				frame.getTable().controller.resetFocusTo(frame.getTable().findCell(row, lane).getChild(0));
				frame.handleCommand("M2Dele03");
				undo.doClick();
				responsible[2] = process.getPart(0).findOrAddParticipant(process.participants[0], true).responsible;
				redo.doClick();
				responsible[3] = process.getPart(0).findOrAddParticipant(process.participants[0], true).responsible;
			}
		});
		assertTrue(StringUtils.isBlank(responsible[0]));
		assertEquals("Pruefen", responsible[1]);
		assertEquals("Pruefen", responsible[2]);
		assertTrue(StringUtils.isBlank(responsible[3]));
	}

	@Test
	public void processStartAndEndAreMarkedOnAFlowShapeFromTheTableMenu() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Start und Ende", 1, 0);
		final DocumentTabs table = frame.getTable();
		type(frame, table.table.getFixedRows() + 1, table.table.getFixedColumns(), "Angebot");
		final ImageShape shape = table.findCell(table.table.getFixedRows() + 1, 1).getChild(0);
		final Object[] seen = new Object[3];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container bar = (Container) find(window.getFrame(), javax.swing.JMenuBar.class);
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3PrEnd00")).doClick();
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3Start00")).doClick();
				table.controller.resetFocusTo(shape);
				seen[0] = Boolean.valueOf(((JMenuItem) menuItem(bar, "M3Start00")).isSelected());
				// the ticked item selects the start marker and adds none
				((JMenuItem) menuItem(bar, "M3Start00")).doClick();
				seen[1] = table.getSelectedElement();
				seen[2] = Integer.valueOf(table.getConnectors(shape).length);
				((JMenuItem) menuItem(bar, "M2Save00")).doClick();
			}
		});
		assertEquals(Boolean.TRUE, seen[0]);
		assertEquals(-2, ((Relationship) seen[1]).lineStyle);
		assertEquals(Integer.valueOf(2), seen[2]);
		// saved, closed and opened again, the shape keeps both markers
		assertEquals(2, reopened(frame).getTable().table.getCouplingCount());
	}

	@Test
	public void undoAndRedoOfAnArrowReachTheLanesEnds() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Pfeil zurueck", 1, 2);
		final DocumentTabs table = frame.getTable();
		final int row = table.table.getFixedRows() + 1;
		final int lane = table.table.getFixedColumns() + 1;
		final Process process = (Process) frame.record;
		final String[] ends = new String[3];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JButton undo = button(window.getFrame(), "M2Undo00");
				// Create connection undone, then redone
				frame.extendSheetRange(row, lane, row, lane + 1);
				undo.doClick();
				ends[0] = process.getPart(0).findOrAddParticipant(process.participants[0], true).execution;
				button(window.getFrame(), "M2Redo00").doClick();
				// Delete arrow undone
				table.controller.resetFocusTo(table.arrowAt(row, row, lane, lane + 1));
				frame.handleCommand("M2Dele02");
				undo.doClick();
				ends[1] = process.getPart(0).findOrAddParticipant(process.participants[0], true).execution;
				ends[2] = process.getPart(0).findOrAddParticipant(process.participants[1], true).customer;
			}
		});
		assertNull(ends[0]);
		assertEquals("", ends[1]);
		assertEquals("", ends[2]);
	}

	@Test
	public void deleteControlAndUndoOfAMarkerReachTheProcess() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Marke loeschen", 1, 0);
		final DocumentTabs table = frame.getTable();
		final ImageShape shape = table.findCell(table.table.getFixedRows() + 1, 1).getChild(0);
		final Process process = (Process) frame.record;
		final int[] transitions = new int[6];
		final boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container bar = (Container) find(window.getFrame(), javax.swing.JMenuBar.class);
				JButton undo = button(window.getFrame(), "M2Undo00");
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3Start00")).doClick();
				transitions[0] = process.sequenceCount();
				// the ticked item selects the marker: Table > Control > Delete control
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3Start00")).doClick();
				enabled[0] = menuItem(bar, "M2Dele00").isEnabled();
				((JMenuItem) menuItem(bar, "M2Dele00")).doClick();
				transitions[1] = process.sequenceCount();
				undo.doClick();
				transitions[2] = process.sequenceCount();
				button(window.getFrame(), "M2Redo00").doClick();
				transitions[3] = process.sequenceCount();
				// Delete control and Process start undone, then Process start redone
				undo.doClick();
				undo.doClick();
				transitions[4] = process.sequenceCount();
				button(window.getFrame(), "M2Redo00").doClick();
				transitions[5] = process.sequenceCount();
				((JMenuItem) menuItem(bar, "M2Save00")).doClick();
			}
		});
		assertTrue(enabled[0]);
		assertEquals("[1, 0, 1, 0, 0, 1]", java.util.Arrays.toString(transitions));
		assertEquals(1, reopened(frame).getTable().table.getCouplingCount());
	}

	@Test
	public void alignArrowsKeepsTheMarkersLengthAfterSaveAndReopen() throws Exception {
		answer = null;
		final ActivityDialog frame = newChart("Marken ausrichten", 1, 0);
		final DocumentTabs table = frame.getTable();
		final ImageShape shape = table.findCell(table.table.getFixedRows() + 1, 1).getChild(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container bar = (Container) find(window.getFrame(), javax.swing.JMenuBar.class);
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3Start00")).doClick();
				table.controller.resetFocusTo(shape);
				((JMenuItem) menuItem(bar, "M3PrEnd00")).doClick();
				// Table > Align arrows lengthens the markers, Save keeps them so
				((JMenuItem) menuItem(bar, "M2FixPF00")).doClick();
				((JMenuItem) menuItem(bar, "M2Save00")).doClick();
			}
		});
		DocumentTabs again = reopened(frame).getTable();
		assertEquals(2, again.getConnectorCount());
		assertEquals(20, again.getConnector(0).lineLength);
		assertEquals(20, again.getConnector(1).lineLength);
	}

	@Test
	public void tableLayoutTakesAWidthPastedInExponentNotation() throws Exception {
		final ActivityDialog frame = newChart("Layout Exponent", 2, 1);
		final int name = frame.getTable().table.getFixedColumns();
		// M3Table00: the activity column's width factor is pasted as 2.5E-1
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				((JTextField) find(dialog, JTextField.class)).setText("2.5E-1");
				button(dialog, "1").doClick();
			}
		};
		run(frame, frame.getTable().table.getFixedRows() + 1, name, "M3Table00");
		answer = null;
		assertEquals(0.25d, frame.getTable().getColumn(name).scale, 0.001d);
	}
}
