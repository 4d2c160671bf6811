package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * An element placed in a row of a record's chart: an activity of a process or an area of a
 * process map. It holds what both have: the id, the name and its translations, the position, the
 * rule position and types, the scale factor, the font and the text colour. Every setter marks the
 * element changed only when the value actually differs.
 */
public abstract class AbstractElement extends CloneableBase implements Labeled {

	public int id;
	public String name;
	public int position;
	public int rulePosition;
	public int ruleType;
	/** Shape of the rule; negative when none is set (stored as NULL). */
	public int ruleShapeType;
	public double scaleFactor;
	public String font;
	public int textColor;
	public boolean changed;
	/** Translations of the name; null when there are none. */
	public TranslationSet nameTranslation;

	protected AbstractElement(int id, String name, int position) {
		this.id = id;
		this.name = name;
		this.position = position;
		this.rulePosition = 0;
		this.ruleType = 0;
		this.ruleShapeType = -1;
		this.scaleFactor = 1.0;
		this.font = null;
		this.textColor = 0;
		// A new element has not been stored yet.
		this.changed = true;
		this.nameTranslation = null;
	}

	/**
	 * Reads the attributes that writeAttributes writes. The id is required; a missing rule shape
	 * type is -1, a missing or zero scale factor 1.0, a missing text colour 0.
	 */
	protected AbstractElement(Properties p) {
		this.id = StringUtils.toInt((Object) p.getProperty("id"));
		this.changed = StringUtils.toBoolean(p.getProperty("changed"));
		this.name = p.getProperty("name");
		this.position = StringUtils.toInt((Object) p.getProperty("position"), 0);
		this.rulePosition = StringUtils.toInt((Object) p.getProperty("ruleposition"), 0);
		this.ruleType = StringUtils.toInt((Object) p.getProperty("ruletype"), 0);
		this.ruleShapeType = StringUtils.toInt((Object) p.getProperty("ruleshapetype"), -1);
		double scale = StringUtils.toDouble((Object) p.getProperty("scalefactor"));
		this.scaleFactor = (scale == 0.0) ? 1.0 : scale;
		this.font = p.getProperty("font");
		this.textColor = StringUtils.toInt((Object) p.getProperty("textcolor"), 0);
		this.nameTranslation = null;
	}

	public final int getId() {
		return id;
	}

	/** The id is given by the store once the element has been inserted; it is not a change. */
	public final void setId(int id) {
		this.id = id;
	}

	public final int getKind() {
		return id;
	}

	public String getText() {
		return name;
	}

	public final void setRulePosition(int rulePosition) {
		if (this.rulePosition != rulePosition) {
			this.rulePosition = rulePosition;
			changed = true;
		}
	}

	public final void setRuleType(int ruleType) {
		if (this.ruleType != ruleType) {
			this.ruleType = ruleType;
			changed = true;
		}
	}

	public final void setRuleShapeType(int ruleShapeType) {
		if (this.ruleShapeType != ruleShapeType) {
			this.ruleShapeType = ruleShapeType;
			changed = true;
		}
	}

	public final void setScaleFactor(double scaleFactor) {
		if (this.scaleFactor != scaleFactor) {
			this.scaleFactor = scaleFactor;
			changed = true;
		}
	}

	public final void setFont(String font) {
		if (font == null ? this.font != null : !font.equals(this.font)) {
			this.font = font;
			changed = true;
		}
	}

	public final void setTextColor(int textColor) {
		if (this.textColor != textColor) {
			this.textColor = textColor;
			changed = true;
		}
	}

	/**
	 * True when the element itself or a translation of its name is marked changed.
	 */
	public boolean hasChanges() {
		return changed || (nameTranslation != null && nameTranslation.anyChecked());
	}

	/**
	 * Sets the element's flag and the check flags of its name translations.
	 */
	protected void setChanged(boolean changed) {
		this.changed = changed;
		if (nameTranslation != null) {
			nameTranslation.setAllChecked(changed);
		}
	}

	/**
	 * Writes this element as an XML element at the given level, with the number (or null) and
	 * the variables used in its texts.
	 */
	abstract void writeXml(PrintWriter w, int level, boolean writeAll, boolean escape, String number,
			Properties variables);

	/**
	 * Prints the common attributes, starting with " id=\"" and leaving the last value open for
	 * the subclass. With writeAll, attributes at their defaults are left out; without it every
	 * attribute is written.
	 */
	protected final void writeAttributes(PrintWriter w, boolean writeAll, boolean escape) {
		w.print(" id=\"");
		w.print(id);
		if (!writeAll || changed) {
			w.print("\" changed=\"");
			w.print(changed);
		}
		w.print("\" name=\"");
		w.print(StringUtils.escapeHtml(name, escape));
		w.print("\" position=\"");
		w.print(position);
		if (!writeAll || rulePosition != 0) {
			w.print("\" ruleposition=\"");
			w.print(rulePosition);
		}
		if (!writeAll || ruleType != 0) {
			w.print("\" ruletype=\"");
			w.print(ruleType);
		}
		if (!writeAll || ruleShapeType > -1) {
			w.print("\" ruleshapetype=\"");
			w.print(ruleShapeType);
		}
		if (!writeAll || scaleFactor != 1.0) {
			w.print("\" scalefactor=\"");
			w.print(scaleFactor);
		}
		if (!writeAll || font != null) {
			w.print("\" font=\"");
			w.print(StringUtils.escapeHtml(font, escape));
		}
		if (!writeAll || textColor != 0) {
			w.print("\" textcolor=\"");
			w.print(textColor);
		}
	}

	/**
	 * Writes the child elements of the common part. The common part has none: the name
	 * translations are written by the subclass together with its other translations, and the
	 * subclass writes its own children after this call.
	 */
	protected final void writeContent(PrintWriter w, int level, boolean writeAll) {
	}

	/**
	 * The copy gets its own copy of the name translations.
	 */
	public Object duplicate() {
		AbstractElement result = (AbstractElement) super.duplicate();
		result.nameTranslation = (nameTranslation == null) ? null : nameTranslation.copy();
		return result;
	}

	public String toString() {
		return name;
	}
}
