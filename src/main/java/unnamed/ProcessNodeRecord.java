package unnamed;

public final class ProcessNodeRecord extends LocalizedEntity
{
    /**
     * Set once from the constructor argument and never changed; no range check is made, so
     * negative values are kept.
     */
    public final int index;

    /**
     * Creates a new ProcessNodeRecord object.
     * 
     * @param id the ID
     * @param name the name
     * @param displayName the display name
     * @param description the description
     * @param includesTime flag indicating whether time is included
     * @param repeatable flag indicating whether it is repeatable
     * @param index the index position
     */
    public ProcessNodeRecord(int id, String name, String displayName, String description, 
                             boolean includesTime, boolean repeatable, int index)
    {
        super(id, name, displayName, description, includesTime, 
              repeatable);
        this.index = index;
    }
}
