package unnamed;

/**
 * A column of a table. It holds no cells itself: the cells sit in the rows (FontSetList) and are
 * found there by this column's id.
 */
public final class TableColumn2 extends TableLine {

	/**
	 * @param id the unique id, at least 1
	 */
	public TableColumn2(int id) {
		super(id);
	}
}
