package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Base for the handlers behind a navigation tree. Subclasses supply the level, types, section and
 * storage calls. This class runs the popup menu, the shared commands and the node create, edit,
 * sort and delete flows.
 */
public abstract class TreeNodeActionHandler
  implements PanelLayout, ActionListener, TreeSelectionListener, ActionHandler2 {
	
	private AppContext application;
	ComponentNode dialog;
	private ComponentNode lastDialog;
	
	/**
	 * Creates a tool entry action handler.
	 * 
	 * @param dlg the presentation dialog model
	 * @param context the application context
	 */
	protected TreeNodeActionHandler(ComponentNode dlg, AppContext context) {
		super();
		this.application = context;
		Object parent = dlg.getAttributeByKey(AttributeKey.componentParent);
		// A dialog carrying a ComponentNode under componentParent is swapped for that parent. A
		// handler built from a popup made in layout() therefore works on the same outer dialog.
		this.dialog = parent instanceof ComponentNode ?
		  (ComponentNode)parent :
		  dlg;
	}
	
	/**
	 * Deletes an entry.
	 * 
	 * @param id the entry ID
	 * @param name the entry name
	 * @param context the application context
	 * @return is the deletion successful?
	 * @throws ServiceException if a problem occurs during deletion
	 */
	protected abstract boolean deleteEntry(int id, String name,
	  AppContext context) throws ServiceException;
	
	/**
	 * Shows a context menu.
	 * 
	 * @param menupath the popup menu path
	 * @param parent the parent component
	 * @param context the application context
	 * @param copyParams are parameters to be copied to the menu model?
	 * @return is the popup menu shown?
	 */
	protected abstract boolean showDialog(ComponentNode menupath, ComponentNode parent,
	  AppContext context, boolean copyParams);
	
	/**
	 * Creates a catalogue element.
	 * 
	 * @param parentId the ID of the parent node
	 * @param language the language
	 * @return the new element
	 */
	protected abstract LocalizedEntity createNode(int parentId, String language);
	
	/**
	 * # Returns the classification level, one of `0` (section), `1` (group) or `2` (object).
	 * 
	 * @return  classification kind identifier
	 */
	protected abstract int getKind();
	
	/**
	 * Returns the bound section ID.
	 * 
	 * @return the bound section ID
	 */
	protected abstract byte getSectionId();
	
	/**
	 * Returns the node kinds taken into account.
	 * 
	 * @return the allowed node kinds
	 */
	protected abstract byte[] getAllowedTypes();

	/**
	 * # Returns the element's level in the hierarchy.
	 * 
	 * @return top (0)/middle/low (2) value
	 */
	protected abstract byte getNodeLevel();
	
	/**
	 * # Returns the operation code.
	 * 
	 * @return  operation code
	 */
	protected abstract int getOperationId();
	
	/**
	 * Repaints the data area.
	 * 
	 * @param updateTables should entries be reloaded?
	 * @param context the application context
	 */
	protected abstract void refreshView(boolean updateTables, AppContext context);
	
	/**
	 * Performs a command. Handles exceptions.
	 * 
	 * @param cmd the command
	 * @param context the application context
	 * @return is the command known?
	 */
	protected boolean handleCommand(String cmd, AppContext context) {
		
		boolean handled;
		
		// The result is false when the command, context or dialog is null, and also for an unknown
		// command.
		if (handled = cmd != null && context != null && this.dialog != null) {
			if ("M3SaveG00".equals(cmd)) { // Image...
				
				// saves the component as an image file
				String ext, spec;
				DirectoryChooser fileChooser;
				String[] aspect;
				
				(fileChooser = DirectoryChooser.getInstance())
				  .setDialogType(DirectoryChooser.SAVE_DIALOG);
				// Without the accept-all filter, every selectable filter is one of the
				// ExtensionFilters added below, which the cast after the dialog relies on.
				fileChooser
				  .removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
				// A null format list adds no filters.
				int n = (aspect =
					ImageTransferable.getFormatNames()) == null ? 0 : aspect.length;
				for (int i = 0; i < n; i++) {
					spec = aspect[i];
					fileChooser.addChoosableFileFilter(new ExtensionFilter(spec,
					  Resources.getImageFormatName(spec)));
				}
				spec = ext = null;
				if (fileChooser.showSaveDialog(this.application.getProject()
				  .getComponent2()) == DirectoryChooser.APPROVE_OPTION) {
						ExtensionFilter ff = (ExtensionFilter)fileChooser.getFileFilter();
					ext = ff.getExtension()
					  .toLowerCase(StringUtils.getLocale());
					String file = fileChooser.getSelectedFile().getAbsolutePath();
					// The extension is appended unless the name already ends in '.' + ext,
					// compared case-insensitively: "chart.PNG" stays, "chart" becomes "chart.png".
					spec = file + (file.toLowerCase(StringUtils.getLocale())
					  .endsWith('.' + ext) ? "" : '.' + ext);
				}
				if (spec != null && (!StringUtils.fileExists(spec) ||
					XmlDialogs.askYesNoCancel(this.application.getProject(),
					"DtSaveI00", StringUtils.escapeHtml(Resources.getStringOrDefault("DlSaveI00",
					spec)), false) == 2)
				) {
					try { // save
						new ImageTransferable(this.dialog.getComponent2()).saveToFile(spec,
						  ext, true);
					} catch (IOException exc) {
						// Write failures are reported to the user and not rethrown.
						XmlDialogs.showError(this.application.getProject(), "DtError02",
						  exc.getMessage());
					}
				}
			} else if ("M3SaveG01".equals(cmd)) { // Copy
				
				// copy to clipboard
				(new ImageTransferable(this.dialog.getComponent2())).copyToClipboard();
			} else if ("M2Sort00".equals(cmd)) { // Sort
				
				byte kind;
				byte[] types;
				MenuTreeNode catalog;
				IntShortPairList codedTypes;
				ComponentNode menupath;
				TypeOrderComparator comp;
				
				catalog = this.getSelectedNode();
				menupath = XmlDialogs.loadFromPath("kern/process/resources/diaSort.xml");
				// Sorting needs a selected node and a sort dialog closed with 1. The dialog is
				// destroyed below either way.
				if (catalog != null &&
				  menupath.handleEvent(this.application.getProject(), null) == 1) {
						// The same filterObjects/isValid pair precedes every tree change in this
						// class.
						this.dialog.setAttributeByKey(AttributeKey.filterObjects, Boolean.TRUE);
					this.dialog.isValid();
					kind = this.getNodeLevel();
					types = this.getAllowedTypes();
					comp = new TypeOrderComparator(this.application.getStrings()
					  .getVersion(), kind, types, StringUtils.toBoolean(menupath
					  .getChildValue("DlSort04")));
					catalog.sortChildren(comp, StringUtils
					  .toBoolean(menupath.getChildValue("DlSort05")));
					comp.clear();
					// Gathers the new child order of the allowed kinds, which is then sent to the
					// store.
					catalog.collectMatches(codedTypes = new IntShortPairList(), kind,
					  types, true);
					try { // assign and save
						this.application.getStrings()
						  .replaceRecord(this.getSectionId(), codedTypes);
						// The node is marked changed only after the store accepts the order. On a
						// ServiceException the tree stays sorted locally but unmarked.
						this.dialog.setAttributeByKey(AttributeKey.changedNode, catalog);
						this.dialog.isEditable();
					} catch (ServiceException exc) {
						XmlDialogs.showError(this.application.getProject(), "DtError08",
						  StringUtils.joinWithBr(exc.messages));
					}
				}
				menupath.destroy();
			} else if ("M2Aktua00".equals(cmd)) { // Refresh
				
				Object value;
				if ((value = this.dialog.findByValue(ParamKey.processModule))
				  instanceof EditorView) {
					try {
						((EditorView)value).setActive(false);
					} catch (ServiceException exc) {
						XmlDialogs.showError(this.application.getProject(), "DtError09",
						  StringUtils.joinWithBr(exc.messages));
					}
				}
			} else {
				// Unknown commands return false so the caller can handle them.
				handled = false;
			}
		}
		return handled;
	}
	
	/**
	 * Updates the navigation selection properties.
	 * 
	 * @param forceEdit should the edit mode be switched anyway?
	 */
	private void updateSelection(boolean forceEdit) {
		// Does nothing until setDialog(..., true) has stored a last dialog.
		if (this.dialog != null && this.lastDialog != null) {
			if (forceEdit) this.dialog.isValid();
			this.setDialog(this.lastDialog, true);
		}
	}
	
	// begin of implemented PanelLayout interface methods
	/* (non-Javadoc)
	 * @see unnamed.PanelLayout#getAlignment()
	 */
	public final byte getAlignment() {
		// Yields 0 after dispose(). Bit 0x02 of this value controls reloading in setState.
		return this.application == null ? 0 :
		  this.application.getStrings().getStatusCode(this.getOperationId());
	}
	
	/* (non-Javadoc)
	 * @see unnamed.PanelLayout#layout(java.awt.Component, int, int)
	 */
	public final void layout(Component root, int posX, int posY) {
	
		ComponentNode dlg;
	
		// The popup's componentParent is set to this dialog, so a handler made from the popup
		// resolves to it.
		dlg = XmlDialogs.loadFromPath(this.dialog.getAttribute(
		  PropertyKey.popupMenu));
		dlg.setAttributeByKey(AttributeKey.componentParent, this.dialog);
		if (this.setDialog(dlg, false)) {
			// The popup is placed against root only when root is shown, otherwise against this
			// dialog.
			if (root.isDisplayable() && root.isVisible()) {
				dlg.placeAt(root, posX, posY);
			} else {
				dlg.placeChildAt(this.dialog, posX, posY);
			}
		} else {
			dlg.destroy();
		}
	}
	// end of implemented PanelLayout interface methods
	
	// begin of implemented ActionListener interface methods
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener
	 *   #actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent event) {
		// Events arriving after dispose() are ignored.
		if (event != null && this.application != null && this.dialog != null) {
			this.handleCommand(event.getActionCommand(), this.application);
		}
	}
	// end of implemented ActionListener interface methods
	
	/* (non-Javadoc)
	 * @see unnamed.ActionHandler2#dispose()
	 */
	public final void release() {
		// After this, actionPerformed, getAlignment, showNodeInfo, editEntry and
		// deleteNodesOfTypes do nothing.
		this.application = null;
		this.dialog = null;
		this.lastDialog = null;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ActionHandler2#isEnabled2()
	 */
	public final boolean isEnabled2() {
		return false;
	}

	/* (non-Javadoc)
	 * @see unnamed.ActionHandler2#setState(boolean, boolean)
	 */
	public final void setState(boolean refresh, boolean composite) {
		// Tables reload only when refresh is requested and bit 0x02 is set. Status 3 gives 3 & 2 =
		// 2, so they reload; status 1 does not.
		this.refreshView(refresh && (this.getAlignment() & 0x02) > 0, this.application);
	}
	
	/**
	 * Sets the current navigation panel.
	 * 
	 * @param newDialog the new dialog
	 * @param current should the new dialog ber made the active one?
	 * @return was the node set?
	 */
	public final boolean setDialog(ComponentNode newDialog, boolean current) {
		boolean valid;
		// A null dialog returns false and shows nothing. lastDialog changes only when current is
		// true.
		if ((valid = newDialog != null) && current) {this.lastDialog = newDialog;}
		if (valid) {this.showDialog(this.dialog, newDialog, this.application, current);}
		return valid;
	}
	
	// begin of implemented TreeSelectionListener interface methods
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener
	 *   #valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public final void valueChanged(TreeSelectionEvent event) {
		// Every selection change re-shows the last active dialog in edit mode.
		this.updateSelection(true);
	}
	// end of implemented TreeSelectionListener interface methods
	
	/**
	 * Deletes the selected leaf node after a confirmation.
	 * 
	 * @param key the confirmation message key
	 */
	protected final void showNodeInfo(String key) {
		
		MenuTreeNode cat;
		
		// Acts only on a selected node whose kind equals getNodeLevel(). Non-leaf nodes get an
		// error instead.
		if ((cat = this.application == null? null : this.getSelectedNode()) != null &&
		  cat.kind == this.getNodeLevel()) {
			if (cat.isLeaf()) {
				try {
					// Answer 2 confirms the deletion.
					if (XmlDialogs.askYesNoCancel(this.application.getProject(), "DtInfo00",
					  Resources.getStringOrDefault(key, cat.toString()), false) ==
					  2) { // delete!
						
						String occup;
						MenuTreeNode occd;
						// A non-null label blocks the deletion and is shown in the warning.
						if ((occup = this.application.getStrings()
						  .getLabelAt(this.getSectionId(), cat.id)) == null) {
								this.application.getStrings()
							  .deleteRange(this.getKind(), cat.id);
							this.dialog.setAttributeByKey(AttributeKey.filterObjects, Boolean.TRUE);
							this.dialog.isValid();
							occd = (MenuTreeNode)cat.getParent();
							occd.remove(cat);
							// Paths and index are cleared so the select attribute, now the parent,
							// decides getSelectedNode().
							this.dialog.setAttribute(PropertyKey.selectedIndex, null);
							this.dialog.setAttributeByKey(AttributeKey.paths, null);
							this.dialog.setAttributeByKey(AttributeKey.select, occd);
							this.dialog.setAttributeByKey(AttributeKey.changedNode, occd);
							this.dialog.isEditable();
						} else { // cannot delete
							XmlDialogs.showWarning(this.application.getProject(), "DtInfo00",
							  Resources.getStringOrDefault("DlLockN00", occup));
						}
					}
				} catch (ServiceException exc) {
					XmlDialogs.showError(this.application.getProject(), "DtError09",
					  StringUtils.joinWithBr(exc.messages));
				}
			} else {
				XmlDialogs.showError(this.application.getProject(), "DtError00",
				  Resources.getString("DlTreeN00"));
			}
		}
	}
	
	/**
	 * Returns the selected navigation node.
	 * 
	 * @return the selected navigation node (<code>null</code> if none matches)
	 */
	protected final MenuTreeNode getSelectedNode() {
		
		Object selection, value;
		TreePath[] paths;
		// An explicit select attribute wins. Otherwise the last component of the first selected
		// path is used, and it must be a MenuTreeNode. No paths, or an empty path, gives null.
		return (selection = this.dialog == null ? null : this.dialog
		  .getAttributeByKey(AttributeKey.select)) instanceof MenuTreeNode ?
		  (MenuTreeNode)selection :
		  ((paths = (value = this.dialog.getAttributeByKey(AttributeKey.paths)) instanceof
		  TreePath[] ? (TreePath[])value : null) == null || paths.length == 0 ||
		  paths[0].getPathCount() == 0 ? null : (MenuTreeNode)paths[0]
		  .getLastPathComponent());
	}
	
	/**
	 * Updates the translation data an renames the selected node.
	 * 
	 * @param obtainLock should an entry lock be obtained?
	 * @param helpFile the help file
	 * @param createNode is a node to be created?
	 */
	protected final void editEntry(boolean obtainLock, String helpFile, boolean createNode) {
		
		MenuTreeNode cat;
		Session2 scrIndex;

		// Nothing happens without a selected node or after dispose().
		if ((cat =  this.application == null ? null : this.getSelectedNode()) != null) {
			scrIndex = this.application.getStrings();
			// A lock is requested only when obtainLock is set; otherwise request stays null.
			LockRequest request = obtainLock ? scrIndex.getSession() : null;
			try {
				
				// obtain translations
				LocalizedEntity node;
				if (createNode) {
					String take;
					// Kind 0 skips the check. For other kinds a non-null text from buildText
					// blocks creation and is shown as a warning.
					if (cat.kind == 0 || (take = scrIndex.buildText(this
					  .getSectionId(), cat.id, cat.toString(), request)) == null) {
							TranslationSet data;
						node = this.createNode(cat.id, scrIndex.getVersion());
						if ((data = scrIndex.getConnection()) != null) {
							node.shortTextBinaryData = data;
							// The long text gets data.copy() rather than the instance assigned to
							// the short text.
							node.longTextBinaryData = data.copy();
						}
					} else {
						XmlDialogs.showWarning(this.application.getProject(), "DtInfo00",
						  Resources.getStringOrDefault("DlLockN00", take));
						node = null;
					}
				} else {
					// Data that is not a LocalizedEntity leaves node null, which leads to the
					// branch that offers deactivation.
					Object data = scrIndex.update(this.getKind(), cat.id, request).data;
					node = data instanceof LocalizedEntity ?
					  (LocalizedEntity)data :
					  null;
					}
				// A locked or missing entity never opens the editor.
				if (node != null && !node.deleted) { // open dialog
					
					ComponentNode dlg;
					dlg = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
					dlg.setKey(helpFile);

					ComponentNode editorShort, list1, editorLong, list2;
					editorShort = dlg.findByKey("DlShort00");
					list1 = dlg.findByKey("_SLT4");
					editorLong = dlg.findByKey("DlLongT00");
					list2 = dlg.findByKey("_SLT8");
					SelectionUpdater.applySelection(list1, node.shortTextBinaryData,
					  node.shortText, node.language, scrIndex);
					SelectionUpdater.applySelection(list2, node.longTextBinaryData,
					  node.longText, node.language, scrIndex);
					editorShort.setStringValue(node.shortText);
					editorLong.setStringValue(node.longText);
					// Without a lock the dialog is read-only: OK button only and both editors
					// disabled.
					if (!obtainLock) {
						dlg.setButtonsText("kern/resources/butOk.xml");
						editorShort.updateEnabled( false);
						editorLong.updateEnabled( false);
					}
					if (dlg.handleEvent(this.application.getProject(), null) ==
					  1) {
							node.shortText = SelectionUpdater.renameEntry(list1,
						  node.shortTextBinaryData, StringUtils.toTrimmedString(editorShort.getValue()));
						node.longText = SelectionUpdater.renameEntry(list2, node.longTextBinaryData,
						  StringUtils.toTrimmedString(editorLong.getValue()));
						this.dialog.setAttributeByKey(AttributeKey.filterObjects, Boolean.TRUE);
						this.dialog.isValid();
						try {
							// The data returned by replaceRecord is parsed as the record id, which
							// a new tree node takes.
							int id = StringUtils.toInt(scrIndex.replaceRecord(
							  this.getKind(), node).data);
							if (createNode) {
								
								// insert behind the leading children of the same kind
								byte lower = this.getNodeLevel();
								MenuTreeNode occd = new MenuTreeNode(node.shortText, id, lower, false);
								// The new node goes after the leading run of children with its own
								// kind. Kinds [2,2,1,2] with lower = 2 give pos 2, just before the
								// kind-1 child.
								int pos = 0;
								for (int i = 0; i < cat.getChildCount() && 
								  ((MenuTreeNode)cat.getChildAt(i)).kind == lower; i++) {
										pos = i + 1;
								}
								cat.insert(occd, pos);
								this.dialog.setAttribute(PropertyKey.selectedIndex, null);
								this.dialog.setAttributeByKey(AttributeKey.paths, null);
								this.dialog.setAttributeByKey(AttributeKey.select, occd);
								this.dialog.setAttributeByKey(AttributeKey.changedNode, cat);
							} else { // update
								cat.setLabel(node.shortText);
								cat.setFlag(1, false);
							}
						} catch (ServiceException exc) {
							XmlDialogs.showError(this.application.getProject(), "DtError08",
							  StringUtils.joinWithBr(exc.messages));
						}
						// Runs even when saving failed.
						this.dialog.isEditable();
					}
					if (request != null) {request.release();}
					dlg.destroy();
				} else { // processed in other mask or none loaded
						if (request != null) {request.release();}
					Object value = this.dialog.findByValue(ParamKey.processModule);
					if (XmlDialogs.askYesNoCancel(this.application.getProject(), "DtInfo00",
					  Resources.getString("DlEleDe00"), false) == 2 &&
					  value instanceof EditorView) {
							try {
							((EditorView)value).setActive(false);
						} catch (ServiceException exc) {
							XmlDialogs.showError(this.application.getProject(), "DtError09",
							  StringUtils.joinWithBr(exc.messages));
						}
					}
				}
			} catch (ServiceException exc) {
				if (request != null) {request.release();}
				XmlDialogs.showError(this.application.getProject(), "DtError09",
				  StringUtils.joinWithBr(exc.messages));
			}
			// The dialog is hidden on every path once a node was selected.
			this.dialog.hide();
		}
	}
	
	/**
	 * Deletes all selected nodes of a type.
	 * 
	 * @param tags the allowed kind values
	 */
	protected final void deleteNodesOfTypes(byte[] tags) {
		
		int id, n;
		MenuTreeNode occd, nodeId;
		Object value;
		
		nodeId = this.getSelectedNode();
		// -1 means no match. The loop scans tags from the end and stops at the first kind that
		// matches.
		id = -1;
		if (nodeId != null) {for (
		  n = tags.length; --n >= 0 && id < 0;)
			if (nodeId.kind == tags[n]) {id = nodeId.id;}
		}
		if (this.application != null && id > -1) {
			try {
				if (this.deleteEntry(id, nodeId.toString(), this.application)) {
					if ((occd = (MenuTreeNode)nodeId.getParent()) != null) {
						// Selection moves to the sibling now at the removed index, or to the last
						// one, or to the parent when none remain. Removing index 2 of 3 children
						// gives min(1, 2) = 1, the new last child.
						n = occd.getIndex(nodeId);
						occd.remove(nodeId); // refresh gui data
						dialog.setAttributeByKey(AttributeKey.changedNode, occd);
						dialog.setAttributeByKey(AttributeKey.select,
						  occd.getChildCount() == 0 ? occd :
						  occd.getChildAt(Math.min(occd.getChildCount() - 1, n)));
					}
					this.dialog.isEditable();
					this.updateSelection(false);
				}
			} catch (ServiceException exc) {
				XmlDialogs.showError(this.application.getProject(), "DtError00",
				  StringUtils.joinWithBr(exc.messages));
				// After a failed deletion the process module is deactivated.
				if ((value = this.dialog.findByValue(ParamKey.processModule))
				  instanceof EditorView) {
						try {
						((EditorView)value).setActive(false);
					} catch (ServiceException exc2) {
						XmlDialogs.showError(this.application.getProject(), "DtError09",
						  StringUtils.joinWithBr(exc2.messages));
					}
				}
			}
			this.dialog.hide();
		}
	}
	
	/**
	 * Forwards an event to the process module.
	 * 
	 * @param event the event
	 */
	protected final void forwardEvent(Persistable event) {
		
		Object value;
		// Ignored unless the process module is an EditorView. This method does not check the
		// dialog for null, so it must not run after dispose().
		if ((value = this.dialog.getAttributeByKey(
		  ParamKey.processModule)) instanceof EditorView) {
			((EditorView)value).setValueAt(event, 2);
		}
	}
}
