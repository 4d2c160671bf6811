/*
 * Drives a task dialog from its listeners. Action commands reload the task table "_TF001" from
 * session item 86, open the selected task, or create one task or one task per part of a process.
 * Selection changes, the Enter key and double clicks all read the first selected table row through
 * getSelection; element 1 of that row is the TaskRow, and valueChanged enables the open and create
 * buttons from it. Opening a task fetches it with the session's lock request and releases the lock
 * only after the mask has closed. After release clears dialog and context, actions and selection
 * lookups do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles the task dialog: reloading the task table, opening the selected
 * task and creating single or multiple tasks.
 */
public final class TaskDialogController implements ActionListener, KeyListener, MouseListener, ListSelectionListener, ActionHandler2 {
    /**
     * Supplies the session (getStrings) and the project that every dialog is shown for; null after
     * release.
     */
    private AppContext context;
    /**
     * Dialog holding the task table "_TF001" and the open and create buttons; null after release,
     * which makes getSelection return null and actionPerformed ignore events.
     */
    private ComponentNode dialog;

    /**
     * Creates a controller for the given dialog.
     *
     * @param dialog dialog whose actions are handled.
     * @param context context of the calling view.
     */
    public TaskDialogController(ComponentNode dialog, AppContext context) {
        super();
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * Implements the {@link ActionListener} interface.
     * Runs the action that matches the action command of the event.
     *
     * @param event event to be processed.
     */
    public final void actionPerformed(ActionEvent event) {
        // No command is read when the event or the dialog is missing, so a released controller
        // ignores every action.
        final String name = event != null && dialog != null ? event.getActionCommand() : null;
        if (name != null) {
            if ("M2Aktua00".equals(name)) {
                // reload the task table.
                try {
                    // The children of item 86 are taken before setValues(86, null, false) is
                    // called; each child is cast to TaskRow and turned into one table row using
                    // the two localized column headers.
                    final ChildList items = context.getStrings().getItem(86, false);
                    context.getStrings().setValues(86, null, false);
                    final String[] columns = new String[] { Resources.getString("DlTaskT01"), Resources.getString("DlTaskT02") };
                    final List list = new Vector<>();
                    for (int i = 0; i < items.childCount(); i++) {
                        list.add(((TaskRow) items.children[i]).resolveObject(columns, false));
                    }
                    final ComponentNode table = dialog.findByKey("_TF001");
                    table.setValueOrArray(list);
                    table.isEditable();
                } catch (ServiceException e) {
                    XmlDialogs.showError(
                        context.getProject(),
                        "DtError00",
                        StringUtils.joinWithBr(e.messages));
                }
            } else if ("DbOpenT00".equals(name)) {
                openSelectedTask();
            } else if ("DbCreat02".equals(name)) {
                // DbCreat02 creates a single task for the selected row, DbCreat03 one task for
                // each part of the row's process.
                saveSelected(false);
            } else if ("DbCreat03".equals(name)) {
                saveSelected(true);
            }
        }
    }

    /**
     * Releases the references to the dialog and the context.
     */
    public final void release() {
        // After this the listener methods have no effect, because every path reads the dialog
        // through a null check first.
        dialog = null;
        context = null;
    }

    /**
     * Implementation according to {@link KeyListener}.
     * Consumes the enter key.
     *
     * @param event Event to be processed.
     */
    public final void keyPressed(KeyEvent event) {
        // The press is consumed so it is not processed further; the task itself is opened on the
        // release.
        if (event != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
            event.consume();
        }
    }

    /**
     * Implementation according to {@link KeyListener}.
     * Opens the selected task on the enter key.
     *
     * @param event Event to be processed.
     */
    public final void keyReleased(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
            // The release is consumed only when a task row was selected, otherwise it passes on.
            if (openSelectedTask()) {
                event.consume();
            }
        }
    }

    /** Implementation according to {@link KeyListener}. Does nothing. */
    public final void keyTyped(KeyEvent event) {
        // nothing
    }

    /**
     * Implementation according to {@link MouseListener}.
     * Opens the selected task on a double click.
     *
     * @param event Event to be processed.
     */
    public final void mouseClicked(MouseEvent event) {
        // Only a click count of exactly 2 opens the task; the event is consumed only when a task
        // row was selected.
        if (event != null && event.getClickCount() == 2 && openSelectedTask()) {
            event.consume();
        }
    }

