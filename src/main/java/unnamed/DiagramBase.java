package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

/**
 * The base of the process windows (process chart, process map): a table window showing one
 * record of the database (a process or a map), editable only under a lock.
 */
public abstract class DiagramBase extends TableViewBase {

	/** The number of shape types a shape choice offers. */
	private static final int SHAPE_TYPES = 30;

	/** The record shown; replaced when the window loads the record again. */
	protected BaseRecord record;

	/** The lock held while the record is edited, null while it is only viewed. */
	public LockRequest lock;

	/** Writes the table of the window into the record and back. */
	public ProcessDocumentWriter saver;

	/** Whether the table shows the record in table form rather than as a chart. */
	private final boolean tableMode;

	/** Whether the window takes edits. */
	protected boolean editable;

	/** Whether a detail pane is shown below the table. */
	private final boolean withDetail;

	/** Set when the window must be built again from the database before it is shown. */
	private boolean refreshNeeded;

	/** The window this one was opened from. */
	private DialogWindow parentFrame;

	/** The index of the view the window shows. */
	private int viewIndex;

	/**
	 * @param record the record shown
	 * @param context the application
	 * @param tableMode whether the record is shown in table form
	 * @param editable whether the window takes edits
	 * @param lock the lock held for editing, or null
	 * @param withDetail whether a detail pane is shown
	 */
	protected DiagramBase(BaseRecord record, AppContext context, boolean tableMode, boolean editable,
			LockRequest lock, boolean withDetail) {
		super(context);
		this.record = record;
		this.tableMode = tableMode;
		// A record not stored yet (id below 0) is edited without a lock.
		this.editable = editable && (lock != null || record == null || record.getKind() < 0);
		this.lock = lock;
		this.withDetail = withDetail;
		this.refreshNeeded = false;
		this.parentFrame = null;
		this.viewIndex = 0;
		this.saver = new ProcessDocumentWriter(context);
		this.writeContext = context;
		this.desktop = context;
		super.setRecording(this.editable);
	}

	/**
	 * Type 4: a chart of the database, which the File menu saves, prints and closes (and, for a
	 * process chart, imports a transport file into).
	 */
	public byte getTypeCode() {
		return 4;
	}

	/**
	 * @return the table of the window
	 */
	public final DocumentTabs getTable() {
		return (DocumentTabs) super.getSheet();
	}

	/**
	 * @return the table model the saver stores into the record
	 */
	public final TableContext createModel() {
		return super.getSheet();
	}

	/**
	 * @return the session of the application
	 */
	public final Session2 getSession() {
		return this.context.getStrings();
	}

	public final boolean isTableMode() {
		return this.tableMode;
	}

	public boolean canEdit() {
		return this.withDetail && super.canEdit();
	}

	/**
	 * Switches editing on or off; editing needs the lock.
	 */
	public void setFlag(boolean edit) {
		this.editable = edit && (this.lock != null || this.record == null || this.record.getKind() < 0);
		super.setRecording(this.editable);
	}

	public final void setModified(boolean modified) {
		super.setDirty(modified);
	}

	public final void setParentFrame(DialogWindow parent) {
		this.parentFrame = parent;
	}

	public final DialogWindow getParentFrame() {
		return this.parentFrame;
	}

	/**
	 * Marks the window to be built again from the database.
	 */
	public final void setRefreshNeeded(boolean needed) {
		this.refreshNeeded = needed;
	}

	public final boolean isRefreshNeeded() {
		return this.refreshNeeded;
	}

	/**
	 * Chooses the view the window shows.
	 */
	public void setIndex(int index) {
		this.viewIndex = Math.max(0, index);
	}

	public final int getIndex() {
		return this.viewIndex;
	}

	/**
	 * Lays the columns out again after a change of the settings.
	 */
	public void updateColumns(boolean all) {
		if (super.getSheet() != null)
			super.getSheet().refresh();
	}

	/**
	 * Releases the lock with the window.
	 */
	public void release() {
		if (this.lock != null) {
			this.lock.release();
			this.lock = null;
		}
		releaseResources();
	}

	/**
	 * Frees what the window holds; subclasses free their own parts first.
	 */
	public void releaseResources() {
		super.release();
	}

	/**
	 * @return whether a key starts editing: F2, or a printable character without Ctrl or Alt
	 */
	public static boolean isEditKey(KeyEvent key) {
		if (key == null || key.isControlDown() || key.isAltDown())
			return false;
		return key.getKeyCode() == KeyEvent.VK_F2 || !key.isActionKey() && key.getKeyChar() != KeyEvent.CHAR_UNDEFINED
				&& !Character.isISOControl(key.getKeyChar());
	}

