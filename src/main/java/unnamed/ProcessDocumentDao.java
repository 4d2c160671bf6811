/*
 * Loads, saves, deletes and restores versioned process documents kept in tProcessNode,
 * tProcessTree, tProcess and tProcess_T, along with their attached document, key figure, release
 * user and mailing list tables. getObject builds one SELECT whose column positions mapRow reads,
 * and runs it with this class as the row mapper. mapRow then pulls in attached data through the
 * helper loaders held in the fields. saveObject, deleteObject and undeleteObject each run their
 * writes as one transaction inside synchronized(this), then commit or roll back and switch
 * autocommit back on. Errors travel in Result objects, and each step runs only while the previous
 * Result has no messages.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Extends RowMapper, whose helpers (readString, populate, getAccessRights, lockRowById,
 * assignColumn, getLockInfo and others) supply the reading, locking and message handling used
 * throughout this class.
 */
public final class ProcessDocumentDao extends RowMapper
{
    /**
     * Loads the documents of the process steps into a Document2 from vProcessDocument; it is used
     * only in mapRow.
     */
    private final ActivityDocumentLoader processLoader;
    /**
     * Reads the node's key figures into a freshly mapped document through loadKeyFigures in
     * mapRow.
     */
    private final ProcessNodeKeyFigureLoader documentLoader;
    /**
     * Row mapper handed to the tProcessMailingList query in mapRow; each row it produces is cast
     * to Participant.
     */
    private final MailRecipientDao mailingListHandler;
    /**
     * Built with this DAO. In saveObject it removes a deleted version row that blocks a new
     * version number, and it loads and re-saves the previous version when a new version is
     * created.
     */
    private final ProcessDao versionManager;
    /**
     * Row mapper for the tProcessReleaseUser query in mapRow; each row it produces is cast to
     * ReleaseEntry.
     */
    private final ProcessReleaseUserTable releaseUserLoader;
    /**
     * Reads per-process data into a mapped document through loadForProcess. saveObject writes that
     * data back through saveForProcess after the documents have been saved.
     */
    private final ProcessResourceDao keyFigureSaver;
    /**
     * Runs the search query of getSpecificData and the query of getWhereUsed; the same instance is
     * also passed to keyFigureSaver.
     */
    private final SearchResultMapper queryBuilder;

    /**
     * Each helper built here gets the same settings object as the superclass, and versionManager
     * also receives this instance. The loader, store, query builder and mailing list DAO come from
     * the caller.
     */
    public ProcessDocumentDao(final LanguageSettings settings,
        final ActivityDocumentLoader processLoader, final ActivityStore someStore,
        final SearchResultMapper queryBuilder,
        final MailRecipientDao mailingListDao)
    {
        super(settings);

        this.processLoader = processLoader;
        this.documentLoader = new ProcessNodeKeyFigureLoader(settings);
        this.mailingListHandler = mailingListDao;
        this.versionManager = new ProcessDao(settings, this, someStore);
        this.releaseUserLoader = new ProcessReleaseUserTable(settings);
        this.keyFigureSaver = new ProcessResourceDao(settings, queryBuilder);
        this.queryBuilder = queryBuilder;
    }

