/*
 * Drives the demo session's mail features end to end against one GreenMail SMTP server, started
 * once for the whole class on a free port. The port reaches the mail sender only through the
 * system property mail.smtp.port. Several tests swap that property and must restore it, so the
 * tests share it, along with the server's list of received messages. Message counts are therefore
 * checked against a count taken before sending. Each test logs on afresh with logon(), stores mail
 * settings through replaceRecord(16, ...) where it needs delivery, and then calls a store method,
 * a checker or a form controller. Dialog-driven tests run the check on a worker thread, poll
 * Window.getWindows() for the dialog it opens, answer or close it, and then read the FutureTask's
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail jobs on the demo database: the mail settings and their check, the address check, and
 * a mail sent through the mail store to a local SMTP server (GreenMail).
 */
public class MailJobsTest {

    /**
     * Shared by all tests. aMailRefusedByAServerThatIsDownIsSentAgainWhenItIsUp stops it and puts
     * a new instance here, so stopServer stops whichever instance is current.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void startServer() {
        // dynamicPort makes GreenMail pick a free port instead of 3025, so the real port has to be
        // read back from getSmtp() afterwards rather than assumed.
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        // read by the mail sender when the session is built
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        smtp.stop();
        // The property is removed, not restored, so no later class sees this server's port.
        System.clearProperty("mail.smtp.port");
    }

    /**
     * Logs on to the demo database as Customizer with language de. logon must return null here;
     * anything else fails every test that calls this before the test's own work starts.
     */
    private static DemoLogonProcess logon() throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        return session;
    }

    @Test
    public void mailSettingsAndTheCheckOfTheirServer() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        Report stored = session.getReport();
        assertEquals("127.0.0.1", stored.sender);
        assertEquals("kern@example.com", stored.recipient);
        assertTrue(stored.enabled);

        // a server that does not answer is refused
        ServerSocket s = new ServerSocket(0);
        // Binding port 0 and then closing the socket gives a port that was free a moment ago and
        // now has no listener, so a connection to it is refused.
        String closed = String.valueOf(s.getLocalPort());
        s.close();
        // The GreenMail port is saved so the finally block can put it back; without that, every
        // later test in the class would send to the dead port.
        String port = System.getProperty("mail.smtp.port");
        System.setProperty("mail.smtp.port", closed);
        try {
            // saveRecord with kind 55 and a Report that names a server runs the server check. It
            // must throw a ServiceException of severity 11 rather than return.
            session.saveRecord(55, new Report(true, "127.0.0.1", null));
            fail("a server that does not answer passed the check");
        } catch (ServiceException e) {
            assertEquals(11, e.severity);
        } finally {
            System.setProperty("mail.smtp.port", port);
        }
    }

    @Test
    public void mailSettingsWithAServerNotFoundAskBeforeTheyAreStored() throws Exception {
        DemoLogonProcess session = logon();
        // M3Mail00: the settings mask checks its server when it is closed with OK
        ComponentNode settings = XmlDialogs.loadFromPath("kern/process/resources/diaMailSettings.xml");
        // The host uses the reserved .invalid top-level domain, so its name cannot resolve and the
        // checker has to ask the user.
        settings.setChildValue("DlMailS00", "nohost.invalid");
        settings.setChildValue("DlMailS01", "kern@example.com");
        MailSettingsChecker checker = new MailSettingsChecker(session);
        // dispatch blocks while its modal question is open, so it runs on its own thread and
        // leaves the test thread free to find and answer the dialog.
        FutureTask<Boolean> check = new FutureTask<Boolean>(() -> checker.dispatch(1, settings));
        new Thread(check).start();
        JDialog question = null;
        // Polls up to 100 times at 100 ms, about ten seconds, and stops early if the check
        // finishes without asking. In that case question stays null and the next assertion fails.
        for (int i = 0; i < 100 && question == null && !check.isDone(); i++) {
            for (Window w : Window.getWindows()) {
                // The dialog is recognised by its title, the resource text DtMailE00, so other
                // showing dialogs are ignored.
                if (w instanceof JDialog && w.isShowing() && Resources.getString("DtMailE00").equals(((JDialog) w).getTitle())) {
                    question = (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("stored without a question", question);
        // "No" keeps the mask open
        JOptionPane pane = (JOptionPane) question.getContentPane().getComponent(0);
        // Setting the pane's value on the event thread closes the option dialog just as a click
        // would, and the blocked dispatch receives NO_OPTION.
        SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.NO_OPTION)));
        // A false result from dispatch means the mask is not accepted.
        assertFalse(check.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void wrongAddressIsRefused() throws Exception {
        DemoLogonProcess session = logon();
        try {
            // An address without @ is refused by saveRecord 55 with severity 11.
            session.saveRecord(55, new Report(true, null, "anna.example.com"));
            fail("a wrong address passed the check");
        } catch (ServiceException e) {
            assertEquals(11, e.severity);
        }
        // The same call with a well-formed address must return normally; the test passes only if
        // this line does not throw.
        session.saveRecord(55, new Report(true, null, "anna.berg@example.com"));
    }

    @Test
    public void mailHistoryShowsAColumnForEachCell() throws Exception {
        // M2View12: the mail history window (KrMailT00) lists the mails of the documents in the
        // detailed layout (the menu hands an empty column list)
        ExportRecord mail = new ExportRecord((byte) 6, 1, System.currentTimeMillis(), true, 0L, false, "Customizer",
                "Dokument freigegeben", "Dokument", "-", "Dokument freigegeben", "Arbeitsanweisung", 0, 1);
        // Both objects come from stand. The WindowManager one answers every call with null, false
        // or zero. The AppContext one returns that WindowManager from any method whose return type
        // accepts it, which gives TableDialogFrame an owner without a running application.
        Object windows = stand(WindowManager.class, null);
        AppContext owner = (AppContext) stand(AppContext.class, windows);
        // The empty String array is the column list the menu hands over; the table _TF001 must
        // then carry one column name for each cell of the record.
        TableDialogFrame window = new TableDialogFrame("KrMailT00", "", new ChildList(new Persistable[] {mail}),
                new String[0], ValueType.KIND_G, false, owner);
        ComponentNode table = window.dialog.findByKey("_TF001");
        // resolveObject with no column names yields the record's cells as a List, and its size is
        // the expected column count.
        int cells = ((java.util.List) mail.resolveObject(new String[0], false)).size();
        // vecColumnNames is one string split on "/", so 12 cells must give 12 parts. A column name
        // that itself contained a slash would add a part.
        assertEquals(cells, table.getAttribute(PropertyKey.vecColumnNames).split("/").length);
    }

    /** A stand-in of the interface that answers with answer where it fits, else with nothing. */
    private static Object stand(Class<?> type, Object answer) {
        // The handler picks its reply from the invoked method's return type. It returns answer
        // when answer is an instance of that type; otherwise it returns false, 0 or byte 0 for
        // those primitives, and null for everything else. A null reply for any other primitive
        // return type (long, double, char, ...) makes the proxy throw NullPointerException.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // When answer is null, every method with an object return type gets null.
            if (answer != null && r.isInstance(answer)) {
                return answer;
            }
            Object none = null;
            if (r == boolean.class) {
                none = Boolean.FALSE;
            } else if (r == int.class) {
                none = Integer.valueOf(0);
            } else if (r == byte.class) {
                none = Byte.valueOf((byte) 0);
            }
            return none;
        });
    }

    @Test
    public void roleMaskIsNotClosedWithAWrongAddress() throws Exception {
        DemoLogonProcess session = logon();
        // the role mask (M2Role00/01) checks its mail address when it is closed with OK
        ComponentNode role = XmlDialogs.loadFromPath("kern/process/resources/diaRole.xml");
        // The role dialog must name KXMLVerifierMail as its verifier class; that ties the mask to
        // the address check that MailChecker runs below.
        assertEquals("KXMLVerifierMail", role.getAttribute(PropertyKey.dialogVerifierClass));
        // An address without @ makes the check show an error whose title is the resource text
        // DtError05.
        role.setChildValue("DlMail00", "vertrieb.example.com");
        MailChecker checker = new MailChecker(session);
        FutureTask<Boolean> check = new FutureTask<Boolean>(() -> checker.dispatch(1, role));
        new Thread(check).start();
        JDialog error = null;
        // Unlike the settings test, this loop does not stop when the check finishes, so it keeps
        // looking for the dialog for up to ten seconds.
        for (int i = 0; i < 100 && error == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && Resources.getString("DtError05").equals(((JDialog) w).getTitle())) {
                    error = (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no message about the address", error);
        // Disposing the error dialog releases the dispatch blocked on it; its result must be false
        // so the mask stays open.
        error.dispose();
        assertFalse(check.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void mailArrivesAtTheLocalServerAndALaterOneIsKept() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        // Messages from earlier tests remain in GreenMail, so the count is taken before sending
        // and every check is relative to it.
        int before = smtp.getReceivedMessages().length;

        ScheduledMail mail = new ScheduledMail(false);
        mail.subject = "Freigabe Einkauf";
        mail.createdTextActive = true;
        mail.createdText = "Der Prozess Einkauf wurde freigegeben.";
        // person is the sender, and each addParameter adds a recipient. GreenMail records one
        // received message per recipient, so these two recipients raise the count by 2.
        mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        mail.addParameter(new Participant("Ben Kurz", "ben.kurz@example.com", 0, null, -1, -1, false));
        // The mail is sent during replaceRecord, as the wait below shows.
        session.replaceRecord(55, mail);

        assertTrue(smtp.waitForIncomingEmail(5000, before + 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(before + 2, got.length);
        // got[before] is the first message received after the count was taken.
        assertEquals("Freigabe Einkauf", got[before].getSubject());
        assertEquals("Der Prozess Einkauf wurde freigegeben.", GreenMailUtil.getBody(got[before]).trim());

        ScheduledMail later = new ScheduledMail(false);
        later.subject = "Erinnerung";
        later.person = mail.person;
        later.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        // Three days ahead: 3 × 24 × 3600 × 1000 = 259,200,000 ms. The 3L makes the product a
        // long.
        later.sendDate = System.currentTimeMillis() + 3L * 24 * 3600 * 1000;
        session.replaceRecord(55, later);
        // The short wait gives a wrongly sent mail time to arrive. The count must still be before
        // + 2, which shows the later mail was kept, not sent.
        Thread.sleep(300);
        assertEquals(before + 2, smtp.getReceivedMessages().length);
    }

    /** A comment mail (user action 15) sent from a process is listed in the process's mail history. */
    @Test
    public void commentMailOfAProcessIsFiledUnderTheProcess() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        Document2 process = new Document2(-1, "Wareneingang", session.getLanguage2());
        process.status = 2;
        process.docVersion = 1;
        process.parent = 1;
        process.creator = session.getUserName();
        // The store returns the new process's id as text in data. It is parsed to an int and used
        // both to read the process back and to read its mail history.
        int id = StringUtils.toInt(session.replaceRecord(65, process).data);
        // as DocumentActionListener.sendToRecipients fills the mail of its action
        ScheduledMail mail = session.getGroup2(15);
        // The owner is the process as read back by search, so the mail is filed under the stored
        // process and not under the local object.
        mail.setOwner((Document2) session.search(id, -1, true, null).data);
        mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        session.replaceRecord(55, mail);
        // getRow(id, 2) returns the process's mail history. A null list counts as zero entries, so
        // exactly one filed mail is required.
        ChildList history = session.getRow(id, 2);
        assertEquals(1, history == null ? 0 : history.childCount());
    }

    @Test
    public void mailTextsWindowClosesWithoutASelection() throws Exception {
        DemoLogonProcess session = logon();
        // M3Mail02: the mail texts of the processes; OK closes the window with no row or variable selected
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaCustomizeMails.xml");
        dialog.setAttributeByKey(ParamKey.infoMail, Boolean.TRUE);
        // built and checked on the event thread, as the program does
        FutureTask<Boolean> check = new FutureTask<>(() -> {
            MailListController.processMailAction(null, dialog, 1, session);
            dialog.getComponent2();
            // the Active column shows check boxes
            java.awt.Component list = dialog.findByKey("_CM103").getComponent2();
            // The component of _CM103 is either the table itself or a scroll pane around it, so
            // both shapes are unwrapped before asking for column 0's class. A JTable draws Boolean
            // columns as check boxes.
            return dialog.validateTree() && ((javax.swing.JTable) (list instanceof javax.swing.JTable ? list
                    : ((javax.swing.JScrollPane) list).getViewport().getView())).getColumnClass(0) == Boolean.class;
        });
        javax.swing.SwingUtilities.invokeLater(check);
        assertTrue(check.get(30, TimeUnit.SECONDS));
        // destroy runs on the test thread once the task has finished.
        dialog.destroy();
    }

    @Test
    public void aKeptMailIsSentFromTheStartPageWhenDue() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        ScheduledMail later = new ScheduledMail(false);
        later.subject = "Erinnerung Audit";
        later.createdTextActive = true;
        later.createdText = "Das Audit steht an.";
        later.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        later.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        // Two days ahead: 2 × 24 × 3600 × 1000 = 172,800,000 ms, so storing keeps the mail instead
        // of sending it.
        later.sendDate = System.currentTimeMillis() + 2L * 24 * 3600 * 1000;
        session.replaceRecord(55, later);
        // Counted after the kept mail was stored, so the one expected arrival is the send from the
        // form.
        int before = smtp.getReceivedMessages().length;

        // the start page lists the user's mails not sent yet; one is opened (SelectionHandler, KIND_G)
        ChildList unsent = (ChildList) session.saveRecord(22, new ExportRecord((byte) 0, session.getDialogModel().segmentCount,
                0L, false, 0L, false, null, session.getBuildInfo(), null, session.getVersion(), null, null, 0, 0)).data;
        // Each unsent entry's getKind() is the key passed to getRecord(55, ...). If several mails
        // share the wanted subject, the last one found wins.
        ScheduledMail kept = null;
        for (int i = 0; i < unsent.childCount(); i++) {
            ScheduledMail m = (ScheduledMail) session.getRecord(55, unsent.children[i].getKind());
            if ("Erinnerung Audit".equals(m.subject))
                kept = m;
        }
        assertNotNull("the kept mail is not on the start page", kept);
        assertEquals("anna.berg@example.com", kept.getParameter(0).email);

        // the form shows today as send date; sending it now delivers it
        MailFormController form = new MailFormController(kept, null, null, session, true);
        // Here the AppContext answers with the session for any method whose return type fits it.
        AppContext owner = (AppContext) stand(AppContext.class, session);
        // dispatch(1, ...) on the form sends the mail now; it must return true, and one more
        // message must arrive.
        assertTrue(new MailFormListener(form.mailForm, owner).dispatch(1, form.mailForm));
        assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
        boolean arrived = false;
        // Earlier tests' messages remain, so the subject is searched across all received messages
        // instead of at a fixed index.
        for (MimeMessage m : smtp.getReceivedMessages())
            arrived |= "Erinnerung Audit".equals(m.getSubject());
        assertTrue(arrived);
    }

    @Test
    public void aMailRefusedByAServerThatIsDownIsSentAgainWhenItIsUp() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        ScheduledMail mail = new ScheduledMail(false);
        mail.subject = "Freigabe Vertrieb";
        mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        mail.addParameter(new Participant("Ben Kurz", "ben.kurz@example.com", 0, null, -1, -1, false));
        // The port is kept so the restarted server listens where mail.smtp.port already points; a
        // new dynamic port would not match the property.
        int port = smtp.getSmtp().getPort();
        smtp.stop();
        try {
            // With the server stopped, storing the mail must fail with severity 11.
            session.replaceRecord(55, mail);
            fail("a server that is down took the mail");
        } catch (ServiceException e) {
            assertEquals(11, e.severity);
        } finally {
            // The new instance runs on the same port without dynamicPort and replaces the shared
            // field, so stopServer stops it when the class ends.
            smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            smtp.start();
        }
        int before = smtp.getReceivedMessages().length;
        // The same ScheduledMail object is stored again, and this time it must reach the server.
        session.replaceRecord(55, mail);
        assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
    }

    @Test
    public void aTemplateWithATypedInUserHasARecipient() throws Exception {
        DemoLogonProcess session = logon();
        ScheduledMail mail = new ScheduledMail(false);
        // as the add-recipient dialog's user panel (_RC013) adds it: the typed name is also the user name
        mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, "Anna Berg", -1, -1, false));
        MailFormController form = new MailFormController(mail, null, null, session, true);
        // OK of the template dialog; a "no recipients" message is closed
        FutureTask<Boolean> apply = new FutureTask<>(() -> new MailRecipientListener(form.mailForm, session).dispatch(1, form.mailForm));
        new Thread(apply).start();
        // For up to 50 rounds of 100 ms, every showing dialog is disposed on the event thread,
        // including any other dialog open at that moment. The Thread.sleep sits in the loop's
        // update clause.
        for (int i = 0; i < 50 && !apply.isDone(); i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) SwingUtilities.invokeLater(w::dispose);
        // A true result means the template was accepted with its typed-in recipient.
        assertTrue(apply.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void removingARecipientNotInTheMailChangesNothing() throws Exception {
        DemoLogonProcess session = logon();
        ScheduledMail mail = new ScheduledMail(false);
        mail.subject = "Freigabe Einkauf";
        mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        MailFormController form = new MailFormController(mail, null, null, session, true);
        // Ben Kurz is not in the mail, so removeRecipient must return false and leave the single
        // recipient in place.
        assertFalse(form.removeRecipient(new Participant("Ben Kurz", "ben.kurz@example.com", 0, null, -1, -1, false)));
        assertEquals(1, mail.getParameterCount());
    }
}
