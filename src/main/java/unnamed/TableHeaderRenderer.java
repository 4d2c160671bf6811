package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Two-row table header: top cells fill y 0 to 16 and bottom cells start at y 17, within a fixed
 * height of 32. Each cell covers the number of columns given by its span, and painting follows the
 * live column widths.
 */
public final class TableHeaderRenderer extends JComponent implements TableColumnModelListener {

  /**
   * Definition of the text for top header cells.
   */
  private transient String[] topLabels;

  /**
   * Definition of the text for bottom header cells.
   */
  private final transient String[] bottomLabels;

  /**
   * Definition of the background for bottom header cells.
   */
  private final transient Color[] bottomColors;

  /**
   * Definition of the background for top header cells.
   */
  private final transient Color[] topColors;

  /**
   * Definition of the spans for bottom header cells.
   */
  private final transient int[] bottomSpans;

  /**
   * Definition of the spans for top header cells.
   */
  private final transient int[] topSpans;

  /**
   * Holds the positions of all column cells.
   */
  private final transient int[] columnEdges;

  /**
   * A flag indicating that the header label foreground color has changed and
   * the defaults must not be used.
   */
  private transient boolean customForeground;

  /**
   * The table to which this header will be attached.
   */
  private final transient JTable table;

  /**
   * A flag initialized to false; not read by this class.
   */
  private transient boolean ready;

  /**
   * A flag indicating that the top labels should use bold, the default is false.
   */
  public transient boolean bold;

  /**
   * Constructs a TableHeaderRenderer object.
   *
   * @param table A JTable value
   * @param topTextsArg A String[] value
   * @param bottomTextsArg A String[] value
   * @param topColorsArg A Color[] value
   * @param bottomColorsArg A Color[] value
   * @param topSpansArg An int[] value
   * @param bottomSpansArg An int[] value
   */
  public TableHeaderRenderer(final JTable table, final String[] topTextsArg,
      final String[] bottomTextsArg, final Color[] topColorsArg, final Color[] bottomColorsArg,
      final int[] topSpansArg, final int[] bottomSpansArg) {

    super();

    // A null array is accepted here and means no top labels are drawn. Any other array is copied.
    this.setTopLabels(topTextsArg);

    // The remaining arrays are copied so later changes by the caller do not show. None of them may
    // be null, because clone on null throws NullPointerException.
    this.bottomLabels = bottomTextsArg.clone();
    this.bottomColors = bottomColorsArg.clone();
    this.topColors = topColorsArg.clone();
    this.bottomSpans = bottomSpansArg.clone();
    this.topSpans = topSpansArg.clone();
    // Sized once from the column count at construction; paint also reads column 0, so the table
    // needs at least one column.
    this.columnEdges = new int[table.getColumnCount()];
    this.customForeground = false;
    this.ready = false;
    this.bold = false;
    this.table = table;
    // Registering with the column model lets columnMarginChanged repaint when a column is resized.
    this.table.getColumnModel().addColumnModelListener(this);

  }

  /**
   * Sets the texts of the top header cells and repaints.
   *
   * @param labels A String[] value
   */
  public final void setTopLabels(final String[] labels) {

    this.topLabels = labels == null ? null : (String[])labels.clone();

    super.repaint();

  }

  /**
   * Callback method invoked when a column was added.
   *
   * @param event A TableColumnModelEvent value
   */
  public final void columnAdded(final TableColumnModelEvent event) {
    // nothing to do
  }

  /**
   * Callback method invoked when the width of a column changed.
   *
   * @param event A ChangeEvent value
   */
  public final void columnMarginChanged(final ChangeEvent event) {
    // A width change moves the column edges; paint recomputes them on every call.
    super.repaint();
  }

  /**
   * Callback method invoked when a column was moved.
   *
   * @param event A TableColumnModelEvent value
   */
  public final void columnMoved(final TableColumnModelEvent event) {
    // nothing to do
  }

  /**
   * Callback method invoked when a column was removed.
   *
   * @param event A TableColumnModelEvent value
   */
  public final void columnRemoved(final TableColumnModelEvent event) {
    // nothing to do
  }

  /**
   * Callback method invoked when selected columns were changed.
   *
   * @param event A ListSelectionEvent value
   */
  public final void columnSelectionChanged(final ListSelectionEvent event) {
    // nothing to do
  }

  /**
   * Callback method invoked to determine the preferred size of this table
   * header.
   *
   * @return A Dimension value
   */
  @Override
  public final Dimension getPreferredSize() {

    // The height of 32 covers both rows; the width follows the table.
    return new Dimension(this.table.getWidth(), 32);

  }

