package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Class AbstractRowMapper.
 */
public abstract class AbstractRowMapper implements RowObjectMapper {

    /**
     * The source.
     */
    final LanguageSettings source;

    /**
     * Instantiates a new row mapper.
     * 
     * @param source the source
     */
    protected AbstractRowMapper(LanguageSettings source) {
        super();
        this.source = source;
    }

    /**
     * Reads a column.
     * 
     * @param row the row
     * @param col the col
     * 
     * @return the value
     */
    protected abstract String readColumn(int row, int col);

    /**
     * Gets the current day.
     * 
     * @return the days since 1970-01-01 (UTC)
     */
    public final int currentDay() {
        // Integer division gives whole UTC days since the epoch. For example, 86,400,000 ms to
        // 172,799,999 ms is day 1.
        return (int)(System.currentTimeMillis() / 86400000L);
    }

    /**
     * Gets the language code.
     * 
     * @return the code of the selected language
     */
    public final String getLanguageCode() {
        return source.defaultLanguage;
    }

    /**
     * Gets the language id.
     * 
     * @return the id of the selected language
     */
    public final int getLanguageId() {
        return source.selectedIndex;
    }

    public final int getColumnIndex(String vName) {
        return source.indexOfLanguage(vName, false);
    }

    public final int getRequiredColumnIndex(String vName, boolean create) {
        // Always looks up in required mode, whatever create holds.
        return source.indexOfLanguage(vName, true);
    }

    /**
     * Gets the seconds.
     * 
     * @return the seconds since midnight (UTC)
     */
    public final int currentSecondOfDay() {
        // The rest of the UTC day in whole seconds, from 0 to 86399. For example, 90,061,000 ms
        // leaves 3,661,000 ms, which is second 3661.
        long time = System.currentTimeMillis() % 86400000L;
        return (int)(time / 1000L);
    }

    /**
     * Assigns the column of the given name to the result.
     * 
     * @param result the result
     * @param name the name
     */
    public final void assignColumn(Result result, String name) {
        if (result != null) {
            String col = source.translate(name);
            result.addMessageAndPlaceholder(col, name);
        }
    }

    /**
     * Gets a column name.
     * 
     * @param col the columnindex
     * 
     * @return the name, or null if out of range
     */
    protected final String getColumnName(int col) {
        // Negative or too-large indexes give null instead of an exception.
        return (col >= 0 && col < source.languages.length) ? (source.languages[col]) : null;
    }

    /**
     * Reads a long.
     * 
     * @param cur the current resultset
     * @param col the col
     * @param as return Long.MIN_VALUE instead of 0 for null
     * 
     * @return the value
     * 
     * @throws SQLException the SQL exception
     */
    protected static long readLong(ResultSet cur, int col, boolean as) throws SQLException {
        String data = cur.getString(col);
        long value;
        if (data == null) {
            // SQL NULL reads as 0, or as Long.MIN_VALUE when as is set, so callers can tell NULL
            // from a stored 0.
            value = (as) ? Long.MIN_VALUE : 0;
        }
        else {
            // DATE and TIMESTAMP columns read as milliseconds, in the GMT calendar that
            // setDateParamInternal writes them with.
            int type = cur.getMetaData().getColumnType(col);
            value = type == Types.DATE || type == Types.TIMESTAMP
                ? cur.getTimestamp(col, Calendar.getInstance(TimeZone.getTimeZone("GMT"))).getTime()
                : StringUtils.toLong((Object) data);
        }
        return value;
    }

    /**
     * Reads a trimmed string.
     * 
     * @param cur the current resultset
     * @param col the col
     * @param code read the bytes as ISO-8859-1
     * 
     * @throws SQLException the SQL exception
     * 
     * @return the string
     */
    protected final String readString(ResultSet cur, int col, boolean code) throws SQLException {
        String holder = null;
        // Raw bytes are decoded as ISO-8859-1 only when code is set and showToolbar is off. Every
        // Java platform supports that charset.
        if (code && !source.showToolbar) {
            byte vec[] = cur.getBytes(col);
            try {
                if (vec != null) {
                    holder = new String(vec, "ISO-8859-1");
                }
            }
            catch (UnsupportedEncodingException error) {
                Logger2.getInstance().logThrowable(error, 2);
                throw new SQLException(error.getMessage());
            }
        }
        else {
            holder = cur.getString(col);
        }
        if (holder != null) {
            // Trims both ends, and null stays null.
            holder = holder.trim();
        }
        return holder;
    }

    protected final boolean isLenient() {
        return source.showTimestamps;
    }

    protected final boolean isStreaming() {
        return source.showFooters && source.showGrid;
    }

    protected final boolean hasMultiColumns() {
        return source.useCache && source.languages.length > 1;
    }
}
