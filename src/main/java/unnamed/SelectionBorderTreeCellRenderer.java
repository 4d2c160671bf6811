package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Own tree cell renderer.
 * Generates own selection border, which disappears on component lost focus.
 */
public final class SelectionBorderTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Selection border from the look'n'feels defaults
   */
  private transient final Border selectionBorder;

  /**
   * Stores reference to default block focus border
   */
  public SelectionBorderTreeCellRenderer() {
    super();
    Border sb = null;
    // The border from UIManager is used only when the renderer has no border of its own. Otherwise
    // selectionBorder stays null and rendering never touches the border.
    if (super.getBorder() == null) {
      final Color c = UIManager.getColor("Tree.selectionBorderColor");
      if (c != null) {
        sb = BorderFactory.createLineBorder(c);
      }
    }
    selectionBorder = sb;
  }

  /**
   * Stores the renderer block focus border
   * 
   * @param _tree Component
   * @param _value Object
   * @param _sel boolean
   * @param _expanded boolean
   * @param _leaf boolean
   * @param _row int
   * @param _hasFocus boolean
   * @return Component
   */
  public Component getTreeCellRendererComponent(final JTree _tree, final Object _value, final boolean _sel,
      final boolean _expanded, final boolean _leaf, final int _row, final boolean _hasFocus) {
    if (selectionBorder != null) {
      // The border is shown only on the cell that has focus. It is set before the super call,
      // which returns this same configured renderer.
      super.setBorder(_hasFocus ? selectionBorder : null);
    }
    return super.getTreeCellRendererComponent(_tree, _value, _sel, _expanded, _leaf, _row, _hasFocus);
  }
}
