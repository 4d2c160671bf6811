package unnamed;

/**
 * A localized entity record with an additional index.
 */
public final class IndexedRecord extends LocalizedEntity {

	/**
	 * Extra position value passed in at construction; the field stays public and writable.
	 */
	public int index;

	/**
	 * Creates a new instance using the specified values.
	 *
	 * @param index   The index for the current data.
	 */
	public IndexedRecord(int id, String key, String title, String value, boolean changed, boolean deleted, int index) {
		super(id, key, title, value, changed, deleted);
		this.index = index;
	}

}
