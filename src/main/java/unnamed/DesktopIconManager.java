/*
 * Places each internal frame's icon where that frame's icon last sat, using a Rectangle kept in
 * the frame's "IconBounds" client property. It also keeps the icon inside the parent's visible
 * area. iconifyFrame reads the stored rectangle and the wasIcon flag of DefaultDesktopManager.
 * From these it either restores the old bounds or lets the default placement run and records the
 * result. It then delegates to the default iconify and clamps the icon. getBoundsForIconOf
 * supplies the rectangle that the default manager uses for a fresh icon.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingConstants;

public final class DesktopIconManager extends DefaultDesktopManager {
	
    public final void iconifyFrame(JInternalFrame f) {
        
        if(f != null) {

        	final Object retain = f.getClientProperty("IconBounds");

        	// Whether the icon's final bounds are remembered afterwards
        	boolean storeBounds = false;
        	// If the frame was iconified before and its icon still has exactly the stored bounds,
        	// wasIcon is cleared. The default manager then recomputes the placement through
        	// getBoundsForIconOf, and that result is stored at the end.
        	if(super.wasIcon(f)) {
        		if(f.getDesktopIcon().getBounds().equals(retain)) {
        			super.setWasIcon(f, Boolean.FALSE);
        			storeBounds = true;
        		}
        	} else
        		if(retain instanceof Rectangle) {
        			// A stored rectangle with no wasIcon flag is applied to the icon, and the flag
        			// is set so the default manager leaves it there. The stored value becomes the
        			// frame-derived bounds, so an unmoved icon takes the branch above next time.
        			f.getDesktopIcon().setBounds((Rectangle) retain);

        			super.setWasIcon(f, Boolean.TRUE);

        			f.putClientProperty("IconBounds", getBoundsForIconOf(f));
        		} else
        			storeBounds = true;

        	// The parent's size is read before the default iconify swaps the frame for its icon,
        	// so the frame must already have a parent.
        	final Rectangle visiblePart = new Rectangle(f.getParent().getSize());

        	super.iconifyFrame(f);

        	final Rectangle bomb = f.getDesktopIcon().getBounds();

        	// Keep the icon inside the visible part of the desktop
        	if(!visiblePart.contains(bomb)) {
        		// Example: parent 400x300, icon at x=350, width 120. iconWidth stays 120 and x
        		// becomes max(0, min(350, 280)) = 280. The width shrinks only when the icon is
        		// wider than the parent.
        		final int iconWidth = Math.min(visiblePart.width, bomb.width);
        		
        		f.getDesktopIcon().setBounds(Math.max(0, Math.min(bomb.x, visiblePart.width - iconWidth)),
        				Math.max(0, Math.min(bomb.y, visiblePart.height - bomb.height)), iconWidth, bomb.height);
        	}

        	final JInternalFrame.JDesktopIcon desktopIcon;
        	desktopIcon = f.getDesktopIcon();

        	final Component icon;
        	// Only an icon with more than one child has its first child examined; if that child is
        	// a button, its text is left-aligned.
        	if(desktopIcon.getComponentCount() > 1)
            	icon = desktopIcon.getComponent(0);
        	else
            	icon = null;

        	if (icon instanceof JButton)
            	((JButton) icon).setHorizontalAlignment(SwingConstants.LEFT);

        	if(storeBounds)
        		f.putClientProperty("IconBounds", f.getDesktopIcon().getBounds());
        }
        
    }

    
    @Override
	protected final Rectangle getBoundsForIconOf(JInternalFrame jif) {

        // The icon takes the frame's position and width but the icon's preferred height; frame
        // (10,20,300,200) with preferred height 24 gives (10,20,300,24).
        Rectangle anchor;
        anchor = jif.getBounds();

        if(anchor != null)
        	anchor.height  = jif.getDesktopIcon().getPreferredSize().height;

        return anchor;
        
    }

}
