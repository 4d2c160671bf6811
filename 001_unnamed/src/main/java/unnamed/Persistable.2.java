package unnamed;

import java.io.Serializable;

/**
 * Marker interface adding nothing beyond Serializable.
 */
public interface Persistable extends Serializable
{
}
