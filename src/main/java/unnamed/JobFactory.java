package unnamed;

import java.util.Vector;

/**
 * Helpers of the resource dialog: finding an entry of an item list, showing the parts that only
 * skills have, and the responsible-person fields of a resource.
 */
public final class JobFactory {

	private JobFactory() {
	}

	/** The entry of the list with the id, or null. */
	public static Persistable findItem(ChildList list, int id) {
		return list == null ? null : (Persistable) list.getValue(id, 0);
	}

	/**
	 * Shows the parts of the resource dialog that only skills have (the certificate and the users
	 * and roles holding the skill) when skill is set, and hides them otherwise.
	 */
	public static void adaptDialog(ComponentNode dialog, boolean skill) {
		dialog.setChildActive("_R120", skill);
		dialog.setChildState("_R011", skill);
		dialog.setChildState("_R012", skill);
	}

	/** Empties a table node. */
	public static void clearTable(ComponentNode table) {
		if (table != null) {
			table.setValueOrArray(new Vector());
		}
	}

	/**
	 * Shows the responsible person of the resource: its text in the field textKey and the user in
	 * the field userKey. Without editable both fields are read-only.
	 */
	public static void writeAttributes(ComponentNode dialog, TableRow resource, String textKey, String unused,
			String participantKey, String userKey, boolean editable) {
		dialog.setChildValue(textKey, resource.getDescription());
		dialog.setChildValue(userKey, resource.getTitle());
		if (!editable) {
			dialog.setChildActive(textKey, false);
			dialog.setChildActive(participantKey, false);
			dialog.setChildActive(userKey, false);
		}
	}

	/** Takes the responsible person from the fields textKey and userKey into the resource. */
	public static void readAttributes(ComponentNode dialog, TableRow resource, String textKey, String userKey) {
		resource.setDescription(StringUtils.toTrimmedString(dialog.getChildValue(textKey)));
		resource.setTitle(StringUtils.toTrimmedString(dialog.getChildValue(userKey)));
	}
}
