package unnamed;
import java.awt.Point;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

public final class ProcessMatrixEditor extends DiagramBase implements TreeContextMenu, PairPredicate, SelectionCallback, MouseMotionListener {
	private static final ComponentRegistry arrowBuffer = new ComponentRegistry();

	private static final ComponentRegistry blankSettings = new ComponentRegistry();

	private static CellEditor cachedMenu;

	private static String baseResourcePath;

	private static String alternateResourcePath;

	private boolean compactMode;

	private boolean dirty;

	private Document2 activeNode;

	private ComponentNode cachedDocument;

	private Process activityModel;

	private FormFiller dialogHelper;

	private ImageCache toolState;

	@Override
	final protected boolean handleKeyCommand(int keyCode) {
		boolean handled = false;
		if (editMode) {
			int col = super.getMatrix().getSelectedColumn();
			int row = super.getMatrix().getSelectedRow();

			// Only cells below the header row, right of the name column and left of the last four
			// columns hold shapes. populateDialog uses the same column range for isEditing, so the
			// two must change together.
			if ((col > this.getMatrix().layout.getNameColumn()) && (col < super.getMatrix().getColumnCount() - 4)
					&& (row > this.getMatrix().layout.getHeaderRow())) {
				switch (keyCode) {
				// key 6
				case 54:
					// Keys 6, 7 and 8 insert shape kinds 4, 3 and 1 at the selected cell; any
					// other key is left unhandled so the caller can process it.
					this.insertShape(row, col, 4, false, null, super.getModel()
							.getDefaultTranslation());
					handled = true;
					break;

				// key 7
				case 55:
					this.insertShape(row, col, 3, false, null, super.getModel()
							.getDefaultTranslation());
					handled = true;
					break;

				// key 8
				case 56:
					this.insertShape(row, col, 1, false, null, super.getModel()
							.getDefaultTranslation());
					handled = true;
					break;
				}
			}
		}
		return handled;
	}

	@Override
	final protected ComponentRegistry getContextMenu() {
		return ProcessMatrixEditor.arrowBuffer;
	}

	@Override
	final protected ComponentRegistry getToolMenu() {
		return ProcessMatrixEditor.blankSettings;
	}

	private void assignDocument(int row, int parentIndex, boolean isNew, ComponentNode dialogNode) {
		// get activity element
		Activity activity = this.activityModel.getPart(parentIndex);

		// select document
		ActivityDocument document = null;
		for (int i = 0; i < activity.getDocumentCount(); i++) {
			document = activity.getDocument(i);
			// Finds the activity's document already placed in this row. The loop resets document
			// to null on each miss, so it stays null when no row matches.
			if (document.row == row) {
				break;
			} else {
				document = null;
			}
		}
		// Only a document that did not exist yet is added to the activity, and a cancelled dialog
		// clears this flag again.
		boolean created = document == null;

		// create new document instance
		if (document == null) {
			document = new ActivityDocument(-1, row, "");
		} else
			if (XmlDialogs.askYesNoCancel(dialogNode, "DtQuest00",
					Resources.getStringOrDefault("DlExist00", document.name),
					false) != 2) {
				document = null;
			}

		// show link dialog
		if (document != null) {
			try {
				// try to load document
				DocumentLink link = super.getModel().loadDocumentLink(row, -1);
				document.setSource(link.sourceType, link.source);
				document.setVersion(link.versionNumber, link.versionLabel, link.versionDate);
				document.setType(row, link.type);
				document.setDetails(link.title, link.author, link.state, link.comment);
				document.setOutput(isNew);

				// initialize dialog
				ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaOutputDocument.xml");
				ComponentNode livelinkGroup = dialog.find("_OD03");
				// Without isNew no dialog is shown, but the loaded link data is still written into
				// the document and the diagram is redrawn.
				if (isNew) {
					if (document.translation == null) {
						document.translation = super.getModel().getDefaultTranslation();
					}

					LivelinkHelper.initGroup(livelinkGroup, document.translation,
							document.reference,
							super.getModel().getSession(), super.getModel());
					dialog.setValue("DlIMSTy00", (Object) document.imsType);
					dialog.setValue("DlArt00", (Object) document.kind);
					dialog.setValue("DlName00", (Object) document.name);

					// set activities combobox
					ComponentNode activitiesList = dialog.find("DlAkti00");
					if (activitiesList != null) {
						activitiesList.setItems(super.getModel()
								.getElements(7, false).getNames());
					}

					if (dialog.showDialog(dialogNode, null) == 1) {
						// A missing activities list leaves the activity unchanged even when the
						// dialog is confirmed.
						Object selected = activitiesList == null ? null
								: activitiesList.getSelectedItem();
						if (selected != null) {
							// activities list selection
							StoredEntry entry = (StoredEntry) selected;
							document.setActivity(entry.key, entry.label,
									entry.description);
						}
						
						// livelink group check
						 document.setLivelinkData(LivelinkHelper.readGroup(livelinkGroup, document.translation,
								StringUtils.toBoolean(dialog.getText("DlAktiH01"))));
					} else {
						// cancel dialog
						created = false;
					}
				}

				// add new document if dialog is completed
				if (created) {
					activity.addDocument(document);
				}

				// update tables and draw diagram
				try {
					this.shapeFactory.updateActivity(super.getMatrix(), activity, super.getMatrix()
							.getSelectedRow(), false, null, false, false);
				} catch (IOException e) {
					// A failed redraw is only logged, so the dialog is still disposed.
					Logger2.getInstance().logThrowable(e, 6);
				}

				dialog.dispose();
			} catch (ServiceException e) {
				// link document error
				XmlDialogs.showError(dialogNode, "DtError09",
						e.getMessage());
			}
		}
	}

