/*
 * Turns risk-attribute rows into ReportItem objects and builds the SQL that the superclass runs to
 * read, count, delete and insert them. readColumn selects eight columns by position, and mapRow
 * reads them in that same order, so the two must change together. Reads pair the language view in
 * the requested language with the translation table in getLanguageId(). Deleting calls the
 * superclass first and marks the row deleted only when that step returned no messages.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ActivityRiskAttributeTable extends TextRecordSource {

	public ActivityRiskAttributeTable(LanguageSettings appContext) {
		super(appContext, "tActivityRiscAttribute_T");
	}

	@Override
	public final Result countSets(DatabaseConnection con, int id, int languageID) {
		// Counts references to attribute id from activity risks whose activity belongs to a
		// process in qActiveProcess; languageID is not used.
		return con.queryWithCount(new StringBuffer(256).append(
				"SELECT COUNT(*) FROM tActivityRisc,tActivity,qActiveProcess WHERE ").
				append("tActivityRisc.fActivityRiscAttribute_ID=").append(id).append(
				" AND tActivityRisc.fActivity_ID=tActivity.fID AND ").append(
				"tActivity.fProcess_ID=qActiveProcess.fID").toString());
	}

	@Override
	public final Object mapRow(DatabaseConnection con, ResultSet mRs, boolean doGetFull, boolean tClob, boolean tBlob) throws SQLException {
    	// When the view's short text (column 4) is null, every text column falls back together:
    	// language column 3, short text column 5 (empty string if null) and long text column 7.
    	// For example, str "Fire" gives column 2, "Fire" and column 6.
    	String str = super.readString(mRs, 4, false);
		ReportItem attribute = new ReportItem(mRs.getInt(1),
		    super.getColumnName(mRs.getInt(str==null ? 3 : 2)),
		    str==null ? StringUtils.toStringOrEmpty((Object) super.readString(mRs, 5, false)) : str,
		    super.readString(mRs, str==null ? 7 : 6, false),
		    doGetFull, mRs.getInt(8)==1);
		// With tBlob set, the item is passed through readTranslations for the translation table,
		// and that result is returned.
		return tBlob ? super.readTranslations(con, attribute, "tActivityRiscAttribute_T") : attribute;
	}

	@Override
	public final Result deleteObject(DatabaseConnection con, int id, String sessionId) {
		// If deleteElement returned messages, that result is returned and the UPDATE is skipped;
		// otherwise the row is only flagged, not removed.
		Result result = super.deleteElement(con, "tActivityRiscAttribute", id, true);
		return result.hasMessages() ?
			result : con.execute2(new StringBuffer(96).append(
			"UPDATE tActivityRiscAttribute SET fIsDeleted=1 WHERE fID=").append(id).toString(), true);
	}

	@Override
	protected final String readColumn(final int languageID, final int entityID) {
		// An entityID of 0 or more selects that one attribute even if it is deleted; -1 or below
		// lists only undeleted attributes, ordered by short text.
		return new StringBuffer(384)
	    .append("SELECT vActivityRiscAttribute.fID,vActivityRiscAttribute.fLanguage_ID,")
	    .append("tActivityRiscAttribute_T.fLanguage_ID,vActivityRiscAttribute.fShortText,")
	    .append("tActivityRiscAttribute_T.fShortText,vActivityRiscAttribute.fLongText,")
	    .append("tActivityRiscAttribute_T.fLongText,vActivityRiscAttribute.fIsDeleted ")
	    .append("FROM vActivityRiscAttribute,tActivityRiscAttribute_T WHERE vActivityRiscAttribute.fLanguage_ID=")
	    .append(languageID)
	    .append(" AND vActivityRiscAttribute.fID=tActivityRiscAttribute_T.fID ")
	    .append(" AND tActivityRiscAttribute_T.fLanguage_ID=").append(getLanguageId())
	    .append(entityID > -1 ?
	    	(new StringBuffer(32).append(" AND vActivityRiscAttribute.fID=").append(entityID).toString()) :
	        " AND vActivityRiscAttribute.fIsDeleted=0 ORDER BY vActivityRiscAttribute.fShortText").toString();
	}

	@Override
	protected final String getOwnerName() {
		// This subquery yields the attribute ids still referenced by activities of processes in
		// qActiveProcess.
		return "SELECT fActivityRiscAttribute_ID FROM tActivityRisc,tActivity,qActiveProcess WHERE tActivityRisc.fActivity_ID=tActivity.fID AND tActivity.fProcess_ID=qActiveProcess.fID";
	}
	@Override
	protected final String getEntityName() {
		return "ActivityRiscAttribute";
	}

	@Override
	protected final Result insertObject(DatabaseConnection con, LocalizedEntity report) {
		// The new row starts undeleted, with its id bound to the placeholder; runStatement's
		// result goes straight into saveTranslatedObject.
		return super.saveTranslatedObject(con, super.runStatement(con, "tActivityRiscAttribute",
				"INSERT INTO tActivityRiscAttribute (fIsDeleted,fID) VALUES (0,?)"),
	            report, "tActivityRiscAttribute");
	}

}
