/*
 * Supplies a new Swing check-box menu item for any node, and reports the same class name as both
 * its component class name and its superclass name.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;

public final class CheckBoxMenuItemFactory extends MenuItemHandler {

	/**
	 * @see unnamed.ComponentFactory
	 */
	public final Component createComponent(ComponentNode node) {
		// The node argument is not read.
		return new JCheckBoxMenuItem();
    }// </createComponent>


	/**
	 * @see unnamed.ComponentFactory
	 */
	public final String getComponentClassName() {
		return "CheckBoxMenuItem";
	}


	/**
	 * @see unnamed.ComponentFactory
	 */
	public final String getSuperClassName() {
		return "CheckBoxMenuItem";
	}
}
