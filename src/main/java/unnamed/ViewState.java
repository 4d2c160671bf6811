package unnamed;

/**
 * The view state of a process window: whether it has the new (extended) layout, with one more
 * header row, and the view bits the settings give its columns.
 */
public final class ViewState {

    /** Whether the window uses the new layout (three header rows instead of two). */
    public final boolean extended;

    private final ProcessSettings settings;

    public ViewState(boolean extended, ProcessSettings settings) {
        this.extended = extended;
        this.settings = settings;
    }

    /**
     * @return the view bits of the columns from the settings (see ProcessSettings.viewFlags)
     */
    public final int getViewBits(Session2 session) {
        return settings.viewFlags(session);
    }
}
