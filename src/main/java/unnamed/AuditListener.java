/*
 * Drives a dialog's member list from two action commands and keeps a delete button's enabled state
 * in step with list selections. The command "_AM310" loads a search dialog from an XML resource
 * and fills its table with the entries returned by owner.getItem(44, false). It then appends the
 * chosen rows to the list under key "_AM234" and marks the dialog changed. The command "_AM311"
 * removes the first selected entry from that list. After release() both handlers do nothing,
 * because every path first checks the dialog reference.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final public class AuditListener
implements ActionListener, ListSelectionListener, ActionHandler2
{
    /**
     * Source of the entries offered in the search table; cleared by release().
     */
    private Session2 owner;
    /**
     * Dialog that holds the member list and the changed flag; null after release() so later events
     * are ignored.
     */
    private ComponentNode dialog;

    public AuditListener(ComponentNode dialog, Session2 owner)
    {
        this.owner = owner;
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event)
    {
        String command = null;
        // A null event or a released dialog leaves command null, so neither branch below runs.
        if(this.dialog != null && event != null)
            command = event.getActionCommand();
        if(command != null && "_AM310".equals(command))
        {
            Object selection = null;
            ComponentNode searchDialog = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
            searchDialog.setKey("DtAudit04");
            ComponentNode searchTable = searchDialog.findByKey("search");
            ChildList contacts = null;
            try
            {
                // A service error shows its joined messages and leaves contacts null, so no search
                // dialog is shown; an empty list shows a notice but still opens an empty table.
                contacts = this.owner.getItem(44, false);
                if(contacts == null || contacts.childCount() < 1)
                    XmlDialogs.showInformation(this.dialog, "DtInfo00", Resources.getString("DlAudit14"));
            }
            catch(ServiceException exception)
            {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(exception.messages));
            }
            if(searchTable != null && contacts != null)
            {
                List rows = new Vector();
                for(int i = 0; i < contacts.childCount(); i++)
                {
                    ContactEntry contact = (ContactEntry)contacts.children[i];
                    List row = new Vector();
                    // The entry object itself fills the first column, so its display text is set
                    // from the name first.
                    contact.displayText = contact.name;
                    row.add(contact);
                    row.add(contact.title);
                    row.add(contact.organization);
                    row.add(contact.active ? Boolean.TRUE : Boolean.FALSE);
                    row.add(contact.note);
                    rows.add(row);
                }
                searchTable.setValueOrArray(rows);
                // The five slash-separated names and classes line up with the five values added
                // per row; the fourth, Boolean, holds the active flag.
                searchTable.setAttribute(PropertyKey.vecColumnNames, "DlVName00/DlNName00/DlOrga00/DlExter01/DlType07");
                searchTable.setAttribute(PropertyKey.columnClass, "String/String/String/Boolean/String");
                searchTable.setAttribute(PropertyKey.listSelectionModel, "MULTIPLE_INTERVAL_SELECTION");
                // Only a return value of 1 reads the table's selection; any other value leaves
                // selection null and nothing is added.
                if(searchDialog.handleEvent(this.dialog, null) == 1)
                    selection = searchTable.getValue();
            }
            if(selection instanceof List && !((List)selection).isEmpty())
            {
                List selectedRows = (List)selection;
                ComponentNode memberList = this.dialog.findByKey("_AM234");
                Object data = memberList.getVecData();
                // When the list holds no List yet, a new Vector is started and then written back
                // below.
                List members = data instanceof List ? (List)data : new Vector();
                for(int j = 0; j < selectedRows.size(); j++)
                {
                    List row = (List)selectedRows.get(j);
                    ContactEntry contact = (ContactEntry)row.get(0);
                    contact.setName(contact.name);
                    members.add(new NamedItem(false, contact.number, contact.toString()));
                }
                memberList.setValueOrArray(members);
                memberList.isEditable();
                this.dialog.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
            }
            // Runs whether or not rows were chosen, so the search dialog is disposed on every path
            // of this branch.
            searchDialog.destroy();
            return;
        }
        if(command != null && "_AM311".equals(command))
        {
            ComponentNode memberList = this.dialog.findByKey("_AM234");
            memberList.isValid();
            List members = (List)memberList.getVecData();
            List selected = (List)memberList.getValue();
            if(selected != null && !selected.isEmpty())
            {
                // The old position picks the next selection; e.g. removing B from [A,B,C]
                // (position 1) leaves [A,C] and selects index min(1,1)=1, C; removing C (position
                // 2) selects min(2,1)=1, B.
                int position = members.indexOf(selected.get(0));
                members.remove(selected.get(0));
                memberList.setValueOrArray(members);
                memberList.setValueObject(members.isEmpty() ? null : members.get(Math.min(position, members.size() - 1)));
                memberList.isEditable();
                this.dialog.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
            }
        }
    }
    public void release()
    {
        this.owner = null;
        this.dialog = null;
    }
    public void valueChanged(ListSelectionEvent event)
    {
        // Intermediate events while a selection is still being dragged are skipped.
        if(this.dialog != null && event != null && !event.getValueIsAdjusting())
        {
            ComponentNode node = this.dialog.findByValue(event.getSource());
            if(node != null)
                node = this.dialog.findByKey(node.getAttribute(PropertyKey.deleteButton));
            // The button is enabled while the source has a selection; sources other than a
            // ListSelectionModel or JList fall back to firstIndex != -1.
            if(node != null)
                node.updateEnabled(event.getSource() instanceof ListSelectionModel ? !((ListSelectionModel)event.getSource()).isSelectionEmpty()
                    : event.getSource() instanceof JList ? !((JList)event.getSource()).isSelectionEmpty() : event.getFirstIndex() != -1);
        }
    }
}
