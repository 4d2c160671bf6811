package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The key-figure manager (M2KeyFi00) on the demo database: a new key figure is entered in its mask
 * and created with the mask's button, then the mask is closed. The window around the manager is
 * reduced to what the manager asks of it. Runs under Xvfb.
 */
public class KeyFigureManagerTest {

	private KeyFigureController manager;

	private final ComponentNode[] mask = new ComponentNode[1];

	private static void click(ComponentNode node) {
		((AbstractButton) node.getComponent2()).doClick();
	}

	private void open(final DemoLogonProcess session) {
		final ProcessSettings settings = new ProcessSettings();
		final ComponentNode project = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
		JFrame frame = new JFrame();
		frame.getContentPane().add(project.getComponent2());
		AppContext window = (AppContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppContext.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						Class type = method.getReturnType();
						return "getStrings".equals(name) ? session : "getProject".equals(name) ? project
								: "focusTemplateBar".equals(name) ? settings : type == boolean.class ? Boolean.FALSE : null;
					}
				});
		ComponentNode.setCreatorRegistry(new ProcessListenerFactory(window));
		manager = new KeyFigureController(new FieldEditor() {
			public void build(ComponentNode node, AppContext context) {
				mask[0] = node;
			}

			public Component getComponent() {
				return null;
			}
		}, window);
		try {
			manager.setActive(false);
		} catch (ServiceException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void aNewKeyFigureIsEnteredInTheMaskAndCreated() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Resources.addLanguage("kern/process/resources/process");
		final DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				open(session);
				manager.selectNode(manager.getRootNode(), false);
				manager.handleAction("M2KeyFi01");
				assertNotNull(mask[0]);
				((JTextField) mask[0].findByKey("_KFM100").getComponent2()).setText("Liefertreue");
				((JTextField) mask[0].findByKey("_KFM118").getComponent2()).setText("98");
				click(mask[0].findByKey("DbCreat00"));

				MenuTreeNode created = manager.getSelectedNode();
				assertEquals(25, created.kind);
				assertEquals("Liefertreue", created.toString());
				try {
					KeyFigureData stored = (KeyFigureData) session.update(30, created.id, null).data;
					assertEquals("Liefertreue", stored.display);
					assertEquals(98.0, stored.ratio, 0.0);
				} catch (ServiceException e) {
					throw new AssertionError(e.messages);
				}
				// the key figure is open for editing now; "Close" (DlEnd00) ends it
				assertEquals(String.valueOf(1), ((JTextField) mask[0].findByKey("_KFM107").getComponent2()).getText());
				click(mask[0].findByKey("DlEnd00"));
				assertNull(manager.getMask());
			}
		});
	}

	/** The item of the menu bar with the command. */
	private static JMenuItem item(JMenuBar bar, String command) {
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				if (item != null && !(item instanceof JMenu) && item.getActionCommand() != null
						&& item.getActionCommand().equals(command)) {
					return item;
				}
			}
		}
		return null;
	}

	/** The program logged on to the demo database, for the tests that run from its main window. */
	private static HostContext window;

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
	}

	@Test
	public void theKeyFigureMenuOfTheWindowReachesTheManager() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new MenuActionListener(window).actionPerformed(new java.awt.event.ActionEvent(window, 0, "M2KeyFi00"));
				SplitViewPanel frame = null;
				DialogWindow[] open = window.getNodesAt(-1);
				for (int i = 0; i < open.length; i++) {
					if (open[i] instanceof SplitViewPanel && ((SplitViewPanel) open[i]).view instanceof KeyFigureController) {
						frame = (SplitViewPanel) open[i];
					}
				}
				assertNotNull(frame);
				assertNull(frame.getComponent());
				// Key figures > New key figure in the menu bar (the view's menu: its commands carry the
				// view's hash code first) opens the mask beside the tree
				JMenuItem newKeyFigure = item(window.getJMenuBar(), frame.view.hashCode() + "M2KeyFi01");
				assertNotNull(newKeyFigure);
				newKeyFigure.doClick();
				assertNotNull(frame.getComponent());
			}
		});
	}

	@Test
	public void aKeyFigureCreatedInTheNavigatorStaysInOneWindowUntilClosed() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the key figures of the navigator: New key figure, name, Create
				KeyFigureController view = window.getSession().extraView;
				try {
					view.selectNode(view.getVecData(), false);
				} catch (ServiceException e) {
					throw new AssertionError(e.messages);
				}
				view.handleAction("M2KeyFi01");
				int windows = window.getNodesAt(21).length;
				ComponentNode entered = view.getMask();
				((JTextField) entered.findByKey("_KFM100").getComponent2()).setText("Reaktionszeit");
				click(entered.findByKey("DbCreat00"));
				// the created key figure is open for editing in the window of the entered one
				DialogWindow[] open = window.getNodesAt(21);
				assertEquals(windows, open.length);
				int shown = 0;
				for (int i = 0; i < open.length; i++) {
					if (open[i] instanceof DocumentPanel && ((DocumentPanel) open[i]).document == view.getMask()) {
						shown++;
					}
				}
				assertEquals(1, shown);
				assertEquals("Reaktionszeit", view.getSelectedNode().toString());
				// "Close" (DlEnd00) ends the edit and closes the window
				click(view.getMask().findByKey("DlEnd00"));
				assertNull(view.getMask());
				assertEquals(windows - 1, window.getNodesAt(21).length);
			}
		});
	}

	@Test
	public void aKeyFigureAddedToANewProcessIsStoredWithIt() throws Exception {
		final Session2 session = window.getStrings();
		final int id = ((int[]) session.replaceRecord(30, new KeyFigureData(-1, "Termintreue", session.getVersion())).data)[0];
		final int[] process = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Processes > New process... with the key figure in its table (as _KF100 puts it there)
				ProcessTreeView tree = window.getSession().tableView;
				tree.selectNode(tree.getRootNode(), false);
				tree.checkName("M2Proce06");
				ComponentNode form = tree.getMask();
				// the rebuilt mask keeps the key-figure table's hidden columns (reference id, deleted)
				assertEquals(7, ((javax.swing.JTable) form.findByKey("_KF010").getComponent2()).getColumnCount());
				((JTextField) form.findByKey("_DM200").getComponent2()).setText("Einkauf");
				try {
					KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, id);
					ref.targetValue = 3.0;
					java.util.Vector rows = new java.util.Vector();
					rows.add(KeyFigureListener.toRowValues(ref, session));
					form.findByKey("_KF010").setValueOrArray(rows);
				} catch (ServiceException e) {
					throw new AssertionError(e.messages);
				}
				click(form.findByKey("DbCreat00"));
				MenuTreeNode root = tree.getRootNode();
				for (int i = 0; i < root.getChildCount(); i++) {
					if ("Einkauf".equals(root.getChildAt(i).toString())) {
						process[0] = ((MenuTreeNode) root.getChildAt(i)).id;
					}
				}
			}
		});
		KeyFigureReference stored = ((Document2) session.search(process[0], -2, true, null).data).processParticipants[0];
		assertEquals(id, stored.id);
		assertEquals(3.0, stored.targetValue, 0.0);
	}
}
