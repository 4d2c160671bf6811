/*
 * Reads and writes one kind of detail row belonging to tInspection, chosen by the kind byte: 1
 * risks, 2 sequence entries, 3 documents, 4 resources, 5 key figures, anything else participants.
 * readColumn builds the SELECT that joins the detail table to tInspection, mapRow turns each
 * result row into the matching object, and bindInsertRows writes a NamedNode's items through one
 * reused INSERT statement. The column numbers read in mapRow follow the SELECT lists in
 * readColumn, and the parameter numbers in bindInsertRows follow the INSERT lists, so a column
 * added to one must be added at the same position in its partner.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class InspectionDetailSql extends AbstractDbObjectStore {

    /**
     * Fixed per instance, and every method switches on it. In mapRow kind 2 shares the
     * LabeledValue branch with participants, while readColumn and bindInsertRows give it its own
     * table.
     */
    private final byte kind;

    public InspectionDetailSql(LanguageSettings ctx, byte type) {
        super(ctx);
        kind = type;
    }

    /**
     * Column 1 of every query is tInspection.fID, so each mapped object comes back wrapped in an
     * IndexedRow carrying its parent inspection id.
     */
    public final Object mapRow(DatabaseConnection dbc, ResultSet rs,
                               boolean insertForNew, boolean nullify, boolean insertForUndelete) throws SQLException {
        CloneableBase target = null;
        switch (kind) {
            // Risk columns: 2-7 the risk and measure texts, 8 grade, 9-10 IMS id and text, 13
            // responsible, 14 responsible type, 15-16 limits, 17 unit, 18 interval, 19 period,
            // 20-21 probability and maximum loss, 22 currency.
            case 1:
                // The responsible type decides where the responsible text goes: 0 puts it in an
                // early constructor slot, 2 in a later slot, and 1 into setTitle. For example,
                // type 1 with "QA" leaves both constructor slots null and sets the title to "QA".
                // Any other type stores the text nowhere.
                int pos = rs.getInt(14);
                String title = super.readString(rs, 13, false);
                // -1 fills the slots that have no column in this query; the grade from column 8 is
                // cast to byte.
                RiscActivity riskRecord = new RiscActivity(-1, rs
                        .getInt(9), super.readString(rs, 10, false), (byte) rs
                        .getInt(8), super.readString(rs, 2, false), super.readString(rs, 3,
                        true), super.readString(rs, 4, false), super.readString(rs, 5,
                        true), super.readString(rs, 6, false), super.readString(rs, 7,
                        true), -1, -1, rs.getDouble(15), rs.getDouble(16), -1, rs
                        .getDouble(18), -1, (pos == 0) ? title : null, -1,
                        (pos == 2) ? title : null, rs.getDouble(20), rs.getDouble(21), -1);
                riskRecord.setTitle((pos == 1) ? title : null);
                // Unit, period and currency come from columns 17, 19 and 22 and are set after
                // construction, each with a -1 id.
                riskRecord.setUnit(-1, super.readString(rs, 17, false), false);
                riskRecord.setPeriod(-1, super.readString(rs, 19, false));
                riskRecord.setCurrency(-1, super.readString(rs, 22, false),
                        false);
                target = riskRecord;
                break;
            // Document columns: 3 output flag (1 means output), 4 title, 5 path, 6 system type, 7
            // system, 8 IMS, 9 type, 10 action, 11 archive information.
            case 3:
                ActivityDocument document = new ActivityDocument(-1, 0,
                        super.readString(rs, 4, false));
                // fIsActivity 0 marks the document deleted. This matches bindInsertRows, which
                // writes 0 for a deleted document and 1 otherwise.
                document.deleted = rs.getInt(2) == 0;
                document.setOutput(rs.getInt(3) == 1);
                document.setPathAndSystem(super.readString(rs, 5, true), super.readString(rs, 7, false), rs
                        .getInt(6), false);
                document.setIms(-1, super.readString(rs, 8, false));
                document.setType(-1, super.readString(rs, 9, false), false);
                document.setAction(-1, super.readString(rs, 10, false), false);
                document.setArchive(super.readString(rs, 11, false));
                target = document;
                break;
            case 4:
                // Resource columns: 2 activity flag (0 means deleted, passed last), 3 output flag,
                // 4 resource, 5 quantity, 6 category, 7 type, 8 unit.
                target = new Attribute(-1, -1, super.readString(rs, 4, false), false, rs.getInt(3) == 1, rs
                        .getDouble(5), super.readString(rs, 6, false), super.readString(rs, 7, false), super.readString(rs, 8, false), rs.getInt(2) == 0);
                break;
            case 5:
                // Key figure columns: 2 activity flag (0 means deleted), 3 name, 4 IMS, 5 type, 6
                // valid-from read as a long, 7 relevance, 8 target value, 9 global target, 10
                // unit.
                target = new KeyFigureReference(-1, super.readString(rs,
                        3, false), super.readString(rs, 4, false), super
                        .readString(rs, 5, false), rs.getInt(7), rs
                        .getDouble(8), 0, rs.getInt(2) == 0, AbstractDbObjectStore
                        .readLong(rs, 6, false), false, super.readString(rs, 10, false), rs
                        .getDouble(9), 0, 0);
                break;
            default:
                // Sequence rows (kind 2) map fIsAncestor 0 to level 0 and any other value to -1.
                // bindInsertRows writes level 0 as 0 and any other level as 1, so an ancestor row
                // keeps its flag across a save and reload. Participant rows keep the function id
                // as the level, cast to byte so only its low 8 bits remain.
                target = new LabeledValue((kind == 2) ? ((rs.getInt(2) == 0) ? (byte) 0 : -1) : (byte) rs.getInt(2), super.readString(rs, 3, false), super.readString(rs, 4, false));
                break;
        }
        return new IndexedRow(rs.getInt(1), target);
    }

    /**
     * count is an audit id. When it is above -1, only inspections of that audit match; for
     * example, 7 appends " AND tInspection.fAudit_ID=7". A value of -1 adds no filter and returns
     * detail rows of every inspection. Each query lists tInspection.fID first and orders by the
     * detail table's own fID.
     */
    protected final String readColumn(int datesOnly, int count) {
        String tableName = "tInspection";
        String alias1 = count > -1 ? (" AND " + tableName + ".fAudit_ID=" + count)
                : "";
        // The join is written in the WHERE clause, so inspections with no detail rows produce no
        // rows at all.
        switch (kind) {
            case 1:
                String riscDetailQuery = "SELECT " + tableName
                        + ".fID,tInspectionRisc.fRisc,"
                        + "tInspectionRisc.fRiscLong,"
                        + "tInspectionRisc.fPreventionMeasure,"
                        + "tInspectionRisc.fPreventionMeasureLong,"
                        + "tInspectionRisc.fAdjustmentMeasure,"
                        + "tInspectionRisc.fAdjustmentMeasureLong,"
                        + "tInspectionRisc.fActivityRiscGrade_ID,"
                        + "tInspectionRisc.fIMSID,tInspectionRisc.fIMS,"
                        + "tInspectionRisc.fActivityRiscAttribute,"
                        + "tInspectionRisc.fActivityRiscType," + "tInspectionRisc.fResponsible,"
                        + "tInspectionRisc.fResponsibleType,"
                        + "tInspectionRisc.fCriticalValueLow,"
                        + "tInspectionRisc.fCriticalValueHigh,"
                        + "tInspectionRisc.fUnit," + "tInspectionRisc.fControlInterval,"
                        + "tInspectionRisc.fPeriod,"
                        + "tInspectionRisc.fOccurrenceProbability,"
                        + "tInspectionRisc.fMaximumLoss,"
                        + "tInspectionRisc.fCurrency FROM "
                        + "tInspectionRisc," + "" + tableName + " WHERE "
                        + "tInspectionRisc.fInspection_ID=" + tableName + ".fID" + alias1 + " "
                        + "ORDER BY tInspectionRisc.fID";
                return riscDetailQuery;
            case 2:
                String sequenceQuery = "SELECT " + tableName
                        + ".fID," + "tInspectionSequence.fIsAncestor,"
                        + "tInspectionSequence.fRelatedActivity,"
                        + "tInspectionSequence.fText FROM "
                        + "tInspectionSequence," + "" + tableName + " WHERE "
                        + "tInspectionSequence.fInspection_ID=" + tableName + ".fID" + alias1
                        + " " + "ORDER BY " + "tInspectionSequence.fID";
                return sequenceQuery;
            case 3:
                String documentQuery = "SELECT " + tableName + ".fID,"
                        + "tInspectionDocument.fIsActivity,"
                        + "tInspectionDocument.fIsOutput,"
                        + "tInspectionDocument.fTitle,"
                        + "tInspectionDocument.fPath,"
                        + "tInspectionDocument.fSystemType,"
                        + "tInspectionDocument.fSystem,"
                        + "tInspectionDocument.fIMS,"
                        + "tInspectionDocument.fType,"
                        + "tInspectionDocument.fAction,"
                        + "tInspectionDocument.fArchiveInformation FROM "
                        + "tInspectionDocument," + "" + tableName + " WHERE "
                        + "tInspectionDocument.fInspection_ID=" + tableName + ".fID" + alias1 + " " + "ORDER BY " + "tInspectionDocument.fID";
                return documentQuery;
            case 4:
                String resourceQuery = "SELECT " + tableName + ".fID,"
                        + "tInspectionResource.fIsActivity,"
                        + "tInspectionResource.fIsOutput,"
                        + "tInspectionResource.fResource,"
                        + "tInspectionResource.fQuantity,"
                        + "tInspectionResource.fCategory,"
                        + "tInspectionResource.fType,"
                        + "tInspectionResource.fUnit FROM "
                        + "tInspectionResource," + "" + tableName + " WHERE "
                        + "tInspectionResource.fInspection_ID=" + tableName + ".fID" + alias1
                        + " " + "ORDER BY " + "tInspectionResource.fID";
                return resourceQuery;
            case 5:
                String keyFigureQuery = "SELECT " + tableName + ".fID,"
                        + "tInspectionKeyFigure.fIsActivity,"
                        + "tInspectionKeyFigure.fKeyFigure,"
                        + "tInspectionKeyFigure.fIMS,"
                        + "tInspectionKeyFigure.fType,"
                        + "tInspectionKeyFigure.fValidFrom,"
                        + "tInspectionKeyFigure.fKeyFigureRelevance_ID,"
                        + "tInspectionKeyFigure.fTargetValue,"
                        + "tInspectionKeyFigure.fGlobalTarget,"
                        + "tInspectionKeyFigure.fUnit FROM " + "tInspectionKeyFigure,"
                        + "" + tableName + " WHERE "
                        + "tInspectionKeyFigure.fInspection_ID=" + tableName + ".fID" + alias1
                        + " " + "ORDER BY " + "tInspectionKeyFigure.fID";
                return keyFigureQuery;
            default:
                String participantQuery = "SELECT " + tableName + ".fID,"
                        + "tInspectionParticipant.fParticipantFunction_ID,"
                        + "tInspectionParticipant.fParticipant,"
                        + "tInspectionParticipant.fText FROM "
                        + "tInspectionParticipant," + "" + tableName + " WHERE "
                        + "tInspectionParticipant.fInspection_ID=" + tableName + ".fID" + alias1 + " " + "ORDER BY tInspectionParticipant.fID";
                return participantQuery;
        }
    }

    /**
     * Binds and executes one INSERT per item of typedList, returning the statement so the caller
     * can reuse or close it. A firstStatement passed in is used as is and must already have been
     * prepared with this kind's INSERT text. Otherwise a statement is prepared only when there is
     * at least one item.
     */
    protected final PreparedStatement bindInsertRows(DatabaseConnection device, PreparedStatement firstStatement, NamedNode typedList, int referenceId)
            throws SQLException {
        String sql, target;
        int total;
        PreparedStatement statement = firstStatement;
        // A null typedList routes to the default branch with a count of zero, so nothing is
        // prepared or executed and firstStatement is returned unchanged.
        switch (typedList == null ? -1 : kind) {
            case 1:
                // Each kind counts, and later reads, its own array of the NamedNode: handles,
                // slots, bindings, children, links or attributes.
                total = (typedList == null) ? 0 : typedList.getHandleCount();
                // fID and fInspection_ID come first, so item fields start at parameter 3; the
                // number of placeholders must equal the 23 listed columns.
                sql = "INSERT INTO " + (target = "tInspectionRisc")
                        + " (fID,fInspection_ID," + "fRisc,fRiscLong,"
                        + "fPreventionMeasure," + "fPreventionMeasureLong,"
                        + "fAdjustmentMeasure,"
                        + "fAdjustmentMeasureLong,"
                        + "fActivityRiscGrade_ID," + "fIMSID,fIMS,"
                        + "fActivityRiscAttribute," + "fActivityRiscType,"
                        + "fResponsible,fResponsibleType,"
                        + "fCriticalValueLow," + "fCriticalValueHigh,"
                        + "fUnit,fControlInterval," + "fPeriod,"
                        + "fOccurrenceProbability," + "fMaximumLoss,"
                        + "fCurrency) " + "VALUES "
                        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?)";
                break;
            case 2:
                total = (typedList == null) ? 0 : typedList.getSlotCount();
                sql = "INSERT INTO " + (target = "tInspectionSequence")
                        + " (fID,fInspection_ID,"
                        + "fIsAncestor,fRelatedActivity,fText) VALUES "
                        + "(?,?,?,?,?)";
                break;
            case 3:
                total = (typedList == null) ? 0 : typedList.getBindingCount();
                sql = "INSERT INTO " + (target = "tInspectionDocument")
                        + " (fID,fInspection_ID,"
                        + "fIsActivity,fIsOutput,fTitle,fPath," + "fSystemType,fSystem,fIMS,"
                        + "fType,fAction,fArchiveInformation" + ") VALUES (?,?,?,"
                        + "?,?,?,?,?,?,?,?,?)";
                break;
            case 4:
                total = (typedList == null) ? 0 : typedList.getChildCount();
                sql = "INSERT INTO " + (target = "tInspectionResource")
                        + " (" + "fID,fInspection_ID,"
                        + "fIsActivity,fIsOutput,fResource,fQuantity,"
                        + "fCategory,fType,fUnit) VALUES (?,?,?,?,"
                        + "?,?,?,?,?)";
                break;
            case 5:
                total = (typedList == null) ? 0 : typedList.getLinkCount();
                sql = "INSERT INTO " + (target = "tInspectionKeyFigure")
                        + " (fID,fInspection_ID," + "fIsActivity,fKeyFigure,fIMS,"
                        + "fType,fValidFrom," + "fKeyFigureRelevance_ID,"
                        + "fTargetValue,fGlobalTarget," + "fUnit) VALUES "
                        + "(?,?,?,?,?,?,?,?,?,?,?)";
                break;
            default:
                total = (typedList == null) ? 0 : typedList.getAttributeCount();
                sql = "INSERT INTO " + (target = "tInspectionParticipant")
                        + " (fID,fInspection_ID,"
                        + "fParticipantFunction_ID,fParticipant," + "fText) VALUES "
                        + "(?,?,?,?,?)";
                break;
        }
        Result updates = null;
        boolean completed = false;
        try {
        if (total > 0) {
            if (statement == null) {
                statement = device.prepareStatement(sql);
            }
            // The inspection id is bound once before the loop: referenceId when above -1, else
            // typedList.kind. JDBC PreparedStatement parameter values stay set across executions,
            // so each row only rebinds parameters 3 onward.
            statement.setInt(2, (referenceId > -1) ? referenceId
                    : typedList.kind);
        }
        // When total is 0 the body never runs, so a statement that was never prepared is never
        // used.
        for (int offset = 0; offset < total; offset++) {
            switch (kind) {
                case 1:
                    // Text fields go through setStringParam and the long variants through
                    // setTextParam. The numbers match the INSERT list above; for example,
                    // parameter 10 is fIMSID.
                    RiscActivity item = typedList.handles[offset];
                    super.setStringParam(statement, item.getRisc(), 3);
                    super.setTextParam(statement, item.getRiscLong(), 4);
                    super.setStringParam(statement, item.getMeasure(), 5);
                    super.setTextParam(statement, item.getMeasureLong(), 6);
                    super.setStringParam(statement, item.getAdjustmentMeasure(), 7);
                    super.setTextParam(statement, item
                            .getAdjustmentMeasureLong(), 8);
                    // The grade is clamped to zero before the byte cast, so -1 is stored as 0.
                    statement.setByte(9, (byte) Math.max(0, item.getFmea()));
                    statement.setInt(10, item.getIms());
                    super.setStringParam(statement, item.getImsText(), 11);
                    super.setStringParam(statement, item.getAttribute(), 12);
                    super.setStringParam(statement, item.getType(), 13);
                    // fResponsible stores description, title and name concatenated with no
                    // separator.
                    String responsibleJoined = StringUtils.toStringOrEmpty(
                            (Object) item.getDescription()) + StringUtils.toStringOrEmpty((Object) item.getTitle()) + StringUtils.toStringOrEmpty(
                            (Object) item.getName());
                    super.setStringParam(statement, responsibleJoined, 14);
                    // Responsible type is 1 when getCount() is positive, else 0 when getName() is
                    // null, else 2. For example, a count of 0 with a name set writes 2.
                    statement.setInt(15, (item.getCount() > 0) ? 1 : (item
                            .getName() == null) ? 0 : 2);
                    statement.setDouble(16, item.getLimitLow());
                    statement.setDouble(17, item.getLimitHigh());
                    super.setStringParam(statement, item.getUnit(), 18);
                    statement.setDouble(19, item.getControlInterval());
                    super.setStringParam(statement, item.getPeriod(), 20);
                    statement.setDouble(21, item
                            .getOccurrenceProbability());
                    statement.setDouble(22, item.getPossibleMaximumLoss());
                    super.setStringParam(statement, item.getCurrency(), 23);
                    break;
                case 2:
                    LabeledValue attribute = typedList.slots[offset];
                    // Any level other than 0, including the -1 produced by mapRow, is written as
                    // 1.
                    statement.setByte(3, (attribute.level == 0) ? (byte) 0
                            : (byte) 1);
                    super.setStringParam(statement, attribute.label, 4);
                    super.setStringParam(statement, attribute.value, 5);
                    break;
                case 3:
                    ActivityDocument doc = typedList.bindings[offset];
                    // Deleted items are written with fIsActivity 0, the inverse flag that mapRow
                    // reads back.
                    statement.setByte(3, doc.deleted ? (byte) 0 : (byte) 1);
                    statement.setByte(4, doc.output ? (byte) 1 : (byte) 0);
                    super.setStringParam(statement, doc.title, 5);
                    super.setTextParam(statement, doc.documentPath, 6);
                    statement.setInt(7, doc.systemType);
                    super.setStringParam(statement, doc.system, 8);
                    super.setStringParam(statement, doc.ims, 9);
                    super.setStringParam(statement, doc.type, 10);
                    super.setStringParam(statement, doc.action, 11);
                    super.setStringParam(statement, doc.archive, 12);
                    break;
                case 4:
                    // Resources use the same deleted and output byte encoding as documents.
                    Attribute resource = typedList.children[offset];
                    statement.setByte(3, resource.deleted ? (byte) 0
                            : (byte) 1);
                    statement.setByte(4, resource.output ? (byte) 1 : (byte) 0);
                    super.setStringParam(statement, resource.resource, 5);
                    statement.setDouble(6, resource.quantity);
                    super.setStringParam(statement, resource.category, 7);
                    super.setStringParam(statement, resource.type, 8);
                    super.setStringParam(statement, resource.unit, 9);
                    break;
                case 5:
                    KeyFigureReference keyFigure = typedList.links[offset];
                    statement.setByte(3, keyFigure.deleted ? (byte) 0
                            : (byte) 1);
                    super.setStringParam(statement, keyFigure.name, 4);
                    super.setStringParam(statement, keyFigure.ims, 5);
                    super.setStringParam(statement, keyFigure.type, 6);
                    super.setDateParamInternal(statement, keyFigure.validFrom, 7,
                            false);
                    statement.setInt(8, keyFigure.relevance);
                    statement.setDouble(9, keyFigure.targetValue);
                    statement.setDouble(10, keyFigure.globalTarget);
                    super.setStringParam(statement, keyFigure.unit, 11);
                    break;
                default:
                    LabeledValue participant = typedList.attributes[offset];
                    // Participant level is written unchanged, so it matches the byte read back in
                    // mapRow.
                    statement.setByte(3, participant.level);
                    super.setStringParam(statement, participant.label, 4);
                    super.setStringParam(statement, participant.value, 5);
                    break;
            }
            // updates is passed back in on each call so results accumulate. As soon as it holds
            // any message, the loop stops with an SQLException joining them; the rows before it
            // have already been executed.
            updates = AbstractDbObjectStore.executeStatement(device, target,
                    statement, sql, updates);
            if (updates.hasMessages()) {
                throw new SQLException(StringUtils.joinWithBr(updates.messages));
            }
        }
        completed = true;
        } finally {
            // On failure only a statement prepared in this call is closed; the caller's
            // firstStatement is left to the caller. On success the returned statement belongs to
            // the caller.
            if (!completed && statement != null && statement != firstStatement) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                    // the original exception is propagated
                }
            }
        }
        return statement;
    }

    /**
     * Names the same parent table that every query here joins to.
     */
    protected final String getEntityName() {
        return "tInspection";
    }
}
