package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

/**
 * DocumentTabs: a document extension of a basic table context. <br>
 * It manages the shapes, connectors, labels and cells of the table model and
 * records each change in the undo history.
 * 
 * @see ImageShape
 * @see ArrowConnector
 * @see ImageAnnotation
 */
public final class DocumentTabs extends TableContext {

	/**
	 * -1 means no pending overlay.
	 */
	private int pendingIndex = -1;
	private TooltipComponent pendingUpdate = null;

	/**
	 * Constructor: builds a new table context of the given size.
	 * 
	 * @throws InstantiationException
	 *             when initialization failed.
	 */
	public DocumentTabs(int width, int height, String[] x_elements,
			String[] y_elements, byte source) throws InstantiationException {
		// The superclass always receives mode 2 from this constructor.
		super(width, height, x_elements, y_elements, (byte) 2);
	}

	/**
	 * Constructor: creates a new table context from an existing one.
	 * 
	 * @throws InstantiationException
	 *             when initialization failed.
	 */
	public DocumentTabs(TableContext controller, byte mode)
			throws InstantiationException {
		super(controller, mode);
	}

	/**
	 * Constructor: shows a table model, for example one read from a file.
	 * 
	 * @throws InstantiationException
	 *             for a null model.
	 */
	public DocumentTabs(TableStyle model, byte mode)
			throws InstantiationException {
		super(model, mode);
	}

	/**
	 * Resets this view model.
	 * 
	 * @see TableContext#reset()
	 */
	public final void reset() {
		super.reset();
	}

	/**
	 * Sets the pending state of the controller; values outside [0, 2) are
	 * ignored.
	 * 
	 * @see TableController#pendingState
	 */
	public final void setMode(byte mode) {
		final TableController model = controller;
		// Only 0 and 1 are accepted; any other value leaves the pending state unchanged.
		if (mode >= 0 && mode < 2)
			model.pendingState = mode;
	}

	/**
	 * Determines the handle code implied by the (x, y) mouse cursor, shifting
	 * the point by the corner size while dragging outside the fixed area.
	 */
	public final byte computeScrollCode(int x, int y, TableObject obj,
			boolean dragging) {

		if (dragging) {
			int col = selection.columnAtX(x);
			int row = selection.rowAtY(y);

			// In the reversed scheme a point is shifted only when both the column and the row lie
			// past the fixed area; otherwise one axis past it is enough. For example, with one
			// fixed column and one fixed row, a cursor in column 3 and row 0 gets no x shift when
			// reversed, but gets the corner width added when not reversed.
			final boolean rtlGuiFlag = !super.view.getComponentOrientation().isLeftToRight();
			if (col > table.getFixedColumns()) {
				if (rtlGuiFlag) {
					if (row > table.getFixedRows())
						x += selection.fixedWidth();
				} else
					x += selection.fixedWidth();
			}
			if (row > table.getFixedRows()) {
				if (rtlGuiFlag) {
					if (col > table.getFixedColumns())
						y += selection.fixedHeight();
				} else
					y += selection.fixedHeight();
			}
		}

		// The pending state is committed before the hit test, so findHandleAt sees the current
		// layout.
		super.commit();
		return controller.findHandleAt(x, y, null, false);
	}

	/**
	 * @return the pending overlay index, or -1 if none.
	 */
	public final int getPendingIndex() {
		return pendingIndex;
	}

	/**
	 * Removes the given connector element from view, also erasing its
	 * attached couplings, if any.
	 * 
	 * @param link
	 *            the element to remove.
	 * @param erase
	 *            not used.
	 */
	public final void removeElement(ArrowConnector link, boolean erase) {
		if (link == null)
			throw new ArgumentException(KernResources
					.getProperty("tabExc017")); // null shapes not allowed

		// remove each relationship from sub-list first
		final Relationship[] couplings = getConnectors(link);
		// A null result from getConnectors counts as no couplings.
		int count = (couplings == null) ? 0 : couplings.length;
		int start_col = table.rowIndexOf(link.startColumnId);
		int start_row = table.getColumnIndex(link.startRowId);
		int end_col = table.rowIndexOf(link.endColumnId);
		int end_row = table.getColumnIndex(link.endRowId);
		// Focus is cleared before removal, so the controller does not keep a removed element
		// selected.
		if (controller.selected == link)
			controller.resetFocusTo(null);
		// With couplings, all removals share one undo group, and the link is recorded last.
		if (count > 0) {
			CommandNode aux = history.newEntry(history.formatTabs("tabUnd258",
					start_col, start_row, end_col, end_row));
			for (int j = 0; j < count; j++) {
				super.removeTableObject(couplings[j].peer); // erase actual
															// visual cell
				table.removeCoupling(couplings[j]); // erase connector
				history.writeInsert(aux, couplings[j], 0);
			}
			super.removeTableObject(link.peer); // erase actual visual cell
			table.removeLink(link); // erase link itself
			history.writeInsert(aux, link, 0);
			history.flush(aux);
		} else {
			super.removeTableObject(link.peer); // erase actual visual cell
			table.removeLink(link); // erase link itself
			history.writeRow(link, 0,
					history.formatTabs("tabUnd259", start_col, start_row,
							end_col, end_row));
		}

		super.revalidate();
		super.refresh();
	}

