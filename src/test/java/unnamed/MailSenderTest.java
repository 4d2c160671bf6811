/*
 * Tests MailSender.sendMail and verifyAddress against a GreenMail SMTP server that is started anew
 * for each test on a free port. The port reaches the sender through the system property
 * mail.smtp.port. startServer saves the property's earlier value and stopServer restores or clears
 * it, so a test that overwrites it, as the unreachable-server test does, leaves nothing behind.
 * host wraps a server name in a Result, which is how sendMail receives its server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Sending through a local SMTP server (GreenMail) and the address check of MailSender. */
public class MailSenderTest {

    private GreenMail smtp;
    /**
     * The value of mail.smtp.port before this test, or null if it was unset.
     */
    private String oldPort;

    @Before
    public void startServer() {
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        oldPort = System.getProperty("mail.smtp.port");
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void stopServer() {
        smtp.stop();
        if (oldPort == null)
            System.clearProperty("mail.smtp.port");
        else
            System.setProperty("mail.smtp.port", oldPort);
    }

    /**
     * A Result whose single value is the server name; host(null) stands for no stored server.
     */
    private static Result host(String name) {
        Result r = new Result();
        r.addValue(name);
        return r;
    }

    @Test
    public void mailArrivesWithRecipientsTextAndAttachment() throws Exception {
        File file = File.createTempFile("protocol", ".txt");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write("Protokoll");
        w.close();
        Participant sender = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        // There are four participants: two with addresses, one with an empty address, and one
        // whose last flag is true and whose address is a file path that sendMail attaches. Only
        // the first two become recipients, as the count of 2 from getAllRecipients shows.
        Participant[] to = {
            new Participant("Anna Berg", "anna.berg@example.com", 3, null, -1, -1, false),
            new Participant("Ben Kurz", "ben.kurz@example.com", 4, null, -1, -1, false),
            new Participant("Ohne Adresse", "", 5, null, -1, -1, false),
            new Participant("Protokoll.txt", file.getPath(), 0, "Protokoll.txt", -1, -1, true) };

        Result result = new MailSender(null, null).sendMail(host("127.0.0.1"), sender, to,
                "Freigabe Einkauf", "Bitte freigeben.");

        // The sender's messages are the assertion text, so a failure shows what sendMail reported.
        assertFalse(String.valueOf(result.messages), result.hasMessages());
        // GreenMail stores one copy per recipient, so the two recipients give two received
        // messages of the same mail.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length);
        MimeMessage m = got[0];
        assertEquals("Freigabe Einkauf", m.getSubject());
        assertEquals("Customizer <customizer@example.com>", m.getFrom()[0].toString());
        assertEquals(2, m.getAllRecipients().length);
        // Part 0 holds the text and part 1 the attachment, named after its participant's name.
        Multipart parts = (Multipart) m.getContent();
        assertEquals("Bitte freigeben.", GreenMailUtil.getBody(parts.getBodyPart(0)).trim());
        assertEquals("Protokoll.txt", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void serverThatDoesNotAnswerGivesAnError() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        // The property stays on the closed port until @After restores it.
        System.setProperty("mail.smtp.port", String.valueOf(closed));
        Participant[] to = { new Participant("Anna", "anna@example.com", 0, null, -1, -1, false) };

        Result result = new MailSender(null, null).sendMail(host("127.0.0.1"), null, to, "s", "b");

        assertTrue(result.hasMessages());
        // A failed connection is reported with type 11, and X3MailE01 is its first placeholder.
        assertEquals(11, result.type);
        assertEquals("X3MailE01", result.placeholders.elementAt(0));
        // without a stored server nothing is sent
        assertTrue(new MailSender(null, null).sendMail(host(null), null, to, "s", "b").hasMessages());
    }

    @Test
    public void addressCheck() {
        MailSender sender = new MailSender(null, null);
        // An address without @ fails with type 11, one with nothing after @ fails as well, and a
        // full address passes.
        Result wrong = sender.verifyAddress(new Report(true, null, "anna.example.com"));
        assertTrue(wrong.hasMessages());
        assertEquals(11, wrong.type);
        assertTrue(sender.verifyAddress(new Report(true, null, "anna@")).hasMessages());
        assertFalse(sender.verifyAddress(new Report(true, null, "anna@example.com")).hasMessages());
        // with a server named, the server is asked too; GreenMail takes every address
        assertFalse(sender.verifyAddress(new Report(true, "127.0.0.1", "anna@example.com")).hasMessages());
    }
}
