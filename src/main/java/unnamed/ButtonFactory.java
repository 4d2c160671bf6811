package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

/**
 * Component handler creating <code>JButton</code> components.
 */
public class ButtonFactory extends ButtonStyler {

	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

		/**
		 * Creates a new <code>ButtonFactory</code>.
		 */
		public ButtonFactory() { super(); }
	
	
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
			// The attributes are not read here; label, border and colors come from
			// applyAppearance() and configureComponent().
			return new JButton();
		} // createComponent()

		/**
		 * Gets the class name of the classes this handler works with. This
		 * provides a hint, which can be used to alocate a handler, without
		 * having to retrieve a full instance of the handler.
		 *
		 * @return	The class name
		 */
		@Override
		public String getComponentClassName() { return "javax.swing.JButton"; } // getComponentClassName()

		/**
		 * Gets the super class name of the classes this handler works with.
		 *
		 * @return	The super class name
		 */
		@Override
		public String getSuperClassName() { return "Button"; } // getSuperClassName()

		/**
		 * Applies the <code>Component</code> display characteristics.
		 *
		 * @param	cmpComp	The <code>Component</code> to apply
		 * @param	cafAtts	The component attributes
		 * @return	The result of the super class
		 */
		@Override
		public boolean applyAppearance(Component cmpComp, ComponentNode cafAtts) {
			// The base appearance is applied before the label. The label step does not alter the
			// returned result.
			boolean bDone = super.applyAppearance(cmpComp, cafAtts);

			if ( cmpComp instanceof JButton ) {
				super.applyLabel((JButton) cmpComp, cafAtts);
			} // if

			return bDone;
		} // applyAppearance()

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
		public Container configureComponent(
			Component cmpComp,
			ComponentNode cafAtts,
			Container cmpLayItem,
            HelpEventListener ruleListener,
            Object nRuleId
		) {
			Color clrBackground;

			// Apply the background color
			clrBackground = ButtonStyler.parseColor(
				cafAtts.getAttribute(PropertyKey.background)
			);
			// A border is applied only when the background attribute parses to a color, and it is
			// applied before the base configuration runs.
			if ( (clrBackground != null) && (cmpComp instanceof JButton) ) {
				super.applyBorder(
					(JButton) cmpComp,
					clrBackground,
					cafAtts
				);
			} // if
			// The base configuration's container is returned unchanged.
			return super.configureComponent(
				cmpComp,
				cafAtts,
				cmpLayItem,
	            ruleListener,
	            nRuleId
			);
		} // configureComponent()

} // ButtonFactory
