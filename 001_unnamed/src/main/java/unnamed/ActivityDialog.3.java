package unnamed;

import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public final class ActivityDialog
        extends BaseDocumentView
        implements TreeContextMenu, PairPredicate, SelectionCallback, MouseMotionListener {

    private static final ComponentRegistry arrowBuffer = new ComponentRegistry();
    private static final ComponentRegistry blankSettings = new ComponentRegistry();
    private static final LocaleLookTracker changeLog = new LocaleLookTracker();
    private static CellEditor cachedMenu;
    private FormFiller dialogHelper;
    private Process activityModel;
    private ComponentNode cachedDocument;
    private Document2 activeNode;
    private boolean dirty;
    private boolean compactMode;
    private static String baseResourcePath;
    private static String alternateResourcePath;
    private static Class cachedClass;

    public final boolean allowsClose() {
        return true;
    }

    private void resetLayout() {
        // startBusy and stopBusy bracket the whole rewrite.
        this.mainWindow.startBusy(this, "");
        // Selection and row count are read before the rewrite, so the selection can follow the
        // rows that shift. For example, row 10 of 20 becomes row 13 when 3 rows are added.
        int i = super.getTable().selectedRow();
        int j = super.getTable().selectedColumn();
        int k = super.getTable().rowCount();

        ReportStyle s = super.getTable().getStyle();
        boolean s1 = false;
        // suspendLayout stays false while the columns are rewritten and is set back to true only
        // after refresh().
        s.suspendLayout = s1;

        this.writer.writeStatusColumns(this.document, this.activityModel);
        super.getTable().refresh();
        ReportStyle s2 = super.getTable().getStyle();
        boolean s3 = true;
        s2.suspendLayout = s3;

        // Keep the selection on the same row after rows were added or removed
        super.getTable().select(
                i + (super.getTable().rowCount() - k), j);
        this.mainWindow.stopBusy(this, null);
    }

    private void fitColumns() {
        int i = super.getTable().selectedRow();
        int j = super.getTable().selectedColumn();
        int column = super.isAlternateLayout() ? 3 : 2;
        int k = super.getTable().rowCount();
        ReportStyle s = super.getTable().getStyle();
        boolean s1 = false;
        s.suspendLayout = s1;

        ImageShape shaperef;
        // Rows are removed from the bottom upwards, so lower row indices stay valid while the loop
        // runs. The shape in the first non-fixed column of each row is removed before its row.
        for (int k2 = ProcessDocumentWriter.countRows(super.getTable(), this.activityModel);
                k2 > column; k2--) {
            if ((shaperef = this.document.getShape(k2, super.getTable().header.fixedColumns(), (byte) 50, (byte) 50)) != null) {
                this.document.removeShape(shaperef, false);
            }

            super.getTable().removeRow(k2);
        }

        // The row at index column is kept. Only its shape is removed and it is deselected before
        // the header rows or title row are inserted.
        if ((shaperef = this.document.getShape(column, super.getTable().header.fixedColumns(), (byte) 50, (byte) 50)) != null) {
            this.document.removeShape(shaperef, false);
        }

        super.getTable().row(column).selected = false;
        if (super.isAlternateLayout()) {
            super.getTable().insertHeaderRows(this.activityModel.hasFlag(128, -1) ? 4 : 3);
        } else {
            super.getTable().insertTitleRow(false, 2, super.getEnvironment().translate("Title04"));
        }

        // The selection moves by the change in row count and is clamped to rowCount(). For
        // example, row 9 of 20 becomes row 6 when the table shrinks to 17 rows.
        super.getTable().select(Math.min(super.getTable().rowCount(), i
                + super.getTable().rowCount() - k), j);
        this.writer.layoutGrid(super.getTable(), this.activityModel);
        super.getTable().refresh();
        ReportStyle s2 = super.getTable().getStyle();
        boolean s3 = true;
        s2.suspendLayout = s3;

    }

    private void applyZoom() {
        int i = this.activityModel.zoomPercent;
        // A zoom of 0, a negative zoom or 100 % only refreshes the table.
        if (i > 0 && i != 100) {
            // Flag 8 pins the first zoom factor to 1 and flag 4 pins the second. For example, 150
            // % with only flag 4 set gives 1.5 and 1.0.
            double d = this.activityModel.hasFlag(8, -1) ? 1.0D : i / 100D;
            double d1 = this.activityModel.hasFlag(4, -1) ? 1.0D : i / 100D;

            super.getTable().setZoom(
                    d, d1, true);
        } else {
            super.getTable().refresh();
        }
        // The zoom menu entry stays enabled unless both flags 4 and 8 are set. It is updated
        // whichever zoom branch ran.
        ActivityDialog.arrowBuffer.setEnabled2(
                "M3Zoom01",
                !this.activityModel.hasFlag(4, -1) || !this.activityModel.hasFlag(8, -1));
    }

    protected final void reconcileCells(final AbstractElement obj) {
        int j;
        if (obj instanceof Activity) {
            Activity bm = (Activity) obj;
            for (int i = 0; i < bm.getParticipantCount(); i++) {
                ActivityParticipant u = bm.getParticipant(i);
                int k = u.participant.id;
                boolean flag2 = false;
                // Activity participants are matched to model participants by id. A match is
                // replaced by the model's own instance.
                for (j = 0; j < this.activityModel.participantCount(); j++) {
                    if (k != this.activityModel.participants[j].id) {
                        continue;
                    }
                    flag2 = true;
                    u.setParticipant(this.activityModel.participants[j]);
                    break;
                }
                if (flag2) {
                    continue;
                }
                // Unknown participant: add a new column for it
                j = super.getTable().columnCount() - 5;
                // The new column goes at index columnCount() - 5, so with 12 columns it is
                // inserted at index 7. The activity then refers to the participant that insertRow
                // returns.
                u.setParticipant(insertRow(
                        j, k, u.participant.name,
                        u.participant.longText, false));
            }
        }
    }

    protected final void onHeaderChanged(final ItemRegistry map) {
    }

    protected final void exportDocument(final int i, final boolean flag,
            final Hashtable arraylist, final FlowLink flowlink) {
        try {
            this.writer.writeItemRowWithDetails(this.document, this.activityModel, i, flag,
                    arraylist, false, "", null, flowlink, true, this.writeContext);
        } catch (final IOException ioexception) {
            // The error is logged at level 4 and shown to the user. It is not rethrown, so the
            // caller goes on.
            Logger2.getInstance().logThrowable(ioexception, 4);
            XmlDialogs.showError(
                    this.mainWindow.getFrame(), "DtError00", ioexception.getMessage());
        }
    }

    protected final void applyPrintSettings(final FlowLink flowlink) {
        this.writer.layoutRows(this.document, this.activityModel);
        // Rows are always laid out; text rows and connections need a link.
        if (flowlink != null) {
            this.writer.layoutTextRows(this.document, this.activityModel, flowlink);
            this.writer.layoutConnections(this.document, this.activityModel, flowlink);
        }
    }

    protected final void applyFormatFrom(final ItemRegistry map, final TaskNode shapeuid) {
        // Without a task node or its detail link, nothing is laid out.
        final FlowLink flowlink = shapeuid == null ? null : shapeuid.detail;
        if (flowlink != null) {
            this.writer.layoutRows(this.document, this.activityModel);
            this.writer.layoutTextRows(this.document, this.activityModel, flowlink);
            this.writer.layoutConnections(this.document, this.activityModel, flowlink);
        }
    }

    public final void handleEvent(final ComponentNode dialog) {
        // Unconfirmed or null dialogs are ignored, and nothing is passed to the superclass.
        if (dialog == null || !dialog.isConfirmed()) {
            return;
        }
        final String anystring = dialog.getName();
        if ("DtParti01".equals(anystring)) {
            MenuTreeNode w = (MenuTreeNode) dialog.getChild("_TS000").getAttribute(
                    AttributeKey.select);
            // The column count is taken before insertRow, so the selection shifts only when a
            // column was really added.
            int column = super.getTable().columnCount();
            int row = super.getTable().selectedColumn();
            insertRow(row, w.id, w.toString(), null, true);
            // If a column was added, move the selection one column further
            if (column < super.getTable().columnCount()) {
                super.getTable().select(super.getTable().selectedRow(),
                        super.getTable().selectedColumn() + 1);
            }
        } else if ("M3Table00".equals(anystring)) {
            double d1 = StringUtils.toDouble(dialog.getChildValue("M3Width00"));
            final Tab width;
            if (StringUtils.isTrue(
                    dialog.getChildValue("M2View01"))) { // Flow width
                // A value equal to the default (2 for flow width) is stored as 0, so 0 in the
                // model means "use the default". The other options do the same with their own
                // defaults of 0.25, 1.5 or 1.
                this.activityModel.setScaleFlow(StringUtils.approxEquals(d1, 2D) ? 0
                                : d1);
                width = super.getTable().column(1);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlPPart08"))) { // Pop width
                this.activityModel.setScalePop(StringUtils.approxEquals(d1,
                        0.25D) ? 0 : d1);
                // The pop column exists only when there are 4 fixed columns; otherwise only the
                // model value changes and no column is resized.
                width = super.getTable().header.fixedColumns() == 4 ? super.getTable().column(2) : null;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlNumbe01"))) { // Number width
                this.activityModel.setScaleNumber(StringUtils.approxEquals(d1,
                        0.25D) ? 0 : d1);
                width = super.getTable().column(super.getTable().header.fixedColumns() - 1);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlActiv01"))) {
                this.activityModel.setScaleActivity(StringUtils.approxEquals(d1,
                        2D) ? 0 : d1);
                width = super.getTable().column(super.getTable().header.fixedColumns());
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("M2Risk00"))) {
                this.activityModel.setScaleRisc(StringUtils.approxEquals(d1,
                        0.25D) ? 0 : d1);
                width = super.getTable().column(
                        super.getTable().columnCount() - 4);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("M2View12"))) {
                this.activityModel.setScaleDocument(StringUtils.approxEquals(d1,
                        1.5D) ? 0 : d1);
                width = super.getTable().column(
                        super.getTable().columnCount() - 3);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DbCon01"))) {
                this.activityModel.setScaleSystem(StringUtils.approxEquals(d1, 1D) ? 0
                        : d1);
                width = super.getTable().column(
                        super.getTable().columnCount() - 2);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlRess00"))) {
                this.activityModel.setScaleResource(StringUtils.approxEquals(d1,
                        1D) ? 0 : d1);
                width = super.getTable().column(
                        super.getTable().columnCount() - 1);
            } else {
                this.activityModel.setScaleKeyFigure(StringUtils.approxEquals(d1,
                        1D) ? 0 : d1);
                width = super.getTable().column(
                        super.getTable().columnCount());
            }
            if (width != null) {
                // Negative values are absolute sizes, others are scale factors
                if (d1 < 0) {
                    width.row = -(int) d1;
                } else {
                    width.setScale(d1);
                }
            }
            d1 = StringUtils.toDouble(dialog.getChildValue("M3Heigh00"));
            final Tab height;
            if (StringUtils.isTrue(
                    dialog.getChildValue("DlTitle00"))) {
                this.activityModel.setScaleTitle(StringUtils.approxEquals(d1, 1D) ? 0
                        : d1);
                height = super.getTable().row(1);
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlColum01"))) {
                this.activityModel.setScaleHeader(StringUtils.approxEquals(d1,
                        super.isAlternateLayout() ? 0.5D
                                     : 1D) ? 0 : d1);
                height = super.getTable().row(2);
            } else {
                this.activityModel.setScaleParticipant(StringUtils.approxEquals(d1, 1D) ? 0 : d1);
                final int i = ProcessDocumentWriter.countRows(super.getTable(), this.activityModel);
                // Rows are walked from the last counted row down to row 4. Row 3 is set separately
                // below, and rows 1 and 2 are title and header.
                for (int k = i; k > 3; k--) {
                    final Tab shape = super.getTable().row(k);
                    // A negative height is an absolute size: -40 sets the row to 40.
                    if (d1 < 0) {
                        shape.row = -(int) d1;
                    } else {
                        // With flag 16 set, participant rows take the arrow offset instead of a
                        // scale. A scale of 0 falls back to 1.
                        if (this.activityModel.hasFlag(16, -1)) {
                            shape.row = ProcessDocumentWriter.getArrowOffset(this.activityModel);
                        } else {
                            shape.setScale(StringUtils.approxEquals(d1, 0) ? 1D : d1);
                        }
                    }
                }
                height = super.getTable().row(3);
                // Row 3 gets the arrow offset here, and the common block below then applies the
                // scale to it as well.
                if (d1 >= 0 && this.activityModel.hasFlag(16, -1)) {
                    height.row = ProcessDocumentWriter.getArrowOffset(this.activityModel);
                }
            }
            if (height != null) {
                if (d1 < 0) {
                    height.row = -(int) d1;
                } else {
                    height.setScale(StringUtils.approxEquals(d1, 0) ? 1D : d1);
                }
            }
            super.getTable().refresh();
        } else if ("M2Width00".equals(anystring)) { // Custom column width.
            ComponentNode dialog1;
            ComponentNode dialog2;
            if ((dialog2 = (dialog1 = dialog.getChild("M2Invol00"))
                                 == null ? null : dialog.getChild("M3Width00"))
                    != null) {
                List arraylist = (List) dialog1.getValue();
                List arraylist1 = (List) dialog1.getSelection();
                double d2 = StringUtils.toDouble(dialog2.getValue());
                if (arraylist1 != null && arraylist != null && d2 > 0.0D) {
                    final ReportStyle s = super.getTable().getStyle();
                    final boolean s1 = false;
                    s.suspendLayout = s1;
                    int l = -1;
                    int j1 = arraylist.size();
                    int i2 = arraylist1.size();
                    for (int j2 = 0; j2 < j1; j2++) {
                        for (int k2 = 0; k2 < i2; k2++) {
                            // Entries are matched by identity (==), not equals(), so the selection
                            // must hold the same objects as the full list. l keeps the last index
                            // found and starts at -1.
                            if (arraylist1.get(k2) == arraylist.get(j2)) {
                                l = k2;
                                break;
                            }
                        }
                        super.getTable().select(
                                super.getTable().selectedRow(),
                                super.getTable().header.fixedColumns() + l + 1);
                        // Participant l sits in table column fixedColumns + l + 1; with 3 fixed
                        // columns, participant 2 is column 6. Key 57 and key 47 use the same
                        // mapping.
                        super.getTable().setColumnScale(super.getTable().header.fixedColumns() + l
                                + 1, d2);
                        this.activityModel.participants[l].setScaleFactor(d2);
                    }
                    super.getTable().refresh();
                    final ReportStyle s2 = super.getTable().getStyle();
                    final boolean s3 = true;
                    s2.suspendLayout = s3;
                }
            }
        } else if ("DlDokum01".equals(anystring)) {
            reportOutput(dialog, null);
        } else if ("M3Hyper00".equals(anystring)) {
            ComponentNode dialog1;
            Activity bm;
            int j;
            // The activity index must lie between 0 and subProcessCount(). Otherwise, or when
            // there is no DlHyper00 field, the event goes to the superclass.
            if ((dialog1 = (bm = (j = super.activityIndexForRow(
                            super.getTable().selectedRow())) >= 0
                            && j < this.activityModel.subProcessCount()
                            ? this.activityModel.getPart(j) : null) == null
                    ? null : dialog.getChild("DlHyper00")) != null) {
                String anystring1 = StringUtils.toText(dialog1.getValue());
                // An empty link is stored as null. This clears the cell pattern instead of setting
                // an empty one.
                if (anystring1 != null && anystring1.length() == 0) {
                    anystring1 = null;
                }

                bm.setHyperlink(anystring1);
                // Only activities with a subprocess value below 1 show the link in their cell.
                if (bm.getSubprocess() < 1) {
                    final TextCell cell = super.getTable().cellAt(
                            super.getTable().selectedRow(), super.getTable().header.fixedColumns());
                    if (anystring1 == null) {
                        if (cell != null) {
                            cell.setPattern(null);
                        }
                    } else {
                        TextCell cell1;
                        if (cell != null && StringUtils.toNonNullString((Object) (cell1 = cell).primaryText)
                                                    .length()
                                            != 0) {
                            cell1 = cell;
                        } else {
                            // Empty cell: show at most the last 100 characters of the link
                            String anystring2;
                            // For example, a 130-character link shows characters 30 to 129, and
                            // the same text becomes the activity title. The pattern below always
                            // holds the full link.
                            cell1 =
                                    this.writer.writeCell(
                                            super.getTable(), super.getTable().selectedRow(),
                                            anystring2 =
                                                    anystring1.length() <= 100 ? anystring1 :
                                                            anystring1.substring(anystring1
                                                                    .length() - 100));
                            bm.setTitle(anystring2);
                        }
                        cell1.setPattern(anystring1);
                    }
                }
            } else {
                super.handleEvent(dialog);
            }
        } else {
            super.handleEvent(dialog);
        }
    }

    public final void restoreState() {
        this.setAllListeners(true);
        // Listeners are always switched on, but menus are installed only once menuReady is set.
        if (this.menuReady) {
            ToolMenu[] menus = new ToolMenu[2];
            menus[0] = ActivityDialog.cachedMenu;
            // The second menu is keyed by the class hash code; the first is the shared static
            // menu.
            menus[1] = this.writeContext.getMenuFactory().createMenu(
                            super.getClass().hashCode());
            super.installMenus(menus);
        }
    }

    public final void rebuildTree() {
        super.clearPanel();
        if (this.cachedDocument != null) {
            this.cachedDocument.dispose();
        }
        // The previous panel is disposed before a new one is created.
        this.cachedDocument = createActivityDialog();
        this.dialogHelper.detach(this.cachedDocument);
        if (this.cachedDocument != null) {

            int row = super.getTable().selectedRow();
            // The activity index must be set before the panels are built from it.
            this.cachedDocument.setAttributeByKey(
                    ParamKey.activityIndex,
                    ExceptionFactory.getInstance().box(
                            super.activityIndexForRow(row)));
            this.buildActivityPanels(this.cachedDocument, true, row);
            // pack() runs before attach(); allValid() runs last.
            this.cachedDocument.pack();
            this.dialogHelper.attach(this.cachedDocument);
            this.cachedDocument.allValid();
        }
        // showPanel is called even when no panel was created.
        super.showPanel(this.cachedDocument);
    }

    public final void syncDimensions(final ComponentNode dialog) {
        if ("M3Table00".equals(dialog.getName())) {
            double d = 0;
            if (StringUtils.isTrue(
                    dialog.getChildValue("M2View01"))) {
                d = super.getTable().column(1).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlNumbe01"))) {
                d = super.getTable().column(super.getTable().header.fixedColumns() - 1).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlPPart08"))) {
                // Without its own pop column, the model value is shown, with 0 shown as the 0.25
                // default.
                d = super.getTable().header.fixedColumns() == 4 ? super.getTable().column(2).scale :
                            this.activityModel.scalePop == 0
                                    ? 0.25D : this.activityModel.scalePop;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlActiv01"))) {
                d = super.getTable().column(super.getTable().header.fixedColumns()).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("M2Risk00"))) {
                d = super.getTable().column(
                        super.getTable().columnCount() - 4).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("M2View12"))) {
                d = super.getTable().column(
                        super.getTable().columnCount() - 3).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DbCon01"))) {
                d = super.getTable().column(
                        super.getTable().columnCount() - 2).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlRess00"))) {
                d = super.getTable().column(
                        super.getTable().columnCount() - 1).scale;
            } else {
                d = super.getTable().column(
                        super.getTable().columnCount()).scale;
            }
            dialog.setChildValue("M3Width00", (Object) StringUtils.toValue(d));
            if (StringUtils.isTrue(
                    dialog.getChildValue("DlTitle00"))) {
                d = super.getTable().row(1).scale;
            } else if (StringUtils.isTrue(
                    dialog.getChildValue("DlColum01"))) {
                d = super.getTable().row(2).scale;
            } else {
                // The participant height comes from the model, with 0 shown as the default 1.
                d = this.activityModel.scaleParticipant == 0 ? 1 :
                            this.activityModel.scaleParticipant;
            }
            dialog.setChildValue("M3Heigh00", (Object) StringUtils.toValue(d));
            // Table dialogs return here and never reach super.syncDimensions.
            return;
        }
        // The superclass fills its fields first, and the link field is then set from the selected
        // activity.
        super.syncDimensions(dialog);
        ComponentNode dialog1;
        Activity bm;
        int j;
        if ((dialog1 = dialog.getChild("DlHyper00")) != null && (bm =
                (j = super.activityIndexForRow(super.getTable().selectedRow())) > -1
                        ? this.activityModel.getPart(j) : null) != null) {
            dialog1.setStringValue(bm.getHyperlink());
        }
    }

    public final void handleKey(final int j) {
        final int i = super.getTable().selectedColumn();
        final int l = super.getTable().selectedRow();
        int l2 = j;
        // Map the extended command codes onto the basic ones
        if (j > 57) {
            switch (j) {
                case 58:
                    l2 = 1;
                    break;

                case 60:
                    l2 = 16;
                    break;

                case 59:
                    l2 = 11;
                    break;

                case 63:
                    l2 = 39;
                    break;

                case 69:
                    l2 = 50;
                    break;

                case 70:
                    l2 = 52;
                    break;

                case 62:
                    l2 = 32;
                    break;
                case 61:
                    l2 = 18;
                    break;
                default:
                    // Any other extended code is shifted down by 20. For example 64 becomes 44 (an
                    // arrow) and 67 becomes 47 (the responsible dialog). Code 60 becomes 16, which
                    // the switch below ignores.
                    l2 = j - 20;
                    break;
            }
        }

        switch (l2) {
            default:
                super.handleKey(l2);
                break;
            case 16:
                break;
            case 46:
            case 48:
            case 50:
                // Shapes are placed only in participant columns: right of the fixed columns, left
                // of the four trailing columns, and below the header rows.
                if (i > super.getTable().header.fixedColumns() && i < super.getTable().columnCount() - 4
                        && l > super.getTable().header.fixedRows()) {
                    int i2;
                    switch (l2) {
                        case 46:
                            i2 = 1;
                            break;
                        case 48:
                            i2 = 4;
                            break;
                        case 50:
                        default:
                            i2 = 3;
                            break;
                    }
                    // Code 46 gives shape kind 1, 48 gives 4 and 50 gives 3.
                    addShape(l, i, i2, false, null, super.getEnvironment().getShapeStyle());
                }
                break;
            case 32:
            case 39:
            case 44:
            case 45:
                // Arrows are allowed only in column 1 and only below the header rows.
                if (i != 1
                        || l <= super.getTable().header.fixedRows()) {
                    break;
                }
                // Arrow kind by code: 44 gives 1, 45 gives 2, 32 gives 3 and 39 gives 0.
                final int j1 = l2 != 44 ? l2 != 45 ? l2 != 32 ? 0 : 3 : 2 : 1;

                createArrowAt(l, 2, j1);
                break;
            case 59:
            case 60:
                insertConnector(
                        (byte) 2, false);
                break;
            case 52:
                // Code 52 inserts connector kind 4; codes 59 and 60 insert kind 2.
                insertConnector(
                        (byte) 4, true);
                break;
            case 57:
                int j2 = i - super.getTable().header.fixedColumns() - 1;
                // j2 is the participant index of the selected column. The marking is cleared only
                // when that participant is the responsible one.
                if (j2 >= 0 && j2 == this.activityModel.indexOfResponsible()) {
                    super.getTable().column(i).background = null;
                    this.activityModel.setResponsibleIndex(-1);
                    this.activityModel.setResponsibleText((String) null);
                    super.getTable().refresh();
                    updateMenus();
                }
                break;
            case 47:
                if (i <= super.getTable().header.fixedColumns()
                        || i >= super.getTable().columnCount() - 4) {
                    break;
                }
                ComponentNode dialog1 =
                        XmlDialogs.loadFromPath(
                                "kern/process/resources/diaFunction.xml");
                final ComponentNode dialog3 = dialog1.getChild("_F005");
                final ComponentNode dialog4 = dialog1.getChild("_F004");
                dialog1.setChildAttribute(
                        "_F002", PropertyKey.label, "DlRespo02");
                dialog3.setStringValue(this.activityModel.responsibleText);
                SelectionUpdater.applySelection(dialog4,
                        this.activityModel.translation,
                        this.activityModel.responsibleText, super.getEnvironment().getLanguage(), super.getEnvironment());
                if (dialog1.translateFormat(this.mainWindow.getFrame(), null)
                        == 1) {
                        // Move the responsible marking to the selected participant column
                        if (this.activityModel.indexOfResponsible() >= 0) {
                            // The old responsible column loses its highlight before the new index
                            // is stored. Otherwise two columns would stay coloured.
                            super.getTable().column(this.activityModel
                                            .indexOfResponsible()
                                    + super.getTable().header.fixedColumns() + 1).background = null;
                        }
                        this.activityModel.setResponsibleIndex(i - super.getTable().header.fixedColumns() - 1);
                        super.getTable().column(i).background =
                                super.isAlternateLayout() ? UiTheme.colorPale
                                        : super.getTable().getStyle().highlightColor;
                    // The text is stored whenever the dialog returns 1, passed through the
                    // translation table.
                    this.activityModel.setResponsibleText(
                            SelectionUpdater.renameEntry(dialog4,
                                    this.activityModel.translation,
                                    StringUtils.toText(dialog3.getValue())));
                }
                // The refresh, the menu update and dispose() run whether or not the dialog was
                // confirmed.
                super.getTable().refresh();
                this.updateMenus();
                dialog1.dispose();
                break;
        }
    }

    public final ComponentNode loadMenu() {
        final ComponentNode dialog = XmlDialogs.loadFromPath(
                "kern/process/resources/menus/toolProcess.xml");
        // The registry is cleared first, so it holds only the most recently loaded menu dialog.
        ActivityDialog.blankSettings.clear();
        ActivityDialog.blankSettings.register(dialog);
        return dialog;
    }

}
