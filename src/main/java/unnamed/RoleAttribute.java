package unnamed;

/** Lokalisierter Eintrag mit zusätzlichem Positionsindex.
 * @see LocalizedEntity */
public final class RoleAttribute extends LocalizedEntity {
	/** Positionsindex des Attribut-Wertes. */
	public int index;


	/** Erzeugt und initialisiert das <code>RoleAttribute</code>-Objekt.
	 * @param id <b><tt>int</tt></b> globaler Identifikator
	 * @param com <b><tt>String</tt></b> Kennzeichen für den Text
	 * @param out <b><tt>String</tt></b> Bezeichnung kurz
	 * @param descr <b><tt>String</tt></b> Bezeichnung ausführlich
	 * @param state <b><tt>boolean</tt></b> Status
	 * @param change <b><tt>boolean</tt></b> Änderungskennzeichen
	 * @param indx <b><tt>int</tt></b> Index-ID des Attributs */
	public RoleAttribute(int id, String com, String out, String descr, boolean state, boolean change, int indx) {
		// The position index is kept next to the localized fields and stays public and mutable
		// after construction.
		super(id, com, out, descr, state, change);

		this.index = indx;
	}
}
