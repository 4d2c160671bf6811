package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Containerklasse für einen Datensatz einer Ausgabeliste.
 */
public final class ExportRecord extends CloneableBase implements Persistable,TemplateResolver
{
   /** Typ des Datensatzes */
   private final byte type;
   
   /** Id des Datensatzes */
   public final int rowId;
   
   /** Beginn */
   private final long startMillis;

   /** Kennzeichen zum Beginn */
   private final boolean startFlag;
   
   /** Ende */
   private final long endMillis;

   /** Kennzeichen zum Ende */
   private final boolean endFlag;
   
   /** Empfänger */
   private final String recipient;
   
   /** Titel */
   public final String title;
   
   /** Text in der Detaildarstellung */
   private final String displayText;
   
   /** kurzer Text */
   private final String shortText;
   
   /** langer Text */
   private final String longText;
   
   /** zusätzlicher Text */
   private final String extraText;
   
   /** Kategorie */
   private final int categoryId;
   
   /** true, Detaildarstellung */
   private boolean detailed;
   
   /**
    * 
    * @param type    Typ
    * @param rowId   Id des Datensatzes
    * @param startMillis  Beginn
    * @param startFlag Kennzeichen zum Beginn
    * @param endMillis    Ende
    * @param endFlag Kennzeichen zum Ende
    * @param recipient Empfänger
    * @param title    Titel
    * @param displayText       Text in der Detaildarstellung
    * @param shortText kurzer Text
    * @param longText langer Text
    * @param extraText zusätzlicher Text
    * @param spare unbenutzt
    * @param categoryId Kategorie
    */
   public ExportRecord(byte type,int rowId,long startMillis,boolean startFlag,long endMillis,boolean endFlag,
                 String recipient,String title,String displayText,String shortText,String longText,String extraText,int spare,int categoryId)
   {
      this.type = type;
      this.rowId = rowId;
      this.startMillis = startMillis;
      this.startFlag = startFlag;
      this.endMillis = endMillis;
      this.endFlag = endFlag;
      this.recipient = recipient;
      this.title = title;
      this.displayText = displayText;
      this.shortText = shortText;
      this.longText = longText;
      this.extraText = extraText;
      this.categoryId = categoryId;
      // Starts in the short layout; toExportRow and resolveObject switch it.
      detailed = false;
   }
   
   /**
    * Spaltentypen für die Tabellendarstellung, abhängig von Typ und Detaildarstellung.
    */
   public final String resolve(String[] args,boolean curly)
   {
      String   typeString = null;
      
      // Types 2, 4 and 6 share one layout. Type 3 adds the extra text column. All other types add
      // an Integer category column. The order must match the cells built in resolveObject.
      switch (type)
      {
      case  2 :
      case  4 :
      case  6 :
         typeString = (detailed) ? 
                           "String/String/String/String/Date/Boolean/Date/Boolean/String/String" :
                           "String/String/Date/Boolean/Date/Boolean/String/String";
         break; 
         
      case  3 :
         typeString = (detailed) ? 
                           "String/String/String/String/Date/Boolean/Date/Boolean/String/String" :
                           "String/String/String/Date/Boolean/Date/Boolean/String/String";
         break; 
         
      default:
         typeString = (detailed) ? 
                           "String/String/String/String/Integer/Date/Boolean/Date/Boolean/String/String" :
                           "String/String/Integer/Date/Boolean/Date/Boolean/String/String";
      }
   
      return typeString;
   }
   
