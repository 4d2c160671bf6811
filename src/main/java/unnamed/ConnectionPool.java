package unnamed;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Source of database sessions for one JDBC data source (driver class, URL, user, password).
 */
public final class ConnectionPool {

	private final String url;

	private final String user;

	private final String password;

	/**
	 * Loads the driver class, so a missing driver fails here and not at the first session.
	 */
	public ConnectionPool(String driverClass, String url, String user, String password)
			throws ClassNotFoundException {
		Class.forName(driverClass);
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Opens a new JDBC connection and wraps it in a session.
	 */
	public DatabaseConnection getConnection() throws SQLException {
		return new DatabaseConnection(DriverManager.getConnection(url, user, password), false);
	}
}
