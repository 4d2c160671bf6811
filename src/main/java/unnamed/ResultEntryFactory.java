/*
 * Maps a row to an IndexedRow with the id from column 1. The text from column 3 is included, with
 * null turned into an empty string, only when column 2 reads as true; otherwise the text is null.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ResultEntryFactory
    implements
      RowObjectMapper {

  @Override
  public Object mapRow(DatabaseConnection connection,
                                ResultSet rs, boolean isSelected,
                                boolean doCount, boolean doThrottle)
    throws SQLException {
    return new IndexedRow(
          rs.getInt(1),
          (StringUtils.toBoolean(rs.getString(2))?
              StringUtils.toStringOrEmpty((Object) rs.getString(3)):null));
  }
}
