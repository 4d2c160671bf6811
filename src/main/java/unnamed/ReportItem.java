/*
 * A LocalizedEntity that adds nothing; every argument passes through unchanged.
 */
package unnamed;

public final class ReportItem extends LocalizedEntity {
   public ReportItem(int key, String category, String item, String value, boolean reference, boolean deleted) {
      super(key, category, item, value, reference, deleted);
   }
}
