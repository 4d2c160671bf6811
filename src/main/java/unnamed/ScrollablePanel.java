package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panel that follows the viewport width and scrolls vertically.
 */
public final class ScrollablePanel extends JPanel implements Scrollable {
	
  /**
   * Returns the preferred size of the panel.
   */
  public final Dimension getPreferredScrollableViewportSize() {
    // The panel's preferred size serves as the viewport size.
    return super.getPreferredSize();
  }

  /**
   * Scrolls by two thirds of the visible height.
   * @see #getScrollableUnitIncrement
   */
  public final int getScrollableBlockIncrement(Rectangle visibleRectangle, int orientation, int direction) {
    // For example, a visible height of 300 scrolls by 200. A null rectangle gives 0.
    return visibleRectangle == null ? 0 : 2 * visibleRectangle.height / 3;
  }

  /**
   * The panel's height does not follow the viewport height, so it can be scrolled vertically.
   * @see #getScrollableTracksViewportWidth
   */
  public final boolean getScrollableTracksViewportHeight() {
    return false;
  }

  /**
   * The panel's width follows the viewport width.
   * @see #getScrollableTracksViewportHeight
   */
  public final boolean getScrollableTracksViewportWidth() {
    return true;
  }

  /**
   * Scrolls by a twentieth of the height not visible.
   * @see #getScrollableBlockIncrement
   */
  public final int getScrollableUnitIncrement(Rectangle visibleRectangle, int orientation, int direction) {
    // For example, a panel of 1000 with 400 visible scrolls by 30. Without a rectangle the full
    // height is used: 1000 gives 50.
    return visibleRectangle == null ? super.getHeight() / 20 :
                                      (super.getHeight() - visibleRectangle.height) / 20;
  }

}
