package unnamed;

/**
 * Objekte, die eine neue Instanz von sich selbst erzeugen können.
 */
public interface Duplicable extends Cloneable
{
  /**
   * Erzeugt eine neue Instanz dieses Objekts.
   * @return neue Instanz dieses Objekts
   */
  Duplicable getModel();
}
