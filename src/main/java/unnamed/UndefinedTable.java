package unnamed;

import java.sql.ResultSet;

/**
 * Table access without a defined table.
 */
public final class UndefinedTable extends AbstractDbObjectStore {

	/**
	 * Creates the table access.
	 * @param settings Language settings.
	 */
	public UndefinedTable(LanguageSettings settings) {
		super(settings);
	}
	
	/**
	 * No table is behind this access. mapRow and getSelectSql always return null.
	 */
	public final Object mapRow(DatabaseConnection con, ResultSet data, boolean readOnly, boolean includeDeleted, boolean hasJoinable) {
		return null;
	}

	protected final String readColumn(int languageId, int objId) {
		return null;
	}


	protected final String getEntityName() {
		// The entity name is in brackets.
		return "[undefined table]";
	}
}
