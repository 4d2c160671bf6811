/*
 * Stores scheduled mails and their recipients in tMail and tMailRecipient, sends mails due today
 * through a MailSender, and records read flags. saveObject is the write entry point: it runs
 * insertMail inside a transaction and, for immediate mails, sends after the insert, so a failed
 * send rolls the row back. readColumn builds the per-mail query whose column positions mapRow
 * reads. mapRow turns the stored rows of versioned processes, documents and key figures back into
 * node id and version. getSpecificData and countSets take monitoring-object kind codes that differ
 * from the 1 to 6 codes in the mail.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Functionality to store mail-related data in the database.
 *
 */
public final class MailStore extends AbstractDbObjectStore
{
	//Instance variables
	private final boolean readFlagSupported ;
	/**
	 * Null when MailSender could not be loaded; every send or address check then returns
	 * nullResult instead.
	 */
	private final MailSender mailSender ;
	private final MailRecipientDao recipientFactory ;
	/**
	 * Stays empty unless constructing MailSender fails, in which case it carries that failure's
	 * message and is returned for each later send or check.
	 */
	private final Result nullResult ;
	
	//Methods
	/**
	 * Creates a new <code>MailStore</code> object for storing mail data in the
	 * db, or sending mail via the selected mail server. 
	 */
	public MailStore(LanguageSettings languageSettings,
					 MailRecipientDao recipientFactory,
					 String smtpServer,
					 boolean readFlagSupported)
	{
		super(languageSettings) ;
		this.readFlagSupported = readFlagSupported ;
		this.recipientFactory = recipientFactory ;
		nullResult = new Result() ;
		// Only NoClassDefFoundError is caught, so a missing mail library leaves the store usable
		// for database work while sending is disabled.
		MailSender msr = null ;
		try { msr = new MailSender(languageSettings, smtpServer) ; }
		catch (NoClassDefFoundError t)
		{ Logger2.getInstance().logThrowable(t, 1) ;
			assignColumn(nullResult, "X1Insta00") ;
			nullResult.addMessage(t.getMessage()) ; }
		mailSender = msr ; }
	
