/*
 * Loads the key figures linked to the activities of one process in one language and turns each
 * result row into a KeyFigureReference. readColumn builds the SQL with the process and language
 * IDs written straight into the text. mapRow reads columns 2 to 15 of each row by position, so the
 * select list and the constructor arguments must stay in the same order. Column 1, the activity
 * ID, is selected but not read.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ActivityKeyFigureLoader
        extends AbstractDbObjectStore {

    public ActivityKeyFigureLoader(LanguageSettings context) {
        super(context);
    }

    /**
     * Columns 10 and 11 come from literal NULLs in the query and column 14 from a literal 1.
     * Column 9 becomes true only when it equals 1, while column 11 becomes true for any nonzero
     * value.
     */
    public final Object mapRow(DatabaseConnection conn,
            ResultSet rs, boolean translation, boolean rights,
            boolean silent) throws SQLException {
        return new KeyFigureReference(rs.getInt(2),
                super.readString(rs, 3, false),
                super.readString(rs, 4, false),
                super.readString(rs, 5, false),
                rs.getInt(6),
                rs.getDouble(7),
                rs.getInt(8),
                rs.getInt(9) == 1,
                AbstractDbObjectStore.readLong(rs, 10, false),
                AbstractDbObjectStore.readLong(rs, 11, false) != 0,
                super.readString(rs, 12, false),
                rs.getDouble(13),
                rs.getInt(14),
                rs.getInt(15));
    }

    /**
     * elemID is matched against tActivity.fProcess_ID. The join with qMaxKeyFigureVersion keeps,
     * for each key figure, only the version listed there. Each translated table is held to
     * languageID, so a key figure lacking a text in that language drops out. Rows come sorted by
     * key figure name.
     */
    protected final String readColumn(int languageID,
            int elemID) {
        return new StringBuffer(
                "SELECT tActivity.fID," +
                "qKeyFigure.fAbstractKeyFigure_ID," +
                "qKeyFigure.fName,tIMS_T.fShortText," +
                "tKeyFigureType_T.fShortText," +
                "tActivityKeyFigure.fKeyFigureRelevance_ID," +
                "tActivityKeyFigure.fReferenceTarget," +
                "qKeyFigure.fVersion," +
                "qKeyFigure.fIsDeleted," +
                "NULL,NULL," +
                "tUnit_T.fShortText," +
                "qKeyFigure.fTargetValue," +
                "1,tActivityKeyFigure.fID" +
                " FROM qKeyFigure,tIMS_T,tKeyFigureType_T," +
                "tActivityKeyFigure,tActivity,qMaxKeyFigureVersion,tUnit_T" +
                " WHERE qKeyFigure.fAbstractKeyFigure_ID=" +
                "tActivityKeyFigure.fAbstractKeyFigure_ID" +
                " AND qKeyFigure.fVersion=" +
                "qMaxKeyFigureVersion.fVersion" +
                " AND qMaxKeyFigureVersion.fAbstractKeyFigure_ID=" +
                "qKeyFigure.fAbstractKeyFigure_ID" +
                " AND tActivityKeyFigure.fActivity_ID=" +
                "tActivity.fID AND tActivity.fProcess_ID=").
                append(elemID).
                append(" AND qKeyFigure.fLanguage_ID=").
                append(languageID).
                append(" AND tKeyFigureType_T.fLanguage_ID=").
                append(languageID).
                append(" AND tIMS_T.fLanguage_ID=").
                append(languageID).
                append(" AND tUnit_T.fLanguage_ID=").
                append(languageID).
                append(" AND qKeyFigure.fUnit_ID=" +
                "tUnit_T.fID").
                append(" AND qKeyFigure.fIMS_ID=" +
                "tIMS_T.fID").
                append(" AND qKeyFigure.fKeyFigureType_ID=" +
                "tKeyFigureType_T.fID").
                append(" ORDER BY qKeyFigure.fName").
                toString();
    }

    protected final String getEntityName() {
        return "tActivityFigure";
    }
}
