/*
 * An AWT container that hands painting and focus requests to a TableContext and reports its
 * geometry from getSize and getLocation. After release, paint and requestFocus do nothing.
 */
package unnamed;

public final class EmbeddedViewPanel extends java.awt.Container implements Layoutable {
    private transient TableContext view;

    public EmbeddedViewPanel(TableContext panel) {
        view = panel;
    }

    public final void paint2(java.awt.Graphics g) {
        // Unlike paint, this runs the default Container painting of child components.
        super.paint(g);
    }

    public final void refresh() {
        // Calls Container's focus request directly, bypassing the override below.
        super.requestFocus();
    }

    public final java.awt.Container getContainer() {
        return this;
    }

    public final int getHeight() {
        return super.getSize().height;
    }

    public final int getWidth() {
        return super.getSize().width;
    }

    public final int getX() {
        return super.getLocation().x;
    }

    public final int getY() {
        return super.getLocation().y;
    }

    public final void paint(java.awt.Graphics g) {
        if (view != null) {
            view.paintContent(g);
        }
    }

    public final void requestFocus() {
        if (view != null) {
            view.focusFirst();
        }
    }

    public final void release() {
        view = null;
    }
}
