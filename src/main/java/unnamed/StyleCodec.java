package unnamed;

import java.awt.Font;

/**
 * Reads the style (plain, bold, italic) of a font text "name,style,size" or "name-style-size".
 */
public final class StyleCodec {

    private StyleCodec() {
    }

    /**
     * Writes the style of the font text into style[0]: Font.PLAIN, BOLD, ITALIC or both; -1 when
     * the text gives none.
     */
    public static void decode(String font, byte[] style) {
        if (style == null || style.length == 0)
            return;
        style[0] = -1;
        if (font == null)
            return;
        Font f = Font.decode(font.replace(',', '-'));
        if (f != null && (f.getStyle() != Font.PLAIN || namesPlain(font)))
            style[0] = (byte) f.getStyle();
    }

    private static boolean namesPlain(String font) {
        for (String part : font.split("[-, ]"))
            if (part.trim().equalsIgnoreCase("plain"))
                return true;
        return false;
    }
}
