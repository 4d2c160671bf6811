/*
 * Reads, locks, saves and deletes user action mail templates and the recipient rows that belong to
 * each template. Each query is built as SQL text and run on the passed connection with this store
 * as the row reader. buildQuery is the shared select for template columns joined with the user
 * action text and the sender variable text of one language; readColumn, getObject and
 * getSpecificData supply only its WHERE condition. Saving and deleting run in a block synchronized
 * on this store with auto-commit off, commit when the result carries no messages, roll back
 * otherwise, and then switch auto-commit back on.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Reads and writes the user action mail templates and their recipients.
 */
public final class UserActionMailTemplateStore extends AuthorityRowReader {
  /** Constructor */
  public UserActionMailTemplateStore(LanguageSettings param, MailRecipientDao service) {
    super(param, service);
  }
  
  /**
   * The condition must itself join the template to tUserAction and tUserAction_T; only the
   * language filters and the sender variable join are appended here. The constant 0 and NULL
   * columns fill fixed positions of the selected row.
   */
  private static String buildQuery(int lang, String cond) {
    StringBuffer buff = new StringBuffer();
    buff.append("SELECT 0,tUserActionMailTemplate.fID,tUserActionMailTemplate.fIsActive,tUserAction.fID,tUserAction_T.fShortText,tUserAction.fMonitoringObject_ID,");
    buff.append("0,0,NULL,NULL,tVariable_T.fID,tVariable_T.fShortText,tUserActionMailTemplate.fSubject,tUserActionMailTemplate.fIsCreatedTextActive,tUserActionMailTemplate.fCreatedText,tUserActionMailTemplate.fIsEditableTextActive,");
    buff.append("tUserActionMailTemplate.fEditableText,0");
    buff.append(" FROM tUserActionMailTemplate,tUserAction,tUserAction_T,tVariable_T WHERE ");
    buff.append(cond);
    buff.append(" AND tUserAction_T.fLanguage_ID=");
    buff.append(lang);
    buff.append(" AND tUserActionMailTemplate.fSenderVariable_ID=tVariable_T.fID");
    buff.append(" AND tVariable_T.fLanguage_ID=");
    buff.append(lang);
    return buff.toString();
  }

  /** Builds the query loading the recipients of a template */
  protected final String getQueryFor(int id) {
    // Selects the recipients of one template, with the id appended as a plain number.
    StringBuffer buff = new StringBuffer();
    buff.append("SELECT fID,fName,fMailAddress,fParticipant_ID,fUser,fVariable_ID,fAddressBook_ID FROM tUAMailTemplateRecipient WHERE fUserActionMailTemplate_ID=");
    buff.append(id);
    return buff.toString();
  }

  /** Builds the query loading a single template */
  protected final String readColumn(int lang, int id) {
    // Condition for a single template by its own id, plus the two joins that buildQuery leaves to
    // its caller.
    StringBuffer buff = new StringBuffer();
    buff.append("tUserActionMailTemplate.fID=");
    buff.append(id);
    buff.append(" AND tUserActionMailTemplate.fUserAction_ID=tUserAction.fID");
    buff.append(" AND tUserAction.fID=tUserAction_T.fID");
    return buildQuery(lang, buff.toString());
  }

  /** Gets the name of this data sort */
  protected final String getEntityName() {
    return "UserActionMailTemplate";
  }

  public final Result lockObject(DatabaseConnection conn, int epoch, String user, boolean limit, boolean ignoreMissing) {
    // Delegates to the base row lock on tUserActionMailTemplate with the given epoch and user.
    return super.lockRowById(conn, "tUserActionMailTemplate", epoch, user, limit, ignoreMissing);
  }

  // Loads a template by its id or, if given, by the id of its user action
  public final Result getObject(DatabaseConnection conn, int lang, int epoch, String id, String user, boolean limit) {
    Result result;
    // Without an id the template is loaded by epoch through the base class; with limit it is
    // locked first.
    if (id == null) {
      if (limit) {
        // The template is loaded only when locking gave no messages; otherwise the failed lock
        // result is returned.
        if (!(result = super.lockRowById(conn, "tUserActionMailTemplate", epoch, user, false, false)).hasMessages()) {
          // Keep the user of the lock result on the loaded template
          Result lorder = result;
          result = super.getObjectFor(conn, epoch, lang);
          result.user = lorder.user;
        }
      } else
        result = super.getObjectFor(conn, epoch, lang);
    } else {
      // The id is read as a user action id, and template, user action and its text are all matched
      // on that same number, so the result is the template of that action.
      int permId = StringUtils.toInt((Object) id);
      StringBuffer buff = new StringBuffer();
      buff.append("tUserActionMailTemplate.fUserAction_ID=");
      buff.append(permId);
      buff.append(" AND tUserAction.fID=");
      buff.append(permId);
      buff.append(" AND tUserAction_T.fID=");
      buff.append(permId);
      result = conn.executeQueryWithMode(buildQuery(lang, buff.toString()), this, true, true, false);
    }
    return result;
  }

