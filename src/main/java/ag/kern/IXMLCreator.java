package ag.kern;

import java.util.Properties;
import java.util.Stack;

/**
Interface for objects that create the instances for xml-elements.
That interface must be implemented by the creator-object registered for a tag-name.
@see SimpleXMLReader
*/
public interface
	IXMLCreator
{
	/**
	is called by the parser for each element that will be handled.
	@param	STACKPARENTS	stack of objects instantiated yet for the enclosing elements
	@param	SELEMENT		tag-name of xml-element to be instantiated
	@param	PROPERTIES		properties affilated
	@return	instantiated Object (now owned by the caller)
	@exception	InstantiationException	if instantiation failed
	*/
	public Object
		createNewElement(final Stack STACKPARENTS, final String SELEMENT, final Properties PROPERTIES) throws InstantiationException;
}
