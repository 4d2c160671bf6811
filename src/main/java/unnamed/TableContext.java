package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A table component: the table model (table), its geometry and selection (selection), the
 * controller that handles mouse and keys (controller), the undo recorder (history) and the view
 * the table is painted on (view). Shapes, arrows, connectors and labels are shown as TableObject
 * peers that are children of the view.
 * <p>
 * Rows and columns are those of the table model and 1-based. Methods that take a cell as (x, y),
 * as the document model does, take the row first: x is the row, y the column.
 */
public class TableContext {

	/** The table model. */
	public TableStyle table;

	/** Geometry, scroll position and selection. */
	public TableSelection selection;

	/** Mouse, key and focus handling; it holds the listeners. */
	public TableController controller;

	/** Records every change for undo while enabled. */
	public final MessageBuilder history;

	/** The component the table is painted on. */
	public final Container view;

	/** The peer the view belongs to. */
	final Layoutable peer;

	/** The document view showing this table, or null. */
	public TableWindow owner;

	/** The mode the table was created with. */
	final byte mode;

	/** -1 hides the rulers, 0 or more shows them. */
	public int rulerIndex;

	/** Whether the rulers may be used to resize lines. */
	public boolean rulerEnabled;

	/** Behaviour: headers stay in place while scrolling. */
	public boolean freezeHeaders;

	/** Behaviour: a cell shows a second text in its right half. */
	public boolean splitCells;

	/** Behaviour: arrow ends stay in the middle of their cells. */
	public boolean snapToCells;

	/** Behaviour: arrow ends keep their vertical offset. */
	public boolean lockVertical;

	/** Behaviour: keys change objects (marker, size, width). */
	public boolean keyboardEditing;

	/** Behaviour: typing edits the text of the focused cell. */
	public boolean cellEditing;

	/** Behaviour: typing edits the text of the focused object. */
	public boolean objectEditing;

	/** Behaviour: tooltips of cells and objects are shown. */
	public boolean showTooltips;

	/** Behaviour: Space and clicks select ranges. */
	public boolean rangeSelection;

	/** Behaviour: dragging does not change the arrow ends. */
	public boolean lockArrows;

	/** Behaviour: new cells get a border. */
	public boolean useDefaultBorder;

	/** Background: the style's pattern or image is painted behind the cells. */
	public boolean patternEnabled;

	/** Background: the style's image is painted in the lower right corner over the cells. */
	public boolean showCornerImage;

	/** Background: position of the background image, 1 to 9 row by row from the top left. */
	public byte imagePosition;

	/** The components the Tab key moves through. */
	Component[] focusOrder;

	/** The drawing tool chosen, -1 for none. */
	int activeTool;

	/** While false, refresh() leaves the table as it is; a window building many cells sets it. */
	public boolean autoRefresh = true;

	/** Whether the step applied last put back or took away its object; what it could not is not handed to the window. */
	private boolean applied;

	/** Set while the text of an object is edited by typing, so the typing is not handled twice. */
	public boolean textEditing;

	/** The document the texts typed into the cells are checked against; null for free text. */
	public FormattedDocument cellDocument;

	/**
	 * Creates a table with the given numbers of rows and columns, plus one header row for each
	 * row label and one header column for each column label.
	 * 
	 * @throws InstantiationException for a table without rows or columns
	 */
	public TableContext(int rows, int columns, String[] rowLabels, String[] columnLabels, byte mode)
			throws InstantiationException {
		this(newModel(rows, columns, rowLabels, columnLabels), mode);
	}

	/**
	 * Creates a table showing a copy of the model of another one.
	 * 
	 * @throws InstantiationException for a null table
	 */
	public TableContext(TableContext source, byte mode) throws InstantiationException {
		this(source == null ? null : (TableStyle) source.table.getModel(), mode);
	}

	/**
	 * Creates a table showing the given model, for example one read from a file.
	 * 
	 * @throws InstantiationException for a null model
	 */
	public TableContext(TableStyle model, byte mode) throws InstantiationException {
		if (model == null)
			throw new InstantiationException(KernResources.getProperty("tabExc012"));
		this.mode = mode;
		rulerIndex = -1;
		rulerEnabled = false;
		freezeHeaders = false;
		splitCells = false;
		snapToCells = false;
		lockVertical = false;
		keyboardEditing = true;
		cellEditing = true;
		objectEditing = true;
		showTooltips = true;
		rangeSelection = false;
		lockArrows = false;
		useDefaultBorder = false;
		patternEnabled = false;
		showCornerImage = false;
		imagePosition = 5;
		focusOrder = new Component[0];
		activeTool = -1;
		owner = null;
		history = new MessageBuilder(this);
		peer = GuiPlatform.getInstance().createModelPeer(this);
		view = peer.getContainer();
		view.setLayout(null);
		table = model;
		selection = new TableSelection(this, table);
		controller = new TableController(this, selection, table);
		view.addMouseListener(controller);
		view.addMouseMotionListener(controller);
		view.addKeyListener(controller);
		view.addFocusListener(controller);
		RulerResizer rulers = new RulerResizer(this);
		view.addMouseListener(rulers);
		view.addMouseMotionListener(rulers);
		view.setFocusable(true);
		attachAll();
	}

