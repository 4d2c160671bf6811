/*
 * Exercises DemoLogonProcess against the demo database: each test logs on through a demo
 * ConnectionProfile, then reads, writes and deletes records by item code through getItem,
 * getRecord, replaceRecord, deleteRange and similar calls. Several tests also write rows straight
 * into tables with session.session.execute2 and check them with queryList, removing those rows
 * again so later tests find the data as before. Lock tests use two sessions for two users,
 * creating the user Second through item 22 when openDatabase finds none. setValues with null
 * clears cached lists, which getItem otherwise keeps returning unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The demo database through DemoLogonProcess and RecordAccessor: logon, the item codes, locks,
 * offline/online and the list cache. All sessions share the in-process database.
 */
public class DataLayerTest {

	/** Handler class per item code, 0 to 91. */
	private static final String[] HANDLERS = {"ParticipantDao", "ParticipantTreeDao", "ProcessDao",
			"ProcessTreeLoader", "ImsTable", "DocumentTypeTable", "DocumentDao", "UserActionLoader",
			"ResourceCategoryDao", "ResourceTypeDao", "ResourceLoader", "UnitTable", "LanguageDao",
			"ProcessMapDao", "DocumentSystemDao", "DocumentStatusDao", "GlobalStore", "PeriodDao",
			"ActivityDocumentLoader", "ReportDao", "ChapterTable", "ManualDao", "UserStore", "SubreportTable",
			"ProcessTreeDao", "ParticipantTreeStore", "AuthorityDao", "KeyFigureValueDao",
			"ProcessNodeKeyFigureValueTable", "ChapterTreeLoader", "KeyFigureDao", "KeyFigureGroupDao",
			"ProcessNodeKeyFigureLoader", "KeyFigureTreeDao", "KeyFigureTypeDataAccess", "KeyFigureGroupStore",
			"ParticipantFunctionQuery", "UndefinedTable", "ActivityStore", "AuditStore", "AuditCategoryTable",
			"AuditGroupTable", "AuditStatusLoader", "AuditTypeDao", "AuditorDao", "InspectionDao", "MeasureDao",
			"MailTemplateDao", "UndefinedTable", "TargetDateTypeLoader", "UserActionMailTemplateStore",
			"UndefinedTable", "UserActionLoader", "ParticipantLoader", "UndefinedTable", "MailStore",
			"MailRecipientDao", "UndefinedTable", "UndefinedTable", "UndefinedTable", "ActivityRiscTypeDao",
			"ActivityRiskAttributeTable", "ProcessResourceDao", "ProcessNodeTable", "ProcessResourceQuery",
			"ProcessDocumentDao", "ExportSchemaDao", "ExportLayoutDao", "DocumentGroupQuery", "ResourceGroupLoader",
			"CurrencyDataAccess", "DocumentGroupDao", "ResourceGroupDao", "UndefinedTable", "OrganizationUnitDao",
			"DocumentTreeDao", "ResourceTreeMapper", "UserGroupDao", "LockTableAccess", "ProcessMapLoader",
			"ProcessNodeDao", "UndefinedTable", "UndefinedTable", "ProcessReleaseUserTable", "ManualGroupStore",
			"ScopeDao", "UserResourceLoader", "ProcessMapGroupDao", "FavoriteDao", "UndefinedTable",
			"BinaryDataMapper", "RoleAttributeStore"};

	/**
	 * A null directory leaves the default in use, while a given path must exist, as the
	 * missing-directory test shows.
	 */
	private static ConnectionProfile profile(String user, String directory) {
		return new ConnectionProfile("demo", user, null, "de", null, 0, 0, directory);
	}

