package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * A table model that shows only the rows matching the filter condition of every filtered column,
 * and only the visible columns. Row and column indexes of the TableModel methods are view
 * indexes; getDataVector, getRawValueAt and the raw counts work on all rows (model indexes).
 * With minRowCount, the table shows at least that many rows; the rows past the data are empty.
 */
public class FilterTableModel extends DefaultTableModel {

	/** The filter of each model column, null where the column is not filtered. */
	public Condition[] columnFilters;

	/** The class of each model column, or null. */
	public Class[] columnClasses;

	/** The least number of rows shown. */
	public int minRowCount;

	/** Which model columns are shown; null or a missing entry means shown. */
	private boolean[] visibleColumns;

	/** The model row of each shown row while a filter is set, else null (all rows shown). */
	private int[] rowMap;

	/** While above 0, the counts are the raw ones and events wait (DefaultTableModel internals). */
	private transient int rawDepth;

	private transient List<TableModelEvent> pendingEvents;

	public FilterTableModel(Vector data, Vector columnNames) {
		super(data, columnNames);
	}

	public FilterTableModel(Vector data, Vector columnNames, boolean[] visibleColumns, Class[] columnClasses) {
		super(data, columnNames);
		this.visibleColumns = visibleColumns == null ? null : (boolean[]) visibleColumns.clone();
		this.columnClasses = columnClasses;
	}

	// ---- filters and visibility

	/**
	 * Sets (or, with null, clears) the filter of a model column; refresh applies it at once.
	 */
	public final void setColumnFilter(int column, Condition condition, boolean refresh) {
		fitFilters();
		if (column >= 0 && column < columnFilters.length)
			columnFilters[column] = condition;
		if (refresh)
			refreshRowVisibility();
	}

	/**
	 * Shows the model columns whose entry is true (columns past the array stay shown); refresh
	 * tells the table at once.
	 */
	public final void setColumnVisibility(boolean[] columns, boolean refresh) {
		visibleColumns = columns == null ? null : (boolean[]) columns.clone();
		if (refresh)
			fireTableStructureChanged();
	}

	/**
	 * True when exactly the model columns whose entry is true (and those past the array) are shown.
	 */
	public final boolean showsColumns(boolean[] columns) {
		for (int c = 0, n = super.getColumnCount(); c < n; c++)
			if (isColumnVisible(c) != (columns == null || c >= columns.length || columns[c]))
				return false;
		return true;
	}

	/**
	 * Works out again which rows match the filters and tells the table.
	 */
	public final void refreshRowVisibility() {
		rebuildRows();
		fireTableDataChanged();
	}

	private void fitFilters() {
		int count = super.getColumnCount();
		if (columnFilters == null || columnFilters.length != count) {
			Condition[] filters = new Condition[count];
			if (columnFilters != null)
				System.arraycopy(columnFilters, 0, filters, 0, Math.min(count, columnFilters.length));
			columnFilters = filters;
		}
	}

	private void rebuildRows() {
		fitFilters();
		boolean filtered = false;
		for (int c = 0; c < columnFilters.length && !filtered; c++)
			filtered = columnFilters[c] != null;
		if (!filtered) {
			rowMap = null;
			return;
		}
		int raw = getRawRowCount();
		int[] rows = new int[raw];
		int count = 0;
		for (int r = 0; r < raw; r++) {
			boolean match = true;
			for (int c = 0; c < columnFilters.length && match; c++)
				match = columnFilters[c] == null || columnFilters[c].matches(getRawValueAt(r, c));
			if (match)
				rows[count++] = r;
		}
		int[] map = new int[count];
		System.arraycopy(rows, 0, map, 0, count);
		rowMap = map;
	}

	private boolean isColumnVisible(int modelColumn) {
		return visibleColumns == null || modelColumn >= visibleColumns.length || visibleColumns[modelColumn];
	}

	/** True when view and model indexes are the same. */
	private boolean isIdentity() {
		if (rowMap != null || getRawRowCount() < minRowCount)
			return false;
		for (int c = 0, n = super.getColumnCount(); c < n; c++)
			if (!isColumnVisible(c))
				return false;
		return true;
	}

	private int shownRowCount() {
		return rowMap == null ? getRawRowCount() : rowMap.length;
	}

	// ---- index mapping

	/**
	 * The model row of a view row, -1 for a negative row; an empty row past the data gives an
	 * index past the data.
	 */
	public final int toModelRow(int viewRow) {
		if (viewRow < 0)
			return -1;
		int shown = shownRowCount();
		if (viewRow >= shown)
			return getRawRowCount() + viewRow - shown;
		return rowMap == null ? viewRow : rowMap[viewRow];
	}

