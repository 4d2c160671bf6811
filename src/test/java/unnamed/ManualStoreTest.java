/*
 * Stores manual groups and chapters against the demo database without showing any window, then
 * reads them back. Each test logs on with a fresh session. Records are saved through store, which
 * turns the reply of replaceRecord into the new id. They are checked either by reading them
 * through the session or by reloading a ManualManager tree. The AppContext that the menu handler
 * and the manager need is a dynamic proxy. It answers getStrings with the session,
 * focusTemplateBar with a new ProcessSettings, boolean methods with false and every other method
 * with null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Manuals on the demo database: groups made by the manual menu's handler (item 84) as the manual
 * tree shows them, and the chapters of a manual (items 20 and 21) saved and read back.
 */
public class ManualStoreTest {

	/**
	 * The profile logs on as Customizer, and the assertion requires logon to return null. Any
	 * non-null result fails the test before the session is used.
	 */
	private static DemoLogonProcess logon() throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/**
	 * Boolean methods answer Boolean.FALSE instead of null, because a proxy that returns null for
	 * a primitive boolean return type throws when the result is unboxed.
	 */
	private static AppContext window(final Session2 session) {
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] {AppContext.class},
				(proxy, method, args) -> "getStrings".equals(method.getName()) ? session
						: "focusTemplateBar".equals(method.getName()) ? new ProcessSettings()
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
	}

	/**
	 * Saves the record under the given code and parses the first value of the reply with
	 * StringUtils.toInt to get the stored id.
	 */
	private static int store(Session2 session, int code, Persistable record) throws ServiceException {
		return StringUtils.toInt(session.replaceRecord(code, record).firstValue());
	}

	/** A manual group made by the manual menu's handler, as New group... makes it. */
	private static int group(DemoLogonProcess session, AppContext window, int parent, String name) throws ServiceException {
		// A handler is built from the manual tree's XML menu on each call. createNode makes the
		// group under parent (0 here for top level) in the session's language, and getKind gives
		// the code it is stored under.
		ProcessMenuHandler menu = new ProcessMenuHandler(
				XmlDialogs.loadFromPath("kern/process/resources/comTreeManual.xml"), window);
		LocalizedEntity group = menu.createNode(parent, session.getVersion());
		group.shortText = name;
		return store(session, menu.getKind(), group);
	}

	@Test
	public void groupsAreCreatedAndOnlyEmptyOnesDeleted() throws ServiceException {
		DemoLogonProcess session = logon();
		AppContext window = window(session);
		int outerId = group(session, window, 0, "Qualit\u00e4t");
		int innerId = group(session, window, outerId, "Verfahren");

		ManualManager manager = new ManualManager(window);
		manager.setActive(true);
		// findById searches below the root for outerId, restricted to kind byte 40, and the same
		// filter finds the inner group below the outer one.
		MenuTreeNode group = manager.getRootNode().findById(outerId, new byte[] {40});
		assertEquals("Qualit\u00e4t", group.toString());
		assertNotNull(group.findById(innerId, new byte[] {40}));
		// Deleting the outer group while it still holds the inner one must throw. After the inner
		// group is deleted first, the same delete of the outer group succeeds.
		try {
			session.deleteRange(84, outerId);
			fail("a group holding a group is deleted");
		} catch (ServiceException expected) {
			// the group is not empty
		}
		session.deleteRange(84, innerId);
		session.deleteRange(84, outerId);
		// setActive is called again so the root is reloaded from the database and no longer holds
		// the deleted outer group.
		manager.setActive(true);
		assertNull(manager.getRootNode().findById(outerId, new byte[] {40}));
	}

	@Test
	public void chaptersComeBackWhenTheManualIsOpenedAgain() throws ServiceException {
		DemoLogonProcess session = logon();
		String language = session.getVersion();
		// Id -1 marks a manual that is not yet stored; store returns the real id used for reading
		// it back.
		NamedLayout manual = new NamedLayout(-1, language, "Betriebshandbuch", "", false, false, false, (byte) 0, 0, null);
		TypedNode intro = new TypedNode(1, "Einleitung", 0, (byte) 0, -1, null, false, null);
		// The child of kind 43 carries its text as the caption, and both values are checked after
		// the read-back below.
		intro.insertChild(new TypedNode(2, "Zweck", 1, (byte) 43, -1, "Wozu es dient", false, null), -1);
		manual.addItem(intro);
		int id = store(session, 21, manual);

		NamedLayout read = (NamedLayout) session.execute(21, id, null, false, false, false, false).data;
		assertEquals(1, read.getItemCount());
		TypedNode chapter = read.items[0];
		assertEquals("Einleitung", chapter.toString());
		TypedNode text = (TypedNode) chapter.children[0];
		assertEquals(43, text.kind);
		assertEquals("Wozu es dient", text.caption);

		// a chapter added as the manual editor adds one (ManualFrame.openEditor) comes back too
		KeyDefinition added = new KeyDefinition(-1, language, "Ablauf", null, false, false, 0, (short) -1, -1, -1, -1, -1,
				id, false);
		int chapterId = store(session, 20, added);
		// The manual is read again after the second store. buildTree turns its root node into a
		// MenuTreeNode tree, and the expected count of 2 is Einleitung plus the added Ablauf.
		MenuTreeNode root = new KeyFigureDialog().buildTree(null,
				((NamedLayout) session.execute(21, id, null, false, false, false, false).data).getRootNode(), -1);
		assertEquals(2, root.getChildCount());
		assertEquals("Ablauf", root.findById(chapterId, null).toString());
	}

	@Test
	public void manualsOfAGroupKeepTheOrderTheyAreMovedTo() throws ServiceException {
		DemoLogonProcess session = logon();
		AppContext window = window(session);
		int groupId = group(session, window, 0, "Vorschriften");
		int[] ids = new int[3];
		String[] names = {"A", "B", "C"};
		for (int i = 0; i < 3; i++) {
			ids[i] = store(session, 21, new NamedLayout(-1, session.getVersion(), names[i], "", false, false, false, (byte) 0, groupId, null));
		}
		// C dragged between A and B
		session.updateStatus(21, ids[2], groupId, (short) 1, groupId, (short) 2);

		ManualManager manager = new ManualManager(window);
		manager.setActive(true);
		MenuTreeNode node = manager.getRootNode().findById(groupId, new byte[] {40});
		// The toString values of the children are concatenated, so the order A, C, B reads "ACB".
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < node.getChildCount(); i++) {
			order.append(node.getChildAt(i));
		}
		assertEquals("ACB", order.toString());
	}
}
