package unnamed;

/**
 * Data object for entries with an integer priority value.
 */
public final class PrioritizedEntry extends LocalizedEntity {
  /** Priority number */
  public final int priority;

  /**
   * Creates a new instance of this class.
   * 
   * @param id Unique integer id.
   * @param title Object name.
   * @param note Note to that object.
   * @param description Description of that object.
   * @param isDeleted Delete flag.
   * @param isLocked Lock flag.
   * @param priority Priority number.
   */
  public PrioritizedEntry(int id, String title, String note, String description, boolean isDeleted, boolean isLocked, int priority) {
    // The base record holds the common fields.
    super(id, title, note, description, isDeleted, isLocked);
    // Final, so a different priority needs a new instance.
    this.priority = priority;
  } // constructor
} // class PrioritizedEntry