	/**
	 * Creates a new label and adds it into this model.
	 * 
	 * @see TableStyle#labels
	 */
	public final ImageAnnotation addPage(double x, double y, byte[] text_body)
			throws InstantiationException {
		// The counter is advanced before use, so each new label gets an id not handed out before.
		table.connectorSeq++;
		final ImageAnnotation item = new ImageAnnotation(table.connectorSeq, x,
				y, text_body, null, super.getStyle().font);
		table.addLabel(item);

		super.attachElement(item.peer, true, null);
		history.writeAt(item, 0, history.localize("tabUnd290"));
		super.refresh();

		return item;
	}

	/**
	 * Adds an existing label into this model.
	 * 
	 * @see TableStyle#labels
	 */
	public final void insertPage(ImageAnnotation page) {
		// The page keeps its own id; connectorSeq is not advanced.
		table.addLabel(page);

		super.attachElement(page.peer, true, null);
		history.writeAt(page, 0, history.localize("tabUnd290"));
		super.refresh();
	}

	/**
	 * Computes the number of labels of this table.
	 * 
	 * @see TableStyle#labels
	 */
	public final int getPageCount() {
		return table.labels.length;
	}

	/**
	 * Removes an existing label from this model.
	 * 
	 * @see ImageAnnotation
	 */
	public final boolean removePage(ImageAnnotation page) {
		boolean result = false;
		// History and view change only when removeLabel reports success.
		if ((result = table.removeLabel(page)) == true) {
			history.writeRow(page, 0, history.localize("tabUnd299"));
			super.removeTableObject(page.peer); // erase actual visual cell
		}
		return result;
	}

	/**
	 * Returns the label of this model at the given index.
	 * 
	 * @see ImageAnnotation
	 */
	public final ImageAnnotation getPage(int index) {
		return table.getLabel(index);
	}

	/**
	 * Creates a new image shape at the given cell and adds it to the model.
	 * 
	 * @throws InstantiationException
	 *             when the shape could not be created.
	 * @see ImageShape
	 */
	public final ImageShape addShape(int x, int y, byte percentX,
			byte percentY, byte[] image, byte[] action, boolean allowSplitting)
			throws InstantiationException {
		// The undo group is opened first because createCell records the displaced shape into it.
		CommandNode aux = history.newEntry(history.formatPair("tabUnd270", x, y));
		// The vertical position is fixed at 50 for both the lookup and the new shape, so old is
		// exactly the shape the new one displaces.
		final ImageShape old = getShape(x, y, percentX, (byte) 50);

		final ImageShape link = new ImageShape(createCell(x, y, percentX,
				(byte) 50, aux), image, action, super.getStyle().font,
				percentX, (byte) 50);
		link.setStyle(super.getStyle().styleIndex);

		// Move the couplings of the replaced shape away
		if (old != null && getConnectors(old).length > 0)
			replaceShape(old, link, aux, false);

		// Re-configure via handles - and add the new component
		super.attachElement(link.peer, true, null);
		link.layoutHandles(new Rectangle(), null, null, y, x);
		link.owner.addChild(link, true);
		history.writeDelete(aux, link, 0);
		history.flush(aux); // commit this operation !
		super.refresh();

		return link;
	}

	/**
	 * Creates a new shape at the given cell, sets its type, color and text and
	 * adds it to the model.
	 * 
	 * @return the new shape, or null if it could not be created.
	 * @see ImageShape
	 */
	public final ImageShape addStyledShape(int x, int y, byte percentX,
			byte percentY, byte shape_type, Color line_color, String text_body,
			boolean allowSplitting) {
		CommandNode aux = history.newEntry(history.formatPair("tabUnd270", x, y));
		final ImageShape old = getShape(x, y, percentX, percentY);

		ImageShape link;
		try {
			link = new ImageShape(createCell(x, y, percentX, percentY, aux),
					super.getStyle().font, percentX, percentY);
			link.setStyle(super.getStyle().styleIndex);

			// Replace described geometry, update initial properties
			if (old != null && getConnectors(old).length > 0)
				replaceShape(old, link, aux, allowSplitting);

			// CUSTOMIZE THE SHAPE FROM VISUAL PARAMETERS
			link.setShapeType(shape_type);
			link.setForeground(line_color);
			link.setText(text_body);

			// Re-configure and add the new component
			super.attachElement(link.peer, true, null);
			link.owner.addChild(link, true);
			history.writeDelete(aux, link, 0);
			history.flush(aux); // commit this operation !
			super.refresh();

		} catch (InstantiationException exception) {
			Logger2.getInstance().logThrowable(exception, 4);
			// createCell already took the old shape off the view, so its peer is attached again
			// when creation fails.
			if (old != null)
				super.attachElement(old.peer, true, null);
			link = null;
		}
		return link;
	}

