package ag.kern;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
implement a node in the AWTTree: the <b>node</b> itself stores its name, the path and
target-frame of a linked document, visibility, drawing-area and sub-element-nodes.

painting of the node itself (and it's subnodes) is done in the paint-method of the applet
AWTTree itself, because of the need of the access of the font of GraphicsContext.
@see AWTTreeApplet
*/
public final class
	AWTTreeNode
{
	/**	decides if the subnodes are visible */
	private boolean			bIsExpanded	= false;

	/**	all children of this element */
	private AWTTreeNode[]		arr_nodChildren	= null;

	/**	bounding rect of the node's line, defined while painting; null if not visible */
	private Rectangle			recDraw			= null;

	/**	name of node and therefore visualisation of itself */
	private String			sName;

	/**	path to the document to be opened when this entry is clicked, or null */
	private String			sPath;

	/**	target-frame of the document, or null */
	private String			sTarget;

	/**
	reads name, path and target from the attributes. a missing name becomes the empty string.
	*/
	public
		AWTTreeNode(final Hashtable ATTRIBUTES)
	{
		// Properties is a Hashtable, so the parser's attribute set can be passed in directly.
		Object sHelp	= ATTRIBUTES == null ? null : ATTRIBUTES.get("name");
		this.sName		= sHelp == null ? null : sHelp.toString();
		// The name is never null, so toString and painting can rely on it.
		this.sName		= this.sName == null ? "" : this.sName;
		sHelp			= ATTRIBUTES == null ? null : ATTRIBUTES.get("path");
		this.sPath		= sHelp == null ? null : sHelp.toString();
		sHelp			= ATTRIBUTES == null ? null : ATTRIBUTES.get("target");
		this.sTarget	= sHelp == null ? null : sHelp.toString();
	}

	/**
	the parameter is added to some (new) children-array. the array is copied in size so slow.
	if NODE is null nothing will happen.
	@param	NODE	this node is added
	*/
	public void
		add(final AWTTreeNode NODE)
	{
		if(NODE != null)
		{
			if(this.arr_nodChildren == null)
				this.arr_nodChildren = new AWTTreeNode[]{NODE};
			else{
				// Each add copies the whole array, so adding n children costs O(n²) copying in
				// total.
				AWTTreeNode[] arr_Help	= new AWTTreeNode[this.arr_nodChildren.length +1]; // enter passed node only
				System.arraycopy(this.arr_nodChildren, 0, arr_Help, 0, this.arr_nodChildren.length);
				arr_Help[this.arr_nodChildren.length] = NODE;
				this.arr_nodChildren = arr_Help;
				arr_Help = null;
			}
		}
	}

	/**
	searches the node, if mouse is over it and returns it. the returned node may be
	a subelement. the bounding rect is set in paint-method and therefore loaded yet.
	this will end up in an recursive call of the same method of this class.
	@param	IX	x-position passed
	@param	IY	y-position passed
	@param	BICONSELECTABLE	if <b>true</b> the leftmost 12 pixels of the bounding rect (the icon) don't count
	@return	the node -or null if mouse is not over one
	*/
	public AWTTreeNode
		getNodeAt(final int IX, final int IY, final boolean BICONSELECTABLE)
	{
		AWTTreeNode nod	= null;
		// The node's own line is tested before its children, and the first hit in depth-first
		// order wins. With BICONSELECTABLE set, the point must also lie at least 12 pixels right
		// of the left edge.
		if(this.recDraw != null && this.recDraw.contains(IX, IY) && (!BICONSELECTABLE || this.recDraw.contains(IX - 12, IY)))
			nod = this;
		else if(this.arr_nodChildren != null) {
			for(int i = 0; i < this.arr_nodChildren.length; i++)
			{
				nod = this.arr_nodChildren[i].getNodeAt(IX, IY, BICONSELECTABLE);
				if(nod != null) break;
			}
		}
		return nod;
	}

	/**
	get subnode of entry at wanted index.
	@param	IINDEX	index to wanted subnode
	@return	wanted node
	*/
	public AWTTreeNode
		getChildAt(final int IINDEX)
	{
		// The node must not be a leaf, and IINDEX must be below getChildCount.
		return this.arr_nodChildren[IINDEX];
	}

	/**
	get amount of subnodes.
	@return	child-count
	*/
	public int
		getChildCount()
	{
		return this.arr_nodChildren == null ? 0 : this.arr_nodChildren.length;
	}

	/**
	@return	the path, and if null it's a node
	*/
	public String
		getPath()
	{
		return this.sPath;
	}

	/**
	@return	the target-frame
	*/
	public String
		getTarget()
	{
		return this.sTarget;
	}

	/**
	@return	<b>true</b> if children must be painted too
	*/
	public boolean
		isExpanded()
	{
		return this.bIsExpanded;
	}

	/**
	@return	<b>true</b> if no children exist
	*/
	public boolean
		isLeaf()
	{
		// A node becomes a non-leaf only through add with a non-null node, because add(null) never
		// creates the array.
		return this.arr_nodChildren == null;
	}

	/**
	decides if the children must be painted too.
	@param	BEXPANDED	visibility
	*/
	public void
		setExpanded(final boolean BEXPANDED)
	{
		this.bIsExpanded = BEXPANDED;
	}

	/**
	the rectangle within this node is painted is stored here. set to
	null if you want to indicate, that the area shall be invisible; then the
	rectangles of all children are set to null too.
	@param	REC	the absolute coordinates on the graphical context
	*/
	public void
		setRectangle(final Rectangle REC)
	{
		// A null rectangle is passed down the whole subtree, so no hidden descendant keeps an old
		// hit area.
		this.recDraw = REC;
		if(this.recDraw == null && this.arr_nodChildren != null)
			for(
				int i = 0;
				i < this.arr_nodChildren.length;
				i++
			)
				this.arr_nodChildren[i].setRectangle(null);
	}

	/**
	convert this node into a string
	@return	<this.sName>
	*/
	public String
		toString()
	{
		return this.sName;
	}
}
