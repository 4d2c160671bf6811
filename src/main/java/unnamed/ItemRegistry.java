/*
 * Keeps two shared registries of TaskNode slots, a primary and a secondary, each backed by an
 * array that stays null until reset or grow allocates it. Callers size the array with reset or
 * grow, fill slots with set, then call linkItems to point each node's link end at the matching
 * owner object found by ID.
 */
package unnamed;

public final class ItemRegistry {

    private static final ItemRegistry primary = new ItemRegistry();
    private static final ItemRegistry secondary = new ItemRegistry();
    private TaskNode[] items = null;

    public static ItemRegistry getPrimary() {
        return primary;
    }

    public static ItemRegistry getSecondary() {
        return secondary;
    }

    private ItemRegistry() {
        // To block external instantiation
    }

    /**
     * For each node with a detail link, this scans all nodes for an owner whose ID equals the link
     * end's ID and installs it through setEnd; the first match wins. Every slot must be set first,
     * since each one is dereferenced.
     */
    public final void linkItems() {
        TaskNode inNode;
        final int l = getCount();
        for (int i = 0; i < l; i++) {
            FlowLink inLink;
            if ((inLink = (inNode = get(i)).detail) != null) {
                TaskNode outNode;
                for (int j = 0; j < l; j++) {
                    if ((outNode = get(j)).owner != null && inLink.end.getId() == outNode.owner.getId()) {
                        inLink.setEnd(outNode.owner);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null while no array exists; otherwise an index outside 0 to count-1 throws.
     */
    public final TaskNode get(int index) {
        if (items == null) {
            return null;
        }
        return items[index];
    }

    public final int getCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Clears the references of every current node before dropping it, then allocates a new array
     * of the given size, or none when size is negative, so reset(-1) leaves the count at 0.
     */
    public final void reset(int size) {
        final int l = getCount();
        TaskNode currentNode;
        for (int i = 0; i < l; i++) {
            if ((currentNode = get(i)).owner != null) {
                currentNode.owner = null;
            }
            currentNode.first = (currentNode.second = null);
            currentNode.detail = null;
            currentNode.filter = null;
            currentNode.settings = null;
            items[i] = null;
        }
        items = ((size > -1) ? new TaskNode[size] : null);
    }

    /**
     * Negative values are ignored; with 3 slots, grow(2) gives 5, the first three copied and the
     * last two null.
     */
    public final void grow(int additionalDepth) {
        if (additionalDepth > -1) {
            int originalDepth;
            if ((originalDepth = getCount()) == 0) {
                items = new TaskNode[additionalDepth];
            } else {
                TaskNode[] tmp = new TaskNode[originalDepth + additionalDepth];
                System.arraycopy(items, 0, tmp, 0, originalDepth);
                items = tmp;
            }
        }
    }

    /**
     * Does nothing while no array has been allocated.
     */
    public final void set(int index, TaskNode node) {
        if (items != null) {
            items[index] = node;
        }
    }

}
