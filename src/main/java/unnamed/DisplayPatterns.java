package unnamed;

/**
 * Patterns that table nodes read from their attributes: which columns may be edited
 * (colEditable) and whether empty cells may be edited (editNullValues).
 */
public final class DisplayPatterns {

    private DisplayPatterns() {
    }

    /**
     * The pattern of a table that is shown but not edited: no column and no empty cell is
     * editable.
     */
    public static String defaultPattern() {
        return "false";
    }
}
