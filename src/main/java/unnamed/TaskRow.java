package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Task row shown in a table
 * 
 */
public final class TaskRow extends CloneableBase implements Persistable, TemplateResolver {

  /**
   * Primary ID
   */
  public final int id;

  /**
   * Task record name
   */
  private final String name;
  
  /**
   * Identifier of the owner
   */
  private final int priority;
  
  /**
   * Owner name
   */
  private final String owner;
  
  /**
   * Flag of the owner key
   */
  private final boolean completed;
  
  /**
   * Editable flag
   */
  public final boolean editable;
  
  /**
   * Original state count
   */
  public final int state;
  
  /**
   * Start time, 0 if unspecified
   */
  private final long startTime;
  
  /**
   * End time, 0 if unspecified
   */
  private final long endTime;
  
  /**
   * More info
   */
  private final String note;
  
  /**
   * Flag order
   */
  private boolean preferFirst;
  
  /**
   * -1 if unspecified
   */
  public int lowIndex;
  
  /**
   * -1 if unspecified
   */
  private int highIndex;
  
  /**
   * Constructor
   * @param id int
   * @param name String
   * @param priority int
   * @param owner String
   * @param completed boolean
   * @param editable boolean
   * @param itemCount int
   * @param startTime long
   * @param endTime long
   * @param note String
   * @param needExport boolean
   * @param oper int
   * @param digit int
   */
  public TaskRow(final int id, final String name, final int priority, final String owner, final boolean completed,
      final boolean editable, final int itemCount, final long startTime, final long endTime, final String note, final boolean needExport, final int oper, final int digit) {
    // Apply values
    this.id = id;
    this.name = name;
    this.priority = priority;
    this.owner = owner;
    this.completed = completed;
    this.editable = editable;
    // state holds the itemCount argument.
    state = itemCount;
    this.startTime = startTime;
    this.endTime = endTime;
    this.note = note;
    // Determines order
    preferFirst = true;
    // Both indices start at -1, so the first mergeRange takes the else branch.
    lowIndex = -1;
    highIndex = -1;
  }

  /**
   * Getter
   * @param key String[]
   * @param mostSpecific boolean
   * @return {@link String} 
   */
  public final String resolve(final String[] key, final boolean mostSpecific) {
    // Eight slash-separated entries that match, in order, the eight elements built by
    // resolveObject.
    return "String/Object/Date/Date/String/String/Integer/Integer";
  }

  /**
   * Getter
   * @param key String[]
   * @param mostSpecific boolean
   * @return prefix strings
   */
  public final String resolveText(final String[] key, final boolean mostSpecific) {
    // Eight label keys that match the element order of resolveObject.
    return "KtTitle11/DlPers01/DlValid00/DlUntil01/DlRespo01/DlTaskT00/DlState05/DlState06";
  }

  /**
   * Getter
   * @param key String[]
   * @param mostSpecific boolean
   * @return {@link String} 
   */
  public final String resolveString(final String[] key, final boolean mostSpecific) {
    // Eight flags that match the element order of resolveObject; only the last three are true.
    return "false/false/false/false/false/true/true/true";
  }
  
  /**
   * {@inheritDoc}
   */
  public final Object resolveObject(final String[] key, final boolean mostSpecific) {
    Vector singleRow = new Vector();
    // The priority is converted to its string form for the key.
    singleRow.addElement(new NamedKey(owner, String.valueOf(priority), owner, completed));
    // The row object itself fills the second column; its toString returns the name.
    singleRow.addElement(this);
    // A time of 0 means unspecified and is shown as null.
    singleRow.addElement(startTime == 0 ? null : new Date(startTime)); 
    singleRow.addElement(endTime == 0 ? null : new Date(endTime));
    singleRow.addElement(note);
    // Valid
    singleRow.addElement(lowIndex < 0 || key == null || key.length < 2 ? null 
      : preferFirst ? key[0] : key[1]);
    // A negative lowIndex means unspecified and is shown as null.
    singleRow.addElement(lowIndex  < 0 ? null: ExceptionFactory.getInstance().box(lowIndex));
    // The high index is shown only once a later merge has set preferFirst to false.
    singleRow.addElement(highIndex  < 0 || preferFirst ? null 
      : ExceptionFactory.getInstance().box(highIndex));
    return singleRow;
  }
  
  /**
   * Updates index range
   * @param preferFirst boolean
   * @param lowPos int
   * @param highPos int
   */
  public final void mergeRange(final boolean preferFirst, final int lowPos, final int highPos) {
    // Valid
    if (this.highIndex != -1 && this.lowIndex != -1) {
      // A later merge widens the range and forces preferFirst to false whatever the argument. For
      // example, [5,8] merged with [2,6] gives [2,8].
      this.preferFirst = false;
      // Determines highest position
      this.highIndex = Math.max(this.highIndex, highPos);
      // Determines lowest position
      this.lowIndex = Math.min(this.lowIndex, lowPos);
    } else {
      // On the first merge, or while either index is -1, the values are taken as given.
      this.preferFirst = preferFirst;
      this.highIndex = highPos;
      this.lowIndex = lowPos;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final int getKind() {
    // The kind reported for this row is its primary ID.
    return id;
  }
    
  /**
   * {@inheritDoc}
   */
  public final String toString() {
    // Task title
    return name;
  }
}
