/*
 * Persists global settings kept as fixed-id rows of tGlobal, their translations in tGlobal_T and
 * two binary blobs in tBinaryData. saveObject picks a branch by the runtime class of the item and
 * writes each field to the row with a set fID, stopping at the first Result that carries messages;
 * most branches run inside synchronized(this) with auto-commit off and end in commit or rollback.
 * loadByKind picks a query by an integer type and builds the matching object from the rows, with
 * this class itself acting as row mapper for the application data. Successful saves of report
 * parameters and server options also update the shared LanguageSettings instance, so later readers
 * see the new values without reloading.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Loads and stores application and report settings in the table tGlobal.
 */
public final class GlobalStore extends AbstractDbObjectStore {

    /**
     * Shared settings object: the Report save sets showFooters on it, and the ServerRecord save
     * resets its default language and reloads its options from tGlobal.
     */
    private final LanguageSettings settings;

    /**
     * Mapper for the entry rows in loadTexts; it supplies both the query text, through readColumn,
     * and the conversion of each row.
     */
    private final LockedUserLoader rowMapper;

    /** The master data source passed to MasterDataLoader. */
    private final Object masterData;

    /**
     * Passed to each UnitLoader built for type 0 loads.
     */
    private final String sourceName;

    /**
     * The same baseSettings goes to the superclass, to the settings field and to the entry mapper,
     * so all three work on one shared instance.
     */
    public GlobalStore(final LanguageSettings baseSettings,
            final String sourceName, final Object masterData) {
        super(baseSettings);
        settings = baseSettings;
        rowMapper = new LockedUserLoader(baseSettings);
        this.sourceName = sourceName;
        this.masterData = masterData;
    }

    /**
     * Reads the application data rows (fID 20 to 26) into a BinaryRecord.
     */
    public Object mapRow(final DatabaseConnection db, final ResultSet rs,
            final boolean acquireLock, final boolean casesensitive,
            final boolean linkAsReference) throws SQLException {
        // Expects the cursor on the first of seven rows ordered by fID, as the type 4 query in
        // loadByKind delivers; each rs.next() moves to the following fID, so the field order here
        // must match rows 20 to 26, the same order saveObject writes them in.
        final BinaryRecord records_ =  new BinaryRecord();
        records_.label = super.readString(rs, 1, false);
        rs.next();
        records_.description = super.readString(rs, 1, false);
        rs.next();
        records_.note = super.readString(rs, 1, false);
        rs.next();
        records_.source = super.readString(rs, 1, false);
        rs.next();
        records_.reference = super.readString(rs, 1, false);
        rs.next();
        // Row 25 carries the key text and, in column 2, the extra payload bytes; saving writes the
        // extra payload to tBinaryData row 2.
        records_.key = super.readString(rs, 1, false);
        records_.setExtraPayload(rs.getBytes(2));
        rs.next();
        // The last row's text is parsed as the version, with 0 passed to toInt as the fallback;
        // for example the text 7 gives 7. Its column 2 bytes become the main payload, which
        // saveObject writes to tBinaryData row 1.
        records_.version = StringUtils.toInt(super.readString(rs, 1, false),0);
        records_.setPayload(rs.getBytes(2));

        return records_;
    }

    /**
     * Loads without locking and without full column detail; the key is passed on as the language
     * argument of loadByKind.
     */
    public Result getObjectFor(final DatabaseConnection db,
            final int type, final int key) {
        return loadByKind(db,type,key,false);
    }

