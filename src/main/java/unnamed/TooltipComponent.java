package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Special interaction element to show flying alerts (tooltips).
 */
public final class TooltipComponent extends Component {
	transient Color background, foreground;
	public transient HtmlTextLayout textRenderer;
	transient Rectangle bounds;
	transient Shape shape;

	/**
	 * Initializes the component.
	 * 
	 * @param font
	 *            The font to use for the text.
	 */
	public TooltipComponent(final Font font) {
		super();
		background = null;
		foreground = Color.black;
		if (font == null) {
			Logger2.getInstance().logMessage("No font while creating the tooltip-component", 2);
			// Falls back to the inherited font, which AWT returns as null while there is no
			// parent.
			textRenderer = new HtmlTextLayout(super.getFont());
		} else {
			textRenderer = new HtmlTextLayout(font);
		}
		bounds = new Rectangle(0, 0, 100, 100);
		shape = null;
	}

	/**
	 * Changes the text to be displayed by the tooltip and adjusts the area to
	 * match the text's requirements.
	 * <p>
	 * The text size is expanded by 9 pixels in width and 2 pixels in height.
	 * 
	 * @param infoText
	 *            The markup-text to draw.
	 * @param borderColor
	 *            The background color of the tooltip.
	 * @param location
	 *            The location of the component.
	 * @param maxWidth
	 *            The maximum allowed width in pixels (<code>0</code> or less
	 *            for no limitation).
	 */
	public void showTooltip(final String infoText, final Color borderColor, final Point location, final int maxWidth) {
		Dimension dims;
		final boolean changed;

		// The text is measured again only when it changed; otherwise the cached natural size is
		// used.
		changed = !StringUtils.isSameOrEmpty(textRenderer.getText(), infoText);
		textRenderer.setText(infoText);
		if (changed) {
			dims = textRenderer.measure(super.getGraphics());
		} else {
			dims = textRenderer.getNaturalSize();
		}
		// Padding is 4 pixels on each side plus 1 in width, and 1 pixel top and bottom. For
		// example, 100×14 text becomes 109×16.
		dims.width = dims.width + 2 * 4 + 1;
		dims.height = dims.height + 2 * 1;
		if (maxWidth > 0 && dims.width > maxWidth) {
			// The text is wrapped to the width left after padding, then padded like above.
			dims = textRenderer.getPreferredSize(maxWidth - (2 * 4 + 1), -1, true);
			dims.width = dims.width + 2 * 4 + 1;
			dims.height = dims.height + 2 * 1;
		}
		super.setBounds(location.x, location.y, dims.width, dims.height);

		bounds = new Rectangle(0, 0, dims.width, dims.height);
		// The outline ends at width-1 and height-1 so it stays inside the bounds. A width of 109
		// spans x from 0 to 108.
		shape = new Polygon(
				new int[]{ 0, dims.width - 1, dims.width - 1, 0 },
				new int[]{ 0, 0, dims.height - 1, dims.height - 1 },
				4);
		background = borderColor;
		super.setBackground(background);
		super.repaint();
	}

	/**
	 * Retrieves the current size of the component.
	 * 
	 * @return The current size of this component, in pixels.
	 */
	public Dimension getPreferredSize() {
		// Reports the current size so layouts keep what showTooltip set.
		return super.getSize();
	}

	public void paint(final Graphics target) {
		if (target != null) {
			super.paint(target);
			target.setColor(background);
			GuiPlatform.getInstance().drawShape(target, true, shape);
			target.setColor(Color.black);
			GuiPlatform.getInstance().drawShape(target, false, shape);

			/* Print the text. */
			target.setColor(foreground);
			textRenderer.paint(target, bounds, false);
		}
	}
}
