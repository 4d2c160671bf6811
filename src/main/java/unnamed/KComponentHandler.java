/*
 * Supplies the component for a node by returning the peer already held in the node's
 * StyledComponent value; it does not build a new one. Before the inherited appearance logic runs,
 * applyAppearance adds one layout step for table objects whose table is an ImageShape.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

public final class
 KComponentHandler extends ComponentFactory {
    public KComponentHandler() {
        super();
    }

    public final String
        getComponentClassName() {
        return "KComponent";
    }

    public final String
        getSuperClassName() {
        return "KComponent";
    }

    public final Component
    createComponent(ComponentNode node) {
        final StyledComponent v2 = (StyledComponent)node.getValue();
        final Component dest = v2.peer;

        return dest;
    }

    public final boolean
    applyAppearance(Component component, ComponentNode node) {
        DiagramElement mytable = null;

        if (component instanceof TableObject) {
            final TableObject to = (TableObject)component;
            mytable = to.table;
        }

        if (mytable instanceof ImageShape) {
            final Container parent = component.getParent();
            // The parent is laid out first so that the component's bounds, read on the next line,
            // reflect the current layout when the handles are placed.
            if (parent != null) parent.doLayout();

            ((ImageShape)mytable).layoutHandles(component.getBounds(), null, null, 1, 1);
        }

        return super.applyAppearance(component, node);
    }
}
