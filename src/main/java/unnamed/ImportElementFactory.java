package unnamed;

import java.util.Properties;
import java.util.Stack;

/**
 * Base of the element creators used while reading dialog XML. Elements that no subclass handles
 * are refused, so the parser reports them.
 */
public class ImportElementFactory implements ObjectFactory {

    public Object create(Stack stack, String tag, Properties attributes) throws InstantiationException {
        throw new InstantiationException("No creator for the element " + tag);
    }
}
