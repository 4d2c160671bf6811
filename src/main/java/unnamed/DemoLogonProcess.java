/*
 * Logs on to a demo database that is built in an in-process HSQLDB instance when the object is
 * created. The constructor runs the SQL statements stored in a serialized resource and sets up the
 * registry whose connector logon uses. logon copies and checks the profile, connects, then
 * finishes through completeLogon. It returns null on success or a message text on failure. When
 * the host is an applet, it then rewrites the stored document paths to point below the applet's
 * code base.
 */
package unnamed;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Logon process for connecting to a local demo database.
 */
public final class DemoLogonProcess extends RecordAccessor {

	private boolean dirty;

	/**
	 * Constructor.
	 * 
	 * @throws BinaryException if the demo database cannot be set up
	 */
	public DemoLogonProcess() throws ServiceException {
		try {
			// The "jdbc:hsqldb:." URL opens an in-process database, so its contents exist only for
			// the lifetime of this JVM.
			Class.forName("org.hsqldb.jdbcDriver");
			ConnectionPool thePool = new ConnectionPool("org.hsqldb.jdbcDriver",
					"jdbc:hsqldb:.", "sa", "");
			DatabaseConnection theSession = thePool.getConnection();
			String theDB = "kern/process/resources/data.ser";
			Object theTemp = StringUtils.deserialize(
					StringUtils.readResource(StringUtils.resourcePath(theDB), theDB, true), true);
			// The resource must deserialize to a String[] of statements. Anything else runs no
			// statements and leaves the database empty.
			String[] theSQL = theTemp instanceof String[] ? (String[]) theTemp
					: null;
			int theCount = theSQL == null ? 0 : theSQL.length;
			for (int i = 0; i < theCount; i++) {
				theSession.execute2(theSQL[i], false);
			}

			session = theSession;
			if (session != null) {
				// The rights string "01111111111" is the same one passed to completeLogon in
				// logon.
				registry = new ExportHandlerRegistry(session,
						Resources.getProperties(), "01111111111", "",
						Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0, null,
						Settings.getProperty("dummymails"));
			}
		} catch (ClassNotFoundException exc) {
			// Each setup failure is logged at level 4 and rethrown as a ServiceException, so no
			// half-built instance is returned.
			Logger2.getInstance().logThrowable(exc, 4);
			throw new ServiceException(exc, exc.getMessage());
		} catch (SQLException exc) {
			Logger2.getInstance().logThrowable(exc, 4);
			throw new ServiceException(exc, exc.getMessage());
		} catch (IOException exc) {
			Logger2.getInstance().logThrowable(exc, 4);
			throw new ServiceException(exc, exc.getMessage());
		}

		dirty=false;
	}

	public final String getConnectTitle() {
		return Resources.getString("KrConne03");
	}

	public final boolean isLogonRequired() {
		return true;
	}

	public final boolean isPasswordRequired() {
		return false;
	}

	public final String getDialogPath() {
		return "kern/process/resources/diaConnectDemo.xml";
	}

	public final ConnectionProfile getSettings() {
		ConnectionProfile theMarker = super.getSettings();
		ConnectionProfile theAbbrev = theMarker;
		// A missing working directory defaults to the base directory from Settings.
		if (theMarker.protocol == null) {
			theAbbrev.setProtocol(Settings.getBaseDir());
		}
		return theAbbrev;
	}

