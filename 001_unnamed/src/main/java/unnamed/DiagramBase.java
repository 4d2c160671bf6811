package unnamed;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

/**
 * The base of the process windows (process chart, process map): a table window showing one
 * record of the database (a process or a map), editable only under a lock.
 */
public abstract class DiagramBase extends TableViewBase {

	/** The number of shape types a shape choice offers. */
	private static final int SHAPE_TYPES = 30;

	/** The record shown. */
	protected final BaseRecord record;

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
		this.editable = editable && lock != null;
		this.lock = lock;
		this.withDetail = withDetail;
		this.refreshNeeded = false;
		this.parentFrame = null;
		this.viewIndex = 0;
		this.saver = new ProcessDocumentWriter(context);
		super.setRecording(this.editable);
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
		this.editable = edit && this.lock != null;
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
}
