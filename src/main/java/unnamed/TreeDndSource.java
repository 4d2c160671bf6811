/*
 * Builds the DNDSourceTree component and keeps its expansion and selection across a rebuild. When
 * the context carries filterObjects, canHandle records all row paths, the tree location and the
 * smallest selected row, then clears filterObjects. applyAppearance passes these values to
 * TreeHelper.expandToRows and then clears the saved paths.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeDndSource extends JTreeBuilder {
   public final boolean canHandle(Component h, ComponentNode context) {
      if (h instanceof DraggableTree && context.getAttributeByKey(AttributeKey.filterObjects) != null) {
         DraggableTree tree = (DraggableTree) h;
         context.setAttributeByKey(AttributeKey.allPaths, tree.getPathBetweenRows(0, tree.getRowCount() - 1));
         context.setAttributeByKey(AttributeKey.location, tree.getLocation());
         context.setAttribute(PropertyKey.selectedIndex, String.valueOf(tree.getMinSelectionRow()));
         context.setAttributeByKey(AttributeKey.filterObjects, null);
      }

      return super.canHandle(h, context);
   }

   public Component createComponent(ComponentNode context) {
      return new DraggableTree(new DefaultMutableTreeNode(), false);
   }

   public String getComponentClassName() {
      return "DNDSourceTree";
   }

   public String getSuperClassName() {
      return "DNDSourceTree";
   }

   public final boolean applyAppearance(Component h, ComponentNode context) {
      boolean modified = super.applyAppearance(h, context);
      Object expandedObject = context.getAttributeByKey(AttributeKey.allPaths);
      if (h instanceof DraggableTree && expandedObject instanceof TreePath[]) {
         DraggableTree tree = (DraggableTree) h;
         Object location = context.getAttributeByKey(AttributeKey.location);
         int selectionIndex = StringUtils.toInt((Object) context.getAttribute(PropertyKey.selectedIndex));
         TreePath[] selectedPaths = null;
         // For a stored row of -1, the tree's current selection paths are kept and set again after
         // expanding.
         if (selectionIndex == -1) {
            selectedPaths = tree.getSelectionPaths();
         }

         TreeHelper.expandToRows((TreePath[]) expandedObject, selectionIndex, tree, location instanceof Point ? (Point)location : null);
         if (selectedPaths != null) {
            tree.setSelectionPaths(selectedPaths);
         }
      }

      // Cleared even when no tree matched, so stale paths are not applied on a later call.
      context.setAttributeByKey(AttributeKey.allPaths, null);
      return modified;
   }
}
