/*
 * Maps document rows to DocumentLink objects and writes them back, using the tables
 * tAbstractDocument, tDocument, tDocument_T and tDocumentMailingList. getObject builds a fixed
 * 59-column query whose positions mapRow reads, so the two must change together. mapRow then adds
 * each document's mailing list, through participantDao, and the texts of its other languages.
 * saveObject, deleteObject and updateDndData turn auto-commit off, run several statements inside a
 * block synchronized on this instance, then commit or roll back. Every step checks hasMessages on
 * the previous Result and skips its work once an error has been recorded, so the first failure is
 * the one returned.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Row mapper and persistence for documents; a document is a tAbstractDocument row, which holds
 * tree position and deletion flag, with one tDocument row per version and one tDocument_T row per
 * language of a version.
 */
public final class DocumentDao extends RowMapper
{
    /**
     * When true, countSets also counts tAreaShape rows as references after every other reference
     * count came out below one.
     */
    private final boolean usesAreaShapes;
    /**
     * Passed as the row mapper for the tDocumentMailingList query in mapRow; each mapped row is
     * cast to Participant.
     */
    private final MailRecipientDao participantDao;
    /**
     * Runs the result-list queries of getSpecificData (search) and getWhereUsed.
     */
    private final SearchResultMapper searchResultDao;


    /**
     * The language settings go to the superclass; the three other values are kept unchanged for
     * the life of this object.
     */
    public DocumentDao(LanguageSettings settings, SearchResultMapper searchResultDao,
                       MailRecipientDao participantDao, boolean usesAreaShapes)
    {
        super(settings);
        this.usesAreaShapes = usesAreaShapes;
        this.participantDao = participantDao;
        this.searchResultDao = searchResultDao;
    }

    /**
     * Read a document row together with its mailing list and its translations.
     */
    public final Object mapRow(DatabaseConnection connection, ResultSet set, boolean ignoredFlag, boolean ignoredOption,
                               boolean isNew) throws SQLException
    {
        // Column positions follow the select list built in getObject: 1 abstract document id, 2
        // title, 3 language id, 11 path, 12 document system id, 29 IMS id, 30 document type id,
        // and 40 to 44 and 59 the joined lookup texts and flags.
        int language = set.getInt(3);
        DocumentLink document = new DocumentLink(set.getInt(1), readString(set, 2, false), getColumnName(language));
        // populate, inherited, fills the remaining common fields from the same row before the
        // document-specific columns are read below.
        populate(document, language, connection, set, isNew);
        // The third argument is true here but false for the short texts below; that flag is passed
        // on to readString unchanged.
        document.path = readString(set, 11, true);
        document.systemCode = set.getInt(12);
        document.imsCode = set.getInt(29);
        document.typeCode = set.getInt(30);
        String text;
        // fall back to the default language where a short text is missing
        if (((text = readString(set, 40, false)) == null) && (language != getLanguageId()))
            text = StringUtils.toStringOrEmpty(connection.queryList("SELECT fShortText FROM tDocumentSystem_T WHERE fID="+
                                                             document.systemCode +" AND fLanguage_ID="+
                                                             getLanguageId()).firstValue());
        document.systemText = text;
        // Columns 41 and 43 are integer flags; only the value 1 counts as deleted, and any other
        // value reads as not deleted.
        document.systemDeleted = set.getInt(41) == 1;
        document.systemType = (byte)set.getInt(59);
        // Same fallback as for the system text, here for column 42 and tDocumentType_T keyed by
        // document.typeCode.
        if (((text = readString(set, 42, false)) == null) && (language != getLanguageId()))
            text = StringUtils.toStringOrEmpty(connection.queryList("SELECT fShortText FROM tDocumentType_T WHERE fID="+
                                                             document.typeCode +" AND fLanguage_ID="+
                                                             getLanguageId()).firstValue());
        document.typeText = text;
        document.typeDeleted = set.getInt(43) == 1;
        // Same fallback for the IMS text in column 44 against tIMS_T, keyed by document.imsCode.
        if (((text = readString(set, 44, false)) == null) && (language != getLanguageId()))
            text = StringUtils.toStringOrEmpty(connection.queryList("SELECT fShortText FROM tIMS_T WHERE fID="+
                                                             document.imsCode +" AND fLanguage_ID="+
                                                             getLanguageId()).firstValue());
        document.imsText = text;
        // The mailing list is loaded only when isStreaming() is true; otherwise res stays null and
        // the document keeps whatever sections it had.
        Result res = isStreaming()
            ? connection.executeQueryWithMode("SELECT fID,fName,fMailAddress,fParticipant_ID,fUser,-1,fAddressBook_ID "+
                                              "FROM tDocumentMailingList WHERE fDocument_ID="+ document.documentId +
                                              " ORDER BY fName", participantDao, false, false, isNew)
            : null;
        // A mailing-list query that returned messages leaves the sections untouched, skips the
        // translations and ends in the exception below.
        if ((res != null) && !res.hasMessages())
        {
            Vector rows;
            // A result with no row vector counts as zero rows, so allocateSections(0) is still
            // called and the copy loop does nothing.
            int count = ((rows = res.getRows()) == null) ? 0 : rows.size();
            document.allocateSections(count);
            for (int i = 0; i < count; i++)
                document.sections[i] = (Participant)rows.elementAt(i);
        }
        // The translation query runs when the mailing list was skipped (res null) or loaded
        // without messages, and only if hasMultiColumns() allows it.
        if (((res == null) || !res.hasMessages()) && hasMultiColumns())
        {
            // Only rows of the other languages are read, because the row language's own texts
            // already came from the main row.
            if (!(res = connection.query("SELECT fLanguage_ID,fTitle,fTopic,fChanges,fKeywords,fPath FROM tDocument_T "+
                                         "WHERE fID="+ document.documentId +" AND fLanguage_ID<>"+ language)).hasMessages())
            {
                // The indexes follow the column order after fLanguage_ID: 1 title, 2 topic, 3
                // changes, 4 keywords, 5 path. These are the same pairings saveObject uses when it
                // writes these sets back.
                document.contentFirst = readTranslationSet(res, 1);
                document.contentSecond = readTranslationSet(res, 2);
                document.contentThird = readTranslationSet(res, 3);
                document.contentFourth = readTranslationSet(res, 4);
                document.linked = readTranslationSet(res, 5);
            }
        }
        // res is whichever query ran last; its messages are joined into one SQLException, so a
        // failed load never returns a half-filled document.
        if ((res != null) && res.hasMessages())
            throw new SQLException(StringUtils.joinWithBr(res.messages));
        return document;
    }

