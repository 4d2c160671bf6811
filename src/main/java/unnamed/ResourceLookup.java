package unnamed;

/**
 * Implemented by objects that map a string reference code to a ComponentNode.
 */
public interface ResourceLookup {

	/**
	 * Looks up an object by the given reference.
	 * 
	 * @param reference A reference code identifying the requested element.
	 */
	public ComponentNode lookup(String reference);

}
