package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;

/**
 * Base of the views that show a tree of groups and objects (resources, roles, ...). It loads the
 * tree from the data session, keeps the selection, shows the view's popup menu, shows masks beside
 * the tree and runs the commands the views share: new group, open group, delete and refresh.
 * Subclasses name the tables, node kinds, menu and texts.
 */
public abstract class Observer implements EditorView, TreeSelectionListener, ActionListener, MouseListener, Callback {

	/** The command that deletes the selected node. */
	public static final String DELETE_COMMAND = "M1Dele00";

	/** The command that reads the tree again. */
	public static final String REFRESH_COMMAND = "M2Refre00";

	/** The command that takes back the last recorded change. */
	public static final String UNDO_COMMAND = "M2Undo00";

	/** The window the view belongs to. */
	protected final AppContext viewContext;

	/** The data session. */
	protected final Session2 processContext;

	/** The lock of the group or object being edited from the view; null in read-only views. */
	protected LockRequest lock;

	/** The window that shows the view, when it is a menu item window, else null. */
	protected final BaseMenuItem parentView;

	/** The scroll pane holding the tree. */
	public final JScrollPane component;

	/** The tree; null until the view is activated for the first time. */
	protected AutoscrollTree tree;

	/** Keeps the focus of the masks the view shows; the tree is the component it leaves alone. */
	protected final FocusTracker focusTracker = new FocusTracker();

	private final FieldEditor fieldEditor;

	private final boolean editable;

	private MenuTreeNode root;

	private ComponentNode menu;

	private ComponentNode mask;

	/** The node that was selected when the mask was shown; null without a mask. */
	private MenuTreeNode editedNode;

	/** A view that follows the changes of this view's settings (see attach); null when none does. */
	protected Observer observer;

	/** Set while a view updates the tree after storing a document. */
	protected boolean loadingDocument;

	/** The changes of the tree that can be taken back, newest last. */
	private final UndoManager undoManager = new UndoManager();

	/** The change being taken back, while performUndo runs. */
	private GroupUndoEdit undoing;

	/** How many tree updates (beginEdit) are open. */
	private int editDepth;

	/** Set while tryClose runs for setEnabled. */
	private boolean closing;

	/**
	 * @param parent   shows the masks of the view, and is notified through parentView when it is
	 *                 a menu item window
	 * @param context  the window
	 * @param editable whether the user may change the tree
	 */
	protected Observer(FieldEditor parent, AppContext context, boolean editable) {
		super();
		this.fieldEditor = parent;
		this.viewContext = context;
		this.processContext = context.getStrings();
		this.editable = editable;
		this.parentView = parent instanceof BaseMenuItem ? (BaseMenuItem) parent : null;
		this.component = new JScrollPane();
		// The tree stands in the scroll pane from the start: the window's view bar listens to it
		// before the view is first read.
		tree = new AutoscrollTree(new MenuTreeNode("", 0, (byte) 0, true), false);
		tree.setCellRenderer(new ProcessTreeCellRenderer(null, context.focusTemplateBar(), processContext));
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		// groups and objects move by drag and drop inside the tree; a view may set a handler of its own
		tree.setDropHandler(new TreeMover(this));
		tree.setNodeDragEnabled(editable);
		tree.setMoveMode(editable);
		component.setViewportView(tree);
		this.lock = editable && processContext != null ? processContext.getSession() : null;
	}

	/** Releases a lock, if there is one. */
	public static void releaseLock(LockRequest request) {
		if (request != null) {
			request.release();
		}
	}

	// ------------------------------------------------------------------ hooks

	/** The text key of the view's title. */
	public abstract String getViewId();

	/** The name of the view, as the settings name the default view. */
	public abstract String getViewName();

	/** The user's rights on the view's objects: bit 2 allows changes, 0 hides the view. */
	public abstract byte getViewFlags();

	/** The node kinds of the objects (leaves) of the tree. */
	public abstract byte[] getAllowedTypes();

	/** Whether lists of the given kind are lists of this view's objects. */
	public abstract boolean isSupported(ValueType type);

	/** Selects the object with the given id and opens it; edit asks for edit mode. */
	public abstract boolean selectNodeById(int id, int section, boolean edit);

	/** Opens the selected node, for editing when edit is set. */
	public abstract void openSelected(boolean edit, boolean expand);

