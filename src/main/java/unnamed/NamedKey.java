package unnamed;

import java.io.Serializable;

/**
<p>An entity identified by its string key, holding also a visible name and a description.
Getters and setters are provided for the name and the description. Equality, hash code
and comparison use the key only, <code>toString</code> returns the name.</p>
**/
public class NamedKey implements Serializable, Cloneable {
  /**
   * Resolved once, when the class is initialised; a failed lookup is rethrown as
   * NoClassDefFoundError.
   */
  public static final Class selfClass = (NamedKey.loadedClass != null)
  ?NamedKey.loadedClass
  :(NamedKey.loadedClass = NamedKey.loadClass ("unnamed.NamedKey"));
  private static Class loadedClass;

  private String key;
  private String name;
  private String description;

  public NamedKey (String name, String key) {
    // The key is never null, so equals, hashCode and compareByKey need no null checks.
    this.key = (key != null)
    ?key
    :"";
    // Name and description are never null; null becomes an empty string.
    setName (name);
    setDescription (null);
  } //NamedKey-standard

  /**
  Creates a new entity with given key, name and description.
  @param name the name string to be stored.
  @param key the key string to be stored. If <code>null</code>, an empty string is used.
  @param description the entity description. May be <code>null</code> and for that case
  an empty string is used for that purpose.
  **/
  public NamedKey (String name, String key, String description) {
    this (name, key);
    setDescription (description);
  } //NamedKey-standard

  /**
  Creates a new entity with given key, name and description.
  @param name the name string to be stored.
  @param key the key string to be stored. If <code>null</code>, an empty string is used.
  @param description the entity description. May be <code>null</code> and for that case
  an empty string is used for that purpose.
  @param ignoreEmpty not used.
  **/
  public NamedKey (String name, String key, String description, boolean ignoreEmpty) {
    this (name, key, description);
  } //NamedKey-standard

  /**
  Compares this entity with another one by comparing their keys.
  @param o an <code>Object</code> being expected to be another <code>NamedKey</code>
  @return the result of comparing the keys, or <code>Integer.MIN_VALUE</code> if the
  argument is not a <code>NamedKey</code>.
  **/
  public final int compareByKey (Object o) {
    int result;
    if (o instanceof NamedKey) {
      NamedKey p = (NamedKey) o;
      result = this.key.compareTo (p.key);
    } else {
      // This marker is negative, so a caller that looks only at the sign reads a non-NamedKey argument
      // as sorting after this.
      result = Integer.MIN_VALUE;
    } //else
    return result;
  } //compareByKey

  /**
  @return the entity's key string.
  **/
  public final String getKey () {
    return this.key;
  } //getKey

  /**
  @return the entity's name string
  **/
  public final String getName () {
    return this.name;
  } //getName

  /**
  <p>Set the name attribute of the entity to the given value.</p>
  @param name <code>String</code> to be set as the name. If <code>null</code>
  is passed, an empty string is set.
  **/
  public final void setName (String name) {
    this.name = (name != null)
    ?name
    :"";
  } //setName

  /**
  @return the String object representing the entity's description.
  **/
  public final String getDescription () {
    return this.description;
  } //getDescription

  /**
  Sets the argument as the entity's description.
  @param description the <code>String</code> object to be set. If <code>null</code>
  is passed, an empty string is set.
  **/
  public final void setDescription (String description) {
    this.description = (description != null)
    ?description
    :"";
  } //setDescription

  /**
  @return A copy of this object.
  **/
  public Object clone () {
    try {
      // The copy is shallow, but all three fields are immutable strings, so the copy and the
      // original do not affect each other.
      return super.clone ();
    } catch (CloneNotSupportedException ex) {
      // This is not expected to happen, since the class implements Cloneable.
      throw ExceptionFactory.getInstance ().wrapInternal (ex);
    } //catch
  } //clone

  /**
  @param o another object to be compared to this.
  @return true if the other parameter is also a <code>NamedKey</code> having the same key.
  **/
  public final boolean equals (Object o) {
    // Only the key counts: entities with the same key but different names are equal. Renaming an
    // entity kept in a hash set therefore does not change its hash.
    return ((o instanceof NamedKey) && this.key.equals (((NamedKey) o).key));
  } //equals

  /**
  Returns the <code>String</code> key's <code>hashCode</code> value.
  @return the <code>String</code> key's <code>hashCode</code> value.
  **/
  public final int hashCode () {
    return this.key.hashCode ();
  } //hashCode

  /**
  Returns the entity's name.
  @return The String value this object represents.
  **/
  public final String toString () {
    // Never null; this may be an empty string.
    return this.name;
  } //toString

  private static Class loadClass (String name) {
    try {
      return Class.forName (name);
    } catch (ClassNotFoundException ex) {
      //UNEXPECTED.
      throw new NoClassDefFoundError (ex.getMessage ());
    } //catch
  } //loadClass

} //NamedKey
