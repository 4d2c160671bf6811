package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * An arrow between two cells of a table. Its ends are kept as row and column ids of the table
 * model (so the arrow follows its lines when they move or when lines are inserted) plus an offset
 * inside each cell in percent (1 to 99). The pixel geometry is computed by the table view
 * (TableSelection.layoutArrow), which hands the two end points to layout.
 */
public final class ArrowConnector extends StyledComponent {

	/**
	 * Ids of the start cell, in the naming of the controller, which calls the rows of the table
	 * model columns: startColumnId is the id of the model row, startRowId that of the model column.
	 */
	int startColumnId, startRowId;

	/** Ids of the end cell: the model row (endColumnId) and the model column (endRowId). */
	int endColumnId, endRowId;

	/** Position of the ends inside their cells, in percent of the cell size. */
	byte startOffsetX, startOffsetY, endOffsetX, endOffsetY;

	/** Number of bends of the route; 0 draws a straight arrow. */
	byte segmentCount;

	/** Positions of the bends, in percent of the distance between the ends. */
	byte firstPercent, secondPercent, thirdPercent, fourthPercent;

	/** Depth of the 3D border in pixels, 0 for a flat arrow. */
	byte depth;

	/** Thickness of the shaft in pixels. */
	public byte lineWidth;

	/** Width of the head in pixels beyond the shaft. */
	public byte arrowWidth;

	/** Width of the shaft as a share of the cell height; 0 uses lineWidth. */
	public double ratio;

	/** Set when the geometry must be computed again. */
	transient boolean needsLayout;

	/** The last computed end points, in view coordinates. */
	private transient Point start, end;

	/**
	 * @param fromRow id of the start row
	 * @param fromColumn id of the start column
	 * @param toRow id of the end row
	 * @param toColumn id of the end column
	 * @param font font of the arrow's text
	 * @param labelFont font used when no font is given
	 * @throws InstantiationException for an id below 1
	 */
	public ArrowConnector(int fromRow, int fromColumn, int toRow, int toColumn, Font font, Font labelFont)
			throws InstantiationException {
		super(Color.black, font == null ? labelFont : font);
		if (fromRow < 1 || fromColumn < 1 || toRow < 1 || toColumn < 1)
			throw new InstantiationException(KernResources.getPropertyOrDefault("tabExc006",
					KernResources.formatIntArray(new int[] { fromRow, fromColumn, toRow, toColumn })));
		startColumnId = fromRow;
		startRowId = fromColumn;
		endColumnId = toRow;
		endRowId = toColumn;
		startOffsetX = startOffsetY = endOffsetX = endOffsetY = 50;
		segmentCount = 0;
		firstPercent = secondPercent = thirdPercent = fourthPercent = 50;
		depth = 0;
		lineWidth = 3;
		arrowWidth = 4;
		ratio = 0d;
		needsLayout = true;
	}

	private static byte percent(byte p) {
		return (byte) Math.max(1, Math.min(99, p));
	}

	public final void setStartColumn(int id) {
		if (id > 0 && id != startColumnId) {
			startColumnId = id;
			needsLayout = dirty = true;
		}
	}

	public final void setStartRow(int id) {
		if (id > 0 && id != startRowId) {
			startRowId = id;
			needsLayout = dirty = true;
		}
	}

	public final void setEndColumn(int id) {
		if (id > 0 && id != endColumnId) {
			endColumnId = id;
			needsLayout = dirty = true;
		}
	}

	public final void setEndRow(int id) {
		if (id > 0 && id != endRowId) {
			endRowId = id;
			needsLayout = dirty = true;
		}
	}

	public final void setStartOffsetX(byte p) {
		startOffsetX = percent(p);
		needsLayout = dirty = true;
	}

	public final void setStartOffsetY(byte p) {
		startOffsetY = percent(p);
		needsLayout = dirty = true;
	}

	public final void setEndOffsetX(byte p) {
		endOffsetX = percent(p);
		needsLayout = dirty = true;
	}

	public final void setEndOffsetY(byte p) {
		endOffsetY = percent(p);
		needsLayout = dirty = true;
	}

	/**
	 * Values outside 0 to 4 are ignored.
	 */
	public final void setSegmentCount(byte count) {
		if (count >= 0 && count <= 4) {
			segmentCount = count;
			needsLayout = dirty = true;
		}
	}

	public final void setFirstPercent(byte p) {
		firstPercent = percent(p);
		needsLayout = dirty = true;
	}

	public final void setSecondPercent(byte p) {
		secondPercent = percent(p);
		needsLayout = dirty = true;
	}

	public final void setThirdPercent(byte p) {
		thirdPercent = percent(p);
		needsLayout = dirty = true;
	}

	public final void setFourthPercent(byte p) {
		fourthPercent = percent(p);
		needsLayout = dirty = true;
	}

	/**
	 * Values outside 0 to 20 are ignored.
	 */
	public final void setDepth(byte d) {
		if (d >= 0 && d <= 20) {
			depth = d;
			needsLayout = dirty = true;
		}
	}

	/**
	 * Widths below 1 are raised to 1, widths above 60 lowered to 60.
	 */
	public final void setLineWidth(byte w) {
		lineWidth = (byte) Math.max(1, Math.min(60, w));
		needsLayout = dirty = true;
	}

	public final void setArrowWidth(byte w) {
		if (w >= 0) {
			arrowWidth = w;
			needsLayout = dirty = true;
		}
	}

