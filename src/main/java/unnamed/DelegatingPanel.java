/*
 * Swing component that hands painting and focus requests to a TableContext while one is set; once
 * release clears it, paint draws nothing and requestFocus does nothing. paint2 and refresh reach
 * the JComponent painting and focus behaviour that these overrides replace.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComponent;

public final class DelegatingPanel extends JComponent implements Layoutable {

    private transient TableContext delegate;

    public DelegatingPanel(TableContext content) {
        super();
        delegate = content;
    }

    public final void paint2(Graphics g) {
        super.paint(g);
    }

    public final void paint(Graphics g) {
        if (delegate != null)
            delegate.paintContent(g);
    }

    public final void requestFocus() {
        if (delegate != null)
            delegate.focusFirst();
    }

    public final void refresh() {
        super.requestFocus();
    }

    public final Component getNextFocusableComponent() {
        Component target = null;
        // Only when getJavaAtLeast14 returns false does this move focus to the delegate's target
        // itself; otherwise null is returned.
        if (!StringUtils.getJavaAtLeast14()) {
            target = delegate.getFocusTarget(true);
            if (target != null)
                target.requestFocus();
        }
        return target;
    }

    public final boolean isManagingFocus() {
        return true;
    }

    public final Container getContainer() {
        return this;
    }

    public final void release() {
        delegate = null;
    }

}
