/*
 * Handles the two invitation commands: it reads audit data from the context, takes a scheduled
 * mail from session group 7 or 8, makes the audit data its owner, expands it and asks the user to
 * confirm sending. Parse and service errors show the DtError05 dialog, and release() stops further
 * handling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

public final class InvitationActionListener implements ActionListener, ActionHandler2 {
   private AppContext form;
   private ComponentNode context;

   public InvitationActionListener(ComponentNode context, AppContext form) {
      this.form = form;
      this.context = context;
   }

   /**
    * Only DbInvit00 and DbInvit01 are handled. After release() the null fields make every event a
    * no-op.
    */
   public final void actionPerformed(ActionEvent a) {
      String cmd;
      if (this.context != null && a != null && this.form != null) {
         cmd = a.getActionCommand();
      } else {
         cmd = null;
      }

      if (cmd != null && ("DbInvit00".equals(cmd) || "DbInvit01".equals(cmd))) {

         Session2 session = this.form.getStrings();

         try {
            AuditData owner = MaskForms.readAuditData(this.context, true);
            ScheduledMail sample = null;
            // The mail is fetched only when the session confirms and status code 15 is positive;
            // otherwise sample stays null and nothing is sent.
            if (session.confirm(true, true) && session.getStatusCode(15) > 0) {
               // DbInvit00 uses group 7 and DbInvit01 uses group 8.
               sample = session.getGroup2("DbInvit00".equals(cmd) ? 7 : 8);
            }

            // A missing or inactive mail is skipped without any message.
            if (sample != null && sample.active) {
               sample.setOwner(owner);
               sample.expandAll(session, this.form, (ChildList)null);
               MailFormController sender = new MailFormController(sample, null, this.context, session, false);
               sender.confirmSend(this.context);
            }
         } catch (ParseException e) {
            XmlDialogs.showError(this.context, "DtError05", e.getMessage());
         } catch (ServiceException e) {
            // All messages of the service error are joined into one dialog text.
            XmlDialogs.showError(this.context, "DtError05", StringUtils.joinWithBr(e.messages));
         }

      }
   }

   /**
    * Drops the references so later events are ignored.
    */
   public final void release() {
      this.form = null;
      this.context = null;
   }
}
