package unnamed;

/**
 * Zusatzeigenschaften für Baumknoten, insbesondere Selektionen
 */
public final class SelectionState extends TableLine
{
   /** true, node selected */
   public boolean selected2 = false;

   /** short label for node */
   private   String    label = null;
   
   /**
    * constructor.
    *
    * @param  nKind kind of this selection
    */
   public SelectionState(int nKind)
   {
      super(nKind);
   }
   
   /**
    * Returns state of the selection
    * 
    * @return selection state
    */
   public final boolean isSelected2()
   {
      return selected2;
   }
   
   /**
    * copy relevant data from the given node
    *
    * @param  node node to copy from
    */
   public final void copyFrom(SelectionState node)
   {
      // A null node is ignored and leaves this state unchanged.
      if (node != null)
      {
         // kopiere Zusatzeigenschaften
         label      = node.label;
         // The extra fields are copied first, then the base data via super.copyFrom.
         selected2  = node.selected2;
         
         // kopiere elementaren Inhalt
         super.copyFrom(node);
      }
   }
   
   /**
    * Bringt den Container in den initialen Zustand zurück.
    */
   final void reset()
   {
      // elementaren Daten zurücksetzen
      super.reset();
      
      // SelectionState
      label        = null;
      selected2    = false;
   }
}  // Ende class SelectionState