	/** Called after the tree was read again; nothing by default. */
	public void onRefresh() {
	}

	/** The item code under which nodes of the kind are stored and deleted. */
	protected abstract int getStoreTable(byte kind);

	/** The question asked before the node is deleted. */
	protected abstract String getDeleteMessage(MenuTreeNode node) throws ServiceException;

	/** The item code under which nodes of the kind are locked. */
	protected abstract int getLockTable(byte kind);

	/** The item code of the tree. */
	protected abstract int getTreeTable();

	/** The path of the view's menu. */
	protected abstract String getMenuPath();

	/** Whether nodes of the kind may be changed; create asks for a new node. */
	protected abstract boolean canModify(byte kind, boolean create);

	/** Whether nodes of kind child may be placed below nodes of kind parent. */
	protected abstract boolean canDrop(byte parent, byte child);

	/** Reads the tree; the data of the result is its root MenuTreeNode. */
	protected abstract Result loadTree(LockRequest request) throws ServiceException;

	/** Shows and enables the items of the view's menu. Returns whether a menu was given. */
	protected abstract boolean updateMenuState(ComponentRegistry registry);

	/** An object was changed elsewhere: 2 added, 0 changed, 1 deleted; nothing by default. */
	public void onNodeChanged(Persistable object, int change) {
	}

	/** The node kind of the groups; -1 when the view has none. */
	protected byte getGroupType() {
		return -1;
	}

	/** Where a new node of the kind goes below category; -1 appends it. */
	protected int getInsertIndex(MenuTreeNode category, byte kind) {
		return -1;
	}

	/** Called after a node was added below the node with the id parentId. */
	protected void addNode(int id, String name, int parentId) {
	}

	/** This view follows the changes of the view: the view tells it when its settings change. */
	public final void attach(Observer view) {
		if (view != null && view != this) {
			view.observer = this;
		}
	}

	/** Runs the delete command: the selected group is deleted (see deleteSelected). */
	protected void onRefreshView() {
		deleteSelected();
	}

	/**
	 * How many entries the tree shows below the node before its stored children; tree indexes minus
	 * this count are the stored positions. None here.
	 */
	protected int countNodes(MenuTreeNode node) {
		return 0;
	}

	/** Whether the node is missing or no longer part of the shown tree, so nothing may be added to it. */
	protected boolean canRelease(MenuTreeNode node) {
		return isNodeBusy(node);
	}

	/**
	 * Whether the view may be hidden or given up: the mask is accepted and closed. With delete the
	 * mask is closed without asking and the locks of the view are released.
	 */
	public boolean tryClose(boolean delete) {
		boolean closed = closeMask(delete);
		if (delete) {
			finishEdit();
		}
		return closed;
	}

	/**
	 * Puts the view's menu into the registry and sets its items (undo, the shared commands and
	 * updateMenuState). Returns the registry.
	 */
	public ComponentRegistry fillMenu(ComponentRegistry registry, String name, boolean traversable) {
		if (registry != null) {
			ComponentNode context = getContext();
			if (context != null) {
				registry.register(context);
			}
			prepareMenu(registry);
		} else {
			// without a registry (ComponentSet.resetAll, after a language change) the menu is
			// read anew in the current language
			menu = null;
		}
		return registry;
	}

	/**
	 * Takes back a recorded change (see moveNode). Views that store the changes of their objects
	 * undo them here; by default the change is only dropped (undoLast).
	 */
	public void performUndo(GroupUndoEdit edit) {
		undoLast();
	}

	/** Called by a recorded change that is taken back. */
	public final void handle(GroupUndoEdit edit) {
		undoing = edit;
		try {
			performUndo(edit);
		} finally {
			undoing = null;
		}
	}

	/**
	 * Runs the commands the views share. Returns false for a command that is not known here.
	 */
	public boolean handleAction(String command) {
		boolean handled = true;
		if (DELETE_COMMAND.equals(command)) {
			onRefreshView();
		} else if (REFRESH_COMMAND.equals(command)) {
			refresh();
		} else if (UNDO_COMMAND.equals(command)) {
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
			finishUpdate();
		} else {
			handled = false;
		}
		return handled;
	}

	// ------------------------------------------------------------------ tree

	/** The root of the tree; null while the tree is not read. */
	public final MenuTreeNode getRootNode() {
		return root;
	}

