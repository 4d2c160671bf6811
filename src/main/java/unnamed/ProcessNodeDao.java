/*
 * Loads and saves the access lists of process nodes on top of AbstractDbObjectStore. mapRow turns
 * a node row into a ProcessNodeAcl whose children are the entries for one column plus those read
 * for column -1. For a node without its own list, mapRow replaces these with the entries of the
 * nearest ancestor that has one, or of node 1. saveObject writes a ProcessNodeAcl in one
 * transaction: the own-list flag, then deletion of the node's entries, then insertion of the
 * current ones, with rollback if any step reports messages. Other objects go to the base class.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public final class ProcessNodeDao extends AbstractDbObjectStore {

    public ProcessNodeDao(LanguageSettings lang) {
        super(lang);
        // queryBuilder builds each entry query and is also passed to executeQueryWithMode
        // alongside it.
        queryBuilder = new ProcessNodeAclLoader(lang);
    }

    /**
     * Builds a ProcessNodeAcl from the id (column 1), the own-ACL flag (column 2 equal to 1) and the
     * column number (column 3). Children come first from that column and then from column -1. A
     * node without its own ACL then has its children replaced by those of the nearest ancestor
     * with its own ACL.
     */
    public final Object mapRow(DatabaseConnection session, ResultSet result,
                               boolean data, boolean count, boolean processControl)
    throws SQLException {

        // readColumn below puts the column number as a literal third select item, so for a row
        // selected that way getInt(3) returns that number.
        int column = result.getInt(3);
        ProcessNodeAcl group = new ProcessNodeAcl(result.getInt(1), result.getInt(2) == 1);

        // Fill group with the entries of the column and of all columns
        Result res;
        // Messages from any query are joined and thrown as a SQLException, so mapRow either
        // returns a fully filled node or fails.
        if ((res = session.executeQueryWithMode(queryBuilder.readColumn(column,
                group.index), queryBuilder, false, false,
                processControl)).hasMessages()) throw new SQLException(StringUtils.joinWithBr(res.messages));
        Vector entries1 = res.getRows();
        // A null row vector counts as zero entries.
        int rows1 = entries1 == null ? 0 : entries1.size();
        Result res2;
        if ((res2 = session.executeQueryWithMode(queryBuilder.readColumn(-1,
                group.index), queryBuilder, false, false,
                processControl)).hasMessages()) throw new SQLException(StringUtils.joinWithBr(res2.messages));
        Vector entries2 = res2.getRows();
        int rows2 = entries2 == null ? 0 : entries2.size();
        // Column entries take the first slots and column -1 entries follow them. For example, 2
        // and 3 rows give 5 children, with the latter at slots 2 to 4.
        group.setChildCount(rows1 + rows2);
        for (int i = 0; i < rows1; i++)
            group.children[i] = (CacheKey) entries1.elementAt(i);
        for (int i = 0; i < rows2; i++)
            group.children[rows1 + i] = (CacheKey) entries2.elementAt(i);
        // For a node without its own list, the children filled above are overwritten by the
        // ancestor's entries.
        if (!group.hasOwnAcl) {

            // Collect parent sequence of node
            if ((res = session.query("SELECT tProcessTree.fProcessNode_ID,tProcessTree.fParentProcessNode_ID,tProcessNode.fHasOwnACL FROM tProcessTree,tProcessNode WHERE tProcessTree.fProcessNode_ID=tProcessNode.fID")).hasMessages()) throw new SQLException(StringUtils.joinWithBr(res.messages));
            // The whole tree is read on each such call. located maps each node id to its parent,
            // and hardened holds the ids whose fHasOwnACL is 1.
            Vector treeRows = res.getRows();
            int rows = treeRows == null ? 0 : treeRows.size();
            HashMap located = new HashMap(rows);
            HashMap hardened = new HashMap(rows);
            for (int i = 0; i < rows; i++) {

                Vector row = (Vector) treeRows.elementAt(i);
                // Keys are boxed through the same helper for put and get, and Integer compares by
                // value, so lookups by node id match.
                Integer key = ExceptionFactory.getInstance().box(
                                  StringUtils.toInt(row.elementAt(0)));
                located.put(key, row.get(1));
                // Has ACL?
                if (StringUtils.toInt((row).elementAt(2)) == 1) {
                    hardened.put(key, "");
                }
            }
            // Move up to parent node with own ACL
            int p = StringUtils.toInt(located.get(ExceptionFactory.
                                    getInstance().box(group.index)));
            // The walk starts at the node's parent, not at the node itself, and climbs while no
            // own list is marked. For example, node 7 with parent 4 (no own list), whose parent 2
            // has one, ends at p = 2.
            while ((p > -1) && (hardened.get(ExceptionFactory.getInstance().box(p)) ==
                                null)) {
                p = StringUtils.toInt(located.get(ExceptionFactory.getInstance().
                                 box(p)));
            }
            // A chain that reaches -1 without finding an own list falls back to node 1.
            if (p == -1) {
                p = 1;
            }

            Result inheritedRes1;
            // The inherited queries pass true as the fourth argument, where the node's own queries
            // passed false.
            if ((inheritedRes1 = session.executeQueryWithMode(queryBuilder.
                    readColumn(column, p), queryBuilder, false, true,
                    processControl)).hasMessages()) throw new SQLException(StringUtils.joinWithBr(inheritedRes1.messages));
            Vector inherited1 = inheritedRes1.getRows();
            int inheritedRows1 = inherited1 == null ? 0 : inherited1.size();
            Result inheritedRes2;
            if ((inheritedRes2 = session.executeQueryWithMode(queryBuilder.
                    readColumn(-1, p), queryBuilder, false, true, processControl)).
                     hasMessages()) throw new SQLException(StringUtils.joinWithBr(inheritedRes2.messages));
            Vector inherited2 = inheritedRes2.getRows();
            int inheritedRows2 = inherited2 == null ? 0 : inherited2.size();
            // setChildCount sizes the children again, this time to the ancestor's entry count,
            // before they are refilled.
            group.setChildCount(inheritedRows1 + inheritedRows2);
            for (int i = 0; i < inheritedRows1; i++)
                group.children[i] = (CacheKey) inherited1.elementAt(i);
            for (int i = 0; i < inheritedRows2; i++)
                group.children[inheritedRows1 + i] = (CacheKey) inherited2.elementAt(i);
        }

        return group;
    }

    public final Result saveObject(DatabaseConnection session, Persistable object) {

        // Process nodes store their own ACL, other objects are saved by the base class
        Result res;
        if (object instanceof ProcessNodeAcl) {

            ProcessNodeAcl group = (ProcessNodeAcl) object;
            // Saves through this store are serialized on this object. Auto-commit stays off for
            // the whole sequence and is switched back on at the end.
            synchronized (this) {

                // The delete runs only if the flag update reported no messages. A node without its
                // own list ends up with no entries, since the inserts below are skipped for it.
                session.setAutoCommit(false);

                // Write flag and ...
                if (!(res = session.execute2("UPDATE tProcessNode SET fHasOwnACL="
                                             + (group.hasOwnAcl ? 1 : 0)
                                             + " WHERE fID=" + group.index, true)).
                    hasMessages()) {

                    // ... delete all User/Group ACLs
                    res = session.execute2("DELETE FROM tProcessNodeACL WHERE fProcessNode_ID=" + group.index,
                                           false);
                }

                // Insert the entries if the node has its own ACL
                if (!res.hasMessages() && (group.hasOwnAcl) &&
                    (group.getChildCount() > 0)) {

                    // Parameters 2 to 10 are bound below. The node id in parameter 2 is set once
                    // and stays in force for every execution, as JDBC keeps parameter values until
                    // they are changed or cleared.
                    String query = "INSERT INTO tProcessNodeACL (fID,fProcessNode_ID,fUser_ID,fUserGroup_ID,fIsReader,fIsEditor,fIsChangeACL,fIsReleaser,fValidFrom,fValidTo) VALUES (?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement st = null;
                    try {

                        st = session.prepareStatement(query);
                        st.setInt(2, group.index);
                        for (int i = 0; i < group.getChildCount(); i++) {

                            CacheKey gra = group.getChild(i);
                            // An entry stands for either a user or a group. Flagged entries write
                            // -1 as the user and code as the group, and other entries the reverse;
                            // for example, a flagged code 12 gives user -1 and group 12.
                            setIntParam(st, gra.flagged ? -1 : gra.code, 3);
                            setIntParam(st, gra.flagged ? gra.code : -1, 4);
                            // The four rights flags are stored as bytes 1 or 0.
                            st.setByte(5, gra.primary ? (byte) 1 : (byte) 0);
                            st.setByte(6, gra.secondary ? (byte) 1 : (byte) 0);
                            st.setByte(7, gra.ready ? (byte) 1 : (byte) 0);
                            st.setByte(8, gra.locked ? (byte) 1 : (byte) 0);
                            super.setDateParamInternal(st, gra.start, 9, false);
                            super.setDateParamInternal(st, gra.end, 10, false);
                            // The first execution passes null and later ones pass the previous
                            // result; the loop stops at the first result with messages.
                            if ((res = executeStatement(session, "tProcessNodeACL",
                                                                        st, query,
                                                                        i == 0 ? null : res)).hasMessages()) break;
                        }
                    } catch (SQLException exc) {
                        // A SQLException from preparing or binding becomes an error result, which
                        // leads to the rollback below.
                        res = DatabaseConnection.errorResult(0L, query, exc);
                    }
                    // closeStatement receives the result so far; st is still null if
                    // prepareStatement threw.
                    res = closeStatement(st, res);
                }

                // Any messages roll back the flag update, the delete and the inserts together.
                if (res.hasMessages()) session.rollback(); else session.commit();
                session.setAutoCommit(true);
            }
        } else res = super.saveObject(session, object);

        return res;
    }

    protected final String readColumn(int column, int index) {
        // For example, readColumn(3, 42) gives SELECT fID,fHasOwnACL,3 FROM tProcessNode WHERE
        // fID=42.
        return new StringBuffer().append("SELECT fID,fHasOwnACL,").append(column).
               append(" FROM tProcessNode WHERE fID=").append(index).toString();
    }

    protected final String getEntityName() {
        return "ProcessNode";
    }

    private final ProcessNodeAclLoader queryBuilder;
}
