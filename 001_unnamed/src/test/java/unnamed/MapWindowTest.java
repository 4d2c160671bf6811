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
import javax.swing.JDialog;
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

	private static HostContext window;

	/** What the dialog watcher does with an XML dialog (null: close it). */
	private static volatile DialogAnswer answer;

	private static volatile boolean running;

	interface DialogAnswer {
		void fill(JDialog dialog);
	}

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
				frame[0] = new ProcessMapFrame(2, 3, title, 0, null, window);
				window.addFrame(frame[0]);
				window.showFrame(frame[0], true);
			}
		});
		return frame[0];
	}

	/** Selects the cell of the area (from 0) and the column (from 1) and runs the command there. */
	private static void run(final ProcessMapFrame frame, final int area, final int column, final String command)
			throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DocumentTabs table = frame.getTable();
				table.selectCell(table.table.getFixedRows() + 1 + area, table.table.getFixedColumns() + column);
				frame.handleCommand(command);
			}
		});
	}

	private static ImageShape shapeAt(ProcessMapFrame frame, int area, int column) {
		DocumentTabs table = frame.getTable();
		return table.getShape(table.table.getFixedRows() + 1 + area, table.table.getFixedColumns() + column, (byte) 50,
				(byte) 50);
	}

	@Test
	public void shapesAreAddedAndConnected() throws Exception {
		final ProcessMapFrame frame = newMap("Verbindungen");
		answer = null;
		run(frame, 0, 1, "_M070");
		run(frame, 1, 2, "_M070");
		final GridSection map = (GridSection) frame.record;
		assertEquals(1, map.itemAt(0).getShapeCount());
		assertEquals(1, map.itemAt(1).getShapeCount());
		final ImageShape first = shapeAt(frame, 0, 1);
		final ImageShape second = shapeAt(frame, 1, 2);
		assertNotNull(first);
		assertEquals(map.itemAt(0).shapes[0], first.userData);

		final Relationship[] drawn = new Relationship[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				drawn[0] = frame.createRelation(first, second, (byte) 1, (byte) 3);
				// the same connection again is refused with a message
				drawn[1] = frame.createRelation(first, second, (byte) 1, (byte) 3);
			}
		});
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
					window.getSession().listView.setActive(true);
				} catch (ServiceException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		run(frame, 0, 2, "_M070");
		run(frame, 0, 1, "M2Save00");
		int id = ((GridSection) frame.record).id;
		assertTrue(id > 0);
		assertNotNull(window.getSession().listView.getRootNode().findById(id, new byte[] {28}));

		GridSection read = (GridSection) window.getStrings().store(id, null).data;
		assertEquals("Gespeichert", read.name);
		assertEquals(2, read.childCount());
		assertEquals(1, read.itemAt(0).getShapeCount());
		assertEquals(2, read.itemAt(0).shapes[0].minWidth);
	}

	@Test
	public void processIsCreatedFromAMapCell() throws Exception {
		final ProcessMapFrame frame = newMap("Neuer Prozess");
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
		assertEquals(1, item.type);
		assertTrue(item.width > 0);
		// the new process is stored and found by its id
		assertNotNull(window.getStrings().insert(item.width, null, true, -1).data);
	}
}
