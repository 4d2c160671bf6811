/*
 * Shows one window with three switchable views of the session's records: a nine-column table of
 * type 46 rows (mode 0), an eleven-column table of type 39 rows (mode 1) and a 14-month calendar
 * grid of type 39 entries (mode 2). A detail form sits in the right or bottom half of a split pane
 * next to the view. Table selections, Enter, double clicks and commands from the menus, toolbar
 * and form all flow into openAudit, openMeasure and the command handlers, which fetch a record
 * through the session, optionally under the lock kept in editLock, and hand it to showAuditDetail
 * or showMeasureDetail. A non-null right split component means a detail is shown, and any step
 * that replaces it first calls confirmDiscard when isEnabled2 reports changed form data. Saves and
 * status changes write back through the session and then patch the matching row or calendar cell
 * via updateAuditRow or updateMeasureRow, and obtain reuses an open window where one exists.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.io.IOException;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class AuditPanel extends BaseMenuItem implements OptionsChangeCallback, PairPredicate, SelectionCallback, ActionListener, ComponentListener, KeyListener, MouseListener, ListSelectionListener {

  /**
   * Set by getText when the edit lock's retry reports a holder; the next call of the no-argument
   * onSelect then closes the detail and its lock, and that call always resets this flag.
   */
  private boolean pendingChange = false;

  /**
   * True while this class moves the table selection itself (selectRecord, confirmDiscard), so
   * valueChanged ignores those events and neither reopens a record nor prompts again.
   */
  private boolean suppressEvents = false;

  /**
   * Active view: 0 is the nine-column table, 1 the eleven-column table, any other value the
   * calendar. The constructor sets it before building, setMode only after the new view has been
   * built.
   */
  private byte mode;

  /**
   * Multi-row calendar header; it exists only after buildCalendar and is used by the DlYear00
   * command to relabel the three year bands.
   */
  private TableHeaderRenderer calendarHeader = null;

  /**
   * lockedId is the record id held by editLock, or -1; selectedColumn and selectedRowIndex keep
   * the last accepted selection so confirmDiscard can restore it on Cancel; year is the centre
   * year of the calendar, starting at the current year of the default calendar.
   */
  private int lockedId = -1, selectedColumn = -1, selectedRowIndex = -1, year = Calendar.getInstance()
      .get(Calendar.YEAR);

  /**
   * Registry of the menu-bar components through which items are enabled, shown and marked; cleared
   * and refilled by onStart, emptied and dropped in release.
   */
  private ComponentRegistry menuState = new ComponentRegistry();

  /**
   * Lock taken from the session for the record in the detail. closeDetail(true) hands it back, by
   * requestCancel when lockedId is linked under type 45, otherwise by release.
   */
  private LockRequest editLock = null;

  /**
   * Form node currently shown on the split pane's right side, or the last one built; its changed,
   * change and object attributes drive the dirty check and the updates in updateAuditRow.
   */
  private ComponentNode detailView = null;

  /**
   * The two menus loaded by loadMenus; getChild returns the first for index 0 and the second for
   * any other index.
   */
  private ComponentNode auditMenu, auditViewMenu;

  /**
   * Calendar cell objects keyed by Date: CellGroup values collect a day's entries and PaletteEntry
   * values are the displayed audit cells. buildCalendarData creates it anew on every load and year
   * change.
   */
  private Map calendarGroups = null;

  /**
   * Background of the first toolbar button before any highlighting; restored on the buttons of
   * inactive modes when the owner flag is not set.
   */
  private Color defaultBackground;

  private JPanel toolbar;

  private JSplitPane splitPane;

  /**
   * Current table; each build method replaces it, so the column casts elsewhere must match the
   * active mode's layout.
   */
  private TooltipTable table;

  /**
   * Copy buffer filled by M2CopyA00 with a fetched record whose kind is set to -1, then consumed
   * and cleared by M2PastA00.
   */
  private AuditData pendingRecord = null;

  /**
   * Linked type 45 children fetched along with the copied record when its maxSize was above 10;
   * null otherwise.
   */
  private ChildList pendingObjects = null;

  /**
   * Header form holding the year, status and type filters; visible only in the calendar view.
   */
  private ComponentNode headerView, yearFilter, statusFilter, typeFilter;

  /**
   * Class objects resolved once through loadClass and reused for the table column classes and the
   * calendar's default renderer.
   */
  private static Class classInteger, classString, classDate, classObject;

  /**
   * Returns null unless status code 4, 16 or 17 is positive and right 2 is granted. When the
   * context's current window is already an AuditPanel it is reused and switched to the calendar.
   * Otherwise the windows from getNodesAt(17) are searched for one to bring to front, and only if
   * none exists is a new calendar-mode panel created, added and shown.
   */
  public static AuditPanel obtain(AppContext context, byte mode, boolean create, boolean open) {
    DialogWindow entry;
    AuditPanel result = null;
    Session2 data = context.getStrings();
    if (data.getStatusCode(4) > 0 || data.getStatusCode(16) > 0 || data.getStatusCode(17) > 0) {
      if (data.hasRight(2)) {
        if (!((entry = context.getContext2()) instanceof AuditPanel)) {
          final DialogWindow[] views = context.getNodesAt(17);
          // A null window array counts as empty, so a new panel is created.
          int count = (views == null ? 0 : views.length);
          for (int i = 0; i < count; i++) {
            if (views[i] instanceof AuditPanel) {
              result = (AuditPanel)views[i];
              break;
            }
          }
          if (result == null) {
            result = new AuditPanel(context, (byte)2);
            context.addFrame(result);
            result.setVisible(true);
          }
          else if (result != null) {
            result.bringToFront();
          }
        }
        else {
          result = (AuditPanel)entry;
          // A reused window is always put into the calendar view.
          if (result.mode != 2) {
            result.setMode((byte)2);
          }
        }
      }
    }
    return result;
  }

  private AuditPanel(AppContext owner, byte mode) {
    super(Resources.getString("M2Audit04"), owner);
    // Negative modes are clamped to 0. Mode 0 falls back to the calendar when status code 17 is
    // zero, and any other mode falls back to 0 when codes 4 and 16 are both zero; for example,
    // mode 1 with codes 4 and 16 at zero opens mode 0.
    this.mode = (byte)Math.max(0, mode);
    final Session2 context = owner.getStrings();
    if (this.mode == 0 && context.getStatusCode(17) == 0) {
      this.mode = 2;
    }
    else if (this.mode != 0 && context.getStatusCode(4) == 0 && context.getStatusCode(16) == 0) {
      this.mode = 0;
    }

    // Registration has to come before buildHeader, whose updateModeButtons marks the active mode's
    // item through menuState.
    this.loadMenus();
    this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    this.splitPane.setBorder(null);
    this.headerView = XmlDialogs.loadFromPath("kern/process/resources/comAuditHeader.xml");
    this.headerView.setAttributeByKey(ParamKey.actionListener, this);
    this.headerView.setVisible(this.mode == 2);
    this.yearFilter = this.headerView.findByKey("DlYear00");
    this.statusFilter = this.headerView.findByKey("DlFilte00");
    this.typeFilter = this.headerView.findByKey("DlFilte01");
    // Twelve year choices run from one year before the current year to ten after it, Y-1 to Y+10
    // for a year Y; years[1], the current year, is preselected.
    final String[] years = new String[12];
    for (int i = 0; i < 12; i++) {
      years[i] = String.valueOf((this.year + i - 1));
    }
    this.yearFilter.setValues(years);
    this.yearFilter.setStringValue(years[1]);
    // The status filter starts at 0, which refreshFilters handles in its default branch.
    this.statusFilter.setValueObject(ExceptionFactory.getInstance().box(0));
    this.statusFilter.isEditable();

    this.pendingRecord = null;
    this.pendingObjects = null;

    // auto=true makes the builders skip removing an earlier left component and the relayout, since
    // nothing is shown yet. Only the calendar needs refreshFilters here, to fill the type list and
    // colour its groups.
    switch (this.mode) {
      case 0:
        this.buildMeasureTable(true);
        break;
      case 1:
        this.buildAuditTable(true);
        break;
      default:
        this.buildCalendar(true);
        this.refreshFilters(true, false);
        break;
    }

    // The filter header goes above the split pane; buildHeader adds the toolbar to the north of
    // the window.
    JPanel main = new JPanel(new BorderLayout());
    main.add(this.headerView.getComponent2(), BorderLayout.NORTH);
    main.add(this.splitPane, BorderLayout.CENTER);
    super.setComponentText(main, BorderLayout.CENTER);

    this.buildHeader();
    super.packWindow();
  }

  /**
   * Brings the view in line with a saved AuditData. Without add it patches the row whose column 0
   * equals record.kind (mode 1), or pulls the entry out of its calendar group and switches to the
   * add path so it reappears under its current date (mode 2); then it updates the open detail and
   * the inspection window. With add it appends a mode 1 row or rebuilds the record's calendar day.
   * Mode 0 changes nothing here.
   */
  private void updateAuditRow(AuditData record, boolean add) {
    boolean handled = false;
    ChildList additionalRecords = null;
    Session2 context = super.getOwnerData();

    if (!add && record != null) {
      if (this.mode == 1) {
        // Only visible rows are searched; a match overwrites columns 1 to 10 in the order the add
        // path uses to build a row, and gets selected.
        for (int n = 0; n < this.table.getRowCount(); n++) {
          if (StringUtils.toInt(this.table.getValueAt(n, 0)) == record.kind) {
            this.table.setValueAt(record.description, n, 1);
            this.table.setValueAt(record.code, n, 2);
            this.table.setValueAt(record.hint, n, 3);
            this.table.setValueAt(record.label, n, 4);
            this.table.setValueAt(record.reference, n, 5);
            this.table.setValueAt(record.text, n, 6);
            this.table.setValueAt(record.modifiedAt == 0 ? null : new Date(record.modifiedAt), n, 7);
            this.table.setValueAt(record.createdAt == 0 ? null : new Date(record.createdAt), n, 8);
            final String status = String.valueOf(record.maxSize);
            this.table.setValueAt(new NamedKey(status, status, context.getText(record.maxSize, false)), n, 9);
            final String priority = String.valueOf(record.minSize);
            this.table.setValueAt(new NamedKey(priority, priority, context.getText(record.minSize, false)), n, 10);
            this.table.getSelectionModel().setSelectionInterval(n, n);
            handled = true;
            break;
          }
        }
        // A row hidden by the filter is not in the view, so when the raw and visible counts
        // differ, the model's full data vector is searched and patched directly, without selecting
        // anything.
        if (!handled && this.table.getModel() instanceof FilterTableModel) {
          if (((FilterTableModel)this.table.getModel()).getRawRowCount() != this.table.getRowCount()) {
            final List data = ((FilterTableModel)this.table.getModel()).getDataVector();
            final int n = (data == null ? 0 : data.size());
            for (int i = 0; i < n; i++) {
              final List current = (List)data.get(i);
              if (StringUtils.toInt(current.get(0)) == record.kind) {
                current.set(1, record.description);
                current.set(2, record.code);
                current.set(3, record.hint);
                current.set(4, record.label);
                current.set(5, record.reference);
                current.set(6, record.text);
                current.set(7, (record.modifiedAt == 0 ? null : new Date(record.modifiedAt)));
                current.set(8, (record.createdAt == 0 ? null : new Date(record.createdAt)));
                final String status2 = String.valueOf(record.maxSize);
                current.set(9, new NamedKey(status2, status2, context.getText(record.maxSize, false)));
                final String priority2 = String.valueOf(record.minSize);
                current.set(10, new NamedKey(priority2, priority2, context.getText(record.minSize, false)));
                break;
              }
            }
          }
        }
      }
      else if (this.mode == 2) {
        // The first group holding this id loses that entry and add is forced true, so the add
        // branch below rebuilds the day the record now belongs to.
        final Iterator iter = this.calendarGroups.values().iterator();
        AuditEntry entry;
        while (iter.hasNext()) {
          final Object current2 = iter.next();
          entry = ((current2 instanceof CellGroup) ? ((CellGroup)current2).findById(record.kind) : null);
          if (entry != null) {
            ((CellGroup)current2).removeItem(entry);
            add = true;
            break;
          }
        }
      }
      if (this.mode != 0) {
        Object version = null;
        // The detail's object is read only while a detail is actually shown.
        if (this.splitPane.getRightComponent() != null && this.detailView != null) {
          version = this.detailView.getAttributeByKey(ParamKey.object);
        }
        if (version instanceof AuditData) {
          final AuditData current3 = (AuditData)version;
          // Only when the detail shows this same record: maxSize is copied unless negative,
          // minSize always. The DbEnd controls follow the form's change flag and the new maxSize:
          // endeditable needs 70 ≤ maxSize < 80, reportable 30 ≤ maxSize < 80, so 75 enables both,
          // 40 only the second and 80 neither.
          if (current3.kind == record.kind) {
            if (record.maxSize > -1) {
              current3.maxSize = record.maxSize;
            }
            current3.minSize = record.minSize;
            final boolean editable = StringUtils.toBoolean(this.detailView
                .getAttributeByKey(ParamKey.change));
            final boolean endeditable = (editable && record.maxSize >= 70 && record.maxSize < 80);
            final boolean reportable = (editable && record.maxSize >= 30 && record.maxSize < 80);
            // setChildFlags reports whether anything changed; only then is the _AM002 part laid
            // out again.
            if (this.detailView.setChildFlags("DbEnd", endeditable, reportable)) {
              this.detailView.findByKey("_AM002").doLayout();
            }
          }
        }
        // create gets all three flags false, and setInspection runs only when it returns a frame.
        final InspectionFrame current4 = InspectionFrame.create(record, this.owner, false, false,
            false);
        if (current4 != null) {
          current4.setInspection(record);
        }
      }
    }
    // Add path, also reached after the mode 2 removal above.
    if (add && record != null) {
      if (this.mode == 1) {
        if (this.table.getModel() instanceof DefaultTableModel) {
          // Column 0 holds the kind as a String, matching the StringUtils.toInt lookups for mode 1
          // rows; a date of 0 becomes an empty cell.
          final Vector row = new Vector();
          row.addElement(String.valueOf(record.kind));
          row.addElement(record.description);
          row.addElement(record.code);
          row.addElement(record.hint);
          row.addElement(record.label);
          row.addElement(record.reference);
          row.addElement(record.text);
          row.addElement((record.modifiedAt == 0 ? null : new Date(record.modifiedAt)));
          row.addElement((record.createdAt == 0 ? null : new Date(record.createdAt)));
          final String status = String.valueOf(record.maxSize);
          row.addElement(new NamedKey(status, status, context.getText(record.maxSize, false)));
          final String priority = String.valueOf(record.minSize);
          row.addElement(new NamedKey(priority, priority, context.getText(record.minSize, false)));
          ((DefaultTableModel)this.table.getModel()).addRow(row);
        }
        else {
          Logger2.getInstance().logMessage("No DefaultTableModel to add a row!", 4);
        }
      }
      else if (this.mode == 2) {
        // Month index of the record's date among the 14 displayed months, counted in GMT:
        // (yearOfDate - year + 1) * 12 + month - 11. With year Y, December of Y-1 gives 0, January
        // of Y gives 1 and January of Y+1 gives 13; any other value is off screen and skipped.
        final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        current.setTime(new Date(record.modifiedAt));
        final int monthIndex = (current.get(Calendar.YEAR) - this.year + 1) * 12
            + current.get(Calendar.MONTH) - 11;
        if (monthIndex >= 0 && monthIndex <= 13) {
          try {
            // All entries of that one day are queried again (the ISO date is both bounds), so the
            // new cell replaces whatever the day showed before, not just the saved record. A
            // failed query is logged and leaves the cell as it was.
            additionalRecords = super.getOwnerData().getValues(
                39,
                new String[] {
                    super.getOwnerData().getVersion(), StringUtils.formatIsoDate(new Date(record.modifiedAt)),
                    StringUtils.formatIsoDate(new Date(record.modifiedAt))});
          }
          catch (final ServiceException error) {
            Logger2.getInstance().logThrowable(error, 3);
            additionalRecords = null;
          }
          final int n = (additionalRecords == null ? 0 : additionalRecords.childCount());
          if (n > 0) {
            // The group is sized for every child, but only AuditEntry children are placed, filled
            // from slot 0 upward.
            final CellGroup group = new CellGroup(String.valueOf(record.modifiedAt), n);
            int value = 0;
            for (int i = 0; i < n; i++) {
              if (additionalRecords.children[i] instanceof AuditEntry) {
                group.setItem(value++, (AuditEntry)additionalRecords.children[i]);
              }
            }
            // Keyed by the record's exact modifiedAt; the cell goes to row day-1 and the month's
            // third column, 3 * monthIndex + 2 (index 1 gives column 5).
            this.calendarGroups.put(new Date(record.modifiedAt), group);
            this.table.setValueAt(group, (current.get(Calendar.DAY_OF_MONTH) - 1),
                3 * monthIndex + 2);
            group.setColorMode(0);
          }
        }
      }
    }
  }

  /**
   * Patches or appends a mode 0 row for a saved Record and returns at once for null or in any
   * other mode. Rows are matched by the key of the NamedKey in column 0 against record.kind.
   */
  private void updateMeasureRow(Record record, boolean add) {
    if (record == null || this.mode != 0) {
      return;
    }
    // Text for column 6: alias when priority is positive, otherwise tag, or title when tag is
    // null.
    final String firstName = (record.priority > 0 ? record.alias : (record.tag == null ? record.title : record.tag));
    String label = String.valueOf(record.weight);
    final String labelName = super.getOwnerData().getText(record.weight, false);

    if (!add) {
      boolean handled = false;
      // A visible match updates only columns 6 to 8 and selects the row.
      for (int n = 0; n < this.table.getRowCount(); n++) {
        if (StringUtils.toInt(((NamedKey)this.table.getValueAt(n, 0)).getKey()) == record.kind) {
          this.table.setValueAt(firstName, n, 6);
          this.table.setValueAt(record.size == 0 ? null : new Date(record.size), n, 7);
          this.table.setValueAt(new NamedKey(label, label, labelName), n, 8);
          this.table.getSelectionModel().setSelectionInterval(n, n);
          handled = true;
          break;
        }
      }
      // Rows hidden by the filter are patched in the raw data vector instead, there with columns 1
      // to 8.
      if (!handled) {
        if (this.table.getModel() instanceof FilterTableModel) {
          if (((FilterTableModel)this.table.getModel()).getRawRowCount() != this.table.getRowCount()) {
            final List data = ((FilterTableModel)this.table.getModel()).getDataVector();
            final int rcc = (data == null ? 0 : data.size());
            for (int i = 0; i < rcc; i++) {
              final List current = (List)data.get(i);
              if (StringUtils.toInt(((NamedKey)current.get(0)).getKey()) == record.kind) {
                current.set(1, record.title);
                current.set(2, record.iconName);
                current.set(3, record.label);
                current.set(4, ExceptionFactory.getInstance().box(record.level));
                current.set(5, record.displayText);
                current.set(6, firstName);
                current.set(7, (record.size == 0 ? null : new Date(record.size)));
                current.set(8, new NamedKey(label, label, labelName));
                break;
              }
            }
          }
        }
      }
    }
    else {
      // New rows follow the nine-column order of the mode 0 header; column 0 is a NamedKey built
      // from slot and kind, and a size of 0 leaves column 7 empty.
      final Vector row = new Vector();
      row.addElement(new NamedKey(String.valueOf(record.slot), String.valueOf(record.kind)));
      row.addElement(record.title);
      row.addElement(record.iconName);
      row.addElement(record.label);
      row.addElement(ExceptionFactory.getInstance().box(record.level));
      row.addElement(record.displayText);
      row.addElement(firstName);
      row.addElement((record.size == 0 ? null : new Date(record.size)));
      row.addElement(new NamedKey(label, label, labelName));
      if (this.table.getModel() instanceof DefaultTableModel) {
        ((DefaultTableModel)this.table.getModel()).addRow(row);
      }
      else {
        Logger2.getInstance().logMessage("No DefaultTableModel to add a row!", 4);
      }
    }
  }

  /**
   * Session callback for a stored object: operation 2 takes the add path, any other value updates
   * in place. Other object types are ignored.
   */
  public final void onSelect(Persistable object, int operation) {
    if (object instanceof AuditData) {
      this.updateAuditRow((AuditData)object, (operation == 2));
    }
    else if (object instanceof Record) {
      this.updateMeasureRow((Record)object, (operation == 2));
    }
  }

  /**
   * True only for type 39 with the given id while this window holds an unfinished lock for exactly
   * that id.
   */
  public final boolean accept(int first, int second) {
    return (first == 39 && this.editLock != null && !(this.editLock).finished &&
        this.lockedId == second);
  }

  /**
   * Selects and opens the record with the given id. In mode 0 (status code 17 positive) it opens
   * the matching row and returns false even when found. Otherwise, with code 4 positive, it closes
   * the detail, locks the record when opencheck and bit 2 of code 4 allow editing, fetches it,
   * moves the year filter and selection to it and shows it; true on success, false on a service
   * error or when neither branch applies.
   */
  public final boolean selectRecord(int id, boolean opencheck) {
    final Session2 context = super.getOwnerData();
    if (this.mode == 0 && context.getStatusCode(17) > 0) {
      boolean handled = false;
      for (int n = 0; n < this.table.getRowCount(); n++) {
        if ((handled = (id == StringUtils
            .toInt(((NamedKey)this.table.getValueAt(n, 0)).getKey())))) {
          this.table.getSelectionModel().setSelectionInterval(n, n);
          break;
        }
      }
      if (handled) {
        this.openMeasure(opencheck);
      }
      return false;
    }
    else if (this.mode != 0 && context.getStatusCode(4) > 0) {
      final boolean allowedit = (opencheck && (context.getStatusCode(4) & 2) != 0);
      try {
        this.closeDetail(true);
        if (allowedit) {
          this.editLock = context.getSession();
          this.lockedId = id;
        }
        // When canLink(45, id) holds, the record is fetched without the lock and the lock is
        // acquired afterwards for the loaded record; otherwise the fetch itself carries the lock.
        final boolean another = (this.owner.canLink(45, id));
        final Result result = this.fetchRecord(id, (another ? null : (this.editLock)));
        final AuditData record = (AuditData)result.data;
        if (another && this.editLock != null) {
          (this.editLock).acquire(39, id, record);
        }
        // A non-null user means someone else holds the record: the warning names them and the lock
        // is dropped, so the detail opens read-only.
        final String lockedby = result.user;
        final boolean locked = (lockedby != null);
        if (locked) {
          XmlDialogs.showWarning(MainWindow.getRootNode(),
              "DtInfo00",
              Resources.getStringOrDefault("DlLockA00",
                  lockedby));
          this.editLock = null;
        }
        final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        current.setTime(new Date(record.modifiedAt));
        // Only the year filter's value changes here; this.year is assigned only in the DlYear00
        // handler.
        if (this.year != current.get(Calendar.YEAR)) {
          this.yearFilter.setStringValue(String.valueOf(current.get(Calendar.YEAR)));
          this.yearFilter.isEditable();
        }
        // Selection changes made here must not reach valueChanged, which would close and reopen
        // the detail.
        this.suppressEvents = true;
        if (this.mode == 2) {
          // The row is the day of month minus one, and (month + 2) * 3 - 1 is that month's audit
          // column within the centre year: January (0) gives 5, December (11) gives 38.
          final int day = (current.get(Calendar.DAY_OF_MONTH) - 1);
          this.table.getSelectionModel().setSelectionInterval(day, day);
          final int column = (current.get(Calendar.MONTH) + 2) * 3 - 1;
          this.table.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
        }
        else {
          for (int n = 0; n < this.table.getRowCount(); n++) {
            if (StringUtils.toInt(this.table.getValueAt(n, 0)) == id) {
              this.table.getSelectionModel().setSelectionInterval(n, n);
              break;
            }
          }
        }
        this.suppressEvents = false;
        this.showAuditDetail(record, false, (allowedit && !locked), false);
        return true;
      }
      catch (final ServiceException error) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError09",
            StringUtils.joinWithBr(error.messages));
      }
    }
    return false;
  }

  /**
   * Dispatches menu, popup and filter commands by name; each branch returns by itself and anything
   * unmatched goes to the superclass.
   */
  public final void handleUnknownCommand(String command) {
    if ("M2AudiN00".equals(command)) {
      final Session2 context = super.getOwnerData();
      // A new record needs bit 2 of status code 4; its date comes from the selected calendar cell,
      // if there is one.
      if ((context.getStatusCode(4) & 2) != 0) {
        final AuditData entry = this.createRecordFromSelection();
        this.showAuditDetail(entry, true, true, false);
      }
      return;
    }
    else if ("M2AudiS00".equals(command)) {
      this.openAudit(false);
      return;
    }
    else if ("M2AudiC00".equals(command)) {
      this.openAudit(true);
      return;
    }
    else if ("M2CopyA00".equals(command)) {
      final Session2 context = super.getOwnerData();
      // Copying needs bit 2 of status code 4 and a selected row; findSelectedEntry may ask the
      // user to pick among a day's entries.
      AuditEntry selected = (((context.getStatusCode(4) & 2) != 0 &&
          this.table.getSelectedRow() != -1) ? this.findSelectedEntry("DtAudit00") : null);
      if (selected != null) {
        try {
          // The source is fetched without a lock. A maxSize above 10 sets both sizes to 15 and
          // loads the linked type 45 objects of the old kind; otherwise both become 10 with no
          // objects (30 gives 15 with objects, 5 gives 10 without). kind -1 marks the buffer as a
          // new record.
          final Result result = this.fetchRecord(selected.id, null);
          this.pendingRecord = (AuditData)result.data;
          final boolean type = (this.pendingRecord.maxSize > 10);
          final int currenttype = (type ? 15 : 10);
          this.pendingRecord.maxSize = currenttype;
          this.pendingRecord.minSize = currenttype;
          this.pendingObjects = (type ? super.getOwnerData().getValues(
              45,
              new String[] {
                  super.getOwnerData().getVersion(),
                  String.valueOf(this.pendingRecord.kind)}) : null);
          this.pendingRecord.kind = -1;
        }
        catch (final ServiceException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError09",
              StringUtils.joinWithBr(error.messages));
        }
      }
      return;
    }
    else if ("M2PastA00".equals(command)) {
      if (this.pendingRecord != null) {
        // The copy takes the date of the selected calendar cell; with no calendar day selected it
        // takes the date of a freshly built AuditData.
        this.pendingRecord.modifiedAt = this.createRecordFromSelection().modifiedAt;
        MainWindow.showWaitMessage(this, Resources.getString("S1SaveA00"));
        try {
          // applyAuditFlag stores the copy; the kind read afterwards serves as the slot of each
          // copied object and as the id to lock and reload, and updateAuditRow adds it to the
          // view.
          MaskForms.applyAuditFlag(this.pendingRecord, super.getOwnerData());
          this.updateAuditRow(this.pendingRecord, true);
          final int objCount = (this.pendingObjects == null
              ? 0
              : this.pendingObjects.childCount());
          if (objCount > 0) {
            // Each copied object moves under the new record as a new entry (kind -1) with weight
            // 15, and all are written in one replaceRecord call.
            for (int i = 0; i < objCount; i++) {
              final Record copy = (NamedNode)this.pendingObjects.children[i];
              copy.slot = this.pendingRecord.kind;
              copy.kind = -1;
              copy.weight = 15;
            }
            super.getOwnerData().replaceRecord(45, this.pendingObjects);
          }
          // Any earlier lock is handed back the way closeDetail does it, before the pasted record
          // is locked.
          if (this.editLock != null) {
            if (this.lockedId != -1 && this.owner.canLink(45, this.lockedId)) {
              this.editLock.requestCancel();
            }
            else {
              this.editLock.release();
            }
          }
          this.editLock = super.getOwnerData().getSession();
          this.lockedId = this.pendingRecord.kind;
          final Result result = this.fetchRecord(this.pendingRecord.kind, this.editLock);
          final AuditData record = (AuditData)result.data;
          final String lockedby = result.user;
          // handled becomes the writing flag: false when another user already holds the new
          // record.
          boolean handled = true;
          if (lockedby != null) {
            XmlDialogs.showWarning(MainWindow.getRootNode(),
                "DtInfo00",
                Resources.getStringOrDefault("DlLockA00",
                    lockedby));
            this.editLock = null;
            handled = false;
          }
          this.showAuditDetail(record, false, handled, true);
          MainWindow.setWaitMessage(this, "");
        }
        catch (final ServiceException error) {
          MainWindow.setWaitMessage(this, "");
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError08",
              StringUtils.joinWithBr(error.messages));
        }
        // The buffer is cleared after success and after failure alike, so each copy can be pasted
        // once.
        this.pendingRecord = null;
        this.pendingObjects = null;
      }
      return;
    }
    else if ("M2AudiD00".equals(command)) {
      final Session2 context = super.getOwnerData();
      // Deletion works only in modes 1 and 2 with bit 2 of status code 4; the detail and its lock
      // are closed first.
      if ((this.mode == 1 || this.mode == 2) && (context.getStatusCode(4) & 2) != 0) {
        this.closeDetail(true);
        final AuditEntry selected = this.findSelectedEntry("DtAudit02");
        if (selected != null) {
          boolean handled = false;
          // Only answer 2 to the confirmation goes on.
          if (XmlDialogs.askYesNoCancel(MainWindow.getRootNode(),
              "DtDelet04",
              Resources.getStringOrDefault("DlAudiD00",
                  selected.toString()),
              false) == 2) {
            handled = true;
          }
          if (handled) {
            try {
              // A name from getLabelAt means the record is locked elsewhere; the delete is refused
              // and the warning names the holder.
              final String lockedby = super.getOwnerData().getLabelAt(39, selected.id);
              if (lockedby != null) {
                XmlDialogs.showWarning(MainWindow.getRootNode(),
                    "DtInfo00",
                    Resources.getStringOrDefault("DlLockA01",
                        lockedby));
                return;
              }
              super.getOwnerData().deleteRange(39, selected.id);
              // The view is patched instead of reloaded: mode 1 drops the selected model row, mode
              // 2 removes the entry from the selected cell's group and repaints.
              if (this.mode == 1) {
                if (this.table.getModel() instanceof DefaultTableModel) {
                  ((DefaultTableModel)this.table.getModel()).removeRow(this.table
                      .getSelectedRow());
                }
                else {
                  Logger2.getInstance().logMessage("No DefaultTableModel to remove a row!",
                      4);
                }
              }
              else {
                final CellGroup group = (CellGroup)this.table.getValueAt(this.table
                    .getSelectedRow(), this.table.getSelectedColumn());
                if (group != null) {
                  group.removeItem(selected);
                  this.table.repaint();
                }
              }
            }
            catch (final ServiceException error) {
              XmlDialogs.showError(MainWindow.getRootNode(),
                  "DtError00",
                  StringUtils.joinWithBr(error.messages));
            }
          }
        }
      }
      return;
    }
    else if ("M2Measu00".equals(command)) {
      this.setMode((byte)0);
      return;
    }
    else if ("M2Audit03".equals(command)) {
      this.setMode((byte)1);
      return;
    }
    else if ("M2Calen01".equals(command)) {
      this.setMode((byte)2);
      return;
    }
    else if ("M2MaHis00".equals(command) || "M2MaHis02".equals(command)) {
      // Both variants need status code 15. In mode 0 the id is column 0's key of the selected row,
      // read as type 46; otherwise it comes from findSelectedEntry, read as type 39. An id of -1
      // (nothing selected or the pick cancelled) does nothing.
      final Session2 context = this.owner.getStrings();
      if (context.getStatusCode(15) == 0) {
        Logger2.getInstance().logMessage("no rights for viewing the mail-history", 4);
        return;
      }
      int recordId = -1;
      if (this.mode == 0 && this.table.getSelectedRow() != -1) {
        recordId = StringUtils.toInt(((NamedKey)this.table
            .getValueAt(this.table.getSelectedRow(), 0)).getKey());
      }
      else {
        final AuditEntry selected = this.findSelectedEntry("DtAudit03");
        recordId = (selected == null ? -1 : selected.id);
      }
      if (recordId > -1) {
        try {
          this.owner.addElement(command,
              context.getRow(recordId, (this.mode == 0 ? 46 : 39)),
              null,
              ValueType.KIND_G,
              false,
              null);
        }
        catch (final ServiceException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError09",
              StringUtils.joinWithBr(error.messages));
        }
      }
      return;
    }
    else if ("M2MaHis01".equals(command)) {
      // Like the branch above, but the id always comes from findSelectedEntry and is read as type
      // 45.
      final Session2 context = this.owner.getStrings();
      AuditEntry selected = null;
      if (context.getStatusCode(15) == 0) {
        Logger2.getInstance().logMessage("no rights for viewing the mail-history", 4);
      }
      else {
        selected = this.findSelectedEntry("DtAudit03");
      }
      if (selected != null) {
        try {
          this.owner.addElement(command,
              context.getRow(selected.id, 45),
              null,
              ValueType.KIND_G,
              false,
              null);
        }
        catch (final ServiceException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError09",
              StringUtils.joinWithBr(error.messages));
        }
      }
      return;
    }
    else if ("_actualize".equals(command)) {
      this.reloadTable();
      return;
    }
    else if ("DlYear00".equals(command)) {
      // The filter value becomes the centre year, the header bands are relabelled year-1, year and
      // year+1, and the calendar data is reloaded into the existing grid.
      this.yearFilter.validateTree();
      this.year = StringUtils.toInt(this.yearFilter.getValue());
      this.calendarHeader.setTopLabels(new String[] {
          String.valueOf((this.year - 1)), String.valueOf(this.year),
          String.valueOf((this.year + 1))});
      this.reloadTable();
      return;
    }
    else if ("DlFilte00".equals(command)) {
      // A new status choice rebuilds the type list and recolours the groups; a new type choice
      // only reapplies the filter value to the groups.
      this.refreshFilters(true, false);
      return;
    }
    else if ("DlFilte01".equals(command)) {
      this.refreshFilters(false, true);
      return;
    }
    else if ("DbInspe00".equals(command) || "DbInspe05".equals(command)) {
      // Inspection from the table needs a selected row and a positive status code 16. Only
      // DbInspe00 with bit 2 of code 16 fetches under a lock; if another user holds the record the
      // warning names them and the frame opens without control. The lock is cancelled right after
      // the frame is created, and the wait message is cleared on success and failure.
      final Session2 context = super.getOwnerData();
      AuditEntry selected = (this.table.getSelectedRow() < 0 || context
          .getStatusCode(16) <= 0 ? null : this.findSelectedEntry("DbInspe00"));
      if (selected != null) {
        try {
          boolean hascontrol = false;
          MainWindow.showWaitMessage(this, Resources.getString("S1LoadI00"));
          final boolean asrw = ("DbInspe00".equals(command) && (context.getStatusCode(16) & 2) != 0);
          final LockRequest session = (asrw ? context.getSession() : null);
          final Result result = this.fetchRecord(selected.id, session);
          if (asrw) {
            final String ownhim = result.user;
            hascontrol = (ownhim == null);
            if (!hascontrol) {
              XmlDialogs.showWarning(MainWindow.getRootNode(),
                  "DtInfo00",
                  Resources.getStringOrDefault("DlLockA02",
                      ownhim));
            }
          }
          InspectionFrame.create((AuditData)result.data,
              this.owner,
              hascontrol,
              true,
              true);
          if (session != null) {
            session.requestCancel();
          }
          MainWindow.setWaitMessage(this, "");
        }
        catch (final ServiceException error) {
          MainWindow.setWaitMessage(this, "");
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError09",
              StringUtils.joinWithBr(error.messages));
        }
      }
      return;
    }
    else if ("M2Measu02".equals(command)) {
      this.openMeasure(false);
      return;
    }
    else if ("M2Measu01".equals(command)) {
      this.openMeasure(true);
      return;
    }
    super.handleUnknownCommand(command);
  }

  /**
   * Builds the target view, then commits the mode. The mode is assigned only after building, so a
   * discard prompt inside a builder saves the open detail along the old mode's save path.
   */
  private void setMode(byte target) {
    switch (target) {
      case 0:
        this.buildMeasureTable(false);
        break;
      case 1:
        this.buildAuditTable(false);
        break;
      default:
        this.buildCalendar(false);
        break;
    }
    // A cancelled discard prompt leaves the detail shown and the old view in place.
    if (this.splitPane.getRightComponent() != null) {
      this.updateModeButtons();
      return;
    }
    // detailView is dropped so the next form is built from null rather than from the other mode's
    // form; onStop then refreshes the menus.
    this.mode = target;
    this.detailView = null;
    this.updateModeButtons();
    this.onStop();
  }

  public final boolean tryClose() {
    // Closing is refused while the detail holds changed data that confirmDiscard does not clear.
    if (this.isEnabled2() && !this.confirmDiscard()) {
      return false;
    }
    return super.tryClose();
  }

  public final void release() {
    // closeDetail must run first, while table and split pane still exist, so the lock is handed
    // back and the detail removed before these fields are nulled. Listeners are then taken off the
    // split pane's children, the table and both selection models.
    this.closeDetail(true);
    this.calendarHeader = null;
    if (this.detailView != null) {
      this.detailView.destroy();
      this.detailView = null;
    }
    if (this.auditMenu != null) {
      MainWindow.removeMenu(this.auditMenu);
      this.auditMenu.destroy();
      this.auditMenu = null;
    }
    if (this.auditViewMenu != null) {
      MainWindow.removeMenu(this.auditViewMenu);
      this.auditViewMenu.destroy();
      this.auditViewMenu = null;
    }
    if (this.menuState != null) {
      this.menuState.clear();
      this.menuState = null;
    }
    this.editLock = null;
    if (this.calendarGroups != null) {
      this.calendarGroups.clear();
      this.calendarGroups = null;
    }
    this.defaultBackground = null;
    this.toolbar = null;
    if (this.splitPane != null) {
      Component current = this.splitPane.getLeftComponent();
      if (current != null) {
        current.removeComponentListener(this);
      }
      current = this.splitPane.getRightComponent();
      if (current != null) {
        current.removeComponentListener(this);
      }
      this.splitPane = null;
    }
    if (this.table != null) {
      this.table.removeKeyListener(this);
      this.table.removeMouseListener(this);
      this.table.getSelectionModel().removeListSelectionListener(this);
      this.table.getColumnModel().getSelectionModel().removeListSelectionListener(this);
      this.table = null;
    }
    this.pendingRecord = null;
    this.pendingObjects = null;
    if (this.headerView != null) {
      this.headerView.destroy();
      this.headerView = null;
    }
    if (this.yearFilter != null) {
      this.yearFilter.destroy();
      this.yearFilter = null;
    }
    if (this.statusFilter != null) {
      this.statusFilter.destroy();
      this.statusFilter = null;
    }
    if (this.typeFilter != null) {
      this.typeFilter.destroy();
      this.typeFilter = null;
    }
    super.release();
  }

  public final String getHelpId() {
    String result;
    // One help topic per mode; values outside 0 to 2 defer to the superclass.
    switch (this.mode) {
      case 0:
        result = "MeasureTable";
        break;
      case 1:
        result = "AuditTable";
        break;
      case 2:
        result = "AuditCalendar";
        break;
      default:
        result = super.getHelpId();
        break;
    }
    return result;
  }

  public final ComponentNode getChild(int index) {
    // Index 0 gives the first menu, every other index the view menu.
    if (index == 0) {
      return this.auditMenu;
    }
    else {
      return this.auditViewMenu;
    }
  }

  public final int getState() {
    return 2;
  }

  public final boolean isEnabled2() {
    // Dirty check used before any detail or view is replaced: true only while a detail is shown
    // and its changed attribute reads as true.
    final boolean result = (this.splitPane.getRightComponent() != null &&
        this.detailView != null &&
        StringUtils.toBoolean(this.detailView.getAttributeByKey(ParamKey.changed)));
    return result;
  }

  public final void onStart() {
    super.onStart();
    // Menus are loaded again and registered into the emptied registry. Toolbar texts are numbered
    // 1, 2, 3 in button order unless the owner flag is set, in which case the resource text stands
    // alone.
    this.menuState.clear();
    this.loadMenus();
    for (int i = 0; i < this.toolbar.getComponentCount(); i++) {
      final AbstractButton current = (AbstractButton)this.toolbar.getComponent(i);
      current.setText((super.isOwnerFlagged() ? "" : (i + 1) + " ") + Resources.getString(current.getActionCommand()));
    }
  }

  /**
   * Enables and shows the items in the given registry from the mode, bits of status codes 4, 15,
   * 16 and 17, and the selection. currentstate is -1 without a selection, column 9's key for a
   * mode 1 row, or the highest prodeState among the visible entries of the selected calendar cell;
   * entries with 20 and 75 give 75.
   */
  private void updateMenuState(ComponentRegistry registry) {
    if (registry != null) {
      final Session2 context = super.getOwnerData();
      final boolean auditmask = (this.mode == 1 || this.mode == 2);
      final boolean auditwrite = (context.getStatusCode(4) & 2) != 0;
      final boolean auditmode = (context.getStatusCode(4) > 0);
      final boolean measurewrite = (context.getStatusCode(17) & 2) != 0;
      final boolean measuremode = (context.getStatusCode(16) > 0);
      int currentstate = -1;
      if (this.table.getSelectedRow() >= 0) {
        if (this.mode == 1 && this.table.getValueAt(this.table.getSelectedRow(), 9) instanceof NamedKey) {
          currentstate = StringUtils.toInt(((NamedKey)this.table.getValueAt(this.table.getSelectedRow(), 9)).getKey());
        } else if (this.mode == 2 && this.table.getSelectedColumn() > -1 && this.table.getValueAt(this.table.getSelectedRow(), this.table.getSelectedColumn()) instanceof CellGroup) {
          final CellGroup group = (CellGroup)this.table.getValueAt(this.table.getSelectedRow(), this.table.getSelectedColumn());
          final int entryCnt = group.getVisibleCount();
          for (int i = 0; i < entryCnt; i++) {
            currentstate = Math.max(currentstate, (group.visibleItems[i]).prodeState);
          }
        }
      }
      // With currentstate 75 in an audit view, DbInspe00 is hidden and DbInspe05 is shown and
      // enabled when code 16 is positive; below 70 it is the other way round.
      final boolean canrelease = (auditmask && currentstate < 70 && measuremode);
      final boolean useMailHist = (context.confirm(false, false) && context.getStatusCode(15) > 0);

      registry.setEnabledAndVisible("M2AudiN00", (auditmask && auditwrite));
      registry.setEnabledVisible("M2AudiS00", (auditmask && currentstate != -1 && auditmode),
          (auditmask && auditmode));
      registry.setEnabledVisible("M2AudiC00", (auditmask && currentstate != -1 && auditwrite),
          (auditmask && auditwrite));
      registry.setEnabledVisible("M2CopyA00", (auditmask && currentstate != -1 && auditwrite),
          (auditmask && auditwrite));
      registry.setEnabledVisible("M2PastA00", (auditmask && this.pendingRecord != null && auditwrite),
          (auditmask && auditwrite));
      // In each two-flag call the first flag adds the selection condition to the second, so the
      // item stays visible but disabled when nothing is selected.
      registry.setEnabledVisible("M2Measu02", (!auditmask && this.table.getSelectedRow() > -1),
          !auditmask);
      // The mode test comes first, so column 8 is cast to NamedKey only in mode 0; a state key of
      // 70 or more disables editing.
      registry.setEnabledAndVisible("M2Measu01",
          (!auditmask &&
          measurewrite &&
          this.table.getSelectedRow() != -1 &&
          StringUtils.toInt(((NamedKey)this.table.getValueAt(this.table
              .getSelectedRow(),
              8)).getKey()) < 70));

      // Deletion additionally needs a state below 20, e.g. 15 allows it and 20 does not.
      registry.setEnabledVisible("M2AudiD00",
          (auditmask && currentstate != -1 && currentstate < 20 && auditwrite), (auditmask && auditwrite));
      registry.setEnabledVisible("DbInspe00", (canrelease && currentstate != -1), canrelease);
      final boolean onlyInspection = (auditmask && currentstate >= 70 && measuremode);
      registry.setEnabledVisible("DbInspe05", (onlyInspection && currentstate != -1),
          onlyInspection);

      registry.setEnabledVisible("M2MaHis00", (useMailHist && !auditmask && this.table.getSelectedRow() > -1), (useMailHist && !auditmask));
      registry.setEnabledVisible("M2MaHis02", (useMailHist && auditmask && currentstate != -1), (useMailHist && auditmask));
      registry.setEnabledVisible("M2MaHis01", (useMailHist && auditmask && currentstate != -1), (useMailHist && auditmask));

      // The three mode items are only enabled or disabled, from status codes alone.
      registry.setEnabled2("M2Measu00", context.getStatusCode(17) > 0);
      registry.setEnabled2("M2Audit03", (auditmode | measuremode));
      registry.setEnabled2("M2Calen01", (auditmode | measuremode));
    }
  }

  public final void onStop() {
    super.onStop();
    // The superclass hook is followed by a registry refresh, which is how selection and mode
    // changes reach the menus.
    this.updateMenuState(this.menuState);
  }

  /**
   * Keeps the detail's size fixed while the window resizes by moving the divider to width or
   * height minus the detail size, the divider size and 1, never below 50. A detail not yet laid
   * out (size 0) uses its preferred size; with no detail nothing moves. Width 800, detail 300 and
   * divider 10 give 489.
   */
  protected final void onResize(int width, int height) {
    final boolean sticky = (this.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
    final Component detailPanel = this.splitPane.getRightComponent();
    final int off = (detailPanel == null
        ? -1
        : (sticky
          ? detailPanel.getWidth()
          : detailPanel.getHeight()));
    final int dim = (off == 0
        ? (sticky
          ? detailPanel.getPreferredSize().width
          : detailPanel.getPreferredSize().height)
        : off);

    if (dim > -1) {
      this.splitPane.setDividerLocation(Math.max(50,
          (sticky ? width : height)
              - dim - this.splitPane.getDividerSize() - 1));
    }
  }

  public final void recreateWindow() {
    // After the superclass rebuilds the window, the toolbar and a new panel with the filter header
    // and split pane are added back, and the background follows the owner flag.
    super.recreateWindow();
    if (this.toolbar != null) {
      super.setComponentText(this.toolbar, BorderLayout.NORTH);
    }
    if (this.splitPane != null) {
      final JPanel main = new JPanel(new BorderLayout());
      main.add(this.headerView.getComponent2(), BorderLayout.NORTH);
      main.add(this.splitPane, BorderLayout.CENTER);
      super.setComponentText(main, BorderLayout.CENTER);
    }
    super.setBackgroundColor((super.isOwnerFlagged() ? UiTheme.colorPanel : Color.white));
    super.packWindow();
  }

/**
 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
 */
  public final void actionPerformed(ActionEvent event) {
    // Commands arrive from the toolbar, popup and detail form; those tied to the detail act only
    // while one is shown, and anything unmatched goes on to handleUnknownCommand.
    final String command = (event == null ? null : event.getActionCommand());
    if (command == null) {
      return;
    }
    else if ("DbCreat00".equals(command) || ("M2Save00".equals(command) && this.mode != 0)) {
      this.saveRecord(true);
      return;
    }
    else if (("DlEnd00".equals(command) || "DbOk00".equals(command)) &&
      this.splitPane.getRightComponent() != null) {
      this.closeDetail(true);
      return;
    }
    else if (("DbInspe00".equals(command) || "DbInspe05".equals(command)) &&
      this.splitPane.getRightComponent() != null) {
      // Inspects the form's current content, not the stored record; write access needs DbInspe00
      // and bit 2 of status code 16. The wait message is cleared after both success and a parse
      // error.
      final Session2 context = super.getOwnerData();
      if (context.getStatusCode(16) > 0) {
        MainWindow.showWaitMessage(this, Resources.getString("S1LoadI00"));
        try {
          final AuditData record = MaskForms.readAuditData(this.detailView, true);
          InspectionFrame.create(record, this.owner, ("DbInspe00".equals(command) && (super.getOwnerData()
              .getStatusCode(16) & 2) != 0), true, true);
        }
        catch (final ParseException e) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError05",
              e.getMessage());
        }
        MainWindow.setWaitMessage(this, "");
      }
      return;
    }
    else if ("DbRelea00".equals(command) && this.splitPane.getRightComponent() != null) {
      // Changed form data must be acknowledged with answer 1 before releasing.
      if (this.isEnabled2()) {
        if (XmlDialogs.askOkCancel(MainWindow.getRootNode(),
            "DtInfo00",
            Resources.getString("DlSaveC03")) != 1) {
          return;
        }
      }
      try {
        final AuditData record = MaskForms.readAuditData(this.detailView, true);
        // An extra warning appears when the record has no outputs and every input port is
        // selectable, which includes having no inputs; going on then needs answer 2.
        boolean setStatus = (record.getOutputCount() == 0);
        final int items = (setStatus ? record.getInputCount() : 0);
        for (int n = 0; n < items; n++) {
          if (!(record.inputPorts[n]
              .selectable)) {
            setStatus = false;
            break;
          }
        }
        if (setStatus) {
          if (XmlDialogs.askYesNoCancel(MainWindow.getRootNode(),
              "DtWarni00",
              Resources.getString("DlRelea10"),
              false) != 2) {
            return;
          }
        }

        // Release stamps build info and the current time, sets maxSize to 20 and raises minSize to
        // at least 20 (10 becomes 20, 30 stays), stores the record, patches the view and reopens
        // the form for writing.
        record.image = super.getOwnerData().getBuildInfo();
        record.endTime = System.currentTimeMillis();
        record.maxSize = 20;
        record.minSize = Math.max(record.minSize, 20);
        MaskForms.applyAuditFlag(record, super.getOwnerData());
        this.updateAuditRow(record, false);
        this.showAuditDetail(record, false, true, true);
      }
      catch (final ParseException e) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError05",
            e.getMessage());
      }
      catch (final ServiceException error) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError00",
            StringUtils.joinWithBr(error.messages));
      }
      return;
    }
    else if ("DbAssig00".equals(command) || "DbContr00".equals(command) ||
        "DbRefus00".equals(command) || "DbConfi00".equals(command) ||
        "M2Save00".equals(command)) {
      this.changeStatus(command, true);
      return;
    }
    else if ("DbEnd00".equals(command) && this.splitPane.getRightComponent() != null) {
      try {
        AuditData record = MaskForms.readAuditData(this.detailView, true);
        try {
          final Session2 context = super.getOwnerData();
          // With scaleY below 1 and a positive indexOf(45, kind, 45), ending is refused with a
          // message. Otherwise changed form data is handled by the answer: 2 keeps the form data,
          // 3 reloads the stored record, anything else cancels.
          if (record.scaleY < 1 && context.indexOf(45, record.kind, 45) > 0) {
            XmlDialogs.showInformation(MainWindow.getRootNode(),
                "DtError00",
                Resources.getString("DlAudEn00"));
            record = null;
          }
          else if (record != null && this.isEnabled2()) {
            switch (XmlDialogs
                .askYesNoCancel(MainWindow.getRootNode(),
                    "DtInfo00",
                    Resources
                        .getString("DlSaveC03"),
                    true)) {
              case 2 : {
                break;
              }

              case 3 : {
                final Result result = this.fetchRecord(record.kind, null);
                record = (AuditData)result.data;
                break;
              }

              default : {
                record = null;
                break;
              }
            }
          }
          if (record != null) {
            // Ending sets both sizes to 80 and stamps build info and time before replaceRecord; 80
            // lies outside 70 to 79, so the following updateAuditRow switches the DbEnd controls
            // off.
            record.maxSize = 80;
            record.minSize = 80;
            record.icon = super.getOwnerData().getBuildInfo();
            record.duration = System.currentTimeMillis();
            super.getOwnerData().replaceRecord(39, record);

            this.showAuditDetail(record, false, true, true);
            this.updateAuditRow(record, false);
          }
        }
        catch (final ServiceException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError08",
              StringUtils.joinWithBr(error.messages));
        }
      }
      catch (final ParseException e) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError05",
            e.getMessage());
      }
      return;
    }
    else if ("DbAudit00".equals(command) && this.splitPane.getRightComponent() != null) {
      // Closing needs answer 2. With unsaved edits, answer 3 to the save question replaces the
      // form data with the stored record.
      if (XmlDialogs.askYesNoCancel(MainWindow.getRootNode(),
          "DtWarni00",
          Resources.getString("DlAudCl00"),
          false) == 2) {
        try {
          AuditData record = MaskForms.readAuditData(this.detailView, true);
          if (this.isEnabled2() &&
              XmlDialogs.askYesNoCancel(MainWindow.getRootNode(),
                  "DtInfo00",
                  Resources.getString("DlSaveC03"),
                  false) == 3) {
            final Result result = this.fetchRecord(record.kind, null);
            record = (AuditData)result.data;
          }
          // Closing uses 99 for both sizes, with the same stamping, store and refresh as ending.
          record.maxSize = 99;
          record.minSize = 99;
          record.icon = super.getOwnerData().getBuildInfo();
          record.duration = System.currentTimeMillis();
          super.getOwnerData().replaceRecord(39, record);

          this.showAuditDetail(record, false, true, true);
          this.updateAuditRow(record, false);
        }
        catch (final ParseException e) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError05",
              e.getMessage());
        }
        catch (final ServiceException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError08",
              StringUtils.joinWithBr(error.messages));
        }
      }
      return;
    }
    this.handleUnknownCommand(command);
  }

