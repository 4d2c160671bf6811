package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * This class provides static methods to build row-data.
 */
public final class RowBuilder {

	/**
	 * Constructs the row data for a document.
	 * 
	 * @param document The document for which the data is supposed to be extracted.
	 * @param resolver The object which provides the version.
	 * @param actions  Flag if the document's action is requested.
	 */
	public static List buildRow(ActivityDocument document, Session2 resolver, boolean actions) {
		// Column order is document, ims, type, then with actions the output flag, action record
		// and archive, and last the deleted flag. A row has 4 entries, or 7 with actions. A
		// document without output gets FALSE and two nulls.
		Vector result = new Vector();
		result.add(document);
		result.add(document.ims);
		result.add(document.type);
		if (actions) {
			if (document.output) {
				result.add(Boolean.TRUE);
				result.add(new FixedItem(document.actionId, resolver.getVersion(), document.action, null, false,
						document.actionDeleted));
				result.add(document.archive);
			} else {
				result.add(Boolean.FALSE);
				result.add(null);
				result.add(null);
			}
		}
		result.add(document.deleted ? Boolean.TRUE : Boolean.FALSE);
		return result;
	}

}
