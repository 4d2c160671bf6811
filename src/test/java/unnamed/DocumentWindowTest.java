/*
 * Drives the running program end to end against the demo database. start builds one HostContext
 * logged on as Customizer, and the tests share it, its document view (window.getSession()) and its
 * session (window.getStrings()), together with every record they store. A daemon watcher thread
 * looks for showing dialogs every 300 ms while answering is set, and queues answer on the event
 * thread; answer records the title in seen, fills empty text areas, then presses a confirming
 * button or answers an option pane with yes. An action that opens a modal dialog blocks inside
 * that dialog's own event loop, so the queued answer runs there, and the action returns only once
 * the dialog is answered. Failures on the event thread are kept in a one-element array and
 * rethrown on the test thread so that JUnit reports them.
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
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The document manager of the program logged on to the demo database as Customizer: a group is
 * added to the tree, a document is created in it through the document mask beside the view, and
 * the mask shows the stored document for editing. Runs under Xvfb.
 */
public class DocumentWindowTest {

    /**
     * Assigned on the event thread in start. The watcher loop runs while this is non-null, and
     * because it is a daemon thread it does not keep the JVM alive.
     */
    private static HostContext window;

    /**
     * While set, a dialog that shows is answered: a form with OK or Approve (an empty text area
     * with a comment), the mail form with Discard, a question with yes.
     */
    private static volatile boolean answering;

    /** The titles of the dialogs answered. */
    private static final java.util.List<String> seen = new java.util.Vector<String>();

