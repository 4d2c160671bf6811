/*
 * Reads and writes auditor records in tAuditor for the database layer that the inherited store
 * methods drive. readColumn builds the SELECT whose seven columns mapRow turns into a
 * ContactEntry, and saveObject writes the same fields back in that order. When asked, mapRow also
 * looks up the user's e-mail address. saveObject runs its insert or update inside one transaction.
 * deleteObject marks a row as deleted instead of removing it.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access object for auditor records stored in tAuditor.
 */
public final class AuditorDao extends AbstractDbObjectStore {

	/**
	 * Creates a new instance of this DAO.
	 * 
	 * @param theFactory the current context
	 */
	public AuditorDao(LanguageSettings theFactory) {
		super(theFactory);
	}

	/**
	 * Counts the audits with a status below 80 that the auditor is assigned to.
	 */
	public final Result countSets(DatabaseConnection session, int unit, int offset) {
		// Counts the assignment rows that join auditor `unit` to an audit whose minimum status is
		// below 80, so audits at status 80 or above are left out.
		StringBuffer theBuffer = new StringBuffer(
				"SELECT COUNT(*) FROM tAuditAuditor,tAudit WHERE tAuditAuditor.fAuditor_ID=");
		theBuffer.append(unit).append(" AND tAuditAuditor.fAudit_ID=tAudit.fID")
				.append(" AND tAudit.fMinAuditStatus_ID<80");
		return session.queryWithCount(theBuffer.toString());
	}

	/**
	 * Returns a subquery of auditor IDs under the same status-below-80 condition as countSets.
	 */
	protected final String getOwnerName() {
		return "SELECT tAuditAuditor.fAuditor_ID FROM tAuditAuditor,tAudit WHERE tAuditAuditor.fAudit_ID=tAudit.fID AND tAudit.fMinAuditStatus_ID<80";
	}

	/**
	 * Reads the columns in readColumn's order. Columns 5 (fIsExtern) and 6 (fIsDeleted) become
	 * true only when they equal 1, so any other value gives false.
	 */
	public final Object mapRow(DatabaseConnection session, ResultSet source,
			boolean type, boolean context, boolean marker) throws SQLException {
		ContactEntry theData = new ContactEntry(source.getInt(1), super.readString(
				source, 2, false), super.readString(source, 3, false), super.readString(source, 4,
				false), source.getInt(5) == 1, type, source.getInt(6) == 1,
				super.readString(source, 7, false), null);

		// The fUser column lands in note, and its tUser e-mail is stored in prefix. A failed
		// lookup becomes an SQLException that carries the joined messages.
		if (context) {
			ContactEntry theAbbrev = theData;
			if (theData.note != null) {
				ContactEntry theRecord = theData;
				Result theMarker = session
						.queryList("SELECT fEMail FROM tUser WHERE fName="
								+ StringUtils.toSqlString(theData.note));
				if (theMarker.hasMessages()) {
					throw new SQLException(StringUtils.joinWithBr(theMarker.messages));
				}
				String theResult = StringUtils.toStringOrEmpty(theMarker.firstValue());
				theRecord = theData;
				theData.prefix = theResult;
			}
		}
		return theData;
	}

	protected final String getEntityName() {
		return "Auditor";
	}

	/**
	 * With unit 7 this gives "... WHERE fID=7" with no ORDER BY. With a unit of -1 or below it
	 * gives "... WHERE fIsDeleted=0 ORDER BY fFamilyName", so only the list form is sorted.
	 */
	protected final String readColumn(int theUser, int unit) {
		StringBuffer theBuffer = new StringBuffer(
				"SELECT fID,fFirstName,fFamilyName,fOrganisation,fIsExtern,fIsDeleted,fUser FROM tAuditor WHERE ");
		theBuffer
				.append(unit > -1 ? new StringBuffer("fID=")
						.append(unit).toString() : "fIsDeleted=0"
						+ " ORDER BY fFamilyName");
		return theBuffer.toString();
	}

	public final Result saveObject(DatabaseConnection session, Persistable mock) {
		Result theTemp;
		if (mock instanceof ContactEntry) {
			ContactEntry theRecord = (ContactEntry) mock;
			ContactEntry theMarker = theRecord;
			ContactEntry theResult = theRecord;
			int theAbbrev = theRecord.number;
			// Locking on this DAO keeps concurrent saves through it from sharing the turned-off
			// autocommit session.
			synchronized (this) {
				// Begin transaction.
				session.setAutoCommit(false);
				// A number of -1 marks a new record. A placeholder row is inserted first, and the
				// ID that runStatement returns in data becomes the target of the UPDATE below.
				if (theAbbrev == -1) {
					if (!(theTemp = super.runStatement(session, "tAuditor",
							"INSERT INTO tAuditor (fIsExtern,fIsDeleted,fID) VALUES (0,0,?)"))
							.hasMessages()) {
						theAbbrev = StringUtils.toInt(theTemp.data);
					}
				} else {
					theTemp = super.deleteElement(session, "tAuditor",
							theAbbrev, false);
				}
				if (!theTemp.hasMessages()) {
					Result theResult2;
					String theLabel = "UPDATE tAuditor SET fFirstName=?,fFamilyName=?,fOrganisation=?,fIsExtern=?,fUser=? WHERE fID=?";
					PreparedStatement theStatement = null;
					try {
						// Set statement parameters and execute it.
						theStatement = session.prepareStatement(theLabel);
						theMarker = theRecord;
						AbstractDbObjectStore.setStringParam(theStatement,
								theRecord.name, 1);
						theMarker = theRecord;
						AbstractDbObjectStore.setStringParam(theStatement,
								theRecord.title, 2);
						theMarker = theRecord;
						AbstractDbObjectStore.setStringParam(theStatement,
								theRecord.organization, 3);
						theMarker = theRecord;
						// The active flag is written to fIsExtern as 1 or 0, matching the == 1
						// test in mapRow.
						theStatement.setByte(4,
								(byte) (theRecord.active ? 1 : 0));
						theMarker = theRecord;
						AbstractDbObjectStore.setStringParam(theStatement,
								theRecord.note, 5);
						theStatement.setInt(6, theAbbrev);
						theResult2 = session.executeUpdateStatement(theStatement,
								theLabel, true);
					} catch (SQLException exc) {
						theResult2 = DatabaseConnection.errorResult(0L, theLabel, exc);
					}
					theTemp = AbstractDbObjectStore.closeStatement(theStatement,
							theResult2);
				}
				// Any message, from the insert, the deleteElement call or the UPDATE, rolls back
				// the whole transaction. On success the result data holds the record ID.
				if (theTemp.hasMessages()) {
					session.rollback();
				} else {
					session.commit();
					Integer theMonitor = ExceptionFactory.getInstance()
							.box(theAbbrev);
					theTemp.data = theMonitor;
				}

				// Return to default mode.
				session.setAutoCommit(true);
			}
		} else {
			theTemp = super.saveObject(session, mock);
		}
		return theTemp;
	}

	/**
	 * Runs deleteElement first and marks the row with fIsDeleted=1 only when that returns no
	 * messages. readColumn's list then leaves the row out.
	 */
	public final Result deleteObject(DatabaseConnection session, int unit, String code) {
		Result theMarker = super.deleteElement(session, "tAuditor",
				unit, true);
		return theMarker.hasMessages() ? theMarker : session.execute2(
				"UPDATE tAuditor SET fIsDeleted=1 WHERE fID=" + unit, true);
	}
}
