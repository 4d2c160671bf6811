/*
 * Drives the start page and the start list of the Swing program end to end, against the demo
 * database logged on as Customizer. The class setup builds one HostContext on the event dispatch
 * thread, and every test reuses it through the static window field. Each test does its Swing work
 * inside invokeAndWait blocks. Where a step shows a dialog, a daemon helper thread started
 * beforehand polls the open windows every 100 ms and answers the dialog on the EDT. Persistence is
 * checked by logging on again through a fresh DemoLogonProcess and reading the stored entries
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.List;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start page of the program logged on to the demo database as Customizer: its layout is kept
 * in the user's favourites and comes back, and the start list adds, moves and deletes entries.
 * Runs under Xvfb.
 */
public class StartPageTest {

    /**
     * Shared by all tests and set once in start on the EDT. It stays null when the class is
     * skipped for lack of a display, which is why stop checks it.
     */
    private static HostContext window;

    @BeforeClass
    public static void start() throws Exception {
        // An assumption failure here skips every test in the class rather than failing them.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        // The arguments are parsed before the context is built, because the construction below
        // runs after this line.
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Built on the EDT because it creates Swing components; launcher is final so the
                // anonymous Runnable can capture it.
                window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
            }
        });
        // An empty task queued after construction returns only once every event queued before it
        // has been handled, including any that construction posted with invokeLater, so the tests
        // start on a settled UI.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        if (window != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Inner frames are closed before the main frame is disposed, all on the EDT.
                    window.closeAllFrames();
                    window.getFrame().dispose();
                }
            });
        }
    }

    /**
     * Turns the checked ServiceException into an unchecked one so it can be called inside
     * Runnable.run, which can't throw checked exceptions.
     */
    private static DemoLogonProcess demo() {
        try {
            return new DemoLogonProcess();
        } catch (ServiceException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocks until r has run on the EDT; a failed assertion inside r comes back as an
     * InvocationTargetException, which the test's throws clause passes on to JUnit.
     */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Depth-first search that checks c itself before its children and returns the first
     * JInternalFrame whose title equals title, or null; title must not be null.
     */
    private static JInternalFrame findFrame(Component c, String title) {
        if (c instanceof JInternalFrame && title.equals(((JInternalFrame) c).getTitle())) {
            return (JInternalFrame) c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                JInternalFrame f = findFrame(children[i], title);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void layoutIsKeptAndComesBack() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Session2 session = window.getStrings();
                // The dialog model's segmentCount is used as the user field of the stored entry.
                int user = session.getDialogModel().segmentCount;
                // Stores one entry of type 10 with objectId 1 and the text "20,30,330,220"; the
                // asserts below show that its first two numbers become the frame's x and y.
                session.getSelection().putEntry(new ListEntry((byte) 10, 1, -1, user, "20,30,330,220"));
                ProcessStartFrame page = new ProcessStartFrame(window, true, null, false);
                // The panel frame is looked up by its title, taken from the resource key M2View11.
                JInternalFrame processes = findFrame(page.getContentPane(), Resources.getString("M2View11"));
                assertNotNull(processes);
                assertEquals(20, processes.getX());
                assertEquals(30, processes.getY());
                // Moves the frame so that the stored text must change from "20,30," to "50,60,".
                processes.setLocation(50, 60);
                // stored on close of the page
                assertNull(page.serializeFrames(session));
                // Released only after serializeFrames, so the new place is written first.
                page.release();

                // a new logon reads the panel back with its new place
                DemoLogonProcess again = demo();
                // The test treats a null result of logon as a successful logon.
                assertNull(again.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
                ListEntry[] panels = again.getSelection().selectEntries(10);
                assertNotNull(panels);
                assertEquals(1, panels.length);
                assertEquals(1, panels[0].objectId);
                // Only x and y are checked, as the text prefix; the text doubles as the failure
                // message.
                assertTrue(panels[0].text, panels[0].text.startsWith("50,60,"));
            }
        });
    }

    @Test
    public void firstPanelIsAddedFromTheWelcomePicture() throws Exception {
        // A one-element array lets the separate EDT Runnables share the page, since locals they
        // capture must be final.
        final ProcessStartFrame[] page = new ProcessStartFrame[1];
        onEdt(new Runnable() {
            public void run() {
                // without stored panels the page shows the welcome picture
                clearPanels(window.getStrings().getSelection());
                page[0] = new ProcessStartFrame(window, true, null, false);
                assertNull(findFrame(page[0].getContentPane(), Resources.getString("M2View11")));
            }
        });
        // the dialog of KrWelco07 (diaListSearch.xml) is confirmed with its first kind, processes
        Thread ok = new Thread(new Runnable() {
            public void run() {
                // Up to 100 rounds of 100 ms, about ten seconds; after that the thread ends
                // without clicking.
                for (int n = 0; n < 100; n++) {
                    Window[] all = Window.getWindows();
                    for (int i = 0; i < all.length; i++) {
                        if (all[i] instanceof JDialog && all[i].isShowing()) {
                            // The dialog is recognised by a button whose action command is "1".
                            final JButton button = button(all[i], "1");
                            if (button != null) {
                                // Queued with invokeLater so this thread never waits on the EDT,
                                // which is busy inside handleUnknownCommand while the dialog is
                                // up.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        button.doClick();
                                    }
                                });
                                // One click is enough, so the thread stops after it.
                                return;
                            }
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // Daemon, so a thread still polling can't keep the JVM alive after the tests.
        ok.setDaemon(true);
        // Started before the EDT call below, so it is already polling when the dialog appears.
        ok.start();
        onEdt(new Runnable() {
            public void run() {
                page[0].handleUnknownCommand("KrWelco07");
                // Once the dialog is confirmed, the panel frame exists and one type-10 entry with
                // objectId 1 is stored.
                assertNotNull(findFrame(page[0].getContentPane(), Resources.getString("M2View11")));
                ServerRecord set = window.getStrings().getSelection();
                ListEntry[] panels = set.selectEntries(10);
                assertEquals(1, panels.length);
                assertEquals(1, panels[0].objectId);
                // Cleared again so the next test starts from the welcome picture.
                clearPanels(set);
                page[0].release();
            }
        });
    }

    @Test
    public void tasksPanelListsTheUsersAssignedTaskInTheUsersLanguage() throws Exception {
        final ProcessStartFrame[] page = new ProcessStartFrame[1];
        // Read off the EDT before any change, so the finally block can hand the same value back to
        // setLanguage.
        final String language = window.getStrings().getVersion();
        // the dialog of New task gets Miller as responsible text and is assigned (state 40), then
        // the dialog of KrWelco07 is confirmed with Tasks chosen
        Thread ok = new Thread(new Runnable() {
            public void run() {
                for (int n = 0; n < 100; n++) {
                    for (final Window w : Window.getWindows()) {
                        // The task dialog is recognised by a button with action command DlRespo01
                        // inside a showing dialog.
                        final JButton choose = w instanceof JDialog && w.isShowing() ? button(w, "DlRespo01") : null;
                        if (choose != null) {
                            try {
                                // invokeAndWait here waits until the text is set and DbAssig00 is
                                // clicked. The loop then goes on without returning, so the list
                                // dialog can still be answered later.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        ((javax.swing.JTextField) find(choose.getParent(), javax.swing.JTextField.class)).setText("Miller");
                                        button(w, "DbAssig00").doClick();
                                    }
                                });
                            } catch (Exception e) {
                                return;
                            }
                        }
                        // Any showing dialog that holds a JList is taken for the KrWelco07 dialog.
                        final javax.swing.JList list = w instanceof JDialog && w.isShowing() ? (javax.swing.JList) find(w, javax.swing.JList.class) : null;
                        if (list != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < list.getModel().getSize(); i++) {
                                        // Entries are compared by their string form with the
                                        // resource text DlMass02; if several match, the last one
                                        // stays selected.
                                        if (Resources.getString("DlMass02").equals(String.valueOf(list.getModel().getElementAt(i)))) {
                                            list.setSelectedIndex(i);
                                        }
                                    }
                                    button(w, "1").doClick();
                                }
                            });
                            // The thread ends after the list dialog, the last one it answers.
                            return;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        ok.setDaemon(true);
        ok.start();
        onEdt(new Runnable() {
            public void run() {
                Session2 session = window.getStrings();
                // a user working in English, the demo database's language 1
                session.setLanguage("EN");
                // a new task of the task window (Extras > Tasks > New task)
                new MenuActionListener(window).actionPerformed(new ActionEvent(window, 0, "DlMass02"));
                // Every TaskFrame among the open windows from getNodesAt(-1) gets DbCreat02; a
                // null result skips the loop.
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TaskFrame) {
                        ((TaskFrame) open[i]).handleUnknownCommand("DbCreat02");
                    }
                }
                clearPanels(session.getSelection());
                page[0] = new ProcessStartFrame(window, true, null, false);
            }
        });
        // A second EDT call, so the task created above is in place before the panel is added.
        onEdt(new Runnable() {
            public void run() {
                page[0].handleUnknownCommand("KrWelco07");
                ServerRecord set = window.getStrings().getSelection();
                javax.swing.JTable table = (javax.swing.JTable) find(page[0].getContentPane(), javax.swing.JTable.class);
                String state = null;
                // Keeps column 4 of the last row whose column 2 is Miller. With no such row, state
                // stays null and the assert below fails.
                for (int r = 0; r < table.getRowCount(); r++) {
                    state = "Miller".equals(String.valueOf(table.getValueAt(r, 2))) ? String.valueOf(table.getValueAt(r, 4)) : state;
                }
                // the panel lists it with its state as the audit states name it in the user's language
                try {
                    // The expected text is read while the language is still EN, for example "40 -
                    // " followed by the name getText returns for 40.
                    assertEquals("40 - " + window.getStrings().getText(40, true), state);
                } finally {
                    // Restores the language even when the assertion fails.
                    window.getStrings().setLanguage(language);
                }
                clearPanels(set);
                page[0].release();
            }
        });
    }

    @Test
    public void mailOutboxShowsTheKeptMailInTheUsersLanguage() throws Exception {
        final ProcessStartFrame[] page = new ProcessStartFrame[1];
        final Session2 session = window.getStrings();
        final String language = session.getVersion();
        // The current record 16 is kept so that finally can put it back.
        final Persistable settings = session.getRecord(16, 1);
        // mail is set up, and a comment mail with a later send date is kept
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        // The mail object comes from getGroup2(15) and is filled in below before it is stored as
        // record 55.
        ScheduledMail comment = session.getGroup2(15);
        comment.person = new Participant("Customizer", "customizer@example.com", 0, "Customizer", -1, -1, false);
        comment.addParameter(new Participant("Anna Berg", "anna.berg@example.com", 0, null, -1, -1, false));
        // Three days ahead: 3 * 24 * 3600 * 1000 = 259,200,000 ms; the 3L makes the product long.
        comment.sendDate = System.currentTimeMillis() + 3L * 24 * 3600 * 1000;
        session.replaceRecord(55, comment);
        // the dialog of KrWelco07 is confirmed with Mail outbox chosen
        Thread ok = new Thread(new Runnable() {
            public void run() {
                for (int n = 0; n < 100; n++) {
                    for (final Window w : Window.getWindows()) {
                        // The first showing dialog that holds a JList is taken for the KrWelco07
                        // dialog; the wanted entry is matched by the resource text KrMailO00.
                        final javax.swing.JList list = w instanceof JDialog && w.isShowing() ? (javax.swing.JList) find(w, javax.swing.JList.class) : null;
                        if (list != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < list.getModel().getSize(); i++) {
                                        if (Resources.getString("KrMailO00").equals(String.valueOf(list.getModel().getElementAt(i)))) {
                                            list.setSelectedIndex(i);
                                        }
                                    }
                                    button(w, "1").doClick();
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        ok.setDaemon(true);
        ok.start();
        onEdt(new Runnable() {
            public void run() {
                // a user working in English, the demo database's language 1
                session.setLanguage("EN");
                clearPanels(session.getSelection());
                page[0] = new ProcessStartFrame(window, true, null, false);
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // The try makes sure the language, record 16, the panels and the page are put back
                // even when an assertion fails.
                try {
                    page[0].handleUnknownCommand("KrWelco07");
                    javax.swing.JTable table = (javax.swing.JTable) find(page[0].getContentPane(), javax.swing.JTable.class);
                    // the first fill names the mail's type and origin in the user's language, as Refresh does
                    assertEquals(1, table.getRowCount());
                    // The expected texts are English because the language was set to EN in the
                    // previous EDT call.
                    assertEquals("Document", String.valueOf(table.getValueAt(0, 0)));
                    assertEquals("Comment", String.valueOf(table.getValueAt(0, 1)));
                } finally {
                    session.setLanguage(language);
                    try {
                        session.replaceRecord(16, settings);
                    } catch (ServiceException e) {
                        // Wrapped because Runnable.run can't throw the checked ServiceException.
                        throw new IllegalStateException(e);
                    }
                    clearPanels(session.getSelection());
                    page[0].release();
                }
            }
        });
    }

    /** Takes the start page's panels (entries of type 10) out of the user's settings. */
    private static void clearPanels(ServerRecord set) {
        // Instead of deleting type 10 directly, the entries returned for -1 and -2 are saved, the
        // set is emptied with allocateEntries(0), and the saved entries are put back. Anything
        // outside these two selections is dropped, and null selections are skipped.
        ListEntry[] below = set.selectEntries(-1);
        ListEntry[] above = set.selectEntries(-2);
        set.allocateEntries(0);
        for (int i = 0; below != null && i < below.length; i++) {
            set.putEntry(below[i]);
        }
        for (int i = 0; above != null && i < above.length; i++) {
            set.putEntry(above[i]);
        }
    }

    /**
     * The same depth-first walk as findFrame, but it matches on the button's action command, which
     * must not be null.
     */
    private static JButton button(Component c, String command) {
        if (c instanceof JButton && command.equals(((JButton) c).getActionCommand())) {
            return (JButton) c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                JButton found = button(children[i], command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startListChooserHoldsTheProcessTree() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                try {
                    Session2 session = window.getStrings();
                    // A new group named Lager in the language from getLanguage2. Its id comes back
                    // as the data of the replaceRecord result.
                    ProcessNodeRecord group = new ProcessNodeRecord(-1, session.getLanguage2(), "Lager", "", false, false, 1);
                    int id = StringUtils.toInt(session.replaceRecord(63, group).data);
                    ProcessTreeView tree = window.getSession().tableView;
                    // Refreshed so that the tree built next contains the new group.
                    tree.refresh();
                    // DbAdd01 and the open of an entry without a process show the tree to choose from
                    MenuTreeNode root = tree.buildTreeRoot(false);
                    assertNotNull(root.findById(id, null));
                    // buildTreeRoot(false) gives a separate root, not the view's own root node.
                    assertTrue(root != tree.getRootNode());
                    // The group is removed again, but only when the asserts passed.
                    session.deleteRange(63, id);
                } catch (ServiceException e) {
                    // An AssertionError makes a ServiceException show up as a test failure.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void startListAddsMovesAndDeletesEntries() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The start-list panel and its list _SL01; tableId 1 matches the selectEntries(1)
                // read back from the server below.
                ComponentNode panel = XmlDialogs.loadFromPath("kern/process/resources/comStartList.xml");
                ComponentNode list = panel.findByKey("_SL01");
                list.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(1));
                // Called for its effect before the listener is created; the result is not used.
                panel.getComponent2();
                DbActionListener listener = new DbActionListener(panel, window);

                // Each attach gets a search dialog with one process chosen; P1 with id 11 and P2
                // with id 12 go into the list in that order.
                listener.attach(chosen("P1", 11));
                listener.attach(chosen("P2", 12));
                // The same list object is read after each action below, so the asserts rely on it
                // being the list the listener changes.
                List entries = (List) list.getVecData();
                assertEquals(2, entries.size());
                ListEntry first = (ListEntry) entries.get(0);
                ListEntry second = (ListEntry) entries.get(1);
                assertTrue(first.sortOrder > 0 && second.sortOrder > 0);

                // moving the first entry up is refused: it stays in place
                select(list, first);
                listener.actionPerformed(new ActionEvent(this, 0, "MpUp00"));
                assertEquals(first, entries.get(0));

                select(list, second);
                listener.actionPerformed(new ActionEvent(this, 0, "MpUp00"));
                assertEquals(second, entries.get(0));
                assertEquals(first, entries.get(1));

                // second is now at index 0, so its delete leaves first alone in the list.
                select(list, second);
                listener.actionPerformed(new ActionEvent(this, 0, "DbDelet00"));
                assertEquals(1, entries.size());
                assertEquals(first, entries.get(0));

                // the server keeps only the remaining favourite
                DemoLogonProcess again = demo();
                assertNull(again.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
                ListEntry[] stored = again.getSelection().selectEntries(1);
                assertNotNull(stored);
                assertEquals(1, stored.length);
                // 11 is the id given to P1 in chosen.
                assertEquals(11, stored[0].objectId);
                // The listener is released before the panel it was built on is destroyed.
                listener.release();
                panel.destroy();
            }
        });
    }

    @Test
    public void anEntryAddedTwiceIsRemoved() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                ComponentNode panel = XmlDialogs.loadFromPath("kern/process/resources/comStartList.xml");
                ComponentNode list = panel.findByKey("_SL01");
                list.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(1));
                panel.getComponent2();
                DbActionListener listener = new DbActionListener(panel, window);
                // P3 (id 13) is added first, so it sits at index 0 when the delete below runs.
                listener.attach(chosen("P3", 13));
                listener.attach(chosen("P4", 14));
                // the second add of P3 finds it in the list (DlFavEx00); messages are closed
                Thread closer = closeMessages();
                listener.attach(chosen("P3", 13));
                List entries = (List) list.getVecData();
                // The duplicate add leaves the count at 2.
                assertEquals(2, entries.size());
                select(list, (ListEntry) entries.get(0));
                listener.actionPerformed(new ActionEvent(this, 0, "DbDelet00"));
                assertEquals(1, entries.size());

                // the server keeps P4 only
                DemoLogonProcess again = demo();
                assertNull(again.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
                ListEntry[] stored = again.getSelection().selectEntries(1);
                // Only checks that no stored entry has id 13; a null result passes.
                for (int i = 0; stored != null && i < stored.length; i++) {
                    assertTrue(stored[i].objectId != 13);
                }
                // The last entry is deleted too, so no start-list entries of this test remain
                // stored.
                select(list, (ListEntry) entries.get(0));
                listener.actionPerformed(new ActionEvent(this, 0, "DbDelet00"));
                // Stops the closer before its 300 rounds are up.
                closer.interrupt();
                listener.release();
                panel.destroy();
            }
        });
    }

    /** Closes the message boxes shown until interrupted. */
    private static Thread closeMessages() {
        Thread closer = new Thread(new Runnable() {
            public void run() {
                // Up to 300 rounds of 100 ms, about 30 seconds, unless interrupted. It does not
                // stop after the first message, so several messages in a row are closed.
                for (int n = 0; n < 300; n++) {
                    for (Window w : Window.getWindows()) {
                        final javax.swing.JOptionPane message = w instanceof JDialog && w.isShowing() ? (javax.swing.JOptionPane) find(w, javax.swing.JOptionPane.class) : null;
                        if (message != null) {
                            // A dialog built around a JOptionPane closes when the pane's value
                            // changes, so setting OK_OPTION closes it as if OK had been pressed.
                            message.setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION));
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        return closer;
    }

    /**
     * Depth-first search for the first component that is an instance of type, checking c itself
     * first; components that are not Containers have no children.
     */
    private static Component find(Component c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            Component found = find(children[i], type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The search dialog of DbAdd01 with a process chosen in its tree. */
    private static ComponentNode chosen(String name, int id) {
        // The search dialog's tree _TS000 gets tableId 1 and, as its selection, a node carrying
        // name and id. That id is what ends up as the entry's objectId, e.g. 11 for P1.
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
        ComponentNode tree = dialog.findByKey("_TS000");
        tree.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(1));
        tree.setAttributeByKey(AttributeKey.select, new MenuTreeNode(name, id, (byte) 2, false));
        return dialog;
    }

    private static void select(ComponentNode list, ListEntry entry) {
        // The list's value becomes a one-element array holding the entry; isEditable is then
        // called for its effect, and its result is discarded.
        list.setValueObject(new Object[] {entry});
        list.isEditable();
    }

    @Test
    public void goingOfflineResetsTheStartPage() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // File > Work offline (M2Mode02): the start page shows its picture and title again
                window.handleCommand("M2Mode02");
                assertTrue(!window.getStrings().isConnected());
                // The first window from getNodesAt(13) must carry the title from the resource key
                // KrStart00.
                DialogWindow page = window.getNodesAt(13)[0];
                assertEquals(Resources.getString("KrStart00"), page.getTitle3());
                // and back online (logged on again, without a dialog)
                window.handleCommand("M2Mode02");
                assertTrue(window.getStrings().isConnected());
            }
        });
    }
}
