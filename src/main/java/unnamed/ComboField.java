package unnamed;

import java.awt.Font;
import java.io.Serializable;

/**
 * The data of a combo box shown in a table cell: its items, the selected index and its state.
 * The box itself (combo) and the cell it reports to are not serialized.
 */
public class ComboField implements Serializable, Cloneable {

	/** The items shown in the box. */
	public String[] items;

	/** The index of the selected item. */
	public int selectedIndex;

	/** True while the user browses the open list with the arrow keys. */
	public boolean enabled;

	/** A read-only box keeps its selection. */
	public boolean readOnly;

	/** Whether the box is shown. */
	public boolean visible = true;

	/** The font of the box. */
	public Font font;

	/** The box showing this field. */
	public transient ChoiceControl combo;

	/** The cell this field belongs to and reports to. */
	public transient TextCell changeListener;

	public final void setChangeListener(TextCell listener) {
		this.changeListener = listener;
	}

	/**
	 * Takes the choice made in the box; an index outside the items is ignored.
	 */
	public final void select(int index) {
		if (items != null && index >= 0 && index < items.length)
			selectedIndex = index;
	}

	public final void setShown(boolean shown) {
		visible = shown;
		if (combo != null && combo.getComponent() != null)
			combo.getComponent().setVisible(shown);
	}

	/**
	 * A copy with its own item array, without box and cell.
	 */
	public final Object copy() {
		ComboField copy;
		try {
			copy = (ComboField) super.clone();
		} catch (CloneNotSupportedException e) {
			throw ExceptionFactory.getInstance().wrapInternal(e);
		}
		copy.items = items == null ? null : (String[]) items.clone();
		copy.combo = null;
		copy.changeListener = null;
		copy.enabled = false;
		return copy;
	}
}
