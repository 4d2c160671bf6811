/*
 * Turns focus, key and mouse events on a JTree into actions on the owning AppWindow. Focus
 * restores or seeds the selection, Enter and double-click open the selected paths, Delete sends a
 * delete command, and right-click or the alt-char key opens a context menu. The static
 * showContextMenu picks and trims that menu from how deep the selection lies and what its path
 * components say. Handlers that call the window check it for null first.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles focus, keys and mouse events for the tree, forwarding other sources to the window.
 */
final class TreeListener implements FocusListener, KeyListener, MouseListener {
  private final transient AppWindow window;
  
  public TreeListener(final AppWindow context) {
    window = context;
  }
  
  public final void focusGained(final FocusEvent e) {
    if (e.getSource() instanceof JTree) {
      final JTree tree = (JTree)e.getSource();
      if (tree.getSelectionPath() != null) {
        // Reapplies the paths that are already selected rather than changing which ones are
        // selected.
        tree.setSelectionPaths(tree.getSelectionPaths());
      }
      else {
        // On an empty tree getPathForRow returns null, which clears the selection.
        tree.setSelectionPath(tree.getPathForRow(0));
      }
    }
    else if (window != null) {
      // Focus arriving from a non-tree source goes to the component the tracker last recorded.
      // When none is recorded, it goes to the dialog window, if there is one.
      final AcceleratorFocusTracker ct = window.getFocusTracker();
      if (ct.focused == null) {
        final DialogWindow cw = window.getContext();
        if (cw != null) {
          cw.requestWindowFocus();
        }
      }
      else {
        // The requester is created only for what its constructor does; no reference to it is kept.
        new FocusRequester(ct.focused, true);
      }
    }
  }
  
  public final void focusLost(final FocusEvent e) {
  }
  
  public final void keyPressed(final KeyEvent e) {
  }
  
  public final void keyReleased(final KeyEvent e) {
    // The alt-char key opens the context menu at the selected row.
    if ((e.getSource() instanceof JTree) && (((JTree)e.getSource()).getSelectionPath() != null) && ((JTree)e.getSource()).hasFocus() && PlatformHooks.getInstance().isAltCharKey(e)) {
      e.consume();
      final TreePath tp = ((JTree)e.getSource()).getSelectionPath();
      if (tp != null) {
        // The menu opens at the top-left corner of the selected row's bounds.
        final Rectangle bounds = ((JTree)e.getSource()).getPathBounds(tp);
        showContextMenu((JTree)e.getSource(), bounds.x, bounds.y);
      }
    }
    else if ((e.getSource() instanceof JTree) && (e.getKeyCode() == KeyEvent.VK_DELETE)) {
      // Delete needs at least one selected row and a window; otherwise the event is left
      // unconsumed.
      if ((((JTree)e.getSource()).getSelectionCount() > 0) && (window != null)) {
        e.consume();
        window.handleCommand("MpDelet00");
      }
    }
    else if (window != null) {
      // Any release not matched above lands here, including other keys on the tree. The window's
      // key handler receives the modifiers and the consumed flag, and a true result consumes the
      // event.
      final AppWindow aw = window;
      final int code = e.getKeyCode(); 
      e.getKeyChar();
      if (aw.handleKey(code, e.isAltDown(), e.isShiftDown(), e.isControlDown(), e.isConsumed())) {
        e.consume();
      }
    }
  }
  
  public final void keyTyped(final KeyEvent e) {
    // The typed character is compared with VK_ENTER, which is the newline character.
    if ((window != null) && (e != null) && (e.getKeyChar() == KeyEvent.VK_ENTER) && (e.getSource() instanceof JTree) && ((JTree)e.getSource()).hasFocus()) {
      e.consume();
      final TreePath[] paths = ((JTree)e.getSource()).getSelectionPaths();
      final int pc = (paths == null ? 0 : paths.length);
      for (int t = 0; t < pc; t++) {
        if (paths[t] != null) {
          // Enter hands each selected path to the window, one at a time.
          window.openFile(window.getPathLabel(paths[t], true));
        }
      }
    }
  }
  
  public final void mouseClicked(final MouseEvent e) {
    if ((e != null) && (e.getClickCount() == 2) && (window != null) && (e.getSource() instanceof JTree)) {
      final TreePath tp = ((JTree)e.getSource()).getSelectionPath();
      // A double-click acts only when it lands on the selected row.
      if ((tp != null) && tp.equals(((JTree)e.getSource()).getPathForLocation(e.getX(), e.getY()))) {
        window.openFile(window.getPathLabel(tp, true));
        e.consume();
      }
    }
  }
  
