/*
 * Adds to a localized entry a public string value, a list index that starts at -1, and an enabled
 * flag that starts true.
 */
package unnamed;

/**
 * Entry with value
 */
public final class ItemEntry extends LocalizedEntity {
	public String value;
	public int index;
	public boolean enabled;
	public ItemEntry(int userId, String name, String description, String value,
			boolean unlabeled, boolean valid, String additional) {
		super(userId,name,description,null,unlabeled,false);
		this.value = additional;
		index = -1;
		enabled = true;
	}
}
