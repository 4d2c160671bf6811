/*
 * Stores and reads the subreports of a report: their names per language, the report fields each
 * one shows with sort, size and visibility settings, and a tree of filter conditions over those
 * fields. checkObject turns a LabeledNode's column descriptors and conditions into one SELECT,
 * then rewrites audit ids and some string columns in the returned rows in place. saveObject writes
 * the subreport, its fields and its conditions in one transaction, and deleteObject removes them,
 * child tables first. In both write paths a step runs only when the Result of the step before has
 * no messages, and any message leads to a rollback. Input that is not a LabeledNode goes to the
 * superclass.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subreport store that relies on the superclass for locking, translation rows, statement execution
 * and closing, and the language id.
 */
public final class SubreportTable extends AbstractReportFieldStore {

    public SubreportTable(LanguageSettings languageSettings) {
        super(languageSettings, true);
    }

    /**
     * For a LabeledNode, selects only descriptors that have both nullable and required set. A
     * decimals value of 1 or more adds the column to ORDER BY, and 2 also makes it descending.
     * When no column qualifies, an empty Result is returned and no query runs.
     */
    @Override
    public final Result checkObject(DatabaseConnection connection, Persistable table) {

        Result r2;

        if (table instanceof LabeledNode) {
            LabeledNode metadata = (LabeledNode) table;
            // Stays true until the first column is appended, so it decides both whether a comma
            // separator is needed and whether any query is run at all.
            boolean emptyGrid = true;

            StringBuffer queryBuffer = new StringBuffer(256);
            queryBuffer.append("SELECT ");
            StringBuffer orderByBuffer = new StringBuffer(128);
            int columnIndex = 0;

            while (columnIndex < metadata.getEntryCount()) {
                ColumnDescriptor columnDescriptor = metadata.entries[columnIndex];
                boolean includeColumn = columnDescriptor.nullable && columnDescriptor.required;

                if (includeColumn) {
                    if (!emptyGrid) {
                        queryBuffer.append(',');
                    }

                    queryBuffer.append(columnDescriptor.dbName);

                    byte priority = columnDescriptor.decimals;
                    if (priority > 0) {
                        // Example: column a with decimals 1, then column b with decimals 2, gives
                        // " ORDER BY a" and then ",b", and the check below adds " DESC" for "
                        // ORDER BY a,b DESC".
                        orderByBuffer.append(orderByBuffer.length() == 0 ? " ORDER BY " : ",").append(columnDescriptor.dbName);
                    }

                    // Checked after the append above, so " DESC" always follows the column name
                    // just written; 2 is greater than 0, so that column is already in ORDER BY.
                    if (priority == 2) {
                        orderByBuffer.append(" DESC");
                    }

                    emptyGrid = false;
                }

                columnIndex++;
            }

            if (emptyGrid) {
                r2 = new Result();
            } else {
                // This language id filters the main query and is reused later in every unit or
                // currency short-text lookup.
                int languageTag = super.getColumnIndex(metadata.description);

                queryBuffer.append(" FROM ").append(metadata.tag);
                queryBuffer.append(" WHERE fLanguage_ID=").append(languageTag);

                // Starting at -1 selects the root conditions, those whose position is -1. The
                // output begins with " AND (", so it must come after the WHERE clause and before
                // the ORDER BY text added next.
                if (metadata.getLinkCount() > 0) {
                    appendConditions(queryBuffer, metadata, -1);
                }
                queryBuffer.append(orderByBuffer.toString());

                // The rows of this Result are changed in place below and returned as they are, so
                // callers see descriptions and short texts instead of raw values.
                Result queryResult = connection.queryUnique(queryBuffer.toString());
                r2 = queryResult;
                Vector columnLabels = queryResult.headers;
                Vector resultRows = r2.getRows();
                int labelCount = columnLabels == null ? 0 : columnLabels.size();
                int rowTotal = resultRows == null ? 0 : resultRows.size();
                // A position stays -1 when the result has no headers or lacks that label, which
                // turns off the rewrite for that column.
                int lastAuditPos = labelCount > 0 ? columnLabels.indexOf("fLastAudit_ID") : -1;
                int nextAuditPos = labelCount > 0 ? columnLabels.indexOf("fNextAudit_ID") : -1;
                int repeatAuditPos = labelCount > 0 ? columnLabels.indexOf("fRepeatAudit_ID") : -1;

                // replace audit ids in the result by their descriptions
                boolean needsAuditLookup = lastAuditPos > -1 || nextAuditPos > -1 || repeatAuditPos > -1;
                // tAudit is read once into a map keyed by the string form of fID, and only when at
                // least one audit column is present.
                if (needsAuditLookup) {
                    Result auditQueryResult = connection.query("SELECT fID,fDescription FROM tAudit");
                    Vector auditRowVector = auditQueryResult.getRows();
                    Hashtable auditLookup = new Hashtable();
                    int auditRowCount = auditRowVector == null ? 0 : auditRowVector.size();

                    int auditIndex = 0;
                    while (auditIndex < auditRowCount) {
                        Vector auditRowData = (Vector) auditRowVector.elementAt(auditIndex);
                        auditLookup.put(StringUtils.toStringOrEmpty(auditRowData.elementAt(0)), StringUtils.toStringOrEmpty(auditRowData.elementAt(1)));
                        auditIndex++;
                    }

                    int rowIndex2 = 0;
                    while (rowIndex2 < rowTotal) {
                        Vector currentRowData = (Vector) resultRows.elementAt(rowIndex2);

                        // Null cells are left alone. An id with no tAudit row becomes null,
                        // because Hashtable.get returns null for a missing key.
                        Object lastAuditValue = lastAuditPos > -1 ? currentRowData.elementAt(lastAuditPos) : null;
                        if (lastAuditValue != null) {
                            currentRowData.setElementAt(auditLookup.get(StringUtils.toStringOrEmpty(lastAuditValue)), lastAuditPos);
                        }

                        Object nextAuditValue = nextAuditPos > -1 ? currentRowData.elementAt(nextAuditPos) : null;
                        if (nextAuditValue != null) {
                            currentRowData.setElementAt(auditLookup.get(StringUtils.toStringOrEmpty(nextAuditValue)), nextAuditPos);
                        }

                        Object repeatAuditValue = repeatAuditPos > -1 ? currentRowData.elementAt(repeatAuditPos) : null;
                        if (repeatAuditValue != null) {
                            currentRowData.setElementAt(auditLookup.get(StringUtils.toStringOrEmpty(repeatAuditValue)), repeatAuditPos);
                        }

                        rowIndex2++;
                    }
                }

                Vector translationData;
                // Only these three tags get string-column filling. Any other tag leaves
                // translationData null, so the loop below runs zero times.
                if ("rProcess".equals(metadata.tag)) {
                    translationData = connection.query("SELECT tGlobal.fText,tGlobal.fValue,tGlobal.fID,tReportField.fColumnName FROM tGlobal,tReportField WHERE tGlobal.fID=tReportField.fGlobal_ID AND tReportField.fType='java.lang.String'").getRows();
                } else if ("rActivity".equals(metadata.tag)) {
                    translationData = connection.query("SELECT tGlobal.fText,tGlobal.fValue,tGlobal.fID,tReportField.fColumnName FROM tGlobal,tReportField WHERE tGlobal.fID=tReportField.fGlobal_ID AND tReportField.fType='java.lang.String'").getRows();
                } else if ("rResource".equals(metadata.tag)) {
                    translationData = connection.query("SELECT tGlobal.fText,tGlobal.fValue,tGlobal.fID,tReportField.fColumnName FROM tGlobal,tReportField WHERE tGlobal.fID=tReportField.fGlobal_ID AND tReportField.fType='java.lang.String'").getRows();
                } else {
                    translationData = null;
                }

                // fill string columns bound to a global with the unit or currency short text
                Vector translationRows = translationData;
                int translationRowCount = translationData == null ? 0 : translationRows.size();
                int translationIndex = 0;

                while (translationIndex < translationRowCount) {
                    Vector translationRow = (Vector) translationRows.elementAt(translationIndex);
                    // A row is used only if it has all four selected columns and fText holds text;
                    // any other row is skipped.
                    if (translationRow != null && translationRow.size() >= 4 && StringUtils.hasText(translationRow.elementAt(0))) {
                        int globalType = StringUtils.toInt(translationRow.elementAt(2));

                        // Globals of types 33, 34, 38, 39, 43 and 44 are skipped. Types 30, 35 and
                        // 40 read tCurrency_T, and any other type reads tUnit_T, with fValue as
                        // the id. Example: type 35, value 7 and language 2 give "SELECT fShortText
                        // FROM tCurrency_T WHERE fID=7 AND fLanguage_ID=2".
                        if (globalType != 33 && globalType != 34 && globalType != 38 && globalType != 39 && globalType != 43 && globalType != 44) {
                            String unitQuery = new StringBuffer()
                                    .append((globalType == 30 || globalType == 35 || globalType == 40) ? "SELECT fShortText FROM tCurrency_T WHERE fID=" : "SELECT fShortText FROM tUnit_T WHERE fID=")
                                    .append(StringUtils.toInt(translationRow.elementAt(1)))
                                    .append(" AND fLanguage_ID=")
                                    .append(languageTag)
                                    .toString();

                            // One lookup query runs per qualifying global row, and only its first
                            // value is used.
                            Result unitQueryResult = connection.queryList(unitQuery);
                            Object shortText = unitQueryResult.firstValue();
                            String shortTextStr = StringUtils.toStringOrEmpty(shortText);
                            String columnName = StringUtils.toStringOrEmpty(translationRow.elementAt(3));

                            // Each result column whose header equals fColumnName gets the same
                            // short text in every row, overwriting whatever the main query
                            // returned there.
                            int columnIndexInLabels = 0;
                            while (columnIndexInLabels < labelCount) {
                                if (columnName.equals(columnLabels.elementAt(columnIndexInLabels))) {
                                    int labelRowIndex = 0;
                                    while (labelRowIndex < rowTotal) {
                                        ((Vector) resultRows.elementAt(labelRowIndex)).setElementAt(shortTextStr, columnIndexInLabels);
                                        labelRowIndex++;
                                    }
                                }
                                columnIndexInLabels++;
                            }
                        }
                    }

                    translationIndex++;
                }
            }
        } else {
            // Any other Persistable type is handled by the superclass check.
            r2 = super.checkObject(connection, table);
        }

        return r2;
    }

