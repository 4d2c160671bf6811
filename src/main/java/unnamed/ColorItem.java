/*
 * Localized entity that carries one integer color, read and written through the Counter accessors;
 * the properties constructor reads it from the "color" entry and uses 0 when that entry is absent
 * or unparsable.
 */
package unnamed;

import java.util.Properties;

public final class ColorItem extends LocalizedEntity
	implements Counter
{
	public ColorItem(int id, String key, String name, String description, boolean enabled, boolean visible, int color)
	{
		super(id, key, name, description, enabled, false);
		this.color = color;
	}
	
	ColorItem(Properties properties) throws InstantiationException
	{
		super(properties);
		color = StringUtils.toInt((Object) properties.getProperty("color"), 0);
	}
	
	public final int getCount()
	{
		return color;
	}

	public final void setCount(int color)
	{
		this.color = color;
	}
	
	public int color;
}
