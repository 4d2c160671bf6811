package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main window: an applet that also runs in a frame of its own. It holds the menu bar and the
 * toolbar read from the module's menu XML, the template bar, the desktop of document windows and
 * the status line, and it runs the commands of the file, window and help menus. Subclasses add
 * the session and the views (HostContext); by itself, with a MainMenuBase, it is the plain main
 * window of a Kern program.
 */
public class MainApplet extends JApplet implements AppWindow, ActionListener, ResolverHook {

    /**
     * Window menu commands: cascade, tile in rows, tile in columns, next window, close all.
     */
    private static final String CASCADE = "M2Casca00", TILE_ROWS = "M2TileH00", TILE_COLUMNS = "M2TileV00",
            NEXT_WINDOW = "M2NextW00", CLOSE_ALL = "M2CloseA00", EXIT = "M2Exit00";

    /**
     * True when started by a browser's applet plug-in (no launcher), false when started from the
     * command line.
     */
    protected final boolean applet;

    /**
     * True when the window runs in a frame of its own, that is not as an applet.
     */
    protected final boolean standalone;

    /**
     * The licence key of this installation, or null while none is known.
     */
    protected String licenseKey;

    /**
     * The settings are saved on exit while this is set.
     */
    protected boolean keepSettings;

    /**
     * The menu and toolbar entries by key.
     */
    protected ComponentRegistry actionCommands;

    /**
     * The template bar: one row per navigator view, the selected one showing its view.
     */
    protected SelectionTable templateBar;

    protected TemplateLayout templateLayout;

    /**
     * Menus, toolbar, desktop and document types of the program.
     */
    protected final MainMenuBase module;

    private final transient AppLauncher launcher;

    private transient JFrame frame;

    private transient Window splash;

    private transient WindowManager windowManager;

    private transient DialogWindow current;

    private transient ComponentNode menuRoot;

    private transient ComponentNode windowMenu;

    private transient JLabel statusLine;

    private transient JToolBar toolBar;

    private transient AcceleratorFocusTracker focusTracker;

    private transient ImageFileFilter[] fileFilters;

    private transient NamedKey[] lookAndFeels;

    private transient Properties extensions;

    /**
     * Toolbar buttons and the window list of the window menu, each to the item or window it
     * stands for.
     */
    private final transient Map toolButtons = new HashMap();

    private final transient Map windowItems = new HashMap();

    /**
     * The window whose own menus and toolbar stand in the menu bar and the toolbar, those menus,
     * that toolbar, and where in the bar its menus begin (after the module's view menus).
     */
    private transient DialogWindow menuOwner;

    private final transient java.util.List ownerMenus = new java.util.ArrayList();

    private transient Component ownerTools;

    private transient int ownerMenuIndex;

    /**
     * The help assistant beside the desktop (setting showassistant, module.getDefaultAction) and
     * its scroll pane.
     */
    private transient AssistantPane assistant;

    private transient Component assistantView;

    /** The window whose page the assistant shows (null: the active view's). */
    private transient DialogWindow assistantFor;

    private transient int busy;

    private transient boolean initialized;

    /**
     * Set by a forwarded "-print": the files that follow in the same start are printed instead of
     * shown. ConfigServer clears it when the next start connects.
     */
    transient boolean printForwarded;

