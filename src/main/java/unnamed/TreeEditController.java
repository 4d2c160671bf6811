/*
 * Edits the input-document, output-document and resource trees of a process dialog. Selecting,
 * double-clicking and the delete/change/add buttons are routed here. Change and add open an editor
 * dialog loaded from XML. When the editor is confirmed, attach() takes the chosen entry into the
 * tree: it builds or updates an ActivityDocument or Attribute from session lookups, and keeps the
 * tree's resourceTypes list in step with the nodes. The editor is tied to its tree through the
 * parentComponent and change attributes, which openEditDialog must set before attach runs. Each
 * edit that adds or changes a document rebuilds the output tree from every document flagged as
 * output, and so does deleting an output document.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class TreeEditController implements ListSelector, ActionListener, MouseListener,
		TreeSelectionListener, ActionHandler2 {

	private AppContext session;

	private ComponentNode dialog;

	/**
	 * Walks down the given path below the parent node and creates copies of
	 * all nodes that do not exist yet. Returns the node for the last path
	 * element.
	 */
	public static MenuTreeNode ensureNodePath(MenuTreeNode parent, TreeNode[] path, int index,
			ComponentNode treeComponent) {
		// Recursion ends when path is exhausted, so the result is the deepest node matched or
		// created.
		MenuTreeNode result = parent;
		if (parent != null && path != null && index < path.length) {
			MenuTreeNode template = (MenuTreeNode) path[index];
			MenuTreeNode child = null;
			int i = 0;
			// child is reset to null on each step, so after the loop it is non-null only if a
			// child equal to the template was found.
			for (; i < parent.getChildCount()
					&& !(child = (MenuTreeNode) parent.getChildAt(i)).equals(template); child = null, i++) {
			}
			// Only the first parent that gets a new child is recorded as changedNode, since later
			// calls find the attribute already set.
			if (child == null && treeComponent != null
					&& treeComponent.getAttributeByKey(AttributeKey.changedNode) == null) {
				treeComponent.setAttributeByKey(AttributeKey.changedNode, parent);
			}
			if (child == null) {
				(child = template.cloneEmpty()).setDisplayLabel(null);
				parent.add(child);
			}
			result = ensureNodePath(child, path, index + 1, treeComponent);
		}
		return result;
	}

	public final void attach(ComponentNode z) {

		// The editor's key decides whether a resource or a document is being edited.
		boolean isResource = "DlRess01".equals(z.getKey());
		ComponentNode parentTree = (ComponentNode) z
				.getAttributeByKey(ParamKey.parentComponent);
		MenuTreeNode selected = (MenuTreeNode) parentTree
				.getAttributeByKey(AttributeKey.select);
		ComponentNode chooserTree = z.findByKey("");
		MenuTreeNode chosen = null;
		MenuTreeNode edited = null;
		// Editors without a chooser tree only rename the selected document and set its action; no
		// nodes are added or moved.
		if (chooserTree == null) {
			ActivityDocument document = (ActivityDocument) selected
					.getUserObject();
			ComponentNode pathPanel = z.findByKey("");
			document.setSource(document.systemType, SelectionUpdater.renameEntry(pathPanel, document.translation,
					StringUtils.toStringOrEmpty(z.getChildValue(""))));
			LocalizedEntity action = (StoredEntry) z.getChildValue("DlAkti00");
			document.setAction(action.id, action.shortText, action.deleted);
			parentTree.setAttributeByKey(AttributeKey.changedNode, selected);
		} else {
			chosen = (MenuTreeNode) chooserTree
					.getAttributeByKey(AttributeKey.select);
			if (StringUtils.toBoolean(chooserTree
					.getAttributeByKey(ParamKey.change))) {
				// Edit mode comes from the change flag that openEditDialog set on the chooser
				// tree; in edit mode the selected node will be replaced.
				edited = selected;
			} else {
				edited = null;
			}

			MenuTreeNode root;
			MenuTreeNode added = null;
			if (chosen != null) {
				// nodes of these kinds cannot be taken over
				if (chosen.kind == 6) {
					XmlDialogs
							.showError(
									z.isClosed() ? this.dialog
											: z,
									"DtError00",
									Resources.getString(isResource ? "" : ""));
					parentTree.revalidate();
					return;
				}

				if (chosen.kind == 34) {
					XmlDialogs
							.showError(
									z.isClosed() ? this.dialog
											: z,
									"DtError00",
									Resources.getString(isResource ? "" : ""));
					parentTree.revalidate();
					return;
				}

				if (chosen.kind == 0) {
					XmlDialogs
							.showError(
									z.isClosed() ? this.dialog
											: z,
									"DtError00",
									Resources.getString(isResource ? "" : ""));
					parentTree.revalidate();
					return;
				}

				// Picking the same entry that is being edited only updates its quantity or output
				// flag in place.
				if (edited != null && chosen.id == edited.id) {
					applyDataToNode(edited, z, isResource);
					if (!isResource) {
						this.refreshChildNodes(parentTree, (MenuTreeNode) parentTree
								.getValue());
					}

					parentTree.setAttributeByKey(AttributeKey.changedNode,
							edited);
					parentTree.revalidate();
					return;
				}

				root = (MenuTreeNode) parentTree.getValue();
				// An entry already in the tree is not added twice; added stays null, so only the
				// final revalidate runs.
				if (root.findById(chosen.id,
						isResource ? new byte[] {}
								: new byte[] {}) == null) {
					// Index 1 skips the chooser's root, so the path is rebuilt under this tree's
					// own root.
					added = ensureNodePath(root, chosen.getPath(), 1,
							parentTree);
				} else {
					XmlDialogs
							.showInformation(
									z.isClosed() ? this.dialog
											: z,
									"DtInfo00",
									Resources.getString(isResource ? "" : ""));
				}
			} else {
				XmlDialogs.showError(z.isClosed() ? this.dialog : z,
						"DtError00", Resources
								.getString(isResource ? "" : ""));
				parentTree.revalidate();
				return;
			}

			if (added != null) {
				try {
					if (isResource) {
						TableRow record = (TableRow) this.session.getStrings()
								.getRecord(10, added.id);
						Attribute attribute;
						// On add, a new Attribute is created and added to the resourceTypes list.
						// On change, the edited node's existing Attribute is updated, so the list
						// entry stays the same object.
						if (edited == null) {
							attribute = new Attribute(-1,
									record.id,
									record.shortText, false,
									StringUtils
											.toBoolean(chooserTree
													.getAttributeByKey(ParamKey.keyFigureId)),
									0.0D, record.caption,
									record.tag,
									record.label,
									false);
							((List) parentTree.getAttributeByKey(
									ParamKey.resourceTypes)).add(attribute);
						} else {
							attribute = (Attribute) edited.getUserObject();
							attribute.setResource(record.id,
									record.shortText);
							attribute.category = record.caption;
							attribute.type = record.tag;
							attribute.unit = record.label;
						}

						// The user object is moved to the new node; the old node is pruned below.
						added.setUserObject(attribute);
					} else {
						DocumentLink link = this.session.getStrings()
								.getRange(added.id, -1);
						ActivityDocument document;
						if (edited == null) {
							document = new ActivityDocument(-1,
									link.id,
									link.title);
							((List) parentTree.getAttributeByKey(
									ParamKey.resourceTypes)).add(document);
						} else {
							document = (ActivityDocument) edited
									.getUserObject();
							document.setDocumentId(link.id,
									link.title);
						}

						document.setIms(link.imsCode,
								link.imsText);
						document.setType(link.typeCode,
								link.typeText,
								link.typeDeleted);
						document.setPathAndSystem(link.path,
								link.systemText,
								link.systemType,
								link.systemDeleted);
						added.setUserObject(document);
					}
				} catch (ServiceException ex) {
					XmlDialogs
							.showError(z,
									"DtError09",
									StringUtils
											.joinWithBr(ex.messages));
					// Nothing is taken over: the new node goes again and the edited one stays.
					removeEmptyParents(added);
					parentTree.revalidate();
					return;
				}
				if (edited != null) {
					// In edit mode the old node is pruned only after the lookup succeeded, so a
					// failed change leaves the tree as it was.
					removeEmptyParents(edited);
				}

				applyDataToNode(added, z, isResource);
				added.setFlag(2, false);
				parentTree.setAttributeByKey(AttributeKey.select,
						added);
				parentTree.setFlag(PropertyKey.expandAll, true);
				if (!isResource) {
					// The output tree is rebuilt because the output flag may have changed.
					this.refreshChildNodes(parentTree, root);
				}
			}
		}

		parentTree.revalidate();
	}

	/**
	 * Removes the node and then each ancestor that is left childless. It returns the parent of the
	 * lowest ancestor that still has children, or null when pruning reaches the top. Example:
	 * root→A→B with B as A's only child and A having a sibling removes B and A and returns null.
	 * If A has another child, only B goes and root is returned.
	 */
	private static MenuTreeNode removeEmptyParents(MenuTreeNode node) {
		MenuTreeNode parent = (MenuTreeNode) node.getParent();
		for (MenuTreeNode current = node; parent != null && current.isLeaf(); current = parent, parent = (MenuTreeNode) parent
				.getParent()) {
			parent.remove(current);
		}
		return parent;
	}

	private void updateButtonStates(ComponentNode z, final Object o, boolean first) {
		TreeNode node = null;
		String enabled = null;
		// An enabled attribute that is absent counts as enabled; a false value leaves the buttons
		// as they are.
		if (this.dialog != null && z != null
				&& ((enabled = z.getAttribute(PropertyKey.enabled)) == null || StringUtils
						.toBoolean(enabled))) {
			boolean isNode = o instanceof TreeNode;
			node = isNode ? (TreeNode) o : null;
			// Only leaves that have a parent can be changed or deleted, so the root and inner path
			// nodes never are.
			boolean editable = node != null && node.isLeaf()
					&& node.getParent() != null;
			// first picks the button pair of the first tree; otherwise the pair of the second tree
			// is updated.
			z.setChildActive(first ? "M2Chang00" : "M2Chang01",
					editable);
			z.setChildActive(first ? "M1Dele00" : "DbDelet02",
					editable);
		}

	}

	public TreeEditController(ComponentNode z, AppContext fr1) {
		this.session = fr1;
		this.dialog = z;
		ComponentNode inputs;

		// Sets the initial button states from the current selection of each tree in the input and
		// output panels.
		if ((inputs = z.findByKey("DlInput00")) != null) {
			ComponentNode firstTree;
			if ((firstTree = inputs.findByKey("")) != null) {

				this.updateButtonStates(inputs,
						firstTree.getAttributeByKey(AttributeKey.select), true);
			}
			ComponentNode secondTree;
			if ((secondTree = inputs.findByKey("")) != null)
				this.updateButtonStates(inputs,
						secondTree.getAttributeByKey(AttributeKey.select), false);
		}
		ComponentNode outputs;
		if ((outputs = z.findByKey("DtOut00")) != null) {
			ComponentNode firstTree = outputs.findByKey("");
			if (firstTree != null)
				this.updateButtonStates(outputs,
						firstTree.getAttributeByKey(AttributeKey.select), true);

			ComponentNode secondTree =
					outputs.findByKey("");
			if (secondTree != null)
				this.updateButtonStates(outputs,
						secondTree.getAttributeByKey(AttributeKey.select), false);

		}

	}

	/**
	 * Always false.
	 */
	public final boolean isModified() {
		return false;
	}

	public final void release() {
		this.session = null;
		this.dialog = null;
	}

	public final void actionPerformed(ActionEvent event) {
		String command = null;
		ComponentNode tree = null;
		if (this.dialog != null && event != null) {
			command = event.getActionCommand();
		}

		if (command != null) {
			// The component whose value fired the event names the tree it acts on in its target
			// attribute; without a target the event is ignored.
			tree = this.dialog.findByValue(event.getSource());
			if (tree != null) {
				String targetName = tree.getAttribute(PropertyKey.target);
				if (targetName != null) {
					tree = tree.findByKey(targetName);
				} else {
					tree = null;
				}
			}
		}

		if (tree != null) {
			if ("DbDelet02".equals(command) || "M1Dele00".equals(command)) {
				tree.destroy();
				MenuTreeNode node = null;
				Object value = null;
				if ((value = tree
						.getAttributeByKey(AttributeKey.select)) instanceof MenuTreeNode) {
					node = (MenuTreeNode) value;
					Object userObject = node.getUserObject();
					((List) tree.getAttributeByKey(ParamKey.resourceTypes))
							.remove(userObject);

					// The changedNode value is whatever removeEmptyParents returns, which can be
					// null.
					tree.setAttributeByKey(AttributeKey.changedNode,
							removeEmptyParents(node));
					tree.revalidate();
					// Only deleting an output document changes the output tree.
					if (userObject instanceof ActivityDocument
							&& ((ActivityDocument) userObject).output) {
						this.refreshChildNodes(tree,
								(MenuTreeNode) tree
										.getValue());
					}
				}

				return;
			}

			if ("M2Chang00".equals(command) || "M2Chang01".equals(command)) {
				this.openEditDialog(tree, true);
				return;
			}

			if ("DbAdd00".equals(command) || "DbAdd01".equals(command)) {
				this.openEditDialog(tree, false);
				return;
			}
		}

	}

	public final void mouseClicked(MouseEvent event) {
		if (this.dialog != null && event != null) {
			ComponentNode tree = null;
			ComponentNode root = null;
			// Reacts only to double-clicks on a JTree.
			if (event.getClickCount() == 2
					&& event.getSource() instanceof JTree
					&& (tree = this.dialog.findByValue(event.getSource())) != null) {
				root = tree.getRoot();
			}

			if (root != null) {
				String enabled;
				// When the root is disabled the click is still consumed, but no editor opens.
				if ((enabled = root
						.getAttribute(PropertyKey.enabled)) != null
						&& !StringUtils.toBoolean(enabled)) {
				} else {
					Object selection = ((JTree) event.getSource())
							.getLastSelectedPathComponent();
					if (selection instanceof TreeNode
							&& ((TreeNode) selection).isLeaf()
							&& ((TreeNode) selection).getParent() != null) {
						this.openEditDialog(tree, true);
					}
				}

				event.consume();
			}
		}

	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}

	public final void mousePressed(MouseEvent event) {
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void detach(ComponentNode z) {
	}

	public final void beginEdit() {
	}

	public final void valueChanged(TreeSelectionEvent event) {
		ComponentNode tree;
		if ((tree = event != null && this.dialog != null ? this.dialog
				.findByValue(event.getSource()) : null) != null) {
			TreePath path = event.getPath();
			// The button pair is picked by the tree's key and set on the tree's root component.
			this.updateButtonStates(tree.getRoot(), path == null ? null : path
					.getLastPathComponent(), "".equals(tree.getKey())
					|| "".equals(tree.getKey()));
		}
	}

	/**
	 * Resources take a quantity parsed from the editor, and documents take the output flag from
	 * its "DtOut00" child.
	 */
	private static void applyDataToNode(MenuTreeNode node, ComponentNode z, boolean isResource) {
		Object userObject = node.getUserObject();
		if (isResource) {
			((Attribute) userObject).setQuantity(StringUtils.toDouble(z.getChildValue("")));
			return;
		}
		((ActivityDocument) userObject).setOutput(StringUtils.toBoolean(z
				.getChildValue("DtOut00")));
	}

	/** Rebuilds the output tree from the documents marked as output. */
	private void refreshChildNodes(ComponentNode z, MenuTreeNode source) {
		ComponentNode outputTree;
		Object value;
		// Acts only for a source tree with the matching key whose output tree holds a MenuTreeNode
		// root. The root is emptied, marked as changed and revalidated, then refilled and
		// revalidated again.
		if ((value = (outputTree = z != null && this.dialog != null
				&& "".equals(z.getKey()) ? this.dialog.findByKey("") : null) == null ? null
				: outputTree.getValue()) instanceof MenuTreeNode) {
			MenuTreeNode outputRoot;
			(outputRoot = (MenuTreeNode) value).removeAllChildren();
			outputTree.setAttributeByKey(AttributeKey.changedNode, outputRoot);
			outputTree.revalidate();
			this.collectOutputs(source, outputRoot);
			outputTree.revalidate();
		}
	}

	private void openEditDialog(ComponentNode z, boolean change) {
		if (z != null) {
			int type = 0;
			ComponentNode editor;
			// The tree's key picks the editor layout, and only the resource layout sets type to 1.
			if ("".equals(z.getKey())) {
				editor = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
			} else if ("".equals(z.getKey())) {
				editor = XmlDialogs.loadFromPath("kern/process/resources/diaOutputDocument.xml");
			} else {
				editor = XmlDialogs.loadFromPath("kern/process/resources/diaInputResource.xml");
				type = 1;
			}
			if (change) {
				editor.setButtonsText("util/xml/resources/butOkCancel.xml");
				// In change mode the editor gets OK/Cancel buttons and takes over the dialog's
				// read-only setting.
				editor.setAttributeByKey(ContextKeys.READ_ONLY,
						this.dialog.getAttributeByKey(ContextKeys.READ_ONLY));
			}
			ComponentNode chooserTree = editor.findByKey("");
			boolean proceed = true;
			MenuTreeNode selected = null;
			if (change) {
				z.destroy();
				Object value;
				if ((value = z.getAttributeByKey(AttributeKey.select)) instanceof MenuTreeNode) {
					selected = (MenuTreeNode) value;
				} else {
					// Change without a MenuTreeNode selection does nothing, and no editor is
					// shown.
					proceed = false;
				}
			}
			if (proceed) {
				try {
					if (type != 0) {
						// attach() reads this flag to know whether the selected node should be
						// replaced.
						chooserTree.setAttributeByKey(ParamKey.change, change ? Boolean.TRUE
								: Boolean.FALSE);
						MenuTreeNode tree = this.session.getSession().treeView.getVecData();
						chooserTree.setValueObject(tree);
						if (selected != null) {
							Attribute attribute = (Attribute) selected.getUserObject();
							MenuTreeNode node = tree.findById(selected.id, new byte[] {});
							chooserTree.setAttributeByKey(AttributeKey.select, node);
							editor.setChildValue("DlName00", (Object) attribute.resource);
							editor.setChildValue("", (Object) StringUtils.toStringOrEmpty(attribute.quantity));
						}
						// This Boolean, picked by the tree's key, is what attach() passes to the
						// new Attribute.
						chooserTree.setAttributeByKey(ParamKey.keyFigureId,
								"".equals(z.getKey()) ? Boolean.FALSE : Boolean.TRUE);
					} else if (chooserTree == null) {
						ComponentNode actionList;
						if ((actionList = editor.findByKey("DlAkti00")) != null) {
							actionList.setValues(this.session.getStrings().getItem(7, false)
									.getChildren());
							if (StringUtils.toBoolean(this.dialog
									.getAttributeByKey(ContextKeys.READ_ONLY))) {
								actionList.setEnabled(false);
							}
						}
						if (selected != null) {
							ActivityDocument document = (ActivityDocument) selected
									.getUserObject();
							if (actionList != null) {
								Object entry = null;
								int actionId = document.actionId;
								List list;
								// If the document's action is not among the listed ones, its
								// record is fetched and appended, so the current action can still
								// be shown as selected.
								int count = (list = (List) actionList.getVecData()) == null ? 0
										: list.size();
								for (int i = 0; i < count; i++) {
									if (((StoredEntry) list.get(i)).id == actionId) {
										entry = list.get(i);
										break;
									}
								}
								if (entry == null) {
									entry = this.session.getStrings().getRecord(7, actionId);
									list.add(entry);
								}
								actionList.setValueObject(entry);
							}
							editor.setChildValue("DlName00", (Object) document.title);
							editor.setChildValue("", (Object) document.ims);
							editor.setChildValue("", (Object) document.reference);
							editor.setChildValue("", (Object) document.documentPath);
							ComponentNode pathPanel = editor.findByKey("");
							SelectionUpdater.applySelection(pathPanel, document.translation, document.documentPath,
									this.session.getStrings().getLanguage2(),
									this.session.getStrings());
						}
					} else {
						chooserTree.setAttributeByKey(ParamKey.change, change ? Boolean.TRUE
								: Boolean.FALSE);
						MenuTreeNode tree;
						(tree = this.session.getSession().dataView.getVecData().cloneDeep())
								.clearLabels();
						chooserTree.setValueObject(tree);
						if (selected != null) {
							chooserTree.setAttributeByKey(AttributeKey.select,
									tree.findById(selected.id, new byte[] {}));
							boolean output = ((ActivityDocument) selected.getUserObject()).output;
							editor.setChildFlag("DtOut00", output);
							editor.setChildState("", output);
						}
					}
					editor.setAttributeByKey(ParamKey.parentComponent, z);
					z.setAttributeByKey(ParamKey.change, change ? Boolean.TRUE : Boolean.FALSE);
					// attach() runs only when the modal editor returns 1 and reports a change; it
					// finds the tree again through the parentComponent attribute.
					if (editor.handleEvent(z.getRoot(), this) == 1 && editor.isChanged()) {
						this.attach(editor);
					}
				} catch (ServiceException ex) {
					XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(ex.messages));
				}
				// The editor is destroyed after a ServiceException as well as after a normal
				// close.
				editor.destroy();
			}
		}
	}

	/** Copies all documents marked as output below the source node into the target tree. */
	private void collectOutputs(MenuTreeNode source, MenuTreeNode target) {
		if (source != null) {
			for (int i = 0; i < source.getChildCount(); i++) {
				MenuTreeNode child = (MenuTreeNode) source.getChildAt(i);
				// Kind-6 nodes are descended into, not copied.
				if (child.kind == 6) {
					this.collectOutputs(child, target);
				} else if (child.getUserObject() instanceof ActivityDocument) {
					ActivityDocument document = (ActivityDocument) child.getUserObject();
					if (document.output) {
						// While ensureNodePath rebuilds the node's path under target, the node
						// holds a copy marked as inherited. The original document is put back
						// right afterwards.
						ActivityDocument copy = document.copy();
						copy.inherited = true;
						child.setUserObject(copy);
						ensureNodePath(target, child.getPath(), 1, null);
						child.setUserObject(document);
					}
				}
			}
		}
	}
}
