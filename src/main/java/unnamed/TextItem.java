package unnamed;

/** Datenrepräsentation für einen Texteintrag.
 * @see LocalizedEntity */
public final class TextItem extends LocalizedEntity {
	/** Initialisert ein Objekt für den Text.
	 * @param id <b>{@code int}</b> Identifikator
	 * @param com <b>{@code String}</b> Kennzeichen für den Text
	 * @param out <b>{@code String}</b> Übersetzung kurz
	 * @param descr <b>{@code String}</b> Übersetzung ausführlich
	 * @param state <b>{@code boolean}</b> Status: true=enabled
	 * @param change <b>{@code boolean}</b> Status: true=modified
	 * @see TextItem */
	public TextItem(int id, String com, String out, String descr, boolean state, boolean change) {
		// All values go unchanged to LocalizedEntity. The subclass only marks the entry as a text
		// item.
		super(id, com, out, descr, state, change);
	}
}
