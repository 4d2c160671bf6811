package unnamed;

import java.awt.event.KeyEvent;

/**
 * A filter of a selection table: asked before a row is selected (any filter can refuse), and
 * given every key event the table receives.
 */
public interface ResolverHook {

	/**
	 * @param title the text of the row
	 * @param index the index of the row
	 * @return whether the row may be selected
	 */
	boolean handleCommandByte(String title, byte index);

	/**
	 * @param event a key event the table received
	 */
	void handleKeyEvent(KeyEvent event);
}
