package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;

/**
 * The cell geometry, the scroll position and the selection of a table view, and the painting of
 * its cells.
 * <p>
 * Positions are kept in sheet coordinates: columnEnds[c] is the right edge of column c and
 * rowEnds[r] the bottom edge of row r, index 0 being the left or top edge of the first one (the
 * width of the ruler when rulers are shown). The view shows the sheet shifted by scrollX and
 * scrollY, both 0 or negative. Methods taking view coordinates say so.
 * <p>
 * The focused cell is lastColumn/lastRow in the naming of the controller, whose "columns" are the
 * rows of the table model: lastColumn is the model row, lastRow the model column of the focused
 * cell. The range selection runs from the anchor to the focused cell.
 */
public final class TableSelection implements ImageObserver {

	/** Default width of a column and height of a row before scaling. */
	static final int COLUMN_WIDTH = 100, ROW_HEIGHT = 30, RULER = 20;

	/** The table this geometry belongs to. */
	final TableContext context;

	/** The table model. */
	TableStyle sheet;

	/** Left and right edges of the columns, index 1 to the column count. */
	int[] columnStarts, columnEnds;

	/** Top and bottom edges of the rows, index 1 to the row count. */
	int[] rowStarts, rowEnds;

	/** The panes the view is painted through; one pane without frozen headers. */
	TabCanvas[] panes;

	/** The focused cell: model row (lastColumn) and model column (lastRow). */
	int lastColumn, lastRow;

	/** The other corner of the selected range, in the same naming. */
	int anchorColumn, anchorRow;

	/** Set while the right half of a split cell is focused. */
	boolean dirty;

	/** Whether the focus mark is painted. */
	boolean paintEnabled;

	/** Size of the fixed area painted by an overlay, 0 when there is none. */
	int fixedAreaSize;

	/** The scroll offsets, 0 or negative. */
	private int scrollX, scrollY;

	TableSelection(TableContext context, TableStyle sheet) throws InstantiationException {
		this.context = context;
		this.sheet = sheet;
		lastColumn = lastRow = anchorColumn = anchorRow = 0;
		dirty = false;
		paintEnabled = true;
		fixedAreaSize = 0;
		scrollX = scrollY = 0;
		panes = new TabCanvas[] { new TabCanvas(this, (byte) 0) };
		computeLayout();
	}

	// ------------------------------------------------------------------ geometry

	/** The width of a column of scale 1: the default width times the zoom of the style. */
	static int baseWidth(ReportStyle style) {
		return (int) Math.round(COLUMN_WIDTH * style.scaleX);
	}

	/** The height of a row of scale 1: the default height times the zoom of the style. */
	static int baseHeight(ReportStyle style) {
		return (int) Math.round(ROW_HEIGHT * style.scaleY);
	}

	private int rulerSize() {
		return context != null && context.rulerIndex >= 0 ? RULER : 0;
	}

	/**
	 * Computes the edges of all rows and columns from their scale, the style's sizes and their
	 * visibility (lines that are not resizable are hidden and take no space).
	 */
	final void computeLayout() {
		final int cols = sheet.countColumns(), rows = sheet.countRows();
		final ReportStyle style = sheet.style;
		final int width = baseWidth(style);
		final int height = baseHeight(style);
		columnStarts = new int[cols + 1];
		columnEnds = new int[cols + 1];
		rowStarts = new int[rows + 1];
		rowEnds = new int[rows + 1];
		columnEnds[0] = columnStarts[0] = rulerSize();
		for (int c = 1; c <= cols; c++) {
			TableColumn2 column = sheet.getColumn(c);
			columnStarts[c] = columnEnds[c - 1];
			columnEnds[c] = columnStarts[c] + (column.resizable ? (int) Math.round(width * column.scale) : 0);
		}
		rowEnds[0] = rowStarts[0] = rulerSize();
		for (int r = 1; r <= rows; r++) {
			FontSetList row = sheet.getRow(r);
			rowStarts[r] = rowEnds[r - 1];
			rowEnds[r] = rowStarts[r] + (row.resizable ? (int) Math.round(height * row.scale) : 0);
		}
	}

	/**
	 * @return the width of the whole sheet
	 */
	final int totalWidth() {
		return columnEnds[columnEnds.length - 1];
	}

	/**
	 * @return the height of the whole sheet
	 */
	final int totalHeight() {
		return rowEnds[rowEnds.length - 1];
	}

	/**
	 * @return the width of the area that does not scroll (none without frozen headers)
	 */
	final int fixedWidth() {
		return 0;
	}

	/**
	 * @return the height of the area that does not scroll
	 */
	final int fixedHeight() {
		return 0;
	}

	final int scrollX() {
		return scrollX;
	}

