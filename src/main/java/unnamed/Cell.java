package unnamed;

import java.awt.Color;
import java.io.Serializable;

/**
 * Cell value of a table.
 */
public final class Cell implements Serializable, Duplicable {
	byte flags;
	boolean dirty;

	int width = 0;
	int height = 0;
	Color color = null;
	Object value = null;

	public Cell() {
		super();
	}

	public final Object getValue() {
		return value;
	}

	final void reset() {
		color = null;
		value = null;
	}

	/**
	 * Sets the value, unless it is null.
	 */
	final void setValue(Object aValue) {
		if (aValue != null)
			this.value = aValue;
	}

	/**
	 * Returns simply a clone.
	 */
	public final Duplicable getModel() {
		// The copy is shallow: value and color are shared with the original.
		try {
			return (Duplicable) super.clone();
		} catch (CloneNotSupportedException e) {
			throw ExceptionFactory.getInstance().wrapInternal(e);
		}
	}

	/**
	 * Two cells are equal only when they hold the very same value object, or both hold null;
	 * hashCode stays consistent because identical values hash alike.
	 */
	public final boolean equals(Object o) {
		// only the identity of the value is compared
		if (o instanceof Cell)
			if (((Cell) o).value == this.value)
				return true;
		return false;
	}

	public final int hashCode() {
		if (value == null)
			return 0;
		return value.hashCode();
	}
}
