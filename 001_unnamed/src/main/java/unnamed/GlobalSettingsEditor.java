package unnamed;

/**
 * Edits the settings of the whole installation (menu M2GlIni00): the settings dialog with the
 * pages of the given options; OK writes the settings and the main window applies them.
 */
public final class GlobalSettingsEditor {

    /**
     * Shows the dialog over the main window. Returns true when it was confirmed and the settings
     * were written.
     */
    public final boolean edit(ExtensionOptions options, AppContext context) throws ServiceException {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaExtension.xml");
        boolean confirmed = false;
        if (dialog != null) {
            confirmed = dialog.handleEvent(context.getProject(), options) == 1;
            dialog.destroy();
            if (confirmed) {
                Settings.save();
                context.closeWindow();
            }
        }
        return confirmed;
    }
}
