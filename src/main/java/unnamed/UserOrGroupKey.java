/*
 * An immutable key whose equality and hash depend only on key; flag and label never affect
 * matching, and toString shows the label.
 */
package unnamed;

public final class UserOrGroupKey extends CloneableBase {

	public final boolean flag;
	public final int key;

	private final String label;

	public UserOrGroupKey(boolean flag, int key, String label) {
		this.flag = flag;
		this.key = key;
		this.label = label;
	}

	public final boolean equals(Object obj) {
		return obj instanceof UserOrGroupKey && ((UserOrGroupKey)obj).key == this.key;
	}

	public final int hashCode() {
		return this.key;
	}

	public final String toString() {
		return this.label;
	}

}