    protected final String getEntityName()
    {
        return "Document";
    }

    /**
     * Despite its name, this returns the highest version number of the abstract document, taken
     * from the countSets branch for context 6.
     */
    protected final int countLinks(DatabaseConnection connection, int documentId)
    {
        return StringUtils.toInt(countSets(connection, documentId, 6).firstValue());
    }

    protected final String readColumn(int col, int type)
    {
        return null;
    }

    /**
     * The context value picks the query: 1 to 4 count undeleted versions with that status, 20
     * counts chapters, and 6 gives the highest version. Every other value, including 0, 5 and
     * negatives, runs the reference chain below.
     */
    public final Result countSets(DatabaseConnection connection, int primId, int ctxt)
    {
        Result res;
        // Both bounds are exclusive, so 5 does not count status 5 and falls through to the
        // reference chain.
        if ((ctxt > 0) && (ctxt < 5))
            res = connection.queryWithCount("SELECT COUNT(*) FROM qUndeletedDocument WHERE fAbstractDocument_ID="+
                                            primId +" AND fDocumentStatus_ID="+ ctxt);
        else if (ctxt == 20)
            res = connection.queryWithCount("SELECT COUNT(*) FROM tChapter WHERE fAbstractDocument_ID="+ primId);
        else if (ctxt == 6)
            res = connection.queryWithCount("SELECT MAX(fVersion) FROM qUndeletedDocument WHERE fAbstractDocument_ID="+ primId);
        else
        {
            // Reference chain: each further table is queried only when the count so far is below
            // one and no error occurred. The returned Result is therefore the first one with a
            // nonzero count, or the last query run. Example: 0 activities and 2 active processes
            // return the process result with 2, and audits, participants and resources are not
            // queried.
            res = connection.queryWithCount("SELECT COUNT(*) FROM qActivityDocument WHERE fAbstractDocument_ID="+
                                            primId);
            // The count is read from res.data, as each queryWithCount result is read in this
            // chain.
            int numRefs = StringUtils.toInt(res.data);
            if (!res.hasMessages() && (numRefs < 1))
            {
                // Only links to processes found in qActiveProcess are counted.
                res = connection.queryWithCount("SELECT COUNT(*) FROM tProcessDocument,qActiveProcess WHERE "+
                                                "tProcessDocument.fAbstractDocument_ID="+ primId +
                                                " AND tProcessDocument.fProcess_ID=qActiveProcess.fID");
                numRefs = StringUtils.toInt(res.data);
            }
            if (!res.hasMessages() && (numRefs < 1))
            {
                // Only audits whose fMinAuditStatus_ID is below 80 are counted.
                res = connection.queryWithCount("SELECT COUNT(*) FROM tAuditDocument,tAudit WHERE "+
                                                "tAuditDocument.fAbstractDocument_ID="+ primId +
                                                " AND tAuditDocument.fAudit_ID=tAudit.fID "+
                                                "AND tAudit.fMinAuditStatus_ID<80");
                numRefs = StringUtils.toInt(res.data);
            }
            if (!res.hasMessages() && (numRefs < 1))
            {
                // Participants and resources flagged fIsDeleted are not counted as references.
                res = connection.queryWithCount("SELECT COUNT(*) FROM tParticipantDocument,tParticipant WHERE "+
                                                "tParticipantDocument.fAbstractDocument_ID="+ primId +
                                                " AND tParticipantDocument.fParticipant_ID="+
                                                "tParticipant.fID AND tParticipant.fIsDeleted=0");
                numRefs = StringUtils.toInt(res.data);
            }
            if (!res.hasMessages() && (numRefs < 1))
            {
                res = connection.queryWithCount("SELECT COUNT(*) FROM tResourceDocument,tResource WHERE "+
                                                "tResourceDocument.fAbstractDocument_ID="+ primId +
                                                " AND tResourceDocument.fResource_ID=tResource.fID "+
                                                "AND tResource.fIsDeleted=0");
                numRefs = StringUtils.toInt(res.data);
            }
            // The area-shape count does not update numRefs; its Result is returned as it is.
            if (!res.hasMessages() && (numRefs < 1) && usesAreaShapes)
                res = connection.queryWithCount("SELECT COUNT(*) FROM tAreaShape WHERE fAbstractDocument_ID="+ primId);
        }
        return res;    // return the result
    }

