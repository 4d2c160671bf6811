package unnamed;

/**
 * One audit as the calendar and the audit picker show it (a row of AuditStore's short select):
 * target date, id, identifier and description, and for each of the five colour filters of a
 * calendar cell (status, group, type, category, IMS) the value and its colour.
 */
public final class AuditEntry extends CloneableBase implements Persistable {

    public final long date;
    public final int id;
    public final String label;
    public final String description;
    /** status (item 42) */
    public final int prodeState, prodeColor;
    /** audit group (item 41) */
    public final int indusState, indusColor;
    /** IMS (item 4) */
    public final int aclueState, aclueColor;
    /** audit type (item 43) */
    public final int prwelState, prwelColor;
    /** audit category (item 40) */
    public final int liabsState, liabsColor;

    public AuditEntry(long date, int id, String label, String description, int state, int stateColor,
            int group, int groupColor, int ims, int imsColor, int type, int typeColor, int category,
            int categoryColor) {
        this.date = date;
        this.id = id;
        this.label = label;
        this.description = description;
        this.prodeState = state;
        this.prodeColor = stateColor;
        this.indusState = group;
        this.indusColor = groupColor;
        this.aclueState = ims;
        this.aclueColor = imsColor;
        this.prwelState = type;
        this.prwelColor = typeColor;
        this.liabsState = category;
        this.liabsColor = categoryColor;
    }

    public final int getKind() {
        return id;
    }

    /**
     * Identifier and description, as the picker list and the delete question show them.
     */
    public final String toString() {
        String text = StringUtils.toStringOrEmpty((Object) label);
        if (!StringUtils.isBlank(description)) {
            text = StringUtils.isBlank(text) ? description : text + " - " + description;
        }
        return StringUtils.isBlank(text) ? "[" + id + "]" : text;
    }
}