	/**
	 * Adds an entry to a menu.
	 * 
	 * @param menu the menu
	 * @param text the text of the entry
	 * @param index the position, clipped to the menu
	 * @param command the command the entry sends
	 */
	public static void addMenuItem(ComponentNode menu, String text, int index, String command) {
		if (menu == null)
			return;
		ComponentNode item = XmlDialogs.loadFromPath("kern/resources/menus/comMenuItem.xml");
		item.setKey(text);
		item.setAttribute(PropertyKey.label, null);
		item.setAttribute(PropertyKey.format, null);
		item.setAttribute(PropertyKey.actionCommand, command);
		menu.insertChild(item, Math.max(0, Math.min(index, menu.childCount())));
	}

	/**
	 * Fills a choice with the shape types and selects one.
	 * 
	 * @param choice the choice
	 * @param selected the shape type to select
	 * @param withEmpty whether the first entry is the empty choice (-1)
	 */
	public static void applyRule(ComponentNode choice, int selected, boolean withEmpty) {
		if (choice == null)
			return;
		List entries = new Vector();
		NamedKey chosen = null;
		for (int type = withEmpty ? -1 : 0; type < SHAPE_TYPES; type++) {
			NamedKey entry = new NamedKey(type < 0 ? "" : Resources.getStringOrDefault("DlShape00", String.valueOf(type)),
					String.valueOf(type));
			entries.add(entry);
			if (type == selected)
				chosen = entry;
		}
		choice.setValueOrArray(entries);
		if (chosen != null)
			choice.setValueObject(chosen);
	}

	// ------------------------------------------------------------------ hooks of the diagram windows

	/** The shape the user picked with Ctrl as the start of a new relation, or null. */
	private ImageShape relationStart;

	/** The side of relationStart the relation leaves from. */
	private byte relationStartSide;

	/** Whether Ctrl was held at the last mouse press in the table. */
	private boolean controlDown;

	/**
	 * @return the display options of the application
	 */
	public final ProcessSettings getDisplayOptions() {
		return this.context.focusTemplateBar();
	}

	/**
	 * @return whether the options choose the modern layout
	 */
	public final boolean isNewLayout() {
		ProcessSettings options = getDisplayOptions();
		return options != null && options.modernLayout;
	}

	/**
	 * @return the index of the record element shown in a table row, counted from 0 below the
	 *         header rows; -1 for a header row
	 */
	public int getElementIndex(int row) {
		TableContext sheet = super.getSheet();
		return sheet == null ? -1 : Math.max(-1, row - sheet.table.getFixedRows() - 1);
	}

	/**
	 * Takes the lock the window edits under.
	 */
	public final void setLock(LockRequest lock) {
		this.lock = lock;
	}

	/**
	 * Ends editing: the lock is given back.
	 */
	protected void resetEditState() {
		if (this.lock != null) {
			this.lock.release();
			this.lock = null;
		}
	}

	/**
	 * Applies what is pending in the table before the record is read or saved.
	 */
	public void commitEdits() {
		if (super.getSheet() != null)
			super.getSheet().commit();
	}

	/**
	 * Enables the common entries of a menu or tool bar of the window.
	 */
	protected void applyMenuState(ComponentRegistry registry, boolean all) {
		if (registry != null) {
			registry.setEnabled2("M1Dele00", this.editable);
			if (all)
				registry.setEnabled2("M1Ins00", this.editable);
		}
	}

	/** Menu commands of the window; the ones a subclass does not handle go to the table. */
	public void handleUnknownCommand(String command) {
		handleCommand(command);
	}

	public void handleCommand(String command) {
		if ("M2Mode04".equals(command))
			setEditable(!this.editable);
		else
			super.handleUnknownCommand(command);
	}

	/** The window was activated (true) or left (false). */
	public void onVisibilityChanged(boolean selected) {
		super.onVisibilityChanged(selected);
		if (selected)
			onShow();
		else
			onHide();
	}

	/** The window was left. */
	public void onHide() {
	}

	/** Commands given by number; the ones a subclass does not handle go to the table. */
	public void handleAction(int command) {
		handleKey(command);
	}

	public void handleKey(int command) {
		runCommand(command);
	}

	/** The map window's name of the same hook (ProcessMapFrame overrides it). */
	public void runCommand(int command) {
		super.handleAction(command);
	}

	/** The menu state is brought up to date when the window is left or its data changed. */
	public void onStop() {
		updateMenus();
	}

	public void updateMenus() {
		super.onStop();
	}

	protected boolean canDeleteNode(StyledComponent shape) {
		return false;
	}

