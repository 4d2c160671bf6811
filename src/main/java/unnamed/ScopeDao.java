/*
 * Reads and writes scope records in the tScope table, with their per-language texts in tScope_T,
 * through the TextRecordSource base class. readColumn builds the select whose eight columns mapRow
 * expects. If the translated short text is missing, mapRow switches to the translation-table
 * columns. Deletion is a two-step base-class delete followed by a soft-delete flag. Usage checks
 * look at active processes, and countSets also checks active documents.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ScopeDao extends TextRecordSource {

    public final Object mapRow(DatabaseConnection session, ResultSet set, boolean editable,
            boolean loadAll, boolean withTranslations) throws SQLException {
        // Column 4 is vScope.fShortText; null means there is no text in the requested language.
        String localText = super.readString(set, 4, false);
        // Without a local text the record takes columns 3, 5 and 7 (the tScope_T language, short
        // text and long text) instead of 2, 4 and 6. The deleted flag is true only when column 8
        // equals 1.
        SimpleRecord simpleRecord = new SimpleRecord(set.getInt(1),
                super.getColumnName(set.getInt((localText == null) ? 3 : 2)),
                localText == null ? StringUtils.toStringOrEmpty((Object) super.readString(set, 5, false)) : localText,
                super.readString(set, (localText == null) ? 7 : 6, false), editable, (set.getInt(8) == 1));
        // Translations are loaded only on request; otherwise the plain record is returned.
        return withTranslations ? super.readTranslations(session, simpleRecord, "tScope_T")
                : (Object) simpleRecord;
    }

    /**
     * Returns the process count if it is 1 or more. If no active process uses the scope, it
     * returns the document count instead. For example, 0 processes and 3 documents give 3. An
     * error result from the first query is returned unchanged.
     */
    public final Result countSets(DatabaseConnection connection, int scopeId, int languageId) {
        Result result = connection
                .queryWithCount("SELECT COUNT(*) FROM tProcess,qActiveProcess WHERE tProcess.fScope_ID="
                        + scopeId
                        + " AND tProcess.fID=qActiveProcess.fID");
        if ((!result.hasMessages()) && (StringUtils.toInt(result.data) < 1)) {
            result = connection
                    .queryWithCount("SELECT COUNT(*) FROM tDocument,qActiveDocument WHERE tDocument.fScope_ID="
                            + scopeId
                            + " AND tDocument.fID=qActiveDocument.fID");
        }
        return result;
    }

    public final Result deleteObject(DatabaseConnection connection, int id, String name) {
        // The base-class delete runs first, and its messages stop the soft-delete below.
        Result result = super.deleteElement(connection, "tScope", id, true);
        if (result.hasMessages()) {
            return result;
        }
        // Rows are only flagged with fIsDeleted=1, never removed, so undeleteObject can restore
        // them.
        return connection.execute2("UPDATE tScope SET fIsDeleted=1 WHERE fID=" + id, true);
    }

    protected final String readColumn(int languageId, int id) {
        // Joins the view in the requested language with the translation row in the base language.
        // An id of -1 or less selects every non-deleted scope sorted by short text; any other id
        // selects that single scope, even a deleted one.
        return "SELECT vScope.fID,vScope.fLanguage_ID,tScope_T.fLanguage_ID,vScope.fShortText,"
                + "tScope_T.fShortText,vScope.fLongText,tScope_T.fLongText,vScope.fIsDeleted "
                + "FROM vScope,tScope_T WHERE vScope.fLanguage_ID="
                + languageId
                + " AND vScope.fID=tScope_T.fID AND tScope_T.fLanguage_ID="
                + super.getLanguageId()
                + (id > -1 ? " AND vScope.fID=" + id
                        : " AND vScope.fIsDeleted=0 ORDER BY vScope.fShortText");
    }

    protected final String getOwnerName() {
        // Lists the scope ids that active processes reference.
        return "SELECT tProcess.fScope_ID FROM tProcess,qActiveProcess WHERE tProcess.fID=qActiveProcess.fID";
    }

    protected final String getEntityName() {
        return "Scope";
    }

    /**
     * Lists each active, non-deleted process that uses the scope once, with its id and short text
     * in the given language.
     */
    public final Result getWhereUsed(DatabaseConnection connection, int scopeId, int languageId,
            int kind) {
        // queryDistinct puts "SELECT DISTINCT " in front
        return SearchResultMapper.toEntries(connection
                .queryDistinct("vProcess.fID,vProcess.fShortText FROM vProcess,qActiveProcess WHERE vProcess.fIsDeleted=0"
                        + " AND vProcess.fScope_ID="
                        + scopeId
                        + " AND vProcess.fLanguage_ID="
                        + languageId
                        + " AND vProcess.fID=qActiveProcess.fID"), (byte) 1);
    }

    protected final Result insertObject(DatabaseConnection connection, LocalizedEntity entity) {
        // Inserts the bare row with fIsDeleted=0, then stores the entity's texts through the base
        // class.
        return super.saveTranslatedObject(connection, super.runStatement(connection, "tScope",
                "INSERT INTO tScope (fID,fIsDeleted) VALUES (?,0)"), entity, "tScope");
    }

    public final Result undeleteObject(DatabaseConnection connection, int id, short mode) {
        return super.undeleteElement(connection, "tScope", id, "X0UndoD10");
    }

    /**
     * Registers tScope_T as the translation table that the base class reads and writes.
     */
    public ScopeDao(LanguageSettings settings) {
        super(settings, "tScope_T");
    }
}
