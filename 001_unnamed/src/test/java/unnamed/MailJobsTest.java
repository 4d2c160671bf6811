package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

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

    private static GreenMail smtp;

    @BeforeClass
    public static void startServer() {
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        // read by the mail sender when the session is built
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        smtp.stop();
        System.clearProperty("mail.smtp.port");
    }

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
        String closed = String.valueOf(s.getLocalPort());
        s.close();
        String port = System.getProperty("mail.smtp.port");
        System.setProperty("mail.smtp.port", closed);
        try {
            session.saveRecord(55, new Report(true, "127.0.0.1", null));
            fail("a server that does not answer passed the check");
        } catch (ServiceException e) {
            assertEquals(11, e.severity);
        } finally {
            System.setProperty("mail.smtp.port", port);
        }
    }

    @Test
    public void wrongAddressIsRefused() throws Exception {
        DemoLogonProcess session = logon();
        try {
            session.saveRecord(55, new Report(true, null, "anna.example.com"));
            fail("a wrong address passed the check");
        } catch (ServiceException e) {
            assertEquals(11, e.severity);
        }
        session.saveRecord(55, new Report(true, null, "anna.berg@example.com"));
    }

    @Test
    public void mailArrivesAtTheLocalServerAndALaterOneIsKept() throws Exception {
        DemoLogonProcess session = logon();
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        int before = smtp.getReceivedMessages().length;

        ScheduledMail mail = new ScheduledMail(false);
        mail.subject = "Freigabe Einkauf";
        mail.createdTextActive = true;
        mail.createdText = "Der Prozess Einkauf wurde freigegeben.";
        mail.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        mail.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        mail.addParameter(new Participant("Ben Kurz", "ben.kurz@example.com", 0, null, -1, -1, false));
        session.replaceRecord(55, mail);

        assertTrue(smtp.waitForIncomingEmail(5000, before + 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(before + 2, got.length);
        assertEquals("Freigabe Einkauf", got[before].getSubject());
        assertEquals("Der Prozess Einkauf wurde freigegeben.", GreenMailUtil.getBody(got[before]).trim());

        ScheduledMail later = new ScheduledMail(false);
        later.subject = "Erinnerung";
        later.person = mail.person;
        later.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        later.sendDate = System.currentTimeMillis() + 3L * 24 * 3600 * 1000;
        session.replaceRecord(55, later);
        Thread.sleep(300);
        assertEquals(before + 2, smtp.getReceivedMessages().length);
    }
}
