package unnamed;

public final class ManualManager extends TreeManager {
	
	public ManualManager(AppContext context) {
		// The flag is true when bit value 2 is set in getFlags(13).
		super(context, "kern/process/resources/comTreeManual.xml",
				(context.getManifestInfo().getFlags(13) & 2) > 0);
	}

	/**
	 * Action 0 re-tags the node matching nodeId among kinds 31 and 37: kind 0 maps to 31, anything
	 * else to 37. Action 2 rebuilds under the component node's tree node. Other actions and other
	 * document types do nothing.
	 */
	public final void handleNodeAction(Persistable doc, int actionType) {
		if(doc instanceof DocumentModel) {
			TreeNode2 root = null;
			final DocumentModel doc2 = (DocumentModel) doc;
			
			if(actionType == 0) {
				final TreeNode2 rootNode = super.getRootNode();
				
				TreeNode2 child = null;
				
				if((child = rootNode.findById(doc2.nodeId, new byte[] {31, 37})) != null) {
					child.kind = (byte) (doc2.kind == 0 ? 31 : 37);
					super.refreshNode(child);
				}
			} else if(actionType == 2) {
				final Object o = componentNode == null ? null : componentNode.getAttributeByKey(AttributeKey.treeNode);
				root = o instanceof TreeNode2 ? (TreeNode2) o : null;
			}
			
			if(root != null) {
				final KeyFigureDialog dialog = new KeyFigureDialog();
				TreeNode2 result = dialog.buildTree(root, doc2.duplicate2(), ColoredListCellRenderer.getInstance().manualTextLength);
				result.kind = (byte) (doc2.kind == 0 ? 31 : 37);
				super.refreshNode(root);
			}
		}
	}
	
	public final String getManualId() {
		return "M2Manua00";
	}
	
	public final String getDisplayName() {
		return "ManualManager";
	}
	
	protected final int getChildTypeCode(byte kind) {
		return kind == 40 ? 84 : 21;
	}
	
	protected final int getMaxDepth() {
		return 13;
	}
	
	protected final String getResourceKey() {
		return "S1Aktua01";
	}

	protected final boolean isAcceptedType(byte kind, boolean parent) {
		// Parents must be kind 31 or 37. Children may be any kind except 0.
		return parent ? (kind == 31 || kind == 37) : kind != 0;
	}
	
	protected final boolean isLeafType(byte kind) {
		return kind == 40 || kind == 0 ? true : false;
	}

	protected final Result createChildNode(Session2 context) {
		// A null context yields null.
		Result result = context == null ? null : context.execute(21, -1, null, (getOptionFlags() & 2) > 0, false, false, false);
		if(result != null) {
			final Object node = result.data;
			
			if(node instanceof TypedNode) {
				final KeyFigureDialog dialog = new KeyFigureDialog();
				final TypedNode para = (TypedNode) node;
				
				final TreeNode2 root = dialog.buildTree(null, para,
										ColoredListCellRenderer.getInstance().manualTextLength);
				final int count = root.getChildCount();
				final AutoscrollTree tree = super.getTree();
				final String number = Settings.getString("numberformat");
				
				// Renumbers each top-level child using the "numberformat" setting.
				for(int i = 0; i < count; i++) {
					tree.renumberChildren(root.getChildAt(i), true, number, false);
				}
				
				result.data = root;
			} else {
				// Data that is not a TypedNode is handed back to the context unchanged.
				context.setValue(node);
			}
		}
		
		return result;
	}

	/**
	 * Strips the listed kinds from a deep copy, so the caller's tree is untouched. Null is
	 * returned as null.
	 */
	protected final TreeNode2 configureNode(TreeNode2 node) {
		TreeNode2 root = node;

		if(node != null) {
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
}