	/**
	 * Inserts one tMail row and, if it succeeded and the mail has parameters, one tMailRecipient
	 * row per parameter. The sent flag goes to fIsSent and fIsRead is written as the constant 0.
	 */
	private Result insertMail(DatabaseConnection conn, ScheduledMail mail,
							  boolean sent, boolean mandatory)
	{
		Participant particip = mail.person ;
		StringBuffer sb = new StringBuffer(512) ;
		sb.append("INSERT INTO tMail").
			append(" (fID,fTargetDateType_ID,fUserAction_ID,fSubject,") ;
		sb.append("fIsCreatedTextActive,fCreatedText,") ;
		sb.append("fIsEditableTextActive,fEditableText,") ;
		sb.append("fSendDate,fIsSent,") ;
		sb.append("fReSendDate,fIsReSent,") ;
		sb.append("fSenderUser,fSenderName,fSenderMailAddress,fIsRead") ;
		// A positive objId adds one column for the monitored object and a matching 16th
		// placeholder; otherwise no object column is written.
		int objId = mail.objectId ;
		if (objId > 0)
		{
			// Codes 1 to 6 name process, document, key figure, measure, audit and resource, the
			// same codes mapRow reads back.
			switch (mail.monitoringObject)
			{
				case 1:
					sb.append(",fProcess_ID") ;
					int procNodeID ;
					// For a versioned process the row id of that version replaces the node id.
					// Node 10, version 3 stores the tProcess.fID whose fProcessNode_ID is 10 and
					// fVersion is 3.
					if (mail.objectVersion > 0)
					{ String sql = new StringBuffer().
						append("SELECT fID FROM tProcess ").
						append("WHERE fProcessNode_ID=").append(objId).
						append(" AND fVersion=").append(mail.objectVersion).
						toString() ;
							Result res = conn.queryList(sql) ;
							procNodeID = StringUtils.toInt(res.firstValue()) ; }
					else { procNodeID = -1 ; }
					// Without a version, procNodeID is -1 and the node id itself is stored.
					if (procNodeID > -1) { objId = procNodeID ; }
				break ;

				case 2:
					sb.append(",fDocument_ID") ;
					int docNodeID ;
					if (mail.objectVersion > 0)
					{ String sql = new StringBuffer().
						append("SELECT fID FROM tDocument ").
						append("WHERE fAbstractDocument_ID=").append(objId).
						append(" AND fVersion=").append(mail.objectVersion).
						toString() ;
							Result res = conn.queryList(sql) ;
							docNodeID = StringUtils.toInt(res.firstValue()) ; }
					else { docNodeID = -1 ; }
					if (docNodeID > -1) { objId = docNodeID ; }
				break ;

				case 3:
					sb.append(",fKeyFigure_ID") ;
					// As for processes, a version stores the row of that version; mapRow reverses it.
					if (mail.objectVersion > 0)
					{ try
						{ PreparedStatement kf = conn.prepareStatement("SELECT fID FROM tKeyFigure WHERE fAbstractKeyFigure_ID=? AND fVersion=?") ;
							kf.setInt(1, objId) ; kf.setInt(2, mail.objectVersion) ;
							ResultSet rs = kf.executeQuery() ;
							// With no matching row, or after an SQLException that is only logged,
							// the abstract key figure id is kept.
							if (rs.next()) { objId = rs.getInt(1) ; }
							kf.close() ; }
						catch (SQLException e) { Logger2.getInstance().logThrowable(e, 4) ; } }
				break ;
				case 4: sb.append(",fMeasure_ID") ; break ;
				case 5: sb.append(",fAudit_ID") ; break ;
				case 6: sb.append(",fResource_ID") ; break ;
				// An unknown code sets objId to 0, so neither the object column nor its
				// placeholder is added.
				default: objId = 0 ; break ; }
		}
		// Fifteen placeholders match the fifteen listed columns before fIsRead, whose value is the
		// literal 0.
		sb.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0") ;
		if (objId > 0) { sb.append(",?)") ; }
		else { sb.append(')') ; }
				
		String statement = sb.toString() ;
		PreparedStatement ps = null ;
		Result result ;
		try
		{
			ps = conn.prepareStatement(statement) ;
			// actionType goes to one of two columns depending on infoMail, clamped at 0.
			// actionType 7 with infoMail false gives fTargetDateType_ID 7 and fUserAction_ID 0;
			// with infoMail true it is the reverse.
			int targetDateType = (mail.infoMail) ? 0 :
								  Math.max(0, mail.actionType) ;
			ps.setInt(2, targetDateType) ;
			int userAction = (mail.infoMail) ? Math.max(0, mail.actionType) : 0 ;
			ps.setInt(3, userAction) ;
			setTextParam(ps, mail.subject, 4) ;
			ps.setByte(5, (byte)(mail.createdTextActive ? 1 : 0)) ;
			setTextParam(ps, mail.createdText, 6) ;
			ps.setByte(7, (byte)(mail.editableTextActive ? 1 : 0)) ;
			setTextParam(ps, mail.editableText, 8) ;
			setDateParamInternal(ps, mail.sendDate, 9, true) ;
			ps.setByte(10, (byte)(sent ? 1 : 0)) ;
			setDateParamInternal(ps, mail.resendDate, 11, true) ;
			ps.setByte(12, (byte)0) ;
			setStringParam(ps, particip.userName, 13) ;
			setStringParam(ps, particip.name, 14) ;
			setStringParam(ps, particip.email, 15) ;
			if (objId > 0) { ps.setInt(16, objId) ; }
			// Closes the tMail statement at once because ps is reused below for the recipient
			// statement.
			result = closeStatement(ps, executeStatement(conn, "tMail", ps,
									 statement, null)) ;
			
			// The insert result's data is read as the new mail id and becomes fMail_ID of every
			// recipient row.
			int mailId = StringUtils.toInt(result.data) ;
			if (!result.hasMessages() &&  mail.getParameterCount() > 0)
			{
				// fIsRead is included only when the recipient table supports it, and then always
				// starts at 0.
				if (readFlagSupported)
				{
					statement = "INSERT INTO tMailRecipient" +
							" (fID,fMail_ID,fParticipant_ID,fUser," +
								"fName,fMailAddress,fIsRead)" +
							" VALUES (?,?,?,?,?,?,0)" ;
				}
				else
				{
					statement = "INSERT INTO tMailRecipient" +
							" (fID,fMail_ID,fParticipant_ID,fUser," +
								"fName,fMailAddress)" +
							" VALUES (?,?,?,?,?,?)" ;
				}
				ps = conn.prepareStatement(statement) ;
				// One prepared statement is reused; the mail id stays bound while parameters 3 to
				// 6 are rebound for each recipient.
				ps.setInt(2, mailId) ;
				for (int i = 0; i < mail.getParameterCount(); i++)
				{
					Participant part = mail.getParameter(i) ;
					ps.setInt(3, Math.max(0, part.participantId)) ;
					setStringParam(ps, part.userName, 4) ;
					setStringParam(ps, part.name, 5) ;
					setStringParam(ps, part.email, 6) ;
					// From the second recipient on, the previous result is passed in, and the loop
					// stops at the first result carrying messages.
					result = executeStatement(conn, "tMailRecipient",
										  ps, statement,
										  (i == 0) ? null : result) ;
					if (result.hasMessages()) { break ; }
				}
			}
		}
		catch (SQLException t)
		{ result = DatabaseConnection.errorResult(0L, statement, t) ; }

		return closeStatement(ps, result) ; } 
	
