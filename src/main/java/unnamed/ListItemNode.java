/*
 * Localized entity with a grid position (row, column and level) and an optional array of child
 * keys; setChildren allocates the slots and callers fill them.
 */
package unnamed;

public final class ListItemNode extends LocalizedEntity {

	public UserOrGroupKey children[];
	public int rowIndex, columnIndex, level;
	
	public ListItemNode(
		int id, String shortText, String longText, String location,
		boolean isVersioned, boolean isVisual,
		int rowIndex, String rowMeaning, int columnIndex, String columnMeaning,
		int level, String levelMeaning) {
		super(id, shortText, longText, location, isVersioned, isVisual);
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.level = level;
		children = null;
	}

	public final int getChildCount() {
		return children == null ? 0 : children.length;
	}

	public final UserOrGroupKey getChild(int index) {
		// With no array this returns null, but with an array an out-of-range index throws.
		return children == null ? null : children[index];
	}

	public final void setChildren(int n) {
		// Zero or a negative n leaves no array, so getChildCount returns 0.
		children = n > 0 ? new UserOrGroupKey[n] : null;
	}

}
