package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A cell inside a Table.
* A cell contains a report field and may define the look, data and
* the behaviour of that field.
*/
public final class TextCell implements Persistable, Duplicable {

	/** The row where this cell belongs.*/
	transient int row;

	/** The column where this cell belongs.*/
	transient int column;

	/** The cell's Font.*/
	public Font font;

	/** The widget attached to this cell. */
	ComboField widget = null;

	/** Child images placed inside this cell. */
	ImageShape[] children;

	/** The cell's label.*/
	public String label;

	/** The first text to display, formatted via Html tags.*/
	public String primaryText;

	/** The second text to display, formatted via Html tags.*/
	public String secondaryText;

	/** The link of this cell; a non-empty one puts the layouts in link mode.*/
	public String pattern;

	/** The layout built from the primary text.*/
	public transient HtmlTextLayout primaryLayout;

	/** The layout built from the secondary text.*/
	transient HtmlTextLayout secondaryLayout;

	/** Alignment of the primary text, from 1 to 9.*/
	public byte horizontalAlign = 5;

	/** If the cell is visible.*/
	public boolean visible = true;

	/** If the cell is locked.*/
	public boolean locked = false;

	/** If the cell has a rectangle around.*/
	public boolean bordered = false;

	/** If the text can overflow in the next rows.*/
	public boolean wrapped = false;

	/** If the cell will fit the displayed text.*/
	public boolean autoSize = false;

	/** Cell's border style.*/
	public byte borderStyle = -1;

	/** The underline style passed to the layouts.*/
	public byte textAlign;

	/** The overflow mode passed to the layouts.*/
	private byte wrapMode;

	/** If the first text part is to be painted.*/
	private transient boolean primaryDirty;

	/** If the second text part is to be painted.*/
	private transient boolean secondaryDirty;

	/** The scaling of the cell's font.*/
	private transient double scale = 1d;

	/** Alignment of the secondary text, from 1 to 9.*/
	byte verticalAlign = 5;

	/** Color used to paint the cell's texts.*/
	public Color backgroundColor = null;

	/** Cell's foreground.*/
	public Color foregroundColor = null;

	/** Cell's color to render selection with.*/
	public Color selectionColor = null;

	/** Cell's width.*/
	private double sizeX;

	/** Cell's height.*/
	private double sizeY;

	/** Shift applied to the primary text.*/
	public int shiftX;

	/** Shift applied to the secondary text.*/
	int shiftY;

  /** Create a cell for the given row and column.
  * @param column the column number.
  * @param row the row number.
  * @param font to be used inside cell.
  */
  public TextCell(int column, int row, Font font) {
    // Sizes and shifts start at zero and every text is null, so a new cell paints nothing until a
    // text is set.
    sizeX = 0.0d;
    sizeY = 0.0d;
    shiftX = 0;
    shiftY = 0;
		this.row = row;
		this.column = column;
		// A null font falls back to the shared default and is reported at level 4, so the
		// constructor never leaves font null.
		if(font == null) {
			this.font = KernResources.defaultFont;
			Logger2.getInstance().reportError("NULL-font while creating a cell. Using default font.",4);
		}
		else {
			this.font = font;
		}
		children = null;
		label = null;
		primaryText = null;
		secondaryText = null;
		pattern = null;
		textAlign = 0;
		wrapMode = 0;
		// Build the layouts for the current texts
		boolean noPrimary = StringUtils.isBlank(primaryText);
		boolean noSecondary = StringUtils.isBlank(secondaryText);
		// The font is scaled only when a text exists and the scale is not 1; the size is
		// truncated, so scale 1.5 on an 11-point font gives 16, not 16.5.
		Font layoutFont = noPrimary && noSecondary || StringUtils.isNearlyEqual(scale,1d) ? this.font
				: new Font(this.font.getFamily(),this.font.getStyle(),(int)(scale * this.font.getSize()));
		// Layouts get the same four settings the text setters apply, so a layout built here and
		// one built later behave alike.
		primaryLayout = noPrimary ? null : new HtmlTextLayout(primaryText,layoutFont);
		if(primaryLayout != null) {
			primaryLayout.setMode(horizontalAlign);
			primaryLayout.setUnderlineStyle(textAlign);
			primaryLayout.setOverflowMode(wrapMode);
			primaryLayout.setLinkMode(!StringUtils.isBlank(pattern));
		}
		secondaryLayout = noSecondary ? null : new HtmlTextLayout(secondaryText,layoutFont);
		if(secondaryLayout != null) {
			secondaryLayout.setMode(verticalAlign);
			secondaryLayout.setUnderlineStyle(textAlign);
			secondaryLayout.setOverflowMode(wrapMode);
			secondaryLayout.setLinkMode(!StringUtils.isBlank(pattern));
		}
		// Both parts start marked for painting; paint skips a part whose flag is false.
		primaryDirty = true;
		secondaryDirty = true;
  }
  /** A helper function for reading the <i>horizontalAlign</i> field. */
	public final byte getHorizontalAlign() {
		return horizontalAlign;
	}
  /** A helper function for setting the <i>alignment</i> field.
	*/
	public final void setHorizontalAlign(byte alignment) {
		// Values outside 1 to 9 are ignored silently and leave the old alignment; only an existing
		// layout is updated, and one built later reads the stored value.
		if(horizontalAlign != alignment) {
			if(alignment >= 1 &&
			   alignment <= 9) {
				horizontalAlign = alignment;
				if(primaryLayout != null) {
					primaryLayout.setMode(alignment);
				}
			}
		}
	}

