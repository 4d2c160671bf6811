/*
 * Builds and runs the context menu of a tree of manual entries. handleCommand matches command key
 * strings to create, copy, paste, delete, open, favorite and usage actions, and passes unknown
 * keys to the superclass. showDialog sets the flags of each menu item before the menu appears,
 * using the selected node's kind, bit 2 of getAlignment() and session state. Copy and paste share
 * the CLIPBOARD attribute on the inherited dialog field: MpManua03 stores a fetched record and
 * MpManua04 writes it under the target group, then clears it. Most service calls show a wait
 * status, reset it afterwards, and report a ServiceException's messages in an error dialog.
 */
package unnamed;

public final class ProcessMenuHandler extends TreeNodeActionHandler {

	/** The manual copied with MpManua03, kept on the tree component until it is pasted. */
	private static final AttributeKey CLIPBOARD = new AttributeKey("clipboard");

	/** Indicates whether usage lookups are enabled. */
	private final boolean hasUsage;

	public ProcessMenuHandler(ComponentNode node, AppContext context) {
		super(node, context);
		// Status code 0 is read once, at construction. showDialog reads it again for the second
		// flag of M3Where02.
		hasUsage = context.getStrings().getStatusCode(0) > 0;
	}

	/**
	 * Returns true only after the user answers 2 to the delete prompt and the range is deleted. If
	 * indexOf is positive, nothing is deleted: the user is offered the usage list instead, and the
	 * method returns false.
	 */
	protected final boolean deleteEntry(int id, String name, AppContext context)
		throws ServiceException {

		boolean result = false;
		if (context.getStrings().indexOf(21,
			id, 13) > 0) {
			if (XmlDialogs.askYesNoCancel(context.getProject(),
			"DtInfo00", Resources.getStringOrDefault("DlManUs00", name), false)
				== 2) {
				// Kind -1 makes showUsage try kind 13 first and fall back to 39.
				showUsage(id, name, context, -1);
			}
		} else if (XmlDialogs.askYesNoCancel(context.getProject(),
		"M1Dele00", Resources.getStringOrDefault("DlDelMa00", name), false)
			== 2) {
			ManualFrame window;
			// The manual frame is created and shown, if one is returned, before its range of type
			// 21 is deleted.
			if ((window = ManualFrame.create(
				id, false, false, context)) != null) {
				context.showFrame(window, true);
			}
			context.getStrings().deleteRange(
				21, id);
			result = true;
		}
		return result;
	}

