/*
 * Creates a new JCheckBox on each call, ignoring the node, and reports its Swing class name and
 * the short name "CheckBox".
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * This factory creates checkboxes.
 * 
 */
public class CheckBoxControlFactory extends ToggleButtonFactory {

	public Component createComponent(ComponentNode node) {
		return new JCheckBox();
	}
	
	public String getComponentClassName() {return "javax.swing.JCheckBox"; }
	
	public String getSuperClassName() {return "CheckBox"; }
}
