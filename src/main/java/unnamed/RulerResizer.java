package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Resizing with the rulers (M2Ruler01): while the rulers are shown and resizing with them is on,
 * the edge of a column in the upper ruler or of a row in the left ruler is dragged with the
 * mouse. The table follows the drag; releasing the mouse records the new size as one undo step.
 */
final class RulerResizer implements MouseListener, MouseMotionListener {

	/** How far from an edge, in pixels, the mouse still grabs it. */
	private static final int GRIP = 3;

	/** The smallest size a line is dragged to. */
	private static final int MINIMUM = 5;

	private final TableContext table;

	/** The column (columns true) or row being dragged, 0 while nothing is dragged. */
	private int line;

	private boolean columns;

	/** The scale the line had when the drag began. */
	private double startScale;

	RulerResizer(TableContext table) {
		this.table = table;
	}

	private boolean active() {
		return table.rulerEnabled && table.rulerIndex >= 0;
	}

	/**
	 * @return the column (positive) or row (negative) whose edge lies under the point in the
	 *         rulers, 0 for none
	 */
	private int edgeAt(int x, int y) {
		TableSelection geometry = table.selection;
		int sheetX = x - geometry.scrollX(), sheetY = y - geometry.scrollY();
		if (y >= 0 && y < TableSelection.RULER) {
			for (int c = 1; c < geometry.columnEnds.length; c++)
				if (geometry.columnEnds[c] > geometry.columnStarts[c] && Math.abs(sheetX - geometry.columnEnds[c]) <= GRIP)
					return c;
		} else if (x >= 0 && x < TableSelection.RULER) {
			for (int r = 1; r < geometry.rowEnds.length; r++)
				if (geometry.rowEnds[r] > geometry.rowStarts[r] && Math.abs(sheetY - geometry.rowEnds[r]) <= GRIP)
					return -r;
		}
		return 0;
	}

	public void mousePressed(MouseEvent e) {
		line = 0;
		int edge = active() ? edgeAt(e.getX(), e.getY()) : 0;
		if (edge != 0) {
			columns = edge > 0;
			line = Math.abs(edge);
			startScale = columns ? table.getColumn(line).scale : table.getRow(line).scale;
			e.consume();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (line > 0) {
			TableSelection geometry = table.selection;
			// the line is set straight on the model while dragging; the release records it
			if (columns) {
				int size = Math.max(MINIMUM, e.getX() - geometry.scrollX() - geometry.columnStarts[line]);
				table.getColumn(line).setScale(size / (double) TableSelection.baseWidth(table.table.style));
			} else {
				int size = Math.max(MINIMUM, e.getY() - geometry.scrollY() - geometry.rowStarts[line]);
				table.getRow(line).setScale(size / (double) TableSelection.baseHeight(table.table.style));
			}
			table.refresh();
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (line > 0) {
			int dragged = line;
			line = 0;
			TableSelection geometry = table.selection;
			if (columns) {
				int size = geometry.columnEnds[dragged] - geometry.columnStarts[dragged];
				table.getColumn(dragged).setScale(startScale);
				table.setColumnWidth(dragged, size);
			} else {
				int size = geometry.rowEnds[dragged] - geometry.rowStarts[dragged];
				table.getRow(dragged).setScale(startScale);
				table.setRowHeight(dragged, size);
			}
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {
		int edge = active() ? edgeAt(e.getX(), e.getY()) : 0;
		if (edge != 0)
			table.view.setCursor(Cursor.getPredefinedCursor(edge > 0 ? Cursor.E_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR));
		else if (table.view.getCursor().getType() == Cursor.E_RESIZE_CURSOR
				|| table.view.getCursor().getType() == Cursor.S_RESIZE_CURSOR)
			table.view.setCursor(null);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
