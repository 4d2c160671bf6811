package unnamed;

import java.util.List;

/**
 * Interface of a process that logs on to a database and gives access to its
 * data.
 */
public interface Session2 extends DataSource {

	void release();

	String getTypeName();

	/**
	 * In DemoLogonProcess, the returned string is null on success and a user message otherwise.
	 */
	String logon(ConnectionProfile profile, HostContext owner, boolean ignoreCheck);

	String lookupText(String value);

	String getLanguage2();

	String[] getPropertyNames();

	/**
	 * DemoLogonProcess fills in a missing protocol before returning the profile.
	 */
	ConnectionProfile getSettings();

	PathModel getDialogModel();

	String getUserName();

	String getServerName();

	String getDatabaseName();

	String getConnectTitle();

	/**
	 * Path of the XML dialog resource used for logon.
	 */
	String getDialogPath();

	/**
	 * Together with isLogonRequired, this tells callers which logon input is expected.
	 */
	boolean isPasswordRequired();

	boolean isEditable();

	boolean isLogonRequired();

	boolean hasRight(int code);

	String getHostName();

	byte getStatusCode(int action);

	int getCount();

	String getDescription2();

	PermissionFlags getFilter();

	TranslationSet getConnection();

	String formatName(String user);

	String getVersion();

	String getBuildInfo();

	boolean containsUser(String name);

	boolean isConnected();

	/**
	 * Whether this connection needs no licence of its own on this computer.
	 */
	boolean isLicenseFree();

	void setReadOnly(boolean flag);

	ChildList applyFilter(ChildList criteria);

	boolean isChanged();

	boolean confirm(boolean theVisible, boolean theQuery);

	String getLabel(boolean hasPrefix);

	LockRequest getSession();

	ServerRecord getSelection();

	boolean isAuthorized();

	void setLanguage(String currentLang);

	void setFilter(PermissionFlags currentFilter);

	void setContainer(HostContext holder);

	String format(Object o);

	void setValue(Object formatted);

	List loadList(Process process, boolean readOnly);

	Result saveRecord(int type, Persistable record) throws ServiceException;

	int indexOf(int theX, int theY, int theSort) throws ServiceException;

	Result deleteRange(int theFrom, int theTo) throws ServiceException;

	ChildList getItem(int theIndex, boolean theNode) throws ServiceException;

	Result fetch(int theIndex, boolean theNode) throws ServiceException;

	String getText(int theIndex, boolean theNode);

	String getNameAt(int theIndex);

	DocumentLink getRange(int theIndex, int theCount) throws ServiceException;

	Result search(int theX, int theY, boolean theNode, LockRequest theTree) throws ServiceException;

	KeyFigureData getCell2(int theRow, int theCol) throws ServiceException;

	TableDefinition getEntry(String theKey) throws ServiceException;

	Result update(int ID, int nextID, LockRequest plugin) throws ServiceException;

	ScheduledMail getGroup2(int theIndex) throws ServiceException;

	Result insert(int ID, LockRequest source, boolean appendNull, int offset) throws ServiceException;

	Result store(int ID, LockRequest i) throws ServiceException;

	/**
	 * The content of a process (item 2), with its process document (Process.resource) when
	 * withDocument is set; with a lock, locked as update locks.
	 */
	Result loadProcess(int id, LockRequest lock, boolean withDocument, int version) throws ServiceException;

	Persistable getRecord(int recordType, int exportType) throws ServiceException;

	ChildList getValues(int ID, String[] valueNames) throws ServiceException;

	ChildList getRow(int ID, int flag) throws ServiceException;

	TableDefinition openDatabase(String name, boolean flag) throws ServiceException;

	Result execute(int triggerID, int captionID,
			LockRequest compOwner, boolean useFlag, boolean isSearch,
			boolean isDelete, boolean handleExceptions) throws ServiceException;

	String getLabelAt(int theRow, int theCol) throws ServiceException;

	String buildText(int theRow, int theCol, String sqlExpr, LockRequest source) throws ServiceException;

	void setValues(int ID, ChildList source, boolean extraColumns);

	Result replaceRecord(int theX, Persistable theY) throws ServiceException;

	String describeDiff(ListEntry[] theX, ListEntry[] theY);

	String[] getNames(ScheduledMail group) throws ServiceException;

	Result setFlag(int theRow, int theCol, short theExtended) throws ServiceException;

	Result updateStatus(int theX, int theY, int theWidth,
			short theHeight, int theCount, short theSort) throws ServiceException;

	/**
	 * Menu key of the online/offline switch while online.
	 */
	String getModeKey();

	/**
	 * Menu key of the online/offline switch while offline.
	 */
	String getAltModeKey();

	/** Names of the management systems 1 to 5, whose risks an audit category can show. */
	String[] getRiskNames();

	/** The language (item 12) with this code, read anew; null when there is none. */
	GroupRecord findLanguage(String code) throws ServiceException;


	// Names the process chart (ActivityDialog) calls, answered by the members above.

	/** The labels of the status flags of the activities (see ProcessDocumentWriter.writeStatusFlags). */
	default String[] getVariables() {
		return getPropertyNames();
	}

	/** A new translation set with an empty entry for each language of the session. */
	default TranslationSet createTranslations() {
		return getConnection();
	}

	/** Stores a record of the given item code (as replaceRecord). */
	default Result dispatch(int type, Persistable record) throws ServiceException {
		return replaceRecord(type, record);
	}

	/** Whether the mail support is there (as confirm). */
	default boolean isConnected(boolean checkRights, boolean unused) {
		return confirm(checkRights, unused);
	}

	/** The mail settings of an action (as getGroup2). */
	default ScheduledMail getModule(int action) throws ServiceException {
		return getGroup2(action);
	}

	/** The process settings, with the optional activity fields of the server settings. */
	default ProcessSettings getProcessSettings() {
		ProcessSettings settings = new ProcessSettings();
		ServerRecord server = getSelection();
		settings.optionalFields = new EditableLabels(server == null ? null : server.context);
		return settings;
	}

	/** A list of items of the given item code (as getItem). */
	default ChildList loadItemList(int type, boolean node) throws ServiceException {
		return getItem(type, node);
	}

	/** The proposals of the risk analysis: the names of the management systems 1 to 5. */
	default String[] getProposals() {
		return getRiskNames();
	}


	/** A participant (item 0), null when there is none. */
	default DocumentBlock getDocument(int id) throws ServiceException {
		Persistable data = getRecord(0, id);
		return data instanceof DocumentBlock ? (DocumentBlock) data : null;
	}

	/** The information of a process document (item 65), null when there is none. */
	default Document2 findDocument(int id, int version) throws ServiceException {
		Persistable data = getRecord(65, id);
		return data instanceof Document2 ? (Document2) data : null;
	}

	/**
	 * A document (item 6) in a version (-1 the newest), with the names the process chart reads
	 * filled in (see DocumentLink.sourceType and the following).
	 */
	default DocumentLink loadDocumentLink(int id, int version) throws ServiceException {
		DocumentLink link = getRange(id, version);
		if (link != null) {
			link.fillChartNames();
		}
		return link;
	}

	/** Whether the review comments (mail module) are available (as confirm). */
	default boolean checkAccess(boolean checkRights, boolean unused) {
		return confirm(checkRights, unused);
	}
}
