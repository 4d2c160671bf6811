package unnamed;

import java.awt.Font;
import java.awt.event.MouseMotionListener;

import javax.swing.tree.TreeNode;

/**
 * Dialog that shows a process as a table of header rows, participant lanes (columns after the
 * header) and part rows holding shapes and arrows. It builds context menus, switches edit mode
 * under a session lock, and keeps the model's participants, marks and descriptors in step with the
 * table.
 */
public final class ActivityDialog extends DiagramBase implements SelectionListener, MenuProvider, SelectionCallback, MouseMotionListener
{
	private boolean			compactLayout;

	private boolean			dirty;

	private ProcessInfo			node;

	private ComponentAttributes		toolState;

	private Process	activityModel;

	private FormFiller		dialogHelper;

	private LayoutState		layoutState;

	private static CellEditor
	cachedMenu;

	private static String	baseResourcePath;

	private static String	alternateResourcePath;

	/**
	 * Static, so every instance of this dialog shares the same menu state registry. updateMenus
	 * fills it on each call.
	 */
	private static final ComponentRegistry
	arrowBuffer = new ComponentRegistry();

	private static final ComponentRegistry
	blankSettings = new ComponentRegistry();

	private static final LocaleLookTracker
	changeLog = new LocaleLookTracker();

	// ############################## METHODS ##############################

