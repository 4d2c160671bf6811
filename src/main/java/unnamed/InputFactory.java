package unnamed;

/**
 * Builds the element class "Input" of the process dialogs: a one-line input field, made and
 * configured like a TextField.
 */
public final class InputFactory extends ComponentType {

  public String getComponentClassName () {
    return "Input";
  }

  public String getSuperClassName () {
    return "Input";
  }
}
