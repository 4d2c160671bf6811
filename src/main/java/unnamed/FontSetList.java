package unnamed;

import java.awt.Font;

/**
 * List of the <code>TextCell</code> objects belonging to one tab.
 *
 */
public final class FontSetList extends TableLine {
	/**
	 * <code>TextCell</code> array.
	 */
	TextCell[] fonts;

	/**
	 * Creates a new
	 * <code>FontSetList</code> with the given identifier.
	 *
	 * @param sequenceId The identifier of the tab.
	 */
	public FontSetList(int sequenceId) {
		super(sequenceId);
		// Starts as an empty array. reset() sets it to null, and getFontCount treats both as
		// empty.
		this.fonts = new TextCell[0];
	}

	/**
	 * Sets the flag on this tab and passes it on to all of its text cells.
	 * 
	 * @param fld the flag to set.
	 */
	public final void setResizable(boolean fld) {
		super.setResizable(fld);
		int length = this.getFontCount();
		for (int i = 0; i < length; ++i) {
			TextCell set;
			// Null entries are skipped here, while findFont, findOrCreateFont, removeFont and
			// getModel assume there are none.
			if ((set = this.fonts[i]) == null)
				continue;
			set.setVisible2(fld);
		}
	}

	/**
	 * Associates the given
	 * <code>TextCell</code> object to this
	 * <code>FontSetList</code>.
	 * <p>
	 * A cell belonging to another column is copied, and the copy is appended.
	 *
	 * @param cell <code>TextCell</code> object to insert.
	 */
	public final void addFont(TextCell cell) {
		if (cell != null) {
			// A cell from another column is not changed. A copy with this column identifier is
			// built and copyFrom fills in the rest.
			TextCell buffer = this.id == cell.column ? cell
					: new TextCell(this.id, cell.row, cell.font);
			if (buffer != cell) {
				buffer.copyFrom(cell);
			}
			int n;
			if ((n = this.getFontCount()) == 0) {
				this.fonts = new TextCell[] { buffer };
			} else {
				TextCell[] newFonts = new TextCell[n + 1];
				System.arraycopy(this.fonts, 0, newFonts, 0, n);
				newFonts[n] = buffer;
				this.fonts = newFonts;
			}
		}
	}

	/**
	 * Assigns a copy of the given array to this
	 * <code>FontSetList</code>.
	 *
	 * @param fonts <code>TextCell</code> objects array to assign to this
	 *              <code>FontSetList</code>.
	 * @exception CloneNotSupportedException declared for the copy.
	 */
	public final void setFonts(TextCell[] fonts) throws CloneNotSupportedException {
		// Shallow copy: the array is new but the cells are shared. A null argument throws
		// NullPointerException.
		this.fonts = (TextCell[]) fonts.clone();
	}

	/**
	 * Resets this tab and releases all references held by its text cells.
	 */
	final void reset() {
		// Each cell's layouts and children are disposed before the array is set to null.
		// Afterwards the list reports 0 fonts.
		super.reset();
		int n = this.getFontCount();
		for (int i = 0; i < n; ++i) {
			if (this.fonts[i] == null)
				continue;
			TextCell set;
			(set = this.fonts[i]).foregroundColor = null;
			set.backgroundColor = null;
			set.selectionColor = null;
			set.font = null;
			set.label = null;
			set.primaryText = null;
			set.secondaryText = null;
			set.pattern = null;
			if (set.primaryLayout != null) {
				set.primaryLayout.dispose();
				set.primaryLayout = null;
			}
			if (set.secondaryLayout != null) {
				set.secondaryLayout.dispose();
				set.secondaryLayout = null;
			}
			if (set.widget != null) {
				ComboField field;
				(field = set.widget).font = null;
				field.items = null;
				field.combo = null;
				field.changeListener = null;
				set.widget = null;
			}
			int m = set.children == null ? 0 : set.children.length;
			for (int j = 0; j < m; ++j) {
				set.children[j].release();
				set.children[j] = null;
			}
			set.children = null;
			this.fonts[i] = null;
		}
		this.fonts = null;
	}

	/**
	 * Returns the text cell for the passed row number. If it does not exist, a
	 * new one is created and added.
	 *
	 * @param row the row of the text cell to return.
	 * @param font The font for a newly created text cell.
	 * @return
	 * <code>TextCell</code> for passed row.
	 */
	final TextCell findOrCreateFont(int row, Font font) {
		TextCell found = null;
		int n = this.getFontCount();
		for (int i = 0; i < n; ++i) {
			TextCell buffer = this.fonts[i];
			if (buffer.row != row)
				continue;
			found = this.fonts[i];
			break;
		}
		if (found == null) {
			// The new cell already carries this column identifier, so addFont appends it without
			// copying.
			found = new TextCell(this.id, row, font);
			this.addFont(found);
		}
		return found;
	}

	/**
	 * Searches for a text cell specified by the the
	 * <code>row</code> parameter an removes it from this
	 * <code>FontSetList</code>.
	 *
	 * @param row the row to delete.
	 * @return
	 * <code>true</code>
	 *
	 * If the object was successfully removed.
	 */
	final boolean removeFont(int row) {
		TextCell cell;
		boolean done = false;
		int n = this.getFontCount();
		for (int i = 0; i < n; ++i) {
			if ((cell = this.fonts[i]).row != row)
				continue;
			// Only the first cell with that row is removed. Example: n 3, i 0 keeps fonts[1..2].
			// Removing the only cell leaves a zero-length array, not null.
			TextCell[] fonts2 = new TextCell[n - 1];
			System.arraycopy(this.fonts, 0, fonts2, 0, i);
			System.arraycopy(this.fonts, i + 1, fonts2, i, n - i - 1);
			this.fonts = fonts2;
			done = true;
			break;
		}
		return done;
	}

	/**
	 * Returns the number of fonts this
	 * <code>FontSetList</code> contains.
	 *
	 * @return A positive value >= 0.
	 */
	final int getFontCount() {
		return this.fonts == null ? 0 : this.fonts.length;
	}

	/**
	 * Finds the
	 * <code>TextCell</code> for the given row number and returns it.
	 *
	 * @param row The row number to search for.
	 * @return A reference to the found
	 * <code>TextCell</code> object, or
	 * <code>null</code>
	 * if no text cell for the given row number was found.
	 */
	public final TextCell findFont(int row) {
		TextCell found = null;
		int n = this.getFontCount();
		for (int i = 0; i < n; ++i) {
			TextCell buffer = this.fonts[i];
			if (buffer.row != row)
				continue;
			found = this.fonts[i];
			break;
		}
		return found;
	}

	/**
	 * Creates a new
	 * <code>FontSetList</code> and copies all information from this list to the new
	 * one.
	 *
	 * @return The copied Duplicable object.
	 */
	public final Duplicable getModel() {
		FontSetList dest = (FontSetList) super.getModel();
		int n = this.getFontCount();
		// Deep copy: each cell is duplicated through its own getModel.
		dest.fonts = new TextCell[n];
		for (int i = 0; i < n; ++i) {
			dest.fonts[i] = (TextCell) this.fonts[i].getModel();
		}
		return dest;
	}
}
