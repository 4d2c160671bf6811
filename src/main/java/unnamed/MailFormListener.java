package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Listener of the mail form (the form of diaMailFormular.xml, and the mail part of the mail
 * template dialog): "DbAdd00" adds recipients through the add-recipient dialog, "DbDelet00"
 * removes one, "_MF101" and "_MF102" switch their texts on and off. As the form's verifier it
 * sends the mail on action 1: a mail dated today goes out at once, a later one is stored.
 */
public final class MailFormListener implements ActionListener, InputHandler, ActionHandler2 {

    private ComponentNode form;
    private AppContext context;

    public MailFormListener(ComponentNode form, AppContext context) {
        this.form = form;
        this.context = context;
    }

    private MailFormController controller() {
        Object c = form == null ? null : form.getRoot().getAttributeByKey(ParamKey.formular);
        return c instanceof MailFormController ? (MailFormController) c : null;
    }

    public final void actionPerformed(ActionEvent ev) {
        String cmd = ev == null || form == null || context == null ? null : ev.getActionCommand();
        MailFormController controller = controller();
        if (cmd == null || controller == null) {
            return;
        }
        ComponentNode root = form.getRoot();
        if ("DbAdd00".equals(cmd)) {
            addRecipients(root, controller);
        } else if ("DbDelet00".equals(cmd)) {
            int n = controller.model == null ? 0 : controller.model.getParameterCount();
            Participant[] recipients = new Participant[n];
            for (int i = 0; i < n; i++) {
                recipients[i] = controller.model.getParameter(i);
            }
            Object chosen = n == 0 ? null : JOptionPane.showInputDialog(root.getComponent2(),
                    Resources.getString("DlRecip03"), Resources.getString("DbDelet00"),
                    JOptionPane.QUESTION_MESSAGE, null, recipients, recipients[0]);
            if (chosen instanceof Participant) {
                controller.removeRecipient((Participant) chosen);
            }
        } else if ("_MF101".equals(cmd) || "_MF102".equals(cmd)) {
            ComponentNode box = root.findByKey(cmd);
            ComponentNode text = root.findByKey("_MF101".equals(cmd) ? "_MF021" : "_MF031");
            if (box != null && text != null) {
                box.isValid();
                text.setEnabled(StringUtils.toBoolean(box.getValue()));
            }
        }
    }

    /**
     * The add-recipient dialog, with the form's controller taking the recipients.
     */
    private void addRecipients(ComponentNode root, MailFormController controller) {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaAddRecipient.xml");
        dialog.setAttributeByKey(ParamKey.formular, controller);
        // the variables of a mail template, else the users first
        ComponentNode variables = root.findByKey("_MT014");
        Object markers = variables == null ? null : variables.getVecData();
        if (markers instanceof List) {
            dialog.findByKey("_RC012").setValueOrArray(markers);
        } else {
            dialog.removeChild("DlVaria00");
            dialog.removeChild("_RC012");
            dialog.setChildFlag("DlCon04", true);
            dialog.setChildState("_RC013", true);
            dialog.setChildAttribute("_RC013", PropertyKey.prefHeight, null);
        }
        Session2 session = context.getStrings();
        try {
            dialog.findByKey("_L002").setValueOrArray(session.getItem(22, false).getChildren());
        } catch (ServiceException e) {
            XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(e.messages));
        }
        ComponentNode typeNode = dialog.findByKey("DlType04");
        ResourceSource[] sources = typeNode == null ? null : ConnectorRegistry.getConnectors(context);
        if (sources != null) {
            try {
                RecipientController.populateRecipients(sources[0], dialog, -1);
                typeNode.setValues(sources);
                typeNode.setValueObject(sources[0]);
            } catch (IllegalAccessException e) {
                Logger2.getInstance().logThrowable(e, 3);
                XmlDialogs.showError(root, "DtError00", e.getMessage());
            }
        } else {
            // without an address book the address-book parts are left out
            dialog.removeChild("DlAddBo00");
            dialog.removeChild("_RC016");
        }
        dialog.handleEvent(root, null);
        Object source = dialog.getAttributeByKey(ParamKey.object);
        if (source instanceof ResourceSource) {
            try {
                ((ResourceSource) source).close();
            } catch (IllegalAccessException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
        }
        dialog.setAttributeByKey(ParamKey.formular, null);
        dialog.destroy();
    }

    /**
     * Action 1 sends the mail of the form; false (the form stays open) when it has no recipient
     * or the sending failed.
     */
    public final boolean dispatch(int action, ComponentNode dialog) {
        MailFormController controller = controller();
        if (action != 1 || controller == null || controller.model == null || context == null) {
            return true;
        }
        ScheduledMail mail = controller.model;
        controller.readForm();
        boolean any = false;
        for (int i = 0; i < mail.getParameterCount() && !any; i++) {
            Participant p = mail.getParameter(i);
            any = !p.additional && !StringUtils.isBlank(p.email);
        }
        if (!any) {
            XmlDialogs.showInformation(dialog, "DtInfo00", Resources.getString("DlRecip01"));
            return false;
        }
        Session2 session = context.getStrings();
        try {
            if (mail.person == null) {
                // the mail goes out in the name of the user logged on
                String login = session.getDescription();
                TableDefinition user = session.getIdentifier(login);
                mail.person = new Participant(login, user == null ? "" : StringUtils.toStringOrEmpty(user.header),
                        0, login, -1, -1, false);
            }
            session.replaceRecord(55, mail);
        } catch (ServiceException e) {
            XmlDialogs.showError(dialog, "DtMailE01", Resources.getString("DlMailE01") + StringUtils.joinWithBr(e.messages));
            return false;
        }
        return true;
    }

    public final void reset() {
    }

    public final void release() {
        form = null;
        context = null;
    }
}
