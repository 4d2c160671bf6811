/*
 * Manages a tree of manuals and manual groups: buildResult loads the tree from a session call and
 * renumbers it, onNodeChanged brings nodes up to date after a NamedLayout changes, and the kind
 * codes decide which nodes may hold children and which are selectable. Menu commands pass through
 * handleAction, which shares a lazily loaded menu state with a ProcessMenuHandler and then applies
 * the changed node and selection the command left there; updateMenuState asks the same handler
 * which menu items to enable and show.
 */
package unnamed;

public final class ManualManager extends TreeManager {
	
	public ManualManager(AppContext context) {
		// The third argument is whether getStatusCode(13) has the bit of value 2 set.
		super(context, "kern/process/resources/comTreeManual.xml",
				(context.getStrings().getStatusCode(13) & 2) > 0);
	}

	public final void onNodeChanged(Persistable doc, int actionType) {
		if(doc instanceof NamedLayout) {
			MenuTreeNode root = null;
			final NamedLayout doc2 = (NamedLayout) doc;
			
			// Action 0 updates the node with doc2's id among kinds 31 and 37, setting kind 31 when
			// doc2.kind is 0 and 37 otherwise; action 2 rebuilds below the node with doc2's index
			// among kinds 40 and 0; other actions change nothing.
			if(actionType == 0) {
				final MenuTreeNode rootNode = super.getRootNode();
				
				MenuTreeNode child = null;
				
				if((child = rootNode.findById(doc2.id, new byte[] {31, 37})) != null) {
					child.kind = (byte) (doc2.kind == 0 ? 31 : 37);
					super.applyNode(child);
				}
			} else if(actionType == 2) {
				final Object o = getRootNode() == null ? null : getRootNode().findById(doc2.index, new byte[] {40, 0});
				root = o instanceof MenuTreeNode ? (MenuTreeNode) o : null;
			}
			
			if(root != null) {
				final KeyFigureDialog dialog = new KeyFigureDialog();
				MenuTreeNode result = dialog.buildTree(root, doc2.getRootNode(), context.focusTemplateBar().manualTextLength);
				result.kind = (byte) (doc2.kind == 0 ? 31 : 37);
				super.applyNode(root);
			}
		}
	}
	
	public final String getViewId() {
		return "M2Manua00";
	}
	
	public final String getViewName() {
		return "ManualManager";
	}
	
	/**
	 * Kind 40 maps to 84 and every other kind to 21; getStoreTable returns the same.
	 */
	protected final int getLockTable(byte kind) {
		return kind == 40 ? 84 : 21;
	}
	
	protected final int getDefaultLevel() {
		return 13;
	}
	
	protected final String getRootCode() {
		return "S1Aktua01";
	}

	/**
	 * As parent only kinds 31 and 37 qualify; as child any non-zero kind does.
	 */
	protected final boolean isAllowedChild(byte kind, boolean parent) {
		return parent ? (kind == 31 || kind == 37) : kind != 0;
	}
	
	protected final boolean isSelectable(byte kind) {
		return kind == 40 || kind == 0 ? true : false;
	}

	protected final Result buildResult(Session2 context) throws ServiceException {
		// A null session gives a null result; the rights bit of value 2 goes into the call.
		Result result = context == null ? null : context.execute(21, -1, null, (getRights() & 2) > 0, false, false, false);
		if(result != null) {
			final Object node = result.data;
			
			if(node instanceof TypedNode) {
				final KeyFigureDialog dialog = new KeyFigureDialog();
				final TypedNode para = (TypedNode) node;
				
				final MenuTreeNode root = dialog.buildTree(null, para,
										this.context.focusTemplateBar().manualTextLength);
				final int count = root.getChildCount();
				// Renumbers each top-level child with the configured number format, through the
				// current tree or, when getTree returns null, a new tree around root.
				final AutoscrollTree tree = super.getTree() != null ? super.getTree() : new AutoscrollTree(root, false);
				final String number = Settings.getProperty("numberformat");
				
				for(int i = 0; i < count; i++) {
					tree.renumberChildren(root.getChildAt(i), true, number, false);
				}
				
				result.data = root;
			} else {
				context.setValue(node);
			}
		}
		
		return result;
	}

