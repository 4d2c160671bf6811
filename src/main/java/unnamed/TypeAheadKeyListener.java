/*
 * Type-ahead search for a JTree. Characters typed less than a second apart build a lower-case
 * prefix. The first row from the current selection whose last path component starts with that
 * prefix is then selected and scrolled into view, wrapping to the top. Backspace shortens the
 * prefix. Consumed events, Ctrl or Alt combinations and control characters are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public final class TypeAheadKeyListener implements KeyListener {

  private String typedPrefix;
  private long lastKeyTime;

  public TypeAheadKeyListener() {
    super();
    typedPrefix = "";
    lastKeyTime = 0;
  }


  /* functionality */

  public final void keyPressed(KeyEvent ev) {
    final JTree tree;
    final int startRow;
    boolean toBeSearched = false;
    if (ev != null && !ev.isConsumed()
        && !ev.isControlDown() && !ev.isAltDown()
        && ev.getSource() instanceof JTree) {
      // A pause of more than 1000 ms starts a new prefix.
      if (System.currentTimeMillis() - lastKeyTime > 1000)
        typedPrefix = "";
      lastKeyTime = System.currentTimeMillis();
      // Backspace only trims the prefix; it neither searches nor consumes the event.
      if (ev.getKeyCode() == KeyEvent.VK_BACK_SPACE && typedPrefix.length() > 0)
        typedPrefix = typedPrefix.substring(0, typedPrefix.length()-1);
      else if (ev.getKeyChar() == KeyEvent.CHAR_UNDEFINED
          || Character.isISOControl(ev.getKeyChar()))
        toBeSearched = false;
      else
        toBeSearched = true;
    }
    if (toBeSearched) {
      typedPrefix += Character.toLowerCase(ev.getKeyChar());
      tree = (JTree) ev.getSource();
      // a single typed key moves on to the next matching row
      startRow = Math.max(tree.getMinSelectionRow(), 0) + (typedPrefix.length() == 1 ? 1: 0);
      boolean found = false;
      for (int i=startRow; i<tree.getRowCount(); i++) {
        final String name;
        final TreePath path;
        path = tree.getPathForRow(i);
        name = StringUtils.toStringOrEmpty(path.getLastPathComponent());
        found = name.toLowerCase(StringUtils.getLocale()).startsWith(typedPrefix);
        if (found) {
          tree.setSelectionPath(path);
          tree.scrollPathToVisible(path);
          break;
        }
      }
      if (!found) {
        // The wrap-around pass covers rows before startRow.
        for (int i=0; i<startRow; i++) {
          final String name;
          final TreePath path;
          path = tree.getPathForRow(i);
          name = StringUtils.toStringOrEmpty(path.getLastPathComponent());
          found = name.toLowerCase(StringUtils.getLocale()).startsWith(typedPrefix);
          if (found) {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            break;
          }
        }
      }
      // The key is consumed whenever a search ran, even if nothing matched.
      ev.consume();
    }
  }

  public final void keyReleased(KeyEvent arg0) {}

  public final void keyTyped(KeyEvent arg0) {}

}
