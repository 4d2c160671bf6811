/*
 * Holds one contact entry as public fields plus a cached display string built from name, title and
 * organization. Only the constructor and setName rebuild that cache, so a direct write to the
 * public title or organization field leaves toString showing the old text until setName runs
 * again.
 */
package unnamed;

public final class ContactEntry extends CloneableBase implements Validatable,
        Persistable, Selectable {
    public int number;
    public String name, title, organization;
    public boolean active, editable, required;
    public String note;
    public String prefix; // may be null
    public String displayText; // never null

    /**
     * The flag parameters land in differently named fields: prefixOnly sets active, suffixOnly
     * sets required (read by isSelected), and exactOnly sets editable (read by isFlagged).
     */
    public ContactEntry(int frameworkBase, String section, String writerCode,
                        String authorCode, boolean prefixOnly, boolean suffixOnly, boolean exactOnly,
                        String category, String description) {
        number = frameworkBase;
        name = section;
        title = writerCode;
        organization = authorCode;
        active = prefixOnly;
        required = suffixOnly;
        editable = exactOnly;
        note = category;
        prefix = null;
        // Built last, after name, title and organization are assigned, because buildDisplayText
        // reads those fields.
        displayText = buildDisplayText();
    }

    public final void setName(String entryType) {
        name = entryType;
        displayText = buildDisplayText();
    }

    public final int getKind() {
        return number;
    }

    public final boolean isSelected() {
        return required;
    }

    public final void setSelected(boolean report) {
        required = report;
    }

    public final boolean isFlagged() {
        return editable;
    }

    public final String toString() {
        return displayText;
    }

    public String buildDisplayText() {
        String normalizedName = StringUtils.toStringOrEmpty((Object) name);
        // The title gets a leading space only when a name precedes it: name "Lee", title "Dr",
        // organization "Sales" gives "Lee Dr, Sales", while a blank name gives "Dr, Sales".
        String titleSuffix = StringUtils.isBlank(title) ? ""
                : ((StringUtils.isBlank(name) ? "" : " ") + title);
        String orgSuffix = StringUtils.isBlank(organization) ? "" : (", " + organization);
        return normalizedName + titleSuffix + orgSuffix;
    }
}
