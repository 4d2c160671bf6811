package unnamed;

import javax.swing.tree.TreeNode;

/**
 * Extension of {@link TreeNode} with two additional checks.
 */
public interface SelectableTreeNode extends TreeNode {

	/**
	 * Both checks are defined entirely by implementations.
	 */
	boolean matches(Object theFlag);

	boolean isChecked();
}
