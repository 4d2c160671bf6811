package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.EventListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Builds a JTable from a ComponentNode and, unless noScrollPane is set, wraps it in a JScrollPane.
 * canHandle reads the edited data and the selected rows back into the node.
 */
public class TableBuilder extends SwingComponentBuilder {

	/**
	 * These are loaded on first use through loadClass and then reused.
	 */
	private static Class mouseListenerClass, stringClass, numberClass, booleanClass;

	@Override
	public final boolean canHandle(Component c, ComponentNode node) {
		boolean r = true;

		if (c instanceof JTable) {
			JTable table = (JTable) c;
			String type;
			// Only the exact type "editable" enables reading the data back. Any other or missing
			// type leaves the node's data untouched.
			boolean editable = (type = node.getAttribute(PropertyKey.type)) != null && "editable".equals(type);

			// stop editing, if still in progress
			if (editable && table.isEditing() && table.getCellEditor() != null) {
				int row = table.getEditingRow();
				int col = table.getEditingColumn();
				TableCellEditor editor = table.getCellEditor();
				Object value = null;
				Component tableCellEditorComponent = null;

				if (editor instanceof DefaultCellEditor) {
					tableCellEditorComponent = ((DefaultCellEditor) editor).getComponent();
				}

				// handle normal text editors
				if (tableCellEditorComponent instanceof JTextComponent) {
					// The convertValue result is never null for non-null text, so the fallback
					// below runs only for editors that are not text components.
					value = convertValue(table, col, ((JTextComponent) tableCellEditorComponent).getText());
				}

				// else get value from editor
				if (value == null) {
					value = editor.getCellEditorValue();
				}

				// stop editing and save changes
				if (!StringUtils.toBoolean(node.getAttribute(PropertyKey.noEditCancel))) {
					// The editor value was read above because cancelling discards the editor's
					// pending text. It is written back with setValueAt even when noEditCancel
					// keeps editing active.
					table.editingCanceled(new ChangeEvent(table));
				}

				table.setValueAt(value, row, col);
			}

			// get data from editable table
			if (editable) {
				node.setValueOrArray(((DefaultTableModel) table.getModel()).getDataVector());
			}

			// set value of selected entries
			int[] selectedRows = table.getSelectedRows();
			int length = (selectedRows == null) ? 0 : selectedRows.length;

			if (length > 0) {
				List data = new Vector();
				List source = ((DefaultTableModel) table.getModel()).getDataVector();
				FilterTableModel model = table.getModel() instanceof FilterTableModel ? (FilterTableModel) table.getModel() : null;
				int row;

				for (int i = 0; i < length; i++) {
					// get data
					row = model == null ? selectedRows[i] : model.toModelRow(selectedRows[i]);
					if (row >= 0 && row < source.size()) {
						data.add(source.get(row));
					}
				}

				// When a selection exists this is the last value set on the node, after any data
				// vector set above.
				node.setValueObject(data);
			} else {
				// With no selected row the node counts as handled only if notNecessary is true.
				r = StringUtils.toBoolean(node.getAttribute(PropertyKey.notNecessary));
			}

			// store currently selected column
			node.setAttribute(PropertyKey.selectedColumn, String.valueOf(table.convertColumnIndexToModel(table.getSelectedColumn())));
		}

		return r;
	}

	@Override
	public Component createComponent(ComponentNode node) {
		return new JTable();
	}

	@Override
	public String getComponentClassName() {
		return "javax.swing.JTable";
	}

	@Override
	public String getSuperClassName() {
		return "Table";
	}

