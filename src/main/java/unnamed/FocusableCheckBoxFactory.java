package unnamed;

import java.awt.Component;

public final class FocusableCheckBoxFactory extends CheckBoxControlFactory
{
    /**
     * Creates component.
     * 
     * @param node the node
     * @return the <code>Component</code>
     */
    public final Component createComponent(ComponentNode node)
    {
        // The node is ignored; each call returns a new IconCheckBox.
        return new IconCheckBox();
    }

    /**
     * Retrieves component class name.
     * 
     * @return the <code>String</code>
     */
    public final String getComponentClassName()
    {
        return "FocusableCheckBox";
    }

    /**
     * Retrieves super class name.
     * 
     * @return the <code>String</code>
     */
    public final String getSuperClassName()
    {
        // The superclass name is reported as the component's own class name.
        return getComponentClassName();
    }
}
