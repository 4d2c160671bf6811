package unnamed;

import java.awt.Color;

/**
 * A colour whose RGB value can be changed after it was handed out (TabManager puts it into the
 * UI defaults of its tabbed pane, so recolouring it recolours the selected tab). A value of 0 puts
 * back the colour it was created with.
 */
public final class CachedColor extends Color {
	private final int cachedRgb;
	private int rgb;

	public CachedColor(Color color) {
		super(color.getRGB(), true);
		cachedRgb = rgb = color.getRGB();
	}

	/**
	 * Sets the colour to the given RGB value (opaque), or with 0 back to the cached colour.
	 */
	public final void setRgbValue(int value) {
		rgb = value == 0 ? cachedRgb : 0xff000000 | value;
	}

	/**
	 * Color's getRed/getGreen/getBlue/getAlpha and the painting code all read this.
	 */
	public final int getRGB() {
		return rgb;
	}

	public final int hashCode() {
		return rgb;
	}
}
