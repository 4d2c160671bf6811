package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * A window with a table of objects: where an object is used, a mail history and the like. The
 * table and its buttons come from comStartTable.xml; opening a row (double-click, Return or
 * DbOpen00) goes through its listener, SelectionHandler, which reads the kind of the rows from
 * the form's tableId. The skills of the users (KIND_N) come with comSkillTable.xml instead, whose
 * listener, TaskDialogController, opens their tasks, creates new ones and reloads the skills. A
 * row holds the object first; objects that describe their own columns (TemplateResolver) give
 * the column titles, classes and filter flags of the table.
 */
public final class TableDialogFrame extends DialogWindow {

    /** The form with the table _TF001. */
    public ComponentNode dialog;

    private ValueType kind;

    private String subject;

    /**
     * @param key      text key of the window title
     * @param subject  what the list is about (shown after the title); may be empty
     * @param list     the objects, at least one
     * @param columns  passed to the objects for their rows and columns
     * @param kind     kind of the objects, decides what opening a row does
     * @param detailed passed to the objects for their rows and columns
     * @param owner    the main window
     */
    public TableDialogFrame(String key, String subject, ChildList list, String[] columns, ValueType kind, boolean detailed,
            AppContext owner) {
        super(subject.length() == 0 ? Resources.getString(key) : Resources.getString(key) + " - " + subject, true, owner);
        this.kind = kind;
        this.subject = subject;
        dialog = XmlDialogs.loadFromPath(ValueType.KIND_N.equals(kind) ? "kern/process/resources/comSkillTable.xml"
                : "kern/process/resources/comStartTable.xml");
        dialog.setAttributeByKey(ParamKey.tableId, kind);
        ComponentNode table = dialog.findByKey("_TF001");
        // the rows first: a row of the detailed layout switches its record to the detailed columns
        List rows = new Vector();
        for (int i = 0, n = list.childCount(); i < n; i++) {
            rows.add(toRow(list.children[i], columns, detailed));
        }
        Persistable first = list.childCount() > 0 ? list.children[0] : null;
        if (first instanceof TemplateResolver) {
            TemplateResolver columnSource = (TemplateResolver) first;
            table.setAttribute(PropertyKey.vecColumnNames, columnSource.resolveText(columns, detailed));
            table.setAttribute(PropertyKey.columnClass, columnSource.resolve(columns, detailed));
            table.setAttribute(PropertyKey.comboSelection, columnSource.resolveString(columns, detailed));
            table.setAttribute(PropertyKey.filter, "true");
        }
        table.setValueOrArray(rows);
        if (!rows.isEmpty()) {
            table.setValueObject(rows.get(0));
        }
        super.setComponentText(dialog.getComponent2(), "Center");
        super.packWindow();
    }

    private static Object toRow(Persistable entry, String[] columns, boolean detailed) {
        if (entry instanceof TemplateResolver) {
            return ((TemplateResolver) entry).resolveObject(columns, detailed);
        }
        Vector row = new Vector();
        row.add(entry);
        return row;
    }

    /**
     * Whether this window lists objects of the kind about the subject.
     */
    public boolean matches(ValueType kind, String subject) {
        return this.kind != null && this.kind.equals(kind) && StringUtils.toStringOrEmpty((Object) this.subject).equals(StringUtils.toStringOrEmpty((Object) subject));
    }

    public byte getTypeCode() {
        return 10;
    }

    public void release() {
        if (dialog != null) {
            dialog.destroy();
            dialog = null;
        }
        kind = null;
        super.release();
    }
}
