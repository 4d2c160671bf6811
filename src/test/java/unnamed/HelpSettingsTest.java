/*
 * Starts one main window of the demo application for the whole class and drives its help,
 * settings, about, assistant and login commands, finding each modal dialog by its title and
 * pressing buttons by their label. start copies the help folder if it is missing and points the
 * cache directory at a temporary folder before the window exists; stop closes the window and
 * removes what start created. Commands that open a modal dialog are posted with invokeLater,
 * because the dialog blocks the event thread, and the test thread then polls with waitForDialog.
 * An empty invokeAndWait waits until the work already queued on the event thread has run. Without
 * a display every test is skipped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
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
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help and settings jobs of the main window, run from its commands as the menus run them:
 * help contents (M2Help02), context help (M2Help04), the global settings (M2GlIni00), the user
 * settings (M2Ini00) with their field help, the about box, the assistant and the Exchange login.
 * Runs under Xvfb.
 */
public class HelpSettingsTest {

    /**
     * Built on the event thread in start and shared by every test, so settings and frames a test
     * changes carry over to later tests, and each test has to close the dialogs it opened.
     */
    private static HostContext window;

    /**
     * The help folder under the base directory that start copied; null when it already existed, so
     * stop leaves an installed help in place.
     */
    private static File help;

    /**
     * Temporary folder handed to setCacheDirectory; the tests read demo.ini and extensions.ini
     * from it.
     */
    private static File ini;

