package unnamed;

import java.util.Vector;

/**
 * A Vector filled with a copy of an array.
 */
public final class ArrayVector extends Vector {
	/**
	 * copies the given array; null leaves the vector empty
	 */
	public ArrayVector(Object[] items) {
		if (items != null) {
			elementCount = items.length;
			// Cloning keeps later writes to the caller's array out of this vector.
			elementData = (Object[]) items.clone();
		}
	}
}
