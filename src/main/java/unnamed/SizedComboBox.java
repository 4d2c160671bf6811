/*
 * A combo box that draws itself: it removes its child components and paints its background, border
 * and the selected item's label centred. While focused, it uses the popup list's selection
 * colours. Setting the model or font runs updateSizes, which sets the preferred width to the
 * widest item label plus 5 pixels and fixes getSize to the preferred size reported at that moment.
 * When its popup becomes visible, the popup is shifted so its right edge lines up with the box,
 * which lets a wider popup extend to the left.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

public final class SizedComboBox extends JComboBox implements PropertyChangeListener {
	
	private transient Dimension fixedSize;
	
	/**
	 * Null until updateSizes runs; after that getPreferredSize hands out copies.
	 */
	private transient Dimension preferredSize = null;
	
    private final transient JList popupList;

	public SizedComboBox() {
		
		super();
		
		fixedSize   = null;
		
		// Children are removed from the end so the remaining indices stay valid; this leaves
		// nothing but paint to draw the box.
		for (int i = super.getComponentCount() - 1; i >= 0; i--)
	
			super.remove(super.getComponent(i));
	
		JList list = null;
		BasicComboBoxUI ui;
		Accessible child;

		if(super.getUI() instanceof BasicComboBoxUI
			&& (child = (ui = (BasicComboBoxUI)super.getUI()).getAccessibleChildrenCount(this) > 0
					? ui.getAccessibleChild(this, 0)
					: null) instanceof BasicComboPopup) {
			
			final BasicComboPopup popup;
			popup = (BasicComboPopup)child;
			popup.addPropertyChangeListener(this);
			list = popup.getList();
		}

		// Null when the UI is not a basic one; paint then never uses selection colours.
		popupList = list;
	
	}

	
    public final Dimension getPreferredSize() {

    	if(preferredSize == null)
    		return super.getPreferredSize();
    	else {

    		return (Dimension)preferredSize.clone();
    		
    	}
    		
    }

	public final Dimension getSize() {
				
		// Once sizes are computed, this returns the stored size whatever the actual bounds are.
		if(fixedSize == null)
			return super.getSize();
		else
			return (Dimension)fixedSize.clone();
	}
	
	public final void paint(Graphics alen) {
		
		if(alen == null)
			return;

		final boolean focused = super.hasFocus() && popupList != null;

		final int height = super.getHeight();
		final int width = super.getWidth();

		final Color col = alen.getColor();

		alen.setColor(focused ? popupList.getSelectionBackground() : super.getBackground());
		alen.setFont(super.getFont());
		alen.fillRect(0, 0, width, height);
		alen.setColor(focused ? popupList.getSelectionForeground() : super.getForeground());

		final Border border;
		if((border = super.getBorder()) != null)
			border.paintBorder(this, alen, 0, 0, width, height);

		final FontMetrics metrics = alen.getFontMetrics();
		final Object selected = super.getSelectedItem();
		// A LabelledEntry shows its label field. Example: width 100 and text 40 wide give x=30;
		// height 24 and font height 14 give y=(24+14-5)/2=16.
		final String text = StringUtils.toStringOrEmpty(selected instanceof LabelledEntry ? ((LabelledEntry)selected).label : selected);

		// Draw the selected text centred in the box
		alen.drawString(text, metrics == null ? 2 : (width - metrics.stringWidth(text)) / 2,
				metrics == null ? height - 5 : (height + metrics.getHeight() - 5) / 2);

		alen.setColor(col);
	
	}
	
    public final void setFont(Font font) {
        
    	super.setFont(font);
	
    	for (int i = 0; i < super.getComponentCount(); i++)

    		super.getComponent(i).setFont(font);
    	
    	// The new font is pushed to any children and the sizes are recomputed with it.
    	updateSizes(super.getModel(), font);
    	
    }
	
	public final void setModel(ComboBoxModel model) {

		super.setModel(model);
		
		updateSizes(model, super.getFont());
		
	}
	
	public final void propertyChange(final PropertyChangeEvent event) {
		Point location;
		
		if(event != null && "visible".equals( event.getPropertyName()) &&
				StringUtils.toBoolean(event.getNewValue())
				&& event.getSource() instanceof Component) {

			final Component c; 
			location = (c = (Component)event.getSource()).getLocationOnScreen();
		
			// Align the popup's right edge with the combo box
			location.x -= c.getWidth() - super.getWidth();

			// Example: a popup 150 wide over a box 100 wide moves 50 pixels left; a narrower popup
			// moves right.
			c.setLocation(location);

		}
	
	}
	
	/**
	 * Does nothing for a null font or an empty or null model. The preferred size is cleared first
	 * so the UI reports its own size. Example: font height 15 gives height 20; labels 8 and 40
	 * pixels wide give width 45, and the width is never below 5.
	 */
	private void updateSizes(ComboBoxModel model, Font font) {
		int i;
		Object value;
		
		FontMetrics metrics;
		metrics = (font == null ? null : super.getFontMetrics(font));

		if(metrics != null && model != null && model.getSize() > 0) {
			
			super.setPreferredSize(null);
					
			fixedSize = super.getPreferredSize();

			preferredSize = new Dimension(5, metrics.getHeight()+ 5);
					 
			for(i = 0; i < model.getSize(); i++) {
			
				value = model.getElementAt(i);
				
				preferredSize.width = Math.max(preferredSize.width,
						metrics.stringWidth(StringUtils.toStringOrEmpty(value instanceof LabelledEntry ? ((LabelledEntry)value).label : value))+ 5);
				}
		}
		
	}
}
