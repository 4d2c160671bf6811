package unnamed;

import java.awt.Frame;

/**
 * Gives access to the base frame and reports whether an option is available for a given reference.
 */
public abstract interface Closeable {
	/** Ermittelt, ob die Option zur angegebenen Referenz zur Verfügung steht.
	 * @return <code>true</code>, wenn die Option zur Verfügung steht, sonst <code>false</code>. */
	public abstract boolean hasOption(String clmnRef);

	/** Ermittelt die Referenz auf das Basisfenster.
	 * @return das Basisfenster
	 * @see Frame */
	public abstract Frame getFrame();
}
