package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The {@link DraggableTree} subclass that implements the <code>Autoscroll</code>
 *   interface and supports moving its <code>TreeNode</code>s by drag and drop 
 *     or by cut, copy and paste keystrokes.
 * 
 * @see unnamed.DraggableTree
 */
public final class AutoscrollTree extends DraggableTree implements Autoscroll, ActionListener {
 private static final Color shadowColor = new Color(SystemColor.controlShadow.getRed(), SystemColor.controlShadow.getGreen(), SystemColor.controlShadow.getBlue(), 255);
 private static final ArrowImage beforeIcon = new ArrowImage(15, 15, 3); 
 private static final ArrowImage childIcon = new ArrowImage(15, 15, 2); 
 private transient Timer expandTimer;
 private transient Rectangle dropRect;
 private transient TreePath hoverPath;
 private transient int dragOffset;
 private transient TreeNode cutNode;
 private transient boolean cutPending;
 private transient boolean dropEnabled;
 private transient Point lastPoint;
 private transient int dragDeltaX;

 /**
  * Creates an instance of this <code>JTree</code> subclass.
  * 
  * @param root  the root node to use
  * @param pageTree  the flag passed on to the superclass
  */
 public AutoscrollTree(TreeNode root, boolean pageTree) {
  super(root, pageTree);
  super.addMouseListener(this);  
  super.addMouseMotionListener(this);  
  // Fires once, 1.5 s after the hovered path last changed (restarted in showMenu), so a node
  // expands only when the pointer rests on it.
  this.expandTimer = new Timer(1500, this);
  expandTimer.setRepeats(false);  
  this.dropRect = new Rectangle();  
  this.hoverPath = null;
  this.dragOffset = 0;
  this.cutNode = null;
  this.cutPending = false;  
  this.dropEnabled = true;  
  this.lastPoint = null;
 }
 
 /**
  * Sets whether the rows under the pointer are selected while dragging.
  * 
  * @param enabled  the new state
  */
 public final void setDropEnabled(boolean enabled) { this.dropEnabled = enabled; }
 
 /**
  * Caches the currently selected <code>TreeNode</code> so that it may be moved 
  *   to an updated location within the <code>JTree</code> in a subsequent step.
  * 
  * @param remove  the flag stored with the cached node and handed on when it 
  *                is pasted
  */
 public final void stageCut(boolean remove) {
  // A node is cached only if the drop handler accepts it; otherwise any earlier cached node is
  // kept.
  TreePath path = super.getSelectionPath();
  Object comp = null;
  
  if (path != null && path.getPathCount() > 0)
   comp = path.getLastPathComponent();
  if (comp instanceof TreeNode && super.getDropHandler().acceptNode((TreeNode) comp, remove)) {
   // Ctrl+C passes true and Ctrl+X false; the value is later handed to canDrop as its staging
   // flag.
   this.cutPending = remove; 
   this.cutNode = (TreeNode) comp;
  }
 }
 
 /**
  * Recursively updates the labels of the <code>MenuTreeNode</code> descendants 
  *   of the specified node based upon a reference format string.
  * 
  * @param node  the root of the menu tree structure to renumber
  * @param skip  a flag to indicate whether the labels of the direct children 
  *              should not be prefixed with their parent's label
  * @param mask  the scheme to use for all structural numbering along this 
  *              tree's descendant nodes
  * @param refresh  a flag to indicate whether the tree should immediately 
  *                 be laid out again
  */
 public final void renumberChildren(TreeNode node, boolean skip, String mask, boolean refresh) {
  int count = 0;
  
  if (node != null)
   count = node.getChildCount();
  // "OFF" or an empty mask leaves all labels unchanged.
  if (count > 0 && !"OFF".equals(mask) && !StringUtils.isBlank(mask)) {
   // Mask layout: the first char picks the numbering, the second is appended as a separator, and
   // the rest is used for the next level down. A mask of two chars or fewer is reused at every
   // depth.
   char ch = mask.charAt(0);
   
   for (int i=0; i < count; i++) {
    TreeNode child = node.getChildAt(i);
    
    if (child instanceof MenuTreeNode) {
     String token;
     
     // Numbering is 1-based: the third child (i = 2) gets "3" here, and "c" or "C" in the letter
     // schemes.
     if ('*' == ch || '?' == ch)
      token = String.valueOf(i + 1);
     else if ('r' == ch || 'R' == ch)
      token = RomanNumeral.toRoman(i + 1);
     else if ('c' == ch || '!' == ch) {
      StringBuffer buf = new StringBuffer();
      int n = i;
     
      while (n >= 26) {
       buf.insert(0, (char) (n % 26 + 97));
       n = n / 26 - 1; 
       }
      buf.insert(0, (char) (n + 97));
      token = buf.toString();
      }
     else if ('C' == ch || '+' == ch) {
      StringBuffer buf = new StringBuffer();
      int n = i;
     
      while (n >= 26) {
       buf.insert(0, (char) (n % 26 + 65));
       n = n / 26 - 1; 
       }
      buf.insert(0, (char) (n + 65));
      token = buf.toString();
      }
     else
      token = mask.substring(0, 1);
    
     token = token + (mask.length() > 1 ? mask.substring(1, 2) : "");
     ((MenuTreeNode) child).setDisplayLabel(skip || ('?' == ch || '!' == ch || '+' == ch) ? token : ((MenuTreeNode) child.getParent()).label + token);      
     // Deeper levels always take the parent prefix and never re-layout; only the top call
     // refreshes.
     this.renumberChildren(child, false, mask.length() > 2 ? mask.substring(2) : mask, false);
     }
    }
   if (refresh) {
    super.invalidate();
    super.doLayout();
    }
   }
 }
 
