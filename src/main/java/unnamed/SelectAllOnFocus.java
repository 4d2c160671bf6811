package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/** Add to this class a textfield to make the entire contentes selected
* when the field gains focus.
*/
public final class SelectAllOnFocus implements FocusListener {

	/** Nothing to do when the focus is lost.
	* @param fEvt the original event.
	*/
	public final void focusLost(FocusEvent fEvt) {
	}

	/** Select the whole text of the focused text component.
	* @param fEvt focus event.
	*/
	public final void focusGained(FocusEvent fEvt) {
		// A null event is ignored, and sources that are not text components are left as they are.
		if(fEvt == null) {
			return;
		}
		else if(fEvt.getSource() instanceof JTextComponent) {
			((JTextComponent)fEvt.getSource()).selectAll();
		}
	}
}
