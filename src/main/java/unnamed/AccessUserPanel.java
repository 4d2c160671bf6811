/*
 * Runs the add, change and delete buttons of a dialog's user table and keeps each row in step with
 * the user chosen in a sub-dialog. actionPerformed switches on the command: add opens the user
 * sub-dialog and passes the result to attach, change reopens it filled from the selected row and
 * rebuilds that row, and delete removes the selected row. buildRow turns a ParticipantUser and a
 * role code into the four-column row, and valueChanged enables change and delete only while a row
 * is selected. release drops the dialog, table and data source, and after it actionPerformed does
 * nothing because no command is read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Manages the user table "_R020". Each row is a list of the ParticipantUser, a role label, and the
 * two dates or null.
 */
public final class AccessUserPanel implements ListSelector, ActionListener, ListSelectionListener, ActionHandler2
{
    private Session2 dataSource;
    private ComponentNode dialog;
    /**
     * Table node looked up once in the constructor; if the dialog has no "_R020" node it stays
     * null, and attach and getSelectedRow then do nothing.
     */
    private ComponentNode rows;

    public AccessUserPanel(ComponentNode dialog, Session2 dataSource)
    {
        this.dataSource = dataSource;
        this.dialog = dialog;
        rows = dialog.findByKey("_R020");
    }

    /**
     * Reads the sub-dialog's fields into a new ParticipantUser and appends its row, but only if
     * the user field holds a non-empty list and the table exists.
     */
    public void attach(ComponentNode cdata)
    {
        ComponentNode user = cdata == null ? null : cdata.findByKey("DlCon08");
        Object value = user != null ? user.getValue() : null;
        if (user != null && rows != null && (value instanceof List) &&
            !((List)value).isEmpty())
        {
            // Role code from the radio field: 1 sets the user's directory flag, 2 sets hidden, and
            // any other value leaves both false.
            int ldesc = StringUtils.toInt(cdata.getChildValue("DlRefer00"));
            // Only the first entry of the chosen-user list is used.
            TableDefinition auser = (TableDefinition)((List)value).get(0);
            ParticipantUser fe = new ParticipantUser(auser.kind, auser.title, auser.header, ldesc == 1, ldesc == 2,
                    StringUtils.toMillis(cdata.getChildValue("DlValid04"), true),
                    StringUtils.toMillis(cdata.getChildValue("DlUntil01"), true));
            List vec = (List)rows.getVecData();
            boolean validUser = true;
            // A table with no data yet skips the duplicate check, since nothing can match.
            if (vec != null)
            {
                // the same user may be listed only once
                for (int i = 0; i < vec.size(); i++)
                {
                    // Duplicates are found through ParticipantUser.equals against column 0 of each
                    // row; on a match a warning is shown and no row is added.
                    if (fe.equals(((List)vec.get(i)).get(0)))
                    {
                        validUser = false;
                        XmlDialogs.showWarning(dialog, "DtInfo00", Resources.getString("DlUserA00"));
                        break;
                    }
                }
            }
            if (validUser)
            {
                List newRow = buildRow(fe, dialog, ldesc);
                // The first row added creates the backing Vector and installs it as the table's
                // data, so later calls add to the same list.
                if (vec == null)
                {
                    vec = new Vector();
                    rows.setValueOrArray(vec);
                }
                vec.add(newRow);
                // The same call follows every change to the row list in this class.
                rows.isEditable();
            }
        }
    }


    public void beginEdit()
    {
    }


    public void detach(ComponentNode cdata)
    {
    }


    public boolean isModified()
    {
        return false;
    }


    /**
     * Returns null for a null user; otherwise a new Vector with the user, the role label, the
     * valid-from date and the valid-until date.
     */
    public static List buildRow(ParticipantUser fe, ComponentNode cdata, int ldesc)
    {
        List row = null;
        if (fe != null)
        {
            row = new Vector();
            row.add(fe);
            String[] lt = ComponentNode.splitPath("DlPrima00/DlDeput00/DlInfo00", true);
            // ldesc is used directly as an index into the split path, so it must be a valid index
            // of that array or this line throws; for example, 1 picks the second entry.
            row.add(lt[ldesc]);
            // A millisecond value of 0 means no date and becomes null, so the table cell stays
            // empty; any other value becomes a Date.
            row.add(fe.size == 0 ? null : new Date(fe.size));
            row.add(fe.lastModified == 0 ? null : new Date(fe.lastModified));
        }
        return row;
    }

