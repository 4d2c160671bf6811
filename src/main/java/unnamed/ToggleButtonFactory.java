package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JToggleButton;

public class ToggleButtonFactory extends ButtonStyler {

  /**
   * Constructs a button object from the specification with given property set
   *
   * @return Component the component constructed
   */
  public Component createComponent(final ComponentNode spec2) {
    // The spec is not used here. All configuration happens in configureComponent.
    return new JToggleButton();
  }

  /**
   * Gets the class name of the created component
   *
   * @return String the component class name
   */
  public String getComponentClassName() {
    return "javax.swing.JToggleButton";
  }

  /**
   * Gets the name of the component type
   *
   * @return String the component type name
   */
  public String getSuperClassName() {
    return "ToggleButton";
  }

  /**
   * Sets up the button with necessary properties
   *
   * @param component the component to set up
   * @param spec2 the component specification
   * @param cont component parent to configure the component to it
   * @param session session context with attached listeners
   * @param suffix object to attach to listener
   * @return Containter component itself
   */
  public final Container configureComponent(final Component component, final ComponentNode spec2, final Container cont, final HelpEventListener session,
      final Object suffix) {
    Color color;
    // The custom border is applied only when the background parses to a color and the component
    // really is a JToggleButton.
    if ((color = ButtonStyler.parseColor(spec2.getAttribute(PropertyKey.background))) != null && component instanceof JToggleButton) {
      super.applyBorder((JToggleButton) component, color, spec2);
    }
    // The base configuration always runs, after any border has been applied.
    return super.configureComponent(component, spec2, cont, session, suffix);
  }
}