	/**
	 * Moves an existing object from current position to a new location. Its
	 * connectors follow. <br>
	 * 
	 * @param comp
	 *            the moved object.
	 * @param x
	 *            new column index.
	 * @param y
	 *            new row index.
	 * @param allowSplitting
	 *            not used.
	 * @throws IllegalArgumentHandler
	 *             for a null shape reference.
	 */
	public final void moveShape(ImageShape comp, int x, int y,
			boolean allowSplitting) {
		if (comp == null)
			throw new ArgumentException(KernResources
					.getProperty("tabExc017")); // null shapes not allowed
		final int old_x = super.getShapeColumn(comp);
		final int old_y = super.getShapeRow(comp);
		// A move to the current position writes no history and does not refresh.
		if (old_x != x || old_y != y) {
			CommandNode aux = history.newEntry(history.formatArrays(
					"tabUnd272", new int[] { old_x, old_y }, new int[] { x, y }));

			// shape already placed at the target position
			final ImageShape swap = getShape(x, y, comp.xPercent, comp.yPercent);
			TextCell cell = createCell(x, y, comp.xPercent, comp.yPercent, aux);
			try {
				final ImageShape link = new ImageShape(cell, comp.font,
						comp.xPercent, comp.yPercent);
				link.copyInto(comp);
				cell.addChild(link, true);

				// Update connectors list, before removing the shape itself !
				final Relationship[] couplings = reattachConnectors(comp, aux);

				comp.owner.removeChild(comp);
				history.writeInsert(aux, comp, 0);
				history.writeDelete(aux, link, 0);
				link.setStyle(super.getStyle().styleIndex);

				// ********************************* UPDATE CONNECTORS
				for (int i = 0; i < couplings.length; i++) {
					final Relationship copy = new Relationship(
							(couplings[i].startElement == comp) ? link
									: couplings[i].startElement,
							(couplings[i].endElement == comp) ? link
									: couplings[i].endElement,
							couplings[i].fromSide, couplings[i].toSide,
							couplings[i].font);
					copy.copyFrom(couplings[i]);
					table.appendCoupling(copy);
					history.writeDelete(aux, copy, 0);
				}

				// Move the couplings of the replaced shape to the new one
				if (swap != null && getConnectors(swap).length > 0)
					replaceShape(swap, link, aux, true);

				history.flush(aux); // commit this operation !
				// Focus moves to the new shape, since comp is no longer in the model.
				controller.resetFocusTo(link);
			} catch (InstantiationException exception) {
				Logger2.getInstance().logThrowable(exception, 4);
			}
			super.refresh();
		}
	}

	/**
	 * Removes a shape, also erasing its connected relationships when
	 * soft_delete is set. <br>
	 * Without soft_delete, a shape with attached connectors is not removed.
	 * 
	 * @throws IllegalArgumentHandler
	 *             if connectors are attached and soft_delete is not set.
	 */
	public final void removeShape(ImageShape comp, boolean soft_delete) {
		final Relationship[] couplings = getConnectors(comp);
		int count = (couplings == null) ? 0 : couplings.length;

		final int x = super.getShapeColumn(comp);
		final int y = super.getShapeRow(comp);
		// The selection moves to the shape's cell before the check below, so a rejected removal
		// still changes the selection.
		selection.select(x, y, false, false);

		if (!soft_delete && count > 0)
			throw new ArgumentException(KernResources.getPropertyOrDefault(
					"tabExc144", KernResources.formatIntArray(new int[] { x, y }))); // cannot
																					// erase
																					// non-empty
																					// cells

		if (controller.selected == comp)
			controller.resetFocusTo(null);

		// remove each relationship from sub-list first
		if (soft_delete && count > 0) {
			CommandNode aux = history.newEntry(history.formatPair("tabUnd278", x, y));
			for (int j = 0; j < count; j++) {
				super.removeTableObject(couplings[j].peer); // erase actual
															// visual cell
				table.removeCoupling(couplings[j]); // erase connector
				history.writeInsert(aux, couplings[j], 0);
			}
			history.writeInsert(aux, comp, 0);
			super.removeTableObject(comp.peer); // erase actual visual cell
			comp.owner.removeChild(comp);
			history.flush(aux);
		} else {
			super.removeTableObject(comp.peer); // erase actual visual cell
			comp.owner.removeChild(comp);
			history.writeRow(comp, 0, history.formatPair("tabUnd279", x, y));
		}
		// The event is raised after removal on both paths.
		controller.raiseEvent(new Dimension2(this, (byte) 10, x, y,
				selection.dirty, (byte) 0));
		super.refresh();
	}

	/**
	 * Finds a shape at a given cell (x, y) having the specified (x_percent,
	 * y_percent) position inside the cell.
	 * 
	 * @return the shape, or null if there is no such cell or shape.
	 * @see DiagramObject#owner
	 */
	public final ImageShape getShape(int x, int y, byte x_percent,
			byte y_percent) {
		final TextCell cell = table.getCell(x, y);
		if (cell == null)
			return null;
		else
			return cell.findChild(x_percent, y_percent);
	}