   /**
    * Spaltentitel (Textschlüssel) für die Tabellendarstellung, abhängig von Typ und Detaildarstellung.
    */
   public final String resolveText(String[] args,boolean curly)
   {
      String   keys = null;
      
      switch (type)
      {
      case  2 :
      case  4 :
      case  6 :
         keys = (detailed) ? 
                        "KeTitle01/M3Mail01/M3Mail02/M3Mail04/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06" :
                        "M3Mail01/M3Mail02/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06";
         break; 
         
      case  3 :
         keys = (detailed) ? 
                        "KeTitle01/M3Mail01/M3Mail02/M3Mail04/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06" :
                        "M3Mail01/M3Mail02/KtTitle11/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06";
         break; 
         
      default:
         keys = (detailed) ? 
                        "KeTitle01/M3Mail01/M3Mail02/M3Mail04/DlVersi00/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06" :
                        "M3Mail01/M3Mail02/DlVersi00/KrMail03/KrMail04/KrMail11/KrMail12/KrMail05/KrMail06";
      }
   
      return keys;
   }
      
   /**
    * Spaltenkennzeichen für die Tabellendarstellung, abhängig von Typ und Detaildarstellung.
    */
   public final String resolveString(String[] args,boolean curly)
   {
      String   logic = null;
      
      switch (type)
      {
      case  2 :
      case  4 :
      case  6 :
         logic = (detailed) ? 
                           "true/true/true/false/false/true/false/true/false" :
                           "false/false/false/true/false/true/false";
         break; 
         
      case  3 :
         logic = (detailed) ? 
                           "true/true/true/false/false/true/false/true/false" :
                           "false/false/false/false/true/false/true/false";
         break; 
         
      default:
         logic = (detailed) ? 
                           "true/true/true/false/false/false/true/false/true/false" :
                           "true/true/false/false/true/false/true/false/false";
      }
   
      return logic;
   }
   
   /**
    * Liefert eine kurze Zeile und schaltet auf Detaildarstellung.
    */
   public final Object toExportRow()
   {
      // Sets the detailed state, so afterwards toString gives displayText and the column methods
      // describe the detailed layout.
      detailed = true;
      Vector row = new Vector();
                  
      row.addElement(this);

      // The long text is preferred; the short text is used when it is empty.
      row.addElement((StringUtils.isBlank(longText)) ? shortText : longText);
      
      // 0 means no date and yields a null cell.
      row.addElement((startMillis == 0L) ? null : new Date(startMillis));
      
      row.addElement(title);
      
      return row;
   }

   /**
    * Liefert die Zeile für die Tabellendarstellung; ein leeres Array schaltet auf Detaildarstellung.
    */
   public final Object resolveObject(String[] args,boolean curly)
   {
      // Only a non-null empty array selects the detailed layout; null or a non-empty array selects
      // the short one.
      detailed = args != null && args.length == 0;
      
      Vector row = new Vector();
                  
      // The record itself is the first cell. Its text comes from toString, which depends on the
      // detailed flag set just above.
      row.addElement(this);
      
      if (detailed)
         row.addElement(shortText);
      row.addElement(longText);
      
      // Cell counts: types 2/4/6 give 8 or 10 cells, type 3 gives 9 or 10, other types give 9 or
      // 11 (short or detailed).
      switch (type)
      {
      case  2 :
      case  4 :
      case  6 :
         if (detailed)
            row.addElement(extraText);
         break; 
         
      case  3 :
         row.addElement(extraText);
         break; 
         
      default:
         if (detailed)
            row.addElement(extraText);
         row.addElement(ExceptionFactory.getInstance().box(categoryId));
      }            
      
      row.addElement((startMillis == 0L) ? null : new Date(startMillis));
      row.addElement((startFlag) ? Boolean.TRUE : Boolean.FALSE);
      row.addElement((endMillis == 0L) ? null : new Date(endMillis));
      row.addElement((endFlag) ? Boolean.TRUE : Boolean.FALSE);
      row.addElement(recipient);
      row.addElement(title);
      
      return row;
   }
   
   /**
    * Give numeric identifier
    * 
    * @return id
    */
   public final int getKind()
   {
      // Returns the row id, not the record type.
      return rowId;
   }
   
   /**
    * Text abhängig von der Detaildarstellung liefern
    */
   public final String toString()
   {
      // The text depends on the last layout set by resolveObject or toExportRow.
      return (detailed) ? displayText : shortText;
   }
}