    /**
     * Maps one row of the query built in getObject into a Document2, so the column numbers are
     * tied to that SELECT list. Column 1 is fProcessNode_ID, 2 fTitle and 3 fLanguage_ID. Columns
     * 31 to 38 hold owner and customer fields, 45 to 50 currency and units, 59 fScaleActivities,
     * 60 the released flag and 61 fReleaseStart. Columns 62 to 67 hold the short texts and deleted
     * flags of currency and units. Any failing load step is turned into an SQLException at the
     * end.
     */
    public final Object mapRow(DatabaseConnection connection, ResultSet row,
        boolean mainQuery, boolean header, boolean latest) throws SQLException
    {
        // The row's language is read first because the constructor call, populate, the fallback
        // text lookups and every loader below need it.
        final int languageId = row.getInt(3);
        // Column 1 becomes the node id and column 2 the title; the third argument comes from
        // getColumnName for the row's language id.
        final Document2 document = new Document2(row.getInt(1),
            super.readString(row, 2, false),
            super.getColumnName(languageId));
        super.populate(document, languageId, connection, row,
            latest);

        document.processOwner = super.readString(row, 31, false);
        document.processCustomer = super.readString(row, 32, false);
        document.additional1 = super.readString(row, 33, true);
        document.additional2 = super.readString(row, 34, true);
        // The participant ids read here feed the getParticipant lookups further down, together
        // with the matching user columns 36 and 38.
        document.processOwnerParticipantId = row.getInt(35);
        document.processOwnerUser = super.readString(row, 36, false);
        document.processCustomerParticipantId = row.getInt(37);
        document.processCustomerUser = super.readString(row, 38, false);

        // Column 45 is qProcess.fCurrency, the stored amount; column 46 is the currency id used
        // for the short text below.
        document.currencyValue = row.getDouble(45);

        // The currency short text comes from vCurrency in the row's own language. When it is null
        // and that language differs from the mapper's own language, tCurrency_T is read for the
        // mapper's language instead. Example: a row in language 2, read by a mapper set to
        // language 1, queries tCurrency_T with fID set to the currency id and fLanguage_ID=1.
        int id = row.getInt(46);
        String code = super.readString(row, 62, false);
        if ((code == null) &&
                (languageId != super.getLanguageId()))
        {
            code = StringUtils.toStringOrEmpty(connection
                    .queryList("SELECT fShortText FROM tCurrency_T WHERE fID=" +
                    id + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
        }

        // Column 63 is vCurrency.fIsDeleted; only the value 1 passes true as the third argument.
        document.setCurrency(id, code, (row.getInt(63) == 1));

        // Unit 1 follows the same pattern as the currency: value in column 47, id in 48, short
        // text in 64 and deleted flag in 65, with the fallback read from tUnit_T.
        document.value1 = row.getDouble(47);
        id = row.getInt(48);
        code = super.readString(row, 64, false);

        if ((code == null) &&
                (languageId != super.getLanguageId()))
        {
            code = StringUtils.toStringOrEmpty(connection
                    .queryList("SELECT fShortText FROM tUnit_T WHERE fID=" +
                    id + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
        }

        document.setUnit1(id, code, (row.getInt(65) == 1));

        // Unit 2 repeats the pattern with columns 49, 50, 66 and 67. In the main query its text
        // comes from tUnit_T joined through tUnit rather than from vUnit.
        document.value2 = row.getDouble(49);
        id = row.getInt(50);
        code = super.readString(row, 66, false);

        if ((code == null) &&
                (languageId != super.getLanguageId()))
        {
            code = StringUtils.toStringOrEmpty(connection
                    .queryList("SELECT fShortText FROM tUnit_T WHERE fID=" +
                    id + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
        }

        document.setUnit2(id, code, (row.getInt(67) == 1));
        // Column 61 is qProcess.fReleaseStart, read as a long through readLong.
        document.releaseStartDate = RowMapper.readLong(row, 61, false);

        // Column 59 is fScaleActivities; only its presence counts, so any non-null value sets
        // withProcessTable and null clears it.
        document.withProcessTable = (super.readString(row, 59, false) != null);

        //
        // Participants
        ValueHolder participant;

        // Names and deleted flags are filled only when getParticipant returns a holder; otherwise
        // these fields keep what the constructor and populate left. Owner and customer are looked
        // up independently of each other.
        if ((participant = super.getParticipant(connection,
                    document.processOwnerParticipantId,
                    document.processOwnerUser, languageId)) != null)
        {
            document.processOwnerParticipant = participant.text;
            document.processOwnerDeleted = participant.complete;
        }

        if ((participant = super.getParticipant(connection,
                    document.processCustomerParticipantId,
                    document.processCustomerUser, languageId)) != null)
        {
            document.processCustomerParticipant = participant.text;
            document.processCustomerDeleted = participant.complete;
        }

        // Attached data loads as a chain: documents, key figures, release users, resources,
        // mailing list and translations. Each later step runs only while saveResult has no
        // messages, so the first failure skips the rest and reaches the throw at the end. Column
        // 60, the released flag that getObject writes into the SELECT, is passed as the last
        // argument.
        Result saveResult = this.processLoader.loadDocuments(connection,
                document, "vProcessDocument", "fProcess_ID", document.documentId,
                languageId, true, latest, 0,
                row.getInt(60) == 1);

        if (!saveResult.hasMessages())
        {
            saveResult = this.documentLoader.loadKeyFigures(connection, document,
                    languageId,
                    String.valueOf(document.id), latest);
        }

        // Release users load only when the source's showBorders setting is on. The query pads the
        // row to six columns with NULL and a constant 1 for releaseUserLoader, and sorts by
        // fReleaseDate so that releaseUsers keeps release order.
        if (!saveResult.hasMessages() && super.source.showBorders)
        {
            saveResult = connection.executeQueryWithMode(
                    "SELECT fProcess_ID,fUser,NULL,fReleaseDate,1,fComment FROM tProcessReleaseUser WHERE fProcess_ID=" +
                    document.documentId + " ORDER BY fReleaseDate", this.releaseUserLoader,
                    false, true, false);

            if (!saveResult.hasMessages())
            {
                Vector releases = saveResult.getRows();
                int size = ((releases == null) ? 0 : releases.size());
                // The count is set before the loop, which writes releaseUsers[0] through
                // releaseUsers[size-1]. A null row list gives size 0 and no entries.
                document.setReleaseUserCount(size);

                for (int j = 0; j < size; j++)
                {
                    ReleaseEntry release = (ReleaseEntry) releases.elementAt(j);
                    document.releaseUsers[j] = release;
                }
            }
        }

        if (!saveResult.hasMessages())
        {
            // Runs after the release user step and before the mailing list, under the same
            // skip-on-messages rule.
            saveResult = this.keyFigureSaver.loadForProcess(connection, document,
                    languageId, latest);
        }

        //
        // Load mailing list
        //
        if (!saveResult.hasMessages() && super.isStreaming())
        {
            // The mailing list loads only when isStreaming() is true. The constant -1 pads the
            // column list for mailingListHandler, rows are sorted by fName, and latest is passed
            // through.
            saveResult = connection.executeQueryWithMode(
                    "SELECT fID,fName,fMailAddress,fParticipant_ID,fUser,-1,fAddressBook_ID FROM tProcessMailingList WHERE fProcess_ID=" +
                    document.documentId + " ORDER BY fName", this.mailingListHandler,
                    false, false, latest);

            if (!saveResult.hasMessages())
            {
                Vector mailingList = saveResult.getRows();
                int size = ((mailingList == null) ? 0 : mailingList.size());
                // The recipients are stored in sections, the same array that saveObject later
                // writes back into tProcessMailingList.
                document.allocateSections(size);

                for (int j = 0; j < size; j++)
                {
                    Participant recipient = (Participant) mailingList.elementAt(j);
                    document.sections[j] = recipient;
                }
            }
        }

        //
        // Translations
        //
        if (!saveResult.hasMessages() && super.hasMultiColumns())
        {
            // Only rows of the other languages are read here, because the row's own language is
            // already in the document. Indexes 1 to 6 given to readTranslationSet follow
            // fLanguage_ID in the select list, and saveObject reads contentFirst to contentFourth
            // back as title, topic, changes and keywords. Reordering these columns would therefore
            // store texts in the wrong fields.
            saveResult = connection.query(
                    "SELECT fLanguage_ID,fTitle,fTopic,fChanges,fKeywords,fAdditional1,fAdditional2 FROM tProcess_T WHERE fID=" +
                    document.documentId + " AND fLanguage_ID<>" +
                    languageId);

            if (!saveResult.hasMessages())
            {
                document.contentFirst = super.readTranslationSet(saveResult,
                        1);
                document.contentSecond = super.readTranslationSet(saveResult,
                        2);
                document.contentThird = super.readTranslationSet(saveResult,
                        3);
                document.contentFourth = super.readTranslationSet(saveResult,
                        4);
                document.additional1Translation = super.readTranslationSet(saveResult,
                        5);
                document.additional2Translation = super.readTranslationSet(saveResult,
                        6);
            }
        }

        // The messages collected by the chain are joined with joinWithBr into a single
        // SQLException, so a caller sees one failure for the whole row.
        if (saveResult.hasMessages())
        {
            throw new SQLException(StringUtils.joinWithBr(saveResult.messages));
        }

        // The modified flag is cleared last, after every field and attached part has been filled,
        // so the returned document starts out unchanged.
        document.setModified(false);

        return document;
    }

    /**
     * Loads one version of a process node in one language, optionally locking the node first. The
     * version string picks the row: a non-negative number selects that version, -1 the released
     * row, and -2 the released row when one exists. Other negative values fall back to the highest
     * undeleted version. On success out.data is the Document2 built by mapRow, and out.user holds
     * the lock owner when a lock was taken.
     */
    public final Result getObject(final DatabaseConnection connection,
        final int language, final int processNodeId, final String version,
        final String user, final boolean lock)
    {
        Result out = super.getAccessRights(connection, processNodeId,
                language, user, false);
        // rights is -1 whenever the lookup gave no result or carried messages; -1 also skips the
        // later copy into the document's access byte.
        final int rights = ((out != null) && !out.hasMessages())
            ? StringUtils.toInt(out.data) : -1;
        String lockUser = null;

        // A lock is taken only when one is requested, the rights lookup returned no messages, and
        // the rights are either unknown (negative) or have bit value 2 set. Example: rights 6 is
        // binary 110 and 6 & 2 = 2, so the node is locked. Rights 4 gives 0, so the object is read
        // without a lock.
        if (lock && ((out == null) || !out.hasMessages()) &&
                ((rights < 0) || ((rights & 2) != 0)))
        {
            out = super.lockRowById(connection, "tProcessNode", processNodeId,
                    user, false, false);

            if (!out.hasMessages())
            {
                // The lock owner is set aside because out is replaced by the query result below;
                // it is copied back into out.user only at the end.
                lockUser = out.user;
            }
        }

        if ((out == null) || !out.hasMessages())
        {
            // Example: version "-2" gives versionNumber -2. released then depends on whether any
            // tProcess row of the node has fDocumentStatus_ID=1, so the query picks that row or
            // falls back to the highest version.
            final int versionNumber = StringUtils.toInt((Object) version);
            boolean released = ((version != null) && (versionNumber == -1));

            if ((version != null) && (versionNumber == -2))
            {
                //
                // Released version if there is one
                //
                released = (connection.queryList(
                        "SELECT fID FROM tProcess WHERE fProcessNode_ID=" +
                        processNodeId + " AND fDocumentStatus_ID=1").firstValue() != null);
            }

            // The order of this SELECT list is fixed by the column numbers mapRow reads. The
            // literal 0 and NULL entries only hold positions so that later columns keep their
            // numbers.
            final StringBuffer query = new StringBuffer(1024);
            query.append("SELECT qProcess.fProcessNode_ID,qProcess.fTitle,qProcess.fLanguage_ID,qProcess.fTopic,qProcess.fNumber,qProcess.fVersion,qProcess.fDocumentStatus_ID,qProcess.fValidUntil,qProcess.fChanges,qProcess.fKeywords,NULL,0,qProcess.fCreator,qProcess.fCreated,qProcess.fLastEditor,qProcess.fLastChanged,qProcess.fAuditor,qProcess.fAudited,qProcess.fReleaser,qProcess.fReleased,qProcess.fResponsible,qProcess.fPublisher,qProcess.fScope,qProcess.fArchivedUntil,qProcess.fParentProcessNode_ID,qProcess.fID,qProcess.fResponsibleUser,qProcess.fResponsibleParticipant_ID,0,0,qProcess.fProcessOwner,qProcess.fProcessCustomer,qProcess.fAdditional1,qProcess.fAdditional2,qProcess.fProcessOwnerParticipant_ID,qProcess.fProcessOwnerUser,qProcess.fProcessCustomerParticipant_ID,qProcess.fProcessCustomerUser,tDocumentStatus_T.fShortText,NULL,0,NULL,0,NULL,qProcess.fCurrency,qProcess.fCurrency_ID,qProcess.fValue1,qProcess.fUnit1_ID,qProcess.fValue2,qProcess.fUnit2_ID,qProcess.fCreateUser,qProcess.fLastChangeUser,qProcess.fAuditUser,qProcess.fReleaseUser,qProcess.fArchived,qProcess.fArchivator,qProcess.fArchiveUser,qProcess.fScope_ID,qProcess.fScaleActivities,");
            // The released decision becomes a constant column 60, so mapRow can pass it to the
            // document loader without seeing the version string.
            query.append(released ? '1' : '0');
            query.append(",qProcess.fReleaseStart,vCurrency.fShortText,vCurrency.fIsDeleted,vUnit.fShortText,vUnit.fIsDeleted,tUnit_T.fShortText,tUnit.fIsDeleted FROM qProcess,tDocumentStatus_T,vCurrency,vUnit,tUnit,tUnit_T WHERE qProcess.fProcessNode_ID=");
            query.append(processNodeId);

            // Only one version filter is added. Example: version "3" adds fVersion=3, and a
            // released request adds fDocumentStatus_ID=1. Anything else uses the MAX(fVersion)
            // subquery over qUndeletedProcess for the same node.
            if (released)
            {
                query.append(" AND qProcess.fDocumentStatus_ID=1");
            }
            else if (versionNumber > -1)
            {
                query.append(" AND qProcess.fVersion=");
                query.append(versionNumber);
            }
            else
            {
                query.append(" AND qProcess.fVersion=(SELECT MAX(fVersion) FROM qUndeletedProcess WHERE fProcessNode_ID=");
                query.append(processNodeId);
                query.append(')');
            }

            // Every joined table is tied to the same language. If the status, the currency or
            // either unit has no row in that language, no row comes back and the not-found branch
            // below runs.
            query.append(" AND qProcess.fDocumentStatus_ID=tDocumentStatus_T.fID AND tDocumentStatus_T.fLanguage_ID=");
            query.append(language);
            query.append(" AND qProcess.fCurrency_ID=vCurrency.fID AND vCurrency.fLanguage_ID=");
            query.append(language);
            query.append(" AND qProcess.fUnit1_ID=vUnit.fID AND vUnit.fLanguage_ID=");
            query.append(language);
            query.append(" AND qProcess.fUnit2_ID=tUnit.fID AND tUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=");
            query.append(language);
            query.append(" AND qProcess.fLanguage_ID=");
            query.append(language);

            // This DAO is passed as the row mapper, so each returned row goes through mapRow; lock
            // is passed on as the last mode flag.
            out = connection.executeQueryWithMode(query.toString(), this, true,
                    false, lock);

            // A result with no messages but no Document2 has its data cleared and a message code
            // assigned. The type is 1 when the released version was asked for. Otherwise it is 11
            // with the node id as argument, and a separate code is used when no version was given
            // and the node's fIsDeleted is 1. When a document is found and the rights are known,
            // they are copied into its access byte.
            if (!out.hasMessages() && !(out.data instanceof Document2))
            {
                out.data = null;

                if (released)
                {
                    super.assignColumn(out, "X1Proce00");
                    out.type = (byte) 1;
                }
                else
                {
                    super.assignColumn(out,
                        ((version == null) &&
                        (StringUtils.toInt(connection.queryList(
                                "SELECT fIsDeleted FROM tProcessNode WHERE fID=" +
                                processNodeId).firstValue()) == 1))
                        ? "X1PrDel00" : "X6Missi01");
                    out.addMessageWithFirstArg(String.valueOf(processNodeId));
                    out.type = (byte) 11;
                }
            }
            else if ((rights > -1) && !out.hasMessages())
            {
                ((Document2) out.data).access = (byte) rights;
            }
        }

        // out.user is overwritten whenever there are no messages, so it holds the lock owner, or
        // null when no lock was taken.
        if (!out.hasMessages())
        {
            out.user = lockUser;
        }

        return out;
    }

    /**
     * Dispatches on the parameter count. Two parameters (language, node id) list the versions of a
     * node. Three add a selector: null lists all shown versions and any other value only the
     * status 1 row. Five or more run a search. Exactly four, one, none or a null array end in
     * failWithCode.
     */
    public final Result getSpecificData(final DatabaseConnection connection,
        final String[] parameters, final boolean count)
    {
        Result out = null;
        final int length = (parameters == null) ? 0 : parameters.length;

        if (length == 2)
        {
            //
            // Load list of versions of this process
            //
            final int language = super.getColumnIndex(parameters[0]);
            final RecordLoader loader = new RecordLoader(super.source);

            // parameters[0] becomes the language index through getColumnIndex, and parameters[1]
            // is parsed as the node id. Deleted versions stay in the list when their status is 1
            // or 4. The leading 0 and trailing NULL pad each row to ten columns.
            out = loader.query(connection,
                    "SELECT 0,qProcess.fID,qProcess.fVersion,qProcess.fTitle,qProcess.fTopic,qProcess.fDocumentStatus_ID,tDocumentStatus_T.fShortText,qProcess.fValidUntil,qProcess.fArchivedUntil,NULL FROM qProcess,tDocumentStatus_T WHERE qProcess.fProcessNode_ID=" +
                    StringUtils.toInt((Object) parameters[1]) +
                    " AND qProcess.fLanguage_ID=" + language +
                    " AND (qProcess.fIsDeleted=0 OR (qProcess.fDocumentStatus_ID=1" +
                    " OR qProcess.fDocumentStatus_ID=4))" +
                    " AND qProcess.fDocumentStatus_ID=tDocumentStatus_T.fID " +
                    " AND tDocumentStatus_T.fLanguage_ID=" + language +
                    " ORDER BY qProcess.fVersion");
        }
        else if (length == 3)
        {
            //
            // Load row for versions
            //
            out = connection.query("SELECT fVersion,fTitle,fDocumentStatus_ID," +
                    "fTopic,fValidUntil,fArchivedUntil FROM qProcess WHERE fLanguage_ID=" +
                    super.getColumnIndex(parameters[0]) + " AND fProcessNode_ID=" +
                    StringUtils.toInt((Object) parameters[1]) +
                    ((parameters[2] == null)
                    ? " AND (fIsDeleted=0 OR (fDocumentStatus_ID=1 OR fDocumentStatus_ID=4)) ORDER BY fVersion"
                    : " AND fDocumentStatus_ID=1"));
        }
        else if (length > 4)
        {
            //
            // Process search
            //
            final String[] indexFields = new String[]
                {
                    "vProcess.fTitle", "vProcess.fTopic", "vProcess.fKeywords",
                    "tScope_T.fShortText", null, null, null,
                    "qProcessResponsible.fResponsible",
                };
            // indexFields gives the searchable column for each position that buildWhereClause and
            // findFirstMatch pair with the parameters; null entries leave those positions without
            // a column here. findFirstMatch supplies the fourth select column, and
            // buildWhereClause completes the WHERE text before queryBuilder runs it.
            out = this.queryBuilder.getQuery(connection,
                    super.buildWhereClause(true, indexFields, parameters,
                        "SELECT 1,vProcess.fProcessNode_ID,vProcess.fTitle," +
                        RowMapper.findFirstMatch(indexFields, parameters) +
                        ",0,NULL,vProcess.fDocumentStatus_ID,tDocumentStatus_T.fShortText," +
                        "vProcess.fVersion,0 FROM vProcess,qMaxProcessVersion," +
                        "tDocumentStatus_T,tScope_T,qProcessResponsible WHERE "));
        }
        else
        {
            // Any other parameter count returns a failed Result carrying a parameter message code.
            out = super.failWithCode("X6Param01");
        }

        return out;
    }

    /**
     * Saves a Document2 as a new or existing version within one transaction; other Persistable
     * kinds go to the superclass. A negative documentId means a new tProcess row. For a known
     * node, the version number is checked, and a deleted row with the same number may be removed
     * first. Otherwise a new tProcessNode and tProcessTree entry is created. After that, tProcess
     * and tProcess_T are updated and key figures, documents, per-process data, release users and
     * the mailing list are written. Finally the transaction is committed with the node id in
     * out.data, or rolled back.
     */
    public final Result saveObject(DatabaseConnection connection,
        final Persistable kindedDocument)
    {
        Result out;

        if (kindedDocument instanceof Document2)
        {
            final Document2 document = (Document2) kindedDocument;
            // Both locals may be replaced by generated keys below: processNodeId after a node
            // insert, and id after a version insert. Every later statement uses these locals, not
            // the document's fields.
            int processNodeId = document.id;
            int id = document.documentId;
            final int language = super.getColumnIndex(document.language);

            // Locking this instance serialises the transactions of saveObject, deleteObject and
            // undeleteObject on the same DAO. Autocommit is switched off so that the commit or
            // rollback at the end covers every statement below.
            synchronized (this)
            {
                connection.setAutoCommit(false);

                if (id < 0)
                {
                    // addTree records whether the document named a node; it later decides whether
                    // the previous version is loaded and copied into the new row.
                    final boolean addTree = (processNodeId > -1);
                    final Result nodeResult = addTree
                        ? connection.queryList(
                            "SELECT fID FROM tProcessNode WHERE fID=" +
                            processNodeId) : null;

                    // The node exists, so only a new version is added. A row with the same
                    // fVersion that is not deleted blocks the save. When that row is deleted, a
                    // deleted row with status 3 is looked up so it can be removed first.
                    if ((nodeResult != null) && nodeResult.hasData(true))
                    {
                        //
                        // New version of an existing process node
                        //
                        out = connection.queryList(
                                "SELECT fIsDeleted FROM qProcess WHERE fProcessNode_ID=" +
                                processNodeId + " AND fVersion=" + document.docVersion);

                        if (out.hasData(true))
                        {
                            if (StringUtils.toInt(out.firstValue()) == 0)
                            {
                                out.data = null;
                                super.assignColumn(out, "X3Proce00");
                                super.assignColumn(out, "X3Creat00");
                                out.addMessageWithFirstArg(String.valueOf(document.docVersion));
                                // The document version is added as the message argument, and
                                // failActualize is applied to the Result, so the following steps
                                // are skipped and the save ends in a rollback.
                                super.failActualize(out);
                            }
                            else
                            {
                                out = connection.queryList(
                                        "SELECT fID FROM qProcess WHERE fProcessNode_ID=" +
                                        processNodeId +
                                        " AND fIsDeleted=1 AND fDocumentStatus_ID=3");

                                // With no deleted status 3 row, the same-numbered version cannot
                                // be cleared, so the save fails with type 21 and the node id as
                                // argument.
                                if (!out.hasMessages() && !out.hasData(true))
                                {
                                    out.data = null;
                                    out.addMessageAndPlaceholder("There exists a document with the id: %1",
                                        "X5Mapp00");
                                    out.addMessageAndPlaceholder("that may not exist!",
                                        "X5Mapp01");
                                    out.addMessageWithFirstArg(String.valueOf(processNodeId));
                                    out.type = (byte) 21;
                                }
                            }

                            if (!out.hasMessages())
                            {
                                // The first fID found is handed to versionManager.deleteObject,
                                // which frees the version number for the insert below; the node
                                // itself is then marked undeleted again.
                                out = this.versionManager.deleteObject(connection,
                                        StringUtils.toInt(out.firstValue()), null);
                            }

                            if (!out.hasMessages())
                            {
                                out = connection.execute2("UPDATE tProcessNode SET fIsDeleted=0 WHERE fID=" +
                                        processNodeId, true);
                            }
                        }
                    }
                    else
                    {
                        // A negative parent falls back to node 1 as the parent of the new node.
                        int parentKey = (document.parent < 0) ? 1 : document.parent;
                        //
                        // Create tProcessNode row
                        //
                        out = super.checkParentExists(connection, "tProcessNode", parentKey);

                        // When checkParentExists reports type 12, the parent is looked up in
                        // qUndeletedProcess. A hit or a failed lookup replaces out, so the later
                        // message checks follow that lookup instead of the original check.
                        if (out.type == 12)
                        {
                            final Result undeleted = connection.queryList(
                                    "SELECT fProcessNode_ID FROM qUndeletedProcess WHERE fProcessNode_ID=" +
                                    parentKey);

                            if (undeleted.hasMessages() || undeleted.hasData(true))
                            {
                                out = undeleted;
                            }
                        }

                        if (!out.hasMessages())
                        {
                            // Rights are checked on the parent for the creating user; any non-null
                            // Result replaces out, and a null response leaves out as it was.
                            Result response = super.getAccessRights(connection,
                                    parentKey, language, document.createUser, true);

                            if (response != null)
                            {
                                out = response;
                            }
                        }

                        if (!out.hasMessages())
                        {
                            // The only placeholder, fID, is not bound here; the new node key comes
                            // back in out.data and replaces processNodeId.
                            out = super.runStatement(connection, "tProcessNode",
                                    "INSERT INTO tProcessNode (fIsDeleted,fHasOwnACL,fID) VALUES (0,0,?)");
                        }

                        if (!out.hasMessages())
                        {
                            processNodeId = StringUtils.toInt(out.data);

                            PreparedStatement insertStatement = null;
                            String query = "INSERT INTO tProcessTree " +
                                "(fID,fProcessNode_ID,fParentProcessNode_ID,fPosition) VALUES (?,?,?,?)";

                            try
                            {
                                insertStatement = connection.prepareStatement(query);
                                insertStatement.setInt(2, processNodeId);
                                insertStatement.setInt(3, parentKey);
                                // The position is one past the highest sibling position under the
                                // parent. Example: siblings at 0 to 4 give MAX 4 and position 5.
                                // Math.max keeps the position at 1 or more even when MAX finds no
                                // rows.
                                insertStatement.setInt(4,
                                    Math.max(0,
                                        StringUtils.toInt(
                                            connection.queryList(
                                                "SELECT MAX(fPosition) FROM tProcessTree WHERE fParentProcessNode_ID=" +
                                                parentKey).firstValue())) + 1);
                                out = RowMapper.executeStatement(connection, "tProcessTree",
                                        insertStatement, query, null);
                            }
                            catch (SQLException sqException)
                            {
                                out = DatabaseConnection.errorResult(0L,
                                        query, sqException);
                            }

                            // closeStatement runs on both the success path and the exception path
                            // and returns the Result to keep, so out is reassigned from it.
                            out = RowMapper.closeStatement(insertStatement, out);
                        }
                    }

                    if (!out.hasMessages())
                    {
                        Process older = null;

                        // For a new version of an existing node, the row with fVersion one lower
                        // is loaded through versionManager. Its Process is reused below, so the
                        // new row starts as a copy of the previous version. Example: saving
                        // docVersion 4 loads version 3.
                        if (addTree)
                        {
                            out = this.versionManager.getObject(connection, language,
                                    StringUtils.toInt(connection.queryList(
                                            "SELECT fID FROM tProcess WHERE fProcessNode_ID=" +
                                            processNodeId + " AND fVersion=" +
                                            (document.docVersion - 1)).firstValue()),
                                    null, null, false);
                            older = (Process) out.data;
                        }

                        //
                        // Create tProcess row
                        PreparedStatement insertStatement = null;
                        // The new row starts with status 2, zoom 100 and zero for the other ids
                        // and options. The tProcess update below overwrites most of these unless
                        // archive mode skips it. The generated key comes back in out.data.
                        String query = "INSERT INTO tProcess (fID,fProcessNode_ID," +
                            "fVersion,fDocumentStatus_ID,fScope_ID,fResponsibleParticipant_ID,fProResponsibleParticipant_ID,fDetailOptions,fView,fZoom,fProcessOwnerParticipant_ID,fProcessCustomerParticipant_ID,fCurrency_ID,fUnit1_ID,fUnit2_ID) VALUES (?,?,?,2,0,0,0,0,0,100,0,0,0,0,0)";

                        // A failed load of the previous version is kept and stops the insert.
                        if (!out.hasMessages())
                        try
                        {
                            insertStatement = connection.prepareStatement(query);
                            insertStatement.setInt(2, processNodeId);
                            insertStatement.setInt(3, document.docVersion);
                            out = RowMapper.executeStatement(connection, "tProcess",
                                    insertStatement, query, null);
                        }
                        catch (SQLException sqException)
                        {
                            out = DatabaseConnection.errorResult(0L, query,
                                    sqException);
                        }

                        out = RowMapper.closeStatement(insertStatement, out);

                        if (!out.hasMessages())
                        {
                            id = StringUtils.toInt(out.data);

                            if (older != null)
                            {
                                // The previous version takes the new id, so saving it through
                                // versionManager writes its content into the new row and leaves
                                // the old row untouched.
                                older.id = id;
                            }

                            // Translation rows in tProcess_T are created for the new id before any
                            // update runs, because the later UPDATE statements only change rows
                            // that already exist.
                            out = super.insertTranslations(connection, id, "tProcess_T");
                        }

                        if ((older != null) && !out.hasMessages())
                        {
                            // The copy is saved in the document's language and flagged as changed.
                            // This happens before the document's own fields are written, so those
                            // fields override the copied values.
                            older.language = document.language;
                            older.changed = true;
                            out = this.versionManager.saveObject(connection, older);
                        }
                    }
                }
                else
                {
                    // An existing id must still be present in tProcess; otherwise the save fails
                    // with type 21 and the id as argument.
                    out = connection.queryList(
                            "SELECT fID FROM tProcess WHERE fID=" + id);

                    if (!out.hasMessages() && !out.hasData(true))
                    {
                        out.addMessageAndPlaceholder("Document to be updated with id: %1 couldn't be",
                            "X5Mapp02");
                        out.addMessageAndPlaceholder("found in the database!",
                            "X5Mapp03");
                        out.addMessageWithFirstArg(String.valueOf(id));
                        out.type = (byte) 21;
                    }
                }

                // Archive mode skips this update, so an archive save leaves the version row's
                // header fields as they are. All 35 parameters are bound in column order, and
                // participant ids, the responsible participant and the scope are clamped to 0 or
                // more. Example: a processOwnerParticipantId of -1 is stored as 0.
                if (!out.hasMessages() && !document.archiveMode)
                {
                    //
                    // Update tProcess
                    //
                    PreparedStatement updateStatement = null;
                    String query = "UPDATE tProcess SET fNumber=?," +
                        "fDocumentStatus_ID=?,fScope_ID=?,fValidUntil=?,fCreator=?," +
                        "fCreated=?,fAuditor=?,fAudited=?,fReleaser=?," +
                        "fReleased=?,fResponsible=?,fResponsibleUser=?," +
                        "fResponsibleParticipant_ID=?,fPublisher=?,fArchivedUntil=?" +
                        ",fCurrency=?,fCurrency_ID=?,fValue1=?,fUnit1_ID=?,fValue2=?,fUnit2_ID=?" +
                        ",fProcessOwner=?,fProcessOwnerParticipant_ID=?," +
                        "fProcessOwnerUser=?,fProcessCustomer=?," +
                        "fProcessCustomerParticipant_ID=?,fProcessCustomerUser=?," +
                        "fCreateUser=?,fReleaseUser=?,fAuditUser=?,fArchiveUser=?," +
                        "fArchivator=?,fArchived=?,fReleaseStart=? WHERE fID=?";

                    try
                    {
                        updateStatement = connection.prepareStatement(query);
                        RowMapper.setStringParam(updateStatement, document.number, 1);
                        updateStatement.setInt(2, document.status);
                        updateStatement.setInt(3, Math.max(0, document.scopeCode));
                        super.setDateParamInternal(updateStatement, document.validUntil, 4,
                            false);
                        RowMapper.setStringParam(updateStatement, document.creator, 5);
                        super.setDateParamInternal(updateStatement, document.created, 6, false);
                        RowMapper.setStringParam(updateStatement, document.auditor, 7);
                        super.setDateParamInternal(updateStatement, document.audited, 8, false);
                        RowMapper.setStringParam(updateStatement, document.releaser, 9);
                        super.setDateParamInternal(updateStatement, document.released, 10, false);
                        RowMapper.setStringParam(updateStatement, document.responsible,
                            11);
                        RowMapper.setStringParam(updateStatement,
                            document.responsibleUser, 12);
                        updateStatement.setInt(13,
                            Math.max(0, document.responsibleParticipantId));
                        RowMapper.setStringParam(updateStatement, document.publisher, 14);
                        super.setDateParamInternal(updateStatement, document.archivedUntil, 15,
                            false);
                        updateStatement.setDouble(16, document.currencyValue);
                        updateStatement.setInt(17, document.currencyId);
                        updateStatement.setDouble(18, document.value1);
                        updateStatement.setInt(19, document.unit1Id);
                        updateStatement.setDouble(20, document.value2);
                        updateStatement.setInt(21, document.unit2Id);
                        RowMapper.setStringParam(updateStatement, document.processOwner,
                            22);
                        updateStatement.setInt(23,
                            Math.max(0, document.processOwnerParticipantId));
                        RowMapper.setStringParam(updateStatement,
                            document.processOwnerUser, 24);
                        RowMapper.setStringParam(updateStatement,
                            document.processCustomer, 25);
                        updateStatement.setInt(26,
                            Math.max(0, document.processCustomerParticipantId));
                        RowMapper.setStringParam(updateStatement,
                            document.processCustomerUser, 27);
                        RowMapper.setStringParam(updateStatement, document.createUser,
                            28);
                        RowMapper.setStringParam(updateStatement, document.releaseUser,
                            29);
                        RowMapper.setStringParam(updateStatement, document.auditUser, 30);
                        RowMapper.setStringParam(updateStatement, document.archiveUser,
                            31);
                        RowMapper.setStringParam(updateStatement, document.archivator,
                            32);
                        super.setDateParamInternal(updateStatement, document.archived, 33, false);
                        super.setDateParamInternal(updateStatement, document.releaseStartDate,
                            34, false);
                        updateStatement.setInt(35, id);
                        out = connection.executeUpdateStatement(updateStatement, query,
                                true);
                    }
                    catch (SQLException sqException)
                    {
                        out = DatabaseConnection.errorResult(0L, query,
                                sqException);
                    }

                    out = RowMapper.closeStatement(updateStatement, out);
                }

                if (!out.hasMessages())
                {
                    //
                    // Update tProcess_T
                    //
                    PreparedStatement updateStatement = null;
                    // This update runs in archive mode too. It writes the texts and the
                    // last-editor fields for the document's own language.
                    String query = "UPDATE tProcess_T SET fTitle=?,fTopic=?,fChanges=?" +
                        ",fKeywords=?,fAdditional1=?,fAdditional2=?,fLastEditor=?," +
                        "fLastChanged=?,fLastChangeUser=? WHERE fID=? AND fLanguage_ID=?";

                    try
                    {
                        updateStatement = connection.prepareStatement(query);
                        RowMapper.setStringParam(updateStatement, document.title, 1);
                        RowMapper.setStringParam(updateStatement, document.topic, 2);
                        RowMapper.setTextParam(updateStatement, document.changes, 3);
                        RowMapper.setStringParam(updateStatement, document.keywords, 4);
                        RowMapper.setStringParam(updateStatement, document.additional1,
                            5);
                        RowMapper.setStringParam(updateStatement, document.additional2,
                            6);
                        RowMapper.setStringParam(updateStatement, document.lastEditor,
                            7);
                        super.setDateParamInternal(updateStatement, document.lastChanged, 8,
                            false);
                        RowMapper.setStringParam(updateStatement, document.lastChangeUser,
                            9);
                        updateStatement.setInt(10, id);
                        updateStatement.setInt(11, language);
                        out = connection.executeUpdateStatement(updateStatement, query,
                                true);

                        // contentFirst holds the title translations and drives the loop; without
                        // it no other language is written. The first statement is closed and a
                        // shorter one prepared, with fID bound once before the loop.
                        TranslationSet titleTranslations = document.contentFirst;

                        if (!document.archiveMode && !out.hasMessages() &&
                                (titleTranslations != null))
                        {
                            TranslationSet topicTranslations = document.contentSecond;
                            TranslationSet changesTranslations = document.contentThird;
                            TranslationSet keywordsTranslations = document.contentFourth;
                            TranslationSet additional1Translations = document.additional1Translation;
                            TranslationSet additional2Translations = document.additional2Translation;
                            out = RowMapper.closeStatement(updateStatement, out);
                            query = "UPDATE tProcess_T SET fTitle=?,fTopic=?,fChanges=?" +
                                ",fKeywords=?,fAdditional1=?,fAdditional2=? WHERE fID=? AND fLanguage_ID=?";
                            updateStatement = connection.prepareStatement(query);

                            updateStatement.setInt(7, id);

                            // The translation sets are read in parallel by index. Entries whose
                            // language resolves to -1 are skipped, and a set that is null or
                            // shorter than the title set binds null for its field. Example: three
                            // titles and two topics write a null topic for the third language. The
                            // first failed update stops the loop.
                            for (int j = 0; j < titleTranslations.getSize(); j++)
                            {
                                final int index = j;
                                final TranslationEntry title = titleTranslations.entries[index];
                                final int languageId = super.getRequiredColumnIndex(title.language,
                                        true);

                                if (languageId != -1)
                                {
                                    RowMapper.setStringParam(updateStatement, title.text, 1);
                                    RowMapper.setStringParam(updateStatement,
                                        (topicTranslations != null) &&
                                        (index < topicTranslations.getSize())
                                        ? topicTranslations.entries[index].text : null,
                                        2);
                                    RowMapper.setTextParam(updateStatement,
                                        (changesTranslations != null) &&
                                        (index < changesTranslations.getSize())
                                        ? changesTranslations.entries[index].text : null,
                                        3);
                                    RowMapper.setStringParam(updateStatement,
                                        (keywordsTranslations != null) &&
                                        (index < keywordsTranslations.getSize())
                                        ? keywordsTranslations.entries[index].text : null,
                                        4);
                                    RowMapper.setStringParam(updateStatement,
                                        (additional1Translations != null) &&
                                        (index < additional1Translations.getSize())
                                        ? additional1Translations.entries[index].text : null,
                                        5);
                                    RowMapper.setStringParam(updateStatement,
                                        (additional2Translations != null) &&
                                        (index < additional2Translations.getSize())
                                        ? additional2Translations.entries[index].text : null,
                                        6);
                                    updateStatement.setInt(8, languageId);
                                    out = connection.executeUpdateStatement(updateStatement,
                                            query, true);

                                    if (out.hasMessages())
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch (SQLException sqException)
                    {
                        out = DatabaseConnection.errorResult(0L, query,
                                sqException);
                    }

                    out = RowMapper.closeStatement(updateStatement, out);
                }

                // Key figures are synchronised here, outside archive mode only. insert is false
                // only when the lowest status among all versions of the node is 1. Below, it
                // decides whether a changed value may overwrite the current key figure version.
                if (!document.archiveMode && !out.hasMessages())
                {
                    boolean insert = false;
                    out = connection.queryList(
                            "SELECT MIN(fDocumentStatus_ID) FROM tProcess WHERE fProcessNode_ID=" +
                            processNodeId);

                    if (!out.hasMessages())
                    {
                        insert = (StringUtils.toInt(out.firstValue()) != 1);
                        // For each key figure of the node, this loads its newest version through
                        // qMaxProcessNodeKeyFigure. Row columns 0 to 6 are the abstract key figure
                        // id, relevance, target, valid-from date, key figure id, version id and
                        // version number.
                        out = connection.query(
                                "SELECT tProcessNodeKeyFigure.fAbstractKeyFigure_ID,tProcessNodeKeyFigureVersion.fKeyFigureRelevance_ID,tProcessNodeKeyFigureVersion.fReferenceTarget,tProcessNodeKeyFigureVersion.fValidFrom,tProcessNodeKeyFigure.fID,tProcessNodeKeyFigureVersion.fID,tProcessNodeKeyFigureVersion.fVersion FROM tProcessNodeKeyFigure,tProcessNodeKeyFigureVersion,qMaxProcessNodeKeyFigure WHERE tProcessNodeKeyFigure.fProcessNode_ID=" +
                                processNodeId +
                                " AND tProcessNodeKeyFigureVersion.fVersion=" +
                                "qMaxProcessNodeKeyFigure.fVersion " +
                                "AND tProcessNodeKeyFigure.fID=" +
                                "qMaxProcessNodeKeyFigure.fProcessNodeKeyFigure_ID " +
                                "AND tProcessNodeKeyFigure.fID=" +
                                "tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID " +
                                "ORDER BY tProcessNodeKeyFigure.fAbstractKeyFigure_ID");
                    }

                    if (!out.hasMessages())
                    {
                        Vector rows = out.getRows();
                        PreparedStatement processNodeKeyFigureStatement = null;
                        PreparedStatement processNodeKeyFigureVersionInsertStatement = null;
                        PreparedStatement processNodeKeyFigureVersionUpdateStatement = null;
                        String insertQuery = "INSERT INTO tProcessNodeKeyFigure (fID,fAbstractKeyFigure_ID,fProcessNode_ID,fDeletedDate) VALUES (?,?,?,NULL)";
                        String insertVersionQuery = "INSERT INTO tProcessNodeKeyFigureVersion (fID,fProcessNodeKeyFigure_ID,fKeyFigureRelevance_ID,fReferenceTarget,fValidFrom,fVersion) VALUES (?,?,?,?,?,?)";
                        String updateQuery = "UPDATE tProcessNodeKeyFigureVersion SET fKeyFigureRelevance_ID=?,fReferenceTarget=?,fValidFrom=? WHERE fID=?";
                        // Today's date as text. It is compared with the first ten characters of a
                        // stored valid-from date to tell whether the current version was written
                        // today.
                        final String insertDate = StringUtils.formatGermanDate(new Date());

                        try
                        {
                            // Each key figure reference of the document is matched against the
                            // loaded rows by abstract key figure id.
                            for (int j = 0; j < document.countProcessParticipants();
                                    j++)
                            {
                                KeyFigureReference figure = document.getProcessParticipant(j);
                                boolean prepareInsert = true;
                                final int abstractKeyFigureId = figure.id;

                                if (rows != null)
                                {
                                    // Scanning backwards lets removeElementAt(k) drop a matched
                                    // row without shifting rows not yet visited. Rows still left
                                    // after the loop belong to key figures the document no longer
                                    // has, and they are marked deleted further down.
                                    for (int k = rows.size() - 1; k >= 0; k--)
                                    {
                                        Vector row = (Vector) rows.elementAt(k);

                                        if (StringUtils.toInt(row.elementAt(0)) == abstractKeyFigureId)
                                        {
                                            // A value counts as unchanged when the target is
                                            // nearly equal and the relevance is the same; such
                                            // rows only get their deleted date cleared.
                                            final boolean sameTargetValue = (StringUtils.isNearlyEqual(StringUtils.toDouble(row.elementAt(
                                                            2)),
                                                        figure.targetValue) &&
                                                (StringUtils.toInt(row.elementAt(1)) == figure.relevance));
                                            // A change overwrites the current version when insert
                                            // is false, when that version has no valid-from date,
                                            // or when the date is today; otherwise a new version
                                            // is added. Example: version 3, valid from an earlier
                                            // day, with insert true and a new target, gets version
                                            // 4 inserted, valid from now.
                                            final boolean updateInPlace = (!insert ||
                                                (row.elementAt(3) == null) ||
                                                insertDate.equals(row.elementAt(3).toString()
                                                                    .substring(0, 10)));

                                            if (!sameTargetValue && updateInPlace)
                                            {
                                                if (processNodeKeyFigureVersionUpdateStatement == null)
                                                {
                                                    processNodeKeyFigureVersionUpdateStatement = connection.prepareStatement(updateQuery);
                                                }

                                                processNodeKeyFigureVersionUpdateStatement.setInt(1,
                                                    figure.relevance);
                                                processNodeKeyFigureVersionUpdateStatement.setDouble(2,
                                                    figure.targetValue);
                                                super.setDateParamInternal(processNodeKeyFigureVersionUpdateStatement,
                                                    System.currentTimeMillis(), 3,
                                                    false);
                                                // Column 5 is the id of the newest version row, so
                                                // only that version is changed.
                                                processNodeKeyFigureVersionUpdateStatement.setInt(4,
                                                    StringUtils.toInt(row.elementAt(
                                                            5)));
                                                out = connection.executeUpdateStatement(processNodeKeyFigureVersionUpdateStatement,
                                                        updateQuery, true);
                                            }

                                            rows.removeElementAt(k);

                                            if (!sameTargetValue && !updateInPlace)
                                            {
                                                if (processNodeKeyFigureVersionInsertStatement == null)
                                                {
                                                    processNodeKeyFigureVersionInsertStatement = connection.prepareStatement(insertVersionQuery);
                                                }

                                                // The new version number is the stored one plus 1,
                                                // and it points at the same key figure row taken
                                                // from column 4.
                                                int version = StringUtils.toInt(row.elementAt(
                                                            6)) + 1;
                                                processNodeKeyFigureVersionInsertStatement.setInt(2,
                                                    StringUtils.toInt(row.elementAt(
                                                            4)));
                                                processNodeKeyFigureVersionInsertStatement.setInt(3,
                                                    figure.relevance);
                                                processNodeKeyFigureVersionInsertStatement.setDouble(4,
                                                    figure.targetValue);
                                                super.setDateParamInternal(processNodeKeyFigureVersionInsertStatement,
                                                    System.currentTimeMillis(), 5,
                                                    false);
                                                processNodeKeyFigureVersionInsertStatement.setInt(6,
                                                    version);
                                                out = RowMapper.executeStatement(connection,
                                                        "tProcessNodeKeyFigureVersion",
                                                        processNodeKeyFigureVersionInsertStatement,
                                                        insertVersionQuery, null);
                                            }

                                            // The key figure is reactivated whether or not its
                                            // values changed, so a figure that was marked deleted
                                            // and is back in the document loses its deleted date.
                                            if (!out.hasMessages())
                                            {
                                                out = connection.execute2("UPDATE tProcessNodeKeyFigure SET fDeletedDate=NULL WHERE fID=" +
                                                        row.elementAt(4), false);
                                            }

                                            prepareInsert = false;
                                        }
                                    }
                                }

                                    // No loaded row matched, so a new key figure row is inserted
                                    // and its first version is numbered 1; the new key figure id
                                    // is read from out.firstValue().
                                    if (!out.hasMessages() && prepareInsert)
                                    {
                                        if (processNodeKeyFigureStatement == null)
                                        {
                                            processNodeKeyFigureStatement = connection.prepareStatement(insertQuery);
                                        }

                                        processNodeKeyFigureStatement.setInt(2,
                                            figure.id);
                                        processNodeKeyFigureStatement.setInt(3,
                                            processNodeId);
                                        out = RowMapper.executeStatement(connection,
                                                "tProcessNodeKeyFigure",
                                                processNodeKeyFigureStatement, insertQuery,
                                                null);

                                        if (!out.hasMessages())
                                        {
                                            if (processNodeKeyFigureVersionInsertStatement == null)
                                            {
                                                processNodeKeyFigureVersionInsertStatement = connection.prepareStatement(insertVersionQuery);
                                            }

                                            processNodeKeyFigureVersionInsertStatement.setInt(2,
                                                StringUtils.toInt(out.firstValue()));
                                            processNodeKeyFigureVersionInsertStatement.setInt(3,
                                                figure.relevance);
                                            processNodeKeyFigureVersionInsertStatement.setDouble(4,
                                                figure.targetValue);
                                            super.setDateParamInternal(processNodeKeyFigureVersionInsertStatement,
                                                System.currentTimeMillis(), 5, false);
                                            processNodeKeyFigureVersionInsertStatement.setInt(6,
                                                1);
                                            out = RowMapper.executeStatement(connection,
                                                    "tProcessNodeKeyFigureVersion",
                                                    processNodeKeyFigureVersionInsertStatement,
                                                    insertVersionQuery, null);
                                        }
                                    }

                                    // The first failure stops the loop over the document's key
                                    // figures.
                                    if (out.hasMessages())
                                    {
                                        break;
                                    }
                            }
                        }
                        catch (SQLException e)
                        {
                            out = DatabaseConnection.errorResult(0L, "", e);
                        }

                        // All three statements are closed in one nested call, each call passing
                        // the Result on to the next.
                        out = RowMapper.closeStatement(processNodeKeyFigureStatement,
                                RowMapper.closeStatement(processNodeKeyFigureVersionInsertStatement,
                                    RowMapper.closeStatement(processNodeKeyFigureVersionUpdateStatement,
                                        out)));

                        // Rows not matched by any key figure of the document get today's date as
                        // fDeletedDate; the loop stops at the first failed update.
                        if (!out.hasMessages())
                        {
                            int size = (rows == null) ? 0 : rows.size();

                            for (int j = 0; (j < size) && !out.hasMessages(); j++)
                            {
                                final Vector row = (Vector) rows.elementAt(j);
                                out = connection.execute2("UPDATE tProcessNodeKeyFigure SET fDeletedDate=" +
                                        StringUtils.toSqlDate(StringUtils.convertDateFormat(insertDate, false)) + " WHERE fID=" +
                                        row.elementAt(4), false);
                            }
                        }
                    }
                }

                if (!out.hasMessages())
                {
                    // In archive mode only the archive text of each process step document is
                    // written, for the document's language, and null steps are skipped. Otherwise
                    // saveDocuments synchronises the whole tProcessDocument list.
                    if (document.archiveMode)
                    {
                        final int total = document.countProcessSteps();

                        if (total > 0)
                        {
                            //
                            // Only the archive information of the documents
                            //
                            final String query = "UPDATE tProcessDocument_T SET fArchiveInformation=? WHERE fID=? AND fLanguage_ID=?";
                            PreparedStatement updateStatement = null;

                            try
                            {
                                updateStatement = connection.prepareStatement(query);
                                updateStatement.setInt(3, language);

                                for (int j = 0; j < total; j++)
                                {
                                    final ActivityDocument currentDocument = document.processSteps[j];

                                    if (currentDocument != null)
                                    {
                                        RowMapper.setStringParam(updateStatement,
                                            currentDocument.archive, 1);
                                        updateStatement.setInt(2, currentDocument.id);
                                        out = connection.executeUpdateStatement(updateStatement,
                                                query, true);

                                        if (out.hasMessages())
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                            catch (SQLException sqException)
                            {
                                out = DatabaseConnection.errorResult(0L, query,
                                        sqException);
                            }

                            out = RowMapper.closeStatement(updateStatement, out);
                        }
                    }
                    else
                    {
                        out = saveDocuments(connection, document, id);
                    }
                }

                if (!document.archiveMode && !out.hasMessages())
                {
                    // Runs after the documents and only outside archive mode, with both the node
                    // id and the version id.
                    out = this.keyFigureSaver.saveForProcess(connection, document,
                            processNodeId, id);
                }

                // Release users are stored only for statuses 2 and 3 with a positive level, and
                // only when none exist yet for this version, so a later save keeps the list stored
                // first.
                if (!out.hasMessages() &&
                        ((document.status == 2) || (document.status == 3)))
                {
                    if (document.getLevel() > 0)
                    {
                        //
                        // Save user that released this document
                        //
                        out = connection.queryList(
                                "SELECT COUNT(*) FROM tProcessReleaseUser WHERE fProcess_ID=" +
                                id);

                        if (!out.hasMessages() && (StringUtils.toInt(out.firstValue()) == 0))
                        {
                            PreparedStatement insertStatement = null;
                            String query = "INSERT INTO tProcessReleaseUser (fID," +
                                "fProcess_ID,fUser) VALUES (?,?,?)";

                            try
                            {
                                insertStatement = connection.prepareStatement(query);
                                insertStatement.setInt(2, id);

                                // One row is written per level, from releaseUsers[0] to
                                // releaseUsers[level-1], using each entry's toString(). For j
                                // above 0 the previous Result is passed to executeStatement, and
                                // the first failure stops the loop.
                                for (int j = 0; j < document.getLevel(); j++)
                                {
                                    RowMapper.setStringParam(insertStatement,
                                        document.releaseUsers[j].toString(), 3);
                                    out = RowMapper.executeStatement(connection,
                                            "tProcessReleaseUser", insertStatement,
                                            query, (j == 0) ? null : out);

                                    if (out.hasMessages())
                                    {
                                        break;
                                    }
                                }
                            }
                            catch (SQLException sqException)
                            {
                                out = DatabaseConnection.errorResult(0L,
                                        query, sqException);
                            }

                            out = RowMapper.closeStatement(insertStatement,
                                    out);
                        }
                    }
                }

                if (!document.archiveMode && !out.hasMessages())
                {
                    // The mailing list is replaced, not merged: every row of this version is
                    // deleted and each non-null entry of sections is inserted again. Archive mode
                    // keeps the stored list.
                    out = connection.execute2("DELETE FROM tProcessMailingList WHERE fProcess_ID=" +
                            id, false);

                    if (!out.hasMessages() && (document.getSectionCount() > 0))
                    {
                        PreparedStatement insertStatement = null;
                        String query = "INSERT INTO tProcessMailingList (fID," +
                            "fProcess_ID,fParticipant_ID,fUser,fName,fMailAddress," +
                            "fAddressBook_ID) VALUES (?,?,?,?,?,?,?)";

                        try
                        {
                            insertStatement = connection.prepareStatement(query);
                            insertStatement.setInt(2, id);

                            for (int j = 0;
                                    j < document.getSectionCount(); j++)
                            {
                                final Participant recipient = document.sections[j];

                                if (recipient != null)
                                {
                                    insertStatement.setInt(3, recipient.participantId);
                                    RowMapper.setStringParam(insertStatement,
                                        recipient.userName, 4);
                                    RowMapper.setStringParam(insertStatement,
                                        recipient.name, 5);
                                    RowMapper.setStringParam(insertStatement,
                                        recipient.email, 6);
                                    RowMapper.setIntParam(insertStatement,
                                        recipient.addressBookId, 7);
                                    out = RowMapper.executeStatement(connection,
                                            "tProcessMailingList", insertStatement,
                                            query, (j == 0) ? null : out);

                                    if (out.hasMessages())
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                        catch (SQLException sqException)
                        {
                            out = DatabaseConnection.errorResult(0L,
                                    query, sqException);
                        }

                        out = RowMapper.closeStatement(insertStatement, out);
                    }
                }

                // Any message from any step rolls back the whole save. On success, out.data holds
                // the node id boxed through ExceptionFactory, not the version id.
                if (out.hasMessages())
                {
                    connection.rollback();
                }
                else
                {
                    connection.commit();
                    out.data = ExceptionFactory.getInstance()
                                               .box(processNodeId);
                }

                // Autocommit is switched back on after both commit and rollback.
                connection.setAutoCommit(true);
            }
        }
        else
        {
            // Any other Persistable is saved by the superclass.
            out = super.saveObject(connection, kindedDocument);
        }

        return out;
    }

    /**
     * Reports the lock on the process node row through getLockInfo, with the last flag false.
     */
    public final Result checkLockedObject(DatabaseConnection connection, int id,
        String user)
    {
        Result out;
        out = super.getLockInfo(connection, "tProcessNode", id, user, false);

        return out;
    }

    /**
     * Returns a count Result chosen by view. Views 1 to 4 count undeleted versions with that
     * status, 20 counts chapters, and 65 returns the highest version number rather than a count.
     * Any other view checks usages in order (subprocess steps, area shapes, open audits, undeleted
     * resources) and stops at the first positive count. Example: 0 steps and 2 shapes returns the
     * shape count without running the audit or resource query.
     */
    public final Result countSets(final DatabaseConnection connection, final int id,
        final int view)
    {
        Result out;

        if ((view > 0) && (view < 5))
        {
            out = connection.queryWithCount("SELECT COUNT(*) FROM qUndeletedProcess WHERE fProcessNode_ID=" +
                    id + " AND fDocumentStatus_ID=" + view);
        }
        else if (view == 20)
        {
            out = connection.queryWithCount("SELECT COUNT(*) FROM tChapter WHERE fProcessNode_ID=" +
                    id);
        }
        else if (view == 65)
        {
            out = connection.queryWithCount("SELECT MAX(fVersion) FROM qUndeletedProcess WHERE fProcessNode_ID=" +
                    id);
        }
        else
        {
            //
            // Process steps
            //
            int count = 0;
            // A step counts only when its own process is not status 4 and sits on an undeleted
            // node, or when it is status 1.
            out = connection.queryWithCount("SELECT COUNT(*) FROM tActivity,tProcess,tProcessNode WHERE tActivity.fSubProcessNode_ID=" +
                    id + " AND tActivity.fProcess_ID=tProcess.fID AND " +
                    "tProcess.fProcessNode_ID=tProcessNode.fID AND " +
                    "((tProcess.fDocumentStatus_ID<>4 AND tProcessNode.fIsDeleted=0)" +
                    " OR (tProcess.fDocumentStatus_ID=1))");
            count = StringUtils.toInt(out.firstValue());

            if (!out.hasMessages() && (count < 1))
            {
                //
                // Process shapes
                //
                out = connection.queryWithCount("SELECT COUNT(*) FROM tAreaShape WHERE fProcessNode_ID=" +
                        id);
                count = StringUtils.toInt(out.firstValue());
            }

            // Audits count only while fMinAuditStatus_ID is below 80.
            if (!out.hasMessages() && (count < 1))
            {
                //
                // Audit pointer
                //
                out = connection.queryWithCount("SELECT COUNT(*) FROM tAudit,tAuditProcessNode WHERE tAuditProcessNode.fProcessNode_ID=" +
                        id + " AND tAuditProcessNode.fAudit_ID=tAudit.fID" +
                        " AND tAudit.fMinAuditStatus_ID<80");
                count = StringUtils.toInt(out.firstValue());
            }

            // The resource count is not stored in count; its Result is returned as it is.
            if (!out.hasMessages() && (count < 1))
            {
                //
                // Resource pointer
                //
                out = connection.queryWithCount("SELECT COUNT(*) FROM tResource WHERE fProcessNode_ID=" +
                        id + " AND fIsDeleted=0");
            }
        }

        return out;
    }

    /**
     * Moves a process node into the recycling bin after a series of checks. The checks refuse when
     * the latest version has status 1 or 4, the node is locked, the newest version has release
     * users, or (for a single version) the node has live children or a locked tree row. Then, in
     * one transaction, the node is flagged deleted and, for a single version, taken out of its
     * parent's order.
     */
    public final Result deleteObject(DatabaseConnection connection,
        final int id, final String user)
    {
        Result out;

        boolean multipleVersions = false;
        // deleteElement runs first with the last flag true; any message from it stops all further
        // checks.
        out = super.deleteElement(connection, "tProcessNode", id, true);

        if (!out.hasMessages())
        {
            // Versions are read newest first, so firstValue() is the status of the latest version.
            out = connection.queryList(
                    "SELECT fDocumentStatus_ID FROM tProcess WHERE fProcessNode_ID=" +
                    id + " ORDER BY fVersion DESC");
        }

        if (!out.hasMessages())
        {
            if (out.hasData(true))
            {
                final int status = StringUtils.toInt(out.firstValue());

                // A latest version with status 1 or 4 blocks deletion. Any other status allows it,
                // and multipleVersions records whether older versions exist.
                if ((status == 1) || (status == 4))
                {
                    out.data = null;
                    super.assignColumn(out, "X3DelVe00");
                    super.failActualize(out);
                }
                else
                {
                    //
                    // There are more versions...
                    //
                    multipleVersions = (out.getRows().size() > 1);
                }
            }
            else
            {
                // A node without any version rows fails with type 21.
                out.addMessageAndPlaceholder("Process to be deleted couldn't be found in database!",
                    "X5Mapp05");
                out.type = (byte) 21;
            }
        }

        if (!out.hasMessages())
        {
            // A lock held by any user makes the deletion fail with type 11 and the lock owner as
            // argument.
            out = super.getLockInfo(connection, "tProcessNode", id, user, true);

            if (!out.hasMessages() && (out.user != null))
            {
                out.data = null;
                super.assignColumn(out, "X1Lock04");
                out.addMessageWithFirstArg(out.user);
                out.type = (byte) 11;
            }
        }

        if (!out.hasMessages())
        {
            // Release user rows on the newest version block deletion.
            out = connection.queryList(
                    "SELECT COUNT(*) FROM tProcessReleaseUser,tProcess,qMaxProcessVersion WHERE tProcessReleaseUser.fProcess_ID=tProcess.fID AND tProcess.fProcessNode_ID=" +
                    id +
                    " AND tProcess.fVersion=qMaxProcessVersion.fVersion" +
                    " AND qMaxProcessVersion.fProcessNode_ID=" + id);

            if (!out.hasMessages() && (StringUtils.toInt(out.firstValue()) > 0))
            {
                out.data = null;
                super.assignColumn(out, "X4DelPr00");
                out.type = (byte) 11;
            }
        }

        //
        // Check for children
        //
        if (!out.hasMessages() && !multipleVersions)
        {
            // Child checks run only when the node has a single version. A child blocks deletion
            // when its node is not deleted or, failing that, when it still has an undeleted
            // process.
            out = connection.queryList(
                    "SELECT tProcessNode.fID FROM tProcessNode,tProcessTree WHERE tProcessTree.fParentProcessNode_ID=" +
                    id +
                    " AND tProcessNode.fIsDeleted=0" +
                    " AND tProcessNode.fID=tProcessTree.fProcessNode_ID");

            if (!out.hasMessages() && !out.hasData(true))
            {
                out = connection.queryList(
                        "SELECT tProcessTree.fProcessNode_ID FROM tProcessTree,qUndeletedProcess WHERE tProcessTree.fParentProcessNode_ID=" +
                        id + " AND tProcessTree.fProcessNode_ID=" +
                        "qUndeletedProcess.fProcessNode_ID");
            }

            if (!out.hasMessages())
            {
                // With no children, a lock reported on the node's tProcessTree row still blocks
                // deletion with type 11 and the owner as argument.
                if (out.hasData(true))
                {
                    out.data = null;
                    super.assignColumn(out, "X3Empty00");
                    super.failActualize(out);
                }
                else
                {
                    //
                    // Check for locks
                    //
                    out = super.getLockInfo(connection, "tProcessTree",
                            "fProcessNode_ID", id, user, false);

                    if (!out.hasMessages() && (out.user != null))
                    {
                        out.data = null;
                        super.assignColumn(out, "X3NodeL00");
                        out.addMessageWithFirstArg(out.user);
                        out.type = (byte) 11;
                    }
                }
            }
        }

        //
        // Load information on the tree settings of the process
        //
        Vector process = null;

        if (!out.hasMessages())
        {
            // The parent and position are read before the transaction so that siblings can be
            // renumbered once the node leaves the order.
            out = connection.query("SELECT fParentProcessNode_ID,fPosition" +
                    " FROM tProcessTree WHERE fProcessNode_ID=" + id);
        }

        if (!out.hasMessages())
        {
            process = out.getRows();

            synchronized (this)
            {
                // Only the flag on tProcessNode is set; the version rows stay in place, so
                // undeleteObject can restore the node.
                connection.setAutoCommit(false);

                //
                // Put process into recycling bin
                //
                out = connection.execute2("UPDATE tProcessNode SET fIsDeleted=1 WHERE fID=" +
                        id, true);

                // With older versions present, only the node flag changes and the tree position is
                // kept. A single-version node is first parked at position -1, which also keeps it
                // out of the shift below. Example: with siblings at 0, 1, 2, 3 and the node at 1,
                // the node becomes -1 and the siblings at 2 and 3 move to 1 and 2.
                if (!out.hasMessages() && !multipleVersions)
                {
                    //
                    // Put position of process into recycling bin
                    //
                    out = connection.execute2("UPDATE tProcessTree SET fPosition=-1 WHERE fProcessNode_ID=" +
                            id, true);

                    if (!out.hasMessages() && (process != null) &&
                            !process.isEmpty() &&
                            (process.elementAt(0) instanceof Vector))
                    {
                        // Column 0 of the first tree row is the parent id and column 1 the old
                        // position.
                        Vector orderingData = (Vector) process.elementAt(0);

                        //
                        // Update order for sub processes of the same
                        // parent
                        //
                        out = connection.execute2("UPDATE tProcessTree" +
                                " SET fPosition=fPosition-1" +
                                " WHERE fParentProcessNode_ID=" +
                                orderingData.elementAt(0) + " AND fPosition>=" +
                                orderingData.elementAt(1), false);
                    }
                }

                if (out.hasMessages())
                {
                    connection.rollback();
                }
                else
                {
                    connection.commit();
                }

                connection.setAutoCommit(true);
            }
        }

        return out;
    }

    /**
     * No column text is supplied for any type or number.
     */
    protected final String readColumn(int type, int number)
    {
        return null;
    }

    protected final String getEntityName()
    {
        return "Process";
    }

    protected final int countLinks(final DatabaseConnection connection, final int id)
    {
        return StringUtils.toInt(countSets(connection, id, 65).firstValue());
    }

    /**
     * Builds a where-used query for the given view: 20 chapters, 13 area shapes, 39 audits through
     * tAuditProcessNode, 10 resources, and any other value the process steps that use the node as
     * a subprocess. buildSelect supplies the select and FROM part, and the restriction is appended
     * as further AND conditions.
     */
    public final Result getWhereUsed(final DatabaseConnection connection,
        final int processNodeId, final int columns, final int view)
    {
        final String restriction;
        final String indexTable;

        if (view == 20)
        {
            indexTable = "";
            restriction = " AND vChapter.fProcessNode_ID=" + processNodeId;
        }
        else if (view == 13)
        {
            indexTable = "";
            restriction = " AND tAreaShape.fProcessNode_ID=" + processNodeId;
        }
        else if (view == 39)
        {
            // Only the audit view needs an extra table, joined through fAudit_ID.
            indexTable = ",tAuditProcessNode";
            restriction = " AND tAudit.fID=tAuditProcessNode.fAudit_ID" +
                " AND tAuditProcessNode.fProcessNode_ID=" + processNodeId;
        }
        else if (view == 10)
        {
            indexTable = "";
            restriction = " AND vResource.fProcessNode_ID=" + processNodeId;
        }
        else
        {
            //
            // -> process steps
            //
            indexTable = "";
            restriction = " AND tActivity.fSubProcessNode_ID=" + processNodeId;
        }

        return this.queryBuilder.getQuery(connection,
            SearchResultMapper.buildSelect(columns, view, indexTable, "0") +
            restriction);
    }

    public final Result lockObject(final DatabaseConnection connection, final int id,
        final String user, final boolean force, final boolean flag)
    {
        // Locking, including the force flag, is handled by lockRowById on tProcessNode.
        return super.lockRowById(connection, "tProcessNode", id, user, force, flag);
    }

    /**
     * Restores a node from the recycling bin and puts it back into its parent's order. A negative
     * position means the stored tree position is used; when that is -1 too, the node goes after
     * the last sibling. A non-negative position inserts the node there and shifts later siblings
     * up. The restore is refused when the node is locked, has no tree row, or its parent is
     * deleted.
     */
    public final Result undeleteObject(final DatabaseConnection connection,
        final int id, final short position)
    {
        Result result = null;
        String parentKey = null;
        boolean hasPosition = false;
        short currentPosition = position;

        // hasPosition is true only when position is negative and the stored position is 0 or more,
        // meaning the node never left the order; in that case no position is written.
        if (position < 0)
        {
            result = connection.queryList(
                    "SELECT fPosition FROM tProcessTree WHERE fProcessNode_ID=" +
                    id);
            currentPosition = StringUtils.toShort(result.firstValue());
            hasPosition = (currentPosition > -1);
        }

        if ((result == null) || !result.hasMessages())
        {
            // The lock check passes null as the user, so any lock recorded on the node refuses the
            // restore with type 11 and the owner as argument.
            result = super.getLockInfo(connection, "tProcessNode", id, null,
                    true);

            if (!result.hasMessages() && (result.user != null))
            {
                result.data = null;
                super.assignColumn(result, "X1Lock04");
                super.assignColumn(result, "X1Undel01");
                result.addMessageWithFirstArg(result.user);
                result.type = (byte) 11;
            }
        }

        if (!result.hasMessages())
        {
            result = connection.queryList(
                    "SELECT fParentProcessNode_ID FROM tProcessTree WHERE fProcessNode_ID=" +
                    id);
        }

        if (!result.hasMessages())
        {
            if (result.hasData(true))
            {
                parentKey = StringUtils.toStringOrEmpty(result.firstValue());
            }
            else
            {
                result.addMessageAndPlaceholder("The deleted element doesn't exist any more!",
                    "X6Mapp34");
                result.type = (byte) 21;
            }
        }

        //
        // Is parent already deleted?
        //
        if (!result.hasMessages())
        {
            // A deleted parent blocks the restore, so the parent has to be restored first.
            result = connection.queryList(
                    "SELECT fIsDeleted FROM tProcessNode WHERE fID=" +
                    parentKey);

            if (!result.hasMessages() &&
                    (StringUtils.toInt(result.firstValue()) == 1))
            {
                result.data = null;
                super.assignColumn(result, "X3DelPa01");
                super.failActualize(result);
            }
        }

        if (!result.hasMessages())
        {
            synchronized (this)
            {
                connection.setAutoCommit(false);

                // Example: a stored -1 with siblings at 0 to 2 gives MAX 2, so the node returns at
                // position 3.
                if (currentPosition < 0)
                {
                    result = connection.queryList(
                            "SELECT MAX(fPosition) FROM tProcessTree" +
                            " WHERE fParentProcessNode_ID=" + parentKey);
                    currentPosition = (short) (StringUtils.toShort(
                                result.firstValue()) + 1);
                }
                else if (!hasPosition)
                {
                    //
                    // Update order for sub processes of the same parent
                    //
                    result = connection.execute2("UPDATE tProcessTree" +
                            " SET fPosition=fPosition+1" +
                            " WHERE fParentProcessNode_ID=" + parentKey +
                            " AND fPosition>=" + currentPosition, false);
                }

                //
                // Enter process at old position again
                //
                if (!result.hasMessages() && !hasPosition)
                {
                    // Example for a given position 2: the siblings at 2 and 3 were first moved to
                    // 3 and 4, and the node is then set to 2.
                    result = connection.execute2("UPDATE tProcessTree" +
                            " SET fPosition=" + currentPosition +
                            " WHERE fProcessNode_ID=" + id, true);
                }

                if (!result.hasMessages())
                {
                    // undeleteElement clears the deleted state last, after the position is set, so
                    // a failure here also rolls back the renumbering.
                    result = super.undeleteElement(connection,
                            "tProcessNode", id, "X0UndoD00");
                }

                if (result.hasMessages())
                {
                    connection.rollback();
                }
                else
                {
                    connection.commit();
                }

                connection.setAutoCommit(true);
            }
        }

        return result;
    }

    /**
     * Synchronises the tProcessDocument rows of version id with document.processSteps. Stored rows
     * matched by id get their action, output flag, archive text and translations updated. Stored
     * rows without a match are deleted, and unmatched steps are inserted with new translation
     * rows. The first failure stops all work.
     */
    private Result saveDocuments(final DatabaseConnection connection,
        final Document2 document, final int id)
    {
        Result result = connection.queryList(
                "SELECT fID FROM tProcessDocument WHERE fProcess_ID=" + id);

        if (!result.hasMessages())
        {
            final Vector previousDocuments = result.getRows();
            final int size = ((previousDocuments == null)
                ? 0 : previousDocuments.size());
            final int language = super.getColumnIndex(document.language);
            final int total = document.countProcessSteps();
            // Marks the process steps already matched to a stored row, so the insert pass skips
            // them.
            final boolean[] updated = new boolean[total];

            for (int j = 0; j < total; j++)
            {
                updated[j] = false;
            }

            final String insertQuery = "INSERT INTO tProcessDocument (fID," +
                "fProcess_ID,fAbstractDocument_ID,fDocumentAction_ID," +
                "fIsOutput) VALUES (?,?,?,?,?)";
            final String updateQuery = "UPDATE tProcessDocument_T SET " +
                "fArchiveInformation=? WHERE fID=? AND fLanguage_ID=?";
            PreparedStatement insertStatement = null;
            PreparedStatement updateStatement = null;

            try
            {
                insertStatement = connection.prepareStatement(insertQuery);
                updateStatement = connection.prepareStatement(updateQuery);

                // For each stored row, the steps are searched for the same id; the inner loop
                // stops at the first match whether or not its updates succeeded.
                for (int j = 0; j < size; j++)
                {
                    boolean found = false;
                    final int currentId = StringUtils.toInt(previousDocuments.elementAt(
                                j));

                    for (int k = 0; k < total; k++)
                    {
                        final ActivityDocument currentDocument = document.processSteps[k];

                        if ((currentDocument != null) &&
                                (currentDocument.id == currentId))
                        {
                            // The action id and the output flag go into the UPDATE text as
                            // literals, with output written as 1 or 0.
                            StringBuffer query = new StringBuffer(128);
                            query.append("UPDATE tProcessDocument SET fDocumentAction_ID=");
                            query.append(currentDocument.actionId);
                            query.append(",fIsOutput=");
                            query.append(currentDocument.output ? '1' : '0');
                            query.append(" WHERE fID=");
                            query.append(currentId);
                            result = connection.execute2(query.toString(), true);

                            if (!result.hasMessages())
                            {
                                RowMapper.setStringParam(updateStatement,
                                    currentDocument.archive, 1);
                                updateStatement.setInt(2, currentId);
                                updateStatement.setInt(3, language);
                                result = connection.executeUpdateStatement(updateStatement,
                                        updateQuery, true);

                                if (!result.hasMessages())
                                {
                                    // saveTranslationSet reuses the archive statement and its
                                    // query for the step's translation set.
                                    result = super.saveTranslationSet(connection,
                                            result, currentDocument.translation,
                                            updateStatement, updateQuery);

                                    if (!result.hasMessages())
                                    {
                                        found = true;
                                        updated[k] = true;
                                    }
                                }
                            }

                            break;
                        }
                    }

                    // The failure check comes before the delete, so a row whose update failed is
                    // not deleted as unmatched.
                    if (result.hasMessages())
                    {
                        break;
                    }
                    else if (!found)
                    {
                        result = RowMapper.deleteRecord(connection, "tProcessDocument",
                                currentId);
                    }

                    if (result.hasMessages())
                    {
                        break;
                    }
                }

                if (!result.hasMessages())
                {
                    Result previous = null;
                    // fProcess_ID is bound once; only parameters 3 to 5 change for each inserted
                    // step.
                    insertStatement.setInt(2, id);

                    for (int j = 0; j < document.countProcessSteps();
                            j++)
                    {
                        if (!updated[j] && (document.processSteps[j] != null))
                        {
                            final ActivityDocument currentDocument = document.processSteps[j];
                            insertStatement.setInt(3, currentDocument.documentId);
                            insertStatement.setInt(4, currentDocument.actionId);
                            insertStatement.setInt(5,
                                currentDocument.output ? 1 : 0);
                            // previous carries the last successful insert Result to
                            // executeStatement; it is null for the first insert.
                            result = RowMapper.executeStatement(connection,
                                    "tProcessDocument", insertStatement, insertQuery,
                                    previous);

                            if (result.hasMessages())
                            {
                                break;
                            }

                            previous = result;

                            // The new row's key from result.data is used for its translation rows
                            // and its archive text.
                            final int documentId = StringUtils.toInt(result.data);
                            result = super.insertTranslations(connection,
                                    documentId, "tProcessDocument_T");

                            if (result.hasMessages())
                            {
                                break;
                            }

                            RowMapper.setStringParam(updateStatement,
                                currentDocument.archive, 1);
                            updateStatement.setInt(2, documentId);
                            updateStatement.setInt(3, language);
                            result = connection.executeUpdateStatement(updateStatement,
                                    updateQuery, true);

                            if (result.hasMessages())
                            {
                                break;
                            }

                            result = super.saveTranslationSet(connection,
                                    result, currentDocument.translation,
                                    updateStatement, updateQuery);

                            if (result.hasMessages())
                            {
                                break;
                            }
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                result = DatabaseConnection.errorResult(0L, "", e);
            }

            // Both statements are closed in one nested call on every path, passing the Result on.
            result = RowMapper.closeStatement(insertStatement,
                    RowMapper.closeStatement(updateStatement, result));
        }

        return result;
    }
}