	@Override
	public Container configureComponent(Component c, ComponentNode node, Container root, HelpEventListener manager, Object handler) {
		Container container = root;

		if (c instanceof JTable) {
			JTable table = (JTable) c;
			String value;

			if (StringUtils.toBoolean(node.getAttribute(PropertyKey.filter))) {
				// get column filter types
				String[] split = ComponentNode.splitPath(node.getAttribute(PropertyKey.comboSelection), false);
				int length = split == null ? 0 : split.length;
				// filterTypes stays null when comboSelection is missing or empty.
				boolean[] filterTypes = length > 0 ? new boolean[length] : null;

				for (int i = 0; i < length; i++) {
					filterTypes[i] = StringUtils.toBoolean(split[i]);
				}

				new FilterTableHeader(table, filterTypes);

				// set header renderer with highlight color
				if ((value = node.getAttribute(PropertyKey.headerRendererColor)) != null) {
					table.getTableHeader().setDefaultRenderer(new HighlightedCellRenderer(SwingComponentBuilder.parseColor(value)));
				}
			}

			// set table search
			if (StringUtils.toBoolean(node.getAttribute(PropertyKey.searchManager))) {
				new TableSearch(new SearchResultHandler(node, false, null, null), table);
			}

			// allow or prevent table column reordering
			table.getTableHeader().setReorderingAllowed(StringUtils.toBoolean(node.getAttribute(PropertyKey.tableReordering)));

			// update table while dragging header columns
			table.getTableHeader().setUpdateTableInRealTime(true);

			table.getTableHeader().setToolTipText(ComponentNode.translate("TxTable00"));

			// header size
			int headerRowHeight;
			if ((headerRowHeight = StringUtils.toInt((Object) node.getAttribute(PropertyKey.maxHeaderHeight))) > 0) {
				Dimension d;
				(d = table.getTableHeader().getPreferredSize()).height = Math.max(d.height, headerRowHeight);
				table.getTableHeader().setPreferredSize(d);
			}

			// column resize mode
			boolean resizable = false;

			if ((value = node.getAttribute(PropertyKey.columnResizeMode)) != null) {
				if ("AUTO_RESIZE_OFF".equals(value))
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				else if ("AUTO_RESIZE_SUBSEQUENT_COLUMNS".equals(value))
					table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
				else if ("AUTO_RESIZE_NEXT_COLUMN".equals(value))
					table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				else if ("AUTO_RESIZE_LAST_COLUMN".equals(value))
					table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
				else if ("RESIZE_FLOATING_COLUMNS".equals(value)) {
					// Floating mode switches auto-resize off and later drives per-column maximum
					// widths and a TableColumnResizer on the scroll pane.
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					resizable = true;
				} else
					table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			} else {
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}

			// selection mode
			if ((value = node.getAttribute(PropertyKey.listSelectionModel)) != null) {
				if ("MULTIPLE_INTERVAL_SELECTION".equals(value))
					table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				else if ("SINGLE_INTERVAL_SELECTION".equals(value))
					table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				else
					table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			} else {
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}

			// custom renderer
			StringTokenizer tokenizer;
			String stringValue;
			Object cellRenderer;
			int l;

			if ((value = node.getAttribute(PropertyKey.renderer)) != null) {
				tokenizer = new StringTokenizer(value, ";");		// entries like: column class=cell renderer;

				while (tokenizer.hasMoreTokens()) {
					stringValue = tokenizer.nextToken();

					// Entries without '=' are ignored. A created object that is not a
					// TableCellRenderer can still be added as a mouse motion listener.
					if ((l = stringValue.indexOf('=')) != -1) {
						// create cell renderer
						cellRenderer = node.createObject(stringValue.substring(l + 1));

						if (cellRenderer instanceof TableCellRenderer) {
							try {
								table.setDefaultRenderer(ComponentNode.resolveClass(stringValue.substring(0, l)), ((TableCellRenderer) cellRenderer));
							} catch (ClassNotFoundException ex) {
								Logger2.getInstance().logThrowable(ex, 4);
							}
						}

						// add mouse motion listener
						if (cellRenderer instanceof MouseMotionListener) {
							table.addMouseMotionListener((MouseMotionListener) cellRenderer);
						}
					}
				}
			}

			Vector columnNames = null;
			Vector data = null;

			// get column names
			if ((stringValue = node.getAttribute(PropertyKey.vecColumnNames)) != null) {
				// Names are split with the second argument false only when format is "plain".
				columnNames = new ArrayVector(ComponentNode.splitPath(stringValue, (!"plain".equals(node.getAttribute(PropertyKey.format)))));
			}

			// get table data
			cellRenderer = node.getVecData();

			// Data of any type other than Vector or List is ignored, and data stays null.
			if (cellRenderer instanceof Vector) {
				data = (Vector) cellRenderer;
			} else if (cellRenderer instanceof List) {
				data = new Vector((List) cellRenderer);
			}

			// set row selection
			if ((stringValue = node.getAttribute(PropertyKey.rowSelection)) != null) {
				table.setRowSelectionAllowed(StringUtils.toBoolean(stringValue));
			}

			// set column selection
			if ((stringValue = node.getAttribute(PropertyKey.columnSelection)) == null) {
				// When columnSelection is absent, editable tables allow column selection, so
				// single cells can be selected.
				if ((value = node.getAttribute(PropertyKey.type)) != null && "editable".equals(value)) {
					table.setColumnSelectionAllowed(true);
				}
			} else {
				table.setColumnSelectionAllowed(StringUtils.toBoolean(stringValue));
			}

			// set table model
			if (columnNames != null) {
				// set if horizontal lines are shown
				if ((stringValue = node.getAttribute(PropertyKey.showHorizontalLines)) != null) {
					if (!StringUtils.toBoolean(stringValue)) {
						table.setShowHorizontalLines(false);
					}
				}

				// set if vertical lines are shown
				if ((stringValue = node.getAttribute(PropertyKey.showVerticalLines)) != null) {
					if (!StringUtils.toBoolean(stringValue)) {
						table.setShowVerticalLines(false);
					}
				}

				// select all text, on focus
				if ((stringValue = node.getAttribute(PropertyKey.allSelectedEditorClass)) != null) {
					String[] split = ComponentNode.splitPath(stringValue, false);
					int columns = split == null ? 0 : split.length;

					for (int i = 0; i < columns; i++) {
						try {
							(table.getDefaultEditor(ComponentNode.resolveClass(split[i])).getTableCellEditorComponent(table, null, false, 0, 0)).addFocusListener(
									new SelectAllOnFocus());
						} catch (ClassNotFoundException ex) {
							Logger2.getInstance().logThrowable(ex, 4);
						}
					}
				}

				// set table data
				if (data == null) {
					data = new Vector();
				}

				if (StringUtils.toBoolean(node.getAttribute(PropertyKey.filter))) {
					// set filtertable model
					FilterTableModel model;
					boolean[] columns = null;
					String[] split;

					// get if a column is visible
					if ((split = ComponentNode.splitPath(node.getAttribute(PropertyKey.visibleColumns), false)) != null) {
						columns = new boolean[split.length];
						for (int i = 0, length = split.length; i < length; i++) {
							columns[i] = StringUtils.toBoolean(split[i]);
						}

						// The visibility attribute stays on the node, so a rebuilt table (show2) shows
						// the same columns.
					}

					// create model
					if (columns == null) {
						model = new FilterTableModel(data, columnNames);
					} else {
						model = new FilterTableModel(data, columnNames, columns, loadColumnClasses(node));
					}

					// get minimum row count
					model.minRowCount = StringUtils.toInt((Object) node.getAttribute(PropertyKey.minRowCount));

					// load filterable rows
					loadRows(node, model);

					// set model
					table.setModel(model);
				} else // set normal tablemodel
				{
					((DefaultTableModel) table.getModel()).setDataVector(data, columnNames);
				}

				// get if sorting by clicking on the column header is disabled
				if (!StringUtils.toBoolean(node.getAttribute(PropertyKey.noSort))) {
					// sort table by column
					String ascending = node.getAttribute(PropertyKey.sortAsc);
					// The sorter is not kept here. applyAppearance finds it again among the
					// header's MouseListeners to re-sort, so it must stay registered there.
					TableSorter sorter = new TableSorter(table, columnNames, StringUtils.toInt((Object) node.getAttribute(PropertyKey.sortCol)),
							ascending == null || !StringUtils.toBoolean(ascending), StringUtils.toBoolean(node.getAttribute(PropertyKey.sort)));
					// Collator compares strings by the default locale instead of by raw character
					// codes.
					sorter.defaultComparator = Collator.getInstance();
				}
			}

			// set table columns
			final TableColumnModel columnModel = table.getColumnModel();

			// loop through columns and set column widths
			Object sizeData = node.getAttributeByKey(AttributeKey.sizeData);
			int[] columnWidths = null;
			int[] maxColumnWidths = null;

			// A List in sizeData is row-major: each element is a row and cell n measures column n.
			// An Object[] is column-major: every cell of element i measures column i.
			if (sizeData instanceof List || sizeData instanceof Object[]) {
				FontMetrics metrics = c.getFontMetrics(c.getFont());
				List sizeList = null;
				Object[] sizeArray = null;
				int size;

				if (sizeData instanceof List) {
					size = (sizeList = (List) sizeData).size();
				} else {
					size = (sizeArray = (Object[]) sizeData).length;
				}

				if (columnNames != null && !StringUtils.toBoolean(node.getAttribute(PropertyKey.noScrollPane))) {
					// set column width from column sizes
					int columns = Math.min(table.getColumnCount(), columnNames.size());
					columnWidths = new int[columns];

					if (resizable) {
						maxColumnWidths = new int[columns];
					}

					// take column label into account
					for (int i = 0; i < columns; i++) {
						// The label width includes " «" plus 10 pixels. A label of width 40 starts
						// the column at 50 plus the width of " «".
						columnWidths[i] = 10 + metrics.stringWidth(columnNames.elementAt(i) + " «");
					}

					// loop through rows
					List row;
					Object rowData;
					int col;

					// get maximum column width
					for (int i = 0; i < size; i++) {
						if ((rowData = (sizeList == null ? sizeArray[i] : sizeList.get(i))) instanceof List) {
							row = (List) rowData;

							for (int n = 0; n < row.size(); n++) {
								// get column
								col = (sizeList == null ? i : n);

								if (col < columns) {
									columnWidths[col] = Math.max(columnWidths[col], metrics.stringWidth(StringUtils.toStringOrEmpty(row.get(n))));

									if (resizable && row.get(n) != null) {
										// Only columns with at least one non-null cell get a
										// maximum width. Columns left at 0 count as floating in
										// the width loop below.
										maxColumnWidths[col] = columnWidths[col];
									}
								}
							}
						}
					}
				} else if (size > 0) {
					// set column widths from column size
					int required = 0;
					columnWidths = new int[size];

					if (resizable) {
						maxColumnWidths = new int[size];
					}

					List row;
					Object rowData;
					int col;

					// get maximum column width
					for (int i = 0; i < size; i++) {
						// Each entry's own column starts at 10 pixels before its content is
						// measured.
						columnWidths[i] = 10;		// initialize cell size

						if ((rowData = (sizeList == null ? sizeArray[i] : sizeList.get(i))) instanceof List) {
							row = (List) rowData;

							// loop through column
							for (int n = 0; n < row.size(); n++) {
								// get column
								col = (sizeList == null ? i : n);

								columnWidths[col] = Math.max(columnWidths[col], metrics.stringWidth(StringUtils.toStringOrEmpty(row.get(n))));

								if (resizable && row.get(n) != null) {
									maxColumnWidths[col] = columnWidths[col];
								}
							}
						}
					}
				}

				if (columnWidths != null) {
					// set column widths attribute
					StringBuffer buffer = new StringBuffer(32);

					int length = columnWidths.length;
					for (int i = 0; i < length; i++) {
						// Three pixels are added to each width, both in the array and in the
						// attribute. Widths 50 and 80 are written as "53/83".
						buffer.append((columnWidths[i] += 3));

						if (i < length - 1) {
							buffer.append('/');
						}
					}

					node.setAttribute(PropertyKey.columnWidths, buffer.toString());
				}

				// sizeData is no longer needed
				node.setAttributeByKey(AttributeKey.sizeData, null);
			}

			// set specified column width
			int width;
			if ((value = node.getAttribute(PropertyKey.columnWidths)) != null) {
				String[] split = ComponentNode.splitPath(value, false);
				int length, columns = split.length;
				width = 0;

				boolean isFloating = false;		// set if a column has no measured content width

				for (int i = 0; i < columns; i++) {
					// Zero or unparsable widths are skipped, as are entries beyond the table's
					// column count. The table's preferred width is the sum of the widths applied.
					if ((length = StringUtils.toInt((Object) split[i])) > 0 && i < columnModel.getColumnCount()) {
						TableColumn col = columnModel.getColumn(i);

						// unlimited width for columns without measured content and for the last column, if all columns were measured
						if (resizable && maxColumnWidths != null) {
							// Once a column is unmeasured, isFloating stays true for the rest of
							// the loop. Unmeasured columns get unlimited width. The last column is
							// also unlimited, but only when every column was measured. Other
							// columns are capped at max(1000, measured), e.g. 120 -> 1000 and 1500
							// -> 1500.
							isFloating = isFloating || (maxColumnWidths[i] < 1);
							col.setMaxWidth((maxColumnWidths[i] < 1 || (!isFloating && (i == columns - 1))) ? Integer.MAX_VALUE : Math.max(1000,
									maxColumnWidths[i]));
						}

						col.setPreferredWidth(length);
						width += length;						// add column width
					}
				}

				// calculate preferred width
				table.setPreferredSize(new Dimension(width, table.getPreferredSize().height));

				// clear column widths, if a column had no measured width
				if (isFloating) {
					// This drops the stored widths so applyAppearance does not pin floating
					// columns back to fixed sizes.
					node.setAttribute(PropertyKey.columnWidths, null);
				}
			}

			// handle column editors
			setupColumnEditors(table, columnModel, data, node);

			// row height
			if ((width = StringUtils.toInt((Object) node.getAttribute(PropertyKey.rowHeight))) > 0) {
				table.setRowHeight(width);
			}

			// get visible rows
			int visibleRows = StringUtils.toInt((Object) node.getAttribute(PropertyKey.scrollVisibleRows));
			if (visibleRows > 0) {
				Dimension d;
				(d = table.getPreferredSize()).height = visibleRows * table.getRowHeight() + 3 + table.getTableHeader().getPreferredSize().height;
				table.setPreferredScrollableViewportSize(d);
			}

			// set header font
			SwingComponentBuilder.applyFont(table.getTableHeader(), node);

			// set header cellrenderer class
			Object headerRenderer;
			if ((value = node.getAttribute(PropertyKey.headerRenderer)) != null && (headerRenderer = node.createObject(value)) instanceof TableCellRenderer) {
				table.getTableHeader().setDefaultRenderer((TableCellRenderer) headerRenderer);
			}

			// get headerRenderer
			headerRenderer = table.getTableHeader().getDefaultRenderer();

			if (headerRenderer instanceof Component) {
				SwingComponentBuilder.applyFont((Component) headerRenderer, node);
			}

			// show if grid lines are painted
			if ((value = node.getAttribute(PropertyKey.showGrid)) != null) {
				if (!StringUtils.toBoolean(value)) {
					table.setShowGrid(false);
				}
			}

			// The hook runs after grid and font setup, and before the header background and scroll
			// pane are applied.
			configureTable(table, node);

			// header color
			Color color;
			if ((color = SwingComponentBuilder.parseColor(node.getAttribute(PropertyKey.headerBackground))) != null) {
				table.getTableHeader().setBackground(color);
			}

			// calculate width
			width = table.getPreferredSize().width;

			// create the scroll pane
			if (!StringUtils.toBoolean(node.getAttribute(PropertyKey.noScrollPane))) {
				container = new JScrollPane(c);

				if (resizable) {
					container.addComponentListener(new TableColumnResizer());
				}

				// background color
				if ((color = SwingComponentBuilder.parseColor(node.getAttribute(PropertyKey.tableBackground))) != null) {
					((JScrollPane) container).getViewport().setBackground(color);
				}

				// set preferred size
				if (visibleRows > 0) {
					// This fixes the scroll pane at the size derived from the visible row count.
					container.setPreferredSize(container.getPreferredSize());
				}

				// calculate preferred size on table width
				if (StringUtils.toBoolean(node.getAttribute(PropertyKey.scrollPaneAdjustment))) {
					container.setPreferredSize(new Dimension(table.getPreferredSize().width, container.getPreferredSize().height));
				}

				// The scroll bar width, the left and right insets and 2 pixels are added. A 400
				// pixel table with a 15 pixel bar and 1 pixel insets gives 419.
				width += ((JScrollPane) container).getVerticalScrollBar().getPreferredSize().width + (((JScrollPane) container).getInsets().left + ((JScrollPane) container).getInsets().right + 2);
			} else {
				container = table;
			}

			// calculate preferred width
			if (StringUtils.toBoolean(node.getAttribute(PropertyKey.calculatePrefWidth))) {
				// prefWidth only grows; a larger stored value is kept.
				node.setAttribute(PropertyKey.prefWidth, String.valueOf(Math.max(StringUtils.toInt((Object) node.getAttribute(PropertyKey.prefWidth)), width)));
			}

			// add key handler
			table.addKeyListener(new KeyHandler(-1, false));

			// call super method
			root = super.configureComponent(c, node, container, manager, handler);

			// add tablemodel listener
			if (handler instanceof TableModelListener) {
				table.getModel().addTableModelListener((TableModelListener) handler);
			}

			// add selection listener
			if (handler instanceof ListSelectionListener) {
				// add listener
				table.getSelectionModel().addListSelectionListener((ListSelectionListener) handler);

				// add column selection listener
				if (StringUtils.toBoolean(node.getAttribute(PropertyKey.columnSelection))) {
					// The column selection listener is added only when columnSelection is
					// explicitly true, not when it is enabled by default for editable tables.
					table.getColumnModel().getSelectionModel().addListSelectionListener((ListSelectionListener) handler);
				}
			}
		} else {
			root = super.configureComponent(c, node, root, manager, handler);
		}

		return root;
	}

