/*
 * Holds a mutable record keyed by an integer id. Each setter writes its field only when the new
 * value differs, and then sets dirty. Strings are compared through StringUtils.isSameOrEmpty and
 * doubles through StringUtils.isNearlyEqual. The fields are public, so assigning them directly
 * skips the dirty mark. Equality and hashing use only id. duplicate builds on the base copy and
 * then replaces the translations reference.
 */
package unnamed;

public final class DataItem extends CloneableBase implements Labeled {

	public int id;

	/**
	 * The constructor sets this to true, and the setters only ever set it to true; nothing here
	 * clears it.
	 */
	public boolean dirty;

	public String name;
	public int width;
	public byte type;

	public boolean visible;
	public int minWidth;
	public int maxWidth;
	public String label;
	public byte align;
	public byte vAlign;

	public int count;
	public byte mode;
	public double ratio;
	public double offset;
	public byte style;
	public int span;
	public int step;
	public TranslationSet translations;

	public Object extra;
	public String caption;

	public DataItem(int id, String name, int width, byte type) {
		this.id       = id;
		this.dirty    = true;
		this.name     = name;
		this.width    = width;
		this.type     = type;
		this.visible  = false;
		this.minWidth = 0;
		this.maxWidth = 0;
		this.label    = null;
		// Both alignments start at -1, whereas the other byte fields start at 0.
		this.align    = -1;
		this.vAlign   = -1;
		this.count    = 0;
		this.mode     = 0;
		this.ratio    = 0.0;
		this.offset   = 0.0;
		this.style    = 0;
		// span and step start at 1, unlike the other int fields, which start at 0.
		this.span     = 1;
		this.step     = 1;
		this.translations = null;
		this.extra    = null;
		this.caption  = null;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int value) {
		if (this.id != value) {
			this.id = value;
			this.dirty = true;
		}
	}

	public final void setName(String value) {
		// Values that StringUtils.isSameOrEmpty reports as matching leave both name and dirty
		// untouched.
		if (!StringUtils.isSameOrEmpty(this.name, value)) {
			this.name = value;
			this.dirty = true;
		}
	}

	/**
	 * Width and type are checked and stored as a pair, so a change to either one gives a single
	 * dirty mark.
	 */
	public final void setWidthAndType(int width, byte type) {
		if (this.width != width
			|| this.type != type) {
			this.width = width;
			this.type = type;
			this.dirty = true;
		}
	}

	public final void setVisible(boolean value) {
		if (this.visible != value) {
			this.visible = value;
			this.dirty = true;
		}
	}

	public final void setMinWidth(int value) {
		if (this.minWidth != value) {
			this.minWidth = value;
			this.dirty = true;
		}
	}

	public final void setMaxWidth(int value) {
		if (this.maxWidth != value) {
			this.maxWidth = value;
			this.dirty = true;
		}
	}

	public final void setLabel(String value) {
		if (!StringUtils.isSameOrEmpty(this.label, value)) {
			this.label = value;
			this.dirty = true;
		}
	}

	public final void setAlign(byte value) {
		if (this.align != value) {
			this.align = value;
			this.dirty = true;
		}
	}

	public final void setCount(int value) {
		if (this.count != value) {
			this.count = value;
			this.dirty = true;
		}
	}

	public final void setRatio(double value) {
		// Values that StringUtils.isNearlyEqual treats as equal leave both ratio and dirty
		// unchanged.
		if (!StringUtils.isNearlyEqual(this.ratio, value)) {
			this.ratio = value;
			this.dirty = true;
		}
	}

	public final void setOffset(double value) {
		if (!StringUtils.isNearlyEqual(this.offset, value)) {
			this.offset = value;
			this.dirty = true;
		}
	}

	public final void setSpan(int value) {
		if (this.span != value) {
			this.span = value;
			this.dirty = true;
		}
	}

	public final void setStep(int value) {
		if (this.step != value) {
			this.step = value;
			this.dirty = true;
		}
	}

	public final void setCaption(String value) {
		if (!StringUtils.isSameOrEmpty(this.caption, value)) {
			this.caption = value;
			this.dirty = true;
		}
	}

	public final String getText() {
		return name;
	}

	/**
	 * All fields except translations come from the base duplicate. translations is then set to
	 * translations.copy(), and a null set stays null.
	 */
	public final Object duplicate() {
		DataItem entry = (DataItem) super.duplicate();
		entry.translations = translations == null ? null : translations.copy();
		return entry;
	}

	/**
	 * Only id counts, so two items with the same id but different names are equal. This matches
	 * hashCode, which returns id, so setId also changes the hash.
	 */
	public final boolean equals(Object obj) {
		return obj instanceof DataItem && ((DataItem)obj).id == this.id;
	}

	public final int hashCode() {
		return id;
	}

}
