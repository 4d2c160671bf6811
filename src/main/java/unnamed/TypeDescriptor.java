/*
 * Tree node describing a type, built on TreeNode4 with its code, name, mask and uniqueness. The
 * constructor maps the type code into the inherited flags field and keeps the description and
 * size. The public kind byte starts at 0 and is read and written through getFlags and setFlags.
 */
package unnamed;

public final class TypeDescriptor extends
        TreeNode4
{
    public byte kind;

    private final String name2;

    private final int size;

    public TypeDescriptor(final int code, final String name,
                          final int mask, final int type, final int size,
                          final boolean unique, final String description,
                          final TypeDescriptor[] subItems)
    {
        super(code, name, mask, unique, null);
        byte newType;

        // Codes map 0→0, 1→4, 2→2, 3→3, 4→5 and 254→32; any other code, e.g. 7, becomes 1.
        switch (type)
        {
            case 0:
                newType = 0;
                break;
            case 1:
                newType = 4;
                break;
            case 2:
                newType = 2;
                break;
            case 3:
                newType = 3;
                break;
            case 4:
                newType = 5;
                break;
            case 254:
                newType = (byte) 32;
                break;
            default:
                newType = 1;
                break;
        }

        this.flags = newType;
        this.kind = 0;
        this.name2 = description;
        this.size = size;
    }

    /**
     * Returns the kind byte, not the inherited flags set by the constructor.
     */
    public final byte getFlags()
    {
        return this.kind;
    }

    public final String getDescription()
    {
        return this.name2;
    }

    /**
     * Returns the size given to the constructor.
     */
    public final int getKind2()
    {
        return this.size;
    }

    public final void setFlags(final byte kind)
    {
        this.kind = kind;
    }
}
