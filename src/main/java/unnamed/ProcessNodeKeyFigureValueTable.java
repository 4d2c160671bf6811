/*
 * Stores dated numeric values of a process-node key figure in tProcessNodeKeyFigureValue.
 * getSpecificData lists one key figure's values ordered by date and time, and mapRow turns each
 * row into a DateValue. saveObject inserts a new DateValue only after checking that none exists at
 * the same date (and time), and passes other Persistable types to the superclass's saveObject.
 * readColumn returns null.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public final class ProcessNodeKeyFigureValueTable extends AbstractDbObjectStore
{
	public ProcessNodeKeyFigureValueTable(LanguageSettings languageSettings__p)
	{
		super(languageSettings__p);
	}

	/**
	 * The timestamp is the date from column 2 plus the converted time from column 3. The flag
	 * given to DateValue is true only when a time was stored, and column 4 is the value.
	 */
	public final Object mapRow(DatabaseConnection connection__p, ResultSet resultSet__p, boolean readOnly__p, boolean keyPropertiesOnly__p, boolean byColumnIndex__p) throws SQLException
	{
		String timeString__L = resultSet__p.getString(3);
		//time-value

		long dateString__L = readLong(resultSet__p, 2, false) + StringUtils.toTimeMillis((Object)timeString__L, true);
		//date and time

		return new DateValue(resultSet__p.getInt(1), dateString__L, timeString__L != null, resultSet__p.getDouble(4));
	}

	/**
	 * parameters[0] is converted to an int key figure id, and a null or empty array fails with a
	 * message code before any query. On success the rows are wrapped in a ChildList as the
	 * result's data.
	 */
	public final Result getSpecificData(DatabaseConnection connection__p, String[] parameters__p, boolean readOnly__p)
	{
		Result objInstance__L;
		//query-result

		if (parameters__p == null || parameters__p.length <= 0)
			return super.failWithCode("X6Param01");

		if ((objInstance__L = connection__p.executeQueryWithMode(new StringBuffer("SELECT fID,fDate,fTime,fValue FROM tProcessNodeKeyFigureValue WHERE fProcessNodeKeyFigure_ID=").append(StringUtils.toInt((Object)parameters__p[0])).append(" ORDER BY fDate,fTime").toString(), this, false, true, readOnly__p)).hasMessages())
			return (Result)objInstance__L;

		((Result)objInstance__L).data = new ChildList(((Result)objInstance__L).getRowsArray());

		return (Result)objInstance__L;
	}

	public final Result saveObject(DatabaseConnection connection__p, Persistable figureValue__p)
	{
		Object objInstance__L = null;
		//query-result

		DateValue dateValue__L;
		//figure-value

		String timeString__L;
		//time

		String table__L;
		//table-name

		if ((figureValue__p instanceof DateValue) == false)
			return super.saveObject(connection__p, figureValue__p);

		dateValue__L = (DateValue)figureValue__p;

		timeString__L = dateValue__L.showDate ? StringUtils.getTimeFormat().format(new Date(dateValue__L.timeMillis)) : null;

		// a value already stored for the same date (and time) is reported as an error
		objInstance__L = connection__p.queryList(new StringBuffer("SELECT fID FROM tProcessNodeKeyFigureValue WHERE fProcessNodeKeyFigure_ID=").append(dateValue__L.rank).append(" AND fDate=").append(StringUtils.toSqlDate(dateValue__L.timeMillis)).append(timeString__L == null ? "" : new StringBuffer(" AND fTime={t '").append(timeString__L).append("'}").toString()).toString());
		// Without a time, any row on that date matches whatever its fTime, so a second value for
		// the same day is rejected; with a time, only an exact date-and-time match is rejected.
		// The message receives the formatted date, plus the time as a second argument when one is
		// present.
		if (!((Result)objInstance__L).hasMessages() && ((Result)objInstance__L).hasData(true))
		{
			((Result)objInstance__L).data = null;
			super.assignColumn((Result)objInstance__L, timeString__L == null ? "X2Actua01" : "X2Actua00");
			((Result)objInstance__L).addMessageWithFirstArg(StringUtils.formatGermanDate(dateValue__L.timeMillis));
			if (timeString__L != null)
				((Result)objInstance__L).addMessageWithSecondArg(timeString__L);
			((Result)objInstance__L).type = 0;
		}

		if (((Result)objInstance__L).hasMessages() == false)
		{
			table__L = "tProcessNodeKeyFigureValue";
			String newRecordSql__L = "INSERT INTO " + table__L + " (fID,fProcessNodeKeyFigure_ID,fValue,fDate,fTime) VALUES (?,?,?,?,?)";
			PreparedStatement newRecordPs__L = null;
			try
			{
				newRecordPs__L = connection__p.prepareStatement(newRecordSql__L);
				newRecordPs__L.setInt(2, dateValue__L.rank);
				newRecordPs__L.setDouble(3, dateValue__L.amount);
				super.setDateParamInternal(newRecordPs__L, dateValue__L.timeMillis, 4, true);
				// When showDate is false, Long.MIN_VALUE is passed for the time instead of the
				// stored millis.
				setTimestampParam(newRecordPs__L, dateValue__L.showDate ? dateValue__L.timeMillis : Long.MIN_VALUE, 5);
				objInstance__L = executeStatement(connection__p, "tProcessNodeKeyFigureValue", newRecordPs__L, newRecordSql__L, null);
			}
			catch(SQLException error__L)
			{
				objInstance__L = DatabaseConnection.errorResult(0, newRecordSql__L, error__L);
			}
			objInstance__L = AbstractDbObjectStore.closeStatement(newRecordPs__L, (Result)objInstance__L);
		}

		return (Result)objInstance__L;
	}

	protected final String readColumn(int intParam__p, int type__p)
	{
		return null;
	}

	protected final String getEntityName()
	{
		return "ProcessNodeKeyFigureValue";
	}
}
