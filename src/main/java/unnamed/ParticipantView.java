/*
 * Shows the participant (role) tree and runs its commands: handleAction sends menu commands to
 * role creation, opening, where-used searches or the organigram. buildRole builds a new
 * DocumentBlock under the selected node, and fillRoleDialog loads the role dialog, fills it from
 * the block and copies the values back when the user confirms. Confirmed roles are written with
 * processContext.replaceRecord, the tree node is inserted or retitled, and showRole passes the
 * role to the parent view and view context. Editing depends on the value-2 bit of processContext
 * status code 3, read through getViewFlags. Node kinds 16, 35 and 33 count as roles throughout.
 */
package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

/**
 * The ParticipantView shows and edits the participants (roles) in a tree.
 */
public final class ParticipantView extends Observer {

	public ParticipantView(FieldEditor parent, AppContext context) {
		// The third argument is true when the value-2 bit of status code 3 from
		// context.getStrings() is set.
		super(parent, context, (context.getStrings().getStatusCode(3) & 2) != 0);
		}
	
	/**
	 * Creates a new role and lets the user edit it in the role dialog.
	 * Returns the role or null if the user canceled, the node is locked or
	 * node is null. The id of the given node is used as parent of the role.
	 */
	public final DocumentBlock buildRole(MenuTreeNode node,
		Object expandedPath, ComponentNode parentComponent, LockRequest lock,
		Session2 context) {
		DocumentBlock role = null;
		String message = null;
		// Kind 0 nodes skip the check against table 25, the same number getLockTable returns. For
		// other kinds, a non-null text means the check found a conflict, and that text is shown in
		// the warning below.
		if (node != null && node.kind != 0) {
			try {
				message = context.buildText(25, node.id, 
					node.toString(), lock);
			} catch (ServiceException e) {
				// When the check itself fails, the error is shown and no role or dialog is
				// created.
				XmlDialogs.showError(parentComponent,
					"DtError08", StringUtils.joinWithBr(e.messages));
				return null;
			}
		}
		// A null node, or a conflict message, leaves role null. A kind 0 node gets a role because
		// its message stays null.
		if (node != null && message == null) {
			// A LocalizedEntity seed gives both short and long text. Any other seed becomes the
			// short text only; handleAction passes "", so its new roles start with empty text. The
			// id -1 marks an unsaved block, and node.id fills the parent slot.
			if (expandedPath instanceof LocalizedEntity) {
				final LocalizedEntity parent = (LocalizedEntity)expandedPath;
				role = new DocumentBlock(-1, context.getVersion(),
					parent.shortText, parent.longText, null, 0, 0, null,
					false, false, false, node.id, false, 0, 0, 0, 0, 0);
			} else {
				role = new DocumentBlock(-1, context.getVersion(),
					StringUtils.toStringOrEmpty(expandedPath), null, null, 0, 0,
					null, false, false, false, node.id, false, 0,
					0, 0, 0, 0);
				}
			// Use the translation sets of the context
			final TranslationSet servers = context.getConnection();
			// The short text takes the session's TranslationSet itself, while the long text takes
			// servers.copy() rather than the same instance.
			if (servers != null) {
				role.shortTextBinaryData = servers;
				role.longTextBinaryData = servers.copy();
			}
			// Edit the new role in the role dialog.
			if (!fillRoleDialog(role, true, null, parentComponent, context)) {
				role = null; 
				}
		} else if (message != null) {
			// The DlLockN00 text is filled with the message returned by the lock check.
			XmlDialogs.showWarning(parentComponent, "DtInfo00",
				Resources.getStringOrDefault("DlLockN00", message));
			}
		return role;
		}

