package unnamed;

/**
 * A node of the process tree as the server reads it: the root, process groups, processes, their
 * activities and the resources, key figures and documents hung below a process. The node kind
 * (0 root, 1 group, 2 created, 3 changed, 4 released, 5 archived process, 32 activity, or the
 * kind of a hung-in node) is the flags byte of TreeNode4, which TreeBuilder and the client read.
 * This class keeps a second flags byte for the access bits of the ACL (1 read, 2 change, 4 change
 * the ACL, 8 release, 0x40 evaluated) and the release marks 16 and 32.
 */
public final class ProcessTreeNode extends TreeNode4 {

    /** access and release bits; hides the kind byte of TreeNode4 */
    public byte flags;

    /** ID of the process (fID of tProcess), 0 for groups and the root */
    public final int objectId;

    /** document status of the process, 254 for activities, 0 for groups */
    public final int status;

    /** hierarchical number shown before the title, or null */
    private final String number;

    /**
     * @param id        ID of the tree node
     * @param name      title
     * @param parentId  ID of the parent node (for activities and hung-in nodes the process ID)
     * @param objectId  ID of the process, 0 if none
     * @param status    document status
     * @param kind      node kind
     * @param number    hierarchical number, or null
     * @param children  child nodes, or null
     */
    public ProcessTreeNode(int id, String name, int parentId, int objectId, int status, byte kind, String number,
            ProcessTreeNode[] children) {
        super(id, name, parentId, true, children);
        super.flags = kind;
        this.objectId = objectId;
        this.status = status;
        this.number = number;
    }

    /** the process ID, which TreeBuilder compares with the processes a user is responsible for */
    public int getKind2() {
        return this.objectId;
    }

    public byte getFlags() {
        return this.flags;
    }

    public void setFlags(byte newFlags) {
        this.flags = newFlags;
    }

    public String getDescription() {
        return this.number;
    }
}
