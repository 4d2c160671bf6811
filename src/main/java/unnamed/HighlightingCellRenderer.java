package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Renders Double cells right-aligned in locale format and paints the whole cell red when the last
 * element of its model row is Boolean.TRUE.
 */
public final class HighlightingCellRenderer extends DefaultTableCellRenderer {

  /**
   * Built once per renderer using the locale from StringUtils. It is transient, so it is not
   * serialized with the component.
   */
  private final transient NumberFormat numberFormat = 
    NumberFormat.getInstance(StringUtils.getLocale());
  
  /**
   * Returns the component used for drawing the cell.  This method is
   * used to configure the renderer appropriately before drawing.
   *
   * @param table the table being rendered
   * @param value The value of the cell to be rendered.  It is
   *              up to the specific renderer to interpret and draw the value.
   *              For example, if <code>value</code>
   *              is the string "true", it could be rendered as a string
   *              or it could be rendered as a check box that is checked.
   *              <code>null</code> is a valid value
   * @param isSelected true if the cell is to be rendered with the
   *                   selection highlighted; otherwise false
   * @param hasFocus true if the cell has focus
   * @param row  the row of the cell to render
   * @param column the column of the cell to render
   * 
   * @return the component used for drawing the cell
   * 
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, 
   *   java.lang.Object, boolean, boolean, int, int)
   */
  public final Component getTableCellRendererComponent(final JTable table,
      final Object value,
      final boolean isSelected, final boolean hasFocus,
      final int row, final int column) {
    Object displayValue = value;
    // Alignment is set on every call because one renderer instance paints all cells. Otherwise a
    // text cell would keep the right alignment left by a previous Double.
    if (value instanceof Double) {
      setHorizontalAlignment(SwingConstants.RIGHT);
      // Format text
      displayValue = numberFormat.format(((Double) value).doubleValue());
    } else {
      super.setHorizontalAlignment(SwingConstants.LEFT);
    }
    // The foreground that super sets here is overwritten below, so the highlight color takes
    // precedence.
    Component component = super.getTableCellRendererComponent(table, displayValue,
        isSelected, hasFocus, row, column);
    // Update foreground based on flag, if any
    boolean highlight = false;
    // If the table uses a DefaultTableModel
    if (value != null && row >= 0 && table.getModel() instanceof DefaultTableModel) {
      // Get data
      List dataVector = ((DefaultTableModel) table.getModel()).getDataVector();
      // Translate the row index for a FilterTableModel
      int modelRow = table.getModel() instanceof FilterTableModel
        ? ((FilterTableModel) table.getModel()).toModelRow(row) : row;
      // If collection is valid
      if (dataVector != null && modelRow < dataVector.size() && dataVector.get(modelRow) instanceof List) {
        // Get row from table model data vector
        List rowArray = (List) dataVector.get(modelRow);
        // The last column holds the flag
        Object flag = rowArray.get(rowArray.size() - 1);
        // Only Boolean.TRUE highlights. A null flag, a false flag or any other type keeps the
        // normal color.
        highlight = flag instanceof Boolean && ((Boolean) flag).booleanValue();
      }
    }
    // Reset on every call because the renderer is shared. Red also overrides the selection
    // foreground.
    component.setForeground(highlight ? Color.red : isSelected ? table.getSelectionForeground() : table.getForeground());
    return component;
  }
}
