package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Properties;

// repositions the components linked to a moved, resized or shown component
public final class ComponentLayoutListener implements ComponentListener, ActionHandler2 {
    // root node used to look up components
    private ComponentNode owner;

    // map a component key to the key of the first component to position
    private final Properties primaryKeys;

    // map a component key to the key of the second component to position
    private final Properties secondaryKeys;

    /**
     * Both maps use the same five source keys, so each observed key yields one primary and one
     * secondary target.
     */
    public ComponentLayoutListener(final ComponentNode targetComponent) {
        super();

        owner = targetComponent;

        primaryKeys = new Properties();
        primaryKeys.put("_AI701", "_AI600");
        primaryKeys.put("_AI711", "_AI601");
        primaryKeys.put("_AI721", "_AI602");
        primaryKeys.put("_AI731", "_AI603");
        primaryKeys.put("_AI741", "_AI604");

        secondaryKeys = new Properties();
        secondaryKeys.put("_AI701", "_AI800");
        secondaryKeys.put("_AI711", "_AI801");
        secondaryKeys.put("_AI721", "_AI802");
        secondaryKeys.put("_AI731", "_AI803");
        secondaryKeys.put("_AI741", "_AI804");
    }

    // handle changes on the observed component

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
        layoutComponent(e.getComponent());
    }

    public void componentResized(ComponentEvent e) {
        layoutComponent(e.getComponent());
    }

    public void componentShown(ComponentEvent e) {
        layoutComponent(e.getComponent());
    }

    // implement interface ActionHandler2

    public void release() {
        // With owner cleared, later events find no node and lay out nothing.
        owner = null;
    }

    // helper method

    private void layoutComponent(final Component start) {
        // retrieve node of the laid out component
        ComponentNode fragment = (owner != null) && (start != null) ? owner.findByValue(start) : null;

        String slot = null;
        Component large = null;
        int yOffset = 0;

        if (fragment != null) {
            slot = StringUtils.toStringOrEmpty(fragment.getKey());
            // The node under this fixed key supplies the container in whose coordinates the offset
            // is summed.
            fragment = owner.findByKey("DlBewer00");
        }

        // assemble vertical offset relative to the common ancestor
        if (fragment != null) {
            large = fragment.getComponent2();

            // The offset sums the start component's y and that of each parent below that
            // container, e.g. y 20 inside a panel at y 100 gives 120.
            yOffset = start.getY();
            Component container;
            for (container = start.getParent(); (container != null) && !container.equals(large); container = container.getParent()) {
                yOffset += container.getY();
            }
            // If the container is not an ancestor, the loop runs up to the root and that offset is
            // still used.
            if (container == null) {
                Logger2.getInstance().logMessage("no parent found in componentMoved() for " + start, 3);
            }

            // Positioning stops at the first missing node: without a primary target there is no
            // secondary one either.
            fragment = owner.findByKey(primaryKeys.getProperty(slot));
        }

        // position the first linked component over the full width of its parent
        if (fragment != null) {
            final Component records1 = fragment.getComponent2();
            Component scroller = records1.getParent();
            // The width is that of the immediate parent, or 0 without one.
            final int x = (scroller == null) ? 0 : scroller.getWidth();

            // subtract the offsets of the linked component's parents
            int y1 = yOffset;
            for (; (scroller != null) && !scroller.equals(large); scroller = scroller.getParent()) {
                // Subtracting the parents' y turns the offset into the parent's coordinates, e.g.
                // 120 minus a parent at 40 gives 80.
                y1 -= scroller.getY();
            }

            records1.setBounds(0, y1, x, records1.getPreferredSize().height);

            fragment = owner.findByKey(secondaryKeys.getProperty(slot));
        }

        // position the second linked component at its preferred size
        if (fragment != null) {
            final Component container = fragment.getComponent2();
            Component distance = container.getParent();
            while ((distance != null) && !distance.equals(large)) {
                yOffset -= distance.getY();
                distance = distance.getParent();
            }

            final Dimension size = container.getPreferredSize();
            // x is fixed at 3; only y follows the observed component.
            container.setBounds(3, yOffset, size.width, size.height);
        }
    }
}
