/*
 * Holds one item's id, label, flags and start and end times; id and label are final, while the
 * locked, hidden, mark and time fields are public and can be changed by any caller.
 */
package unnamed;

public final class NodeItem extends CloneableBase implements
        Validatable
{
    public final int id;

    private final String label;

    private boolean enabled;

    public boolean locked;

    public boolean hidden;

    public long startTime;

    public long endTime;

    public boolean marked;

    public NodeItem(final int nodeId, final String nodeLabel,
                    final boolean isValid, final boolean isLocked, final boolean isHidden,
                    final long start, final long end, final boolean isMarked)
    {
        this.id = nodeId;
        this.label = nodeLabel;
        this.enabled = isValid;
        this.locked = isLocked;
        this.hidden = isHidden;
        this.startTime = start;
        this.endTime = end;
        this.marked = isMarked;
    }

    /**
     * Returns the enabled flag, which the constructor takes from isValid; no method shown here
     * changes it afterwards.
     */
    public final boolean isFlagged()
    {
        return this.enabled;
    }

    /**
     * Equality and the hash use only id, so items with the same id but different labels or times
     * are equal.
     */
    public final boolean equals(final Object obj)
    {
        boolean result;

        result = false;

        if (obj instanceof NodeItem && ((NodeItem) obj).id == this.id)
        {
            result = true;
        }

        return result;
    }

    /**
     * The id is the hash, so it stays consistent with equals: two items with id 42 both hash to
     * 42.
     */
    public final int hashCode()
    {
        return this.id;
    }

    /**
     * Marked items show a trailing " *".
     */
    public final String toString()
    {
        final String electionTime;

        electionTime = this.label + (this.marked ? " *" : "");

        return electionTime;
    }
}
