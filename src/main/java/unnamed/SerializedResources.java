/*
 * Reads a gzip-compressed serialized table from the classpath resource "/resources.ser" once, in
 * the constructor, and answers lookups by name with copies of its ComponentNode entries. The
 * stream starts with an int count, then each entry is a serialized key followed by a value the
 * factory reads from the same stream, so those two reads must stay in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public final class SerializedResources implements ResourceLookup {
   
   private final Hashtable resourceMap;
   
   public SerializedResources( final ObjectInputFactory objectInputFactory ) {
      this.resourceMap = new Hashtable();
      try {
         final ObjectInputStream objectInputStream;
         final int int1 = ( objectInputStream = new ObjectInputStream( new GZIPInputStream( super.getClass().getResourceAsStream( "/resources.ser") ) ) ).readInt();
         for (int i = 0; i < int1; ++i) {
            this.resourceMap.put(objectInputStream.readObject(), objectInputFactory.createFromStream(objectInputStream));
         }
         objectInputStream.close();
      } 
      catch ( ClassNotFoundException thr ) {
         // A failed read is only logged; entries read before it stay in the map, and lookup
         // returns null for the rest.
         Logger2.getInstance().logThrowable( thr, 4 );
      }
      catch ( IOException thr2 ) {
         Logger2.getInstance().logThrowable( thr2, 4 );
      }
   }
   
   public final ComponentNode lookup( final String s ) {
      Object value;
      if ( s == null ) {
         value = null;
      }
      else {
         // keys are stored without the package path prefix
         value = this.resourceMap.get( ( s.startsWith( "/de/garrivik/") ? s.substring( 12 ) : s ) );
      }
      if ( value instanceof ComponentNode) {
         return ((ComponentNode)value).copy();
      }
      return null;
   }
}