	/** A helper function for reading the <i>verticalAlign</i> field. */
	public final byte getVerticalAlign() {
		return verticalAlign;
	}
  /** A helper function for reading the <i>row</i> field. */
	public final int getRow() {
		return row;
	}
	/** Is the cell visible. */
	public final boolean isVisible() {
		return visible;
	}
  /** A helper function for reading the <i>font</i> field. */
	public final Font getFont() {
		return font;
	}
	/**
	 * Return the font to use.
	 * @return the font scaled by the current factor.
	 * */
	private Font scaledFont() {
		// The int cast truncates the scaled size: scale 0.5 on a 13-point font gives 6. A new Font
		// is built on every call while the scale differs from 1.
		if(!StringUtils.isNearlyEqual(scale,1d)) {
			return new Font(font.getFamily(),font.getStyle(),(int)(scale * font.getSize()));
		}
		else {
			return font;
		}
	}

  /** A helper function for setting the <i>font</i> field.
	*/
	public final void setFont(Font font) {
		// A null font is ignored and the current one is kept.
		if(font == null) {
			return;
		}
		this.font = font;
		// The scaled font is only built when some layout will receive it.
		Font scaledFont = primaryLayout == null && secondaryLayout == null ? null : scaledFont();
		if(primaryLayout != null) {
			primaryLayout.setFont(scaledFont);
		}
		if(secondaryLayout != null) {
			secondaryLayout.setFont(scaledFont);
		}
	}
  /** A helper function for reading the <i>column</i> field. */
	public final int getColumn() {
		return column;
	}

