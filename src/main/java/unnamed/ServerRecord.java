package unnamed;

import java.util.Arrays;

/**
 * Record whose entries array is kept ordered by type code through putEntry; the two byte arrays
 * are held only as private copies.
 */
public final class ServerRecord extends CloneableBase  implements Persistable {

  /**
   * The kind.
   */
  public int kind;

  /**
   * The label.
   */
  public String label;

  /**
   * The user-readable comment.
   */
  public String comment;

  /**
   * The enabled state.
   */
  public boolean enabled;

  /**
   * The active state.
   */
  public boolean active;

  /**
   * The locked state.
   */
  public boolean locked;

  /**
   * The user name.
   */
  public String user;

  /**
   * The password.
   */
  public String password;

  /**
   * The visibility state.
   */
  public boolean visible;

  /**
   * The editable state.
   */
  public boolean editable;

  /**
   * The dirty (needs update) state.
   */
  public boolean dirty;

  /**
   * The read-only state.
   */
  public boolean readonly;

  public ToolOptions owner;

  public ReportSettings context;

  public String title;

  /**
   * The host of the web URI.
   */
  public String host;


  // instance data

  private byte[] imageData;


  public int count;

  private byte[] rawData;


  /**
   * This member holds all entries, sorted by type code.
   */
  public ListEntry[] entries;

  public ExportRecord[] children;

  public FileEntry[] items;

  /**
   * The modified (changed) state.
   */
  public boolean modified;


  public ServerRecord(String label) {
    this.kind = 0;
    this.label = label;
    this.comment = null;
    this.enabled = false;
    this.active = false;
    this.locked = false;
    this.user = null;
    this.password = null;
    this.visible = false;
    this.editable = false;
    this.dirty = false;
    this.readonly = false;

    // init of non-assigned fields
    this.owner = null;
    this.context = null;
    this.title = null;
    this.host = null;
    imageData = null;
    this.count = 0;
    rawData = null;
    entries = null;
    children = null;
    items = null;
    this.modified = false;
  }

  /**
   * Returns this web URI.
   *
   * @return This web URI.
   */
  public final String getUrl() {
    return (host != null && !host.startsWith("http://")) ? "http://" + host : host;
  }

  /**
   * Returns this icon data.
   *
   * @return This icon data.
   */
  public final byte[] getImageData() {
    // Returns a copy, so changes to the returned array never reach this record; null when no data
    // is set.
    return (imageData == null) ? null : imageData.clone();
  }

  /**
   * Sets this icon data.
   *
   * @param data The icon data.
   */
  public final void setImageData(byte[] data) {
    // Stores a copy, so later changes to the caller's array do not alter the icon data.
    imageData = (data == null) ? null : data.clone();
  }

  /**
   * Returns this additional data blob.
   *
   * @return The additional data blob.
   */
  public final byte[] getRawData() {
    return (rawData == null) ? null : rawData.clone();
  }

  /**
   * Sets this additional data blob.
   *
   * @param data The additional data blob.
   */
  public final void setRawData(byte[] data) {
    rawData = (data == null) ? null : data.clone();
  }

  /**
   * Returns this entry count.
   *
   * @return This entry count.
   */
  public int getEntryCount() {
    return (entries == null) ? 0 : entries.length;
  }

  /**
   * Returns the entries of the given type code. The type -1 selects all type codes below 10, the type -2 all type codes
   * above 10 (sorted).
   *
   * @param type   The type code of the entries to fetch.
   * @return The entries array or <b>null</b>.
   */
  public final ListEntry[] selectEntries(int type) {
    // Relies on entries being ordered by type code, as putEntry keeps them, so every match forms
    // one contiguous run. Type code 10 itself is selected by neither -1 nor -2. Returns null when
    // nothing matches, never an empty array.
    ListEntry[] result = null;
    int i = 0;
    int n = getEntryCount();
    int offset = n;
    int len = 0;

    // find first entry
    for (i = 0; i < n; ++i) {
      boolean found = false;
      final ListEntry entry = entries[i];
      final byte mt = entry.typeCode;
      if (type == -1) {
        found = (mt < 10);
      }
      else if (type == -2) {
        found = (mt > 10);
      }
      else {
        found = (mt == type);
      }
      if (found) {
        offset = i;
        len = n - offset;
        break;
      }
    }

    // find last entry
    if (type > -2) {
      for (i = offset + 1; i < n; ++i) {
        final byte mt = entries[i].typeCode;
        boolean found = false;
        if (type == -1) {
          found = (mt >= 10);
        }
        else {
          found = (mt != type);
        }
        if (found) {
          len = i - offset;
          break;
        }
      }
    }

    // copy entries
    if (len > 0) {
      if (offset == 0) {
        result = new ListEntry[len];
        System.arraycopy(entries, 0, result, 0, len);
      }
      else {
        result = new ListEntry[len];
        System.arraycopy(entries, offset, result, 0, len);
      }
    }
    // sort the entries for type -2
    if (type == -2 && result != null) {
      Arrays.sort(result);
    }
    return result;
  }

