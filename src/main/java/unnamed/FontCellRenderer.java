/*
 * Table cell renderer that draws a cell in italics when its value is a ConnectionProfile whose
 * enabled flag is false, and in the plain variant of its font otherwise.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that writes disabled connection profiles in italics.
 */
public final class FontCellRenderer extends DefaultTableCellRenderer {
  /**
   * Both fonts are derived once, from the font the renderer has when it is constructed.
   */
  private final transient Font plainFont;
  private final transient Font italicFont;

  public FontCellRenderer() {
    this.plainFont = super.getFont().deriveFont(Font.PLAIN);
    this.italicFont = super.getFont().deriveFont(Font.ITALIC);
	}
  
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The font is set on every call because the default renderer hands back one reused component
    // for all cells.
    Component component;
    
    (component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)).setFont(
    	value instanceof ConnectionProfile && (!((ConnectionProfile) value).enabled) ? this.italicFont : this.plainFont
    );
    return component;
  }
}
