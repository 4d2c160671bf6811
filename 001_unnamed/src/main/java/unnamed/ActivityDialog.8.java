package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class ActivityDialog extends DiagramBase
        implements SelectionListener, MenuProvider, EditHandler,
        MouseMotionListener {
    private static final ComponentRegistry menuRegistry = new ComponentRegistry();
    private static final ComponentRegistry secondaryRegistry = new ComponentRegistry();
    private static final LocaleLookTracker lookTracker = new LocaleLookTracker();
    private static CellEditor defaultTabIcon;
    private static String captionText;
    private static String hintText;
    private boolean flagged;
    private boolean savedBefore;
    private ProcessInfo processInfo;
    private ComponentAttributes attributes;
    private Process process;
    private FormFiller formFiller;
    private ImageCache imageCache;
    private static Class cachedClass;

    /**
     * Writes the current process document back to storage. Quoted binary
     * references in the activity expressions are resolved to image ids
     * before storing. Nothing is saved if any participant has no valid id.
     *
     * @return <code>false</code> on success, <code>true</code> on error
     */
    private boolean saveDocument() {
        boolean flag1 = false;
        for (int i = 0; i < this.process.getParticipantCount(); i++) {
            // A participant with an id below 1 stops the save before anything is written or the
            // busy text is shown, and the caller gets true.
            if (this.process.participants[i].id < 1) {
                DialogUtil.showInfo(mainWindow.getFrame(), "DtInfo00",
                        Messages.get("DlParti00"));
                return true;
            }
        }
        mainWindow.showBusy(this, Messages.get("KpInfoS01"));
        try {
            String s6 = getDocument().getName();
            // Name, timestamp and path are set only on the first save; later saves keep the values
            // recorded then.
            if (!savedBefore) {
                this.process.name = s6;
                this.process.timestamp = System.currentTimeMillis();
                this.process.path = getDocument().getPath();
            }
            mainWindow.showBusy(this, Messages.get("KpInfoS00"));
            this.process.owner = getDocument().getOwner();
            // Marked shared only while flagged and no document is open.
            this.process.shared = flagged && !documentOpen;
            // The info is detached while the process is stored and saved, and is set back from
            // processInfo before commit.
            this.process.info = null;
            ImageCache images = this.imageCache;
            int i5 = images.process.getPartCount();
            for (int j6 = 0; j6 < i5; j6++) {
                Activity activity;
                String s2;
                if ((s2 = (activity = images.process.getPart(j6)).getExpression()) != null) {
                    int start;
                    for (int end = (start = StringUtil.findQuote(s2, 0)) > -1 ? s2.indexOf('"', start) : -1; end > -1;
                            end = (start = StringUtil.findQuote(s2, start + 1)) > -1 ? s2.indexOf('"', start) : -1) {
                        s2.substring(start, end);
                    }
                    activity.setExpression(s2);
                }
            }
            // Starting capacity is the image count plus the reference count. appendId returns the
            // array to keep using, and k6 counts the slots filled so far.
            int[] ai = new int[images.process.getImageCount() +
                    images.process.getReferenceCount()];
            // hashset1 holds quoted texts that must be left as they are: new image ids and unknown
            // positive numbers. hashmap1 maps an old reference to the id that replaced it, so a
            // reference repeated in a later activity is rewritten without another lookup.
            HashSet hashset1 = new HashSet(ai.length);
            HashMap hashmap1 = new HashMap();
            int k6 = 0;
            // replace each quoted binary reference by the id of its image
            for (int i7 = 0; i7 < i5; i7++) {
                Activity activity;
                String s3;
                if ((s3 = (activity = images.process.getPart(i7)).getExpression()) != null) {
                    int start;
                    for (int end = (start = StringUtil.findQuote(s3, 0)) > -1 ? s3.indexOf('"', start) : -1; end > -1;
                            end = (start = StringUtil.findQuote(s3, start + 1)) > -1 ? s3.indexOf('"', start) : -1) {
                        String s4 = s3.substring(start, end);
                        if (!hashset1.contains(s4)) {
                            String s7;
                            if ((s7 = StringUtil.toStringOrNull(hashmap1.get(s4))) == null) {
                                int i2 = StringUtil.toInt((Object) s4);
                                BinaryData binaryData = images.process.getBinary(i2);
                                // No binary for this number: a positive number is kept as an id
                                // and remembered, so later occurrences are skipped. Zero or a
                                // negative number stays in the text, is not recorded, and is
                                // looked up again at each occurrence.
                                if (binaryData == null) {
                                    if (i2 > 0) {
                                        ai = ImageCache.appendId(ai,
                                                k6++, i2);
                                        hashset1.add(s4);
                                    }
                                } else {
                                    // Each image id is appended only once, even when several
                                    // references resolve to it.
                                    int imageId = StringUtil.toInt(
                                            images.resolver.lookup(90, binaryData).key);
                                    if (StringUtil.indexOfInt(ai, imageId) <
                                            0) {
                                        ai = ImageCache.appendId(ai,
                                                k6++, imageId);
                                    }
                                    // The reference text is replaced by the image id; for example,
                                    // reference 12 resolving to image 57 leaves 57 in its place.
                                    s3 = s3.substring(0, start) + imageId +
                                            s3.substring(end);
                                    // Cached data for the old reference moves to the new id, so it
                                    // stays reachable under the text now in the expression.
                                    if (images.cache.containsKey(s4)) {
                                        images.cache.put(String.valueOf(imageId), images.cache.remove(s4));
                                    }
                                    String s5 = String.valueOf(imageId);
                                    hashmap1.put(s4, s5);
                                    // The new id is marked as final, so finding it quoted again
                                    // does not look it up as a binary number.
                                    hashset1.add(s5);
                                }
                            } else {
                                s3 = s3.substring(0, start) +
                                        s7 + s3.substring(end);
                            }
                        }
                    }
                    activity.setExpression(s3);
                }
            }
            // Only the first k6 slots are copied; any spare capacity of ai is ignored.
            images.process.setImageIdCount(k6);
            for (int l6 = 0; l6 < k6; l6++) {
                images.process.imageIds[l6] = ai[l6];
            }
            getDocument().store(2, this.process);
            List list;
            // A BinaryException from save is reported here, and the commit still goes ahead. One
            // thrown earlier in the try goes to the outer handler, and nothing is committed.
            try {
                list = getDocument().save(this.process, getContext().prepare(getDocument()));
            } catch (BinaryException ex) {
                DialogUtil.showError(mainWindow.getFrame(), "DtError09",
                        StringUtil.errorText(ex.detail));
                list = null;
            }
            this.process.info = this.processInfo;
            this.process.commit();
            setModified(false);
            this.process.info = this.processInfo;
            // 2 after an earlier save, 0 on the first one. The same value goes to the repository
            // update and to the event.
            int i3 = savedBefore ? 2 : 0;
            host.getSession().repository.update(this.process, i3);
            host.fireEvent(21, this.process, i3);
            // With a tree root the whole view is rebuilt; otherwise only the table is rendered
            // again.
            if (ProcessDocumentWriter.hasTreeRoot()) {
                rebuildView();
            } else {
                this.documentWriter.render(getTable(), this.process);
                getTable().refresh();
            }
            mainWindow.showStatus(this, "");
            // A null or empty list gives the plain success message; otherwise the returned
            // elements are listed.
            if (list == null || list.isEmpty()) {
                DialogUtil.showMessage(mainWindow.getFrame(), "M2Save00",
                        Messages.get("DlSaveP00"));
            } else {
                host.showElements(list, "DlDelEl02", null, null, false);
            }
        } catch (BinaryException ex) {
            mainWindow.showStatus(this, "");
            DialogUtil.showError(mainWindow.getFrame(), "DtError00",
                    StringUtil.errorText(ex.detail));
            // After an error the modified flag is cleared anyway, and true is returned.
            setModified(false);
            flag1 = true;
        }
        return flag1;
    }

    /**
     * Updates the participants, activity bindings and table cells when a
     * linked record has changed.
     *
     * @param selected the changed record
     * @param action 1 marks the bindings to a changed record as orphaned
     */
    public final void onSelect(Persistable selected, int action) {
        if (selected instanceof DocumentBlock) {
            DocumentBlock block = (DocumentBlock) selected;
            // Only the first participant with the block's id is updated.
            for (int i = 0; i < this.process.getParticipantCount(); i++) {
                Descriptor participant = this.process.participants[i];
                if (participant.id == block.id) {
                    participant.setTitle(block.title);
                    participant.setText(block.text);
                    participant.deleted = block.deleted;
                    break;
                }
            }
            if (ProcessDocumentWriter.hasTreeRoot()) {
                rebuildView();
                return;
            }
            this.documentWriter.render(getTable(), this.process);
            getTable().refresh();
            return;
        }
        if (selected instanceof DocumentRecord) {
            DocumentRecord record = (DocumentRecord) selected;
            int recordId = record.id;
            for (int i = 0; i < this.process.getPartCount(); i++) {
                Activity activity;
                if ((activity = this.process.getPart(i)).usesRecord(recordId)) {
                    for (int j = 0; j < activity.getBindingCount(); j++) {
                        Binding binding;
                        if ((binding = activity.getBinding(j)).recordId == recordId) {
                            // Action 1 only marks matching bindings as orphaned. Any other action
                            // clears the mark and copies the record's name, type, format and
                            // labels. The activity is rendered again in both cases.
                            if (action == 1) {
                                binding.orphaned = true;
                                continue;
                            }
                            binding.orphaned = false;
                            binding.setRecord(recordId, record.name);
                            binding.setType(record.typeId, record.typeName);
                            binding.setFormat(record.formatId, record.format, record.formatOption);
                            binding.setLabels(record.label, record.hint, record.defaultValue,
                                    false);
                        }
                    }
                    try {
                        this.documentWriter.renderActivity(getTable(), activity,
                                this.documentWriter.columnOf(this.documentTabs,
                                i), false, null, false, false);
                    } catch (IOException ex) {
                        Logger2.getInstance().log(ex, 6);
                    }
                }
            }
            return;
        }
        if (selected instanceof Activity) {
            Activity activity1 = (Activity) selected;
            try {
                this.documentWriter.renderActivity(getTable(), activity1,
                        this.documentWriter.columnOf(this.documentTabs, this.process.indexOf((Labeled) activity1)),
                        false, null, false, false);
                return;
            } catch (IOException ex) {
                Logger2.getInstance().log(ex, 6);
                return;
            }
        }
        if (selected instanceof ProcessInfo) {
            ProcessInfo info = (ProcessInfo) selected;
            // The view is updated only when the info's mode matches the current view mode.
            // Activity process names below are updated in either case.
            if (getViewMode() == info.mode) {
                this.processInfo = info;
                // Auto refresh is off while cells change and is restored to its earlier value
                // afterwards.
                boolean flag1 = getTable().getColorScheme().autoRefresh;
                getTable().getColorScheme().autoRefresh = false;
                String s = info.name;
                this.process.setTitle(s, false);
                if (isCompactView()) {
                    // Compact view updates every row; the other layout updates rows 4 through
                    // rowCount - 5.
                    for (int j = 1; j <= getTable().getRowCount();
                            j++) {
                        TextCell cell;
                        cell = getTable().setCell(1, j, s, null);
                        cell.applyFont(FontSettings.headerFont);
                        cell.color = FontSettings.headerColor;
                        cell.setAlignment((byte) 4);
                        cell.style = 15;
                    }
                } else {
                    for (int k = 4; k <= getTable().getRowCount() - 5; k++) {
                        TextCell cell;
                        cell = getTable().setCell(1, k, s, null);
                        cell.applyFont(new Font(cell.font.getFamily(), 1, 16));
                    }
                }
                this.documentWriter.applyInfo(this.documentTabs, this.processInfo);
                getTable().getColorScheme().autoRefresh = flag1;
                // Editing is switched off unless the state is 2 or 3.
                if (this.processInfo.state != 2 &&
                        this.processInfo.state != 3) {
                    updateEditState(false);
                }
                refreshTitle();
            }
            int l = this.process.getPartCount();
            for (int i = 0; i < l; i++) {
                Activity activity3;
                if ((activity3 = process.getPart(i)).getProcessId() == info.id) {
                    activity3.setProcess(activity3.getProcessId(), info.name, true);
                    TextCell cell;
                    // The header cell of each activity bound to this process is marked red with
                    // font style 1.
                    if ((cell = getTable().getCell(this.documentWriter.columnOf(this.documentTabs, i), getTable().layout.getHeaderRows())) != null) {
                        cell.color = Color.red;
                        cell.setFontStyle((byte) 1);
                        getTable().refresh();
                    }
                }
            }
        }
    }

    /**
     * Checks whether the current process accepts new items.
     *
     * @param i must be 2 (editing mode)
     * @param j must match the id of the current process info
     * @return <code>true</code> if items are allowed for the current process
     */
    public final boolean test(int i, int j) {
        // True only in mode 2, with a lock request that is not cancelled and a process info whose
        // id is j.
        return i == 2 && lockRequest != null && !lockRequest.cancelled && processInfo != null && this.processInfo.id == j;
    }

    /**
     * Deletes the selected participant row after a confirmation and removes
     * the connectors and shapes in it. Connectors of activities that had
     * fields in the row are placed again or their fields are cleared.
     */
    protected final void deleteRow() {
        int i;
        // Only participant rows qualify: those after the header rows and before the last four
        // rows.
        if ((i = getTable().getSelectedRow()) > getTable().layout.getHeaderRows() &&
                i < getTable().getRowCount() - 4) {
            Object[] aobj;
            // A row without objects gets the shorter confirm message and skips the removal loop.
            int i2 = (aobj = getTable().getRowObjects(i)) == null ? 0 : aobj.length;
            // Participant index; for example, with 3 header rows, table row 4 is participant 0.
            int k = i - getTable().layout.getHeaderRows() - 1;
            Descriptor participant = this.process.participants[k];
            if (DialogUtil.confirm(mainWindow.getFrame(), "DtDelPa00", Messages.format(i2 == 0 ? "DlDelPa00" : "DlDelPa01", participant.name)) == 1) {
                // Per activity, collected before the participant is removed: 1 if its field in
                // this row has a source, 2 if it has a target, 3 for both, 0 if there is none.
                int[] ai = new int[this.process.getPartCount()];
                for (int l1 = 0; l1 < ai.length; l1++) {
                    Activity activity;
                    ActivityField field;
                    ai[l1] = 0;
                    if ((field = (activity = this.process.
                            getPart(l1)).findField(participant)) ==
                            null || activity.getFieldCount() <= 0) {
                        continue;
                    }
                    if (field.source != null) {
                        ai[l1] = 1;
                    }
                    if (field.target != null) {
                        ai[l1] += 2;
                    }
                }

                this.process.removeParticipant(k);
                for (int k1 = 0; k1 < i2; k1++) {
                    if (aobj[k1] instanceof ArrowConnector) {
                        this.documentTabs.removeConnector((ArrowConnector) aobj[k1], true);
                    } else if (aobj[k1] instanceof ImageShape) {
                        this.documentTabs.removeShape((ImageShape) aobj[k1], false);
                    }
                }

                getTable().removeRow(i);
                for (int i1 = 0; i1 < ai.length; i1++) {
                    if (ai[i1] > 0) {
                        ArrowConnector[] connectors = getTable().getConnectors(this.documentWriter.columnOf(this.documentTabs, i1));
                        Activity activity1 = this.process.getPart(i1);
                        if (connectors != null && connectors.length > 0) {
                            // The connector's row is read from bounds index 3 when only a source
                            // was present, else index 1. k is then reused as the participant index
                            // for that row.
                            int k2 = getTable().getBounds(connectors[0])[ai[i1] ==
                                    1 ? 3 : 1];
                            k = k2 - getTable().layout.getHeaderRows() - 1;
                            placeArrow(connectors[0], activity1.obtainField(process.participants[k],
                                    true), activity1, k2);
                        } else {
                            // With no connector left in the column, every field of the activity is
                            // cleared, not only the one in the deleted row.
                            for (int l2 = 0; l2 < activity1.getFieldCount();
                                    l2++) {
                                ActivityField field = activity1.getField(l2);
                                field.setSource((String) null);
                                field.setTarget((String) null);
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the frame name of the process form.
     *
     * @return the frame name
     */
    public final String getFrameName() {
        return "ProcessFrame";
    }

    /**
     * Returns a menu definition requested by the main window.
     *
     * @param i the menu index
     * @return the menu resource or <code>null</code> for an unknown index
     */
    public final ComponentAttributes getMenu(int i) {
        ComponentAttributes menu;
        switch (i) {
            case 0:
                menu =
                        DialogUtil.loadMenu("kern/process/resources/menus/mnuTools.xml");
                break;
            case 1:
                menu =
                        DialogUtil.loadMenu("kern/process/resources/menus/mnuTable.xml");
                break;
            case 2:
                menu =
                        DialogUtil.loadMenu("kern/process/resources/menus/mnuView.xml");
                break;
            case 3:
                // The registry is cleared only before building the export menu. register is called
                // for every index, including null for an unknown one.
                menuRegistry.clear();
                menu = super.createMenu("M2Expor03");
                break;
            default:
                menu = null;
                break;
        }
        menuRegistry.register(menu);
        return menu;
    }

    /**
     * Returns the number of menus provided by getMenu().
     *
     * @return the number of menus
     */
    public final int getMenuCount() {
        return 4;
    }

    /**
     * Returns the current input filename for the process.
     *
     * @param flag determines whether the original .kpr file
     *             for the process model is returned or the process's file name
     * @return the file used to load the process information
     */
    public final String getFileName(boolean flag) {
        // ".kpr" is matched case-insensitively anywhere in the path. The source path is returned
        // only for such a path with flag false; otherwise the process file name is returned.
        return super.getSourcePath().toLowerCase(StringUtil.locale()).lastIndexOf(".kpr") != -1 && !flag ? super.getSourcePath() : this.process.fileName;
    }

    /**
     * Returns the edit mode for the active view of a process document.
     *
     * @return 0 if no document is open, 2 if write mode is active or 1
     *         if view mode is active
     */
    public final int getEditMode() {
        return !documentOpen ? 0 : getContext().writable ? 2 : 1;
    }

    /**
     * Returns a tab icon for the requested index.
     *
     * @param i tab index
     * @return an icon for the tab or <code>null</code> if no document is open
     */
    public final TabIcon getTabIcon(int i) {
        return !documentOpen ? null :
                i != 1 ? defaultTabIcon : host.getSession().getTabIcon(super.getClass().hashCode());
    }

    /**
     * Handles clicks on table cells. Header cells open the participant,
     * clicks in the section rows expand or collapse sections, other cells
     * open the column editor.
     *
     * @param i cell column in the table
     * @param j cell row in the table
     */
    public final void onCellClicked(int i, int j) {
        if (i <= getTable().layout.getHeaderColumns()) {
            byte byte0 = getDocument().getOption(3);
            // Opens a participant only for a data row and when option 3 is positive; bit 2 of the
            // option is passed as the flag.
            if (j < getTable().getRowCount() - 4 &&
                    j > getTable().layout.getHeaderRows() && byte0 > 0) {
                host.getSession().participantViewer.show(this.process.participants[j - getTable().layout.getHeaderRows() - 1].id,
                        (byte0 & 2) > 0, null);
            }
        } else if (this.process.getSectionCount() > 0 &&
                j <= getTable().layout.getHeaderRows()) {
            getTable().getColorScheme().autoRefresh = false;
            int i1;
            // The clicked column is outside any section. It is collapsed, and the columns of the
            // section at the next column are expanded up to its last activity, or only the next
            // column if there is none.
            if ((i1 = sectionAt(i)) == -1) {
                Section section;
                if ((section = process.getSection(sectionAt(i + 1))) == null) {
                    getTable().setColumnExpanded(i, false);
                    getTable().setColumnExpanded(i + 1, true);
                } else {
                    int l = this.documentWriter.columnOf(this.documentTabs, this.process.indexOfActivity(section.last));
                    getTable().setColumnExpanded(i, false);
                    for (int i2 = i + 1;
                            i2 <= l; i2++) {
                        getTable().setColumnExpanded(i2, true);
                    }

                }
                this.documentWriter.arrange(this.documentTabs, this.process);
                getTable().select(i + 1, getTable().getSelectedRow());
            } else if (j == 2) {
                Section section1 = this.process.getSection(i1);
                int l1 = getTable().getSelectedColumn();
                if (section1 == null) {
                    TextCell previous;
                    // Without a section, focus moves left only when the previous column is past
                    // the first data column and its row-1 cell is empty.
                    if (i > (getTable().layout.getHeaderColumns() + 1) && ((previous =
                            getTable().getCell(i - 1,
                                    1)) ==
                            null || previous.getTextLength() == 0)) {
                        getTable().setColumnExpanded(i - 1, true);
                        getTable().setColumnExpanded(i, false);
                        l1 = i - 1;
                    }
                } else {
                    int k = this.documentWriter.columnOf(this.documentTabs, this.process.indexOfActivity(section1.first));
                    l1 = k - 1;
                    getTable().setColumnExpanded(k - 1,
                            true);
                    int i3 = this.documentWriter.columnOf(this.documentTabs, this.process.indexOfActivity(section1.last));
                    for (int k2 = k; k2 <= i3; k2++) {
                        getTable().setColumnExpanded(k2, false);
                    }

                }
                this.documentWriter.arrange(this.documentTabs, this.process);
                getTable().select(l1, getTable().getSelectedRow());
            } else {
                TextCell cell;
                if ((cell = getTable().getCell(i, j)) != null) {
                    // Cells with a marker or links do not open the column editor.
                    if (cell.marker == null && cell.getLinkCount() == 0) {
                        openColumnEditor(i);
                    }
                } else {
                    openColumnEditor(i);
                }
            }
            // Auto refresh is switched on here whatever its earlier state.
            getTable().getColorScheme().autoRefresh = true;
            getTable().refresh();
        } else {
            TextCell cell1;
            if ((cell1 = getTable().getCell(i, j)) == null ||
                    cell1.marker == null && cell1.getLinkCount() == 0) {
                openColumnEditor(i);
            }
        }
    }

    /**
     * Applies a new order to the participants of the process.
     *
     * @param ai the new participant order
     */
    protected final void applyOrder(int[] ai) {
        this.process.reorderParticipants(ai);
    }
}
