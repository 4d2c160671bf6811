package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Einfacher CellRenderer für Tabellen. Stellt den Text zentriert dar.
 * Übernimmt den Rahmen der Tabellenköpfe aus dem UIManager und hebt Spalten
 * mit gesetztem Filter farblich hervor.
 */
public final class HighlightedCellRenderer extends DefaultTableCellRenderer {

  /** Hintergrundfarbe ist kopiert aus <!=#setBackground !>. */
  private transient Color defaultBackground;
  /** Hintergrundfarbe für Spalten mit gesetztem Filter. */
	private final transient Color highlightColor;


  /**
   * Konstruktor, belegt Rahmen und Ausrichtung
   * @param highlight die für einen gesetzten filter zu nutzende Hintergrundfarbe
   */
  public HighlightedCellRenderer(Color highlight) { // constructor
    super.setHorizontalAlignment(SwingConstants.CENTER);
    super.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    // The initial background becomes the default that unfiltered columns return to.
    this.defaultBackground = super.getBackground();
		this.highlightColor = highlight;
  } // constructor


  /**
   * @param table die Tabelle
   * @param value der darzustellende Wert
   * @param isSelected wird nicht ausgewertet
   * @param hasFocus wird nicht ausgewertet
   * @param row  Zeilenposition in der View
   * @param column Spaltenposition in der View
   * @return TableCellRendererComponent
   */
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    // The background is reset on every call because one renderer paints many cells. Otherwise a
    // highlight would carry over to later columns.
    Color background = this.defaultBackground;
    if (table.getModel() instanceof FilterTableModel) {
      FilterTableModel model = (FilterTableModel)table.getModel();
      // Any non-null filter entry for the column highlights it.
      if (model.columnFilters[table.convertColumnIndexToModel(column)]!=null)
        background = this.highlightColor;
    } // if <!=FilterTableModel !>
    // This calls super, so the highlight does not overwrite the stored default. The overridden
    // setBackground would store it.
    super.setBackground(background);
    super.setText(value==null ? "" : value.toString());
    return this;
  } // getTableCellRendererComponent


 /**
  * Setzt die Hintergrundfarbe und merkt sie als Standardhintergrund
  * @param c java.awt.Color
  */
  @Override
  public final void setBackground(Color c) {
    super.setBackground(c);
    // The value read back from the component is stored, so an outside call to setBackground
    // changes the default used for unfiltered columns.
    this.defaultBackground = super.getBackground();
  } // setBackground


} // HighlightedCellRenderer
