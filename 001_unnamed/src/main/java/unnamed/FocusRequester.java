package unnamed;

import java.awt.Component;

import javax.swing.SwingUtilities;

/** 
 * Requests focus for the given component later on the event dispatch thread.
 */
public final class FocusRequester implements Runnable {
	
	private transient Component receiver;

	/**
	 * Schedules the focus request for the given target component.
	 */
	public FocusRequester(Component targetComponent, boolean selectText) {
		this.receiver = targetComponent;
		// Focus is requested only after the event dispatch thread has handled the pending events.
		SwingUtilities.invokeLater(this);
	}

	public final void run() {
		if (receiver != null) {
			receiver.requestFocus();
			// The receiver is cleared so a second run does nothing and the component is no longer
			// referenced.
			receiver = null;
			}
		}
	
}
