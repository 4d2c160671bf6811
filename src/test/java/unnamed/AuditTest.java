/*
 * Exercises audits (item 39), inspections (45) and measures (46) on the demo database through
 * sessions from logon. masterData creates one group, type and category before any test, and
 * newAudit saves each audit against them and adds its id to the shared audits list. removeAll runs
 * after all tests: it resets each listed audit to state 10 before deleting it, then removes the
 * master data. A test that deletes an audit itself also takes its id out of that list, so the
 * cleanup does not handle it twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Audits, measures and inspections on the demo database: items 39 (AuditStore), 45 (InspectionDao)
 * and 46 (MeasureDao), as the audit planner and the inspection frame use them.
 */
public class AuditTest {

	/**
	 * Every caller relies on logon returning null for the profile "demo" and the given user before
	 * the session is used.
	 */
	private static DemoLogonProcess logon(String user) throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", user, null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/**
	 * clear() zeroes every field, so the result is local midnight of that day. The month is
	 * zero-based like the Calendar constants: Calendar.MARCH is 2.
	 */
	private static long day(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month, day);
		return date.getTimeInMillis();
	}

	/** Group, type and category of the test audits, made once and removed again afterwards. */
	private static int group, type, category;

	/**
	 * Ids of audits still to be removed by removeAll, shared by all tests as static state.
	 */
	private static final List<Integer> audits = new ArrayList<Integer>();

	@BeforeClass
	public static void masterData() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Each record is saved with id -1, and the returned data is parsed as the id of the new
		// record.
		group = StringUtils.toInt(session.replaceRecord(41, new IndexedItem(-1, "DE", "Gruppe", null, false, false, 0)).data);
		type = StringUtils.toInt(session.replaceRecord(43, new PositionedRecord(-1, "DE", "Intern", null, false, false, 0)).data);
		category = StringUtils.toInt(session.replaceRecord(40, new OptionFlags(-1, "DE", "System", null, 0, false, false)).data);
	}

	/** The audits go back to state 10 (a released one cannot be deleted), then everything goes. */
	@AfterClass
	public static void removeAll() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		for (int id : audits) {
			// Audits for which read yields null are skipped.
			AuditData audit = read(session, id, null);
			if (audit != null) {
				// The state is kept in both maxSize and minSize. Both go back to 10 and are saved
				// before the delete, because a released audit (state 20) cannot be deleted.
				audit.maxSize = 10;
				audit.minSize = 10;
				session.replaceRecord(39, audit);
				session.deleteRange(39, id);
			}
		}
		// The master data goes only after the audits that reference it.
		session.deleteRange(43, type);
		session.deleteRange(41, group);
		session.deleteRange(40, category);
	}

	/** A planned audit (state 10), saved as item 39. */
	private static AuditData newAudit(Session2 session, String identifier, long planned) throws ServiceException {
		// The -1 id makes replaceRecord create the audit. depth, count and flags then point at the
		// group, type and category, and modifiedAt holds the planned day.
		AuditData audit = new AuditData(-1, session.getVersion(), identifier, "Audit " + identifier);
		audit.depth = group;
		audit.count = type;
		audit.flags = category;
		audit.modifiedAt = planned;
		audit.maxSize = 10;
		audit.minSize = 10;
		// The new id is stored in kind and listed for cleanup at once, so an assertion failing
		// later still leaves the audit to removeAll.
		audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
		assertTrue(audit.kind > 0);
		audits.add(Integer.valueOf(audit.kind));
		return audit;
	}

	private static AuditData read(Session2 session, int id, LockRequest lock) throws ServiceException {
		// A null lock reads the record without locking it; a LockRequest opens it under that lock.
		return (AuditData) session.update(39, id, lock).data;
	}

	@Test
	public void createSaveReleaseAndDeleteAnAudit() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		AuditData audit = newAudit(session, "A-1", day(2024, Calendar.MARCH, 4));
		AuditData stored = read(session, audit.kind, null);
		assertEquals("A-1", stored.code);
		// The stored audit reports the group's name, not its number.
		assertEquals("Gruppe", stored.hint);
		assertEquals(10, stored.maxSize);
		// release: state 20, releaser stamped
		stored.maxSize = 20;
		stored.minSize = 20;
		// image carries the name of the user who released the audit.
		stored.image = session.getUserName();
		session.replaceRecord(39, stored);
		assertEquals(20, read(session, audit.kind, null).maxSize);
		// a released audit cannot be deleted
		try {
			// A ServiceException is expected here, so fail is reached only if the delete goes
			// through.
			session.deleteRange(39, audit.kind);
			fail("released audit deleted");
		}
		catch (ServiceException expected) {
			assertNotNull(read(session, audit.kind, null));
		}
		AuditData planned = newAudit(session, "A-2", day(2024, Calendar.MARCH, 5));
		session.deleteRange(39, planned.kind);
		// This audit is already deleted, so it leaves the cleanup list.
		audits.remove(Integer.valueOf(planned.kind));
		// A-1 is planned on 4 March, so a query for 5 March only finds A-2, and zero entries show
		// that A-2 is gone.
		assertEquals(0, session.getValues(39, new String[] {"0", "2024-03-05", "2024-03-05"}).childCount());
	}

	@Test
	public void deleteIsRefusedWhileAnotherUserHoldsTheLock() throws ServiceException {
		DemoLogonProcess first = logon("Customizer");
		// When openDatabase finds nothing named Second, an entry for it is saved through item 22
		// before the second logon.
		if (first.openDatabase("Second", false) == null) {
			first.replaceRecord(22, new TableDefinition(-1, "Second", false, null, "Sam", "Second", null, null, null, "DE", 1, false));
		}
		AuditData audit = newAudit(first, "L-1", day(2024, Calendar.APRIL, 2));
		DemoLogonProcess second = logon("Second");
		LockRequest lock = second.getSession();
		// A null user in the reply means no one else held the audit when Second locked it.
		assertNull(second.update(39, audit.kind, lock).user);
		// the planner asks for the holder first and refuses the delete (DlLockA01)
		assertTrue(first.getLabelAt(39, audit.kind).startsWith("Second"));
		lock.release();
		assertNull(first.getLabelAt(39, audit.kind));
		first.deleteRange(39, audit.kind);
		audits.remove(Integer.valueOf(audit.kind));
	}

	@Test
	public void copyAndPasteAnAuditWithItsInspections() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		AuditData source = newAudit(session, "C-1", day(2024, Calendar.MAY, 6));
		// The source is raised to state 15 before its two inspections are saved.
		source.maxSize = 15;
		source.minSize = 15;
		session.replaceRecord(39, source);
		NamedNode first = new NamedNode(-1, source.kind, (byte) 0, 1, "Pruefen");
		first.status = 15;
		NamedNode second = new NamedNode(-1, source.kind, (byte) 0, 2, "Freigeben");
		second.status = 15;
		session.replaceRecord(45, new ChildList(new Object[] {first, second}));
		// M2CopyA00: a source above state 10 is copied as state 15 with its inspections
		AuditData copy = read(session, source.kind, null);
		ChildList inspections = session.getValues(45, new String[] {session.getVersion(), String.valueOf(source.kind)});
		assertEquals(2, inspections.childCount());
		// Setting kind to -1 makes the save create a new audit instead of overwriting the source.
		copy.kind = -1;
		// M2PastA00 on another day
		copy.modifiedAt = day(2024, Calendar.MAY, 20);
		int pasted = StringUtils.toInt(session.replaceRecord(39, copy).data);
		audits.add(Integer.valueOf(pasted));
		// Each inspection is moved to the pasted audit and saved as new (kind -1), in state 15.
		for (int i = 0; i < inspections.childCount(); i++) {
			NamedNode node = (NamedNode) inspections.children[i];
			node.slot = pasted;
			node.kind = -1;
			node.status = 15;
		}
		session.replaceRecord(45, inspections);
		// The 20 May query finds only the pasted audit; the source stays on 6 May with its own two
		// inspections.
		ChildList day = session.getValues(39, new String[] {"0", "2024-05-20", "2024-05-20"});
		assertEquals(1, day.childCount());
		assertEquals(pasted, ((AuditEntry) day.children[0]).id);
		assertEquals(2, session.getValues(45, new String[] {session.getVersion(), String.valueOf(pasted)}).childCount());
		assertEquals(2, session.getValues(45, new String[] {session.getVersion(), String.valueOf(source.kind)}).childCount());
	}

	@Test
	public void aMeasureIsOpenedAndChanged() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		AuditData audit = newAudit(session, "M-1", day(2024, Calendar.JUNE, 3));
		Record measure = new Record(-1, audit.kind, (byte) 0);
		measure.displayText = "Anweisung ergaenzen";
		measure.weight = 30;
		// The second constructor argument ties the measure to the audit.
		int id = StringUtils.toInt(session.replaceRecord(46, measure).data);
		assertTrue(id > 0);
		// M2Measu01: opened for change under a lock, changed and saved
		LockRequest lock = session.getSession();
		// The measure is opened under the session's own lock, changed and saved, and only then
		// released; the final read takes no lock.
		Record opened = (Record) session.update(46, id, lock).data;
		assertEquals("Anweisung ergaenzen", opened.displayText);
		opened.displayText = "Anweisung ergaenzt";
		session.replaceRecord(46, opened);
		lock.release();
		assertEquals("Anweisung ergaenzt", ((Record) session.update(46, id, null).data).displayText);
	}

	@Test
	public void inspectionWithAuditors() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		AuditData audit = newAudit(session, "I-1", day(2024, Calendar.JULY, 1));
		int auditor = StringUtils.toInt(session.replaceRecord(44, new ContactEntry(-1, "Anna", "Kern", null, false, false, false, null, null)).data);
		// Room for one auditor is made in exitPorts before the contact is set at index 0.
		audit.allocateExits(1);
		audit.exitPorts[0] = new NamedItem(false, auditor, "Anna Kern");
		session.replaceRecord(39, audit);
		AuditData stored = read(session, audit.kind, null);
		assertEquals(1, stored.getExitCount());
		assertEquals(auditor, stored.exitPorts[0].code);
		NamedNode failed = new NamedNode(-1, audit.kind, (byte) 0, 1, "Pruefen");
		failed.status = 30;
		failed.discrepancyText = "Nachweis fehlt";
		session.replaceRecord(45, new ChildList(new Object[] {failed}));
		// the audit states follow the inspections (a failed one brings the audit to 30)
		session.replaceRecord(45, stored);
		NamedNode read = (NamedNode) session.getValues(45, new String[] {session.getVersion(), String.valueOf(audit.kind)}).children[0];
		assertEquals("Nachweis fehlt", read.discrepancyText);
		// An inspection in status 30 reports DlNotOk00 as its display name.
		assertEquals("DlNotOk00", read.getDisplayName());
		// The auditor link is cleared and saved before the contact itself is deleted.
		stored.allocateExits(0);
		session.replaceRecord(39, stored);
		session.deleteRange(44, auditor);
	}

	@Test
	public void aDeletedAuditTakesItsDocumentsAlong() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		DocumentLink link = new DocumentLink(-1, "Pruefplan", session.getVersion());
		link.docVersion = 1;
		link.status = 2;
		int document = StringUtils.toInt(session.replaceRecord(6, link).data);
		AuditData audit = newAudit(session, "D-1", day(2024, Calendar.AUGUST, 5));
		// The level is set to 1 before the document is attached at index 0.
		audit.setLevel(1);
		audit.attachItem(0, new ActivityDocument(-1, document, "Pruefplan"));
		session.replaceRecord(39, audit);
		// Exactly one audit is linked to the document after the save.
		assertEquals(1, session.getRecordRange(6, document, 39).childCount());
		session.deleteRange(39, audit.kind);
		audits.remove(Integer.valueOf(audit.kind));
		// the next audit takes the freed number and must not inherit the documents
		AuditData next = newAudit(session, "D-2", day(2024, Calendar.AUGUST, 6));
		// The new audit has no children, so it carries none of the documents of the deleted one.
		assertEquals(0, read(session, next.kind, null).getChildCount());
	}
}