	private static TableStyle newModel(int rows, int columns, String[] rowLabels, String[] columnLabels)
			throws InstantiationException {
		TableStyle model = new TableStyle();
		model.init(rows, columns, rowLabels, columnLabels);
		return model;
	}

	// ------------------------------------------------------------------ model

	/**
	 * @return the style of the table
	 */
	public final ReportStyle getStyle() {
		return table.style;
	}

	/**
	 * @return the number of rows, header rows included
	 */
	public final int getRowCount() {
		return table.countRows();
	}

	/**
	 * @return the number of columns, header columns included
	 */
	public final int getColumnCount() {
		return table.countColumns();
	}

	public final FontSetList getRow(int row) {
		return table.getRow(row);
	}

	public final TableColumn2 getColumn(int column) {
		return table.getColumn(column);
	}

	/**
	 * @return the cell at (x = row, y = column), null when there is none or the position is
	 *         outside the table
	 */
	public final TextCell findCell(int x, int y) {
		if (x < 1 || y < 1 || x > table.countRows() || y > table.countColumns())
			return null;
		return table.getCell(x, y);
	}

	/**
	 * @return the first text of the cell at (row, column), "" when there is no cell there
	 */
	public final String getCellText(int row, int column) {
		TextCell cell = findCell(row, column);
		return (cell == null || cell.primaryText == null) ? "" : cell.primaryText;
	}

	/**
	 * Returns the cell at (x = row, y = column), creating it when it is missing; a new cell is
	 * recorded in the undo group.
	 */
	final TextCell getOrCreateCell(int x, int y, CommandNode group) {
		TextCell cell = table.getCell(x, y);
		if (cell == null) {
			cell = table.getRow(x).findOrCreateFont(table.getColumn(y).id, table.style.font);
			history.writeDelete(group, cell, 0);
		}
		return cell;
	}

	/**
	 * Sets the text of a cell, creating the cell when needed; the change is recorded.
	 * 
	 * @return the cell
	 */
	public final TextCell addText(int x, int y, String text, String secondText) {
		TextCell cell = table.getCell(x, y);
		boolean created = cell == null;
		if (created)
			cell = table.getRow(x).findOrCreateFont(table.getColumn(y).id, table.style.font);
		else
			history.setPending(cell);
		cell.setPrimaryText(text);
		cell.setSecondaryText(secondText);
		if (created)
			history.writeAt(cell, 0, history.formatPair("tabUnd240", x, y));
		else
			history.writeText(cell, history.formatPair("tabUnd240", x, y));
		repaintCell(x, y);
		return cell;
	}

	/**
	 * @return the row (index 0) and column (index 1) of the cell of a shape, 0 when it is in no
	 *         cell of this table
	 */
	private int[] cellOf(ImageShape shape) {
		TextCell cell = shape == null ? null : shape.getOwner();
		if (cell == null)
			return new int[] { 0, 0 };
		return new int[] { table.rowIndexOf(cell.column), table.getColumnIndex(cell.row) };
	}

	/**
	 * @return the row of the cell holding the shape (the x of the document model)
	 */
	public final int getShapeColumn(ImageShape shape) {
		return cellOf(shape)[0];
	}

	/**
	 * @return the column of the cell holding the shape (the y of the document model)
	 */
	public final int getShapeRow(ImageShape shape) {
		return cellOf(shape)[1];
	}

	/**
	 * @return start row, start column, end row and end column of an arrow
	 */
	public final int[] getLinkCells(ArrowConnector link) {
		return new int[] { table.rowIndexOf(link.startColumnId), table.getColumnIndex(link.startRowId),
				table.rowIndexOf(link.endColumnId), table.getColumnIndex(link.endRowId) };
	}

	/**
	 * @return the first row below the header, where the focus goes when nothing else is left
	 */
	public final int getDefaultColumn() {
		return Math.min(table.countRows(), table.getFixedRows() + 1);
	}

	/**
	 * @return the first column right of the header
	 */
	public final int getDefaultRow() {
		return Math.min(table.countColumns(), table.getFixedColumns() + 1);
	}

	public final int getHeightLimit() {
		return selection.totalHeight();
	}

	public final int getWidthLimit() {
		return selection.totalWidth();
	}

	/**
	 * Adds an existing arrow to the table and shows it.
	 */
	public final void addDrawable(ArrowConnector link) {
		if (link != null) {
			table.appendLink(link);
			attachElement(link.peer, true, null);
			refresh();
		}
	}

	// ------------------------------------------------------------------ selection

	/**
	 * @return the row of the focused cell, 0 when none
	 */
	public final int getSelectedRow() {
		return selection.lastColumn;
	}