  public final void mouseEntered(final MouseEvent e) {
  }
  
  public final void mouseExited(final MouseEvent e) {
  }
  
  public final void mousePressed(final MouseEvent e) {
    // Only a right-button press over an actual row opens a menu; presses on empty space do
    // nothing.
    if ((e != null) && ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)&& (e.getSource() instanceof JTree)) {
      final TreePath tp = ((JTree)e.getSource()).getPathForLocation(e.getX(), e.getY());
      if (tp != null) {
        // A row that is already selected keeps the whole multi-selection for the menu.
        if (!((JTree)e.getSource()).isPathSelected(tp)) {
          ((JTree)e.getSource()).setSelectionPath(tp);
        }
        
        showContextMenu((JTree)e.getSource(), e.getX(), e.getY());
        e.consume();
      }
    }
  }
  
  public final void mouseReleased(final MouseEvent e) {
  }
  
  /**
   * Multi-selection uses the tree menu without single-item entries. A top-level entry (path count
   * 2) gets the top menu, or no menu unless its type matches KmTree03. Deeper levels choose by
   * category and leaf. The root alone gets no menu.
   */
  private static final void showContextMenu(final JTree tree, final int x, final int y) {
    if (tree != null) {
      ComponentNode menu = null;
      // With several rows selected, the tree menu loses its single-item entries, whatever the rows
      // are.
      if (tree.getSelectionCount() > 1) {
        menu = XmlDialogs.loadFromPath("kern/resources/menus/popTree.xml");
        menu.removeChild("MpPlay00");
        menu.removeChild("MpCopy01");
        menu.removeChild("MpMove00");
        menu.removeChild("MpRenam00");
        menu.removeChild("_T000");
        menu.removeChild("MpInfo00");
      }
      else {
        final TreePath sp = tree.getSelectionPath();
        if ((sp != null) && (sp.getPathCount() > 1)) {
          // The type is the second path component, the node directly under the root.
          final String type = sp.getPathComponent(1).toString();
          if (sp.getPathCount() == 2) {
            menu = XmlDialogs.loadFromPath("kern/resources/menus/popTreeTop.xml");
            if (Resources.getString("KmTree00").equals(type)) {
              menu.findByKey("MpCreat00").setKey("MpCreat01");
            }
            else if (Resources.getString("KmTree07").equals(type)) {
              menu.findByKey("MpCreat00").setKey("MpCreat02");
            }
            else if (!Resources.getString("KmTree03").equals(type)) {
              menu.destroy();
              menu = null;
            }
          }
          else if (sp.getPathCount() == 3) {
            // At depth three, KmTree04 and KmTree01 categories get the top menu whatever the type.
            // Otherwise only leaves whose type is KmTree06 or KmTree07 get the tree menu, minus
            // Play. Everything else gets no menu.
            final String cat = sp.getPathComponent(2).toString();
            if (Resources.getString("KmTree04").equals(cat)) {
              menu = XmlDialogs.loadFromPath("kern/resources/menus/popTreeTop.xml");
            }
            else if (Resources.getString("KmTree01").equals(cat)) {
              menu = XmlDialogs.loadFromPath("kern/resources/menus/popTreeTop.xml");
              menu.findByKey("MpCreat00").setKey("MpCreat01");
            }
            else if ((Resources.getString("KmTree06").equals(type) || Resources.getString("KmTree07").equals(type)) && ((TreeNode)sp.getLastPathComponent()).isLeaf()) {
              menu = XmlDialogs.loadFromPath("kern/resources/menus/popTree.xml");
              menu.removeChild("MpPlay00");
            }
          }
          else if (((TreeNode)sp.getLastPathComponent()).isLeaf()) {
            menu = XmlDialogs.loadFromPath("kern/resources/menus/popTree.xml");
            // Play stays only for leaves under the KmTree05 category.
            if (!Resources.getString("KmTree05").equals(sp.getPathComponent(2).toString())) {
              menu.removeChild("MpPlay00");
            }
          }
        }
      }
      
      // menu stays null when no rule matched or when a top menu was destroyed, and then nothing is
      // shown.
      if (menu != null) {
        menu.placeAt(tree, x, y);
      }
    }
  }
}
