/*
 * Lays out a column of selectable rows like an accordion: rows up to the selected one stack at the
 * top, later rows stack at the bottom, and the gap between them holds the selected row's content.
 * A row supplies either its own component, which becomes the single extra child after the rows, or
 * a BevelCellPanel model, which paint renders into an offscreen image that a shared scroll bar
 * scrolls. selectRow switches the row, the active model and the extra child, then clears
 * cachedHeight so the next paint redoes the layout; addRow, removeRows, invalidateLayout and
 * updateComponents use the same reset. Mouse and key handlers move the highlighted cell of the
 * active model and report presses, drags, releases, activation and leaving the table to
 * TableInteractionBase listeners through raiseEvent. ResolverHook filters may veto a row change
 * and see key releases.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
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

public final class SelectionTable extends Container implements ComponentProvider, ActionListener, AdjustmentListener, FocusListener, KeyListener, MouseListener, MouseMotionListener
{
    /**
     * Passed to each row in attachTo; existing rows pick up a change only through refresh.
     */
    public transient boolean                                    editable;
    private transient boolean                                   compact;
    /**
     * Index of the selected row, or -1 before any row exists; addRow sets it to 0 for the first
     * row.
     */
    public transient byte                                       selectedIndex;
    /**
     * Type of the highlighted cell in the active list while a cell is held; mouseReleased resets
     * it to -1, which stops drag reports.
     */
    private transient byte                                      selectedValue;
    /**
     * First character of a two-key cell shortcut, or 0 when no prefix is pending.
     */
    private transient char                                      typedPrefix;
    /**
     * Scroll bar shared by all model rows; the first model row added creates it hidden, and paint
     * shows it only when the active list overflows the free area.
     */
    private transient Component                                 scrollBar;
    private transient Dimension                                 preferredSize;
    public transient Font                                       font;
    /**
     * Height of one row header, read from the first row's component in paint.
     */
    private transient int                                       rowHeight;
    /**
     * Number of pixels by which the active list's height exceeds the free area; 0 when it fits.
     */
    private transient int                                       scrollRange;
    /**
     * Size at the last layout pass. paint redoes the layout when the current size differs, so
     * setting cachedHeight to 0 forces a new pass unless the height really is 0 and the width is
     * unchanged.
     */
    private transient int                                       cachedHeight;
    private transient int                                       cachedWidth;
    /**
     * Y just below the selected row, where the list canvas starts before any scrolling.
     */
    private transient int                                       baseY;
    /**
     * Y at which the list canvas is drawn; it is baseY minus the scrolled distance, and mouse
     * handlers subtract it to find cells.
     */
    private transient int                                       scrollOffset;
    public transient FormControl[]                              rows;
    /**
     * Insets rows by one pixel on each side under the Motif look and feel, and by none otherwise;
     * see paint.
     */
    private transient Point                                     margin;
    /**
     * Model of the selected row, or null when that row shows a component.
     */
    private transient BevelCellPanel                            activeList;
    private transient TableInteractionBase[]                    listeners;
    /**
     * Hooks that can veto a row change in selectRow and that receive each key release from a row
     * header.
     */
    public transient ResolverHook[]                             filters;
    private transient String                                    selectedText;

    public SelectionTable()
    {
        // The table listens to its own focus, key and mouse events; focusGained then passes focus
        // on to the selected row.
        super.addFocusListener(this);
        super.addKeyListener(this);
        super.addMouseListener(this);
        super.addMouseMotionListener(this);
        this.editable = true;
        this.compact = false;
        this.selectedIndex = (byte) - 1;
        this.selectedValue = (byte) - 1;
        this.selectedText = null;
        this.typedPrefix = (char) 0;
        this.scrollBar = null;
        this.preferredSize = null;
        // Font passed to every row in attachTo.
        this.font = new Font("Arial", Font.BOLD, 12);
        this.rowHeight = 0;
        this.scrollRange = 0;
        this.cachedHeight = 0;
        this.cachedWidth = 0;
        this.baseY = 0;
        this.scrollOffset = 0;
        this.rows = null;
        this.margin = GuiPlatform.getInstance().isMotifLookAndFeel() ? new Point(1, 1) : new Point(0, 0);
        this.activeList = null;
        this.listeners = new TableInteractionBase[0];
        this.filters = new ResolverHook[0];
        GuiPlatform.getInstance().addWheelListener((Component)this, this);
    }

    /**
     * Applies the enabled state to every current child, the extra content child included.
     */
    public final void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);

        for (int n = 0; n < super.getComponentCount(); n++)
        {
            super.getComponent(n).setEnabled(enabled);
        }
    }

    /**
     * Rebuilds all children. removeAll drops the rows and the content child, each row re-attaches
     * with the current editable, font and compact values, and selectRow restores the content child
     * for the current row without taking focus or asking the filters.
     */
    public final void refresh(final boolean compactMode)
    {
        this.compact = compactMode;
        super.removeAll();
        int rowCount = this.getRowCount();

        for (int n = 0; n < rowCount; n++)
        {
            this.rows[n].attachTo(this, this, this, this.editable, font, this.compact);
        }

        this.selectRow(this.selectedIndex, false, false);
    }

    /**
     * Removes rows startPos through endPos - 1; an empty or out-of-range span does nothing. For 5
     * rows, (1, 3) keeps rows 0, 3 and 4. selectedIndex is left as it was. enable chooses
     * clearFrom over removeFrom for each removed row.
     */
    public final void removeRows(final int startPos, final int endPos, final boolean enable)
    {
        int rowCount = this.getRowCount();

        if (endPos <= startPos || startPos < 0 || endPos > rowCount)
        {
            return;
        }

        FormControl[] remRows = new FormControl[rowCount - (endPos - startPos)];
        System.arraycopy(this.rows, 0, remRows, 0, startPos);
        System.arraycopy(this.rows, endPos, remRows, startPos, rowCount - endPos);

        for (int n = startPos; n < endPos; n++)
        {
            FormControl cRow = this.rows[n];
            Component comp = cRow.createComponent();

            if (comp == null)
            {
                // A removed row that owns the active list takes the shared scroll bar out of the
                // table; the hidden bar is kept for reuse.
                if (cRow.createModel() == this.activeList)
                {
                    super.remove(this.scrollBar);
                    this.scrollBar.setVisible(false);
                    this.activeList = null;
                }
            }
            else
            {
                // For component rows, the scroll pane view, when there is one, is the child that
                // was added and the one holding the key listener, so both are undone on it;
                // otherwise only the listener on the component itself is dropped.
                Component awtComp = GuiPlatform.getInstance().getScrollPaneView(comp);

                if (awtComp == null)
                {
                    comp.removeKeyListener(this);
                }
                else
                {
                    super.remove(awtComp);
                    awtComp.removeKeyListener(this);
                }
            }

            cRow.component.removeKeyListener(this);

            if (enable)
            {
                cRow.clearFrom(this, this, this);
            }
            else
            {
                cRow.removeFrom(this, this, this);
            }
        }

        this.rows = remRows;
        // Makes paint lay out the remaining rows again.
        this.cachedHeight = 0;
        this.repaint();
    }

    public final int getRowCount()
    {
        if (this.rows == null)
        {
            return 0;
        }
        else
        {
            return this.rows.length;
        }
    }

    public final FormControl getRow(final int index)
    {
        if (index <= -1 || index >= this.getRowCount())
        {
            return null;
        }
        else
        {
            return this.rows[index];
        }
    }

    /**
     * True when any row's code equals type; the assignment inside the condition stops the scan at
     * the first match.
     */
    public final boolean containsValue(final int type)
    {
        boolean rv = false;
        int rowCount = this.getRowCount();

        for (int n = 0; n < rowCount; n++)
        {
            FormControl cRow = this.rows[n];

            if (rv = type == cRow.code)
            {
                break;
            }
        }

        return rv;
    }

    /**
     * Gives up to ten visible rows mnemonics in order. Code 49 is '1', so the rows get '1' to '9'
     * and then ':'. Hidden rows are skipped and use up no character.
     */
    public final void assignKeys()
    {
        int mnCode = 0;
        int rowCount = this.getRowCount();

        for (int n = 0; n < rowCount; n++)
        {
            FormControl cRow = this.rows[n];

            if (!cRow.isVisible())
            {
                continue;
            }

            char mnChar = (char)(49 + mnCode++);
            GuiPlatform.getInstance().setMnemonic2(cRow.component, mnChar);

            if (mnCode == 10)
            {
                break;
            }
        }
    }

    /**
     * Shows the row only when type matches its code and hides it otherwise; an out-of-range index
     * does nothing. The layout changes only at a later relayout, since cachedHeight is not reset
     * here.
     */
    public final void setRowValue(final int index, final int type)
    {
        if (index < 0 || index >= this.getRowCount())
        {
            return;
        }

        FormControl cRow = this.rows[index];
        cRow.setVisible(type == cRow.code);
    }

    /**
     * Appends a row; null is ignored. The first row added becomes selected by index only, without
     * selectRow, so no content child is installed until a later selectRow or refresh.
     */
    public final void addRow(final FormControl row)
    {
        if (row == null)
        {
            return;
        }

        int rowCount = this.getRowCount();

        // An extra content child sits at position rowCount. It is removed so the child list holds
        // only rows while the new row attaches; selectRow adds a content child back.
        if (super.getComponentCount() == rowCount + 1)
        {
            super.remove(rowCount);
        }

        Component comp = row.createComponent();

        if (comp == null)
        {
            // Model rows share one scroll bar, made for the first such row and kept hidden until
            // paint needs it.
            if (this.scrollBar == null)
            {
                this.scrollBar = GuiPlatform.getInstance().createScrollbar(false, this);
                this.scrollBar.setVisible(false);
            }
        }
        else
        {
            GuiPlatform.getInstance().markClean(row.createComponent());
            // The key listener goes on the scroll pane view when the component is wrapped in one,
            // and on the component otherwise, matching what removeRows undoes.
            Component view = GuiPlatform.getInstance().getScrollPaneView(row.createComponent());
            (view == null ? comp : view).addKeyListener(this);
        }

        if (this.rows == null)
        {
            this.rows = new FormControl[] { row };
        }
        else
        {
            FormControl[] newRows = new FormControl[rowCount + 1];
            System.arraycopy(this.rows, 0, newRows, 0, rowCount);
            newRows[rowCount] = row;
            this.rows = newRows;
        }

        row.attachTo(this, this, this, this.editable, this.font, this.compact);
        // Row headers also report keys, and indexOf maps each one back to its row.
        row.component.addKeyListener(this);

        if (rowCount == 0)
        {
            this.selectedIndex = 0;
        }

        this.cachedHeight = 0;
    }

    /**
     * Finds the row whose header component is source, comparing by identity; returns -1 for null
     * or no match. The byte cast holds indexes only up to 127.
     */
    private byte indexOf(Object source)
    {
        byte index = (byte) - 1;

        if (source != null)
        {
            int count = this.getRowCount();

            for (int n = 0; n < count; n++)
            {
                FormControl cRow = this.rows[n];

                if (cRow.component == source)
                {
                    index = (byte)n;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Builds a cursor for a cell of the active list. State 1 or 2 picks the image named cellId_1
     * or cellId_2, and plain cellId is used when that image does not load: for cellId 7 and state
     * 2 it tries "7_2" and then "7". The cell's label is passed along when a cell in the active
     * list has that code.
     */
    public final Cursor getItemCursor(final int cellId, final int state)
    {
        ItemCell cell = null;

        if (this.activeList != null)
        {
            BevelCellPanel rv = this.activeList;

            for (int n = 0; n < rv.cells.length; n++)
            {
                ItemCell cCell = rv.cells[n];

                if (cCell.code == cellId)
                {
                    cell = rv.cells[n];
                    break;
                }
            }
        }

        String resName;

        switch (state)
        {
            case 1:
                resName = cellId + "_1";
                break;
            case 2:
                resName = cellId + "_2";
                break;
            default:
                resName = String.valueOf(cellId);
        }

        Image cursorImg = KernResources.loadImage(resName, null);

        if (cursorImg == null)
        {
            resName = String.valueOf(cellId);
            cursorImg = KernResources.loadImage(resName, null);
        }

        // The container's font becomes the list's label font before the cursor is built, with this
        // container passed in.
        if (this.activeList != null)
        {
            super.setFont(this.activeList.labelFont);
        }

        return GuiPlatform.getInstance().createCursor(cursorImg, resName, cell == null ? null : cell.label, this);
    }

    /**
     * Appends by copying into a longer array; null is ignored and duplicates are kept.
     */
    public final void addListener(final TableInteractionBase callback)
    {
        if (callback != null)
        {
            if (this.listeners == null)
            {
                this.listeners = new TableInteractionBase[] { callback };
            }
            else
            {
                int count = this.listeners.length;
                TableInteractionBase[] newListeners = new TableInteractionBase[count + 1];
                System.arraycopy(this.listeners, 0, newListeners, 0, count);
                newListeners[count] = callback;
                this.listeners = newListeners;
            }
        }
    }

    /**
     * Removes every entry equal to l, not only the first. n steps back so the entry shifted into
     * slot n is checked too: from [A, B, A], removing A leaves [B].
     */
    public final void removeListener(final TableInteractionBase l)
    {
        int count = 0;

        if (l != null && this.listeners != null)
        {
            count = this.listeners.length;
        }

        for (int n = 0; n < count; n++)
        {
            if (this.listeners[n].equals(l))
            {
                TableInteractionBase[] newListeners = new TableInteractionBase[count - 1];
                System.arraycopy(this.listeners, 0, newListeners, 0, n);
                System.arraycopy(this.listeners, n + 1, newListeners, n, count - n - 1);
                this.listeners = newListeners;
                count--;
                n--;
            }
        }
    }

    /**
     * Width is the widest visible row header, or model width plus scroll bar width if larger.
     * Height is a fixed 20 plus one row height per visible row, and rowHeight is 0 until paint's
     * first layout.
     */
    public final Dimension getMinimumSize()
    {
        int width = 0;
        int viewNum = 0;
        int rowCount = this.getRowCount();

        for (int n = 0; n < rowCount; n++)
        {
            FormControl cRow = this.rows[n];

            if (!cRow.isVisible())
            {
                continue;
            }

            viewNum++;
            width = Math.max(cRow.getPreferredWidth(), width);
            BevelCellPanel model = cRow.createModel();

            if (model != null)
            {
                Dimension minDim = model.computePreferredSize(this.getGraphics());
                minDim.width += this.scrollBar.getPreferredSize().width;
                width = Math.max(width, minDim.width);
            }
        }

        return new Dimension(width, 20 + (viewNum * this.rowHeight));
    }

    /**
     * Works like getMinimumSize, but the height adds the tallest visible content: with 3 visible
     * rows of height 20 and tallest content 150, the result is 150 + 60 = 210. Content size is the
     * component's preferred size, or for model rows the model's size plus scroll bar width.
     */
    public final Dimension computeContentSize()
    {
        int width = 0;
        int minHeight = 0;
        int viewNum = 0;
        int rowCount = this.getRowCount();

        for (int n = 0; n < rowCount; n++)
        {
            FormControl cRow = this.rows[n];

            if (!cRow.isVisible())
            {
                continue;
            }

            viewNum++;
            width = Math.max(width, cRow.getPreferredWidth());
            Component comp = cRow.createComponent();
            Dimension minDim;

            if (comp == null)
            {
                minDim = cRow.createModel().computePreferredSize(this.getGraphics());
            }
            else
            {
                minDim = comp.getPreferredSize();
            }

            if (comp == null)
            {
                minDim.width += this.scrollBar.getPreferredSize().width;
            }

            if (minDim.width > width)
            {
                width = minDim.width;
            }

            if (minDim.height > minHeight)
            {
                minHeight = minDim.height;
            }
        }

        return new Dimension(width, minHeight + (viewNum * this.rowHeight));
    }

    public final Dimension getPreferredSize()
    {
        if (this.preferredSize == null)
        {
            return super.getPreferredSize();
        }
        else
        {
            return this.preferredSize;
        }
    }

    public final void setPreferredSize(final Dimension preferredSize)
    {
        this.preferredSize = preferredSize;
    }

    /**
     * A row header was activated. A source that is not a header gives -1, which selectRow ignores.
     */
    public final void actionPerformed(final ActionEvent event)
    {
        byte rowIndex = this.indexOf(event.getSource());
        this.selectRow(rowIndex, true, true);
    }

    /**
     * Makes the visible row nearest to index current. Hidden rows are skipped forward, then
     * backward if the end was reached: with rows 2 and 3 hidden among four, index 2 moves to 3 and
     * then back to 1. When permitted, every filter must accept the row's text and index or nothing
     * changes. An out-of-range index does nothing.
     */
    public final void selectRow(final byte index, final boolean requestFocus, final boolean permitted)
    {
        int rowCount = this.getRowCount();
        boolean needResolve = index >= 0 && index < rowCount;
        byte cIndex = index;

        if (needResolve)
        {
            while (cIndex < rowCount - 1 && !this.rows[cIndex].isVisible())
            {
                cIndex++;
            }

            while (cIndex > 0 && !this.rows[cIndex].isVisible())
            {
                cIndex--;
            }
        }

        if (needResolve && permitted && this.filters != null)
        {
            for (int n = 0; n < this.filters.length; n++)
            {
                FormControl cRow = this.rows[cIndex];

                if (!this.filters[n].handleCommandByte(cRow.text, cIndex))
                {
                    needResolve = false;
                    break;
                }
            }
        }

        if (needResolve)
        {
            this.selectedIndex = cIndex;

            // Marks only the chosen header as selected.
            for (int n = 0; n < rowCount; n++)
            {
                FormControl cRow = this.rows[n];
                GuiPlatform.getInstance().setSelected3(cRow.component, n == cIndex);
            }

            // A pending shortcut prefix belongs to the old list, so it is dropped.
            this.typedPrefix = (char) 0;
            FormControl cRow = this.rows[this.selectedIndex];
            this.activeList = cRow.createModel();
            Component comp = cRow.createComponent();
            // The last child is the current content child when one is installed.
            int count = super.getComponentCount();
            Component cComp = super.getComponent(count - 1);

            if (this.activeList != null)
            {
                // Model rows show the shared scroll bar as their content child; it is swapped in
                // unless it is already the last child.
                if (count <= rowCount || !cComp.equals(this.scrollBar))
                {
                    comp = this.scrollBar;
                }

                // Takes the list's own highlighted cell as the current value and label.
                byte cellIndex = this.activeList.selectedIndex;
                this.selectedValue = this.activeList.getCellType(cellIndex);
                this.selectedText = this.activeList.getCellLabel(cellIndex);
            }

            // A different content child replaces the one at position rowCount. It is added hidden,
            // and paint sizes and shows it.
            if (comp != null && !comp.equals(cComp))
            {
                if (count == rowCount + 1)
                {
                    super.remove(rowCount);
                }

                comp.setVisible(false);
                super.add(comp);
            }

            if (requestFocus)
            {
                cRow.requestFocus();
            }

            // Makes paint re-stack the rows around the new selection.
            this.cachedHeight = 0;
            this.repaint();
        }
    }

    /**
     * Maps the scroll bar value to a canvas offset: baseY - value * scrollRange / (maximum -
     * blockIncrement). With baseY 40, scrollRange 200, maximum 100, block 10 and value 45, 45 *
     * 200 / 90 = 100, so the canvas is drawn at -60; value 90 scrolls through the whole overflow.
     */
    public final void adjustmentValueChanged(final AdjustmentEvent evt)
    {
        Adjustable alp = evt == null ? null : evt.getAdjustable();

        if (alp != null)
        {
            this.scrollOffset = this.baseY - (alp.getValue() * this.scrollRange / (alp.getMaximum() - alp.getBlockIncrement()));
            this.repaint();
        }
    }

    /**
     * When the table itself gains focus with a list active, the highlighted cell is redrawn and
     * the scroll bar is lined up with it; focus then moves on to the selected row's header.
     */
    public final void focusGained(final FocusEvent event)
    {
        if (event.getSource() instanceof SelectionTable && this.activeList != null)
        {
            this.selectItem(this.activeList.selectedIndex, false);
        }

        int rowCount = this.getRowCount();

        if (this.selectedIndex >= 0 && rowCount > 0 && this.selectedIndex < rowCount)
        {
            this.rows[this.selectedIndex].requestFocus();
        }
    }

    public final void focusLost(final FocusEvent event)
    {
    }

    /**
     * Tab moves focus forward. From a source that is not a header it goes to the row after the
     * selected one. From the selected header, when that row has a component, it goes into the
     * component's view. From any other header it goes to the next row. Past the last row, and on
     * Escape, listeners get kind 18.
     */
    public final void keyPressed(final KeyEvent evt)
    {
        if (evt != null && !evt.isConsumed())
        {
            byte rowIndex;
            byte codeNum = -1;

            switch (evt.getKeyCode())
            {
                case KeyEvent.VK_TAB:
                {
                    evt.consume();
                    rowIndex = this.indexOf(evt.getSource());

                    if (rowIndex == (byte) - 1)
                    {
                        codeNum = (byte)(this.selectedIndex + 1);
                    }
                    else
                    {
                        FormControl cRow = rowIndex == this.selectedIndex ? this.rows[this.selectedIndex] : null;
                        Component comp = cRow == null ? null : cRow.createComponent();

                        if (comp == null)
                        {
                            codeNum = (byte)(rowIndex + 1);
                        }
                        else
                        {
                            GuiPlatform.getInstance().getScrollPaneView(comp).requestFocus();
                        }
                    }

                    if (codeNum != (byte) - 1)
                    {
                        if (codeNum < this.getRowCount())
                        {
                            this.rows[codeNum].requestFocus();
                        }
                        else
                        {
                            this.raiseEvent(new Dimension2(this, (byte) 18, this.selectedIndex));
                        }
                    }
                }
                break;
                case KeyEvent.VK_ESCAPE:
                    this.raiseEvent(new Dimension2(this, (byte) 18, this.selectedIndex));
                    evt.consume();
                default:

            }
        }
    }

    /**
     * Only releases from row headers get past the first check; anything else, such as a content
     * view, returns. Enter on a header that is not selected selects that row with focus and filter
     * checks, and other keys drive the active list.
     */
    public final void keyReleased(final KeyEvent event)
    {
        if (event != null && !event.isConsumed())
        {
            byte rowIndex = this.indexOf(event.getSource());

            if (rowIndex == (byte) - 1)
            {
                return;
            }

            if (event.getKeyCode() == KeyEvent.VK_ENTER && this.selectedIndex != rowIndex)
            {
                event.consume();
                this.selectRow(rowIndex, true, true);
            }
            else
            {
                if (this.activeList != null)
                {
                    // Modifier keys pressed alone (codes VK_SHIFT to VK_ALT: Shift, Control and
                    // Alt) and any Alt or Control chord leave the list alone.
                    boolean needLengthCheck = (event.getKeyCode() < KeyEvent.VK_SHIFT
                                               || event.getKeyCode() > KeyEvent.VK_ALT) && !event.isAltDown() && !event.isControlDown();

                    if (needLengthCheck)
                    {
                        byte cItem = this.activeList.selectedIndex;

                        switch (event.getKeyCode())
                        {
                            // Down and Up wrap around: with 4 cells, Down from 3 gives 0 and Up
                            // from 0 gives 3.
                            case KeyEvent.VK_DOWN:
                                cItem = (byte)((cItem < this.activeList.cells.length - 1) ? (cItem + 1) : 0);
                                event.consume();
                                break;
                            case KeyEvent.VK_UP:
                                cItem = (byte)((cItem > 0) ? (cItem - 1) : (this.activeList.cells.length - 1));
                                event.consume();
                                break;
                            case KeyEvent.VK_ENTER:
                                // Enter on the selected header activates the current cell as kind
                                // 17.
                                this.raiseEvent(new Dimension2(this, (byte) 17, this.selectedValue));
                                event.consume();
                                break;
                            default:
                                // Two typed characters pick a cell by its shortcut.
                                if (this.typedPrefix == (char) 0)
                                {
                                    this.typedPrefix = event.getKeyChar();

                                    if (Character.isDefined(this.typedPrefix))
                                    {
                                        event.consume();
                                    }
                                }
                                else if (Character.isLetter(event.getKeyChar()))
                                {
                                    // A letter after the prefix looks up a cell by the two
                                    // characters and clears the prefix. A non-letter leaves the
                                    // prefix pending, and no match leaves the cell unchanged.
                                    byte item = this.activeList.findByPrefix(this.typedPrefix, event.getKeyChar());
                                    this.typedPrefix = (char) 0;

                                    if (item != (byte) - 1)
                                    {
                                        cItem = item;
                                        event.consume();
                                    }
                                }
                        }

                        // Runs for every non-modifier key, redrawing the current cell and moving
                        // the scroll bar to it even when cItem did not change.
                        this.selectItem(cItem, false);
                    }
                }
            }

            // Filters see every release from a header that was unconsumed on entry, including
            // releases consumed above.
            int numFilters = this.filters == null ? 0 : this.filters.length;

            for (int n = 0; n < numFilters; n++)
            {
                this.filters[n].handleKeyEvent(event);
            }
        }
    }

    public final void keyTyped(final KeyEvent evt)
    {
    }

    /**
     * A double-click on a cell of the active list activates that cell as kind 17. Subtracting
     * scrollOffset turns panel y into canvas y: with offset 40, y 100 is canvas row 60.
     */
    public final void mouseClicked(final MouseEvent event)
    {
        if (this.activeList == null || event == null || event.getClickCount() != 2 || event.isConsumed())
        {
            return;
        }

        byte cellIndex = this.activeList.findCellAt(event.getX(), (event.getY() - this.scrollOffset));

        if (cellIndex == (byte) - 1)
        {
            return;
        }

        this.raiseEvent(new Dimension2(this, (byte) 17, this.activeList.getCellType(cellIndex)));
    }

    /**
     * Reports drags as kind 15 only while a cell is held, that is, after a press or selection has
     * set selectedValue and before mouseReleased clears it.
     */
    public final void mouseDragged(final MouseEvent event)
    {
        if (this.activeList == null || this.selectedValue == (byte) - 1)
        {
            return;
        }

        this.raiseEvent(new Dimension2(this, (byte) 15, event, this.selectedValue, this.selectedText));
    }

    public final void mouseEntered(final MouseEvent event)
    {
    }

    public final void mouseExited(final MouseEvent event)
    {
    }

    public final void mouseMoved(final MouseEvent event)
    {
    }

    /**
     * A press on a cell highlights it in the pressed state without moving the scroll bar, then
     * reports kind 16 with the new value and label.
     */
    public final void mousePressed(final MouseEvent evt)
    {
        if (this.activeList == null)
        {
            return;
        }

        byte index = this.activeList.findCellAt(evt.getX(), (evt.getY() - this.scrollOffset));

        if (index == (byte) - 1)
        {
            return;
        }

        this.selectItem(index, true);
        this.raiseEvent(new Dimension2(this, (byte) 16, evt, this.selectedValue, this.selectedText));
    }

    /**
     * Redraws the held cell in the selected state and reports kind 14, then clears the held value
     * so later drags are not reported.
     */
    public final void mouseReleased(final MouseEvent event)
    {
        if (this.activeList != null && this.selectedValue != (byte) - 1)
        {
            this.activeList.drawCell(this.activeList.selectedIndex, (byte)1);
            this.raiseEvent(new Dimension2(this, (byte) 14, event, this.selectedValue, this.selectedText));
        }

        this.selectedValue = (byte) - 1;
        this.selectedText = null;
    }

    /**
     * Moves the highlight in the active list to cell i. Keyboard and focus changes (warrantScroll
     * false) move a visible scroll bar in proportion: with 5 cells and maximum 100, cell 2 gives 2
     * / 4 * 100 = 50. Mouse presses only repaint. The new cell is drawn with state 2 for a press
     * and 1 otherwise.
     */
    private void selectItem(byte i, final boolean warrantScroll)
    {
        if (this.activeList != null)
        {
            // The old cell is drawn in the plain state first.
            this.activeList.drawCell(this.activeList.selectedIndex, (byte)0);

            if (this.scrollBar.isVisible() && !warrantScroll)
            {
                Adjustable ajp = (Adjustable) this.scrollBar;
                int val = 0;

                if (this.activeList.cells.length > 1)
                {
                    val = (int)((double)i / (this.activeList.cells.length - 1) * ajp.getMaximum());
                }

                ajp.setValue(val);
            }
            else
            {
                this.repaint();
            }

            this.selectedValue = this.activeList.getCellType(i);
            this.selectedText = this.activeList.getCellLabel(i);
            this.activeList.selectedIndex = (byte)(i % this.activeList.cells.length);
            this.activeList.drawCell(i, (byte)(warrantScroll ? 2 : 1));
        }
    }

    /**
     * Delivers an event to listeners from the last added to the first, by kind: 18 updateUndoMenu,
     * 17 onMouseDragged, 15 onMouseMove, 16 onMouseEnter, 14 onMouseClick. Any other kind is
     * logged once per listener at level 4.
     */
    private void raiseEvent(final Dimension2 event)
    {
        int count = this.listeners == null ? 0 : this.listeners.length;

        for (int n = count - 1; n >= 0; n--)
        {
            switch (event.kind)
            {
                case 18:
                    this.listeners[n].updateUndoMenu();
                    break;
                case 17:
                    this.listeners[n].onMouseDragged(event);
                    break;
                case 15:
                    this.listeners[n].onMouseMove(event);
                    break;
                case 16:
                    this.listeners[n].onMouseEnter(event);
                    break;
                case 14:
                    this.listeners[n].onMouseClick(event);
                    break;
                default:
                    Logger2.getInstance().logMessage("invalid TableEvent-type in raiseEvent: " + event, 4);
            }
        }
    }

    /**
     * Redoes the layout only when the size differs from the cached one, then draws the list canvas
     * at scrollOffset and lets the children paint.
     */
    public final void paint(final Graphics g)
    {
        int rowCount = g == null ? 0 : this.getRowCount();

        if (rowCount > 0)
        {
            boolean drawSb = true;
            Dimension rCanvasSize = super.getSize();

            if (this.cachedHeight != rCanvasSize.height || this.cachedWidth != rCanvasSize.width)
            {
                this.cachedHeight = rCanvasSize.height;
                this.cachedWidth = rCanvasSize.width;
                FormControl fRow = this.rows[0];
                // Every row is given the first row's preferred header height.
                this.rowHeight = fRow.component == null ? 0 : fRow.component.getPreferredSize().height;
                int maxRows = 0;
                // cIndex becomes the selected row's position among visible rows: one is subtracted
                // for each hidden row at or before it.
                int cIndex = this.selectedIndex;

                for (int n = 0; n < rowCount; n++)
                {
                    FormControl cRow = this.rows[n];

                    if (cRow.isVisible())
                    {
                        maxRows++;
                    }
                }

                int yn = 0;

                for (int n = 0; n < rowCount; n++)
                {
                    FormControl cRow = this.rows[n];

                    if (!cRow.isVisible())
                    {
                        if (this.selectedIndex >= n)
                        {
                            cIndex--;
                        }

                        continue;
                    }

                    // Rows up to the selected one stack from the top, the rest from the bottom.
                    int relativePos = this.selectedIndex >= n ? (yn * this.rowHeight) - this.margin.y : this.cachedHeight - ((maxRows - yn) * this.rowHeight + this.margin.y);
                    // Example: height 300, rowHeight 20, four visible rows, row 1 selected. Rows 0
                    // and 1 sit at 0 and 20, and rows 2 and 3 sit at 300 - 40 = 260 and 280. The
                    // margin widens each header by margin.x on both sides and by margin.y above
                    // and below.
                    cRow.component.setBounds(-this.margin.x, relativePos, this.cachedWidth + (2 * this.margin.x), this.rowHeight + (2 * this.margin.y));
                    yn++;
                }

                // The free area starts below the last row stacked at the top; in the example baseY
                // is 40 and spaceFree is 300 - 80 = 220. Setting scrollOffset to baseY shows the
                // canvas unscrolled.
                this.baseY = (cIndex + 1) * this.rowHeight;
                this.scrollOffset = this.baseY;
                int spaceFree = this.cachedHeight - (maxRows * this.rowHeight);
                int count = super.getComponentCount();
                // The last child is the content child, or a row header when no content child is
                // installed.
                Component sb = count > 0 ? super.getComponent(count - 1) : null;

                if (sb != null)
                {
                    // With no free space the last child is hidden and no canvas is drawn.
                    if (spaceFree <= 0)
                    {
                        sb.setVisible(false);
                        drawSb = false;
                    }
                    else if (this.activeList == null)
                    {
                        // A component row's content fills the free area below the selected row.
                        sb.setBounds(0, Math.min(rowCount, this.selectedIndex + 1) * this.rowHeight, this.cachedWidth, spaceFree);
                        sb.setVisible(false);
                        sb.setVisible(true);
                    }
                    else
                    {
                        // For model rows the scroll bar is shown only when the list is taller than
                        // the free area. It runs along the right edge of that area, and
                        // scrollRange becomes the overflow.
                        this.scrollBar.setVisible(false);

                        if (spaceFree < this.activeList.computePreferredSize(g).height)
                        {
                            ((Adjustable) this.scrollBar).setValue(0);
                            this.scrollBar.setBounds(this.cachedWidth - this.scrollBar.getPreferredSize().width, (this.selectedIndex + 1) * this.rowHeight, this.scrollBar.getPreferredSize().width, spaceFree);
                            this.scrollRange = this.activeList.computePreferredSize(g).height - spaceFree;
                            this.scrollBar.setVisible(true);
                        }
                        else
                        {
                            this.scrollRange = 0;
                        }

                        // The canvas fills at least the free area and leaves room for a visible
                        // scroll bar. It is rebuilt only when missing or when its size changes.
                        // originY holds the canvas width and originX its height.
                        int canvasHeight = Math.max(spaceFree, this.activeList.computePreferredSize(g).height);
                        int canvasWidth = this.cachedWidth - (this.scrollBar.isVisible() ? this.scrollBar.getSize().width : 0);

                        if (this.activeList.canvas == null || canvasWidth != this.activeList.originY || canvasHeight != this.activeList.originX)
                        {
                            Image image = super.createImage(Math.max(canvasWidth, 1), canvasHeight);

                            if (image != null)
                            {
                                // A first canvas has its cell sizes measured on its own graphics
                                // before the cells are placed.
                                int baseYpart = this.activeList.canvas == null ? 1 : 0;
                                this.activeList.canvas = image;
                                this.activeList.originY = this.activeList.canvas.getWidth(this.activeList);
                                this.activeList.originX = this.activeList.canvas.getHeight(this.activeList);
                                Graphics graphics = this.activeList.canvas.getGraphics();

                                if (baseYpart != 0)
                                {
                                    this.activeList.computePreferredSize(graphics);
                                }

                                HtmlTextLayout drawer = this.activeList.labelFont == null ? null : new HtmlTextLayout("", this.activeList.labelFont);

                                if (drawer != null)
                                {
                                    drawer.setOverflowMode((byte) 3);
                                }

                                // The background is a gradient from the list's background at the
                                // top left to its foreground at the bottom right.
                                GuiPlatform.getInstance().setPaint2(graphics, GuiPlatform.getInstance().createGradientPaint(0.0F, 0.0F, this.activeList.background, this.activeList.originY, this.activeList.originX, this.activeList.foreground));
                                graphics.fillRect(0, 0, this.activeList.originY, this.activeList.originX);
                                // Cells start 10 pixels down. Each one advances by height + 1, then
                                // by its tooltip's measured height, then by 5.
                                int yb = 10;

                                for (int k = 0; k < this.activeList.cells.length; k++)
                                {
                                    ItemCell cCell = this.activeList.cells[k];
                                    cCell.x = this.activeList.originY / 2 - (this.activeList.cells[k]).height / 2;
                                    cCell.y = yb;
                                    this.activeList.drawCell((byte)k, (byte)k == this.activeList.selectedIndex ? (byte)1 : (byte)0);
                                    // With a cell 32 high and a tooltip 14 high, the next cell
                                    // starts at 10 + 33 + 14 + 5 = 62.
                                    yb += this.activeList.cells[k].height + 1;

                                    if (drawer != null)
                                    {
                                        graphics.setColor(Color.black);
                                        drawer.setText(this.activeList.getCellTooltip(k));
                                        int penLy = drawer.measure(graphics).height;
                                        Rectangle oveRect = new Rectangle(0, yb, this.activeList.originY, penLy);
                                        drawer.paint(graphics, oveRect, true);
                                        yb += penLy;
                                    }

                                    yb += 5;
                                }

                                graphics.dispose();
                            }
                        }
                    }
                }
            }

            // drawSb is cleared only by a layout pass that found no free space; paints without a
            // relayout draw the canvas whenever one exists.
            if (drawSb && this.activeList != null && this.activeList.canvas != null)
            {
                g.drawImage(this.activeList.canvas, 0, this.scrollOffset, this);
            }

            // Container painting draws lightweight children over the canvas.
            super.paint(g);
        }
    }

    /**
     * Makes the next paint redo the layout, placing rows and the content child again.
     */
    public final void invalidateLayout()
    {
        this.cachedHeight = 0;
        this.repaint();
    }

    /**
     * Refreshes child look and feel: the shared scroll bar when no list is using it, and each
     * row's content component except the one installed as the extra child. The margin is then
     * recomputed for the current look and feel and the layout redone.
     */
    public final void updateComponents()
    {
        if (this.activeList == null && this.scrollBar != null)
        {
            GuiPlatform.getInstance().updateComponentTree(this.scrollBar);
        }

        int rowCount = this.getRowCount();
        Component sb = super.getComponentCount() == rowCount ? null : super.getComponent(rowCount);

        for (int n = 0; n < rowCount; n++)
        {
            FormControl cRow = this.rows[n];
            Component comp = cRow.createComponent();

            if (comp != null && !comp.equals(sb))
            {
                GuiPlatform.getInstance().updateComponentTree(comp);
            }
        }

        this.margin = GuiPlatform.getInstance().isMotifLookAndFeel() ? new Point(1, 1) : new Point(0, 0);
        this.cachedHeight = 0;
        this.repaint();
    }

    /**
     * Returns the shared scroll bar whatever detached is; it is null until a model row has been
     * added.
     */
    public final Component getView(final boolean detached)
    {
        return this.scrollBar;
    }
}
