package unnamed;

import java.util.Properties;

/**
 * Identifier with associated color.
 *
 */
public final class ColoredItem extends LocalizedEntity implements Counter
{
	public int color ;

	/** Creates a new {@code ColoredItem}. */
	public ColoredItem(int id, String identifier, String value,
					   String description, boolean active,
					   boolean setAsParameter, int color)
	{
		// setAsParameter is not passed on; the entity is always created with false.
		super(id, identifier, value, description, active, false) ;
		this.color = color ;
	}
	
	ColoredItem(Properties props) throws InstantiationException
	{
		super(props) ;
		// A missing or unreadable color falls back to 0.
		color = StringUtils.toInt((Object) props.getProperty("color"), 0) ;
	}

	/** Returns the color value. */
	public final int getCount() { return color ; }

	/** Sets the color value. */
	public final void setCount(int newColor) { this.color = newColor ; }
}
