package unnamed;

/**
 * Reagiert, wenn Einträge in einer Textkomponente
 * abgelehnt werden ...
 */
public final class TextRejectHandler implements ResultListener
{
   /** mutex flag for one running dialog per object */
   private boolean  busy = false;
   
   /** component node reference */
   private final ComponentNode   context;

   /**
    * Erzeugt einen neuen TextRejecthandler
    * 
    * @param  node node from the xml-tree
    */
   public TextRejectHandler(ComponentNode node)
   {
      context = node;
      
      // With a null node onResult never shows anything.
      if (context == null)
         Logger2.getInstance().reportError("xml-component for textrejecthandler mustn't be NULL",4);
   }

   /**
    * Zeigt eine Fehlermeldung zur abgelehnten Eingabe an.
    * 
    * @   text abgelehnter Text
    * @param   document Formatinformationen (Werttyp, Länge, Grenzen)
    */
   public final void onResult(String text,FormattedDocument document)
   {
      // nur ein Dialog gleichzeitig
      if (!busy && this.context != null && document != null && text != null && text.length() > 0)
      {
      // Blocks a second dialog from this handler while one is showing. It is only reset after
      // showError returns.
      busy = true;
      
      // The message depends on the value class. String reports the maximum length and Date a fixed
      // text. Double and Float report a range, shown as "0 < x < max" when the minimum equals
      // Double.MIN_VALUE. Any other class gets an integer range with an inclusive upper bound,
      // e.g. minimum 1 and maximum 100 give "1 - 99".
      String msg = null;

      // Fehler in Eingabefeld ...      
      if (document.valueClass == (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))))
         msg =ComponentNode.translateFormat("DlMaskE00",String.valueOf(document.maxLength));
      else
      if (document.valueClass == (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date"))))
         msg = ComponentNode.translate("DlMaskE01");
      else 
      if (document.valueClass == (doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"))) ||
          document.valueClass == (floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float"))))
         msg = ComponentNode.translateFormat("DlMaskE02",
                                             String.valueOf(Double.MIN_VALUE).equals(document.getMinimum()) ?
                                                       "0 &lt; x &lt; "+document.getMaximum() :
                                                       "" + document.getMinimum() +" &lt;= x &lt; "+
                                                               document.getMaximum());
      else
         msg = ComponentNode.translateFormat("DlMaskE02",
                              String.valueOf(document.getMinimum()) +" - "+
                              String.valueOf(StringUtils.toInt((Object)document.getMaximum()) - 1));

      // Dialog-Parent ermitteln
      Object   parent = this.context.getRoot().getAttributeByKey(AttributeKey.dialogParent);

      // With a dialog parent on the root the error is shown there and the context is logged.
      // Otherwise this field's key is stored under focusOnError before the dialog opens.
      if (parent instanceof ComponentNode)
      {
         XmlDialogs.showError((ComponentNode)parent,"DtError05",msg);
         Logger2.getInstance().logMessage(this.context.toString(),4);
      }
      else
      {
         this.context.getRoot().setAttribute(PropertyKey.focusOnError,this.context.getKey());

         XmlDialogs.showError(this.context,"DtError05",msg);
      }
      
      busy = false;
   }
   }
   
   /** cached class */
   private static Class stringClass = null;
   
   /** cached class */
   private static Class dateClass = null;
   
   /** cached class */
   private static Class doubleClass = null;
   
   /** cached class */
   private static Class floatClass = null;

   /**
    * Loads the class with the given name
    *
    * @param classname to be resolved
    * @return loaded class
    */
   private static Class loadClass(String classname)
   {
      Class clazz = null;
   
      try
      {
         // Used to fill the static class caches on first use; a missing class is rethrown as
         // NoClassDefFoundError.
         clazz = Class.forName(classname);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
      
      return clazz;
   }
}
