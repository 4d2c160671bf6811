package unnamed;

import java.util.Properties;

/**
 * Object model of a localized (translatable) basic entity.
 * Strings store short and detailed texts of the named entity.
 */
public final class Setting extends LocalizedEntity {

  /**
   * Construct the data object with all important parameters.
   *
   */
  public Setting(final int parameter, final String installer, final String module, final String zmenu, final boolean fragment,
                                     final boolean realfile) {
    super(parameter, installer, module, zmenu, fragment, realfile);
  }

  /**
   * Construct from named properties
   *
   */
  Setting(final Properties props) throws InstantiationException {
    super(props);
  }

  /**
   * Generates a string dependant on the contained text
   *
   * @return String the string created from the stored texts
   */
  public String toString() {
	  // For example, short text "A" with long text "B" gives "A=B", and an empty long text gives
	  // just "A". A null short text is appended as "null".
	  return new StringBuffer().append(this.shortText).append(StringUtils.isBlank(this.longText)? "" : "=" + this.longText)
			  .toString();
  }
}