	/**
	 * The view row of a model row, -1 if it is filtered out or no row.
	 */
	public final int toViewRow(int modelRow) {
		if (modelRow < 0 || modelRow >= getRawRowCount())
			return -1;
		if (rowMap == null)
			return modelRow;
		int low = 0, high = rowMap.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (rowMap[mid] < modelRow)
				low = mid + 1;
			else if (rowMap[mid] > modelRow)
				high = mid - 1;
			else
				return mid;
		}
		return -1;
	}

	/**
	 * The model column of a view column, -1 if there is none.
	 */
	public final int toModelColumn(int viewColumn) {
		if (viewColumn < 0)
			return -1;
		for (int c = 0, n = super.getColumnCount(), v = -1; c < n; c++)
			if (isColumnVisible(c) && ++v == viewColumn)
				return c;
		return -1;
	}

	/**
	 * The view column of a model column, -1 if it is hidden or none.
	 */
	public final int toViewColumn(int modelColumn) {
		if (modelColumn < 0 || modelColumn >= super.getColumnCount() || !isColumnVisible(modelColumn))
			return -1;
		int v = 0;
		for (int c = 0; c < modelColumn; c++)
			if (isColumnVisible(c))
				v++;
		return v;
	}

	// ---- raw access

	public final int getRawRowCount() {
		return super.getDataVector().size();
	}

	public final int getRawColumnCount() {
		return super.getColumnCount();
	}

	public final Object getRawValueAt(int row, int column) {
		return super.getValueAt(row, column);
	}

	// ---- TableModel in view indexes

	public int getRowCount() {
		if (rawDepth > 0)
			return super.getRowCount();
		return Math.max(shownRowCount(), minRowCount);
	}

	public int getColumnCount() {
		if (rawDepth > 0 || visibleColumns == null)
			return super.getColumnCount();
		int count = 0;
		for (int c = 0, n = super.getColumnCount(); c < n; c++)
			if (isColumnVisible(c))
				count++;
		return count;
	}

	public String getColumnName(int column) {
		int c = toModelColumn(column);
		return super.getColumnName(c < 0 ? column : c);
	}

	public Class getColumnClass(int column) {
		int c = toModelColumn(column);
		if (columnClasses != null && c >= 0 && c < columnClasses.length && columnClasses[c] != null)
			return columnClasses[c];
		return super.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		int r = toModelRow(row);
		return r >= 0 && r < getRawRowCount() && toModelColumn(column) >= 0
				&& super.isCellEditable(r, toModelColumn(column));
	}

	public Object getValueAt(int row, int column) {
		int r = toModelRow(row), c = toModelColumn(column);
		return r < 0 || r >= getRawRowCount() || c < 0 ? null : super.getValueAt(r, c);
	}

	public void setValueAt(Object value, int row, int column) {
		int r = toModelRow(row), c = toModelColumn(column);
		if (r >= 0 && r < getRawRowCount() && c >= 0)
			super.setValueAt(value, r, c);
	}

	/**
	 * Removes the row shown at the given view row.
	 */
	public void removeRow(int row) {
		int r = toModelRow(row);
		if (r >= 0 && r < getRawRowCount())
			super.removeRow(r);
	}

	// ---- DefaultTableModel internals count raw rows and columns

	public void setDataVector(Vector data, Vector columnNames) {
		rawDepth++;
		try {
			super.setDataVector(data, columnNames);
		} finally {
			endRaw();
		}
	}

	public void addRow(Vector rowData) {
		rawDepth++;
		try {
			super.addRow(rowData);
		} finally {
			endRaw();
		}
	}

	public void insertRow(int row, Vector rowData) {
		rawDepth++;
		try {
			super.insertRow(row, rowData);
		} finally {
			endRaw();
		}
	}

	public void addColumn(Object columnName, Vector columnData) {
		rawDepth++;
		try {
			super.addColumn(columnName, columnData);
		} finally {
			endRaw();
		}
	}

	public void setRowCount(int rowCount) {
		rawDepth++;
		try {
			super.setRowCount(rowCount);
		} finally {
			endRaw();
		}
	}

	public void setColumnCount(int columnCount) {
		rawDepth++;
		try {
			super.setColumnCount(columnCount);
		} finally {
			endRaw();
		}
	}

	public void newDataAvailable(TableModelEvent event) {
		rawDepth++;
		try {
			super.newDataAvailable(event);
		} finally {
			endRaw();
		}
	}

	public void newRowsAdded(TableModelEvent event) {
		rawDepth++;
		try {
			super.newRowsAdded(event);
		} finally {
			endRaw();
		}
	}

	private void endRaw() {
		if (--rawDepth > 0 || pendingEvents == null)
			return;
		List<TableModelEvent> events = pendingEvents;
		pendingEvents = null;
		for (int i = 0; i < events.size(); i++)
			fireTableChanged(events.get(i));
	}

	/**
	 * Model indexes of events are turned into view indexes; where they cannot be (rows added or
	 * removed while filtered), the rows are filtered again and the whole table is reported.
	 */
	public void fireTableChanged(TableModelEvent event) {
		if (rawDepth > 0) {
			if (pendingEvents == null)
				pendingEvents = new ArrayList<TableModelEvent>();
			pendingEvents.add(event);
			return;
		}
		if (event == null || event.getFirstRow() == TableModelEvent.HEADER_ROW) {
			rebuildRows();
			super.fireTableChanged(event);
			return;
		}
		if (isIdentity()) {
			super.fireTableChanged(event);
			return;
		}
		if (event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == event.getLastRow()) {
			int row = toViewRow(event.getFirstRow());
			int column = event.getColumn() == TableModelEvent.ALL_COLUMNS ? TableModelEvent.ALL_COLUMNS
					: toViewColumn(event.getColumn());
			if (row >= 0 && (column != -1 || event.getColumn() == TableModelEvent.ALL_COLUMNS))
				super.fireTableChanged(new TableModelEvent(this, row, row, column));
			return;
		}
		rebuildRows();
		super.fireTableChanged(new TableModelEvent(this));
	}
}
