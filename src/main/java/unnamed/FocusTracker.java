/*
 * Records the component that most recently gained focus; setting ignoredComponent skips that
 * component's next focus gain once, clearing the skip instead of updating focusedComponent.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class FocusTracker implements FocusListener {

    public transient Component focusedComponent = null;
    public transient Component ignoredComponent = null;

    public final void focusGained(FocusEvent event) {
        if (event != null) {
            if (ignoredComponent == event.getComponent()) {
                ignoredComponent = null;
            } else {
                focusedComponent = event.getComponent();
            }
        }
    }

    public final void focusLost(FocusEvent event) {
    }
}
