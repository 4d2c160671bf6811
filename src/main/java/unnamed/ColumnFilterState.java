/*
 * Captures a table view's filter, sort and column-width settings, either from saved Properties or
 * from a live JTable. Both constructors fill the same package-visible fields: a condition code,
 * the filter column and its value, the sort column and direction, and a slash-separated width
 * list. A node that does not hold a JTable gives the empty state.
 */
package unnamed;

import java.awt.Component;
import java.util.EventListener;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class ColumnFilterState {

	/**
	 * Cached Class object for MouseListener, loaded the first time the component constructor reads
	 * header listeners.
	 */
	private static Class mouseListenerClass;
	
	/**
	 * Condition code: 0 for none or an unknown name, 1 to 9 as mapped by the Properties
	 * constructor.
	 */
	byte condition;
	int sort;
	int filter;
	String value;
	String widths;
	boolean sortAscending;
	
	public ColumnFilterState(Properties properties) {
		sortAscending = StringUtils.toBoolean(properties.getProperty("sortasc"));
		String cond = properties.getProperty("condition");
		// The codes do not follow the order of the checks: CONTAINS is 6, STARTS_WITH 7, ENDS_WITH
		// 8. A missing or unknown name gives 0.
		if ("LESS".equals(cond)) {
			condition = 1;
		}
		else if ("LESS_EQUALS".equals(cond)) {
			condition = 2;
		}
		else if ("GREATER".equals(cond)) {
			condition = 3;
		}
		else if ("GREATER_EQUALS".equals(cond)) {
			condition = 4;
		}
		else if ("NOT_EQUALS".equals(cond)) {
			condition = 5;
		}
		else if ("ENDS_WITH".equals(cond)) {
			condition = 8;
		}
		else if ("CONTAINS".equals(cond)) {
			condition = 6;
		}
		else if ("STARTS_WITH".equals(cond)) {
			condition = 7;
		}
		else if ("EQUALS_WILDCARDS".equals(cond)) {
			condition = 9;
		}
		else {
			condition = 0;
		}
		// value and widths are kept exactly as stored, so they may be null.
		filter = StringUtils.toInt((Object) properties.getProperty("filter"));
		sort = StringUtils.toInt((Object) properties.getProperty("sort"));
		value = properties.getProperty("value");
		widths = properties.getProperty("widths");
	}

	public ColumnFilterState(ComponentNode componentNode) {
		Component table = componentNode == null ? null : componentNode.getComponent2();
		if (table instanceof JTable) {
			TableModel model = ((JTable)table).getModel();
			Condition firstFilter = null;
			int filterIdx = -1;
			if (model instanceof FilterTableModel) {
				int colCount = ((FilterTableModel)model).getColumnCount();
				// Only the first column that has a filter is recorded; filterIdx stays -1 when no
				// column has one or the model is not a FilterTableModel.
				for (int i=0; i<colCount; ++i) {
					if ( (firstFilter = ((FilterTableModel)model).columnFilters[i]) != null ) {
						filterIdx = i;
						break;
					}
				}
			}
			condition = firstFilter == null ? 0 :
				firstFilter.operation;
			value = firstFilter == null ? null : StringUtils.toStringOrEmpty(firstFilter.expected);
			filter = filterIdx;
			TableSorter sorter = null;
			// The sorter is looked up among the header's mouse listeners; if there are several,
			// the last one found wins.
			EventListener listeners[] = ((JTable)table).getTableHeader().getListeners(
						mouseListenerClass == null ? (mouseListenerClass =
							loadClass("java.awt.event.MouseListener")) : mouseListenerClass);
			int listenerCount = listeners == null ? 0 : listeners.length;
			for (int i=0; i<listenerCount; ++i)
				if (listeners[i] instanceof TableSorter)
					sorter = (TableSorter)listeners[i];
			if (sorter == null) {
				sortAscending = false;
				sort = -1;
			} else {
				sortAscending = sorter.ascending;
				sort = sorter.sortColumn;
			}
			// The count comes from the table model, while the widths come from the column model.
			// Three columns of 75, 120 and 40 give "75/120/40".
			int columnCount = model.getColumnCount();
			if (columnCount <= 0) {
				widths = null;
			} else {
				StringBuffer sb = new StringBuffer(32);
				TableColumnModel cm = ((JTable)table).getColumnModel();
				sb.append(cm.getColumn(0).getWidth());
				for (int i = 1; i < columnCount; i++) {
					sb.append('/');
					sb.append(cm.getColumn(i).getWidth());
				}
				widths = sb.toString();
			}
		} else {
			// A null node or a component that is not a JTable leaves no sort or filter (-1), no
			// value and no widths.
			sort = filter = -1;
			sortAscending = false;
			condition = 0;
			value = widths = null;
		}
	}

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so callers need no checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
