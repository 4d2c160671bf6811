package unnamed;

import java.awt.Color;

/** Zellgruppe aus den Palettenwerten.
 * @see PaletteEntry */
public final class CellGroup extends PaletteEntry {
	/** (versteckte) Menge der Zelldaten. */
	private transient AuditEntry[] items;
	/** (sichtbare) Menge von Zellen. */
	transient AuditEntry[] visibleItems;

	/** Zuletzt gesetzte Farbsemantik. */
	private transient int colorMode;

	/** Filterprädikat mit Bezug auf den Wert aus {@link #colorMode}. */
	private transient int filterValue;


	/** Initialisiert das Objekt.
	 * @param title <b>{@code String}</b> Titel für den Eintrag
	 * @param num <b>{@code int}</b> Anzahl von Zelldaten, die der Eintrag aufnehmen kann */
	public CellGroup(String title, int num) {
		// "***" is the label shown for several entries. A count of 0 or less leaves both arrays
		// null.
		super(title, "***", null);

		this.items = (num > 0)? new AuditEntry[num]: null;
		// The visible array is the same array as items until a filter is applied.
		this.visibleItems = this.items;
		this.colorMode = -1;
		this.filterValue = -1;
	}

	/** Initialisiert das Objekt.
	 * @param title <b>{@code String}</b> Titel für den Eintrag
	 * @param data <b>{@link AuditEntry}</b> 1 Zellobjekt */
	public CellGroup(String title, AuditEntry data) {
		// data must not be null. A blank label shows the id instead, for example "[12]".
		super(title, data.label, null);

		if(StringUtils.isBlank(super.toString()))
			super.setName("["+data.id+"]");

		this.items = new AuditEntry[] { data };
		this.visibleItems = this.items;
		this.colorMode = -1;
		this.filterValue = -1;
	}


	//************************
	// Accessors
	//************************

	/** Fügt dieser Palette einen Wert hinzu.
	 * @param data <b>{@link AuditEntry}</b> das neue, anzuhängende Datenobjekt */
	public final void addItem(AuditEntry data) {
		if(data != null) {
			int num = this.getItemCount();

			// The first entry supplies the label; any further entry switches it to "***".
			if(num == 0) {
				this.items = new AuditEntry[] { data };
				this.visibleItems = this.items;

				super.setName(StringUtils.toStringOrEmpty((Object)data.label));

				if(StringUtils.isBlank(super.toString()))
					super.setName("["+data.id+"]");
			}
			else {
				AuditEntry[] tmp = new AuditEntry[num+1];

				System.arraycopy(this.items, 0, tmp, 0, num);

				tmp[num] = data;
				this.items = tmp;
				// Adding makes all items visible again without reapplying the filter or the
				// colors. filterValue keeps its value.
				this.visibleItems = this.items;

				super.setName("***");
			}
		}
	}

	/** Verändert einen Zelldatensatz.
	 * @param indx <b>{@code int}</b> Listenposition
	 * @param data <b>{@link AuditEntry}</b> das neue, anzuhängende Datenobjekt */
	public final void setItem(int indx, AuditEntry data) {
		int num = this.getItemCount();

		// An index outside 0 to count-1 is ignored. The label follows the entry only when it is
		// the only entry.
		if((indx > -1) && (indx < num)) {
			AuditEntry old = this.items[indx];

			this.items[indx] = data;

			if(this.visibleItems != this.items) {
				for(int i = 0; i < this.visibleItems.length; i++) {
					if(this.visibleItems[i] == old) {
						this.visibleItems[i] = data;
						break;
					}
				}
			}

			if((indx == 0) && (num == 1)) {
				super.setName(StringUtils.toStringOrEmpty((Object)data.label));

				if(StringUtils.isBlank(super.toString()))
					super.setName("["+data.id+"]");
			}
		}
	}

	/** @return Größe des sichtbaren Teils der Zellen
	 * @see CellGroup#visibleItems */
	public final int getVisibleCount() {
		return (this.visibleItems == null)? 0: this.visibleItems.length;
	}

	/** Sucht das Zellobjekt mit dem angegebenen Identifikator.
	 * @param id <b>{@code int}</b> nachzuschlagendes Element
	 * @return das gefundene Zellobjekt oder <b>{@code null}</b> */
	public final AuditEntry findById(int id) {
		int i, len = this.getItemCount();
		AuditEntry analys, group = null;

		for(i = 0; i < len; i++) {
			// Entries must not be null, and the first matching id wins.
			if((analys = this.items[i]).id == id) {
				group = this.items[i];
				break;
			}
		}

		return group;
	}

