package unnamed;

/**
 * The keys of the tree chooser of the tree search dialog (_TS000).
 */
public final class TreeKeys {

    /** The node chosen in the tree. */
    public static final AttributeKey selection = AttributeKey.select;

    private TreeKeys() {
    }
}
