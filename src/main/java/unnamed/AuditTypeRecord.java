/*
 * Passes every constructor argument unchanged to LocalizedEntity and adds nothing else.
 */
package unnamed;

public final class AuditTypeRecord extends LocalizedEntity
{

    public AuditTypeRecord(int id, String code, String name, String description, boolean isCurrent, boolean usePos)
    {
        super(id, code, name, description, isCurrent, usePos);
    }
}
