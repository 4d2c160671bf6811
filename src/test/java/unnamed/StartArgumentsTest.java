package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Assume;
import org.junit.Test;

/**
 * The command line of the program start: -key=value sets a setting, the other options are kept
 * for the start, file paths are left to handleArguments.
 */
public class StartArgumentsTest {

    @Test
    public void keyValueSetsTheSettingAndOptionsAreKept() {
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
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        AppLauncher launcher = new AppLauncher();
        String[] texts = {"Kern Process", ""};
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
            splash.dispose();
        }
    }
}
