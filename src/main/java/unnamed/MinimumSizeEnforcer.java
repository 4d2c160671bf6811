/*
 * Component listener that pushes a component back up to a minimum size whenever a resize leaves it
 * smaller; all other events are ignored.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public final class MinimumSizeEnforcer implements ComponentListener {

    public transient Dimension minimumSize;

    public MinimumSizeEnforcer(Dimension minimumSize) {
        this.minimumSize = minimumSize;
    }

    public final void componentHidden(ComponentEvent e) {
        // do nothing
    }

    public final void componentMoved(ComponentEvent e) {
        // do nothing
    }

    /**
     * Each dimension is raised separately, so a 300x100 component with a 200x150 minimum becomes
     * 300x150. Nothing happens for a null event, component, size or minimum.
     */
    public final void componentResized(ComponentEvent e) {
        Component c;
        Dimension size;
        if ((c = (e == null) ? null : e.getComponent()) != null
                && minimumSize != null
                && (size = c.getSize()) != null
                && (minimumSize.height > size.height || minimumSize.width > size.width)) {
            size.height = Math.max(size.height, minimumSize.height);
            size.width = Math.max(size.width, minimumSize.width);
            c.setSize(size);
        }
    }

    public final void componentShown(ComponentEvent e) {
        // do nothing
    }

}
