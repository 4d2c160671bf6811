package unnamed;

/** A typed tree node used to display a complex structure.
*/
public final class TypedNode extends TreeNode4 {
	/** The kind of the node; it decides the node's flags.*/
	public byte kind;

	/** The depth of the tree nodes in array. */
	public int depth;

	/** Node's caption text.*/
	public String caption;


	/**
	 * Duplicate the construtctor in the parent class.
	 * @param id the node's id.
	 * @param title the node's title to be shown on tree.
	 * @param position the position in the array.
	 * @param kind the node's kind.
	 * @param depth the tree's depth of this node.
	 * @param caption the text next to the tree's name.
	 * @param visible if the tree shows this node.
	 * @param elements child nodes array.
	 */ 
	public TypedNode(	int id,
										String title,
										int position,
										byte kind,
										int depth,
										String caption,
										boolean visible,
										TypedNode[] elements)
	{
		super(id,title,position,visible,elements);
		// Assign the icon depending on the kind
		switch(kind) {
			// Kinds 40 and 43 keep their own value as flags; kinds not listed keep the flags set
			// by the parent constructor.
			case 2: {
				this.flags = (byte)2;
			} break;
			case 3: {
				this.flags = (byte)38;
			} break;
			case 4: {
				this.flags = (byte)28;
			} break;
			case 0: {
				this.flags = caption == null ? (byte)17 : (byte)18;
			} break;
			case 40: {
				// A kind-40 node whose position equals its own id gets flags 0, so it is not
				// visible.
				this.flags = (position == id) ? (byte)0 : kind;
			} break;
			case 1: {
				this.flags = (byte)7;
			} break;
			case 43: {
				this.flags = kind;
			} break;
			default:
				break;
		}
		this.kind = kind;
		this.depth = depth;
		this.caption = caption;
	}
	/**
	 * Only nodes flagged with 40 are visible.
	 * @return if the node is visible.
	 * */
	public final boolean isVisible() {
		final TypedNode node = this;
		// Visibility follows the current flags, which TreeBuilder may overwrite with its filter
		// value.
		if(node.flags == 40) {
			return true;
		}
		return false;
	}
}
