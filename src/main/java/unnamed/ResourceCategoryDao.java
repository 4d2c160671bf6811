package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Datenbankverarbeitung von Ressourcenkategorien.
 *
 */
public final class ResourceCategoryDao extends TextRecordSource
{
   /**
    * Konstruktor.
    * 
    * @param    languages offered languages
    */
   public ResourceCategoryDao(LanguageSettings languages)
   {
      super(languages,"tResourceCategory_T");
   }

   /**
    * Erzeugt ein Element aus der aktuellen Zeile des Result-Sets.
    * 
    * @param con         aktuelle Datenbankverbindung
    * @param rst  result set
    * @param nLang       localized rows returned?
    * @param openTX      unbenutzt
    * @param languages   Texte nachladen?
    * @return erzeugtes Javaobjekt
    */
   public final Object mapRow(DatabaseConnection con,ResultSet rst,boolean nLang,boolean openTX,boolean languages) throws SQLException
   {
      // ++col reads 1-based columns. The order must match the SELECT in readColumn: fID,
      // fLanguage_ID, fShortText, fLongText, fIsDeleted. fIsDeleted counts as deleted only when it
      // equals 1.
      int col = 0;
      
      CaptionItem elem = new  CaptionItem(
                                  rst.getInt(++col), // ID
                                  super.getColumnName(rst.getInt(++col)),
                                  super.readString(rst,++col,false), // shortText
                                  super.readString(rst,++col,false),  // longText
                                  nLang,
                                  rst.getInt(++col) == 1); // deleted
      
      // With languages set, the texts are loaded and that result is returned instead of the bare
      // element.
      Object obj = (languages) ? super.readTranslations(con,elem,"tResourceCategory_T")
                       : elem;

      return obj;
   }  // Ende mapRow()

   /**
    * Zählt nicht gelöschte Ressourcentypen bzw. Ressourcen dieser Kategorie.
    *
    * @param con         aktuelle Datenbankverbindung
    * @param id          Id der Kategorie
    * @return Statusmeldung nach dieser Operation
    */
   public final Result countSets(DatabaseConnection con,int id,int nLang)
   {
      // Resources are counted only when the type count succeeded and is below 1. The result is
      // therefore the type count if any types exist, else the resource count.
      Result res = con.queryWithCount(
                        "SELECT COUNT(*) FROM tResourceType WHERE fResourceCategory_ID="+id+" AND fIsDeleted=0");

      if (!res.hasMessages() && StringUtils.toInt(res.data) < 1)
         res = con.queryWithCount(
                        "SELECT COUNT(*) FROM tResource WHERE fResourceCategory_ID="+id+" AND fIsDeleted=0");

      return res;
   }
   
   /**
    * Lösche die angegebene Zeile logisch.
    * 
    * @param con         aktuelle Datenbankverbindung
    * @param id          zugehörige row_id (Primärschlüssel)
    * @param name        unbenutzt
    * @return StatusResult
    */
   public final Result deleteObject(DatabaseConnection con,int id,String name)
   {
      // Messages from the base deletion stop the flag update. The row is kept and only marked with
      // fIsDeleted=1.
      Result res = super.deleteElement(con,"tResourceCategory",id,true);
      
      if (res.hasMessages())
         return res;

      return con.execute2(
                "UPDATE tResourceCategory SET fIsDeleted=1 WHERE fID="+id,true);
   }
   
   /**
    * Erzeugt die Select-Query.
    * 
    * @return Query
    */
   protected final String readColumn(int languageId, int id)
   { 
      // An id above -1 selects that row even if it is deleted. Otherwise only non-deleted rows are
      // returned, ordered by short text. Example: language 1, id 5 gives "... WHERE fLanguage_ID=1
      // AND fID=5".
      return
         new StringBuffer("SELECT fID,fLanguage_ID,fShortText,fLongText,fIsDeleted FROM vResourceCategory WHERE fLanguage_ID=").append(languageId)
                       .append( (id > -1) ? " AND fID="+id : " AND fIsDeleted=0 ORDER BY fShortText").toString();
   }
   
   /**
    * Query auf die verweisende Tabelle
    *
    * @return Query
    */
   protected final String getOwnerName()
   {          
      // Lists the categories still referenced by non-deleted resource types.
      return
         "SELECT fResourceCategory_ID FROM tResourceType WHERE fIsDeleted=0";
   }   

   /**
    * Name für Fehlerausgaben etc.
    *
    * @return Name für Fehlerausgaben etc.
    */
   protected final String getEntityName()
   {          
      return "ResourceCategory";
   } 

   /**
    * Neuen Eintrag persistent hinzufügen.
    *
    * @param  con         aktuelle Datenbankverbindung
    * @param  kind        neues Element
    * @return Ergebnis des Einfügens
    */
   protected final Result insertObject(DatabaseConnection con,LocalizedEntity kind)
   {
      // New rows start with fIsDeleted 0; fID is bound to the statement parameter.
      return super.saveTranslatedObject(con,
                   super.runStatement(con,"tResourceCategory", 
                   "INSERT INTO tResourceCategory (fIsDeleted,fID) VALUES (0,?)"),kind,"tResourceCategory");
   }

   /**
    * Stellt die angegebene Zeile wieder her.
    * 
    * @param con         aktuelle Datenbankverbindung
    * @param id          Primärschlüssel in tResourceCategory
    * @param state       unbenutzt
    * @return StatusResult
    */
   public final Result undeleteObject(DatabaseConnection con,int id,short state)
   {
      return super.undeleteElement(con,"tResourceCategory",id,"X0UndoD06");           
   }
   
   /**
    * Speichert die Texte des Elements.
    * 
    * @param con         aktuelle Datenbankverbindung
    * @param kind        Element
    * @return StatusResult
    */
   protected final Result saveTexts(DatabaseConnection con,LocalizedEntity kind)
   {                                                            
      // The base call with false must succeed before the texts are updated; any messages are
      // returned unchanged.
      Result res = super.deleteElement(con,"tResourceCategory",kind.id,false);
      if (res.hasMessages())
         return res;  
         
      return super.updateTexts(con,kind,"tResourceCategory");
   }
   
}
