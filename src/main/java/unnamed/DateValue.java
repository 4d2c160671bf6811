package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Holds an amount together with a date.
 */

public final class DateValue extends CloneableBase implements Persistable {

  /**
   * The rank returned by getKind.
   */
  public final int rank;

  /**
   * Whether the formatted date is included in the values.
   */
  public final boolean showDate;

  /**
   * Describes the date as long.
   */
  public final long timeMillis;

  /**
   * Describes the amount.
   */
  public final double amount;

  /**
   * Constructs a DateValue object.
   *
   * @param rank A int value
   * @param timeMillis A long value
   * @param showDate A boolean value
   * @param amount A double value
   */
  public DateValue(final int rank, final long timeMillis, final boolean showDate,
      final double amount) {

    super();

    this.rank = rank;
    this.timeMillis = timeMillis;
    this.showDate = showDate;
    this.amount = amount;

  }

  /**
   * Returns the sort position or rank of this object.
   *
   * @return An int value
   */
  public final int getKind() {
    // The kind is simply the rank passed to the constructor.
    return this.rank;
  }

  /**
   * Returns all column values of this object.
   *
   * @return An Object value
   */
  public final Object getValues() {

    // The three entries are, in order: the amount, the date or null when timeMillis is 0, and the
    // formatted date or null. With showDate set and timeMillis 0, the third entry is still
    // formatted while the second is null.
    Vector result;
    result = new Vector();
    result.addElement(new Double(this.amount));
    result
        .addElement(this.timeMillis == 0 ? (Object)null : new Date(this.timeMillis));
    result.addElement(this.showDate ? (Object)StringUtils.getTimeFormat().format(new Date(this.timeMillis)) : (Object)null);

    return result;

  }

  /**
   * Returns the formatted amount.
   *
   * @return A String value
   */
  @Override public final String toString() {
    return StringUtils.formatNumber(this.amount);
  }

}
