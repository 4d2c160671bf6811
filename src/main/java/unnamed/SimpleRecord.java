/*
 * A localized entity with no fields beyond those its superclass constructor takes.
 */
package unnamed;

public final class SimpleRecord extends LocalizedEntity {
   public SimpleRecord(int id, String language, String shortText, String longText, boolean flag, boolean deleted) {
      super(id, language, shortText, longText, flag, deleted);
   }
}
