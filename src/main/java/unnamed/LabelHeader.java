/*
 * Stores row and column title strings for a table header, together with one HtmlTextLayout per
 * title that is used for painting. rebuildCells regenerates the layouts from the labels, font and
 * alignment, so any change to the labels must be followed by it; setFont instead updates the
 * existing layouts in place. Rows and columns are numbered from 1 in the check, label and paint
 * methods. copyFrom and getModel both give the target fresh label arrays and fresh layouts while
 * sharing color and font.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public final class LabelHeader implements Serializable, Duplicable {

    public boolean visible;

    public Color color;

    Font font;

    String[] rowLabels, columnLabels;

    transient boolean dirty;

    transient Color overrideColor;

    /**
     * Not serialized, so after deserialization both arrays are null until rebuildCells runs;
     * paintCell tolerates that.
     */
    public transient HtmlTextLayout[] rowCells, columnCells;

    public transient byte alignment;

    public LabelHeader(String[] columnTitles, String[] rowTitles, Font font) {
        // A null title array gives zero rows or columns rather than failing.
        int columnCount = (columnTitles == null) ? 0 : columnTitles.length;
        int rowCount = (rowTitles == null) ? 0 : rowTitles.length;
        columnLabels = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnLabels[i] = StringUtils.toStringOrEmpty((Object) columnTitles[i]);
        }
        rowLabels = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rowLabels[i] = StringUtils.toStringOrEmpty((Object) rowTitles[i]);
        }
        visible = true;
        dirty = true;
        color = new Color(0, 255, 0);
        overrideColor = null;
        if (font == null) {
            this.font = KernResources.defaultFont;
            Logger2.getInstance().reportError("NULL-font while creating the header. Using default font.", 4);
        } else {
            this.font = font;
        }
        alignment = 0;
        // The layouts are built last because rebuildCells reads the font and alignment set above.
        rebuildCells(false);
        rebuildCells(true);
    }

    public final boolean isVisible() {
        return visible;
    }

    public final Color effectiveColor() {
        return (overrideColor == null) ? color : overrideColor;
    }

    public final void setFont(Font font) {
        if (font != null) {
            this.font = font;
            // The loops run over the label counts and index the layout arrays, so they rely on
            // rebuildCells having sized both alike; alignment is not reapplied here.
            for (int i = 0; i < getRowCount(); i++) {
                rowCells[i].setFont(font);
            }
            for (int i = 0; i < getColumnCount(); i++) {
                columnCells[i].setFont(font);
            }
        }
    }

    public final void checkRow(int row, boolean last) {
        // Positions start at 1; last allows one past the end, so with 3 rows, row 4 passes only
        // when last is true, and row 0 never passes.
        if (row < 1 || row > getRowCount() + (last ? 1 : 0)) {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc104", String.valueOf(row)));
        }
    }

    public final int getRowCount() {
        return (rowLabels == null) ? 0 : rowLabels.length;
    }

    public final String getRowLabel(int row) {
        checkRow(row, false);
        return rowLabels[row - 1];
    }

    public final void checkColumn(int column, boolean last) {
        if (column < 1 || column > getColumnCount() + (last ? 1 : 0)) {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc103", String.valueOf(column)));
        }
    }

    public final int getColumnCount() {
        return (columnLabels == null) ? 0 : columnLabels.length;
    }

    public final String getColumnLabel(int column) {
        checkColumn(column, false);
        return columnLabels[column - 1];
    }

    public final void paintCell(Graphics g, Rectangle cell, boolean vertical, int num) {
        HtmlTextLayout[] cells = null;
        HtmlTextLayout htmlLayout = null;
        if (g != null && num > 0) {
            // vertical selects the row layouts; a missing graphics, a number outside 1 to the
            // array length, or a null layout paints nothing.
            cells = vertical ? rowCells : columnCells;
            if (cells != null && num <= cells.length) {
                htmlLayout = cells[num - 1];
            }
            if (htmlLayout != null) {
                htmlLayout.paint(g, cell, true);
            }
        }
    }

    final void copyFrom(LabelHeader src) {
        if (src != null) {
            visible = src.visible;
            color = src.color;
            font = src.font;
            alignment = src.alignment;
            rowLabels = (String[]) src.rowLabels.clone();
            // Each rebuild follows its label copy and comes after the font and alignment are
            // copied, so the new layouts use the source's settings.
            rebuildCells(true);
            columnLabels = (String[]) src.columnLabels.clone();
            rebuildCells(false);
            dirty = src.dirty;
            overrideColor = src.overrideColor;
        }
    }

    void rebuildCells(boolean vertical) {
        if (vertical) {
            rowCells = new HtmlTextLayout[getRowCount()];
            for (int i = 0; i < getRowCount(); i++) {
                rowCells[i] = new HtmlTextLayout(rowLabels[i], font);
                // Row and column layouts get different modes, while both use the current alignment
                // as their overflow mode.
                rowCells[i].setMode((byte) 8);
                rowCells[i].setOverflowMode(alignment);
            }
        } else {
            columnCells = new HtmlTextLayout[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                columnCells[i] = new HtmlTextLayout(columnLabels[i], font);
                columnCells[i].setMode((byte) 6);
                columnCells[i].setOverflowMode(alignment);
            }
        }
    }

    public final Duplicable getModel() {
        try {
            // The clone starts by sharing every field; the new arrays and rebuilt layouts below
            // keep later label and layout edits from reaching this header.
            LabelHeader header = (LabelHeader) super.clone();
            header.columnLabels = new String[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                header.columnLabels[i] = columnLabels[i];
            }
            header.rebuildCells(false);
            header.rowLabels = new String[getRowCount()];
            for (int i = 0; i < getRowCount(); i++) {
                header.rowLabels[i] = rowLabels[i];
            }
            header.rebuildCells(true);
            return header;
        } catch (CloneNotSupportedException error) {
            throw ExceptionFactory.getInstance().wrapInternal(error);
        }
    }
}
