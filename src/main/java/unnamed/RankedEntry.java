package unnamed;

/**
 * Data object for entries with an integer ranking number.
 */
public final class RankedEntry extends LocalizedEntity {
  /** Ranking number */
  public final int rank;

  /**
   * Creates a new instance of this class.
   * 
   * @param id Unique integer id.
   * @param title Object name.
   * @param note Note to that object.
   * @param description Description of that object.
   * @param isDeleted Delete flag.
   * @param isLocked Lock flag.
   * @param rank Ranking number.
   */
  public RankedEntry(int id, String title, String note, String description, boolean isDeleted, boolean isLocked, int rank) {
    // The base record holds the common fields.
    super(id, title, note, description, isDeleted, isLocked);
    // Final, so a different rank needs a new instance.
    this.rank = rank;
  } // constructor
} // class RankedEntry