	final int scrollY() {
		return scrollY;
	}

	/**
	 * Scrolls the view; the objects on the view follow.
	 */
	final void setScroll(int left, int top) {
		scrollX = Math.min(0, left);
		scrollY = Math.min(0, top);
		if (context != null)
			context.layoutObjects();
	}

	/**
	 * @param index 0 to the column count
	 * @return the right edge of that column (the left edge of the first one for 0), in sheet
	 *         coordinates
	 */
	final int cellX(int index) {
		return columnEnds[Math.max(0, Math.min(index, columnEnds.length - 1))];
	}

	/**
	 * @param index 0 to the row count
	 * @return the bottom edge of that row (the top edge of the first one for 0)
	 */
	final int cellY(int index) {
		return rowEnds[Math.max(0, Math.min(index, rowEnds.length - 1))];
	}

	/**
	 * @param x a view coordinate
	 * @return the column there, 0 over the ruler or past the last column
	 */
	final int columnAtX(int x) {
		return indexAt(columnEnds, x - scrollX);
	}

	/**
	 * @param y a view coordinate
	 * @return the row there, 0 over the ruler or past the last row
	 */
	final int rowAtY(int y) {
		return indexAt(rowEnds, y - scrollY);
	}

	private static int indexAt(int[] ends, int pos) {
		if (pos < ends[0])
			return 0;
		for (int i = 1; i < ends.length; i++) {
			if (pos < ends[i])
				return i;
		}
		return 0;
	}

	/**
	 * @return the bounds of a cell in view coordinates
	 */
	final Rectangle cellBounds(int row, int column) {
		return new Rectangle(columnStarts[column] + scrollX, rowStarts[row] + scrollY,
				columnEnds[column] - columnStarts[column], rowEnds[row] - rowStarts[row]);
	}

	/**
	 * The bounds of the cells between two corners, in view coordinates; the corners may come in
	 * any order. Indices outside the table are clipped to it.
	 * 
	 * @param row1 model row of one corner
	 * @param column1 model column of one corner
	 * @param row2 model row of the other corner
	 * @param column2 model column of the other corner
	 */
	final Rectangle rangeBounds(int row1, int column1, int row2, int column2) {
		final int rows = rowEnds.length - 1, cols = columnEnds.length - 1;
		int r1 = clip(Math.min(row1, row2), rows), r2 = clip(Math.max(row1, row2), rows);
		int c1 = clip(Math.min(column1, column2), cols), c2 = clip(Math.max(column1, column2), cols);
		if (r1 == 0 || c1 == 0 || Math.max(row1, row2) < 1 || Math.max(column1, column2) < 1)
			return new Rectangle();
		return new Rectangle(columnStarts[c1] + scrollX, rowStarts[r1] + scrollY,
				columnEnds[c2] - columnStarts[c1], rowEnds[r2] - rowStarts[r1]);
	}

	private static int clip(int i, int max) {
		return Math.min(Math.max(1, i), max);
	}

	// ------------------------------------------------------------------ selection

	/**
	 * Moves the focus to a cell. With enlarge the anchor stays and the range grows, otherwise
	 * the range shrinks to the cell.
	 * 
	 * @param row model row (lastColumn)
	 * @param column model column (lastRow)
	 * @param enlarge whether the range is extended
	 * @param right not used
	 * @return whether the range changed, so the whole view must be painted again
	 */
	final boolean select(int row, int column, boolean enlarge, boolean right) {
		final int rows = rowEnds.length - 1, cols = columnEnds.length - 1;
		if (row < 1 || row > rows || column < 1 || column > cols)
			return false;
		boolean hadRange = anchorColumn != lastColumn || anchorRow != lastRow;
		lastColumn = row;
		lastRow = column;
		if (!enlarge) {
			anchorColumn = row;
			anchorRow = column;
		}
		return hadRange || enlarge;
	}

	/**
	 * @return whether the rows first to last and columns first to last are all selected
	 */
	final boolean isRangeSelected(int firstRow, int lastRowIndex, int firstColumn, int lastColumnIndex) {
		return Math.min(anchorColumn, lastColumn) <= firstRow && Math.max(anchorColumn, lastColumn) >= lastRowIndex
				&& Math.min(anchorRow, lastRow) <= firstColumn && Math.max(anchorRow, lastRow) >= lastColumnIndex;
	}

	/**
	 * @return whether a cell lies in the selected range
	 */
	final boolean isSelected(int row, int column) {
		return row >= Math.min(anchorColumn, lastColumn) && row <= Math.max(anchorColumn, lastColumn)
				&& column >= Math.min(anchorRow, lastRow) && column <= Math.max(anchorRow, lastRow)
				&& lastColumn > 0 && lastRow > 0;
	}

