package unnamed;

import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Never shows a vertical scrollbar and never has a border.
 */
public final class NoBorderScrollPane extends JScrollPane {
	
	public NoBorderScrollPane() {
		super(JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// This goes through super because the overridden setBorder ignores every call.
		super.setBorder(null);
	}
	
	public final void setBorder(Border border) {
		// borders set from outside are ignored
	}
	
	public final Dimension getPreferredSize() {
		// This needs a view in the viewport.
		Dimension size = super.getViewport().getView().getPreferredSize();
		JScrollBar bar = null;
		// reserve room for the horizontal scrollbar when the view is wider than the pane
		if ((bar = super.getHorizontalScrollBar()) != null && size.width > super.getWidth())
			size.height += bar.getHeight() == 0 ? bar.getPreferredSize().height : bar.getHeight();
		return size;
	}
}