/**
 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
 */
  public final void keyPressed(KeyEvent event) {
    // Enter is consumed on press so the table's own Enter handling does not move the selection;
    // keyReleased opens the record instead.
    if (event != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
      event.consume();
    }
  }

/**
 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
 */
  public final void keyReleased(KeyEvent event) {
    // The platform's alternate-character key on the focused table opens the popup at the selected
    // cell's top-left corner. Enter opens the selected record for writing, or read-only with
    // Shift.
    if (event != null &&
        (event.getSource() == this.table && this.table.hasFocus()) &&
        PlatformHooks.getInstance().isAltCharKey(event)) {
      if (this.table.getSelectedRow() > -1 && this.table.getSelectedColumn() > -1) {
        event.consume();
        final Rectangle rect = this.table.getCellRect(this.table.getSelectedRow(),
            this.table.getSelectedColumn(),
            false);
        this.showPopup(rect.x, rect.y);
      }
    }
    else if (event != null && event.getKeyCode() == KeyEvent.VK_ENTER && event.getSource() == this.table) {
      event.consume();
      if (this.mode == 0) {
        this.openMeasure(!event.isShiftDown());
      }
      else {
        this.openAudit(!event.isShiftDown());
      }
    }
  }

/**
 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
 */
  public final void keyTyped(KeyEvent event) {}

