package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Component handler creating <code>JMenuItem</code> components.
 */
public class MenuItemHandler extends ButtonStyler {

	//--------------------------------------------------------------------
	// CONSTANTS
	//--------------------------------------------------------------------

		/** The <code>Integer</code> class reference */
		private static Class COD_INTEGER = null;

		/** The <code>KeyEvent</code> class reference */
		private static Class COD_KEYEVENT = null;

		/** The <code>ActionEvent</code> class reference */
		private static Class COD_ACTIONEVENT = null;

	
	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

		/**
		 * Creates a new <code>MenuItemHandler</code>.
		 */
		public MenuItemHandler() { super(); }
	
	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

		/**
		 * Retrieves a new <code>Component</code> of the specified type.
		 *
		 * @param	cafAtts	The component attributes
		 * @return	The <code>Component</code>
		 */
		@Override
		public Component createComponent(ComponentNode cafAtts) {
			return new JMenuItem();
		} // createComponent()

		/**
		 * Gets the class name of the classes this handler works with. This
		 * provides a hint, which can be used to alocate a handler, without
		 * having to retrieve a full instance of the handler.
		 *
		 * @return	The class name
		 */
		@Override
		public String getComponentClassName() {
			// The hint is the same "MenuItem" name that getSuperClassName() returns.
			return getSuperClassName();
		} // getComponentClassName()

		/**
		 * Gets the super class name of the classes this handler works with.
		 *
		 * @return	The super class name
		 */
		@Override
		public String getSuperClassName() { return "MenuItem"; } // getSuperClassName()

		/**
		 * Completes the configuration of the specified component.
		 *
		 * @param	cmpComp		The <code>Component</code> to configure
		 * @param	cafAtts		The component attributes
		 * @param	cmpLayItem	The <code>layItem</code> within which the
		 *						<code>Component</code> is contained
		 * @return	The <code>Component</code>
		 */
		@Override
		public final Container configureComponent(
			Component cmpComp,
			ComponentNode cafAtts,
			Container cmpLayItem,
            HelpEventListener ruleListener,
            Object nRuleId
		) {
			JMenuItem menuIt;
			String sKeyEvent, sActionEvent, sActionEventAdd;
			int nKeyEvent, nActionEvent, nActionEventAdd;

			// The base configuration runs first, and its container is what this method returns.
			cmpLayItem = super.configureComponent(
				cmpComp,
				cafAtts,
				cmpLayItem,
	            ruleListener,
	            nRuleId
			);
			try {
				sKeyEvent = cafAtts.getAttribute(PropertyKey.keyEvent);
				// The attribute names a public static field of KeyEvent, for example "VK_S", and
				// is read by reflection. getInt() ignores its argument for a static field. Class
				// references are looked up once and cached. A missing attribute gives 0.
				nKeyEvent = sKeyEvent == null
					? 0
					: (COD_KEYEVENT == null
						? (COD_KEYEVENT = loadClass(
							"java.awt.event.KeyEvent"
						))
						: COD_KEYEVENT
					).getField(sKeyEvent).getInt(
						COD_INTEGER == null
						? ( COD_INTEGER = loadClass("java.lang.Integer") )
						: COD_INTEGER
					);
				sActionEvent = cafAtts.getAttribute(
					PropertyKey.actionEvent
				);
				// Modifier names are fields of ActionEvent, for example "CTRL_MASK".
				nActionEvent = sActionEvent == null
					? 0
					: (COD_ACTIONEVENT == null
						? (COD_ACTIONEVENT = loadClass(
							"java.awt.event.ActionEvent"
						))
						: COD_ACTIONEVENT
					).getField(sActionEvent).getInt(
						COD_INTEGER == null
						? ( COD_INTEGER = loadClass("java.lang.Integer") )
						: COD_INTEGER
					);

				sActionEventAdd = cafAtts.getAttribute(
					PropertyKey.actionEventAdd
				);
				nActionEventAdd = sActionEventAdd == null
					? 0
					: (COD_ACTIONEVENT == null
						? (COD_ACTIONEVENT = loadClass(
							"java.awt.event.ActionEvent"
						))
						: COD_ACTIONEVENT
					).getField(sActionEventAdd).getInt(
						COD_INTEGER == null
						? ( COD_INTEGER = loadClass("java.lang.Integer") )
						: COD_INTEGER
					);
				// Both modifiers are combined, so CTRL_MASK 2 | SHIFT_MASK 1 gives 3.
				nActionEvent = nActionEvent | nActionEventAdd;
				// An accelerator is set only when a key or a modifier was found.
				if ( ((nKeyEvent != 0) || (nActionEvent != 0))
					&& (cmpComp instanceof JMenuItem) ) {
					((JMenuItem) cmpComp).setAccelerator(
						KeyStroke.getKeyStroke(
							nKeyEvent, nActionEvent
						)
					);
				} // if
			} catch ( NoSuchFieldException e ) {
				// An unknown field name is logged and leaves the accelerator unset; the listener
				// step below still runs.
				Logger2.getInstance().logThrowable(e, 4);
			} catch ( IllegalAccessException e ) {
				Logger2.getInstance().logThrowable(e, 4);
			} // try-catch

			// These menu items use the given listener when they have none of their own
			if ( ("M1Help00".equals(cafAtts.getKey())
				|| "MpDColo00".equals(cafAtts.getKey()))
				&& (cafAtts.getAttribute(PropertyKey.listenerClass) == null)
				&& (cmpComp instanceof JMenuItem) ) {
				((JMenuItem) cmpComp).addActionListener(ruleListener);
			} // if

			return cmpLayItem;
		} // configureComponent()

		/**
		 * Loads the class corresponding to the name specified.
		 * 
		 * @param	sClassName	The class name
		 * @return	The class corresponding to the name specified
		 */
		private static Class loadClass(String sClassName) {
			Class claToLoad;
			try {
				claToLoad = Class.forName(sClassName);
			} catch ( ClassNotFoundException e ) {
				// Turned into an error, so a missing platform class is not caught along with the
				// reflection exceptions.
				throw new NoClassDefFoundError(e.getMessage());
			} // try-catch
			return claToLoad;
		} // loadClass()


} // MenuItemHandler