	protected void deleteNode(StyledComponent shape) {
		if (shape instanceof ImageShape && getTable() != null)
			getTable().removeShape((ImageShape) shape, false);
	}

	protected boolean canEditColor(StyledComponent shape) {
		return false;
	}

	protected boolean editColor(StyledComponent shape) {
		return false;
	}

	protected boolean canEditFont(StyledComponent shape) {
		return false;
	}

	protected void setNodeText(StyledComponent shape, String text) {
		if (shape != null)
			shape.setText(text);
	}

	/**
	 * Whether a relation may start at source and, with a target, end there.
	 */
	public boolean canConnect(ImageShape source, ImageShape target) {
		return false;
	}

	/**
	 * Draws a relation the user asked for; null when it is refused.
	 */
	protected Relationship createRelation(ImageShape source, ImageShape target, byte sourcePort, byte targetPort) {
		try {
			return getTable().addConnector(source, target, sourcePort, targetPort, (byte) 15);
		} catch (InstantiationException e) {
			Logger2.getInstance().logThrowable(e, 4);
			return null;
		}
	}

	/**
	 * Whether a relation drawn for a record transition is accepted.
	 */
	protected boolean acceptRelation(Relationship relation, Transition transition) {
		return relation != null && transition != null;
	}

	/**
	 * Moves the ends of a relation to other shapes or sides.
	 */
	protected void connectShapes(Relationship relation, ImageShape source, ImageShape target, byte sourcePort, byte targetPort) {
		try {
			getTable().reconnect(relation.startElement, relation.endElement, relation.fromSide, relation.toSide, source,
					target, sourcePort, targetPort);
		} catch (InstantiationException e) {
			Logger2.getInstance().logThrowable(e, 4);
		}
	}

	protected void removeRelation(Relationship relation, boolean undo) {
		if (relation != null && getTable() != null)
			getTable().removeConnector(relation);
	}

	/**
	 * @return the record transition a relation stands for, null when none
	 */
	public Transition getRelationItem(Relationship relation) {
		return null;
	}

	/**
	 * A shape dragged into a cell.
	 */
	protected void dropShape(ImageShape shape, int row, int column) {
		getTable().moveShape(shape, row, column, false);
	}

	/**
	 * A shape opened by a double click; true when handled.
	 */
	protected boolean handleShapeAction(ImageShape shape, boolean doubleClick) {
		return false;
	}

	/**
	 * A double click on a shape opens it; the modifiers of a press are kept for Ctrl+click
	 * connecting.
	 */
	public void onMouseClicked(Dimension2 event) {
		MouseEvent mouse = event == null ? null : event.mouseEvent;
		if (mouse != null) {
			this.controlDown = mouse.isControlDown();
			if (mouse.getClickCount() == 2 && event.target instanceof ImageShape
					&& (mouse.getModifiers() & MouseEvent.BUTTON3_MASK) == 0
					&& handleShapeAction((ImageShape) event.target, true))
				return;
		}
		super.onMouseClicked(event);
	}

	/**
	 * A click on the side of a shape. With Ctrl held, a first click picks the start of a new
	 * relation and a click on another shape draws it.
	 */
	public void onMouseEntered(Dimension2 event) {
		if (event != null && event.target instanceof ImageShape && this.editable && this.controlDown) {
			ImageShape shape = (ImageShape) event.target;
			if (this.relationStart == null || this.relationStart == shape) {
				boolean start = this.relationStart == null && canConnect(shape, null);
				this.relationStart = start ? shape : null;
				this.relationStartSide = event.mode;
			} else {
				ImageShape source = this.relationStart;
				this.relationStart = null;
				if (canConnect(source, shape) && createRelation(source, shape, this.relationStartSide, event.mode) != null)
					setModified(true);
			}
			return;
		}
		this.relationStart = null;
		super.onMouseEntered(event);
	}

	/**
	 * An object dropped in the table: a shape into a cell, or the end of a relation onto
	 * another shape.
	 */
	public void onKeyReleased(Dimension2 event) {
		if (event != null && this.editable) {
			if (event.target instanceof ImageShape) {
				dropShape((ImageShape) event.target, event.x, event.y);
				setModified(true);
			} else if (event.target instanceof Relationship && event.style instanceof ImageShape) {
				Relationship relation = (Relationship) event.target;
				boolean startMoved = event.level == 1;
				ImageShape source = startMoved ? (ImageShape) event.style : (ImageShape) relation.startElement;
				ImageShape target = startMoved ? (ImageShape) relation.endElement : (ImageShape) event.style;
				connectShapes(relation, source, target, startMoved ? event.mode : relation.fromSide,
						startMoved ? relation.toSide : event.mode);
				setModified(true);
			}
		}
		super.onKeyReleased(event);
	}

