/*
 * Renders Boolean table cells as a centred checkbox whose background colour depends on the column.
 * True cells in column 2 are green, in column 1 yellow and in any other column red. Selected rows
 * get a slightly different shade and a disabled table gets dimmer tones. False cells use light
 * grey when selected, otherwise the table background. One instance serves every cell, so its state
 * is overwritten on each call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

  private final transient Color neutralColor;
  private final transient Color selectedGreen, selectedYellow, selectedRed;
  private final transient Color greenColor, yellowColor, redColor;
  private final transient Color dimGreen, dimYellow, dimRed;

  public BooleanCellRenderer() {
    super();
    super.setHorizontalAlignment(SwingConstants.CENTER);
    neutralColor = new Color(240, 240, 240);
    selectedGreen = new Color(0, 240, 0);
    selectedYellow = new Color(240, 240, 0);
    selectedRed = new Color(240, 0, 0);
    greenColor = Color.green;
    yellowColor = Color.yellow;
    redColor = Color.red;
    dimGreen = new Color(0, 220, 0);
    dimYellow = new Color(220, 220, 0);
    dimRed = new Color(220, 0, 0);
  }

  public final Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {
    JCheckBox ch;
    // For a non-Boolean value nothing is updated, so the checkbox keeps the state and colour of
    // the previously rendered cell.
    if (value instanceof Boolean) {
      final boolean b0;
      b0 = ((Boolean) value).booleanValue();
      super.setSelected(b0);
      if (b0) {
        if (table.isEnabled()) {
          if (column == 2)
            super.setBackground(isSelected ? selectedGreen: greenColor);
          else if (column == 1)
            super.setBackground(isSelected ? selectedYellow: yellowColor);
          else
            super.setBackground(isSelected ? selectedRed: redColor);
        } else {  // background: table disabled
          // When the table is disabled, isSelected is ignored; e.g. a true cell in column 1 is
          // always (220,220,0).
          ch = this;
          if (column == 2)
            ch.setBackground(dimGreen);
          else if (column == 1)
            ch.setBackground(dimYellow);
          else
            ch.setBackground(dimRed);
        }
      } else  // background: neutral
        super.setBackground(isSelected ? neutralColor: table.getBackground());
    }
    return this;
  }

}