  /** A helper function for reading the <i>text</i> field. */
	public final String getPrimaryText() {
		return primaryText;
	}
	/**
	 * A helper function for setting the text.
	 * @param text the text to be formated.
	 * */
	/**
	 * The scale is transient: a cell read from a table file starts at 1 as a new one, so its
	 * texts keep their size (TableStyle.readObject builds the text layouts again).
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		scale = 1d;
		hitArea = new HitArea();
	}

	public final void setPrimaryText(String text) {
		// Build a layout if there is no other
		if((primaryText != null && !primaryText.equals(text)) || text != null)
		{
			// Reached when the new text is non-null, or when a non-null text is replaced by null;
			// null over null changes nothing, but the part is still marked dirty below.
			primaryText = text;
			// An empty text drops the layout; the next non-empty text builds a fresh one from the
			// current settings.
			if(StringUtils.isBlank(primaryText)) {
				primaryLayout = null;
			}
			else {
				if(primaryLayout == null) {
					primaryLayout = new HtmlTextLayout(primaryText,scaledFont());
					primaryLayout.setMode(horizontalAlign);
					primaryLayout.setUnderlineStyle(textAlign);
					primaryLayout.setOverflowMode(wrapMode);
					primaryLayout.setLinkMode(!StringUtils.isBlank(pattern));
				}
				else {
					// An existing layout keeps its alignment, underline, overflow and link
					// settings.
					primaryLayout.setText(text);
				}
			}
		}
		primaryDirty = true;
	}

  /** A helper function for reading the <i>text</i> field. */
	public final String getSecondaryText() {
		return secondaryText;
	}
	/**
	 * A helper function for setting the text.
	 * @param text2 the text to be formated.
	 * */
	public final void setSecondaryText(String text2) {
		// Create a layout if there is no other
		if((secondaryText != null && !secondaryText.equals(text2)) || text2 != null)
		{
			// Same rules as setPrimaryText, with the vertical alignment used for a new layout.
			secondaryText = text2;
			if(StringUtils.isBlank(text2)) {
				secondaryLayout = null;
			}
			else {
				if(secondaryLayout == null) {
					secondaryLayout = new HtmlTextLayout(secondaryText,scaledFont());
					secondaryLayout.setMode(verticalAlign);
					secondaryLayout.setUnderlineStyle(textAlign);
					secondaryLayout.setOverflowMode(wrapMode);
					secondaryLayout.setLinkMode(!StringUtils.isBlank(pattern));
				}
				else {
					secondaryLayout.setText(text2);
				}
			}
		}
		secondaryDirty = true;
	}


  /**
  * A helper function for getting the link at that point.
  * If the cell has a link pattern, it is returned.
  * Otherwise the position is used to detect the href.
	* @param focusX an int.
	* @param focusY an int.
  * @param cellIndex an int.
  * @return the tag contents.
  */
	public final String getText(int focusX,int focusY, int cellIndex)
  {
		// A non-null pattern is returned for any position; only without one is the primary layout
		// asked for the href under the point, and the secondary layout is never asked.
		String referenceText = pattern ;
		if(referenceText == null && primaryLayout != null) {
			referenceText = primaryLayout.hrefAt(focusX,focusY);
		}
		return referenceText;
	}

  /**
  * Get the combined count of both text layouts.
  * @return <i>int</i> the sum of the layouts' counts.
  */
  public final int getHeight() {
   // This counts links, not pixels: 2 links in the primary and 1 in the secondary give 3; a
   // missing layout adds 0.
   return (primaryLayout == null ? 0 : primaryLayout.linkCount())
				+
				(secondaryLayout == null ? 0 : secondaryLayout.linkCount());
	}


	/** A helper function for setting the link <i>pattern</i>.
	*/
	public final void setPattern(String pattern) {
		this.pattern = pattern;
		// Link mode is on only for a non-empty pattern, so an empty string acts like null here.
		boolean linkMode = !StringUtils.isBlank(pattern);
		if(primaryLayout != null) {
			primaryLayout.setLinkMode(linkMode);
		}
		if(secondaryLayout != null) {
			secondaryLayout.setLinkMode(linkMode);
		}
	}

  /** A helper function for setting the <i>textAlign</i> field.
	*/
	public final void setTextAlign(byte align) {
		// Layouts are touched only when the value changes.
		if(textAlign != align) {
			textAlign = align;
			if(primaryLayout != null) {
				primaryLayout.setUnderlineStyle(align);
			}
			if(secondaryLayout != null) {
				secondaryLayout.setUnderlineStyle(align);
			}
		}
	}

	/**
	* A helper function for setting the <i>owner</i> field.
	*/
	public final void setOwner(ComboField owner) {
		// Install this listener to the given combo field
		// if it has not.
		if(owner != null && (this != owner.changeListener)) {
			// The cell registers itself only once per owner; a null owner just clears the widget.
			owner.setChangeListener(this);
		}
		widget = owner;
	}