	/**
	 * Fills in the values of the given role into the role dialog and
	 * copies the changes back into the role if the user presses OK. Returns
	 * true if the user confirmed the dialog.
	 * @param edit Whether the role should be editable.
	 * @param path An optional key that is set on the dialog.
	 */
	private static boolean fillRoleDialog(DocumentBlock role, boolean edit,
			String path, ComponentNode parentComponent, Session2 context) {
		// Stays false unless the dialog returns 1. A null role returns false without loading a
		// dialog.
		boolean success = false;
		if (role != null) {
			final ComponentNode roleDia = XmlDialogs.loadFromPath(
				"kern/process/resources/diaRole.xml");
			if (path != null) {
				roleDia.setKey(path);
				}
			// Right 2 is needed for DlSkill01, and either right 10 or right 6 is needed for
			// DlCon04.
			if (!context.hasRight(2)) {
				roleDia.setChildState("DlSkill01", false);
				}
			if (!context.hasRight(10) && !context.hasRight(6)) {
				roleDia.setChildState("DlCon04", false);
				}
			// Collect the components!
			final ComponentNode shortTextEdit = roleDia.findByKey("DlShort00");
			final ComponentNode shortTextTransButton = 
				roleDia.findByKey("_R004");
			final ComponentNode longTextEdit = roleDia.findByKey("DlLongT00");
			final ComponentNode longTextTransButton = 
				roleDia.findByKey("_R008");
			final ComponentNode titleEdit = roleDia.findByKey("DlMail00");
			final ComponentNode shape = roleDia.findByKey("DlShape18");
			final ComponentNode color = roleDia.findByKey("M3Color07");
			final ComponentNode visible = roleDia.findByKey("DlHidde00");
			final ComponentNode accessUser = roleDia.findByKey("_R020");
			final ComponentNode userSkill = roleDia.findByKey("_UC030");
			final ComponentNode processTable = roleDia.findByKey("_PD010");
			// Slot j is tied to report entry 15+j and role value index 1+j. For example, j=2 uses
			// report entry 17 and role value 3.
			final ComponentNode[] roleAttachment = new ComponentNode[] {
				roleDia.findByKey("DlAttri00"), roleDia.findByKey("DlAttri01"),
				roleDia.findByKey("DlAttri02"), roleDia.findByKey("DlAttri03"),
				roleDia.findByKey("DlAttri04")
				};
			shortTextEdit.setStringValue(role.shortText);
			SelectionUpdater.applySelection(shortTextTransButton, 
				role.shortTextBinaryData, role.shortText, role.language, 
				context);
			longTextEdit.setStringValue(role.longText);
			SelectionUpdater.applySelection(longTextTransButton, 
				role.longTextBinaryData, role.longText, role.language, 
				context);
			titleEdit.setStringValue(role.title);
			Color c = null;
			if (role.startIndex != 0) {
				c = new Color(role.startIndex);
				}
			color.setValueObject(c);
			// Access users and roles
			final Vector users = new Vector();
			for (int i = 0; i < role.getLineCount(); i++) {
				final ParticipantUser entry = role.getLine(i);
				// A directory entry gives 1 even if it is also hidden, a hidden entry gives 2, and
				// any other entry gives 0.
				int type = entry.directory ? 1 : (entry.hidden ? 2 : 0);
				final List row = AccessUserPanel.buildRow(entry, roleDia, type);
				users.add(row);
			}
			accessUser.setValueOrArray(users);
			// Related skill types
			if (userSkill != null) {
				final int count = role.getFrameCount();
				final Vector skills = new Vector(count);
				for (int i = 0; i < count; i++) {
					final ColumnSpec skill = role.getFrame(i);
					final List row = UserSkillController.buildRowList(
						skill, true);
					skills.add(row);
					}
				userSkill.setValueOrArray(skills);
				userSkill.setAttributeByKey(ParamKey.tableId,	ExceptionFactory.getInstance().box(0));
				}
			// Assigned process mails
			if (processTable != null) {
				final Vector cells = new Vector();
				List value = null;
				for (int i = 0; i < role.getCellCount(); i++) {
					final ActivityDocument mail = role.getCell(i);
					final List row = RowBuilder.buildRow(mail, context, false);
					cells.add(row);
					}
				processTable.setValueOrArray(cells);
				}
			// Other fields and user-defined attributes.
			visible.setBooleanValue(role.enabled);
			// Masked attribute input is offered only when editing and the value-2 bit of status
			// code 3 is set.
			final boolean showUserMask = edit && 
				(context.getStatusCode(3) & 2) > 0;
			final ReportSettings report = context.getSelection().context;
			final int roles = report.countActiveRoles();
			// With no active report roles, roleCount is 0, so no mask is loaded and every
			// attribute slot is left as it is.
			final int roleCount = roles > 0 ? roleAttachment.length : 0;
			ChildList mask = null;
			if (roleCount > 0) {
				try {
					// A failure here shows an error but the dialog still opens, with maskCount 0
					// and empty attribute lists.
					mask = context.getItem(91, false);
				} catch (ServiceException e) {
					XmlDialogs.showError(parentComponent,
						"DtError09", StringUtils.joinWithBr(e.messages));
				}
			}
			final int maskCount = mask == null ? 0 : mask.childCount();
			for (int j = 0; j < roleCount; j++) {
				final ComponentNode att = roleAttachment[j];
				if (att != null && report.isActive2(15 + j)) {
					att.setAttribute(PropertyKey.addToParent, null);
					att.setAttribute(PropertyKey.displayName, report.getText2(15 + j));
					// Without the mask, the slot becomes a plain text field showing the text value
					// at that index.
					if (!showUserMask) {
						att.setClassName("TextField");
						att.setStringValue(role.getTextValue(1 + j));
					} else {
						final Vector list = new Vector();
						for (int k = 0; k < maskCount; k++) {
							final RoleAttribute val = 
								(RoleAttribute)mask.children[k];
							final int kind = val.index;
							// Mask entries with index 0 apply to every slot; any other index
							// applies only to the slot where 1+j equals it. An entry with index 3
							// appears only in slot j=2.
							if (kind == 0 || kind == (1 + j)){
								list.add(val);
								}
							}
						att.setValueOrArray(list);
						final int type = 1 + j;
						// The slot's current value is built from the role's int, text and flag at
						// that index.
						final RoleAttribute value = new RoleAttribute(
							role.getIntValue(type),
							null, role.getTextValue(type),
							null, true, role.getFlagValue(type), 0);
						att.setValueObject(value);
						}
					}
				}
			// The shape selection is filled only in edit mode. Otherwise the shape becomes a text
			// field showing the caption.
			if (showUserMask) {
				try {
					MaskForms.fillSelection(context, 74, false,
						role.createResource(), shape, null, true,
						"DlOrgaU00", null);
				} catch (ServiceException e) {
					XmlDialogs.showError(parentComponent,
						"DtError09", StringUtils.joinWithBr(e.messages));
					}
			} else {
				// Read-only: disable the editing components.
				roleDia.setButtonsText("kern/resources/butOk.xml");
				shortTextEdit.updateEnabled(false);
				longTextEdit.updateEnabled(false);
				titleEdit.updateEnabled(false);
				color.updateEnabled(false);
				color.setAttribute(PropertyKey.popupMenu, null);
				shape.setClassName("TextField");
				shape.setStringValue(role.caption);
				visible.updateEnabled(false);
				roleDia.removeChild("_R021");
				roleDia.removeChild("_UC031");
				roleDia.removeChild("_DL001");
				}
			// Finally, start the dialog...
			success = roleDia.handleEvent(parentComponent, null) == 1;
			// Values are copied back whenever the dialog returns 1, in read-only mode too.
			// showRoleById writes the role only in edit mode.
			if (success) {
				// The short text is trimmed before renameEntry; the long text is only converted to
				// a string.
				String newName = SelectionUpdater.renameEntry(
					shortTextTransButton, role.shortTextBinaryData,
					StringUtils.toTrimmedString(shortTextEdit.getValue()));
				role.shortText = newName;
				newName = SelectionUpdater.renameEntry(
					longTextTransButton, role.longTextBinaryData,
					StringUtils.toStringOrEmpty(longTextEdit.getValue()));
				role.longText = newName;
				role.title = StringUtils.toStringOrEmpty(titleEdit.getValue());
				Color newColor = (Color)color.getValue();
				role.startIndex = newColor == null ? 0 : newColor.getRGB();
				Object selected = MaskForms.getSelectedItem(shape);
				// Only a BinaryResource selection updates endIndex, caption and visible. endIndex
				// > 0 later chooses node kind 33 over 16.
				if (selected instanceof BinaryResource) {
					role.endIndex = ((BinaryResource)selected).getKind();
					role.caption = selected.toString();
					role.visible = ((BinaryResource)selected).deleted;
					}
				role.enabled = StringUtils.toBoolean(visible.getValue());
				// Copy users and roles ...
				// ... into the role.
				final List copy = (List)accessUser.getVecData();
				final int copyCount = copy == null ? 0 : copy.size();
				// setLineCount runs before lines[i] is assigned, and the code relies on it to give
				// the array copyCount slots; a null table value gives zero lines.
				role.setLineCount(copyCount);
				for (int i = 0; i < copyCount; i++) {
					List line = (List)copy.get(i);
					ParticipantUser al = (ParticipantUser)line.get(0);
					role.lines[i] = al;
					}
				// ... and skills into the role.
				if (userSkill != null) {
					final List copySkill = (List)userSkill.getVecData();
					final int ucount = copySkill == null ? 0 : copySkill.size();
					role.setFrameCount(ucount);
					for (int i = 0; i < ucount; i++) {
						List line = (List)copySkill.get(i);
						ColumnSpec skill = (ColumnSpec)line.get(0);
						role.frames[i] = skill;
						}
					}
				// ... and assigned process mails ...
				if (processTable != null) {
					final List copyCell = (List)processTable.getVecData();
					final int ucount = copyCell == null ? 0 : copyCell.size();
					role.setLevel(ucount);
					for (int i = 0; i < ucount; i++) {
						List line = (List)copyCell.get(i);
						ActivityDocument cell = (ActivityDocument)line.get(0);
						role.cells[i] = cell;
						}
					}
				// ... and all user-defined attributes.
				for (int j = 0; j < roleCount; j++) {
					final ComponentNode att = roleAttachment[j];
					if (att != null && report.isActive2(15 + j)) {
						Object obj = att.getValue();
						// Only RoleAttribute values are copied. Read-only text fields give other
						// values, so they leave the role's attributes unchanged.
						if (obj instanceof RoleAttribute) {
							final RoleAttribute roleValue = (RoleAttribute)obj;
							role.copyFrom(1 + j, roleValue);
							}
						}
					}
				}
			roleDia.destroy();
			}
		return success;
		}
	
