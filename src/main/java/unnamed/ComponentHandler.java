/*
 * Callback that handles a node of the tree data for a display component.
 */
package unnamed;

public interface ComponentHandler
{
    public abstract void handle(DocumentTabs displayComponent, ComponentNode treeData);
}