	/**
	 * Creates context menu relative to cursor position
	 *
	 * @param tableObject Selected table object or null
	 * @param row Row of the cell under the cursor
	 * @param column Column of the cell under the cursor
	 * @param mouseX Mouse position X
	 * @param mouseY Mouse position Y
	 * @return Created menu or null, if no menu could be created
	 */
	@Override
	protected final ComponentAttributes createContextMenu (TableObject tableObject
		, int row
			, int column
				, int mouseX
					, int mouseY)
	{
		// Loaded fresh on each call, so removing or inserting children here never touches a shared
		// menu.
		ComponentAttributes
		menu = DialogUtil.loadFromPath("kern/process/resources/menus/mnuTable.xml");

		if (tableObject == null)
		{
			if (row == 1)
			{
				final ComponentAttributes
				item;

				// Each insert goes to index 0, so the separator is added first and the item
				// inserted after it ends up above it.
				menu.insertChild(DialogUtil.loadFromPath("kern/process/resources/menus/comSeparator.xml"), 0);

				item = DialogUtil.loadFromPath("kern/resources/menus/comMenuItem.xml");
				item.setAttribute(AttributeKey2.format, null);
				item.setKey("_OpenC00");
				item.setAttribute(AttributeKey2.label, "M2Proce07");
				menu.insertChild(item, 0);
			}
			else if (row > super.getTable().header.lastRow()
				&& column > super.getTable().getColumnCount() - 4
					&& super.findPartIndex(row) > -1)
			{
				final Activity
				part = this.activityModel.getPart(super.findPartIndex(row));
				final int
				shapeId;

				// A position of (0, 0) counts as "no cursor position", so no shape is hit-tested.
				if (mouseX == 0 && mouseY == 0)
					shapeId	= -1;
				else
				{
					final ChartTable
					table = super.getTable();
					// Offsets are taken at column - 1 and row - 1 so the mouse position becomes
					// relative to the cell before the hit test.
					final int
					offsetX = table.geometry.columnOffset(column - 1)
						, offsetY = table.geometry.rowOffset(row - 1);
					final TextCell
					cell = table.header.cellAt(row, column);

					if (cell == null)
						shapeId = -1;
					else
						shapeId = cell.hitArea == null ? -1 : cell.hitArea.indexAt(mouseX - offsetX, mouseY - offsetY);
				}

				// Moves the document item to the top, followed by its own separator.
				final ComponentAttributes
				documentItem = menu.removeChild("MpDocum00");
				if (documentItem != null)
				{
					final ComponentAttributes
					separator = DialogUtil.loadFromPath("kern/process/resources/menus/comSeparator.xml");
					separator.setKey("_P010");
					menu.insertChild(separator, 0);
					menu.insertChild(documentItem, 0);
				}

				if (!this.editing)
					menu.removeChild("DlDokum01");

				// Inserts at index 0 stack in reverse. When editing, the final top-down order is
				// open, delete, change, separator _P011, document item, separator _P010, then the
				// rest of the template.
				if (shapeId > -1)
				{
					final ComponentAttributes
					separator = DialogUtil.loadFromPath("kern/process/resources/menus/comSeparator.xml");
					separator.setKey("_P011");
					menu.insertChild(separator, 0);

					final ComponentAttributes
					openItem = DialogUtil.loadFromPath("kern/resources/menus/comMenuItem.xml");

					if (this.editing)
					{
						final String
						title = part.getBinding(shapeId).title;

						// Duplicated before openItem gets its own key and attributes, so it starts
						// from the template. Action names carry the shape index, e.g. shape 2
						// gives "_Change2".
						final ComponentAttributes
						changeItem = openItem.duplicate();
						changeItem.setKey(Messages.getStringOrDefault("MpChang00", title));
						changeItem.setAttribute(AttributeKey2.action, "_Change" + shapeId);
						changeItem.setAttribute(AttributeKey2.label, null);
						menu.insertChild(changeItem, 0);

						final ComponentAttributes
						deleteItem = changeItem.duplicate();
						deleteItem.setKey(Messages.getStringOrDefault("MpDelet02", title));
						deleteItem.setAttribute(AttributeKey2.action, "_Delete" + shapeId);
						menu.insertChild(deleteItem, 0);
					}

					openItem.setKey("M2Docum01");
					openItem.setAttribute(AttributeKey2.label, null);
					openItem.setAttribute(AttributeKey2.format, null);
					openItem.setAttribute(AttributeKey2.action, "_Open" + shapeId);
					menu.insertChild(openItem, 0);
				}
			}
		}
		else if (tableObject.userObject instanceof ArrowConnector)
		{
			// The menu becomes a sub-menu of the template. If the key is absent, menu is null and
			// the final block is skipped.
			menu = menu.findByKey("M2Relat00");
			menu.removeChild("M3Marks02");
		}
		else if (tableObject.userObject instanceof Relationship)
		{
			menu = menu.findByKey("M2Contr00");
			menu.removeChild("M3Marks03");
		}
		else if (tableObject.userObject instanceof ImageShape)
		{
			final ImageShape
			shape = (ImageShape)tableObject.userObject;

			if (super.getTable().getColumnOf(shape) == 1)
				menu = menu.findByKey("M2Conne00");
			// Shape in the last header row
			else if (super.getTable().getRowOf(shape) == (super.hasNameColumn() ? 2 : 1))
			{
				final int
				documentCount = this.node == null ? 0 : this.node.documentCount();

				if (documentCount > 0)
				{
					// The template is destroyed before being replaced by the document list.
					menu.destroy();

					menu	= DialogUtil.loadFromPath("kern/process/resources/menus/popDocuments.xml");

					final String
					basePath = super.getSession().getBasePath();
					// At most eight documents are listed.
					final int
					maxDocs = Math.min(8, documentCount);

					for (int i = 0; i < maxDocs; i++)
					{
						final Binding
						bd = this.node.processSteps[i];

						final String
						path = bd.getResolvedPath(basePath, true);
						if (path != null && path.length() >= 7)
							DiagramBase.addMenuItem(menu, (i+1) + " " + path.substring(path.indexOf("://")+3), i, path);
					}
				}
			}
			else
				menu = menu.findByKey("M2Shape00");
		}

		if (menu != null)
		{
			menu.setKey("_popup");
			menu.setClassName("PopupMenu");

			final ComponentRegistry
			items = new ComponentRegistry();
			// The state update runs on a registry holding only this popup. If nothing remains
			// counted under its key, the popup is destroyed and null is returned, so no empty menu
			// opens.
			items.register(menu);
			this.updateMenuState(items, true);

			if (items.count(menu.getKey()) == 0)
			{
				menu.destroy();
				menu = null;
			}
			else
				super.getTable().view.refresh();
		}

		return menu;
	}

	/**
	 * Checks whether a shape can be inserted between two shapes.
	 * Both shapes must lie in rows that belong to a part.
	 *
	 * @param atShape Reference shape
	 * @param minShape Second shape, may be null
	 * @return Whether a shape can be added here or not
	 */
	@Override
	protected final boolean canInsertBetween (ImageShape atShape
		, ImageShape minShape)
	{
		// When minShape is null, only atShape's row is checked.
		return super.canInsertBetween(atShape, minShape)
			&& super.findPartIndex(super.getTable().getRowOf(atShape)) > -1
				&& (minShape == null || super.findPartIndex(super.getTable().getRowOf(minShape)) > -1);
	}