    /**
     * List the versions of a document or search for documents.
     */
    public final Result getSpecificData(DatabaseConnection connection, String[] newParams, boolean append)
    {
        Result res;
        // A null parameter array counts as length 0 and ends in the X6Param01 failure, as do
        // lengths 1, 3 and 4.
        int length = (newParams == null)? 0 : newParams.length;
        // Two parameters list the versions of one document: index 0 is a language name, index 1
        // the abstract document id.
        if (length == 2)
        {
            // getColumnIndex maps the language name to the numeric id used for both the document
            // row and the status text.
            int language = getColumnIndex(newParams[0]);
            // The leading constant 1 sets the first column of each row. Deleted versions are still
            // listed when their status is 1 or 4, and rows are ordered by version number.
            res = new RecordLoader(this.source).query(connection,"SELECT 1,qDocument.fID,qDocument.fVersion,qDocument.fTitle,qDocument.fTopic,qDocument.fDocumentStatus_ID,"+
                                                        "tDocumentStatus_T.fShortText,qDocument.fValidUntil,qDocument.fArchivedUntil,qDocument.fPath "+
                                                        "FROM qDocument,tDocumentStatus_T WHERE "+
                                                        "qDocument.fAbstractDocument_ID="+
                                                        StringUtils.toInt(newParams[1])+
                                                        " AND qDocument.fLanguage_ID="+ language +
                                                        " AND (qDocument.fIsDeleted=0 OR "+
                                                        "(qDocument.fDocumentStatus_ID=1"+
                                                        " OR qDocument.fDocumentStatus_ID=4))"+
                                                        " AND qDocument.fDocumentStatus_ID=tDocumentStatus_T.fID AND "+
                                                        "tDocumentStatus_T.fLanguage_ID="+ language +
                                                        " ORDER BY qDocument.fVersion");
        }
        else if (length > 4)
        {
            // Six searchable columns; findFirstMatch picks one of them, based on the parameters,
            // for the fourth select column, and buildWhereClause uses the same array for the
            // conditions.
            String fields[] = new String[]{"vDocument.fTitle", "vDocument.fTopic",
                                           "vDocument.fKeywords", "tScope_T.fShortText", "tDocumentType_T.fShortText",
                                           "qDocumentResponsible.fResponsible"};
            // The leading constant 3 sets the first column of search rows, as 1 does for the
            // version list; the select list ends after WHERE so buildWhereClause can append the
            // conditions.
            String intro = "SELECT 3,vDocument.fAbstractDocument_ID,vDocument.fTitle,"+
                findFirstMatch(fields, newParams) +",0,NULL,vDocument.fDocumentStatus_ID,"+
                "tDocumentStatus_T.fShortText,vDocument.fVersion,0 "+
                "FROM vDocument,qMaxDocumentVersion,tDocumentStatus_T,tScope_T,tDocumentType_T,"+
                "qDocumentResponsible WHERE ";
            res = searchResultDao.getQuery(connection,buildWhereClause(false,fields,newParams,intro));
        }
        else
            res = failWithCode("X6Param01");
        return res;    // return the result
    }

    /**
     * Lists the objects of one kind that refer to document id: 65 processes, 20 chapters, 39
     * audits, 0 participants, 10 resources and 13 area shapes. Any other kind value lists
     * activities.
     */
    public final Result getWhereUsed(DatabaseConnection connection, int id, int mode, int kind)
    {
        // Each branch passes buildSelect an extra FROM table with a leading comma, or an empty
        // string, plus an output-flag column or the literal 0. It then appends the join and the
        // filter on the document id.
        return this.searchResultDao.getQuery(connection,((kind == 65)?
                                                          SearchResultMapper.buildSelect(mode,kind,",tProcessDocument","tProcessDocument.fIsOutput")+
                                                          " AND vProcess.fID=tProcessDocument.fProcess_ID "+
                                                          "AND tProcessDocument.fAbstractDocument_ID="+ id:
                                                          ((kind == 20)?
                                                           SearchResultMapper.buildSelect(mode,kind,"","0")+
                                                           " AND vChapter.fAbstractDocument_ID="+ id:
                                                           ((kind == 39)?
                                                            SearchResultMapper.buildSelect(mode,kind,",tAuditDocument","0")+
                                                            " AND tAudit.fID=tAuditDocument.fAudit_ID "+
                                                            "AND tAuditDocument.fAbstractDocument_ID="+ id:
                                                            ((kind == 0)?
                                                             SearchResultMapper.buildSelect(mode,kind,",tParticipantDocument","0")+
                                                             " AND vParticipant.fID=tParticipantDocument.fParticipant_ID "+
                                                             "AND tParticipantDocument.fAbstractDocument_ID="+ id:
                                                             ((kind == 10)?
                                                              SearchResultMapper.buildSelect(mode,kind,",tResourceDocument","0")+
                                                              " AND tResource.fID=tResourceDocument.fResource_ID "+
                                                              "AND tResourceDocument.fAbstractDocument_ID="+ id:
                                                              ((kind == 13)?
                                                               SearchResultMapper.buildSelect(mode,kind,"","0")+
                                                               " AND tAreaShape.fAbstractDocument_ID="+ id:
                                                               SearchResultMapper.buildSelect(mode,kind,",tActivityDocument","tActivityDocument.fIsOutput")+
                                                               " AND tActivity.fID=tActivityDocument.fActivity_ID "+
                                                               "AND tActivityDocument.fAbstractDocument_ID="+ id)))))));
    }