/**
 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
 */
  public final void mouseClicked(MouseEvent event) {
    // A double click opens like Enter: writable by default, read-only with Shift.
    if (event.getClickCount() == 2 && event.getSource() == this.table) {
      if (this.mode == 0) {
        this.openMeasure(!event.isShiftDown());
      }
      else {
        this.openAudit(!event.isShiftDown());
      }
    }
  }

/**
 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
 */
  public final void mouseEntered(MouseEvent event) {}

/**
 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
 */
  public final void mouseExited(MouseEvent event) {}

/**
 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
 */
  public final void mousePressed(MouseEvent event) {
    // Right button alone, with the modifiers exactly BUTTON3_MASK. Column and then row move to the
    // pointer; a cancelled discard prompt in valueChanged can undo either move, so the selection
    // is read again and the popup shows only when both reached the clicked cell.
    if (event.getSource() == this.table && event.getModifiers() == InputEvent.BUTTON3_MASK) {
      int col = this.table.columnAtPoint(event.getPoint());
      int row = this.table.rowAtPoint(event.getPoint());
      if (col > -1 && row > -1) {
        boolean doit = true;
        if (this.table.getSelectedColumn() != col) {
          this.table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
          doit = (this.table.getSelectedColumn() == col);
        }
        if (doit && this.table.getSelectedRow() != row) {
          this.table.getSelectionModel().setSelectionInterval(row, row);
          doit = (this.table.getSelectedRow() == row);
        }
        if (doit) {
          this.showPopup(event.getX(), event.getY());
        }
      }
    }
  }

