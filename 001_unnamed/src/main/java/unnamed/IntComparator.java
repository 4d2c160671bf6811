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
    // Returns the difference of the converted values. For values more than Integer.MAX_VALUE apart
    // the subtraction wraps and the sign flips, e.g. MAX_VALUE against -1.
    return StringUtils.toInt(obj1) - StringUtils.toInt(obj2);
  }
}
