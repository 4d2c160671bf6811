/*
 * Contract for a resettable handler that dispatches typed events for a component node.
 */
package unnamed;

public interface InputHandler {

    public void reset();

    public boolean dispatch(int systemType, ComponentNode node);

}
