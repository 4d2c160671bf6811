/*
 * Carries out the add, delete, move-up, move-down and open commands for a list node, which the
 * constructor looks up once by key "_SL01". Each change is made both in the node's list data and
 * in the session's selection record, and adds and deletes also go to the session under record type
 * 88. Add shows a tree search dialog and hands the picked node to attach. Open uses runDialog to
 * let the user pick an id when an entry holds no positive one. After release the view and node are
 * null, so actionPerformed does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Action listener for the add, delete, move and open buttons of a list of entries.
 */
public final class DbActionListener implements ListSelector, ActionListener, ActionHandler2 {
  
  private AppContext view;
  /**
   * List node the commands act on; stays null when no node is given or the key is not found, and
   * actionPerformed then ignores every event.
   */
  private ComponentNode node;
  
  public DbActionListener (ComponentNode node, AppContext view) {
    this.view = view;
    ComponentNode parent = node;
    // The search starts from the component parent when that attribute holds a ComponentNode,
    // otherwise from the given node itself.
    Object obj = node != null ? node.getAttributeByKey(AttributeKey.componentParent) : null;
    if (obj instanceof ComponentNode) {
      parent = (ComponentNode)obj;
    }
    this.node = parent == null ? null : parent.findByKey("_SL01");
  }
  