    /**
     * The whole class is skipped in a headless environment, since it needs real windows.
     */
    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final AppLauncher launcher = new AppLauncher();
        // The -nosplash argument is parsed before the HostContext is built.
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        // Because invokeAndWait returns only after the assignment, window is set before the
        // watcher below first reads it.
        SwingUtilities.invokeAndWait(() -> window = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
        Thread watcher = new Thread(() -> {
            while (window != null) {
                for (Window w : Window.getWindows()) {
                    // The same dialog can be queued several times before it closes. answer
                    // tolerates this by returning early once the dialog no longer shows.
                    if (answering && w instanceof JDialog && w.isShowing()) {
                        SwingUtilities.invokeLater(() -> answer((JDialog) w));
                    }
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so it cannot hold the test JVM open after the last test.
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Runs on the event thread. Empty text areas are filled before any button is pressed, so a
     * form that needs a comment receives passt. The first button whose text equals the translation
     * of DbOk00, DbRelea01 or DbRejec00 is clicked, and that ends the handling. Option panes are
     * answered only when no such button exists.
     */
    private static void answer(JDialog dialog) {
        // A second queued call for a dialog that has already closed does nothing and is not
        // counted in seen.
        if (!dialog.isShowing()) {
            return;
        }
        // The title is recorded before anything is pressed, so tests can compare dialog titles by
        // counting entries of seen before and after an action.
        seen.add(dialog.getTitle());
        java.util.List<Component> found = new java.util.ArrayList<Component>();
        collect(dialog.getContentPane(), found);
        for (Component c : found) {
            // Only showing, empty areas are filled; text already typed is left as it is.
            if (c instanceof JTextArea && c.isShowing() && ((JTextArea) c).getText().isEmpty()) {
                ((JTextArea) c).setText("passt");
            }
        }
        for (Component c : found) {
            if (c instanceof AbstractButton && (ComponentNode.translate("DbOk00").equals(((AbstractButton) c).getText())
                    || ComponentNode.translate("DbRelea01").equals(((AbstractButton) c).getText())
                    || ComponentNode.translate("DbRejec00").equals(((AbstractButton) c).getText()))) {
                ((AbstractButton) c).doClick();
                return;
            }
        }
        // Setting the value of an option pane shown through JOptionPane's dialog methods closes
        // that dialog with YES_OPTION as its answer.
        for (Component c : found) {
            if (c instanceof JOptionPane) {
                ((JOptionPane) c).setValue(Integer.valueOf(JOptionPane.YES_OPTION));
            }
        }
    }

    /**
     * Depth first, with each container added before its children; the content pane itself is the
     * first entry.
     */
    private static void collect(Component c, java.util.List<Component> found) {
        found.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, found);
            }
        }
    }

    /**
     * answering is cleared first, so dialogs that show while the frames close are left alone.
     */
    @AfterClass
    public static void stop() throws Exception {
        answering = false;
        if (window != null) {
            SwingUtilities.invokeAndWait(() -> {
                window.closeAllFrames();
                window.getFrame().dispose();
            });
        }
    }

    /**
     * setText changes the field without key events. typingIntoTheMaskMarksItChanged shows that
     * this alone does not set the changed attribute.
     */
    private static void type(ComponentNode mask, String key, String text) {
        ((JTextComponent) mask.findByKey(key).getComponent2()).setText(text);
    }

    /** Keys typed into a field of the mask mark it changed, so closing it asks first (DocumentEditPage.accepts). */
    @Test
    public void typingIntoTheMaskMarksItChanged() throws Exception {
        // Slots 0 to 2 hold the changed attribute before any edit, after setText and after a typed
        // key; slot 3 holds a ServiceException, if one is thrown.
        final Object[] flags = new Object[4];
        SwingUtilities.invokeAndWait(() -> {
          try {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            // The root node is selected so that M2Docum00 has a place to create the document in.
            view.selectNode(view.getRootNode(), false);
            view.handleAction("M2Docum00");
            ComponentNode mask = view.getMask();
            JTextComponent title = (JTextComponent) mask.findByKey("_DM200").getComponent2();
            flags[0] = mask.getAttributeByKey(ParamKey.changed);
            title.setText("filled by the program");
            flags[1] = mask.getAttributeByKey(ParamKey.changed);
            // A KEY_TYPED event with VK_UNDEFINED and the character x is the event a typed key
            // produces. Dispatching it reaches the field's key listeners, which setText does not.
            title.dispatchEvent(new KeyEvent(title, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, 'x'));
            flags[2] = mask.getAttributeByKey(ParamKey.changed);
            // Cleared so that the mask, which stays in the shared window, does not count as
            // changed in later tests.
            mask.setAttributeByKey(ParamKey.changed, null);
          } catch (ServiceException e) {
            flags[3] = e;
          }
        });
        assertNull(flags[3]);
        // The attribute may still be absent before typing, so it is read through toBoolean. After
        // the typed key it must be exactly Boolean.TRUE.
        assertFalse(StringUtils.toBoolean(flags[0]));
        assertFalse(StringUtils.toBoolean(flags[1]));
        assertEquals(Boolean.TRUE, flags[2]);
    }

    @Test
    public void documentIsCreatedThroughTheMask() throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                ComponentSet views = window.getSession();
                views.select("M2View12");
                DocumentView view = views.dataView;
                Session2 session = window.getStrings();
                // createGroup returns the id of the new group. That id is looked up after refresh
                // with the same type byte, 6.
                int group = view.createGroup((byte) 6, "Richtlinien", null, session.getConnection(), session.getConnection(), 0);
                view.refresh();
                MenuTreeNode groupNode = view.getRootNode().findById(group, new byte[] {6});
                assertNotNull(groupNode);
                view.selectNode(groupNode, false);

                // M2Docum00 shows the empty mask of the new document in its own window; opening
                // that window updates the menus, which must leave the mask filled
                view.handleAction("M2Docum00");
                ComponentNode mask = view.getMask();
                assertNotNull(mask);
                assertTrue(((Container) mask.getComponent2()).getComponentCount() > 0);
                assertNotNull(mask.findByKey("_DM200"));
                // A new document's mask starts with 1 in _DM207.
                assertEquals("1", mask.getChildValue("_DM207"));

                type(mask, "_DM200", "Einkaufsrichtlinie");
                type(mask, "_DM214", "richtlinien/einkauf.pdf");
                // setForm stores what was typed. Afterwards the group must have a child whose
                // toString is the typed title; if several match, the loop keeps the last one.
                view.setForm(mask);

                MenuTreeNode document = null;
                for (int i = 0; i < groupNode.getChildCount(); i++) {
                    if ("Einkaufsrichtlinie".equals(groupNode.getChildAt(i).toString())) {
                        document = (MenuTreeNode) groupNode.getChildAt(i);
                    }
                }
                assertNotNull(document);
                // The stored record is read back from the session, independently of the tree.
                DocumentLink stored = session.getRange(document.id, 1);
                assertEquals("Einkaufsrichtlinie", stored.title);
                assertEquals("richtlinien/einkauf.pdf", stored.path);
                // the same mask now shows the stored document
                assertTrue(view.getMask() == mask);
                assertEquals("Einkaufsrichtlinie", mask.getChildValue("_DM200"));

                // dragged into another group, the document stays there
                int other = view.createGroup((byte) 6, "Formulare", null, session.getConnection(), session.getConnection(), 0);
                view.refresh();
                MenuTreeNode target = view.getRootNode().findById(other, new byte[] {6});
                // The document node is looked up again in the refreshed tree before it is dragged.
                document = view.getRootNode().findById(document.id, view.getAllowedTypes());
                TreeNodeAcceptor drop = view.getSelection().getDropHandler();
                // acceptMove depends on direction: the document may go into the group, but the
                // group may not go into the document.
                assertTrue(drop.acceptMove(document, target, false));
                assertFalse(drop.acceptMove(target, document, false));
                // The positions passed are each index minus one. For a document that is its
                // group's first child, and for an empty target, both are -1.
                assertTrue(drop.acceptDrop(document, document.getParent().getIndex(document) - 1, target,
                        target.getChildCount() - 1, false));
                // Both the stored parent and the node's place in the tree must show the move.
                assertEquals(other, session.getRange(document.id, 1).parent);
                assertTrue(document.getParent() == target);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // Assertion errors are rethrown unchanged to keep their message; any other failure is
        // wrapped so the test fails instead of passing silently.
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** A document of the view with version 1 in the given state. */
    private static int document(Session2 session, String title, int status) throws ServiceException {
        // Id -1 has replaceRecord create a new record, whose id is returned in data as text and
        // converted here. The record is stored with version 1 and the given status.
        DocumentLink link = new DocumentLink(-1, title, session.getVersion());
        link.docVersion = 1;
        link.status = status;
        return StringUtils.toInt(session.replaceRecord(6, link).data);
    }

    /** Runs the steps on the event thread and hands on what failed there. */
    private static void onEventThread(Steps steps) throws Exception {
        // answering is cleared in the finally block on the event thread, even when a step fails,
        // so a dialog of a later test is not answered by accident.
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                steps.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                answering = false;
            }
        });
        // Assertion errors keep their own message; other throwables are wrapped so that JUnit
        // reports them as failures.
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * Like Runnable, but its run may throw checked exceptions, such as the session's
     * ServiceException.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /**
     * M2Docum03 deletes the new version (state 3) of a released document: the released version
     * takes the node, also when the tree is read anew; undo brings the new version back.
     */
    @Test
    public void deletedNewVersionGivesWayToTheReleasedOneUntilUndone() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            // Version 1 is stored with status 1. Read back, its documentId set to -1 and given
            // version 2 with status 3, the record is stored again; the later reads through
            // getRange(id, -1) show versions 2 and 1 of the same id.
            int id = document(session, "Pruefplan", 1);
            DocumentLink next = session.getRange(id, 1);
            next.documentId = -1;
            next.docVersion = 2;
            next.status = 3;
            session.replaceRecord(6, next);
            view.refresh();
            MenuTreeNode node = view.getRootNode().findById(id, view.getAllowedTypes());
            // The assertions below pin the node kind: 8 while version 2 exists, 9 once only
            // version 1 remains, and 8 again after undo.
            assertEquals(8, node.kind);
            view.selectNode(node, false);
            answering = true;
            // The status is read before the delete, while getRange(id, -1) still returns version
            // 2, so the question must name that version's status.
            String state = session.getRange(id, -1).statusText;
            // seen.get(asked) is then the first dialog title recorded after M2Docum03 starts.
            int asked = seen.size();
            view.handleAction("M2Docum03");
            // its question names the version it deletes, the one in review
            assertTrue(seen.get(asked), seen.get(asked).toLowerCase().contains(state.toLowerCase()));
            assertEquals(1, session.getRange(id, -1).docVersion);
            assertEquals(9, node.kind);

