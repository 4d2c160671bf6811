/*
 * Reads query results through a RowObjectMapper, either as at most one mapped row or by adding
 * rows to a Result one at a time. The three constructor flags never change. hasRow chooses the
 * readRow path and decides isReady's answer, while detailed and onDemand pass through to every
 * mapRow call.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public final class SingleRowReader implements RowReader {

    public SingleRowReader(RowObjectMapper mapper, boolean hasRow, boolean detailed, boolean onDemand) {
        this.onDemand = onDemand;
        this.hasRow = hasRow;
        this.detailed = detailed;
        valueMapper = mapper;
    }

    @Override
	public final Result readRow(DatabaseConnection connection, ResultSet resultset, ResultSetMetaData resultsetmetadata)
        throws SQLException
    {
        Result data;
        if(hasRow)
        {
            data = new Result();
            // Only the first row is consumed. If the result set is empty, data keeps whatever the
            // no-argument Result constructor put in it.
            if(resultset.next())
            {
                Object obj = valueMapper.mapRow(connection, resultset, detailed, true, onDemand);
                data.data = obj;
            }
        } else
        {
            // Without hasRow, the result set is not read, and a Result built from null and an
            // empty Vector is returned.
            data = new Result((Vector)null, new Vector());
        }
        return data;
    }

    @Override
	public final void writeRow(DatabaseConnection connection, Result data, ResultSet resultset, ResultSetMetaData resultsetmetadata)
        throws SQLException
    {
        // The fourth mapRow argument is false here and true in readRow. The mapped value is added
        // to data.
        data.addValue(valueMapper.mapRow(connection, resultset, detailed, false, onDemand));
    }

    @Override
	public final boolean isReady()
    {
        if(!hasRow)
        {

            return true;
        } else
        {
            return false;
        }
    }

    private final transient boolean onDemand;
    private final transient boolean hasRow;
    private final transient boolean detailed;
    private final transient RowObjectMapper valueMapper;
}
