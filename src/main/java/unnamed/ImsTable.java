package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access for the management systems (IMS, item 4): texts from tIMS_T and the display colour
 * of tIMS. The list is fixed, so entries are only read and changed, never added or removed.
 */
public final class ImsTable extends TextRecordSource {

   private final SearchResultMapper entries;

   public ImsTable(LanguageSettings languages) {
      super(languages, "tIMS_T");
      entries = new SearchResultMapper(languages);
   }

   /**
    * The column order is the one of readColumn: fID, fLanguage_ID, fShortText, fLongText, fColor.
    */
   public final Object mapRow(DatabaseConnection con, ResultSet rst, boolean nLang, boolean openTX, boolean languages) throws SQLException {
      ColorItem item = new ColorItem(rst.getInt(1), super.getColumnName(rst.getInt(2)),
            super.readString(rst, 3, false), super.readString(rst, 4, false), nLang, false, rst.getInt(5));
      return languages ? super.readTranslations(con, item, "tIMS_T") : item;
   }

   /**
    * An id above -1 selects that entry, otherwise all entries in id order.
    */
   protected final String readColumn(int languageId, int id) {
      StringBuffer buf = new StringBuffer("SELECT tIMS.fID,tIMS_T.fLanguage_ID,tIMS_T.fShortText,tIMS_T.fLongText,tIMS.fColor FROM tIMS,tIMS_T WHERE tIMS.fID=tIMS_T.fID AND tIMS_T.fLanguage_ID=");
      buf.append(languageId);
      buf.append(id > -1 ? " AND tIMS.fID=" + id : " ORDER BY tIMS.fID");
      return buf.toString();
   }

   /**
    * Where an IMS is used: by the documents (kind 6) and the key figures (kind 30) of the IMS;
    * nothing else refers to one, so other kinds give an empty list.
    */
   public final Result getWhereUsed(DatabaseConnection con, int imsId, int languageId, int kind) {
      if (kind == 6) {
         return entries.getQuery(con, SearchResultMapper.buildSelect(languageId, 6, "", "0") + "AND vDocument.fIMS_ID=?", imsId);
      }
      if (kind == 30) {
         return entries.getQuery(con, SearchResultMapper.buildSelect(languageId, 30, "", "0") + "AND qKeyFigure.fIMS_ID=?", imsId);
      }
      return new Result(new ChildList(null));
   }

   protected final String getEntityName() {
      return "IMS";
   }

   /**
    * Saves the colour, then the texts.
    */
   protected final Result saveTexts(DatabaseConnection con, LocalizedEntity entity) {
      String sql = "UPDATE tIMS SET fColor=? WHERE fID=?";
      PreparedStatement ps = null;
      Result res;
      try {
         ps = con.prepareStatement(sql);
         ps.setInt(1, entity instanceof ColorItem ? ((ColorItem) entity).color : 0);
         ps.setInt(2, entity.id);
         res = con.executeUpdateStatement(ps, sql, true);
      } catch (SQLException e) {
         res = DatabaseConnection.errorResult(0L, sql, e);
      }
      res = closeStatement(ps, res);
      return res.hasMessages() ? res : super.updateTexts(con, entity, "tIMS");
   }
}