    /**
     * With lockMode set, the tSubreport row is locked first. If locking returns messages, that
     * Result is returned and no read runs. authCode is passed to readColumn, where it becomes the
     * view's language filter.
     */
    @Override
    public final Result getObject(DatabaseConnection connection, int authCode, int objectId, String objectName, String interfaceLanguage, boolean lockMode) {
        Result lockResult;
        Result executionResult;

        if (lockMode) {
            lockResult = super.lockRowById(connection, "tSubreport", objectId, interfaceLanguage, false, false);
            if (!lockResult.hasMessages()) {
                String lockUser = lockResult.user;
                executionResult = connection.executeQueryWithMode(readColumn(authCode, objectId), this, true, true, true);
                lockResult = executionResult;
                // The read produces a new Result, so the lock holder is copied over from the lock
                // Result or it would be lost.
                executionResult.user = lockUser;
            }
        } else {
            String sqlQuery = readColumn(authCode, objectId);
            executionResult = connection.executeQueryWithMode(sqlQuery, this, true, true, true);
            lockResult = executionResult;
        }

        return lockResult;
    }

    /**
     * kind is the subreport id, and a negative value means a new subreport; index is the owning
     * report's id. Each entry maps to a tSubreportField row whose existing id is its position, and
     * each link maps to a tSubreportCondition row.
     */
    @Override
    public final Result saveObject(DatabaseConnection connection, Persistable table) {
        Result operationResult;

        if (table instanceof LabeledNode) {
            LabeledNode labeledNode = (LabeledNode) table;
            LabeledNode nodeForMapping = labeledNode;

            int objectId = labeledNode.kind;
            int languageParamIndex = super.getColumnIndex(nodeForMapping.description);

            int mappedDataLength = nodeForMapping.getEntryCount();
            // Starts with the existing field ids, which the update loop and condition inserts
            // address. For a new subreport, the insert loop overwrites each slot with the
            // generated id.
            int[] updatedIds = new int[mappedDataLength];

            int mappingIndex = 0;
            while (mappingIndex < mappedDataLength) {
                ColumnDescriptor columnDesc = nodeForMapping.entries[mappingIndex];
                updatedIds[mappingIndex] = columnDesc.position;
                mappingIndex++;
            }

            // Serializes the transactions of saveObject and deleteObject on this instance, since
            // each one switches auto-commit off and commits or rolls back at the end.
            synchronized (this) {
                connection.setAutoCommit(false);

                PreparedStatement preparedStatement = null;
                PreparedStatement preparedStatement2 = null;

                Result savingResult;
                try {
                    boolean isNewObject = objectId < 0;
                    if (isNewObject) {
                        String insertSql = "INSERT INTO tSubreport (fID,fReport_ID,fIsLocked) VALUES (?,?,0)";
                        preparedStatement = connection.prepareStatement(insertSql);

                        // Only the report id is bound here; fIsLocked is the literal 0 in the SQL.
                        preparedStatement.setInt(2, nodeForMapping.index);

                        Result insertResult = AbstractReportFieldStore.executeStatement(connection, "tSubreport", preparedStatement, insertSql, null);
                        Result insertResult2 = AbstractReportFieldStore.closeStatement(preparedStatement, insertResult);

                        Result resultToUse;
                        if (insertResult2.hasMessages()) {
                            resultToUse = insertResult2;
                        } else {
                            // The new subreport key is read from the data of the insert Result.
                            // insertTranslations creates the tSubreport_T rows first, because
                            // updateTranslation then only updates the name and inserts nothing.
                            objectId = StringUtils.toInt(insertResult2.data);
                            resultToUse = super.insertTranslations(connection, objectId, "tSubreport_T");
                        }

                        if (!resultToUse.hasMessages()) {
                            resultToUse = updateTranslation(connection, objectId, nodeForMapping, languageParamIndex);
                        }

                        Result fieldImportResult = resultToUse;

                        if (!fieldImportResult.hasMessages() && mappedDataLength > 0) {
                            // New fields start with sort type 0, hidden, size 1.0 and hyperlink
                            // type 0. The update loop further down then overwrites these values
                            // from the descriptors.
                            String insertSubreportFieldSql = "INSERT INTO tSubreportField (fID,fSubreport_ID,fReportField_ID,fPosition,fReportFieldSortType_ID,fIsShown,fSize,fReportFieldHyperlinkType_ID) VALUES (?,?,?,?,0,0,1.0,0)";
                            preparedStatement = connection.prepareStatement(insertSubreportFieldSql);
                            preparedStatement.setInt(2, objectId);

                            Result rollbackResult = null;
                            int fieldRowIndex = 0;

                            while (fieldRowIndex < mappedDataLength) {
                                ColumnDescriptor fieldDesc = nodeForMapping.entries[fieldRowIndex];

                                // fReportField_ID comes from the descriptor's length and fPosition
                                // from the entry index; the update loop later replaces the
                                // position with precision.
                                preparedStatement.setInt(3, fieldDesc.length);
                                preparedStatement.setInt(4, fieldRowIndex);

                                Result fieldInsertResult = AbstractReportFieldStore.executeStatement(connection, "tSubreportField", preparedStatement, insertSubreportFieldSql, rollbackResult);
                                rollbackResult = fieldInsertResult;
                                fieldImportResult = fieldInsertResult;

                                // When an insert fails, the code checks whether the report field
                                // exists for this report. If it does not, the message is replaced
                                // by a not-found message naming the field's dbName and the report
                                // id, with type 21. In either case the loop stops.
                                if (fieldInsertResult.hasMessages()) {
                                    String missingFieldQuery = new StringBuffer().append("SELECT fID FROM tReportField WHERE fID=")
                                            .append(nodeForMapping.entries[fieldRowIndex].length)
                                            .append(" AND fReport_ID=")
                                            .append(nodeForMapping.index)
                                            .toString();

                                    Result missingFieldResult = connection.queryList(missingFieldQuery);
                                    if (!missingFieldResult.hasData(true)) {
                                        fieldInsertResult.data = null;
                                        fieldInsertResult.addMessageAndPlaceholder("field %1 for report %2 not found in tReportField!", "X6Mapp39");
                                        fieldInsertResult.addMessageWithFirstArg(nodeForMapping.entries[fieldRowIndex].dbName);
                                        fieldInsertResult.addMessageWithSecondArg(String.valueOf(nodeForMapping.index));
                                        fieldInsertResult.type = (byte) 21;
                                    }
                                    break;
                                }

                                // The generated id goes into this entry's slot, so the updates and
                                // the condition inserts below use the new row.
                                updatedIds[fieldRowIndex] = StringUtils.toInt(fieldInsertResult.data);

                                fieldImportResult = super.insertTranslations(connection, updatedIds[fieldRowIndex], "tSubreportField_T");
                                if (fieldImportResult.hasMessages()) {
                                    break;
                                }

                                fieldRowIndex++;
                            }
                        }

                        savingResult = fieldImportResult;
                        savingResult = AbstractReportFieldStore.closeStatement(preparedStatement, savingResult);
                    } else {
                        // An existing subreport only gets its name updated here; no field rows are
                        // inserted, so only fields whose position already holds a stored id are
                        // updated below.
                        savingResult = updateTranslation(connection, objectId, nodeForMapping, languageParamIndex);
                    }

                    Result subreportSaveResult = savingResult;

                    // Runs for both new and existing subreports once the steps before it have no
                    // messages.
                    if (!subreportSaveResult.hasMessages() && mappedDataLength > 0) {
                        String updateFieldDataSql = "UPDATE tSubreportField SET fPosition=?,fReportFieldSortType_ID=?,fIsShown=?,fSize=?,fReportFieldHyperlinkType_ID=? WHERE fID=?";
                        String updateTranslationSql = "UPDATE tSubreportField_T SET fName=? WHERE fID=? AND fLanguage_ID=?";

                        preparedStatement = connection.prepareStatement(updateFieldDataSql);
                        preparedStatement2 = connection.prepareStatement(updateTranslationSql);

                        int indexCounter = 0;
                        while (indexCounter < mappedDataLength) {
                            ColumnDescriptor columnDetails = nodeForMapping.entries[indexCounter];

                            // precision becomes fPosition and decimals becomes the sort type, the
                            // same value checkObject reads as ORDER BY priority. nullable becomes
                            // fIsShown as 1 or 0, defaultValue becomes fSize, and kind becomes the
                            // hyperlink type.
                            preparedStatement.setInt(1, columnDetails.precision);
                            preparedStatement.setInt(2, columnDetails.decimals);
                            preparedStatement.setByte(3, columnDetails.nullable ? (byte) 1 : (byte) 0);
                            preparedStatement.setDouble(4, columnDetails.defaultValue);
                            preparedStatement.setInt(5, columnDetails.kind);
                            preparedStatement.setInt(6, updatedIds[indexCounter]);

                            subreportSaveResult = connection.executeUpdateStatement(preparedStatement, updateFieldDataSql, true);
                            if (subreportSaveResult.hasMessages()) {
                                break;
                            }

                            // The field id is bound even for read-only entries, whose own name
                            // update is skipped, so preparedStatement2 carries this field's id
                            // when it is handed to saveTranslationSet.
                            preparedStatement2.setInt(2, updatedIds[indexCounter]);

                            // Read-only entries keep their stored name in the current language.
                            if (!columnDetails.readOnly) {
                                AbstractReportFieldStore.setStringParam(preparedStatement2, columnDetails.title, 1);
                                preparedStatement2.setInt(3, languageParamIndex);
                                subreportSaveResult = connection.executeUpdateStatement(preparedStatement2, updateTranslationSql, true);
                            }

                            if (subreportSaveResult.hasMessages()) {
                                break;
                            }

                            // editor is passed with the same statement and SQL, so the field's
                            // other-language names are written through preparedStatement2.
                            subreportSaveResult = super.saveTranslationSet(connection, subreportSaveResult, columnDetails.editor, preparedStatement2, updateTranslationSql);
                            if (subreportSaveResult.hasMessages()) {
                                break;
                            }

                            indexCounter++;
                        }

                        subreportSaveResult = AbstractReportFieldStore.closeStatement(preparedStatement, subreportSaveResult);
                    }

                    // Conditions are always rebuilt: every stored condition of the subreport is
                    // deleted first, then all links are inserted again.
                    if (!subreportSaveResult.hasMessages()) {
                        subreportSaveResult = deleteConditions(connection, objectId);
                    }

                    int linkDataSize = nodeForMapping.getLinkCount();
                    if (!subreportSaveResult.hasMessages() && linkDataSize > 0) {
                        String insertConditionSql = "INSERT INTO tSubreportCondition (fID,fSubreport_ID,fParentSubreportCondition_ID,fConditionRelationType_ID,fSubreportField_ID,fConditionType_ID,fValue) VALUES (?,?,?,?,?,?,?)";
                        preparedStatement = connection.prepareStatement(insertConditionSql);
                        preparedStatement.setInt(2, objectId);

                        int conditionIndex = 0;
                        // Links must be listed after their parent condition. relinkPosition only
                        // changes conditions that are not yet inserted, so a child stored before
                        // its parent would keep the parent's old id.
                        while (conditionIndex < linkDataSize) {
                            FilterCondition filterCondition = nodeForMapping.links[conditionIndex];

                            // position is the parent condition and type the relation type. The
                            // condition's parentId is turned into an entry index by indexOfEntry
                            // and then into a stored field id through updatedIds. operator becomes
                            // the condition type.
                            AbstractReportFieldStore.setIntParam(preparedStatement, filterCondition.position, 3);
                            preparedStatement.setInt(4, filterCondition.type);

                            int parentIndex = nodeForMapping.indexOfEntry(filterCondition.parentId);
                            preparedStatement.setInt(5, updatedIds[parentIndex]);
                            preparedStatement.setInt(6, filterCondition.operator);
                            AbstractReportFieldStore.setStringParam(preparedStatement, filterCondition.value, 7);

                            // The first insert passes null, and each later insert passes the
                            // previous insert's Result.
                            Result linkResult = AbstractReportFieldStore.executeStatement(connection, "tSubreportCondition", preparedStatement, insertConditionSql, conditionIndex == 0 ? null : subreportSaveResult);
                            subreportSaveResult = linkResult;

                            if (linkResult.hasMessages()) {
                                break;
                            }

                            // child conditions refer to the old id, point them to the stored one
                            nodeForMapping.relinkPosition(filterCondition.id, StringUtils.toInt(subreportSaveResult.data));

                            conditionIndex++;
                        }
                    }

                    savingResult = subreportSaveResult;
                } catch (SQLException sqlEx) {
                    // An SQLException anywhere in the block becomes an error Result, so the
                    // rollback branch below runs.
                    savingResult = DatabaseConnection.errorResult(0L, "", sqlEx);
                }

                // Both closes take the running Result and return it, so the rollback decision uses
                // the Result they return.
                operationResult = AbstractReportFieldStore.closeStatement(preparedStatement2, savingResult);
                operationResult = AbstractReportFieldStore.closeStatement(preparedStatement, operationResult);

                if (operationResult.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                    // After a commit, data is replaced with the boxed subreport id, which is the
                    // generated one for a new subreport.
                    operationResult.data = ExceptionFactory.getInstance().box(objectId);
                }

                // Auto-commit is switched back on after either commit or rollback.
                connection.setAutoCommit(true);
            }
        } else {
            operationResult = super.saveObject(connection, table);
        }

        return operationResult;
    }

