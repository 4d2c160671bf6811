/*
 * Holds a name, two integer arrays copied on construction so the caller's later changes do not
 * reach them, and a table of string properties.
 */
package unnamed;

import java.util.Hashtable;

public final class KeyedLookup {

	public int[] primary, secondary;

	public Hashtable properties;
	public String name;

	public KeyedLookup(final String name, final int[] ss, final int[] sn) {

        primary = ss == null ? null : ss.clone();
		secondary = sn == null ? null : sn.clone();
		properties = new Hashtable();
		this.name = name;
	}

	public final void setProperty(final Object n, final String mat) {
		properties.put(n, mat);
	}

}
