package unnamed;

/**
 * Cell descriptor identified by a byte code; its text defaults to the code.
 */
public final class ItemCell {

    /**
     * Fixed per cell. The default text is the code in decimal: code -3 gives "-3".
     */
    final byte code;
    String text;
    char firstMark;
    char secondMark;
    int x;
    public String hint;

    private String key;
    int y;
    int width;
    int height;
    String label;

    /**
     * Creates a cell whose text is its code.
     * @param id code of this cell
     */
    public ItemCell(final byte id) {
        code = id;
        text = String.valueOf(code);
        key = null;
        label = null;
        hint = null;
        firstMark = '\0';
        secondMark = '\0';
        x = 0;
        width = 0;
        y = 0;
        height = 0;
    }


    /**
     * Replaces the text of this cell
     * @param newText new text, null to reset to the code
     */
    public void setText(final String newText) {
        this.text = (newText == null) ? String.valueOf(code) : newText;
    }
}