    /**
     * Refuses to delete when getLockInfo reports a lock holder: the Result becomes message
     * X1Lock10 with the user as its argument and type 11. Otherwise the conditions, field
     * translations, fields and subreport row are deleted in that order in one transaction.
     */
    @Override
    public final Result deleteObject(DatabaseConnection connection, int objectId, String interfaceLanguage) {
        Result deleteResult = super.getLockInfo(connection, "tSubreport", objectId, interfaceLanguage, true);

        if (!deleteResult.hasMessages()) {
            if (deleteResult.user != null) {
                deleteResult.data = null;
                super.assignColumn(deleteResult, "X1Lock10");
                deleteResult.addMessageWithFirstArg(deleteResult.user);
                deleteResult.type = (byte) 11;
            }
        }

        if (!deleteResult.hasMessages()) {
            synchronized (this) {
                connection.setAutoCommit(false);

                deleteResult = deleteConditions(connection, objectId);

                if (!deleteResult.hasMessages()) {
                    // Must run before the fields are deleted, because the subquery finds the field
                    // ids through tSubreportField.
                    String deleteTranslationSql = "DELETE FROM tSubreportField_T WHERE fID IN (SELECT fID FROM tSubreportField WHERE fSubreport_ID=" + objectId + ")";
                    deleteResult = connection.execute2(deleteTranslationSql, false);
                }

                if (!deleteResult.hasMessages()) {
                    String deleteFieldSql = "DELETE FROM tSubreportField WHERE fSubreport_ID=" + objectId;
                    deleteResult = connection.execute2(deleteFieldSql, false);
                }

                if (!deleteResult.hasMessages()) {
                    // Runs last, after every row that refers to this subreport has been removed.
                    deleteResult = AbstractReportFieldStore.deleteRecord(connection, "tSubreport", objectId);
                }

                if (deleteResult.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                }

                connection.setAutoCommit(true);
            }
        }

        return deleteResult;
    }

