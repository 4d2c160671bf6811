package unnamed;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header with support for filtering records.
 *
 * <p>The parent {@link javax.swing.JTable} needs a
 * {@link unnamed.FilterTableModel} to support the process.</p>
 */
public final class FilterTableHeader extends JTableHeader
implements KeyListener, MouseListener, TableModelListener
{
	/**
	 * <code>true</code> if filter functionality shall be provided.
	 */
	private transient boolean enabled;
	/**
	 * While <code>true</code>, table model events need no handling.
	 */
	private transient boolean updating;

	/** Default of the case sensitivity check box. */
	private transient boolean caseSensitiveDefault;

	/** columns with special treatment (will be displayed in combo box). */
	private final transient boolean[] distinctColumns;

	/**
	 * Cached classes used to check the column types.
	 */
	private static Class<?> classBoolean;
	private static Class<?> classInteger;
	private static Class<?> classDouble;
	private static Class<?> classLong;
	private static Class<?> classShort;
	private static Class<?> classUtilDate;
	private static Class<?> classSqlDate;
	private static Class<?> classByte;


	/**
	 * Creates a new header for the given table and registers it as
	 * listener of the table and its model.
	 *
	 * @param               table  table to use header and model for event
	 *                            handling
	 * @param  distinctColumns  {@code true} forces combobox in header size
	 *                          table, optional null
	 */
	public FilterTableHeader
	(final JTable table, final boolean[] distinctColumns)
	{
		// The header shares the table's column model and installs itself as the table's header. It
		// then listens to header mouse events, table keys and model changes.
		super(table.getColumnModel());
		table.setTableHeader(this);
		super.addMouseListener(this);
		table.addKeyListener(this);
		table.getModel().addTableModelListener(this);
		this.updating = false;

		// The array is cloned, so later changes to the caller's array do not change which columns
		// get a combo box.
		this.distinctColumns =
			distinctColumns == null ? null : distinctColumns.clone();

		this.enabled = true;
		this.caseSensitiveDefault = true;
	}

	/**
	 * Enriches the tool tip text with information on the filter of the
	 * column below the mouse pointer and about operation and expression
	 * being in use.
	 *
	 * <p>If no column of a filter model can be found for the triggering
	 * header, the default behavior of the super class will be used.</p>
	 *
	 * @param   event  event that triggered this version of method call
	 *                 (mouse pointer being at active header)
	 * @return  text about filters, descriptive to parameter
	 * @see     javax.swing.table.JTableHeader#getToolTipText(
	 *          java.awt.event.MouseEvent)
	 */
	public final String getToolTipText(final MouseEvent event)
	{
		// << Get triggering header and associated model and columns >>

		StringBuffer toolTipText = null;
		// getColumnIndexAtX returns -1 outside any column. The view index is then turned into a
		// model index, because columnFilters is indexed by model column.
		int column = -1;
		final TableColumnModel colMod =
			super.getTable() == null
			? null
			: super.getTable().getColumnModel();

		if (colMod != null
				&& super.getTable().getModel() instanceof FilterTableModel)
		{
			int tmpIdx = colMod.getColumnIndexAtX(event.getX());

			if (tmpIdx < 0 || tmpIdx >= colMod.getColumnCount())
				tmpIdx = -1;

			column = tmpIdx < 0 ? -1 : colMod.getColumn(tmpIdx).getModelIndex();
		}

		if (column > -1)
		{
			final Condition condition =
				((FilterTableModel) super.getTable().getModel())
					.columnFilters[column];

			if (condition == null)
			{
				toolTipText = new StringBuffer(64);
				toolTipText.append(colMod.getColumn(super.getTable().convertColumnIndexToView(column)).getHeaderValue());
				toolTipText.append(' ');
				toolTipText.append(ComponentNode.translate("DlNoFil01"));
			}

			else
			{
				final String operation;

				// The codes 1 to 8 match the labels offered in showFilterDialog. Code 0 has no
				// label of its own: it reads DlFilt04 when the expected value is a number, boolean
				// or date, and DlExact00 otherwise.
				switch (condition.operation)
				{
				case 1:
					operation = ComponentNode.translate("DlFilt01");
					break;

				case 2:
					operation = ComponentNode.translate("DlFilt03");
					break;

				case 3:
					operation = ComponentNode.translate("DlFilt00");
					break;

				case 4:
					operation = ComponentNode.translate("DlFilt02");
					break;

				case 5:
					operation = ComponentNode.translate("DlFilt05");
					break;

				case 6:
					operation = ComponentNode.translate("DlHas00");
					break;

				case 7:
					operation = ComponentNode.translate("DlStart03");
					break;

				case 8:
					operation = ComponentNode.translate("DlEndsW00");
					break;

				default:
					operation =
					(
						condition.expected instanceof Integer
						|| condition.expected instanceof Double
						|| condition.expected instanceof Long
						|| condition.expected instanceof Short
						|| condition.expected instanceof Boolean
						|| condition.expected instanceof Date
					)
					? ComponentNode.translate("DlFilt04")
					: ComponentNode.translate("DlExact00");
				}

				// Create tool tip and return it...

				toolTipText = new StringBuffer(128);
				toolTipText.append(colMod.getColumn(super.getTable().convertColumnIndexToView(column)).getHeaderValue());
				toolTipText.append(' ');
				toolTipText.append(operation);
				toolTipText.append(' ');

				toolTipText.append
				(
					(condition.expected instanceof Date)
					? StringUtils.formatGermanDate((Date) condition.expected)
					: String.valueOf(condition.expected)
				);
			}
		}

		// Without a filter model or a column under the pointer, the default tool tip is used.
		return toolTipText == null ? super.getToolTipText(event)
		                           : toolTipText.toString();
	}

	/**
	 * Handles the key control 'L' on the table to open the filter dialog
	 * of the selected column.
	 *
	 * @param      event  fired while key is pressed
	 * @NullPointerSafe
	 */
	public final void keyPressed(final KeyEvent event)
	{
		// The event is consumed so no other key listener acts on Ctrl+L as well. If no column is
		// selected, the column is -1, and showFilterDialog then does nothing.
		if (event != null && !event.isConsumed() && event.isControlDown()
			&& event.getKeyCode() == KeyEvent.VK_L
			&& event.getSource() instanceof JTable)
		{
			event.consume();

			this.showFilterDialog(
				(JTable) event.getSource(),
				((JTable) event.getSource()).convertColumnIndexToModel(
					((JTable) event.getSource()).getSelectedColumn()));
		}
	}

	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void keyReleased(final KeyEvent event)
	{
	}

	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void keyTyped(final KeyEvent event)
	{
	}

	/**
	 * Reacts on a right mouse click over a column header and opens the
	 * dialog to check and/or change the column filter.
	 *
	 * @param  event  fired while mouse button is clicked
	 * @NullPointerSafe
	 */
	public final void mouseClicked(final MouseEvent event)
	{
		// The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
		// does not open the dialog.
		if (event != null && !event.isConsumed()
			&& event.getModifiers() == InputEvent.BUTTON3_MASK
				&& event.getSource() instanceof JTableHeader)
		{
			// << stop editing before the filter changes >>

			final JTable table = ((JTableHeader) event.getSource()).getTable();

			// Editing is cancelled rather than stopped, so the value being edited is discarded
			// instead of written into a row the new filter may hide.
			if (table.isEditing())
				table.editingCanceled
					(new ChangeEvent(table));

			// << find the clicked column >>

			int idx;
			final TableColumnModel colMod = table.getColumnModel();
			idx = colMod.getColumnIndexAtX(event.getX());

			if (!(idx > -1 && idx < colMod.getColumnCount()))
				idx = -1;

			final int column =
				idx < 0 ? -1 : colMod.getColumn(idx).getModelIndex();

			// Edit & update filter, show according dialog box.

			if (column > -1)
				showFilterDialog(table, column);

			// The click is consumed even when it hit no column.
			event.consume();
		}
	}

	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void mouseEntered(final MouseEvent event)
	{
	}
	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void mouseExited(final MouseEvent event)
	{
	}
	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void mousePressed(final MouseEvent event)
	{
	}
	/**
	 * Does nothing.
	 *
	 * @param  event  event ignored
	 * @NullAllowed
	 */
	public final void mouseReleased(final MouseEvent event)
	{
	}

	/**
	 * Handles filter changes notification by initiating a row visibility
	 * update.
	 *
	 * <p>Ensures selection to move with the table contents.
	 * Selection handling is where {@link #updating} is used.</p>
	 *
	 * @param  event  holds data about the nature of event being invoked
	 * @NullPointerSafe
	 */
	public final void tableChanged(final TableModelEvent event)
	{
		// << Update table when there're filters you need to apply >>

		if (!this.updating && this.enabled && event != null
			&& event.getSource() instanceof FilterTableModel)
		{
			final FilterTableModel filter =
				(FilterTableModel) event.getSource();

			boolean hasFilter = false;

			// If no column has a filter, nothing is refreshed.
			for (int i = 0; i < filter.columnFilters.length; i++)
				hasFilter |= filter.columnFilters[i] != null;

			if (hasFilter)
			{
				// Backup selection in table's model, then change view & remap.

				final JTable table = super.getTable();

				// Selection is saved as model indices before the refresh, because
				// refreshRowVisibility changes which view row shows which model row.
				final int selectedRow = filter.toModelRow(table.getSelectedRow());
				final int selectedColumn = filter.toModelColumn(table.getSelectedColumn());

				// While updating is set, events fired by the refresh are ignored here, so the
				// refresh does not start itself again.
				this.updating = true;
				try
				{
					filter.refreshRowVisibility();

					final int rowIdx = filter.toViewRow(selectedRow);
					final int colIdx = filter.toViewColumn(selectedColumn);

					// The selection is only restored if both the row and the column are still
					// visible.
					if (rowIdx > -1 && colIdx > -1)
						table.changeSelection(rowIdx, colIdx, true, false);
				}

				finally
				{
					// The flag is cleared even if the refresh throws. Otherwise all later model
					// events would be ignored.
					this.updating = false;
				}
			}
		}
	}

	/**
	 * Prompts the user with a dialog where all rows respective to the column,
	 * they are displayed in, can now be filtered by.
	 *
	 * <p>The selected rows are kept if they are still contained in the
	 * filtered rows after the update; otherwise the first row is
	 * selected.</p>
	 *
	 * @param   table   the table containing the column's data
	 * @param   column  the column to change the filter of
	 */
	private void showFilterDialog(final JTable table, final int column)
	{
		// << Create dialog and get objects >>

		if (table != null && column >= 0 && column < table.getColumnCount()
			&& table.getModel() instanceof FilterTableModel)
		{
			final FilterTableModel model =
				(FilterTableModel) table.getModel();

			final Condition condition =
				model.columnFilters[column];

			// << Initialize dialog with values of former state >>

			final ComponentNode     pane;
			pane = XmlDialogs.loadFromPath("util/xml/resources/diaFilter.xml");
			final ComponentNode     labNonFilt;
			labNonFilt = pane .findByKey("DlFilte02");
			labNonFilt.setAttribute(PropertyKey.label,
				ComponentNode.translateFormat("DlFilte02",
					Resources.joinQuoted(new String[] {table.getModel().getColumnName(column)}, 1)));

			labNonFilt.setAttribute(PropertyKey.format, "plain");
			// Exactly one of the two choices starts selected, depending on whether the column has
			// a filter.
			labNonFilt.setBooleanValue(condition == null);

			final ComponentNode     labFilt;
			labFilt = pane .findByKey("DlFilte03");
			labFilt   .setAttribute(PropertyKey.label,
				ComponentNode.translateFormat("DlFilte03",
					Resources.joinQuoted(new String[] {table.getModel().getColumnName(column)}, 1)));

			labFilt   .setAttribute(PropertyKey.format, "plain");
			labFilt   .setBooleanValue(condition != null);

			final ComponentNode     pupOperation;
			pupOperation = pane .findByKey("DlOper00");

			// Acquire values that are contained in this column

			final Object[] comboBoxChoices;

			if (distinctColumns != null && column < distinctColumns.length &&
				distinctColumns[column])
			{
				// << Collect and sort values for possible matches >>

				final Set<Object> distinctValue =
					new HashSet<Object>();

				// Raw rows are read, so the choices also include values the current filters hide.
				// The set drops duplicates.
				for (int i = 0; i < model.getRawRowCount(); i++)
				{
					final Object value = model.getRawValueAt(i, model.toModelColumn(column));
					// Numbers are kept as objects so they sort by value. Everything else is
					// compared as a string.
					distinctValue.add(value instanceof Number ? value : StringUtils.toStringOrEmpty(value));
				}

				final Iterator iterator = distinctValue.iterator();

				comboBoxChoices =
					new Object[distinctValue.size()];

				int offset = 0;

				while (iterator.hasNext())
				{
					comboBoxChoices[offset] = iterator.next();
					++offset;
				}

				// The choices are sorted so the combo box lists them in natural order.
				Arrays.sort(comboBoxChoices, new Comparator<Object>()
				{
					public int compare(final Object a, final Object b)
					{
						if (a instanceof Number && b instanceof Number)
							return Double.compare(((Number) a).doubleValue(),
								((Number) b).doubleValue());

						if (a instanceof Number || b instanceof Number)
							return a instanceof Number ? -1 : 1;

						return ((String) a).compareTo((String) b);
					}
				});
			}

			else
			{
				comboBoxChoices = null;
			}

			// assign operations

			final Class columnClass = table.getModel().getColumnClass(column);
			// A count of 9 marks the text column list. It controls how operation codes map to list
			// positions when the dialog opens and when it is applied.
			final int operationCount;   // also used with filters below

			if (pupOperation == null)
			{
				operationCount = 0;
			}

			else
			{
				final List choices = new Vector();

				// Classes are compared with ==, so a subclass such as java.sql.Date never matches
				// java.util.Date. That is why both date classes are listed on their own. Each
				// cache field is filled on first use.
				if (columnClass == (
					classBoolean == null
					? (classBoolean = loadClass("java.lang.Boolean"))
					: classBoolean))
				{
					choices.add(ComponentNode.translate("DlFilt04"));
				}

				else if (columnClass == (
					classInteger == null
					? (classInteger = loadClass("java.lang.Integer"))
					: classInteger)
					|| columnClass == (
					classDouble == null
					? (classDouble = loadClass("java.lang.Double"))
					: classDouble)
					|| columnClass == (
					classLong == null
					? (classLong = loadClass("java.lang.Long"))
					: classLong)
					|| columnClass == (
					classShort == null
					? (classShort = loadClass("java.lang.Short"))
					: classShort)
					|| columnClass == (
					classUtilDate == null
					? (classUtilDate = loadClass("java.util.Date"))
					: classUtilDate)
					|| columnClass == (
					classSqlDate == null
					? (classSqlDate = loadClass("java.sql.Date"))
					: classSqlDate)
					|| comboBoxChoices != null)
				{
					choices.add(ComponentNode.translate("DlFilt04"));
					choices.add(ComponentNode.translate("DlFilt01"));
					choices.add(ComponentNode.translate("DlFilt03"));
					choices.add(ComponentNode.translate("DlFilt00"));
					choices.add(ComponentNode.translate("DlFilt02"));
					choices.add(ComponentNode.translate("DlFilt05"));
				}

				else
				{
					choices.add(ComponentNode.translate("DlHas00"));
					choices.add(ComponentNode.translate("DlStart03"));
					choices.add(ComponentNode.translate("DlEndsW00"));
					choices.add(ComponentNode.translate("DlExact00"));
					choices.add(ComponentNode.translate("DlFilt01"));
					choices.add(ComponentNode.translate("DlFilt03"));
					choices.add(ComponentNode.translate("DlFilt00"));
					choices.add(ComponentNode.translate("DlFilt02"));
					choices.add(ComponentNode.translate("DlFilt05"));
				}

				operationCount = choices.size();
				pupOperation.setValueOrArray(choices);

				// The 9 entry list for text columns starts with the three text operations, so the
				// stored code is shifted to a list position. For example, stored 6 goes to (6 + 3)
				// % 9 = 0 and the default code 0 goes to 3, the DlExact00 entry. The 6 entry list
				// already matches the stored codes 0 to 5.
				int operation =
					condition == null
					? 0
					: condition.operation;

				// text operations are listed first in the 9 entry list
				if (condition != null && operationCount == 9)
					operation = (operation + 3) % 9;

				pupOperation.setValueObject(
					ExceptionFactory.getInstance().box(operation)
				);
			}

			final ComponentNode chkCaseSensitive;

			// The case sensitivity box only makes sense for free text columns, so it is removed
			// for typed and combo box columns. chkCaseSensitive then stays null, and line 781
			// stores true.
			if (columnClass ==
					(
					classInteger == null
					? (classInteger = loadClass("java.lang.Integer"))
					: classInteger)
				|| columnClass == (
					classDouble == null
					? (classDouble = loadClass("java.lang.Double"))
					: classDouble)
				|| columnClass == (
					classLong == null
					? (classLong = loadClass("java.lang.Long"))
					: classLong)
				|| columnClass == (
					classShort == null
					? (classShort = loadClass("java.lang.Short"))
					: classShort)
				|| columnClass == (
					classBoolean == null
					? (classBoolean = loadClass("java.lang.Boolean"))
					: classBoolean)
				|| columnClass == (
					classUtilDate == null
					? (classUtilDate = loadClass("java.util.Date"))
					: classUtilDate)
				|| columnClass == (
					classSqlDate == null
					? (classSqlDate = loadClass("java.sql.Date"))
					: classSqlDate)
				|| comboBoxChoices != null)
			{
				pane.removeChild("DlCaseS00");
				chkCaseSensitive = null;
			}
			
			else
			{
				chkCaseSensitive = pane .findByKey("DlCaseS00");

				if (chkCaseSensitive != null)
					chkCaseSensitive.setBooleanValue(
						condition == null
						? caseSensitiveDefault
						: condition.caseSensitive);
			}

			final ComponentNode editControl =
				pane.findByKey("KpShape05");

			if (editControl != null)
			{
				if (comboBoxChoices != null)
				{
					editControl.setClassName("ComboBox");
					editControl.setValues(comboBoxChoices);

					if (condition != null)
						editControl.setStringValue(
							StringUtils.toStringOrEmpty(condition.expected));
				}

				else
				{
					if (columnClass == (
						classInteger == null
						? (classInteger = loadClass("java.lang.Integer"))
						: classInteger)
						|| columnClass == (
						classShort == null
						? (classShort = loadClass("java.lang.Short"))
						: classShort)
						|| columnClass == (
						classLong == null
						? (classLong = loadClass("java.lang.Long"))
						: classLong)
						|| columnClass == (
						classDouble == null
						? (classDouble = loadClass("java.lang.Double"))
						: classDouble)
						|| columnClass == (
						classUtilDate == null
						? (classUtilDate = loadClass("java.util.Date"))
						: classUtilDate)
						|| columnClass == (
						classSqlDate == null
						? (classSqlDate = loadClass("java.sql.Date"))
						: classSqlDate))
					{
						editControl.setAttribute(PropertyKey.maskClass,
							columnClass.getName());
					}

					else if (columnClass == (
						classBoolean == null
						? (classBoolean = loadClass("java.lang.Boolean"))
						: classBoolean))
						editControl.setClassName("CheckBox");

					if (columnClass == (
						classUtilDate == null
						? (classUtilDate = loadClass("java.util.Date"))
						: classUtilDate))
					{
						if (condition != null && condition.expected instanceof Date)
							editControl.setStringValue(StringUtils.formatGermanDate(
								((Date) condition.expected).getTime()));
					}
					
					else if (columnClass == (
						classSqlDate == null
						? (classSqlDate = loadClass("java.sql.Date"))
						: classSqlDate))
					{
						if (condition != null
							&& condition.expected instanceof java.sql.Date)
							editControl.setStringValue(StringUtils.formatGermanDate(
								((java.sql.Date) condition.expected).getTime()));
					}

					else if (condition != null)
						editControl.setValueObject(condition.expected);
				}
			}

			// << Show the dialog >>

			final int response =
				pane .handleEvent(
					new UnsupportedDecoratorDialog(
						table.getParent().getParent()), null);

			// << apply the dialog's input to the table model >>

			if (response == 1)
			{
				// initialize selection

				final int[] selectedRows;
				// Selected rows are turned into model rows in place, before the filter changes.
				// View indices shift once rows are hidden or shown.
				final int count =
					(selectedRows =
						table.getSelectedRows()) == null

					? 0
					: selectedRows.length;

				for (int i = 0; i < count; i++)
					selectedRows[i] = model.toModelRow(selectedRows[i]);

				// set filter

				if (StringUtils.toBoolean(labNonFilt.getValue()))
				{
					// updating stops tableChanged from refreshing and moving the selection a
					// second time. The selection is restored below from the saved model rows
					// instead.
					this.updating = true;
					model.setColumnFilter(column, null, true);
					this.updating = false;
				}

				else
				{
					// Blank input stores a null expected value. Otherwise the text is converted to
					// the column class, so the filter compares values of the same type.
					Object value = editControl.getValue();

					if (StringUtils.isBlank(StringUtils.toTrimmedString(value)))
						value = null;

					else if (columnClass == (
						classInteger == null
						? (classInteger = loadClass("java.lang.Integer"))
						: classInteger))
						value = ExceptionFactory.getInstance().box(StringUtils.toInt(value));
					
					else if (columnClass == (
						classLong == null
						? (classLong = loadClass("java.lang.Long"))
						: classLong))
						value = ExceptionFactory.getInstance().box(StringUtils.toLong(value));
					
					else if (columnClass == (
						classByte == null
						? (classByte = loadClass("java.lang.Byte"))
						: classByte))
						value = ExceptionFactory.getInstance().box(StringUtils.toByte(value));
					
					else if (columnClass == (
						classShort == null
						? (classShort = loadClass("java.lang.Short"))
						: classShort))
						value = ExceptionFactory.getInstance().box(StringUtils.toShort(value));
					
					else if (columnClass == (
						classDouble == null
						? (classDouble = loadClass("java.lang.Double"))
						: classDouble))
						value = new Double(StringUtils.toDouble(value));
					
					else if (columnClass == (
						classBoolean == null
						? (classBoolean = loadClass("java.lang.Boolean"))
						: classBoolean))
						value = StringUtils.toBoolean(value) ? Boolean.TRUE : Boolean.FALSE;

					else if (columnClass == (
						classUtilDate == null
						? (classUtilDate = loadClass("java.util.Date"))
						: classUtilDate))
						value = new Date(StringUtils.toMillis(value, true));

					else if (columnClass == (
						classSqlDate == null
						? (classSqlDate = loadClass("java.sql.Date"))
						: classSqlDate))
						value = new java.sql.Date(StringUtils.toMillis(value, true));

					this.updating = true;

					// This reverses the shift at 545. For example, list position 0 gives (0 + 6) %
					// 9 = 6 and position 3 gives 0. Both mappings must change together if the
					// order of the choices changes.
					int operation = StringUtils.toInt(pupOperation.getValue());

					// map the list position back to the stored operation
					if (operationCount == 9)
						operation = (operation + 6) % 9;

					// Case sensitivity defaults to true whenever the check box was removed.
					model.setColumnFilter(column, new Condition
					(
						(byte) operation, value,
						chkCaseSensitive == null
							|| StringUtils.toBoolean(chkCaseSensitive.getValue()))
					, true);

					this.updating = false;
				}

				// << Apply selection onto new model state at logical positions >>

				int selectedRow = -1;
				table.getTableHeader().repaint();

				// The first row that is still visible replaces the selection and the others are
				// added to it. Rows that are now hidden are dropped. Despite its name, modelIndex
				// holds a view row.
				for (int i = 0; i < count; i++)
				{
					final int modelIndex =
						model.toViewRow(selectedRows[i]);

					if (modelIndex != -1 && selectedRow == -1)
					{
						table.getSelectionModel()
							.setSelectionInterval(modelIndex, modelIndex);

						selectedRow = modelIndex;
					}

					else if (modelIndex != -1)
						table.getSelectionModel().addSelectionInterval
							(modelIndex, modelIndex);
				}

				// If no selected row is still visible, the first row is selected. An empty table
				// ends with no selection.
				if (selectedRow == -1 && table.getRowCount() > 0)
				{
					table.getSelectionModel().setSelectionInterval(0, 0);
					selectedRow = 0;
				}

				final Rectangle lead;
				final Rectangle bounds =
					selectedRow > -1
					? table.getCellRect(selectedRow, 0, true)
					: null;

				// The table is moved so the lead row sits near the middle of its height. For
				// example, with height 400, lead.y 500, lead.height 20 and table y 0, the check is
				// 520 > 400, and the table moves to y = 200 - (10 + 500) = -310.
				if ((lead = bounds) != null)
				{
					final int height = table.getHeight();

					if (lead.y + lead.height + table.getY() > height)
						table.setLocation(0, height / 2 -
							(lead.height / 2 + lead.y));
				}
			}

			pane.destroy();
			new FocusRequester(table, true);
		}
	}

	/**
	 * A missing class is turned into an unchecked error, so the lazy lookups can sit inside
	 * conditions without try blocks.
	 */
	private static Class loadClass(final String name)
	{
		try
		{
			return Class.forName(name);
		}

		catch (final ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