	protected final boolean handleCommand(String command,
		AppContext context) {

		// With a null command or context, nothing runs, the superclass is not asked, and false is
		// returned.
		boolean result = command != null && context != null;
		if (result) {
            // This local hides the inherited dialog field, so the clipboard code below writes
            // this.dialog explicitly.
            ComponentNode dialog;
            Session2 strings = context.getStrings();
			if ("MpManGr00".equals(command)) {
				editEntry(true, command, true);
			} else if ("MpManGr01".equals(command)) {
				// Bit 2 of getAlignment selects the title: bit clear gives "DtManGr01", bit set
				// gives "DtManGr00". refreshView uses the same pairing for kind 40.
				editEntry(true,
					((getAlignment() & 2) == 0)
					? "DtManGr01" : "DtManGr00", false);
			} else if ("MpManGr02".equals(command)) {
				showNodeInfo("DlDelGr04");
			} else if ("MpManua00".equals(command)) {
				int id = -1;
				MenuTreeNode current = getSelectedNode();
				// Only a node of kind 40 or 0 supplies the parent id. For any other selection the
				// id stays -1, and the dialog is loaded and destroyed without being shown.
				if (current != null && (current.kind == 40
					|| current.kind == 0)) {
					id = current.id;
				}

				TranslationSet short0 = strings.getConnection();
				// The long text works on a copy of the connection's set, so the two selection
				// fields do not share one object. A null connection leaves both null.
				TranslationSet long2 = (short0 == null) ? null : short0.copy();
				String sequence = strings.getVersion();

				dialog = XmlDialogs.loadFromPath("kern/process/resources/diaManualCreate.xml");
				ComponentNode child = dialog.findByKey("_MC04");
				SelectionUpdater.applySelection(child,
					short0, "", sequence, strings);
				ComponentNode longChild = dialog.findByKey("_MC08");
				SelectionUpdater.applySelection(longChild,
					long2, "", sequence, strings);

				// handleEvent runs only when id is valid, because of short-circuit evaluation. A
				// return value of 1 continues to the save.
				if (id > -1
					&& dialog.handleEvent(context.getProject(), null)
					== 1) {
					context.showWaitStatus(null, "");
					// The record starts with id -1 and carries the parent id. The HTML flag
					// becomes byte 1 when DlHTMLE00 reads as true, otherwise 0.
					NamedLayout record = new NamedLayout(-1, sequence,
						SelectionUpdater.renameEntry(child, short0,
						StringUtils.toStringOrEmpty(dialog.getChildValue("DlShort00"))),
						SelectionUpdater.renameEntry(longChild, long2,
						StringUtils.toStringOrEmpty(dialog.getChildValue("DlLongT00"))),
						false, false, false, StringUtils.toBoolean(
						dialog.getChildValue("DlHTMLE00")) ? (byte)1 : (byte)0, id, null);
					record.shortTextBinaryData = short0;
					record.longTextBinaryData = long2;
					try {
						// The first value returned by replaceRecord becomes the record's id before
						// forwardEvent and ManualFrame.create use it.
						record.id = StringUtils.toInt(strings.replaceRecord(
							21, record).firstValue());
						forwardEvent(record);
						ManualFrame.create(record.id,
							true, true, context);
						context.setStatus(null,
							"");
					} catch (ServiceException error) {
						context.setStatus(null,
							"");
						XmlDialogs.showError(
							context.getProject(),
							"DtError00", StringUtils.joinWithBr(
							error.messages));
					}
				}
				// The dialog is destroyed on every path of this branch, including cancel and an
				// invalid parent.
				dialog.destroy();
			} else if ("MpManua01".equals(command)) {
				// These are the same two kinds that getAllowedTypes returns.
				deleteNodesOfTypes(new byte[] { 31, 37 });
			} else if ("MpManua02".equals(command)) {
				refreshView((getAlignment()
					& 2) > 0, context);
			} else if ("MpManua03".equals(command)) {
				int id = -1;
				MenuTreeNode current = getSelectedNode();
				if (current != null && (current.kind == 31
					|| current.kind == 37)) {
					id = current.id;
				}
				if (id > -1) {
					context.showWaitStatus(null, "");
					try {
						NamedLayout layout;
						layout = (NamedLayout)strings.execute(
							21,
							id, null, false, false, false, false).data;
						// The id is reset to -1, the same id that MpManua00 passes to
						// replaceRecord for a new record.
						layout.id = -1;
						// For example, if formatName returns "Copy" and the short text is "Intro",
						// the result is "Copy Intro".
						layout.shortText = new StringBuffer().append(
							strings.formatName("Copy00")).append(' ').append(
							layout.shortText).toString();
						this.dialog.setAttributeByKey(CLIPBOARD, layout);
						context.setStatus(null, "");
					} catch (ServiceException error) {
						context.setStatus(null, "");
						XmlDialogs.showError(context.getProject(),
							"DtError09", StringUtils.joinWithBr(
							error.messages));
					}
				}
			} else if ("MpManua04".equals(command)) {
				int id = -1;
				MenuTreeNode current = getSelectedNode();
				if (current != null) {
					// When a manual entry is selected, paste targets its parent. For example, an
					// entry under group 5 pastes into group 5. The target must be of kind 40 or 0.
					if (current.kind == 31
						|| current.kind == 37) {
						current = (MenuTreeNode)current.getParent();
					}
					if (current.kind == 40
						|| current.kind == 0) {
						id = current.id;
					}
				}
				Object copy = this.dialog.getAttributeByKey(CLIPBOARD);
				if (copy instanceof NamedLayout && id > -1) {
					NamedLayout layout = (NamedLayout)copy;
					context.showWaitStatus(null, "");
					try {
						// The parent id is written into the clipboard object itself before it is
						// saved.
						layout.index = id;
						layout.id = StringUtils.toInt(strings.replaceRecord(
							21, layout).firstValue());
						forwardEvent(layout);
						// Clearing the clipboard allows one paste per copy, and showDialog then
						// clears MpManua04's flags. A failed save keeps the clipboard, so the
						// paste can be retried.
						this.dialog.setAttributeByKey(CLIPBOARD, null);
						context.setStatus(null, "");
					} catch (ServiceException error) {
						context.setStatus(null, "");
						XmlDialogs.showError(context.getProject(),
							"DtError08", StringUtils.joinWithBr(
							error.messages));
					}
				}
			} else if ("M2Favor00".equals(command)) {
				MenuTreeNode current = getSelectedNode();
				if (current != null && (current.kind == 31
						|| current.kind == 37)) {
					// The entry gets type 3, the node id, -1, the dialog model's segment count and
					// the node's caption.
					ListEntry entry = new ListEntry(
						(byte) 3, current.id, -1,
						strings.getDialogModel().segmentCount,
						StringUtils.toStringOrEmpty(current.getUserObject()));
					try {
						// The sort order is parsed from the result's data, not its firstValue as
						// in the other replaceRecord calls.
						entry.sortOrder = StringUtils.toInt(
							strings.replaceRecord(88,
							entry).data);
						strings.getSelection().putEntry(entry);
						context.addEntry(13, entry, 2);
					} catch (ServiceException error) {
						XmlDialogs.showError(
							context.getProject(),
							"DtError08", StringUtils.joinWithBr(
							error.messages));
					}
				}
			} else if ("M3Where02".equals(command)) {
				// The wait status is cleared below even when no entry is selected.
				context.showWaitStatus(null, "");
				int id = -1;
				MenuTreeNode current = getSelectedNode();
				if (current != null && (current.kind == 31
					|| current.kind == 37)) {
					id = current.id;
				}
				if (id > -1) {
					try {
						showUsage(id, current.toString(), context,
							13);
					} catch (ServiceException error) {
						context.setStatus(null,
							"");
						XmlDialogs.showError(
							context.getProject(),
							"DtError00", StringUtils.joinWithBr(
							error.messages));
					}					
				}
				context.setStatus(null, "");
			} else if ("M3Where08".equals(command)) {
				context.showWaitStatus(null, "");
				int id = -1;
				MenuTreeNode current = getSelectedNode();
				if (current != null && (current.kind == 31
					|| current.kind == 37)) {
					id = current.id;
				}
				// Unlike M3Where02, this branch also needs right 2 and looks up kind 39.
				if (id > -1 && strings.hasRight(2)) {
					try {
						showUsage(id, current.toString(), context,
							39);
					} catch (ServiceException error) {
						context.setStatus(null,
							"");
						XmlDialogs.showError(
							context.getProject(),
							"DtError00", StringUtils.joinWithBr(
							error.messages));
					}					
				}
				context.setStatus(null, "");
			} else {
				result = super.handleCommand(command, context);
			}
		}
		return result;
	}

