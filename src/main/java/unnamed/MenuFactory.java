/*
 * Handles the "Menu" component type: each call creates a new, empty Swing JMenu and ignores the
 * node passed in.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JMenu;

public final class MenuFactory extends MenuItemHandler {
	public final String getComponentClassName() {
		return "Menu";
	}
	public final String getSuperClassName() {
		return "Menu";
	}
	public final Component createComponent(ComponentNode node) {
		return new JMenu();
	}
}
