package unnamed;

import java.awt.Component;

/**
 * Shows the edit form of a view's selected node beside the view.
 */
public interface FieldEditor {

	/**
	 * Shows the given form; a null node clears it.
	 */
	public void build(ComponentNode node, AppContext context);

	/**
	 * The component that shows the form, or null.
	 */
	public Component getComponent();
}
