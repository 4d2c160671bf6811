/*
 * Maps audit rows from the database into objects and writes them back. mapRow builds one of three
 * shapes from the current row: a full AuditData, filled from the 39 columns that readColumn
 * selects for one audit and then from follow-up queries on the connection; a VersionEntry from
 * eleven columns; or an AuditEntry from fourteen. getObject, getSpecificData and getAllObjects
 * build or pick the SQL and pass it to the connection or to base-class helpers. saveObject and
 * deleteObject run their statements inside synchronized(this) with auto-commit off, so all steps
 * commit or roll back together. Each step returns a Result, and a later step runs only while no
 * earlier Result carries messages.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class AuditStore extends AbstractDbObjectStore {

    /**
     * Used only by mapRow's full load, which attaches the audit's documents through it.
     */
    private final ActivityDocumentLoader loader; // for persisted documents
    
    public AuditStore(LanguageSettings settings, ActivityDocumentLoader loader) {
        super(settings);
        this.loader = loader;
    }

    /**
     * The flags choose the shape, and loadSub takes precedence over loadTail. Any message in a
     * follow-up query during a full load is raised as an SQLException, so the caller never gets a
     * partly filled AuditData back.
     */
    public final Object mapRow(DatabaseConnection dbCon, ResultSet rs, boolean loadTail, boolean loadSub, boolean loadExternal) throws SQLException {
        CloneableBase instance;
        if (loadSub) { // complete audit along with its process nodes, manuals, auditors and documents
            AuditData audit;
            NamedItem processNode, manual;
            // Fill the basic part (columns 21 and 22 hold description and identifier)
            int languageID = rs.getInt(2);
            instance = audit = new AuditData(rs.getInt(1), super.getColumnName(languageID), super.readString(rs, 22, false), super.readString(rs, 21, false));
            // audit group
            int auditGroupID = rs.getInt(3);
            String auditGroupName = super.readString(rs, 4, false);
            // The group id and name are copied only when the id differs from the value the new
            // object already holds. The IMS and type names below are stored whatever the id
            // comparison gives.
            if (audit.depth != auditGroupID) {
                audit.depth = auditGroupID;
                audit.hint = auditGroupName;
            }
            // IMS
            int imsID = rs.getInt(5);
            String imsName = super.readString(rs, 6, false);
            if (audit.level != imsID) {
                audit.level = imsID;
            }
            audit.label = imsName;
            // audit type
            int typeID = rs.getInt(7);
            String typeName = super.readString(rs, 8, false);
            if (audit.count != typeID) {
                audit.count = typeID;
            }
            audit.text = typeName;
            // audit category
            int categoryID = rs.getInt(9);
            String categoryName = super.readString(rs, 10, false);
            if (audit.flags != categoryID) {
                audit.flags = categoryID;
                audit.reference = categoryName;
            }
            // repeat audit flag
            int active = rs.getInt(11);
            // Only the value 1 counts as true. Zero, 2 or any other value gives false.
            audit.active = active == 1 ? true : false;
            // audit dates: target date, actual start and end date
            long targetDate = super.readLong(rs, 12, false);
            audit.modifiedAt = targetDate;
            long startDate = super.readLong(rs, 13, false);
            audit.createdAt = startDate;
            long endDate = super.readLong(rs, 14, false);
            audit.expiresAt = endDate;
            //  audit lifecycle status: minimum, maximum audit status
            audit.maxSize = rs.getInt(15);
            audit.minSize = rs.getInt(16);
            long kickOffDate = super.readLong(rs, 17, false);
            audit.updatedAt = kickOffDate;
            String kickOffParticipants = super.readString(rs, 18, false);
            audit.summary = kickOffParticipants;
            long closeMeetingDate = super.readLong(rs, 19, false);
            audit.weight = closeMeetingDate;
            String closeMeetingParticipants = super.readString(rs, 20, false);
            audit.owner = closeMeetingParticipants;
            // target, norm element, other content, creator, releaser, completor and their dates
            String target = super.readString(rs, 23, false);
            audit.subtitle = target;
            String normElement = super.readString(rs, 24, false);
            audit.tag = normElement;
            String otherContent = super.readString(rs, 25, false);
            audit.color = otherContent;
            String creator = super.readString(rs, 26, false);
            audit.link = creator;            
            long created = super.readLong(rs, 27, false);
            audit.startTime = created;
            String releaser = super.readString(rs, 28, false);
            audit.image = releaser;
            long released = super.readLong(rs, 29, false);
            audit.endTime = released;
            String completor = super.readString(rs, 30, false);
            audit.icon = completor;
            long completed = super.readLong(rs, 31, false);
            audit.duration = completed;            
            // input unit
            int inputUnitID = rs.getInt(32);
            String inputUnitName = super.readString(rs, 33, false);
            audit.type = inputUnitID;
            audit.value = inputUnitName;
            // the target input of the audit, the actual audit input, the actual measure input
            double targetInput = rs.getDouble(34);
            audit.scaleX = targetInput;
            double input = rs.getDouble(35);
            audit.scaleY = input;
            // Negative stored values are clamped, so -2.5 becomes 0.0, while 3.0 stays 3.0.
            double consumption = Math.max(0.0d, rs.getDouble(36));
            audit.rotation = consumption;
            // references to last, next and repeat audit
            audit.alignment = rs.getInt(37);
            audit.group = rs.getInt(38);
            audit.priority = rs.getInt(39);
            
            // Stays null until the first follow-up query runs. A null here means "nothing has
            // failed yet" in each guard below.
            Result auxRes = null;
            // optional reference to the last audit of an audit sequence
            Vector auxVec;
            // The id in column 37 points to another audit. For that audit, its target date is
            // stored in milliseconds and its identifier as a string. With no matching row, both
            // fields keep the values the object already has.
            if (audit.alignment > 0) {
                StringBuffer dmlBuffer = new StringBuffer("SELECT fTargetDate,fIdentifier FROM tAudit WHERE fID=");
                dmlBuffer.append(audit.alignment);
                auxVec = (auxRes = dbCon.query(dmlBuffer.toString())).getRows();
                if (auxVec != null && !auxVec.isEmpty()) {
                    Vector referenceVec = (Vector)auxVec.elementAt(0);
                    audit.sequence = StringUtils.toMillis(referenceVec.elementAt(0));
                    audit.extra = StringUtils.toStringOrEmpty(referenceVec.elementAt(1));
                }
            }
            // Each linked-audit lookup runs only if the previous lookup, when there was one,
            // produced no messages.
            if (auxRes == null || !auxRes.hasMessages()) {
                // optional reference to the next audit of an audit sequence
                if (audit.group > 0) {
                    StringBuffer dmlBuffer = new StringBuffer("SELECT fTargetDate,fIdentifier FROM tAudit WHERE fID=");
                    dmlBuffer.append(audit.group);
                    auxVec = (auxRes = dbCon.query(dmlBuffer.toString())).getRows();
                    if (auxVec != null && !auxVec.isEmpty()) {
                        Vector refVec = (Vector)auxVec.elementAt(0);
                        audit.version = StringUtils.toMillis(refVec.elementAt(0));
                        audit.font = StringUtils.toStringOrEmpty(refVec.elementAt(1));
                    }
                }
            }
            if (auxRes == null || !auxRes.hasMessages()) {
                // optional reference to the repeat audit
                if (audit.priority > 0) {
                    StringBuffer dmlBuffer = new StringBuffer("SELECT fTargetDate,fIdentifier FROM tAudit WHERE fID=");
                    dmlBuffer.append(audit.priority);
                    auxVec = (auxRes = dbCon.query(dmlBuffer.toString())).getRows();
                    if (auxVec != null && !auxVec.isEmpty()) {
                        Vector refVec = (Vector)auxVec.elementAt(0);
                        audit.stamp = StringUtils.toMillis(refVec.elementAt(0));
                        audit.url = StringUtils.toStringOrEmpty(refVec.elementAt(1));
                    }
                }
            }
            // The joins keep only the tProcess row whose version equals the qMaxProcessVersion
            // entry for the node, with its title in the audit's language. The key is audit.kind,
            // the audit id that saveObject also uses.
            if (auxRes == null || !auxRes.hasMessages()) {
                // assigned process nodes, their titles and their delete flags
                StringBuffer queryBuffer = new StringBuffer("SELECT tAuditProcessNode.fProcessNode_ID,tProcess_T.fTitle,tProcessNode.fIsDeleted FROM ");
                queryBuffer.append("tAuditProcessNode,tProcessNode,tProcess,tProcess_T,qMaxProcessVersion WHERE ");
                queryBuffer.append("tAuditProcessNode.fAudit_ID=").append(audit.kind).append(" ");
                queryBuffer.append("AND tProcessNode.fID=tAuditProcessNode.fProcessNode_ID ");
                queryBuffer.append("AND tProcessNode.fID=qMaxProcessVersion.fProcessNode_ID ");
                queryBuffer.append("AND qMaxProcessVersion.fVersion=tProcess.fVersion ");
                queryBuffer.append("AND tProcessNode.fID=tProcess.fProcessNode_ID ");
                queryBuffer.append("AND tProcess.fID=tProcess_T.fID ");
                queryBuffer.append("AND tProcess_T.fLanguage_ID=").append(languageID);
                auxRes = dbCon.query(queryBuffer.toString());
            }
            // auxRes cannot be null here. Either the process-node query just ran, or an earlier
            // lookup left a Result that carries messages.
            if (!auxRes.hasMessages()) {
                Vector data = auxRes.getRows();
                int lim = (data == null ? 0 : data.size());
                // The array is sized to the row count first, zero when the rows are null. Each row
                // then gives a NamedItem: its first argument is true when column 3 is 1, followed
                // by the node id and its title.
                audit.allocateInputs(lim);
                for (int i=0; i<lim; i++) {
                    auxVec = (Vector)data.elementAt(i);
                    processNode = new NamedItem((StringUtils.toInt(auxVec.elementAt(2)) == 1), StringUtils.toInt(auxVec.elementAt(0)), StringUtils.toStringOrEmpty(auxVec.elementAt(1)));
                    audit.inputPorts[i] = processNode;
                }

                // Load the assigned manuals, along with their delete flag
                StringBuffer queryBuffer = new StringBuffer("SELECT tManual.fID,tManual_T.fShortText,tManual.fIsDeleted FROM ");            
                queryBuffer.append("tAuditManual,tManual,tManual_T WHERE tAuditManual.fAudit_ID=").append(audit.kind).append(" ");
                queryBuffer.append("AND tAuditManual.fManual_ID=tManual.fID AND tManual.fID=tManual_T.fID ");
                queryBuffer.append("AND tManual_T.fLanguage_ID=").append(languageID);
                auxRes = dbCon.query(queryBuffer.toString());
            }
            if (!auxRes.hasMessages()) {
                Vector result = auxRes.getRows();
                int lim = (result == null ? 0 : result.size());
                // Manuals fill outputPorts in the same way: a deleted flag from column 3, the id
                // and the short text in the audit's language.
                audit.allocateOutputs(lim);
                for (int i=0; i<lim; i++) {
                    auxVec = (Vector)result.elementAt(i);
                    manual = new NamedItem((StringUtils.toInt(auxVec.elementAt(2)) == 1), StringUtils.toInt(auxVec.elementAt(0)), StringUtils.toStringOrEmpty(auxVec.elementAt(1)));
                    audit.outputPorts[i] = manual;
                }

                // Load the assigned auditors, the main auditor first
                StringBuffer queryBuffer = new StringBuffer("SELECT tAuditAuditor.fAuditor_ID,tAuditAuditor.fIsMainAuditor,");
                queryBuffer.append("tAuditor.fFirstName,tAuditor.fFamilyName,tAuditor.fOrganisation,tAuditor.fIsDeleted FROM ");
                queryBuffer.append("tAuditAuditor,tAuditor WHERE tAuditAuditor.fAudit_ID=").append(audit.kind).append(" ");
                queryBuffer.append("AND tAuditAuditor.fAuditor_ID=tAuditor.fID ");
                // Sorting on the main-auditor flag, descending, puts the main auditor at index 0
                // of exitPorts. saveObject relies on this when it marks the first auditor as main.
                queryBuffer.append("ORDER BY tAuditAuditor.fIsMainAuditor DESC");
                auxRes = dbCon.query(queryBuffer.toString());
            }
            if (!auxRes.hasMessages()) {
                Vector result = auxRes.getRows();
                int lim = (result == null ? 0 : result.size());
                audit.allocateExits(lim);
                for (int i=0; i<lim; i++) {
                    auxVec = (Vector)result.elementAt(i);
                    Object firstName = auxVec.elementAt(2);
                    Object sirName = auxVec.elementAt(3);
                    Object organisation = auxVec.elementAt(4);
                    // Builds the display name from the first name, the family name and the
                    // organisation. For example, Ann, Lee and QA give "Ann Lee,QA", and a null
                    // organisation gives "Ann Lee". If either name part is null,
                    // String.valueOf(firstName) is used alone, which is "null" when the first name
                    // is null.
                    NamedItem auditor = new NamedItem((StringUtils.toInt(auxVec.elementAt(5)) == 1), StringUtils.toInt(auxVec.elementAt(0)),
                                                                  (firstName == null || sirName == null ? String.valueOf(firstName) :
                                                                   firstName.toString() + ' ' + sirName.toString() +
                                                                   (organisation == null ? "" : "," + StringUtils.toStringOrEmpty(organisation))));
                    audit.exitPorts[i] = auditor;
                }
                // Documents come from the join table tAuditDocument, keyed on fAudit_ID with this
                // audit's id. The loader's Result becomes auxRes, so its messages also reach the
                // check below.
                auxRes = loader.loadDocuments(dbCon, audit, "tAuditDocument", "fAudit_ID", audit.kind, languageID, false, loadExternal, -1, false);
            }
            if (auxRes.hasMessages()) {
                // All collected messages are joined into one exception text.
                throw new SQLException(StringUtils.joinWithBr(auxRes.messages));
            }
        }
        else if (loadTail){
            // Reads the eleven-column layout: id, description, identifier, group, IMS, category
            // and type texts, target and start dates, then the min and max status. getAllObjects
            // and the sequence filter in getSpecificData select exactly this order.
            instance = new VersionEntry(rs.getInt(1), super.readString(rs, 2, false),
                                                      super.readString(rs, 3, false),
                                                      super.readString(rs, 4, false),
                                                      super.readString(rs, 5, false),
                                                      super.readString(rs, 6, false),
                                                      super.readString(rs, 7, false),
                                                      super.readLong(rs, 8, false),
                                                      super.readLong(rs, 9, false),
                                                      rs.getInt(10), rs.getInt(11));
        }
        else {
            // Reads the fourteen-column list layout from readColumn with no target id. The target
            // date comes first as an argument, before the id, then identifier, description, status
            // and its colour, and the ids and colours of group, IMS, type and category.
            instance = new AuditEntry(super.readLong(rs, 2, false),
                                                  rs.getInt(1), super.readString(rs, 3, false),
                                                  super.readString(rs, 4, false),
                                                  rs.getInt(5), rs.getInt(6),
                                                  rs.getInt(7), rs.getInt(8),
                                                  rs.getInt(9), rs.getInt(10),
                                                  rs.getInt(11), rs.getInt(12),
                                                  rs.getInt(13), rs.getInt(14));
        }
        return instance;
    }

    /**
     * With loadUnmaped set, the row is locked first, and the object is read only when the lock
     * succeeds. The lock Result's user value is copied onto the loaded Result so the caller still
     * sees it. Without the flag, the object is read without taking a lock.
     */
    public final Result getObject(DatabaseConnection dbCon, int languageID, int auditID, String session, String user, boolean loadUnmaped) {
    	Result result;
    	if (loadUnmaped) {
    		if (!(result = super.lockRowById(dbCon, "tAudit", auditID, user, false, false)).hasMessages()) {
    			String address = result.user;
    			result = super.getObjectFor(dbCon, auditID, languageID);
    			result.user = address;
    		}
    	}
    	else {
    		result = super.getObjectFor(dbCon, auditID, languageID);
    	}
        return result;
    }

    /**
     * Despite its name, the array holds a language at index 0 and dates at 1 and 2. A null or
     * shorter-than-three array falls through to the X6Param01 failure. With four or more entries,
     * the sequence filter applies; with exactly three, the date-range filter applies.
     */
    public final Result getSpecificData(DatabaseConnection dbCon, String[] languageID, boolean selected) {
        Result result;
        int languageOriginator, filtration = (languageID == null ? 0 : languageID.length);
        if (filtration > 3) { // audits filtered by their sequence references, target date and status
            StringBuffer auditeeBuffer = new StringBuffer();
            // No lower date at index 1 selects audits with no next audit, a target date before
            // index 2 and minimum status 80. Otherwise it selects audits with no last audit, a
            // target date after index 1 and minimum status below 30. Index 3 only raises the
            // length into this branch.
            if (languageID[1] == null) {
                auditeeBuffer.append("tAudit.fNextAudit_ID IS NULL AND tAudit.fTargetDate<").append(StringUtils.toSqlDate(languageID[2])).append(" AND tAudit.fMinAuditStatus_ID=80");
            }
            else {
                auditeeBuffer.append("tAudit.fLastAudit_ID IS NULL AND tAudit.fTargetDate>").append(StringUtils.toSqlDate(languageID[1]));
                auditeeBuffer.append(" AND tAudit.fMinAuditStatus_ID<30");
            }
            // without a given language the language of each audit is used
            final String languageFilter = (languageID[0] == null ? "tAudit.fLanguage_ID" : String.valueOf(super.getColumnIndex(languageID[0])));
            StringBuffer queryBuffer = new StringBuffer("SELECT tAudit.fID,tAudit.fDescription,tAudit.fIdentifier,tAuditGroup_T.fShortText,tIMS_T.fShortText,");
            queryBuffer.append("tAuditCategory_T.fShortText,tAuditType_T.fShortText,tAudit.fTargetDate,tAudit.fActualStartDate,tAudit.fMinAuditStatus_ID,");
            queryBuffer.append("tAudit.fMaxAuditStatus_ID FROM tAudit,tAuditGroup,tAuditGroup_T,tIMS,tIMS_T,tAuditCategory,tAuditCategory_T,tAuditType,");
            queryBuffer.append("tAuditType_T WHERE ").append(auditeeBuffer);
            queryBuffer.append(" AND tAuditGroup_T.fLanguage_ID=").append(languageFilter);
            queryBuffer.append(" AND tIMS_T.fLanguage_ID=").append(languageFilter);
            queryBuffer.append(" AND tAuditCategory_T.fLanguage_ID=").append(languageFilter);
            queryBuffer.append(" AND tAuditType_T.fLanguage_ID=").append(languageFilter);
            queryBuffer.append(" AND tAuditGroup.fID=tAudit.fAuditGroup_ID ");
            queryBuffer.append("AND tAuditGroup.fID=tAuditGroup_T.fID ");
            queryBuffer.append("AND tIMS.fID=tAudit.fIMS_ID AND tIMS.fID=tIMS_T.fID ");
            queryBuffer.append("AND tAuditCategory.fID=tAudit.fAuditCategory_ID ");
            queryBuffer.append("AND tAuditCategory.fID=tAuditCategory_T.fID ");
            queryBuffer.append("AND tAuditType.fID=tAudit.fAuditType_ID ");
            queryBuffer.append("AND tAuditType.fID=tAuditType_T.fID ORDER BY tAudit.fID");
            // Inner joins drop any audit whose group, IMS, category or type lacks a text row in
            // the chosen language. The mapped rows are wrapped in a ChildList as the result data.
            if (!(result = dbCon.executeQueryWithMode(queryBuffer.toString(), this, false, true, false)).hasMessages()) {
                ChildList list = new ChildList(result.getRowsArray());
                result.data = list;
            }
        }
        else if (filtration > 2) { // audits within a range of target dates
            // Index 0 is parsed as a number here, unlike in the branch above. The value is handed
            // to readColumn, whose list query ignores it.
            languageOriginator = StringUtils.toInt((Object) languageID[0]);
            // The list query already ends in a WHERE clause, so the date bounds are appended as
            // further AND conditions. Both bounds are inclusive.
            StringBuffer queryBuffer = new StringBuffer(readColumn(languageOriginator, -1));
            // quotes are doubled so that the dates cannot leave the date literal
            queryBuffer.append(" AND tAudit.fTargetDate>={d '").append(String.valueOf(languageID[1]).replace("'", "''")).append("'} ");
            queryBuffer.append("AND tAudit.fTargetDate<={d '").append(String.valueOf(languageID[2]).replace("'", "''")).append("'} ");
            queryBuffer.append("ORDER BY tAudit.fTargetDate");
            if (!(result = dbCon.executeQueryWithMode(queryBuffer.toString(), this, false, false, false)).hasMessages()) {
                ChildList list = new ChildList(result.getRowsArray());
                result.data = list;
            }
        }
        else {
            result = super.failWithCode("X6Param01");
        }
        return result;
    }

    /**
     * Only AuditData is handled here; any other object goes to the base store. For an AuditData, a
     * non-positive kind inserts a new row, and any other value updates the existing one. Both
     * paths then write every column and re-insert all assignment rows before a single commit or
     * rollback.
     */
    public final Result saveObject(DatabaseConnection dbCon, Persistable object) {
        Result result;
        
        if (object instanceof AuditData) {
            final AuditData audit = (AuditData)object;
            int auditID = audit.kind;
            final int languageOriginator = super.getColumnIndex(audit.name);
        
        // Serialises saves and deletes on this store instance. Auto-commit is switched off until
        // the end, so the insert, link updates and assignment rows form one transaction.
        synchronized (this) {
            dbCon.setAutoCommit(false);
            if (auditID <= 0) {
                // Inserts a skeleton row with fixed defaults: repeat flag 0, both status columns
                // 10 and measure input 0. fID is not bound here; the new id is taken from the
                // result data afterwards, and the full UPDATE further down fills the remaining
                // columns.
                final String dmlString = "INSERT INTO tAudit (fID,fLanguage_ID,fAuditGroup_ID,fIMS_ID,fAuditType_ID,fAuditCategory_ID,fInputUnit_ID,fIsRepeatAudit,fMinAuditStatus_ID,fMaxAuditStatus_ID,fActualMeasureInput) VALUES (?,?,?,?,?,?,?,0,10,10,0)";
                PreparedStatement statement = null;
                Result auxRes;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(2, languageOriginator);
                    statement.setInt(3, audit.depth);
                    statement.setInt(4, audit.level);
                    statement.setInt(5, audit.count);
                    statement.setInt(6, audit.flags);
                    statement.setInt(7, audit.type);
                    auxRes = AbstractDbObjectStore.executeStatement(dbCon, "tAudit", statement, dmlString, null);
                }
                catch (SQLException sqlx) {
                	auxRes = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                result = AbstractDbObjectStore.closeStatement(statement, auxRes);
                if (!result.hasMessages()) {
                	final StringBuffer dmlBuffer = new StringBuffer(64);
                    // the ID generated for the new audit
                    auditID = StringUtils.toInt(result.data);
                    // A chosen last audit must not already point to a next audit. The query
                    // returns a row only when its fNextAudit_ID is NULL, so an empty result means
                    // another audit has taken that slot. That case fails with X2Audit02 and type
                    // 11.
                    if (audit.alignment > 0) {
                        dmlBuffer.setLength(0);
                        dmlBuffer.append("SELECT fID FROM tAudit WHERE fNextAudit_ID IS NULL AND fID=").append(audit.alignment);
                        if (!(result = dbCon.queryList(dmlBuffer.toString())).hasMessages() && !result.hasData(true)) {
                            result.addMessageAndPlaceholder("The choosed last audit already has another next audit!", "X2Audit02");
                            result.type = 11;
                        }
                        if (!result.hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("UPDATE tAudit SET fNextAudit_ID=").append(auditID).append(" ");
                            dmlBuffer.append("WHERE fID=").append(audit.alignment);
                            result = dbCon.execute2(dmlBuffer.toString(), true);
                        }
                    }
                    if (!result.hasMessages()) {
                        // kind is set only on success, so a failed insert leaves the object still
                        // marked as new, and the rollback below removes the skeleton row.
                        audit.kind = auditID;
                    }
                }
            }
            else {
                // The four assignment tables are cleared here and refilled from the object's
                // current lists further down. The lists in the object therefore replace the stored
                // ones completely.
                final StringBuffer dmlBuffer = new StringBuffer();
                // remove the former assignments of process nodes, manuals, auditors and documents
                dmlBuffer.append("DELETE FROM tAuditProcessNode WHERE fAudit_ID=").append(audit.kind);
                result = dbCon.execute2(dmlBuffer.toString(), false);
                if (!result.hasMessages()) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("DELETE FROM tAuditManual WHERE fAudit_ID=").append(audit.kind);
                    result = dbCon.execute2(dmlBuffer.toString(), false);
                }
                if (!result.hasMessages()) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("DELETE FROM tAuditAuditor WHERE fAudit_ID=").append(audit.kind);
                    result = dbCon.execute2(dmlBuffer.toString(), false);
                }
                if (!result.hasMessages()) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("DELETE FROM tAuditDocument WHERE fAudit_ID=").append(audit.kind);
                    result = dbCon.execute2(dmlBuffer.toString(), false);
                }

                // release the former next and repeat audits, unless they stay referenced
                if (!result.hasMessages()) {
                    dmlBuffer.setLength(0);
                    // Reads the next and repeat audit ids currently stored for this audit, to
                    // compare them with the new ones in group and priority.
                    dmlBuffer.append("SELECT fNextAudit_ID,fRepeatAudit_ID FROM tAudit WHERE fID=").append(audit.kind);
                    result = dbCon.query(dmlBuffer.toString());
                }
                int lastAuditID, targetID;
                boolean retainNonExisting = false, retainInvalid = false;
                final Vector refVec, refData;
                // This block runs only when a row with at least two columns came back. Otherwise
                // both retain flags stay false.
                if ((refVec = (result.hasMessages() ? null : result.getRows())) != null && !refVec.isEmpty() && refVec.elementAt(0) instanceof Vector && (refData = (Vector)refVec.elementAt(0)).size() > 1) {
                    targetID = StringUtils.toInt(refData.elementAt(0));
                    // An unchanged next audit is kept as it is and not re-linked below. A changed
                    // one loses its back reference. For example, a stored next of 12 with group 15
                    // clears fLastAudit_ID on audit 12, and audit 15 is then checked and linked.
                    retainNonExisting = (targetID == audit.group);
                    if (targetID > 0 && !retainNonExisting) {
                        dmlBuffer.setLength(0);
                        dmlBuffer.append("UPDATE tAudit SET fLastAudit_ID=NULL WHERE fID=").append(targetID);
                        result = dbCon.execute2(dmlBuffer.toString(), true);
                    }
                    targetID = StringUtils.toInt(refData.elementAt(1));
                    // A changed repeat audit loses both its back reference and its repeat flag. An
                    // unchanged one is left alone.
                    retainInvalid = (targetID == audit.priority);
                    if (!result.hasMessages()) {
                        if (targetID > 0 && !retainInvalid) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("UPDATE tAudit SET fLastAudit_ID=NULL,fIsRepeatAudit=0 WHERE fID=").append(targetID);
                            result = dbCon.execute2(dmlBuffer.toString(), true);
                        }
                    }
                }
                
                if (!result.hasMessages() && audit.alignment > 0) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("SELECT fNextAudit_ID,fRepeatAudit_ID FROM tAudit WHERE fID=").append(audit.alignment);
                    final Vector outerVec, innerVec;
                    // The last-audit reference is kept only if that audit's next or repeat id
                    // points back to this audit. Otherwise alignment becomes -1, which the final
                    // UPDATE binds for fLastAudit_ID.
                    if ((outerVec = (result = dbCon.query(dmlBuffer.toString())).hasMessages() ? null : result.getRows()) != null && !outerVec.isEmpty() && outerVec.elementAt(0) instanceof Vector && (innerVec = (Vector)outerVec.elementAt(0)).size() > 1) {
                        lastAuditID = StringUtils.toInt(innerVec.elementAt(0)); // drop the last-audit reference unless that audit refers back to this one
                        if (lastAuditID != audit.kind && StringUtils.toInt(innerVec.elementAt(1)) != audit.kind) {
                            audit.alignment = -1;
                        }
                    }
                }
                if (!result.hasMessages()) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("UPDATE tInspection SET fAuditStatus_ID=").append(audit.maxSize);
                    dmlBuffer.append(" WHERE fAudit_ID=").append(audit.kind).append(" AND fAuditStatus_ID<");
                    // Raises the inspections of this audit to the audit's status in maxSize, for
                    // those below a threshold. For example, maxSize 50 gives threshold 50, so 40
                    // becomes 50. maxSize 80 gives threshold 70, so 65 becomes 80 while 75 stays.
                    // maxSize 99 lifts everything below 99.
                    dmlBuffer.append(Math.min((audit.maxSize == 99 ? 99 : 70), audit.maxSize));
                    result = dbCon.execute2(dmlBuffer.toString(), false);
                }
                // Skipped when the next audit is unchanged. Otherwise the target must have no last
                // audit yet; if it has one, the save fails with X2Audit00 and type 11.
                if (!result.hasMessages() && audit.group > 0 && !retainNonExisting) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("SELECT fID FROM tAudit WHERE fLastAudit_ID IS NULL AND fID=").append(audit.group);
                    if (!(result = dbCon.queryList(dmlBuffer.toString())).hasMessages() && !result.hasData(true)) {
                        result.addMessageAndPlaceholder("The targeted next audit already has another last-audit!", "X2Audit00");
                        result.type = 11;
                    }
                    if (!result.hasMessages()) {
                        dmlBuffer.setLength(0);
                        dmlBuffer.append("UPDATE tAudit SET fLastAudit_ID=").append(audit.kind).append(" WHERE fID=").append(audit.group);
                        result = dbCon.execute2(dmlBuffer.toString(), true);
                    }
                }
                // The same check for the repeat audit, which on success is also flagged as a
                // repeat audit. A target that already has a last audit fails with X2Audit01.
                if (!result.hasMessages() && audit.priority > 0 && !retainInvalid) {
                    dmlBuffer.setLength(0);
                    dmlBuffer.append("SELECT fID FROM tAudit WHERE fLastAudit_ID IS NULL AND fID=").append(audit.priority);
                    if (!(result = dbCon.queryList(dmlBuffer.toString())).hasMessages() && !result.hasData(true)) {
                        result.addMessageAndPlaceholder("The targeted repeat audit already has another last-audit!", "X2Audit01");
                        result.type = 11;
                    }
                    if (!result.hasMessages()) {
                        dmlBuffer.setLength(0);
                        dmlBuffer.append("UPDATE tAudit SET fLastAudit_ID=").append(audit.kind).append(",fIsRepeatAudit=1 WHERE fID=").append(audit.priority);
                        result = dbCon.execute2(dmlBuffer.toString(), true);
                    }
                }
            }
            // Runs for both new and existing audits. For a new one, auditID now holds the
            // generated id. fActualMeasureInput is not in the column list, so it keeps its stored
            // value, which is 0 for a freshly inserted row.
            if (!result.hasMessages()) {
                // Save (created/modified) audit
                final String dmlString = "UPDATE tAudit SET fLanguage_ID=?,fAuditGroup_ID=?,fIMS_ID=?,fAuditType_ID=?,fAuditCategory_ID=?,fIsRepeatAudit=?,fTargetDate=?,fActualStartDate=?,fActualEndDate=?,fMinAuditStatus_ID=?,fMaxAuditStatus_ID=?,fKickOffDate=?,fKickOffParticipants=?,fCloseMeetingDate=?,fCloseMeetingParticipants=?,fDescription=?,fIdentifier=?,fTarget=?,fNormElement=?,fOtherContent=?,fCreator=?,fCreated=?,fReleaser=?,fReleased=?,fCompletor=?,fCompleted=?,fInputUnit_ID=?,fTargetInput=?,fActualAuditInput=?,fLastAudit_ID=?,fNextAudit_ID=?,fRepeatAudit_ID=? WHERE fID=?";
                PreparedStatement statement = null;
                Result auxRes;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(1, super.getColumnIndex(audit.name));
                    statement.setInt(2, audit.depth);
                    statement.setInt(3, audit.level);
                    statement.setInt(4, audit.count);
                    statement.setInt(5, audit.flags);
                    statement.setByte(6, (audit.active ? (byte)1 : (byte)0));
                    super.setDateParamInternal(statement, audit.modifiedAt, 7, false);
                    super.setDateParamInternal(statement, audit.createdAt, 8, false);
                    super.setDateParamInternal(statement, audit.expiresAt, 9, false);                
                    statement.setInt(10, audit.maxSize);
                    statement.setInt(11, audit.minSize);
                    super.setDateParamInternal(statement, audit.updatedAt, 12, false);                // kickOffDate
                    AbstractDbObjectStore.setStringParam(statement, audit.summary, 13);             // kickOffParticipants
                    super.setDateParamInternal(statement, audit.weight, 14, false);                   // closeMeetingDate
                    AbstractDbObjectStore.setStringParam(statement, audit.owner, 15);               // closeMeetingParticipants
                    AbstractDbObjectStore.setStringParam(statement, audit.description, 16);
                    AbstractDbObjectStore.setStringParam(statement, audit.code, 17);
                    AbstractDbObjectStore.setStringParam(statement, audit.subtitle, 18);
                    AbstractDbObjectStore.setStringParam(statement, audit.tag, 19);
                    AbstractDbObjectStore.setStringParam(statement, audit.color, 20);
                    AbstractDbObjectStore.setStringParam(statement, audit.link, 21);  
                    super.setDateParamInternal(statement, audit.startTime, 22, false);
                    AbstractDbObjectStore.setStringParam(statement, audit.image, 23);  
                    super.setDateParamInternal(statement, audit.endTime, 24, false);
                    AbstractDbObjectStore.setStringParam(statement, audit.icon, 25);               
                    super.setDateParamInternal(statement, audit.duration, 26, false);
                    statement.setInt(27, audit.type);            
                    statement.setDouble(28, audit.scaleX); // input target number 
                    statement.setDouble(29, audit.scaleY); // input actual number
                    // Any reference below 1, including the -1 set above, is bound as -1.
                    AbstractDbObjectStore.setIntParam(statement, (audit.alignment < 1 ? -1 : audit.alignment), 30);
                    AbstractDbObjectStore.setIntParam(statement, (audit.group < 1 ? -1 : audit.group), 31);
                    AbstractDbObjectStore.setIntParam(statement, (audit.priority < 1 ? -1 : audit.priority), 32);
                    statement.setInt(33, auditID);
                    auxRes = dbCon.executeUpdateStatement(statement, dmlString, true);
                }
                catch (SQLException sqlx) {
                	auxRes = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                result = AbstractDbObjectStore.closeStatement(statement, auxRes);
            }

            // One prepared statement is reused for every row: the audit id is bound once and the
            // item id per row. The first row passes null as the previous result and later rows
            // pass the running result. The loop stops at the first row whose result carries
            // messages.
            if (!result.hasMessages() && audit.getInputCount() > 0) {
                final String dmlString = "INSERT INTO tAuditProcessNode (fID,fAudit_ID,fProcessNode_ID) VALUES (?,?,?)";
                PreparedStatement statement = null;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(2, audit.kind);
                    for (int i=0; i<audit.getInputCount(); i++) {
                        final NamedItem inNod = audit.inputPorts[i];
                        statement.setInt(3, inNod.code);
                        if ((result = AbstractDbObjectStore.executeStatement(dbCon, "tAuditProcessNode", statement, dmlString, (i==0 ? null : result))).hasMessages()) {
                        	break;
                        }
                    }
                }
                catch (SQLException sqlx) {
                    result = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                // Closes the statement and yields the final result, whether the loop finished or
                // stopped early.
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }

            if (!result.hasMessages() && audit.getOutputCount() > 0) {
                final String dmlString = "INSERT INTO tAuditManual (fID,fAudit_ID,fManual_ID) VALUES (?,?,?)";
                PreparedStatement statement = null;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(2, audit.kind);
                    for (int i=0; i<audit.getOutputCount(); i++) {
                        final NamedItem manual = audit.outputPorts[i];
                        statement.setInt(3, manual.code);
                        if ((result = AbstractDbObjectStore.executeStatement(dbCon, "tAuditManual", statement, dmlString, (i==0 ? null : result))).hasMessages()) {
                        	break;
                        }
                    }
                }
                catch (SQLException sqlx) {
                    result = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
            if (!result.hasMessages() && audit.getExitCount() > 0) {
                // Pairs with mapRow, which sorts the main auditor first, so the main auditor keeps
                // position 0 on every load and save.
                final String dmlString = "INSERT INTO tAuditAuditor (fID,fAudit_ID,fAuditor_ID,fIsMainAuditor) VALUES(?,?,?,?)";
                PreparedStatement statement = null;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(2, audit.kind);
                    for (int i=0; i<audit.getExitCount(); i++) {
                        final NamedItem auditor = audit.exitPorts[i];
                        statement.setInt(3, auditor.code);
                        // the first auditor is the main auditor
                        statement.setByte(4, (i == 0 ? (byte)1: (byte)0));
                        if ((result = AbstractDbObjectStore.executeStatement(dbCon, "tAuditAuditor", statement, dmlString, (i==0 ? null : result))).hasMessages()) {
                        	break;
                        }
                    }
                }
                catch (SQLException sqlx) {
                    result = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
            if (!result.hasMessages() && audit.getChildCount() > 0) {
                // Each document row stores the document id, the action id, an output flag as 1 or
                // 0, and the archive text.
                final String dmlString = "INSERT INTO tAuditDocument (fID,fAudit_ID,fAbstractDocument_ID,fDocumentAction_ID,fIsOutput,fArchiveInformation) VALUES (?,?,?,?,?,?)";
                PreparedStatement statement = null;
                try {
                    statement = dbCon.prepareStatement(dmlString);
                    statement.setInt(2, auditID);
                    for (int i=0; i<audit.getChildCount(); i++) {
                        final ActivityDocument activityDocument = audit.getChild(i);
                        statement.setInt(3, activityDocument.documentId);
                        statement.setInt(4, activityDocument.actionId);
                        statement.setByte(5, activityDocument.output ? (byte)1 : (byte)0);
                        AbstractDbObjectStore.setStringParam(statement, activityDocument.archive, 6);
                        if ((result = AbstractDbObjectStore.executeStatement(dbCon, "tAuditDocument", statement, dmlString, (i==0 ? null : result))).hasMessages()) {
                        	break;
                        }
                    }
                }
                catch (SQLException sqlx) {
                    result = DatabaseConnection.errorResult(0, dmlString, sqlx);
                }
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
            // Finish completing the entire audit-save operation
            if (result.hasMessages()) {
                // Any message from any step rolls back the whole save, including a freshly
                // inserted skeleton row. Success commits and returns the audit id, boxed, as the
                // result data.
                dbCon.rollback();
            }
            else {
                dbCon.commit();
                result.data = ExceptionFactory.getInstance().box(audit.kind);
            }
            // Auto-commit is restored after both a commit and a rollback.
            dbCon.setAutoCommit(true);
        }

        }
        else {
            result = super.saveObject(dbCon, object);
        }
        return result;
    }

    /**
     * Delegates to the base lock lookup on tAudit with its final flag set to true.
     */
    public final Result checkLockedObject(DatabaseConnection dbCon, int auditID, String user) {
        return super.getLockInfo(dbCon, "tAudit", auditID, user, true);
    }

    public final Result deleteObject(DatabaseConnection dbCon, int auditID, String user) {
        Result result;
        // Decline any proposal to delete an audit already having itself the maximum state of a released audit
        final StringBuffer dmlBuffer = new StringBuffer();
        dmlBuffer.append("SELECT fMaxAuditStatus_ID FROM tAudit WHERE fID=").append(auditID);
        // An empty query result means no audit has this id, and the base helpers report that with
        // the code X3DelEl00.
        if (!(result = dbCon.queryList(dmlBuffer.toString())).hasMessages()) {
            if (result.hasData(true)) {
                // Only audits whose maximum status is 15 or lower can be deleted. A new audit
                // inserted with 10 qualifies, while 20 is refused with X1Audit00 and type 11.
                if (StringUtils.toInt(result.firstValue()) <= 15) {
                    synchronized(this) {
                        dbCon.setAutoCommit(false);
                        dmlBuffer.setLength(0);
                        // Child rows in the assignment tables and the inspections are deleted
                        // before the audit row itself. The audit row goes last, and any failure
                        // rolls back every deletion.
                        dmlBuffer.append("DELETE FROM tAuditProcessNode WHERE fAudit_ID=").append(auditID);
                        if (!(result = dbCon.execute2(dmlBuffer.toString(), false)).hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("DELETE FROM tAuditManual WHERE fAudit_ID=").append(auditID);
                            result = dbCon.execute2(dmlBuffer.toString(), false);
                        }
                        if (!result.hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("DELETE FROM tAuditAuditor WHERE fAudit_ID=").append(auditID);
                            result = dbCon.execute2(dmlBuffer.toString(), false);
                        }
                        if (!result.hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("DELETE FROM tAuditDocument WHERE fAudit_ID=").append(auditID);
                            result = dbCon.execute2(dmlBuffer.toString(), false);
                        }
                        if (!result.hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("DELETE FROM tInspection WHERE fAudit_ID=").append(auditID);
                            result = dbCon.execute2(dmlBuffer.toString(), false);
                        }
                        if (!result.hasMessages()) {
                            dmlBuffer.setLength(0);
                            dmlBuffer.append("DELETE FROM tAudit WHERE fID=").append(auditID);
                            result = dbCon.execute2(dmlBuffer.toString(), true);
                        }
                        if (result.hasMessages()) {
                            dbCon.rollback();
                        }
                        else {
                            dbCon.commit();
                        }
                        dbCon.setAutoCommit(true);
                    }
                }
                else {
                    result.data = null;
                    result.addMessageAndPlaceholder("An released audit cannot been deleted!", "X1Audit00");
                    result.type = 11;
                }
            }
            else {
            	super.assignColumn(result, "X3DelEl00");
                super.failActualize(result);
            }
        }
        return result;
    }
 
    /**
     * Lists all audits in the eleven-column layout that mapRow reads into VersionEntry objects,
     * ordered by id. The texts come in the given language, and only audits with a text for their
     * group, IMS, category and type in that language are listed.
     */
    public final Result getAllObjects(DatabaseConnection dbCon, int languageID, String extraCondition, boolean groupItems, int activeState) {
        Result result;
        StringBuffer queryBuffer = new StringBuffer("SELECT tAudit.fID,tAudit.fDescription,tAudit.fIdentifier,tAuditGroup_T.fShortText,");
        queryBuffer.append("tIMS_T.fShortText,tAuditCategory_T.fShortText,tAuditType_T.fShortText,tAudit.fTargetDate,tAudit.fActualStartDate,");
        queryBuffer.append("tAudit.fMinAuditStatus_ID,tAudit.fMaxAuditStatus_ID FROM tAudit,tAuditGroup,tAuditGroup_T,tIMS,tIMS_T,tAuditCategory,");
        queryBuffer.append("tAuditCategory_T,tAuditType,tAuditType_T WHERE tAuditGroup_T.fLanguage_ID=").append(languageID);
        queryBuffer.append(" AND tIMS_T.fLanguage_ID=").append(languageID);
        queryBuffer.append(" AND tAuditCategory_T.fLanguage_ID=").append(languageID);
        queryBuffer.append(" AND tAuditType_T.fLanguage_ID=").append(languageID);
        queryBuffer.append(" AND tAuditGroup.fID=tAudit.fAuditGroup_ID");
        queryBuffer.append(" AND tAuditGroup.fID=tAuditGroup_T.fID");
        queryBuffer.append(" AND tIMS.fID=tAudit.fIMS_ID AND tIMS.fID=tIMS_T.fID");
        queryBuffer.append(" AND tAuditCategory.fID=tAudit.fAuditCategory_ID");
        queryBuffer.append(" AND tAuditCategory.fID=tAuditCategory_T.fID");
        queryBuffer.append(" AND tAuditType.fID=tAudit.fAuditType_ID");
        queryBuffer.append(" AND tAuditType.fID=tAuditType_T.fID ORDER BY tAudit.fID");
        if (!(result = dbCon.executeQueryWithMode(queryBuffer.toString(), this, false, true, false)).hasMessages()) {
            ChildList list = new ChildList(result.getRowsArray());
            result.data = list;
        }
        return result;
    }

    /**
     * A positive targetID selects one audit in the 39-column order that mapRow's full load reads
     * by index, with texts in language fieldID. Otherwise, it returns the fourteen-column list
     * query for AuditEntry rows, joining status, group, IMS, type and category colours, and
     * fieldID is not used. The list query ends inside its WHERE clause, so callers can append AND
     * conditions.
     */
    protected final String readColumn(int fieldID, int targetID) {
        final StringBuffer dmlBuffer = new StringBuffer();
        if (targetID > 0) {
            dmlBuffer.append("SELECT tAudit.fID,tAudit.fLanguage_ID,tAudit.fAuditGroup_ID,tAuditGroup_T.fShortText,tAudit.fIMS_ID,tIMS_T.fShortText,");
            dmlBuffer.append("tAudit.fAuditType_ID,tAuditType_T.fShortText,tAudit.fAuditCategory_ID,tAuditCategory_T.fShortText,tAudit.fIsRepeatAudit,");
            dmlBuffer.append("tAudit.fTargetDate,tAudit.fActualStartDate,tAudit.fActualEndDate,tAudit.fMinAuditStatus_ID,tAudit.fMaxAuditStatus_ID,");
            dmlBuffer.append("tAudit.fKickOffDate,tAudit.fKickOffParticipants,tAudit.fCloseMeetingDate,tAudit.fCloseMeetingParticipants,");
            dmlBuffer.append("tAudit.fDescription,tAudit.fIdentifier,tAudit.fTarget,tAudit.fNormElement,tAudit.fOtherContent,tAudit.fCreator,");
            dmlBuffer.append("tAudit.fCreated,tAudit.fReleaser,tAudit.fReleased,tAudit.fCompletor,tAudit.fCompleted,tAudit.fInputUnit_ID,");
            dmlBuffer.append("tUnit_T.fShortText,tAudit.fTargetInput,tAudit.fActualAuditInput,tAudit.fActualMeasureInput,");
            dmlBuffer.append("tAudit.fLastAudit_ID,tAudit.fNextAudit_ID,tAudit.fRepeatAudit_ID FROM tAudit,tAuditGroup,tAuditGroup_T,tIMS,tIMS_T,");
            dmlBuffer.append("tAuditType,tAuditType_T,tAuditCategory,tAuditCategory_T,");
            dmlBuffer.append("tUnit,tUnit_T WHERE tAudit.fID=").append(targetID);
            dmlBuffer.append(" AND tAudit.fAuditGroup_ID=tAuditGroup.fID");
            dmlBuffer.append(" AND tAuditGroup.fID=tAuditGroup_T.fID");
            dmlBuffer.append(" AND tAuditGroup_T.fLanguage_ID=").append(fieldID);
            dmlBuffer.append(" AND tAudit.fIMS_ID=tIMS.fID AND tIMS.fID=tIMS_T.fID");
            dmlBuffer.append(" AND tIMS_T.fLanguage_ID=").append(fieldID);
            dmlBuffer.append(" AND tAudit.fAuditType_ID=tAuditType.fID");
            dmlBuffer.append(" AND tAuditType.fID=tAuditType_T.fID");
            dmlBuffer.append(" AND tAuditType_T.fLanguage_ID=").append(fieldID);
            dmlBuffer.append(" AND tAudit.fAuditCategory_ID=tAuditCategory.fID");
            dmlBuffer.append(" AND tAuditCategory.fID=tAuditCategory_T.fID");
            dmlBuffer.append(" AND tAuditCategory_T.fLanguage_ID=").append(fieldID);
            // The inner join on the input unit means an audit without a unit text in this language
            // returns no row.
            dmlBuffer.append(" AND tAudit.fInputUnit_ID=tUnit.fID AND tUnit.fID=tUnit_T.fID");
            dmlBuffer.append(" AND tUnit_T.fLanguage_ID=").append(fieldID);
        }
        else {
            dmlBuffer.append("SELECT tAudit.fID,tAudit.fTargetDate,tAudit.fIdentifier,tAudit.fDescription,tAudit.fMinAuditStatus_ID,tAuditStatus.fColor,");
            dmlBuffer.append("tAudit.fAuditGroup_ID,tAuditGroup.fColor,tAudit.fIMS_ID,tIMS.fColor,tAudit.fAuditType_ID,tAuditType.fColor,");
            dmlBuffer.append("tAudit.fAuditCategory_ID,tAuditCategory.fColor FROM tAudit,tAuditStatus,tAuditGroup,tIMS,tAuditType,tAuditCategory");
            dmlBuffer.append(" WHERE tAudit.fMinAuditStatus_ID=tAuditStatus.fID AND tAudit.fAuditGroup_ID=tAuditGroup.fID");
            dmlBuffer.append(" AND tAudit.fIMS_ID=tIMS.fID AND tAudit.fAuditType_ID=tAuditType.fID");
            dmlBuffer.append(" AND tAudit.fAuditCategory_ID=tAuditCategory.fID");
        }
        return dmlBuffer.toString();
    }

    protected final String getEntityName() { return "Audits"; }
    
    /**
     * Delegates to the base row lock on tAudit, passing both flags through unchanged.
     */
    public final Result lockObject(DatabaseConnection dbCon, int auditID, String user, boolean anotherUser, boolean isWrite) {
        return super.lockRowById(dbCon, "tAudit", auditID, user, anotherUser, isWrite);
    }
}