    /** Implementation according to {@link MouseListener}. Does nothing. */
    public final void mouseEntered(MouseEvent event) {
        // nothing
    }

    /** Implementation according to {@link MouseListener}. Does nothing. */
    public final void mouseExited(MouseEvent event) {
        // nothing
    }

    /** Implementation according to {@link MouseListener}. Does nothing. */
    public final void mousePressed(MouseEvent event) {
        // nothing
    }

    /** Implementation according to {@link MouseListener}. Does nothing. */
    public final void mouseReleased(MouseEvent event) {
        // nothing
    }

    /**
     * Implements the {@link ListSelectionListener} interface.
     * Enables the buttons that fit the selected row.
     *
     * @param event Event to be processed.
     */
    public final void valueChanged(ListSelectionEvent event) {
        // Rows with fewer than two elements, an empty selection or no table leave the button
        // states unchanged.
        final List list = getSelection();
        if (list != null && list.size() > 1) {
            final Object obj = list.get(1);
            final boolean edit = obj instanceof TaskRow;
            boolean flag = false;
            boolean editable = false;
            if (edit) {
                final TaskRow task = (TaskRow) obj;
                // Open needs a positive lowIndex, single create needs any TaskRow and multiple
                // create a positive state; for example, a TaskRow with lowIndex 0 and state 3
                // disables open but enables both create buttons.
                flag = task.lowIndex > 0;
                editable = task.state > 0;
            }
            dialog.setChildActive("DbOpenT00", flag);
            dialog.setChildActive("DbCreat02", edit);
            dialog.setChildActive("DbCreat03", editable);
        }
    }

    /**
     * Creates a task record from the given table row and task row.
     *
     * @param table table row the task belongs to.
     * @param task selected task row.
     * @return the new record.
     */
    private Record toRecord(TableRow table, TaskRow task) {
        // The record starts with id -1 and the task id; the third argument is 1 for an editable
        // task row and 2 otherwise.
        Record record = new Record(-1, task.id, task.editable ? (byte) 1 : (byte) 2);
        record.iconName = task.toString();
        record.fontName = table.shortText;
        record.weight = 30;
        // The hint is session text 30, and the color field gets the session's user name.
        record.hint = context.getStrings().getText(30, true);
        record.title = table.filter;
        record.priority = table.rank;
        record.alias = table.pattern;
        record.tag = table.format;
        record.color = context.getStrings().getUserName();
        return record;
    }

    /**
     * Returns the first selected row of the task table.
     *
     * @return selected row, or {@code null}.
     */
    private List getSelection() {
        // Returns null when the dialog is released, the table is missing or the first selected row
        // is not a List; an empty selection list is returned as it is, and callers reject it by
        // its size.
        final ComponentNode source = dialog == null ? null : dialog.findByKey("_TF001");
        List list = null;
        if (source != null) {
            source.isValid();
            final Object value = source.getValue();
            if ((list = value instanceof List ? (List) value : null) != null && !list.isEmpty()) {
                final Object first = list.get(0);
                list = first instanceof List ? (List) first : null;
            }
        }
        return list;
    }