    /**
     * Get a document including translations.
     */
    public final Result getObject(DatabaseConnection connection, int language, int abstractDocId, String number,
                                  String cmd, boolean isNew)
    {
        Result wrappedRes = null;
        String user = null;
        // For an edit, the tAbstractDocument row is locked first; a failed lock returns the lock
        // result without reading the document.
        if (isNew)
        {
            wrappedRes = lockRowById(connection,"tAbstractDocument", abstractDocId, cmd, false, false);
            if (!wrappedRes.hasMessages())
                user = wrappedRes.user;
        }
        if ((wrappedRes == null) || !wrappedRes.hasMessages())
        {
            // number selects the version. Example: "3" selects version 3, "-1" selects the row
            // with status 1, and "-2" selects that row if one exists and otherwise the newest
            // undeleted version.
            int version = StringUtils.toInt(number);
            boolean checkedOutVersion;
            // number must be non-null for -1 or -2 to be taken as these special codes.
            if ((number != null) && (version == -1))
                checkedOutVersion = true;
            else
            {
                checkedOutVersion = false;
                // The extra lookup only decides whether a status-1 row exists; when none does,
                // version stays -2 and the MAX(fVersion) branch below applies.
                if ((number != null) && (version == -2))
                    checkedOutVersion = connection.queryList("SELECT fID FROM tDocument WHERE fAbstractDocument_ID="+
                                                             abstractDocId +" AND fDocumentStatus_ID=1").firstValue() != null;
            }
            StringBuffer buffer = new StringBuffer(1024);
            // The order of this select list is the column layout mapRow reads by position. A
            // column added or moved here must be matched there, including the literal NULL and 0
            // placeholders.
            buffer.append("SELECT qDocument.fAbstractDocument_ID,qDocument.fTitle,qDocument.fLanguage_ID,qDocument.fTopic,"+
                          "qDocument.fNumber,qDocument.fVersion,qDocument.fDocumentStatus_ID,qDocument.fValidUntil,"+
                          "qDocument.fChanges,qDocument.fKeywords,qDocument.fPath,qDocument.fDocumentSystem_ID,"+
                          "qDocument.fCreator,qDocument.fCreated,qDocument.fLastEditor,qDocument.fLastChanged,"+
                          "qDocument.fAuditor,qDocument.fAudited,qDocument.fReleaser,qDocument.fReleased,"+
                          "qDocument.fResponsible,qDocument.fPublisher,qDocument.fScope,qDocument.fArchivedUntil,"+
                          "qDocument.fParentDocumentGroup_ID,qDocument.fID,qDocument.fResponsibleUser,"+
                          "qDocument.fResponsibleParticipant_ID,qDocument.fIMS_ID,qDocument.fDocumentType_ID,NULL,NULL,NULL,"+
                          "NULL,0,NULL,0,NULL,tDocumentStatus_T.fShortText,vDocumentSystem.fShortText,vDocumentSystem.fIsDeleted,"+
                          "vDocumentType.fShortText,vDocumentType.fIsDeleted,vIMS.fShortText,0.0,0,0.0,0,0.0,0,"+
                          "qDocument.fCreateUser,qDocument.fLastChangeUser,qDocument.fAuditUser,qDocument.fReleaseUser,"+
                          "qDocument.fArchived,qDocument.fArchivator,qDocument.fArchiveUser,qDocument.fScope_ID,"+
                          "vDocumentSystem.fDocumentSystemType_ID FROM qDocument,tDocumentStatus_T,vDocumentSystem,"+
                          "vDocumentType,vIMS WHERE qDocument.fAbstractDocument_ID=");
            buffer.append(abstractDocId);
            // Three cases: the status-1 row, an exact version for any value of 0 or more, or the
            // newest undeleted version through a subquery.
            if (checkedOutVersion)
                buffer.append(" AND qDocument.fDocumentStatus_ID=1");
            else if (version > -1)
            {
                buffer.append(" AND qDocument.fVersion=");
                buffer.append(version);
            }
            else
            {
                buffer.append(" AND qDocument.fVersion=(SELECT MAX(fVersion) FROM qUndeletedDocument WHERE "+
                              "fAbstractDocument_ID=");
                buffer.append(abstractDocId);
                buffer.append(')');
            }
            // The status, system, type and IMS texts and the document row itself are all
            // restricted to the one requested language; a document without a row in that language
            // yields no result.
            buffer.append(" AND qDocument.fDocumentStatus_ID=tDocumentStatus_T.fID AND tDocumentStatus_T.fLanguage_ID=");
            buffer.append(language);
            buffer.append(" AND qDocument.fDocumentSystem_ID=vDocumentSystem.fID AND vDocumentSystem.fLanguage_ID=");
            buffer.append(language);
            buffer.append(" AND qDocument.fDocumentType_ID=vDocumentType.fID AND vDocumentType.fLanguage_ID=");
            buffer.append(language);
            buffer.append(" AND qDocument.fIMS_ID=vIMS.fID AND vIMS.fLanguage_ID=");
            buffer.append(language);
            buffer.append(" AND qDocument.fLanguage_ID=");
            buffer.append(language);
            // This object is passed as the mapper, so each row goes through mapRow; the last
            // argument passes isNew on to mapRow.
            wrappedRes = connection.executeQueryWithMode(buffer.toString(),this,true,false,isNew);
            // Any result without a DocumentRecord in data is treated as no matching row.
            if (!wrappedRes.hasMessages() && !(wrappedRes.data instanceof DocumentRecord))
            {
                wrappedRes.data = null;
                // A missing status-1 version is reported with X1Docum00 and type 1, with no
                // document id argument.
                if ((number != null) && (version == -1))
                {
                    assignColumn(wrappedRes,"X1Docum00");
                    wrappedRes.type = 1;
                }
                else
                {
                    // X1DoDel00 is chosen only when no number was given and tAbstractDocument has
                    // fIsDeleted = 1; otherwise the message is X6Missi00. Both carry the id and
                    // type 11.
                    assignColumn(wrappedRes,((number != null) || (StringUtils.toInt(connection.queryList("SELECT fIsDeleted FROM tAbstractDocument WHERE fID="+ abstractDocId)
                                                                                                      .firstValue()) != 1))
                                                                                        ? "X6Missi00" :"X1DoDel00");
                    wrappedRes.addMessageWithFirstArg(String.valueOf(abstractDocId));
                    wrappedRes.type = 11;
                }
            }
        }
        // The user from the initial lock is put back on a successful result; without an edit lock
        // it stays null.
        if (!wrappedRes.hasMessages())
            wrappedRes.user = user;    // set the user explicitly
        return wrappedRes;    // return the result
    }