    /**
     * authCode filters the view's language, while tSubreport_T uses the store's own language id. A
     * non-negative id selects one row; otherwise all rows are returned ordered by name. Example:
     * readColumn(1, 5) ends with "AND vSubreport.fID=5". The two NULL columns keep the selected
     * column count fixed.
     */
    protected final String readColumn(int authCode, int objectId) {
        String baseQuery = "SELECT vSubreport.fID,vSubreport.fReport_ID,vSubreport.fName,vSubreport.fLanguage_ID,tSubreport_T.fName,tSubreport_T.fLanguage_ID,tReport.fViewName,NULL,NULL,vSubreport.fIsLocked FROM vSubreport,tReport,tSubreport_T WHERE vSubreport.fLanguage_ID=" + authCode + " AND vSubreport.fID=tSubreport_T.fID AND tSubreport_T.fLanguage_ID=" + super.getLanguageId() + " AND vSubreport.fReport_ID=tReport.fID ";

        if (objectId > -1) {
            baseQuery = baseQuery + "AND vSubreport.fID=" + objectId;
        } else {
            baseQuery = baseQuery + "ORDER BY vSubreport.fName";
        }

        return baseQuery;
    }

    @Override
    protected final String getEntityName() {
        return "Subreport";
    }

    @Override
    protected final String buildFieldQuery(int instanceId, int typeId) {
        return "SELECT fLanguage_ID,fName FROM tSubReport_T WHERE fID=" + instanceId + " AND fLanguage_ID<>" + typeId;
    }

