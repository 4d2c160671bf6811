/*
 * Holds one list entry keyed by type code and object id, with a changeable sort order, text and
 * state. Sorting is descending by sortOrder, while equals and hashCode look only at typeCode and
 * objectId.
 */
package unnamed;

/**
 * Sortierbarer Listeneintrag mit Typ, Objekt-ID und Text
 */
public final class ListEntry extends CloneableBase implements Persistable, Comparable
{
  public final int ownerId, objectId;
  public final byte typeCode;
  public int sortOrder;
  public String text;
  public int state;

  public ListEntry(byte type, int num, int generation, int role, String label)
  {
    this.typeCode=type;
    this.objectId=num;
    this.sortOrder=generation;
    this.ownerId=role;
    this.text=label;
    this.state=-1;
  }

  /** Gibt Sortierkriterium zurück */
  public final int getKind()
  {
    return sortOrder;
  }

  public final void setState(byte lage)
  {
    // Folds pairs of input codes onto one state: 2 or 7 give 2, 3 or 8 give 3, 4 or 9 give 1, 5 or
    // 10 give 4. Code 37 is kept as is, and any other code gives -1.
    switch(lage){
      case 2: case 7:
        this.state=2;
      break;
      case 3: case 8:
        this.state=3;
      break;
      case 4: case 9:
        this.state=1;
      break;
      case 5: case 10:
        this.state=4;
      break;
      case 37:
        this.state=lage;
      break;
      default:
        this.state=-1;
      break;
    }
  }

  // Absteigend nach sortOrder
  public final int compareTo(Object obj)
  {
    // Subtracts this order from the other's, so with this at 5 and the other at 3 the result is -2
    // and this entry sorts first; a non-ListEntry argument always gives -1.
    return obj instanceof ListEntry ? ((ListEntry)obj).sortOrder-sortOrder : -1;
  }

  public final boolean equals(Object obj)
  {
    return obj instanceof ListEntry && ((ListEntry)obj).typeCode==typeCode &&
           ((ListEntry)obj).objectId==objectId;
  }

  public final int hashCode()
  {
    // Shifts the type code by 1048576 and adds the object id, e.g. type 2 with id 7 gives 2097159.
    return objectId+typeCode*1048576;
  }

  public final String toString()
  {
    return text;
  }
}
