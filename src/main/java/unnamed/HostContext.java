/*
 * Runs the shell of a process-editing client on top of MainApplet. It owns one Session2
 * connection, a ComponentSet navigator of editor views and the shared ProcessSettings. It opens,
 * reuses and closes the frames that the base class keeps in numbered groups reached through
 * getNodesAt. Startup through init or the public constructor ensures a session exists, then
 * reloadTree either runs the logon in getTemplateWidth or queues run on the Swing event thread to
 * build the tree frame or the template bar. A successful logon creates the navigator and menus,
 * disconnectSession removes them again, and closeWindow reapplies changed options to every open
 * frame.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class HostContext extends MainApplet implements AppContext, Runnable {

    /**
     * Every check in this class tests for a value below 2. Below 2, the logon dialog's system list
     * is read-only, its new, change and delete buttons are removed, and its user, password,
     * language and server fields are simplified. The field starts at 1 and is only read here.
     */
    private static int licenseLevel = 1;

    private static String pendingKey = null;

    /**
     * set when the next run() only has to rebuild the template bar and the menus
     */
    private transient boolean refreshPending;

    /**
     * set while the logon dialog with the list of systems is shown
     */
    private transient boolean loadingSystems;

    /**
     * guards loadClass against being entered again
     */
    private transient boolean busy;

    /**
     * help keys, loaded on first use
     */
    private transient Properties helpKeys;

    /**
     * Passed to AsyncLoader in init. It is also the name of the AutoLoginConnection that wraps
     * every session made by createSession while it is non-null, which it is from the private
     * constructor on.
     */
    private transient String title;

    /**
     * Stays null after the default constructor until init assigns it. Most methods dereference it
     * without a check, so they need init or the public constructor to have run.
     */
    private transient Session2 session;

    /**
     * Set by a successful logon in getTemplateWidth and cleared by disconnectSession and shutdown.
     * Methods reachable before logon test it for null; the others assume it is set.
     */
    private transient ComponentSet navigator;

    /**
     * The same object is handed to the KernProcessModule in the constructor. closeWindow snapshots
     * its values, calls load() and compares old and new values to pick the refreshes it runs.
     */
    private transient ProcessSettings options;

    /**
     * Leaves session null and shows nothing; init then obtains the session, ensures its kind and
     * starts the logon.
     */
    public HostContext() {
        this(null, null, new ProcessSettings(), null);
    }

    /**
     * Takes the session from the ThreadProvider's context and makes this object its container. If
     * that session is not valid for kind 2, a new kind-2 session replaces it. It then clears the
     * active frame and starts the logon or tree load through reloadTree. b must not be null here,
     * because getContext is called on it.
     */
    public HostContext(AppLauncher s, boolean z, Window window, ThreadProvider b) {
        this(s, window, new ProcessSettings(), b);
        if ((session = b.getContext()) != null) {
            session.setContainer(this);
        }
        if (!isSessionValid(session, 2)) {
            createSession(2);
        }
        super.showFrame((DialogWindow) null, true);
        reloadTree();
        keepSettings = true;
    }

    /**
     * Common set-up for both public constructors. It registers the dialog element handlers, resets
     * every transient field, keeps r as the shared options and applies the mail connector
     * settings. b may be null, in which case the base class receives no thread.
     */
    private HostContext(AppLauncher s, Window window, ProcessSettings r, ThreadProvider b) {
        super(s, null, new KernProcessModule(r), window, b == null ? null : b.getThread());
        // These two objects are created only for what their constructors do; the references are
        // dropped at once.
        new ObjectCreatorFactory();
        new TranslationObjectHandler();
        DialogElement.registerHandler(new TreeDndSource());
        DialogElement.registerHandler(new DndTreeFactory());
        DialogElement.registerHandler(new InputFactory());
        DialogElement.registerHandler(new LanguageComboBoxItem());
        DialogElement.registerHandler(new KComponentHandler());
        DialogElement.registerHandler(new KJTableExtFactory());
        DialogElement.registerHandler(new KernTablePlugin());
        DialogElement.registerHandler(new ScrollablePanelItem());
        refreshPending = false;
        loadingSystems = false;
        busy = false;
        helpKeys = null;
        title = "Customizer";
        session = null;
        navigator = null;
        options = r;
        applyTemplateType();
    }

    /**
     * Shows the children of bv1 in a table frame for type nm1. A null type, or one whose lookup in
     * the session gives 0, only shows an error. A null or empty list shows an information text
     * chosen by whether nm1 is KIND_G. Otherwise a matching TableDialogFrame is reused and
     * refilled, or a new fixed-position one is opened.
     */
    public final void addElement(String s, ChildList bv1, String[] ss, ValueType nm1, boolean z, String s1) {
        if (nm1 == null || nm1.lookup(session) == 0) {
            super.setStatus(null, "");
            XmlDialogs.showInformation(getProject(), "DtError00", Resources.getString("DlErrRi00"));

        } else if (bv1 != null && bv1.childCount() != 0) {
            TableDialogFrame gd1 = null;

            DialogWindow ms1[];
            // Only KIND_H and KIND_G types search the frames of getNodesAt(14) for reuse. For any
            // other type ms1 is null and the loop count is 0, so a new frame is opened each time.
            for (int j = (ms1 = !ValueType.KIND_H.equals(nm1) && !ValueType.KIND_G.equals(nm1) ? null : super.getNodesAt(14)) == null ? 0 : ms1.length, i1 = 0; i1 < j; i1++) {
                // A frame is reused when matches(nm1, s1) accepts both the type and the label; the
                // first such frame wins.
                if (ms1[i1] instanceof TableDialogFrame && ((TableDialogFrame) ms1[i1]).matches(nm1, s1)) {
                    gd1 = (TableDialogFrame) ms1[i1];
                    break;
                }
            }

            if (gd1 == null) {
                // The frame that was active before the new one appears is kept, so the status can
                // be cleared against it afterwards.
                DialogWindow m = super.getContext2();
                DialogWindow m1;
                (m1 = super.addFrame(new TableDialogFrame(s, StringUtils.toStringOrEmpty((Object) s1), bv1, ss, nm1, z, this))).setMovable(false);
                m1.setVisible(true);
                super.setStatus(m, "");
            } else {
                super.showFrame(gd1, true);
                ComponentNode table;
                // The reused frame's table is found by key _TF001 only when the frame has a
                // dialog; otherwise the frame is just brought to front without new rows.
                if ((table = gd1.dialog == null ? null : gd1.dialog.findByKey("_TF001")) != null) {
                    List list = new Vector<>();
                    for (int i = 0, j = bv1.childCount(); i < j; i++) {
                        // Every child must be a TemplateResolver, or the cast throws
                        // ClassCastException. Each child is turned into a row by resolveObject(ss,
                        // z), in child order.
                        list.add(((TemplateResolver) bv1.children[i]).resolveObject(ss, z));
                    }
                    table.setValueOrArray(list);
                    table.isEditable();
                }
            }

        } else {
            super.setStatus(null, "");
            if (ValueType.KIND_G.equals(nm1)) {
                XmlDialogs.showInformation(getProject(), "DtMailH00", Resources.getString("DlMailH00"));
            } else {
                XmlDialogs.showInformation(getProject(), "DtInfo00", Resources.getString("DlUsed00"));
            }
        }
    }

    /**
     * Returns the current session, which is null before init on an applet start.
     */
    public final Session2 getStrings() {
        return session;
    }

    public final ComponentSet getSession() {
        return navigator;
    }

    /**
     * Returns the shared ProcessSettings unchanged; nothing else happens.
     */
    public final ProcessSettings focusTemplateBar() {
        return options;
    }

    /**
     * Searches the frames of getNodesAt(10) for a record whose getKind() equals i. With z true it
     * keeps the last matching ProcessMapFrame and returns it after the loop. With z false it
     * returns the first matching ActivityDialog at once. It returns null when nothing matches or
     * the group is empty.
     */
    public final DiagramBase findRecord(int i, boolean z) {
        DiagramBase dl1 = null;
        DialogWindow m;
        DialogWindow ms1[];
        for (int i2 = 0, k2 = (ms1 = super.getNodesAt(10)) == null ? 0 : ms1.length; i2 < k2; i2++) {
            m = ms1[i2];
            if (z && m instanceof ProcessMapFrame && ((ProcessMapFrame) m).record != null && ((ProcessMapFrame) m).record.getKind() == i) {
                dl1 = (ProcessMapFrame) m;
            } else if (!z && m instanceof ActivityDialog && ((ActivityDialog) m).record != null && ((ActivityDialog) m).record.getKind() == i) {
                return (ActivityDialog) m;
            }
        }
        return dl1;
    }

    /**
     * Returns the editor view the user works in. In tree-frame mode this is the view of the active
     * TreeViewPanel, or else of the first frame of getNodesAt(15) if that is a TreeViewPanel, or
     * null. Outside that mode it is the navigator's active view, which is null before logon.
     */
    public final EditorView getModel() {
        EditorView a1;
        DialogWindow m = super.getContext2();

        if (options.useTreeFrame) {
            if (m instanceof TreeViewPanel) {
                a1 = ((TreeViewPanel) m).view;
            } else {
                DialogWindow ms1[];
                DialogWindow m1;
                if ((m1 = (ms1 = super.getNodesAt(15)) != null && ms1.length > 0 ? ms1[0] : null) instanceof TreeViewPanel) {
                    return ((TreeViewPanel) m1).view;
                }
                return null;
            }
        } else {
            a1 = navigator == null ? null : navigator.active;
        }
        return a1;
    }

    /**
     * Opens or reuses a SplitViewPanel for view type w. This happens only when the session has
     * right 3 and status code 14 is positive; otherwise the method returns null. It also returns
     * null when building the panel fails; that error is shown and logged, with log level 4 for
     * InstantiationException and 3 for ServiceException.
     */
    public final EditorView findPart(Priority w, int i, int i1) {
        DialogWindow ms1[];
        DialogWindow m;
        SplitViewPanel z = null;

        if (session.hasRight(3) && session.getStatusCode(14) > 0) {

            for (int i2 = 0, k2 = (ms1 = super.getNodesAt(19)) == null ? 0 : ms1.length; i2 < k2; i2++) {
                if ((m = ms1[i2]) instanceof SplitViewPanel) {
                    // A null w never equals an existing panel's type, so each call with null
                    // builds another panel.
                    if (w != null && w.equals(((SplitViewPanel) m).viewType)) {
                        z = (SplitViewPanel) m;
                        break;
                    }
                }
            }

            if (z == null) {
                try {
                    z = new SplitViewPanel(w, this);
                    super.addFrame(z);
                    z.setVisible(true);
                } catch (InstantiationException e) {
                    XmlDialogs.showError(getProject(), "DtError00", e.getMessage());
                    Logger2.getInstance().logThrowable(e, 4);
                } catch (ServiceException b) {
                    XmlDialogs.showError(getProject(), "DtError00", StringUtils.joinWithBr(b.messages));
                    Logger2.getInstance().logThrowable(b, 3);
                }
            } else {
                super.showFrame(z, true);
            }
        }
        return z == null ? null : z.view;
    }

    /**
     * Each call returns a new exporter; nothing is kept between calls.
     */
    public final TransportExporter applyTextCursorSettings() {
        return new TransportExporter();
    }

    public final void showInfoMessage(String s) {
        XmlDialogs.showInformation(getProject(), "DtInfo00", s);
    }

    /**
     * Shows message s with askYesNoCancel and clears the work area. Any answer other than 2
     * releases every frame of groups 10, 17 and 14 and disconnects. A 2 while the session still
     * gives a type name does the same after showing that name. A 2 without such a name closes only
     * the frames that report a message. When the full path runs or the active frame was closed,
     * all visible windows owned by the enclosing window are disposed.
     */
    public final void loadClass(String s) {
        // Calls made while an earlier call is still running return at once without doing anything.
        if (busy) {
            return;
        }
        busy = true;
        String s1;
        DialogWindow m;
        DialogWindow ms1[];
        boolean flag = XmlDialogs.askYesNoCancel(getProject(), "DtInfo00", s, false) != 2;

        // A reply of 2 is overridden when getTypeName returns text: that text is shown as a
        // warning and the full release path runs anyway.
        if (!flag && (s1 = session.getTypeName()) != null) {
            XmlDialogs.showWarning(getProject(), "DtInfo00", s1);
            flag = true;
        }

        if (flag) {
            DialogWindow ms2[];
            for (int l1 = (ms2 = super.getNodesAt(10)) == null ? 0 : ms2.length, l = 0; l < l1; l++) {
                ms2[l].release();
            }

            DialogWindow ms3[];
            for (int l2 = (ms3 = super.getNodesAt(17)) == null ? 0 : ms3.length, j3 = 0; j3 < l2; j3++) {
                ms3[j3].release();
            }

            DialogWindow ms4[];
            for (int l3 = (ms4 = super.getNodesAt(14)) == null ? 0 : ms4.length, i4 = 0; i4 < l3; i4++) {
                ms4[i4].release();
            }

            disconnectSession();

        } else {
            for (int j = (ms1 = super.getNodesAt(17)) == null ? 0 : ms1.length, k = 0; k < j; k++) {
                // Frames of group 17 that are BaseMenuItems with non-null text get a warning and
                // onSelect. If the active frame is among them, flag is set so owned windows are
                // disposed below.
                BaseMenuItem styler = (m = ms1[k]) instanceof BaseMenuItem ? (BaseMenuItem) m : null;
                if ((s1 = styler == null ? null : styler.getText()) != null) {
                    XmlDialogs.showWarning(getProject(), "DtInfo00", s1);
                    flag |= m == super.getContext2();
                    styler.onSelect();
                }
            }

            for (int l1 = (ms1 = super.getNodesAt(10)) == null ? 0 : ms1.length, l = 0; l < l1; l++) {
                // For diagram frames with a lock, a non-null result from lock.retry() is shown as
                // a warning and the frame is closed with closeFrame(m, false).
                if ((s1 = (m = ms1[l]) instanceof DiagramBase ? (((DiagramBase) m).lock == null ? null : ((DiagramBase) m).lock.retry()) : null) != null) {
                    XmlDialogs.showWarning(getProject(), "DtInfo00", s1);
                    flag |= m == super.getContext2();
                    super.closeFrame(m, false);
                }
            }
        }

        if (flag) {
            Component comp;
            Window awindow[];
            int j1;
            // The loop has an empty body. Its update step walks up the parent chain until it
            // reaches a Window or runs out of parents.
            for (comp = super.getParent(); comp != null && !(comp instanceof Window); comp = comp.getParent()) {
            }
            // Owned visible windows are disposed from last to first. Without an enclosing window
            // the count is 0 and nothing is disposed.
            for (int j2 = (j1 = (awindow = (comp instanceof Window ? super.getOwnedVisibleWindows((Window) comp) : null)) == null ? 0 : awindow.length) - 1; j2 >= 0; j2--) {
                awindow[j2].dispose();
            }
        }
        busy = false;
    }

    /**
     * Unlike the one-argument showInfoMessage, these two use the owner node as dialog parent and
     * take the title key from the caller.
     */
    public final void showErrorMessage(String s, String s1) {
        XmlDialogs.showError(super.getOwnerNode(), s, s1);
    }

    public final void showInfoMessage(String s, String s1) {
        XmlDialogs.showInformation(super.getOwnerNode(), s, s1);
    }

    /**
     * Shows list in a modal dialog loaded from diaListSearch.xml, titled DtInfo00 when z1 is true
     * and DtWarni00 otherwise. The _LS000 element gets key s and loses its visible attribute. When
     * s1 is given, _LS002 is treated the same way. z is the dialog parent and defaults to the
     * project node. The dialog is destroyed after it closes.
     */
    public final void loadList(List list, String s, String s1, ComponentNode z, boolean z1) {
        ComponentNode z2 = XmlDialogs.loadFromPath("kern/process/resources/diaListSearch.xml");
        z2.setKey(z1 ? "DtInfo00" : "DtWarni00");
        z2.setButtonsText("util/xml/resources/butOk.xml");

        ComponentNode tab = z2.findByKey("_LS000");
        tab.setKey(s);
        tab.setAttribute(PropertyKey.visible, null);

        tab = z2.findByKey("_LS001");
        // A null list or one with fewer than 5 entries, for example 3, gets a fixed preferred
        // height of 100; 5 or more entries keep the height from the dialog file.
        if (list == null || list.size() < 5) {
            tab.setAttribute(PropertyKey.prefHeight, "100");
        }
        tab.setValueOrArray(list);

        if (s1 != null) {
            tab = z2.findByKey("_LS002");
            tab.setKey(s1);
            tab.setAttribute(PropertyKey.visible, null);
        }

        super.setStatus(null, "");
        z2.handleEvent(z == null ? getProject() : z, null);
        z2.destroy();
    }

    /**
     * Starts a new activity dialog for document d, unless one for d.documentId is already open;
     * that one is then brought to front and -1 returned. The start dialog may name a transport
     * file. If the file exists, the imported data is opened and 1 is returned; otherwise an empty
     * dialog is opened and 2 is returned. -1 also covers cancelling, a lock message and service
     * errors. flag chooses whether the first lock goes through session.buildText or lock.acquire.
     */
    public final int indexOfColumn(Document2 d, String name, boolean flag) {
        int index = -1;
        int processId = d.documentId;

        ActivityDialog j;

        if ((j = (ActivityDialog) findRecord(processId, false)) == null) {
            ComponentNode z = XmlDialogs.loadFromPath("kern/process/resources/diaProcessStart.xml");
            // Only a result of 1 from the start dialog goes on; any other result leaves index at
            // -1 and just destroys the dialog.
            boolean b = z.handleEvent(getProject(), null) == 1;
            String s = null;

            if (b) {
                if (StringUtils.fileExists(StringUtils.toTrimmedString(z.getChildValue("M2Trans01")))) {
                    boolean lockFirst = flag;
                    Object[] os;
                    int count;
                    // readTransportData may return null, which counts as 0 objects, so nothing is
                    // opened and index stays -1.
                    if ((count = (os = new TransportExporter().readTransportData(true, this)) == null ? 0 : os.length) > 0) {
                        Object o = os[0];
                        Document2 target = d;
                        // An imported Document2 takes over d's identity, status, parent, creation,
                        // creator and title fields and is marked modified. It then stands in for
                        // d, under d's id, as the document locked, edited and paired with the
                        // process.
                        if (o instanceof Document2) {
                            target = (Document2) o;
                            target.id = d.id;
                            target.documentId = d.documentId;
                            target.status = d.status;
                            target.statusText = d.statusText;
                            target.parent = d.parent;
                            target.created = d.created;
                            target.creator = d.creator;
                            target.title = d.title;
                            target.setModified(true);
                            target.createUser = d.createUser;
                            ProcessTreeView editor = null;
                            // In tree-frame mode the editor is the current model view only if it
                            // is a ProcessTreeView. Outside that mode the navigator's table view
                            // is used, so a completed logon is needed.
                            if (options.useTreeFrame) {
                                EditorView w;
                                if ((w = getModel()) instanceof ProcessTreeView) {
                                    editor = (ProcessTreeView) w;
                                }
                            } else {
                                editor = navigator.tableView;
                            }
                            if (editor != null) {
                                LockRequest lock = session.getSession();
                                try {
                                    // Only the first lock goes through buildText; lockFirst is
                                    // then cleared so the process lock below uses acquire. A
                                    // non-null s from buildText stops the open and is reported
                                    // with DlLockP00.
                                    if (lockFirst) {
                                        s = session.buildText(65, target.id, target.title, lock);
                                        lockFirst = false;
                                    } else {
                                        lock.acquire(65, target.id, target.title);
                                    }
                                    if (s == null) {
                                        editor.setDocument(target, true, false, false, true, lock, false);
                                    }
                                } catch (ServiceException e) {
                                    XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(e.messages));
                                }
                            }
                        }
                        // With two or more objects the second is taken as the process. With one,
                        // os[0] itself is tested as the process.
                        if (count > 1) {
                            o = os[1];
                        }
                        // A lock message from the document step skips the process. target is still
                        // d when no Document2 was imported.
                        if (s == null && o instanceof Process) {
                            ((Process) o).id = processId;
                            super.showWaitStatus(null, Resources.getString("S1Wait00"));
                            LockRequest lock = session.getSession();
                            try {
                                if (lockFirst) {
                                    s = session.buildText(2, processId, target.title, lock);
                                } else {
                                    lock.acquire(2, processId, target.title);
                                }
                                if (s == null) {
                                    ActivityDialog dialog;
                                    (dialog = new ActivityDialog((Process) o, target, this, true, lock)).setParentFrame(super.getContext2());
                                    dialog.setModified(true);
                                    super.setStatus(null, "");
                                    super.addFrame(dialog);
                                    // 1 tells the caller the dialog came from imported data.
                                    index = 1;
                                }
                            } catch (ServiceException e) {
                                super.setStatus(null, "");
                                XmlDialogs.showError(getProject(), "DtError08", StringUtils.joinWithBr(e.messages));
                            }
                        }
                    }
                } else {
                    // Without an import file, the process is locked under d's title and an empty
                    // dialog is opened with the start dialog's DlActiv01 and DlInvol01 values.
                    super.showWaitStatus(null, Resources.getString("S1Wait00"));
                    LockRequest lock = session.getSession();
                    try {
                        if (flag) {
                            s = session.buildText(2, processId, d.title, lock);
                        } else {
                            lock.acquire(2, processId, d.title);
                        }
                        if (s == null) {
                            ActivityDialog dialog;
                            (dialog = new ActivityDialog(d, processId, name, StringUtils.toInt(z.getChildValue("DlActiv01")), StringUtils.toInt(z.getChildValue("DlInvol01")), this, lock))
                                    .setParentFrame(super.getContext2());
                            dialog.setModified(true);
                            super.setStatus(null, "");
                            super.addFrame(dialog);
                            // 2 tells the caller an empty dialog was created.
                            index = 2;
                        }
                    } catch (ServiceException e) {
                        super.setStatus(null, "");
                        XmlDialogs.showError(getProject(), "DtError08", StringUtils.joinWithBr(e.messages));
                    }
                }
            }
            // s holds the lock message from buildText; it is shown with DlLockP00 once, after
            // either path.
            if (s != null) {
                XmlDialogs.showWarning(getProject(), "DtInfo00", Resources.getLocalizedString("DlLockP00", s, null));
            }
            z.destroy();

        } else {
            super.showFrame(j, true);
        }
        return index;
    }

    /**
     * Returns the first DocumentPanel among the frames of getNodesAt(21) whose test(i, i1) is
     * true, or null.
     */
    public final DocumentPanel getCellAt(int i, int i1) {
        DocumentPanel r = null;
        DialogWindow ms1[];
        for (int i3 = 0, i2 = (ms1 = super.getNodesAt(21)) == null ? 0 : ms1.length; i3 < i2; i3++) {
            if (ms1[i3] instanceof DocumentPanel) {
                DocumentPanel frame = (DocumentPanel) ms1[i3];
                if (frame.test(i, i1)) {
                    return frame;
                }
            }
        }
        return r;
    }

    /**
     * Opens record i as a ProcessMapFrame when flag is true, or as an ActivityDialog when it is
     * false. An already open frame is reused: it gets parent m, for j other than 0 its flag is set
     * to j == 1, and it is brought to front. Editing needs bit 2 of status code 0 and j equal to
     * 1. Service errors are shown, and the method then returns null.
     */
    public final DiagramBase openRecord(int i, boolean flag, int j, Document2 d, DialogWindow m) {
        DiagramBase dl1;

        if ((dl1 = findRecord(i, flag)) == null) {
            // Example: a status code of 3 (binary 11) has bit 2 set, so noRights is false. A code
            // of 1 makes noRights true and editable false whatever j is.
            boolean noRights = (session.getStatusCode(0) & 2) == 0;
            boolean editable = !noRights && j == 1;

            if (editable && !flag) {
                // An activity dialog is read-only when d is null, has status 1 or 4, or already
                // has process steps. Without access bit 2 it is also read-only, and a message is
                // shown.
                if (d == null || d.status == 1 || d.status == 4 || d.countProcessSteps() > 0) {
                    editable = false;
                } else if ((d.access & 2) == 0) {
                    editable = false;
                    super.showMessage(Resources.getString("S1Acces00"));
                }
            }

            try {
                boolean found;
                if (d != null && noRights) {
                    // Users without the rights bit may open d only if its id is in the navigator's
                    // tree under the allowed types; this needs a completed logon.
                    ProcessTreeView editor = navigator.tableView;
                    MenuTreeNode mr1 = editor.getModel();
                    found = mr1.findById(d.id, editor.getAllowedTypes()) != null;
                } else {
                    found = true;
                }

                if (found) {
                    super.showWaitStatus(null, Resources.getString("S1Wait00"));
                    // A lock is requested only for editable opens; read-only frames get a null
                    // lock.
                    LockRequest lock = editable ? session.getSession() : null;

                    if (flag) {
                        Result gw1 = session.store(i, lock);
                        // A non-null user holds the lock. That user is named in a warning, and the
                        // frame still opens, read-only and without a lock.
                        if (gw1.user != null) {
                            XmlDialogs.showWarning(getProject(), "DtInfo00", Resources.getLocalizedString("DlLockP01", gw1.user, null));
                            lock = null;
                            editable = false;
                        }
                        GridSection entry = (GridSection) gw1.data;
                        // Users without the rights bit may only view entries marked released;
                        // other entries show DlRelea14 and open nothing.
                        if (noRights && !entry.released) {
                            super.setStatus(null, "");
                            XmlDialogs.showInformation(getProject(), "DtInfo00", Resources.getLocalizedString("DlRelea14", entry.name, null));
                        } else {
                            (dl1 = new ProcessMapFrame(entry, this, editable, lock)).setParentFrame(m);
                            super.addFrame(dl1);
                            super.showFrame(dl1, true);

                            // When session.containsUser("2.6.0") is true, the opened map is also
                            // recorded as a ListEntry of kind 14. replaceRecord(88) stores it and
                            // returns its sort order. The entry is added to the selection and
                            // passed to the frames of group 13 through addEntry.
                            if (session.containsUser("2.6.0")) {
                                int userId = session.getDialogModel().segmentCount;
                                ListEntry mq1 = new ListEntry((byte) 14, i, -1, userId, StringUtils.toStringOrEmpty((Object) entry.name));
                                mq1.sortOrder = StringUtils.toInt(session.replaceRecord(88, mq1).data);
                                session.getSelection().putEntry(mq1);
                                addEntry(13, mq1, 2);
                            }
                        }
                    } else {
                        (dl1 = new ActivityDialog((Process) session.loadProcess(i, lock, d == null, -1).data, d, this, editable, lock)).setParentFrame(m);
                        super.addFrame(dl1);
                        super.showFrame(dl1, true);
                    }
                    super.setStatus(null, "");
                } else {
                    XmlDialogs.showError(getProject(), "DtError00", Resources.getString("DlOpenP00"));
                }
            } catch (ServiceException b) {
                super.setStatus(null, "");
                XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b.messages));
            }
        } else {
            // A reused frame keeps its current edit state when j is 0.
            dl1.setParentFrame(m);

            if (j != 0) {
                dl1.setFlag(j == 1);
            }
            super.showFrame(dl1, true);
        }

        return dl1;
    }

    /**
     * When not connected, this first runs the logon. If the logon fails or is cancelled, the start
     * frame is updated and nothing is queued. Otherwise run is queued on the Swing event thread
     * and builds the layout later.
     */
    public final void reloadTree() {
        if (!session.isConnected()) {
            if (!getTemplateWidth()) {
                showStartFrame();
                return;
            }
        }
        SwingUtilities.invokeLater(this);
    }

    /**
     * In tree-frame mode the existing tree frame is brought to front, or a new one is created and
     * inserted. Construction refused with InstantiationException disconnects the session.
     * Otherwise the start frame is updated, the active frame and menus are cleared, the
     * navigator's active view is deactivated, and a DelayedCloseThread is started with the
     * navigator.
     */
    public final void applyLookAndFeelKeys() {
        if (options.useTreeFrame) {
            DialogWindow ms1[];
            if ((ms1 = super.getNodesAt(15)) != null && ms1.length > 0) {
                super.showFrame(ms1[0], true);
            } else {
                super.showWaitStatus(null, Resources.getString("S1Wait00"));
                try {
                    TreeViewPanel af1 = new TreeViewPanel(this);
                    showStartFrame();
                    super.insertFrame(af1, true, false);
                    super.addFrameMenuItem(af1);
                    super.setStatus(null, "");
                } catch (InstantiationException e) {
                    super.setStatus(null, "");
                    XmlDialogs.showInformation(super.getProject(), "DtInfo00", e.getMessage());
                    disconnectSession();
                } catch (ServiceException b) {
                    super.setStatus(null, "");
                    Logger2.getInstance().logThrowable(b, 2);
                    XmlDialogs.showError(super.getProject(), "DtError03", StringUtils.joinWithBr(b.messages));
                }
            }
        } else {
            showStartFrame();
            super.showFrame((DialogWindow) null, true);
            super.updateMenus((DialogWindow) null);
            EditorView a1;
            if (navigator != null && (a1 = navigator.active) != null) {
                try {
                a1.setActive(false);
                } catch (ServiceException b) {
                    XmlDialogs.showError(super.getProject(), "DtError03", StringUtils.joinWithBr(b.messages));
                }
            }
            if (navigator != null) (new DelayedCloseThread(navigator)).start();
        }
    }

    /**
     * Runs the logon and returns true only when both the connection and the navigator set-up
     * succeed. When the session has a dialog path, a system selection dialog is built from the
     * shared, local and user system lists. The chosen ConnectionProfile is then used for
     * session.logon. loadingSystems keeps a second dialog from opening while one is shown. The
     * system list is saved afterwards unless the dialog was cancelled.
     */
    private boolean getTemplateWidth() {
        boolean connected = false;
        if (!loadingSystems) {
            ConnectionProfile a1 = session.getSettings();
            List v1 = null;
            // Without session settings there is nothing to log on to, so the session is
            // disconnected and false is returned.
            if (a1 == null) {
                disconnectSession();
            } else if (session.getDialogPath() != null) {
                loadingSystems = true;
                ComponentNode diaSystems = XmlDialogs.loadFromPath(session.getDialogPath());
                ComponentNode connectionName = diaSystems.findByKey("_C001");
                ComponentNode language = diaSystems.findByKey("M2Langu00");
                ComponentNode username = diaSystems.findByKey("DlCon04");
                ComponentNode password = diaSystems.findByKey("DlCon05");
                ComponentNode server = diaSystems.findByKey("DlCon08");
                if (connectionName != null) {
                    String s3;
                    // The configuration.location system property can name a shared system list
                    // URL. If that property is unset or reading it is forbidden, the bundled
                    // /logon.conf resource is used instead.
                    try {
                        s3 = System.getProperty("configuration.location");
                    } catch (SecurityException e) {
                        s3 = null;
                    }
                    URL url;
                    if (s3 == null) {
                        url = getClass().getResource("/logon.conf");
                    } else {
                        try {
                            url = new URL(s3);
                        } catch (MalformedURLException e) {
                            Logger2.getInstance().logThrowable(e, 2);
                            XmlDialogs.showError(getProject(), "DtError01", Resources.getString("DlErrCo03"));
                            url = null;
                        }
                    }
                    if (url != null) {
                        try {
                            // A read or parse failure is reported as DtError01 and leaves v1 null,
                            // so the local sysdata.conf below is tried.
                            byte abyte0[] = StringUtils.readAllBytes(url.openStream(), s3, true);
                            v1 = (List) XmlDialogs.parseElement(new String(abyte0, "UTF-8"), abyte0, true);
                        } catch (IOException e) {
                            Logger2.getInstance().logThrowable(e, 2);
                            XmlDialogs.showError(getProject(), "DtError01", Resources.getString("DlErrCo03"));
                            v1 = null;
                        }
                    }
                    // The local list under the base directory is used only when no list came from
                    // the URL or the resource. Its profiles are enabled only if the file can be
                    // written.
                    String sysdata = new StringBuffer().append(Settings.getBaseDir()).append("conf").append(File.separator).append("sysdata.conf").toString();
                    if (v1 == null && StringUtils.fileExists(sysdata)) {
                        v1 = (List) XmlDialogs.parseElement(sysdata, null, false);
                        boolean flag;
                        try {
                            if (flag = new File(sysdata).canWrite()) {
                                // Opening the file for append and closing it again changes no
                                // content, but it throws when the file cannot be written, which
                                // sets flag to false.
                                new FileOutputStream(sysdata, true).close();
                            }
                        } catch (SecurityException | IOException e) {
                            flag = false;
                        }
                        if (v1 == null) {
                            v1 = new Vector();
                        } else {
                            for (int k1 = v1.size(), l1 = 0; l1 < k1; l1++) {
                                Object obj = v1.get(l1);
                                List row = obj instanceof List ? (List) obj : null;
                                Object first = row != null && !row.isEmpty() ? row.get(0) : null;
                                if (first instanceof ConnectionProfile) {
                                    ((ConnectionProfile) first).enabled = flag;
                                }
                            }
                        }
                    } else if (v1 == null) {
                        v1 = new Vector();
                    }
                    String s2;
                    List userSystems;
                    // Systems from the user's own logon.conf are appended last. The searches below
                    // run backwards, so a user entry wins over a shared one with the same name.
                    if (StringUtils.fileExists(s2 = Settings.resolveInBaseDir("logon.conf")) && (userSystems = (List) XmlDialogs.parseElement(s2, null, false)) != null) {
                        v1.addAll(userSystems);
                    }
                    // The system is picked in this order: the one named by LastSelectedSystem,
                    // then the last one marked selected. The session profile takes over the found
                    // system's protocol only when its own protocol is blank.
                    String s5 = Settings.getProperty("LastSelectedSystem");
                    ConnectionProfile a2 = null;
                    if (s5 != null) {
                        for (int i1 = v1.size() - 1; i1 >= 0; i1--) {
                            Object obj1 = v1.get(i1);
                            List row = obj1 instanceof List ? (List) obj1 : null;
                            Object first = row != null && !row.isEmpty() ? row.get(0) : null;
                            if (first instanceof ConnectionProfile && StringUtils.toStringOrEmpty((Object) ((ConnectionProfile) first).name).equals(s5)) {
                                a2 = (ConnectionProfile) first;
                                if (StringUtils.isBlank(a1.protocol)) {
                                    a1.setProtocol(a2.protocol);
                                }
                                connectionName.setValueObject(row);
                                break;
                            }
                        }
                    }
                    if (a2 == null) {
                        for (int j1 = v1.size() - 1; j1 >= 0; j1--) {
                            Object obj1 = v1.get(j1);
                            List row = obj1 instanceof List ? (List) obj1 : null;
                            Object first = row != null && !row.isEmpty() ? row.get(0) : null;
                            if (first instanceof ConnectionProfile && ((ConnectionProfile) first).selected) {
                                a2 = (ConnectionProfile) first;
                                connectionName.setValueObject(row);
                                break;
                            }
                        }
                    }
                    if (a2 == null && !v1.isEmpty()) {
                        Object obj2;
                        List row;
                        if ((row = (obj2 = v1.get(0)) instanceof List ? (List) obj2 : null) != null && !row.isEmpty()) {
                            row.get(0);
                        }
                    }
                    // An empty list gets one row holding the session profile, named after its
                    // description or the KpDemoE00 text, so the dialog always offers at least one
                    // system.
                    if (v1.isEmpty()) {
                        List vector3 = new Vector();
                        a1.name = a1.description != null ? a1.description : Resources.getString("KpDemoE00");
                        vector3.add(a1);
                        v1.add(vector3);
                        connectionName.setValueObject(vector3);
                    }
                    connectionName.setValueOrArray(v1);
                    if (licenseLevel < 2) {
                        connectionName.setActiveRecursive(false);
                        ComponentNode root = diaSystems.getRoot();
                        if (root != null) {
                            root.removeChild("M2New00");
                            root.removeChild("M2Chang01");
                            root.removeChild("M1Dele00");
                        }
                    }
                }
                // This block and the seeding below use the DlCon04, DlCon05, M2Langu00 and DlCon08
                // nodes without null checks, so the dialog file must define all four.
                if (licenseLevel < 2) {
                    ComponentNode parent = username.getParent2();
                    parent.setAttribute(PropertyKey.title, null);
                    parent.setAttribute(PropertyKey.weightX, "1");
                    parent.setAttribute(PropertyKey.weightY, "0");
                    username.setAttribute(PropertyKey.type, "default");
                    password.setAttribute(PropertyKey.type, "default");
                    language.setAttribute(PropertyKey.type, "default");
                    language.setAttribute(PropertyKey.editable, null);
                    server.setFlag(PropertyKey.visible, false);
                }

                // Fields are filled from the profile: DlCon04 from hostName, M2Langu00 from schema
                // and DlCon08 from protocol. A stored logonlanguages value is set as the language
                // node's value object.
                username.setStringValue(a1.hostName);
                language.setStringValue(a1.schema);
                String s6;
                if (!StringUtils.isBlank(s6 = Settings.getProperty("logonlanguages"))) {
                    language.setValueObject((Object) s6);
                }
                if (server != null) {
                    server.setStringValue(a1.protocol);
                }
                // On a result of 1, the chosen row's first element becomes the profile. Every
                // listed profile is unmarked, the chosen one is marked selected and its name is
                // stored as LastSelectedSystem. Any other result sets a1 and v1 to null, which
                // skips both the logon and saving the list.
                if (diaSystems.handleEvent(getProject(), null) == 1) {
                    if (connectionName != null) {
                        a1 = (ConnectionProfile) ((List) ((List) connectionName.getValue()).get(0)).get(0);
                        for (int l1 = (v1 = (List) connectionName.getVecData()) == null ? 0 : v1.size(), i2 = 0; i2 < l1; i2++) {
                            ((ConnectionProfile) ((List) v1.get(i2)).get(0)).selected = false;
                        }

                        a1.selected = true;
                        Settings.setProperty("LastSelectedSystem", a1.name);
                    }
                    a1.hostName = StringUtils.toStringOrEmpty(username.getValue());
                    a1.database = StringUtils.toStringOrEmpty(password.getValue());
                    a1.schema = StringUtils.toTrimmedString(language.getValue());
                    // The protocol is taken back from the dialog only below license level 2.
                    if (server != null && licenseLevel < 2) {
                        a1.setProtocol(StringUtils.toTrimmedString(server.getValue()));
                    }
                } else {
                    a1 = null;
                    v1 = null;
                }
                // Cleared before the dialog is destroyed, so the next call can show it again.
                loadingSystems = false;
                diaSystems.destroy();
            }
            if (a1 != null) {
                boolean createFlag = true;

                if (!session.isLicenseFree()) {
                    int j1;
                    if ((j1 = Math.max(0, a1.timeout)) == 0) {
                        String s3 = StringUtils.toStringOrEmpty((Object) a1.description);
                        if (!applet && !s3.startsWith("http://") && !s3.startsWith("https://")) {
                            if (!isSessionValid(session, 1)) {
                                // With no licenseKey a kind-1 session is created directly. With a
                                // key, the license dialog is shown. The logon goes on only if the
                                // dialog returns 1 and licenseKey is null afterwards; otherwise
                                // createFlag becomes false.
                                if (licenseKey == null) {
                                    createSession(1);
                                } else {
                                    ComponentNode diaLicence = XmlDialogs.loadFromPath("kern/resources/diaLicence.xml");
                                    boolean showDialog = diaLicence.handleEvent(getProject(), null) == 1;
                                    diaLicence.destroy();

                                    if (showDialog) {
                                        if (licenseKey == null) {
                                            createSession(1);
                                        } else {
                                            createFlag = false;
                                        }
                                    } else {
                                        createFlag = false;
                                    }
                                }
                            }
                        } else if (!isSessionValid(session, 3)) {
                            createSession(3);
                        }
                    } else if (j1 > 0 && !isSessionValid(session, 0)) {
                        createSession(0);
                    }
                }

                if (createFlag) {
                    super.showWaitStatus(null, Resources.getString("S1Conne00"));

                    long time = System.currentTimeMillis();

                    String s4;
                    // logon returns null on success and error text otherwise. In standalone mode a
                    // profile without protocol also needs getDescription2 to name an existing
                    // directory; if it does not, DtError05 is shown and the logon is not
                    // completed.
                    if ((s4 = session.logon(a1, this, options.cacheData)) == null) {
                        if (standalone) {
                            String dataDir;
                            if (StringUtils.isBlank(a1.protocol) && (!StringUtils.fileExists(dataDir = session.getDescription2()) || !new File(dataDir).isDirectory())) {
                                super.setStatus(null, "");
                                XmlDialogs.showError(getProject(), "DtError05", Resources.getString("DlLogEr01"));
                                session.getTypeName();
                                createFlag = false;
                            }
                        }
                    }

                    if (createFlag) {
                        super.setStatus(null, "");

                        // connected starts from the logon result. A failure while building the
                        // navigator disconnects again and turns it back to false.
                        if (connected = s4 == null) {
                            try {
                                String serverName = session.getServerName();
                                // If the server reports the KtSeCon01 text as its name, the host
                                // name is stored as session info instead.
                                a1.sessionInfo = Resources.getString("KtSeCon01").equals(serverName) ? session.getHostName() : serverName;
                                ServerRecord userProfile;
                                ToolOptions mb1;
                                if ((userProfile = session.getSelection()) == null) {
                                    mb1 = null;
                                } else {
                                    mb1 = userProfile.owner;
                                }

                                boolean flag2Old = options.useTreeFrame;
                                boolean flag3Old = options.showStartTab;
                                String s3 = StringUtils.toStringOrEmpty((Object) session.getLanguage2()).toLowerCase(StringUtils.getLocale());
                                // The language is switched only for de, en or fr, and only when
                                // the session grants right 7.
                                boolean flag4 = ("de".equals(s3) || "en".equals(s3) || "fr".equals(s3)) && session.hasRight(7);

                                // Server-side user options are applied through
                                // setOverrideProperties. When that returns false, closeWindow
                                // reapplies all settings, after adopting the session language if
                                // switchlanguage is set. Otherwise, with switchLanguage on and a
                                // different current language, the language is changed and
                                // reloadLanguage runs.
                                if (mb1 != null && !Settings.setOverrideProperties(mb1.toProperties(true))) {
                                    if (flag4 && StringUtils.toBoolean(Settings.getProperty("switchlanguage"))) {
                                        Settings.setProperty("language", s3);
                                    }
                                    closeWindow();
                                } else if (flag4 && options.switchLanguage
                                        && !s3.equals(StringUtils.toStringOrEmpty((Object) Settings.getProperty("language")).toLowerCase(StringUtils.getLocale()))) {
                                    Settings.setProperty("language", s3);
                                    reloadLanguage();
                                }

                                // The previous navigator is released before its replacement is
                                // built, and the template bar is then refilled from its rows.
                                if (navigator != null) {
                                    navigator.release();
                                }

                                navigator = new ComponentSet(new ViewBinder(), this);
                                navigator.refreshSelection();
                                super.applyTemplate(templateBar.rows);

                                // When tree-frame mode was off before and is still off, and
                                // showStartTab did not change, run is queued with refreshPending
                                // set. run then rebuilds only the bar and the menus instead of
                                // calling applyLookAndFeelKeys.
                                if (!options.useTreeFrame && !flag2Old && flag3Old == options.showStartTab) {
                                    refreshPending = true;
                                    SwingUtilities.invokeLater(this);
                                }

                                Settings.setProperty("logonlanguages", session.getDialogModel().joinPath());
                            } catch (InstantiationException e) {
                                super.setStatus(null, "");
                                XmlDialogs.showInformation(getProject(), "DtInfo00", e.getMessage());
                                disconnectSession();
                                connected = false;
                            } catch (ServiceException b) {
                                super.setStatus(null, "");
                                Logger2.getInstance().logThrowable(b, 2);
                                XmlDialogs.showError(getProject(), "DtError03", StringUtils.joinWithBr(b.messages));
                                disconnectSession();
                                connected = false;
                            }
                        } else {
                            XmlDialogs.showError(getProject(), "DtError05", s4);
                            session.getTypeName();
                        }

                        ComponentRegistry g;
                        if ((g = actionCommands) != null) {
                            // The M2Mode02 entry is relabelled after every completed attempt: with
                            // the mode key when connected, and the alternate key otherwise.
                            g.setText2("M2Mode02", Resources.getString(connected ? session.getModeKey() : session.getAltModeKey()));
                        }
                        super.updateTitle();
                        updateMenuState();
                    }

                    if (connected) {
                        Logger2.getInstance().logMessage((new StringBuffer()).append("connect in ").append(System.currentTimeMillis() - time).append(" ms.").toString(), 0);
                    }
                }

                // The list is saved even after a failed logon; only a cancelled dialog, or no
                // dialog at all, skips it.
                if (v1 != null) {
                    ConnectionListController.saveConnections(v1, super.getProject());
                }
            }
        }
        return connected;
    }

    /**
     * Handles the menu commands known here. Any other command goes first to the navigator's active
     * view. It reaches the base class only when there is no such view or checkName does not accept
     * the command.
     */
    public final void handleCommand(String s) {
        if ("M2Cache00".equals(s)) {
            if (session != null) {
                // Clears values 0 through 91 in both variants, false and true.
                for (int i = 0; i < 92; i++) {
                    session.setValues(i, null, false);
                    session.setValues(i, null, true);
                }
            }
        } else if ("M2Mode02".equals(s)) {
            // When connected, every frame in groups 10 and 17 must accept tryClose before the
            // session is disconnected. The first refusal aborts, and frames already closed stay
            // closed. When not connected, the logon runs again only if the session requires it.
            if (session.isConnected()) {
                boolean findWindow = false;
                DialogWindow ms1[];
                for (int j = (ms1 = super.getNodesAt(10)) == null ? 0 : ms1.length, k = 0; k < j; k++) {
                    if (!ms1[k].tryClose()) {
                        findWindow = true;
                        break;
                    }
                }
                if (!findWindow) {
                    for (int j3 = (ms1 = super.getNodesAt(17)) == null ? 0 : ms1.length, l1 = 0; l1 < j3; l1++) {
                        if (!ms1[l1].tryClose()) {
                            findWindow = true;
                            break;
                        }
                    }
                }
                if (!findWindow) {
                    String s1;
                    if ((s1 = disconnectSession()) != null) {
                        XmlDialogs.showError(getProject(), "DtError00", s1);
                    }
                }
            } else {
                if (session.isLogonRequired()) {
                    reloadTree();
                }
            }
        } else if ("M2Help02".equals(s)) {
            // Opens the help index for the current language; for example, language DE gives the
            // suffix "-de".
            openHelp("", new StringBuffer().append("-").append(StringUtils.toStringOrEmpty((Object) Settings.getProperty("language")).toLowerCase(StringUtils.getLocale())).toString(), true);
        } else if ("M2Help04".equals(s)) {
            DialogWindow d = super.getContext2();
            EditorView w = this.navigator == null ? null : navigator.active;
            // The help id comes from the navigator view outside tree-frame mode when there is no
            // active frame or the active frame is the start frame. Otherwise it comes from the
            // active frame's getHelpId.
            boolean useView = !options.useTreeFrame && w != null;
            String s2;
            if (d == null && !useView) {
                s2 = null;
            } else {
                if (useView && (d == null || d instanceof ProcessStartFrame)) {
                    s2 = w.getText();
                } else {
                    s2 = d.getHelpId();
                }
            }

            String s1;
            if (s2 == null) {
                s1 = "";
            } else {
                // The help keys are loaded once: the German table when the language is de, the
                // English one otherwise. A read failure is logged and leaves the table empty; it
                // is not retried, and every lookup then yields an empty topic.
                if (helpKeys == null) {
                    helpKeys = new Properties();
                    try (InputStream in = StringUtils.openResource("de".equals(StringUtils.toStringOrEmpty((Object) Settings.getProperty("language")).toLowerCase(StringUtils.getLocale())) ? "kern/process/resources/HelpKeys.properties" : "kern/process/resources/HelpKeys_en.properties")) {
                        helpKeys.load(in);
                    } catch (IOException e) {
                        Logger2.getInstance().logThrowable(e, 4);
                    }
                }
                s1 = StringUtils.toStringOrEmpty((Object) helpKeys.getProperty(s2));
            }
            openHelp(StringUtils.toStringOrEmpty((Object) s1), new StringBuffer().append("-").append(StringUtils.toStringOrEmpty((Object) Settings.getProperty("language")).toLowerCase(StringUtils.getLocale())).toString(), true);
        } else if ("M2HomeP00".equals(s)) {
            String s3 = "http://www.workflow-home.example/";
            openUrlOrFile(s3, false);
        } else if ("M2GlIni00".equals(s)) {
            try {
                // The options dialog object is synchronized and always released; menu states are
                // refreshed only when synchronizeOptions returns true.
                ExtensionOptions t1 = createSettingsDialog();
                if (new DiagramOptionsSync().synchronizeOptions(t1, this)) {
                    updateMenuState();
                }
                t1.release();
            } catch (ServiceException b) {
                XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b.messages));
            }
        } else {
            EditorView w;
            if ((w = navigator == null ? null : navigator.active) == null || !w.checkName(s)) {
                super.handleCommand(s);
            }
        }
    }

    /**
     * Starts an AsyncLoader that prepares the session while the base applet initializes. The user,
     * logonlanguage and configuration.location applet parameters are copied into settings and
     * system properties. The session is then taken from the loader, its kind is checked and the
     * logon starts.
     */
    public final void init() {
        keepSettings = true;
        AsyncLoader startup;
        (startup = new AsyncLoader(title)).start();
        super.init();
        int i = 0;

        String s3;
        if ((s3 = super.getParameter("user")) != null) {
            Settings.setProperty("ProcessUser", s3);
        }

        String s2;
        if ((s2 = super.getParameter("logonlanguage")) != null) {
            // The logon language is stored upper-cased, for example "de" becomes "DE".
            Settings.setProperty("logon_language", s2.toUpperCase(StringUtils.getLocale()));
        }

        String s4;
        if ((s4 = super.getParameter("configuration.location")) != null) {
            try {
                // The parameter is resolved against the code base. If these properties can be set,
                // i becomes 1 and a kind-0 session is required instead of kind 3.
                System.setProperty("configuration.location", new StringBuffer().append(super.getCodeBase()).append(s4).toString());
                System.setProperty("dontsaveconf", "true");
                i = 1;
            } catch (SecurityException e) {
                Logger2.getInstance().logThrowable(e, 0);
            }
        }

        // The session prepared by the loader is used without a null check.
        session = startup.getContext();
        session.setContainer(this);
        int i1 = i != 0 ? 0 : 3;
        if (!isSessionValid(session, i1)) {
            createSession(i1);
        }
        super.showFrame((DialogWindow) null, true);
        reloadTree();
    }

    protected final ExtensionOptions createSettingsDialog() {
        // Right 9 enables the first flag. The second flag is true when there is no session at all
        // or the session has right 7.
        return new ProcessOptionsPage(this, navigator, session != null && session.hasRight(9), session == null || session.hasRight(7));
    }

    /**
     * A title is given only while connected; otherwise null.
     */
    protected final String getSettingsTitle() {
        if (session != null && session.isConnected()) {
            return Resources.getString("DlLicAc00");
        }
        return null;
    }

    /**
     * Calls the base closeWindow, then reloads options and compares them with values saved
     * beforehand. It refreshes only what changed: fonts, template bar, navigator selection, column
     * layout, detail visibility, flow columns and tree-frame mode. At the end it shows the frame
     * that was active on entry again.
     */
    public final void closeWindow() {
        DialogWindow m = super.getContext2();
        // Before the base call, a connected session with right 7 and switchlanguage set stores its
        // language if it is de, en or fr.
        if (session != null && session.isConnected() && session.hasRight(7) && StringUtils.toBoolean(Settings.getProperty("switchlanguage"))) {
            String s1 = StringUtils.toStringOrEmpty((Object) session.getLanguage2()).toLowerCase(StringUtils.getLocale());
            if ("de".equals(s1) || "en".equals(s1) || "fr".equals(s1)) {
                Settings.setProperty("language", s1);
            }
        }

        // Compares the shape types in options with the stored settings, using defaults 5, 2, 5 and
        // 3 when a setting is absent. It runs before super.closeWindow and options.load, so the
        // options still in use are measured against the stored values.
        boolean savePending = !(options.processShapeFirst == ProcessSettings.parseShapeType(Settings.getProperty("shapetypeprocess"), (byte) 5)
                && options.processMapShapeFirst == ProcessSettings.parseShapeType(Settings.getProperty("shapetypeprocessmap"), (byte) 2)
                && options.simpleShapeTypeFirst == ProcessSettings.parseShapeType(Settings.getProperty("shapetypesimple"), (byte) 5)
                && options.manualShapeTypeFirst == ProcessSettings.parseShapeType(Settings.getProperty("shapetypemanual"), (byte) 3));
        super.closeWindow();

        boolean flag0;
        // strongcolor is mirrored into ComponentNode's locked flag; combo box colours are fixed
        // only when it changes.
        boolean colorChanged = (flag0 = StringUtils.toBoolean(Settings.getProperty("strongcolor"))) != ComponentNode.isLocked();
        if (colorChanged) {
            ComponentNode.setLocked(flag0);
            MainApplet.fixComboBoxColors();
        }

        String s1;
        // cachedata counts as true when absent. The session's read-only state is updated only when
        // that value differs from options.cacheData before load.
        boolean flag2 = (s1 = Settings.getProperty("cachedata")) == null || StringUtils.toBoolean(s1);
        if (session != null && options.cacheData != flag2) {
            session.setReadOnly(flag2);
        }

        applyTemplateType();
        String s2;
        boolean flag3 = (s2 = Settings.getProperty("DetailVisible")) == null || StringUtils.toBoolean(s2);
        // These values are snapshots taken before options.load(); each is compared afterwards to
        // decide which refresh runs.
        boolean flag4 = options.disableManager;
        boolean flag5 = options.allowsOldDims(session);
        boolean standardTemplateOrdering = options.showStartTab;
        boolean flag7 = options.modernLayout;
        boolean flag8 = options.useTreeFrame;
        boolean flag9 = options.showCriteria;
        boolean flag10 = options.fixHeader;
        int col = options.flowColumns;
        String lang = options.defaultModule;
        options.load();

        Font font = KernResources.parseFont((Object) Settings.getProperty("processfont"), (byte[]) null);
        Font font2 = UiTheme.getProcessFont();
        if (font != null) {
            UiTheme.setProcessFont(font);
        }

        // A different default module makes the navigator select its views again.
        if (!StringUtils.isSameOrEmpty(options.defaultModule, lang) && navigator != null) {
            try {
                navigator.refreshSelection();
            } catch (ServiceException b1) {
                XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b1.messages));
            }
        }

        if (flag4 != options.disableManager) {
            super.setVisibleFlag(false);
        }

        // A changed start tab setting removes every bar row and rebuilds the navigator rows.
        if (standardTemplateOrdering != options.showStartTab) {
            templateBar.removeRows(0, templateBar.getRowCount(), false);
            super.setTemplateShown(false);
            initFileDir();
        }

        ProcessTreeView editor;
        if ((editor = navigator == null ? null : navigator.tableView) != null) {
            editor.updateVisibility(true);
        }

        templateBar.refresh(options.modernLayout);

        // true when neither shapes, colours nor the template layout changed
        boolean unchanged = !(savePending || colorChanged) && flag7 == options.modernLayout;

        // Frames of group 18 that implement OptionsChangeCallback are called only when shapes,
        // strong colour or the layout style changed.
        DialogWindow ms1[];
        for (int j1 = (ms1 = unchanged ? null : super.getNodesAt(18)) == null ? 0 : ms1.length, k1 = 0; k1 < j1; k1++) {
            DialogWindow m2;
            if ((m2 = ms1[k1]) instanceof OptionsChangeCallback) {
                ((OptionsChangeCallback) m2).execute();
            }
        }

        // Frames are reloaded only when nothing visual changed but allowsOldDims gives a different
        // answer.
        boolean reload = unchanged && flag5 != options.allowsOldDims(session);
        boolean flag12 = col != options.flowColumns;
        // The font counts as changed unless processfont is set and equals the font in use before;
        // with no processfont it is always treated as changed.
        boolean flag14 = !(font != null && font.equals(font2));
        boolean flag15 = !(flag9 == options.showCriteria && flag10 == options.fixHeader);

        for (int i2 = (ms1 = super.getNodesAt(10)) == null ? 0 : ms1.length, j2 = 0; j2 < i2; j2++) {
            DialogWindow dlg = ms1[j2];

            if (reload) {
                dlg.onLoad();
            }
            if (dlg instanceof DiagramBase) {
                DiagramBase view = (DiagramBase) dlg;

                if (flag14) {
                    DocumentTabs layout = view.getTable();
                    Font newFont = UiTheme.getProcessFont();
                    // history.setPending before the edit and history.writeText with the tabUnd032
                    // text after it bracket the font change of each table.
                    layout.history.setPending(layout.table);
                    Font headerFont = layout.table.layout.getFont();
                    layout.table.layout.setFont(newFont);
                    // Rows and columns are numbered from 1 here, so both loops run up to and
                    // including the array lengths.
                    for (int row = 1; row <= layout.table.rows.length; row++) {
                        for (int column = 1; column <= layout.table.columns.length; column++) {
                            TextCell cell;
                            if ((cell = layout.table.getCell(row, column)) != null) {
                                // only cells that still use the old header font follow the new one
                                if (headerFont != null && !headerFont.equals(cell.font)) {
                                    continue;
                                }
                                cell.setFont(newFont);
                            }
                        }
                    }
                    layout.table.style.setFont(newFont);
                    layout.history.writeText(layout.table, layout.history.localize("tabUnd032"));
                    layout.refresh();
                }

                if (flag15) {
                    view.updateColumns(false);
                }

                view.setDetailVisible(flag3, true);

                if (flag12 && (dlg instanceof ActivityDialog)) {
                    ((ActivityDialog) dlg).rebuildTree();
                }
            }
        }
        super.setTemplateShown(true);
        showStartFrame();

        // Turning tree-frame mode off closes every tree frame. If there were none, the navigator
        // reselects its views and refreshes its active view directly. In both directions the menus
        // are rebuilt and applyLookAndFeelKeys builds the new layout.
        if (flag8 != options.useTreeFrame) {
            if (!options.useTreeFrame) {
                DialogWindow ms2[];
                int l2 = (ms2 = super.getNodesAt(15)) == null ? 0 : ms2.length;
                for (int i3 = 0; i3 < l2; i3++) {
                    super.closeFrame(ms2[i3], true);
                }

                if (l2 == 0 && navigator != null) {
                    try {
                        navigator.refreshSelection();
                        super.updateMenus(super.getContext2());

                        EditorView w;
                        if ((w = navigator.active) != null) {
                            w.refresh();
                        }
                    } catch (ServiceException b2) {
                        XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b2.messages));
                    }
                }
                initFileDir();
            }
            super.rebuildMenus();
            applyLookAndFeelKeys();
        }

        updateMenuState();
        // Restores the frame that was active on entry.
        if (m != null) {
            super.showFrame(m, true);
            m.setVisible(true);
        }
    }

    /**
     * Rebuilds the navigator part of the template bar. The bar is detached while one row per
     * navigator header is appended after the existing rows, and the active view's row is selected.
     * Example: with one existing row and active index 2, row 3 is selected.
     */
    private void initFileDir() {
        super.applyTemplateMode(options.templateMode);
        templateLayout.detachBar(templateBar);
        int i1 = templateBar.getRowCount();
        for (int i2 = navigator == null ? 0 : navigator.getCount(), j2 = 0; j2 < i2; j2++) {
            templateBar.addRow(navigator.headers[j2]);
        }
        templateBar.selectRow((byte) (i1 + (navigator == null ? 0 : navigator.getActiveIndex())), false, true);
        templateLayout.attachBar(templateBar);
    }

    /**
     * Connectors 0 and 1 are enabled unless their disable property is true. Connector 4 is enabled
     * only when its disable property is present and false, so an absent setting leaves it off.
     */
    private static void applyTemplateType() {
        ConnectorRegistry.configure(StringUtils.toBoolean(Settings.getProperty("externalmail")));
        ConnectorRegistry.setConnectorEnabled(0, !StringUtils.toBoolean(Settings.getProperty("disableoutlook")));
        ConnectorRegistry.setConnectorEnabled(1, !StringUtils.toBoolean(Settings.getProperty("disableexpress")));
        final String disableExchange = Settings.getProperty("disableexchange");
        ConnectorRegistry.setConnectorEnabled(4, disableExchange != null && !StringUtils.toBoolean(disableExchange));
    }

    /**
     * Tries help sources in order until one opens. Applets try the help folder under the code
     * base, the topic page first and then the index with an anchor. Next comes a local help file
     * under the base directory's Hilfe folder or extracted from resources, then the web.help
     * location. flag allows one fallback: without a language suffix for applets, with -en
     * otherwise. s is the topic and s1 the language suffix.
     */
    private void openHelp(String s, String s1, boolean flag) {
        String s2 = null;
        boolean open = false;
        if (applet) {
            String s3 = new StringBuffer().append(super.getCodeBase()).append("help").append(s1).append('/').toString();
            open = (s.length() > 0 && super.openUrlOrFile(new StringBuffer().append(s3).append(s).toString(), true)) || super.openUrlOrFile(new StringBuffer().append(s3).append("index.html").append(StringUtils.isBlank(s) ? "" : new StringBuffer().append("#HTML-Hilfe/").append(s).toString()).toString(), true);
            if (!open && flag) {
                openHelp(s, "", false);
                open = true;
            }
            s2 = null;
        }

        if (!open) {
            String s3 = StringUtils.isWindows() ? new StringBuffer().append("KernProcess").append(s1).append(".chm").toString() : new StringBuffer().append("html").append(s1).append(File.separator).append("index.html").toString();
            // A local help file is used when it exists in the base directory or can be extracted
            // from resources; only when both fail are the web help pages tried.
            if (!StringUtils.fileExists(s2 = new StringBuffer().append(Settings.getBaseDir()).append("Hilfe").append(File.separatorChar).append(s3).toString()) && (s2 = StringUtils.extractResourceToCache(s3, false)) == null) {
                String s4 = new StringBuffer().append(System.getProperty("web.help", "http://docs.workflow-suite.example/help")).append(s1).append('/').toString();
                if ((s.length() < 1 || !super.openUrlOrFile(new StringBuffer().append(s4).append(s).toString(), true))
                        && !super.openUrlOrFile(new StringBuffer().append(s4).append("index.html").toString(), true)) {
                    if (flag) {
                        openHelp(s, "-en", false);
                        open = true;
                    } else {
                        XmlDialogs.showError(super.getProject(), "DtError02", Resources.getLocalizedString("DlErrFi02", s3, null));
                    }
                }
            }
        }

        if (!open && s2 != null && s.length() > 0) {
            if (StringUtils.isWindows()) {
                try {
                    // On Windows the topic is opened inside the help file by passing
                    // file::/HTML-Hilfe/topic to the hh command.
                    Runtime.getRuntime().exec(new StringBuffer().append("hh \"").append(s2).append("::/HTML-Hilfe/").append(s).append("\"").toString());
                    open = true;
                } catch (IOException e) {
                    Logger2.getInstance().logThrowable(e, 3);
                }
            } else {
                String s5 = s;
                // Replaces each %20 in the topic with a space; for example "My%20Topic.html"
                // becomes "My Topic.html". The result then replaces the file name at the end of
                // s2.
                for (int j2 = s.indexOf("%20"); j2 != -1; j2 = (s5 = new StringBuffer().append(s5.substring(0, j2)).append(' ').append(s5.substring(j2 + 3)).toString()).indexOf("%20")) {
                }

                s2 = new StringBuffer().append(s2.substring(0, s2.lastIndexOf(File.separatorChar) + 1)).append(s5).toString();
            }
        }
        // If no other source opened, the help file or page in s2 is launched directly, and a
        // failure is shown as DtError00.
        if (!open && s2 != null) {
            try {
                super.launchFile(s2);
            } catch (IOException e) {
                XmlDialogs.showError(super.getProject(), "DtError00", e.getMessage());
            }
        }
    }

    /**
     * After the base class reloads texts, every navigator view and its header are refreshed and
     * reset. The bar rows after the start tab are removed and rebuilt, and the menus and title are
     * updated. Returns the base result.
     */
    protected final boolean reloadLanguage() {
        boolean i;

        if (i = super.reloadLanguage()) {
            if (navigator != null) {

                for (int k = navigator.getCount(), l = 0; l < k; l++) {
                    navigator.items[l].refresh();
                    navigator.headers[l].setText(Resources.getString(navigator.items[l].getTitle()));
                }
                navigator.resetAll();

                int i1 = options.showStartTab ? 1 : 0;
                // Starts removing at row 1 when the start tab occupies row 0, else at row 0, so
                // the start tab survives.
                templateBar.removeRows(i1, templateBar.getRowCount(), false);
                initFileDir();
                super.rebuildMenus();
                updateMenuState();
            }

            super.updateTitle();
        }
        return i;
    }

    /**
     * Releases the navigator and lets the start frame write its state to the session before the
     * base shutdown runs.
     */
    protected final void shutdown() {
        if (navigator != null) {
            navigator.release();
            navigator = null;
        }
        if (session != null) {
            showStartFrame2();
            session.getTypeName();
        }
        super.shutdown();
    }

    /**
     * Returns what the start frame's serializeFrames gives for the session, or null when the first
     * frame of group 13 is not a ProcessStartFrame.
     */
    private String showStartFrame2() {
        DialogWindow m;
        DialogWindow ms[];
        if ((m = (ms = super.getNodesAt(13)) != null && ms.length > 0 ? ms[0] : null) instanceof ProcessStartFrame) {
            return ((ProcessStartFrame) m).serializeFrames(session);
        }
        return null;
    }

    /**
     * With LeaveStartFrame present and false: a start frame is inserted when no frames exist,
     * retitled when it is first among several, and refreshed when it is alone; another first frame
     * only retitles the group-13 frame. In every other case an existing start frame is refreshed
     * and a missing one inserted.
     */
    private void showStartFrame() {
        String s1;
        if ((s1 = Settings.getProperty("LeaveStartFrame")) != null && !StringUtils.toBoolean(s1)) {
            DialogWindow[] ms1;
            int i1;
            if ((i1 = (ms1 = super.getNodesAt(-1)) == null ? 0 : ms1.length) == 0) {
                super.insertFrame(new ProcessStartFrame(this, session.isConnected(), module.getIconPath(), false), false, true);
                return;
            }
            if (ms1[0] instanceof ProcessStartFrame) {
                if (i1 > 1) {
                    super.setNodeTitle(ms1[0]);
                    return;
                }
                closeStartFrame();
                return;
            }
            if ((ms1 = super.getNodesAt(13)) != null && ms1.length > 0) {
                super.setNodeTitle(ms1[0]);
            }
        } else {
            DialogWindow[] ms1;
            if ((ms1 = super.getNodesAt(13)) != null && ms1.length != 0) {
                closeStartFrame();
                return;
            }
            super.insertFrame(new ProcessStartFrame(this, session.isConnected(), module.getIconPath(), false), false, true);
        }
    }

    private void closeStartFrame() {
        DialogWindow m;
        DialogWindow ms[];
        if ((m = (ms = super.getNodesAt(13)) != null && ms.length > 0 ? ms[0] : null) instanceof ProcessStartFrame) {
            ((ProcessStartFrame) m).refresh();
        }
    }

    /**
     * Returns null when the session was released. Otherwise it returns the message from the start
     * frame or the session, leaves the session connected and lets the caller show that text.
     */
    private String disconnectSession() {
        if (navigator != null) {
            int kToClose = options.showStartTab ? 1 : 0;
            // Rows beyond the navigator's own rows are removed first with flag false, then the
            // navigator rows with flag true. Any start tab row is kept.
            templateBar.removeRows(kToClose + navigator.getCount(), templateBar.getRowCount(), false);
            templateBar.removeRows(kToClose, templateBar.getRowCount(), true);
        }
        if (navigator != null) {
            navigator.release();
            navigator = null;
        }
        String s;
        if ((s = showStartFrame2()) == null) {
            s = session.getTypeName();
        }

        // Only with no message is the session released, followed by rebuilt menus, the start
        // frame, menu states, the title, the mode label and cleared override properties.
        if (s == null) {
            session.release();
            super.rebuildMenus();
            showStartFrame();
            super.showFrame((DialogWindow) null, true);
            updateMenuState();
            super.updateTitle();
            ComponentRegistry g;
            if ((g = actionCommands) != null) {
                g.setText2("M2Mode02", Resources.getString(session.getAltModeKey()));
            }
            Settings.setOverrideProperties((Properties) null);
        }
        return s;
    }

    /**
     * Unwraps an AutoLoginConnection to its delegate and checks it for kind i. Only kinds 0 to 3
     * are known; any other kind gives false.
     */
    private boolean isSessionValid(Session2 o, int i) {
        boolean valid = false;
        Session2 o2 = o instanceof AutoLoginConnection ? ((AutoLoginConnection) o).delegate : o;
        switch (i) {
            case 0:
                valid = o2 instanceof DemoLogonProcess;
                break;
            case 1:
                valid = o2 instanceof DemoLogonProcess && StringUtils.isSameOrEmpty((String) null, (String) null);
                break;
            case 2:
                valid = o2 instanceof DemoLogonProcess;
                break;
            case 3:
                valid = o2 instanceof DemoLogonProcess;
                break;
            default:
                break;
        }

        return valid;
    }

    /**
     * Creates a DemoLogonProcess for kind i and shows a wait status for kind 2. On
     * ServiceException the error is logged and shown, and the current session stays. With title
     * set, the new session is wrapped in an AutoLoginConnection and made to refer back to this
     * object.
     */
    private void createSession(int i) {
        DemoLogonProcess l;
        try {
            switch (i) {
                case 0:
                    l = new DemoLogonProcess();
                    break;
                case 1:
                    l = new DemoLogonProcess();
                    break;
                case 2:
                    super.showWaitStatus(null, Resources.getString("S1DemoW00"));
                    l = new DemoLogonProcess();
                    super.setStatus(null, "");
                    break;
                case 3:
                    l = new DemoLogonProcess();
                    break;
                default:
                    l = null;
                    break;
            }

        } catch (ServiceException b) {
            l = null;
            Logger2.getInstance().logThrowable(b, 5);
            XmlDialogs.showError(getProject(), "DtError00", StringUtils.joinWithBr(b.messages));
        }
        if (l != null) {
            session = title == null ? l : new AutoLoginConnection(l, title);
            session.setContainer(this);
        }
    }

    /**
     * Sets menu entries from session rights and status codes. When not connected, only M1Globa00
     * and M1Extra00 are turned off and every other entry keeps its state.
     */
    private void updateMenuState() {
        boolean flag = session != null && session.isConnected();
        ComponentRegistry g = actionCommands;
        g.setEnabledAndVisible("M1Globa00", flag);
        g.setEnabledAndVisible("M1Extra00", flag);
        if (flag) {
            // A status code 8 of exactly 2 enables DlCon08, M2Organ00, M2Dialo00, M2GlIni00 and,
            // with right 7, M2Langu02.
            boolean z = session.getStatusCode(8) == 2;
            g.setEnabledAndVisible("M2UserG00", session.getStatusCode(9) > 0);
            g.setEnabledAndVisible("DlProf01", session.hasRight(8));
            g.setEnabledAndVisible("DlCon08", z);
            g.setEnabledAndVisible("M2Organ00", z);
            g.setEnabledAndVisible("M2Dialo00", z);
            g.setEnabledAndVisible("M2Langu02", z && session.hasRight(7));
            boolean i = session.getStatusCode(11) > 0;
            // Each of these flags tests bit value 2 of its status code: 6 (binary 110) passes, 4
            // (binary 100) does not.
            boolean j = (session.getStatusCode(0) & 2) != 0;
            boolean flag5 = (session.getStatusCode(2) & 2) != 0;
            boolean z2 = (session.getStatusCode(3) & 2) != 0;
            boolean z3 = (session.getStatusCode(1) & 2) != 0;
            boolean keyFigures = (session.getStatusCode(14) & 2) != 0 && session.hasRight(3);
            boolean z4 = (session.getStatusCode(4) & 2) != 0 && session.hasRight(2);
            // M2Maste00 is shown when any of the flags behind its sub-entries is set.
            g.setEnabledAndVisible("M2Maste00", i || j || flag5 || z2 || keyFigures || z4);
            g.setEnabledAndVisible("M2IMS00", i);
            g.setEnabledAndVisible("M2RiscT00", j);
            g.setEnabledAndVisible("M2RiscA00", j);
            g.setEnabledAndVisible("M2Actio02", j || flag5);
            g.setEnabledAndVisible("M2DocTy00", flag5);
            g.setEnabledAndVisible("M2Syste02", flag5);
            g.setEnabledAndVisible("M2OUnit00", z2);
            g.setEnabledAndVisible("M2Unit02", j || z3 || keyFigures || z4);
            g.setEnabledAndVisible("M2Cate00", z3);
            g.setEnabledAndVisible("M2Type00", z3);
            g.setEnabledAndVisible("M2KeyFT00", keyFigures);
            g.setEnabledAndVisible("M2Audit00", z4);
            g.setEnabledAndVisible("M2Audit01", z4);
            g.setEnabledAndVisible("M2Audit02", z4);
            g.setEnabledAndVisible("DlAudit08", z4);
            g.setEnabledAndVisible("M2State00", z4);
            g.setEnabledAndVisible("M3Scope00", j || flag5);
            g.setEnabledAndVisible("M2Curre00", j || z3);
            // M3Attri00 also needs at least one active role in the selection's context.
            g.setEnabledAndVisible("M3Attri00", z2 && session.getSelection().context.countActiveRoles() > 0);
            g.setEnabledAndVisible("M2Mail00", session.hasRight(6) && session.getStatusCode(15) > 0);
            g.setEnabledAndVisible("M3Mail01", session.confirm(false, false));
            ServerRecord userProfile = session.getSelection();
            boolean iniEnabled;
            if (userProfile != null) {
                ToolOptions o = userProfile.owner;
                // the individual ini menu is only disabled when every setting is fixed
                iniEnabled = !(o.openBySelectionActive && o.noInsertDialogsActive && o.useTreeFrameActive && o.processLayoutActive && o.imsCellActive && o.actualizeManagerActive
                        && o.standardColumnWidthActive && o.standardRowHeightActive && o.flowColumnsActive && o.standardRuleActive && o.popTypeActive && o.popExpandActive
                        && o.oldImsActive && o.shapeTypeProcessActive && o.shapeTypeProcessGroupActive && o.shapeTypeProcessMapActive && o.shapeTypeSimpleActive && o.shapeTypeManualActive
                        && o.languageActive && o.lookAndFeelActive && o.leaveStartFrameActive && o.extraMnemonicActive && o.textRejectInformationActive && o.textCursorActive
                        && o.maximizedFramesActive && o.tabbedFramesActive && o.fileDirActive && o.documentSymbolActive && o.openDocumentMaskActive && o.participantVisibilityActive
                        && o.popRuleShapeActive && o.ruleShapeActive && o.ruleShapeAndActive && o.ruleShapeOrActive && o.ruleShapeXorActive && o.processFontActive
                        && o.singleApplicationActive && o.toolbarActive && o.templateVisibleActive && o.showAssistantActive && o.defaultModuleActive && o.templateTypeActive
                        && o.modeActive && o.strongColorActive && o.defaultViewActive && o.fileLinksActive && o.cacheDataActive && o.coverInMapActive
                        && o.showTooltipActive && o.showCriteriaActive && o.releaseSubprocessActive && o.switchLanguageActive && o.disableOutlookActive && o.disableExpressActive
                        && o.replaceSpecialActive && o.useGifActive && o.disableExchangeActive && o.fixHeaderActive && o.disableManagerActive && o.openMaskReaderActive
                        && o.directOpenActive);
            } else {
                // Without a user profile nothing is fixed, so the entry stays enabled.
                iniEnabled = true;
            }
            g.setEnabledAndVisible("M2Ini00", iniEnabled);
            g.setEnabledAndVisible("M2GlIni00", z);
            g.setEnabled2("M2Repor00", session.getStatusCode(12) > 0);
            g.setEnabledVisible("M2Audit04", session.getStatusCode(4) > 0 || session.getStatusCode(16) > 0, session.hasRight(2));
            g.setEnabledVisible("DlMass02", session.getStatusCode(17) > 0, session.hasRight(2));
            g.setEnabledVisible("M2Skill00", session.getStatusCode(1) > 0, session.hasRight(2));
            g.setEnabledVisible("M2View20", false, false);
        }
    }

    /**
     * Selects the navigator view whose localized title equals s, or null when none matches, then
     * refreshes the menus and that view. The base handler runs only if this succeeded or there is
     * no navigator, and its result is returned.
     */
    public final boolean handleCommandByte(String s, byte b) {
        boolean flag1 = true;
        if (navigator != null) {
            String s1 = null;
            for (int k = 0; k < navigator.getCount(); k++) {
                String s2;
                if ((Resources.getString(s2 = navigator.items[k].getTitle())).equals(s)) {
                    s1 = s2;
                    break;
                }
            }

            try {
                navigator.select(s1);
                super.updateMenus(super.getContext2());

                EditorView w;
                if ((w = navigator.active) != null) {
                    w.refresh();
                }
            } catch (ServiceException b1) {
                flag1 = false;
                XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b1.messages));
                Logger2.getInstance().logThrowable(b1, 3);
            }

        }
        if (flag1) {
            flag1 = super.handleCommandByte(s, b);
        }
        return flag1;
    }

    /**
     * Passes al and j to every SelectionCallback frame in group i, then to the current editor view
     * from getModel, if there is one.
     */
    public final void addEntry(int i, Persistable al, int j) {
        DialogWindow[] ms;
        for (int l = (ms = super.getNodesAt(i)) == null ? 0 : ms.length, i1 = 0; i1 < l; i1++) {
            DialogWindow m;
            if ((m = ms[i1]) instanceof SelectionCallback) {
                ((SelectionCallback) m).onSelect(al, j);
            }
        }

        EditorView w;
        if ((w = getModel()) != null) {
            w.setValueAt(al, j);
        }
    }

    /**
     * Returns true as soon as any frame is a PairPredicate accepting (i, j); with no frames it
     * returns false.
     */
    public final boolean canLink(int i, int j) {
        boolean flag1 = false;
        DialogWindow[] ms;
        for (int l = (ms = super.getNodesAt(-1)) == null ? 0 : ms.length, i1 = 0; i1 < l; i1++) {
            DialogWindow m;
            if (flag1 = (m = ms[i1]) instanceof PairPredicate && ((PairPredicate) m).accept(i, j)) {
                break;
            }
        }

        return flag1;
    }

    /**
     * Runs on the Swing event thread through invokeLater. A pending refresh only rebuilds the bar,
     * menus and menu states and clears the flag. Otherwise the whole layout is built by
     * applyLookAndFeelKeys.
     */
    public final void run() {
        if (refreshPending) {
            initFileDir();
            super.rebuildMenus();
            updateMenuState();
            refreshPending = false;
            return;
        }
        applyLookAndFeelKeys();
    }

    /**
     * Builds a Profile from the user's identifier pattern, the connection's database value and
     * four stored settings. It returns null after showing the error when the session call fails.
     */
    public final Profile current() {
        Profile ai1 = null;

        try {
            ai1 = new Profile(session.getIdentifier(session.getUserName()).pattern, session.getSettings().database, Settings.getProperty("exchangeserver"), Settings.getProperty("exchangedomain"), Settings.getProperty("exchangelogin"), Settings.getProperty("exchangepassword"));
        } catch (ServiceException b) {
            Logger2.getInstance().logThrowable(b, 3);
            XmlDialogs.showError(getProject(), "DtError09", StringUtils.joinWithBr(b.messages));
        }
        return ai1;
    }

    /**
     * Shows the login dialog filled from ai1. On a result of 1 the trimmed values are written back
     * into ai1, which is returned. Otherwise null is returned and ai1 is left unchanged.
     */
    public final Profile editExchangeLogin(Profile ai1) {
        ComponentNode diaExchLogin = XmlDialogs.loadFromPath("kern/process/resources/diaExchangeLogin.xml");
        ComponentNode login = diaExchLogin.findByKey("DlExcha02");
        ComponentNode pass = diaExchLogin.findByKey("DlExcha03");
        ComponentNode mail = diaExchLogin.findByKey("DlMail00");
        login.setStringValue(ai1.server);
        pass.setStringValue(ai1.domain);
        mail.setStringValue(ai1.mail);
        boolean m = diaExchLogin.handleEvent(getProject(), null) == 1;
        if (m) {
            String s = StringUtils.toTrimmedString(login.getValue());
            String s1 = StringUtils.toTrimmedString(pass.getValue());
            String s2 = StringUtils.toTrimmedString(mail.getValue());
            // The password is read by key from the dialog; it has no node of its own here.
            String s3 = StringUtils.toTrimmedString(diaExchLogin.getChildValue("DlCon05"));

            ai1.mail = s2;
            ai1.password = s3;
            ai1.server = s;
            ai1.domain = s1;
        }
        diaExchLogin.destroy();
        return m ? ai1 : null;
    }

    /**
     * Stores the profile's four values in settings; a null profile is ignored.
     */
    public final void saveExchangeSettings(Profile ai1) {
        if (ai1 != null) {
            Settings.setProperty("exchangeserver", ai1.server);
            Settings.setProperty("exchangedomain", ai1.domain);
            Settings.setProperty("exchangelogin", ai1.login);
            Settings.setProperty("exchangepassword", ai1.password);
        }
    }
}