  /**
   * Callback method invoked to paint this header.
   *
   * @param graphics A Graphics value
   */
  @Override public final void paint(final Graphics graphics) {

    int cx;
    int cx2;
    FontMetrics fontMetrics;
    int len;
    Font orf;
    // get column positions
    this.columnEdges[0] = this.table.getColumnModel().getColumn(0).getWidth();

    // columnEdges[i] is the right edge of column i as a running sum, e.g. widths 50, 30, 20 give
    // 50, 80, 100.
    for (int cp = 1;cp < this.columnEdges.length;cp++) {
      this.columnEdges[cp] = this.columnEdges[cp - 1] +
          this.table.getColumnModel().getColumn(cp).getWidth();
    }

    // paint top headers
    cx = -1;

    // cx is the index of the last column already covered, and -1 means none, so the first cell
    // starts at x 0. With spans 2, 1 and edges 50, 80, 100, cell 0 starts at 0 and cx becomes 1,
    // so cell 1 starts at 80. Spans summing past the column count throw
    // ArrayIndexOutOfBoundsException.
    for (int bp = 0, bz = this.topColors == null ? 0 : this.topColors.length;bp < bz;
        bp++) {
      graphics.setColor(this.topColors[bp]);
      graphics.fillRect(cx == -1 ? 0 : this.columnEdges[cx], 0,
          this.columnEdges[cx + this.topSpans[bp]] - (cx == -1 ? 0 : this.columnEdges[cx]), 16);
      cx += this.topSpans[bp];
    }

    // paint bottom headers
    cx = -1;

    for (int bp = 0, bz = this.bottomColors == null ? 0 : this.bottomColors.length;bp <
        bz;bp++) {
      graphics.setColor(this.bottomColors[bp]);
      graphics.fillRect(cx == -1 ? 0 : this.columnEdges[cx], 17,
          this.columnEdges[cx + this.bottomSpans[bp]] - (cx == -1 ? 0 : this.columnEdges[cx]), 32 - 17);
      cx += this.bottomSpans[bp];
    }

    // draw borders
    graphics.setColor(this.table.getGridColor());
    // Grid-colored outer border, plus the divider at y 16 between the two rows.
    graphics.drawLine(0, 0, this.table.getWidth(), 0);
    graphics.drawLine(0, 0, 0, 32);
    graphics.drawLine(this.table.getWidth() - 1, 0, this.table.getWidth() - 1,
        32);
    graphics.drawLine(0, 16, this.table.getWidth() - 1, 16);

    // draw top column separators and labels
    cx = -1;
    // The original font is kept so the bold top row does not carry over into the bottom row or
    // back to the caller's Graphics.
    orf = graphics.getFont();

    if (this.bold) {
      graphics.setFont(orf.deriveFont(Font.BOLD));
    }

    fontMetrics = graphics.getFontMetrics(graphics.getFont());

    // labels are centered between the start and end edge of their span
    for (int bp = 0, bz = this.topLabels == null ? 0 : this.topLabels.length;bp <
        bz;bp++) {
      // cx2 is the start edge of this cell; the separator is drawn at that edge for every cell
      // except the first.
      cx2 = cx == -1 ? 0 : this.columnEdges[cx];

      if (cx != -1) {

        // With a ColumnGroups UI, the separator is two pixels wide.
        if (this.table.getUI() instanceof ColumnGroups) {
          graphics.drawLine(cx2 - 1, 0, cx2 - 1, 16);
        }

        graphics.drawLine(cx2, 0, cx2, 16);
      }

      cx += this.topSpans[bp];

      // Without a custom foreground, labels are drawn in the grid color still set on the Graphics.
      // With one, the color is switched for the text and switched back so separators stay grid
      // colored.
      if (this.customForeground) {
        graphics.setColor(super.getForeground());
      }

      // The x is the span centre minus half the text width, with each half truncated separately.
      // Start 80, end 100 and text width 10 give 40 + 50 - 5 = 85. The baseline sits at 6 plus
      // half the font height.
      graphics.drawString(this.topLabels[bp], cx2 / 2 +
          this.columnEdges[cx] / 2 -
          fontMetrics.stringWidth(this.topLabels[bp]) / 2,
          6 + fontMetrics.getHeight() / 2);

      if (this.customForeground) {
        graphics.setColor(this.table.getGridColor());
      }

    }

    cx = -1;
    // The original font is restored and its metrics are measured again before the bottom row.
    graphics.setFont(orf);
    fontMetrics = graphics.getFontMetrics(graphics.getFont());
    len = this.bottomLabels == null ? 0 : this.bottomLabels.length;

    // draw bottom column separators and labels
    for (int bp = 0;bp < len;bp++) {
      cx2 = cx == -1 ? 0 : this.columnEdges[cx];

      if (cx != -1) {

        if (this.table.getUI() instanceof ColumnGroups) {
          graphics.drawLine(cx2 - 1, 17, cx2 - 1, 32);
        }

        graphics.drawLine(cx2, 17, cx2, 32);
      }

      cx += this.bottomSpans[bp];

      if (this.customForeground) {
        graphics.setColor(super.getForeground());
      }

      // Same centring as the top row, with the baseline at 22 plus half the font height.
      graphics.drawString(this.bottomLabels[bp], cx2 / 2 +
          this.columnEdges[cx] / 2 -
          fontMetrics.stringWidth(this.bottomLabels[bp]) / 2,
          22 + fontMetrics.getHeight() / 2);

      if (this.customForeground) {
        graphics.setColor(this.table.getGridColor());
      }

    }

    // The Graphics is handed back with the font it arrived with.
    graphics.setFont(orf);
  }

  /**
   * Sets the foreground color used for the header labels.
   *
   * @param color A Color value
   */
  @Override public final void setForeground(final Color color) {

    // Once set, the flag stays true, and every later paint draws labels in getForeground.
    this.customForeground = true;

    super.setForeground(color);

  }

}