	// ------------------------------------------------------------------ objects

	/**
	 * Lays an arrow out between its two cells. An arrow whose row or column is gone, or hidden,
	 * is hidden.
	 */
	final void layoutArrow(ArrowConnector arrow) {
		if (arrow == null || arrow.peer == null)
			return;
		int r1 = sheet.rowIndexOf(arrow.startColumnId), c1 = sheet.getColumnIndex(arrow.startRowId);
		int r2 = sheet.rowIndexOf(arrow.endColumnId), c2 = sheet.getColumnIndex(arrow.endRowId);
		if (r1 == 0 || c1 == 0 || r2 == 0 || c2 == 0) {
			arrow.peer.setShown(false);
			return;
		}
		Rectangle a = cellBounds(r1, c1), b = cellBounds(r2, c2);
		if (a.width == 0 || a.height == 0 || b.width == 0 || b.height == 0) {
			arrow.peer.setShown(false);
			return;
		}
		Point from = new Point(a.x + a.width * arrow.startOffsetX / 100, a.y + a.height * arrow.startOffsetY / 100);
		Point to = new Point(b.x + b.width * arrow.endOffsetX / 100, b.y + b.height * arrow.endOffsetY / 100);
		int thickness = arrow.ratio > 0d ? (int) (Math.min(a.height, b.height) * arrow.ratio) : arrow.lineWidth;
		arrow.layout(from, to, thickness);
		arrow.peer.setShown(true);
	}

	/**
	 * Places the shapes and the combo box of a cell.
	 */
	final void layoutCell(TextCell cell, int row, int column) {
		if (cell == null)
			return;
		Rectangle r = new Rectangle(columnStarts[column], rowStarts[row], columnEnds[column] - columnStarts[column],
				rowEnds[row] - rowStarts[row]);
		boolean shown = r.width > 0 && r.height > 0;
		for (int i = 0; i < cell.getChildCount(); i++) {
			ImageShape child = cell.getChild(i);
			if (child.peer != null)
				child.peer.setShown(shown);
		}
		if (shown)
			cell.layout(r, scrollX, scrollY, columnEnds, rowEnds, column - 1, row - 1);
	}

	// ------------------------------------------------------------------ painting

	/**
	 * Paints the rulers: column numbers above, row numbers or header labels to the left.
	 */
	final void paintHeaders(Graphics g) {
		final int ruler = rulerSize();
		if (ruler == 0)
			return;
		final Color old = g.getColor();
		final Font font = g.getFont();
		g.setFont(sheet.layout.getFont());
		g.setColor(sheet.style.lightGrayColor);
		g.fillRect(0, 0, totalWidth(), ruler);
		g.fillRect(0, 0, ruler, totalHeight());
		g.setColor(sheet.style.gridColor);
		for (int c = 1; c < columnEnds.length; c++) {
			if (columnEnds[c] == columnStarts[c])
				continue;
			String label = sheet.layout.getColumnLabel(c);
			label = label == null || label.length() == 0 ? String.valueOf(c) : label;
			g.drawRect(columnStarts[c], 0, columnEnds[c] - columnStarts[c], ruler - 1);
			g.drawString(label, columnStarts[c] + 3, ruler - 5);
		}
		for (int r = 1; r < rowEnds.length; r++) {
			if (rowEnds[r] == rowStarts[r])
				continue;
			String label = sheet.layout.getRowLabel(r);
			label = label == null || label.length() == 0 ? String.valueOf(r) : label;
			g.drawRect(0, rowStarts[r], ruler - 1, rowEnds[r] - rowStarts[r]);
			g.drawString(label, 2, rowStarts[r] + Math.min(ruler, rowEnds[r] - rowStarts[r]) - 5);
		}
		g.setFont(font);
		g.setColor(old);
	}

	/**
	 * Paints the header corner, the cells that are fixed in both directions.
	 */
	final void paintGrid(Graphics g, boolean highlight) {
		paintRange(g, 1, 1, Math.max(1, sheet.getFixedRows()), Math.max(1, sheet.getFixedColumns()), highlight);
	}

