/*
 * Renders table cells aligned and formatted by value type, and recolors the text of flagged rows.
 * Integers, Doubles and Dates are right-aligned, Doubles are formatted with a locale NumberFormat
 * and Dates with StringUtils.formatGermanDate, and every other value is left-aligned. After the
 * superclass builds the component, the foreground is reset for selection state. It is then
 * overridden when one of the two last entries of the model row is Boolean.TRUE.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/* TableCellRenderer, der Zahlen und Datumswerte formatiert und
** rechtsbündig, Texte linksbündig darstellt.
** Zusätzlich werden Zeilen, deren letzte beiden Spalten als
** Boolean-Markierung gesetzt sind, in Rottönen dargestellt.
*/

public class ColoredTableCellRenderer extends DefaultTableCellRenderer {

  /**
   * One instance is reused for every Double cell; transient keeps it out of serialized state.
   */
  private transient final NumberFormat numberFormat =
      NumberFormat.getInstance(StringUtils.getLocale());

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object strValue = value;
        if (value instanceof Integer) {
          // Alignment is set again on every call because the same component paints every cell, so
          // an alignment from the previous cell would otherwise stay.
          super.setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (value instanceof Double) {
          super.setHorizontalAlignment(SwingConstants.RIGHT);
          strValue = numberFormat.format(((Double)value).doubleValue());
        } else if (value instanceof Date) {
          super.setHorizontalAlignment(SwingConstants.RIGHT);
          strValue = StringUtils.formatGermanDate(((Date)value).getTime());
        } else {
          super.setHorizontalAlignment(SwingConstants.LEFT);
        }
        // Erhalte den Renderer fuer die Zelle
        Component rendererComponenstring = super.getTableCellRendererComponent(table, strValue, isSelected, hasFocus, row, column);
        // The foreground is reset on every call so a red color set for a flagged row does not
        // carry over to the next cell painted with this shared component.
        if (isSelected && (!hasFocus || !table.isCellEditable(row, column)))
          rendererComponenstring.setForeground(table.getSelectionForeground());
        else
        {
          rendererComponenstring.setForeground(table.getForeground());
        }
        { /* markierte Zeilen rot darstellen */
          if (value != null && row >= 0 && table.getModel() instanceof DefaultTableModel)  {
            List dv = ((DefaultTableModel)table.getModel()).getDataVector();
            // row arrives as the table's row index; for a FilterTableModel it is converted with
            // toModelRow so the flags are read from the matching data vector row.
            if(table.getModel() instanceof FilterTableModel) {
              row = ((FilterTableModel)table.getModel()).toModelRow(row);
            }
            if (dv != null && row < dv.size() && dv.get(row) instanceof List) {
              List lineModel = (List)dv.get(row);
              // The last entry is read as the no-import flag and the one before it as the changed
              // flag; an entry that is not a Boolean counts as false.
              boolean noImport  = lineModel.get(lineModel.size()-1) instanceof Boolean && ((Boolean)lineModel.get(lineModel.size()-1)).booleanValue();
              boolean isChanged = lineModel.get(lineModel.size()-2) instanceof Boolean && ((Boolean)lineModel.get(lineModel.size()-2)).booleanValue();
              if (noImport || isChanged) {
                // Both flags set give light red (255,127,127), only no-import gives plain red, and
                // only changed gives Color.red.darker().
                rendererComponenstring.setForeground(noImport ? isChanged ? new Color(255, 127, 127) : Color.red : Color.red.darker());
              }
            }
          }
        }
        return rendererComponenstring;
    }
}
