package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 *  This class represents an underlined cell renderer for a <code>JList</code>
 *  object; the actual rendering of the component is delegated to the superclass
 *  unless the value is to be underlined.<br>
 *
 */
public final class UnderlinedCellRenderer extends DefaultListCellRenderer {
  /**
   *  A flag that indicates if the String value must be rendered underlined.
   */
  private transient boolean underline = false;


  /* (non-Javadoc)
   * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
  public final Component getListCellRendererComponent(JList iList, Object iValue, int iIndex, boolean iSelected, boolean iHasFocus) {
    // Values that are not an ActivityDocument are always underlined. An ActivityDocument is
    // underlined only when it has a document path. The flag must be set before the superclass
    // call, because paint reads it.
    underline = !(iValue instanceof ActivityDocument) || !StringUtils.isBlank(((ActivityDocument)iValue).documentPath);
    return super.getListCellRendererComponent(iList, iValue, iIndex, iSelected, iHasFocus);
  }


  /**
   *  Does the actual rendering of the component.
   *  If the value is to be underlined, it is drawn underlined
   *  in the link colour.<br>
   *  <code>javax.swing.JLabel.paint()</code> is overridden.<br>
   *
   */
  public final void paint(Graphics g) {
    // The underlined branch draws only the text and line, not the background.
    if ((g==null)||(!underline)) super.paint(g);
    else {
      String s = super.getText();
      FontMetrics fm = g.getFontMetrics();
      // This centres the baseline and lifts it 2 pixels. For example, height 20 and font height 14
      // give y = 10 + 7 - 2 = 15.
      int y = super.getHeight()/2+fm.getHeight()/2-2;
      g.setColor(UiTheme.colorLinkBlue);
      g.drawString(s, 1, y);
      g.drawLine(1, y+1, fm.stringWidth(s)+1, y+1);
    }
  }
  
}
