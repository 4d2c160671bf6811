package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes document systems. Deleting only sets fIsDeleted, and texts are kept in
 * tDocumentSystem_T.
 */
public final class DocumentSystemDao extends TextRecordSource {

  /**
   * Constructs a DocumentSystemDao object.
   *
   * @param languageSettings A LanguageSettings value
   */
  public DocumentSystemDao(final LanguageSettings languageSettings) {
    super(languageSettings, "tDocumentSystem_T");
  }

  /**
   * Returns a ResultSet row as Data object, the ResultSet has
   * this layout:<p>
   *
   * <pre>
   * &nbsp;     1: vDocumentSystem.fID,
   * &nbsp;     2: vDocumentSystem.fLanguage_ID,
   * &nbsp;     3: attribute text language id,
   * &nbsp;     4: vDocumentSystem.fShortText
   * &nbsp;     5: attribute short text
   * &nbsp;     6: vDocumentSystem.fLongText
   * &nbsp;     7: attribute long text
   * &nbsp;     8: vDocumentSystem.fIsDeleted
   * &nbsp;     9: vDocumentSystem.fDocumentSystemType_ID
   * &nbsp;
   * </pre>
   *
   * @param conn A DatabaseConnection value
   * @param resultSet A ResultSet value
   * @param clone A boolean value
   * @param eager A boolean value
   * @param update A boolean value
   * @return An Object value
   * @exception SQLException on database errors
   */
  public final Object mapRow(final DatabaseConnection conn,
      final ResultSet resultSet, final boolean clone, final boolean eager,
      final boolean update) throws SQLException {

    Object data;
    String attributeText;
    /*
     * if the view has no short text, the values of the
     * attribute translation table are used instead
     */
    attributeText = super.readString(resultSet, 4, false);

    // When the view short text (column 4) is null, every translated value comes from the
    // translation table. The type lookup uses its language id (column 3 instead of 2), and the
    // long text comes from column 7 instead of 6. Column 8 equal to 1 marks the row deleted, and
    // column 9 is the system type id.
    data = new IntColumn(resultSet.getInt(1),
        super.getColumnName(resultSet.getInt(attributeText == null ? 3 : 2)),
        // select vDocumentSystem.fShortText or tDocumentSystem_T.fShortText
        attributeText == null ? StringUtils.toStringOrEmpty((Object)super.
        readString(resultSet, 5, false)) : attributeText,

        // select vDocumentSystem.fLongText or tDocumentSystem_T.fLongText
        super.readString(resultSet, attributeText == null ? 7 : 6, false),
        clone,
        resultSet.getInt(8) == 1, resultSet.getInt(9));

    // With update set, the texts are loaded onto the record before it is returned.
    return update ? super.readTranslations(conn, (IntColumn)data, "tDocumentSystem_T") : data;

  }

  /**
   * Returns the number of active documents using the given document system.
   *
   * @param conn A DatabaseConnection value
   * @param id A int value
   * @param arg2 An int value
   * @return A Result value
   */
  public final Result countSets(final DatabaseConnection conn, final int id,
      final int arg2) {

    StringBuffer buf;
    buf = new StringBuffer();
    buf
        .append("SELECT COUNT(*) FROM qActiveDocument WHERE fDocumentSystem_ID=");
    // The id is an int, so it is appended without quoting.
    buf.append(id);

    return conn.queryWithCount(buf.toString());

  }

  /**
   * Marks a single row in the base table as deleted.
   *
   * @param conn A DatabaseConnection value
   * @param id A int value
   * @param detail A String value
   * @return A Result value
   */
  public final Result deleteObject(final DatabaseConnection conn,
      final int id, final String detail) {

    Result result;
    // When deleteElement reports messages, they are returned and the row stays unflagged.
    result = super.deleteElement(conn, "tDocumentSystem", id, true);

    if (result.hasMessages()) {
      return result;
    }

    // The row is kept; the list query hides it through fIsDeleted=0, while a select by id still
    // returns it.
    return conn.execute2("UPDATE tDocumentSystem SET fIsDeleted=1 WHERE fID=" +
        id, true);

  }

  /**
   * Returns the select query; with a record id only that record is selected.
   *
   * @param languageId A int value
   * @param recordId An int value
   * @return A String value
   */
  protected final String readColumn(final int languageId, final int recordId) {

    StringBuffer buf;
    buf = new StringBuffer();

    buf.append("SELECT");
    buf.append(" vDocumentSystem.fID,");
    buf.append("vDocumentSystem.fLanguage_ID,");
    buf.append("tDocumentSystem_T.fLanguage_ID,");
    buf.append("vDocumentSystem.fShortText,");
    buf.append("tDocumentSystem_T.fShortText,");
    buf.append("vDocumentSystem.fLongText,");
    buf.append("tDocumentSystem_T.fLongText,");
    buf.append("vDocumentSystem.fIsDeleted,");
    buf.append("vDocumentSystem.fDocumentSystemType_ID");

    buf.append(" FROM vDocumentSystem");
    buf.append(",tDocumentSystem_T");

    buf.append(" WHERE");
    buf.append(" vDocumentSystem.fLanguage_ID=").append(languageId);

    buf.append(" AND vDocumentSystem.fID=tDocumentSystem_T.fID");
    buf.append(" AND tDocumentSystem_T.fLanguage_ID=")
        .append(super.getLanguageId());

    // A record id of 0 or more selects that row whether deleted or not. -1 or less lists the
    // non-deleted rows sorted by short text.
    if (recordId > -1) {
      // get only vDocumentSystem.fID
      buf.append(" AND vDocumentSystem.fID=").append(recordId);

    }
    else {

      buf.append(" AND vDocumentSystem.fIsDeleted=0 ORDER BY");
      buf.append(" vDocumentSystem.fShortText");

    }

    return buf.toString();

  }