    /**
     * Insert or update a document first given by a new document number.
     */
    public final Result saveObject(DatabaseConnection connection, Persistable data)
    {
        Result wrappedRes;
        // Objects other than DocumentLink are saved by the superclass.
        if (!(data instanceof DocumentLink))
            wrappedRes = super.saveObject(connection,data);
        else
        {
            DocumentLink value = (DocumentLink)data;
            DocumentLink document = value;
            int abstractDocId = document.id;
            TranslationSet texts = document.contentFirst;
            int documentId = document.documentId;
            // Only one synchronized block of this instance runs at a time. This keeps the read of
            // the highest position and the insert that uses it from interleaving between threads
            // sharing this DAO.
            synchronized (this)
            {
                // Auto-commit is off so that the commit or rollback at the end covers every
                // statement of this save.
                connection.setAutoCommit(false);
                // A negative documentId means a new version row is inserted; otherwise the
                // existing tDocument row with that id is updated.
                if (documentId < 0)    // check if the data is being inserted...
                {
                    Result params = null;    // check if the abstract document already exists...
                    // A new abstract document is created when its id is negative or no
                    // tAbstractDocument row has that id.
                    if ((abstractDocId < 0) || !((params = connection.queryList("SELECT fID FROM tAbstractDocument WHERE fID="+ abstractDocId)) != null)
                        || !params.hasData(true))
                    {
                        // The parent group must exist before its highest child position is read.
                        if (!(wrappedRes = checkParentExists(connection,"tDocumentGroup",document.parent)).hasMessages())
                            wrappedRes = connection.queryList("SELECT MAX(fPosition) FROM tAbstractDocument WHERE fParentDocumentGroup_ID="+
                                                              document.parent);
                        if (!wrappedRes.hasMessages())
                        {
                            // fID, parameter 1, is not set here; executeStatement handles it, and
                            // the first value of its result becomes the new abstract document id.
                            String cmd = "INSERT INTO "+ "tAbstractDocument"+
                                " (fID,fParentDocumentGroup_ID,fPosition,fIsDeleted) VALUES (?,?,?,0)";
                            PreparedStatement statement = null;
                            try
                            {
                                statement = connection.prepareStatement(cmd);
                                statement.setInt(2, document.parent);
                                // The new entry goes after the current last child. Example: a
                                // group whose highest position is 4 places it at 5. Math.max keeps
                                // the position at 0 or above.
                                statement.setInt(3,Math.max(0,StringUtils.toInt(wrappedRes.firstValue())+1));
                                wrappedRes = executeStatement(connection,"tAbstractDocument",statement,cmd,null);
                            }
                            catch (SQLException ex)
                            { wrappedRes = DatabaseConnection.errorResult(0L,cmd,ex); }
                            wrappedRes = closeStatement(statement,wrappedRes);
                            abstractDocId = StringUtils.toInt(wrappedRes.firstValue());
                        }
                    }
                    else if ((wrappedRes = connection.queryList("SELECT fIsDeleted FROM qDocument "+
                                                                "WHERE fAbstractDocument_ID="+ abstractDocId +
                                                                " AND fVersion="+ document.docVersion)).hasData(true))
                    {
                        // An undeleted row for the same version number blocks the insert with
                        // X3Docum01 and X3Creat00, with the version number as the argument.
                        if (StringUtils.toInt(wrappedRes.firstValue()) == 0)
                        {
                            wrappedRes.data = null;    // the version already exists
                            assignColumn(wrappedRes,"X3Docum01");
                            assignColumn(wrappedRes,"X3Creat00");
                            wrappedRes.addMessageWithFirstArg(String.valueOf(document.docVersion));
                            failActualize(wrappedRes);
                        }
                        else if (!(wrappedRes = connection.queryList("SELECT fID FROM qDocument WHERE fAbstractDocument_ID="+
                                                                     abstractDocId +" AND fIsDeleted=1 AND fDocumentStatus_ID=3")).hasMessages()
                            && !wrappedRes.hasData(true))
                        {
                            // The version row is deleted, but no deleted row with status 3 was
                            // found, so the save is stopped with type 21.
                            wrappedRes.addMessageAndPlaceholder("There exists a document with the id: %1",
                                    "X5Mapp00");
                            wrappedRes.addMessageAndPlaceholder("that may not exist!",
                                    "X5Mapp01");
                            wrappedRes.addMessageWithFirstArg(String.valueOf(abstractDocId));
                            wrappedRes.type = 21;
                        }
                        // On success the deleted status-3 row found above is removed by its fID,
                        // and the abstract document is then marked as not deleted.
                        if (!wrappedRes.hasMessages())
                            wrappedRes = deleteRecord(connection,"tDocument",StringUtils.toInt(wrappedRes.firstValue()));
                        if (!wrappedRes.hasMessages())
                            wrappedRes = connection.execute2("UPDATE tAbstractDocument SET fIsDeleted=0 WHERE fID="+ abstractDocId,true);
                    }
                    if (!wrappedRes.hasMessages())
                    {
                        // The new version row starts with responsible participant 0; fID is again
                        // left to executeStatement, which reports the new id in its result data.
                        String cmd = "INSERT INTO "+ "tDocument"+
                            " (fID,fAbstractDocument_ID,fVersion,fDocumentStatus_ID,fDocumentSystem_ID,"+
                            "fResponsibleParticipant_ID,fScope_ID,fIMS_ID,fDocumentType_ID) VALUES (?,?,?,?,?,0,?,?,?)";
                        PreparedStatement statement = null;
                        try
                        {
                            statement = connection.prepareStatement(cmd);
                            statement.setInt(2, abstractDocId);
                            statement.setInt(3, document.docVersion);
                            statement.setInt(4, document.status);
                            statement.setInt(5, document.systemCode);
                            statement.setInt(6, document.scopeCode);
                            statement.setInt(7, document.imsCode);
                            statement.setInt(8, document.typeCode);
                            wrappedRes = executeStatement(connection,"tDocument",statement,cmd,null);
                        }
                        catch (SQLException ex)
                        { wrappedRes = DatabaseConnection.errorResult(0L,cmd,ex); }
                        wrappedRes = closeStatement(statement,wrappedRes);
                    }
                    if (!wrappedRes.hasMessages())
                    {
                        // From here on documentId refers to the new row, so the updates below
                        // write into it.
                        documentId = StringUtils.toInt(wrappedRes.data);
                        // The text updates that follow only change existing tDocument_T rows, so
                        // they depend on the language rows created here.
                        wrappedRes = insertLanguageRows(connection,documentId,"tDocument_T",
                                                        "INSERT INTO tDocument_T (fID,fLanguage_ID,fLID,"+
                                                        "fBinaryData_ID) VALUES (?,?,?,0)");
                    }
                }
                else if (!(wrappedRes = connection.queryList("SELECT fID FROM tAbstractDocument WHERE fID="+ abstractDocId)).hasMessages() && !wrappedRes.hasData(true))
                {
                    // An update of a document whose abstract row no longer exists stops here with
                    // type 21.
                    wrappedRes.addMessageAndPlaceholder("Document to be updated with id: %1 couldn't be",
                            "X5Mapp02");
                    wrappedRes.addMessageAndPlaceholder("found in the database!",
                            "X5Mapp03");
                    wrappedRes.addMessageWithFirstArg(String.valueOf(abstractDocId));
                    wrappedRes.type = 21;
                }
                // When textChange is true, only the texts of the current language are written; the
                // main fields, other languages and mailing list are skipped.
                if (!wrappedRes.hasMessages() && !document.textChange)    // we are writing the data of the document itself...
                {
                    String cmd = "UPDATE tDocument SET fNumber=?,fDocumentStatus_ID=?,fScope_ID=?,"+
                        "fValidUntil=?,fDocumentSystem_ID=?,fCreator=?,fCreated=?,fAuditor=?,fAudited=?,"+
                        "fReleaser=?,fReleased=?,fResponsible=?,fResponsibleUser=?,"+
                        "fResponsibleParticipant_ID=?,fPublisher=?,fArchivedUntil=?,fCreateUser=?,"+
                        "fReleaseUser=?,fAuditUser=?,fArchiveUser=?,fArchivator=?,fArchived=?,fIMS_ID=?,"+
                        "fDocumentType_ID=? WHERE fID=?";
                    PreparedStatement statement = null;
                    try
                    {
                        statement = connection.prepareStatement(cmd);
                        setStringParam(statement,document.number,1);
                        statement.setInt(2, document.status);
                        // Negative scope and responsible participant ids are stored as 0.
                        statement.setInt(3, Math.max(0,document.scopeCode));
                        setDateParamInternal(statement,document.validUntil,4,false);
                        statement.setInt(5, document.systemCode);
                        setStringParam(statement,document.creator,6);
                        setDateParamInternal(statement,document.created,7,false);
                        setStringParam(statement,document.auditor,8);
                        setDateParamInternal(statement,document.audited,9,false);
                        setStringParam(statement,document.releaser,10);
                        setDateParamInternal(statement,document.released,11,false);
                        setStringParam(statement,document.responsible,12);
                        setStringParam(statement,document.responsibleUser,13);
                        statement.setInt(14, Math.max(0,document.responsibleParticipantId));
                        setStringParam(statement,document.publisher,15);
                        setDateParamInternal(statement,document.archivedUntil,16,false);
                        setStringParam(statement,document.createUser,17);
                        setStringParam(statement,document.releaseUser,18);
                        setStringParam(statement,document.auditUser,19);
                        setStringParam(statement,document.archiveUser,20);
                        setStringParam(statement,document.archivator,21);
                        setDateParamInternal(statement,document.archived,22,false);
                        statement.setInt(23, document.imsCode);
                        statement.setInt(24, document.typeCode);
                        statement.setInt(25, documentId);
                        wrappedRes = connection.executeUpdateStatement(statement,cmd,true);
                    }
                    catch (SQLException ex)
                    { wrappedRes = DatabaseConnection.errorResult(0L,cmd,ex); }
                    wrappedRes = closeStatement(statement,wrappedRes);
                }
                // The document's own language row is always written, with the editor and change
                // fields, which the per-language loop below leaves unchanged.
                if (!wrappedRes.hasMessages())
                {
                    String cmd = "UPDATE tDocument_T SET fTitle=?,fTopic=?,fPath=?,fChanges=?,"+
                        "fKeywords=?,fLastEditor=?,fLastChanged=?,fLastChangeUser=? WHERE fID=? AND fLanguage_ID=?";
                    PreparedStatement statement = null;
                    try
                    {
                        statement = connection.prepareStatement(cmd);
                        setStringParam(statement,document.title,1);
                        setStringParam(statement,document.topic,2);
                        setTextParam(statement,document.path,3);
                        setTextParam(statement,document.changes,4);
                        setStringParam(statement,document.keywords,5);
                        setStringParam(statement,document.lastEditor,6);
                        setDateParamInternal(statement,document.lastChanged,7,false);
                        setStringParam(statement,document.lastChangeUser,8);
                        statement.setInt(9, documentId);
                        // document.language is a name; getColumnIndex turns it into the numeric
                        // fLanguage_ID.
                        statement.setInt(10, getColumnIndex(document.language));
                        wrappedRes = connection.executeUpdateStatement(statement,cmd,true);
                        // The other languages are written only when contentFirst is present; it
                        // drives the loop, and the other sets are matched by the same index.
                        if (!document.textChange && !wrappedRes.hasMessages() && (texts != null))
                        {
                            TranslationSet texts2 = document.contentSecond;
                            TranslationSet texts3 = document.linked;
                            TranslationSet texts4 = document.contentThird;
                            TranslationSet texts5 = document.contentFourth;
                            cmd = "UPDATE tDocument_T SET fTitle=?,fTopic=?,fPath=?,fChanges=?,fKeywords=?"+
                                " WHERE fID=? AND fLanguage_ID=?";
                            // The statement is closed and replaced with one for the shorter
                            // update; the close in closeStatement below then handles the last one.
                            statement.close();
                            statement = connection.prepareStatement(cmd);
                            // The document id is bound once, as it is the same for every language
                            // row.
                            statement.setInt(6, documentId);
                            for (int i = 0; i < texts.getSize(); i++)
                            {
                                TranslationEntry entry = texts.entries[i];
                                // Entries whose language has no known index give -1 and are
                                // skipped without error.
                                int language = super.getRequiredColumnIndex(entry.language, true);
                                if (language != -1)
                                {
                                    setStringParam(statement,entry.text,1);
                                    // A set that is null or shorter than contentFirst writes null
                                    // for that field. Example: with 3 titles and 2 topics, the
                                    // third language gets a null topic.
                                    setStringParam(statement,((texts2 == null) || (i >= texts2.getSize()))
                                                                    ? null : texts2.entries[i].text,2);
                                    setTextParam(statement,((texts3 == null) || (i >= texts3.getSize()))
                                                                    ? null : texts3.entries[i].text,3);
                                    setTextParam(statement,((texts4 == null) || (i >= texts4.getSize()))
                                                                    ? null : texts4.entries[i].text,4);
                                    setStringParam(statement,((texts5 == null) || (i >= texts5.getSize()))
                                                                    ? null : texts5.entries[i].text,5);
                                    statement.setInt(7, language);
                                    wrappedRes = connection.executeUpdateStatement(statement,cmd,true);
                                    // The first failing language stops the loop, and its messages
                                    // cause the rollback below.
                                    if (wrappedRes.hasMessages())
                                        break;
                                }
                            }
                        }
                    }
                    catch (SQLException ex)
                    { wrappedRes = DatabaseConnection.errorResult(0L,cmd,ex); }
                    wrappedRes = closeStatement(statement,wrappedRes);
                }
                // The mailing list is replaced as a whole: all its rows for this version are
                // deleted, then the current sections are inserted. An empty list leaves the
                // version with no recipients.
                if (!document.textChange && !wrappedRes.hasMessages() && !(wrappedRes = connection.execute2("DELETE FROM tDocumentMailingList WHERE fDocument_ID="+
                                                                                                   documentId,false)).hasMessages() && (document.getSectionCount() > 0))
                {
                    String cmd = "INSERT INTO tDocumentMailingList (fID,fDocument_ID,fParticipant_ID,fUser,"+
                        "fName,fMailAddress,fAddressBook_ID) VALUES (?,?,?,?,?,?,?)";
                    PreparedStatement statement = null;
                    try
                    {
                        statement = connection.prepareStatement(cmd);
                        statement.setInt(2, documentId);
                        for (int i = 0; i < document.getSectionCount(); i++)
                        {
                            Participant entry = document.sections[i];
                            // Null section entries are skipped.
                            if (entry != null)
                            {
                                statement.setInt(3, entry.participantId);
                                setStringParam(statement,entry.userName,4);
                                setStringParam(statement,entry.name,5);
                                setStringParam(statement,entry.email,6);
                                setIntParam(statement,entry.addressBookId,7);
                                // The first insert passes null as the previous result and later
                                // inserts pass the result before them; fID is again left to
                                // executeStatement.
                                wrappedRes = executeStatement(connection,"tDocumentMailingList",statement,cmd,
                                                             (i != 0) ? wrappedRes : null);
                                if (wrappedRes.hasMessages())
                                    break;
                            }
                        }
                    }
                    catch (SQLException ex)
                    { wrappedRes = DatabaseConnection.errorResult(0L,cmd,ex); }
                    wrappedRes = closeStatement(statement,wrappedRes);
                }
                if (!wrappedRes.hasMessages())
                {
                    // On success the result data is the boxed abstract document id, which may be
                    // newly created above.
                    connection.commit();    // establish the changes
                    wrappedRes.data = ExceptionFactory.getInstance().box(abstractDocId);
                }
                else
                    connection.rollback();    // undo the changes
                // Auto-commit is restored on both paths, so the connection is back in its default
                // mode for later callers.
                connection.setAutoCommit(true);
            }
        }
        return wrappedRes;    // return the result
    }

