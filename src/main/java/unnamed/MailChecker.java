/*
 * Checks the mail address field "DlMail00" of a dialog when action 1 is dispatched. A blank
 * address passes; otherwise MailSettingsChecker.sendMail with the stored session decides. Any
 * other action, a null dialog or a missing field returns true.
 */
package unnamed;

/**
 * Checks the mail address field of a dialog for action 1.
 */
public final class MailChecker implements InputHandler {
    private Session2 session;

    public MailChecker(Session2 session) {
        super();
        this.session = session;
    }

    public final void reset() {
        this.session = null;
    }

    public final boolean dispatch(int action, ComponentNode dialog) {
        ComponentNode source = dialog == null || action != 1 ? null : dialog.findByKey("DlMail00");
        if(source!=null)
        {
            if (action == 1)
            {
                source.isValid();
                String addr = StringUtils.toStringOrEmpty(source.getValue());
                return StringUtils.isBlank(addr) || MailSettingsChecker.sendMail(dialog, addr, false, session);
            }
        }
        return true;
    }
}
