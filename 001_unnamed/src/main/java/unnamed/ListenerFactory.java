package unnamed;

/**
 * Maps the listener, renderer and verifier ids named in dialog XML to new objects. This base
 * knows no ids: it returns null, and the node then creates the class by its name.
 */
public class ListenerFactory {

    public Object create(String className, ComponentNode node) throws ClassNotFoundException {
        return null;
    }
}