    /**
     * Opens the currently selected task.
     *
     * @return whether a task row was selected.
     */
    private boolean openSelectedTask() {
        List list;
        boolean flag;
        // flag is true only when the first selected row has at least two elements and element 1 is
        // a TaskRow; it is returned whether or not a task is opened afterwards.
        if ((flag = (list = getSelection()) != null && list.size() > 1) && (flag = list.get(1) instanceof TaskRow)) {
            final TaskRow row = (TaskRow) list.get(1);
            final Session2 context = this.context.getStrings();
            try {
                // Asks the session for list 46 with the session version, the task id and the
                // editable flag as strings; each child is a candidate task.
                final ChildList tasks = context.getValues(46, new String[] { context.getVersion(), String.valueOf(row.id), (row.editable ? "true" : "false") });
                // A null result counts as zero candidates and leads to the information message.
                int i = tasks == null ? 0 : tasks.childCount();
                if (i == 0) {
                    // no results.
                    XmlDialogs.showInformation(this.context.getProject(), "DtInfo00", Resources.getString("DlNoTas00"));
                } else  {
                    final int taskId;
                    // With several candidates, the user picks one in a search table; confirming
                    // with result 1 takes the code of the chosen entry, and any other result gives
                    // -1.
                    if (i > 1) {
                        // more than one row: allow selection.
                        final Object[] rows = new Object[i];
                        for (int n = 0; n < i; ++n) {
                            final FileEntry entry = (FileEntry) tasks.children[n];
                            final Vector d = new Vector<>();
                            d.addElement(entry);
                            d.addElement(entry.path);
                            // A modifiedTime of 0 becomes an empty date cell instead of a date at
                            // time 0.
                            d.addElement(entry.modifiedTime == 0L ? null : new Date(entry.modifiedTime));
                            d.addElement(ExceptionFactory.getInstance().box((int) entry.statusCode));
                            d.addElement(entry.label);
                            rows[n] = d;
                        }
                        final ComponentNode searchDialog = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
                        searchDialog.setKey("DlTaskT02");
                        final ComponentNode searchTable = searchDialog.findByKey("search");
                        searchTable.setAttribute(PropertyKey.vecColumnNames, "KtTitle11/DlTask00/DlCDate00/DlPrior00/DlState00");
                        searchTable.setAttribute(PropertyKey.columnClass, "String/String/Date/Integer/DataObject");
                        searchTable.setValues(rows);
                        searchTable.setAttributeByKey(AttributeKey.sizeData, searchTable.getVecData());
                        if (searchDialog.handleEvent(this.context.getProject(), null) == 1) {
                            // Element 0 of the chosen row is the FileEntry itself, because it was
                            // added first when the rows were built.
                            taskId = ((FileEntry) ((List) ((List) searchTable.getValue()).get(0)).get(0)).code;
                        } else {
                            taskId = -1;
                        }
                        // The search dialog is destroyed after either outcome, before any task is
                        // opened.
                        searchDialog.destroy();
                    }
                    else {
                        // Exactly one candidate is taken directly through getKind, without showing
                        // a dialog.
                        taskId = tasks.children[0].getKind();
                    }
                    // A cancelled search (-1) skips opening.
                    if (taskId > -1) {
                        // The task is fetched with the session's lock request; a non-null
                        // result.user is treated as another user holding the task.
                        LockRequest lockRequest = context.getSession();
                        final Result result = context.update(46, taskId, lockRequest);
                        final Object object = result.data;
                        if (object instanceof Record) {
                            final Record tO = (Record) object;
                            final String user = result.user;
                            final boolean unlocked = user == null;
                            // Setting lockRequest to null keeps the finally block from calling
                            // release for a task that is shown read-only.
                            if (!unlocked) {
                                // locked by someone else: show read-only
                                lockRequest = null;
                                XmlDialogs.showWarning(this.context.getProject(), "DtInfo00",
                                        Resources.getStringOrDefault("DlLockM00", user));
                            }
                            try {
                                // Unlocked tasks get the title key DtChTas00, locked ones the
                                // read-only title DtShTas00.
                                showTask(tO, unlocked ? "DtChTas00" : "DtShTas00");
                            } finally {
                                if (lockRequest != null) {
                                    // The lock is released only after showTask has finished.
                                    lockRequest.release();
                                }
                            }
                        }
                        else {
                            // A result without a Record is shown as an error, with its data
                            // formatted by the session.
                            XmlDialogs.showError(this.context.getProject(), "DtError09", context.format(object));
                        }
                    }
                }
            } catch (ServiceException e) {
                // Service errors from the lookup, the update or showTask end in one error dialog;
                // a lock taken before showTask failed is still released by the finally block.
                XmlDialogs.showError(
                        this.context.getProject(),
                    "DtError09",
                    StringUtils.joinWithBr(e.messages));
            }
        }
        return flag;
    }