    @Override
    public final Result lockObject(DatabaseConnection connection, int entityId, String relatedId, boolean lockId, boolean isLocked) {
        return super.lockRowById(connection, "tSubreport", entityId, relatedId, lockId, isLocked);
    }

    /**
     * Appends the conditions whose position equals parentId as " AND (c1 ... OR c2 ...)",
     * recursing into each condition's children by its id, so siblings are joined by OR and
     * children by AND. Example: A (id 1, position -1), B (id 2, position 1) and C (id 3, position
     * -1) give " AND (A AND (B) OR C)". Recursion ends only if the links form a tree.
     */
    private StringBuffer appendConditions(StringBuffer buffer, LabeledNode labeledNode, int parentId) {
        FilterCondition[] filteredConditions;
        int conditionIndex;
        int conditionCount = labeledNode.getLinkCount();
        int matchCount = 0;

        // The first pass counts the matches so the array can be sized exactly; the second pass
        // fills it in link order.
        for (conditionIndex = 0; conditionIndex < conditionCount; ++conditionIndex) {
            if (labeledNode.links[conditionIndex].position == parentId) {
                ++matchCount;
            }
        }

        if (matchCount > 0) {
            filteredConditions = new FilterCondition[matchCount];
            int filterIndex = 0;

            for (conditionIndex = 0; conditionIndex < conditionCount; ++conditionIndex) {
                FilterCondition filterCondition = labeledNode.links[conditionIndex];
                if (filterCondition.position == parentId) {
                    filteredConditions[filterIndex++] = filterCondition;
                }
            }
        } else {
            filteredConditions = null;
        }

        int filteredCount = filteredConditions == null ? 0 : filteredConditions.length;

        if (filteredCount > 0) {
            buffer.append(" AND (");
            FilterCondition firstCondition = filteredConditions[0];
            // Each condition writes its own SQL against the entry found by its parentId, then its
            // children are appended directly after it.
            firstCondition.appendCondition(buffer, labeledNode.findEntry(firstCondition.parentId));
            appendConditions(buffer, labeledNode, firstCondition.id);

            if (filteredCount > 1) {
                buffer.append(" OR ");
            }

            for (int filterIndex = 1; filterIndex < filteredCount; ++filterIndex) {
                FilterCondition currentCondition = filteredConditions[filterIndex];
                currentCondition.appendCondition(buffer, labeledNode.findEntry(currentCondition.parentId));
                appendConditions(buffer, labeledNode, currentCondition.id);
                if (filterIndex < filteredCount - 1) {
                    buffer.append(" OR ");
                }
            }

            buffer.append(')');
        }

        return buffer;
    }

