package unnamed;

import java.util.Properties;
import java.util.Stack;

/**
 * A factory that creates objects from parameters.
 */
public interface ObjectFactory {
    /**
     * Creates a new instance of the specified object.
     * @param parameters the parameters.
     * @param locationId the location id.
     * @param vars the variables that may be used by the factory.
     * @return the object.
     * @throws InstantiationException if the instantiation fails.
     */
    Object create (Stack parameters, 
                   String locationId, 
                   Properties vars) throws InstantiationException;
}
