/*
 * Holds the data of one audited element as public fields that callers read and write directly,
 * plus three port arrays and one child array. Each array is created by its allocate method
 * (setLevel for children), where a size of zero or less stores null, and each count method reports
 * 0 for null, so callers need not test the arrays themselves. attachItem fills child slots,
 * getValue searches them by ID, and copy gives a copy with fresh arrays.
 */
package unnamed;

public final class AuditData extends CloneableBase
        implements Persistable, TreeSource {

    /**
     * longText_ is stored in code and tag_ in description, while the field tag starts null.
     * minSize and maxSize start at 10; alignment, group and priority start at -1; every other
     * field starts at zero, false or null.
     */
    public AuditData(int kind_, String name_, String longText_, String tag_) {
        kind = kind_;
        name = name_;
        code = longText_;
        description = tag_;
        flags = 0;
        reference = null;
        enabled = false;
        depth = 0;
        hint = null;
        locked = false;
        level = 0;
        value = null;
        maxSize = 10;
        minSize = 10;
        count = 0;
        text = null;
        visible = false;
        createdAt = 0;
        modifiedAt = 0;
        expiresAt = 0;
        updatedAt = 0;
        summary = null;
        weight = 0;
        owner = null;
        pendingKey = null;
        subtitle = null;
        tag = null;
        inputPorts = null;
        outputPorts = null;
        color = null;
        exitPorts = null;
        link = null;
        startTime = 0;
        image = null;
        endTime = 0;
        icon = null;
        duration = 0;
        type = 0;
        label = null;
        bold = false;
        scaleX = 0;
        scaleY = 0;
        rotation = 0;
        alignment = -1;
        extra = null;
        sequence = 0;
        group = -1;
        font = null;
        version = 0;
        priority = -1;
        url = null;
        stamp = 0;
        active = false;
        children = null;
    }

    public final int getKind() {
        return kind;
    }

    public final int getInputCount() {
        if (inputPorts == null) {
            return 0;
        } else {
            return inputPorts.length;
        }
    }

    /**
     * Any earlier inputs are discarded and the new array has all slots null until callers fill
     * them. For example allocateInputs(3) gives getInputCount() 3, and allocateInputs(0) gives 0.
     */
    public final void allocateInputs(int size) {
        if (size > 0) {
            inputPorts = new NamedItem[size];
        } else {
            inputPorts = null;
        }
    }

    public final int getOutputCount() {
        if (outputPorts == null) {
            return 0;
        } else {
            return outputPorts.length;
        }
    }

    public final void allocateOutputs(int size) {
        if (size > 0) {
            outputPorts = new NamedItem[size];
        } else {
            outputPorts = null;
        }
    }

    public final int getExitCount() {
        if (exitPorts == null) {
            return 0;
        } else {
            return exitPorts.length;
        }
    }

    public final void allocateExits(int size) {
        if (size > 0) {
            exitPorts = new NamedItem[size];
        } else {
            exitPorts = null;
        }
    }

    /**
     * Only type, name, label and bold feed the descriptor; the fourth and fifth arguments are
     * fixed as null and false.
     */
    public final Descriptor toDescriptor() {
        return new Descriptor(type, name, label, null, false, bold);
    }

    /**
     * A null array or a negative index gives null; callers must keep index below getChildCount().
     */
    public final ActivityDocument getChild(int index) {
        if (children == null || index <= -1) {
            return null;
        } else {
            return children[index];
        }
    }

    public final int getChildCount() {
        if (children == null) {
            return 0;
        } else {
            return children.length;
        }
    }

    /**
     * Replaces the child array with size empty slots, or with null when size is zero or less,
     * dropping any attached children.
     */
    public final void setLevel(int size) {
        if (size > 0) {
            children = new ActivityDocument[size];
        } else {
            children = null;
        }
    }

    /**
     * Requires a prior setLevel with a size greater than index; with no array or an index out of
     * range this throws.
     */
    public final void attachItem(int index, ActivityDocument item) {
        children[index] = item;
    }

    /**
     * Returns the first child whose id equals key, or null if none does; kind_ is not used. Every
     * slot up to getChildCount() must have been filled by attachItem first, since the loop reads
     * each slot's id.
     */
    public final Object getValue(int key, int kind_) {
        ActivityDocument item = null;
        int i, num = getChildCount();
        for (i = 0; i < num; i++) {
            if (children[i].id == key) {
                item = children[i];
                break;
            }
        }
        return item;
    }

    /**
     * Starts from duplicate() and then gives the result new arrays of the same lengths, so the
     * copy shares no arrays with this object. Ports are copied with their duplicate() and children
     * with their own copy(). An empty or missing array stays null in the copy.
     */
    public final AuditData copy() {
        AuditData result = (AuditData) duplicate();
        int i, size;
        /* copy inputs */
        size = getInputCount();
        result.inputPorts = (size > 0 ? new NamedItem[size] : null);
        for (i = 0; i < size; i++) {
            result.inputPorts[i] =
                    (NamedItem) inputPorts[i].duplicate();
        }
        /* copy outputs */
        size = getOutputCount();
        result.outputPorts = (size > 0 ? new NamedItem[size] : null);
        for (i = 0; i < size; i++) {
            result.outputPorts[i] =
                    (NamedItem) outputPorts[i].duplicate();
        }
        /* copy exits */
        size = getExitCount();
        result.exitPorts = (size > 0 ? new NamedItem[size] : null);
        for (i = 0; i < size; i++) {
            result.exitPorts[i] =
                    (NamedItem) exitPorts[i].duplicate();
        }
        /* copy children */
        size = getChildCount();
        result.children =
                (size > 0 ? new ActivityDocument[size] : null);
        for (i = 0; i < size; i++) {
            result.children[i] = children[i].copy();
        }
        return result;
    }

    public int kind;
    public String name;
    public String code;
    public String description;
    public int flags;
    public String reference;
    public boolean enabled;
    public int depth;
    public String hint;
    public boolean locked;
    public int level;
    public String value;
    public int minSize;
    public int maxSize;
    public int count;
    public String text;
    public boolean visible;
    public long createdAt;
    public long modifiedAt;
    public long expiresAt;
    public long updatedAt;
    public String summary;
    public long weight;
    public String owner;
    private String pendingKey;
    public String subtitle;
    public String tag;
    public NamedItem[] inputPorts;
    public NamedItem[] outputPorts;
    public String color;
    public NamedItem[] exitPorts;
    public String link;
    public long startTime;
    public String image;
    public long endTime;
    public String icon;
    public long duration;
    public int type;
    public String label;
    public boolean bold;
    public double scaleX;
    public double scaleY;
    public double rotation;

    public int alignment;
    public String extra;
    public long sequence;
    public int group;
    public String font;
    public long version;
    public int priority;
    public String url;
    public long stamp;
    public boolean active;
    public ActivityDocument[] children;
}