  public final void actionPerformed (ActionEvent event) {
    // The command is read only when node, event and view are all present; otherwise nothing
    // happens.
    String command = node != null && event != null && view != null ? event.getActionCommand() : null;
    if (command != null) {
      if ("DbAdd01".equals(command)) {
        // open search dialog box
        ComponentNode dialogNode = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml"),
                tableNode;
        ComponentSet derivedSet;
        dialogNode.removeChild("DlDescr00"); // no description editor here
        dialogNode.setButtonsText("kern/process/resources/butOkCancelApplySearch.xml");
        tableNode = dialogNode.findByKey("_TS000");
        if (tableNode != null) {
          // The table id decides what fills the dialog tree: 1 the table view tree, 2 a
          // cleared-label copy of the data view tree, 3 the link items, 4 the list items. Any
          // other id leaves the table unfilled. The id is also copied onto the table node so that
          // attach can read it back as the new entry's type.
          Object tableId = node.getAttributeByKey(ParamKey.tableId);
          MenuTreeNode treeNode;
          tableNode.setAttributeByKey(ParamKey.tableId, tableId);
          try {
            switch (StringUtils.toInt(tableId)) {
              case 1:
                derivedSet = view.getSession();
                tableNode.setValueObject(derivedSet.tableView.buildTreeRoot(false));
                dialogNode.setKey("M2View11");
                break;
              case 2:
                derivedSet = view.getSession();
                treeNode = derivedSet.dataView.getVecData().cloneDeep();
                treeNode.clearLabels();
                tableNode.setValueObject(treeNode);
                dialogNode.setKey("M2View12");
                break;
              case 3:
                derivedSet = view.getSession();
                tableNode.setValueObject(derivedSet.linkView.getItems());
                dialogNode.setKey("M2Manua00");
                break;
              case 4:
                derivedSet = view.getSession();
                tableNode.setValueObject(derivedSet.listView.getItems());
                dialogNode.setKey("KrPrMap01");
                break;
              default:
            }
          }
          catch (final ServiceException ex) {
            XmlDialogs.showError(view.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
          }
        }
        // Passing this as the listener lets the dialog reach attach. The entry is added here only
        // when the dialog returns 1 and reports a change, and the dialog is destroyed either way.
        if (dialogNode.handleEvent(view.getProject(), this) == 1 && dialogNode.isChanged()) {
          // add the item selected in the dialog to the list
          attach(dialogNode);
        }
        dialogNode.destroy();
      }
      else
      if ("DbDelet00".equals(command)) {
        // remove the selected entries
        int recordId, count;
        ListEntry entry;
        Session2 session;
        ServerRecord record;
        List listData, values;
        Object dat;
        session = view.getStrings();
        node.isValid();
        // listData is the full list shown by the node, while values holds only the selected
        // entries; either one is null when it is not a List, and count is then 0.
        listData = (dat = node.getVecData()) instanceof List ? (List)dat : null;
        values = (dat = node.getValue()) instanceof List ? (List)dat : null;
        count = values == null ? 0 : values.size();
        for (int r = 0; r < count; r++) {
          dat = values.get(r);
          if (session != null && dat instanceof ListEntry) {
            entry = (ListEntry)dat;
            // sortOrder holds the id the server returned when the entry was added, so it
            // identifies the stored record.
            recordId = entry.sortOrder;
            try {
              // The server delete comes first. If it throws, the local record and list stay
              // unchanged for this entry, an error is shown, and the loop goes on with the next
              // selected entry.
              session.deleteRange(88, recordId);
              record = session.getSelection();
              int idx, entryCount;
              entryCount = record.getEntryCount();
              for (idx = 0; idx < entryCount; idx++) {
                if (record.entries[idx].sortOrder == recordId) {
                  // Only the first matching entry is cut out. For example, with 4 entries and a
                  // match at index 1, entry 0 and entries 2 to 3 are copied into a 3-slot array.
                  ListEntry[] record2 = new ListEntry[entryCount - 1];
                  System.arraycopy(record.entries, 0, record2, 0, idx);
                  System.arraycopy(record.entries, idx + 1, record2, idx, entryCount - idx - 1);
                  record.entries = record2;
                  break;
                }
              }
              if (listData != null) {
                // The position is taken before removal so that the previous entry becomes
                // selected. Removing index 2 selects new index 1, removing index 0 selects the new
                // first entry, and if the entry is not in the list (pos -1) index 0 is chosen.
                int pos = listData.indexOf(dat);
                listData.remove(dat);
                // select previous entry or 1st in list
                node.setValueObject(listData.isEmpty() ? null : listData.get(Math.max(0, pos - 1)));
              }
            }
            catch (final ServiceException ex) {
              XmlDialogs.showError(view.getProject(), "DtError08", StringUtils.joinWithBr(ex.messages));
            }
          }
        }
        node.isEditable();
      }
      else
      if ("MpUp00".equals(command)) {
        moveItem(false);
      }
      else
      if ("MpDown00".equals(command)) {
        moveItem(true);
      }
      else {
        // open selected items in their viewers
        int count, typeCode, r;
        List listData;
        Object dat;
        ListEntry entry;
        // The wait status set here is cleared to the standard text once every selected entry has
        // been handled.
        view.showWaitStatus((DialogWindow)null, Resources.getString("DbOpen00"));
        node.isValid();
        listData = (dat = node.getValue()) instanceof List ? (List)dat : null;
        count = listData == null ? 0 : listData.size();
        for (r = 0; r < count; r++) {
          dat = listData.get(r);
          if (!(dat instanceof ListEntry)) {
            continue;
          }
          entry = (ListEntry)dat;
          // Type codes 1/11 open in the table view, 2/12 in the data view, 3/13 in a manual frame,
          // and 4/14 as a record. Entries with any other code are skipped.
          typeCode = entry.typeCode;
          int objectId = entry.objectId;
          switch (typeCode) {
            case 1:
            case 11:
              {
                DocumentEditPage doc;
                ComponentSet derivedSet = view.getSession();
                doc = derivedSet.tableView;
                // Ids of 1 or less carry no concrete table item. runDialog negates them back: 1
                // shows the whole tree, and an id such as -5 shows the subtree of node 5 of type
                // 1.
                if (objectId <= 1) {
                  try {
                    // create answer dialog for getting the id to open
                    objectId = runDialog(((ProcessTreeView)doc).buildTreeRoot(false), objectId, (byte)1, "DtProCh01");
                  }
                  catch (final ServiceException ex) {
                    XmlDialogs.showError(view.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));                      
                  }
                }
                // The item is opened only when the view does not already match it. Bit 2 of the
                // view flags is passed on as a boolean, since a set bit gives 2, which is greater
                // than 1.
                if (objectId > 1 && !doc.matches(objectId,-1, (doc.getViewFlags() & 2) > 1)) {
                  doc.openItem(objectId,-1, (doc.getViewFlags() & 2) > 1, false, null, false);
                }
              }
              break;
            case 2:
            case 12:
              {
                ComponentSet derivedSet; 
                DocumentEditPage doc = (derivedSet = view.getSession()).dataView;
                MenuTreeNode treeNode;
                // Ids of 0 or less ask the user, and a search dialog over a label-cleared copy of
                // the data tree supplies the id.
                if (objectId <= 0) {
                  try {
                    // create answer dialog for getting the id to open
                    treeNode = doc.getVecData().cloneDeep();
                    treeNode.clearLabels();
                    objectId = runDialog(treeNode, objectId, (byte)6, "DtDocCh00");
                  }
                  catch (final ServiceException ex) {
                    XmlDialogs.showError(view.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));                    
                  }
                }
                // A dialog that was cancelled or failed leaves the id at -1 or unchanged, so the
                // item is opened only for a positive id.
                if (objectId > 0 && !doc.matches(objectId,-1, (doc.getViewFlags() & 2) > 1)) {
                  doc.openItem(objectId,-1, (doc.getViewFlags() & 2) > 1, false, null, false);
                }
              }
              break;
            case 3:
            case 13:
              try {
                if (objectId <= 0) {
                  ComponentSet derivedSet;
                  objectId = runDialog((derivedSet = view.getSession()).linkView.getItems(), objectId, (byte)40, "DtManua01");
                }
                if (objectId > 0) {
                  // Bit 2 of session status code 13 is passed to the manual frame as a flag.
                  ManualFrame.create(objectId, (view.getStrings().getStatusCode(13) & 2) > 0, true, view);
                }
              }
              catch (final ServiceException ex) {
                XmlDialogs.showError(view.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));                
              }
              break;
            case 4:
            case 14:
              if (objectId <= 0) {
                try {
                  ComponentSet derivedSet;
                  objectId = runDialog((derivedSet = view.getSession()).listView.getItems(), objectId, (byte)39, "DtPrMap03");
                }
                catch (final ServiceException ex) {
                  XmlDialogs.showError(view.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));                      
                }
              }
              if (objectId > 0) {
                // The third argument becomes 1 when bit 2 of session status code 0 is set, and 0
                // otherwise.
                view.openRecord(objectId, true,
                        (view.getStrings().getStatusCode(0) & 2) > 0 ? 1 : 0,
                          null, view.getContext2());
              }
              break;
          }
        }
        // Restore standard status bar text
        view.setStatus((DialogWindow)null, "");
      }
    }
  }

  /**
   * Appends a list entry for the item selected in the dialog table to the list of this listener,
   * or selects the existing equal entry.
   * @param node dialog component node containing the table with the selected item
   */
  public final void attach (ComponentNode node) {
    // Both the table lookup and the selection tolerate null and end the method quietly when
    // nothing is selected.
    ComponentNode tableNode = node == null ? null : node.findByKey("_TS000");
    Object selected = tableNode == null ? null : tableNode.getAttributeByKey(AttributeKey.select);
    MenuTreeNode menuNode = selected instanceof MenuTreeNode ? (MenuTreeNode)selected : null;
    if (menuNode != null) {
      // generate new entry and append it
      Session2 session = view.getStrings();
      byte typeId, id;
      int recordId;
      typeId = menuNode.kind;
      id = StringUtils.toByte(tableNode.getAttributeByKey(ParamKey.tableId));
      // Kinds 1, 6, 39 and 40 store the node id negated. For example, kind 6 with id 12 gives -12,
      // which the open command later turns back into a dialog rooted at node 12. Other kinds keep
      // the positive id and open directly.
      if (typeId != 1 && typeId != 6 && typeId != 39 && typeId != 40) {
        recordId = menuNode.id;
      }
      else {
        recordId = -menuNode.id;
      }
      // The new entry takes its type from the table id and the session dialog model's segment
      // count, and uses the node's user object as text, or an empty string.
      ListEntry entry = new ListEntry(id, recordId, -1, session.getDialogModel().segmentCount, StringUtils.toStringOrEmpty(menuNode.getUserObject())),
              entry2;
      try {
        entry.setState(typeId);
        recordId = StringUtils.toInt((session.replaceRecord(88, entry)).data);
        // use the ID returned for the server record
        entry.sortOrder = recordId;
        // look for an equal entry in the selection record
        ServerRecord record = session.getSelection();
        ListEntry record2;
        record2 = null;
        // recordId is reused here as the number of entries in the selection record.
        recordId = record.getEntryCount();
        for (int n = 0; n < recordId; n++) {
          // Duplicates are found through ListEntry.equals, which is evaluated after sortOrder has
          // been set to the server id.
          if (entry.equals(record.entries[n])) {
            record2 = record.entries[n]; // selected node does not need to be added any more
            break;
          }
        }
        if (record2 == null) {
          entry2 = record.putEntry(entry); // the returned entry is removed from the list
          Object dat;
          List listData;
          // The list data is updated in place when it is a List; otherwise the node's values are
          // replaced by a one-element array holding the new entry.
          if ((dat = this.node.getVecData()) instanceof List) {
            listData = (List)dat;
            listData.remove(entry2);
            listData.add(entry);
          }
          else {
            this.node.setValues(new Object[] { entry });
          }
          this.node.setValueObject(entry);
        }
        else {
          // entry exists already
          // the server stored it anew under the id returned, which delete and move need
          record2.sortOrder = entry.sortOrder;
          this.node.setValueObject(record2);
          // The message is shown over the view's parent node while the dialog is closed, and over
          // the dialog node otherwise.
          XmlDialogs.showInformation(node.isClosed() ? view.getProject() : node,
                  "DtInfo00", Resources.getString("DlFavEx00"));
        }
        // Called in both the new-entry and the existing-entry case, like the update after delete
        // and move.
        this.node.isEditable();
      }
      catch (final ServiceException ex) {
        // A server failure adds nothing locally; the error goes to the project or the dialog
        // depending on whether the dialog is closed.
        XmlDialogs.showError(node.isClosed() ? view.getProject() : node,
                "DtError08", StringUtils.joinWithBr(ex.messages));                
      }
    }
  }
  
  public final boolean isModified () {
    // Always reports unmodified; changes are sent to the session straight away instead.
    return false;
  }
  
  public final void release () {
    // Once both references are null, actionPerformed ignores every command.
    view = null;
    node = null;
  }
  
  public final void detach (ComponentNode table) {
    // do nothing
  }

  public final void beginEdit () {
  }

  /**
   * Moves the selected entries one position down or up in the list and swaps each with the
   * next entry of the same type in the selection record.
   */
  private void moveItem (boolean down) {
    int idx, typeCode, recordId, count, index;
    ServerRecord record;
    List listData, values;
    Object item, obj;
    ListEntry entry;
    listData = (obj = node == null ? null : node.getVecData()) instanceof List ? (List)obj : null;
    if (listData != null) {
      node.isValid();
      values = (obj = node.getValue()) instanceof List ? (List)obj : null;
      count = values == null ? 0 : values.size();
      // Moving down walks the selection from its end, and moving up from its start, so
      // neighbouring selected entries do not overtake each other. For example, with entries 2 and
      // 3 selected and moving down, 3 goes to 4 before 2 goes to 3.
      index = down ? -1 : 1;
      for (int k = down ? count - 1 : 0; down ? k >= 0 : k < count; k += index) {
        item = values.get(k);
        idx = listData.indexOf(item);
        // idx becomes the target slot. An entry already at the top when moving up, or at the
        // bottom when moving down, is left alone. An entry missing from the list gives -1, which
        // stays out of range when moving up but becomes 0 when moving down.
        if ((down ? ++idx : --idx) > -1 && idx < listData.size()) {
          // idx - (down ? 1 : -1) is the original slot. For example, moving down from 2 puts list
          // item 3 into slot 2 and then the moved item into slot 3.
          listData.set(idx - (down ? 1 : -1), listData.get(idx));
          listData.set(idx, item);
          record = view.getStrings().getSelection();
          if ((entry = (ListEntry)item) != null) {
            recordId = record.getEntryCount();
            for (int n = 0; n < recordId; n++) {
              // In the record, the entry is swapped with the nearest entry of the same type code
              // in the move direction. When there is none, the record order stays as it was even
              // though the list has moved.
              if (entry.sortOrder == record.entries[n].sortOrder) {
                if (down) {
                  for (idx = n + 1; idx < recordId; idx++) {
                    if ((typeCode = record.entries[idx].typeCode) == entry.typeCode) {
                      record.entries[n] = record.entries[idx];
                      record.entries[idx] = entry;
                      break;
                    }
                  }
                }
                else {
                  for (idx = n - 1; idx >= 0; idx--) {
                    if ((typeCode = record.entries[idx].typeCode) == entry.typeCode) {
                      record.entries[n] = record.entries[idx];
                      record.entries[idx] = entry;
                      break;
                    }
                  }
                }
                break;
              }
            }
          }
          // The root is flagged as changed after each successful move of one entry.
          node.getRoot().setAttributeByKey(ParamKey.changed, Boolean.TRUE);
          node.isEditable(); // update
        }
      }
    }
  }

  /**
   * Shows a search dialog with the given tree node or its child of the given id and type.
   * @return id of the node selected in the dialog, -1 if none
   */
  private int runDialog (MenuTreeNode dat, int id, byte type, String label) {
    MenuTreeNode node, node2;
    ComponentNode dialogNode, tableNode;
    int retVal = -1;

    // Entry ids for dialog-picked kinds are stored negated (see attach), so negating restores the
    // node id to look up.
    id = -id;
    // The whole tree is shown when the restored id is -1 for type 1 or 0 for other types. For
    // example, type 6 with id -7 becomes 7 and shows only node 7 of type 6.
    if (id == (type == 1 ? -1 : 0)) {
      node2 = dat;
    }
    else {
      node2 = dat.findById(id, new byte[] { type });
    }
    // When no node of that id and type is found, an error is shown and -1 is returned, so the
    // caller opens nothing.
    if (node2 == null) {
      XmlDialogs.showError(view.getProject(),
              "DtError00", Resources.getString("DlOpenP01"));
      retVal = -1;
    }
    else {
      // create search dialog
      dialogNode = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
      dialogNode.setKey(label);
      dialogNode.removeChild("DlDescr00");
      tableNode = dialogNode.findByKey("_TS000");
      if (tableNode != null) {
        tableNode.setValueObject(node2);
      }
      // show answer dialog box and remember selection
      if (dialogNode.handleEvent(view.getProject(), null) == 1) {
        // A selected id is returned only when the dialog ends with 1 and the table's selection is
        // a MenuTreeNode; otherwise the result stays -1.
        if (tableNode != null && tableNode.getAttributeByKey(AttributeKey.select) instanceof MenuTreeNode) {
          retVal = (node = (MenuTreeNode)tableNode.getAttributeByKey(AttributeKey.select)).id;
        }
      }
      // destroy dynamically created dialog copy
      dialogNode.destroy();
    }
    return retVal;
  }
}
