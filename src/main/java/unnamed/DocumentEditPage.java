/*
 * Defines the base for views that show one document at a time in a form, which is built once and
 * then refilled for later documents. setDocument decides, from the template bar's
 * openDocumentMask, whether the current form is reused. openForm then asks buildForm to copy a
 * DocumentRecord's fields into the form and to switch its fields and buttons on or off.
 * readDocument copies the edited values back into that same record, and prepareDocument stores it.
 * The form's ParamKey.changed attribute is the shared dirty flag, and a LockRequest under
 * ParamKey.maskTimer is handed back by handleLock whenever the form gives up its document.
 * Subclasses supply the mode, the form itself and the tree handling.
 */
package unnamed;

import java.text.ParseException;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Subclasses choose compact mode, which selects table 6 instead of 65 for storing and counting,
 * and changes the search dialog and several field rules.
 */
public abstract class DocumentEditPage extends Observer implements OptionsChangeCallback,
		ElementResolver {

	/**
	 * The form reused across documents. It stays null until the first setDocument, and tryClose
	 * and onNodeChanged may clear it again. canEditForm, findLock and prepareDocument all read its
	 * attributes.
	 */
	ComponentNode form = null;

	/** Marks a form that may be reused for another document (see setDocument). */
	private static final AttributeKey REUSABLE = new AttributeKey("reusable");

	/** The node the user selected while the form held unsaved changes; null when none waits. */
	protected MenuTreeNode pendingNode;

	public DocumentEditPage(FieldEditor editor, AppContext window,
			boolean thread) {
		super(editor, window, thread);
	}

	public abstract boolean isCompactMode();

	public abstract void setForm(ComponentNode form);

	/**
	 * applyDocument passes the record id as the first argument and -1 as the second.
	 * selectNodeById passes its own type and id.
	 */
	public abstract void openItem(int type, int id, boolean edit,
			boolean forceEdit, MenuTreeNode selected, boolean sorted);

	protected abstract ComponentNode createForm();

	protected abstract void applyNode(MenuTreeNode selected);

	/**
	 * buildForm passes its documentContext, editable, enabled and insert values in that order. The
	 * call comes after the title and topic fields are filled and before the number field is
	 * filled.
	 */
	protected abstract void applyDocument(ComponentNode form,
			DocumentRecord document, boolean edit, boolean noOpen,
			boolean second, boolean forceEdit) throws ServiceException;

	/**
	 * openForm uses the returned string as the key of the child to focus, and falls back to DbOk00
	 * when no child has that key.
	 */
	protected abstract String buildTitle(boolean open, DocumentRecord document);

	protected abstract boolean isTreeLinked();

	/** Whether nodes of the kind are the view's documents. */
	public abstract boolean accepts(byte kind);

	/** Whether the node's document still exists (see canRelease). */
	protected boolean accepts(MenuTreeNode node) {
		return !canRelease(node);
	}

	/** The number of versions of the document: its highest version (see findMatchingIndex). */
	protected final int countVersions(int id) throws ServiceException {
		return findMatchingIndex(id);
	}

	/** The form is kept for the next document; tryClose gives it up. */
	protected void releaseMask(ComponentNode closed) {
		// Forms other than the kept one are released as usual.
		if (closed != form) {
			super.releaseMask(closed);
		}
	}

	/**
	 * Shows the document of a form whose edit ended again, read-only. A document that was never
	 * stored, or whose node is gone, is not shown again.
	 */
	public final void applyDocument(ComponentNode form, Object document) {
		DocumentRecord record = document instanceof DocumentRecord ? (DocumentRecord) document : null;
		MenuTreeNode root = super.getRootNode();
		// The lookup uses the record's id and is skipped for a record whose documentId is -1 or
		// when there is no tree.
		MenuTreeNode node = record == null || record.documentId == -1 || root == null ? null
				: root.findById(record.id, getAllowedTypes());
		if (node != null) {
			// edit is false and sorted is true, so the document reopens for viewing only.
			openItem(record.id, -1, false, false, node, true);
		}
	}

	/** The selected tab of the form (_DM001), so that it can be selected again after a reload; -1 without. */
	public final int getSavedIndex() {
		Object tabs = form == null || form.findByKey("_DM001") == null ? null
				: form.findByKey("_DM001").getComponent2();
		return tabs instanceof JTabbedPane ? ((JTabbedPane) tabs).getSelectedIndex() : -1;
	}

	/** Selects the tab of the form that getSavedIndex gave. */
	public final void restoreIndex(int index) {
		Object tabs = form == null || form.findByKey("_DM001") == null ? null
				: form.findByKey("_DM001").getComponent2();
		// A negative index, or one beyond the tabs the rebuilt form has, is ignored. For example,
		// a saved index of 3 on a form with 2 tabs selects nothing.
		if (tabs instanceof JTabbedPane && index >= 0 && index < ((JTabbedPane) tabs).getTabCount()) {
			((JTabbedPane) tabs).setSelectedIndex(index);
		}
	}

	/**
	 * Handles the search, mail history and favorite actions and passes any other action to the
	 * superclass. The result is the superclass's answer, or true for the three actions handled
	 * here.
	 */
	public boolean handleAction(String action) {
		boolean result = true;

		if ("M2Searc00".equals(action)) {
			// The search dialog is loaded anew for each call and destroyed at the end of the
			// branch, whether or not a search runs.
			ComponentNode node = XmlDialogs
					.loadFromPath("kern/process/resources/diaSearch.xml");

			// With bit 2 of the view flags clear, the _S000 row is removed from the dialog.
			if ((getViewFlags() & 2) == 0)
				node.removeChild("_S000");

			// Compact mode relabels two rows, removes _S002 and clears visibility on _S080 to
			// _S082. The other mode clears it on _S070 to _S072 instead.
			if (isCompactMode()) {
				node.setChildAttribute("DlLastV00", PropertyKey.displayName,
						"DlLastV01");
				node.setChildAttribute("_S001", PropertyKey.displayName,
						"DlDocuI00");
				node.removeChild("_S002");
				node.setChildAttribute("_S080", PropertyKey.visible, null);
				node.setChildAttribute("_S081", PropertyKey.visible, null);
				node.setChildAttribute("_S082", PropertyKey.visible, null);
			} else {
				node.setChildAttribute("_S070", PropertyKey.visible, null);
				node.setChildAttribute("_S071", PropertyKey.visible, null);
				node.setChildAttribute("_S072", PropertyKey.visible, null);
			}

			// Only a dialog result of 1 runs the search.
			if (node.handleEvent(super.viewContext.getProject(), null) == 1) {
				// Slot 0 holds the tree key. Slot 1 holds "1" or "0" from the DlLastV00 checkbox,
				// or "2" when the dialog has no such field. Slot 2 stays null.
				String[] query = new String[12];
				query[0] = super.getTreeKey();
				ComponentNode field = node.findByKey("DlLastV00");
				query[1] = field == null ? "2"
						: StringUtils.toBoolean(field.getValue()) ? "1" : "0";
				query[2] = null;

				int count = 0;
				// Rows 1 to 9 use the keys _S0i1 for the checkbox and _S0i3 for the value, so row
				// 4 reads _S041 and _S043. Traced: in compact mode rows 1 to 7 go to slots 3 to 9,
				// and rows 8 and 9 go to slots 7 and 8 because the offset drops to -1. In the
				// other mode rows 1 to 8 go to slots 3 to 10, and row 9 goes to slot 10 with
				// offset 1. In both modes slot 11 stays null.
				int offset = 2;

				// criteria rows start at query slot 3; the last rows shift
				// their slot depending on the mode
				for (int i = 1; i < 10; i++) {
					if (i == (isCompactMode() ? 8 : 9))
						offset -= isCompactMode() ? 3 : 1;

					if (StringUtils.toBoolean(node.getChildValue("_S0" + i + "1"))) {
						field = node.findByKey("_S0" + i + "3");
						query[i + offset] = field == null ? null
								: StringUtils.toStringOrEmpty(field.getValue());
						// count turns to 1 once any checked row yields a non-null value. It is
						// used only as a flag.
						count |= query[i + offset] == null ? 0 : 1;
					} else
						query[i + offset] = null;
				}

				// With no criterion set, the user is asked to confirm, and the search goes on only
				// when that dialog returns 1. With any criterion set, the search goes on without
				// asking.
				if (!(count == 0 && XmlDialogs.askOkCancel(
						super.viewContext.getProject(), "DtInfo00",
						Resources.getString(isCompactMode() ? "DlOneCo01"
								: "DlOneCo00")) != 1)) {
					String category;
					ValueType type;
					int table;
					super.viewContext.showNodeMessage(null, "");

					try {
						if (isCompactMode()) {
							category = "DtSearc02";
							type = ValueType.KIND_E;
							table = 6;
						} else {
							// In the non-compact mode slots 8 and 9 hold rows 6 and 7. When both
							// are empty, table 65 is queried under DtSearc03, otherwise table 38
							// under DtSearc01.
							if (query[8] == null && query[9] == null) {
								category = "DtSearc03";
								type = ValueType.KIND_B;
								table = 65;
							} else {
								category = "DtSearc01";
								type = ValueType.KIND_C;
								table = 38;
							}
						}

						ChildList items = super.processContext.getValues(table,
								query);

						// A null or empty result clears the status and shows the DlFound00 notice
						// instead of adding a result list.
						if (items != null && items.childCount() != 0)
							super.viewContext.addElement(category, items, null,
									type, false, null);
						else {
							super.viewContext.setStatus(null, "");
							XmlDialogs.showInformation(super.viewContext
									.getProject(), "DtInfo00", Resources
									.getString("DlFound00"));
						}
					} catch (ServiceException e) {
						super.viewContext.setStatus(null, "");
						super.handleError(e);
					}
				}
			}

			node.destroy();
		} else if ("M2MaHis00".equals(action)) {
			// Without status code 15 only a log message at level 4 is written, and no row is
			// fetched.
			if (super.processContext.getStatusCode(15) == 0)
				Logger2.getInstance().logMessage(
						"no rights for viewing the mail-history", 4);
			else
				try {
					// The row is read for the selected node's id, from table 6 in compact mode and
					// from table 2 otherwise.
					super.viewContext.addElement(action, super.processContext
							.getRow(super.getSelectedNode().id,
									isCompactMode() ? 6 : 2), null,
							ValueType.KIND_G, false, null);
				} catch (ServiceException e) {
					super.handleError(e);
				}
		} else if ("M2Favor00".equals(action)) {
			// A favorite is added only for a selected node whose kind the view accepts. Its entry
			// type is 2 in compact mode and 1 otherwise.
			MenuTreeNode selected = super.getSelectedNode();

			if (selected != null && accepts(selected.kind)) {
				byte type = isCompactMode() ? (byte) 2 : (byte) 1;
				ListEntry item = new ListEntry(type, selected.id, -1,
						super.processContext.getDialogModel().segmentCount,
						StringUtils.toStringOrEmpty(selected.getUserObject()));

				try {
					item.setState(selected.kind);
					// The data returned by replaceRecord on table 88 is parsed as an int and kept
					// as the entry's sort order before the entry goes into the selection and into
					// view list 13.
					int flags = StringUtils.toInt(super.processContext
							.replaceRecord(88, item).data);
					item.sortOrder = flags;
					super.processContext.getSelection().putEntry(item);
					super.viewContext.addEntry(13, item, 2);
				} catch (ServiceException e) {
					super.handleError(e);
				}
			}
		} else
			result = super.handleAction(action);

		return result;
	}

	public boolean tryClose(boolean delete) {
		boolean result = super.tryClose(delete);

		// The form outlives the close only when it is marked usedInFrame and delete is false. A
		// usedInFrame form is dropped without being destroyed when delete is true, and any other
		// form is destroyed.
		if (result && form != null) {
			if (StringUtils.toBoolean(form.getAttributeByKey(ParamKey.usedInFrame))) {
				if (delete)
					form = null;
			} else {
				form.destroy();
				form = null;
			}
		}

		return result;
	}

	protected final void onRefreshView() {
		MenuTreeNode node = super.getSelectedNode();

		// Nodes of other kinds go to the superclass. A node of an accepted kind whose document is
		// gone gets no refresh at all.
		if (node == null || !accepts(node.kind))
			super.onRefreshView();
		else if (accepts(node))
			applyNode(node);
	}

	public final boolean matchesDocument(int kind, int id) {
		// Only kind 65 outside compact mode can match. The form's maskTimer must also be an
		// unfinished LockRequest, and then the held document's id is compared.
		Object timer = kind == 65 && !isCompactMode() && form != null ? form
				.getAttributeByKey(ParamKey.maskTimer) : null;
		Object document = timer instanceof LockRequest
				&& !((LockRequest) timer).finished ? form
				.getAttributeByKey(ParamKey.document) : null;

		return document instanceof DocumentRecord
				&& ((DocumentRecord) document).id == id;
	}

	public final boolean canEditForm() {
		// The mask from getMask only gates the check; the dirty flag is read from the field form.
		ComponentNode form = super.getMask();
		return form != null && isDirty(this.form);
	}

	private static boolean isDirty(ComponentNode form) {
		boolean result = false;

		if (form != null) {
			ComponentNode node = form.findByKey("_KF010");

			// isValid runs on _KF010 before the changed attribute is read, and its return value is
			// not used.
			if (node != null)
				node.isValid();

			result = StringUtils.toBoolean(form
					.getAttributeByKey(ParamKey.changed));
		}

		return result;
	}

	public final boolean selectNodeById(int type, int id, boolean changed) {
		MenuTreeNode node = super.getRootNode().findById(type,
				getAllowedTypes());
		// The node is looked up by type. When none is found, nothing is selected or opened and
		// false is returned.
		boolean result = node != null;

		if (result) {
			super.selectNode(node, true);
			openItem(type, id, changed, false, node, false);
		}

		return result;
	}

	final void reloadForm(boolean local) {
		setDirty(form, false);
	}

	static void setDirty(ComponentNode form, boolean value) {
		// true is stored as Boolean.TRUE, and false removes the value, which StringUtils.toBoolean
		// then reads as false. A null form is ignored.
		if (form != null)
			form.setAttributeByKey(ParamKey.changed, value ? Boolean.TRUE
					: null);
	}

	public final void refreshForm() {
		// duplicate replaces the field form here, because the form it receives is the field form
		// itself.
		if (form != null && super.getMask() != null)
			duplicate(form);
	}

	public final void execute() {
		refreshForm();
	}

	public final void setDocument(DocumentRecord document, boolean editValues,
			boolean emptyValues, boolean showMail, boolean forceEdit,
			LockRequest lock, boolean release) throws ServiceException {
		ProcessSettings settings = super.viewContext.focusTemplateBar();
		int mask = settings.openDocumentMask;
		ComponentNode form;

		// decide whether the open form can be reused for this document
		switch (mask) {
		// Mode 1 reuses the form when it already holds this document, when release is false, or
		// when the form was marked REUSABLE.
		case 1:
			form = this.form != null
					&& (document != null
							&& document.equals(this.form
									.getAttributeByKey(ParamKey.document))
							|| !release || StringUtils.toBoolean(this.form
							.getAttributeByKey(REUSABLE))) ? this.form
					: null;
			break;
		// Mode 2 reuses the form only when it already holds this very document; any other document
		// gets a new form.
		case 2:
			form = this.form != null
					&& document != null
					&& document.equals(this.form
							.getAttributeByKey(ParamKey.document)) ? this.form
					: null;
			break;
		// Any other mode always reuses the current form, which is null before the first document.
		default:
			form = this.form;
			break;
		}

		// While the current form has unsaved changes, openForm returns the chosen form unchanged
		// and builds nothing.
		this.form = openForm(document, editValues, emptyValues, showMail,
				forceEdit, form, lock, release);

		// Example for mode 1: an open with release false marks the form reusable, so the next open
		// with release true reuses it for a different document. That open then marks it FALSE, so
		// a further different document opened with release true gets a new form.
		if (mask == 1)
			this.form.setAttributeByKey(REUSABLE,
					release ? Boolean.FALSE : Boolean.TRUE);
	}

	public abstract void onDocumentChanged(DocumentRecord document);

	public abstract boolean canOpenDocument(DocumentRecord document,
			LockRequest reply, DocumentActionListener locks);

	public void onNodeChanged(Persistable record, int type) {
		// A type 0 change of report settings only drops the reference to the form, without
		// destroying it, so the next document builds a new one.
		if (type == 0 && record instanceof ReportSettings)
			form = null;
		else
			super.onNodeChanged(record, type);
	}

	public ComponentNode resolve(Persistable parent, int depth,
			ComponentNode child) {
		ComponentNode result = child;

		// For a SimpleRecord parent, the list of table 85 behind _DM605 and _DM211 is brought up
		// to date and the child is returned as it is. For a ReportSettings parent at depth 0, the
		// child is rebuilt by duplicate.
		if (child != null && parent instanceof SimpleRecord)
			syncLink(parent, 85, child.findByKey("_DM605"), child
					.findByKey("_DM211"), child);
		else if (depth == 0 && child != null
				&& parent instanceof ReportSettings)
			result = duplicate(child);

		return result;
	}

	public DocumentRecord readDocument(ComponentNode form, boolean collectValues)
			throws ParseException {
		// Returns null unless the form holds a DocumentRecord. Otherwise the values are written
		// into that same record object, which is also returned.
		DocumentRecord document = null;

		if (form != null
				&& form.getAttributeByKey(ParamKey.document) instanceof DocumentRecord) {
			document = (DocumentRecord) form
					.getAttributeByKey(ParamKey.document);

			// The six date fields are checked first, so a bad date throws ParseException before
			// the record is changed.
			if (collectValues) {
				MaskForms.validateText(form.findByKey("_DM209"),
						"DlUntil02");
				MaskForms
						.validateText(form.findByKey("_DM220"), "DlCreDa00");
				MaskForms
						.validateText(form.findByKey("_DM225"), "DlChaDa00");
				MaskForms
						.validateText(form.findByKey("_DM230"), "DlRelea02");
				MaskForms.validateText(form.findByKey("_DM234"),
						"DlAudit01");
				MaskForms
						.validateText(form.findByKey("_DM240"), "DlArchi01");
			}

			form.validateTree();
			ComponentNode field = form.findByKey("_DM601");
			// Each text field is combined with its content selection (_DM601, _DM603, _DM607,
			// _DM609) through renameEntry.
			document.title = SelectionUpdater.renameEntry(field,
					document.contentFirst, StringUtils.toStringOrEmpty(form
							.getChildValue("_DM200")));
			field = form.findByKey("_DM603");
			document.topic = SelectionUpdater.renameEntry(field,
					document.contentSecond, StringUtils.toStringOrEmpty(form
							.getChildValue("_DM202")));
			document.number = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM206"));
			document.validUntil = StringUtils.toMillis(
					form.getChildValue("_DM209"), true);

			Persistable scope = MaskForms.getSelectedItem(form
					.findByKey("_DM605"));

			// The scope is copied only when the selection is a SimpleRecord, so any other
			// selection leaves the record's scope as it was.
			if (scope instanceof SimpleRecord) {
				document.scopeCode = scope.getKind();
				document.scopeText = scope.toString();
				document.scopeDeleted = ((SimpleRecord) scope).deleted;
			}

			field = form.findByKey("_DM607");
			document.changes = SelectionUpdater.renameEntry(field,
					document.contentThird, StringUtils.toStringOrEmpty(form
							.getChildValue("_DM212")));
			field = form.findByKey("_DM609");
			document.keywords = SelectionUpdater.renameEntry(field,
					document.contentFourth, StringUtils.toStringOrEmpty(form
							.getChildValue("_DM213")));
			document.creator = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM217"));
			document.created = StringUtils.toMillis(form
					.getChildValue("_DM220"), true);
			document.lastEditor = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM222"));
			document.lastChanged = StringUtils.toMillis(form
					.getChildValue("_DM225"), true);
			document.releaser = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM227"));
			document.released = StringUtils.toMillis(form
					.getChildValue("_DM230"), true);
			document.auditor = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM231"));
			document.audited = StringUtils.toMillis(form
					.getChildValue("_DM234"), true);
			MaskForms.applyOptionChoice(form, document, "_DM236", "_DM238");
			document.publisher = StringUtils.toStringOrEmpty(form
					.getChildValue("_DM239"));
			document.archivedUntil = StringUtils.toMillis(form
					.getChildValue("_DM240"), true);

			field = form.findByKey("_DM931");

			// Without a _DM931 field the sections stay untouched. Data that is not a List leaves
			// the record with zero sections.
			if (field != null) {
				Object data = field.getVecData();
				List parts = data instanceof List ? (List) data : null;
				int count = parts == null ? 0 : parts.size();

				document.allocateSections(count);

				for (int i = 0; i < count; i++)
					document.sections[i] = (Participant) parts.get(i);
			}
		}

		return document;
	}

	public final int findMatchingIndex(int row) throws ServiceException {
		// Compact mode uses table 6 and otherwise 65, matching prepareDocument; the same code asks its
		// handler for the highest version.
		int type = isCompactMode() ? 6 : 65;
		return super.processContext.indexOf(type, row, type);
	}

	public final void handleLock(LockRequest reply, ComponentNode form) {
		// Nothing happens for a null or finished reply, or when the form holds no DocumentRecord.
		Object document = reply != null && !reply.finished && form != null ? form
				.getAttributeByKey(ParamKey.document)
				: null;

		if (document instanceof DocumentRecord) {
			// When the view can link kind 2 to this id, the lock is only asked to cancel;
			// otherwise it is released.
			if (super.viewContext
					.canLink(2, ((DocumentRecord) document).id)) {
				reply.requestCancel();
				return;
			}

			reply.release();
		}
	}

	public final void finishEdit(ComponentNode form) {
		if (form != null) {
			// The mask lock goes through handleLock, while the node lock is released directly
			// whenever it is still unfinished.
			Object timer = form.getAttributeByKey(ParamKey.maskTimer);
			timer = timer instanceof LockRequest ? timer : null;
			handleLock((LockRequest) timer, form);

			Object object = form.getAttributeByKey(ParamKey.nodeTimer);
			object = object instanceof LockRequest ? object : null;

			if (object != null && !((LockRequest) object).finished)
				((LockRequest) object).release();
		}

		// The mask is hidden even when form is null.
		super.showMask(null);
	}

	public final void prepareDocument(DocumentRecord document) throws ServiceException {
		if (document != null) {
			// A document that has no id yet (below 1) is given Integer.MAX_VALUE before it is
			// stored.
			if (document.documentId < 1)
				document.documentId = Integer.MAX_VALUE;

			// Stored in table 6 in compact mode and in table 65 otherwise, the same split
			// findMatchingIndex uses.
			super.processContext.replaceRecord(isCompactMode() ? 6
					: 65, document);
			// The dirty flag cleared is that of the field form, and it is cleared only after
			// replaceRecord returned without throwing.
			setDirty(form, false);

			super.viewContext.addEntry(11, document, 0);
		}
	}

	protected final void syncLink(Persistable record, int id,
			ComponentNode linkNode, ComponentNode linkName, ComponentNode form) {
		// Does nothing for a negative id.
		if (id > -1) {
			// The dirty flag is captured here and written back at the end, so it ends as it was
			// before the value changes below.
			boolean changed = isDirty(form);

			if (linkNode != null) {
				linkNode.isValid();
				Object value = linkNode.getValue();
				ChildList previous = null;

				try {
					// The list is loaded only when the node has both a value and list data.
					previous = value != null
							&& linkNode.getVecData() != null ? super.processContext
							.getItem(id, true)
							: null;

					if (previous != null) {
						boolean same = false;

						// An equal entry of the loaded list becomes the selected value, so the
						// node holds the list's own instance.
						for (int i = 0, count = previous.childCount(); i < count; i++)
							if (value.equals(previous.children[i])) {
								linkNode.setValueObject(previous.children[i]);
								same = true;

								break;
							}

						// the selected entry is not in the list yet, so load it
						if (!same) {
							value = super.processContext.getRecord(id,
									((LocalizedEntity) value).id);
							previous.addLast((LocalizedEntity) value);
							linkNode.setValueObject(value);
						}

						linkNode.setValues(previous.getChildren());
						linkNode.isEditable();
					}
				} catch (ServiceException e) {
					super.handleError(e);
				}
			}

			// The name field is refreshed only when it already holds a record equal to this one. A
			// deleted record is shown in red (FF0000), and any other with the default color.
			if (linkName != null
					&& record.equals(linkName
							.getAttributeByKey(ParamKey.document))
					&& record instanceof LocalizedEntity) {
				linkName.setValueObject(record);
				linkName.setAttributeByKey(ParamKey.document, record);
				linkName.setAttribute(PropertyKey.foreground,
						((LocalizedEntity) record).deleted ? "FF0000" : "");
				linkName.isEditable();
			}

			form
					.setAttributeByKey(ParamKey.changed, changed ? Boolean.TRUE
							: Boolean.FALSE);
		}
	}

	public final boolean accepts(ComponentNode form) {
		// A null form or one without changes is accepted without asking.
		boolean result = form == null
				|| !StringUtils.toBoolean(form
						.getAttributeByKey(ParamKey.changed));

		if (!result) {
			int code = XmlDialogs.askYesNoCancel(form, "DtInfo00",
					Resources.getString("DlSaveC04"), true);

			switch (code) {
			// Answer 2 hands the form to setForm. The result is true only when that cleared the
			// changed flag.
			case 2:
				pendingNode = null;
				setForm(form);
				result = !StringUtils.toBoolean(form
						.getAttributeByKey(ParamKey.changed));

				if (result)
					setDirty(form, false);

				break;
			// Answer 3 drops the dirty flag but still returns false.
			case 3:
				pendingNode = null;
				setDirty(form, false);
				break;
			// Any other answer discards the changes through the superclass and returns false.
			default:
				super.discardChanges();
				break;
			}
		}

		return result;
	}

	protected final void notifyDocument(DocumentRecord document) {
		super.setFormDocument(form, document);
	}

	protected final ComponentNode buildForm(DocumentRecord document,
			boolean editable, boolean insert, boolean documentContext,
			ComponentNode form, boolean show) throws ServiceException {
		// Fails with the DlNMask00 message when there is no document.
		if (document == null)
			throw new ServiceException(Resources.getString("DlNMask00"));

		// documents with status 1 or 4 are not open for editing
		boolean other = document.status != 1 && document.status != 4;
		// enabled can only be true for documents whose status is neither 1 nor 4. For status 1,
		// enabled is therefore always false.
		boolean enabled = editable && other;
		boolean scoped = other && document.getLevel() > 0;
		// partial starts as editable && other && level > 0, before the loop narrows scoped, and
		// the loop can only add to it. Example: an editable document of status 2 with one release
		// step gives partial true, which later turns enabled off.
		boolean partial = editable && scoped;
		Session2 db = super.processContext;
		String user = db.getUserName();
		TableDefinition table = null;
		int count = other ? document.getLevel() : 0;

		// scoped stays true only if every release step has a non-zero date. partial also becomes
		// true when the user's name equals any step's text.
		for (int i = 0; i < count; i++) {
			ReleaseEntry step = document.getChild(i);
			scoped = scoped && step.date != 0L;
			partial = partial || user.equals(step.toString());
		}

		// A release edit needs an editable status 1 document outside the document context, no
		// connection and no partial flag.
		boolean release = editable && !documentContext
				&& document.status == 1;

		if (release && db.isConnected())
			release = false;

		if (partial) {
			release = false;
			enabled = false;
		}

		// The record itself is changed: both flags take the release value.
		document.textChange = document.editable = release;

		if (form == null) {
			form = createForm();

			// A subclass that builds no form makes this method return null.
			if (form == null)
				return form;

			form.setAttributeByKey(AttributeKey.focusListener,
					super.focusTracker);

			if (super.viewContext.hasTabs())
				form.setFlag(PropertyKey.tabbedComponentListener, true);

			// In show mode the create button becomes an OK button with command "1", and the end
			// button a cancel button with command "0".
			if (show) {
				ComponentNode btn = form.findByKey("DbCreat00");

				if (btn != null) {
					btn.setAttribute(PropertyKey.icon, null);
					btn.setAttribute(PropertyKey.actionCommand, "1");
					btn.setAttribute(PropertyKey.label, "DbOk00");
				}

				btn = form.findByKey("DlEnd00");

				if (btn != null) {
					btn.setAttribute(PropertyKey.icon, null);
					btn.setAttribute(PropertyKey.actionCommand, "0");
					btn.setAttribute(PropertyKey.label, "DbCance00");
				}

				form.setChildAttribute("_DM002", PropertyKey.anchor, null);
			}

			form.getComponent2();
		} else {
			// A reused form is validated and loses its document before being refilled, and the
			// document is attached again near the end.
			form.validateTree();
			form.setAttributeByKey(ParamKey.document, null);
		}

		if (form != null) {
			form.setAttributeByKey(ParamKey.textChange,
					release ? Boolean.TRUE : Boolean.FALSE);
			form.setAttribute(PropertyKey.editable, null);
			ComponentNode field = form.findByKey("_DM200");
			// Title, topic, changes and keywords stay editable during a release edit. Most other
			// fields follow enabled alone.
			field.updateEnabled(enabled || release);
			field.setStringValue(document.title);
			field = form.findByKey("_DM601");
			SelectionUpdater.applySelection(field, document.contentFirst,
					document.title, document.language, db);
			field = form.findByKey("_DM202");
			field.updateEnabled(enabled || release);
			field.setStringValue(document.topic);
			field = form.findByKey("_DM603");
			SelectionUpdater.applySelection(field, document.contentSecond,
					document.topic, document.language, db);
			applyDocument(form, document, documentContext, editable, enabled,
					insert);

			field = form.findByKey("_DM206");
			field.updateEnabled(enabled);
			field.setStringValue(document.number);
			field = form.findByKey("_DM207");
			field.setStringValue(String.valueOf(document.docVersion));
			field = form.findByKey("_DM208");
			field.setStringValue(document.statusText);
			field = form.findByKey("_DM209");
			field.updateEnabled(enabled);
			field.setStringValue(StringUtils
					.formatGermanDate(document.validUntil));
			form.setChildState("_DM210", enabled);

			MaskForms
					.fillSelection(db, 85, false, new SimpleRecord(
							document.scopeCode, document.language,
							document.scopeText, null, false,
							document.scopeDeleted), form.findByKey("_DM605"),
							form.findByKey("_DM211"), enabled, null, null);

			field = form.findByKey("_DM212");
			field.updateEnabled(enabled || release);
			field.setStringValue(document.changes);
			field = form.findByKey("_DM607");
			SelectionUpdater.applySelection(field, document.contentThird,
					document.changes, document.language, db);

			field = form.findByKey("_DM213");
			field.updateEnabled(enabled || release);
			field.setStringValue(document.keywords);
			field = form.findByKey("_DM609");
			SelectionUpdater.applySelection(field, document.contentFourth,
					document.keywords, document.language, db);

			field = form.findByKey("_DM931");

			// The sections are copied into a new array. The add and remove buttons follow enabled.
			if (field != null) {
				Participant[] parts = new Participant[document
						.getSectionCount()];

				for (int i = 0; i < parts.length; i++)
					parts[i] = document.sections[i];

				field.setValues(parts);
				field.updateEnabled(enabled);
				form.setChildState("+", enabled);
				form.setChildState("-", enabled);
			}

			field = form.findByKey("_DM217");
			// Outside compact mode, creator and change fields are enabled only in the classic
			// layout, whatever enabled is.
			boolean modern = super.viewContext.focusTemplateBar().modernLayout;
			field.updateEnabled((isCompactMode() ? enabled : !modern));
			field.setStringValue(StringUtils.toStringOrEmpty((Object) document.creator));

			String creator;

			// The tooltip shows the creating user, followed, when a table is found, by its
			// description (if not blank) and format in brackets.
			if ((creator = document.createUser) != null) {
				table = db.openDatabase(creator, false);
				field.setAttribute(PropertyKey.toolTipText, creator
						+ (table == null ? "" : (" ("
								+ (StringUtils.isBlank(table.description) ? table.format
										: (table.description + ' ' + table.format))
								+ ')')));
			}

			field = form.findByKey("_DM220");
			field.updateEnabled((isCompactMode() ? enabled : !modern));
			field.setStringValue(StringUtils
					.formatGermanDate(document.created));
			field = form.findByKey("_DM222");
			field.updateEnabled((isCompactMode() ? enabled : !modern));
			field.setStringValue(StringUtils
					.toStringOrEmpty((Object) document.lastEditor));
			field = form.findByKey("_DM225");
			field.updateEnabled((isCompactMode() ? enabled : !modern));
			field.setStringValue(StringUtils
					.formatGermanDate(document.lastChanged));
			field = form.findByKey("_DM227");
			field.setStringValue(StringUtils.toStringOrEmpty((Object) document.releaser));
			field = form.findByKey("_DM230");
			field.setStringValue(StringUtils
					.formatGermanDate(document.released));
			field = form.findByKey("_DM231");
			field.updateEnabled(enabled);
			field.setStringValue(document.auditor);
			field = form.findByKey("_DM234");
			field.updateEnabled(enabled);
			field.setStringValue(StringUtils
					.formatGermanDate(document.audited));
			form.setChildState("_DM235", enabled);
			MaskForms.fillOptionChoice(form, document, "_DM236",
					"_DM237", "_DM306", "_DM238", enabled);

			field = form.findByKey("_DM239");
			field.updateEnabled(enabled);
			field.setStringValue(document.publisher);
			field = form.findByKey("_DM240");
			field.setStringValue(StringUtils
					.formatGermanDate(document.archivedUntil));
			// Comments are offered only outside compact mode, when confirm(true, false) holds and
			// status code 15 is above 0.
			form.setChildState("DbComme00", !isCompactMode()
					&& db.confirm(true, false)
					&& db.getStatusCode(15) > 0);

			// OK shows only when nothing on the form can be edited. Create needs the document
			// context, and save needs its absence.
			form.setChildState("DbOk00", !partial && !enabled && !release);
			form.setChildState("DbCreat00", enabled && documentContext);
			form.setChildState("M2Save00", (enabled || release)
					&& !documentContext);

			// Example: with enabled false and editable false, the older-versions button also needs
			// status code 21 or bit 2 of code 2 in compact mode, or status code 20 or bit 2 of
			// code 0 otherwise.
			boolean old = !enabled || !documentContext;

			if (!enabled && (!editable || document.status == 4))
				old &= isCompactMode() ? db.getStatusCode(21) > 0
						|| (db.getStatusCode(2) & 2) != 0
						: db.getStatusCode(20) > 0
								|| (db.getStatusCode(0) & 2) != 0;

			field = form.findByKey("DbVersi01");

			// When shown, the older-versions button needs a status other than 2 and existing
			// versions, and it is hidden whenever that fails.
			if (old) {
				old = document.status != 2 && document.hasVersions;
				field.updateEnabled(old);
			}

			field.setVisible(old);
			// Since enabled is false for status 1, this reduces to status 1 and editable, or
			// status 4, editable and not partial.
			old = document.status == 1
					&& (enabled && !documentContext || !enabled && editable);
			old = old || document.status == 4 && editable && !partial;
			field = form.findByKey("DbVersi00");
			field.setVisible(old);

			if (old)
				field.updateEnabled(document.createNewVersion);

			// Release needs enabled, no document context and bit 2 of status code 19 in compact
			// mode or 18 otherwise.
			form.setChildState("DbRelea00", enabled
					&& !documentContext
					&& (db.getStatusCode(isCompactMode() ? 19 : 18) & 2) != 0);
			form.setChildState("DbRelea04", partial);
			// Publish uses scoped after the loop, so every step must be dated and the user must be
			// the release user.
			form.setChildState("DbPubli00", scoped
					&& user.equals(document.releaseUser));
			form.setChildState("DbArchi00", !enabled && editable && !partial
					&& document.status != 4);
			form.setChildState("DlEnd00", partial || enabled || release);
			// The document is attached and the form shown before the changed flag is set from
			// isModified, as TRUE or removed.
			form.setAttributeByKey(ParamKey.document, document);
			form.show2();
			form.setAttributeByKey(ParamKey.changed, document
					.isModified() ? Boolean.TRUE : null);
			form.setFlag(PropertyKey.editable, editable);
			form.setAttributeByKey(ParamKey.change, editable ? Boolean.TRUE
					: Boolean.FALSE);
		}

		return form;
	}

	protected final boolean isEditable() {
		AppContext window = super.viewContext;
		// getOpenMode gets true when bit 2 of the view flags is clear. There is no open mode
		// without a window.
		return window != null
				&& window.focusTemplateBar().getOpenMode(
						(getViewFlags() & 2) == 0);
	}

	protected final LockRequest getActiveLock() {
		AppContext window = super.viewContext;
		// Only the tree-frame layout has an active lock, and then it is the form's mask lock.
		return window != null && window.focusTemplateBar().useTreeFrame ? findLock(false)
				: null;
	}

	protected final LockRequest findLock(boolean getObject) {
		// With getObject false, the form's mask lock is returned whenever a form exists. With
		// getObject true, it is read only under openDocumentMask 0, and the session lock is used
		// when there is none.
		Object object = form != null
				&& (super.viewContext.focusTemplateBar().openDocumentMask == 0 || !getObject) ? form
				.getAttributeByKey(ParamKey.maskTimer) : null;
		LockRequest lock = object instanceof LockRequest ? (LockRequest) object
				: null;

		if (lock == null && getObject)
			lock = super.processContext.getSession();

		return lock;
	}

	protected final boolean allowsSave() {
		return true;
	}

	protected final void populateFields(ComponentNode form) {
		if (form != null) {
			// The mail fields are made visible only when confirm(false, false) holds.
			if (super.processContext.confirm(false, false)) {
				form.setChildAttribute("DlMaili00", PropertyKey.visible, null);
				form.setChildAttribute("_DM930", PropertyKey.visible, null);
			}

			boolean modern = super.viewContext.focusTemplateBar().modernLayout;

			MaskForms.applyEditStyle(form.findByKey("_DM011"), modern);
			MaskForms.applyEditStyle(form.findByKey("_DM015"), modern);
			MaskForms.fillDlTypes(form.findByKey("_DM238"));

			// The modern layout only restyles _DM002. The classic layout changes colors, insets
			// and weights, and swaps the visibility of four labels.
			if (modern)
				MaskForms.applyEditStyle(form.findByKey("_DM002"), true);
			else {
				form.setChildAttribute("_DM201", PropertyKey.insets, "5/8/5/8");

				ComponentNode field = form.findByKey("_DM003");
				field.setAttribute(PropertyKey.background, "BFD6FF");
				field.setAttribute(PropertyKey.border, null);
				field.setAttribute(PropertyKey.emptyBorder, null);
				form.setChildAttribute("_DM010", PropertyKey.insets, "0/0/7/0");
				form.setChildAttribute("_DM011", PropertyKey.weightX, null);
				form.setChildAttribute("_DM015", PropertyKey.weightX, null);
				form.setChildAttribute("_DM002", PropertyKey.anchor, null);

				String ids[] = { "_DM227", "_DM230", "_DM240" };
				MaskForms.styleLabels(form, ids);

				form.setChildAttributeFlag("_DM102", PropertyKey.visible, false);
				form.setChildAttributeFlag("DlProce00", PropertyKey.visible, true);
				form.setChildAttributeFlag("_DM106", PropertyKey.visible, false);
				form.setChildAttributeFlag("DlWorkI00", PropertyKey.visible, true);

				String keys[] = { "DlTitle00", "DlTopic00", "DlGroup01",
						"DlIMSTy01", "DlDocuT00", "DlNumbe00", "DlVersi00",
						"DlState00", "DlUntil01", "DlArea00", "DlChang00",
						"DlKeyWo00", "DlProID00", "DlSyste01", "DlCreat00",
						"_DM219", "DlChang01", "_DM224", "DlRelea00", "_DM229",
						"DlAudit00", "_DM233", "DlRespo01", "DlType04",
						"DlPubli00", "DlArchi00" };
				MaskForms.styleGridFields(form, keys);
			}
		}
	}

	public final ComponentNode duplicate(ComponentNode child) {
		ComponentNode result = child;

		if (child != null) {
			try {
				// Rebuilds a form from its own current values. When the child is the field form,
				// the rebuilt form replaces it.
				boolean select = this.form == child;
				boolean editable = canEditForm();
				boolean modified = isDirty(child);
				boolean readonly = StringUtils.toBoolean(child
						.getAttributeByKey(ParamKey.change));
				Object object = child.getAttributeByKey(ParamKey.maskTimer);
				DocumentRecord document = null;
				// Values are read without date checks. Clearing the dirty flag next makes
				// canEditForm false, so openForm builds a new form instead of returning without
				// one.
				document = readDocument(child, false);
				setDirty(form, false);

				try {
					// The rebuilt form is opened read-only or not as the child's change attribute
					// says. Mail is shown only for a document with no id yet (below 1), and the
					// child's lock is passed on.
					result = openForm(document, readonly, false,
							document.documentId < 1, true, null,
							object instanceof LockRequest ? (LockRequest) object : null, false);
				} catch (ServiceException e) {
					super.handleError(e);
				}

				// When openForm throws, result is still the child, which then gets its modified
				// flag back.
				result.setAttributeByKey(ParamKey.changed, modified ? Boolean.TRUE
						: null);

				// Otherwise the field form gets back the dirty flag canEditForm reported before
				// the rebuild.
				if (select)
					form = result;
				else
					setDirty(form, editable);
			} catch (ParseException e) {
				super.reportError("DtError05", e.getMessage());
			}
		}

		return result;
	}

	protected final boolean tryRelease(boolean force, boolean menu) {
		// Proceeds when forced, when the form has no unsaved changes, or when the user's answer in
		// accepts allowed it.
		boolean result = force || !canEditForm() || accepts(form);

		if (result) {
			super.showMask(null);

			// Unless called from a menu, the form's lock is handed back and the update is
			// finished.
			if (!menu) {
				handleLock(findLock(false), form);
				super.finishUpdate();
			}
		}

		return result;
	}

	protected final void setNodeTitle(MenuTreeNode node,
			DocumentRecord document) {
		// The number becomes the node label only for tree-linked views. The title is set in any
		// case, and is empty for a null document.
		if (node != null && document != null && isTreeLinked())
			node.setDisplayLabel(document.number);

		super.setNodeTitle(node,
				document == null ? "" : document.title, false);
	}

	private ComponentNode openForm(DocumentRecord document,
			boolean editValues, boolean emptyValues, boolean showMail, boolean forceEdit,
			ComponentNode parentForm, LockRequest releaseTimer, boolean checkin)
			throws ServiceException {
		ComponentNode form = parentForm;

		// While the field form has unsaved changes, nothing is built and parentForm is returned.
		if (!canEditForm()) {
			ProcessSettings settings = super.viewContext.focusTemplateBar();

			if (settings.useTreeFrame) {
				// In the tree-frame layout the shown form is released first, without forcing. The
				// menu argument is forceEdit, and the result is not used.
				tryRelease(false, forceEdit);

				if (super.getMask() != null)
					super.showMask(null);
			}

			// editValues becomes buildForm's editable, emptyValues its insert and showMail its
			// documentContext. buildForm itself never shows the form.
			form = buildForm(document, editValues, emptyValues, showMail,
					parentForm, false);

			if (form != null) {
				// When a lock was passed in or a form was reused, the form's old lock, if it
				// differs from the new one, is cancelled or released, as in handleLock. The new
				// lock then replaces it, even when it is null.
				if (releaseTimer != null || parentForm != null) {
					Object timer = form
							.getAttributeByKey(ParamKey.maskTimer);

					// hand back the lock of the document shown before
					if (timer instanceof LockRequest
							&& !timer.equals(releaseTimer)) {
						if (super.viewContext.canLink(2,
								document.id))
							((LockRequest) timer).requestCancel();
						else
							((LockRequest) timer).release();
					}

					form
							.setAttributeByKey(ParamKey.maskTimer, releaseTimer);
				}

				form.setAttributeByKey(ParamKey.parentComponent, this);
				form.setAttribute(PropertyKey.label, document.title);
				super.showMask(form);
				form.setAttribute(PropertyKey.invalidKey, null);

				// Except on check-in, the key from buildTitle, or DbOk00 as a fallback, picks a
				// child that is hidden and whose component is recorded as focused.
				if (!checkin) {
					ComponentNode node = form.findByKey(buildTitle(
							editValues, document));

					if (node == null)
						node = form.findByKey("DbOk00");

					if (node != null) {
						node.hide();
						super.focusTracker.focusedComponent = node.getComponent2();
					}
				}
			}
		}

		return form;
	}
}
