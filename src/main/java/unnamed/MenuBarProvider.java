/*
 * Builder that returns a new, empty Swing JMenuBar for any node and reports "MenuBar" as both its
 * class and superclass names.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JMenuBar;

public final class MenuBarProvider extends SwingComponentBuilder {
    public final Component createComponent(ComponentNode node) {
        return new JMenuBar();
    }

    public final String getComponentClassName() {
        return "MenuBar";
    }

    public final String getSuperClassName() {
        return "MenuBar";
    }
}
