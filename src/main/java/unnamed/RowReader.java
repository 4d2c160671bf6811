/*
 * Declares reading a database row into a Result, writing a Result back into a result set, and a
 * readiness check.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface RowReader {

	public Result readRow(DatabaseConnection as,ResultSet rrs,ResultSetMetaData rsmd) throws SQLException;
	
	public void writeRow(DatabaseConnection sg,Result row,ResultSet rrsm,ResultSetMetaData oi) throws SQLException;
	
	public boolean isReady();
	
}