  /**
   * Returns the query listing the document system ids in use.
   *
   * @return A String value
   */
  protected final String getOwnerName() {
    // Returns a query of document system ids referenced by active documents, not a name.
    return "SELECT fDocumentSystem_ID FROM qActiveDocument";
  }

  /**
   * Returns the name of this entity.
   *
   * @return A String value
   */
  protected final String getEntityName() {
    return "DocumentSystem";
  }

  /**
   * Selects the active documents using the given document system.
   *
   * @param conn A DatabaseConnection value
   * @param id A int value
   * @param languageId An int value
   * @param extraArg An int value
   * @return A Result value
   */
  public final Result getWhereUsed(final DatabaseConnection conn,
      final int id, final int languageId, final int extraArg) {

    StringBuffer buf;
    buf = new StringBuffer();

    buf
        .append("SELECT vDocument.fAbstractDocument_ID,vDocument.fTitle,");
    buf.append("vDocument.fVersion,vDocument.fDocumentStatus_ID");
    buf.append(" FROM qActiveDocument,vDocument");
    buf.append(" WHERE qActiveDocument.fID=vDocument.fID");
    // Active documents are joined to vDocument by fID, filtered by document system and by the
    // requested language.
    buf.append(" AND vDocument.fDocumentSystem_ID=").append(id);
    buf.append(" AND vDocument.fLanguage_ID=").append(languageId);

    return SearchResultMapper.toEntries(conn.query(buf.toString()), (byte) 3);

  }

  /**
   * Inserts a document system row and its texts.
   *
   * @param conn A DatabaseConnection value
   * @param dataRecord A LocalizedEntity value
   * @return A Result value
   */
  protected final Result insertObject(final DatabaseConnection conn,
      final LocalizedEntity dataRecord) {

    String sql;
    Result result;
    PreparedStatement preparedStatement;
    sql =
        "INSERT INTO tDocumentSystem (fID,fIsDeleted,fDocumentSystemType_ID) VALUES (?,0,?)";
    // Starts as null so the closeStatement call at the end also covers a failed prepareStatement.
    preparedStatement = null;

    try {

      // Only parameter 2, the type id taken from columnIndex, is set here. The fID placeholder is
      // left for insertWithNewId, which gets the table name.
      preparedStatement = conn.prepareStatement(sql);

      // fDocumentSystemType_ID
      preparedStatement.setInt(2, ((IntColumn)dataRecord).columnIndex);

      result = TextRecordSource.executeStatement(conn, "tDocumentSystem",
          preparedStatement, sql, (Result)null);

      // Texts are saved only when the base row was inserted without messages.
      if (!result.hasMessages()) {
        // insert texts
        result = super.saveTranslatedObject(conn, result, dataRecord,
            "tDocumentSystem");
      }

    }
    catch (java.sql.SQLException sqlex) {
      // The SQL text is kept in the error result.
      result = DatabaseConnection.errorResult(0L, sql, sqlex);
    }

    // Runs on both the success and error paths.
    return TextRecordSource.closeStatement(preparedStatement, result);

  }

  /**
   * Clears the fIsDeleted flag of a single row in the base table.
   *
   * @param conn A DatabaseConnection value
   * @param id A int value
   * @param arg2 A short value
   * @return A Result value
   */
  public final Result undeleteObject(final DatabaseConnection conn,
      final int id, final short arg2) {
    return super.undeleteElement(conn, "tDocumentSystem", id, "X0UndoD09");
  }

  /**
   * Saves the texts of one object and, for document systems, its type.
   *
   * @param conn A DatabaseConnection value
   * @param dataRecord A LocalizedEntity value
   * @return A Result value
   */
  protected final Result saveTexts(final DatabaseConnection conn,
      final LocalizedEntity dataRecord) {

    Result result;
    result = super.saveTexts(conn, dataRecord);

    // The type column is updated only for IntColumn records, and only after the texts were saved
    // without messages. columnIndex holds the type id, as in insertObject.
    if (!result.hasMessages() && (dataRecord instanceof IntColumn)) {

      StringBuffer buf;
      buf = new StringBuffer();
      buf.append("UPDATE tDocumentSystem SET fDocumentSystemType_ID=");
      buf.append(((IntColumn)dataRecord).columnIndex).
          append(" WHERE fID=");

      buf.append(dataRecord.id);

      result = conn.execute2(buf.toString(), true);

    }

    return result;

  }

}
