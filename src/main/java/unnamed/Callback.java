package unnamed;

/**
 * An interface for receiving undo-able edits.
 */
public interface Callback {
	
	/**
	 * Handles the specified undo-able edit.
	 * @param editData a <code>GroupUndoEdit</code> instance.
	 */
	void handle(GroupUndoEdit editData);
}
