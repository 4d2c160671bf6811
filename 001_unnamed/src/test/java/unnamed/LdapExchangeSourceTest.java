package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** The Exchange address source against an in-memory LDAP directory (UnboundID). */
public class LdapExchangeSourceTest {

    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=Anna Berg,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Anna Berg",
                "sn: Berg", "mail: anna.berg@example.com");
        ldap.add("dn: cn=Ben Kurz,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Ben Kurz",
                "sn: Kurz", "mail: ben.kurz@example.com");
        ldap.add("dn: cn=Ohne Mail,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Ohne Mail",
                "sn: Mail");
        ldap.add("dn: cn=Einkauf,dc=example,dc=com", "objectClass: groupOfNames", "cn: Einkauf",
                "member: cn=Anna Berg,dc=example,dc=com", "member: cn=Ben Kurz,dc=example,dc=com");
        ldap.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        ldap.shutDown(true);
    }

    /** Hands out a login; a refused one is answered by the corrected login of the dialog. */
    private static final class Cursor implements NodeCursor {
        Profile stored, edited, saved;
        int dialogs;

        public Profile current() {
            return stored;
        }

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
        return new Profile("anna.berg@example.com", "", "127.0.0.1:" + ldap.getListenPort(), "example.com",
                "cn=Directory Manager", password);
    }

    @Test
    public void addressBookAndLookup() throws Exception {
        Cursor cursor = new Cursor();
        cursor.stored = login("secret");
        LdapExchangeSource source = new LdapExchangeSource(cursor);

        assertTrue(source.isLoaded());
        assertEquals(4, source.size());
        assertArrayEquals(new String[] { "example.com" }, source.listNames());
        OptionGroup[] entries = source.getEntries2(0);
        assertEquals(3, entries.length);
        assertEquals("Anna Berg", entries[0].toString());
        assertEquals("anna.berg@example.com", entries[0].getLabelList());
        assertEquals("Einkauf", entries[2].toString());
        assertEquals("anna.berg@example.com,ben.kurz@example.com", entries[2].getLabelList());
        assertArrayEquals(new String[] { "Ben Kurz", "ben.kurz@example.com" }, source.findNames("Ben Kurz"));
        // a group without an address of its own: empty address, then its members
        assertArrayEquals(new String[] { "Einkauf", "", "Anna Berg", "anna.berg@example.com", "Ben Kurz",
                "ben.kurz@example.com" }, source.findNames("Einkauf"));
        assertNull(source.findNames("Niemand*"));
        assertEquals(0, cursor.dialogs);
        source.open();
    }

    @Test
    public void refusedLoginAsksAgainAndStoresTheWorkingOne() throws Exception {
        Cursor cursor = new Cursor();
        cursor.stored = login("wrong");
        cursor.edited = login("secret");
        LdapExchangeSource source = new LdapExchangeSource(cursor);
        assertTrue(source.isLoaded());
        assertEquals(1, cursor.dialogs);
        assertEquals("secret", cursor.saved.password);
        source.open();

        // cancelled dialog: not loaded
        cursor.stored = login("wrong");
        cursor.saved = null;
        assertFalse(new LdapExchangeSource(cursor).isLoaded());
        assertNull(cursor.saved);
    }
}
