package ag.kern;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

/**
<p>this applet displays a tree described by an xml-file. nodes of this tree may be links with which
other web-pages can be opened in other frames while this document stays unchanged.</p>
<p><b>technical hints:</b></p>
<p>the xml-file is read by {@link ag.kern.SimpleXMLReader}. the elements recognized are:</p>
<ul>
<li><b>root</b> (also <b>r</b>) - the outermost element.</li>
<li><b>r</b> - a node of the tree; any number of &lt;r&gt;-elements may appear as subelements
of &lt;r&gt;-elements. the attributes are:
<ul>
<li><b>name</b>="name" - the text that shall appear on the screen; if it is enclosed in
&lt;b&gt; and &lt;/b&gt; it is painted bold.</li>
<li><b>path</b>="path/filename[#anchor]" - the html-page to be displayed if this node is
clicked. without "://" it is taken relative to the applets document base.</li>
<li><b>target</b>="_blank|_self|_parent|_top|frame-name" - the target defines the html-frame
to display the file used in &lt;path&gt;. The default is the html-frame this applet appears in.</li>
</ul>
</li>
</ul>
<p>&lt;path&gt; and &lt;target&gt; are not required. if &lt;path&gt; is not specified, clicking
the node opens or closes its subnodes. if &lt;target&gt; is not specified, but &lt;path&gt;
is, then the page in the frame of the applet is replaced.</p>
<p>the applet-parameters are <code>content-file</code> (default <i>manual.xml</i>),
<code>background</code> and <code>linkcolor</code> (hexadecimal rgb-values),
<code>closeicon</code> and <code>openicon</code>. the <code>content-file</code> and the icons
are taken relative to the applets basedir (documentBase).</p>
@see ag.kern.SimpleXMLReader
@see ag.kern.AWTTreeNode
*/
public final class
	AWTTreeApplet