	/**
	 * Switches the dialog into or out of edit mode.
	 * Leaving edit mode asks whether changes are to be saved.
	 * @param enableEdit Whether to switch into edit mode
	 */
	@Override
	public final void setEditable (boolean enableEdit)
	{
		boolean
		editable = enableEdit && this.hasActiveInput();

		// Without bit value 2 in the node's access flags, edit mode is refused and a status
		// message is shown. With no node, no check is made.
		if (editable && this.node != null && (this.node.accessFlags & 2) == 0)
		{
			editable = false;
			this.frame.showStatus(Messages.getString("S1Acces00"));
		}

		// Nothing happens when the requested state equals the current one.
		if (this.editing != editable)
		{
			boolean
			confirmed = true;

			if (this.editing)
			{
				final int
				result;

				if (this.activityModel.isModified())
				{
					// Ends any active cell edit before the question dialog opens.
					super.stopEditing();

					result = DialogUtil.askYesNoCancel(this.frame.getRoot(), "DtInfo00"
						, StringUtil.formatMessage(Messages.getStringOrDefault("DlInfSa03"
							, this.activityModel.name)), true);

					// 2 saves. 3 reloads the process from the session without a lock and accepts
					// that state. Any other answer cancels, which keeps edit mode.
					switch (result)
					{
						case 2:
							this.saveDocument();
							super.setModified(false);
							break;
						case 3:
							try
							{
								final DbResult
								result2 = super.getSession().insert(this.activityModel.reference, null, false, -1);

								this.setCurrentSelection(result2.data);
								this.loadTemplate();
								this.activityModel.acceptChanges();
							}
							catch (BinaryException b)
							{
								DialogUtil.showError(this.frame.getRoot()
									,"DtError05"
										, StringUtil.describe(b.detail));
							}
							// Cleared even when the reload failed.
							super.setModified(false);
							break;
						default: confirmed = false;
					}
				}

				if (confirmed)
				{
					this.resetEditState();
					super.getTable().setMode((byte)4);
				}
			}
			else
			{
				this.frame.startProgress(null, "");
				try
				{
					// A lock is passed to insert unless hasAccess(65, lockKey) holds, in which
					// case the lock argument is null.
					final Lock lock = super.getSession().createLock();
					final boolean
					participant = super.application.hasAccess(65, this.node.lockKey);
					final DbResult
					result = super.getSession().insert(this.activityModel.reference, participant ? null : lock, false, -1);

					final String
					lockStatus = result.lockOwner;
					// A null lockOwner means no other holder was reported, so the lock is kept and
					// the data loaded. Otherwise the owner is shown and the dialog stays
					// read-only.
					if (lockStatus == null)
					{
						super.setLock(lock);
						this.setCurrentSelection(result.data);
						this.loadTemplate();
						this.activityModel.acceptChanges();
						super.setModified(false);
					}
					else
					{
						DialogUtil.showWarning(this.frame.getRoot(), "DtInfo00", Messages.getStringOrDefault("DlLockP00", lockStatus));
						editable = false;
					}

					this.frame.stopProgress(null, "");
				}
				catch (BinaryException b)
				{
					this.frame.stopProgress(null, "");

					DialogUtil.showError(this.frame.getRoot()
						,"DtError05"
							, StringUtil.describe(b.detail));
					editable = false;
				}

				// Menu sources are set whether or not the lock was obtained.
				final MenuSource[]
				sources = new MenuSource[2];
				sources[0] = cachedMenu;
				sources[1] = super.application.getMenuCache().lookup(super.getClass().hashCode());
				super.setMenuSources(sources);
			}

			// Skipped when the user cancelled. editable may have been turned off above by a
			// refused lock or an error.
			if (confirmed)
			{
				super.setEditable(editable);
				this.setAllListeners(true);
				this.updateTitle();
			}
		}
	}

