/*
 * Renders table cells holding a non-deleted ActivityDocument with a document path as blue
 * underlined text. As the mouse moves, it switches the table cursor to a hand over such cells.
 * getTableCellRendererComponent sets hasLink for the cell it has just prepared, and paint reads it
 * next.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

public final class LinkCellRenderer extends ColoredTableCellRenderer implements
		MouseMotionListener {

	public final Component getTableCellRendererComponent(JTable table,
			Object value, boolean flag, boolean flag1, int row, int column) {
		Component component = super.getTableCellRendererComponent(table,
				value, flag, flag1, row, column);
		String path = null;
		if (value instanceof ActivityDocument) {
			ActivityDocument doc = ((ActivityDocument) value);
			if (!doc.deleted) {
				path = doc.documentPath;
			}
			// The title shows even for a deleted document, but only a live document with a
			// non-blank path marks the cell as a link.
			super.setText(doc.title);
		}
		hasLink = !StringUtils.isBlank(path);
		return component;
	}

	public final void mouseDragged(MouseEvent mouseevent) {
	}

	public final void mouseMoved(MouseEvent mouseevent) {
		if (mouseevent != null
				&& (mouseevent.getSource() instanceof JTable)) {
			JTable jtable;
			int i = (jtable = (JTable) mouseevent.getSource())
					.columnAtPoint(mouseevent.getPoint());
			int j = jtable.rowAtPoint(mouseevent.getPoint());
			Object obj = null;
			if (j >= 0 && j < jtable.getRowCount() && i >= 0
					&& i < jtable.getColumnCount()) {
				obj = jtable.getValueAt(j, i);
			}
			ActivityDocument doc;
			jtable
					.setCursor(Cursor
							.getPredefinedCursor((obj instanceof ActivityDocument) && !(doc=(ActivityDocument) obj).deleted && !StringUtils.isBlank(doc.documentPath) ? 12
									: 0));
		}
	}

	public final void paint(Graphics graphics) {
		if (graphics != null && hasLink) {
			String s = super.getText();
			FontMetrics fontmetrics = graphics.getFontMetrics();
			// Baseline is half the cell height plus half the font height, minus 2. A height of 20
			// and font height of 16 give 10 + 8 - 2 = 16, and the underline goes at 17.
			int i = super.getHeight() / 2 + fontmetrics.getHeight() / 2 - 2;
			graphics.setColor(UiTheme.colorLinkBlue);
			graphics.drawString(s, 1, i);
			graphics.drawLine(1, i + 1, 1 + fontmetrics.stringWidth(s), i + 1);
		} else {
			super.paint(graphics);
		}
	}

	private transient boolean hasLink = false;
}
