/*
 * Builds undo records for a table context and hands them to a TableWindow sink. Every method does
 * nothing, or returns null, unless enabled is true and sink is set, and the constructor leaves
 * both off. setPending snapshots a model before a change; writeUpdate and writeText pair that
 * snapshot with a copy of the changed model. flush records a top-level node and clears the
 * snapshot. The write methods that take a parent add child nodes to a command from newEntry
 * instead of recording, and the format methods build localized descriptions only while recording.
 */
package unnamed;

public final class MessageBuilder {

    /**
     * Holds the copy made by setPending, which is used as the earlier state and cleared only by
     * flush.
     */
    Duplicable   pending;

    public boolean      enabled;
    TableWindow sink;
    TableContext     owner;

    public MessageBuilder(TableContext owner) {
        if (owner == null) {
            throw new ArgumentException(KernResources.getProperty("tabExc017"));
        }
        this.owner = owner;
        enabled = false;
        sink = null;
        pending = null;
    }

    public final void writeDelete(CommandNode parent, Duplicable after, int index) {
        if (enabled && sink != null && parent != null && after != null) {
            // after is stored as given, without being copied.
            parent.addChild(new CommandNode(owner, null, after, index, null));
        }
    }

    public final void writeUpdate(CommandNode parent, Duplicable after) {
        if (enabled && sink != null && parent != null && after != null) {
            // pending is not cleared here, so a following update reuses the same earlier state
            // until flush.
            parent.addChild(new CommandNode(owner, pending, after.getModel(), 0, null));
        }
    }

    public final void writeInsert(CommandNode parent, Duplicable before, int index) {
        if (enabled && sink != null && parent != null && before != null) {
            parent.addChild(new CommandNode(owner, before, null, index, null));
        }
    }

    public final void setPending(Duplicable model) {
        if (enabled && sink != null && model != null) {
            pending = model.getModel();
        }
    }

    public final void writeText(Duplicable after, String hint) {
        if (enabled && sink != null) {
            flush(new CommandNode(owner, pending, after.getModel(), 0, hint));
        }
    }

    public final void writeAt(Duplicable after, int newCursor, String hint) {
        if (enabled && sink != null && after != null) {
            flush(new CommandNode(owner, null, after, newCursor, hint));
        }
    }

    public final void writeRow(Duplicable before, int ignored, String hint) {
        if (enabled && sink != null && before != null) {
            flush(new CommandNode(owner, before, null, 0, hint));
        }
    }

    public final void writeFlagged(Boolean after, int[] colors, String hint) {
        if (enabled && sink != null) {
            // A Boolean and a color array stand as the two states instead of models.
            flush(new CommandNode(owner, after, colors, 0, hint));
        }
    }

    public final void flush(CommandNode node) {
        if (enabled && sink != null && node != null) {
            sink.recordUndo(node);
        }
        // Cleared even when nothing was recorded, so a snapshot does not outlive the next flush.
        pending = null;
    }

    public final CommandNode newEntry(String key) {
        return (enabled && sink != null) ? new CommandNode(key) : null;
    }

    public final String formatTabs(String key, int aS, int aE, int bS, int bE) {
        // The four bounds are joined by formatIntArray into one value, unlike formatRanges.
        return (enabled && sink != null) ? KernResources.getPropertyOrDefault(key, KernResources.formatIntArray(new int[]{aS, aE, bS, bE})) : null;
    }

    public final String localize(String key) {
        return (enabled && sink != null) ? KernResources.getProperty(key) : null;
    }

    public final String formatInts(String key, int[] values) {
        return (enabled && sink != null) ? KernResources.getPropertyOrDefault(key, KernResources.formatIntArray(values)) : null;
    }

    public final String formatInt(String key, int value) {
        return (enabled && sink != null) ? KernResources.getPropertyOrDefault(key, String.valueOf(value)) : null;
    }

    public final String formatDouble(String key, int value, double amount) {
        if (enabled && sink != null) {
            // keep at most the first four characters of the number
            String text = String.valueOf(amount);
            // Keeps the first four characters, e.g. 12.3456 becomes "12.3" and 0.5 stays "0.5".
            if (text.length() > 4) {
                text = text.substring(0, 4);
            }
            return KernResources.getFormattedProperty(key, String.valueOf(value), text);
        }
        return null;
    }

    public final String formatPair(String key, int first, int second) {
        return (enabled && sink != null) ? KernResources.getFormattedProperty(key, String.valueOf(first), String.valueOf(second)) : null;
    }

    public final String formatArrays(String key, int[] a1, int[] a2) {
        return (enabled && sink != null) ? KernResources.getFormattedProperty(key, KernResources.formatIntArray(a1), KernResources.formatIntArray(a2)) : null;
    }

    public final String formatRanges(String key, int aS, int aE, int bS, int bE) {
        // Equal ends collapse to one number, e.g. (2, 2, 5, 7) gives "2" and "5-7".
        return (enabled && sink != null) ? KernResources.getFormattedProperty(key, aS == aE ? String.valueOf(aS) : (aS + "-" + aE), bS == bE ? String.valueOf(bS) : (bS + "-" + bE)) : null;
    }
}