	/**
	 * Kinds 31 and 37 only record the id here, and a ManualFrame opens after the switch. Every
	 * other kind acts directly and leaves id at -1.
	 */
	protected final void refreshView(final boolean edit, AppContext context) {
		MenuTreeNode current = getSelectedNode();
		if (current != null) {
			int id = -1;
			switch (current.kind) {
				case 31 :
				case 37 :
					id = current.id;
					break;
				case 40 :
					super.editEntry(edit,
						edit ? "DtManGr00" : "DtManGr01", false);
					break;
				case 2 :
				case 4 :
				case 3 :
				case 5 :
					// Kinds 2 to 5 open the node's depth in the table view, and kinds 7 to 10 open
					// it in the data view.
					refreshView(((TypedNode)
						current.getUserObject()).depth, true, edit, context);
					break;
				case 7 :
				case 9 :
				case 8 :
				case 10 :
					refreshView(((TypedNode)
						current.getUserObject()).depth, false, edit, context);
					break;
				case 18 :
					TypedNode value = (TypedNode)current.getUserObject();
					String text = context.getStrings().getDescription2();
					String name = StringUtils.toStringOrEmpty((Object) value.caption);
					// The name gets the description prefix unless it is blank or already starts
					// with it. For example, "docs/" and "a.html" give "docs/a.html".
					if (!name.startsWith(text) && !StringUtils.isBlank(name)) {
						name = new StringBuffer().append(text).append(name).toString();
					}
					// A missing file is reported only in an editable context. Otherwise the name
					// is passed to removeValue without an existence check.
					if (context.isEditable()
						&& !StringUtils.fileExists(name)) {
						XmlDialogs.showError(context.getProject(),
							"DtError02", Resources.getStringOrDefault(
							"DlErrFi01", name));
					} else {
						context.removeValue(name);
					}
					break;
				case 28 :
					if (context != null) {
						value = (TypedNode)current.getUserObject();
						// Mode 1 is passed when editing, 0 otherwise.
						context.openRecord(value.depth, true, edit ? 1 : 0, null, null);
					}
					break;
				case 44 :
					ComponentNode clone;
					ComponentNode field;
					MenuTreeNode parent;
					(clone = XmlDialogs.loadFromPath("kern/process/resources/diaFunction.xml"))
						.setKey("DlLongT00");
					clone.removeChild("_F001");
					// Field _F005 becomes read-only with no mask length. It shows the parent's
					// caption when the parent holds a TypedNode, and otherwise this node's text.
					if ((field = clone.findByKey("_F005")) != null) {
						field.setFlag(PropertyKey.editable, false);
						field.setAttribute(
							PropertyKey.maskLength, null);
						Object parentValue = ((parent =
							(MenuTreeNode)current.getParent()) == null)
							? null : parent.getUserObject();
						field.setStringValue((parentValue instanceof TypedNode)
							? ((TypedNode)parentValue).caption
							: StringUtils.toStringOrEmpty(current));
					}
					clone.setButtonsText("kern/resources/butOkCopy.xml");
					// The DbCopy01 button is pointed at field _F005.
					clone.getTarget().setChildAttribute("DbCopy01",
						PropertyKey.target, "_F005");
					clone.handleEvent(context.getProject(), null);
					clone.destroy();					
					break;
			}
			if (id > -1 && context != null) {
				try {
					ManualFrame.create(id, edit, true, context);
				} catch (ServiceException error) {
					XmlDialogs.showError(context.getProject(),
						"DtError00", StringUtils.joinWithBr(error.messages));
				}
			}
		}
	}