    @BeforeClass
    public static void start() throws Exception {
        // An assumption failure skips the class's tests instead of failing them.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the html help as installed under the base directory
        help = new File(Settings.getBaseDir() + "Hilfe");
        // A help folder that is already installed is kept, and marking it null keeps stop from
        // deleting it.
        if (help.exists()) {
            help = null;
        } else {
            // Copies the help from the working directory, recursively.
            copy(new File("Hilfe"), help);
        }
        // the ini file the settings are saved to: in a folder of the test
        ini = java.nio.file.Files.createTempDirectory("ini").toFile();
        // Set before the window is created, so that the files the tests read later land in the
        // temporary folder.
        StringUtils.setCacheDirectory(ini.getPath());
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        // The window is built on the event thread. The empty task on the next line returns only
        // after anything its construction queued has run.
        SwingUtilities.invokeAndWait(() -> window = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterClass
    public static void stop() throws Exception {
        // window stays null when start ended before creating it.
        if (window != null) {
            SwingUtilities.invokeAndWait(() -> {
                window.closeAllFrames();
                window.getFrame().dispose();
            });
        }
        // Removes only a help folder that start itself copied.
        if (help != null) {
            delete(help);
        }
        delete(ini);
    }

    @Test
    public void helpContentsOpensTheIndexPageUnderTheBaseDirectory() throws Exception {
        // Lower-cased, because the expected path uses html-<language>.
        String language = Settings.getProperty("language").toLowerCase();
        SwingUtilities.invokeLater(() -> window.handleText("M2Help02"));
        // without a browser on this machine, the system refuses the page and names it in an error
        JDialog error = waitForDialog(Resources.getString("DtError00"), 50);
        // When no error dialog appears, for example because a browser took the page, the test is
        // skipped rather than failed.
        Assume.assumeTrue(error != null);
        String message = String.valueOf(find(error, JOptionPane.class).getMessage());
        click(error, "OK");
        // The error message has to end with the URI path of index.html in the language's help
        // folder under the base directory.
        assertTrue(message, message.endsWith(new File(Settings.getBaseDir() + "Hilfe/html-" + language + "/index.html").toURI().getPath()));
    }

    @Test
    public void theHomePageGoesToTheSystemsBrowserWithoutAnError() throws Exception {
        // where the system has a browser, the test would open it
        Assume.assumeFalse(java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
        // Only reached where the desktop cannot browse. It waits up to 10 tries for a DtError02
        // dialog and closes any it finds before asserting, so a failure leaves no dialog open.
        SwingUtilities.invokeLater(() -> window.handleText("M2HomeP00"));
        JDialog error = waitForDialog(Resources.getString("DtError02"), 10);
        if (error != null) {
            click(error, "OK");
        }
        assertTrue(error == null);
    }

    @Test
    public void okInTheSettingsTakesTheValuesAndWritesTheIniFile() throws Exception {
        // Remembered so that the test can check the checkbox against it, expect the flipped value
        // afterwards, and restore it at the end.
        boolean maximized = StringUtils.toBoolean(Settings.getProperty("MaximizedFrames"));
        SwingUtilities.invokeLater(() -> window.handleText("M2Ini00"));
        // 150 tries of at least 100 ms give the settings dialog about 15 seconds to appear.
        JDialog dialog = waitForDialog(Resources.getString("DtIni00"), 150);
        assertTrue(dialog != null);
        for (Component c : findAll(dialog, JCheckBox.class)) {
            if (Resources.getString("DlMaxFr00").equals(((JCheckBox) c).getText())) {
                assertEquals(maximized, ((JCheckBox) c).isSelected());
                // doClick runs on the event thread and flips the box, so both the property and the
                // file are expected to hold !maximized afterwards.
                SwingUtilities.invokeAndWait(((JCheckBox) c)::doClick);
            }
        }
        click(dialog, Resources.getString("DbOk00"));
        // Polls up to 50 times 100 ms for the dialog to close after OK; the empty invokeAndWait
        // then lets queued work finish before the property and the file are read.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(String.valueOf(!maximized), Settings.getProperty("MaximizedFrames"));
        Properties saved = new Properties();
        // demo.ini in the temporary folder is read as a Properties file.
        try (InputStream in = new FileInputStream(new File(ini, "demo.ini"))) {
            saved.load(in);
        }
        assertEquals(String.valueOf(!maximized), saved.getProperty("MaximizedFrames"));
        // Restores only the in-memory property. The file keeps the flipped value until stop
        // deletes the folder.
        Settings.setProperty("MaximizedFrames", String.valueOf(maximized));
    }

    @Test
    public void aFileTypeAddedInTheSettingsIsWrittenToTheExtensionsFile() throws Exception {
        SwingUtilities.invokeLater(() -> window.handleText("M2Ini00"));
        JDialog dialog = waitForDialog(Resources.getString("DtIni00"), 150);
        assertTrue(dialog != null);
        // The Add button is clicked via invokeLater because it opens the modal DtExten00 dialog;
        // invokeAndWait would not return until that dialog closed.
        SwingUtilities.invokeLater(() -> {
            for (Component c : findAll(dialog, AbstractButton.class)) {
                if (Resources.getString("DbAdd00").equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                    return;
                }
            }
        });
        JDialog type = waitForDialog(Resources.getString("DtExten00"), 50);
        assertTrue(type != null);
        // The fields come in component-tree order. The expected entry uses field 0's text as the
        // key and stores field 2's text, a bar, then field 1's text.
        Component[] fields = findAll(type, JTextComponent.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) fields[0]).setText("vsd");
            ((JTextComponent) fields[1]).setText("Visio");
            ((JTextComponent) fields[2]).setText("Visio drawing");
        });
        // OK in the type dialog first, then OK in the settings dialog, which is expected to write
        // extensions.ini.
        click(type, Resources.getString("DbOk00"));
        click(dialog, Resources.getString("DbOk00"));
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(ini, "extensions.ini"))) {
            saved.load(in);
        }
        assertEquals("Visio drawing|Visio", saved.getProperty("vsd"));
    }

    @Test
    public void f1InASettingsFieldShowsItsHelpText() throws Exception {
        SwingUtilities.invokeLater(() -> window.handleText("M2Ini00"));
        JDialog dialog = waitForDialog(Resources.getString("DtIni00"), 150);
        assertTrue(dialog != null);
        JTextComponent field = null;
        for (Component c : findAll(dialog, JTextComponent.class)) {
            // The directory field is recognised by its text, either "*" or the FileDir property;
            // when several fields match, the last one wins.
            if ("*".equals(((JTextComponent) c).getText()) || Settings.getProperty("FileDir").equals(((JTextComponent) c).getText())) {
                field = (JTextComponent) c;
            }
        }
        assertTrue(field != null);
        // A final copy, so the lambda below can use it.
        final JTextComponent directory = field;
        // F1 as the field gets it
        SwingUtilities.invokeLater(() -> directory.dispatchEvent(new java.awt.event.KeyEvent(directory,
            java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_F1, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        // The field help opens as a dialog titled with M1Help00, and its message has to contain
        // the text of HlIni01.
        JDialog text = waitForDialog(Resources.getString("M1Help00"), 50);
        assertTrue(text != null);
        assertTrue(String.valueOf(find(text, JOptionPane.class).getMessage()).contains(Resources.getString("HlIni01")));
        click(text, "OK");
        // Cancel closes the settings without taking any values.
        click(dialog, Resources.getString("DbCance00"));
    }

    @Test
    public void theAboutBoxNamesTheVersionLanguageAndDatabase() throws Exception {
        // The about command's resource key is also the title of its dialog.
        SwingUtilities.invokeLater(() -> window.handleText("M2About01"));
        JDialog about = waitForDialog(Resources.getString("M2About01"), 50);
        assertTrue(about != null);
        String message = String.valueOf(find(about, JOptionPane.class).getMessage());
        click(about, "OK");
        assertTrue(message, message.contains("Kern Process Version"));
        // Besides the product name, the message has to contain the session's language and the
        // texts of KrConne03 and DlDemoP02.
        assertTrue(message, message.contains(window.getStrings().getLanguage2()));
        assertTrue(message, message.contains(Resources.getString("KrConne03")));
        assertTrue(message, message.contains(Resources.getString("DlDemoP02")));
    }

    @Test
    public void theAssistantShowsThePageOfTheActiveWindowAndOpensATutorial() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // closeWindow runs with showassistant set to true, and afterwards the content pane is
            // expected to hold an AssistantPane.
            Settings.setProperty("showassistant", "true");
            window.closeWindow();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // find takes the first AssistantPane in the content pane and throws if there is none.
        final AssistantPane assistant = find(window.getContentPane(), AssistantPane.class);
        // the page of the start page loads in the background (shown again while the views still settle)
        for (int i = 0; i < 100 && !String.valueOf(assistant.getPage()).endsWith("01%20Start-Prozessmanagement.htm"); i++) {
            // Up to 100 tries of 100 ms; on tries 0, 20, 40, 60 and 80 the first node of
            // getNodesAt(13) is shown again, so the page follows the active window.
            if (i % 20 == 0)
                SwingUtilities.invokeAndWait(() -> window.showFrame(window.getNodesAt(13)[0], true));
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(assistant.getPage()), String.valueOf(assistant.getPage()).endsWith("01%20Start-Prozessmanagement.htm"));
        SwingUtilities.invokeAndWait(() -> {
            int before = window.getNodesAt(-1).length;
            // The ACTIVATED event has a null URL and carries only the description string, which
            // the assistant handles as a tutorial link.
            assistant.hyperlinkUpdate(new HyperlinkEvent(assistant, HyperlinkEvent.EventType.ACTIVATED, null,
                "tutorial://Erste Schritte;kern/process/resources/assistant/tutorial/start.png;640;400"));
            // The tutorial becomes the current context window and adds exactly one node to
            // getNodesAt(-1).
            DialogWindow tutorial = window.getContext();
            assertTrue(tutorial instanceof DemoAppletPanel);
            assertEquals(before + 1, window.getNodesAt(-1).length);
            window.closeFrame(tutorial, true);
            // Turning the assistant off and closing again keeps later tests free of the pane; the
            // check after the wait confirms it was removed.
            Settings.setProperty("showassistant", "false");
            window.closeWindow();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, findAll(window.getContentPane(), AssistantPane.class).length);
    }

    @Test
    public void theExchangeLoginIsAskedForAndStored() throws Exception {
        // The array lets the lambda hand the returned profile out. invokeLater is used because the
        // login dialog is modal and editExchangeLogin returns only once it closes.
        final Profile[] answer = new Profile[1];
        SwingUtilities.invokeLater(() -> answer[0] = window.editExchangeLogin(new Profile("me@example.org", null, "ldap.example.org", "EXAMPLE", "me", null)));
        JDialog dialog = waitForDialog(Resources.getString("DtExcha00"), 50);
        assertTrue(dialog != null);
        Component[] fields = findAll(dialog, JTextComponent.class);
        // Field 0 shows the server given as the third constructor argument, and field 3 takes the
        // password.
        assertEquals("ldap.example.org", ((JTextComponent) fields[0]).getText());
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) fields[0]).setText("exchange.example.org"));
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) fields[3]).setText("secret"));
        click(dialog, Resources.getString("DbOk00"));
        // saveExchangeSettings gets the profile the dialog returned and is expected to copy its
        // server, its unchanged domain and the new password into Settings.
        SwingUtilities.invokeAndWait(() -> window.saveExchangeSettings(answer[0]));
        assertEquals("exchange.example.org", Settings.getProperty("exchangeserver"));
        assertEquals("EXAMPLE", Settings.getProperty("exchangedomain"));
        assertEquals("secret", Settings.getProperty("exchangepassword"));
    }

    @Test
    public void theStoredExchangeServerIsWrittenBackWhenTheOptionsAreSaved() {
        // No window is involved: a fromProperties and toProperties round trip has to keep the
        // stored server.
        Properties stored = new Properties();
        stored.setProperty("exchangeserver", "exchange.example.org");
        ToolOptions options = new ToolOptions();
        options.fromProperties(stored, false);
        // the rows of tGlobal the options are saved to (GlobalStore)
        assertEquals("exchange.example.org", options.toProperties(false).getProperty("exchangeserver"));
    }

    @Test
    public void contextHelpOpensTheHelpPageOfTheActiveWindowUnderTheBaseDirectory() throws Exception {
        // Lower-cased, because the help folder is html-<language>.
        String language = Settings.getProperty("language").toLowerCase();
        SwingUtilities.invokeLater(() -> window.handleText("M2Help04"));
        // without a browser on this machine, the system refuses the page and names it in an error
        JDialog error = waitForDialog(Resources.getString("DtError00"), 50);
        Assume.assumeTrue(error != null);
        String message = String.valueOf(find(error, JOptionPane.class).getMessage());
        click(error, "OK");

        // The page path is the text after the first "file:" in the message. It has to lie under
        // Hilfe/html-<language> and exist as a file.
        String page = message.substring(message.indexOf("file:") + 5);
        assertTrue(message, page.startsWith(new File(Settings.getBaseDir() + "Hilfe/html-" + language).toURI().getPath()));
        assertTrue(page, new File(page).isFile());
        Properties keys = new Properties();
        // German reads HelpKeys.properties and any other language HelpKeys_en.properties. The
        // page's file name has to be one of its values, or index.html.
        try (InputStream in = new FileInputStream("src/main/resources/kern/process/resources/HelpKeys"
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
            // Clicks only when the box is unselected, so it ends up selected whatever its starting
            // state.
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
        // Fetches settings record 16 under a lock, and the lock is released straight away.
        ServerRecord record = (ServerRecord) session.update(16, 0, lock).data;
        lock.release();
        assertTrue(record.owner.languageActive);
    }

    @Test
    public void theGlobalSettingsListTheLoggedOnUserWithTheTimeOfTheLogon() throws Exception {
        SwingUtilities.invokeLater(() -> window.handleText("M2GlIni00"));
        JDialog dialog = waitForDialog(Resources.getString("DtGloba00"), 150);
        assertTrue(dialog != null);
        javax.swing.JTable users = null;
        for (Component c : findAll(dialog, javax.swing.JTable.class)) {
            // Picks the table whose first cell reads Customizer; if several match, the last one
            // wins.
            if (((javax.swing.JTable) c).getRowCount() > 0 && String.valueOf(((javax.swing.JTable) c).getValueAt(0, 0)).equals("Customizer")) {
                users = (javax.swing.JTable) c;
            }
        }
        // Read before Cancel, and Cancel comes before the assert, so the dialog closes even when
        // no table was found.
        String since = users == null ? null : String.valueOf(users.getValueAt(0, 1));
        click(dialog, Resources.getString("DbCance00"));
        assertTrue(users != null);
        // logged on today (the day and time of the logon, shown in GMT as they are stored)
        java.text.DateFormat day = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        day.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        assertTrue(since, since.startsWith(day.format(new java.util.Date())));
    }

    @Test
    public void theSystemOptionsNameEachSystemsBoxWithThatSystem() throws Exception {
        // Administration > System options
        SwingUtilities.invokeLater(() -> new MenuActionHandler(window).actionPerformed(new java.awt.event.ActionEvent(window, 0, "M2Dialo00")));
        JDialog dialog = waitForDialog(Resources.getString("DtOptio00"), 150);
        assertTrue(dialog != null);
        java.util.Map<String, String> boxes = new java.util.HashMap<>();
        // Maps each checkbox's action command to its label. Each of the four resource keys must
        // then label the box whose command is that same key.
        for (Component c : findAll(dialog, JCheckBox.class)) {
            boxes.put(((JCheckBox) c).getActionCommand(), ((JCheckBox) c).getText());
        }
        click(dialog, Resources.getString("DbCance00"));
        for (String system : new String[] {"DlQuali00", "DlEnvir00", "DlRisk00", "DlProfi00"}) {
            assertEquals(Resources.getString(system), boxes.get(system));
        }
    }

    /**
     * Scans all windows for a showing JDialog with the exact title, up to tries times with 100 ms
     * between scans; 50 tries wait about 5 seconds. On a match it sleeps another 200 ms before
     * returning, and it returns null when nothing appears.
     */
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

    /**
     * Presses the first button, in component-tree order, whose text matches exactly, on the event
     * thread, and waits for the click to finish. It throws AssertionError when there is no such
     * button.
     */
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
        // Returns the first match; an empty result throws ArrayIndexOutOfBoundsException.
        return type.cast(findAll(container, type)[0]);
    }

    /**
     * Collects depth first in getComponents order, which gives indexes such as fields[0] their
     * meaning.
     */
    private static Component[] findAll(Container container, Class<?> type) {
        java.util.List<Component> found = new java.util.ArrayList<>();
        collect(container, type, found);
        return found.toArray(new Component[0]);
    }

    /**
     * Descends into every Container, including components that already matched.
     */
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

    /**
     * Copies a directory tree recursively; Files.copy fails if a target file already exists.
     */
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

    /**
     * Deletes the children first, because File.delete does not remove a directory that is not
     * empty; listFiles gives null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
