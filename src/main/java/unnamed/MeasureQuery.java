package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Database access for measures.
 */
final public class MeasureQuery extends AbstractDbObjectStore {

    public MeasureQuery(final LanguageSettings languageSettings) {
        super(languageSettings);
    }

    /**
     * Read a measure row from the result set.
     * <br><br>
     * The first positive id of columns 7 (audit), 8, 9, 10 (process) and 11 (document)
     * defines what the measure refers to; if none is set, the reference type is 4.
     * The responsible text is built from columns 12 to 14.
     *
     * @param host Database connection.
     * @param result The result set positioned on the row to read.
     * @param isLobProhibited not used here.
     * @param isMappingRequired not used here.
     * @param isAutomaticLobRequired not used here.
     * @return The measure read.
     */
    public final Object mapRow(final DatabaseConnection host, final ResultSet result, final boolean isLobProhibited, final boolean isMappingRequired, final boolean isAutomaticLobRequired) throws SQLException {
        byte target;
        int id;
        String creator;

        target = 0;
        id = result.getInt(7);
        creator = "Audit";

        // The checks run in a fixed order and the first positive id wins. For example, ids 0, 5
        // and 9 in columns 7, 8 and 9 give type 1 with id 5.
        if (id < 1) {
            target = 1;
            id = result.getInt(8);
            creator = "Qualifikation";
        }

        // Type 2 keeps the creator text set for type 1.
        if (id < 1) {
            target = 2;
            id = result.getInt(9);
        }

        if (id < 1) {
            target = 3;
            id = result.getInt(10);
            creator = "Prozess";
        }

        if (id < 1) {
            target = 5;
            id = result.getInt(11);
            creator = "Dokument";
        }

        // With no positive id, the creator is empty and the reference type becomes 4; id keeps the
        // last value read.
        if (id < 1) {
            creator = "";
        }

        // Column 3 is cast to short, and the responsible text joins columns 12 to 14 without
        // separators.
        return new FileEntry(result.getInt(1),
                id,
                id < 1 ? (byte) 4 : target,
                readString(result, 2, false),
                null,
                creator,
                (short) result.getInt(3),
                null,
                StringUtils.toStringOrEmpty((Object) readString(result, 12, false)) + StringUtils.toStringOrEmpty((Object) readString(result, 13, false)) + StringUtils.toStringOrEmpty((Object) readString(result, 14, false)),
                readLong(result, 4, false),
                result.getInt(5),
                readString(result, 6, false));
    }

