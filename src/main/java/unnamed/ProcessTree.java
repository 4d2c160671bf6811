package unnamed;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * The process tree as the process chart uses it: it reads the tree of the process tree view,
 * gives its root and shows nodes added to it.
 */
public final class ProcessTree {

    private final ProcessTreeView view;

    /** Told when nodes were added to the tree; shows them in the view. */
    public final Listener listener = new Listener();

    public ProcessTree(ProcessTreeView view) {
        this.view = view;
    }

    /**
     * Reads the tree (a copy for a chooser).
     *
     * @param release whether the lock of the view is released (see ProcessTreeView.buildTreeRoot)
     */
    public final MenuTreeNode loadTree(boolean release) throws ServiceException {
        return view.buildTreeRoot(release);
    }

    /**
     * @return the root of the view's own tree, null while it is not read
     */
    public final MenuTreeNode getRoot() {
        return view == null ? null : view.getRootNode();
    }

    /**
     * Shows the children of a node of the view's tree anew, after nodes were added to it;
     * select also selects the node.
     */
    public final void update(MenuTreeNode node, boolean select) {
        TreeModel model = view == null || view.tree == null ? null : view.tree.getModel();
        if (model instanceof DefaultTreeModel && node != null) {
            ((DefaultTreeModel) model).nodeStructureChanged(node);
        }
        if (select && node != null) {
            view.selectNode(node, true);
        }
    }

    /**
     * Passes changes of the tree on to the view.
     */
    public final class Listener {

        /** Whether changes are passed on: while the view shows a tree. */
        public boolean active = true;

        /** The tree changed: the view shows its root again. */
        public void treeChanged(ProcessTree tree) {
            MenuTreeNode root = tree.getRoot();
            if (root != null) {
                tree.update(root, false);
            }
        }
    }
}