	/**
	 * Reports get a reachability check: with no recipient, a TCP connection to the sender host on
	 * the mail.smtp.port system property (default 25); otherwise the sender verifies the address.
	 * All other objects use the inherited check.
	 */
	public final Result checkObject(DatabaseConnection conn,
									Persistable object)
	{
		Result result = null ;
		if (object instanceof Report)
		{
			Report report = (Report)object ;
			if (report.recipient == null)
			{
				// Check connection to host.
				try
				{
					new Socket(report.sender, Integer.getInteger("mail.smtp.port", 25).intValue()).close() ;
					result = new Result() ;
				}
				catch (UnknownHostException t)
				{ result = new Result() ;
					assignColumn(result, "X3MailE00") ;
					// An unknown host yields type 1; other I/O failures are logged and yield type
					// 11, both with the same message key.
					result.type = (byte) 1 ; }
				catch (IOException t)
				{ Logger2.getInstance().logThrowable(t, 2) ;
					result = new Result() ;
					assignColumn(result, "X3MailE00") ;
					result.type = (byte) 11 ; }
			}
			else
				{ result = (mailSender == null) ?
						   nullResult :
						   mailSender.verifyAddress(report) ; }
		}

		// A null result here means the object was not a Report.
		if (result == null) { result = super.checkObject(conn, object) ; }

		return result ; }