	/**
	 * A ratio outside 0 to 1 is ignored.
	 */
	public final void setRatio(double r) {
		if (r >= 0d && r <= 1d) {
			ratio = r;
			needsLayout = dirty = true;
		}
	}

	/**
	 * Copies the ends, offsets and style of another arrow; the peer stays this arrow's.
	 */
	public final void copyFrom(ArrowConnector src) {
		if (src != null) {
			startColumnId = src.startColumnId;
			startRowId = src.startRowId;
			endColumnId = src.endColumnId;
			endRowId = src.endRowId;
			startOffsetX = src.startOffsetX;
			startOffsetY = src.startOffsetY;
			endOffsetX = src.endOffsetX;
			endOffsetY = src.endOffsetY;
			segmentCount = src.segmentCount;
			firstPercent = src.firstPercent;
			secondPercent = src.secondPercent;
			thirdPercent = src.thirdPercent;
			fourthPercent = src.fourthPercent;
			depth = src.depth;
			lineWidth = src.lineWidth;
			arrowWidth = src.arrowWidth;
			ratio = src.ratio;
			super.copyFrom(src);
			needsLayout = true;
		}
	}

	/**
	 * @return the start point of the last layout, in view coordinates
	 */
	public final Point startPoint() {
		return start == null ? new Point() : new Point(start);
	}

	/**
	 * @return the end point of the last layout, in view coordinates
	 */
	public final Point endPoint() {
		return end == null ? new Point() : new Point(end);
	}

	/**
	 * Builds the arrow between the two points (view coordinates): a shaft of the given thickness
	 * along the route and a head at the end. A bend count above 0 routes the arrow with right
	 * angles, turning at firstPercent of the way.
	 */
	final void layout(Point from, Point to, int thickness) {
		start = new Point(from);
		end = new Point(to);
		needsLayout = false;
		int w = Math.max(1, thickness);
		int head = w + 2 * Math.max(2, arrowWidth);
		Point[] route;
		if (segmentCount > 0 && from.x != to.x && from.y != to.y) {
			int bendX = from.x + (to.x - from.x) * firstPercent / 100;
			route = new Point[] { from, new Point(bendX, from.y), new Point(bendX, to.y), to };
		} else {
			route = new Point[] { from, to };
		}
		Polygon body = new Polygon();
		Rectangle box = null;
		Polygon[] parts = new Polygon[route.length - 1];
		for (int i = 0; i < route.length - 1; i++) {
			boolean last = i == route.length - 2;
			Polygon part = segment(route[i], route[i + 1], w, last ? head : 0);
			parts[i] = part;
			box = box == null ? part.getBounds() : box.union(part.getBounds());
			for (int k = 0; k < (part.npoints + 1) / 2; k++)
				body.addPoint(part.xpoints[k], part.ypoints[k]);
		}
		for (int i = parts.length - 1; i >= 0; i--)
			for (int k = (parts[i].npoints + 1) / 2; k < parts[i].npoints; k++)
				body.addPoint(parts[i].xpoints[k], parts[i].ypoints[k]);
		if (box == null)
			box = new Rectangle(from.x, from.y, 1, 1);
		box.grow(2 + depth, 2 + depth);
		body.translate(-box.x, -box.y);
		peer.setShapes(body, body, box);
		peer.setText(text);
	}

	/**
	 * One straight piece of the arrow; with a head length above 0 the piece ends in a head.
	 */
	private static Polygon segment(Point a, Point b, int w, int head) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len = Math.max(1d, Math.sqrt(dx * dx + dy * dy));
		double ux = dx / len, uy = dy / len;
		double nx = -uy, ny = ux;
		double half = w / 2d;
		double shaft = head > 0 ? Math.max(0d, len - head) : len;
		double hx = a.x + ux * shaft, hy = a.y + uy * shaft;
		Polygon p = new Polygon();
		p.addPoint((int) Math.round(a.x + nx * half), (int) Math.round(a.y + ny * half));
		p.addPoint((int) Math.round(hx + nx * half), (int) Math.round(hy + ny * half));
		if (head > 0) {
			double hw = head / 2d;
			p.addPoint((int) Math.round(hx + nx * hw), (int) Math.round(hy + ny * hw));
			p.addPoint(b.x, b.y);
			p.addPoint((int) Math.round(hx - nx * hw), (int) Math.round(hy - ny * hw));
		}
		p.addPoint((int) Math.round(hx - nx * half), (int) Math.round(hy - ny * half));
		p.addPoint((int) Math.round(a.x - nx * half), (int) Math.round(a.y - ny * half));
		return p;
	}

	public final TableObject hitTest(Point point, boolean ignoreShapeType) {
		return peer.hitTestHandle(point);
	}

	/**
	 * @return the end point of the arrow
	 */
	public final Point getLocation() {
		return endPoint();
	}

	/**
	 * @return the start point of the arrow
	 */
	public final Point getOrigin() {
		return startPoint();
	}

	/**
	 * Moves the arrow while it is dragged.
	 */
	public final void setLocation(Point location) {
		peer.setOffset(location);
	}

	/**
	 * Two arrows are equal when they share the peer, as for every StyledComponent.
	 */
	public final boolean equals(Object o) {
		return o instanceof ArrowConnector && super.equals(o);
	}

	public final int hashCode() {
		return super.hashCode();
	}

	final void release() {
		super.release();
		start = end = null;
	}
}
