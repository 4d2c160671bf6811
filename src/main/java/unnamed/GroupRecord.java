package unnamed;

/**
 * Data record of a group.
 */
public final class GroupRecord extends LocalizedEntity {
    /**
     * Additional text of the group, {@code null} until set.
     */
    public String title = null;

    /**
     * Creates a data record with the specified parameters.
     *
     * @param id identifier.
     * @param code text representation.
     * @param type passed to the base class.
     * @param data passed to the base class.
     * @param deleted flag of mark as deleted.
     * @param editable ignored; the base class always gets {@code false}.
     */
    public GroupRecord(
        int id,
        String code,
        String type,
        String data,
        boolean deleted,
        boolean editable)
    {
        // Only the editable flag is replaced by false; id, code, type, data and deleted pass
        // through unchanged.
        super(id, code, type, data, deleted, false);
    }
}
