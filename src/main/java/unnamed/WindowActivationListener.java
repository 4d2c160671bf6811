package unnamed;

/**
 * Receives change, add and remove notifications for a DialogWindow.
 */
public interface WindowActivationListener {

    public void onChanged(DialogWindow model, boolean isNew);

    public void onAdded(DialogWindow model);

    public void onRemoved(DialogWindow model);
}
