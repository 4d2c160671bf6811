package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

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
}