	/**
	 * Builds a ScheduledMail from a row of readColumn's query. The object id comes from the column
	 * chosen by the monitoring-object code: 2 process, 3 document, 4 audit, 5 measure, 6 key
	 * figure, 23 resource.
	 */
	public final Object mapRow(DatabaseConnection conn, ResultSet rs,
							   boolean info, boolean minimal,
							   boolean personsOnly)
		throws SQLException
	{
		int monitObject = rs.getInt(7),
			userAction = rs.getInt(9) ;
		// A positive user action marks the mail as an info mail, mirroring how insertMail splits
		// actionType across two columns.
		ScheduledMail mail = new ScheduledMail(userAction > 0) ;
		mail.mailId = rs.getInt(1) ;

		int objId = 0 ;
		Result res ;
		switch (monitObject)
		{
			case 1:
				if ((objId = rs.getInt(2)) > 0)
				{
					// For versioned kinds the stored row id is looked up again to recover node id
					// and version, reversing insertMail.
					res = conn.query("SELECT fProcessNode_ID,fVersion " +
									 "FROM tProcess WHERE fID=" + objId) ;
				} else { res = null ; }
				break ;

			case 2:
				if ((objId = rs.getInt(3)) > 0)
				{
					res = conn.query("SELECT fAbstractDocument_ID,fVersion " +
									 "FROM tDocument WHERE fID=" + objId) ;
				} else { res = null ; }
				break ;

			case 5:
				objId = rs.getInt(4) ;
				res = null ;
				break ;

			case 4:
				objId = rs.getInt(5) ;
				res = null ;
				break ;

			case 3:
				if ((objId = rs.getInt(6)) > 0)
				{
					res = conn.query("SELECT fAbstractKeyFigure_ID," +
									 "fVersion FROM tKeyFigure WHERE fID=" +
									 objId) ;
				} else { res = null ; }
				break ;

			case 6:
				objId = rs.getInt(23) ;
				res = null ;
				break ;

			default:
				objId = 0 ;
				res = null ;
				break ; }

		// If the version lookup finds no row, the stored id is used as it is and the version is
		// left unchanged.
		if (res != null)
		{
			// A failed lookup is rethrown as an SQLException whose text joins the query's
			// messages.
			if (res.hasMessages()) { throw new SQLException(StringUtils.joinWithBr(res.messages)) ; }
			else if (res.hasData(true))
			{
				Vector row = (Vector)res.getRows().elementAt(0) ;
				mail.objectId = StringUtils.toInt(row.elementAt(0)) ;
				mail.objectVersion = StringUtils.toInt(row.elementAt(1)) ; }
			else { mail.objectId = objId ; }
		}
		else { mail.objectId = objId ; }
		mail.monitoringObject = monitObject ;
		// Falls back to the target date type column when no user action was stored.
		mail.setActionType((userAction > 0) ? userAction : rs.getInt(8), null) ;
		// Columns 12, 13, 10 and 11 are sender name, sender address, the constant 0 and sender
		// user, in that argument order.
		mail.person = new Participant(StringUtils.toStringOrEmpty((Object) readString(rs, 12, false)),
									  StringUtils.toStringOrEmpty((Object) readString(rs, 13, false)),
									  rs.getInt(10),
									  StringUtils.toStringOrEmpty((Object) readString(rs, 11, false)),
									  -1, -1, false) ;
		mail.subject = StringUtils.toStringOrEmpty((Object) readString(rs, 14, true)) ;
		mail.createdTextActive = rs.getInt(15) == 1 ;
		mail.createdText = StringUtils.toStringOrEmpty((Object) readString(rs, 16, true)) ;
		mail.editableTextActive = rs.getInt(17) == 1 ;
		mail.editableText = StringUtils.toStringOrEmpty((Object) readString(rs, 18, true)) ;
		mail.sendDate = readLong(rs, 19, true) ;
		mail.resendDate = readLong(rs, 21, true) ;
		
		StringBuffer sb = new StringBuffer() ;
		sb.append("SELECT fID,fName,fMailAddress,fParticipant_ID,fUser") ;
		sb.append(",-1,-1 FROM tMailRecipient WHERE fMail_ID=") ;
		sb.append(mail.mailId) ;
		// Recipients are loaded by mail id and mapped through recipientFactory, each added as a
		// parameter in row order.
		res = conn.executeQueryWithMode(sb.toString(), recipientFactory, false, false, personsOnly) ;
		Vector data = res.getRows() ;
		int recipCount = (data == null) ? 0 : data.size() ;
		for (int i = 0; i < recipCount; i++)
		{ mail.addParameter((Participant)data.elementAt(i)) ; }
		
		return mail ; }
	