	/**
	 * Adds the peers of all shapes of all cells to this view, then refreshes
	 * it.
	 */
	public final void refreshAll() {
		// Rows are visited from 1 to the row count inclusive, columns from 0. Every cell child is
		// cast to ImageShape.
		for (int y = 1, steps = super.getRowCount(); y <= steps; y++) {
			FontSetList row = table.getRow(y);
			for (int x = 0, size = row.getFontCount(); x < size; x++) {
				TextCell cell = row.fonts[x];
				for (int i = 0, nodes = cell.getChildCount(); i < nodes; i++) {
					final ImageShape shape = (ImageShape) cell.getChild(i);
					super.addTableObject(shape.peer);
				}
			}
		}
		refresh();
	}

	// ////////////////////////////////////////////////////////////////
	// CONNECTORS //

	/**
	 * Creates a relationship between two components with default styling.
	 */
	public final Relationship addConnector(StyledComponent src,
			StyledComponent dest, byte side1, byte side2, byte type)
			throws InstantiationException {
		// Defaults are margin 10 and spacing 1. Every other styling value is zero or null, so the
		// optional setters are skipped.
		return addStyledConnector(src, dest, side1, side2, null, null,
				(byte) 0, null, null, null, (byte) 10, (byte) 1, (byte) 0,
				(byte) 0, (byte) 0, (byte) 0, type);
	}

	/**
	 * Creates a relationship between two components and applies the given
	 * styling.
	 */
	public final Relationship addStyledConnector(StyledComponent src,
			StyledComponent dest, byte side1, byte side2, Color start_color,
			Color end_color, byte cardinality, Color lower_end_color,
			Color upper_end_color, Color source_color, byte margin,
			byte spacing, byte line_gap, byte line_type, byte arrow_size,
			byte line_length, byte initial_length)
			throws InstantiationException {
		final Relationship link = table.addCoupling(src, dest, side1, side2);

		// SET PAINT TAGS
		link.setArrowHead(true);
		link.setStartColor(start_color);
		link.setEndColor(end_color);
		link.caption = null;
		// The initial length is applied first. A nonzero line_length below overrides it: an
		// initial length of 5 with a line_length of 8 ends at 8.
		if (initial_length > 0)
			link.setLineLength(initial_length);
		if (source_color != null) {
			link.setForeground(source_color);
			link.setBackground(source_color);
		}

		link.setMargin(margin);
		link.setSpacing(spacing);
		link.setLineGap(line_gap);
		// A zero in these three arguments keeps the coupling's current setting.
		if (line_type != 0)
			link.setLineStyle2(line_type);
		if (line_length != 0)
			link.setLineLength(line_length);
		if (arrow_size != 0)
			link.setArrowSize(arrow_size);

		super.attachElement(link.peer, true, null);
		history.writeAt(link, 0, history.localize("tabUnd280"));
		super.refresh();
		return link;
	}

	/**
	 * Moves an existing coupling (x, y, id1, id2) to new ends (p, q) and sides
	 * (id3, id4). If nothing changes, the existing coupling is only
	 * refreshed. <br>
	 * 
	 * @throws IllegalArgumentHandler
	 *             if the coupling to move does not exist.
	 */
	public final void reconnect(StyledComponent x, StyledComponent y, byte id1,
			byte id2, StyledComponent p, StyledComponent q, byte id3, byte id4)
			throws InstantiationException {
		Relationship link = table.findCoupling(x, y, id1, id2);
		// An unchanged request for a coupling that does not exist does nothing and throws nothing.
		// Only a real move requires the coupling to exist.
		if (p.equals(x) && q.equals(y) && id1 == id3 && id2 == id4) {
			if (link != null) {
				link.peer.setActive(false, false, link.foreground);
				link.updateRoute();
				return;
			}
		} else {
			if (link == null)
				throw new ArgumentException(KernResources.getPropertyOrDefault(
						"tabExc142", "[" + x + "/" + y + "/" + id1 + "/" + id2
								+ "]")); // empty reconnection argument not allowed

			CommandNode aux = history.newEntry(history.localize("tabUnd282"));
			// The sides 1 and 1 are only provisional. copyFrom and the two setters that follow
			// leave the moved coupling on sides id3 and id4.
			final Relationship moved = table.addCoupling(p, q, (byte) 1,
					(byte) 1);
			moved.copyFrom(link);
			moved.setFromSide(id3);
			moved.setToSide(id4);

			// Update connectors list, before removing the coupling itself !
			final Relationship[] couplings = reattachConnectors(link, aux);
			table.removeCoupling(link);
			history.writeInsert(aux, link, 0); // first memento
			history.writeDelete(aux, moved, 0); // final memento
			replaceConnectors(couplings, link, moved, aux); // finally create
															// copies after
															// memento(s) !

			history.flush(aux); // commit this operation !
			super.refresh();
		}
	}

