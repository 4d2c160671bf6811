package unnamed;

import java.util.Properties;

/**
A specialized <code>LocalizedEntity</code> being used as
a list item holding an additional boolean.
**/
public final class FlaggedItem extends LocalizedEntity {
  /**
  If true, <code>toString</code> returns the text of the long text value,
  otherwise the parent's <code>toString</code> value.
  **/
  public boolean formatted = false;

  /**
  All parameters except the last are simply passed to the parent class,
  which always receives <code>false</code> for it.
  @param id a key in the list.
  @param name the name.
  @param override0 an optional override string.
  @param override1 an optional override string.
  @param iconic passed to the parent class.
  @param showKey not used.
  **/
  public FlaggedItem (int id, String name, String override0, String override1,
  boolean iconic, boolean showKey) {
    // showKey is dropped; the parent always receives false in its place.
    super (id, name, override0, override1, iconic, false);
  } //FlaggedItem

  /**
   * Items built from properties start with formatted set to false.
   */
  FlaggedItem (Properties param) throws InstantiationException {
    super (param);
  } //FlaggedItem

  /**
  @return A <code>String</code> object representing this item.
  **/
  public final String toString () {
    // The flag is read on every call, so switching it changes the displayed text without
    // rebuilding the item.
    return formatted
    ?StringUtils.toStringOrEmpty ((Object) super.longText)
    :super.toString ();
  } //toString

} //FlaggedItem
