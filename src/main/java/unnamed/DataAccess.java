package unnamed;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Client side of a database session: the logon profile, the logon data of the user (rights,
 * features, languages, options), a cache of the item lists and the locks. Every request names
 * an item code; a subclass (RecordAccessor) carries it to the handler of that code and returns
 * its Result, which checkResult turns into a ServiceException when it holds messages.
 */
public abstract class DataAccess implements Session2 {

	/** Number of item codes, 0 to 91. */
	static final int ITEM_COUNT = 92;

	/** Profile values: user login, password, working directory, logon language. */
	String hostName, database, protocol, schema;

	/** Login of the logged-on user, sent with every request that locks. */
	String client;

	/** Language code of the session; handlers turn it into their language id. */
	String context;

	private boolean connected;

	private String features;

	private String rights;

	private PathModel logonInfo;

	/** The lock of the user's own row (item 22): held while logged on, so the user counts as logged on. */
	private LockRequest logonLock;

	private HostContext container;

	private boolean cacheData = true;

	private PermissionFlags filter;

	private String workingDirectory;

	private Properties[] texts;

	/** Item lists read with and without the rights flag, by item code. */
	private final ChildList[][] cache = new ChildList[2][ITEM_COUNT];

	// ---------------------------------------------------------------- transport (subclass)

	/** All objects of an item; with casual the lock holder of the item's list comes in user. */
	protected abstract Result fetchFlag(int typeId, boolean casual) throws ServiceException;

	/** All objects of an item, read without taking the lock of the item's list. */
	protected abstract Result fetchList(int typeId, boolean checkRights) throws ServiceException;

	/** Takes the lock of an item's list (its row of the lock table, item 78) for this user; user names the holder when another lock is live. */
	protected abstract Result lockList(int typeId) throws ServiceException;

	/** Item-specific query with the given keys. */
	protected abstract Result fetchArray(int typeId, String[] keys, boolean sealed) throws ServiceException;

	/** One object in a version; with sealed it is locked for this user first. */
	protected abstract Result fetchWithText(int typeId, int identity, String hash2, boolean sealed) throws ServiceException;

	/** Query of the user item (22) with a pair of keys. */
	protected abstract Result fetchPair(String dialogKey, String key2, boolean mostSpecific) throws ServiceException;

	/** Renews this user's lock of a row (LockRequest's watchdog). */
	public abstract Result fetchFormatted(int table, int row) throws ServiceException;

	/** Releases this user's lock of a row. */
	public abstract Result fetchNamed(int table, int row) throws ServiceException;

	// ---------------------------------------------------------------- logon

	/**
	 * The profile password as it is passed on to the logon; a missing password is empty.
	 */
	protected final String decode(String password) {
		return password == null ? "" : password;
	}

	/**
	 * Takes over the logon data of a successful connect. Returns null, or the message to show.
	 *
	 * @param featureFlags one character per feature, '1' for enabled
	 * @param result       the connect result; its data is the PathModel of the user
	 * @param cacheData    whether item lists are kept until cleared
	 */
	protected final String completeLogon(String featureFlags, Result result, boolean cacheData)
			throws ServiceException {
		checkResult(result);
		if (!(result.data instanceof PathModel)) {
			reportUnexpected(result.data);
		}
		// a logon over a previous one releases that one's lock (under its login) first
		boolean again = logonLock != null;
		if (again) {
			logonLock.release();
		}
		clearCache();
		logonInfo = (PathModel) result.data;
		features = featureFlags == null ? "" : featureFlags;
		rights = StringUtils.toStringOrEmpty(logonInfo.properties.getProperty("authorization"));
		client = logonInfo.label;
		context = schema;
		this.cacheData = cacheData;
		// the sections of the activity details the user chose (Extras); none chosen shows all that
		// the rights allow, as the choice dialog (MenuActionHandler) offers them
		int sections = (logonInfo.owner == null ? 0 : logonInfo.owner.kind) & (hasRight(9) ? 4095 : 2303);
		filter = new PermissionFlags(sections > 0 ? sections : hasRight(9) ? 4095 : 2303);
		connected = true;
		logonLock = getSession();
		logonLock.acquire(22, logonInfo.segmentCount, client);
		if (again) {
			// releasing the previous lock cleared the lock time of this row if it was the same user
			fetchFormatted(22, logonInfo.segmentCount);
		}
		return null;
	}

