/*
 * Drives dialogs and forms built by XmlDialogs through the real Swing event thread. open posts the
 * blocking modal handleEvent call with invokeLater and returns a Future of its result. Meanwhile
 * the test thread polls Window.getWindows for the dialog by its resource title, fills fields with
 * invokeAndWait and presses buttons found by their text. A click that opens a further modal dialog
 * is posted with invokeLater, so the test thread stays free to answer it. Each test shows at most
 * one owner frame in the frame field, which tearDown disposes on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.toedter.calendar.JCalendar;

/**
 * Dialogs read from their XML resources through XmlDialogs, shown modal and answered the way a
 * user would: the blocking call runs on the event thread, as in the program, while the test finds the window and clicks.
 */
public class XmlDialogsTest {


    /**
     * Set only by show, on the event thread, and disposed by tearDown after each test.
     */
    private JFrame frame;

    @BeforeClass
    public static void setUpClass() {
        Settings.setProperty("MoveLog", "no");
        // the listener ids of the generic dialogs and menus (FileChooser, SearchNow, KMenuActionListener, ...)
        ComponentNode.setCreatorRegistry(new MainWindowListenerFactory(null));
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test showed no owner frame, as in the resource and parser-only tests.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void dialogOpensWithItsFieldsAndOkReturnsTheValues() throws Exception {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaHyper.xml");
        // The button bar comes from its own resource, giving the dialog the OK button pressed
        // later.
        dialog.setButtonsText("kern/resources/butOk.xml");
        // Preset before the dialog is shown, so its text field must open holding "old".
        dialog.setChildValue("DlHyper00", "old");
        Future<Integer> result = open(dialog);

        JDialog window = waitForDialog(Resources.getString("DtHyper00"));
        JTextComponent path = (JTextComponent) dialog.findByKey("DlHyper00").getComponent2();
        assertEquals("old", path.getText());
        AbstractButton choose = (AbstractButton) dialog.findByKey("DbChoos00").getComponent2();
        // Loading must wire the choose button to an ActionHandler2, though the button is never
        // pressed here.
        assertTrue(Arrays.stream(choose.getActionListeners()).anyMatch(l -> l instanceof ActionHandler2));
        // The modal call keeps the event thread pumping events through its nested loop, so
        // invokeAndWait still returns while the dialog is open.
        SwingUtilities.invokeAndWait(() -> path.setText("C:/docs/plan.pdf"));
        click(window, Resources.getString("DbOk00"));

        // OK makes handleEvent answer 1. The 10 second limit stops a dialog that never closes from
        // hanging the test.
        assertEquals(Integer.valueOf(1), result.get(10, TimeUnit.SECONDS));
        assertEquals("C:/docs/plan.pdf", dialog.getChildValue("DlHyper00"));
    }

    @Test
    public void verifiedDialogWithEmptyRequiredFieldStaysOpen() throws Exception {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaSaveLicence.xml");
        Future<Integer> result = open(dialog);
        JDialog window = waitForDialog(Resources.getString("DbLicen02"));
        SwingUtilities.invokeAndWait(() ->
            ((JTextComponent) dialog.findByKey("DlLicen13").getComponent2()).setText("Example Ltd"));

        // Posted with invokeLater because this OK opens the modal error message; invokeAndWait
        // would block the test thread until someone closed it.
        SwingUtilities.invokeLater(() -> find(window, AbstractButton.class, Resources.getString("DbOk00")).doClick());
        JDialog message = waitForDialog(Resources.getString("DtError00"));
        JOptionPane pane = find(message, JOptionPane.class, null);
        // Only the first of the two fields is filled, so the verification shows the DlCheck00
        // message.
        assertEquals(Resources.getString("DlCheck00"), pane.getMessage());
        click(message, "OK");
        // Gives the event thread time to return to the dialog after the message closes. The
        // refused OK must leave the dialog showing and the Future unfinished.
        Thread.sleep(300);
        assertTrue(window.isShowing());
        assertTrue(!result.isDone());

        // With the second field filled, the same OK now closes the dialog with result 1.
        SwingUtilities.invokeAndWait(() ->
            ((JTextComponent) dialog.findByKey("DlLicen14").getComponent2()).setText("1234-5678"));
        click(window, Resources.getString("DbOk00"));
        assertEquals(Integer.valueOf(1), result.get(10, TimeUnit.SECONDS));
        assertEquals("1234-5678", dialog.getChildValue("DlLicen14"));
    }

    @Test
    public void tableSearchFiltersTheRowsByTheTypedText() throws Exception {
        ComponentNode dialog = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
        ComponentNode search = dialog.findByKey("search");
        // Column names and class are set before the rows, which are four one-cell vectors.
        search.setAttribute(PropertyKey.vecColumnNames, "DlName00");
        search.setAttribute(PropertyKey.columnClass, "String");
        List rows = new Vector();
        for (String name : new String[] {"Alpha", "Beta", "Gamma", "Delta"}) {
            rows.add(new Vector(Arrays.asList(name)));
        }
        search.setValueOrArray(rows);
        Future<Integer> result = open(dialog);
        JDialog window = waitForDialog(Resources.getString("DtSearc01"));
        JTable table = (JTable) search.getComponent2();
        assertEquals(4, table.getRowCount());

        // typing a letter in the table opens the search field with it; more text follows
        SwingUtilities.invokeLater(() -> table.dispatchEvent(
            new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_L, 'l')));
        JDialog searchNow = waitForDialog(Resources.getString("DbSearc00"));
        JTextComponent text = find(searchNow, JTextComponent.class, null);
        // The typed letter becomes the start text of the search field.
        assertEquals("l", text.getText());
        // Of Alpha, Beta, Gamma and Delta only "Delta" contains "lta", so exactly one row must
        // remain.
        SwingUtilities.invokeAndWait(() -> text.setText("lta"));
        click(searchNow, Resources.getString("DbOk00"));

        // The filter is applied after the search window closes, so the row count is polled instead
        // of read once.
        waitUntil(() -> table.getRowCount() == 1);
        assertEquals("Delta", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(window, Resources.getString("DbOk00"));
        assertEquals(Integer.valueOf(1), result.get(10, TimeUnit.SECONDS));
        // The value is a list of selected rows, each a list of cells; the first row's first cell
        // is "Delta".
        assertEquals("Delta", ((List) ((List) search.getValue()).get(0)).get(0));
    }

    @Test
    public void calendarDialogReturnsThePickedDate() throws Exception {
        // The owner panel holds the date field that the chooser reads and writes.
        ComponentNode owner = (ComponentNode) XmlDialogs.parseString("<?xml version=\"1.0\"?>"
            + "<component primaryKey=\"owner\" class=\"Panel\"><component primaryKey=\"DlPlanD00\" class=\"TextField\" value=\"01.02.2010\"/></component>");
        show(owner);
        ActionListener chooser = (ActionListener) new CommonListenerFactory().create("DateChooser", owner);
        // The action command names the field key. invokeLater is used because the chooser opens a
        // modal calendar.
        SwingUtilities.invokeLater(() -> chooser.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DlPlanD00")));

        JDialog window = waitForDialog(Resources.getString("DtCalen00"));
        JCalendar calendar = find(window, JCalendar.class, null);
        // The calendar starts from the field's date 01.02.2010, hence the year 2010.
        assertEquals(2010, calendar.getCalendar().get(Calendar.YEAR));
        Calendar picked = Calendar.getInstance();
        picked.set(2011, Calendar.MARCH, 15);
        SwingUtilities.invokeAndWait(() -> calendar.setCalendar(picked));
        click(window, Resources.getString("DbOk00"));

        // The picked 15 March 2011 must come back into the field in day.month.year form as
        // 15.03.2011.
        waitUntil(() -> "15.03.2011".equals(owner.getChildValue("DlPlanD00")));
    }

    @Test
    public void everySharedResourceLoadsAndBuilds() {
        // Each name gets its folder prefix and ".xml" below: util/xml, kern and kern/process
        // resources.
        String[] names = {"butOk", "butOkCancel", "butSearchList", "diaCalendar", "diaFilter", "diaSearch",
            "diaSearchNow", "diaTableSearch", "popHelp", "popTree"};
        String[] kern = {"butOk", "butOkCancelApply", "butOkCopy", "butSearchUndo", "comLabel", "dia3DEffect",
            "diaCellPosition", "diaColumn", "diaExportGraphic", "diaExtension", "diaHyper", "diaInstallationCode",
            "diaLicence", "diaRow", "diaSaveLicence", "diaSupport", "menus/comMenuItem", "menus/mnuExport",
            "menus/mnuPicture", "menus/popHelp", "menus/popTab", "menus/popTree", "menus/popTreeTop",
            "menus/toolPicture"};
        String[] process = {"butOkCancelApply", "butOkCancelApplySearch", "diaListSearch", "diaShortLongText",
            "diaShortLongTextExt", "diaTreeSearch", "menus/comSeparator"};
        List<String> paths = new Vector<>();
        for (String n : names) paths.add("util/xml/resources/" + n + ".xml");
        for (String n : kern) paths.add("kern/resources/" + n + ".xml");
        for (String n : process) paths.add("kern/process/resources/" + n + ".xml");
        for (String path : paths) {
            ComponentNode node = XmlDialogs.loadFromPath(path);
            assertNotNull(path, node);
            // button bars have no component of their own; everything else builds one
            assertTrue(path, node.getClassName() == null || node.getComponent2() != null);
        }
    }

    @Test
    public void toggledRollOverButtonStaysSelectedWhenTheFormIsReadAndShownAgain() throws Exception {
        ComponentNode form = (ComponentNode) XmlDialogs.parseString("<?xml version=\"1.0\"?><component primaryKey=\"form\""
            + " class=\"Panel\"><component primaryKey=\"_B\" class=\"RollOverButton\" toggle=\"true\"/></component>");
        AbstractButton button = (AbstractButton) form.findByKey("_B").getComponent2();
        java.awt.Color plain = button.getBackground();
        // the values are read and the fields shown again, as ActionDispatcher does
        SwingUtilities.invokeAndWait(() -> { button.doClick(); form.validateTree(); form.allValid(); });
        assertTrue(StringUtils.toBoolean(form.getChildValue("_B")));
        // The toggled button must keep a background different from the one it had before the
        // click.
        assertTrue(!plain.equals(button.getBackground()));
    }

    @Test
    public void tableManagesTheFocusWhenItsAttributeIsTrue() throws Exception {
        ComponentNode form = (ComponentNode) XmlDialogs.parseString("<?xml version=\"1.0\"?><component primaryKey=\"form\""
            + " class=\"Panel\"><component primaryKey=\"_T\" class=\"KJTable\" managingFocus=\"true\"/></component>");
        // The managingFocus attribute must reach the ColumnAwareTable field of the same name.
        assertTrue(((ColumnAwareTable) form.findByKey("_T").getComponent2()).managingFocus);
    }

    /** Shows the dialog modal over a frame and answers its result. */
    private Future<Integer> open(ComponentNode dialog) throws Exception {
        // An empty panel shown in a frame gives the modal dialog a visible owner.
        ComponentNode owner = (ComponentNode) XmlDialogs.parseString(
            "<?xml version=\"1.0\"?><component primaryKey=\"owner\" class=\"Panel\"/>");
        show(owner);
        // The FutureTask runs handleEvent on the event thread. It completes with the dialog's int
        // result only after the modal dialog closes.
        FutureTask<Integer> result = new FutureTask<>((Callable<Integer>) () -> dialog.handleEvent(owner, null));
        SwingUtilities.invokeLater(result);
        return result;
    }

    private void show(ComponentNode owner) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("owner");
            frame.getContentPane().add(owner.getComponent2());
            frame.setSize(300, 200);
            frame.setVisible(true);
        });
    }

    @Test
    public void valueReporterShowsTheExpectedValuesOfARejectedInput() throws Exception {
        // A String document with 3 as its second argument, whose rejected input goes to the
        // ValueReporter.
        FormattedDocument field = new FormattedDocument(String.class, 3);
        field.valueListener = new ValueReporter();
        SwingUtilities.invokeLater(() -> {
            try {
                // Posted with invokeLater because the rejection opens a modal message. The caught
                // BadLocationException is ignored.
                field.insertString(0, "abcdef", null);
            } catch (javax.swing.text.BadLocationException e) {
            }
        });
        JDialog message = waitForDialog(Resources.getString("DtError05"));
        // The six-character insert must be rejected, and the message is DlMaskE00 filled with the
        // argument 3.
        assertEquals(Resources.getStringOrDefault("DlMaskE00", "3"), find(message, JOptionPane.class, null).getMessage());
        click(message, "OK");
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, for a showing JDialog whose title
        // matches exactly.
        for (int i = 0; i < 100; i++) {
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
        AbstractButton button = find(window, AbstractButton.class, text);
        assertNotNull(text, button);
        // A click that closes a modal dialog returns once handled. A click that opens one would
        // block here, so such clicks are posted with invokeLater instead.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static <T> T find(Container container, Class<T> type, String text) {
        // The search is depth-first in component order, so the first match wins. A JDialog is
        // searched through its root pane.
        for (Component c : container.getComponents()) {
            // A non-null text is read through an AbstractButton cast, so it is given only with
            // button types. A null text matches the first component of the type.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Checks up to 100 times with 100 ms pauses. The final assert calls the condition once
        // more and fails if it is still false.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
