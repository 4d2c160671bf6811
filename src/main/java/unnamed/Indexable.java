package unnamed;

/**
 * Indices for itemAt run from 0 to size() - 1.
 */
public interface Indexable {

  /**
   * Access method for the list of elements.
   *
   * @return the number of elements in list
   */
  int size();

  /**
    * Access method for the i-th element.
    *
    * @param i the index of the element being accessed.
    * @return the element wanted.
    */
  AreaElement itemAt(int i);
}
