package unnamed;

/**
 * The listener object of the inspection mask (XML id KXMLListenerInspectionMask): it is created
 * with the mask and the session and shared through the mask's root; release() drops both when the
 * mask is destroyed.
 */
public final class FieldChangeListener implements ActionHandler2 {

    private ComponentNode mask;

    private Session2 session;

    public FieldChangeListener(ComponentNode mask, Session2 session) {
        this.mask = mask;
        this.session = session;
    }

    public final void release() {
        mask = null;
        session = null;
    }
}
