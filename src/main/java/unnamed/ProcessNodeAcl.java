package unnamed;

/**
 * Stores a process node's own-ACL flag and its access list entries.
 *
 */
public final class ProcessNodeAcl extends CloneableBase
                               implements Persistable {

    /** Node internal key. */
    public final int index;

    /** Indicates if the node has its own ACL or inherits one. */
    public boolean hasOwnAcl;

    /** Access list entries, one per user or group. */
    public CacheKey[] children;

    /**
     * Creates a ProcessNodeAcl object, setting the fields to the parameter values.
     *
     * @param id the node internal key
     * @param ownAcl whether the node has its own ACL
     */
    public ProcessNodeAcl(final int id, final boolean ownAcl) {
        index = id;
        hasOwnAcl = ownAcl;
        children = null;
    }

    /**
     * Returns the number of children this node has.
     *
     * @return an int value
     */
    public final int getChildCount() {
        // A null array means no children, so the count is 0.
        if (children == null) {
            return 0;
        } else {
            return children.length;
        }
    }

    /**
     * Returns the child node.
     *
     * @param pos an int parameter
     * @return a CacheKey value
     */
    public final CacheKey getChild(final int pos) {
        // Returns null for any pos while there are no children; otherwise a pos outside the array
        // throws ArrayIndexOutOfBoundsException.
        if (children == null) {
            return null;
        } else {
            return children[pos];
        }
    }

    /**
     * Prepare the capacity to receive the children.
     *
     * @param elemNo an int parameter
     */
    public final void setChildCount(final int elemNo) {
        // Zero or negative counts leave children null rather than empty, and new slots stay null
        // until filled.
        children = (elemNo > 0)?
                       new CacheKey[elemNo]:
                       null;
    }

    /**
     * Returns the node internal key.
     *
     * @return an int value
     */
    public final int getKind() {
        return index;
    }
}
