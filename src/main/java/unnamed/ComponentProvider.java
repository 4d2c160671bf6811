package unnamed;

import java.awt.Component;

/**
 * Provides a Swing component.
 */
public interface ComponentProvider {
	
	/**
	 * Returns the respective Swing component.
	 * 
	 * @return <code>Component</code>
	 */
	Component getView(boolean destroy);
}
