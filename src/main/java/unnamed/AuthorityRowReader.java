package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Base of the mail template stores. Maps a template row to a ScheduledMail and loads the
 * template's recipients through the MailRecipientDao. The select list of readColumn is: 1 the
 * kind (1 for a target date template, 0 for a user action template), 2 the id, 3 fIsActive, 4 and
 * 5 the action type id and text, 6 the monitoring object, 7 fPeriodCount, 8 and 9 the period id
 * and text, 10 the period long text, 11 and 12 the sender variable id and text, 13 fSubject,
 * 14 and 15 the created text flag and text, 16 and 17 the editable text flag and text,
 * 18 fIsCreateTask.
 */
public abstract class AuthorityRowReader extends AbstractDbObjectStore {

    /** Maps the recipient rows; their column 1 holds the template id. */
    private final MailRecipientDao recipients;

    protected AuthorityRowReader(LanguageSettings settings, MailRecipientDao recipients) {
        super(settings);
        this.recipients = recipients;
    }

    /**
     * Returns the query for the recipients of one template, with the recipient columns 2 to 7 in
     * the order MailRecipientDao reads.
     */
    protected abstract String getQueryFor(int id);

    public Object mapRow(DatabaseConnection connection, ResultSet rs, boolean first, boolean second, boolean third) throws SQLException {
        ScheduledMail mail = new ScheduledMail(rs.getInt(1) == 0);
        mail.mailId = rs.getInt(2);
        mail.active = rs.getInt(3) == 1;
        mail.setActionType(rs.getInt(4), readString(rs, 5, false));
        mail.monitoringObject = rs.getInt(6);
        mail.periodCount = rs.getInt(7);
        mail.setPeriod(rs.getInt(8), readString(rs, 9, false));
        mail.person = new Participant(readString(rs, 12, false), null, 0, null, rs.getInt(11), -1, false);
        mail.subject = readString(rs, 13, false);
        mail.createdTextActive = rs.getInt(14) == 1;
        mail.createdText = readString(rs, 15, false);
        mail.editableTextActive = rs.getInt(16) == 1;
        mail.editableText = readString(rs, 17, false);
        mail.task = rs.getInt(18) == 1;
        return mail;
    }

    /**
     * Reads the template and adds its recipients.
     */
    public Result getObjectFor(DatabaseConnection connection, int objectId, int languageId) {
        Result result = super.getObjectFor(connection, objectId, languageId);
        if (!result.hasMessages() && result.data instanceof ScheduledMail) {
            Result rows = connection.executeQueryWithMode(getQueryFor(objectId), recipients, false, false, false);
            if (rows.hasMessages())
                return rows;
            Vector<?> list = rows.getRows();
            for (int i = 0, n = list == null ? 0 : list.size(); i < n; i++)
                ((ScheduledMail)result.data).addParameter((Participant)list.elementAt(i));
        }
        return result;
    }

    /**
     * Reads the recipients of the listed templates with the specified query, whose column 1 is
     * the template id, and adds each to its template.
     */
    protected final Result loadRecords(DatabaseConnection connection, ChildList templates, String query, boolean createLocks) {
        RowObjectMapper mapper = new RowObjectMapper() {
            public Object mapRow(DatabaseConnection c, ResultSet rs, boolean first, boolean second, boolean third) throws SQLException {
                return new IndexedRow(rs.getInt(1), recipients.mapRow(c, rs, first, second, third));
            }
        };
        Result result = connection.executeQueryWithMode(query, mapper, false, false, createLocks);
        if (!result.hasMessages())
            forEachGroup(result, templates, 0);
        return result;
    }

    protected void onVisitPair(Object set, Object value, int setIndex, int itemIndex) {
        ((ScheduledMail)set).addParameter((Participant)value);
    }
}