	/**
	* A helper function for adding a child in this cell.
	* @param child the image child to add.
	* @param replace any existing object
	*/
	public final void addChild(ImageShape child,boolean replace) {
		if(child == null) {
			return;
		}
		// The child's owner is set to this cell before the position check below.
		if(this != child.owner) {
			child.setOwner(this);
		}
		// Check to see if it is already here.
		int childCount = children == null ? 0 : children.length;
		if(childCount == 0) {
			children = new ImageShape[]{child};
		}
		else {
			// Children are matched by their x and y percent, not by identity, so a different image
			// at the same spot counts as already present.
			int position = indexOfChild(child);
			// Each new child grows the array by exactly one.
			if(position == -1) {
				ImageShape[] newChildren = new ImageShape[childCount+1];
				System.arraycopy(children,0,newChildren,0,childCount);
				newChildren[childCount] = child;
				children = newChildren;
			}
			else if(replace) {
				// With replace, the image at that spot is swapped in place and keeps its index.
				children[position] = child;
			}
			else {
				// Without replace, a second image at an occupied spot is rejected.
				throw new ArgumentException(KernResources.getProperty("tabExc157"));
			}
		}
	}
	/**
	* A helper function for removing a child from this cell.
	* @param item the image to be removed.
	*/
	public final void removeChild(ImageShape item) {
		// Check for existance
		int childPosition = indexOfChild(item);
		// Matching is by position, so this removes whatever image sits at the same spot as item.
		if((childPosition > -1) && (children != null)) {
			// Get the length of the array
			int childCount = children.length;
			if(childCount == 1) {
				// Removing the last child leaves a null array, which every reader here treats as
				// empty.
				children = null;
			}
			else {// Drop its position in the array and shift all down
				// Example: removing index 1 of 4 copies index 0, then the 2 entries from index 2
				// into indexes 1 and 2.
				ImageShape[] newChildren = new ImageShape[childCount-1];
				System.arraycopy(children,0,newChildren,0,childPosition);
				System.arraycopy(children,
												childPosition+1,
												newChildren,
												childPosition,
												childCount-childPosition-1);
				children = newChildren;
			}
		}
	}
	/**
	* A helper function for finding a child in this cell.
	* @param positionX in percentage
	* @param positionY in percentage
	* @return image found or null if no such image is here.
	*/
	public final ImageShape findChild(byte positionX, byte positionY) {
		int childCount = children == null ? 0 : children.length;
		// The first match in array order wins.
		for(int i = 0; i < childCount; i++) {
			ImageShape child = children[i];
			if(child.xPercent == positionX && child.yPercent == positionY) {
				return child;
			}
		}
		return null;
	}