	/**
	 * Opens an item in the table or the data view of the session.
	 * @param id the identifier
	 * @param table <code>true</code> for the table view, <code>false</code> for the data view
	 * @param reload the flag passed on to the opened view
	 * @param context the view context
	 */
	private static void refreshView(int id, boolean table, boolean reload,
		AppContext context) {
		DocumentEditPage window;
		ComponentSet session;
		// Whichever view is selected from the session, a null view means nothing is opened.
		if ((window = table ? (session = context.getSession()).tableView
			: (session = context.getSession()).dataView) != null) {
			window.openItem(id, -1, reload, false, null, false);
		}
	}

	/**
	 * Shows where an entry is used.
	 * @param id the identifier
	 * @param name the display name
	 * @param context the view context
	 * @param kind the usage kind, or -1 to look up both kinds
	 */
	private static void showUsage(int id, final String name,
		AppContext context, final int kind) throws ServiceException {
		if (context != null) {
			ChildList list;
			int actual = kind;
			// With kind -1, the kind 13 range is read first. A null or empty result switches to
			// kind 39. The kind finally used picks KIND_H for 39 and KIND_D for any other.
			if (kind == -1) {
				actual = 13;
				list = context.getStrings().getRecordRange(
					21, id,
					13);
				if (list == null || list.childCount() == 0) {
					actual = 39;
					list = context.getStrings().getRecordRange(
						21, id,
						39);
				}
			} else {
				list = context.getStrings().getRecordRange(
					21, id, kind);
			}
			context.addElement("KrUsage07", list, null,
				(actual == 39)
				? ValueType.KIND_H : ValueType.KIND_D, false, name);
		}
	}

	protected final LocalizedEntity createNode(int kind, String caption) {
		return new PrioritizedEntry(-1, caption, "",
			"", false, false, kind);
	}

	protected final int getKind() {
		return 84;
	}

	protected final byte getNodeLevel() {
		return 40;
	}

	protected final byte getSectionId() {
		return 84;
	}

	/**
	 * A new array is returned on each call, so a caller that changes it affects no other caller.
	 */
	protected final byte[] getAllowedTypes() {
		return new byte[] { 31, 37 };
	}

	protected final int getOperationId() {
		return 13;
	}