extends Applet implements AdjustmentListener, IXMLCreator, MouseListener, MouseMotionListener
{
	/** this is the root-element of the tree-structure. if this is <b>null</b> the tree is empty. */
	private transient AWTTreeNode	nodRoot;

	/** if <b>true</b> a check on size of contents will be done. */
	private transient boolean		bCheckSize;

	/** color of links within tree - must not be <b>null</b> */
	private transient Color		colLink;

	/** the widest extent of the painted nodes, used to size the horizontal scrollbar */
	private transient int			iMaximumWidth;

	/** each node is as high as <this> pixels. */
	private transient int			iNodeHeight;

	/** contents of tree starts here */
	private transient int			iPositionX, iPositionY;

	/** this is the picture an entry with sub-entries has to indicate it's closed */
	private transient Image		imgClose;

	/** this is the picture a entry with sub-entries has to indicate it's open */
	private transient Image		imgOpen;

	/**	scrollbar showing and dragging the horizontal position */
	private transient Scrollbar	barHorizontal;

	/**	scrollbar showing and dragging the vertical position */
	private transient Scrollbar	barVertical;

	/**	is used to find documents relative to the applets point of origin.
	it is set to be ready for leading path-parts like document-type and relative path,
	but not ready for filenames  */
	private transient String		sDocumentBase;

	/**
	sets all properties to default, but no contents.
	*/
	public
		AWTTreeApplet()
	{
		// The scrollbars start at zero size; paint gives them bounds only when the tree outgrows
		// the visible area.
		super();
		super.addMouseListener(this);
		super.addMouseMotionListener(this);
		this.nodRoot			= null;
		this.bCheckSize		= true;
		this.colLink			= Color.blue;
		this.iMaximumWidth	= 0;
		this.iNodeHeight		= 15;
		this.iPositionX		= 0;
		this.iPositionY		= 0;
		this.imgClose			= null;
		this.imgOpen		= null;
		this.barHorizontal	= new Scrollbar(Scrollbar.HORIZONTAL);
		this.barHorizontal.addAdjustmentListener(this);
		this.barHorizontal.setSize(0,0);
		this.barHorizontal.setVisible(true);
		super.add(this.barHorizontal);
		this.barVertical	= new Scrollbar(Scrollbar.VERTICAL);
		this.barVertical.addAdjustmentListener(this);
		this.barVertical.setSize(0,0);
		this.barVertical.setVisible(true);
		super.add(this.barVertical);
		this.sDocumentBase	= null;
	}

	/**
	reads the applet-parameters, loads the tree from the xml-file and the icons.
	this method can be called by the applet's browser's viewer.
	@see SimpleXMLReader
	*/
	public void
		init()
	{
		super.init();
		URL url = super.getDocumentBase();
		String sHelp = super.getParameter("background");
		if(sHelp != null)
		{
			Color col = null;
			try
			{
				col = new Color(Integer.parseInt(sHelp, 16));
			}catch(NumberFormatException e) {
				System.err.println("background-parameter is not a valid HTML-color: "+sHelp);
			}
			if(col != null) super.setBackground(col);
		}
		sHelp = super.getParameter("linkcolor");
		if(sHelp != null)
		{
			Color col = null;
			try
			{
				col = new Color(Integer.parseInt(sHelp, 16));
			}catch(NumberFormatException e) {
				System.err.println("background-parameter is not a valid HTML-color: "+sHelp);
			}
			if(col != null) this.colLink = col;
		}
		this.sDocumentBase	= url == null ? null : url.toString();
		if(this.sDocumentBase == null) this.sDocumentBase = "";
		// cut filename and extension
		this.sDocumentBase = this.sDocumentBase.substring(0, this.sDocumentBase.lastIndexOf('/') +1);
		String sFilenameClose = super.getParameter("closeicon");
		String sFilenameOpen = super.getParameter("openicon");
		String sFilename	= super.getParameter("content-file");
		sFilename = this.sDocumentBase + (sFilename == null ? "manual.xml" : sFilename);
		// Both tag names map to this applet. createNewElement makes a node only for "r" and
		// returns the applet itself for "root", so the applet becomes the parent on the stack and
		// the first "r" becomes nodRoot.
		Hashtable hstParams = new Hashtable(); // xml-tagnames pointing to their creators
		hstParams.put("root", this); // xml-root-tagnames
		hstParams.put("r", this); // xml-root-tagnames
		try
		{
			InputStream	istInput	= new URL(sFilename).openStream();
			if(istInput == null) System.err.println("Could not open "+sFilename);
			else
			{
				// The stream is read in blocks until its end, and closed even if reading fails.
				ByteArrayOutputStream	bosCatalog	= new ByteArrayOutputStream();
				try
				{
					byte[]	arr_bBuffer	= new byte[4096];
					int iTest;
					while((iTest = istInput.read(arr_bBuffer)) != -1)
						bosCatalog.write(arr_bBuffer, 0, iTest);
				}finally{
					istInput.close();
				}
				byte[]	arr_bCatalog	= bosCatalog.toByteArray();
				new SimpleXMLReader().parseXML(decodeUTF8(arr_bCatalog), arr_bCatalog, false, hstParams);
				// The content file must contain at least one "r" element, because nodRoot is
				// dereferenced here. The root starts expanded so its first level shows.
				this.nodRoot.setExpanded(true); // because this is a tree, not only a leaf
				this.bCheckSize = true;
				// Without an icon parameter, the icons are loaded from resources next to the
				// classes instead of relative to the document base.
				this.imgClose			= super.getImage(sFilenameClose == null ? super.getClass().getResource("/tree1.gif") : new URL(this.sDocumentBase + sFilenameClose));
				this.imgOpen			= super.getImage(sFilenameOpen == null ? super.getClass().getResource("/tree2.gif") : new URL(this.sDocumentBase + sFilenameOpen));
			}
		}catch(MalformedURLException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	actual painting is done here.
	*/
	public void
		paint(final Graphics GC)
	{
		int iLastY = 0;
		this.iMaximumWidth = this.iPositionY;
		if(GC != null)
		{
			super.paint(GC);
			if(this.nodRoot != null)
				iLastY = this.paintNode(GC, this.nodRoot, this.iPositionX, this.iPositionY);
		}
		// Runs only after a resize, a load or an expand/collapse. The two tests depend on each
		// other: a vertical bar narrows the width, and a horizontal bar then shortens the height.
		if(this.bCheckSize)
		{
			this.bCheckSize = false;
			boolean	bRepaint	= false;
			int	iScrollWidth	= this.barVertical.getSize().width;
			int	iScrollHeight	= this.barHorizontal.getSize().height;
			Dimension size		= super.getSize();
			int iTestHeight		= size.height; // at first: full image-height
			iLastY -= this.iPositionY; // height of the whole tree, independent of scrolling
			this.iMaximumWidth -= this.iPositionX; // width of the whole tree, likewise
			// Example: a 200x100 applet with 16-pixel bars and a tree 150 high gives a width of
			// 184. If the widest node is 190, the height then becomes 84.
			int iTestWidth		= size.width - (iTestHeight < iLastY ? iScrollWidth : 0);
			iTestHeight			= iTestWidth < this.iMaximumWidth ? iTestHeight - iScrollHeight : iTestHeight; // the image needs also the space of the scrollbar
			if(iTestHeight < iLastY)
			{
				this.barVertical.setBounds(size.width - iScrollWidth, 0, iScrollWidth, iTestHeight);
				// A Scrollbar's largest value is maximum minus visible amount. By default both the
				// block increment and the visible amount are 10, so the value can reach exactly
				// the hidden height, iLastY - iTestHeight.
				this.barVertical.setMaximum(iLastY + this.barVertical.getBlockIncrement() - iTestHeight);
			}else{
				// The content fits now, so any earlier scroll offset is dropped. The tree is
				// painted again at the origin, below.
				bRepaint = this.iPositionY != 0;
				this.barVertical.setSize(iScrollWidth, 0);
				this.barVertical.setValue(0);
				this.iPositionY = 0;
			}
			if(iTestWidth < this.iMaximumWidth)
			{
				this.barHorizontal.setBounds(0, size.height - iScrollHeight, iTestWidth, iScrollHeight);
				this.barHorizontal.setMaximum(this.iMaximumWidth + this.barHorizontal.getBlockIncrement() - iTestWidth);
			}else{
				bRepaint = bRepaint || (this.iPositionX != 0);
				this.barHorizontal.setSize(0, iScrollHeight);
				this.barHorizontal.setValue(0);
				this.iPositionX = 0;
			}
			// Clears the area already drawn at the old offset and redraws in the same paint call,
			// so no second repaint is needed.
			if(GC != null && bRepaint)
			{
				GC.setColor(super.getBackground());
				GC.fillRect(0, 0, iTestWidth, iTestHeight);
				if(this.nodRoot != null)
					this.paintNode(GC, this.nodRoot, this.iPositionX, this.iPositionY);
			}
		}
	}

	/**
	sets <b>bCheckSize</b> on and than calls superclass' method.
	@see	#paint
	*/
	public void
		setBounds(final int IX, final int IY, final int IWIDTH, final int IHEIGHT)
	{
		// A new size can make the scrollbars appear or disappear, so the next paint checks them
		// again.
		this.bCheckSize = true;
		super.setBounds(IX, IY, IWIDTH, IHEIGHT);
	}

	/**
	called when scrollbars got changed - the position of the tree gets changed too.
	*/
	public void
		adjustmentValueChanged(final AdjustmentEvent AE)
	{
		Object oComponent = AE == null ? null : AE.getSource();
		if(oComponent == this.barVertical) {
			// The tree origin moves up (or left) by the scrollbar value, which is why the value is
			// negated.
			this.iPositionY = -this.barVertical.getValue();
			super.repaint();
		}else if(oComponent == this.barHorizontal) {
			this.iPositionX = -this.barHorizontal.getValue();
			super.repaint();
		}
	}

	/**
	create a new instance of an own class needed to parse the localisation of
	this tree and/or append the new instance to it's parent.
	@param	STACKPARENTS	stack of objects instantiated yet
	@param	SELEMENT		name of xml-element to be instantiated
	@param	PROPERTIES		properties affilated
	@return	instantiated Object (now owned by the caller)
	@exception	InstantiationException	if instantiation failed
	@see AWTTreeNode#AWTTreeNode
	*/
	public Object
		createNewElement(final Stack STACKPARENTS, final String SELEMENT, final Properties PROPERTIES)
		throws InstantiationException
	{
		// Only "r" yields a node. Any other registered tag returns the applet, which then acts as
		// the parent of the following "r" elements.
		AWTTreeNode	node		= "r".equals(SELEMENT) ? new AWTTreeNode(PROPERTIES) : null;
		Object parent			= STACKPARENTS == null || STACKPARENTS.isEmpty() || node == null ? null : STACKPARENTS.peek();
		if(parent instanceof AWTTreeApplet)
			((AWTTreeApplet)parent).nodRoot	= node;
		else if(parent == null && node != null)
			this.nodRoot	= node;
		else if(parent instanceof AWTTreeNode)
			((AWTTreeNode)parent).add(node);
		return node == null ? (Object)this : (Object)node;
	}

	/**
	if mouse is over link, this will be executed.
	@param	ME	mouse-data
	*/
	public void
		mouseClicked(final MouseEvent ME)
	{
		// The first lookup counts the icon area, so a click on an icon also finds its node.
		AWTTreeNode node = ME == null || this.nodRoot == null ? null : this.nodRoot.getNodeAt(ME.getX(), ME.getY(), false);
		if(node != null)
		{
			// A node with a path opens its page only when the text is hit, meaning the point is at
			// least 12 pixels right of the node's left edge. A click on the icon of a linked node
			// toggles it instead.
			if(node.getPath() != null && this.nodRoot.getNodeAt(ME.getX(), ME.getY(), true) != null)
			{
				String sPath = node.getPath();
				// A path without "://" is taken as relative to the document base.
				if(sPath.indexOf("://") == -1) sPath = this.sDocumentBase + sPath;
				String sTarget = node.getTarget();
				try
				{
					if(sTarget == null)
						super.getAppletContext().showDocument(new URL(sPath));
					else
						super.getAppletContext().showDocument(new URL(sPath), sTarget);
				}catch(MalformedURLException e) {
					e.printStackTrace();
				}
			}else{
				// Expanding or collapsing changes the tree's height and width, so the scrollbars
				// must be checked again.
				node.setExpanded(!node.isExpanded());
				this.bCheckSize = true;
				super.repaint();
			}
		}
	}

	/**
	mouse got dragged while pressed button. not used.
	*/
	public void
		mouseDragged(final MouseEvent ME)
	{
		
	}

	/**
	mouse got inside the display range. not used.
	*/
	public void
		mouseEntered(final MouseEvent ME)
	{
		
	}

	/**
	mouse got out of display range. not used.
	*/
	public void
		mouseExited(final MouseEvent ME)
	{
		
	}

	/**
	mouse has just moved with no button.
	@param	ME	mouse data
	*/
	public void
		mouseMoved(final MouseEvent ME)
	{
		// The hand cursor and the status text appear only over the text part of a linked node,
		// matching the area that opens the link.
		AWTTreeNode node	= ME == null || this.nodRoot == null ? null : this.nodRoot.getNodeAt(ME.getX(), ME.getY(), true);
		Cursor cursor		= null;
		if(node != null && node.getPath() != null)
		{
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			super.showStatus(node.getPath());
		}else{
			cursor = Cursor.getDefaultCursor();
		}
		super.setCursor(cursor);
	}

	/**
	not used.
	*/
	public void
		mousePressed(final MouseEvent ME)
	{
		
	}

	/**
	not used.
	*/
	public void
		mouseReleased(final MouseEvent ME)
	{
		
	}

	/**
	try to create an instance of the string of bytes passed - if there is no method
	for this encoding, the local method will be called.
	@param	ARR_BSTRING	is the string to be decoded.
	@return	a java-string
	*/
	private String
		decodeUTF8(final byte[] ARR_BSTRING)
	{
		String sReturn = null;
		try{ // the first try
			// The fallback below is used only when the runtime has no UTF-8 charset.
			sReturn = new String(ARR_BSTRING, "UTF-8");
		}catch(UnsupportedEncodingException e) {
			int	i			= 0;
			int j			= 0;
			int iSigns		= -1;
			int len			= ARR_BSTRING.length;
			StringBuffer sb	= new StringBuffer(len);
			for(i = 0; i < len; i++)
			{
				// A continuation byte adds its low 6 bits. The character is appended once the
				// count of expected bytes reaches 0, e.g. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				if((ARR_BSTRING[i] & 0xC0) == 0x80)
				{
					j = j <<6 | ARR_BSTRING[i] & 0x3F;
					if(--iSigns == 0) // end of word
						sb.append((char)j);
				}else if((ARR_BSTRING[i] & 0x80) == 0x00) { // is direct translatable character
					sb.append((char)ARR_BSTRING[i]);
				}else if((ARR_BSTRING[i] & 0xE0) == 0xC0) { // followed by 1 byte
					j			= ARR_BSTRING[i] & 0x1F;
					iSigns		= 1;
				}else if((ARR_BSTRING[i] & 0xF0) == 0xE0) { // followed by 2 bytes
					j			= ARR_BSTRING[i] & 0x0F;
					iSigns		= 2;
				}else if((ARR_BSTRING[i] & 0xF8) == 0xF0) { // followed by 3 bytes
					j			= ARR_BSTRING[i] & 0x07;
					iSigns		= 3;
				}else if((ARR_BSTRING[i] & 0xFC) == 0xF8) { // followed by 4 bytes
					j			= ARR_BSTRING[i] & 0x03;
					iSigns		= 4;
				}else{ // followed by 5 bytes
					j			= ARR_BSTRING[i] & 0x01;
					iSigns		= 5;
				}
			}
			sReturn = sb.toString();
		}
		return sReturn;
	}

	/**
	the bounding-rect of the painted node (or null if not visible) is set here too.
	@param	GC		to be used for painting
	@param	NODE	the given tree-node, built of AWTTreeNode-instances
	@param	IX		x-position for this node and it's subnodes
	@param	IY		y-position for this node (not the subnodes)
	@return	the y-position the next sibling itself has to have
	*/
	private int
		paintNode(final Graphics GC, final AWTTreeNode NODE, final int IX, final int IY)
	{
		int iExtraY							= IY;
		int iExtraX							= IX;
		// A leaf has no icon, so its text is indented by a fixed 12 pixels.
		int	iXWidth							= 12;
		if(!NODE.isLeaf())
		{
			Image img	= NODE.isExpanded() ? this.imgOpen : this.imgClose;
			// Image.getWidth returns -1 until the size is known. The applet is the observer, so it
			// is repainted once loading progresses.
			iXWidth		= img.getWidth(this);
			int iHelp	= img.getHeight(this);
			// The icon is aligned to the bottom of the node's line.
			GC.drawImage(img, iExtraX, iExtraY + this.iNodeHeight-iHelp, iXWidth, iHelp, this); // the icon-image to be painted
			iXWidth += 3;
		}
		int	iTextX							= iExtraX + iXWidth;
		// The text baseline is the bottom of this line. The same value is where the first child's
		// line starts.
		int iTextY							= iExtraY += this.iNodeHeight;
		Font fntOld							= GC.getFont();
		String sText = NODE.toString();
		sText = sText == null ? "" : sText.trim();
		if(sText.startsWith("<b>") && sText.endsWith("</b>"))
		{
			GC.setFont(new Font(fntOld.getFamily(), Font.BOLD, fntOld.getSize()));
			sText = sText.substring(3, sText.length() - 4);
		}
		int iTextWidth							= iXWidth + GC.getFontMetrics().stringWidth(sText);
		// A non-leaf's clickable area starts at its icon. A leaf's area starts at its text
		// position, which is 12 pixels in.
		int iHelp								= iExtraX + (NODE.isLeaf() ? iXWidth : 0);
		this.iMaximumWidth							= Math.max(this.iMaximumWidth, iHelp + iTextWidth);
		NODE.setRectangle(new Rectangle(iHelp, IY, iTextWidth, this.iNodeHeight)); // doubles as clickable area
		GC.setColor(NODE.getPath() == null ? Color.black : this.colLink);
		GC.drawString(sText, iTextX, iTextY);
		GC.setFont(fntOld);
		for(int i = 0; i < NODE.getChildCount(); i++)
		{
			if(NODE.isExpanded())
			{
				// Each level is indented 15 pixels from its parent.
				iHelp = 15;
				iTextY = this.paintNode(GC, NODE.getChildAt(i), iExtraX + iHelp, iTextY);
			}else{
				// Collapsed children lose their rectangles, recursively, so getNodeAt cannot hit
				// lines that are no longer painted.
				NODE.getChildAt(i).setRectangle(null); // this node is not visible
			}
		}
		// Includes the height of all painted descendants, so the next sibling is drawn below the
		// whole subtree.
		return iTextY; // this is the new y for the next level
	}
}