	@Override
	public boolean applyAppearance(Component component, ComponentNode node) {
		boolean r = super.applyAppearance(component, node);

		Object value;
		String stringValue;

		if (component instanceof JTable) {
			JTable comp = (JTable) component;

			// stop editing
			if (comp.isEditing()) {
				// Editing is cancelled before the rows are replaced, so a pending edit cannot be
				// written into the new data.
				comp.editingCanceled(new ChangeEvent(comp));
			}

			// get table data
			List data = ((DefaultTableModel) comp.getModel()).getDataVector();

			// set current table
			List table = ((value = node.getVecData()) instanceof List) ? (List) value : null;

			// set current table
			if (table != null && table != data) {
				// The model's own vector is refilled in place, so the model keeps its reference.
				// When both lists are the same instance this is skipped, because clear() would
				// also empty the source.
				data.clear();
				data.addAll(table);
			}

			// get selection list
			List selectedRows = null;

			// get selected object
			Object selObj = node.getValue();

			// get index of first selected object
			int selInd = -1;

			if (table != null && selObj != null) {
				// unselect all cells
				comp.clearSelection();

				if (selObj instanceof List && ((List) selObj).size() > 0) {
					// get object
					selectedRows = (List) selObj;
					selInd = table.indexOf(selectedRows.get(0));
				}

				if (selInd == -1) {
					// get object
					selInd = table.indexOf(selObj);
				}
			}

			// apply table hook
			configureTable(comp, node);

			// set specified column width
			stringValue = node.getAttribute(PropertyKey.columnWidths);

			if (comp.getModel() instanceof FilterTableModel) {
				// get filterable tablemodel
				FilterTableModel model = (FilterTableModel) comp.getModel();
				boolean[] columns = null;
				String[] split;

				// get if a column is visible
				if ((split = ComponentNode.splitPath(node.getAttribute(PropertyKey.visibleColumns), false)) != null) {
					columns = new boolean[split.length];

					for (int i = 0, length = split.length; i < length; i++) {
						columns[i] = StringUtils.toBoolean(split[i]);
					}

					// set column visibility, when it changed
					if (!model.showsColumns(columns)) {
					model.setColumnVisibility(columns, true);

					// set column editors again, when new default editors were set by column visibility
					setupColumnEditors(comp, comp.getColumnModel(), model.getDataVector(), node);
					}
				}

				// load rows
				loadRows(node, model);

				if (selInd != -1) {
					// The index found in the data list is a model row. In a filtered table it must
					// be converted to a view row before selecting.
					selInd = model.toViewRow(selInd);
				}
			}

			// set column width
			if (stringValue != null) {
				// setup columns width attribute
				String[] columnWidths;
				TableColumnModel columnModel = comp.getColumnModel();
				int columns = ((columnWidths = ComponentNode.splitPath(stringValue, false)) != null && columnModel != null) ? Math.min(columnWidths.length, columnModel.getColumnCount()) : 0;
				int width = 0;

				for (int length, i = 0; i < columns; i++) {
					if ((length = StringUtils.toInt((Object) columnWidths[i])) > 0) {
						columnModel.getColumn(i).setPreferredWidth(length);
						width += length;
					}
				}

				// calculate preferred width
				comp.setPreferredSize(new Dimension(width, comp.getPreferredSize().height));
				// The widths are applied once and then removed from the node.
				node.setAttribute(PropertyKey.columnWidths, null);
			}

			// set selection
			selInd = Math.min(selInd, comp.getRowCount() - 1);

			if (selInd == -1) {
				node.setStringValue(null);
			} else {
				// select row
				comp.addRowSelectionInterval(selInd, selInd);

				// scroll to selected cell
				SwingComponentBuilder.applyLocation(comp, node, comp.getCellRect(selInd, 0, true));

				// add other selected rows
				int index;
				int length = ((selectedRows == null) ? 0 : selectedRows.size());

				// Further rows are added only when the selection mode allows more than one row.
				if (length > 1 && comp.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
					for (int i = 1; i < length; i++) {
						if ((index = Math.min(table.indexOf(selectedRows.get(i)), comp.getRowCount() - 1)) != -1) {
							comp.addRowSelectionInterval(index, index);
						}
					}
				}
			}

			TableSorter sorter = null;
			// The MouseListener class is loaded once and cached in a static field.
			EventListener[] listeners = comp.getTableHeader().getListeners(mouseListenerClass == null ? (mouseListenerClass = loadClass("java.awt.event.MouseListener")) : mouseListenerClass);
			int length = (listeners == null) ? 0 : listeners.length;

			for (int i = 0; i < length; i++) {
				if (listeners[i] instanceof TableSorter) {
					sorter = ((TableSorter) listeners[i]);
					break;
				}
			}

			if (sorter != null) {
				// The table is re-sorted by the sorter's current column after the data change.
				sorter.sortByColumn(comp, sorter.sortColumn, true);
			}

			// set grid color
			comp.setGridColor((stringValue = node.getAttribute(PropertyKey.gridColor)) == null ? comp.getForeground() : SwingComponentBuilder.parseColor(stringValue));

			// update layout
			comp.setPreferredSize(null);
			comp.doLayout();
			comp.addNotify();
		}

		return r;
	}

