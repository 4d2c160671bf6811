package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Tracks the focused component and reports focus changes to a callback.
 * 
 *  
 */
public final class AcceleratorFocusTracker implements FocusListener {

	/**
	 * Last component reported by focusGained. focusLost leaves it unchanged, so it may refer to a
	 * component that no longer has the focus.
	 */
	Component focused;
	/**
	 * May be null; focus changes are then only recorded in focused, with no callback.
	 */
	private final MainApplet focusCallback;
	
	/**
	 * Creates a new instance of AcceleratorFocusTracker
	 * @param callback callback notified when a component gains the focus
	 */
	public AcceleratorFocusTracker(final MainApplet callback) {
		super();
		this.focused = null;
		this.focusCallback = callback;
	}

	/***
	 * add a recursively component listener
	 * @param component component
	 */
	public final void addListenersRecursively(final Component component) {

		if (component != null) {
			// Only components present now receive the listener. Children added later are not
			// covered unless this is called again.
			component.addFocusListener(this);
			if (component instanceof Container) {
				
				final Container container =
					(Container) component;
				for (int i = 0; i < container.getComponentCount();
					i++) {
					// search recursively
					this.addListenersRecursively(
						container.getComponent(i));
				}
			}
		}
	}
	/***
	 * Remove a recursively remove an component listener
	 * @param component component
	 */
	public final void removeListenersRecursively(
		final Component component) {
		// test component
		if (component != null) {
			// remove listener
			component.removeFocusListener(this);
			// test component for recursion
			if (component instanceof Container) {
				// remove listeners
				final Container container = (Container) component;
				// do recursion
				for (int i = 0; i < container.getComponentCount();i++) {
					// remove component
					this.removeListenersRecursively(container.getComponent(i));
				}
			}
		}
	}

	/**
	 * Add listeners to the buttons in the list
	 * 
	 * @param list selection table
	 */
	public final void addListListeners(
		final SelectionTable list) {

		if (list != null) {
			// add list listener
			list.addFocusListener(this);
			for (int i = 0; i < list.getRowCount(); i++) {
				// row.component gets the listener directly, and the component from
				// createComponent, when non-null, gets it for its whole tree.
				final FormControl row = list.getRow(i);
				final FormControl line = row;
				final FormControl row2 = row;
				// add uncontrolled listener
				line.component.addFocusListener(this);
				// createComponent is called twice per row. removeListListeners undoes this only if
				// it returns the same components then as it does now.
				if (row2.createComponent() != null) {
					// add recursive
					this.addListenersRecursively(row2.createComponent());
				}
			}
		}
	}
	/**
	 * remove listener from the buttons
	 * @param list list
	 */
	public final void removeListListeners(
		final SelectionTable list) {

		if (list != null) {
			// remove list listener
			list.removeFocusListener(this);
			for (int i = 0; i < list.getRowCount(); i++) {
				// get a row
				final FormControl row = list.getRow(i);
				final FormControl line = row;
				final FormControl row2 = row;
				// remove uncontrolled listener
				line.component.removeFocusListener(this);
				if (row2.createComponent() != null) {
					// remove recursive
					this.removeListenersRecursively(row2.createComponent());
				}
			}
		}
	}

	/***
	 * Invoked when a component gains the keyboard focus.
	 * 
	 * @param focusEvent focus event
	 */
	
	public final void focusGained(final FocusEvent focusEvent) {
		// focus event component
		final Component object;
		// save the component
		object = (focusEvent == null ? null : focusEvent
				.getComponent());
		// remember the focused component
		this.focused = object;
		// notify the callback
		if (object != null && this.focusCallback != null) {
			// update
			this.focusCallback.updateAcceleratorsFor(object);
		}
	}

	/***
	 * Invoked when a component loses the keyboard focus.
	 * 
	 * @param e focus event
	 */
	
	public final void focusLost(final FocusEvent e) {
	}
}
