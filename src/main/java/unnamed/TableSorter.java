package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorts table contents when a column header is clicked and marks the sorted
 * column in its header.
 */
final public class TableSorter implements MouseListener, java.util.Comparator {

    /**
     * Direction of sort.
     */
    public transient boolean ascending;
    /**
     * Comparator used for columns without a column specific comparator.
     */
    public transient Comparator defaultComparator = null;
    /**
     * Array of column specific comparators.
     */
    public transient Comparator[] columnComparators = null;
    /**
     * Column index used by compare to pick the cell of each row; -1 makes every pair of rows
     * compare equal.
     */
    public transient int sortColumn;
    /**
     * Plain header texts; headers are rebuilt from these on every sort, so an earlier direction
     * marker never stays behind.
     */
    private transient String[] columnNames;

    /**
     * Registers the sorter on the header of the given table.
     * If <code>wholeTreeInit</code> is set, the table is sorted by the start column right away,
     * otherwise only the header of the start column shows the sort indicator.
     *
     * @param table
     * @param columnnames
     * @param startColumn
     * @param ascend
     * @param wholeTreeInit
     * */
    public TableSorter(JTable table, final java.util.List columnnames, final int startColumn, final boolean ascend, final boolean wholeTreeInit) {
        final String[] strings;
        boolean jTableOK;

        // A null list gives null here and leads to the exception below.
        strings = toStringArray(columnnames);

        if ((table != null) && (strings != null)) {
            table.getTableHeader().addMouseListener(this);

            ascending = ascend;
            sortColumn = startColumn;

            columnNames = (String[]) strings.clone();

            if (wholeTreeInit) {
                sortByColumn(table, startColumn, false);
            } else {
                // A start column outside the header, such as -1, gets no marker. The check against
                // strings keeps updateHeader inside columnNames.
                jTableOK = (startColumn >= 0) && (startColumn < table.getTableHeader().getColumnModel().getColumnCount());

                if (jTableOK && (startColumn < strings.length)) {
                    updateHeader(table.getTableHeader().getColumnModel().getColumn(startColumn), startColumn, ascend, table.getModel());
                }
            }
        } else {
            throw new IllegalArgumentException("Need a tree and the columnnames to sort.");
        }
    }

