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
    char prefix;
    char suffix;
    int minLength;
    public String hint;

    private String key;
    int flags;
    int maxLength;
    int indent;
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
        prefix = '\0';
        suffix = '\0';
        minLength = 0;
        maxLength = 0;
        flags = 0;
        indent = 0;
    }


    /**
     * Replaces the text of this cell
     * @param newText new text, null to reset to the code
     */
    public void setText(final String newText) {
        this.text = (newText == null) ? String.valueOf(code) : newText;
    }
}
