/*
 * Holds one entry of process id, user, email, comment, date and deleted flag that can be built
 * from properties and written back as an XML element with the same attribute names. The properties
 * constructor rejects entries without a usable process id or user.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

public final class ReleaseEntry extends CloneableBase implements Persistable {
    public int processId;
    final String user;
    public final String email;
    public String comment;
    public long date;
    final boolean userDeleted;

	public ReleaseEntry(int procId, String user, String email, long date, boolean userDeleted, String comment) {
		super();
        this.processId = procId;
        this.user = user;
        this.email = email;
        this.comment = comment;
        this.date = date;
        this.userDeleted = userDeleted;
	}

	ReleaseEntry(Properties settings) throws InstantiationException {
		super();
        this.processId = StringUtils.toInt((Object) settings.getProperty("processid"));
        
		// A process id below zero stops construction; a blank user does the same below.
		if(this.processId < 0) {
			throw new InstantiationException("Missing process-id for release-entry!");
		}
        
		this.user = settings.getProperty("user");
        
		if(StringUtils.isBlank(this.user)) {
			throw new InstantiationException("Missing user for additional release-entry!");
		}
        
		this.email = settings.getProperty("email");
		this.comment = settings.getProperty("comment");
		this.date = StringUtils.toMillis((Object) settings.getProperty("date"), false);
		this.userDeleted = StringUtils.toBoolean(settings.getProperty("userdeleted"));
	}
    
    public final int getKind() {
        return -1;
    }
    
    public final String toString() {
        // The user name alone stands for the entry in text output.
        return this.user;
    }

    /**
     * Writes the entry as a "ReleaseUser" element with the attributes the properties constructor
     * reads. With clip, empty values are left out.
     */
    public final void writeXml(PrintWriter w, int indent, boolean clip) {
        StringUtils.writeTabs(w, indent);
        w.print("<ReleaseUser processid=\"");
        w.print(processId);
        w.print("\" user=\"");
        w.print(StringUtils.escapeHtml(user));
        // With clip, a null email or comment, a zero date and a false deleted flag are left out,
        // while processid and user are always written. Example: clip with only processid 7 and a
        // user set writes just those two attributes.
        if (!clip || email != null) {
            w.print("\" email=\"");
            w.print(StringUtils.escapeHtml(email == null ? "" : email));
        }
        if (!clip || comment != null) {
            w.print("\" comment=\"");
            w.print(StringUtils.escapeHtml(comment == null ? "" : comment));
        }
        if (!clip || date != 0) {
            w.print("\" date=\"");
            w.print(StringUtils.formatDate(date, false));
        }
        if (!clip || userDeleted) {
            w.print("\" userdeleted=\"");
            w.print(userDeleted);
        }
        // Each attribute opens by closing the previous value's quote, so this final quote closes
        // the last one and ends the empty element.
        w.println("\"/>");
    }
}
