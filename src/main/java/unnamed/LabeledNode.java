/*
 * Holds a node's kind, index, display label, column descriptors, an optional translation set and a
 * list of filter links, all in public fields. Column descriptors are found by their position
 * field, or by their length through getValue with order 1. Links are appended one at a time by
 * addLink and moved between positions by relinkPosition. duplicate gives a copy with its own
 * descriptor and link arrays holding copied elements, while copyWithEntry gives a copy reduced to
 * one descriptor that it shares with the caller.
 */
package unnamed;

// node with kind, index, label, column entries, translations and links
public final class LabeledNode extends CloneableBase implements Persistable, ValueLookup {
    public int kind;
    public int index;
    public String label;                       // display name returned by toString()
    public String description;
    public String tag;
    public final String key;
    public final String name;
    public ColumnDescriptor[] entries;
    public TranslationSet extra;
    public FilterCondition[] links;
    public boolean enabled;

    public LabeledNode(int kindVal, int idx, String text, String details, String styles, String identifier, String handle, boolean disabled) {
        super();

        kind = kindVal;
        index = idx;
        label = text;
        description = details;
        tag = styles;
        key = identifier;
        name = handle;

        entries = null;
        extra = null;
        links = null;
        enabled = false;
    }

    public int getKind() {
        return kind;
    }

    // column descriptors: retrieve

    public int getEntryCount() {
        // A null array counts as zero entries, so the lookups work before createEntries is called.
        return (entries == null) ? 0 : entries.length;
    }

    public ColumnDescriptor findEntry(final int position) {
        ColumnDescriptor entry = null;
        for (int i = 0, c = getEntryCount(); i < c; i++) {
            // Descriptors are matched by their position field rather than by array index, and the
            // first match wins.
            if (position == entries[i].position) {
                entry = entries[i];
                break;
            }
        }

        return entry;
    }

    public int indexOfEntry(final int position) {
        int index = -1;
        for (int i = 0, c = getEntryCount(); i < c; i++) {
            if (position == entries[i].position) {
                index = i;
                break;
            }
        }

        return index;
    }

    // add mutable state

    public void createEntries(int columnNumber) {
        // A zero or negative count sets entries to null rather than an empty array; a new array
        // holds nulls until it is filled.
        entries = (columnNumber > 0) ? new ColumnDescriptor[columnNumber] : null;
    }

    public void addLink(FilterCondition filters) {
        final int totalFilters = getLinkCount();
        // Each call copies into a new array one longer, e.g. two links become a new array of three
        // with the new link last.
        if (totalFilters == 0) {
            links = new FilterCondition[]{filters};
        } else {
            final FilterCondition[] temp = new FilterCondition[totalFilters + 1];
            System.arraycopy(links, 0, temp, 0, totalFilters);
            temp[totalFilters] = filters;
            links = temp;
        }
    }

    public int getLinkCount() {
        return (links == null) ? 0 : links.length;
    }

    public void createLinks(int linkCount) {
        // createLinks(0) resets links to null.
        links = (linkCount > 0) ? new FilterCondition[linkCount] : null;
    }

    // implement interface ValueLookup

    public Object getValue(int sequence, int order) {
        // Order 1 matches descriptors by length, any other order by position through findEntry;
        // both return the first match or null.
        if (order == 1) {
            // access column descriptor by length
            for (int i = 0, c = getEntryCount(); i < c; i++) {
                if (sequence == entries[i].length) {
                    return entries[i];
                }
            }

            return null;
        } else {
            return findEntry(sequence);
        }
    }

    // move links of the source position to the target position
    public void relinkPosition(final int source, final int target) {
        // Every link at the source position is moved, so afterwards links from both positions
        // share the target.
        for (int i = 0, c = getLinkCount(); i < c; i++) {
            final FilterCondition element = links[i];

            if (element.position == source) {
                element.position = target;
            }
        }
    }

    // create a clone of this node including copies of its entry lists
    public Object duplicate() {
        // The clone gets new arrays filled with each element's own duplicate, and a copy of the
        // translation set, instead of sharing this node's arrays.
        final LabeledNode clone = (LabeledNode) super.duplicate();

        // clone column descriptors of this node
        final int documentLength = getEntryCount();
        clone.createEntries(documentLength);
        for (int i = 0; i < documentLength; i++) {
            clone.entries[i] = (ColumnDescriptor) entries[i].duplicate();
        }

        // clone translations
        clone.extra = (extra == null) ? null : extra.copy();

        // clone links
        final int attributeCount = getLinkCount();
        clone.createLinks(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            clone.links[i] = (FilterCondition) links[i].duplicate();
        }

        return clone;
    }

    // return a shallow clone holding only the specified column descriptor
    public LabeledNode copyWithEntry(final ColumnDescriptor column) {
        // Unlike duplicate, the given descriptor object itself goes into the new one-element
        // array, and translations and links are cleared.
        final LabeledNode component = (LabeledNode) super.duplicate();

        component.createEntries(1);
        component.entries[0] = column;

        // reset translations and links
        component.extra = null;
        component.createLinks(0);

        return component;
    }

    // helper methods

    public int getMaxLinkId() {
        // Starts at 0, so a node without links, or whose link ids are all negative, returns 0.
        int listId = 0;
        for (int i = 0, linkCount = getLinkCount(); i < linkCount; i++) {
            listId = Math.max(listId, links[i].id);
        }

        return listId;
    }

    public String toString() {
        // Returns null while label is null.
        return label;
    }
}
