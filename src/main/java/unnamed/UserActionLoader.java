package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An Instance of this utility is used to convert information to user
* actions.
*/
public final class UserActionLoader extends TextRecordSource {

  /** Create a loader of the user actions.
  * @param ls the language settings to read the actions with.
  */
  public UserActionLoader(LanguageSettings ls) {
    // Texts are read from the tUserAction_T translation table.
    super(ls,"tUserAction_T");
  }

  /** Create a specialized user action from the current row.
	* @param idm the connection to the database.
	* @param set the result set positioned on the row.
	* @param isShowAdvanced passed to the created action.
	* @param enriched a boolean.
	* @param needWrite if the action should be written through the database.
  * @return the new action.
  */
  public final Object mapRow(DatabaseConnection idm, ResultSet set, 
			boolean isShowAdvanced, boolean enriched,
			boolean needWrite) throws SQLException {
		final String label;
		// Column 4 is the view's short text. When it is present, the view supplies the language in
		// column 2 and the long text in column 6; otherwise the translation's columns 3, 5 and 7
		// are used.
		label = super.readString(set,4,false);
    // The user action to return
    final StoredEntry userAction;
    userAction = new StoredEntry(set.getInt(1), // The ID
      super.getColumnName(set.getInt(
				(label != null ? 2 : 3))), // The language of the action text
			label != null ? label : StringUtils.toStringOrEmpty((Object) super.readString(set,5, false)),	// The short text
			super.readString(set,(label != null ? 6 : 7),false),		// The long description
				isShowAdvanced,
				false);
		// With needWrite the result of writeEntry is returned instead of the action itself.
		if(needWrite) {
      return super.readTranslations(idm,userAction, "tUserAction_T");
    }
    else {
      return userAction;
    }
	}

	/**
	 * Return the query reading the user actions.
	 * @return the sql statmement.
	 * @param aid the id of this entity or -1 for all.
	 * @param languageId the language of the given enity.
	 */
	protected final String readColumn(int languageId, int aid) {
		// Read all translations for UserAction
		return new StringBuffer().append(
      "SELECT vUserAction.fID,vUserAction.fLanguage_ID,tUserAction_T.fLanguage_ID,vUserAction.fShortText,tUserAction_T.fShortText,")
      .append("vUserAction.fLongText,tUserAction_T.fLongText FROM vUserAction,tUserAction_T WHERE vUserAction.fLanguage_ID=")
			.append(languageId)			
      .append(" AND vUserAction.fID=tUserAction_T.fID")
      .append(" AND tUserAction_T.fLanguage_ID=")
			.append(super.getLanguageId())
			.append(aid > -1 ? new StringBuffer().append(" AND vUserAction.fID=").append(aid).toString() : " ORDER BY vUserAction.fID")
			.toString();
	}
	/**
	 * Return the name of the user action.
	 * @return the entity name.
	 * */
	protected final String getEntityName() {
		return "UserAction";
	}
}
