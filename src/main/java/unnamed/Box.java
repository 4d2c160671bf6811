package unnamed;

/**
 * A text input of a process window: the table element the typed text belongs to.
 */
public final class Box {

    /** The element edited, null for a cell without one. */
    public final StyledComponent item;

    public Box(StyledComponent item) {
        this.item = item;
    }
}
