package unnamed;

/**
 * Maps the listener, renderer and verifier ids named in dialog XML to new objects. This base
 * knows the ids of the generic dialogs; for any other id it returns null, and the node then
 * creates the class by its name.
 */
public class ListenerFactory {

    public Object create(String className, ComponentNode node) throws ClassNotFoundException {
        Object result = null;
        if ("SearchNow".equals(className)) {
            // the row filter of the "search" table in diaTableSearch
            result = new SearchHandler(node);
        }
        return result;
    }
}
