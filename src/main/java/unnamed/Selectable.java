package unnamed;

/**
 * An entry that can be marked, e.g. as in use (lists show it in italics).
 */
public interface Selectable {

	boolean isSelected();

	void setSelected(boolean selected);
}
