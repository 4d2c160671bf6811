package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Table with per-column editing flags and column classes, whose arrow keys skip
 * hidden columns.
 */
public class ColumnAwareTable extends JTable
                                     implements KeyListener {

    /**
     * Allow components to receive focus from keyboard (<code>true</code>).
     */
    private transient boolean focusTraversable;

    /**
     * Allow components to receive focus from keyboard and manage it while focus is on
     * them (<code>true</code>).
     */
    public transient boolean managingFocus;

    /**
     * Columns in which editing is enabled, or <code>null</code> if no column is editable.
     * Default is <code>null</code>.
     */
    private transient boolean[] editableColumns;

    /**
     * Columns data classes, or <code>null</code> if this information is not needed.
     */
    private transient Class[] columnClasses;

    /**
     * List of rows in which editing is disabled, or <code>null</code> if these restrictions
     * do not exist.
     */
    private transient int[] excludedRows;

    /**
     * Indicates if empty editable cell can be edited.
     */
    public transient boolean allowEmptyEdit;

    /**
     * Per-cell state flags.
     */
    private transient boolean[][] cellStates;

    /**
     * Table rendering helper.
     */
    private transient Object helper;

    /**
     * Creates an empty <code>ColumnAwareTable</code> table.
     */
    public ColumnAwareTable() {
        initialize();
    }

    /**
     * Creates a <code>ColumnAwareTable</code> table with <code>data</code> and
     * <code>columnNames</code>, two <code>Vector</code>s of <code>Vectors</code>.
     *
     * @param data a <code>Vector</code> value
     * @param cols a <code>Vector</code> value
     */
    public ColumnAwareTable(final Vector data, final Vector cols) {
        super(data, cols);
        initialize();
    }

    /**
     * Constructs a <code>ColumnAwareTable</code> to display the values in the <code>TableModel
     * </code>, using the default column model and creating a default selection model.
     *
     * @param dm a <code>TableModel</code> value
     */
    public ColumnAwareTable(final TableModel dm) {
        super(dm);
        initialize();
    }

    /**
     * Sets the data class of each column, or <code>null</code> to use the defaults.
     *
     * @param colDataClass an array of column classes or <code>null</code>.
     */
    public final void setColumnClasses(final Class[] colDataClass) {
        // Copied so later changes to the caller's array have no effect.
        columnClasses = (colDataClass == null? null: (Class[])colDataClass.clone());
    }

    /**
     * Sets which columns in which editing is enabled.
     *
     * @param colEditable an array of boolean representing which columns are editable.
     */
    public final void setEditableColumns(final boolean[] colEditable) {
        // Unlike the other setters, a null argument is not accepted and throws
        // NullPointerException.
        editableColumns = (boolean[])colEditable.clone();
    }

    /**
     * Sets which rows are not editable, or <code>null</code> if editing is enabled on every row.
     *
     * @param excepTh the list of rows excluded from editing
     */
    public final void setExcludedRows(final int[] excepTh) {
        excludedRows = ((excepTh == null)? null: (int[])excepTh.clone());
    }

    /**
     * Repaints altered the regions specified in the arguments. Invoked when the
     * selected columns change.
     * Java versions from 1.4.0 on use the default behaviour.
     *
     * @param event a <code>ListSelectionEvent</code> value
     */
    public void columnSelectionChanged(final ListSelectionEvent event) {
        int firstCol;
        int lastCol;
        int firstRow;
        int lastRow;
        Rectangle dirtyRegion1;
        Rectangle dirtyRegion2;

        if (super.getRowCount() > 0 && super.getColumnCount() > 0) {
            // Versions at or after "1.4.0" in string order delegate to JTable.
            if ("1.4.0".compareTo(System.getProperty("java.version")) <= 0) {
                super.columnSelectionChanged(event);
            } else {
                // Event indices are clamped to existing columns, e.g. lastIndex 12 with 5 columns
                // gives 4.
                firstCol = Math.min(super.getColumnCount() - 1, Math.max(event.getFirstIndex(), 0));
                lastCol = Math.min(super.getColumnCount() - 1, Math.max(event.getLastIndex(), 0));

                // Repaint only the selected rows of the changed columns
                firstRow = 0;
                lastRow = super.getRowCount() - 1;
                // With row selection, only the selected row range is repainted; with no selection
                // both indices are -1 and nothing is repainted.
                if (super.getRowSelectionAllowed()) {
                    firstRow = selectionModel.getMinSelectionIndex();
                    lastRow = selectionModel.getMaxSelectionIndex();
                }

                if (firstRow > -1 && lastRow > -1) {
                    dirtyRegion1 = super.getCellRect(firstRow, firstCol, false);
                    dirtyRegion2 = super.getCellRect(lastRow, lastCol, false);
                    // The union of the two corner cells covers every cell between them.
                    super.repaint(dirtyRegion1.union(dirtyRegion2));
                }
            }
        }
    }

    /**
     * Programmatically starts editing the cell at <code>row</code> and <code>column</code>.
     *
     * @param row a <code>int</code> value.
     * @param column a <code>int</code> value.
     * @return <code>true</code> if the editor was started.
     */
    public boolean editCellAt(final int row, final int column)
    {
        boolean ok;
        TableCellEditor edit;
        Component comp;

        // Selecting all the text lets typing replace the old value.
        if ((ok = super.editCellAt(row, column)) &&
            (edit = super.getCellEditor(row, column)) instanceof DefaultCellEditor)
        {
            comp = ((DefaultCellEditor)edit).getComponent();
            // Select the text of text editors, otherwise just focus the editor
            if (comp instanceof JTextComponent) {
                ((JTextComponent)comp).selectAll();
            } else if (comp != null) {
                comp.requestFocus();
            }
        }

        return ok;
    }

    /**
     * Determines the class for this table's cells only if column classes are available,
     * otherwise defers to super.
     *
     * @param column an <code>int</code> value
     * @return a <code>Class</code> value
     */
    public final Class getColumnClass(int column) {
        // A missing, out-of-range or null entry falls back to JTable's column class.
        return (columnClasses != null && column < columnClasses.length &&
                column >= 0 && columnClasses[column] != null? columnClasses[column]:
                super.getColumnClass(column));
    }

    /**
     * Returns <code>true</code> if the cell at <code>row</code> and <code>col</code>
     * is editable.
     * Otherwise, it returns <code>false</code>.
     *
     * @param row a <code>int</code> value
     * @param col a <code>int</code> value
     * @return a <code>boolean</code> value
     */
    public boolean isCellEditable(int row, int col) {
        boolean result;

        result = false;
        // The length check uses the view column, but lookups use the model column, so
        // editableColumns must cover every model column; the empty-cell test reads the view row.
        if (editableColumns != null && col >= 0 && col < editableColumns.length &&
            (allowEmptyEdit || super.getValueAt(row, col) != null))
        {
            // excludedRows holds model rows, so the view row is mapped first when the model
            // filters.
            row = (super.getModel() instanceof FilterTableModel?
                    ((FilterTableModel)super.getModel()).toModelRow(row): row);
            if (excludedRows == null) {
                result = editableColumns[super.convertColumnIndexToModel(col)];
            } else {
                result = editableColumns[super.convertColumnIndexToModel(col)];
                for (int i = 0; i < excludedRows.length; i++) {
                    // Any matching excluded row makes the result false for good.
                    result = result & excludedRows[i] != row;
                }
            }
        }

        return result;
    }

    /**
     * Returns <code>true</code> if this table can receive the focus from its container
     * during a transfer focus operation.
     *
     * @return <code>true</code> if this table can receive the focus from its container
     */
    public final boolean isFocusTraversable() {
        // Both JTable and the local flag must allow focus.
        return (super.isFocusTraversable() && focusTraversable);
    }

    /**
     * Returns <code>true</code> if this table is able to receive TAB characters and
     * other focus operations.
     *
     * @return <code>true</code> if this table is able to receive TAB characters
     */
    public final boolean isManagingFocus() {
        return (super.isManagingFocus() && managingFocus);
    }

    /**
     * Processes the key event.
     *
     * @param kv a <code>KeyEvent</code> value
     */
    public void processKeyEvent(final KeyEvent kv) {
        super.processKeyEvent(kv);
    }

    /**
     * Removes the current editor.
     */
    public void removeEditor() {
        RepaintManager repaintMgr;
        Rectangle r;

        // The editor's area is marked dirty before removal so no remains of it stay painted.
        r = ((super.getCellEditor() instanceof DefaultCellEditor)?
              ((DefaultCellEditor)super.getCellEditor()).getComponent().getBounds(): null);
        if (r != null) {
            repaintMgr = RepaintManager.currentManager(this);
            repaintMgr.addDirtyRegion(this, r.x, r.y, r.width, r.height);
        }

        super.removeEditor();
    }

    /**
     * Handles some special key strokes (only Right Arrow and Left Arrow as of now)
     * that are issued when this table is focused.
     *
     * @param ks a <code>KeyStroke</code> value
     * @param kv a <code>KeyEvent</code> value
     * @param condition an <code>int</code> value
     * @param pressed a <code>boolean</code> value
     * @return a <code>boolean</code> value
     */
    protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent kv, final int condition,
                                        final boolean pressed)
    {
        int selcolm;

        // Receive visible selected column
        selcolm = (pressed? super.getSelectedColumn(): -1);

        if (selcolm > -1 && !super.isEditing()) {
            if (kv.getKeyCode() == KeyEvent.VK_RIGHT) {
                selcolm = nextVisibleColumn(selcolm, true);
            } else if (kv.getKeyCode() == KeyEvent.VK_LEFT) {
                selcolm = nextVisibleColumn(selcolm, false);
            }

            // The move is consumed only if the column changed; otherwise JTable handles the key as
            // usual.
            if (selcolm != super.getSelectedColumn()) {
                super.changeSelection(super.getSelectedRow(), selcolm, false, false);
                return true;
            }
        }

        return super.processKeyBinding(ks, kv, condition, pressed);
    }

    /**
     * Locates the first visible column before or after the specified column.
     *
     * @param selectedColumn an <code>int</code> value
     * @param invert <code>true</code> to search to the right, <code>false</code> to the left
     * @return an <code>int</code> value
     */
    private int nextVisibleColumn(final int selectedColumn, final boolean invert) {
        // Steps through model columns, skipping those without a view index or of zero width;
        // returns the given column at the edge or when the model does not filter. Example: view 2
        // maps to model 3; if model 4 has zero width, model 5 is tried.
        int pos;
        int skip;
        int modelColumn;
        int viewColumn;
        FilterTableModel model;
        TableModel mdl;
        TableColumnModel colModel;

        pos = selectedColumn;
        skip = (invert? 1: -1);
        if (selectedColumn + skip > -1 && selectedColumn + skip < super.getColumnCount() &&
            (mdl = super.getModel()) instanceof FilterTableModel)
        {
            colModel = super.getColumnModel();
            model = (FilterTableModel)mdl;
            modelColumn = model.toModelColumn(selectedColumn) + skip;

            // Receive the visible index of the previous/next column, without assuming it is in
            // the same order as in the view
            viewColumn = model.toViewColumn(modelColumn);
            while (viewColumn == -1 || colModel.getColumn(viewColumn).getWidth() == 0) {
                modelColumn = modelColumn + skip;
                // The search stops at the model's bounds without going past either end.
                if (modelColumn < 0 || modelColumn >= model.getRawColumnCount()) {
                    break;
                }

                viewColumn = model.toViewColumn(modelColumn);
            }

            // pos stays unchanged when the search ended on an unmapped column.
            if (viewColumn > -1 && viewColumn < colModel.getColumnCount()) {
                pos = viewColumn;
            }
        }

        return pos;
    }

    /**
     * Key events are handled through processKeyBinding instead.
     */
    public void keyPressed(final KeyEvent kv) {
        // Don't care
    }

    public void keyReleased(final KeyEvent kv) {
        // Don't care
    }

    public void keyTyped(final KeyEvent kv) {
        // Don't care
    }

    /**
     * By default no column is editable, empty cells may be edited, and every row is allowed.
     */
    private void initialize() {
        focusTraversable = true;
        managingFocus = true;
        editableColumns = null;
        columnClasses = null;
        excludedRows = null;
        allowEmptyEdit = true;
        cellStates = null;
        helper = null;
    }
}