  /**
   * Allocates required space for entries.
   *
   * @param num Number of entries.
   */
  public final void allocateEntries(int num) {
    // A count of zero or less leaves no array, so getEntryCount then reports 0.
    entries = (num > 0) ? new ListEntry[num] : null;
  }

  /**
   * Puts a new entry. The entries are kept sorted by increasing type code; an equal entry is removed and returned.
   */
  public final ListEntry putEntry(ListEntry entry) {
    // Only the first equal entry is removed. The new entry goes after every entry whose type code
    // is not above its own, so codes [1, 3, 3, 7] plus a 3 give [1, 3, 3, 3, 7]. Returns the
    // removed entry or null.
    ListEntry o = null;
    int i = 0;
    still: {
      // remove an equal entry, stop search when found
      int n = getEntryCount();
      for (i = 0; i < n; ++i) {
        if (entry.equals(entries[i])) {
          o = entries[i];
          --n;
          final ListEntry[] chs = new ListEntry[n];
          System.arraycopy(entries, 0, chs, 0, i);
          System.arraycopy(entries, i + 1, chs, i, n - i);
          entries = chs;
          break still;
        }
      }
    }
    // create a new list of entries
    {
      int n = getEntryCount();
      if (n == 0) {
        entries = new ListEntry[]{entry};
      }
      else {
        // determine the insertion point
        int pos = n;
        for (i = 0; i < n; ++i) {
          final ListEntry current = entries[i];
          final byte mt = current.typeCode;
          if (mt > entry.typeCode) {
            pos = i;
            break;
          }
        }
        // move and insert the element
        final ListEntry[] chs = new ListEntry[n + 1];
        System.arraycopy(entries, 0, chs, 0, pos);
        chs[pos] = entry;
        if (pos < n) {
          System.arraycopy(entries, pos, chs, pos + 1, n - pos);
        }
        entries = chs;
      }
    }
    return o;
  }

  /**
   * Returns this child count.
   *
   * @return This child count.
   */
  public final int getChildCount() {
    return (children == null) ? 0 : children.length;
  }

  /**
   * Allocates required space for children.
   *
   * @param num Number of children.
   */
  public final void allocateChildren(int num) {
    children = (num > 0) ? new ExportRecord[num] : null;
  }

  /**
   * Fills the items (if <i>features</i> is set) or the children from the given child list.
   */
  public final void fillFrom(boolean features, Object reference) {
    // A reference that is not a ChildList changes nothing. Each child must be of the target type
    // or the cast fails, and a list with no children leaves the target array null. The local name
    // items hides the field, hence this.items.
    if (reference instanceof ChildList) {
      final ChildList items = (ChildList)reference;
      final int num = items.childCount();
      if (features) {
        allocateItems(num);
        for (int i = 0; i < num; ++i) {
          this.items[i] = (FileEntry)items.children[i];
        }
      }
      else {
        allocateChildren(num);
        for (int i = 0; i < num; ++i) {
          children[i] = (ExportRecord)items.children[i];
        }
      }
    }
  }

  /**
   * Returns this item count.
   *
   * @return This item count.
   */
  public final int getItemCount() {
    return (items == null) ? 0 : items.length;
  }

  /**
   * Allocates required space for items.
   *
   * @param num Number of items.
   */
  public final void allocateItems(int num) {
    items = (num > 0) ? new FileEntry[num] : null;
  }

  public final int getKind() {
    return -1;
  }
}
