/*
 * Builds a DialogElement from a serialized object stream, passing this factory to the element it
 * creates.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class ObjectInputFactory {

  public final ComponentNode createFromStream(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
    return new DialogElement(stream, this);
  }
}
