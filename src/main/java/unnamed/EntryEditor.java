package unnamed;

/**
 * Edits the title and output flag of a document entry of an activity (diaInputDocument.xml,
 * fields DlName00 and DtOut00).
 */
public final class EntryEditor {

    private final ComponentNode parent;
    private final AppContext context;
    private ComponentNode dialog;

    public EntryEditor(ComponentNode parent, AppContext context) {
        this.parent = parent;
        this.context = context;
    }

    /**
     * Shows the entry; a confirmed dialog changes the entry of the activity with the same
     * document.
     *
     * @param entry a copy of the entry (see EntryFormatter)
     * @param activity the activity holding the entry
     * @return whether the entry was changed
     */
    public final boolean open(ActivityDocument entry, Activity activity) {
        if (entry == null || activity == null)
            return false;
        dialog = XmlDialogs.loadFromPath("kern/process/resources/diaInputDocument.xml");
        dialog.setChildValue("DlName00", (Object) entry.title);
        dialog.setChildValue("DtOut00", entry.output ? Boolean.TRUE : Boolean.FALSE);
        if (dialog.handleEvent(parent, null) != 1)
            return false;
        ActivityDocument target = activity.findTransition(entry.id);
        if (target == null)
            return false;
        String title = StringUtils.toTrimmedString(dialog.getChildValue("DlName00"));
        if (title != null)
            target.setDocumentId(target.documentId, title);
        target.setOutput(StringUtils.toBoolean(dialog.getChildValue("DtOut00")));
        return true;
    }

    /** Releases the dialog. */
    public final void close() {
        if (dialog != null) {
            dialog.destroy();
            dialog = null;
        }
    }
}
