package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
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
		return (MenuTreeNode) new KeyFigureDialog().buildFromModel(session, null).data;
	}

	/** A new process (item 65) in the root group with the key figure reference on its node. */
	private static int process(Session2 session, KeyFigureReference ref) throws ServiceException {
		Document2 process = new Document2(-1, "Einkauf", session.getVersion());
		process.docVersion = 1;
		process.status = 2;
		process.parent = 1;
		process.setProcessParticipantCount(1);
		process.processParticipants[0] = ref;
		return StringUtils.toInt(session.replaceRecord(65, process).data);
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

	@Test
	public void aKeyFigureOnAProcessKeepsTheHistoryOfItsTargets() throws ServiceException {
		DemoLogonProcess session = logon();
		int id = keyFigure(session, "Durchlaufzeit", 0);
		// the reference the add dialog (_KF100) puts into the key-figure table
		KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, id);
		assertEquals("Durchlaufzeit", ref.name);
		assertEquals(95.0, ref.globalTarget, 0.0);
		assertEquals(-1, ref.referenceId);
		ref.relevance = 1;
		ref.targetValue = 2.5;
		int node = process(session, ref);

		Document2 read = (Document2) session.search(node, -2, true, null).data;
		KeyFigureReference stored = read.processParticipants[0];
		assertTrue(stored.referenceId > -1);
		assertEquals(1, stored.referenceVersion);
		// a changed target gives the reference a second version: DbHisto00 lists both
		stored.relevance = 2;
		stored.targetValue = 4.0;
		session.replaceRecord(65, read);
		stored = ((Document2) session.search(node, -2, true, null).data).processParticipants[0];
		assertEquals(2, stored.referenceVersion);
		ChildList history = session.getValues(32, new String[] {session.getVersion(), String.valueOf(stored.referenceId)});
		assertEquals(2, history.childCount());
		java.util.List first = (java.util.List) ((CatalogEntry) history.children[0]).resolveObject(new String[] {"", "A", "B", "C"}, false);
		assertEquals("A", first.get(1));
		assertEquals("2.5", first.get(3).toString());
	}

	@Test
	public void aKeyFigureRemovedFromAProcessStaysRemoved() throws ServiceException {
		DemoLogonProcess session = logon();
		KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, keyFigure(session, "Bestelldauer", 0));
		int node = process(session, ref);
		// _KF101 and Save: the process details hand over the node without the key figure
		Document2 read = (Document2) session.search(node, -2, true, null).data;
		read.setProcessParticipantCount(0);
		session.replaceRecord(65, read);
		// reopened, the key figure comes back flagged as removed, so the table leaves it out
		assertTrue(((Document2) session.search(node, -2, true, null).data).processParticipants[0].deletedReference);
	}

	@Test
	public void theProcessesUsingAKeyFigureAreListedOnce() throws ServiceException {
		DemoLogonProcess session = logon();
		int id = keyFigure(session, "Lieferzeit", 0);
		process(session, (KeyFigureReference) session.getRecord(32, id));
		process(session, (KeyFigureReference) session.getRecord(32, keyFigure(session, "Lagerdauer", 0)));
		// Key figures > Used in > in processes (M3Where03)
		assertEquals(1, session.getRecordRange(30, id, 65).childCount());
	}

	@Test
	public void aKeyFigureOnAnActivityIsStoredWithTheChart() throws ServiceException {
		DemoLogonProcess session = logon();
		int id = keyFigure(session, "Angebotsdauer", 0);
		// the reference the add dialog (_KF100) puts into the activity's key-figure table
		KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, id);
		ref.relevance = 2;
		ref.targetValue = 3.0;
		Document2 doc = new Document2(-1, "Verkauf", session.getVersion());
		doc.docVersion = 1;
		doc.status = 2;
		doc.parent = 1;
		int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
		Process process = new Process(((Document2) session.search(node, -1, true, null).data).documentId, "Verkauf");
		Activity activity = new Activity(-1, "Angebot", 0);
		activity.addNote(ref);
		process.addChild(activity);
		session.replaceRecord(2, process);

		Activity read = ((Process) session.loadProcess(node, null, false, 2).data).getPart(0);
		assertEquals(1, read.getNoteCount());
		assertEquals(id, read.getNote(0).id);
		assertEquals("Angebotsdauer", read.getNote(0).name);
		assertEquals(3.0, read.getNote(0).targetValue, 0.0);
		assertTrue(read.getNote(0).referenceId > -1);

		// selected in the activity's key-figure tab, it offers its actual values (DbActua00); an
		// activity's reference has one version, so there is no history (DbHisto00)
		final KeyFigureReference note = read.getNote(0);
		final Session2 data = session;
		try {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ComponentNode form = XmlDialogs.loadFromPath("kern/process/resources/diaActivity.xml");
					ComponentNode list = form.findByKey("_KF010");
					list.setAttribute(PropertyKey.vecColumnNames,
							"KtTitle11/DlIMS00/DlArt00/DlRelev00/DlValue03/DlActua04/DlMeasu00/DlEinh00/DlShowT01/DlVersi00/_ReferenceID/_Deleted/_DeletedColor");
					form.getComponent2();
					java.util.Vector rows = new java.util.Vector();
					rows.add(KeyFigureListener.toRowValues(note, data));
					list.setValueOrArray(rows);
					list.isEditable();
					javax.swing.JTable table = (javax.swing.JTable) list.getComponent2();
					table.setRowSelectionInterval(0, 0);
					new KeyFigureListener(form, data).valueChanged(new javax.swing.event.ListSelectionEvent(table, 0, 0, false));
					assertTrue(form.findByKey("DbActua00").getComponent2().isEnabled());
					assertTrue(!form.findByKey("DbHisto00").getComponent2().isEnabled());
					form.destroy();
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void actualValuesAreKeptOncePerDay() throws ServiceException {
		DemoLogonProcess session = logon();
		int id = keyFigure(session, "Ausschuss", 0);
		long today = System.currentTimeMillis();
		session.replaceRecord(27, new DateValue(id, today, false, 812.5));
		try {
			session.replaceRecord(27, new DateValue(id, today, false, 900.0));
			fail("a second value of the same day is refused");
		} catch (ServiceException expected) {
			assertTrue(expected.messages.size() > 0);
		}
		ChildList values = session.getValues(27, new String[] {String.valueOf(id)});
		assertEquals(1, values.childCount());
		// the key-figure mask shows the latest value (_KFM119)
		assertEquals(812.5, ((KeyFigureData) session.update(30, id, null).data).score, 0.0);

		// the values of a key figure on a process node (item 28) reach its reference as actual value
		int node = process(session, (KeyFigureReference) session.getRecord(32, id));
		KeyFigureReference ref = ((Document2) session.search(node, -2, true, null).data).processParticipants[0];
		session.replaceRecord(28, new DateValue(ref.referenceId, today, false, 3.5));
		assertEquals(1, session.getValues(28, new String[] {String.valueOf(ref.referenceId)}).childCount());
		assertEquals(3.5, ((Document2) session.search(node, -2, true, null).data).processParticipants[0].actualValue, 0.0);
	}

	@Test
	public void theUseOfAKeyFigureTypeIsCounted() throws ServiceException {
		DemoLogonProcess session = logon();
		int type = StringUtils.toInt(session.replaceRecord(34, new TextItem(-1, session.getVersion(), "Prozesskennzahl", null, false, false)).data);
		KeyFigureData kf = new KeyFigureData(-1, "Termintreue", session.getVersion());
		kf.ordinal = type;
		int id = ((int[]) session.replaceRecord(30, kf).data)[0];
		assertEquals("Prozesskennzahl", ((KeyFigureData) session.update(30, id, null).data).path);
		// the type list (M2KeyFT00) asks before it deletes a type that key figures use
		assertEquals(1, session.indexOf(34, type, -1));
		session.deleteRange(30, id);
		session.deleteRange(34, type);
	}

	/** The text a table shows in a cell. */
	private static String shown(JTable table, int row, int column) {
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText();
	}

	/** The key-figure tab of an activity (diaActivity.xml) shows its rows without the reference columns 10 to 12. */
	@Test
	public void theKeyFigureTableOfAnActivityHidesItsReferenceColumns() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DemoLogonProcess session = logon();
		KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, keyFigure(session, "Fehlerquote", 0));
		final ComponentNode keyFigs = XmlDialogs.loadFromPath("kern/process/resources/diaActivity.xml").findByKey("_KF010");
		// the columns ActivityDialog names and a row as FormFiller fills it
		keyFigs.setAttribute(PropertyKey.vecColumnNames, "KtTitle11/DlIMS00/DlArt00/DlRelev00/DlValue03/DlActua04/DlMeasu00/DlEinh00/DlShowT01/DlVersi00/_ReferenceID/_Deleted/_DeletedColor");
		Vector rows = new Vector();
		rows.add(KeyFigureListener.toRowValues(ref, session));
		keyFigs.setValueOrArray(rows);
		final JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> table[0] = (JTable) keyFigs.getComponent2());
		assertEquals(7, table[0].getColumnCount());
		assertEquals(Resources.getString("DlVersi00"), table[0].getColumnName(6));
		assertEquals("Fehlerquote", shown(table[0], 0, 0));
	}

	/** The actual values (DbActua00, diaKeyFigureActual.xml) show their dates in the date format, not as Date.toString. */
	@Test
	public void actualValuesShowTheirDatesFormatted() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final ComponentNode values = XmlDialogs.loadFromPath("kern/process/resources/diaKeyFigureActual.xml").findByKey("_KA001");
		Date day = new Date(1765000000000L);
		Vector rows = new Vector();
		// as KeyFigureListener lists the values of item 28
		rows.add(new DateValue(7, day.getTime(), false, 3.5).getValues());
		values.setValueOrArray(rows);
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> text[0] = shown((JTable) values.getComponent2(), 0, 1));
		assertEquals(DateFormat.getDateInstance().format(day), text[0]);
	}

	/** The history (DbHisto00) of a key figure on a process node lists its versions with the dates formatted. */
	@Test
	public void theHistoryShowsItsDatesFormatted() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DemoLogonProcess session = logon();
		KeyFigureReference ref = (KeyFigureReference) session.getRecord(32, keyFigure(session, "Liegezeit", 0));
		int node = process(session, ref);
		Document2 read = (Document2) session.search(node, -2, true, null).data;
		read.processParticipants[0].targetValue = 3.0;
		session.replaceRecord(65, read);
		ref = ((Document2) session.search(node, -2, true, null).data).processParticipants[0];

		// the key figures of the process node's mask with the reference's row selected
		ComponentNode mask = XmlDialogs.loadFromPath("kern/process/resources/diaDocumentMask.xml");
		Vector selected = new Vector();
		selected.add(KeyFigureListener.toRowValues(ref, session));
		mask.findByKey("_KF010").setValueObject(selected);
		final KeyFigureListener listener = new KeyFigureListener(mask, session);
		SwingUtilities.invokeLater(() -> listener.actionPerformed(new ActionEvent(mask, 0, "DbHisto00")));
		final java.util.List<String> dates = new java.util.ArrayList<String>();
		final java.util.List<String> expected = new java.util.ArrayList<String>();
		for (int wait = 0; wait < 50 && dates.isEmpty(); wait++) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						java.util.List<Component> found = new java.util.ArrayList<Component>();
						collect(w, found);
						for (Component c : found) {
							if (c instanceof JTable) {
								JTable table = (JTable) c;
								for (int col = 0; col < table.getColumnCount(); col++) {
									Object value = table.getValueAt(0, col);
									if (value instanceof Date) {
										dates.add(shown(table, 0, col));
										expected.add(DateFormat.getDateInstance().format((Date) value));
									}
								}
							}
						}
						for (Component c : found) {
							if (c instanceof AbstractButton && ComponentNode.translate("DbOk00").equals(((AbstractButton) c).getText())) {
								((AbstractButton) c).doClick();
							}
						}
					}
				}
			});
		}
		assertTrue(dates.size() > 0);
		assertEquals(expected, dates);
	}

	private static void collect(Component c, java.util.List<Component> found) {
		found.add(c);
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				collect(child, found);
			}
		}
	}

	@Test
	public void aKeyFigureMovedInsideAGroupWithSubGroupsKeepsTheOrder() throws ServiceException {
		DemoLogonProcess session = logon();
		int quality = group(session, "Qualitaet", 0);
		group(session, "Lieferanten", quality);
		int a = keyFigure(session, "Reklamationsquote", quality);
		int b = keyFigure(session, "Liefertreue", quality);
		int c = keyFigure(session, "Durchlaufzeit", quality);
		// the tree shows the sub-group at 0 and a, b, c at 1, 2, 3; a is dropped between b and c
		session.updateStatus(30, a, quality, (short) 2, quality, (short) 1);

		MenuTreeNode groupNode = tree(session).findById(quality, new byte[] {26});
		assertEquals(4, groupNode.getChildCount());
		assertEquals(b, ((MenuTreeNode) groupNode.getChildAt(1)).id);
		assertEquals(a, ((MenuTreeNode) groupNode.getChildAt(2)).id);
		assertEquals(c, ((MenuTreeNode) groupNode.getChildAt(3)).id);
	}
}
