/*
 * A localized entity that also holds a position, which the Counter methods getCount and setCount
 * read and write.
 */
package unnamed;

public final class PositionedRecord extends LocalizedEntity implements Counter {
   public int position;

   public PositionedRecord(int id, String language, String shortText, String longText, boolean flag, boolean deleted, int position) {
      super(id, language, shortText, longText, flag, deleted);
      this.position = position;
   }

   public final int getCount() {
      return this.position;
   }

   public final void setCount(int position) {
      this.position = position;
   }
}
