/*
 * Creates RolloverButton components and applies the toggle and rollover attributes before passing
 * configuration on to ButtonFactory. Later appearance updates apply rollover again and refresh how
 * the selection is shown.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

public final class RollOverButtonFactory
    extends ButtonFactory
{

    public final Component createComponent(ComponentNode attributes)
    {
        return new RolloverButton();
    }

    public final String getComponentClassName()
    {
        return "RollOverButton";
    }

    public final String getSuperClassName()
    {
        return "RollOverButton";
    }

    public final Container configureComponent(Component c, ComponentNode attributes, Container form, HelpEventListener l, Object localContext)
    {
        if(c instanceof RolloverButton)
        {
            String toggle = attributes.getAttribute(PropertyKey.toggle);
            // Only true values change anything here, turning on the custom border or rollover.
            // False or missing attributes leave the button's defaults.
            if(StringUtils.toBoolean(toggle))
                ((RolloverButton)c).enableCustomBorder(true);
            String rollover = attributes.getAttribute(PropertyKey.rollover);
            if(StringUtils.toBoolean(rollover))
                ((RolloverButton)c).setRolloverEnabled(true);
        }
        return super.configureComponent(c, attributes, form, l, localContext);
    }

    public final boolean applyAppearance(Component c, ComponentNode attributes)
    {
        String rollover = attributes.getAttribute(PropertyKey.rollover);
        // Unlike configureComponent, this step can also turn rollover off when the attribute is
        // present and false. An absent attribute leaves the setting alone.
        if(rollover != null && (c instanceof RolloverButton))
            ((RolloverButton)c).setRolloverEnabled(StringUtils.toBoolean(rollover));
        boolean ret = super.applyAppearance(c, attributes);
        // The selection display is refreshed only when the superclass reports that it applied the
        // appearance.
        if(ret && (c instanceof RolloverButton))
            ((RolloverButton)c).updateSelection(((RolloverButton)c).isSelected());
        return ret;
    }
}