    /**
     * For edit, the lock is taken on row 16 of tLockTable under the given context before loading,
     * and the load then asks for all columns. The user name from the lock result is copied onto
     * the loaded result, because loadByKind returns a fresh Result. If locking reports messages,
     * nothing is loaded and the lock result is returned.
     */
    public Result getObject(final DatabaseConnection db,
                final int language, final int type, final String owner,
                final String context, final boolean edit) {
        Result result_ = null;
        if (edit) {
            // get the record lock first, to ensure that retrieving the
            // record will return updated data
            result_ = super.lockRowById(db,"tLockTable",
                16,context,false,false);
            if (!result_.hasMessages()) {
                final String lockuser_ = result_.user;
                result_ = loadByKind(db,type,language,true);
                if (!result_.hasMessages()) {
                    result_.user = lockuser_;
                }
            }
        } else {
            result_ = loadByKind(db,type,language,false);
        }
        return result_;
    }

    /**
     * Uses the same lock row 16 as getObject, so an editor's lock and this call contend for one
     * lock whatever the type.
     */
    public Result lockObject(final DatabaseConnection db,
        final int type, final String owner, final boolean force,
        final boolean readonly) {

        return super.lockRowById(db,"tLockTable",
            16,owner,force,readonly);
    }

    // ------------------------------------------------
    // Saving
    // ------------------------------------------------

