/*
 * Reads key figures from a join of the abstract, version and translation tables into
 * KeyFigureData, and writes them back through plain and prepared SQL. loadKeyFigure builds the
 * join and hands this object to executeQueryWithMode as the row mapper, so mapRow's column indexes
 * must follow that select list; mapRow may then pull the latest recorded value, the responsible
 * participant and the other languages' texts. saveObject compares the incoming object with the
 * stored version and either rewrites only the texts or, in one transaction, inserts the abstract
 * row, version row and translations before updating them. deleteObject and updateDndData keep
 * fPosition contiguous inside a group, each turning autocommit off under synchronized(this) and
 * turning it back on after commit or rollback.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

// Gets and stores KeyFigure objects from an SQL Database
public final class KeyFigureDao extends AbstractDbObjectStore {
    /**
     * Used only by getWhereUsed to run the SQL it assembles.
     */
    private final SearchResultMapper  sqlBuilder;
    /**
     * Row mapper for the value query in mapRow, built with the same language settings as this
     * store.
     */
    private final KeyFigureValueDao statementCache;

    public KeyFigureDao(LanguageSettings languageSettings, SearchResultMapper queryBuilder) {
        super(languageSettings);
        this.statementCache = new KeyFigureValueDao(languageSettings);
        this.sqlBuilder     = queryBuilder;
    }
    
    // Builds a KeyFigure object from the current row
    public final Object mapRow(DatabaseConnection con, ResultSet rs, boolean loadDetails, boolean lock, boolean refresh) throws SQLException {
        // Column 10 is tKeyFigure.fID, the version row id; it is not handed to the constructor but
        // keys the query for the other languages' texts further down.
        int keyFigureId = rs.getInt(10);
        // Column 23 is tKeyFigure_T.fLanguage_ID; it names the language of the texts in columns 24
        // to 27 and is excluded when the other languages are loaded.
        int languageId = rs.getInt(23);
        // Indexes follow loadKeyFigure's select list in order: 1 to 9 come from the abstract row
        // and its group, IMS and type joins, 11 to 22 from the version row with its period and
        // unit, 24 to 27 from the translation row; columns 8, 9 and 21 are deleted flags stored as
        // 1 or 0.
        KeyFigureData keyFigure = new KeyFigureData(
            // Columns from the abstract key figure table
            rs.getInt (1),
            rs.getInt (2),
            super.readString(rs, 3, false),
            rs.getInt (4),
            super.readString(rs, 5, false),
            rs.getInt (6),
            super.readString(rs, 7, false),
            rs.getInt (8) == 1,
            rs.getInt (9) == 1,
            // From the concrete version table
            rs.getInt (11),
            super.readString(rs, 12, false),
            rs.getInt (13),
            super.readString(rs, 14, false),
            rs.getDouble(15),
            rs.getInt (16),
            super.readString(rs, 17, false),
            rs.getDouble(18),
            rs.getInt (19),
            super.readString(rs, 20, false),
            rs.getInt (21) == 1,
            AbstractDbObjectStore.readLong(rs, 22, false),
            super.getColumnName(languageId),
            // From the versioned translation table
            super.readString(rs, 24, false),
            super.readString(rs, 25, false),
            super.readString(rs, 26, false),
            super.readString(rs, 27, true)
        );
        // Load the latest recorded value
        if (loadDetails) {
            // Values are keyed by the abstract key figure id, so every version of the key figure
            // shares the same value history.
            StringBuffer sql = new StringBuffer("SELECT fID,fDate,fTime,fValue FROM tKeyFigureValue")
                .append(" WHERE fAbstractKeyFigure_ID=")
                .append(keyFigure.typeId);
            // Newest date and time first, so the value the mapper returns comes from the most
            // recent row.
            Result values = con.executeQueryWithMode(
                sql.toString() + " ORDER BY fDate DESC,fTime DESC",
                this.statementCache, true, false, refresh
            );
            // The score is set only when the mapper produced a DateValue; with no recorded values
            // the key figure keeps whatever score the constructor gave it.
            if (values.data instanceof DateValue)
                keyFigure.setScoreAt(((DateValue) values.data).amount, ((DateValue) values.data).timeMillis);
        }
        // state and category are the participant id and user that saveObject writes to
        // fResponsibleParticipant_ID and fResponsibleUser; without loadDetails no lookup is made.
        ValueHolder responsible = loadDetails ? super.getParticipant(con, keyFigure.state, keyFigure.category, languageId) : null;
        // Guards both the skipped lookup and a lookup that finds nothing, leaving source and
        // flagged as built from the row.
        if (responsible != null) {
            keyFigure.source   = responsible.text;
            keyFigure.flagged  = responsible.complete;
        }
        // Load the translations in the other languages in case the corpus is multi language
        if (super.hasMultiColumns()) {
            // Keyed by the version row id from column 10, so only the texts of the version just
            // read are fetched; the current language is excluded because it already came from
            // columns 24 to 27.
            Result translations = con.query(
                "SELECT fLanguage_ID,fName,fDescription,fSource,fMeasure" +
                " FROM tKeyFigure_T WHERE fID=" + keyFigureId + " AND fLanguage_ID<>" + languageId
            );
            // Cache translations
            keyFigure.summaryFormatter    = super.readTranslationSet(translations, 2);
            // Indexes 1 to 4 follow the select above, fName, fDescription, fSource, fMeasure, and
            // match the parameter order in updateKeyFigureText, which writes these same sets back.
            keyFigure.extraFormatter      = super.readTranslationSet(translations, 4);
            keyFigure.displayFormatter    = super.readTranslationSet(translations, 1);
            keyFigure.detailFormatter     = super.readTranslationSet(translations, 3);
        }
        // The sets are only assigned in the multi-language case, so each one needs a null check
        // before its flags are reset.
        if (keyFigure.summaryFormatter != null)
            keyFigure.summaryFormatter.setAllChecked(false);
        if (keyFigure.extraFormatter != null)
            keyFigure.extraFormatter.setAllChecked(false);
        if (keyFigure.displayFormatter != null)
            keyFigure.displayFormatter.setAllChecked(false);
        if (keyFigure.detailFormatter != null)
            keyFigure.detailFormatter.setAllChecked(false);
        return keyFigure;
    }

    /**
     * Writes the four texts of the key figure's own language to the given version row, then
     * repeats the same prepared statement for every language held in displayFormatter.
     */
    private Result updateKeyFigureText(DatabaseConnection con, KeyFigureData keyFigure, int versionId) {
        PreparedStatement stmt = null;
        String sql = "UPDATE tKeyFigure_T SET fName=?,fDescription=?,fSource=?,fMeasure=? WHERE fID=? AND fLanguage_ID=?";
        Result result;
        try {
            stmt = con.prepareStatement(sql);
            // Parameters 1 to 4 map display to fName, summary to fDescription, detail to fSource
            // and extra to fMeasure; the loop below keeps that mapping.
            setStringParam(stmt, keyFigure.display, 1);
            setStringParam(stmt, keyFigure.summary, 2);
            setStringParam(stmt, keyFigure.detail, 3);
            setTextParam  (stmt, keyFigure.extra, 4);
            stmt.setInt(5, versionId);
            // The row's language comes from the key figure's key, not from a language id stored on
            // the object.
            stmt.setInt(6, super.getColumnIndex(keyFigure.key));
            result = con.executeUpdateStatement(stmt, sql, true);
            // The other languages are written only if the first update succeeded; if there are no
            // display translations, nothing more is written.
            TranslationSet names = keyFigure.displayFormatter;
            if (!result.hasMessages() && names != null) {
                TranslationSet summaries = keyFigure.summaryFormatter;
                TranslationSet extras = keyFigure.extraFormatter;
                TranslationSet details = keyFigure.detailFormatter;
                // The statement keeps the version id in parameter 5, only texts and language change
                for (int i = 0; i < names.getSize(); i++) {
                    TranslationEntry name = names.entries[i];
                    int languageId;
                    // A language with no column index, reported as -1, is skipped instead of being
                    // written under a wrong language id.
                    if ((languageId = super.getRequiredColumnIndex(name.language, true)) == -1)
                        continue;
                    setStringParam(stmt, name.text, 1);
                    setStringParam(stmt, summaries != null && i < summaries.getSize() ? summaries.entries[i].text : null, 2);
                    setStringParam(stmt, details != null && i < details.getSize() ? details.entries[i].text : null, 3);
                    setTextParam(stmt, extras != null && i < extras.getSize() ? extras.entries[i].text : null, 4);
                    stmt.setInt(6, languageId);
                    result = con.executeUpdateStatement(stmt, sql, true);
                    // The first failing language stops the loop, and its result is the one
                    // returned.
                    if (result.hasMessages())
                        break;
                }
            }
        } catch (SQLException e) {
            // Any SQL error while preparing or executing turns into an error result carrying the
            // statement text.
            result = DatabaseConnection.errorResult(0L, sql, e);
        }
        return closeStatement(stmt, result);
    }

    /**
     * Asks the shared lock check about the abstract row, so all versions of a key figure share one
     * lock.
     */
    public final Result checkLockedObject(DatabaseConnection con, int id, String name) {
        return super.getLockInfo(con, "tAbstractKeyFigure", id, name, false);
    }

    protected final String readColumn(int i, int i2) {
        return null;
    }

    // Reads the highest version of the key figure, or counts where the key figure is used
    public final Result countSets(DatabaseConnection con, int id, int type) {
        Result result;
        if (type == 30)
            result = con.queryWithCount(
                "SELECT MAX(fVersion) FROM qKeyFigure" +
                " WHERE fAbstractKeyFigure_ID=" + id
            );
        else if (!(result = con.queryWithCount(
                "SELECT COUNT(*) FROM tProcessNodeKeyFigure" +
                " WHERE fAbstractKeyFigure_ID=" + id)).hasMessages() && StringUtils.toInt(result.firstValue()) < 1)
            result = con.queryWithCount(
                "SELECT COUNT(*) FROM tActivityKeyFigure,tActivity,tProcess,qUndeletedProcess" +
                " WHERE tActivityKeyFigure.fAbstractKeyFigure_ID=" + id +
                " AND tActivityKeyFigure.fActivity_ID=tActivity.fID " +
                " AND tActivity.fProcess_ID=tProcess.fID " +
                " AND tProcess.fProcessNode_ID=qUndeletedProcess.fProcessNode_ID" +
                " AND tProcess.fVersion=qUndeletedProcess.fVersion"
            );
        return result;
    }

    // "Deletes" the key figure and closes the gap in the positions of its group
    public final Result deleteObject(DatabaseConnection con, int id, String name) {
        Result result = super.deleteElement(con, "tAbstractKeyFigure", id, true);
        Vector rows = null;
        if (!result.hasMessages()) {
            result = con.query(
                "SELECT fKeyFigureGroup_ID,fPosition FROM tAbstractKeyFigure" +
                " WHERE fID=" + id);
            if (!result.hasMessages())
                rows = result.getRows();
        }
        if (!result.hasMessages()) {
            // Both updates run in one transaction, and the lock on this store stops two position
            // changes through the same instance from interleaving.
            synchronized (this) {
                con.setAutoCommit(false);
                result = con.execute2(
                    "UPDATE tAbstractKeyFigure" +
                    " SET fIsDeleted=1,fPosition=-1" +
                    " WHERE fID=" + id, true
                );
                // The shift runs only if the position read returned a row; otherwise only the
                // deleted flag is committed.
                if (!result.hasMessages() && rows != null && !rows.isEmpty() && rows.elementAt(0) instanceof Vector) {
                    Vector row = (Vector) rows.elementAt(0);
                    // Example: deleting the entry at position 3 in a group holding 0 to 5 moves 4
                    // and 5 to 3 and 4; the deleted row itself now has -1 and is not shifted.
                    result = con.execute2(
                        "UPDATE tAbstractKeyFigure" +
                        " SET fPosition=fPosition-1" +
                        " WHERE fKeyFigureGroup_ID=" + row.elementAt(0) +
                        " AND fPosition>=" + row.elementAt(1)
                    , false);
                }
                if (result.hasMessages())
                    con.rollback();
                else
                    con.commit();
                // Autocommit is turned back on after the commit or rollback, so the connection is
                // left as it was found.
                con.setAutoCommit(true);
            }
        }
        return result;
    }

    // undeletes the row in the table
    public final Result undeleteObject(DatabaseConnection con, int id, short kind) {
        // Delegates to the shared undelete for the abstract table, passing a fixed message key.
        return super.undeleteElement(
            con,
            "tAbstractKeyFigure",
            id,
            "X0UndoD13"
        );
    }

    // Loads the latest version of a key figure, optionally after locking it
    public final Result getObject(DatabaseConnection con, int languageId, int id, String name, String lockKey, boolean lock) {
        Result result;
        if (lock) {
            result = super.lockRowById(con, "tAbstractKeyFigure", id, lockKey, false, false);
            if (!result.hasMessages()) {
                String description = result.user;
                result = this.loadKeyFigure(con, id, languageId, null, true, description == null);
                result.user = description;
            }
        }
        else result   = this.loadKeyFigure(con, id, languageId, null, true, false);
        return result;
    }

    // Loads a specific version of a key figure, the list of its versions,
    // or the ids of the deleted key figures
    public final Result getSpecificData(DatabaseConnection con, String[] args, boolean refresh) {
        Result result;
        int count;
        if ((count = args == null ? 0 : args.length) > 2)
            result = this.loadKeyFigure(
                con,
                StringUtils.toInt((Object) args[1]),
                super.getColumnIndex(args[0]),
                args[2], true, refresh);
        else if (count > 1) {
            int languageId = super.getColumnIndex(args[0]);
            // Versions come back in ascending fVersion order, with the unit text joined in the
            // same language as the key figure name.
            result = new RecordLoader(this.source).query(
                con,
                "SELECT 2," +
                "qKeyFigure.fID," +
                "qKeyFigure.fVersion," +
                "qKeyFigure.fName," +
                "qKeyFigure.fResponsible," +
                "qKeyFigure.fUnit_ID," +
                "vUnit.fShortText," +
                "qKeyFigure.fValidFrom," +
                "NULL," +
                "qKeyFigure.fTargetValue FROM " +
                "qKeyFigure,vUnit" +
                " WHERE " +
                "qKeyFigure.fAbstractKeyFigure_ID=" + StringUtils.toInt((Object) args[1]) +
                " AND qKeyFigure.fLanguage_ID=" + languageId +
                " AND " +
                "qKeyFigure.fUnit_ID=" +
                "vUnit.fID AND " +
                "vUnit.fLanguage_ID=" + languageId +
                " ORDER BY qKeyFigure.fVersion");
        }
        else
            result = con.queryList(
                "SELECT fID FROM tAbstractKeyFigure" +
                " WHERE fIsDeleted=1");
        return result;
    }

    // Loads the key figure version from the table
    private Result loadKeyFigure(DatabaseConnection con, int id, int languageId, String version, boolean lock, boolean refresh) {
        Result result = con.executeQueryWithMode(
            "SELECT " +
            "tAbstractKeyFigure.fID," +
            "tAbstractKeyFigure.fKeyFigureGroup_ID," +
            "tKeyFigureGroup_T.fShortText," +
            "tAbstractKeyFigure.fIMS_ID,tIMS_T.fShortText," +
            "tAbstractKeyFigure.fKeyFigureType_ID," +
            "vKeyFigureType.fShortText," +
            "vKeyFigureType.fIsDeleted," +
            "tAbstractKeyFigure.fIsDeleted," +
            "tKeyFigure.fID," +
            "tKeyFigure.fVersion," +
            "tKeyFigure.fResponsible," +
            "tKeyFigure.fResponsibleParticipant_ID," +
            "tKeyFigure.fResponsibleUser," +
            "tKeyFigure.fCheckFrequency," +
            "tKeyFigure.fPeriod_ID," +
            "tPeriod_T.fShortText," +
            "tKeyFigure.fTargetValue," +
            "tKeyFigure.fUnit_ID," +
            "vUnit.fShorttext," +
            "vUnit.fIsDeleted," +
            "tKeyFigure.fValidFrom," +
            "tKeyFigure_T.fLanguage_ID," +
            "tKeyFigure_T.fName," +
            "tKeyFigure_T.fDescription," +
            "tKeyFigure_T.fSource," +
            "tKeyFigure_T.fMeasure" +
            " FROM " + 
            "tAbstractKeyFigure," +
            "tKeyFigureGroup_T," +
            "tIMS_T," +
            "vKeyFigureType," +
            "tKeyFigure," +
            "tPeriod_t," +
            "vUnit," +
            "tKeyFigure_T" +
            // Only key figures that are not deleted
            " WHERE tAbstractKeyFigure.fIsDeleted=0" +
            // Filter the key figure
            " AND " +
            "tAbstractKeyFigure.fID=" + id +
            // Join KeyFigure Group Translation
            " AND " +
            "tAbstractKeyFigure.fKeyFigureGroup_ID=" +
            "tKeyFigureGroup_T.fID" +
            " AND " + "tKeyFigureGroup_T.fLanguage_ID=" + languageId +
            // Join IMS Translation
            " AND " +
            "tAbstractKeyFigure.fIMS_ID=" +
            "tIMS_T.fID" +
            " AND " + "tIMS_T.fLanguage_ID=" + languageId +
            // Join KeyFigure Type View
            " AND " +
            "tAbstractKeyFigure.fKeyFigureType_ID=" +
            "vKeyFigureType.fID" +
            " AND " + "vKeyFigureType.fLanguage_ID=" + languageId +
            // Select from KeyFigure Versions
            " AND " +
            "tKeyFigure.fAbstractKeyFigure_ID=" + id + 
            " AND " +
            "tKeyFigure.fVersion=" +
            (version == null ? "(SELECT MAX(fVersion) FROM tKeyFigure WHERE fAbstractKeyFigure_ID=" + id + ")" : String.valueOf(StringUtils.toInt((Object) version))) +
            // Join Period Translation
            " AND " +
            "tKeyFigure.fPeriod_ID=" +
            "tPeriod_t.fID" +
            " AND " + "tPeriod_t.fLanguage_ID=" + languageId +
            // Join Unit View
            " AND " +
            "tKeyFigure.fUnit_ID=" +
            "vUnit.fID" +
            " AND " + "vUnit.fLanguage_ID=" + languageId +
            // Join KeyFigure Translation
            " AND " +
            "tKeyFigure.fID=" + "tKeyFigure_T.fID" +
            " AND " + "tKeyFigure_T.fLanguage_ID=" + languageId, this, true, lock, refresh);
        // An empty but error-free query is turned into a failure with a message key, so callers
        // never receive a successful result without data.
        if (!result.hasMessages() && result.data == null) {
            result.data = null;
            super.assignColumn(result, "X3KeyFi00");
            super.failActualize(result);
        }
        return result;
    }

    /**
     * Type 38 finds the activities that reference the key figure; any other type finds the process
     * nodes that use it, restricted to each process's highest version through qMaxProcessVersion.
     */
    public final Result getWhereUsed(DatabaseConnection con, int id, int ownerId, int type) {
        String sql = type == 38 ?
                    SearchResultMapper.buildSelect(ownerId,  type, ",tActivityKeyFigure", "0")
            + "AND tActivity.fID=tActivityKeyFigure.fActivity_ID "
            + "AND tActivityKeyFigure.fAbstractKeyFigure_ID=" + id
            :
                    SearchResultMapper.buildSelect(ownerId,  type, ",tProcessNodeKeyFigure", "0")
            + " AND vProcess.fProcessNode_ID=" + "tProcessNodeKeyFigure.fProcessNode_ID"
            + " AND tProcessNodeKeyFigure.fAbstractKeyFigure_ID=" + id
            + " AND vProcess.fVersion=qMaxProcessVersion.fVersion "
            + " AND qMaxProcessVersion.fProcessNode_ID=vProcess.fProcessNode_ID";
        return this.sqlBuilder.getQuery(con, sql);
    }

    // Locks the abstract key figure row
    public final Result lockObject(DatabaseConnection con, int id, String lockKey, boolean lock, boolean refresh) {
        return super.lockRowById(con, "tAbstractKeyFigure", id, lockKey, lock, refresh);
    }

    protected final String getEntityName() {
        return "KeyFigure";
    }

    // Saves a key figure, creating it or a new version of it where needed
    public final Result saveObject(DatabaseConnection con, Persistable object) {
        Result result;
        if (object instanceof KeyFigureData) {
            KeyFigureData keyFigure = (KeyFigureData) object;
            // id of abstract key figure
            int abstractId = keyFigure.typeId;
            // id of the concrete key figure version row
            int versionRowId = -1;
            // result stays null on the create path, which is why the transaction check below
            // allows a null result.
            boolean needNew = abstractId <= 0;
            boolean changed = true;
            // version number
            int version;
            if (needNew) {
                result = null;
                version = 1;
            } else {
                version = keyFigure.code;
                Result stored = this.loadKeyFigure(con, abstractId, super.getColumnIndex(keyFigure.key), String.valueOf(version), false, false);
                if (changed = !keyFigure.equals(stored.data)) {
                    // A key figure used by process nodes gets a new version
                    needNew = (result = con.queryList("SELECT fID FROM tProcessNodeKeyFigure WHERE fAbstractKeyFigure_ID=" + abstractId)).hasData(true);
                    if (!result.hasMessages())
                        versionRowId = StringUtils.toInt((result = con.queryList("SELECT fID FROM tKeyFigure WHERE fAbstractKeyFigure_ID=" + abstractId + " AND fVersion=" + version)).firstValue());
                    // The stored version row has vanished, so the save is refused with message
                    // type 21 instead of inserting or updating blindly.
                    if (!result.hasMessages() && !result.hasData(true)) {
                        result.addMessageAndPlaceholder("Data for keyfigure %1 doesn't exists anymore!", "X6Mapp43");
                        result.addMessageWithFirstArg(String.valueOf(keyFigure.typeId));
                        result.type = (byte) 21;
                    }
                    // Example: version 3 linked to a process node is saved as version 4; without
                    // the link it stays 3.
                    if (needNew && !result.hasMessages())
                        version++;
                } else {
                    // Only the texts can have changed
                    if (!(result = con.queryList("SELECT fID FROM tKeyFigure WHERE fAbstractKeyFigure_ID=" + abstractId + " AND fVersion=" + version)).hasMessages())
                        result = this.updateKeyFigureText(con, keyFigure, StringUtils.toInt(result.firstValue()));
                    // The caller receives the abstract id and the unchanged version, just as after
                    // a full save.
                    if (!result.hasMessages())
                        result.data = new int[] {
                            abstractId,
                            version
                        };
                }
            }
            // Every insert and update from here runs in one transaction, so an error at any step
            // rolls back the rows already written.
            if (changed && (result == null || !result.hasMessages())) {
                synchronized (this) {
                    con.setAutoCommit(false);
                    PreparedStatement stmt = null;
                    try {
                        if (needNew) {
                            // A new key figure is placed after the current last entry of its
                            // group.
                            if (abstractId <= 0)
                                result = con.queryList("SELECT MAX(fPosition) FROM tAbstractKeyFigure WHERE fKeyFigureGroup_ID=" + keyFigure.parentId);
                            if (abstractId <= 0 && !result.hasMessages()) {
                                // inserting new abstract keyfigure behind the last one of its group
                                String sql = "INSERT INTO tAbstractKeyFigure (fID,fIMS_ID,fKeyFigureType_ID,fKeyFigureGroup_ID,fPosition,fIsDeleted) VALUES (?,?,?,?,?,0)";
                                (stmt = con.prepareStatement(sql)).setInt(2, keyFigure.level);
                                stmt.setInt(3, keyFigure.ordinal);
                                stmt.setInt(4, keyFigure.parentId);
                                // Example: a highest position of 4 gives position 5; Math.max
                                // keeps the value at 0 or more.
                                stmt.setInt(5, Math.max(0, StringUtils.toInt(result.firstValue()) + 1));
                                result = closeStatement(stmt, AbstractDbObjectStore.executeStatement(con, "tAbstractKeyFigure", stmt, sql, null));
                                // The generated abstract id becomes the foreign key of the version
                                // row inserted next.
                                abstractId = StringUtils.toInt(result.data);
                            }
                            if (!result.hasMessages()) {
                                // NEW KEY FIGURE VERSION
                                String sql = "INSERT INTO tKeyFigure (fID,fAbstractKeyFigure_ID,fVersion,fResponsibleParticipant_ID,fPeriod_ID,fUnit_ID,fValidFrom) VALUES (?,?,?,?,?,?,?)";
                                (stmt = con.prepareStatement(sql)).setInt (2, abstractId);
                                stmt.setInt (3, version);
                                // The insert sets only the keys and the required columns; the full
                                // set of values is written by the update below.
                                stmt.setInt (4, Math.max(0, keyFigure.state));
                                stmt.setInt (5, keyFigure.rank);
                                stmt.setInt (6, keyFigure.count);
                                super.setDateParamInternal(stmt, keyFigure.timestamp, 7, true);
                                result = closeStatement(stmt, AbstractDbObjectStore.executeStatement(con, "tKeyFigure", stmt, sql, null));
                            }
                            if (!result.hasMessages()) {
                                // KEY FIGURE TRANSLATION
                                versionRowId = StringUtils.toInt(result.data);
                                result = super.insertTranslations(con, versionRowId, "tKeyFigure_T");
                            }
                        }
                        // This runs for both new and existing version rows, so a freshly inserted
                        // row gets the same values as an edited one.
                        if (!result.hasMessages()) {
                            String sql = "UPDATE tKeyFigure SET fResponsible=?,fResponsibleParticipant_ID=?,fResponsibleUser=?,fCheckFrequency=?,fPeriod_ID=?,fTargetValue=?,fUnit_ID=?,fValidFrom=? WHERE fID=?";
                            stmt = con.prepareStatement(sql);
                            setStringParam(stmt, keyFigure.label, 1);
                            stmt.setInt (2, Math.max(0, keyFigure.state));
                            setStringParam(stmt, keyFigure.category, 3);
                            stmt.setDouble(4, keyFigure.weight);
                            stmt.setInt (5, Math.max(0, keyFigure.rank));
                            stmt.setDouble(6, keyFigure.ratio);
                            stmt.setInt (7, keyFigure.count);
                            super.setDateParamInternal(stmt, keyFigure.timestamp, 8, true);
                            stmt.setInt (9, versionRowId);
                            result = con.executeUpdateStatement(stmt, sql, true);
                        }
                        // Texts go last, after the version row and its translation rows are in
                        // place.
                        if (!result.hasMessages())
                            result = this.updateKeyFigureText(con, keyFigure, versionRowId);
                    } catch (SQLException e) {
                        // The empty string stands in the error result where the failing statement
                        // text would go.
                        result = DatabaseConnection.errorResult(0L, "", e);
                    }
                    // closeStatement releases the statement left in stmt; the earlier insert
                    // statements were already released as they finished.
                    if ((result = closeStatement(stmt, result)).hasMessages())
                        con.rollback();
                    else {
                        con.commit();
                        // On success the caller receives the abstract id and the version number
                        // that was actually written, 1 for a new key figure.
                        result.data = new int[] {
                            abstractId,
                            version
                        };
                    }
                    // Autocommit is restored whether the transaction committed or rolled back.
                    con.setAutoCommit(true);
                }
            }
        }
        else result = super.saveObject(con, object);
        return result;
    }

    // Change the tree hierarchy if the user dragged and dropped an entry into a new location
    public final Result updateDndData(DatabaseConnection con, int id, int newGroupId, int newPosition, int oldGroupId, int oldPosition, String name) {
        Result result, updateResult;
    // Check that the new parent exists in the database and is not deleted
        if (!(result = super.checkParentExists(con, "tKeyFigureGroup", newGroupId)).hasMessages())
            result = con.query(
                "SELECT MAX(fPosition),fParentKeyFigureGroup_ID" +
                " FROM tKeyFigureTree WHERE " +
                "fParentKeyFigureGroup_ID=" + newGroupId +
                " OR fParentKeyFigureGroup_ID=" + oldGroupId +
                " GROUP BY fParentKeyFigureGroup_ID"
        );
        // A failed parent check or offset query is returned as it is, without touching any
        // positions.
        if (!result.hasMessages()) {
            Vector rows = result.getRows();
            int oldOffset = 0, newOffset = 0;
            // A null row list counts as empty, so both offsets stay 0.
            for (int i = 0; i < (rows == null ? 0 : rows.size()); i++) {
                Vector row = (Vector) rows.elementAt(i);
                // Both checks are made for each row, so when the old and new group are the same,
                // both offsets come from one row.
                if (StringUtils.toInt(row.elementAt(1)) == newGroupId)
                    newOffset = StringUtils.toInt(row.elementAt(0)) + 1;
                if (StringUtils.toInt(row.elementAt(1)) == oldGroupId)
                    oldOffset = StringUtils.toInt(row.elementAt(0)) + 1;
            }
            // The three updates run as one transaction; a failure in any step rolls back the whole
            // move.
            synchronized (this) {
                con.setAutoCommit(false);
                String sql;
                PreparedStatement stmt = null;
                // step 1: close the gap in the old group
                sql = "UPDATE tAbstractKeyFigure SET fPosition=fPosition-1 WHERE fKeyFigureGroup_ID=? AND fPosition>?";
                try {
                    (stmt = con.prepareStatement(sql)).setInt(1, oldGroupId);
                    // Only entries after the moved one shift down; the moved row itself sits at
                    // oldPosition - oldOffset and is not matched.
                    stmt.setInt(2, (oldPosition - oldOffset));
                    updateResult = con.executeUpdateStatement(stmt, sql, false);
                    // Each statement is released before the next one is prepared into the same
                    // variable.
                    updateResult = closeStatement(stmt, updateResult);
                    if (!updateResult.hasMessages()) {
                    // step 2: open a gap in the new group
                        sql = "UPDATE tAbstractKeyFigure SET fPosition=fPosition+1 WHERE fKeyFigureGroup_ID=? AND fPosition>=?";
                        (stmt   = con.prepareStatement(sql)).setInt(1, newGroupId);
                        // Entries at or after the target move up to free the slot the dragged
                        // entry will take.
                        stmt.setInt(2, (newPosition - newOffset));
                        updateResult = con.executeUpdateStatement(stmt, sql, false);
                        updateResult = closeStatement(stmt, updateResult);
                    }
                    // step 3: move the entry that has been dragged and dropped
                    if (!updateResult.hasMessages()) {
                        sql = "UPDATE tAbstractKeyFigure SET fKeyFigureGroup_ID=?,fPosition=? WHERE fID=?";
                        (stmt = con.prepareStatement(sql)).setInt(1, newGroupId);
                        // Step 3 writes both the group and the position, so any shift the moved
                        // row got in step 2 is overwritten.
                        stmt.setInt(2, (newPosition - newOffset));
                        stmt.setInt(3, id);
                        updateResult = con.executeUpdateStatement(stmt, sql, true);
                    }
                } catch (SQLException e) {
                    updateResult = DatabaseConnection.errorResult(0L, sql, e);
                }
                // The last prepared statement is released here, and its result decides commit or
                // rollback.
                if ((result = closeStatement(stmt, updateResult)).hasMessages())
                    con.rollback();
                else 
                    con.commit();
                // Autocommit is turned back on after either outcome.
                con.setAutoCommit(true);
            }
        }
        return result;
    }
}
