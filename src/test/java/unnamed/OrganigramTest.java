package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The organigram (M2Organ01 of the roles view) and the table window under it, in the program
 * logged on to the demo database as Customizer: drawn from a role tree, edited through the
 * window's table menu, saved, opened again as a file, copied as an image, shown full screen and
 * printed. Dialogs are answered as a user answers them. Runs under Xvfb.
 */
public class OrganigramTest {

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

	/** Clicks OK ("1") in every dialog, after putting the texts into its text fields. */
	private static MapWindowTest.DialogAnswer ok(final String... texts) {
		return new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				for (int i = 0; i < texts.length; i++) {
					JTextField field = (JTextField) nth(dialog, JTextField.class, i);
					if (field != null) {
						field.setText(texts[i]);
					}
				}
				JButton button = button(dialog, "1");
				if (button == null) {
					dialog.dispose();
				} else {
					button.doClick();
				}
			}
		};
	}

	/** Like ok, but only for the first dialog; later ones (the error box, the dialog shown
	 * again after a refused entry) are closed. */
	private static MapWindowTest.DialogAnswer once(final String... texts) {
		return new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				ok(texts).fill(dialog);
			}
		};
	}

	/** The page of the table as the program draws it for an image. */
	private static BufferedImage page(TableContext table) {
		BufferedImage image = new BufferedImage(table.getPageSize().width, table.getPageSize().height,
				BufferedImage.TYPE_INT_RGB);
		table.paintTo(image.getGraphics(), null, 0);
		return image;
	}

	private static int count;

	private static Component nth(Component c, Class type, int n) {
		count = n;
		return find(c, type);
	}

	private static Component find(Component c, Class type) {
		if (type.isInstance(c) && count-- == 0) {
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

	/** The text of the label whose text starts with the prefix, null when there is none. */
	private static String label(Component c, String prefix) {
		if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().startsWith(prefix)) {
			return ((JLabel) c).getText();
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				String found = label(children[i], prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The organigram of a role tree (Leitung with Vertrieb and Technik, Technik with Labor), as
	 * M2Organ01 shows it: the options dialog is confirmed as it comes (short texts, left to right).
	 */
	private static OrganigramView organigram() throws Exception {
		final MenuTreeNode root = new MenuTreeNode("Rollen", 0, (byte) 0, true);
		MenuTreeNode boss = new MenuTreeNode("Leitung", 1, (byte) 1, true);
		MenuTreeNode technik = new MenuTreeNode("Technik", 3, (byte) 1, true);
		root.add(boss);
		boss.add(new MenuTreeNode("Vertrieb", 2, (byte) 1, true));
		boss.add(technik);
		technik.add(new MenuTreeNode("Labor", 4, (byte) 1, true));
		return organigram(root);
	}

	/** The organigram of that tree, the options dialog confirmed as it comes. */
	private static OrganigramView organigram(final MenuTreeNode root) throws Exception {
		answer = ok();
		final OrganigramView[] view = new OrganigramView[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view[0] = OrganigramView.createOrganigram(root, window, window.getStrings());
				window.showFrame(view[0], true);
			}
		});
		answer = null;
		return view[0];
	}

	private static void run(final DialogWindow frame, final String command) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.handleUnknownCommand(command);
			}
		});
	}

	private static String[] shapeTexts(DocumentTabs table) {
		StringBuffer texts = new StringBuffer();
		for (int r = 1; r <= table.getRowCount(); r++) {
			for (int c = 1; c <= table.getColumnCount(); c++) {
				TextCell cell = table.findCell(r, c);
				for (int k = 0; cell != null && k < cell.getChildCount(); k++) {
					texts.append(cell.getChild(k).getText()).append(' ');
				}
			}
		}
		return texts.toString().trim().split(" ");
	}

	@Test
	public void organigramIsDrawnAndEdited() throws Exception {
		final OrganigramView view = organigram();
		final DocumentTabs table = (DocumentTabs) view.getSheet();
		// levels left to right below a header row: 4 levels, 2 leaves wide
		assertEquals(4, table.getColumnCount());
		assertEquals(2 + 1, table.getRowCount());
		assertEquals(5, shapeTexts(table).length);
		assertEquals(4, table.getConnectorCount());

		// the cell position dialog moves the cursor; the status line tells the cell
		answer = ok("3", "2");
		run(view, "_TV_M2Posit00");
		answer = null;
		assertEquals(3, table.getSelectedRow());
		assertEquals(2, table.getSelectedColumn());
		assertEquals("Cell 3/2", label(window.getFrame(), "Cell"));

		// insert a column before the cursor's, undo it, and the column width dialog
		run(view, "_TV_M1Ins00");
		assertEquals(5, table.getColumnCount());
		run(view, "_TV_M2Undo00");
		assertEquals(4, table.getColumnCount());
		answer = ok("160");
		run(view, "_TV_M3Width00");
		answer = null;
		assertEquals(160, table.getColumnWidth(2));

		// delete the marked column (Leitung's) with its shape and connectors; a mistake in the
		// cell position dialog (row 99) is refused there and changes nothing
		run(view, "_TV_M2Dele01");
		assertEquals(3, table.getColumnCount());
		assertEquals(4, shapeTexts(table).length);
		assertEquals(1, table.getConnectorCount());
		answer = once("99", "1");
		run(view, "_TV_M2Posit00");
		answer = null;
		assertEquals(3, table.getSelectedRow());
	}

	@Test
	public void rowsAreHiddenAndShownAgainThroughTheSearch() throws Exception {
		final OrganigramView view = organigram();
		final DocumentTabs table = (DocumentTabs) view.getSheet();
		// hide rows: the search lists the visible rows, the second one is chosen
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				javax.swing.JTable rows = (javax.swing.JTable) nth(dialog, javax.swing.JTable.class, 0);
				JButton ok = button(dialog, "1");
				if (rows == null || ok == null || rows.getRowCount() < 2) {
					dialog.dispose();
					return;
				}
				rows.setRowSelectionInterval(1, 1);
				ok.doClick();
			}
		};
		run(view, "_TV_DtSich03");
		answer = null;
		assertFalse(table.getRow(2).resizable);
		// show rows: the only hidden row is offered in a question, which is answered yes
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				String yes = javax.swing.UIManager.getString("OptionPane.yesButtonText", dialog.getLocale());
				for (int i = 0; nth(dialog, JButton.class, i) != null; i++) {
					if (yes.equals(((JButton) nth(dialog, JButton.class, i)).getText())) {
						((JButton) nth(dialog, JButton.class, i)).doClick();
						return;
					}
				}
				dialog.dispose();
			}
		};
		run(view, "_TV_DtSich01");
		answer = null;
		assertTrue(table.getRow(2).resizable);
	}

	@Test
	public void cellsAreDrawnIn3D() throws Exception {
		final OrganigramView view = organigram();
		DocumentTabs table = (DocumentTabs) view.getSheet();
		BufferedImage flat = page(table);
		// the 3D dialog: switched on with a depth of 3
		answer = new MapWindowTest.DialogAnswer() {
			public void fill(JDialog dialog) {
				answer = null;
				javax.swing.JCheckBox on = (javax.swing.JCheckBox) nth(dialog, javax.swing.JCheckBox.class, 0);
				if (on != null && !on.isSelected()) {
					on.doClick();
				}
				ok("3").fill(dialog);
			}
		};
		run(view, "_TV_M23D00");
		answer = null;
		assertTrue(table.getStyle().versionFlag);
		assertEquals(3, table.getStyle().version);
		BufferedImage raised = page(table);
		int different = 0;
		for (int x = 0; x < raised.getWidth() && x < flat.getWidth(); x++)
			for (int y = 0; y < raised.getHeight() && y < flat.getHeight(); y++)
				different += raised.getRGB(x, y) != flat.getRGB(x, y) ? 1 : 0;
		assertTrue(different > 0);
	}

	/** The menu item of the action command in the main window's menu bar. */
	private static javax.swing.JMenuItem menuItem(javax.swing.MenuElement e, String command) {
		if (e instanceof javax.swing.JMenuItem && command.equals(((javax.swing.JMenuItem) e).getActionCommand())) {
			return (javax.swing.JMenuItem) e;
		}
		javax.swing.MenuElement[] children = e.getSubElements();
		for (int i = 0; i < children.length; i++) {
			javax.swing.JMenuItem found = menuItem(children[i], command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void rulersAreSwitchedOnAndOffInTheMenu() throws Exception {
		final OrganigramView view = organigram();
		final DocumentTabs table = (DocumentTabs) view.getSheet();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JMenuBar bar = (javax.swing.JMenuBar) nth(window.getFrame(), javax.swing.JMenuBar.class, 0);
				menuItem(bar, "_TV_M2Ruler00").doClick();
				menuItem(bar, "_TV_M2Ruler01").doClick();
				assertEquals(0, table.rulerIndex);
				assertTrue(table.rulerEnabled);
				menuItem(bar, "_TV_M2Ruler00").doClick();
				menuItem(bar, "_TV_M2Ruler01").doClick();
				assertEquals(-1, table.rulerIndex);
				assertFalse(table.rulerEnabled);
			}
		});
	}

	@Test
	public void savedOrganigramOpensAgain() throws Exception {
		final OrganigramView view = organigram();
		BufferedImage drawn = page(view.getSheet());
		final File file = File.createTempFile("organigram", "." + TableViewBase.FILE_EXTENSION);
		file.deleteOnExit();
		// the file exists and may be written, so save writes it without a dialog
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view.setTitle(file.getPath());
				view.handleUnknownCommand("_TV_M2Save00");
			}
		});
		assertTrue(file.length() > 0);

		final boolean[] opened = new boolean[2];
		final File wrong = File.createTempFile("nochart", ".ktab");
		wrong.deleteOnExit();
		FileOutputStream out = new FileOutputStream(wrong);
		out.write("no chart".getBytes("UTF-8"));
		out.close();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				opened[0] = window.openFile(file.getPath());
			}
		});
		assertTrue(opened[0]);
		DialogWindow current = window.getContext2();
		assertTrue(current instanceof TableViewBase);
		DocumentTabs table = (DocumentTabs) ((TableViewBase) current).getSheet();
		assertEquals(5, shapeTexts(table).length);
		assertEquals("Rollen", shapeTexts(table)[0]);
		assertEquals(4, table.getConnectorCount());
		// it is drawn as it was, texts included
		BufferedImage read = page(table);
		assertEquals(drawn.getWidth(), read.getWidth());
		assertEquals(drawn.getHeight(), read.getHeight());
		int different = 0;
		for (int x = 0; x < read.getWidth(); x++)
			for (int y = 0; y < read.getHeight(); y++)
				if (drawn.getRGB(x, y) != read.getRGB(x, y))
					different++;
		assertEquals(0, different);

		// a file that holds no chart is not opened: the program says so (the watcher closes it)
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				opened[1] = window.openFile(wrong.getPath());
			}
		});
		assertFalse(opened[1]);
	}

	@Test
	public void organigramIsCopiedShownFullScreenAndPrinted() throws Exception {
		final OrganigramView view = organigram();
		DocumentTabs table = (DocumentTabs) view.getSheet();
		Assume.assumeTrue(ImageTransferable.isClipboardAvailable());
		run(view, "M3Clip00");
		Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertEquals(table.getPageSize().width, image.getWidth(null));

		// full screen shows the chart in a window of its own, the second command puts it back
		run(view, "_TV_M2FullS00");
		assertTrue(SwingUtilities.getWindowAncestor(table.view) instanceof JWindow);
		run(view, "_TV_M2FullS00");
		assertFalse(SwingUtilities.getWindowAncestor(table.view) instanceof JWindow);

		// the page is printed on one sheet; there is no second one
		BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		assertEquals(Printable.PAGE_EXISTS, view.print(page.createGraphics(), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, view.print(page.createGraphics(), format, 1));
		assertNull(label(window.getFrame(), "There is no"));
		assertNotNull(view.getSheet());
	}

	@Test
	public void eachNodeOfAWideTreeGetsACellOfItsOwn() throws Exception {
		// four levels, every role with two below it
		final MenuTreeNode root = new MenuTreeNode("R", 1, (byte) 1, true);
		java.util.List<MenuTreeNode> level = java.util.Collections.singletonList(root);
		int id = 2;
		for (int depth = 1; depth < 4; depth++) {
			java.util.List<MenuTreeNode> next = new java.util.ArrayList<MenuTreeNode>();
			for (MenuTreeNode parent : level) {
				for (int k = 0; k < 2; k++) {
					MenuTreeNode child = new MenuTreeNode("N" + id, id++, (byte) 1, true);
					parent.add(child);
					next.add(child);
				}
			}
			level = next;
		}
		DocumentTabs table = (DocumentTabs) organigram(root).getSheet();
		assertEquals(15, shapeTexts(table).length);
		for (int r = 1; r <= table.getRowCount(); r++) {
			for (int c = 1; c <= table.getColumnCount(); c++) {
				TextCell cell = table.findCell(r, c);
				assertTrue("cell " + r + "/" + c, cell == null || cell.getChildCount() <= 1);
			}
		}
	}
}
