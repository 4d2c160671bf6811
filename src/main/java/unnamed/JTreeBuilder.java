package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * builder for tree components
 * @see        SwingComponentBuilder
 */
public class JTreeBuilder extends SwingComponentBuilder {
  /**
   * Reads the state of a tree into the component-node
   * @param    comp              a swing-component
   * @param    node              the associated component-node (is being modified by the method)
   */
  public boolean canHandle(Component comp, ComponentNode node) {
    if (comp instanceof JTree) {
      JTree tree = (JTree) comp;
      
      // The model root is stored as the node value; applyAppearance compares node.getValue()
      // against the model root to decide whether to swap roots.
      node.setValueObject(tree.getModel().getRoot());
      node.setAttributeByKey(AttributeKey.select, tree.getLastSelectedPathComponent());
      node.setAttributeByKey(AttributeKey.path, tree.getSelectionPath());
      node.setAttributeByKey(AttributeKey.paths, tree.getSelectionPaths());
    }
    return true;
  }
  /**
   * Creates a swing-component for the given component-node
   * @param    node              the node for which we have to create a suitable component
   */
  public Component createComponent(ComponentNode node) {
    return new JTree();
  }
  /**
   * Tells the fully qualified name of the java-class
   * @return   the name of the java-class
   */
  public String getComponentClassName() {
    return "javax.swing.JTree";
  }
  /**
   * Tells the name of the superclass
   * @return   the name of the super class
   */
  public String getSuperClassName() {
    return "Tree";
  }
  /**
   * sets the specific properties
   * @param    node              the node for which we have to apply the properties
   * @param    comp              the swing component
   */
  protected final void applyProperties(Component comp, ComponentNode node) {
  }
  /**
   * configures the component
   * @param    node              the node for which we have to apply the properties
   * @param    comp              the swing component
   * @param    context           the context (previous component and/or suitable 'parent')
   */
  public final Container configureComponent(Component comp, ComponentNode node, Container context, HelpEventListener helpListener, Object actionHandler) {
    Container result = context;
    String attribute;
    
    if (comp instanceof JTree) {
      final JTree tree = (JTree) comp;
      
      applyAppearance(comp, node);
      //read the toggle-click-count ?
      int toggle = StringUtils.toInt((Object) node.getAttribute(PropertyKey.toggle));
      
      // Zero is kept as it is and negative counts become 1, e.g. -3 -> 1, 0 -> 0, 2 -> 2.
      tree.setToggleClickCount(toggle == 0 ? toggle : Math.max(toggle, 1));
      //tree-selection-model?
      if ((attribute = node.getAttribute(PropertyKey.treeSelectionModel)) != null) {
        // -1 marks a name that is not recognised; the selection model then keeps its current mode.
        int mode = -1;
        
        if ("DISCONTIGUOUS_TREE_SELECTION".equals(attribute)) {
          mode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
        } else if ("CONTIGUOUS_TREE_SELECTION".equals(attribute)) {
          mode = TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
        } else if ("SINGLE_TREE_SELECTION".equals(attribute)) {
          mode = TreeSelectionModel.SINGLE_TREE_SELECTION;
        }
        if (mode != -1) {
          tree.getSelectionModel().setSelectionMode(mode);
        }
      }
      //get cell renderer
      if ((attribute = node.getAttribute(PropertyKey.renderer)) == null) {
        // With no renderer attribute the default renderer is set. If the named object is not a
        // TreeCellRenderer, the tree keeps its current renderer.
        tree.setCellRenderer(new SelectionBorderTreeCellRenderer());
      } else {
        Object tcr = node.createObject(attribute);
        
        if (tcr instanceof TreeCellRenderer) {
          tree.setCellRenderer((TreeCellRenderer) tcr);
        }
      }
      //do we have a popup-menu?
      if (node.getAttribute(PropertyKey.popupMenu) == null) {
        // The built-in popup handler is attached only when the node names no popup menu of its
        // own.
        TreePopupHandler handler = new TreePopupHandler(null);
        
        tree.addKeyListener(handler);
        tree.addMouseListener(handler);
      }
      //attach the tree helper
      new TreeHelper(tree);
      //do we expect the nodes to have different sizes?
      if (!StringUtils.toBoolean(node.getAttribute(PropertyKey.variableRowHeight))) {
        int rowHeight = tree.getRowHeight();
        
        // A large model needs a fixed positive row height, so a non-positive height falls back to
        // 16.
        tree.setLargeModel(true);
        tree.setRowHeight(rowHeight > 0 ? rowHeight : 16);
      }
      //type-ahead-find-feature
      if (!StringUtils.getJavaAtLeast14()) {
        tree.addKeyListener(new TypeAheadKeyListener());
      }
      //add scrollpane via default-configure
      result = super.configureComponent(comp, node, new JScrollPane(comp), helpListener, actionHandler);
      //add handler for typical keystrokes
      Object handlerOwner;
      // The node's actionHandler attribute and the actionHandler parameter are separate. Only a
      // PanelLayout in the attribute gets the keyboard and mouse handler.
      if ((handlerOwner = node.getAttributeByKey(AttributeKey.actionHandler)) instanceof PanelLayout) {
        new TreeKeyboardMouseHandler((PanelLayout) handlerOwner, tree);
      }
      if (actionHandler instanceof TreeSelectionListener) {
        tree.addTreeSelectionListener((TreeSelectionListener) actionHandler);
      }
      if (actionHandler instanceof TreeExpansionListener) {
        tree.addTreeExpansionListener((TreeExpansionListener) actionHandler);
      }
    } else {
      result = super.configureComponent(comp, node, new JScrollPane(comp), helpListener, actionHandler);
    }
    return result;
  }
  /**
   * this method applies the appearance (aspects of layout, value, ...) to the swing-component
   * @param    comp              the swing-component
   * @param    node              the associated component-node
   * @return   true, if otherwise nothing more has to be done
   */
  public boolean applyAppearance(Component comp, ComponentNode node) {
    boolean result = super.applyAppearance(comp, node);
    
    if (comp instanceof JTree) {
      Object value;
      //JTree is special because it handles an aspect called 'selection'...in this method we're changing the 'selection'!!!
      JTree tree = (JTree) comp;

      // Only a TreeNode value changes the tree; any other value leaves the root and the selection
      // as they are.
      if ((value = node.getValue()) instanceof TreeNode) {
        TreeNode root = (TreeNode) value;
        Object selection = node.getAttributeByKey(AttributeKey.paths), /*multiple-selection!!!*/
        select = node.getAttributeByKey(AttributeKey.select);
        // This cast requires the tree's model to be a DefaultTreeModel, which is the kind of model
        // new JTree() creates.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        if (root != model.getRoot()) {
          // The selection is cleared before the root is swapped, so no path from the old root
          // stays selected.
          tree.clearSelection();
          model.setRoot(root);
        }
        //do we expect any update for changed nodes?
        if ((value = node.getAttributeByKey(AttributeKey.changedNode)) instanceof TreeNode) {
          model.nodeStructureChanged((TreeNode) value);
        }
        // The attribute is cleared after use, so the same node is not reported as structurally
        // changed again on the next apply.
        node.setAttributeByKey(AttributeKey.changedNode, null);
        //expand visible tree?
        if (StringUtils.toBoolean(node.getAttribute(PropertyKey.expandAll))) {
          TreeHelper.scrollNodeVisible(root, tree);
        }
        //multiple-selection ?
        if (selection instanceof TreePath[]) {
          TreePath paths[] = (TreePath[]) selection;

          tree.setSelectionPaths(paths);
          if (paths.length > 0) {
            // Both ends of the selection are passed on. getPathBounds yields null for a path that
            // is not viewable.
            applyLocation(tree, node, tree.getPathBounds(paths[0]));
            applyLocation(tree, node, tree.getPathBounds(paths[paths.length-1]));
          }
        //single selection ?
        } else if (select instanceof TreeNode) {
          //select the current node
          TreeNode current = (TreeNode) select;
          TreePath path;

          // The node is made visible before its path is expanded and selected. The path is stored
          // back so the node's path attribute matches the selection.
          TreeHelper.scrollNodeVisible(current, tree);
          path = new TreePath(model.getPathToRoot(current));
          node.setAttributeByKey(AttributeKey.path, path);
          tree.expandPath(path);
          tree.setSelectionPath(path);
          applyLocation(tree, node, tree.getPathBounds(path));
        }
      }
    }
    return result;
  }
}
