/*
 * Builds Swing JPanel components from ComponentNode descriptions for the builder framework.
 * applyAppearance runs the base styling first. For nodes with a type attribute it sets a
 * background colour when the type is Color, and limits the panel height to its preferred height
 * plus an offset. configureComponent turns a Color node with no children into a small bevelled
 * colour swatch next to a label inside a new left-aligned panel, and passes that wrapper to the
 * base class as the container.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Die Klasse implementiert die Swing-Variante
 * einer JPanel.
 */
public class PanelComponentFactory extends SwingComponentBuilder {

/**
 * Der Methode ermittelt den Klassenname <code>javax.swing.JPanel</code>
 *
 * @return   Klassenname in String-Format
 */
public String getComponentClassName() {
  return "javax.swing.JPanel";
}

/**
 * Die Methode erstellt ein neues JPanel.
 *
 * @param node
 * @return   Das neue 'JPanel'
 */
public Component createComponent(ComponentNode node) {
  return new JPanel();
}

/**
 * Liefert den Kurznamen der Komponente.
 *
 * @return   "Panel"
 */
public String getSuperClassName() {
  return "Panel";
}

public final boolean applyAppearance(Component component,
                                     ComponentNode node) {

  // The base result is returned unchanged; the changes below do not affect it.
  boolean changed = super.applyAppearance(component, node);

  String type = node.getAttribute(PropertyKey.type);
  boolean color = type != null && "Color".equals(type);

  if (type != null || color) {
    if (component instanceof JPanel) {
      JPanel panel = (JPanel)component;

      if (color) {
        panel.setBackground(parseColor(node.getValue()));
      }

      if (type != null) {
        // Only the height is limited: preferred height plus the integer in changedAfterApply, with
        // 0 as the default (preferred 24 and attribute 6 give a maximum height of 30).
        Dimension dim = component.getMaximumSize();
        dim.height = component.getPreferredSize().height
          + StringUtils.toInt(node.getAttribute(
              PropertyKey.changedAfterApply), 0);
        panel.setMaximumSize(dim);
      }
    }
  }

  return changed;
}

@Override
public Container configureComponent(Component component, ComponentNode node,
Container container, HelpEventListener helpListener, Object dataStore) {
  if (component instanceof JPanel) {
    JPanel panel = (JPanel)component;
    // Only leaf nodes can become colour swatches; nodes with children keep the normal panel.
    String type = node.childCount() == 0 ? node.getAttribute(PropertyKey.type)
      : null;

    if (type != null && "Color".equals(type)) {
        String key = node.getAttribute(PropertyKey.enabled);
      String label = node.getDisplayName();
      component.setBackground(parseColor(node.getValue()));
      component.setSize(20, 20);
      panel.setBorder(BorderFactory.createRaisedBevelBorder());

      // Farbfeld und Beschriftung in ein eigenes Panel legen
      panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // Not opaque, so the parent's background shows around the swatch and label.
      panel.setOpaque(false);

      JLabel comp = new JLabel(ComponentNode.translate(label));
      applyFont(comp, node);
      // The label is enabled only when the enabled attribute is absent or blank.
      comp.setEnabled(key == null || StringUtils.isBlank(key));
      panel.add(component);
      panel.add(comp);

      char mnemonic = ComponentNode.getMnemonic(label);

      // A zero mnemonic means the label has none, so none is set.
      if (mnemonic > 0) {
        comp.setDisplayedMnemonic(mnemonic);
      }
      comp.setLabelFor(component);
    }

    // For colour nodes this is the new wrapper, so the base class gets it as the container;
    // otherwise it is the panel itself.
    container = panel;
  }

  return super.configureComponent(component, node, container, helpListener,
    dataStore);
}

}
