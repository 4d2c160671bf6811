package unnamed;

public final class LabeledValue extends CloneableBase
{
    public final byte level;
    public final String label;
    public final String value;

    /**
     * Creates a new LabeledValue object.
     * 
     * @param level the level
     * @param label the label
     * @param value the value
     */
    public LabeledValue(byte level, String label, String value)
    {
        this.level = level;
        this.label = label;
        this.value = value;
    }

    /**
     * Converts to string.
     * 
     * @return the <code>String</code>
     */
    public final String toString()
    {
        // For level > 0 the result is the label, a colon and the value text. Otherwise the value
        // text appears in parentheses after the label, and is left out when the value is empty.
        return level > 0 ? (label + ": " + StringUtils.toStringOrEmpty((Object)value)) 
                         : new StringBuffer().append(label + 
                            (StringUtils.isBlank(value) ? "" 
                                : " (" + StringUtils.toStringOrEmpty((Object)value) + ")")).toString();
    }
}
