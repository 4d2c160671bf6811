/*
 * Drives the document list of a dialog, keyed "_PD010": toolbar commands, keys, clicks and
 * selection changes lead to adding, editing, deleting or opening document entries. Adding and
 * editing both run through exportDocument, which shows an input dialog with the document tree; on
 * confirmation, attach (or replaceEntry when there is no editable list) turns the chosen tree node
 * into an ActivityDocument built from the presenter's stored document link. When the dialog holds
 * an Activity and its parent component is a SelectionCallback, each change is also written to the
 * activity's transitions and reported to that callback. The listener methods check the dialog and
 * list for null first, so they do nothing after release.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles the document list of a dialog: adding, editing, deleting and opening documents.
 */
public final class DocumentListController implements ListSelector, ActionListener, KeyListener, MouseListener, ListSelectionListener,
        ActionHandler2 {

    /**
     * Time the last document was opened.
     */
    private long lastClickTime = 0;

    /**
     * The presenter.
     */
    private AppContext presenter;

    /**
     * The dialog.
     */
    private ComponentNode context;

    /**
     * The document list.
     */
    private ComponentNode listData;

    /**
     * Path of the last opened document.
     */
    private String lastSearchText;

    /**
     * The dialog must not be null. The list is looked up once here; a dialog without "_PD010"
     * leaves listData null, which makes the listener methods ignore events and makes
     * exportDocument pass no handler to the input dialog.
     */
    public DocumentListController(ComponentNode context, AppContext presenter) {
        this.presenter = presenter;
        this.context = context;
        listData = context.findByKey("_PD010");
        lastSearchText = null;
    }

    /**
     * Opens the document input dialog for a new or the given entry.
     * 
     * @param selectedList the selected row
     * @param newComponent the activity
     */
    public final void exportDocument(List selectedList, Activity newComponent) {
        // Stays null when the tree cannot be loaded, and then the whole input dialog is skipped.
        MenuTreeNode vecData = null;
        ComponentNode input;
        // && binds before ||, so the tree is loaded for a new entry on a dialog without an
        // activity, or for any non-empty selected row. The dialog works on a deep clone with its
        // labels cleared rather than on the session's own tree.
        if (context != null && newComponent == null || selectedList != null && !selectedList.isEmpty()) {
            try {
                ComponentSet session = presenter.getSession();
                vecData = session.dataView.getVecData().cloneDeep();
                vecData.clearLabels();
            }
            catch (ServiceException error) {
                XmlDialogs.showError(context, "DtError00", StringUtils.joinWithBr(error.messages));
            }
        }
        if (vecData != null) {

            input = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
            ComponentNode tree = (input).findByKey("_TS000");
            tree.setValueObject(vecData);

            Object dvnode;
            if (selectedList != null && !selectedList.isEmpty()) {
                dvnode = selectedList.get(0);
            }
            else {
                dvnode = null;
            }
            if (dvnode instanceof ActivityDocument) {
                ActivityDocument act = (ActivityDocument)dvnode;
                // Preselects the node of the edited document, searched among node kinds 7, 9, 8
                // and 10.
                Object obj = vecData.findById(act.documentId, new byte[] { 7, 9, 8, 10 });
                tree.setAttributeByKey(AttributeKey.select, obj);
            }

            // Inside a "_DL001" dialog only the plain form is used. Otherwise the "_ID003" action
            // fields are shown, and DlAkti00 is filled from the children of strings item 7.
            ComponentNode cimp = context.findByKey("_DL001");
            if (cimp != null) {
                (input).setChildAttributeFlag("_ID002", PropertyKey.addToParent, false);
            }
            else {
                (input).setChildAttributeFlag("_ID003", PropertyKey.addToParent, true);
                ComponentNode name = (input).findByKey("DlAkti00");
                // Rows with more than five cells carry action data: cell 3 is the output flag,
                // cell 4 the action and cell 5 the DlAktiH01 value. Editing such a row also
                // removes the "DbAdd00" button.
                boolean viewcomps = selectedList != null && selectedList.size() > 5;
                if (name != null) {
                    try {
                        name.setValues(presenter.getStrings().getItem(7, false).getChildren());
                    }
                    catch (ServiceException error) {
                        XmlDialogs.showError(context, "DtError00", StringUtils.joinWithBr(error.messages));
                    }
                }
                if (viewcomps && name != null) {
                    name.setValueObject(selectedList.get(4));
                }
                if (viewcomps) {
                    boolean out = StringUtils.toBoolean(selectedList.get(3));
                    (input).setChildFlag("DtOut00", out);
                    (input).setChildState("_ID003", out);
                    (input).setChildValue("DlAktiH01", selectedList.get(5));
                    (input).getTarget().removeChild("DbAdd00");
                }
            }
            // Without a list this controller is not passed as handler, so the result goes through
            // replaceEntry instead of attach. A result of 1 is handled as a confirmation.
            boolean editable = listData != null;
            if ((input).handleEvent(context, (editable) ? this : null) == 1) {
                if (editable && (input).isChanged()) {
                    attach(input);
                }
                else {
                    // Reached when there is no list or the input was not changed.
                    int documentId = getDocumentId(input);
                    // the activity already holds another entry for this document
                    if (newComponent != null && newComponent.findTransition(documentId) != null
                            && (!(dvnode instanceof ActivityDocument) || ((ActivityDocument)dvnode).documentId != documentId)) {
                        XmlDialogs.showInformation(context, "DtInfo00", Resources.getString("DlProDo01"));
                    }
                    else {
                        // With no selected row, replaceEntry returns without a change, so only the
                        // edit of an existing row is written here.
                        replaceEntry(newComponent, selectedList, createEntry(input, documentId));
                    }
                }
            }
            (input).destroy();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent evt) {
        // A null key, from a released controller or a dialog without a list, makes the event
        // ignored.
        String key = (context == null || listData == null || evt == null) ? null : evt.getActionCommand();
        if (key != null) {
            // New entry: the selection is cleared first so that attach appends a row or fills a
            // blank one rather than replacing a row. If nothing is selected afterwards, the row
            // that was at index si is selected again.
            if ("_PD100".equals(key)) {
                List sel = getSelectedList();
                List vector = (List)listData.getVecData();
                int si = (sel == null) ? -1 : vector.indexOf(sel);
                listData.setValueObject(new ArrayList());
                listData.isEditable();
                exportDocument(null, null);
                sel = getSelectedList();
                if (si > -1 && sel == null) {
                    listData.setValueObject(vector.get(si));
                    listData.isEditable();
                }
            }
            else
                if ("_PD101".equals(key)) {
                    exportDocument(getSelectedList(), null);
                }
                else
                    if ("_PD102".equals(key)) {
                        List delsel = (context == null || listData == null) ? null : getSelectedList();
                        deleteEntry(delsel);
                    }
                    else
                        if ("_PD103".equals(key)) {
                            context.setIndex(0);
                        }
        }
    }

    /**
     * Close.
     */
    public final void release() {
        // After this the listener methods' null checks make every later event do nothing.
        context = null;
        presenter = null;
        listData = null;

        lastSearchText = null;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public final void valueChanged(ListSelectionEvent evt) {
        // Adjusting events are skipped, so the buttons change once per finished selection. Edit
        // and delete are enabled only for a row whose first cell is set.
        boolean avail = listData != null && evt != null && !evt.getValueIsAdjusting();
        if (avail) {
            List vecsel = getSelectedList();
            avail = vecsel != null && vecsel.get(0) != null;
            context.setChildActive("_PD102", avail);
            context.setChildActive("_PD101", avail);
        }
    }

    /**
     * Takes the entry of the input dialog into the list.
     * 
     * @param input the input dialog
     */
    public final void attach(ComponentNode input) {
        // Needs an input dialog with a "_TS000" tree. A missing list vector is replaced by a new
        // Vector before any row is added.
        if (listData != null && input != null && input.findByKey("_TS000") != null) {
            List sel = getSelectedList();
            List vector = (List)listData.getVecData();
            if (vector == null) {
                vector = new Vector();
                listData.setValueOrArray(vector);
            }
            // si is -1 when nothing is selected (sel is null) or the selected row is not in the
            // list.
            int si = vector.indexOf(sel);
            int di = -1;
            int documentId = getDocumentId(input);
            // Scans the rows other than the selected one. A row with the same document shows a
            // notice and sets documentId to -1, so createEntry returns null and nothing is added.
            // The first row with an empty first cell is kept in di for reuse, and the scan stops
            // there.
            if (documentId > -1) {
                // pruefe ob schon ein Eintrag existiert
                int ul = vector.size();
                for (int i = 0; i < ul; i++) {
                    if (vector.get(i) instanceof List && sel != vector.get(i)) {
                        List row = (List)vector.get(i);
                        if (row.get(0) instanceof ActivityDocument && ((ActivityDocument)row.get(0)).documentId == documentId) {
                            // The notice goes to the input while the input is open, and
                            // otherwise to the dialog.
                            ComponentNode pnt = (!input.isClosed()) ? input : context;
                            XmlDialogs.showInformation(pnt, "DtInfo00", Resources.getString("DlProDo01"));
                            documentId = -1;
                            break;
                        }
                        if (row.get(0) == null) {
                            di = i;
                            break;
                        }
                    }
                }
            }
            ActivityDocument activity = createEntry(input, documentId);
            if (activity != null) {
                // The activity is updated only when the dialog holds an Activity and its parent
                // component is a SelectionCallback. The callback then gets 0 for a replaced
                // document and 2 for an added one.
                Object cactivity = context.getAttributeByKey(ContextKeys.activityKey);
                Object obj = (cactivity instanceof Activity) ? (context.getAttributeByKey(ParamKey.parentComponent)) : null;
                Activity oldcomp;
                if (obj instanceof SelectionCallback) {
                    oldcomp = (Activity)cactivity;
                    boolean replace = si > -1;
                    if (replace) {
                        Object repobj = vector.get(si);
                        replaceEntry(oldcomp, (List)repobj, activity);
                    }
                    else {
                        oldcomp.addTransition(activity);
                    }
                    ((SelectionCallback)obj).onSelect(oldcomp, (replace) ? 0 : 2);
                }
                boolean within = context.findByKey("_DL001") == null;
                List nrow = RowBuilder.buildRow(activity, presenter.getStrings(), within);
                // Example: a selection at index 2 replaces row 2; no selection with a blank row at
                // index 4 fills row 4; no selection and no blank row appends a new row.
                if (di < 0 && si == -1) {
                    vector.add(nrow);
                }
                else {
                    vector.set((si == -1) ? di : si, nrow);
                }
                listData.setValueOrArray(vector);
                listData.isEditable();
                // Flags the dialog as changed, then clears the action fields so the input starts
                // empty for a further entry.
                context.setAttributeByKey(ParamKey.changed, Boolean.TRUE);

                // alles zuruecksetzen

                (input).setChildFlag("DtOut00", false);
                (input).setChildValue("DlAkti00", null);
                (input).setChildValue("DlAktiH01", null);
                (input).setChildState("_ID003", false);
            }
        }
    }

    /**
     * Replaces the first transition of the activity whose document matches the old row's first
     * cell, which must be an ActivityDocument. With no match, or with a null or empty row, the
     * activity stays unchanged.
     */
    private static void replaceEntry(Activity oldcomp, List oldrow, ActivityDocument newdoc) {
        if (newdoc != null && oldcomp != null && oldrow != null && !oldrow.isEmpty()) {
            ActivityDocument oldoc = (ActivityDocument)oldrow.get(0);
            int docId = oldoc.documentId;
            int ul = oldcomp.getTransitionCount();
            for (int i = 0; i < ul; i++) {
                ActivityDocument cdocument = oldcomp.getTransition(i);
                if (cdocument.documentId == docId) {
                    oldcomp.setTransition(i, newdoc);
                    break;
                }
            }
        }
    }

    /**
     * Checks if modified.
     * 
     * @return always false
     */
    public final boolean isModified() {
        // Reports no pending change of its own; changes are marked on the dialog through
        // ParamKey.changed instead.
        return false;
    }

    public final void detach(ComponentNode input) {
    }

    public final void beginEdit() {
    }

    public final void keyPressed(KeyEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public final void keyReleased(KeyEvent evt) {
        // Only rows whose first cell is an ActivityDocument react. Delete removes the row when the
        // list is editable, and Enter opens or edits it.
        List vec = (context == null || listData == null) ? null : getSelectedList();
        if (vec != null && vec.get(0) instanceof ActivityDocument) {
            if (evt.getKeyCode() == KeyEvent.VK_DELETE && isDeletable()) {
                deleteEntry(vec);
                evt.consume();
            }
            else
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    String path = null;
                    // The path is resolved only when column 0 is selected. Any other column leaves
                    // it null, so Enter opens the editor instead.
                    int column = StringUtils.toInt((Object) listData.getAttribute(PropertyKey.selectedColumn));
                    if (column == 0) {
                        ActivityDocument dvn = (ActivityDocument)vec.get(0);
                        path = dvn.getResolvedPath(presenter.getStrings().getDescription2(), false);
                    }
                    if (StringUtils.isBlank(path)) {
                        if (isDeletable()) {
                            exportDocument(vec, null);
                            evt.consume();
                        }
                    }
                    else {
                        // The same path goes to the presenter at most once every 5000 ms. For
                        // example, a second Enter on the same path after 3 s is ignored and not
                        // consumed, after 6 s it passes again, and a different path passes at
                        // once.
                        if ((System.currentTimeMillis() - lastClickTime) > 5000 || lastSearchText == null || !lastSearchText.equals(path)) {
                            lastClickTime = System.currentTimeMillis();
                            lastSearchText = path;
                            presenter.removeValue(path);
                            evt.consume();
                        }
                    }
                }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public final void keyTyped(KeyEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public final void mouseClicked(MouseEvent evt) {
        List vec = (context == null || listData == null) ? null : getSelectedList();
        if (vec != null && vec.get(0) instanceof ActivityDocument) {
            String path = null;
            // Only a single click on column 0 resolves a path. A double click leaves it null and
            // opens the editor if the list is editable, so a row opens on a click and is edited on
            // a double click.
            if ((evt.getClickCount() == 1) && StringUtils.toInt((Object) listData.getAttribute(PropertyKey.selectedColumn)) == 0) {
                ActivityDocument dvn = (ActivityDocument)vec.get(0);
                path = dvn.getResolvedPath(presenter.getStrings().getDescription2(), false);
            }
            if (StringUtils.isBlank(path)) {
                if (evt.getClickCount() > 1 && isDeletable()) {
                    exportDocument(vec, null);
                    evt.consume();
                }
            }
            else {
                // Uses the same 5000 ms guard as keyReleased and shares lastClickTime and
                // lastSearchText with it.
                if ((System.currentTimeMillis() - lastClickTime) > 5000 || lastSearchText == null || !lastSearchText.equals(path)) {
                    lastClickTime = System.currentTimeMillis();
                    lastSearchText = path;
                    presenter.removeValue(path);
                    evt.consume();
                }
            }
        }
    }

    /**
     * Checks whether the list can be edited: "_PD003" is visible and "_PD101" exists.
     * 
     * @return true, if entries may be edited or deleted
     */
    private boolean isDeletable() {
        // A missing visible attribute counts as visible.
        ComponentNode dlb = (context == null) ? null : context.findByKey("_PD003");
        String vstring = (dlb == null) ? null : dlb.getAttribute(PropertyKey.visible);
        return context != null && dlb != null && (vstring == null || StringUtils.toBoolean(vstring)) && context.findByKey("_PD101") != null;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public final void mouseEntered(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public final void mouseExited(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public final void mousePressed(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public final void mouseReleased(MouseEvent evt) {
    }

    /**
     * Delete entry.
     */
    private void deleteEntry(List sel) {
        // With an Activity on the dialog, the row is deleted without asking. Otherwise the row is
        // deleted only when the yes/no/cancel question returns 2.
        Object cactivity = (context == null) ? null : context.getAttributeByKey(ContextKeys.activityKey);
        boolean active = cactivity instanceof Activity;
        if (sel != null && context != null && listData != null && (active || XmlDialogs.askYesNoCancel(context, "DtInfo00",
                Resources.getString("DlDelPD00"), false) == 2)) {
            List vecdata = (List)listData.getVecData();
            Object obj = (active) ? (context.getAttributeByKey(ParamKey.parentComponent)) : null;
            // The transition is removed from the activity only with a SelectionCallback parent,
            // which gets 1 for a deletion. The row leaves the list either way.
            if (obj instanceof SelectionCallback) {
                Activity oldcomp = (Activity)cactivity;
                oldcomp.removeTransition((ActivityDocument)sel.get(0));
                ((SelectionCallback)obj).onSelect(oldcomp, 1);
            }
            vecdata.remove(sel);
            listData.setValueOrArray(vecdata);
            // An empty list as value clears the selection after the row is removed.
            listData.setValueObject(new ArrayList());
            listData.isEditable();
            context.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
        }
    }

    /**
     * Creates the entry.
     * 
     * @param input the input dialog
     * @param documentId the document id
     * 
     * @return the document entry
     */
    private ActivityDocument createEntry(ComponentNode input, int documentId) {
        ActivityDocument nCdata = null;

        // A documentId of -1, from a refused node or a duplicate, yields null.
        if (documentId > -1) {
            try {
                // Copies the title, path, system, IMS and type of the stored document link into a
                // new entry whose first id is -1.
                DocumentLink link = presenter.getStrings().getRange(documentId, -1);
                nCdata = new ActivityDocument(-1, documentId, link.title);
                String path = link.path;
                nCdata.setPathAndSystem(path, link.systemText, link.systemType, link.systemDeleted);
                nCdata.setIms(link.imsCode, link.imsText);
                nCdata.setType(link.typeCode, link.typeText, link.typeDeleted);
                boolean nout = StringUtils.toBoolean(input.getChildValue("DtOut00"));
                nCdata.setOutput(nout);
                // For an output, the action is taken from DlAkti00 when it holds a StoredEntry.
                // The output flag is then kept true only while DlAktiH01 is blank.
                if (nout) {
                    Object rawName = input.getChildValue("DlAkti00");
                    if (rawName instanceof StoredEntry) {
                        StoredEntry name = (StoredEntry)rawName;
                        nCdata.setAction(name.id, name.shortText, name.deleted);
                    }
                    nCdata.setOutput(StringUtils.isBlank(input.getChildValue("DlAktiH01")));
                }
            }
            catch (ServiceException er) {
                // Errors go to the input while it is open, and otherwise to the dialog; the method
                // then returns null.
                ComponentNode ctx = input.isClosed() ? context : input;
                XmlDialogs.showError(ctx, "DtError09", StringUtils.joinWithBr(er.messages));
            }
        }
        return nCdata;
    }

    private List getSelectedList() {
        List sel = null;
        if (listData != null) {
            // isValid is called before the value is read. A multi-row value yields its first row,
            // and an empty row is returned as null. Example: a value [[docA, ...], [docB, ...]]
            // gives [docA, ...].
            listData.isValid();
            Object vec = listData.getValue();
            if (vec instanceof List) {
                sel = (List)vec;
            }
        }
        if (sel != null && !sel.isEmpty() && sel.get(0) instanceof List) {
            sel = (List)sel.get(0);
        }
        if (sel != null && sel.isEmpty()) {
            sel = null;
        }
        return sel;
    }

    private int getDocumentId(ComponentNode input) {
        // Reads the node chosen in the input's "_TS000" tree.
        Object modvalue = (input == null) ? null : ((input).findByKey("_TS000").getAttributeByKey(AttributeKey.select));
        int documentId = -1;

        if (modvalue instanceof MenuTreeNode) {
            MenuTreeNode node = (MenuTreeNode)modvalue;
            // Nodes of kind 6 or 0 are refused with an error and give -1. Any other node gives its
            // id, and no selected node also gives -1.
            if (node.kind == 6 || node.kind == 0) {
                XmlDialogs.showError((input.isClosed() ? (context) : input), "DtError00", Resources.getString("DlChDoc00"));
            }
            else {
                documentId = node.id;
            }
        }

        return documentId;
    }
}
