package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * TitledBorderLabel is a label that serves as a border and paints itself
 * at the top of the surrounding component's border, either at the left or
 * centered.
 */
public final class TitledBorderLabel extends JLabel implements Border {

	/**
	 * If true the label will be centered horizontally.
	 */
	private final transient boolean centered;

	/**
	 * The border painted around the surrounding component.
	 */
	private final transient Border innerBorder;

	/**
	 * The additional bottom inset.
	 */
	private final transient int bottomInset;

	/**
	 * The additional left inset.
	 */
	private final transient int leftInset;

	/**
	 * The additional right inset.
	 */
	private final transient int rightInset;

	/**
	 * The additional top inset below the label.
	 */
	private final transient int topInset;

	/**
	 * The gap between the painted border and the bottom edge.
	 */
	private final transient int bottomGap;

	/**
	 * The gap between the painted border and the left edge.
	 */
	private final transient int leftGap;

	/**
	 * The gap between the painted border and the right edge.
	 */
	private final transient int rightGap;

	/**
	 * The vertical offset of the label towards the surrounding component.
	 */
	private final transient int titleOffset;

	/**
	 * Creates a new TitledBorderLabel object.
	 * 
	 * @param theText the caption
	 * @param theIcon the icon
	 * @param theCentered if true it will paint the label above the middle of the surrounding component
	 * @param theOffset the vertical offset of the label, 17 if negative
	 */
	public TitledBorderLabel(String theText, Icon theIcon, boolean theCentered,
		int theOffset) {
		// The label is never added to a container. Sizing it here lets getBorderInsets use a real
		// height before the first paint.
		super(theText, theIcon, CENTER);
		super.setIconTextGap(6);
		super.setSize(super.getPreferredSize());
		centered = theCentered;

		innerBorder = UIManager.getBorder("TitledBorder.border");
		bottomInset = 3;
		leftInset = centered ? 30 : 0;
		rightInset = centered ? 30 : 0;
		topInset = 15;
		bottomGap = 2;
		leftGap = 1;
		rightGap = 2;
		// Only negative values fall back to 17; 0 is kept.
		titleOffset = theOffset > -1 ? theOffset : 17;
	}

	/**
	 * @see javax.swing.border.Border#getBorderInsets
	 */
	public final Insets getBorderInsets(Component theComponent) {
		Insets theInsets;
		theInsets = innerBorder.getBorderInsets(theComponent);
		// For example, inner top 2, label height 16 and offset 17 give max(2,16)+17+15 = 48.
		theInsets.top = Math.max(theInsets.top, super.getHeight()) +
			titleOffset + topInset;
		theInsets.bottom += bottomGap + bottomInset;
		theInsets.left += leftGap + leftInset;
		theInsets.right += rightGap + rightInset;
		return theInsets;
	}

	/**
	 * @see javax.swing.border.Border#isBorderOpaque
	 */
	public final boolean isBorderOpaque() {
		return false;
	}

	/**
	 * @see javax.swing.border.Border#paintBorder
	 */
	public final void paintBorder(Component theComponent, Graphics theGraphics,
		int theX, int theY, int theWidth, int theHeight) {
		// Nothing is painted when there is neither an icon nor text.
		if (super.getIcon() != null || !StringUtils.isBlank(super.getText())) {
			int theTop;
			Dimension theBounds = super.getPreferredSize();
			Rectangle theStart = theGraphics.getClipBounds();
			// Adds 6 pixels of clearance on each side of the label, matching the 6-pixel shift
			// below.
			int theWidth2 = theBounds.width + 12;
			int theScale = theWidth;
			if (centered && theStart != null) {
				Rectangle theClip;
				int theY2 = theBounds.height;
				// Width of each side segment. For example, width 300 and label width 88 give a
				// 100-pixel gap and 100-pixel sides.
				int theSide = theWidth / 2 - theWidth2 / 2;
				// Lowers the border so its line sits near the label's vertical middle, never above
				// the offset.
				theTop = Math.max(0, theY2 / 2 - innerBorder.getBorderInsets(theComponent).top);
				int theTmp1 = theX + leftGap;
				int theTmp2 = theY + titleOffset + theTop;
				theScale -= leftGap + rightGap;

				// Paint the border in three parts, leaving a gap behind the label.
				int thePos = theHeight - (titleOffset + theTop + bottomGap);
				// The border is painted three times with different clips: left part, the gap
				// shifted down by the label height so no line shows behind the label, then the
				// right part. Each clip is intersected with the original clip.
				theClip = new Rectangle(theTmp1, theTmp2, theSide, thePos);
				theGraphics.setClip(theClip.createIntersection(theStart));
				innerBorder.paintBorder(theComponent, theGraphics, theTmp1, theTmp2,
					theScale, thePos);
				theClip.x += theSide;
				theClip.y += theY2;
				theClip.width = theWidth2;
				theClip.height -= theY2;
				theGraphics.setClip(theClip.createIntersection(theStart));
				innerBorder.paintBorder(theComponent, theGraphics, theTmp1, theTmp2,
					theScale, thePos);
				theClip.x += theWidth2;
				theClip.y -= theY2;
				theClip.width = theSide;
				theClip.height += theY2;
				theGraphics.setClip(theClip.createIntersection(theStart));
				innerBorder.paintBorder(theComponent, theGraphics, theTmp1, theTmp2,
					theScale, thePos);
			}
			// theTop is reused here as the horizontal position of the label.
			theTop = centered ? theScale / 2 - theWidth2 / 2 : 0;
			theGraphics.translate(theTop + leftGap + 6, titleOffset);
			Rectangle theOuter = new Rectangle(theBounds);
			// With no parent, paint uses these bounds, so the label draws at its preferred size.
			super.setBounds(theOuter);
			theGraphics.setClip(theOuter);
			super.paint(theGraphics);
			// Undoes the translation and restores the clip, so the caller's Graphics state is
			// unchanged.
			theGraphics.translate(-theTop - leftGap - 6, -titleOffset);
			theGraphics.setClip(theStart);
		}
	}
}
