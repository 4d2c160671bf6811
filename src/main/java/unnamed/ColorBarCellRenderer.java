package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is a table cell renderer rendering type values as color data.
 * 
 */
public final class ColorBarCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * The pattern color.
	 */
	private transient PaletteEntry colorSource;
	
	/**
	 * The render stride
	 */
	private transient int stride;
	
	/**
	 * The render offset
	 */
	private transient int offset;
	
	/**
	 * A possible color segmentation value
	 */
	public transient int segmentCount;
	
	/**
	 * Paint flags: top line, inverted foreground, highlight border
	 */
	private transient boolean drawTopLine, inverted, highlighted;
	
	/**
	 * Creates a cell renderer rendering type values as color data.
	 */
	public ColorBarCellRenderer() {this(0, 0);}
	
	/**
	 * Creates a cell renderer rendering type values as color data.
	 * 
	 * @param stride the column stride of the top line pattern
	 *   (0 disables the color handling)
	 * @param offset ignored; the offset is always 0
	 */
	public ColorBarCellRenderer(int stride, int offset) {
		super();
		super.setHorizontalAlignment(SwingConstants.RIGHT);
		this.drawTopLine = true;
		// Paint divides the width by segmentCount and uses the color count only when segmentCount
		// is 0 or less.
		this.segmentCount = 7;
		this.stride = stride;
		// The offset argument is ignored; the offset is always 0.
		this.offset = 0;
		this.colorSource = null;
		this.highlighted = false;
		this.inverted = false;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer
	 *   #getTableCellRendererComponent(javax.swing.JTable,
	 *     java.lang.Object, boolean, boolean, int, int)
	 */
	public final Component getTableCellRendererComponent(JTable panel,
	  Object value, boolean selected, boolean focus, int row, int column) {
		
		Component outcome;
		Color clr;
		int n;
		
		// resolve colors
		if (this.inverted) {super.setForeground(null);}
		// The statement above clears a foreground inverted for the previous cell, so the shared
		// renderer does not carry it over.
		outcome = super.getTableCellRendererComponent(panel, value,
		  selected, focus, row, column);
		this.inverted = false;
		this.highlighted = false;
		if (this.stride > 0) {
			this.colorSource = (value instanceof PaletteEntry) ?
				(PaletteEntry)value : null;
			// With stride 3, PaletteEntry cells in rows 1 and up, in columns 0, 3, 6 and so on,
			// skip the top line unless they have a highlight.
			this.drawTopLine = !(value instanceof PaletteEntry) ||
			  row < 1 || column % this.stride != this.offset ||
			  ((PaletteEntry)value).highlight != null;
			// n gates each step in turn: inversion needs a foreground, at least one color, not
			// both colors being UIResources, and a small difference. The absolute channel
			// differences are summed, so they cannot cancel: text (0,0,0) against (40,30,20) gives
			// 90 < 100, and (100,0,0) against (0,100,0) gives 200.
			n = ((clr = outcome.getForeground()) != null &&
			  this.colorSource != null && this.colorSource.getColorCount() > 0) ? 1 : 0;
			if (n > 0) {
				clr = this.colorSource.getColor(0) == null ?
				  panel.getForeground() : this.colorSource.getColor(0);
				n = (clr instanceof ColorUIResource && outcome.getForeground()
				  instanceof ColorUIResource) ? 0 : 1;
			}
			if (n > 0) {
				n =  Math.abs(clr.getRed() - outcome.getForeground().getRed()) +
					Math.abs(clr.getGreen() - outcome.getForeground().getGreen()) + Math.abs(clr.getBlue() -
					outcome.getForeground().getBlue()) < 100 ? 1 : 0;
			}
			if (n > 0) {
				this.inverted = true;
				outcome.setForeground(new Color(255 - outcome.getForeground().getRed(),
				  255 - outcome.getForeground().getGreen(), 255 - outcome.getForeground()
				  .getBlue()));
				this.highlighted = true;
			}
		}
		// Shadow wins over highlight; with neither, the table background is used. This applies
		// only to unselected or editable cells.
		if (value instanceof PaletteEntry &&
			(!selected || panel.isCellEditable(row, column))) {
			if ((clr = ((PaletteEntry)value).shadow == null?
			  ((PaletteEntry)value).highlight:((PaletteEntry)value).shadow) == null) {
					super.setBackground(panel.getBackground());
			} else {
				outcome.setBackground(clr);
			}
			// Overrides the highlight set by inversion: the border shows only on selected editable
			// cells.
			this.highlighted = selected && panel.isCellEditable(row, column);
		} else if (!selected) {super.setBackground(panel.getBackground());}
		// The base call resets the font on each cell, so bold applies only to columns 0, 3, 6 and
		// so on.
		if (column % 3 == 0) {super.setFont(super.getFont().deriveFont(Font.BOLD));}
		super.setOpaque(true);
		return outcome;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JLabel#isOpaque()
	 */
	public final boolean isOpaque() {
		// While segments are painted the label is not opaque, so super.paint does not fill its
		// background over them.
		return this.colorSource == null ||
		  this.colorSource.getColorCount() == 0 ?
		  super.isOpaque() : false;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#paint(java.awt.Graphics)
	 */
	public final void paint(Graphics gr) {

		double xStart, field;
		Color color;
		int i;
		if (gr != null) {
			color = gr.getColor();
			if (this.colorSource != null && this.colorSource.getColorCount() > 0) {
				xStart = 1D;
				// Width 70 with 7 segments gives 10 px each, starting at x = 1. Null colors are
				// skipped without advancing, and the int-cast widths leave no gaps.
				field = ((double)super.getWidth()) / Math.max(1,
				  this.segmentCount <= 0 ? this.colorSource.getColorCount() :
					this.segmentCount);
				for (i = 0; i < this.colorSource.getColorCount(); i++)
				  if (this.colorSource.getColor(i) != null) {
					gr.setColor(this.colorSource.getColor(i));
					gr.fillRect((int)xStart, 0, (int)(xStart + field) - (int)xStart,
					  super.getHeight());
					xStart += field;
				}
			}
			// Text is drawn over the segments, then the caller's color is restored for the top
			// line.
			super.paint(gr);
			gr.setColor(color);
			if (this.drawTopLine) {gr.drawLine(0, 0, this.getWidth(), 0);}
			if (this.highlighted) {
				// Draws a two-pixel black border on all four sides.
				gr.setColor(Color.black);
				gr.drawLine(0, 1, this.getWidth(), 1);
				gr.drawLine(0, 2, this.getWidth(), 2);
				gr.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());
				gr.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2, this.getHeight());
				gr.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
				gr.drawLine(0, this.getHeight() - 2, this.getWidth(), this.getHeight() - 2);
				gr.drawLine(0, 0, 0, this.getHeight());
				gr.drawLine(1, 0, 1, this.getHeight());
				gr.setColor(color);
			}
		}
	}
}
