package unnamed;

/**
 * Source of named categories and their option groups. getEntries2 takes a category number, while
 * size counts serials, so the two ranges differ. Every access may fail with
 * IllegalAccessException.
 */
public interface ResourceSource {
	/**
	 * Close this source
	 * 
	 * @throws IllegalAccessException On close problems
	 */
	public void close() throws IllegalAccessException;

	/**
	 * Get a list of available names for the categories in this source.
	 * 
	 * @throws IllegalAccessException On access problems
	 */
	public String[] listNames() throws IllegalAccessException;

	/**
	 * Get the entries belonging to a category number
	 * 
	 * @param index For the category
	 * @throws IllegalAccessException On access problems
	 */
	public OptionGroup[] getEntries2(int index) throws IllegalAccessException;

	/**
	 * Find the categories belonging to a serial
	 * 
	 * @throws IllegalAccessException On access problems
	 */
	public String[] findNames(String serial) throws IllegalAccessException;

	/**
	 * Get the number of serials
	 */
	public int size();

	/**
	 * Get whether this source is available.
	 * 
	 * @return If all the serials are available
	 * @throws IllegalAccessException On access problems
	 */
	public boolean isAvailable() throws IllegalAccessException;

	/**
	 * Get whether this source is loaded.
	 * 
	 * @return If all the serials are loaded
	 * @throws IllegalAccessException On access problems
	 */
	public boolean isLoaded() throws IllegalAccessException;
}