	public final boolean handleAction(final String actCom) {
		boolean success = true;
		// M2Role00 adds a role under the selected node.
		if ("M2Role00".equals(actCom)) { // Add responsibility entry
			final MenuTreeNode node = getSelectedNode();
			if (!isNodeBusy(node)) {
				ComponentNode parentDia = viewContext.getProject();
				DocumentBlock role = buildRole(
					node, "", parentDia, lock, processContext);
				// isNodeBusy is checked again after the dialog, so a node that became busy while
				// it was open is not written.
				if (role != null && !isNodeBusy(node)) {
					try {
						// Create new entry in the database and add it to the tree.
						role.id = StringUtils.toInt(
							processContext.replaceRecord(
								0, role).firstValue());
						insertNode(node, role.shortText, null, 
							role.id, role.endIndex > 0 ? (byte)33 : (byte)16);
						// The new node is taken as the last child, where the code expects
						// insertNode to have put it.
						MenuTreeNode newNode = (MenuTreeNode)node.getChildAt(
							node.getChildCount() - 1);
						selectNode(newNode, true);
						showRole(role);
					} catch (ServiceException e) {
						handleError(e);
						}
					}
				// These run even when the dialog was cancelled, as long as the node was not busy.
				finishEdit();
				finishUpdate();
				}
		} else if ("M2Role01".equals(actCom)) { // Edit responsibility entry
			// Opens for editing only when the edit bit of the view flags is set.
			openSelected((getViewFlags() & 2) != 0, false);
		} else if ("M2Role02".equals(actCom)) {
			final MenuTreeNode node = getSelectedNode();
			if (node != null) {
				clearSelection();
				// Passes a block built from the node's id and text, with parent -1 and the
				// eleventh argument true, to showRole.
				showRole(new DocumentBlock(
					node.id, processContext.getVersion(),
					node.toString(), "", null, 0, 0, null,
					false, false, true, -1, false,
					0, 0, 0, 0, 0));
				}
		} else if ("M3Where00".equals(actCom)) {
			// Each where-used command pairs a search type with a result kind. updateMenuState
			// enables these commands per status code.
			showWhere(2, ValueType.KIND_A);
		} else if ("M3Where04".equals(actCom)) {
			showWhere(30, ValueType.KIND_I);
		} else if ("M3Where03".equals(actCom)) {
			showWhere(65, ValueType.KIND_B);
		} else if ("M3Where09".equals(actCom)) {
			showWhere(59, ValueType.KIND_C);
		} else if ("M3Where05".equals(actCom)) {
			showWhere(6, ValueType.KIND_E);
		} else if ("M3Where10".equals(actCom)) {
			showWhere(46, ValueType.KIND_J);
		} else if ("M3Where11".equals(actCom)) {
			showWhere(10, ValueType.KIND_K);
		} else if ("M2Organ01".equals(actCom)) { // Show organigram
			final MenuTreeNode node = getSelectedNode();
			OrganigramView.createOrganigram(node, viewContext, processContext);
		} else {
			// Unknown commands go to the superclass, and its result is returned.
			success = super.handleAction(actCom);
			}
		return success;
		}
	