/**
 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
 */
  public final void mouseReleased(MouseEvent event) {}

  /**
   * Rebuilds the audit detail and the toolbar with the current look. MODIFIED is cleared so showAuditDetail does
   * not prompt, then restored to its earlier value, so the rebuild neither loses nor invents
   * unsaved edits.
   */
  public final void execute() {
    if (this.splitPane.getRightComponent() != null) {
      final boolean isEnabled = this.isEnabled2();
      // total is the component count of the first JPanel inside the detail panel, or 1 when there
      // is none; it yields the rebuild flags: 2 opens reading and writing, 3 or more writing only,
      // 1 or fewer neither.
      int total = 1;
      if (this.splitPane.getRightComponent() instanceof JPanel) {
        final JPanel palette = (JPanel)this.splitPane.getRightComponent();
        for (int n = 0; n < palette.getComponentCount(); n++) {
          if (palette.getComponent(n) instanceof JPanel) {
            total = (((JPanel)palette.getComponent(n)).getComponentCount());
            break;
          }
        }
      }
      if (this.detailView != null && this.mode != 0) {
        this.detailView.setAttributeByKey(ParamKey.changed, null);
        try {
          AuditData record = MaskForms.readAuditData(this.detailView, false);
          this.showAuditDetail(record, (total == 2), (total > 1), true);
        }
        catch (final ParseException error) {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError05",
              error.getMessage());
        }
        this.detailView.setAttributeByKey(ParamKey.changed, (isEnabled ? Boolean.TRUE : Boolean.FALSE));
      }
    }

    // The toolbar is detached and rebuilt so its buttons take the current look; a non-calendar
    // table also gets the matching viewport background and header renderer.
    super.attachComponent(this.toolbar);
    this.buildHeader();

    if (this.mode != 2) {
      if (this.splitPane.getLeftComponent() instanceof JScrollPane) {
        ((JScrollPane)this.splitPane.getLeftComponent()).getViewport()
            .setBackground((super.isOwnerFlagged() ? UiTheme.colorPanel : Color.white));
      }
      this.table.getTableHeader().setDefaultRenderer(
        (super.isOwnerFlagged() ? (TableCellRenderer)new ColorCellRenderer() : new JTableHeader().getDefaultRenderer()));
    }
  }

