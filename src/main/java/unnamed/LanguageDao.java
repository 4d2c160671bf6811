/*
 * Reads and writes one language together with all the captions, names and texts stored for it
 * across many translation tables. getObject fills a LanguageSettings2 through a long chain of
 * queries in which each step runs only while the Result of the step before carries no messages, so
 * the first failure stops the chain and is returned. saveObject writes the same groups back inside
 * one transaction guarded by synchronized(this). For an unknown code it first inserts the language
 * and copies every translation row of the DAO's current language; for a known one it adds only the
 * rows that language lacks. deleteObject removes a language's rows in the same locked,
 * transactional way, and both writers reload the language list in source after a commit, while
 * readColumn builds the SELECT whose columns mapRow reads by position.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * DAO für Sprachen
 */
public final class LanguageDao extends TextRecordSource {
    private final Object factory;

    /**
     * Passes the settings and the translation table name "tLanguage_T" to TextRecordSource and
     * keeps the query factory in the field.
     */
    public LanguageDao(LanguageSettings languageSettings, Object queryFactory) {
        super(languageSettings, "tLanguage_T");
        this.factory = queryFactory;
    }

    /**
     * Turns one row of the query built by readColumn into a GroupRecord, reading columns by
     * position: 1 vLanguage.fID, 2 and 3 the two fLanguage_ID columns, 4 and 5 the short texts, 6
     * and 7 the long texts, 8 the code. It takes the vLanguage texts when they exist and otherwise
     * the tLanguage_T texts of the DAO's own language.
     */
    public final Object mapRow(DatabaseConnection con, ResultSet results, boolean mapAllColumns, boolean updatable, boolean loadTextsFlag) throws SQLException {
        // A null short text in column 4 selects the fallback columns for the language id, the
        // short text and the long text in the constructor call below.
        String shortText = super.readString(results, 4, false);
        // Example: with column 4 "Englisch" the record gets the language from column 2, short text
        // "Englisch" and the long text from column 6; with column 4 null it gets the language from
        // column 3, the column 5 short text (empty string when that is null too) and the long text
        // from column 7. The chosen language id goes through getColumnName before it is stored.
        GroupRecord groupRecord = new GroupRecord(results.getInt(1), super.getColumnName(results.getInt(shortText == null ? 3 : 2)), (shortText == null) ? StringUtils.toStringOrEmpty((Object) super.readString(results, 5, false)) : shortText, super.readString(results, shortText == null ? 7 : 6, false), mapAllColumns, false);
        // The title is the last column: column 8, the code, for the eight-column query of
        // readColumn, or column 9 when the result set has more columns.
        groupRecord.title = super.readString(results, (results.getMetaData().getColumnCount() > 8) ? 9 : 8, false);
        // With loadTextsFlag set, readTranslations receives the record and its result is returned
        // instead of the bare record.
        if (loadTextsFlag) return super.readTranslations(con, groupRecord, "tLanguage_T");
        else return groupRecord;
    }