	/**
	 * Returns the number of relationships of this document.
	 */
	public final int getConnectorCount() {
		return table.couplings.length;
	}

	/**
	 * Returns the i-th relationship of this document.
	 * 
	 * @see TableStyle#couplings
	 */
	public final Relationship getConnector(int index) {
		return table.getCoupling(index);
	}

	/**
	 * Removes a relationship. If the current selection range is not valid, the
	 * selection moves to the start element of the removed relationship.
	 * 
	 * @throws IllegalArgumentHandler
	 *             for a null argument.
	 */
	public final void removeConnector(Relationship target) {
		if (target == null)
			throw new ArgumentException(KernResources
					.getProperty("tabExc017")); // null shapes not allowed

		super.removeTableObject(target.peer); // erase actual visual cell
		table.removeCoupling(target);
		history.writeRow(target, 0, history.localize("tabUnd289"));

		int x, y;
		// This is the rectangle of the last selected cell. When it is empty or exceeds the limits,
		// the selection moves to the removed relationship's start element.
		Rectangle area = selection.rangeBounds(selection.lastColumn,
				selection.lastRow, selection.lastColumn,
				selection.lastRow);
		if (area.width <= 0 || area.height <= 0
				|| area.y + area.height > super.getHeightLimit()
				|| area.x + area.width > super.getWidthLimit()) {
			if (target.startElement instanceof ImageShape) {
				x = super.getShapeColumn((ImageShape) target.startElement);
				y = super.getShapeRow((ImageShape) target.startElement);
			} else if (target.startElement instanceof ArrowConnector) {
				// The first two entries of the returned array are used as column and row.
				final int[] cell = super
						.getLinkCells((ArrowConnector) target.startElement);
				x = cell[0];
				y = cell[1];
			} else {
				x = super.getDefaultColumn();
				y = super.getDefaultRow();
			}
			selection.select(x, y, false, false);
			controller.raiseEvent(new Dimension2(this, (byte) 10, x, y,
					selection.dirty, (byte) 0));
		}
		// Focus switches to the focus view even when the selection did not move.
		controller.switchFocus(super.view);
		super.refresh();
	}

	/**
	 * Finds the existing relationship between a source and a destination with
	 * the given sides.
	 * 
	 * @return the relationship entity.
	 */
	public final Relationship findConnector(StyledComponent source,
			StyledComponent target, byte start_side, byte end_side) {
		return table.findCoupling(source, target, start_side, end_side);
	}

	/**
	 * Computes the list of all relationships connected to a component.
	 * 
	 * @return the array of connectors.
	 */
	public final Relationship[] getConnectors(StyledComponent comp) {
		return table.getCouplingsOf(comp);
	}

	// ////////////////////////////////////////////////////////////////
	// CELLS //

	/**
	 * Removes the cell at (x, y) with all its shapes, and notifies the
	 * undo/redo mechanism.
	 * 
	 * @throws IllegalArgumentHandler
	 *             if the cell has no shapes but still has a label.
	 */
	public final void removeCellAt(int x, int y) {
		final TextCell cell = findCell(x, y);
		// Cells with shapes are removed as one undo group. Each shape is recorded before the cell
		// itself.
		if (cell != null && cell.getChildCount() > 0) {
			CommandNode aux = history.newEntry(history.formatPair("tabUnd249", x, y));
			for (int i = 0; i < cell.getChildCount(); i++) {
				final ImageShape child = (ImageShape) cell.getChild(i);
				super.removeTableObject(child.peer);
				history.writeInsert(aux, child, 0);
			}
			table.getRow(x).removeFont(table.getColumn(y).id);
			history.writeInsert(aux, cell, 0);
			history.flush(aux);
			super.refresh();

		} else if (cell != null && (cell.getChildCount() > 0 || cell.label != null))
			throw new ArgumentException(KernResources.getPropertyOrDefault(
					"tabExc152", KernResources
							.formatIntArray(new int[] { x, y }))); // text cannot
																	// be removed
																	// !
		else if (cell != null) { // both label && children are empty
			table.getRow(x).removeFont(table.getColumn(y).id);
			history.writeRow(cell, 0, history.formatPair("tabUnd249", x, y));
			super.refresh();
		}
	}

	/**
	 * Gets or creates the cell at (x, y). A shape already placed at the given
	 * position inside this cell is removed from view.
	 * 
	 * @param x
	 *            table cell position.
	 * @param y
	 *            table cell position.
	 * @param xp
	 *            position inside this cell.
	 * @param yp
	 *            position inside this cell.
	 * @param aux
	 *            undoable component.
	 */
	private TextCell createCell(int x, int y, byte xp, byte yp, CommandNode aux) {
		// Only the peer of the displaced shape leaves the view here; this method does not remove
		// it from the cell's children.
		TextCell cell = getOrCreateCell(x, y, aux);
		final StyledComponent line = cell.findChild(xp, yp);
		if (line != null) {
			history.writeInsert(aux, line, 0);
			super.removeTableObject(line.peer);
		}
		return cell;
	}

