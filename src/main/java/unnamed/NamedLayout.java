/*
 * A localized entity that adds a kind, an enabled flag, an index and a growing array of TypedNode
 * items, which getRootNode wraps in a new root node.
 */
package unnamed;

public final class NamedLayout extends LocalizedEntity {
	public byte kind;
	public boolean enabled;
	public int index;
	public TypedNode[] items;
	public NamedLayout(int id, String name, String text, String description, boolean enabled, boolean active, boolean visible, byte kind, int index, String comment) {
		super(id, name, text, description, active, false);
		this.kind = kind;
		this.enabled = enabled;
		this.index = index;
		items = null;
	}
	/**
	 * Each call copies the items into an array one element longer. Null nodes are ignored.
	 */
	public void addItem(TypedNode node) {
		if (node != null) {
			int mycount = getItemCount();
			if (mycount == 0)
				items = new TypedNode[] {
					node
				};
			else {
				TypedNode larger[] = new TypedNode[mycount + 1];
				System.arraycopy(items, 0, larger, 0, mycount);
				larger[mycount] = node;
				items = larger;
			}
		}
	}
	public int getItemCount() {
		return items != null ? items.length : 0;
	}
	public TypedNode getRootNode() {
		// The current items array is passed as the new node's children, and its flags are cleared.
		TypedNode treenode = new TypedNode(id, shortText, index, (byte) 0, -1, null, dirty, items);
		treenode.flags = 0;
		return treenode;
	}
}
