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
	String logon(ConnectionProfile profile, LockListener owner, boolean ignoreCheck);

	String lookupText(String value);

	String getLanguage2();

	String[] getPropertyNames();

	/**
	 * DemoLogonProcess fills in a missing protocol before returning the profile.
	 */
	ConnectionProfile getSettings();

	ProcessCounters getDialogModel();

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

	ProcessState getState();

	String formatName(String user);

	String getVersion();

	String getBuildInfo();

	boolean containsUser(String name);

	boolean isConnected();

	void setReadOnly(boolean flag);

	ItemList applyFilter(ItemList criteria);

	boolean isChanged();

	boolean confirm(boolean theVisible, boolean theQuery);

	String getLabel(boolean hasPrefix);

	LockRequest getSession();

	ProcessOptions getOptions();

	boolean isAuthorized();

	void setLanguage(String currentLang);

	void setFilter(PermissionFlags currentFilter);

	void setContainer(LockListener holder);

	String format(Object o);

	void setValue(Object formatted);

	List loadList(Process process, boolean readOnly);

	Result saveRecord(int type, Persistable record);

	int indexOf(int theX, int theY, int theSort);

	Result deleteRange(int theFrom, int theTo);

	ItemList getItem(int theIndex, boolean theNode);

	Result fetch(int theIndex, boolean theNode);

	String getText(int theIndex, boolean theNode);

	String getNameAt(int theIndex);

	DocumentLink getRange(int theIndex, int theCount);

	Result search(int theX, int theY, boolean theNode, LockRequest theTree);

	KeyFigureData getCell2(int theRow, int theCol);

	GroupRecord getEntry(String theKey);

	Result update(int ID, int nextID, LockRequest plugin);

	Checker getGroup2(int theIndex);

	Result insert(int ID, LockRequest source, boolean appendNull, int offset);

	Result store(int ID, LockRequest i);

	Persistable getRecord(int recordType, int exportType);

	ItemList getValues(int ID, String[] valueNames);

	ItemList getRow(int ID, int flag);

	DataView openView(String name, boolean flag) throws ServiceException;

	Result execute(int triggerID, int captionID,
			LockRequest compOwner, boolean useFlag, boolean isSearch,
			boolean isDelete, boolean handleExceptions);

	String getCellText(int theRow, int theCol);

	String replaceParams(int theRow, int theCol, String sqlExpr, LockRequest source);

	void setValues(int ID, ItemList source, boolean extraColumns);

	Result replaceRecord(int theX, Persistable theY);

	String describeDiff(ListEntry[] theX, ListEntry[] theY);

	String[] getNames(Checker group);

	Result setFlag(int theRow, int theCol, short theExtended);

	Result updateStatus(int theX, int theY, int theWidth,
			short theHeight, int theCount, short theSort);
}