	/**
	 * @return the column of the focused cell, 0 when none
	 */
	/**
	 * @return the shape or connector selected in the table, null when none is
	 */
	public final StyledComponent getSelectedElement() {
		return controller.selected;
	}

	public final int getSelectedColumn() {
		return selection.lastRow;
	}

	/**
	 * Focuses a cell; positions outside the table are ignored.
	 */
	public final void selectCell(int row, int column) {
		if (selection.select(row, column, false, false)) {
			repaintAll();
		} else {
			view.repaint();
		}
		controller.scrollToSelection();
		controller.raiseEvent(new Dimension2(this, (byte) 10, selection.lastColumn, selection.lastRow,
				selection.dirty, (byte) 0));
	}

	/**
	 * Focuses the cell under a point of the view.
	 */
	public final void selectCellAt(int x, int y) {
		controller.selectCellAt(x, y, false, false);
	}

	/**
	 * Selects the range from (firstRow, firstColumn) to (lastRow, lastColumn); the focus goes to
	 * the last cell.
	 */
	public final void extendSheetRange(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		selection.select(Math.min(firstRow, table.countRows()), Math.min(firstColumn, table.countColumns()), false,
				false);
		selection.select(Math.min(lastRow, table.countRows()), Math.min(lastColumn, table.countColumns()), true,
				false);
		repaintAll();
		controller.raiseEvent(new Dimension2(this, (byte) 3, selection.anchorColumn, selection.anchorRow,
				selection.lastColumn, selection.lastRow));
	}

	/**
	 * Marks or unmarks a whole column (column set) or row.
	 * 
	 * @param index the row or column
	 * @param column whether index is a column
	 * @param clear true to unmark
	 */
	public final void markLine(int index, boolean column, boolean clear) {
		if (column && index >= 1 && index <= table.countColumns())
			table.getColumn(index).selected = !clear;
		else if (!column && index >= 1 && index <= table.countRows())
			table.getRow(index).selected = !clear;
		repaintAll();
	}

	/**
	 * Ends hover marks left by a pointer.
	 */
	public final void resetHover() {
		view.repaint();
	}

	// ------------------------------------------------------------------ lines

	/**
	 * Shows or hides a column; the change is recorded.
	 * 
	 * @return false when the last shown column would be hidden
	 */
	public final boolean setColumnVisible(int column, boolean visible) {
		return setColumnsVisible(new int[] { column }, visible);
	}

