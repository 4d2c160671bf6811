package unnamed;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Grid section definition. Holds the group identifier, the released state, the
 * column layout and the transitions of a section.
 *
 */
public final class GridSection extends BaseRecord implements Indexable, ValueLookup {

	/**
	 * Transitions connecting this grid section with other diagram objects.
	 *
	 * @see Transition
	 */
	public Transition[] items;

	/**
	 * Group identifier of the grid section.
	 */
	public int groupId;

	/**
	 * Column sizes.
	 */
	public double[] columnSizes;

	/**
	 * Is the grid section released?
	 */
	public boolean released;

	/**
	 * Number of columns for this grid section.
	 */
	public int columnCount;

	/**
	 * Starts with no columns, no column sizes and no transitions.
	 */
	public GridSection(int id, String name, String description, boolean released, int groupId,
			TranslationSet translations) {
		super(id, name);
		this.groupId = groupId;
		this.released = released;
		this.columnCount = 0;
		columnSizes = null;
		items = null;
		this.language = description;
		this.translations = translations;
	}

	/**
	 * Creates a new grid section without transitions from the given
	 * <code>Properties</code>.
	 * 
	 * @param fileProps   <code>Properties</code> object containing the attributes
	 *                    of this grid section.
	 */
	GridSection(Properties fileProps) {
		super(fileProps);
		// Negative group identifiers read from the properties are clamped to 0.
		this.groupId = Math.max(0, StringUtils.toInt((Object) fileProps.getProperty("groupid")));
		this.released = StringUtils.toBoolean(fileProps.getProperty("released"));
		this.columnCount = Math.max(0, StringUtils.toInt((Object) fileProps.getProperty("columncount")));
		String string = StringUtils.toStringOrEmpty((Object) fileProps.getProperty("columnsizes"));
		// Sizes are stored as one "/"-separated value: "10.5/20/30" gives {10.5, 20.0, 30.0}.
		// StringTokenizer skips empty tokens, so "10//20" gives two sizes. An empty value leaves
		// columnSizes null, not a zero-length array.
		StringTokenizer tokenizer = new StringTokenizer(string, "/");
		int n = tokenizer.countTokens();
		this.columnSizes = n > 0 ? new double[n] : null;
		for (int i = 0; i < n; ++i) {
			this.columnSizes[i] = StringUtils.toDouble((Object) tokenizer.nextToken());
		}
		this.items = null;
	}

	/**
	 * Creates a new area element with the given translations.
	 * 
	 * @param pageId       the element identifier.
	 * @param columnCount  the second value passed to the element.
	 * @param translations the translations to assign to the element.
	 * @return the new element.
	 */
	final AbstractElement createPage(int pageId, int columnCount, TranslationSet translations) {
		AreaElement zone = new AreaElement(pageId, null, columnCount);
		((AbstractElement) zone).nameTranslation = translations;
		return zone;
	}

	/** The map's name, as the map tree shows it. */
	public String toString() {
		return name;
	}

	/**
	 * Sets the group identifier and marks the section as modified, if it changed.
	 */
	public final void setGroupId(int fld) {
		// The flag is set only when the value actually differs, so writing the same value back
		// keeps the record unmodified.
		if (this.groupId != fld) {
			this.groupId = fld;
			changed = true;
		}
	}

	/**
	 * Sets if the section is released.
	 */
	public final void setReleased(boolean fld) {
		if (this.released != fld) {
			this.released = fld;
			changed = true;
		}
	}

	public final void setColumnCount(int fld) {
		if (fld != this.columnCount) {
			this.columnCount = fld;
			changed = true;
		}
	}

	/**
	 * Return the area element at the given index.
	 */
	public final AreaElement itemAt(int n) {
		// Throws ClassCastException if the element at that index is not an AreaElement.
		return (AreaElement) super.getChild(n);
	}

	/**
	 * The number of transitions of this grid section.
	 */
	public final int getItemCount() {
		// An empty list is always held as null, never as a zero-length array. The constructors and
		// removeItem keep to this.
		return this.items == null ? 0 : this.items.length;
	}

	/**
	 * Appends the given transition to the item list.
	 *
	 * @param obj The transition to add; <code>null</code> is ignored.
	 */
	public final void addItem(Transition obj) {
		// The array grows by one copy per call. Duplicates are not checked, so the same transition
		// can be added twice.
		if (obj != null) {
			int n = this.getItemCount();
			if (n == 0) {
				this.items = new Transition[] { obj };
			} else {
				Transition[] newItems = new Transition[n + 1];
				System.arraycopy(this.items, 0, newItems, 0, n);
				newItems[n] = obj;
				this.items = newItems;
			}
			changed = true;
		}
	}