    /**
     * Reads the lock information of a tAbstractDocument row; the last argument is false here,
     * while the delete and undelete paths pass true.
     */
    public final Result checkLockedObject(DatabaseConnection connection, int line, String cmd)
    {
        return getLockInfo(connection,"tAbstractDocument", line, cmd, false);
    }

    /**
     * Locks or unlocks the tAbstractDocument row; both flags are passed to lockRowById unchanged.
     */
    public final Result lockObject(DatabaseConnection connection, int id, String cmd, boolean lockFlag, boolean idFlag)
    {
        return lockRowById(connection,"tAbstractDocument", id, cmd, lockFlag, idFlag);
    }

    public final Result deleteObject(DatabaseConnection connection, int line, String cmd)
    {
        Result res;
        Vector data;
        boolean subdocuments = false;
        // The version statuses are read newest first, so the first value is the status of the
        // latest version.
        if (!(res = deleteElement(connection,"tAbstractDocument", line, true)).hasMessages())
            res = connection.queryList("SELECT fDocumentStatus_ID FROM tDocument WHERE fAbstractDocument_ID="+
                                       line +" ORDER BY fVersion DESC");    // get the document data
        // delete the document itself...
        if (!res.hasMessages())
        {
            if (!res.hasData(true))    // Does this document really exist?
            {
                res.addMessageAndPlaceholder("Document to be deleted couldn't be found in database!",
                                             "X5Mapp04");
                res.type = 21;
            }
            else
            {
                // the status of the latest version may forbid the deletion
                int status = StringUtils.toInt(res.firstValue());
                // A latest version with status 1 or 4 blocks the deletion with X3DelVe00.
                // Otherwise, more than one version means only the flag is set and the tree
                // position is kept.
                if ((status == 1) || (status == 4))
                {
                    res.data = null;
                    assignColumn(res,"X3DelVe00");
                    failActualize(res);
                }
                else
                    subdocuments = res.getRows().size() > 1;
            }
        }
        // The lock is checked after the status checks; a non-null user in the lock result is
        // reported as X3EditD00 with that name and type 11.
        if (!res.hasMessages())
            res = getLockInfo(connection,"tAbstractDocument", line, cmd, true);    // lock the document
        if (!res.hasMessages() && (res.user != null))
        {
            res.data = null;
            assignColumn(res,"X3EditD00");
            res.addMessageWithFirstArg(res.user);
            res.type = 11;
        }
        // The parent and position are only needed when the entry leaves the tree, that is, for a
        // document with a single version.
        if (!res.hasMessages() && !subdocuments)
            res = connection.query("SELECT fParentDocumentGroup_ID,fPosition "+
                                   "FROM tDocumentTree WHERE fID="+ line);
        if (!res.hasMessages())
        {
            // data stays null with several versions, which skips the sibling shift below.
            data = subdocuments ? null : res.getRows();
            synchronized (this)
            {
                connection.setAutoCommit(false);    // forbid auto-commit for a moment
                // With a single version the position is set to -1, which also keeps the document
                // out of the sibling shift that follows.
                res = connection.execute2("UPDATE "+ "tAbstractDocument"+
                                          " SET fIsDeleted=1"+ (subdocuments ? "" : ",fPosition=-1")+
                                          " WHERE fID="+ line,true);    // mark the document as deleted
                // The row is checked for being a Vector, because its first two elements give the
                // parent group and the old position.
                if (!res.hasMessages() && (data != null) && !data.isEmpty() && (data.elementAt(0) instanceof Vector))
                {
                    // Example: removing the entry at position 3 moves siblings at 4 and 5 to 3 and
                    // 4.
                    Vector entry = (Vector)data.elementAt(0);
                    // Decrement all successive siblings to close the resulting gap...
                    res = connection.execute2("UPDATE tAbstractDocument"+
                                              " SET fPosition=fPosition-1 WHERE fParentDocumentGroup_ID="+
                                              entry.elementAt(0) +" AND fPosition>="+ entry.elementAt(1),false);
                }
                // Both updates are committed together or rolled back together.
                if (res.hasMessages())
                    connection.rollback();    // undo the changes
                else
                    connection.commit();    // establish the changes
                connection.setAutoCommit(true);    // allow auto-calls again
            }
        }
        return res;    // return the result
    }

