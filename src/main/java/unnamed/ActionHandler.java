/*
 * Handles action events for one component model, acting only while the model is set and its parent
 * attribute is an EventListener; release drops the model, so later events fail the null check and
 * are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ActionHandler implements ActionListener, ActionHandler2 {

    private ComponentNode model;

    public ActionHandler(ComponentNode model) {
        this.model = model;
    }

    public final void actionPerformed(ActionEvent event) {
        if (event != null && model != null && (model.getAttributeByKey(AttributeKey.componentParent) instanceof java.util.EventListener)) {
            model.getAttributeByKey(AttributeKey.componentParent);
            event.getActionCommand();
        }
    }

    public final void release() {
        model = null;
    }
}
