package unnamed;

import javax.swing.tree.DefaultTreeModel;

/**
 * Base of the navigator views whose tree is read in one piece from the database and holds groups
 * and objects (process maps, manuals). The popup menu of the view is read from the path the
 * subclass gives. The subclass names the view, its node kinds and item codes, reads the tree and
 * opens its objects.
 */
public abstract class TreeManager extends Observer {

	/** The window the view belongs to. */
	protected final AppContext context;

	/** The path of the view's popup menu. */
	private final String menuPath;

	/**
	 * @param context  the window
	 * @param menuPath the path of the view's popup menu
	 * @param editable whether the user may change the tree
	 */
	protected TreeManager(AppContext context, String menuPath, boolean editable) {
		super(null, context, editable);
		this.context = context;
		this.menuPath = menuPath;
	}

	// ------------------------------------------------------------------ hooks

	/** The text key of the status message shown while the tree is read. */
	protected abstract String getRootCode();

	/** The status code whose bits are the user's rights on the view (bit 2 allows changes). */
	protected abstract int getDefaultLevel();

	/**
	 * With inside set, whether the kind is an object kind of the view (a leaf the view opens);
	 * otherwise whether nodes of the kind may be moved or deleted (all but the root).
	 */
	protected abstract boolean isAllowedChild(byte kind, boolean inside);

	/** Whether the kind is a group kind (or the root), under which objects and groups are put. */
	protected abstract boolean isSelectable(byte kind);

	/** Reads the tree; the data of the result is its root MenuTreeNode. */
	protected abstract Result buildResult(Session2 session) throws ServiceException;

	/** A copy of the tree for choosers, without the nodes a chooser does not offer. */
	protected abstract MenuTreeNode prepareNode(MenuTreeNode root);

	/** Opens the object of the node, for editing when edit is set. */
	protected abstract void openObject(MenuTreeNode node, boolean edit);

	// ------------------------------------------------------------------ the tree

	/** The user's rights on the view's objects; 0 hides the view. */
	public final byte getViewFlags() {
		return processContext == null ? 0 : processContext.getStatusCode(getDefaultLevel());
	}

	/** The rights, as the subclasses read them. */
	public final int getRights() {
		return getViewFlags();
	}

	/** The object kinds of the view. */
	public final byte[] getAllowedTypes() {
		byte[] kinds = new byte[128];
		int count = 0;
		for (int kind = 1; kind < 128; kind++) {
			if (isAllowedChild((byte) kind, true)) {
				kinds[count++] = (byte) kind;
			}
		}
		byte[] result = new byte[count];
		System.arraycopy(kinds, 0, result, 0, count);
		return result;
	}

	public boolean isSupported(ValueType type) {
		return false;
	}

	protected final String getMenuPath() {
		return this.menuPath;
	}

	protected final Result loadTree(LockRequest request) throws ServiceException {
		setMessage(Resources.getString(getRootCode()));
		try {
			return buildResult(processContext);
		} finally {
			setMessage(null);
		}
	}

	/**
	 * The tree for choosers: a copy of the view's tree, read first when it is not read yet.
	 */
	public final MenuTreeNode getItems() throws ServiceException {
		return prepareNode(getVecData());
	}

	/** The tree component, null before the view was shown. */
	public final AutoscrollTree getTree() {
		return getSelection();
	}

	/**
	 * Shows the node, whose children were built again, in the tree; a node that is not in the tree
	 * yet is added below the root.
	 */
	public final void applyNode(MenuTreeNode node) {
		AutoscrollTree tree = getSelection();
		if (node == null || tree == null) {
			return;
		}
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		if (node.getParent() == null && getRootNode() != null && node != getRootNode()) {
			getRootNode().add(node);
			model.nodeStructureChanged(getRootNode());
		} else {
			model.nodeStructureChanged(node.getParent() == null ? node : node.getParent());
		}
	}

	/**
	 * Selects the object with the id and, with edit, opens it for editing. Returns whether it was
	 * found.
	 */
	public final boolean selectNodeById(int id, int section, boolean edit) {
		MenuTreeNode root;
		try {
			root = getVecData();
		} catch (ServiceException e) {
			reportError(e);
			return false;
		}
		MenuTreeNode node = root.findById(id, getAllowedTypes());
		if (node != null) {
			selectNode(node, true);
			if (edit) {
				openObject(node, true);
			}
		}
		return node != null;
	}

	/** Opens the selected object, or shows the texts of the selected group. */
	public final void openSelected(boolean edit, boolean expand) {
		MenuTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}
		if (isAllowedChild(node.kind, true)) {
			openObject(node, edit);
		} else if (isSelectable(node.kind) && node != getRootNode()) {
			openGroup(edit, getViewId(), getStoreTable(node.kind));
		}
	}

	protected final String getDeleteMessage(MenuTreeNode node) {
		return Resources.getStringOrDefault(isSelectable(node.kind) ? "DlDelGr04" : "DlDelOb00", node.toString());
	}

	/** New nodes go below groups; all nodes but the root may be changed. */
	protected final boolean canModify(byte kind, boolean create) {
		return create ? isSelectable(kind) : isAllowedChild(kind, false);
	}

	protected final boolean canDrop(byte parent, byte child) {
		return isSelectable(parent) && isAllowedChild(child, false);
	}

	/** Groups are deleted only when they are empty. */
	public boolean handleAction(String command) {
		if (DELETE_COMMAND.equals(command)) {
			MenuTreeNode node = getSelectedNode();
			if (node != null && isSelectable(node.kind) && !canDeleteGroup(node)) {
				XmlDialogs.showError(context.getProject(), "DtError00", Resources.getString("DlTreeN00"));
				return true;
			}
		}
		return super.handleAction(command);
	}

	/**
	 * Hides or gives up the view. With delete the tree and the locks of the view are released.
	 * Returns true: the view holds no unsaved changes.
	 */
	public boolean tryClose(boolean delete) {
		if (delete) {
			setEnabled(true);
			reset();
		}
		return true;
	}
}
