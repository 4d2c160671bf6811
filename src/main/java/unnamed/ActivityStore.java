/*
 * Reads, inserts and updates the activities of one process together with their translated texts,
 * documents, resources, risks, key figures and participant assignments. loadActivities runs a
 * fixed chain of queries: the first maps rows through mapRow into Activity objects, and later ones
 * are handed to forEachGroup with group ids that onVisit sizes and onVisitPair fills. Each step in
 * the chain runs only while the previous Result has no messages, so the first failing step ends
 * the load and its Result is returned. saveActivities inserts every activity and its child rows
 * through ten prepared statements, updateActivities rewrites only the process-language texts of
 * rows that already carry ids, and getSpecificData searches processes through their activity
 * texts.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Operations for the [tActivity] data of a single process.
 */
public final class ActivityStore extends AbstractDbObjectStore {

    /** Load mapper for the key figure values of activities. */
    private final ProcessNodeKeyFigureValueTable keyFigureValueQuery;

    /** Mapper for reading activity documents. */
    private final IdValueRowMapper documentQuery;

    /** Read mapper for the activity key figures. */
    private final IdValueRowMapper keyFigureQuery;

    /** Load mapper for the activity resources. */
    private final IdValueRowMapper resourceQuery;

    /** Load mapper for the activity risks. */
    private final IdValueRowMapper riskQuery;

    /** Reads the translations of activities. */
    private final FlaggedColumnLoader activityTextQuery;

    /** Reads the translations of activity risks. */
    private final FlaggedColumnLoader riscTextQuery;

    /** Reads single-text translations (document archive information, participant texts). */
    private final FlaggedColumnLoader translationQuery;

    /** Maps the result of searching over processes to the search-result structure. */
    private final SearchResultMapper processLoader;

    /**
     * Creates a new instance with a load-mapper for activity documents.
     * @param languageSettings The language settings of the database.
     * @param documentLoader A mapper to read <code>ActivityDocument</code> objects from DB.
     * @param processLoader Maps the query result of searching over processes to corresponding
     * search-result representations.
     */
    public ActivityStore(final LanguageSettings languageSettings,
          final ActivityDocumentLoader documentLoader,
          final SearchResultMapper processLoader) {
        // The inherited language settings supply getColumnIndex, getLanguageId and
        // hasMultiColumns, which every query below uses to turn language codes into the ids
        // written into SQL.
        super(languageSettings);
        // The mappers are built once per store and reused by every load. This table's rows are
        // read back in loadActivities as DateValue objects, whose rank and amount are matched
        // against key figure references.
        keyFigureValueQuery = new ProcessNodeKeyFigureValueTable(languageSettings);
        // Each IdValueRowMapper wraps a loader and yields IndexedRow objects, whose index is the
        // owning activity id and whose value is the loaded object. The resource, risk and key
        // figure mappers also supply their SELECT text through readColumn.
        documentQuery    = new IdValueRowMapper(documentLoader);
        keyFigureQuery   = new IdValueRowMapper(new ActivityKeyFigureLoader(languageSettings));
        resourceQuery    = new IdValueRowMapper(new ActivityResourceReader(languageSettings));
        riskQuery        = new IdValueRowMapper(new ActivityRiskLoader(languageSettings));
        // The five flags line up with the five text columns that follow fID and fLanguage_ID in
        // the vActivity translation query: name, aim, description, additional1 and additional2.
        // The only true flag sits on description, which is also the one text that mapRow reads
        // with readString(..., true) and saveActivities writes with setTextParam.
        activityTextQuery   = new FlaggedColumnLoader(languageSettings,
            new boolean[]{false, false, true, false, false}, "");
        // The six flags line up with the six vActivityRisc text columns. They are true at the
        // three Long columns, which are the ones written with setTextParam in saveActivities and
        // updateActivities.
        riscTextQuery       = new FlaggedColumnLoader(languageSettings,
            new boolean[]{false, true, false, true, false, true}, "");
        // Shared by the two queries that have one text column after id and language: document
        // archive information (group 5) and participant text (group 9).
        this.translationQuery = new FlaggedColumnLoader(languageSettings,
            null, "");
        // Stored only for getSpecificData, which passes it the finished search SQL.
        this.processLoader = processLoader;
    }

    /**
     * {@inheritDoc}
     */   
    @Override 
    public Object mapRow(DatabaseConnection connection, ResultSet rs, boolean controlled,
          boolean hasNumericData, boolean oracle) throws SQLException {
        // Column numbers follow the SELECT built in readColumn. Column 1 (language) and column 6
        // (process id) are skipped because that query already filters on both. The position in
        // column 7 goes into the constructor, and the result list is ordered by it.
        final Activity anActivity = new Activity(rs.getInt(2), super.readString(rs, 3, false),
                rs.getInt(7));
        // readString takes true only for description and hyperlink. Those are the two fields that
        // saveActivities binds with setTextParam rather than setStringParam.
        anActivity.setAim(super.readString(rs, 4, false));
        anActivity.setDescription(super.readString(rs, 5, true));
        anActivity.setRulePosition(rs.getInt(8));
        anActivity.setRuleType(rs.getInt(9));
        // Only the subprocess node id is known at this point. loadActivities later calls
        // setSubprocess again with the same id plus the title and flag from its subprocess query.
        anActivity.setSubprocess(rs.getInt(10), null, false);
        anActivity.setScaleFactor(rs.getDouble(11));
        anActivity.setFont(super.readString(rs, 12, false));
        anActivity.setTextColor(rs.getInt(13));
        anActivity.setHyperlink(super.readString(rs, 14, true));
        anActivity.setCurrencyValue(rs.getDouble(15));
        // Currency, unit 1 and unit 2 each arrive as id, process-language short text and a flag
        // that is true only when the joined record's fIsDeleted is 1. Unit 2 is joined through
        // vUnit so that it can match a different row than the tUnit/tUnit_T pair used for unit 1.
        anActivity.setCurrency(rs.getInt(16), super.readString(rs, 17, false), rs.getInt(18) == 1);
        anActivity.setValue1(rs.getDouble(19));
        anActivity.setUnit1(rs.getInt(20), super.readString(rs, 21, false), rs.getInt(22) == 1);
        anActivity.setValue2(rs.getDouble(23));
        anActivity.setUnit2(rs.getInt(24), super.readString(rs, 25, false), rs.getInt(26) == 1);
        // In saveActivities this column is written as SQL NULL when ruleShapeType is negative and
        // as the value itself otherwise, so the raw column object is passed to StringUtils.toByte
        // here.
        anActivity.setRuleShapeType(StringUtils.toByte(rs.getObject(27)));
        anActivity.setAdditional1(super.readString(rs, 28, false));
        anActivity.setAdditional2(super.readString(rs, 29, false));
        return anActivity;
    }

    /**
     * {@inheritDoc}
     */
    public Result getSpecificData(final DatabaseConnection connection,
          final String[] parameters, final boolean moreColumns) {
        /* No parameters specified or invalid count? */
        Result result;
        // A null array, or one with four or fewer entries, yields the X6Param01 failure without
        // touching the database. When it passes, parameters[0] is used further down as the
        // language code of the search.
        if (parameters == null || parameters.length <= 4) {
            result = failWithCode("X6Param01");
        }
        else {
            // These eight columns are the searchable fields for buildWhereClause and
            // findFirstMatch. findFirstMatch's result becomes the fourth select column, giving
            // processLoader ten columns per row: 0, process id, title, matched column, activity
            // id, activity name, status id, status text, version and 0.
            final String[] scriptOut = {"vProcess.fTitle", "vProcess.fTopic",
                    "vProcess.fKeywords", "tScope_T.fShortText", "tActivity_T.fAim",
                    "tActivity_T.fDescription", "tActivity_T.fName", "qProcessResponsible.fResponsible"};
            final StringBuffer criteria = new StringBuffer();
            criteria.append(super.buildWhereClause(true, scriptOut, parameters,
                    "SELECT 0,vProcess.fID,"
                    + "vProcess.fTitle," + AbstractDbObjectStore.findFirstMatch(scriptOut, parameters)
                    + ",tActivity.fID,tActivity_T.fName,vProcess.fDocumentStatus_ID,"
                    + "tDocumentStatus_T.fShortText,vProcess.fVersion,0 "
                    +"FROM vProcess,qMaxProcessVersion,tDocumentStatus_T,tScope_T,"
                    + "qProcessResponsible,tActivity,tActivity_T WHERE "));
            // The base clause covers only the process-side tables. These joins attach each
            // activity and its text row to its process. The language filter keeps one tActivity_T
            // row per activity, so a matching activity is not repeated once for every stored
            // language.
            criteria.append(" AND vProcess.fID=tActivity.fProcess_ID");
            criteria.append(" AND tActivity.fID=tActivity_T.fID");
            criteria.append(" AND tActivity_T.fLanguage_ID=").append(super.getColumnIndex(parameters[0]));
            // The mapper passed to the constructor converts the joined rows into search-result
            // objects. Its Result, including any messages, is returned unchanged.
            result = this.processLoader.getQuery(connection, criteria.toString());
        }
        return result;
    }