/**
 * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
 */
  public final void valueChanged(ListSelectionEvent event) {
    // Row and column selection events both arrive here. While the table is changing its selection
    // only the row model's event is handled, so one click is processed once.
    if (this.suppressEvents || (this.table.changingSelection && event
        .getSource() != this.table.getSelectionModel())) {
      return;
    }
    // With changed form data the user is asked first; a Cancel has already restored the old
    // selection in confirmDiscard and stops here. Otherwise the detail and its lock are closed
    // before the new selection is stored.
    boolean doit = !(this.splitPane.getRightComponent() != null && this.isEnabled2() && !this
        .confirmDiscard());
    if (this.splitPane.getRightComponent() != null && doit) {
      this.closeDetail(true);
    }
    if (doit) {
      this.selectedColumn = this.table.getSelectedColumn();
      this.selectedRowIndex = this.table.getSelectedRow();
      final Session2 context = super.getOwnerData();
      // The template bar's getOpenMode decides whether a preview opens at once, given whether bit
      // 2 of the mode's status code (17 for mode 0, 4 otherwise) is clear; the preview is
      // read-only and focus returns to the table.
      final boolean canview = this.owner.focusTemplateBar()
          .getOpenMode((context.getStatusCode((this.mode == 0 ? 17 : 4)) & 2) == 0);
      if (canview) {
        if (this.mode == 0) {
          this.openMeasure(false);
        }
        else {
          this.openAudit(false);
        }
        this.table.requestFocus();
      }
    }
    // Menus are refreshed even when the change was refused.
    this.onStop();
  }

  /**
   * Replaces the detail with a form for entry unless changed form data exists and the user keeps
   * it. closeDetail(false) keeps the lock, since callers have just locked the record being shown.
   * The divider leaves the form its preferred width or height: split width 900, form 350 and
   * divider 10 give 539.
   */
  private void showAuditDetail(AuditData entry, boolean reading, boolean writing, boolean create) {
    if (this.splitPane.getRightComponent() == null || !this.isEnabled2() ||
        this.confirmDiscard()) {
      if (this.splitPane.getRightComponent() != null) {
        this.closeDetail(false);
      }
      try {
        this.detailView = MaskForms.buildAuditMask(this.detailView,
            entry,
            reading,
            writing,
            this,
            create,
            this.owner);
        final Component component = this.detailView.getComponent2();
        super.swapFocus(this.splitPane.getRightComponent(), component);
        this.splitPane.setRightComponent(component);
        this.splitPane.setDividerSize(10);
        if (this.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
          this.splitPane.setDividerLocation(this.splitPane.getWidth() - component
              .getPreferredSize().width - this.splitPane.getDividerSize() - 1);
        }
        else {
          this.splitPane.setDividerLocation(this.splitPane.getHeight() - component
              .getPreferredSize().height - this.splitPane.getDividerSize() - 1);
        }
      }
      catch (final ServiceException ex) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError00",
            StringUtils.joinWithBr(ex.messages));
      }
    }
  }

  /**
   * Counterpart of showAuditDetail for a Record and the measure form; the divider math always uses
   * heights, matching the vertical split of mode 0.
   */
  private void showMeasureDetail(Record entry, boolean writing) {
    if (this.splitPane.getRightComponent() == null || !this.isEnabled2() ||
        this.confirmDiscard()) {
      if (this.splitPane.getRightComponent() != null) {
        this.closeDetail(false);
      }
      try {
        this.detailView = MaskForms.buildMeasureMask(this.detailView,
            entry,
            writing,
            this,
            false,
            this.owner,
            false);
        final Component component = this.detailView.getComponent2();
        super.swapFocus(this.splitPane.getRightComponent(), component);
        this.splitPane.setRightComponent(component);
        this.splitPane.setDividerSize(10);
        this.splitPane.setDividerLocation(this.splitPane.getHeight() - component
            .getPreferredSize().height - this.splitPane.getDividerSize() - 1);
      }
      catch (final ServiceException ex) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError00",
            StringUtils.joinWithBr(ex.messages));
      }
    }
  }

  /**
   * Opens the selected entry when status code 4 is positive; writing also needs bit 2, and only
   * then is a lock taken, ordered by canLink(45, id) as in selectRecord. A lock held elsewhere
   * opens the form read-only. If the selection holds no entry but writing was asked for, a new
   * record dated from the selected cell opens instead.
   */
  private void openAudit(boolean writing) {
    final Session2 context = super.getOwnerData();
    if (context.getStatusCode(4) > 0) {
      final boolean getrw = (writing && (context.getStatusCode(4) & 2) != 0);
      if (this.table.getSelectedRow() != -1) {
        // The string becomes the key of the choice dialog shown when a day holds several visible
        // entries.
        final AuditEntry selected = this.findSelectedEntry((getrw ? "DtAudit00" : "DtAudit01"));
        if (selected != null) {
          try {
            this.closeDetail(true);
            if (getrw) {
              this.editLock = context.getSession();
              this.lockedId = selected.id;
            }
            final boolean another = (this.owner.canLink(45, selected.id));
            final Result result = this.fetchRecord(selected.id, (another ? null : this.editLock));
            final AuditData record = (AuditData)result.data;
            final String lockedby = result.user;
            final boolean handled = (lockedby != null);
            if (handled) {
              XmlDialogs.showWarning(MainWindow.getRootNode(),
                  "DtInfo00",
                  Resources.getStringOrDefault("DlLockA00",
                      lockedby));
              this.editLock = null;
            }
            else if (another && this.editLock != null) {
              this.editLock.acquire(39, selected.id, record);
            }
            this.showAuditDetail(record, false, (getrw && !handled), false);
          }
          catch (final ServiceException error) {
            XmlDialogs.showError(MainWindow.getRootNode(),
                "DtError09",
                StringUtils.joinWithBr(error.messages));
          }
        }
        else if (writing) {
          final AuditData entry = this.createRecordFromSelection();
          this.showAuditDetail(entry, true, true, false);
        }
      }
    }
  }

  /**
   * Loads the selected mode 0 row as type 46. Only rw closes the detail and takes a fresh lock; a
   * read-only open passes whatever editLock holds. A result that is not a Record is shown as an
   * error, and a lock held elsewhere opens the form read-only.
   */
  private void openMeasure(boolean rw) {
    boolean handled = false;
    if (this.table.getSelectedRow() != -1) {
      final Session2 context = super.getOwnerData();
      try {
        if (rw) {
          this.closeDetail(true);
          this.editLock = context.getSession();
        }
        final Result result = context.update(46,
            StringUtils.toInt(((NamedKey)this.table.getValueAt(this.table.getSelectedRow(),
                0)).getKey()),
            this.editLock);
        if (result.data instanceof Record) {
          final Record entry = (Record)result.data;
          final String lockedby = result.user;
          handled = (lockedby != null);
          if (handled) {
            XmlDialogs.showWarning(MainWindow.getRootNode(),
                "DtInfo00",
                Resources.getStringOrDefault("DlLockM00",
                    lockedby));
            this.editLock = null;
          }
          this.showMeasureDetail(entry, (rw && !handled));
          return;
        }
        else {
          XmlDialogs.showError(MainWindow.getRootNode(),
              "DtError09",
              context.format(result.data));
        }
      }
      catch (final ServiceException error) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError09",
            StringUtils.joinWithBr(error.messages));
      }
    }
  }

  /**
   * Rows for mode 1: type 42 items become a lookup from kind to HTML-escaped text, which each type
   * 39 VersionEntry uses in toVector. A service error is logged and the rows gathered so far are
   * returned.
   */
  private List buildMeasureRows() {
    final Session2 context = super.getOwnerData();
    final List rows = new Vector();
    try {
      ChildList items = context.getItem(42, false);
      Properties enums = new Properties();
      int count = (items == null ? 0 : items.childCount());
      for (int n = 0; n < count; n++) {
        enums.setProperty(String.valueOf(items.children[n].getKind()),
            StringUtils.escapeHtml(items.children[n].toString()));
      }
      items = context.getItem(39, false);
      context.setValues(39, null, false);
      count = (items == null ? 0 : items.childCount());
      for (int n = 0; n < count; n++) {
        rows.add(((VersionEntry)items.children[n]).toVector(enums));
      }
    }
    catch (final ServiceException error) {
      Logger2.getInstance().logThrowable(error, 3);
    }
    return rows;
  }

  /**
   * Builds the eleven-column view of mode 1 in a horizontal split and does nothing when changed
   * form data exists and the user keeps it. Without auto the old left component is removed first
   * and the whole tree laid out at the end.
   */
  private void buildAuditTable(boolean auto) {
    if ((this.splitPane.getRightComponent() == null || !this.isEnabled2() ||
        this.confirmDiscard())) {
      if (this.splitPane.getRightComponent() != null) {
        this.closeDetail(true);
      }

      if (this.splitPane.getOrientation() != JSplitPane.HORIZONTAL_SPLIT) {
        this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      }
      if (!auto) {
        super.swapFocus(this.splitPane.getLeftComponent(), null);
        this.splitPane.setLeftComponent(null);
        this.headerView.setVisible(false);
      }

      final Vector header = new Vector();
      header.add(Resources.getString("KrTitle02"));
      header.add(Resources.getString("KtTitle11"));
      header.add(Resources.getString("DlID01"));
      header.add(Resources.getString("DlAudit06"));
      header.add(Resources.getString("DlIMSTy00"));
      header.add(Resources.getString("DlCateg02"));
      header.add(Resources.getString("DlArt00"));
      header.add(Resources.getString("DlPlanD00"));
      header.add(Resources.getString("DlActua05"));
      header.add(Resources.getString("DlState05"));
      header.add(Resources.getString("DlState06"));

      final List tableData = this.buildMeasureRows();
      this.table = new TooltipTable(new FilterTableModel((Vector)tableData, header));
      // Column classes line up with the header: an Integer id, six Strings, two Dates and two
      // NamedKey state columns, for sorting and rendering.
      this.table.setColumnClasses(new Class[] {
          (classInteger == null ? (classInteger = loadClass("java.lang.Integer")) : classInteger),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classDate == null ? (classDate = loadClass("java.util.Date")) : classDate),
          (classDate == null ? (classDate = loadClass("java.util.Date")) : classDate),
          NamedKey.selfClass, NamedKey.selfClass});
      this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Filter drop-downs are offered on columns 3 to 6, 9 and 10.
      new FilterTableHeader(this.table,
          new boolean[] {false, false, false, true, true, true, true, false, false, true, true});
      this.table.getTableHeader().setReorderingAllowed(false);

      final TableSorter sorter = new TableSorter(this.table, header, 0, true, false);
      // Strings sort by the default locale's collation.
      sorter.defaultComparator = Collator.getInstance();
      this.table.addKeyListener(this);
      this.table.addMouseListener(this);
      this.table.getSelectionModel().addListSelectionListener(this);
      this.table.getColumnModel().getSelectionModel().addListSelectionListener(this);
      this.table.richTooltips = true;
      this.table.setBackground(Color.white);

      final JScrollPane main = new JScrollPane(this.table);
      // Search is attached after the scroll pane exists, so the table's parent is already the
      // viewport.
      new TableSearch(new SearchResultHandler(new UnsupportedDecoratorDialog(this.table.getParent()),
          false,
          null,
          null),
          this.table);

      main.getViewport().setBackground((super.isOwnerFlagged() ? UiTheme.colorPanel : Color.white));
      if (super.isOwnerFlagged()) {
        this.table.getTableHeader().setDefaultRenderer(new ColorCellRenderer());
      }
      super.swapFocus(this.splitPane.getLeftComponent(), main);
      this.splitPane.setLeftComponent(main);
      if (!auto) {
        this.layoutTree(this.splitPane);
      }
    }
  }

  /**
   * Builds the calendar view: 14 months from December of year-1 to January of year+1, three
   * columns each (week number, day, audit cell), giving 42 columns over 31 day rows. Does nothing
   * when changed form data is kept. The scroll pane listens for resizes so the selected cell stays
   * in view.
   */
  private void buildCalendar(boolean auto) {
    if (this.splitPane.getRightComponent() == null || !this.isEnabled2() ||
        this.confirmDiscard()) {
      if (this.splitPane.getRightComponent() != null) {
        this.closeDetail(true);
      }
      if (this.splitPane.getOrientation() != JSplitPane.HORIZONTAL_SPLIT) {
        this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      }
      if (!auto) {
        super.swapFocus(this.splitPane.getLeftComponent(), null);
        this.splitPane.setLeftComponent(null);
        this.headerView.setVisible(true);
      }

      final Vector header = new Vector();
      final boolean[] editable = new boolean[42];
      final boolean[] highlight = new boolean[42];
      // n runs from -1 to 12, one group of three columns per month; week and day columns are
      // highlighted and no column is editable.
      for (int n = -1; n < 13; n++) {
        header.add("KW");
        header.add("Tag");
        header.add("Audit");
        highlight[(n + 1) * 3] = true;
        highlight[(n + 1) * 3 + 1] = true;
        highlight[(n + 1) * 3 + 2] = false;
        editable[(n + 1) * 3] = false;
        editable[(n + 1) * 3 + 1] = false;
        editable[(n + 1) * 3 + 2] = false;
      }

      final List tableData = this.buildCalendarData();
      final GridNavigationTable grid = new GridNavigationTable((Vector)tableData, header, true);
      grid.addKeyListener(this);
      grid.addMouseListener(this);
      grid.getSelectionModel().addListSelectionListener(this);
      grid.getColumnModel().getSelectionModel().addListSelectionListener(this);
      grid.richTooltips = true;
      grid.getTableHeader().setReorderingAllowed(false);
      grid.setEditableColumns(editable);
      grid.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      grid.allowEmptyEdit = false;

      // column widths: week number, day of month, audit cell
      final int[] widths = new int[] {14, 14, 14};
      // Each column kind gets one width for all months: the widest bold week number 1 to 53, the
      // widest day 1 to 31, and the widest text of any audit cell, each plus 4 and never below 14.
      FontMetrics metrics = grid.getFontMetrics(grid.getFont().deriveFont(Font.BOLD));
      if (metrics != null) {
        for (int n = 0; n < 53; n++) {
          widths[0] = Math.max(metrics.stringWidth(String.valueOf((n + 1))) + 4, widths[0]);
        }
      }
      metrics = grid.getFontMetrics(grid.getFont());
      if (metrics != null) {
        for (int n = 0; n < 31; n++) {
          widths[1] = Math.max(metrics.stringWidth(String.valueOf((n + 1))) + 4, widths[1]);
        }
        final int rows = tableData.size();
        for (int r = 0; r < rows; r++) {
          final List current = (List)tableData.get(r);
          for (int j = 2; j < current.size(); j += 3) {
            if (current.get(j) != null) {
              widths[2] = Math.max(metrics.stringWidth(String.valueOf(current.get(j))) + 4,
                  widths[2]);
            }
          }
        }
      }

      final TableColumnModel columns = grid.getColumnModel();
      columns.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      grid.setShowGrid(false);
      final ColorBarCellRenderer renderer = new ColorBarCellRenderer(3, 0);
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      renderer.segmentCount = 0;
      grid.setDefaultRenderer((classObject == null ? (classObject = loadClass("java.lang.Object")) : classObject),
          renderer);

      // Column n takes the width of its kind, n % 3.
      for (int n = 0; n < 42; n++) {
        columns.getColumn(n).setPreferredWidth(widths[(n % 3)]);
      }
      grid.setPreferredScrollableViewportSize(grid.getPreferredSize());

      // Without the owner flag the two outer months, December before and January after the year,
      // get a paler stripe than the twelve months of the year.
      final Color[] headerStripes = new Color[14];
      final int[] renderModes = new int[14];
      final String[] monthNames = new String[14];
      for (int n = 0; n < 14; n++) {
        headerStripes[n] = (super.isOwnerFlagged()
            ? UiTheme.colorGray
            : new Color(255, 255, 150));
        renderModes[n] = 3;
      }
      headerStripes[0] = (super.isOwnerFlagged()
          ? UiTheme.colorGray
          : new Color(255, 255, 200));
      headerStripes[13] = headerStripes[0];

      final JPanel cells = new JPanel(new BorderLayout());
      grid.setColumnSelectionAllowed(true);
      grid.setIntercellSpacing(new Dimension(1, 0));

      final ColumnGroups customUI = new ColumnGroups(3);
      customUI.setColumnHighlights(highlight);
      grid.setCustomUI(customUI);

      // Month names start at December of year-1 and advance one month 14 times; the calendar is
      // cleared first so only the month counts.
      final SimpleDateFormat month = new SimpleDateFormat("MMM", StringUtils.getLocale());
      final Calendar referenceDate = Calendar.getInstance();
      referenceDate.clear();
      referenceDate.set((this.year - 1), Calendar.DECEMBER, 1);
      for (int n = 0; n < 14; n++) {
        monthNames[n] = month.format(referenceDate.getTime());
        referenceDate.add(Calendar.MONTH, 1);
      }

      this.table = grid;
      // The three year bands span 3, 36 and 3 columns, one outer month, the twelve months and the
      // other outer month, 42 in total.
      this.calendarHeader = new TableHeaderRenderer(
          this.table,
          new String[] {String.valueOf((this.year - 1)), String.valueOf(this.year),
              String.valueOf((this.year + 1))},
          monthNames,
          new Color[] {
              (super.isOwnerFlagged() ? UiTheme.colorSelect : new Color(200, 255, 200)),
              (super.isOwnerFlagged() ? UiTheme.colorSelect : new Color(100, 255, 150)),
              (super.isOwnerFlagged() ? UiTheme.colorSelect : new Color(200, 255, 200))},
          headerStripes,
          new int[] {3, 36, 3},
          renderModes);
      if (super.isOwnerFlagged()) {
        this.calendarHeader.setForeground(UiTheme.colorText);
        this.calendarHeader.setFont(UiTheme.fontMedium);
        this.calendarHeader.bold = true;
      }

      cells.add(this.calendarHeader, BorderLayout.NORTH);
      cells.add(this.table, BorderLayout.CENTER);

      JScrollPane main = new JScrollPane(cells);
      super.swapFocus(this.splitPane.getLeftComponent(), main);
      this.splitPane.setLeftComponent(main);
      main.addComponentListener(this);
      if (!auto) {
        this.refreshFilters(true, true);
        this.layoutTree(this.splitPane);
      }
    }
  }

  /**
   * Produces 31 row vectors, one per day of month, each with three cells per displayed month, and
   * refills calendarGroups. Entries from one query over the 14 months are grouped by date; each
   * day's audit cell then takes the object stored for that day's GMT midnight, if any.
   */
  private List buildCalendarData() {
    ChildList getter;
    try {
      // Bounds are built as the strings year-1-12-01 and year+1-01-31; a failed query is logged
      // and yields a calendar without entries.
      getter = super.getOwnerData().getValues(39,
          new String[] {
              super.getOwnerData().getVersion(), (this.year - 1) + "-12-01", (this.year + 1) + "-01-31"});
    }
    catch (final ServiceException error) {
      Logger2.getInstance().logThrowable(error, 3);
      getter = null;
    }

    final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    current.clear();
    current.set((this.year - 1), Calendar.DECEMBER, 1);
    final Vector[] weeks = new Vector[31];
    for (int i = 0; i < 31; i++) {
      weeks[i] = new Vector();
    }
    int maxdays = 0;
    this.calendarGroups = new HashMap();
    long time = 0;
    CellGroup group = null;
    int grouped = (getter == null ? 0 : getter.childCount());
    // Entries with the same date share a group only while adjacent, so they must arrive ordered by
    // date; each new date starts a CellGroup whose colour mode is set once the next date begins or
    // the loop ends.
    for (int i = 0; i < grouped; i++) {
      if (getter.children[i] instanceof AuditEntry) {
        final AuditEntry current2 = (AuditEntry)(getter.children[i]);
        if (time == current2.date) {
          group.addItem(current2);
        }
        else {
          if (group != null) {
            group.setColorMode(0);
          }
          time = current2.date;
          group = new CellGroup(String.valueOf(time), current2);
          this.calendarGroups.put(new Date(time), group);
        }
      }
    }
    if (group != null) {
      group.setColorMode(0);
    }
    int currentDay;
    // Walks day by day from 1 December of year-1 up to, but excluding, 1 February of year+1.
    while (current.get(Calendar.YEAR) < this.year + 1 || current.get(Calendar.MONTH) < 1) {
      currentDay = current.get(Calendar.DAY_OF_MONTH);
      // pad the remaining days of a shorter month
      if (currentDay < maxdays && maxdays < 31) {
        for (int i = maxdays; i < 31; i++) {
          weeks[i].add(null);
          weeks[i].add(null);
          weeks[i].add(null);
        }
      }
      // The row index is day-1, so each row gathers one day number across all months.
      final List currentMonday = weeks[currentDay - 1];
      final boolean monday = (current.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY);
      // Week numbers appear only on Mondays.
      final PaletteEntry kwcell = new PaletteEntry("-1",
          (monday ? String.valueOf(current.get(Calendar.WEEK_OF_YEAR)) : ""),
          null);
      currentMonday.add(kwcell);
      final PaletteEntry tagcell = new PaletteEntry("-1", String.valueOf(currentDay), null);
      currentMonday.add(tagcell);
      // The stored object for the GMT midnight Date is cloned when it is a PaletteEntry, else an
      // empty cell is made; either way the shown cell replaces the map value, so later updates
      // reach the displayed instance.
      Object custom = this.calendarGroups.get(current.getTime());
      final PaletteEntry specialDate = (custom instanceof PaletteEntry
          ? (PaletteEntry)((PaletteEntry)custom).clone()
          : new PaletteEntry("-1",
              "",
              null));
      this.calendarGroups.put(current.getTime(), specialDate);
      currentMonday.add(specialDate);
      // Mondays get white highlights and Sundays a light grey shadow; an audit cell keeps a shadow
      // it already carries.
      if (monday) {
        kwcell.highlight = Color.white;
        tagcell.highlight = Color.white;
        specialDate.highlight = Color.white;
      }
      if (current.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        kwcell.shadow = new Color(240, 240, 240);
        tagcell.shadow = new Color(240, 240, 240);
        if (specialDate.shadow == null) {
          specialDate.shadow = new Color(240, 240, 240);
        }
      }
      maxdays = currentDay;
      current.add(Calendar.DATE, 1);
    }
    // Final padding for a last month shorter than 31 days.
    if (maxdays < 31) {
      for (int i = maxdays; i < 31; i++) {
        weeks[i].add(null);
        weeks[i].add(null);
        weeks[i].add(null);
      }
    }

    return new ArrayVector(weeks);
  }

  /**
   * Rows for mode 0, one per FileEntry among the type 46 values of the session's version; a
   * service error is shown in a dialog and an empty or partial list returned.
   */
  private List loadAuditRows() {
    final List rows = new Vector();
    final Session2 context = super.getOwnerData();
    try {
      final ChildList items = context.getValues(46, new String[] {context.getVersion()});
      final int count = (items == null ? 0 : items.childCount());
      for (int i = 0; i < count; i++) {
        rows.add(((FileEntry)items.children[i]).buildRow((String[])null));
      }
    }
    catch (final ServiceException error) {
      XmlDialogs.showError(MainWindow.getRootNode(),
          "DtError09",
          StringUtils.joinWithBr(error.messages));
    }
    return rows;
  }

  /**
   * Builds the nine-column view of mode 0 in a vertical split, so the detail appears below the
   * table; same discard guard and auto handling as the other builders.
   */
  private void buildMeasureTable(boolean auto) {
    if ((this.splitPane.getRightComponent() == null || !this.isEnabled2() ||
        this.confirmDiscard())) {
      if (this.splitPane.getRightComponent() != null) {
        this.closeDetail(true);
      }
      if (this.splitPane.getOrientation() != JSplitPane.VERTICAL_SPLIT) {
        this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      }
      if (!auto) {
        super.swapFocus(this.splitPane.getLeftComponent(), null);
        this.splitPane.setLeftComponent(null);
        this.headerView.setVisible(false);
      }
      final Vector header = new Vector();
      header.add(Resources.getString("DlAudit07"));
      header.add(Resources.getString("KtTitle11"));
      header.add(Resources.getString("DlID01"));
      header.add(Resources.getString("KrTitle00"));
      header.add(Resources.getString("DlPosit05"));
      header.add(Resources.getString("KrTitle03"));
      header.add(Resources.getString("DlRespo05"));
      header.add(Resources.getString("DlCDate00"));
      header.add(Resources.getString("DlState00"));

      final List tableData = this.loadAuditRows();
      this.table = new TooltipTable(new FilterTableModel((Vector)tableData, header));
      this.table.setColumnClasses(new Class[] {
          NamedKey.selfClass,
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classInteger == null ? (classInteger = loadClass("java.lang.Integer")) : classInteger),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classString == null ? (classString = loadClass("java.lang.String")) : classString),
          (classDate == null ? (classDate = loadClass("java.util.Date")) : classDate),
          NamedKey.selfClass});
      this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      new TableSearch(new SearchResultHandler(new UnsupportedDecoratorDialog(this.table.getParent()),
          false,
          null,
          null),
          this.table);
      new FilterTableHeader(this.table,
          new boolean[] {false, false, false, false, false, false, false, true, true});
      this.table.getTableHeader().setReorderingAllowed(false);

      final TableSorter sorter = new TableSorter(this.table, header, -1, false, false);
      sorter.defaultComparator = Collator.getInstance();

      // The comparator array is given at least one slot so column 0 can use IntComparator; an
      // array that already has slots is kept as it is.
      final IntComparator nameComp = new IntComparator();
      if (sorter.columnComparators == null) {
        sorter.columnComparators = new Comparator[1];
      }
      else if (sorter.columnComparators.length <= 0) {
        final Comparator[] grown = new Comparator[1];
        System.arraycopy(sorter.columnComparators, 0, grown, 0, sorter.columnComparators.length);
        sorter.columnComparators = grown;
      }
      sorter.columnComparators[0] = nameComp;

      this.table.addKeyListener(this);
      this.table.addMouseListener(this);
      this.table.getSelectionModel().addListSelectionListener(this);
      this.table.getColumnModel().getSelectionModel().addListSelectionListener(this);
      this.table.richTooltips = true;
      this.table.setBackground(Color.white);

      final JScrollPane main = new JScrollPane(this.table);
      // Resizes of the scroll pane keep the selected cell in view through componentResized.
      main.addComponentListener(this);
      main.getViewport().setBackground((super.isOwnerFlagged() ? UiTheme.colorPanel : Color.white));
      if (super.isOwnerFlagged()) {
        this.table.getTableHeader().setDefaultRenderer(new ColorCellRenderer());
      }

      super.swapFocus(this.splitPane.getLeftComponent(), main);
      this.splitPane.setLeftComponent(main);
      if (!auto) {
        this.layoutTree(this.splitPane);
      }
    }
  }

  /**
   * Any earlier menu node is destroyed before its replacement is loaded and registered; onStart
   * clears menuState first so no stale nodes stay registered.
   */
  private void loadMenus() {
    if (this.auditMenu != null) {
      this.auditMenu.destroy();
    }
    this.auditMenu = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuAudit.xml");
    this.menuState.register(this.auditMenu);

    if (this.auditViewMenu != null) {
      this.auditViewMenu.destroy();
    }
    this.auditViewMenu = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuAuditView.xml");
    this.menuState.register(this.auditViewMenu);
  }

  /**
   * statusChanged rebuilds the type filter from the source picked by the status value (1 gives
   * type 41, 2 gives 43, 3 gives 40, 4 gives item 4 loaded with true, anything else 42) and sets
   * every calendar group's colour mode to that value, 0 for the default. typeChanged applies the
   * chosen entry's id to every group's filter, -1 for the blank entry or a non-entity.
   */
  private void refreshFilters(boolean statusChanged, boolean typeChanged) {
    if (statusChanged) {
      final Session2 context = super.getOwnerData();
      final String blankName = context.formatName("NoFil00");
      this.statusFilter.validateTree();
      try {
        ChildList loaded;
        LocalizedEntity blank;
        int cellType;
        switch (StringUtils.toInt(this.statusFilter.getValue())) {
          case 1:
            cellType = 1;
            loaded = context.getItem(41, false);
            blank = new IndexedItem(-1, null, blankName, null, false, false, -1);
            break;
          case 2:
            cellType = 2;
            loaded = context.getItem(43, false);
            blank = new PositionedRecord(-1, null, blankName, null, false, false, -1);
            break;
          case 3:
            cellType = 3;
            loaded = context.getItem(40, false);
            blank = new OptionFlags(-1, null, blankName, null, -1, false, false);
            break;
          case 4:
            cellType = 4;
            loaded = context.getItem(4, true);
            blank = new ColorItem(-1, null, blankName, null, false, false, -1);
            break;
          default:
            cellType = 0;
            // The default list is copied before each shortText is set to id, a dash and the item's
            // text.
            loaded = context.getItem(42, false).copy();
            final int count = loaded.childCount();
            for (int i = 0; i < count; i++) {
              final ColoredItem current = (ColoredItem)loaded.children[i];
              current.shortText = current.id + " - " + current.toString();
            }
            blank = new ColoredItem(-1, null, blankName, null, false, false, -1);
            break;
        }
        final Persistable[] data = loaded.getChildren();
        final int count2 = (data == null ? 0 : data.length);
        // A blank entry with id -1 is put in front of the loaded items and preselected.
        final Persistable[] types = new Persistable[count2 + 1];
        if (count2 > 0) {
          System.arraycopy(data, 0, types, 1, count2);
        }
        types[0] = blank;
        this.typeFilter.setValues(types);
        this.typeFilter.setValueObject(types[0]);
        this.typeFilter.isEditable();
        if (this.calendarGroups != null) {
          for (Iterator i = this.calendarGroups.values().iterator(); i.hasNext();) {
            final Object custom = i.next();
            if (custom instanceof CellGroup) {
              ((CellGroup)custom).setColorMode(cellType);
            }
          }
        }
      }
      catch (final ServiceException error) {
        XmlDialogs.showError(MainWindow.getRootNode(),
            "DtError00",
            StringUtils.joinWithBr(error.messages));
        // After a failed load the type filter is not applied.
        typeChanged = false;
      }
    }
    if (typeChanged && this.calendarGroups != null) {
      this.typeFilter.validateTree();
      int rgf = -1;
      Object groupFlag = this.typeFilter.getValue();
      if (groupFlag instanceof LocalizedEntity) {
        rgf = ((LocalizedEntity)groupFlag).id;
      }
      for (Iterator i = this.calendarGroups.values().iterator(); i.hasNext();) {
        final Object custom = i.next();
        if (custom instanceof CellGroup) {
          ((CellGroup)custom).setFilterValue(rgf);
        }
      }
      this.table.repaint();
    }
  }

  /**
   * Returns the entry behind the selection, or null. Mode 1 builds a bare AuditEntry from columns
   * 0, 1 and 7 of the selected row. Mode 2 returns the only visible entry of the selected cell's
   * group or, with several, lets the user pick one in a list dialog keyed by the given string; no
   * visible entry, Cancel or no pick give null. Mode 0 always gives null.
   */
  private AuditEntry findSelectedEntry(String checkbox) {
    AuditEntry entry = null;
    if (this.table.getSelectedRow() >= 0) {
      if (this.mode == 1 && this.table.getValueAt(this.table.getSelectedRow(), 0) != null) {
        entry = new AuditEntry(0L,
            StringUtils.toInt(this.table.getValueAt(this.table.getSelectedRow(),
                0)),
            StringUtils.toStringOrEmpty(this.table.getValueAt(this.table.getSelectedRow(),
                1)),
            null,
            StringUtils.toInt(this.table.getValueAt(this.table.getSelectedRow(),
                7)),
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0);
      }
      else if (this.mode == 2 && this.table.getSelectedColumn() > -1 &&
          this.table.getValueAt(this.table.getSelectedRow(), this.table.getSelectedColumn()) instanceof CellGroup) {
        final CellGroup group = (CellGroup)this.table.getValueAt(this.table
            .getSelectedRow(), this.table.getSelectedColumn());
        final int count = (group.getVisibleCount());
        if (count == 1) {
          entry = (group.visibleItems[0]);
        }
        else if (count > 1) {
          // several audits on one day: let the user pick one
          final ComponentNode dialog = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
          dialog.setKey(checkbox);
          final ComponentNode field = dialog.findByKey("search");
          final List values = new Vector();
          for (int n = 0; n < count; n++) {
            final List current = new Vector();
            current.add((group.visibleItems[n]));
            values.add(current);
          }
          field.setValueOrArray(values);
          field.setAttribute(PropertyKey.vecColumnNames, "M2View13");
          // Only result 1 counts, and only when the first selected row's first cell is an
          // AuditEntry.
          if (dialog.handleEvent(MainWindow.getRootNode(), null) == 1 &&
              field.getValue() instanceof List) {
            final List selections = (List)field.getValue();
            if (!selections.isEmpty() && selections.get(0) instanceof List) {
              final List current2 = (List)selections.get(0);
              if (!current2.isEmpty() && current2.get(0) instanceof AuditEntry) {
                entry = (AuditEntry)current2.get(0);
              }
            }
          }
          dialog.destroy();
        }
      }
    }
    return entry;
  }

  private void reloadTable() {
    // Calendar: the new data goes cell by cell into the existing 31-by-42 grid, then status and
    // type filters are applied to the new groups. Tables: the model's data vector is replaced in
    // place and listeners are told once; mode 1 uses buildMeasureRows and mode 0 loadAuditRows, as
    // their builders do.
    if (this.mode == 2) {
      final List tableData = this.buildCalendarData();
      final int rows = tableData.size();
      for (int r = 0; r < rows; r++) {
        final List current = (List)tableData.get(r);
        for (int c = 0; c < current.size(); c++) {
          this.table.setValueAt(current.get(c), r, c);
        }
      }
      this.refreshFilters(true, true);
    }
    else if (this.mode == 1 || this.mode == 0) {
      if (this.table.getModel() instanceof DefaultTableModel) {
        final List dataVector = ((DefaultTableModel)this.table.getModel()).getDataVector();
        dataVector.clear();
        dataVector.addAll((this.mode == 1
            ? this.buildMeasureRows()
            : this.loadAuditRows()));
        ((DefaultTableModel)this.table.getModel()).fireTableDataChanged();
      }
      else {
        Logger2.getInstance().logMessage("No DefaultTableModel to change table data!", 4);
      }
    }
  }

  /**
   * Shows a new copy of the audit menu as a popup at the given table coordinates, with its own
   * registry set up by the same rules as the menu bar. When the registry counts no visible
   * M1Undo00 items, the popup is destroyed instead of shown.
   */
  private void showPopup(int x, int y) {
    final ComponentNode popup = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuAudit.xml");
    popup.setClassName("PopupMenu");
    final ComponentRegistry registry = new ComponentRegistry();
    registry.register(popup);
    this.updateMenuState(registry);
    // the popup's items run their commands in this window, as the menu bar's do
    for (final Iterator it = registry.components.values().iterator(); it.hasNext();) {
      final Object item = it.next();
      if (item instanceof AbstractButton && !(item instanceof javax.swing.JMenu)) {
        ((AbstractButton)item).addActionListener(this);
      }
    }
    if (registry.countVisibleItems("M1Undo00") == 0) {
      popup.destroy();
    }
    else {
      popup.placeAt(this.table, x, y);
    }
  }

  /**
   * With the owner flag a bold toggle button without a number, otherwise a plain button whose text
   * starts with the number. Either way the mnemonic is the digit character '0' + mnemonic (2 gives
   * '2'), and the command returns to actionPerformed.
   */
  private AbstractButton createButton(String cmd, int mnemonic, boolean enabled) {
    final AbstractButton result = (super.isOwnerFlagged()
        ? (AbstractButton)(new JToggleButton(Resources.getString(cmd)))
        : (AbstractButton)(new JButton(mnemonic + " " + Resources.getString(cmd))));
    if (super.isOwnerFlagged()) {
      result.setBackground(UiTheme.colorSelect);
      result.setForeground(UiTheme.colorBlue);
      result.setFont(result.getFont().deriveFont(Font.BOLD));
      UiTheme.applyRadioBorder(result);
    }
    result.setMnemonic((char)('0' + mnemonic));
    result.setActionCommand(cmd);
    result.addActionListener(this);
    result.setEnabled(enabled);
    return result;
  }

  /**
   * Rebuilds the toolbar with three mode buttons in the order calendar, mode 1, mode 0, so button
   * i stands for mode 2 - i. A background image that cannot be read is logged and a plain panel
   * used instead.
   */
  private void buildHeader() {
    super.setBackgroundColor((super.isOwnerFlagged() ? UiTheme.colorPanel : Color.white));
    if (super.isOwnerFlagged()) {
      try {
        final byte[] image = StringUtils
            .readResource(StringUtils.resourcePath("kern/process/resources/background.png"),
                "kern/process/resources/background.png",
                true);
        this.toolbar = new BackgroundPanel(image, (byte)4);
        this.toolbar.setLayout(new FlowLayout(FlowLayout.CENTER, 6, 5));
      }
      catch (final IOException error) {
        Logger2.getInstance().logThrowable(error, 4);
        this.toolbar = new JPanel();
      }
    }
    else {
      this.toolbar = new JPanel();
    }
    this.toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.toolbar.setOpaque(false);
    // The first two buttons need code 4 or 16 positive, the third needs code 17 positive.
    final boolean canEdit = (super.getOwnerData().getStatusCode(4) > 0 || super
        .getOwnerData().getStatusCode(16) > 0);
    this.toolbar.add(this.createButton("M2Calen01", 1, canEdit));
    this.toolbar.add(this.createButton("M2Audit03", 2, canEdit));
    this.toolbar.add(this.createButton("M2Measu00",
        3,
        (super.getOwnerData().getStatusCode(17) > 0)));

    // Read before updateModeButtons colours any button.
    this.defaultBackground = this.toolbar.getComponent(0).getBackground();
    this.updateModeButtons();
    super.setComponentText(this.toolbar, BorderLayout.NORTH);
  }

  /**
   * New AuditData with kind -1. It is dated only in the calendar, with a column right of the first
   * and a non-null cell to its left (padding days are null). monthShown = column / 3 - 1 maps
   * column 2 to December of year-1, column 5 to January of year, and column 41 (13 less 12) to
   * January of year+1.
   */
  private AuditData createRecordFromSelection() {
    final AuditData entry = new AuditData(-1, super.getOwnerData().getVersion(), null, null);
    if (this.mode == 2 && this.table.getSelectedRow() > -1 && this.table.getSelectedColumn() > 0 &&
        this.table.getValueAt(this.table.getSelectedRow(),
            this.table.getSelectedColumn() - 1) != null) {
      // three columns per month, the first month shown is December of the previous year
      int monthShown = this.table.getSelectedColumn() / 3 - 1;
      int monthYear = this.year - 1;
      if (monthShown < 0) {
        monthShown += 12;
      }
      else if (monthShown > 11) {
        monthShown -= 12;
        monthYear += 2;
      }
      else {
        ++monthYear;
      }
      final Calendar expectedDate = Calendar.getInstance();
      expectedDate.set(monthYear,
          monthShown,
          this.table.getSelectedRow() + 1);
      entry.modifiedAt = expectedDate.getTime().getTime();
    }
    return entry;
  }

  /**
   * Reads and stores the form's record, clears its changed flag and patches or appends the view
   * entry; kind -1 before storing marks a new record and selects add. With reload the form reopens
   * as existing; a new record without a current lock first gets one and is fetched again, opening
   * read-only if another user holds it. The wait message is cleared on every path.
   */
  private void saveRecord(boolean reload) {
    MainWindow.showWaitMessage(this, Resources.getString("S1SaveA00"));
    try {
      AuditData record = MaskForms.readAuditData(this.detailView, true);
      final boolean newrecord = (record.kind == -1);
      MaskForms.applyAuditFlag(record, super.getOwnerData());
      if (this.detailView != null) {
        this.detailView.setAttributeByKey(ParamKey.changed, null);
      }
      this.updateAuditRow(record, newrecord);
      if (reload) {
        boolean handled = true;
        if (newrecord && this.editLock == null) {
          this.editLock = super.getOwnerData().getSession();
          final Result result = this.fetchRecord(record.kind, this.editLock);
          record = (AuditData)result.data;
          final String lockedby = result.user;
          handled = (lockedby == null);
          if (!handled) {
            XmlDialogs.showWarning(MainWindow.getRootNode(),
                "DtInfo00",
                Resources.getStringOrDefault("DlLockA00",
                    lockedby));
            this.editLock = null;
          }
        }
        this.showAuditDetail(record, false, handled, true);
      }
      MainWindow.setWaitMessage(this, "");
    }
    catch (final ServiceException error) {
      MainWindow.setWaitMessage(this, "");
      XmlDialogs.showError(MainWindow.getRootNode(),
          "DtError08",
          StringUtils.joinWithBr(error.messages));
    }
    catch (final ParseException e) {
      MainWindow.setWaitMessage(this, "");
      XmlDialogs.showError(MainWindow.getRootNode(),
          "DtError05",
          e.getMessage());
    }
  }

  /**
   * Saves the mode 0 form through saveMeasure with the given command, null when called from
   * confirmDiscard. A returned Record updates its row and, with reload, reopens writable; a null
   * result changes nothing.
   */
  private void changeStatus(String command, boolean reload) {
    try {
      final Record entry = MaskForms.saveMeasure(this.detailView,
          MainWindow.getRootNode(),
          command,
          this.owner);
      if (entry != null) {
        this.updateMeasureRow(entry, false);
      }
      if (reload && entry != null) {
        this.showMeasureDetail(entry, true);
      }
    }
    catch (final ParseException e) {
      XmlDialogs.showError(MainWindow.getRootNode(),
          "DtError05",
          e.getMessage());
    }
    catch (final ServiceException error) {
      XmlDialogs.showError(MainWindow.getRootNode(),
          "DtError08",
          StringUtils.joinWithBr(error.messages));
    }
  }

  /**
   * Asks about changed form data and returns whether the caller may go on. Answer 2 saves along
   * the mode's path, 3 discards by clearing the changed flag, and any other answer restores the
   * last accepted selection without events and returns false.
   */
  private boolean confirmDiscard() {
    switch (XmlDialogs.askYesNoCancel(MainWindow.getRootNode(),
        "DtInfo00",
        Resources.getString((this.mode == 0
            ? "DlSaveC05"
            : "DlSaveC06")),
        true)) {
      case 2 : {
        if (this.mode == 0) {
          this.changeStatus(null, false);
        }
        else {
          this.saveRecord(false);
        }
        // isEnabled2 after saving shows whether the save cleared the changed flag; if it is still
        // set the caller stops.
        final boolean result = !this.isEnabled2();
        if (result && this.detailView != null) {
          this.detailView.setAttributeByKey(ParamKey.changed, null);
        }
        return result;
      }

      case 3 : {
        if (this.detailView != null) {
          this.detailView.setAttributeByKey(ParamKey.changed, null);
        }
        return true;
      }

      default : {
        this.suppressEvents = true;
        this.table.getColumnModel().getSelectionModel()
            .setSelectionInterval(this.selectedColumn, this.selectedColumn);
        this.table.getSelectionModel()
            .setSelectionInterval(this.selectedRowIndex, this.selectedRowIndex);
        this.suppressEvents = false;
        return false;
      }
    }
  }

  /**
   * Marks the active mode's menu item and toolbar button. Button i belongs to mode 2 - i, matching
   * buildHeader's order, so mode 0 highlights the third button.
   */
  private void updateModeButtons() {
    switch (this.mode) {
      case 0: {
        this.menuState.setSelected4("M2Measu00", true);
        break;
      }

      case 1: {
        this.menuState.setSelected4("M2Audit03", true);
        break;
      }

      default: {
        this.menuState.setSelected4("M2Calen01", true);
        break;
      }
    }
    for (int i = 0; i < this.toolbar.getComponentCount(); i++) {
      final AbstractButton current = (AbstractButton)this.toolbar.getComponent(i);
      if (super.isOwnerFlagged()) {
        current.setForeground(((byte)(2 - i) == this.mode ? UiTheme.colorOrange : UiTheme.colorBlue));
        current.setSelected((byte)(2 - i) == this.mode);
      }
      else {
        current.setBackground(((byte)(2 - i) == this.mode ? new Color(255, 220, 100) : this.defaultBackground));
        current.setFont(current.getFont()
            .deriveFont(((byte)(2 - i) == this.mode ? Font.BOLD : Font.PLAIN)));
      }
    }
  }

  /**
   * Removes the detail and hides the divider. keepfocus true also hands back the lock, by
   * requestCancel when lockedId is set and canLink(45, lockedId) holds, else by release, and
   * resets lockedId; false keeps the lock for a detail about to be shown. Focus moves to the table
   * before the detail component leaves.
   */
  private void closeDetail(boolean keepfocus) {
    if (keepfocus && this.editLock != null) {
      if (this.lockedId != -1 && this.owner.canLink(45, this.lockedId)) {
        this.editLock.requestCancel();
      }
      else {
        this.editLock.release();
      }
      this.editLock = null;
      this.lockedId = -1;
    }
    this.table.requestFocus();
    super.swapFocus(this.splitPane.getRightComponent(), null);
    this.splitPane.setRightComponent(null);
    this.splitPane.setDividerSize(0);
  }

  public final void onDataChanged(Object userData) {
    super.onDataChanged(userData);
    if (this.table != null) {
      this.table.requestFocus();
    }
  }

