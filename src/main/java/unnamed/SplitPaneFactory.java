/*
 * Builds a JSplitPane from a component node. createComponent chooses a vertical split only when
 * the orientation attribute is exactly "VERTICAL", and any other value or none gives a horizontal
 * split. configureComponent then applies the optional divider attributes before passing the pane
 * on to the shared superclass configuration.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JSplitPane;

/**
 * Component handler creating <code>JSplitPane</code> components. The children are placed by their
 * constraint (TOP, BOTTOM, LEFT, RIGHT); orientation "VERTICAL" stacks them, dividerLocation and
 * resizeweight set the divider.
 */
public final class SplitPaneFactory extends SwingComponentBuilder {

    public Component createComponent(ComponentNode node) {
        return new JSplitPane("VERTICAL".equals(node.getAttribute(PropertyKey.orientation))
            ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    }

    public Container configureComponent(Component component, ComponentNode node, Container container,
                                        HelpEventListener listener, Object application) {
        if (component instanceof JSplitPane) {
            JSplitPane pane = (JSplitPane) component;
            String value;
            if ((value = node.getAttribute(PropertyKey.dividerLocation)) != null) {
                pane.setDividerLocation(StringUtils.toInt(value));
            }
            if ((value = node.getAttribute(PropertyKey.resizeWeight)) != null) {
                pane.setResizeWeight(StringUtils.toDouble(value));
            }
        }
        return super.configureComponent(component, node, container, listener, application);
    }

    public String getComponentClassName() {
        return "javax.swing.JSplitPane";
    }

    public String getSuperClassName() {
        return "SplitPane";
    }
}
