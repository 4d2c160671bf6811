/*
 * Loads resource assignments, for both users and participants, into TaskRow objects. readColumn
 * supplies a UNION query for one language. mapRow converts each row and computes a certificate
 * expiry by calendar arithmetic. getAllObjects runs the base load, then merges per-assignment
 * inspection audit-status aggregates into the matching rows.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class UserResourceLoader extends AbstractDbObjectStore {

	public UserResourceLoader(LanguageSettings context) {
		super(context);
	}

	/**
	 * Both halves of the UNION return 14 columns in the same order. Column 3 is NULL for user rows
	 * and the participant resource name for participant rows. Column 7 is the literal 1 for user
	 * rows and 0 for participant rows. languageId is appended as an int.
	 */
	protected final String readColumn(int languageId, int tag) {
		return new StringBuffer()
			.append("SELECT tUserResource.fID,tUser.fName,NULL,vResource.fID,"
				+ "vResource.fShortText,vResource.fIsDeleted,1,"
				+ "tUserResource.fCertificationDate,vResource.fCertificateValidity,"
				+ "vResource.fCertificatePeriod_ID,"
				+ "vResource.fResponsible,"
				+ "tParticipant_T.fShortText,"
				+ "vResource.fResponsibleUser,"
				+ "vResource.fProcessNode_ID FROM tUserResource,tUser,vResource,tParticipant_T"
				+ " WHERE tUserResource.fUser_ID=tUser.fID AND tUserResource.fResource_ID="
				+ "vResource.fID AND vResource.fLanguage_ID=").append(languageId)
			.append(" AND vResource.fResponsibleParticipant_ID=tParticipant_T.fID")
			.append(" AND tParticipant_T.fLanguage_ID=").append(languageId)
			.append(" UNION SELECT tParticipantResource.fID,vParticipant.fShortText,")
			.append("tParticipantResource.fName,vResource.fID,vResource.fShortText,")
			.append("vResource.fIsDeleted,0,tParticipantResource.fCertificationDate,")
			.append("vResource.fCertificateValidity,vResource.fCertificatePeriod_ID,")
			.append("vResource.fResponsible,tParticipant_T.fShortText,")
			.append("vResource.fResponsibleUser,vResource.fProcessNode_ID ")
			.append("FROM tParticipantResource,vParticipant,vResource,tParticipant_T ")
			.append("WHERE tParticipantResource.fParticipant_ID=vParticipant.fID")
			.append(" AND vParticipant.fLanguage_ID=").append(languageId)
			.append(" AND tParticipantResource.fResource_ID=vResource.fID")
			.append(" AND vResource.fLanguage_ID=").append(languageId)
			.append(" AND vResource.fResponsibleParticipant_ID=tParticipant_T.fID")
			.append(" AND tParticipant_T.fLanguage_ID=").append(languageId).toString();
	}

	public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean primaryKeysOnly, boolean includeAdditional, boolean useStable) throws SQLException {
		// Column 3 is empty for user rows, so only participant rows get a suffix on the name.
		String participant1Name = super.readString(rs, 3, false);
		// Despite the variable name, this is column 8, the certification date. A value of 0 means
		// no expiry is computed.
		long certificateValidity = AbstractDbObjectStore.readLong(rs, 8, false);
		long certificateExpiry;
		if (certificateValidity == 0) {
			certificateExpiry = 0L;
		} else {
			// next certification date = certification date + certification term
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(new Date(certificateValidity));
			int certificationTerm = (int)(rs.getDouble(9));
			if (certificationTerm <= 0) {
				certificateExpiry = 0;
			} else {
				// Column 10 picks the unit: 2 is weeks, 3 is months, 4 is years, and any other
				// value is days. A term of 6 with unit 3 adds six calendar months, and Calendar
				// clamps the day to the shorter month's end.
				switch (rs.getInt(10)) {
					case 2:
						cal.add(Calendar.WEEK_OF_YEAR, certificationTerm);
						break;

					case 3:
						cal.add(Calendar.MONTH, certificationTerm);
						break;

					case 4:
						cal.add(Calendar.YEAR, certificationTerm);
						break;

					default:
						cal.add(Calendar.DAY_OF_YEAR, certificationTerm);
						break;
				}
				certificateExpiry = cal.getTime().getTime();
			}
		}
		// The display name is column 2 plus " (column 3)" when column 3 is not blank. For example,
		// "Team A" and "Lead" give "Team A (Lead)". Columns 11 to 13 are concatenated with no
		// separators.
		return new TaskRow(rs.getInt(1), new StringBuffer().append(super.readString(rs, 2, false))
			.append(StringUtils.isBlank(participant1Name) ? "" : new StringBuffer().append(" (").append(participant1Name).append(')').toString()).toString(),
			rs.getInt(4), super.readString(rs, 5, false),
			rs.getInt(6) == 1, rs.getInt(7) == 1, rs.getInt(14), certificateValidity, certificateExpiry,
			new StringBuffer().append(StringUtils.toStringOrEmpty((Object)super.readString(rs, 11, false)))
			.append(StringUtils.toStringOrEmpty((Object)super.readString(rs, 12, false)))
			.append(StringUtils.toStringOrEmpty((Object)super.readString(rs, 13, false)))
			.toString(), true, -1, -1);
	}

	protected final String getEntityName() {
		return "UserResource";
	}

	public final Result getAllObjects(DatabaseConnection connection, int languageId, String where, boolean primaryKeysOnly, int includeProperties) {
		Result result = super.getAllObjects(connection, languageId, where, primaryKeysOnly, includeProperties);
		// Errors from the base load are returned unchanged.
		if (result.hasMessages()) return result;
		Object userResourceResult = result.data;

		if (userResourceResult instanceof ChildList) {
			ChildList item = (ChildList)userResourceResult;
			int count = item.childCount();
			// The aggregate query runs only when rows were loaded. It gives, per user-resource and
			// participant-resource reference, the inspection count and the lowest and highest
			// audit status.
			Result tableResult = count > 0
				? connection.query(
					 "SELECT tInspectionReference.fUserResource_ID,tInspectionReference.fParticipantResource_ID,"
					 + "COUNT(*),"
					 + "MIN(tInspection.fAuditStatus_ID),MAX(tInspection.fAuditStatus_ID) "
					 + "FROM tInspection,tInspectionReference WHERE tInspection.fInspectionReference_ID<>0 AND "
					 + "tInspection.fInspectionReference_ID=tInspectionReference.fID AND "
					 + "(tInspectionReference.fParticipantResource_ID IS NOT NULL OR "
					 + "tInspectionReference.fUserResource_ID IS NOT NULL) GROUP BY "
					 + "tInspectionReference.fUserResource_ID,tInspectionReference.fParticipantResource_ID"
					 )
				: null;
			// A failed query yields no rows, so nothing is merged.
			List auditStatusResults = tableResult != null && !tableResult.hasMessages()
				? tableResult.getRows() : null;
			int rowCount = auditStatusResults == null ? 0 : auditStatusResults.size();

			for (int i = 0; i < rowCount; i++) {
				List auditStatusRow = (List)auditStatusResults.get(i);
				int userResourceId = StringUtils.toInt(auditStatusRow.get(0));
				int participantResourceId = StringUtils.toInt(auditStatusRow.get(1));
				// Each row is matched against the user-resource id when editable is set, otherwise
				// against the participant-resource id. Only the first match receives mergeRange,
				// with count equal to 1, min and max.
				for (int taskrowIndex = 0; taskrowIndex < count; taskrowIndex++) {
					Persistable persistable = item.children[taskrowIndex];
					if (persistable instanceof TaskRow && ((TaskRow)persistable).id == (((TaskRow)persistable).editable
						? userResourceId : participantResourceId)) {
						((TaskRow)persistable).mergeRange(StringUtils.toInt(auditStatusRow.get(2)) == 1,
							StringUtils.toInt(auditStatusRow.get(3)), StringUtils.toInt(auditStatusRow.get(4)));
						break;
					}
				}
			}
			// When the aggregate query failed, its error result replaces the loaded data in what
			// the caller gets back.
			if (tableResult != null && tableResult.hasMessages()) return tableResult;
		}

		return result;
	}

}
