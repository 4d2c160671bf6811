/*
 * Manages a table of skill rows in a dialog. Each row is a List holding the ColumnSpec at index 0,
 * then the validity start, the computed expiry and, optionally, a name. Add and Change open an
 * access-user dialog set up for skills. attach appends confirmed entries that are not already
 * listed, and the edit path rebuilds a row in place. Delete removes the selected row, asking first
 * when the service reports references. Selection changes switch the Change and Delete buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class UserSkillController implements ListSelector, ActionListener, ListSelectionListener, ActionHandler2 {
  private Session2 service;
  private ComponentNode dialog, listView;

  /**
   * Builds a table row for the given skill.
   * 
   * @param skill Data object to derive some properties from.
   * @param withName Flag that indicates whether the skill's name is appended to the row.
   * @return the List object
   */
  public static List buildRowList(ColumnSpec skill, boolean withName) {
    // A null skill yields a null row.
    List list = null;
    if (skill != null) {
      list = new Vector();
      list.add(skill);
      long validity;
      Date expiry;
      Calendar calendar;
      // size holds the validity start in milliseconds, and 0 means no validity, giving two null
      // date columns.
      if ((validity = skill.size) == 0) {
        list.add(null); // validity
        list.add(null); // expiry
      } else {
        expiry = new Date(validity);
        // Calendar arithmetic in GMT keeps the added period independent of the local zone.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(expiry);
        int value = (int)skill.ratio;
        // width picks the unit and ratio, truncated to int, gives the count. For example, width 3
        // with ratio 6.0 adds six months, while width 7 with ratio 10 falls to the default and
        // adds ten days.
        switch (skill.width) {
        case 2:  
          calendar.add(Calendar.WEEK_OF_YEAR, value); 
          break;
        case 3: 
          calendar.add(Calendar.MONTH, value);
          break;
        case 4: 
          calendar.add(Calendar.YEAR, value); 
          break;
        default: 
          calendar.add(Calendar.DAY_OF_YEAR, value);
        }
        // The validity column keeps the start Date itself, and the expiry column is the shifted
        // calendar time.
        list.add(expiry); // validity
        list.add(calendar.getTime()); // expiry
      }      
      if (withName) {
        list.add(skill.name);
      }
    }
    return list;
  }

  public UserSkillController(ComponentNode root, Session2 service) {
    this.service = service;
    this.dialog = root;
    this.listView = root.findByKey("_UC030");
  }

  public final void actionPerformed(ActionEvent event) {
    String command = this.dialog != null && event != null ? event.getActionCommand() : null;
    if (command != null) {
      if ("DbAdd01".equals(command)) {
        editSkill(null);
      } else if ("DbDelet01".equals(command)) {
        List objRow = getSelectedRow();
        boolean refs = false;
        if (objRow != null) {
          ColumnSpec oSkill = (ColumnSpec)objRow.get(0);
          try {
            // Only stored skills (code > 0) can be referenced. The lookup set is 0 for the
            // "DtRole00" dialog, otherwise 22. If the lookup fails, nothing is deleted and an
            // error is shown.
            refs = oSkill.code > 0 ? this.service.indexOf("DtRole00".equals(this.dialog.getKey()) ? 0 : 22, oSkill.code, 86) > 0 : false;
          } catch (ServiceException binex) {
            objRow = null;
            XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(binex.messages));
          }
        }
        // unreferenced rows are removed directly, otherwise the user is asked first
        if (objRow != null && (!refs || XmlDialogs.askYesNoCancel(this.dialog, "DtWarni00", Resources.getString("DlDelTa01"), false) == 2)) {
          List objValues = (List)this.listView.getVecData();
          // The index is taken before removal so the previous neighbour can be selected. Removing
          // index 2 selects the new index 1, and removing index 0 selects the new index 0.
          int index = objValues.indexOf(objRow);
          objValues.remove(objRow);
          boolean emptyList = objValues.isEmpty();
          this.listView.setValueObject(emptyList ? null : objValues.get(Math.max(0, index - 1)));
          this.listView.isEditable();
          setButtonsEnabled(!emptyList);
        }
      } else if ("M2Chang01".equals(command)) {
        editSkill(getSelectedRow());
      }
    }
  }

  public final void release() {
    this.service = null;
    this.dialog = null;
    this.listView = null;
  }

  public final void valueChanged(ListSelectionEvent listSelectionEvent) {
    // Change and Delete are only usable while a row is selected.
    setButtonsEnabled(getSelectedRow() != null);
  }

  public final void attach(ComponentNode result) {
    ComponentNode field = result == null ? null : result.findByKey("DlCon08");
    Object value = field == null ? null : field.getValue();
    // The dialog's type field delivers the chosen entries as a List of TableRow. Anything else
    // counts as nothing chosen.
    List<TableRow> objs = value instanceof List ? (List<TableRow>)value : null;
    int count = objs == null ? 0 : objs.size();
    if (field != null && this.listView != null && count > 0) {
      boolean newContents = false;
      ComponentNode oDlUntil = result.findByKey("DlUntil01");
      List objRows = (List)this.listView.getVecData();
      int childCount = objRows == null ? 0 : objRows.size();
      // A table without a data vector gets a new one installed, which already counts as changed
      // content.
      if (objRows == null) {
        objRows = new Vector();
        newContents = true;
        this.listView.setValueOrArray(objRows);
      } 
      for (int i = 0; i < count; i++) {
        TableRow object = objs.get(i);
        // Every entry shares the validity parsed from DlValid04 and the trimmed DlUntil01 text as
        // name.
        ColumnSpec oSkill = new ColumnSpec(-1, object.id, object.shortText, false, StringUtils.toMillis(result.getChildValue("DlValid04"), true),
            object.weight, object.priority, object.note, oDlUntil == null ? null : StringUtils.toTrimmedString(oDlUntil.getValue()));
        boolean found = false;
        // childCount was taken before the loop, so only rows present before this call are checked
        // for duplicates.
        for (int j = 0; j < childCount; j++) {
          List objPreExisting = (List)objRows.get(j);
          // Equality is decided by ColumnSpec.equals. A match shows a warning and skips that
          // entry.
          if (found = oSkill.equals(objPreExisting.get(0))) {
            XmlDialogs.showWarning(this.dialog, "DtInfo00", Resources.getString("DlSkill02"));
            break;
          }
        }
        if (!found) {
          List objRow = UserSkillController.buildRowList(oSkill, oDlUntil != null);
          // Vector.add always returns true, so any added row marks the content as new.
          newContents = newContents | objRows.add(objRow);
          this.listView.setValueObject(objRow);
        }
      }
      if (newContents) {
        this.listView.isEditable();
      }
    }
  }

  public final boolean isModified() {
    // Always reports no pending changes.
    return false;
  }

  public final void beginEdit() {
  }

  public final void detach(ComponentNode result) {
  }

  private void editSkill(List objRow) {
    // A fresh dialog is loaded for each add or edit and destroyed at the end. The reference and
    // _AU010 parts are removed for skill use.
    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml");
    root.setKey("DtSkill00");
    ComponentNode oType = root.findByKey("DlCon08");
    root.removeChild("DlRefer00");
    root.removeChild("_AU010");
    ComponentNode oDlUntil;
    // A table id of 0 keeps the name field, with DlUntil01 as plain text. Otherwise both name
    // parts are removed, and rows are built without a name column.
    if (StringUtils.toInt(this.listView.getAttributeByKey(ParamKey.tableId)) == 0) {
      root.setChildAttribute("_AU008", PropertyKey.displayName, "DlName00");
      oDlUntil = root.findByKey("DlUntil01");
      if (oDlUntil != null) {
        oDlUntil.setAttribute(PropertyKey.maskClass, "String");
      }
    } else {
      root.removeChild("_AU008");
      root.removeChild("_AU009");
      oDlUntil = null;
    }
    ChildList items = null;
    try {
      // The type choices come from set 10 for the session version. On failure an error is shown,
      // and items stays null, so no type is preselected.
      items = this.service.getValues(10, 
          new String[] {this.service.getVersion()});
      oType.setValues(items.getChildren());
    } catch (ServiceException binex) {
      items = null;
      XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(binex.messages));
    }
    if (objRow == null) { // add new item
      // Add path: the dialog runs with this controller as handler, and attach runs only on result
      // 1 with changes.
      if (root.handleEvent(this.dialog, this) == 1 && root.isChanged()) {
        attach(root);
      }
    } else { // edit item
      ColumnSpec oSkill = (ColumnSpec)objRow.get(0);
      root.setButtonsText("util/xml/resources/butOkCancel.xml");
      int count = items == null ? 0 : items.childCount();
      for (int i = 0; i < count; i++) {
        // The type whose kind equals the skill's rank is preselected, and the field is then
        // disabled so an edit cannot change the type.
        if (items.children[i].getKind() == oSkill.rank) {
          oType.setValueObject(items.children[i]);
        }
      }
      oType.updateEnabled(false);
      ComponentNode oDlValid = root.findByKey("DlValid04");
      // A size of 0 shows an empty date.
      oDlValid.setStringValue(oSkill.size == 0 ? "" :
          StringUtils.formatGermanDate(oSkill.size));
      if (oDlUntil != null) {
        oDlUntil.setStringValue(oSkill.name);
      }
      if (root.handleEvent(this.dialog, null) == 1) {
        oSkill.size = StringUtils.toMillis(oDlValid.getValue(), true);
        if (oDlUntil != null) {
          oSkill.name = StringUtils.toTrimmedString(oDlUntil.getValue());
        }
        List objRows = (List)this.listView.getVecData();
        // The row is replaced at its old position by a rebuilt list, so the expiry is recomputed
        // from the new validity.
        objRows.set(objRows.indexOf(objRow), objRow = UserSkillController.buildRowList(oSkill, oDlUntil != null));
        this.listView.setValueObject(objRow);
        this.listView.isEditable();
      }
    }
    root.destroy();
  }

  /** Enables or disables all type dependant buttons of the dialog. */
  private void setButtonsEnabled(boolean enabled) {
    // dialog is null after release, and the buttons are left alone then.
    if (this.dialog != null) {
      ComponentNode oChange = this.dialog.findByKey("M2Chang01");
      if (oChange != null) {
        oChange.updateEnabled(enabled);
      }
      ComponentNode oDelete = this.dialog.findByKey("DbDelet01");
      if (oDelete != null) {
        oDelete.updateEnabled(enabled);
      }
    }
  }

  /** @return the selected row or null if no item is selected */
  private List getSelectedRow() {
    List objList = null;
    if (this.listView != null) {
      this.listView.isValid();
      Object value = this.listView.getValue();
      List objItems = value instanceof List ? (List)value : null;
      // The selection arrives as a list of rows, and only the first selected row is used.
      value = objItems != null ? (!objItems.isEmpty() ? objItems.get(0) : null) : null;
      objList = value instanceof List ? (List)value : null;
    }
    return objList;
  }
}
