/*
 * Creates ColumnAwareTable components and sets them up from a node's attributes: focus handling,
 * column classes, editable columns, editing of empty values and excluded rows. configureComponent
 * applies these table-specific settings before delegating to TableBuilder. Afterwards it clears
 * the table's column classes when the resulting FilterTableModel already has its own.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

public class TableComponentFactory extends TableBuilder {
	public Component createComponent(ComponentNode node) { return new ColumnAwareTable(); }

	public String getComponentClassName() { return "KJTable"; }

	public String getSuperClassName() { return "KJTable"; }

	public final Container configureComponent(Component component, ComponentNode node, Container parent, HelpEventListener helpListener, Object context) {
		// Only a ColumnAwareTable gets these attributes; any other component goes straight to the
		// base configuration.
		ColumnAwareTable table = component instanceof ColumnAwareTable ? (ColumnAwareTable)component : null;
		if (table != null) {
			String focus = node.getAttribute(PropertyKey.managingFocus);
			// Focus management is on only when the attribute is present and a true value; a
			// missing attribute gives false.
			boolean managing = focus != null && StringUtils.toBoolean(focus);
			table.managingFocus = managing;
			PlatformHooks.getInstance().onContainerChanged((Container)table, table.managingFocus);
			table.setColumnClasses(TableBuilder.loadColumnClasses(node));
			String enabled = node.getAttribute(PropertyKey.enabled);
			// Edit flags are read only when the enabled attribute is missing or true and
			// colEditable is set, and they take effect only if vecColumnNames is also present; its
			// name count sets the array length.
			String editable = enabled == null || StringUtils.toBoolean(enabled) ? node.getAttribute(PropertyKey.colEditable) : null;
			String columnNamesValue = editable == null ? null : node.getAttribute(PropertyKey.vecColumnNames);
			boolean[] editableColumns;
			int length;
			int index;
			String[] flags;
			if (columnNamesValue != null) {
				length = ComponentNode.splitPath(columnNamesValue, false).length;
				editableColumns = new boolean[length];
				if ("last".equals(editable)) {
					for (index = 0; index < length - 1; ++index) {
						editableColumns[index] = false;
					}

					editableColumns[length - 1] = true;
					table.setEditableColumns(editableColumns);
				} else if ("all".equals(editable)) {
					for (index = 0; index < length; ++index) {
						editableColumns[index] = true;
					}

					table.setEditableColumns(editableColumns);
				} else {
					// Any other value is a list of booleans, one per column. With three names and
					// two flags, the first two columns take the flags, the third stays false, and
					// any extra flags are ignored.
					flags = ComponentNode.splitPath(editable, false);
					index = flags == null ? 0 : Math.min(editableColumns.length, flags.length);

					for (int flag = 0; flag < index; ++flag) {
						editableColumns[flag] = StringUtils.toBoolean(flags[flag]);
					}

					table.setEditableColumns(editableColumns);
				}
			}

			String editNullValues = node.getAttribute(PropertyKey.editNullValues);
			// allowEmptyEdit changes only when editNullValues is given.
			if (editNullValues != null) {
				boolean allow = StringUtils.toBoolean(editNullValues);
				table.allowEmptyEdit = allow;
			}
		}

		Container result = super.configureComponent(component, node, parent, helpListener, context);
		boolean resetClasses = false;
		if (table != null && table.getModel() instanceof FilterTableModel) {
			FilterTableModel model = (FilterTableModel)table.getModel();
			resetClasses = model.columnClasses != null;
		}

		if (resetClasses) { table.setColumnClasses((Class[])null); }
		return result;
	}

	/**
	 * Reads noteDiableRows as a list of row numbers, each converted with toInt, and passes them to
	 * the table as excluded rows, or passes null when the split gives null.
	 */
	protected final void configureTable(JTable table, ComponentNode node) {
		String rowsValue = node.getAttribute(PropertyKey.noteDiableRows);
		if (rowsValue != null && table instanceof ColumnAwareTable) {
			String[] parts = ComponentNode.splitPath(rowsValue, false);
			int[] rows;
			if (parts != null) {
				int length = parts.length;
				rows = new int[length];

				for (int index = 0; index < length; ++index) {
					rows[index] = StringUtils.toInt((Object)parts[index]);
				}
			} else {
				rows = null;
			}

			((ColumnAwareTable)table).setExcludedRows(rows);
		}
	}
}
