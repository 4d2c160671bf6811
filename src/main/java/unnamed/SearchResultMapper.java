package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads the rows of the search and "where used" lists into TreeNodeDescriptor entries. Every
 * such query selects the same ten columns: the descriptor kind, the id, the label, the detail,
 * the sub-id (count), the sub-label (prefix), the status id (position), the status text (suffix),
 * the version (refId) and the output flag (1 = output).
 *
 * buildSelect gives the select for the referring object kind; callers append their join and
 * filter, each starting with AND (or WHERE for the users and auditors, whose selects have no
 * condition).
 */
public final class SearchResultMapper extends AbstractDbObjectStore {

    public SearchResultMapper(LanguageSettings settings) {
        super(settings);
    }

    /**
     * Builds the select for the objects of the given kind in the given language: 65 processes,
     * 6 documents, 20 chapters, 39 audits, 0 participants, 10 resources, 13 area shapes, 46
     * measures, 30 key figures, 22 users, 44 auditors, any other kind activities (with their process).
     *
     * @param languageId   language of the texts
     * @param kind         kind of the referring objects
     * @param extraTables  further tables for the FROM list, each starting with a comma, or ""
     * @param outputColumn the column (or constant) giving the output flag
     */
    public static String buildSelect(int languageId, int kind, String extraTables, String outputColumn) {
        final StringBuffer sql = new StringBuffer("SELECT ");
        switch (kind) {
            case 65:
                sql.append("1,vProcess.fProcessNode_ID,vProcess.fTitle,NULL,0,NULL,")
                    .append("vProcess.fDocumentStatus_ID,tDocumentStatus_T.fShortText,vProcess.fVersion,")
                    .append(outputColumn)
                    .append(" FROM vProcess,qMaxProcessVersion,tDocumentStatus_T").append(extraTables);
                appendLatestProcess(sql, languageId);
                break;
            case 6:
                sql.append("3,vDocument.fAbstractDocument_ID,vDocument.fTitle,NULL,0,NULL,")
                    .append("vDocument.fDocumentStatus_ID,tDocumentStatus_T.fShortText,vDocument.fVersion,")
                    .append(outputColumn)
                    .append(" FROM vDocument,qMaxDocumentVersion,tDocumentStatus_T").append(extraTables)
                    .append(" WHERE vDocument.fLanguage_ID=").append(languageId)
                    .append(" AND vDocument.fVersion=qMaxDocumentVersion.fVersion")
                    .append(" AND qMaxDocumentVersion.fAbstractDocument_ID=vDocument.fAbstractDocument_ID")
                    .append(" AND vDocument.fDocumentStatus_ID=tDocumentStatus_T.fID")
                    .append(" AND tDocumentStatus_T.fLanguage_ID=").append(languageId);
                break;
            case 20:
                sql.append("4,vChapter.fID,vChapter.fText,NULL,vManual.fID,vManual.fShortText,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM vChapter,tChapterTree,vManual").append(extraTables)
                    .append(" WHERE vChapter.fLanguage_ID=").append(languageId)
                    .append(" AND vChapter.fID=tChapterTree.fChapter_ID")
                    .append(" AND tChapterTree.fManual_ID=vManual.fID")
                    .append(" AND vManual.fLanguage_ID=").append(languageId);
                break;
            case 39:
                sql.append("8,tAudit.fID,tAudit.fIdentifier,tAudit.fDescription,tAudit.fMaxAuditStatus_ID,NULL,")
                    .append("tAudit.fMinAuditStatus_ID,tAuditStatus_T.fShortText,0,")
                    .append(outputColumn)
                    .append(" FROM tAudit,tAuditStatus_T").append(extraTables)
                    .append(" WHERE tAudit.fMinAuditStatus_ID=tAuditStatus_T.fID")
                    .append(" AND tAuditStatus_T.fLanguage_ID=").append(languageId);
                break;
            case 0:
                sql.append("11,vParticipant.fID,vParticipant.fShortText,NULL,0,NULL,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM vParticipant").append(extraTables)
                    .append(" WHERE vParticipant.fLanguage_ID=").append(languageId);
                break;
            case 10:
                sql.append("5,vResource.fID,vResource.fShortText,NULL,0,NULL,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM vResource,tResource").append(extraTables)
                    .append(" WHERE vResource.fLanguage_ID=").append(languageId)
                    .append(" AND tResource.fID=vResource.fID");
                break;
            case 13:
                sql.append("2,vProcessMap.fID,vProcessMap.fName,NULL,vArea.fID,vArea.fName,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM tAreaShape,vArea,vProcessMap").append(extraTables)
                    .append(" WHERE tAreaShape.fArea_ID=vArea.fID")
                    .append(" AND vArea.fLanguage_ID=").append(languageId)
                    .append(" AND vArea.fProcessMap_ID=vProcessMap.fID")
                    .append(" AND vProcessMap.fLanguage_ID=").append(languageId);
                break;
            case 46:
                sql.append("9,tMeasure.fID,tMeasure.fMeasureToTake,tInspection.fProcessText,0,NULL,")
                    .append("tInspection.fAuditStatus_ID,tAuditStatus_T.fShortText,0,")
                    .append(outputColumn)
                    .append(" FROM tMeasure,tInspection,tAuditStatus_T").append(extraTables)
                    .append(" WHERE tMeasure.fInspection_ID=tInspection.fID")
                    .append(" AND tInspection.fAuditStatus_ID=tAuditStatus_T.fID")
                    .append(" AND tAuditStatus_T.fLanguage_ID=").append(languageId);
                break;
            case 30:
                sql.append("7,qKeyFigure.fAbstractKeyFigure_ID,qKeyFigure.fName,NULL,0,NULL,")
                    .append("qKeyFigure.fPosition,NULL,qKeyFigure.fVersion,")
                    .append(outputColumn)
                    .append(" FROM qKeyFigure").append(extraTables)
                    .append(" WHERE qKeyFigure.fLanguage_ID=").append(languageId);
                break;
            case 44:
                // Auditors carry no language either; the name is first and family name, as kind 11 shows it.
                sql.append("11,tAuditor.fID,tAuditor.fFamilyName,tAuditor.fOrganisation,0,tAuditor.fFirstName,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM tAuditor").append(extraTables);
                break;
            case 22:
                // Users carry no language; the caller adds the WHERE clause itself.
                sql.append("6,tUser.fID,tUser.fName,NULL,0,NULL,0,NULL,0,")
                    .append(outputColumn)
                    .append(" FROM tUser").append(extraTables);
                break;
            default:
                // activities (process steps), listed with the process that holds them
                sql.append("0,vProcess.fID,vProcess.fTitle,NULL,tActivity.fID,tActivity_T.fName,")
                    .append("vProcess.fDocumentStatus_ID,tDocumentStatus_T.fShortText,vProcess.fVersion,")
                    .append(outputColumn)
                    .append(" FROM vProcess,qMaxProcessVersion,tDocumentStatus_T,tActivity,tActivity_T")
                    .append(extraTables);
                appendLatestProcess(sql, languageId);
                sql.append(" AND vProcess.fID=tActivity.fProcess_ID")
                    .append(" AND tActivity.fID=tActivity_T.fID")
                    .append(" AND tActivity_T.fLanguage_ID=").append(languageId);
                break;
        }
        // A trailing blank, so a joined condition may also start with "AND" directly.
        return sql.append(' ').toString();
    }