    /**
     * {@inheritDoc} 
     */
    protected final String readColumn(final int languageId, final int keyId) {
        /* Activities of the process.
         * See mapRow() for the assignment of the columns to specific fields. */
        final String activityQuery = new StringBuffer()
            .append("SELECT tActivity_T.fLanguage_ID,tActivity_T.fID,tActivity_T.fName,")           //1,2,3 Language,ID,Name,
            .append("tActivity_T.fAim,tActivity_T.fDescription,")                               //4,5 Aim,Description,
            .append("tActivity.fProcess_ID,tActivity.fPosition,tActivity.fRulePosition,")       //6,7,8 Pr,Pos,RulePos,
            .append("tActivity.fRuleType_ID,tActivity.fSubProcessNode_ID,tActivity.fScaleFactor,")  //9,10,11 RuleTyp,
                // SubProcID,ScaleFac,
            .append("tActivity.fFont,tActivity.fTextColor,")                                    //12,13 Font,Color,
            .append("tActivity.fHyperlink,")                                                   //14 Hyperlink,
            .append("tActivity.fCurrency,tActivity.fCurrency_ID,tCurrency_T.fShortText,")       //15,16,17 Curr,
                // CurrID,CurrExt,
            .append("tCurrency.fIsDeleted,")                                                    //18  IsDel,
            .append("tActivity.fValue1,tActivity.fUnit1_ID,tUnit_T.fShortText,")                //19,20,21  Val1,
                // Unit1,UnitT,
            .append("tUnit.fIsDeleted,")                                                        //22  Del1,
            .append("tActivity.fValue2,tActivity.fUnit2_ID,vUnit.fShortText,vUnit.fIsDeleted,") //23,24,25,26  Val2,
                // Unit2,UnitT,Del2,
            .append("tActivity.fRuleShapeType,")                                 //27  Shape,
            .append("tActivity_T.fAdditional1,tActivity_T.fAdditional2")                        //28,29 User1,User2,
            .append(" FROM tActivity,tActivity_T,tCurrency,tCurrency_T,tUnit,tUnit_T,vUnit WHERE")
            .append(" tActivity.fProcess_ID=").append(keyId)
            .append(" AND tActivity.fID=tActivity_T.fID AND tActivity_T.fLanguage_ID=")
            .append(languageId)
            .append(" AND tActivity.fCurrency_ID=tCurrency.fID")
            .append(" AND tCurrency.fID=tCurrency_T.fID AND tCurrency_T.fLanguage_ID=").append(languageId)
            .append(" AND tActivity.fUnit1_ID=tUnit.fID")
            .append(" AND tUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=").append(languageId)
            .append(" AND tActivity.fUnit2_ID=vUnit.fID AND vUnit.fLanguage_ID=").append(languageId)
            .append(" ORDER BY fPosition").toString();
        // All joins to currency and unit tables are inner joins. An activity whose currency, unit
        // 1 or unit 2 id has no matching row in the given language is therefore left out of the
        // result. keyId is compared with fProcess_ID, so callers pass the process id, and ORDER BY
        // fPosition fixes the child order that loadActivities copies into the process.
        return activityQuery;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getEntityName() {
        // Name under which the base class refers to this kind of record.
        return "Activity";
    }

    /**
     * {@inheritDoc}
     */ 
    protected final void onVisit(final Object entity, final int groupId, final int groupSize) {
        // forEachGroup in loadActivities passes group ids 0, 1, 2, 5, 6, 7, 8 and 9. For each
        // entity this method sizes the target arrays or counts to groupSize, so onVisitPair can
        // store each related item by index. Any other id falls through the switch without effect.
        switch (groupId) {
            case 0: {
                final Activity anActivity = (Activity)entity;
                // All five sets get the same size because one vActivity row carries all five texts
                // of one language, and onVisitPair fills all five at the same index.
                anActivity.nameTranslation = new TranslationSet(groupSize);
                anActivity.setAimTranslation(new TranslationSet(groupSize));
                anActivity.setDescriptionTranslation(new TranslationSet(groupSize));
                anActivity.setAdditional1Translation(new TranslationSet(groupSize));
                anActivity.setAdditional2Translation(new TranslationSet(groupSize));
                break;
            }
            case 1: /* Documents */
                ((Activity)entity).setTransitionCount(groupSize);
                break;
            case 2: /* Resources */
                ((Activity)entity).setParameterCount(groupSize);
                break;
            // Group 5 sizes the archive-information translations of one document assignment. This
            // requires group 1 to have created the ActivityDocument objects first.
            case 5: /* Activity document */
                final ActivityDocument aDoc = (ActivityDocument)entity;
                aDoc.translation = new TranslationSet(groupSize);
                break;
            // Six sets, one for each text column of the vActivityRisc translation query, all sized
            // alike for the same reason as group 0.
            case 6: /* Grouping by risk (event). */
                final RiscActivity aRisc = (RiscActivity)entity;
                aRisc.setRiscTranslation(new TranslationSet(groupSize));
                aRisc.setRiscLongTranslation(new TranslationSet(groupSize));
                aRisc.setPreventionMeasureTranslation(new TranslationSet(groupSize));
                aRisc.setPreventionMeasureLongTranslation(new TranslationSet(groupSize));
                aRisc.setAdjustmentMeasureTranslation(new TranslationSet(groupSize));
                aRisc.setAdjustmentMeasureLongTranslation(new TranslationSet(groupSize));
                break;
            case 7: /* Risks */
                ((Activity)entity).setEventCount(groupSize);
                break;
            case 8: /* Key figures */
                ((Activity)entity).setNoteCount(groupSize);
                break;
            case 9: /* Participant ...*/
                ((TranslationSet)entity).allocate(groupSize);
        }
    }

    /**
     * {@inheritDoc}
     */ 
    protected final void onVisitPair(final Object entity, final Object related, final int groupId,
          final int relatedId) {
        // relatedId is the slot index inside the arrays that onVisit created for the same entity
        // and group. onVisit must therefore have run first: every case here writes into those
        // arrays or into counted slots.
        switch (groupId) {
            case 0: {
                //Activities. Note the correlation of order of binding (above) and language index
                //(here)
                final Activity anActivity = (Activity)entity;
                // The element order is the column order of the vActivity translation query in
                // loadActivities: name, aim, description, additional1, additional2. Changing the
                // SELECT requires changing these indexes too.
                final TranslationEntry[] translation = (TranslationEntry[])related;
                anActivity.nameTranslation.entries[relatedId] = translation[0];
                anActivity.getAimTranslation().entries[relatedId] = translation[1];
                anActivity.getDescriptionTranslation().entries[relatedId] = translation[2];
                anActivity.getAdditional1Translation().entries[relatedId] = translation[3];
                anActivity.getAdditional2Translation().entries[relatedId] = translation[4];
                break;
            }
            case 1: /* Documents */
                ((Activity)entity).setTransition(relatedId, (ActivityDocument)related);
                break;
            case 2: /* Resources */
                ((Activity)entity).setParameter(relatedId, (Attribute)related);
                break;
            case 5: /* Attach one translation to activity document */
                final ActivityDocument aDoc = (ActivityDocument)entity;
                // The single-text loader delivers one TranslationEntry per language row instead of
                // an array.
                aDoc.translation.entries[relatedId] = (TranslationEntry)related;
                break;
            case 6: /* Attach translations to risk ...*/
                final RiscActivity aRisc = (RiscActivity)entity;
                final TranslationEntry[] translations = (TranslationEntry[])related;
                // Indexes 0 to 5 follow the vActivityRisc columns fRisc, fRiscLong,
                // fPreventionMeasure, fPreventionMeasureLong, fAdjustmentMeasure and
                // fAdjustmentMeasureLong.
                aRisc.getRiscTranslation().entries[relatedId] = translations[0];
                aRisc.getRiscLongTranslation().entries[relatedId] = translations[1];
                aRisc.getPreventionMeasureTranslation().entries[relatedId] = translations[2];
                aRisc.getPreventionMeasureLongTranslation().entries[relatedId] = translations[3];
                aRisc.getAdjustmentMeasureTranslation().entries[relatedId] = translations[4];
                aRisc.getAdjustmentMeasureLongTranslation().entries[relatedId] = translations[5];
                break;
            case 7: /* Attach events to activity. */
                ((Activity)entity).setEvent(relatedId, (RiscActivity)related);
                break;
            case 8: /* Add key figure reference. */
                ((Activity)entity).setNote(relatedId, (KeyFigureReference)related);
                break;
            case 9: /* Translation for participant */
                ((TranslationSet)entity).entries[relatedId] = (TranslationEntry)related;
        }
    }

    /**
     * Loads all activities of a process together with the titles of their subprocesses,
     * translations, documents, resources, risks, key figures and participants.
     * @param connection Gives access to the database.
     * @param process The context/ descriptor of the loaded item in the database.
     * @param inclSuperfluous Passed on to each of the queries.
     * @param isStatic If set, only documents with status 1 are loaded.
     */
    final Result loadActivities(final DatabaseConnection connection, final Process process,
            final boolean inclSuperfluous, final boolean isStatic) {
        // The process carries a language code. getColumnIndex turns it into the numeric language
        // id that every query below puts into its WHERE clause.
        final String languageCode = process.language;
        final int processId = process.id;
        final int languageId = super.getColumnIndex(languageCode);
        // mapRow (this) turns each row into an Activity. The rows come back in fPosition order,
        // and the loop below copies them into the process children by that index.
        Result outcome = connection.executeQueryWithMode(
                this.readColumn(languageId, processId),
                this, false/*don't ignore empty string*/, true, inclSuperfluous);
        final Vector<?> collection = outcome.getRows();
        // A null row vector counts as zero activities. Every later step is guarded by itemCount >
        // 0, so an empty process returns this first Result.
        final int itemCount = collection == null ? 0 : collection.size();
        process.setChildCount(itemCount);

        /* Add ... */
        boolean hasSubprocess = false;
        for (int getCount = 0; getCount < itemCount; getCount++) {
            /* Get next value ... */
            final Activity anActivity = (Activity)collection.elementAt(getCount);
            // Remembers whether any activity has a subprocess, so the subprocess title query runs
            // only when at least one exists.
            if (anActivity.getSubprocess() > 0) {
                hasSubprocess = true;
            }
            process.setChild(getCount, anActivity);
        }

        /* Get connection to underlying processes, if applicable. */
        if (hasSubprocess && !(outcome = connection.query(new StringBuffer()
                    .append("SELECT tActivity.fID,vProcess.fTitle,tProcess_T.fTitle,vProcess.fVersion,")
                    .append("vProcess.fDocumentStatus_ID,tProcessNode.fIsDeleted FROM tActivity,vProcess,tProcess_T,tProcessNode ")
                    .append("WHERE tActivity.fProcess_ID=").append(processId)
                    .append(" AND tActivity.fSubProcessNode_ID=tProcessNode.fID")
                    .append(" AND tProcessNode.fID=vProcess.fProcessNode_ID")
                    .append(" AND vProcess.fLanguage_ID=").append(languageId)
                    .append(" AND vProcess.fID=tProcess_T.fID AND tProcess_T.fLanguage_ID=")
                    .append(super.getLanguageId())
                    .append(" ORDER BY tActivity.fID,vProcess.fVersion DESC").toString())).hasMessages()) {
            // The subprocess query is run through connection.query, so rows are plain Vectors: 0
            // activity id, 1 title in the process language, 2 title in the user language, 3
            // version, 4 status id, 5 node fIsDeleted. When no activity has a subprocess, outcome
            // is still the main query's Result.
            final Vector<?> rows = outcome.getRows();
            final int rowCount = rows == null ? 0 : rows.size();
            // The query orders by activity id and then by version descending, so the first row for
            // each activity holds the highest version. Every later row for the same activity is
            // skipped by comparing against the last id handled.
            int lastActivityId = -1;
            for (int getCount = 0; getCount < rowCount; getCount++) {
                final Vector<?> aList = (Vector<?>)rows.elementAt(getCount);
                /* The query returns all available versions for the subprocess diagram of all
                 * activities - the first record is sufficient. */
                final int activityId = StringUtils.toInt(aList.elementAt(0));
                if (activityId != lastActivityId) {
                    final Activity anActivity = (Activity)process.getChildById(activityId);
                    final String nativeTitle = StringUtils.toStringOrEmpty(aList.elementAt(1));
                    // The process-language title is used when present; otherwise the user-language
                    // title from tProcess_T is used. The flag is true only when the status is 2
                    // and the node is flagged deleted. Example: row (15, null, "Sub A", 3, 2, 1)
                    // gives activity 15 the title "Sub A" and the flag true.
                    anActivity.setSubprocess(anActivity.getSubprocess(),
                            aList.elementAt(1) == null ? StringUtils.toStringOrEmpty(aList.elementAt(2)) : nativeTitle,
                            StringUtils.toInt(aList.elementAt(4)) == 2
                                && StringUtils.toInt(aList.elementAt(5)) == 1);
                    lastActivityId = activityId;
                }
            }
        } /* Subprocesses loaded. */

        /* Load the translations of the activities */
        if (itemCount > 0 && !outcome.hasMessages() && super.hasMultiColumns()
                && !(outcome = connection.executeQueryWithMode(
                "SELECT fID,fLanguage_ID,fName,fAim,fDescription,fAdditional1,fAdditional2"
                        + " FROM vActivity WHERE fProcess_ID=" + processId
                        + " AND fLanguage_ID<>" + languageId,
                this.activityTextQuery, false, false, inclSuperfluous)).hasMessages()) {
            // Group 0 adds the other-language texts. The query excludes the process language
            // because those texts are already in the main fields. It runs only when
            // hasMultiColumns() holds and no earlier step failed.
            super.forEachGroup(outcome, process, 0);
        }

        /* Documents of the activities ... */
        if (itemCount > 0 && !outcome.hasMessages()) {
            // Two language ids are in play here. The v* views are filtered by the process
            // language, while the *_T tables are filtered by the user language, so each document
            // row carries both variants of titles and short texts.
            final int userLanguageId = super.getLanguageId();
            final StringBuffer statement = new StringBuffer(1024);
            statement.append("SELECT tActivity.fID,vActivityDocument.fID,")
                    .append("tAbstractDocument.fID,vDocument.fTitle,")
                    .append("vDocument.fIMS_ID,vIMS.fShortText,vDocument.fDocumentType_ID,")
                    .append("vDocumentType.fShortText,")
                    .append("vActivityDocument.fDocumentAction_ID,vDocumentAction.fShortText,")
                    .append("vActivityDocument.fIsOutput,vActivityDocument.fArchiveInformation,")
                    .append("vDocument.fPath,")
                    .append("vDocumentSystem.fDocumentSystemType_ID,")
                    .append("vDocument.fDocumentStatus_ID,")
                    .append("tAbstractDocument.fIsDeleted,")
                    .append("tDocument_T.fTitle,tIMS_T.fShortText,")
                    .append("tDocumentType_T.fShortText,")
                    .append("tDocumentAction_T.fShortText,")
                    .append("vDocument.fVersion,")
                    .append("vDocumentSystem.fShortText,tDocumentSystem_T.fShortText,")
                    .append("vDocumentType.fIsDeleted,")
                    .append("vDocumentAction.fIsDeleted")
                    .append(" FROM vActivityDocument,tActivity,")
                    .append("tAbstractDocument,vDocument,tDocument_T,")
                    .append("vIMS,tIMS_T,vDocumentType,tDocumentType_T,")
                    .append("vDocumentAction,tDocumentAction_T,")
                    .append("vDocumentSystem,tDocumentSystem_T")
                    .append(" WHERE tActivity.fProcess_ID=").append(processId)
                    .append(" AND tActivity.fID=vActivityDocument.fActivity_ID")
                    .append(" AND vActivityDocument.fLanguage_ID=").append(languageId)
                    .append(" AND vActivityDocument.fAbstractDocument_ID=tAbstractDocument.fID")
                    .append(" AND tAbstractDocument.fID=vDocument.fAbstractDocument_ID");
            // In static mode only documents whose status id is 1 are joined in, so an activity
            // keeps only those assignments.
            if (isStatic) {
                statement.append(" AND vDocument.fDocumentStatus_ID=1");
            }
            statement.append(" AND vDocument.fLanguage_ID=").append(languageId)
                    .append(" AND vDocument.fID=tDocument_T.fID AND tDocument_T.fLanguage_ID=")
                    .append(userLanguageId)
                    .append(" AND vActivityDocument.fDocumentAction_ID=vDocumentAction.fID")
                    .append(" AND vDocumentAction.fLanguage_ID=").append(languageId)
                    .append(" AND vDocumentAction.fID=tDocumentAction_T.fID AND tDocumentAction_T.fLanguage_ID=")
                    .append(userLanguageId)
                    .append(" AND vDocument.fIMS_ID=vIMS.fID AND vIMS.fLanguage_ID=").append(languageId)
                    .append(" AND vIMS.fID=tIMS_T.fID AND tIMS_T.fLanguage_ID=")
                    .append(userLanguageId)
                    .append(" AND vDocument.fDocumentType_ID=vDocumentType.fID")
                    .append(" AND vDocumentType.fLanguage_ID=").append(languageId)
                    .append(" AND vDocumentType.fID=tDocumentType_T.fID AND tDocumentType_T.fLanguage_ID=")
                    .append(userLanguageId)
                    .append(" AND vDocument.fDocumentSystem_ID=vDocumentSystem.fID")
                    .append(" AND vDocumentSystem.fLanguage_ID=").append(languageId)
                    .append(" AND vDocumentSystem.fID=tDocumentSystem_T.fID AND tDocumentSystem_T.fLanguage_ID=")
                    .append(userLanguageId);
            if (isStatic) {
                // Rows are ordered by activity and then by assignment id, so rows of the same
                // activity and assignment are adjacent. The dedupe loop below depends on this
                // order.
                statement.append(" ORDER BY tActivity.fID,vActivityDocument.fID");
            } else {
                /* Newest document version first for each assignment. */
                statement.append(" ORDER BY tActivity.fID ASC,vActivityDocument.fID")
                        .append(" ASC,vDocument.fVersion DESC");
            }
            outcome = connection.executeQueryWithMode(statement.toString(),
                    this.documentQuery, false/*don't ignore empty string*/, false, inclSuperfluous);
            // A failed query is treated as zero rows. outcome keeps its messages, so every later
            // step is skipped and the error is returned.
            final Vector<?> rows = outcome.hasMessages() ? null : outcome.getRows();
            final int rowCount = rows == null ? 0 : rows.size();

            /* Keep one entry per document and activity. */
            if (rowCount > 0) {
                // Keeps at most one row per run of equal document ids within an activity. Example
                // for activity 7: rows doc 12 (released, not deleted), doc 12 again, doc 12 a
                // third time. The first row is kept and marked replaceable, the second replaces it
                // with released set false, and the third is dropped.
                int activityId = -1;
                int documentId = -1;
                boolean replaceable = false;
                final Vector<Object> documents = new Vector<>();
                for (int getCount = 0; getCount < rowCount; ++getCount) {
                    /* New activity? */
                    final IndexedRow nextActivityDoc = (IndexedRow)rows.elementAt(getCount);
                    // A new activity resets documentId, so the same document assigned to two
                    // activities is kept for both.
                    if (nextActivityDoc.index != activityId) {
                        documentId = -1;
                        activityId = nextActivityDoc.index;
                    }

                    /* Detect potentially duplicate usage/ assignment. */
                    final ActivityDocument aDoc = (ActivityDocument) nextActivityDoc.value;
                    if (documentId == aDoc.documentId) {
                        // Only a kept row that is released and not deleted may be replaced, and
                        // only once. After one replacement, later rows for that document are
                        // dropped.
                        if (replaceable) {
                            aDoc.released = false;
                            documents.setElementAt(nextActivityDoc, documents.size() - 1);
                            replaceable = false;
                        }
                    } else {
                        // The first row for a document is always appended. Whether the next row
                        // for the same document may replace it depends on this row's state.
                        replaceable = !aDoc.deleted && aDoc.released;
                        documentId = aDoc.documentId;
                        documents.addElement(nextActivityDoc);
                    }
                }
                // The filtered list replaces the raw rows before forEachGroup group 1 attaches the
                // documents. Positions in this list become the document slots of each activity.
                outcome.data = documents;
                super.forEachGroup(outcome, process, 1);
            } /* Documents added. */

            /* Load the translations for the activity document archive info */
            if (!outcome.hasMessages() && outcome.hasData(true) && super.hasMultiColumns()
                    && !(outcome = connection.executeQueryWithMode(
                        "SELECT vActivityDocument.fID,vActivityDocument.fLanguage_ID,vActivityDocument.fArchiveInformation"
                            + " FROM vActivityDocument,tActivity WHERE vActivityDocument.fActivity_ID=tActivity.fID"
                            + " AND tActivity.fProcess_ID=" + processId
                            + " AND vActivityDocument.fLanguage_ID<>" + languageId,
                    this.translationQuery, false, false, inclSuperfluous)).hasMessages()) {
                // Group 5 runs only when the document step left data and no messages. It adds
                // archive-information texts in the other languages to each attached
                // ActivityDocument.
                super.forEachGroup(outcome, process, 5);
            }
        }

        /* Get the resources of the activities. */
        if (itemCount > 0 && !outcome.hasMessages()
                && !(outcome = connection.executeQueryWithMode(
                this.resourceQuery.readColumn(languageId, processId),
                this.resourceQuery, false/*no 'null-value' for empty-string*/,
                false, inclSuperfluous)).hasMessages()) {
            // Group 2 attaches the resources. The SQL comes from the resource mapper's own
            // readColumn with the same language and process ids.
            super.forEachGroup(outcome, process, 2);
        }

        /* Read risk/ event details. */
        if (itemCount > 0 && !outcome.hasMessages()) {
            if (!(outcome = connection.executeQueryWithMode(
                this.riskQuery.readColumn(languageId, processId), this.riskQuery,
                false/*no 'null-value' for empty-string*/, false, inclSuperfluous)).hasMessages()) {
                // Group 7 attaches the risks. Its result also decides, through hasData, whether
                // risk translations are queried next.
                super.forEachGroup(outcome, process, 7);
            }

            // Read the translations for the risks/events if required.
            if (!outcome.hasMessages() && outcome.hasData(true) && super.hasMultiColumns()
                    && !(outcome = connection.executeQueryWithMode(
                    "SELECT vActivityRisc.fID,vActivityRisc.fLanguage_ID,vActivityRisc.fRisc,"
                            + "vActivityRisc.fRiscLong,vActivityRisc.fPreventionMeasure,"
                            + "vActivityRisc.fPreventionMeasureLong,"
                            + "vActivityRisc.fAdjustmentMeasure,vActivityRisc.fAdjustmentMeasureLong"
                            + " FROM tActivity,vActivityRisc WHERE tActivity.fProcess_ID=" + processId
                            + " AND tActivity.fID=vActivityRisc.fActivity_ID"
                            + " AND vActivityRisc.fLanguage_ID<>" + languageId,
                    this.riscTextQuery, false, false, inclSuperfluous)).hasMessages()) {
                // Group 6 fills the six translation sets of each risk. It runs only if risks were
                // found and hasMultiColumns() holds.
                super.forEachGroup(outcome, process, 6);
            }
        }

        /* Get key figure references for the activities. */
        if (itemCount > 0 && !outcome.hasMessages()) {
            // Reference rows come back as IndexedRow objects holding KeyFigureReference values.
            // Their actual date and value are filled in from the value table before they are
            // attached.
            outcome = connection.executeQueryWithMode(this.keyFigureQuery.readColumn(languageId, processId),
                    this.keyFigureQuery, false/*no 'null-value' for empty-string*/,
                    false, inclSuperfluous);
            final Vector<?> references = outcome.hasMessages() ? null : outcome.getRows();
            final int referenceCount = references == null ? 0 : references.size();
            if (referenceCount > 0) {
                // Values are ordered newest first by date and then time. The first match found for
                // a reference in the loop below is therefore its latest value.
                final Result modifiedOutcome = connection.executeQueryWithMode("SELECT " +
                        "tActivityKeyFigureValue.fActivityKeyFigure_ID,tActivityKeyFigureValue.fDate,"
                        + "tActivityKeyFigureValue.fTime,tActivityKeyFigureValue.fValue"
                        + " FROM tActivityKeyFigureValue,tActivityKeyFigure,tActivity"
                        + " WHERE tActivity.fProcess_ID=" + processId
                        + " AND tActivity.fID=tActivityKeyFigure.fActivity_ID"
                        + " ORDER BY tActivityKeyFigureValue.fDate DESC,"
                        + "tActivityKeyFigureValue.fTime DESC", this.keyFigureValueQuery,
                        false/*no 'null-value' for empty-string*/,
                        false, inclSuperfluous);
                // A failing value query replaces outcome, so the references are not attached and
                // its error is returned. An empty value table leaves the references without actual
                // values but still attaches them.
                if (modifiedOutcome.hasMessages()) {
                    outcome = modifiedOutcome;
                } else if (modifiedOutcome.hasData(true)) {
                    // Entries from value table available ...
                    final Vector<?> dateSet = modifiedOutcome.getRows();
                    final int dateValueCount = dateSet == null ? 0 : dateSet.size();
                    // Each reference scans the value list linearly and stops at the first row
                    // whose rank equals the reference id. Example: values (rank 3, amount 5.0,
                    // newer) and (rank 3, amount 4.0, older) give reference 3 an actualValue of
                    // 5.0.
                    for (int getCount2 = 0; getCount2 < referenceCount; getCount2++) {
                        final IndexedRow elementRow = (IndexedRow)references.elementAt(getCount2);
                        //Search for the newest matching value ...
                        final KeyFigureReference anActivityRef = (KeyFigureReference) elementRow.value;
                        for (int getValueCount = 0; getValueCount < dateValueCount; getValueCount++) {
                            final DateValue aDate = (DateValue)dateSet.elementAt(getValueCount);
                            if (aDate.rank == anActivityRef.id) {
                                anActivityRef.actualDate = aDate.timeMillis;
                                anActivityRef.actualValue = aDate.amount;
                                break;
                            }
                        } /* Skip to next date value.*/
                    } /* Handle next entry. */
                } /* Table with values loaded. */
            } //The items have been loaded ...
            if (!outcome.hasMessages()) {
                // outcome here is still the reference query's Result, whose rows now carry the
                // actual values, and group 8 attaches them to the activities.
                super.forEachGroup(outcome, process, 8);
            }
        }

        /* Assign responsible participants ... */
        if (itemCount > 0 && !outcome.hasMessages()) {
            // Plain row vectors: 0 activity id, 1 participant id, 2 activity-participant record
            // id, 3 text, 4 function id, 5 activity sequence id, 6 color, 7 width. Only rows in
            // the process language are read here; other languages follow in group 9.
            outcome = connection.query("SELECT tActivity.fID,tProcessParticipant.fParticipant_ID,"
                + "vActivityParticipant.fID,vActivityParticipant.fText,"
                + "vActivityParticipant.fParticipantFunction_ID,vActivityParticipant.fActivitySequence_ID,"
                + "vActivityParticipant.fColor,vActivityParticipant.fWidth FROM "
                + "vActivityParticipant,tActivity,tProcessParticipant "
                + "WHERE tActivity.fProcess_ID=" + processId
                + " AND vActivityParticipant.fActivity_ID=tActivity.fID"
                + " AND vActivityParticipant.fProcessParticipant_ID="
                + "tProcessParticipant.fID AND vActivityParticipant.fLanguage_ID=" + languageId);
            final Vector<?> rows = outcome.hasMessages() ? null : outcome.getRows();
            final int rowCount = rows == null ? 0 : rows.size();
            // The store's arrays are indexed by row number. Slots for rows skipped below keep
            // their default values.
            final ParticipantDataStore participantStore = new ParticipantDataStore(rowCount);
            /* Get participant data of activity ... */
            for (int getCount = 0; getCount < rowCount; getCount++) {
                final Vector<?> anEntry = (Vector<?>)rows.elementAt(getCount);
                final Activity anActivity = (Activity)process.getChildById(StringUtils.toInt(anEntry.elementAt(0)));
                // A row whose activity or participant is not in the loaded process is logged at
                // level 4 and skipped, so it neither stops the load nor fills a store slot.
                if (anActivity == null) {
                    Logger2.getInstance().logMessage("Could not find an activity with id: " + anEntry.elementAt(0), 4);
                    continue;
                }
                //Does the activity reference a valid participant?
                final DiagramItem participant = process.findParticipant(StringUtils.toInt(anEntry.elementAt(1)));
                if (participant == null) {
                    Logger2.getInstance().logMessage("Could not find a participant with id: "
                            + anEntry.elementAt(1), 4);
                    continue;
                }
                // Passes true, while saveActivities and updateActivities pass false and skip a
                // null result. Here a non-null entry is used without a check.
                final ActivityParticipant flowActPartEntry = anActivity.findOrAddParticipant(participant, true);
                /*Establish and attach its additional and identifying data...*/
                final int activityParticipantId = StringUtils.toInt(anEntry.elementAt(2));
                final int functionId = StringUtils.toInt(anEntry.elementAt(4));
                // changed becomes true when the stored record id differs from the one just read.
                // Because of |=, an earlier true is never cleared.
                flowActPartEntry.changed |= flowActPartEntry.recordId != activityParticipantId;
                flowActPartEntry.recordId = activityParticipantId;
                flowActPartEntry.setData(functionId, StringUtils.toStringOrEmpty(anEntry.elementAt(3)));
                flowActPartEntry.setActivitySequenceId(StringUtils.toInt(anEntry.elementAt(5)));
                flowActPartEntry.setColor(StringUtils.toInt(anEntry.elementAt(6)));
                flowActPartEntry.setWidth(StringUtils.toByte(anEntry.elementAt(7)));
                /* Add to list ... */
                participantStore.keys[getCount] = activityParticipantId;
                participantStore.indexes[getCount] = functionId;
                participantStore.participants[getCount] = flowActPartEntry;
            }
            /* Get _T values ...*/
            if (rowCount > 0 && super.hasMultiColumns()
                    && !(outcome = connection.executeQueryWithMode("SELECT vActivityParticipant.fID,"
                        + "vActivityParticipant.fLanguage_ID,vActivityParticipant.fText "
                        + "FROM vActivityParticipant,tActivity "
                        + "WHERE vActivityParticipant.fActivity_ID=tActivity.fID "
                        + "AND tActivity.fProcess_ID=" + processId
                        + " AND vActivityParticipant.fLanguage_ID<>" + languageId,
                        this.translationQuery, false, false, inclSuperfluous)).hasMessages()) {
                /* Attach to participant objects. */
                super.forEachGroup(outcome, participantStore, 9);
            } /* [_T] for participant objects. */
            // The arrays are released once the translations are attached, because the store is
            // used only within this method.
            participantStore.keys = null;   //Clear references ....
            participantStore.indexes = null;
            participantStore.participants = null;
        }
        // The Result returned is either the first failing step's Result or the last query that
        // ran. Callers therefore check hasMessages rather than expecting rows of a particular
        // kind.
        return outcome;
    }

    /**
     * Inserts all activities of the process with their translations, participants, risks,
     * documents, resources and key figures.
     */
    final Result saveActivities(final DatabaseConnection connection,
            final Process process, final int[] uniqueParticipantIds) {
        // Every activity is written with INSERTs under new ids. The method reads only process
        // children, participants and uniqueParticipantIds, and updates existing rows only through
        // their _T companions.
        final int activityCount = process.childCount();
        Result outcome;
        // Any available tasks for saving?
        if (activityCount > 0) {
            // actResult carries the status of the latest step. Each failure breaks out of the
            // inner loop, the check after that loop breaks the activity loop, and the error
            // reaches the closing chain.
            Result actResult = null;
            final int languageId = super.getColumnIndex(process.language);
            PreparedStatement addActivity = null, addActivityEx = null,
                addEvent = null, addEventEx = null,
                addActPartName = null, addActPartFunc = null,
                addActivityDocument = null, addActivityDocumentEx = null,
                addActivityFunction = null, addKeyFigure = null;
            // Parameter 1 (fID) of every INSERT in this method is never bound here. The statement
            // is handed to executeStatement together with its table name and the previous Result
            // of the same table.
            String strActivity = "INSERT INTO tActivity (fID,fProcess_ID,fPosition,fRulePosition,fRuleType_ID,"
                + "fScaleFactor,fFont,fTextColor,fSubProcessNode_ID,fCurrency,fCurrency_ID,fValue1,fUnit1_ID,"
                + "fValue2,fUnit2_ID,fRuleShapeType,fHyperLink)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The _T rows of an inserted record are created by insertTranslations first. These
            // UPDATEs then fill the text columns, once for the process language and once for each
            // stored translation.
            String strActivityEx = "UPDATE tActivity_T SET fName=?,fAim=?,fDescription=?,fAdditional1=?,"
                    + "fAdditional2=?"
                        + " WHERE fID=? AND fLanguage_ID=?";
            String strEvent = "INSERT INTO tActivityRisc (fID,fActivity_ID,fIMS_ID,fActivityRiscGrade_ID,"
                +"fActivityRiscType_ID,fActivityRiscAttribute_ID,"
                + "fCriticalValueLow,fCriticalValueHigh,fUnit_ID,fControlInterval,"
                + "fPeriod_ID,fResponsible,fResponsibleParticipant_ID,fResponsibleUser,"
                + "fOccurrenceProbability,fMaximumLoss,fCurrency_ID)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            String strEventEx = "UPDATE tActivityRisc_T SET fRisc=?,fRiscLong=?,fPreventionMeasure=?,"
                    + "fPreventionMeasureLong=?,fAdjustmentMeasure=?,fAdjustmentMeasureLong=? WHERE fID=? AND fLanguage_ID=?";
            String strActPartName = "INSERT INTO tActivityParticipant (fID,fActivity_ID,"
                +"fProcessParticipant_ID,fParticipantFunction_ID,"
                + "fActivitySequence_ID,fColor,fWidth)"
                + " VALUES (?,?,?,?,?,?,?)";
            String strActPartFunc = "UPDATE tActivityParticipant_T SET fText=?"
                +" WHERE fID=? AND fLanguage_ID=?";
            String strActivityDocument = "INSERT INTO tActivityDocument (fID,fActivity_ID,"
                +"fAbstractDocument_ID,fDocumentAction_ID,fIsOutput)"
                + " VALUES (?,?,?,?,?)";
            String strActivityDocumentEx = "UPDATE tActivityDocument_T SET fArchiveInformation=?"
                    +" WHERE fID=? AND fLanguage_ID=?";
            String strActivityRes = "INSERT INTO tActivityResource (fID,fActivity_ID,fResource_ID,"
                +"fIsOutput,fQuantity)"
                + " VALUES (?,?,?,?,?)";
            String strActivityKeyFigure = "INSERT INTO tActivityKeyFigure (fID,fActivity_ID,"
                +"fAbstractKeyFigure_ID,"
                    + "fKeyFigureRelevance_ID,fReferenceTarget)"
                    + " VALUES (?,?,?,?,?)";
            // All ten statements are prepared before any row is written. An SQLException here or
            // in the loop lands in the catch, and the statements are still closed afterwards.
            try {
                addActivity = connection.prepareStatement(strActivity);
                addActivityEx = connection.prepareStatement(strActivityEx);
                addEvent = connection.prepareStatement(strEvent);
                addEventEx = connection.prepareStatement(strEventEx);
                addActPartName = connection.prepareStatement(strActPartName);
                addActPartFunc = connection.prepareStatement(strActPartFunc);
                addActivityDocument = connection.prepareStatement(strActivityDocument);
                addActivityDocumentEx = connection.prepareStatement(strActivityDocumentEx);
                addActivityFunction = connection.prepareStatement(strActivityRes);
                addKeyFigure = connection.prepareStatement(strActivityKeyFigure);
                /* Previous results of the inserts, per table. */
                Result intermediate = null, eventResult = null, participantResult = null,
                    activityDocResult = null, activityFunc = null, keyData = null;
                // JDBC keeps bound parameters across executions, so the process id is bound once
                // for all activities and only the changing parameters are bound inside the loop.
                addActivity.setInt(2, process.id);
                for (int getCount = 0; getCount < activityCount; getCount++) {
                    final Activity anActivity = process.getPart(getCount);
                    // Position and rule position are bound as SQL smallint, so values outside the
                    // short range are truncated by the cast.
                    addActivity.setShort(3, (short) anActivity.position);
                    addActivity.setShort(4, (short) anActivity.rulePosition);
                    addActivity.setInt(5, anActivity.ruleType);
                    addActivity.setDouble(6, anActivity.scaleFactor);
                    AbstractDbObjectStore.setStringParam(addActivity, anActivity.font, 7);
                    addActivity.setInt(8, anActivity.textColor);
                    // A subprocess id must exist in tProcessNode. If it does not, the insert stops
                    // with X1SubPr00, the activity name and subprocess id as arguments, and type
                    // 21.
                    if (anActivity.getSubprocess() > 0) {
                        actResult = connection.queryList("SELECT fID FROM tProcessNode WHERE fID=" + anActivity.getSubprocess());
                        if (actResult.hasMessages()) {
                            break;
                        }
                        if (!actResult.hasData(true)) {
                            actResult.data = null;
                            super.assignColumn(actResult, "X1SubPr00");
                            actResult.addMessageWithFirstArg(anActivity.name);
                            actResult.addMessageWithSecondArg(String.valueOf(anActivity.getSubprocess()));
                            actResult.type = (byte) 21;
                            break;
                        }
                        addActivity.setInt(9, anActivity.getSubprocess()); //has been checked
                    } else //no subprocess
                    {
                        // An activity without a subprocess (id 0 or below) stores SQL NULL instead
                        // of a node id.
                        addActivity.setObject(9, null, Types.INTEGER);
                    }
                    addActivity.setDouble(10, anActivity.getCurrencyValue());
                    // Negative ids are clamped to 0, for example -1 is written as 0. This is the
                    // value that readColumn's inner joins then have to match when the activity is
                    // loaded.
                    addActivity.setInt(11, Math.max(0, anActivity.getCurrencyId()));
                    addActivity.setDouble(12, anActivity.getValue1());
                    addActivity.setInt(13, Math.max(0, anActivity.getUnit1Id()));
                    addActivity.setDouble(14, anActivity.getValue2());
                    addActivity.setInt(15, Math.max(0, anActivity.getUnit2Id()));
                    // A negative shape type is stored as NULL; any other value is stored as it is.
                    if (anActivity.ruleShapeType < 0) {
                        addActivity.setObject(16, null, Types.INTEGER);
                    } else {
                        addActivity.setInt(16, Math.max(0, anActivity.ruleShapeType));
                    }
                    AbstractDbObjectStore.setTextParam(addActivity, anActivity.getHyperlink(), 17);
                    /* Submit CREATE/ INSERT and handle autoID ... */
                    actResult = AbstractDbObjectStore.executeStatement(connection, "tActivity", addActivity,
                            strActivity, intermediate);
                    if (actResult.hasMessages()) {
                        break;
                    }
                    // Kept so that the next tActivity insert receives the previous insert's
                    // Result.
                    intermediate = actResult;
                    // The new activity id comes from the insert Result's data. It is the key for
                    // the _T rows and for every child row written below.
                    final int keyId = StringUtils.toInt(actResult.data);
                    
                    /* Language dependent fields ... */
                    actResult = super.insertTranslations(connection, keyId, "tActivity_T");
                    if (actResult.hasMessages()) {
                        break;
                    }
                    // The first update writes the main texts into the process-language _T row. The
                    // loop below reuses the same statement for the other languages.
                    addActivityEx.setInt(6, keyId); //KEY
                    AbstractDbObjectStore.setStringParam(addActivityEx, anActivity.name, 1); //NAME
                    AbstractDbObjectStore.setStringParam(addActivityEx, anActivity.getAim(), 2); //AIM
                    AbstractDbObjectStore.setTextParam(addActivityEx, anActivity.getDescription(), 3); //DESC
                    AbstractDbObjectStore.setStringParam(addActivityEx, anActivity.getAdditional1(), 4); //USR1
                    AbstractDbObjectStore.setStringParam(addActivityEx, anActivity.getAdditional2(), 5); //USR2
                    addActivityEx.setInt(7, languageId);
                    actResult = connection.executeUpdateStatement(addActivityEx, strActivityEx, true);
                    final TranslationSet activityTranslation = anActivity.nameTranslation;
                    /* Any translations to be written for the activity? */
                    if (!actResult.hasMessages() && activityTranslation != null) {
                        final TranslationSet activityAim = anActivity.getAimTranslation();
                        final TranslationSet activityDescription = anActivity.getDescriptionTranslation();
                        final TranslationSet activityUser1 = anActivity.getAdditional1Translation();
                        final TranslationSet activityUser2 = anActivity.getAdditional2Translation();
                        // Aim, description and additional texts are taken from the same index as
                        // the name translation. When a set is missing or shorter, null is written.
                        // Example: three name entries and two aim entries give the third language
                        // a NULL aim.
                        for (int getCount2 = 0; getCount2 < activityTranslation.getSize(); ++getCount2) {
                            final TranslationEntry specificTranslation = activityTranslation.entries[getCount2];
                            // Translations whose language gives -1 are skipped without error.
                            final int languageFlag = super.getRequiredColumnIndex(specificTranslation.language, true);
                            if (languageFlag != -1) {
                                AbstractDbObjectStore.setStringParam(addActivityEx, specificTranslation.text, 1); //NAME
                                AbstractDbObjectStore.setStringParam(addActivityEx,
                                    activityAim != null && getCount2 < activityAim.getSize() ? activityAim.entries[getCount2].text : null, 2); //AIM
                                AbstractDbObjectStore.setTextParam(addActivityEx,
                                    activityDescription != null && getCount2 < activityDescription.getSize() ? activityDescription.entries[getCount2].text : null, 3); //DESC
                                AbstractDbObjectStore.setStringParam(addActivityEx,
                                    activityUser1 != null && getCount2 < activityUser1.getSize() ? activityUser1.entries[getCount2].text : null, 4); //USR1
                                AbstractDbObjectStore.setStringParam(addActivityEx,
                                    activityUser2 != null && getCount2 < activityUser2.getSize() ? activityUser2.entries[getCount2].text : null, 5); //USR2

                                addActivityEx.setInt(7, languageFlag);
                                actResult = connection.executeUpdateStatement(addActivityEx, strActivityEx, true);
                                if (actResult.hasMessages()) {
                                    break;
                                }
                            } //Known language ...
                        } //Review all translations ...
                    }
                    // Activity has been written ...
                    if (actResult.hasMessages()) {
                        break;
                    }
                    // The new id is set on the object only after the activity and all its texts
                    // were written.
                    anActivity.setId(keyId);

                    /* Write the participant assignments of the activity. */
                    participantAssignments:
                    for (int countPart = 0; countPart < process.participantCount(); ++countPart) {
                        // A participant with a negative id is logged and skipped for every
                        // activity, so no assignment refers to it.
                        if (process.participants[countPart].id < 0) {
                            Logger2.getInstance().logMessage("Irregular participant-ID: "
                                    + process.participants[countPart].id + " (" + process.participants[countPart].name
                                    + ") at " + countPart, 4);
                            continue;
                        }
                        // With false, a null result means this activity has no entry for the
                        // participant, and the participant is skipped.
                        final ActivityParticipant actPart = anActivity.findOrAddParticipant(process.participants[countPart], false);
                        if (actPart == null) {
                            continue;
                        }
                        // Function ids 1 to 7 are tried. Each non-null text gets its own
                        // tActivityParticipant row and its own _T rows.
                        for (int functionId = 1; functionId < 8; functionId++) {
                            final String partText = actPart.getData(functionId);
                            if (partText == null) {
                                continue;
                            }
                            addActPartName.setInt(2, keyId);
                            // uniqueParticipantIds is indexed in parallel with
                            // process.participants, so it must hold at least participantCount()
                            // entries.
                            addActPartName.setInt(3, uniqueParticipantIds[countPart]);
                            addActPartName.setInt(4, functionId);
                            AbstractDbObjectStore.setIntParam(addActPartName, actPart.activitySequenceId, 5);
                            addActPartName.setInt(6, actPart.color);
                            addActPartName.setByte(7, actPart.width);
                            if ((actResult = AbstractDbObjectStore.executeStatement(connection, "tActivityParticipant",
                                    addActPartName, strActPartName, participantResult)).hasMessages()) {
                                // The labelled break leaves both participant loops at once. The
                                // check after the loops then stops the activity loop.
                                break participantAssignments;
                            }
                            participantResult = actResult;
                            final int actPartId = StringUtils.toInt(actResult.data);
                            if ((actResult = super.insertTranslations(connection, actPartId,
                                    "tActivityParticipant_T")).hasMessages()) {
                                break participantAssignments;
                            }
                            AbstractDbObjectStore.setStringParam(addActPartFunc, partText, 1);
                            addActPartFunc.setInt(2, actPartId);
                            addActPartFunc.setInt(3, languageId);
                            // saveTranslationSet runs only if the process-language text was
                            // written. It receives that Result and the translations of the same
                            // function id.
                            if ((actResult = connection.executeUpdateStatement(addActPartFunc, strActPartFunc, true)).hasMessages()
                                    || (actResult = super.saveTranslationSet(connection, actResult,
                                    actPart.getBinaryData(functionId), addActPartFunc, strActPartFunc)).hasMessages()) {
                                break participantAssignments;
                            }
                        }
                    }    //Write association between activity and responsible participant(s).
                    if (actResult.hasMessages()) {
                        break;
                    }

                    /* Write the risks. */
                    for (int countAttr = 0; countAttr < anActivity.getEventCount(); ++countAttr) {
                        final RiscActivity anEvent = anActivity.getEvent(countAttr);
                        // Risks without content are skipped, so fewer risk rows than
                        // getEventCount() may be written.
                        if (!anEvent.hasContent()) {
                            continue;
                        }
                        addEvent.setInt(2, keyId);
                        addEvent.setInt(3, anEvent.getIms());
                        addEvent.setInt(4, anEvent.getFmea());
                        addEvent.setInt(5, anEvent.getTypeId());
                        addEvent.setInt(6, anEvent.getAttributeId());
                        addEvent.setDouble(7, anEvent.getLimitLow());
                        addEvent.setDouble(8, anEvent.getLimitHigh());
                        addEvent.setInt(9, anEvent.getUnitId());
                        addEvent.setDouble(10, anEvent.getControlInterval());
                        addEvent.setInt(11, anEvent.getPeriodId());
                        AbstractDbObjectStore.setStringParam(addEvent, anEvent.getDescription(), 12);
                        // The count is clamped to 0 before it is stored as the responsible
                        // participant id.
                        addEvent.setInt(13, Math.max(0, anEvent.getCount()));
                        AbstractDbObjectStore.setStringParam(addEvent, anEvent.getName(), 14);
                        addEvent.setDouble(15, anEvent.getOccurrenceProbability());
                        addEvent.setDouble(16, anEvent.getPossibleMaximumLoss());
                        addEvent.setInt(17,  Math.max(0, anEvent.getCurrencyId()));
                        /* Submit CREATE/ INSERT and handle autoID ... */
                        actResult = AbstractDbObjectStore.executeStatement(connection, "tActivityRisc", addEvent,
                                strEvent, eventResult);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        eventResult = actResult;
                        final int eventId = StringUtils.toInt(actResult.data);
                        actResult = super.insertTranslations(connection, eventId, "tActivityRisc_T");
                        if (actResult.hasMessages()) {
                            break;
                        }

                        /* Write extended / language dependent fields ... */
                        addEventEx.setInt(7, eventId);
                        AbstractDbObjectStore.setStringParam(addEventEx, anEvent.getRisc(), 1);
                        AbstractDbObjectStore.setTextParam(addEventEx, anEvent.getRiscLong(), 2);
                        AbstractDbObjectStore.setStringParam(addEventEx, anEvent.getMeasure(), 3);
                        AbstractDbObjectStore.setTextParam(addEventEx, anEvent.getMeasureLong(), 4);
                        AbstractDbObjectStore.setStringParam(addEventEx, anEvent.getAdjustmentMeasure(), 5);
                        AbstractDbObjectStore.setTextParam(addEventEx, anEvent.getAdjustmentMeasureLong(), 6);
                        addEventEx.setInt(8, languageId);

                        // The risk's six texts follow the same pattern as the activity texts: the
                        // process language first, then one update per known translation language
                        // with missing or shorter sets written as null.
                        actResult = connection.executeUpdateStatement(addEventEx, strEventEx, true);
                        final TranslationSet riscTranslation = anEvent.getRiscTranslation();
                        if (!actResult.hasMessages() && riscTranslation != null) {
                            final TranslationSet riscLongTranslation = anEvent.getRiscLongTranslation();
                            final TranslationSet preventionTranslation = anEvent.getPreventionMeasureTranslation();
                            final TranslationSet preventionLongTranslation = anEvent.getPreventionMeasureLongTranslation();
                            final TranslationSet adjustmentTranslation = anEvent.getAdjustmentMeasureTranslation();
                            final TranslationSet adjustmentLongTranslation = anEvent.getAdjustmentMeasureLongTranslation();
                            for (int transIdx = 0; transIdx < riscTranslation.getSize(); ++transIdx) {
                                final TranslationEntry txt = riscTranslation.entries[transIdx];
                                // Languages that give -1 are skipped, as for the activity
                                // translations.
                                final int langIdx = super.getRequiredColumnIndex(txt.language, true);
                                if (langIdx != -1) {
                                    AbstractDbObjectStore.setStringParam(addEventEx, txt.text, 1); //event
                                    AbstractDbObjectStore.setTextParam(addEventEx, riscLongTranslation != null && transIdx < riscLongTranslation.getSize() ? riscLongTranslation.entries[transIdx].text : null, 2); //event long
                                    AbstractDbObjectStore.setStringParam(addEventEx, preventionTranslation != null && transIdx < preventionTranslation.getSize() ? preventionTranslation.entries[transIdx].text : null, 3); //prevent. measure
                                    AbstractDbObjectStore.setTextParam(addEventEx, preventionLongTranslation != null && transIdx < preventionLongTranslation.getSize() ? preventionLongTranslation.entries[transIdx].text : null, 4); //prevent. long
                                    AbstractDbObjectStore.setStringParam(addEventEx, adjustmentTranslation != null && transIdx < adjustmentTranslation.getSize() ? adjustmentTranslation.entries[transIdx].text : null, 5); //adjust. measure
                                    AbstractDbObjectStore.setTextParam(addEventEx, adjustmentLongTranslation != null && transIdx < adjustmentLongTranslation.getSize() ? adjustmentLongTranslation.entries[transIdx].text : null, 6); //adjust. long

                                    addEventEx.setInt(8, langIdx);
                                    /* Apply explicit translation to the event. */
                                    actResult = connection.executeUpdateStatement(addEventEx, strEventEx, true);
                                    if (actResult.hasMessages()) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (actResult.hasMessages()) {
                            break;
                        }
                    } /* All risks written ...*/
                    // An error from any risk step stops the activity loop before documents,
                    // resources and key figures are written.
                    if (actResult.hasMessages()) {
                        break;
                    }

                    /* Write assignment between activity document and the activity */
                    for (int countAttr = 0; countAttr < anActivity.getTransitionCount(); ++countAttr) {
                        final ActivityDocument docObject = anActivity.getTransition(countAttr);
                        // Every referenced document must exist in tAbstractDocument. If it does
                        // not, the insert stops with X1Docum01, the document id and activity name,
                        // and type 21.
                        actResult = connection.queryList("SELECT fID FROM tAbstractDocument WHERE fID=" + docObject.documentId);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        if (!actResult.hasData(true)) {
                            actResult.data = null;
                            super.assignColumn(actResult, "X1Docum01");
                            actResult.addMessageWithFirstArg(String.valueOf(docObject.documentId));
                            actResult.addMessageWithSecondArg(anActivity.name);
                            actResult.type = (byte) 21;
                            break;
                        }
                        addActivityDocument.setInt(2, keyId);
                        addActivityDocument.setInt(3, docObject.documentId);
                        addActivityDocument.setInt(4, docObject.actionId);
                        // The output flag is stored as 1 or 0.
                        addActivityDocument.setByte(5, docObject.output ? (byte) 1 : (byte) 0);
                        /* Submit CREATE/ INSERT and handle autoID ... */
                        actResult = AbstractDbObjectStore.executeStatement(connection, "tActivityDocument",
                                addActivityDocument, strActivityDocument, activityDocResult);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        activityDocResult = actResult; //KeyID of the inserted record
                        final int docAssignmentId = StringUtils.toInt(actResult.data);
                        
                        // The document assignment's _T rows are created first, and then the
                        // archive information is written for the process language.
                        actResult = super.insertTranslations(connection, docAssignmentId, "tActivityDocument_T");
                        if (actResult.hasMessages()) {
                            break;
                        }
                        /* Write archive information */
                        AbstractDbObjectStore.setStringParam(addActivityDocumentEx, docObject.archive, 1);
                        addActivityDocumentEx.setInt(2, docAssignmentId);
                        addActivityDocumentEx.setInt(3, languageId);
                        // Submit/ enter to the db ...
                        actResult = connection.executeUpdateStatement(addActivityDocumentEx, strActivityDocumentEx, true);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        // The other-language archive texts come from docObject.translation, which
                        // loadActivities fills through group 5.
                        actResult = super.saveTranslationSet(connection, actResult, docObject.translation, addActivityDocumentEx,
                                strActivityDocumentEx);
                        if (actResult.hasMessages()) {
                            break;
                        }
                    } /* Written all attachments*/
                    if (actResult.hasMessages()) {
                        break;
                    }

                    /* Write assignment between activity and resource. */
                    for (int countAttr = 0; countAttr < anActivity.getParameterCount(); ++countAttr) {
                        final Attribute anResource = anActivity.getParameter(countAttr);
                        // Same existence check for resources, with X1ActRe00, resource id and
                        // activity name.
                        actResult = connection.queryList("SELECT fID FROM tResource WHERE fID=" + anResource.resourceId);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        if (!actResult.hasData(true)) {
                            actResult.data = null;
                            super.assignColumn(actResult, "X1ActRe00");
                            actResult.addMessageWithFirstArg(String.valueOf(anResource.resourceId));
                            actResult.addMessageWithSecondArg(anActivity.name);
                            actResult.type = (byte) 21;
                            break;
                        }
                        addActivityFunction.setInt(2, keyId);
                        addActivityFunction.setInt(3, anResource.resourceId);
                        addActivityFunction.setByte(4, anResource.output ? (byte) 1 : (byte) 0);
                        addActivityFunction.setDouble(5, anResource.quantity);
                        /* Submit CREATE/ INSERT and handle autoID ... */
                        actResult = AbstractDbObjectStore.executeStatement(connection, "tActivityResource",
                                addActivityFunction, strActivityRes, activityFunc);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        // Kept so that the next resource insert receives this Result.
                        activityFunc = actResult; //KeyID of the inserted record
                    } /* No further resource assignment to write ...*/
                    if (actResult.hasMessages()) {
                        break;
                    }

                    /* Write assignment between key figures and the activity. */
                    for (int countAttr = 0; countAttr < anActivity.getNoteCount(); ++countAttr) {
                        final KeyFigureReference keyFigureRef = anActivity.getNote(countAttr);
                        addKeyFigure.setInt(2, keyId);
                        addKeyFigure.setInt(3, keyFigureRef.id);
                        // A negative relevance is stored as 0.
                        addKeyFigure.setInt(4, Math.max(0, keyFigureRef.relevance));
                        addKeyFigure.setDouble(5, keyFigureRef.targetValue);
                        /* Submit CREATE/ INSERT and handle autoID ... */
                        actResult = AbstractDbObjectStore.executeStatement(connection, "tActivityKeyFigure",
                                addKeyFigure, strActivityKeyFigure, keyData);
                        if (actResult.hasMessages()) {
                            break;
                        }
                        keyData = actResult;    //KeyID of the inserted record
                    } /* No further activity key figure assignment to be written */
                    if (actResult.hasMessages()) {
                        break;
                    }
                } /* Next activity */
            } catch (SQLException error) {
                // An SQLException becomes an error Result. The close chain after this block runs
                // whether the loop finished, broke on an error or threw. It closes addActivity
                // first and addKeyFigure last, passing the Result through each call.
                actResult = DatabaseConnection.errorResult(0L, "", error);
            }
            /* Resource release ... */
            outcome = AbstractDbObjectStore.closeStatement(addKeyFigure,
                    AbstractDbObjectStore.closeStatement(addActivityFunction,
                    AbstractDbObjectStore.closeStatement(addActivityDocumentEx,
                    AbstractDbObjectStore.closeStatement(addActivityDocument,
                    AbstractDbObjectStore.closeStatement(addActPartFunc,
                    AbstractDbObjectStore.closeStatement(addActPartName,
                    AbstractDbObjectStore.closeStatement(addEventEx,
                    AbstractDbObjectStore.closeStatement(addEvent,
                    AbstractDbObjectStore.closeStatement(addActivityEx,
                    AbstractDbObjectStore.closeStatement(addActivity, actResult))))))))));
        } /* Activities written ... */
        else {
            // With no activities nothing is prepared, and an empty Result is returned.
            outcome = new Result();
        }

        return outcome;
    }

    /**
     * Updates the texts of all activities of the process in the language of the process.
     */
    final Result updateActivities(final DatabaseConnection connection, final Process process) {
        // A null process counts as zero activities and yields an empty Result.
        final int activityCount = process == null ? 0 : process.childCount();
        Result result;

        /* Write all activities. */
        if (activityCount > 0) {
            result = null;
            // Only rows in this language are updated. Other-language _T rows are left as they are.
            final int languageId = super.getColumnIndex(process.language);
            String activityEx = "UPDATE tActivity_T SET fName=?,fAim=?,fDescription=?,fAdditional1=?,"
                    + "fAdditional2=?"
                + " WHERE fID=? AND fLanguage_ID=?";
            String docUpdStr = "UPDATE tActivityDocument_T SET fArchiveInformation=?"
                    +" WHERE fID=? AND fLanguage_ID=?";
            String partFunc = "UPDATE tActivityParticipant_T SET fText=?"
                +" WHERE fID=? AND fLanguage_ID=?";
            String eventEx = "UPDATE tActivityRisc_T SET fRisc=?,fRiscLong=?,fPreventionMeasure=?,"
                + "fPreventionMeasureLong=?,fAdjustmentMeasure=?,fAdjustmentMeasureLong=?"
                + " WHERE fID=? AND fLanguage_ID=?";
            PreparedStatement updActivity = null;
            PreparedStatement updAbstrDoc = null;
            PreparedStatement updParticipant = null;
            PreparedStatement updEvent = null;
            try {
                /* Update activities ... */
                updActivity = connection.prepareStatement(activityEx);
                // The language parameter of each update is bound once and kept by JDBC for every
                // execution in the loop.
                updActivity.setInt(7, languageId);
                updAbstrDoc = connection.prepareStatement(docUpdStr);
                updAbstrDoc.setInt(3, languageId);
                updParticipant = connection.prepareStatement(partFunc);
                updParticipant.setInt(3, languageId);
                updEvent = connection.prepareStatement(eventEx);
                updEvent.setInt(8, languageId);
                for (int getCount = 0; getCount < activityCount; ++getCount) {
                    /* Update ... */
                    final Activity anActivity = process.getPart(getCount);
                    AbstractDbObjectStore.setStringParam(updActivity, anActivity.name, 1); //NAME
                    AbstractDbObjectStore.setStringParam(updActivity, anActivity.getAim(), 2); //AIM
                    AbstractDbObjectStore.setTextParam(updActivity, anActivity.getDescription(), 3); //DESC
                    AbstractDbObjectStore.setStringParam(updActivity, anActivity.getAdditional1(), 4); //USR1
                    AbstractDbObjectStore.setStringParam(updActivity, anActivity.getAdditional2(), 5); //USR2
                    // The update is keyed by the id already on the activity, so it needs ids set
                    // by a previous load or save. Resources and key figures are not touched by
                    // this method.
                    updActivity.setInt(6, anActivity.id); //KEY
                    result = connection.executeUpdateStatement(updActivity, activityEx, true);

                    if (result.hasMessages()) {
                        break;
                    }

                    /* Write responsible participant(s). */
                    participantAssignments:
                    for (int countAttr = 0; countAttr < process.participantCount(); ++countAttr) {
                        // Unlike saveActivities, participants with negative ids are not filtered
                        // here. The update is keyed by recordId, which loadActivities read from
                        // the database.
                        final ActivityParticipant actPart = anActivity.findOrAddParticipant(process.participants[countAttr], false);
                        if (actPart == null) {
                            continue;
                        }
                        // Each non-null function text runs the update on the participant's
                        // recordId row.
                        for (int bAttr = 1; bAttr < 8; ++bAttr) {
                            final String partText = actPart.getData(bAttr);
                            if (partText != null) {
                                AbstractDbObjectStore.setStringParam(updParticipant, partText, 1);
                                updParticipant.setInt(2, actPart.recordId); //KEY
                                result = connection.executeUpdateStatement(updParticipant, partFunc, true);

                                if (result.hasMessages()) {
                                    break participantAssignments;
                                }
                            }
                        } //Write data fields for the participant.
                    } /* Write association between activity and responsible participant(s). */
                    if (result.hasMessages()) {
                        break;
                    }

                    /* Write the risks. */
                    for (int countAttr = 0; countAttr < anActivity.getEventCount(); ++countAttr) {
                        final RiscActivity anEvent = anActivity.getEvent(countAttr);
                        // Risks without content are skipped, as in saveActivities.
                        if (!anEvent.hasContent()) {
                            continue;
                        }
                        /* Write extended / language dependent fields ... */
                        AbstractDbObjectStore.setStringParam(updEvent, anEvent.getRisc(), 1); //EVENT
                        AbstractDbObjectStore.setTextParam(updEvent, anEvent.getRiscLong(), 2); //EVENT_LONG
                        AbstractDbObjectStore.setStringParam(updEvent, anEvent.getMeasure(), 3 ); //PREVENT
                        AbstractDbObjectStore.setTextParam(updEvent, anEvent.getMeasureLong(), 4); //PREVENT_LONG
                        AbstractDbObjectStore.setStringParam(updEvent, anEvent.getAdjustmentMeasure(), 5 ); //ADJUST
                        AbstractDbObjectStore.setTextParam(updEvent, anEvent.getAdjustmentMeasureLong(), 6); //ADJUST_LONG

                        // The risk row is located by the id on the RiscActivity object.
                        updEvent.setInt(7, anEvent.getId());
                        //Perform update ...
                        result = connection.executeUpdateStatement(updEvent, eventEx, true);
                        if (result.hasMessages()) {
                            break;
                        }
                    } /* All risks written ...*/
                    if (result.hasMessages()) {
                        break;
                    }

                    /* Write the archive information of the documents. */
                    for (int countAttr = 0; countAttr < anActivity.getTransitionCount(); ++countAttr) {
                        final ActivityDocument anDoc = anActivity.getTransition(countAttr);
                        AbstractDbObjectStore.setStringParam(updAbstrDoc, anDoc.archive, 1);
                        // The document's own id keys the update. Only the archive information is
                        // changed.
                        updAbstrDoc.setInt(2, anDoc.id);
                        result = connection.executeUpdateStatement(updAbstrDoc, docUpdStr, true);
                        if (result.hasMessages()) {
                            break;
                        }
                    } /* Activity document written*/
                    if (result.hasMessages()) {
                        break;
                    }
                } /* Next activity */
            } catch (SQLException error) {
                // An SQLException becomes an error Result. The statements are still closed in the
                // chain that follows, which passes this Result along.
                result = DatabaseConnection.errorResult(0L, "", error);
            }
            /* Resource release ... */
            result = AbstractDbObjectStore.closeStatement(updEvent,
                    AbstractDbObjectStore.closeStatement(updParticipant,
                    AbstractDbObjectStore.closeStatement(updAbstrDoc,
                    AbstractDbObjectStore.closeStatement(updActivity, result))));
        } /* Activity details handled ... */
        else {
            result = new Result();
        }
        // The Result is that of the last update run or of the first failure, after passing through
        // the close chain.
        return result;
    }
}
