/*
 * Stores int keys paired with short values in two parallel arrays that grow together, so index i
 * of intValues and shortValues is one pair and valueCount counts the pairs in use.
 */
package unnamed;

/**
 * Keeps Association Lists.
 **/
public final class IntShortPairList extends CloneableBase implements Persistable {

    public final void add(int key, short value) {
        // Grows before the last slot fills, so one slot stays free: the first call makes length 10
        // (max(5,0)<<1), and at valueCount 9 with length 10 the new length is 18 (max(5,9)<<1).
        if (intValues == null || valueCount == intValues.length - 1) {
            int[] intValuesResize = new int[Math.max(5, valueCount) << 1];
            if (intValues != null) {
                System.arraycopy(intValues, 0, intValuesResize, 0, valueCount);
            }
            this.intValues = intValuesResize;
            short[] shortValuesResize = new short[intValuesResize.length];
            if (shortValues != null) {
                System.arraycopy(shortValues, 0, shortValuesResize, 0, valueCount);
            }
            this.shortValues = shortValuesResize;
        }

        this.intValues[valueCount] = key;
        this.shortValues[valueCount++] = value;
    }


    public int auxCount = 0;
    public int[] auxInts = null;
    public short[] auxShorts = null;

    public int valueCount = 0;
    public int[] intValues = null;
    public short[] shortValues = null;


    public final int getKind() { return -1; }

}
