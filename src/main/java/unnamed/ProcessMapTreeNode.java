package unnamed;

/**
 * Tree node that carries a kind value in its flags.
 */
public final class ProcessMapTreeNode extends TreeNode4 {

  /**
   * Creates a new node instance.
   * 
   * @param nodeId Node id.
   * @param title Node caption.
   * @param mark Mark value passed to the base node.
   * @param kind Node kind, stored in the flags.
   * @param isModifiable Flag passed to the base node.
   * @param children Associated subtree.
   */
  public ProcessMapTreeNode(int nodeId, String title, int mark, byte kind, boolean isModifiable, ProcessMapTreeNode[] children) {
    // The base constructor runs first, so the flags assignment below replaces any value it set.
    super(nodeId, title, mark, isModifiable, children);
    this.flags = kind;
  } // constructor

  /** @return whether the node's flags have the value 39 */
  public final boolean isVisible() {
    return this.flags == 39;
  } // isVisible

} // class ProcessMapTreeNode