    /** Restricts vProcess to the latest version of each process in the language, with status text. */
    private static void appendLatestProcess(StringBuffer sql, int languageId) {
        sql.append(" WHERE vProcess.fLanguage_ID=").append(languageId)
            .append(" AND vProcess.fVersion=qMaxProcessVersion.fVersion")
            .append(" AND qMaxProcessVersion.fProcessNode_ID=vProcess.fProcessNode_ID")
            .append(" AND vProcess.fDocumentStatus_ID=tDocumentStatus_T.fID")
            .append(" AND tDocumentStatus_T.fLanguage_ID=").append(languageId);
    }

    /**
     * Runs the select and, on success, puts the entries as a ChildList into the result's data.
     */
    public final Result getQuery(DatabaseConnection connection, String sql) {
        final Result result = connection.executeQueryWithMode(sql, this, false, false, false);
        if (!result.hasMessages()) {
            result.data = new ChildList(result.getRowsArray());
        }
        return result;
    }

    /**
     * As getQuery, for a select whose one parameter (?) is the id of the object looked up.
     */
    public final Result getQuery(DatabaseConnection connection, String sql, int id) {
        Result result = new Result();
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            Vector entries = new Vector();
            while (rs.next()) {
                entries.add(mapRow(connection, rs, false, false, false));
            }
            rs.close();
            result.data = new ChildList(entries.toArray());
        } catch (SQLException e) {
            result = DatabaseConnection.errorResult(0L, sql, e);
        }
        return closeStatement(ps, result);
    }

    /**
     * The plain rows of a where-used select (id, label and, where selected, version and status id)
     * as entries of the given descriptor kind (see buildSelect), in a ChildList.
     */
    public static Result toEntries(Result rows, byte kind) {
        Vector list = rows.hasMessages() ? null : rows.getRows();
        if (list != null) {
            Object[] entries = new Object[list.size()];
            for (int i = 0; i < entries.length; i++) {
                Vector row = (Vector) list.elementAt(i);
                entries[i] = new TreeNodeDescriptor(kind, StringUtils.toInt(row.elementAt(0)),
                    StringUtils.toStringOrEmpty(row.elementAt(1)), null, 0, null,
                    row.size() > 3 ? StringUtils.toInt(row.elementAt(3)) : 0, null,
                    row.size() > 2 ? StringUtils.toInt(row.elementAt(2)) : 0, false);
            }
            rows.data = new ChildList(entries);
        }
        return rows;
    }

    public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean flag,
            boolean secondFlag, boolean thirdFlag) throws SQLException {
        return new TreeNodeDescriptor((byte) rs.getInt(1), rs.getInt(2),
            super.readString(rs, 3, false), super.readString(rs, 4, false),
            rs.getInt(5), super.readString(rs, 6, false),
            rs.getInt(7), super.readString(rs, 8, false),
            rs.getInt(9), rs.getInt(10) == 1);
    }

    /** No list of its own: the selects come from the callers. */
    protected final String readColumn(int languageId, int id) {
        return null;
    }

    protected final String getEntityName() {
        return "SearchResult";
    }
}