    /**
     * Get the list of open measures of a user.
     * <br><br>
     * Returns the measures of inspections with an audit status between 30 and 70 (exclusive)
     * that the user is responsible for, directly or via one of the given participants,
     * or that the user created. Afterwards the names of the referenced audits, resources,
     * processes and documents are filled in.
     *
     * @param host Database connection.
     * @param language Language id.
     * @param user User name.
     * @param selectedGroups Comma separated participant ids, can be empty.
     * @return The query result.
     */
    public final Result queryMeasures(final DatabaseConnection host, final int language, final String user, final String selectedGroups) {
        Result answer;
        StringBuffer sql = new StringBuffer(1024);
        List list;
        StringBuffer audits = null;
        StringBuffer users = null;
        StringBuffer participants = null;
        StringBuffer processes = null;
        StringBuffer documents = null;
        StringBuffer list2 = null;
        int size;
        FileEntry measure;
        boolean cache;

        // The column order must match mapRow. Column 7 is the constant 0, so rows from this query
        // never get reference type 0, and the audit name query below never runs.
        sql.append("SELECT "
                + "tMeasure.fID"
                + ",tMeasure.fMeasureToTake"
                + ",tInspection.fInspectionPriority_ID"
                + ",tMeasure.fCompletionDate"
                + ",tInspection.fAuditStatus_ID"
                + ",tAuditStatus_T.fLongText"
                + ",0"
                + ",tInspectionReference.fUserResource_ID"
                + ",tInspectionReference.fParticipantResource_ID"
                + ",tInspectionReference.fProcess_ID"
                + ",tInspectionReference.fDocument_ID"
                + ",tMeasure.fResponsible"
                + ",tParticipant_T.fShortText"
                + ",tMeasure.fResponsibleUser"
                + " FROM tMeasure,tInspection,tAuditStatus,tAuditStatus_T,tInspectionReference,tParticipant_T"
                + " WHERE tMeasure.fInspection_ID=tInspection.fID"
                + " AND tInspection.fAuditStatus_ID=tAuditStatus.fID"
                + " AND tAuditStatus.fID=tAuditStatus_T.fID"
                + " AND tAuditStatus_T.fLanguage_ID=");

        sql.append(language);

        // The status must lie strictly between 30 and 70. Both OR branches repeat this bound, so
        // creators also see only measures in that range.
        sql.append(" AND tInspection.fInspectionReference_ID=tInspectionReference.fID"
                + " AND ((tInspection.fAuditStatus_ID>30 AND tInspection.fAuditStatus_ID<70 AND (tMeasure.fResponsibleUser=");
        // The user name goes in through StringUtils.quote; the group ids go in only after toIdList
        // has parsed each of them as a number.
        sql.append(StringUtils.toSqlString(user));

        // An empty selectedGroups leaves out the participant clause; a non-numeric entry throws
        // NumberFormatException from here.
        String groupIds = StringUtils.isBlank(selectedGroups) ? "" : toIdList(selectedGroups);

        if (groupIds.length() > 0) {
            sql.append(" OR tMeasure.fResponsibleParticipant_ID IN (");
            sql.append(groupIds);
            sql.append(')');
        }

        sql.append(")) OR (tInspection.fAuditStatus_ID>30 AND tInspection.fAuditStatus_ID<70 AND tMeasure.fCreateUser=");
        sql.append(StringUtils.toSqlString(user));
        sql.append("))");

        sql.append(" AND tMeasure.fResponsibleParticipant_ID=tParticipant_T.fID AND tParticipant_T.fLanguage_ID=");
        sql.append(language);

        answer = host.executeQueryWithMode(sql.toString(), this, false, true, false);
        // Names are filled in only when the query returned rows without messages.
        list = answer.hasMessages() ? null : answer.getRows();
        size = list == null ? 0 : list.size();

        if (size > 0) {
            audits = new StringBuffer();
            users = new StringBuffer();
            participants = new StringBuffer();
            processes = new StringBuffer();
            documents = new StringBuffer();

            // collect the referenced ids per reference type
            for (int i = 0; i < size; i++) {
                measure = (FileEntry) list.get(i);
                cache = false;

                // The cases follow the reference types set in mapRow; type 4 has no referenced
                // entity and is skipped.
                switch (measure.keyIndex) {
                    case 0:
                        list2 = audits;
                        cache = true;
                        break;
                    case 3:
                        list2 = processes;
                        cache = true;
                        break;
                    case 1:
                        list2 = users;
                        cache = true;
                        break;
                    case 2:
                        list2 = participants;
                        cache = true;
                        break;
                    case 5:
                        list2 = documents;
                        cache = true;
                        break;
                }

                if (cache != false) {
                    if (list2.length() > 0) {
                        list2.append(',');
                    }

                    // Ids are appended once per measure, so an IN list may repeat an id, which
                    // does not change the query result.
                    list2.append(measure.group);
                }
            }

            if (audits.length() > 0) {
                // Each name query returns five columns, padded with NULL where needed: the id, a
                // title and three name parts, as fillNames expects.
                fillNames(list, host.query("SELECT fID,fDescription,NULL,NULL,NULL FROM tAudit WHERE fID IN (" + audits + ')'), (byte) 0);
            }

            if (users.length() > 0) {
                fillNames(list, host.query("SELECT tUserResource.fID,tResource_T.fShortText"
                        + ",tUser.fSalutation,tUser.fFirstName,tUser.fFamilyName"
                        + " FROM tUserResource,tResource,tResource_T,tUser"
                        + " WHERE tUserResource.fID IN (" + users + ')'
                        + " AND tUserResource.fResource_ID=tResource.fID"
                        + " AND tResource.fID=tResource_T.fID"
                        + " AND tResource_T.fLanguage_ID=" + language
                        + " AND tUserResource.fUser_ID=tUser.fID"), (byte) 1);
            }

            if (participants.length() > 0) {
                // For participants the fourth column is the name and the fifth is NULL, so
                // fillNames shows the name in parentheses.
                fillNames(list, host.query("SELECT tParticipantResource.fID,tResource_T.fShortText"
                        + ",vParticipant.fShortText,tParticipantResource.fName,NULL"
                        + " FROM tParticipantResource,tResource,tResource_T,vParticipant"
                        + " WHERE tParticipantResource.fID IN (" + participants + ')'
                        + " AND tParticipantResource.fResource_ID=tResource.fID"
                        + " AND tResource.fID=tResource_T.fID"
                        + " AND tResource_T.fLanguage_ID=" + language
                        + " AND tParticipantResource.fParticipant_ID=vParticipant.fID"
                        + " AND vParticipant.fLanguage_ID=" + language), (byte) 2);
            }

            if (processes.length() > 0) {
                fillNames(list, host.query("SELECT fID,fTitle,NULL,NULL,NULL"
                        + " FROM tProcess_T"
                        + " WHERE fID IN (" + processes + ')'
                        + " AND fLanguage_ID=" + language), (byte) 3);
            }

            if (documents.length() > 0) {
                fillNames(list, host.query("SELECT fID,fTitle,NULL,NULL,NULL"
                        + " FROM tDocument_T"
                        + " WHERE fID IN (" + documents + ')'
                        + " AND fLanguage_ID=" + language), (byte) 5);
            }
        }

        return answer;
    }

