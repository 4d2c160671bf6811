package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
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
					Document2 stored = (Document2) session.insert(id, null, true, -1).data;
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

	@Test
	public void columnsAndRowsChangeAndTheChangeIsUndone() throws Exception {
		answer = null;
		ActivityDialog frame = newChart("Spalten", 2, 1);
		DocumentTabs table = frame.getTable();
		int row = table.table.getFixedRows() + 1;
		int columns = table.getColumnCount();
		int rows = table.getRowCount();

		run(frame, row, table.table.getFixedColumns() + 1, "M1Ins00");
		assertEquals(columns + 1, table.getColumnCount());
		run(frame, row, 1, "M2Undo00");
		assertEquals(columns, table.getColumnCount());

		// M1Dele00 deletes the column of the focused cell
		run(frame, row, table.table.getFixedColumns() + 1, "M1Dele00");
		assertEquals(columns - 1, table.getColumnCount());
		assertEquals(rows, table.getRowCount());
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
	public void savedChartComesBack() throws Exception {
		answer = null;
		ActivityDialog frame = newChart("Gespeichert", 2, 0);
		int id = frame.record.id;
		run(frame, frame.getTable().table.getFixedRows() + 1, 1, "M2Save00");
		final Process read = (Process) window.getStrings().update(2, id, null).data;
		assertNotNull(read);
		assertEquals(2, read.childCount());

		// opened again, read only, the chart shows the two activities
		final ActivityDialog[] opened = new ActivityDialog[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				opened[0] = new ActivityDialog(read, null, window, false, null);
				window.addFrame(opened[0]);
				window.showFrame(opened[0], true);
			}
		});
		assertEquals(2, activityRows(opened[0]));
	}
}
