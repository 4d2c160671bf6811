package unnamed;

/**
 * Has one check with no arguments, telling whether the object is internally consistent.
 */
public interface Validatable
{
   /**
    * Tests this object relating to its own internal integrity.
    *
    * @return  a boolean telling about the integrity
    */
   public boolean isValid();
}
