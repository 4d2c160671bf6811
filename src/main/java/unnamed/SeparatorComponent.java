/*
 * Builds Swing separators for component nodes: createComponent makes a default JSeparator, and
 * configureComponent switches it to vertical when the node's orientation attribute asks for it,
 * before the superclass configuration runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JSeparator;

/**
 * Builds separator components.
 *
 */
public final class SeparatorComponent extends SwingComponentBuilder {

  @Override
  public final Component createComponent(ComponentNode node) {
    return new JSeparator();
  }

  @Override
  public final String getComponentClassName() {
    return "Separator";
  }

  @Override
  public final String getSuperClassName() {
    return "Separator";
  }

  @Override
  public final Container configureComponent(Component newComponent, ComponentNode node, Container rightBoundNode, HelpEventListener context, Object hostContext) {
    // set proper orientation using the node's attribute values
    String value = node.getAttribute(PropertyKey.orientation);
    // Only the exact, case-sensitive value VERTICAL changes the orientation; null, other text or a
    // non-JSeparator keeps the default.
    if (value != null && "VERTICAL".equals(value) && newComponent instanceof JSeparator) {
      // set object's orientation to vertical, if requested
      ((JSeparator) newComponent).setOrientation(JSeparator.VERTICAL);
    }
    return super.configureComponent(newComponent, node, rightBoundNode, context, hostContext);
  }
}
