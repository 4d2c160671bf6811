/*
 * Defines three fixed attribute keys, deletefiles, templatestyle and thread, as the only
 * instances, since the constructor is private.
 */
package unnamed;

public final class ProcessOption extends AttributeKey {
	public static final AttributeKey deleteFiles = new ProcessOption("deletefiles");
	public static final AttributeKey templateStyle = new ProcessOption("templatestyle");
	public static final AttributeKey thread = new ProcessOption("thread");

	private ProcessOption(String name) {
		super(name);
	}
}
