/*
 * Handles the buttons and list selection of a form that keeps two lists of tree entries. Commands
 * _AM308 and _AM314 open a search dialog over a tree from the session, and _AM309 and _AM315
 * remove the selected entry from list _AM229 or _AM263. When the dialog returns 1 and reports a
 * change, attach adds the chosen tree node to the matching list and marks the frame as changed.
 * valueChanged enables a list's delete button only while that list has a selection. After release
 * drops the session and frame, these handlers do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class TreeSearchListener implements ListSelector,
	ActionListener, ListSelectionListener, ActionHandler2 {

	public TreeSearchListener(final ComponentNode node, final AppContext session) {
		super();
		this.session = session;
		this.frameNode = node;
	}

	public final void actionPerformed(final ActionEvent e) {
		// A null event, or a frame already released, gives a null key, which is ignored.
		final String key = this.frameNode == null || e == null?
			null : e.getActionCommand();
		if (key == null)
			return;
		if ("_AM308".equals(key)) {
			try {
				final ComponentSet usm;
				final MenuTreeNode tree;
				(tree = (usm = this.session.getSession()).tableView.
					buildTreeRoot(false)).
					clearLabels();
				this.openSearch("DtProCh00", tree);
			} catch (ServiceException e1) {
				XmlDialogs.showError(this.frameNode,
					"DtError05", StringUtils.joinWithBr(e1.messages));
			}
		} else if ("_AM309".equals(key)) {
			removeSelected(this.frameNode.findByKey("_AM229"));
		} else if ("_AM314".equals(key)) {
			try {
				final ComponentSet usm;
				this.openSearch("DtManua01",
					(usm = this.session.getSession()).linkView.getItems());
			} catch (ServiceException e1) {
				XmlDialogs.showError(this.frameNode,
					"DtError05", StringUtils.joinWithBr(e1.messages));
			}
		} else if ("_AM315".equals(key))
			removeSelected(this.frameNode.findByKey("_AM263"));
	}

	public final void attach(final ComponentNode child) {
		// The dialog's search tree is read only when runHandler(1) returns true, and only a
		// MenuTreeNode selection is added.
		final ComponentNode searchRoot = child == null || this.frameNode == null?
			null : child.runHandler(1)? child.findByKey("_TS000") : null;
		final Object selected = searchRoot == null? null :
			searchRoot.getAttributeByKey(AttributeKey.select);
		if (selected instanceof MenuTreeNode) {
			List vecData;
			final ComponentNode addTo = this.frameNode.
				findByKey("DtManua01".equals(child.getKey())?
					"_AM263" : "_AM229");
			if ((vecData = (List)addTo.getVecData()) == null)
				vecData = new Vector();
			final NamedItem item = new NamedItem(false,
				((MenuTreeNode)selected).id,
				selected.toString());
			// Duplicates are found with indexOf, so what counts as a duplicate rests on
			// NamedItem.equals.
			if (vecData.indexOf(item) == -1)
				vecData.add(item); //check distinct
			addTo.setValueOrArray(vecData);
			addTo.isEditable();
			this.frameNode.
				setAttributeByKey(ParamKey.changed, Boolean.TRUE);
		}
	}

	public final boolean isModified() {
		return false;
	}

	public final void release() {
		this.session = null;
		this.frameNode = null;
	}

	public final void detach(final ComponentNode child) {
	}

	public final void beginEdit() {
	}

	public final void valueChanged(final ListSelectionEvent e) {
		final ComponentNode parent;
		if (this.frameNode != null && e != null && !e.getValueIsAdjusting() &&
			(parent = this.frameNode.findByValue(e.getSource())) != null) {
			final ComponentNode del = this.frameNode.findByKey(parent.getAttribute(PropertyKey.deleteButton));
			if (del != null)
				del.updateEnabled(e.getSource() instanceof JList ? !((JList) e.getSource()).isSelectionEmpty()
					: e.getSource() instanceof ListSelectionModel ? !((ListSelectionModel) e.getSource()).isSelectionEmpty()
					: e.getFirstIndex() != -1);
		}
	}

	/**
	 * Removes only the first selected entry, after an optional confirmation, then selects the
	 * entry now at its old index.
	 */
	private void removeSelected(final ComponentNode listNode) {
		if (listNode != null)
			listNode.isValid();
		final List selected;
		if ((selected = listNode == null?
			null : (List)listNode.getValue()) == null ||
			selected.isEmpty())
			return;
		final List vecData = (List)listNode.getVecData();
		final AuditData leaf = (AuditData)
			this.frameNode.getAttributeByKey(ParamKey.object);
		boolean doRemove = false;
		try {
			// 3 if there is nothing to ask, else the dialog's answer
			switch (this.session.getStrings().indexOf(45,
				leaf.kind, -1) > 0?
				XmlDialogs.askYesNoCancel(this.frameNode, "DtInfo00",
					Resources.getString("DlDelIP00"), true) : 3) {
				// Answer 2 also deletes the range for leaf.kind through the session and refreshes
				// its limits from the result; answer 3 just removes; any other answer cancels.
				case 2:
					doRemove = true;
					final Object count;
					final int sizes[];
					final Result result = this.session.getStrings().
						deleteRange(45, leaf.kind);
					// The result needs an int array of at least two entries, and a value of -1 or
					// less leaves that limit unchanged; for example, {80, -1} sets maxSize to 80
					// and keeps minSize.
					if ((sizes = (count = result.data) instanceof int[]?
						(int[])count : null) != null && sizes.length >= 2) {
						if (sizes[0] > -1) {
							leaf.maxSize = sizes[0];
						}
						if (sizes[1] > -1) {
							leaf.minSize = sizes[1];
						}
						final ComponentNode results;
						if ((results = this.frameNode.findByKey("DbEnd00")) != null) {
							// With maxSize 50, DbEnd00 is shown but disabled; at 70 or more it is
							// also enabled; below 30 it is hidden.
							results.updateEnabled(leaf.maxSize >= 70);
							results.setVisible(leaf.maxSize >= 30);
							this.frameNode.findByKey("_AM002").doLayout();
						}
					}
					break;
				case 3:
					doRemove = true;
					break;
				default:
					doRemove = false;
			}
		} catch (ServiceException e1) {
			XmlDialogs.showError(this.frameNode,
				"DtError09", StringUtils.joinWithBr(e1.messages));
			doRemove = false;
		}

		if (!doRemove)
			return;
		// Removing the last of three entries (index 2) leaves two, so min(2, 1) selects the new
		// last entry; an emptied list gets an empty ArrayList as its value.
		final int index = vecData.indexOf(selected.get(0));
		vecData.remove(selected.get(0));
		listNode.setValueOrArray(vecData);
		listNode.setValueObject(vecData.isEmpty()?
			new ArrayList() :
			vecData.get(Math.min(index, vecData.size() - 1)));
		listNode.isEditable();
		this.frameNode.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
	}

	/**
	 * Tags the dialog with key so attach knows which list to fill, puts tree into its _TS000
	 * child, and destroys the dialog once handleEvent returns.
	 */
	private void openSearch(final String key, final MenuTreeNode tree) {
		if (this.frameNode == null)
			return;
		final ComponentNode node = XmlDialogs.loadFromPath(
			"kern/process/resources/diaTreeSearch.xml");
		node.setKey(key);
		node.removeChild("DlDescr00");
		node.setChildValue("_TS000", tree);
		node.setButtonsText("kern/process/resources/butOkCancelApplySearch.xml");
		if (node.handleEvent(this.frameNode, this) == 1 && node.isChanged())
			this.attach(node);
		node.destroy();
	}

	private AppContext session;
	private ComponentNode frameNode;
}