	/**
	 * Forgets the logon: the session is offline afterwards.
	 */
	protected final void clearConnection() {
		if (logonLock != null) {
			logonLock.release();
			logonLock = null;
		}
		connected = false;
		logonInfo = null;
		rights = null;
		client = null;
		clearCache();
	}

	protected final void setWorkingDirectory(String directory) {
		workingDirectory = directory;
	}

	/**
	 * The profile the session was last logged on with.
	 */
	public ConnectionProfile getSettings() {
		return new ConnectionProfile(getConnectTitle(), hostName, database, schema, null, 0, 0, protocol);
	}

	/**
	 * Logs off. Returns null, or the message to show when logging off failed.
	 */
	public String getTypeName() {
		clearConnection();
		return null;
	}

	/**
	 * Drops the session state after logging off.
	 */
	public void release() {
		clearConnection();
		features = null;
		texts = null;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * A database of this installation is used under the licence of this installation, so its
	 * licence is always checked.
	 */
	public boolean isLicenseFree() {
		return false;
	}

	public void setContainer(HostContext holder) {
		container = holder;
	}

	public void setReadOnly(boolean keepLists) {
		cacheData = keepLists;
		if (!keepLists) {
			clearCache();
		}
	}

	// ---------------------------------------------------------------- results

	/**
	 * Returns the result, or throws its resolved messages. A null result is a protocol error.
	 */
	protected final Result checkResult(Result result) throws ServiceException {
		return checkResult(result, false);
	}

	/**
	 * As checkResult; with warnings a result of type 1 throws as well: a check (saveRecord) reports
	 * with it what the caller asks on, such as a mail server that is not found.
	 */
	protected final Result checkResult(Result result, boolean warnings) throws ServiceException {
		if (result == null) {
			reportUnexpected(null);
		} else if (result.hasMessages() && (warnings || result.type != 1)) {
			// type 1: the released version asked for does not exist; the caller gets no data
			Resources.getProperties().resolveArguments(result);
			ServiceException exc = new ServiceException(result.messages);
			exc.severity = result.type;
			throw exc;
		}
		return result;
	}

	/**
	 * Throws for data of a type the request does not answer with.
	 */
	protected final void reportUnexpected(Object data) throws ServiceException {
		String text = "unexpected data: " + (data == null ? "null" : data.getClass().getName());
		Logger2.getInstance().logMessage(text, 4);
		throw new ServiceException(text);
	}

	/**
	 * Turns a message joined with line tags into display text.
	 */
	protected static String formatMessage(String message) {
		return message == null ? null : StringUtils.brToNewline(message);
	}

	/**
	 * Logs a value that a caller could not use.
	 */
	public void setValue(Object value) {
		Logger2.getInstance().logMessage("unexpected value: " + value, 3);
	}

	// ---------------------------------------------------------------- user, rights, features

	public String getUserName() {
		return client;
	}

	/**
	 * The login the session writes into the records it changes.
	 */
	public String getBuildInfo() {
		return client;
	}

	/**
	 * The user's full name; with login, the login follows in brackets.
	 */
	public String getLabel(boolean login) {
		String name = logonInfo == null ? null : logonInfo.tooltip;
		if (name == null || name.length() == 0) {
			return client;
		}
		return login ? name + " (" + client + ")" : name;
	}

	/**
	 * Name of the connected database, shown in the main window.
	 */
	public String getDatabaseName() {
		return getConnectTitle();
	}

	/**
	 * Address of the database host.
	 */
	public String getHostName() {
		return logonInfo == null ? null : logonInfo.properties.getProperty("host");
	}

	/**
	 * Number of rights positions of the user.
	 */
	public int getCount() {
		return rights == null ? 0 : rights.length();
	}

	/**
	 * Right of the user at a position: 0 none, 1 read, 2 write.
	 */
	public byte getStatusCode(int action) {
		return (byte) (rights != null && action > -1 && action < rights.length() ? Math.max(0, rights.charAt(action) - '0') : 0);
	}

	/**
	 * Whether a feature of the logon's feature flags is enabled.
	 */
	public boolean hasRight(int code) {
		return features != null && code > -1 && code < features.length() && features.charAt(code) == '1';
	}

	public PathModel getDialogModel() {
		return logonInfo;
	}

	/**
	 * The options of the session, with the user's favourites.
	 */
	public ServerRecord getSelection() {
		return logonInfo == null ? null : logonInfo.owner;
	}

	/**
	 * The show-visible switch of the session's options.
	 */
	public boolean isAuthorized() {
		ServerRecord options = getSelection();
		return options != null && options.visible;
	}

	/**
	 * Whether item lists are kept until cleared.
	 */
	public boolean isEditable() {
		return cacheData;
	}

	public PermissionFlags getFilter() {
		return filter;
	}

	public void setFilter(PermissionFlags currentFilter) {
		filter = currentFilter;
	}

	/**
	 * Mail is offered only when the feature is enabled and the mail settings are switched on;
	 * with checkRights the user also needs the mail right.
	 */
	public boolean confirm(boolean checkRights, boolean unused) {
		if (!hasRight(6)) {
			return false;
		}
		try {
			Report settings = getReport();
			return settings != null && settings.enabled && (!checkRights || getStatusCode(15) > 0);
		} catch (ServiceException e) {
			Logger2.getInstance().logThrowable(e, 3);
			return false;
		}
	}

	// ---------------------------------------------------------------- language and texts

	public String getLanguage2() {
		return context;
	}

	/**
	 * Language code of the data the session reads and writes.
	 */
	public String getVersion() {
		return context;
	}

	public void setLanguage(String currentLang) {
		context = currentLang == null ? null : currentLang.trim().toUpperCase(StringUtils.getLocale());
		texts = null;
		clearCache();
	}

	/**
	 * Codes of the languages of the database.
	 */
	public String[] getPropertyNames() {
		int count = logonInfo == null ? 0 : logonInfo.getSegmentCount();
		String[] codes = new String[count];
		for (int i = 0; i < count; i++) {
			codes[i] = logonInfo.segments[i].title;
		}
		return codes;
	}

	/**
	 * An empty text per other language of the database, to be filled for a new object; the
	 * session's own language is left out, since its text is the name the user types.
	 */
	public TranslationSet getConnection() {
		String[] codes = getPropertyNames();
		int others = 0;
		for (int i = 0; i < codes.length; i++) {
			others += codes[i] == null || codes[i].equalsIgnoreCase(context) ? 0 : 1;
		}
		TranslationSet set = new TranslationSet(others);
		for (int i = 0, n = 0; i < codes.length; i++) {
			if (codes[i] != null && !codes[i].equalsIgnoreCase(context)) {
				set.entries[n++] = new TranslationEntry(null, codes[i]);
			}
		}
		return set;
	}

	/**
	 * Names of the management systems 1 to 5 of the logon (the risks of an activity are kept per
	 * system): name i belongs to system i + 1. Null before the logon.
	 */
	public String[] getRiskNames() {
		if (logonInfo == null) {
			return null;
		}
		String[] names = new String[5];
		for (int i = 0, n = logonInfo.getItemCount(); i < n; i++) {
			ColorItem system = logonInfo.getItem(i);
			if (system != null && system.id > 0 && system.id <= names.length) {
				names[system.id - 1] = system.shortText;
			}
		}
		return names;
	}

	/**
	 * The language with the given code, from the language list read anew (after an import).
	 */
	public GroupRecord findLanguage(String code) throws ServiceException {
		setValues(12, null, false);
		ChildList languages = getItem(12, false);
		for (int i = 0, n = languages == null ? 0 : languages.childCount(); i < n; i++) {
			if (languages.children[i] instanceof GroupRecord && code != null && code.equals(((GroupRecord) languages.children[i]).title)) {
				return (GroupRecord) languages.children[i];
			}
		}
		return null;
	}

	/**
	 * Text of a key of the database's text table in the session language; the key when missing.
	 */
	public String formatName(String key) {
		Properties table = getTexts(0);
		String text = table == null || key == null ? null : table.getProperty(key);
		return text == null ? key : text;
	}

	public String lookupText(String value) {
		return formatName(value);
	}

	/**
	 * Short or long name of a state of audits, inspections and tasks (tAuditStatus), by id.
	 */
	public String getText(int id, boolean longText) {
		Properties table = getTexts(longText ? 5 : 4);
		return table == null ? null : table.getProperty(String.valueOf(id));
	}

	/**
	 * Name of a rule type (0 to 3), a text of the database's text table.
	 */
	public String getNameAt(int ruleType) {
		return formatName("Rule0" + ruleType);
	}

	/**
	 * The text tables of the session language, read once: 0 texts, 1 target date types, 2 user
	 * actions, 3 document statuses, 4/5 short/long state names. Null when they cannot be read.
	 */
	private Properties getTexts(int index) {
		if (texts == null && connected) {
			try {
				Result result = fetchWithText(12, 0, null, false);
				if (result.data instanceof LanguageSettings2) {
					LanguageSettings2 language = (LanguageSettings2) result.data;
					texts = new Properties[] {language.getTexts("Text"), language.getTexts("TargetDateTypeText"),
							language.getTexts("UserActionText"), language.getTexts("DocumentStatusText"), new Properties(),
							new Properties()};
					// 4 and 5: the short and long names of the states (tAuditStatus)
					for (int i = 0; i < language.getTaskEntryCount(); i++) {
						ColoredItem state = language.taskEntries[i];
						texts[4].setProperty(String.valueOf(state.id), StringUtils.toStringOrEmpty(state.shortText));
						texts[5].setProperty(String.valueOf(state.id),
								StringUtils.toStringOrEmpty(StringUtils.isBlank(state.longText) ? state.shortText : state.longText));
					}
				}
			} catch (ServiceException e) {
				Logger2.getInstance().logThrowable(e, 3);
			}
		}
		return texts == null ? null : texts[index];
	}

	public String format(Object o) {
		if (o instanceof Result) {
			Result result = (Result) o;
			return result.hasMessages() ? StringUtils.joinWithBr(Resources.getProperties().resolveArguments(result).messages) : null;
		}
		return o == null ? null : o.toString();
	}

	// ---------------------------------------------------------------- paths

	/**
	 * The working directory; documents with relative paths lie below it.
	 */
	public String getDescription2() {
		return workingDirectory;
	}

	// ---------------------------------------------------------------- locks

	/**
	 * A new lock holder of this session.
	 */
	public LockRequest getSession() {
		return new LockRequest(this, container);
	}

	// ---------------------------------------------------------------- item lists

	/**
	 * All objects of an item, from the cache when lists are kept: a list of its own, so that
	 * entries a caller adds to it (such as a blank first choice) stay out of the cache.
	 */
	public ChildList getItem(int code, boolean checkRights) throws ServiceException {
		int slot = checkRights ? 1 : 0;
		boolean cached = cacheData && code > -1 && code < ITEM_COUNT;
		ChildList list = cached ? cache[slot][code] : null;
		if (list == null) {
			list = toList(fetchList(code, checkRights).data);
			if (cached) {
				cache[slot][code] = list;
			}
		}
		return list == null ? null : new ChildList(list.children);
	}

	/**
	 * All objects of an item, read anew, for a list dialog: the list's row of the lock table is
	 * locked for this user (released through item 78 by the LockRequest the caller registers it
	 * with), unless another user holds it; then user names that user.
	 */
	public Result fetch(int code, boolean checkRights) throws ServiceException {
		Result result = fetchList(code, checkRights);
		toList(result.data);
		result.user = lockList(code).user;
		return result;
	}

	/**
	 * Replaces the cached list of an item; null clears it, so the next read goes to the database.
	 */
	public void setValues(int code, ChildList source, boolean checkRights) {
		if (code > -1 && code < ITEM_COUNT) {
			cache[checkRights ? 1 : 0][code] = source;
		}
	}

	private void clearCache() {
		for (int i = 0; i < ITEM_COUNT; i++) {
			cache[0][i] = null;
			cache[1][i] = null;
		}
	}

	private ChildList toList(Object data) throws ServiceException {
		if (data != null && !(data instanceof ChildList)) {
			reportUnexpected(data);
		}
		return (ChildList) data;
	}

	/**
	 * The object with the given id in the cached list of an item, or null.
	 */
	private Persistable findInList(int code, int id) throws ServiceException {
		ChildList list = getItem(code, false);
		for (int i = 0, n = list == null ? 0 : list.childCount(); i < n; i++) {
			if (list.children[i] != null && list.children[i].getKind() == id) {
				return list.children[i];
			}
		}
		return null;
	}

	/**
	 * The list entries the session's filter lets pass: all of them when no filter is set.
	 */
	public ChildList applyFilter(ChildList criteria) {
		return criteria;
	}

	// ---------------------------------------------------------------- item queries

	/**
	 * Item-specific query; keys[0] is usually the session language.
	 */
	public ChildList getValues(int code, String[] keys) throws ServiceException {
		return toList(fetchArray(code, keys, false).data);
	}

	/**
	 * The mail history of an object: the mails (item 55) of the object with this id of an item
	 * (2 process, 6 document, 39 audit, 45 inspection, 46 measure, 10 resource).
	 */
	public ChildList getRow(int id, int code) throws ServiceException {
		return getValues(55, new String[] {context, String.valueOf(code), String.valueOf(id)});
	}

	/**
	 * An object of an item in the session language; with a lock, it is locked for this user and
	 * registered with the lock unless another user holds it (then user names that user).
	 */
	public Result update(int code, int id, LockRequest lock) throws ServiceException {
		Result result = fetchWithText(code, id, null, lock != null);
		if (lock != null && result.user == null) {
			lock.acquire(code, id, result.data);
		}
		return result;
	}

	/**
	 * The version argument of the views (-1 the newest, 0 the released one, n version n) as the
	 * process and document handlers read it (null the newest, "-1" the released one).
	 */
	private static String toVersion(int version) {
		return version == -1 ? null : version == 0 ? "-1" : String.valueOf(version);
	}

	/**
	 * The content of a process (item 2), as loadProcess: the exports and the task dialog read it
	 * under this name. The process node (item 65) is read by search.
	 */
	public Result insert(int id, LockRequest lock, boolean withDocument, int version) throws ServiceException {
		return loadProcess(id, lock, withDocument, version);
	}

	/**
	 * The content of a process (item 2); the process handler reads the hash argument as the flag
	 * to read the process document too. With version -1 the id names one version (tProcess.fID);
	 * version 0 (the released one), 1 (the released one, else the newest) and 2 (the newest) take
	 * a process node id.
	 */
	public Result loadProcess(int id, LockRequest lock, boolean withDocument, int version) throws ServiceException {
		Result result = version >= 0
				? fetchArray(2, new String[] {context, String.valueOf(id), String.valueOf(withDocument), String.valueOf(version), client}, false)
				: fetchWithText(2, id, String.valueOf(withDocument), lock != null);
		if (lock != null && result.user == null) {
			lock.acquire(2, id, result.data);
		}
		return result;
	}

	/**
	 * A process map (item 13), locked like update. The map store locks only through its keyed read
	 * (language, id, locking user): the user who holds the lock is in the result.
	 */
	public Result store(int id, LockRequest lock) throws ServiceException {
		if (lock == null) {
			return update(13, id, null);
		}
		Result result = fetchArray(13, new String[] {context, String.valueOf(id), client}, true);
		if (result.user == null) {
			lock.acquire(13, id, result.data);
		}
		return result;
	}

	/**
	 * A document (item 6) or, with process, a process (item 65) in a version, locked like update.
	 */
	public Result search(int id, int version, boolean process, LockRequest lock) throws ServiceException {
		int code = process ? 65 : 6;
		Result result = fetchWithText(code, id, toVersion(version), lock != null);
		if (lock != null && result.user == null) {
			lock.acquire(code, id, result.data);
		}
		return result;
	}

	/**
	 * A document (item 6) in a version.
	 */
	public DocumentLink getRange(int id, int version) throws ServiceException {
		Object data = fetchWithText(6, id, toVersion(version), false).data;
		if (data != null && !(data instanceof DocumentLink)) {
			reportUnexpected(data);
		}
		return (DocumentLink) data;
	}

	/**
	 * A key figure (item 30) in a version.
	 */
	public KeyFigureData getCell2(int version, int id) throws ServiceException {
		Object data = fetchWithText(30, id, String.valueOf(version), false).data;
		if (data != null && !(data instanceof KeyFigureData)) {
			reportUnexpected(data);
		}
		return (KeyFigureData) data;
	}

	/**
	 * A mail template: 7 and 8 are the audit invitation templates, other values user actions.
	 */
	public ScheduledMail getGroup2(int action) throws ServiceException {
		Object data = getRecord(50, action);
		if (data != null && !(data instanceof ScheduledMail)) {
			reportUnexpected(data);
		}
		return (ScheduledMail) data;
	}

	/**
	 * A user by login, from the user list.
	 */
	public TableDefinition getEntry(String login) throws ServiceException {
		ChildList users = getItem(22, false);
		for (int i = 0, n = users == null ? 0 : users.childCount(); i < n; i++) {
			if (users.children[i] instanceof TableDefinition && ((TableDefinition) users.children[i]).title != null
					&& ((TableDefinition) users.children[i]).title.equals(login)) {
				return (TableDefinition) users.children[i];
			}
		}
		return null;
	}

	/**
	 * A user by login, read from the database.
	 */
	public TableDefinition openDatabase(String login, boolean all) throws ServiceException {
		Object data = fetchPair(login, context, all).data;
		if (data != null && !(data instanceof TableDefinition)) {
			reportUnexpected(data);
		}
		return (TableDefinition) data;
	}

	/**
	 * Loads the objects of the processes of a version list; not offered by the local database.
	 */
	public List loadList(Process process, boolean readOnly) {
		return new Vector();
	}

	/**
	 * Stores the start page as the user's favourites (item 88): the panels (type 10, text = their
	 * bounds) and the entries of their lists in their order; each type present replaces the user's
	 * entries of that type. Returns null, or the message when storing failed.
	 */
	public String describeDiff(ListEntry[] panels, ListEntry[] entries) {
		int user = logonInfo == null ? -1 : logonInfo.segmentCount;
		Vector list = new Vector();
		for (int k = 0; k < 2; k++) {
			ListEntry[] part = k == 0 ? panels : entries;
			for (int i = 0, n = part == null ? 0 : part.length; i < n; i++) {
				if (part[i] != null) {
					ListEntry entry = new ListEntry(part[i].typeCode, part[i].objectId, part[i].sortOrder, user, part[i].text);
					list.addElement(entry);
				}
			}
		}
		if (list.isEmpty() || user < 0) {
			return null;
		}
		try {
			replaceRecord(88, new ChildList(list.toArray()));
			return null;
		} catch (ServiceException e) {
			return formatMessage(StringUtils.joinWithBr(e.messages));
		}
	}

	// ---------------------------------------------------------------- data source lookups

	/**
	 * Name of a document status, by id.
	 */
	public String getText(int id) throws ServiceException {
		Properties table = getTexts(3);
		return table == null ? null : table.getProperty(String.valueOf(id));
	}

	/**
	 * The variables of the mails (item 53).
	 */
	public ChildList getRecords() throws ServiceException {
		return getItem(53, false);
	}

	/**
	 * The variables of a monitoring object (item 53).
	 */
	public ChildList getRecordsFor(int monitoringObject) throws ServiceException {
		return getValues(53, new String[] {context, String.valueOf(monitoringObject)});
	}

	/**
	 * An auditor (item 44) by id.
	 */
	public ContactEntry getName(int id) throws ServiceException {
		// read on its own: only the single record carries the mail address of its user (prefix)
		Persistable entry = findInList(44, id) == null ? null : getRecord(44, id);
		return entry instanceof ContactEntry ? (ContactEntry) entry : null;
	}

	/**
	 * Text shown for a date that is not set.
	 */
	public String getCaption() {
		return formatName("NoDat00");
	}

	/**
	 * A management system (item 4) by id.
	 */
	public ColorItem getGroup(int id) throws ServiceException {
		Persistable entry = findInList(4, id);
		return entry instanceof ColorItem ? (ColorItem) entry : null;
	}

	/**
	 * The mail settings (item 16, record 1).
	 */
	public Report getReport() throws ServiceException {
		Persistable data = getRecord(16, 1);
		return data instanceof Report ? (Report) data : null;
	}

	/**
	 * A document type (item 5) by id.
	 */
	public AuditTypeRecord getFormat(int id) throws ServiceException {
		Persistable entry = findInList(5, id);
		return entry instanceof AuditTypeRecord ? (AuditTypeRecord) entry : null;
	}

	/**
	 * A participant (item 0).
	 */
	public DocumentBlock getRange(int id) throws ServiceException {
		Persistable data = getRecord(0, id);
		return data instanceof DocumentBlock ? (DocumentBlock) data : null;
	}

	/**
	 * An object of an item by id, for the mail fields.
	 */
	public Document2 getCell(int code, int id) throws ServiceException {
		Persistable data = getRecord(code, id);
		return data instanceof Document2 ? (Document2) data : null;
	}

	/**
	 * A process (item 2) by id, read like loadProcess without its document and lock.
	 */
	public Process getTitle(int id) throws ServiceException {
		Object data = loadProcess(id, null, false, -1).data;
		return data instanceof Process ? (Process) data : null;
	}

	/**
	 * Login of the user.
	 */
	public String getDescription() {
		return client;
	}

	/**
	 * Language code of the session, for the texts of translated objects.
	 */
	public String getLabel() {
		return context;
	}

	/**
	 * A user by login, read from the database.
	 */
	public TableDefinition getIdentifier(String login) throws ServiceException {
		return openDatabase(login, false);
	}

	// ---------------------------------------------------------------- mode keys

	/**
	 * Menu key while online.
	 */
	public abstract String getModeKey();

	/**
	 * Menu key while offline.
	 */
	public abstract String getAltModeKey();
}
