package unnamed;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

/**
 *  This class extends the standard <code>ElementFactory</code> class
 *  to handle all tags needed for dialog construction.
 *
 *
 */
public final class ComponentTagFactory extends ImportElementFactory {

  public ComponentTagFactory() {
    super();
    // Each new instance registers itself for "component" tags, replacing any earlier creator under
    // that name.
    XmlDialogs.registerCreator("component",this);
  }


  /**
   *  Process a tag and create an appropriate instance.
   *
   *@param  iStack
   *@param  iRawTag
   *@param  iAttributes
   *@return                   A new instance of the <code>Object</code> defined by the tag.
   *@exception  InstantiationException  thrown if anything goes wrong
   */
  public final Object create(Stack iStack, String iRawTag, Properties iAttributes) throws InstantiationException {
    // Null attributes are rejected for every tag, including those handed to the superclass.
    if (iAttributes==null) throw new InstantiationException("All elements need some attributes !");
    Object result = null;
    if ("component".equals(iRawTag)) {
      // The parent is popped off the stack, so it is removed from it. An empty stack gives a null
      // parent.
      result = new DialogElement((ComponentNode)(iStack.empty()?null:iStack.pop()));
      ((ComponentNode)result).loadAttributes((Hashtable)iAttributes);
    } else result = super.create(iStack, iRawTag, iAttributes);
    return result;
  }

}
