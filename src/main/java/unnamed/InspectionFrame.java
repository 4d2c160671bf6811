package unnamed;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

/**
 * The execution of one audit: its inspections (item 45) in a table, the selected one in a mask
 * below. ResultSelectionListener (KXMLListenerInspection, diaInspection.xml) forwards the table
 * selection and the buttons here. Table rows hold position, process text, discrepancy, the
 * inspection itself (index 3) and its state.
 */
public final class InspectionFrame extends BaseMenuItem {

    public ComponentNode dialog;

    public ComponentNode table;

    /** The audit being executed; maxSize is its state. */
    public AuditData inspection;

    /** True while the inspections may be changed (write access and audit state below 80). */
    public boolean measurable;

    private ChildList inspections;

    /**
     * Returns the open frame of the audit, after bringing it to front when show is set. Without
     * one, a new frame is opened only when create is set; otherwise null.
     */
    public static InspectionFrame create(AuditData audit, AppContext owner, boolean editable, boolean create,
            boolean show) {
        if (audit == null || owner == null) {
            return null;
        }
        final DialogWindow[] views = owner.getNodesAt(-1);
        for (int i = 0, n = (views == null ? 0 : views.length); i < n; i++) {
            if (views[i] instanceof InspectionFrame && ((InspectionFrame) views[i]).inspection != null
                    && ((InspectionFrame) views[i]).inspection.kind == audit.kind) {
                if (show) {
                    views[i].setVisible(true);
                }
                return (InspectionFrame) views[i];
            }
        }
        if (!create) {
            return null;
        }
        InspectionFrame frame;
        try {
            frame = new InspectionFrame(audit, owner, editable);
        }
        catch (final ServiceException error) {
            XmlDialogs.showError(owner.getProject(), "DtError09", StringUtils.joinWithBr(error.messages));
            return null;
        }
        owner.addFrame(frame);
        frame.setVisible(show);
        return frame;
    }

    private InspectionFrame(AuditData audit, AppContext owner, boolean editable) throws ServiceException {
        super(Resources.getString("DtInspe00"), owner);
        this.dialog = XmlDialogs.loadFromPath("kern/process/resources/diaInspection.xml");
        this.dialog.setAttributeByKey(ParamKey.inspectionFrame, this);
        this.table = this.dialog.findByKey("_IN001");
        this.measurable = editable;
        this.setInspection(audit);
        this.reload();
        super.setComponentText(this.dialog.getComponent2(), java.awt.BorderLayout.CENTER);
        super.packWindow();
    }

    /**
     * Takes over a changed audit record; above state 79 the inspections are read-only.
     */
    public final void setInspection(AuditData audit) {
        this.inspection = audit;
        this.measurable = this.measurable && audit.maxSize < 80;
        super.setTitle(Resources.getString("DtInspe00") + " " + StringUtils.toStringOrEmpty((Object) audit.code));
        if (this.dialog != null) {
            this.dialog.setChildActive("DbInspe01", this.measurable && audit.maxSize < 30);
            this.dialog.setChildActive("M2Save00", this.measurable);
        }
    }

    /**
     * Reads the audit's inspections and fills the table.
     */
    private void reload() throws ServiceException {
        final Session2 session = super.getOwnerData();
        this.inspections = session.getValues(45, new String[] {session.getVersion(), String.valueOf(this.inspection.kind)});
        if (this.inspections == null) {
            this.inspections = new ChildList(null);
        }
        this.fillTable();
        this.showDetails(new NamedNode(0, 0, (byte) 0, 0, null));
        this.updateMeasureButton(false, false, !this.measurable);
    }

    private void fillTable() {
        final List rows = new Vector();
        for (int i = 0; i < this.inspections.childCount(); i++) {
            rows.add(toRow((NamedNode) this.inspections.children[i]));
        }
        this.table.setValueOrArray(rows);
        this.table.isEditable();
    }

    private static List toRow(NamedNode node) {
        final List row = new Vector();
        row.add(ExceptionFactory.getInstance().box(node.kind2));
        row.add(node.processText);
        row.add(node.discrepancyText);
        row.add(node);
        row.add(Resources.getString(node.getDisplayName()));
        return row;
    }

    /**
     * Shows the inspection in the mask; the empty node clears it.
     */
    public final void showDetails(NamedNode node) {
        this.dialog.setAttributeByKey(ParamKey.object, node);
        this.dialog.setChildValue("DlDiscr00", node.discrepancyText);
        this.dialog.setChildValue("DlCallA00", node.callForAction);
        this.dialog.setChildValue("DlResOk00", node.resultOk ? Boolean.TRUE : Boolean.FALSE);
        this.dialog.setChildValue("DlComme00", node.comments);
        this.dialog.setChildValue("DlCDate00", node.completionDate == 0 ? null : StringUtils.formatGermanDate(new java.util.Date(node.completionDate)));
    }

