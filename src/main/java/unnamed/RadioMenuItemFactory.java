package unnamed;

import java.awt.Component;

import javax.swing.JRadioButtonMenuItem;

/**
 * Creates radio button menu items.
 */
public final class RadioMenuItemFactory extends MenuItemHandler {

    public RadioMenuItemFactory() {
        super();
    }

    /**
     * Returns a new radio button menu item.
     *
     * @param elem a <code>ComponentNode</code> value
     * @return a <code>Component</code> value
     */
    public final Component createComponent(final ComponentNode elem) {
        // elem is ignored; every call returns a new, unselected item.
        return new JRadioButtonMenuItem();
    }

    /**
     * Returns "RadioButtonMenuItem" in this specialized factory.
     *
     * @return a <code>String</code> value.
     */
    public final String getComponentClassName() {
        return "RadioButtonMenuItem";
    }

    public final String getSuperClassName() {
        // The same name as getComponentClassName.
        return "RadioButtonMenuItem";
    }
}