	/**
	 * Updates state of visible menu items
	 */
	@Override
	public final void updateMenus ()
	{
		super.updateMenus();

		this.updateMenuState(arrowBuffer, false);

		arrowBuffer.setSelected("M2Windo00", this.activityModel.hasOption(8, -1));
		arrowBuffer.setSelected("M2Windo01", this.activityModel.hasOption(4, -1));

		/* Should we use default view preferences? */
		final boolean
		useDefaultView = HomeDirectory.getFlag("defaultview");

		/* Default view preferences: */
		final Session2
		session	= super.getSession();
		// -1 is passed to hasOption when the default view is not used. Otherwise the session's
		// view mask from the display options is used.
		final int
		mask = useDefaultView ? super.getDisplayOptions().getViewMask(session) : -1;

		arrowBuffer.setVisible("_V001", !useDefaultView);
		arrowBuffer.setVisible("MpShow00", !useDefaultView);
		arrowBuffer.setSelected("M2View01",this.activityModel.hasOption(1024, mask));
		arrowBuffer.setSelected("DlNumbe00",this.activityModel.hasOption(2048, mask));
		arrowBuffer.setSelected("M2Activ03",this.activityModel.hasOption(4096, mask));
		arrowBuffer.setSelected("M2View02",this.activityModel.hasOption(8192, mask));
		arrowBuffer.setSelected("M2Risk00",this.activityModel.hasOption(16384, mask));
		arrowBuffer.setSelected("M2View12",this.activityModel.hasOption(32768, mask));
		arrowBuffer.setSelected("DbCon01",this.activityModel.hasOption(65536, mask));
		arrowBuffer.setSelected("DlRess00",this.activityModel.hasOption(131072, mask));

		arrowBuffer.setVisible("M2KeyFi00", session.hasRight(3));
		arrowBuffer.setSelected("M2KeyFi00",this.activityModel.hasOption(262144, mask));

		arrowBuffer.setEnabled("_OpenC00", this.node != null);
		// Zoom stays enabled unless options 4 and 8 are both set.
		arrowBuffer.setEnabled("M3Zoom01", (!this.activityModel.hasOption(4,-1)|| !this.activityModel.hasOption(8,-1)));
		arrowBuffer.setSelected("M3Parti00", ProcessDocumentWriter.isParticipantView());
		arrowBuffer.setSelected("M2Attri00", this.activityModel.hasOption(256, -1));
		arrowBuffer.setEnabledState("M2Attri00", !ProcessDocumentWriter.isParticipantView(), session.getSelection().context.size() > 0);
		arrowBuffer.setSelected("M2TextV00", this.activityModel.hasOption(16, -1));

		// Show/Hide all ActivityFrame related menu items.
		final DisplayOptions
		options	= super.getDisplayOptions();

		final boolean
		isWindow	= options.windowed;
		// Layout items appear only when not windowed or when editing, and only with no open editor
		// and no active dialog.
		final boolean
		enableLayout = (!isWindow || this.editing)
			&& super.getOpenEditor() == null
				&& super.application.getActiveDialog() == null;

		arrowBuffer.setVisible("M2Activ00", enableLayout);
		arrowBuffer.setVisible("M1Manag00", enableLayout);

		if (enableLayout)
		{
			final boolean
			isActive = this.frame.getActivityPanel().isVisible();
			final String
			menuKey = isWindow
				? (isActive ? "M2Activ01" : "M2Activ00")
				: (isActive ? "M2Activ05" : "M2Activ04");

			arrowBuffer.setText(	"M2Activ00", Messages.getString(menuKey));
		}

		arrowBuffer.setText("_Detail"
			,Messages.getString(super.isDetailVisible()
				? "M2Detai02"
				: "M2Detai01"));
		arrowBuffer.setVisible("_Detail", !HomeDirectory.getFlag("DetailVisible"));

		super.updateCommonMenus();

		// Enabled only in edit mode, with the selected row inside a part and no cell editor open.
		blankSettings.setStates("M3Hyper00", this.editing
			&& super.findPartIndex(super.getTable().getSelectedRow())> -1
				&& super.getTable().getEditorComponent() == null
					, this.editing
					, false);

		super.applyMenuState(blankSettings, false);
	}