	public final void onNodeChanged(Persistable element, int index) {
		// Only an index 0 change to a BinaryResource resets the renderer.
		if (index == 0 && element instanceof BinaryResource) {
			setRenderer(null);
			}
		}
	
	public final byte getViewFlags() {
		return processContext.getStatusCode(3);
		}
	
	public final String getViewId() {
		return "M2View14";
		}
	
	public final String getViewName() {
		return "ParticipantManager"; //$NON-NLS-1$
		}
	
	public final boolean isSupported(ValueType type) {
		return ValueType.KIND_L.equals(type);
		}

	public final boolean selectNodeById(int id, int section, boolean open) {
		final MenuTreeNode node = getRootNode().findById(id, null);
		final boolean found = node != null;
		if (found) {
			selectNode(node, true);
			openSelected(open && (getViewFlags() & 2) != 0, false);
			}
		return found;
		}

	/**
	 * Shows the document of the role with the given ID. The lock, if any, 
	 * is released automatically.
	 * @param node The tree node of the role, null if it should be looked up
	 * by id.
	 */
	public final void showRoleById(int id, boolean editMode, MenuTreeNode node) {
		// A lock session is taken only for editing and is released at the end, after success or a
		// caught ServiceException.
		final LockRequest lock = editMode ? processContext.getSession() : null;
		try {
			// The result carries the role in data and, when another user is editing it, that user
			// in result.user.
			Result result = processContext.update(0, id, lock);
					final DocumentBlock role = (DocumentBlock)result.data;
					if (role != null && !role.deleted) {
							// Display the entry for display or editing.
							if (result.user != null) {
								// Another user's edit switches this call to read-only and shows
								// the other user's name in a warning.
								editMode = false; // Somebody else is already editing this role
								XmlDialogs.showWarning(viewContext.getProject(), 
									"DtInfo00", Resources.getStringOrDefault("DlLockP02", result.user));
							}
							// The key chosen here is set on the dialog: DtRole00 for editing,
							// DtRole01 for viewing.
							final boolean changed = fillRoleDialog(role, editMode, editMode ? 
								"DtRole00" : "DtRole01", viewContext.getProject(), processContext);
							// A confirmed dialog is written back only in edit mode.
							if (changed && editMode) {
								try {
									processContext.replaceRecord(0, role);
									if (node == null) { // Search by id only
										// Without a node, the id is looked up among the role kinds
										// 16, 35 and 33 only.
										node = getRootNode().findById(id,
											new byte[] { 16, 35, 33 });
										}
									if (node != null) {
										// The kind is recomputed, because the dialog may have
										// changed endIndex.
										node.kind = role.endIndex > 0 ? (byte)33 : (byte)16;
										setNodeTitle(node, role.shortText, true);
										}
									showRole(role);
								} catch (ServiceException e) {
									handleError(e);
									}
								}
							finishUpdate();
					} else {
						// A missing or deleted role only clears the message.
						setMessage(null);
						}
			} catch (ServiceException e) {
				reportError(e);
			}
		if (lock != null)
			lock.release();
		}
	