	/**
	 * logon returns null on success and an error text otherwise, so a refused logon fails the
	 * calling test at once.
	 */
	private static DemoLogonProcess logon(String user) throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(profile(user, null), null, true));
		return session;
	}

	@Test
	public void logonWithTheDemoProfile() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		assertTrue(session.isConnected());
		assertEquals("Customizer", session.getUserName());
		// The lower-case "de" of the profile is reported upper-case.
		assertEquals("DE", session.getLanguage2());
		assertEquals(2, session.getStatusCode(8));
		assertTrue(session.hasRight(7));
		assertFalse(session.hasRight(0));
		assertEquals("DE/EN", session.getDialogModel().joinPath());
	}

	@Test
	public void logonRefusesMissingDirectoryProfileAndUser() throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		// The nanoTime suffix makes a directory name that does not exist.
		File missing = new File(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime());
		assertEquals(Resources.getString("DlLogEr01"), session.logon(profile("Customizer", missing.getPath()), null, true));
		assertFalse(session.isConnected());
		// A null profile gets DlLogEr02; an unknown user gets some error text, with no particular
		// key required.
		assertEquals(Resources.getString("DlLogEr02"), session.logon(null, null, true));
		assertNotNull(session.logon(profile("nobody", null), null, true));
		assertFalse(session.isConnected());
	}

	@Test
	public void eachItemCodeReachesItsHandler() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Guards the table itself, so a dropped or extra entry fails here instead of shifting
		// every later code in the loop.
		assertEquals(92, HANDLERS.length);
		for (int code = 0; code < HANDLERS.length; code++) {
			assertEquals("item " + code, HANDLERS[code], session.registry.getHandler(code).getClass().getSimpleName());
		}
		// A code past the table, such as 92, falls back to UndefinedTable.
		assertEquals("UndefinedTable", session.registry.getHandler(92).getClass().getSimpleName());
	}

	@Test
	public void writeReadBackAndDelete() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Item 43 (AuditTypeDao in HANDLERS) is expected to be empty in the demo database.
		assertEquals(0, session.getItem(43, false).childCount());
		OptionFlags category = new OptionFlags(-1, "DE", "Intern", null, 5, false, false);
		category.setFlag3(true);
		// The -1 id makes a new record; replaceRecord returns the id it was stored under as data,
		// parsed with StringUtils.toInt.
		int id = StringUtils.toInt(session.replaceRecord(40, category).data);
		// Drops the cached list of item 40 before reading back, since getItem otherwise keeps the
		// old list (see clearCacheReadsTheListAgain).
		session.setValues(40, null, false);
		OptionFlags read = (OptionFlags) session.getRecord(40, id);
		assertEquals("Intern", read.shortText);
		assertEquals(5, read.getCount());
		assertTrue(read.getFlag3());
		session.deleteRange(40, id);
		ChildList list = session.getItem(40, false);
		// After deleteRange, no child of the freshly read list may carry the deleted id as its
		// kind.
		for (int i = 0; i < list.childCount(); i++) {
			assertTrue(list.children[i].getKind() != id);
		}
	}

	@Test
	public void secondUsersLockIsRefused() throws ServiceException {
		DemoLogonProcess first = logon("Customizer");
		TableDefinition user = new TableDefinition(-1, "Second", false, null, "Sam", "Second", null, null, null, "DE", 1, false);
		// openDatabase returns null when no user of that name exists, so Second is stored through
		// item 22 (UserStore) only if the other lock test has not made it yet.
		if (first.openDatabase("Second", false) == null) {
			first.replaceRecord(22, user);
		}
		DemoLogonProcess second = logon("Second");
		// the list lock of item 40 (row 40 of tLockTable) is taken by reading the list for editing
		assertNull(first.fetch(40, true).user);
		// The refused session is told who holds the lock, as the name followed by the user in
		// parentheses.
		assertEquals("Customizer (Customizer)", second.fetch(40, true).user);
		// fetchNamed on item 78 (LockTableAccess) with 40 frees the lock row, so the second
		// session can take it next; it then frees it too, leaving row 40 unlocked for later tests.
		first.fetchNamed(78, 40);
		assertNull(second.fetch(40, true).user);
		second.fetchNamed(78, 40);
	}

	@Test
	public void listDialogLockRefusesASecondUserUntilReleased() throws ServiceException {
		DemoLogonProcess first = logon("Customizer");
		if (first.openDatabase("Second", false) == null) {
			first.replaceRecord(22, new TableDefinition(-1, "Second", false, null, "Sam", "Second", null, null, null, "DE", 1, false));
		}
		DemoLogonProcess second = logon("Second");
		// reading a list with its translations (combo boxes, user panels) takes no lock
		second.getItem(26, true);
		// a list dialog (MenuActionHandler.loadList) reads the list and holds row 26 of the lock table
		assertNull(first.fetch(26, false).user);
		// The session's LockRequest, used to take and release a lock by hand.
		LockRequest lock = first.getSession();
		lock.acquire(78, 26, null);
		assertEquals("Customizer (Customizer)", second.fetch(26, false).user);
		// release reports true here because the lock taken just above was held.
		assertTrue(lock.release());
		assertNull(second.fetch(26, false).user);
		// Frees the lock the second session just took, leaving row 26 free for other tests.
		second.fetchNamed(78, 26);
	}

	@Test
	public void globalSettingsKeepTheReportFieldsTheyAreSavedWith() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		LockRequest lock = session.getSession();
		// Reading item 16 (GlobalStore) with a LockRequest holds that lock; data is a ServerRecord
		// whose context carries the report settings.
		ServerRecord record = (ServerRecord) session.update(16, 0, lock).data;
		// Marks report field 3 active with the text Risiko.
		record.context.setData2(3, true, "Risiko", 0, null);
		session.replaceRecord(16, record);
		assertTrue(lock.release());
		// Read again without a lock after release, to see what replaceRecord stored.
		ReportSettings read = ((ServerRecord) session.update(16, 0, null).data).context;
		assertTrue(read.isActive2(3));
		assertEquals("Risiko", read.getText2(3));
	}

	@Test
	public void disconnectAndReconnect() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// getTypeName returns null here and leaves the session disconnected, as the next assertion
		// shows; release then lets the same object log on again.
		assertNull(session.getTypeName());
		assertFalse(session.isConnected());
		session.release();
		assertNull(session.logon(profile("Customizer", null), null, true));
		assertTrue(session.isConnected());
		// Reading item 43 shows that the reconnected session reaches the database.
		assertEquals(0, session.getItem(43, false).childCount());
	}

	@Test
	public void loggedOnUserAndOldPassword() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// segmentCount of the dialog model is used as the id of the logged-on user.
		int id = session.getDialogModel().segmentCount;
		// a logged-on user counts as locked (user delete refuses it)
		assertNotNull(session.getLabelAt(22, id));
		TableDefinition user = session.openDatabase("Customizer", false);
		// footer carries the new password hash and query the old one: the save below with a wrong
		// query is refused, the one with the right query accepted.
		user.footer = UserStore.hash("Customizer", "secret");
		session.replaceRecord(22, user);
		user.footer = UserStore.hash("Customizer", "");
		user.query = UserStore.hash("Customizer", "wrong");
		try {
			session.replaceRecord(22, user);
			assertTrue("old password not checked", false);
		} catch (ServiceException e) {
			// The refusal arrives as a ServiceException whose first message is X6User02.
			assertEquals(Resources.getString("X6User02"), e.messages.elementAt(0));
		}
		user.query = UserStore.hash("Customizer", "secret");
		// With the right old password the change to an empty password is accepted.
		session.replaceRecord(22, user);
		assertNull(session.getTypeName());
		// Once getTypeName has disconnected the session, a fresh process no longer sees the user
		// as logged on, so getLabelAt returns null.
		assertNull(new DemoLogonProcess().getLabelAt(22, id));
	}

	@Test
	public void startPageTasksAndMailsOfTheUser() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		int id = session.getDialogModel().segmentCount;
		// saveRecord on item 22 returns a ChildList as data: with a FileEntry the user's tasks,
		// with an ExportRecord the user's mails; the demo user has none of either.
		Object tasks = session.saveRecord(22, new FileEntry(id, -1, (byte) 4, "DE", "Customizer", null, (short) 0, null, null, 0L, 0, null)).data;
		assertEquals(0, ((ChildList) tasks).childCount());
		Object mails = session.saveRecord(22, new ExportRecord((byte) 0, id, 0L, false, 0L, false, null, "Customizer", null, "DE", null, null, 0, 0)).data;
		assertEquals(0, ((ChildList) mails).childCount());
	}

	@Test
	public void processGroupsReachTheTree() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Node 900 is inserted directly under parent node 1 at position 0, with the short text
		// Gruppe for language id 0.
		session.session.execute2("INSERT INTO tProcessNode (fID, fIsDeleted, fHasOwnACL) VALUES (900, 0, 0)", true);
		session.session.execute2("INSERT INTO tProcessTree (fID, fProcessNode_ID, fParentProcessNode_ID, fPosition) VALUES (900, 900, 1, 0)", true);
		session.session.execute2("INSERT INTO tProcessNode_T (fID, fLanguage_ID, fLID, fShortText) VALUES (900, 0, 900, 'Gruppe')", true);
		// Item 3 (ProcessTreeLoader) returns the tree root as data, in which findNode must locate
		// node 900 under the byte argument 1.
		TreeNode4 root = (TreeNode4) session.execute(3, 0, null, true, false, false, false).data;
		TreeNode4 group = root.findNode(900, (byte) 1);
		assertNotNull(group);
		assertEquals("Gruppe", group.name);
		session.session.execute2("DELETE FROM tProcessTree WHERE fID=900", true);
	}

	@Test
	public void blankFirstChoiceOfADialogStaysOutOfTheCachedList() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		int count = session.getItem(26, false).childCount();
		// M2UserG00 puts a blank entry first in the rights-profile box it fills (MenuActionHandler)
		session.getItem(26, false).addFirst(new ItemEntry(-1, session.getVersion(), "", null, false, false, ""));
		assertEquals(count, session.getItem(26, false).childCount());
	}

	@Test
	public void clearCacheReadsTheListAgain() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		ChildList before = session.getItem(40, false);
		// The new record is not yet in the list getItem returns, since that list is cached.
		int id = StringUtils.toInt(session.replaceRecord(40, new OptionFlags(-1, "DE", "Extern", null, 0, false, false)).data);
		assertEquals(before.childCount(), session.getItem(40, false).childCount());
		// Clears the cache of every item code with both flag values, after which getItem reads the
		// list again and finds the new record.
		for (int code = 0; code < 92; code++) {
			session.setValues(code, null, false);
			session.setValues(code, null, true);
		}
		assertEquals(before.childCount() + 1, session.getItem(40, false).childCount());
		// Removes the record so item 40 keeps its earlier count for other tests.
		session.deleteRange(40, id);
	}

	/** A released first version of a document of that title, not yet stored. */
	private static DocumentLink document(DemoLogonProcess session, String title) {
		// The -1 id makes replaceRecord store a new document; contentFirst takes the session's
		// connection value.
		DocumentLink link = new DocumentLink(-1, title, session.getVersion());
		link.docVersion = 1;
		link.status = 2;
		link.contentFirst = session.getConnection();
		return link;
	}

	@Test
	public void aSavedDocumentKeepsItsArchivedDate() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		DocumentLink link = document(session, "Archiviert");
		// archived is a millisecond time that the query below expects in fArchived.
		link.archived = System.currentTimeMillis();
		int id = StringUtils.toInt(session.replaceRecord(6, link).data);
		// Exactly one tDocument row of the new abstract document must have fArchived set.
		assertEquals("1", String.valueOf(session.session.queryList("SELECT COUNT(*) FROM tDocument WHERE fAbstractDocument_ID=" + id + " AND fArchived IS NOT NULL").firstValue()));
	}

	@Test
	public void aDocumentOfAResourceCountsAsUsed() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		DocumentLink link = document(session, "Betriebsanleitung");
		int id = StringUtils.toInt(session.replaceRecord(6, link).data);
		// Resource 9901 and its tResourceDocument link are inserted directly and removed before
		// the assertion, so they are gone whatever the count is.
		session.session.execute2("INSERT INTO tResource (fID, fIsDeleted) VALUES (9901, 0)", true);
		session.session.execute2("INSERT INTO tResourceDocument (fID, fAbstractDocument_ID, fResource_ID) VALUES (9901, " + id + ", 9901)", true);
		// indexOf on item 6 (DocumentDao) with the document id gives its number of uses, here the
		// one resource link.
		int uses = session.indexOf(6, id, 0);
		session.session.execute2("DELETE FROM tResourceDocument WHERE fID=9901", true);
		session.session.execute2("DELETE FROM tResource WHERE fID=9901", true);
		assertEquals(1, uses);
	}

	@Test
	public void anUndeletedDocumentGroupIsAppendedToItsParent() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Group 9901 is inserted as deleted with position -1 under parent 0; setFlag on item 71
		// (DocumentGroupDao) with -1 must give it a position of 0 or more.
		session.session.execute2("INSERT INTO tDocumentGroup (fID, fIsDeleted) VALUES (9901, 1)", true);
		session.session.execute2("INSERT INTO tDocumentTree (fID, fDocumentGroup_ID, fParentDocumentGroup_ID, fPosition) VALUES (9901, 9901, 0, -1)", true);
		session.setFlag(71, 9901, (short) -1);
		// The position is read before cleanup so the rows are removed whatever the assertion
		// finds.
		Object position = session.session.queryList("SELECT fPosition FROM tDocumentTree WHERE fID=9901").firstValue();
		session.session.execute2("DELETE FROM tDocumentTree WHERE fID=9901", true);
		session.session.execute2("DELETE FROM tDocumentGroup WHERE fID=9901", true);
		assertTrue(String.valueOf(position), StringUtils.toInt(position) >= 0);
	}

	@Test
	public void deletingAResourceClosesTheGapInItsGroup() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Two resources at positions 0 and 1 under group 0; deleting 901 through item 10
		// (ResourceLoader) must move 902 up to position 0.
		session.session.execute2("INSERT INTO tResource (fID, fIsDeleted, fParentResourceGroup_ID, fPosition) VALUES (901, 0, 0, 0)", true);
		session.session.execute2("INSERT INTO tResource (fID, fIsDeleted, fParentResourceGroup_ID, fPosition) VALUES (902, 0, 0, 1)", true);
		session.deleteRange(10, 901);
		assertEquals(0, StringUtils.toInt(session.session.queryList("SELECT fPosition FROM tResource WHERE fID=902").firstValue()));
		session.session.execute2("DELETE FROM tResource WHERE fID IN (901, 902)", true);
	}

	@Test
	public void savingAProcessKeepsAnInputThatAProcessResourceStillRefersTo() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// An input row (fIsOutput 0) of process node 901 that process resource 902 still refers to
		// through tProcessResourceAbstractPR.
		session.session.execute2("INSERT INTO tAbstractProcessResource (fID, fIsOutput, fProcessNode_ID, fResource_ID) VALUES (901, 0, 901, 901)", true);
		session.session.execute2("INSERT INTO tProcessResourceAbstractPR (fID, fAbstractProcessResource_ID, fIsExtern, fProcessResource_ID) VALUES (901, 901, 0, 902)", true);
		Document2 doc = new Document2(-1, "Beschaffung", session.getLanguage2());
		doc.docVersion = 1;
		doc.status = 2;
		doc.parent = 1;
		doc.creator = session.getUserName();
		// Saving a process document through item 65 (ProcessDocumentDao) must leave row 901 in
		// place while that reference exists.
		session.replaceRecord(65, doc);
		assertTrue(session.session.queryList("SELECT fID FROM tAbstractProcessResource WHERE fID=901").hasData(true));
		session.session.execute2("DELETE FROM tProcessResourceAbstractPR WHERE fID=901", true);
		session.session.execute2("DELETE FROM tAbstractProcessResource WHERE fID=901", true);
	}
}
