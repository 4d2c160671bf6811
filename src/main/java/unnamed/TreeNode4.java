/*
 * Abstract tree node identified by id, with equality and hash code based on the id alone.
 * Inserting or removing a child replaces the children array. findNode searches the tree depth
 * first. applyFlags spreads flag bits below a chosen node; it reads and writes through getFlags
 * and setFlags, which do nothing in this class. findNode, however, compares the public flags
 * field.
 */
package unnamed;

public abstract class TreeNode4
    extends CloneableBase
    implements Persistable {

  public final int id;
  public String name;
  public byte flags;
  public final boolean selectable;
  public TreeNode4[] children;
  public final int position;

  public TreeNode4(int xId, String xName, int xPosition,
                   boolean xSelectable, TreeNode4[] xChildren) {
    super();
    this.id=xId;
    this.name=xName;
    this.selectable=xSelectable;
    this.flags=0;
    this.children=(xChildren==null?null:xChildren.clone());
    this.position=xPosition;
  }

  public final TreeNode4 findNode(int xId, byte xFlags) {
    // This node matches when its id equals xId and either xFlags is negative or the flags field
    // equals xFlags. Otherwise the children are searched in order. The loop has an empty body; its
    // condition stores each child's result and stops at the first one that is not null.
    TreeNode4 n=
        (this.id==xId&&(xFlags<0||this.flags==xFlags)?this:null);
    for (int i=0,l=(n==null?this.childCount():0);i<l
        &&(n=this.children[i].findNode(xId,xFlags))==null;i++);
    return n;
  }

  @Override
  public final int getKind() {
    return this.id;
  }

  public int getKind2() {
    return this.id;
  }

  public void setFlags(byte newFlags) {
    // No implementation in superclass.
  }

  public Object getValue() {
    return null;
  }

  public byte getFlags() {
    return 0;
  }

  public boolean isVisible() {
    return true;
  }

  public final void insertChild(TreeNode4 newChild, int index) {
    if (newChild==null) {
      return;
    }
    int l=childCount();
    if (l==0) {
      this.children=new TreeNode4[]{newChild};
      return;
    }
    TreeNode4[] newChildren=new TreeNode4[l+1];
    // An index outside the array appends the child. With children [a,b,c], index 1 gives
    // [a,new,b,c].
    if (index<=-1||index>=l) {
      System.arraycopy(this.children,0,newChildren,0,l);
      newChildren[l]=newChild;
    } else {
      System.arraycopy(this.children,0,newChildren,0,index);
      System.arraycopy(this.children,index,newChildren,index+1,l-index);
      newChildren[index]=newChild;
    }
    this.children=newChildren;
  }

  public String getDescription() {
    return null;
  }

  public final int childCount() {
    return (this.children==null?0:this.children.length);
  }

  public final void removeChildAt(int index) {
    int l=this.childCount();
    if (index<=-1||index>=l) {
      return;
    }
    // Removing the only child sets the array to null rather than to an empty array; childCount
    // treats both as 0.
    if (l==1) {
      this.children=null;
    } else {
      TreeNode4[] tmpChildren=new TreeNode4[l-1];
      System.arraycopy(this.children,0,tmpChildren,0,index);
      System.arraycopy(this.children,
          index+1,tmpChildren,index,l-index-1);
      this.children=tmpChildren;
    }
  }

  /**
   * Stops at the first direct child with the id. Earlier siblings are searched recursively on the
   * way there, and later siblings are never visited.
   */
  public final void removeById(int id) {
    for (int i=0,l=this.childCount();i<l;i++) {
      TreeNode4 n=this.children[i];
      if (n.id==id) {
        this.removeChildAt(i);
        break;
      } else {
        this.children[i].removeById(id);
      }
    }
  }

  public final void trimName() {
    this.name=StringUtils.toTrimmedString(this.name);
  }

  // Below the node with xId, bits are added to the whole subtree; a node with
  // bit 0x40 set stops the descent.
  public final void applyFlags(int xId, byte bits, boolean doFull) {
    int l=this.childCount();
    if (doFull) {
      if ((this.getFlags()&0x40)==0) {
        this.setFlags((byte) (this.getFlags()|bits));
      } else {
        // A node with bit 0x40 keeps its flags, and setting l to 0 stops the descent into its
        // children.
        l=0;
      }
    } else {
      if (this.id==xId) {
        this.setFlags((byte)(this.getFlags()|bits));
        // The bits passed below drop 64, so 0x41 becomes 0x01. The matching node itself gets the
        // bits without the 0x40 check.
        bits-=64;
        doFull=true;
      }
    }
    for (int i=0;i<l;i++) {
      this.children[i].applyFlags(xId,bits,doFull);
    }
  }

  @Override
  public final int hashCode() {
    // The hash is the id offset by 0x10000, which keeps it consistent with equals comparing ids.
    return 0x10000 + this.id;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof TreeNode4 && ((TreeNode4) o).id == this.id) {
      return true;
    }
    return false;
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
