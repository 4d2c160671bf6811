/*
 * Loads target date type records for a language from the vTargetDateType view joined with its
 * translation table. readColumn and getSpecificData build the SELECT, and mapRow turns each result
 * row into a DateTypeRecord. The view's columns are used where it has short text, and the
 * translation columns otherwise.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class TargetDateTypeLoader extends TextRecordSource {

    public TargetDateTypeLoader(LanguageSettings s) {
        super(s, "tTargetDateType_T");
    }

    /**
     * If the view's short text in column 4 is present, the language ID, short text and long text
     * come from columns 2, 4 and 6. Otherwise they come from the translation columns 3, 5 and 7,
     * with the short text trimmed. With doSave, the record goes through readTranslations before it
     * is returned.
     */
    public final Object mapRow(DatabaseConnection c, ResultSet row, boolean useConfig, boolean encrypt, boolean doSave) throws SQLException {
        String t = super.readString(row, 4, false);
        DateTypeRecord result;
        result = new DateTypeRecord(row.getInt(1),
                super.getColumnName(row.getInt((t == null) ? 3 : 2)),
                ((t != null) ? t : StringUtils.toTrimmedString((Object) super.readString(row, 5, false))),
                super.readString(row, ((t == null) ? 7 : 6), false),
                useConfig,
                false);
        return doSave ? super.readTranslations(c, result, "tTargetDateType_T") : result;
    }

    /**
     * record[0] is mapped through getColumnIndex to the language filter, and record[1] is parsed
     * as the monitoring object ID. A null record or one with fewer than two entries gives the
     * X6Param01 failure. Rows are wrapped in a ChildList only when the query reports no messages.
     */
    public final Result getSpecificData(DatabaseConnection c, String[] record, boolean encrypt) {
        Result result;
        if (record != null && record.length > 1) {
            if (!(result = c.executeQueryWithMode(("SELECT vTargetDateType.fID,vTargetDateType.fLanguage_ID,tTargetDateType_T.fLanguage_ID,vTargetDateType.fShortText,tTargetDateType_T.fShortText,vTargetDateType.fLongText,tTargetDateType_T.fLongText FROM vTargetDateType,tTargetDateType_T WHERE vTargetDateType.fMonitoringObject_ID=" + StringUtils.toInt((Object) record[1]) + " AND vTargetDateType.fLanguage_ID=" + super.getColumnIndex(record[0]) + " AND vTargetDateType.fID=tTargetDateType_T.fID AND tTargetDateType_T.fLanguage_ID=" + super.getLanguageId()), this, false, false, false)).hasMessages()) {
                result.data = new ChildList(result.getRowsArray());
            }
        } else {
            result = super.failWithCode("X6Param01");
        }
        return result;
    }

    /**
     * A negative id lists all entries ordered by ID; otherwise only the entry with that ID is
     * selected.
     */
    protected final String readColumn(int type, int id) {
        return ("SELECT vTargetDateType.fID,vTargetDateType.fLanguage_ID,tTargetDateType_T.fLanguage_ID,vTargetDateType.fShortText,tTargetDateType_T.fShortText,vTargetDateType.fLongText,tTargetDateType_T.fLongText FROM vTargetDateType,tTargetDateType_T WHERE vTargetDateType.fLanguage_ID=" + type + " AND vTargetDateType.fID=tTargetDateType_T.fID AND tTargetDateType_T.fLanguage_ID=" + super.getLanguageId() + ((id > -1)
                ? (" AND vTargetDateType.fID=" + id) : " ORDER BY vTargetDateType.fID"));
    }

    protected final String getEntityName() {
        return "TargetDateType";
    }

}
