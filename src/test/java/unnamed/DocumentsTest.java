package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Documents on the demo database through the session the document view uses: create and read back,
 * the lock of another user, versions and release, favourites and recently opened documents.
 */
public class DocumentsTest {

    private static DemoLogonProcess logon(String user) throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", user, null, "de", null, 0, 0, null), null, true));
        return session;
    }

    /** A new document cover in the root group, as DocumentView.createDocument and setForm store it. */
    private static int create(Session2 session, String title, String path) throws ServiceException {
        DocumentLink link = new DocumentLink(-1, title, session.getVersion());
        link.path = path;
        link.parent = 0;
        link.docVersion = 1;
        link.status = 2;
        link.contentFirst = session.getConnection();
        // the mask writes the title into the entry of the session language (SelectionUpdater.renameEntry)
        for (int i = 0; i < link.contentFirst.getSize(); i++) {
            if (session.getVersion().equals(link.contentFirst.entries[i].language)) {
                link.contentFirst.entries[i].text = title;
            }
        }
        return StringUtils.toInt(session.replaceRecord(6, link).data);
    }

    @Test
    public void createDocumentAndReadItBack() throws ServiceException {
        DemoLogonProcess session = logon("Customizer");
        int id = create(session, "Einkaufsrichtlinie", "richtlinien/einkauf.pdf");
        DocumentLink read = session.getRange(id, 1);
        assertEquals("Einkaufsrichtlinie", read.title);
        assertEquals("richtlinien/einkauf.pdf", read.path);
        assertEquals(1, read.docVersion);
        assertEquals(2, read.status);
        assertEquals(0, read.parent);

        // a document in a group that does not exist is refused
        DocumentLink lost = new DocumentLink(-1, "Verloren", session.getVersion());
        lost.parent = 4711;
        try {
            session.replaceRecord(6, lost);
            fail("stored below a missing group");
        } catch (ServiceException expected) {
            assertTrue(expected.messages.size() > 0);
        }
    }

    @Test
    public void lockOfAnotherUserOpensReadOnly() throws ServiceException {
        DemoLogonProcess first = logon("Customizer");
        if (first.openDatabase("Second", false) == null) {
            first.replaceRecord(22, new TableDefinition(-1, "Second", false, null, "Sam", "Second", null, null, null, "DE", 1, false));
        }
        int id = create(first, "Arbeitsanweisung", "aa/montage.doc");
        LockRequest mine = first.getSession();
        assertNull(first.search(id, 1, false, mine).user);

        // the second user gets the document, but with the holder of the lock: DocumentView.openItem
        // then shows DlLockD00 and opens it read-only
        DemoLogonProcess second = logon("Second");
        Result other = second.search(id, 1, false, second.getSession());
        assertNotNull(other.data);
        assertTrue(other.user.startsWith("Customizer"));
        mine.release();
        assertNull(second.search(id, 1, false, second.getSession()).user);
    }

    @Test
    public void versionsAndRelease() throws ServiceException {
        DemoLogonProcess session = logon("Customizer");
        int id = create(session, "Pruefanweisung", "pa/pruefung.pdf");

        // release: DocumentActionListener.saveProcess sets status 1 and stores the version
        DocumentLink first = session.getRange(id, 1);
        first.status = 1;
        first.releaser = "Customizer";
        first.released = System.currentTimeMillis();
        session.replaceRecord(6, first);
        assertEquals(1, session.getRange(id, 1).status);

        // a new version (DbVersi00) of the released document
        DocumentLink next = session.getRange(id, 1);
        next.documentId = -1;
        next.docVersion = 2;
        next.status = 2;
        session.replaceRecord(6, next);
        assertEquals(2, session.indexOf(6, id, 6));
        assertEquals(2, session.getValues(6, new String[] {session.getVersion(), String.valueOf(id)}).childCount());
        assertEquals(1, session.getRange(id, 1).status);
        assertEquals(2, session.getRange(id, 2).status);
    }

    @Test
    public void approversConfirmOrRefuseTheReleaseOfAProcess() throws ServiceException {
        DemoLogonProcess session = logon("Customizer");
        // extended release (M2ExtRe00) in the global settings: processes go through approvers
        LockRequest lock = session.getSession();
        ServerRecord global = (ServerRecord) session.update(16, 0, lock).data;
        global.readonly = true;
        session.replaceRecord(16, global);
        lock.release();

        Document2 process = new Document2(-1, "Beschaffung", session.getLanguage2());
        process.status = 2;
        process.docVersion = 1;
        process.parent = 1;
        process.creator = "Customizer";
        process.setReleaseUserCount(2);
        process.releaseUsers[0] = new ReleaseEntry(-1, "Customizer", null, 0, false, null);
        process.releaseUsers[1] = new ReleaseEntry(-1, "Second", null, 0, false, null);
        int id = StringUtils.toInt(session.replaceRecord(65, process).data);
        Document2 stored = (Document2) session.search(id, -1, true, null).data;
        assertEquals(2, stored.getLevel());

        // DbRelea04, confirmed (DbRelea01): the entry of Customizer gets its date and comment,
        // one approver is still open
        Result left = session.replaceRecord(83, new ReleaseEntry(stored.documentId, "Customizer", null,
                System.currentTimeMillis(), false, "passt"));
        assertEquals(1, StringUtils.toInt(left.firstValue()));
        stored = (Document2) session.search(id, -1, true, null).data;
        ReleaseEntry mine = "Customizer".equals(stored.getChild(0).toString()) ? stored.getChild(0) : stored.getChild(1);
        assertTrue(mine.date > 0);
        assertEquals("passt", mine.comment);

        // refused (DbRelea02): all entries of the process go
        session.deleteRange(83, stored.documentId);
        assertEquals(0, ((Document2) session.search(id, -1, true, null).data).getLevel());
        global = (ServerRecord) session.update(16, 0, lock).data;
        global.readonly = false;
        session.replaceRecord(16, global);
        lock.release();
    }

    @Test
    public void favouritesAndRecentDocuments() throws ServiceException {
        DemoLogonProcess session = logon("Customizer");
        int user = session.getDialogModel().segmentCount;
        // M2Favor00 twice on the same document keeps one favourite
        session.replaceRecord(88, new ListEntry((byte) 2, 900, -1, user, "Handbuch"));
        session.replaceRecord(88, new ListEntry((byte) 2, 900, -1, user, "Handbuch"));
        // opening twelve documents: the oldest are dropped, ten older ones and the newest stay
        for (int i = 0; i < 12; i++) {
            session.replaceRecord(88, new ListEntry((byte) 12, 1000 + i, -1, user, "Dokument " + i));
        }
        ServerRecord favourites = logon("Customizer").getSelection();
        assertEquals(1, favourites.selectEntries(2).length);
        ListEntry[] recent = favourites.selectEntries(12);
        assertEquals(11, recent.length);
        for (int i = 0; i < recent.length; i++) {
            assertTrue(recent[i].objectId >= 1001);
        }
    }

    @Test
    public void mailOfADocumentShowsInItsMailHistory() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        try {
            DemoLogonProcess session = logon("Customizer");
            // mail switched on in the mail settings (M3Mail00)
            session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
            int id = create(session, "Rundschreiben", "rs/rund.pdf");
            assertEquals(0, session.getRow(id, 6).childCount());

            // a mail about the document, as the mail form sends it (DbComme00, release mails)
            ScheduledMail mail = new ScheduledMail(false);
            mail.subject = "Rundschreiben";
            mail.monitoringObject = 2;
            mail.setOwner(session.getRange(id, 1));
            mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
            mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
            session.replaceRecord(55, mail);
            assertTrue(smtp.waitForIncomingEmail(5000, 1));

            // M2MaHis00 on the document lists it (item 6, by the document's node id)
            ChildList history = session.getRow(id, 6);
            assertEquals(1, history.childCount());
            session.replaceRecord(16, new Report(false, null, null));
        } finally {
            smtp.stop();
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void searchFindsDocumentsByTitle() throws ServiceException {
        DemoLogonProcess session = logon("Customizer");
        create(session, "Einkaufsrichtlinie", "richtlinien/einkauf.pdf");
        create(session, "Reisekosten", "richtlinien/reise.pdf");
        // M2Searc00 in the document view: language, "latest version" flag, then one slot per
        // criterion (title first); a ticked criterion with its text, the others null
        String[] query = new String[12];
        query[0] = session.getVersion();
        query[1] = "0";
        query[3] = "Einkaufsrichtlinie";
        ChildList found = session.getValues(6, query);
        assertEquals(1, found.childCount());
        assertTrue(found.children[0].toString().contains("Einkaufsrichtlinie"));

        query[3] = "Gibt es nicht";
        found = session.getValues(6, query);
        assertTrue(found == null || found.childCount() == 0);
    }
}
