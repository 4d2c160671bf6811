/*
 * Colours a text component's background with a given colour while it is enabled and its text is
 * blank, and restores its usual background otherwise. Document events trigger the check, and a
 * property listener records any background set from outside as the new usual colour.
 */
package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class TextBackgroundHighlighter implements PropertyChangeListener, DocumentListener {
	private final transient Color emptyColor;
	private final transient JTextComponent textComponent;
	/**
	 * True while this class itself changes the background, so propertyChange does not store the
	 * empty colour as the normal one.
	 */
	private transient boolean updating = false;
	private transient Color normalColor = null;
	
	public TextBackgroundHighlighter(JTextComponent component, Color backgroundWhenEmpty) {
		this.emptyColor = backgroundWhenEmpty;
		this.textComponent = component;
		if (component != null) {
			normalColor = component.getBackground();
			component.getDocument().addDocumentListener(this);
			// The empty colour is applied before the property listener is added, so this first
			// change is not recorded as the normal colour.
			if (component.isEnabled() && (StringUtils.toStringOrEmpty(component.getText()).trim().length() == 0)) {
				component.setBackground(this.emptyColor);
			}
			component.addPropertyChangeListener(this);
		}
	}

	public final void changedUpdate(DocumentEvent event) {
		updateBackground();
	}
	public final void insertUpdate(DocumentEvent event) {
		updateBackground();
	}
	public final void removeUpdate(DocumentEvent event) {
		updateBackground();
	}
	public final void propertyChange(PropertyChangeEvent event) {
		if (!updating && (event != null) && (event.getSource() == textComponent) && "background".equals(event.getPropertyName())) { //NOI18N
			this.normalColor = textComponent.getBackground();
		}
	}
	private void updateBackground() {
		if (textComponent != null) {
			updating = true;
			// Whitespace-only text counts as empty, and a disabled component always gets the
			// normal colour.
			textComponent.setBackground((textComponent.isEnabled() && (StringUtils.toStringOrEmpty(textComponent.getText()).trim().length() <= 0)) ? emptyColor : normalColor);
			updating = false;
		}
	} 
}
