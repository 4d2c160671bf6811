package unnamed;

import java.awt.Component;

/**
 * Factory für Instanzen von {@link KJTableComponent}
 */
public final class KJTableExtFactory extends TableComponentFactory
{
	public KJTableExtFactory()
	{
		super();
	}

	/**
	 * Konstruiert ein KJTableExt Objekt mit den entsprechenden Attributen
	 */
	public Component createComponent(ComponentNode attributes)
	{
		// The attributes are not used at creation time. applyAppearance transfers them to the
		// component afterwards.
		return new TooltipTable();
	}

	public String getComponentClassName()
	{
		return "KJTableExt";
	}

	public String getSuperClassName()
	{
		return "KJTableExt";
	}

	/**
	 * Uebertraegt die Attribute auf die erzeugte Komponente
	 */
	@Override
	public boolean applyAppearance(Component component,
		ComponentNode attributes)
	{
		boolean resultCode;

		// Eigentlichen Factory-Aufruf starten.
		resultCode=super.applyAppearance(component,attributes);

		// Falls alles ok, den Tooltip-Modus aus dem Attribut uebernehmen.
		if(resultCode)
		{
			final String tooltip=attributes
				.getAttribute(PropertyKey.extendedToolTipText);
			// If the attribute is absent, richTooltips keeps its current value. Components that
			// are not KJTableComponent are left alone. The base result is returned unchanged.
			if(tooltip != null)
			{
				if(component instanceof TooltipTable)
				{
					final TooltipTable table=(TooltipTable)component;
					table.richTooltips=StringUtils.toBoolean(tooltip);
				}
			}
		}

		return resultCode;
	}
}
