package unnamed;

/**
 * Collection of all ports of a set of areas.
 */
public final class ItemCollection implements ValueLookup, PortAccess {
	/** The collected items. */
	public Labeled[] items;

	/**
	 * Collects all ports from several areas.
	 * 
	 * @param source
	 *            The list of areas to enter.
	 */
	public ItemCollection(final Indexable source) {
		AreaElement objectArea;
		int i, K, K2, position;

		// First pass sums the shape counts so the array gets its exact size. A total of zero
		// leaves items null and size 0.
		position = i = K = K2 = 0;
		if (source != null) {
			K2 = source.size();
			for (i = 0; i < K2; i++) {
				K += source.itemAt(i).getShapeCount();
			}
		}
		items = (K == 0 ? null : new Labeled[K]);
		for (i = 0; i < K2; i++) {
			objectArea = source.itemAt(i);
			// K is reused as a counter; the array is already sized. Ports are stored area by area.
			for (K = 0; K < objectArea.getShapeCount(); K++) {
				items[position++] = objectArea.shapes[K];
			}
		}
	}

	public Labeled getInPort(final int index) {
		// Out-of-range indexes give null.
		return (index > -1 && index < size() ? items[index] : null);
	}

	public int size() {
		return (items == null ? 0 : items.length);
	}

	public Labeled getOutPort(final int id) {
		Labeled P = null;
		Labeled P2;

		for (int i = 0, i2 = size(); i < i2; i++) {
			P2 = getInPort(i);
			if (P2 != null && P2.getId() == id) {
				P = P2;
				break;
			}
		}
		return P;
	}

	public Object getValue(final int T, final int index) {
		// T is used as the port ID; index is ignored.
		return getOutPort(T);
	}
}
