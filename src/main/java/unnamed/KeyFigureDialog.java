package unnamed;

/**
 * Builds MenuTreeNode trees from typed nodes and from tree records loaded
 * through a ProcessContext.
 */
public final class KeyFigureDialog {

    /**
     * Builds a menu tree node for the given node and, recursively, for its
     * children.
     * @param parentBranch branch parent, or null for root
     * @param callGraph node to convert
     * @param maxWidthPx wrapping width for the caption text; -1 puts it on
     * one line
     * @return the new menu tree node
     */
    public final MenuTreeNode buildTree(final MenuTreeNode parentBranch,
        final TypedNode callGraph, final int maxWidthPx) {
        // The root always gets id 0 and flags 0. The check for type 43 still uses the node's own
        // flags, so a root of type 43 also gets a caption child.
        int branchId = (parentBranch == null) ? 0 : callGraph.id;
        byte flags = (parentBranch == null) ? 0 : callGraph.flags;
        MenuTreeNode branch = new MenuTreeNode(
                callGraph, branchId, flags,
                callGraph.selectable,
                (callGraph.flags == 43) ? maxWidthPx : 0);

        if (callGraph.flags == 43) {
            // nodes of type 43 get a child of type 44 holding their caption
            String label = StringUtils.toStringOrEmpty((Object) callGraph.caption);

            // Wrapping applies only to a positive width and a caption with no line feeds; a
            // caption that has them keeps its own breaks.
            if ((maxWidthPx > 0) && (label.indexOf('\n') == -1)) {
                label = ComponentNode.wrapHtml(StringUtils.wrapLines(label,
                            maxWidthPx, null));
            }

            // a width of -1 replaces line feeds with spaces
            label = (maxWidthPx == -1) ? label.replace('\n', ' ') : label;
            branch.add(new MenuTreeNode(label, callGraph.id, (byte) 44,
                    callGraph.selectable));
        }


        if (parentBranch != null) {
            parentBranch.add(branch);
        }

        for (int i = 0; i < callGraph.childCount(); i++) {
            buildTree(branch, (TypedNode) callGraph.children[i],
                maxWidthPx);
        }

        return branch;
    }


    /**
     * Loads a tree and converts it into a MenuTreeNode hierarchy.
     * @param statement context that loads the tree
     * @param model request passed to the context
     * @return the loaded result, its data converted when it is a tree node
     */
    public Result buildFromModel(final Session2 statement,
        final LockRequest model) throws ServiceException {
        Result result = statement.execute(35,
                0, model, false, false, false, false);

        // Data that is not a tree node, including null, is returned unchanged.
        if (result.data instanceof TreeNode4) {
            result.data = this.buildNode(null, (TreeNode4) result.data);
        }

        return result;
    }


    /**
     * Builds a menu tree node for the given tree node and its children.
     * @param parentBranch branch parent, or null for root
     * @param pair tree node to convert
     * @return the new menu tree node
     */
    public MenuTreeNode buildNode(final MenuTreeNode parentBranch,
        final TreeNode4 pair) {
        MenuTreeNode branch = new MenuTreeNode(pair.toString(), pair.id,
                pair.flags, pair.selectable);
        // sortMode and data are copied from the source node; only the root's kind is set to 0.
        branch.sortMode = pair.getFlags();
        branch.data = pair.getValue();
        branch.setDisplayLabel(pair.getDescription());

        if (parentBranch == null) {
            branch.kind = 0;
        } else {
            parentBranch.add(branch);
        }

        for (int i = 0; i < pair.childCount(); i++) {
            buildNode(branch, pair.children[i]);
        }

        return branch;
    }
}