    /**
     * Deletes the subreport's conditions one row at a time, highest id first, and stops at the
     * first failure. If the id query fails, its Result is returned; with no rows, the query's
     * Result is returned unchanged.
     */
    private static Result deleteConditions(DatabaseConnection databaseConnection, int subreportId) {
        // Descending ids remove rows inserted later before earlier ones; saveObject inserts every
        // child after its parent, so children go first when ids grow with insertion.
        String conditionQuery = "SELECT fID FROM tSubreportCondition WHERE fSubreport_ID=" + subreportId + " ORDER BY fID DESC";
        Result queryResult = databaseConnection.queryList(conditionQuery);
        Result currentResult = queryResult;

        if (!queryResult.hasMessages()) {
            Vector conditionIds = queryResult.getRows();
            int conditionCount = conditionIds == null ? 0 : conditionIds.size();

            for (int index = 0; index < conditionCount; ++index) {
                String deleteQuery = "DELETE FROM tSubreportCondition WHERE fID=" + StringUtils.toInt(conditionIds.elementAt(index));
                currentResult = databaseConnection.execute2(deleteQuery, true);
                if (currentResult.hasMessages()) {
                    break;
                }
            }
        }

        return currentResult;
    }

    /**
     * Writes the subreport name from label in the given language, then passes extra with the same
     * statement to saveTranslationSet for the other languages. An SQLException becomes an error
     * Result carrying the SQL text, and the statement is closed on every path.
     */
    private Result updateTranslation(DatabaseConnection dbConnection, int subreportId, LabeledNode taskNode, int languageIndex) {
        String updateQuery = "UPDATE tSubreport_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
        PreparedStatement preparedStatement = null;
        Result updateResult = null;

        try {
            preparedStatement = dbConnection.prepareStatement(updateQuery);
            AbstractReportFieldStore.setStringParam(preparedStatement, taskNode.label, 1);
            preparedStatement.setInt(2, subreportId);
            preparedStatement.setInt(3, languageIndex);

            updateResult = dbConnection.executeUpdateStatement(preparedStatement, updateQuery, true);
            if (!updateResult.hasMessages()) {
                updateResult = super.saveTranslationSet(dbConnection, updateResult, taskNode.extra, preparedStatement, updateQuery);
            }
        } catch (SQLException sqlException) {
            updateResult = DatabaseConnection.errorResult(0L, updateQuery, sqlException);
        }

        return AbstractReportFieldStore.closeStatement(preparedStatement, updateResult);
    }
}
