package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Key figures on the demo database through the session the key-figure manager uses: groups (item
 * 31), key figures (item 30), the tree (item 35) and the actual values (item 27).
 */
public class KeyFigureTest {

	private static DemoLogonProcess logon() throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/** A group below parent, as KeyFigureController.createGroup stores it. */
	private static int group(Session2 session, String name, int parent) throws ServiceException {
		IndexedProcessObject group = new IndexedProcessObject(-1, session.getVersion(), name, "", false, false, parent);
		return StringUtils.toInt(session.replaceRecord(31, group).firstValue());
	}

	/** A key figure in the group, as the key-figure mask stores it (replaceRecord answers id and version). */
	private static int keyFigure(Session2 session, String name, int group) throws ServiceException {
		KeyFigureData kf = new KeyFigureData(-1, name, session.getVersion());
		kf.parentId = group;
		kf.setRatio(95.0);
		int[] key = (int[]) session.replaceRecord(30, kf).data;
		assertEquals(1, key[1]);
		return key[0];
	}

	private static MenuTreeNode tree(Session2 session) throws ServiceException {
		return new KeyFigureDialog().load(session, null).data instanceof MenuTreeNode
				? (MenuTreeNode) new KeyFigureDialog().load(session, null).data : null;
	}

	@Test
	public void groupsAndKeyFiguresAreCreatedAndDeleted() throws ServiceException {
		DemoLogonProcess session = logon();
		int quality = group(session, "Qualitaet", 0);
		int id = keyFigure(session, "Reklamationsquote", quality);

		MenuTreeNode root = tree(session);
		assertNotNull(root);
		MenuTreeNode groupNode = root.findById(quality, new byte[] {26});
		MenuTreeNode kfNode = root.findById(id, new byte[] {25});
		assertNotNull(groupNode);
		assertEquals(groupNode, kfNode.getParent());
		assertEquals("Reklamationsquote", kfNode.toString());

		KeyFigureData read = (KeyFigureData) session.update(30, id, null).data;
		assertEquals("Reklamationsquote", read.display);
		assertEquals(95.0, read.ratio, 0.0);

		try {
			session.deleteRange(31, quality);
			fail("a group that holds a key figure is not deleted");
		} catch (ServiceException expected) {
			assertTrue(expected.messages.size() > 0);
		}
		session.deleteRange(30, id);
		session.deleteRange(31, quality);
		root = tree(session);
		assertNull(root.findById(quality, new byte[] {26}));
		assertNull(root.findById(id, new byte[] {25}));
	}
}
