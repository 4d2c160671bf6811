/*
 * Centres the last child of a container at that child's preferred size and leaves every other
 * child where it is. Adding and removing children keeps no state, and both size queries return
 * null.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public final class CenterLayout implements LayoutManager  {
  public final void addLayoutComponent(final String name, final Component comp) {
  }
  
  public final void layoutContainer(final Container parent) {
    if ((parent != null) && (parent.getComponentCount() > 0)) {
      final Component comp = parent.getComponent(parent.getComponentCount() - 1);
      final Dimension dim = comp.getPreferredSize();
      // For a 200x100 parent and a 50x20 child, the child goes to (75,40). A child larger than the
      // parent gets negative coordinates and overhangs the parent equally on both sides.
      comp.setBounds((parent.getWidth() - dim.width) / 2, (parent.getHeight() - dim.height) / 2, dim.width, dim.height);
    }
  }
  
  public final Dimension minimumLayoutSize(final Container parent) {
    return null;
  }
  
  public final Dimension preferredLayoutSize(final Container parent) {
    return null;
  }
  
  public final void removeLayoutComponent(final Component comp) {
  }
}