    public Result saveObject(final DatabaseConnection db,
            final Persistable item) {
        Result result_;
        // Report parameters take fID 4 (sender), 5 (recipient) and 6 (enabled as text), the rows
        // that loadByKind reads back for types 1 and 2.
        if (item instanceof Report) {
            // save report parameters
            final Report report_ = (Report)item;
            synchronized(this) { // one writer at a time
                db.setAutoCommit(false); // can roll back to before the save
                final String query_ = "UPDATE tGlobal SET fText=? WHERE fID=?";
                PreparedStatement statement_ = null;
                try { // the report parameters as three rows in table tGlobal
                    statement_ = db.prepareStatement(query_);
                    AbstractDbObjectStore.setStringParam(
                        statement_,report_.sender,1);
                    statement_.setInt(2,4);
                    result_ = db.executeUpdateStatement(statement_,query_,true);
                    // Each later update runs only if the previous one left no messages, so the
                    // first failure skips the rest and decides the rollback below.
                    if (!result_.hasMessages()) {
                        final String s_ = report_.recipient;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,5);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(report_.enabled);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,6);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                } catch (final SQLException sqle_) {
                    result_ = DatabaseConnection.errorResult(0,query_,sqle_);
                }
                // Closing the statement may itself add messages, which then also force a rollback.
                if (!(result_ = AbstractDbObjectStore.closeStatement(statement_,
                        result_)).hasMessages()) {
                    // The shared settings change only after all three rows were written, and
                    // before the commit.
                    this.settings.showFooters = report_.enabled;
                    db.commit(); // forget the undo information
                } else {
                    // if report parameters could not be saved
                    db.rollback();
                }
                // Auto-commit is switched back on in both outcomes, so the connection returns to
                // its normal mode.
                db.setAutoCommit(true);
            }
        } else if (item instanceof ServerRecord) {
            final ServerRecord optionsSet_ = (ServerRecord)item;
            // Read before any write, so it holds the stored active state that the Admin group
            // check below compares with the new visible flag.
            final boolean wasactive_ = super.isLenient();
            String query_ = "UPDATE tGlobal SET fValue=? WHERE fID=?";
            PreparedStatement statement_ = null;
            synchronized(this) { // one writer at a time
                db.setAutoCommit(false); // can roll back to before the save
                try {
                    statement_ = db.prepareStatement(query_);
                    // fID 2 gets the kind in fValue.
                    statement_.setInt(1,optionsSet_.kind);
                    statement_.setInt(2,2);
                    result_ = db.executeUpdateStatement(statement_,query_,true);

                    if (!result_.hasMessages()) {
                        // fID 7 gets the column index of the comment value in fValue here and,
                        // further down, the comment text itself in fText.
                        final int ictxt_ = super.getColumnIndex(optionsSet_.comment);
                        statement_.setInt(1,ictxt_);
                        statement_.setInt(2,7);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                        // The integer statement is closed before a new one is prepared for the
                        // text column.
                        result_ = AbstractDbObjectStore.closeStatement(
                            statement_,result_);
                    }
                    // From here on the fText statement writes label to fID 1, comment to fID 7 and
                    // the six flags as text to fIDs 10 to 15.
                    if (!result_.hasMessages()) {
                        query_ = "UPDATE tGlobal SET fText=? "
                            + "WHERE fID=?";
                        statement_ = db.prepareStatement(query_);
                        final String s_ = optionsSet_.label;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,1);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        AbstractDbObjectStore.setStringParam(
                            statement_,optionsSet_.comment,1);
                        statement_.setInt(2,7);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.enabled);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,10);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.visible);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,11);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.editable);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,12);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.dirty);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,13);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.readonly);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,14);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        final String s_ = String.valueOf(optionsSet_.modified);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,15);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        // keep the Admin user's membership in user group 0
                        // in line with the active flag
                        if (wasactive_ != optionsSet_.visible) {
                            if (optionsSet_.visible) {
                                final String s_ = "SELECT COUNT(*) FROM "
                                    + "tUserGroupUser,tUser "
                                    + "WHERE tUserGroupUser.fUserGroup_ID=0 AND "
                                    + "tUserGroupUser.fUser_ID=tUser.fID AND "
                                    + "tUser.fName='Admin'";
                                final int count_=StringUtils.toInt(
                                    db.queryList(s_).firstValue());
                                // The count check keeps a second identical membership row from
                                // being inserted when one already exists.
                                if (count_ < 1) {
                                    final String query2_ = "INSERT INTO "
                                        + "tUserGroupUser "
                                        + "(fID,fUserGroup_ID,fUser_ID) "
                                        + "SELECT 0,0,fID FROM tUser "
                                        + "WHERE fName='Admin'";
                                    result_ = db.execute2(query2_,false);
                                }
                            } else {
                                String query2_ = "DELETE FROM tUserGroupUser "
                                    + "WHERE fUserGroup_ID=0 AND fUser_ID IN "
                                    + "(SELECT fID FROM tUser WHERE fName='Admin')";
                                result_ = db.execute2(query2_,false);
                            }
                        }
                    }
                } catch (final SQLException sqle_) {
                    result_ = DatabaseConnection.errorResult(0,query_,sqle_);
                }
                // Closes whichever statement was prepared last, after success or error.
                result_ = AbstractDbObjectStore.closeStatement(statement_,
                    result_);
                if (!result_.hasMessages()) {  // save owner
                    // Owner and context are saved by recursive calls inside the same transaction;
                    // Java monitors are reentrant, so the nested calls do not block on this lock,
                    // and a failure there rolls back the option rows as well.
                    result_ = this.saveObject(db,optionsSet_.owner);
                }
                if (!result_.hasMessages()) {  // save context
                    result_ = this.saveObject(db,optionsSet_.context);
                }
                if (result_.hasMessages()) {
                    db.rollback();
                } else {
                    db.commit();
                }
                db.setAutoCommit(true);
            }
            // reload the default language and the options
            if (!result_.hasMessages()) {
                // The comment value is used as a language code: its tLanguage id and the code
                // become the new default language.
                final String q_ = "SELECT fID FROM tLanguage WHERE fCode="
                    + StringUtils.toSqlString(optionsSet_.comment);
                final int langid_ = StringUtils.toInt(db.queryList(q_).firstValue());
                this.settings.setDefaultLanguage(langid_,optionsSet_.comment);
                // Reloads fID 6 and fIDs 10 to 19 in fID order, which covers the flags written
                // above.
                final String q2_ = "SELECT fText FROM tGlobal "
                    + "WHERE fID=6 OR (fID>9 AND fID<20) "
                    + "ORDER BY fID";
                this.settings.loadOptions(db.queryList(q2_));
            }
        } else if (item instanceof ToolOptions) {
            // save options set
            final Properties values_ = ((ToolOptions)item).toProperties(false);
            // Rows above fID 99 are tool options addressed by fKey; only keys already present in
            // tGlobal are written, so property names without a row are not added. If the key query
            // fails, its messages are returned.
            Vector fields_ = null;
            final String q_ = "SELECT fKey FROM tGlobal WHERE fID>99";
            if (!(result_ = db.queryList(q_)).hasMessages()) {
                fields_ = result_.getRows();
            }
            if (fields_ != null) {
                // Vector.remove with a string drops the first element equal to it, so that key is
                // skipped in the loop below.
                if (StringUtils.isBlank(values_.getProperty(
                        "taskindizes"))) {
                    // no value given for the task indices, so leave that row alone
                    fields_.remove("taskindizes");
                }
                // Transaction handling happens here only when checkAutoCommit returns a value;
                // otherwise the updates run under whatever commit mode the connection already has.
                final boolean atStart_ = (db.checkAutoCommit() != null);
                synchronized(this) {
                    if (atStart_) {
                        db.setAutoCommit(false);
                    }
                    final String query_
                        = "UPDATE tGlobal SET fValue=?,fText=? WHERE fKey=?";
                    PreparedStatement statement_ = null;
                    try {
                        statement_ = db.prepareStatement(query_);
                        for (int i=0; i < fields_.size(); i++) {
                            // For a key such as k, fValue becomes 1 when property kactive reads as
                            // true and 0 otherwise, and fText becomes property k; a missing
                            // property reaches setStringParam as null.
                            final String name_ = StringUtils.toStringOrEmpty(fields_.elementAt(i));
                            final String active_ = name_ + "active";
                            final boolean bactive_ = StringUtils.toBoolean(
                                values_.getProperty(active_));
                            statement_.setInt(1,(bactive_)?1:0);
                            AbstractDbObjectStore.setStringParam(statement_,values_.getProperty(name_),2);
                            AbstractDbObjectStore.setStringParam(statement_,name_,3);
                            result_ = db.executeUpdateStatement(statement_,query_,true);
                            // The loop stops at the first failing update so that result carries
                            // its messages into the rollback.
                            if (result_.hasMessages()) {
                                break;
                            }
                        }
                    } catch (final SQLException sqle_) {
                        result_ = DatabaseConnection.errorResult(0,query_,sqle_);
                    }
                    result_ = AbstractDbObjectStore.closeStatement(statement_,result_);
                    if (atStart_) {
                        if (result_.hasMessages()) {
                            db.rollback();
                        } else {
                            db.commit();
                        }
                        db.setAutoCommit(true);
                    }
                }
            }
        } else if (item instanceof BinaryRecord) {
            final BinaryRecord appData_ = (BinaryRecord)item;
            // Application data texts go to fIDs 20 to 26 in the same order that mapRow reads them,
            // with the version stored as its decimal text.
            synchronized(this) { // one writer at a time
                db.setAutoCommit(false); // can roll back to previous state
                String query_ = "UPDATE tGlobal SET fText=? WHERE fID=?";
                PreparedStatement statement_ = null;
                try { // the application data as rows in table tGlobal
                    statement_ = db.prepareStatement(query_);
                    String s_ = appData_.label;
                    AbstractDbObjectStore.setStringParam(statement_,s_,1);
                    statement_.setInt(2,20);
                    result_ = db.executeUpdateStatement(statement_,query_,true);
                    if (!result_.hasMessages()) {
                        s_ = appData_.description;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,21);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        s_ = appData_.note;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,22);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        s_ = appData_.source;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,23);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        s_ = appData_.reference;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,24);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        s_ = appData_.key;
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,25);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                    }
                    if (!result_.hasMessages()) {
                        s_ = String.valueOf(appData_.version);
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        statement_.setInt(2,26);
                        result_ = db.executeUpdateStatement(
                            statement_,query_,true);
                        // The text statement is closed here because the payload steps prepare new
                        // statements.
                        result_ = AbstractDbObjectStore.closeStatement(
                            statement_,result_);
                    }
                    if (!result_.hasMessages()) { // save payload
                        // A zero length stores NULL instead of an empty blob; otherwise the bytes
                        // are streamed with their length. The main payload goes to tBinaryData row
                        // 1, the extra payload below to row 2.
                        if (appData_.getPayloadLength() == 0) {
                            result_ = db.execute2("UPDATE tBinaryData SET "
                                + "fData=NULL WHERE fID=1",true);
                        } else {
                            query_ = "UPDATE tBinaryData SET "
                                + "fData=? WHERE fID=1";
                            statement_ = db.prepareStatement(query_);
                            final byte[] data_ = appData_.payload;
                            final ByteArrayInputStream stream_ = (data_==null)
                                ? null : new ByteArrayInputStream(data_);
                            final int length_ = appData_.getPayloadLength();
                            statement_.setBinaryStream(1,stream_,length_);
                            result_ = db.executeUpdateStatement(
                                statement_,query_,true);
                            result_ = AbstractDbObjectStore.closeStatement(
                                statement_,result_);
                        }
                    }
                    if (!result_.hasMessages()) {
                        // save extra payload
                        if (appData_.getExtraPayloadLength() == 0) {
                            result_ = db.execute2("UPDATE tBinaryData SET "
                                + "fData=NULL WHERE fID=2", true);
                        } else {
                            query_ = "UPDATE tBinaryData SET "
                                + "fData=? WHERE fID=2";
                            statement_ = db.prepareStatement(query_);
                            final byte[] data_ = appData_.extraPayload;
                            final ByteArrayInputStream stream_ = (data_==null)
                                ? null : new ByteArrayInputStream(data_);
                            final int length_ = appData_.getExtraPayloadLength();
                            statement_.setBinaryStream(1,stream_,length_);
                            result_ = db.executeUpdateStatement(
                                statement_,query_,true);
                        }
                    }
                } catch (final SQLException sqle_) {
                    result_ = DatabaseConnection.errorResult(0,query_,sqle_);
                }
                // Closes the last prepared statement before commit or rollback is chosen.
                result_ = AbstractDbObjectStore.closeStatement(statement_,
                    result_);
                if (result_.hasMessages()) {
                    db.rollback();
                } else {
                    db.commit(); // forget the undo information
                }
                db.setAutoCommit(true);
            }
        } else if (item instanceof ReportSettings) {
            // save report settings
            result_ = new Result();
            final ReportSettings reportSettings_ = (ReportSettings)item;
            // The language name is turned into its column index, used below as fLanguage_ID for
            // the short texts.
            final int languageid_=super.getColumnIndex(reportSettings_.language);
            final boolean atStart_ = (db.checkAutoCommit() != null);
            synchronized(this) { // one writer at a time
                if (atStart_) {
                    db.setAutoCommit(false); // can roll back before the save
                }
                String query_ = "UPDATE tGlobal SET fText=?,fValue=? "
                    + "WHERE fID=?";
                PreparedStatement statement_ = null;
                try { // report settings are saved as multiple rows in tGlobal
                    statement_ = db.prepareStatement(query_);
                    // Slots 0 to 19 map to fIDs 30 to 49; fText takes the active flag as text and
                    // fValue the id.
                    for (int i=0; i < 20; i++) {
                        final String s_ = String.valueOf(reportSettings_.isActive2(i));
                        AbstractDbObjectStore.setStringParam(statement_,s_,1);
                        // Only slots up to 14 whose remainder by 5 is 0, 1 or 2 keep an id: for
                        // example slot 7 (remainder 2) stores max(0, its id), while slot 8
                        // (remainder 3) and slot 16 (above 14) store 0. A negative id is stored as
                        // 0.
                        final boolean isenabled_ = ((i <= 14)
                            && ((i % 5) != 3)
                            && ((i % 5) != 4));
                        final int id_ = (isenabled_)
                                ? Math.max(0,reportSettings_.getId(i)) : 0;
                        statement_.setInt(2,id_);
                        statement_.setInt(3,(30 + i));
                        // Continues on success and breaks on the first update with messages,
                        // leaving those messages in result.
                        if (!(result_ = db.executeUpdateStatement(statement_,
                                query_,true)).hasMessages()) {
                            continue;
                        }
                        break;
                    }
                    result_ = AbstractDbObjectStore.closeStatement(
                        statement_,result_);
                    if (!result_.hasMessages()) {
                        // save the short texts in the current language
                        query_ = "UPDATE tGlobal_T SET fShortText=? "
                            + "WHERE fID=? AND fLanguage_ID=?";
                        statement_ = db.prepareStatement(query_);
                        for (int i=0; i < 20; i++) {
                            final String s_ = reportSettings_.getText2(i);
                            AbstractDbObjectStore.setStringParam(
                                statement_,s_,1);
                            final int tid_ = (30 + i);
                            statement_.setInt(2,tid_);
                            statement_.setInt(3,languageid_);
                            if (!(result_ = db.executeUpdateStatement(
                                    statement_,query_,true)).hasMessages()) {
                                // After each short text, the translations of the same slot are
                                // written through the base class, which receives this statement
                                // and query.
                                result_ = super.saveTranslationSet(db,result_,
                                    reportSettings_.getTranslation2(i),
                                    statement_,query_);
                                if (!result_.hasMessages()) {
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                } catch (final SQLException sqle_) {
                    result_ = DatabaseConnection.errorResult(0,query_,sqle_);
                }
                result_ = AbstractDbObjectStore.closeStatement(
                    statement_,result_);
                // As with tool options, commit or rollback happens only if this call switched
                // auto-commit off.
                if (atStart_) {
                    if (result_.hasMessages()) {
                        db.rollback();
                    } else {
                        db.commit();
                    }
                    db.setAutoCommit(true);
                }
            }
        } else {
            // Any other item class is saved by the base class.
            result_ = super.saveObject(db,item);
        }
        return result_;
    }

    protected String readColumn(final int id, final int language) {
        return null;
    }

    protected String getEntityName() {
        return "Global";
    }

    // ------------------------------------------------
    // Loading
    // ------------------------------------------------

    protected void onVisit(final Object obj, final int input, final int visitCount) {
        // Expects obj to be a TranslationSet and sizes it for visitCount entries, so that
        // onVisitPair can then store entries by index.
        final TranslationSet set_ = (TranslationSet)obj;
        set_.allocate(visitCount);
    }

    /**
     * Stores child at the given index; the index must lie inside the size set by the earlier
     * onVisit for the same set.
     */
    protected void onVisitPair(final Object obj, final Object child, final int language, final int index) {
        final TranslationSet set_ = (TranslationSet)obj;
        final TranslationEntry translation_ = (TranslationEntry)child;
        set_.entries[index] = translation_;
    }

    /**
     * Dispatches on type: 0 the global rows through UnitLoader, 1 the report parameters, 2 only
     * the fID 6 flag as a Report, 3 tool options, 4 application data, 5 master data, 6 report
     * settings, any other value to the base class. allcolumns goes to the query mode and, for type
     * 0, also triggers loading of the context texts.
     */
    private Result loadByKind(final DatabaseConnection db, final int type, final int language, final boolean allcolumns) {
        Result result_;
        Vector rows_ = null;
        if (type == 0) {
            // The language is concatenated into the SQL as an int; tGlobal_T is joined on the
            // store's own language id from getLanguageId, not on the language argument.
            String query_ = "SELECT vGlobal.fID,vGlobal.fKey,vGlobal.fText,"
                + "vGlobal.fValue,vGlobal.fShortText,tGlobal_T.fShortText,"
                + "tBinaryData.fData FROM vGlobal,tGlobal_T,tBinaryData WHERE "
                + "vGlobal.fLanguage_ID=" + language
                + " AND (vGlobal.fID=1 OR vGlobal.fID=2 OR vGlobal.fID=3"
                + " OR vGlobal.fID=6 OR vGlobal.fID=7 OR (vGlobal.fID>9"
                + " AND vGlobal.fID<20) OR (vGlobal.fID>23 AND vGlobal.fID<50)"
                + " OR (vGlobal.fID>99)) AND vGlobal.fID=tGlobal_T.fID"
                + " AND tGlobal_T.fLanguage_ID=" + super.getLanguageId()
                + " AND vGlobal.fBinaryData_ID=tBinaryData.fID"
                + " ORDER BY vGlobal.fID";

            // read rows
            final UnitLoader rsl1Mapper_ = new UnitLoader(language,this.sourceName,this);
            result_ = db.executeQueryWithMode(query_,rsl1Mapper_,true,false,allcolumns);
            // Texts are added only for full loads whose data came back as a ServerRecord; an error
            // from loadTexts replaces the result, while success keeps the ServerRecord result.
            if (!result_.hasMessages() && allcolumns) {
                if (result_.data instanceof ServerRecord) {
                    final ServerRecord optionsSet_ = (ServerRecord)result_.data;

                    final Result result2_ = loadTexts(db,optionsSet_.context,language,result_);
                    if (result2_.hasMessages()) {
                        result_ = result2_;
                    }
                }
            }
        } else if (type == 1) { // return report parameters
            final String rquery_ = "SELECT fText FROM tGlobal WHERE fID>3"
                + " AND fID<7 ORDER BY fID";
            if (!(result_ = db.queryList(rquery_)).hasMessages()) {
                rows_ = result_.getRows();
            }
            // All three rows 4, 5 and 6 must be present; with fewer rows the query result is
            // returned without a Report.
            if ((rows_ != null) && (rows_.size() > 2)) {
                // Row order follows fID: index 0 is the sender, 1 the recipient and 2 the enabled
                // flag.
                final Report report_ = new Report(
                    StringUtils.toBoolean(rows_.elementAt(2)),
                    StringUtils.toStringOrEmpty(rows_.elementAt(0)),
                    StringUtils.toStringOrEmpty(rows_.elementAt(1)));
                result_.data = report_;
            }
        } else if (type == 2) { // return the colour setting only
            final String hquery_ = "SELECT fText FROM tGlobal WHERE fID=6";
            if (!(result_ = db.queryList(hquery_)).hasMessages()) {
                // Only the flag is set; the two text fields of the Report stay null.
                final Report report_ = new Report(
                    StringUtils.toBoolean(result_.firstValue()), null, null);
                result_.data = report_;
            }
        } else if (type == 3) { // return the tool options
            result_ = db.executeQueryWithMode("SELECT fID,fKey,fText,fValue "
                + "FROM tGlobal WHERE fID>99",
                new PropertiesReader(),true,false,allcolumns);
        } else if (type == 4) {
            // return application data rows
            final String aquery_ = "SELECT tGlobal.fText,tBinaryData.fData "
                + "FROM tGlobal,tBinaryData WHERE "
                + "(tGlobal.fID>19 AND tGlobal.fID<27) AND "
                + "tGlobal.fBinaryData_ID=tBinaryData.fID "
                + "ORDER BY tGlobal.fID";
            // This store is its own mapper here, so mapRow receives these seven rows, and the
            // ORDER BY keeps them in the order mapRow expects.
            result_ = db.executeQueryWithMode(aquery_,this,true,false,false);
        } else if (type == 5) { // return the master data
            final MasterDataLoader masterLoader_ = new MasterDataLoader(settings,this.masterData);
            final String uquery_ = "SELECT fID,fLanguage_ID,fLanguage_ID,"
                + "fShortText,fShortText,fLongText,fLongText,fColor,fCode,fType "
                + "FROM qMasterData WHERE fLanguage_ID=" + language
                + " ORDER BY fType,fID";
            // Rows come grouped by fType and ordered by fID within each type.
            result_ = db.executeQueryWithMode(uquery_,masterLoader_,true,false,false);
        } else if (type == 6) { // return report settings
            String rquery_ = "SELECT fID,fKey,fText,fValue,fShortText "
                + "FROM vGlobal WHERE fID>29 AND fID<50 AND fLanguage_ID="
                + language;
            if (!(result_ = db.query(rquery_)).hasMessages()) {
                rows_ = result_.getRows();
            }
            if (rows_ != null) {
                final Properties properties_ = new Properties();
                // Each row with key k yields three properties: kactive from fText, kid from fValue
                // and k from fShortText, the reverse of what the ReportSettings save writes; for
                // example key a with fValue 5 gives aid=5.
                for (int i=0; i < rows_.size(); i++) {
                    final Vector row_ = (Vector)rows_.elementAt(i);
                    final String key_ = StringUtils.toStringOrEmpty(row_.elementAt(1));
                    properties_.setProperty(key_ + "active",
                        StringUtils.toStringOrEmpty(row_.elementAt(2)));
                    properties_.setProperty(key_ + "id",
                        StringUtils.toStringOrEmpty(row_.elementAt(3)));
                    properties_.setProperty(key_, StringUtils.toStringOrEmpty(row_.elementAt(4)));
                }
                // The language is also added by its column name, which the ReportSettings save
                // turns back into an index.
                properties_.setProperty("language",super.getColumnName(language));
                final ReportSettings settings_ = new ReportSettings(properties_);
                // data is set only if loading texts and entries succeeded.
                if (!(result_ = this.loadTexts(db,settings_,language,result_)).hasMessages()) {
                    result_.data = settings_;
                }
            }
        } else { // return other entities
            result_ = super.getObjectFor(db,type,language);
        }
        return result_;
    }

    // loads the translations of the report texts and the entries
    // for the given language into reportSettings
    private Result loadTexts(final DatabaseConnection db, final ReportSettings reportSettings, final int languageId, final Result result) {
        // Starts from the caller's result so that, without multiple columns, the error checks
        // below see the caller's messages.
        Result result_ = result;

        // get the translations in the other languages
        if (super.hasMultiColumns()) {
            String q_ = "SELECT fID,fLanguage_ID,fShortText FROM tGlobal_T "
                + "WHERE fID>29 AND fID<50 "
                + "AND fLanguage_ID<>" + languageId + " "
                + "ORDER BY fID,fLanguage_ID";
            // Texts of the other languages for fIDs 30 to 49, sorted by fID then language, the
            // order in which forEachGroup receives them.
            result_ = db.executeQueryWithMode(q_,new FlaggedColumnLoader(settings, null, ""),false,false,true);
        }
        // copy the translations into reportSettings
        if (!result_.hasMessages() && super.hasMultiColumns()) {
            super.forEachGroup(result_,reportSettings,0);
        }
        // load the entries
        if (!result_.hasMessages()) {
            // The entry mapper builds its own query for the language, with -1 as its second
            // argument.
            final String q_ = rowMapper.readColumn(languageId, -1);
            result_ = db.executeQueryWithMode(q_,rowMapper,false,false,false);
        }
        if (!result_.hasMessages()) {
            final Vector items_ = result_.getRows();
            // A null row list counts as zero entries; setItemCount is called with the count before
            // the copy, and each row is cast to ActivityEntry and stored at its row index when
            // items is not null.
            final int count_ = (items_ == null) ? 0 : items_.size();
            reportSettings.setItemCount(count_);
            for (int i=0; i < count_; i++) {
                final ActivityEntry item_
                    = (ActivityEntry)items_.elementAt(i);
                if (reportSettings.items != null) {
                    reportSettings.items[i] = item_;
                }
            }
            // On success the returned result carries reportSettings as data, replacing the data of
            // the entry query.
            result_.data = reportSettings;
        }
        return result_;
    }

}
