package unnamed;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * Component handler creating <code>JToolBar</code> components; the tool bar cannot be dragged
 * off its window.
 */
public final class ToolBarFactory extends SwingComponentBuilder {

    public Component createComponent(ComponentNode node) {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        return toolBar;
    }

    public String getComponentClassName() {
        return "javax.swing.JToolBar";
    }

    public String getSuperClassName() {
        return "ToolBar";
    }
}
