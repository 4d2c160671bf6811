/*
 * A check box drawn only as its icon. paint draws the selected icon or the normal icon at offset
 * 2,2, falls back to the default painting when there is no icon, and adds a dashed rectangle while
 * the box has focus. Text is ignored and the box reports itself as not opaque.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class IconCheckBox
    extends JCheckBox {
  private transient boolean isButton=false;
  private final transient Color focusColor=UIManager.getColor("CheckBox.focus");
  @Override
  public boolean isOpaque() {
    return false;
  }

  @Override
  public void setText(String ignored) {
    // Ignore.
  }

  @Override
  public Dimension getPreferredSize() {
    // isButton is true only while setIcon has last received a non-null icon. In that case the
    // preferred size is the icon size plus 3 pixels, so a 16 by 16 icon gives 19 by 19.
    final Icon icon=(this.isButton?super.getIcon():null);
    if (icon==null) {
      return super.getPreferredSize();
    }
    return new Dimension(icon.getIconWidth() + 3,icon.getIconHeight() + 3);
  }

  @Override
  public void paint(Graphics g) {
    if (g!=null) {
      Icon icon=(super.getModel().isSelected()
          ? super.getSelectedIcon() : super.getIcon());
      if (icon==null) {
        super.paint(g);
      } else {
        icon.paintIcon(this,g,2,2);
      }
      if (super.hasFocus()) {
        g.setColor(
            focusColor==null?super.getForeground():focusColor);
        BasicGraphicsUtils.drawDashedRect(
            g,0,0,super.getWidth(),super.getHeight());
      }
    }
  }

  @Override
  public void setIcon(Icon newIcon) {
    super.setIcon(newIcon);
    this.isButton=newIcon!=null;
  }
}
