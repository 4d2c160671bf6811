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
        this.time = logonMillis(logon);
        this.account = (clientName != null) ? clientName : StringUtils.toStringOrEmpty(clientIp);
    }

    /**
     * The logon day (milliseconds, GMT) plus the time of day of the "HH:mm:ss" text that follows
     * it; without a time text, the leading number alone.
     */
    private static long logonMillis(String text) {
        final int colon = (text == null) ? -1 : text.indexOf(':');
        if (colon < 2) {
            return leadingNumber(text);
        }
        final String[] parts = text.substring(colon - 2).split(":");
        long seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + ((i < parts.length) ? leadingNumber(parts[i]) : 0);
        }
        return leadingNumber(text.substring(0, colon - 2)) + seconds * 1000L;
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
