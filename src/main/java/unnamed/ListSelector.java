package unnamed;

/**
 * The data side of an XML dialog: detach fills the dialog from the data before it is shown,
 * attach takes the dialog's values back into the data after it was confirmed.
 */
public interface ListSelector {

	/**
	 * Takes the values of the given dialog into the data.
	 */
	public void attach(ComponentNode dialog);

	/**
	 * Fills the given dialog from the data.
	 */
	public void detach(ComponentNode dialog);

	/**
	 * Whether the data was changed through the dialog.
	 */
	public boolean isModified();

	/**
	 * Called when editing in the dialog starts.
	 */
	public void beginEdit();
}
