/*
 * Returns the value stored at a given row and column.
 */
package unnamed;

public interface ValueLookup {
   Object getValue(int row, int column);
}
