/*
 * Builder that makes a new, empty JPopupMenu for each node and reports javax.swing.JPopupMenu and
 * PopupMenu as its class and super class names.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Component handler creating <code>JPopupMenu</code> components.
 */
public class PopupMenuFactory extends SwingComponentBuilder {

    public Component createComponent(ComponentNode cafAtts) {
        // The node argument is not read, so attributes never affect the menu.
        return new JPopupMenu();
    }

    public String getComponentClassName() {
        return "javax.swing.JPopupMenu";
    }

    public String getSuperClassName() {
        return "PopupMenu";
    }
}
