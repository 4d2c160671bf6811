package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * Stellt eine Liste mit Suchindizes dar, die bei der Suche
 * ausgewählt werden können.
 */
public final class SearchIndexPanel implements ListSelector
{
   /** array with search indeces */
   Binding[] items = null;
   
   /**
    * Stellt eine Liste mit Suchindizes dar, die bei der Suche
    * ausgewählt werden können.
    * 
    * @param bindings   array with the search indeces
    */
   public SearchIndexPanel(Binding[] bindings)
   {
      // A null or empty array leaves items null: attach then selects nothing and detach writes an
      // empty list.
      int   count = (bindings == null) ? 0 : bindings.length;
      if (count == 0)
         items = null;
      else
      {
         items = new Binding[count];
         // Copies the array, so later changes to the caller's array do not affect items; the
         // Binding objects are shared.
         System.arraycopy(bindings,0,items,0,count);
      }            
   }
   
   /**               
    * Diese Implementierung tut nichts.
    */
   public void beginEdit() {}
   
   /**               
    * select already chosen index
    * 
    * @param root root node
    */
   public final void attach(ComponentNode root)
   {
      Object   value = (root == null) ? null : root.getChildValue("search");
      List     list = (value instanceof List) ? ((List)value) : null;

      // Needs a non-empty list from the "search" value and at least one binding.
      if (list == null || list.isEmpty() || items == null)
         return;

      // Index aus der ersten Zelle der ersten Zeile ... 
      int index = StringUtils.toInt(((List)list.get(0)).get(0));
      // The stored order number is 1-based (see detach), so 1 is subtracted. A value outside
      // 1..items.length throws.
      Binding binding = items[index-1];
      binding.target.requestWindowFocus();
   }
   
   /**
    * put all indexes into the inputgrid   
    * 
    * @param root   root node
    */
   public final void detach(ComponentNode root)
   {
      // alles hineinkopieren      
      ComponentNode   search = (root == null) ? null : root.findByKey("search");

      if (search != null)
      {
         // Titelzeile erzeugen (lokalisiert)
         search.setAttribute(PropertyKey.vecColumnNames,"M2Index00/DlChoos03");
         search.setAttribute(PropertyKey.columnClass,"Integer/String");
         search.setAttribute(PropertyKey.columnWidths,"30/170");         

         List list   = new Vector();
         int   count = (items == null) ? 0 : items.length;

         for (int idx = 0; idx < count; idx++)
         {
            List row = new Vector();
         
            // 0 => Reihenfolge
            row.add(ExceptionFactory.getInstance().box(idx+1));
         
            // 1 => Suche Nach
            Binding binding = items[idx];
            row.add(binding.target.getDisplayTitle()); 
            
            list.add(row);
         }   
                  
         search.setValueOrArray(list);  
      }
   }
   
   /**
    * @return immer false
    */
   public final boolean isModified()
   {
      return false;
   }
}