  // Loads all templates of a monitoring object together with their recipients
  public final Result getSpecificData(DatabaseConnection conn, String[] ids, boolean permanent) {
    Result lorder;
    // ids[0] yields the language through getColumnIndex and ids[1] the monitoring object id; with
    // fewer than two entries a parameter error result is returned.
    if (ids != null && ids.length > 1) {
      int s = StringUtils.toInt((Object) ids[1]);
      int lang = super.getColumnIndex(ids[0]);
      StringBuffer qu = new StringBuffer();
      qu.append("tUserAction.fMonitoringObject_ID=");
      qu.append(s);
      qu.append(" AND tUserAction.fID=tUserActionMailTemplate.fUserAction_ID");
      qu.append(" AND tUserAction.fID=tUserAction_T.fID");
      lorder = conn.executeQueryWithMode(buildQuery(lang, qu.toString())
          + " ORDER BY tUserAction_T.fShortText", this,
          false, true, false);
      if (!lorder.hasMessages()) {
        // Determine the data list
        ChildList charts = new ChildList(lorder.getRowsArray());

        // Loads the recipients of the templates
        StringBuffer buff = new StringBuffer();
        // Each recipient row begins with the id of its template, selected for all templates of the
        // same monitoring object.
        buff.append("SELECT tUserActionMailTemplate.fID,tUAMailTemplateRecipient.fName,tUAMailTemplateRecipient.fMailAddress,tUAMailTemplateRecipient.fParticipant_ID,tUAMailTemplateRecipient.fUser,tUAMailTemplateRecipient.fVariable_ID,tUAMailTemplateRecipient.fAddressBook_ID FROM tUserAction,tUserActionMailTemplate,tUAMailTemplateRecipient WHERE tUserAction.fMonitoringObject_ID=");
        buff.append(s);
        buff.append(" AND tUserAction.fID=tUserActionMailTemplate.fUserAction_ID");
        buff.append(" AND tUserActionMailTemplate.fID=");
        buff.append("tUAMailTemplateRecipient.fUserActionMailTemplate_ID");
        lorder = super.loadRecords(conn, charts, buff.toString(), permanent);
        // The template list becomes the result data only when the recipients loaded without
        // messages.
        if (!lorder.hasMessages())
          lorder.data = charts;
      }
    } else
      lorder = super.failWithCode("X6Param01");
    return lorder;
  }

