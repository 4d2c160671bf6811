package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The split between the template bar on the left and the desktop of document windows on the
 * right.
 */
public final class TemplateLayout extends JSplitPane {

    public TemplateLayout(Component desktop) {
        super(JSplitPane.HORIZONTAL_SPLIT, true);
        super.setRightComponent(desktop);
        super.setLeftComponent(null);
        super.setOneTouchExpandable(true);
    }

    /**
     * Takes the bar out while its tabs are rebuilt.
     */
    public final void detachBar(TemplateBar bar) {
        if (bar != null && super.getLeftComponent() == bar) {
            super.setLeftComponent(null);
        }
    }

    /**
     * Puts the bar back at the left; a bar without tabs stays out.
     */
    public final void attachBar(TemplateBar bar) {
        if (bar != null && bar.getCount() > 0) {
            int location = super.getDividerLocation();
            super.setLeftComponent(bar);
            super.setDividerLocation(location > 10 ? location : Math.max(200, bar.getPreferredSize().width));
        }
        super.revalidate();
    }
}
