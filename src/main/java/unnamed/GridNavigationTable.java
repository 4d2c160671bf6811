package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.plaf.TableUI;

/**
 * Table whose columns form blocks of three; the keyboard moves between the
 * last columns of the blocks.
 *
 */
public final class GridNavigationTable extends TooltipTable implements FocusListener
{
  /**
   * Whether TAB should move between the blocks like the arrow keys.
   */
  private final transient boolean tabCyclesCells;

  private transient TableUI customUI;

  /**
   * Creates a table with the given data and heading.
   */
  public GridNavigationTable(final Vector<?> contents, final Vector<?> heading, final boolean h)
  {
    super(contents, heading);
    super.addFocusListener(this);
    // TAB is always treated as a move between blocks.
    this.tabCyclesCells = true;
    this.customUI = null;
  } // GridNavigationTable

  /**
   * Sets a custom UI, which is set again by <CODE>updateUI</CODE>.
   *
   * @param customRender the custom UI or <CODE>null</CODE>.
   */
  public final void setCustomUI(final TableUI customRender)
  {
    this.customUI = customRender;
    // Passing null only forgets the stored UI. The UI currently installed stays in place.
    if (this.customUI!=null) super.setUI(this.customUI);
  } // setCustomUI

  public final boolean processKeyBinding(final KeyStroke key, final KeyEvent event,
      final int condition, final boolean pressed)
  {
    boolean dontModifySelection;
    // Key releases give -1, so they skip the block logic and get the default handling.
    final int currentCol = (!pressed) ? -1 : super.getSelectedColumn();
    if (currentCol>-1)
    {
      // consider modifiers
      int modCol = currentCol;
      if ((event.getKeyCode()==KeyEvent.VK_RIGHT)
          || (this.tabCyclesCells && (event.getKeyCode()==KeyEvent.VK_TAB)
            && !event.isShiftDown()))
      {
    	//Step 3 block cursor movement
        if (currentCol<(super.getColumnCount()-1)){
        	// Right or TAB jumps to the same place in the next block, e.g. column 2 to 5. In the
        	// last column it stays put.
        	modCol = Math.min(super.getColumnCount(),currentCol+3);
        }
      } // if
      else if ((event.getKeyCode()==KeyEvent.VK_LEFT)
          || (this.tabCyclesCells && (event.getKeyCode()==KeyEvent.VK_TAB)
            && event.isShiftDown()))
      {
       	//step 3 Block cursor movement
        modCol = Math.max(2, currentCol-3);
      }
      else if (event.getKeyCode()==KeyEvent.VK_UP)
      {
    	  //first row: move to the last row of the previous block.
    	  if (super.getSelectedRow() == 0 && currentCol > 2){
    		  super.getSelectionModel().clearSelection();
              // Moving up from row 0 wraps to row 30 in the previous block.
              super.getSelectionModel().addSelectionInterval(30, 30);// clear and add
    		  modCol = Math.max(2, currentCol-3);
    	  }
      }
      else if (event.getKeyCode()==KeyEvent.VK_DOWN)
      {
    	  //last row: move to the first row of the next block.
    	  if (super.getSelectedRow() == 30 && currentCol < (super.getColumnCount()-1)){
    		  super.getSelectionModel().clearSelection();
              // Moving down from row 30 wraps to row 0 in the next block.
              super.getSelectionModel().addSelectionInterval(0, 0);// clear and add
    		  modCol = Math.min(super.getColumnCount(), currentCol+3);
    	  }
      }
      // Without a column change, arrows and TAB are consumed so the cursor stays in the last
      // column of the block. ESC closes an open editable combo box, and a pressed Enter is
      // consumed.
      if (modCol==super.getSelectedColumn())
      {
        if ((event.getKeyCode()==KeyEvent.VK_LEFT) || (event.getKeyCode()==KeyEvent.VK_RIGHT)
            || (event.getKeyCode()==KeyEvent.VK_TAB))
          dontModifySelection = true;
        else if (event.getKeyCode()==KeyEvent.VK_ESCAPE)
        {
          dontModifySelection = true;
          final Component editor = super.getCellEditor(super.getSelectedRow(),super.getSelectedColumn())
            .getTableCellEditorComponent(this, super.getValueAt(super.getSelectedRow(),
              super.getSelectedColumn()), true, super.getSelectedRow(),
              super.getSelectedColumn());
          if ((editor instanceof JComboBox<?>) && ((JComboBox<?>)editor).isEditable())
          {
            if (super.isEditing())
            {
              super.removeEditor();
              super.requestFocus();
            } // if
          } // if
        } else if ((event.getKeyCode()==KeyEvent.VK_ENTER) && pressed)
        {
          dontModifySelection = true;
        }
        else dontModifySelection = super.processKeyBinding(key, event, condition, pressed);
      }
      else
      {
        // Before the column changes, an open editable combo box editor is removed and focus goes
        // back to the table.
        final Component editor = super.getCellEditor(super.getSelectedRow(),super.getSelectedColumn())
          .getTableCellEditorComponent(this, super.getValueAt(super.getSelectedRow(),
            super.getSelectedColumn()), true, super.getSelectedRow(),
            super.getSelectedColumn());
          if ((editor instanceof JComboBox<?>) && ((JComboBox<?>)editor).isEditable())
          {
            if (super.isEditing())
            {
              super.removeEditor();
              super.requestFocus();
            } // if
          } // if
          // clear and add (instead of removing)
          super.getColumnModel().getSelectionModel().clearSelection();
          super.getColumnModel().getSelectionModel().addSelectionInterval(modCol, modCol);
          dontModifySelection = true;
      } // if..else
    } // if
    else
    {
      dontModifySelection = super.processKeyBinding(key, event, condition, pressed);
    } // if..else
    return dontModifySelection;
  } // processKeyBinding(KeyStroke, KeyEvent, int)

