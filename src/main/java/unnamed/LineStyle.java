package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * The header of a table: the labels of the header rows and header columns that the table was
 * created with, shown in the rulers, and the look of the header (shown or not, colour, font).
 * The header rows and columns are the first rows and columns of the table model and count as
 * fixed unless the model fixes another number.
 */
public final class LineStyle implements Serializable, Duplicable {

	/** Labels of the header rows, one per row; never null. */
	String[] rowLabels;

	/** Labels of the header columns, one per column; never null. */
	String[] columnLabels;

	/** Rendered labels of the header rows, built when painted. */
	transient HtmlTextLayout[] rowCells;

	/** Rendered labels of the header columns, built when painted. */
	transient HtmlTextLayout[] columnCells;

	/** Whether the header rows and columns are shown. */
	public boolean visible;

	/** Background of the header, null for the style's fixed colours. */
	public Color color;

	/** A colour used instead of color while set. */
	transient Color overrideColor;

	/** Font of the header labels. */
	Font font;

	/** Set when the header must be painted again. */
	transient boolean dirty;

	/**
	 * @param rowLabels labels of the header rows, may be null
	 * @param columnLabels labels of the header columns, may be null
	 * @param font font of the labels, null for the default font
	 */
	public LineStyle(String[] rowLabels, String[] columnLabels, Font font) {
		this.rowLabels = rowLabels == null ? new String[0] : (String[]) rowLabels.clone();
		this.columnLabels = columnLabels == null ? new String[0] : (String[]) columnLabels.clone();
		this.font = font == null ? KernResources.defaultFont : font;
		visible = true;
		color = null;
		overrideColor = null;
		dirty = true;
	}

	/**
	 * @return the number of header rows
	 */
	public final int getFixedRows() {
		return rowLabels == null ? 0 : rowLabels.length;
	}

	/**
	 * @return the number of header columns
	 */
	public final int getFixedColumns() {
		return columnLabels == null ? 0 : columnLabels.length;
	}

	/**
	 * @return the number of labelled rows, which are the header rows
	 */
	public final int getRowCount() {
		return getFixedRows();
	}

	/**
	 * @return the number of labelled columns, which are the header columns
	 */
	public final int getColumnCount() {
		return getFixedColumns();
	}

	/**
	 * @param index 1-based header row
	 * @return its label, or null outside the header
	 */
	public final String getRowLabel(int index) {
		return index < 1 || index > getFixedRows() ? null : rowLabels[index - 1];
	}

	/**
	 * @param index 1-based header column
	 * @return its label, or null outside the header
	 */
	public final String getColumnLabel(int index) {
		return index < 1 || index > getFixedColumns() ? null : columnLabels[index - 1];
	}

	/**
	 * @return the colour the header is painted with, null for the style's fixed colours
	 */
	public final Color effectiveColor() {
		return overrideColor == null ? color : overrideColor;
	}

	public final Font getFont() {
		return font;
	}

	/**
	 * A null font is ignored.
	 */
	public final void setFont(Font f) {
		if (f != null) {
			font = f;
			rowCells = columnCells = null;
			dirty = true;
		}
	}

	/**
	 * A copy with its own label arrays; the rendered labels are built again.
	 */
	public final Duplicable getModel() {
		try {
			LineStyle copy = (LineStyle) super.clone();
			copy.rowLabels = (String[]) rowLabels.clone();
			copy.columnLabels = (String[]) columnLabels.clone();
			copy.rowCells = copy.columnCells = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw ExceptionFactory.getInstance().wrapInternal(e);
		}
	}

	/**
	 * Takes the look of another header; the labels stay.
	 */
	final void copyFrom(LineStyle src) {
		if (src != null) {
			visible = src.visible;
			color = src.color;
			font = src.font;
			rowCells = columnCells = null;
			dirty = true;
		}
	}
}