	/**
	 * Hook: Configure table component.
	 */
	protected void configureTable(JTable table, ComponentNode config) {
		// hook
	}

	/**
	 * Convert string value to cell value, depending on column type.
	 *
	 * @param table JTable component
	 * @param column Column index
	 * @param value String value
	 * @return Cell value
	 */
	private static Object convertValue(JTable table, int column, String value) {
		Class colClass;
		// Blank text in Number columns is returned as the string unchanged, because a numeric
		// String constructor cannot parse it. A column whose class has no String constructor also
		// keeps the string.
		Object result = value;

		// do not convert blank values for numbers
		if ((colClass = table.getColumnClass(column)) != null && !(StringUtils.isBlank(value) && (numberClass == null ? (numberClass = loadClass("java.lang.Number"))
				: numberClass).isAssignableFrom(colClass))) {
			// try to find a constructor that takes the string as a parameter
			Constructor constructor = null;

			try {
				constructor = colClass.getConstructor((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass));
			} catch (NoSuchMethodException ex) {
				// handled below
			}

			if (constructor != null) {
				try {
					// For an Integer column "42" becomes Integer 42. Text such as "abc" throws
					// inside the constructor; that is logged and the string is kept.
					result = constructor.newInstance(value);
				} catch (IllegalAccessException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				} catch (InstantiationException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				} catch (InvocationTargetException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				}
			}
		}

		return result;
	}

