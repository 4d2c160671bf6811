/*
 * Drives the key-figure table of a form. It builds table rows from KeyFigureReference objects,
 * reacts to the form's buttons, checkboxes, the Delete key, cell edits and row selection, and
 * opens dialogs for adding key figures, browsing history and entering actual values. The
 * constructor looks up the table once; every handler then works on that table's row vectors, whose
 * column positions are fixed by toRowValues. Changes to the data set ParamKey.changed on the form,
 * and after release() every handler does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class KeyFigureListener implements ActionListener, KeyListener, ListSelectionListener, TableModelListener, ActionHandler2 {
   /**
    * Supplies formatted names, the version, value lists and records; null after release().
    */
   private Session2 dataSource;
   private ComponentNode form;
   /**
    * Table found under "_KF010" in the constructor; when it is null every handler returns without
    * acting.
    */
   private ComponentNode keyFigureList;

   /**
    * Builds one 13-cell table row. The positions are relied on elsewhere: 0 reference, 3 relevance
    * key, 4 target, 5 actual value, 6 actual date, 7 unit, 8 global target, 9 reference version,
    * 10 reference id, 11 deleted-reference flag, 12 deleted flag.
    */
   public static List toRowValues(KeyFigureReference ref, Session2 process) {
      Vector values = new Vector();
      values.add(ref);
      values.add(ref.ims);
      values.add(ref.type);
      // Relevance 1 to 3 becomes a named key "1" to "3", matching the dropdown items offered in
      // the add dialog; any other value becomes an empty-named key "0".
      switch(ref.relevance) {
      case 1:
         values.add(new NamedKey(process.formatName("Relev00"), "1"));
         break;
      case 2:
         values.add(new NamedKey(process.formatName("Relev01"), "2"));
         break;
      case 3:
         values.add(new NamedKey(process.formatName("Relev02"), "3"));
         break;
      default:
         values.add(new NamedKey("", "0"));
      }

      values.add(new Double(ref.targetValue));
      values.add(new Double(ref.actualValue));
      // A stored time of 0 stands for no actual date, so the cell stays empty instead of showing
      // the epoch.
      values.add(ref.actualDate == 0L ? (Object)null : new Date(ref.actualDate));
      values.add(ref.unit);
      values.add(new Double(ref.globalTarget));
      values.add(ExceptionFactory.getInstance().box(ref.referenceVersion));
      values.add(ExceptionFactory.getInstance().box(ref.referenceId));
      // Column 11 is rewritten when a reference is marked deleted or restored and is the column
      // the report filter tests.
      values.add(ref.deletedReference ? Boolean.TRUE : Boolean.FALSE);
      values.add(ref.deleted ? Boolean.TRUE : Boolean.FALSE);
      return values;
   }

   /**
    * Builds a slash-separated list of row indexes from the first free slot up to 4 and stores it
    * on the table. With wasEdited false every row counts as free, giving "0/1/2/3/4"; if rows 0
    * and 1 hold references and row 2 is empty, the result is "2/3/4".
    */
   public static void updateSelectionCode(ComponentNode keyFigureList, boolean wasEdited) {
      Object values = keyFigureList == null ? null : keyFigureList.getVecData();
      if (values instanceof List) {
         List listValues = (List)values;
         char[] code = new char[32];
         int length = 0;
         // Each row flagged as a deleted reference raises the limit by one, so hidden deleted rows
         // do not use up the five slots.
         int max = 5;

         for(int i = 0; i < max; ++i) {
            Object row = wasEdited && i < listValues.size() ? listValues.get(i) : null;
            Object ref = row instanceof List && !((List)row).isEmpty() ? ((List)row).get(0) : null;
            if (ref instanceof KeyFigureReference) {
               KeyFigureReference keyFigure = (KeyFigureReference)ref;
               if (keyFigure.deletedReference) {
                  ++max;
               }
            } else {
               // The first index is a single digit written at position 0; the following indexes
               // are appended as "/n" pairs, never beyond 4.
               ++length;
               code[0] = (char)(i + 48);

               for(int next = i + 1; next < 5; ++next) {
                  code[length++] = '/';
                  code[length++] = (char)(next + 48);
               }
               break;
            }
         }

         // If the loop finds no free row before the limit, length stays 0 and an empty string is
         // stored.
         keyFigureList.setAttribute(PropertyKey.noteDiableRows, new String(code, 0, length));
         keyFigureList.isEditable();
      }

   }

   /**
    * form must not be null, because the table is looked up on it at once.
    */
   public KeyFigureListener(ComponentNode form, Session2 dataSource) {
      this.dataSource = dataSource;
      this.form = form;
      this.keyFigureList = form.findByKey("_KF010");
   }

   public final void release() {
      this.dataSource = null;
      this.form = null;
      this.keyFigureList = null;
   }

   public final void actionPerformed(ActionEvent evt) {
      // A null command, because the listener was released or the table is missing, skips every
      // branch below.
      String command = this.form != null && this.keyFigureList != null && evt != null ? evt.getActionCommand() : null;
      if (command != null) {
         ComponentNode tree;
         if ("DbHisto00".equals(command)) {
            List row = this.getSelectedRow();
            // Column 9 holds the reference version; a row with fewer than 10 cells counts as 0.
            int type = row != null && row.size() >= 10 ? StringUtils.toInt(row.get(9)) : 0;
            ChildList histoValues;
            // Versions below 2 fetch nothing, so count is 0 and no dialog opens; valueChanged
            // enables the history button under the same rule.
            if (type < 2) {
               histoValues = null;
            } else {
               try {
                  String version = this.dataSource.getVersion();
                  // Value list 32 is requested with the current version and the row's reference id
                  // from column 10.
                  histoValues = this.dataSource.getValues(32, new String[]{version, StringUtils.toStringOrEmpty(row.get(10))});
               } catch (ServiceException e) {
                  XmlDialogs.showError(this.form, "DtError00", StringUtils.joinWithBr(e.messages));
                  histoValues = null;
               }
            }

            int count = histoValues == null ? 0 : histoValues.childCount();
            if (count > 0) {
               tree = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
               tree.setKey(command);
               ComponentNode result = tree.findByKey("search");
               // Index 0 is empty and indexes 1 to 3 carry the relevance names, so resolved
               // entries show the same labels as the relevance column.
               String[] names = new String[]{"", this.dataSource.formatName("Relev00"), this.dataSource.formatName("Relev01"), this.dataSource.formatName("Relev02")};
               // The first entry supplies the column headers and classes for the whole history
               // table.
               CatalogEntry entry = (CatalogEntry)histoValues.children[0];
               result.setAttribute(PropertyKey.vecColumnNames, entry.resolveText((String[])null, false));
               result.setAttribute(PropertyKey.columnClass, entry.resolve((String[])null, false));
               // the column classes (dates) apply to tables with a filter model
               result.setAttribute(PropertyKey.filter, "true");
               result.setAttribute(PropertyKey.visibleColumns, "true");
               Vector values = new Vector();

               for(int idx = 0; idx < count; ++idx) {
                  entry = (CatalogEntry)histoValues.children[idx];
                  Object value = entry.resolveObject(names, false);
                  // Entries whose category equals the row's version are preselected; with several
                  // matches the last one stays selected.
                  if (type == entry.category) {
                     result.setValueObject(value);
                  }

                  values.add(value);
               }

               result.setValueOrArray(values);
               tree.setButtonsText("kern/resources/butOk.xml");
               tree.handleEvent(this.form, null);
               // The dialog tree is destroyed once handleEvent returns, whatever the user chose.
               tree.destroy();
            }
         } else if ("_KF100".equals(command)) {
            tree = XmlDialogs.loadFromPath("kern/process/resources/diaAddKeyFigure.xml");
            ComponentNode dropdown = tree.findByKey("_TS000");
            ComponentNode inputField = tree.findByKey("DlValue01");
            ComponentNode opponent = tree.findByKey("DlRelev00");
            if (dropdown != null && inputField != null && opponent != null) {
               // Outside the "_DM000" form the value field is renamed, so the dialog treats it as
               // a different field.
               if (!"_DM000".equals(this.form.getKey())) {
                  inputField.setKey("DlValue04");
               }

               try {
                  Result foundRows = (new KeyFigureDialog()).buildFromModel(this.dataSource, (LockRequest)null);
                  dropdown.setValueObject(foundRows.data);
                  // The lower input limit is -Double.MAX_VALUE, so negative targets are accepted.
                  inputField.setAttribute(PropertyKey.maskMin, String.valueOf(-1.7976931348623157E308));
                  NamedKey[] items = new NamedKey[]{new NamedKey("", "0"), new NamedKey(this.dataSource.formatName("Relev00"), "1"), new NamedKey(this.dataSource.formatName("Relev01"), "2"), new NamedKey(this.dataSource.formatName("Relev02"), "3")};
                  opponent.setValues(items);
                  int result = tree.handleEvent(this.form, null);
                  // Only a result of 1 adds the figure; the selected menu node's id, the relevance
                  // key and the typed target are passed on.
                  if (result == 1) {
                     int id = ((MenuTreeNode)dropdown.getAttributeByKey(AttributeKey.select)).id;
                     int potential = StringUtils.toInt((Object)((NamedKey)opponent.getValue()).getKey());
                     double target = StringUtils.toDouble(inputField.getValue());
                     this.addOrUpdateKeyFigure(id, potential, target, true);
                  }
               } catch (ServiceException e) {
                  XmlDialogs.showError(this.form, "DtError00", StringUtils.joinWithBr(e.messages));
               }
            }

            // Runs even when one of the three dialog fields is missing or the service call failed.
            tree.destroy();
         } else if ("_KF101".equals(command)) {
            try {
               // Deletes or flags the selected row, as the Delete key does; service failures are
               // only logged.
               this.addOrUpdateKeyFigure(-1, 0, 0.0D, false);
            } catch (ServiceException e) {
               Logger2.getInstance().logThrowable(e, 4);
            }
         } else {
            List listValues;
            if ("DbActua00".equals(command)) {
               listValues = this.getSelectedRow();
               // The row must have more than 9 cells, since the reference id is read from index
               // 10.
               if (listValues != null && listValues.size() > 9) {
                  tree = XmlDialogs.loadFromPath("kern/process/resources/diaKeyFigureActual.xml");
                  tree.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(28));
                  ComponentNode label = tree.findByKey("_KA010");
                  String id;
                  if (label != null) {
                     id = Resources.getStringOrDefault("KrKeyFi00", StringUtils.toStringOrEmpty(listValues.get(0)));
                     label.setStringValue(id);
                  }

                  label = tree.findByKey("_KA011");
                  if (label != null) {
                     id = Resources.getString("DlTarge02") + ": " + listValues.get(4);
                     label.setStringValue(id);
                  }

                  label = tree.findByKey("_KA012");
                  if (label != null) {
                     id = Resources.getString("DlEinh00") + ": " + listValues.get(7);
                     label.setStringValue(id);
                  }

                  // The reference id is passed to the dialog and used as the key for value list
                  // 28.
                  id = StringUtils.toStringOrEmpty(listValues.get(10));
                  tree.setAttributeByKey(ParamKey.keyFigureId, id);
                  ComponentNode result = tree.findByKey("_KA001");
                  if (result != null) {
                     ChildList data = null;

                     try {
                        // On a service error the message is shown and the actuals table is filled
                        // with an empty list.
                        data = this.dataSource.getValues(28, new String[]{id});
                     } catch (ServiceException e) {
                        XmlDialogs.showError(this.form, "DtError00", StringUtils.joinWithBr(e.messages));
                     }

                     int count = data == null ? 0 : data.childCount();
                     Vector values = new Vector();

                     for(int idx = 0; idx < count; ++idx) {
                        values.add(((DateValue)data.children[idx]).getValues());
                     }

                     result.setValueOrArray(values);
                  }

                  tree.handleEvent(this.form, null);
                  // After the dialog closes, the last row of the actuals table becomes the current
                  // actual: its first cell goes to column 5 and its second, read as a time, to
                  // column 6.
                  List rows = result == null ? null : (List)result.getVecData();
                  if (rows != null && !rows.isEmpty()) {
                     List row = (List)rows.get(rows.size() - 1);
                     listValues.set(5, new Double(StringUtils.toDouble(row.get(0))));
                     listValues.set(6, new Date(StringUtils.toMillis(row.get(1), true)));
                     this.keyFigureList.isEditable();
                  }

                  tree.destroy();
               }
            } else if (!"DlShowT00".equals(command) && !"DlShowT02".equals(command)) {
               ComponentNode filterCheckbox;
               // Reapplies the report filter only when the "DlShowR00" checkbox exists on the
               // form.
               if ("DlShowR00".equals(command) && (filterCheckbox = this.form.findByKey(command)) != null) {
                  filterCheckbox.isValid();
                  Object[] filter = new Object[12];

                  for(int i = 0; i < 11; ++i) {
                     filter[i] = null;
                  }

                  // A checked box puts an empty string on column 11; an unchecked one puts the
                  // same Condition that updateReportVisibility uses.
                  if (StringUtils.toBoolean(filterCheckbox.getValue())) {
                     filter[11] = "";
                  } else {
                     filter[11] = new Condition((byte)5, Boolean.TRUE, true);
                  }

                  this.keyFigureList.setAttributeByKey(AttributeKey.filterObjects, filter);
                  this.keyFigureList.isEditable();
               }
            } else {
               // The extended switch controls columns 5 and 6, the delta switch column 8; if
               // "DlShowT02" is missing, checkBox stays null and nothing changes.
               ComponentNode checkBox = this.form.findByKey("DlShowT02");
               boolean showExtendedColumns = false;
               if (checkBox != null) {
                  checkBox.isValid();
                  showExtendedColumns = StringUtils.toBoolean(checkBox.getValue());
                  checkBox = this.form.findByKey("DlShowT00");
               }

               if (checkBox != null) {
                  checkBox.isValid();
                  boolean showDeltaColumns = StringUtils.toBoolean(checkBox.getValue());
                  // One flag per row column: 9 is always shown, 10 to 12 are always hidden.
                  boolean[] switches = new boolean[]{true, true, true, true, true, showExtendedColumns, showExtendedColumns, true, showDeltaColumns, true, false, false, false};
                  String widths;
                  if (showDeltaColumns) {
                     // Each width string has one entry per visible column: 10 with both switches
                     // on, 8 with delta only, 9 with extended only, 7 with neither.
                     widths = showExtendedColumns ? "50/50/50/50/50/50/50/50/50/50" : "85/55/69/58/100/45/76/48";
                  } else {
                     widths = showExtendedColumns ? "50/50/50/50/50/50/50/50/50" : "110/75/100/58/100/45/48";
                  }

                  this.keyFigureList.setAttribute(PropertyKey.columnWidths, widths);
                  StringBuffer visible = new StringBuffer(50);
                  // Produces
                  // "true/true/true/true/true/false/false/true/true/true/false/false/false" when
                  // both switches are off.
                  visible.append(switches[0]);

                  for(int idx = 1; idx < switches.length; ++idx) {
                     visible.append('/').append(switches[idx]);
                  }

                  this.keyFigureList.setAttribute(PropertyKey.visibleColumns, visible.toString());
                  this.keyFigureList.isEditable();
               }
            }
         }
      }

   }

   public final void keyPressed(KeyEvent evt) {
   }

   public final void keyReleased(KeyEvent evt) {
      // Delete on a selected row removes or flags it through the same path as the "_KF101" button,
      // then consumes the event.
      if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
         List row = this.getSelectedRow();
         if (row != null) {
            try {
               this.addOrUpdateKeyFigure(-1, 0, 0.0D, false);
            } catch (ServiceException e) {
               Logger2.getInstance().logThrowable(e, 4);
            }

            evt.consume();
         }
      }

   }

   public final void keyTyped(KeyEvent evt) {
   }

   public final void tableChanged(TableModelEvent evt) {
      int col = this.keyFigureList != null && evt != null ? evt.getColumn() : -1;
      Object row;
      Object value;
      // Only edits to the relevance column (3) and the target column (4) are compared with the
      // stored reference.
      if (col != 3 && col != 4) {
         row = null;
      } else {
         row = this.getSelectedRow();
         if (row != null) {
            value = ((List)row).get(0);
            if (value instanceof KeyFigureReference) {
               KeyFigureReference ref = (KeyFigureReference)value;
               Object data = ((List)row).get(col);
               if (col == 4) {
                  double target = StringUtils.toDouble(data);
                  // Targets are compared with a tolerance, so rounding noise does not mark the
                  // form changed; a real change returns at once.
                  if (!StringUtils.isNearlyEqual(target, ref.targetValue)) {
                     this.form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
                     return;
                  }
               }

               // The relevance cell holds a NamedKey whose key is the relevance number as text.
               if (col == 3 && data instanceof NamedKey) {
                  int potential = StringUtils.toInt((Object)((NamedKey)data).getKey());
                  if (potential != ref.relevance) {
                     this.form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
                  }
               }
            }
         }
      }

   }

   /**
    * Events still in an adjusting gesture are ignored, so buttons update once per finished
    * selection.
    */
   public final void valueChanged(ListSelectionEvent evt) {
      if (this.keyFigureList != null && evt != null && !evt.getValueIsAdjusting()) {
         List row = this.getSelectedRow();
         ComponentNode histoButton = this.form.findByKey("DbHisto00");
         ComponentNode addButton = this.form.findByKey("_KF101");
         ComponentNode actualsButton = this.form.findByKey("DbActua00");
         // With no selection the history, remove and actuals buttons are all disabled.
         if (row == null) {
            histoButton.updateEnabled(false);
            addButton.updateEnabled(false);
            actualsButton.updateEnabled(false);
         } else {
            int potential = StringUtils.toInt(row.get(9));
            // History needs a version above 1, remove needs a reference in column 0, actuals need
            // a reference id of 0 or more.
            histoButton.updateEnabled(potential > 1);
            addButton.updateEnabled(row.get(0) != null);
            int referenceId = StringUtils.toInt(row.get(10));
            actualsButton.updateEnabled(referenceId > -1);
         }
      }

   }

   /**
    * The table value may be a list of selected rows; only the first is used, and an empty row
    * counts as no selection.
    */
   private List getSelectedRow() {
      List row = null;
      if (this.keyFigureList != null) {
         this.keyFigureList.isValid();
         if (this.keyFigureList.getValue() instanceof List) {
            row = (List)this.keyFigureList.getValue();
            if (row != null && !row.isEmpty() && row.get(0) instanceof List) {
               row = (List)row.get(0);
            }

            if (row != null && row.isEmpty()) {
               row = null;
            }
         }
      }

      return row;
   }

   /**
    * With add true, inserts or restores the figure with the given id; with add false, deletes or
    * flags the selected row after confirmation. Returns true only when the id was already listed
    * and active, in which case nothing is changed.
    */
   private boolean addOrUpdateKeyFigure(int id, int relevance, double targetValue, boolean add) throws ServiceException {
      boolean updated = false;
      if (this.form != null && this.keyFigureList != null) {
         int idx;
         if (add) {
            List values = (List)this.keyFigureList.getVecData();
            int max = values == null ? 0 : values.size();
            idx = -1;
            // A table without data gets a fresh vector, so the new row has a list to be appended
            // to.
            if (values == null) {
               values = new Vector();
               this.keyFigureList.setValueOrArray(values);
            }

            KeyFigureReference deleted = null;

            // Scans the rows until it finds an empty slot (column 0 null) to reuse, or a row with
            // the same id.
            for(int i = 0; i < max; ++i) {
               if (values.get(i) instanceof List) {
                  Object element = ((List)values.get(i)).get(0);
                  if (element == null) {
                     idx = i;
                     break;
                  }

                  if (element instanceof KeyFigureReference) {
                     deleted = (KeyFigureReference)element;
                     if (deleted.id == id) {
                        // A listed id flagged as deleted is restored only if the user answers with
                        // option 2; any other answer returns without change.
                        if (deleted.deletedReference) {
                           int option = XmlDialogs.askYesNoCancel(this.form, "DtInfo00", Resources.getString("DlKeyFi04"), false);
                           if (option != 2) {
                              return updated;
                           }

                           deleted.deletedReference = false;
                           ((List)values.get(i)).set(11, Boolean.FALSE);
                           this.updateReportVisibility();
                           idx = i;
                           break;
                        }

                        // An active row with the same id is reported and left alone.
                        XmlDialogs.showInformation(this.form, "DtInfo00", Resources.getString("DlKeyFi02"));
                        updated = true;
                        break;
                     }

                     // Cleared for rows with other ids, so after the loop it is non-null only for
                     // a restored row.
                     deleted = null;
                  }
               }
            }

            if (!updated) {
               if (deleted == null) {
                  // A figure not found in the table is loaded as record 32 by its id.
                  deleted = (KeyFigureReference)this.dataSource.getRecord(32, id);
               }

               deleted.relevance = relevance;
               deleted.targetValue = targetValue;
               List value = toRowValues(deleted, this.dataSource);
               // An empty slot found during the scan is overwritten; otherwise the row is
               // appended.
               if (idx >= 0) {
                  values.set(idx, value);
               } else {
                  values.add(value);
               }

               this.keyFigureList.setValueOrArray(values);
               // Recomputes the slot code with edited rows, since a row was just filled.
               updateSelectionCode(this.keyFigureList, true);
               this.form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
            }
         } else {
            List row = this.getSelectedRow();
            if (row != null && row.get(0) != null) {
               idx = XmlDialogs.askYesNoCancel(this.form, "DtInfo00", Resources.getString("DlDelPK00"), false);
               // Option 2 confirms the deletion, as in the restore question above.
               if (idx == 2) {
                  KeyFigureReference ref = (KeyFigureReference)row.get(0);
                  // Rows without a reference id, or any row outside the "_DM000" form, are removed
                  // outright; otherwise the row is kept and flagged in column 11.
                  if (ref.referenceId <= -1 || !"_DM000".equals(this.form.getKey())) {
                     ((List)this.keyFigureList.getVecData()).remove(row);
                     this.keyFigureList.isEditable();
                  } else {
                     ref.deletedReference = true;
                     row.set(11, Boolean.TRUE);
                     // When the hide-deleted filter was not reapplied, isEditable() is called on
                     // the table instead.
                     if (!this.updateReportVisibility()) {
                        this.keyFigureList.isEditable();
                     }
                  }

                  this.form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
               }
            }
         }
      }

      return updated;
   }

   private boolean updateReportVisibility() {
      // Applies the hide-deleted filter only when the "DlShowR00" checkbox exists and is
      // unchecked, and returns whether it did.
      ComponentNode checkBox = this.form == null ? null : this.form.findByKey("DlShowR00");
      boolean result = checkBox != null && !StringUtils.toBoolean(checkBox.getValue());
      if (result) {
         Object[] filter = new Object[12];

         for(int i = 0; i < 11; ++i) {
            filter[i] = null;
         }

         filter[11] = new Condition((byte)5, Boolean.TRUE, true);
         this.keyFigureList.setAttributeByKey(AttributeKey.filterObjects, filter);
         this.keyFigureList.isEditable();
      }

      return result;
   }
}
