package unnamed;

import java.awt.Component;

public final class SpinnerType extends ComponentType {

  /**
   * Creates the spinner component.
   *
   * @param node A ComponentNode value
   * @return A Component value
   */
  public final Component createComponent(final ComponentNode node) {
    // Every call returns a new SpinnerTextField; the node does not change the result.
    return new SpinnerTextField();
  }

  /**
   * Returns the component class name.
   *
   * @return A String value
   */
  public final String getComponentClassName() {
    // The component and super class names are the same.
    return "Spinner";
  }

  /**
   * Returns the super class name.
   *
   * @return A String value
   */
  public final String getSuperClassName() {
    return "Spinner";
  }

}