	/**
	 * Lists mails for one monitored object, or all of a kind when params[2] is -1. params[0] picks
	 * the language column and params[1] the kind code. With fewer than three params it fails with
	 * X6Param01.
	 */
	public final Result getSpecificData(DatabaseConnection connection, String[] params, boolean userAdmin)
	{
		int parms = (params == null) ? 0 : params.length ;
		Result result ;
		if (parms > 2)
		{ int languageId = super.getColumnIndex(params[0]) ;
			int monitObject = StringUtils.toInt((Object) params[1]) ;
			int objID = StringUtils.toInt((Object) params[2]) ;
			boolean allObjects = objID == -1 ;
			int rootType = 0 ;
			String additionalColumns = null,
				additionalTables = null,
				additionalConditions = null ;
			// rootType is selected as a literal first column so each row identifies its object
			// family; each branch adds title, id and version (or 0) columns.
			if (monitObject == 2)
			{ rootType = 0 ;
				additionalColumns =
					",tProcess_T.fTitle" +
					",tProcess.fProcessNode_ID,tProcess.fVersion" ;
				additionalTables = ",tProcess,tProcess_T" ;
				additionalConditions =
					" AND tMail.fProcess_ID=tProcess.fID" +
					((allObjects) ? "" :
					 (" AND tProcess.fProcessNode_ID=" + objID)) +
					" AND tProcess.fID=tProcess_T.fID" +
					" AND tProcess_T.fLanguage_ID=" + languageId ; }
			else if (monitObject == 6)
			{ rootType = 1 ;
				additionalColumns =
					",tDocument_T.fTitle" +
					",tDocument.fAbstractDocument_ID,tDocument.fVersion" ;
				additionalTables = ",tDocument,tDocument_T" ;
				additionalConditions =
					" AND tMail.fDocument_ID=tDocument.fID" +
					((allObjects) ? "" :
					 (" AND tDocument.fAbstractDocument_ID=" + objID)) +
					" AND tDocument.fID=tDocument_T.fID" +
					" AND tDocument_T.fLanguage_ID=" + languageId ; }
			else if (monitObject == 39)
			{ rootType = 2 ;
				additionalColumns =
					",tAudit.fIdentifier,tMail.fAudit_ID,0" ;
				additionalTables = ",tAudit" ;
				additionalConditions =
					" AND tMail.fAudit_ID=tAudit.fID" +
					((allObjects) ? "" :
					 (" AND tAudit.fID=" + objID)) ; }
			else if (monitObject == 45)
			{ rootType = 3 ;
				additionalColumns =
					",tInspection.fActivityShortText,tInspection.fID,0" ;
				// Kind 45 selects measures through their inspection's audit, and here objID is
				// always applied as an audit id, even when it is -1.
				additionalTables = ",tMeasure,tInspection" ;
				additionalConditions =
					" AND tMail.fMeasure_ID=tMeasure.fID" +
					" AND tMeasure.fInspection_ID=tInspection.fID" +
					" AND tInspection.fAudit_ID=" + objID ; }
			else if (monitObject == 10)
			{ rootType = 6 ;
				additionalColumns =
					",tResource_T.fShortText,tResource.fID,0" ;
				additionalTables = ",tResource,tResource_T" ;
				additionalConditions =
					" AND tMail.fResource_ID=tResource.fID" +
					((allObjects) ? "" :
					 (" AND tResource.fID=" + objID)) +
					" AND tResource.fID=tResource_T.fID" +
					" AND tResource_T.fLanguage_ID=" + languageId ; }
			else
			{ rootType = 4 ;
				// With one measure the extra columns are padded with 0 and NULL, so the column
				// count matches the all-measures form.
				additionalTables = ",tMeasure" ;
				additionalConditions =
					(allObjects)
				? " AND tMail.fMeasure_ID=tMeasure.fID" +
				  " AND tMeasure.fInspection_ID=tInspection.fID"
				: " AND tMail.fMeasure_ID=" + objID +
				  " AND tMeasure.fID=" + objID ;
				if (allObjects)
				{ additionalColumns =
					",tMeasure.fMeasureToTake,tMeasure.fID," +
					"tInspection.fInspectionReference_ID,tMonitoringObject_T.fLongText" ;
					additionalTables += ",tInspection" ; }
				else
				{ additionalColumns = ",tMeasure.fMeasureToTake,tMeasure.fID,0,NULL" ; } }
	
			String sql = new StringBuffer().
				append("SELECT ").append(rootType).
				append(",tMail.fID,tMail.fSendDate,tMail.fIsSent,tMail.fReSendDate,")
				.append("tMail.fIsReSent,tMail.fSenderName,tMail.fSubject,")
				.append("tMonitoringObject_T.fShortText,tTargetDateType_T.fShortText,")
				.append("tUserAction_T.fShortText").append(additionalColumns)
				.append(" FROM tMail,tMonitoringObject,tMonitoringObject_T,tTargetDateType,")
				.append("tTargetDateType_T,tUserAction,tUserAction_T")
				.append(additionalTables)
				.append(" WHERE tMonitoringObject.fID=tUserAction.fMonitoringObject_ID")
				.append("+tTargetDateType.fMonitoringObject_ID")
				.append(" AND tMonitoringObject.fID=tMonitoringObject_T.fID")
				.append(" AND tMonitoringObject_T.fLanguage_ID=").append(languageId)
				.append(" AND tTargetDateType.fID=tMail.fTargetDateType_ID")
				.append(" AND tTargetDateType.fID=tTargetDateType_T.fID")
				.append(" AND tTargetDateType_T.fLanguage_ID=").append(languageId)
				.append(" AND tUserAction.fID=tMail.fUserAction_ID")
				.append(" AND tUserAction.fID=tUserAction_T.fID")
				.append(" AND tUserAction_T.fLanguage_ID=").append(languageId)
				.append(additionalConditions).append(" ORDER BY fSendDate")
				.toString() ;
			Result res ;
			// On success the mapped rows are wrapped in a ChildList as the result data; on failure
			// the result with its messages is returned as it is.
			if (!(res = connection.executeQueryWithMode(sql, new TreeNodeMapper(this.source), false, false, false)).hasMessages())
			{ result = res ;
				result.data = new ChildList(res.getRowsArray()) ; }
			else { result = res ; } }
		else { result = super.failWithCode("X6Param01") ; }
		return result ; }
	
