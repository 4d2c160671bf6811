/*
 * Turns AWT mouse, key, focus, scroll and combo-box input on a grid view into cell selection,
 * scrolling, inline text editing and edits to overlay objects such as arrows, images and
 * relationships drawn over the cells. The current cell lives in grid.lastColumn and grid.lastRow,
 * with grid.dirty marking the right half of a split cell. The active overlay element is in
 * selected, and the component that logically owns the keys is in focused. Every handler reports
 * what happened as a Dimension2 event, which raiseEvent routes by kind to the registered
 * listeners. Scroll bars and the text editor are created lazily and inserted into panel.view at
 * indices that countChildren has to match. Model changes pass through panel.history: setPending
 * comes before each mutation and writeText, writeUpdate or flush after it.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Registers itself as every listener type, so all components it creates (scroll bars, the editor)
 * report back to these same handlers.
 */
final public class TableController implements ComponentProvider,
		ActionListener, AdjustmentListener, FocusListener, KeyListener,
		MouseListener, MouseMotionListener {

	/**
	 * Both stay null until showScrollBar or setScrollBarValue creates them, and each is cast to
	 * Adjustable whenever its value is read. vScrollBar is shown when the content is wider than
	 * the view and lies along the bottom edge; hScrollBar is shown when the content is taller and
	 * lies along the right edge.
	 */
	Component vScrollBar, hScrollBar;
	/**
	 * The overlay element whose peer is active, or null while the grid itself has focus.
	 * switchFocus sets it, and finishEditing or resetFocusTo clears it.
	 */
	StyledComponent selected;
	/**
	 * Arrow obtained from the selected arrow's getModel the first time a key changes it. Later key
	 * edits apply to it, and commitMove reconciles it with selected and sets it back to null.
	 */
	ArrowConnector movingItem;
	/**
	 * Inserted at index 0 of panel.view by the constructor; this is the component behind the
	 * leading 1 in countChildren.
	 */
	public TooltipComponent tooltip;
	TableStyle tableModel;
	TableContext panel;
	/**
	 * Null until showEditor first needs it; createEditor then adds its component to panel.view
	 * with this controller as its focus and key listener.
	 */
	public ComponentCell textEditor;
	/**
	 * View-space point of the last press on an overlay object. It is recorded only when null, and
	 * mouseReleased compares it with the release point to tell a click from a drag.
	 */
	Point dragOrigin;
	/**
	 * Holds the current cell (lastColumn, lastRow), the split-half flag dirty, the paintEnabled
	 * highlight switch, the scroll offsets and all cell geometry.
	 */
	TableSelection grid;
	/**
	 * Copy of the Shift state at the moment the editor opened. In focusLost it makes the new text
	 * apply to the whole spanned range; it is cleared when the editor closes.
	 */
	private boolean shiftHeld;
	/**
	 * Used only when panel.rangeSelection is set: the first Space or plain left click stores the
	 * anchor, and the second raises a kind 3 event from the anchor to the current cell.
	 */
	private boolean anchorPending;
	/**
	 * When true, presses report the element under the pointer as a kind 0 event and return before
	 * any selection or drag begins.
	 */
	boolean altMode;

	byte pendingState;
	/**
	 * Decides whether Shift-press may start a resize on a snapped object: always when 0, and when
	 * 1 only if the object's row lies beyond the fixed columns.
	 */
	private byte selectionMode;
	/**
	 * anchorRow and anchorColumn hold the range-selection start while anchorPending is true.
	 */
	private int anchorRow;
	/**
	 * Component treated as the key owner by handleKeyAction: panel.view for cell navigation, a
	 * TableObject for overlay edits, or a ChoiceControl.
	 */
	Component focused;
	private int anchorColumn;
	/**
	 * Hash of the panel on which the last handled click landed. A multi-click is acted on only
	 * when the previous click was recorded on this same panel.
	 */
	private long clickedPanelId;
	/**
	 * Set in keyPressed for Ctrl or Alt with a letter or digit, so that keyReleased skips handling
	 * of the shortcut.
	 */
	private boolean shortcutPressed;
	/**
	 * Starts empty; raiseEvent walks it on every event, and an empty array means events go
	 * nowhere.
	 */
	public TableEventListener[] listeners;

	/**
	 * Arguments are checked in order (panel, grid, model), and the first null one aborts
	 * construction with that argument's localized message.
	 */
	public TableController(TableContext _panel, TableSelection _grid,
			TableStyle model) throws InstantiationException {
		if (_panel == null)
			throw new InstantiationException(Resources.getString("tabExc002"));
		else if (_grid == null)
			throw new InstantiationException(Resources.getString("tabExc009"));
		else if (model == null)
			throw new InstantiationException(Resources.getString("tabExc012"));
		panel = _panel;
		grid = _grid;
		tableModel = model;
		ReportStyle colors = tableModel.style;
		tooltip = new TooltipComponent(colors.font);
		tooltip.setVisible(false);
		tooltip.setEnabled(false);
		// Index 0 puts the tooltip in front of the other children of panel.view, where it can
		// overlap cells and objects.
		panel.view.add(tooltip, 0);

		textEditor = null;
		vScrollBar = hScrollBar = null;
		dragOrigin = null;
		shiftHeld = false;
		anchorPending = false;
		altMode = false;
		pendingState = 0;
		// Starts in the mode where Shift-resize of snapped objects is limited to rows beyond the
		// fixed columns.
		selectionMode = 1;

		selected = null;
		movingItem = null;

		anchorColumn = anchorRow = 0;
		listeners = new TableEventListener[0];
		// Keys start out navigating cells, because handleKeyAction takes its grid branch when
		// focused is a Layoutable.
		focused = panel.view;
		shortcutPressed = false;
	}

	public final void hideTooltip() {
		tooltip.setVisible(false);
	}

	/**
	 * Returns 0 when no object is under the point or the hit object has neither polygon. Otherwise
	 * it returns the region code from computeHandleType and moves focus to the hit object, which
	 * can replace selected.
	 */
	public final byte findHandleAt(int _x, int _y, TableObject hint,
			boolean correct) {
		byte result = 0;
		// With a hint the coordinates are taken as already local to that object, because
		// findComponentAt tests the hint with contains(_x, _y). Without a hint they are view
		// coordinates and must be shifted by the object's location.
		boolean utilizeKnown = hint == null;
		TableObject newHint = null;
		if ((newHint = findComponentAt(_x, _y, hint, correct)) != null) {
			if (newHint.topPolygon != null || newHint.bottomPolygon != null) {
				result = computeHandleType(newHint, _x, _y, utilizeKnown,
						selected);
				switchFocus(newHint);
			}
		}
		return result;
	}

	/**
	 * Splits the bounds into twelve regions using the two diagonals and lines through the thirds,
	 * and returns 1 to 12, or 0 for a null hint. Example with w=90 and h=60: point (45,5) fails
	 * the first and second tests, and 5+60 > 90 fails, so the result is 2 (top middle). Point
	 * (45,55) passes every test and gives 4 (bottom middle). The width must be non-zero because
	 * every test divides by it.
	 */
	static byte computeHandleType(TableObject hint, int x, int y,
			boolean remapCoordinates, DiagramElement parent) {
		if (hint == null)
			return 0;
		int _x = x;
		int _y = y;
		if (remapCoordinates) {
			Point tempPoint = hint.getLocation();
			_x -= tempPoint.x;
			_y -= tempPoint.y;
		}
		Rectangle bounds = hint.getBounds();
		int result = 0;
		int h = bounds.height;
		int w = bounds.width;
		// Below the anti-diagonal y = h - x*h/w; the else branch covers the area above it.
		if (_y > h - (_x * h) / w) {
			if (_y > (_x * h) / w) {
				if (_y + h > (_x * h * 3) / w) {
					if (_y > 2 * h - (_x * 3) * h / w)
						result = 4;
					else
						result = 8;
				} else
					result = 12;
			} else {
				if (_y > h / 3 + (_x * h) / (3 * w))
					result = 5;
				else if (_y > (2 * h - (_x * h) / w) / 3)
					result = 1;
				else
					result = 9;
			}
		} else {
			if (_y > (_x * bounds.height) / bounds.width) {
				if (_y > (2 * h - (_x * h) / w) / 3)
					result = 11;
				else if (_y > h / 3 + (_x * h) / (3 * w))
					result = 3;
				else
					result = 7;
			} else {
				if (_y > 2 * h - (_x * 3) * h / w)
					result = 6;
				else if (_y + h > (_x * h * 3) / w)
					result = 10;
				else
					result = 2;
			}
		}
		// For a Relationship parent, codes whose remainder mod 4 is 2 (top side) or 0 (bottom
		// side) are remapped when the lineStyle forbids that side: -1 forbids the top side and -2
		// the bottom side.
		byte temp;
		if (((temp = (byte) (result % 4)) == 2 || temp == 0)
				&& parent instanceof Relationship) {
			Relationship temp2 = (Relationship) parent;
			if (!(temp2.lineStyle == -1 && temp == 2 || temp2.lineStyle == -2 && temp == 0)) {
				return (byte) result;
			} else {
				// Example: lineStyle -1 and code 2 give temp 2 with result not above 9, so 9 is
				// returned; code 10 would give 7 instead.
				if (result > 9)
					return (byte) (temp == 0 ? 5 : 7);
				else
					return (byte) (temp == 0 ? 11 : 9);
			}
		}
		return (byte) result;
	}

	/**
	 * The bottom bar is handled first because its height reduces the right bar's length. Each
	 * visible bar then gets a synthetic adjustment event, so grid.setScroll follows the bar's
	 * current value after a resize.
	 */
	public final void updateScrollBars() {
		int scrollBarHeight = 0;
		if (grid.totalWidth() > panel.viewWidth()) {
			showScrollBar(true, true);
			scrollBarHeight = vScrollBar.getPreferredSize().height;
			// With frozen headers the bar starts right of the frozen columns, so it spans only the
			// scrolling part.
			int scrollBarX = (panel.freezeHeaders ? grid
					.cellX(tableModel.getFixedColumns()) : 0);
			vScrollBar.setBounds(scrollBarX, panel.viewHeight() - scrollBarHeight,
					panel.viewWidth() - scrollBarX, scrollBarHeight);
			// adjustmentValueChanged reads only the event source, so the id and type passed here
			// have no effect on the result.
			adjustmentValueChanged(new AdjustmentEvent(
					(Adjustable) vScrollBar, 0, 601,
					((Adjustable) vScrollBar).getValue()));
		} else if (hasVisibleScrollBar(true))
			showScrollBar(true, false);
		if (grid.totalHeight() > panel.viewHeight()) {
			showScrollBar(false, true);
			// With frozen headers this bar starts below the frozen rows.
			int scrollBarY = (panel.freezeHeaders ? grid
					.cellY(tableModel.getFixedRows()) : 0);
			Dimension d = hScrollBar.getPreferredSize();
			hScrollBar.setBounds(panel.viewWidth() - d.width, scrollBarY, d.width,
					panel.viewHeight() - scrollBarHeight - scrollBarY);
			adjustmentValueChanged(new AdjustmentEvent(
					(Adjustable) hScrollBar, 0, 601,
					((Adjustable) hScrollBar).getValue()));
			// When both bars are visible, the bottom bar is shortened by the right bar's width so
			// the two do not overlap in the corner.
			if (hasVisibleScrollBar(true)) {
				Dimension ex = vScrollBar.getSize();
				vScrollBar.setSize(ex.width - d.width, ex.height);
			}
		} else if (hasVisibleScrollBar(false))
			showScrollBar(false, false);
	}

	/**
	 * Must match the children this controller adds to panel.view. The leading 1 counts the
	 * tooltip added in the constructor.
	 */
	public final int countChildren() {
		return 1
				+ (textEditor == null ? 0 : 1)
				+ (vScrollBar == null ? 0 : 1)
				+ (hScrollBar == null ? 0 : 1)
				+ (panel.freezeHeaders ? 3 : 0);
	}

	/**
	 * With actual set, returns the thickness of the bar if it is visible, otherwise 0. Without it,
	 * returns the platform's default depth whether or not any bar exists.
	 */
	public final int getScrollExtent(boolean vertical, boolean actual) {
		if (actual)
			return hasVisibleScrollBar(vertical) ? (vertical ? vScrollBar
					.getSize().height : hScrollBar.getSize().width) : 0;
		else
			return GuiPlatform.getInstance().getDepth();
	}

	public final void scrollToSelection() {
		int x = grid.lastColumn;
		int y = grid.lastRow;
		// Returns without scrolling while the current cell sits on header index 0 or below.
		if (x <= 0 || y <= 0)
			return;
		// getCellBounds also repaints the cell, so this call refreshes the highlight as well as
		// returning the target.
		Rectangle target = getCellBounds(x, y, x, y, false);
		// Scrolling along an axis is allowed only when the cell lies outside the frozen band on
		// that axis or headers are not frozen.
		scrollToRectangle(target, y > tableModel.getFixedColumns()
				|| !panel.freezeHeaders,
				x > tableModel.getFixedRows()
						|| !panel.freezeHeaders, true);
	}

	/**
	 * Moves the scroll bars so that source comes into view. A null source falls back to the
	 * selected object's bounds. Empty rectangles are ignored, and so are rectangles larger than
	 * the view that already start inside the frozen area, since no scroll position would show them
	 * whole.
	 */
	private void scrollToRectangle(Rectangle source, boolean up, boolean right,
			boolean maximize) {
		if (source == null)
			if (selected != null)
				source = selected.peer.getBounds();
		if (source == null || source.width <= 0 || source.height <= 0
				|| source.height > panel.viewHeight()
				&& source.y <= panel.viewY() + grid.fixedHeight()
				|| source.width > panel.viewWidth()
				&& source.x <= panel.viewX() + grid.fixedWidth())
			return;

		Adjustable scrollBar = null;
		double ratio = 0.0;

		if (hasVisibleScrollBar(true) && up) {
			int otherSB = getScrollExtent(false, true);
			scrollBar = (Adjustable) vScrollBar;
			// ratio converts content pixels to bar units. Example: maximum 100, block 10,
			// totalWidth 1000 plus a 20 bar minus view 520 gives 500 pixels, so ratio = 90/500 =
			// 0.18.
			ratio = (scrollBar.getMaximum() - scrollBar.getBlockIncrement())
					/ (double) (grid.totalWidth() + getScrollExtent(
							true, true) - panel.viewWidth());
			if (source.x + source.width > grid.fixedWidth()
					&& source.x <= panel.viewWidth() - otherSB) {
				// Left edge hidden under the frozen columns: step back by the width in bar units,
				// at least 1.
				if (source.x < grid.fixedWidth()) {
					setScrollBarValue(
							true,
							scrollBar.getValue()
									- Math.max(1, (int) (source.width * ratio)));
				} else if (source.x + source.width > panel.viewWidth()
						- otherSB) {
					int lR;
					// With maximize false the forward step always happens. With maximize true it
					// is skipped when lastRow is not positive, or when that cell's span from
					// cellX(lastRow) to cellX(lastRow + 1) already fits before the far bar.
					if (!(maximize && (lR = grid.lastRow) > 0 ? grid
							.cellX(lR) > 0
							&& grid.cellX(lR + 1) < panel.viewWidth()
									- otherSB : maximize))
						setScrollBarValue(
								true,
								scrollBar.getValue()
										+ Math.max(1,
												(int) (source.x * ratio)));
				}
			} else {
				// Absolute position: the source's offset in the unscrolled content beyond the
				// frozen width. grid.scrollX() is zero or negative, so it is subtracted. Example:
				// x 300, fixed 50, scrollX -100 and ratio 0.18 give (300-50+100)*0.18 = 63.
				setScrollBarValue(
						true,
						(int) ((source.x - grid.fixedWidth() - grid.scrollX()) * ratio));
			}
		}
		if (hasVisibleScrollBar(false) && right) {
			int otherSB = getScrollExtent(true, true);
			scrollBar = (Adjustable) hScrollBar;
			// Same conversion for the right bar, using heights.
			ratio = (scrollBar.getMaximum() - scrollBar.getBlockIncrement())
					/ (double) (grid.totalHeight() + getScrollExtent(
							false, true) - panel.viewHeight());
			// Fully outside vertically: jump to an absolute value. Otherwise step up when the top
			// edge is hidden under the frozen rows, or step down when the bottom edge passes the
			// bottom bar.
			if (source.y + source.height <= grid.fixedHeight()
					|| source.y > panel.viewHeight() - otherSB) {
				setScrollBarValue(
						false,
						(int) ((source.y - grid.fixedHeight() - grid.scrollY()) * ratio));
			} else {
				if (source.y < grid.fixedHeight())
					setScrollBarValue(
							false,
							scrollBar.getValue()
									- Math
											.max(1,
													(int) (source.height * ratio)));
				else if (source.y + source.height > panel.viewHeight()
						- otherSB) {
					int lC;
					if (!(maximize && (lC = grid.lastColumn) > 0 ? grid
							.cellY(lC) > 0
							&& grid.cellY(lC + 1) < panel.viewHeight()
									- otherSB : maximize))
						setScrollBarValue(
								false,
								scrollBar.getValue()
										+ Math.max(1,
												(int) (source.y * ratio)));
				}
			}
		}
	}

	/**
	 * Selects the cell under the point, works out which half of a split cell was hit, closes any
	 * overlay selection and announces the cell as a kind 10 event. Only indices above 0 select, so
	 * clicks on header index 0 change nothing in the grid.
	 */
	public final void selectCellAt(int _x, int _y, boolean maximize,
			boolean right) {
		// The index from the y coordinate is passed as the first argument of grid.select and
		// becomes lastColumn; the x index becomes lastRow.
		int row = grid.rowAtY(_y);
		int column = grid.columnAtX(_x);
		if (row > 0 && column > 0) {
			if (grid.select(row, column, maximize, right))
				panel.repaintAll();
			// decide whether the click hit the right half of a split cell
			boolean rightHalf = false;
			// Split detection needs the column geometry arrays; without them rightHalf stays
			// false.
			if (grid.columnStarts != null) {
				int localX = _x;
				// With a single pane, or with x beyond the frozen columns, the click is shifted by
				// the scroll offset into content coordinates before it is compared with the column
				// bounds.
				if (grid.panes.length == 1
						|| _x > grid.columnEnds[tableModel.getFixedColumns()])
					localX -= grid.scrollX();
				// Example: column from 100 to 200 has midpoint 150, so a content x of 170 picks
				// the right half. Header cells never count as split.
				rightHalf = localX > (grid.columnStarts[grid.lastRow] + grid.columnEnds[grid.lastRow]) / 2
						&& grid.lastColumn > tableModel.getFixedRows() - 1
						&& grid.lastRow > tableModel.getFixedColumns();
			}
			// grid.dirty is written even when no new cell was selected, so a click off the grid
			// clears the right-half state.
			grid.dirty = rightHalf;
		}
		if (selected != null)
			finishEditing(panel.view);
		// raiseEvent sends kind 10 to onMouseMoved.
		raiseEvent(new Dimension2(panel, (byte) 10,
				grid.lastColumn, grid.lastRow, grid.dirty, (byte) 0));
	}

	/**
	 * Inserting at index 0 places the editor in front of everything and shifts the other children
	 * one place. That is why setScrollBarValue and showScrollBar offset their insertion index when
	 * textEditor exists.
	 */
	final void createEditor() {
		textEditor = GuiPlatform.getInstance().createTable();
		textEditor.getComponent().addFocusListener(this);
		textEditor.getComponent().addKeyListener(this);
		panel.view.add(textEditor.getComponent(), 0);
	}

	/**
	 * Moves logical focus to target and updates highlights and the selected element. An open
	 * editor is committed first, then any previous overlay selection is closed through
	 * finishEditing. Finally the target-specific branch raises the matching event.
	 */
	final void switchFocus(Component target) {
		// A synthetic focusLost commits the editor's text and hides it before focus returns to the
		// previous owner.
		if (textEditor != null && textEditor.getComponent().isVisible()) {
			focusLost(new FocusEvent(textEditor.getComponent(),
					FocusEvent.FOCUS_LOST));
			focused.requestFocus();
		}
		if (selected == null) {
			// With no overlay selected and focus leaving the grid, the current cell is repainted
			// with paintEnabled false to drop its highlight.
			if (!(target instanceof Layoutable)) {
				grid.paintEnabled = false;
				getCellBounds(grid.lastColumn, grid.lastRow, grid.lastColumn,
						grid.lastRow, false);
			}
		} else
			finishEditing(target);
		// For an overlay object: activate and color it, adopt its element as selected if none is
		// held, and announce it. An arrow raises kind 2 with its endpoint row and column indexes;
		// any other element raises kind 8.
		if (target instanceof TableObject) {
			focused = target;
			grid.paintEnabled = false;
			panel.activate(target);
			target.repaint();
			((TableObject) target).updateColors(true, tableModel.style.paleBlueColor);
			// selected is still set here only when finishEditing kept it because the target is its
			// own peer, so re-focusing the same object keeps the same element.
			if (selected == null)
				selected = (StyledComponent) ((TableObject) target).table;

			Dimension2 evt;
			ArrowConnector dependant = (selected instanceof ArrowConnector) ? (ArrowConnector) selected
					: null;
			if (dependant == null)
				evt = new Dimension2(selected, (byte) 8, 0);
			else
				evt = new Dimension2(selected, (byte) 2, tableModel
						.rowIndexOf(dependant.startColumnId), tableModel
						.getColumnIndex(dependant.startRowId), tableModel
						.rowIndexOf(dependant.endColumnId), tableModel
						.getColumnIndex(dependant.endRowId));
			raiseEvent(evt);
			panel.view.requestFocus();

		} else if (target instanceof Layoutable) {
			// Grid focus re-enables the cell highlight and repaints the current cell with it.
			focused = target;
			grid.paintEnabled = true;
			panel.view.requestFocus();
			getCellBounds(grid.lastColumn, grid.lastRow, grid.lastColumn,
					grid.lastRow, false);

		} else if (target instanceof ChoiceControl) {
			// A combo control is activated with editing disabled and scrolled fully into view,
			// ignoring maximize.
			focused = target;
			grid.paintEnabled = false;
			panel.activate(target);
			target.repaint();
			((ChoiceControl) target).setEnabledState(false);
			scrollToRectangle(((ChoiceControl) target).getComponent().getBounds(),
					true, true, false);
		}
	}

	/**
	 * Clearing selected first keeps switchFocus from running finishEditing on the old element.
	 */
	final void resetFocusTo(StyledComponent recent) {
		selected = null;
		switchFocus((recent == null) ? panel.view : recent.peer);
	}

	/**
	 * Sends evt to each listener through the method chosen by evt.kind. Kinds 0 and 6 reach no
	 * method, and unknown kinds are logged at level 4, once per listener. With an empty listener
	 * array nothing is called and nothing is logged.
	 */
	final void raiseEvent(Dimension2 evt) {
		for (int i = 0; listeners != null && i < listeners.length; i++) {
			switch (evt.kind) {
			case 0:
			case 6:
				break;
			case 1:
				listeners[i].onMouseReleased(evt);
				break;
			case 2:
				listeners[i].onFocusChanged(evt);
				break;
			case 3:
				listeners[i].onDragSelection(evt);
				break;
			case 4:
				listeners[i].onMousePressed(evt);
				break;
			case 7:
				listeners[i].onKeyPressed(evt);
				break;
			case 8:
				listeners[i].onKeyTyped(evt);
				break;
			case 9:
				listeners[i].onMouseClicked(evt);
				break;
			case 10:
				listeners[i].onMouseMoved(evt);
				break;
			case 11:
				listeners[i].onKeyReleased(evt);
				break;
			case 12:
				listeners[i].onMouseEntered(evt);
				break;
			case 13:
				listeners[i].onSelectionChanged(evt);
				break;
			case 19:
				listeners[i].onMouseExited(evt);
				break;
			default:
				Logger2.getInstance().logMessage(
						"invalid TableEvent-type in raiseEvent: " + evt,
						4);
				break;
			}
		}
	}

	// returns true if move commit was used
	private boolean commitMove() {
		// Returns true only when the arrow's endpoint indexes differ from those of movingItem.
		// Without a movingItem, or when selected is not an arrow, it does nothing and returns
		// false.
		boolean result = false;
		if (movingItem != null && selected instanceof ArrowConnector) {
			ArrowConnector selection = (ArrowConnector) selected;
			// The old positions come from movingItem and the new ones from the selected arrow;
			// both are read before either is changed.
			int oldX1 = tableModel.rowIndexOf(movingItem.startColumnId);
			int oldY1 = tableModel.getColumnIndex(movingItem.startRowId);
			int oldX2 = tableModel.rowIndexOf(movingItem.endColumnId);
			int oldY2 = tableModel.getColumnIndex(movingItem.endRowId);
			int x1 = tableModel.rowIndexOf(selection.startColumnId);
			int y1 = tableModel.getColumnIndex(selection.startRowId);
			int x2 = tableModel.rowIndexOf(selection.endColumnId);
			int y2 = tableModel.getColumnIndex(selection.endRowId);

			// The pending snapshot is taken before the endpoints are rewritten, so the history
			// entry written next spans the whole change.
			panel.history.setPending(selection);
			movingItem.setStartColumn(selection.startColumnId);
			movingItem.setStartRow(selection.startRowId);
			movingItem.setEndColumn(selection.endColumnId);
			movingItem.setEndRow(selection.endRowId);
			panel.history.writeText(movingItem, panel.history.formatTabs(
					"tabUnd251", x1, y1, x2, y2));
			// After movingItem has received the selection's endpoints, the selection takes over
			// all of movingItem's state through copyFrom.
			selection.copyFrom(movingItem);
			// Kind 1 goes to onMouseReleased with the new indexes first, then the old ones.
			if (result = (x1 != oldX1 || y1 != oldY1 || x2 != oldX2 || y2 != oldY2))
				raiseEvent(new Dimension2(selection, (byte) 1, x1, y1,
						x2, y2, oldX1, oldY1, oldX2, oldY2));
			TableObject obj = (selected == null) ? null : selected.peer;
			if (obj != null) {
				obj.setActive(false, true, tableModel.style.paleBlueColor);
				obj.setTable(selected);
			}
			// Clearing movingItem lets the next arrow key start a fresh edit from getModel.
			movingItem = null;
		}
		return result;
	}

	/**
	 * Smallest rectangle covering both. Example: (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
	 */
	private static Rectangle unionRect(Rectangle a, Rectangle b) {
		int minX = Math.min(a.x, b.x);
		int minY = Math.min(a.y, b.y);
		return new Rectangle(minX, minY, Math.max(a.x + a.width, b.x + b.width)
				- minX, Math.max(a.y + a.height, b.y + b.height) - minY);
	}

	/**
	 * Returns the pixel bounds of the cell range and repaints it as a side effect, passing
	 * maximize on to panel.repaintArea. Only the left and top edges of the repaint area are
	 * raised.
	 */
	private Rectangle getCellBounds(int oldFocusX, int oldFocusY, int newFocusX,
			int newFocusY, boolean maximize) {
		Rectangle result = grid.rangeBounds(oldFocusX, oldFocusY,
				newFocusX, newFocusY);
		// trim the repaint area so that it does not extend past the view
		Rectangle repaint = new Rectangle(result);
		repaint.x = Math.max(repaint.x, panel.viewX());
		// For cells outside the fixed band, the repaint must not reach into the frozen headers.
		// Example: result.x 20 with fixed width 60 repaints from x 60.
		if (oldFocusY > tableModel.getFixedColumns())
			repaint.x = Math.max(repaint.x, grid.fixedWidth());
		repaint.y = Math.max(repaint.y, panel.viewY());
		if (oldFocusX > tableModel.getFixedRows())
			repaint.y = Math.max(repaint.y, grid.fixedHeight());
		panel.repaintArea(repaint, maximize);
		return result;
	}

	/**
	 * Steps along the column list from row and returns the new index, skipping entries whose
	 * resizable flag is false. The sign of direction sets the way. Magnitude 1 or 2 takes one step
	 * and 4 runs to the limit. The limit is columns.length going forward, and going back it is 1,
	 * or the first non-fixed index when up is true.
	 */
	private int findNextRow(int direction, boolean up, int row) {
		int nextRow = row;
		int count = 0;
		boolean limited = false;
		boolean overlapping = true;
		int dir = direction > 0 ? 1 : -1;
		int limitRow = up ? tableModel.getFixedColumns() + 1 : 1;
		if (direction > 0)
			limitRow = tableModel.columns.length;
		// With split cells, a single step inside the data area first moves between halves. Going
		// -1 from the right half only clears grid.dirty and stays; from the left half it moves
		// back and lands on the previous cell's right half. Going +1 mirrors this.
		if (Math.abs(direction) == 1
				&& grid.lastRow > tableModel.getFixedColumns()
				&& grid.lastRow <= tableModel.columns.length
				&& grid.lastColumn > tableModel.getFixedRows() - 1
				&& panel.splitCells) {
			// single steps first move between the halves of a split cell
			if (direction == -1) {
				overlapping = !grid.dirty;
				grid.dirty = overlapping;
			} else {
				overlapping = grid.dirty;
				grid.dirty = !overlapping;
			}
		}
		if (overlapping) {
			while (dir * nextRow < dir * limitRow) {
				TableColumn2 temp = null;
				// The limit check comes before getColumn, so the index never passes the limit.
				// Example: columns.length 10, row 3 and direction 4 step 4, 5, and so on up to 10.
				do {
					if (nextRow + dir * count == limitRow) {
						limited = true;
						break;
					}
					temp = tableModel.getColumn(nextRow + dir * ++count);
				} while (!temp.resizable);
				// When no resizable entry remains before the limit, the position stays where it
				// was.
				if (!limited)
					nextRow += dir * count;
				if (direction == (dir << 1) || direction == dir || limited)
					break;
				count = 0;
			}
		}
		return nextRow;
	}

	/**
	 * Same stepping as findNextRow over tableModel.rows, without split-cell handling. The first
	 * loop always takes one step; ±2 or hitting the limit returns after it. Other magnitudes, such
	 * as ±4, continue to the limit.
	 */
	private int findNextColumn(int direction, boolean left, int column) {
		int nextColumn = column;
		int count = 0;
		boolean limited = false;
		int dir = direction > 0 ? 1 : -1;
		int limitColumn = left ? tableModel.getFixedRows() + 1 : 1;
		if (direction > 0)
			limitColumn = tableModel.rows.length;
		while (true) {
			if ((nextColumn + dir * count) == limitColumn) {
				limited = true;
				break;
			}
			FontSetList temp = tableModel.getRow(nextColumn + dir
					* ++count);
			if (temp.resizable)
				break;
		}
		if (!limited)
			nextColumn += dir * count;
		// Callers pass ±2 for a single step and ±4 with Ctrl.
		if (direction == (dir << 1) || limited)
			return nextColumn;
		count = 0;
		while (dir * nextColumn < dir * limitColumn) {
			FontSetList temp = null;
			do {
				if ((nextColumn + dir * count) == limitColumn) {
					limited = true;
					break;
				}
				temp = tableModel.getRow(nextColumn + dir
						* ++count);
			} while (!temp.resizable);
			if (!limited)
				nextColumn += dir * count;
			if (direction == (dir << 1) || limited)
				break;
			count = 0;
		}
		return nextColumn;
	}

	/**
	 * Returns the overlay object under the point, or null. A hint is tested in its own local
	 * coordinates and kept only if it is enabled. Otherwise the children of panel.view are
	 * searched in index order, which is front to back, and the first visible, enabled object with
	 * an element that contains the translated point wins.
	 */
	TableObject findComponentAt(int _x, int _y, TableObject hint,
			boolean correct) {
		TableObject result = hint;
		// check hint
		if (hint != null) {
			if (!result.contains(_x, _y))
				result = null;
		}
		if (result == null) {
			Component temp;
			Container parent = panel.view;
			int len = parent.getComponentCount();
			TableObject utilized = (selected == null) ? null : selected.peer;
			for (int i = 0; i < len; i++) {
				if ((temp = parent.getComponent(i)) instanceof TableObject) {
					TableObject candidate = (TableObject) temp;
					// With correct set, the selected element's own peer is skipped, so a handle
					// dropped on it resolves to the object underneath.
					if ((!correct || candidate != utilized) && candidate.isVisible()
							&& candidate.isEnabled() && candidate.table != null
							&& candidate.contains(_x - candidate.getLocation().x, _y
									- candidate.getLocation().y)) {
						return candidate;
					}
				}
			}
		} else if (!result.isEnabled())
			result = null;
		return result;
	}

	private boolean hasVisibleScrollBar(boolean vertical) {
		return vertical ? (vScrollBar != null && vScrollBar.isVisible()) : (hScrollBar != null && hScrollBar
				.isVisible());
	}

	/**
	 * Applies setDirty(true, selected) to every cell of the span through the current cell. The
	 * row's flag is tested first and gives a span along it from getSpanRange(false, …); otherwise
	 * the column's flag gives a span across from getSpanRange(true, …). When neither is flagged
	 * nothing happens.
	 */
	private void updateCellSelection(FontSetList affected, boolean selected) {
		int focusRow = grid.lastRow;
		if (affected.dirty) {
			int[] boundaries = tableModel
					.getSpanRange(false, grid.lastColumn, focusRow);
			for (int i = boundaries[0]; i <= boundaries[1]; i++)
				tableModel.getCell(grid.lastColumn, i)
						.setDirty(true, selected);
		} else if (tableModel.getColumn(focusRow).dirty) {
			int[] boundaries = tableModel.getSpanRange(true, grid.lastColumn,
					focusRow);
			for (int i = boundaries[0]; i <= boundaries[1]; i++)
				tableModel.getCell(i, focusRow)
						.setDirty(true, selected);
		}
	}

	/**
	 * Selection, scrolling and the kind 10 announcement run in this order, so listeners see the
	 * final cell.
	 */
	private void selectAndScroll(int _col, int _row, boolean enlarge) {
		if (grid.select(_col, _row, enlarge, true))
			panel.repaintAll();
		scrollToSelection();
		raiseEvent(new Dimension2(panel, (byte) 10,
				grid.lastColumn, grid.lastRow, grid.dirty, (byte) 0));
	}

	/**
	 * Creates the bar if needed and sets its value, capped at the bar's maximum; the lower bound
	 * is left to the bar.
	 */
	private void setScrollBarValue(boolean vertical, int amount) {
		if (vertical && vScrollBar == null) {
			vScrollBar = GuiPlatform.getInstance().createScrollbar(true, this);
			// The insertion index counts the editor and the right bar ahead of the new bottom bar.
			panel.view.add(vScrollBar, ((textEditor == null) ? 0 : 1)
					+ ((hScrollBar == null) ? 0 : 1));
		} else if (!vertical && hScrollBar == null) {
			hScrollBar = GuiPlatform.getInstance().createScrollbar(
					false, this);
			panel.view.add(hScrollBar, (textEditor == null) ? 0 : 1);
		}
		((Adjustable) (vertical ? vScrollBar : hScrollBar)).setValue(Math.min(
				amount, ((Adjustable) (vertical ? vScrollBar : hScrollBar))
						.getMaximum()));
	}

	/**
	 * Shows or hides one bar, creating it on first show. A hidden bar has its value reset to 0
	 * first, so the next show starts at the origin.
	 */
	private void showScrollBar(boolean vertical, boolean show) {
		if (vertical) {
			if (show) {
				if (vScrollBar == null) {
					vScrollBar = GuiPlatform.getInstance().createScrollbar(true,
							this);
					panel.view.add(vScrollBar, 1
									+ ((textEditor == null) ? 0 : 1)
									+ ((hScrollBar == null) ? 0 : 1));
				}
				// Switching off and on again makes the component handle a visibility change even
				// when it was already visible.
				vScrollBar.setVisible(false);
				vScrollBar.setVisible(true);
			} else if (vScrollBar != null) {
				((Adjustable) vScrollBar).setValue(0);
				vScrollBar.setVisible(false);
			}
		} else if (show) {
			if (hScrollBar == null) {
				hScrollBar = GuiPlatform.getInstance()
						.createScrollbar(false, this);
				panel.view.add(hScrollBar, (textEditor == null) ? 0 : 1);
			}
			hScrollBar.setVisible(false);
			hScrollBar.setVisible(true);
		} else if (hScrollBar != null) {
			((Adjustable) hScrollBar).setValue(0);
			hScrollBar.setVisible(false);
		}
	}

	/**
	 * When the element is an arrow, any pending keyboard move is committed and the arrow relaid
	 * out first. The peer is then deactivated in the element's foreground color and repainted. The
	 * deselection is announced and selected cleared only when focus goes to a component other than
	 * this peer.
	 */
	private void finishEditing(Component recent) { // Make the selection invisible before a new one is shown
		if (selected != null) {
			if (selected instanceof ArrowConnector) {
				commitMove();
				// fix arrow selection: (change state)
				ArrowConnector target = (ArrowConnector) selected;
				target.needsLayout = true;
				grid.layoutArrow(target);
				// An arrow whose two ends share a column id also refreshes that column.
				if (target.startColumnId == target.endColumnId)
					panel.updateColumn(tableModel.rowIndexOf(target.startColumnId));
			}
			selected.peer.setActive(false, false, selected.foreground);
			panel.repaintArea(selected.peer.getBounds(), false);
			if (selected.peer != recent) {
				// Deselection of an arrow is kind 2 with -1 indexes; other elements use kind 8.
				if (selected instanceof ArrowConnector)
					raiseEvent(new Dimension2(panel, (byte) 2, -1,
							-1, -1, -1));
				else raiseEvent(new Dimension2(panel, (byte) 8, 0));
				selected = null;
			}
		}
	}

	// Methods defined by ActionListener:

	public final void actionPerformed(ActionEvent arg0) {
		// A combo change is copied to its ComboField only when that field is not read-only. It is
		// then reported as kind 6 with the field's cell and the new index, and the control leaves
		// edit state.
		if (arg0.getSource() instanceof ChoiceControl) {
			ComboField model = ((ChoiceControl) arg0.getSource()).getComboField();
			if (!model.readOnly) {
				model
						.select(((ChoiceControl) arg0.getSource())
								.getSelectedIndex());
				raiseEvent(new Dimension2(model, (byte) 6, tableModel
						.rowIndexOf(model.changeListener.column), tableModel.getColumnIndex(
						model.changeListener.row), model.selectedIndex));
				((ChoiceControl) arg0.getSource()).setEnabledState(false);
			}
		}
	}

	// Methods defined by AdjustmentListener:

	public final void adjustmentValueChanged(AdjustmentEvent arg0) {
		if (arg0.getSource() instanceof Adjustable) {
			Adjustable bar = (Adjustable) arg0.getSource();
			// Orientation 0 is Adjustable.HORIZONTAL. Only the axis of the moving bar is
			// recomputed; the other keeps the current grid offset.
			boolean horizontal = (bar.getOrientation() == 0);
			// gather data, then align
			int left = horizontal ? (panel.viewWidth() - grid
					.totalWidth() - getScrollExtent(false,
					true))
					* bar.getValue()
					/ (bar.getMaximum() - bar.getBlockIncrement()) : grid
					.scrollX(); // affected by h-bar
			// Offsets are zero or negative. Example: view 500, content 1000 and a 20 bar give
			// -520; value 50 with maximum 110 and block 10 gives -520*50/100 = -260. The bar's
			// maximum must differ from its block increment, because the calculation divides by the
			// difference.
			int top = horizontal ? grid.scrollY() : (panel.viewHeight()
					- grid.totalHeight() - getScrollExtent(true,
					true))
					* bar.getValue()
					/ (bar.getMaximum() - bar.getBlockIncrement()); // affected by v-bar
			// Nothing is moved when the offsets are unchanged, which avoids a repaint for
			// synthetic events from updateScrollBars.
			if (left != grid.scrollX() || top != grid.scrollY()) {
				// The open editor is shifted by the same delta as the grid so it stays over its
				// cell.
				if (textEditor != null
						&& textEditor.getComponent().isVisible()) { // Don't forget the text editor!
					Point oldLocation = textEditor.getComponent().getLocation();
					textEditor.getComponent().setLocation(
							oldLocation.x + left - grid.scrollX(),
							oldLocation.y + top - grid.scrollY());
				}
				grid.setScroll(left, top);
			}
		}
	}

	// Methods defined by FocusListener:
	public final void focusGained(FocusEvent arg0) {
	}

	/**
	 * Commits the editor's text when the editor loses focus; switchFocus also calls it directly.
	 * For combo controls it restores edit state and the stored selection.
	 */
	public final void focusLost(FocusEvent arg0) {
		if (textEditor != null && arg0.getSource() == textEditor.getComponent()) {
			// A hidden editor has already been committed, so a second focus loss does nothing.
			if (textEditor.getComponent().isVisible()) {
				// The text is normalised with formatName before any comparison, so edits that
				// change only what formatName removes count as unchanged.
				String newContents = StringUtils
						.formatName(textEditor.getText());
				TextCell holder = null;
				TableStyle _tableModel = tableModel;
				// With no overlay selected, the text belongs to the grid cell at lastColumn and
				// lastRow.
				if (selected == null) {
					int lineNumber = grid.lastRow;
					int lastColumn = grid.lastColumn;
					FontSetList rowHolder = _tableModel.getRow(lastColumn);
					TableColumn2 lineHolder = _tableModel.getColumn(lineNumber);
					boolean result = (holder = rowHolder.findFont(lineHolder.id)) == null;
					if (result) {
						panel.history.setPending(holder);
					}
					// A new cell is created only for non-empty text, with the style's font, the
					// default horizontal alignment and the default border when that is enabled.
					// Empty text on an empty cell leaves the model untouched.
					if (result && newContents.length() > 0) {
						holder = rowHolder.findOrCreateFont(lineHolder.id,
								_tableModel.style.font);
						holder.setHorizontalAlign(_tableModel.style.weightByte);
						if (panel.useDefaultBorder)
							holder.bordered = true;
					}
					CommandNode group = null;
					if (holder != null) {
						// Primary text is written only when the left half is being edited and the
						// text changed.
						if (!grid.dirty && !newContents.equals(holder.primaryText)) {
							// Shift with an existing cell writes the text to every cell of the
							// span in one history group, and only when the span covers more than
							// one cell.
							if (!result && shiftHeld) {
								if (rowHolder.dirty) {
									int[] boundaries = _tableModel
											.getSpanRange(false, lastColumn,
													lineNumber);
									if (boundaries[0] != boundaries[1]) {
										group = panel.history.newEntry(panel.history.formatRanges(
												"tabUnd050", lastColumn,
												lastColumn, boundaries[0],
												boundaries[1]));
										for (int i = boundaries[0]; i <= boundaries[1]; i++) {
											holder = _tableModel
													.getCell(lastColumn, i);
											panel.history.setPending(holder);
											holder.setPrimaryText(newContents);
											panel.history.writeUpdate(group, holder);
										}
									}
								} else if (lineHolder.dirty) {
									int[] boundaries = _tableModel
											.getSpanRange(true, lastColumn,
													lineNumber);
									if (boundaries[0] != boundaries[1]) {
										group = panel.history.newEntry(panel.history.formatRanges(
												"tabUnd050", boundaries[0],
												boundaries[1], lineNumber,
												lineNumber));
										for (int i = boundaries[0]; i <= boundaries[1]; i++) {
											holder = _tableModel
													.getCell(i, lineNumber);
											panel.history.setPending(holder);
											holder.setPrimaryText(newContents);
											panel.history.writeUpdate(group, holder);
										}
									}
								}
							}
							// Without a group, only the current cell gets the text.
							if (group == null)
								holder.setPrimaryText(newContents);
							panel.markModified();
							// An edit in the fixed header band repaints the whole band from the
							// first data line to the last. A data cell sets result, which repaints
							// just that cell below.
							if (grid.lastColumn <= _tableModel.layout.getFixedRows()) {
								getCellBounds(
										1,
										_tableModel.layout.getFixedColumns() + 1,
										_tableModel.layout.getFixedRows(),
										_tableModel.columns.length,
										true);
							} else if (grid.lastRow <= _tableModel.layout.getFixedColumns()) {
								getCellBounds(
										_tableModel.layout.getFixedRows() + 1,
										1,
										_tableModel.rows.length,
										_tableModel.layout.getFixedColumns(),
										true);
							} else {
								result = true;
							}
						} else {
							// Unchanged text only re-flags the cell, or with Shift the whole span,
							// as selected.
							if (shiftHeld)
								updateCellSelection(rowHolder, true);
							else holder.setDirty(true, true);
						}
					}
					// The right half stores secondary text, and result marks the cell for repaint
					// and history.
					if (grid.dirty && holder != null
							&& !newContents.equals(holder.secondaryText)) {
						holder.setSecondaryText(newContents);
						panel.markModified();
						result = true;
					} else if (holder != null)
						holder.setDirty(false, true);
					if (result)
						getCellBounds(grid.lastColumn, grid.lastRow,
								grid.lastColumn, grid.lastRow, true);
					if (holder != null) {
						// Single-cell edits write one history record, keyed by whether anything
						// changed; grouped span edits flush their group.
						if (group == null) {
							if (result)
								panel.history.writeText(holder, panel.history
												.formatPair(
														"tabUnd240",
														grid.lastColumn,
														grid.lastRow));
							else panel.history.writeText(holder, panel.history
											.formatPair(
													"tabUnd039",
													grid.lastColumn,
													grid.lastRow));
						} else
							panel.history.flush(group);
					}
				} else if (!newContents.equals(selected.text)) {
					// Overlay text is written only when it differs. The attribute string describes
					// the element for the history record, and for image shapes it names the owner
					// cell.
					String attribute = null;
					if (selected instanceof ArrowConnector) {
						ArrowConnector object = (ArrowConnector) selected;
						attribute = panel.history.formatTabs(
								"tabUnd040", tableModel.rowIndexOf(object.startColumnId),
								tableModel.getColumnIndex(object.startRowId),
								tableModel.rowIndexOf(object.endColumnId),
								tableModel.getColumnIndex(object.endRowId));
					} else if (selected instanceof Relationship)
						attribute = panel.history.localize("tabUnd043");
					else if (selected instanceof ImageShape) {
						ImageShape temp = (ImageShape) selected;
						holder = temp.owner;
						attribute = panel.history.formatPair(
								"tabUnd041", _tableModel.rowIndexOf(holder.column),
								_tableModel.getColumnIndex(holder.row));
					} else
						attribute = panel.history.localize("tabUnd042");
					panel.history.setPending(selected);
					selected.setText(newContents);
					panel.history.writeText(selected, attribute);
				}
				// Marking the peer sized after the edit restores the size flag that showEditor
				// cleared.
				if (selected != null)
					(selected.peer).sized = true;
				// Shift state is cleared before the editor hides, so the next edit starts without
				// span mode.
				shiftHeld = false;
				textEditor.getComponent().setVisible(false);
				panel.repaintArea(textEditor.getComponent().getBounds(),
						true);
				// Kind 19 goes to onMouseExited with -1 indexes, marking the end of editing.
				raiseEvent(new Dimension2(panel, (byte) 19, -1, -1,
						grid.dirty, (byte) 0));
			}
		} else if (arg0.getSource() instanceof ChoiceControl) {
			ChoiceControl source = (ChoiceControl) arg0.getSource();
			source.setEnabledState(true);
			// A read-only combo gets its stored index back, dropping whatever the user picked.
			if (source.getComboField().readOnly) {
				source.setSelectedIndex(source.getComboField().selectedIndex);
			}
		}
	}

	// Methods defined by KeyListener

	public final void keyPressed(KeyEvent arg0) {
		// Ctrl or Alt with a letter or digit marks a shortcut, so the matching release is left to
		// the shortcut's owner.
		shortcutPressed = arg0 != null
				&& (arg0.isControlDown() || arg0.isAltDown())
				&& Character.isLetterOrDigit(arg0.getKeyChar());
	}

	public final void keyReleased(KeyEvent arg0) {
		// Keys are handled on release. The platform supplies the action-key and already-handled
		// flags; a handled key is consumed.
		if (arg0 != null && !arg0.isConsumed() && !shortcutPressed) {
			if (handleKeyAction(arg0.getComponent(), arg0.getKeyCode(), arg0
					.getKeyChar(), arg0.isAltDown(), arg0.isShiftDown(), arg0
					.isControlDown(), GuiPlatform.getInstance()
					.handleKeyPress(arg0), GuiPlatform.getInstance()
					.handleKeyRelease(arg0)))
				arg0.consume();
			// Keys typed into the editor are not reported. Grid keys report the panel as source
			// with the current cell; object keys report the object.
			if (textEditor == null
					|| arg0.getComponent() != textEditor.getComponent()) // ignore key strokes meant for the editor
				raiseEvent(new Dimension2(focused instanceof Layoutable ? (Object) panel
						: focused, (byte) 7, arg0,
						grid.lastColumn, grid.lastRow, grid.dirty));
		}
		// Releasing the letter or digit of a shortcut ends shortcut mode; releasing a modifier
		// does not.
		if (arg0 != null && Character.isLetterOrDigit(arg0.getKeyChar()))
			shortcutPressed = false;
	}

	public final void keyTyped(KeyEvent arg0) {
	}

	/**
	 * Returns true when the key was used. Tab moves focus. Other keys first let Page keys and Home
	 * or End move the bars, then act on the editor, a focused object or the grid. Keys the grid
	 * branch cannot use, such as Left in an all-fixed grid, are kept out of the shortcut and
	 * editor stage through result2.
	 */
	public final boolean handleKeyAction(Component src, int keyCode, char keyChar,
			boolean isAltDown, boolean isShiftDown, boolean isControlDown,
			boolean isActionKey, boolean alreadyHandled) {
		boolean result = false;
		if (keyCode == KeyEvent.VK_TAB) {
			result = true;
			// Ctrl-Tab drops the cell highlight before handing focus to the next tab page; nothing
			// happens when there is none.
			if (isControlDown) {
				// control-tab and control-shift-tab transfer focus to the next tab page
				Component nextComponent = panel.nextTab(isShiftDown);
				if (nextComponent != null) {
					grid.paintEnabled = false;
					getCellBounds(grid.lastColumn, grid.lastRow, grid.lastColumn,
							grid.lastRow, false);
					nextComponent.requestFocus();
				}
			} else {
				// An object in custom-bounds mode is deactivated before focus leaves it.
				if (focused instanceof TableObject) {
					TableObject clean = (TableObject) focused;
					if (clean.useCustomBounds) {
						((TableObject) focused).setActive(false, false,
								(clean).table.getColor());
						panel.repaintAll();
					}
				}
				// move the focus along the panel's focus order
				int length;
				// With an empty focusOrder plain Tab does nothing but still counts as handled.
				if ((length = panel.focusOrder.length) > 0) {
					if (focused != panel.view) {
						for (int i = 0; i < length; i++) {
							if (panel.focusOrder[i].equals(focused)) {
								// Wrapping past either end of focusOrder returns focus to the
								// grid. Example: length 3 at index 1 with Shift goes to index 0.
								if (i == 0 && isShiftDown || i == length - 1 && !isShiftDown) {
									panel.transferFocusTo(panel.view);
									return result;
								}
								// The wrap test above rules out index -1, so the modulo only folds
								// the forward step.
								panel.transferFocusTo(panel.focusOrder[(i + (isShiftDown ? -1 : 1)) % length]);
								return result;
							}
						}
						return result;
					}
					// From the grid, Tab enters the first entry of focusOrder and Shift-Tab the
					// last.
					panel.transferFocusTo(panel.focusOrder[isShiftDown ? length - 1 : 0]);
				}
			}
		} else {
			boolean result2 = false;
			// Page keys move the right bar and Home or End the bottom bar by one block, whatever
			// has focus.
			if ((keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_PAGE_UP)
					&& hasVisibleScrollBar(false))
				setScrollBarValue(
						false,
						((Adjustable) hScrollBar).getValue()
								+ ((Adjustable) hScrollBar)
										.getBlockIncrement()
								* (keyCode == KeyEvent.VK_PAGE_DOWN ? 1 : -1));
			else if ((keyCode == KeyEvent.VK_END || keyCode == KeyEvent.VK_HOME)
					&& hasVisibleScrollBar(true))
				setScrollBarValue(
						true,
						((Adjustable) vScrollBar).getValue()
								+ ((Adjustable) vScrollBar)
										.getBlockIncrement()
								* (keyCode == KeyEvent.VK_END ? 1 : -1));
			if (textEditor != null && src == textEditor.getComponent()) {
				// Escape or F2 with no modifiers leaves the editor through switchFocus, whose
				// synthetic focusLost stores the text.
				if ((keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_F2)
						&& !isShiftDown && !isControlDown && !isAltDown
						&& !isActionKey) {
					switchFocus((selected == null) ? panel.view : selected.peer);
					result = true;
				} else if (keyCode != KeyEvent.VK_PAGE_UP
						&& keyCode != KeyEvent.VK_PAGE_DOWN
						&& keyCode != KeyEvent.VK_HOME
						&& keyCode != KeyEvent.VK_END) {
					// Other keys, Page and Home or End aside, scroll the current cell back into
					// view when the editor has moved out of it.
					Rectangle textEditorArea = textEditor.getComponent()
							.getBounds();
					if (textEditorArea.x + textEditorArea.width > panel.viewWidth()
							|| textEditorArea.x < panel.viewX()
							|| textEditorArea.y + textEditorArea.height > panel
									.viewHeight()
							|| textEditorArea.y < panel.viewY())
						scrollToSelection();
				}
				// Keys in the editor are left to it, so the shortcut and editor stage below is
				// skipped.
				result2 = true;
			} else if (focused instanceof TableObject) {
				TableObject parent = (TableObject) focused;
				DiagramElement object = parent.table;
				// Escape deselects the object and returns focus to the grid.
				if (keyCode == KeyEvent.VK_ESCAPE && selected != null) {
					parent.setActive(false, false, object.getColor());
					panel.repaintAll();
					switchFocus(panel.view);
					result = true;
				}
				boolean internalFocus = parent.isEnabled();
				// Digits 1 to 4 on an image shape report a kind 12 alignment request with the
				// owner cell and which half it sits in.
				if (internalFocus && object instanceof ImageShape
						&& !isAltDown && !isControlDown) {
					int _alignment = -1;
					switch (keyCode) {
					case KeyEvent.VK_1:
						_alignment = 1;
						break;
					case KeyEvent.VK_2:
						_alignment = 2;
						break;
					case KeyEvent.VK_3:
						_alignment = 3;
						break;
					case KeyEvent.VK_4:
						_alignment = 4;
						break;
					default:
						break;
					}
					if (_alignment > -1) {
						raiseEvent(new Dimension2(
								parent,
								(byte) 12,
								tableModel.rowIndexOf(((ImageShape) object).owner.column),
								tableModel.getColumnIndex(((ImageShape) object).owner.row),
								((ImageShape) object).xPercent > 50,
								(byte) _alignment));
						result = true;
					}
				}
				if (object instanceof ArrowConnector) {
					// Custom-bounds arrows are being mouse-resized and ignore keys here.
					if (!parent.useCustomBounds) {
						// VK_LEFT through VK_DOWN are the only codes above VK_HOME up to VK_DOWN,
						// so the first arrow key starts a keyboard move on movingItem.
						if (movingItem == null
								&& (keyCode > KeyEvent.VK_HOME && keyCode <= KeyEvent.VK_DOWN)) {
							movingItem = (ArrowConnector) object.getModel();
							(movingItem.peer).setTable(movingItem);
						}
						ArrowConnector selection = movingItem;
						if (keyCode == KeyEvent.VK_ENTER) {
							ArrowConnector arrow = (ArrowConnector) object;
							// Enter commits the move; when nothing moved, it reports the arrow as
							// kind 4 with its endpoints.
							if (!commitMove()) {
								Dimension2 evt = new Dimension2(arrow,
										(byte) 4, tableModel
												.rowIndexOf(arrow.startColumnId),
										tableModel
												.getColumnIndex(arrow.startRowId),
										tableModel
												.rowIndexOf(arrow.endColumnId),
										tableModel
												.getColumnIndex(arrow.endRowId));
								raiseEvent(evt);
							}
							result = true;
						} else if (keyCode == KeyEvent.VK_SPACE) {
							if (internalFocus) {
								switchFocus(panel.view);
								result = true;
							}
						} else if (keyCode == KeyEvent.VK_LEFT) {
							if (internalFocus) {
								// Plain Left moves the end row, or with Shift the start row, back
								// one step skipping hidden entries. Under snapToCells this only
								// applies when both ends share a column.
								if ((!panel.snapToCells
										|| selection.startColumnId == selection.endColumnId)
										&& !isAltDown && !isControlDown) {
									if (isShiftDown)
										selection.setStartRow(tableModel.getColumn(findNextRow(
												-2, true, tableModel
														.getColumnIndex(selection.startRowId))).id);
									else
										selection.setEndRow(tableModel.getColumn(findNextRow(
												-2, true, tableModel
														.getColumnIndex(selection.endRowId))).id);
									grid.layoutArrow(selection);
								} else if (isControlDown && !isAltDown) {
									// Ctrl moves one end's horizontal offset by 5, and Ctrl+Alt
									// moves both. Values stay within 1 to 99: offset 3 goes to 1,
									// not -2.
									if (isShiftDown) {
										selection
												.setStartOffsetX((byte) (selection.startOffsetX > 5 ? selection.startOffsetX - 5
														: 1));
										grid.layoutArrow(selection);
									} else {
										selection
												.setEndOffsetX((byte) (selection.endOffsetX > 5 ? selection.endOffsetX - 5
														: 1));
										grid.layoutArrow(selection);
									}
								} else if (isControlDown && isAltDown) {
									selection
											.setStartOffsetX((byte) (selection.startOffsetX > 5 ? selection.startOffsetX - 5
													: 1));
									selection
											.setEndOffsetX((byte) (selection.endOffsetX > 5 ? selection.endOffsetX - 5
													: 1));
									grid.layoutArrow(selection);
								}
								result = true;
							}
						} else if (keyCode == KeyEvent.VK_UP) {
							if (internalFocus) {
								// Up changes the end column, or with Shift the start column. Under
								// snapToCells this only applies when both ends share a row but not
								// a column.
								if ((!panel.snapToCells
										|| selection.startRowId == selection.endRowId
										&& selection.startColumnId != selection.endColumnId)
										&& !isAltDown && !isControlDown) {
									// findNextColumn is given the end's row index and returns an
									// index whose id becomes the new column.
									int column = tableModel.getRow(findNextColumn(
											-2, true, tableModel
													.rowIndexOf(isShiftDown ? selection.startColumnId
															: selection.endColumnId))).id;
									if (isShiftDown)
										selection.setStartColumn(column);
									else selection.setEndColumn(column);
									grid.layoutArrow(selection);
								} else if (!panel.lockVertical
										&& !panel.snapToCells) {
									// Vertical offsets change only when neither lockVertical nor
									// snapToCells is set.
									if (!isAltDown && isControlDown) {
										if (isShiftDown) {
											selection
													.setStartOffsetY((byte) (selection.startOffsetY > 5 ? selection.startOffsetY - 5
															: 1));
											grid.layoutArrow(selection);
										} else {
											selection
													.setEndOffsetY((byte) (selection.endOffsetY > 5 ? selection.endOffsetY - 5
															: 1));
											grid.layoutArrow(selection);
										}
									} else if (isAltDown && isControlDown) {
										selection
												.setEndOffsetY((byte) (selection.endOffsetY > 5 ? selection.endOffsetY - 5
														: 1));
										selection
												.setStartOffsetY((byte) (selection.startOffsetY > 5 ? selection.startOffsetY - 5
														: 1));
										grid.layoutArrow(selection);
									}
								}
								result = true;
							}
						} else if (keyCode == KeyEvent.VK_RIGHT) {
							if (internalFocus) {
								// Mirror of the Left case, stepping forward with the offset capped
								// at 99: 97 goes to 99.
								if ((!panel.snapToCells
										|| selection.startColumnId == selection.endColumnId)
										&& !isAltDown && !isControlDown) {
									if (isShiftDown)
										selection.setStartRow(tableModel.getColumn(findNextRow(
												2, false, tableModel
														.getColumnIndex(selection.startRowId))).id);
									else
										selection.setEndRow(tableModel.getColumn(findNextRow(
												2, false, tableModel
														.getColumnIndex(selection.endRowId))).id);
									grid.layoutArrow(selection);
								} else if (isControlDown && !isAltDown) {
									if (isShiftDown) {
										selection
												.setStartOffsetX((byte) (selection.startOffsetX < 95 ? selection.startOffsetX + 5
														: 99));
										grid.layoutArrow(selection);
									} else {
										selection
												.setEndOffsetX((byte) (selection.endOffsetX < 95 ? selection.endOffsetX + 5
														: 99));
										grid.layoutArrow(selection);
									}
								} else if (isControlDown && isAltDown) {
									selection
											.setStartOffsetX((byte) (selection.startOffsetX < 95 ? selection.startOffsetX + 5
													: 99));
									selection
											.setEndOffsetX((byte) (selection.endOffsetX < 95 ? selection.endOffsetX + 5
													: 99));
									grid.layoutArrow(selection);
								}
								result = true;
							}
						} else if (keyCode == KeyEvent.VK_DOWN && internalFocus) {
							// Mirror of the Up case; result is set whenever internal focus holds,
							// even if no branch applied.
							if ((!panel.snapToCells
									|| selection.startRowId == selection.endRowId
									&& selection.startColumnId != selection.endColumnId)
									&& !isAltDown && !isControlDown) {
								int column = tableModel.getRow(findNextColumn(
										2, true, tableModel
												.rowIndexOf(isShiftDown ? selection.startColumnId
														: selection.endColumnId))).id;
								if (isShiftDown)
									selection.setStartColumn(column);
								else selection.setEndColumn(column);
								grid.layoutArrow(selection);
							} else if (!panel.snapToCells
									&& !panel.lockVertical) {
								if (!isAltDown && isControlDown) {
									if (isShiftDown) {
										selection
												.setStartOffsetY((byte) (selection.startOffsetY < 95 ? selection.startOffsetY + 5
														: 99));
										grid.layoutArrow(selection);
									} else {
										selection
												.setEndOffsetY((byte) (selection.endOffsetY < 95 ? selection.endOffsetY + 5
														: 99));
										grid.layoutArrow(selection);
									}
								} else if (isControlDown && isAltDown) {
									selection
											.setStartOffsetY((byte) (selection.startOffsetY < 95 ? selection.startOffsetY + 5
													: 99));
									selection
											.setEndOffsetY((byte) (selection.endOffsetY < 95 ? selection.endOffsetY + 5
													: 99));
									grid.layoutArrow(selection);
								}
							}
							result = true;
						}
					}
				}
			} else if (focused instanceof Layoutable) {
				// Before moving, the old cell is repainted without highlight, then painting is
				// re-enabled for the new one.
				if ((keyCode > KeyEvent.VK_HOME && keyCode <= KeyEvent.VK_DOWN)
						|| keyCode == KeyEvent.VK_ESCAPE
						|| keyCode == KeyEvent.VK_F3) {
					grid.paintEnabled = false;
					getCellBounds(grid.lastColumn, grid.lastRow,
							grid.lastColumn, grid.lastRow, false);
					grid.paintEnabled = true;
				}
				// A current cell on header index 0 is moved into the data area before navigating,
				// so the steps below start from a valid cell.
				if (grid.lastColumn == 0) { // to prevent problems resulting from the Column- and
					// Row-Header:
					grid.dirty = false;
					grid.select(1, grid.lastRow == 0 ? tableModel
							.getFixedColumns() + 1
							: grid.lastRow, false, false);
				} else if (grid.lastRow == 0) {
					grid.select(grid.lastColumn == 0 ? 1
							: grid.lastColumn, tableModel.getFixedColumns() + 1,
							false, false);
				}
				// The split-half flag is dropped wherever halves do not apply.
				if ((grid.dirty
						&& grid.lastColumn < tableModel.getFixedRows() || (grid.lastRow <= tableModel
						.getFixedColumns() || !panel.splitCells)))
					grid.dirty = false;
				switch (keyCode) {
				// Enter reports the current cell as kind 13, which goes to onSelectionChanged.
				case KeyEvent.VK_ENTER:
					raiseEvent(new Dimension2(panel,
							(byte) 13, grid.lastColumn,
							grid.lastRow));
					result = true;
					break;
				case KeyEvent.VK_SPACE:
					// Space toggles the range anchor, like a plain click in mousePressed.
					if (panel.rangeSelection) {
						if (anchorPending) {
							anchorPending = false;
							raiseEvent(new Dimension2(panel, (byte) 3,
									anchorColumn, anchorRow,
									grid.lastColumn, grid.lastRow));
						} else {
							anchorColumn = grid.lastColumn;
							anchorRow = grid.lastRow;
							anchorPending = true;
						}
						result = true;
					}
					break;
				case KeyEvent.VK_LEFT: {
					// In the fixed band, an all-fixed grid leaves Left unused, so result2 stays
					// true and the key skips the editor stage.
					boolean fixed = grid.lastColumn <= tableModel.getFixedRows();
					result2 = (fixed
							&& tableModel.columns.length == tableModel
									.getFixedColumns());
					if (!result2) {
						selectAndScroll(grid.lastColumn, findNextRow(
								isControlDown ? -4 : -1, fixed,
								grid.lastRow), isShiftDown);
						result = true;
					}
					break;
				}
				case KeyEvent.VK_UP: {
					boolean fixed = grid.lastRow <= tableModel.getFixedColumns();
					result2 = (fixed && tableModel.rows.length == tableModel
							.getFixedRows());
					if (!result2) {
						selectAndScroll(findNextColumn(
								isControlDown ? -4 : -2, fixed,
								grid.lastColumn), grid.lastRow,
								isShiftDown);
						result = true;
					}
					break;
				}
				case KeyEvent.VK_RIGHT:
					selectAndScroll(
							grid.lastColumn,
							findNextRow(isControlDown ? 4 : 1, false,
									grid.lastRow), isShiftDown);
					result = true;
					break;
				case KeyEvent.VK_DOWN:
					// Down defers to the platform when it has already handled the key.
					if (!alreadyHandled) {
						selectAndScroll(
								findNextColumn(
										isControlDown ? 4 : 2,
										false, grid.lastColumn),
								grid.lastRow, isShiftDown);
						result = true;
					}
					break;
				case KeyEvent.VK_F3:
					if (!isAltDown && !isControlDown && !isActionKey) {
						// Shift-F3 focuses the first child object of the first cell in the current
						// line that has one; plain F3 focuses the first link that starts on this
						// line.
						if (isShiftDown) {
							for (int i = 1; i <= tableModel.columns.length; i++) {
								TextCell temp = tableModel.getCell(
										grid.lastColumn, i);
								if (temp != null && temp.getChildCount() > 0) {
									switchFocus(temp.getChild(0).peer);
									break;
								}
							}
						} else {
							for (int i = 0; i < tableModel.getLinkCount(); i++) {
								ArrowConnector comp = tableModel
										.getLink(i);
								if (tableModel
										.rowIndexOf(comp.startColumnId) == grid.lastColumn) {
									switchFocus(comp.peer);
									break;
								}
							}
						}
						result = true;
					}
					break;
				default:
					break;
				}
			}
			if (!result2) {
				if (tableModel != null && tableModel.style != null
						&& panel.keyboardEditing) {
					if (focused instanceof TableObject
							&& ((TableObject) focused).isEnabled()) {
						DiagramElement target = ((TableObject) focused).table;
						// VK_1 to VK_9 equal the characters '1' to '9', so subtracting '0' gives
						// the digit. Ctrl+3 sets the to-side to 3, Ctrl+Shift+3 the from-side; 0
						// is excluded.
						if (isControlDown && keyCode > KeyEvent.VK_0
								&& keyCode <= KeyEvent.VK_9
								&& target instanceof Relationship) {
							if (isShiftDown)
								((Relationship) target)
										.setFromSide((byte) (keyCode - '0'));
							else
								((Relationship) target)
										.setToSide((byte) (keyCode - '0'));
							result = true;
							((Relationship) target).updateRoute();
						}
						if (isControlDown
								&& (keyCode == KeyEvent.VK_MINUS || keyCode == KeyEvent.VK_EQUALS)) {
							if (target instanceof ImageShape) {
								// Ctrl+minus shrinks scale by 0.05 but not below 0.1, and
								// Ctrl+equals grows it. Example: 0.12 becomes 0.1, not 0.07. Shift
								// acts on Y.
								double _factor = (keyCode == KeyEvent.VK_MINUS) ? Math
										.max(
												(isShiftDown ? ((ImageShape) target).scaleY
														: ((ImageShape) target).scaleX)
														- 0.05,
												0.1)
										: (isShiftDown ? ((ImageShape) target).scaleY
												: ((ImageShape) target).scaleX) + 0.05;
								if (isShiftDown)
									((ImageShape) target).setScaleY2(_factor);
								else
									((ImageShape) target).setScaleX2(_factor);
								int _x = tableModel
										.rowIndexOf(((ImageShape) target).owner.column);
								int _y = tableModel
										.getColumnIndex(((ImageShape) target).owner.row);
								result = true;
								getCellBounds(_x, _y, _x, _y, false);
							} else if (target instanceof ArrowConnector) {
								// Line width changes go to movingItem, so they are committed with
								// the rest of a keyboard move.
								if (movingItem == null) {
									movingItem = (ArrowConnector) target.getModel();
									(movingItem.peer).setTable(movingItem);
									target = movingItem;
								}
								((ArrowConnector) target).setLineWidth((byte) (((ArrowConnector) target).lineWidth + (keyCode == KeyEvent.VK_MINUS ? -2
										: 2)));
								result = true;
								grid.layoutArrow((ArrowConnector) target);
								focused.repaint();
							}
						}
					} else {
						TableLine temp;
						// On the grid, Ctrl+minus or equals rescales the current column, or with
						// Shift the row, by 0.05.
						if (isControlDown
								&& (keyCode == KeyEvent.VK_MINUS || keyCode == KeyEvent.VK_EQUALS)
								&& focused instanceof Layoutable
								&& (temp = isShiftDown ? (TableLine) tableModel
										.getRow(grid.lastColumn) : (TableLine) tableModel.getColumn(grid.lastRow)) != null) {
							temp.setScale(temp.scale
									+ ((keyCode == KeyEvent.VK_MINUS) ? -0.05 : 0.05));
							result = true;
							panel.repaintAll();
						}
					}
				}
				if (!result) {
					if (focused instanceof Layoutable) {
						boolean projecting;
						// An editor opens for a printable key without Ctrl or Alt, or for Ctrl+Alt
						// combinations. For F2, Alt, Ctrl or platform edit keys it opens only with
						// no modifiers, no action key and no active tool.
						if (panel.cellEditing
								&& keyCode != KeyEvent.VK_ESCAPE
								&& keyChar >= '\0') {
							if (keyCode == KeyEvent.VK_F2
									|| keyCode == KeyEvent.VK_ALT
									|| keyCode == KeyEvent.VK_CONTROL
									|| GuiPlatform.getInstance().handleKeyCode(keyCode))
								projecting = !isActionKey && !isControlDown
										&& !isAltDown && panel.activeTool() == -1;
							else
								projecting = isControlDown && isAltDown
										|| Character.isDefined(keyChar)
										&& !isControlDown && !isAltDown;
						} else
							projecting = false;
						int _x = grid.lastColumn, _y = grid.lastRow;
						Rectangle areaToFill = null;
						// The corner header cell, zero-width cells and locked cells never open an
						// editor.
						if (_x <= tableModel.layout.getFixedRows()
								&& _y <= tableModel.layout.getFixedColumns())
							projecting = false;
						else if ((areaToFill = getCellBounds(_x, _y, _x, _y,
								false)).width == 0)
							projecting = false;
						TextCell masterCell = null;
						if (projecting && (masterCell = tableModel.getCell(_x, _y)) != null
								&& masterCell.locked)
							projecting = false;
						if (projecting) {
							shiftHeld = isShiftDown;
							byte alignment = 5;
							String text = null;
							// The right half uses the right half-width from just past the middle,
							// with the secondary text and vertical alignment. Example: width 101
							// gives 50, and x moves by 51.
							if (grid.dirty
									&& panel.splitCells) {
								areaToFill.width /= 2;
								areaToFill.x += areaToFill.width + 1;
								if (masterCell != null) {
									alignment = masterCell.verticalAlign;
									text = masterCell.secondaryText;
									areaToFill.x += masterCell.shiftY;
									masterCell.setDirty(false, false);
									panel.repaintArea(areaToFill, false);
								}
							} else {
								// A left-half data cell uses half the width, shifted by one pixel.
								if (_x >= tableModel.getFixedRows()
										&& _y > tableModel.getFixedColumns()) {
									if (panel.splitCells) {
										areaToFill.x += 1;
										areaToFill.width /= 2;
									}
								} else if (masterCell != null && shiftHeld) {
									// Shift on a header cell widens the area to the whole span and
									// clears its selection flags first.
									FontSetList line = tableModel
											.getRow(_x);
									updateCellSelection(line, false);
									if (line.dirty) {
										int[] boundaries = tableModel
												.getSpanRange(false, _x, _y);
										areaToFill = getCellBounds(_x,
												boundaries[0], _x,
												boundaries[1], false);
									} else if (tableModel.getColumn(_y).dirty) {
										int[] boundaries = tableModel
												.getSpanRange(true, _x, _y);
										areaToFill = getCellBounds(
												boundaries[0], _y,
												boundaries[1], _y, false);
									}
								}
								if (masterCell != null) {
									alignment = masterCell.horizontalAlign;
									text = masterCell.primaryText;
									areaToFill.x += masterCell.shiftX;
									masterCell.setDirty(true, false);
									panel.repaintArea(areaToFill, false);
								}
							}
							// One pixel is taken off so the editor does not cover the cell border.
							areaToFill.width -= 1;
							TextCell current = tableModel.getCell(_x, _y);
							showEditor(text, (current == null) ? tableModel.style.font
									: current.font, alignment, areaToFill,
									tableModel.resolveColor(masterCell, _x, _y), keyChar,
									keyCode == KeyEvent.VK_BACK_SPACE);
							raiseEvent(new Dimension2(panel,
									(byte) 19, _x, _y));
							result = true;
						}
					} else if (focused instanceof TableObject) {
						boolean projecting;
						// Objects open an editor on the same keys, except Shift also blocks
						// F2-type keys, Delete never opens one, and custom-bounds objects are
						// excluded.
						if (panel.objectEditing
								&& keyCode != KeyEvent.VK_ESCAPE
								&& keyChar >= '\0'
								&& !((TableObject) focused).useCustomBounds
								&& keyCode != KeyEvent.VK_DELETE) {
							if (keyCode == KeyEvent.VK_F2
									|| keyCode == KeyEvent.VK_ALT
									|| keyCode == KeyEvent.VK_CONTROL
									|| GuiPlatform.getInstance().handleKeyCode(keyCode))
								projecting = !isActionKey && !isControlDown
										&& !isAltDown && !isShiftDown
										&& panel.activeTool() == -1;
							else
								projecting = isControlDown && isAltDown
										|| Character.isDefined(keyChar)
										&& !isControlDown && !isAltDown;
						} else
							projecting = false;
						if (projecting) {
							DiagramElement model = ((TableObject) focused).table;
							((TableObject) focused).sized = false;
							// The object's area is repainted before the editor covers it.
							panel.repaintArea(focused.getBounds(), true);
							showEditor(model.getText(), model.getFont(), model.getAlignment(),
									focused.getBounds(), focused.getBackground(), keyChar,
									keyCode == KeyEvent.VK_BACK_SPACE);
							raiseEvent(new Dimension2(focused, (byte) 19, 0, 0));
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Opens or repositions the editor over area. With the Java 1.4 check passing and text shorter
	 * than 100 characters, a typed character is appended and Backspace drops the last one.
	 * Example: "abc" with 'd' shows "abcd"; Backspace on an empty text shows an empty text.
	 */
	private void showEditor(String text, Font font, byte alignment, Rectangle area,
			Color color, char keyChar, boolean backPressed) {
		if (textEditor == null)
			createEditor();
		textEditor.getComponent().setFont(font);
		String newContents = text;
		if (StringUtils.getJavaAtLeast14()
				&& (backPressed || (keyChar != '\0' && Character
						.isDefined(keyChar)))
						&& (StringUtils.toStringOrEmpty(text)).length() < 100) {
			newContents = StringUtils.toStringOrEmpty((Object) text);
			newContents = backPressed ? newContents.substring(0, Math.max(0,
					newContents.length() - 1))
					: newContents.concat("" + keyChar);
		}
		textEditor.paintText(alignment, newContents, area, color);
	}

	// Methods defined by MouseListener:
	public final void mouseClicked(MouseEvent _evt) {
		Component target;
		// Consumed events and a missing panel, model or grid make the click count as not handled.
		boolean isMine = (target = _evt != null && panel != null
				&& tableModel != null && grid != null
				&& !_evt.isConsumed() ? _evt.getComponent() : null) != null;
		// Double-clicks act only when the previous handled click was on this panel.
		if (isMine && _evt.getClickCount() > 1
				&& clickedPanelId == panel.hashCode()) {
			String _tag = null;
			if (target instanceof Layoutable) {
				// A grid double-click counts only on the current cell. It raises kind 13 and looks
				// for a link at the point relative to the cell's top-left corner.
				if (grid.columnAtX(_evt.getX()) == grid.lastRow
						&& grid.rowAtY(_evt.getY()) == grid.lastColumn) {
					_evt.consume();
					raiseEvent(new Dimension2(panel, (byte) 13,
							grid.lastColumn, grid.lastRow));
					TextCell _target = tableModel.getCell(grid.lastColumn,
							grid.lastRow);
					_tag = (_target == null) ? null : linkAt(_target, _evt
							.getX()
							- grid.cellX(grid.lastRow - 1) - grid.scrollX(),
							_evt.getY() - grid.cellY(grid.lastColumn - 1)
									- grid.scrollY(), 0);
				} else
					isMine = false;
			} else if (target instanceof TableObject) {
				// An object's label becomes the tag; arrows also commit any keyboard move and
				// report kind 4.
				_tag = ((TableObject) target).table.getLabel();
				TableObject parent = (TableObject) target;
				if (parent.table instanceof ArrowConnector) {
					ArrowConnector subject = (ArrowConnector) ((TableObject) target).table;
					commitMove();
					Dimension2 evt = new Dimension2(subject,
							(byte) 4, tableModel
									.rowIndexOf(subject.startColumnId),
							tableModel.getColumnIndex(subject.startRowId),
							tableModel.rowIndexOf(subject.endColumnId),
							tableModel.getColumnIndex(subject.endRowId));
					raiseEvent(evt);
					_evt.consume();
				}
			}
			if (isMine)
				raiseEvent(new Dimension2(target, (byte) 9, _evt, 0,
						0, 3, _tag));
		}
		// The panel is remembered after every handled click, so the next one can pair with it.
		if (isMine)
			clickedPanelId = panel.hashCode();
	}

	public final void mouseDragged(MouseEvent _evt) {
		Component target = ((_evt != null && panel != null
				&& tableModel != null && grid != null) ? _evt
				.getComponent() : null);
		if (target != null) {
			if (target.isVisible()) {
				// Dragging an object inside the view moves its element and reroutes every coupling
				// attached to it. Leaving the view is treated as an exit.
				if (target instanceof TableObject) {
					Point viewingArea = target.getLocation();
					int projectedX = _evt.getX() + viewingArea.x;
					int projectedY = _evt.getY() + viewingArea.y;
					if (projectedX >= 0 && projectedX <= panel.viewWidth()
							&& projectedY >= 0 && projectedY <= panel.viewHeight()) {
						TableObject parent = (TableObject) target;
						DiagramElement object = parent.table;
						if (object instanceof Relationship)
							panel.highlightAt(_evt.getX(), _evt.getY(),
									null, false, true);
						// The element is given the pointer position in the object's own
						// coordinates.
						object.setLocation(_evt.getPoint());
						if (tableModel.couplings.length > 0
								&& object instanceof StyledComponent) {
							Relationship[] rela = tableModel
									.getCouplingsOf((StyledComponent) object);
							for (int i = 0; i < rela.length; i++)
								rela[i].updateRoute();
						}
					} else {
						mouseExited(_evt);
					}
				} else if (_evt.getSource() instanceof Layoutable) {
					// Dragging on the grid is reported as kind 9 with value 2 for the current
					// cell.
					raiseEvent(new Dimension2(panel, (byte) 9, _evt,
							grid.lastColumn, grid.lastRow,
							2, null));
				}
			}
		}
	}

	public final void mouseEntered(MouseEvent arg0) {
	}

	/**
	 * Acts only when the pointer left the view, with the grid measured including the view's
	 * offset. Then it hides the tooltip, resets the hand cursor and ends any resize in progress on
	 * the selected peer.
	 */
	public final void mouseExited(MouseEvent _evt) {
		Component target = _evt != null && grid != null
				&& tableModel != null && panel != null ? _evt
				.getComponent() : null;
		if (target != null && target.isVisible()) {
			Point loc = target.getLocation();
			int maxX = panel.viewWidth()
					+ ((target instanceof Layoutable) ? panel.viewX() : 0);
			int maxY = panel.viewHeight()
					+ ((target instanceof Layoutable) ? panel.viewY() : 0);
			int projectedX = _evt.getX() + loc.x;
			int projectedY = _evt.getY() + loc.y;
			// A point exactly on the 0 edge already counts as outside.
			if (projectedX <= 0 || projectedX >= maxX || projectedY <= 0
					|| projectedY >= maxY) {
				if (tooltip != null)
					if (tooltip.isVisible())
						tooltip.setVisible(false);
				if (panel.view.getCursor().getType() == Cursor.HAND_CURSOR) {
					panel.view.setCursor(null);
					raiseEvent(new Dimension2(_evt.getSource(),
							(byte) 9, _evt, -1, -1,
							4, null));
				}
				TableObject control = (selected == null) ? null
						: selected.peer;
				// A peer left mid-resize is deactivated and its element flagged dirty so the
				// overlay is redrawn.
				if (control != null && control.resizeMode != 0) {
					control.setActive(false, true, tableModel.style.paleBlueColor);
					selected.dirty = true;
					panel.updateOverlay();
				}
			}
		}
	}

	public final void mouseMoved(MouseEvent _evt) {
		Component target = _evt != null && grid != null
				&& tableModel != null && panel != null && tooltip != null ? _evt
				.getComponent() : null;
		if (target != null && target.isVisible()) {
			String _tag = null;
			String _tip = null;
			int y, x;
			Point loc = _evt.getPoint();
			if (target instanceof Layoutable) {
				// x is the index from y and y the index from x, matching the order of
				// tableModel.getCell.
				x = grid.rowAtY(loc.y);
				y = grid.columnAtX(loc.x);
				if (x > 0 && x <= tableModel.rows.length && y > 0
						&& y <= tableModel.columns.length) {
					TextCell cell = tableModel.getCell(x, y);
					if (cell != null) {
						_tip = cell.label;
						// Link lookup uses the point relative to the cell's top-left corner in
						// unscrolled content.
						_tag = linkAt(cell, loc.x
								- grid.cellX(y - 1) - grid.scrollX(),
								loc.y - grid.cellY(x - 1)
										- grid.scrollY(), 0);
					}
				}
			} else if (target instanceof TableObject) {
				TableObject object = (TableObject) target;
				_tip = object.table.getTooltip();
				_tag = object.table.getLabel();
				y = x = 0;
				// Object positions are moved into view coordinates so the tooltip is placed in the
				// same space as on the grid.
				Point loc2 = target.getLocation();
				loc.translate(loc2.x, loc2.y);
			} else {
				y = x = 0;
			}
			// Without a link the hand cursor is reset; with one it is set only over the default
			// cursor, leaving other cursors alone.
			if (StringUtils.isBlank(_tag)) {
				if (panel.view.getCursor().getType() == Cursor.HAND_CURSOR) {
					panel.view.setCursor(null);
				}
				raiseEvent(new Dimension2(target, (byte) 9, _evt, -1,
						-1, 4, _tag));
			} else {
				raiseEvent(new Dimension2(_evt.getSource(), (byte) 9,
						_evt, x, y, 4, _tag));
				if (panel.view.getCursor().getType() == Cursor.DEFAULT_CURSOR)
					panel.view
							.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			if (panel.showTooltips
					&& !StringUtils.isBlank(_tip)) {
				// The tooltip sits 15 pixels right of and below the pointer, limited to half the
				// view width.
				Point loc2 = new Point(loc.x + 15, loc.y + 15);
				tooltip.showTooltip(_tip,
						tableModel.style.colorCream, loc2, panel
								.viewWidth() / 2);
				Dimension size = tooltip.getSize();
				// When it overflows on the right it moves left of the pointer, or pins to the
				// right edge if it is wider than that space. Example: view 800, x 700 and width
				// 200 give 700-200-5 = 495.
				if (loc2.x + size.width > panel.viewWidth()) {
					if (size.width > loc2.x) {
						tooltip.setLocation(panel.viewWidth()
								- size.width, loc2.y);
					} else {
						tooltip.setLocation(
								loc2.x - size.width - 5, loc2.y);
					}
				}
				// Overflow at the bottom flips it above the pointer.
				if (loc2.y + size.height > panel.viewHeight()) {
					tooltip.setLocation(tooltip.getLocation().x, loc2.y - size.height
									- 5);
				}
				tooltip.setVisible(true);
			} else {
				tooltip.setVisible(false);
			}
		}
	}

	public final void mousePressed(MouseEvent _evt) {
		Component target = (_evt != null && panel != null && grid != null &&
				tableModel != null) ? _evt.getComponent()
						: null;
		// Custom-bounds objects are in a resize started elsewhere and fall through to the later
		// checks.
		if (target instanceof TableObject
				&& !((TableObject) target).useCustomBounds) {
			if (target.isEnabled()) {
				switchFocus(target);
				// With a keyboard move pending, the press only commits it.
				if (movingItem == null) {
					if (altMode) {
						raiseEvent(new Dimension2(selected,
								(byte) 0, 0));
						return;
					}
					TableObject parent = (TableObject) target;
					// The press point is kept in view coordinates for the drag test in
					// mouseReleased.
					if (dragOrigin == null) {
						dragOrigin = parent.getLocation();
						dragOrigin.x += _evt.getX();
						dragOrigin.y += _evt.getY();
					}
					if (_evt.isShiftDown()
							&& (!panel.snapToCells
									|| selectionMode > 0)) {
						// Row of the object for the selectionMode test: an image's shape row or an
						// arrow's second link cell, and 0 for anything else.
						int _row = (parent.table instanceof ImageShape) ? panel.getShapeRow((ImageShape) parent.table)
								: (parent.table instanceof ArrowConnector) ? panel.getLinkCells((ArrowConnector) parent.table)[1]
										: 0;
						boolean _clean = (selectionMode == 0)
								|| (selectionMode == 1 && _row > tableModel.getFixedColumns());
						if (_clean) {
							parent.startResize(_evt.getPoint(),
									(byte) 1);
							parent.setActive(true, true,
									tableModel.style.lightBlueColor);
						}
					} else if (_evt.getModifiers() == java.awt.event.InputEvent.BUTTON1_MASK) {
						// getModifiers equal to BUTTON1_MASK means a left press with no modifier
						// keys.
						if (parent.table.hitTest(_evt.getPoint(),
								panel.snapToCells) != null) {
							parent.setActive(true, true,
									tableModel.style.lightBlueColor);
						}
					}
					raiseEvent(new Dimension2(parent, (byte) 9,
							_evt, 0, 0, 0, parent.table
									.getLabel()));
					return;
				}
				commitMove();
				return;
			}
			// A disabled object only reports the press.
			raiseEvent(new Dimension2(_evt.getSource(),
					(byte) 9, _evt, 0, 0,
					0, ((TableObject) _evt
									.getSource()).table.getLabel()));
			return;
		}
		if (target instanceof Layoutable) {
			// A press on the grid commits an open editor first.
			if (textEditor != null
					&& textEditor.getComponent().isVisible()) {
				switchFocus(_evt.getComponent());
			}
			int x = _evt.getX(), y = _evt.getY();
			boolean insideView = x > -1 && y > -1;
			if (insideView) {
				// Pointers under a bar are outside the grid, except in the frozen band with frozen
				// headers, where the bar does not cover cells. Example: view 500 and bar 20 reject
				// x above 480.
				insideView = x <= Math
						.min(
								grid.totalWidth(),
								panel.viewWidth()
										- ((panel.freezeHeaders && y < grid
												.cellY(tableModel.getFixedRows())) ? 0
												: getScrollExtent(false, true)));
			}
			if (insideView) {
				insideView = y <= Math
						.min(
								grid.totalHeight(),
								panel.viewHeight()
										- ((panel.freezeHeaders && x < grid
												.cellX(tableModel.getFixedColumns())) ? 0
												: getScrollExtent(true, true)));
			}
			if (insideView) {
				// Shift or Ctrl extend the selection, so the highlight stays on while selecting.
				grid.paintEnabled = _evt.isShiftDown()
						|| _evt.isControlDown();
				// find target
				int _oldX = grid.lastColumn;
				int _oldY = grid.lastRow;
				selectCellAt(x, y, _evt.isShiftDown()
								|| _evt.isControlDown(), _evt.isShiftDown());
				boolean result = (_oldX > 0 && _oldX <= tableModel.rows.length
						&& _oldY > 0 && _oldY <= tableModel.columns.length);
				// The old cell is repainted unless it belongs to a flagged span that still
				// contains the new cell in both directions.
				if (result
						&& (tableModel.getRow(_oldX).dirty || tableModel
								.getColumn(_oldY).dirty)) {
					int[] range = tableModel.getSpanRange(false, _oldX, _oldY);
					result = !(grid.lastRow <= range[1] && grid.lastRow >= range[0]);
					range = tableModel.getSpanRange(true, _oldX, _oldY);
					result |= !(grid.lastColumn <= range[1] && grid.lastColumn >= range[0]);
				}
				if (result)
					getCellBounds(_oldX, _oldY, _oldX, _oldY, true);
				// altMode reports the element under the click, the layout for the corner, a column
				// for the header band or a row otherwise, and stops there.
				if (altMode) {
					if (focused != panel.view)
						switchFocus(_evt.getComponent());
					// Check selection
					if (grid.lastColumn <= tableModel.getFixedRows()) {
						if (grid.lastRow <= tableModel.getFixedColumns()) {
							raiseEvent(new Dimension2(tableModel.layout, (byte) 0, 0));
							return;
						}
						raiseEvent(new Dimension2(tableModel.getColumn(grid.lastRow),
										(byte) 0, 0));
						return;
					}
					raiseEvent(new Dimension2(tableModel.getRow(grid.lastColumn),
									(byte) 0, 0));
					return;
				}
				grid.paintEnabled = true;
				// A plain left click toggles the range anchor the same way Space does.
				if (_evt.getModifiers() == java.awt.event.InputEvent.BUTTON1_MASK
						&& panel.rangeSelection) {
					if (anchorPending) {
						anchorPending = false;
						raiseEvent(new Dimension2(panel, (byte) 3,
								anchorColumn, anchorRow,
								grid.lastColumn, grid.lastRow));
					} else {
						anchorPending = true;
						anchorColumn = grid.lastColumn;
						anchorRow = grid.lastRow;
					}
				}
				// When the grid already had focus, it takes back the keyboard and repaints and
				// confirms the selection; otherwise focus switches to it.
				if (focused == panel.view) {
					// a click takes back the keys that went to another component meanwhile
					if (!panel.view.isFocusOwner())
						panel.view.requestFocus();
					getCellBounds(grid.lastColumn, grid.lastRow,
							grid.lastColumn, grid.lastRow, true);
					panel.selectionDone();
				} else {
					// change focus if currently inactive
					switchFocus(_evt.getComponent());
				}
				// generate listen event
				TextCell masterCell = grid.lastColumn < 1 || grid.lastRow < 1 ? null : tableModel.getCell(grid.lastColumn, grid.lastRow);
				// The press is reported as kind 9 with value 0, with any link under the point.
				raiseEvent(new Dimension2(
								panel,
								(byte) 9,
								_evt,
								grid.lastColumn,
								grid.lastRow,
								0,
								(masterCell == null) ? null
										: linkAt(masterCell, x
												- grid.cellX(grid.lastRow - 1)
												- grid.scrollX(), y
												- grid
														.cellY(grid.lastColumn - 1)
														- grid.scrollY(), 0)));
			}
			return;
		}
		ChoiceControl reference;
		// Presses on a combo control or one of its children focus the enabled control, then report
		// it in altMode or refresh it.
		if ((target instanceof ChoiceControl || target != null
				&& target.getParent() instanceof ChoiceControl)
				&& (reference = (ChoiceControl) (target instanceof ChoiceControl ? _evt
						.getSource() : target.getParent())).getComponent().isEnabled()) {
			switchFocus(reference.getComponent());
			if (altMode) {
				_evt.consume();
				raiseEvent(new Dimension2(reference.getComboField(),
						(byte) 0, 0));
				return;
			}
			reference.refresh();
		}
	}

	public final void mouseReleased(MouseEvent _evt) {
		// Consumed events are ignored, so mouseClicked and earlier handlers can claim a release.
		Component target = _evt != null && panel != null && grid != null &&
				tableModel != null && !_evt.isConsumed() ? _evt.getComponent() : null;
		if (target instanceof TableObject && target.isEnabled()) {
			TableObject obj = (TableObject) target;
			boolean flag = false;
			int x = _evt.getX(), y = _evt.getY();
			if (obj.table instanceof ArrowConnector) {
				Point loc = obj.getLocation();
				loc.x += x;
				loc.y += y;
				ArrowConnector cur = (ArrowConnector) obj.table;
				// flag records that the release was fully handled here, which suppresses the final
				// kind 9 report.
				if (flag = (dragOrigin == null || _evt.getClickCount() == 2)) {
					obj.setActive(false, true, tableModel.style.paleBlueColor);
					grid.layoutArrow(cur);
					dragOrigin = null;
				} else {
					int oldX1 = tableModel.rowIndexOf(cur.startColumnId);
					int oldY1 = tableModel.getColumnIndex(cur.startRowId);
					int oldX2 = tableModel.rowIndexOf(cur.endColumnId);
					int oldY2 = tableModel.getColumnIndex(cur.endRowId);
					// Release at the press point is a click: the arrow is relaid out and kind 2 is
					// raised with its endpoints.
					if (flag = dragOrigin.equals(loc)) {
						obj.setActive(false, true, tableModel.style.paleBlueColor);
						grid.layoutArrow(cur);
						raiseEvent(new Dimension2(cur,
										(byte) 2, oldX1,
										oldY1, oldX2,
										oldY2));
					} else if (obj.useCustomBounds) {
						Point handle1 = cur.startPoint();
						Point handle2 = cur.endPoint();
						// handles dropped outside the table
						if (flag = (handle1.y < 0
								|| handle1.x < 0
								|| handle2.y < 0 || handle2.x < 0
								|| handle1.y > grid.totalHeight()
								|| handle1.x > grid.totalWidth()
								|| handle2.y > grid.totalHeight() || handle2.x > grid.totalWidth())) {
							// Handles dropped outside the table snap back to the previous layout.
							cur.peer.setActive(false, true,
									tableModel.style.paleBlueColor);
							cur.needsLayout = true;
							grid.layoutArrow(cur);
							_evt.consume();
						} else {
							// retrieve column and row Numbers
							int newX1 = grid.columnAtX(handle1.x);
							// Each handle's cell is taken from its position, and its offset
							// becomes a percentage of the cell size. Example: cell from 100 to 200
							// with handle x 130 gives 30.
							int newY1 = grid.rowAtY(handle1.y);
							int newX2 = grid.columnAtX(handle2.x);
							int newY2 = grid.rowAtY(handle2.y);
							// translate handle offset to percentage
							byte adjustedX1 = (byte) ((int) (((double) (handle1.x - grid
									.cellX(newX1 - 1)) / (grid.cellX(newX1) - grid
									.cellX(newX1 - 1))) * 100d));
							byte adjustedY1 = (byte) ((int) (((double) (handle1.y - grid
									.cellY(newY1 - 1)) / (grid.cellY(newY1) - grid
									.cellY(newY1 - 1))) * 100d));
							byte adjustedX2 = (byte) ((int) (((double) (handle2.x - grid
									.cellX(newX2 - 1)) / (grid.cellX(newX2) - grid
									.cellX(newX2 - 1))) * 100d));
							byte adjustedY2 = (byte) ((int) (((double) (handle2.y - grid
									.cellY(newY2 - 1)) / (grid.cellY(newY2) - grid
									.cellY(newY2 - 1))) * 100d));
							// With lockArrows set the model is left as it was, but kind 1 is still
							// raised.
							if (!panel.lockArrows) {
								panel.history.setPending(cur);
								// resizeMode picks which offsets change: 1 all four, 2 end X and
								// Y, 3 end Y, 4 end X, 5 start X and Y, 6 start Y, anything else
								// start X.
								switch (obj.resizeMode) {
								case 1:
									cur.setStartOffsetX(adjustedX1);
									cur.setStartOffsetY(adjustedY1);
									cur.setEndOffsetX(adjustedX2);
									cur.setEndOffsetY(adjustedY2);
									break;
								case 2:
									cur.setEndOffsetX(adjustedX2);
									cur.setEndOffsetY(adjustedY2);
									break;
								case 3:
									cur.setEndOffsetY(adjustedY2);
									break;
								case 4:
									cur.setEndOffsetX(adjustedX2);
									break;
								case 5:
									cur.setStartOffsetX(adjustedX1);
									cur.setStartOffsetY(adjustedY1);
									break;
								case 6:
									cur.setStartOffsetY(adjustedY1);
									break;
								default:
									cur.setStartOffsetX(adjustedX1);
									break;
								}
								panel.history.writeText(cur,
										panel.history.formatTabs(
												"tabUnd252",
												oldX1,
												oldY1,
												oldX2,
												oldY2));
							}
							// Kind 1 carries the old indexes, then the new ones in the order y1,
							// x1, y2, x2.
							raiseEvent(new Dimension2(cur,
									(byte) 1, oldX1, oldY1,
									oldX2, oldY2, newY1, newX1,
									newY2, newX2));
							cur.peer.setActive(false, true,
									tableModel.style.paleBlueColor);
							grid.layoutArrow(cur);
							panel.updateOverlay();
							_evt.consume();
						}
					}
				}
				dragOrigin = null;
			} else if (selected instanceof Relationship) {
				StyledComponent pSelected = selected;
				if (obj.resizeMode == 2) {
					Point objLoc = obj.getLocation();
					byte handle = findHandleAt(x + objLoc.x, y
									+ objLoc.y, null, true);
					obj.setActive(false, true, tableModel.style.paleBlueColor);
					Rectangle recentRect = obj.getBounds();
					if (handle != 0
							&& (selected != pSelected)) {
						raiseEvent(new Dimension2(obj.table,
								(byte) 11, 0,
								this.selected, handle));
					} else {
						((Relationship) pSelected).updateRoute();
					}
					switchFocus(obj);
					// The union covers both the old and the new bounds, so no trace of the line is
					// left behind.
					panel.repaintArea(unionRect(recentRect, obj.getBounds()), true);
				} else if (obj.resizeMode == 5) {
					Point objLoc = obj.getLocation();
					byte handle = findHandleAt(x + objLoc.x, y
									+ objLoc.y, null, true);
					obj.setActive(false, true, tableModel.style.paleBlueColor);
					Rectangle recentRect = obj.getBounds();
					if (handle != 0
							&& selected != pSelected) {
						raiseEvent(new Dimension2(obj.table,
								(byte) 11, 1,
								this.selected, handle));
					} else {
						((Relationship) pSelected).updateRoute();
					}
					switchFocus(obj);
					panel.repaintArea(unionRect(recentRect, obj.getBounds()), true);
				} else {
					raiseEvent(new Dimension2(selected, (byte) 8, 0));
				}
				// Every relationship release relays out the panel.
				panel.relayout();
			} else if (selected instanceof ImageAnnotation) {
				if (obj.resizeMode == 1) {
					Point objLoc = obj.getLocation();
					// A dropped annotation stores its position as fractions of the grid size,
					// recorded in history.
					panel.history.setPending(selected);
					((ImageAnnotation) selected).setXRatio((double) (x + objLoc.x) / grid.totalWidth());
					((ImageAnnotation) selected).setYRatio((double) (y + objLoc.y) / grid.totalHeight());
					obj.setActive(false, true, tableModel.style.paleBlueColor);
					panel.history.writeText(selected, panel.history.localize("tabUnd292"));
				}
			} else if (selected instanceof ImageShape) {
				if (obj.resizeMode == 1) {
					Point objLoc = obj.getLocation();
					// A dropped image shape selects the cell under the drop and reports it as kind
					// 11.
					selectCellAt(x + objLoc.x, y + objLoc.y, false, false);
					obj.setActive(false, true, tableModel.style.paleBlueColor);
					raiseEvent(new Dimension2(obj.table, (byte) 11, grid.lastColumn,
									grid.lastRow, grid.dirty, (byte) 0));
					if (selected == null && obj.getParent() != null)
						switchFocus(obj);
				} else {
					int var;
					Dimension dim = obj.getSize();
					// A click picks the quadrant by the two diagonals: 1 right, 2 top, 3 left, 4
					// bottom. Example: 100 by 100 with (90,50) gives 1.
					if (y > dim.height - (x * dim.height) / dim.width) {
						if (y > (x * dim.height) / dim.width)
							var = 4;
						else
							var = 1;
					} else {
						if (y > (x * dim.height) / dim.width)
							var = 3;
						else
							var = 2;
					}
					ImageShape selShape = (ImageShape) selected;
					raiseEvent(new Dimension2(selected, (byte) 12,
							tableModel.rowIndexOf(selShape.owner.column),
							tableModel.getColumnIndex(selShape.owner.row),
							selShape.xPercent > 50, (byte) var));
				}
			}
			// Unhandled releases on a selected element are reported as kind 9 with value 1.
			if (!flag && selected != null) {
				raiseEvent(new Dimension2(selected, (byte) 9, _evt, -1,
								-1, 1, null));
			}
		} else if (target instanceof Layoutable) {
			// Grid releases are reported with indexes from the pointer rather than the current
			// cell.
			raiseEvent(new Dimension2(panel, (byte) 9, _evt, grid.rowAtY(_evt.getY()), grid.columnAtX(_evt.getX()),
							1, null));
		}
	}

	/**
	 * Returns the bar, which may be null when it has not been created.
	 */
	public final Component getView(boolean vertical) {
		return vertical ? vScrollBar : hScrollBar;
	}

	/**
	 * @return the link of a cell's text at a point inside the cell, null when there is none
	 */
	private static String linkAt(TextCell cell, int x, int y, int part) {
		// The lookup uses only the primary text's layout, so links in the secondary text are never
		// found.
		return cell == null || cell.primaryLayout == null ? null : cell.primaryLayout.hrefAt(x, y);
	}
}
