package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Layout manager that uses a grid of cells with relative row and column
 * weights (proportional to the container size), without column spanning.
 */
final public class ComponentGrid implements LayoutManager {

    /**
     * Indexed [row][column]; addLayoutComponent fills each row from the left.
     */
    public final transient Component[][] cells;
    private final transient double colWeightSum;
    private final transient double[] rowWeights;
    private final transient double[] colWeights;
    /**
     * rowWeightSum and totalGap are set by preferredLayoutSize and only count rows with a visible
     * component. layoutContainer uses the values from the last such call.
     */
    private transient double rowWeightSum;

    private transient int maxWidth;
    private transient int totalGap;
    private transient int[] gaps;

    /**
     * Creates a layout manager with one row per row weight and one column
     * per column weight. The size of a row or column is
     * (Wi/sum(Wi)) * (container size). An empty array stands for a single
     * weight of 1.
     * @param rows ratios (weights) for row sizing
     * @param columns ratios for column sizing
     */
    public ComponentGrid(final double[] rows,
            final double[] columns) {
        // An empty array becomes a single weight of 1, so cells[0] always exists.
        this.rowWeights = (rows.length < 1) ? new double[]{1.0D} : rows;
        this.colWeights = (columns.length < 1) ? new double[]{1.0D} : columns;

        double sumWeight = 0.0d;

        for (int i = 0; i < colWeights.length; i++) {
            sumWeight += colWeights[i];
        }

        cells = new Component[rowWeights.length][colWeights.length];

        rowWeightSum = 0.0d;
        colWeightSum = sumWeight;

        // Caps the preferred width only; layoutContainer still uses the full container width.
        maxWidth = 550;
        gaps = null;
        totalGap = 0;
    }


    /**
     * Gets maximum height cell in first row
     * @return height in pixels
     */
    public final int maxRowHeight() {
        int maxRowHeight = 0;

        for (int j = 0; j < cells[0].length; j++) {
            if (cells[0][j] != null) {
                maxRowHeight = Math.max(maxRowHeight,
                        cells[0][j].getPreferredSize().height);
            }
        }

        return maxRowHeight;
    }


    public final void setGaps(final int[] gapSizes) {
        // Cloned, so later changes to the caller's array have no effect. gaps[0] is the top
        // margin, and gaps[i+1] follows row i.
        gaps = (int[]) gapSizes.clone();
    }


    public final void addLayoutComponent(final String location, final Component function) {
        Component function2 = function;
        // The location is parsed as a row index. An out-of-range row, or a row with no free cell,
        // drops the component without notice.
        int index = StringUtils.toInt((Object) location);

        // the location is the row index; the component takes the first free cell
        if ((index >= 0) && (index < cells.length)) {
            for (int i = 0; i < cells[index].length; i++) {
                if (cells[index][i] == null) {
                    cells[index][i] = function2;
                    break;
                }
            }
        }
    }


    /**
     * Lays this Container's components out proportionally relative to
     * the container's size.
     * @param well Container containing components to layout.
     * @see #preferredLayoutSize
     */
    public final void layoutContainer(final Container well) {
        int currentY = 0;

        if ((gaps != null) && (gaps.length > 0)) {
            currentY = gaps[0];
        }

        int fullHeight = well.getSize().height - totalGap;

        for (int i = 0; i < cells.length; i++) {
            boolean found = false;

            // Example: weights {1,3}, both rows visible, height 400, no gaps: rowWeightSum is 4,
            // giving rows of 100 and 300.
            int rowHeight = (int) ((rowWeights[i] / rowWeightSum) *
                fullHeight);
            int currentX = 0;
            int currentCellWidth = 0;
            Component lastSeen = null;

            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] == null) {
                    continue;
                }

                found = found || cells[i][j].isVisible();

                // an invisible cell widens the last component placed in this row
                if ((lastSeen == null) ||
                        (cells[i][j].isVisible())) {
                    lastSeen = cells[i][j];
                    // Example: column weights {1,1} in a 300-wide container give 150 each.
                    currentCellWidth = (int) ((colWeights[j] / colWeightSum) *
                        well.getSize().width);
                } else {
                    // Moves back to the previous component's x and widens it by this column, so
                    // the previous component is placed again over both cells.
                    currentX -= currentCellWidth;
                    currentCellWidth += (int) ((colWeights[j] / colWeightSum) *
                            well.getSize().width);
                }

                lastSeen.setBounds(currentX, currentY, currentCellWidth,
                    rowHeight);

                lastSeen.doLayout();

                // move cursor right
                currentX += currentCellWidth;
            }

            // stretch the last component to the right edge of the container
            if (lastSeen != null) {
                // This also absorbs the pixels lost to the int casts above.
                lastSeen.setSize(well.getSize().width -
                    lastSeen.getLocation().x, lastSeen.getSize().height);

                lastSeen.doLayout();
            }

            // only rows with a visible component take up space
            if (found) {
                currentY += rowHeight;

                if ((gaps != null) && (i < (gaps.length - 1))) {
                    currentY += gaps[i + 1];
                }
            }
        }

        return;
    }


    /**
     * Determines the minimum size of ComponentGrid, which is the same as
     * its preferred size.
     * @param well Container to be laid out
     * @return the preferred layout size
     * @see #preferredLayoutSize
     */
    public final Dimension minimumLayoutSize(final Container well) {
        return preferredLayoutSize(well);
    }


    /**
     * Determines the preferred size of ComponentGrid: the width of the
     * widest weighted row (at most maxWidth) and the height of all rows with
     * a visible component, each weighted by the first row's maximum height,
     * plus the gaps.
     * @param well Container to be laid out
     * @return preferred width and height
     */
    public final Dimension preferredLayoutSize(final Container well) {
        Dimension result = new Dimension();
        final int maxHeight = maxRowHeight();
        rowWeightSum = 0.0d;
        totalGap = 0;

        if ((gaps != null) && (gaps.length > 0)) {
            totalGap = gaps[0];
        }

        for (int i = 0; i < cells.length; i++) {
            boolean found = false;
            int rowWidth = 0;

            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] == null) {
                    continue;
                }

                found = found || cells[i][j].isVisible();

                // Each cell adds weight times preferred width; weight 2 with 100 preferred adds
                // 200.
                rowWidth += (int) (colWeights[j] *
                    cells[i][j].getPreferredSize().width);
            }

            if (found) {
                // Every row is sized from the first row's tallest cell, not from its own cells.
                result.height += (int) (rowWeights[i] * maxHeight);
                rowWeightSum += rowWeights[i];

                if (gaps != null) {
                    if (i < (gaps.length - 1)) {
                        result.height += gaps[i + 1];
                        totalGap += gaps[i + 1];
                    }
                }
            }

            result.width = Math.max(result.width, rowWidth);
        }
        result.width = Math.min(result.width, maxWidth);

        return result;
    }


    /**
     * This is called when the passed component is removed from
     * the container. Only the first matching cell is cleared.
     * @param comp the passed component
     */
    public final void removeLayoutComponent(final Component comp) {
        boolean found = false;

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] == comp) {
                    cells[i][j] = null;
                    found = true;

                    break;
                }
            }

            if (found) {
                break;
            }
        }
    }
}
