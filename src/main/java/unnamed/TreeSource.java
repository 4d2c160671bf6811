/*
 * Value lookup that also takes a level and indexed document items.
 */
package unnamed;

public interface TreeSource extends ValueLookup {

  void setLevel(final int level);

  void attachItem(final int index, final ActivityDocument item);
}
