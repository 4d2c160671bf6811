package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Anpassung der angezeigten Eintraege der Prozess-Liste: zeigt je
 * Eintragstyp und Status ein passendes Icon.
 */
public final class FavoriteListCellRenderer extends DefaultListCellRenderer
{
	// Marker, der gesetzt wird, wenn der Tabelleneintrag ausgesucht ist.
	private final transient int backgroundMode;

	/**
	 * Konstruktor
	 */
	public FavoriteListCellRenderer(ProcessSettings configuration)
	{
		super();
		// Without a configuration the mode is 0, and selected rows keep their default background.
		backgroundMode=configuration==null ? 0 : configuration.selectionMark;
	}

	/**
	 * Zeichnet das zum Eintrag passende Icon zum Item-Typ mit dem Anzeigetext
	 * in den Baum.
	 * 
	 * @param list Liste mit Eintraegen der Baumdarstellung
	 * @param value Objekt mit den Eintrag-Daten
	 * @param index Zeile, wo sich der Eintrag befindet
	 * @param isSelected gibt an, ob der Eintrag ausgewaehlt ist
	 * @param cellHasFocus gibt an, ob der Eintrag den Fokus besitzt
	 * @return Darstellungskomponente welche in der Liste gezeichnet wird
	 */
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus)
	{
		Component component=super.getListCellRendererComponent(list,value,index,
			isSelected,cellHasFocus);

		// This must follow the super call, which sets the colours. It only affects selected rows
		// while the list lacks focus: mode 1 paints light grey, mode 2 uses the list background,
		// and other modes change nothing.
		if(list!=null && !list.hasFocus() && isSelected)
		{
			if(backgroundMode == 1)
			{
				super.setBackground(new Color(230,230,230));
			}
			else if(backgroundMode == 2)
			{
				super.setBackground(list.getBackground());
			}
		}

		boolean setIcon=true;

		if(value instanceof ListEntry)
		{
			String iconName=null;
			final ListEntry item=(ListEntry)value;

			// The top entry gets the core process icon. That is objectId 1 for typeCode 1 and
			// objectId 0 for every other type. Example: typeCode 2 with objectId 0 matches, but
			// typeCode 1 with objectId 0 does not.
			if(item.objectId==((item.typeCode==1) ? 1 : 0))
			{
				iconName="kern/process/resources/icon_kernprocess16";
			}
			else
			{
				// Type codes 1/11, 2/12, 3/13 and 4/14 share icons. A negative objectId marks a
				// group, and states outside 1 to 4 get the plain icon.
				switch(item.typeCode)
				{
					case 1:
					case 11:
					{
						if(item.objectId<0)
						{
							iconName="kern/process/resources/icon_processgroup_closed";
						}
						else if(item.state ==1)
						{
							iconName="kern/process/resources/icon_process_released";
						}
						else if(item.state == 2)
						{
							iconName="kern/process/resources/icon_process_created";
						}
						else if(item.state ==3)
						{
							iconName="kern/process/resources/icon_process_changed";
						}
						else if(item.state ==4)
						{
							iconName="kern/process/resources/icon_process_archived";
						}
						else
						{
							iconName="kern/process/resources/icon_process";
						}
						break;
					}

					case 2:
					case 12:
						if(item.objectId<0)
						{
							iconName="kern/process/resources/icon_documentgroup";
						}
						else if(item.state ==1)
						{
							iconName="kern/process/resources/icon_document_released";
						}
						else if(item.state ==2)
						{
							iconName="kern/process/resources/icon_document_created";
						}
						else if(item.state ==3)
						{
							iconName="kern/process/resources/icon_document_changed";
						}
						else if(item.state ==4)
						{
							iconName="kern/process/resources/icon_document_archived";
						}
						else
						{
							iconName="kern/process/resources/icon_document";
						}
						break;

					case 3:
					case 13:
						if(item.objectId<0)
						{
							// Clearing setIcon keeps the look-and-feel folder icon from being
							// overwritten below.
							super.setIcon(UIManager.getIcon("Tree.closedIcon"));
							setIcon=false;
						}
						else
						{
							iconName=item.state ==37 ? "kern/resources/webcompo"
								: "kern/process/resources/version";
						}
						break;

					case 4:
					case 14:
						if(item.objectId<0)
						{
							super.setIcon(UIManager.getIcon("Tree.closedIcon"));
							setIcon=false;
						}
						else
						{
							iconName="kern/process/resources/icon_processmap";
						}
						break;
				}
			}

			// An unknown typeCode leaves iconName null, so the icon from a previously rendered row
			// is cleared.
			if(setIcon)
			{
				super.setIcon((iconName==null) ? null : IconLoader
					.loadIcon(iconName));
			}
		}
		else
		{
			// Values that are not ProcessItem2 are rendered without an icon.
			super.setIcon(null);
		}
		return component;
	}
}
