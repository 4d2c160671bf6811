package unnamed;

/**
 * The view behind a mask shown in a window. The window asks it before the mask is closed, to
 * rebuild the mask, and when an object changes elsewhere.
 */
public interface ElementResolver {

	/** Whether the mask may be closed; changed input may be stored or kept first. */
	boolean accepts(ComponentNode mask);

	/** A new mask with the input of the given one. */
	ComponentNode duplicate(ComponentNode mask);

	/** The mask to show after the object changed (see Observer.onNodeChanged); mask when kept. */
	ComponentNode resolve(Persistable object, int change, ComponentNode mask);
}