    /**
     * Writes the mask back into the shown inspection.
     */
    private NamedNode readDetails() throws ParseException {
        final Object shown = this.dialog.getAttributeByKey(ParamKey.object);
        if (!(shown instanceof NamedNode) || !this.contains((NamedNode) shown)) {
            return null;
        }
        final NamedNode node = (NamedNode) shown;
        this.dialog.validateTree();
        node.discrepancyText = StringUtils.toTrimmedString(this.dialog.getChildValue("DlDiscr00"));
        node.callForAction = StringUtils.toTrimmedString(this.dialog.getChildValue("DlCallA00"));
        node.resultOk = StringUtils.toBoolean(this.dialog.getChildValue("DlResOk00"));
        node.comments = StringUtils.toTrimmedString(this.dialog.getChildValue("DlComme00"));
        node.completionDate = StringUtils.toMillis(this.dialog.getChildValue("DlCDate00"), true);
        return node;
    }

    private boolean contains(NamedNode node) {
        for (int i = 0; i < this.inspections.childCount(); i++) {
            if (this.inspections.children[i] == node) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measure buttons: a measure can be taken for a failed inspection, the result can be set
     * for an open or closed one; readOnly disables both.
     */
    public final void updateMeasureButton(boolean canMeasure, boolean canEvaluate, boolean readOnly) {
        this.dialog.setChildActive("DbMeasu00", canMeasure && !readOnly);
        this.dialog.setChildActive("DlResul00", canEvaluate && !readOnly && this.inspection.maxSize < 30);
    }

    /**
     * Removes the selected inspections from the list; they are deleted from the database on save.
     */
    public final void deleteSelected() {
        if (!this.measurable) {
            return;
        }
        final Object selection = this.table.getValue();
        final List rows = (selection instanceof List ? (List) selection : null);
        final List kept = new Vector();
        for (int i = 0; i < this.inspections.childCount(); i++) {
            boolean selected = false;
            for (int r = 0, n = (rows == null ? 0 : rows.size()); r < n; r++) {
                if (rows.get(r) instanceof List && ((List) rows.get(r)).size() > 3
                        && ((List) rows.get(r)).get(3) == this.inspections.children[i]) {
                    selected = true;
                }
            }
            if (!selected) {
                kept.add(this.inspections.children[i]);
            }
        }
        this.inspections = new ChildList(kept.toArray());
        this.fillTable();
        this.showDetails(new NamedNode(0, 0, (byte) 0, 0, null));
    }

    /**
     * A new open inspection (state 15) at the end of the list.
     */
    public final NamedNode addInspection(String text) {
        final NamedNode node = new NamedNode(-1, this.inspection.kind, (byte) 0, this.inspections.childCount() + 1, text);
        node.status = 15;
        node.processText = text;
        final Object[] all = new Object[this.inspections.childCount() + 1];
        System.arraycopy(this.inspections.children, 0, all, 0, all.length - 1);
        all[all.length - 1] = node;
        this.inspections = new ChildList(all);
        this.fillTable();
        return node;
    }

    /**
     * Stores the inspections (item 45) and then the audit states derived from them.
     */
    public final void save() throws ServiceException {
        final Session2 session = super.getOwnerData();
        session.replaceRecord(45, this.inspections);
        session.replaceRecord(45, this.inspection);
        this.reload();
    }

    public final ChildList getInspections() {
        return this.inspections;
    }

    public final void handleUnknownCommand(String command) {
        try {
            if ("DbInspe01".equals(command) && this.measurable) {
                this.showDetails(this.addInspection(Resources.getString("DlInspe00")));
            }
            else if ("DbInspe02".equals(command)) {
                this.deleteSelected();
            }
            else if ("DlResul00".equals(command) && this.measurable) {
                final NamedNode node = this.readDetails();
                if (node != null) {
                    // a result turns the inspection into a passed (70) or failed (30) one
                    node.status = (node.resultOk ? 70 : 30);
                    this.fillTable();
                }
            }
            else if ("DbInspe04".equals(command)) {
                final Object shown = this.dialog.getAttributeByKey(ParamKey.object);
                if (shown instanceof NamedNode) {
                    XmlDialogs.showInformation(this.dialog, "DbInspe04", describe((NamedNode) shown));
                }
            }
            else if ("M2Save00".equals(command) && this.measurable) {
                this.readDetails();
                this.save();
            }
            else if ("DbEnd00".equals(command)) {
                // closed after the button's listener is done with the form, which the close releases
                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        InspectionFrame.this.tryClose();
                    }
                });
            }
            else {
                super.handleUnknownCommand(command);
            }
        }
        catch (final ParseException e) {
            XmlDialogs.showError(this.dialog, "DtError05", e.getMessage());
        }
        catch (final ServiceException error) {
            XmlDialogs.showError(this.dialog, "DtError08", StringUtils.joinWithBr(error.messages));
        }
    }

    /**
     * The participants, risks, documents, resources and key figures recorded for an inspection.
     */
    static String describe(NamedNode node) {
        final StringBuffer text = new StringBuffer();
        final Object[][] parts = {node.attributes, node.handles, node.bindings, node.children, node.links};
        for (int p = 0; p < parts.length; p++) {
            for (int i = 0, n = (parts[p] == null ? 0 : parts[p].length); i < n; i++) {
                text.append(parts[p][i]).append("<br>");
            }
        }
        return text.toString();
    }

    public final void release() {
        if (this.dialog != null) {
            this.dialog.destroy();
            this.dialog = null;
        }
        this.table = null;
        this.inspections = null;
        super.release();
    }
}
