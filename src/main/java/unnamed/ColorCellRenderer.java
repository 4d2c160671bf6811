package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
<p>This <code>javax.swing</code> table cell renderer displays the cell values as
text strings, highlighting the background of columns having a filter set.</p>
**/
public final class ColorCellRenderer extends DefaultTableCellRenderer {
  /**
   * All styling except the background is set once here; selection and focus are never shown by
   * this renderer.
   */
  public ColorCellRenderer () {
    super.setBackground (UiTheme.colorBackground);
    super.setHorizontalAlignment (DefaultTableCellRenderer.CENTER);
    super.setBorder (new BevelBorder (
      BevelBorder.RAISED,
      UiTheme.colorWhite,
      UiTheme.colorHighlightBlue,
      UiTheme.colorShadow,
      UiTheme.colorBorder
    ));
    super.setForeground (UiTheme.colorTextDim);
    super.setFont (UiTheme.fontMedium);
  } //ColorCellRenderer

  /**
  Returns the component to be used as a rendering pane for the cell's text.
  @param table the displayed table.
  @param value the value whose text is displayed.
  @param isSelected true if the cell is to be rendered with the selection highlighted;
  otherwise false
  @param hasFocus true if the cell has the focus.
  @param row the row index of the cell being drawn. When drawing the header, the value of row is -1.
  @param column the column index of the cell being drawn
  @return this component.
  **/
  public final Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected,
  boolean hasFocus, int row, int column) {
    Color c;
    if (table.getModel () instanceof FilterTableModel) {
      FilterTableModel model = (FilterTableModel) table.getModel ();
      // A column whose filter entry is not null gets the periwinkle background.
      c = (model.columnFilters[column] != null)
      ?UiTheme.colorPeriwinkle
      :UiTheme.colorBackground;
    } else {
      c = UiTheme.colorBackground;
    } //else
    // The background is set on every call because this one instance renders every cell; otherwise
    // the colour of a filtered column would carry over to the next cell.
    super.setBackground (c);
    super.setText (StringUtils.toStringOrEmpty (value));
    // The same instance is returned for every cell.
    return this;
  } //getTableCellRendererComponent

} //ColorCellRenderer
