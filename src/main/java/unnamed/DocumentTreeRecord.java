package unnamed;

/**
 * Tree node with a type code derived from its kind and a description label.
 */
final public class DocumentTreeRecord extends TreeNode4 {

    private final String label;


    /**
     * @param id node key
     * @param caption node caption
     * @param order order value passed to the base node
     * @param leafCount kind of node, mapped to the flags code
     * @param selectable whether the node can be selected
     * @param label description text
     * @param items unused
     */
    public DocumentTreeRecord(final int id, final String caption,
            final int order, final int leafCount, final boolean selectable,
            final String label, final DocumentTreeRecord[] items) {
        // items is not passed on; the base node always gets null.
        super(id, caption, order, selectable, null);

        // Any kind outside 0 to 4, negatives included, maps to 6, the only code isVisible reports
        // as true.
        switch (leafCount) {
            case 0:
                flags = (byte) 0;
                break;

            case 1:
                flags = (byte) 9;
                break;

            case 2:
                flags = (byte) 7;
                break;

            case 3:
                flags = (byte) 8;
                break;

            case 4:
                flags = (byte) 10;
                break;

            default:
                flags = (byte) 6;

                break;
        }

        this.label = label;
    }


    /**
     * @return the description label
     */
    public String getDescription() {
        return label;
    }


    /**
     * @return true when the flags code is 6
     */
    public boolean isVisible() {
        return (this.flags == 6);
    }
}
