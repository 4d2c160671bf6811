/*
 * Drives the audit planner of a running program window through its Swing components. A shared
 * window and session are set up once, along with an SMTP test server and the master data that
 * audits need. Each test stores its audits through the session, opens the planner by menu command,
 * selects rows by title and works the masks found in the component tree. It then checks the
 * results in the session, the tables or the mail server. Modal boxes are started with invokeLater
 * or a FutureTask, while the test thread polls for them and answers them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The audit planner (extras menu M2Audit04) in the program logged on to the demo database as
 * Customizer: a new audit entered in its mask on a calendar day, and a measure opened and changed
 * in the measure view. Runs under Xvfb.
 */
public class AuditPlannerTest {

    /**
     * This is the logged-on program window that every test shares; start creates it on the event
     * thread.
     */
    private static HostContext window;

    /**
     * This is the window's session, used to store test data and to read results back outside the
     * user interface.
     */
    private static Session2 session;

    /** The SMTP server of the mail settings; the mail store reads its port when the window logs on. */
    private static GreenMail smtp;

    @BeforeClass
    public static void start() throws Exception {
        // Without a display, the whole class is skipped.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // dynamicPort lets the server take a free port rather than the fixed one given. The
        // property is set before the window exists.
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The window is built on the event thread, as Swing components require.
                window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
            }
        });
        session = window.getStrings();
        // the master data an audit needs (Administration > Audits)
        session.replaceRecord(41, new IndexedItem(-1, session.getVersion(), "Intern", null, false, false, 0));
        // Each master-data list gets a new record (id -1). newAudit takes the first entry of lists
        // 41, 43 and 40, so none of them may be empty.
        session.replaceRecord(43, new PositionedRecord(-1, session.getVersion(), "Systemaudit", null, false, false, 0));
        session.replaceRecord(40, new OptionFlags(-1, session.getVersion(), "ISO 9001", null, 0, false, false));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Either field stays null when start was skipped or stopped before setting it, so each one
        // is checked.
        if (smtp != null) {
            smtp.stop();
            System.clearProperty("mail.smtp.port");
        }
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
     * Searches depth-first and returns the first match. With text null, any component of the type
     * matches; otherwise only buttons whose text or action command equals the text do.
     */
    private static Component find(Component c, Class type, String text) {
        if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText())
                || text.equals(((AbstractButton) c).getActionCommand()))))) {
            return c;
        }
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            Component found = find(children[i], type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text field in the grid cell after the label with the given text (or inside that cell). */
    private static JTextComponent field(Component mask, String label) {
        Component[] children = mask instanceof Container ? ((Container) mask).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            // A label needs a following sibling, which is searched for the field. A label that is
            // last in its container is passed over, and the search goes on into deeper children.
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText()) && i + 1 < children.length) {
                return (JTextComponent) find(children[i + 1], JTextComponent.class, null);
            }
            JTextComponent found = field(children[i], label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Fires the menu command as the menu item would, then takes the first AuditPanel among the
     * window's open frames.
     */
    private static AuditPanel openPlanner() {
        new MenuActionListener(window).actionPerformed(new ActionEvent(window, 0, "M2Audit04"));
        DialogWindow[] open = window.getNodesAt(-1);
        for (int i = 0; open != null && i < open.length; i++) {
            if (open[i] instanceof AuditPanel) {
                return (AuditPanel) open[i];
            }
        }
        throw new AssertionError("no audit planner");
    }

    private static Component detail(AuditPanel planner) {
        // The detail side is the right component of the first split pane found in the planner.
        return ((JSplitPane) find(planner.getContentPane(), JSplitPane.class, null)).getRightComponent();
    }

    @Test
    public void aNewAuditIsEnteredOnACalendarDayAndShownThere() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AuditPanel planner = openPlanner();
                // Switches to the calendar view, so the first table found is the calendar.
                planner.handleUnknownCommand("M2Calen01");
                JTable calendar = (JTable) find(planner.getContentPane(), JTable.class, null);
                // 5 March of this year: row 4, the audit column of the fourth month block (December first)
                calendar.changeSelection(4, 3 * 3 + 2, false, false);
                // Opens a new audit on the selected cell; the stored query below expects its date
                // to be that day.
                planner.handleUnknownCommand("M2AudiN00");
                Component mask = detail(planner);
                assertNotNull(mask);
                // Fields are found by their label texts from the resources, so the test follows
                // the language shown.
                field(mask, Resources.getString("KtTitle11")).setText("Lieferantenaudit");
                field(mask, Resources.getString("DlID01")).setText("A-01");
                ((AbstractButton) find(mask, AbstractButton.class, Resources.getString("DbCreat00"))).doClick();

                Calendar day = Calendar.getInstance();
                // clear drops the time of day, so the formatted date is just that day and serves
                // as both ends of the range.
                day.clear();
                day.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.MARCH, 5);
                String iso = StringUtils.formatIsoDate(day.getTime());
                ChildList stored;
                try {
                    stored = session.getValues(39, new String[] {session.getVersion(), iso, iso});
                } catch (ServiceException e) {
                    throw new AssertionError(e.messages);
                }
                // Exactly one audit is expected on that day, so no other audit may be stored on
                // it.
                assertEquals(1, stored.childCount());
                AuditEntry entry = (AuditEntry) stored.children[0];
                // the day's cell shows the new audit at once
                assertTrue(calendar.getValueAt(4, 11) instanceof CellGroup);
                // Column 11 is the cell selected above (3 * 3 + 2 = 11); its group must hold the
                // stored audit's id.
                assertNotNull(((CellGroup) calendar.getValueAt(4, 11)).findById(entry.id));
                // created: the mask offers the release now
                assertNotNull(find(detail(planner), AbstractButton.class, Resources.getString("DbRelea00")));
            }
        });
    }

    @Test
    public void aMeasureOfAFailedInspectionIsOpenedAndGivenAResponsible() throws Exception {
        AuditData audit = newAudit("M-1", "Prozessaudit", 20);
        // replaceRecord returns the new id in data. It is kept in kind, which the tests use as the
        // audit's id.
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        NamedNode failed = new NamedNode(-1, audit.kind, (byte) 0, 1, "Pruefen");
        // This is the inspection the measure comes from; its discrepancy text is checked later in
        // the measure mask.
        failed.status = 30;
        failed.discrepancyText = "Nachweis fehlt";
        session.replaceRecord(45, new ChildList(new Object[] {failed}));
        // saving the inspections' outcome with the audit gives the failed one its measure
        session.replaceRecord(45, (AuditData) session.update(39, audit.kind, null).data);

        final int[] measure = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AuditPanel planner = openPlanner();
                planner.handleUnknownCommand("M2Measu00");
                JTable measures = (JTable) find(planner.getContentPane(), JTable.class, null);
                int row = -1;
                // The last row carrying the audit's title is the one chosen.
                for (int i = 0; i < measures.getRowCount(); i++) {
                    if ("Prozessaudit".equals(measures.getValueAt(i, 1))) {
                        row = i;
                    }
                }
                assertTrue(row > -1);
                measures.changeSelection(row, 1, false, false);
                // Opens the selected measure for change.
                planner.handleUnknownCommand("M2Measu01");
                Component mask = detail(planner);
                assertEquals("Nachweis fehlt", field(mask, Resources.getString("DlDiscr00")).getText());
                field(mask, Resources.getString("DlMeasu02")).setText("Nachweis nachreichen");
                field(mask, Resources.getString("DlRespo01")).setText("Meier");
                ((AbstractButton) find(mask, AbstractButton.class, Resources.getString("M2Save00"))).doClick();
                // Column 6 of the measure list shows the responsible once the save has run.
                assertEquals("Meier", measures.getValueAt(row, 6));
                // Column 0 holds a NamedKey whose key is the measure id, used after the event to
                // read the measure back under code 46.
                measure[0] = StringUtils.toInt(((NamedKey) measures.getValueAt(row, 0)).getKey());
            }
        });
        Record read = (Record) session.update(46, measure[0], null).data;
        assertEquals("Nachweis nachreichen", read.displayText);
    }

    @Test
    public void anInvitationIsMailedAndShownInTheMailHistoryOfTheAudit() throws Exception {
        // Administration > Mail settings: mail switched on; the invitation template goes to the auditors (variable 25)
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        // The template is read, extended and stored back under 50, so tests that run later see the
        // changed template too.
        ScheduledMail template = session.getGroup2(7);
        template.addParameter(new Participant("Auditoren", null, 0, null, 25, -1, false));
        session.replaceRecord(50, template);
        // the auditor is a user with a mail address
        session.replaceRecord(22, new TableDefinition(-1, "Anna", false, null, "Anna", "Berg", null, "anna.berg@example.com", null, "DE", 1, false));
        // The contact's id comes back in data and becomes the single exit port of the audit.
        int auditor = StringUtils.toInt(session.replaceRecord(44, new ContactEntry(-1, "Anna", "Berg", null, false, false, false, "Anna", null)).data);
        final AuditData audit = newAudit("E-1", "Einladung", 20);
        audit.allocateExits(1);
        audit.exitPorts[0] = new NamedItem(false, auditor, "Anna Berg");
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        final AuditPanel[] planner = new AuditPanel[1];
        final AbstractButton[] invite = new AbstractButton[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                planner[0] = changeAudit("Einladung");
                invite[0] = (AbstractButton) find(detail(planner[0]), AbstractButton.class, Resources.getString("DbInvit00"));
            }
        });
        // The field is measured in a second event, after the event that opened the mask has
        // finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the closing-meeting date shares its row with the chooser and the invitation button: a date fits in it
                JTextComponent closing = field(detail(planner[0]), Resources.getString("DlMeeti02"));
                // The field must be wider than a date written in its font.
                assertTrue(closing.getWidth() > closing.getFontMetrics(closing.getFont()).stringWidth("17.12.2026"));
            }
        });
        // This is the message count before the click, so the new mail is found at that index.
        int before = smtp.getReceivedMessages().length;
        // the mail form (modal) is sent with its send button
        final javax.swing.Timer sender = new javax.swing.Timer(200, new java.awt.event.ActionListener() {
            // The timer fires on the event thread every 200 ms, even while the click below waits
            // in the modal form's loop. It clicks send in a showing dialog that has that button
            // and disposes any other showing dialog.
            public void actionPerformed(ActionEvent e) {
                java.awt.Window[] all = java.awt.Window.getWindows();
                for (int i = 0; i < all.length; i++) {
                    if (all[i] instanceof javax.swing.JDialog && all[i].isShowing()) {
                        AbstractButton send = (AbstractButton) find(((javax.swing.JDialog) all[i]).getContentPane(), AbstractButton.class, Resources.getString("DbSend00"));
                        if (send != null) {
                            send.doClick();
                        } else {
                            all[i].dispose();
                        }
                    }
                }
            }
        });
        // The timer is stopped in the finally, so it cannot click into later tests.
        sender.start();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    invite[0].doClick();
                }
            });
        } finally {
            sender.stop();
        }
        // Waits up to 5 seconds for one message more than before the click.
        assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
        assertEquals("Anna Berg <anna.berg@example.com>", smtp.getReceivedMessages()[before].getAllRecipients()[0].toString());
        // The audit must now have exactly one mail history row under code 39.
        assertEquals(1, session.getRow(audit.kind, 39).childCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Audit > Mail history shows the invitation
                planner[0].handleUnknownCommand("M2MaHis02");
                JTable history = null;
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    if (open[i] instanceof TableDialogFrame) {
                        // The table is taken from the frame's dialog by its key; if several table
                        // frames are open, the last one found is used.
                        history = (JTable) ((TableDialogFrame) open[i]).dialog.findByKey("_TF001").getComponent2();
                    }
                }
                assertNotNull(history);
                // the invitation is an information mail (user action), not a target-date one; the headings are no menu texts
                assertEquals("-", String.valueOf(history.getValueAt(0, 0)));
                assertTrue(!history.getColumnName(1).endsWith("..."));
                // the columns have their classes: the send date a date, "sent" a check box
                assertEquals(java.util.Date.class, history.getColumnClass(2));
                assertEquals(Boolean.class, history.getColumnClass(3));
            }
        });
    }

    @Test
    public void theHistoryOfAReleasedAuditOpensWithItsChooseButtons() throws Exception {
        AuditData audit = newAudit("F-1", "Folgeaudit", 20);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AuditPanel planner = changeAudit("Folgeaudit");
                // the History section starts closed for a released audit; ticking it shows the
                // buttons choosing the follow-up and the repeat audit
                ((AbstractButton) find(detail(planner), AbstractButton.class, Resources.getString("DlTrace00"))).doClick();
                Component choose = find(detail(planner), AbstractButton.class, Resources.getString("DbChoos00"));
                assertNotNull(choose);
                assertTrue(choose.isShowing());
            }
        });
    }

    /** Opens the audit of that title for change. */
    private static AuditPanel changeAudit(String title) {
        // Switches to the audit list, selects the last row with that title in column 1 and opens
        // it with the change command. Without such a row, nothing is selected.
        AuditPanel planner = openPlanner();
        planner.handleUnknownCommand("M2Audit03");
        JTable audits = (JTable) find(planner.getContentPane(), JTable.class, null);
        for (int i = 0; i < audits.getRowCount(); i++) {
            if (title.equals(audits.getValueAt(i, 1))) {
                audits.changeSelection(i, 1, false, false);
            }
        }
        planner.handleUnknownCommand("M2AudiC00");
        return planner;
    }

    /** Opens the audit of that title for change with its History section shown. */
    private static AuditPanel history(String title) {
        // The raw key is passed, because find also compares it with the button's action command.
        AuditPanel planner = changeAudit(title);
        ((AbstractButton) find(detail(planner), AbstractButton.class, "DlTrace00")).doClick();
        return planner;
    }

    /** The content of the showing (modal) dialog holding that button, once it is up. */
    private static Container dialog(String button) throws Exception {
        // Polls from the test thread, 100 times at 100 ms, about 10 seconds in all. The dialog
        // only appears once the queued click has run on the event thread.
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing() && find(w, AbstractButton.class, button) != null) {
                    return ((javax.swing.JDialog) w).getContentPane();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + button);
    }

    @Test
    public void aFollowUpAuditCreatedFromTheHistoryIsLinked() throws Exception {
        AuditData audit = newAudit("V-1", "Vorgaenger", 20);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        final AuditPanel[] planner = new AuditPanel[1];
        SwingUtilities.invokeAndWait(() -> planner[0] = history("Vorgaenger"));
        // Follow-up audit > Choose... > Create new > OK opens the new-audit mask
        java.util.concurrent.FutureTask<Object> choose = new java.util.concurrent.FutureTask<Object>(
                ((AbstractButton) find(detail(planner[0]), AbstractButton.class, "DlAudit10"))::doClick, null);
        // The click opens modal dialogs, so it runs later on the event thread inside a FutureTask.
        // get returns once doClick has returned, after those dialogs have closed.
        SwingUtilities.invokeLater(choose);
        // Both buttons of the how-to-choose dialog are clicked within one event.
        final Container how = dialog("DlChoos06");
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) find(how, AbstractButton.class, "DlChoos06")).doClick();
            ((AbstractButton) find(how, AbstractButton.class, "1")).doClick();
        });
        // The new-audit mask opens as a further modal dialog.
        final Container mask = dialog("DbCreat00");
        SwingUtilities.invokeAndWait(() -> {
            field(mask, Resources.getString("KtTitle11")).setText("Nachfolger");
            field(mask, Resources.getString("DlID01")).setText("V-2");
            field(mask, Resources.getString("DlPlanD00")).setText("01.09.2026");
        });
        // Create stores the audit and closes the mask (the empty documents table is no missing field)
        SwingUtilities.invokeLater(((AbstractButton) find(mask, AbstractButton.class, "DbCreat00"))::doClick);
        // Dialogs still showing after the wait are disposed, so a failing step leaves no modal box
        // to block later tests.
        try {
            choose.get(20, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        }
        final String[] linked = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The follow-up field is read and the change is saved in the same event.
            linked[0] = field(detail(planner[0]), Resources.getString("DlAudit10")).getText();
            ((AbstractButton) find(detail(planner[0]), AbstractButton.class, "M2Save00")).doClick();
        });
        assertEquals("V-2", linked[0]);
        // saved and read again: each audit names the other with its planned date
        AuditData read = (AuditData) session.update(39, audit.kind, null).data;
        // As the stored fields read back: font holds the follow-up's ID, version its planned date
        // and group its id. The follow-up holds this audit's date in sequence.
        assertEquals("V-2", read.font);
        assertEquals("01.09.2026", StringUtils.formatGermanDate(read.version));
        AuditData next = (AuditData) session.update(39, read.group, null).data;
        assertEquals(StringUtils.formatGermanDate(audit.modifiedAt), StringUtils.formatGermanDate(next.sequence));
    }

    @Test
    public void aRepeatAuditChosenBySearchShowsAndKeepsItsPlannedDate() throws Exception {
        AuditData audit = newAudit("R-1", "Wiederholt", 20);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        final AuditData repeat = newAudit("R-2", "Wiederholung", 10);
        // This adds 30 days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000. The long
        // literal keeps the product from overflowing int, whose maximum is 2,147,483,647.
        repeat.modifiedAt += 30L * 24 * 60 * 60 * 1000;
        // The repeat audit's returned id is not kept; the search finds it by its title.
        session.replaceRecord(39, repeat);
        final AuditPanel[] planner = new AuditPanel[1];
        SwingUtilities.invokeAndWait(() -> planner[0] = history("Wiederholt"));
        // Repeat audit > Choose... > Search a process > OK lists the audits to choose from
        java.util.concurrent.FutureTask<Object> choose = new java.util.concurrent.FutureTask<Object>(
                ((AbstractButton) find(detail(planner[0]), AbstractButton.class, "DlAudit11"))::doClick, null);
        SwingUtilities.invokeLater(choose);
        final Container how = dialog("DlChoos05");
        // Button 1 of the how-to-choose dialog opens the search.
        SwingUtilities.invokeAndWait(((AbstractButton) find(how, AbstractButton.class, "1"))::doClick);
        final Container search = dialog("DbSearc00");
        SwingUtilities.invokeAndWait(() -> {
            JTable found = (JTable) find(search, JTable.class, null);
            for (int i = 0; i < found.getRowCount(); i++) {
                // Selects the repeat audit, which button 1 then takes.
                if ("Wiederholung".equals(found.getValueAt(i, 1))) {
                    found.changeSelection(i, 1, false, false);
                }
            }
            ((AbstractButton) find(search, AbstractButton.class, "1")).doClick();
        });
        choose.get(20, java.util.concurrent.TimeUnit.SECONDS);
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // the repeat audit's planned date: the last field of the History section
            Container section = field(detail(planner[0]), Resources.getString("DlAudit11")).getParent().getParent();
            // Climbs two parents from the field to its section and reads the text field in the
            // section's last component.
            shown[0] = ((JTextComponent) find(section.getComponent(section.getComponentCount() - 1), JTextComponent.class, null)).getText();
            ((AbstractButton) find(detail(planner[0]), AbstractButton.class, "M2Save00")).doClick();
        });
        // The planned date must appear both in the mask and in stamp of the saved audit.
        final String planned = StringUtils.formatGermanDate(repeat.modifiedAt);
        assertEquals(planned, shown[0]);
        assertEquals(planned, StringUtils.formatGermanDate(((AuditData) session.update(39, audit.kind, null).data).stamp));
    }

    /** The combo boxes of the header: year, "colour by" and the filter. */
    private static JComboBox[] header(AuditPanel planner) {
        // The boxes are gathered depth-first in component order, which the test relies on for
        // year, colour and filter.
        java.util.List<JComboBox> boxes = new java.util.ArrayList<JComboBox>();
        collect(planner.getContentPane(), boxes);
        return boxes.toArray(new JComboBox[0]);
    }

    private static void collect(Component c, java.util.List<JComboBox> boxes) {
        // The search does not go inside a combo box, so its own parts are not collected.
        if (c instanceof JComboBox) {
            boxes.add((JComboBox) c);
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, boxes);
            }
        }
    }

    @Test
    public void theFilterOffersTheGroupsWhenTheCalendarIsColouredByGroup() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AuditPanel planner = openPlanner();
                planner.handleUnknownCommand("M2Calen01");
                JComboBox[] boxes = header(planner);
                // The planner must show exactly three boxes while the calendar is shown.
                assertEquals(3, boxes.length);
                // coloured by state first: "(no filter)" and the states of item 42
                int states = boxes[2].getItemCount();
                assertTrue(states > 1);
                // colour by audit group: the filter lists "(no filter)" and the groups
                boxes[1].setSelectedIndex(1);
                try {
                    // The filter must list one entry per audit group of list 41, plus the
                    // no-filter entry.
                    assertEquals(session.getItem(41, false).childCount() + 1, boxes[2].getItemCount());
                } catch (ServiceException e) {
                    throw new AssertionError(e.messages);
                }
                // The group stored in start is expected right after the no-filter entry.
                assertEquals("Intern", String.valueOf(boxes[2].getItemAt(1)));
                boxes[1].setSelectedIndex(0);
                // Colouring by state again restores the first item count.
                assertEquals(states, boxes[2].getItemCount());
            }
        });
    }

    @Test
    public void theCategoryListNamesTheRisksOfTheFiveSystems() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the list dialog of Administration > Audits > Audit categories (M2Audit02)
                ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
                // The dialog is keyed as the menu would key it; the controller then fills its
                // elements.
                dialog.setKey("M2Audit02");
                new EntryListController(dialog, window);
                String[] systems = session.getRiskNames();
                // Elements _AC10 to _AC14 must be named after the first five risk names.
                for (int i = 0; i < 5; i++) {
                    assertEquals(Resources.getString("M2Risc00") + " (" + systems[i] + ")",
                            dialog.findByKey("_AC1" + i).getDisplayName());
                }
            }
        });
    }

    @Test
    public void theInspectionsCloseWithTheirCloseButton() throws Exception {
        AuditData audit = newAudit("I-1", "Inspektion", 20);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        final InspectionFrame[] frame = new InspectionFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Opens the inspection frame for the audit on the event thread.
                frame[0] = InspectionFrame.create(audit, window, true, true, true);
                assertNotNull(frame[0]);
                // Adds one inspection, which the frame then holds.
                frame[0].handleUnknownCommand("DbInspe01");
                assertEquals(1, frame[0].getInspections().childCount());
                // DbEnd00: the button's listener is done with the form before the frame goes
                ((AbstractButton) find(frame[0].dialog.getComponent2(), AbstractButton.class, Resources.getString("DbEnd00"))).doClick();
            }
        });
        // Runs in a later event, after the closing click has been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // With the frame closed, create with all flags false must give no frame.
                assertNull(InspectionFrame.create(audit, window, false, false, false));
            }
        });
    }

    @Test
    public void anAuditAnotherUserHoldsIsNotDeleted() throws Exception {
        AuditData audit = newAudit("L-2", "Gesperrt", 10);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        // another user has the audit open for change
        if (session.openDatabase("Zweiter", false) == null) {
            session.replaceRecord(22, new TableDefinition(-1, "Zweiter", false, null, "Zora", "Zweiter", null, null, null, "DE", 1, false));
        }
        DemoLogonProcess other = new DemoLogonProcess();
        // A successful logon returns null.
        assertNull(other.logon(new ConnectionProfile("demo", "Zweiter", null, "de", null, 0, 0, null), null, true));
        LockRequest lock = other.getSession();
        // Locks the audit in the second session; a null user means no one held it before.
        assertNull(other.update(39, audit.kind, lock).user);
        final AuditPanel[] planner = new AuditPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                planner[0] = openPlanner();
                planner[0].handleUnknownCommand("M2Audit03");
                JTable audits = (JTable) find(planner[0].getContentPane(), JTable.class, null);
                for (int i = 0; i < audits.getRowCount(); i++) {
                    if ("Gesperrt".equals(audits.getValueAt(i, 1))) {
                        audits.changeSelection(i, 1, false, false);
                    }
                }
            }
        });
        // M2AudiD00: the question is answered with yes, the refusal names the holder
        java.util.concurrent.FutureTask<Object> delete = new java.util.concurrent.FutureTask<Object>(
                () -> planner[0].handleUnknownCommand("M2AudiD00"), null);
        // Runs later on the event thread, because the question and the refusal are modal boxes
        // that the test answers from here.
        SwingUtilities.invokeLater(delete);
        answer(javax.swing.JOptionPane.YES_OPTION);
        Object refusal = answer(javax.swing.JOptionPane.OK_OPTION);
        // Waits until the delete command has returned.
        delete.get(20, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(String.valueOf(refusal), String.valueOf(refusal).contains("Zweiter"));
        // The audit must still be stored.
        assertNotNull(session.update(39, audit.kind, null).data);
        // The lock is released, so later tests can change the audit.
        lock.release();
    }

    @Test
    public void aTypedChangeOfAnAuditIsAskedForBeforeClosing() throws Exception {
        AuditData audit = newAudit("T-01", "Getippt", 10);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        final AuditPanel[] planner = new AuditPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                planner[0] = changeAudit("Getippt");
                // the user types into the identifier
                JTextComponent id = field(detail(planner[0]), Resources.getString("DlID01"));
                // A KEY_TYPED event must carry VK_UNDEFINED as its key code along with the
                // character. It passes through the field's listeners as typing would.
                id.dispatchEvent(new java.awt.event.KeyEvent(id, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        java.awt.event.KeyEvent.VK_UNDEFINED, 'b'));
            }
        });
        // File > Exit asks each window (tryClose): the planner asks first, Cancel keeps it open
        java.util.concurrent.FutureTask<Boolean> close = new java.util.concurrent.FutureTask<Boolean>(() -> planner[0].tryClose());
        // tryClose shows a modal question on the event thread; get gives its result after Cancel.
        SwingUtilities.invokeLater(close);
        answer(javax.swing.JOptionPane.CANCEL_OPTION);
        assertFalse(close.get(20, java.util.concurrent.TimeUnit.SECONDS));
        // The planner is closed by force, so no frame stays open for later tests.
        SwingUtilities.invokeAndWait(() -> window.closeFrame(planner[0], true));
    }

    @Test
    public void anAssignedMeasureShowsItsMailInTheMailHistoryOfTheMeasure() throws Exception {
        // mail switched on; the mail on assigning a measure (template 5) goes to a fixed address
        session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
        // Template 5 is read and stored back with a fixed recipient.
        ScheduledMail template = session.getGroup2(5);
        template.addParameter(new Participant("Meier", "meier@example.com", 0, null, -1, -1, false));
        session.replaceRecord(50, template);
        AuditData audit = newAudit("H-1", "Historie", 20);
        audit.kind = StringUtils.toInt(session.replaceRecord(39, audit).data);
        NamedNode failed = new NamedNode(-1, audit.kind, (byte) 0, 1, "Pruefen");
        failed.status = 30;
        failed.discrepancyText = "Protokoll fehlt";
        session.replaceRecord(45, new ChildList(new Object[] {failed}));
        // As in the measure test, storing the audit under 45 gives the failed inspection its
        // measure.
        session.replaceRecord(45, (AuditData) session.update(39, audit.kind, null).data);
        final AuditPanel[] planner = new AuditPanel[1];
        final AbstractButton[] assign = new AbstractButton[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                planner[0] = openPlanner();
                planner[0].handleUnknownCommand("M2Measu00");
                JTable measures = (JTable) find(planner[0].getContentPane(), JTable.class, null);
                for (int i = 0; i < measures.getRowCount(); i++) {
                    if ("Historie".equals(measures.getValueAt(i, 1))) {
                        measures.changeSelection(i, 1, false, false);
                    }
                }
                planner[0].handleUnknownCommand("M2Measu01");
                Component mask = detail(planner[0]);
                field(mask, Resources.getString("DlMeasu02")).setText("Protokoll nachreichen");
                field(mask, Resources.getString("DlRespo01")).setText("Meier");
                // The button is kept to be clicked outside this event, because the click opens the
                // modal mail form.
                assign[0] = (AbstractButton) find(mask, AbstractButton.class, Resources.getString("DbAssig00"));
            }
        });
        int before = smtp.getReceivedMessages().length;
        // DbAssig00: the mail form (modal) is sent with its send button
        java.util.concurrent.FutureTask<Object> done = new java.util.concurrent.FutureTask<Object>(assign[0]::doClick, null);
        SwingUtilities.invokeLater(done);
        // Polls every 100 ms, for up to 100 rounds, until the assign click has returned. It clicks
        // send, on the event thread, in any showing dialog that has that button.
        for (int i = 0; i < 100 && !done.isDone(); i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                final AbstractButton send = w instanceof javax.swing.JDialog && w.isShowing()
                        ? (AbstractButton) find(((javax.swing.JDialog) w).getContentPane(), AbstractButton.class, Resources.getString("DbSend00")) : null;
                if (send != null) {
                    SwingUtilities.invokeAndWait(send::doClick);
                }
            }
            Thread.sleep(100);
        }
        done.get(20, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the measure stays selected; Measure > Mail history lists the mail
                JTable measures = (JTable) find(planner[0].getContentPane(), JTable.class, null);
                // The key column of the selected row gives the measure id.
                int measure = StringUtils.toInt(((NamedKey) measures.getValueAt(measures.getSelectedRow(), 0)).getKey());
                try {
                    // The measure must have one mail history row under code 46.
                    assertEquals(1, session.getRow(measure, 46).childCount());
                } catch (ServiceException e) {
                    throw new AssertionError(e.messages);
                }
                // Assign changed the measure: the list holds it once
                int rows = 0;
                // Counts the rows whose key is that measure id.
                for (int i = 0; i < measures.getRowCount(); i++) {
                    rows += String.valueOf(measure).equals(((NamedKey) measures.getValueAt(i, 0)).getKey()) ? 1 : 0;
                }
                assertEquals(1, rows);
                // Opening the mail history must add a table frame to the open frames.
                planner[0].handleUnknownCommand("M2MaHis00");
                boolean shown = false;
                DialogWindow[] open = window.getNodesAt(-1);
                for (int i = 0; open != null && i < open.length; i++) {
                    shown |= open[i] instanceof TableDialogFrame;
                }
                assertTrue(shown);
            }
        });
    }

    /** Closes the next message box with the value as its answer; gives its message. */
    private static Object answer(final Object value) throws Exception {
        // Polls for up to about 10 seconds for a showing dialog that holds an option pane.
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                final javax.swing.JOptionPane pane = w instanceof javax.swing.JDialog && w.isShowing()
                        ? (javax.swing.JOptionPane) find(((javax.swing.JDialog) w).getContentPane(), javax.swing.JOptionPane.class, null) : null;
                if (pane != null) {
                    // The message is read before the box closes.
                    final Object message = pane.getMessage();
                    // Setting the value on the event thread ends the box with that answer.
                    SwingUtilities.invokeAndWait(() -> pane.setValue(value));
                    // Gives the box time to close before the next call looks for one.
                    Thread.sleep(200);
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message box");
    }

    /** A new audit of now with the first entries of the lists 40, 41 and 43, both sizes set to size. */
    private static AuditData newAudit(String id, String title, int size) throws ServiceException {
        // Id -1 marks a new record; callers store it and keep the id that comes back.
        AuditData audit = new AuditData(-1, session.getVersion(), id, title);
        audit.depth = session.getItem(41, false).children[0].getKind();
        audit.count = session.getItem(43, false).children[0].getKind();
        audit.flags = session.getItem(40, false).children[0].getKind();
        // The audit's date is the time of the call, which the follow-up and repeat tests compare
        // against.
        audit.modifiedAt = System.currentTimeMillis();
        audit.maxSize = size;
        audit.minSize = size;
        return audit;
    }

    @Test
    public void anAuditClosedWithYesToSavingKeepsTheTypedChange() throws Exception {
        // The new id is kept to read the audit back after closing.
        final int id = StringUtils.toInt(session.replaceRecord(39, newAudit("Z-01", "Abzuschliessen", 30)).data);
        final AuditPanel[] planner = new AuditPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                planner[0] = changeAudit("Abzuschliessen");
                // the effort stays open after the release
                JTextComponent effort = field(detail(planner[0]), Resources.getString("DlInput01"));
                // The typed event registers the change, and setText then makes the field's value
                // exactly 3.
                effort.dispatchEvent(new java.awt.event.KeyEvent(effort, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        java.awt.event.KeyEvent.VK_UNDEFINED, '3'));
                effort.setText("3");
            }
        });
        // DbAudit00 asks to close (yes) and then whether to save the change (yes)
        SwingUtilities.invokeLater(() -> planner[0].actionPerformed(new ActionEvent(planner[0], 0, "DbAudit00")));
        // The command runs later on the event thread; its two questions are answered here in
        // order.
        answer(javax.swing.JOptionPane.YES_OPTION);
        answer(javax.swing.JOptionPane.YES_OPTION);
        // The saved effort is read from scaleX and must be exactly 3.
        assertEquals(3d, ((AuditData) session.update(39, id, null).data).scaleX, 0d);
        // the closed audit is shown again and the mask still counts the typed change (no: keep it)
        answer(javax.swing.JOptionPane.NO_OPTION);
        // The planner, left open after the last answer, is closed by force.
        SwingUtilities.invokeAndWait(() -> window.closeFrame(planner[0], true));
    }
}
