package unnamed;

import java.awt.Color;

public class PaletteEntry extends NamedKey {
	/**
	 * Transient fields are skipped on serialization and read back as null.
	 */
	private transient Color[] palette = null;
	public transient Color highlight = null;
	public transient Color shadow = null;

	/**
	 * Creates a new entry; the passed color is not used.
	 */
	public PaletteEntry(String paletteName, String iconName, Color theSelector) {
		// The parent receives iconName first and paletteName second.
		super(iconName, paletteName);
	}

	/**
	 * If this node has a valid palette, it returns the stored color if any.
	 *
	 * @param item index into the palette
	 * @return A color, if the index is valid, else null
	 */
	public final Color getColor(int item) {
		// A negative or too large index gives null; with three colors, getColor(3) is null.
		if (palette != null && item >= 0 && item < palette.length)
			return palette[item];
		else
			return null;
	}

	/**
	 * If this node has a palette, it returns the count of stored colors.
	 *
	 * @return the length of the palette, or 0 without a palette
	 */
	public final int getColorCount() {
		if (palette == null)
			return 0;
		else
			return palette.length;
	}

	/**
	 * Sets the colors of the palette.
	 */
	public final void setPalette(Color[] theColors) {
		// prevent external modification
		palette = (theColors == null) ? null : (Color[]) theColors.clone();
	}
}
