/*
 * Holds a key whose equality rests on code, flagged, start and end, while label serves only as the
 * display text and the other flags are mutable state outside equality.
 */
package unnamed;

/**
 * Transfer object.
 */
public final class CacheKey extends CloneableBase {

  // instance data

  public final int code;

  public final boolean flagged;

  private final String label;

  public boolean primary;

  public boolean secondary;

  public boolean ready;

  public boolean locked;

  public boolean visible;

  public long start;

  public long end;

  public CacheKey(int id,
                  boolean counted,
                  String label,
                  boolean primary,
                  boolean secondary,
                  boolean ready,
                  boolean locked,
                  boolean visible,
                  long start,
                  long end) {
    this.code = id;
    this.flagged = counted;
    this.label = label;
    this.primary = primary;
    this.secondary = secondary;
    this.ready = ready;
    this.locked = locked;
    this.visible = visible;
    this.start = start;
    this.end = end;
  }


  public final boolean equals(Object obj) {
    return (obj instanceof CacheKey) && ((CacheKey)obj).code == code && ((CacheKey)obj).flagged == flagged && ((CacheKey)obj).start == start && ((CacheKey)obj).end == end;
  }

  public final int hashCode() {
    // Only code and flagged feed the hash, consistent with equals: code 3 flagged gives 3 ×
    // 0x100000 = 3145728, unflagged gives 3; keys differing only in start or end share a hash.
    return code * (flagged ? 0x100000 : 1);
  }


  public final String toString() {
    return label;
  }
}
