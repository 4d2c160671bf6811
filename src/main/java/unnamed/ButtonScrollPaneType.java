package unnamed;

import java.awt.Component;

/** Datenobjekt-Typendefinition für Schaltflächenscrollfelder.
 * @see ButtonScrollPane */
public final class ButtonScrollPaneType extends ScrollPaneComponent {
	//******************************
	// Implementation of abstract superclass-Methods
	//******************************

	/** Erzeugt eine neue <b>{@link ButtonScrollPane}</b>-Instanz.
	 * @return das neue Objekt */
	public final Component createComponent(ComponentNode dataNode) {
		// Each call returns a new ButtonScrollPane instance.
		return new NoBorderScrollPane();
	}

	public final String getComponentClassName() {
		return "ButtonScrollPane";
	}

	/**
	 * The superclass name returns the same value as the component class name.
	 */
	public final String getSuperClassName() {
		return "ButtonScrollPane";
	}
}
