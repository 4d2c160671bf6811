/*
 * Turns a ColumnSpec into a three-element list: the spec itself, its size as a Date (null when the
 * size is 0), and its name; null input gives null.
 */
package unnamed;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class ValueListFactory {
   public static List toList(ColumnSpec column) {
      List result = null;
      if (column != null) {
         result = new Vector();
         ((List)result).add(column);
         ((List)result).add(column.size == 0L ? null : new Date(column.size));
         ((List)result).add(column.name);
      }

      return (List)result;
   }
}
