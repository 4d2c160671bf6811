package unnamed;

/**
 * Prepares a document entry of an activity for its editor.
 */
public final class EntryFormatter {

    private EntryFormatter() {
    }

    /**
     * @param entry the document entry
     * @param session the session, whose base path resolves relative paths
     * @param resolve whether the path of the copy is resolved against the base path
     * @return a copy of the entry to edit, null for none
     */
    public static ActivityDocument format(ActivityDocument entry, Session2 session, boolean resolve) {
        if (entry == null)
            return null;
        ActivityDocument copy = entry.copy();
        if (resolve && session != null) {
            String path = entry.getResolvedPath(session.getDescription2(), false);
            if (path != null)
                copy.documentPath = path;
        }
        return copy;
    }
}