 /**
  * Returns false when the pointer is over the dragged node itself. With notify set, the drop is
  * actually performed; otherwise only acceptMove is consulted.
  */
 private boolean findDropTarget(TreeNode node, Point loc, boolean notify, boolean updateSelection) {
  boolean found = false;
  Object comp = null;
  
  if (node != null && loc != null) {
   TreePath path = super.getClosestPathForLocation(loc.x, loc.y);
    
   if (path != null && path.getPathCount() > 0)
    comp = path.getLastPathComponent();
   }
  if (comp instanceof TreeNode && !comp.equals(node)) {
   TreeNode tn = null;
    
   if (notify)
    found = this.canDrop(node, (TreeNode) comp, false);
   else {
    // Shift or a leftward drift of more than 10 px targets the hovered node's parent. The root
    // falls back to itself.
    if (super.isShiftDown() || this.dragOffset < -10) {
     tn = ((TreeNode) comp).getParent();
     if (tn == null)
      tn = (TreeNode) comp;
     }
    else 
     tn = (TreeNode) comp;  
    found = super.getDropHandler().acceptMove(node, tn, false);
    // On rejection, a reversed horizontal direction clears the accumulated drift.
    if (!found && ((this.dragOffset > 0 && this.dragDeltaX < 0) || (this.dragOffset < 0 && this.dragDeltaX > 0)))
     this.dragOffset = 0;
    }
   }
  return found;
 }
 
 private void setEnabledRecursive(Container context, boolean enabled) {
  if (context != null) {
   // Only split panes and draggable trees are toggled, but the walk descends through every
   // container.
   if (context instanceof JSplitPane || context instanceof DraggableTree) {
    context.setEnabled(enabled);
    if (context instanceof DraggableTree)
     ((DraggableTree) context).setNodeDragEnabled(enabled);
    }
   for (int i=0; i < context.getComponentCount(); i++) {
    if (context.getComponent(i) instanceof Container)
     this.setEnabledRecursive((Container) context.getComponent(i), enabled);
    }
   }
 }
 
 /**
  * The node must have a parent, since its own index is read from it.
  */
 private boolean canDrop(TreeNode node, TreeNode target, boolean staging) {
  boolean changed = false;
  TreeNode tn = null;
  
  if (node != null && target != null) {
   boolean before = false;
   
   // insert next to the target inside its parent instead of as its last child
   if (super.isShiftDown() || this.dragOffset < -10)
    before = true;
   if (before)
    tn = target.getParent();
   else
    tn = target;
   if (tn == null) {
    tn = target;  
    before = false;
    }
   if (super.getDropHandler().acceptMove(node, tn, staging)) {
    if (before) {
     int idx = 0;
      
     // Indices are passed one lower and acceptDrop adds one back unless the move stays within one
     // parent and goes downward. For example, a target at index 4 yields idx 3. From another
     // parent this becomes 4; from index 1 of the same parent it stays 3, because removal shifts
     // the target to 3.
     if (tn.getIndex(target) >= 0)
      idx = tn.getIndex(target) - 1;
     changed = super.getDropHandler().acceptDrop(node, node.getParent().getIndex(node) - 1, tn, idx, staging);
     }
    else 
     changed = super.getDropHandler().acceptDrop(node, node.getParent().getIndex(node) - 1, tn, tn.getChildCount() - 1, staging);
    }
   }
  return changed;
 }
 
 public final void actionPerformed(ActionEvent evt) { 
  // The root (path count 1) is never auto-expanded.
  if (this.hoverPath.getPathCount() > 1 && !super.isExpanded(this.hoverPath))
   super.expandPath(this.hoverPath);
 }

