package unnamed;

public final class ChildList
    extends CloneableBase
    implements
      KindedCopyable,
      ValueLookup {
  public KindedCopyable[] children;

  public ChildList(
      Object[] childNodes) {
    super();
    final int l=(childNodes==null?0:childNodes.length);
    children=new KindedCopyable[l];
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
    KindedCopyable n=null;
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

  public KindedCopyable[] getChildren() {
    return (children==null?null:(KindedCopyable[]) children.clone());
  }

  public void addFirst(KindedCopyable n) {
    int l=childCount();
    if (l==0) {
      children=new KindedCopyable[]{n};
      return;
    }
    KindedCopyable[] newChildren=new KindedCopyable[l+1];
    newChildren[0]=n;
    System.arraycopy(children,0,newChildren,1,l);
    children=newChildren;
  }

  public void addLast(KindedCopyable n) {
    if (n==null) {
      return;
    }
    int l=childCount();
    if (l==0) {
      children=new KindedCopyable[]{n};
      return;
    }
    KindedCopyable[] newChildren=new KindedCopyable[l+1];
    System.arraycopy(children,0,newChildren,0,l);
    newChildren[l]=n;
    children=newChildren;
  }

  public int indexOf(KindedCopyable needle) {
    int index=-1;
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

  public ChildList copy() {
    ChildList n=(ChildList) super.duplicate();
    int l=childCount();
    n.children=new KindedCopyable[Math.max(0,l)];
    for (int i=0;i<l;i++) {
      n.children[i]=(KindedCopyable) children[i].duplicate();
    }
    return n;
  }
}
