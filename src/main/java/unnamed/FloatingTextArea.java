/*
 * Text area that floats over a given rectangle as an in-place editor with a text field's border:
 * paintText fills, places and focuses it, and as its own document listener it re-places itself
 * after every insert or removal, so its size tracks the text. setValue moves the listener to a new
 * document; reset detaches it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class FloatingTextArea extends JTextArea implements ComponentCell, DocumentListener {

	
	// cell of a 3x3 grid: 1 = top left, 5 = centered, 9 = bottom right
	private transient byte alignment;


	public FloatingTextArea() {
		super.getDocument().addDocumentListener(this);
		super.setVisible(false);
		super.setBorder((new JTextField()).getBorder());
		alignment = 5;
	}
	
	
	public final void paintText(byte alignment, String text, Rectangle position, Color background) {
		this.alignment = alignment;
		setBackground(background);
		super.setText(StringUtils.toStringOrEmpty(text));
		positionAt(position);
		super.setVisible(true);
		super.requestFocus();
	}
	
	
	public final void setValue(Object value) {
		if (value instanceof Document) {
			super.getDocument().removeDocumentListener(this);
			super.setDocument((Document) value);
			super.getDocument().addDocumentListener(this);
		}
	}
	
	
	private void positionAt(Rectangle position) {
		final Rectangle newPos = new Rectangle(position.getLocation(), super.getPreferredSize());
		newPos.width++;
		// Example for alignment 6 (middle row, right column) in a 200x40 rectangle with preferred
		// size 79x20: width becomes 80, x moves 120 to the right edge, y moves (40-20)/2=10.
		// Coordinates are kept from going below 0 when the text outgrows the rectangle.
		if (alignment % 3 != 1) {		// not left column
			newPos.x += (position.width - newPos.width) /
						(alignment % 3 == 2 ? 2 : 1);
			newPos.x = Math.max(newPos.x, 0);
		}
		if (alignment > 3) {		// not top row
			newPos.y += (position.height - newPos.height) /
						(alignment < 7 ? 2 : 1);
			newPos.y = Math.max(newPos.y, 0);
		}
		super.setBounds(newPos);
	}
	
	
	public final void changedUpdate(DocumentEvent event) {
		// empty
	}
	
	
	public final void insertUpdate(DocumentEvent event) {
		// The current bounds serve as the reference rectangle, so placement is recomputed within
		// the area's own last position.
		positionAt(super.getBounds());
	}
	
	
	public final void removeUpdate(DocumentEvent event) {
		positionAt(super.getBounds());
	}
	
	
	public final void reset() {
		final Document document = super.getDocument();
		if (document != null) {
			document.removeDocumentListener(this);
		}
	}
	
	
	public final Component getComponent() {
		return this;
	}
	
	
	public final boolean isManagingFocus() {
		return true;
	}
	
	
	@Override
	public final void updateUI() {
		super.updateUI();
		// super.updateUI can replace the border with the look and feel's own, so the text-field
		// border is set again.
		super.setBorder((new JTextField()).getBorder());
	}

}
