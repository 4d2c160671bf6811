/*
 * Checks the node selected in a component's tree against the node kinds allowed for that
 * component's key. When the kind is not allowed, it shows an information dialog and hides the
 * tree. Selections that are not menu tree nodes, unknown keys and events other than 1 all pass as
 * valid.
 */
package unnamed;

public final class TemplateValidator implements InputHandler {

	/**
	 * The class holds no state, so there is nothing to reset.
	 */
	public final void reset() {}

	/**
	 * Validates the selection by checking which component is active and which 
	 * kind of node is being selected.
	 */
	public final boolean dispatch(int event, ComponentNode comp) {
		ComponentNode tree;
		boolean valid = true;
		String name = null;
		// The tree child is looked up only for event 1 and a non-null component; otherwise tree
		// stays null and the result is true.
		tree = event == 1 ? ((comp != null) ? comp.findByKey("_TS000") : null) : null;
		if (tree != null) {
			tree.isValid();
		}
		Object obj = (tree == null) ? null : tree.getAttributeByKey(AttributeKey.select);
		if (obj instanceof MenuTreeNode) {
			// get selected node and the key of the component
			MenuTreeNode node = ((MenuTreeNode) obj);
			byte kind = node.kind;
			String source = comp.getKey();
			if ("M2ProGr00".equals(source)) {
				valid = (kind == 0 || kind == 1);
				name = "DlChoPr00";
			} else if ("M2ProCr00".equals(source)) {
				valid = (kind == 1 || kind == 0 || kind == 2 || kind == 4 || kind == 3);
				name = "DlArcPr00";
			} else if ("DtPrMap03".equals(source)) {
				valid = (kind == 28);
				name = "DlChMap00";
			} else if ("DtParti01".equals(source)) {
				valid = (kind == 16 || kind == 35 || kind == 33);
				name = "DlChoPa00";
			} else if ("DtSubPr00".equals(source) || "DtProCh00".equals(source) || "DtProCh01".equals(source)) {
				valid = (kind == 2 || kind == 4 || kind == 3 || kind == 5);
				name = "DlChoPr01";
			} else if ("DtKeyFi00".equals(source)) {
				valid = (kind == 25);
				name = "DlChoKF00";
			} else if ("DlRess01".equals(source) || "DtResCh00".equals(source)) {
				valid = (kind == 15 || kind == 36);
				name = "DlChRes00";
			} else if ("DlDokum01".equals(source) || "DtDocCh00".equals(source) || "DtDocum00".equals(source)) {
				// Valid for every kind except 0 and 6, so kind 6 gives false.
				valid = (kind == 0 || kind == 6) == false;
				name = "DlChDoc00";
			} else if ("DtManua01".equals(source)) {
				valid = (kind == 37 || kind == 31);
				name = "DlChMan00";
			} else if ("DtPrMap00".equals(source)) {
				valid = (kind == 2 || kind == 4 || kind == 3 || kind == 5 || kind == 1);
				name = "DlChoPr00";
			}
		}
		// valid can only be false after a matching key has set it, so tree and name are non-null
		// here.
		if (valid == false) {
			XmlDialogs.showInformation(comp, "DtInfo00", Resources.getString(name));
			tree.hide();
		}
		return valid;
	}
}
