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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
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
		ComponentNode.setCreatorRegistry(new ListenerFactory3(window));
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
}
