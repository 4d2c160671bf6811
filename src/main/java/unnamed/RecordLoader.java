package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class transfers result records from an SQL database to table model objects.
 * 
 */
public final class RecordLoader extends AbstractRowMapper {	
	
	/**
	 * Creates a record loader.
	 * 
	 * @param version the language configuration
	 */
	public RecordLoader(LanguageSettings version) {super(version);}
	
	/* (non-Javadoc)
	 * @see unnamed.AbstractRowMapper
	 *   #mapRow(unnamed.DatabaseConnection,
	 *     java.sql.ResultSet, boolean, boolean, boolean)
	 */
	public final Object mapRow(DatabaseConnection connection, ResultSet row,
	  boolean first, boolean takeKey, boolean skipVersion)
	  throws SQLException {
		// Columns 1 to 10 are read in order, and only column 10 is read with the flag true. Column
		// 1 is narrowed to a byte, so 300 becomes 44.
		return new CatalogEntry((byte)(row.getInt(1)), row.getInt(2),
		  row.getInt(3), super.readString(row, 4, false),
		  super.readString(row, 5, false),
		  row.getInt(6), super.readString(row, 7, false),
		  AbstractRowMapper.readLong(row, 8, false),
		  AbstractRowMapper.readLong(row, 9, false),
		  super.readString(row, 10, true));
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ResultSetReader
	 *   #query(unnamed.DatabaseConnection, java.lang.String)	 */
	public final Result query(DatabaseConnection scrConn, String query) {
		
		Result ret;
		// Rows are wrapped in a ChildList only when the query left no messages; otherwise data
		// stays as the query set it.
		if (!(ret = scrConn.executeQueryWithMode(query, this, false,
			false, false)).hasMessages()) {
			ret.data =  new ChildList(ret.getRowsArray());
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.AbstractRowMapper
	 *   #readColumn(int, int)
	 */
	protected final String readColumn(int pos, int type) {
		// Always null.
		return null;}
}
