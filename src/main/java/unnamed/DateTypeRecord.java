package unnamed;

public final class DateTypeRecord extends LocalizedEntity
{
    /**
     * Creates a new DateTypeRecord object.
     * 
     * @param id the ID
     * @param name the name
     * @param displayName the display name
     * @param description the description
     * @param includesTime flag indicating whether time is included
     * @param repeatable flag indicating whether it is repeatable
     */
    public DateTypeRecord(int id, String name, String displayName, String description, boolean includesTime, boolean repeatable)
    {
        // Forwards both includesTime and repeatable to the record.
        super(id, name, displayName, description, includesTime, repeatable);
    }
}
