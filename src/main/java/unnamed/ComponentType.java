/*
 * Creates a JTextField for a component node and sets it up from that node's attributes.
 * configureComponent first lets the superclass apply its inherited properties, passing the text
 * field itself as the parent. It then applies the horizontal alignment and column count from the
 * node. A view that is not a JTextField goes to the superclass with the caller's parent, and in
 * both cases the superclass's container is returned.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Component for single line text input. 
 */
public class ComponentType extends TextComponentHandler {
  
  public Component createComponent (ComponentNode source) {
    return new JTextField();
  }

  public String getComponentClassName () {
    return "javax.swing.JTextField";
  }

  public String getSuperClassName () {
    return "TextField";
  }

  public final Container configureComponent (Component view, ComponentNode node, Container parent, HelpEventListener listener, Object expandBag) {
    String align, columns;
    JTextField textField;
    Container target;
    if (view instanceof JTextField) {
      textField = (JTextField)view;
      // first, set properties inherited from superclass
      target = super.configureComponent(view, node, textField, listener, expandBag);
      // then set own properties
      if ((align = node.getAttribute(PropertyKey.horizontalAlignment)) != null) {
        // Alignment names are matched case-sensitively; any other value, such as "left" or
        // "JUSTIFY", leaves the field's current alignment untouched.
        if ("LEFT".equals(align)) {
          textField.setHorizontalAlignment(SwingConstants.LEFT);
        }
        else
        if ("CENTER".equals(align)) {
          textField.setHorizontalAlignment(SwingConstants.CENTER);
        }
        else
        if ("RIGHT".equals(align)) {
          textField.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        else
        if ("LEADING".equals(align)) {
          textField.setHorizontalAlignment(SwingConstants.LEADING);
        }
        else
        if ("TRAILING".equals(align)) {
          textField.setHorizontalAlignment(SwingConstants.TRAILING);
        }
      }
      if ((columns = node.getAttribute(PropertyKey.columns)) != null) {
        // Whatever StringUtils.toInt yields is raised to at least 1, so "0" or "-3" both give a
        // one-column field.
        textField.setColumns(Math.max(1, StringUtils.toInt((Object)columns)));
      }
    }
    else {
      // Non-text-field views get only the superclass configuration, with the caller's parent
      // instead of the view.
      target = super.configureComponent(view, node, parent, listener, expandBag);
    }
    return target;
  }

}
