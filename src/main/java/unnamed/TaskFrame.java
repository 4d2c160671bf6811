/*
 * Shows the task list in a sortable, filterable table in the upper half of a vertical split pane
 * and opens the selected task as a form in the lower half. A qualifying selection change, a double
 * click, Enter or the open command all go through openSelected, which may take a lock through
 * getSession, fetches the record and hands it to showDetail. hideDetail removes the form and, when
 * asked, releases that lock. Before any step that would drop an edited form, confirmDiscard asks
 * whether to save, discard or cancel, and on cancel reselects the row kept in savedRow. Saved or
 * pushed records come back through updateRow, which rewrites the matching row or appends a new
 * one, and onStop sets the create, open and mail-history commands in both the popup group and the
 * button bar from session status codes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Collator;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public final class TaskFrame extends BaseMenuItem implements OptionsChangeCallback, SelectionCallback, ActionListener, ComponentListener, KeyListener,
                                MouseListener, ListSelectionListener {

  /**
   * Set by getText when the held lock's retry gives a value; onSelect() then closes the form and
   * clears it.
   */
  private boolean editing = false;
  /**
   * True only while confirmDiscard restores the old row, so valueChanged ignores the selection
   * event that this restore fires.
   */
  private boolean suppressSelection = false;
  /**
   * Row selected when a form was last opened from a selection change; confirmDiscard reselects it
   * on cancel. Starts at -1.
   */
  private int savedRow = -1;

  private JSplitPane splitPane;
  private TooltipTable table;
  /**
   * Holds the popup menu so onStop can enable or show its entries by key; cleared and dropped in
   * release.
   */
  private ComponentRegistry commandGroup = new ComponentRegistry();
  private ComponentNode buttonPanel;
  /**
   * Form in the lower split pane; passed back to buildMeasureMask on the next open and carries the
   * changed attribute that isDetailOpen reads.
   */
  private ComponentNode detailPanel = null;
  private ComponentNode taskPopup;
  /**
   * Lock session taken when a task is opened for editing, null for read-only forms; released by
   * hideDetail(true), by release, or when another user already holds the task.
   */
  private LockRequest currentEdit = null;
  

  /**
   * initialisiert einen TaskManager
   * @param owner der ViewContext
   */
  public TaskFrame(AppContext owner) {
    super(Resources.getString("DlMass02"), owner);

    // Loaded once and registered so onStop can switch its entries; showPopup loads its own copy
    // for each right click.
    taskPopup = XmlDialogs.loadFromPath("kern/process/resources/menus/popTask.xml");
    taskPopup.setClassName("Menu");
    commandGroup.register(taskPopup);

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setBorder(null);

    // Model column positions are fixed: 1 holds the FileEntry whose code identifies the task, 4
    // the date, 5 the boxed mode, 7 the NamedKey; updateRow, openSelected and the mail command
    // read and write these by index.
    Vector columns = new Vector();
    columns.add(Resources.getString("KrOrigi00"));
    columns.add(Resources.getString("DlSubje01"));
    columns.add(Resources.getString("DlTask00"));
    columns.add(Resources.getString("DlPers01"));
    columns.add(Resources.getString("DlCDate01"));
    columns.add(Resources.getString("DlPrior00"));
    columns.add(Resources.getString("DlRespo01"));
    columns.add(Resources.getString("DlState00"));
    List rows = loadRows();
    // loadRows builds a Vector, which this cast relies on.
    table = new TooltipTable(new FilterTableModel((Vector)rows, columns));
    table.setColumnClasses(new Class[]{String.class, FileEntry.class, String.class, 
                                       String.class, Date.class, Integer.class, String.class, NamedKey.selfClass});
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    new TableSearch(new SearchResultHandler(new UnsupportedDecoratorDialog(table.getParent()), false, null, null), table);
    // The flag array has one entry per column and is true only for columns 5 and 7.
    new FilterTableHeader(table, new boolean[]{false, false, false, false, false, true, false, true});
    // Column order must stay fixed, because getValueAt and setValueAt here use view column indices
    // such as 1 and 7.
    table.getTableHeader().setReorderingAllowed(false);
    
    TableSorter sorter = new TableSorter(table, columns, -1, false, false);
    // Strings are compared with the locale's Collator instead of by character codes.
    sorter.defaultComparator = Collator.getInstance();

    table.addKeyListener(this);
    table.addMouseListener(this);
    // Both row and column selection models report to valueChanged, which drops column events while
    // the table itself is changing selection.
    table.getSelectionModel().addListSelectionListener(this);
    table.getColumnModel().getSelectionModel().addListSelectionListener(this);
    table.richTooltips = true;
    table.setBackground(Color.white);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.addComponentListener(this);
    // Viewport and header follow the owner's flag; execute applies the same choice again later.
    scrollPane.getViewport().setBackground(isOwnerFlagged()? UiTheme.colorPanel : Color.white);
    if (isOwnerFlagged()) {
      table.getTableHeader().setDefaultRenderer(new ColorCellRenderer());
    }
    super.swapFocus(splitPane.getLeftComponent(), scrollPane);
    splitPane.setLeftComponent(scrollPane);
    super.setComponentText(splitPane, BorderLayout.CENTER);
    
    buttonPanel = XmlDialogs.loadFromPath("kern/process/resources/comTaskFrameButtons.xml");
    // Button clicks arrive in actionPerformed.
    buttonPanel.setAttributeByKey(ParamKey.actionListener, this);
    super.setNodeText(buttonPanel, BorderLayout.SOUTH);
    super.packWindow();
  }

  /**
   * With newRow false it first searches the visible rows, then, if a filter hides some rows, the
   * raw model rows, for a FileEntry whose code equals record.kind; only when neither finds one
   * does it call itself with newRow true to append a full row. Null records are ignored.
   */
  private void updateRow(Record record, boolean newRow) {
    if (record == null) return;
    // Tooltip text is title, alias and tag joined without separator; it fills column 6 and is
    // stored in the FileEntry.
    String tooltip = new StringBuffer().append(StringUtils.toStringOrEmpty(record.title))
                                       .append(StringUtils.toStringOrEmpty(record.alias))
                                       .append(StringUtils.toStringOrEmpty(record.tag)).toString();

    // Looked up once from the weight and whether category is non-zero, and used for column 7 in
    // every branch.
    String measureText = super.getOwnerData().getText(record.weight, record.category != 0);
    if (!newRow) {
      boolean found = false;
      int sourceId = record.kind;
      for (int i = 0; i < table.getRowCount(); i++) {
        FileEntry file = (FileEntry)table.getValueAt(i, 1);
        // Reassigned on each row, so after the loop it is true only if a match caused the break.
        found = file.code == sourceId;
        if (found) {
          table.setValueAt(record.displayText, i, 2);
          table.setValueAt(record.iconName, i, 3);
          long stamp = record.size;
          // A zero size leaves the date cell empty instead of showing the epoch date.
          table.setValueAt(stamp == 0 ? null : new Date(stamp), i, 4);
          table.setValueAt(ExceptionFactory.getInstance().box((int)record.mode), i, 5);
          table.setValueAt(tooltip, i, 6);
          String weight = String.valueOf(record.weight);
          table.setValueAt(new NamedKey(weight, weight, measureText), i, 7);
          // The updated row becomes the selection, which can fire valueChanged.
          table.getSelectionModel().setSelectionInterval(i, i);
          break;
        }
      }
      // This pass runs only when the filter model holds more rows than the table shows, so a task
      // hidden by the filter is updated instead of being added twice.
      if (!found && table.getModel() instanceof FilterTableModel && ((FilterTableModel)table.getModel()).getRawRowCount() != table.getRowCount()) {
        List rows = ((FilterTableModel)table.getModel()).getDataVector();
        for (int i = 0, rowCount = rows == null ? 0 : rows.size(); i < rowCount; i++) {
          List row = (List)rows.get(i);
          FileEntry file = (FileEntry)row.get(1);
          // The assignment inside the condition keeps found true when the loop breaks.
          if (found = file.code == sourceId) {
            row.set(2, record.displayText);
            row.set(3, record.iconName);
            long stamp = record.size;
            row.set(4, stamp == 0 ? null : new Date(stamp));
            row.set(5, ExceptionFactory.getInstance().box((int)record.mode));
            row.set(6, tooltip);
            String weight = String.valueOf(record.weight);
            row.set(7, new NamedKey(weight, weight, measureText));
            break;
          }
        }
      }
      if (!found) {
        updateRow(record, true);
      }
    } else {
      Vector row = new Vector();
      String category;
      // Categories 1 and 2 share one label, 4 and any other value get an empty string; loadRows
      // passes the same labels in the same order, indexed by category.
      switch (record.category) {
        case 0: {
          category = Resources.getString("DlAudit07");
          break;
        }
        case 1:
        case 2: {
          category = Resources.getString("KrSkill00");
          break;
        }
        case 3: {
          category = Resources.getString("KrTitle00");
          break;
        }
        case 5: {
          category = Resources.getString("DlDokum01");
          break;
        }
        default: {
          category = "";
          break;
        }
      }
      row.add(category);
      // Column 1 keeps the record's data, including the code that later lookups match against.
      row.add(new FileEntry(record.kind, record.slot, record.category, record.fontName, record.extraText,
                            record.label, (short)record.mode, record.style, tooltip,
                            record.size, record.weight, measureText));
      row.add(record.displayText);
      row.add(record.iconName);
      row.add(record.size == 0 ? null : new Date(record.size));
      row.add(ExceptionFactory.getInstance().box((int)record.mode));
      row.add(tooltip);
      row.add(new NamedKey(String.valueOf(record.weight), String.valueOf(record.weight), measureText));
      // With any other model type the new row is dropped and only logged.
      if (table.getModel() instanceof DefaultTableModel) {
        ((DefaultTableModel)table.getModel()).addRow(row);
      } else {
        Logger2.getInstance().logMessage("No DefaultTableModel to add a row!", 4);
      }
    }
  }


  /**
   * wenn eine Teildaten ankommen, so werden diese in das Dokument eingesetzt.
   * @param data die zu übergebenden Daten
   * @param what dieses Flag zeigt die Datenart
   */
  public final void onSelect(Persistable data, int what) {
    // Only Record data is handled; any other Persistable is ignored.
    if (data instanceof Record) {
      Record element = (Record)data;
      // The matching row is updated, or the task is added when it has none: an assigned task is
      // announced as new (2) even when its row is shown already.
      updateRow(element, false);
    }
  }


  /**
   * Handles commands actionPerformed does not take itself: creating a task, showing mail history,
   * opening the selected row with a lock, and reloading the table. Any other string is ignored.
   */
  public final void handleUnknownCommand(String command) {
    if ("DbCreat02".equals(command)) {
      try {
        // A fresh record with -1 ids and type 4 is prefilled with weight 30, the matching text and
        // the current user name, then handed as a mask to handleEvent with the project and
        // destroyed afterwards.
        Record measure = new Record(-1, -1, (byte)4);
        measure.weight = 30;
        measure.hint = super.getOwnerData().getText(30, true);
        measure.color = super.getOwnerData().getUserName();
        ComponentNode newTask = MaskForms.buildMeasureMask(null, measure, true, null, true, owner, false);
        newTask.setKey(command);
        newTask.handleEvent(host.getProject(), null);
        newTask.destroy();
      } catch (ServiceException se) {
        XmlDialogs.showError(host.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
      }
    } else if ("_mail".equals(command)) {
      int key = -1;
      // A status code 15 of zero only logs; otherwise the code comes from column 1 of the selected
      // row, and key stays -1 when nothing is selected, so nothing is shown.
      if (super.getOwnerData().getStatusCode(15) == 0) {
        Logger2.getInstance().logMessage("no rights for viewing the mail-history", 4);
      } else if (table.getSelectedRow() != -1) {
        FileEntry entry = (FileEntry)table.getValueAt(table.getSelectedRow(), 1);
        key = entry.code;
      }
      if (key > -1) {
        Session2 db = super.getOwnerData();
        try {
          ChildList children;
          // The history opens only when the lookup returns children; a null or empty result shows
          // an information dialog instead.
          if ((children = db.getRow(key, 46)) != null && children.childCount() != 0) {
            owner.addElement("M2MaHis00", children, null, ValueType.KIND_G, false, null);
          } else {
            XmlDialogs.showInformation(host.getProject(), "DtMailH00", Resources.getString("DlMailH00"));
          }
        } catch (ServiceException se) {
          XmlDialogs.showError(host.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
        }
      }
    } else if ("DbOpenT00".equals(command)) {
      openSelected(true);
    } else if ("_actualize".equals(command)) {
      // The data vector is refilled in place from loadRows; changing it directly fires no model
      // event, so the following calls lay out and redraw the table.
      if (table.getModel() instanceof DefaultTableModel) {
        List tableData = ((DefaultTableModel)table.getModel()).getDataVector();
        tableData.clear();
        tableData.addAll(loadRows());
        table.doLayout();
        table.addNotify();
        table.repaint();
      } else {
        Logger2.getInstance().logMessage("No DefaultTableModel to change table data!", 4);
      }
    }
  }


  /**
   * diese Methode versucht, das Fenster zu beenden.
   * @return true gdw. das Fenster beendet werden darf
   */
  public final boolean tryClose() {
    // An edited form must first be saved or discarded; cancel keeps the window open.
    if (isDetailOpen() && !confirmDiscard()) {
      return false;
    }
    return super.tryClose();
  }


  /**
   * beendet den Dokumentendialog, gibt belegte Ressourcen frei,
   * sorgt für freigabe dort eventuell gepeicherter Rechte
   */
  public final void release() {
    // Runs first, while table and splitPane are still set, since it uses both and releases the
    // lock.
    hideDetail(true);
    splitPane = null;
    table = null;
    if (buttonPanel != null) {
      buttonPanel.destroy();
      buttonPanel = null;
    }
    if (detailPanel != null) {
      detailPanel.destroy();
      detailPanel = null;
    }
    if (taskPopup != null) {
      // The popup's component is removed from the document handler before its node is destroyed.
      host.getDocumentHandler().removeComponent(taskPopup.getComponent2());
      taskPopup.destroy();
      taskPopup = null;
    }
    if (commandGroup != null) {
      commandGroup.clear();
      commandGroup = null;
    }
    if (currentEdit != null) {
      currentEdit.release();
      currentEdit = null;
    }
    super.release();
  }


  public final String getHelpId() {
    return "TaskFrame";
  }


  /**
   * liefert das Menu, welches der Menühandler im Menübereich anzeigt
   * @param state aktueller Handler-Status
   * @return das Kontextmenü
   */
  public final ComponentNode getChild(int state) {
    // The same popup is returned for every state.
    return taskPopup;
  }
  

  /**
   * liefert Information über den Handlerzustand
   * @return derzeit immer 1
   */
  public final int getState() {
    return 1;
  }
  

  /**
   * Ermittelt, ob das geöffnete Formular ungespeicherte Änderungen hat
   * @return true gdw. ein Formular geöffnet und geändert ist
   */
  public final boolean isDetailOpen() {
    // True only when a form is shown and its changed attribute converts to true, so an open but
    // unedited form gives false.
    return splitPane.getRightComponent() != null && detailPanel != null
           && StringUtils.toBoolean(detailPanel.getAttributeByKey(ParamKey.changed));
  }
  

  /**
   * Recomputes command states: create needs bit 2 of status code 17, open needs a selected row,
   * and mail history is visible only when confirm(false, false) passes and status code 15 is
   * positive, enabled only if a row is also selected.
   */
  public final void onStop() {
    super.onStop();
    Session2 db = super.getOwnerData();
    int access = db.getStatusCode(17);
    // Tests bit 2, e.g. access 6 gives true and access 4 false.
    boolean create = (access & 2) > 0;
    boolean mail = db.confirm(false, false) && db.getStatusCode(15) > 0;
    boolean open = table.getSelectedRow() > -1;
    // Both targets are checked for null because release clears them.
    if (commandGroup != null) {
      commandGroup.setEnabled2("DbCreat02", create);
      commandGroup.setEnabled2("DbOpenT00", open);
      commandGroup.setEnabledVisible("M2MaHis00", open && mail, mail);
    }
    if (buttonPanel != null) {
      buttonPanel.setChildActive("DbCreat02", create);
      buttonPanel.setChildActive("DbOpenT00", open);
      buttonPanel.setChildFlags("M2MaHis00", open && mail, mail);
    }
  }

  /**
   * passt die Teilerposition an die Höhe des geöffneten Formulars an.
   */
  protected final void onResize(int width, int height) {
    // The form keeps its height and the table gets the rest: height 600, form 200 and divider 10
    // put the divider at 389, never below 50. With no form taskHeight stays -1 and nothing moves;
    // a form not yet laid out (height 0) uses its preferred height.
    Component taskPanel = splitPane.getRightComponent();
    int taskHeight = taskPanel == null ? -1 : taskPanel.getHeight();
    if (taskHeight == 0) {
      taskHeight = taskPanel.getPreferredSize().height;
    }
    if (taskHeight > -1) {
      splitPane.setDividerLocation(Math.max(50, height - taskHeight - splitPane.getDividerSize() - 1));
    }
  }

  /**
   * Splitpane und Buttonleiste werden wieder eingefügt.
   */
  public final void recreateWindow() {
    // After the base rebuilds the window, the split pane and buttons are placed again in center
    // and south unless release has already cleared them.
    super.recreateWindow();
    if (splitPane != null) {
      super.setComponentText(splitPane, BorderLayout.CENTER);
    }
    if (buttonPanel != null) {
      super.setNodeText(buttonPanel, BorderLayout.SOUTH);
    }
    super.setBackgroundColor(isOwnerFlagged() ? UiTheme.colorPanel : Color.white);
    super.packWindow();
  }


  ////////
  // Listeners
  ////////


  /**
   * Bearbeitung der Menü- und Buttonklicks
   * @param e das ActionEvent, welches ausgelöst wurde
   */
  public final void actionPerformed(ActionEvent e) {
    String command = e == null ? null : e.getActionCommand();
    if (command != null) {
      // End and OK only close a shown form; with no form they fall through to
      // handleUnknownCommand, which ignores them.
      if (("DlEnd00".equals(command) || "DbOk00".equals(command)) && splitPane.getRightComponent() != null) {
        hideDetail(true);
      } else if ("DbAssig00".equals(command) || "DbContr00".equals(command) || "DbRefus00".equals(command) || "DbConfi00".equals(command) || "M2Save00".equals(command)) {
        // These five commands save the form through submitAction and then show it again from the
        // saved record.
        submitAction(command, true);
      } else {
        handleUnknownCommand(command);
      }
    }
  }


  /**
   * abfrangen der Returntasten
   * @param e das KeyEvent
   */
  public final void keyPressed(KeyEvent e) {
    // Consuming Enter on press keeps the table's own Enter binding, which moves the selection
    // down, from running; keyReleased opens the row instead.
    if (e != null && e.getKeyCode() == KeyEvent.VK_ENTER) {
      e.consume();
    }
  }


  /**
   * Abarbeitung der Tastendrücke, derzeit nur Kontextmenü und Return
   * @param e die auszuführende Aktion
   */
  public final void keyReleased(KeyEvent e) {
    // A key accepted by isAltCharKey opens the popup at the selected cell's top-left corner;
    // otherwise Enter opens the selected row, with a lock unless Shift is held.
    if (e != null && e.getSource() == table && table.hasFocus()
        && PlatformHooks.getInstance().isAltCharKey(e)) {
      if (table.getSelectedRow() > -1 && table.getSelectedColumn() > -1) {
        e.consume();
        Rectangle visibleRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), false);
        showPopup(visibleRect.x, visibleRect.y);
      }
    } else if (e != null && e.getKeyCode() == KeyEvent.VK_ENTER) {
      openSelected(!e.isShiftDown());
      e.consume();
    }
  }


  public final void keyTyped(KeyEvent e) {
  }
  

  /**
   * Bearbeitung eines MouseClicks. Ein Doppelklick öffnet den ausgewählten Eintrag.
   * @param e das MouseEvent
   */
  public final void mouseClicked(MouseEvent e) {
    // Without Shift the row opens with a lock; with Shift it opens read-only.
    if (e.getClickCount() == 2 && e.getSource() == table) {
      openSelected(!e.isShiftDown());
    }
  }


  public final void mouseEntered(MouseEvent e) {
  }


  public final void mouseExited(MouseEvent e) {
  }


  /**
   * Bearbeitung eines MousePresseds. Bei einem Rechtsklick wird die Zelle
   * ausgewählt und das Kontextmenü angezeigt.
   * @param e das MouseEvent
   */
  public final void mousePressed(MouseEvent e) {
    // The modifiers must equal BUTTON3_MASK exactly, so a right click with a modifier key held
    // does nothing.
    if (e.getSource() == table && e.getModifiers() == InputEvent.BUTTON3_MASK) {
      int clickColumn = table.columnAtPoint(e.getPoint());
      int clickRow = table.rowAtPoint(e.getPoint());
      if (clickColumn > -1 && clickRow > -1) {
        boolean selected = true;
        // Column and then row selection move to the clicked cell, each checked again afterwards,
        // because confirmDiscard can revert a row change on cancel; in that case no popup is
        // shown.
        if (table.getSelectedColumn() != clickColumn) {
          table.getColumnModel().getSelectionModel().setSelectionInterval(clickColumn, clickColumn);
          selected = table.getSelectedColumn() == clickColumn;
        }
        if (selected && table.getSelectedRow() != clickRow) {
          table.getSelectionModel().setSelectionInterval(clickRow, clickRow);
          selected = table.getSelectedRow() == clickRow;
        }
        if (selected) {
          showPopup(e.getX(), e.getY());
        }
      }
    }
  }

  public final void mouseReleased(MouseEvent e) {
  }
  

  public final void execute() {
    // The changed attribute is cleared and then written back with the value it had.
    if (splitPane.getRightComponent() != null) { // Formular geöffnet
      boolean change = isDetailOpen();
      if (detailPanel != null) {
        detailPanel.setAttributeByKey(ParamKey.changed, null);
        detailPanel.setAttributeByKey(ParamKey.changed, change ? Boolean.TRUE : Boolean.FALSE);
      }
    }
    // Viewport and header colours are applied again from the owner flag, as in the constructor.
    if (splitPane.getLeftComponent() instanceof JScrollPane) {
      ((JScrollPane)splitPane.getLeftComponent()).getViewport().setBackground(isOwnerFlagged()? UiTheme.colorPanel : Color.white);
    }
    table.getTableHeader().setDefaultRenderer(isOwnerFlagged()? new ColorCellRenderer() : new JTableHeader().getDefaultRenderer());
  }


  /**
   * Anzeige der Details bei Auswahlwechsel der Tabelle
   * @param e das aktuelle Event
   */
  public final void valueChanged(ListSelectionEvent e) {
    // Skipped while confirmDiscard restores the row, and for column events while the table itself
    // is changing selection.
    if (!suppressSelection
        && (!table.changingSelection
            || e.getSource() == table.getSelectionModel())) {
      // True when no form is shown, the form has no edits, or the user saved or discarded them; on
      // cancel the old row is reselected and only onStop runs.
      boolean unchanged = splitPane.getRightComponent() == null || !isDetailOpen() || confirmDiscard();
      if ((splitPane.getRightComponent() != null) && unchanged) {
        hideDetail(true);
      }
      // Opening depends on the template bar's open mode, asked with true when bit 2 of status code
      // 17 is not set; the row then opens without a lock and focus returns to the table.
      if (unchanged && owner.focusTemplateBar().getOpenMode((super.getOwnerData().getStatusCode(17) & 2) == 0)) {
        savedRow = table.getSelectedRow();
        openSelected(false);
        table.requestFocus();
      }
      onStop();
    }
  }

  /**
   * Anzeigen des Elements im unteren Bereich.
   * @param content das zu öffnende Element
   * @param editable ob das Element bearbeitet werden darf
   */
  private void showDetail(Record content, boolean editable) {
    // An edited form must be confirmed away first; cancel keeps the current form.
    if ((splitPane.getRightComponent() != null) && isDetailOpen() && !confirmDiscard()) {
      return;
    }
    if (splitPane.getRightComponent() != null) {
      // Keeps currentEdit, so a saved task shown again by submitAction stays locked.
      hideDetail(false);
    }
    try {
      // The previous detailPanel is passed back in, together with this frame.
      detailPanel = MaskForms.buildMeasureMask(detailPanel, content, editable, this, false, owner, false);
      Component newContent = detailPanel.getComponent2();
      super.swapFocus(splitPane.getRightComponent(), newContent);
      splitPane.setRightComponent(newContent);
      splitPane.setDividerSize(10);
      // The form gets its preferred height: pane 600, form 250 and divider 10 put the divider at
      // 339.
      splitPane.setDividerLocation(splitPane.getHeight() - newContent.getPreferredSize().height - splitPane.getDividerSize() - 1);
    } catch (ServiceException se) {
      XmlDialogs.showError(host.getProject(), "DtError00", StringUtils.joinWithBr(se.messages));
    }
  }



  /**
   * With lock, an edited form must be handled first, hideDetail(true) frees the old lock and a new
   * session is taken. A non-null user in the response means someone else holds the task: a warning
   * shows, the lock is released and the form opens read-only.
   */
  private void openSelected(boolean lock) {
    if (table.getSelectedRow() == -1) {
      return;
    }
    try {
      if (lock) {
        if (isDetailOpen() && !confirmDiscard()) {
          return;
        }
        hideDetail(true);
        currentEdit = super.getOwnerData().getSession();
      }
      FileEntry entry = (FileEntry)table.getValueAt(table.getSelectedRow(), 1);
      Result response = super.getOwnerData().update(46, entry.code, currentEdit);
      String user = response.user;
      boolean naked = user != null;
      if (response.data instanceof Record) {
        if (naked) {
          XmlDialogs.showWarning(host.getProject(), "DtInfo00", Resources.getStringOrDefault("DlLockM00", user));
          if (currentEdit != null) {
            currentEdit.release();
          }
          currentEdit = null;
        }
        showDetail((Record)response.data, lock && !naked);
      } else {
        XmlDialogs.showError(host.getProject(), "DtError09", super.getOwnerData().format(response.data));
      }
    } catch (ServiceException se) {
      XmlDialogs.showError(host.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
    }
  }


  /**
   * Fetches the task children with getItem(46, false), then calls setValues(46, null, false), and
   * turns each FileEntry child into a row with buildRow and category labels indexed by category. A
   * ServiceException shows an error and the list is returned with whatever rows were added.
   */
  private List loadRows() {
    List tableData = new Vector();
    try {
      ChildList matches = super.getOwnerData().getItem(46, false);
      super.getOwnerData().setValues(46, null, false);
      int itemCount = matches == null ? 0 : matches.childCount();
      // Index 4 is blank, matching the category switch in updateRow.
      String[] headers = new String[]{Resources.getString("DlAudit07"), Resources.getString("KrSkill00"),
                                      Resources.getString("KrSkill00"), Resources.getString("KrTitle00"),
                                      "", Resources.getString("DlDokum01")};
      for (int i = 0; i < itemCount; i++) {
        tableData.add(((FileEntry)matches.children[i]).buildRow(headers));
      }
    } catch (ServiceException se) {
      XmlDialogs.showError(host.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
    }
    return tableData;
  }
  
  
  /**
   * A fresh popup is loaded for each request; mail history is removed unless confirm passes and
   * status 15 is non-zero, and the open entry unless bit 2 of status code 16 is set. Without a
   * selected row nothing is shown.
   */
  private void showPopup(int clickX, int clickY) {
    if (table.getSelectedRow() > -1) {
      Session2 db = super.getOwnerData();
      ComponentNode popup = XmlDialogs.loadFromPath("kern/process/resources/menus/popTask.xml");
      if (!db.confirm(false, false) || db.getStatusCode(15) == 0) {
        popup.removeChild("M2MaHis00");
      }
      if ((db.getStatusCode(16) & 2) == 0) {
        popup.removeChild("DbOpenT00");
      }
      popup.placeAt(table, clickX, clickY);
    }
  }


  /**
   * Stores the form under the given command (null when called from confirmDiscard); a returned
   * record updates its row and, if build is true, is shown again as an editable form. Parse and
   * service errors show different error dialogs and leave the form as it is.
   */
  private void submitAction(String command, boolean build) {
    try {
      Record content = MaskForms.saveMeasure(detailPanel, host.getProject(), command, owner);
      if (content != null) {
        updateRow(content, false);
      }
      if (build && content != null) {
        showDetail(content, true);
      }
    } catch (ParseException pe) {
      XmlDialogs.showError(host.getProject(), "DtError05", pe.getMessage());
    } catch (ServiceException se) {
      XmlDialogs.showError(host.getProject(), "DtError08", StringUtils.joinWithBr(se.messages));
    }
  }


  private boolean confirmDiscard() {
    boolean okay;
    // Answer 2 saves and succeeds only if the form is no longer changed afterwards; 3 discards by
    // clearing the changed flag; any other answer reselects savedRow under suppressSelection and
    // returns false.
    switch (XmlDialogs.askYesNoCancel(host.getProject(), "DtInfo00", Resources.getString("DlSaveC05"), true)) {
      case 2: {
        submitAction(null, false);
        okay = !isDetailOpen();
        if (okay && detailPanel != null) {
          detailPanel.setAttributeByKey(ParamKey.changed, null);
        }
        break;
      }
      case 3: {
        okay = true;
        if (detailPanel != null) {
          detailPanel.setAttributeByKey(ParamKey.changed, null);
        }
        break;
      }
      default: {
        suppressSelection = true;
        table.getSelectionModel().setSelectionInterval(savedRow, savedRow);
        suppressSelection = false;
        okay = false;
        break;
      }
    }
    return okay;
  }


  /**
   * freeLocks false keeps currentEdit for a form that is about to be replaced.
   */
  private void hideDetail(boolean freeLocks) {
    if (freeLocks && currentEdit != null) {
      currentEdit.release();
      currentEdit = null;
    }
    table.requestFocus();
    super.swapFocus(splitPane.getRightComponent(), null);
    splitPane.setRightComponent(null);
    // Divider size 0 hides the divider while no form is shown; showDetail sets it back to 10.
    splitPane.setDividerSize(0);
  }


  public final void onDataChanged(Object data) {
    super.onDataChanged(data);
    // table is null after release, hence the check.
    if (table != null) {
      table.requestFocus();
    }
  }

  /////////////
  // Listener
  /////////////

  /**
   * Komponente versteckt.
   * @param e das ComponentEvent
   */
  public final void componentHidden(ComponentEvent e) {
  }

  /**
   * Komponente bewegt.
   * @param e das ComponentEvent
   */
  public final void componentMoved(ComponentEvent e) {
  }

  /**
   * Komponente in der Größe geändert.
   * @param e das ComponentEvent
   */
  public final void componentResized(ComponentEvent e) {
    // When the scroll pane is resized, the selected cell is scrolled back into view.
    if (e != null && e.getSource() instanceof JScrollPane && table != null && table.getSelectedRow() != -1 && table.getSelectedColumn() != -1) {
      table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true));
    }
  }

  /**
   * Komponente angezeigt.
   * @param e das ComponentEvent
   */
  public final void componentShown(ComponentEvent e) {
  }


  //////////
  // Implementation des Callback für den Task-Manager
  //////////

  public final void onSelect() {
    // Closes the form and frees the lock only if getText returned a retry value earlier; editing
    // is reset in every case.
    if (editing) {
      hideDetail(true);
    }
    editing = false;
  }

  public final String getText() {
    // Without a held lock there is nothing to retry and null is returned; a non-null value sets
    // editing so the next onSelect() closes the form.
    String value = currentEdit == null ? null : currentEdit.retry();
    if (value != null) {
      editing = true;
    }
    return value;
  }
}
