/*
 * Builds the Logo component as an InteractivePanel whose mouse handler takes its background colour
 * from the node's foreground attribute, parsed by parseColor; a null node or a missing attribute
 * leaves the panel's default. removeAllListeners detaches only InteractivePanel instances and
 * ignores other components.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

public final class LogoPanelFactory
        extends PanelComponentFactory {

    public final Component createComponent(ComponentNode node) {
        InteractivePanel result = new InteractivePanel();
        String value = null;
        Color background = null;
        if (node != null) {
            value = (String) node.getAttribute(
                    PropertyKey.foreground);
            if (value != null) {
                background = PanelComponentFactory.parseColor(value);
                result.mouseHandler.setBackgroundColor(background);
            }
        }
        return result;
    }

    public final void removeAllListeners(Component component) {
        if (component instanceof InteractivePanel) {
            ((InteractivePanel) component).detach();
        }
    }

    public final String getComponentClassName() {
        return "Logo";
    }

    public final String getSuperClassName() {
        return "Logo";
    }
}