	/**
	 * Load rows for filterable tables.
	 *
	 * @param node ComponentNode
	 * @param model TableModel
	 */
	private static void loadRows(ComponentNode node, FilterTableModel model) {
		Object filterObjects;
		Object[] array;

		// get list of filter conditions
		if ((filterObjects = node.getAttributeByKey(AttributeKey.filterObjects)) instanceof Object[]) {
			for (int i = 0, l = (array = (Object[]) filterObjects).length; i < l; i++) {
				if ((filterObjects = array[i]) != null) {
					model.setColumnFilter(i, (filterObjects instanceof Condition) ? (Condition) filterObjects : null, false);
				}
			}

			// filter rows
			model.refreshRowVisibility();
		}
		// refresh if any column filter is already set
		else {
			// Without new filters, rows are refreshed only if some column already has a filter.
			for (int i = 0, l = model.columnFilters.length; i < l; i++) {
				if (model.columnFilters[i] != null) {
					// filter rows
					model.refreshRowVisibility();

					// break on first encountered column filter
					break;
				}
			}
		}

		// clear attribute value
		node.setAttributeByKey(AttributeKey.filterObjects, null);
	}

	/**
	 * Initialize cells editors for columns.
	 */
	private void setupColumnEditors(JTable table, TableColumnModel colModel, List data, ComponentNode node) {
		String stringValue = null;
		StringTokenizer tokenizer;
		Object columnEditors;

		// set cell editor to any column or JTextField cells of this class
		if ((stringValue = node.getAttribute(PropertyKey.colEditableClass)) != null) {
			try {
				// get editable clazz
				Class clazz = ComponentNode.resolveClass(stringValue);

				// get clazz table cell editor
				Object editor = table.getDefaultEditor(clazz);

				if (editor instanceof DefaultCellEditor) {
					editor = ((DefaultCellEditor) editor).getComponent();
				}

				if (editor instanceof JTextComponent) {
					// install document
					TextComponentHandler.installDocument((JTextComponent) editor, clazz, node);

					// add listeners
					if ((columnEditors = node.resolveShared(node.getRoot())) instanceof CaretListener) {
						// add caret listener
						((JTextComponent) editor).addCaretListener((CaretListener) columnEditors);
					}
				}
			} catch (ClassNotFoundException ex) {
				Logger2.getInstance().logThrowable(ex, 4);
			}
		}

		// get cell editors
		columnEditors = node.getAttributeByKey(AttributeKey.defaultCellEditor);

		if (colModel != null && columnEditors instanceof Object[]) {
			Object[] array;
			ComponentNode defEditor;
			Object obj;
			Component component;

			// Entries map to columns by position, and extra entries are ignored. A non-empty
			// String is a path to an editor definition. Empty strings and other unmatched types
			// are ignored.
			for (int i = 0, length = Math.min((array = (Object[]) columnEditors).length, colModel.getColumnCount()); i < length; i++) {
				if (!((obj = array[i]) instanceof String) || obj.toString().length() <= 0) {
					// use given editor node
					if (obj instanceof ComponentNode) {
						defEditor = (ComponentNode) obj;
					} else if (obj instanceof TableCellEditor) {
						// set cell editor
						colModel.getColumn(i).setCellEditor((TableCellEditor) obj);
						continue;
					} else if (obj instanceof Object[]) {
						// set combobox celleditor
						colModel.getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox((Object[]) obj)));
						continue;
					} else if (obj instanceof Vector) {
						// set combobox celleditor
						colModel.getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox((Vector) obj)));
						continue;
					} else {
						// other values are ignored
						continue;
					}
				} else {
					defEditor = XmlDialogs.loadFromPath(obj.toString());

					if (defEditor == null) {
						continue;
					}
				}

				if ((component = defEditor.getComponent2()) instanceof JTextField) {
					// add text editor
					colModel.getColumn(i).setCellEditor(new TypedCellEditor((JTextField) component, null, StringUtils.toBoolean(node.getAttribute(PropertyKey.emptyValuesToNull))));
				} else if (component instanceof JComboBox) {
					// add combobox editor
					colModel.getColumn(i).setCellEditor(new DefaultCellEditor((JComboBox) component));
				} else if (component instanceof JCheckBox) {
					// add checkbox editor
					colModel.getColumn(i).setCellEditor(new DefaultCellEditor((JCheckBox) component));
				}
			}

			// set or copy list
			if (data != null) {
				int index;

				// Editable tables get a copy of the rows as their value, so edits to the cells do
				// not show up in it. Other tables only select the row matching the node value.
				if ((stringValue = node.getAttribute(PropertyKey.type)) != null && "editable".equals(stringValue)) {
					// do not change table data, use a copy instead
					node.setValueObject(copyRows(data));
				} else if (node.getValue() != null) {
					// row index of first selected object
					index = -1;

					// get selected rows
					if (node.getValue() instanceof List && ((List) node.getValue()).size() > 0 && ((List) node.getValue()).get(0) instanceof List) {
						// If the value is a list of rows, the first row decides the selection.
						// Otherwise the value itself is looked up as a row.
						index = data.indexOf(((List) node.getValue()).get(0));
					}

					if (index >= 0) {
						// select row
						table.addRowSelectionInterval(index, index);

						// scroll to selected cell
						SwingComponentBuilder.applyLocation(table, node, table.getCellRect(index, 0, true));
					} else {
						if ((index = data.indexOf(node.getValue())) >= 0) {
							table.addRowSelectionInterval(index, index);

							// scroll to selected cell
							SwingComponentBuilder.applyLocation(table, node, table.getCellRect(index, 0, true));
						}
					}
				}
			}
		}
		// semicolon separated cell editor definitions
		else if (columnEditors != null) {
			tokenizer = new StringTokenizer(columnEditors.toString(), ";");

			int i = 0;
			while (i < table.getColumnCount() && tokenizer.hasMoreTokens()) {
				if ((stringValue = tokenizer.nextToken().trim()).length() > 0) {
					// load default cell editor
					ComponentNode defEditor = XmlDialogs.loadFromPath(stringValue);

					if (defEditor == null) {
						// A path that loads nothing does not advance the column index, so the next
						// entry applies to the same column. Empty tokens do advance it.
						continue;
					}

					// set mask min and max value
					defEditor.setAttribute(PropertyKey.maskMax, node.getAttribute(PropertyKey.maskMax));
					defEditor.setAttribute(PropertyKey.maskMin, node.getAttribute(PropertyKey.maskMin));

					Component component;

					if ((component = defEditor.getComponent2()) instanceof JTextField) {
						// add text editor
						colModel.getColumn(i).setCellEditor(new DefaultCellEditor((JTextField) component));
					}
				}
				i++;
			}
		}

		// set checkbox renderer
		TableCellRenderer cellRenderer;
		// Custom checkbox icons are applied only when the default Boolean renderer is a JCheckBox.
		if (((stringValue = node.getAttribute(PropertyKey.checkBoxRendererSelected)) != null || node.getAttribute(PropertyKey.checkBoxRendererUnselected) != null) && ((cellRenderer = table.getDefaultRenderer((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)))) instanceof JCheckBox) {
			int checkWidth = 16;
			int checkHeight = 16;

			// set custom checkbox renderer icon size
			if ((checkWidth = StringUtils.toInt((Object) node.getAttribute(PropertyKey.checkBoxRendererIconWidth))) < 1) {
				checkWidth = 16;
			}

			if ((checkHeight = StringUtils.toInt((Object) node.getAttribute(PropertyKey.checkBoxRendererIconHeight))) < 1) {
				checkHeight = 16;
			}

			if (stringValue != null) {
				// set custom selected icon
				((JCheckBox) cellRenderer).setSelectedIcon(IconLoader.loadIcon(stringValue, checkWidth, checkHeight));
			}

			if ((stringValue = node.getAttribute(PropertyKey.checkBoxRendererUnselected)) != null) {
				// set custom unselected icon
				((JCheckBox) cellRenderer).setIcon(IconLoader.loadIcon(stringValue, checkWidth, checkHeight));
			}
		}
	}

	/**
	 * Get column classes from node attribute.
	 *
	 * @param node Node
	 * @return Kind of table cell classes
	 */
	protected static Class[] loadColumnClasses(ComponentNode node) {
		Class[] colClasses = null;
		int length;

		// Returns null for a null node or an empty attribute. A class name that cannot be resolved
		// leaves a null entry at its column.
		String[] classStr = node == null ? null : ComponentNode.splitPath(node.getAttribute(PropertyKey.columnClass), false);
		if ((length = classStr == null ? 0 : classStr.length) > 0) {
			colClasses = new Class[length];

			for (int i = 0; i < length; i++) {
				try {
					colClasses[i] = ComponentNode.resolveClass(classStr[i]);
				} catch (ClassNotFoundException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				}
			}
		}

		return colClasses;
	}

	/**
	 * Copy table rows, so that changes of the copy do not change the original table data.
	 *
	 * @param data
	 * @return New list containing the elements of the old list
	 */
	private static List copyRows(List data) {
		int length;
		// set table data
		Object row;
		// The copy is shallow: list rows become new Vectors, but the cell objects and non-list
		// rows are shared. Null data gives an empty list.
		List rows = new Vector(length = (data == null ? 0 : data.size()));

		for (int i = 0; i < length; i++) {
			if ((row = data.get(i)) instanceof List) {
				List column = (List) row;
				// get new row
				List newRow = new Vector(column.size());

				for (int j = 0; j < column.size(); j++) {
					newRow.add(column.get(j));
				}

				rows.add(newRow);
			} else {
				rows.add(row);
			}
		}

		return rows;
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// A missing class is turned into an error, because only classes that are always
			// present are loaded here.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
