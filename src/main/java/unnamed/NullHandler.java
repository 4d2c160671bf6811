package unnamed;

/**
 * A dialog data adapter that takes no part in change tracking: it reports no modification and
 * does nothing when editing starts. Subclasses supply attach and detach.
 */
public abstract class NullHandler implements ListSelector {

	public boolean isModified() {
		return false;
	}

	public void beginEdit() {
	}
}