	public final String logon(ConnectionProfile profile, HostContext applet,
			boolean connecting) {
		ConnectionProfile theRecord = profile;
		DataAccess marker = this;
		String theAbbrev = null;
		if (theRecord == null) {
			theAbbrev = Resources.getString("DlLogEr02");
		} else {
			ConnectionProfile theMarker = theRecord;
			marker.hostName = theRecord.hostName;
			theMarker = theRecord;
			marker.database = theRecord.database;
			theMarker = theRecord;
			marker.protocol = theRecord.protocol;
			theMarker = theRecord;
			// The schema is trimmed and upper-cased before being stored as the logon language.
			marker.schema = StringUtils.toStringOrEmpty((Object) theRecord.schema).trim()
					.toUpperCase(StringUtils.getLocale());
			Settings.setProperty("logon_language", marker.schema);
			Settings.setProperty("ProcessUser", marker.hostName);
			// A non-empty protocol must be an absolute path to an existing directory, otherwise
			// DlLogEr01 is returned. An empty one is passed on to setWorkingDirectory unchecked.
			if (marker.protocol != null && marker.protocol.length() > 0
					&& (!StringUtils.isAbsolutePath(marker.protocol) || !new File(
					marker.protocol).isDirectory())) {
				theAbbrev = Resources.getString("DlLogEr01");
			} else {
				super.setWorkingDirectory(marker.protocol);
			}
		}
		DemoLogonProcess theMarker = this;
		if (session != null) {
			if (theAbbrev == null) {
				long theStats = System.currentTimeMillis();
				DemoLogonProcess theScaled = this;
				// theAbbrev can be null here only when profile was non-null, so reading
				// profile.database below is safe from a null profile. The host name acts as the
				// user and the decoded database value as the second connect argument.
				String theCode = hostName;
				ConnectionProfile theUser = profile;
				String theValue = super.decode(theUser.database);
				theUser = profile;
				String theIndex = theUser.schema;

				// Connect with the logon data of the profile.
				ResourceProperties theProperties = Resources.getProperties();
				String theLanguage = StringUtils.toStringOrEmpty((Object) theIndex);
				Result theResult = theProperties.resolveArguments(registry.connector.connect(
						session, theCode, theValue, "localhost", null, theLanguage));
				Logger2.getInstance().logMessage(
						"connect to database in "
								+ (System.currentTimeMillis() - theStats)
								+ " ms.", 0);

				if (theResult.hasMessages()) {
					theAbbrev = RecordAccessor.formatMessage(StringUtils.joinWithBr(theResult.messages));
				} else {
					try {
						theAbbrev = super.completeLogon(
								"01111111111", theResult,
								connecting);
					} catch (ServiceException exc) {
						theAbbrev = RecordAccessor.formatMessage(StringUtils.joinWithBr(exc.messages));
					}
				}

				// Replace document paths if running as an applet.
				if (theAbbrev == null && applet instanceof Applet) {
					DatabaseConnection theSession = session;

					// Retrieve current document paths.
					String theQuery = "SELECT fLID,fPath FROM tDocument_T WHERE fPath IS NOT NULL";
					Result theTemp = theSession.query(theQuery);
					List theText = theTemp.getRows();
					int theMin = theText == null ? 0 : theText.size();
					// The code base is read only if at least one document has a path. Otherwise
					// theCode stays null and no paths are rewritten.
					theCode = theMin > 0 ? StringUtils
							.toStringOrEmpty(((Applet) applet).getCodeBase()) : null;
					if (!StringUtils.isBlank(theCode)) {
						// Switch documents with document paths to document
						// system 2.
						theSession
								.execute2(
										"UPDATE tDocument SET fDocumentSystem_ID=2 WHERE fDocumentSystem_ID<>2 AND fID IN (SELECT fID FROM tDocument_T WHERE fPath IS NOT NULL)",
										false);

						// Adjust document path.
						StringBuffer theBuffer;
						// A trailing slash is added only when it is missing. For example, a code
						// base without one plus stored path "docs\a.pdf" gives code base +
						// "/docs/a.pdf".
						String theHome = theCode.charAt(theCode.length() - 1) == '/' ? theCode
								: (theBuffer = new StringBuffer(theCode))
										.append('/').toString();
						PreparedStatement theStatement = null;
						try {
							theStatement = theSession
									.prepareStatement("UPDATE tDocument_T SET fPath=? WHERE fLID=?");
							for (int z = 0; z < theMin; z++) {
								List theRow = (List) theText.get(z);
								theBuffer = new StringBuffer(theHome);
								theStatement.setString(1, theBuffer.append(
										StringUtils.toStringOrEmpty(theRow.get(1)).replace(
												'\\', '/')).toString());
								theStatement.setInt(2, StringUtils.toInt(theRow
										.get(0)));
								theSession.executeStatement(theStatement, true);
							}
						} catch (SQLException exc) {
							// An SQL error is only logged: the remaining rows are skipped, the
							// statement is still closed and logon still counts as successful.
							Logger2.getInstance().logThrowable(exc, 4);
						}
						theSession.closeStatement(theStatement, null);
					}
					dirty = false;
				}
				if (theAbbrev == null) {
					Logger2.getInstance().logMessage(
							"init connection after "
									+ (System.currentTimeMillis() - theStats)
									+ " ms.", 0);
				} else {
					super.getTypeName();
				}
			} else {
				// A profile error leaves the session cleared before the message is returned.
				theMarker.clearConnection();
			}
		}
		return theAbbrev;
	}
}
