package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Utility to build the tree considering table schema.
 */
final class TreeBuilder {

	/**
  * Rebuild a full tree from elements from queried data.
  * @param r a Result.
	* @param exclusionFilter a List of allowed kinds or null.
	* @param idFilter the flags given to nodes whose kind is not listed.
	* @param idRejectionFilter the flags of nodes left out of the tree.
  */
	public static void buildTree(Result r,List exclusionFilter, byte idFilter,byte idRejectionFilter) {

    Vector rowElements;		// Full result set
		TreeNode4 mom;							// The parent of a node.

    // A null result or row list gives no rows, a null root and root id -1.
    int numberOfRows = (rowElements = (r == null) ? null : r.getRows()) == null ? 0 : rowElements.size();
		// Row 0 is the root; the passes below start at row 1.
		final TreeNode4 root = numberOfRows > 0 ? (TreeNode4)rowElements.elementAt(0) : null;
		final int rootId = root == null ? -1 : root.id;

		// Index the visible nodes by their id.
		final Map nodeIndex = new HashMap();
		// Only visible nodes are indexed, so only they can become parents.
		for(int index = 1; index < numberOfRows; index++) {
			final TreeNode4 child = (TreeNode4)rowElements.elementAt(index);
			if(child.isVisible()) {
				nodeIndex.put(ExceptionFactory.getInstance().box(child.id),child);
			}
		}

    // Connect all nodes to their parents.
    for(int index = 1; index < numberOfRows; index++) {
      final TreeNode4 node = (TreeNode4)rowElements.elementAt(index);
			// Associate the current parent by searching through the available data
			if(node.position != rootId) {
				// A node whose parent is missing or invisible is logged and left out of the tree.
				if((mom = (TreeNode4)nodeIndex.get(ExceptionFactory.getInstance().box(node.position))) == null) {
					Logger2.getInstance().logMessage("Could not found a parent with id: "+node.position+
							"! My id is: "+node.id+" and my type is: "+node.flags,4);
				}
				// Add the node to the tree structure
				else {
					// Nodes with the rejection flags are not inserted. Kinds are compared as
					// strings, and a kind not in the filter replaces the node's flags with
					// idFilter after it is inserted.
					if(node.flags != idRejectionFilter) {
	          mom.insertChild(node, -1);
						if(exclusionFilter != null && !exclusionFilter.contains(String.valueOf(node.getKind2()))) {
							// Mark the node as not-allowed
							node.flags = idFilter;
						}
					}
				}
			}
		}
    // Connect all parentless with the root
    for(int index = 1; index < numberOfRows; index++) {
      final TreeNode4 node = (TreeNode4)rowElements.elementAt(index);
			if(node.position == rootId) {
				// With a filter, a root child is skipped when pruning leaves it without children,
				// which includes a child that had none.
				if(exclusionFilter != null && pruneChildren(node, idFilter)) {
					continue;
				}
				if(node.flags != idRejectionFilter) {
					root.insertChild(node, -1);// last elem
				}
			}
    }
		// Store the root in the result.
		if(r != null) {
			// The result gets a null root when there were no rows.
			r.data = root;
		}
  }
	/**
	 * Remove the children marked with the given flags having no children themselves.
	 * @param node to start searching from.
	 * @param idFilter set of flags.
	 * @return true if all children of the node were removed.
	 * */
	private static boolean pruneChildren(TreeNode4 node, byte idFilter) {
		boolean killFather = true;
		// Walking backwards keeps the remaining indexes valid after removeChildAt.
		for(int index = node.childCount()-1; index >= 0; index--) {
			final TreeNode4 child = node.children[index];
			// A child goes only if it carries idFilter and its whole subtree could go; a flagged
			// leaf always goes.
			if(child.flags == idFilter && pruneChildren(child, idFilter)) {
				node.removeChildAt(index);
			}
			else {
				killFather = false;
			}
		}
		return killFather;
	}

	/** No instances.**/
	private TreeBuilder() { }
}
