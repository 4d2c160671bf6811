/*
 * Holds a text in one language and tracks whether it has been edited. Entries are identified by
 * language alone, so equals, hashCode and toString all use only the language, which is never null.
 */
package unnamed;

import java.util.Properties;

public final class TranslationEntry implements Cloneable
{
 public final String language;
 public String       text;
 public boolean      modified;

 public TranslationEntry(String text, String language)
 {
  this.text = text;
  this.language = (language == null ? "" : language);
  this.modified = false;
 }

 /**
  * The language is required and stored trimmed; a blank one throws InstantiationException.
  */
 public TranslationEntry(Properties node)
 throws InstantiationException
 {
  String language = null;
  if (StringUtils.isBlank(language = node.getProperty("language")))
  {
   throw new InstantiationException("no language for translation text provided!");
  }
  this.language = language.trim();
  this.text = node.getProperty("text");
  this.modified = false;
 }

 /**
  * modified is only ever switched on here, when StringUtils.isSameOrEmpty finds the new text
  * different, and nothing in this class switches it off.
  */
 public final void setText(String text)
 {
  this.modified |= !StringUtils.isSameOrEmpty(this.text, text);
  this.text = text;
 }

 /**
  * Shallow field copy; a clone failure is rethrown unchecked.
  */
 public final TranslationEntry copy()
 {
  try
  {
   return (TranslationEntry)super.clone();
  }
  catch(CloneNotSupportedException cnsex)
  {
   throw ExceptionFactory.getInstance().wrapInternal(cnsex);
  }
 }

 public final boolean equals(Object object)
 {
  boolean result = false;
  if (object instanceof TranslationEntry)
  {
   if (this.language.equals(((TranslationEntry)object).language))
   {
    result = true;
   }
  }
  return result;
 }

 public final int hashCode()
 {
  return this.language.hashCode();
 }

 public final String toString()
 {
  return this.language;
 }
}
