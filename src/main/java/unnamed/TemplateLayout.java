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
            // JSplitPane forgets a side whose component is added again while still a child, so a
            // component leaves the split before it takes its side, and a side is set only when it
            // changes
            if (barRight) {
                setSides(desktop, bar);
                super.setResizeWeight(1.0);
            } else {
                setSides(bar, desktop);
                super.setResizeWeight(0.0);
            }
            int width = Math.max(200, bar.getPreferredSize().width);
            super.setDividerLocation(barRight ? Math.max(0, super.getWidth() - width) : width);
        }
        super.revalidate();
    }

    private void setSides(Component left, Component right) {
        if (super.getLeftComponent() != left) {
            if (left.getParent() == this) {
                super.remove(left);
            }
            super.setLeftComponent(left);
        }
        if (super.getRightComponent() != right) {
            if (right.getParent() == this) {
                super.remove(right);
            }
            super.setRightComponent(right);
        }
    }

    /**
     * With right set the bar sits at the right of the desktop, else at the left.
     */
    public final void setBarSide(boolean right) {
        barRight = right;
    }
}
