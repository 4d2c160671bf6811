package unnamed;

/**
 * Has one check with no arguments, telling whether the object is flagged.
 */
public interface Validatable
{
   /**
    * Tests whether this object is flagged (for example deleted or hidden); lists and forms mark
    * a flagged object red.
    *
    * @return  true when the object is flagged
    */
   public boolean isFlagged();
}
