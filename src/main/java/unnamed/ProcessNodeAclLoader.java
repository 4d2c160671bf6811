/*
 * Builds the access-list query for one process node, either over user groups or over single users,
 * and maps each row to a CacheKey. Both queries return ten columns in the same order. The second
 * column is a constant 1 for groups and 0 for users, so mapRow reads both kinds alike.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * to READ the table items
 */
public final class ProcessNodeAclLoader extends AbstractDbObjectStore {

	/**
	 * Creates new loader.
	 * 
	 * @param context
	 *            current application context
	 */
	public ProcessNodeAclLoader(LanguageSettings context) {
		super(context);
    }


	/**
	 * @see unnamed.AbstractDao
	 */
	protected final String readColumn(int language, int sequenceId) {
		StringBuffer sql;

		// user groups for a language, otherwise single users
		if (language > -1) {
			// A language of 0 or more selects groups. vUserGroup supplies the short text in the
			// requested language and tUserGroup_T the text in this loader's own language from
			// getLanguageId, and deleted groups are left out.
			sql = new StringBuffer()
					.append(
							"SELECT tProcessNodeACL.fUserGroup_ID,1,vUserGroup.fShortText,tUserGroup_T.fShortText,tProcessNodeACL.fIsReader,tProcessNodeACL.fIsEditor,tProcessNodeACL.fIsChangeACL,tProcessNodeACL.fIsReleaser,tProcessNodeACL.fValidFrom,tProcessNodeACL.fValidTo FROM tProcessNodeACL,vUserGroup,tUserGroup_T WHERE tProcessNodeACL.fProcessNode_ID=")
					.append(sequenceId).append(
							" AND tProcessNodeACL.fUserGroup_ID=vUserGroup.fID").append(
							" AND vUserGroup.fIsDeleted=0").append(
							" AND vUserGroup.fLanguage_ID=").append(language)
					.append(
							" AND tProcessNodeACL.fUserGroup_ID=tUserGroup_T.fID").append(
							" AND tUserGroup_T.fLanguage_ID=").append(
							this.getLanguageId());
		} else {
			// A negative language selects single users, and the user name fills both text columns.
			sql = new StringBuffer()
					.append(
							"SELECT tProcessNodeACL.fUser_ID,0,tUser.fName,tUser.fName,tProcessNodeACL.fIsReader,tProcessNodeACL.fIsEditor,tProcessNodeACL.fIsChangeACL,tProcessNodeACL.fIsReleaser,tProcessNodeACL.fValidFrom,tProcessNodeACL.fValidTo FROM tProcessNodeACL,tUser WHERE tProcessNodeACL.fProcessNode_ID=")
					.append(sequenceId).append(" AND tUser.fID=tProcessNodeACL.fUser_ID");
		}

		return sql.toString();
    }// </readColumn>


	/**
	 * @see unnamed.AbstractDao
	 */
	public final Object mapRow(
			DatabaseConnection database,
			ResultSet row,
			boolean modeEmpty,
			boolean option,
			boolean connectionClosed)
			throws SQLException {
		
		CacheKey access;
		String description;

		// Column 3 is used unless it is null, and then column 4 is used. For groups this falls
		// back from the requested language to the loader's language.
		description = this.readString(row, 3, false);
		// Columns 5 to 8 count as true only when they equal 1. modeEmpty is passed on as it came
		// in, and columns 9 and 10 are read as longs.
		access = new CacheKey(row.getInt(1), row.getInt(2) == 1,
				description == null
					? this.readString(row, 4, false)
						: description, row.getInt(5) == 1, row.getInt(6) == 1, row
						.getInt(7) == 1, row.getInt(8) == 1, modeEmpty, AbstractDbObjectStore
						.readLong(row, 9, false), AbstractDbObjectStore.readLong(row, 10, false));

		return access;
    }// </mapRow>


	/**
	 * @see unnamed.AbstractDao
	 */
	protected final String getEntityName() {
		return "ProcessNodeACL";
	}
}