	protected final boolean showDialog(ComponentNode menu,
		ComponentNode dialog, AppContext context, boolean isRoot) {
		// A null dialog returns false and sets no flags.
		boolean result = dialog != null;
		if (result) {
			boolean editing = (getAlignment()
				& 2) > 0;
			boolean aktual = false;
			boolean clipboard = false;
			boolean function = false;
			boolean group = false;
			// With no selection, none stays true and every kind-based flag stays false. With a
			// selection, none is true only for a parentless node.
			boolean none = true;
			boolean leaf = false;
			MenuTreeNode selected;
			if ((selected = getSelectedNode()) != null) {
				function = (aktual = selected.kind == 31
					|| selected.kind == 37);
				group = selected.kind == 40;
				none = selected.getParent() == null;
				clipboard = aktual || selected.kind == 2
					|| selected.kind == 4
					|| selected.kind == 3
					|| selected.kind == 5
					|| selected.kind == 7
					|| selected.kind == 9
					|| selected.kind == 8
					|| selected.kind == 10
					|| selected.kind == 18
					|| selected.kind == 44;
				leaf = selected.isLeaf();
			}

			dialog.setChildFlags("M2Undo00", false, false);
			dialog.setChildFlags("_M000", false, false);

			// From here, aktual no longer means a manual entry is selected. It is true when
			// editing and the menu is the root, a group or a parentless node.
			aktual = editing && (isRoot || group || none);
			boolean normal = group || (editing && none);

			boolean temp = editing && (group || none);
			// In most of the calls below, the second flag is also set when isRoot is true.
			dialog.setChildFlags("MpManGr00", temp, temp || isRoot);

			dialog.setChildFlags("MpManGr01", group, group || isRoot);

			temp = editing && group && leaf;
			dialog.setChildFlags("MpManGr02", temp, temp || isRoot);

			temp = editing && (group || none);
			dialog.setChildFlags("MpManua00", temp, temp || isRoot);
			dialog.setChildFlags("DbImpor00", temp, temp || isRoot);

			final boolean sort = normal || editing || isRoot;

			temp = aktual && sort;
			dialog.setChildFlags("_M001", true, temp);
			// When temp is true, sort is true as well, so search always equals aktual || sort.
			boolean search = temp ? sort : (aktual || sort);

			dialog.setChildFlags("MpManua01", editing && function,
				(editing && function) || isRoot);
			dialog.setChildFlags("MpManua02", clipboard, clipboard || isRoot);
			dialog.setChildFlags("MpManua03", editing && function,
				(editing && function) || isRoot);
			boolean paste = editing && (group || none)
				&& this.dialog.getAttributeByKey(CLIPBOARD) != null;
			dialog.setChildFlags("MpManua04", paste, paste || isRoot);

			dialog.setChildFlags("M2Favor00", function,
				(function || isRoot) && context.getStrings().containsUser("2.6.0"));

			temp = search && isRoot;
			dialog.setChildFlags("_M002", true, temp);
			// When temp is true, isRoot is true as well, so temp becomes search || isRoot.
			temp = temp ? isRoot : (search || isRoot);

			dialog.setChildFlags("DbSearc01", true, true);

			boolean used = hasUsage && function;
			dialog.setChildFlags("M2Used01", used, used || isRoot);

			boolean workflows = false;
			Session2 strings;
			if ((strings = (context == null) ? null
				: context.getStrings()) != null) {
				// Workflows need right 2 and a positive status code 4. A null context leaves
				// workflows false and strings null.
				workflows = strings.hasRight(2)
					&& strings.getStatusCode(4) > 0;
			}

			// Because && binds tighter than ||, isRoot alone is enough to set the second flag.
			dialog.setChildFlags("M3Where02", used, used && strings != null
				&& strings.getStatusCode(0) > 0
				|| isRoot);
			dialog.setChildFlags("M3Where08", used, used && workflows
				|| isRoot);

			dialog.setChildFlags("_M003", temp, temp || isRoot);

			dialog.setChildFlags("M2Activ00", true, true);

			dialog.setChildFlags("M2Sort00", editing, editing || isRoot);

			dialog.setChildFlags("M2Aktua00", true, true);
			dialog.setChildFlags("_M004", true, true);
		}
		return result;
	}
}
