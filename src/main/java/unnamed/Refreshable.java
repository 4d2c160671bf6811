/*
 * Declares one refresh callback that takes nothing and returns nothing.
 */
package unnamed;

public interface Refreshable
{
    public void refresh();
}
