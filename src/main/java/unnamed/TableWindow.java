/*
 * Abstract window that shows one table sheet, optionally above a detail component in a vertical
 * split pane, and builds saving, undo and redo, printing, image and clipboard export, and threaded
 * office exports on top of DialogWindow. setSheet binds a TableContext: it registers this window
 * in the sheet's listener array and hands the sheet its document view and recording flag, and
 * detachSheet reverses that. Edits reach undoHistory through recordUndo, either directly or
 * grouped under pendingUndo until commitPendingUndo runs. Menu commands arrive through
 * handleUnknownCommand and are routed to the save, undo, redo and export paths. The static
 * exportRunning flags are shared by every window: startExport sets one before starting an
 * OfficeExporter thread, and reportFromThread clears it when that thread reports.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JSplitPane;

public abstract class TableWindow extends DialogWindow implements ErrorReporter, ListSelector, TableEventListener, Printable {
    // One flag per export thread type, set while such a thread is running.
    private static final boolean[] exportRunning = {false, false, false, false};
    /**
     * Whether the detail pane below the sheet is shown; the constructor reads it from the
     * DetailVisible setting, and setDetailVisible writes it back and copies it to the other
     * windows.
     */
    private boolean detailVisible;
    /**
     * While false, recordUndo and commitPendingUndo push nothing; setRecording and setSheet mirror
     * it into the sheet's history.enabled.
     */
    private boolean recording;
    /**
     * Returned by isEnabled2, which tryClose uses to decide whether to ask about saving; starts
     * true and is set by edits, undo pushes and setDirty.
     */
    private boolean dirty;
    /**
     * -1 means no export dialog is running; runExportDialog sets 0, each attach made while it runs
     * adds one, beginEdit takes one away, and isModified needs it above 0.
     */
    private int changeDepth;
    /**
     * Time in milliseconds of the last call that setLastLocation acted on; together with
     * currentName it suppresses repeats within five seconds.
     */
    private long lastActionTime;
    /**
     * Ring of undoable commands whose index points at the last applied entry, so undo reads
     * entries[index] and redo reads entries[(index + 1) % length]; it is replaced when another
     * sheet is bound and set to null on release.
     */
    private CircularBuffer undoHistory;
    private TableContext sheet;
    private JSplitPane splitPane;
    private String currentName;
    /**
     * Group entry that collects commands through recordUndo during a multi-step edit; it is
     * non-null only between its creation in the remove methods and commitPendingUndo.
     */
    private CommandNode pendingUndo;

    /**
     * Loads the export menu description from its XML resource path.
     */
    public static final ComponentNode loadExportMenu(AppWindow window) {
        ComponentNode menu;
        return menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuExport.xml");
    }

    /**
     * Starts with no sheet or split pane, an empty undo ring, recording off, the dirty flag set
     * and changeDepth at -1. The detail pane counts as visible when DetailVisible is unset or
     * blank, which matches setDetailVisible storing null for shown and "false" for hidden.
     */
    public TableWindow(AppWindow window) {
        super("", true, window);
        String visible = Settings.getProperty("DetailVisible");
        this.detailVisible = visible == null || StringUtils.isBlank(visible);
        this.recording = false;
        this.dirty = true;
        this.undoHistory = new CircularBuffer();
        this.sheet = null;
        this.splitPane = null;
        this.pendingUndo = null;
        this.currentName = null;
        this.lastActionTime = 0L;
        this.changeDepth = -1;
    }

    protected abstract ComponentRegistry getToolMenu();

    protected abstract ComponentRegistry getEditMenu();

    protected abstract void onCellClicked(int column, int row);

    public final TableContext getSheet() {
        return this.sheet;
    }

    /**
     * After the base class handles the change, requests focus for the sheet view through a
     * FocusRequester and repaints the view when StringUtils.getJavaAtLeast14 holds; while no sheet
     * is bound, only the base class acts.
     */
    public void onDataChanged(Object data) {
        super.onDataChanged(data);
        if (this.sheet != null) {
            new FocusRequester(this.sheet.view, true);
            if (StringUtils.getJavaAtLeast14()) {
                this.sheet.view.repaint();
            }
        }

    }

    /**
     * Acts on a clicked name only when the name differs from the last one or more than five
     * seconds have passed. For calls at 0 ms, 3000 ms and 6000 ms with the same name, only the
     * first and third act, because 6000 - 0 > 5000. Acting means storing the time and name and
     * asking the host to remove the value under that name; object and shiftDown do not affect the
     * result.
     */
    public void setLastLocation(TableObject object, String name, boolean shiftDown) {
        if (System.currentTimeMillis() - this.lastActionTime > 5000L || this.currentName == null || !this.currentName.equals(name)) {
            this.lastActionTime = System.currentTimeMillis();
            this.currentName = name;
            this.host.removeValue(name);
        }

    }

    /**
     * Clamps every bound to the first cell after the fixed rows or fixed columns, then widens the
     * sheet's range and marks the window dirty. The first and third arguments are bounded by the
     * fixed rows and passed first; the second and fourth are bounded by the fixed columns. With 1
     * fixed row, first = 0 becomes 2 and first = 5 stays 5.
     */
    public void extendSheetRange(int first, int second, int third, int fourth) {
        this.sheet.extendSheetRange(Math.max(first, this.sheet.table.getFixedRows() + 1), Math.max(third, this.sheet.table.getFixedRows() + 1), Math.max(second, this.sheet.table.getFixedColumns() + 1), Math.max(fourth, this.sheet.table.getFixedColumns() + 1));
        this.dirty = true;
    }

    /**
     * Closes a grouped edit started by the remove methods: while recording, the whole group
     * becomes one undo entry, so a single undo reverts it, and the reset lets later recordUndo
     * calls go straight to the history again.
     */
    private void commitPendingUndo() {
        // The grouped entry is pushed only while recording; pendingUndo is always cleared.
        if (this.recording) {
            this.undoHistory.add(this.pendingUndo);
            this.dirty = true;
            this.updateUndoMenu();
        }

        this.pendingUndo = null;

    }

    public final boolean isDetailVisible() {
        return this.detailVisible;
    }

    /**
     * Persists the detail pane's height as the split pane height minus the divider location; for
     * example, 600 - 450 stores "150". It does this only while a visible bottom component exists,
     * so a hidden pane does not overwrite the last height that updateDetailLayout reads back.
     */
    public final void saveDetailHeight() {
        if (this.splitPane != null && this.splitPane.getBottomComponent() != null && this.splitPane.getBottomComponent().isVisible()) {
            Settings.setProperty("LastDetailHeight", String.valueOf(this.splitPane.getHeight() - this.splitPane.getDividerLocation()));
        }

    }

    /**
     * Replaces the component below the sheet and moves focus from the old component to the new one
     * through swapFocus. The divider location is taken before the swap and restored when the new
     * detail is visible, so the user's split survives. With no component, or with the detail
     * hidden, the divider shrinks to 0 and is pushed fully down with location 1.0. Nothing happens
     * while no split pane exists.
     */
    public final void setDetailComponent(ComponentNode node) {
        if (this.splitPane != null) {
            Component component = node == null ? null : node.getComponent2();
            Component previous = this.splitPane.getBottomComponent();
            int dividerLocation = this.splitPane.getDividerLocation();
            this.splitPane.setBottomComponent(component);
            super.swapFocus(previous, this.splitPane.getBottomComponent());
            if (component == null) {
                this.splitPane.setDividerSize(0);
                this.splitPane.setDividerLocation(1.0D);
            } else if (this.detailVisible) {
                this.splitPane.setDividerSize(10);
                this.splitPane.setDividerLocation(dividerLocation);
            } else {
                component.setVisible(false);
                this.splitPane.setDividerSize(0);
                this.splitPane.setDividerLocation(1.0D);
            }
        }

    }

    /**
     * Removes the selected column as one undoable step: opens a group entry labelled from the
     * tabUnd209 text and the column number, records the column's command, removes the column and
     * commits the group. It runs only when the selected column lies right of the fixed columns and
     * another non-fixed column remains; with 1 fixed column, it needs column >= 2 and at least 3
     * columns.
     */
    public void removeRowWithUndo() {
        int column;
        if ((column = this.sheet.getSelectedColumn()) > this.sheet.table.getFixedColumns() && this.sheet.getColumnCount() > this.sheet.table.getFixedColumns() + 1) {
            this.pendingUndo = this.sheet.history.newEntry(this.sheet.history.formatInt("tabUnd209", column));
            // getColumnCommand is called before removeColumn, while the column still exists.
            this.recordUndo(this.sheet.getColumnCommand(column));
            this.sheet.removeColumn(column);
            this.commitPendingUndo();
            this.dirty = true;
        }

    }

    /**
     * Removes the selected row with the same grouping as the column removal, labelled from
     * tabUnd219. It needs the selected row at or below fixed rows + 1 and more rows than fixed
     * rows + 1; with 1 fixed row, that means row >= 2 and at least 3 rows.
     */
    protected void insertRowWithUndo() {
        int row;
        if ((row = this.sheet.getSelectedRow()) >= this.sheet.table.getFixedRows() + 1 && this.sheet.getRowCount() > this.sheet.table.getFixedRows() + 1) {
            this.pendingUndo = this.sheet.history.newEntry(this.sheet.history.formatInt("tabUnd219", row));
            this.recordUndo(this.sheet.getRowCommand(row));
            this.sheet.removeRow(row);
            this.commitPendingUndo();
            this.dirty = true;
        }

    }

    /**
     * Switches undo recording for this window and, when a sheet is bound, for the sheet's history,
     * so both stop or start together.
     */
    public final void setRecording(boolean recording) {
        this.recording = recording;
        if (this.sheet != null) {
            this.sheet.history.enabled = recording;
        }

    }

    protected final Object getContent() {
        return this.sheet.view;
    }

    /**
     * Hook for the detail component that exportItem places at a cell or object; it returns null
     * here, so nothing is placed.
     */
    protected ComponentNode createDetail(TableObject object, int column, int row, int x, int y) {
        return null;
    }

    protected String getDefaultName(boolean saveAs) {
        return super.getTitle3();
    }

    /**
     * Only types 0, 1 and 2 (and negative ones) pass: 3 fails the first test and 4 or more fails
     * the second. onStop asks for 0 to 5, so M2Excel00, M3Image00 and M3Clip00 stay hidden in this
     * class.
     */
    protected boolean isExportEnabled(int type) {
        if (type != 3 && type < 4) {
            return true;
        }
        return false;
    }

    /**
     * Writes the table file to path through writeStream, then clears the host's flag for the path
     * and makes the path the window title; it returns true only when all of these steps ran. Any
     * IOException, including one from opening the file, becomes the DtError02 dialog and a false
     * result. The stream is closed in every case, and a failure to close is only logged.
     */
    private boolean writeFile(String path) {
        boolean written = false;
        FileOutputStream stream = null;

        try {
            (new File(path)).getCanonicalFile();
            stream = new FileOutputStream(path);
            this.writeStream(stream);
            this.host.setFlag(path, false);
            super.setTitle(path);
            written = true;
        } catch (IOException e) {
            XmlDialogs.showError(this.host.getProject(), "DtError02", e.getMessage());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }

        }

        return written;
    }

    /**
     * Writes an image of the sheet page to a file and returns the path written, or null. A null
     * path lets the user pick the file and image type, an empty path produces a temporary file,
     * and any other path is used as given.
     */
    private String chooseExportPath(String requestedPath, Image image) {
        String path = requestedPath;
        Image exportImage = image;
        if (image == null) {
            // With no image given, a new image of the page size is created and the sheet is
            // painted into it.
            exportImage = new BufferedImage(this.sheet.getPageSize().width, this.sheet.getPageSize().height, 5);
            this.sheet.paintTo(exportImage.getGraphics(), (Rectangle)null, 0);
        }

        if (requestedPath == null) {
            DirectoryChooser chooser;
            (chooser = DirectoryChooser.getInstance()).setDialogType(1);
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

            String[] codecs;
            // One filter is added per image codec the platform reports; a null codec list adds
            // none.
            int count = (codecs = GuiPlatform.getInstance().getImageCodecs()) == null ? 0 : codecs.length;

            for(int index = 0; index < count; ++index) {
                String codec = codecs[index];
                chooser.addChoosableFileFilter(new ExtensionFilter(codec, Resources.getImageFormatName(codec)));
            }

            if (chooser.showSaveDialog(super.getContentPane()) == 0) {
                String extension = ((ExtensionFilter)chooser.getFileFilter()).getExtension().toLowerCase(StringUtils.getLocale());
                String absolutePath = chooser.getSelectedFile().getAbsolutePath();
                // ".ext" is appended unless the path already ends with it, compared in lower case.
                path = absolutePath + (absolutePath.toLowerCase(StringUtils.getLocale()).endsWith("." + extension) ? "" : "." + extension);
                if (StringUtils.fileExists(path)) {
                    // The answer to the overwrite question decides the outcome. Answer 2 keeps the
                    // path and overwrites the file. Answer 3 reopens the chooser, and that nested
                    // call writes the image itself, so this call returns null. Any other answer
                    // abandons the export.
                    switch(XmlDialogs.askYesNoCancel(this.host.getProject(), "DtSaveI00", StringUtils.wrapText(Resources.getStringOrDefault("DlSaveI00", path)), true)) {
                        case 2:
                            break;
                        case 3:
                            this.chooseExportPath((String)null, exportImage);
                            path = null;
                            break;
                        default:
                            path = null;
                    }
                }
            } else {
                path = null;
            }
        } else if (requestedPath.length() == 0) {
            String[] codecs;
            int count = (codecs = GuiPlatform.getInstance().getImageCodecs()) == null ? 0 : codecs.length;
            // With neither jpg nor bmp among the codecs, the extension stays empty and the
            // temporary name ends in a bare dot. For codecs {jpg, png, bmp}, the loop takes jpg,
            // then replaces it with bmp and stops.
            String extension = "";

            // bmp is preferred, jpg is the fallback
            for(int index = 0; index < count; ++index) {
                if ("jpg".equals(codecs[index])) {
                    extension = codecs[index];
                    continue;
                }

                if ("bmp".equals(codecs[index])) {
                    extension = codecs[index];
                    break;
                }
            }

            try {
                // createTempFile creates the empty file in the default temporary directory, so the
                // image write below replaces an existing file.
                path = File.createTempFile("~kern", "." + extension).getAbsolutePath();
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 2);
                XmlDialogs.showError(this.host.getProject(), "DtError02", e.getMessage());
                path = null;
            }
        }

        // Every path that remains after the choice gets the image; a failed write is logged, shown
        // as DtError02, and turns the result into null, so callers see the failure.
        if (path != null) {
            try {
                GuiPlatform.getInstance().writeImage(path, exportImage);
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 2);
                XmlDialogs.showError(this.host.getProject(), "DtError02", e.getMessage());
                path = null;
            }
        }

        return path;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Binds a table sheet to this window and ignores null. Binding another sheet drops the undo
     * history, unregisters and disposes the old sheet, and registers this window with the new one.
     * Re-binding the same sheet only refreshes the layout and the sheet's links to this window.
     * Afterwards, the first selected row and the first selected column beyond the fixed ones are
     * selected again when both exist.
     */
    public final void setSheet(TableContext model) {
        if (model != null) {
            // The divider location is captured, and the detail height saved, before anything
            // changes, so the split can be restored after the top component is swapped.
            int dividerLocation = this.splitPane == null ? -1 : this.splitPane.getDividerLocation();
            this.saveDetailHeight();
            if (this.sheet != null) {
                super.attachComponent(this.sheet.view);
            }

            // the entries of the history change the objects of the old sheet: a new sheet starts
            // a new history
            if (this.sheet != null && this.sheet != model) {
                this.undoHistory = new CircularBuffer();
                this.updateUndoMenu();
            }

            // Computed before sheet is reassigned; it decides whether the old sheet is detached
            // and whether this window joins the new sheet's listeners, so re-binding the same
            // sheet does not add this window a second time.
            boolean sameSheet = this.sheet == model;
            if (!sameSheet) {
                this.detachSheet();
            }
            this.sheet = model;
            PlatformHooks.getInstance().onContainerChanged(this.sheet.view, true);
            // Only editable windows get the split pane with a detail component; otherwise the bare
            // sheet view goes in the centre. A new split pane starts with divider size 0 and
            // resize weight 1.0, so extra height goes to the sheet. It offers the one-touch
            // control only when DetailVisible is not overridden, and updateDetailLayout then sizes
            // the divider.
            if (this.canEdit()) {
                if (this.splitPane == null) {
                    ComponentNode detail = this.createDetailComponent();
                    this.splitPane = new JSplitPane(0, this.sheet.view, detail == null ? null : detail.getComponent2());
                    this.splitPane.setDividerSize(0);
                    this.splitPane.setResizeWeight(1.0D);
                    this.splitPane.setOneTouchExpandable(!Settings.isOverridden("DetailVisible"));
                } else {
                    this.splitPane.setTopComponent(this.sheet.view);
                    if (this.splitPane.getBottomComponent() != null && this.detailVisible) {
                        this.splitPane.setDividerLocation(dividerLocation);
                    }
                }

                this.updateDetailLayout();
            }

            super.setComponentText(this.splitPane == null ? this.sheet.view : this.splitPane, "Center");
            // getRow(1) is read only when the sheet has rows; row numbers start at 1 here, as the
            // selection loops below also show.
            if (this.sheet.getRowCount() > 0 && this.sheet.getRow(1).resizable) {
                super.getLocationOf(this.sheet.view);
            }

            // register this view with the sheet
            if (!sameSheet) {
                // The listener array is replaced with a copy one entry longer that holds this
                // window at the end, so 2 listeners become 3.
                TableWindow[] views = new TableWindow[this.sheet.controller.listeners.length + 1];
                System.arraycopy(this.sheet.controller.listeners, 0, views, 0, this.sheet.controller.listeners.length);
                views[this.sheet.controller.listeners.length] = this;
                this.sheet.controller.listeners = views;
            }
            this.sheet.setDocumentView(this);
            this.sheet.owner = this;
            this.sheet.history.enabled = this.recording;

            // 0 means not found. A cell is reselected only when both searches find one, so with 1
            // fixed row, a selected row 3 and no selected column leave the selection as it is.
            int selectedRow = 0;
            int selectedColumn = 0;
            for(int row = this.sheet.table.getFixedRows() + 1; row <= this.sheet.getRowCount(); ++row) {
                if (this.sheet.getRow(row).selected) {
                    selectedRow = row;
                    break;
                }
            }

            for(int column = this.sheet.table.getFixedColumns() + 1; column <= this.sheet.getColumnCount(); ++column) {
                if (this.sheet.getColumn(column).selected) {
                    selectedColumn = column;
                    break;
                }
            }

            if (selectedRow > 0 && selectedColumn > 0) {
                this.sheet.selectCell(selectedRow, selectedColumn);
            }
        }

    }

    /**
     * Runs a dialog against the sheet: detach fills it from the sheet, and attach writes its
     * values back only when handleEvent returns 1. changeDepth is 0 while the dialog runs, so
     * changes made inside it count for isModified, and it returns to -1 afterwards. The host's
     * node message and name are emptied before and after, and the dialog is destroyed in both
     * outcomes.
     */
    public final void runExportDialog(ComponentNode dialog) {
        this.host.showNodeMessage(this, "");
        this.detach(dialog);
        this.changeDepth = 0;
        if (dialog.handleEvent(this.host.getProject(), this) == 1) {
            this.attach(dialog);
        }

        this.host.renameNode(this, "");
        dialog.destroy();
        this.changeDepth = -1;
    }

    /**
     * Enables each office export entry only while its exportRunning slot is free and
     * OfficeExporter reports the format available. Because exportRunning is static, a running
     * export greys the entry in every window that calls this.
     */
    public void updateExportMenu() {
        ComponentRegistry menu;
        if ((menu = this.getToolMenu()) != null) {
            menu.setEnabled2("M2Visio00", !exportRunning[0] && OfficeExporter.isAvailable(1));
            menu.setEnabled2("M2Word00", !exportRunning[1] && OfficeExporter.isAvailable(0));
            menu.setEnabled2("M2Power00", !exportRunning[2] && OfficeExporter.isAvailable(2));
            menu.setEnabled2("M2Excel00", !exportRunning[3] && OfficeExporter.isAvailable(3));
        }

    }

    protected ComponentNode createDetailComponent() {
        return null;
    }

    /**
     * The file types besides the office ones that save as offers; a file of such a type is
     * written as the table file (writeStream). None here.
     */
    protected ExtensionFilter[] getFileFilters() {
        return new ExtensionFilter[0];
    }

    /**
     * Saves to path and returns 1 when the file is written. It returns -1 when a direct write
     * failed or the chooser was cancelled, and 0 when the dialog ended without a written file. An
     * existing writable file is overwritten without a dialog; an existing read-only file gets the
     * DlErrFi00 notice first, and a read-only or missing file goes through saveWithDialog.
     * tryClose repeats this while it returns 0.
     */
    private int saveFile(String path) {
        if (StringUtils.fileExists(path)) {
            if ((new File(path)).canWrite()) {
                return this.writeFile(path) ? 1 : -1;
            }

            XmlDialogs.showInformation(this.host.getProject(), "DtInfo00", Resources.getStringOrDefault("DlErrFi00", path));
        }

        return this.saveWithDialog(path);
    }

    /**
     * Lets the user pick a target and format, then writes the table file or starts an office
     * export. It returns 1 when the file was written or an export started, 0 when nothing was
     * saved (overwrite refused or write failed), and -1 when the chooser was cancelled.
     */
    private int saveWithDialog(String path) {
        DirectoryChooser chooser;
        (chooser = DirectoryChooser.getInstance()).setDialogType(1);
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        // officeFormats is 1 when the host title is null or equals "KERN_LIZENZ", and 0 otherwise;
        // only then are the vsd, ppt and doc filters offered and acted on below.
        int officeFormats = this.host.getTitle() == null || "KERN_LIZENZ".equals(this.host.getTitle()) ? 1 : 0;
        boolean[] formatFlags;
        // formatFlags is empty, so flagCount is 0 and every flagCount test passes; each office
        // filter depends only on officeFormats and its exportRunning slot.
        int flagCount = (formatFlags = new boolean[0]).length;
        if (officeFormats != 0 && !exportRunning[0] && (flagCount < 1 || formatFlags[0])) {
            chooser.addChoosableFileFilter(new ExtensionFilter("vsd", Resources.getString("KmFileV00")));
        }

        if (officeFormats != 0 && !exportRunning[1] && (flagCount < 2 || formatFlags[1])) {
            chooser.addChoosableFileFilter(new ExtensionFilter("ppt", Resources.getString("KmFileP00")));
        }

        if (officeFormats != 0 && !exportRunning[2] && (flagCount < 3 || formatFlags[2])) {
            chooser.addChoosableFileFilter(new ExtensionFilter("doc", Resources.getString("KmFileW00")));
        }

        ExtensionFilter[] extraFilters;
        int filterCount = (extraFilters = this.getFileFilters()).length;

        for(int index = 0; index < filterCount; ++index) {
            chooser.addChoosableFileFilter(extraFilters[index]);
        }

        // Only the file name part is sanitized, and everything up to and including the last
        // separator is kept. For "dir/a b" with "/" as separator, only "a b" goes through
        // sanitizeFileName. With no separator, lastIndexOf gives -1 and the whole path is treated
        // as the name.
        int separator = path.lastIndexOf(File.separatorChar);
        chooser.setSelectedFile(new File(path.substring(0, separator + 1) + StringUtils.sanitizeFileName(path.substring(separator + 1))));
        // The chooser is widened to the largest minimum width among its direct child components,
        // so none of them is squeezed below its minimum.
        Dimension preferredSize = chooser.getPreferredSize();

        for(int index = 0; index < chooser.getComponentCount(); ++index) {
            preferredSize.width = Math.max(chooser.getComponent(index).getMinimumSize().width, preferredSize.width);
        }

        chooser.setPreferredSize(preferredSize);
        int result;
        if (chooser.showSaveDialog(super.getContentPane()) == 0) {
            String absolutePath = chooser.getSelectedFile().getAbsolutePath();
            String extension = ((ExtensionFilter)chooser.getFileFilter()).getExtension().toLowerCase(StringUtils.getLocale());
            // The chosen filter's extension is appended unless the name already ends with it in
            // lower case, so "Plan.VSD" under vsd stays as it is while "Plan" becomes "Plan.vsd";
            // the name part is then sanitized as above.
            String withExtension = absolutePath + (absolutePath.toLowerCase(StringUtils.getLocale()).endsWith("." + extension) ? "" : "." + extension);
            int nameStart = withExtension.lastIndexOf(File.separatorChar);
            String target = withExtension.substring(0, nameStart + 1) + StringUtils.sanitizeFileName(withExtension.substring(nameStart + 1));
            boolean saved = true;
            if (StringUtils.fileExists(target)) {
                // Answer 2 overwrites the file. Answer 3 restarts the dialog at this target and
                // leaves the save to that nested call, so this call returns 0. Any other answer
                // gives up.
                switch(XmlDialogs.askYesNoCancel(this.host.getProject(), "DtSaveI00", StringUtils.wrapText(Resources.getStringOrDefault("DlSaveI00", target)), true)) {
                    case 2:
                        break;
                    case 3:
                        this.saveWithDialog(target);
                        saved = false;
                        break;
                    default:
                        saved = false;
                }
            }

            // The extension picks the action. vsd, ppt and doc start startExport formats 1, 3 and
            // 2, which use export slots 1, 2 and 0. Any other extension, or any extension when
            // officeFormats is 0, writes the table file. A started export counts as saved, and the
            // host then selects this window.
            if (saved) {
                if (officeFormats != 0 && "vsd".equals(extension)) {
                    this.startExport((byte)1);
                } else if (officeFormats != 0 && "ppt".equals(extension)) {
                    this.startExport((byte)3);
                } else if (officeFormats == 0 || !"doc".equals(extension)) {
                    // walks the host's file filters without acting on them
                    for(int index = 0; index < this.host.getFileFilterCount(); ++index) {
                    }

                    saved = this.writeFile(target);
                } else {
                    this.startExport((byte)2);
                }

                this.host.selectNode(this);
            }

            result = saved ? 1 : 0;
        } else {
            result = -1;
        }

        return result;
    }

    private void exportItem(TableObject object, int column, int row, int x, int y) {
        ComponentNode detail;
        if ((detail = this.createDetail(object, column, row, x, y)) != null) {
            detail.placeAt(object == null ? this.sheet.view : object, x, y);
        }

    }

    /**
     * Starts an OfficeExporter thread for a menu format after an optional options dialog and
     * per-slot setup. The format maps to a slot in exportRunning: 1 to 1, 2 to 0, 4 to 3, and
     * anything else, such as 3, to 2. Nothing starts when that slot is busy, construction throws,
     * or the options dialog is not confirmed.
     */
    private void startExport(byte format) {
        int type;
        switch(format) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 0;
                break;
            case 4:
                type = 3;
                break;
            default:
                type = 2;
                break;
        }

        OfficeExporter exporter;
        // Only one thread per slot may run; a second request is logged and dropped.
        if (exportRunning[type]) {
            Logger2.getInstance().logMessage("A thread of type " + type + " is already running!", 4);
            exporter = null;
        } else {
            try {
                (exporter = new OfficeExporter(this.sheet, this)).setExportMode((byte)type);
            } catch (InstantiationException e) {
                Logger2.getInstance().logThrowable(e, 4);
                XmlDialogs.showError(this.host.getProject(), "DtError00", e.getMessage());
                exporter = null;
            }
        }

        // Slots 1 and 2 first ask for output path, font scale, margins and size. The dialog is
        // destroyed whether or not it was confirmed, and an unconfirmed dialog cancels the export.
        if (exporter != null && (type == 1 || type == 2)) {
            ComponentNode dialog;
            (dialog = XmlDialogs.loadFromPath("kern/resources/diaExportGraphic.xml")).setChildFlag("DlForm00", true);
            dialog.setChildValue("DlExpor09", ExceptionFactory.getInstance().box(1));
            dialog.setChildValue("DlSize02", ExceptionFactory.getInstance().box(2));
            if (dialog.handleEvent(this.host.getProject(), (ListSelector)null) == 1) {
                exporter.setOutputPath(StringUtils.toTrimmedString(dialog.getChildValue("DlExpor09")));
                // The font scale is the entered percentage over 100, so 150 gives 1.5; zero or
                // negative entries give 1.0.
                int percent = StringUtils.toInt(dialog.getChildValue("_E003"));
                exporter.setFontScale(percent <= 0 ? 1.0D : percent / 100.0D);
                double unit;
                switch(StringUtils.toInt(dialog.getChildValue("DlSize02"))) {
                    case 1:
                        unit = 0.39370078740157477D;
                        break;
                    case 2:
                        unit = 1.0D;
                        break;
                    default:
                        unit = 0.03937007874015748D;
                        break;
                }

                // All lengths share one factor: the size choice picks one of three unit factors,
                // and slot 2 multiplies it by 72. With choice 2 and slot 2, an entered 10 becomes
                // 10 * 1.0 * 72 = 720, while slot 1 keeps 10. The last two margins are 0 unless
                // their check boxes are set.
                double factor = unit * (type == 2 ? 72 : 1);
                exporter.setMargins(StringUtils.toDouble(dialog.getChildValue("_E005")) * factor, StringUtils.toDouble(dialog.getChildValue("_E007")) * factor,
                        StringUtils.toBoolean(dialog.getChildValue("DlBound03")) ? StringUtils.toDouble(dialog.getChildValue("_E010")) * factor : 0.0D,
                        StringUtils.toBoolean(dialog.getChildValue("DlBound02")) ? StringUtils.toDouble(dialog.getChildValue("_E012")) * factor : 0.0D);
                double width;
                // The width and height scales are set only when their check box is on and the
                // converted value is positive; otherwise the exporter keeps its own values.
                if (StringUtils.toBoolean(dialog.getChildValue("DlSize04")) && (width = StringUtils.toDouble(dialog.getChildValue("_E006")) * factor) > 0.0D) {
                    exporter.setWidthScale(width);
                }

                double height;
                if (StringUtils.toBoolean(dialog.getChildValue("DlSize05")) && (height = StringUtils.toDouble(dialog.getChildValue("_E008")) * factor) > 0.0D) {
                    exporter.setHeightScale(height);
                }
            } else {
                exporter = null;
            }

            dialog.destroy();
        }

        // Per-slot setup: slot 0 gets a temporary image file from chooseExportPath("") as its
        // output path, slot 1 gets a template file, slot 2 turns on animation and connected-cell
        // marking, and slot 3 sets colour mode 0.
        if (exporter != null) {
            switch(type) {
                case 0:
                    exporter.setOutputPath(this.chooseExportPath("", (Image)null));
                    exporter.clearKeepOpen(false);
                    break;
                case 1:
                    String template = Settings.getBaseDir() + "Objects" + File.separatorChar + "Kern.vst";
                    if (!StringUtils.fileExists(template)) {
                        // Without a template under the settings base directory, both resources are
                        // extracted to the cache and the extracted Kern.vst is used; when
                        // extracting KernPaint.vss yields null, the template is null.
                        template = StringUtils.extractResourceToCache("KernPaint.vss", false) == null ? null : StringUtils.extractResourceToCache("Kern.vst", false);
                    }

                    exporter.setPath(template);
                    break;
                case 2:
                    exporter.markAnimate(true);
                    exporter.markConnectedCells((byte)1);
                    break;
                case 3:
                    exporter.setColorMode((byte)0);
                    break;
                default:
                    exporter = null;
            }
        }

        // The slot is marked busy before the thread starts, so a quick report from the thread that
        // clears it cannot be followed by a late set; reportFromThread frees it.
        if (exporter != null) {
            if (type < 4) {
                exportRunning[type] = true;
            }

            try {
                // A non-daemon thread keeps the JVM running until the export ends; if a security
                // manager refuses these settings, the failure is logged and the thread starts
                // anyway.
                exporter.setDaemon(false);
                exporter.setPriority(1);
            } catch (SecurityException e) {
                Logger2.getInstance().logThrowable(e, 0);
            }

            exporter.start();
            this.updateExportMenu();
        }

    }

    /**
     * Refreshes the undo and redo entries of both menus from the ring. Each entry is enabled when
     * there is something to undo or redo and is labelled with the current entry's description or
     * the next entry's label. It falls back to M2Undo01 or M2Redo01 when that text is null or
     * empty, and to the plain menu text when there is nothing to undo or redo.
     */
    private void updateUndoMenu() {
        if (this.undoHistory != null) {
            ComponentRegistry editMenu = this.getEditMenu();
            String undoKey = "M2Undo00";
            String redoKey = "M2Redo00";
            if (editMenu != null) {
                editMenu.setEnabled2(undoKey, this.undoHistory.hasCurrent());
                editMenu.setEnabled2(redoKey, this.undoHistory.hasNext());
            }

            ComponentRegistry toolMenu;
            if ((toolMenu = this.getToolMenu()) != null) {
                String undoText;
                if (this.undoHistory.hasCurrent()) {
                    CircularBuffer history = this.undoHistory;
                    if ((undoText = history.hasCurrent() ? history.entries[history.index].description : null) == null || undoText.length() == 0) {
                        undoText = Resources.getString("M2Undo01");
                    }
                } else {
                    undoText = Resources.getString(undoKey);
                }

                toolMenu.setEnabled2(undoKey, this.undoHistory.hasCurrent());
                toolMenu.setText2(undoKey, undoText);
                String redoText;
                if (this.undoHistory.hasNext()) {
                    CircularBuffer history = this.undoHistory;
                    // Redo looks one slot ahead and wraps at the end, so with 8 slots and index 7
                    // it reads entries[0].
                    if ((redoText = history.hasNext() ? history.entries[(history.index + 1) % history.entries.length].label : null) == null || redoText.length() == 0) {
                        redoText = Resources.getString("M2Redo01");
                    }
                } else {
                    redoText = Resources.getString(redoKey);
                }

                toolMenu.setEnabled2(redoKey, this.undoHistory.hasNext());
                toolMenu.setText2(redoKey, redoText);
            }

        }
    }

    /**
     * Routes menu commands. Save goes to the current name and save-as goes through the dialog;
     * undo runs through beginEdit and redo runs inline. The four office exports go to startExport
     * formats 1 to 4. The image and clipboard commands export the page, both full-screen commands
     * go to refreshContent, and _Detail toggles the detail pane. Anything else goes to the base
     * class.
     */
    public void handleUnknownCommand(String command) {
        if ("M2Save00".equals(command)) {
            this.saveFile(this.getDefaultName(false));
        } else if ("M2SaveA00".equals(command)) {
            this.saveWithDialog(this.getDefaultName(true));
        } else if ("M2Undo00".equals(command)) {
            this.beginEdit();
        } else {
            if ("M2Redo00".equals(command)) {
                // Redo advances index one slot, wrapping to 0 past the last slot, and re-executes
                // that entry; onStop then refreshes the menus even when there was nothing to redo.
                CircularBuffer history = this.undoHistory;
                if (history.hasNext()) {
                    history.index++;
                    history.index %= history.entries.length;
                    history.entries[history.index].execute();
                }

                this.onStop();
                return;
            }

            if ("M2Visio00".equals(command)) {
                this.startExport((byte)1);
            } else if ("M2Word00".equals(command)) {
                this.startExport((byte)2);
            } else if ("M2Power00".equals(command)) {
                this.startExport((byte)3);
            } else if ("M2Excel00".equals(command)) {
                this.startExport((byte)4);
            } else if ("M3Image00".equals(command)) {
                // the whole page as an image file the user picks
                this.chooseExportPath((String)null, (Image)null);
            } else {
                // The clipboard receives the page painted into a new image of the sheet's page
                // size, and the graphics is disposed after the copy.
                if ("M3Clip00".equals(command)) {
                    Dimension size = this.sheet.getPageSize();
                    BufferedImage image = new BufferedImage(size.width, size.height, 5);
                    Graphics graphics = image.getGraphics();
                    this.sheet.paintTo(graphics, (Rectangle)null, 0);
                    (new ImageTransferable(image)).copyToClipboard();
                    graphics.dispose();
                } else if ("M2FullS00".equals(command)) {
                    super.refreshContent();
                } else if ("M2FullS01".equals(command)) {
                    super.refreshContent();
                } else {
                    if ("_Detail".equals(command)) {
                        this.setDetailVisible(!this.detailVisible, false);
                        return;
                    }

                    super.handleUnknownCommand(command);
                }
            }
        }

    }

    /**
     * Shows or hides the detail pane, but only when this window is editable. It persists
     * DetailVisible as null for shown and "false" for hidden, re-lays out the split pane and
     * refreshes the menus through onStop.
     */
    public final void setDetailVisible(boolean visible, boolean onlyThis) {
        if (this.canEdit()) {
            this.detailVisible = visible;
            Settings.setProperty("DetailVisible", this.detailVisible ? null : "false");
            this.updateDetailLayout();
            this.onStop();
            // With onlyThis, only this pane's one-touch control is refreshed. Otherwise the state
            // is copied to every other TableWindow, which neither persists it nor calls
            // onStop.
            if (onlyThis) {
                if (this.splitPane != null) {
                    this.splitPane.setOneTouchExpandable(!Settings.isOverridden("DetailVisible"));
                }
            } else {
                DialogWindow[] windows;
                int count = (windows = this.host.getNodesAt(-1)) == null ? 0 : windows.length;

                for(int index = 0; index < count; ++index) {
                    if (windows[index] != this && windows[index] instanceof TableWindow) {
                        TableWindow other = (TableWindow)windows[index];
                        other.detailVisible = this.detailVisible;
                        other.updateDetailLayout();
                    }
                }
            }
        }

    }

    /**
     * Asks whether to save when isEnabled2 reports changes and a sheet is bound, naming the file
     * when the title is an existing file. Answer 2 saves, repeating while saveFile returns 0, and
     * blocks closing when it returns -1. Answer 3 closes without saving, and any other answer
     * keeps the window open. The base tryClose then makes the final decision.
     */
    public boolean tryClose() {
        boolean mayClose = true;
        if (this.isEnabled2() && this.sheet != null) {
            super.bringToFront();
            switch(XmlDialogs.askYesNoCancel(this.host.getProject(), "DtInfo00", StringUtils.fileExists(super.getTitle3()) ? StringUtils.wrapText(Resources.getStringOrDefault("DlInfSa00", super.getTitle3())) : Resources.getString("DlInfSa01"), true)) {
                case 2:
                    int saveResult;
                    // repeat until the user saved or cancelled
                    while ((saveResult = this.saveFile(this.getDefaultName(false))) == 0) {
                    }

                    if (saveResult == -1) {
                        mayClose = false;
                    }
                    break;
                case 3:
                    break;
                default:
                    mayClose = false;
                    break;
            }
        }

        if (mayClose && super.tryClose()) {
            return true;
        }
        return false;
    }

    /**
     * Applies detailVisible to the bottom component. When the detail is shown and either the
     * laid-out pane leaves it below its minimum height or the divider has no location yet, the
     * divider is moved to leave room for the stored LastDetailHeight. A stored height under the
     * minimum falls back to a third of the content pane: stored 40 with minimum 80 and content
     * height 600 gives 200, so a 600-high split puts the divider at 400.
     */
    private void updateDetailLayout() {
        Component detail;
        if ((detail = this.splitPane == null ? null : this.splitPane.getBottomComponent()) != null) {
            if (this.detailVisible) {
                detail.setVisible(true);
                this.splitPane.setDividerSize(10);
                if (this.splitPane.getHeight() > 0 && this.splitPane.getHeight() - this.splitPane.getDividerLocation() < detail.getMinimumSize().height || this.splitPane.getDividerLocation() < 0) {
                    int height;
                    if ((height = StringUtils.toInt(Settings.getProperty("LastDetailHeight"))) < detail.getMinimumSize().height) {
                        height = super.getContentPane().getHeight() / 3;
                    }

                    if (height > 0) {
                        this.splitPane.setDividerLocation(this.splitPane.getHeight() - height);
                    }
                }
            } else {
                detail.setVisible(false);
                this.splitPane.setDividerSize(0);
            }
        }

    }

    /**
     * Saves the detail height while the split pane still has its size, lets the base class
     * release, and then unregisters and disposes the sheet before dropping the references.
     */
    public void release() {
        this.saveDetailHeight();
        super.release();
        this.detachSheet();
        this.undoHistory = null;
        this.sheet = null;
        this.splitPane = null;
        this.pendingUndo = null;
        this.currentName = null;
    }

    /**
     * Reports the dirty flag; tryClose treats true as changes worth asking about.
     */
    public boolean isEnabled2() {
        return this.dirty;
    }

    /**
     * After the base class rebuilds the window, puts the split pane, or the bare view when there
     * is none, back in the centre as setSheet does, and packs the window.
     */
    public void recreateWindow() {
        super.recreateWindow();
        if (this.sheet != null) {
            super.setComponentText(this.splitPane == null ? this.sheet.view : this.splitPane, "Center");
            if (this.sheet.getRowCount() > 0 && this.sheet.getRow(1).resizable) {
                super.getLocationOf(this.sheet.view);
            }
        }

        super.packWindow();
    }

    /**
     * With a stream, writes the table file into it under the runtime class name of this window,
     * since super.getClass() still names the subclass. With null, runs the save flow for the
     * default name: a writable path is saved directly; otherwise an existing file gets a notice
     * and the save dialog follows.
     */
    public void writeStream(OutputStream stream) throws IOException {
        if (stream == null) {
            String path = this.getDefaultName(false);
            File file;
            if (!(file = new File(path)).canWrite()) {
                if (file.exists()) {
                    XmlDialogs.showInformation(this.host.getProject(), "DtInfo00", Resources.getStringOrDefault("DlErrFi00", file.getName()));
                }

                this.saveWithDialog(path);
            } else {
                this.saveFile(path);
            }
        } else {
            writeSheet(stream, super.getClass().getName(), this.sheet);
        }

    }

    /**
     * Writes a table file: the class name of the window, then the table model, as serialized
     * objects inside gzip. Closing the gzip stream also closes the stream passed in.
     */
    public static void writeSheet(OutputStream stream, String className, TableContext sheet) throws IOException {
        GZIPOutputStream zipStream = new GZIPOutputStream(stream);
        ObjectOutputStream objectStream;
        (objectStream = new ObjectOutputStream(zipStream)).writeObject(className);
        objectStream.writeObject(sheet == null ? null : sheet.table);
        objectStream.flush();
        // Closing the gzip stream writes its trailer, which readStream needs to read the data
        // back.
        zipStream.close();
    }

    /**
     * The classes a table file holds (what writeSheet writes of a TableStyle); a file naming any
     * other class is refused.
     */
    private static final ObjectInputFilter TABLE_CLASSES = ObjectInputFilter.Config.createFilter(
            "unnamed.TableStyle;unnamed.ReportStyle;unnamed.LineStyle;unnamed.ItemList;unnamed.Cell;"
            + "unnamed.StyledComponent;unnamed.ImageShape;unnamed.ArrowConnector;unnamed.Relationship;"
            + "unnamed.Relationship$End;unnamed.ShapeFigure;unnamed.ImageAnnotation;unnamed.TableLine;"
            + "unnamed.TableColumn2;unnamed.FontSetList;unnamed.TextCell;unnamed.ComboField;java.lang.String;"
            + "java.awt.Color;java.awt.Font;java.awt.Dimension;javax.swing.plaf.ColorUIResource;"
            + "javax.swing.plaf.FontUIResource;!*");

    /**
     * Reads a file written by writeStream.
     *
     * @return the table model, or null when the file holds none
     * @throws IOException when the stream is not such a file
     *         or names a class a table file does not hold
     */
    public static TableStyle readStream(InputStream stream) throws IOException {
        ObjectInputStream objectStream = new ObjectInputStream(new GZIPInputStream(stream));
        // The filter is set before the first readObject, as ObjectInputStream requires; a class
        // outside the list makes reading throw InvalidClassException, which is an IOException.
        objectStream.setObjectInputFilter(TABLE_CLASSES);
        try {
            // The class name written first is read and discarded.
            objectStream.readObject();
            Object model = objectStream.readObject();
            // Anything other than a TableStyle, including a null model, yields null rather than an
            // exception.
            return model instanceof TableStyle ? (TableStyle) model : null;
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Closing here also closes the gzip stream and the stream passed in, after success or
            // failure.
            objectStream.close();
        }
    }

    /**
     * Refreshes the undo, redo and export menus. Each export entry is shown and enabled by
     * isExportEnabled, and the clipboard entry also needs clipboard access. M1Expor00 stays
     * visible only while at least one of its items is visible. updateExportMenu runs last so the
     * running-thread flags override the office entries' enabled state.
     */
    public void onStop() {
        ComponentRegistry menu = this.getToolMenu();
        this.updateUndoMenu();
        if (menu != null) {
            menu.setEnabledAndVisible("M2Visio00", this.isExportEnabled(0));
            menu.setEnabledAndVisible("M2Word00", this.isExportEnabled(1));
            menu.setEnabledAndVisible("M2Power00", this.isExportEnabled(2));
            menu.setEnabledAndVisible("M2Excel00", this.isExportEnabled(3));
            menu.setEnabledAndVisible("M3Image00", this.isExportEnabled(4));
            menu.setEnabledAndVisible("M3Clip00", this.isExportEnabled(5) && ImageTransferable.isClipboardAvailable());
            menu.setEnabledAndVisible("M1Expor00", menu.countVisibleItems("M1Expor00") > 0);
        }

        this.updateExportMenu();
    }

    public void onFocusChanged(Dimension2 event) {
    }

    public void onMouseReleased(Dimension2 event) {
    }

    /**
     * Widens the sheet's range with the drag event's four values; null events are ignored.
     */
    public void onDragSelection(Dimension2 event) {
        if (event != null) {
            this.extendSheetRange(event.x, event.y, event.offsetX, event.offsetY);
        }

    }

    public void onMousePressed(Dimension2 event) {
    }

    /**
     * Adds only the ArrowConnector objects from the array to the sheet as drawables; other objects
     * and a null array are skipped.
     */
    private void addDrawables(Object[] objects) {
        int count = objects == null ? 0 : objects.length;

        for(int index = 0; index < count; ++index) {
            if (objects[index] instanceof ArrowConnector) {
                this.sheet.addDrawable((ArrowConnector)objects[index]);
            }
        }

    }

    public void onKeyTyped(Dimension2 event) {
    }

    public void onKeyReleased(Dimension2 event) {
    }

    /**
     * An alt-char key opens the detail through exportItem: at the target when it is a table
     * object, otherwise at the cell's position, or at 0,0 when the event has no positive cell. The
     * key is then consumed.
     */
    public void onKeyPressed(Dimension2 event) {
        KeyEvent keyEvent = event == null ? null : event.keyEvent;
        if (keyEvent != null && PlatformHooks.getInstance().isAltCharKey(keyEvent)) {
            if (event.target instanceof TableObject) {
                this.exportItem((TableObject)event.target, 0, 0, 0, 0);
            } else {
                Point point;
                // Cell numbers are 1-based while selection.cellX and cellY take 0-based indices,
                // hence the minus one; cellX gets event.y and cellY gets event.x.
                if (event.x > 0 && event.y > 0) {
                    point = new Point(this.sheet.selection.cellX(event.y - 1), this.sheet.selection.cellY(event.x - 1));
                } else {
                    point = new Point();
                }

                this.exportItem((TableObject)null, event.x, event.y, point.x, point.y);
            }

            keyEvent.consume();
        }

    }

    /**
     * At level 0, a click with modifier bit 4 set opens the detail at the mouse position, and any
     * other click carrying text goes to setLastLocation. Level 4 events show their text, or empty
     * text, in the host status.
     */
    public void onMouseClicked(Dimension2 event) {
        if (event != null) {
            MouseEvent mouseEvent = event.mouseEvent;
            if (event.level == 0 && mouseEvent != null) {
                Object source = event.target;
                if ((mouseEvent.getModifiers() & 4) != 0) {
                    TableObject object = source instanceof TableObject ? (TableObject)source : null;
                    this.exportItem(object, event.x, event.y, mouseEvent.getX(), mouseEvent.getY());
                } else {
                    String text;
                    if ((text = event.text) != null && text.length() > 0) {
                        this.setLastLocation(source instanceof TableObject ? (TableObject)source : null, text, mouseEvent.isShiftDown());
                    }
                }
            } else if (event.level == 4) {
                this.host.showMessage(StringUtils.toStringOrEmpty(event.text));
            }
        }

    }

    /**
     * Shows the hovered cell's x and y in the host status through the S2Activ00 text.
     */
    public void onMouseMoved(Dimension2 event) {
        if (event != null) {
            String column = String.valueOf(event.x);
            this.host.showMessage(Resources.getLocalizedString("S2Activ00", column, String.valueOf(event.y)));
        }

    }

    /**
     * Draws the sheet page only for page 0 and returns 1 for any other page, which ends the print
     * job. A context that is not a Graphics2D shows DtError03 and also returns 1.
     */
    public final int print(Graphics graphics, PageFormat format, int pageIndex) {
        if (pageIndex == 0) {
            if (!(graphics instanceof Graphics2D)) {
                XmlDialogs.showError(this.host.getProject(), "DtError03", Resources.getString("DlErrPr01"));
            } else {
                Graphics2D graphics2D;
                (graphics2D = (Graphics2D)graphics).translate(format.getImageableX(), format.getImageableY());
                // After moving the origin to the printable area, scales the page to fill it on
                // each axis separately, so a 1000-wide page in a 500-wide area is drawn at 0.5 and
                // the aspect ratio can change.
                graphics2D.scale(format.getImageableWidth() / (double)this.sheet.getPageSize().width, format.getImageableHeight() / (double)this.sheet.getPageSize().height);
                this.sheet.paintTo(graphics2D, (Rectangle)null, 0);
                graphics.dispose();
                return 0;
            }
        }

        return 1;
    }

    /**
     * Passes the report to the host, then frees the exportRunning slot named by a reporting
     * OfficeExporter's export mode and refreshes the export menu. Every report from such a thread
     * frees the slot, not only the last one.
     */
    public final void reportFromThread(String message, Thread thread, boolean first, boolean second) {
        this.host.reportFromThread(message, thread, first, second);
        byte mode;
        if (thread instanceof OfficeExporter && (mode = ((OfficeExporter)thread).getExportMode()) < exportRunning.length) {
            exportRunning[mode] = false;
        }

        this.updateExportMenu();
    }

    public final void reportWithFlag(int level, String message, Thread thread, boolean flag) {
        this.host.reportWithFlag(level, message, thread, flag);
    }

    /**
     * Re-applies the detail layout each time enablement is queried, then answers as the base class
     * does.
     */
    public boolean isEnabled() {
        this.updateDetailLayout();
        return super.isEnabled();
    }

    public final void report(int level, String message, Thread thread) {
        this.host.report(level, message, thread);
    }

    public void onMouseEntered(Dimension2 event) {
    }

    public void onMouseExited(Dimension2 event) {
    }

    /**
     * Forwards a selection to onCellClicked with the event's x and y, but only when the event
     * carries text.
     */
    public final void onSelectionChanged(Dimension2 event) {
        if (event != null) {
            if (StringUtils.hasText(event.text)) {
                this.onCellClicked(event.x, event.y);
            }

        }
    }

    /**
     * Adds a command to the undo ring, or to the open group while pendingUndo exists, and only
     * while recording is on. A direct add also marks the window dirty and refreshes the menus.
     */
    public final void recordUndo(CommandNode command) {
        if (this.recording) {
            if (this.pendingUndo == null) {
                this.undoHistory.add(command);
                this.dirty = true;
                this.updateUndoMenu();
            } else {
                this.pendingUndo.addChild(command);
            }
        }

    }

    /**
     * Fills a dialog before it runs: a dialog with M2Tool00 gets the grid-visible flag, and one
     * with M2Posit00 gets the selected row and column, each with a maximum one past the current
     * count.
     */
    public void detach(ComponentNode dialog) {
        ComponentNode tool;
        if ((tool = dialog.findByKey("M2Tool00")) == null) {
            if (dialog.findByKey("M2Posit00") != null) {
                ComponentNode rowField;
                (rowField = dialog.findByKey("DlRow01")).setStringValue(String.valueOf(this.sheet.getSelectedRow()));
                rowField.setAttribute(PropertyKey.maskMax, String.valueOf(this.sheet.getRowCount() + 1));
                ComponentNode columnField;
                (columnField = dialog.findByKey("DlSpalt01")).setStringValue(String.valueOf(this.sheet.getSelectedColumn()));
                columnField.setAttribute(PropertyKey.maskMax, String.valueOf(this.sheet.getColumnCount() + 1));
            }

        } else {
            tool.setBooleanValue(this.sheet.getStyle().gridVisible);
        }
    }

    /**
     * Applies a confirmed dialog. The position dialog selects the entered cell and refreshes the
     * layout. The tool dialog sets grid visibility on the style, with history.setPending before
     * and writeText after so the change goes through the sheet's history. Each call adds one
     * change while runExportDialog has changeDepth at 0 or above.
     */
    public void attach(ComponentNode dialog) {
        ComponentNode tool;
        if ((tool = dialog.findByKey("M2Tool00")) == null) {
            if (dialog.findByKey("M2Posit00") != null) {
                this.sheet.selectCell(StringUtils.toInt(dialog.getChildValue("DlRow01")), StringUtils.toInt(dialog.getChildValue("DlSpalt01")));
                this.sheet.refreshLayout();
            }
        } else {
            this.sheet.history.setPending(this.sheet.getStyle());
            ReportStyle style = this.sheet.getStyle();
            boolean flag = StringUtils.toBoolean(tool.getValue());
            style.gridVisible = flag;
            this.sheet.history.writeText(this.sheet.getStyle(), (String)null);
        }

        if (this.changeDepth != -1) {
            ++this.changeDepth;
        }

    }

    /**
     * True only while an export dialog has applied changes and there is still something to undo.
     */
    public final boolean isModified() {
        return this.changeDepth > 0 && this.undoHistory.hasCurrent();
    }

    /**
     * Undoes the current entry and steps index back one slot with wraparound, so with 8 slots
     * index 0 becomes 7. It then refreshes the menus and takes back one counted change. Without an
     * entry to undo, nothing happens.
     */
    public final void beginEdit() {
        if (this.undoHistory.hasCurrent()) {
            CircularBuffer history = this.undoHistory;
            if (history.hasCurrent()) {
                history.entries[history.index].undo();
                history.index--;
                history.index = (history.index + history.entries.length) % history.entries.length;
            }

            this.onStop();
            if (this.changeDepth > 0) {
                --this.changeDepth;
            }
        }

    }

    /**
     * Sets the cursor on the sheet view and refreshes it before the base class applies the cursor
     * to the window.
     */
    public final void applyCursor(Cursor cursor) {
        if (this.sheet != null) {
            this.sheet.view.setCursor(cursor);
            this.sheet.refreshView();
        }

        super.applyCursor(cursor);
    }

    /**
     * Unregisters this window from the sheet's listener array by copying the entries before and
     * after it into an array one shorter, so [A, this, B] becomes [A, B]. It then clears the
     * sheet's document view and disposes the sheet. Nothing happens while no sheet is bound.
     */
    private void detachSheet() {
        if (this.sheet != null) {
            // unregister this view from the sheet
            for(int index = 0; index < this.sheet.controller.listeners.length; ++index) {
                if (this.sheet.controller.listeners[index].equals(this)) {
                    TableWindow[] views = new TableWindow[this.sheet.controller.listeners.length - 1];
                    if (index > 0) {
                        System.arraycopy(this.sheet.controller.listeners, 0, views, 0, index);
                    }

                    System.arraycopy(this.sheet.controller.listeners, index + 1, views, index, views.length - index);
                    this.sheet.controller.listeners = views;
                }
            }

            this.sheet.setDocumentView((TableWindow)null);
            this.sheet.dispose();
        }

    }
}