    /**
     * Collects everything shown for one language into a LanguageSettings2 and returns it as the
     * data of the last Result. Every step is guarded by hasMessages on the previous Result, so a
     * failing query skips all later steps and its Result, messages included, is what the caller
     * receives.
     */
    public final Result getObject(DatabaseConnection con, int langId, int langAccess, String langTemplate, String langAlias, boolean groupFiltered) {
        // The code obtained for langId names the settings object and forms part of the
        // LanguageText keys built below.
        String languageCode = super.getColumnName(langId);
        LanguageSettings2 languageSettings = new LanguageSettings2(languageCode);
        // The group captions come from fixed rows: fID 1 in tProcessNode_T, tParticipant_T and
        // tExportSchema_T, fID 0 in the group tables; saveObject writes the same fIDs back.
        Result queryDebug = con.queryList("SELECT fShortText FROM tProcessNode_T WHERE fID=1 AND fLanguage_ID=" + langId);
        if (!queryDebug.hasMessages()) {
            // toStringOrEmpty turns a missing value into text, so no caption field stays null
            // after a successful step.
            languageSettings.processes = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tDocumentGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.documents = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tKeyFigureGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.keyFigures = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tParticipant_T WHERE fID=1 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.participants = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tResourceGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.resources = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fName FROM tExportSchema_T WHERE fID=1 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.defaultSchema = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tUserGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.userGroup = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tManualGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.manuals = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tProcessMapGroup_T WHERE fID=0 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.processMaps = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            // tMonitoringObject_T rows 4, 5 and 6 hold measures, audits and skills; the long text
            // of row 4, read below, gives tasks.
            queryDebug = con.queryList("SELECT fShortText FROM tMonitoringObject_T WHERE fID=4 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.measures = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tMonitoringObject_T WHERE fID=5 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.audits = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fShortText FROM tMonitoringObject_T WHERE fID=6 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.skills = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            queryDebug = con.queryList("SELECT fLongText FROM tMonitoringObject_T WHERE fID=4 AND fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            languageSettings.tasks = StringUtils.toStringOrEmpty(queryDebug.firstValue());
            // Lists every language's name as written in langId, one row per code, for the
            // LanguageText keys below.
            queryDebug = con.query("SELECT fCode,fShortText FROM vLanguage WHERE fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            Properties textProps = languageSettings.getTexts("LanguageText");
            Vector rows = queryDebug.getRows();
            int rowCount = (rows == null) ? 0 : rows.size();
            int row = 0;
            while (row < rowCount) {
                Vector columnValues = (Vector) rows.elementAt(row);
                // Key form is "<display language>_<named language>". Example: languageCode "de"
                // and a row ("en", "Englisch") store "de_en" = "Englisch", the name of English
                // written in German.
                textProps.setProperty(languageCode + '_' + StringUtils.toStringOrEmpty(columnValues.elementAt(0)), StringUtils.toStringOrEmpty(columnValues.elementAt(1)));
                row = row + 1;
            }
            // Next comes the name of this language written in each other language; toSqlString
            // quotes the code for the SQL literal.
            queryDebug = con.query("SELECT fLanguage_ID,fShortText FROM vLanguage WHERE fCode=" + StringUtils.toSqlString(languageCode));
        }
        if (!queryDebug.hasMessages()) {
            Properties languageProps = languageSettings.getTexts("LanguageText");
            Vector grid = queryDebug.getRows();
            int rowCount = (grid == null) ? 0 : grid.size();
            int rowIdx = 0;
            while (rowIdx < rowCount) {
                Vector columns = (Vector) grid.elementAt(rowIdx);
                // Example: a row (id of "en", "German") while loading "de" stores "en_de" =
                // "German". Together with the loop above, both directions of every language pair
                // end up in LanguageText, which saveObject splits again when writing tLanguage_T.
                languageProps.setProperty(super.getColumnName(StringUtils.toInt(columns.elementAt(0))) + '_' + languageCode, StringUtils.toStringOrEmpty(columns.elementAt(1)));
                rowIdx = rowIdx + 1;
            }
            queryDebug = con.query("SELECT fKey,fText FROM tText WHERE fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            // Free texts are keyed by their fKey so saveObject can update or insert them by key.
            Properties entries = languageSettings.getTexts("Text");
            Vector sets = queryDebug.getRows();
            int count = (sets == null) ? 0 : sets.size();
            int index = 0;
            while (index < count) {
                Vector entry = (Vector) sets.elementAt(index);
                entries.setProperty(StringUtils.toStringOrEmpty(entry.elementAt(0)), StringUtils.toStringOrEmpty(entry.elementAt(1)));
                index = index + 1;
            }
            // The two arrays are parallel: position i pairs a property set name with the
            // translation table it is loaded from and saved to.
            String[] fLayouts = {"DocumentStatusText", "ExportLayoutText", "TargetDateTypeText", "UserActionText"};
            String[] fStates = {"tDocumentStatus_T", "tExportLayout_T", "tTargetDateType_T", "tUserAction_T"};
            int i = 0;
            while (i < fLayouts.length) {
                Properties prop = languageSettings.getTexts(fLayouts[i]);
                // Only rows with fID above 0 are loaded; each text is keyed by its fID as a
                // string.
                queryDebug = con.query("SELECT fID,fShortText FROM " + fStates[i] + " WHERE fLanguage_ID=" + langId + " AND fID>0");
                // A failing table query leaves the loop with messages in queryDebug, which the
                // next guard sees, so all remaining steps are skipped.
                if (queryDebug.hasMessages()) break;
                Vector data = queryDebug.getRows();
                int rowCount = (data == null) ? 0 : data.size();
                int pos = 0;
                while (pos < rowCount) {
                    Vector values = (Vector) data.elementAt(pos);
                    prop.setProperty(StringUtils.toStringOrEmpty(values.elementAt(0)), StringUtils.toStringOrEmpty(values.elementAt(1)));
                    pos = pos + 1;
                }
                i = i + 1;
            }
        }
        if (!queryDebug.hasMessages()) {
            // Report field names are keyed by fID in ReportFieldText, the form saveObject parses
            // back into an int.
            queryDebug = con.query("SELECT fID,fName FROM tReportField_T WHERE fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            Properties attrs = languageSettings.getTexts("ReportFieldText");
            Vector inputs = queryDebug.getRows();
            int size = (inputs == null) ? 0 : inputs.size();
            int step = 0;
            while (step < size) {
                Vector record = (Vector) inputs.elementAt(step);
                attrs.setProperty(StringUtils.toStringOrEmpty(record.elementAt(0)), StringUtils.toStringOrEmpty(record.elementAt(1)));
                step = step + 1;
            }
            // Report names are keyed by the report's fViewName instead of its id, by joining
            // tReport to its translation rows; saveObject finds the rows again through the same
            // view name.
            queryDebug = con.query("SELECT tReport.fViewName,tReport_T.fName FROM tReport,tReport_T WHERE tReport.fID=tReport_T.fID AND tReport_T.fLanguage_ID=" + langId);
        }
        if (!queryDebug.hasMessages()) {
            Properties props = languageSettings.getTexts("ReportText");
            Vector items = queryDebug.getRows();
            int count = (items == null) ? 0 : items.size();
            int pos = 0;
            while (pos < count) {
                Vector tuple = (Vector) items.elementAt(pos);
                props.setProperty(StringUtils.toStringOrEmpty(tuple.elementAt(0)), StringUtils.toStringOrEmpty(tuple.elementAt(1)));
                pos = pos + 1;
            }
            // The remaining lists come from other loaders built on source; each call passes langId
            // and a different number as its last argument.
            queryDebug = new ImsTable(source).getAllObjects(con, langId, null, false, 4);
        }
        if (!queryDebug.hasMessages()) {
            ChildList groups = (ChildList) queryDebug.data;
            int runId = 1;
            // take the first entry for each id from 1 to 6
            while (runId < 7) {
                // A linear scan for each id from 1 to 6; an id that no child carries adds nothing,
                // and a second child with the same id is never reached.
                int p = 0;
                while (p < groups.childCount()) {
                    ColorItem parent = (ColorItem) groups.children[p];
                    if (parent.id == runId) {
                        // The color is reset to 0 before the item is stored in the settings.
                        parent.color = 0;
                        languageSettings.addReportElement(parent);
                        break;
                    }
                    p = p + 1;
                }
                runId++;
            }
            queryDebug = new AuditStatusLoader(source).getAllObjects(con, langId, null, false, 42);
        }
        if (!queryDebug.hasMessages()) {
            // Every audit status item is kept, with color reset to 0, as a task entry; saveObject
            // writes these entries back to tAuditStatus_T.
            ChildList taskEntries = (ChildList) queryDebug.data;
            int i = 0;
            while (i < taskEntries.childCount()) {
                ColoredItem colored = (ColoredItem) taskEntries.children[i];
                colored.color = 0;
                languageSettings.addTaskEntry(colored);
                i = i + 1;
            }
            queryDebug = new ParticipantFunctionQuery(source).getAllObjects(con, langId, null, false, 36);
        }
        if (!queryDebug.hasMessages()) {
            // Every participant function item becomes a process map entry, which saveObject writes
            // back to tParticipantFunction_T.
            ChildList funcItems = (ChildList) queryDebug.data;
            int idx = 0;
            while (idx < funcItems.childCount()) {
                languageSettings.addProcessMapEntry((PropertyRecord) funcItems.children[idx]);
                idx = idx + 1;
            }
            queryDebug = new PeriodDao(source).getAllObjects(con, langId, null, false, 17);
        }
        if (!queryDebug.hasMessages()) {
            ChildList periods = (ChildList) queryDebug.data;
            int n = 0;
            while (n < periods.childCount()) {
                FlaggedItem period = (FlaggedItem) periods.children[n];
                // Periods with an id of 0 or below are left out; the rest become skill entries
                // written back to tPeriod_T.
                if (period.id > 0) {
                    languageSettings.addSkillEntry(period);
                }
                n = n + 1;
            }
            queryDebug = new ParticipantLoader(source).getAllObjects(con, langId, null, false, 53);
        }
        if (!queryDebug.hasMessages()) {
            ChildList variableItems = (ChildList) queryDebug.data;
            int m = 0;
            while (m < variableItems.childCount()) {
                Setting variable = (Setting) variableItems.children[m];
                // Each item from ParticipantLoader is stored as a manual entry with used set to
                // false; saveObject writes these to tVariable_T.
                variable.used = false;
                languageSettings.addManualEntry(variable);
                m = m + 1;
            }
            // Only a fully successful chain replaces the Result's data with the settings object.
            queryDebug.data = languageSettings;
        }
        // On failure the Result of the failing step is returned as it is, with whatever data that
        // step produced.
        return queryDebug;
    }

    /**
     * Saves a language. Other objects go to the superclass. For a LanguageSettings2 it first makes
     * sure translation rows exist for the language, then writes every text group from the
     * settings, commits or rolls back as one transaction, and on success returns the language id
     * boxed as data.
     */
    public final Result saveObject(DatabaseConnection con, Persistable object) {
        Result copyable;
        if (!(object instanceof LanguageSettings2)) copyable = super.saveObject(con, object);
        else {
            LanguageSettings2 languageSettings = (LanguageSettings2) object;
            // A negative index means the code is not yet known, which selects the insert branch
            // below; otherwise it is the id of the existing language.
            int languageId = super.getRequiredColumnIndex(languageSettings.language, true);
            // The DAO's current language is the template whose translation rows are copied to the
            // target language.
            int currentLanguageId = super.getLanguageId();
            // Saves and deletes through this instance lock the same monitor, so their transactions
            // do not interleave.
            synchronized (this) {
                // Auto-commit stays off until the commit or rollback at the end; every path sets
                // it back to true.
                con.setAutoCommit(false);
                if (languageId >= 0) {
                    // add the translation rows the current language has but this language lacks
                    copyable = null;
                    // copyable starts null, but the table list is never empty, so the loop always
                    // assigns it before it is tested after the branch.
                    String[] names = getTableNames();
                    int count = names.length;
                    int tid = 0;
                    while (tid < count) {
                        String name = names[tid];
                        // Each base name gets the "_T" suffix of its translation table; the
                        // language id is appended per query.
                        String tableTemplate = name + "_T WHERE fLanguage_ID=";
                        copyable = con.queryList("SELECT fID FROM " + tableTemplate + currentLanguageId);
                        // Any failed query breaks out of the table loop with its messages in
                        // copyable, which leads to the rollback branch.
                        if (copyable.hasMessages()) break;
                        Vector allRows = copyable.getRows();
                        if (allRows != null) {
                            copyable = con.queryList("SELECT fID FROM " + tableTemplate + languageId);
                            if (copyable.hasMessages()) break;
                            // A null row list for either language leaves that table unchanged.
                            if (copyable.getRows() != null) {
                                // removeAll drops, by equals, every fID the target language
                                // already has. Example: current rows 1, 2, 3, 7 and target rows 1,
                                // 3 leave 2 and 7 to insert.
                                allRows.removeAll(copyable.getRows());
                                copyable = con.queryList("SELECT MAX(fLID) FROM " + name + "_T");
                                if (copyable.hasMessages()) break;
                                // New fLID values continue from the table's current maximum.
                                // Example: MAX(fLID) 40 and missing fIDs 2 and 7 give rows (2,
                                // languageId, 41) and (7, languageId, 42); their texts are written
                                // later by the update phase.
                                int lid = StringUtils.toInt(copyable.firstValue());
                                int paramIdx = 0;
                                int paramCount = allRows.size();
                                while (paramIdx < paramCount) {
                                    lid = lid + 1;
                                    copyable = con.execute2("INSERT INTO " + name + "_T (fID,fLanguage_ID,fLID) VALUES (" + allRows.elementAt(paramIdx) + "," + languageId + "," + lid + ")", true);
                                    // This break only leaves the row loop; the check after the
                                    // loop also leaves the table loop.
                                    if (copyable.hasMessages()) break;
                                    paramIdx++;
                                }
                                if (copyable.hasMessages()) break;
                            }
                        }
                        tid++;
                    }
                } else {
                    // new language: insert it and copy all translation rows of the current language
                    PreparedStatement ps = null;
                    // Only the code parameter, index 2, is bound here; the new row's id is read
                    // afterwards from the data of the Result produced by executeStatement.
                    String insertSql = "INSERT INTO tLanguage (fID,fCode) VALUES (?,?)";
                    Result insertResult;
                    try {
                        ps = con.prepareStatement(insertSql);
                        TextRecordSource.setStringParam(ps, languageSettings.language, 2);
                        insertResult = TextRecordSource.executeStatement(con, "tLanguage", ps, insertSql, null);
                    } catch (SQLException e) {
                        // A SQLException becomes an error Result, so the failure follows the same
                        // message path as a failed query.
                        insertResult = DatabaseConnection.errorResult(0L, insertSql, e);
                    }
                    // The statement is closed whether or not the insert worked; the returned
                    // Result drives the next steps.
                    copyable = TextRecordSource.closeStatement(ps, insertResult);
                    if (!copyable.hasMessages()) {
                        // Switches languageId from the negative value to the id of the inserted
                        // row; every later write in this method uses it.
                        languageId = StringUtils.toInt(copyable.data);
                        // Runs only after a successful insert, since it needs the new id.
                        copyable = super.insertTranslations(con, languageId, "tLanguage_T");
                    }
                    if (!copyable.hasMessages()) {
                        // Removes tLanguage_T rows stored under the new id; the loop below clears
                        // each translation table for that id again, tLanguage_T included, before
                        // copying, so each INSERT ... SELECT starts from no rows for it.
                        copyable = con.execute2("DELETE FROM tLanguage_T WHERE fLanguage_ID=" + languageId, true);
                        // If this delete fails, tables is null, the loop count is 0 and the error
                        // stays in copyable.
                        String[] tables = copyable.hasMessages() ? null : getTableNames();
                        int cntTables = (tables == null) ? 0 : tables.length;
                        int tid = 0;
                        while (tid < cntTables) {
                            String tblName = tables[tid];
                            String tableTemplate = tblName + "_T WHERE fLanguage_ID=";
                            copyable = con.execute2("DELETE FROM " + tableTemplate + languageId, false);
                            if (copyable.hasMessages()) break;
                            copyable = con.queryList("SELECT MAX(fLID) FROM " + tblName + "_T");
                            if (copyable.hasMessages()) break;
                            // Each copied row gets fLID = fID + MAX(fLID) + 1. Example: MAX(fLID)
                            // 500 gives lid 501, so the current-language row with fID 3 is copied
                            // as fLID 504, fID 3, fLanguage_ID languageId; non-negative fIDs land
                            // above the old maximum.
                            int lid = StringUtils.toInt(copyable.firstValue()) + 1;
                            // tDocument_T copies also get fBinaryData_ID set to 0; other tables
                            // copy only the three key columns, so the copies carry no texts.
                            if ("tDocument".equals(tblName)) {
                                copyable = con.execute2("INSERT INTO tDocument_T (fLID,fLanguage_ID,fID,fBinaryData_ID)" + " SELECT fID+" + lid + "," + languageId + ",fID,0 FROM " + tableTemplate + currentLanguageId, false);
                            } else {
                                copyable = con.execute2("INSERT INTO " + tblName + "_T (fLID,fLanguage_ID,fID)" + " SELECT fID+" + lid + "," + languageId + ",fID FROM " + tableTemplate + currentLanguageId, false);
                            }
                            if (copyable.hasMessages()) break;
                            tid++;
                        }
                    }
                    if (!copyable.hasMessages()) {
                        // tText is not in the table list; its rows are copied separately with the
                        // same offset scheme applied to fID.
                        copyable = con.queryList("SELECT MAX(fID) FROM tText");
                    }
                    if (!copyable.hasMessages()) {
                        int textId = StringUtils.toInt(copyable.firstValue()) + 1;
                        // Only fKey is copied, fText is left out; the text phase below updates
                        // these rows by key. Example: MAX(fID) 900 gives offset 901, so the key
                        // row with fID 10 becomes fID 911.
                        copyable = con.execute2("INSERT INTO tText (fID,fLanguage_ID,fKey)" + " SELECT fID+" + textId + "," + languageId + ",fKey FROM tText WHERE fLanguage_ID=" + currentLanguageId, true);
                    }
                }
                // Runs for both branches once translation rows are in place; each group below is
                // written only while updateResult carries no messages, always into language
                // languageId.
                if (!copyable.hasMessages()) {
                    PreparedStatement ps = null;
                    // Shared clause with parameter order 1 text, 2 fID, 3 language id; the fixed
                    // fIDs below match those read in getObject.
                    String setClause = " SET fShortText=? WHERE fID=? AND fLanguage_ID=?";
                    Result updateResult;
                    try {
                        String processNodeSql = "UPDATE tProcessNode_T" + setClause;
                        ps = con.prepareStatement(processNodeSql);
                        TextRecordSource.setStringParam(ps, languageSettings.processes, 1);
                        ps.setInt(2, 1);
                        ps.setInt(3, languageId);
                        // closeStatement closes the statement just run and hands back the Result
                        // that the next guard checks, so ps can be reassigned.
                        updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, processNodeSql, true));
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tDocumentGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.documents, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tKeyFigureGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.keyFigures, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tParticipant_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.participants, 1);
                            ps.setInt(2, 1);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tResourceGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.resources, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tExportSchema_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.defaultSchema, 1);
                            ps.setInt(2, 1);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tUserGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.userGroup, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tManualGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.manuals, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tProcessMapGroup_T" + setClause;
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.processMaps, 1);
                            ps.setInt(2, 0);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tMonitoringObject_T" + setClause;
                            // Array position mid becomes fID mid + 1: processes 1, documents 2,
                            // keyFigures 3, measures 4, audits 5, skills 6. getObject reads
                            // measures, audits and skills back from rows 4, 5 and 6.
                            String[] monitoringTexts = {languageSettings.processes, languageSettings.documents, languageSettings.keyFigures, languageSettings.measures, languageSettings.audits, languageSettings.skills};
                            ps = con.prepareStatement(sql);
                            // The language parameter is bound once; parameters 1 and 2 are rebound
                            // on each pass and the statement is closed once after the loop.
                            ps.setInt(3, languageId);
                            int mid = 0;
                            while (mid < monitoringTexts.length) {
                                TextRecordSource.setStringParam(ps, monitoringTexts[mid], 1);
                                ps.setInt(2, mid + 1);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                                mid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            // The tasks text is kept in the long text of monitoring row 4, as read
                            // in getObject.
                            String sql = "UPDATE tMonitoringObject_T SET fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            TextRecordSource.setStringParam(ps, languageSettings.tasks, 1);
                            ps.setInt(2, 4);
                            ps.setInt(3, languageId);
                            updateResult = TextRecordSource.closeStatement(ps, con.executeUpdateStatement(ps, sql, true));
                        }
                        if (!updateResult.hasMessages()) {
                            // Every stored code is listed so both name directions can be written
                            // for each pair formed with this language.
                            updateResult = con.queryList("SELECT fCode FROM tLanguage");
                        }
                        // If a step above failed, the rows of that failed Result are read here,
                        // but the guard below skips the block.
                        Vector savedLanguages = updateResult.getRows();
                        int cntLanguages = (savedLanguages == null) ? 0 : savedLanguages.size();
                        if (!updateResult.hasMessages() && cntLanguages > 0) {
                            Properties languageProps = languageSettings.getTexts("LanguageText");
                            String firstQuery = "UPDATE tLanguage_T" + setClause;
                            // The first statement writes this language's name into each language's
                            // row; the second writes each language's name into this language,
                            // finding the row by code through tLanguage.
                            String secondQuery = "UPDATE tLanguage_T SET fShortText=? WHERE fID IN (SELECT fID FROM tLanguage WHERE fCode=?) AND fLanguage_ID=?";
                            ps = con.prepareStatement(firstQuery);
                            // The fID of the first statement and the fLanguage_ID of the second
                            // are both this language's id and stay bound across the loop.
                            ps.setInt(2, languageId);
                            PreparedStatement ps2 = con.prepareStatement(secondQuery);
                            ps2.setInt(3, languageId);
                            int cntKnownLanguages = 0;
                            while (cntKnownLanguages < cntLanguages) {
                                String code = StringUtils.toStringOrEmpty(savedLanguages.elementAt(cntKnownLanguages));
                                int id = super.getRequiredColumnIndex(code, true);
                                // Example saving "de": for code "en" the value of "en_de", German
                                // written in English, goes into the row with fID = id of "de" and
                                // fLanguage_ID = id of "en".
                                TextRecordSource.setStringParam(ps, languageProps.getProperty(code + '_' + languageSettings.language), 1);
                                // A code that getRequiredColumnIndex does not resolve uses
                                // languageId; a new language's own code is one such case, as it
                                // gave a negative value above and the list in source is reloaded
                                // only after the commit.
                                ps.setInt(3, id > -1 ? id : languageId);
                                updateResult = con.executeUpdateStatement(ps, firstQuery, false);
                                if (updateResult.hasMessages()) break;
                                // For code "en" the value of "de_en", English written in German,
                                // goes into the row of the language coded "en" under fLanguage_ID
                                // = languageId.
                                ps2.setString(1, languageProps.getProperty(languageSettings.language + '_' + code));
                                ps2.setString(2, code);
                                updateResult = con.executeUpdateStatement(ps2, secondQuery, false);
                                if (updateResult.hasMessages()) break;
                                cntKnownLanguages++;
                            }
                            // Both statements are closed, the inner call first, and the combined
                            // Result becomes updateResult.
                            updateResult = TextRecordSource.closeStatement(ps2, TextRecordSource.closeStatement(ps, updateResult));
                        }
                        // Each key of the Text set is first updated in place; only keys without a
                        // row get inserted.
                        if (!updateResult.hasMessages()) {
                            PreparedStatement insPS = null;
                            String insertQuery = "INSERT INTO tText (fID,fLanguage_ID,fKey,fText) VALUES (?,?,?,?)";
                            Properties textProps = languageSettings.getTexts("Text");
                            Enumeration textKeys = textProps.propertyNames();
                            String secondQuery = "UPDATE tText SET fText=? WHERE fKey=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(secondQuery);
                            ps.setInt(3, languageId);
                            while (textKeys.hasMoreElements()) {
                                String key = StringUtils.toStringOrEmpty(textKeys.nextElement());
                                TextRecordSource.setStringParam(ps, textProps.getProperty(key), 1);
                                TextRecordSource.setStringParam(ps, key, 2);
                                // The data of the update Result is read as the count of changed
                                // rows.
                                updateResult = con.executeUpdateStatement(ps, secondQuery, false);
                                if (updateResult.hasMessages()) break;
                                // insert only if no existing row was updated
                                if (StringUtils.toInt(updateResult.data) > 0) continue;
                                // The insert statement is prepared on the first missing key only
                                // and then reused; its language parameter is bound once.
                                if (insPS == null) {
                                    insPS = con.prepareStatement(insertQuery);
                                    insPS.setInt(2, languageId);
                                }
                                TextRecordSource.setStringParam(insPS, key, 3);
                                TextRecordSource.setStringParam(insPS, textProps.getProperty(key), 4);
                                updateResult = TextRecordSource.executeStatement(con, "tText", insPS, insertQuery, null);
                                if (updateResult.hasMessages()) break;
                            }
                            // insPS is still null here when no key needed an insert.
                            updateResult = TextRecordSource.closeStatement(ps, TextRecordSource.closeStatement(insPS, updateResult));
                        }
                        if (!updateResult.hasMessages()) {
                            String[] typesKeys = {"DocumentStatusText", "ExportLayoutText", "TargetDateTypeText", "UserActionText"};
                            String[] typesStructure = {"tDocumentStatus_T", "tExportLayout_T", "tTargetDateType_T", "tUserAction_T"};
                            int cntFormat = 0;
                            while (cntFormat < typesKeys.length) {
                                Properties typeProps = languageSettings.getTexts(typesKeys[cntFormat]);
                                Enumeration attrKeys = typeProps.propertyNames();
                                // Same parallel arrays as in getObject; each property key is the
                                // fID string stored there.
                                String sql = "UPDATE " + typesStructure[cntFormat] + setClause;
                                ps = con.prepareStatement(sql);
                                ps.setInt(3, languageId);
                                while (attrKeys.hasMoreElements()) {
                                    String attrKey = StringUtils.toStringOrEmpty(attrKeys.nextElement());
                                    TextRecordSource.setStringParam(ps, typeProps.getProperty(attrKey), 1);
                                    // toInt turns the key back into the fID.
                                    ps.setInt(2, StringUtils.toInt((Object) attrKey));
                                    updateResult = con.executeUpdateStatement(ps, sql, true);
                                    if (updateResult.hasMessages()) break;
                                }
                                // The statement of each table is closed before the next one is
                                // prepared; a failure also leaves the outer loop.
                                updateResult = TextRecordSource.closeStatement(ps, updateResult);
                                if (updateResult.hasMessages()) break;
                                cntFormat++;
                            }
                        }
                        if (!updateResult.hasMessages()) {
                            // Report field names go back by fID, the key form used when loading.
                            Properties reportFields = languageSettings.getTexts("ReportFieldText");
                            Enumeration fieldKeys = reportFields.propertyNames();
                            String sql = "UPDATE tReportField_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(3, languageId);
                            while (fieldKeys.hasMoreElements()) {
                                String fKey = StringUtils.toStringOrEmpty(fieldKeys.nextElement());
                                TextRecordSource.setStringParam(ps, reportFields.getProperty(fKey), 1);
                                ps.setInt(2, StringUtils.toInt((Object) fKey));
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            Properties reports = languageSettings.getTexts("ReportText");
                            Enumeration attrKeys = reports.propertyNames();
                            // Rows are found by view name through tReport, matching the ReportText
                            // keys built in getObject.
                            String sql = "UPDATE tReport_T SET fName=? WHERE fID IN (SELECT fID FROM tReport WHERE fViewName=?) AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(3, languageId);
                            while (attrKeys.hasMoreElements()) {
                                String attrKey = StringUtils.toStringOrEmpty(attrKeys.nextElement());
                                TextRecordSource.setStringParam(ps, reports.getProperty(attrKey), 1);
                                TextRecordSource.setStringParam(ps, attrKey, 2);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            String sql = "UPDATE tAuditStatus_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            // Two statements are prepared: the first writes both texts, this one
                            // only the short text.
                            String update = "UPDATE tAuditStatus_T" + setClause;
                            PreparedStatement updatePS = con.prepareStatement(update);
                            ps = con.prepareStatement(sql);
                            updatePS.setInt(3, languageId);
                            ps.setInt(4, languageId);
                            int eid = 0;
                            // Task entries are the items loaded by the audit status loader in
                            // getObject.
                            while (eid < languageSettings.getTaskEntryCount()) {
                                ColoredItem item = (ColoredItem) languageSettings.taskEntries[eid];
                                // without a long text only the short text is updated
                                if (StringUtils.isBlank(item.longText)) {
                                    TextRecordSource.setStringParam(updatePS, item.shortText, 1);
                                    updatePS.setInt(2, item.id);
                                    updateResult = con.executeUpdateStatement(updatePS, update, true);
                                } else {
                                    TextRecordSource.setStringParam(ps, item.shortText, 1);
                                    TextRecordSource.setStringParam(ps, item.longText, 2);
                                    ps.setInt(3, item.id);
                                    updateResult = con.executeUpdateStatement(ps, sql, true);
                                }
                                if (updateResult.hasMessages()) break;
                                eid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, TextRecordSource.closeStatement(updatePS, updateResult));
                        }
                        if (!updateResult.hasMessages()) {
                            // Report elements are the items with ids 1 to 6 collected in
                            // getObject; each row is addressed by the element's id.
                            String sql = "UPDATE tIMS_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(4, languageId);
                            int sid = 0;
                            while (sid < languageSettings.getReportElementCount()) {
                                ColorItem element = (ColorItem) languageSettings.reportElements[sid];
                                TextRecordSource.setStringParam(ps, element.shortText, 1);
                                TextRecordSource.setStringParam(ps, element.longText, 2);
                                ps.setInt(3, element.id);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                                sid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            // Process map entries, loaded by the participant function query, go
                            // back to tParticipantFunction_T.
                            String sql = "UPDATE tParticipantFunction_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(4, languageId);
                            int eid = 0;
                            while (eid < languageSettings.getProcessMapEntryCount()) {
                                PropertyRecord record = (PropertyRecord) languageSettings.processMapEntries[eid];
                                TextRecordSource.setStringParam(ps, record.shortText, 1);
                                TextRecordSource.setStringParam(ps, record.longText, 2);
                                ps.setInt(3, record.id);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                                eid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            // Skill entries, the periods with positive ids, go back to tPeriod_T.
                            String sql = "UPDATE tPeriod_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(4, languageId);
                            int eid = 0;
                            while (eid < languageSettings.getSkillEntryCount()) {
                                FlaggedItem period = (FlaggedItem) languageSettings.skillEntries[eid];
                                TextRecordSource.setStringParam(ps, period.shortText, 1);
                                TextRecordSource.setStringParam(ps, period.longText, 2);
                                ps.setInt(3, period.id);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                                eid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                        if (!updateResult.hasMessages()) {
                            // Manual entries, loaded through ParticipantLoader, go back to
                            // tVariable_T.
                            String sql = "UPDATE tVariable_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?";
                            ps = con.prepareStatement(sql);
                            ps.setInt(4, languageId);
                            int eid = 0;
                            while (eid < languageSettings.getManualEntryCount()) {
                                Setting variable = (Setting) languageSettings.manualEntries[eid];
                                TextRecordSource.setStringParam(ps, variable.shortText, 1);
                                TextRecordSource.setStringParam(ps, variable.longText, 2);
                                ps.setInt(3, variable.id);
                                updateResult = con.executeUpdateStatement(ps, sql, true);
                                if (updateResult.hasMessages()) break;
                                eid++;
                            }
                            updateResult = TextRecordSource.closeStatement(ps, updateResult);
                        }
                    } catch (SQLException e) {
                        // JDBC errors from prepare or bind calls become an error Result with no
                        // SQL text, which leads to the rollback below.
                        updateResult = DatabaseConnection.errorResult(0L, "", e);
                    }
                    // Closes the statement last held in ps and yields the Result that decides
                    // between commit and rollback.
                    copyable = TextRecordSource.closeStatement(ps, updateResult);
                    // The rollback also undoes the tLanguage insert and the copied rows of a new
                    // language, since auto-commit was off for all of them.
                    if (copyable.hasMessages()) con.rollback();
                    else {
                        con.commit();
                        // On success the caller gets the language id, new or existing, boxed as
                        // data.
                        copyable.data = ExceptionFactory.getInstance().box(languageId);
                        // Reloads the code and id list kept in source from the committed rows, so
                        // later id lookups see an added language.
                        source.loadLanguages(con.query("SELECT fCode,fID FROM tLanguage"));
                    }
                    con.setAutoCommit(true);
                } else {
                    // Reached when the row copy or the insert of a new language failed; the error
                    // Result is returned after the rollback.
                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
        }
        return copyable;
    }

    /**
     * Counts every language in tLanguage.
     */
    public final Result countSets(DatabaseConnection con, int min, int max) {
        return con.queryWithCount("SELECT COUNT(*) FROM tLanguage");
    }

    /**
     * Deletes a language with all its translation rows and texts in one transaction.
     */
    public final Result deleteObject(DatabaseConnection con, int languageId, String remarkGroup) {
        int timeVal = -1;
        int tables = -1;
        Result loadedData;
        // Guard: with one language left the count is 1, below 2, and nothing is deleted.
        if (StringUtils.toInt(con.queryWithCount("SELECT COUNT(*) FROM tLanguage").firstValue()) < 2) {
            loadedData = new Result();
            // An error Result is returned instead, so at least one language always remains.
            loadedData.addMessageAndPlaceholder("Die letzte Sprache kann nicht gel\u00f6scht werden!", "DlErrLa01");
            loadedData.type = (byte) 11;
        } else {
            loadedData = null;
            String[] tableNames = getTableNames();
            int cntTables = tableNames.length;
            synchronized (this) {
                con.setAutoCommit(false);
                int i = 0;
                while (i < cntTables) {
                    // Removes the language's rows from every translation table; the first failure
                    // stops the loop.
                    loadedData = con.execute2("DELETE FROM " + tableNames[i] + "_T WHERE fLanguage_ID=" + languageId, false);
                    if (loadedData.hasMessages()) break;
                    i++;
                }
                // loadedData would stay null only for an empty table list; the null check covers
                // that case.
                if (loadedData == null || !loadedData.hasMessages()) {
                    loadedData = con.execute2("DELETE FROM tText WHERE fLanguage_ID=" + languageId, true);
                }
                if (!loadedData.hasMessages()) {
                    // The tLanguage row is removed after its translation and text rows.
                    loadedData = TextRecordSource.deleteRecord(con, "tLanguage", languageId);
                }
                // Any failure rolls back every delete of this call; on success the language list
                // in source is reloaded.
                if (loadedData.hasMessages()) con.rollback();
                else {
                    con.commit();
                    source.loadLanguages(con.query("SELECT fCode,fID FROM tLanguage"));
                }
                con.setAutoCommit(true);
            }
        }
        return loadedData;
    }

    /**
     * Loads one language record through readColumn and mapRow. propertyNames[0] is resolved by
     * getColumnIndex into the fLanguage_ID filter, and propertyNames[1] is a language code looked
     * up in tLanguage for the fID to select. Fewer than two names fail with the code "X6Param01".
     */
    public final Result getSpecificData(DatabaseConnection con, String[] propertyNames, boolean isProcessDependent) {
        Result target;
        if (propertyNames != null && propertyNames.length > 1) {
            Result rowSet = con.queryList("SELECT fID FROM tLanguage WHERE fCode=" + StringUtils.toSqlString(propertyNames[1]));
            // executeQueryWithMode is given this DAO, whose mapRow builds the record from each
            // row.
            target = con.executeQueryWithMode(readColumn(super.getColumnIndex(propertyNames[0]), StringUtils.toInt(rowSet.firstValue())), this, true, false, false);
        } else {
            target = super.failWithCode("X6Param01");
        }
        return target;
    }

    /**
     * Builds the language SELECT. parentObjectId filters vLanguage.fLanguage_ID, the tLanguage_T
     * join uses the DAO's own language id, and start selects a single fID or, when it is -1 or
     * lower, all rows ordered by short text.
     */
    protected final String readColumn(int parentObjectId, int start) {
        StringBuffer stringBuffer = new StringBuffer("SELECT");
        // Column order here is the order mapRow reads by index; adding or moving a column shifts
        // those indexes.
        stringBuffer = stringBuffer.append(" vLanguage.fID").append(",vLanguage.fLanguage_ID").append(",tLanguage_T.fLanguage_ID").append(",vLanguage.fShortText").append(",tLanguage_T.fShortText").append(",vLanguage.fLongText").append(",tLanguage_T.fLongText").append(",vLanguage.fCode");
        // StringBuffer.append returns the same buffer, so stringBuffer, sb and sqlBuffer all name
        // one object and the returned string holds every clause appended through any of them.
        StringBuffer sb = stringBuffer.append(" FROM vLanguage,tLanguage_T");
        stringBuffer = sb.append(" WHERE vLanguage.fLanguage_ID=").append(parentObjectId);
        StringBuffer sqlBuffer = stringBuffer.append(" AND vLanguage.fID=tLanguage_T.fID");
        sqlBuffer = sqlBuffer.append(" AND tLanguage_T.fLanguage_ID=").append(super.getLanguageId());
        // Example: parentObjectId 2, own language 1 and start 5 end with "WHERE
        // vLanguage.fLanguage_ID=2 AND vLanguage.fID=tLanguage_T.fID AND
        // tLanguage_T.fLanguage_ID=1 AND vLanguage.fID=5"; start -1 ends with "ORDER BY
        // vLanguage.fShortText" instead.
        sqlBuffer = (start <= -1) ? sqlBuffer.append(" ORDER BY vLanguage.fShortText") : sqlBuffer.append(" AND vLanguage.fID=").append(start);
        return stringBuffer.toString();
    }

    protected final String getEntityName() {
        return "Language";
    }

    /**
     * Base names of the translation tables; callers append "_T". A new array is built on each
     * call. tLanguage is in the list, so the copy and delete loops also cover tLanguage_T, while
     * tText is handled separately.
     */
    private static String[] getTableNames() {
        return new String[]{"tActivity", "tActivityDocument", "tActivityParticipant", "tActivityRisc",
                "tActivityRiscAttribute", "tActivityRiscType", "tActivitySequence", "tArea", "tAreaSequence",
                "tAreaShape", "tAreaShapeSequence", "tAuditCategory", "tAuditGroup", "tAuditStatus", "tAuditType",
                "tAuthority", "tChapter", "tCurrency", "tDocument", "tDocumentAction", "tDocumentGroup",
                "tDocumentStatus", "tDocumentSystem", "tDocumentType", "tExportLayout", "tExportSchema", "tGlobal",
                "tIMS", "tKeyFigure", "tKeyFigureGroup", "tKeyFigureType", "tLanguage", "tManual", "tManualGroup",
                "tMonitoringObject", "tOrganizationUnit", "tParticipant", "tParticipantDocument",
                "tParticipantFunction", "tPartOfProcess", "tPeriod", "tProcess", "tProcessDocument", "tProcessMap",
                "tProcessMapGroup", "tProcessNode", "tRegion", "tReport", "tReportField", "tResource",
                "tResourceCategory", "tResourceDocument", "tResourceGroup", "tResourceType", "tRoleAttribute", "tScope",
                "tSubreport", "tSubreportField", "tTargetDateType", "tUnit", "tUserAction", "tUserGroup", "tVariable"};
    }
}