    public final Result undeleteObject(DatabaseConnection connection, int id, short ancestorId)
    {
        Result res;
        // Restoring is refused when the row is gone (type 21) or its parent group is flagged
        // deleted (X3DelPa01).
        if (!(res = connection.queryList("SELECT fParentDocumentGroup_ID FROM tAbstractDocument "+
                                         "WHERE fID="+ id)).hasMessages())    // get the parent group of the document
        {
            if (!res.hasData(true))
            {
                res.addMessageAndPlaceholder("The deleted element doesn't exist any more!",
                                             "X6Mapp34");
                res.type = 21;
            }
            else if (!(res = connection.queryList("SELECT fIsDeleted FROM tDocumentGroup "+
                                                  "WHERE fID="+ res.firstValue())).hasMessages() && (StringUtils.toInt(res.firstValue()) == 1))
            {
                res.data = null;
                assignColumn(res,"X3DelPa01");
                failActualize(res);
            }
        }
        // The lock check passes no command text; a non-null user is reported with X3EditD00 and
        // X0UndoD02 and type 11.
        if (!res.hasMessages())
            res = getLockInfo(connection,"tAbstractDocument", id, null, true);    // lock the document
        if (!res.hasMessages() && (res.user != null))
        {
            res.data = null;
            assignColumn(res,"X3EditD00");
            assignColumn(res,"X0UndoD02");
            res.addMessageWithFirstArg(res.user);
            res.type = 11;
        }
        // The restore itself is left to undeleteElement, with X0UndoD02 as its message key.
        if (!res.hasMessages())
            res = undeleteElement(connection,"tAbstractDocument", id, "X0UndoD02");
        return res;    // return the result
    }