	/**
	 * Opens the role for the selected node.
	 */
	public final void openSelected(boolean editMode, boolean expand) {
		final MenuTreeNode node = getSelectedNode();
		if (node != null && isRoleType(node.kind)) {
			// Edit mode needs both the caller's request and the edit bit. Non-role nodes are
			// ignored.
			showRoleById(node.id, editMode && (getViewFlags() & 2) > 0, node);
			}
		}

	public final void onRefresh() {
		}

	protected final void addNode(int id, String name, int pos) {
		// pos goes into the slot that buildRole fills with the parent node id.
		showRole(new DocumentBlock(id, getCurrentUser(),
			name, null, null, 0, 0, null, false, 
			false, false, pos, false, 0, 0, 0, 0, 0));
		}

	protected final int getStoreTable(byte nodeType) {
		return 0;
		}

	protected final String getDeleteMessage(MenuTreeNode node) throws ServiceException {
		String text = ""; //$NON-NLS-1$ At root level
		if (node != null) {
			// A position > 0 chooses the DlDelPa02 text, otherwise DlDelPa00; either one is filled
			// with the node's name.
			final int pos = processContext.indexOf(
				0, node.id, -1);
			final String key = pos > 0 ? "DlDelPa02" : "DlDelPa00";
			text = Resources.getStringOrDefault(key, node.toString());
			}
		return text;
		}
	
