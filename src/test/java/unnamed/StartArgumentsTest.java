/*
 * Checks how the program start reads its command line, shows its splash window, and hands
 * arguments to an instance that is already running. parseArguments stores each -key=value in
 * Settings and adds the bare key to the returned set. It adds other dash options to the set
 * unchanged, leaves out file paths and empty strings, and returns null for null input. The
 * forwarding test stores a free port in SingleApplication, then sends two later starts to the
 * first one, which records print and open calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The command line of the program start: -key=value sets a setting, the other options are kept
 * for the start, file paths are left to handleArguments.
 */
public class StartArgumentsTest {

    @Test
    public void keyValueSetsTheSettingAndOptionsAreKept() {
        // Expected set: "startargtest", "-nosplash" and "-print", three entries in all.
        Set options = AppLauncher.parseArguments(new String[] {"-startargtest=42", "-nosplash", "-print",
            "some/file.kpr", ""});
        assertEquals("42", Settings.getProperty("startargtest"));
        assertTrue(options.contains("startargtest"));
        assertTrue(options.contains("-nosplash"));
        assertTrue(options.contains("-print"));
        assertFalse(options.contains("some/file.kpr"));
        assertEquals(3, options.size());
        assertNull(AppLauncher.parseArguments(null));
    }

    @Test
    public void theSplashShowsTheStartImageUnlessNosplashIsGiven() throws Exception {
        // Skips the test where no display exists.
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        AppLauncher launcher = new AppLauncher();
        String[] texts = {"Kern Process", ""};
        // With -nosplash no window is created and null comes back.
        assertNull(launcher.showSplash(AppLauncher.parseArguments(new String[] {"-nosplash"}),
            "kern/process/resources/KernProcessStart.gif", texts, false));
        java.awt.Window splash = launcher.showSplash(AppLauncher.parseArguments(new String[0]),
            "kern/process/resources/KernProcessStart.gif", texts, false);
        try {
            assertTrue(splash.isShowing());
            // the start image above the lines of text
            assertTrue(splash.getHeight() > 3 * 15);
            assertTrue(splash.getWidth() > 0);
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            splash.dispose();
        }
    }

    /** A second start hands its arguments to the running one; its -print holds for its own files only. */
    @Test
    public void aForwardedPrintHoldsForTheFilesOfItsOwnStartOnly() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // Port 0 lets the system pick a free port; it is closed again so the first start can take
        // it.
        ServerSocket free = new ServerSocket(0);
        Settings.setProperty("SingleApplication", String.valueOf(free.getLocalPort()));
        free.close();
        final List<String> done = Collections.synchronizedList(new ArrayList<String>());
        // Records calls in order instead of printing or opening anything.
        MainApplet running = new MainApplet(null, null, null, null, null) {
            public void printFile(String path) {
                done.add("print " + path);
            }

            public boolean openFile(String path) {
                done.add("open " + path);
                return true;
            }
        };
        AppLauncher first = new AppLauncher();
        // No instance runs yet, so this start handles its own (empty) arguments.
        assertFalse(first.connectToRunningInstance(new String[0]));
        first.handleArguments(new String[0], null, running);
        File file = File.createTempFile("forwarded", ".kpr");
        file.deleteOnExit();
        try {
            assertTrue(new AppLauncher().connectToRunningInstance(new String[] {"-print", file.getPath()}));
            assertTrue(new AppLauncher().connectToRunningInstance(new String[] {file.getPath()}));
            // Waits for tasks already queued on the event thread, so forwarded actions have run
            // before the list is checked.
            SwingUtilities.invokeAndWait(() -> { });
            // The second start opens the same file, so its -print did not carry over from the
            // first.
            assertEquals(Arrays.asList("print " + file.getPath(), "open " + file.getPath()), done);
        } finally {
            // Clearing the port keeps later tests from trying to connect to this instance.
            Settings.setProperty("SingleApplication", null);
        }
    }
}
