/*
 * Maps the current result-set row to an object, given a connection and three flags.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowObjectMapper {
   Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean flag, boolean secondFlag, boolean thirdFlag) throws SQLException;
}
