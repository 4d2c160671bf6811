/*
 * Exposes a Thread together with a Session2 object.
 */
package unnamed;

public interface ThreadProvider {
  public Thread getThread();
  public Session2 getContext();
}
