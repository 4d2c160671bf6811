package unnamed;

/**
 * Holds a text and a completion flag.
 *
 */
public final class ValueHolder {

  /**
   * The text's value.
   */
  String text = null;

  /**
   * The complete status.
   */
  boolean complete = false;

  /**
   * Creates an empty holder; the arguments are not used.
   *
   * @param text Not used.
   * @param settings Not used.
   * @param complete Not used.
   */
  public ValueHolder(String text, int settings, String complete) {
  }
}
