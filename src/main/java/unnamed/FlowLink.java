package unnamed;

import java.util.Properties;

/**
 * Equality and hash use only start and end, so changing either while the link sits in a hash-based
 * collection breaks lookup.
 */
public final class FlowLink extends CloneableBase {

    public final int id;
    public boolean changed;
    public String name;
    public Labeled start;
    public Labeled end;
    public int textColor;
    public String font;
    public byte rulePosition;
    public double scaleFactor;
    public TranslationSet attachment;

    public FlowLink(int id, String name, Labeled start, Labeled end, int textColor, String font, byte rulePosition, double scaleFactor) {
        this.id = id;
        // A new link always starts out marked changed.
        this.changed = true;
        this.name = name;
        this.start = start;
        this.end = end;
        this.textColor = textColor;
        this.font = font;
        this.rulePosition = rulePosition;
        this.scaleFactor = scaleFactor;
        this.attachment = null;
    }

    /**
     * Both endpoints are resolved through getOutPort, the end included. A failed lookup throws
     * before any other field is read.
     */
    FlowLink(Properties node, PortAccess registry) throws InstantiationException {
        String value = node.getProperty("firstactivity");
        if ((start = registry.getOutPort(StringUtils.toInt((Object) value))) == null) {
            throw new InstantiationException(new StringBuffer().append("Could not find a start with ID: ").append(value).toString());
        }
        value = node.getProperty("lastactivity");
        if ((end = registry.getOutPort(StringUtils.toInt((Object) value))) == null) {
            throw new InstantiationException(new StringBuffer().append("Could not find an end with ID: ").append(value).toString());
        }
        id = StringUtils.toInt((Object) node.getProperty("id"));
        changed = StringUtils.toBoolean(node.getProperty("changed"));
        name = node.getProperty("name");
        textColor = StringUtils.toInt((Object) node.getProperty("textcolor"), 0);
        font = node.getProperty("font");
        // A negative rule position falls back to 50.
        if ((rulePosition = StringUtils.toByte((Object) node.getProperty("ruleposition"))) < 0) {
            rulePosition = 50;
        }
        // A scale factor equal to zero per doubleEquals is replaced by 1.0.
        if (StringUtils.isNearlyEqual(scaleFactor = StringUtils.toDouble((Object) node.getProperty("scalefactor")), 0.0)) {
            scaleFactor = 1.0;
        }
        attachment = null;
    }

    /**
     * Sets the link's name. If the name changes, this
     * method sets the changed flag to true.
     * 
     * @param s The new name of the link
     */
    public final void setName(String s) {
        if (!StringUtils.isSameOrEmpty(name, s)) {
            name = s;
            changed = true;
        }
    }

    /**
     * Sets the link's starting point. If the start changes, this
     * method sets the changed flag to true.
     * 
     * @param i The new starting object; null is ignored
     */
    public final void setStart(Labeled i) {
        if (i != null && i != start) {
            start = i;
            changed = true;
        }
    }

    /**
     * Sets the link's ending point. If the end changes, this method
     * sets the changed flag to true.
     * 
     * @param i The new ending object; null is ignored
     */
    public final void setEnd(Labeled i) {
        if (i != null && i != end) {
            end = i;
            changed = true;
        }
    }

    /**
     * Sets the link's text color. If the text color changes, this
     * method sets the changed flag to true.
     * 
     * @param i The new text color
     */
    public final void setTextColor(int i) {
        if (textColor != i) {
            textColor = i;
            changed = true;
        }
    }

    /**
     * Sets the link's font name. If the font name changes, this method
     * sets the changed flag to true.
     * 
     * @param s The font name
     */
    public final void setFont(String s) {
        if (!StringUtils.isSameOrEmpty(font, s)) {
            font = s;
            changed = true;
        }
    }

    /**
     * Sets the link's rule position. If the position changes, this
     * method sets the changed flag to true.
     * 
     * @param b The rule's new position
     */
    public final void setRulePosition(byte b) {
        if (rulePosition != b) {
            rulePosition = b;
            changed = true;
        }
    }

    public final Object duplicate() {
        FlowLink f;
        (f = (FlowLink) super.duplicate()).attachment = ((attachment == null) ? null : attachment.copy());
        return f;
    }

    public final boolean equals(Object o) {
        // Direction matters: a link from A to B does not equal one from B to A.
        return o instanceof FlowLink && ((FlowLink) o).start.equals(start) && ((FlowLink) o).end.equals(end);
    }

    public final int hashCode() {
        // For example, a start hash of 3 and an end hash of 5 give 3 * 1048576 + 5 = 3145733.
        // Swapping the endpoints changes the result, as equals requires. Int overflow only wraps.
        return (1 << 20) * start.hashCode() + end.hashCode();
    }

    public final String toString() {
        // May return null when no name is set.
        return name;
    }

}
