package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access for the audit categories (item 40): texts, colour and the field flags that tell
 * which fields an audit of the category shows. The flags are kept in tAuditCategory.fFlags as one
 * '0'/'1' character per OptionFlags key.
 */
public final class AuditCategoryTable extends TextRecordSource {

   public AuditCategoryTable(LanguageSettings languages) {
      super(languages, "tAuditCategory_T");
   }

   /**
    * The column order is the one of readColumn: fID, fLanguage_ID, fShortText, fLongText, fColor,
    * fFlags, fIsDeleted.
    */
   public final Object mapRow(DatabaseConnection con, ResultSet rst, boolean nLang, boolean openTX, boolean languages) throws SQLException {
      OptionFlags category = new OptionFlags(rst.getInt(1), super.getColumnName(rst.getInt(2)),
            super.readString(rst, 3, false), super.readString(rst, 4, false), rst.getInt(5), nLang, rst.getInt(7) == 1);
      String flags = StringUtils.toStringOrEmpty(super.readString(rst, 6, false));
      for (int i = 0; i < flags.length() && i < OptionFlags.keyCount(); i++) {
         setFlag(category, i, flags.charAt(i) == '1');
      }
      return languages ? super.readTranslations(con, category, "tAuditCategory_T") : category;
   }

   /**
    * An id above -1 selects that row even if deleted, otherwise the undeleted rows by short text.
    */
   protected final String readColumn(int languageId, int id) {
      StringBuffer buf = new StringBuffer("SELECT tAuditCategory.fID,tAuditCategory_T.fLanguage_ID,tAuditCategory_T.fShortText,tAuditCategory_T.fLongText,tAuditCategory.fColor,tAuditCategory.fFlags,tAuditCategory.fIsDeleted FROM tAuditCategory,tAuditCategory_T WHERE tAuditCategory.fID=tAuditCategory_T.fID AND tAuditCategory_T.fLanguage_ID=");
      buf.append(languageId);
      buf.append(id > -1 ? " AND tAuditCategory.fID=" + id : " AND tAuditCategory.fIsDeleted=0 ORDER BY tAuditCategory_T.fShortText");
      return buf.toString();
   }

   protected final String getOwnerName() {
      return "SELECT fAuditCategory_ID FROM tAudit";
   }

   protected final String getEntityName() {
      return "AuditCategory";
   }

   /**
    * Counts the audits of the category.
    */
   public final Result countSets(DatabaseConnection con, int id, int unused) {
      return con.queryWithCount("SELECT COUNT(*) FROM tAudit WHERE fAuditCategory_ID=" + id);
   }

   /**
    * Marks the row deleted; the row and its texts stay.
    */
   public final Result deleteObject(DatabaseConnection con, int id, String user) {
      Result res = super.deleteElement(con, "tAuditCategory", id, true);
      return res.hasMessages() ? res : con.execute2("UPDATE tAuditCategory SET fIsDeleted=1 WHERE fID=" + id, true);
   }

   public final Result undeleteObject(DatabaseConnection con, int id, short unused) {
      return super.undeleteElement(con, "tAuditCategory", id, "X0UndoD06");
   }

   protected final Result insertObject(DatabaseConnection con, LocalizedEntity entity) {
      String sql = "INSERT INTO tAuditCategory (fID,fColor,fFlags,fIsDeleted) VALUES (?,?,?,0)";
      PreparedStatement ps = null;
      Result res;
      try {
         ps = con.prepareStatement(sql);
         bindValues(ps, entity, 2);
         res = executeStatement(con, "tAuditCategory", ps, sql, null);
         res = super.saveTranslatedObject(con, res, entity, "tAuditCategory");
      } catch (SQLException e) {
         res = DatabaseConnection.errorResult(0L, sql, e);
      }
      return closeStatement(ps, res);
   }

   protected final Result saveTexts(DatabaseConnection con, LocalizedEntity entity) {
      Result res = super.deleteElement(con, "tAuditCategory", entity.id, false);
      if (res.hasMessages()) {
         return res;
      }
      String sql = "UPDATE tAuditCategory SET fColor=?,fFlags=? WHERE fID=?";
      PreparedStatement ps = null;
      try {
         ps = con.prepareStatement(sql);
         bindValues(ps, entity, 1);
         ps.setInt(3, entity.id);
         res = con.executeUpdateStatement(ps, sql, true);
      } catch (SQLException e) {
         res = DatabaseConnection.errorResult(0L, sql, e);
      }
      res = closeStatement(ps, res);
      return res.hasMessages() ? res : super.updateTexts(con, entity, "tAuditCategory");
   }

   /**
    * Binds colour and flag string from parameter first on.
    */
   private static void bindValues(PreparedStatement ps, LocalizedEntity entity, int first) throws SQLException {
      StringBuffer flags = new StringBuffer(OptionFlags.keyCount());
      int color = 0;
      if (entity instanceof OptionFlags) {
         OptionFlags category = (OptionFlags) entity;
         color = category.getCount();
         for (int i = 0; i < OptionFlags.keyCount(); i++) {
            try {
               flags.append(category.getFlag(i) ? '1' : '0');
            } catch (NoSuchFieldException e) {
               flags.append('0');
            }
         }
      }
      ps.setInt(first, color);
      ps.setString(first + 1, flags.toString());
   }

   /**
    * OptionFlags has one setter per flag, named after the flag's index.
    */
   private static void setFlag(OptionFlags category, int index, boolean value) throws SQLException {
      try {
         OptionFlags.class.getMethod("setFlag" + index, new Class[] {boolean.class})
               .invoke(category, new Object[] {Boolean.valueOf(value)});
      } catch (Exception e) {
         throw new SQLException("flag " + index + ": " + e);
      }
   }
}
