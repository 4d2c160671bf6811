/*
 * Tests an address source that reads an LDAP directory, against an in-memory UnboundID server
 * started once for the whole class. The directory holds a base entry, two people with mail
 * addresses, one person without one, and a group of the two addressed people. The Cursor class
 * feeds login profiles to each source and answers login dialogs from a profile queued for one use.
 * The tests cover listing and lookup, a refused login that is retried and saved, a server given
 * without a scheme, a group recipient in a mail, the recipient dialog, and the real login dialog;
 * the GUI tests are skipped without a display.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** The Exchange address source against an in-memory LDAP directory (UnboundID). */
public class LdapExchangeSourceTest {

    /**
     * The one directory that all tests share; login() and the settings read its port through
     * getListenPort.
     */
    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Only a bind as cn=Directory Manager with the correct password succeeds, so any other
        // password is refused; the retry tests rely on that.
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Port 0 lets the system choose a free port, so parallel builds do not collide.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        ldap = new InMemoryDirectoryServer(config);
        // The base entry goes in first, because the in-memory server needs a parent before it
        // accepts a child entry.
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=Anna Berg,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Anna Berg",
                "sn: Berg", "mail: anna.berg@example.com");
        ldap.add("dn: cn=Ben Kurz,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Ben Kurz",
                "sn: Kurz", "mail: ben.kurz@example.com");
        // A person without mail is still counted by size() (4 entries) but is missing from the
        // three entries of getEntries2(0).
        ldap.add("dn: cn=Ohne Mail,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Ohne Mail",
                "sn: Mail");
        // The member DNs name the two addressed people, so looking up the group yields their
        // addresses.
        ldap.add("dn: cn=Einkauf,dc=example,dc=com", "objectClass: groupOfNames", "cn: Einkauf",
                "member: cn=Anna Berg,dc=example,dc=com", "member: cn=Ben Kurz,dc=example,dc=com");
        // Listening starts only after all entries exist, so no connection sees a half-filled
        // directory.
        ldap.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        // The true argument also closes connections that are still open.
        ldap.shutDown(true);
    }

    /** Hands out a login; a refused one is answered by the corrected login of the dialog. */
    private static final class Cursor implements NodeCursor {
        /**
         * stored is what current() hands out, edited is the dialog's single answer, and saved
         * records the last profile passed to saveExchangeSettings.
         */
        Profile stored, edited, saved;
        int dialogs;

        public Profile current() {
            return stored;
        }

        /**
         * Each call counts one dialog and then clears edited, so a second refused login in the
         * same Cursor gets null, which acts as a cancelled dialog.
         */
        public Profile editExchangeLogin(Profile profile) {
            dialogs++;
            Profile p = edited;
            edited = null;
            return p;
        }

        public void saveExchangeSettings(Profile profile) {
            saved = profile;
        }
    }

    private static Profile login(String password) {
        return new Profile("anna.berg@example.com", "", "ldap://127.0.0.1:" + ldap.getListenPort(), "example.com",
                "cn=Directory Manager", password);
    }

    @Test
    public void addressBookAndLookup() throws Exception {
        Cursor cursor = new Cursor();
        cursor.stored = login("secret");
        LdapExchangeSource source = new LdapExchangeSource(cursor);

        assertTrue(source.isLoaded());
        // Four entries: two addressed people, the person without mail and the group.
        assertEquals(4, source.size());
        assertArrayEquals(new String[] { "example.com" }, source.listNames());
        OptionGroup[] entries = source.getEntries2(0);
        assertEquals(3, entries.length);
        assertEquals("Anna Berg", entries[0].toString());
        assertEquals("anna.berg@example.com", entries[0].getLabelList());
        assertEquals("Einkauf", entries[2].toString());
        // The group's label list joins its members' addresses with commas, in member order.
        assertEquals("anna.berg@example.com,ben.kurz@example.com", entries[2].getLabelList());
        assertArrayEquals(new String[] { "Ben Kurz", "ben.kurz@example.com" }, source.findNames("Ben Kurz"));
        // a group without an address of its own: empty address, then its members
        assertArrayEquals(new String[] { "Einkauf", "", "Anna Berg", "anna.berg@example.com", "Ben Kurz",
                "ben.kurz@example.com" }, source.findNames("Einkauf"));
        // A pattern that matches nothing gives null, not an empty array.
        assertNull(source.findNames("Niemand*"));
        // A stored login that works never opens the dialog.
        assertEquals(0, cursor.dialogs);
        source.close();
    }

    @Test
    public void refusedLoginAsksAgainAndStoresTheWorkingOne() throws Exception {
        Cursor cursor = new Cursor();
        cursor.stored = login("wrong");
        cursor.edited = login("secret");
        LdapExchangeSource source = new LdapExchangeSource(cursor);
        assertTrue(source.isLoaded());
        // One refusal opens exactly one dialog, and the corrected profile is the one that gets
        // saved.
        assertEquals(1, cursor.dialogs);
        assertEquals("secret", cursor.saved.password);
        source.close();

        // cancelled dialog: not loaded
        cursor.stored = login("wrong");
        cursor.saved = null;
        assertFalse(new LdapExchangeSource(cursor).isLoaded());
        assertNull(cursor.saved);
    }

    /** A server given as a plain host name gets the login over TLS, not in clear. */
    @Test
    public void plainHostNameDoesNotSendThePasswordInClear() throws Exception {
        // A bare TCP socket on a free port, not an LDAP server, which records whatever the source
        // sends first.
        final java.net.ServerSocket server = new java.net.ServerSocket(0);
        final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
        // Accepts one connection and keeps up to 4096 bytes from a single read; read returns -1 at
        // end of stream, and Math.max turns that into length 0. The 5-second timeout ends the read
        // if the client sends nothing.
        Thread listener = new Thread(() -> {
            try (java.net.Socket s = server.accept()) {
                s.setSoTimeout(5000);
                byte[] buffer = new byte[4096];
                received.write(buffer, 0, Math.max(0, s.getInputStream().read(buffer)));
            } catch (java.io.IOException e) {
                // nothing more to read
            }
        });
        listener.start();
        Cursor cursor = new Cursor();
        cursor.stored = new Profile("anna.berg@example.com", "", "127.0.0.1:" + server.getLocalPort(), "example.com",
                "cn=Directory Manager", "secret");
        // The socket never answers, so loading fails.
        assertFalse(new LdapExchangeSource(cursor).isLoaded());
        // Waits at most 10 seconds for the listener before closing the socket.
        listener.join(10000);
        server.close();
        assertTrue(received.size() > 0);
        // ISO-8859-1 maps each byte to one character, so a password sent in clear would show up
        // verbatim in this string.
        assertFalse(new String(received.toByteArray(), "ISO-8859-1").contains("secret"));
    }

    /** A directory group as recipient of a mail is sent to each of its members. */
    @Test
    public void groupRecipientOfAMailBecomesItsMembers() throws Exception {
        Cursor cursor = new Cursor();
        cursor.stored = login("secret");
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        ScheduledMail mail = new ScheduledMail(false);
        // A recipient named after the directory group, with an empty address.
        mail.addParameter(new Participant("Einkauf", "", 0, null, -1, 4, false));
        // The cursor supplies the directory login; the single group parameter is expected to be
        // replaced by its two members in name (address) form.
        mail.expandAll(session, cursor, null);
        assertEquals(2, mail.getParameterCount());
        assertEquals("Anna Berg (anna.berg@example.com)", mail.getParameter(0).toString());
        assertEquals("Ben Kurz (ben.kurz@example.com)", mail.getParameter(1).toString());
    }

    /** The address list of the recipient dialog takes the book of the chosen mail program. */
    @Test
    public void recipientDialogListsTheDirectoryAsAddressList() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Cursor cursor = new Cursor();
        cursor.stored = login("secret");
        LdapExchangeSource source = new LdapExchangeSource(cursor);
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaAddRecipient.xml");
        // An item is added in advance, so a count of 1 afterwards shows that populateRecipients
        // replaces the list instead of appending to it.
        javax.swing.JComboBox books = (javax.swing.JComboBox) dialog.findByKey("DlAddBo01").getComponent2();
        books.addItem("Kontakte");
        RecipientController.populateRecipients(source, dialog, -1);
        assertEquals(1, books.getItemCount());
        assertEquals("example.com", books.getSelectedItem());
        source.close();
        dialog.destroy();
    }

    /** The Exchange login dialog of the main window (HostContext.editExchangeLogin) and the stored login. */
    @Test
    public void loginDialogOfTheMainWindowStoresTheWorkingLogin() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        final HostContext[] window = new HostContext[1];
        // The main window is built on the event thread; the one-element array carries it out of
        // the lambda.
        SwingUtilities.invokeAndWait(() -> window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
        try {
            Settings.setProperty("exchangeserver", "ldap://127.0.0.1:" + ldap.getListenPort());
            Settings.setProperty("exchangedomain", "example.com");
            Settings.setProperty("exchangelogin", "cn=Directory Manager");
            // The wrong stored password forces the login dialog to open.
            Settings.setProperty("exchangepassword", "wrong");
            LdapExchangeSource source = new LdapExchangeSource(window[0]);
            // isLoaded runs on its own thread because it blocks while the modal login dialog is
            // open; the FutureTask returns its result to the test.
            FutureTask<Boolean> open = new FutureTask<Boolean>(source::isLoaded);
            new Thread(open).start();
            JDialog dialog = null;
            // Polls up to 100 times at 100 ms, about 10 seconds, for a showing dialog titled with
            // the DtExcha00 text.
            for (int i = 0; i < 100 && dialog == null; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && Resources.getString("DtExcha00").equals(((JDialog) w).getTitle()))
                        dialog = (JDialog) w;
                Thread.sleep(100);
            }
            assertNotNull("no Exchange login dialog", dialog);
            final List<Component> parts = new ArrayList<Component>();
            collect(dialog, parts);
            // Fields are changed on the event thread. Every password field gets the correct
            // password; the plain text fields are taken in depth-first component order as server,
            // domain and mail address.
            SwingUtilities.invokeAndWait(() -> {
                List<JTextField> fields = new ArrayList<JTextField>();
                for (Component c : parts)
                    if (c instanceof JPasswordField)
                        ((JPasswordField) c).setText("secret");
                    else if (c instanceof JTextField)
                        fields.add((JTextField) c);
                // server and domain come from the settings, the mail address is typed
                assertEquals("ldap://127.0.0.1:" + ldap.getListenPort(), fields.get(0).getText());
                assertEquals("example.com", fields.get(1).getText());
                fields.get(2).setText("anna.berg@example.com");
            });
            // The & that marks the mnemonic in the resource text is removed, so the text equals
            // the button label.
            String ok = Resources.getString("DbOk00").replace("&", "");
            for (Component c : parts)
                if (c instanceof AbstractButton && ok.equals(((AbstractButton) c).getText()))
                    SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
            assertTrue(open.get(20, TimeUnit.SECONDS));
            // After a successful retry, the working login is written back to the settings.
            assertEquals("secret", Settings.getProperty("exchangepassword"));
            assertEquals("cn=Directory Manager", Settings.getProperty("exchangelogin"));
            source.close();
        } finally {
            // Clears the four settings and disposes of the window even after a failure, so later
            // tests start without them.
            for (String key : new String[] { "exchangeserver", "exchangedomain", "exchangelogin", "exchangepassword" })
                Settings.setProperty(key, null);
            SwingUtilities.invokeAndWait(() -> {
                window[0].closeAllFrames();
                window[0].getFrame().dispose();
            });
        }
    }

    /**
     * Depth first with each parent before its children, which sets the field order the login test
     * relies on.
     */
    private static void collect(Container c, List<Component> parts) {
        for (Component child : c.getComponents()) {
            parts.add(child);
            if (child instanceof Container)
                collect((Container) child, parts);
        }
    }
}
