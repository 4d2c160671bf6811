/*
 * Scans rows and keeps the column 1 id of the first row whose column 2 bytes match the filter.
 * mapRow returns null, so no row objects are collected. cachedId stays -1 when nothing matches or
 * the filter is null.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ResultSetIdReader
    implements RowObjectMapper
{

    public ResultSetIdReader(BinaryData bd)
    {
        cachedId = -1;
        filter = bd;
    }

    public final Object mapRow(DatabaseConnection session, ResultSet rs, boolean cached, boolean local, boolean result)
        throws SQLException
    {
        if(cachedId < 0 && filter != null && filter.matches(rs.getBytes(2)))
            cachedId = rs.getInt(1);
        return null;
    }

    int cachedId;
    BinaryData filter;
}