	/**
	 * Inserts a participant lane into the table
	 * @param row Requested position of the lane
	 * @param y Id of the descriptor
	 * @param label Label of the lane
	 * @param labelSuffix Text of the descriptor
	 * @param insert Whether the lane is inserted interactively
	 * @return Descriptor created, or the existing one with this id
	 */
	private Descriptor insertRow (int row
		, int y
			, String label
				, String labelSuffix
					, boolean insert)
	{
		final Descriptor
		descriptor;
		final Process
		model	= this.activityModel;

		boolean
		found	= false;
		// Descriptor ids must be unique. For a duplicate, the existing descriptor is returned and
		// the table is left unchanged.
		for (int i = 0, count = model.getDescriptorCount(); i < count; i++)
			if ((found = model.descriptors[i].id == y))
				break;

		if (found)
		{
			DialogUtil.showInformation(this.frame.getRoot(), "DtInfo00", Messages.getString("DlErrDo00"));
			descriptor = this.activityModel.getDescriptor(y);
		}
		else
		{
			// The column is clamped to lie after the header and at most at getColumnCount() - 4.
			// For example, header lastColumn 1, 10 columns and row 7 give min(5, 7) = 5, then
			// max(1, 5) + 1 = 6, so the descriptor index is 6 - 2 = 4.
			final int
			position	= Math.max(super.getTable().header.lastColumn()
				, Math.min(super.getTable().getColumnCount()-5, row)) + 1;

			// Auto layout is off while an interactive insert builds cells. It is turned back on
			// after relayout.
			if (insert)
			{
				final ColorScheme
				scheme = super.getTable().getSettings();
				scheme.autoLayout = false;
			}

			descriptor	= new Descriptor(y, label, position - (super.getTable().header.lastColumn()+1));
			descriptor.setText(labelSuffix);

			// Text is fetched only for interactive inserts without a given text. A failure is
			// reported and the lane is still created.
			if (insert && labelSuffix == null)
				try
				{
					final DocumentBlock
					document = super.getSession().getDocument(y);

					descriptor.setText(document.text);
				}
				catch (BinaryException b)
				{
					DialogUtil.showError(this.frame.getRoot()
						,"DtError09"
							, StringUtil.describe(b.detail));
				}

			this.activityModel.putDescriptor(descriptor.key, descriptor);

			final double
			zoom = super.getDisplayOptions().zoom;
			descriptor.setZoom(zoom);

			final TableLine
			line	= super.getTable().getLine(position);

			line.setZoom(zoom);
			// The lane's hidden state uses the same view mask rule as updateMenus.
			line.setHidden(this.activityModel.hasOption(
				8192
					, HomeDirectory.getFlag("defaultview") ? super.getDisplayOptions().getViewMask(super.getSession()) : -1));

			if (this.activityModel.hasOption(128, -1))
			{
				final int
				lastHeaderRow = super.getTable().header.lastRow();
				super.getTable().addExpander(lastHeaderRow
					, position
						, "-"
							, "+"
								, null);
			}

			final boolean
			useNames = super.hasNameColumn();

			if (useNames)
			{
				line.setTopStyle((byte)1);
				line.setBottomStyle((byte)1);
			}

			TextCell cell;

			/* Create label cell */
			if (useNames)
			{
				cell = super.getTable().createCell(1, position, this.activityModel.name, null);
				cell.setFont(FontSettings.titleFont);
				cell.backgroundColor = FontSettings.titleBackground;
				cell.setAlignment((byte)4);
				cell.shiftX = 15;

				cell = super.getTable().createCell(2, position, super.getSession().getLabel("Parti00"), null);
				cell.setFont(FontSettings.labelFont);
				cell.foregroundColor = FontSettings.labelForeground;
				cell.setFont(FontSettings.labelFont);
				cell.borderStyle = (byte)1;
			}
			else
			{
				cell = super.getTable().createCell(1, position, this.activityModel.name, null);
				cell.setFont(new Font(cell.font.getFamily(), Font.BOLD, 16));
			}

			/* First row below the label cells */
			final int
			firstRow = (useNames?3:2);

			if (ProcessDocumentWriter.isParticipantView())
			{
				final TreeNode
				particNodes[] = ProcessDocumentWriter.getParticipantPath(y);

				final int
				totalParts	= particNodes == null ? 0 : particNodes.length
					, maxParts	= ProcessDocumentWriter.getParticipantDepth(super.getTable(), this.activityModel);

				// Only when the participant path fits the table's depth. Element 0 of the path is
				// skipped, so element i goes to row firstRow + i - 1. With names, remaining rows
				// up to maxParts are padded with empty cells.
				if (particNodes != null && totalParts <= (maxParts - (useNames ? 1 : 0)))
				{
					final boolean layoutTexts = this.activityModel.hasOption(16, -1);
					for (int i = 1; i < totalParts; i++)
						this.writer.styleCell(super.getTable().createCell(firstRow + i-1, position, particNodes[i].toString(), particNodes[i].toString()), layoutTexts);

					if (useNames)
						for (int i = firstRow + totalParts-1; i <= maxParts; i++)
							this.writer.styleCell(super.getTable().createCell(i, position, "", null), layoutTexts);
				}
				else
					this.relocateShape();
			}
			else
			{
				final TextCell
				labelCell = super.getTable().createCell(firstRow, position, label, label);
				this.writer.styleCell(labelCell, this.activityModel.hasOption(16, -1));
			}

			if (insert)
			{
				super.getTable().relayout();

				final ColorScheme
				scheme = super.getTable().getSettings();
				scheme.autoLayout = true;
			}

			super.setModified(true);
		}

		return descriptor;
	}

