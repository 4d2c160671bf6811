package unnamed;

/**
 * This interface can be implemented by objects containing data for grid content.
 */
public interface GridSource {

	/**
	 * Returns the data result for the given column and row.
	 *
	 * @param column The index of the requested column.
	 * @param row    The index of the requested row.
	 */
	public Result getCell(int column, int row);

	/**
	 * Returns the data result for the given column and row.
	 *
	 * @param column The index of the requested column.
	 * @param row    The index of the requested row.
	 */
	public Result getCellOrDefault(int column, int row);

}
