/*
 * Builds the query for users whose lock falls within the last 600 seconds, then maps each result
 * row to an ActivityEntry.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class LockedUserLoader extends AbstractDbObjectStore {

	/**
	 * Creates new loader.
	 * 
	 * @param context
	 *            current application context
	 */
	public LockedUserLoader(LanguageSettings context) {
		super(context);
    }


	/**
	 * @see unnamed.AbstractDao
	 */
	protected final String readColumn(int language, int userId) {
		long systemLongDate;
		StringBuffer sql;

		// Days times 86400 plus the second of the day gives one seconds count, matching
		// fLockDate*86400+fLockTime in SQL. For example, day 2 at second 100 gives 172900, so
		// locks from 172300 on match.
		systemLongDate = this.currentDay() * 86400L
				+ this.currentSecondOfDay();

		// users locked within the last 600 seconds
		sql = new StringBuffer().append(
				"SELECT fID,fName,fLastLogon,fLogonTime,fClientIP,fClientName FROM tUser").append(
				" WHERE fLockDate IS NOT NULL AND fLockTime IS NOT NULL")
				.append(" AND (fLockDate*86400+fLockTime)>=").append(
						systemLongDate - 600L);

		return sql.toString();
    }// </readColumn>


	/**
	 * @see unnamed.AbstractDao
	 */
	public final Object mapRow(DatabaseConnection database, ResultSet row, boolean modeEmpty, boolean option, boolean connectionClosed)
			throws SQLException {
		// Column 3, the last-logon number, and column 4, the logon time text after
		// StringUtils.escapeHtml, are joined into one string.
		return new ActivityEntry(row.getInt(1), this.readString(row, 2, false),
				AbstractDbObjectStore.readLong(row, 3, false)
						+ StringUtils.escapeHtml((Object)this.readString(row, 4, false), true),
				this.readString(row, 5, false), this.readString(row, 6, false));
    }// </mapRow>


	/**
	 * @see unnamed.AbstractDao
	 */
	protected final String getEntityName() {
		return "User";
	}
}
