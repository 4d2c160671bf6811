/*
 * Tests a pair of ints and returns whether the pair is accepted.
 */
package unnamed;

public interface PairPredicate {

	public abstract boolean accept(int i, int j);
}