	/**
	 * Saves scheduled mails, applies read flags given as ExportRecords, and passes other objects
	 * to the inherited save.
	 */
	public final Result saveObject(DatabaseConnection connection, Persistable object)
	{
		Result result ;
		if (object instanceof ScheduledMail)
		{
			ScheduledMail mail = (ScheduledMail)object ;
			// A mail counts as immediate when it has no send date or when its send date falls on
			// the same day as now under formatGermanDate.
			boolean immediately = mail.sendDate <= Long.MIN_VALUE ||
								  StringUtils.formatGermanDate(mail.sendDate).equals(StringUtils.formatGermanDate(System.currentTimeMillis())) ;
			if (!immediately)
			{
				// Synchronizing on the store keeps two saves from interleaving their auto-commit,
				// commit and rollback calls on the connection.
				synchronized (this)
				{
					connection.setAutoCommit(false) ;
					result = insertMail(connection, mail, false, false) ;
					if (result.hasMessages()) { connection.rollback() ; }
					else
					{
						// The new mail id is cleared from the result after a successful deferred
						// insert.
						result.data = null ;
						connection.commit() ; }
					connection.setAutoCommit(true) ; } }
			else
			{
				mail.sendDate = System.currentTimeMillis() ;
				boolean createdTextActive = mail.createdTextActive ;
				String createdText = mail.createdText ;
				boolean editableTextActive = mail.editableTextActive ;
				String editableText = mail.editableText ;
				Participant person = mail.person ;
				String subject = mail.subject ;
				StringBuffer bdy = new StringBuffer() ;
				if (createdTextActive && !StringUtils.isBlank(createdText))
				{ bdy.append(createdText) ; }
				// The newline is added before the editable text even when no created text precedes
				// it.
				if (editableTextActive && !StringUtils.isBlank(editableText))
				{ bdy.append('\n') ; bdy.append(editableText) ; }
				synchronized (this)
				{
					connection.setAutoCommit(false) ;
					result = insertMail(connection, mail, true, false) ;
					if (!result.hasMessages())
					{
						int parameters = mail.getParameterCount() ;
						Participant[] params = new Participant[parameters] ;
						for (int i = 0; i < parameters; i++)
						{ params[i] = mail.getParameter(i) ; }
						// The sender address text comes from tGlobal row 4; the row is inserted as
						// sent first, so a failed send rolls it back.
						result = (mailSender == null) 
							   ? nullResult
							   : mailSender.sendMail(connection.queryList("SELECT fText FROM tGlobal WHERE fID=4"),
									person, params, subject, bdy.toString()) ; }
					if (result.hasMessages()) { connection.rollback() ; }
					else { connection.commit() ; }
					connection.setAutoCommit(true) ; }
			} }
		else if (object instanceof ExportRecord) // read flag
		{ result = connection.execute2("UPDATE tMail SET fIsRead=1 WHERE fID=" + object.getKind(), true) ;
			if (readFlagSupported && !result.hasMessages())
			{ ExportRecord flag = (ExportRecord)object ;
				if (StringUtils.isBlank(flag.title)) // set flag for all recipients
				{ result = connection.execute2("UPDATE tMailRecipient SET fIsRead=1 WHERE fMail_ID=" + object.getKind(), true) ; }
				else // set only for matching recipient(s)
				{ String quotedRecipient = StringUtils.toSqlString(((ExportRecord) object).title) ;
					// Matches the recipient by user name and also by every participant linked to
					// that user; with ids 5 and 8 the clause becomes " OR fParticipant_ID IN
					// (5,8)".
					Result participantIDs = connection.queryList("SELECT tUserParticipant.fParticipant_ID FROM tUserParticipant,tUser WHERE tUserParticipant.fUser_ID=tUser.fID AND tUser.fName=" + quotedRecipient) ;
					Vector rows = participantIDs.hasMessages() ? null : participantIDs.getRows() ;
					int rowCount = rows == null ? 0 : rows.size() ;
					String conditions ;
					if (rowCount == 0)
					{ conditions = "" ; }
					else if (rowCount == 1)
					{ conditions = " OR fParticipant_ID=" + rows.elementAt(0) ; }
					else
					{ StringBuffer buf = new StringBuffer(32) ;
						buf.append(" OR fParticipant_ID IN (") ;
						buf.append(rows.elementAt(0)) ;
						for (int i = 1; i < rowCount; i++)
						{ buf.append(',') ;
							buf.append(rows.elementAt(i)) ; }
						buf.append(')') ;
						conditions = buf.toString() ; }
					// With no linked participants only the fUser comparison remains inside the
					// parentheses.
					result = connection.execute2("UPDATE tMailRecipient SET fIsRead=1 WHERE fMail_ID=" + object.getKind() + " AND ( fUser=" + quotedRecipient + conditions + " )", true) ; } } }
		else
		{ result = super.saveObject(connection, object) ; }
		return result ; }
	
