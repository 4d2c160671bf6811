package unnamed;

/**
 * Single-method callback with no arguments and no result.
 */
public interface Callback2
{
	public abstract void execute();
}
