/*
 * Tests the buttons of the licence dialog by firing their action commands at a LicenceHandler
 * built from diaLicence.xml. Each test sends a command on the event thread, polls for the
 * resulting dialog by its title and clicks buttons by their text. setUp makes sure makeliz is in
 * the base directory; tearDown deletes it only if this test put it there, and stops any licence
 * server process along with the proxy settings that point at it. All tests are skipped without a
 * display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence buttons of the licence dialog (LicenceHandler) with the stand-ins of stubs/licence:
 * the installation code comes from makeliz in the base directory, and the licence request goes
 * through the JVM's proxy setting to the licence server stand-in, which refuses it.
 * Runs under Xvfb.
 */
public class LicenceTest {


    private File makeliz;

    /**
     * Holds setExecutable's result after a copy; only when it is true does tearDown delete the
     * file, so an installed makeliz stays.
     */
    private boolean copied;

    /**
     * Set only by the refused-request test; otherwise null, and tearDown then skips the cleanup of
     * the server and proxy.
     */
    private java.lang.Process server;

    private LicenceHandler handler;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // makeliz as installed: in the base directory, executable
        makeliz = new File(Settings.getBaseDir() + "makeliz");
        if (!makeliz.exists()) {
            Files.copy(new File("stubs/licence/makeliz").toPath(), makeliz.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            copied = makeliz.setExecutable(true);
        }
        ComponentNode owner = XmlDialogs.loadFromPath("kern/resources/diaLicence.xml");
        handler = new LicenceHandler(owner, "kernprocess.liz", null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.destroy();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (copied) {
            makeliz.delete();
        }
    }

    @Test
    public void theInstallationCodeComesFromMakeliz() throws Exception {
        press("DbLicen01");
        JDialog dialog = waitForDialog(Resources.getString("DbLicen01"));
        JTextComponent code = find(dialog, JTextComponent.class);
        // Expects KP followed by four groups of a hyphen and four hex digits, for example
        // KP-00FF-1A2B-3C4D-5E6F.
        assertTrue(code.getText(), code.getText().matches("KP(-[0-9A-F]{4}){4}"));
        click(dialog, Resources.getString("DbOk00"));
    }

    @Test
    public void aRefusedLicenceRequestShowsTheServersMessage() throws Exception {
        int port;
        // Opening a socket on port 0 and closing it right away yields a free port for the child
        // process.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts the server's single source file with this JVM's own java launcher; stderr is
        // merged into stdout so its first line can be read.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/licence/LicenceServer.java",
            String.valueOf(port)).redirectErrorStream(true).start();
        // Reading the first line waits until the server is up before the request is sent.
        assertTrue(new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine()
            .startsWith("licence server stand-in"));
        // The HTTP proxy properties send the licence request to the local process, whatever host
        // it names.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));

        press("DbLicen00");
        JDialog dialog = waitForDialog(Resources.getString("DbLicen00"));
        // The second text component is the customer field.
        JTextComponent customer = (JTextComponent) findAll(dialog, JTextComponent.class)[1];
        SwingUtilities.invokeAndWait(() -> customer.setText("4711"));
        click(dialog, Resources.getString("DbOk00"));

        JDialog message = waitForDialog(Resources.getString("DtError09"));
        assertEquals("Licence refused: the code 4711 is not valid for this installation.",
            find(message, JOptionPane.class).getMessage());
        click(message, "OK");
    }

    @Test
    public void aLicenceEnteredWithoutItsFieldsIsNotTaken() throws Exception {
        press("DbLicen02");
        JDialog dialog = waitForDialog(Resources.getString("DbLicen02"));
        // OK shows its message modally: pressed without waiting for it
        for (Component c : findAll(dialog, AbstractButton.class)) {
            if (Resources.getString("DbOk00").equals(((AbstractButton) c).getText())) {
                SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
            }
        }
        // both fields are required: the dialog says so and stays open
        JDialog message = waitForDialog(Resources.getString("DtError00"));
        // getMessage returns an Object, so it is turned into a String before comparing.
        assertEquals(Resources.getString("DlCheck00"), String.valueOf(find(message, JOptionPane.class).getMessage()));
        click(message, "OK");
        assertTrue(dialog.isShowing());
        click(dialog, Resources.getString("DbCance00"));
        // Cancelling after the refused OK leaves no licence file in the base directory.
        assertTrue(!new File(Settings.getBaseDir() + "kernprocess.liz").exists());
    }

    private void press(String command) {
        // on the event thread, as a menu item sends it; the modal dialogs block there
        SwingUtilities.invokeLater(() -> handler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command)));
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // Polls up to 150 times at 100 ms, about 15 seconds; the extra 200 ms after a match gives
        // the dialog time to fill in its content.
        for (int i = 0; i < 150; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    Thread.sleep(200);
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void click(Container window, String text) throws Exception {
        for (Component c : findAll(window, AbstractButton.class)) {
            if (text.equals(((AbstractButton) c).getText())) {
                // invokeAndWait returns only after the click is handled, so it suits buttons that
                // close a dialog; a button that opens a modal dialog would block here, which is
                // why the third test queues its OK with invokeLater.
                SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> T find(Container container, Class<T> type) {
        // Takes the first match in depth-first order; with no match, indexing the empty array
        // throws.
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
}