	/**
	 * Adds a shape (used when dropping
	 * symbols or documents on the chart)
	 *
	 * @param row Row where the shape will be placed
	 * @param y Column where the shape will be placed
	 * @param relativePosition Relative position
	 * @param linkElement Special handling for link element
	 * @param documentPath filepath, link text
	 * @param linkFilter Filter passed on with the shape
	 * @return Created shape or null
	 */
	private ImageShape addShape (int row
		, int y
			, int relativePosition
				, boolean linkElement
					, String documentPath
						, TranslationList linkFilter)
	{
		ImageShape
		shape = null;
		boolean
		checkRelativePosition = true;

		// Shapes may only be placed in rows belonging to a part.
		if (super.findPartIndex(row) == -1)
			DialogUtil.showError(this.frame.getRoot(), "DtError00", Messages.getString("DlNoInf00"));
		else
		{
			final TextCell
			textCell = super.getTable().getCell(row, y);

			final int
			childCount = textCell == null ? 0 : textCell.getChildCount()
				, percentSize;

			if (childCount > 0)
			{
				// A child already at the same relative position is reused: its connection is
				// edited or its text set, and no new shape is created.
				for (int i = 0; i < childCount; i++)
				{
					final ImageShape
					child = textCell.getChild(i);
					if (relativePosition == StringUtil.positionOf(child.positionCode))
					{
						if (documentPath == null)
							this.runConnectionEditor(relativePosition, child, null, row, y, true);
						else
							this.setArrowText(child, relativePosition, documentPath, linkFilter);
						checkRelativePosition = false;
					}
				}

				// A cell holds at most two shapes.
				if (checkRelativePosition && childCount == 2)
				{
					if (linkElement)
						DialogUtil.showError(this.frame.getRoot(), "DtError05", Messages.getString("DlError10"));
					else
						Logger2.getInstance().logMessage("Already added another 2 shapes !", 4);
					checkRelativePosition = false;
				}
				else if (checkRelativePosition)
					textCell.getChild(0).setXPercent((byte)25);
				percentSize = 75;
			}
			else if (super.getTable().hasLinks(row, row, y, y))
					percentSize = 25;
			else
					percentSize = 50;

			if (checkRelativePosition)
			{
				/* Create shape */
				shape = this.writer.createShape(this.chart, row, y - (super.getTable().header.lastColumn()+1)
					, (byte)percentSize, relativePosition);

				if (shape != null)
				{
					if (documentPath == null)
					{
						// If the connection editor returns false, the shape is removed and the
						// first child's width is restored to 25% or 50%.
						if (!linkElement && !this.runConnectionEditor(relativePosition, shape, linkFilter, row, y, false))
						{
							this.chart.removeShape(shape, false);
							/* Turn part sizes back to what they were */
							if (percentSize == 75)
							{
								final boolean
								splitParticipants = super.getTable().hasLinks(row, row, y, y);
								textCell.getChild(0).setXPercent(splitParticipants ? (byte)25 : (byte) 50);
							}

							shape = null;
						}
					}
					else
						this.setArrowText(shape, relativePosition, documentPath, linkFilter);
					super.getTable().relayout();
				}
			}
		}

		// The model is flagged as changed only when a shape was actually produced.
		if (shape != null)
			this.activityModel.changed = true;
		return shape;
	}

