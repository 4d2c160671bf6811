package unnamed;

/**
 * Extends Cloneable, so implementations may build duplicate() on Object.clone without
 * CloneNotSupportedException.
 */
public interface Persistable extends Cloneable {

    public int getKind();

    public Object duplicate();
}
