package unnamed;

/**
 * Setting of one table column: a type code, a value of that type and whether the setting is
 * fixed.
 */
public final class ColumnSetting {

    public final byte type;

    public final Object value;

    public final boolean fixed;

    public ColumnSetting(byte type, Object value, boolean fixed) {
        this.type = type;
        this.value = value;
        this.fixed = fixed;
    }
}