	// ------------------------------------------------------------------ hooks of the process chart

	/**
	 * Editing of a text ended (table event kind 19 without a cell): a cell's text, not a shape's,
	 * goes to the chart's data.
	 */
	public void onMouseExited(Dimension2 event) {
		if (event != null && event.x == -1 && event.y == -1 && this.editable && getTable() != null
				&& getTable().getSelectedElement() == null)
			cellTextEdited(getTable().getSelectedRow(), getTable().getSelectedColumn(), event.flag);
		super.onMouseExited(event);
	}

	/**
	 * The text of the cell was typed in; rightHalf: the right half of a split cell.
	 */
	protected void cellTextEdited(int row, int column, boolean rightHalf) {
	}

	/**
	 * An undo or redo put the shape back into its cell (added) or took it away.
	 */
	protected void shapeUndone(ImageShape shape, boolean added) {
	}

	/**
	 * An undo or redo put the arrow (ArrowConnector or Relationship) back (added) or took it away.
	 */
	protected void linkUndone(StyledComponent link, boolean added) {
	}

	/** The ends of a connector were moved (table event kind 1). */
	public void onMouseReleased(Dimension2 event) {
		moveArrowEnds(event);
	}

	public void moveArrowEnds(Dimension2 event) {
		super.onMouseReleased(event);
	}

	/** Editing of a connector was asked for (table event kind 4). */
	public void onMousePressed(Dimension2 event) {
		editArrow(event);
	}

	public void editArrow(Dimension2 event) {
		super.onMousePressed(event);
	}

	/** An arrow was selected or deselected (table event kind 2): the menus follow. */
	public void onFocusChanged(Dimension2 event) {
		super.onFocusChanged(event);
		updateMenus();
	}

	/** The focused cell changed (table event kind 10). */
	public void onMouseMoved(Dimension2 event) {
		updateSelection(event);
	}

	public void updateSelection(Dimension2 event) {
		super.onMouseMoved(event);
		// the menus follow the focused cell (an activity's items, a lane's, a shape's)
		updateMenus();
	}

	/** An object was selected or deselected (table event kind 8). */
	public void onKeyTyped(Dimension2 event) {
		clearDirty(event);
	}

	public void clearDirty(Dimension2 event) {
		super.onKeyTyped(event);
	}

	/** A click of the tool choice on the table. */
	public void onMouseClick(Dimension2 event) {
		handleClick(event);
	}

	public void handleClick(Dimension2 event) {
		super.onMouseClick(event);
	}

	/** A key pressed in the table: the window's key commands first. */
	public void onKeyPressed(Dimension2 event) {
		KeyEvent key = event == null ? null : event.keyEvent;
		if (key != null && !key.isConsumed() && handleKeyCommand(key.getKeyCode()))
			key.consume();
		else
			super.onKeyPressed(event);
	}

	/**
	 * A key command of the window, such as a key that inserts a shape; true when handled.
	 */
	protected boolean handleKeyCommand(int keyCode) {
		return false;
	}

	/**
	 * Whether a key event on a cell starts editing it.
	 */
	protected boolean handleKeyEvent(Dimension2 event) {
		return event != null && isEditKey(event.keyEvent);
	}

	/** Reads the results of a dialog of the window. */
	public void attach(ComponentNode dialog) {
		handleEvent(dialog);
	}

	public void handleEvent(ComponentNode dialog) {
		super.attach(dialog);
	}

	/** Fills a dialog of the window with the current values. */
	public void detach(ComponentNode dialog) {
		syncDimensions(dialog);
	}

	public void syncDimensions(ComponentNode dialog) {
		super.detach(dialog);
	}

	/** Asked before the window closes; false keeps it open. */
	public boolean tryClose() {
		return confirmSaveAndClose();
	}

	public boolean confirmSaveAndClose() {
		return super.tryClose();
	}

	/** The menu of the selected table object. */
	protected ComponentRegistry getEditMenu() {
		return getContextMenu();
	}

	protected ComponentRegistry getContextMenu() {
		return super.getEditMenu();
	}

	/** The context menu of a table object or cell. */
	protected ComponentNode createDetail(TableObject object, int column, int row, int x, int y) {
		return createContextMenu(object, column, row, x, y);
	}

	protected ComponentNode createContextMenu(TableObject object, int column, int row, int x, int y) {
		return super.createDetail(object, column, row, x, y);
	}

	/**
	 * Whether a shape may be inserted between two shapes (or next to the first when the second is
	 * null).
	 */
	protected boolean canInsertBetween(ImageShape shape, ImageShape next) {
		return this.editable && shape != null;
	}