	/**
	 * Adds a loop transition to the selected shape.
	 * 
	 * @param mode
	 *            Connector mode.
	 * @param isDown
	 *            Specifies whether the transition is marked as down.
	 */
	private void addLoopTransition(byte mode, boolean isDown) {
		// get shape
		StyledComponent tmpShape = super.getMatrix().getSelectedShape();
		ImageShape baseShape = tmpShape instanceof ImageShape ? (ImageShape) tmpShape
				: null;

		int parentIndex;
		byte actionType;
		// Loops are allowed only on shapes spanning a single row. Multi-row shapes leave
		// parentIndex at -1 and nothing is added.
		if ((baseShape != null)
				&& (super.getMatrix().getRowSpan(baseShape) == 1)) {
			parentIndex = super.getActivityIndex(super.getMatrix()
					.getShapeRow(baseShape));
		} else {
			parentIndex = -1;
		}

		// add new arrow
		if (parentIndex > -1) {
			// create new transition
			Activity processPart = this.activityModel.getPart(parentIndex);

			if (isDown) {
				// A down loop remaps modes whose remainder by 4 is 2. For example, mode 2 gives
				// action 9 and mode 10 gives action 7; all other modes are used unchanged.
				if ((mode % 4) == 2) {
					if (mode < 7) {
						actionType = 9;
					} else {
						actionType = 7;
					}
				} else {
					actionType = mode;
				}
			} else {
				if ((mode % 4) == 4) {
					if (mode == 8) {
						actionType = 13;
					} else {
						actionType = 5;
					}
				} else {
					actionType = mode;
				}
			}

			// check if loop exists
			Transition link = this.activityModel.findTransition(processPart, processPart, actionType, actionType);
			// Only one loop may exist per activity and action type. An existing loop just gets a
			// fresh connector bound to it.
			if (link == null) {
				// create new link
				link = new Transition(-1, processPart, processPart, actionType, actionType);

				// initialize link object
				if (isDown) {
					link.setDown(true);
				} else {
					link.setUp(true);
				}
				link.translation = super.getModel().getDefaultTranslation();

				// set link to the shape
				try {
					Relationship arrow = this.shapeFactory.createStepShape(connectorManager, baseShape, link, super.useNewLayout(), true);
					// In read-only mode, or when binding reports true, the new transition is
					// withdrawn from the model and no arrow is added.
					if (super.getOptions().readOnly || super.bindTransition(arrow, link)) {
						this.activityModel.removeTransition(link);
					} else {
						super.addShape(arrow, true);
					}
				} catch (InstantiationException e) {
					Logger2.getInstance().logThrowable(e, 4);
				}

				// redraw shape
				super.getMatrix().refresh();
				this.updateMenus();
			} else {
				// update connector
				super.bindTransition(connectorManager.createConnector(baseShape, baseShape,
						mode, mode), link);
			}
		}
	}

