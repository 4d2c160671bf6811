package unnamed;

import java.util.Properties;

/**
 * Represents a connection between two activities.
 */
public final class Transition extends CloneableBase {

    /** Identifier of this transition's sequence. */
    public final int sequenceId;

    /**
     * Contains whether an attribute was changed after loading or saving.
     */
    boolean changed;

    /** Contains the starting activity. */
    public Labeled fromActivity;

    /** Contains the end activity. */
    public Labeled toActivity;

    /** Contains the position of the starting activity. */
    public int fromPosition;

    /** Contains the position of the end activity. */
    public int toPosition;

    /** Contains the starting distance. */
    public byte distance;

    /** Contains the color of this transition. */
    public int color;

    /** Contains the line width. */
    public byte width;

    /** Contains the particular font data. */
    public String font;

    /** Contains the text color. */
    public int textColor;

    /** Contains the occurence probability. */
    public double probability;

    /** Indicates whether this activity is an potential end. */
    public boolean end;

    /** Indicates whether this activity is an potential start. */
    public boolean start;

    /** Contains the criteria parts. */
    public String criteria;

    /** Contains the condition. */
    public TranslationSet condition;

    /** Contains the overriding representation. */
    public String label;

    /**
     * Creates a new transition.
     * @param id the sequence identifier
     * @param from the starting activity
     * @param to the end activity
     * @param fromIndex the position of the starting activity
     * @param toIndex the position of the end activity
     */
    public Transition(int id, Labeled from, Labeled to, int fromIndex,
        int toIndex) {
        // A new transition starts as changed so that isModified reports it until resetChanged is
        // called.
        sequenceId = id;
        changed = true;
        fromActivity = from;
        toActivity = to;
        fromPosition = fromIndex;
        toPosition = toIndex;
        distance = 0;
        color = 0;
        width = 1;
        font = null;
        textColor = 0;
        probability = 0.0d;
        start = false;
        end = false;
        criteria = "";
        condition = null;
        label = null;
    }

    /**
     * Creates a new transition.
     * @param properties the property set containing the data of this instance
     * @param map the port map for activities
     * @throws InstantiationException in case that no activities could be found
     */
    Transition(final Properties properties, PortAccess map)
        throws InstantiationException {
        // A missing or unknown activity is logged and replaced by in-port 0; construction fails
        // only when that is missing too.
        String id;
        id = properties.getProperty("fromactivity");
        fromActivity = map.getOutPort(StringUtils.toInt((Object) id));
        if (fromActivity == null) {
        	Logger2.getInstance().reportError("Could not found a activity with ID : " + id, 3);
        	fromActivity = map.getInPort(0);
        	if (fromActivity == null) {
        		throw new InstantiationException("no start for sequence present");
        	}
        }
        id = properties.getProperty("toactivity");
        toActivity = map.getOutPort(StringUtils.toInt((Object) id));
        if (toActivity == null) {
        	Logger2.getInstance().reportError("Could not found a activity with ID : " + id, 3);
        	toActivity = map.getInPort(0);
        	if (toActivity == null) {
        		throw new InstantiationException("no end for sequence present");
        	}
        }
        // The id is read only after both activities are resolved, so a failed lookup throws before
        // any other field is parsed.
        sequenceId = StringUtils.toInt(
            (Object) properties.getProperty("id"));
        changed = StringUtils.toBoolean(
            properties.getProperty("changed"));
        fromPosition = StringUtils.toInt(
            (Object) properties.getProperty("fromposition"));
        toPosition = StringUtils.toInt(
            (Object) properties.getProperty("toposition"));
        distance = StringUtils.toByte(
            (Object) properties.getProperty("distance"));
        color = StringUtils.toInt(
            (Object) properties.getProperty("color"), 0);
        // Width is at least 1, so a missing or zero value gives 1; the byte cast wraps values over
        // 127, for example 200 becomes -56.
        width = (byte)Math.max(1, StringUtils.toInt(
        	(Object) properties.getProperty("width")));
        font = properties.getProperty("font");
        textColor = StringUtils.toInt(
            (Object) properties.getProperty("textcolor"), 0);
        probability = StringUtils.toDouble(
            (Object) properties.getProperty("probability"));
        end = StringUtils.toBoolean(
            properties.getProperty("end"));
        // A self-loop whose both positions are 4 is always treated as an end, whatever the stored
        // flag says.
        if (!end && fromActivity == toActivity && fromPosition == 
            toPosition && toPosition == 4) {
            end = true;
        }
        start = StringUtils.toBoolean(
            properties.getProperty("start"));
        criteria = properties.getProperty("criteria");
        // Condition and label are not read from the properties.
        condition = null;
        label = null;
    }

    /*
     * API methods
     */

