package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.event.ListSelectionEvent;

import org.junit.After;
import org.junit.Test;

/**
 * The user and rights-profile lists of the administration menu (diaList.xml with
 * EntryListController): what may be deleted, and a profile that users hold.
 */
public class UserAdminTest {

	private JFrame frame;

	/** The lists a window was asked to show: key of the list, then its lines. */
	private final List<Object> shownLists = new ArrayList<Object>();

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** A window that gives the session and records the lists it is asked to show. */
	private AppContext window(Session2 session) {
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] {AppContext.class},
				(proxy, method, args) -> {
					if ("getStrings".equals(method.getName())) {
						return session;
					}
					if ("loadList".equals(method.getName())) {
						shownLists.add(args[1]);
						shownLists.add(args[0]);
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				});
	}

	/** The list dialog of the item code as the administration menu builds it, shown in a frame. */
	private ComponentNode listDialog(Session2 session, int type, String key) throws Exception {
		ChildList entries = session.getItem(type, false);
		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
		dialog.setKey(key);
		ComponentNode list = dialog.findByKey("_L002");
		list.setValues(entries.getChildren());
		dialog.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(type));
		if (type == 22) {
			dialog.setChildAttributeFlag("_L005", PropertyKey.addToParent, true);
		}
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame(key);
			frame.getContentPane().add(dialog.getComponent2());
			frame.pack();
		});
		return dialog;
	}

	/** Selects the entry in the list as a click would, and tells the controller. */
	private static void select(ComponentNode dialog, EntryListController controller, String name) throws Exception {
		ComponentNode list = dialog.findByKey("_L002");
		for (Object entry : (List) list.getVecData()) {
			if (name.equals(entry.toString()) || (entry instanceof TableDefinition && name.equals(((TableDefinition) entry).title))) {
				SwingUtilities.invokeAndWait(() -> ((JList) list.getComponent2()).setSelectedValue(entry, true));
			}
		}
		controller.valueChanged(new ListSelectionEvent(list, 0, 0, false));
	}

	private static String enabled(ComponentNode dialog, String key) {
		return dialog.findByKey(key).getAttribute(PropertyKey.enabled);
	}

	@Test
	public void adminAndOwnLoginCannotBeDeleted() throws Exception {
		AdminSession data = new AdminSession();
		data.lists.put(22, new ChildList(new Object[] {AdminSession.user(1, "Customizer", 1),
				AdminSession.user(2, "admin", 1), AdminSession.user(3, "anna", 1)}));
		Session2 session = data.session;
		ComponentNode dialog = listDialog(session, 22, "M2User00");
		EntryListController controller = new EntryListController(dialog, window(session));

		select(dialog, controller, "admin");
		assertEquals("false", enabled(dialog, "M1Dele00"));
		assertEquals("false", enabled(dialog, "DbChang01"));
		// the popup's Delete (popUser.xml) is not greyed: the delete itself refuses the admin
		java.util.concurrent.FutureTask<Object> delete = new java.util.concurrent.FutureTask<Object>(() -> controller.actionPerformed(
				new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "M1Dele00")), null);
		SwingUtilities.invokeLater(delete);
		assertEquals(Resources.getStringOrDefault("DlNoDel00", "admin"), closeMessage());
		delete.get(20, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(data.deleted.isEmpty());

		// the logged-on user may change but not delete the own login
		select(dialog, controller, "Customizer");
		assertEquals("false", enabled(dialog, "M1Dele00"));
		assertEquals("true", enabled(dialog, "DbChang01"));

		select(dialog, controller, "anna");
		assertEquals("true", enabled(dialog, "M1Dele00"));
		// the details beside the list show the selected user
		assertEquals("anna", ((JTextComponent) dialog.findByKey("DlNName00").getComponent2()).getText());
		controller.release();
	}

	/** Closes the next message box and gives its message. */
	private static Object closeMessage() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
					javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					Object message = pane.getMessage();
					SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION)));
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	@Test
	public void rightsOfAProfileAreListedUnderTheirHeaders() throws Exception {
		AdminSession data = new AdminSession();
		data.lists.put(26, new ChildList(new Object[] {new ItemEntry(7, "DE", "Einkauf", null, false, false, "1100")}));
		Session2 session = data.session;
		ComponentNode dialog = listDialog(session, 26, "DlProf01");
		EntryListController controller = new EntryListController(dialog, window(session));

		select(dialog, controller, "Einkauf");
		// the fourth column holds the name of each right
		javax.swing.JTable table = (javax.swing.JTable) dialog.findByKey("_L101").getComponent2();
		assertEquals(Resources.getString("KrProcR00"), table.getValueAt(0, 3));
		assertEquals(Resources.getString("DlAcces03"), table.getColumnName(3));
		controller.release();
	}

	@Test
	public void profileHeldByUsersIsNotDeleted() throws Exception {
		AdminSession data = new AdminSession();
		int id = 7;
		data.lists.put(26, new ChildList(new Object[] {new ItemEntry(id, "DE", "Einkauf", null, false, false, "1100")}));
		// the users that hold the profile, as the where-used query of item 26 gives them
		data.usages.put(id, new ChildList(new Object[] {
				new TreeNodeDescriptor((byte) 0, 4, "berta", null, 0, null, 0, null, 0, false)}));
		Session2 session = data.session;
		ComponentNode dialog = listDialog(session, 26, "DlProf01");
		EntryListController controller = new EntryListController(dialog, window(session));

		select(dialog, controller, "Einkauf");
		controller.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "M1Dele00"));

		// the users holding the profile are listed instead, and the profile stays
		assertEquals("DlDelEr02", shownLists.get(0));
		assertTrue(shownLists.get(1).toString().contains("berta"));
		assertTrue(data.deleted.isEmpty());
		assertNotNull(session.getItem(26, false).getValue(id, 0));
		controller.release();
	}

	@Test
	public void userPopupReachesChangePasswordAndItsMaskChecksTheNewPasswords() throws Exception {
		// the program's listener factory builds the controllers, as after the program's start
		final HostContext[] window = new HostContext[1];
		final AppLauncher launcher = new AppLauncher();
		SwingUtilities.invokeAndWait(() -> window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
		try {
			ComponentNode dialog = listDialog(window[0].getStrings(), 22, "M2User00");
			ComponentNode list = dialog.findByKey("_L002");
			// the popup of the user list as HelpEventListener loads it: kept, with its where-used items
			ComponentNode menu = XmlDialogs.loadFromPath("kern/process/resources/menus/popUser.xml");
			assertTrue(list.applyWhereFlags(menu));
			// "Change password..." acts through the list's own controller, which knows the selection
			JMenuItem item = (JMenuItem) menu.findByKey("DlCon13").getComponent2();
			assertTrue(Arrays.asList(item.getActionListeners()).contains(list.resolveShared(list)));

			// the password mask refuses two different new passwords with a message
			ComponentNode mask = XmlDialogs.loadFromPath("kern/process/resources/diaChangePassword.xml");
			mask.setChildValue("DlCon11", "neu1");
			mask.setChildValue("DlCon12", "neu2");
			Thread closer = new Thread(() -> {
				for (int n = 0; n < 50; n++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							SwingUtilities.invokeLater(w::dispose);
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			closer.setDaemon(true);
			closer.start();
			final boolean[] valid = new boolean[1];
			SwingUtilities.invokeAndWait(() -> valid[0] = mask.runHandler(1));
			assertTrue(!valid[0]);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				window[0].closeAllFrames();
				window[0].getFrame().dispose();
			});
		}
	}

	@Test
	public void deletedRoleIsNoLongerARoleOfItsUsers() throws Exception {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		// M2Role00 "Gone" with Customizer on the tab "User / role", saved with save(0)
		DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Gone", null, null, 0, 0, null,
				false, false, false, 0, false, 0, 0, 0, 0, 0);
		role.shortTextBinaryData = session.getConnection();
		role.setLineCount(1);
		role.lines[0] = new ParticipantUser(session.getDialogModel().segmentCount, "Customizer", null, false, false, 0L, 0L);
		int roleId = StringUtils.toInt(session.replaceRecord(0, role).firstValue());
		session.getItem(22, true);
		// Delete in the role tree, as Observer.deleteSelected runs it: lock through 25, delete through 0
		LockRequest request = session.getSession();
		assertNull(session.buildText(25, roleId, "Gone", request));
		session.deleteRange(0, roleId);
		request.release();
		// the user list of Users... and of "Copy roles..." no longer holds the role
		for (Persistable entry : session.getItem(22, true).getChildren()) {
			for (int i = 0; i < ((TableDefinition) entry).getItemCount(); i++) {
				assertTrue(((TableDefinition) entry).getItem(i).id != roleId);
			}
		}
	}
}
