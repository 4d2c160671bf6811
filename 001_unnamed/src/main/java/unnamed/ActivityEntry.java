package unnamed;

/**
 * A user who is logged on (whose user row holds a current lock), as LockedUserLoader reads it and
 * the options dialog lists it: name, logon time and the client it works from.
 */
public final class ActivityEntry extends CloneableBase implements Persistable {

    /** ID of the user */
    public final int id;

    /** logon name of the user */
    public final String name;

    /** logon time in milliseconds, 0 if unknown */
    public final long time;

    /** the logon as read: the time number followed by the logon time text */
    public final String logon;

    /** the client the user works from: its name, else its address */
    public final String account;

    public ActivityEntry(int id, String name, String logon, String clientIp, String clientName) {
        this.id = id;
        this.name = name;
        this.logon = logon;
        this.time = leadingNumber(logon);
        this.account = (clientName != null) ? clientName : StringUtils.toStringOrEmpty(clientIp);
    }

    /** the digits at the start of the text as a number; 0 without digits */
    private static long leadingNumber(String text) {
        int end = 0;
        final int length = (text == null) ? 0 : text.length();
        while ((end < length) && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return (end == 0) ? 0 : StringUtils.toLong(text.substring(0, end));
    }

    public int getKind() {
        return this.id;
    }

    public String toString() {
        return this.name;
    }
}
