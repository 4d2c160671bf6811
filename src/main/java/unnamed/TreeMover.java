package unnamed;

import javax.swing.tree.TreeNode;

/**
 * Moves the groups and objects of a view's tree by drag and drop (or cut and paste) inside the
 * tree: the view decides with canDrop what may go where, the move is stored under the item code
 * that getLockTable names for the node (updateStatus: node, new parent and position, old parent
 * and position, positions as tree indices), the view records it for undo (Observer.moveNode), and
 * then the tree moves the node.
 */
final class TreeMover implements TreeNodeAcceptor {

	private final Observer view;

	TreeMover(Observer view) {
		this.view = view;
	}

	/** A node is dragged or cut (not copied) when the user may change the view and it may move. */
	public boolean acceptNode(TreeNode node, boolean copy) {
		return !copy && node instanceof MenuTreeNode && node.getParent() instanceof MenuTreeNode
				&& (view.getViewFlags() & 2) != 0
				&& view.canDrop(((MenuTreeNode) node.getParent()).kind, ((MenuTreeNode) node).kind);
	}

	public boolean acceptMove(TreeNode node, TreeNode parent, boolean staging) {
		return acceptNode(node, false) && parent instanceof MenuTreeNode
				&& !((MenuTreeNode) node).isNodeDescendant((MenuTreeNode) parent)
				&& view.canDrop(((MenuTreeNode) parent).kind, ((MenuTreeNode) node).kind);
	}

	/**
	 * from and index come one lower, as the tree hands them on (see AutoscrollTree.acceptDrop): the
	 * node ends at index + 1 unless it moves down inside its parent.
	 */
	public boolean acceptDrop(TreeNode node, int from, TreeNode parent, int index, boolean staging) {
		if (staging || !(node instanceof MenuTreeNode) || !(parent instanceof MenuTreeNode)) {
			return false;
		}
		MenuTreeNode moved = (MenuTreeNode) node;
		MenuTreeNode source = (MenuTreeNode) moved.getParent();
		int position = source != parent || from > index ? index + 1 : index;
		try {
			view.processContext.updateStatus(view.getLockTable(moved.kind), moved.id, ((MenuTreeNode) parent).id,
					(short) position, source.id, (short) source.getIndex(moved));
		} catch (ServiceException e) {
			view.handleError(e);
			return false;
		}
		// recorded before the node moves, while it still stands at its old place (see Observer.undoLast)
		view.moveNode(moved, (MenuTreeNode) parent, source, null, -99, -99);
		return view.tree.acceptDrop(node, from, parent, index, false);
	}
}