  /** Saves the passed model. */
  public final Result saveObject(DatabaseConnection cnt, Persistable objs) {
    Result lord;
    // Only ScheduledMail is written here; any other model goes to the base class.
    if (objs instanceof ScheduledMail) {
      PreparedStatement stmt;
      ScheduledMail sc = (ScheduledMail) objs;
      int key = sc.mailId;
      synchronized (this) {
        cnt.setAutoCommit(false);
        // A key below 1 means a new template: a row with default values is inserted and its key
        // taken from the result data, and the UPDATE below writes the real values. For an existing
        // key the old recipients are deleted, so all current ones are inserted afresh afterwards.
        if (key < 1) {
          // Generate new primary key for record
          if (!(lord = super.runStatement(cnt, "tUserActionMailTemplate", "INSERT INTO " + "tUserActionMailTemplate"
            + " (fIsActive,fUserAction_ID,fIsCreatedTextActive,fIsEditableTextActive,fSenderVariable_ID,fID)"
            + " VALUES (0,0,0,0,10,?)"
          )).hasMessages())
            key = StringUtils.toInt(lord.data);
        } else {
          // Remove previous recipients
          lord = cnt.execute2("DELETE FROM tUAMailTemplateRecipient WHERE fUserActionMailTemplate_ID=" + key, false);
        }
        // Write field values in the corresponding fields of their records
        if (!lord.hasMessages()) {
          Participant sb = sc.person;
          String qu = "UPDATE " + "tUserActionMailTemplate"
            + " SET fIsActive=?"
            + ",fUserAction_ID=?"
            + ",fSubject=?"
            + ",fIsCreatedTextActive=?"
            + ",fCreatedText=?"
            + ",fIsEditableTextActive=?"
            + ",fEditableText=?"
            + ",fSenderVariable_ID=?"
            + " WHERE fID=?";
          stmt = null;
          try {
            stmt = cnt.prepareStatement(qu);
            stmt.setByte(1, sc.active ? (byte) 1 : 0);
            stmt.setInt(2, sc.actionType);
            setTextParam(stmt, sc.subject, 3);
            stmt.setByte(4, sc.createdTextActive ? (byte) 1 : 0);
            setTextParam(stmt, sc.createdText, 5);
            stmt.setByte(6, sc.editableTextActive ? (byte) 1 : 0);
            setTextParam(stmt, sc.editableText, 7);
            // A negative variable means the sender id is read from the name after its first
            // character, e.g. a name "V12" gives 12.
            stmt.setInt(8, sb.variable < 0 ? StringUtils.toInt((Object) sb.name.substring(1)) : sb.variable);
            stmt.setInt(9, key);
            lord = cnt.executeUpdateStatement(stmt, qu, true);
          } catch (SQLException exc) {
            lord = DatabaseConnection.errorResult(0L, qu, exc);
          }
          // Closes the statement after success or failure, combined with the current result.
          lord = closeStatement(stmt, lord);
        }
        // Insert the recipients
        if (!lord.hasMessages() && sc.getParameterCount() > 0) {
          String qu = "INSERT INTO tUAMailTemplateRecipient (fID,fUserActionMailTemplate_ID,fParticipant_ID,fUser,fName,fMailAddress,fVariable_ID,fAddressBook_ID) VALUES (?,?,?,?,?,?,?,?)";
          stmt = null;
          try {
            stmt = cnt.prepareStatement(qu);
            // The template key is the same for every recipient and is set once before the loop.
            stmt.setInt(2, key);
            for (int i = 0; i < sc.getParameterCount(); i++) {
              Participant recipient = sc.getParameter(i);
              stmt.setInt(3, recipient.participantId);
              setStringParam(stmt, recipient.userName, 4);
              // A recipient with a variable above 0 stores no name or mail address, only the
              // variable id.
              setStringParam(stmt, recipient.variable > 0 ? null : recipient.name, 5);
              setStringParam(stmt, recipient.variable > 0 ? null : recipient.email, 6);
              setIntParam(stmt, recipient.variable, 7);
              setIntParam(stmt, recipient.addressBookId, 8);
              // The first insert starts with no earlier result; the loop stops at the first result
              // carrying messages.
              lord = executeStatement(cnt, "tUAMailTemplateRecipient", stmt, qu, i == 0 ? null : lord);
              if (lord.hasMessages())
                break;
            }
          } catch (SQLException exc) {
            lord = DatabaseConnection.errorResult(0L, qu, exc);
          }
          lord = closeStatement(stmt, lord);
        }
        // Rollback undoes the insert or delete, the update and the recipient inserts together.
        if (lord.hasMessages())
          cnt.rollback();
        else
          cnt.commit();
        cnt.setAutoCommit(true);
      }
    } else
      lord = super.saveObject(cnt, objs);
    return lord;
  }

  public final Result checkLockedObject(DatabaseConnection conn, int t, String identifier) {
    // Returns lock information on the template row for the given id.
    return super.getLockInfo(conn, "tUserActionMailTemplate", t, identifier, false);
  }

  /**
   * Deletes the template with the given id together with its recipients.
   */
  public final Result deleteObject(DatabaseConnection g, int period, String axt) {
    Result k;
    synchronized (this) {
      g.setAutoCommit(false);
      // Recipients are deleted before their template, and the template row only when that first
      // delete gave no messages; period holds the template id.
      if (!(k = g.execute2("DELETE FROM tUAMailTemplateRecipient WHERE fUserActionMailTemplate_ID=" + period, true)).hasMessages())
        k = g.execute2("DELETE FROM tUserActionMailTemplate WHERE fID=" + period, true);
      if (k.hasMessages())
        g.rollback();
      else
        g.commit();
      g.setAutoCommit(true);
    }
    return k;
  }
}
