package unnamed;

import java.awt.Component;

/**
 * Component handler creating <code>KeyboardPopupMenu</code> components.
 */
public final class KeyboardPopupMenuFactory extends PopupMenuFactory {

	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

		/**
		 * Creates a new <code>KeyboardPopupMenuFactory</code>.
		 */
		public KeyboardPopupMenuFactory() { super(); }
	
	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

		/**
		 * Retrieves a <code>Component</code> corresponding to the attributes
		 * specified.
		 *
		 * @param	cafAtts	The component attributes
		 * @return	The <code>Component</code>
		 */
		public final Component createComponent(ComponentNode cafAtts) {
			// The attributes are not read. Each call returns a new, unconfigured
			// KeyboardPopupMenu, so no component shares one.
			return new KeyboardPopupMenu();
		} // createComponent()
	
	
} // KeyboardPopupMenuFactory