	/**
	* A helper function for finding the index of the child.
	* @param child the item to find.
	* @return int the index of the found item or -1
	*/
	public final int indexOfChild(ImageShape child) {
		// A null child or an empty cell gives -1 without a loop.
		int childCount = children != null && child != null ? children.length : 0;
		if(childCount > 0) {
			byte xPosition = child.xPercent;
			byte yPosition = child.yPercent;
			for(int i = 0; i < childCount; i++) {
				if(xPosition == children[i].xPercent) {
					if(yPosition == children[i].yPercent) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	/**
	* A helper function for geting a child from this cell.
	* @param index of the chiled to be found
	* @return image found or null if no such image is here.
	*/
	public final ImageShape getChild(int index) {
		// Out-of-range indexes return null instead of throwing.
		if(children == null || index >= children.length || index < 0) {
			return null;
		}
		return children[index];
	}
	/**
	* The method return the number of children inside this cell.
	* @return int the number of children.
	*/
	public final int getChildCount() {
		return children == null ? 0 : children.length;
	}
	/**
	 * Copy properties from a given cell to this one.
	 * @param cell the cell whose configurations are to be copied.
	 * */
	public final void copyFrom(TextCell cell) {
		if(cell == null) {
			return;
		}
		this.autoSize = cell.autoSize;
		this.visible = cell.visible;
		this.bordered = cell.bordered;
		this.borderStyle = cell.borderStyle;
		this.wrapped = cell.wrapped;
		// Setters are used so existing layouts pick up the copied values.
		setHorizontalAlign(cell.horizontalAlign);
		byte alignment = cell.verticalAlign;
		// No setter exists for the vertical alignment, so the same 1 to 9 rule and layout update
		// are applied inline.
		if(verticalAlign != alignment && alignment >= 1 && alignment <= 9) {
			verticalAlign = alignment;
			if(secondaryLayout != null) {
				secondaryLayout.setMode(alignment);
			}
		}
		this.foregroundColor = cell.foregroundColor;
		this.backgroundColor = cell.backgroundColor;
		this.selectionColor = cell.selectionColor;
		this.shiftX = cell.shiftX;
		this.shiftY = cell.shiftY;
		// The scale is copied before setFont, so the layouts receive the font scaled by the
		// source's factor.
		this.scale = cell.scale;
		this.sizeX = cell.sizeX;
		this.sizeY = cell.sizeY;
		setFont(cell.font);
		this.label = cell.label;
		// Underline and wrap settings are copied before the texts, so a layout built by the text
		// setters starts with them.
		setTextAlign(cell.textAlign);
		setWrapMode(cell.wrapMode);
		// A null source text clears a non-null text here; row, column, children, widget and locked
		// are not copied.
		setPrimaryText(cell.primaryText);
		setSecondaryText(cell.secondaryText);
		// The pattern comes last because new layouts were built with this cell's old pattern;
		// setting it now corrects their link mode.
		setPattern(cell.pattern);
	}
	/**
	 * Apply visibility to all tiles depending on this cell.
	 * @param visibility the tiles visibility.
	 * */
	public final void setVisible2(boolean visibility) {
		// Set visibility on all associated tiles.
		int childCount = children == null ? 0 : children.length;
		// Every child must have a tableObject, or this throws.
		for(int i = 0; i < childCount; i++) {
			ImageShape child = children[i];
			child.peer.setVisible(visibility);
		}
		// Element with a dedicated widget
		if(widget != null) {
			widget.combo.getComponent().setVisible(visibility);
			// The widget size is reset to 0 by 0 whether shown or hidden; layout sets it again.
			widget.combo.getComponent().setSize(0,0);
		}
	}
	/**
	 * Provide the layout of the associated widget and child tiles.
	 * @param parentBounds parent bounds
	 * @param drLeft reference line.
	 * @param drTop reference line.
	 * @param haligns to use from the parent report.
	 * @param valigns to use from the parent report.
	 * @param hCount an int.
	 * @param vCount an int.
	 * */
	public final void layout(Rectangle parentBounds, int drLeft, int drTop,
													 int[] haligns, int[] valigns, int hCount, int vCount) {
		if(widget != null) {
			Component extComp = widget.combo.getComponent();
			// The caller's rectangle is shrunk in place: a height of 100 with a widget wanting 20
			// leaves 80 for the children, and the widget sits in the 20-pixel strip below it.
			parentBounds.height -= extComp.getPreferredSize().height;
			int oldWidth = extComp.getSize().width;
			int newWidth = parentBounds.width;
			int delta = oldWidth-newWidth;
			extComp.setSize(newWidth,extComp.getPreferredSize().height);
			extComp.setLocation(parentBounds.x+drLeft,parentBounds.y+parentBounds.height+drTop);
			extComp.doLayout();
			// Hide and show again when the width grew, or shrank by at most the widget's height:
			// from 200 to 190 with height 20 toggles, from 200 to 150 does not. Visibility ends as
			// the widget's own flag.
			if(delta != 0 && delta <= extComp.getSize().height) {
				extComp.setVisible(false);
				extComp.setVisible(widget.visible);
			}
		}
		// Lay out all associated tiles.
		int childCount = children == null ? 0 : children.length;
		for(int i = 0; i < childCount; i++) {
			ImageShape child = children[i];
			TableObject tile = child.peer;
			// Tiles with custom bounds are left where they are.
			if(tile.useCustomBounds == false) {
				ImageShape c = children[i];
				// Children get the reduced area, offset by the reference lines.
				Rectangle rect = new Rectangle(parentBounds.x+drLeft,parentBounds.y+drTop,
																			 parentBounds.width,parentBounds.height);
				c.layoutHandles(rect,haligns,valigns,hCount,vCount);
			}
		}
	}
  /** A basic function to display the cell.
  * @param g2d the graphics context to be used for rendering.
  * @param rect the bounds of the cell to display
	* @param tiny if the secondary text is painted in the right half.
  */
  public final void paint(Graphics g2d, Rectangle rect, boolean tiny) {
		// A null graphics context paints nothing.
		if(g2d == null) { return; }
		// Split the rect in two halves if requested
		Rectangle rect2 = tiny ? new Rectangle(rect.x,
				rect.y,rect.width/2,rect.height) : rect;
		// Save the active color
		Color active = g2d.getColor();

		// Special color
		if(backgroundColor != null) {
			// The background color is used as the text color; without it the caller's current
			// color is used.
			g2d.setColor(backgroundColor);
		}

		// A part is painted only with a non-empty text, its dirty flag set and a layout present.
		if(primaryText != null && primaryText.length() > 0 && primaryDirty && primaryLayout != null) {
			// Special shifting
			shiftRect(rect2,horizontalAlign,shiftX);
			primaryLayout.paint(g2d,rect2,true);
			shiftRect(rect2,horizontalAlign,-shiftX);
		}
		// The secondary text is painted only in tiny mode; a width of 101 gives halves starting at
		// x and x+50, both 50 wide.
		if(secondaryText != null && secondaryText.length() > 0 && tiny && secondaryDirty && secondaryLayout != null) {
			rect2 = new Rectangle(rect.x+rect2.width,
				rect.y,rect2.width,rect2.height);
			// Special shifting
			shiftRect(rect2,verticalAlign,shiftY);
			secondaryLayout.paint(g2d,rect2,true);
		}

		// Restore the initial color
		g2d.setColor(active);
  }
	/**
	 * Scale the cell's font by the given factor.
	 * @param factor the scale to apply.
	 * */
	final void setScale(double factor) {
		// Zero or negative factors are ignored; setFont then reapplies the font at the new scale
		// to existing layouts.
		if(factor > 0d) {
			scale = factor;
			// Refresh all layouts.
			setFont(font);
		}
	}
	/** A helper function for setting the <i>wrap</i> mode field.
	*/
	public final void setWrapMode(byte mode)
	{
		// Apply the mode.
		wrapMode = mode;
		// Prepare layout.
		if(primaryLayout != null) {
			// There is no change check here; the mode is pushed to both layouts every time.
			primaryLayout.setOverflowMode(mode);
		}
		if(secondaryLayout != null) {
			secondaryLayout.setOverflowMode(mode);
		}
	}
	/**
	 * Mark a text side of this cell as to be painted or not.
	 * @param isPrimary the text part.
	 * @param flag <i>true</i> if the part is to be painted.
	 * */
	final void setDirty(boolean isPrimary, boolean flag) {
		// A false flag makes paint skip that part until a text setter marks it again.
		if(isPrimary) {
			primaryDirty = flag;
		}
		else {
			secondaryDirty = flag;
		}
	}
	/**
	 * Shift the rectangle according to the align parameter.
	 * @param r the rectangle to be modified.
	 * @param align how to do the shifting.
	 * @param shift the value of the shift to apply.
	 * */
	private static void shiftRect(Rectangle r,byte align,int shift) {
		// Alignments 1, 4 and 7 move x, 2 moves y, 3, 6 and 9 narrow the width, 8 lowers the
		// height; 5, the default, and any other value leave the rectangle unchanged.
		switch(align) {
				case 1:
				case 4:
				case 7:
				r.x += shift;
				break;
				case 2:
				r.y += shift;
				break;
				case 3:
				case 6:
				case 9:
				r.width -= shift;
				break;
				case 8:
				r.height -= shift;
				break;
			default: break;
		}
	}
	/**
	 * Create a deep copy of the object.
	 * @return a copy of this object with a deep copied children.
	 * */
	public final Duplicable getModel() {
		// Object.clone copies every field, transient ones too, so the copy shares row, column,
		// widget, font and colors with this cell; only children and layouts are copied deeper.
		try
		{
			// Copy the basic tile features
			TextCell copy = (TextCell)super.clone();
			copy.hitArea = copy.new HitArea();
			// Copy children
			int childCount = children == null ? 0 : children.length;
			// A cell without children gives a copy with a null array, not an empty one.
			copy.children = childCount > 0 ? new ImageShape[childCount] : null;
			for(int i = 0; i < childCount; i++) {
				copy.children[i] = (ImageShape)children[i].getModel();
			}
			// Copy the layouts
			if(primaryLayout != null) {
				copy.primaryLayout = primaryLayout.copy();
			}
			if(secondaryLayout != null) {
				copy.secondaryLayout = secondaryLayout.copy();
			}
			return copy;
		} catch(CloneNotSupportedException shot) {
			// The checked clone failure is rethrown unchecked through the shared exception
			// factory.
			throw ExceptionFactory.getInstance().wrapInternal(shot);
		}
	}
	/** A cell is no record of its own, so its kind is always -1. */
	public final int getKind() {
		return -1;
	}
	/** The deep copy of getModel. */
	public final Object duplicate() {
		return getModel();
	}
	/**
	 * Two cells are equal if they have same column and row.
	 * @param object TextCell the cell to compare to.
	 * @return true if the cell and object are equivalent.
	 * */
	public final boolean equals(Object object) {
		// See is the object also a cell
		if(object instanceof TextCell)
		{
			// Only row and column count, so a copy equals its original and cells at the same spot
			// of different tables are equal.
			return ((TextCell)object).column == column &&
				(((TextCell)object).row == row);
		}
		return false;
	}
	/**
	 * Return the hashCode for this cell.
	 * @return int the hashcod of the row,column pair.
	 * */
	public final int hashCode() {
		// Example: column 2, row 3 gives 131075. Pairs stay distinct for rows 0 to 65535; column 1
		// row 0 and column 0 row 65536 share 65536, which equals still tells apart.
		return (column*65536)+row;
	}

	/**
	 * Sets the style of the cell's font (Font.PLAIN, BOLD, ITALIC).
	 */
	public final void setFontStyle(byte style) {
		if (font != null)
			setFont(font.deriveFont((int) style));
	}

	/**
	 * @return the length of the cell's text, 0 without text
	 */
	public final int getTextLength() {
		return primaryText == null ? 0 : primaryText.length();
	}


	// Members the process chart (ActivityDialog) uses.

	/** The id of the object the cell stands for (a subprocess of an activity), null for none. */
	public String key;

	/**
	 * Finds the line of the cell's text under a point: the cell's text is split into lines at
	 * line breaks (&lt;br&gt;), each one line of the cell's font high.
	 */
	public transient HitArea hitArea = new HitArea();

	/** Sets the id of the object the cell stands for. */
	public final void setKey(String key) {
		this.key = key;
	}

	/** Same as setKey. */
	public final void setDescription(String key) {
		setKey(key);
	}

	/**
	 * @return the number of shapes of the cell
	 */
	public final int getTextCount() {
		return getChildCount();
	}

	/**
	 * The lines of the text of a cell.
	 */
	public final class HitArea {
		/**
		 * @return the index of the line at the point, relative to the cell's top left corner;
		 *         -1 outside the lines
		 */
		public int indexAt(int x, int y) {
			String text = primaryText;
			if (text == null || text.length() == 0 || y < 0 || x < 0)
				return -1;
			int lines = 1;
			for (int i = text.indexOf("<br>"); i > -1; i = text.indexOf("<br>", i + 4))
				lines++;
			Font f = font == null ? UiTheme.fontMedium : font;
			int height = Math.max(1, (int) Math.round(f.getSize2D() * 1.2d * scale));
			int index = y / height;
			return index < lines ? index : -1;
		}
	}
}
