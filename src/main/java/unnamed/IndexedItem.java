/*
 * A LocalizedEntity carrying an integer index that the Counter interface reads and writes through
 * getCount and setCount.
 */
package unnamed;

public final class IndexedItem extends LocalizedEntity implements Counter {

    public IndexedItem(int i, String s, String s1, String s2, boolean flag, boolean flag1, int j) {
        super(i, s, s1, s2, flag, flag1);
        index = j;
    }

    public final int getCount() {
        return index;
    }

    public final void setCount(int i) {
        index = i;
    }

    public int index;
}