 public final void autoscroll(Point loc) {
  if (loc != null) {
   int row = super.getRowForLocation(loc.x, loc.y);
   
   if (row >= 0) {
    // A tree scrolled inside its parent has a negative y location, so this tests the pointer's
    // distance from the visible top. Within 12 px it scrolls up one row, otherwise down one,
    // clamped to the valid rows.
    if (loc.y + super.getLocation().y <= 12) {
     if (row > 0)
      row--;
     }
    else if (row < super.getRowCount() - 1)
     row++;
    super.scrollRowToVisible(row);
    }
   }
 }

 public final Insets getAutoscrollInsets() {
  Rectangle rect = super.getBounds();
  Rectangle rect2 = super.getParent().getBounds();
  
  // Each inset is the hidden part of the tree on that side plus a 12 px band. For example, a tree
  // at y = -100 in a parent at y = 0 gets a top inset of 112.
  return new Insets(rect2.y - rect.y + 12, rect2.x - rect.x + 12, rect.height - rect2.height - rect2.y + rect.y + 12, rect.width - rect2.width - rect2.x + rect.x + 12);
 }
 
 public final void showMenu(TreeNode node, Component source, Point loc) {
  // Only drag motion over this tree is handled here; everything else goes to the superclass.
  if (source != null && loc != null && source.equals(this) && super.isNodeDragEnabled()) {
   this.dragDeltaX = loc.x - this.dragLocation.x;
   if (this.findDropTarget(node, loc, false, false)) {
    this.lastPoint = loc;     
    if (!source.getCursor().equals(DragSource.DefaultMoveDrop))
     source.setCursor(DragSource.DefaultMoveDrop);
    if (!loc.equals(this.dragLocation)) {
     this.dragDeltaX = loc.x - this.dragLocation.x;
     // Reversing horizontal direction restarts the drift count used to choose sibling or child
     // insertion.
     if ((this.dragOffset > 0 && this.dragDeltaX < 0) || (this.dragOffset < 0 && this.dragDeltaX > 0))
      this.dragOffset = 0;
     this.dragOffset += this.dragDeltaX;
     this.dragLocation = loc;
     TreePath next = super.getClosestPathForLocation(loc.x, loc.y);      
     
     if (next != this.hoverPath) {   
      this.dragOffset = 0;
      this.hoverPath = next;  
      this.expandTimer.restart();
      } 
     Rectangle rect = super.getPathBounds(next); 

     // The drop marker is a 2 px line along the top of the hovered row.
     this.dropRect.setRect(rect.x, rect.y, rect.width, 2.0);  
     super.updateDragImage(source, loc);
     int selRow = super.getRowForPath(super.getDragPath());
      
     if (this.dropEnabled || super.isDirty()) {
      if (selRow == -1)
       super.setSelectionRows(new int[] {super.getRowForPath(next)});
      else
       super.setSelectionRows(new int[] {selRow, super.getRowForPath(next)});
      }
     }
    }
   else if (!source.getCursor().equals(DragSource.DefaultMoveNoDrop)) {
    source.setCursor(DragSource.DefaultMoveNoDrop);
    // Clearing lastPoint hides the marker in paint.
    this.lastPoint = null;
    }
   }
  else
   super.showMenu(node, source, loc);
 }

 public final void showMenuAt(TreeNode node, Component source, Point loc, boolean staging) {
  super.showMenuAt(node, source, loc, staging);
  this.expandTimer.stop();
  if (super.isNodeDragEnabled()){
   Container parent;
   
   if (!(source instanceof Container))
    parent = null;
   else 
    parent = (Container) source;   
   // Components under the nearest enclosing JSplitPane are disabled while the drop runs. Without
   // such an ancestor, nothing is toggled.
   while (parent != null && !(parent instanceof JSplitPane))
    parent = parent.getParent();
   this.setEnabledRecursive(parent, false);
   if (source != null && source.equals(this)) {
    // If nothing was dropped, the selection returns to the dragged path.
    if (!this.findDropTarget(node, loc, true, false) && super.getDragPath() != null) {
     super.setSelectionPath(super.getDragPath()); 
     super.requestFocus();
     }
    }
   this.setEnabledRecursive(parent, true);
   super.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
   this.expandTimer.stop();  
   this.lastPoint = null;    
   if (source != null)
    source.repaint();
   super.repaint();
   }
 }
 
 /**
  * Resets the selection mode, stops the expand timer and clears the drop 
  *   marker before handing on to the superclass.
  */
 public final void close() {
  // With DefaultTreeSelectionModel, passing through single mode trims the selection to one path
  // before discontiguous mode is set again.
  super.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  super.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  this.expandTimer.stop();  
  this.lastPoint = null;
  super.close();
 }

