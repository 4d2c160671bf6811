package unnamed;

/**
 * Gives the Exchange address source the login of the current user: the stored one, one edited in
 * the Exchange login dialog, and storing it again.
 */
public interface NodeCursor {

    /**
     * The stored login of the current user, or null when it could not be read.
     */
    public Profile current();

    /**
     * Shows the login in the Exchange login dialog; returns the edited login, or null when the
     * dialog was cancelled.
     */
    public Profile editExchangeLogin(Profile profile);

    /**
     * Stores the login in the settings; null stores nothing.
     */
    public void saveExchangeSettings(Profile profile);
}
