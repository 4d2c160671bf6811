package unnamed;

/**
 * The undo history of a document view: a ring of command entries. index is the slot of the entry
 * that undo reverts next; the slot after it holds the entry that redo repeats. Undo and redo move
 * index back and forth (callers may do that themselves with wrap-around); the valid entries run
 * from the oldest slot to the newest one. One slot always stays free, so a fully undone history
 * (index just before the oldest slot) can be told from a full one.
 */
public final class CircularBuffer {

	/** The ring; slots outside the valid range may hold stale entries. */
	CommandNode[] entries;

	/** The slot of the current entry. */
	int index;

	/** The slot of the oldest entry, -1 while the history is empty. */
	private int start;

	/** The slot of the newest entry, -1 while the history is empty. */
	private int end;

	/**
	 * Keeps the last nine entries.
	 */
	public CircularBuffer() {
		this(10);
	}

	public CircularBuffer(int slots) {
		entries = new CommandNode[Math.max(2, slots)];
		index = -1;
		start = -1;
		end = -1;
	}

	private int distance(int from, int to) {
		return (to - from + entries.length) % entries.length;
	}

	/**
	 * Adds an entry after the current one and drops every entry that could still be redone. A
	 * null entry is ignored; when the ring is full the oldest entry is dropped.
	 */
	public final void add(CommandNode entry) {
		if (entry == null)
			return;
		if (end == -1) {
			index = 0;
			start = 0;
		} else if (hasCurrent()) {
			index = (index + 1) % entries.length;
		} else {
			// everything was undone: the new entry takes the oldest slot
			index = start;
		}
		entries[index] = entry;
		end = index;
		if (distance(start, end) >= entries.length - 1) {
			entries[start] = null;
			start = (start + 1) % entries.length;
		}
	}

	/**
	 * @return whether there is an entry to undo
	 */
	public final boolean hasCurrent() {
		return end != -1 && index >= 0 && index < entries.length
				&& distance(start, index) <= distance(start, end);
	}

	/**
	 * @return whether there is an undone entry to redo
	 */
	public final boolean hasNext() {
		return end != -1 && index != end;
	}

	/**
	 * Undoes the current entry and steps back.
	 */
	public final void undo() {
		if (hasCurrent()) {
			entries[index].undo();
			index = (index - 1 + entries.length) % entries.length;
		}
	}

	/**
	 * Steps forward and executes that entry again.
	 */
	public final void redo() {
		if (hasNext()) {
			index = (index + 1) % entries.length;
			entries[index].execute();
		}
	}
}
