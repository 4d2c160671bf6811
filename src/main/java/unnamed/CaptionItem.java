package unnamed;

/** Datenrepräsentation für Interfacetext-Objekte.
 * @see LocalizedEntity */
public final class CaptionItem extends LocalizedEntity {
	/** Initialisert ein Objekt für Interfacetext.
	 * @param id <b>{@code int}</b> Identifikator
	 * @param com <b>{@code String}</b> Kennzeichen für den Text
	 * @param out <b>{@code String}</b> Übersetzung kurz
	 * @param descr <b>{@code String}</b> Übersetzung ausführlich
	 * @param state <b>{@code boolean}</b> Status: true=enabled
	 * @param old <b>{@code boolean}</b> Status: true=modified
	 * @see CaptionItem */
	public CaptionItem(int id, String com, String out, String descr, boolean state, boolean old) {
		// All values go unchanged to LocalizedEntity. The subclass only marks the entry as
		// interface text.
		super(id, com, out, descr, state, old);
	}
}
