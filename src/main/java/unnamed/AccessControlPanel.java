package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Panel for access control to process objects.
 */
public final class AccessControlPanel implements
    ListSelector, ActionListener, ListSelectionListener, TableModelListener, ActionHandler2 {

  /**
   * The current context.
   */
  private Session2 context;

  /**
   * The form it operates on.
   */
  private ComponentNode form;

  /**
   * The table control to show rows in.
   */
  private ComponentNode rowsControl;

  /**
   * Constructor
   * 
   * @param form the form
   * @param context the context
   */
  public AccessControlPanel(ComponentNode form, Session2 context) {
    super();
    this.context = context;
    this.form = form;

    // Get the rows control and update buttons
    this.rowsControl = form.findByKey("_AC008");
    // Change and Delete start enabled only when the rows control exists and has a value.
    boolean valid = (this.rowsControl != null) && (this.rowsControl.getValue() != null);
    updateButtons(valid);
    return;
  }

  /**
   * Provides rows.
   * 
   * @param context application context.
   * @return a list of rows.
   */
  public static List buildRows(Session2 context) {
    // Row order is a positional rule shared by attach, valueChanged, tableChanged and the Change
    // dialog. Column 1 holds the flag, and each flag starts as false.
    List rows = new Vector();
    List row;

    // Read access
    row = new Vector();
    row.add(Resources.getString("DlShow00"));
    row.add(Boolean.FALSE);
    rows.add(row);

    // Change access
    row = new Vector();
    row.add(Resources.getString("M2Chang00"));
    row.add(Boolean.FALSE);
    rows.add(row);

    // Full access
    row = new Vector();
    row.add(Resources.getString("DlFullA00"));
    row.add(Boolean.FALSE);
    rows.add(row);

    // Release access (read-only)
    ServerRecord server = context.getSelection();
    // The release row exists only for a read-only selection, so consumers must allow three or four
    // rows. getSelection() is dereferenced and must not be null.
    if ((server.readonly == true)) {
      row = new Vector();
      row.add(Resources.getString("DlRelea11"));
      row.add(Boolean.FALSE);
      rows.add(row);
    }
    return (rows);
  }

  /**
   * @see ListSelector#attach(ComponentNode)
   */
  public void attach(ComponentNode tab) {
    ComponentNode userList = null;
    if ((tab != null) && (this.rowsControl != null)) {
      userList = tab.findByKey("_ACE01");
    }

    // Assign the selection from the attached list
    List newRows = null;
    if (userList != null) {
      Object value = userList.getValue();
      if (value instanceof List) {
        newRows = (List)value;
      }
      // From here on, userList refers to the rights table of the same tab. It is read only when
      // the user selection was a List.
      userList = tab.findByKey("_ACE02");
    }

    if (newRows != null) {
      // There is a list to add

      // Get the current list.
      List rows = (List)this.rowsControl.getVecData();
      if (rows == null) {
        rows = new Vector();
        this.rowsControl.setValueOrArray(rows);
      }

      // Rights chosen in the dialog
      List userRows = null;
      if (userList != null) {
        userRows = (List)userList.getVecData();
      }

      // Read permission
      boolean isShow00 = (userRows != null) && (!userRows.isEmpty()) &&
          StringUtils.toBoolean(((List)userRows.get(0)).get(1));

      // Change permission
      boolean isChang_ = (userRows != null) && (userRows.size() > 1) &&
          StringUtils.toBoolean(((List)userRows.get(1)).get(1));

      // Full access
      boolean isFullA00 = (userRows != null) && (userRows.size() > 2) &&
          StringUtils.toBoolean(((List)userRows.get(2)).get(1));

      // Release access (read-only)
      boolean isRelea11 = (userRows != null) && (userRows.size() > 3) &&
          StringUtils.toBoolean(((List)userRows.get(3)).get(1));

      // Start and end of the period
      long start = StringUtils.toMillis(tab.getChildValue("DlValid04"), true);
      long end = StringUtils.toMillis(tab.getChildValue("DlUntil01"), true);

      // Add everything from the new list which is not already in the current list
      List additionalRows = new ArrayList();
      for (int i = 0; i < newRows.size(); i++) {
        Object userObject = newRows.get(i);
        boolean isUser = userObject instanceof ListItemNode;
        // The code is the user id for users and the kind for roles. The release flag is never set
        // for a user whose id is 0.
        CacheKey row = new CacheKey(
            isUser ? ((ListItemNode)userObject).id : ((TableDefinition)userObject).kind, isUser,
            userObject.toString(), isShow00, isChang_, isFullA00,
            isRelea11 && (!isUser || (((ListItemNode)userObject).id != 0)), false, 0, 0);
        row.start = start;
        row.end = end;
        boolean isUnique = true;
        // A row equal to an existing one is rejected with a warning, but the other new rows are
        // still added.
        for (int j = 0; j < rows.size(); j++) {
          if (row.equals(rows.get(j))) {
            XmlDialogs.showWarning(this.form, "DtInfo00", Resources.getString("DlUserA00"));
            isUnique = false;
            break;
          }
        }
        if (isUnique) {
          rows.add(row);
          additionalRows.add(row);
        }
      }

      // Any change?
      if (!additionalRows.isEmpty()) {
        // Update the control with the updated row list
        this.rowsControl.setValueObject(additionalRows);
        this.rowsControl.isEditable();
      }
    }
  }

  /**
   * @see ListSelector#detach(ComponentNode)
   */
  public void detach(ComponentNode tab) {
  }

  /**
   * @see ListSelector#beginEdit()
   */
  public void beginEdit() {
  }

  /**
   * @see ListSelector#isModified()
   */
  public boolean isModified() {
    return (false);
  }

  /**
   * @see ListSelector#clear()
   */
  public void release() {
    // After clear, actionPerformed, attach and tableChanged do nothing, and valueChanged skips its
    // form handling.
    this.context = null;
    this.form = null;
    this.rowsControl = null;
  }

  // See method description in the interface
  public void valueChanged(ListSelectionEvent event) {
    Object selectedObject = null;
    List selection = null;
    // Selection in the dialog's user list or in the table
    if (this.form != null) {
      ComponentNode button;

      // Selection in the dialog
      if ((event != null) && "DtUser02".equals(this.form.getKey())) {
        button = this.form.findByValue(event.getSource());
      } else {
        button = null;
      }

      if ((button != null) && "_ACE01".equals(button.getKey())) {

        // Find the list of rights in the dialog
        ComponentNode userList = this.form.findByKey("_ACE02");
        button.isValid();
        Object value = button.getValue();
        List row = (value instanceof List) ? (List)value : null;
        Object firstObject = null;
        if ((row != null) && (row.isEmpty() == false)) {
          firstObject = row.get(0);
        }

        // Select table depending on the first selected user type
        boolean isUser = (firstObject instanceof ListItemNode) &&
            ((ListItemNode)firstObject).id == 0;

        // Load settings into the role list
        if (userList != null) {
          // Set visibilities
          adjustRowCount((List)userList.getVecData(), isUser);
          userList.isEditable();
        }

      } else {
        // This is the table
        selection = getRows();
        selectedObject = (selection != null && selection.isEmpty() == false) ? selection.get(0) : null;
        updateButtons(selectedObject != null);
      }
    }

    if (selectedObject != null) {
      boolean isUser = false;
      boolean[] values = {false, false, false, false};
      long start = 0;
      long end = 0;
      if (selectedObject instanceof CacheKey) {
        CacheKey row = (CacheKey)selectedObject;
        values = new boolean[] {row.primary, row.secondary, row.ready, row.locked};
        start = row.start;
        end = row.end;
        // In the table, only a user row with code 0 drops the release row.
        isUser = row.flagged && (row.code == 0);
      }

      // Are all similar?
      boolean isDifferent = false;
      // selection is not null here, because selectedObject is set only from a non-empty selection.
      List rows = selection;
      int size = rows.size();
      Object next;
      // Every row is compared with the first one. Entries that are not CacheKey are skipped and
      // never count as different.
      for (int i = 1; i < size; i++) {
        next = rows.get(i);
        if ((next instanceof CacheKey) == false) {
          continue;
        }
        CacheKey row = (CacheKey)next;
        if ((row.primary != values[0]) || (row.secondary != values[1]) || (row.ready != values[2]) ||
            (row.locked != values[3]) || (row.start != start) || (row.end != end)) {
          isDifferent = true;
          break;
        }
      }

      // If all settings are the same then also show the user and period settings in the tab
      if (isDifferent == false) {

        // Access rights table
        ComponentNode usersControl = this.form.findByKey("_AC002");
        List userRows = (List)usersControl.getVecData();

        // The loop is bounded by the adjusted row count, so values[3] is used only when a fourth
        // row exists.
        size = adjustRowCount(userRows, isUser);
        for (int i = 0; i < size; i++) {
          ((List)userRows.get(i)).set(1, values[i] ? Boolean.TRUE : Boolean.FALSE);
        }
        usersControl.isEditable();

        // Period - start and end
        ComponentNode periodControl = this.form.findByKey("_AC003");
        String startString = StringUtils.formatDate(start, true);
        String endString = StringUtils.formatDate(end, true);
        // The field is cleared only when both texts are empty. Otherwise the value is "start-end",
        // where either side may be empty.
        String value =
            ((startString.length() > 0) || (endString.length() > 0)) ? (startString + "-" + endString) :
                null;
        periodControl.setStringValue(value);
        periodControl.isEditable();
      }
    }
    return;
  }

  // See method description in the interface
  public void tableChanged(TableModelEvent event) {
    // Get the source
    ComponentNode button = this.form != null ? this.form.findByKey("_ACE02") : null;
    Object source = (button != null) && (event != null) &&
        (event.getSource() instanceof TableModel) ? event.getSource() : null;
    TableModel model = (source instanceof TableModel) ?
        (TableModel)source : null;
    int row = (event == null) ? -1 : event.getFirstRow();
    int column = (event == null) ? -1 : event.getColumn();

    // Check values
    Object jTable = (button == null) ? null : button.getComponent2();
    // The table is changed only for an edit in the column being edited, with row and column inside
    // the model.
    boolean proceed = (button != null) && (jTable instanceof JTable) &&
        (((JTable)jTable).getEditingColumn() == event.getColumn()) &&
        (model != null) && (row >= 0) && (row < model.getRowCount()) && (column >= 0) &&
        (column <= model.getColumnCount());

    // Any buttons which force others?
    if (proceed == true) {

      // Together these keep full implying change, and change implying read. Clearing read clears
      // change, clearing change clears full, setting change sets read, and setting full sets
      // change.
      if ((row == 0) && (StringUtils.toBoolean(model.getValueAt(0, 1)) == false)) {
        // No read access -> no change access
        model.setValueAt(Boolean.FALSE, 1, 1);

      } else if (row == 1) {
        // Change access
        // Set read to true
        if (StringUtils.toBoolean(model.getValueAt(1, 1))) {
          model.setValueAt(Boolean.TRUE, 0, 1);
        }

        else {
          // No change access -> no full access
          model.setValueAt(Boolean.FALSE, 2, 1);
        }

      } else if ((row == 2) && (StringUtils.toBoolean(model.getValueAt(2, 1)) == true)) {
        // Full access -> Enable Change
        model.setValueAt(Boolean.TRUE, 1, 1);
      }
    }
    return;
  }

  /**
   * Handles the action for some of the buttons.
   * 
   * @param event answer action event.
   */
  public final void actionPerformed(ActionEvent event) {
    // The key is null when the event, form or rows control is missing, so no command matches and
    // nothing happens.
    String key = (event == null) || (this.form == null) || (this.rowsControl == null) ? null : event
        .getActionCommand();

    // Access control was checked or unchecked
    if ("DlAcces01".equals(key)) {
      ComponentNode button = this.form.findByKey(key);
      if (button != null) {
        button.isValid();
        Object current = button.getValue();
        boolean check = StringUtils.toBoolean(current);

        // Get the current list.
        List rows = (List)this.rowsControl.getVecData();

        for (int i = 0, n = (rows == null) ? 0 : rows.size(); i < n; i++) {
          CacheKey row = (CacheKey)rows.get(i);
          // Rows are marked visible only while access control is unchecked.
          row.visible = (check == false);
          if (check == true) {
            // Users with code 0 lose change and full access
            if ((row.flagged == true) && (row.code == 0)) {
              row.ready = false;
              row.secondary = false;
            }
          }
        }

        boolean valid = this.rowsControl.getValue() != null;
        updateButtons(valid);
        this.rowsControl.allValid();
      }
      return;
    }

    // "Add" button was pressed - open a further dialog and add a row
    if ("DbAdd00".equals(key)) {
      ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaAccessControlEntry.xml");
      dialog.setKey("DtUser02");

      // List of users and roles to choose from
      ComponentNode userControl = dialog.findByKey("_ACE01");
      if (userControl != null) {
        try {
          // Get users and roles
          ChildList user = this.context.getItem(77, false);
          ChildList roles = this.context.getItem(22, true);

          // Add the users and roles to the list of selectable objects
          if ((roles != null) && (roles.childCount() >= 1)) {
            if ((user != null) && (user.childCount() >= 1)) {
              // Users come first and roles after them. The first user is preselected, which is
              // safe because each list has at least one child.
              Object[] both = new Object[user.childCount() + roles.childCount()];
              System.arraycopy(user.getChildren(), 0, both, 0, user.childCount());
              System.arraycopy(roles.getChildren(), 0, both, user.childCount(), roles.childCount());
              userControl.setValues(both);
              userControl.setValueObject(user.children[0]);

            } else {
              // Add only roles
              userControl.setValues(roles.getChildren());
              userControl.setValueObject(roles.children[0]);
            }

          } else {
            // Only users and set its values now
            userControl.setValues((user == null) ? null : user.getChildren());
            // The value is null when there are no users, since nodes[0] would not exist.
            userControl.setValueObject(((user == null) || (user.childCount() == 0)) ? null : user.children[0]);
          }

        } catch (ServiceException ex) {
          // Display error
          XmlDialogs.showError(this.form, "DtError09", StringUtils.joinWithBr(ex.messages));
        }
      }

      // Access control list
      ComponentNode rightsControl = dialog.findByKey("_ACE02");
      if (rightsControl != null) {
        // Get access column values
        List rights = buildRows(this.context);
        rightsControl.setValueOrArray(rights);
      }

      // Show the dialog and take over the selection when it returns 1
      if (dialog.handleEvent(this.form, this) == 1) {
        if (dialog.isChanged()) {
          // Assign the selection from the tab dialog
          this.attach(dialog);
        }
      }

      dialog.destroy();
      return;
    }

    List selection;
    List rows;
    int i, j;
    int size, index;

    // "Change" button was pressed - edit the access rights of the selected rows
    if ("M2Chang00".equals(key)) {
      selection = getRows();
      i = (selection == null) ? 0 : selection.size();
      if (i > 0) {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaAccessControlEntry.xml");

        // All rows of the table
        rows = (List)this.rowsControl.getVecData();
        index = rows.size();

        // The list of users and roles in the dialog
        ComponentNode userControl = dialog.findByKey("_ACE01");

        if (userControl != null) {
          // Remove the listener and disable the list
          userControl.setAttribute(PropertyKey.listenerClass, null);
          // The user and role choice is display-only here. Only the rights and the period are
          // taken from this dialog.
          userControl.updateEnabled(false);

          ArrayList marked = new ArrayList();
          List<Object> list = new Vector<Object>();
          try {
            // Users
            ChildList user = this.context.getItem(77, false);
            int userCount = (user == null) ? 0 : user.childCount();
            for (int j2 = 0; j2 < userCount; j2++) {
              ListItemNode data = (ListItemNode) user.children[j2];
              
              // Users which are in the table
              for (int ix = 0; ix < index; ix++) {
                Object entry = rows.get(ix);
                CacheKey key2 = (entry instanceof CacheKey) ? (CacheKey)entry : null;
                if ((key2 != null) && (key2.flagged == true) && (data.id == key2.code)) {
                  list.add(data);
                }
              }
              
              // Users of the selected rows
              for (int ix = 0; ix < i; ix++) {
                Object entry = selection.get(ix);
                CacheKey key2 = (entry instanceof CacheKey) ? (CacheKey)entry : null;
                if ((key2 != null) && (key2.flagged == true) && (data.id == key2.code)) {
                  marked.add(data);
                  break;
                }
              }
            }

            // Roles
            ChildList roles = this.context.getItem(22, true);
            int roleCount = (roles == null) ? 0 : roles.childCount();
            for (int j2 = 0; j2 < roleCount; j2++) {
              TableDefinition data = (TableDefinition)roles.children[j2];
              
              // Roles which are in the table
              for (int ix = 0; ix < index; ix++) {
                Object entry = rows.get(ix);
                CacheKey key2 = (entry instanceof CacheKey) ? (CacheKey)entry : null;
                if ((key2 != null) && (key2.flagged == false) && (data.kind == key2.code)) {
                  list.add(data);
                  break;
                }
              }

              // Roles of the selected rows
              for (int ix = 0; ix < i; ix++) {
                Object entry = selection.get(ix);
                CacheKey key2 = (entry instanceof CacheKey) ? (CacheKey)entry : null;
                if ((key2 != null) && (key2.flagged == false) && (data.kind == key2.code)) {
                  marked.add(data);
                  break;
                }
              }
            }

            // Show the listed entries and select those of the selected rows
            userControl.setValueOrArray(list);
            userControl.setValueObject(marked);

          } catch (ServiceException ex) {
            // Display error
            XmlDialogs.showError(this.form, "DtError09", StringUtils.joinWithBr(ex.messages));
          }
        }

        // Access control list
        userControl = dialog.findByKey("_ACE02");
        if (userControl != null) {
          // Get access column values
          boolean[] flags = {false, false, false, false};
          boolean isAdministrator = false;
          // Rights are OR-ed over the selected rows. For example, rows with (read) and (read,
          // change) show both read and change checked.
          for (int ix = 0; ix < i; ix++) {
            Object entry = selection.get(ix);
            CacheKey selected = (entry instanceof CacheKey) ? (CacheKey)entry : null;
            if (selected != null) {
              if (selected.flagged == true) {
                if (selected.code == 0) {
                  isAdministrator = true;
                }
              }
              flags[0] |= selected.primary;
              flags[1] |= selected.secondary;
              flags[2] |= selected.ready;
              flags[3] |= selected.locked;
            }
          }

          // Adapt the values to the settings which were made
          rows = buildRows(this.context);
          // A selected user with code 0 removes the release row from the dialog.
          if (isAdministrator && (rows.size() > 3)) {
            rows.remove(3);
          }
          size = rows.size();
          for (j = 0; j < 4; j++) {
            if (size > j) {
              ((List)rows.get(j)).set(1, flags[j] ? Boolean.TRUE : Boolean.FALSE);
            }
          }
          userControl.setValueOrArray(rows);
        }

        // Is a period set for the selected data sets?
        ComponentNode startControl = dialog.findByKey("DlValid04");
        ComponentNode endControl = dialog.findByKey("DlUntil01");
        if (i > 0) {
          Object entry = selection.get(0);
          long start = 0;
          long end = 0;
          if (entry instanceof CacheKey) {
            CacheKey selected = (CacheKey)entry;
            start = selected.start;
            end = selected.end;
          }
          // A period is preset only when every selected row has the same start and end. Otherwise
          // both are 0.
          for (j = 1; j < i; j++) {
            entry = selection.get(j);
            CacheKey selected = (entry instanceof CacheKey) ? (CacheKey)entry : null;
            if (selected != null) {
              if ((start != selected.start) || (end != selected.end)) {
                start = 0;
                end = 0;
                break;
              }
            }
          }

          // If all settings end with the same time span then show as the default
          startControl.setStringValue(StringUtils.formatDate(start, true));
          endControl.setStringValue(StringUtils.formatDate(end, true));
        }

        // Show the dialog and take over the settings when it returns 1
        if (dialog.handleEvent(this.form, this) == 1) {

          if (userControl != null) {
            // Get access column values, first is read
            List settings = (List)userControl.getVecData();
            size = settings.size();
            // settings2 holds the four positional rights. With only three dialog rows, locked
            // keeps its old value.
            boolean[] settings2 = new boolean[4];
            for (j = 0; j < size; j++) {
              settings2[j] = StringUtils.toBoolean(((List)settings.get(j)).get(1));
            }

            // Period of validity
            long startDate = StringUtils.toMillis(startControl.getValue(), true);
            long endDate = StringUtils.toMillis(endControl.getValue(), true);

            // Apply to all selected rows
            for (j = 0; j < i; j++) {
              Object entry = selection.get(j);
              CacheKey selected = (entry instanceof CacheKey) ? (CacheKey)entry : null;
              if (selected != null) {
                selected.primary = settings2[0];
                selected.secondary = settings2[1];
                selected.ready = settings2[2];
                if (size > 3) {
                  selected.locked = settings2[3];
                }
                selected.start = startDate;
                selected.end = endDate;
                // Every edited row is marked not visible.
                selected.visible = false;
              }
            }

            // Update the table
            this.rowsControl.isEditable();
          }
        }

        dialog.destroy();
      }
      return;
    }

    // Remove the data from the access control list
    if ("DbDelet00".equals(key)) {
      rows = getRows();
      if (rows == null) {
        return;
      }

      // Remove all selected rows
      List list = (List)this.rowsControl.getVecData();
      j = 1;
      for (i = 0; i < rows.size(); i++) {
        j = list.indexOf(rows.get(i));
        list.remove(rows.get(i));
      }
      // Deleting moves the value to the entry before the last removed row's old position. Example:
      // in [A, B, C, D], deleting C gives index 2, so the value becomes B at index 1; a row not
      // found gives -1 and falls back to index 0.
      index = list.size();

      // The new value, or none when the list is empty
      this.rowsControl.setValueObject((index == 0) ? null : list.get(Math.max(0, j - 1)));

      // Updates the control
      this.rowsControl.isEditable();

      // Reset the rights table when the list is empty
      if (index == 0) {
        // When the list becomes empty, the rights table is reset to the default rows.
        ComponentNode settings = this.form.findByKey("_AC002");
        settings.setValueOrArray(buildRows(this.context));
        settings.isEditable();
      }

      boolean valid = index != 0;
      updateButtons(valid);
    }
    return;
  }

  /**
   * Enables/Disables buttons.
   * 
   * @param valid whether there are rows and buttons should be enabled.
   */
  private void updateButtons(boolean valid) {
    // Add needs access control to be on. Change and Delete also need valid to be true.
    if (this.form != null) {
      // Buttons are only enabled when access control is on
      boolean enabled = StringUtils.toBoolean(this.form.getChildValue("DlAcces01"));
      ComponentNode button;
      button = this.form.findByKey("DbAdd00");
      if (button != null) {
        button.updateEnabled(enabled);
      }
      button = this.form.findByKey("M2Chang00");
      if (button != null) {
        button.updateEnabled(enabled && valid);
      }
      button = this.form.findByKey("DbDelet00");
      if (button != null) {
        button.updateEnabled(enabled && valid);
      }
    }
  }

  /**
   * 
   * @return list of rows
   */
  private List getRows() {
    Object value = null;
    if (this.rowsControl != null) {
      this.rowsControl.isValid();
      value = this.rowsControl.getValue();
    }
    // Any value that is not a List gives null.
    value = (value instanceof List) ? (List)value : null;
    return (List)value;
  }

  /**
   * Adjusts the number of rows.
   * 
   * @param rows the rows to adjust.
   * @param isUser whether rows has users
   * @return number of rows.
   */
  private int adjustRowCount(List rows, boolean isUser) {
    int size = (rows == null) ? 0 : rows.size();

    // Add/remove the Release-Row as necessary
    if (size > 0 && this.context.getSelection().readonly == true) {
      if ((isUser == true) && (size == 4)) {
        rows.remove(3);
        size--;

      } else if ((isUser == false) && (size == 3)) {
        List row = new Vector();
        row.add(Resources.getString("DlRelea11"));
        row.add(Boolean.FALSE);
        rows.add(row);
        size++;
      }
    }
    return size;
  }
}
