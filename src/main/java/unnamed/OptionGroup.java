/*
 * Splits a flat string array into a name, an optional trimmed prefix and key/label pairs taken two
 * at a time from the remaining elements. getLabelList joins the prefix and the labels with commas,
 * and toString returns the name. An array shorter than two gives an empty name, a null prefix and
 * null entries.
 */
package unnamed;

public final class OptionGroup
{
    private final String name;

    private final String prefix;

    public final String[][] entries;

    public OptionGroup(final String[] source)
    {
        if (source == null || source.length < 2)
        {
            this.name = "";
            this.prefix = null;
            this.entries = null;
        }
        else
        {
            this.name = StringUtils.toStringOrEmpty(source[0]);
            this.prefix = StringUtils.toTrimmedString(source[1]);
            // An odd leftover element is dropped: seven elements give (7 - 2) / 2 = 2 pairs and
            // the last one is ignored.
            this.entries = new String[(source.length - 2) / 2][2];

            for (int i = 0; i < this.entries.length; ++i)
            {
                // Pair i takes elements 2i + 2 and 2i + 3, so the first pair is source[2] and
                // source[3].
                this.entries[i][0] = source[i * 2 + 2];
                this.entries[i][1] = source[i * 2 + 3];
            }
        }
    }

    public final int getCount()
    {
        return this.entries == null ? 0 : this.entries.length;
    }

    /**
     * With prefix "a" and labels "x" and "y" the result is "a,x,y"; a null prefix gives "x,y", and
     * with no entries the prefix alone goes through toStringOrEmpty.
     */
    public final String getLabelList()
    {
        final String result;
        final StringBuffer buffer;
        boolean addComma;

        if (this.entries == null)
        {
            result = StringUtils.toStringOrEmpty(this.prefix);
        }
        else
        {
            buffer = new StringBuffer(128);
            addComma = false;

            if (this.prefix != null)
            {
                buffer.append(this.prefix);
                addComma = true;
            }

            for (int i = 0; i < this.entries.length; ++i)
            {
                if (addComma)
                {
                    buffer.append(',');
                }

                buffer.append(this.entries[i][1]);
                addComma = true;
            }

            result = buffer.toString();
        }

        return result;
    }

    public final String toString()
    {
        return this.name;
    }
}
