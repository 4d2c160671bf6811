package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The split between the template bar and the desktop of document windows.
 */
public final class TemplateLayout extends JSplitPane {

    private final transient Component desktop;

    private transient boolean barRight;

    public TemplateLayout(Component desktop) {
        super(JSplitPane.HORIZONTAL_SPLIT, true);
        this.desktop = desktop;
        super.setRightComponent(desktop);
        super.setLeftComponent(null);
        super.setOneTouchExpandable(true);
    }

    /**
     * Takes the bar out while its rows are rebuilt.
     */
    public final void detachBar(SelectionTable bar) {
        if (bar != null && (super.getLeftComponent() == bar || super.getRightComponent() == bar)) {
            super.remove(bar);
        }
    }

    /**
     * Puts the bar back beside the desktop; a bar without rows stays out.
     */
    public final void attachBar(SelectionTable bar) {
        if (bar != null && bar.getRowCount() > 0) {
            if (barRight) {
                super.setLeftComponent(desktop);
                super.setRightComponent(bar);
                super.setResizeWeight(1.0);
            } else {
                super.setLeftComponent(bar);
                super.setRightComponent(desktop);
                super.setResizeWeight(0.0);
            }
            int width = Math.max(200, bar.getPreferredSize().width);
            super.setDividerLocation(barRight ? Math.max(0, super.getWidth() - width) : width);
        }
        super.revalidate();
    }

    /**
     * With right set the bar sits at the right of the desktop, else at the left.
     */
    public final void setBarSide(boolean right) {
        barRight = right;
    }
}
