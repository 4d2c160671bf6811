/*
 * Checks process map storage against the demo database without any shown window. Map tree groups
 * are created through a ProcessMapTree that is fed a proxy window, and a complete GridSection is
 * saved and read back field by field. Each test logs on fresh. Stores that must fail are expected
 * to throw ServiceException carrying at least one message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Process maps on the demo database: the map tree with its groups (items 79 and 87, through the
 * map tree view), and a map with areas, shapes and a connection that is saved (item 13) and read
 * back as it was saved.
 */
public class MapStoreTest {

	private static DemoLogonProcess logon() throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/** The window as far as the map tree view uses it without being shown. */
	private static AppContext window(final Session2 session) {
		// Stands in for the window: getStrings gives the session and focusTemplateBar gives a new
		// ProcessSettings.
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] {AppContext.class},
				(proxy, method, args) -> {
					if ("getStrings".equals(method.getName())) {
						return session;
					}
					if ("focusTemplateBar".equals(method.getName())) {
						return new ProcessSettings();
					}
					// Boolean and int methods get false and 0, because a proxy method with a
					// primitive return type throws a NullPointerException when it returns null.
					// Any other method gets null.
					Class type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				});
	}

	@Test
	public void groupsOfTheMapTreeAreCreatedAndDeletedOnlyWhenEmpty() throws ServiceException {
		DemoLogonProcess session = logon();
		ProcessMapTree tree = new ProcessMapTree(window(session), null, null);
		// createGroup returns the stored id. The inner group is created with outer as its parent,
		// and the assertion below expects ids to grow in creation order.
		int outer = tree.createGroup((byte) 39, "Vertrieb", "", null, null, 0);
		int inner = tree.createGroup((byte) 39, "Angebote", "", null, null, outer);
		assertTrue(outer > 0 && inner > outer);

		// The tree loads its nodes when setActive runs, and it is called again after the deletes
		// to reload them.
		tree.setActive(true);
		MenuTreeNode group = tree.getRootNode().findById(outer, new byte[] {39});
		assertNotNull(group);
		assertEquals("Vertrieb", group.toString());
		assertNotNull(group.findById(inner, new byte[] {39}));

		try {
			session.deleteRange(87, outer);
			fail("a group that holds a group is deleted");
		} catch (ServiceException expected) {
			// The refusal must carry at least one message.
			assertTrue(expected.messages.size() > 0);
		}
		session.deleteRange(87, inner);
		session.deleteRange(87, outer);
		tree.setActive(true);
		assertNull(tree.getRootNode().findById(outer, new byte[] {39}));
	}

	@Test
	public void savedMapComesBackAsSaved() throws ServiceException {
		DemoLogonProcess session = logon();
		// Id -1 marks the map as not yet stored.
		GridSection map = new GridSection(-1, "Auftragsabwicklung", session.getLanguage2(), false, 0, session.getConnection());
		map.setColumnCount(3);
		// The column sizes are sized to the column count before column 1 gets 1.5, which is
		// compared after the read-back within 0.001.
		map.resizeColumnSizes(3);
		map.setColumnSize(1, 1.5);
		map.setChildCount(2);
		AreaElement planning = new AreaElement(-1, "Planung", 0);
		// The new elements get distinct negative ids from -1 to -5.
		AreaElement delivery = new AreaElement(-2, "Lieferung", 1);
		map.setChild(0, planning);
		map.setChild(1, delivery);
		DataItem order = new DataItem(-3, "Auftrag annehmen", -1, (byte) 0);
		order.setMinWidth(1);
		order.setAlign((byte) 5);
		DataItem ship = new DataItem(-4, "Versand", -1, (byte) 0);
		ship.setMinWidth(2);
		ship.setCaption("http://example.org/versand");
		planning.addShape(order);
		delivery.addShape(ship);
		// The transition joins order to ship. After the read-back, its fromActivity must equal the
		// order shape that was read.
		map.addItem(new Transition(-5, order, ship, 2, 4));

		int id = StringUtils.toInt(session.replaceRecord(13, map).firstValue());
		assertTrue(id > 0);

		// store with the new id reads the map back from the database.
		GridSection read = (GridSection) session.store(id, null).data;
		assertEquals("Auftragsabwicklung", read.name);
		assertEquals(2, read.childCount());
		assertEquals("Planung", read.itemAt(0).name);
		assertEquals(1, read.itemAt(0).getShapeCount());
		DataItem readOrder = read.itemAt(0).shapes[0];
		assertEquals("Auftrag annehmen", readOrder.name);
		assertEquals(1, readOrder.minWidth);
		assertEquals(5, readOrder.align);
		assertEquals("http://example.org/versand", read.itemAt(1).shapes[0].caption);
		assertEquals(1, read.getItemCount());
		assertEquals(readOrder, read.items[0].fromActivity);
		assertEquals(1.5, read.columnSizes[1], 0.001);

		// a shape that refers to a map which does not exist is refused
		DataItem lost = new DataItem(-6, "Unbekannt", 999999, (byte) 3);
		// The read map gets a shape with the reference 999999 and is saved again; the save must be
		// refused with messages.
		read.itemAt(1).addShape(lost);
		try {
			session.replaceRecord(13, read);
			fail("a shape of a missing map is stored");
		} catch (ServiceException expected) {
			assertTrue(expected.messages.size() > 0);
		}
	}
}
