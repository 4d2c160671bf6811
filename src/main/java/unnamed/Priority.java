package unnamed;

/**
<p>Defines a priority or importance of aspects, data or indicators.</p>
**/
public final class Priority {
  static {
    new Priority (0);
  }

  /**
  Priority value one.
  **/
  public static final Priority ONE = new Priority (1);

  /**
  Priority value two.
  **/
  public static final Priority TWO = new Priority (2);

  /**
  Priority value three.
  **/
  public static final Priority THREE = new Priority (3);

  /**
  Priority value four, the highest one defined here.
  **/
  public static final Priority FOUR = new Priority (4);

  private final int value;

  /**
   * The constructor is private, so the only reachable values are the constants below.
   */
  private Priority (int value) {
    this.value = value;
  } //Priority

  /**
  Compares this to another priority as a criterium for equalness of priorities.
  @param o the <code>Priority</code> object to compare to.
  @return <code>true</code> if the other object is of the same instance class
  and it has the same priority value.
  **/
  public final boolean equals (Object o) {
    // Equality compares the values, not the identity of the instances.
    return ((o instanceof Priority) && (((Priority) o).value == this.value));
  } //equals

  /**
  @return an integer based on this' integer value.
  **/
  public final int hashCode () {
    // The hash is 16384 times the value, so FOUR gives 65536 and equal values give equal hashes.
    return 16384 * this.value;
  } //hashCode

} //Priority
