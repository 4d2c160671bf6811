/*
 * Wraps one JDBC connection and turns each database call into a Result object instead of a thrown
 * SQLException. A successful call gives a plain or row-bearing Result. Passing the wrong kind of
 * query to execute2 or to the select methods gives type 11. An update that touches no row gives
 * type 21 when checked, and a driver error gives type 31 from errorResult. The select methods
 * share executeQueryWith, which checks the SELECT prefix, opens a statement through
 * createStatement, logs the run time and hands the cursor to a row reader, while the update
 * methods take either raw SQL or a caller-prepared statement. Statements the class creates itself
 * are closed in finally blocks, and close failures are only logged.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

public final class DatabaseConnection implements Cloneable {
	//strategies to read the result of a query to database
	private static final RowReader plainReader = new ResultSetReader(false, 0);
	/**
	 * The readers are static, so one object of each is shared by every connection and every call:
	 * query uses plainReader, queryList and queryWithCount use indexedReader, and queryUnique uses
	 * namedReader.
	 */
	private static final RowReader indexedReader = new ResultSetReader(false, 1);
	private static final RowReader namedReader = new ResultSetReader(true, 0);
	
	/**
	 * Set by the first begin call and 0 until then.
	 */
	private transient long startTime;
	private transient final Connection connection; // the pure JDBC-connection
	private transient boolean started;
	/**
	 * The value -1 leaves the driver's timeout untouched, because createStatement applies only
	 * values of 0 or more; prepareStatement never applies it.
	 */
	private transient int queryTimeout;
	
	/**
	 * Rejects a null connection with an SQLException before any field is set.
	 */
	public DatabaseConnection(final Connection jdbcConnection, final boolean option) throws SQLException {
		super();
		if (jdbcConnection == null) throw new SQLException("Connection for JDBCConnection can not be NULL");
		connection = jdbcConnection;
		started = false;
		startTime = 0;
		queryTimeout = -1;
	}
	
	/**
	 * Only the first call records the current time and returns true. Every later call returns
	 * false and keeps the recorded time, so the return value tells a caller whether its call was
	 * the first.
	 */
	public final boolean begin() {
		final boolean first = !started;
		if (first) {
			started = true;
			startTime = System.currentTimeMillis();
		}
		return first;
	}
	
	/**
	 * Probes the link by asking for metadata. A null answer counts as disconnected, and so does
	 * any SQLException, which is logged at level 4.
	 */
	public final boolean isConnected() {
		boolean connected = true;
		try {
			if (connection.getMetaData() == null) connected = false;
		} catch (final SQLException e) {
			connected = false;
			Logger2.getInstance().logThrowable(e, 4);
		}
		return connected;
	}
	
	public final boolean isStarted() {return started;}
	
	/**
	 * Returns null when the statement is null or closes without error, and otherwise returns a
	 * type 31 error Result.
	 */
	public final Result closeStatement(final PreparedStatement statement, final Result previous) {
		Result error = null;
		if (statement != null) try {
			statement.close();
		} catch (final SQLException e) {
			error = errorResult(0, "", e);
		}
		return error;
	}
	
	/**
	 * Skips a connection that is already closed; a failure is logged, not thrown.
	 */
	public final void close() {
		try {
			if (!connection.isClosed()) connection.close();
		} catch (final SQLException e) {Logger2.getInstance().logThrowable(e, 4);}
	}
	
	public final long getStartTime() {return startTime;}
	
	/**
	 * An empty Result means success. On failure the error Result has no timing prefix or query
	 * text, because start is 0 and the query is empty.
	 */
	public final Result commit() {
		Result result = null;
		try {
			connection.commit();
			result = new Result();
		} catch (final SQLException e) {result = errorResult(0, "", e);}
		return result;
	}
	
	/**
	 * Returns true when the SELECT yields at least one row; the first column of that row is read
	 * and then discarded. Non-SELECT text is reported and gives false, and any SQL error is logged
	 * at level 0 and also gives false, so false covers both no rows and failure.
	 */
	public final boolean hasRows(final String query) {
		boolean found = false;
		if (isSelectQuery(query)) {
			final long start = System.currentTimeMillis();
			Statement statement = null;
			ResultSet resultSet = null;
			try {
				statement = createStatement();
				resultSet = statement.executeQuery(query);
				if (resultSet.next()) {
					resultSet.getString(1);
					found = true;
				}
				// Timing is logged only after a successful run.
				logExecution(start, query);
			} catch (final SQLException e) 	{Logger2.getInstance().logThrowable(e, 0);}
			finally {
				if (resultSet != null) try {
					resultSet.close();
				} catch (final SQLException e) {
					Logger2.getInstance().logThrowable(e, 4);
				}
				if (statement != null) try {
					statement.close();
				} catch (final SQLException e) {
					Logger2.getInstance().logThrowable(e, 4);
				}
			}
		} else Logger2.getInstance().reportError(new StringBuffer().append("Method checkMemo() can only been used with a SELECT-Query! Wrong Query is ").
				append(query).toString(), 4);
		return found;
	}
	
	/**
	 * No query text is passed, so the count comes back as a one-row table under the header
	 * "Result", and with checkCount set, zero updated rows gives the type 21 result.
	 */
	public final Result executeStatement(final PreparedStatement statement, final boolean checkCount) {
		return executeUpdateStatement(statement, null, checkCount);
	}
	
	/**
	 * Runs a caller-prepared update and leaves the statement open, so closing it is up to the
	 * caller, for example through closeStatement. With checkCount set, a count of 0 returns the
	 * type 21 Result. Otherwise a null query yields a one-row table (3 updated rows give the row
	 * "3"), while a non-null query yields a Result built from the boxed count.
	 */
	public final Result executeUpdateStatement(final PreparedStatement statement, final String query, final boolean checkCount) {
		final long start = System.currentTimeMillis();
		Result result;
		try {
			final int count = statement.executeUpdate();
			// Without query text there is nothing to log, so the timing line is skipped.
			if (query != null) logExecution(start, query);
			result = checkCount ? noRecordResult(count, query) : null;
			// result is still null here either because checking was off or because the count was
			// positive.
			if (result == null) if (query == null) {
				final Vector row = new Vector();
				row.add(String.valueOf(count));
				result = new Result(new String[]{"Result"}, null);
				result.addRow(row);
			} else result = new Result(ExceptionFactory.getInstance().box(count));
		} catch (final SQLException e) {
			result = errorResult(start, query, e);
		}
		return result;
	}
	
	/**
	 * Raw-SQL counterpart of executeUpdateStatement. SELECT text is refused with a type 11 Result
	 * before any statement is created. Otherwise the count always comes back as a one-row table
	 * under the header Result, subject to the same checkCount rule.
	 */
	public final Result execute2(final String query, final boolean checkCount) {
		Result result = null;
		if (isSelectQuery(query)) {
			final String message = new StringBuffer().append("Method execute() cannot use a SELECT-Query! Wrong Query is ").append(query).toString();
			Logger2.getInstance().reportError(message, 4);
			result = new Result(message, (byte)11);
		} else {
			final long start = System.currentTimeMillis();
			Statement statement = null;
			try {
				statement = createStatement();
				final int count = statement.executeUpdate(query);
				logExecution(start, query);
				result = checkCount ? noRecordResult(count, query) : null;
				if (result == null) {
					final Vector row = new Vector();
					row.add(String.valueOf(count));
					result = new Result(new String[]{"Result"}, null);
					result.addRow(row);
				}
			} catch (final SQLException e) {
				result = errorResult(start, query, e);
			}
			finally {
				if (statement != null) try {
					statement.close();
				} catch (final SQLException e) {Logger2.getInstance().logThrowable(e, 4);}
			}
		}
		return result;
	} 
	
	/**
	 * Builds a fresh SingleRowReader for each call around the mapper, passing the three flags on
	 * unchanged, and runs the query through executeQueryWith.
	 */
	public final Result executeQueryWithMode(final String query, final RowObjectMapper mapper, final boolean first, final boolean second, final boolean third) {
		return executeQueryWith(query, new SingleRowReader(mapper, first, second, third));
	}
	
	/**
	 * Any SQL error replaces the result with a type 31 error Result that carries the elapsed time;
	 * the ResultSet is closed before its Statement.
	 */
	private Result executeQueryWith(final String query, final RowReader reader) {
		Result result = null;
		if (isSelectQuery(query)) {
			Statement statement = null;
			ResultSet resultSet = null;
			final long start = System.currentTimeMillis();
			try {
				statement = createStatement();
				resultSet = statement.executeQuery(query);
				logExecution(start, query);
				final ResultSetMetaData metaData = resultSet.getMetaData();
				// Order matters here. readRow gets the cursor and metadata first and creates the
				// Result. Only if the reader then reports isReady does the loop advance the
				// cursor, passing each row reached by next() to writeRow together with that same
				// Result.
				result = reader.readRow(this, resultSet, metaData);
				if (reader.isReady()) while (resultSet.next()) reader.writeRow(this, result, resultSet, metaData);
			} catch (final SQLException e) {
				result = errorResult(start, query, e);
			}
			finally {
				if (resultSet != null) try {
					resultSet.close();
				} catch (final SQLException e) {Logger2.getInstance().logThrowable(e, 4);}
				if (statement != null) try {
					statement.close();
				} catch (final SQLException e) {Logger2.getInstance().logThrowable(e, 4);}
			}
		} else {
			final String message = new StringBuffer().append("Method executeQuery() can only been used with a SELECT-Query! Wrong Query is ").
			append(query).toString();
			Logger2.getInstance().reportError(message, 4);
			result = new Result(message, (byte)11);
		}
		return result;
	}
	
	/**
	 * Execute a select query with the plain reader.
	 * @param query a select query as String
	 * @return a Result
	 */
	public final Result query(final String query) {
		return executeQueryWith(query, plainReader);
	}

	/**
	 * Same as queryList, but the first value of the result is converted to an Integer and stored as data of the result.
	 * @param query a select query as String.
	 * @return a Result
	 */
	public final Result queryWithCount(final String query) {
		final Result result = executeQueryWith(query, indexedReader);
		// A Result with messages marks a failed or refused query, so conversion runs only after
		// success; for example, a first value "42" leaves Integer 42 in data.
		if (!result.hasMessages()) {
			final Integer count = ExceptionFactory.getInstance().box(StringUtils.toInt(result.firstValue()));
			result.data = count;
		}
		return result;
	}
	
	/**
	 * Execute a select query with the indexed reader.
	 * @param query a select query as String
	 * @return a Result
	 */
	public final Result queryList(final String query) {
		return executeQueryWith(query, indexedReader);
	}
	
	/**
	 * Execute a select query with the named reader.
	 * @param query a select query as String
	 * @return a Result
	 */
	public final Result queryUnique(final String query) {
		return executeQueryWith(query, namedReader);
	}
	
	/**
	 * Returns an empty Result when auto-commit is on, null when it is off, and an error Result
	 * when the driver fails, so null means off and not failure.
	 */
	public final Result checkAutoCommit() {
		Result result = null;
		try {
			if (connection.getAutoCommit()) result = new Result();
		} catch (final SQLException e) {
			Logger2.getInstance().logThrowable(e, 4);
			result = errorResult(0, "", e);
		}
		return result;
	}
	
	/**
	 * Hands back the driver's statement as it is. No query timeout is set, and the caller must
	 * close it, for example with closeStatement.
	 */
	public final PreparedStatement prepareStatement(final String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}
	
	/**
	 * Gives the same results as commit; the exception is additionally logged at level 4 before the
	 * error Result is built.
	 */
	public final Result rollback() {
		Result result = null;
		try {
			connection.rollback();
			result = new Result();
		} catch (final SQLException e) {
			Logger2.getInstance().logThrowable(e, 4);
			result = errorResult(0, "", e);
		}
		return result;
	}
	
	/**
	 * Return only one occurrence of any distinct value in result. When distinct is not supported by database, execute the plain select 
	 * query and delete multiple occurrences of the same value on result.
	 * @param query a select query as String
	 * @return a Result
	 */
	public final Result queryDistinct(final String query) {
		Statement statement = null;
		Result result = null;
		try {
			statement = createStatement();
			// Probe run: the DISTINCT form is executed once only to see whether the driver accepts
			// it, and its rows are discarded. On success the same text runs again through query,
			// so the usual reader builds the Result.
			statement.executeQuery(new StringBuffer().append("SELECT DISTINCT ").append(query).toString());
			result = query(new StringBuffer().append("SELECT DISTINCT ").append(query).toString());
		} catch (final SQLException e) {
			// On any SQLException from the probe, the plain SELECT runs instead and duplicates are
			// removed by hand, comparing only the first column of each row.
			result = query(new StringBuffer().append("SELECT ").append(query).toString());
			final Vector rows = result == null ? null : result.getRows();
			if (rows != null && rows.size() > 1) {
				// Sorting puts equal first values next to each other, so one backward pass is
				// enough; walking from the end keeps each removal from shifting rows that have not
				// been visited yet.
				Collections.sort(rows, new RowComparator());
				Object previous = ((Vector)rows.elementAt(rows.size() - 1)).elementAt(0);
				// With sorted first values a, a, b, previous starts as b. Index 1 holds a, which
				// differs, so previous becomes a. Index 0 holds a, which is equal, so row 1 is
				// removed, leaving a, b. Two nulls also count as equal.
				for (int index = rows.size() - 2; index >= 0; --index) {
					final Object current = ((Vector)rows.elementAt(index)).elementAt(0);
					if ((current == null && previous == null) || (current != null && previous != null && current.equals(previous)))
						result.getRows().remove(index + 1);
					else previous = current;
				}
			}
		}
		finally {
			if (statement != null) try {
				statement.close();
			} catch (final SQLException e) {
				Logger2.getInstance().logThrowable(e, 4);
			}
		}
		return result;
	}
	
	/**
	 * Empty Result on success; on failure the exception is logged at level 4 and an error Result
	 * is returned.
	 */
	public final Result setAutoCommit(final boolean autoCommit) {
		Result result = null;
		try {
			connection.setAutoCommit(autoCommit);
			result = new Result();
		} catch (final SQLException e) {
			Logger2.getInstance().logThrowable(e, 4);
			result = errorResult(0, "", e);
		}
		return result;
	}
	
	/**
	 * Logs first, then builds the type 31 Result used across the class. A start of 0 drops the
	 * timing prefix, leaving the query text and the driver error code; a start taken 250 ms
	 * earlier gives "After 250 ms error for " followed by the query. The Result holds the
	 * X1Query00 placeholder message and then the driver's message.
	 */
	public static Result errorResult(final long start, final String query, final SQLException exception) {
		Logger2.getInstance().logMessage(new StringBuffer().append(start == 0 ? "" : 
			new StringBuffer().append("After ").append(System.currentTimeMillis() - start).append(" ms error for ").toString()).
			append(query).append("\nFehlernummer: ").append(exception.getErrorCode()).toString(), 4);
		Logger2.getInstance().logThrowable(exception, 4);
		final Result result = new Result();
		result.addMessageAndPlaceholder("Error while calling database:", "X1Query00");
		result.addMessage(exception.getMessage());
		result.type = (byte)31;
		return result;
	}
	
	/**
	 * Closes the JDBC connection, if it is still open, when the wrapper is garbage-collected.
	 */
	protected final void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	/**
	 * Returns null for a positive count, which tells callers to build their normal Result. A count
	 * of 0 or less is reported at level 3 and becomes a type 21 Result with the placeholders
	 * X1Query00 and X1Query01; the query line is added to the report only when the text is known.
	 */
	private static Result noRecordResult(final int count, final String query) {
		Result result = null;
		if (count <= 0) {
			Logger2.getInstance().reportError(new StringBuffer().
					append("No record could be actualized while execute query: ").append(query == null ? "" : new StringBuffer().
					append("\n").append(query).toString()).toString(), 3);
			result = new Result();
			result.addMessageAndPlaceholder("Error while calling database:", "X1Query00");
			result.addMessageAndPlaceholder("No record could be actualized", "X1Query01");
			result.type = (byte)21;
		}
		return result;
	}
	
	/**
	 * Leading blanks are trimmed and case is folded with the shared locale, but a space must
	 * follow the keyword. "  select a from t" passes, while "SELECT*FROM t" and SELECT followed by
	 * a line break do not; null never passes.
	 */
	private static boolean isSelectQuery(final String query) {
		return query != null && query.trim().toUpperCase(StringUtils.getLocale()).startsWith("SELECT ");
	}
	
	/**
	 * If setting the timeout fails, the new statement is closed before the exception is rethrown,
	 * since the caller never receives it and could not close it.
	 */
	private Statement createStatement() throws SQLException {
		final  Statement statement = connection.createStatement();
		try {
			if (queryTimeout > -1) statement.setQueryTimeout(queryTimeout);
		} catch (final SQLException e) {
			try {
				statement.close();
			} catch (final SQLException closeError) {
				Logger2.getInstance().logThrowable(closeError, 4);
			}
			throw e;
		}
		return statement;
	}
	
	/**
	 * Does nothing when the logger level is below 0; otherwise logs the milliseconds elapsed since
	 * start, with the query, at level 0.
	 */
	private static void logExecution(final long start, final String query) {
		if (Logger2.getInstance().getLevel() >= 0) {
			Logger2.getInstance().logMessage(new StringBuffer().append("Executed in ").append(System.currentTimeMillis() - start).
					append(" ms: ").append(query).toString(), 0);
		}
	}
}