	protected final int getLockTable(byte type) {
		return 25;
		}

	public final byte[] getAllowedTypes() {
		// The same kinds that isRoleType accepts.
		return new byte[] { 16, 35, 33 };
		}

	protected final int getTreeTable() {
		return 1;
		}

	protected final String getMenuPath() {
		return "kern/process/resources/menus/mnuParticipant.xml";
		}

	protected final boolean canModify(byte nodeType, boolean location) {
		// Only kind 0 nodes are refused.
		return nodeType != 0;
		}

	protected final boolean canDrop(byte targetType, byte sourceType) {
		return true;
		}
	
	/**
	 * Loads the entire group tree.
	 */
	protected final Result loadTree(LockRequest lock) throws ServiceException {
		// Reads tree table 1, the value getTreeTable returns. A TreeNode4 is rebuilt as a
		// MenuTreeNode, and any other data is returned unchanged.
		Result result = processContext.execute(1, 0, lock, 
			false, false, false, false);
		if (result.data instanceof TreeNode4) {
			// Change the tree node model.
			MenuTreeNode root = new KeyFigureDialog().buildNode(
				null, (TreeNode4)result.data);
			result.data = root;
			}
		return result;
		}
	
	private static boolean isRoleType(byte type) {
		return (type == 16 || type == 35 || type == 33);
	}

