package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the master data rows of qMasterData (ordered by fType, fID) in one pass: fID, view
 * language, text language, short texts of view and text table, long texts of both, fColor, fCode,
 * fType. The result is a Hashtable from the type (Integer) to the ChildList of its entries
 * (ColorItem; fCode is not kept).
 */
final class MasterDataLoader extends AbstractRowMapper {

    /** The source of the master data, kept for the caller; the rows come from qMasterData. */
    final Object masterData;

    MasterDataLoader(LanguageSettings settings, Object masterData) {
        super(settings);
        this.masterData = masterData;
    }

    /**
     * Called on the first row; reads every following row itself.
     */
    public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean flag, boolean secondFlag, boolean thirdFlag) throws SQLException {
        final Hashtable types = new Hashtable();
        int type = Integer.MIN_VALUE;
        Vector entries = null;
        do {
            if (entries == null || rs.getInt(10) != type) {
                if (entries != null) {
                    types.put(ExceptionFactory.getInstance().box(type), new ChildList(entries.toArray()));
                }
                type = rs.getInt(10);
                entries = new Vector();
            }
            final String shortText = super.readString(rs, 4, false);
            // Without a text in the requested language the text table's language and texts are used.
            final ColorItem item = new ColorItem(rs.getInt(1), getColumnName(rs.getInt(shortText == null ? 3 : 2)),
                    shortText == null ? super.readString(rs, 5, false) : shortText,
                    super.readString(rs, shortText == null ? 7 : 6, false), flag, false, rs.getInt(8));
            entries.addElement(item);
        } while (rs.next());
        types.put(ExceptionFactory.getInstance().box(type), new ChildList(entries.toArray()));
        return types;
    }

    protected final String readColumn(int languageId, int id) {
        return null;
    }
}
