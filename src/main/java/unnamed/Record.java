/*
 * Plain holder of many public fields describing one entry by kind, slot and a fixed category byte,
 * with every other field starting at zero, false or null. The Editable accessors map onto fields
 * with other names: description is title, count is priority, title is alias, name is tag and the
 * marked flag is active. assignReference copies the kind, text and deleted flag of a Descriptor,
 * and toString returns displayText.
 */
package unnamed;

public class Record extends CloneableBase implements Persistable, Editable {
    public int kind;
    public int slot;
    /**
     * Set once by the constructor, unlike the other public fields, which stay mutable.
     */
    public final byte category;
    public String label;
    public int level;
    public boolean visible;
    public int weight;
    public String hint;
    public String note;
    public double ratio;
    public String source;
    public byte mode;
    public long stamp;
    public boolean locked;
    public String title;
    public int priority;
    public String alias;
    public String tag;
    public boolean active;
    public String comment;
    public String path;
    public String displayText;             // text returned by toString()
    public long size;
    public int refKind;                     // kind of the assigned reference
    public String refName;                  // name of the assigned reference
    public boolean refLocked;
    public double minValue;
    public double maxValue;
    public String tooltip;
    public String iconName;
    public String fontName;
    public String color;
    public String style;
    public String group;
    public String extraText;

    public Record(int kindVal, int fieldId, byte ordinalValue) {
        super();

        kind = kindVal;
        slot = fieldId;
        category = ordinalValue;

        label = null;
        level = 0;
        visible = false;
        weight = 0;
        hint = null;
        note = null;
        source = null;
        ratio = 0.0;
        mode = 0;
        stamp = 0L;
        locked = false;
        title = null;
        alias = null;
        priority = 0;
        tag = null;
        active = false;
        comment = null;
        path = null;
        displayText = null;
        size = 0L;
        refKind = 0;
        refName = null;
        refLocked = false;
        minValue = 0.0;
        maxValue = 0.0;
        tooltip = null;
        iconName = null;
        fontName = null;
        color = null;
        style = null;
        extraText = null;
        group = null;
    }

    public final int getKind() {
        return kind;
    }

    // implement interface Editable

    public final String getDescription() {
        // The description is kept in the title field, while getTitle reads alias.
        return title;
    }

    public final void setDescription(String name) {
        this.title = name;
    }

    public final int getCount() {
        return priority;
    }

    public final void setCount(int occurs) {
        this.priority = occurs;
    }

    public final String getTitle() {
        // Reads alias, not the title field, which holds the description.
        return alias;
    }

    public final void setTitle(String representation) {
        alias = representation;
    }

    public final boolean isMarked() {
        return active;
    }

    public final String getName() {
        return tag;
    }

    public final void setName(String identifier) {
        tag = identifier;
    }

    public final void assignReference(Persistable id) {
        // An argument that is not a Descriptor, including null, leaves the three reference fields
        // unchanged.
        if (id instanceof Descriptor) {
            refKind = id.getKind();
            // refName takes the descriptor's toString text and refLocked its deleted flag.
            refName = id.toString();
            final Descriptor descriptor = (Descriptor) id;
            refLocked = descriptor.deleted;
        }
    }

    public String toString() {
        // Null until displayText is assigned.
        return displayText;
    }
}
