package unnamed;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.sun.mail.smtp.SMTPTransport;

/**
 * Sends the mails of the mail store through an SMTP server with JavaMail, and checks mail
 * addresses. The server is the one of the mail settings (tGlobal fID 4) unless the constructor
 * names one. The port is JavaMail's property mail.smtp.port (system property), 25 when unset.
 * Without the JavaMail package the constructor fails with NoClassDefFoundError.
 */
public final class MailSender {

    private final LanguageSettings settings;
    private final String smtpServer;
    private final Session session;

    /**
     * @param settings translates the message keys of the results
     * @param smtpServer a server used in place of the stored one, or null
     */
    public MailSender(LanguageSettings settings, String smtpServer) {
        this.settings = settings;
        this.smtpServer = StringUtils.toTrimmedString(smtpServer);
        Properties props = new Properties();
        props.putAll(System.getProperties());
        // a server that does not answer must not block the caller for ever
        if (props.getProperty("mail.smtp.connectiontimeout") == null)
            props.setProperty("mail.smtp.connectiontimeout", "20000");
        if (props.getProperty("mail.smtp.timeout") == null)
            props.setProperty("mail.smtp.timeout", "60000");
        this.session = Session.getInstance(props);
    }

    /**
     * Sends one mail. Recipients are the participants with an address; the additional ones are
     * attachments (name and file path). Returns an empty Result, or the error.
     * @param server the query result of the stored mail server (tGlobal fID 4)
     */
    public Result sendMail(Result server, Participant sender, Participant[] recipients,
            String subject, String body) {
        if (server != null && server.hasMessages())
            return server;
        String host = hostOf(server == null ? null : server.firstValue());
        if (host == null)
            return error("X3MailE00", null, (byte) 11);
        try {
            MimeMessage msg = new MimeMessage(session);
            InternetAddress from = sender == null || StringUtils.isBlank(sender.email) ? null
                    : address(sender.email, sender.name);
            if (from == null)
                msg.setFrom();
            else
                msg.setFrom(from);
            ArrayList files = new ArrayList();
            int n = recipients == null ? 0 : recipients.length;
            for (int i = 0; i < n; i++) {
                Participant p = recipients[i];
                if (p == null || StringUtils.isBlank(p.email))
                    continue;
                if (p.additional)
                    files.add(p);
                else if (p.email.indexOf(',') > -1)
                    msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(p.email, false));
                else
                    msg.addRecipient(Message.RecipientType.TO, address(p.email, p.name));
            }
            msg.setSubject(StringUtils.toStringOrEmpty(subject), "UTF-8");
            msg.setSentDate(new Date());
            String text = StringUtils.toStringOrEmpty(body);
            if (files.isEmpty()) {
                msg.setText(text, "UTF-8");
            } else {
                Multipart parts = new MimeMultipart();
                MimeBodyPart part = new MimeBodyPart();
                part.setText(text, "UTF-8");
                parts.addBodyPart(part);
                for (int i = 0; i < files.size(); i++) {
                    Participant p = (Participant) files.get(i);
                    File file = new File(p.email);
                    if (!file.isFile()) {
                        Logger2.getInstance().logMessage("mail attachment not found: " + p.email, 3);
                        continue;
                    }
                    part = new MimeBodyPart();
                    part.setDataHandler(new DataHandler(new FileDataSource(file)));
                    part.setFileName(StringUtils.isBlank(p.name) ? file.getName() : p.name);
                    parts.addBodyPart(part);
                }
                msg.setContent(parts);
            }
            msg.saveChanges();
            Transport transport = session.getTransport("smtp");
            try {
                transport.connect(host, -1, null, null);
                transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                transport.close();
            }
            return new Result();
        } catch (MessagingException e) {
            Logger2.getInstance().logThrowable(e, 3);
            return error("X3MailE01", detail(e), (byte) 11);
        } catch (UnsupportedEncodingException e) {
            Logger2.getInstance().logThrowable(e, 3);
            return error("X3MailE01", e.getMessage(), (byte) 11);
        }
    }

    /**
     * Checks the address in report.recipient: a malformed one is an error. With a server in
     * report.sender, that server must also accept mail for the address, else a warning results.
     */
    public Result verifyAddress(Report report) {
        String addr = StringUtils.toTrimmedString(report.recipient);
        InternetAddress[] all;
        try {
            all = InternetAddress.parse(StringUtils.toStringOrEmpty(addr), true);
            if (all.length == 0)
                throw new AddressException("no address", addr);
            for (int i = 0; i < all.length; i++)
                all[i].validate();
        } catch (AddressException e) {
            return error("X3MailE02", addr, (byte) 11);
        }
        String host = hostOf(report.sender);
        if (host != null && StringUtils.toTrimmedString(report.sender) != null) {
            SMTPTransport transport = null;
            try {
                transport = (SMTPTransport) session.getTransport("smtp");
                transport.connect(host, -1, null, null);
                int code = transport.simpleCommand("MAIL FROM:<" + all[0].getAddress() + ">");
                for (int i = 0; i < all.length && (code == 250 || code == 251); i++)
                    code = transport.simpleCommand("RCPT TO:<" + all[i].getAddress() + ">");
                if (code != 250 && code != 251)
                    return error("X3MailE03", addr + ": " + StringUtils.toStringOrEmpty(transport.getLastServerResponse()).trim(), (byte) 1);
                transport.simpleCommand("RSET");
            } catch (MessagingException e) {
                Logger2.getInstance().logThrowable(e, 2);
                Result result = error("X3MailE00", null, (byte) 1);
                result.addMessage(detail(e));
                return result;
            } finally {
                try {
                    if (transport != null)
                        transport.close();
                } catch (MessagingException e) {
                    Logger2.getInstance().logThrowable(e, 1);
                }
            }
        }
        return new Result();
    }

    /** The server named in the constructor, else the given one; null when there is none. */
    private String hostOf(Object stored) {
        return smtpServer != null ? smtpServer : StringUtils.toTrimmedString(stored);
    }

    private static InternetAddress address(String email, String name)
            throws AddressException, UnsupportedEncodingException {
        InternetAddress a = new InternetAddress(email.trim(), true);
        if (!StringUtils.isBlank(name) && !name.trim().equals(email.trim()))
            a.setPersonal(name.trim(), "UTF-8");
        return a;
    }

    private static String detail(Exception e) {
        Throwable t = e;
        while (t instanceof MessagingException && ((MessagingException) t).getNextException() != null)
            t = ((MessagingException) t).getNextException();
        return t == e || t.getMessage() == null ? e.getMessage() : e.getMessage() + ": " + t.getMessage();
    }

    /** A result with the message of key (its text from the settings) and one argument. */
    private Result error(String key, String argument, byte type) {
        Result result = new Result();
        result.addMessageAndPlaceholder(settings == null ? key : settings.translate(key), key);
        if (argument != null)
            result.addMessageWithFirstArg(argument);
        result.type = type;
        return result;
    }
}
