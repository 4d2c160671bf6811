/*
 * Tree node whose value is the fixed label passed at construction; it counts as visible only when
 * its flags equal 34.
 */
package unnamed;

public final class TypedLabel extends TreeNode4
{

    private final String label;

    public TypedLabel(int ikey, String propertyName, int kind, byte flags, boolean enabled, String label, TypedLabel items[])
    {
        // The node's value slot is given null; getValue returns the label instead.
        super(ikey, propertyName, kind, enabled, null);
        this.flags = flags;
        this.label = label;
    }

    public boolean isVisible()
    {
        return flags == 34;
    }

    public Object getValue()
    {
        return label;
    }
}
