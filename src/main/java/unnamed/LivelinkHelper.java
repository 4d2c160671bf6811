package unnamed;

/**
 * The Livelink (document archive) group of the document dialog: the reference of a document in
 * the archive, shown in the group's field.
 */
public final class LivelinkHelper {

    private LivelinkHelper() {
    }

    /**
     * Shows the reference of a document in the group.
     *
     * @param group the group of the dialog, null when the dialog has none
     * @param translation the translations of the document (not used by the group)
     * @param reference the reference, null for none
     * @param lock the lock of the session (not used by the group)
     * @param session the session
     */
    public static void initGroup(ComponentNode group, TranslationSet translation, String reference,
            LockRequest lock, Session2 session) {
        if (group != null) {
            group.setStringValue(StringUtils.toStringOrEmpty(reference));
        }
    }

    /**
     * @param active whether the archive is used for the document
     * @return the reference entered in the group, null when none is or the archive is not used
     */
    public static String readGroup(ComponentNode group, TranslationSet translation, boolean active) {
        return group == null || !active ? null : StringUtils.toTrimmedString(group.getValue());
    }
}
