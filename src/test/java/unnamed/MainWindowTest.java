/*
 * Opens a MainApplet frame with the base menu on the event thread before each test, and afterwards
 * closes all its inner windows and disposes the frame; the tests are skipped when no display is
 * present. Most tests open small blank PNG files written to temporary files and drive window
 * commands through handleText with command strings. They read the inner windows back through
 * getNodesAt(-1) and getContext(). Swing state is read and changed inside invokeAndWait, and an
 * empty invokeAndWait lets events queued by a command run before the test asserts. The last tests
 * use the SingleApplication port setting to check that a second start hands its arguments to the
 * running instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window of a Kern program (MainApplet with the base module) run as from the command
 * line: window menu, closing, and the hand-over of a second start (runs under Xvfb).
 */
public class MainWindowTest {

    private AppLauncher launcher;

    private MainApplet window;

    @Before
    public void openWindow() throws Exception {
        // Assume skips the tests instead of failing them when no display is available.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        launcher = new AppLauncher();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window = new MainApplet(launcher, null, new MainMenuBase(), null, null);
                window.showFrame(null, true);
                // A fixed 800 × 600 size gives tiling and cascading a known area to lay out in.
                window.getFrame().setSize(800, 600);
                window.getFrame().validate();
            }
        });
    }

    @After
    public void closeWindow() throws Exception {
        if (window != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    window.closeAllFrames();
                    window.getFrame().dispose();
                }
            });
        }
    }

    private static String image(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        // A blank 40 × 30 RGB image is enough for openFile to show a picture window.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** The menu of the menu bar that holds the cascade command. */
    private JMenu windowMenu() {
        // The menu is found by the action command M2Casca00, not by its label; the method returns
        // null if no menu holds that command.
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = window.getJMenuBar().getMenu(i);
            // getMenu returns null for bar entries that are not a JMenu, and getItem returns null
            // for separators, so both are skipped.
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && "M2Casca00".equals(menu.getItem(j).getActionCommand())) {
                    return menu;
                }
            }
        }
        return null;
    }

    @Test
    public void windowMenuTilesListsAndClosesTheWindows() throws Exception {
        final String first = image("first");
        final String second = image("second");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(window.openFile(first));
                assertTrue(window.openFile(second));
                assertEquals(2, window.getNodesAt(-1).length);

                // With two windows, tiling must put one at y 0 and the other at a different y.
                window.handleText("M2TileH00");
                DialogWindow[] open = window.getNodesAt(-1);
                assertEquals(0, Math.min(open[0].window.getY(), open[1].window.getY()));
                assertTrue(open[0].window.getY() != open[1].window.getY());

                JMenu menu = windowMenu();
                int items = menu.getItemCount();
                window.handleText("M2CloseA00");
                assertEquals(0, window.getNodesAt(-1).length);
                // Closing both windows also removes their two entries from the window menu, so its
                // item count falls by exactly 2.
                assertEquals(items - 2, menu.getItemCount());
            }
        });
    }

    /** Whether a menu of the menu bar holds an item with the command. */
    private boolean inMenuBar(String command) {
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = window.getJMenuBar().getMenu(i);
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && command.equals(menu.getItem(j).getActionCommand())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theActiveWindowsOwnMenuStandsInTheMenuBarWhileItIsOpen() throws Exception {
        final String picture = image("picture");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // MpStyle02 belongs to the picture window's own menu, so it must be absent before
                // any picture is open and after all are closed.
                assertFalse(inMenuBar("MpStyle02"));
                assertTrue(window.openFile(picture));
                // the picture menu (mnuPicture.xml) with "fit to window"
                assertTrue(inMenuBar("MpStyle02"));
                window.handleText("M2CloseA00");
                assertFalse(inMenuBar("MpStyle02"));
            }
        });
    }

    @Test
    public void nextWindowMakesTheOtherWindowTheActiveOne() throws Exception {
        final String first = image("first");
        final String second = image("second");
        final DialogWindow[] open = new DialogWindow[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.openFile(first);
                open[0] = window.getContext();
                window.openFile(second);
                open[1] = window.getContext();
                // The second window is active at this point, so the next-window command must
                // activate the first.
                window.handleText("M2NextW00");
            }
        });
        // the frame is selected on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // Checks that two distinct windows were opened; otherwise the next check could pass with a
        // single window.
        assertTrue(open[0] != open[1]);
        assertTrue(window.getContext() == open[0]);
    }

    @Test
    public void cascadePutsTheWindowsOneStepApart() throws Exception {
        final String first = image("first");
        final String second = image("second");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.openFile(first);
                window.openFile(second);
                window.handleText("M2Casca00");
                DialogWindow[] open = window.getNodesAt(-1);
                // Cascading must offset the two windows by 22 pixels in both x and y and give them
                // the same size.
                assertEquals(22, Math.abs(open[0].window.getX() - open[1].window.getX()));
                assertEquals(22, Math.abs(open[0].window.getY() - open[1].window.getY()));
                assertEquals(((java.awt.Component) open[0].window).getSize(), ((java.awt.Component) open[1].window).getSize());
            }
        });
    }

    /** A focusable component inside the content of a window. */
    private static java.awt.Component focusable(java.awt.Component content) {
        // Searches depth first: each child is tried before its descendants, and the first
        // focusable component wins. Returns null when nothing is focusable or the content is not a
        // Container.
        if (content instanceof java.awt.Container) {
            for (java.awt.Component c : ((java.awt.Container) content).getComponents()) {
                if (c.isFocusable()) {
                    return c;
                }
                java.awt.Component inner = focusable(c);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    @Test
    public void ctrlTabInAWindowMakesTheNextWindowTheActiveOne() throws Exception {
        final String first = image("first");
        final String second = image("second");
        final DialogWindow[] open = new DialogWindow[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.openFile(first);
                open[0] = window.getContext();
                window.openFile(second);
                open[1] = window.getContext();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Ctrl+Tab as a field of the active window gets it
                java.awt.Component content = focusable(((javax.swing.JInternalFrame) open[1].window).getContentPane().getComponent(0));
                assertTrue(content != null);
                // dispatchEvent delivers the Ctrl+Tab release to the component at once, on the
                // event thread.
                content.dispatchEvent(new java.awt.event.KeyEvent(content, java.awt.event.KeyEvent.KEY_RELEASED, 0,
                    java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_TAB, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            }
        });
        // An empty task waits until the selection change queued by the key handling has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(((javax.swing.JInternalFrame) open[0].window).isSelected());
        assertTrue(window.getContext() == open[0]);
    }

    @Test
    public void aFileNamedWithPrintIsOpenedAndPrinted() throws Exception {
        final String picture = image("print");
        final String[] args = {"-print", picture};
        // invokeLater, not invokeAndWait: the print dialog may block the event-thread task until
        // it closes, and the test thread must stay free to find and close it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                launcher.handleArguments(args, AppLauncher.parseArguments(args), window);
            }
        });
        // the print dialog (or, without a printer, the system's notice of that) comes up
        java.awt.Dialog print = null;
        // Polls up to 100 × 100 ms and takes any showing AWT dialog, keeping the last one found in
        // a pass.
        for (int i = 0; i < 100 && print == null; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing()) {
                    print = (java.awt.Dialog) w;
                }
            }
        }
        assertTrue(print != null);
        final java.awt.Dialog dialog = print;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The printed file must stay open as one window after the dialog is gone.
                assertEquals(1, window.getNodesAt(-1).length);
            }
        });
    }

    @Test
    public void aFileNamedWithFullscreenIsShownScreenSized() throws Exception {
        final String picture = image("fullscreen");
        final String[] args = {"-fullscreen", picture};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                launcher.handleArguments(args, AppLauncher.parseArguments(args), window);
                assertEquals(1, window.getNodesAt(-1).length);
                boolean screenSized = false;
                // Full screen shows up as a showing JWindow, owned by the frame, whose size equals
                // the screen size.
                for (java.awt.Window w : window.getFrame().getOwnedWindows()) {
                    screenSized |= w instanceof javax.swing.JWindow && w.isShowing()
                        && w.getSize().equals(w.getToolkit().getScreenSize());
                }
                assertTrue(screenSized);
                // back into its window
                window.getContext().window.setLayer(null);
            }
        });
    }

    @Test
    public void aFileNamedAtTheStartIsOpenedOnTheEventThread() throws Exception {
        final String picture = image("start");
        final String[] args = {picture};
        // The first queued task holds the event thread on this latch while handleArguments runs on
        // another thread. The latch is released after one second, and the task gives up after two.
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        final int[] during = {-1};
        // the event thread is busy (inserting the start page) while the main thread hands over
        // the files of the command line
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    busy.await(2, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                // Counted on the event thread right after the latch is released. A count of 0
                // shows that the open request was queued behind this task rather than carried out
                // on the other thread.
                during[0] = window.getNodesAt(-1).length;
            }
        });
        Thread main = new Thread(new Runnable() {
            public void run() {
                launcher.handleArguments(args, AppLauncher.parseArguments(args), window);
            }
        });
        main.start();
        Thread.sleep(1000);
        busy.countDown();
        // Waits up to ten seconds for the handing-over thread to end.
        main.join(10000);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals(1, window.getNodesAt(-1).length);
            }
        });
        // the window was not opened beside the busy event thread
        assertEquals(0, during[0]);
    }

    @Test
    public void exitStopsAtAWindowThatKeepsItsChanges() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A window with type code 1 whose tryClose refuses, as it would after Cancel.
                DialogWindow unsaved = new DialogWindow("unsaved", true, window) {
                    public byte getTypeCode() {
                        return 1;
                    }

                    public boolean tryClose() {
                        // the user answered Cancel to "save the changes?"
                        return false;
                    }
                };
                window.addFrame(unsaved);
                // exitProgram must return false and leave both the frame and the window open.
                assertFalse(window.exitProgram());
                assertEquals(1, window.getNodesAt(-1).length);
                assertTrue(window.getFrame().isDisplayable());
                // Closes the window so that @After starts from one frame with no inner windows.
                window.closeFrame(unsaved, true);
            }
        });
    }

    @Test
    public void aSecondStartHandsItsArgumentsToTheRunningOne() throws Exception {
        // Binding port 0 and closing the socket gives a port with no listener at that moment.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // The single-instance port is set for this test only; finally sets it back to 0.
        Settings.setProperty("SingleApplication", String.valueOf(port));
        try {
            // Nobody listens on the port yet, so the first launcher must fail to connect.
            assertFalse(launcher.connectToRunningInstance(new String[0]));
            launcher.handleArguments(new String[0], new HashSet(), window);

            AppLauncher second = new AppLauncher();
            // The second launcher reaches the first and hands over -handedover=yes, which must
            // then read back as the setting handedover.
            assertTrue(second.connectToRunningInstance(new String[] {"-handedover=yes", "-nosplash"}));
            assertEquals("yes", Settings.getProperty("handedover"));
        } finally {
            Settings.setProperty("SingleApplication", "0");
        }
    }

    @Test
    public void aSecondStartWithItsSplashEndsOnceItHandedOver() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        Settings.setProperty("SingleApplication", String.valueOf(port));
        try {
            assertFalse(launcher.connectToRunningInstance(new String[0]));
            launcher.handleArguments(new String[0], new HashSet(), window);

            // the README's second start: with its splash
            de.garrivik.kern.process.StartProcess.main(new String[] {"-splashed=yes"});
            // The running instance has taken -splashed=yes from the second start.
            assertEquals("yes", Settings.getProperty("splashed"));
            // no window and no watchdog of the second start is left to keep it running
            boolean running = true;
            // Polls up to 20 × 100 ms until no displayable window of the plain java.awt.Window
            // class is left and no thread is executing AppLauncher.run. Either one still present
            // keeps running true, and the assertion fails.
            for (int i = 0; i < 20 && running; i++) {
                Thread.sleep(100);
                running = false;
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    running |= w.getClass() == java.awt.Window.class && w.isDisplayable();
                }
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        running |= "unnamed.AppLauncher".equals(frame.getClassName()) && "run".equals(frame.getMethodName());
                    }
                }
            }
            assertFalse(running);
        } finally {
            Settings.setProperty("SingleApplication", "0");
        }
    }
}
