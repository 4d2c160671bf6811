/*
 * Starts the program's main window once for the whole class, then checks its state after logon,
 * the reuse of where-used lists, the building of one dialog, and the offline, online and
 * clear-cache commands of the file menu. All tests share the static window and may run in any
 * order, so counts are taken relative to the state found. Most of the Swing work runs inside
 * invokeAndWait, so the window is used on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as StartProcess starts it (without splash): the main window logged on to the demo
 * database with its start page; then online/offline and clearing the cache from the file menu.
 * Runs under Xvfb.
 */
public class ProgramStartTest {

    /**
     * Set on the event thread in start; it stays null when the class is skipped, which is why stop
     * checks it.
     */
    private static HostContext window;

    @BeforeClass
    public static void start() throws Exception {
        // Without a display, the assumption skips every test of the class instead of failing it.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The window is built on the event thread because constructing it creates Swing
                // components.
                window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
            }
        });
        // the logon ends in invokeLater; wait for it
        SwingUtilities.invokeAndWait(new Runnable() {
            // The event queue runs tasks in order, so this empty task finishes only after the
            // logon's earlier invokeLater task has run.
            public void run() {
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        if (window != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Open frames are closed before the main frame itself is disposed.
                    window.closeAllFrames();
                    window.getFrame().dispose();
                }
            });
        }
    }

    @Test
    public void startShowsTheMainWindowLoggedOnWithItsStartPage() {
        assertTrue(window.getFrame().isVisible());
        assertTrue(window.getStrings().isConnected());
        assertTrue(window.getJMenuBar().getMenuCount() >= 4);
        assertEquals(1, window.getNodesAt(13).length);
        assertTrue(window.getFrame().getTitle().startsWith(Resources.getString("KmTree07")));
    }

    @Test
    public void aWhereUsedListIsOpenedOnceForEachKindAndSubject() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The count is taken first because another test may already have opened lists
                // here.
                int before = window.getNodesAt(14).length;
                ChildList list = new ChildList(new Object[] {new TreeNodeDescriptor((byte) 2, 1, "Entry", null, 0, null, 0, null, 0, false)});
                window.addElement("KrUsage00", list, null, ValueType.KIND_H, false, "Subject");
                // The same kind and subject a second time reuses the open list, so the count rises
                // only by one; another subject and another kind each add one, giving before + 3.
                window.addElement("KrUsage00", list, null, ValueType.KIND_H, false, "Subject");
                assertEquals(before + 1, window.getNodesAt(14).length);
                window.addElement("KrUsage00", list, null, ValueType.KIND_H, false, "Other");
                window.addElement("KrUsage00", list, null, ValueType.KIND_D, false, "Subject");
                assertEquals(before + 3, window.getNodesAt(14).length);
            }
        });
    }

    @Test
    public void theLogonDialogOfTheDemoDatabaseIsBuilt() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ComponentNode logon = XmlDialogs.loadFromPath("kern/process/resources/diaConnectDemo.xml");
                assertTrue(logon.getComponent2() != null);
                assertTrue(logon.findByKey("DlCon04").getComponent2() != null);
                // The loaded dialog is destroyed so it does not outlive the test.
                logon.destroy();
            }
        });
    }

    /**
     * Returns the first file-menu item whose action command matches, or null; separators come back
     * from getItem as null and are skipped.
     */
    private static javax.swing.JMenuItem fileMenuItem(String command) {
        javax.swing.JMenu file = window.getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            if (file.getItem(i) != null && command.equals(file.getItem(i).getActionCommand())) {
                return file.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void offlineAndOnlineAgainAndClearCache() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The same command toggles the mode, so sending it twice goes offline and then
                // online again.
                window.handleText("M2Mode02");
                assertFalse(window.getStrings().isConnected());
                // offline the file menu offers "work online" and no clearing of the cache
                assertEquals(Resources.getString("M2Mode03"), fileMenuItem("M2Mode02").getText());
                assertTrue(fileMenuItem("M2Cache00") == null || !fileMenuItem("M2Cache00").isVisible());
                window.handleText("M2Mode02");
            }
        });
        // A separate invokeAndWait lets events queued while going online run before the checks.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(window.getStrings().isConnected());
                assertEquals(Resources.getString("M2Mode02"), fileMenuItem("M2Mode02").getText());
                // Clearing the cache must leave the connection in place.
                window.handleText("M2Cache00");
                assertTrue(window.getStrings().isConnected());
            }
        });
    }
}
