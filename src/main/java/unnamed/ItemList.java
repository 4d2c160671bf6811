/*
 * Keeps a list of Cell values without duplicates in an array that grows by one slot for each new
 * item. Lookups are linear, and getModel produces a deep copy.
 */
package unnamed;

import java.io.Serializable;

public final class ItemList implements Serializable, Duplicable {

    Cell[] items = new Cell[0];

    /**
     * Returns the index of an equal item already present, or appends the item and returns the new
     * last index; with [a, b], adding b returns 1 and adding c returns 2.
     */
    public final int addItem(Cell item) {
        int index = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Cell[] bag = new Cell[items.length + 1];
            System.arraycopy(items, 0, bag, 0, items.length);
            bag[items.length] = item;
            items = bag;
            index = items.length - 1;
        }
        return index;
    }

    public final int size() {
        return items.length;
    }

    public final Cell getItem(int index) {
        checkIndex(index);
        return items[index];
    }

    public final Cell findByKey(Object key) {
        Cell match = null;
        for (int i = 0; i < items.length; i++) {
            Cell cell = items[i];
            // Matches by reference, not by equals, and yields null when no cell holds that exact
            // key.
            if (cell.value == key) {
                match = items[i];
                break;
            }
        }
        return match;
    }

    void checkIndex(int index) {
        if (index < 0 || items == null || index >= items.length) {
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc118", String.valueOf(index)));
        }
    }

    public final Duplicable getModel() {
        try {
            ItemList copy = (ItemList) super.clone();
            Cell[] bag = new Cell[items.length];
            for (int i = 0; i < items.length; i++) {
                // Each cell is copied too, so the copy shares no Cell with this list.
                bag[i] = (Cell) items[i].getModel();
            }
            copy.items = bag;
            return copy;
        } catch (CloneNotSupportedException error) {
            throw ExceptionFactory.getInstance().wrapInternal(error);
        }
    }
}
