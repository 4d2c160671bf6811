/*
 * Draws each list entry with an icon chosen by the entry's type and flags, and gives cache keys a
 * foreground colour based on their visible flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class UserListCellRenderer extends DefaultListCellRenderer
{

	public UserListCellRenderer()
	{
	}

	public final Component getListCellRendererComponent(JList jlist, Object obj, int i, boolean flag, boolean flag1)
	{
		Component component = super.getListCellRendererComponent(jlist, obj, i, flag, flag1);
		String s = null;
		Color color = null;
		if(obj instanceof UserOrGroupKey)
		{
			UserOrGroupKey namedkey = (UserOrGroupKey)obj;
			s = namedkey.flag ? "kern/process/resources/icon_user" : "kern/process/resources/icon_usergroup";
		} else
		if(obj instanceof CacheKey)
		{
			CacheKey cachekey = (CacheKey)obj;
			s = cachekey.flagged ? "kern/process/resources/icon_usergroup" : "kern/process/resources/icon_user";
			// A visible cache key is grey whether or not it is selected; otherwise it uses the
			// selection colour when selected and black when not.
			color = cachekey.visible ? Color.lightGray : flag ? jlist.getSelectionForeground() : Color.black;
		} else
		if(obj instanceof TableDefinition)
			s = "kern/process/resources/icon_user";
		else
		if(obj instanceof ListItemNode)
			s = "kern/process/resources/icon_usergroup";
		if(!jlist.isEnabled())
			super.setEnabled(flag);
		// When no type matches, the icon is cleared, since the one renderer instance is reused for
		// every cell.
		super.setIcon(s != null ? IconLoader.loadIcon(s) : null);
		super.setForeground(color != null ? color : flag ? jlist.getSelectionForeground() : jlist.getForeground());
		return component;
	}
}