    /**
     * Builds the main window. Without launcher and frame it is an applet, built by init();
     * otherwise it is built at once into the given frame or the launcher's. A loader thread that
     * has not started yet is started here, so the session is prepared while the window is built.
     */
    public MainApplet(AppLauncher launcher, Frame owner, MainMenuBase module, Window splash, Thread loader) {
        this.launcher = launcher;
        this.module = module;
        this.splash = splash;
        applet = launcher == null && owner == null;
        standalone = !applet;
        licenseKey = null;
        keepSettings = false;
        if (loader != null && loader.getState() == Thread.State.NEW) {
            loader.start();
        }
        ComponentNode.setResolver(this);
        PlatformHooks.getInstance().onEvent(this);
        if (standalone) {
            frame = owner instanceof JFrame ? (JFrame) owner : launcher.frame;
            buildWindow();
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(this, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    exitProgram();
                }
            });
            Icon icon = IconLoader.loadIcon(stripGif(module.getIconFile()));
            if (icon instanceof ImageIcon) {
                frame.setIconImage(((ImageIcon) icon).getImage());
            }
            Dimension screen = frame.getToolkit().getScreenSize();
            frame.setSize(Math.min(screen.width, Math.max(800, screen.width * 9 / 10)),
                    Math.min(screen.height, Math.max(600, screen.height * 9 / 10)));
            frame.setLocation((screen.width - frame.getWidth()) / 2, (screen.height - frame.getHeight()) / 2);
            updateTitle();
        }
    }

    private static String stripGif(String path) {
        return path != null && path.endsWith(".gif") ? path.substring(0, path.length() - 4) : path;
    }

    /**
     * Builds the applet's window when a browser started it.
     */
    public void init() {
        if (applet && !initialized) {
            buildWindow();
        }
    }

    /** Whether the windows are shown as tabs (setting TabbedFrames) instead of desktop frames. */
    public final boolean hasTabs() {
        return windowManager instanceof TabManager;
    }

    private void buildWindow() {
        actionCommands = new ComponentRegistry();
        ComponentNode.setCreatorRegistry(module.createViewer(this));
        focusTracker = new AcceleratorFocusTracker(this);
        // With the setting TabbedFrames (DlTabFr00) the windows are tabs instead of desktop frames.
        windowManager = StringUtils.toBoolean(Settings.getProperty("TabbedFrames")) ? (WindowManager) new TabManager(this)
                : new DesktopWindowManager(this, new TreeListener(this));
        templateBar = new SelectionTable();
        templateBar.filters = new ResolverHook[] { this };
        templateLayout = new TemplateLayout(windowManager.getViewComponent(module));
        statusLine = new JLabel(" ");
        statusLine.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        Container pane = super.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(toolBar, BorderLayout.NORTH);
        pane.add(templateLayout, BorderLayout.CENTER);
        pane.add(statusLine, BorderLayout.SOUTH);
        rebuildMenus();
        placeAssistant();
        initialized = true;
    }

    // ------------------------------------------------------------------ frame and documents

    public final Frame getFrame() {
        if (frame != null) {
            return frame;
        }
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof Frame ? (Frame) w : null;
    }

    /**
     * With no document: shows the main window and closes the splash. With a document: brings it
     * to the front, and with select set makes it the active one.
     */
    public final void showFrame(DialogWindow document, boolean select) {
        if (document == null) {
            if (frame != null && !frame.isVisible()) {
                frame.setVisible(true);
            }
            if (splash != null) {
                splash.dispose();
                splash = null;
            }
        } else if (windowManager.isOpen(document)) {
            document.setVisible(true);
            if (select) {
                onChanged(document, true);
            }
        }
    }

    /**
     * Opens the document window on the desktop and returns it; the window builds its content
     * first (onStart).
     */
    public final DialogWindow addFrame(DialogWindow document) {
        if (document != null && !windowManager.isOpen(document)) {
            document.onStart();
            windowManager.showDocument(document, false, StringUtils.toBoolean(Settings.getProperty("MaximizedFrames")), false,
                    templateLayout, current, module);
            // shown: the window finishes its start (a tutorial starts its player)
            document.isEnabled();
            updateMenus(current);
        }
        return document;
    }

    /**
     * Opens the window; the same as addFrame.
     */
    public final void addListener(DialogWindow document) {
        addFrame(document);
    }

    /**
     * Opens the window without making it the active one: fitted to the desktop, or placed at its
     * start (the start page).
     */
    public final void insertFrame(DialogWindow document, boolean fit, boolean begin) {
        if (document != null && !windowManager.isOpen(document)) {
            document.onStart();
            windowManager.showDocument(document, true, fit, begin, templateLayout, current, module);
            document.isEnabled();
            updateMenus(current);
        }
    }

    public final void addFrameMenuItem(DialogWindow document) {
        updateMenus(current);
    }

    /**
     * Closes the window; unless force is set the window may refuse (unsaved changes it was told
     * to keep). Returns whether it closed.
     */
    public final boolean closeFrame(DialogWindow document, boolean force) {
        boolean closed = false;
        if (document != null) {
            if (force) {
                document.release();
                closed = true;
            } else {
                closed = document.tryClose();
            }
            if (closed && document == current) {
                current = null;
            }
            updateMenus(current);
        }
        return closed;
    }

    /**
     * Closes every document window, the last opened first. Stops at the first one that refuses
     * and returns false then.
     */
    public final boolean closeAllFrames() {
        DialogWindow[] all = getNodesAt(-1);
        for (int i = 0; i < all.length; i++) {
            if (!closeFrame(all[i], false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the program: every window is asked to close first, and one that refuses keeps the
     * program running (returns false). Then the settings are saved and the frame is closed.
     */
    public final boolean exitProgram() {
        if (!closeAllFrames()) {
            return false;
        }
        shutdown();
        if (frame != null) {
            frame.dispose();
            if (launcher != null) {
                System.exit(0);
            }
        }
        return true;
    }

    /**
     * Moves the window behind the others.
     */
    public final void setNodeTitle(DialogWindow document) {
        if (document != null && document.window instanceof Component) {
            ((Component) document.window).setVisible(true);
            if (document.window instanceof javax.swing.JInternalFrame) {
                ((javax.swing.JInternalFrame) document.window).toBack();
            }
        }
    }

    /**
     * The open document windows of a kind (see MainMenuBase.acceptsDocument; -1 for all), the
     * last opened first.
     */
    public final DialogWindow[] getNodesAt(int kind) {
        return windowManager == null ? new DialogWindow[0] : windowManager.getDocuments(module, kind);
    }

    public final DialogWindow getContext() {
        return current;
    }

    public final DialogWindow getContext2() {
        return current;
    }

    public final WindowManager getDocumentHandler() {
        return windowManager;
    }

    public final AcceleratorFocusTracker getFocusTracker() {
        return focusTracker;
    }

    public final DialogWindow findNode(DialogWindow document) {
        return document != null && windowManager.isOpen(document) ? document : null;
    }

    public final void selectNode(DialogWindow document) {
        showFrame(document, true);
    }

    /**
     * A window became the active one (activate set) or the active one lost the selection.
     */
    public final void onChanged(DialogWindow document, boolean activate) {
        if (activate || document == null) {
            if (document != current) {
                current = document;
                updateMenus(current);
            }
        }
    }

    /**
     * A window was iconified; the next one becomes active.
     */
    public final void onIconified(DialogWindow document) {
        if (document == current) {
            current = null;
            updateMenus(null);
        }
    }

    /**
     * A window was closed.
     */
    public final void onRemoved(DialogWindow document) {
        if (document == current) {
            current = null;
        }
        updateMenus(current);
    }

    /**
     * The close button of a window was pressed.
     */
    public final void requestClose(DialogWindow document, boolean close) {
        if (close) {
            closeFrame(document, false);
        }
    }

    public final void renameNode(DialogWindow document, String name) {
        if (document != null && name != null && name.length() > 0) {
            document.setTitle(name);
        }
        updateMenus(current);
    }

    public final void setNodeCursor(DialogWindow document, Cursor cursor, String text) {
        windowManager.setCursor3(document, cursor);
        // null leaves the status line as it is; "" (the end of a busy job) clears it
        if (text != null) {
            showMessage(text);
        }
    }

    public final void showNodeMessage(DialogWindow document, String message) {
        showMessage(message);
    }

    /**
     * The next (or with previous set the previous) document window after the active one, for
     * Ctrl+Tab.
     */
    public final Component getFocusComponent(boolean previous) {
        DialogWindow next = nextDocument(previous);
        return next != null && next.window instanceof Component ? (Component) next.window : null;
    }

    private DialogWindow nextDocument(boolean previous) {
        DialogWindow[] all = getNodesAt(-1);
        if (all.length == 0) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i] == current) {
                index = i;
                break;
            }
        }
        index = (index + (previous ? all.length - 1 : 1)) % all.length;
        return all[index];
    }

    public final Window[] getOwnedVisibleWindows(Window owner) {
        Window[] owned = owner == null ? new Window[0] : owner.getOwnedWindows();
        int n = 0;
        for (int i = 0; i < owned.length; i++) {
            if (owned[i].isVisible()) {
                owned[n++] = owned[i];
            }
        }
        Window[] visible = new Window[n];
        System.arraycopy(owned, 0, visible, 0, n);
        return visible;
    }

    // ------------------------------------------------------------------ status line

    public final void setStatus(DialogWindow document, String text) {
        busy = 0;
        super.setCursor(Cursor.getDefaultCursor());
        showMessage(text);
        // the entries that wait for the end of a busy job (Close) follow the active window again
        updateMenus(current);
    }

    /**
     * Shows text while a longer job runs, with the wait cursor, until the next setStatus.
     */
    public final void showWaitStatus(DialogWindow document, String text) {
        busy++;
        super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        showMessage(text);
        if (statusLine != null) {
            statusLine.paintImmediately(0, 0, statusLine.getWidth(), statusLine.getHeight());
        }
    }

    public final void showMessage(String message) {
        if (statusLine != null) {
            statusLine.setText(message == null || message.length() == 0 ? " " : message);
        }
    }

    public final void showError(String message) {
        XmlDialogs.showError(getProject(), "DtError00", message);
    }

    public final boolean isBusy() {
        return busy > 0;
    }

    public final boolean isOpen() {
        return busy > 0;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * The end of a background task: its result goes to the status line, a failed task's message
     * is also shown as an error.
     */
    public void reportFromThread(String message, Thread t, boolean failed, boolean exitWhenCanceled) {
        setStatus(null, message);
        if (failed && message != null && message.length() > 0) {
            XmlDialogs.showError(getProject(), "DtError00", message);
        }
    }

    /**
     * A step of a background task: its text goes to the status line.
     */
    public void reportWithFlag(int step, String message, Thread t, boolean animate) {
        showMessage(message);
    }

    /**
     * The start of a background task with the number of its steps: its text goes to the status line.
     */
    public void report(int steps, String message, Thread t) {
        showMessage(message);
    }

    /**
     * An error thrown in a program class that nobody caught.
     */
    public final void reportError(Throwable throwable) {
        if (throwable != null) {
            setStatus(null, "");
            String message = throwable.getMessage();
            XmlDialogs.showError(getProject(), "DtError00", message == null ? throwable.toString() : message);
        }
    }

    // ------------------------------------------------------------------ menus and toolbar

    /**
     * Reads the menus anew: the file menu, the module's view menus and its other menus, then the
     * toolbar from the menu items that have an icon.
     */
    public final void rebuildMenus() {
        if (actionCommands == null) {
            return;
        }
        actionCommands.clear();
        windowMenu = null;
        JMenuBar bar = new JMenuBar();
        menuRoot = null;
        addMenu(bar, module.createFileMenu(this), true);
        for (int i = 0, n = module.getStartupCount(this); i < n; i++) {
            ComponentNode menu = module.createMenuFor(i, actionCommands, this);
            addMenu(bar, menu, false);
        }
        ownerMenuIndex = bar.getMenuCount();
        menuOwner = null;
        ownerMenus.clear();
        ownerTools = null;
        for (int i = 0, n = module.getTabCount(); i < n; i++) {
            addMenu(bar, module.loadMenu(actionCommands, i, this), false);
        }
        super.setJMenuBar(bar);
        buildToolBar(bar);
        bar.revalidate();
        updateMenus(current);
    }

    private void addMenu(JMenuBar bar, ComponentNode menu, boolean register) {
        if (menu != null) {
            if (register) {
                actionCommands.register(menu);
            }
            if (menuRoot == null) {
                menuRoot = menu;
            }
            Component c = menu.getComponent2();
            if (c instanceof JMenu) {
                bar.add((JMenu) c);
                bindCommands(menu);
                if (menu.findByKey(CASCADE) != null) {
                    windowMenu = menu;
                }
            }
        }
    }

    /**
     * Each menu item without a command of its own runs its key as the command; one that no XML
     * listener handles comes to this window.
     */
    private void bindCommands(ComponentNode node) {
        Component c = node.getComponent2();
        if (c instanceof JMenuItem && !(c instanceof JMenu)) {
            JMenuItem item = (JMenuItem) c;
            if (node.getKey() != null) {
                // a view's menus put their own command (the view's hash code and the key) there
                item.setActionCommand(node.getCommand());
            }
            if (item.getActionListeners().length == 0) {
                item.addActionListener(this);
            }
        }
        for (int i = 0, n = node.childCount(); i < n; i++) {
            ComponentNode child = node.getChild(i);
            if (child != null) {
                bindCommands(child);
            }
        }
    }

    private void buildToolBar(JMenuBar bar) {
        toolBar.removeAll();
        toolButtons.clear();
        int style = MainMenuBase.getToolbarStyle();
        if (style != 0) {
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                int added = 0;
                for (int j = 0, n = menu == null ? 0 : menu.getItemCount(); j < n; j++) {
                    JMenuItem item = menu.getItem(j);
                    if (item != null && !(item instanceof JMenu) && item.getIcon() != null) {
                        JButton button = new JButton(item.getIcon());
                        button.setToolTipText(item.getText());
                        if (style == 1) {
                            button.setText(item.getText());
                        }
                        button.setFocusable(false);
                        button.addActionListener(this);
                        toolButtons.put(button, item);
                        toolBar.add(button);
                        added++;
                    }
                }
                if (added > 0) {
                    toolBar.addSeparator();
                }
            }
        }
        toolBar.setVisible(!toolButtons.isEmpty());
        toolBar.revalidate();
    }

    /**
     * Updates which menu entries are shown for the active window, the window list and the
     * toolbar.
     */
    public void updateMenus(DialogWindow document) {
        if (actionCommands == null) {
            return;
        }
        module.updateMenuState(actionCommands, document, this);
        JMenuBar bar = super.getJMenuBar();
        if (document != menuOwner && bar != null) {
            showOwnMenus(bar, document);
        }
        if (assistant != null && initialized && document != assistantFor) {
            assistantFor = document;
            assistant.showHelpFor(document);
        }
        int first = 1;
        for (int i = 0, n = module.getStartupCount(this); bar != null && i < n && first + i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(first + i);
            if (menu != null) {
                menu.setEnabled(module.isEnabledFor(i, this));
            }
        }
        updateWindowList();
        for (Iterator it = toolButtons.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            JMenuItem item = (JMenuItem) e.getValue();
            ((Component) e.getKey()).setEnabled(item.isEnabled());
            ((Component) e.getKey()).setVisible(item.isVisible());
        }
        if (document != null && document == menuOwner) {
            // the window enables its own menu items and tools
            document.onStop();
        }
    }

    /**
     * Puts the menus (getState() of them, getChild(i)) and the toolbar (getParentNode()) of the
     * active window into the menu bar and the toolbar in place of the previous window's.
     */
    private void showOwnMenus(JMenuBar bar, DialogWindow document) {
        for (Iterator it = ownerMenus.iterator(); it.hasNext();) {
            bar.remove((Component) it.next());
        }
        ownerMenus.clear();
        if (ownerTools != null) {
            toolBar.remove(ownerTools);
            ownerTools = null;
        }
        menuOwner = document;
        int at = Math.min(ownerMenuIndex, bar.getMenuCount());
        // asked for from the last to the first: the last one starts the window's menu state
        // afresh, the others add to it; each goes in front of the one asked for before
        for (int i = (document == null ? 0 : document.getState()) - 1; i >= 0; i--) {
            ComponentNode menu = document.getChild(i);
            Component c = menu == null ? null : menu.getComponent2();
            if (c instanceof JMenu) {
                bindCommands(menu);
                bar.add(c, at);
                ownerMenus.add(c);
            }
        }
        ComponentNode tools = document == null || MainMenuBase.getToolbarStyle() == 0 ? null : document.getParentNode();
        Component c = tools == null ? null : tools.getComponent2();
        if (c != null) {
            if (c instanceof JToolBar) {
                ((JToolBar) c).setFloatable(false);
                ((JToolBar) c).setBorderPainted(false);
            }
            ownerTools = c;
            toolBar.add(c);
        }
        toolBar.setVisible(!toolButtons.isEmpty() || ownerTools != null);
        toolBar.revalidate();
        toolBar.repaint();
        bar.revalidate();
        bar.repaint();
    }

    private void updateWindowList() {
        Component c = windowMenu == null ? null : windowMenu.getComponent2();
        if (!(c instanceof JMenu)) {
            return;
        }
        JMenu menu = (JMenu) c;
        for (Iterator it = windowItems.keySet().iterator(); it.hasNext();) {
            menu.remove((JMenuItem) it.next());
        }
        windowItems.clear();
        DialogWindow[] all = getNodesAt(-1);
        for (int i = all.length - 1, k = 1; i >= 0; i--, k++) {
            JMenuItem item = new JMenuItem(k + " " + all[i].getTitle3());
            item.setEnabled(all[i] != current);
            item.addActionListener(this);
            windowItems.put(item, all[i]);
            menu.add(item);
        }
    }

    public final void actionPerformed(ActionEvent e) {
        Object source = e == null ? null : e.getSource();
        if (toolButtons.containsKey(source)) {
            ((JMenuItem) toolButtons.get(source)).doClick();
        } else if (windowItems.containsKey(source)) {
            showFrame((DialogWindow) windowItems.get(source), true);
        } else if (menuOwner != null && e.getActionCommand() != null && isOwnerItem(source)) {
            // an item of the active window's own menus goes to that window, not to the views
            menuOwner.handleUnknownCommand(e.getActionCommand());
        } else if (e != null) {
            handleText(e.getActionCommand());
        }
    }

    /**
     * Whether the item lies in the menus or the toolbar that the active window put into the main
     * window, or in a popup menu shown inside that window.
     */
    private boolean isOwnerItem(Object source) {
        Component c = source instanceof Component ? (Component) source : null;
        while (c != null && !ownerMenus.contains(c) && c != ownerTools && c != menuOwner.getContentPane()) {
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        }
        return c != null;
    }

    /**
     * A menu command.
     */
    public final void handleText(String command) {
        if (command != null) {
            handleCommand(command);
        }
    }

    /**
     * Runs the commands of the file, window and help menus; any other command goes to the active
     * window.
     */
    public void handleCommand(String command) {
        DialogWindow[] all;
        if (CASCADE.equals(command)) {
            windowManager.setViewMode(module, 0);
        } else if (TILE_ROWS.equals(command)) {
            windowManager.setViewMode(module, 1);
        } else if (TILE_COLUMNS.equals(command)) {
            windowManager.setViewMode(module, 2);
        } else if (NEXT_WINDOW.equals(command)) {
            // the next window comes to the front and becomes the active one
            DialogWindow next = nextDocument(false);
            if (next != null) {
                showFrame(next, true);
            }
        } else if (CLOSE_ALL.equals(command)) {
            closeAllFrames();
        } else if ("M2Close00".equals(command)) {
            closeFrame(current, false);
        } else if (EXIT.equals(command)) {
            exitProgram();
        } else if ("M2Open00".equals(command)) {
            DirectoryChooser chooser = DirectoryChooser.getInstance();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                openFile(chooser.getSelectedFile().getPath());
            }
        } else if ("M2Print00".equals(command)) {
            // a window that pages itself (a chart, a text, a picture) prints its pages
            if (current instanceof java.awt.print.Printable) {
                PrintHelper.getInstance().printDocument((java.awt.print.Printable) current, false);
            } else if (current != null) {
                PrintHelper.getInstance().printComponent(current.getContentPane(), false);
            }
        } else if ("M2Print01".equals(command)) {
            PrintHelper.getInstance().launch();
        } else if ("M2Ini00".equals(command)) {
            editSettings();
        } else if ("M2Licen00".equals(command)) {
            ComponentNode licence = XmlDialogs.loadFromPath("kern/resources/diaLicence.xml");
            String title = getSettingsTitle();
            if (licence != null && title != null) {
                licence.setAttribute(PropertyKey.label, title);
            }
            if (licence != null) {
                licence.handleEvent(getProject(), null);
                licence.destroy();
            }
        } else if (module.getAboutKey().equals(command)) {
            String licence = module.getLicenseText();
            XmlDialogs.showInformation(getProject(), command, module.getVersion(this) + (licence == null ? "" : "\n\n" + licence));
        } else if (current != null) {
            current.handleUnknownCommand(command);
        } else {
            Logger2.getInstance().reportError("Unhandled ActionCommand: " + command, 4);
        }
    }

    /**
     * A tab of the template bar was picked.
     */
    public boolean handleCommandByte(String title, byte index) {
        updateMenus(current);
        if (assistant != null && current == null) {
            // the page of the view picked
            assistant.showHelpFor(null);
        }
        return true;
    }

    /**
     * Puts the module's help assistant (getDefaultAction: with the setting showassistant) at the
     * left of the desktop, or takes it away when it is no longer wanted.
     */
    private void placeAssistant() {
        Container pane = super.getContentPane();
        if (assistantView != null) {
            pane.remove(assistantView);
        }
        assistant = module.getDefaultAction(this);
        assistantView = assistant == null ? null : new javax.swing.JScrollPane(assistant);
        if (assistantView != null) {
            pane.add(assistantView, BorderLayout.WEST);
            if (initialized) {
                // laid out before its page changes, as at start (the frame is laid out before the first page)
                super.validate();
                assistantFor = current;
                assistant.showHelpFor(current);
            }
        }
        pane.revalidate();
        pane.repaint();
    }

    /**
     * Keys that reach the window unhandled: Ctrl shortcuts of the menus, Ctrl+F4 closes the window,
     * F12 opens the menu bar. Returns true when the key was used.
     */
    public final boolean handleKey(int keyCode, boolean alt, boolean shift, boolean ctrl, boolean consumed) {
        if (consumed) {
            return false;
        }
        if (ctrl && !alt && keyCode == KeyEvent.VK_F4) {
            closeFrame(current, false);
            return true;
        }
        if (ctrl && !alt && actionCommands != null) {
            actionCommands.fireShortcut(keyCode, shift);
            return false;
        }
        if (keyCode == KeyEvent.VK_F12 && !alt && !ctrl) {
            JMenuBar bar = super.getJMenuBar();
            if (bar != null && bar.getMenuCount() > 0) {
                bar.getMenu(0).doClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Forwarded by the dialogs' help listener.
     */
    public final void dispatchKeyEvent(KeyEvent e) {
        if (e != null && handleKey(e.getKeyCode(), e.isAltDown(), e.isShiftDown(), e.isControlDown(), e.isConsumed())) {
            e.consume();
        }
    }

    /**
     * The focus moved to c: the window it belongs to becomes the active one.
     */
    public final void updateAcceleratorsFor(Component c) {
        for (Component p = c; p != null; p = p.getParent()) {
            if (p instanceof DesktopFrame) {
                DialogWindow d = ((DesktopFrame) p).listener;
                if (d != null && d != current) {
                    onChanged(d, true);
                }
                break;
            }
        }
    }

    // ------------------------------------------------------------------ title, template bar

    public final void updateTitle() {
        if (frame != null) {
            frame.setTitle(module.getProductName(this));
        }
    }

    /**
     * The licence variant the program runs as (parameter or setting "title"), or null.
     */
    public String getTitle() {
        String title = applet ? super.getParameter("title") : null;
        return title != null ? title : Settings.getProperty("title");
    }

    /**
     * Shows the bar with the given tabs again.
     */
    public final void applyTemplate(FormControl[] rows) {
        templateLayout.detachBar(templateBar);
        focusTracker.removeListListeners(templateBar);
        focusTracker.addListListeners(templateBar);
        templateLayout.attachBar(templateBar);
    }

    /**
     * Where the template bar sits: 1 at the right of the desktop, any other mode at the left.
     */
    public final void applyTemplateMode(int mode) {
        templateLayout.setBarSide(mode == 1);
    }

    public final void setTemplateShown(boolean shown) {
        templateBar.setVisible(shown);
        templateLayout.revalidate();
    }

    public final void setVisibleFlag(boolean visible) {
        setTemplateShown(visible);
    }

    // ------------------------------------------------------------------ files

    /**
     * Opens the file at path in a document window. Returns whether it could be opened.
     */
    public boolean openFile(String path) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // the files named at the start come from the main thread: the window is opened on
            // the event thread, beside the start page it inserts
            final boolean[] done = new boolean[1];
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        done[0] = openFile(path);
                    }
                });
            } catch (Exception e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
            return done[0];
        }
        boolean opened = false;
        boolean shown = false;
        if (path != null && path.length() > 0) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(StringUtils.getLocale());
            try {
                DialogWindow view = module.openDocument(path, extension, getFilters(), this);
                if (view == null && this instanceof AppContext && new File(path).isFile()) {
                    // any other file is read as a table file of a table window; openFile shows
                    // itself when the file holds no table
                    view = TableViewBase.openFile(path, (AppContext) this);
                    shown = view == null;
                }
                if (view != null) {
                    addFrame(view);
                    current = view;
                    opened = true;
                }
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
            if (!opened && !shown) {
                XmlDialogs.showError(getProject(), "DtError02", Resources.getLocalizedString("DlErrFi02", path, null));
            }
        }
        return opened;
    }

    /**
     * Prints the file at path: it is opened and its window printed.
     */
    public void printFile(String path) {
        if (openFile(path) && current != null) {
            PrintHelper.getInstance().printComponent(current.getContentPane(), false);
        }
    }

    /**
     * A finished file (an export) to show.
     */
    public void removeValue(String path) {
        if (!openUrlOrFile(path, true)) {
            openFile(path);
        }
    }

    /**
     * An argument handed over by a second start of the program (ConfigServer), or the test of a
     * setting: "-key=value" sets the setting, "-print" prints the files that follow, a file path
     * opens (or prints) that file; any other name answers whether that setting is on.
     */
    public boolean hasOption(String argument) {
        if (argument == null) {
            return false;
        }
        if (argument.startsWith("-")) {
            int eq = argument.indexOf('=');
            if (eq > 1) {
                Settings.setProperty(argument.substring(1, eq), argument.substring(eq + 1));
            } else if ("-print".equals(argument)) {
                printForwarded = true;
            }
            return true;
        }
        if (new File(argument).exists()) {
            final String path = argument;
            final boolean print = printForwarded;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (print) {
                        printFile(path);
                    } else {
                        openFile(path);
                    }
                }
            });
            return true;
        }
        return StringUtils.toBoolean(Settings.getProperty(argument));
    }

    private ImageFileFilter[] getFilters() {
        if (fileFilters == null) {
            fileFilters = new ImageFileFilter[] { new ImageFileFilter(this) };
        }
        return fileFilters;
    }

    public final int getFileFilterCount() {
        return getFilters().length;
    }

    public final ImageFileFilter getFileFilter(int index) {
        ImageFileFilter[] filters = getFilters();
        return index >= 0 && index < filters.length ? filters[index] : null;
    }

    /**
     * Adds a node for each file of directory that filter accepts, and for each subdirectory one
     * with its files. Returns whether anything was added.
     */
    public final boolean loadFile(DefaultMutableTreeNode root, File directory, FileFilter filter) {
        File[] files = directory == null ? null : directory.listFiles(filter);
        boolean added = false;
        if (files != null) {
            java.util.Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(files[i].getName());
                if (!files[i].isDirectory() || loadFile(node, files[i], filter)) {
                    root.add(node);
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * The file path a tree path stands for, its parts joined by the file separator.
     */
    public final String getPathLabel(TreePath path, boolean includeFirst) {
        StringBuffer buffer = new StringBuffer();
        Object[] parts = path == null ? new Object[0] : path.getPath();
        for (int i = includeFirst ? 0 : 1; i < parts.length; i++) {
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != File.separatorChar) {
                buffer.append(File.separatorChar);
            }
            buffer.append(String.valueOf(parts[i]));
        }
        return buffer.toString();
    }

    /**
     * The file types known besides the built-in ones, from extensions.ini.
     */
    public final Properties getProperties() {
        if (extensions == null) {
            extensions = new Properties();
            String path = Settings.resolveInBaseDir("extensions.ini");
            if (path != null && new File(path).isFile()) {
                try {
                    InputStream in = new FileInputStream(path);
                    try {
                        extensions.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Logger2.getInstance().logThrowable(e, 3);
                }
            }
        }
        return extensions;
    }

    /**
     * Shows url in the browser or opens the file with its program. Returns whether that
     * succeeded; unless quiet, a failure is shown.
     */
    public final boolean openUrlOrFile(String location, boolean quiet) {
        boolean opened = false;
        if (location != null && location.length() > 0) {
            try {
                URL url = location.indexOf("://") > 0 ? new URL(location) : null;
                if (applet && url != null && super.getAppletContext() != null) {
                    super.getAppletContext().showDocument(url, "_blank");
                    opened = true;
                } else {
                    DocumentOpener loader = PlatformHooks.getInstance().createCallbacks();
                    if (loader != null) {
                        if (url != null && !"file".equals(url.getProtocol())) {
                            loader.loadUrl(url);
                            opened = true;
                        } else {
                            File file = url == null ? new File(location) : new File(filePath(url));
                            if (file.exists()) {
                                loader.loadFile(file);
                                opened = true;
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Logger2.getInstance().logThrowable(e, 3);
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
            if (!opened && !quiet) {
                XmlDialogs.showError(getProject(), "DtError02", Resources.getLocalizedString("DlErrFi02", location, null));
            }
        }
        return opened;
    }

    private static String filePath(URL url) {
        try {
            return url.toURI().getPath();
        } catch (java.net.URISyntaxException e) {
            return url.getPath();
        }
    }

    /**
     * The help resolver's way to open a help page.
     */
    public final void openLocation(String location) throws IOException {
        if (!openUrlOrFile(location, true)) {
            throw new IOException(Resources.getLocalizedString("DlErrFi02", location, null));
        }
    }

    /**
     * Opens the file with the program the system has for it.
     */
    public final void launchFile(String path) throws IOException {
        DocumentOpener loader = PlatformHooks.getInstance().createCallbacks();
        if (loader == null) {
            throw new IOException(path);
        }
        loader.loadFile(new File(path));
    }

    // ------------------------------------------------------------------ settings

    /**
     * The dialog page of the settings; subclasses add theirs.
     */
    protected ExtensionOptions createSettingsDialog() {
        return new ExtensionOptions(this);
    }

    /**
     * The title of the licence dialog, or null for its own.
     */
    protected String getSettingsTitle() {
        return null;
    }

    /**
     * Shows the settings dialog (diaIni.xml with the pages of createSettingsDialog); OK takes the
     * values into the settings, which applies them (closeWindow), and saves the ini file.
     */
    private void editSettings() {
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaIni.xml");
        if (dialog != null) {
            ExtensionOptions options = createSettingsDialog();
            options.detach(dialog);
            if (dialog.handleEvent(getProject(), null) == 1) {
                options.attach(dialog);
                Settings.save();
            }
            options.release();
            dialog.destroy();
        }
    }

    /**
     * Applies the settings after they were edited: language, look and feel, colours, toolbar and
     * title.
     */
    public void closeWindow() {
        String language = Settings.getProperty("language");
        if (language != null && !language.equals(StringUtils.getLocale().getLanguage())) {
            reloadLanguage();
        }
        String lookAndFeel = Settings.getProperty("LookAndFeel");
        if (lookAndFeel != null && !lookAndFeel.equals(UIManager.getLookAndFeel().getClass().getName())) {
            try {
                UIManager.setLookAndFeel(lookAndFeel);
                SwingUtilities.updateComponentTreeUI(frame != null ? (Component) frame : this);
            } catch (Exception e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
        }
        fixComboBoxColors();
        rebuildMenus();
        updateTitle();
        // the assistant follows its setting once the subclass has applied all settings
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (StringUtils.toBoolean(Settings.getProperty("showassistant")) != (assistant != null)) {
                    placeAssistant();
                }
            }
        });
    }

    /**
     * Loads the texts of the language setting again; the open windows build their texts anew
     * (onStart), and the menus are read again. Returns whether the texts could be loaded.
     */
    protected boolean reloadLanguage() {
        boolean loaded = false;
        try {
            Resources.loadLanguage(Settings.getProperty("language"), null);
            loaded = true;
            DialogWindow[] all = getNodesAt(-1);
            for (int i = 0; i < all.length; i++) {
                all[i].onStart();
            }
            rebuildMenus();
        } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 3);
        }
        return loaded;
    }

    /**
     * Called once when the program ends: the settings are saved when they are to be kept.
     */
    protected void shutdown() {
        if (keepSettings) {
            Settings.save();
        }
        if (windowManager != null) {
            windowManager.closeAll();
        }
    }

    public final void setFlag(String name, boolean flag) {
        if (name == null) {
            rebuildMenus();
        }
    }

    public final NamedKey[] cacheLookAndFeels(NamedKey[] items) {
        if (items != null) {
            lookAndFeels = items;
        }
        return lookAndFeels;
    }

    /**
     * Frames open maximized and fixed while the setting MaximizedFrames is on.
     */
    public final boolean isLocked() {
        return StringUtils.toBoolean(Settings.getProperty("MaximizedFrames"));
    }

    /**
     * Files can be written only outside the browser.
     */
    public final boolean isEditable() {
        return standalone;
    }

    public final boolean isModified() {
        return false;
    }

    public final void refreshAll() {
        DialogWindow[] all = getNodesAt(-1);
        for (int i = 0; i < all.length; i++) {
            all[i].onLoad();
        }
    }

    public final void updateView() {
        updateMenus(current);
    }

    /**
     * The node dialogs are shown over: one whose component lies in the main window.
     */
    public final ComponentNode getProject() {
        return menuRoot;
    }

    public final ComponentNode getOwnerNode() {
        return getProject();
    }

    public final ComponentNode getActiveProject() {
        return getProject();
    }

    /**
     * The menu of a view that is released (ComponentSet.release) leaves the menu bar.
     */
    public final void removeMenu(ComponentNode node) {
        Component c = node == null ? null : node.getComponent2();
        JMenuBar bar = super.getJMenuBar();
        if (bar != null && c != null && c.getParent() == bar) {
            bar.remove(c);
            bar.revalidate();
            bar.repaint();
        }
    }

    public final SelectionTable getSelectionTable() {
        return templateBar;
    }

    /**
     * Keys typed in the template bar: the menu shortcuts.
     */
    public final void handleKeyEvent(KeyEvent event) {
        if (event != null && event.getID() == KeyEvent.KEY_RELEASED && handleKey(event.getKeyCode(), event.isAltDown(),
                event.isShiftDown(), event.isControlDown(), event.isConsumed())) {
            event.consume();
        }
    }

    /**
     * Strong colours (setting strongcolor) make disabled combo boxes as readable as enabled ones.
     */
    public static void fixComboBoxColors() {
        if (ComponentNode.isLocked()) {
            UIManager.put("ComboBox.disabledForeground", Color.black);
            UIManager.put("ComboBox.disabledBackground", UIManager.getColor("ComboBox.background"));
        } else {
            UIManager.put("ComboBox.disabledForeground", UIManager.getLookAndFeelDefaults().getColor("ComboBox.disabledForeground"));
            UIManager.put("ComboBox.disabledBackground", UIManager.getLookAndFeelDefaults().getColor("ComboBox.disabledBackground"));
        }
    }
}
