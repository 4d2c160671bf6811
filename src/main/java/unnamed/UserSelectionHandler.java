/*
 * Edits a list of user or group keys held by the "_UG001" node. The "_UG003" command opens a
 * search dialog filled from the session, and entries picked there are added through attach. The
 * "_UG004" command removes the selected entries. The enabled state of the "_UG004" node follows
 * whether there is a selection, so that node must exist in root for the toggling to have any
 * effect. After release nulls the fields, actionPerformed and setApplyEnabled do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class UserSelectionHandler implements ListSelector, ActionListener, ListSelectionListener, ActionHandler2 
{
    private Session2 context;
    private ComponentNode root;
    private ComponentNode listNode;

    /**
     * Creates a new UserSelectionHandler object.
     * 
     * @param root the root component node
     * @param context the process context
     */
    public UserSelectionHandler(ComponentNode root, Session2 context)
    {
        this.context = context;
        this.root = root;
        listNode = root.findByKey("_UG001");
        // The remove control starts enabled only when the list node exists and already has a
        // value.
        setApplyEnabled((listNode != null) && (listNode.getValue() != null));
    }

    /**
     * Handles the add and remove commands.
     * 
     * @param e the event to handle
     */
    public final void actionPerformed(ActionEvent e)
    {
        String s;

        // s is null if the event, root or list node is missing, so after release no command branch
        // runs.
        s = (e == null) || (root == null) || (listNode == null) ? null : e.getActionCommand();

        if ((s != null) && "_UG003".equals(s))
        {
            int tableId = StringUtils.toInt(listNode.getAttributeByKey(ParamKey.tableId));
            ComponentNode componentNode;

            componentNode = XmlDialogs.loadFromPath("kern/process/resources/diaListSearch.xml");
            componentNode.setButtonsText("kern/process/resources/butOkCancelApply.xml");
            // A table id of 22 selects the user dialog key and any other id selects the group key;
            // attach repeats the same test to decide how the picked objects become keys.
            componentNode.setKey((tableId == 22) ? "DtUser02" : "DtUserG02");

            ComponentNode sourceListNode;
            if ((sourceListNode = componentNode.findByKey("_LS001")) != null)
            {
                sourceListNode.setAttribute(PropertyKey.renderer, "KListCellRendererUser");

                try
                {
                    // If the service throws, the error is shown and the dialog still opens with
                    // its list left unfilled.
                    sourceListNode.setValueOrArray(context.getItem(tableId, true).getChildren());
                }
                catch (ServiceException ex)
                {
                    XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
                }
            }

            // Entries are added only when handleEvent returns 1 and the dialog reports a change;
            // destroy below runs in both cases.
            if ((componentNode.handleEvent(root, this) == 1) && componentNode.isChanged())
            {
                attach(componentNode);
            }

            componentNode.destroy();

            return;
        }

        List items;
        Object selection;

        if ((s != null) && "_UG004".equals(s) && ((selection = selectedValue()) instanceof List))
        {
            items = (List)listNode.getVecData();
            List selectedValues = (List)selection;
            int removalIndex = 1;
            int count = selectedValues.size();

            for (int i = 0; i < count; i++)
            {
                // removalIndex keeps the position each value had just before its removal. For
                // example, items [a,b,c,d] with selection [b,c] gives 1 for b, leaving [a,c,d],
                // then 1 for c, leaving [a,d]. The item selected next is then items.get(max(0,
                // 0)), which is a. A value not in the list gives -1, which also falls back to
                // index 0.
                removalIndex = items.indexOf(selectedValues.get(i));
                items.remove(selectedValues.get(i));
            }

            boolean isEmpty = items.isEmpty();
            // When every item is removed, the selection is cleared and the remove control is
            // disabled.
            listNode.setValueObject(isEmpty ? null 
                                  : items.get(Math.max(0, removalIndex - 1)));
            listNode.isEditable();
            setApplyEnabled(!isEmpty);
        }
    }

    public final void release()
    {
        context = null;
        root = null;
        listNode = null;
    }

    /**
     * This method is invoked when the value of the selection changes.
     * 
     * @param e the event that characterizes the change
     */
    public final void valueChanged(ListSelectionEvent e)
    {
        setApplyEnabled((selectedValue() != null));
    }

    public final boolean isModified()
    {
        return false;
    }

    public final void attach(ComponentNode dialogNode)
    {
        // Nothing is added if the dialog or this handler's own list node is null, or if the dialog
        // list value is not a List.
        ComponentNode listNode = dialogNode == null || this.listNode == null ? null : dialogNode.findByKey("_LS001");
        List pluginList = null;

        Object listValue;
        if (listNode != null && (listValue = listNode.getValue()) instanceof List)
        {
            pluginList = (List)listValue;
        }

        if (pluginList != null)
        {
            List j;
            // count is taken before any additions, so duplicates are checked only against entries
            // already present and not among the new picks themselves.
            int count = (j = (List)this.listNode.getVecData()) == null ? 0 : j.size();

            // If the list has no data yet, an empty Vector becomes its data and count stays 0.
            if (j == null)
            {
                j = new Vector();

                this.listNode.setValueOrArray(j);
            }

            boolean isDsdefUser = StringUtils.toInt(this.listNode.getAttributeByKey(ParamKey.tableId)) == 22;
            int pluginCount = pluginList.size();

            for (int i = 0; i < pluginCount; i++)
            {
                Object pluginObj = pluginList.get(i);
                boolean canAdd = true;
                UserOrGroupKey v;

                // For table 22 the picked object is read as a TableDefinition and its kind is
                // used. Otherwise it is read as a ListItemNode and its id is used. The label comes
                // from toString.
                v = new UserOrGroupKey(isDsdefUser, isDsdefUser ? ((TableDefinition)pluginObj).kind : ((ListItemNode)pluginObj).id, pluginObj.toString());

                for (int j2 = 0; j2 < count; j2++)
                {
                    // Duplicates are found through UserOrGroupKey.equals. A warning is shown for
                    // each duplicate, and that pick is skipped.
                    if (v.equals(j.get(j2)))
                    {
                        XmlDialogs.showWarning(root, "DtInfo00", Resources.getString(isDsdefUser ? "DlUserA00" : "DlUserG01"));

                        canAdd = false;

                        break;
                    }
                }

                if (canAdd)
                {
                    j.add(v);
                }
            }

            this.listNode.isEditable();
        }
    }

    public final void detach(ComponentNode obj)
    {
    }

    public final void beginEdit()
    {
    }

    private void setApplyEnabled(boolean isEnabled)
    {
        ComponentNode applyBtn;

        applyBtn = root == null ? null : root.findByKey("_UG004");

        if (applyBtn != null)
        {
            applyBtn.updateEnabled(isEnabled);
        }
    }

    /**
     * Returns null when the list node is gone. valueChanged then disables the remove control, and
     * the "_UG004" branch does nothing because null is not a List.
     */
    private Object selectedValue()
    {
        Object listValue = null;

        if (listNode != null)
        {
            listNode.isValid();
            listValue = listNode.getValue();
        }

        return listValue;
    }
}
