/*
 * Extends LocalizedEntity with a public column index; the constructor passes its other six
 * arguments straight to the superclass constructor.
 */
package unnamed;

final public class IntColumn extends LocalizedEntity {

    public int columnIndex;

    public IntColumn(final int id, final String key, final String text, final String description, final boolean visible, final boolean sortable, final int index) {
        super(id, key, text, description, visible, sortable);

        columnIndex = index;
    }
}
