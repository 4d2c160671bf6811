/*
 * Handles button commands for a dialog form. The close and OK commands close the document window
 * that shows the form. The save and create commands validate the form through its process module
 * view and store the record read from it. The record then gets the returned id and the form
 * switches from create mode to save mode. release drops both references, after which every event
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DialogButtonListener implements ActionListener, ActionHandler2 {
    private ComponentNode form;
    private AppContext page;

    public DialogButtonListener(ComponentNode form, AppContext page) {
        this.page = page;
        this.form = form;
    }

    /**
     * Method implementation from ActionListener
     */
    public final void actionPerformed(ActionEvent ev) {
        String act = (form != null && ev != null) ? ev.getActionCommand() : null;

        // The form's process module must be a ResourceManagerView; otherwise save and create do
        // nothing.
        Object prcMod = act == null ? null : form.findByValue(ParamKey.processModule);
        ResourceManagerView form_view = (prcMod instanceof ResourceManagerView) ? (ResourceManagerView) prcMod : null;
        LocalizedEntity obj;
        if ("DlEnd00".equals(act) ||
            "DbOk00".equals(act)) {
            DialogWindow[] docs = page.getNodesAt(21);
            int count = docs == null ? 0 : docs.length;
            // Only the first kind-10 DocumentPanel showing this exact form is closed.
            for (int docIndex = 0; docIndex < count; docIndex++) {
                if (docs[docIndex] instanceof DocumentPanel) {
                    DocumentPanel doc = (DocumentPanel) docs[docIndex];
                    if (doc.kind == 10) {
                        if (doc.document == form) {
                            page.closeFrame(doc, true);
                            break;
                        }
                    }
                }
            }
        } else if ("M2Save00".equals(act) || "DbCreat00".equals(act)) {
            obj = null;

            if (form_view != null && form_view.validateResource(form)) {
                obj = ResourceManagerView.readDialogResource(form, form, page.getStrings(), true);
            }
            if (obj != null) {
                try {
                    // The first value of the store result becomes the record's new id.
                    int newId = StringUtils.toInt(page.getStrings().replaceRecord(10, obj).firstValue());

                    // Objekt und Node-Id als neu setzen
                    obj.id = newId;
                    // The view is told 2 for a newly created record and 0 for a save.
                    form_view.onNodeChanged(obj, "DbCreat00".equals(act) ? 2 : 0);

                    // Operationen anpassen
                    form.setChildState("DbCreat00", false);
                    // After the first store the form offers only saving, and the button row
                    // "_R300" is laid out again for the changed buttons.
                    form.setChildState("M2Save00", true);

                    // Dialog neu aufbauen (Layout anpassen)
                    ComponentNode buttons = form.findByKey("_R300");
                    buttons.doLayout();
                } catch (ServiceException se) {
                    // A failed store shows all server messages in one error dialog and leaves the
                    // form's buttons unchanged.
                    XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(se.messages));
                }
            }
        }
    }

    /**
     * Method implementation from ActionHandler2
     */
    public final void release() {
        form = null;
        page = null;
    }
}
