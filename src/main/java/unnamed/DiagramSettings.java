package unnamed;

/**
 * The view settings of a process chart: how its width and height are fitted to the window (as
 * a ratio kept in the style of the table: horizontalScale / 1000 and verticalScale / 1000) and
 * whether marked cells are highlighted.
 */
public final class DiagramSettings {

    private final TableContext table;

    /** Numerator of the horizontal ratio (the left value of the table size of the style). */
    public int horizontalScale;

    /** Numerator of the vertical ratio (the right value of the table size of the style). */
    public int verticalScale;

    /** Whether marked cells are highlighted (menu M3Marks02). */
    public boolean highlightEnabled;

    DiagramSettings(TableContext table) {
        this.table = table;
        update();
    }

    /**
     * Reads the ratios from the style of the table again.
     */
    final void update() {
        ReportStyle style = table.getStyle();
        horizontalScale = style.tableLeft;
        verticalScale = style.tableRight;
    }

    /**
     * Sets the ratios horizontal / horizontalBase and vertical / verticalBase and lays the table
     * out again.
     */
    public final void setScale(int horizontal, int horizontalBase, int vertical, int verticalBase) {
        table.getStyle().setTableSize(horizontal, horizontalBase, vertical, verticalBase);
        update();
        table.refresh();
    }
}