	/** Löscht das Datenobjekt zur entsprechend vorgegebenen Identifikation. */
	public final void removeItem(AuditEntry data) {
		int i, num = (data == null)? 0: this.getItemCount();
		AuditEntry[] tmp = null;

		for(i = 0; i < num; i++) {
			// Only the first entry equal to data is removed.
			if(this.items[i].equals(data)) {
				tmp = new AuditEntry[num-1];

				System.arraycopy(this.items, 0, tmp, 0, i);
				System.arraycopy(this.items, i+1, tmp, i, num-i-1);

				this.items = tmp;

				// Filter neu anwenden erzwingen
				num = this.filterValue;
				// Shifting filterValue makes the next call see a different value, so the same
				// filter is rebuilt. For example, filter 2 becomes 3 and setFilterValue(2)
				// reapplies 2; -1 restores all items.
				this.filterValue++;

				this.setFilterValue(num);
				break;
			}
		}
	}

	/** Aktualisiert die Farbpaletteninformation.
	 * @param mode <b>{@code int}</b> Farbpalettensemantik */
	public final void setColorMode(int mode) {
		if((mode != this.colorMode) && ((mode >= 0) || (mode <= 4))) {
			this.colorMode = mode;

			// Colors are computed for all items, not only the visible ones.
			this.applyColors(this.items);
		}
	}

	/** Setzt ein Filterpr&auml;dikat mit Bezug auf den eingestellten Farbmodus.
	 * @param filter <b>{@code int}</b> Filterkriterium, -1 für keinen Filter */
	public final void setFilterValue(int filter) {
		if(this.filterValue != filter) {
			int mode = this.colorMode, num = this.getItemCount(), count, val;
			AuditEntry data;
			AuditEntry[] tmp;

			// -1 shows every item.
			if(filter == -1) {
				count = num;
				tmp = this.items;
			}
			else  {  // Filter aktualisieren
				count = 0;
				tmp = new AuditEntry[num];

				for(int i = 0; i < num; i++) {
					// Mode 0 to 3 selects prode, indus, prwel or liabs. Any other mode, including
					// the initial -1, uses aclue. applyColors uses the same mapping.
					switch(mode) {
						case 0: val = (data = this.items[i]).prodeState; break;
						case 1: val = (data = this.items[i]).indusState; break;
						case 2: val = (data = this.items[i]).prwelState; break;
						case 3: val = (data = this.items[i]).liabsState; break;
						default: val = (data = this.items[i]).aclueState;
					}

					if(val == filter)
						tmp[count++] = this.items[i];
				}
			}

			// When nothing matches, the label is empty and the palette is cleared.
			if(count == 0) {
				this.visibleItems = new AuditEntry[0];

				super.setName("");
				super.setPalette((Color[])null);
			}
			else {
				super.setName((count == 1)? StringUtils.toStringOrEmpty((Object)tmp[0].label): "***");

				if(StringUtils.isBlank(super.toString()))
					super.setName("["+tmp[0].id+"]");

				// A trimmed copy is made only when some items were filtered out.
				if(count < num) {
					this.visibleItems = new AuditEntry[count];

					System.arraycopy(tmp, 0, this.visibleItems, 0, count);
				}
				else
					this.visibleItems = tmp;

				this.applyColors(this.visibleItems);
			}

			this.filterValue = filter;
		}
	}


	//**************************
	// Helpers
	//**************************

	/** Aktualisiert die Farbpalette der Gruppe.
	 * @param items <b>{@link AuditEntry}</b>[] Zelldatenmenge, welche interpretiert wird */
	private void applyColors(AuditEntry[] items) {
		if(items != null) {
			int c, i, num = items.length;
			Color[] palette = new Color[num];

			for(i = 0; i < num; i++) {
				switch(this.colorMode) {
					case 0: c = items[i].prodeColor; break;
					case 1: c = items[i].indusColor; break;
					case 2: c = items[i].prwelColor; break;
					case 3: c = items[i].liabsColor; break;
					default: c = items[i].aclueColor;
				}

				// A color value of 0 means no color; any other value is used as an RGB int.
				palette[i] = (c == 0)? null: new Color(c);
			}

			super.setPalette(palette);
		}
	}

	/** @return die Anzahl von Zelldaten */
	private int getItemCount() {
		return (this.items == null)? 0: this.items.length;
	}
}