    /**
     * Sort table by specified column.
     * <br><br>
     * Sorting the same column again reverses the direction unless <code>keepSortDirection</code> is set,
     * a new column is sorted ascending. The data vector of a DefaultTableModel or a model that is itself
     * a List is sorted in place; any other model is copied into an array, sorted and written back.
     * The row selection is kept where possible.
     *
     * @param table
     * @param sortColumn
     * @param keepSortDirection
     * */
    public final void sortByColumn(final JTable table, final int sortColumn, final boolean keepSortDirection) {
        Component parent;
        DefaultTableModel dataModel;
        FilterTableModel filterModel;
        List selectedItems;
        List rows;
        TableModel tableModel;
        TableColumnModel columnModel;
        Vector model;
        boolean valid;
        int columnCount;
        int rowCount;

        // A null table or an out-of-range column makes the call do nothing, and the direction does
        // not change either.
        valid = (table != null) && (sortColumn >= 0) && (sortColumn < table.getColumnCount());

        if (valid) {
            // The wait cursor goes on the enclosing window; without a window ancestor no cursor is
            // changed.
            parent = table.getParent();

            while ((parent != null) && !(parent instanceof Window)) {
                parent = parent.getParent();
            }

            if (parent != null) {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            // The finally block resets the cursor even if sorting or a model callback throws.
            try {
                // A running editor is cancelled, not stopped, so its unsaved value is dropped
                // instead of being written into a row that is about to move.
                if (table.isEditing()) {
                    table.editingCanceled(new ChangeEvent(table));
                }

                // The same column flips the direction unless keepSortDirection is set; a new
                // column always starts ascending.
                if (this.sortColumn == sortColumn) {
                    if (!keepSortDirection) {
                        ascending = !ascending;
                    }
                } else {
                    this.sortColumn = sortColumn;

                    ascending = true;
                }

                columnModel = table.getColumnModel();

                // Only columns that have a stored name get a header update, which keeps the
                // columnNames index in range.
                columnCount = Math.min(columnNames.length, columnModel.getColumnCount());

                for (int index = 0; index < columnCount; index++) {
                    updateHeader(columnModel.getColumn(index), index, ascending, table.getModel());
                }

                table.getTableHeader().repaint();

                tableModel = table.getModel();
                dataModel = tableModel instanceof DefaultTableModel ? (DefaultTableModel) tableModel : null;
                // The rows of a DefaultTableModel are Vectors, so compare takes its List branch
                // for them.
                model = dataModel == null ? null : dataModel.getDataVector();

                if (model == null) {
                    // Rows of a model that is itself a List are sorted directly; no model event
                    // fires, so the table is told through tableChanged.
                    if (tableModel instanceof List) {
                        rows = (List) tableModel;
                        selectedItems = getSelectedItems(rows, null, table);

                        // Collections.sort and Arrays.sort are stable, so rows with equal cells
                        // keep their previous order. Sorting by B and then by A gives A order,
                        // with ties ordered by B.
                        Collections.sort(rows, this);

                        table.tableChanged(new TableModelEvent(tableModel));

                        restoreSelection(rows, selectedItems, null, table);
                    } else {
                        // Other models are copied cell by cell into Object[] rows, sorted and
                        // written back through setValueAt. The selection is not restored on this
                        // path, and a model whose setValueAt stores nothing keeps its order.
                        rowCount = table.getRowCount();
                        columnCount = table.getColumnCount();

                        Object[][] objects;

                        objects = new Object[rowCount][columnCount];

                        for (int y = 0; y < rowCount; y++) {
                            for (int x = 0; x < columnCount; x++) {
                                objects[y][x] = tableModel.getValueAt(y, x);
                            }
                        }

                        Arrays.sort(objects, this);

                        for (int y = 0; y < rowCount; y++) {
                            for (int x = 0; x < columnCount; x++) {
                                tableModel.setValueAt(objects[y][x], y, x);
                            }
                        }

                        table.tableChanged(new TableModelEvent(tableModel));
                    }
                } else {
                    filterModel = tableModel instanceof FilterTableModel ? (FilterTableModel) tableModel : null;

                    // Selected rows are captured as row objects before sorting, because their
                    // indexes change during the sort.
                    selectedItems = getSelectedItems(model, filterModel, table);

                    Collections.sort(model, this);

                    // A filter model refreshes its visible rows instead of firing a change event
                    // directly.
                    if (filterModel == null) {
                        dataModel.fireTableChanged(new TableModelEvent(tableModel));
                    } else {
                        filterModel.refreshRowVisibility();
                    }

                    // Rows are found again with indexOf, which uses equals; if several equal rows
                    // were selected, only the first of them is reselected.
                    restoreSelection(model, selectedItems, filterModel, table);
                }
            } finally {
                if (parent != null) {
                    parent.setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }

    /**
     * Compare two rows for sorting.
     * <br><br>
     * Rows may be Object[] or List; the cells of the sort column are compared.
     * Numbers and dates are compared by their natural order. Other values are compared
     * as text with the column comparator or the default comparator, or by their natural
     * order if there is no comparator. The result is negated for descending order.
     *
     * @param object1 First row.
     * @param object2 Second row.
     *
     * @return negative, zero or positive; 0 if the rows have no cell in the sort column.
     */
    @Override
    public final int compare(final Object object1, final Object object2) {
        Comparator comparator;
        Object[] objects1;
        Object[] objects2;
        List list1;
        List list2;
        Object sort1;
        Object sort2;
        boolean found;
        int result;

        result = 0;
        sort1 = null;
        sort2 = null;
        found = false;

        // Both rows must have the same shape, Object[] or List. Mixed or other rows give 0, and
        // negation keeps that 0.
        if ((object1 instanceof Object[]) && (object2 instanceof Object[]) && (sortColumn != -1)) {
            objects1 = (Object[]) object1;
            objects2 = (Object[]) object2;

            // A row too short for the sort column also counts as equal to every other row.
            if (sortColumn < objects1.length && sortColumn < objects2.length) {
                sort1 = objects1[sortColumn];
                sort2 = objects2[sortColumn];

                found = true;
            }
        } else if ((object1 instanceof List) && (object2 instanceof List) && (sortColumn != -1)) {
            list1 = (List) object1;
            list2 = (List) object2;

            if (sortColumn < list1.size() && sortColumn < list2.size()) {
                sort1 = list1.get(sortColumn);
                sort2 = list2.get(sortColumn);

                found = true;
            }
        }

        if (found) {
            // A column comparator takes precedence; defaultComparator is used only when that entry
            // is missing or null.
            comparator = ((columnComparators == null) || (columnComparators.length <= sortColumn)) ? null : columnComparators[sortColumn];
            comparator = comparator == null ? defaultComparator : comparator;

            // Null cells sort before any value when ascending and after all values when
            // descending, because the final negation applies here too.
            if (sort1 == null) {
                result = sort2 == null ? 0 : -1;
            } else if (sort2 == null) {
                result = 1;
            } else {
                // Numbers and dates bypass the comparators, so 9 sorts before 10; compared as
                // text, "10" would come before "9".
                if (((sort1 instanceof Number) || (sort1 instanceof Date)) && (sort1 instanceof Comparable)) {
                    result = ((Comparable) sort1).compareTo(sort2);
                } else if (comparator == null) {
                    if (sort1 instanceof Comparable) {
                        result = ((Comparable) sort1).compareTo(sort2);
                    } else {
                        // Without any comparator, values that are not Comparable are ordered by
                        // their text.
                        result = StringUtils.toStringOrEmpty(sort1).compareTo(StringUtils.toStringOrEmpty(sort2));
                    }
                } else {
                    // Comparators always receive the text form of the cells, never the raw values.
                    result = comparator.compare(StringUtils.toStringOrEmpty(sort1), StringUtils.toStringOrEmpty(sort2));
                }
            }
        }

        // Descending order is only the negated result, so every rule above holds in reverse.
        if (ascending) {
            return result;
        } else {
            return -result;
        }
    }

    /**
     * Mouse listener method.
     * <br><br>
     * A click on a column header sorts by that column or reverses the direction.
     * Clicks with only the right mouse button are ignored.
     *
     * @param evt
     * */
    @Override
    final public void mouseClicked(final MouseEvent evt) {
        JTable table;
        TableColumnModel columnModel;
        int index;

        // A modifier value of exactly 4 is InputEvent.BUTTON3_MASK alone, so a plain right click
        // is skipped. Consumed events are skipped as well, so a click that was already consumed
        // does not sort again.
        if ((evt != null) && !evt.isConsumed() && (evt.getModifiers() != 4) && (evt.getSource() instanceof JTableHeader)) {
            table = ((JTableHeader) evt.getSource()).getTable();

            if (table != null) {
                evt.consume();

                columnModel = table.getColumnModel();
                index = columnModel.getColumnIndexAtX(evt.getX());

                // The clicked view column is turned into its model index, because sortColumn and
                // compare work on model columns.
                if (index >= 0) {
                    sortByColumn(table, columnModel.getColumn(index).getModelIndex(), false);
                }
            }
        }
    }

    /**
     * Mouse listener method, stub.
     *
     * @param evt
     * */
    @Override
    final public void mouseEntered(final MouseEvent evt) {
    }

    /**
     * Mouse listener method, stub.
     *
     * @param evt
     * */
    @Override
    final public void mouseExited(final MouseEvent evt) {
    }

    /**
     * Mouse listener method, stub.
     *
     * @param evt
     * */
    @Override
    final public void mousePressed(final MouseEvent evt) {
    }

    /**
     * Mouse listener method, stub.
     *
     * @param evt
     * */
    @Override
    final public void mouseReleased(final MouseEvent evt) {
    }

    /**
     * Display sort indicator.
     * <br>
     *
     * @param index
     */
    private void updateHeader(final TableColumn column, final int index, final boolean directionAscend, final TableModel tableModel) {
        Object object;

        object = column.getHeaderValue();

        // Only String headers are rewritten; any other header value keeps its look and gets no
        // marker.
        if (object instanceof String) {
            if (tableModel instanceof FilterTableModel) {
                // With a filter model, the view index is mapped to the model column before the
                // name lookup.
                object = new StringBuffer().append(columnNames[((FilterTableModel) tableModel).toModelColumn(index)]);
            } else {
                object = new StringBuffer().append(column.getModelIndex() < columnNames.length ? columnNames[column.getModelIndex()] : (String) object);
            }

            // Ascending appends " »" and descending appends " «"; every other column gets its
            // plain name back.
            if ((tableModel instanceof FilterTableModel ? index : column.getModelIndex()) == sortColumn) {
                if (directionAscend) {
                    object = ((StringBuffer) object).append(" \u00bb");
                } else {
                    object = ((StringBuffer) object).append(" \u00ab");
                }
            }

            column.setHeaderValue(object.toString());
        }
    }

    /**
     * Convert the entries of the given list into a string array, or null.
     *
     * @param columnList List containing the column names, or null.
     *
     * @return Array with the string form of each entry, or null, if the given list was not available.
     */
    private static String[] toStringArray(final java.util.List columnList) {
        String[] strings;
        int columnCount;

        if (columnList == null) {
            strings = null;
        } else {
            columnCount = columnList.size();
            strings = new String[columnCount];

            for (int column = 0; column < columnCount; column++) {
                // String.valueOf turns a null entry into the text "null" instead of failing.
                strings[column] = String.valueOf(columnList.get(column));
            }
        }

        return strings;
    }

    /**
     * Extract all rows selected in the given table into a list.
     * <br><br>
     * With a FilterTableModel the selected view rows are converted to model rows first.
     * Rows outside the list are represented by a placeholder built from the row number.
     *
     * @param entryList The list containing the entries.
     * @param host The model if it is a FilterTableModel, else null.
     * @param table JTable from which actual selected rows will be extracted. Can be null.
     *
     * @return List containing the entries of the selected rows.
     */
    private static List getSelectedItems(final List entryList, final FilterTableModel host, final JTable table) {
        List list;
        int[] selection;
        int selectionLength;
        int index;
        int size;

        list = new ArrayList();

        selectionLength = 0;
        size = entryList == null ? 0 : entryList.size();
        // With an empty list or no table, the result is an empty list.
        selection = size == 0 || table == null ? null : table.getSelectedRows();

        selectionLength = selection == null ? 0 : selection.length;

        for (int row = 0; row < selectionLength; row++) {
            // With a filter model, the selected view row is mapped to a model row, so the stored
            // entry is the one in entryList.
            index = host == null ? selection[row] : host.toModelRow(selection[row]);

            // A selected row beyond the list still gets one entry, a placeholder, so every
            // selected row is represented.
            if ((index < 0) || (index >= size)) {
                list.add(ExceptionFactory.getInstance().box(index));
            } else {
                list.add(entryList.get(index));
            }
        }

        return list;
    }

    /**
     * Reselect all previously selected items in the given table.
     * Items not found in the list take their row number from the item itself.
     *
     * @param entryList Data of the given table.
     * @param selectedList The list of previously selected entries.
     * @param host The model if it is a FilterTableModel, else null.
     * @param table The table to be selected.
     */
    private static void restoreSelection(final List entryList, final List selectedList, final FilterTableModel host, final JTable table) {
        ListSelectionModel selectionRoot;
        int selectionLength;
        int index;

        selectionRoot = table == null ? null : table.getSelectionModel();
        selectionLength = 0;

        if ((entryList != null) && (selectedList != null) && (selectionRoot != null)) {
            selectionLength = selectedList.size();
        }

        // With at least one saved entry, the default branch clears the selection and falls through
        // into the loop; with none, the selection is left as it is.
        switch (selectionLength) {
            default:
                selectionRoot.clearSelection();

            case 0:
                for (int row = 0; row < selectionLength; row++) {
                    // indexOf finds the new model position of the row after the sort.
                    index = entryList.indexOf(selectedList.get(row));

                    if (index == -1) {
                        index = StringUtils.toInt(selectedList.get(row));
                    } else if (host != null) {
                        // Only rows found in the list are mapped back to view rows.
                        index = host.toViewRow(index);
                    }

                    // Negative indexes select nothing.
                    if (index > -1) {
                        selectionRoot.addSelectionInterval(index, index);
                    }
                }
                break;
        }
    }
}
