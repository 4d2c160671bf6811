/*
 * Keeps an array of Persistable children and lets callers find the first child of a given kind,
 * add a child at either end, find a child's index by equals, and make a deep copy. Each insertion
 * replaces the array with a new one that is one element longer.
 */
package unnamed;

public final class ChildList
    extends CloneableBase
    implements
      Persistable,
      ValueLookup {
  public Persistable[] children;

  public ChildList(
      Object[] childNodes) {
    super();
    // A null argument gives an empty array. The elements are copied into a new array, so any
    // element that is not a Persistable makes arraycopy throw ArrayStoreException.
    final int l=(childNodes==null?0:childNodes.length);
    children=new Persistable[l];
    if (l>0) {
      System.arraycopy(childNodes,0,children,0,l);
    }
  }

  @Override
  public int getKind() {
    return -1;
  }

  @Override
  public Object getValue(int kindId,int ignored) {
    Persistable n=null;
    for (int i=0,l=childCount();i<l;i++) {
      if (kindId==children[i].getKind()) {
        n=children[i];
        break;
      }
    }
    return n;
  }

  public int childCount() {
    return (children==null?0:children.length);
  }

  public Persistable[] getChildren() {
    return (children==null?null:(Persistable[]) children.clone());
  }

  /**
   * The existing children are shifted one place to the right behind the new head.
   */
  public void addFirst(Persistable n) {
    int l=childCount();
    if (l==0) {
      children=new Persistable[]{n};
      return;
    }
    Persistable[] newChildren=new Persistable[l+1];
    newChildren[0]=n;
    System.arraycopy(children,0,newChildren,1,l);
    children=newChildren;
  }

  public void addLast(Persistable n) {
    if (n==null) {
      return;
    }
    int l=childCount();
    if (l==0) {
      children=new Persistable[]{n};
      return;
    }
    Persistable[] newChildren=new Persistable[l+1];
    System.arraycopy(children,0,newChildren,0,l);
    newChildren[l]=n;
    children=newChildren;
  }

  public int indexOf(Persistable needle) {
    int index=-1;
    // A null needle sets the loop bound to 0, so the method returns -1 without scanning.
    for (int i=0,l=(needle==null?0:childCount());i<l;i++) {
      if (children[i].equals(needle)) {
        index=i;
        break;
      }
    }
    return index;
  }

  @Override
  public Object duplicate() {
    return copy();
  }

  /**
   * Makes a deep copy: the clone gets a new array, and each child in it is that child's own
   * duplicate.
   */
  public ChildList copy() {
    ChildList n=(ChildList) super.duplicate();
    int l=childCount();
    n.children=new Persistable[Math.max(0,l)];
    for (int i=0;i<l;i++) {
      n.children[i]=(Persistable) children[i].duplicate();
    }
    return n;
  }
}