	/**
	 * Called when an arrow has been
	 * created or modified
	 *
	 * @param connector The new or moved arrow
	 */
	private void refreshLink (ArrowConnector connector)
	{
		// Bounds indices used: 0 is the row, 1 the first column, 3 the last column. Columns map to
		// descriptors by subtracting header lastColumn + 1.
		final int[]
		references = super.getTable().getLinkBounds(connector);
		this.chart.updateLink(connector, true);

		final int
		row			= references[0]
			, minColumn	= references[1]
				, maxColumn	= references[3]
					, minY		= super.findPartIndex(row);

		final Activity
		part		= this.activityModel.getPart(minY);

		/* Arrows from the source row: */
		final boolean
		linked = super.getTable().hasLinks(row, -1, minColumn, -1);
		final ArrowConnector
		linkedArrows[]	= linked
				? super.getTable().getLinks(row)
					: null;

		final int
		arrowCount = linkedArrows == null ? 0 : linkedArrows.length;
		final ActivityField
		activity = part.findOrAddParticipant(this.activityModel.descriptors[minColumn - (super.getTable().header.lastColumn()+1)]
			, true);

		ArrowConnector
		firstArrow	= arrowCount > 0 ? linkedArrows[0] : null;

		// For an arrow within one column, only the mark matching the first arrow's end in this
		// column is cleared, and its style is synced.
		if (minColumn == maxColumn)
		{
			if (arrowCount > 0)
			{
				final int[]
				bounds = super.getTable().getLinkBounds(firstArrow);

				if (bounds[1] == minColumn)
					activity.setStartMark((String) null);
				else
					activity.setEndMark((String) null);

				this.syncLinkStyle(firstArrow, activity, part, minColumn);
			}
			else
			{
				activity.setEndMark((String) null);
				activity.setStartMark((String) null);
			}

			final TextCell
			cell = super.getTable().getCell(row, minColumn);

			// A lone remaining shape is reset to 50% width.
			if (cell != null && cell.getChildCount() == 1)
					cell.getChild(0).setXPercent((byte)50);
		}
		else
		{
			if (linked)
				this.syncLinkStyle(firstArrow, activity, part, minColumn);
			else
				activity.setEndMark((String) null);

			if (super.getTable().hasLinks(row, -1, maxColumn, -1))
			{
				if (!linked)
				{
					final ArrowConnector
					rowArrows[] = super.getTable().getLinks(row);
					firstArrow = (rowArrows == null ? 0 : rowArrows.length) > 0 ? rowArrows[0] : null;
				}

				this.syncLinkStyle(firstArrow, part.findOrAddParticipant(this.activityModel.descriptors[maxColumn - (super.getTable().header.lastColumn()+1)], true)
					, part, maxColumn);
			}
			else
				part.findOrAddParticipant(this.activityModel.descriptors[maxColumn - (super.getTable().header.lastColumn()+1)]
					, true).setStartMark((String) null);

			/* Adjust size for each of part's shapes: */
			ProcessDocumentWriter.resizeRow(super.getTable(), row);
			super.getTable().relayout();
		}

		this.writer.layoutTextRows(this.chart, this.activityModel, this.activityModel.getPartBounds(minY));
		part.setChanged(true);
	}

	private void syncLinkStyle (ArrowConnector connector
		, ActivityField participant
			, Activity part
				, int row)
	{
		if (connector != null && participant != null && part != null)
		{
			final int[]
			references = super.getTable().getLinkBounds(connector);
			// Picks the connector's end opposite the given column.
			final int
			referenceIndex	= (references[1] == row ? 3 : 1);
			final ActivityField
			external	= part.findOrAddParticipant(this.activityModel.descriptors[references[referenceIndex] - (super.getTable().header.lastColumn()+1)]
				, true);

			// Marks are copied only from a different participant at the far end.
			if (!participant.equals(external))
			{
				participant.setEndMark(external.mark);
				participant.setEndMark(external.markStyle);
			}
		}
	}
}
