package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Remembers the component that has the focus inside a container and gives
 * the focus back to it on the first {@link FocusEvent#FOCUS_GAINED} event
 * of the container.
 */
public final class FocusGrabber implements FocusListener {
    /**
     * Component that had the focus, {@code null} after the first focus event.
     * If no component of the container has the focus, it stays {@code null}
     * and the listener is not registered at the container.
     */
    private Component focusTarget;

    /**
     * Looks for the component with the focus in the given container.
     *
     * @param dialog container to be searched.
     */
    public FocusGrabber(Container dialog) {
        super();
        // A null container yields no target, so no listener is added.
        focusTarget = findFocusedComponent(dialog);
        if (focusTarget != null) {
            dialog.addFocusListener(this);
        }
    }

    /**
     * Searches the component tree in depth for the component with the focus.
     */
    private Component findFocusedComponent(Container parent) {
        // The search is depth first in component order, and a component that has the focus wins
        // over its own children.
        Component child, result = null;

        if (parent != null) {
            for (int i = 0; i < parent.getComponentCount(); ++i) {
                child = parent.getComponent(i);
                if (child.hasFocus()) {
                    return child;
                }
                if (child instanceof Container) {
                    result = findFocusedComponent((Container) child);
                    if (result != null) {
                        return result;// early termination
                    }
                }
            }
        }
        return null;
    }

    /**
     * Implements the {@link FocusListener} interface. Requests the focus for
     * the remembered component and unregisters the listener.
     */
    public final void focusGained(FocusEvent focusEvent) {
        if (focusTarget != null) {
            // The target is cleared right after the request, so later focus events never request
            // the focus again.
            new FocusRequester(focusTarget, true);
            focusTarget = null;
        }
        // Always make sure that nobody is listening anymore
        Component targetComponent = focusEvent == null ? null : focusEvent.getComponent();
        if (targetComponent != null) {
            targetComponent.removeFocusListener(this);
        }
    }

    /**
     * Implements the {@link FocusListener} interface.
     * Does nothing.
     *
     * @param focusEvent dummy.
     */
    public final void focusLost(FocusEvent focusEvent) {
        // nothing
    }
} // class FocusGrabber
