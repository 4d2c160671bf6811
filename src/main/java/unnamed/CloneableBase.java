/*
 * Gives subclasses a public duplicate() that returns Object.clone's shallow copy, wrapping
 * CloneNotSupportedException through ExceptionFactory.
 */
package unnamed;

public abstract class CloneableBase implements Cloneable {
    protected CloneableBase() {}

    public Object duplicate() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException cnse) {
            throw ExceptionFactory.getInstance().wrapInternal(cnse);
        }
    }

}
