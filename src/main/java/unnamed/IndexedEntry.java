package unnamed;

/**
 * A light weight entry with an additional version index.
 */
public final class IndexedEntry extends LocalizedEntity {
	
	/**
	 * An index that identifies the version of the object represented by
	 * this class.
	 */
	public final int index;
	
	/**
	 * Creates a new <code>IndexedEntry</code> instance.
	 * @param id the entry ID.
	 * @param language the first text of this entity.
	 * @param name the entity's short text.
	 * @param desc the entity's description.
	 * @param multiLingual the first flag of the entry.
	 * @param used the second flag of the entry.
	 * @param index the integer version id.
	 */
	public IndexedEntry(final int id,
				   		final String language,
				   		final String name,
				   		final String desc,
				   		final boolean multiLingual,
				   		final boolean used,
				   		final int index) {
		// The first six arguments go to LocalizedEntity in the same order. The version index is
		// final, so another version needs a new entry.
		super(id, language, name, desc, multiLingual, used);
		this.index = index;
	}
}
