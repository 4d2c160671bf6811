package unnamed;

import java.util.List;
import java.util.Vector;

/** Statische-Bereitstellung zur Erzeugung von Listenansichts-Daten. */
public final class ResourceRowBuilder {
	/** Erzeugt die Darstellungsdaten (Tabellenzeileninhalt).
	 * @return die Daten (Objektmenge)
	 * @see List */
	public static List toRowValues(Attribute data) {
		// A null record gives an empty row.
		List<Object> tmp = new Vector();

		if(data != null) {
			// This sets textOnly on the caller's record, so the first column shows only its name.
			data.textOnly = true;

			tmp.add(data);
			tmp.add(data.category);
			tmp.add(data.type);
			tmp.add(data.output?Boolean.TRUE: Boolean.FALSE);
			tmp.add(new Double(data.quantity));
			tmp.add(data.unit);
			tmp.add(data.deleted?Boolean.TRUE: Boolean.FALSE);
		}

		return tmp;
	}
}