	/**
	 * Appends copies of the given couplings, with s1 replaced by s2 at either
	 * end.
	 * 
	 * @param aux
	 *            INOUT memento.
	 */
	private void replaceConnectors(Relationship[] couplings, StyledComponent s1,
			StyledComponent s2, CommandNode aux) throws InstantiationException {
		// ********************************* UPDATE COUPLINGS
		for (int i = 0; i < couplings.length; i++) {
			// Ends are compared by identity, and both ends are replaced when a coupling runs from
			// s1 to s1.
			final Relationship copy = new Relationship(
					(couplings[i].startElement == s1) ? s2
							: couplings[i].startElement,
					(couplings[i].endElement == s1) ? s2
							: couplings[i].endElement,
					couplings[i].fromSide, couplings[i].toSide,
					couplings[i].font);
			copy.copyFrom(couplings[i]);
			table.appendCoupling(copy);
			history.writeDelete(aux, copy, 0);
		}
	}

	/**
	 * Removes the couplings of shape sx; with allowSplitting they are
	 * re-created on shape sy, otherwise they are removed from view.
	 * 
	 * @param aux
	 *            INOUT memento.
	 * @throws IllegalArgumentHandler
	 *             for a null old shape.
	 */
	private void replaceShape(ImageShape sx, ImageShape sy, CommandNode aux, boolean allowSplitting)
			throws InstantiationException {
		if (sx == null)
			throw new ArgumentException(
					"Could not replace Shapes, until one of them is NULL !");

		// fixups for couplings
		Relationship[] couplings = getConnectors(sx);
		if (couplings.length > 0) {
			for (int j = 0; j < couplings.length; j++) {
				table.removeCoupling(couplings[j]); // identify & remove
				history.writeInsert(aux, couplings[j], 0);
				// With allowSplitting, a copy attached to sy replaces each coupling; otherwise the
				// coupling's peer only leaves the view.
				if (allowSplitting) {
					final Relationship copy = new Relationship(
							(couplings[j].startElement == sx) ? sy
									: couplings[j].startElement,
							(couplings[j].endElement == sx) ? sy
									: couplings[j].endElement,
							couplings[j].fromSide, couplings[j].toSide,
							couplings[j].font);
					copy.copyFrom(couplings[j]);
					table.appendCoupling(copy);
					history.writeDelete(aux, copy, 0);
				} else
					super.removeTableObject(couplings[j].peer);
			}
		}
	}

	/**
	 * Reads & detaches existent connectors of a given component.
	 * 
	 * @param comp
	 *            the given component.
	 * @param undoable
	 *            one-step undo.
	 * @return the list of detached couplings.
	 */
	private Relationship[] reattachConnectors(StyledComponent comp, CommandNode undoable) {
		// fixups for couplings
		final Relationship[] couplings = getConnectors(comp);
		// Each detached coupling is recorded as an insert memento, so undo puts it back.
		for (int j = 0; j < couplings.length; j++) {
			table.removeCoupling(couplings[j]); // identify & remove
			history.writeInsert(undoable, couplings[j], 0);
		}
		return couplings;
	}

	// /////////////////////////////////////////////////////////////////////
	// COMPOUNDS //

	/**
	 * Removes the given element together with its attached couplings.
	 * 
	 * @param coupling
	 *            the element to remove.
	 * @throws IllegalArgumentHandler
	 *             for null argument.
	 */
	public final void removeCompound(ArrowConnector coupling) {
		removeElement(coupling, true);
	}

	/**
	 * Handles a property change: makes pending overlays visible again, and in
	 * alternate mode leaves that mode when an overlay list is involved and
	 * shows or hides a single added or removed cell.
	 * 
	 * @param source
	 *            the new value.
	 * @param oldValue
	 *            the previous value.
	 * @param id
	 *            the property id.
	 */
	public void propertyChanged(Object source, Object oldValue, int id)
			throws InstantiationException {
		// Overlays from the pending index onward become visible again. The index then returns to
		// -1, so this restore runs once per pending index.
		if (pendingIndex != -1) {
			// set all overlays from the pending index on visible
			for (int i = pendingIndex; i < table.overlays.items.length; i++)
				TableStyle.setActive(table.overlays.getItem(i).value, true);
			pendingIndex = -1;
			selection.fixedAreaSize = 0;
			super.removeComponent((Component) null);
			pendingUpdate = null;
			super.resetView();
		}

		if (controller.altMode) {
			if (source instanceof ItemList
					|| oldValue instanceof ItemList) {
				final boolean enabled = false;
				controller.altMode = enabled;
				if (controller.tableModel.overlays == null && enabled) {
					controller.tableModel.overlays = new ItemList();
					controller.panel.history.writeAt(
							controller.tableModel.overlays, 0,
							controller.panel.history.localize("tabUnd046"));
				}
				// Null entries are skipped. The remaining overlays are shown or hidden according
				// to the alternate mode just set.
				for (int i = 0; i < controller.tableModel.overlays.items.length; i++)
					if (controller.tableModel.overlays.getItem(i) != null)
						TableStyle.setActive(controller.tableModel.overlays.getItem(i).value, !controller.altMode);
				super.table.layout.dirty = false;
				super.resetView();
			}

			// In alternate mode, a newly added cell is hidden and a removed cell is shown again.
			if (source instanceof Cell && oldValue == null)
				TableStyle.setActive(((Cell) source).value, false);
			if (oldValue instanceof Cell && source == null)
				TableStyle.setActive(((Cell) oldValue).value, true);
		}

		// The superclass handles the change last, after the local state is updated.
		super.propertyChanged(source, oldValue, id);
	}