	/**
	 * Disables or hides buttons and menu items based on the current status 
	 * codes.
	 * @return Whether components were given.
	 */
	protected final boolean updateMenuState(ComponentRegistry components) {
		// A null registry returns false and changes nothing.
		final boolean success = components != null;
		if (success) {
			final Session2 context = processContext;
			byte nodeType = (byte)-1;
			final MenuTreeNode node = getSelectedNode();
			if (node != null) {
				nodeType = node.kind;
				}
			final boolean readOnly = (getViewFlags() & 2) == 0;
			final boolean activityType = isRoleType(nodeType);
			// Each where-used flag needs a role node plus a positive status code, and some also
			// need a right.
			final boolean locationActivity = activityType && 
				context.getStatusCode(0) > 0;
			final boolean invocationActivity = activityType && 
				context.getStatusCode(2) > 0;
			final boolean processIssue = activityType && 
				context.hasRight(3) && 
				context.getStatusCode(14) > 0;
			final boolean editInvestigation = activityType && 
				context.hasRight(2) && 
				context.getStatusCode(4) > 0;
			final boolean checkpoint = activityType && 
				context.getStatusCode(1) > 0;
			// The separators follow from the flags. _P000 shows only with undo and editing. _P001
			// shows when the superclass result is true and undo or editing is on. _P002 shows when
			// any of undo, editing or the superclass result is true. For example, read-only with
			// undo shown and base false gives _P000 off, _P001 off and _P002 on.
			final boolean undoChanges = components.isShown("M2Undo00");
			components.setEnabledAndVisible("M2Role00", !readOnly);
			components.setEnabledAndVisible("M2Role01", activityType);
			// Enabling needs an editable role node that canAddChild accepts; showing needs only an
			// editable role node.
			components.setEnabledVisible("M2Role02", !readOnly &&
				activityType && canAddChild(node), !readOnly && activityType);
			boolean stateless = !readOnly;
			boolean step = undoChanges && stateless;
			components.setEnabledAndVisible("_P000", step);
			stateless = step ? stateless : undoChanges || stateless;
			final boolean base = super.applyMenuState(components);
			step = stateless && base;
			components.setEnabledAndVisible("_P001", step);
			stateless = step ? base : stateless || base;
			components.setEnabledAndVisible("M2Used01", // Where-used
				locationActivity || processIssue || invocationActivity || 
				editInvestigation || checkpoint);
			components.setEnabledAndVisible("M3Where00",
				locationActivity);
			components.setEnabledAndVisible("M3Where04",
				processIssue);
			components.setEnabledAndVisible("M3Where03",
				locationActivity);
			components.setEnabledAndVisible("M3Where09",
				locationActivity);
			components.setEnabledAndVisible("M3Where05",
				invocationActivity);
			components.setEnabledAndVisible("M3Where10",
				editInvestigation);
			components.setEnabledAndVisible("M3Where11",
				checkpoint);
			components.setEnabledAndVisible("M2Organ01", // Show organigram 
				true);
			components.setEnabledAndVisible("_P002",
				stateless);
			components.setEnabledAndVisible("_P003",
				true);
		}
		return success;
	}

	/** 
	 * Notifies the active parent view and passes the given role to the
	 * view context.
	 */
	private void showRole(DocumentBlock role) {
		// Only an active parent view is notified. The context entry is added either way.
		if (parentView != null && parentView.active) {
			// Notify the parent to update selection and shown elements.
			parentView.onDataChanged(this);
			}
		viewContext.addEntry(11, role, 0);
		}

	/** 
	 * Shows where the selected entry is used.
	 */
	private void showWhere(int searchType, ValueType kind) {
		final MenuTreeNode selected = getSelectedNode();
		if (selected != null && selected.kind != 0) {
			// Establish invisible search and collect the results.
			viewContext.showWaitStatus(null, "");
			try {
				ChildList results = processContext.getRecordRange(
					0, selected.id, searchType);
				// Results of types 65, 6, 2 and 59 go through applyFilter; types 30, 46 and 10 are
				// shown unfiltered.
				if (searchType == 65 || 
						searchType == 6 ||
					searchType == 2 ||
					searchType == 59) {
					results = processContext.applyFilter(results);
					}
				viewContext.addElement("KrUsage03", results, null, kind, 
					false, selected.toString());
			} catch (ServiceException e) {
				// On failure the wait status is cleared before the error is reported.
				viewContext.setStatus((DialogWindow) null, "");
				reportError(e);
				}
			}
		}
	
	}
