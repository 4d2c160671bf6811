/*
 * Holds a grid of columns and rows, each with a stable id, plus arrow links, couplings between
 * styled components, and labels drawn over the grid. Callers pass 1-based positions, which are
 * checked and turned into ids. A cell is looked up as the row's entry for a column id, so
 * reordering or inserting lines leaves cells and links attached to the same lines. getModel builds
 * a deep copy and re-points couplings, combo widgets and overlay items at the copied objects, and
 * refresh builds peers on that copy. writeObject and readObject carry the transient ids and
 * rebuild peers and layouts when a table is read.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public final class TableStyle implements Serializable, Duplicable {

    /**
     * Source of fonts, colors and numeric settings that addLink, appendCoupling and addLabel copy
     * into new items; getModel gives the copy its own instance.
     */
    public ReportStyle style = new ReportStyle();
    /**
     * Holds the header labels and the default fixed row and column counts; init builds a new one
     * from the label arrays.
     */
    public LineStyle layout;
    /**
     * Null after init. getModel re-points its items that refer to columns, rows, components or
     * combo widgets at the copied ones.
     */
    ItemList overlays;
    /**
     * Only the first linkCount slots are used, packed with no gaps, and the rest is spare capacity
     * grown by appendLink; readObject relies on this packing to recount linkCount.
     */
    ArrowConnector[] links;
    /**
     * Kept at exact length: each add or remove allocates a new array, unlike links.
     */
    Relationship[] couplings;
    ImageAnnotation[] labels;

    /**
     * Index i holds the column at position i + 1; cells and links store its id, not its position.
     */
    public TableColumn2[] columns;
    /**
     * Index i holds the row at position i + 1; cells and links store its id, not its position.
     */
    public FontSetList[] rows;
    public int mergeCount;

    /**
     * Values below 1 make getFixedRows and getFixedColumns fall back to the layout; positive
     * values are shifted by insertRow, insertColumn, removeRow and removeColumn so that the same
     * lines stay fixed.
     */
    int fixedRows, fixedColumns;
    /**
     * Last id handed out to a column; ids start at 1, and readObject raises it to the largest id
     * read so new columns never reuse one.
     */
    private transient int columnSeq;
    /**
     * Last id handed out to a row, kept like columnSeq.
     */
    private transient int rowSeq;
    /**
     * Reset in init and raised in readObject to the largest label key.
     */
    transient int connectorSeq;
    /**
     * Number of used slots in links; it is transient, so readObject recounts it.
     */
    transient int linkCount;

    // the first fixed positions must stay in place, every other position must appear in the order
    private static void validateOrder(int[] order, int fixed) {
        for (int i = 1; i <= fixed; i++) {
            if (order[i - 1] != i) {
                throw new ArgumentException(KernResources.getFormattedProperty("tabExc122",
                        String.valueOf(i), String.valueOf(order[i - 1])));
            }
        }
        final int l = order.length;
        for (int value = fixed + 1; value <= l; value++) {
            boolean found = false;
            for (int j = 0; j < l; j++) {
                if (value == order[j]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc123",
                        String.valueOf(value)));
            }
        }
    }

    /**
     * Starts as a one-by-one grid with no labels; an InstantiationException from init is logged
     * and not rethrown.
     */
    public TableStyle() {
        try {
            init(1, 1, new String[0], new String[0]);
        } catch (InstantiationException ie) {
            Logger2.getInstance().logThrowable(ie, 4);
        }
    }

    public final ItemList getOverlays() {
        return overlays;
    }

    public final LineStyle getLayout() {
        return layout;
    }

    public final int getFixedColumns() {
        // A positive count set on this table takes precedence; otherwise the layout's count
        // applies.
        return fixedColumns < 1 ? layout.getFixedColumns() : fixedColumns;
    }

    public final int getFixedRows() {
        return fixedRows < 1 ? layout.getFixedRows() : fixedRows;
    }

    public final ReportStyle getStyle() {
        return style;
    }

    /**
     * Walks every cell by position, then the used links, the couplings and the labels. Cells,
     * their child shapes and the labels take the main font, while links and couplings take the
     * alternate font; all items except the cells also take the black color.
     */
    public final void applyStyle(boolean applyLayout) {
        // Nothing happens unless applyLayout is set; null cells are skipped.
        if (applyLayout) {
            for (int c = 1, C = countColumns(); c <= C; c++) {
                for (int r = 1, R = countRows(); r <= R; r++) {
                    TextCell cell = getCell(r, c);

                    // update cell change listener
                    if (cell != null) {
                        cell.setFont(style.font);
                    }
                    // The combo widget reports its changes to the cell that holds it; the listener
                    // is set again here.
                    if (cell != null && cell.widget != null)
                        cell.widget.setChangeListener(cell);

                    if (cell == null) continue;
                    for (int i = 0; i < cell.getChildCount(); ++i) {
                        ImageShape child = cell.getChild(i);
                        child.setFont(style.font);
                        child.setTextColor(style.colorBlack);

                        // re-apply image properties
                        child.rescaleImages();
                    }
                }
            }
            // Only the first getLinkCount slots hold links; the remaining slots are spare
            // capacity.
            for (int l = 0, L = getLinkCount(); l < L; ++l) {
                links[l].setFont(style.fontAlt);
                links[l].setTextColor(style.colorBlack);
            }
            for (int c = 0, C = couplings.length; c < C; ++c) {
                Relationship coupling = couplings[c];
                coupling.setFont(style.fontAlt);
                coupling.setTextColor(style.colorBlack);
            }
            for (int l = 0, L = labels.length; l < L; ++l) {
                ImageAnnotation label = labels[l];
                label.setFont(style.font);
                label.setTextColor(style.colorBlack);
            }
        }
    }

    /**
     * Grid size is the data count plus one line per label, so rows 2 with one row label gives 3
     * rows. A total below 1 in either direction throws before any field is changed.
     */
    public final void init(int rows, int cols, String[] rowLabels, String[] colLabels) throws InstantiationException {
        final int l1 = rowLabels == null ? 0 : rowLabels.length,
                l2 = colLabels == null ? 0 : colLabels.length;
        final int r = rows + l1;
        if (r < 1) throw new InstantiationException(KernResources.getProperty("tabExc124"));
        final int c = cols + l2;
        if (c < 1) throw new InstantiationException(KernResources.getProperty("tabExc102"));

        // The layout is built from the style font, so style must be set before init runs.
        layout = new LineStyle(rowLabels, colLabels, style.font);

        overlays = null;

        columns = new TableColumn2[c];
        this.rows = new FontSetList[r];
        links = new ArrowConnector[0];
        linkCount = 0;
        mergeCount = 0;
        labels = new ImageAnnotation[0];
        couplings = new Relationship[0];

        // Sequences restart so the new lines get ids 1..r and 1..c in position order.
        rowSeq = columnSeq = connectorSeq = 0;

        for (int icol = 0; icol < c; ++icol)
            columns[icol] = new TableColumn2(++columnSeq);

        for (int irow = 0; irow < r; ++irow)
            this.rows[irow] = new FontSetList(++rowSeq);

    }

    /**
     * Sets the shown state on whichever of the four listed types element is: peer visibility, the
     * dirty flag or setShown. Any other object, null included, is ignored.
     */
    public static void setActive(Object element, boolean active) {
        if (element instanceof StyledComponent) {
            ((StyledComponent) element).peer.setVisible(active);
        } else if (element instanceof TableLine) {
            ((TableLine) element).dirty = active;
        } else if (element instanceof ComboField) {
            ((ComboField) element).setShown(active);
        } else if (element instanceof LineStyle) {
            ((LineStyle) element).dirty = active;
        }
    }

    /**
     * Positions are checked first, so a bad index throws ArgumentException before any connector
     * exists. The connector stores row and column ids, so it stays attached when lines move; a
     * failed construction is logged and rethrown as ArgumentException.
     */
    public final ArrowConnector addLink(int iRow1, int iCol1, int iRow2, int iCol2) {
        checkRow(iRow1, false);
        checkColumn(iCol1, false);
        checkRow(iRow2, false);
        checkColumn(iCol2, false);
        ArrowConnector link = null;
        try {
            link = new ArrowConnector(
                    getRow(iRow1).id, getColumn(iCol1).id,
                    getRow(iRow2).id, getColumn(iCol2).id,
                    style.fontAlt, style.font);
        } catch (InstantiationException ie) {
            Logger2.getInstance().logThrowable(ie, 4);
            throw new ArgumentException(ie.getMessage());
        }
        // The new connector takes its segment count, percentages, depth and widths from the
        // current style settings.
        link.setSegmentCount(style.alignByte);
        link.setFirstPercent(style.marginX);
        link.setSecondPercent(style.marginY);
        link.setThirdPercent(style.widthPercent);
        link.setFourthPercent(style.heightPercent);
        link.setDepth(style.radiusByte);
        link.setLineWidth(style.weightByte);
        link.setArrowWidth(style.borderWidth);
        appendLink(link);
        // A locked style leaves the new connector's peer disabled.
        link.peer.setEnabled(!style.locked);
        return link;
    }

    public final int getLinkCount() {
        return linkCount;
    }

    /**
     * Matches with equals, shifts the later links down one slot and clears the freed last slot so
     * the used part stays packed. A null link skips the loop and returns false.
     */
    public final boolean removeLink(ArrowConnector link) {
        boolean found = false;
        final int last = link == null ? 0 : getLinkCount();
        for (int i = 0; i < last; ++i) {
            if (found = links[i].equals(link)) {
                System.arraycopy(links, i + 1, links, i, last - i - 1);
                linkCount -= 1;
                links[linkCount] = null;
                break;
            }
        }
        return found;
    }

    public final ArrowConnector getLink(int index) {
        // Out-of-range indices give null instead of throwing.
        return index < 0 || index >= linkCount ? null : links[index];
    }

    /**
     * Positions are turned into ids first. A connector holds the row id in startColumnId and
     * endColumnId and the column id in startRowId and endRowId, as addLink passes them and as
     * isConnectable and getLinksFor read them. Only an exact match of both ends in the given
     * direction is returned; otherwise the result is null.
     */
    public final ArrowConnector findLink(int fRow, int fCol, int tRow, int tCol) {
        checkRow(fRow, false);
        checkColumn(fCol, false);
        checkRow(tRow, false);
        checkColumn(tCol, false);
        fRow = getRow(fRow).id;
        fCol = getColumn(fCol).id;
        tRow = getRow(tRow).id;
        tCol = getColumn(tCol).id;
        ArrowConnector aConnector = null;
        for (int l = 0, L = getLinkCount(); l < L; ++l) {
            ArrowConnector tmp = links[l];
            if (tmp.startColumnId == fRow && tmp.startRowId == fCol && tmp.endColumnId == tRow && tmp.endRowId == tCol) {
                aConnector = tmp;
                break;
            }
        }
        return aConnector;
    }

    /**
     * Check if the specified link connects two resizable lines.
     */
    public final boolean isConnectable(ArrowConnector link) {
        // Each end's row and column must be found and have resizable set. count reaches 4 only
        // when both row ids and both column ids match a line; a link whose ends share a row counts
        // that row twice in one pass. Any id not found leaves count below 4 and gives false.
        boolean connectable = link != null;

        if (connectable) {
            int count = 0;
            for (int r = 0, R = rows.length; r < R && count < 2; ++r) {
                FontSetList row = rows[r];
                if (row.id == link.startColumnId) {
                    connectable &= row.resizable;
                    ++count;
                }
                if (row.id == link.endColumnId) {
                    connectable &= row.resizable;
                    ++count;
                }
            }
            for (int c = 0, C = columns.length; c < C && count < 4; ++c) {
                TableColumn2 column = columns[c];
                if (column.id == link.startRowId) {
                    connectable &= column.resizable;
                    ++count;
                }
                if (column.id == link.endRowId) {
                    connectable &= column.resizable;
                    ++count;
                }
            }
            connectable &= count == 4;
        }

        return connectable;
    }

    /**
     * Returns the first and last position of the run of cells around the anchor that carry the
     * same primary text, along a column when vertical and along a row otherwise. A missing, hidden
     * or textless anchor gives {anchor, anchor}. Example, horizontal with four resizable, dirty
     * columns: texts B, A, A, A and anchor 3 give 2 on the backward pass (column 1 differs) and 4
     * on the forward pass (stops at bound 5), so {2, 4}.
     */
    public final int[] getSpanRange(boolean vertical, int anchorRow, int anchorColumn) {
        TableColumn2 column = getColumn(anchorColumn);
        FontSetList row = getRow(anchorRow);
        TextCell anchor = getCell(anchorRow, anchorColumn);
        int bound = 0;
        int current = vertical ? anchorRow : anchorColumn;
        int[] range = {current, current};

        if (anchor == null || !anchor.visible || anchor.primaryText == null) return range;

        int increment = -1;
        final String content = anchor.primaryText;
        // For a vertical run in a fixed column, the backward scan stops before the layout's fixed
        // rows, and likewise for a horizontal run in a fixed row; elsewhere the bound stays 0, so
        // the scan may reach position 1.
        if (vertical && anchorColumn <= getFixedColumns()) {
            bound = this.layout.getFixedRows();
        } else if (!vertical && anchorRow <= getFixedRows()) {
            bound = layout.getFixedColumns();
        }
        // When the anchor lies at or before the bound, the bound moves to just before it, so the
        // first step already ends the backward pass.
        if (bound >= current) bound = current - 1;

        // scan backwards first, then forwards; the span ends at the first
        // cell that is missing, hidden, not dirty or has other content
        for (int b = 0; b < 2; b++) {
            int k = current;

            // current moves before each test, so the anchor itself is never compared; k keeps the
            // last matching position.
            while ((current += increment) != bound) {
                if (vertical) {
                    row = getRow(current);
                } else {
                    column = getColumn(current);
                }
                // Lines without resizable set are stepped over, so they neither join a run nor end
                // it.
                if (vertical && !row.resizable ||
                        !vertical && !column.resizable) continue;
                // For a vertical scan the row changes while the column stays the anchor's; for a
                // horizontal scan the reverse.
                TextCell cell = row.findFont(column.id);

                if (cell == null ||
                        cell.primaryText == null ||
                        !cell.visible ||
                        (vertical ? !row.dirty : !column.dirty) ||
                        !content.equals(cell.primaryText)) break;

                k = current;
            }
            range[b] = k;
            // Second pass: restart at the anchor and walk forward until one past the last line.
            current = vertical ? anchorRow : anchorColumn;
            increment = 1;
            bound = vertical ? countRows() + 1 : countColumns() + 1;
        }
        return range;
    }

    /**
     * Adds up the combo widgets and child shapes held by cells, so empty cells add nothing. The
     * total sizes the item arrays in collectColumnItems, collectRowItems and getModel.
     */
    public final int countCells() {
        int toret = 0;
        for (int c = 1, C = countColumns(); c <= C; ++c) {
            for (int r = 1, R = countRows(); r <= R; ++r) {
                TextCell cell = getCell(r, c);
                if (cell != null) {
                    if (cell.widget != null) ++toret;
                    toret += cell.getChildCount();
                }
            }
        }
        return toret;
    }

    public final TextCell getCell(int row, int column) {
        checkColumn(column, false);
        checkRow(row, false);
        // Null when the row holds no cell for that column's id; positions out of range throw
        // ArgumentException.
        return getRow(row).findFont(getColumn(column).id);
    }

    /**
     * Tries in order: the cell's own foreground color; the row's color when the row is not visible
     * or the column is fixed; the column's color when the column is not visible or the row is
     * fixed. Failing those, it uses light gray for any fixed row or column and the background
     * color elsewhere. Example: an uncolored cell at row 1, column 3, with one fixed row and no
     * line colors, gives light gray.
     */
    public final Color resolveColor(TextCell cell, final int row, final int column) {
        Color color = cell == null ? null : cell.foregroundColor;
        if (color == null) {
            FontSetList rowO = getRow(row);
            if (rowO.getColor() != null && (!rowO.visible || column <= getFixedColumns())) {
                color = rowO.getColor();
            }
        }
        if (color == null) {
            TableColumn2 columnO = getColumn(column);
            if (columnO.getColor() != null && (!columnO.visible || row <= getFixedRows())) {
                color = columnO.getColor();
            }
        }
        if (color == null) {
            color = column <= getFixedColumns() ?
                    style.lightGrayColor :
                    row <= getFixedRows() ?
                            style.lightGrayColor :
                            style.backgroundColor;
        }
        return color;
    }

    public final int countColumns() {
        return columns.length;
    }

    public final int countRows() {
        return rows.length;
    }

    /**
     * Counts columns with resizable set; the loop body is empty and the sum happens in the update
     * clause.
     */
    public final int countVisibleColumns() {
        int cnt = 0;
        for (int i = 0, l = columns.length; i < l; cnt += columns[i++].resizable ? 1 : 0) ;
        return cnt;
    }

    /**
     * Counts rows with resizable set, summing in the loop's update clause.
     */
    public final int countVisibleRows() {
        int cnt = 0;
        for (int i = 0, l = rows.length; i < l; cnt += rows[i++].resizable ? 1 : 0) ;
        return cnt;
    }

    /**
     * index may be one past the last column to append. The new column gets the next id and has no
     * cells yet.
     */
    public final TableColumn2 addColumn(final int index) {
        checkColumn(index, true);
        TableColumn2 column = new TableColumn2(++columnSeq);
        insertColumn(column, index);
        return column;
    }

    /**
     * Valid positions are 1..countColumns, or up to one past that when allowNew is set for
     * inserting.
     */
    public final void checkColumn(final int index, boolean allowNew) {
        if (index < 1 || index > countColumns() + (allowNew ? 1 : 0)) {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc106",
                    String.valueOf(index)));
        }
    }

    /**
     * Gathers the links with either end in the column, then each cell's combo widget and child
     * shapes from top to bottom, then through expandItems the couplings attached to any of those
     * components. The array is sized for every link, widget and shape, which is an upper bound;
     * expandItems keeps only the first lastUsed entries.
     */
    public final Object[] collectColumnItems(final int index) {
        checkColumn(index, false);
        Object[] objects = new Object[linkCount + countCells()];
        int lastUsed = 0;
        for (int l = 0, L = getLinkCount(); l < L; ++l) {
            ArrowConnector link = links[l];
            // A link's column ids are held in startRowId and endRowId.
            if (getColumnIndex(link.startRowId) != index &&
                    getColumnIndex(link.endRowId) != index) continue;
            objects[lastUsed++] = link;
        }
        for (int row = 1, R = countRows(); row <= R; ++row) {
            TextCell cell = getCell(row, index);
            if (cell == null) continue;
            if (cell.widget != null)
                objects[lastUsed++] = cell.widget;

            for (int i = 0; i < cell.getChildCount(); ++i) {
                objects[lastUsed++] = cell.getChild(i);
            }
        }
        return expandItems(objects, lastUsed);
    }

    public final TableColumn2 getColumn(final int index) {
        checkColumn(index, false);
        return columns[index - 1];
    }

    /**
     * Adds scale for columns that have resizable set and a row field below 1; if no column
     * qualifies, the sum is 0.
     */
    public final double sumColumnWidths() {
        double total = 0d;
        for (int i = 0, l = columns.length; i < l; ++i) {
            TableColumn2 col = columns[i];
            if (!col.resizable || col.row >= 1) continue;
            total += col.scale;
        }
        return total;
    }

    /**
     * order[i] names the old position placed at position i + 1, so {1, 3, 2} swaps the last two of
     * three columns. Only the position array changes; cells and links stay correct because they
     * refer to ids.
     */
    public final void reorderColumns(final int[] order) {
        final int l = order == null ? 0 : order.length;
        if (l != columns.length)
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc107", String.valueOf(l)));

        validateOrder(order, layout.getFixedColumns());
        for (int i = 0; i < l; checkColumn(order[i++], false)) ;
        TableColumn2[] dd = new TableColumn2[l];
        for (int i = 0; i < l; ++i) {
            dd[i] = columns[order[i] - 1];
        }
        columns = dd;
    }

    /**
     * The coupling takes the alternate font here and its spacing in appendCoupling; an
     * InstantiationException from the Relationship constructor reaches the caller.
     */
    public final Relationship addCoupling(StyledComponent source, StyledComponent destination,
                                          byte fromSide, byte toSide) throws InstantiationException {
        Relationship coupling = new Relationship(source, destination, fromSide, toSide, style.fontAlt);
        appendCoupling(coupling);
        return coupling;
    }

    public final int getCouplingCount() {
        return couplings.length;
    }

    /**
     * Unlike removeLink and removeLabel, an absent or null coupling throws ArgumentException,
     * whose message lists its start, end and both sides. A match is found with equals and dropped
     * by copying the array around it.
     */
    public final void removeCoupling(Relationship coupling) {
        int index = -1;
        final int l = coupling == null ? 0 : couplings.length;
        for (int i = 0; i < l; ++i) {
            if (couplings[i].equals(coupling)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            Relationship[] others = new Relationship[l - 1];
            System.arraycopy(couplings, 0, others, 0, index);
            System.arraycopy(couplings, index + 1, others, index, l - index - 1);
            couplings = others;
        } else {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc142",
                    coupling == null ? "null" : new StringBuffer().
                            append("[").
                            append(coupling.startElement).
                            append("/").
                            append(coupling.endElement).
                            append("/").
                            append(coupling.fromSide).
                            append("/").
                            append(coupling.toSide).
                            append("]").
                            toString()));
        }
    }

    public final Relationship getCoupling(final int index) {
        return index < 0 || index >= couplings.length ? null : couplings[index];
    }

    /**
     * Both components and both sides must match, direction included; a null source or destination
     * gives null without scanning.
     */
    public final Relationship findCoupling(StyledComponent source, StyledComponent destination,
                                           byte fromSide, byte toSide) {
        Relationship relationship = null;
        final int l = source == null || destination == null ? 0 : couplings.length;
        for (int i = 0; i < l; ++i) {
            Relationship current = couplings[i];
            if (
                    (source.equals(current.startElement))
                            && (destination.equals(current.endElement))
                            && current.fromSide == fromSide
                            && current.toSide == toSide) {
                relationship = current;
                break;
            }
        }
        return relationship;
    }

    public final int getLabelCount() {
        return labels.length;
    }

    /**
     * Matches by equals and drops the label by copying the array around it; a null or absent label
     * returns false.
     */
    public final boolean removeLabel(ImageAnnotation label) {
        boolean found = false;
        final int l = label == null ? 0 : labels.length;
        for (int i = 0; i < l; i++) {
            if (found = labels[i].equals(label)) {
                ImageAnnotation[] tmp = new ImageAnnotation[l - 1];
                System.arraycopy(labels, 0, tmp, 0, i);
                System.arraycopy(labels, i + 1, tmp, i, l - i - 1);
                labels = tmp;
                break;
            }
        }
        return found;
    }

    public final ImageAnnotation getLabel(final int index) {
        return index < 0 || index >= labels.length ? null : labels[index];
    }

    /**
     * Looks up a label by its key and returns null when none has that key; readObject restores the
     * keys from the stream.
     */
    public final ImageAnnotation findLabelById(final int id) {
        ImageAnnotation label = null;
        for (int i = 0, l = labels.length; i < l; ++i) {
            if (labels[i].key != id) continue;
            label = labels[i];
            break;
        }
        return label;
    }

    /**
     * index may be one past the last row to append. The new row gets the next id and has no cells
     * yet.
     */
    public final FontSetList addRow(final int index) {
        checkRow(index, true);
        FontSetList row = new FontSetList(++rowSeq);
        insertRow(row, index);
        return row;
    }

    /**
     * Valid positions are 1..countRows, or up to one past that when allowNew is set for inserting.
     */
    public final void checkRow(final int index, boolean allowNew) {
        if (index < 1 || index > countRows() + (allowNew ? 1 : 0)) {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc105",
                    String.valueOf(index)));
        }
    }

    /**
     * rIndex 0 selects every used link; any other row position selects only links whose two ends
     * lie on that row. Without optimize the selection is copied in stored order. With optimize,
     * links that run toward a higher column come first, by end column from the last column down,
     * then the rest by end column upward. Only end columns past the layout's fixed columns are
     * visited, and unfilled slots of out stay null.
     */
    public final ArrowConnector[] getLinksFor(final int rIndex, boolean optimize) {
        ArrowConnector[] out, lds;
        if (linkCount > 0) {
            lds = new ArrowConnector[linkCount];
            int last = rIndex == 0 ? linkCount : 0;
            if (rIndex == 0) {
                // For rIndex 0 the stored array is read directly; last already covers its used
                // part.
                lds = this.links;
            }
            if (rIndex != 0) {
                checkRow(rIndex, false);
                for (int l = 0; l < linkCount; ++l) {
                    ArrowConnector link = this.links[l];
                    // Equal startColumnId and endColumnId means both ends lie on one row, since
                    // these hold row ids.
                    if (link.startColumnId != link.endColumnId) continue;
                    if (rowIndexOf(link.startColumnId) != rIndex) continue;
                    lds[last++] = link;
                }
            }

            out = new ArrowConnector[last];
            if (optimize) {
                int index = 0;
                final int C = columns.length;
                final int fixedCols = layout.getFixedColumns();
                // Example with five columns and one fixed: links 2→4, 3→5 and 4→2 come out as 3→5,
                // 2→4, then 4→2.
                for (int i = C; i > fixedCols; --i) {
                    for (int j = 0; j < last; ++j) {
                        ArrowConnector l = lds[j];
                        int fromCol = getColumnIndex(l.startRowId);
                        int toCol = getColumnIndex(l.endRowId);
                        if (toCol != i || !(fromCol < toCol)) continue;
                        out[index++] = l;
                    }
                }
                for (int i = fixedCols + 1; i <= C; ++i) {
                    for (int j = 0; j < last; ++j) {
                        ArrowConnector l = lds[j];
                        int fromCol = getColumnIndex(l.startRowId);
                        int toCol = getColumnIndex(l.endRowId);
                        if (toCol != i || !(fromCol >= toCol)) continue;
                        out[index++] = l;
                    }
                }
            } else {
                System.arraycopy(lds, 0, out, 0, last);
            }
        } else {
            out = new ArrowConnector[0];
        }
        return out;
    }

    /**
     * Same gathering as collectColumnItems, for one row: links with either end on it, then each
     * cell's widget and child shapes from left to right, then the attached couplings.
     */
    public final Object[] collectRowItems(final int index) {
        checkRow(index, false);
        Object[] objects = new Object[linkCount + countCells()];
        int lastUsed = 0;
        for (int l = 0; l < linkCount; ++l) {
            ArrowConnector link = links[l];
            if (rowIndexOf(link.startColumnId) != index &&
                    rowIndexOf(link.endColumnId) != index) continue;
            objects[lastUsed++] = link;
        }
        for (int column = 1, C = countColumns(); column <= C; ++column) {
            TextCell cell = getCell(index, column);
            if (cell == null) continue;
            if (cell.widget != null)
                objects[lastUsed++] = cell.widget;

            for (int i = 0; i < cell.getChildCount(); ++i) {
                objects[lastUsed++] = cell.getChild(i);
            }
        }
        return expandItems(objects, lastUsed);
    }

    public final FontSetList getRow(final int index) {
        checkRow(index, false);
        return rows[index - 1];
    }

    /**
     * Adds scale for rows that have resizable set and a row field below 1; if no row qualifies,
     * the sum is 0.
     */
    public final double sumRowHeights() {
        double total = 0d;
        for (int i = 0, l = rows.length; i < l; ++i) {
            FontSetList row = rows[i];
            if (!row.resizable || row.row >= 1) continue;
            total += row.scale;
        }
        return total;
    }

    /**
     * order[i] names the old row position placed at position i + 1. The first fixed rows must stay
     * in place, and only the position array changes.
     */
    public final void reorderRows(final int[] order) {
        final int l = order == null ? 0 : order.length;
        if (l != rows.length)
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc108", String.valueOf(l)));

        validateOrder(order, layout.getFixedRows());
        for (int i = 0; i < l; checkRow(order[i++], false)) ;
        FontSetList[] dd = new FontSetList[l];
        for (int i = 0; i < l; ++i) {
            dd[i] = rows[order[i] - 1];
        }
        rows = dd;
    }

    /**
     * Copies out the couplings that start or end at node, compared with equals; null gives an
     * empty array. aux has room for every coupling and is then trimmed to the count found.
     */
    public final Relationship[] getCouplingsOf(StyledComponent node) {
        Relationship[] ret;
        if (node == null) {
            ret = new Relationship[0];
        } else {
            Relationship[] aux = new Relationship[couplings.length];
            int l = 0;
            for (int i = 0, L = couplings.length; i < L; ++i) {
                Relationship relationship = couplings[i];
                if (node.equals(relationship.startElement) || node.equals(relationship.endElement))
                    aux[l++] = relationship;
            }
            ret = new Relationship[l];
            System.arraycopy(aux, 0, ret, 0, l);
        }
        return ret;
    }

    /**
     * Resets, disposes or releases every owned item and nulls the references, including the
     * layout's label and cell arrays. Afterwards the arrays, layout and style are null, and init
     * reads style.font, so the object cannot be set up again through init.
     */
    final void clear() {
        if (overlays != null) {
            if (overlays.items != null) {
                for (int i = 0; i < overlays.items.length; i++) {
                    overlays.items[i].reset();
                    overlays.items[i] = null;
                }
                overlays.items = null;
            }
            overlays = null;
        }
        if (layout != null) {
            layout.color = null;
            layout.font = null;
            layout.overrideColor = null;
            if (layout.rowLabels != null) {
                for (int i = 0; i < layout.rowLabels.length; i++) {
                    layout.rowLabels[i] = null;
                }
                layout.rowLabels = null;
            }
            if (layout.columnLabels != null) {
                for (int i = 0; i < layout.columnLabels.length; i++) {
                    layout.columnLabels[i] = null;
                }
                layout.columnLabels = null;
            }
            if (layout.rowCells != null) {
                for (int i = 0; i < layout.rowCells.length; i++) {
                    layout.rowCells[i].dispose();
                    layout.rowCells[i] = null;
                }
                layout.rowCells = null;
            }
            if (layout.columnCells != null) {
                for (int i = 0; i < layout.columnCells.length; i++) {
                    layout.columnCells[i].dispose();
                    layout.columnCells[i] = null;
                }
                layout.columnCells = null;
            }
            layout = null;
        }
        if (style != null)
            style = null;
        // Only the used link slots hold objects; the spare slots are already null.
        for (int i = 0, l = getLinkCount(); i < l; ++i) {
            links[i].release();
            links[i] = null;
        }
        linkCount = 0;
        links = null;
        for (int i = 0, l = couplings.length; i < l; ++i) {
            couplings[i].release();
            couplings[i] = null;
        }
        couplings = null;
        for (int i = 0, l = labels.length; i < l; ++i) {
            labels[i].release();
            labels[i] = null;
        }
        labels = null;
        for (int i = 0, l = columns.length; i < l; ++i) {
            columns[i].reset();
            columns[i] = null;
        }
        columns = null;
        for (int i = 0, l = rows.length; i < l; ++i) {
            rows[i].reset();
            rows[i] = null;
        }
        rows = null;
    }

    /**
     * Grows links when full: a null or empty array becomes 10 slots and a full one doubles, so the
     * 11th link moves ten links into 20 slots. Null is ignored, and unlike addLink the link's
     * settings are left as they are.
     */
    public final void appendLink(ArrowConnector link) {
        if (link != null) {
            final int l = links == null ? 0 : links.length;
            if (l == 0) {
                links = new ArrowConnector[10];
            } else {
                if (linkCount >
                        l - 1) {
                    ArrowConnector[] lds = new ArrowConnector[Math.max(10, l << 1)];
                    System.arraycopy(links, 0, lds, 0, l);
                    links = lds;
                }
            }
            links[linkCount++] = link;
        }
    }

    /**
     * Does nothing for a null column or a position outside 1..count+1. Inserting inside the fixed
     * area raises a positive fixedColumns so that the same columns stay fixed; example: with fixed
     * 2, inserting at 1 gives fixed 3.
     */
    public final void insertColumn(TableColumn2 column, final int where) {
        final int l = columns.length;
        if (column != null && where > 0 && where <= l + 1) {
            final int boundedIndex = where - 1;
            TableColumn2[] dd = new TableColumn2[l + 1];
            System.arraycopy(columns, 0, dd, 0, boundedIndex);
            System.arraycopy(columns, boundedIndex, dd, boundedIndex + 1, l - boundedIndex);
            dd[boundedIndex] =
                    column;
            columns = dd;

            // adjust frozen column count if necessary
            if (fixedColumns > 0 && where <= fixedColumns) ++fixedColumns;
        }
    }

    /**
     * Sets the label's right inset from the style border width and appends it; null is ignored.
     */
    public final void addLabel(ImageAnnotation annotation) {
        if (annotation != null) {
            annotation.setRightInset(style.borderWidth);
            final int l = labels.length;
            ImageAnnotation[] anns = new ImageAnnotation[l + 1];
            System.arraycopy(labels, 0, anns, 0, l);
            anns[anns.length - 1] = annotation;
            labels = anns;
        }
    }

    /**
     * Sets the coupling's spacing from the style border width and appends it; the local array
     * shadows the field, so the field is reached through this. Null is ignored.
     */
    public final void appendCoupling(Relationship coupling) {
        if (coupling != null) {
            coupling.setSpacing(style.borderWidth);
            final int l = couplings.length;
            Relationship[] couplings = new Relationship[l + 1];
            System.arraycopy(this.couplings, 0, couplings, 0, l);
            couplings[couplings.length - 1] = coupling;
            this.couplings = couplings;
        }
    }

    /**
     * Does nothing for a null row or a position outside 1..count+1; inserting inside the fixed
     * area raises a positive fixedRows, as insertColumn does for columns.
     */
    public final void insertRow(FontSetList row, final int where) {
        final int l = rows.length;
        if (row != null && where > 0 && where <= l + 1) {
            final int boundedIndex = where - 1;
            FontSetList[] dd = new FontSetList[l + 1];
            System.arraycopy(rows, 0, dd, 0, boundedIndex);
            System.arraycopy(rows, boundedIndex, dd, boundedIndex + 1, l - boundedIndex);
            dd[boundedIndex] =
                    row;
            rows = dd;

            if (fixedRows > 0 && where <= fixedRows) ++fixedRows;
        }
    }

    /**
     * Removes the first column equal to the argument and lowers a positive fixedColumns when it
     * sat in the fixed area. Only the column array changes here; cells stored under its id and
     * links naming it are left as they are.
     */
    final void removeColumn(TableColumn2 column) {
        for (int i = 0, l = columns.length; i < l; ++i) {
            if (columns[i].equals(column)) {
                // The fixed check runs before the array changes, while the column's position can
                // still be found by its id.
                if (fixedColumns > 0 && getColumnIndex(column.id) <= fixedColumns) {
                    --fixedColumns;
                }

                TableColumn2[] cds = new TableColumn2[l - 1];
                System.arraycopy(columns, 0, cds, 0, i);
                System.arraycopy(columns, i + 1, cds, i, l - i - 1);
                columns = cds;
                break;
            }
        }

    }

    /**
     * Removes the first row equal to the argument and lowers a positive fixedRows when it sat in
     * the fixed area; only the row array changes here.
     */
    final void removeRow(FontSetList row) {
        for (int i = 0, l = rows.length; i < l; ++i) {
            if (rows[i].equals(row)) {
                if (fixedRows > 0 && rowIndexOf(row.id) <= fixedRows) {
                    --fixedRows;
                }
                FontSetList[] rms = new FontSetList[l - 1];
                System.arraycopy(rows, 0, rms, 0, i);
                System.arraycopy(rows, i + 1, rms, i, l - i - 1);
                rows = rms;
                break;
            }
        }
    }

    /**
     * Maps a column id to its 1-based position; 0 means no column has that id.
     */
    final int getColumnIndex(int column) {
        int idx = 0;
        for (int i = 0, l = columns.length; i < l; ++i) {
            if (columns[i].id != column) continue;
            idx = i + 1;
            break;
        }
        return idx;
    }

    /**
     * Maps a row id to its 1-based position; 0 means no row has that id.
     */
    final int rowIndexOf(int id) {
        int index = 0;
        for (int i = 0, l = rows.length; i < l; ++i) {
            if (rows[i].id != id) continue;
            index = i + 1;
            break;
        }
        return index;
    }

    /**
     * Returns the first lastUsed items followed by each coupling attached to any StyledComponent
     * among them, each coupling added once by identity. Example: a shape and a link that share one
     * coupling give the two items plus that coupling once.
     */
    private Object[] expandItems(Object[] items, int lastUsed) {
        // Clamps lastUsed so the copy never reads past the array.
        lastUsed = Math.min(lastUsed, items.length);
        Object[] aux = new Object[couplings.length];
        int index = 0;
        for (int i = 0; i < lastUsed; i++) {
            if (!(items[i] instanceof StyledComponent)) continue;
            Relationship[] rels = getCouplingsOf((StyledComponent) items[i]);
            for (int j = 0, l = rels.length; j < l; ++j) {
                boolean add = false;
                for (int k = 0; k < index; ++k) {
                    if (add = aux[k] == rels[j]) break;
                }
                if (!add) aux[index++] = rels[j];
            }
        }

        Object[] out = new Object[lastUsed + index];
        System.arraycopy(items, 0, out, 0, lastUsed);
        System.arraycopy(aux, 0, out, lastUsed, index);
        return out;
    }

    /**
     * True for the five listed element types; null and any other type give false.
     */
    static boolean isElement(Object obj) {
        return obj instanceof ItemList ||
                obj instanceof Cell ||
                obj instanceof TextCell ||
                obj instanceof StyledComponent ||
                obj instanceof ComboField;
    }

    /**
     * Extends isElement with TableLine.
     */
    boolean isElementOrLink(Object obj) {
        return isElement(obj) || obj instanceof TableLine;
    }

    static String typeName(Object item) {
        return item == null ? "null" : item.getClass().getName();
    }

    /**
     * Works on a deep copy from getModel and returns it. Child shapes are rebuilt; each combo
     * widget gets a new layout from GuiPlatform, the stored selection is applied only when
     * selectedIndex is below the item count, and the component's font is taken when none is set.
     * Then links, couplings and labels rebuild.
     */
    public final TableStyle refresh() {
        TableStyle model = (TableStyle) getModel();

        // render cells first
        for (int r = 0, R = model.countRows(); r < R; ++r) {
            FontSetList row = model.rows[r];
            // Only the cells a row actually holds are visited, in getFontCount order.
            for (int c = 0, C = row.getFontCount(); c < C; ++c) {
                TextCell cell = row.fonts[c];

                for (int i = 0, l = cell.children == null ? 0 : cell.children.length; i < l; ++i) {
                    cell.children[i].rebuild();
                }
                if (cell.widget != null) {
                    cell.widget.combo = GuiPlatform.getInstance().
                            createLayout(cell.widget, cell.widget.items);
                    if (cell.widget.items.length > cell.widget.selectedIndex)
                        cell.widget.combo.setSelectedIndex(cell.widget.selectedIndex);
                    if (cell.widget.font == null)
                        cell.widget.font = cell.widget.combo.getComponent().getFont();
                }
            }
        }

        // render embedded shapes second
        for (int l = 0, L = model.getLinkCount(); l < L; model.getLink(l++).rebuild()) ;
        for (int c = 0, C = model.couplings.length; c < C; model.getCoupling(c++).rebuild()) ;
        for (int l = 0, L = model.labels.length; l < L; model.getLabel(l++).rebuild()) ;

        return model;
    }

    /**
     * Draws the peers of the used links, then the couplings, then the labels; later ones paint
     * over earlier ones on the same Graphics.
     */
    public final void paint(Graphics g) {
        for (int l = 0, L = getLinkCount(); l < L; ++l) {
            ArrowConnector link = links[l];
            link.peer.paint(g);
        }
        for (int c = 0, C = couplings.length; c < C; ++c) {
            Relationship coupling = couplings[c];
            coupling.peer.paint(g);
        }
        for (int l = 0, L = labels.length; l < L; ++l) {
            ImageAnnotation label = labels[l];
            label.peer.paint(g);
        }
    }

    /**
     * Starts from a field-by-field clone and then replaces every array with copies of its items.
     * While copying, nodes pairs each original child shape, link, coupling and label with its
     * copy, and combos pairs each widget with its copy. These tables are then used to re-point
     * copied couplings and overlay items from originals to copies.
     */
    public final Duplicable getModel() {
        TableStyle model = null;
        try {
            model = (TableStyle) super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw ExceptionFactory.getInstance().wrapInternal(cnse);
        }

        final int cols = columns.length,
                rows = this.rows.length,
                cells = countCells();

        final int links = getLinkCount(),
                couplings = this.couplings.length,
                labels = this.labels.length;

        int itemCount = 0, comboCellItemCount = 0;
        // Sized from upper bounds, with countCells covering every widget and child shape; column 0
        // holds the original and column 1 the copy.
        StyledComponent[][] nodes = new StyledComponent[links + couplings + labels + cells][2];
        ComboField[][] combos = new ComboField[cells][2];


        model.columns = new TableColumn2[this.columns.length];
        for (int i = 0; i < this.columns.length; ++i) {
            model.columns[i] = (TableColumn2) columns[i].getModel();
        }

        model.rows = new FontSetList[this.rows.length];
        for (int j = 0; j < this.rows.length; ++j) {
            FontSetList row = this.rows[j];
            model.rows[j] = (FontSetList) row.getModel();
            int cnt = 0;
            // Cells are counted first, then copied in current column order, so the copied row
            // holds exactly the cells present.
            for (int k = 0; k < cols; ++k) {
                if (row.findFont(columns[k].id) != null) {
                    ++cnt;
                }
            }
            TextCell[] rowCells = new TextCell[cnt];
            for (int k = 0, last = 0; k < cols; ++k) {
                TextCell cell = row.findFont(columns[k].id);
                if (cell == null) continue;
                rowCells[last] = (TextCell) cell.getModel();
                if (cell.widget != null) {
                    // The copied widget reports to the copied cell and the copied cell owns it, so
                    // no listener links the copy to the original.
                    ComboField cbModel = (ComboField) cell.widget.copy();
                    cbModel.setChangeListener(rowCells[last]);
                    rowCells[last].setOwner(cbModel);
                    combos[comboCellItemCount][0] = cell.widget;
                    combos[comboCellItemCount++][1] = cbModel;
                }
                for (int l = 0; l < cell.getChildCount(); ++l) {
                    ImageShape childX = (ImageShape) cell.getChild(l).getModel();
                    childX.setOwner(rowCells[last]);
                    rowCells[last].addChild(childX, true);
                    nodes[itemCount][0] = cell.getChild(l);
                    nodes[itemCount++][1] =
                            childX;
                }
                ++last;
            }
            try {
                // A failure here is wrapped as an internal error, like a clone failure above.
                model.rows[j].setFonts(rowCells);
            } catch (CloneNotSupportedException cnse) {
                throw ExceptionFactory.getInstance().wrapInternal(cnse);
            }
        }

        // Cloning keeps the array's spare capacity; the used slots are then overwritten with
        // copies.
        model.links = this.links.clone();
        model.linkCount = this.linkCount;
        for (int l = 0; l < links; ++l) {
            model.links[l] = (ArrowConnector) getLink(l).getModel();
            nodes[itemCount][0] = getLink(l);
            nodes[itemCount++][1] =
                    model.links[l];
        }

        model.couplings = new Relationship[this.couplings.length];
        for (int c = 0; c < couplings; ++c) {
            Relationship coupling = getCoupling(c);
            model.couplings[c] = (Relationship) coupling.getModel();
            nodes[itemCount][0] = coupling;
            nodes[itemCount++][1] =
                    model.couplings[c];
        }

        model.labels = new ImageAnnotation[this.labels.length];

        for (int l = 0; l < labels; ++l) {
            model.labels[l] = (ImageAnnotation) getLabel(l).getModel();
            nodes[itemCount][0] = getLabel(l);
            nodes[itemCount++][1] =
                    model.labels[l];
        }

        // Runs after every pair is recorded, because a coupling may end at a child shape, link,
        // coupling or label; originals are matched by identity.
        for (int c = 0; c < couplings; ++c) {
            Relationship common = getCoupling(c);
            for (int i = 0; i < itemCount; ++i) {
                if (nodes[i][0] == common.startElement) {
                    model.couplings[c].setStartElement(nodes[i][1]);
                }
                if (nodes[i][0] == common.endElement) {
                    model.couplings[c].setEndElement(nodes[i][1]);
                }
            }
        }

        // copy configuration options
        model.style = (ReportStyle) this.style.getModel();
        // style and layout come over shared from super.clone and are each replaced by a copy.
        model.layout = (LineStyle) this.layout.getModel();

        // copy overlay data
        if (this.overlays != null) {

            // The overlay list is copied, then each item whose value is an original column or row
            // (by equals) or component or widget (by identity) is switched to the matching copy;
            // values of other types keep their reference.
            model.overlays = (ItemList) this.overlays.getModel();
            for (int i = 0, l = model.overlays.items.length; i < l; ++i) {
                Cell item = model.overlays.getItem(i);
                if (item.value instanceof TableColumn2) {
                    for (int col = 0; col < cols; ++col) {
                        if (columns[col].equals(item.value)) {
                            item.setValue(model.columns[col]);
                        }
                    }

                } else if (item.value instanceof FontSetList) {
                    for (int row = 0; row < rows; ++row) {
                        if (this.rows[row].equals(item.value)) {
                            item.setValue(model.rows[row]);
                        }
                    }
                } else if (item.value instanceof StyledComponent) {
                    for (int node = 0; node < itemCount; ++node) {
                        if (nodes[node][0] == item.value) {
                            item.setValue(nodes[node][1]);
                        }
                    }
                } else if (item.value instanceof ComboField) {
                    for (int cb = 0; cb < comboCellItemCount; ++cb) {
                        if (combos[cb][0] == item.value) {
                            item.setValue(combos[cb][1]);
                        }
                    }
                }
            }
        }

        return model;
    }

    /**
     * Line ids, cell positions and label keys are transient in their classes, so they are written
     * here and set again when the table is read; the peers of the shapes, arrows, connectors and
     * labels and the text layouts of the cells are built again.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Default fields go first; readObject reads the three arrays back in the same order.
        out.defaultWriteObject();
        int[] columnIds = new int[columns.length];
        for (int i = 0; i < columns.length; i++) columnIds[i] = columns[i].id;
        out.writeObject(columnIds);
        int[][] cellKeys = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Per row: the row id, then the column and row of each cell in fonts order; a row with
            // two cells gives five ints {id, c0, r0, c1, r1}.
            cellKeys[i] = new int[1 + 2 * rows[i].getFontCount()];
            cellKeys[i][0] = rows[i].id;
            for (int k = 0; k < rows[i].getFontCount(); k++) {
                cellKeys[i][1 + 2 * k] = rows[i].fonts[k].column;
                cellKeys[i][2 + 2 * k] = rows[i].fonts[k].row;
            }
        }
        out.writeObject(cellKeys);
        int[] labelKeys = new int[labels.length];
        for (int i = 0; i < labels.length; i++) labelKeys[i] = labels[i].key;
        out.writeObject(labelKeys);
    }

    /**
     * Restores ids by position, so columns, rows, each row's cells and labels must come back in
     * the order they were written.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        int[] columnIds = (int[]) in.readObject();
        int[][] cellKeys = (int[][]) in.readObject();
        int[] labelKeys = (int[]) in.readObject();
        // Each sequence becomes the largest restored id, so later addColumn and addRow calls get
        // fresh ids; example: column ids 1, 4, 2 make the next new column 5.
        columnSeq = rowSeq = connectorSeq = 0;
        // the lines come back shown (their transient flag starts set, as a new line's does), so
        // their cells of one text are joined again (getSpanRange)
        for (int i = 0; i < columns.length; i++) {
            columns[i].id = columnIds[i];
            columns[i].dirty = true;
            columnSeq = Math.max(columnSeq, columnIds[i]);
        }
        for (int i = 0; i < rows.length; i++) {
            rows[i].id = cellKeys[i][0];
            rows[i].dirty = true;
            rowSeq = Math.max(rowSeq, rows[i].id);
            for (int k = 0; k < rows[i].getFontCount(); k++) {
                TextCell cell = rows[i].fonts[k];
                cell.column = cellKeys[i][1 + 2 * k];
                cell.row = cellKeys[i][2 + 2 * k];
                // Setting each text again rebuilds the cell's text layouts.
                cell.setPrimaryText(cell.primaryText);
                cell.setSecondaryText(cell.secondaryText);
                for (int c = 0; c < cell.getChildCount(); c++) {
                    ImageShape old = cell.getChild(c);
                    // Shapes with a negative type keep their object and only rebuild.
                    if (old.getShapeType() < 0) {
                        old.rebuild();
                        continue;
                    }
                    // A shape's layout state is transient and set up only by its constructor, so
                    // the shape is built again and the connectors are moved to the new one.
                    try {
                        ImageShape shape = new ImageShape(cell, old.font, old.xPercent, old.yPercent);
                        shape.copyShapeFrom(old);
                        cell.children[c] = shape;
                        // Couplings are re-pointed before they are rebuilt below, so the rebuilt
                        // ones attach to the new shapes.
                        for (int j = 0; j < couplings.length; j++) {
                            if (couplings[j].startElement == old) couplings[j].setStartElement(shape);
                            if (couplings[j].endElement == old) couplings[j].setEndElement(shape);
                        }
                    } catch (InstantiationException e) {
                        throw new java.io.InvalidObjectException(e.getMessage());
                    }
                }
            }
        }
        for (int i = 0; i < labels.length; i++) {
            labels[i].key = labelKeys[i];
            connectorSeq = Math.max(connectorSeq, labelKeys[i]);
            labels[i].rebuild();
        }
        // links holds a packed prefix of used slots followed by nulls, so the count is the length
        // of that prefix.
        linkCount = 0;
        while (links != null && linkCount < links.length && links[linkCount] != null) linkCount++;
        for (int i = 0; i < linkCount; i++) links[i].rebuild();
        for (int i = 0; i < couplings.length; i++) {
            // The route of a connector is transient as well; the connector is built again and
            // keeps its style.
            Relationship old = couplings[i];
            old.rebuild();
            try {
                couplings[i] = new Relationship(old.startElement, old.endElement, old.fromSide, old.toSide, old.font);
            } catch (InstantiationException e) {
                throw new java.io.InvalidObjectException(e.getMessage());
            }
            // The new connector keeps the old one's style through copyFrom; its peer then has
            // drawBackdrop cleared.
            couplings[i].copyFrom(old);
            couplings[i].peer.drawBackdrop = false;
        }
    }

}