	/**
	 * The first arrow from cell (x1, y1) to cell (x2, y2), as getLinkCells gives them; an index
	 * of -1 matches any.
	 */
	public final ArrowConnector arrowAt(int x1, int x2, int y1, int y2) {
		for (int i = 0, n = table.getLinkCount(); i < n; i++) {
			int[] cells = getLinkCells(table.getLink(i));
			if ((x1 < 0 || cells[0] == x1) && (x2 < 0 || cells[2] == x2) && (y1 < 0 || cells[1] == y1)
					&& (y2 < 0 || cells[3] == y2))
				return table.getLink(i);
		}
		return null;
	}

	/**
	 * Whether an arrow runs from cell (x1, y1) to cell (x2, y2); an index of -1 matches any.
	 */
	public final boolean hasLinks(int x1, int x2, int y1, int y2) {
		return arrowAt(x1, x2, y1, y2) != null;
	}

	// ------------------------------------------------------------ members of the process chart
	// (ActivityDialog): the fixed part, view settings, image map, zoom, line access and arrows.

	/** The fixed part of the table: the header rows above and the header columns left. */
	public final Layout layout = new Layout();

	/** Positions in the view: the left and top edges of the columns and rows. */
	public final Geometry geometry = new Geometry();

	/** Cell access by position. */
	public final Header header = new Header();

	/** The settings of the chart view, made on first use. */
	private DiagramSettings settings;

	/**
	 * The fixed part of the table.
	 */
	public final class Layout {
		/** @return the number of header columns */
		public int getFirstColumn() {
			return table.getFixedColumns();
		}

		/** @return the number of header rows */
		public int getFirstRow() {
			return table.getFixedRows();
		}

		/** @return the last header row */
		public int getHeaderRow() {
			return table.getFixedRows();
		}
	}

	/**
	 * The edges of columns and rows in view coordinates.
	 */
	public final class Geometry {
		/** @return the right edge of the column, the left edge of the first for 0 */
		public int columnOffset(int column) {
			return selection.cellX(column) + selection.scrollX();
		}

		/** @return the bottom edge of the row, the top edge of the first for 0 */
		public int rowOffset(int row) {
			return selection.cellY(row) + selection.scrollY();
		}
	}

	/**
	 * Cell access by row and column.
	 */
	public final class Header {
		/** @return the cell, null when the position holds none */
		public TextCell cellAt(int row, int column) {
			return findCell(row, column);
		}
	}

	/**
	 * @return the view settings of the chart, brought up to date with the style of the table
	 */
	public final DiagramSettings getSettings() {
		if (settings == null)
			settings = new DiagramSettings(this);
		settings.update();
		return settings;
	}

	/**
	 * Draws the chart into an image file and returns its coordinates and image map (see
	 * ImageMapExporter.renderPage).
	 */
	public final KeyedLookup writeImageMap(java.awt.image.BufferedImage image, String path, int width, int height,
			Rectangle area, String anchor, int mode) throws java.io.IOException {
		return ImageMapExporter.renderPage(this, image, path, width, height, area, anchor, mode);
	}

	/**
	 * Sets the number of header rows.
	 */
	public final void setFrozenRows(int rows) {
		table.fixedRows = Math.max(0, rows);
		refresh();
	}

	/**
	 * Zooms the chart: the base width of the columns and the base height of the rows are
	 * multiplied by the factors (the style's scale, see TableSelection.baseWidth).
	 */
	public final void setZoom(double horizontal, double vertical, boolean proportional) {
		ReportStyle style = getStyle();
		style.setScale(horizontal, vertical, proportional);
		refresh();
	}

	/**
	 * @return the column of the lane at the index
	 */
	public final TableLine getLine(int index) {
		return getColumn(index);
	}

	/**
	 * Puts an expand/collapse marker into a cell: the text shown while expanded, the other as
	 * the second text.
	 */
	public final TextCell addExpander(int row, int column, String expanded, String collapsed, String tooltip) {
		TextCell cell = addText(row, column, expanded, collapsed);
		if (tooltip != null)
			cell.setPattern(tooltip);
		return cell;
	}

	/**
	 * @return the component of the open cell editor, null when no cell is being edited
	 */
	public final Component getEditorComponent() {
		Component c = controller.textEditor == null ? null : controller.textEditor.getComponent();
		return c != null && c.isShowing() ? c : null;
	}

