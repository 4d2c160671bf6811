package unnamed;

/**
 * Keys of the objects and properties that the editing views keep on their dialogs. Where a key
 * of the same meaning exists in ParamKey or PropertyKey, the same key is used here.
 */
public final class ContextKeys {

	/** The edited object. */
	public static final AttributeKey OBJECT = ParamKey.object;

	/** Whether the edited object is a root (Boolean). */
	public static final AttributeKey ROOT_MODE = new AttributeKey("rootmode");

	/** The lock of the edited object. */
	public static final AttributeKey LOCK = new AttributeKey("lock");

	/** The lock of the cached data. */
	public static final AttributeKey CACHE_LOCK = new AttributeKey("cachelock");

	/** The view that opened the dialog. */
	public static final AttributeKey VIEW = new AttributeKey("view");

	/** The items of a list. */
	public static final AttributeKey ITEMS = new AttributeKey("items");

	/** Whether the items of a panel are saved. */
	public static final AttributeKey SAVE_ITEMS = new AttributeKey("saveitems");

	/** The table listener of a panel. */
	public static final AttributeKey TABLE_LISTENER = new AttributeKey("tablelistener");

	/** The kind of the shown results. */
	public static final AttributeKey KIND = new AttributeKey("kind");

	/** Marks a dialog read-only. */
	public static final AttributeKey READ_ONLY = new AttributeKey("readonly");

	/** The frame of a panel shown as an icon. */
	public static final AttributeKey ICONIFIED_FRAME = new AttributeKey("iconifiedframe");

	/** The column order of a table panel. */
	public static final AttributeKey COLUMN_ORDER = new AttributeKey("columnorder");

	/** The process shown by a dialog. */
	public static final AttributeKey PROCESS = new AttributeKey("process");

	/** The key of the process document. */
	public static final AttributeKey PROCESS_KEY = new AttributeKey("processkey");

	/** Whether a dialog was filled once (Boolean). */
	public static final AttributeKey INITIALIZED = new AttributeKey("initialized");

	/** The risk flags of a dialog. */
	public static final AttributeKey RISK_FLAGS = ParamKey.enabledImsMap;

	/** The icon of a panel. */
	public static final AttributeKey ICON = new AttributeKey("icon");

	/** The activity of a dialog. */
	public static final AttributeKey activityKey = new AttributeKey("activity");

	public static final AttributeKey parentComponent = ParamKey.parentComponent;

	public static final AttributeKey formular = ParamKey.formular;

	public static final AttributeKey dateMailList = ParamKey.dateMailList;

	public static final AttributeKey nodeTimer = ParamKey.nodeTimer;

	/** The scheduled mail of a mail dialog. */
	public static final AttributeKey scheduledMail = new AttributeKey("scheduledmail");

	public static final PropertyKey type = PropertyKey.type;

	public static final PropertyKey reference = PropertyKey.reference;

	/** The mask of the views opened at start. */
	public static final PropertyKey VIEW_MASK = PropertyKey.viewMask;

	private ContextKeys() {
	}
}
