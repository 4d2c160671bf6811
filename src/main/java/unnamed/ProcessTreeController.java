package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listener of the report window (diaReport.xml, listener id KXMLListenerReport): runs the report or
 * subreport selected in the report tree _R100 on a ReportTask, to the file in DlExpoF00 and in the
 * format chosen in DlType00 (ExportFormats), and answers the popup menu of the tree. A report chosen
 * in the tree shows its fields (tab _R101) and its conditions (tab _R102). The instance is shared
 * by the window's components and stored under ParamKey.listener of the window.
 */
public final class ProcessTreeController implements ActionListener, ActionHandler2, TreeSelectionListener {

	/** The report rights of the user (status 12): 1 may run reports, 2 and more may also save. */
	int accessLevel;

	/** The menus bound to this controller, that is the popup of the report tree. */
	final ComponentRegistry menuState = new ComponentRegistry();

	private ComponentNode root;
	private AppContext owner;
	private ReportTask task;

	public ProcessTreeController(ComponentNode node, AppContext owner) {
		this.owner = owner;
		root = node == null ? null : node.getRoot();
		Session2 session = owner == null ? null : owner.getStrings();
		accessLevel = session == null ? 0 : session.getStatusCode(12);
		if (root != null) {
			root.setAttributeByKey(ParamKey.listener, this);
			ComponentNode type = root.findByKey("DlType00");
			if (type != null) {
				String[] formats = ExportFormats.getFormats(true);
				type.setValues(formats);
				type.setValueObject(formats[1]);
				// the listener may come after the combo box was built
				if (!type.isClosed()) {
					type.isEditable();
				}
			}
		}
	}

	/**
	 * The window may close when no report is being written.
	 */
	public final boolean canClose() {
		return task == null || !task.isAlive();
	}

	public final void actionPerformed(ActionEvent event) {
		String command = event == null || root == null ? null : event.getActionCommand();
		if ("M1Expor00".equals(command) || "MpInfo00".equals(command)) {
			runReport();
		} else if ("M2Save00".equals(command)) {
			saveReport();
		} else if ("M2Expan00".equals(command) || "M2Colla00".equals(command)) {
			ComponentNode tree = root.findByKey("_R100");
			if (tree != null && tree.getComponent2() instanceof javax.swing.JTree) {
				javax.swing.JTree view = (javax.swing.JTree) tree.getComponent2();
				for (int row = 0; row < view.getRowCount(); row++) {
					if ("M2Expan00".equals(command))
						view.expandRow(row);
					else if (row > 0)
						view.collapseRow(row);
				}
			}
		}
	}

	/**
	 * The report chosen in the tree shows its fields and conditions on the other two tabs, each
	 * under the report's name; without a report both tabs show the window's title only.
	 */
	public final void valueChanged(TreeSelectionEvent event) {
		if (root == null) {
			return;
		}
		LabeledNode report = event == null || event.getPath() == null ? null : getReport(event.getPath().getLastPathComponent());
		String title = report == null ? Resources.getString("M2Repor00") : report.label;
		MenuTreeNode fields = new MenuTreeNode(title, -1, (byte) 0, false);
		MenuTreeNode conditions = new MenuTreeNode(title, -1, (byte) 0, false);
		for (int i = 0; report != null && i < report.getEntryCount(); i++) {
			fields.add(new MenuTreeNode(report.entries[i], report.entries[i].position, (byte) 0, report.entries[i].required));
		}
		for (int i = 0; report != null && report.links != null && i < report.links.length; i++) {
			conditions.add(new MenuTreeNode(report.links[i], report.links[i].id, (byte) 0, true));
		}
		show("_R101", fields);
		show("_R102", conditions);
	}

	private void show(String key, MenuTreeNode tree) {
		ComponentNode node = root.findByKey(key);
		if (node != null) {
			node.setValueObject(tree);
			node.isEditable();
		}
	}

	/**
	 * The selected report, or null when the selection is no report or subreport.
	 */
	final LabeledNode getSelectedReport() {
		ComponentNode tree = root == null ? null : root.findByKey("_R100");
		if (tree != null && !tree.isClosed()) {
			tree.isValid();
		}
		return getReport(tree == null ? null : tree.getAttributeByKey(AttributeKey.select));
	}

	/**
	 * The report or subreport of a node of the tree, read in full; null for any other node.
	 */
	private LabeledNode getReport(Object selected) {
		Object report = selected instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) selected).getUserObject() : selected;
		if (report instanceof LabeledNode && ((LabeledNode) report).getEntryCount() == 0) {
			// the tree holds the reports (item 19, index -1) and subreports (item 23) without their
			// fields and conditions: the one chosen is read in full
			LabeledNode chosen = (LabeledNode) report;
			try {
				Persistable full = owner.getStrings().getRecord(chosen.index < 0 ? 19 : 23, chosen.kind);
				if (full instanceof LabeledNode) {
					report = full;
				}
			} catch (ServiceException e) {
				XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(e.messages));
			}
		}
		return report instanceof LabeledNode ? (LabeledNode) report : null;
	}

	/**
	 * Starts the selected subreport on a ReportTask. Without a subreport (a report only groups its
	 * subreports and has no columns), without a file name, or while
	 * a report is still being written, an error is shown instead and nothing starts.
	 */
	final ReportTask runReport() {
		Session2 session = owner.getStrings();
		// the fields take what was typed
		root.validateTree();
		LabeledNode report = getSelectedReport();
		String path = StringUtils.toTrimmedString(root.getChildValue("DlExpoF00"));
		if (task != null && task.isAlive()) {
			XmlDialogs.showError(root, "DtError00", Resources.getString("S1Repor04"));
		} else if (report == null || report.getEntryCount() == 0) {
			XmlDialogs.showError(root, "DtError00", Resources.getString("DlRepor00"));
		} else if (StringUtils.isBlank(path)) {
			XmlDialogs.showError(root, "DtError02", Resources.getString("DlExpoF00"));
		} else {
			task = new ReportTask(owner, owner, root, (Map) root.getAttributeByKey(ParamKey.restrictions), report, session);
			owner.showWaitStatus(null, Resources.getStringOrDefault("S1Repor00", report.label));
			task.start();
			return task;
		}
		return null;
	}

	/**
	 * Stores the selected subreport (item 23), which needs report rights of level 2.
	 */
	final void saveReport() {
		LabeledNode report = getSelectedReport();
		if (report == null || report.getEntryCount() == 0) {
			XmlDialogs.showError(root, "DtError00", Resources.getString("DlRepor00"));
		} else if (accessLevel >= 2) {
			try {
				owner.getStrings().replaceRecord(23, report);
			} catch (ServiceException e) {
				XmlDialogs.showError(root, "DtError08", StringUtils.joinWithBr(e.messages));
			}
		}
	}

	public final void release() {
		menuState.clear();
		root = null;
		owner = null;
		task = null;
	}
}
