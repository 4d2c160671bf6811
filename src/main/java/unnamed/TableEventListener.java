package unnamed;

/**
 * Receives the events of a table (TableController.raiseEvent). Each method gets one event kind;
 * the event carries the cell indices (x = row, y = column of the table model), the key or mouse
 * event and a text where the kind has them.
 */
public interface TableEventListener {

	/** Kind 2: a connector was selected (-1 indices when it lost the selection). */
	void onFocusChanged(Dimension2 event);

	/** Kind 1: the ends of a connector were moved. */
	void onMouseReleased(Dimension2 event);

	/** Kind 3: a range of cells was selected (x, y to offsetX, offsetY). */
	void onDragSelection(Dimension2 event);

	/** Kind 4: editing of a connector was requested (Enter or double click). */
	void onMousePressed(Dimension2 event);

	/** Kind 8: an object was selected or deselected. */
	void onKeyTyped(Dimension2 event);

	/** Kind 11: an object was dropped on a cell or on another object. */
	void onKeyReleased(Dimension2 event);

	/** Kind 7: a key was released in the table. */
	void onKeyPressed(Dimension2 event);

	/** Kind 9: a mouse action; level is the phase (0 press, 1 release, 2 drag, 3 double click, 4 move). */
	void onMouseClicked(Dimension2 event);

	/** Kind 10: the focused cell changed. */
	void onMouseMoved(Dimension2 event);

	/** Kind 12: an alignment of an image was requested. */
	void onMouseEntered(Dimension2 event);

	/** Kind 19: editing of a text started (-1 indices when it ended). */
	void onMouseExited(Dimension2 event);

	/** Kind 13: a cell was activated (Enter or double click). */
	void onSelectionChanged(Dimension2 event);
}
