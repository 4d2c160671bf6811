/*
 * Creates the Swing password field for a component node, sized like a plain text field, and
 * reports the class names used for this component type.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class PasswordFieldFactory extends ComponentType {
    public final Component createComponent(ComponentNode dialog) {
        JPasswordField passwordField = new JPasswordField();
        // The throwaway text field only measures a preferred size, using the shared default font
        // when one is set.
        JTextField tmp = new JTextField();
        if(ComponentNode.getDefaultFont() != null) {
            tmp.setFont(ComponentNode.getDefaultFont());
        }
        passwordField.setPreferredSize(tmp.getPreferredSize());
        return passwordField;
    }

    public final String getComponentClassName() {
        return "javax.swing.JPasswordField";
    }

    public final String getSuperClassName() {
        return "PasswordField";
    }
}
