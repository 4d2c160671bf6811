/*
 * Builds the SQL for participant functions, whose texts are stored per language in
 * tParticipantFunction_T, and turns the result rows into PropertyRecord objects. readColumn either
 * selects one function by id or lists every function ordered by id, with no deleted filter. mapRow
 * reads the columns by position.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ParticipantFunctionQuery extends TextRecordSource
{

    public ParticipantFunctionQuery(LanguageSettings language)
    {
        super(language, "tParticipantFunction_T");
    }

    /**
     * Selects seven columns in a fixed order (1 id, 2 and 3 the two language ids, 4 and 5 the
     * short texts, 6 and 7 the long texts) that mapRow reads by index; the first language id
     * filters the view and the second comes from the language settings.
     */
    protected java.lang.String readColumn(int languageId, int id)
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT vParticipantFunction.fID,");
        query.append("vParticipantFunction.fLanguage_ID,");
        query.append("tParticipantFunction_T.fLanguage_ID,");
        query.append("vParticipantFunction.fShortText,");
        query.append("tParticipantFunction_T.fShortText,");
        query.append("vParticipantFunction.fLongText,");
        query.append("tParticipantFunction_T.fLongText ");
        query.append("FROM vParticipantFunction,");
        query.append("tParticipantFunction_T ");
        query.append("WHERE vParticipantFunction.fLanguage_ID=");
        query.append(languageId);
        query.append(" AND vParticipantFunction.fID=tParticipantFunction_T.fID");
        query.append(" AND tParticipantFunction_T.fLanguage_ID=");
        query.append(super.getLanguageId());
        // A non-negative id selects that one function; -1 returns every function ordered by id.
        if(id > -1)
        {
            query.append(" AND vParticipantFunction.fID=");
            query.append(id);
        } else
        {
            query.append(" ORDER BY vParticipantFunction.fID");
        }
        return query.toString();
    }


   public Object mapRow(DatabaseConnection ctx, ResultSet values, boolean usePosition, boolean useExtra, boolean complete)
        throws SQLException
    {
        // without a text in the requested language the translated columns are used
        String longText = super.readString(values, 4, false);
        // If column 4 is non-null, columns 2, 4 and 6 give the language, short text and long text;
        // otherwise columns 3, 5 (null becoming an empty string) and 7 are used; both trailing
        // flags are always false.
        PropertyRecord retData = new PropertyRecord(values.getInt(1), super.getColumnName(values.getInt(longText != null ? 2 : 3)), longText != null ? longText : StringUtils.toStringOrEmpty((Object) super.readString(values, 5, false)), super.readString(values, longText != null ? 6 : 7, false), false, false);
        // Translations are read only when a complete record is requested.
        return complete ? super.readTranslations(ctx, retData, "tParticipantFunction_T") : retData;
    }


    protected java.lang.String getEntityName()
    {
        return "ParticipantFunction";
    }
}