	/**
	 * @return the number of rows a shape spans, at least 1
	 */
	public final int getRowSpan(ImageShape shape) {
		return shape == null || shape.ySpan < 1 ? 1 : shape.ySpan;
	}

	/**
	 * Inserts empty rows at the top until the table has the given number of header rows.
	 */
	public final void insertHeaderRows(int count) {
		while (table.getFixedRows() < count) {
			insertRow(table.getFixedRows() + 1);
			table.fixedRows = table.getFixedRows() + 1;
		}
		refresh();
	}

	/**
	 * Inserts a title row before the row and writes the title into its first cell.
	 */
	public final TextCell insertTitleRow(boolean bold, int row, String title) {
		insertRow(row);
		TextCell cell = addText(row, 1, title, null);
		if (bold)
			cell.setFont(UiTheme.fontBoldLarge);
		return cell;
	}

	/**
	 * Lays an arrow out again after its cells changed.
	 */
	public final void updateLink(ArrowConnector link, boolean repaint) {
		selection.layoutArrow(link);
		if (repaint)
			refresh();
	}

	/**
	 * Moves the arrow that runs from (row1, column1) to (row2, column2) so that it runs from
	 * (newRow1, newColumn1) to (newRow2, newColumn2); a caption that is not empty replaces its
	 * caption.
	 *
	 * @return the arrow, null when none runs between the old cells
	 */
	public final ArrowConnector moveArrow(int row1, int row2, int column1, int column2, int newRow1, int newRow2,
			int newColumn1, int newColumn2, String caption, int mode) {
		ArrowConnector arrow = arrowAt(row1, row2, column1, column2);
		if (arrow != null && newRow1 > 0 && newRow1 <= table.countRows() && newRow2 > 0 && newRow2 <= table.countRows()
				&& newColumn1 > 0 && newColumn1 <= table.countColumns() && newColumn2 > 0
				&& newColumn2 <= table.countColumns()) {
			// The arrow keeps the ids of its rows and columns (see layoutArrow).
			arrow.setStartColumn(table.getRow(newRow1).id);
			arrow.setStartRow(table.getColumn(newColumn1).id);
			arrow.setEndColumn(table.getRow(newRow2).id);
			arrow.setEndRow(table.getColumn(newColumn2).id);
			if (caption != null && caption.length() > 0)
				arrow.caption = caption;
			updateLink(arrow, true);
			markModified();
		}
		return arrow;
	}

	/**
	 * @return the row at a point of the view, 0 outside the rows
	 */
	public final int rowAt(int x, int y) {
		return selection.rowAtY(y);
	}

	/**
	 * @return the number of selected columns, 0 without a selection
	 */
	public final int selectionCount() {
		return selection.lastRow < 1 ? 0 : Math.abs(selection.lastRow - selection.anchorRow) + 1;
	}

	/**
	 * @return the shape under a point of the view, other than the excluded one; with any, the
	 *         first shape of the cell when no shape lies under the point; null when there is none
	 */
	public final ImageShape shapeAt(int x, int y, ImageShape excluded, boolean any) {
		TextCell cell = findCell(selection.rowAtY(y), selection.columnAtX(x));
		ImageShape first = null;
		for (int i = 0, n = cell == null ? 0 : cell.getChildCount(); i < n; i++) {
			ImageShape shape = cell.getChild(i);
			if (shape == excluded)
				continue;
			if (shape.bounds != null && shape.bounds.contains(x, y))
				return shape;
			if (first == null)
				first = shape;
		}
		return any ? first : null;
	}

	/**
	 * @return the second text of a cell (the output text of a split cell), null when there is none
	 */
	public final String functionTextAt(int row, int column) {
		TextCell cell = findCell(row, column);
		return cell == null ? null : cell.getSecondaryText();
	}

	/**
	 * @return the first column shown at the left of the view
	 */
	public final int getScrollColumn() {
		return Math.max(1, selection.columnAtX(selection.cellX(0)));
	}

	/**
	 * @return the first row shown at the top of the view
	 */
	public final int getScrollRow() {
		return Math.max(1, selection.rowAtY(selection.cellY(0)));
	}

	/**
	 * @return the number of columns of the chart
	 */
	public final int getArea() {
		return getColumnCount();
	}

	/**
	 * Scrolls the view so that the column and row are at its left and top.
	 */
	public final void scrollTo(int column, int row) {
		int c = Math.max(1, Math.min(column, table.countColumns()));
		int r = Math.max(1, Math.min(row, table.countRows()));
		selection.setScroll(selection.cellX(0) - selection.cellX(c - 1), selection.cellY(0) - selection.cellY(r - 1));
		view.repaint();
	}


	/**
	 * Same as writeImageMap (the name the process map uses).
	 */
	public final KeyedLookup renderPage(java.awt.image.BufferedImage image, String path, int width, int height,
			Rectangle area, String anchor, int mode) throws java.io.IOException {
		return writeImageMap(image, path, width, height, area, anchor, mode);
	}
}
