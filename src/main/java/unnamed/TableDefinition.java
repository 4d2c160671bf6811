/*
 * Describes a table through a title, text attributes and flags, plus three optional arrays of
 * items, links and columns. Each array is null while empty, created at a fixed size by its
 * set...Count method, and read through getters that return null outside the range. duplicate gives
 * the copy new arrays holding duplicates of every element, so filling or replacing slots in the
 * copy leaves this one unchanged.
 */
package unnamed;

public final class TableDefinition extends CloneableBase implements
		Persistable {

	public String title;
	public boolean enabled, readOnly;
	public String caption, description, format, pattern, header, footer,
			tooltip;

	public int alignment;

    /**
     * zugeordnete Items
     */
    public NodeItem[] items;
	/**
	 * Verknüpfungen
	 */
	public UserOrGroupKey[] links;

	/**
	 * vorgegebene Spalten
	 */
	public ColumnSpec[]
	columns;

    /**
	 * Abfrage
	 */
	public String query;
	public int kind;
	public boolean active;

	/**
	 * Konstruktor
	 *
	 * @param t
	 *            Kind
	 * @param bez
	 *            Titel
	 */
	public TableDefinition(final int t, final String bez,
			boolean inact, String comm1, String comm2, String comm3,
			String comm4, String comm5, String comm6, String comm7, int tm,
			boolean ronly) {

		kind = t;
		title = bez;
		enabled = inact;
		readOnly = ronly;
		caption = comm1;
		description = comm2;
		format = comm3;
		pattern = comm4;
		header = comm5;
		footer = comm6;
		tooltip = comm7;
		alignment = tm;

		// New definitions start without items, columns, links or query and are marked active.
		items = null;
		columns = null;
		links = null;
		query = null;
		active = true;
	}

	public final int getKind() {
		return kind;
	}

    public final NodeItem getItem(final int index) {
        return ((index >= 0) && (index < getItemCount())) ? items[index]
                : null;
    }

    public final int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public final void setItemCount(final int sz) {
        // Any count below 1 stores null; otherwise a new array of empty slots replaces the old one
        // and its contents are lost, so slots must be filled afterwards.
        items = (sz < 1) ? null : new NodeItem[sz];
    }

    public final ColumnSpec getColumn(final int index) {
        return ((index >= 0) && (index < getColumnCount())) ? columns[index]
                : null;
    }

    public final int getColumnCount() {
        return columns == null ? 0 : columns.length;
    }

    public final void setColumnCount(final int sz) {
        columns = (sz < 1) ? null : new ColumnSpec[sz];
    }

	public final UserOrGroupKey getLink(final int index) {
		return (index >= 0) && (index < getLinkCount()) ? links[index] : null;
	}

	public final int getLinkCount() {
		return links == null ? 0 : links.length;
	}

	public final void setLinkCount(final int sz) {
		links = (sz < 1) ? null : new UserOrGroupKey[sz];
	}

	public final Object duplicate() {

		final TableDefinition md = (TableDefinition) super.duplicate();

		int n = getItemCount();

        md.setItemCount(n);
        // Every slot up to the count must hold an element, since each one is duplicated.
        for (int i = 0; i < n; i++)
            md.items[i] = (NodeItem) items[i].duplicate();

        n = getLinkCount();
		md.setLinkCount(n);
		for (int i = 0; i < n; i++)
			md.links[i] = (UserOrGroupKey) links[i].duplicate();

		n = getColumnCount();
		md.setColumnCount(n);
		for (int i = 0; i < n; i++)
			md.columns[i] = (ColumnSpec) columns[i].duplicate();

		return md;
	}

	public final String toString() {
		// Null when no title was given.
		return title;
	}
}
