/*
 * Checks that a main window built while the TabbedFrames setting is on shows its dialog windows as
 * tabs of a JTabbedPane. It also checks that the selected tab decides the active window and that
 * closing a window drops its tab. The whole scenario runs on the event thread through
 * invokeAndWait and is skipped on a headless display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * With the setting TabbedFrames on, the main window shows its windows as tabs along the bottom
 * (TabManager): the selected tab is the active window, and closing a window removes its tab.
 * Runs under Xvfb.
 */
public class TabbedFramesTest {

    /**
     * Returns whatever addFrame hands back for the new window, so the test works with the window
     * as the main window registered it.
     */
    private static DialogWindow open(MainApplet window, String title) {
        // The anonymous subclass supplies a fixed type code of 1, enough for the main window to
        // accept it as a frame.
        DialogWindow d = new DialogWindow(title, true, window) {
            public byte getTypeCode() {
                return 1;
            }
        };
        return window.addFrame(d);
    }

    @Test
    public void windowsAreTabsThatFollowTheSelectionAndCloseWithTheirWindow() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The setting is switched back right after construction and before showFrame, so
                // the assertion on TabManager shows that the choice is made while the window is
                // built.
                Settings.setProperty("TabbedFrames", "true");
                MainApplet window = new MainApplet(launcher, null, new MainMenuBase(), null, null);
                Settings.setProperty("TabbedFrames", "false");
                try {
                    window.showFrame(null, true);
                    WindowManager tabs = window.getDocumentHandler();
                    assertTrue(tabs instanceof TabManager);
                    DialogWindow first = open(window, "first");
                    DialogWindow second = open(window, "second");
                    JTabbedPane pane = (JTabbedPane) tabs.getViewComponent(null);
                    assertEquals(2, pane.getTabCount());
                    assertEquals("first", pane.getTitleAt(0));
                    // The window opened last becomes active, both in the tab handler and in the
                    // main window's context.
                    assertSame(second, tabs.getActiveDocument());
                    assertSame(second, window.getContext());

                    // Selecting the tab through the pane, not through the window, is what must
                    // move the active document.
                    pane.setSelectedIndex(0);
                    assertSame(first, tabs.getActiveDocument());
                    assertSame(first, window.getContext());

                    window.closeFrame(first, true);
                    assertEquals(1, pane.getTabCount());
                    assertEquals("second", pane.getTitleAt(0));
                    assertSame(second, tabs.getActiveDocument());
                    // One window is left after the close.
                    assertEquals(1, window.getNodesAt(-1).length);
                } finally {
                    // This runs in finally so that a failed assertion still closes the windows and
                    // disposes the frame.
                    window.closeAllFrames();
                    window.getFrame().dispose();
                }
            }
        });
    }
}
