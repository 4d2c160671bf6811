package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access object for the activity risk type data source.
 *
 */
public final class ActivityRiscTypeDao extends TextRecordSource {

	private static final String ENTITY_TABLE_NAME = "tActivityRiscType";

	/**
	 * Initializes a new ActivityRiscTypeDao for the given language settings.
	 *
	 * @param primaryLanguage the language settings to use.
	 */
	public ActivityRiscTypeDao(LanguageSettings primaryLanguage) {
		// Passes the translation table name to the superclass.
		super(primaryLanguage, "tActivityRiscType_T");
	}

	/**
	 * Counts the activity risks of active processes using the given type.
	 *
	 * @param connection The Connection object to use for this statement.
	 * @param entityId   The identifier to count.
	 * @return The query result.
	 */
	public final Result countSets(DatabaseConnection connection, int entityId, int userId) {
		// Counts only risks whose activity belongs to a process in qActiveProcess. entityId is
		// concatenated into the SQL text.
		StringBuffer buffer = new StringBuffer("SELECT COUNT(*) ");
		buffer.append("FROM tActivityRisc,tActivity,qActiveProcess ");
		buffer.append("WHERE tActivityRisc.fActivityRiscType_ID=").append(entityId);
		buffer.append(" AND tActivityRisc.fActivity_ID=tActivity.fID ");
		buffer.append("AND tActivity.fProcess_ID=qActiveProcess.fID");
		return connection.queryWithCount(buffer.toString());
	}

