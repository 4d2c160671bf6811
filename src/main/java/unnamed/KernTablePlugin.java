package unnamed;

import java.awt.Component;

/**
 * A form plugin that returns the component of a <code>ComponentModel</code>
 * value.
 */
public final class KernTablePlugin extends SwingComponentBuilder {
	
	/**
	 * The component class name is "KernTable". 
	 * @return "KernTable".
	 */
	public final String getComponentClassName() {
		return "KernTable";
	}

	/**
	 * The super class name is "KernTable".
	 * @return "KernTable".
	 */
	public final String getSuperClassName() {
		return "KernTable";
	}
	
	/**
	 * Returns the component of the <code>ComponentModel</code> that is the
	 * value of the specified form.
	 * @param form the form to create the view from.
	 * @return the component of the model.
	 */
	public final Component createComponent(final ComponentNode form) {
	    // The form value must be a ComponentModel. Other types fail the cast, and null fails on
	    // the field access.
	    final TableContext model = (TableContext)form.getValue();
		return model.view;
	}
}
