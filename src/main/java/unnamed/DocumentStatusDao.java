package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO for DocumentStatus entity.
 */
public final class DocumentStatusDao extends TextRecordSource {

  /**
   * Creates the DAO
   *
   * @param ls language settings
   */
  public DocumentStatusDao(final LanguageSettings ls) {
    super(ls, "tDocumentStatus_T");
  }

  /**
   * Creates a gLocalizedRecord dependant on the result set row.
   *
   * @param con        database connection
   * @param rs         the result set
   * @param entities   if the result set has entities columns
   * @param isActive   if the result set has isActive column
   * @param hasTxNames if the translated texts are loaded as well
   * @return record the localized record the record dependant to the result set row
   * @throws SQLException forwarded from the server
   */
  public Object mapRow(final DatabaseConnection con, final ResultSet rs, final boolean entities, final boolean isActive,
      final boolean hasTxNames) throws SQLException {
    // When the view has no short text (column 4), the translation row is used instead: its
    // language (3), short text (5) and long text (7). Otherwise the view columns 2, 4 and 6 are
    // used.
    final String shortText = super.readString(rs, 4, false);
    final FlagEntry entry = new FlagEntry(rs.getInt(1), super.getColumnName(rs.getInt(shortText == null ? 3 : 2)),
        shortText == null ? StringUtils.toStringOrEmpty((Object) super.readString(rs, 5, false)) : shortText, super.readString(rs,
        shortText == null ? 7 : 6, false), entities, false);
    // Translated texts are loaded only when requested.
    return hasTxNames ? readTranslations(con, entry, "tDocumentStatus_T") : entry;
  }

  /**
   * Read the full query for reading all entities.
   *
   * @param languageId language identifier
   * @param index      identifier of a single entity, or -1 for all
   * @return String the sql query which was generated from the request
   */
  protected String readColumn(final int languageId, final int index) {
    // Joins the translation row in getLanguageId()'s language. An index above -1 selects one
    // entity, and any other index reads all entities ordered by id.
    return "SELECT vDocumentStatus.fID,vDocumentStatus.fLanguage_ID,tDocumentStatus_T.fLanguage_ID,vDocumentStatus.fShortText," +
        "tDocumentStatus_T.fShortText,vDocumentStatus.fLongText,tDocumentStatus_T.fLongText FROM vDocumentStatus,tDocumentStatus_T WHERE" +
        " vDocumentStatus.fLanguage_ID=" + languageId +
        " AND vDocumentStatus.fID=tDocumentStatus_T.fID AND tDocumentStatus_T.fLanguage_ID=" + super.getLanguageId() +
        (index > -1 ? " AND vDocumentStatus.fID=" + index : " ORDER BY vDocumentStatus.fID");
  }

  /**
   * Gets the name of entity
   *
   * @return String the name of entity
   */
  protected String getEntityName() {
    return "DocumentStatus";
  }
}