	/**
	 * Paints the cells of a range in sheet coordinates: background, grid lines, text and the
	 * selection. A last index of 0 means the last row or column.
	 */
	final void paintRange(Graphics g, int firstRow, int firstColumn, int lastRowIndex, int lastColumnIndex,
			boolean highlight) {
		final int rows = rowEnds.length - 1, cols = columnEnds.length - 1;
		final int r1 = Math.max(1, firstRow), c1 = Math.max(1, firstColumn);
		final int r2 = lastRowIndex <= 0 ? rows : Math.min(lastRowIndex, rows);
		final int c2 = lastColumnIndex <= 0 ? cols : Math.min(lastColumnIndex, cols);
		final ReportStyle style = sheet.style;
		final Color old = g.getColor();
		for (int r = r1; r <= r2; r++) {
			for (int c = c1; c <= c2; c++) {
				Rectangle rect = new Rectangle(columnStarts[c], rowStarts[r], columnEnds[c] - columnStarts[c],
						rowEnds[r] - rowStarts[r]);
				if (rect.width <= 0 || rect.height <= 0)
					continue;
				TextCell cell = sheet.getCell(r, c);
				Color back = sheet.resolveColor(cell, r, c);
				boolean header = r <= sheet.getFixedRows() || c <= sheet.getFixedColumns();
				if (header && sheet.layout.effectiveColor() != null)
					back = sheet.layout.effectiveColor();
				if (highlight || (paintEnabled && isSelected(r, c) && !(r == lastColumn && c == lastRow)))
					back = back == null ? style.lightBlueColor : GuiPlatform.blendColors(back, style.lightBlueColor, 0.5d);
				if (back != null) {
					g.setColor(back);
					g.fillRect(rect.x, rect.y, rect.width, rect.height);
				}
				// a cell joined with its neighbours (spanAt) draws its part of the one grid frame and
				// text of the whole run
				int[] span = header ? spanAt(r, c) : null;
				Rectangle area = span == null ? rect : span[2] == 0
						? new Rectangle(columnStarts[span[0]], rect.y, columnEnds[span[1]] - columnStarts[span[0]], rect.height)
						: new Rectangle(rect.x, rowStarts[span[0]], rect.width, rowEnds[span[1]] - rowStarts[span[0]]);
				Graphics cg = g.create();
				cg.clipRect(rect.x, rect.y, rect.width, rect.height);
				if (span != null)
					cell = span[2] == 0 ? sheet.getCell(r, span[0]) : sheet.getCell(span[0], c);
				if (style.gridVisible && (!header || sheet.layout.visible)) {
					cg.setColor(style.gridColor);
					cg.drawRect(area.x, area.y, area.width - 1, area.height - 1);
				}
				if (style.versionFlag && style.version > 0)
					paint3D(cg, area, back == null ? style.backgroundColor : back, style.version);
				if (cell != null && cell.isVisible()) {
					cg.setColor(cell.foregroundColor == null ? style.colorBlack : cell.foregroundColor);
					cell.paint(cg, new Rectangle(area.x + 2, area.y + 1, area.width - 4, area.height - 2),
							context != null && context.splitCells && !header);
				}
				cg.dispose();
				if (paintEnabled && r == lastColumn && c == lastRow) {
					g.setColor(style.colorBlack);
					g.drawRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
				}
			}
		}
		g.setColor(old);
	}

	/**
	 * The run of cells a header cell is painted as one with, as the exports join them
	 * (OfficeExporter): in a header row the columns around it with the same text, in a header
	 * column the rows; {first, last, 0 for columns or 1 for rows}, null for a cell painted alone.
	 */
	private int[] spanAt(int r, int c) {
		int[] span = null;
		if (r <= sheet.getFixedRows() && c > sheet.getFixedColumns() && sheet.getRow(r).dirty
				&& sheet.getRow(r).resizable)
			span = sheet.getSpanRange(false, r, c);
		else if (c <= sheet.getFixedColumns() && r > sheet.getFixedRows() && sheet.getColumn(c).dirty
				&& sheet.getColumn(c).resizable)
			span = sheet.getSpanRange(true, r, c);
		return span == null || span[0] == span[1] ? null
				: new int[] { span[0], span[1], r <= sheet.getFixedRows() ? 0 : 1 };
	}

	/**
	 * The 3D effect of a cell (the style's depth, dia3DEffect.xml): depth rings inside its edge,
	 * lit above and left, shaded below and right, each inner ring closer to the cell colour, drawn
	 * as the objects draw their 3D shapes (TableObject.init3D).
	 */
	private static void paint3D(Graphics g, Rectangle rect, Color fill, int depth) {
		if (fill == null)
			return;
		Shape[] rings = new Shape[Math.max(0, Math.min(depth, Math.min(rect.width, rect.height) / 2 - 1))];
		for (int i = 0, k = 1; i < rings.length; i++, k++)
			rings[i] = new Polygon(new int[] { k, rect.width - 1 - k, rect.width - 1 - k, k },
					new int[] { k, k, rect.height - 1 - k, rect.height - 1 - k }, 4);
		g.translate(rect.x, rect.y);
		GuiPlatform.getInstance().drawGradientShapes(g, fill.brighter(), fill.darker(), fill, rings, false);
		g.translate(-rect.x, -rect.y);
	}

	public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if (context != null && context.view != null)
			context.view.repaint();
		return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
	}
}
