/*
 * Drives the task window, the task table controller, the skills window and the new-task mask
 * against one HostContext, built before the tests and shared through a static field. Most steps
 * run on the event thread through invokeAndWait, and a failed checked call is rethrown as
 * AssertionError there. Where a click opens a modal dialog, the click is queued with invokeLater
 * and the test thread polls Window.getWindows with sleeps to find and answer the dialog. Tasks and
 * skills are stored through the session's replaceRecord before the windows that list them are
 * opened. Small recursive helpers find tables, buttons, labelled fields and text fields in the
 * component trees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task window (extras menu DlMass02) and the task table of the dialogs, in the program logged
 * on to the demo database as Customizer. Runs under Xvfb.
 */
public class TaskTest {

    /**
     * Stays null when the display is headless or the constructor fails, which is why stop checks
     * it before closing.
     */
    private static HostContext window;

    @BeforeClass
    public static void start() throws Exception {
        // An assumption failing in a BeforeClass method skips every test of the class.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        // The arguments are parsed before the window is built on the event thread.
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
            }
        });
        // The empty task returns only after the event thread has run everything queued before it,
        // so events posted while the window was built have been handled before any test starts.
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
                    window.closeAllFrames();
                    window.getFrame().dispose();
                }
            });
        }
    }

    /**
     * Searches depth first, checking c itself before its children in their order, and returns the
     * first JTable found or null.
     */
    private static JTable findTable(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                JTable t = findTable(children[i]);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void taskWindowAddsNewTasksAndUpdatesKnownOnes() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The loop does not stop at a match, so if several TaskFrames are open the last
                // one in the array is used.
                new MenuActionListener(window).actionPerformed(new ActionEvent(this, 0, "DlMass02"));
                DialogWindow[] open = window.getNodesAt(-1);
                TaskFrame frame = null;
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TaskFrame) {
                        frame = (TaskFrame) open[i];
                    }
                }
                assertNotNull(frame);
                JTable table = findTable(frame.getContentPane());
                assertNotNull(table);
                // Row counts are checked relative to this one, since the shared database and
                // window may already hold tasks.
                int rows = table.getRowCount();

                // opening or the mail history without a selected row does nothing
                frame.actionPerformed(new ActionEvent(this, 0, "DbOpenT00"));
                frame.actionPerformed(new ActionEvent(this, 0, "_mail"));
                assertEquals(rows, table.getRowCount());

                Record task = new Record(9001, 7, (byte) 3);
                task.displayText = "Check the process";
                task.iconName = "Customizer";
                task.weight = 30;
                task.mode = 2;
                // Mode 2 announces a task as new: the table gains one row.
                frame.onSelect(task, 2);
                assertEquals(rows + 1, table.getRowCount());

                // a changed task of the same key updates its row
                task.displayText = "Release the process";
                // The same record with mode 0 must change its row in place, so the count stays one
                // above the start and column 2 shows the new text.
                frame.onSelect(task, 0);
                assertEquals(rows + 1, table.getRowCount());
                boolean found = false;
                for (int r = 0; r < table.getRowCount(); r++) {
                    // Using |= goes through every row instead of stopping at the first match.
                    found |= "Release the process".equals(table.getValueAt(r, 2));
                }
                assertTrue(found);
                // assigning the shown task announces it as new again: it keeps its one row
                frame.onSelect(task, 2);
                assertEquals(rows + 1, table.getRowCount());

                // an unknown task given as a change is added
                frame.onSelect(new Record(9002, 7, (byte) 3), 0);
                assertEquals(rows + 2, table.getRowCount());
            }
        });
    }

    @Test
    public void anAssignedTaskIsReadBackWithItsState() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    Session2 session = window.getStrings();
                    // a new task of the task window (DbCreat02), then assigned (state 40)
                    Record task = new Record(-1, -1, (byte) 4);
                    task.weight = 30;
                    task.displayText = "Lieferant pr\u00fcfen";
                    task.color = session.getUserName();
                    task.kind = StringUtils.toInt(session.replaceRecord(46, task).firstValue());
                    task.weight = 40;
                    session.replaceRecord(46, task);
                    // setValues is called before getItem so that the list read back includes the
                    // task stored above.
                    session.setValues(46, null, false);
                    ChildList tasks = session.getItem(46, false);
                    boolean found = false;
                    for (int i = 0; i < tasks.childCount(); i++) {
                        found |= ((FileEntry) tasks.children[i]).code == task.kind;
                    }
                    assertTrue(found);
                    assertNotNull(session.getText(40, true));
                    assertNotNull(session.getText(71, false));
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The text field showing the text. */
    private static javax.swing.text.JTextComponent textField(Component c, String text) {
        // Matches only a text component whose whole text equals the given text, searching depth
        // first and returning null when none matches.
        if (c instanceof javax.swing.text.JTextComponent && text.equals(((javax.swing.text.JTextComponent) c).getText())) {
            return (javax.swing.text.JTextComponent) c;
        }
        // A component that is not a Container has no children, so the search ends there.
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            javax.swing.text.JTextComponent t = textField(children[i], text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void typingIntoTheOpenTaskMakesClosingAsk() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // a task of Customizer, as the New task dialog saves it
                    Record task = new Record(-1, -1, (byte) 4);
                    task.weight = 30;
                    task.displayText = "Angebot einholen";
                    task.color = window.getStrings().getUserName();
                    task.iconName = window.getStrings().getUserName();
                    window.getStrings().replaceRecord(46, task);
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
                new MenuActionListener(window).actionPerformed(new ActionEvent(this, 0, "DlMass02"));
                TaskFrame frame = null;
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TaskFrame) {
                        frame = (TaskFrame) open[i];
                    }
                }
                // The table is reloaded so that the task stored just above is listed.
                frame.handleUnknownCommand("_actualize");
                JTable table = findTable(frame.getContentPane());
                for (int r = 0; r < table.getRowCount(); r++) {
                    // Every matching row is selected in turn, so if several rows hold this text
                    // the last one stays selected.
                    if ("Angebot einholen".equals(String.valueOf(table.getValueAt(r, 2)))) {
                        table.changeSelection(r, 2, false, false);
                    }
                }
                // opened for change (Open measure), the user types into the task's text
                frame.handleUnknownCommand("DbOpenT00");
                javax.swing.text.JTextComponent text = textField(frame.getContentPane(), "Angebot einholen");
                // The typed key is dispatched straight to the field, which is what marks the
                // opened form as changed. setText alone does not.
                text.dispatchEvent(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, 's'));
                // what tryClose (File > Exit) asks about before it closes the window
                assertTrue(frame.isDetailOpen());
                // Closing with the flag set ends the test with the window closed.
                window.closeFrame(frame, true);
            }
        });
    }

    @Test
    public void taskTableReloadsTheUserTasks() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/comStartTable.xml");
                TaskDialogController controller = new TaskDialogController(dialog, window);
                controller.actionPerformed(new ActionEvent(this, 0, "M2Aktua00"));
                // The controller's refresh fills the table field's data, and a null value is
                // counted as zero rows.
                Object rows = dialog.findByKey("_TF001").getVecData();
                int expected;
                try {
                    expected = window.getStrings().getItem(86, false).childCount();
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
                assertEquals(expected, rows == null ? 0 : ((List) rows).size());
                // The controller is released before the dialog is destroyed.
                controller.release();
                dialog.destroy();
            }
        });
    }

    @Test
    public void skillsWindowListsTheSkillsOfTheUsersWithTheirTaskButtons() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    Session2 session = window.getStrings();
                    // a skill resource (M2Resou00) with the user Customizer on its users tab
                    TableRow skill = new TableRow(-1, session.getVersion(), "Schweissen", null, 0, null, false, false, false, 0);
                    skill.shortTextBinaryData = session.getConnection();
                    int id = StringUtils.toInt(session.replaceRecord(10, skill).firstValue());
                    skill = (TableRow) session.update(10, id, null).data;
                    skill.locked = true;
                    // Room for one item is allocated before index 0 is set.
                    skill.allocatePrimaryItems(1);
                    skill.setPrimaryItem(0, new ColumnSpec(-1, 1, "Customizer", false, 0L, 0, 0, "", ""));
                    session.replaceRecord(10, skill);
                    // This makes the user list of the skills, read by the skills window, include
                    // the new skill.
                    session.setValues(86, null, false);
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
                // Extras > Skills (M2Skill00): a window of the skills, driven by TaskDialogController
                new MenuActionListener(window).actionPerformed(new ActionEvent(this, 0, "M2Skill00"));
                TableDialogFrame frame = null;
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TableDialogFrame) {
                        frame = (TableDialogFrame) open[i];
                    }
                }
                assertNotNull(frame);
                JTable table = findTable(frame.getContentPane());
                int rows = table.getRowCount();
                // Column 0 holds the skill name, and at least the skill stored above must be
                // listed.
                assertTrue(rows > 0);
                boolean found = false;
                for (int r = 0; r < rows; r++) {
                    found |= "Schweissen".equals(String.valueOf(table.getValueAt(r, 0)));
                }
                assertTrue(found);
                // Both task buttons must exist in the skills window's dialog.
                assertNotNull(frame.dialog.findByKey("DbCreat02"));
                assertNotNull(frame.dialog.findByKey("DbCreat03"));
                // Refresh (M2Aktua00) reads the skills again
                JButton refresh = button(frame.getContentPane(), "M2Aktua00");
                // doClick runs the refresh on this thread, so the count can be compared right
                // after it. It must be unchanged.
                refresh.doClick();
                assertEquals(rows, table.getRowCount());
                window.closeAllFrames();
            }
        });
    }

    @Test
    public void aSkillLinkedToAProcessGivesOneTaskPerActivity() throws Exception {
        // This one-element array carries the skills window out of the first invokeAndWait into the
        // later tasks.
        final TableDialogFrame[] shown = new TableDialogFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                int id;
                try {
                    Session2 session = window.getStrings();
                    // a process of two activities
                    Document2 doc = new Document2(-1, "Fertigung", session.getLanguage2());
                    doc.docVersion = 1;
                    doc.status = 2;
                    doc.parent = 1;
                    doc.creator = session.getUserName();
                    // The stored document's node number comes back in data and is used to look the
                    // document up, and its documentId keys the process.
                    int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
                    Process process = new Process(((Document2) session.search(node, -1, true, null).data).documentId, "Fertigung");
                    process.addChild(new Activity(-1, "Bestuecken", 0));
                    process.addChild(new Activity(-1, "Pruefen", 0));
                    session.replaceRecord(2, process);
                    // a skill of Customizer linked (DbChoos00 on the mask) to the process node
                    TableRow skill = new TableRow(-1, session.getVersion(), "Loeten", null, 0, null, false, false, false, 0);
                    skill.shortTextBinaryData = session.getConnection();
                    id = StringUtils.toInt(session.replaceRecord(10, skill).firstValue());
                    skill = (TableRow) session.update(10, id, null).data;
                    skill.locked = true;
                    // Linking the skill to the process node: the assertion after the store checks
                    // that the depth was kept.
                    skill.setDepth(node);
                    skill.allocatePrimaryItems(1);
                    skill.setPrimaryItem(0, new ColumnSpec(-1, 1, "Customizer", false, 0L, 0, 0, "", ""));
                    session.replaceRecord(10, skill);
                    session.setValues(86, null, false);
                    assertEquals(node, ((TableRow) session.update(10, id, null).data).depth);
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
                new MenuActionListener(window).actionPerformed(new ActionEvent(this, 0, "M2Skill00"));
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TableDialogFrame) {
                        shown[0] = (TableDialogFrame) open[i];
                    }
                }
                assertNotNull(shown[0]);
                JTable table = findTable(shown[0].getContentPane());
                int row = -1;
                for (int r = 0; r < table.getRowCount(); r++) {
                    if ("Loeten".equals(String.valueOf(table.getValueAt(r, 0)))) {
                        row = r;
                    }
                }
                assertTrue(row >= 0);
                table.setRowSelectionInterval(row, row);
                // The button for tasks from a skill is enabled only once the linked skill's row is
                // selected.
                assertTrue(button(shown[0].getContentPane(), "DbCreat03").isEnabled());
            }
        });
        // DbCreat03: the input dialog is confirmed, the mask lists one task per activity, its OK
        // closes it without a message
        final int[] tasks = {-1};
        // These flags are written on the event thread and read by the test thread after each
        // invokeAndWait returns.
        final boolean[] refused = {false};
        final boolean[] laidOut = {true};
        final java.awt.Window[] mask = new java.awt.Window[1];
        // The click is queued with invokeLater because it opens modal dialogs. invokeAndWait would
        // not return until they closed, and the polling below could not run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button(shown[0].getContentPane(), "DbCreat03").doClick();
            }
        });
        // Polls up to 100 times, 200 ms apart, until the mask has been found and closed. Each pass
        // looks at every showing dialog except the mask already found.
        for (int wait = 0; wait < 100 && (mask[0] == null || mask[0].isShowing()); wait++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    java.awt.Window[] all = java.awt.Window.getWindows();
                    for (int i = 0; i < all.length; i++) {
                        // A dialog with a table is the mask. The row count is taken as the number
                        // of tasks made, the layout of its text fields is checked, and its OK is
                        // clicked.
                        if (all[i] instanceof javax.swing.JDialog && all[i].isShowing() && all[i] != mask[0]) {
                            JTable list = findTable(all[i]);
                            if (list != null) {
                                tasks[0] = list.getRowCount();
                                mask[0] = all[i];
                                // the fields of the selected task are laid out below the list
                                java.util.List<javax.swing.JTextField> shownFields = new java.util.ArrayList<javax.swing.JTextField>();
                                textFields(all[i], shownFields);
                                for (javax.swing.JTextField field : shownFields) {
                                    laidOut[0] &= field.getWidth() > 0;
                                }
                                // Buttons are found by action command; "1" is the OK of each
                                // dialog here.
                                final JButton ok = button(all[i], "1");
                                // The OK is queued and not clicked here, so this pass returns
                                // before anything modal opened by the click can block it.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        ok.doClick();
                                    }
                                });
                            } else if (mask[0] != null) {
                                // "Please fill in all required fields"
                                refused[0] = true;
                                // Any other dialog after the mask counts as a refusal. It and the
                                // mask are both disposed so the loop ends.
                                all[i].dispose();
                                mask[0].dispose();
                            } else if (button(all[i], "1") != null) {
                                // due date and priority of the tasks
                                java.util.List<javax.swing.JTextField> fields = new java.util.ArrayList<javax.swing.JTextField>();
                                // Before the mask, a dialog with an OK is the input dialog. Its
                                // first three text fields, in the depth-first order textFields
                                // collects, get today's date, a priority of 2 and the user name.
                                textFields(all[i], fields);
                                fields.get(0).setText(StringUtils.formatGermanDate(System.currentTimeMillis()));
                                fields.get(1).setText("2");
                                fields.get(2).setText("Customizer");
                                final JButton ok = button(all[i], "1");
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        ok.doClick();
                                    }
                                });
                            } else {
                                // Dialogs of no known kind are closed so they cannot block the
                                // chain.
                                all[i].dispose();
                            }
                        }
                    }
                }
            });
        }
        // One task per activity: the process above has two.
        assertEquals(2, tasks[0]);
        assertTrue(laidOut[0] && !refused[0] && !mask[0].isShowing());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.closeAllFrames();
            }
        });
    }

    @Test
    public void aTaskKeepsItsCompletionDateAfterSaveRefreshAndReopening() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TaskFrame frame = openTask("Ware einlagern");
                JTable table = findTable(frame.getContentPane());
                // the completion date typed into the opened task's form is saved (M2Save00)
                field(frame.getContentPane(), Resources.getString("DlCDate01")).setText("15.12.2026");
                frame.actionPerformed(new ActionEvent(this, 0, "M2Save00"));
                // Column 4 holds a Date, which is formatted back to the typed text.
                assertEquals("15.12.2026", StringUtils.formatGermanDate((java.util.Date) table.getValueAt(row(table, "Ware einlagern"), 4)));
                // After the reload the row is looked up again, since its index may change.
                frame.actionPerformed(new ActionEvent(this, 0, "_actualize"));
                int r = row(table, "Ware einlagern");
                assertEquals("15.12.2026", StringUtils.formatGermanDate((java.util.Date) table.getValueAt(r, 4)));
                table.setRowSelectionInterval(r, r);
                // Reopening the task must show the saved date in the form again.
                frame.actionPerformed(new ActionEvent(this, 0, "DbOpenT00"));
                assertEquals("15.12.2026", field(frame.getContentPane(), Resources.getString("DlCDate01")).getText());
                window.closeAllFrames();
            }
        });
    }

    @Test
    public void openingTheTaskAgainAsksBeforeTheUnsavedInputIsDropped() throws Exception {
        final TaskFrame[] frame = new TaskFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = openTask("Lager zaehlen");
                javax.swing.text.JTextComponent date = field(frame[0].getContentPane(), Resources.getString("DlCDate01"));
                date.setText("16.12.2026");
                // the key typed marks the form as changed
                date.dispatchEvent(new java.awt.event.KeyEvent(date, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, '6'));
            }
        });
        // opened again (DbOpenT00, as Enter does) while the typed date is not saved
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame[0].actionPerformed(new ActionEvent(window, 0, "DbOpenT00"));
            }
        });
        final javax.swing.JOptionPane[] question = new javax.swing.JOptionPane[1];
        // Polls up to 25 times, 200 ms apart, for a showing dialog that holds a JOptionPane.
        for (int wait = 0; wait < 25 && question[0] == null; wait++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        if (w instanceof javax.swing.JDialog && w.isShowing() && question[0] == null) {
                            question[0] = find(w, javax.swing.JOptionPane.class);
                        }
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (question[0] != null) {
                    // No: the input is discarded
                    question[0].setValue(Integer.valueOf(javax.swing.JOptionPane.NO_OPTION));
                }
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.closeAllFrames();
            }
        });
        // The assertion comes after the cleanup so that a missing question still leaves no windows
        // open.
        assertNotNull(question[0]);
    }

    @Test
    public void aSavedTaskShowsResponsibleAndSubjectAsRefreshShowsThem() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TaskFrame frame = openTask("Regal pruefen");
                JTable table = findTable(frame.getContentPane());
                // Saving must already show the responsible text stored by openTask in column 6,
                // and a refresh must show the same value and the same subject in column 1.
                frame.actionPerformed(new ActionEvent(this, 0, "M2Save00"));
                int r = row(table, "Regal pruefen");
                String subject = String.valueOf(table.getValueAt(r, 1));
                assertEquals("Miller", table.getValueAt(r, 6));
                frame.actionPerformed(new ActionEvent(this, 0, "_actualize"));
                r = row(table, "Regal pruefen");
                assertEquals("Miller", table.getValueAt(r, 6));
                assertEquals(subject, String.valueOf(table.getValueAt(r, 1)));
                window.closeAllFrames();
            }
        });
    }

    @Test
    public void aRoleChosenAsResponsibleOfANewTaskIsStoredAndReadBack() throws Exception {
        final ComponentNode[] mask = new ComponentNode[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mask[0] = newTaskMask("Rolle waehlen");
            }
        });
        // Responsible as: Role opens the role chooser, where the root role is chosen and confirmed
        final javax.swing.JComboBox type = (javax.swing.JComboBox) mask[0].findByKey("_MM109").getComponent2();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                type.setSelectedIndex(1);
            }
        });
        final boolean[] chosen = {false};
        // Polls up to 50 times, 200 ms apart, for a showing dialog with a JTree. The first row is
        // selected, the OK is queued, and chosen stops further passes.
        for (int wait = 0; wait < 50 && !chosen[0]; wait++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        javax.swing.JTree roles = w instanceof javax.swing.JDialog && w.isShowing() ? find(w, javax.swing.JTree.class) : null;
                        if (roles != null && !chosen[0]) {
                            roles.setSelectionRow(0);
                            final JButton ok = button(w, "1");
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    ok.doClick();
                                }
                            });
                            chosen[0] = true;
                        }
                    }
                }
            });
        }
        // The wait gives the chooser time to close and the mask time to update before the check.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(chosen[0] && mask[0].findByKey("_MM108").getComponent2().isEnabled());
                try {
                    Record saved = MaskForms.saveMeasure(mask[0], mask[0], "M2Save00", window);
                    // The stored task's count must be 1 after saving with the chosen role.
                    assertEquals(1, ((Record) window.getStrings().update(46, saved.kind, null).data).getCount());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                mask[0].destroy();
            }
        });
    }

    @Test
    public void anInvalidCompletionDateIsRefusedWithItsMessageAndNothingIsStored() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ComponentNode mask = newTaskMask("Datum pruefen");
                // 12/31/2026 typed: the field refuses the '/'
                ((javax.swing.text.JTextComponent) mask.findByKey("_MM113").getComponent2()).setText("12");
                try {
                    MaskForms.saveMeasure(mask, mask, "M2Save00", window);
                    throw new AssertionError("stored");
                } catch (java.text.ParseException e) {
                    // The refusal must come as a ParseException whose message is the resource text
                    // for this case.
                    assertEquals(Resources.getStringOrDefault("DlCDate02", "12"), e.getMessage());
                } catch (ServiceException e) {
                    throw new AssertionError(e);
                }
                // The mask's object still has kind -1, so no store took place.
                assertEquals(-1, ((Record) mask.getAttributeByKey(ParamKey.object)).kind);
                mask.destroy();
            }
        });
    }

    /** The mask of a new task, as New task (DbCreat02) builds it. */
    private static ComponentNode newTaskMask(String text) {
        // Builds the task as the New task button would: kind -1 and the logged-on user. The key is
        // set on the mask so it is handled as that button's mask.
        Record task = new Record(-1, -1, (byte) 4);
        task.weight = 30;
        task.displayText = text;
        task.color = window.getStrings().getUserName();
        try {
            ComponentNode mask = MaskForms.buildMeasureMask(null, task, true, null, true, window, false);
            mask.setKey("DbCreat02");
            return mask;
        } catch (ServiceException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first component of the given type, c itself included; returns
     * null when there is none.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            T found = find(children[i], type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A task (as DbCreat02 makes it) with Miller as responsible text, shown in the task window and opened there (DbOpenT00). */
    private static TaskFrame openTask(String text) {
        // Stores the task, opens the task window, selects the task's row and opens it. row throws
        // AssertionError if the new task is not listed.
        Session2 session = window.getStrings();
        Record task = new Record(-1, -1, (byte) 4);
        task.weight = 30;
        task.displayText = text;
        // This title is the responsible text that the tests later expect in column 6.
        task.title = "Miller";
        task.color = session.getUserName();
        try {
            session.replaceRecord(46, task);
        } catch (ServiceException e) {
            throw new AssertionError(e);
        }
        new MenuActionListener(window).actionPerformed(new ActionEvent(window, 0, "DlMass02"));
        TaskFrame frame = null;
        DialogWindow[] open = window.getNodesAt(-1);
        for (int i = 0; open != null && i < open.length; i++) {
            if (open[i] instanceof TaskFrame) {
                frame = (TaskFrame) open[i];
            }
        }
        JTable table = findTable(frame.getContentPane());
        int r = row(table, text);
        table.setRowSelectionInterval(r, r);
        frame.actionPerformed(new ActionEvent(window, 0, "DbOpenT00"));
        return frame;
    }

    /**
     * Returns the first row whose column 2 equals the text. Only String values can match, and a
     * missing task fails the test.
     */
    private static int row(JTable table, String task) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (task.equals(table.getValueAt(r, 2))) {
                return r;
            }
        }
        throw new AssertionError("no task " + task);
    }

    /** The text field after the label with the given text, or inside the cell after it. */
    private static javax.swing.text.JTextComponent field(Component c, String label) {
        // At each level, a JLabel with exactly this text that has a following sibling selects the
        // first JTextField inside that sibling. Otherwise the search continues into each child in
        // turn.
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel) children[i]).getText()) && i + 1 < children.length) {
                List<javax.swing.JTextField> fields = new java.util.ArrayList<javax.swing.JTextField>();
                textFields(children[i + 1], fields);
                // Throws IndexOutOfBoundsException when the sibling holds no JTextField.
                return fields.get(0);
            }
            javax.swing.text.JTextComponent found = field(children[i], label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Appends every JTextField in depth-first order, nested ones included, and ignores other text
     * components. Callers rely on this order for field positions.
     */
    private static void textFields(Component c, List<javax.swing.JTextField> into) {
        if (c instanceof javax.swing.JTextField) {
            into.add((javax.swing.JTextField) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                textFields(child, into);
            }
        }
    }

    /**
     * Matches a JButton by action command, depth first; returns null when none matches.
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
    public void aTaskWithoutCategoryNameKeepsTheColumnsOfTheOthers() {
        String[] names = {"Audit", "Skill"};
        // The two entries differ in the byte argument, 1 against 6. The one built with 6 must have
        // an empty first column, and from column 2 on both rows must read the same.
        List named = (List) new FileEntry(1, 2, (byte) 1, "T", "P", "S", (short) 1, "O", "Src", 0L, 3, "L").buildRow(names);
        List unnamed = (List) new FileEntry(1, 2, (byte) 6, "T", "P", "S", (short) 1, "O", "Src", 0L, 3, "L").buildRow(names);
        assertEquals("", unnamed.get(0));
        assertEquals(named.subList(2, named.size()).toString(), unnamed.subList(2, unnamed.size()).toString());
    }
}