	/** The root of the tree, read first when it is not read yet. */
	public final MenuTreeNode getVecData() throws ServiceException {
		if (root == null) {
			load();
		}
		return root;
	}

	/** The language of the texts of new objects. */
	public final String getCurrentUser() {
		return processContext.getVersion();
	}

	/** The first key of the view's queries: the session language. */
	public final String getTreeKey() {
		return processContext.getVersion();
	}

	public final MenuTreeNode getSelectedNode() {
		TreePath path = tree == null ? null : tree.getSelectionPath();
		Object last = path == null ? null : path.getLastPathComponent();
		return last instanceof MenuTreeNode ? (MenuTreeNode) last : null;
	}

	public final void clearSelection() {
		if (tree != null) {
			tree.clearSelection();
		}
	}

	/** Selects the node and scrolls it into view; expand also expands it. */
	public final void selectNode(MenuTreeNode node, boolean expand) {
		if (tree != null && node != null) {
			TreePath path = new TreePath(node.getPath());
			if (expand) {
				tree.expandPath(path);
			}
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
	}

	/**
	 * Adds a node below parent (the root when parent is null) at the place getInsertIndex gives.
	 * Returns the new node.
	 */
	public final MenuTreeNode insertNode(MenuTreeNode parent, String name, Object data, int id, byte kind) {
		MenuTreeNode target = parent == null ? root : parent;
		MenuTreeNode node = new MenuTreeNode(name, id, kind, true);
		node.data = data;
		if (target != null) {
			int index = getInsertIndex(target, kind);
			if (index < 0 || index > target.getChildCount()) {
				index = target.getChildCount();
			}
			if (tree != null) {
				((DefaultTreeModel) tree.getModel()).insertNodeInto(node, target, index);
			} else {
				target.insert(node, index);
			}
		}
		return node;
	}

	/**
	 * A node was added below parent in a copy of the tree (a chooser): the view shows it below the
	 * same node of its own tree, when that tree is read.
	 */
	public final void nodeAdded(MenuTreeNode child, MenuTreeNode parent) {
		MenuTreeNode target = root == null || parent == null ? null
				: parent.id == root.id && parent.kind == root.kind ? root : root.findById(parent.id, new byte[] {parent.kind});
		if (target != null && child != null) {
			insertNode(target, child.toString(), child.data, child.id, child.kind);
			addNode(child.id, child.toString(), parent.id);
		}
	}

	/** Shows a new text on the node; select also selects it. */
	public final void setNodeTitle(MenuTreeNode node, String name, boolean select) {
		if (node != null) {
			node.setLabel(name);
			if (tree != null) {
				((DefaultTreeModel) tree.getModel()).nodeChanged(node);
			}
			if (select) {
				selectNode(node, false);
			}
		}
	}

	/** Takes the node out of the tree. */
	public final void removeNode(MenuTreeNode node) {
		if (node != null && node.getParent() != null) {
			if (tree != null) {
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
			} else {
				node.removeFromParent();
			}
		}
	}

	/**
	 * Records a change of the node that can be taken back with the undo command. target is the
	 * node's parent for a change that removes it (or a version of it), source its parent for a
	 * change that adds it (or a version of it); extra is a further node the change concerns.
	 * version is the version of the object concerned, state its state or the number of versions
	 * (-99 when not known). The recorded positions are the node's stored positions below target
	 * and source (-1 without the parent).
	 */
	public final void moveNode(MenuTreeNode node, MenuTreeNode target, MenuTreeNode source, MenuTreeNode extra,
			int version, int state) {
		if (node != null) {
			int targetIndex = target == null ? -1 : Math.max(0, target.getIndex(node) - countNodes(target));
			int sourceIndex = source == null ? -1 : Math.max(0, source.getIndex(node) - countNodes(source));
			undoManager.addEdit(new GroupUndoEdit(this, node, source, target, extra, targetIndex, sourceIndex,
					node.kind, version, state));
		}
	}

	/**
	 * The change being taken back cannot be undone by the view: a move of a node inside the tree
	 * (TreeMover: both parents recorded) is stored and made backwards, any other change is dropped.
	 */
	public final void undoLast() {
		GroupUndoEdit edit = undoing;
		// the nodes as the tree shows them now (it may have been read again since)
		MenuTreeNode node = edit == null || edit.after == null || edit.other == null || root == null ? null
				: root.findById(edit.before.id, new byte[] {edit.before.kind});
		MenuTreeNode source = node == null ? null : root.findById(edit.after.id, new byte[] {edit.after.kind});
		MenuTreeNode target = node == null ? null : (MenuTreeNode) node.getParent();
		if (source != null && target != null && target.id == edit.other.id && target.kind == edit.other.kind) {
			int position = edit.kind + countNodes(source);
			try {
				processContext.updateStatus(getLockTable(node.kind), node.id, source.id, (short) position, target.id,
						(short) target.getIndex(node));
			} catch (ServiceException e) {
				handleError(e);
				edit.die();
				return;
			}
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			model.removeNodeFromParent(node);
			model.insertNodeInto(node, source, position);
			selectNode(node, false);
		} else if (edit != null) {
			edit.die();
		}
	}

	/** Starts an update of the tree from the view; the tree is repainted when the last one ends. */
	public final void beginEdit() {
		editDepth++;
	}

	/** Ends an update of the tree started with beginEdit. */
	public final void endEdit() {
		editDepth = Math.max(0, editDepth - 1);
		if (editDepth == 0 && tree != null) {
			tree.repaint();
		}
	}

	/** The node that was selected when the mask was shown; null while no mask is shown. */
	public final MenuTreeNode getEditedNode() {
		return mask == null ? null : editedNode;
	}

	/** Selects the node of the mask again, after the user went back to the mask. */
	public final void discardChanges() {
		MenuTreeNode node = getEditedNode();
		if (node != null && node != getSelectedNode() && !isNodeBusy(node)) {
			selectNode(node, false);
		}
	}

	/** The form shows the stored document: it keeps the record and shows its title. */
	public final void setFormDocument(ComponentNode form, DocumentRecord document) {
		if (form != null && document != null) {
			form.setAttributeByKey(ParamKey.document, document);
			form.setAttribute(PropertyKey.label, document.title);
		}
	}

	/** Whether the user may not change the view's objects (bit 2 of the view flags is clear). */
	public final boolean isReadOnly() {
		return (getViewFlags() & 2) == 0;
	}

	/** Whether the node is missing or no longer part of the shown tree. */
	public final boolean isNodeBusy(MenuTreeNode node) {
		return node == null || root == null || node.getRoot() != root;
	}

	/** Whether the group may be deleted: it holds nothing. */
	public final boolean canDeleteGroup(MenuTreeNode node) {
		return node != null && node.getChildCount() == 0;
	}

	/** Whether an object may be added with the node as its parent. */
	public final boolean canAddChild(MenuTreeNode node) {
		return node != null && canModify(node.kind, true);
	}

	/** Shows the tree with the renderer; null gives a new renderer of the view's kind. */
	public final void setRenderer(ProcessTreeCellRenderer renderer) {
		if (tree != null) {
			tree.setCellRenderer(renderer != null ? renderer
					: new ProcessTreeCellRenderer(null, viewContext.focusTemplateBar(), processContext));
		}
	}

	// ------------------------------------------------------------------ messages

	/** Reports a failed change. */
	public final void handleError(ServiceException e) {
		showError("DtError08", e);
	}

	/** Reports a failed read. */
	public final void reportError(ServiceException e) {
		showError("DtError09", e);
	}

	public final void showError(String title, ServiceException e) {
		XmlDialogs.showError(viewContext.getProject(), title, StringUtils.joinWithBr(e.messages));
	}

	/** Shows an error text under the title key. */
	public final void reportError(String title, String text) {
		XmlDialogs.showError(viewContext.getProject(), title, text);
	}

	/** Shows the text in the status line; null clears it. */
	public final void setMessage(String text) {
		viewContext.setStatus((DialogWindow) null, text == null ? "" : text);
	}

	/** Ends an edit started from the tree: the locks it took are released. */
	public final void finishEdit() {
		releaseLock(lock);
	}

	/** Gives the focus back to the tree. */
	public final void finishUpdate() {
		if (tree != null) {
			tree.requestFocus();
		}
	}

	// ------------------------------------------------------------------ shared commands

	/**
	 * Asks for the texts of a new group of the kind and adds it below the selected group (or the
	 * root).
	 */
	public final void addGroup(String command, byte kind) {
		MenuTreeNode parent = getSelectedNode();
		if (parent == null) {
			parent = root;
		}
		if (parent == null || (getViewFlags() & 2) == 0) {
			return;
		}
		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
		dialog.setKey(command);
		// the translations buttons of the short and the long text edit the texts of the other languages
		TranslationSet shortTexts = processContext.getConnection();
		TranslationSet longTexts = shortTexts == null ? null : shortTexts.copy();
		SelectionUpdater.applySelection(dialog.findByKey("_SLT4"), shortTexts, null, processContext.getVersion(), processContext);
		SelectionUpdater.applySelection(dialog.findByKey("_SLT8"), longTexts, null, processContext.getVersion(), processContext);
		if (dialog.handleEvent(viewContext.getProject(), null) == 1) {
			String name = StringUtils.toTrimmedString(dialog.getChildValue("DlShort00"));
			String text = StringUtils.toTrimmedString(dialog.getChildValue("DlLongT00"));
			if (!StringUtils.isBlank(name)) {
				try {
					SelectionUpdater.renameEntry(dialog.findByKey("_SLT4"), shortTexts, name);
					SelectionUpdater.renameEntry(dialog.findByKey("_SLT8"), longTexts, text);
					int id = createGroup(kind, name, text, shortTexts, longTexts, parent.id);
					MenuTreeNode node = insertNode(parent, name, null, id, kind);
					selectNode(node, false);
					addNode(id, name, parent.id);
				} catch (ServiceException e) {
					handleError(e);
				}
			}
		}
		dialog.destroy();
		finishUpdate();
	}

	/**
	 * Stores a new group and returns its id. The group is stored under getStoreTable(kind) as an
	 * IndexedEntry whose index is the parent group.
	 */
	protected int createGroup(byte kind, String name, String text, TranslationSet shortTexts,
			TranslationSet longTexts, int parentId) throws ServiceException {
		LocalizedEntity group = new IndexedEntry(-1, getTreeKey(), name, text, false, false, parentId);
		group.shortTextBinaryData = shortTexts;
		group.longTextBinaryData = longTexts;
		return StringUtils.toInt(processContext.replaceRecord(getStoreTable(kind), group).firstValue());
	}

	/**
	 * Shows the texts of the selected group, read from the item code table; with edit the group is
	 * locked and a confirmed change is stored.
	 */
	public final void openGroup(boolean edit, String title, int table) {
		MenuTreeNode node = getSelectedNode();
		if (node == null || node == root) {
			return;
		}
		LockRequest request = edit ? processContext.getSession() : null;
		try {
			Result result = processContext.update(table, node.id, request);
			if (result.user != null) {
				XmlDialogs.showInformation(viewContext.getProject(), "DtInfo00",
						Resources.getStringOrDefault("DlLockR00", result.user));
				edit = false;
			}
			if (result.data instanceof LocalizedEntity) {
				LocalizedEntity group = (LocalizedEntity) result.data;
				ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
				dialog.setKey(title);
				dialog.setChildValue("DlShort00", group.shortText);
				dialog.setChildValue("DlLongT00", group.longText);
				SelectionUpdater.applySelection(dialog.findByKey("_SLT4"), group.shortTextBinaryData, null, group.language, processContext);
				SelectionUpdater.applySelection(dialog.findByKey("_SLT8"), group.longTextBinaryData, null, group.language, processContext);
				if (!edit) {
					dialog.setActiveRecursive(false);
					dialog.setButtonsText("kern/resources/butOk.xml");
				}
				if (dialog.handleEvent(viewContext.getProject(), null) == 1 && edit) {
					String name = StringUtils.toTrimmedString(dialog.getChildValue("DlShort00"));
					if (!StringUtils.isBlank(name)) {
						group.shortText = SelectionUpdater.renameEntry(dialog.findByKey("_SLT4"), group.shortTextBinaryData, name);
						group.longText = SelectionUpdater.renameEntry(dialog.findByKey("_SLT8"), group.longTextBinaryData,
								StringUtils.toTrimmedString(dialog.getChildValue("DlLongT00")));
						processContext.replaceRecord(table, group);
						setNodeTitle(node, name, true);
					}
				}
				dialog.destroy();
			}
		} catch (ServiceException e) {
			reportError(e);
		}
		releaseLock(request);
		finishUpdate();
	}

	/**
	 * Deletes the selected node after locking it and asking the question of getDeleteMessage. A
	 * node locked by another user is not deleted.
	 */
	public final void deleteSelected() {
		MenuTreeNode node = getSelectedNode();
		if (node == null || node == root || (getViewFlags() & 2) == 0 || !canModify(node.kind, false)) {
			return;
		}
		LockRequest request = processContext.getSession();
		try {
			String holder = processContext.buildText(getLockTable(node.kind), node.id, node.toString(), request);
			if (holder != null) {
				XmlDialogs.showInformation(viewContext.getProject(), "DtInfo00",
						Resources.getStringOrDefault("DlLockN00", holder));
			} else if (XmlDialogs.askYesNoCancel(viewContext.getProject(), "DtInfo00", getDeleteMessage(node),
					false) == XmlDialogs.YES) {
				processContext.deleteRange(getStoreTable(node.kind), node.id);
				removeNode(node);
			}
		} catch (ServiceException e) {
			handleError(e);
		}
		releaseLock(request);
		finishUpdate();
	}

	/**
	 * Enables and shows the items the views share: delete and refresh. Returns whether one of them
	 * is shown.
	 */
	public final boolean applyMenuState(ComponentRegistry registry) {
		MenuTreeNode node = getSelectedNode();
		boolean delete = node != null && node != root && (getViewFlags() & 2) != 0 && canModify(node.kind, false);
		registry.setEnabledAndVisible(DELETE_COMMAND, delete);
		registry.setEnabledAndVisible(REFRESH_COMMAND, true);
		return delete || registry.isShown(REFRESH_COMMAND);
	}

	// ------------------------------------------------------------------ masks

	/**
	 * Shows the mask beside the tree. A mask shown before is closed first; the view is the resolver
	 * the mask's window asks before it closes.
	 */
	public final void showMask(ComponentNode dialog) {
		if (dialog != null && dialog == mask) {
			// the shown mask was filled again (a reused form): it stays where it is shown, and is
			// shown again when its window was closed meanwhile
			editedNode = getSelectedNode();
			if (fieldEditor != null && !StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.usedInFrame))) {
				fieldEditor.build(dialog, viewContext);
			}
			return;
		}
		if (mask != null && dialog != null && fieldEditor != null) {
			// a mask that takes another's place (a created object opened for editing) is shown in
			// the other's window while that one still names its view; it is released below
			dialog.setAttributeByKey(ParamKey.processModule, this);
			fieldEditor.build(dialog, viewContext);
		}
		closeMask(true);
		mask = dialog;
		editedNode = dialog == null ? null : getSelectedNode();
		if (dialog != null) {
			dialog.setAttributeByKey(ParamKey.processModule, this);
		}
		if (fieldEditor != null) {
			fieldEditor.build(dialog, viewContext);
		}
	}

	/**
	 * The mask shown beside the tree, or null. A mask whose window was closed (DocumentPanel.release
	 * clears usedInFrame) is no longer shown, so it is not rebuilt and shown again (refreshForm).
	 */
	public final ComponentNode getMask() {
		return fieldEditor instanceof ViewBinder && mask != null
				&& !StringUtils.toBoolean(mask.getAttributeByKey(ParamKey.usedInFrame)) ? null : mask;
	}

	/**
	 * Closes the mask. Unless force is set, a view that resolves masks is asked first and may keep
	 * it. The lock the mask holds is released.
	 */
	private boolean closeMask(boolean force) {
		if (mask == null) {
			return true;
		}
		if (!force && this instanceof ElementResolver && !((ElementResolver) this).accepts(mask)) {
			return false;
		}
		Object held = mask.getAttributeByKey(ContextKeys.CACHE_LOCK);
		if (held instanceof LockRequest) {
			((LockRequest) held).release();
		}
		ComponentNode closed = mask;
		mask = null;
		editedNode = null;
		if (fieldEditor != null) {
			fieldEditor.build(null, viewContext);
		}
		releaseMask(closed);
		return true;
	}

	/**
	 * Gives up a mask that was closed, with a window that still shows it; views that keep their
	 * masks for reuse leave them.
	 */
	protected void releaseMask(ComponentNode closed) {
		DialogWindow[] shown = viewContext == null ? null : viewContext.getNodesAt(21);
		for (int i = 0; shown != null && i < shown.length; i++) {
			if (shown[i] instanceof DocumentPanel && ((DocumentPanel) shown[i]).document == closed) {
				viewContext.closeFrame(shown[i], true);
			}
		}
		closed.destroy();
	}

	// ------------------------------------------------------------------ loading

	private void load() throws ServiceException {
		MenuTreeNode selected = getSelectedNode();
		Result result = loadTree(null);
		MenuTreeNode loaded = result == null || !(result.data instanceof MenuTreeNode) ? null
				: (MenuTreeNode) result.data;
		if (loaded == null) {
			loaded = new MenuTreeNode(Resources.getString(getViewId()), 0, (byte) 0, true);
		}
		root = loaded;
		tree.setModel(new DefaultTreeModel(root));
		if (selected != null) {
			selectNode(root.findById(selected.id, new byte[] {selected.kind}), false);
		}
	}

	private void loadOrReport() {
		try {
			load();
		} catch (ServiceException e) {
			reportError(e);
		}
	}

	// ------------------------------------------------------------------ menus

	private void prepareMenu(ComponentRegistry registry) {
		boolean undo = undoManager.canUndo();
		registry.setEnabledAndVisible(UNDO_COMMAND, undo);
		if (undo) {
			registry.setText2(UNDO_COMMAND, undoManager.getUndoPresentationName());
		}
		updateMenuState(registry);
	}

	private void showPopup(int x, int y) {
		ComponentNode popup = XmlDialogs.loadFromPath(getMenuPath());
		if (popup == null) {
			return;
		}
		popup.setClassName("PopupMenu");
		ComponentRegistry registry = new ComponentRegistry();
		registry.register(popup);
		prepareMenu(registry);
		for (Iterator it = registry.components.values().iterator(); it.hasNext();) {
			Object item = it.next();
			if (item instanceof AbstractButton && !(item instanceof JMenu)) {
				((AbstractButton) item).addActionListener(this);
			}
		}
		popup.placeAt(tree, x, y);
	}

	/** Runs a command of the view's menus; commands may carry the view's hash code in front. */
	public final void actionPerformed(ActionEvent event) {
		String command = event == null ? null : event.getActionCommand();
		String prefix = String.valueOf(hashCode());
		if (command != null && command.startsWith(prefix)) {
			command = command.substring(prefix.length());
		}
		if (command != null) {
			handleAction(command);
		}
	}

	public final void valueChanged(TreeSelectionEvent event) {
		setMessage(null);
		// the view's menu in the menu bar follows the selection, also before it is opened again
		if (menu != null) {
			insertNode(new ComponentRegistry(), null, true);
		}
	}

	public final void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2 && !event.isPopupTrigger() && getSelectedNode() != null) {
			openSelected(editable && (getViewFlags() & 2) != 0, false);
		}
	}

	public final void mousePressed(MouseEvent event) {
		popupIfTriggered(event);
	}

	public final void mouseReleased(MouseEvent event) {
		popupIfTriggered(event);
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}

	private void popupIfTriggered(MouseEvent event) {
		if (event.isPopupTrigger() && tree != null) {
			TreePath path = tree.getPathForLocation(event.getX(), event.getY());
			if (path != null) {
				tree.setSelectionPath(path);
			}
			showPopup(event.getX(), event.getY());
		}
	}

	// ------------------------------------------------------------------ EditorView

	/**
	 * Runs a command of the view's menu in the window. The main window hands on the menu bar's
	 * commands as they are, with the view's hash code in front; a window of its own strips it.
	 */
	public final boolean checkName(String name) {
		String prefix = String.valueOf(hashCode());
		if (name != null && name.startsWith(prefix)) {
			name = name.substring(prefix.length());
		}
		return name != null && handleAction(name);
	}

	/** An object was changed elsewhere (see onNodeChanged). */
	public final void setValueAt(Persistable copy, int column) {
		onNodeChanged(copy, column);
	}

	/**
	 * Closes the mask. Without force the view may refuse; with force its locks are released as
	 * well. Returns whether the mask is closed.
	 */
	public final boolean setEnabled(boolean force) {
		if (closing) {
			// a view's tryClose asked again: the base closes the mask
			boolean closed = closeMask(force);
			if (force) {
				finishEdit();
			}
			return closed;
		}
		closing = true;
		try {
			return tryClose(force);
		} finally {
			closing = false;
		}
	}

	/** Reads the tree again, when it was read, keeping the selection. */
	public final void refresh() {
		if (root != null) {
			loadOrReport();
		}
		onRefresh();
	}

	/** Puts the view's menu into the registry and sets its items. Returns the registry. */
	public final ComponentRegistry insertNode(ComponentRegistry registry, String name, boolean traversable) {
		return fillMenu(registry, name, traversable);
	}

	/** Selects the row; -1 clears the selection. */
	public final void selectIndex(int index) {
		if (tree != null) {
			if (index < 0 || index >= tree.getRowCount()) {
				tree.clearSelection();
			} else {
				tree.setSelectionRow(index);
			}
		}
	}

	public final String getTitle() {
		return getViewId();
	}

	public final String getText() {
		return getViewName();
	}

	public final byte getFlags() {
		return getViewFlags();
	}

	public final Component getComponent() {
		return component;
	}

	/**
	 * The view's menu, read once from getMenuPath. Its commands carry the view's hash code in front
	 * so that the window hands them to this view.
	 */
	public final ComponentNode getContext() {
		if (menu == null) {
			menu = XmlDialogs.loadFromPath(getMenuPath());
			if (menu != null) {
				prefixCommands(menu, String.valueOf(hashCode()));
				if (menu.getComponent2() instanceof JMenu) {
					// the view's menu in the menu bar shows the items for the node selected now
					((JMenu) menu.getComponent2()).addMenuListener(new javax.swing.event.MenuListener() {
						public void menuSelected(javax.swing.event.MenuEvent e) {
							insertNode(new ComponentRegistry(), null, true);
						}

						public void menuDeselected(javax.swing.event.MenuEvent e) {
						}

						public void menuCanceled(javax.swing.event.MenuEvent e) {
						}
					});
				}
			}
		}
		return menu;
	}

	private static void prefixCommands(ComponentNode node, String prefix) {
		for (int i = 0; i < node.childCount(); i++) {
			ComponentNode child = node.getChild(i);
			if (child.childCount() > 0) {
				prefixCommands(child, prefix);
			} else if (!child.getKey().startsWith("_")) {
				child.setAttribute(PropertyKey.actionCommand, prefix + child.getCommand());
			}
		}
	}

	public final MenuTreeNode getModel() {
		return root;
	}

	/** Whether the kind of the selected node lies between start and end. */
	public final boolean isInRange(int start, int end) {
		MenuTreeNode node = getSelectedNode();
		return node != null && node.kind >= start && node.kind <= end;
	}

	public final boolean accepts(ValueType type) {
		return isSupported(type);
	}

	public final boolean isReady() {
		return root != null;
	}

	/** Whether a mask is shown beside the tree. */
	public final boolean isBusy() {
		return mask != null;
	}

	public final boolean matches(int select, int start, boolean end) {
		if (root == null) {
			loadOrReport();
		}
		return selectNodeById(select, start, end);
	}

	/** Forgets the tree; it is read again when the view is activated. */
	public final void reset() {
		root = null;
	}

	/**
	 * Activates the view: the tree is read when it is not read yet, or when reload is set; a
	 * failed read goes to the caller.
	 */
	public final void setActive(boolean reload) throws ServiceException {
		if (root == null || reload) {
			load();
		}
	}

	public final String getLabel() {
		return Resources.getString(getViewId());
	}

	/** Whether the view may be left: no mask is shown, or the mask's view accepts it. */
	public final boolean isChanged() {
		return mask == null || !(this instanceof ElementResolver) || ((ElementResolver) this).accepts(mask);
	}

	public final void commit() {
		if (mask != null && this instanceof ElementResolver) {
			((ElementResolver) this).accepts(mask);
		}
	}

	public final void rollback() {
		finishEdit();
	}

	public final void open() {
		if (root == null) {
			loadOrReport();
		}
	}

	/**
	 * Called by the module on every menu update of the active view (a window was activated, a mask
	 * opened): ends a rename in the tree; the mask stays open (it closes through setEnabled).
	 */
	public final void close() {
		if (tree != null && tree.isEditing()) {
			tree.stopEditing();
		}
	}

	public final void save() {
		commit();
	}

	public final AutoscrollTree getSelection() {
		return tree;
	}
}
