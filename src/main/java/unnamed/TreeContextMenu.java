package unnamed;

import java.awt.Component;
import java.awt.Point;

import javax.swing.tree.TreeNode;

/**
 * Context menu interface for trees.
 *
 */
public interface TreeContextMenu {
	/**
	 * Shows the context menu for the given TreeNode.
	 * @param clickedNode The node clicked.
	 * @param invoker The component invoking the menu.
	 * @param pos The position to display the menu.
	 */
	void showMenu(TreeNode clickedNode, Component invoker, Point pos);

	/**
	 * Shows the context menu for the given TreeNode at the given location.
	 * @param clickedNode The node clicked.
	 * @param invoker The component invoking the menu.
	 * @param pos The position to display the menu.
	 * @param isRoot an additional flag for the menu.
	 */
	void showMenuAt(TreeNode clickedNode, Component invoker, Point pos, boolean isRoot);

	/**
	 * Hide the menu.
	 */
	void close();

	/**
	 * Return the menu.
	 */
	Component getComponent();

	/**
	 * Makes the component visible or invisible, depending on the value of the
	 * boolean parameter
	 * <code>vis</code>.
	 *
	 * @param vis If true, shows the menu; otherwise, hides it.
	 */
	void setDragImageVisible(boolean vis);
}
