/*
 * Passes all six constructor values straight to LocalizedEntity and adds no behaviour of its own.
 */
package unnamed;

public final class StoredEntry extends LocalizedEntity {

	public StoredEntry(int tableId, String entryId, String content, String description, boolean forConfigFile, boolean isBackupEntry) {
		super(tableId, entryId, content, description, forConfigFile, isBackupEntry);
	}

}
