/*
 * Adds keyboard and mouse shortcuts to a JTree and hands context-menu and confirm actions to a
 * PanelLayout owner. The constructor registers the instance as key and mouse listener, and detach
 * removes it and clears the owner, after which the owner-dependent branches do nothing. In strict
 * mode, holding Alt+Ctrl paints row numbers over the tree and typed digits select that row.
 * Releasing the pair clears the numbers, resets the typed number and expands the selected node.
 * keySequence and rowNumberInput carry this state from one key event to the next.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Handler for base keyboard and mouse events for a <code>JTree</code>
 */

public final class TreeKeyboardMouseHandler implements KeyListener, MouseListener {

    // Sum of released Alt/Ctrl key codes, used to detect both having been released
    private int keySequence = 0;

    // Row number typed with Alt+Ctrl held down
    private int rowNumberInput = 0;

    /**
     * Set to null by detach; each branch that calls the owner checks it first, so a detached
     * handler left on a tree ignores those actions.
     */
    private PanelLayout owner = null;

    public TreeKeyboardMouseHandler(PanelLayout owner, JTree tree) {
        this.owner = owner;

        if (tree != null) {
            tree.addKeyListener(this);
            tree.addMouseListener(this);

        }
    }

    /**
     * The listeners only come off when this is the tree passed to the constructor; the owner is
     * cleared even when tree is null.
     */
    public final void detach(JTree tree) {
        if (tree != null) {
            tree.removeKeyListener(this);
            tree.removeMouseListener(this);
        }
        owner = null;
    }

    public final void keyPressed(KeyEvent e) {
        Object source = e == null ? null : e.getSource();
        JTree tree = source instanceof JTree ? (JTree) source : null;
        if (tree != null && tree.hasFocus()) {
            // This branch is tested first, so a key that isAltCharKey accepts opens the owner's
            // layout at the top-left corner of the selected row and never reaches the Alt+Ctrl
            // numbering; without a selection nothing is consumed.
            if (owner != null && PlatformHooks.getInstance().isAltCharKey(e)) {
                TreePath path = tree.getSelectionPath();
                Rectangle rect = (path == null ? null : tree.getPathBounds(path));
                if (rect != null) {
                    owner.layout(tree, rect.x, rect.y);
                    e.consume();
                }
            } else if (e.isAltDown() && e.isControlDown()) {
                if (ComponentNode.isStrictMode()) {
                    highlightVisibleNodes(e, tree);
                }
            }
        }
    }

