package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
* Data access for key figure values.
*/
public final class KeyFigureValueDao
extends AbstractDbObjectStore {

//--------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------

	public KeyFigureValueDao(final LanguageSettings context) {
		super(context);
	}

	protected final String getEntityName() {
		return "KeyFigureValue";
	}

	protected final String readColumn(
					final int recCount,
					final int columnIndex) {
		return null;
	}

	/**
	* Provides an object made from a database data record.
	*
	* @param pool the connection pool used to fetch the row's data.
	* @param rs result set with the columns fID,fDate,fTime,fValue.
	* @return the row mapped.
	*/
	public final Object mapRow(final DatabaseConnection pool,
							final ResultSet rs,
							final boolean strings,
							final boolean extended,
							final boolean returning) throws SQLException {
		// fTime is read once; it is appended to the date text, and the third argument is true only
		// when fTime is not NULL.
		final String columnData=  rs.getString(3);
		return  new DateValue(rs.getInt(1),
			AbstractDbObjectStore.readLong(rs, 2, false)
			+ StringUtils.toTimeMillis((Object) columnData, true),
			columnData != null,
			rs.getDouble(4)); // fValue
	}

	/**
	* Reads all values of a key figure.
	*
	* @param keys the first entry is the key figure's identifier.
	* @param stringColumns passed on to the query.
	* @return the fetch result.
	*/
	public final Result getSpecificData(final DatabaseConnection pool, final String[] keys,
																	final boolean stringColumns) {
		Result r= null;
		if ((keys != null) && (keys.length > 0)) {
			// The key is parsed as a number before being embedded. Ordering by date, then
			// time, returns the values in time order.
			final StringBuffer  buf= new StringBuffer().append("SELECT fID,fDate,fTime,fValue FROM tKeyFigureValue WHERE fAbstractKeyFigure_ID=");
			buf.append(StringUtils.toInt((Object) keys[0]));
			buf.append(" ORDER BY fDate,fTime");
			r= pool.executeQueryWithMode(buf.toString(), this, false, true, stringColumns);
			// Rows are wrapped in an ItemList only when the query produced no messages; otherwise
			// the messages are returned.
			if (!r.hasMessages()) {
				r.data= new ChildList(r.getRowsArray());
			}
		} else {  // no key figure given
			// Null or empty keys fail with X6Param01 and no query is run.
			r= super.failWithCode("X6Param01");
		}

		return r;
	}

	/**
	* Stores a key figure value unless one already exists for its date
	* (and time).
	*/
	public final Result saveObject(final DatabaseConnection pool,
																final Persistable o) {
		Result r= null;
		if (o instanceof DateValue) {
			String sql= null;
			final DateValue instance= (DateValue)o;

			// The time is only used with showDate; without it the duplicate check matches on the
			// date alone.
			String entry= (instance.showDate)
				? StringUtils.getTimeFormat().format(new Date(instance.timeMillis)) : null;

			StringBuffer sqlBuf= new StringBuffer().append("SELECT fID FROM tKeyFigureValue WHERE fAbstractKeyFigure_ID=").append(instance.rank)
			.append(" AND fDate=").append(StringUtils.toSqlDate(instance.timeMillis));
			if (instance.showDate) {
				sqlBuf.append(" AND fTime={t '").append(entry).append("'}");
			}
			sql= sqlBuf.toString();
			r= pool.queryList(sql);
			// An existing row gives error X2Actua00 (with time) or X2Actua01 (date only), with the
			// formatted date and time as arguments and status 0. Nothing is inserted.
			if (!r.hasMessages() && r.hasData(true)) {  // the entry already exists
				r.data= null;
				super.assignColumn(r, (instance.showDate)
					? "X2Actua00" : "X2Actua01");
				r.addMessageWithFirstArg(StringUtils.formatGermanDate(instance.timeMillis));
				if (instance.showDate) {
					r.addMessageWithSecondArg(entry);
				}
				r.type= 0;
			} else {  // adds a new day + time record
				sql= "INSERT INTO tKeyFigureValue (fID,fAbstractKeyFigure_ID,fValue,fDate,fTime) VALUES (?,?,?,?,?)";
				PreparedStatement p= null;
				try {
					p= pool.prepareStatement(sql);
					p.setInt(2, instance.rank);
					p.setDouble(3, instance.amount);
					super.setDateParamInternal(p, instance.timeMillis, 4, true);
					AbstractDbObjectStore.setTimestampParam(p,  // NULL for this field without a time
						(instance.showDate) ? instance.timeMillis : Long.MIN_VALUE, 5);
					r= AbstractDbObjectStore.executeStatement(pool,
						"tKeyFigureValue", p, sql, null);

				} catch (final SQLException se) {
					r= DatabaseConnection.errorResult(0L, sql, se);
				}
				// Runs after both success and SQLException; p is still null if prepareStatement
				// threw.
				r= AbstractDbObjectStore.closeStatement(p, r);
			} // end of day + time insertion
		} else {
			// Objects that are not DateValue use the generic save.
			r= super.saveObject(pool, o);
		}
		return r;
	}

}
