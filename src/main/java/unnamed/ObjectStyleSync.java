/*
 * Moves the settings of one arrow connector between a dialog and the process model. detach fills
 * the dialog from the connector and from the participants at its two ends. attach reads the dialog
 * back into them and marks the owning activity changed. Both methods find the activity through
 * cell[0] of the connector's link cells, and each end's participant from columns cell[1] and
 * cell[3], less the fixed columns and one more. They therefore resolve the same objects for the
 * same connector. isModified always returns false and beginEdit does nothing.
 */
package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

final public class ObjectStyleSync
implements ListSelector
{
    /**
     * Process holding the activities, the participants indexed by column and the sequences offered
     * as flows.
     */
    Process grid;
    Session2 session;
    /**
     * Table model that yields the connector's link cells and the cell texts used in flow labels.
     */
    DocumentTabs model;
    /**
     * Connector whose foreground, line width and ratio are read and written.
     */
    ArrowConnector style;
    /**
     * Maps cells to step counts and row indexes within the model.
     */
    ProcessDocumentWriter resolver;
    /**
     * Copied into a participant's binary data when that data is still null, before applySelection
     * runs.
     */
    TranslationSet defaultKey;

    public ObjectStyleSync(Process process, DocumentTabs tabs, ProcessDocumentWriter writer, Session2 context, ArrowConnector connector, TranslationSet translations)
    {
        this.style = connector;
        this.session = context;
        this.grid = process;
        this.model = tabs;
        this.resolver = writer;
        this.defaultKey = translations;
    }
    public void attach(ComponentNode dialog)
    {
        // With, say, 2 fixed columns, cell[1] = 5 selects participants[5 - 2 - 1] =
        // participants[2].
        int cell[] = this.model.getLinkCells(this.style);
        int activityIndex = this.resolver.countSteps(this.model, cell[0]);
        Activity activity = this.grid.getPart(activityIndex);
        // When both ends share a column, end is the same object as start, so the end's settings
        // below also land on start.
        boolean sameParticipant = cell[1] == cell[3];
        ActivityParticipant start = activity.findOrAddParticipant(this.grid.participants[cell[1] - this.model.table.getFixedColumns() - 1], true);
        ActivityParticipant end = sameParticipant ? start : activity.findOrAddParticipant(this.grid.participants[cell[3] - this.model.table.getFixedColumns() - 1], true);
        ComponentNode executionNode = dialog.findByKey("_FA04");
        start.setExecution(StringUtils.toStringOrEmpty(SelectionUpdater.renameEntry(executionNode, start.executionBinaryData, StringUtils.toStringOrEmpty(dialog.getChildValue("_FA05")))));
        // participants whose own setting is present keep their color and width
        boolean startLocked = false;
        if(!sameParticipant && start.customer != null)
            startLocked = true;
        ComponentNode customerNode = dialog.findByKey("_FA09");
        end.setCustomer(StringUtils.toStringOrEmpty(SelectionUpdater.renameEntry(customerNode, end.customerBinaryData, StringUtils.toStringOrEmpty(dialog.getChildValue("_FA10")))));
        // Read after setExecution on the start, which is this same object when both ends coincide.
        boolean endLocked = end.execution != null;
        ComponentNode colorNode = dialog.findByKey("MpCColo00");
        if(colorNode != null)
        {
            Color color = (Color)colorNode.getValue();
            Color gridColor = this.model.getStyle().gridColor;
            // A null color or one equal to the grid color counts as none: the arrow takes the grid
            // color and the participants get 0.
            if(color != null && !color.equals(gridColor))
            {
                this.style.setForeground(color);
                int rgb = color.getRGB();
                if(!startLocked)
                    start.setColor(rgb);
                if(!endLocked)
                    end.setColor(rgb);
            } else
            {
                this.style.setForeground(gridColor);
                if(!startLocked)
                    start.setColor(0);
                if(!endLocked)
                    end.setColor(0);
            }
        }
        ComponentNode widthNode = dialog.findByKey("M3Width01");
        if(widthNode != null)
        {
            // The checked option sets width 0 on the participants and gives the arrow width 20
            // with ratio 0.5; otherwise the typed width goes to all three with ratio 0. detach
            // maps ratio > 0 back to this option.
            if(StringUtils.toBoolean(dialog.getChildValue("DlWidth05")))
            {
                if(!startLocked)
                    start.setWidth((byte)0);
                if(!endLocked)
                    end.setWidth((byte)0);
                this.style.setLineWidth((byte)20);
                this.style.setRatio(0.5D);
            } else
            {
                byte width = StringUtils.toByte(widthNode.getValue());
                if(!startLocked)
                    start.setWidth(width);
                if(!endLocked)
                    end.setWidth(width);
                this.style.setLineWidth(width);
                this.style.setRatio(0.0D);
            }
            // The model is refreshed only when the width node exists.
            this.model.refreshAll();
        }
        ComponentNode flowNode = dialog.findByKey("DlCFlow00");
        if(flowNode != null)
        {
            Object value = flowNode.getValue();
            // The empty first choice that detach offers, or any non-Transition value, stores -1.
            start.setActivitySequenceId(value instanceof Transition ? ((Transition)value).sequenceId : -1);
        }
        // Set on every call, even when no value was changed.
        activity.setChanged(true);
    }
    /**
     * Always false, whatever the dialog holds.
     */
    public boolean isModified()
    {
        return false;
    }
    public void detach(ComponentNode dialog)
    {
        int cell[] = this.model.getLinkCells(this.style);
        int activityIndex = this.resolver.countSteps(this.model, cell[0]);
        Activity activity = this.grid.getPart(activityIndex);
        ActivityParticipant start = activity.findOrAddParticipant(this.grid.participants[cell[1] - this.model.table.getFixedColumns() - 1], true);
        ActivityParticipant end = activity.findOrAddParticipant(this.grid.participants[cell[3] - this.model.table.getFixedColumns() - 1], true);
        dialog.setChildValue("_FA05", (Object) start.execution);
        // Ensures applySelection receives binary data when a default set exists.
        if(start.executionBinaryData == null && this.defaultKey != null)
            start.setExecutionBinaryData(this.defaultKey.copy());
        ComponentNode executionNode = dialog.findByKey("_FA04");
        SelectionUpdater.applySelection(executionNode, start.executionBinaryData, start.execution, this.session.getLanguage2(), this.session);
        dialog.setChildValue("_FA10", (Object) end.customer);
        if(end.customerBinaryData == null && this.defaultKey != null)
            end.setCustomerBinaryData(this.defaultKey.copy());
        ComponentNode customerNode = dialog.findByKey("_FA09");
        SelectionUpdater.applySelection(customerNode, end.customerBinaryData, end.customer, this.session.getLanguage2(), this.session);
        ComponentNode styleNode = dialog.findByKey("_FA11");
        if(styleNode != null)
        {
            styleNode.setChildValue("MpCColo00", this.style.foreground);
            boolean hasRatio = this.style.ratio > 0.0D;
            // The two options are set as opposites, so exactly one is marked.
            styleNode.setChildValue("DlWidth05", hasRatio);
            styleNode.setChildValue("DlWidth11", !hasRatio);
            ComponentNode widthNode = styleNode.findByKey("M3Width01");
            if(widthNode != null)
            {
                // The field shows the arrow's width in both modes.
                widthNode.setStringValue(String.valueOf((int)this.style.lineWidth));
                widthNode.updateEnabled(false);
            }
            ComponentNode flowNode = styleNode.findByKey("DlCFlow00");
            if(flowNode != null)
            {
                // The leading empty choice stands for no flow; the cleared string value keeps it
                // selected unless a sequence matches the start participant's sequence id.
                List choices = new Vector();
                choices.add("");
                flowNode.setStringValue("");
                for(int index = 0; index < this.grid.sequenceCount(); index++)
                {
                    Transition reference = this.grid.sequences[index];
                    if(reference != null)
                    {
                        String target;
                        if(reference.end)
                            target = ": " + this.session.lookupText("End00");
                        else
                        if(reference.start)
                            target = ": " + this.session.lookupText("Start00");
                        else
                            target = " -> " + this.model.getCellText(this.resolver.computeRowIndex(this.model, this.grid.getRecordAt(reference.toActivity)), this.model.table.getFixedColumns() - 1);
                        // The label joins the from-activity's text in column fixedColumns - 1, the
                        // target part and the criteria, e.g. "A -> B: x", or "A: " plus the End00
                        // or Start00 text for end and start sequences.
                        reference.label = this.model.getCellText(this.resolver.computeRowIndex(this.model, this.grid.getRecordAt(reference.fromActivity)), this.model.table.getFixedColumns() - 1) + target + ": " + StringUtils.toStringOrEmpty((Object) reference.criteria);
                    }
                    // Null sequences are still added, so choice positions follow the sequence
                    // array after the leading empty entry.
                    choices.add(reference);
                    if(reference != null && reference.sequenceId == start.activitySequenceId)
                        flowNode.setValueObject(reference);
                }
                flowNode.setValueOrArray(choices);
            }
        }
    }
    /**
     * Does nothing.
     */
    public void beginEdit()
    {
    }
}