	/**
	 * Links the document selected in the dialog to the activity of the
	 * selected row.
	 * 
	 * @param treeNode
	 *            Dialog holding the document selection.
	 * @param dialogNode
	 *            Parent dialog for messages.
	 */
	private void addOutputDocument(ComponentNode treeNode, ComponentNode dialogNode) {
		// activity of the selected row
		int selectedRow = treeNode == null ? -1
				: super.getActivityIndex(super.getMatrix()
						.getSelectedRow());

		if (selectedRow >= 0) {
			ComponentNode cellsGroup = treeNode.find("_TS000");
			Object selRow = cellsGroup == null ? null
					: cellsGroup.getAttribute(AttributeKey.select);

			if (selRow instanceof MenuTreeNode) {
				MenuTreeNode selification = (MenuTreeNode) selRow;

				// Menu nodes of type 6 or 0 are not documents and lead to an error message
				// instead.
				if ((selification.type != 6)
						&& (selification.type != 0)) {
					this.assignDocument(selification.id,
							selectedRow, StringUtils.toBoolean(treeNode.getText("DtOut00")),
							dialogNode == null ? treeNode : dialogNode);
				} else {
					// request selection of document 
					XmlDialogs.showError(
							dialogNode == null ? treeNode : dialogNode,
							"DtError00", Resources.getString("DlChDoc00"));
				}
			}
		}
	}

	/**
	 * Sets color depending on the validity state
	 * 
	 * @param dialog
	 *            ComponentNode dialog box
	 * @param cData
	 *            boolean indicator
	 */
	private static void setDialogStatus(ComponentNode dialog, boolean cData) {
		// A null dialog is ignored. The first colour and tooltip key mark valid data, the second
		// invalid data.
		if (dialog != null) {
			dialog.putProperty(PropertyKey.foreground,
					cData ? "005000" : "500000");
			dialog.putProperty(
					PropertyKey.toolTipKey,
					cData ? "DlDataE01"
							: "DlDataE00");
		}
	}

	/**
	 * Creates an activity dialog instance.
	 * 
	 * @return activity dialog instance.
	 */
	private ComponentNode createActivityDialog() {
		// load dialog
		boolean isNew = super.useNewLayout();
		ComponentNode dialog = XmlDialogs.loadFromPath(isNew ? "kern/process/resources/diaActivityNew.xml"
				: "kern/process/resources/diaActivity.xml");

		// set model
		dialog.setAttribute(AttributeKey.componentParent,
				this.mainWindow.getFrame());
		dialog.find("KtTitle15").setAttribute(AttributeKey.path, this.toolState);
		dialog.setParameter(ParamKey.model, this.activityModel);
		if (this.mainWindow.usesTabs()) {
			dialog.setProperty(PropertyKey.tabbedComponentListener,
					true);
		}

		// set ims menu
		ComponentNode tabGroup = dialog.find("_A009");
		if (super.getOptions().supportsIms(super.getModel())) {
			// The moveTo calls set where the following panels are inserted, so their order fixes
			// the tab order.
			tabGroup.moveTo("M2Risk00");

			// add ims panel
			ComponentNode imsSection = XmlDialogs.loadFromPath(isNew ? "kern/process/resources/diaActivityIMS.xml" : "kern/process/resources/diaActivityIMSOld.xml");
			imsSection.setProperty(PropertyKey.buttonGroup, null);
			tabGroup.insert(imsSection, -1);
		}

		// set actions panel
		tabGroup.moveTo("_AI002");

		// set notes panel
		this.addNotesPanel(tabGroup, true);

		// set buttons pane
		tabGroup.moveTo("_toolbar");
		this.addButtonPanel(tabGroup);

		// set global tab group properties
		tabGroup.setFlag("_AI100", true);

		// Returns the tab group, not the loaded dialog root.
		return tabGroup;
	}