    /**
     * Creates a task for the currently selected row.
     *
     * @param flag true to create one task for each activity of the task's process,
     * false for a single task.
     */
    private void saveSelected(boolean flag) {
        // Needs a first row whose element 0 is a NamedKey; its key, converted to int, selects
        // record 10 of the session as the TableRow.
        final List list = getSelection();
        if (list == null || list.isEmpty() || !(list.get(0) instanceof NamedKey)) {
            return;
        }
        try {
            final TableRow x = (TableRow) context.getStrings().getRecord(10, StringUtils.toInt((Object) ((NamedKey) list.get(0)).getKey()));
            if (flag) {
                final TaskRow row2 = (TaskRow) list.get(1);
                // A TaskRow with lowIndex below 1 creates the tasks directly; otherwise the
                // yes/no/cancel question must return 2 to go on.
                boolean create = row2.lowIndex < 1;
                if (!create) {
                    create = XmlDialogs.askYesNoCancel(
                            this.context.getProject(), "DtInfo00", Resources.getString("DlExTas00"), false) == 2;
                }
                final Process process;
                if (create) {
                    // The inserted process is taken from the result data; its child count s is the
                    // number of tasks to create.
                    process = (Process) this.context.getStrings().insert(row2.state, null, false, 2).data;
                } else {
                    process = null;
                }
                final int s = process == null ? 0 : process.childCount();
                // Only s > 0 opens the input dialog; a process without parts just gets an
                // information message, and no process means nothing is shown.
                boolean confirmed = s > 0;
                ComponentNode inputDialog = null;
                if (confirmed) {
                    MaskForms.fillDlTypes((inputDialog = XmlDialogs.loadFromPath("kern/process/resources/diaMultiTaskInput.xml"))
                            .findByKey("DlType04"));
                    MaskForms.fillOptionChoice(
                            inputDialog,
                            x,
                            "_MTI06",
                            "_MTI07",
                            "_MTI08",
                            "DlType04",
                            true);
                    final ComponentNode responsible;
                    // The responsible field is adjusted whenever the table row has a format, and
                    // otherwise only when its rank is positive; its labelFor is cleared and a
                    // colon is added.
                    if (x.format == null) {
                        responsible = x.rank <= 0 ? null : inputDialog.findByKey("DlRespo01");
                    } else {
                        responsible = inputDialog.findByKey("DlRespo01");
                    }
                    if (responsible != null) {
                        responsible.setAttribute(PropertyKey.labelFor, null);
                        responsible.setFlag(PropertyKey.addColon, true);
                    }
                    // Any result other than 1 destroys the input dialog here; on confirmation it
                    // stays alive until its values have been read below.
                    confirmed = inputDialog.handleEvent(this.context.getProject(), null) == 1;
                    if (!confirmed) {
                        inputDialog.destroy();
                    }
                }
                else if (process != null) {
                    XmlDialogs.showInformation(this.context.getProject(), "DtInfo00",
                            Resources.getStringOrDefault("DlInspe02", process.name));
                }
                if (confirmed) {
                    final ComponentNode mask = XmlDialogs.loadFromPath("kern/process/resources/diaMultiTaskMask.xml");
                    // The header fields show the short text, the tooltip, and filter, pattern and
                    // format joined together, with null parts written as empty text.
                    mask.setChildValue("_MT200", (Object) x.shortText);
                    mask.setChildValue("_MT201", (Object) x.tooltip);
                    mask.setChildValue("_MT202", (Object) new StringBuffer().append(StringUtils.toStringOrEmpty((Object) x.filter))
                            .append(StringUtils.toStringOrEmpty((Object) x.pattern)).append(StringUtils.toStringOrEmpty((Object) x.format)).toString());
                    final Object value;
                    // Elements 2 and 3 of the selected row are written as German-formatted dates
                    // when they are Dates, else as empty text, so the row must have at least four
                    // elements.
                    mask.setChildValue(
                        "_MT203",
                        (value = list.get(2)) instanceof Date ? (Object) StringUtils.formatGermanDate(((Date) value).getTime()) : (Object) "");
                    final Object value2;
                    mask.setChildValue(
                        "_MT204",
                        (value2 = list.get(3)) instanceof Date ? (Object) StringUtils.formatGermanDate(((Date) value2).getTime()) : (Object) "");

                    final String[] array =
                            new String[] {
                                    "DlCateg02",
                                    "_MM101",
                                    "DlDiscr00",
                                    "_MM100",
                                    "DlActio00",
                                    "_MM102",
                                    "DlCDate00",
                                    "_MM103",
                                    "DlPrior00",
                                    "_MM104",
                                    "DlRelev04",
                                    "_MM105",
                                    "DlSubje01",
                                    "_MM123",
                                    "DlSend00",
                                    "_MM110",
                                    "_MM002" };
                    // Each listed child gets its addToParent flag set to false.
                    for (int arg = 0; arg < array.length; ++arg) {
                        mask.setChildAttributeFlag(array[arg], PropertyKey.addToParent, false);
                    }
                    mask.setChildAttribute("DlPers01", PropertyKey.constraint, "0");
                    mask.setChildAttribute("_MM124", PropertyKey.constraint, "0");
                    MaskForms.fillDlTypes(mask.findByKey("_MM109"));
                    mask.setChildActive("_MM126", false);

                    final List list2 = new Vector<>();
                    Record record = null;
                    // The due time and the priority are read once and shared by every task; a
                    // negative priority becomes 0, and values above 127 wrap in the byte cast, so
                    // 200 becomes -56.
                    final long timestamp = StringUtils.toMillis(inputDialog.getChildValue("_MTI01"), true);
                    final byte priority = (byte) Math.max(0, StringUtils.toInt(inputDialog.getChildValue("_MTI04")));
                    // one task per activity, listed in activity order
                    for (int j = s - 1; j >= 0; --j) {
                        // Each task gets a fresh record from the table and task row, then the
                        // option choice from the input dialog.
                        record = toRecord(x, row2);
                        MaskForms.applyOptionChoice(inputDialog, record, "_MTI06", "DlType04");
                        record.mode = priority;
                        record.size = timestamp;
                        record.label = process.name;
                        record.displayText = process.getPart(j).name;
                        final List taskRow = new Vector<>();
                        taskRow.add(ExceptionFactory.getInstance().box(j + 1));
                        taskRow.add(record);
                        // A timestamp of 0 gives an empty date cell.
                        taskRow.add(timestamp == 0L ? null : (Object) new Date(timestamp));
                        taskRow.add(ExceptionFactory.getInstance().box((int) priority));
                        taskRow.add(null);
                        taskRow.add("");
                        list2.add(0, taskRow);
                    }
                    // The input dialog is destroyed only after its values have been copied into
                    // every record.
                    inputDialog.destroy();
                    final ComponentNode taskTable = mask.findByKey("_MT205");
                    taskTable.setValueOrArray(list2);
                    // record is the last one built, the one for part 0, so the table's value
                    // object and the measure mask start with the first task.
                    taskTable.setValueObject(new Object[] { record });
                    MaskForms.buildMeasureMask(mask.findByKey("_MM000"), record, false, null, false, context, false);
                    // The mask is shown and then destroyed once it returns, whatever its result.
                    mask.handleEvent(context.getProject(), null);
                    mask.destroy();
                }
                // The multiple-task path always returns here and never reaches the single-task
                // mask below.
                return;
            }
            // Single creation shows the new record in the measure mask under the title key
            // DbCreat02; element 1 of the row is cast to TaskRow.
            showTask(toRecord(x, (TaskRow) list.get(1)), "DbCreat02");
        }
        catch (ServiceException e) {
            // Service errors from reading the record, inserting the process or building the masks
            // are shown as one error dialog.
            XmlDialogs.showError(
                    context.getProject(),
                "DtError09",
                StringUtils.joinWithBr(e.messages));
        }
    }

    /**
     * Shows the measure mask for the given record with the given title.
     *
     * @param tO record to be shown.
     * @param text title key of the mask.
     * @throws ServiceException from the server.
     */
    private void showTask(Record tO, String text) throws ServiceException {
        // Builds the measure mask for the record, gives it the title key, shows it and destroys it
        // once it returns; a ServiceException passes to the caller, whose finally block then
        // releases any lock.
        final ComponentNode z = MaskForms.buildMeasureMask(null, tO, true, null, true, this.context, false);
        z.setKey(text);
        z.handleEvent(this.context.getProject(), null);
        z.destroy();
    }
}
