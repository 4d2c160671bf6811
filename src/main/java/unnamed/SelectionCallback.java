package unnamed;

/**
 * Callback to repopulate data in the event of a changed selection.
 */
public interface SelectionCallback
{
	/**
	 * Mediation between the callback logic and the given selection.
	 *
	 * @param selection Current selection
	 * @param index Position within the option set
	 */
	public void onSelect(Persistable selection, int index);
}
