package unnamed;

/**
 * The mail settings (sender, recipient, enabled), as the mail-settings dialog edits them and the
 * mail store checks them: without a recipient only the sender's host is tested. GlobalStore keeps
 * the report parameters in the same record (title in sender, subtitle in recipient, the colour
 * flag in enabled). It has no row id of its own.
 */
public final class Report extends CloneableBase implements Persistable {

    public boolean enabled;
    public String sender;
    public String recipient;

    public Report(boolean enabled, String sender, String recipient) {
        this.enabled = enabled;
        this.sender = sender;
        this.recipient = recipient;
    }

    public final int getKind() {
        return -1;
    }
}
