/*
 * Loads, saves, deletes, locks and reorders process maps kept in tProcessMap and in dependent
 * tables for columns, areas, shapes, shape sequences, area sequences and regions, most of them
 * with per-language text tables. Reading goes through getObject or readColumn, whose nine columns
 * mapRow turns into a GridSection. When complete is set, mapRow fills that map stage by stage, and
 * most stages run only while the shared Result holds no messages. Texts in other languages are
 * passed to forEachGroup with field indexes that match the branches of onVisit and onVisitPair.
 * Saving and deleting run in synchronized blocks with auto-commit off. They rewrite a map's
 * dependent rows through deleteAreas followed by saveContents, then commit or roll back as one
 * unit.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>
 * DataPerformer to process requests of entity ProcessMap
 * </p>
 */
public final class ProcessMapDao extends AbstractDbObjectStore {

    /**
     * Dao to handle areas within the map
     */
    private final AreaTable columnDao;

    /**
     * Loader for language-dependant columns
     */
    private final FlaggedColumnLoader textLoader;

    /**
     * Mapper for criteria search
     */
    private final SearchResultMapper queryBuilder;

    /**
     * Creates a new instance of ProcessMapDao
     */
    public ProcessMapDao(final LanguageSettings context, final SearchResultMapper queryBuilder, final boolean useEntries) {
        super(context);
        // The area table gets the same language settings and the useEntries flag; that flag is
        // handed on only to it. It loads areas in mapRow and writes them in saveContents.
        this.columnDao = new AreaTable(context, useEntries);
        // One loader instance is the row mapper for every other-language text query in mapRow:
        // area shape texts, shape sequence criteria, area sequence criteria and region names.
        this.textLoader = new FlaggedColumnLoader(context, null, "");
        // Kept only for getWhereUsed, which runs the built search command through it.
        this.queryBuilder = queryBuilder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object mapRow(final DatabaseConnection conn, final ResultSet rs, final boolean nested, final boolean complete,
            final boolean ignoreAccess)
    throws SQLException {
        // read process map
        final int id = rs.getInt(1);
        // Column 2 is fLanguage_ID in the selects of getObject and readColumn. So groupId holds
        // the row's language here. Later queries join on it with = for primary-language texts and
        // with <> for translations.
        final int groupId = rs.getInt(2);
        // Indexes follow the select list of getObject and readColumn: 3 fName, 4 fView, 5
        // fColumnCount, 6 fZoomFactor, 7 fIsReleased, 8 fProcessMapGroup_ID, 9 fExportPath.
        // fIsReleased becomes true only for the value 1.
        final GridSection map = new GridSection(id, super.readString(rs, 3, false), getColumnName(groupId),
                rs.getInt(7) == 1, 0, null);
        map.defaultLanguage = getLanguageCode();
        map.setView(rs.getInt(4));
        map.setColumnCount(rs.getInt(5));
        map.setZoom(rs.getInt(6));
        map.setGroupId(rs.getInt(8));
        map.exportPath = super.readString(rs, 9, false);
        // Without complete, only the master fields above are set and the map is returned as is.
        // Columns, areas, sequences, regions and translations load only when complete is true, and
        // resetChanged is called only on that path.
        if (complete) {
            // Widths are read in fPosition order. saveContents writes positions 1..n in array
            // order, so row i here matches columnSizes[i] there.
            Result result = conn.queryList("SELECT fScaleFactor FROM tProcessMapColumn WHERE fProcessMap_ID="
                    + id + " ORDER BY fPosition");
            // If the width query fails, areas are not loaded and the failing result is carried on.
            // Later stages see its messages and skip their work, and the method finally throws.
            if (!result.hasMessages()) {
                final Vector scaleFactors = result.getRows();
                final int fCnt = scaleFactors == null ? 0 : scaleFactors.size();
                // The size array is resized to the number of stored rows before filling, so each
                // index 0..fCnt-1 below has a slot; no rows gives a resize to 0.
                map.resizeColumnSizes(fCnt);
                for (int i = 0; i < fCnt; i++) {
                    map.setColumnSize(i, StringUtils.toDouble(scaleFactors.elementAt(i)));
                }
                // areas
                result = this.columnDao.loadAreas(conn, map, ignoreAccess);
            }
            // The lookup is built after loadAreas, so it covers the shapes just loaded. Below,
            // getInPort is called with positions 0..size-1, while getOutPort is called with shape
            // ids taken from query rows.
            final ItemCollection lookup = new ItemCollection(map);
            int nodeCount = lookup.size();
            // When hasMultiColumns is false, every other-language query below is skipped, and only
            // texts of the row's own language reach the map.
            final boolean showTexts = hasMultiColumns();
            if (!result.hasMessages() && nodeCount > 0 && showTexts) {
                // Reads the shape texts of every language except the row's own, which is excluded
                // with <>. The shared text loader maps the rows.
                result = conn.executeQueryWithMode("SELECT tAreaShape_T.fID,"
                        + "tAreaShape_T.fLanguage_ID,"
                        + "tAreaShape_T.fText"
                        + " FROM tAreaShape_T,tAreaShape,tArea"
                        + " WHERE tAreaShape_T.fID=tAreaShape.fID"
                        + " AND tAreaShape.fArea_ID=tArea.fID"
                        + " AND tArea.fProcessMap_ID=" + id
                        + " AND tAreaShape_T.fLanguage_ID<>" + groupId,
                        this.textLoader, false, false, ignoreAccess);
            }
            // foreign
            if (result.hasMessages()) {
                // On an error, nodeCount drops to 0, so the counting loop below touches no node.
                nodeCount = 0;
            } else if (nodeCount > 0 && showTexts) {
                // Field index 0 selects the DataItem branch of onVisit and onVisitPair, which
                // attach these texts to the shapes in the lookup.
                super.forEachGroup(result, lookup, 0);
            }
            // count linked activities
            int sub = 0;
            // sub counts the nodes of type 1. It is then reduced once per row of the process
            // query, and whatever remains decides whether the node query runs. Example: four
            // type-1 nodes and three process rows leave sub at 1.
            for (int i = 0; i < nodeCount; i++) {
                final DataItem node = (DataItem) lookup.getInPort(i);
                if (node.type == 1) {
                    sub++;
                }
            }
            // visibility of activities linked to processes
            if (sub > 0) {
                // GROUP BY with MIN folds all processes joined to one shape into a single row, so
                // each shape is updated at most once here.
                result = conn.query("SELECT tAreaShape.fID,MIN(qProcess.fIsDeleted)"
                        + " FROM qProcess,tAreaShape,tArea"
                        + " WHERE qProcess.fProcessNode_ID=tAreaShape.fProcessNode_ID"
                        + " AND tAreaShape.fArea_ID=tArea.fID"
                        + " AND tArea.fProcessMap_ID=" + id
                        + " GROUP BY tAreaShape.fID");
                // A failed query yields no rows here; its messages stay in result and stop the
                // later stages.
                final Vector actives = result.hasMessages() ? null : result.getRows();
                final int aCnt = actives == null ? 0 : actives.size();
                for (int i = 0; i < aCnt; i++) {
                    final Vector active = (Vector) actives.elementAt(i);
                    final DataItem node = (DataItem) lookup.getOutPort(StringUtils.toInt(active.elementAt(0)));
                    // The node is visible only when the smallest fIsDeleted among its joined
                    // processes is exactly 1.
                    node.setVisible(StringUtils.toInt(active.elementAt(1)) == 1);
                    sub--;
                }
            }
            // resolve obsolete activities (resulting from linked process)
            if (!result.hasMessages() && sub > 0) {
                // Runs only if some type-1 nodes got no row above. Every shape of this map joined
                // to vProcessNode is then changed to type 2, keeping its width. Its visibility
                // follows whether fIsDeleted equals 1.
                result = conn.query("SELECT tAreaShape.fID,vProcessNode.fIsDeleted"
                        + " FROM vProcessNode,tAreaShape,tArea"
                        + " WHERE vProcessNode.fID=tAreaShape.fProcessNode_ID"
                        + " AND tAreaShape.fArea_ID=tArea.fID"
                        + " AND tArea.fProcessMap_ID=" + id);
                final Vector links = result.hasMessages() ? null : result.getRows();
                final int lCnt = links == null ? 0 : links.size();
                for (int i = 0; i < lCnt; i++) {
                    final Vector link = (Vector) links.elementAt(i);
                    final DataItem node = (DataItem) lookup.getOutPort(StringUtils.toInt(link.elementAt(0)));
                    node.setWidthAndType(node.width, (byte) 2);
                    node.setVisible(StringUtils.toInt(link.elementAt(1)) == 1);
                }
            }
            // translations get separated when loading sequences
            // arc activities
            if (!result.hasMessages()) {
                // Shape sequences are resolved against the lookup, so their end points refer to
                // the shape objects loaded above. Only criteria in the row's own language come
                // with this query.
                final ActivitySequenceLoader shapeSequenceLoader = new ActivitySequenceLoader(this.source, lookup);
                result = conn.executeQueryWithMode("SELECT tAreaShapeSequence.fID,"
                        + "tAreaShapeSequence.fFromAreaShape_ID,"
                        + "tAreaShapeSequence.fToAreaShape_ID,"
                        + "tAreaShapeSequence.fFromPosition,"
                        + "tAreaShapeSequence.fToPosition,"
                        + "tAreaShapeSequence.fDistance,"
                        + "tAreaShapeSequence.fColor,"
                        + "tAreaShapeSequence.fWidth,"
                        + "tAreaShapeSequence.fFont,"
                        + "tAreaShapeSequence.fTextColor,"
                        + "tAreaShapeSequence.fProbability,"
                        + "tAreaShapeSequence.fIsEnd,"
                        + "tAreaShapeSequence.fIsStart,"
                        + "tAreaShapeSequence_T.fCriteria"
                        + " FROM tArea,tAreaShape,tAreaShapeSequence,tAreaShapeSequence_T"
                        + " WHERE tArea.fProcessMap_ID=" + id
                        + " AND tArea.fID=tAreaShape.fArea_ID"
                        + " AND tAreaShape.fID=tAreaShapeSequence.fFromAreaShape_ID"
                        + " AND tAreaShapeSequence.fID=tAreaShapeSequence_T.fID"
                        + " AND tAreaShapeSequence_T.fLanguage_ID=" + groupId,
                        shapeSequenceLoader, false, false, ignoreAccess);
                // The loader's reference to its port map is dropped once the query has run.
                shapeSequenceLoader.portMap = null;
            }
            // Each row produced by the loader is a Transition and is added as an item of the map;
            // after a failed query none are added.
            final Vector shapeSequences = result.hasMessages() ? null : result.getRows();
            final int shapeSequenceCount = shapeSequences == null ? 0 : shapeSequences.size();
            for (int i = 0; i < shapeSequenceCount; i++) {
                map.addItem((Transition) shapeSequences.elementAt(i));
            }
            // After a failed query the count is 0, so this branch needs no separate error check.
            if (shapeSequenceCount > 0 && showTexts) {
                result = conn.executeQueryWithMode("SELECT tAreaShapeSequence.fID,"
                        + "tAreaShapeSequence_T.fLanguage_ID,"
                        + "tAreaShapeSequence_T.fCriteria"
                        + " FROM tArea,tAreaShape,tAreaShapeSequence,tAreaShapeSequence_T"
                        + " WHERE tArea.fProcessMap_ID=" + id
                        + " AND tArea.fID=tAreaShape.fArea_ID"
                        + " AND tAreaShape.fID=tAreaShapeSequence.fFromAreaShape_ID"
                        + " AND tAreaShapeSequence.fID=tAreaShapeSequence_T.fID"
                        + " AND tAreaShapeSequence_T.fLanguage_ID<>" + groupId,
                        this.textLoader, false, false, ignoreAccess);
            }
            if (shapeSequenceCount > 0 && showTexts && !result.hasMessages()) {
                // Field index 2 selects the Transition branch, which fills the condition of each
                // shape sequence.
                super.forEachGroup(result, map, 2);
            }
            // sequence lines
            if (!result.hasMessages()) {
                // Area sequences are resolved against the map rather than the shape lookup. They
                // go into the map's transitions, and field index 3 later targets them.
                final ActivitySequenceLoader sequenceLoader = new ActivitySequenceLoader(this.source, map);
                result = conn.executeQueryWithMode("SELECT tAreaSequence.fID,"
                        + "tAreaSequence.fFromArea_ID,"
                        + "tAreaSequence.fToArea_ID,"
                        + "tAreaSequence.fFromPosition,"
                        + "tAreaSequence.fToPosition,"
                        + "tAreaSequence.fDistance,"
                        + "tAreaSequence.fColor,"
                        + "tAreaSequence.fWidth,"
                        + "tAreaSequence.fFont,"
                        + "tAreaSequence.fTextColor,"
                        + "tAreaSequence.fProbability,"
                        + "tAreaSequence.fIsEnd,"
                        + "tAreaSequence.fIsStart,"
                        + "tAreaSequence_T.fCriteria"
                        + " FROM tArea,tAreaSequence,tAreaSequence_T"
                        + " WHERE tArea.fProcessMap_ID=" + id
                        + " AND tArea.fID=tAreaSequence.fFromArea_ID"
                        + " AND tAreaSequence.fID=tAreaSequence_T.fID"
                        + " AND tAreaSequence_T.fLanguage_ID=" + groupId,
                        sequenceLoader, false, false, ignoreAccess);
                sequenceLoader.portMap = null;
            }
            final Vector sequences = result.hasMessages() ? null : result.getRows();
            final int sequenceCount = sequences == null ? 0 : sequences.size();
            for (int i = 0; i < sequenceCount; i++) {
                map.addTransition((Transition) sequences.elementAt(i));
            }
            if (sequenceCount > 0 && showTexts) {
                result = conn.executeQueryWithMode("SELECT tAreaSequence.fID,"
                        + "tAreaSequence_T.fLanguage_ID,"
                        + "tAreaSequence_T.fCriteria"
                        + " FROM tArea,tAreaSequence,tAreaSequence_T"
                        + " WHERE tArea.fProcessMap_ID=" + id
                        + " AND tArea.fID=tAreaSequence.fFromArea_ID"
                        + " AND tAreaSequence.fID=tAreaSequence_T.fID"
                        + " AND tAreaSequence_T.fLanguage_ID<>" + groupId,
                        this.textLoader, false, false, ignoreAccess);
            }
            if (sequenceCount > 0 && showTexts && !result.hasMessages()) {
                super.forEachGroup(result, map, 3);
            }
            // regions
            if (!result.hasMessages()) {
                // Regions come from vRegion in the row's language, restricted to those whose first
                // area belongs to this map.
                final PartOfProcessLoader regionLoader = new PartOfProcessLoader(this.source, map);
                result = conn.executeQueryWithMode("SELECT vRegion.fID,"
                        + "vRegion.fName,"
                        + "vRegion.fFirstArea_ID,"
                        + "vRegion.fLastArea_ID,"
                        + "vRegion.fTextColor,"
                        + "vRegion.fFont,"
                        + "vRegion.fRulePosition,"
                        + "vRegion.fScaleFactor"
                        + " FROM vRegion,tArea"
                        + " WHERE vRegion.fFirstArea_ID=tArea.fID"
                        + " AND tArea.fProcessMap_ID=" + id
                        + " AND vRegion.fLanguage_ID=" + groupId,
                        regionLoader, false, false, ignoreAccess);
                regionLoader.lookup = null;
            }
            final Vector regions = result.hasMessages() ? null : result.getRows();
            final int regionCount = regions == null ? 0 : regions.size();
            // allocateParts is called with the region count, including 0, before map.parts is
            // filled at indexes 0..regionCount-1.
            map.allocateParts(regionCount);
            for (int i = 0; i < regionCount; i++) {
                final FlowLink region = (FlowLink) regions.elementAt(i);
                map.parts[i] = region;
            }
            // region translations
            if (regionCount > 0 && showTexts) {
                result = conn.executeQueryWithMode("SELECT tRegion_T.fID,"
                        + "tRegion_T.fLanguage_ID,"
                        + "tRegion_T.fName"
                        + " FROM tRegion_T,tRegion,tArea"
                        + " WHERE tRegion_T.fID=tRegion.fID"
                        + " AND tRegion.fFirstArea_ID=tArea.fID"
                        + " AND tArea.fProcessMap_ID=" + id
                        + " AND tRegion_T.fLanguage_ID<>" + groupId,
                        this.textLoader, false, false, ignoreAccess);
            }
            if (regionCount > 0 && showTexts && !result.hasMessages()) {
                // Field index 4 selects the FlowLink branch, which stores region names in each
                // region's attachment.
                super.forEachGroup(result, map, 4);
            }
            // multilingual resources
            if (showTexts && !result.hasMessages()) {
                // The map's own name in every other language is read last. Whether it runs depends
                // on the result left by the region stages.
                result = conn.query("SELECT fLanguage_ID,fName FROM vProcessMap"
                        + " WHERE fID=" + id
                        + " AND fLanguage_ID<>" + groupId);
            }
            if (showTexts && !result.hasMessages()) {
                try {
                    // A failure while reading this set is only logged. The map is still returned,
                    // without its name translations.
                    map.translations = super.readTranslationSet(result, 1);
                } catch (final SQLException x) {
                    Logger2.getInstance().logThrowable(x, 4);
                }
            }
            // The lookup's items are cleared on both the return path and the throw path below.
            lookup.items = null;
            if (result.hasMessages()) {
                // Any messages left by the stages above become one SQLException, joined by
                // StringUtils.joinWithBr.
                throw new SQLException(StringUtils.joinWithBr(result.messages));
            }
            // Reached only after a full, error-free load, so the returned map starts with no
            // pending changes.
            map.resetChanged();
        }
        return map;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result getObject(final DatabaseConnection connection, final int groupId, final int id, final String user,
            final String key, final boolean ignoreAccess) {
        // Selects one map in one language, with the nine columns that mapRow reads by index. This
        // DAO is passed in as the row mapper.
        return connection.executeQueryWithMode("SELECT fID,fLanguage_ID,fName,fView,fColumnCount,fZoomFactor,fIsReleased,fProcessMapGroup_ID,fExportPath"
                + " FROM vProcessMap"
                + " WHERE fID=" + id
                + " AND fLanguage_ID=" + groupId,
                this, true, false, ignoreAccess);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result getSpecificData(final DatabaseConnection connection, final String[] params, final boolean writeLock) {
        // At least three parameters are needed. params[0] goes through getColumnIndex to a
        // language index, params[1] is the map id, and the last entry is the lock key. Example:
        // {lang, "12", key} loads map 12, while two entries fail with X6Param01. Only the first,
        // second and last entries are read.
        Result result;
        final int paramCount = params == null ? 0 : params.length;
        if (paramCount <= 2) {
            result = super.failWithCode("X6Param01");
        } else {
            final int groupId = getColumnIndex(params[0]);
            final int id = StringUtils.toInt((Object) params[1]);
            final String key = params[paramCount - 1];
            if (writeLock) {
                // With writeLock, the row is locked before loading. The user reported by the lock
                // is copied onto the load result, and access checks are skipped only when no user
                // came back.
                result = super.lockRowById(connection, "tProcessMap", id, key, false, false);
                if (!result.hasMessages()) {
                    final String user = result.user;
                    result = getObject(connection, groupId, id, null, key, user == null);
                    result.user = user;
                }
            } else {
                result = getObject(connection, groupId, id, null, key, false);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result saveObject(final DatabaseConnection connection, final Persistable item) {
        // Only GridSection items are handled here; anything else goes to the inherited saveObject.
        // A negative id marks a new map to insert, and any other id an existing map whose contents
        // are rewritten.
        Result result;
        if (item instanceof GridSection) {
            final GridSection map = (GridSection) item;
            int mapId = map.id;
            // The map's language becomes the index written as fLanguage_ID for every
            // primary-language text row below.
            final int groupId = getColumnIndex(map.language);
            // note both mapId and result.data catch identifier
            if (mapId < 0) { // feed new
                PreparedStatement statement = null;
                // fID, parameter 1, is not bound here. The new identifier is read back from the
                // data of the result that executeStatement returns. fIsDeleted is always inserted
                // as 0.
                final String createSql = "INSERT INTO tProcessMap"
                    + " (fID,fColumnCount,fView,fZoomFactor,fIsReleased,fProcessMapGroup_ID,fPosition,fIsDeleted)"
                    + " VALUES (?,?,?,?,?,?,?,0)";
                // force toplevel in case user didn't select a group
                final int parentId = Math.max(0, map.groupId);
                // Holding this instance's lock with auto-commit off keeps the position read and
                // all inserts in one transaction. It also stops other synchronized calls on this
                // same DAO from running at the same time.
                synchronized (this) {
                    connection.setAutoCommit(false);
                    try {
                        statement = connection.prepareStatement(createSql);
                        statement.setInt(2, map.columnCount);
                        statement.setInt(3, map.viewFlags);
                        statement.setDouble(4, map.zoom);
                        statement.setByte(5, map.released ? (byte) 1 : (byte) 0);
                        statement.setInt(6, parentId);
                        // position within group
                        final int maxPosition = StringUtils.toInt(connection
                                .queryList("SELECT MAX(fPosition) FROM tProcessMap"
                                + " WHERE fProcessMapGroup_ID=" + parentId).firstValue());
                        // The new map is appended after the last one in its group. Example: a
                        // group holding positions 1 to 4 gives the new map position 5.
                        statement.setInt(7, maxPosition + 1);
                        result = AbstractDbObjectStore.executeStatement(connection, "tProcessMap", statement, createSql, null);
                        if (!result.hasMessages()) {
                            mapId = StringUtils.toInt(result.data);
                            // Text rows for the new id are created before saveContents runs.
                            // saveContents writes names with UPDATE statements on tProcessMap_T,
                            // which change only rows that already exist.
                            result = super.insertTranslations(connection, mapId, "tProcessMap_T");
                        }
                        if (!result.hasMessages()) {
                            result = saveContents(connection, map, mapId, groupId);
                        }
                    } catch (final SQLException x) {
                        // A thrown SQLException becomes an error result, so the close and the
                        // rollback below still run.
                        result = DatabaseConnection.errorResult(0L, "", x);
                    }
                    result = AbstractDbObjectStore.closeStatement(statement, result);
                    if (result.hasMessages()) {
                        connection.rollback();
                    } else {
                        connection.commit();
                        // result.data carries the boxed id of the new map only after a successful
                        // commit.
                        result.data = ExceptionFactory.getInstance().box(mapId);
                    }
                    connection.setAutoCommit(true);
                } // end of synchronized
            } else { // store existing
                // The map must already exist in the requested language. Otherwise message X6Mapp02
                // with the id and type 21 is returned, and nothing is written.
                result = connection.queryList("SELECT fID FROM vProcessMap"
                        + " WHERE fID=" + mapId
                        + " AND fLanguage_ID=" + groupId);
                if (!result.hasMessages()) {
                    if (!result.hasData(true)) {
                        // map not found for process/language
                        result = new Result();
                        result.addMessageAndPlaceholder("Process with id: %1 doesn't exist in the database!", "X6Mapp02");
                        result.addMessageWithFirstArg(String.valueOf(mapId));
                        result.type = (byte) 21;
                    } else {
                        synchronized (this) {
                            connection.setAutoCommit(false);
                            // Existing content is replaced, not merged. deleteAreas removes the
                            // map's area-related and column rows, then saveContents writes the
                            // current state again within the same transaction.
                            result = deleteAreas(connection, mapId);
                            if (!result.hasMessages()) {
                                try {
                                    result = saveContents(connection, map, mapId, groupId);
                                } catch (final SQLException x) {
                                    result = DatabaseConnection.errorResult(0L, "", x);
                                }
                            }
                            if (result.hasMessages()) {
                                connection.rollback();
                            } else {
                                connection.commit();
                                result.data = ExceptionFactory.getInstance().box(mapId);
                            }
                            connection.setAutoCommit(true);
                        } // end of synchronized
                    }
                }
            }
        } else {
            result = super.saveObject(connection, item);
        }
        return result;
    }

    /**
     * Finds out wether shapes or chapters have been assigned to this map
     * @param connection The connection to retrieve data
     * @param groupId The identifier of the map
     * @param id Not used
     * @return Result with collection data
     */
    public final Result countSets(final DatabaseConnection connection, final int groupId, final int id) {
        // groupId carries the map id here. Example: a map with 3 shapes returns data 3 without
        // looking at chapters. With no shapes and 2 chapters it returns 2. A nonzero count
        // therefore means at least one shape or chapter refers to the map.
        Result result;
        // any shapes
        final String countSql = "SELECT COUNT(*) FROM tAreaShape WHERE fProcessMap_ID=";
        result = connection.queryWithCount(countSql + groupId);
        // no shapes, chapters could link this map
        if (!result.hasMessages()) {
            if (StringUtils.toInt(result.data) < 1) {
                result = connection.queryWithCount("SELECT COUNT(*) FROM tChapter WHERE fProcessMap_ID=" + groupId);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result deleteObject(final DatabaseConnection connection, final int groupId, final String key) {
        // groupId is the map id. A map locked by some user is refused with message X1Lock09 naming
        // that user and type 11; result.data is cleared first.
        Result result;
        result = super.getLockInfo(connection, "tProcessMap", groupId, key, true);
        if (!result.hasMessages() && result.user != null) {
            result.data = null;
            super.assignColumn(result, "X1Lock09");
            result.addMessageWithFirstArg(result.user);
            result.type = (byte) 11;
        }
        if (!result.hasMessages()) {
            synchronized (this) {
                connection.setAutoCommit(false);
                // Dependent rows go before the tProcessMap row itself. All of it is one
                // transaction that rolls back if any step leaves messages.
                result = deleteAreas(connection, groupId);
                if (!result.hasMessages()) {
                    result = AbstractDbObjectStore.deleteRecord(connection, "tProcessMap", groupId);
                }
                if (result.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            } // end of synchronized
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result getAllObjects(final DatabaseConnection connection, final int groupId, final String currentUser,
            final boolean tree, final int sorting) {
        // Without a user, the inherited listing runs. With a user, the role's first character
        // decides. '2' or higher lists through the inherited method, and anything lower, or an
        // empty role, lists only released maps of the language, ordered by name. Example: role "1"
        // sees released maps only, role "3" sees all.
        Result result;
        if (currentUser == null) {
            result = super.getAllObjects(connection, groupId, null, tree, sorting);
        } else {
            // read user role, escalate if necessary
            result = super.lookupUser(connection, currentUser, false, false);
            // If the user lookup fails, role is null and the lookup's error result is returned
            // unchanged.
            final String role = result.hasMessages() ? null : StringUtils.toStringOrEmpty(result.firstValue());
            final boolean withAll = role != null
                    && role.length() >= 1 && role.charAt(0) >= '2';
            if (!result.hasMessages()) {
                if (!withAll) {
                    // readColumn with id -1 gives the language-wide select, to which the released
                    // filter and the name ordering are appended. This DAO then maps each row.
                    final StringBuffer cmd = new StringBuffer(readColumn(groupId, -1));
                    cmd.append(" AND fIsReleased=1");
                    cmd.append(" ORDER BY fName");
                    result = connection.executeQueryWithMode(cmd.toString(), this, false, false, false);
                    if (!result.hasMessages()) {
                        final ChildList fChildList = new ChildList(result.getRowsArray());
                        result.data = fChildList;
                    }
                } else {
                    result = super.getAllObjects(connection, groupId, currentUser, tree, sorting);
                }
            }
        } // end of user specified
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String readColumn(final int groupId, final int id) {
        // The select list must keep this order, because mapRow reads the columns by position 1 to
        // 9. An id of -1 or below selects every map of the language; any other id adds an fID
        // filter.
        final StringBuffer q = new StringBuffer("SELECT fID,fLanguage_ID,fName,fView,fColumnCount,fZoomFactor,fIsReleased,fProcessMapGroup_ID,fExportPath");
        q.append(" FROM vProcessMap");
        q.append(" WHERE fLanguage_ID=").append(groupId);
        if (id > -1) {
            q.append(" AND fID=").append(id);
        }
        return q.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getEntityName() {
        // The fixed entity name of this store.
        return "ProcessMap";
    }

    /**
     * Fetches use cases that link this artifact
     * @param connection The connection to retrieve data
     * @param groupId The identifier of the map
     * @param id The identifier of the artifact
     * @param entity The type of linking entity
     * @return Result with Vector of keys
     */
    public final Result getWhereUsed(final DatabaseConnection connection, final int groupId, final int id, final int entity) {
        final String where;
        // Entity 20 limits the built search to chapters of this map, and any other entity limits
        // it to its area shapes. The limit is appended as an AND clause to the command from
        // buildSelect.
        if (entity == 20) {
            where = " AND vChapter.fProcessMap_ID=" + groupId;
        } else {
            where = " AND tAreaShape.fProcessMap_ID=" + groupId;
        }
        final String cmd = SearchResultMapper.buildSelect(id, entity, "", "0") + where;
        return queryBuilder.getQuery(connection, cmd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Result lockObject(final DatabaseConnection connection, final int groupId, final String currentUser,
            final boolean unlock, final boolean ignoreAccess) {
        // groupId is passed as the tProcessMap row id, with currentUser as the user of the lock.
        return super.lockRowById(connection, "tProcessMap", groupId, currentUser, unlock, ignoreAccess);
    }

    /**
     * Shifts element by dragging and dropping
     * @param connection The connection to update data
     * @param itemId The identifier of the item to move
     * @param itemGroupId The target parent of the object
     * @param itemPosition The new position of the object within its target group
     * @param oldGroupId The language/group/catalog identifier of the current parent
     * @param oldPosition The current position within this group (zero based)
     * @param user The user requesting this
     * @return Result
     */
    public final Result updateDndData(final DatabaseConnection connection, final int itemId, final int itemGroupId,
            final int itemPosition, final int oldGroupId, final int oldPosition, final String user) {
        // The target group must exist in tProcessMapGroup. Otherwise that error is returned before
        // any position changes.
        Result result = super.checkParentExists(connection, "tProcessMapGroup", itemGroupId);
        if (!result.hasMessages()) {
            // Reads the highest tree position in the source and target groups, one row per group
            // that has tree entries. A group without entries keeps offset 0.
            result = connection.query("SELECT MAX(fPosition),fParentProcessMapGroup_ID"
                    + " FROM tProcessMapTree"
                    + " WHERE fParentProcessMapGroup_ID=" + itemGroupId
                    + " OR fParentProcessMapGroup_ID=" + oldGroupId
                    + " GROUP BY fParentProcessMapGroup_ID");
        }
        if (!result.hasMessages()) {
            int maxOldGroup = 0, maxNewGroup = 0;
            final Vector groups = result.getRows();
            for (int i = 0, cnt = groups == null ? 0 : groups.size(); i < cnt; i++) {
                final Vector group = (Vector) groups.elementAt(i);
                // When the source and target group are the same, there is only one row and it
                // matches itemGroupId. In that case it gives both offsets.
                if (StringUtils.toInt(group.elementAt(1)) == itemGroupId) {
                    // Each offset is the highest tree position plus one. Example: tree positions
                    // up to 2 in the target group give maxNewGroup 3, so a drop at itemPosition 5
                    // is stored as map position 2.
                    maxNewGroup = StringUtils.toInt(group.elementAt(0)) + 1;
                }
                if (StringUtils.toInt(group.elementAt(1)) == oldGroupId) {
                    maxOldGroup = StringUtils.toInt(group.elementAt(0)) + 1;
                }
            }
            // Three updates run as one transaction: close the gap in the old group, open a gap in
            // the new one, then place the item. A failure in any step rolls back all three.
            synchronized (this) {
                connection.setAutoCommit(false);
                PreparedStatement statement = null;
                // Example with offset 0, moving B in a group A1 B2 C3 D4 E5 to position 4. C, D
                // and E drop to 2, 3 and 4, then positions from 4 rise, moving E to 5, and B is
                // set to 4. The final order is A C D B E.
                String cmd = "UPDATE tProcessMap SET fPosition=fPosition-1"
                    + " WHERE fProcessMapGroup_ID=?"
                    + " AND fPosition>?";
                try {
                    statement = connection.prepareStatement(cmd);
                    statement.setInt(1, oldGroupId);
                    // The old position is shifted by the old group's offset, so it is compared in
                    // the same numbering that fPosition uses.
                    statement.setInt(2, oldPosition - maxOldGroup);
                    result = connection.executeUpdateStatement(statement, cmd, false);
                    result = AbstractDbObjectStore.closeStatement(statement, result);
                    if (!result.hasMessages()) {
                        cmd = "UPDATE tProcessMap SET fPosition=fPosition+1"
                            + " WHERE fProcessMapGroup_ID=?"
                            + " AND fPosition>=?";
                        statement = connection.prepareStatement(cmd);
                        // note: Depending on database system and order of fields,
                        // the above may wrongly update duplicates
                        // when oldPos is greater than index
                        statement.setInt(1, itemGroupId);
                        // When source and target are the same group, the moved map can fall into
                        // this range. The third update overwrites its group and position anyway.
                        statement.setInt(2, itemPosition - maxNewGroup);
                        result = connection.executeUpdateStatement(statement, cmd, false);
                        result = AbstractDbObjectStore.closeStatement(statement, result);
                    } // end of no error
                    if (!result.hasMessages()) {
                        cmd = "UPDATE tProcessMap SET fProcessMapGroup_ID=?,fPosition=?"
                            + " WHERE fID=?";
                        statement = connection.prepareStatement(cmd);
                        statement.setInt(1, itemGroupId);
                        statement.setInt(2, itemPosition - maxNewGroup);
                        statement.setInt(3, itemId);
                        // This last statement is closed by the closeStatement call after the try
                        // block.
                        result = connection.executeUpdateStatement(statement, cmd, true);
                    }
                } catch (final SQLException x) {
                    // cmd still holds the statement being prepared or run, so the error result
                    // names the step that failed.
                    result = DatabaseConnection.errorResult(0L, cmd, x);
                }
                result = AbstractDbObjectStore.closeStatement(statement, result);
                if (result.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            } // end of synchronized
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisit(final Object item, final int fieldIndex, final int index) {
        // Creates the item's empty translation holder for the given field index from index;
        // onVisitPair later fills it, so for each item this must run first. Field 0 belongs to
        // area shapes, 2 and 3 to shape and area sequences, and 4 to regions, matching the
        // forEachGroup calls in mapRow.
        if (fieldIndex == 0) {
            final DataItem act = (DataItem) item;
            act.translations = new TranslationSet(index);
        } else if (fieldIndex == 2 || fieldIndex == 3) {
            final Transition shape = (Transition) item;
            shape.condition = new TranslationSet(index);
        } else if (fieldIndex == 4) {
            final FlowLink region = (FlowLink) item;
            region.attachment = new TranslationSet(index);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisitPair(final Object item, final Object text, final int fieldIndex, final int index) {
        // Stores one text entry at position index of the set that onVisit created for the same
        // item and field. If that set was never created, these assignments throw a
        // NullPointerException.
        if (fieldIndex == 0) {
            final DataItem act = (DataItem) item;
            final TranslationEntry translation = (TranslationEntry) text;
            act.translations.entries[index] = translation;
        } else if (fieldIndex == 2 || fieldIndex == 3) {
            final Transition shape = (Transition) item;
            final TranslationEntry translation = (TranslationEntry) text;
            shape.condition.entries[index] = translation;
        } else if (fieldIndex == 4) {
            final FlowLink region = (FlowLink) item;
            final TranslationEntry translation = (TranslationEntry) text;
            region.attachment.entries[index] = translation;
        }
    }

    /**
     * Deletes areas, regions, shapes and links from a map
     * @param connection The connection to modify data
     * @param id The identifier of the map
     * @return Result
     */
    private Result deleteAreas(final DatabaseConnection connection, final int id) {
        // delete all relations beginning with basic artifact
        Result result = connection.queryList("SELECT fID FROM tArea WHERE fProcessMap_ID=" + id);
        // If listing the areas fails, nothing is deleted, since every later step, the column
        // delete included, checks result first.
        final Vector areas = result.getRows();
        if (!result.hasMessages() && areas != null) {
            for (int i = 0, cnt = areas.size(), areaId; i < cnt && !result.hasMessages(); i++) {
                areaId = StringUtils.toInt(areas.elementAt(i));
                // Area ids below 1 are skipped; no rows are deleted for them.
                if (areaId >= 1) {
                    // Per area, sequences touching it and regions starting or ending at it are
                    // deleted, then its shapes, then the area row. Rows that point at an area or
                    // shape thus go before the row they point at.
                    final String[] tables = new String[] {
                            "tAreaSequence",
                            "tRegion",
                            "tAreaShape"
                    };

                    // where[t] pairs with tables[t]; sequences and regions match the area at
                    // either end.
                    final String[] where = new String[] {
                            "fFromArea_ID=" + areaId + " OR fToArea_ID=" + areaId,
                            "fFirstArea_ID=" + areaId + " OR fLastArea_ID=" + areaId,
                            "fArea_ID=" + areaId
                    };
                    for (int t = 0, shapeId; t < tables.length && !result.hasMessages(); t++) {
                        result = connection.queryList("SELECT fID FROM " + tables[t] + " WHERE " + where[t]);
                        if (result.hasMessages()) {
                            break;
                        }
                        final Vector relatedAreas = result.getRows();
                        if (relatedAreas != null) {
                            for (int j = 0; j < relatedAreas.size(); j++) {
                                shapeId = StringUtils.toInt(relatedAreas.elementAt(j));
                                // delete translations & sequences at first
                                if (t == 2) {
                                    result = connection.execute2("DELETE FROM tAreaShapeSequence_T"
                                            + " WHERE fID IN (SELECT fID FROM tAreaShapeSequence"
                                            + " WHERE fFromAreaShape_ID=" + shapeId + " OR fToAreaShape_ID=" + shapeId + ")", false);
                                    if (result.hasMessages()) {
                                        break;
                                    }
                                    result = connection.execute2("DELETE FROM tAreaShapeSequence"
                                            + " WHERE fFromAreaShape_ID=" + shapeId + " OR fToAreaShape_ID=" + shapeId, false);
                                    if (result.hasMessages()) {
                                        break;
                                    }
                                }
                                // then base records
                                result = AbstractDbObjectStore.deleteRecord(connection, tables[t], shapeId);
                                if (result.hasMessages()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!result.hasMessages()) {
                        result = AbstractDbObjectStore.deleteRecord(connection, "tArea", areaId);
                    }
                }
            }
        }
        if (!result.hasMessages()) {
            // columns
            result = connection.execute2("DELETE FROM tProcessMapColumn WHERE fProcessMap_ID=" + id, false);
        }
        return result;
    }

    /**
     * Persists a process map
     * @param connection The connection to write data to
     * @param map The process map data
     * @param id The modified identifier
     * @param groupId The language/group/catalog identifier
     * @return Result
     * @exception SQLException Thrown on database errors
     */
    private Result saveContents(final DatabaseConnection connection, final GridSection map, final int id,
            final int groupId) throws SQLException {
        // Writes in a fixed order, each stage only if the one before left no messages: master row,
        // name, name translations, columns, areas, shape sequences, area sequences and regions.
        // The caller owns the transaction; nothing here commits or rolls back.
        PreparedStatement statement = null, dyn = null;
        Result result = null;
        String cmd = "UPDATE tProcessMap SET fView=?,fColumnCount=?,fZoomFactor=?,fIsReleased=? WHERE fID=?";
        // The same UPDATE serves the primary-language name and, through saveTranslationSet, the
        // names in the other languages.
        final String updateSql = "UPDATE tProcessMap_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
        try {
            // master data
            dyn = connection.prepareStatement(cmd);
            dyn.setInt(1, map.viewFlags);
            dyn.setInt(2, map.columnCount);
            dyn.setDouble(3, map.zoom);
            dyn.setByte(4, map.released ? (byte) 1 : (byte) 0);
            dyn.setInt(5, id);
            result = connection.executeUpdateStatement(dyn, cmd, true);
            result = AbstractDbObjectStore.closeStatement(dyn, result);
            // edited texts
            if (!result.hasMessages()) {
                dyn = connection.prepareStatement(updateSql);
                AbstractDbObjectStore.setStringParam(dyn, map.name, 1);
                dyn.setInt(2, id);
                dyn.setInt(3, groupId);
                result = connection.executeUpdateStatement(dyn, updateSql, true);
            }
            if (!result.hasMessages()) {
                // The prepared name statement is reused for the entries of map.translations.
                result = super.saveTranslationSet(connection, result, map.translations, dyn, updateSql);
            }
            result = AbstractDbObjectStore.closeStatement(dyn, result);
            // columns
            if (!result.hasMessages()) {
                // Column rows are numbered from 1, matching the fPosition order in which mapRow
                // reads them back. Example: widths {0.3, 0.7} become positions 1 and 2.
                final String colSql = "INSERT INTO tProcessMapColumn (fID,fProcessMap_ID,fPosition,fScaleFactor)"
                    + " VALUES (?,?,?,?)";
                dyn = connection.prepareStatement(colSql);
                dyn.setInt(2, id);
                for (int j = 0; j < map.getColumnSizeCount(); j++) {
                    dyn.setInt(3, j + 1);
                    dyn.setDouble(4, map.columnSizes[j]);
                    result = AbstractDbObjectStore.executeStatement(connection, "tProcessMapColumn", dyn, colSql,
                            j == 0 ? null : result);
                    if (result.hasMessages()) {
                        break;
                    }
                }
                result = AbstractDbObjectStore.closeStatement(dyn, result);
            }
            // areas
            if (!result.hasMessages()) {
                // Areas are written before the sequences and regions, whose rows take their end
                // points from getId of the linked shapes and areas.
                result = columnDao.saveAreas(connection, map, id);
            }
            // sequences
            if (!result.hasMessages()) {
                final String seqSql = "INSERT INTO tAreaShapeSequence (fID,"
                    + "fFromAreaShape_ID,fToAreaShape_ID,fFromPosition,fToPosition,fDistance,"
                    + "fColor,fWidth,fFont,fTextColor,fProbability,fIsEnd,fIsStart)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                final String transSql = "UPDATE tAreaShapeSequence_T SET fCriteria=?"
                    + " WHERE fID=? AND fLanguage_ID=?";
                statement = connection.prepareStatement(seqSql);
                dyn = connection.prepareStatement(transSql);
                Result last = null;
                // Each shape sequence gets a new row, then text rows in tAreaShapeSequence_T, then
                // its criteria in the map's language and its condition texts in the others. The
                // first failure ends the loop.
                for (int j = 0; j < map.getItemCount(); j++) {
                    final Transition shapeSequence = map.items[j];
                    statement.setInt(2, shapeSequence.fromActivity.getId());
                    statement.setInt(3, shapeSequence.toActivity.getId());
                    statement.setInt(4, shapeSequence.fromPosition);
                    statement.setInt(5, shapeSequence.toPosition);
                    statement.setByte(6, shapeSequence.distance);
                    statement.setInt(7, shapeSequence.color);
                    statement.setByte(8, shapeSequence.width);
                    AbstractDbObjectStore.setStringParam(statement, shapeSequence.font, 9);
                    statement.setInt(10, shapeSequence.textColor);
                    statement.setDouble(11, shapeSequence.probability);
                    statement.setByte(12, shapeSequence.end ? (byte) 1 : (byte) 0);
                    statement.setByte(13, shapeSequence.start ? (byte) 1 : (byte) 0);
                    result = AbstractDbObjectStore.executeStatement(connection, "tAreaShapeSequence", statement, seqSql,
                            last);
                    if (result.hasMessages()) {
                        break;
                    }
                    // last keeps the most recent successful insert result for the next
                    // executeStatement call.
                    last = result;
                    // The new sequence id from the insert result keys both the text rows just
                    // created and the criteria updates below.
                    final int newId = StringUtils.toInt(result.data);
                    if (!result.hasMessages()) {
                        result = super.insertTranslations(connection, newId, "tAreaShapeSequence_T");
                    }
                    if (!result.hasMessages()) {
                        AbstractDbObjectStore.setStringParam(dyn,
                                StringUtils.toStringOrEmpty((Object) shapeSequence.criteria), 1);
                        dyn.setInt(2, newId);
                        dyn.setInt(3, groupId);
                        result = connection.executeUpdateStatement(dyn, transSql, true);
                    }
                    if (!result.hasMessages()) {
                        result = super.saveTranslationSet(connection, result, shapeSequence.condition, dyn, transSql);
                    }
                    if (result.hasMessages()) {
                        break;
                    }
                }
                // Both statements of this stage are closed before the next stage prepares new ones
                // into the same variables.
                result = AbstractDbObjectStore.closeStatement(dyn, result);
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
            // lines
            if (!result.hasMessages()) {
                final String seqSql = "INSERT INTO tAreaSequence (fID,"
                    + "fFromArea_ID,fToArea_ID,fFromPosition,fToPosition,fDistance,"
                    + "fColor,fWidth,fFont,fTextColor,fProbability,fIsEnd,fIsStart)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                final String transSql = "UPDATE tAreaSequence_T SET fCriteria=?"
                    + " WHERE fID=? AND fLanguage_ID=?";
                statement = connection.prepareStatement(seqSql);
                dyn = connection.prepareStatement(transSql);
                Result last = null;
                // Area sequences repeat the shape sequence steps against tAreaSequence and
                // tAreaSequence_T, taking their entries from map.sequences.
                for (int j = 0; j < map.sequenceCount(); j++) {
                    final Transition shapeSequence = map.sequences[j];
                    statement.setInt(2, shapeSequence.fromActivity.getId());
                    statement.setInt(3, shapeSequence.toActivity.getId());
                    statement.setInt(4, shapeSequence.fromPosition);
                    statement.setInt(5, shapeSequence.toPosition);
                    statement.setByte(6, shapeSequence.distance);
                    statement.setInt(7, shapeSequence.color);
                    statement.setByte(8, shapeSequence.width);
                    AbstractDbObjectStore.setStringParam(statement, shapeSequence.font, 9);
                    statement.setInt(10, shapeSequence.textColor);
                    statement.setDouble(11, shapeSequence.probability);
                    statement.setByte(12, shapeSequence.end ? (byte) 1 : (byte) 0);
                    statement.setByte(13, shapeSequence.start ? (byte) 1 : (byte) 0);
                    result = AbstractDbObjectStore.executeStatement(connection, "tAreaSequence", statement, seqSql, last);
                    if (result.hasMessages()) {
                        break;
                    }
                    last = result;
                    final int newId = StringUtils.toInt(result.data);
                    if (!result.hasMessages()) {
                        result = super.insertTranslations(connection, newId, "tAreaSequence_T");
                    }
                    if (!result.hasMessages()) {
                        AbstractDbObjectStore.setStringParam(dyn,
                                StringUtils.toStringOrEmpty((Object) shapeSequence.criteria), 1);
                        dyn.setInt(2, newId);
                        dyn.setInt(3, groupId);
                        result = connection.executeUpdateStatement(dyn, transSql, true);
                    }
                    if (!result.hasMessages()) {
                        result = super.saveTranslationSet(connection, result, shapeSequence.condition, dyn, transSql);
                    }
                    if (result.hasMessages()) {
                        break;
                    }
                }
                result = AbstractDbObjectStore.closeStatement(dyn, result);
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
            // regions
            if (!result.hasMessages()) {
                final String regionSql = "INSERT INTO tRegion (fID,"
                    + "fFirstArea_ID,fLastArea_ID,fTextColor,fFont,fRulePosition,fScaleFactor)"
                    + " VALUES (?,?,?,?,?,?,?)";
                final String transSql = "UPDATE tRegion_T SET fName=?"
                    + " WHERE fID=? AND fLanguage_ID=?";
                statement = connection.prepareStatement(regionSql);
                dyn = connection.prepareStatement(transSql);
                Result last = null;
                // Each region stores the ids of its first and last area, its text color, font,
                // rule position and scale factor. Its name goes to tRegion_T, and names in other
                // languages come from its attachment.
                for (int j = 0; j < map.partCount(); j++) {
                    final FlowLink region = map.parts[j];
                    statement.setInt(2, region.start.getId());
                    statement.setInt(3, region.end.getId());
                    statement.setInt(4, region.textColor);
                    AbstractDbObjectStore.setStringParam(statement, region.font, 5);
                    statement.setShort(6, (short) region.rulePosition);
                    statement.setDouble(7, region.scaleFactor);
                    result = AbstractDbObjectStore.executeStatement(connection, "tRegion", statement, regionSql, last);
                    if (result.hasMessages()) {
                        break;
                    }
                    last = result;
                    final int newId = StringUtils.toInt(result.data);
                    if (!result.hasMessages()) {
                        result = super.insertTranslations(connection, newId, "tRegion_T");
                    }
                    if (!result.hasMessages()) {
                        AbstractDbObjectStore.setStringParam(dyn, region.name, 1);
                        dyn.setInt(2, newId);
                        dyn.setInt(3, groupId);
                        result = connection.executeUpdateStatement(dyn, transSql, true);
                    }
                    if (!result.hasMessages()) {
                        result = super.saveTranslationSet(connection, result, region.attachment, dyn, transSql);
                    }
                    if (result.hasMessages()) {
                        break;
                    }
                }
                result = AbstractDbObjectStore.closeStatement(dyn, result);
                result = AbstractDbObjectStore.closeStatement(statement, result);
            }
        } finally {
            // Both variables are closed again here, so statements still open when an exception
            // leaves the try block are closed as well.
            AbstractDbObjectStore.closeStatement(dyn, result);
            AbstractDbObjectStore.closeStatement(statement, result);
        }
        return result;
    }

}
