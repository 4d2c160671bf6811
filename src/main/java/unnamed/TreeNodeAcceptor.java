/*
 * Decides whether a tree node may be accepted, moved, or dropped at given indexes, each call
 * taking a flag.
 */
package unnamed;

import javax.swing.tree.TreeNode;

public interface TreeNodeAcceptor {
	public abstract boolean acceptNode(TreeNode treenode, boolean flag);

	public abstract boolean acceptMove(TreeNode treenode, TreeNode treenode1,
			boolean flag);

	public abstract boolean acceptDrop(TreeNode treenode, int i,
			TreeNode treenode1, int j, boolean flag);
}
