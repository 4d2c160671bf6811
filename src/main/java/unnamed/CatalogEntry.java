package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * An element in a catalog.
 */
public final class CatalogEntry extends CloneableBase implements Persistable, TemplateResolver {

  public final int category;

  private final String title;

  private final String name;

  private final byte kind;

  private final String version;

  private final int pathIndex;

  private final long sinceMillis;

  private final long untilMillis;

  private final String topic;

  private final int rank;

  /**
   * Creates a new catalog entry.
   * 
   * @param style
   *          the entry kind, selecting the table columns
   * @param type
   *          the value returned by <code>getKind</code>
   * @param category
   *          the category shown in the first column
   * @param name
   *          the name returned by <code>toString</code>
   * @param version
   *          the version string
   * @param pathIndex
   *          the index into the path list
   * @param title
   *          the title
   * @param since
   *          the start timestamp, or <code>0</code>
   * @param until
   *          the end timestamp, or <code>0</code>
   * @param topic
   *          the topic
   */
  public CatalogEntry(byte style, int type, int category, String name, String version,
      int pathIndex, String title, long since, long until, String topic) {
    super();
    this.kind = style;
    // The type argument goes to rank, which getKind returns. style goes to kind, which selects the
    // columns.
    this.rank = type;
    this.category = category;
    this.name = name;
    this.version = version;
    this.pathIndex = pathIndex;
    this.title = title;
    this.sinceMillis = since;
    this.untilMillis = until;
    this.topic = topic;
  } // CatalogEntry

  /**
   * Returns the data types of the columns in the table model.
   * 
   * @param pathList
   *          the path list
   * @param extendInfo
   *          not used
   * @return the column types, separated by '/'
   */
  public final String resolve(String[] pathList, boolean extendInfo) {
    String buffer;

    // For each kind, the types here, the titles and the values from resolveObject must agree in
    // count and order, e.g. kind 1 has 7 of each and the default has 6.
    switch (this.kind) {
      case 1:
        buffer = "Integer/String/String/String/String/Date/Date";
        break;
      case 2:
        buffer = "String/String/String/Date/String/String";
        break;
      case 3:
        buffer = "String/String/Date/String/String";
        break;
      default:
        buffer = "Integer/String/String/String/Date/Date";
        break;
    } // switch

    return buffer;
  } // getColumnTypes

  /**
   * Returns the column titles in the table model.
   * 
   * @param pathList
   *          the path list
   * @param extendInfo
   *          not used
   * @return the column titles, separated by '/'
   */
  public final String resolveText(String[] pathList, boolean extendInfo) {
    String buffer;

    switch (this.kind) {
      case 1:
        buffer = "DlVersi00/DlTitle00/DlState00/DlTopic00/DlPath00/DlUntil01/DlArchi00";
        break;
      case 2:
        buffer = "DlVersi00/DlName00/KpFunct00/DlValid00/DlTarge02/DlEinh00";
        break;
      case 3:
        buffer = "DlVersi00/DlRelev00/DlValid00/DlTarge02/DlEinh00";
        break;
      default:
        buffer = "DlVersi00/DlTitle00/DlState00/DlTopic00/DlUntil01/DlArchi00";
        break;
    } // switch
    return buffer;
  } // getColumnTitles

  /**
   * Returns the matching flags of the columns, separated by '/'.
   * 
   * @param pathList
   *          the path list
   * @param extendInfo
   *          not used
   * @return the matching flags, or <code>null</code> to use default matching
   */
  public final String resolveString(String[] pathList, boolean extendInfo) {
    String buffer;

    // Kinds 2 and 3 use default matching. The others supply flags for the first three columns.
    if ((this.kind == 3)
        || (this.kind == 2)) {
      buffer = null;
    } // if
    else {
      buffer = "false/false/true";
    } // else
    return buffer;
  } // getMatchTypes

  /**
   * Returns the values in a table model row matching this object.
   * 
   * @param pathList
   *          the path list
   * @param extendInfo
   *          not used
   * @return the values
   */
  public final Object resolveObject(String[] pathList, boolean extendInfo) {
    final Vector buffer;

    buffer = new Vector();
    buffer.addElement(ExceptionFactory.getInstance().box(this.category));
    if (this.kind == 3) {
      // pathIndex must be a valid index into pathList for kind 3 entries.
      buffer.addElement(pathList[this.pathIndex]);
      // A timestamp of 0 gives an empty cell instead of a date.
      buffer.addElement(this.sinceMillis == 0 ? null : new Date(this.sinceMillis));
      // The entry itself is placed as a cell and shows through toString, i.e. its name.
      buffer.addElement(this);
      buffer.addElement(this.title);
    } // if
    else if (this.kind == 2) {
      buffer.addElement(this);
      buffer.addElement(this.version);
      buffer.addElement(this.sinceMillis == 0 ? null : new Date(this.sinceMillis));
      buffer.addElement(this.topic);
      buffer.addElement(this.title);
    } // else if
    else {
      buffer.addElement(this);
      buffer.addElement(this.title);
      buffer.addElement(this.version);
      if (this.kind == 1) {
        buffer.addElement(this.topic);
      } // if
      buffer.addElement(this.sinceMillis == 0 ? null : new Date(this.sinceMillis));
      buffer.addElement(this.untilMillis == 0 ? null : new Date(this.untilMillis));
    } // else
    return buffer;
  } // resolveObject

  /**
   * Returns the kind of entry this copyable represents.
   * 
   * @return the kind
   */
  public final int getKind() {
    return this.rank;
  } // getKind

  /**
   * Returns a textual representation.
   * 
   * @return the name string
   */
  public final String toString() {
    return this.name;
  } // toString

} // CatalogEntry