	/**
	 * Shows or hides several columns as one change.
	 * 
	 * @return false when no column would stay shown, or for a column outside the table
	 */
	public final boolean setColumnsVisible(int[] columns, boolean visible) {
		if (columns == null || columns.length == 0)
			return false;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] < 1 || columns[i] > table.countColumns())
				return false;
		}
		if (!visible) {
			int hidden = 0;
			for (int i = 0; i < columns.length; i++)
				hidden += table.getColumn(columns[i]).resizable ? 1 : 0;
			if (table.countVisibleColumns() - hidden < 1)
				return false;
		}
		CommandNode group = history.newEntry(history.formatInts(visible ? "tabUnd213" : "tabUnd214", columns));
		for (int i = 0; i < columns.length; i++) {
			TableColumn2 line = table.getColumn(columns[i]);
			history.setPending(line);
			line.setResizable(visible);
			history.writeUpdate(group, line);
		}
		history.flush(group);
		refresh();
		return true;
	}

	/**
	 * Shows or hides a row; the change is recorded.
	 * 
	 * @return false when the last shown row would be hidden, or for a row outside the table
	 */
	public final boolean setRowVisible(int row, boolean visible) {
		if (row < 1 || row > table.countRows())
			return false;
		FontSetList line = table.getRow(row);
		if (!visible && line.resizable && table.countVisibleRows() <= 1)
			return false;
		history.setPending(line);
		line.setResizable(visible);
		history.writeText(line, history.formatInts(visible ? "tabUnd215" : "tabUnd216", new int[] { row }));
		refresh();
		return true;
	}

	/**
	 * @return the width of a column in pixels
	 */
	public final int getColumnWidth(int column) {
		return selection.columnEnds[column] - selection.columnStarts[column];
	}

	/**
	 * @return the height of a row in pixels
	 */
	public final int getRowHeight(int row) {
		return selection.rowEnds[row] - selection.rowStarts[row];
	}

	/**
	 * Sets the width of a column in pixels; the change is recorded.
	 */
	public final void setColumnWidth(int column, double width) {
		TableColumn2 line = table.getColumn(column);
		history.setPending(line);
		line.setScale(width / (double) TableSelection.baseWidth(table.style));
		history.writeText(line, history.formatDouble("tabUnd211", column, width));
		refresh();
	}

	/**
	 * Sets the height of a row in pixels; the change is recorded.
	 */
	public final void setRowHeight(int row, double height) {
		FontSetList line = table.getRow(row);
		history.setPending(line);
		line.setScale(height / (double) TableSelection.baseHeight(table.style));
		history.writeText(line, history.formatDouble("tabUnd221", row, height));
		refresh();
	}

	/**
	 * Sets the width of a column as a factor of the standard column width; the change is recorded.
	 */
	public final void setColumnScale(int column, double scale) {
		TableColumn2 line = table.getColumn(column);
		history.setPending(line);
		line.setScale(scale);
		history.writeText(line, history.formatDouble("tabUnd211", column, scale));
		refresh();
	}

	/**
	 * Sets the height of a row as a factor of the standard row height; the change is recorded.
	 */
	public final void setRowScale(int row, double scale) {
		FontSetList line = table.getRow(row);
		history.setPending(line);
		line.setScale(scale);
		history.writeText(line, history.formatDouble("tabUnd221", row, scale));
		refresh();
	}

	/**
	 * Inserts an empty row before the given one (one past the last appends); recorded.
	 */
	public final FontSetList insertRow(int index) {
		FontSetList row = table.addRow(index);
		history.writeAt(row, index, history.formatInt("tabUnd218", index));
		refresh();
		return row;
	}

	/**
	 * Inserts an empty column before the given one (one past the last appends); recorded.
	 */
	public final TableColumn2 insertColumn(int index) {
		TableColumn2 column = table.addColumn(index);
		history.writeAt(column, index, history.formatInt("tabUnd208", index));
		refresh();
		return column;
	}

	/**
	 * The command that undoes removeRow(row): it puts the row, with its cells and shapes, and the
	 * arrows and connectors that went with it back. Take it before the row is removed.
	 */
	public final CommandNode getRowCommand(int row) {
		return lineCommand(table.collectRowItems(row), table.getRow(row).getModel(), row);
	}

	/**
	 * The command that undoes removeColumn(column), with the cells of the column.
	 */
	public final CommandNode getColumnCommand(int column) {
		CommandNode node = lineCommand(table.collectColumnItems(column), null, column);
		TableColumn2 line = table.getColumn(column);
		for (int r = 1; r <= table.countRows(); r++) {
			TextCell cell = table.getRow(r).findFont(line.id);
			if (cell != null)
				node.addChild(new CommandNode(this, cell.getModel(), null, 0, null));
		}
		node.addChild(new CommandNode(this, line.getModel(), null, column, null));
		return node;
	}

	private CommandNode lineCommand(Object[] items, Duplicable line, int index) {
		CommandNode node = new CommandNode("");
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ArrowConnector || items[i] instanceof Relationship)
				node.addChild(new CommandNode(this, items[i], null, 0, null));
		}
		if (line != null)
			node.addChild(new CommandNode(this, line, null, index, null));
		return node;
	}

	/**
	 * Removes a row with its cells, shapes and the arrows and connectors touching it. Nothing is
	 * recorded; see getRowCommand.
	 */
	public final void removeRow(int row) {
		detachItems(table.collectRowItems(row));
		FontSetList line = table.getRow(row);
		detachCells(line);
		table.removeRow(line);
		keepSelection();
		refresh();
	}

	/**
	 * Removes a column with its cells, shapes and the arrows and connectors touching it. Nothing
	 * is recorded; see getColumnCommand.
	 */
	public final void removeColumn(int column) {
		detachItems(table.collectColumnItems(column));
		TableColumn2 line = table.getColumn(column);
		for (int r = 1; r <= table.countRows(); r++) {
			FontSetList row = table.getRow(r);
			TextCell cell = row.findFont(line.id);
			if (cell != null) {
				detachChildren(cell);
				row.removeFont(line.id);
			}
		}
		table.removeColumn(line);
		keepSelection();
		refresh();
	}

	private void detachItems(Object[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ArrowConnector) {
				removeTableObject(((ArrowConnector) items[i]).peer);
				table.removeLink((ArrowConnector) items[i]);
			} else if (items[i] instanceof Relationship) {
				removeTableObject(((Relationship) items[i]).peer);
				table.removeCoupling((Relationship) items[i]);
			}
		}
	}

	private void detachCells(FontSetList row) {
		for (int i = 0; i < row.getFontCount(); i++)
			detachChildren(row.fonts[i]);
	}

	private void detachChildren(TextCell cell) {
		for (int i = 0; i < cell.getChildCount(); i++)
			removeTableObject(cell.getChild(i).peer);
	}

	private void keepSelection() {
		selection.lastColumn = Math.min(selection.lastColumn, table.countRows());
		selection.lastRow = Math.min(selection.lastRow, table.countColumns());
		selection.anchorColumn = selection.lastColumn;
		selection.anchorRow = selection.lastRow;
	}

	/**
	 * Moves a column to another position; recorded.
	 */
	public final void moveColumn(int from, int to) {
		int[] order = moveOrder(table.countColumns(), from, to);
		if (order != null) {
			history.writeFlagged(Boolean.TRUE, order, history.formatPair("tabUnd210", from, to));
			table.reorderColumns(order);
			refresh();
		}
	}

	/**
	 * Moves a row to another position; recorded.
	 */
	public final void moveRow(int from, int to) {
		int[] order = moveOrder(table.countRows(), from, to);
		if (order != null) {
			history.writeFlagged(Boolean.FALSE, order, history.formatPair("tabUnd220", from, to));
			table.reorderRows(order);
			refresh();
		}
	}

	private static int[] moveOrder(int count, int from, int to) {
		if (from < 1 || to < 1 || from > count || to > count || from == to)
			return null;
		int[] order = new int[count];
		int k = 0;
		for (int i = 1; i <= count; i++) {
			if (i == from)
				continue;
			if (i == to && to < from)
				order[k++] = from;
			order[k++] = i;
			if (i == to && to > from)
				order[k++] = from;
		}
		return order;
	}

	private static int[] inverse(int[] order) {
		int[] back = new int[order.length];
		for (int i = 0; i < order.length; i++)
			back[order[i] - 1] = i + 1;
		return back;
	}

	// ------------------------------------------------------------------ rulers

	/**
	 * -1 hides the rulers, 0 shows them.
	 */
	public final void setRulerIndex(int index) {
		rulerIndex = index < 0 ? -1 : index;
		refresh();
	}

	public final void setRulerEnabled(boolean enabled) {
		rulerEnabled = enabled;
	}

	// ------------------------------------------------------------------ undo

	/**
	 * Applies one recorded step: with a null current the target is put into the table, with a
	 * null target the current object is taken out, and with both the object takes the target's
	 * state. flags is the position of an inserted row or column.
	 * 
	 * @throws InstantiationException when an object cannot be rebuilt
	 */
	public void apply(Object target, Object current, int flags) throws InstantiationException {
		applied = true;
		if (target instanceof Boolean && current instanceof int[]) {
			// a move of rows (false) or columns (true), undone by the inverse order
			if (((Boolean) target).booleanValue())
				table.reorderColumns((int[]) current);
			else
				table.reorderRows((int[]) current);
		} else if (current instanceof Boolean && target instanceof int[]) {
			if (((Boolean) current).booleanValue())
				table.reorderColumns(inverse((int[]) target));
			else
				table.reorderRows(inverse((int[]) target));
		} else if (current == null) {
			applied = insert(target, flags);
		} else if (target == null) {
			applied = remove(current);
		} else {
			update(target);
		}
		refresh();
		propertyChanged(target, current, flags);
	}

	/**
	 * @return false when the object could not be put back: a shape whose cell, or an arrow whose
	 *         shape, left the table (Delete column records no step)
	 */
	private boolean insert(Object o, int index) throws InstantiationException {
		if (o instanceof FontSetList) {
			FontSetList row = (FontSetList) o;
			table.insertRow(row, Math.min(Math.max(1, index), table.countRows() + 1));
			for (int i = 0; i < row.getFontCount(); i++)
				attachChildren(row.fonts[i]);
		} else if (o instanceof TableColumn2) {
			table.insertColumn((TableColumn2) o, Math.min(Math.max(1, index), table.countColumns() + 1));
		} else if (o instanceof TextCell) {
			TextCell cell = (TextCell) o;
			FontSetList row = rowById(cell.column);
			if (row != null) {
				row.removeFont(cell.row);
				row.addFont(cell);
				attachChildren(cell);
			}
		} else if (o instanceof ImageShape) {
			ImageShape shape = (ImageShape) o;
			TextCell cell = liveCell(shape.getOwner());
			if (cell == null)
				return false;
			cell.addChild(shape, true);
			attachElement(shape.peer, true, null);
		} else if (o instanceof ArrowConnector) {
			table.appendLink((ArrowConnector) o);
			attachElement(((ArrowConnector) o).peer, true, null);
		} else if (o instanceof Relationship) {
			if (!placed(((Relationship) o).startElement) || !placed(((Relationship) o).endElement))
				return false;
			table.appendCoupling((Relationship) o);
			attachElement(((Relationship) o).peer, true, null);
		} else if (o instanceof ImageAnnotation) {
			table.addLabel((ImageAnnotation) o);
			attachElement(((ImageAnnotation) o).peer, true, null);
		} else if (o instanceof ItemList) {
			table.overlays = (ItemList) o;
		}
		return true;
	}

	/** @return false when the object was no longer in the table */
	private boolean remove(Object o) {
		boolean present = !(o instanceof ImageShape) || placed((ImageShape) o);
		if (o instanceof FontSetList) {
			FontSetList row = rowById(((FontSetList) o).id);
			if (row != null) {
				detachCells(row);
				table.removeRow(row);
			}
		} else if (o instanceof TableColumn2) {
			table.removeColumn((TableColumn2) o);
		} else if (o instanceof TextCell) {
			TextCell cell = liveCell((TextCell) o);
			if (cell != null) {
				detachChildren(cell);
				rowById(cell.column).removeFont(cell.row);
			}
		} else if (o instanceof ImageShape) {
			ImageShape shape = (ImageShape) o;
			TextCell cell = liveCell(shape.getOwner());
			if (cell != null)
				cell.removeChild(shape);
			removeTableObject(shape.peer);
		} else if (o instanceof ArrowConnector) {
			table.removeLink((ArrowConnector) o);
			removeTableObject(((ArrowConnector) o).peer);
		} else if (o instanceof Relationship) {
			present = table.findCoupling(((Relationship) o).startElement, ((Relationship) o).endElement,
					((Relationship) o).fromSide, ((Relationship) o).toSide) != null;
			if (present)
				table.removeCoupling((Relationship) o);
			removeTableObject(((Relationship) o).peer);
		} else if (o instanceof ImageAnnotation) {
			table.removeLabel((ImageAnnotation) o);
			removeTableObject(((ImageAnnotation) o).peer);
		} else if (o instanceof ItemList) {
			table.overlays = null;
		}
		return present;
	}

	/** @return whether the element is a shape standing in a cell of the table, or no shape */
	private boolean placed(StyledComponent element) {
		TextCell cell = element instanceof ImageShape ? liveCell(((ImageShape) element).getOwner()) : null;
		for (int i = 0; cell != null && i < cell.getChildCount(); i++) {
			if (cell.getChild(i).equals(element))
				return true;
		}
		return !(element instanceof ImageShape);
	}

	private void update(Object o) {
		if (o instanceof ReportStyle) {
			table.style.copyFrom((ReportStyle) o);
		} else if (o instanceof LineStyle) {
			table.layout.copyFrom((LineStyle) o);
		} else if (o instanceof FontSetList) {
			FontSetList row = rowById(((FontSetList) o).id);
			if (row != null)
				row.copyFrom((FontSetList) o);
		} else if (o instanceof TableColumn2) {
			for (int c = 0; c < table.columns.length; c++) {
				if (table.columns[c].equals(o))
					table.columns[c].copyFrom((TableColumn2) o);
			}
		} else if (o instanceof TextCell) {
			TextCell cell = liveCell((TextCell) o);
			if (cell != null) {
				cell.copyFrom((TextCell) o);
				cell.setPrimaryText(((TextCell) o).primaryText);
				cell.setSecondaryText(((TextCell) o).secondaryText);
			}
		} else if (o instanceof ImageShape) {
			((ImageShape) o).peer.setTable((ImageShape) o);
		} else if (o instanceof ArrowConnector) {
			ArrowConnector live = findLink((ArrowConnector) o);
			if (live != null && live != o)
				live.copyFrom((ArrowConnector) o);
		} else if (o instanceof Relationship) {
			Relationship r = (Relationship) o;
			Relationship live = table.findCoupling(r.startElement, r.endElement, r.fromSide, r.toSide);
			if (live != null && live != o)
				live.copyFrom(r);
		} else if (o instanceof ImageAnnotation) {
			for (int i = 0; i < table.getLabelCount(); i++) {
				if (table.getLabel(i).equals(o) && table.getLabel(i) != o)
					table.getLabel(i).copyFrom((ImageAnnotation) o);
			}
		} else if (o instanceof ItemList) {
			table.overlays = (ItemList) o;
		}
	}

	private FontSetList rowById(int id) {
		int index = table.rowIndexOf(id);
		return index == 0 ? null : table.getRow(index);
	}

	/**
	 * @return the cell of the table at the position of the given cell (or copy), or null
	 */
	private TextCell liveCell(TextCell cell) {
		if (cell == null)
			return null;
		FontSetList row = rowById(cell.column);
		return row == null ? null : row.findFont(cell.row);
	}

	private ArrowConnector findLink(ArrowConnector link) {
		for (int i = 0; i < table.getLinkCount(); i++) {
			if (table.getLink(i).equals(link))
				return table.getLink(i);
		}
		return null;
	}

	/**
	 * Called after every recorded step was applied; subclasses react to the change.
	 * 
	 * @throws InstantiationException when a subclass cannot rebuild an object
	 */
	public void propertyChanged(Object source, Object oldValue, int id) throws InstantiationException {
		// an undone or redone cell text goes to the window's data as a typed one does (the
		// process chart names its activity or fills a lane field from it)
		TextCell cell = (TextCell) (source instanceof TextCell ? source : oldValue instanceof TextCell ? oldValue : null);
		int row = cell == null ? 0 : table.rowIndexOf(cell.column), column = cell == null ? 0 : table.getColumnIndex(cell.row);
		if (owner instanceof DiagramBase && row > 0 && column > 0) {
			((DiagramBase) owner).cellTextEdited(row, column, false);
			if (splitCells)
				((DiagramBase) owner).cellTextEdited(row, column, true);
		}
		// a shape put back (undo of a delete) or taken away (undo of an insert) fills or clears
		// its lane's entry in the window's data as Insert shape and Delete shape do
		if (applied && owner instanceof DiagramBase && (source instanceof ImageShape ? oldValue == null : source == null && oldValue instanceof ImageShape))
			((DiagramBase) owner).shapeUndone((ImageShape) (source != null ? source : oldValue), source != null);
		// so does an arrow put back or taken away (the ends it joins in the window's data)
		boolean link = source instanceof ArrowConnector || source instanceof Relationship;
		if (applied && owner instanceof DiagramBase && (link ? oldValue == null : source == null && (oldValue instanceof ArrowConnector || oldValue instanceof Relationship)))
			((DiagramBase) owner).linkUndone((StyledComponent) (link ? source : oldValue), link);
		view.repaint();
	}

	/**
	 * Connects the history to the document view that keeps the undo entries; null disconnects.
	 */
	public final void setDocumentView(TableWindow documentView) {
		history.sink = documentView;
	}

	// ------------------------------------------------------------------ objects

	/**
	 * Puts the peer of an object on the view and lets the controller handle it.
	 * 
	 * @param object the peer
	 * @param enabled whether it takes mouse and key input
	 * @param below an object to put it behind, or null for the front
	 */
	public final void attachElement(TableObject object, boolean enabled, Component below) {
		if (object == null)
			return;
		if (object.getParent() != view) {
			int index = below == null ? firstObjectIndex() : indexOf(below) + 1;
			view.add(object, Math.max(0, Math.min(index, view.getComponentCount())));
			object.addMouseListener(controller);
			object.addMouseMotionListener(controller);
			object.addKeyListener(controller);
			object.addFocusListener(controller);
		}
		object.setEnabled(enabled);
	}

	private int firstObjectIndex() {
		return controller == null ? 0 : Math.min(controller.countChildren(), view.getComponentCount());
	}

	private int indexOf(Component c) {
		for (int i = 0; i < view.getComponentCount(); i++) {
			if (view.getComponent(i) == c)
				return i;
		}
		return view.getComponentCount() - 1;
	}

	public final void addTableObject(TableObject object) {
		attachElement(object, true, null);
	}

	/**
	 * Takes the peer of an object off the view.
	 */
	public final void removeTableObject(TableObject object) {
		if (object != null && object.getParent() == view) {
			object.removeMouseListener(controller);
			object.removeMouseMotionListener(controller);
			object.removeKeyListener(controller);
			object.removeFocusListener(controller);
			view.remove(object);
			view.repaint();
		}
	}

	private void attachChildren(TextCell cell) {
		for (int i = 0; i < cell.getChildCount(); i++)
			attachElement(cell.getChild(i).peer, true, null);
	}

	/**
	 * Puts the peers of every object of the model on the view.
	 */
	private void attachAll() {
		for (int r = 1; r <= table.countRows(); r++) {
			FontSetList row = table.getRow(r);
			for (int i = 0; i < row.getFontCount(); i++)
				attachChildren(row.fonts[i]);
		}
		for (int i = 0; i < table.getLinkCount(); i++)
			attachElement(table.getLink(i).peer, true, null);
		for (int i = 0; i < table.getCouplingCount(); i++)
			attachElement(table.getCoupling(i).peer, true, null);
		for (int i = 0; i < table.getLabelCount(); i++)
			attachElement(table.getLabel(i).peer, true, null);
		refresh();
	}

	/**
	 * Removes an extra component, such as an overlay, from the view; null does nothing.
	 */
	public final void removeComponent(Component component) {
		if (component != null && component.getParent() == view) {
			view.remove(component);
			view.repaint();
		}
	}

	/**
	 * Places every object after a change of geometry or scroll position.
	 */
	public final void layoutObjects() {
		for (int r = 1; r <= table.countRows(); r++) {
			for (int c = 1; c <= table.countColumns(); c++)
				selection.layoutCell(table.getCell(r, c), r, c);
		}
		for (int i = 0; i < table.getLinkCount(); i++)
			selection.layoutArrow(table.getLink(i));
		for (int i = 0; i < table.getCouplingCount(); i++)
			table.getCoupling(i).updateRoute();
	}

	/**
	 * Applies pending geometry before a hit test.
	 */
	public final void commit() {
		layoutObjects();
	}

	/**
	 * Computes the geometry again, places the objects and repaints.
	 */
	public final void refresh() {
		if (!autoRefresh)
			return;
		selection.computeLayout();
		layoutObjects();
		if (controller != null)
			controller.updateScrollBars();
		view.repaint();
	}

	/**
	 * Sets the document the texts typed into the cells are checked against.
	 */
	public final void setDocument(FormattedDocument document) {
		this.cellDocument = document;
	}

	public final void refreshLayout() {
		refresh();
	}

	public final void revalidate() {
		view.invalidate();
		view.validate();
	}

	public final void relayout() {
		layoutObjects();
		view.repaint();
	}

	public final void resetView() {
		view.repaint();
	}

	public final void refreshView() {
		view.repaint();
	}

	/**
	 * Clears the focus and scroll position and shows the table again.
	 */
	public void reset() {
		selection.lastColumn = selection.lastRow = selection.anchorColumn = selection.anchorRow = 0;
		selection.setScroll(0, 0);
		refresh();
	}

	// ------------------------------------------------------------------ painting

	final int viewWidth() {
		return view.getWidth();
	}

	final int viewHeight() {
		return view.getHeight();
	}

	final int viewX() {
		return 0;
	}

	final int viewY() {
		return 0;
	}

	final void repaintAll() {
		view.repaint();
	}

	final void repaintArea(Rectangle area, boolean now) {
		if (area != null)
			view.repaint(area.x, area.y, area.width + 1, area.height + 1);
	}

	private void repaintCell(int row, int column) {
		repaintArea(selection.cellBounds(row, column), false);
	}

	final void markModified() {
		if (owner != null)
			owner.setDirty(true);
	}

	/**
	 * Brings a focused object to the front.
	 */
	final void activate(Component component) {
		if (component != null && component.getParent() == view && component instanceof TableObject) {
			view.remove(component);
			view.add(component, firstObjectIndex());
		}
	}

	final int activeTool() {
		return activeTool;
	}

	final Component nextTab(boolean backward) {
		return null;
	}

	final void transferFocusTo(Component component) {
		if (component != null)
			component.requestFocus();
	}

	final void selectionDone() {
		view.repaint();
	}

	final void updateColumn(int index) {
		relayout();
	}

	final void updateOverlay() {
		relayout();
	}

	/**
	 * Shows the pointer over objects a dragged connector end could be dropped on.
	 */
	final void highlightAt(int x, int y, TableObject hint, boolean correct, boolean hover) {
		view.repaint();
	}

	/**
	 * Paints the cells of the view and then the objects on it; the view's own paint calls this.
	 */
	public final void paintContent(Graphics g) {
		if (g == null)
			return;
		TabCanvas pane = selection.panes[0];
		pane.setSize(view.getSize());
		pane.setBackground(table.style.backgroundColor);
		pane.offsetX = selection.scrollX();
		pane.offsetY = selection.scrollY();
		pane.paint(g);
		g.translate(-pane.offsetX, -pane.offsetY);
		paintObjects(g);
	}

	private void paintObjects(Graphics g) {
		for (int i = view.getComponentCount() - 1; i >= 0; i--) {
			Component c = view.getComponent(i);
			if (c.isVisible() && c.getWidth() > 0 && c.getHeight() > 0) {
				Graphics cg = g.create(c.getX(), c.getY(), c.getWidth(), c.getHeight());
				c.paint(cg);
				cg.dispose();
			}
		}
	}

	/**
	 * @return the size of the whole table
	 */
	public final Dimension getPageSize() {
		return new Dimension(Math.max(1, selection.totalWidth()), Math.max(1, selection.totalHeight()));
	}

	/**
	 * Paints the whole table, unscrolled and without focus mark, for printing and export.
	 * 
	 * @param g the target
	 * @param area the part to paint, null for all
	 * @param flags not used
	 */
	public final void paintTo(Graphics g, Rectangle area, int flags) {
		if (g == null)
			return;
		int sx = selection.scrollX(), sy = selection.scrollY();
		boolean focus = selection.paintEnabled;
		selection.paintEnabled = false;
		selection.setScroll(0, 0);
		Dimension size = getPageSize();
		Rectangle clip = area == null ? new Rectangle(0, 0, size.width, size.height) : area;
		Graphics g2 = g.create();
		g2.setClip(clip);
		g2.setColor(table.style.backgroundColor);
		g2.fillRect(clip.x, clip.y, clip.width, clip.height);
		g2.setFont(table.style.font);
		selection.paintHeaders(g2);
		selection.paintRange(g2, 1, 1, 0, 0, false);
		paintObjects(g2);
		g2.dispose();
		selection.paintEnabled = focus;
		selection.setScroll(sx, sy);
	}

	// ------------------------------------------------------------------ focus

	/**
	 * Gives the focus to the table.
	 */
	public final void focusFirst() {
		// the peer sends its own focus requests here, so its own focus is taken through refresh
		peer.refresh();
	}

	/**
	 * @return the component the focus goes to next, null when the table keeps it
	 */
	public final Component getFocusTarget(boolean forward) {
		return focusOrder.length == 0 ? null : focusOrder[forward ? 0 : focusOrder.length - 1];
	}

	/**
	 * Stops using the table: the objects leave the view and the history is disconnected.
	 */
	public void dispose() {
		setDocumentView(null);
		owner = null;
		view.removeMouseListener(controller);
		view.removeMouseMotionListener(controller);
		view.removeKeyListener(controller);
		view.removeFocusListener(controller);
		view.removeAll();
		peer.release();
	}
}
