/*
 * A single predicate over a Participant, answered by accepts.
 */
package unnamed;

public interface ItemFilter {

    public abstract boolean accepts(Participant participant);
}
