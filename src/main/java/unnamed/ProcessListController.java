/*
 * Handles events for a list of resource rows kept in the node under "_DM115". It opens a resource
 * dialog to add, edit or show a row, and marks rows deleted after confirmation. Button commands,
 * the Delete and Enter keys and double clicks all lead into performAction or deleteRecords.
 * performAction fills and shows the dialog, then passes it to insertRecord, which checks the
 * chosen tree node, rejects duplicates and writes the row back. Each row keeps its Attribute in
 * column 0. release drops the shared references, and the null checks then make the handlers do
 * nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ProcessListController implements ListSelector, ActionListener, KeyListener, MouseListener, ListSelectionListener, ActionHandler2
{
    /**
     * Supplies the session tree and the string service used for record lookups; cleared by
     * release.
     */
    private AppContext host;
    private ComponentNode root;
    /**
     * List control whose value is the current selection and whose vector data is the full row
     * list.
     */
    private ComponentNode listField;

    public ProcessListController(ComponentNode rootNode, AppContext ide)
    {
        host = ide;
        root = rootNode;
        listField = rootNode.findByKey("_DM115");
    }

    public final void release()
    {
        host = null;
        root = null;
        listField = null;
    }

    /**
     * Maps each command key to a flag set for performAction (isObject, addRecord, resetRecords),
     * or to deleteRecords. Commands arriving after release, or with no list control, are ignored
     * because cmd stays null.
     */
    public final void actionPerformed(ActionEvent e)
    {
        String cmd = null;
        if(root != null && listField != null && e != null)
        {
            cmd = e.getActionCommand();
        }

        if(cmd != null)
        {
            if("DbInput00".equals(cmd))
            {
                // Fresh add with no selection carried over; isObject true makes the dialog use
                // "DlOutpu00" and remove "_PR002".
                performAction(true, true, true);
            }
            else if("DbOutpu00".equals(cmd))
            {
                performAction(false, true, true);
            }
            else if("M1Undo00".equals(cmd))
            {
                // Reopens the selected row for editing: addRecord is true and the selection is
                // kept.
                performAction(false, true, false);
            }
            else if("M1Dele00".equals(cmd))
            {
                deleteRecords(getSelection());
            }
            else if("DlShow00".equals(cmd))
            {
                // Shows the selected row without editing: with addRecord false the dialog is
                // deactivated and given the kern/resources/butOk.xml buttons.
                performAction(false, false, false);
            }
        }
    }

    public final void keyPressed(KeyEvent e)
    {
    }

    /**
     * Acts only when the selection's first cell is an Attribute. Delete needs the "M1Dele00" item
     * to exist. Enter edits when "M1Undo00" is visible, and otherwise falls back to the view-only
     * dialog if "DlShow00" exists. The event is consumed before the dialog opens, so later
     * listeners see it as used.
     */
    public final void keyReleased(KeyEvent e)
    {
        List rec = null;
        if(root != null && listField != null && e != null)
        {
            rec = this.getSelection();
        }

        if(rec != null && !rec.isEmpty() && rec.get(0) instanceof Attribute)
        {
            if(e.getKeyCode() == KeyEvent.VK_DELETE && root.findByKey("M1Dele00") != null)
            {
                deleteRecords(rec);
                e.consume();
            }
            else if(e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                ComponentNode item = root.findByKey("M1Undo00");
                if(item != null && StringUtils.toBoolean(item.getAttribute(PropertyKey.visible)))
                {
                    e.consume();
                    performAction(false, true, false);
                }
                else if(root.findByKey("DlShow00") != null)
                {
                    e.consume();
                    performAction(false, false, false);
                }
            }
        }
    }

    public final void keyTyped(KeyEvent e2)
    {
    }

    /**
     * Same choice as for Enter in keyReleased, triggered only when the click count is above one.
     */
    public final void mouseClicked(MouseEvent e)
    {
        List rec = null;
        if(root != null && e != null && e.getClickCount() > 1)
        {
            rec = this.getSelection();
        }

        if(rec != null && !rec.isEmpty() && rec.get(0) instanceof Attribute)
        {
            ComponentNode item = root.findByKey("M1Undo00");
            if(item != null && StringUtils.toBoolean(item.getAttribute(PropertyKey.visible)))
            {
                e.consume();
                performAction(false, true, false);
            }
            else if(root.findByKey("DlShow00") != null)
            {
                e.consume();
                performAction(false, false, false);
            }
        }
    }

    public final void mouseEntered(MouseEvent e)
    {
    }

    public final void mouseExited(MouseEvent e)
    {
    }

    public final void mousePressed(MouseEvent e)
    {
    }

    public final void mouseReleased(MouseEvent e)
    {
    }

    public final void valueChanged(ListSelectionEvent e)
    {
        // Events are ignored while the selection is still adjusting. getSelection never returns an
        // empty list, so get(0) has an element once rec is non-null.
        if(listField != null && e != null && !e.getValueIsAdjusting())
        {
            boolean flag = false;
            List rec = this.getSelection();
            flag = rec != null && rec.get(0) != null;
            root.setChildActive("M1Dele00", flag);
            root.setChildActive("M1Undo00", flag);
            root.setChildActive("DlShow00", flag);
        }

    }

    public final boolean isModified()
    {
        return false;
    }

    public final void beginEdit()
    {
    }

    /**
     * Lets an outside dialog push a row through the same insert path, with that node also as the
     * parent for alerts.
     */
    public final void attach(ComponentNode itemNode)
    {
        insertRecord(itemNode, itemNode);
    }

    public final void detach(ComponentNode itemNode)
    {
    }

    /**
     * Writes the row described by dialog into the list, with alertParent owning any message boxes.
     * It runs only if dialog reports a change and has the "_TS000" tree. The tree's selected node
     * must be of kind 15 or 36; otherwise an error is shown and recId stays -1, so nothing is
     * added.
     */
    private void insertRecord(ComponentNode dialog, ComponentNode alertParent)
    {
        ComponentNode tree = null;
        if(listField != null && dialog != null && dialog.isChanged())
        {
            tree = dialog.findByKey("_TS000");
        }

        if(tree != null)
        {
            int recId = -1;
            boolean isProcess = false;
            boolean editCurrent = false;
            int addOrCorrectRow = -1;
            boolean isProcessMode = false;
            // OBJECT is set by performAction only when an existing row was opened, so it separates
            // replace-in-place from append.
            isProcessMode = dialog.getAttributeByKey(ContextKeys.OBJECT) != null;
            // isProcess is passed to the new Attribute and compared with existing rows' output
            // flag below.
            isProcess = dialog.findByKey("_PR002") != null;
            List editedRecord = null;
            editedRecord = this.getSelection();
            List attrElems = null;
            attrElems = (List)listField.getVecData();
            if(attrElems == null)
            {
                attrElems = new Vector<Object>();
                listField.setValueOrArray(attrElems);
            }

            // indexOf compares with equals, so editCurrent is true when the selected row is still
            // in the list.
            editCurrent = attrElems.indexOf(editedRecord) != -1;
            Object sel = tree.getAttributeByKey(AttributeKey.select);
            if(sel instanceof MenuTreeNode)
            {
                MenuTreeNode node = (MenuTreeNode)sel;
                if(node.kind == 36 || node.kind == 15)
                {
                    recId = node.id;
                }
                else
                {
                    XmlDialogs.showError(alertParent, "DtError00", Resources.getString("DlChRes00"));
                }
            }

            // Scans for a reusable slot and for a row with the same resource. In process mode the
            // row being edited is skipped, so saving it again is not reported as its own
            // duplicate.
            if(recId > -1)
            {
                for(int i = 0; i < attrElems.size(); ++i)
                {
                    if(attrElems.get(i) instanceof List && (!isProcessMode || editedRecord != attrElems.get(i)))
                    {
                        List values = (List)attrElems.get(i);
                        // A row whose first cell is null is reused: its index becomes the slot to
                        // overwrite and the scan stops.
                        if(values.get(0) == null)
                        {
                            addOrCorrectRow = i;
                            break;
                        }

                        if(values.get(0) instanceof Attribute)
                        {
                            Attribute existing = (Attribute)values.get(0);
                            // A matching row blocks the insert by clearing recId, with one
                            // exception. If that row is deleted and has the same output flag,
                            // answer 2 to the prompt breaks out with recId intact, so the new row
                            // is still added. Any other answer, an opposite flag or a live row
                            // only shows a message.
                            if(existing.resourceId == recId)
                            {
                                if(existing.deleted)
                                {
                                    if(existing.output == isProcess)
                                    {
                                        int answer = XmlDialogs.askYesNoCancel(alertParent, "DtInfo00", Resources.getString("DlProRe02"), false);
                                        if(answer == 2)
                                        {
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        XmlDialogs.showInformation(alertParent, "DtInfo00", Resources.getString(existing.output ? "DlProRe04" : "DlProRe05"));
                                    }
                                }
                                else
                                {
                                    XmlDialogs.showInformation(alertParent, "DtInfo00", Resources.getString("DlProRe01"));
                                }

                                recId = -1;
                                break;
                            }
                        }
                    }
                }
            }

            if(recId > -1)
            {
                ComponentNode item = dialog.findByKey("DlMeAn00");
                ComponentNode item2 = dialog.findByKey("DlEinh00");

                try
                {
                    // Record type 10 fetched by resource id supplies the short text, caption and
                    // tag. A ServiceException shows its messages and returns before the list is
                    // touched.
                    TableRow rec = (TableRow)host.getStrings().getRecord(10, recId);

                    // The quantity comes from "DlMeAn00" (0.0 when absent) and the string from
                    // "DlEinh00" (null when absent).
                    Attribute attr = new Attribute(-1, recId, rec.shortText, false, isProcess, item == null ? 0.0D : StringUtils.toDouble(item.getValue()), rec.caption, rec.tag, item2 == null ? null : StringUtils.toStringOrEmpty(item2.getValue()), false);
                    ComponentNode field = dialog.findByKey(isProcess ? "DlExter03" : "DlExter02");
                    if(field != null)
                    {
                        attr.setExtern(StringUtils.toBoolean(field.getValue()));
                    }

                    field = dialog.findByKey(isProcess ? "DlInput06" : "DlOutpu00");
                    // Counts the rows whose column 2 is true and passes that count to
                    // setReferenceCount. It then copies each such row's column 0 parameter in
                    // order. For example, flags [true, false, true] give a count of 2, with
                    // references[0] from row 0 and references[1] from row 2.
                    if(field != null && field.getVecData() instanceof List)
                    {
                        List values = (List)field.getVecData();
                        int size = values == null ? 0 : values.size();
                        boolean has = false;
                        int count = 0;

                        for(int k = 0; k < size; ++k)
                        {
                            count = StringUtils.toBoolean(((List)values.get(k)).get(2)) ? count + 1 : count;
                        }

                        attr.setReferenceCount(count);
                        int index = 0;

                        for(int l = 0; l < size; ++l)
                        {
                            has = StringUtils.toBoolean(((List)values.get(l)).get(2));
                            if(has)
                            {
                                attr.references[index++] = (ProcessParam)((List)values.get(l)).get(0);
                            }
                        }
                    }

                    List values = ResourceRows.createRow(attr);
                    // Outside process mode every new row is appended. In process mode the selected
                    // row is replaced when it is still listed. Otherwise the null-led slot found
                    // in the scan is overwritten, and when there is neither the row is appended.
                    if(!isProcessMode || addOrCorrectRow < 0 && !editCurrent)
                    {
                        attrElems.add(values);
                    }
                    else
                    {
                        if(editCurrent)
                        {
                            addOrCorrectRow = attrElems.indexOf(editedRecord);
                        }

                        attrElems.set(addOrCorrectRow, values);
                    }

                    listField.setValueOrArray(attrElems);
                    listField.isEditable();
                    root.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
                }
                catch(ServiceException ex)
                {
                    XmlDialogs.showError(alertParent, "DtError09", StringUtils.joinWithBr(ex.messages));
                    return;
                }
            }
        }

    }

    /**
     * Returns the first selected row as a List, or null. A value holding several rows is reduced
     * to its first, e.g. [[attr, ...], [...]] gives [attr, ...]. An empty row becomes null, so
     * callers can read index 0 after a null check.
     */
    private List getSelection()
    {
        List rec = null;
        if(listField != null)
        {
            listField.isValid();
            if(listField.getValue() instanceof List)
            {
                rec = (List)listField.getValue();
            }
        }

        if(rec != null && !rec.isEmpty() && rec.get(0) instanceof List)
        {
            rec = (List)rec.get(0);
        }

        if(rec != null && rec.isEmpty())
        {
            rec = null;
        }

        return rec;
    }

    /**
     * Builds the resource dialog from the session tree and preloads it from the current selection
     * unless resetRecords is set. When handleEvent returns 1 the dialog goes to insertRecord, and
     * it is destroyed afterwards. isObject only seeds isOutput and is overridden by a selected
     * row's flag.
     */
    private void performAction(boolean isObject, boolean addRecord, boolean resetRecords)
    {
        if(root != null && listField != null)
        {
            MenuTreeNode tree = null;

            try
            {
                ComponentSet session = ((AppContext)host).getSession();
                tree = session.treeView.getVecData();
            }
            catch(ServiceException ex)
            {
                // If the tree cannot be loaded the error is shown and no dialog opens.
                XmlDialogs.showError(root, "DtError00", StringUtils.joinWithBr(ex.messages));
            }

            if(tree != null)
            {
                ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaProcessResource.xml");
                ComponentNode tree2 = dialog.findByKey("_TS000");
                if(tree2 != null)
                {
                    tree2.setValueObject(tree);
                }

                boolean isOutput = isObject;
                // resetRecords discards the selection, so the dialog starts empty.
                List selection = (List)(resetRecords ? null : this.getSelection());
                Object first = selection != null && !selection.isEmpty() ? selection.get(0) : null;
                Attribute selected = first instanceof Attribute ? (Attribute)first : null;
                if(!resetRecords && selected != null)
                {
                    if(tree2 != null)
                    {
                        // Only nodes of kind 15 or 36 are matched, the same kinds insertRecord
                        // accepts.
                        MenuTreeNode node = tree.findById(selected.resourceId, new byte[]{15, 36});
                        tree2.setAttributeByKey(AttributeKey.select, node);
                    }

                    // Storing the row under OBJECT is what puts insertRecord into replace mode.
                    dialog.setAttributeByKey(ContextKeys.OBJECT, first);
                    dialog.setChildValue("DlMeAn00", (Object)StringUtils.formatNumber(selected.quantity));
                    // Flipping the row's output flag makes the dialog show the same list and keep
                    // the same part as when the row was made.
                    isOutput = !selected.output;
                    dialog.setChildValue(isOutput?"DlExter02":"DlExter03", selected.extern);
                    if(!addRecord)
                    {
                        dialog.setActiveRecursive(false);
                        dialog.setButtonsText("kern/resources/butOk.xml");
                    }
                }

                ComponentNode item = dialog.findByKey(isOutput ? "DlOutpu00" : "DlInput06");
                // Each entry has four cells: the parameter, its quantity, a ticked flag, and a
                // flag that is true only for references listed while adding.
                List items = new Vector<Object>();
                ChildList possibleItems = null;
                if(selected != null && item != null)
                {
                    Session2 strings = host.getStrings();

                    try
                    {
                        // Values of type 64 are queried by version, resource id and side. A
                        // failure shows an error and leaves possibleItems null, so no candidates
                        // are listed.
                        possibleItems = strings.getValues(64, new String[] {strings.getVersion(), String.valueOf(selected.resourceId), String.valueOf(isOutput)});
                    }
                    catch(ServiceException ex)
                    {
                        XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
                    }

                    int count = possibleItems == null ? 0 : possibleItems.childCount();
                    // In view mode the candidates are skipped, so only the row's own references
                    // appear.
                    if(!addRecord)
                    {
                        count = 0;
                    }

                    int value = 0;

                    List map;
                    for(value = 0; value < count; ++value)
                    {
                        map = new Vector();
                        map.add(possibleItems.children[value]);
                        map.add(new Double(((ProcessParam)possibleItems.children[value]).quantity));
                        map.add(Boolean.FALSE);
                        map.add(Boolean.FALSE);
                        items.add(map);
                    }

                    // Each stored reference either ticks its candidate entry or is appended as a
                    // ticked entry, with the candidate quantity or 0.0 when it is not a candidate.
                    // items.get(index) lines up with possibleItems because candidates were added
                    // first in the same order, which holds when addRecord is true, as the else
                    // branch requires.
                    for(value = 0; value < selected.getReferenceCount(); ++value)
                    {
                        int index = possibleItems == null ? -1 : possibleItems.indexOf(selected.references[value]);
                        if(index == -1 || !addRecord)
                        {
                            map = new Vector();
                            map.add(selected.references[value]);
                            map.add(new Double(index == -1 ? 0.0D : ((ProcessParam)possibleItems.children[index]).quantity));
                            map.add(Boolean.TRUE);
                            map.add(addRecord?Boolean.TRUE:Boolean.FALSE);
                            items.add(map);
                        }
                        else
                        {
                            map = (List)items.get(index);
                            map.set(2, Boolean.TRUE);
                        }
                    }
                }

                if(item != null)
                {
                    item.setValueOrArray(items);
                }

                // Removes the part for the other side; insertRecord later reads whether "_PR002"
                // is present.
                dialog.removeChild(isOutput ? "_PR002" : "_PR001");
                if(dialog.handleEvent(root, (ListSelector)this) == 1)
                {
                    insertRecord(dialog, root);
                }

                dialog.destroy();
            }
        }
    }

    /**
     * Asks before marking the first selected row deleted. Related records of type 62 for the row's
     * id are listed in an info table dialog whose result decides. With none, a yes/no/cancel
     * prompt decides instead. A ServiceException leaves v at -1, so nothing changes.
     */
    private void deleteRecords(List selectedRecords)
    {
        if(selectedRecords != null && root != null && listField != null)
        {
            ChildList items = null;
            Session2 strings = host.getStrings();
            int v = -1;

            try
            {
                Attribute selected = (Attribute)selectedRecords.get(0);
                items = strings.applyFilter(strings.getRecordRange(62, selected.id, -1));
                int count = items == null ? 0 : items.childCount();
                if(count > 0)
                {
                    ComponentNode du = XmlDialogs.loadFromPath("kern/process/resources/diaInfoTable.xml");
                    List values = new Vector<Object>();

                    for(int i = 0; i < count; ++i)
                    {
                        values.add(((TemplateResolver)items.children[i]).resolveObject(null, false));
                    }

                    du.findByKey("DlProRe06").setValueOrArray(values);
                    v = du.handleEvent(root, (ListSelector)null);
                    du.destroy();
                }
                else
                {
                    v = XmlDialogs.askYesNoCancel(root, "DtInfo00", Resources.getString("DlDelPR00"), false);
                }
            }
            catch(ServiceException ex)
            {
                XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
            }

            if(v == 2)
            {
                // Nothing is removed from the vector: the row's Attribute and its column 6 are
                // both marked, a Condition is placed in the seventh filter slot, and the same
                // vector is set again.
                List items2 = (List)listField.getVecData();
                ((Attribute)selectedRecords.get(0)).deleted = true;
                // flag the record as deleted and filter the list on that column
                selectedRecords.set(6, Boolean.TRUE);
                listField.setAttributeByKey(AttributeKey.filterObjects, new Object[] {null, null, null, null, null, null, new Condition((byte) 5, Boolean.TRUE, true)});
                listField.setValueOrArray(items2);
                listField.isEditable();
                // The root is marked changed, as insertRecord does after adding a row.
                root.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
            }
        }

    }
}
