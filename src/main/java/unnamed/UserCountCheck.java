package unnamed;

/**
 * Base of the stores whose changes may raise the number of users: holds the licensed user limits
 * and checks the user count against them.
 */
public abstract class UserCountCheck extends AbstractDbObjectStore {

    /** The licensed number of users. */
    protected final int maxUsers;

    /** The second licensed limit, kept for the subclasses. */
    protected final int maxOtherUsers;

    /** Reserved counts, kept for the subclasses. */
    protected final int usedUsers, usedOtherUsers;

    protected UserCountCheck(LanguageSettings settings, int maxUsers, int maxOtherUsers, int usedUsers, int usedOtherUsers) {
        super(settings);
        this.maxUsers = maxUsers;
        this.maxOtherUsers = maxOtherUsers;
        this.usedUsers = usedUsers;
        this.usedOtherUsers = usedOtherUsers;
    }

    /**
     * Counts the users. A count above the licensed number gives a failure with limitMessage, a
     * failed count query a failure with errorMessage.
     */
    protected final Result checkAccess(DatabaseConnection connection, String limitMessage, String errorMessage) {
        Result result = connection.queryWithCount("SELECT COUNT(*) FROM tUser");
        if (result.hasMessages()) {
            assignColumn(result, errorMessage);
            result.type = 21;
        } else if (StringUtils.toInt(result.data) > maxUsers) {
            result.data = null;
            assignColumn(result, limitMessage);
            result.addMessageWithFirstArg(String.valueOf(maxUsers));
            result.type = 11;
        } else
            result.data = null;
        return result;
    }
}
