/*
 * Stores mail templates that hang off target date types of a monitoring object, each with a list
 * of recipients. getSpecificData loads all templates of one monitoring object through readColumn
 * and then attaches their recipients with loadRecords. Saving a ScheduledMail inserts an initial
 * template row when the mail has no id yet, writes every template field and rewrites all
 * recipients, all in one transaction. Deleting removes the recipients and then the template, also
 * in one transaction. getObject, lockObject and checkLockedObject lock and inspect tMailTemplate
 * rows.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class MailTemplateDao extends AuthorityRowReader
{
   // PUBLIC METHODS

   // CONSTRUCTOR

   public MailTemplateDao(final LanguageSettings settings, final MailRecipientDao recipientDao)
   {
      super(settings, recipientDao);
   }

   // ACCESSING

   public Result getObject(final DatabaseConnection connection, final int languageId, final int id, final String userName, final String user, final boolean directHandle)
   {
      Result result;

      if (directHandle) {
         // The template is read only after a successful lock, and the user value from the lock
         // result is copied onto the new read result.
         result = lockRowById(connection, "tMailTemplate", id, user, false, false);
         if (!result.hasMessages()) {
            final String db = result.user;
            result = getObjectFor(connection, id, languageId);
            result.user = db;
         }
      }
      else {
         result = getObjectFor(connection, id, languageId);
      }

      return result;
   }

   /**
    * Returns the query for the recipients of a given mail template.
    */
   protected String getQueryFor(final int id)
   {
      // The columns are in the order that MailRecipientDao.mapRow reads them, so column 1 (fID) is
      // skipped there.
      return "SELECT fID,fName,fMailAddress,fParticipant_ID,fUser,fVariable_ID,fAddressBook_ID"
            +" FROM tMailTemplateRecipient WHERE fMailTemplate_ID="+id;
   }

   /**
    * Loads the mail templates of a monitoring object ordered by target date type and period,
    * together with their recipients.
    *
    * @param  connection   an explicit database connection
    * @param  range        the language id and the monitoring object id
    * @param  createLocks  passed on when the recipients are loaded
    *
    * @return  a {@code Result} object with the mail templates or error messages
    */
   public Result getSpecificData(final DatabaseConnection connection, final String[] range, final boolean createLocks)
   {
      Result result;

      // range[0] is turned into a language id and range[1] is the monitoring object id; a null or
      // shorter range fails with a parameter message.
      if (range != null && range.length > 1) {
         final int monitoringObjectId = StringUtils.toInt((Object)range[1]);
         // The monitoring object id is passed negated, which switches readColumn to its monitoring
         // object filter; e.g. range[1] "42" becomes -42 and yields
         // tTargetDateType.fMonitoringObject_ID=42. Rows come sorted by target date type text,
         // then period, then period count.
         result = connection.executeQueryWithMode(readColumn(super.getColumnIndex(range[0]), -monitoringObjectId)
            +" ORDER BY tTargetDateType_T.fShortText,tMailTemplate.fPeriod_ID,tMailTemplate.fPeriodCount",
            this, false, true, false);
         if (!result.hasMessages()) {
            // The recipient query selects tMailTemplate.fID first, so each recipient row names its
            // template; the columns after it are in the order MailRecipientDao.mapRow reads them.
            final ChildList objectList = new ChildList(result.getRowsArray());

            result = loadRecords(connection, objectList, "SELECT tMailTemplate.fID,tMailTemplateRecipient.fName,tMailTemplateRecipient.fMailAddress,tMailTemplateRecipient.fParticipant_ID,tMailTemplateRecipient.fUser,tMailTemplateRecipient.fVariable_ID,tMailTemplateRecipient.fAddressBook_ID"
               +" FROM tTargetDateType,tMailTemplate,tMailTemplateRecipient WHERE tTargetDateType.fMonitoringObject_ID="+monitoringObjectId
               +" AND tTargetDateType.fID=tMailTemplate.fTargetDateType_ID"
               +" AND tMailTemplate.fID=tMailTemplateRecipient.fMailTemplate_ID", createLocks);

            if (!result.hasMessages()) {
               // On success the result carries the template list instead of the recipient rows.
               result.data = objectList;
            }
         }
      }
      else {
         result = failWithCode("X6Param01");
      }

      return result;
   }

   /**
    * A negative id selects all templates of the monitoring object with the negated id.
    */
   protected String readColumn(final int languageId, final int id)
   {
      // Column 1 is the constant 1. Target date type, period and sender variable texts are each
      // joined for the same language, so a template missing any of these translations is not
      // returned.
      return "SELECT 1,tMailTemplate.fID,tMailTemplate.fIsActive,tMailTemplate.fTargetDateType_ID,tTargetDateType_T.fShortText,"
            +"tTargetDateType.fMonitoringObject_ID,"
            +"tMailTemplate.fPeriodCount,tMailTemplate.fPeriod_ID,tPeriod_T.fShortText,tPeriod_T.fLongText,"
            +"tMailTemplate.fSenderVariable_ID,tVariable_T.fShortText,tMailTemplate.fSubject,"
            +"tMailTemplate.fIsCreatedTextActive,tMailTemplate.fCreatedText,tMailTemplate.fIsEditableTextActive,tMailTemplate.fEditableText,"
            +"tMailTemplate.fIsCreateTask"
         +" FROM tMailTemplate,tTargetDateType,tTargetDateType_T,tPeriod_T,tVariable_T WHERE "
            +(id < 0?("tTargetDateType.fMonitoringObject_ID="+(-id)):("tMailTemplate.fID="+id))
            +" AND tMailTemplate.fTargetDateType_ID=tTargetDateType.fID"
            +" AND tTargetDateType.fID=tTargetDateType_T.fID"
            +" AND tTargetDateType_T.fLanguage_ID="+languageId
            +" AND tMailTemplate.fPeriod_ID=tPeriod_T.fID"
            +" AND tPeriod_T.fLanguage_ID="+languageId
            +" AND tMailTemplate.fSenderVariable_ID=tVariable_T.fID"
            +" AND tVariable_T.fLanguage_ID="+languageId;
   }

   public Result lockObject(final DatabaseConnection connection, final int elementId, final String accessKey, final boolean forDelete, final boolean fake)
   {
      return lockRowById(connection, "tMailTemplate", elementId, accessKey, forDelete, fake);
   }

   public Result checkLockedObject(final DatabaseConnection connection, final int elementId, final String accessKey)
   {
      return getLockInfo(connection, "tMailTemplate", elementId, accessKey, false);
   }

   public Result deleteObject(final DatabaseConnection connection, final int elementId, final String accessKey)
   {
      Result result;

      // Recipients are deleted before their template inside one transaction, so a failure in
      // either statement leaves both in place.
      synchronized (this) {
         connection.setAutoCommit(false);

         result = connection.execute2("DELETE FROM tMailTemplateRecipient WHERE fMailTemplate_ID="+elementId, true);

         if (!result.hasMessages()) {
            result = connection.execute2("DELETE FROM tMailTemplate WHERE fID="+elementId, true);
         }

         if (result.hasMessages()) {
            connection.rollback();
         }
         else {
            connection.commit();
         }

         connection.setAutoCommit(true);
      }

      return result;
   }

   /**
    * Saves a {@code ScheduledMail} together with its recipients in one transaction; other
    * elements are saved by the superclass.
    */
   public Result saveObject(final DatabaseConnection connection, final Persistable element)
   {
      Result result;

      if (element instanceof ScheduledMail) {
         final ScheduledMail mail = (ScheduledMail)element;
         int mailId = mail.mailId;

         synchronized (this) {
            connection.setAutoCommit(false);

            // A mailId below 1 marks a new template; the row is inserted with fixed initial
            // values, and its new id is taken from result.data.
            if (mailId < 1) {
               // the row has to exist before it is updated below
               result = runStatement(connection, "tMailTemplate", "INSERT"
                  +" INTO tMailTemplate (fIsActive,fIsCreateTask,fPeriodCount,fPeriod_ID,fTargetDateType_ID,"
                  +"fIsCreatedTextActive,fIsEditableTextActive,fSenderVariable_ID,fID)"
                  +" VALUES (0,0,0,0,0,0,0,15,?)");
               if (!result.hasMessages()) {
                  mailId = StringUtils.toInt(result.data);
               }
            }
            else {
               // all recipients are deleted and inserted again
               result = connection.execute2("DELETE FROM tMailTemplateRecipient"
                  +" WHERE fMailTemplate_ID="+mailId, false);
            }

            // The update runs for new and existing templates alike and writes every field, so the
            // initial insert values are replaced.
            if (!result.hasMessages()) {
               final Participant person = mail.person;
               final String stUpdate = "UPDATE tMailTemplate SET"
                  +" fIsActive=?,fPeriodCount=?,fPeriod_ID=?,fTargetDateType_ID=?,fSubject=?,"
                  +"fIsCreatedTextActive=?,fCreatedText=?,fIsEditableTextActive=?,fEditableText=?,"
                  +"fSenderVariable_ID=?,fIsCreateTask=?"
                  +" WHERE fID=?";
               PreparedStatement update = null;
   
               try {
                  update = connection.prepareStatement(stUpdate);
                  // Boolean flags are stored as byte 1 or 0.
                  update.setByte(1, mail.active?(byte)1:(byte)0);
                  update.setInt(2, mail.periodCount);
                  update.setInt(3, mail.periodId);
                  // mail.actionType is written into fTargetDateType_ID.
                  update.setInt(4, mail.actionType);

                  setTextParam(update, mail.subject, 5);

                  update.setByte(6, mail.createdTextActive?(byte)1:(byte)0);
                  setTextParam(update, mail.createdText, 7);
                  update.setByte(8, mail.editableTextActive?(byte)1:(byte)0);
                  setTextParam(update, mail.editableText, 9);

                  // A negative sender variable means the id is parsed from the name after its
                  // first character; e.g. a name whose remaining text is 27 stores 27.
                  update.setInt(10, (person.variable<0)?StringUtils.toInt(
                     (Object)person.name.substring(1)):person.variable);

                  update.setByte(11, mail.task?(byte)1:(byte)0);

                  update.setInt(12, mailId);

                  result = connection.executeUpdateStatement(update, stUpdate, true);
               }
               catch (SQLException sqlException) {
                  result = DatabaseConnection.errorResult(0L, stUpdate, sqlException);
               }
   
               result = closeStatement(update, result);
            }

            // Recipients are inserted only when the mail has any; with none, an existing template
            // keeps no recipients after the delete above.
            if (!result.hasMessages() && mail.getParameterCount() > 0) {
               PreparedStatement statement = null;
               final String setMailRecipient = "INSERT INTO"
                  +" tMailTemplateRecipient (fID,fMailTemplate_ID,fParticipant_ID,fUser,fName,fMailAddress,fVariable_ID,fAddressBook_ID)"
                  +" VALUES (?,?,?,?,?,?,?,?)";

               try {
                  statement = connection.prepareStatement(setMailRecipient);
                  // The template id is the same for every recipient row, while parameters 3 to 8
                  // are reset for each one.
                  statement.setInt(2, mailId);

                  Participant participant;

                  for (int i = 0; i < mail.getParameterCount(); i++) {
                     participant = mail.getParameter(i);

                     statement.setInt(3, participant.participantId);
                     setStringParam(statement, participant.userName, 4);
                     // A recipient given by a variable above 0 is stored without name and address.
                     setStringParam(statement, (participant.variable > 0)?null:participant.name, 5);
                     setStringParam(statement, (participant.variable > 0)?null:participant.email, 6);
                     setIntParam(statement, participant.variable, 7);
                     setIntParam(statement, participant.addressBookId, 8);

                     // The first insert starts with no earlier result and later ones pass the
                     // previous result on; the loop stops at the first failure.
                     result = executeStatement(connection, "tMailTemplateRecipient",
                        statement, setMailRecipient, (i == 0)?null:result);
                     if (result.hasMessages()) {
                        break;
                     }
                  }
               }
               catch (SQLException sqlException) {
                  result = DatabaseConnection.errorResult(0L, setMailRecipient, sqlException);
               }
               result = closeStatement(statement, result);
            }

            // A rollback also removes a template row inserted earlier in this call, so a failed
            // save of a new mail leaves no row behind.
            if (result.hasMessages()) {
               connection.rollback();
            }
            else {
               connection.commit();
            }

            // Auto-commit is switched back on whichever way the transaction ended.
            connection.setAutoCommit(true);
         }
      }
      else {
         // Any other element is saved by the superclass.
         result = super.saveObject(connection, element);
      }

      return result;
   }

   // SPECIALIZATIONS

   protected String getEntityName()
   {
      return "MailTemplate";
   }
}
