package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help and settings jobs of the main window, run from its commands as the menus run them:
 * context help (M2Help04) and the global settings (M2GlIni00). Runs under Xvfb.
 */
public class HelpSettingsTest {

    private static HostContext window;

    private static File help;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the html help as installed under the base directory
        help = new File(Settings.getBaseDir() + "Hilfe");
        if (help.exists()) {
            help = null;
        } else {
            copy(new File("Hilfe"), help);
        }
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        SwingUtilities.invokeAndWait(() -> window = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterClass
    public static void stop() throws Exception {
        if (window != null) {
            SwingUtilities.invokeAndWait(() -> {
                window.closeAllFrames();
                window.getFrame().dispose();
            });
        }
        if (help != null) {
            delete(help);
        }
    }

    @Test
    public void contextHelpOpensTheHelpPageOfTheActiveWindowUnderTheBaseDirectory() throws Exception {
        String language = Settings.getProperty("language").toLowerCase();
        SwingUtilities.invokeLater(() -> window.handleText("M2Help04"));
        // without a browser on this machine, the system refuses the page and names it in an error
        JDialog error = waitForDialog(Resources.getString("DtError00"), 50);
        Assume.assumeTrue(error != null);
        String message = String.valueOf(find(error, JOptionPane.class).getMessage());
        click(error, "OK");

        String page = message.substring(message.indexOf("file:") + 5);
        assertTrue(message, page.startsWith(new File(Settings.getBaseDir() + "Hilfe/html-" + language).toURI().getPath()));
        assertTrue(page, new File(page).isFile());
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream("001_unnamed/src/main/resources/kern/process/resources/HelpKeys"
            + ("de".equals(language) ? "" : "_en") + ".properties")) {
            keys.load(in);
        }
        String name = new File(page).getName();
        assertTrue(name, keys.containsValue(name) || "index.html".equals(name));
    }

    @Test
    public void okInTheGlobalSettingsWritesTheSettingsRecord() throws Exception {
        SwingUtilities.invokeLater(() -> window.handleText("M2GlIni00"));
        JDialog dialog = waitForDialog(Resources.getString("DtGloba00"), 150);
        assertTrue(dialog != null);
        // the default of the language is set for everyone
        for (Component c : findAll(dialog, JCheckBox.class)) {
            if (Resources.getString("DlLangu02").equals(((JCheckBox) c).getText()) && !((JCheckBox) c).isSelected()) {
                SwingUtilities.invokeAndWait(((JCheckBox) c)::doClick);
            }
        }
        click(dialog, Resources.getString("DbOk00"));
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        // the record is written on the event thread after the dialog has closed
        SwingUtilities.invokeAndWait(() -> { });

        Session2 session = window.getStrings();
        LockRequest lock = session.getSession();
        ServerRecord record = (ServerRecord) session.update(16, 0, lock).data;
        lock.release();
        assertTrue(record.owner.languageActive);
    }

    private static JDialog waitForDialog(String title, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    Thread.sleep(200);
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void click(Container window, String text) throws Exception {
        for (Component c : findAll(window, AbstractButton.class)) {
            if (text.equals(((AbstractButton) c).getText())) {
                SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> T find(Container container, Class<T> type) {
        return type.cast(findAll(container, type)[0]);
    }

    private static Component[] findAll(Container container, Class<?> type) {
        java.util.List<Component> found = new java.util.ArrayList<>();
        collect(container, type, found);
        return found.toArray(new Component[0]);
    }

    private static void collect(Container container, Class<?> type, java.util.List<Component> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath());
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
