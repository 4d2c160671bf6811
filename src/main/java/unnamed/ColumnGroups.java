/*
 * A table UI that lets BasicTableUI paint the table first, then draws its own vertical column
 * lines over the clipped area. Each column gets a solid or dotted border chosen from
 * columnHighlights, and the start of every group of columnGroupInterval columns gets a second
 * line. Only the rows and columns touching the clip rectangle are visited, and left-to-right and
 * right-to-left tables walk columns from opposite edges. When horizontal grid lines are hidden, it
 * also draws a line under the last row.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ColumnGroups extends BasicTableUI {
	
    private final static BasicStroke dashedStroke =
        new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 0.0f, new float[]{0, 2}, 0.0f);
    private final static BasicStroke solidStroke = new BasicStroke(1.0f);
    private transient boolean[] columnHighlights = null;
    private transient boolean rowFlags[] = null;

    /**
     * An interval of zero or below turns the group lines off.
     */
    private transient int columnGroupInterval = 3;

    // -- Constructors =======================================================
    public ColumnGroups(int colGroupInterval) {
        columnGroupInterval = colGroupInterval;
    }

    public final void setColumnHighlights(boolean[] columnSelection) {
        // The copy keeps later changes to the caller's array out of painting; entry i marks column
        // i as dotted.
        columnHighlights = (boolean[]) columnSelection.clone();
    }

    public final void paint(Graphics g, JComponent c) {
        super.paint(g, c);

        if (table.getRowCount() > 0 && table.getColumnCount() > 0 && g != null) {
            Rectangle rect = g.getClipBounds();
            Point p2, p1 = rect.getLocation();
            p2 = new Point(p1.x + rect.width - 1, p1.y + rect.height - 1);

            // rowAtPoint gives -1 outside the rows, so the lower bound falls back to row 0 and the
            // upper bound to the last row.
            int rmin = Math.max(0, table.rowAtPoint(p1));
            int rmax = table.rowAtPoint(p2);
            if (rmax == -1) {
                rmax = table.getRowCount() - 1;
            }

            boolean ltr = table.getComponentOrientation().isLeftToRight();

            // In a right-to-left table the clip's right corner holds the lowest column index, so
            // the corners are swapped.
            int cmin = Math.max(0, table.columnAtPoint(ltr ? p1 : p2));
            int cmax = table.columnAtPoint(ltr ? p2 : p1);
            if (cmax == -1) {
                cmax = table.getColumnCount() - 1;
            }

            g.setColor(table.getGridColor());
            // vertikale Linien rechnen
            Rectangle minCell = table.getCellRect(rmin, cmin, true);
            Rectangle maxCell = table.getCellRect(rmax, cmax, true);
            Rectangle vLineClip = minCell.union(maxCell);

            int firstColumnX = vLineClip.x;
            int lastColumnX = vLineClip.x+vLineClip.width;

            int maxY = vLineClip.y+vLineClip.height;
            Graphics2D g2d = (g instanceof Graphics2D) ? (Graphics2D) g : null;

            // draw bottom line of the table for tables which
            // do not have horizontal lines
            if (!table.getShowHorizontalLines() && rect.y+rect.height == table.getHeight()) {
                // Drawn only when the clip reaches the table's bottom edge, on the bottom pixel of
                // the last row.
                Rectangle tall = table.getCellRect(table.getRowCount()-1, 0, true);
                g.drawLine(firstColumnX, tall.y+tall.height-1, lastColumnX-1, tall.y+tall.height-1);
            }

            TableColumnModel colModel = table.getColumnModel();

            // An empty highlight array sets the dotted stroke once; since no per-column check can
            // then pass, every line drawn below stays dotted.
            if (columnHighlights != null && (columnHighlights.length == 0)
                    && g2d != null) {
                g2d.setStroke(dashedStroke);
            }

            if (ltr) {
                int x = firstColumnX;

                for (int column = cmin; column <= cmax; column++) {
                    // With an interval of 3, columns 0, 3 and 6 get an extra line at their left
                    // edge, beside the previous column's right border, so group boundaries look
                    // doubled. This line uses the stroke left from the previous column.
                    if (columnGroupInterval > 0 && column % columnGroupInterval == 0) {
                        g.drawLine(x, 0, x, maxY-1);
                    }

                    TableColumn aColumn = colModel.getColumn(column);
                    x += aColumn.getWidth();

                    if (columnHighlights != null && (columnHighlights.length > column )
                            && g2d != null){
                        g2d.setStroke(columnHighlights[column] ? dashedStroke : solidStroke);
                    }
                    // The right border sits on the column's last pixel.
                    g.drawLine(x-1, 0, x-1, maxY-1);
                }
            } else {
                int x = lastColumnX;

                for (int column = cmin; column < cmax; column++) {
                    TableColumn aColumn = colModel.getColumn(column);
                    // Moving leftwards, x becomes the column's left edge, and its border is drawn
                    // one pixel left of that.
                    x -= aColumn.getWidth();

                    if (columnHighlights != null && (columnHighlights.length > column)
                            && g2d != null) {
                        g2d.setStroke(columnHighlights[column] ? dashedStroke : solidStroke);
                    }
                    g.drawLine(x-1, 0, x-1, maxY-1);


                    if (columnGroupInterval > 0 && column % columnGroupInterval == columnGroupInterval - 1) {
                        // With an interval of 3 the extra line follows columns 2, 5 and 8,
                        // mirroring the left-to-right rule.
                        g.drawLine(x, 0, x, maxY-1);
                    }

                }

                // line of the last column
                TableColumn aColumn = colModel.getColumn(cmax);
                // The loop stops before cmax, so the last visible column's left edge is drawn here
                // at x rather than x-1, with whatever stroke is current.
                x -= aColumn.getWidth();
                g.drawLine(x, 0, x, maxY-1);
            }
        }
    }
}
