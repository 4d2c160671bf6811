/*
 * Adds an immutable integer index to LocalizedEntity and passes the other six arguments straight
 * through.
 */
package unnamed;

public final class IndexedProcessObject extends LocalizedEntity{

  public final int index;

  public IndexedProcessObject(int dbRecordId, String name, String shortText, String longText, boolean e, boolean p, int index){
    super(dbRecordId, name, shortText, longText, e, p);
    this.index=index;
  }
  
}
