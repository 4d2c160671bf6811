/*
 * Creates JTextArea components and configures them with word wrapping and with sizes from the
 * model's columns and rows attributes. It then wraps the area in a scroll pane inside a panel
 * styled like a text field, and that panel goes to the superclass as the target. applyAppearance
 * walks back up to that panel to copy the area's enabled state.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class TextAreaItem extends TextComponentHandler {

    public Component createComponent(ComponentNode model) {
        return new JTextArea();
    }

    public String getComponentClassName() {
        return "javax.swing.JTextArea";
    }

    public String getSuperClassName() {
        return "TextArea";
    }

    public final Container configureComponent(Component component, ComponentNode model, Container target, HelpEventListener manager, Object previewer) {
        Container resultComponent;

        if (component instanceof JTextArea) {
            JTextArea area = (JTextArea) component;
            // The text field font, and the border set below, make the area match single-line
            // fields.
            Font plain = UIManager.getFont("TextField.font");
            component.setFont(plain);
            String columnCount = model.getAttribute(PropertyKey.columns);
            if (columnCount != null) {
                // Columns change only when the attribute exists, with a floor of 1, e.g. "0" gives
                // 1.
                area.setColumns(Math.max(1, StringUtils.toInt((Object) columnCount)));
            }
            String rowCount = model.getAttribute(PropertyKey.rows);
            // Rows default to 3 and are also at least 1.
            area.setRows((rowCount == null) ? 3 : Math.max(1, StringUtils.toInt((Object) rowCount)));
            area.setWrapStyleWord(true);
            area.setLineWrap(true);
            // Puts the caret at the start so the view opens at the first line.
            area.setCaretPosition(0);
            area.moveCaretPosition(0);
            JScrollPane scrollPane = new JScrollPane(component);
            scrollPane.setBorder(null);
            JPanel container = new JPanel();
            container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
            container.setEnabled(area.isEnabled());
            container.add(scrollPane);
            container.setBorder(UIManager.getBorder("TextField.border"));
            // The new panel, not the given target, is passed on.
            resultComponent = super.configureComponent(component, model, container, manager, previewer);
        } else {
            resultComponent = super.configureComponent(component, model, target, manager, previewer);
        }
        return resultComponent;
    }

    public final boolean applyAppearance(Component component, ComponentNode model) {
        boolean applied = super.applyAppearance(component, model);
        if (component != null) {
            // For a configured area the chain is area, viewport, scroll pane, panel; the
            // JScrollPane check steps over the scroll pane to reach the panel.
            Component container = component.getParent();
            if (container != null) {
                container = container.getParent();
            }
            if (container instanceof JScrollPane) {
                container = container.getParent();
            }
            if (container != null) {
                container.setEnabled(component.isEnabled());
            }
        }
        return applied;
    }
}
