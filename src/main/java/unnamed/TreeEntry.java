package unnamed;

/** Objektrepräsentation eines Baumeintrages mit Bezeichnung. */
public final class TreeEntry extends TreeNode4 {
	/** Bezeichnung */
	private final String label;

	/** Initialisiert das Objekt.
	 * @param id <b>{@code int}</b> Identifikator
	 * @param text <b>{@code String}</b> Text zur Anzeige
	 * @param lvl <b>{@code int}</b> Baumebenen-Tiefenangabe
	 * @param expanded <b>{@code boolean}</b> Expansionsflag
	 * @param select <b>{@code boolean}</b> Selektionsflag
	 * @param title <b>{@code String}</b> Bezeichnung
	 * @param children <b>{@link TreeEntry}</b>[] (optionale) Menge von Unterbäumen */
	public TreeEntry(int id, String text, int lvl, boolean expanded, boolean select, String title, TreeEntry[] children) {
		super(id, text, lvl, select, children);

		// For a level below 0 the flags keep the superclass value. Otherwise 0x1a marks expanded
		// and 0x19 collapsed.
		if(lvl > -1)
			this.flags = (byte)(expanded? 0x1a: 0x19);

		this.label = title;
	}


	/** Ermittelt das Expansions-Attribut des Datensatzes.
	 * @return <code>true</code>, wenn dieses Objekt den Wert <code>isExpanded</code> hält, sonst <code>false</code>. */
	public final boolean isVisible() {
		// Only the exact value 0x1a counts as expanded, so any other flag combination reads as
		// collapsed.
		return (this.flags == 0x1a)? true: false;
	}

	/** Ermittelt die Bezeichnung. */
	public final Object getValue() {
		return this.label;
	}
}
