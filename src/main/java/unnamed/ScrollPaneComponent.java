/*
 * Creates an empty JScrollPane for a component node and reports its Swing class name and
 * "ScrollPane" as its super class name.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ScrollPaneComponent extends SwingComponentBuilder {

    public Component createComponent(ComponentNode context) {
    	return new JScrollPane();
    }

    public String getComponentClassName() {
        return "javax.swing.JScrollPane";
    }

    public String getSuperClassName() {
        return "ScrollPane";
    }

}