    /**
     * Indicates whether this instance has been modified.
     * @return TRUE for a changed item, else FALSE.
     */
    public final boolean isModified() {
        // Also counts as modified when the condition has any checked item, even if changed is
        // false.
        boolean result = changed;
        if (!result && condition != null) {
            result = condition.anyChecked();
        }
        return result;
    }

    /**
     * Resets the changed attribute.
     * @param load ignored
     */
    public final void resetChanged(final boolean load) {
        // Clears both the own flag and the condition's checked items, so isModified returns false
        // afterwards.
        changed = false;
        if (condition != null) {
            condition.setAllChecked(false);
        }
    }


    /**
     * Each setter marks the transition changed only when the value really differs.
     */
    public final void setColor(final int color) {
        if (this.color != color) {
            this.color = color;
            changed = true;
        }
    }

    /**
     * Sets a new criteria.
     * @param criteria the new criteria
     */
    public final void setCriteria(final String criteria) {
        if (!StringUtils.isSameOrEmpty(this.criteria, criteria)) {
            this.criteria = criteria;
            changed = true;
        }
    }

    /**
     * Set the new starting distance.
     * @param distance the new distance
     */
    public final void setDistance(final byte distance) {
        if (this.distance != distance) {
            this.distance = distance;
            changed = true;
        }
    }

    /**
     * Sets whether this activity is an potential end.
     * @param end TRUE for an end, else FALSE
     */
    public final void setEnd(final boolean end) {
        if (this.end != end) {
            this.end = end;
            changed = true;
        }
    }

    /**
     * Sets new data for a custom font.
     * @param font the new font data
     */
    public final void setFont(final String font) {
        if (!StringUtils.isSameOrEmpty(this.font, font)) {
            this.font = font;
            changed = true;
        }
    }

    /**
     * Sets the new starting activity.
     * @param from the new starting activity
     */
    public final void setFromActivity(final Labeled from) {
        // A null activity is ignored, so both endpoints keep their last non-null value.
        if (from != null && from != fromActivity) {
            fromActivity = from;
            changed = true;
        }
    }

    /**
     * Sets a new position for the starting activity.
     * @param position the new position
     */
    public final void setFromPosition(final int position) {
        if (fromPosition != position) {
            fromPosition = position;
            changed = true;
        }
    }

    /**
     * Sets a probability for this transition.
     * @param probability the new probability
     */
    public final void setProbability(final double probability) {
        if (!StringUtils.isNearlyEqual(this.probability, probability)) {
            this.probability = probability;
            changed = true;
        }
    }

    public final void setTextColor(final int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;
            changed = true;
        }
    }

    /**
     * Sets whether this activity is an potential start.
     * @param start TRUE for a start, else FALSE
     */
    public final void setStart(final boolean start) {
        if (this.start != start) {
            this.start = start;
            changed = true;
        }
    }

    /**
     * Sets the new end activity.
     * @param to the new end activity
     */
    public final void setToActivity(final Labeled to) {
        if (to != null && to != toActivity) {
            toActivity = to;
            changed = true;
        }
    }

    /**
     * Sets a new position for the end activity.
     * @param position the new position
     */
    public final void setToPosition(final int position) {
        if (toPosition != position) {
            toPosition = position;
            changed = true;
        }
    }

    public final void setWidth(final byte width) {
        // Widths of zero or below are ignored, keeping the minimum of 1 the constructors set.
        if (width > 0 && width != this.width) {
            this.width = width;
            changed = true;
        }
    }

    /*
     * Overridden methods
     */

    /**
     * Returns a clone of this instance.
     * @return the copy of this instance
     */
    public final Object duplicate() {
    	// The clone gets its own condition from copy(); other fields are as super.duplicate
    	// returns them.
    	Transition result = (Transition)super.duplicate();
    	result.condition = (condition == null) ? null
			: condition.copy();
    	return result;
    }

    public final int hashCode() {
        // Both activities must be non-null. Positions are weighted apart: fromPosition 1,
        // toPosition 2 and distance 3 add 65536 + 512 + 3 = 66051.
        return fromActivity.hashCode() + toActivity.hashCode()
        	+ ((criteria == null) ? 0 : criteria.hashCode())
            + 65536 * fromPosition + 256 * toPosition + distance;
    }

    public final boolean equals(final Object test) {
        boolean result = false;
        if (test instanceof Transition) {
            final Transition sequence = (Transition)test;
            // Activities are compared by identity, not with equals; label, color, width and the
            // flags are not compared.
            result = (fromActivity == sequence.fromActivity)
                && (toActivity == sequence.toActivity)
                && (fromPosition == sequence.fromPosition)
                && (toPosition == sequence.toPosition)
                && ((criteria == null) ? (sequence.criteria == null)
                : criteria.equals(sequence.criteria))
                && (distance == sequence.distance);
        }
        return result;
    }

    public final String toString() {
    	// The label overrides the criteria text; with neither set the result is null.
    	return (label == null) ? criteria : label;
    }
}