	private ProcessTreeView getSelectedGroup() {
		ProcessTreeView selectedTree = null;
		if (this.activeNode != null) {
			EditorView activeView;
			// On a tabbed desktop the active view is brought to the front; otherwise the view of
			// the embed pane is used.
			if (super.getOptions().tabbedDesktop) {
				activeView = this.desktop.getActiveView();
				this.desktop.bringToFront();
			} else {
				ComponentSet embedPane = this.desktop
						.getEmbedPane();
				activeView = embedPane.view;
			}

			if (activeView instanceof ProcessTreeView) {
				selectedTree = (ProcessTreeView) activeView;

				// connect to the document link
				MenuTreeNode documentNode = this.activeNode.documentPath == null ? selectedTree
						.getDocumentTree().findNode(this.activeNode.documentKey, selectedTree.getRoot())
						: null;
				if (documentNode != null) {
					this.activeNode.documentPath = StringUtils.toStringOrEmpty(documentNode.getParent());
				}
			}
		}
		return (selectedTree);
	}

	/**
	 * Sets model object and updates panel component
	 * 
	 * @param dataObject
	 *            the new model object
	 */
	private void applyModel(Object dataObject) {
		// A Process replaces the edited model and the current process; any other object is passed
		// to the base model's data.
		if (dataObject instanceof Process) {
			this.activityModel = (Process) dataObject;
			if (this.toolState != null) {
				this.toolState.setProcess(this.activityModel, false);
			}
			this.currentProcess = this.activityModel;
		} else {
			super.getModel().setData(dataObject);
		}
	}

	/**
	 * Assign a process step name.
	 * 
	 * @param colIndex
	 *            Step number.
	 * @param value
	 *            Name of the process step.
	 * @param updateCell
	 *            Specifies whether the cell takes the new name.
	 * @param rowIndex
	 *            Index of the activity.
	 */
	private void assignStepName(int colIndex, String value, boolean updateCell, int rowIndex) {
		// insert process step
		Activity activity = this.activityModel.getPart(rowIndex);
		boolean merged = activity.isMerged();
		activity.setStep(colIndex, value, false);
		int selectedIndex = super.getMatrix().getSelectedRow();
		int nameCol = super.getMatrix().layout.getNameColumn();
		TextCell textCell = super.getMatrix().getCell(
				selectedIndex, nameCol);
		String stepName = updateCell ? value
				: textCell == null ? null        : textCell.text;

		// set step name
		if ((stepName == null) || (stepName.length() == 0) || updateCell) {
			textCell = super.getMatrix().createCell(selectedIndex,
					nameCol, stepName, stepName);
			activity.setName(stepName);
		} else
			if (merged) {
				this.applyNodeStyle(activity, textCell);
			}

		// set short description
		textCell.setDescription(String.valueOf(colIndex));

		// update matrix
		this.getMatrix().refresh();
		this.updateMenus();
	}

