package unnamed;

import java.util.Comparator;

/**
 * Represents a {@link java.util.Comparator} to order items depending
 * on their <i>type</i>.
 */
public final class TypeOrderComparator implements Comparator
{
  /**
   * The flag to indicate whether the objects are placed into descending
   * order.
   */
  private final boolean descending;
  
  /** The type of the kind to place in front of all other kinds. */
  private final byte    primaryType;
    
  /** 
   * The list of types which should be placed in front of all other kinds 
   * except the value of {@link #primaryType}.
   */
  private byte[]        typeOrder;

  /** 
   * The delegate to delegate the comparison to whether the entity kind is not
   * covered by the type parameters.
   */
  private CollatorComparator delegate;

  /**
    * Creates a new {@link TypeOrderComparator} object with the
    * specified parameters.
    * 
    * @param tag  the name of a supported locale.
    * @param type the type to place in front of all other types.
    * @param list the array with the types to place in front of all other 
    *             types except {@code type}.
    * @param down <code>true</code> to compute descending values,
    *             <code>false</code> to compute ascending values.
    */
  public TypeOrderComparator(String tag, 
                             byte   type, 
                             byte[] list, 
                             boolean down)
  {
    try
    {
      // check if we use descending order
      this.descending = down;
      
      // we need to place the first type in front of all others
      this.primaryType = type;
      
      // copy the types for speeding up later iterations
      this.typeOrder = (list == null) ? null : (byte[])list.clone();
      
      // save the reference
      this.delegate = new CollatorComparator(tag);
    }
    catch (Throwable exception)
    {
      // pass on any exception unchanged
      throw rethrowUnchecked(exception);
    }
  }  

  /** 
   * Compares the specified objects for order.  Returns a negative integer, 
   * zero, or a positive return depending on whether the first argument is less 
   * than, equal to, or greater than the second value.
   * 
   * @param value1 the first object to be compared.
   * @param value2 the second object to be compared.
   * @return a signum of the differences between the two passed arguments.
   */
  public final int compare(Object value1, 
                           Object value2)
  {
    // initialize local variables
    int result = 0;
    
    if ((value1 instanceof MenuTreeNode) && (value2 instanceof MenuTreeNode))
    {
      // get a copy of the model object
      MenuTreeNode node1 = (MenuTreeNode)value1;
      MenuTreeNode node2 = (MenuTreeNode)value2;
      
      // find the priority of the tree nodes
      boolean level1 = isPriorityType(node1);
      boolean level2 = isPriorityType(node2);
      
      if (level1 || level2)
      {
        // check if both nodes have the same priority
        if (level1 ^ level2)
        {
          result = level1 ? -1 : 1;
        }
        else
        {
          // use the standard compare 
          if (node1.kind == this.primaryType)
          {
            result = (node1.kind == node2.kind) 
                   ? this.delegate.compare(value1, value2) * (this.descending ? -1 : 1)
                   : -1;                                            
          }
          else
          {
            result = (node2.kind == this.primaryType) ? 1
                   : this.delegate.compare(value1, value2) * (this.descending ? -1 : 1);                                              
          }
        }
      }
      else
      {
        result = this.delegate.compare(value1, value2) * (this.descending ? -1 : 1);
      }
    }

    // return the information
    return result;
  }
  
  /**
   * Determines whether the specified node is of a <i>protected</i> kind which
   * maps to a configured kind.
   *
   * @param node a reference to a valid node.
   * @return <code>true</code> if the node has a <i>protected</i> kind,
   *         <code>false</code> otherwise.
   */
  private boolean isPriorityType(MenuTreeNode node)
  {
    // initialize the value which describes how the kind maps to configured
    // model types
    boolean level = (node == null);
    
    if (!level)
      level = (node.kind == this.primaryType);
    
    if (!level && (this.typeOrder != null))
      for (int i = 0; i < this.typeOrder.length; i++)
        if (level |= (node.kind == this.typeOrder[i]))
          break;
    
    // return the level
    return level;
  }

  /**
   * Clears the internal fields and resources.
   */
  public final void clear()
  {
    this.typeOrder = null;
    this.delegate  = null;
  }

  /**
   * Throws the specified exception without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
