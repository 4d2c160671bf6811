/*
 * Builds a new JRadioButton for each node and reports its class name and RadioButton label; all
 * other handling is inherited from ToggleButtonFactory.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JRadioButton;

public final class RadioButtonFactory
    extends ToggleButtonFactory
{

    public final Component createComponent(ComponentNode attributes)
    {
        // The attributes are not read here, so every button starts unconfigured.
        return new JRadioButton();
    }

    public final String getComponentClassName()
    {
        // Must name the class that createComponent returns.
        return "javax.swing.JRadioButton";
    }

    public final String getSuperClassName()
    {
        return "RadioButton";
    }
}