	/**
	 * Updates the state of the menu items.
	 * 
	 * @param registry
	 *            registry of the menu items
	 * @param updateDialogs
	 *            update flag passed on to the items
	 */
	private void populateDialog(ComponentRegistry registry, boolean updateDialogs) {
		if ((super.getMatrix() != null) && (registry != null)) {
			// node selection status detection
			StyledComponent selectedShape = super.getMatrix().getSelectedShape();
			int selectedColumn = super.getMatrix().getSelectedColumn();
			int selectedRow = super.getMatrix().getSelectedRow();
			boolean editable = this.editMode;
			boolean isEditing = editable && (selectedColumn > this.getMatrix().layout.getNameColumn())
					&& (selectedColumn < super.getMatrix()
							.getColumnCount() - 4);
			// Linked shapes span more than one row. Loop transitions need a span of exactly one.
			boolean isLinked = (selectedShape instanceof ImageShape)
					&& (super.getMatrix()
							.getRowSpan((ImageShape) selectedShape) > 1)
					&& (super.getActivityIndex(super.getMatrix()
							.getShapeRow((ImageShape) selectedShape)) > -1);

			// check whether the selected cell is a process step cell
			int activeColumn = super.getActivityIndex(selectedRow);
			// A pseudo activity is a row below the header with no activity index and no selected
			// shape.
			boolean isPseudoActivity = (selectedShape == null)
					&& (activeColumn == -1) && (selectedRow > this.getMatrix().layout.getHeaderRow());
			boolean isActive = ((editable) || this.compactMode)
					&& ((isPseudoActivity) || this.activityModel.findPart(activeColumn) != null);

			// a connector whose visible ends are not aligned
			boolean isBentLink = false;
			if (selectedShape instanceof Relationship) {
				Relationship relation = (Relationship) selectedShape;
				boolean isAligned = false;
				// The sides are opposite when endSide is startSide plus two, modulo 4. For
				// example, startSide 1 and endSide 3 both give 2. Any other pairing, or a hidden
				// end figure, leaves isAligned false and counts as bent.
				if ((relation.startSide + 1) % 4 == (relation.endSide - 1) % 4) {
					ShapeFigure startFigure = relation.source.figure;
					ShapeFigure endFigure = relation.target.figure;
					if ((startFigure != null) && startFigure.isVisible()
							&& (endFigure != null) && endFigure.isVisible()) {
						Point start = startFigure.getAnchor((int) relation.startSide);
						Point end = endFigure.getAnchor((int) relation.endSide);
						// For odd sides the ends line up when they share y; for even sides, when
						// they share x.
						isAligned = (relation.startSide % 2 != 0 && start.y == end.y)
								|| (relation.startSide % 2 == 0 && start.x == end.x);
					}
				}
				isBentLink = !isAligned;
			}
			// Models at version 2.6.0 or later use the alternative column labels and the partition
			// option.
			boolean useAltColumnLabels = super.getModel().isVersionAtLeast(
					"2.6.0");
			boolean isDocumentPos = (isEditing) && !isPseudoActivity
					&& (selectedShape == null) && (selectedRow > this.getMatrix().layout.getHeaderRow())
					&& (selectedColumn > this.getMatrix().layout.getNameColumn())
					&& (selectedColumn < super.getMatrix()
							.getColumnCount() - 4);

			// window settings
			registry.setVisible("M2Invol00", editable);
			registry.setVisible("M1Ins00", editable);

			// change column width, etc
			registry.setState("M2Width00", isEditing, true, updateDialogs);
			registry.setState("M3Chang00", isEditing, true, updateDialogs);
			registry.setState("M2Dele01", isEditing, true, updateDialogs);

			// assign responsible to all shapes contained in the column
			registry.setState("M3Respo01", isEditing, true, updateDialogs);
			int respColIndex = this.activityModel.getResponsibleColumn();
			// Converts the selected column to a zero-based step column. For example, with the name
			// column at 0, column 3 gives 2, which must equal the responsible column.
			registry.setState("M3Respo00", editable
					&& (respColIndex > -1)
					&& ((selectedColumn - this.getMatrix().layout.getNameColumn()) - 1) == respColIndex, true, updateDialogs);

			registry.setState("_T001", ((editable) || this.compactMode)
					&& isEditing & (activeColumn > -1) && !isPseudoActivity
					&& (selectedShape == null), (editable) || this.compactMode, updateDialogs
					&& useAltColumnLabels);

			// set title for _T001 element
			ReportStyle styles = (super.getMatrix().getStyle());
			boolean autoNumbers = styles.autoNumbers;
			registry.setLabel(
					"_T001",
					Resources.getString((editable)
							|| this.compactMode ? autoNumbers ? "M3Text01"
							: "M3Text00" : autoNumbers ? "M3Text03"
							: "M3Text02"));

			// move current step down/up
			registry.setState("M2Row01", ((selectedRow > this.getMatrix().layout.getHeaderRow()))
					|| (editable), true, updateDialogs);

			// edit document
			registry.setVisible("M3Creat00", editable);

			// add subproject only within process steps
			boolean rowIsActive = (selectedRow > this.getMatrix().layout.getHeaderRow());
			boolean rowIsEditable = editable && (rowIsActive)
					&& !isPseudoActivity && (selectedShape == null);
			boolean rowHasDoc = rowIsActive && !isPseudoActivity
					&& (selectedShape == null)
					&& (super.getModel()
							.getCount(2) > 0);
			// Only evaluated when rowHasDoc holds, so the activity lookup runs only for rows that
			// are not pseudo activities.
			boolean rowHasDocand = rowHasDoc
					&& (this.activityModel.getPart(activeColumn).getDocumentCount() > 0);

			// edit step
			registry.setState("_Text", ((editable) || this.compactMode) && (rowIsActive)
					&& !isPseudoActivity && (selectedShape == null)
					&& !isDocumentPos, (editable) || this.compactMode, updateDialogs);
			registry.setState("M3Info03", rowIsActive && !isPseudoActivity, true, updateDialogs);
			registry.setState("M3SubPr00", rowIsEditable,
					editable, updateDialogs);
			registry.setState("M3SubPr02", rowIsEditable,
					editable, updateDialogs);
			registry.setVisible("M3SubPr01", rowIsEditable && (selectedShape == null)
					&& (this.activityModel
					.getPart(activeColumn).getSubprocessCount() > 0));
			registry.setState("M1Dele00", rowIsEditable,
					editable, updateDialogs);
			registry.setVisible("_T011", rowIsEditable && (editable)
					&& (updateDialogs));
			registry.setState("M3Heigh01", rowIsEditable,
					editable, updateDialogs);
			registry.setState("M3Hyper00", rowIsEditable,
					editable, updateDialogs);
			registry.setState("MpFont00", rowIsEditable,
					(editable), updateDialogs);

			// popup menu by a document
			registry.setState("DlDokum01", (rowHasDoc), (rowHasDoc), updateDialogs);
			registry.setState("M3Docum00", (rowHasDoc)
					&& (editable), (editable), updateDialogs);
			registry.setState("MpDocum00", (rowHasDocand), (rowHasDocand), updateDialogs);

			// add subprocess
			boolean isMacro = (this.activityModel.getMacroCount() > 0)
					&& ((isPseudoActivity) || (
								(selectedRow > this.getMatrix().layout.getHeaderRow())
								&& (this.activityModel.findPart(activeColumn) != null)));
			registry.setVisible("M2PPart00", ((editable)
					|| (isMacro) ? true : false));
			registry.setVisible("_popadd", editable);
			registry.setState("_popchange", ((editable) && (isMacro)),
					editable, updateDialogs);
			registry.setState("_popname", ((isActive)),
					editable || ((isMacro) && (this.compactMode)),
					updateDialogs);
			registry.setState(
					"_popdel",
					(editable) && (this.activityModel.getMacroCount() > 0),
					editable, updateDialogs);

			// add subprocess participant
			boolean isGeneralMacro = this.activityModel.getMacroCount() > 0;
			registry.setState("M3PPart00", isGeneralMacro, true, updateDialogs);
			registry.setState("M3PPart03", isGeneralMacro, true, updateDialogs);

			// macro node expand/collapse
			registry.setVisible("M2Expan01", isPseudoActivity);
			registry.setVisible("M2Colla02", !isPseudoActivity
					&& (isMacro));

			// table properties
			registry.setVisible("M3Table00", editable);
			registry.setVisible("_T100", editable);

			// review comments
			registry.setVisible("DbComme00", (super.getModel()
					.checkAccess(true, false))
					&& (super.getModel()
							.getCount(15) > 0));

			// label for the access mode switch
			boolean moveMode = hasActiveInput();
			String artifact="M2Mode04";
			registry.setVisible(artifact, moveMode);
			if (moveMode) {
				registry.setLabel(artifact,
						Resources.getString(editable ? "M2Mode05"
								: artifact));
			}

			// fixed header
			registry.setVisible("M3HeadF00", !Settings.isOverridden("fixheader"));
			registry.setChecked("M3HeadF00", this.activityModel.hasFlag(1, -1));

			boolean isIgnoreAxI = this.activityModel.hasFlag(128, -1);
			registry.setAvailable("M2Devid00", editable,
					useAltColumnLabels
							&& (super.getOptions().extendedPrint || isIgnoreAxI));
			registry.setChecked("M2Devid00", isIgnoreAxI);

			// edit transitions contained in the column
			boolean isLink = (selectedShape instanceof ArrowConnector)
					&& (super.getActivityIndex(super.getMatrix()
							.getConnectorRows((ArrowConnector) selectedShape)[0]) > -1);
			registry.setState("M2Relat00", (isLink) || (editable), true,
					updateDialogs);
			registry.setState("MpInfo01", (isLink), true, updateDialogs);
			registry.setState("_T012", (isLink)
					&& (editable), true, updateDialogs);
			registry.setState("M2Dele02", (isLink)
					&& (editable), true, updateDialogs);
			registry.setState("M3Marks02", (editable), true, updateDialogs);
			styles = (super.getMatrix().getStyle());
			registry.setChecked("M3Marks02", styles.showMarks);

			// insert new shape
			registry.setState("M3Inser00", isDocumentPos, true, updateDialogs);
			registry.setState("M2Shape00", ((isLinked) || (isDocumentPos)),
					true, updateDialogs);
			registry.setState("M3Info01", isLinked, true, updateDialogs);
			registry.setLabel(
					"M3Info01",
					Resources.getString((editable)
							|| this.compactMode ? "M3Info01" : "M3Conne06"));
			registry.setState("M2Dele03", (isLinked & editable), true,
					updateDialogs);

			// insert connectors
			Relationship[] connectors;
			int connectorAmount;
			int i;
			boolean connStartTo = false;
			boolean connEndFrom = false;
			// Without a selected shape, connectors can be started only from column 1 below the
			// header.
			boolean connectWith = (!isPseudoActivity)
					&& (selectedShape == null) & (selectedColumn == 1)
					&& (selectedRow > this.getMatrix().layout.getHeaderRow());
			if (selectedShape instanceof ImageShape) {
				connectWith = !isPseudoActivity
						& (super.getMatrix().getRowSpan((ImageShape) selectedShape) == 1)
						&& (super.getMatrix().getShapeRow((ImageShape) selectedShape) > this.getMatrix().layout
								.getHeaderRow());
				// A single-row shape must also have a connectable figure.
				if (connectWith) {
					connectWith = (((ImageShape) selectedShape).figure
							.connectable);
				}
				connectors = connectWith ? this.connectorManager
						.getConnectors((StyledComponent) selectedShape) : null;
				connectorAmount = (connectors == null) ? 0
						: connectors.length;
				for (i = 0; i < connectorAmount; i++) {
					if (connectors[i] != null) {
						// Role -2 marks a connector as process start and -1 as process end; these
						// set the check marks of the two menu items.
						connStartTo |= (connectors[i]).role == -2;
						connEndFrom |= (connectors[i]).role == -1;
					}
				}
			}
			registry.setState("M2Conne00", connectWith && (editable), true,
					updateDialogs);
			registry.setState("M3Type00", connectWith & (editable), true,
					updateDialogs);
			registry.setState("M3Posit01", (connectWith & editable), true,
					updateDialogs);
			registry.setState("M3Start00",
					(connectWith & (editable)), true,
					updateDialogs);
			if (connectWith) {
				registry.setChecked("M3Start00", connStartTo);
			}
			registry.setState("M3PrEnd00",
					(connectWith & (editable)), true,
					updateDialogs);
			if (connectWith) {
				registry.setChecked("M3PrEnd00", connEndFrom);
			}

			// Free connectors are relationships without a criterion; only they get the line,
			// colour, width and format items.
			boolean isFree = selectedShape instanceof Relationship
					&& (((Relationship) selectedShape).criterion == null);
			registry.setState("M2Contr00", (isFree || editable), true, updateDialogs);
			registry.setVisible("M3Marks03", editable);
			registry.setChecked("M3Marks03", this.marksVisible);
			registry.setState("M3Info02", (isFree), true, updateDialogs);
			registry.setLabel(
					"M3Info02",
					Resources.getString((editable)
							|| this.compactMode ? "M3Info02" : "DlCrite00"));
			registry.setVisible("MpLineD01",
					(isFree & editable) && (isBentLink));
			registry.setState("MpColor00",
					(isFree & (editable)), true, updateDialogs);
			registry.setState("M3Width06", (isFree & editable), true,
					updateDialogs);
			registry.setState("M3Forma00",
					(isFree & (editable)), true, updateDialogs);
			registry.setState("MpInfo02", (isFree & (editable)), true,
					updateDialogs);
			registry.setState("M2Dele00", (isFree & (editable)), true,
					updateDialogs);

			// add common menu items
			super.updateCommonMenus(registry, updateDialogs);
		}
	}
}