	/**
	 * Maps a database record to an entry object.
	 *
	 * @param connection    A
	 *                      <code>DatabaseConnection</code> object to use for this
	 *                      method.
	 * @param resultSet     The data source to read.
	 * @param loadRelations flag passed on to the created entry.
	 * @param loadData      <code>true</code>, if the texts are to be loaded for
	 *                      the created entry.
	 * @throws SQLException If an database related error occured.
	 */
	public Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean loadRelations, boolean option,
			boolean loadData)
			throws SQLException {
		// Column indexes follow readColumn: 1 fID, 2/3 language, 4/5 short text, 6/7 long text, 8
		// fIsDeleted, 9 fIMS_ID, 10/11 IMS short text. Even numbers come from the view and odd
		// ones from the translation table. If the view short text (4) is null, language, short
		// text and long text all come from the translation columns 3, 5 and 7.
		String text = super.readString(resultSet, 4, false);
		// The fallback choice rests only on column 4. A present short text with an absent long
		// text still reads column 6.
		LabelledEntry entry = new LabelledEntry(resultSet.getInt(1),
				super.getColumnName(resultSet.getInt(text == null ? 3 : 2)),
				text == null ? StringUtils.toStringOrEmpty((Object) super.readString(resultSet, 5, false))
						: text,
				super.readString(resultSet, text == null ? 7 : 6, false), loadRelations,
				resultSet.getInt(8) == 1, resultSet.getInt(9), super.readString(resultSet, 10, false));
		// The IMS label falls back from the view text (10) to the translation text (11).
		if (entry.label == null) {
			entry.label = super.readString(resultSet, 11, false);
		}
		if (loadData) {
			return super.readTranslations(connection, entry, "tActivityRiscType_T");
		}
		return entry;
	}

	protected String getOwnerName() {
		// Lists type identifiers still used by risks of active processes. It uses the same joins
		// as countSets.
		return "SELECT fActivityRiscType_ID FROM tActivityRisc,tActivity,qActiveProcess WHERE tActivityRisc.fActivity_ID=tActivity.fID AND tActivity.fProcess_ID=qActiveProcess.fID";
	}

	/**
	 * Marks the entry with the given ID as deleted in the data source.
	 *
	 * @param connection A
	 *                   <code>DatabaseConnection</code> to use for this method.
	 * @param entityId   The identifier of the entity (activity risk type) to
	 *                   delete.
	 * @return The result of the operation.
	 */
	public Result deleteObject(DatabaseConnection connection, int entityId, String note) {
		// Any message from deleteElement stops the call before the soft delete.
		Result result = super.deleteElement(connection, "tActivityRiscType", entityId, true);
		if (result.hasMessages()) {
			return result;
		}
		StringBuffer buffer = new StringBuffer("UPDATE tActivityRiscType ");
		// The row is only flagged deleted. Reading all entries hides it, but reading by identifier
		// still returns it.
		buffer.append("SET fIsDeleted=1 WHERE fID=").append(entityId);
		result = connection.execute2(buffer.toString(), true);
		return result;
	}

	protected String getEntityName() {
		return "ActivityRiscType";
	}

	/**
	 * Builds the statement reading the entries.
	 *
	 * @param primaryLanguage The language to use as main language.
	 * @param entityId        The identifier of the entry to read, or a negative
	 *                        value to read all entries not deleted.
	 * @return The SQL statement.
	 */
	protected String readColumn(int primaryLanguage, int entityId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT vActivityRiscType.fID,");
		buffer.append("vActivityRiscType.fLanguage_ID,");
		buffer.append("tActivityRiscType_T.fLanguage_ID,");
		buffer.append("vActivityRiscType.fShortText,");
		buffer.append("tActivityRiscType_T.fShortText,");
		buffer.append("vActivityRiscType.fLongText,");
		buffer.append("tActivityRiscType_T.fLongText,");
		buffer.append("vActivityRiscType.fIsDeleted,");
		buffer.append("vActivityRiscType.fIMS_ID,");
		buffer.append("vIMS.fShortText,");
		buffer.append("tIMS_T.fShortText ");
		buffer.append("FROM vActivityRiscType,tActivityRiscType_T,vIMS,tIMS_T WHERE ");
		buffer.append("vActivityRiscType.fLanguage_ID=").append(primaryLanguage);
		buffer.append(" AND vActivityRiscType.fIMS_ID=vIMS.fID");
		buffer.append(" AND vIMS.fLanguage_ID=").append(primaryLanguage);
		buffer.append(" AND vActivityRiscType.fID=tActivityRiscType_T.fID");
		// The view and vIMS columns use primaryLanguage, while the translation tables use
		// getLanguageId(). All joins are inner, so an entry lacking a translation or IMS row in
		// those languages is not returned.
		buffer.append(" AND tActivityRiscType_T.fLanguage_ID=").append(super.getLanguageId());
		buffer.append(" AND vIMS.fID=tIMS_T.fID ");
		buffer.append(" AND tIMS_T.fLanguage_ID=").append(super.getLanguageId());
		// An identifier of 0 or more reads that entry, even if deleted. A negative one reads all
		// undeleted entries, ordered by short text.
		if (entityId > -1) {
			buffer.append(" AND vActivityRiscType.fID=").append(entityId);
		} else {
			buffer.append(" AND vActivityRiscType.fIsDeleted=0 ");
			buffer.append("ORDER BY vActivityRiscType.fShortText");
		}
		return buffer.toString();
	}

	/**
	 * Inserts the activity risk type object in the data source.
	 *
	 * @param entity A
	 *               <code>DatabaseConnection</code> object to use for this method.
	 * @param object    The data source entry object to insert.
	 * @return The result of the operation.
	 */
	protected Result insertObject(DatabaseConnection entity, LocalizedEntity object) {
		// New rows always start with fIsDeleted 0. Only parameter 2 (fIMS_ID, taken from ordinal)
		// is bound here. The statement is handed to insertWithNewId.
		String sqlStr = "INSERT INTO tActivityRiscType (fID,fIMS_ID,fIsDeleted) VALUES (?,?,0)";
		PreparedStatement ptst = null;
		Result returnableResult;
		try {
			LabelledEntry entry = (LabelledEntry) object;
			ptst = entity.prepareStatement(sqlStr);
			ptst.setInt(2, entry.ordinal);
			Result result;
			if (!(result = TextRecordSource.executeStatement(entity, "tActivityRiscType", ptst, sqlStr, null)).hasMessages()) {
				result = super.saveTranslatedObject(entity, result, object, ENTITY_TABLE_NAME);
			}
			returnableResult = result;
		} catch (SQLException ex) {
			returnableResult = DatabaseConnection.errorResult(0L, sqlStr, ex);
		}
		// Runs on both paths. ptst is still null if prepareStatement threw.
		return TextRecordSource.closeStatement(ptst, returnableResult);
	}

	protected Result saveTexts(DatabaseConnection localDatabaseConnection, LocalizedEntity paramLabelledEntry) {
		// Messages from deleteElement skip both the fIMS_ID update and the text update.
		Result result = super.deleteElement(localDatabaseConnection, "tActivityRiscType", paramLabelledEntry.id,
				false);
		if (!result.hasMessages()) {
			LabelledEntry localLabelledEntry = (LabelledEntry) paramLabelledEntry;
			StringBuffer localStringBuffer = new StringBuffer("UPDATE tActivityRiscType SET fIMS_ID=");
			localStringBuffer.append(localLabelledEntry.ordinal);
			localStringBuffer.append(" WHERE fID=").append(paramLabelledEntry.id);
			result = localDatabaseConnection.execute2(localStringBuffer.toString(), true);
		}
		if (result.hasMessages())
			return result;
		return super.updateTexts(localDatabaseConnection, paramLabelledEntry, "tActivityRiscType");
	}
}
