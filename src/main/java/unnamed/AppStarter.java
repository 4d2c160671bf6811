/*
 * Concrete, final launcher whose only constructor defers to AppLauncher's no-argument one.
 */
package unnamed;

public final class AppStarter extends AppLauncher
{
	public AppStarter()
		throws java.lang.InstantiationException
	{
		super();
	}
}