    /**
     * Fill in the names of the referenced entities.
     * <br><br>
     * Each result row holds the id, a title and up to three name parts. They are written
     * to every measure of the given reference type that refers to that id.
     *
     * @param list The measures, can be null.
     * @param host The result of the name query.
     * @param base The reference type the query was made for.
     */
    private static void fillNames(final List list, final Result host, final byte base) {
        int listSize;
        int columnCount;
        FileEntry entry;
        List column;
        int type;

        listSize = list == null ? 0 : list.size();

        List rows;

        // Nothing is filled when the name query reported messages or when there are no measures.
        rows = host.hasMessages() || listSize == 0 ? null : host.getRows();
        columnCount = rows == null ? 0 : rows.size();

        for (int row = 0; row < columnCount; row++) {
            column = (List) rows.get(row);
            // Column 0 holds the referenced id. It is checked against the id and reference type of
            // every measure, so one result row can name several measures.
            type = StringUtils.toInt(column.get(0));

            for (int index = 0; index < listSize; index++) {
                entry = (FileEntry) list.get(index);

                if (type == entry.group) {
                    if (base == entry.keyIndex) {
                        String middle;
                        String last;

                        entry.path = StringUtils.toTrimmedString(column.get(1));
                        middle = StringUtils.toTrimmedString(column.get(3));
                        last = StringUtils.toTrimmedString(column.get(4));
                        // The owner is part 2 followed by the other parts. "A", "B", "C" gives "A
                        // B C"; "A", "B", null gives "A (B)"; "A", null, "C" gives "A C"; with
                        // both null it is just "A".
                        entry.owner = StringUtils.toStringOrEmpty(column.get(2)) + (last == null ? (middle == null ? "" : " (" + middle + ')') : middle == null ? " " + last : " " + middle + ' ' + last);
                    }
                }
            }
        }
    }

    /**
     * Convert a comma separated list of ids into a list of numbers separated by commas.
     *
     * @param ids Comma separated ids.
     * @return The ids as numbers, separated by commas.
     * @throws NumberFormatException if an entry is not a number.
     */
    private static String toIdList(final String ids) {
        StringBuffer buffer = new StringBuffer();
        String[] parts = ids.split(",");

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();

            if (part.length() > 0) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }

                // Each trimmed, non-empty entry must parse as a long. For example, " 12, 5,,7"
                // becomes "12,5,7", while "12,x" throws.
                buffer.append(Long.parseLong(part));
            }
        }

        return buffer.toString();
    }

    protected final String readColumn(final int column, final int row) {
        return null;
    }

    protected final String getEntityName() {
        return "Measure";
    }
}
