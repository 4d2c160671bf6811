package unnamed;

import java.util.Properties;

/**
 * A participant of a process (a row of tProcessParticipant): its id, name, position in the
 * process chart, scale factor, text colour, font, long text and colour. Every setter marks the
 * participant changed only when the value actually differs.
 */
public final class DiagramItem extends CloneableBase {

	public int id;
	public String name;
	public int position;
	public double scaleFactor;
	public boolean isDeleted;
	public int textColor;
	public String font;
	public String longText;
	public int color;
	public boolean changed;

	public DiagramItem(int id, String name, int position) {
		this.id = id;
		this.name = name;
		this.position = position;
		// A participant is drawn at full size until a scale factor is read.
		this.scaleFactor = 1.0;
		this.isDeleted = false;
		this.textColor = 0;
		this.font = null;
		this.longText = null;
		this.color = 0;
		this.changed = false;
	}

	/**
	 * Reads a "ProcessParticipant" element as Process.writeXml writes it. The id is required; a
	 * missing or zero scale factor becomes 1.0, the value that writeXml leaves out,
	 * and a missing text colour or colour is 0.
	 */
	DiagramItem(Properties node) throws InstantiationException {
		String value = node.getProperty("id");
		if (value == null) {
			throw new InstantiationException("Missing id for process participant!");
		}
		this.id = StringUtils.toInt((Object) value);
		this.changed = StringUtils.toBoolean(node.getProperty("changed"));
		this.name = node.getProperty("name");
		this.position = StringUtils.toInt((Object) node.getProperty("position"));
		double scale = StringUtils.toDouble((Object) node.getProperty("scalefactor"));
		this.scaleFactor = (scale == 0.0) ? 1.0 : scale;
		this.isDeleted = StringUtils.toBoolean(node.getProperty("isdeleted"));
		this.textColor = StringUtils.toInt((Object) node.getProperty("textcolor"), 0);
		this.font = node.getProperty("font");
		this.longText = node.getProperty("longtext");
		this.color = StringUtils.toInt((Object) node.getProperty("color"), 0);
	}

	public final void setPosition(int position) {
		if (this.position != position) {
			this.position = position;
			this.changed = true;
		}
	}

	public final void setScaleFactor(double scaleFactor) {
		if (this.scaleFactor != scaleFactor) {
			this.scaleFactor = scaleFactor;
			this.changed = true;
		}
	}

	public final void setLongText(String longText) {
		if (longText == null ? this.longText != null : !longText.equals(this.longText)) {
			this.longText = longText;
			this.changed = true;
		}
	}

	public final String toString() {
		return name;
	}


	// Members the process chart (ActivityDialog) uses.

	/** The kind of the participant's tree node (16, 33 or 35), 0 when not known. */
	public byte type;

	/** Sets the scale factor of the participant's column (same as setScaleFactor). */
	public final void setStyle(double scaleFactor) {
		setScaleFactor(scaleFactor);
	}

	/** Sets the scale factor of the participant's column (same as setScaleFactor). */
	public final void setZoom(double scaleFactor) {
		setScaleFactor(scaleFactor);
	}

	/** Sets the long text of the participant (same as setLongText). */
	public final void setText(String text) {
		setLongText(text);
	}

	/** Gives the column another participant. */
	public final void setId(int id) {
		if (this.id != id) {
			this.id = id;
			this.changed = true;
		}
	}

	public final void setName(String name) {
		if (name == null ? this.name != null : !name.equals(this.name)) {
			this.name = name;
			this.changed = true;
		}
	}

	/** Same as setName. */
	public final void setTitle(String title) {
		setName(title);
	}
}
