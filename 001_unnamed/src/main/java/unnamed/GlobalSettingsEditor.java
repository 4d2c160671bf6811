package unnamed;

/**
 * Edits the settings of the whole installation (menu M2GlIni00). The dialog is DiagramOptionsSync's
 * (diaGlobalProperties.xml, settings record 16) with the pages of the given options; OK writes the
 * record and the main window applies the settings.
 */
public final class GlobalSettingsEditor {

    /**
     * Shows the dialog over the main window. Returns true when it was confirmed and the settings
     * were written.
     */
    public final boolean edit(ExtensionOptions options, AppContext context) throws ServiceException {
        return new DiagramOptionsSync().synchronizeOptions(options, context);
    }
}