/**
 * @see java.awt.event.ComponentListener#componentHidden(ComponentEvent)
 */
  public final void componentHidden(ComponentEvent event) {}

/**
 * @see java.awt.event.ComponentListener#componentMoved(ComponentEvent)
 */
  public final void componentMoved(ComponentEvent event) {}

/**
 * @see java.awt.event.ComponentListener#componentResized(ComponentEvent)
 */
  public final void componentResized(ComponentEvent event) {
    // Only the scroll panes of modes 0 and 2 register this listener; after a resize the selected
    // cell is scrolled back into view.
    if (event != null &&
        this.mode != 1 &&
        event.getSource() instanceof JScrollPane &&
        this.table != null &&
        this.table.getSelectedRow() != -1 &&
        this.table.getSelectedColumn() != -1) {
      this.table.scrollRectToVisible(this.table.getCellRect(this.table.getSelectedRow(),
          this.table.getSelectedColumn(),
          true));
    }
  }

/**
 * @see java.awt.event.ComponentListener#componentShown(ComponentEvent)
 */
  public final void componentShown(ComponentEvent event) {}

  public final void onSelect() {
    // Runs after getText reported a lock holder; the detail and its lock are then closed. The flag
    // is reset in every case.
    if (this.pendingChange) {
      this.closeDetail(true);
    }
    this.pendingChange = false;
  }

  public final String getText() {
    // Asks the lock to retry; a non-null answer is returned and arms pendingChange for the next
    // onSelect().
    String lockedby = (this.editLock == null ? null : (this.editLock).retry());
    if (lockedby != null) {
      this.pendingChange = true;
    }
    return lockedby;
  }

  /**
   * Loads a type 39 record, under the given lock when it is not null. A result whose data is not
   * an AuditData is handed to setValue. Callers treat a non-null result.user as another lock
   * holder.
   */
  private Result fetchRecord(int id, LockRequest lock) throws ServiceException {
    final Result result = super.getOwnerData().update(39, id, lock);
    if (!(result.data instanceof AuditData)) {
      super.getOwnerData().setValue(result.data);
    }
    return result;
  }

  /**
   * Lays out the container and then, depth first, every nested container, so a rebuilt left side
   * is arranged at once.
   */
  private void layoutTree(Container parent) {
    if (parent != null) {
      parent.doLayout();
      for (int i = 0; i < parent.getComponentCount(); i++) {
        if (parent.getComponent(i) instanceof Container) {
          this.layoutTree((Container)parent.getComponent(i));
        }
      }
    }
  }

  /**
   * A missing class becomes a NoClassDefFoundError, which is unchecked, so the inline lookups in
   * the column class arrays need no handling.
   */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (final ClassNotFoundException error) {
      throw new NoClassDefFoundError(error.getMessage());
    }
  }

}
