/*
 * Sends a mail report through a Session2 and turns service failures into dialogs. For command 1,
 * dispatch checks the entered recipient with a first saveRecord call. It then hands off to
 * sendMail, which passes the recipient along only for a plain success and otherwise sends with a
 * null recipient. Severity codes on ServiceException decide between an error dialog and a
 * yes/no/cancel question.
 */
package unnamed;

/**
 * Handles the sending of a mail message.
 */
public final class MailSettingsChecker implements InputHandler
   {
      private Session2 sender;


      /**
       * Sends a mail message. The recipient entered in <CODE>view</CODE> is
       * only passed along if <CODE>showFailure</CODE> is <CODE>true</CODE> and
       * a subject is given. Returns <CODE>false</CODE> if the sending was
       * denied or cancelled.
       */
      public static boolean sendMail(ComponentNode view, String subject, boolean showFailure, Session2 sender)
         {
            // The recipient node is looked up only when showFailure is true and the subject is not
            // blank; otherwise the report carries a null recipient.
            ComponentNode recipientNode = !showFailure || StringUtils.isBlank(subject) ?
                                          null : view.findByKey("DlMailS00");

            boolean ok = true;
            if (recipientNode != null)
               recipientNode.validateTree();

            try
               {
                  sender.saveRecord(55, new Report(
                        true, (recipientNode == null ? null : StringUtils.toTrimmedString(recipientNode.getValue())), subject));
               }
            catch (ServiceException e)
               {
                  // Severity 11 always fails after showing an error. Any other severity asks the
                  // user, and only an answer of 3 makes the result false.
                  if (e.severity == 11)
                     {
                        XmlDialogs.showError(view, "DtError05", StringUtils.joinWithBr(e.messages));
                        ok = false;
                     }
                  else if (XmlDialogs.askYesNoCancel(view, (e.severity == 1 ?
                        "DtMailE04" : "DtError00"), StringUtils.joinWithBr(e.messages)+
                        Resources.getString("DlMailE02"), false) == 3)
                     ok = false;
               }

            return ok;
         }

      /** Configures this MailSettingsChecker to dispatch reports. */
      public MailSettingsChecker(Session2 sender)
         {
            this.sender = sender;
         }

      public final void reset()
         {
            // Clears the session; dispatch needs a session set to reach saveRecord.
            sender = null;
         }

      public final boolean dispatch(int command, ComponentNode view)
         {
            boolean ok = true;
            int send = 1;
            // Any command other than 1, or a null view, does nothing and returns true.
            if (command == 1 && view != null)
               {
                  ComponentNode subjectNode = view.findByKey("DlMailS01");
                  ComponentNode recipientNode = view.findByKey("DlMailS00");
                  subjectNode.validateTree();
                  recipientNode.validateTree();

                  String recipient;
                  if (StringUtils.isBlank(recipient = StringUtils.toTrimmedString(recipientNode.getValue())))
                     {
                        XmlDialogs.showInformation(view, "DtMailE03", Resources.getString("DlMailE03"));
                        send = -1;
                     }
                  else
                     {
                        try
                           {
                              // send is 1 when this check succeeds, 0 when the user answers 2 to
                              // the failure question, and -1 for a blank recipient or any other
                              // answer.
                              sender.saveRecord(55, new Report(true, recipient, null));
                           }
                        catch (ServiceException e)
                           {
                              send = XmlDialogs.askYesNoCancel(view, (e.severity == 1 ? "DtMailE00" :
                                 "DtError05"), StringUtils.joinWithBr(e.messages)+Resources.getString("DlMailE02"),
                                 false) == 2 ? 0 : -1;
                           }
                     }

                  String subject = StringUtils.toTrimmedString(subjectNode.getValue());
                  // A failed check that the user accepts still sends without a recipient, and
                  // confirms with a message on success; -1 returns false without sending.
                  if (send == 1)
                     ok = sendMail(view, subject, true, sender);
                  else if (send == 0 && (ok = sendMail(view, subject, false, sender)))
                     XmlDialogs.showInformation(view, "DtMail04", Resources.getString("DlMail06"));
                  else
                     ok = false;
               }

            return ok;
         }
   }
