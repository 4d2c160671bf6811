package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class IdValueRowMapper extends AbstractRowMapper {

    /**
     * Reads through the wrapped reader's source. Column 1 of every row must hold an int id.
     */
    public IdValueRowMapper(AbstractRowMapper wrapped) {
        super(wrapped.source);
        inner = wrapped;
    }

    // pairs the id in the first column with the value mapped by the wrapped reader
    public final Object mapRow(DatabaseConnection connection, ResultSet resultset, boolean flag, boolean flag1, boolean onDemand)
        throws SQLException
    {
        return new IndexedRow(resultset.getInt(1), inner.mapRow(connection, resultset, flag, flag1, onDemand));
    }

    /**
     * Column reads are passed straight to the wrapped reader.
     */
    protected final String readColumn(int row, int column)
    {
        return inner.readColumn(row, column);
    }

    final AbstractRowMapper inner;
}