    /**
     * Change and delete are toggled together; either button may be missing from the dialog and is
     * then skipped.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        if (dialog != null)
        {
            ComponentNode butt = dialog.findByKey("M2Chang00");
            if (butt != null)
            {
                butt.updateEnabled(enabled);
            }
            butt = dialog.findByKey("DbDelet00");
            if (butt != null)
            {
                butt.updateEnabled(enabled);
            }
        }
    }

    private List getSelectedRow()
    {
        List selectedRow = null;
        if (rows != null)
        {
            rows.isValid();
            // the table value is the list of selected rows; only the first one is used
            Object obj = rows.getValue();
            List allValues = (obj instanceof List ? (List)obj : null);
            Object selectedValue = allValues != null && !allValues.isEmpty() ? allValues.get(0) : null;
            selectedRow = selectedValue instanceof List ? (List)selectedValue : null;
        }
        return selectedRow;
    }


    public void actionPerformed(ActionEvent e)
    {
        // With no dialog, which is the case after release, or no event, no command is read and
        // nothing happens.
        String eid = dialog == null || e == null ? null : e.getActionCommand();
        if (eid != null)
        {
            if ("DbAdd00".equals(eid))
            {
                ComponentNode cdata = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml");
                try
                {
                    // Children of data-source item 22 become the choices of the user field; if
                    // loading throws ServiceException the error is shown and the dialog still
                    // opens without choices.
                    Persistable[] knownUsers = dataSource.getItem(22, true).getChildren();
                    cdata.findByKey("DlCon08").setValues(knownUsers);
                }
                catch (ServiceException ex)
                {
                    XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(ex.messages));
                }
                // The role field starts at code 0, neither directory nor hidden.
                cdata.setChildValue("DlRefer00", ExceptionFactory.getInstance().box(0));
                int okp = cdata.handleEvent(dialog, this);
                // Rows are added only when the sub-dialog returns 1 and reports a change; in every
                // case the sub-dialog is destroyed afterwards.
                if (okp == 1 && cdata.isChanged())
                {
                    attach(cdata);
                }
                cdata.destroy();
            }
            else if ("DbDelet00".equals(eid))
            {
                List selectedRow = getSelectedRow();
                if (selectedRow != null)
                {
                    List allValues = (List)rows.getVecData();
                    // The index is taken before removal so the neighbouring row can be selected:
                    // removing B from A,B,C (pos 1) selects A, removing A (pos 0) selects B, and
                    // removing the last row selects nothing and disables the buttons.
                    int pos = allValues.indexOf(selectedRow);
                    allValues.remove(selectedRow);
                    boolean isEmpty = allValues.isEmpty();
                    rows.setValueObject(isEmpty ? null : allValues.get(Math.max(0, pos - 1)));
                    rows.isEditable();
                    setButtonsEnabled(!isEmpty);
                }
            }
            else if ("M2Chang00".equals(eid))
            {
                List selectedRow = getSelectedRow();
                if (selectedRow != null)
                {
                    // Column 0 of every row is the ParticipantUser, and it is edited in place
                    // below.
                    ParticipantUser fe = (ParticipantUser)selectedRow.get(0);
                    ComponentNode cdata = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml");
                    cdata.setButtonsText("util/xml/resources/butOkCancel.xml");
                    ComponentNode user = cdata.findByKey("DlCon08");
                    ComponentNode ldesc = cdata.findByKey("DlRefer00");
                    ComponentNode lval = cdata.findByKey("DlValid04");
                    ComponentNode ldate = cdata.findByKey("DlUntil01");
                    try
                    {
                        ChildList knownUsers = dataSource.getItem(22, true);
                        if (knownUsers != null)
                        {
                            user.setValues(knownUsers.getChildren());
                            int count = knownUsers.childCount();
                            for (int i = 0; i < count; i++)
                            {
                                // The known user whose kind equals the row user's index becomes
                                // the current choice; if none matches, the field keeps its
                                // default.
                                if (knownUsers.children[i].getKind() == fe.index)
                                {
                                    user.setValueObject(knownUsers.children[i]);
                                    break;
                                }
                            }
                        }
                        // The user field is disabled so only the role and the dates can change;
                        // this happens only when loading the users succeeded.
                        user.updateEnabled(false);
                    }
                    catch (ServiceException ex)
                    {
                        XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(ex.messages));
                    }
                    ExceptionFactory elist = ExceptionFactory.getInstance();
                    // Inverse of the mapping in attach: directory gives 1, hidden gives 2, and
                    // otherwise 0.
                    int ldescVal = (fe.directory ? 1 : fe.hidden ? 2 : 0);
                    ldesc.setValueObject(elist.box(ldescVal));
                    // The size and lastModified fields hold the valid-from and valid-until millis;
                    // 0 shows as an empty field and any other value as a German-format date.
                    lval.setStringValue(fe.size == 0 ? "" :
                        StringUtils.formatGermanDate(fe.size));
                    ldate.setStringValue(fe.lastModified == 0 ? "" :
                        StringUtils.formatGermanDate(fe.lastModified));
                    // The change dialog runs with no handler, so attach is not called; the user
                    // object is updated directly instead.
                    int okp = cdata.handleEvent(dialog, null);
                    if (okp == 1)
                    {
                        // On OK the same role and date conversions as attach are applied back to
                        // the existing user object.
                        ldescVal = StringUtils.toInt(ldesc.getValue());
                        fe.directory = ldescVal == 1;
                        fe.hidden = ldescVal == 2;
                        fe.size = StringUtils.toMillis(lval.getValue(), true);
                        fe.lastModified = StringUtils.toMillis(ldate.getValue(), true);
                        List allValues = (List)rows.getVecData();
                        // The row is replaced at its old index, so the order of the table is kept.
                        allValues.set(allValues.indexOf(selectedRow), buildRow(fe, dialog, ldescVal));
                        rows.isEditable();
                    }
                    cdata.destroy();
                }
            }
        }
    }


    /**
     * Drops all references; later button events are ignored because actionPerformed checks for a
     * missing dialog.
     */
    public void release()
    {
        dialog = null;
        rows = null;
        dataSource = null;
    }


    public void valueChanged(ListSelectionEvent e)
    {
        // Any selection change re-checks the table, so the buttons follow whether a first selected
        // row exists.
        setButtonsEnabled(getSelectedRow() != null);
    }

}
