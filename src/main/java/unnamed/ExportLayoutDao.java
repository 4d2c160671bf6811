package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * a table-adapter for the ExportLayout-table
 */
public final class ExportLayoutDao extends TextRecordSource {
  public ExportLayoutDao(LanguageSettings languages) {
    super(languages, "tExportLayout_T");
  }
  /**
   * creates an export-layout-object
   * @param    connection        the connection to the database
   * @param    set               the resultset
   * @param    hasAccessrights   true, if the row contains the access rights
   * @param    isTranslated      true, if the texts should be loaded
   * @return   the appropriate export-layout or the result of loading its texts
   */
  public final Object mapRow(DatabaseConnection connection, ResultSet set, boolean hasAccessrights, boolean isMaster, boolean isTranslated) throws SQLException {
    // Column numbers follow the SELECT in readColumn: 1 id, 2/3 language ids, 4/5 short texts, 6/7
    // long texts, 8 deleted, 9 extern, 10 allowed types, 11 xsl. Both must change together.
    String shortText = super.readString(set, 4, false);
    // When the view's short text is null, language, short text and long text come from the
    // tExportLayout_T columns (3, 5, 7). A null short text there becomes empty.
    LabeledEntry type = new LabeledEntry(set.getInt(1)/**the id*/,
        super.getColumnName(set.getInt(shortText == null ? 3 : 2)/**the language-id of the short-text*/), shortText == null ? StringUtils.toStringOrEmpty((Object) super.readString(set, 5, false)) : shortText,
        super.readString(set, shortText == null ? 7 : 6, false)/**long-text*/,
        hasAccessrights, set.getInt(8) == 1/**isDeleted*/, set.getInt(9) == 1/**isExtern*/,
        super.readString(set, 10, false)/**allowedTypes*/, super.readString(set, 11, true)/**xsl*/);

    if (isTranslated) {
      return super.readTranslations(connection, type, "tExportLayout_T");
    }
    return type;
  }
  /**
   * @return    the standard sql-definition of this table-source
   */
  protected final String readColumn(int checkLanguageId, int tableId) {
    // A tableId > -1 fetches that one row whether locked or not; otherwise all unlocked rows are
    // fetched, ordered by id.
    return new StringBuffer().append("SELECT vExportLayout.fID,vExportLayout.fLanguage_ID,tExportLayout_T.fLanguage_ID,vExportLayout.fShortText,tExportLayout_T.fShortText,vExportLayout.fLongText,tExportLayout_T.fLongText,vExportLayout.fIsDeleted,vExportLayout.fIsExtern,vExportLayout.fAllowedTypes,vExportLayout.fXSL FROM vExportLayout,tExportLayout_T WHERE vExportLayout.fLanguage_ID=").append(checkLanguageId).append(" AND vExportLayout.fID=tExportLayout_T.fID AND tExportLayout_T.fLanguage_ID=").append(super.getLanguageId()).append(tableId > -1 ? new StringBuffer().append(" AND vExportLayout.fID=").append(tableId).toString() : " AND vExportLayout.fIsLocked=0 ORDER BY vExportLayout.fID").toString();
  }
  /**
   * @return    the name of the object read from this table
   */
  protected final String getEntityName() {
    return "ExportLayout";
  }
  /**
   * inserts the given object
   * @param    param             the new object to be inserted
   * @return   the result
   */
  protected final Result insertObject(DatabaseConnection connection, LocalizedEntity param) {
    Result result;

    if (param instanceof LabeledEntry) {
      // The xsl update runs only when the insert returned no messages. It uses the id taken from
      // the insert result rather than param.id.
      if (!(result = super.saveTranslatedObject(connection, super.runStatement(connection, "tExportLayout", "INSERT INTO tExportLayout (fID) VALUES (?)"), param, "tExportLayout")).hasMessages()) {
        result = this.updateXsl(connection, (LabeledEntry) param, StringUtils.toInt(result.firstValue()));
      }
    } else {
      result = super.insertObject(connection, param);
    }
    return result;
  }
  /**
   * saves the given object and its texts
   * @param    param             the object to be saved
   */
  protected final Result saveTexts(DatabaseConnection connection, LocalizedEntity param) {
    // Each step runs only while the previous result has no messages; the first result with
    // messages stops the chain and is returned.
    Result result = super.deleteElement(connection, "tExportLayout", param.id, false);

    if (!result.hasMessages()) {
      result = param instanceof LabeledEntry ? this.updateXsl(connection, (LabeledEntry) param, param.id) : super.saveTexts(connection, param);
    }
    if (!result.hasMessages()) {
      result = super.updateTexts(connection, param, "tExportLayout");
    }
    return result;
  }
  /**
   * updates the xsl-code
   * @param    connection        the connection to the database
   * @param    param             the object to be saved
   * @param    id                the id to attach the param (instead using param.id)
   * @return   the result
   */
  private Result updateXsl(DatabaseConnection connection, LabeledEntry param, int id) {
    PreparedStatement statement = null;
    String sql = "UPDATE tExportLayout SET fXSL=? WHERE fID=?";
    Result result;

    try {
      statement = connection.prepareStatement(sql);
      TextRecordSource.setStringParam(statement, param == null ? null : param.title, 1);
      statement.setInt(2, id);
      result = connection.executeUpdateStatement(statement, sql, true);
    } catch (SQLException sqlError) {
      result = DatabaseConnection.errorResult(0L, sql, sqlError);
    }
    // The statement is closed through closeStatement on both the success and the error path; it is
    // still null when prepareStatement failed.
    return TextRecordSource.closeStatement(statement, result);
  }
}