	/** Whether a table object taken from the clipboard may be put into the table. */
	protected boolean canAcceptNode(StyledComponent component) {
		return false;
	}

	/** Puts a table object taken from the clipboard into the table. */
	protected void placeNode(StyledComponent component) {
		if (component instanceof ImageShape && getTable() != null)
			getTable().moveShape((ImageShape) component, getTable().getSelectedRow(), getTable().getSelectedColumn(), false);
	}

	/** Whether a table object may be cut from the table. */
	protected boolean canDropNode(StyledComponent component) {
		return false;
	}

	/** Switches the window into or out of edit mode (the chart asks to save and takes the lock). */
	public void setEditable(boolean edit) {
		setFlag(edit);
	}

	/** Shows the partition choice of a table type; the process chart has partitions. */
	protected void showPartitionDialog(int tableType) {
	}


	/**
	 * @return the view state of the window: its layout and the view bits of the settings
	 */
	public final ViewState getViewSettings() {
		return new ViewState(isNewLayout(), getDisplayOptions());
	}


	// ------------------------------------------------------------------------------------------
	// Members the process chart (ActivityDialog) uses.

	/** The application (the same as context), for writing and menus. */
	protected AppContext writeContext;

	/** The application (the same as context), for its desktop. */
	protected AppContext desktop;

	/**
	 * @return whether the chart has a name column and row (the new layout)
	 */
	protected final boolean hasNameColumn() {
		return isNewLayout();
	}

	/**
	 * @return the display options (settings) of the window
	 */
	public final ProcessSettings settings() {
		return getDisplayOptions();
	}

	/**
	 * Shows the hyperlink dialog; the window reads its result (key M3Hyper00) when it is
	 * confirmed.
	 */
	protected void showHyperlinkDialog(ComponentNode dialog) {
		if (dialog != null) {
			dialog.setKey("M3Hyper00");
			runExportDialog(dialog);
			dialog.destroy();
		}
	}

	/** Removes the panel shown below the table. */
	protected void clearPanel() {
		setDetailComponent(null);
	}

	/** Shows a panel below the table; null removes it. */
	protected void showPanel(ComponentNode panel) {
		setDetailComponent(panel);
	}

	/**
	 * @return the component of the open cell editor, null when no cell is edited
	 */
	protected java.awt.Component getOpenEditor() {
		return getTable() == null ? null : getTable().getEditorComponent();
	}

	/** Brings the menu items all windows share (export) up to date. */
	protected void updateCommonMenus() {
		updateExportMenu();
	}

	/**
	 * Draws the rule shape of an element into column 1 of its row when the cell holds none yet;
	 * a text becomes the caption of the shape.
	 */
	protected void drawActivity(int row, AbstractElement element, String text, int position) {
		DocumentTabs table = getTable();
		TextCell cell = table == null ? null : table.findCell(row, 1);
		if (table != null && (cell == null || cell.getChildCount() == 0)) {
			ImageShape shape = this.saver.createItemShape(table, row, (byte) position, element);
			if (text != null)
				shape.caption = text;
			setModified(true);
		}
	}

	/** Selects a relation of the table; with repaint the table is painted again. */
	protected void selectLink(Relationship relation, boolean repaint) {
		DocumentTabs table = getTable();
		if (table != null && relation != null) {
			table.controller.selected = relation;
			if (repaint)
				table.repaintAll();
		}
	}

	/** Takes a relation that was added to the table into the window's state; select selects it. */
	protected void addShape(Relationship relation, boolean select) {
		if (relation != null) {
			setModified(true);
			if (select)
				selectLink(relation, true);
		}
	}

	/** @return the export menu of the window under the key */
	protected ComponentNode createMenu(String key) {
		ComponentNode menu = TableWindow.loadExportMenu(this.host);
		if (menu != null)
			menu.setKey(key);
		return menu;
	}

	/** Draws the table again. */
	public void refresh() {
		if (getTable() != null)
			getTable().refresh();
	}

	/** Builds the window again (after a change of the look and feel). */
	public void rebuild() {
		recreateWindow();
	}

	/**
	 * Takes text typed into the table: the text of the edited item is replaced.
	 */
	protected void applyPendingInput(Box input, String content, boolean odd) {
		if (input != null && input.item != null && content != null) {
			input.item.setText(content);
			setModified(true);
		}
	}

	/**
	 * Paints the label of an element in the tree of the window; subclasses change colour and
	 * style. The default keeps them.
	 */
	protected void paintLabel(int index, java.awt.Font font, java.awt.Color color, byte style, AbstractElement item) {
	}
}
