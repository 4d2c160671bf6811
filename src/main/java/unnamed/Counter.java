/*
 * Declares the count accessors that implementing classes must provide.
 */
package unnamed;

public interface Counter {
   public int getCount();
   public void setCount(int count);
}
