/*
 * Reads, inserts, updates and soft-deletes audit groups, each an id with a color, a deleted flag
 * and a short and long text per language. readColumn builds the SELECT that joins the view rows of
 * the requested language with the tAuditGroup_T rows of the configured language. mapRow turns each
 * row into an IndexedItem and falls back to the second language's texts. Writes go through the
 * inherited helpers, which save the translated texts once the tAuditGroup row itself has been
 * written.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access for the audit groups.
 *
 */
public final class AuditGroupTable extends TextRecordSource
{
  public AuditGroupTable(final LanguageSettings lang)
  {
    super(lang, "tAuditGroup_T");
  } // AuditGroupTable

  /**
   * Columns follow readColumn: 2, 4 and 6 hold the language, short text and long text of the
   * requested language, and 3, 5 and 7 hold the same for the tAuditGroup_T language. A null in
   * column 4 switches all three to the second set. Column 8 equal to 1 is the deleted flag and
   * column 9 is the color.
   */
  public final Object mapRow(final DatabaseConnection db, final ResultSet rs,
    final boolean hasAllFields, final boolean needsTranslations, final boolean needsTexts)
    throws SQLException
  {
    // without a text in the requested language the texts of the other language are used
    String tr = super.readString(rs,4, false);
    final IndexedItem ag = new IndexedItem(rs.getInt(1),
        super.getColumnName(rs.getInt((tr==null) ? 3 : 2)),
        (tr==null) ? StringUtils.toStringOrEmpty((Object) super.readString(rs,5, false))
            : tr, super.readString(rs,(tr==null) ? 7 : 6, false),
        hasAllFields, (rs.getInt(8)==1), rs.getInt(9));
    if (needsTexts) return super.readTranslations(db, ag, "tAuditGroup_T");
    else return ag;
  } // mapRow

  public final Result deleteObject(final DatabaseConnection db, final int id, final String user)
  {
    Result dbData;
    dbData = super.deleteElement(db,"tAuditGroup", id, true);
    if (dbData.hasMessages()) return dbData;
    // Runs only if deleteElement reported no messages; the group row stays in the table and is
    // only flagged with fIsDeleted=1.
    return db.execute2("UPDATE tAuditGroup SET fIsDeleted=1 WHERE fID="+id, true);
  } // deleteObject

  protected final String readColumn(final int lang, final int id)
  {
    // With an id above -1 exactly that group is read, even if it is deleted; with -1 all undeleted
    // groups are listed, ordered by the short text of the requested language.
    return "SELECT vAuditGroup.fID,vAuditGroup.fLanguage_ID,tAuditGroup_T.fLanguage_ID,"
      +"vAuditGroup.fShortText,tAuditGroup_T.fShortText,vAuditGroup.fLongText,"
      +"tAuditGroup_T.fLongText,vAuditGroup.fIsDeleted,vAuditGroup.fColor"
      +" FROM vAuditGroup,tAuditGroup_T WHERE vAuditGroup.fLanguage_ID="+lang
      +" AND vAuditGroup.fID=tAuditGroup_T.fID"
      +" AND tAuditGroup_T.fLanguage_ID="+super.getLanguageId()
      +((id>-1) ? " AND vAuditGroup.fID="+id : " AND vAuditGroup.fIsDeleted=0"
        +" ORDER BY vAuditGroup.fShortText");
  } // readColumn

  protected final String getOwnerName()
  {
    // open audits
    return "SELECT fAuditGroup_ID FROM tAudit WHERE fMinAuditStatus_ID<80";
  }

  protected final String getEntityName()
  {
    return "AuditGroup";
  }

  protected final Result insertObject(final DatabaseConnection db, final LocalizedEntity ag)
  {
    String sql;
    PreparedStatement statement = null;
    Result state;
    sql = "INSERT INTO tAuditGroup (fID,fColor,fIsDeleted) VALUES (?,?,0)";
    try
    {
      statement = db.prepareStatement(sql);
      // Only placeholder 2 (fColor) is bound here, from the item's index; the translations are
      // saved only when the insert reported no messages.
      statement.setInt(2, ((IndexedItem)ag).index);
      state = TextRecordSource.executeStatement(db,"tAuditGroup", statement, sql, null);
      if (!state.hasMessages()) state = super.saveTranslatedObject(db, state, ag, "tAuditGroup");
    }
    catch (SQLException e) {state = DatabaseConnection.errorResult(0L,sql,e);} // prepared statement
    // Both the normal path and the SQLException path end here, handing the statement and the
    // result to closeStatement.
    return TextRecordSource.closeStatement(statement, state);
  } // insertObject

  public final Result countSets(final DatabaseConnection db, final int id, final int lang)
  {
    return db.queryWithCount("SELECT COUNT(*) FROM tAudit WHERE fAuditGroup_ID="+id
        +" AND fMinAuditStatus_ID<80");
  } // countSets

  protected final Result saveTexts(final DatabaseConnection db, final LocalizedEntity ag)
  {
    Result state = super.deleteElement(db,"tAuditGroup", ag.id, false);
    if (!state.hasMessages())
    {
      // The color is taken from the item's index; the texts are updated afterwards only if neither
      // this step nor deleteElement reported messages.
      state = db.execute2("UPDATE tAuditGroup SET fColor="+((IndexedItem)ag).index
        +" WHERE fID="+ag.id, true);
    }
    if (state.hasMessages()) return state;

    return super.updateTexts(db, ag, "tAuditGroup");
  } // saveTexts
} // AuditGroupTable
