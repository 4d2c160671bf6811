package unnamed;

/**
 * Declares a set of methods to read and assign certain attributes of an
 * object.
 */
public interface Editable
{
	/**
	 * Retrieves the count of this object.
	 * @see #setCount(int)
	 */
	public int getCount();

	/**
	 * Retrieves the title of this object.
	 */
	public String getTitle();

	/**
	 * Retrieves the name of this object.
	 */
	public String getName();

	/**
	 * Retrieves the description of this object.
	 */
	public String getDescription();

	/**
	 * Assigns the count of this object.
	 * @see #getCount()
	 */
	public void setCount(int count);

	/**
	 * Assigns the title of this object.
	 */
	public void setTitle(String title);

	/**
	 * Assigns the name of this object.
	 */
	public void setName(String name);

	/**
	 * Assigns the description of this object.
	 */
	public void setDescription(String description);

	/**
	 * Determines whether this object is marked; forms give its field a red border.
	 */
	public boolean isMarked();
}
