package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Shared theme constants: colors, fonts, and small helpers for applying them
 * to radio buttons and color-based UI elements.
 */
public final class UiTheme {

	/**
	 * Arial, plain, 9 pt.
	 */
	public static final Font fontSmall = new Font("Arial", Font.PLAIN, 9);

	/**
	 * Arial, plain, 12 pt.
	 */
	public static final Font fontMedium = new Font("Arial", Font.PLAIN, 12);

	/**
	 * Arial, plain, 13 pt.
	 */
	public static final Font fontLarge = new Font("Arial", Font.PLAIN, 13);

	/**
	 * Arial, bold, 13 pt.
	 */
	public static final Font fontBoldLarge = new Font("Arial", Font.BOLD, 13);

	/**
	 * Arial, bold, 12 pt.
	 */
	public static final Font fontBoldMedium = new Font("Arial", Font.BOLD, 12);

	/**
	 * Arial, bold, 16 pt.
	 */
	public static final Font fontHeading = new Font("Arial", Font.BOLD, 16);

	/**
	 * Several constants share one RGB value, for example colorWhite, colorLight, colorPaper,
	 * colorSnow and colorIvory. They are distinct objects, so compare them with equals, not ==.
	 */
	public static final Color colorWhite = new Color(255, 255, 255);
	public static final Color colorBackground = new Color(240, 240, 248);
	public static final Color colorShadow = new Color(146, 146, 154);
	public static final Color colorBorder = new Color(186, 186, 196);
	public static final Color colorSelect = new Color(229, 229, 245);
	public static final Color colorBlue = new Color(15, 28, 171);
	public static final Color colorOrange = new Color(255, 102, 0);
	public static final Color colorPanel = new Color(240, 240, 248);
	public static final Color colorGray = new Color(238, 238, 238);
	public static final Color colorText = new Color(51, 51, 51);
	/**
	 * Same value as colorText.
	 */
	public static final Color colorTextDim = new Color(51, 51, 51);
	public static final Color colorLinkBlue = new Color(15, 28, 171);
	public static final Color colorTitleBlue = new Color(15, 28, 171);
	/**
	 * Differs from colorGray only in blue: 237 against 238.
	 */
	public static final Color colorLightGray = new Color(238, 238, 237);
	public static final Color colorHighlightBlue = new Color(192, 207, 236);
	public static final Color colorSelection = new Color(192, 207, 236);
	public static final Color colorFrame = new Color(229, 229, 244);
	public static final Color colorLight = new Color(255, 255, 255);
	public static final Color colorGrayBorder = new Color(177, 177, 186);
	public static final Color colorSilver = new Color(200, 200, 200);
	public static final Color colorSteel = new Color(189, 190, 198);
	public static final Color colorPaper = new Color(255, 255, 255);
	public static final Color colorDarkShade = new Color(146, 146, 154);
	public static final Color colorRim = new Color(186, 186, 196);
	public static final Color colorCharcoal = new Color(51, 51, 51);
	public static final Color colorPeriwinkle = new Color(128, 128, 255);
	public static final Color colorPale = new Color(214, 214, 229);
	public static final Color colorRed = new Color(250, 4, 4);
	public static final Color colorSnow = new Color(255, 255, 255);
	public static final Color colorNearBlack = new Color(31, 31, 31);
	public static final Color colorSlate = new Color(125, 129, 206);
	public static final Color colorIndigo = new Color(51, 51, 153);
	public static final Color colorGold = new Color(252, 212, 91);
	public static final Color colorIvory = new Color(255, 255, 255);
	public static final Color colorBrown = new Color(161, 114, 37);
	public static final Color colorDimGray = new Color(102, 102, 102);

	static {
		// Created but not kept.
		new Color(229, 229, 244);
		new Color(207, 208, 228);
		new Color(255, 255, 255);
		new Color(146, 146, 154);
	}

	/**
	 * Static initializers run in textual order, so the unused instances above are created between
	 * these field initializations.
	 */
	public static final Color colorTabBackground = new Color(240, 240, 248);
	public static final Color colorAccentBlue = new Color(186, 208, 237);
	public static final Color colorHeader = new Color(186, 208, 237);
	public static final Color colorFooter = new Color(175, 193, 218);
	public static final Color colorCanvas = new Color(255, 255, 255);
	public static final Color colorRule = new Color(146, 146, 153);

