/*
 * Builds the process map tree shown to a user in four levels: map groups, maps, areas and area
 * shapes. Each level is fetched by its own SQL query, and mapRow turns its rows into
 * ProcessMapTreeNode objects. getViewObject links the levels through HashMaps keyed by boxed IDs.
 * It then checks each shape against the process tree from treeLoader_ and, for document shapes,
 * against the document tree from ildr_, dropping or retyping shapes the user may not see. The
 * other methods save sort orders, report and set locks on the map group tree, and move a group to
 * a new parent and position.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class ProcessMapLoader extends BaseDao {

    /**
     * impl decides whether shape queries also select a document ID, which mapRow then uses as the
     * last fallback for a shape's ID.
     */
    public ProcessMapLoader(
            LanguageSettings nc,
            DocumentGroupQuery ildr,
            ProcessTreeLoader ptLoader, boolean impl) {
        super(nc);
        impl_ = impl;
        ildr_ = ildr;
        treeLoader_ = ptLoader;
    }

    /**
     * Position lists are saved through the base sort-order helper, with one statement for the
     * group tree and one for maps; any other object goes to the base check.
     */
    public final Result checkObject(DatabaseConnection conn,
            Persistable obj) {
        Result result = null;
        if (obj instanceof IntShortPairList) {
            result = super.saveSortOrder(conn, (IntShortPairList) obj,
                    "UPDATE tProcessMapTree SET fPosition=? " +
                    "WHERE fProcessMapGroup_ID=?",
                    "UPDATE tProcessMap SET fPosition=? WHERE fID=?");
        } else {
            result = super.checkObject(conn, obj);
        }
        return result;
    }

    /**
     * The columns are ID, name, translated name, parent ID and a type code. When column 2 is null,
     * the name comes from column 3 and the fifth constructor argument is true. getViewObject later
     * treats the node's position as this parent ID and its flags as the type code.
     */
    public final Object mapRow(DatabaseConnection conn,
            ResultSet rs, boolean translation,
            boolean rights, boolean silent) throws
            SQLException {
        int ID = 0;
        String shortName = super.readString(rs, 2, false);
        // The group query selects 255, which this byte cast turns into -1, so groups end up with
        // type 39 below.
        byte dataType = (byte) rs.getInt(5);
        if (dataType == 1) {
            /* a shape row takes the first set ID of node, map, manual and document */
            ID = StringUtils.toInt(rs.getObject(1));
            // Example: a shape whose node ID gives -1 and whose map ID gives 42 ends with ID 42
            // and type 28. If every column gives -1, the type is 31, or 6 when impl_ is set, and
            // the ID stays -1; getViewObject skips that type-6 case.
            if (ID == -1) {
                ID = StringUtils.toInt(rs.getObject(6));
                dataType = 28;
            }
            if (ID == -1) {
                ID = StringUtils.toInt(rs.getObject(7));
                dataType = 31;
            }
            if ((ID == -1) && impl_) {
                ID = StringUtils.toInt(rs.getObject(8));
                dataType = 6;
            }
        } else {
            ID = rs.getInt(1);
            if (dataType == -1) {
                dataType = 39;
            }
        }
        return new ProcessMapTreeNode(
                ID,
                shortName == null ? super.readString(rs,
                3, false) : shortName,
                rs.getInt(4),
                dataType,
                shortName == null,
                null);
    }

    /**
     * The group lock table is consulted only when the tree lock check returned no messages and
     * named no lock holder.
     */
    public final Result checkLockedObject(DatabaseConnection conn,
            int userID, String user) {
        Result result = super.getLockInfo(conn,
                "tProcessMapTree",
                "fProcessMapGroup_ID",
                userID, user, false);
        if (!result.hasMessages()) {
            if (result.user == null) {
                result = super.getLockInfo(conn, "tProcessMapGroup",
                        userID, user, false);
            }
        }
        return result;
    }

    /**
     * userID is matched against each view's fLanguage_ID, while the translated tables use
     * getLanguageId(). Returns the group rows with maps, areas and shapes attached below them;
     * when the group query or the final step fails, it returns that step's Result instead.
     */
    public final Result getViewObject(DatabaseConnection conn,
            int userID, int groupID, boolean obsolete,
            boolean translation, boolean rights, boolean silent,
            String user, boolean lock) {
        // Groups come sorted by parent and then position, and this loader maps every row.
        Result result1 = conn.executeQueryWithMode(new StringBuffer(
                "SELECT vProcessMapGroup.fID," +
                "vProcessMapGroup.fShortText," +
                "tProcessMapGroup_T.fShortText," +
                "tProcessMapTree.fParentProcessMapGroup_ID," +
                "255," +
                "vProcessMapGroup.fLanguage_ID" +
                " FROM vProcessMapGroup," +
                "tProcessMapGroup_T," +
                "tProcessMapTree" +
                " WHERE vProcessMapGroup.fID=" +
                "tProcessMapTree.fProcessMapGroup_ID" +
                " AND vProcessMapGroup.fLanguage_ID=").
                append(userID).
                append(" AND vProcessMapGroup.fIsDeleted=0").
                append(" AND tProcessMapGroup_T.fID=" +
                "vProcessMapGroup.fID").
                append(" AND tProcessMapGroup_T.fLanguage_ID=").
                append(super.getLanguageId()).
                append(" ORDER BY tProcessMapTree.fParentProcessMapGroup_ID,").
                append("tProcessMapTree.fPosition").
                toString(),
                this, false, false, lock);
        if (!result1.hasMessages()) {
            // Unless obsolete is set, only released maps are read.
            Result result = conn.executeQueryWithMode(new StringBuffer(
                    "SELECT vProcessMap.fID," +
                    "vProcessMap.fName," +
                    "tProcessMap_T.fName," +
                    "vProcessMap.fProcessMapGroup_ID," +
                    "28" +
                    " FROM vProcessMap," +
                    "tProcessMap_T" +
                    " WHERE vProcessMap.fID=tProcessMap_T.fID").
                    append(obsolete ? "" :
                    " AND vProcessMap.fIsReleased=1").
                    append(" AND vProcessMap.fLanguage_ID=").
                    append(userID).
                    append(" AND tProcessMap_T.fLanguage_ID=").
                    append(super.getLanguageId()).
                    append(" ORDER BY vProcessMap.fPosition").
                    toString(),
                    this, false, false, lock);
            Vector rows = result.getRows();
            // Maps are appended to the group rows before the combined list goes to
            // TreeBuilder.buildTree.
            result1.addAll(rows);
            TreeBuilder.buildTree(result1,
                    null,
                    (byte) 0,
                    (byte) 0);
            // mapui finds a map node by its ID and areaui finds an area node by its ID, so later
            // rows can be attached to their parent through the parent ID held in position.
            Map mapui = new HashMap();
            Map areaui = new HashMap();
            // condition stays null when obsolete is set, so the area and shape queries then carry
            // no ID filter; otherwise it restricts them to the parents loaded before.
            StringBuffer condition =
                    obsolete ? null : new StringBuffer(128);
            int row = 0;
            if (!result.hasMessages() &&
                    (rows != null) &&
                    !rows.isEmpty()) {
                if (condition != null) {
                    condition.append(" AND " +
                            "fProcessMap_ID IN (");
                }
                for (row = 0; row < rows.size(); row++) {
                    ProcessMapTreeNode node = (ProcessMapTreeNode) rows.elementAt(row);
                    node.trimName();
                    mapui.put(
                            ExceptionFactory.getInstance().box(node.id),
                            node);
                    if (condition != null) {
                        // A comma goes before every ID but the first, so map IDs 3 and 7 give "
                        // AND fProcessMap_ID IN (3,7)".
                        if (row > 0) {
                            condition.append(
                                    ',');
                        }
                        condition.append(node.id);
                    }
                }
                if (condition != null) {
                    condition.append(
                            ')');
                }
                result = conn.executeQueryWithMode(new StringBuffer(
                        "SELECT vArea.fID," +
                        "vArea.fName," +
                        "tArea_T.fName," +
                        "vArea.fProcessMap_ID," +
                        "30" +
                        " FROM vArea," +
                        "tArea_T" +
                        " WHERE vArea.fID=tArea_T.fID").
                        append(condition == null ? "" :
                        condition.toString()).
                        append(" AND vArea.fLanguage_ID=").
                        append(userID).
                        append(" AND tArea_T.fLanguage_ID=").
                        append(super.getLanguageId()).
                        append(" ORDER BY vArea.fProcessMap_ID,vArea.fPosition").
                        toString(),
                        this, false, false, lock);
                rows = result.getRows();
            }
            // A fresh buffer collects area IDs for the shape query; when obsolete is set,
            // condition is still null from before.
            if (!obsolete) {
                condition = new StringBuffer(128);
            }
            if (!result.hasMessages() &&
                    (rows != null) && (!rows.isEmpty())) {
                if (condition != null) {
                    condition.append(" AND fArea_ID IN (");
                }
                for (row = 0; row < rows.size(); row++) {
                    ProcessMapTreeNode node = (ProcessMapTreeNode) rows.elementAt(row);
                    ProcessMapTreeNode parent = null;
                    node.trimName();
                    // Areas whose map was not loaded are left out of the tree, of areaui and of
                    // the shape filter.
                    if ((parent = (ProcessMapTreeNode) mapui.get(
                            ExceptionFactory.getInstance().box(node.position)))
                            != null) {
                        parent.insertChild(node, -1);
                        areaui.put(
                                ExceptionFactory.getInstance().box(node.id),
                                node);
                        // The length test is used instead of a row-index test because skipped
                        // areas add no ID, so the first ID added need not come from row 0.
                        if (condition != null) {
                            /* 18 is the length of the " AND fArea_ID IN (" prefix */
                            if (condition.length() > 18) {
                                condition.append(
                                        ',');
                            }
                            condition.append(node.id);
                        }
                    }
                }
                if (condition != null) {
                    condition.append(
                            ')');
                }
                // The document ID column is added only when impl_ is set, matching the fallback in
                // mapRow.
                result = conn.executeQueryWithMode(new StringBuffer(
                        "SELECT vAreaShape.fProcessNode_ID," +
                        "vAreaShape.fText," +
                        "tAreaShape_T.fText," +
                        "vAreaShape.fArea_ID," +
                        "1," +
                        "vAreaShape.fProcessMap_ID," +
                        "vAreaShape.fManual_ID").
                        append(impl_ ? ",vAreaShape.fAbstractDocument_ID " : " ").
                        append("FROM vAreaShape," +
                        "tAreaShape_T " +
                        "WHERE vAreaShape.fID=tAreaShape_T.fID").
                        append(condition == null ?
                        "" : condition.toString()).
                        append(" AND vAreaShape.fLanguage_ID=").
                        append(userID).
                        append(" AND tAreaShape_T.fLanguage_ID=").
                        append(super.getLanguageId()).
                        append(" ORDER BY vAreaShape.fArea_ID,vAreaShape.fColumn").
                        toString(),
                        this, false, false, lock);
                rows = result.getRows();
            }
            // The process tree is loaded only when the last query succeeded and returned a row
            // list; its root decides which node shapes survive.
            if (!result.hasMessages() && (rows != null)) {
                result = treeLoader_.getViewObject(conn, userID, 0, obsolete,
                        translation, false, false, user, false);
            }
            TreeNode4 rootNode =
                    result.hasMessages() ? null : (TreeNode4) result.data;
            TreeNode4 docNode = null;
            boolean isAdmin = obsolete;
            int i = 0;
            // No process tree or no rows means no shapes are processed.
            int tcnt = (rootNode == null) || (rows == null) ?
                0 : rows.size();
            String rights_ = null;
            // Rights are read only when there are shapes to filter and the caller is not already
            // treated as admin. A failed user lookup sets tcnt to 0, so no shapes are attached.
            if ((tcnt > 0) && !isAdmin) {
                if ((result = super.lookupUser(conn,
                        user, false, false)).hasMessages()) {
                    rights_ = null;
                } else {
                    rights_ = StringUtils.toStringOrEmpty(result.firstValue());
                    /* a set flag at position 20 of the rights string shows all entries */
                    isAdmin = (rights_ != null) &&
                            (rights_.length() > 20) &&
                            (rights_.charAt(20) > '0');
                }
                if (result.hasMessages()) {
                    tcnt = 0;
                }
            }
            ProcessMapTreeNode node = null;
            ProcessMapTreeNode nnode = null;
            TreeNode4 record = null;
            TreeNode4 dnode = null;
            ProcessMapTreeNode parent = null;
            for (i = 0; i < tcnt; i++) {
                node = (ProcessMapTreeNode) rows.elementAt(i);
                nnode = node;
                // Document shapes that found no ID in mapRow are dropped.
                if ((nnode.flags == 6) && (nnode.id == -1)) {
                    continue;
                }
                // A node shape must exist in the process tree. If the tree record has type 1, the
                // shape is replaced by a subtree built from that record under the same area.
                // Otherwise the shape is kept only for admins or when the record type is 3 or 4,
                // and it takes that type.
                if (nnode.flags == 1) {
                    record = (TreeNode4)
                            rootNode.findNode(nnode.id, (byte) -1);
                    if (record == null) {
                        continue;
                    }
                    if (record.flags == 1) {
                        node.trimName();
                        nnode = buildNode(record, node.position,
                                isAdmin);
                    } else {
                        if (isAdmin || (record.flags == 4) ||
                                (record.flags == 3)) {
                            node.trimName();
                            node.flags = record.flags;
                        } else {
                            continue;
                        }
                    }
                }
                // A shape with no loaded area is logged at level 4 and left out, but the loop goes
                // on.
                if ((parent = (ProcessMapTreeNode) areaui.get(
                        ExceptionFactory.getInstance().box(nnode.position))) != null) {
                    parent.insertChild(nnode, -1);
                } else {
                    Logger2.getInstance().logMessage(
                            "Do not found a parent with ID: " +
                            nnode.position,
                            4);
                }
                if (nnode.flags == 6) {
                    // The document tree is fetched once, on the first document shape. If that
                    // fetch fails, an empty record is used so no lookup matches. The failed Result
                    // also stays in result, so the final check returns it.
                    if (docNode == null) {
                        if ((result = ildr_.getViewObject(conn, userID,
                                0,
                                obsolete,
                                translation,
                                false,
                                false,
                                user, false)).hasMessages()) {
                            docNode = new DocumentTreeRecord(0, "", 0, 0, false, null, null);
                        } else {
                            docNode = (TreeNode4) result.data;
                        }
                    }
                    dnode = (TreeNode4)
                            docNode.findNode(nnode.id, (byte) -1);
                    // A document shape found in the tree takes its type from the tree record; one
                    // not found keeps type 6.
                    if (dnode != null) {
                        nnode.trimName();
                        nnode.flags = dnode.flags;
                    }
                }
            }
            // A failure in the last step replaces the group result, so callers get that step's
            // messages instead of the tree.
            if (result.hasMessages()) {
                result1 = result;
            }
        }
        return result1;
    }

    /**
     * Locks the map group tree row for userID through the base lockRow.
     */
    public final Result lockObject(DatabaseConnection conn,
            int userID, String user, boolean translation, boolean lock) {
        return super.lockRow(conn,
                "tProcessMapTree",
                "fProcessMapGroup_ID",
                userID, user, translation, lock);
    }

    /**
     * Fails early when refGroupID has no row in tProcessMapGroup. Otherwise the base helper
     * receives three statements: close the gap after the old position under the old parent, open a
     * gap at pos under the new parent, and set the group's new parent and position.
     */
    public final Result updateDndData(
            DatabaseConnection conn, int groupID, int refGroupID,
            int parentID, int refParentID, int pos, String answer) {
        Result result = super.checkParentExists(conn,
                "tProcessMapGroup",
                refGroupID);
        if (!result.hasMessages()) {
            result = super.fetchOrCreate(conn,
                    "UPDATE tProcessMapTree SET fPosition=fPosition-1 " +
                    "WHERE fParentProcessMapGroup_ID=? " +
                    "AND fPosition>?",
                    "UPDATE tProcessMapTree SET fPosition=fPosition+1 " +
                    "WHERE fParentProcessMapGroup_ID=? " +
                    "AND fPosition>=?",
                    "UPDATE tProcessMapTree SET " +
                    "fParentProcessMapGroup_ID=?," +
                    "fPosition=? WHERE fProcessMapGroup_ID=?",
                    groupID, refGroupID, parentID, refParentID, pos);
        }
        return result;
    }

    /**
     * Returns no query text; getViewObject builds this loader's queries itself.
     */
    protected final String readColumn(
            int languageID, int elemID) {
        return null;
    }

    protected final String getEntityName() {
        return "ProcessMap";
    }

    /**
     * Copies a process tree record and its subtree into ProcessMapTreeNode objects, with position
     * set to the parent's ID (the area ID at the top). Returns null for a null record. It also
     * returns null when isAdmin is false, the record is not type 1, 3 or 4 and it has no kept
     * children, so branches with nothing visible vanish.
     */
    private ProcessMapTreeNode buildNode(TreeNode4 original,
            int position, boolean isAdmin) {
        ProcessMapTreeNode result = null;
        if (original != null) {
            int i = 0;
            int j = 0;
            int childCount = 0;
            ProcessMapTreeNode[] temp = null;
            childCount = original.childCount();
            temp = (childCount > 0 ?
                new ProcessMapTreeNode[childCount] :
                null);
            j = 0;
            for (i = 0; i < childCount; i++) {
                temp[j] = buildNode(original.children[i],
                        original.id,
                        isAdmin);
                if (temp[j] != null) {
                    j++;
                }
            }
            // Children that came back null leave a gap, so the array is trimmed: 3 children with
            // the middle one dropped give j = 2 and a 2-slot array. With no children, temp stays
            // null.
            if (j < childCount) {
                ProcessMapTreeNode[] arr = new ProcessMapTreeNode[j];
                System.arraycopy(temp, 0, arr, 0, j);
                temp = arr;
            }
            if (isAdmin || (j > 0) ||
                    (original.flags == 1) ||
                    (original.flags == 4) ||
                    (original.flags == 3)) {
                result = new ProcessMapTreeNode(
                        original.id,
                        original.toString(),
                        position,
                        original.flags,
                        original.selectable,
                        temp);

            }
        }
        return result;
    }
    /* constructor parameter */
    private final boolean impl_;
    /**
     * Source of the document tree, loaded only when a document shape appears.
     */
    private final DocumentGroupQuery ildr_;
    /**
     * Source of the process tree that decides which node shapes a user sees.
     */
    private final ProcessTreeLoader treeLoader_;
}
