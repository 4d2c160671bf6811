package unnamed;

/**
 * The listener object of the document mask's root (XML id KXMLListenerDocumentMask in
 * diaDocumentMask.xml): it is created with the mask and the display options of the main window and
 * shared through the mask's root; release() drops both when the mask is destroyed.
 */
public final class EditFieldListener implements ActionHandler2 {

    private ComponentNode mask;

    private ProcessSettings options;

    public EditFieldListener(ComponentNode mask, ProcessSettings options) {
        this.mask = mask;
        this.options = options;
    }

    public final void release() {
        mask = null;
        options = null;
    }
}
