package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Watches the window of a dialog built from XML. Closing the window answers the dialog with 0
 * (cancel), unless the root's dialogclosemessage names a text, which is then shown instead (e.g.
 * while a task of the dialog still runs). When the window is shown or gains focus, the node named
 * by the root's focus attribute gets the focus.
 */
public final class DialogWindowListener extends WindowAdapter implements ComponentListener, FocusListener {

    /** The dialog; cleared when the dialog is done. */
    ComponentNode form;

    public DialogWindowListener(ComponentNode form) {
        this.form = form;
    }

    public void windowClosing(WindowEvent e) {
        ComponentNode root = form == null ? null : form.getRoot();
        if (root != null) {
            String message = root.getAttribute(PropertyKey.dialogCloseMessage);
            if (message != null) {
                XmlDialogs.showInformation(root, "DtInfo00", ComponentNode.translate(message));
            } else {
                root.setIndex(0);
            }
        }
    }

    public void componentShown(ComponentEvent e) {
        focusTarget();
    }

    public void focusGained(FocusEvent e) {
        focusTarget();
    }

    public void focusLost(FocusEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Focuses the node named by the root's focus attribute once, then clears the attribute.
     */
    private void focusTarget() {
        ComponentNode root = form == null ? null : form.getRoot();
        String key = root == null ? null : root.getAttribute(PropertyKey.focus);
        ComponentNode target = key == null ? null : root.findByKey(key);
        if (target != null) {
            root.setAttribute(PropertyKey.focus, null);
            target.hide();
        }
    }
}
