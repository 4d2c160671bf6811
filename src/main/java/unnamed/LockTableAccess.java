package unnamed;

import java.sql.ResultSet;

/**
 * Provides access to lock table.
 */
public final class LockTableAccess extends AbstractDbObjectStore {

  /**
   * Constructs a new lock table access object.
   * @param settings Language settings.
   */
  public LockTableAccess(LanguageSettings settings) {
    super(settings);
  }
  
  /**
   * Lock table rows are not mapped into objects, so this always returns null.
   */
  public final Object mapRow(DatabaseConnection con, ResultSet data, boolean forReading, boolean readOnly, boolean readUsers) {
    return null;
  }
  
	/**
	 * Checks a row of the lock table.
	 */
	public final Result checkLockedObject(DatabaseConnection con, int tableKey, String access) {
	  // Delegates to the base row lock on tLockTable with the id flag set.
	  return super.getLockInfo(con, "tLockTable", tableKey, access, true);
	}

  protected final String readColumn(int processUserId, int languageId) {
    return null;
  }

  protected final String getEntityName() {
    return "LockTable";
  }

	/**
	 * Locks a row of the lock table.
   */
	public final Result lockObject(DatabaseConnection con, int tableOrLists, String key, boolean autoIncrement, boolean readOnly) {
	  // Locks the row with the given key in tLockTable.
	  return super.lockRowById(con, "tLockTable", tableOrLists, key, autoIncrement, readOnly);
  }

}
