package unnamed;

/**
 * Receives change, iconify and remove notifications for a DialogWindow.
 */
public interface WindowActivationListener {

    public void onChanged(DialogWindow model, boolean activate);

    public void onIconified(DialogWindow model);

    public void onRemoved(DialogWindow model);
}
