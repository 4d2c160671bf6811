/*
 * Turns the rows of a key-figure-group tree query into TreeEntry objects, and moves and locks tree
 * nodes through BaseDao helpers. readColumn builds the SELECT whose nine columns mapRow reads by
 * position, sorted by parent and then position so that siblings arrive in order. updateDndData
 * moves a group with three UPDATE statements: one closes the gap at the old position, one opens a
 * slot at the destination, and one re-parents the node.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class KeyFigureTreeDao extends BaseDao {

    public KeyFigureTreeDao(final LanguageSettings env) {
        super(env);
    }

    @Override
    public final Object mapRow(final DatabaseConnection conn, final ResultSet rset,
        final boolean copyEntries, final boolean globals, final boolean childred)
        throws SQLException {

        Object res;
        String text = readString(rset, 3, false);
        String desc;

        if (copyEntries) {
            // Copies carry no description
            desc = null;
        } else {
            // In the query built by readColumn, columns 7 and 8 are selected as NULL and column 9
            // as 0, so desc ends up null for these rows.
            if ((desc = readString(rset, 7, false)) == null) {
                // Fall back to the alternative description column
                desc = readString(rset, 8, false);
            }

            if (desc != null && rset.getInt(9) == 1) {
                // Flagged descriptions are indented with a tabulator
                desc = "\t"+desc;
            }
        }

        // Column 3 is the short text in the requested language; when it is null, column 5 (the
        // text from the second language) is used, or an empty string if that is null too, and the
        // entry is flagged with text == null.
        res = new TreeEntry(rset.getInt(1),
                            (text == null? StringUtils.toStringOrEmpty((Object)readString(rset, 5, false)): text),
                            rset.getInt(6), copyEntries, (text == null), desc, null);

        return res;
    }

    protected final String getEntityName() {
        return "KeyFigureTree";
    }

    protected final String readColumn(final int langID, final int refLang) {
        // Column order must match mapRow's indexes: 1 group id, 3 short text, 5 fallback text, 6
        // parent id.
        return "SELECT tKeyFigureTree.fKeyFigureGroup_ID,"+
            "vKeyFigureGroup.fLanguage_ID,vKeyFigureGroup.fShortText,"+
            "tKeyFigureGroup_T.fLanguage_ID,tKeyFigureGroup_T.fShortText,"+
            "tKeyFigureTree.fParentKeyFigureGroup_ID,"+
            "NULL,NULL,0"+
            " FROM tKeyFigureTree,vKeyFigureGroup,tKeyFigureGroup_T"+
            " WHERE tKeyFigureTree.fKeyFigureGroup_ID=vKeyFigureGroup.fID AND "+
            "vKeyFigureGroup.fIsDeleted=0 AND "+
            "vKeyFigureGroup.fLanguage_ID="+langID+
            " AND vKeyFigureGroup.fID=tKeyFigureGroup_T.fID"+
            " AND tKeyFigureGroup_T.fLanguage_ID="+getLanguageId()+
            " ORDER BY "+
            "tKeyFigureTree.fParentKeyFigureGroup_ID,tKeyFigureTree.fPosition";
    }

    public final Result updateDndData(final DatabaseConnection conn, final int oldGroup, final int group,
                                  final int srcPos, final int parent, final int dstPos, final String user)
    {
        Result res;

        // If the target group check returns messages, that Result is returned and no UPDATE runs.
        if (!(res = checkParentExists(conn, "tKeyFigureGroup", group)).hasMessages()) {
            res = fetchOrCreate(conn,
                "UPDATE tKeyFigureTree SET fPosition=fPosition-1 "+
                "WHERE fParentKeyFigureGroup_ID=? AND fPosition>?",
                "UPDATE tKeyFigureTree SET fPosition=fPosition+1 "+
                "WHERE fParentKeyFigureGroup_ID=? AND fPosition>=?",
                "UPDATE tKeyFigureTree SET fParentKeyFigureGroup_ID=?,fPosition=? "+
                "WHERE fKeyFigureGroup_ID=?",
                oldGroup, group, srcPos, parent, dstPos);
        }

        return res;
    }

    public final Result lockObject(final DatabaseConnection conn,
                                 final int trend,
                                 final String user,
                                 final boolean copyEntries,
                                 final boolean globals)
    {
        return lockRow(conn, "tKeyFigureTree", "fKeyFigureGroup_ID", trend, user, copyEntries, globals);
    }

    public final Result checkLockedObject(final DatabaseConnection conn, final int grp, final String user)
    {
        return getLockInfo(conn, "tKeyFigureTree", "fKeyFigureGroup_ID", grp, user, false);
    }
}