	/**
	 * Removes the given Transition object from the link list.
	 *
	 * @param obj The item to remove.
	 */
	public final void removeItem(Transition obj) {
		int index = this.getItemCount();
		for (int i = 0; i < index; ++i) {
			// Entries are never null because addItem rejects null. A null argument therefore
			// matches nothing. Only the first equal entry is removed.
			if (!this.items[i].equals(obj))
				continue;
			int n = i;
			int length = this.getItemCount();
			if (n <= -1 || n >= length)
				break;
			// Removing the last transition goes back to null to keep the empty-list rule.
			if (length == 1) {
				this.items = null;
			} else {
				Transition[] newItems = new Transition[length - 1];
				// Example: with length 4 and n 1, items[0] is kept and items[2..3] move to
				// positions 1..2.
				System.arraycopy(this.items, 0, newItems, 0, n);
				System.arraycopy(this.items, n + 1, newItems, n, length - n - 1);
				this.items = newItems;
			}
			changed = true;
			break;
		}
	}

	/**
	 * Searches the linked transitions list for an object with the given attributes.
	 *
	 * @param source  The source object.
	 * @param target  The target object.
	 * @param pos     The position at the source.
	 * @param pos2    The position at the target.
	 * @return The found item or <code>null</code>.
	 */
	public final Transition findItem(Labeled source, Labeled target, int pos, int pos2) {
		Transition obj = null;
		int rights = this.getItemCount();
		for (int i = 0; i < rights; ++i) {
			Transition right;
			// Matches by reference identity, not equals(). The first match wins.
			if (source != (right = this.items[i]).fromActivity
					|| target != right.toActivity
					|| pos != right.fromPosition
					|| pos2 != right.toPosition)
				continue;
			obj = this.items[i];
			break;
		}
		return obj;
	}

	public final int getColumnSizeCount() {
		return this.columnSizes == null ? 0 : this.columnSizes.length;
	}

	public final void resizeColumnSizes(int columnCount) {
		// Previous sizes are discarded and every new entry is 0.0. A count of 0 or less gives
		// null. columnCount is left unchanged.
		this.columnSizes = columnCount > 0 ? new double[columnCount] : null;
		changed = true;
	}

	/**
	 * Sets the size of the given column.
	 */
	public final void setColumnSize(int n, double fld) {
		// columnSizes must be non-null and n within its range; otherwise an exception is thrown.
		if (!StringUtils.isNearlyEqual(this.columnSizes[n], fld)) {
			this.columnSizes[n] = fld;
			changed = true;
		}
	}

	public final boolean hasChanges() {
		// The section counts as modified if it or any transition is. The loop stops at the first
		// modified transition.
		boolean isModified = super.hasChanges();
		if (!isModified) {
			int n = this.getItemCount();
			for (int i = 0; i < n && !(isModified = this.items[i].isModified()); ++i) {
			}
		}
		return isModified;
	}

	public final void resetChanged() {
		super.resetChanged();
		int n = this.getItemCount();
		for (int i = 0; i < n; ++i) {
			this.items[i].resetChanged(false);
		}
	}

	/**
	 * Returns the object depending on the given keys.
	 *
	 * @param id      The identifier to search for.
	 * @param kind    The type of entity to search for.
	 * @return The transition with the given identifier for kind <code>2</code>,
	 *         otherwise the result of the superclass.
	 */
	public final Object findElement(int id, int kind) {
		Transition right;
		Transition left = null;
		// Only kind 2 is searched here, by sequenceId. It returns null if nothing matches.
		if (kind == 2) {
			int n = this.getItemCount();
			for (int i = 0; i < n; ++i) {
				if ((right = this.items[i]).sequenceId != id)
					continue;
				left = this.items[i];
				break;
			}
		} else {
			return super.findElement(id, kind);
		}
		return left;
	}

	/**
	 * The lookup for the grouped rows the map's stores read: groups 0 and 1 give the area with the
	 * id (its translations and its shapes), 2 the shape sequence, 3 the area sequence and 4 the
	 * region with the id.
	 */
	public final Object getValue(int id, int group) {
		switch (group) {
		case 0:
		case 1:
			return getChildById(id);
		case 2:
			return findElement(id, 2);
		case 3:
			return super.findElement(id, 2);
		case 4:
			return super.findElement(id, 3);
		default:
			return null;
		}
	}
}
