package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares objects by their integer values.
 */
public final class IntComparator implements Serializable, Comparator {

  /**
   * Creates the object.
   */
  public IntComparator() {
    super();
  }

  /**
   * Compares two key numbers
   *
   * @param obj1 first integer
   * @param obj2 second integer
   * @return int difference
   */
  public int compare(final Object obj1, final Object obj2) {
    // Returns the sign of the comparison of the converted values, without subtracting them.
    final int value1 = StringUtils.toInt(obj1);
    final int value2 = StringUtils.toInt(obj2);
    return value1 < value2 ? -1 : (value1 == value2 ? 0 : 1);
  }
}
