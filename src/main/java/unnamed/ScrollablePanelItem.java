/*
 * Component factory that uses "ScrollablePanel" as both its class and superclass name and creates
 * a new ScrollablePanel on each call, ignoring the node.
 */
package unnamed;

import java.awt.Component;

public final class ScrollablePanelItem extends PanelComponentFactory
{
    public String getComponentClassName()
    {
        return "ScrollablePanel";
    }

    public String getSuperClassName()
    {
        return "ScrollablePanel";
    }

    public Component createComponent(ComponentNode cdata)
    {
        return new ScrollablePanel();
    }

}