 protected final void expandDamage(Rectangle rect) {
  // At least 15x15 so the arrow icon is repainted, plus the drop line.
  rect.setSize(Math.max(rect.width, 15), Math.max(rect.height, 15));
  rect.add(this.dropRect);
 }
 
 protected final int getDragSelectionMode() { return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION; }
 
 /**
  * Checks for vertical dependencies such as cycles or an <i>invalid</i> parent 
  *   by ensuring that the latter is not equal to a same-lineage descendant of 
  *     the former.
  *   
  * @param child  the <code>TreeNode</code> to test
  * @param parent  the proposed parent <code>TreeNode</code>
  * @param staging  a flag that skips the cycle check
  * @return <code>true</code> if the current <code>TreeNode</code> data can be 
  *           dropped onto the specified location, or <code>false</code> 
  *             otherwise
  */
 public final boolean acceptMove(TreeNode child, TreeNode parent, boolean staging) {
  boolean accept = false;  
   
  if (parent != null && child != null) {
   accept = true;
   // Staging accepts any non-null pair. Otherwise the child may not be the parent or any of its
   // ancestors, since moving a node into its own subtree would create a cycle.
   if (!staging) {
    TreeNode reference = parent;
    
    while (reference != null) {
     if (child.equals(reference)) {
      accept = false;
      break;
      }
     reference = reference.getParent();
     }
    }
   }
  return accept;
 }
 
 public final void keyPressed(KeyEvent evt) {
  super.keyPressed(evt);
  // Acts only on Ctrl keys the superclass left unconsumed.
  if (evt.getSource() == this && evt.isControlDown() && !evt.isConsumed()) {
   if (evt.getKeyCode() == KeyEvent.VK_X || evt.getKeyCode() == KeyEvent.VK_C) 
    this.stageCut(evt.getKeyCode() == KeyEvent.VK_C);
   else if (evt.getKeyCode() == KeyEvent.VK_V) {
    TreePath path = null;
    
    this.dragOffset = 0;
    if (this.cutNode != null) {
     path = super.getSelectionPath();
     if (path != null && path.getLastPathComponent() instanceof TreeNode)
      if (this.canDrop(this.cutNode, (TreeNode) path.getLastPathComponent(), this.cutPending)) {  
       this.cutPending = false;
       this.cutNode = null;
       }
     }
    }
   else
    return; 
   evt.consume();
   }
 }
 
 public final boolean acceptDrop(TreeNode node, int index, TreeNode target, int targetIndex, boolean staging) {    
  // Staging never modifies the tree.
  boolean changed = !staging && node != null && target instanceof MutableTreeNode;
    
  if (changed) {
   TreeNode parent = node.getParent();  
   DefaultTreeModel model = null;   
   if (super.getModel() instanceof DefaultTreeModel)
    model = (DefaultTreeModel) super.getModel();
   // The old parent is reported changed before insertion, and the target after it.
   if (parent instanceof MutableTreeNode) {
    ((MutableTreeNode) parent).remove(parent.getIndex(node));
    if (model != null)
     model.nodeStructureChanged(parent);      
    }    
   // The node must have a parent here.
   if (!parent.equals(target) || index > targetIndex)
    targetIndex++;
   if (node instanceof MutableTreeNode)
    ((MutableTreeNode) target).insert((MutableTreeNode) node, targetIndex); 
   if (model != null) {
    model.nodeStructureChanged(target);   
    super.setSelectionPath(new TreePath(model.getPathToRoot(node)));
    }
   super.expandPath(super.getSelectionPath());
   }
  return changed;   
 }
 
 /**
  * Suppresses the default bindings of the cut, copy and paste keystrokes.
  * 
  * @return <code>null</code> for those keystrokes, otherwise the inherited 
  *           <code>ActionListener</code>
  */
 public final ActionListener getActionForKeyStroke(KeyStroke key) {
  return ((key.getKeyCode() == KeyEvent.VK_X || key.getKeyCode() == KeyEvent.VK_C || key.getKeyCode() == KeyEvent.VK_V) ? null : super.getActionForKeyStroke(key));
 }

 public final void paint(Graphics g) {
  super.paint(g);
  // The marker and arrow are drawn only while the pointer is over an accepted target.
  if (g instanceof Graphics2D && this.lastPoint != null) {
   g.setColor(this.shadowColor);
   ((Graphics2D) g).fill(this.dropRect);
   if (!super.isShiftDown())
    ((Graphics2D) g).drawImage(!super.isShiftDown() && this.dragOffset >= -10 ? this.beforeIcon : this.childIcon, super.getDragX(), super.getDragY(), 15, 15, null);
   }
 }

}
