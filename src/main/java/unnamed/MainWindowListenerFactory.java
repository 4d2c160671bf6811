/*
 * Maps a listener-type name to a new listener instance on each call; menu, link and toolbar-combo
 * listeners receive the EventHandler, the others the ComponentNode they serve.
 */
package unnamed;

/**
 * Build GUI event listeners by their configured names.
 */
public class MainWindowListenerFactory extends CommonListenerFactory {
	
	
	private final EventHandler context;


	public MainWindowListenerFactory(EventHandler context) {
		this.context = context;
	}


	public Object create(String stdPrefix, ComponentNode node) throws ClassNotFoundException {
		Object javaObject;
		// Comparing from the constant means a null name reaches the superclass instead of failing
		// here; matching is exact and case-sensitive.
		if ("FileChooser".equals(stdPrefix)) {
			javaObject = new ProcessFileChooserAction(node);
		} else if ("KMenuActionListener".equals(stdPrefix)) {
			javaObject = new MenuListener(context);
		} else if ("KXMLListenerDirectory".equals(stdPrefix)) {
			javaObject = new DirectoryPicker(node);
		} else if ("KXMLListenerExport".equals(stdPrefix)) {
			javaObject = new ExportAction(node);
		} else if ("KXMLListenerExportGraphic".equals(stdPrefix)) {
			javaObject = new ZoomActionListener(node);
		} else if ("KXMLListenerIni".equals(stdPrefix)) {
			javaObject = new FileActionHandler(node);
		} else if ("KXMLListenerLink".equals(stdPrefix)) {
			javaObject = new SupportMailLinkListener(context);
		} else if ("KXMLListenerThreadStop".equals(stdPrefix)) {
			javaObject = new CancelButtonListener(node);
		} else if ("KXMLListenerToolbarCombo".equals(stdPrefix)) {
			javaObject = new PanelSwitchListener(node, context);
		} else {
			// Unmatched names are delegated to the CommonListenerFactory mapping.
			javaObject = super.create(stdPrefix, node);
		}
		return javaObject;
	}

}
