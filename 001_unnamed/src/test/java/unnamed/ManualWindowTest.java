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

	private static HostContext window;

	/** Text field values for the next dialog; null closes it. */
	private static volatile String[] fields;

	private static volatile boolean running;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		SwingUtilities.invokeAndWait(() -> window = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
		running = true;
		Thread watcher = new Thread(() -> {
			while (running) {
				for (Window w : Window.getWindows()) {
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
		String[] values = fields;
		if (!dialog.isShowing()) {
			return;
		}
		if (values == null) {
			dialog.dispose();
			return;
		}
		fields = null;
		int n = 0;
		for (Component c : found) {
			if (c instanceof JTextField && c.isShowing() && n < values.length) {
				((JTextField) c).setText(values[n++]);
			}
		}
		for (Component c : found) {
			if (c instanceof AbstractButton && ComponentNode.translate("DbOk00").equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
			}
		}
	}

	private static void collect(Component c, List<Component> found) {
		found.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, found);
			}
		}
	}

	private static NamedLayout read(int id) throws ServiceException {
		return (NamedLayout) window.getStrings().execute(21, id, null, false, false, false, false).data;
	}

	@Test
	public void importedSheetOpensAsManualWithItsChapters() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Handbuch");
		String[][] rows = {{"Oberkapitel", "Kapitel", "Text", "Datei"}, {"", "Einleitung", "", ""},
				{"Einleitung", "Zweck", "Wozu es dient", ""}, {"", "Ablauf", "", ""}};
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < 4; c++) {
				row.createCell((short) c).setCellValue(rows[r][c]);
			}
		}
		File file = File.createTempFile("manual", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();

		final ManualManager manager = window.getSession().linkView;
		fields = new String[] {"Importiert", file.getPath()};
		SwingUtilities.invokeAndWait(() -> {
			try {
				manager.setActive(true);
			} catch (ServiceException e) {
				throw new IllegalStateException(e);
			}
			manager.selectNode(manager.getRootNode(), false);
			manager.handleAction("DbImpor00");
		});
		MenuTreeNode node = manager.getRootNode().findByLabel("Importiert", new byte[] {31});
		assertNotNull(node);
		NamedLayout manual = read(node.id);
		assertEquals(2, manual.getItemCount());
		assertEquals("Zweck", manual.items[0].children[0].toString());
		assertEquals(43, ((TypedNode) manual.items[0].children[0]).kind);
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
		final ManualFrame[] frame = new ManualFrame[1];
		fields = null;
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = ManualFrame.create(id, true, true, window);
			} catch (ServiceException e) {
				throw new AssertionError(e);
			}
			frame[0].handleUnknownCommand("DbRelea00");
		});
		assertTrue(read(id).enabled);
		SwingUtilities.invokeAndWait(() -> frame[0].handleUnknownCommand("DbRelea00"));
		assertFalse(read(id).enabled);
	}
}
