package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access object that reads variables from vVariable together with
 * their translations from tVariable_T.
 */
final public class ParticipantLoader extends TextRecordSource {

    /**
     * Initializes this DAO for use within a known language context.
     * @param model current language settings
     */
    public ParticipantLoader(final LanguageSettings model) {
        super(model, "tVariable_T");
    }

    /**
     * Builds the select for all variables of a language, or for one variable.
     * @param ix language id
     * @param cx variable id, or -1 for all variables
     * @return the SQL text
     */
    protected String readColumn(final int ix, final int cx) { 
        // readRow reads columns 1 to 8 by position, and query() must list the same columns in the
        // same order. cx of -1 or below selects all rows, ordered by id.
        return "SELECT vVariable.fID,vVariable.fLanguage_ID,"
            + "tVariable_T.fLanguage_ID,"
            + "vVariable.fShortText,"
            + "tVariable_T.fShortText,"
            + "vVariable.fLongText,"
            + "tVariable_T.fLongText,"
            + "vVariable.fIsPerson FROM vVariable,"
            + "tVariable_T"
            + " WHERE vVariable.fLanguage_ID=" + ix
            + " AND vVariable.fID=tVariable_T.fID"
            + " AND tVariable_T.fLanguage_ID="
            + super.getLanguageId()
            + ((cx > -1)
            ? " AND vVariable.fID=" + cx
            : " ORDER BY vVariable.fID");
    }


    /**
     * @return the literal string Variable
     */
    protected String getEntityName() {
        return "Variable";
    }


    /**
     * Reads one variable from the current row of a ResultSet. Missing
     * texts in the view's language are taken from the translation.
     * @param statement connection
     * @param resultSet required, never null
     * @param dirty unused
     * @param ignoredRef4 unused
     * @param initializeChildren when true, the translations are attached
     * @return the variable, or the result of attaching its translations
     * @throws java.sql.SQLException pass through JDBCException
     */
    public Object mapRow(final DatabaseConnection statement,
        final ResultSet resultSet, final boolean dirty,
        final boolean ignoredRef4,
        final boolean initializeChildren)
        throws SQLException {
        // Column 4 is the view's short text. When it is null, the language (column 3), short text
        // (5) and long text (7) all come from the translation. The long text follows the short
        // text's nullness, not its own.
        String longText = super.readString(resultSet, 4, false);
        Setting subscription = new Setting(
                resultSet.getInt(1),
                super.getColumnName(resultSet.getInt((longText == null) ? 3 : 2)),
                (longText == null)
                ? StringUtils.toStringOrEmpty((Object) super.readString(resultSet, 5,
                    false)) : longText,
                super.readString(resultSet, (longText == null) ? 7 : 6, false),
                (resultSet.getInt(8) == 1), false);

        if (initializeChildren) {
            return super.readTranslations(statement, subscription, "tVariable_T");
        }

        return subscription;
    }


    /**
     * Select all variables/parameters for the given monitoring object.
     * @param statement connection
     * @param conditions String[language, monitoringObject_ID]
     * @param languageChange unused
     * @return result holding a ChildList of variables, or an error result
     */
    public Result getSpecificData(final DatabaseConnection statement,
        final String[] conditions, final boolean languageChange) {
        Result result = null;
        ChildList list = null;
        String sql = null;

        // Needs at least a language and a monitoring object id.
        if ((conditions == null) || (conditions.length <= 1)) {
            result = super.failWithCode("X6Param01");
        } else {
            // Only the parsed int value of conditions[1] goes into the SQL text.
            int monitoringObject_ID = StringUtils.toInt((Object) conditions[1]);

            sql = (new StringBuffer(768))
                .append("SELECT vVariable.fID,vVariable.fLanguage_ID,tVariable_T.fLanguage_ID,vVariable.fShortText,tVariable_T.fShortText,vVariable.fLongText,tVariable_T.fLongText,vVariable.fIsPerson FROM tMonitoringObjectVariable,vVariable,tVariable_T WHERE tMonitoringObjectVariable.fMonitoringObject_ID=")
                .append(monitoringObject_ID)
                .append(" AND tMonitoringObjectVariable.fVariable_ID=vVariable.fID")
                .append(" AND vVariable.fLanguage_ID=")
                .append(super.getColumnIndex(conditions[0]))
                .append(" AND vVariable.fID=tVariable_T.fID AND tVariable_T.fLanguage_ID=")
                .append(super.getLanguageId())
                .append(" ORDER BY vVariable.fID")
                .toString();
            result = statement.executeQueryWithMode(sql, this, false, false,
                    false);

            // On error the result is returned with its messages and no list.
            if (!result.hasMessages()) {
                list = new ChildList(result.getRowsArray());
                result.data = list;
            }
        }

        return result;
    }
}
