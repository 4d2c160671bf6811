/*
 * Reads and writes key figure types, records with only translated short and long texts kept in
 * tKeyFigureType_T and a deleted flag. readColumn builds the select that mapRow reads into a
 * TextItem, picking view texts or translation texts. countSets counts key figures of a type, and
 * deleteObject flags the type as deleted. insertObject adds the base row and then hands over to
 * saveTranslatedObject for the texts.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class KeyFigureTypeDataAccess extends TextRecordSource {


  public KeyFigureTypeDataAccess(LanguageSettings languages) {
    super(languages, "tKeyFigureType_T");
  } // constructor

  
  /**
   * Counts every tAbstractKeyFigure row of the type, deleted ones included, whereas getOwnerName
   * selects only undeleted ones.
   */
  public final Result countSets(DatabaseConnection connection, int id, int language) {
    return connection.queryWithCount("SELECT COUNT(*) FROM tAbstractKeyFigure WHERE fKeyFigureType_ID="+id);
  } // countSets


  /**
   * Sets fIsDeleted=1 only when the base deleteElement call returns no messages; the row itself
   * stays.
   */
  public final Result deleteObject(DatabaseConnection connection, int id, String text) {
    Result result = super.deleteElement(connection, "tKeyFigureType", id, true);
    if (!result.hasMessages())
      result = connection.execute2("UPDATE tKeyFigureType SET fIsDeleted=1 WHERE fID="+id, true);
    return result;
  } // deleteObject


  protected final String getEntityName() { return "KeyFigureType"; }
  protected final String getOwnerName() { return "SELECT fKeyFigureType_ID FROM tAbstractKeyFigure WHERE fIsDeleted=0"; }

  /**
   * Columns 1 to 8 match mapRow's indexes. A non-negative id selects one type even if deleted; -1
   * lists only undeleted types sorted by short text.
   */
  protected final String readColumn(int language, int id) {
    return "SELECT vKeyFigureType.fID"
                  +",vKeyFigureType.fLanguage_ID"
                  +",tKeyFigureType_T.fLanguage_ID"
                  +",vKeyFigureType.fShortText"
                  +",tKeyFigureType_T.fShortText"
                  +",vKeyFigureType.fLongText"
                  +",tKeyFigureType_T.fLongText"
                  +",vKeyFigureType.fIsDeleted"
           +" FROM vKeyFigureType,tKeyFigureType_T WHERE vKeyFigureType.fLanguage_ID="+language
           +" AND vKeyFigureType.fID=tKeyFigureType_T.fID AND tKeyFigureType_T.fLanguage_ID="+super.getLanguageId()
           + (id>-1 ? " AND vKeyFigureType.fID="+id
                    : " AND vKeyFigureType.fIsDeleted=0 ORDER BY vKeyFigureType.fShortText");
  } // buildQuery


  /**
   * If the view's short text (column 4) is present, the language, short text and long text come
   * from the view. Otherwise they come from the translation columns 3, 5 and 7.
   */
  public final Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean sorted, boolean loaded, boolean textVersion) throws SQLException {
    String longtext = super.readString(resultSet, 4, false);
		TextItem kfType = new TextItem(resultSet.getInt(1), super.getColumnName(resultSet.getInt(longtext!=null ? 2 : 3))
                                              ,(longtext!=null ? longtext : StringUtils.toStringOrEmpty((Object)super.readString(resultSet, 5, false))), super.readString(resultSet, longtext!=null ? 6 : 7, false)
                                              ,sorted, resultSet.getInt(8)==1
                                             );
    return (textVersion ? super.readTranslations(connection, kfType, "tKeyFigureType_T") : kfType);
  } // mapRow


  protected final Result insertObject(DatabaseConnection connection, LocalizedEntity object) {
    // The insert's result from runStatement is passed straight into saveTranslatedObject, which
    // stores the texts under tKeyFigureType.
    return super.saveTranslatedObject(connection, super.runStatement(connection, "tKeyFigureType", "INSERT INTO tKeyFigureType (fIsDeleted,fID) VALUES (0,?)"), object, "tKeyFigureType");
  } // insertObject

}
