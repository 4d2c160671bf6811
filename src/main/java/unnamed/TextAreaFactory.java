package unnamed;

import java.awt.Component;

public final class TextAreaFactory extends TextAreaItem {

  /**
   * Creates the text area component.
   *
   * @param node The parent node.
   * @return The component to display.
   */
  public final Component createComponent(ComponentNode node) {
    // Each call creates a new text area; the node argument is not used.
    return new TabTextArea();
  }

  /**
   * Returns the name of the component class.
   *
   * @return The name of the component class.
   */
  public final String getComponentClassName() {
    return "KTextArea";
  }

  /**
   * Returns the name of the super class.
   *
   * @return The name of the super class.
   */
  public final String getSuperClassName() {
    // Reports the same name as getComponentClassName.
    return "KTextArea";
  }
}
