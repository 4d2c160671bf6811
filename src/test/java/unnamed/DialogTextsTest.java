/*
 * Loads dialog and menu XML resources through XmlDialogs, builds their Swing components on the
 * event thread, and checks the texts a user would see instead of the keys behind them. setUpClass
 * must run before any dialog is loaded, because it adds the process resources and installs the
 * creator registry on ComponentNode. The texts method walks a built component tree and collects
 * label and button captions. The button method builds one menu and returns the button of a single
 * entry, so command and text can read that entry's action command and caption.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs and menus read from their XML resources show texts, not keys: in the dialog
 * framework a component's text is its displayname attribute (else its key), and the label
 * attribute of a button, check box, menu item or combo box is the action command its listener
 * compares.
 */
public class DialogTextsTest {

    /**
     * Runs once, before any ComponentNode in the tests below builds a component.
     */
    @BeforeClass
    public static void setUpClass() {
        Settings.setProperty("MoveLog", "no");
        Resources.addLanguage("kern/process/resources/process");
        ComponentNode.setCreatorRegistry(new MainWindowListenerFactory(null));
    }

    @Test
    public void dialogsShowTextsAndNoKeys() throws Exception {
        // Each dialog must show more than one text, so a dialog that builds empty cannot pass the
        // key check just by having nothing to check.
        String[] paths = {"kern/process/resources/comIniProcess.xml", "kern/process/resources/diaFunction.xml",
            "kern/process/resources/diaResourceUsage.xml", "kern/process/resources/diaMultiTaskInput.xml",
            "kern/resources/diaExportGraphic.xml", "util/xml/resources/diaTableSearch.xml"};
        for (String path : paths) {
            List<String> texts = texts(XmlDialogs.loadFromPath(path));
            assertTrue(path, texts.size() > 1);
            for (String text : texts) {
                // a key is an underscore name or a prefix, a short word and two digits (DlSize02)
                assertTrue(path + " shows the key " + text, !text.startsWith("_") && !text.matches("[A-Z][A-Za-z]+\\d\\d:?"));
            }
        }
        // The translated DlShTyP00 text followed by a colon has to appear as shown, which proves
        // the label carries the translation rather than the key.
        assertTrue(texts(XmlDialogs.loadFromPath("kern/process/resources/comIniProcess.xml")).contains(
            Resources.getString("DlShTyP00") + ":"));
    }

    @Test
    public void menuItemsSendTheCommandsTheirWindowsCompare() throws Exception {
        // For _P010 and _Detail the command equals the key, but the M2Aktua00 entry sends
        // _actualize, so the command cannot just be taken from the key.
        assertEquals("_P010", command("kern/process/resources/menus/mnuProcess.xml", "_P010"));
        assertEquals("_Detail", command("kern/process/resources/menus/mnuView.xml", "_Detail"));
        assertEquals("_actualize", command("kern/process/resources/menus/mnuChapter.xml", "M2Aktua00"));
        // The caption of the same _P010 entry is the translated DlTrImp00 text.
        assertEquals(Resources.getString("DlTrImp00"), text("kern/process/resources/menus/mnuProcess.xml", "_P010"));
    }

    @Test
    public void deleteQuestionWithDependentEntriesHasYesAndNo() {
        ComponentNode buttons = XmlDialogs.loadFromPath("kern/process/resources/diaInfoTable.xml").getTarget();
        assertNotNull(buttons);
        // The two buttons of this dialog send the commands 2 and 3.
        assertEquals("2", buttons.findByKey("DbYes00").getCommand());
        assertEquals("3", buttons.findByKey("DbNo00").getCommand());
    }

    private static String command(String menu, String key) throws Exception {
        return button(menu, key).getActionCommand();
    }

    private static String text(String menu, String key) throws Exception {
        return button(menu, key).getText();
    }

    /**
     * The whole menu is built on the event thread before the entry is looked up. invokeAndWait
     * blocks until that is done, and the one-element array carries the button out of the lambda.
     */
    private static AbstractButton button(String menu, String key) throws Exception {
        ComponentNode node = XmlDialogs.loadFromPath(menu);
        AbstractButton[] result = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            node.getComponent2();
            result[0] = (AbstractButton) node.findByKey(key).getComponent2();
        });
        return result[0];
    }

    private static List<String> texts(ComponentNode dialog) throws Exception {
        List<String> texts = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> collect(dialog.getComponent2(), texts));
        return texts;
    }

    /**
     * JMenu items live in its popup, outside getComponents, so menus are walked through
     * getMenuComponents and other containers through getComponents. Null and blank texts are
     * skipped.
     */
    private static void collect(Component c, List<String> texts) {
        String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
        if (text != null && text.trim().length() > 0)
            texts.add(text);
        if (c instanceof JMenu)
            for (Component k : ((JMenu) c).getMenuComponents())
                collect(k, texts);
        else if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                collect(k, texts);
    }
}
