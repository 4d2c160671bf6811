/*
 * Reads, writes, deletes and reorders manuals and their chapter trees, working against
 * vManual/tManual_T, tChapter/tChapterTree and the manual group tables. Reads map each manual row
 * to a NamedLayout in mapRow. getViewObject loads one manual with its chapters, or all manuals
 * plus manual groups, and fixes chapter flags through loadChapterItems before buildManualTree
 * links parent ids into trees. Inserts write the manual row and then its chapter nodes recursively
 * through insertChapterTree, which shares an id map so each child finds its parent's new row.
 * Delete and drag-and-drop run as manual transactions synchronized on this object.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class ManualDao extends AbstractDbObjectStore {

    /**
     * Builds the chapter SQL through readColumn and is passed to the chapter and manual-group
     * queries.
     */
    private final ChapterTreeLoader manualSqlFactory;
    /**
     * Its getViewObject result is the tree searched in loadChapterItems for chapters whose flags
     * are 2.
     */
    private final ProcessTreeLoader chapterLoader;
    /**
     * Its execute rows are scanned by id in loadChapterItems for chapters whose flags are 7.
     */
    private final DocumentGroupQuery chapterTreeLoader;
    /**
     * Supplied by the caller and used only by getWhereUsed.
     */
    private final SearchResultMapper itemQueryBuilder;

    public ManualDao(LanguageSettings settings, SearchResultMapper manualIdMapper) {
        super(settings);

        manualSqlFactory = new ChapterTreeLoader(settings);
        chapterLoader = new ProcessTreeLoader(settings);
        chapterTreeLoader = new DocumentGroupQuery(settings);
        itemQueryBuilder = manualIdMapper;
    }

    /**
     * Column numbers follow the select list of readColumn: 1 id, 2 and 3 the language of vManual
     * and of tManual_T, 4 to 7 short and long texts of each, 8 type, 9 released, 10 group, 11
     * export path.
     */
    @Override
    public final Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean includePrivateData, boolean unusedFlag, boolean loadTexts) throws SQLException {
        // Decides which column set is read next: when null, the language comes from column 3, the
        // short text from column 5 (empty string if that is null too) and the long text from
        // column 7; otherwise columns 2, 4 and 6.
        String n = super.readString(resultSet, 4, false); // vManual.fShortText

        // Without a short text in vManual the translated columns of tManual_T are used
        NamedLayout layout = new NamedLayout(resultSet.getInt(1), super.getColumnName(resultSet.getInt(n == null ? 3 : 2)),
                n == null ? StringUtils.toStringOrEmpty((Object) super.readString(resultSet, 5, false)) : n,
                super.readString(resultSet, n == null ? 7 : 6, false),
                resultSet.getInt(9) == 1, includePrivateData, false, resultSet.getByte(8), resultSet.getInt(10),
                super.readString(resultSet, 11, true));

        // Translations are only read when the caller asks for them; otherwise the bare layout is
        // the row's value.
        return loadTexts ? super.readTranslations(connection, layout, "tManual_T") : layout;
    }

    /**
     * The branch is chosen at the first test below: a non-negative manualID, or a lock attempt
     * that reported messages, takes the single-manual path; a negative id without a failed lock
     * takes the list path, which builds one tree of manuals and groups.
     */
    @Override
    public final Result getViewObject(DatabaseConnection connection, int languageId, int manualID, boolean includeUnreleased, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, String userCode, boolean lock) {
        String userName = null;
        Result result;

        // Locking
        if (lock) {
            // On success the lock owner is kept in userName and put on the final result only if no
            // later step fails.
            result = super.lockRowById(connection, "tManual", manualID, userCode, false, false);
            if (!result.hasMessages()) {
                userName = result.user;
            }
        } else {
            result = null;
        }
        // A failed lock enters this branch too, but the inner test then skips all work, so the
        // lock's error result is what is returned.
        if (result != null && result.hasMessages() || manualID >= 0) {

            if (result == null || !result.hasMessages()) {

                Vector chapterList;

                // The rows are taken before any error check and kept in chapterList, because
                // result is replaced by each later step.
                result = connection.executeQueryWithMode(manualSqlFactory.readColumn(languageId, manualID), manualSqlFactory, false, false, lock);
                chapterList = result.getRows();

                if (!result.hasMessages()) {
                    // isSmartQuery is false here since this query yields the chapter nodes
                    // themselves, not IndexedRow wrappers.
                    result = loadChapterItems(connection, languageId, userCode, result, false);
                }
                if (!result.hasMessages()) {
                    // Replaces result with the manual object; the chapters saved above are
                    // attached to it next.
                    result = super.getObjectFor(connection, manualID, languageId);
                }
                if (!result.hasMessages()) {
                    if (result.data instanceof NamedLayout) {
                        buildManualTree((NamedLayout) result.data, chapterList);
                    }
                }
            }
        } else {

            int manualCount, chapterCount;
            Vector manualList;
            Vector chapterList;

            StringBuffer handler = new StringBuffer();
            // A negative manualID adds no id filter, so every manual of the language is selected.
            handler.append(readColumn(languageId, manualID));
            handler.append(" AND vManual.");
            // With includeUnreleased only the language filter is added; otherwise only released
            // manuals are selected.
            handler.append(includeUnreleased ? ("fLanguage_ID=" + languageId) : "fIsReleased=1");
            handler.append(" ORDER BY vManual.fPosition");
            // Passing this DAO makes each row go through mapRow, so the rows are NamedLayout
            // objects.
            result = connection.executeQueryWithMode(handler.toString(), this, false, false, lock);

            manualList = result.getRows();

            manualCount = (manualList == null) ? 0 : manualList.size();

            if (!result.hasMessages() && manualCount > 0) {

                // Chapters of all manuals are loaded in one query; each row becomes an IndexedRow
                // whose index is compared with a manual's id below.
                result = connection.executeQueryWithMode(manualSqlFactory.readColumn(languageId, -1), new IdValueRowMapper(manualSqlFactory), false, false, lock);
            }
            // When no manuals were found this is still the manual query's empty row list, so
            // chapterCount is 0 as well.
            chapterList = result.getRows();

            chapterCount = (chapterList == null) ? 0 : chapterList.size();

            if (!result.hasMessages() && chapterCount > 0) {
                // The returned result is only used to carry errors; the chapter rows stay in
                // chapterList.
                result = loadChapterItems(connection, languageId, userCode, result, true);
            }
            if (!result.hasMessages()) {
                StringBuffer groupQuery = new StringBuffer();

                // Group rows are padded with constants in the unused columns and ordered by parent
                // group and position.
                groupQuery.append("SELECT -1,vManualGroup.fID,vManualGroup.fShortText,tManualGroup_T.fShortText,"
                        + "tManualTree.fParentManualGroup_ID,-1,-1,-1,-1,NULL,0 "
                        + "FROM vManualGroup,tManualGroup_T,tManualTree "
                        + "WHERE vManualGroup.fID=tManualTree.fManualGroup_ID AND vManualGroup.fLanguage_ID=");
                groupQuery.append(languageId);
                groupQuery.append(" AND vManualGroup.fIsDeleted=0");
                groupQuery.append(" AND tManualGroup_T.fID=vManualGroup.fID");
                groupQuery.append(" AND tManualGroup_T.fLanguage_ID=");
                groupQuery.append(super.getLanguageId());
                groupQuery.append(" ORDER BY tManualTree.fParentManualGroup_ID,tManualTree.fPosition");

                result = connection.executeQueryWithMode(groupQuery.toString(), manualSqlFactory, false, true, lock);
            }
            // Goes on when there are group rows or at least one manual; either is enough to build
            // the tree.
            if (!result.hasMessages() && (result.hasData(true) || manualCount > 0)) {

                // The first chapter row starts the first run; manualChapterID_OLD holds the manual
                // id of the run being collected.
                IndexedRow row = (chapterCount > 0 ? (IndexedRow) chapterList.elementAt(0) : null);

                int manualChapterID_OLD = (row == null ? -1 : row.index);

                List childList = new ArrayList();

                if (row != null) {

                    childList.add(row.value);
                }
                // The chapter rows are grouped by manual; each group is attached to its manual
                for (int i = 1; i < chapterCount; i++) {

                    IndexedRow row2 = (IndexedRow) chapterList.elementAt(i);

                    if (row2.index != manualChapterID_OLD) {

                        for (int j = 0; j < manualCount; j++) {

                            NamedLayout dataNode = (NamedLayout) manualList.elementAt(j);

                            if (dataNode.id == manualChapterID_OLD) {

                                buildManualTree(dataNode, childList);
                                break;
                            }

                        }
                        childList = new ArrayList();
                        manualChapterID_OLD = row2.index;
                    }
                    childList.add(row2.value);
                }

                // Attaches the last run, then adds each manual's root node to the result beside
                // the group rows.
                for (int i = 0; i < manualCount; i++) {

                    NamedLayout dataNode = (NamedLayout) manualList.elementAt(i);

                    if (dataNode.id == manualChapterID_OLD) {

                        buildManualTree(dataNode, childList);
                    }

                    TreeNode4 cloneTree = dataNode.getRootNode();

                    // Type 0 manuals get flags 31, all other types 37.
                    cloneTree.flags = (byte) (dataNode.kind == 0 ? 31 : 37);
                    result.addValue((TypedNode) cloneTree);
                }
                TreeBuilder.buildTree(result, null, (byte) 0, (byte) 0);
            }
        }

        // On success the user is set even without a lock, where it is then null.
        if (!result.hasMessages()) {

            result.user = userName;
        }

        return result;
    }

    /**
     * Copies flags onto chapters that reference another object: flags 2 take them from the
     * matching process tree node, flags 7 from the matching document group. A chapter keeps its
     * own flags when no match is found. Returns the process tree result or the input result, so
     * callers use it only to check for messages.
     */
    private Result loadChapterItems(DatabaseConnection connection, int languageId, String userCode, Result result, boolean isSmartQuery) {

        Result result2 = result;
        // A result that already has messages yields no rows, so nothing is loaded and that result
        // is returned.
        Vector chapterList = (result != null && !result.hasMessages() ? result.getRows() : null);
        int chapterCount = chapterList == null ? 0 : chapterList.size();

        if (chapterCount > 0) {
            // The process tree supplies the flags of the process chapters
            result2 = this.chapterLoader.getViewObject(connection, languageId, 0, true, false, false, false, userCode, false);
        }
        if (chapterCount > 0 && !result2.hasMessages()) {

            TreeNode4 pt = (TreeNode4) result2.data;

            Vector chModules = null;
            TypedNode chapter;

            for (int i = 0; i < chapterCount; i++) {
                IndexedRow row;

                // Rows from the all-manuals query are IndexedRow wrappers whose value is the
                // chapter node.
                if (isSmartQuery) {
                    row = (IndexedRow) chapterList.elementAt(i);
                    chapter = (TypedNode) row.value;
                } else {
                    chapter = (TypedNode) chapterList.elementAt(i);
                }
                if (chapter.flags == 2) {
                    TreeNode4 re;

                    // depth holds the id of the referenced object, the same field
                    // insertChapterTree writes into the reference columns.
                    re = pt.findNode(chapter.depth, (byte) -1);

                    if (re != null) {

                        chapter.flags = re.flags;
                    }
                } else if (chapter.flags == 7) {
                    // The document group list is loaded on the first flags 7 chapter and reused;
                    // if its rows come back null the query runs again for the next such chapter.
                    if (chModules == null) {

                        Result rx;
                        rx = this.chapterTreeLoader.execute(connection, languageId, true, false, false);
                        chModules = rx.getRows();
                    }
                    if (chModules != null) {
                        TreeNode4 documentGroup;

                        for (int j = 0; j < chModules.size(); j++) {

                            documentGroup = (TreeNode4) chModules.elementAt(j);

                            if (documentGroup.id == chapter.depth) {

                                chapter.flags = documentGroup.flags;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result2;
    }

    @Override
    public final Result checkLockedObject(DatabaseConnection connection, int rowID, String userCode) {
        return super.getLockInfo(connection, "tManual", rowID, userCode, true);

    }

    /**
     * Counts the uses of a manual: area shapes first, and only when there are none, audits below
     * status 80 that list the manual. The result holds whichever count ran last, e.g. 3 shapes
     * return 3 without querying audits.
     */
    @Override
    public final Result countSets(DatabaseConnection connection, int rowID, int languageId) {
        Result result;
        int tcount;

        result = connection.queryWithCount("SELECT COUNT(*) FROM tAreaShape WHERE fManual_ID=" + rowID);

        tcount = StringUtils.toInt(result.firstValue());

        if (!result.hasMessages() && tcount < 1) {

            result = connection.queryWithCount("SELECT COUNT(*) FROM tAudit,tAuditManual"
                    + " WHERE tAuditManual.fManual_ID=" + rowID
                    + " AND tAuditManual.fAudit_ID=tAudit.fID"
                    + " AND tAudit.fMinAuditStatus_ID<80");

        }
        return result;
    }

    @Override
    public final Result deleteObject(DatabaseConnection connection, int rowID, String userCode) {
        Result result;

        // Lock info for the row: a user on the result means another holder of the lock.
        result = super.getLockInfo(connection, "tManual", rowID, userCode, true);

        // A row locked by another user cannot be deleted
        if (!result.hasMessages() && result.user != null) {

            // The lock holder's name is passed as the message argument and the result type set to
            // 11 so the caller sees why the delete stopped.
            result.data = null;
            super.assignColumn(result, "X1Lock08");
            result.addMessageWithFirstArg(result.user);
            result.type = (byte) 11;
        }
        if (!result.hasMessages()) {
            StringBuffer chapterQuery = new StringBuffer();

            // The chapter ids are read before the tree rows are deleted, since they can only be
            // found through tChapterTree.
            chapterQuery.append("SELECT fChapter_ID");
            chapterQuery.append(" FROM tChapterTree");
            chapterQuery.append(" WHERE fManual_ID=");
            chapterQuery.append(rowID);

            result = connection.queryList(chapterQuery.toString());
        }
        if (!result.hasMessages()) {

            Vector chapterIDs = result.getRows();
            int chapterCount = (chapterIDs == null) ? 0 : chapterIDs.size();

            // Synchronizing on this DAO keeps the auto-commit switch and the three deletes of one
            // call together against other calls on the same object.
            synchronized (this) {
                connection.setAutoCommit(false);

                // With no chapters the tree delete is skipped and result stays the message-free id
                // query, so the manual delete still runs.
                if (chapterCount > 0) {

                    // delete the chapter tree first.
                    result = connection.execute2("DELETE FROM tChapterTree WHERE fManual_ID=" + rowID, true);
                }
                if (!result.hasMessages()) {

                    for (int i = 0; i < chapterCount; i++) {

                        result = AbstractDbObjectStore.deleteRecord(connection, "tChapter", StringUtils.toInt(chapterIDs.elementAt(i)));

                        if (result.hasMessages()) {
                            break;
                        }
                    }
                }
                if (!result.hasMessages()) {

                    result = AbstractDbObjectStore.deleteRecord(connection, "tManual", rowID);

                }
                // Any failure in tree, chapter or manual deletion rolls back all of them;
                // auto-commit is turned back on in both cases.
                if (result.hasMessages()) {

                    connection.rollback();

                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            }
        }

        return result;
    }

    @Override
    public final Result getAllObjects(DatabaseConnection connection, int languageId, String userCode, boolean exactMatch, int maxCount) {
        Result result2;

        if (userCode != null) {
            int flags;

            StringBuffer handler;

            result2 = super.lookupUser(connection, userCode, false, false);

            String encryptedUserID;

            // On a failed lookup the value is null, which selects the released-only case, but the
            // failing lookup result is returned without querying.
            encryptedUserID = result2.hasMessages() ? null : StringUtils.toStringOrEmpty(result2.firstValue());

            // Only released manuals unless the 14th character of the user value is at least '2'
            flags = ((encryptedUserID == null || encryptedUserID.length() < 14 || encryptedUserID.charAt(13) < '2') ? 1 : 0);

            if (!result2.hasMessages()) {
                if (flags != 0) {
                    handler = new StringBuffer();

                    handler.append(readColumn(languageId, -1));

                    handler.append(" AND vManual.fIsReleased=1 ORDER BY vManual.fShortText");
                    result2 = connection.executeQueryWithMode(handler.toString(), this, false, false, false);

                    if (!result2.hasMessages()) {
                        // The mapped NamedLayout rows are wrapped in a ChildList, sorted by short
                        // text through the query.
                        result2.data = new ChildList(result2.getRowsArray());
                    }
                } else {
                    result2 = super.getAllObjects(connection, languageId, userCode, exactMatch, maxCount);
                }
            }
        } else {
            result2 = super.getAllObjects(connection, languageId, null, exactMatch, maxCount);
        }

        return result2;
    }

    @Override
    protected final String readColumn(int languageID, int manualID) {

        // The select list order here is the column order mapRow reads; manualID -1 or lower leaves
        // out the id filter, and tManual_T is joined in the language from getLanguageId.
        return "SELECT vManual.fID,vManual.fLanguage_ID,tManual_T.fLanguage_ID,vManual.fShortText,tManual_T.fShortText,"
                + "vManual.fLongText,tManual_T.fLongText,vManual.fManualType_ID,vManual.fIsReleased,vManual.fManualGroup_ID,"
                + "vManual.fExportPath FROM vManual,tManual_T WHERE vManual.fLanguage_ID=" + languageID
                + " AND vManual.fID=tManual_T.fID AND tManual_T.fLanguage_ID=" + super.getLanguageId()
                + (manualID > -1 ? (" AND vManual.fID=" + manualID) : "");
    }

    @Override
    protected final String getEntityName() {

        return "Manual";
    }

    @Override
    public final Result getWhereUsed(DatabaseConnection connection, int maxItems, int languageId, int x) {
        String queryFactory, add;

        // 13: area shapes, otherwise audits
        if (x == 13) {
            queryFactory = "";

            add = " AND tAreaShape.fManual_ID=" + maxItems;
        } else {
            queryFactory = ",tAuditManual";

            add = " AND tAudit.fID=tAuditManual.fAudit_ID AND tAuditManual.fManual_ID=" + maxItems;
        }

        return this.itemQueryBuilder.getQuery(connection, SearchResultMapper.buildSelect(languageId, x, queryFactory, "0") + add);
    }

    @Override
    protected final Result insertObject(DatabaseConnection connection, LocalizedEntity e) {

        String s;
        PreparedStatement ps = null;

        Result result;

        NamedLayout m = (NamedLayout) e;

        // Only the manual row is written here; its translations, texts and chapters follow once
        // the generated id is known.
        s = "INSERT INTO tManual (fID,fManualType_ID,fIsReleased,fManualGroup_ID,fPosition,fIsDeleted) VALUES (?,?,?,?,?,0)";

        try {
            ps = connection.prepareStatement(s);

            ps.setInt(2, m.kind);
            ps.setByte(3, (byte) (m.enabled ? 1 : 0));
            ps.setInt(4, m.index);

            // Append after the last position
            ps.setInt(5, StringUtils.toInt(connection.queryList("SELECT MAX(fPosition) FROM tManual WHERE fManualGroup_ID=" + m.index).firstValue()) + 1);

            result = AbstractDbObjectStore.executeStatement(connection, "tManual", ps, s, null);
        } catch (SQLException ex) {
            result = DatabaseConnection.errorResult(0L, s, ex);
        }
        result = AbstractDbObjectStore.closeStatement(ps, result);

        if (!result.hasMessages()) {

            // The generated id is read from the insert result and is needed for the translation
            // rows and for every tree row.
            m.id = StringUtils.toInt(result.data);

            // Translation rows are created first so updateTexts has rows to write into.
            Result itemResult = super.insertTranslations(connection, m.id, "tManual_T");

            if (!itemResult.hasMessages()) {

                itemResult = super.updateTexts(connection, m, "tManual");
            }
            int itemCount = m.getItemCount();

            if (!itemResult.hasMessages() && itemCount > 0) {
                Map idMap;

                PreparedStatement chapterInsert, chapterTreeInsert, textInsert;

                String chapterInsertQuery = "INSERT INTO tChapter (fID,fAbstractDocument_ID,fProcessNode_ID,fSubreport_ID,fProcessMap_ID,fIsText) VALUES (?,?,?,?,?,?)";
                String chapterTreeInsertQuery = "INSERT INTO tChapterTree (fID,fChapter_ID,fParentChapter_ID,fPosition,fManual_ID) VALUES (?,?,?,?,?)";
                String textInsertQuery = "UPDATE tChapter_T SET fText=?,fPath=? WHERE fID=? AND fLanguage_ID=?";

                // Maps each chapter node id to the id of its new tChapter row, so children
                // inserted later can find their parent's row.
                idMap = new HashMap();

                chapterTreeInsert = textInsert = null;

                try {
                    ps = connection.prepareStatement(chapterInsertQuery);
                    chapterTreeInsert = connection.prepareStatement(chapterTreeInsertQuery);
                    // Manual id and language are the same for every chapter, so they are bound
                    // once before the loop.
                    chapterTreeInsert.setInt(5, m.id);

                    textInsert = connection.prepareStatement(textInsertQuery);
                    textInsert.setInt(4, super.getColumnIndex(m.language));
                } catch (SQLException ex) {
                    // On a preparation failure the error goes to result and itemCount 0 skips the
                    // chapter loop.
                    result = DatabaseConnection.errorResult(0L, "", ex);
                    itemCount = 0;
                }
                chapterInsert = ps;

                for (int i = 0; i < itemCount; i++) {

                    // A null items array gives null nodes, which insertChapterTree ignores.
                    TypedNode item = m.items == null ? null : m.items[i];

                    // Top-level chapters pass their index as position and 0 as parent id.
                    itemResult = insertChapterTree(connection, item, chapterInsert, chapterInsertQuery,
                            chapterTreeInsert, chapterTreeInsertQuery, textInsert, textInsertQuery, itemResult,
                            idMap, m.id, null, null,
                            i,
                            0);

                    if (itemResult.hasMessages()) {
                        break;
                    }
                }
                // Statements are closed textInsert first, then chapterTreeInsert, then
                // chapterInsert, each close carrying the result forward.
                itemResult = AbstractDbObjectStore.closeStatement(chapterInsert,
                        AbstractDbObjectStore.closeStatement(chapterTreeInsert,
                                AbstractDbObjectStore.closeStatement(textInsert, itemResult)));

                idMap.clear();
            }

            // A failure in translations, texts or chapters becomes the returned result, and the
            // layout's id is set to -1.
            if (itemResult.hasMessages()) {
                result = itemResult;
                m.id = -1;
            }
        }

        return result;
    }

    public final Result lockObject(DatabaseConnection connection, int rowID, String userCode, boolean firstOption, boolean secondOption) {
        return super.lockRowById(connection, "tManual", rowID, userCode, firstOption, secondOption);
    }

    /**
     * Moves a manual to targetPosition in targetGroupID. Positions passed in count the sub-groups
     * of a group first, so each is reduced by one more than that group's highest sub-group
     * position before use.
     */
    public final Result updateDndData(DatabaseConnection connection, int manualID, int targetGroupID, int targetPosition, int sourceGroupID, int sourcePosition, String userCode) {
        Result result;

        result = super.checkParentExists(connection, "tManualGroup", targetGroupID);
        if (!result.hasMessages()) {
            // One row per group that has sub-groups: its highest position and its id. A group
            // without sub-groups gives no row and keeps offset 0.
            result = connection.query("SELECT MAX(fPosition),fParentManualGroup_ID FROM tManualTree WHERE fParentManualGroup_ID="
                    + targetGroupID + " OR fParentManualGroup_ID=" + sourceGroupID
                    + " GROUP BY fParentManualGroup_ID");
        }
        if (!result.hasMessages()) {
            // Manual positions follow the sub-groups of each group
            int targetGroupOffset = 0;
            int sourceGroupOffset = 0;
            Vector rows = result.getRows();
            int rowCount = rows == null ? 0 : rows.size();

            for (int i = 0; i < rowCount; i++) {
                Vector row = (Vector) rows.elementAt(i);

                if (StringUtils.toInt(row.elementAt(1)) == targetGroupID) {
                    // For example sub-groups at positions 0 to 2 give offset 3, so targetPosition
                    // 5 becomes manual position 2.
                    targetGroupOffset = StringUtils.toInt(row.elementAt(0)) + 1;
                }
                if (StringUtils.toInt(row.elementAt(1)) == sourceGroupID) {
                    sourceGroupOffset = StringUtils.toInt(row.elementAt(0)) + 1;
                }
            }
            synchronized (this) {
                connection.setAutoCommit(false);

                PreparedStatement ps = null;
                // First closes the gap left at the old position in the source group.
                String s = "UPDATE tManual SET fPosition=fPosition-1 WHERE fManualGroup_ID=? AND fPosition>?";
                Result updateResult;

                try {
                    ps = connection.prepareStatement(s);
                    ps.setInt(1, sourceGroupID);
                    ps.setInt(2, sourcePosition - sourceGroupOffset);
                    updateResult = AbstractDbObjectStore.closeStatement(ps, connection.executeUpdateStatement(ps, s, false));

                    if (!updateResult.hasMessages()) {
                        // Then opens a gap at the new position in the target group, before the
                        // manual is written into it.
                        s = "UPDATE tManual SET fPosition=fPosition+1 WHERE fManualGroup_ID=? AND fPosition>=?";
                        ps = connection.prepareStatement(s);
                        ps.setInt(1, targetGroupID);
                        ps.setInt(2, targetPosition - targetGroupOffset);
                        updateResult = AbstractDbObjectStore.closeStatement(ps, connection.executeUpdateStatement(ps, s, false));
                    }
                    if (!updateResult.hasMessages()) {
                        s = "UPDATE tManual SET fManualGroup_ID=?,fPosition=? WHERE fID=?";
                        ps = connection.prepareStatement(s);
                        ps.setInt(1, targetGroupID);
                        ps.setInt(2, targetPosition - targetGroupOffset);
                        ps.setInt(3, manualID);
                        updateResult = connection.executeUpdateStatement(ps, s, true);
                    }
                } catch (SQLException ex) {
                    updateResult = DatabaseConnection.errorResult(0L, s, ex);
                }
                // The last statement is closed here; the first two were closed right after they
                // ran.
                result = AbstractDbObjectStore.closeStatement(ps, updateResult);

                if (result.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            }
        }
        return result;
    }

    @Override
    protected final Result saveTexts(DatabaseConnection connection, LocalizedEntity e) {
        Result result;

        // The release flag and type are written before the texts; a failure returns at once
        // without touching the texts.
        result = connection.execute2("UPDATE tManual SET fIsReleased=" + (((NamedLayout) e).enabled ? '1' : '0') + ",fManualType_ID=" + ((NamedLayout) e).kind + " WHERE fID=" + e.id, true);

        if (result.hasMessages()) {
            return result;
        }
        return super.updateTexts(connection, e, "tManual");
    }

    /**
     * Inserts one chapter node and then its children depth first: a tChapter row, its translations
     * and text, and a tChapterTree row linking it to its parent's new id. Each call shares the
     * prepared statements and idMap; the first failure stops the walk and is returned.
     */
    private Result insertChapterTree(DatabaseConnection connection, TypedNode chapter,
            PreparedStatement chapterInsert, String chapterInsertQuery,
            PreparedStatement chapterTreeInsert, String chapterTreeInsertQuery,
            PreparedStatement textInsert, String textInsertQuery,
            Result result, Map idMap,
            int manualID,
            Result extraResult, Result otherResult,
            int parentPosition, int parentID) {

        int chapterID;

        if (chapter != null) {
            try {
                byte nodeKind = chapter.kind;
                int nodeID = chapter.depth;

                // The referenced object goes to the column of its kind, the others get -1
                AbstractDbObjectStore.setIntParam(chapterInsert, (nodeKind == 1 ? nodeID : -1), 2);
                AbstractDbObjectStore.setIntParam(chapterInsert, (nodeKind == 2 ? nodeID : -1), 3);
                AbstractDbObjectStore.setIntParam(chapterInsert, (nodeKind == 3 ? nodeID : -1), 4);
                AbstractDbObjectStore.setIntParam(chapterInsert, (nodeKind == 4 ? nodeID : -1), 5);

                // Kind 43 marks a text chapter.
                chapterInsert.setByte(6, (byte) (nodeKind == 43 ? 1 : 0));

                Result insertResult = AbstractDbObjectStore.executeStatement(connection, "tChapter", chapterInsert, chapterInsertQuery, null);
                chapterID = StringUtils.toInt(insertResult.firstValue());

                if (insertResult.hasMessages()) {
                    result = insertResult;
                } else {

                    // Recorded before the children are inserted so each child's lookup of its
                    // parent id finds this row.
                    idMap.put(ExceptionFactory.getInstance().box(chapter.id), ExceptionFactory.getInstance().box(chapterID));
                    result = super.insertTranslations(connection, chapterID, "tChapter_T");

                }
                if (!result.hasMessages()) {

                    // The node's string form is stored as the text and its caption as the path.
                    AbstractDbObjectStore.setStringParam(textInsert, chapter.toString(), 1);
                    AbstractDbObjectStore.setTextParam(textInsert, chapter.caption, 2);
                    textInsert.setInt(3, chapterID);

                    result = connection.executeUpdateStatement(textInsert, textInsertQuery, true);

                }
                if (!result.hasMessages()) {

                    // A parent id without an entry, such as 0 for top-level chapters, is clamped
                    // to at least 0.
                    int mappedParentID = Math.max(0, StringUtils.toInt(idMap.get(ExceptionFactory.getInstance().box(parentID))));

                    chapterTreeInsert.setInt(2, chapterID);
                    chapterTreeInsert.setInt(3, mappedParentID);
                    chapterTreeInsert.setInt(4, parentPosition);

                    Result treeResult = AbstractDbObjectStore.executeStatement(connection, "tChapterTree", chapterTreeInsert, chapterTreeInsertQuery, null);
                    if (treeResult.hasMessages()) {
                        result = treeResult;
                    }
                }
                if (!result.hasMessages()) {

                    // Each child's position is its index among its siblings and its parent is this
                    // node's id.
                    for (int i = 0; i < chapter.childCount(); i++) {

                        result = insertChapterTree(connection,
                                (TypedNode) chapter.children[i],
                                chapterInsert, chapterInsertQuery, chapterTreeInsert,
                                chapterTreeInsertQuery, textInsert, textInsertQuery, result, idMap,
                                manualID, null, null,
                                i, chapter.id);
                        if (result.hasMessages()) {
                            return result;
                        }
                    }
                }
            } catch (SQLException ex) {
                result = DatabaseConnection.errorResult(0L, "", ex);
            }
        }
        return result;
    }

    /**
     * Links a flat node list into trees for one manual: position holds the parent's node id, with
     * 0 for top level. Nodes are indexed by id first, so a parent may appear after its child in
     * the list.
     */
    private static void buildManualTree(NamedLayout manualEntry, List nodes) {
        // Link the nodes to a tree structure
        int nodeCount = nodes == null ? 0 : nodes.size();

        Map idToNode = new HashMap();

        for (int i = 0; i < nodeCount; i++) {

            TreeNode4 node = (TypedNode) nodes.get(i);

            idToNode.put(ExceptionFactory.getInstance().box(node.id), node);

        }

        TypedNode parentNode;

        for (int i = 0; i < nodeCount; i++) {

            TreeNode4 node = (TypedNode) nodes.get(i);

            if (node.position != 0) {
                parentNode = (TypedNode) idToNode.get(ExceptionFactory.getInstance().box(node.position));

                // A node whose parent is not in the list is logged and left out, since it is
                // neither linked nor top level.
                if (parentNode == null) {

                    Logger2.getInstance().logMessage(
                            "Could not found a parent with id: "
                            + node.position + "! My id is: "
                            + node.id + " and my type is: "
                            + node.flags, 4);
                } else {
                    parentNode.insertChild(node, -1);
                }
            }
        }

        // Nodes without a parent are the top-level chapters of the manual
        for (int i = 0; i < nodeCount; i++) {

            TypedNode node = (TypedNode) nodes.get(i);

            if (node.position == 0) {
                manualEntry.addItem(node);
            }
        }
    }

}
