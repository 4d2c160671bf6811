/*
 * Reads users' resource assignments, with certification date, validity and period, into ColumnSpec
 * objects. readColumn builds a twelve-column select whose positions mapRow reads directly, so
 * column order must stay in step between the two. Resource and period texts come from the views in
 * the requested language, with the translation tables in getLanguageId() as fallback.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class SkillReferenceTable extends AbstractDbObjectStore {

	public SkillReferenceTable(LanguageSettings appContext) {
		super(appContext);
	}

	public final Object mapRow(DatabaseConnection con, ResultSet mRs, boolean doGetFull, boolean tClob, boolean tBlob) throws SQLException {
    	// Each short text falls back to its translation table column (4 or 10) only when the
    	// view's text is null.
    	String str = super.readString(mRs, 3, false); // vResource.fShortText
	    String str1 = super.readString(mRs, 9, false); // vPeriod.fShortText
	    return new ColumnSpec(
			mRs.getInt(12), // tUserResource.fID
	    	mRs.getInt(2),  // tUserResource.fResource_ID
	        str==null ? super.readString(mRs, 4, false) : str, // tResource_T.fShortText
	        mRs.getInt(5)==1, // vResource.fIsDeleted
	        readLong(mRs, 6, false), // certification date ..
	        mRs.getDouble(7), //vResource.fCertificateValidity,
	        mRs.getInt(8), //vPeriod.fID
	        str1==null ? super.readString(mRs, 10, false) : str1, // tPeriod_T.fShortText
	        super.readString(mRs, 11, false) // always NULL in the query
	    );
	}

	protected final String readColumn(final int languageID, final int entityID) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("SELECT tUserResource.fUser_ID,tUserResource.fResource_ID,"); //1-2
		sql.append("vResource.fShortText,tResource_T.fShortText,vResource.fIsDeleted,tUserResource.fCertificationDate,"); //3-6
		sql.append("vResource.fCertificateValidity,vPeriod.fID,vPeriod.fShortText,tPeriod_T.fShortText,"); //7-10
		sql.append("NULL,tUserResource.fID ");
		sql.append("FROM tUserResource,vResource,tResource_t,vPeriod,tPeriod_T WHERE ");
	    // An entityID of 0 or more limits the rows to that user's assignments; otherwise every
	    // user's assignments are returned.
	    if (entityID>-1) {
	    	sql.append("tUserResource.fUser_ID=");
	        sql.append(entityID);
	        sql.append(" AND ");
	    }
	    // Resources and their certificate periods are joined in the requested language and paired
	    // with their translations in getLanguageId().
	    sql.append("tUserResource.fResource_ID=vResource.fID AND vResource.fLanguage_ID=");
		sql.append(languageID);
	    sql.append(" AND vResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=");
	    sql.append(super.getLanguageId());
	    sql.append(" AND vResource.fCertificatePeriod_ID=vPeriod.fID AND vPeriod.fLanguage_ID=");
	    sql.append(languageID);
	    sql.append(" AND vPeriod.fID=tPeriod_T.fID AND tPeriod_T.fLanguage_ID=");
	    sql.append(super.getLanguageId());
	    return sql.toString();
	}

	protected final String getEntityName() {
		return "SkillReference";
	}

}