	static {
		// Created but not kept.
		new Color(211, 170, 14);
		new Color(230, 60, 0);
		new Font("TimesRoman", Font.PLAIN, 10);
	}

	public static final Color colorTooltip = new Color(255, 255, 220);
	/**
	 * Packed ARGB int with alpha 255. For example, 255,255,185 gives 0xFFFFFFB9. This is not the
	 * RGB of colorTooltip.
	 */
	public static final int tooltipRgb = new Color(255, 255, 185).getRGB();
	public static final Color colorSand = new Color(232, 226, 204);
	/**
	 * 209,197,153 gives 0xFFD1C599.
	 */
	public static final int sandRgb = new Color(209, 197, 153).getRGB();
	public static final Color colorPanelAlt = new Color(229, 229, 244);
	public static final int bluishRgb = new Color(203, 203, 233).getRGB();
	public static final Color colorCard = new Color(192, 207, 236);
	public static final int cardRgb = new Color(129, 159, 217).getRGB();
	/**
	 * Never null once the class is initialized: the static block below falls back to fontMedium,
	 * and setProcessFont ignores null.
	 */
	private static Font processFont;
	/**
	 * Null until cacheDisabledColor(false) is called, and null again after
	 * cacheDisabledColor(true).
	 */
	private static String disabledColorHex;

	static {
		// This block must stay below fontMedium, because static fields initialize in textual order
		// and the fallback would otherwise be null.
		Font theFont = KernResources.parseFont((Object) Settings.getProperty("processfont"), (byte[]) null);
		processFont = theFont == null ? fontMedium : theFont;
	}

	// Private constructor to prevent instantiation
	private UiTheme() {
	}

	/**
	 * Replaces a radio button border of the button (directly or as the
	 * outside part of a compound border) by one in the theme colors.
	 *
	 * @param radioButton the button to apply the border to
	 */
	public static void applyRadioBorder(AbstractButton radioButton) {
		// In the compound case only the outside border is replaced and the inside border is kept.
		// Other border types are left unchanged.
		if (radioButton.getBorder() instanceof CompoundBorder &&
				(((CompoundBorder) radioButton.getBorder()).getOutsideBorder() instanceof BasicBorders.RadioButtonBorder)) {
			radioButton.setBorder(new CompoundBorder(
					new BasicBorders.RadioButtonBorder( colorBorder, colorShadow,
							colorBackground, colorWhite),
					((CompoundBorder) radioButton.getBorder()).getInsideBorder()));
		} else if (radioButton.getBorder() instanceof BasicBorders.RadioButtonBorder) {
			radioButton.setBorder(new BasicBorders.RadioButtonBorder(
					colorBorder, colorShadow,
					colorBackground, colorWhite));
		}
	}

	/**
	 * Sets or clears the disabled color. The color is taken from the
	 * ComboBox disabled foreground of the L&F and stored in
	 * {@link #disabledColorHex}.
	 *
	 * @param clear true = clear the stored color;
	 *              false = read the color from the L&F
	 */
	public static void cacheDisabledColor(boolean clear) {
		String theTemp;
		if (clear) {
			theTemp = null;
		} else {
			Color theColor = UIManager.getDefaults().getColor(
					"ComboBox.disabledForeground");
			// Used when the look and feel defines no ComboBox disabled foreground.
			if (theColor == null) {
                theTemp = "B0B0B0"; // Fallback
			} else {
				theTemp = StringUtils.toHexString(theColor.getRGB());
			}
		}
		disabledColorHex = theTemp;
	}

	/**
	 * Returns the hex string of the disabled color or null if it is not set.
	 *
	 * @return the disabled color as a hex string (e.g. "B0B0B0")
	 */
	public static String getDisabledColor() {
		return disabledColorHex;
	}

	/**
	 * Returns the process font of the current theme.
	 *
	 * @return the process font of the current theme
	 */
	public static Font getProcessFont() {
		return processFont;
	}

	/**
	 * Sets the process font of the current theme.
	 *
	 * @param font the process font of the current theme
	 */
	public static void setProcessFont(Font font) {
		// A null font is ignored and the previous font stays.
		if (font != null) {
			processFont = font;
		}
	}

	/**
	 * Applies the theme selection color to toggle buttons.
	 *
	 * @param active true = set selection color in UIManager
	 */
	public static void applyToggleSelectColor(boolean active) {
		// False does nothing; it does not restore an earlier UIManager value.
		if (active) {
			UIManager.put("ToggleButton.select", colorSelect);
		}
	}
}