    public final void keyReleased(KeyEvent e) {
        if (e != null) {
            if (!e.isConsumed()) {
                if (e.getSource() instanceof JTree) {
                    JTree tree = (JTree) e.getSource();
                    boolean detect = false;
                    if (e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_CONTROL) {
                        // VK_ALT is 18 and VK_CONTROL 17, so the sum reaches 35 only when one of
                        // each is released in turn: Ctrl gives 17, then Alt gives 35 and sets
                        // detect. A repeated release of the same key, such as Ctrl then Ctrl (34),
                        // restarts the count at that key's code.
                        keySequence += e.getKeyCode();
                        if (keySequence == KeyEvent.VK_CONTROL + KeyEvent.VK_ALT) {
                            detect = true;
                            keySequence = 0;
                        } else if (keySequence != e.getKeyCode()) {
                            keySequence = e.getKeyCode();
                        }
                    }
                    // Fires on the first release while the other key is still down, and again when
                    // detect completes the pair, so releasing both normally runs this block twice;
                    // the repaint removes the numbers painted straight onto the tree's Graphics.
                    if ((e.isAltDown() && e.getKeyCode() == KeyEvent.VK_CONTROL)
                        || (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ALT)
                        || detect) {
                        if (ComponentNode.isStrictMode()) {
                            tree.repaint();
                            rowNumberInput = 0;
                            TreePath path = tree.getSelectionPath();
                            TreeNode node = (path == null ? null : (TreeNode) path.getLastPathComponent());
                            if (node != null && !node.isLeaf() && !tree.isExpanded(path)) {
                                tree.expandPath(path);
                            }
                        }
                    }
                    // Each case returns, and keys outside the switch are left unconsumed.
                    if (tree.hasFocus() && owner != null) {
                        switch (e.getKeyCode()) {
                            case KeyEvent.VK_ENTER:
                                // The first argument is true only when Shift is not held and bit
                                // value 2 of the owner's alignment is set: alignment 3 gives true,
                                // alignment 1 gives false.
                                owner.setState(!e.isShiftDown() && ((owner.getAlignment() & 2) != 0), false);
                                e.consume();
                                return;
                            case KeyEvent.VK_UP:
                                if (tree.getSelectionPath() != null && e.isControlDown()) {
                                    // For a top-level path getParentPath returns null, which is
                                    // passed on to setSelectionPath.
                                    tree.setSelectionPath(tree.getSelectionPath().getParentPath());
                                    e.consume();
                                }
                                return;
                            case KeyEvent.VK_DOWN:
                                if (tree.getSelectionPath() != null && e.isControlDown()) {
                                    TreePath path;
                                    TreeNode parent = (TreeNode) tree.getSelectionPath().getLastPathComponent();
                                    if (parent.isLeaf()) {
                                        // A leaf moves one row past the first selected row and is
                                        // held at the last row: row 4 of 10 becomes 5, and row 9
                                        // stays 9.
                                        int r = tree.getSelectionRows()[0];
                                        r += (r < (tree.getRowCount() - 1) ? 1 : 0);
                                        path = tree.getPathForRow(r);
                                    } else {
                                        // A non-leaf selects its first child; the cast requires
                                        // the tree's model to be a DefaultTreeModel.
                                        path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(parent.getChildAt(0)));
                                    }
                                    tree.setSelectionPath(path);
                                    e.consume();
                                }
                                return;
                            case KeyEvent.VK_HOME:
                                if (tree.getSelectionPath() != null && e.isControlDown()) {
                                    tree.setSelectionRow(0);
                                    e.consume();
                                }
                                return;
                            case KeyEvent.VK_END:
                                if (tree.getSelectionPath() != null && e.isControlDown()) {
                                    tree.setSelectionRow(tree.getRowCount() - 1);
                                    e.consume();
                                }
                                return;
                        }
                    }
                }
            }
        }
    }

    public final void keyTyped(KeyEvent e) {
        // NOOP
    }

    public final void mousePressed(MouseEvent e) {
        if (owner != null && e != null) {
            // The modifiers must equal BUTTON3_MASK exactly, so a right press with Shift or Ctrl
            // held is ignored.
            if (e.getModifiers() == InputEvent.BUTTON3_MASK && e.getSource() instanceof JTree) {
                JTree tree = (JTree) e.getSource();
                int x = e.getX(), y = e.getY();
                TreePath path = tree.getPathForLocation(x, y);
                if (path != null) {
                    // A right press on a row that is already selected keeps a multiple selection
                    // intact; the second check calls the owner only once the path is actually
                    // selected.
                    if (!tree.isPathSelected(path)) {
                        tree.setSelectionPath(path);
                    }
                    if (tree.isPathSelected(path)) {
                        owner.layout(tree, x, y);
                        e.consume();
                    }
                }
            }
        }
    }

    public final void mouseReleased(MouseEvent e) {
        // Runs for any button, and whether or not the handler has been detached.
        if (e != null && e.getSource() instanceof DraggableTree) {
            ((DraggableTree) e.getSource()).resetDirty(false);
        }
    }

    public final void mouseClicked(MouseEvent e) {
        // A double-click confirms like Enter, but only when the owner's isEnabled2 is false and
        // the click hits a row, that is, getRowForLocation is not -1.
        if (owner != null && !owner.isEnabled2() && e != null && e.getClickCount() == 2) {
            if (e.getSource() instanceof JTree) {
                JTree t = (JTree) e.getSource();
                if (t.getRowForLocation(e.getX(), e.getY()) > -1) {
                    owner.setState(!e.isShiftDown() && ((owner.getAlignment() & 2) != 0), false);
                    e.consume();
                }
            }
        }
    }

    public final void mouseEntered(MouseEvent e) {
        // NOOP
    }

    public final void mouseExited(MouseEvent e) {
        // NOOP
    }

    // Selects the row typed as digits and paints the row numbers over the tree
    private void highlightVisibleNodes(KeyEvent e, JTree tree) {
        if (tree != null) {
            int k = e.getKeyCode();
            if (k >= KeyEvent.VK_0 && k <= KeyEvent.VK_9 || k >= KeyEvent.VK_NUMPAD0 && k <= KeyEvent.VK_NUMPAD9) {
                // Digits append to the typed number, so 1 then 2 gives 12; numpad codes are
                // reduced by VK_NUMPAD0 instead of VK_0, so VK_NUMPAD3 gives 3.
                rowNumberInput = rowNumberInput * 10 + k - ((k >= KeyEvent.VK_NUMPAD0 && k <= KeyEvent.VK_NUMPAD9) ? KeyEvent.VK_NUMPAD0 : KeyEvent.VK_0);
                // A number at or past the row count selects nothing but is kept, so further digits
                // keep growing it until the keys are released.
                if (rowNumberInput < tree.getRowCount()) {
                    setSelectedAndVisibleRow(tree, rowNumberInput);
                }
            }
            // The numbers are painted on each key pressed while Alt+Ctrl is held, digit or not,
            // and last only until the next repaint.
            Graphics g = tree.getGraphics();
            g.setFont(DialogElement.labelFont);
            int w = 10, h = 10, offX = 4, offY = 8;
            for (int i = 0; i < tree.getRowCount(); i++) {
                int x = tree.getRowBounds(i).x, y = tree.getRowBounds(i).y;
                // Labels shift left for two-digit rows from row 10, and from row 100 the box grows
                // to 14 by 12 to fit three digits.
                if (i == 10) {
                    offX = 1;
                } else if (i == 100) {
                    offX = 0;
                    offY = 10;
                    w = 14;
                    h = 12;
                }
                g.setColor(DialogElement.highlightColor);
                g.fillRect(x, y, w, h);
                g.setColor(DialogElement.alertColor);
                g.drawString(String.valueOf(i), x + offX, y + offY);
            }
            g.dispose();
            e.consume();
        }
    }

    /**
     * Scrolls five rows past the target in the direction of travel, clamped to the first and last
     * row. Going from a selection at row 20 to row 12 scrolls row 7 into view, and going to row 30
     * of 40 scrolls row 35. With no selection getMinSelectionRow is -1, so it scrolls downward.
     */
    private void setSelectedAndVisibleRow(JTree tree, int row) {
        if (tree != null) {
            if (tree.getMinSelectionRow() > row) {
                tree.scrollRowToVisible(Math.max(row - 5, 0));
            } else {
                tree.scrollRowToVisible(Math.min(row + 5, tree.getRowCount() - 1));
            }
            tree.setSelectionRow(row);
        }
    }
}
