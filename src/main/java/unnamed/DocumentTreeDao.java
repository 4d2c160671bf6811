package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class DocumentTreeDao extends BaseDao {

  /**
   * Constructs a DocumentTreeDao object.
   *
   * @param l A LanguageSettings value
   */
  public DocumentTreeDao(final LanguageSettings l) {
    super(l);
  }

  /**
   * Returns a ResultSet row as record object.
   *
   * @param conn A DatabaseConnection value
   * @param rs A ResultSet value
   * @param clone A boolean value
   * @param eager A boolean value
   * @param count A boolean value
   * @return An Object value
   * @exception SQLException on database errors
   */
  public final Object mapRow(final DatabaseConnection conn, final ResultSet rs,
      final boolean clone, final boolean eager, final boolean count)
      throws SQLException {

    String text;
    // Column 3 is the group's view short text. When it is null, the translation text in column 5
    // is used and the record gets true as its fifth argument. With getSelectSql's query, columns 7
    // and 8 are the constants 255 and NULL.
    text = super.readString(rs, 3, false);

    return new DocumentTreeRecord(rs.getInt(1),
        text == null ? StringUtils.toStringOrEmpty((Object)super.readString(rs, 5, false)) : text,
        rs.getInt(6), rs.getInt(7), text == null,
        super.readString(rs, 8, false), null);

  }

  /**
   * Moves a document group to a new parent and position.
   *
   * @param conn A DatabaseConnection value
   * @param categoryId A int value
   * @param groupId A int value
   * @param newParentGroupId A int value
   * @param previousPosition An int value
   * @param newPosition An int value
   * @param detail A String value
   * @return A Result value
   */
  public final Result updateDndData(final DatabaseConnection conn,
      final int categoryId, final int groupId, final int newParentGroupId,
      final int previousPosition, final int newPosition, final String detail) {

    Result result;
    // The group must exist; otherwise the lookup result and its messages are returned unchanged.
    result = super.checkParentExists(conn, "tDocumentGroup", groupId);

    if (!result.hasMessages()) {

      // The first statement shifts rows after the old position down by one under a parent, the
      // second shifts rows at or after the new position up by one, and the third sets the group's
      // new parent and position. For example, a group leaving position 2 makes positions 3 and up
      // become 2 and up.
      result = super.fetchOrCreate(conn,
          "UPDATE tDocumentTree SET fPosition=fPosition-1 WHERE fParentDocumentGroup_ID=? AND fPosition>?",
          "UPDATE tDocumentTree SET fPosition=fPosition+1 WHERE fParentDocumentGroup_ID=? AND fPosition>=?",
          "UPDATE tDocumentTree SET fParentDocumentGroup_ID=?,fPosition=? WHERE fDocumentGroup_ID=?",
          categoryId, groupId, newParentGroupId, previousPosition, newPosition);
    }

    return result;
  }

  /**
   * Selects tree records by document group id.
   *
   * @param conn A DatabaseConnection value
   * @param groupId A int value
   * @param langId A String value
   * @return A Result value
   */
  public final Result checkLockedObject(final DatabaseConnection conn,
      final int groupId, final String langId) {
    return super.getLockInfo(conn, "tDocumentTree", "fDocumentGroup_ID",
        groupId, langId, false);
  }

  /**
   * Returns the select query for the given language.
   *
   * @param lang A int value
   * @param arg An int value
   * @return A String value
   */
  protected final String readColumn(final int lang, final int arg) {

    // Column order must match readRow: 1 group id, 2 view language, 3 view short text, 4 and 5
    // translation language and short text, 6 parent id.
    StringBuffer buf;
    buf = new StringBuffer();

    buf.append("SELECT");
    buf.append(" tDocumentTree.fDocumentGroup_ID,");
    buf.append("vDocumentGroup.fLanguage_ID,");
    buf.append("vDocumentGroup.fShortText,");
    buf.append("tDocumentGroup_T.fLanguage_ID,");
    buf.append("tDocumentGroup_T.fShortText,");
    buf.append("tDocumentTree.fParentDocumentGroup_ID,");

    // These constants fill columns 7 and 8, which readRow reads as an int and a string.
    buf.append("255,NULL");

    buf.append(" FROM tDocumentTree");
    buf.append(",vDocumentGroup");
    // result language cross table
    buf.append(",tDocumentGroup_T");

    buf.append(" WHERE");
    buf.append(" tDocumentTree.fDocumentGroup_ID=vDocumentGroup.fID");
    // vDocumentGroup depends on language
    buf.append(" AND vDocumentGroup.fLanguage_ID=").append(lang);
    buf.append(" AND vDocumentGroup.fID=tDocumentGroup_T.fID");
    buf.append(" AND tDocumentGroup_T.fLanguage_ID=")
        .append(super.getLanguageId());

    // exclude soft-deleted
    buf.append(" AND vDocumentGroup.fIsDeleted=0");

    // Rows come grouped by parent and in position order within each parent.
    buf.append(" ORDER BY");
    buf.append(" tDocumentTree.fParentDocumentGroup_ID");
    buf.append(",tDocumentTree.fPosition");

    return buf.toString();

  }

  /**
   * Returns the name of this table.
   *
   * @return A String value
   */
  protected final String getEntityName() {
    return "DocumentTree";
  }

  /**
   * Selects tree records by document group id, ordered.
   *
   * @param conn A DatabaseConnection value
   * @param userId A int value
   * @param requestMode A String value
   * @param idArg A boolean value
   * @param extraArg A boolean value
   * @return A Result value
   */
  public final Result lockObject(final DatabaseConnection conn,
      final int userId, final String requestMode, final boolean idArg,
      final boolean extraArg) {
    return super.lockRow(conn, "tDocumentTree",
        "fDocumentGroup_ID", userId, requestMode, idArg, extraArg);
  }

}