	/**
	 * Returns the number of set mails, optionally filtered by monitoring object type and ID. 
	 * @param conn Connection object.
	 * @param objId Monitoring object ID-
	 * @param objKind Monitoring object kind.
	 * @return Result object with mail count if successful.
	 */
	public final Result countSets(DatabaseConnection conn, int objId,
								  int objKind)
	{
		StringBuffer sb = new StringBuffer(64) ;
		sb.append("SELECT COUNT(*) FROM tMail WHERE ") ;
		// Uses the listing kind codes; any unknown code counts process mails.
		switch (objKind)
		{
			case 6: sb.append("fDocument_ID") ; break ;
			case 10: sb.append("fResource_ID") ; break ;
			case 30: sb.append("fKeyFigure_ID") ; break ;
			case 39: sb.append("fAudit_ID") ; break ;
			case 46: sb.append("fMeasure_ID") ; break ;
			default: sb.append("fProcess_ID") ; break ; }
	
		// A negative id counts every mail tied to any object of that kind. Id 12 with kind 39
		// gives "SELECT COUNT(*) FROM tMail WHERE fAudit_ID=12".
		if (objId < 0) { sb.append(" IS NOT NULL") ; }
		else { sb.append('=').append(objId) ; }
	
		return conn.queryWithCount(sb.toString()) ;
	}
	
	/**
	 * mapRow reads this query's column positions, so any reordering here must be matched there;
	 * column 10 is a literal 0 and column 23 the resource id.
	 */
	protected final String readColumn(int type, int id)
	{
		StringBuffer sb = new StringBuffer() ;
		sb.append("SELECT tMail.fID,tMail.fProcess_ID") ;
		sb.append(",tMail.fDocument_ID,tMail.fAudit_ID") ;
		sb.append(",tMail.fMeasure_ID,tMail.fKeyFigure_ID") ;
		// The monitoring-object code is computed as the sum of the user action's and the target
		// date type's monitoring-object ids.
		sb.append(",tUserAction.fMonitoringObject_ID+") ;
		sb.append("tTargetDateType.fMonitoringObject_ID") ;
		sb.append(",tMail.fTargetDateType_ID") ;
		sb.append(",tMail.fUserAction_ID") ;
		sb.append(",0,tMail.fSenderUser,tMail.fSenderName") ;
		sb.append(",tMail.fSenderMailAddress") ;
		sb.append(",tMail.fSubject") ;
		sb.append(",tMail.fIsCreatedTextActive,tMail.fCreatedText") ;
		sb.append(",tMail.fIsEditableTextActive,tMail.fEditableText") ;
		sb.append(",tMail.fSendDate,tMail.fIsSent") ;
		sb.append(",tMail.fReSendDate,tMail.fIsReSent") ;
		sb.append(",tMail.fResource_ID") ;
		sb.append(" FROM tMail,tUserAction,tTargetDateType") ;
		sb.append(" WHERE tMail.fID=").append(id) ;
		sb.append(" AND tUserAction.fID=tMail.fUserAction_ID") ;
		sb.append(" AND tTargetDateType.fID=tMail.fTargetDateType_ID") ;
		return sb.toString() ; }
	
	protected final String getEntityName() { return "Mail" ; }

}
