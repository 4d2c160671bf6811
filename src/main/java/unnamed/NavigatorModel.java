package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The form beside the navigator's views: shows the edit form of the node selected in a view.
 */
public final class NavigatorModel implements FieldEditor {

    private final JPanel panel = new JPanel(new BorderLayout());

    private transient ComponentNode form;

    /**
     * Shows the given form in place of the one shown before; null leaves the panel empty.
     */
    public final void build(ComponentNode node, AppContext context) {
        if (node == form) {
            return;
        }
        panel.removeAll();
        if (form != null) {
            form.destroy();
        }
        form = node;
        Component c = node == null ? null : node.getComponent2();
        if (c != null) {
            panel.add(c, BorderLayout.CENTER);
        }
        panel.revalidate();
        panel.repaint();
    }

    public final Component getComponent() {
        return panel;
    }
}
