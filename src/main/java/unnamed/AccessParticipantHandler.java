package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Controls the participant list of a dialog and the "diaAccessParticipant"
 * sub dialog, which is used to add or change a participant.
 */
public final class AccessParticipantHandler implements ListSelector, ActionListener,
  ListSelectionListener, ActionHandler2
{
  /** The view context. */
  private AppContext session;
  
  /** The dialog window. */
  private ComponentNode dialog;
  
  /** 
   * The list view with all participants, the {@link ComponentNode}
   * is required to update it.
   */
  private ComponentNode participantList;  
  
  /**
   * Creates a new {@link AccessParticipantHandler} instance with the
   * specified form and session context.
   * 
   * @param dialog  the form controlled by this handler.
   * @param session the reference to the {@link ViewContext}.
   */  
  public AccessParticipantHandler(ComponentNode dialog, 
                                  AppContext   session)
  {
    // initialize the instance
    this.session = session;
    this.dialog  = dialog;
                 
    // get a reference to the browser
    this.participantList = dialog.findByKey("_R102");    
  }

  /**
   * Gets called if an action occurs on one of the buttons.
   *
   * @param event the event that occurred.
   */
  public final void actionPerformed(ActionEvent event)
  {
    // initialize local variables
    String action = ((this.dialog != null) && (event != null)) 
                  ? event.getActionCommand()
                  : null;
                  
    // check if we can dispatch the action
    if (action != null)
    {
      // check which button has fired
      if ("DbAdd01".equals(action))
      {
        // create the sub dialog
        ComponentNode handle = XmlDialogs.loadFromPath("kern/process/resources/diaAccessParticipant.xml");

        // remove everything we don't need
        handle.removeChild("DlRefer00");
        handle.removeChild("_AP010");

        // correct the label of the user/group name
        handle.setChildAttribute("_AP008", PropertyKey.displayName, "DlName00");
        handle.setChildAttribute("DlUntil01", PropertyKey.maskClass, "String");
        
        try
        {
          // get the reference to the session object
          ComponentSet session = this.session.getSession();
          
          handle.setChildValue("_TS000", session.gridView.getVecData());
        }
        catch (ServiceException exception)
        {
          // show an error message
          XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(exception.messages));
        }

        // check if we should create a new participant
        if ((handle.handleEvent(this.dialog, this) == 1) && (handle.isChanged()))
        {
          // add the new participant
          attach(handle);
        }
        
        // cleanup memory
        handle.destroy();
      }
      else if ("DbDelet02".equals(action))
      {
        // initialize local variables
        List row = getSelectedRow();
        boolean query = false;

        if (row != null)
        {
          // get a copy of the column spec
          ColumnSpec spec = (ColumnSpec)row.get(0);

          try
          {
            // check whether the deletion has to be confirmed
            query = (spec.code > 0) && (this.session.getStrings().indexOf(0, spec.code, 86) > 0);
          }
          catch (ServiceException exception)
          {
            // release the reference
            row = null;

            // show an error message
            XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(exception.messages));
          }
        }

        // check if we should delete the row
        if ((row != null) && (!query || (XmlDialogs.askYesNoCancel(this.dialog, "DtWarni00", Resources.getString("DlDelTa01"), false) == 2)))
        {
          List vector = (List)this.participantList.getVecData();
          int position = vector.indexOf(row);
          vector.remove(row);
          if (vector.isEmpty())
          {
            this.participantList.setValueObject(null); query = true;
          }
          else
          {
            this.participantList.setValueObject(vector.get(Math.max(0, position - 1))); query = false;
          }
          
          // ensure that the browser is updated
          this.participantList.isEditable();

          // update the button state
          setButtonsEnabled(!query);
        }
      }
      else if ("M2Chang01".equals(action))
      {
        // initialize local variables
        List row = getSelectedRow();
        
        if (row != null)
        {
          // get a copy of the column spec
          ColumnSpec spec = (ColumnSpec)row.get(0);

          // create the dialog
          ComponentNode handle = XmlDialogs.loadFromPath("kern/process/resources/diaAccessParticipant.xml");
          
          // adjust the button text
          handle.setButtonsText("util/xml/resources/butOkCancel.xml");
          
          // correct the label of the user/group name
          handle.removeChild("DlRefer00");
          handle.setChildAttribute("_AP008", PropertyKey.displayName, "DlName00");
          handle.removeChild("_AP010");
  
          // assign the participants
          ComponentNode target = handle.findByKey("_TS000");
          ComponentNode field  = handle.findByKey("DlValid04");
          ComponentNode titled = handle.findByKey("DlUntil01");
          titled.setAttribute(PropertyKey.maskClass, "String");
          
          try
          {
            // get a reference to the session object
            ComponentSet session = this.session.getSession();
            
            // set the participants
            MenuTreeNode values = session.gridView.getVecData(); 
            target.setValueObject(values);
            
            // select the current participant
            target.setAttributeByKey(AttributeKey.select, values.findById(spec.rank, null));
            
            // disable the tree
            target.updateEnabled(false);
          }
          catch (ServiceException exception)
          {
            // show an error message
            XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(exception.messages));
          }
          
          // update the status of the field
          field.setStringValue((spec.size == 0) ? "" : StringUtils.formatGermanDate(spec.size));

          // update the status of the label
          titled.setStringValue(spec.name);
          
          // check if the changes should be applied
          if (handle.handleEvent(this.dialog, null) == 1)
          {
            // take over the value of the field
            long size = StringUtils.toMillis(field.getValue(), true);
            spec.size = size;

            // take over the value of the label
            String caption = StringUtils.toStringOrEmpty(titled.getValue());
            spec.name = caption;

            // get a reference to the participant list
            List vector = (List)this.participantList.getVecData();

            vector.set(vector.indexOf(row), ValueListFactory.toList(spec));

            // ensure that the browser is updated
            this.participantList.isEditable();
          }
          
          // cleanup memory
          handle.destroy();
        }
      }
    }
  }

  /**
   * Clears the internal references.
   */
  public final void release()
  {
    // cleanup memory
    this.session     = null;
    this.dialog      = null;
    this.participantList  = null;
  }  

  /**
   * Invoked when the item selection changes.
   *
   * @param event the event that occurred.
   */
  public final void valueChanged(ListSelectionEvent event)
  {
    // enable or disable all buttons
    setButtonsEnabled((getSelectedRow() != null));
  }

  /**
   * Adds the participant entered in the specified dialog to the
   * participant list.
   * 
   * @param content a reference to the participant dialog.
   */
  public final void attach(ComponentNode content)
  {
    if ((content != null) && (this.participantList != null))
    {
      // get a reference to the selected participant
      MenuTreeNode user = (MenuTreeNode)content.findByKey("_TS000").getAttributeByKey(AttributeKey.select);
      
      ColumnSpec column = new ColumnSpec(-1, user.id, user.toString(), false, StringUtils.toMillis(content.getChildValue("DlValid04"), true), 0.0, 0, "", StringUtils.toStringOrEmpty(content.getChildValue("DlUntil01")));
      List value = null;

      // make a superficial check
      boolean success = true;
      
      // check if the participant is already in the list
      List vector = (List)this.participantList.getVecData();
      int length = (vector == null) ? 0 : vector.size();
      for (int i = 0; i < length; i++)
      {
        // get a reference to the value
        value = (List)vector.get(i);

        // check if we found an instance
        if (column.equals(value.get(0)) && (StringUtils.isSameOrEmpty(column.name, StringUtils.toStringOrEmpty(value.get(2)))))
        {
          // reset the success indicator
          success = false;
          
          // show an error
          XmlDialogs.showWarning(this.dialog, "DtInfo00", Resources.getString("DlParti11"));

          // leave the loop
          break;
        }
      }
      
      if (success)
      {
        value = ValueListFactory.toList(column);
  
        // create the list if there is none yet
        if (vector == null)
        {
          vector = new Vector();
          this.participantList.setValueOrArray(vector);
        }
  
        // add the value
        vector.add(value);
     
        // ensure that the browser is updated
        this.participantList.isEditable();
      }
    }
  }

  public final boolean isModified()
  {    
    return false;
  }

  public final void detach(ComponentNode content)
  {
    // do nothing
  }

  public final void beginEdit()
  {
    // do nothing
  }

  /**
   * Enables or disables the vital buttons of the dialog.
   * 
   * @param enabled <code>true</code> to enable the buttons,
   *                <code>false</code> otherwise. 
   */
  private void setButtonsEnabled(boolean enabled)
  {
    // disable / enable our buttons
    if (this.dialog != null)
    {
      // initialize local variables
      ComponentNode button;

      // we support two buttons
      if ((button = this.dialog.findByKey("M2Chang01")) != null)
      {
        button.updateEnabled(enabled);
        button.setAttribute(PropertyKey.disabled, enabled ? null : button.getKey());
      }
      if ((button = this.dialog.findByKey("DbDelet02")) != null)
      {
        button.updateEnabled(enabled);
        button.setAttribute(PropertyKey.disabled, enabled ? null : button.getKey());
      }
    }
  }

  /**
   * Determines the row of the participant list, which is
   * currently selected.
   * 
   * @return a reference to selected row or <code>null</code> whether
   * no row in the participant list is selected.
   */
  private List getSelectedRow()
  {
    // initialize local variables
    List row = null;

    // check if the participant list is available
    if (this.participantList != null)
    {
      // ensure that the list is valid
      this.participantList.isValid();
      
      // get a reference to the vector
      Object value = this.participantList.getValue();
      List vector = (value instanceof List) ? (List)value : null;
      
      // get a reference to the row
      value = (vector == null) || vector.isEmpty() ? null : vector.get(0);
      row   = (value instanceof List) ? (List)value : null;
    }
    
    // return the row
    return row;
  }
}