	protected final MenuTreeNode prepareNode(MenuTreeNode node) {
		MenuTreeNode root = node;

		if(node != null) {
			// Works on a deep copy so the caller's node keeps all its children; a null node comes
			// back as null.
			root = root.cloneDeep();
			
			root.removeByKind((byte) 17, true);
			root.removeByKind((byte) 43, true);
			root.removeByKind((byte) 18, true);
			root.removeByKind((byte) 10, true);
			root.removeByKind((byte) 8, true);
			root.removeByKind((byte) 7, true);
			root.removeByKind((byte) 9, true);
			root.removeByKind((byte) 5, false);
			root.removeByKind((byte) 3, false);
			root.removeByKind((byte) 2, false);
			root.removeByKind((byte) 4, false);
			root.removeByKind((byte) 28, true);
		}
		
		return root;
	}

	/** The item code of manual groups (40) and manuals. */
	protected final int getStoreTable(byte kind) {
		return getLockTable(kind);
	}

	protected final int getTreeTable() {
		return 21;
	}

	/** Opens the manual in its editor window, for editing when edit is set. */
	protected final void openObject(MenuTreeNode node, boolean edit) {
		try {
			ManualFrame.create(node.id, edit, true, context);
		} catch (ServiceException e) {
			reportError(e);
		}
	}

	/** Runs the commands of the manual menu (comTreeManual.xml, KXMLListenerManualManager). */
	private ProcessMenuHandler menuHandler;

	/** The selection of the tree and the tree changes of the menu handler's commands. */
	private ComponentNode menuState;

	/** The menu handler, with the selected node put where it reads it. */
	private ProcessMenuHandler getMenuHandler() {
		// Loaded once; each call then resets select to the current selection and clears
		// changedNode, so handleAction sees only what the current command wrote.
		if (menuHandler == null) {
			menuState = XmlDialogs.loadFromPath(getMenuPath());
			menuState.setAttributeByKey(ParamKey.processModule, this);
			menuHandler = new ProcessMenuHandler(menuState, context);
		}
		menuState.setAttributeByKey(AttributeKey.select, getSelectedNode());
		menuState.setAttributeByKey(AttributeKey.changedNode, null);
		return menuHandler;
	}

	/**
	 * Runs a command of the manual menu: groups, manuals, copy and paste, favourites and where
	 * used through the menu handler, the import of a manual from a spreadsheet (DbImpor00), the
	 * search in the tree (DbSearc01) and refresh (M2Aktua00). The tree shows what the command
	 * changed.
	 */
	public final boolean handleAction(String command) {
		// Fetched first even for the commands handled here, so the shared state is reset before
		// any of them runs.
		ProcessMenuHandler handler = getMenuHandler();
		boolean handled = true;
		if ("DbImpor00".equals(command)) {
			try {
				new SpreadsheetImportListener(menuState, context).actionPerformed(null);
			} catch (ClassNotFoundException e) {
				XmlDialogs.showError(context.getProject(), "DtError00", e.toString());
			}
		} else if ("DbSearc01".equals(command)) {
			TreeHelper.showSearchDialog(context.getProject(), getTree());
		} else if ("M2Aktua00".equals(command)) {
			refresh();
		} else if (!handler.handleCommand(command, context)) {
			// Commands the handler does not know fall to the superclass, whose answer becomes the
			// result.
			handled = super.handleAction(command);
		}
		Object changed = menuState.getAttributeByKey(AttributeKey.changedNode);
		if (changed instanceof MenuTreeNode) {
			applyNode((MenuTreeNode) changed);
		}
		Object selected = menuState.getAttributeByKey(AttributeKey.select);
		if (selected instanceof MenuTreeNode && selected != getSelectedNode()) {
			selectNode((MenuTreeNode) selected, false);
		}
		return handled;
	}

	/** Shows and enables the items of the manual menu as the menu handler decides. */
	protected final boolean updateMenuState(ComponentRegistry registry) {
		// A fresh copy of the menu is loaded on each call and destroyed at the end; only registry
		// keys whose item has an enabled attribute are updated, with its enabled and visible
		// attributes.
		ComponentNode menu = XmlDialogs.loadFromPath(getMenuPath());
		getMenuHandler().showDialog(menuState, menu, context, false);
		for (java.util.Iterator it = registry.components.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			ComponentNode item = menu.findByKey(key);
			if (item != null && item.getAttribute(PropertyKey.enabled) != null) {
				registry.setEnabledVisible(key, StringUtils.toBoolean(item.getAttribute(PropertyKey.enabled)),
						StringUtils.toBoolean(item.getAttribute(PropertyKey.visible)));
			}
		}
		menu.destroy();
		return true;
	}
}
