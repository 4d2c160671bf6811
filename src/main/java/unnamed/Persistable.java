/*
 * Stored objects report a kind code and can duplicate themselves.
 */
package unnamed;

import java.io.Serializable;

public interface Persistable extends Cloneable, Serializable {

    public int getKind();

    public Object duplicate();
}
