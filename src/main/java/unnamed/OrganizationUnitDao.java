/*
 * Maps organization-unit rows to BinaryResource objects and writes units and their images back
 * through SQL. readColumn builds the ten-column query that mapRow reads by position. mapRow falls
 * back to the translation table's columns when the view's short text is null. Inserts and text
 * saves both end in saveBinaryData, which stores the image and then points the unit row at it or
 * clears the link. Deletion first runs the base delete, then marks the row deleted only if that
 * reported no messages.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class OrganizationUnitDao
    extends TextRecordSource {

	public OrganizationUnitDao(final LanguageSettings languageSettings) {
		super(languageSettings, "tOrganizationUnit_T");
	}

	public final Object mapRow(final DatabaseConnection connection,
		final ResultSet result, final boolean rowIsUsed,
		final boolean loadTexts, final boolean binaryImage)
	    throws SQLException {
		Object resultSet;
		final String language;
		final boolean isOoo;

		// Column 4 is the view's short text. When it is null, the language id, short text and long
		// text come from columns 3, 5 and 7 of the translation table instead of 2, 4 and 6, and
		// the short text goes through toStringOrEmpty.
		isOoo = ((language = super.readString(result, 4, false)) == null);
		{
			final BinaryResource organizationUnit;

			organizationUnit = new BinaryResource(result.getInt(1),
				super.getColumnName(result.getInt((isOoo) ? 3 : 2)),
				(isOoo) ? StringUtils.toStringOrEmpty((Object) super.readString(result, 5, false)) : language,
				super.readString(result, (isOoo) ? 7 : 6, false),
				rowIsUsed,
				result.getInt(8) == 1,
				result.getInt(9));
			organizationUnit.setData(result.getBytes(10));
			// With binaryImage set, the result comes from readTranslations for the unit; otherwise
			// the unit itself is returned.
			resultSet = (binaryImage)
			    ? super.readTranslations(connection, organizationUnit,
			        "tOrganizationUnit_T") : (Object) organizationUnit;
		}

		return resultSet;
	}

	public final Result countSets(final DatabaseConnection connection,
		final int unusedId, final int unusedFlag) {
		// Counts the participants that reference the given unit id.
		return connection.queryWithCount("SELECT COUNT(*) FROM tParticipant "
		    + "WHERE fOrganizationUnit_ID=" + unusedId);
	}

	public final Result deleteObject(final DatabaseConnection connection,
		final int id, final String unusedName) {
		Result result;

		// The soft delete runs only when the base deleteElement call returned no messages;
		// otherwise that result is returned as is.
		result = super.deleteElement(connection, "tOrganizationUnit", id, true);
		return (result.hasMessages())
		    ? result
		    : connection.execute2("UPDATE tOrganizationUnit SET fIsDeleted=1 "
		        + "WHERE fID=" + id, true);
	}

	protected final String getEntityName() {
		return "OrganizationUnit";
	}

	protected final String getOwnerName() {
		// Selects the unit ids still referenced by participants not marked deleted.
		return "SELECT fOrganizationUnit_ID FROM tParticipant WHERE fIsDeleted=0";
	}

	protected final Result insertObject(final DatabaseConnection connection,
		final LocalizedEntity input) {
		// Order matters: the row is inserted with fBinaryData_ID 0, then the translated texts are
		// saved, then the image, which updates that column.
		return saveBinaryData(connection, super.saveTranslatedObject(connection,
		    super.runStatement(connection, "tOrganizationUnit", "INSERT INTO tOrganizationUnit "
		    + "(fIsDeleted,fBinaryData_ID,fID) VALUES (0,0,?)"), input,
		    "tOrganizationUnit"), input);
	}

	protected final Result saveTexts(final DatabaseConnection connection,
		final LocalizedEntity update) {
		return saveBinaryData(connection, super.saveTexts(connection, update), update);
	}

	private Result saveBinaryData(final DatabaseConnection connection,
		final Result textResult, final LocalizedEntity update) {
		Result result;

		result = textResult;
		// Skipped when the text step produced messages or the entity carries no binary payload.
		if (((result == null) || !result.hasMessages()) && (update instanceof BinaryResource)) {
			final BinaryResource binary;
			final int binaryDataId;

			binary = (BinaryResource) update;
			// read before saving, which may assign a new binary data id
			binaryDataId = binary.kind;
			if ((result = super.saveBinaryData(connection, binary)) == null || !result.hasMessages()) {
				final StringBuffer sql;

				// A null result from the base save keeps the old id, or 0 if the image height is
				// 0; otherwise the new id is parsed from result.data. For example, old id 12,
				// height 0 and a null result set fBinaryData_ID to 0.
				sql = new StringBuffer().append("UPDATE tOrganizationUnit SET fBinaryData_ID=").append((
				        result == null) ? ((binary.getHeight() == 0) ? 0 : binaryDataId) : StringUtils.toInt(
				        result.data)).append(" WHERE fID=").append(binary.id);
				result = connection.execute2(sql.toString(), true);
			}
			if (!result.hasMessages()) {
				// A removed image (height 0) that had an id above 0 has its old tBinaryData row
				// deleted, e.g. row 12 in the example above.
				if ((binary.getHeight() == 0) && (binaryDataId > 0)) {
					result = connection.execute2("DELETE FROM tBinaryData "
					    + "WHERE fID=" + binaryDataId, true);
				}
			}
		}
		return result;
	}

	/**
	 * A unit id above -1 selects that unit even if it is deleted. Otherwise all units not marked
	 * deleted are listed, ordered by short text. The inner join on tBinaryData leaves out units
	 * whose fBinaryData_ID has no matching row.
	 */
	protected final String readColumn(final int languageId,
		final int organizationUnitId) {
		return new StringBuffer().append(
		    "SELECT vOrganizationUnit.fID,vOrganizationUnit.fLanguage_ID,"
		    + "tOrganizationUnit_T.fLanguage_ID,vOrganizationUnit.fShortText,"
		    + "tOrganizationUnit_T.fShortText,vOrganizationUnit.fLongText,"
		    + "tOrganizationUnit_T.fLongText,vOrganizationUnit.fIsDeleted,"
		    + "vOrganizationUnit.fBinaryData_ID,tBinaryData.fData "
		    + "FROM vOrganizationUnit,tOrganizationUnit_T,tBinaryData WHERE "
		    + "vOrganizationUnit.fLanguage_ID=").append(languageId).append(" "
		    + "AND vOrganizationUnit.fBinaryData_ID=tBinaryData.fID "
		    + "AND vOrganizationUnit.fID=tOrganizationUnit_T.fID "
		    + "AND tOrganizationUnit_T.fLanguage_ID=").append(super.getLanguageId()).append((
		    organizationUnitId > -1) ? (" AND vOrganizationUnit.fID="
		    + organizationUnitId) : (" AND vOrganizationUnit.fIsDeleted=0 "
		    + "ORDER BY vOrganizationUnit.fShortText")).toString();
	}
}
