/*
 * Makes the first three columns of a search table behave as one choice per row, and checks a name
 * entered in a dialog. A mouse press in one of those columns marks the editing column and writes
 * TRUE into the cell; tableChanged then clears the other two cells of that row. For key 1,
 * dispatch reads the name, renames it through SelectionUpdater when the dialog holds a
 * LocalizedEntity, and either reports a blank name or saves the entity. reset and release drop
 * both held references.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class SearchTableListener implements InputHandler,
        MouseListener, TableModelListener, ActionHandler2 {

    public SearchTableListener(ComponentNode actionHandler,
            Session2 handler) {
        handler_ = handler;
        mainDlg_ = actionHandler;
    }

    public final void mouseClicked(MouseEvent me) {
    }

    public final void mouseEntered(MouseEvent me) {
    }

    public final void mouseExited(MouseEvent me) {
    }

    /**
     * The editing column is set before the write so tableChanged accepts the resulting event, and
     * the editor is removed afterwards. The event is consumed for any press on a JTable, even
     * outside the three columns.
     */
    public final void mousePressed(MouseEvent me) {
        JTable jTable;
        int col;
        if (me != null && me.getSource() instanceof JTable) {
            jTable = (JTable) me.getSource();
            col = jTable.columnAtPoint(me.getPoint());
            if ((col >= 0) && (col < 3) && (jTable.rowAtPoint(me.getPoint()) >= 0)) {
                jTable.setEditingColumn(col);
                jTable.setValueAt(Boolean.TRUE,
                        jTable.rowAtPoint(me.getPoint()), col);
                jTable.removeEditor();
            }
            me.consume();
        }
    }

    public final void mouseReleased(MouseEvent me) {
    }

    /**
     * Only events for the column the search table is editing pass, so the events fired by this
     * loop's own writes to other columns are ignored.
     */
    public final void tableChanged(TableModelEvent tableModelEvent) {
        ComponentNode dList = (mainDlg_ == null)
                ? null : mainDlg_.findByKey("search");
        TableModel tableModel = (dList != null) &&
                (tableModelEvent != null) &&
                (tableModelEvent.getSource() instanceof TableModel) ?
                (TableModel) tableModelEvent.getSource() : null;
        int row = (tableModelEvent == null)
                ? -1 : tableModelEvent.getFirstRow();
        int col = (tableModelEvent == null)
                ? -1 : tableModelEvent.getColumn();
        int i;
        if ((dList != null) &&
                (dList.getComponent2() instanceof JTable) &&
                (((JTable) dList.getComponent2()).getEditingColumn()
                == tableModelEvent.getColumn()) &&
                (tableModel != null) &&
                (row >= 0) &&
                (row < tableModel.getRowCount()) &&
                (col >= 0) &&
                (col < 3)) {
            /* the first three columns act as one choice: only the edited one stays set */
            for (i = 0; i < 3; i++) {
                // For a click in column 1, columns 0 and 2 are set FALSE. Column 1 is written TRUE
                // only if it is not already true, so a second pass writes nothing to it.
                if ((col != i) || !StringUtils.toBoolean(tableModel.getValueAt(row, i))) {
                    tableModel.setValueAt((col == i) ? Boolean.TRUE : Boolean.FALSE, row, i);
                }
            }
        }
    }

    public final void reset() {
        handler_ = null;
        mainDlg_ = null;
    }

    public final void release() {
        reset();
    }

    /**
     * Only key 1 with a non-null source does anything; other calls return true. The dialog must
     * contain a "DlProf02" component. Returns false when the name is blank or saving throws
     * ServiceException. Without a LocalizedEntity, a non-blank name is only checked, not saved.
     */
    public final boolean dispatch(int key,
            ComponentNode source) {
        boolean result = true;
        if ((source != null) && (key == 1)) {
            ComponentNode inputField = source.findByKey("DlProf02");
            inputField.validateTree();
            Object obj = null;
            LocalizedEntity activeExecutor = null;
            String newValue;
            ComponentNode locateTable = null;
            obj = source.getAttributeByKey(
                    ParamKey.object);
            activeExecutor = (obj instanceof LocalizedEntity) ? (LocalizedEntity) obj : null;
            if (activeExecutor == null) {
                newValue =
                        StringUtils.toStringOrEmpty(inputField.getValue());
            } else {
                locateTable = source.findByKey("_R003");
                newValue =
                        SelectionUpdater.renameEntry(locateTable,
                        activeExecutor.shortTextBinaryData,
                        StringUtils.toStringOrEmpty(inputField.getValue()));
            }
            try {
                if (StringUtils.isBlank(newValue)) {
                    // Focus is moved to the component named by the focusOnError attribute before
                    // the error is shown.
                    source.setAttribute(PropertyKey.focus,
                            source.getAttribute(PropertyKey.focusOnError));
                    XmlDialogs.showError(source,
                            "DtError00",
                            Resources.getString("DlPrNam00"));
                    result = false;
                } else {
                    if (activeExecutor != null) {
                        activeExecutor.shortText = newValue;
                        handler_.saveRecord(26, activeExecutor);
                    }
                }
            } catch (ServiceException e) {
                XmlDialogs.showError(source,
                        "DtError00",
                        StringUtils.joinWithBr(e.messages));
                result = false;
            }
        }
        return result;
    }
    private Session2 handler_;
    private ComponentNode mainDlg_;
}