  public final boolean contains(final int x, final int y)
  {
    final boolean rc;
    // Within the bounds, only points over the last column of a block (column % 3 == 2) count as
    // inside. While editing, points over the visible editor also count. columnAtPoint returns -1
    // outside any column, which never passes the test.
    if ((x>=super.getX()) && (x<=(super.getX()+super.getWidth())) && (y>=super.getY())
        && (y<=(super.getY()+super.getHeight())))
    {
      if (super.isEditing())
      {
        // if editing, event should only be sent to an open (expanded) combo box
        final Component comp = super.getEditorComponent();
        rc = ((comp!=null) && comp.isVisible()
            && comp.contains(x-comp.getX(),y-comp.getY()))
          || (super.columnAtPoint(new Point(x,y))%3==2);
      }
      else rc = (super.columnAtPoint(new Point(x,y))%3==2);
    }
    else rc = super.contains(x,y);
    return rc;
  } // contains(int, int)

  /**
   * Subclass this method to set the custom UI again after UIManager
   * has completed the rendering of the Swing components, i.e. in common
   * L&Fs, if your application changes the L&F.
   *
   * @see javax.swing.JComponent#updateUI()
   * @see #setCustomUI(TableUI)
   */
  public final void updateUI()
  {
    super.updateUI();
    // Reapplies the custom UI, which super.updateUI has just replaced with the look and feel's
    // default.
    if (this.customUI!=null) super.setUI(this.customUI);
  } // updateUI

  public final void focusGained(final FocusEvent event)
  {
    // handle case when none selected yet
    if (super.getSelectedRow()==-1) super.getSelectionModel().setSelectionInterval(0, 0);
    final int selectedCol = super.getSelectedColumn();
    if ((selectedCol==-1) || (selectedCol%3!=2))
    {
      // move to the last column of the current block
      final int index = (selectedCol/3)*3+2;
      super.getColumnModel().getSelectionModel().setSelectionInterval(index, index);
    }
  } // focusGained

  public final void focusLost(final FocusEvent event)
  {
  } // focusLost
} // GridNavigationTable
