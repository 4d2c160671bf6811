package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.text.JTextComponent;

/**
 * The listener object of the document mask's root (XML id KXMLListenerDocumentMask in
 * diaDocumentMask.xml): it is created with the mask and the display options of the main window and
 * shared through the mask's root; release() drops both when the mask is destroyed.
 *
 * It listens to the keys typed into every text field of the mask. A key that edits an editable
 * field marks the mask as changed (ParamKey.changed), which DocumentEditPage.accepts reads before
 * the mask is closed or left; texts the program fills in do not mark it.
 *
 * The audit mask and the measure (task) mask join it the same way (diaAuditMask.xml,
 * diaMeasureMask.xml): AuditPanel.tryClose and TaskFrame.tryClose ask before a typed change is lost.
 */
public final class EditFieldListener implements KeyListener, PropertyChangeListener, ActionHandler2 {

    private ComponentNode mask;

    private ProcessSettings options;

    public EditFieldListener(ComponentNode mask, ProcessSettings options) {
        this.mask = mask;
        this.options = options;
    }

    /**
     * The mask's root panel is built anew with its fields (DialogElement.show2); each time it is
     * placed ("ancestor"), the listener goes onto the new text fields.
     */
    public final void propertyChange(PropertyChangeEvent e) {
        if (mask != null && "ancestor".equals(e.getPropertyName())) {
            listenTo(mask);
        }
    }

    private void listenTo(ComponentNode node) {
        Component component = node.getComponent2();
        if (component instanceof JTextComponent && !Arrays.asList(component.getKeyListeners()).contains(this)) {
            component.addKeyListener(this);
        }
        for (int i = 0; i < node.childCount(); i++) {
            listenTo(node.getChild(i));
        }
    }

    public final void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // printable characters, backspace, delete, and cut or paste (ctrl-X, ctrl-V) edit the text
        boolean edit = !Character.isISOControl(c) || c == '\b' || c == 127 || c == 22 || c == 24;
        if (mask != null && edit && e.getSource() instanceof JTextComponent
                && ((JTextComponent) e.getSource()).isEditable() && ((JTextComponent) e.getSource()).isEnabled()) {
            mask.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
        }
    }

    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void release() {
        mask = null;
        options = null;
    }
}
