package unnamed;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** 
 * Requests focus for the given component later on the event dispatch thread.
 */
public final class FocusRequester implements Runnable {
	
	private transient Component receiver;

	private final boolean selectText;

	/**
	 * Schedules the focus request for the given target component.
	 */
	public FocusRequester(Component targetComponent, boolean selectText) {
		this.receiver = targetComponent;
		this.selectText = selectText;
		// Focus is requested only after the event dispatch thread has handled the pending events.
		SwingUtilities.invokeLater(this);
	}

	public final void run() {
		if (receiver != null) {
			receiver.requestFocus();
			if (selectText && receiver instanceof JTextComponent) {
				((JTextComponent) receiver).selectAll();
			}
			// The receiver is cleared so a second run does nothing and the component is no longer
			// referenced.
			receiver = null;
			}
		}
	
}
