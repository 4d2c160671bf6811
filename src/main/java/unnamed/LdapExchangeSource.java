package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * The address book of the Exchange server (connector type 4), read from its directory through
 * LDAP. The login comes from the user's Exchange settings (NodeCursor): the server as host or
 * host:port, the domain as the directory base (example.com gives dc=example,dc=com), the login
 * (a DN, or a user name that is bound as user@domain) and the password. A refused login opens
 * the Exchange login dialog; a login that worked after editing is stored. The one address book
 * holds the persons with a mail address and the groups with their members.
 */
public final class LdapExchangeSource implements ResourceSource {

    private static final String[] ENTRY_ATTRIBUTES = { "cn", "displayName", "mail", "member", "objectClass" };
    private static final String ENTRY_FILTER = "(|(&(objectClass=person)(mail=*))(objectClass=group)"
            + "(objectClass=groupOfNames))";

    private final NodeCursor parent;
    private DirContext context;
    private String base;

    public LdapExchangeSource(NodeCursor parent) {
        this.parent = parent;
    }

    /** Ends the access to the directory, as the other sources do here. */
    public void close() throws IllegalAccessException {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException e) {
                Logger2.getInstance().logThrowable(e, 1);
            }
            context = null;
        }
    }

    public String[] listNames() throws IllegalAccessException {
        connect();
        return new String[] { bookName() };
    }

    /** The persons and groups of the directory, by name; null when there are none. */
    public OptionGroup[] getEntries2(int index) throws IllegalAccessException {
        connect();
        List entries = new ArrayList();
        if (index == 0) {
            try {
                NamingEnumeration found = context.search(new LdapName(base), ENTRY_FILTER, controls());
                try {
                    while (found.hasMore()) {
                        SearchResult r = (SearchResult) found.next();
                        entries.add(toEntry(r.getAttributes()));
                    }
                } finally {
                    found.close();
                }
            } catch (NamingException e) {
                throw failure(e);
            }
        }
        Collections.sort(entries, new Comparator() {
            public int compare(Object a, Object b) {
                return ((String[]) a)[0].compareToIgnoreCase(((String[]) b)[0]);
            }
        });
        OptionGroup[] result = entries.isEmpty() ? null : new OptionGroup[entries.size()];
        for (int i = 0; result != null && i < result.length; i++)
            result[i] = new OptionGroup((String[]) entries.get(i));
        return result;
    }

    /**
     * Name and mail address, in pairs, of the entries with the given name. A group without an
     * address of its own gives its name with an empty address, then its members.
     */
    public String[] findNames(String name) throws IllegalAccessException {
        connect();
        List names = new ArrayList();
        try {
            NamingEnumeration found = context.search(new LdapName(base), "(&" + ENTRY_FILTER
                    + "(|(cn={0})(displayName={0})))", new Object[] { StringUtils.toStringOrEmpty(name) }, controls());
            while (found.hasMore()) {
                String[] entry = toEntry(((SearchResult) found.next()).getAttributes());
                // a group with an address of its own is mailed at that address
                int n = entry.length > 2 && !StringUtils.isBlank(entry[1]) ? 2 : entry.length;
                for (int i = 0; i < n; i++)
                    names.add(entry[i]);
            }
        } catch (NamingException e) {
            throw failure(e);
        }
        return names.isEmpty() ? null : (String[]) names.toArray(new String[names.size()]);
    }

    public int size() {
        return 4;
    }

    /** The directory counts as available; the login is asked for when it is opened. */
    public boolean isAvailable() {
        return true;
    }

    /** Logs on to the directory; false when no login was given or the dialog was cancelled. */
    public boolean isLoaded() throws IllegalAccessException {
        try {
            connect();
        } catch (IllegalAccessException e) {
            Logger2.getInstance().logThrowable(e, 2);
        }
        return context != null;
    }

    public String toString() {
        return "Microsoft Exchange";
    }

    private String bookName() {
        StringBuffer name = new StringBuffer();
        try {
            LdapName dn = new LdapName(base);
            for (int i = dn.size() - 1; i >= 0; i--) {
                String rdn = dn.get(i);
                if (rdn.regionMatches(true, 0, "dc=", 0, 3))
                    name.append(name.length() > 0 ? "." : "").append(rdn.substring(3));
            }
        } catch (NamingException e) {
            Logger2.getInstance().logThrowable(e, 1);
        }
        return name.length() > 0 ? name.toString() : base;
    }

    /** Name, own address, then name and address of each member. */
    private String[] toEntry(Attributes attrs) throws NamingException {
        List entry = new ArrayList();
        entry.add(nameOf(attrs));
        entry.add(StringUtils.toStringOrEmpty(value(attrs, "mail")));
        Attribute members = attrs.get("member");
        for (int i = 0, n = members == null ? 0 : members.size(); i < n; i++) {
            Attributes m = context.getAttributes(new LdapName(String.valueOf(members.get(i))),
                    new String[] { "cn", "displayName", "mail" });
            entry.add(nameOf(m));
            entry.add(StringUtils.toStringOrEmpty(value(m, "mail")));
        }
        return (String[]) entry.toArray(new String[entry.size()]);
    }

    private static String nameOf(Attributes attrs) throws NamingException {
        Object name = value(attrs, "displayName");
        return StringUtils.toStringOrEmpty(name == null ? value(attrs, "cn") : name);
    }

    private static Object value(Attributes attrs, String id) throws NamingException {
        Attribute a = attrs.get(id);
        return a == null || a.size() == 0 ? null : a.get();
    }

    private static SearchControls controls() {
        SearchControls c = new SearchControls();
        c.setSearchScope(SearchControls.SUBTREE_SCOPE);
        c.setReturningAttributes(ENTRY_ATTRIBUTES);
        return c;
    }

    private static IllegalAccessException failure(NamingException e) {
        Logger2.getInstance().logThrowable(e, 3);
        return new IllegalAccessException(e.toString());
    }

    /**
     * Binds with the stored login; while the server refuses it, the login dialog is shown again.
     */
    private void connect() throws IllegalAccessException {
        if (context != null)
            return;
        Profile login = parent == null ? null : parent.current();
        boolean edited = false;
        while (login != null) {
            if (!StringUtils.isBlank(login.server)) {
                try {
                    context = bind(login);
                    base = baseOf(login, context);
                    if (edited)
                        parent.saveExchangeSettings(login);
                    return;
                } catch (NamingException e) {
                    Logger2.getInstance().logThrowable(e, 2);
                    close();
                }
            }
            login = parent.editExchangeLogin(login);
            edited = true;
        }
        throw new IllegalAccessException("No login to the Exchange server.");
    }

    private static DirContext bind(Profile login) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String server = login.server.trim();
        // a plain host name binds over TLS (ldaps), so that the password is not sent in clear
        env.put(Context.PROVIDER_URL, server.indexOf("://") > -1 ? server : "ldaps://" + server);
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        env.put("com.sun.jndi.ldap.read.timeout", "30000");
        String user = StringUtils.toTrimmedString(login.login);
        if (user == null)
            user = StringUtils.toTrimmedString(login.mail);
        if (user != null) {
            if (user.indexOf('=') < 0 && user.indexOf('@') < 0 && !StringUtils.isBlank(login.domain))
                user = user + '@' + login.domain.trim();
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, StringUtils.toStringOrEmpty(
                    StringUtils.isBlank(login.password) ? login.logonPassword : login.password));
        }
        return new InitialDirContext(env);
    }

    /** The domain as base DN, else the directory's own naming context. */
    private static String baseOf(Profile login, DirContext ctx) throws NamingException {
        String domain = StringUtils.toTrimmedString(login.domain);
        if (domain != null && domain.indexOf('=') > -1)
            return domain;
        if (domain != null)
            return "dc=" + domain.replaceAll("\\.", ",dc=");
        Attributes root = ctx.getAttributes("", new String[] { "defaultNamingContext", "namingContexts" });
        Object value = value(root, "defaultNamingContext");
        return StringUtils.toStringOrEmpty(value == null ? value(root, "namingContexts") : value);
    }
}
