package unnamed;

import java.awt.Component;

/**
 * Handler for the language combo box interaction element.
 */
public final class LanguageComboBoxItem extends ComboBoxFactory {
	public Component createComponent(final ComponentNode Z) {
		return new SizedComboBox();
	}

	/**
	 * The component and superclass names are the same string.
	 */
	public String getComponentClassName() {
		return "LanguageComboBox";
	}

	public String getSuperClassName() {
		return "LanguageComboBox";
	}
}