    /**
     * Moves a document to targetGroupId. The positions passed in are offset by the target group's
     * highest position plus one (minSo) and, for a row of the other group, by the source group's
     * (maxSo). Example: a target group with max position 4 gives minSo 5, so targetPos 7 stores
     * position 2 and pushes siblings at 2 and above up by one. A move inside one group yields a
     * single row, which sets both minSo and maxSo. A group with no rows
     * adds no offset.
     */
    public final Result updateDndData(DatabaseConnection connection, int documentId, int targetGroupId, int targetPos,
                                      int sourceGroupId, int sourcePos, String ancestorId)
    {
        Result res;
        // One row per group with its highest position is read; a group with no children returns no
        // row.
        if (!(res = checkParentExists(connection,"tDocumentGroup",targetGroupId)).hasMessages())
            res = connection.query("SELECT MAX(fPosition),fParentDocumentGroup_ID FROM tDocumentTree "+
                                   "WHERE fParentDocumentGroup_ID="+ targetGroupId
                                     +
                                   " OR fParentDocumentGroup_ID="+ sourceGroupId +" GROUP BY fParentDocumentGroup_ID");
        if (!res.hasMessages())
        {
            int minSo, maxSo;
            minSo = maxSo = 0;
            Vector matrix;
            int iMax;
            int i;
            // A result without rows leaves both offsets at 0.
            iMax = ((matrix = res.getRows()) == null) ? 0 : matrix.size();
            for (i = 0 ; i < iMax; i++)
            {
                Vector vec = (Vector)matrix.elementAt(i);
                // The two ifs are independent, so when source and target are one group, the same
                // row sets both offsets.
                if (StringUtils.toInt(vec.elementAt(1)) == targetGroupId)
                    minSo = StringUtils.toInt(vec.elementAt(0)) + 1;
                if (StringUtils.toInt(vec.elementAt(1)) == sourceGroupId)
                    maxSo = StringUtils.toInt(vec.elementAt(0)) + 1;
            }
            // Auto-commit is off so that all three updates are committed or rolled back together.
            synchronized (this)
            {
                connection.setAutoCommit(false);
                // Closes the gap in the source group. The document is still in that group but is
                // not shifted, because only positions strictly greater than its own are.
                String query = "UPDATE tAbstractDocument"+
                    " SET fPosition=fPosition-1 WHERE fParentDocumentGroup_ID=? AND fPosition>?";
                PreparedStatement statement = null;
                try
                {
                    statement = connection.prepareStatement(query);
                    statement.setInt(1, sourceGroupId);
                    // Example: a source group whose highest position is 6 gives maxSo 7, so
                    // sourcePos 9 lowers every sibling above position 2 by one.
                    statement.setInt(2, sourcePos - maxSo);
                    res = closeStatement(statement,connection.executeUpdateStatement(statement,query,false));
                    if (!res.hasMessages())
                    {
                        // Opens the slot in the target group, so the document's new position is
                        // free. Within one group the document itself may be shifted too, but the
                        // next update overwrites its position.
                        query = "UPDATE tAbstractDocument"+
                            " SET fPosition=fPosition+1 "+ "WHERE fParentDocumentGroup_ID=? AND "+
                            "fPosition>=?";
                        statement = connection.prepareStatement(query);
                        statement.setInt(1, targetGroupId);
                        statement.setInt(2, targetPos - minSo);
                        res = closeStatement(statement,connection.executeUpdateStatement(statement,query,false));
                    }
                    if (!res.hasMessages())
                    {
                        // The document's own parent and position are written last, after both
                        // groups have been renumbered.
                        query = "UPDATE tAbstractDocument"+
                            " SET fParentDocumentGroup_ID=?,fPosition=? WHERE fID=?";
                        statement = connection.prepareStatement(query);
                        statement.setInt(1, targetGroupId);
                        statement.setInt(2, targetPos - minSo);
                        statement.setInt(3, documentId);
                        // This statement is not closed inline like the first two; the
                        // closeStatement after the try closes it, and also the statement that was
                        // open if an SQLException occurred.
                        res = connection.executeUpdateStatement(statement,query,true);
                    }
                }
                catch (SQLException ex)
                { res = DatabaseConnection.errorResult(0L,query,ex); }
                // A failed step rolls back the whole move, including any renumbering already done.
                res = closeStatement(statement,res);
                if (res.hasMessages())
                    connection.rollback();
                else
                    connection.commit();
                connection.setAutoCommit(true);
            }
        }
        return res;
    }

}
