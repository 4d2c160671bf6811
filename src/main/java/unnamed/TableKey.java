package unnamed;

/**
 * Keys of the per-column settings that a table node keeps as attributes.
 */
public final class TableKey {

    private TableKey() {
    }

    /** The values offered per column (List[], one entry per column, null for none). */
    public static final AttributeKey COLUMN_VALUES = new AttributeKey("columnvalues");

    /** The settings per column (ColumnSetting[], null for none). */
    public static final AttributeKey COLUMN_SETTINGS = new AttributeKey("columnsettings");
}
