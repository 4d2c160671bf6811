/*
 * Pairs a component node with a dialog window and checks by identity whether a given window is the
 * paired one.
 */
package unnamed;

public final class Binding {

	DialogWindow target;
	ComponentNode source;

	public Binding(final ComponentNode sp, final DialogWindow cp) {
		target = cp;
		source = sp;
	}

	public final boolean matches(DialogWindow source) {
		return (target == source);
	}

}