            view.handleAction("M2Undo00");
            assertEquals(2, session.getRange(id, -1).docVersion);
            assertEquals(8, node.kind);
            // deleted once more, the tree read anew shows the released version
            view.handleAction("M2Docum03");
            // The kind is checked again on a freshly read tree as well as on the node held by the
            // test.
            view.refresh();
            assertEquals(9, view.getRootNode().findById(id, view.getAllowedTypes()).kind);
        });
    }

    /**
     * The cover window of a document opened for editing does not go on showing its new version
     * once M2Docum02 deleted it.
     */
    @Test
    public void coverWindowOfADeletedVersionDoesNotShowItAnyLonger() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            int id = document(session, "Montageplan", 1);
            DocumentLink next = session.getRange(id, 1);
            next.documentId = -1;
            next.docVersion = 2;
            // The second version gets status 2 here, not 3 as in the test before.
            next.status = 2;
            session.replaceRecord(6, next);
            view.refresh();
            view.selectNode(view.getRootNode().findById(id, view.getAllowedTypes()), false);
            view.handleAction("M2Docum01");
            // M2Docum01 opens a window for the document, found by getCellAt with the document id.
            assertNotNull(window.getCellAt(6, id));
            answering = true;
            view.handleAction("M2Docum02");
            assertEquals(1, session.getRange(id, -1).docVersion);
            // Each window returned for 21 is cast to DocumentPanel, and none of them may still
            // hold a DocumentRecord with this id after the delete.
            for (DialogWindow shown : window.getNodesAt(21)) {
                Object record = ((DocumentPanel) shown).document.getAttributeByKey(ParamKey.document);
                assertFalse(record instanceof DocumentRecord && ((DocumentRecord) record).id == id);
            }
        });
    }

    /** DbArchi00 in the mask of a released document archives it through diaArchive (state 4). */
    @Test
    public void releasedDocumentIsArchived() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            int id = document(session, "Altes Formular", 1);
            view.refresh();
            // The mask is built from the latest version, as getRange(id, -1) returns it, and shown
            // in the view before its action runs.
            ComponentNode form = view.buildForm(session.getRange(id, -1), true, false, false, null, false);
            view.showMask(form);
            // Visibility is stored as the string true or false, not as a Boolean.
            assertEquals("true", form.findByKey("DbArchi00").getAttribute(PropertyKey.visible));
            answering = true;
            // The listener is called directly with the DbArchi00 command, as a click on that
            // button would call it. The archive dialog it opens is answered by the watcher.
            new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbArchi00"));
            DocumentLink archived = session.getRange(id, -1);
            // The archived document has status 4, and the current user recorded as its
            // archiveUser.
            assertEquals(4, archived.status);
            assertEquals(session.getUserName(), archived.archiveUser);
        });
    }

    /** The release dialog (DbRelea00) is titled with the version, the archive dialog (DbArchi00) with the document. */
    @Test
    public void releaseAndArchiveDialogsNameTheVersionAndTheDocument() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            int id = document(session, "Wartungsplan", 2);
            view.refresh();
            int answered = seen.size();
            answering = true;
            // The mask is built again after the release, so the archive action works on the record
            // as it was stored after the release.
            ComponentNode form = view.buildForm(session.getRange(id, -1), true, false, false, null, false);
            view.showMask(form);
            new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbRelea00"));
            form = view.buildForm(session.getRange(id, -1), true, false, false, null, false);
            view.showMask(form);
            new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbArchi00"));
            // A view of seen from the count taken before the actions, so only the titles of this
            // test's dialogs are searched.
            java.util.List<String> titles = seen.subList(answered, seen.size());
            assertTrue(titles.toString(), titles.contains(Resources.getStringOrDefault("DtRelea00", "1")));
            assertTrue(titles.toString(), titles.contains(Resources.getStringOrDefault("DtArchi00", "Wartungsplan")));
        });
    }

    /** A document dragged into another group goes back with M2Undo00, in the tree and as stored. */
    @Test
    public void draggedDocumentGoesBackOnUndo() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            // Two new groups; the document is stored with its parent set to the first one.
            int from = view.createGroup((byte) 6, "Vorlagen", null, session.getConnection(), session.getConnection(), 0);
            int to = view.createGroup((byte) 6, "Altablage", null, session.getConnection(), session.getConnection(), 0);
            DocumentLink link = new DocumentLink(-1, "Checkliste", session.getVersion());
            link.docVersion = 1;
            link.status = 2;
            link.parent = from;
            int id = StringUtils.toInt(session.replaceRecord(6, link).data);
            view.refresh();
            MenuTreeNode document = view.getRootNode().findById(id, view.getAllowedTypes());
            MenuTreeNode target = view.getRootNode().findById(to, new byte[] {6});
            // The same index-minus-one positions are used as in documentIsCreatedThroughTheMask.
            assertTrue(view.getSelection().getDropHandler().acceptDrop(document, document.getParent().getIndex(document) - 1,
                    target, target.getChildCount() - 1, false));
            assertEquals(to, session.getRange(id, 1).parent);
            // Undo must restore the parent in the store and in the tree. The node held from before
            // the drag must be back under the first group.
            view.handleAction("M2Undo00");
            assertEquals(from, session.getRange(id, 1).parent);
            assertEquals(from, ((MenuTreeNode) document.getParent()).id);
        });
    }

    /** Two documents dragged with the mouse one after the other: each goes into the group it is dropped on, in the tree and as stored. */
    @Test
    public void secondDragMovesLikeTheFirst() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            int from = view.createGroup((byte) 6, "Eingang", null, session.getConnection(), session.getConnection(), 0);
            int to = view.createGroup((byte) 6, "Ausgang", null, session.getConnection(), session.getConnection(), 0);
            int[] ids = new int[2];
            for (int i = 0; i < ids.length; i++) {
                DocumentLink link = new DocumentLink(-1, "Beleg " + i, session.getVersion());
                link.docVersion = 1;
                link.status = 2;
                link.parent = from;
                ids[i] = StringUtils.toInt(session.replaceRecord(6, link).data);
            }
            view.refresh();
            // the window shows the view, as its Documents button does
            SelectionTable bar = window.getSelectionTable();
            // Rows are found by comparing the component each creates with the view's component.
            // The byte index limits the loop to at most 127 rows.
            for (byte i = 0; i < bar.getRowCount(); i++) {
                if (bar.getRow(i).createComponent() == view.getComponent()) {
                    bar.selectRow(i, false, true);
                }
            }
            AutoscrollTree tree = view.getSelection();
            for (int id : ids) {
                // The document is selected, so that the press below starts on its row.
                view.selectNode(view.getRootNode().findById(id, view.getAllowedTypes()), true);
                // laid out as on the screen, so the drag finds the tree under the pointer
                tree.setSize(tree.getPreferredSize());
                // a is the selected document row and b is the target group row. The pointer stays
                // 10 px right of their left edge and 4 px below their top.
                Rectangle a = tree.getPathBounds(tree.getSelectionPath());
                Rectangle b = tree.getPathBounds(new TreePath(view.getRootNode().findById(to, new byte[] {6}).getPath()));
                int mask = InputEvent.BUTTON1_DOWN_MASK;
                // The press, drags in 2 px steps and release mimic a real drag. With a.y 40 and
                // b.y 100, drag events are sent at y 44, 46 up to 102, which is 30 events, and the
                // release comes at y 104.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, mask, a.x + 10, a.y + 4, 1, false, MouseEvent.BUTTON1));
                for (int y = a.y + 4; y < b.y + 4; y += 2) {
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, 0, mask, a.x + 10, y, 0, false, 0));
                }
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, mask, a.x + 10, b.y + 4, 1, false, MouseEvent.BUTTON1));
                // Swing's own drag stays off: switched on, it takes the next drag away from the tree
                assertFalse(tree.getDragEnabled());
                // The same checks hold for the second document, which is dragged in the next round
                // of the loop.
                assertEquals(to, session.getRange(id, 1).parent);
                assertEquals(to, ((MenuTreeNode) view.getRootNode().findById(id, view.getAllowedTypes()).getParent()).id);
            }
        });
    }

    /** M3Where08 lists the audits that name the document among their documents. */
    @Test
    public void whereUsedFindsTheAuditsOfADocument() throws Exception {
        onEventThread(() -> {
            ComponentSet views = window.getSession();
            views.select("M2View12");
            DocumentView view = views.dataView;
            Session2 session = window.getStrings();
            int id = document(session, "Messmittelliste", 2);
            // No audit names the new document yet, so the lookup gives null or an empty list.
            ChildList used = session.getRecordRange(6, id, 39);
            assertTrue(used == null || used.childCount() == 0);
            // an audit needs a group, a category and a type (M2Audit00 to 02)
            session.replaceRecord(41, new IndexedItem(-1, session.getVersion(), "Intern", null, false, false, 0));
            session.replaceRecord(43, new PositionedRecord(-1, session.getVersion(), "Systemaudit", null, false, false, 0));
            session.replaceRecord(40, new OptionFlags(-1, session.getVersion(), "ISO 9001", null, 0, false, false));
            AuditData audit = new AuditData(-1, session.getVersion(), "A-7", "Messmittelaudit");
            // Each field takes the kind of the first entry returned by the list just written to.
            audit.depth = session.getItem(41, false).children[0].getKind();
            audit.count = session.getItem(43, false).children[0].getKind();
            audit.flags = session.getItem(40, false).children[0].getKind();
            audit.setLevel(1);
            // Position 0 of the audit now names the document by its id.
            audit.attachItem(0, new ActivityDocument(-1, id, "Messmittelliste"));
            session.replaceRecord(39, audit);
            used = session.getRecordRange(6, id, 39);
            // Exactly one audit is found, and its toString is the A-7 given above.
            assertEquals(1, used.childCount());
            assertEquals("A-7", used.children[0].toString());
            // the list opens without an error message
            view.refresh();
            view.selectNode(view.getRootNode().findById(id, view.getAllowedTypes()), false);
            int answered = seen.size();
            answering = true;
            view.handleAction("M3Where08");
            // No dialog may show during M3Where08, so seen must not grow; the message lists any
            // titles that did show.
            assertEquals(seen.subList(answered, seen.size()).toString(), answered, seen.size());
        });
    }

    /**
     * The documents list of a role, a resource and an audit: _PD100 adds, _PD101 (DbChang01)
     * edits the selected row, _PD102 (DbDelet00) removes it after a yes.
     */
    @Test
    public void documentsOfARoleAResourceAndAnAudit() throws Exception {
        onEventThread(() -> {
            Session2 session = window.getStrings();
            int id = document(session, "Stellenbeschreibung", 2);
            for (String dialog : new String[] {"diaRole.xml", "diaResource.xml", "diaAuditMask.xml"}) {
                ComponentNode mask = XmlDialogs.loadFromPath("kern/process/resources/" + dialog);
                // Each of the three dialogs must label its edit and delete buttons with these
                // keys.
                assertEquals(dialog, "DbChang01", mask.findByKey("_PD101").getDisplayName());
                assertEquals(dialog, "DbDelet00", mask.findByKey("_PD102").getDisplayName());
                DocumentListController documents = new DocumentListController(mask, window);
                ComponentNode input = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
                // The tree selection of the input dialog is preset with a node for the document.
                // attach reads it and adds a row to the list _PD010, as
                // documentIsAddedToTheDocumentsOfAProcess checks.
                input.findByKey("_TS000").setAttributeByKey(AttributeKey.select,
                        new MenuTreeNode("Stellenbeschreibung", id, (byte) 7, false));
                documents.attach(input);
                ComponentNode list = mask.findByKey("_PD010");
                // The first row is selected, because _PD101 and _PD102 work on the selected row.
                java.util.List row = (java.util.List) ((java.util.List) list.getVecData()).get(0);
                list.setValueObject(row);
                answering = true;
                // The edit dialog is confirmed by the watcher, which leaves the list at one row;
                // the delete question is answered yes, which empties it.
                documents.actionPerformed(new ActionEvent(mask, 0, "_PD101"));
                assertEquals(dialog, 1, ((java.util.List) list.getVecData()).size());
                list.setValueObject(((java.util.List) list.getVecData()).get(0));
                documents.actionPerformed(new ActionEvent(mask, 0, "_PD102"));
                assertEquals(dialog, 0, ((java.util.List) list.getVecData()).size());
                // Cleared per dialog, so that setting up the next mask runs without answered
                // dialogs.
                answering = false;
            }
        });
    }

    @Test
    public void documentIsAddedToTheDocumentsOfAProcess() throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Session2 session = window.getStrings();
                DocumentLink link = new DocumentLink(-1, "Bestellschein", session.getVersion());
                link.docVersion = 1;
                link.status = 2;
                // The document is stored directly; it does not have to appear in any tree for the
                // input dialog below.
                int id = StringUtils.toInt(session.replaceRecord(6, link).data);

                // _PD100 in the process documents of a mask: the document chosen in the tree of
                // the input dialog becomes a row of the list
                ComponentNode mask = XmlDialogs.loadFromPath("kern/process/resources/diaDocumentMask.xml");
                DocumentListController documents = new DocumentListController(mask, window);
                ComponentNode input = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
                input.findByKey("_TS000").setAttributeByKey(AttributeKey.select,
                        new MenuTreeNode("Bestellschein", id, (byte) 7, false));
                documents.attach(input);
                // After attach the list holds one row of 7 cells. Its first cell is an
                // ActivityDocument for the id whose text starts with the title, and its cell 3 is
                // FALSE.
                java.util.List rows = (java.util.List) mask.findByKey("_PD010").getVecData();
                assertEquals(1, rows.size());
                java.util.List row = (java.util.List) rows.get(0);
                assertEquals(id, ((ActivityDocument) row.get(0)).documentId);
                assertEquals("Bestellschein", row.get(0).toString().substring(0, "Bestellschein".length()));
                assertEquals(7, row.size());
                assertEquals(Boolean.FALSE, row.get(3));

                // _PD101 edits the selected row in the same dialog, the document preselected, and
                // OK keeps it in its place; _PD102 removes it after a yes
                ComponentNode list = mask.findByKey("_PD010");
                // The row is selected before each action, because both actions work on the
                // selected row.
                list.setValueObject(row);
                answering = true;
                documents.actionPerformed(new ActionEvent(mask, 0, "_PD101"));
                rows = (java.util.List) list.getVecData();
                assertEquals(1, rows.size());
                row = (java.util.List) rows.get(0);
                assertEquals(id, ((ActivityDocument) row.get(0)).documentId);
                list.setValueObject(row);
                documents.actionPerformed(new ActionEvent(mask, 0, "_PD102"));
                assertEquals(0, ((java.util.List) list.getVecData()).size());
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                answering = false;
            }
        });
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    @Test
    public void editedRowThatIsNoOutputCanBeMarkedAsOutput() throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // _PD101 on a row that is no output hides the output fields (_ID003); the box
                // DtOut00 stays outside them and shows them when it is checked
                ComponentNode input = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
                // DtOut00 unchecked and _ID003 hidden put the input dialog in the state of an
                // edited row that is no output.
                input.setChildFlag("DtOut00", false);
                input.setChildState("_ID003", false);
                Container dialog = (Container) input.getComponent2();
                AbstractButton box = (AbstractButton) input.findByKey("DtOut00").getComponent2();
                Component fields = input.findByKey("_ID003").getComponent2();
                assertFalse(fields.isVisible());
                // The box lies outside the hidden fields but inside the dialog, so it is still
                // shown and can be clicked.
                assertFalse(((Container) fields).isAncestorOf(box));
                assertTrue(dialog.isAncestorOf(box));
                // Checking the box must show the fields and leave it selected.
                box.doClick();
                assertTrue(fields.isVisible());
                assertTrue(box.isSelected());
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * The flag columns of the mask and dialog tables are check boxes, and only the column the user
     * ticks (Show of the resource relations and of the rights of an access entry) can be changed.
     */
    @Test
    public void flagColumnsOfTheResourceAndAccessTablesAreCheckBoxes() throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // dialog, table, columns, flag column, column ticked (-1: none)
                Object[][] tables = {{"diaProcessResource.xml", "DlInput06", 4, 2, 2}, {"diaAccessControlEntry.xml", "_ACE02", 2, 1, 1},
                        {"diaAccessControl.xml", "_AC002", 2, 1, -1}};
                for (Object[] t : tables) {
                    ComponentNode list = XmlDialogs.loadFromPath("kern/process/resources/" + t[0]).findByKey((String) t[1]);
                    int flag = (Integer) t[3], ticked = (Integer) t[4];
                    java.util.List<Object> row = new java.util.Vector<Object>();
                    // The row has FALSE in the flag column and x elsewhere. For
                    // diaProcessResource, with 4 columns and flag column 2, that is x, x, FALSE,
                    // x.
                    for (int c = 0; c < (Integer) t[2]; c++) {
                        row.add(c == flag ? (Object) Boolean.FALSE : "x");
                    }
                    java.util.List<Object> rows = new java.util.Vector<Object>();
                    rows.add(row);
                    list.setValueOrArray(rows);
                    javax.swing.JTable table = (javax.swing.JTable) list.getComponent2();
                    // A Boolean column class makes JTable's default renderer and editor check
                    // boxes.
                    assertEquals((String) t[0], Boolean.class, table.getColumnClass(flag));
                    for (int c = 0; c < (Integer) t[2]; c++) {
                        // Only the ticked column may be editable. For diaAccessControl, ticked is
                        // -1, so no column may be edited and no value is set.
                        assertEquals(t[0] + " column " + c, c == ticked, table.isCellEditable(0, c));
                    }
                    if (ticked >= 0) {
                        // A value set through the table must be written into the row of the list's
                        // data.
                        table.setValueAt(Boolean.TRUE, 0, ticked);
                        assertEquals(Boolean.TRUE, ((java.util.List) ((java.util.List) list.getVecData()).get(0)).get(ticked));
                    }
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    @Test
    public void approverConfirmsAndTheReleaserPublishesInTheProcessMask() throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Session2 session = window.getStrings();
                // extended release (M2ExtRe00) switched on in the global settings
                LockRequest lock = session.getSession();
                // The global record is read under the lock and written back, and the lock is
                // released right after the write.
                ServerRecord global = (ServerRecord) session.update(16, 0, lock).data;
                global.readonly = true;
                session.replaceRecord(16, global);
                lock.release();
                // The process gets one release entry, for the current user, so that this user is
                // its approver.
                Document2 process = new Document2(-1, "Wareneingang", session.getLanguage2());
                process.status = 2;
                process.docVersion = 1;
                process.parent = 1;
                process.creator = session.getUserName();
                process.setReleaseUserCount(1);
                process.releaseUsers[0] = new ReleaseEntry(-1, session.getUserName(), null, 0, false, null);
                int id = StringUtils.toInt(session.replaceRecord(65, process).data);
                Document2 stored = (Document2) session.search(id, -1, true, null).data;
                // The stored process is read back, and its level must be 1.
                assertEquals(1, stored.getLevel());

                // the mask of the process view shows the approval to its approver, not publish
                ProcessTreeView view = window.getSession().tableView;
                ComponentNode form = view.buildForm(stored, true, false, false, null, false);
                view.showMask(form);
                assertEquals("true", form.findByKey("DbRelea04").getAttribute(PropertyKey.visible));
                assertEquals("false", form.findByKey("DbPubli00").getAttribute(PropertyKey.visible));
                // a comment mail (DbComme00) only with mail switched on in the mail settings
                assertEquals("false", form.findByKey("DbComme00").getAttribute(PropertyKey.visible));
                // A new Report is stored; the mask is then built again, so that the button's
                // visibility is worked out anew.
                session.replaceRecord(16, new Report(true, "127.0.0.1", "kern@example.com"));
                form = view.buildForm(stored, true, false, false, null, false);
                view.showMask(form);
                assertEquals("true", form.findByKey("DbComme00").getAttribute(PropertyKey.visible));
                // it opens the mail form of the mail "comment" (15) for review
                answering = true;
                new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbComme00"));
                assertTrue(String.valueOf(seen), seen.contains(ComponentNode.translate("DtMail03")));

                // DbRelea04, approved with a comment in diaProcessRelease
                new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbRelea04"));
                ReleaseEntry entry = ((Document2) session.search(id, -1, true, null).data).getChild(0);
                // The approval stores a date and the comment passt, which answer typed into the
                // empty text area of the release dialog.
                assertTrue(entry.date > 0);
                assertEquals("passt", entry.comment);

                // all approvers have confirmed: the user who asked for the release (DbRelea00 kept
                // him as release user) publishes it through diaRelease (DbPubli00)
                stored = (Document2) session.search(id, -1, true, null).data;
                // Set only on the local copy used to build the mask, so that this user counts as
                // the one who asked for the release.
                stored.releaseUser = session.getUserName();
                form = view.buildForm(stored, true, false, false, null, false);
                view.showMask(form);
                assertEquals("true", form.findByKey("DbPubli00").getAttribute(PropertyKey.visible));
                // the change text typed into the mask is published with it
                type(form, "_DM212", "Neue Norm");
                new DocumentActionListener(form, window).actionPerformed(new ActionEvent(form, 0, "DbPubli00"));
                stored = (Document2) session.search(id, -1, true, null).data;
                // After publishing, the stored process has status 1 and the change text typed into
                // _DM212.
                assertEquals(1, stored.status);
                assertEquals("Neue Norm", stored.changes);
                // The mail and global settings are reset, so that later tests in the shared window
                // start with mail off and readonly false.
                session.replaceRecord(16, new Report(false, null, null));
                global = (ServerRecord) session.update(16, 0, lock).data;
                global.readonly = false;
                session.replaceRecord(16, global);
                lock.release();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                answering = false;
            }
        });
        if (failure[0] instanceof AssertionError) {
            throw (AssertionError) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    @Test
    public void documentSearchShowsTheDocumentTexts() throws Exception {
        // Only the view switch runs through onEventThread. The search action is queued with
        // invokeLater, because its dialog blocks the event thread while the test thread polls
        // below.
        onEventThread(() -> window.getSession().select("M2View12"));
        final DocumentView view = window.getSession().dataView;
        SwingUtilities.invokeLater(() -> view.handleAction("M2Searc00"));
        // the heading and the version box of the search dialog name documents, not processes
        final java.util.List<String> texts = new java.util.ArrayList<String>();
        // Polls up to 50 times every 200 ms, about 10 s, and stops as soon as any text has been
        // collected.
        for (int wait = 0; wait < 50 && texts.isEmpty(); wait++) {
            Thread.sleep(200);
            // Each poll collects label and check box texts from showing dialogs, then closes them
            // with the button whose text is the translated DbCance00.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        java.util.List<Component> found = new java.util.ArrayList<Component>();
                        collect(w, found);
                        for (Component c : found) {
                            if (c instanceof javax.swing.JLabel) {
                                texts.add(((javax.swing.JLabel) c).getText());
                            } else if (c instanceof javax.swing.JCheckBox) {
                                texts.add(((javax.swing.JCheckBox) c).getText());
                            }
                        }
                        for (Component c : found) {
                            if (c instanceof AbstractButton && ComponentNode.translate("DbCance00").equals(((AbstractButton) c).getText())) {
                                ((AbstractButton) c).doClick();
                            }
                        }
                    }
                }
            });
        }
        // The heading and the version box must show the DlDocuI00 and DlLastV01 texts.
        assertTrue(texts.toString(), texts.contains(Resources.getString("DlDocuI00")));
        assertTrue(texts.toString(), texts.contains(Resources.getString("DlLastV01")));
    }

}
