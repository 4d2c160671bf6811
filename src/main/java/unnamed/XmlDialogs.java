package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

/**
 * Reads dialogs, menus and data objects from XML with the creators registered by element name,
 * and shows the message and question dialogs of the program. Titles are message keys, messages
 * are ready texts.
 */
public final class XmlDialogs {

    /** Answer of askOkCancel for OK. */
    public static final int OK = 1;

    /** Answer of askYesNoCancel for yes. */
    public static final int YES = 2;

    /** Answer of askYesNoCancel for no. */
    public static final int NO = 3;

    /** Answer for cancel, or for a dialog closed without an answer. */
    public static final int CANCEL = 0;

    /** Element name to ObjectFactory; read by every parse. */
    private static final Hashtable creators = new Hashtable();

    static {
        // "component" elements build the ComponentNode trees of dialogs and menus.
        new ComponentTagFactory();
        ComponentNode.setTranslations(Resources.getProperties());
    }

    private XmlDialogs() {
    }

    /**
     * Registers creator for the elements named tag, replacing an earlier one.
     */
    public static void registerCreator(String tag, ObjectFactory creator) {
        creators.put(tag, creator);
    }

    /**
     * Reads the dialog or menu at path, a resource on the classpath or a file, into a new tree.
     * Each call builds a new tree. A missing or unreadable resource is logged and gives null.
     */
    public static ComponentNode loadFromPath(String path) {
        Object result = null;
        try {
            result = parseStream(null, path, false);
        } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 4);
        }
        if (result != null && !(result instanceof ComponentNode)) {
            Logger2.getInstance().reportError(path + " holds no component tree", 4);
            result = null;
        }
        return (ComponentNode) result;
    }

    /**
     * Parses text, or with isText false the file named by text. data are the raw bytes of the
     * text, decoded again when the declaration names another encoding; may be null. Errors are
     * logged and give null.
     */
    public static Object parseElement(String text, byte[] data, boolean isText) {
        Object result = null;
        try {
            if (isText) {
                result = new XmlParser().parse(text, data, creators);
            } else {
                result = parseStream(null, text, false);
            }
        } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 4);
        }
        return result;
    }

    /**
     * Parses XML text that starts with its declaration.
     */
    public static Object parseString(String xml) throws IOException {
        return new XmlParser().parse(xml, null, creators);
    }

    /**
     * Parses the XML read from in, or when in is null from the classpath resource or file at
     * path. With compressed set, gzip data is unpacked first.
     */
    public static Object parseStream(InputStream in, String path, boolean compressed) throws IOException {
        InputStream stream = in == null ? open(path) : in;
        if (stream == null) {
            throw new IOException(path + " not found");
        }
        byte[] data = StringUtils.readAllBytes(stream, path, true);
        if (compressed && data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            data = StringUtils.readAllBytes(new GZIPInputStream(new java.io.ByteArrayInputStream(data)), path, true);
        }
        return new XmlParser().parse(new String(data, "UTF-8"), data, creators);
    }

    private static InputStream open(String path) throws IOException {
        InputStream stream = null;
        if (path != null) {
            String name = path.startsWith("/") ? path.substring(1) : path;
            stream = XmlDialogs.class.getClassLoader().getResourceAsStream(name);
            if (stream == null && new File(path).isFile()) {
                stream = new FileInputStream(path);
            }
        }
        return stream;
    }

    public static void showError(Component parent, String title, String message) {
        show(parent, title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(ComponentNode parent, String title, String message) {
        show(componentOf(parent), title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarning(Component parent, String title, String message) {
        show(parent, title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarning(ComponentNode parent, String title, String message) {
        show(componentOf(parent), title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInformation(Component parent, String title, String message) {
        show(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInformation(ComponentNode parent, String title, String message) {
        show(componentOf(parent), title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks a yes/no question, with a cancel button when withCancel is set. Returns YES (2), NO
     * (3) or CANCEL (0), which is also the answer when the dialog is closed.
     */
    public static int askYesNoCancel(Component parent, String title, String message, boolean withCancel) {
        int answer = JOptionPane.showConfirmDialog(parent, html(message), translate(title),
            withCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        return answer == JOptionPane.YES_OPTION ? YES : answer == JOptionPane.NO_OPTION ? NO : CANCEL;
    }

    public static int askYesNoCancel(ComponentNode parent, String title, String message, boolean withCancel) {
        return askYesNoCancel(componentOf(parent), title, message, withCancel);
    }

    /**
     * Returns OK (1) or CANCEL (0), which is also the answer when the dialog is closed.
     */
    public static int askOkCancel(Component parent, String title, String message) {
        int answer = JOptionPane.showConfirmDialog(parent, html(message), translate(title),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        return answer == JOptionPane.OK_OPTION ? OK : CANCEL;
    }

    public static int askOkCancel(ComponentNode parent, String title, String message) {
        return askOkCancel(componentOf(parent), title, message);
    }

    private static void show(Component parent, String title, String message, int type) {
        JOptionPane.showMessageDialog(parent, html(message), translate(title), type);
    }

    /** Messages joined with <br> (StringUtils.joinWithBr) are shown as HTML. */
    private static String html(String message) {
        return message != null && message.indexOf("<br>") > -1 && !message.regionMatches(true, 0, "<html>", 0, 6)
            ? "<html>" + message + "</html>" : message;
    }

    private static String translate(String key) {
        return key == null ? "" : Resources.getString(key);
    }

    /**
     * The built component of node, or null (the shared root frame) while it has none. The
     * component is never built here.
     */
    private static Component componentOf(ComponentNode node) {
        // isClosed is true while a node has no built component.
        return node == null || node.isClosed() ? null : node.getComponent2();
    }
}
