package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements the menu bar of a main window in a Kern based application.
 */
public class MainMenuBase {

  public String getIconPath() {
    return "kern/resources/icon_kern";
  } // getIconPath

  /**
   * The "Toolbar" setting is case-insensitive: "style" gives 1, "off" gives 0, and anything else
   * or no setting gives 2.
   */
  public static int getToolbarStyle() {
    String value;
    int style = 2;

    if ((value = Settings.getProperty("Toolbar")) != null) {
      value = value.toLowerCase(StringUtils.getLocale());
      if ("style".equals(value)) {
        style = 1;
      } // if
      else if ("off".equals(value)) {
        style = 0;
      } // if
    } // if
    return style;
  } // getToolbarStyle

  /**
   * Adds or relabels the file tree nodes of the given filters.
   * 
   * @param node
   *          the file tree root node
   * @param directory
   *          the directory to load
   * @param refresh
   *          <code>true</code> to relabel the existing nodes, <code>false</code>
   *          to add new nodes
   * @param fileFilters
   *          the file filters
   */
  protected static void buildTree(DefaultMutableTreeNode node, File directory, boolean refresh,
      ImageFileFilter[] fileFilters) {
    ImageFileFilter fileFilter;
    DefaultMutableTreeNode newNode;
    int totalCount, i, j;

    // A null filter array is treated as empty.
    totalCount = (fileFilters == null) ? 0 : fileFilters.length;
    for (i = 0; i < totalCount; i++) {
      fileFilter = fileFilters[i];
      if (refresh) {
        // Relabels the first child whose text equals the filter's current label. Both branches set
        // the label from the same resource.
        for (j = 0; j < node.getChildCount(); j++) {
          newNode = (DefaultMutableTreeNode) node.getChildAt(j);
          if (String.valueOf(newNode.getUserObject()).equals(fileFilter.label)) {
            fileFilter.label = Resources.getString("KmTree06");
            newNode.setUserObject(fileFilter.label);
            break;
          } // if
        } // for
        // In refresh mode nothing is added to the tree.
        newNode = null;
      } // if
      else {
        fileFilter.label = Resources.getString("KmTree06");
        newNode = new DefaultMutableTreeNode(fileFilter.label);
        // The new node is filled from the directory before it is attached to the tree.
        fileFilter.settings.loadFile(newNode, directory, fileFilter);
      } // else
      if (!refresh && (newNode != null)) {
        node.add(newNode);
      } // if
    } // for
  } // buildTree

  /**
   * Checks how a specific extension is supported by default.
   * 
   * @param extension
   *          the extension to check
   * @param mainWindow
   *          the main window
   * @return <code>1</code> if supported, <code>0</code> otherwise
   */
  protected int getSupportLevel(String extension, AppWindow mainWindow) {
    return (isSupported(extension)) ? 1 : 0;
  } // getSupportLevel

  /**
   * Returns the preferred window index.
   * 
   * @param mainWindow
   *          the main window
   * @return the window index
   */
  public int getOrder(AppWindow mainWindow) {
    return 1;
  } // getOrder

  /**
   * Creates the file menu.
   * 
   * @param mainWindow
   *          the main window
   * @return the menu node
   */
  protected ComponentNode createFileMenu(AppWindow mainWindow) {
    ComponentNode menu;

    menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuFile.xml");
    // getItemNames always returns an empty array here, so this class always removes the New item.
    if (getItemNames(mainWindow).length == 0) {
      menu.removeChild("M2New00");
    } // if
    return menu;
  } // createFileMenu

  /**
   * Returns the version string.
   * 
   * @param mainWindow
   *          the main window
   * @return the version string
   */
  protected String getVersion(AppWindow mainWindow) {
    return "Kern Version 1.5.0 (08.10.2012)";
  } // getVersion

  /**
   * Returns the product information dialog title.
   * 
   * @return the title
   */
  protected String getAboutText() {
    return Resources.getString("M2About00");
  } // getAboutText

  /**
   * Returns the resource key of the product information dialog title.
   * 
   * @return the key
   */
  protected String getAboutKey() {
    return "M2About00";
  } // getAboutKey

  /**
   * Returns the activation menu item title.
   * 
   * @param alreadyActivated
   *          <code>true</code> if the application is already activated,
   *          <code>false</code> to ask for activation
   * @return the title
   */
  protected String getActivationKey(boolean alreadyActivated) {
    return (alreadyActivated) ? "M2Activ01" : "M2Activ00";
  } // getActivationKey

  /**
   * Returns the file path to the application icon.
   * 
   * @return the path
   */
  protected String getIconFile() {
    return "kern/resources/kernicon.gif";
  } // getIconFile

  /**
   * Returns the default action.
   * 
   * @param mainWindow
   *          the main window
   * @return the action, or <code>null</code>
   */
  protected AssistantPane getDefaultAction(AppWindow mainWindow) {
    return null;
  } // getDefaultAction

  /**
   * Returns the splash image path.
   * 
   * @return the path, or <code>null</code>
   */
  protected String getSplashImage() {
    return null;
  } // getSplashImage

  /**
   * Returns the online help contents url.
   * 
   * @return the url, or <code>null</code>
   */
  protected String getHelpUrl() {
    return null;
  } // getHelpUrl

  /**
   * Returns the license agreement text.
   * 
   * @return the text, or <code>null</code>
   */
  protected String getLicenseText() {
    return null;
  } // getLicenseText

  /**
   * Returns a menu panel included in the main menu.
   * 
   * @param registrar
   *          action registrar
   * @param title
   *          the title index, <code>0</code> for tools, <code>1</code> for
   *          windows, otherwise help
   * @param mainWindow
   *          the main window
   * @return the menu descriptor
   */
  public ComponentNode loadMenu(ComponentRegistry registrar, int title, AppWindow mainWindow) {
    ComponentNode menu;

    // Only the tools menu is registered with the registrar.
    switch (title) {
      case 0:
        menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuTools.xml");
        registrar.register(menu);
        break;
      case 1:
        menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuWindow.xml");
        break;
      default:
        menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuHelp.xml");
        break;
    } // switch
    return menu;
  } // loadMenu

  /**
   * Returns the number of menu panels included in the main menu bar.
   * 
   * @return the number of menus
   */
  protected int getTabCount() {
    // Matches the three branches of loadMenu: tools, windows and help.
    return 3;
  } // getTabCount

  /**
   * Returns a menu included in the toolbar.
   * 
   * @param style
   *          the menu style
   * @param registrar
   *          the registrar
   * @param mainWindow
   *          the main window
   * @return the menu descriptor, or <code>null</code> if no such menu should be
   *         shown
   */
  protected ComponentNode createMenuFor(int style, ComponentRegistry registrar, AppWindow mainWindow) {
    return null;
  } // createMenuFor

  /**
   * Returns the number of startup windows.
   * 
   * @param mainWindow
   *          the main window
   * @return the number of startup windows
   */
  protected int getStartupCount(AppWindow mainWindow) {
    return 0;
  } // getStartupCount

  /**
   * Returns the preferred language for resources.
   * 
   * @return the language
   */
  protected String getLanguage() {
    return null;
  } // getLanguage

  /**
   * Returns the names of the modules in this application.
   * 
   * @param mainWindow
   *          the main window
   * @return the module names, an empty array here
   */
  protected static String[] getItemNames(AppWindow mainWindow) {
    String[] buffer, titles;
    int totalCount, count;

    // count stays 0, so nothing is copied and the result is always empty.
    totalCount = (mainWindow == null) ? (0) : (mainWindow.getFileFilterCount());

    buffer = new String[totalCount];
    count = 0;
    titles = new String[0];
    System.arraycopy(buffer, 0, titles, 0, count);
    return titles;
  } // getItemNames

  /**
   * Returns the product name.
   * 
   * @param mainWindow
   *          the main window
   * @return the product name
   */
  protected String getProductName(AppWindow mainWindow) {
    return "Kern";
  } // getProductName

  /**
   * Returns the document viewer for this application.
   * 
   * @param mainWindow
   *          the main window
   * @return the viewer
   */
  public ListenerFactory createViewer(AppWindow mainWindow) {
    return new MainWindowListenerFactory(mainWindow);
  } // createViewer

  /**
   * Checks if the menu integration is enabled.
   * 
   * @return <code>true</code> if the menu integration is enabled,
   *         <code>false</code> otherwise
   */
  protected boolean isMenuEnabled() {
    return true;
  } // isMenuEnabled

  /**
   * Checks if the full screen mode is allowed.
   * 
   * @return <code>true</code> if the full screen mode is allowed,
   *         <code>false</code> otherwise
   */
  protected boolean isFullScreenAllowed() {
    return false;
  } // isFullScreenAllowed

  /**
   * Checks if a given extension is supported at all.
   * 
   * @param extension
   *          the extension to check
   * @return <code>true</code> if the extension is supported,
   *         <code>false</code> otherwise
   */
  protected boolean isSupported(String extension) {
    return StringUtils.hasText(extension);
  } // isSupported

  /**
   * Checks if debug mode is supported.
   * 
   * @return <code>true</code> if debug mode is supported, <code>false</code>
   *         otherwise
   */
  protected boolean isDebugMode() {
    return false;
  } // isDebugMode

  /**
   * Checks if the document type can be edited.
   * 
   * @param state
   *          the document state
   * @param mainWindow
   *          the main window
   * @return <code>true</code> if the document is editable, <code>false</code>
   *         otherwise
   */
  protected boolean isEnabledFor(int state, AppWindow mainWindow) {
    return false;
  } // isEnabledFor

  /**
   * Checks whether a given extension is supported by the filters.
   * 
   * @param extension
   *          the file extension
   * @param imageFilters
   *          the image filters
   * @return <code>true</code> for 'supported', <code>false</code> otherwise
   */
  protected static boolean hasFormatHandler(String extension, ImageFileFilter[] imageFilters) {
    int count, i;
    boolean found = false;

    count = (imageFilters == null) ? 0 : imageFilters.length;
    for (i = 0; i < count; i++) {
      if (found = imageFilters[i].matchesExtension(extension, true)) {
        break;
      } // if
    } // for
    // "kxml" counts as supported even without a filter, since openDocument parses it with
    // XmlDialogs.
    if (!found && !"kxml".equals(extension)) {
      return false;
    } // if
    return true;
  } // hasFormatHandler

  /**
   * Checks whether the document may be added.
   * 
   * @param window
   *          the document to add
   * @param viewIndex
   *          the associated page index
   * @return <code>true</code> if the document is accepted, <code>false</code>
   *         otherwise
   */
  public boolean acceptsDocument(DialogWindow window, int viewIndex) {
    return false;
  } // acceptsDocument

  /**
   * Opens a new view for the given file.
   * 
   * @param path
   *          the path to the file to view
   * @param extension
   *          the extension to check
   * @param imageFilters
   *          the filters
   * @param mainWindow
   *          the main window
   * @return the view, or <code>null</code>
   * @throws IOException
   *           if the file could not be opened
   */
  protected final DialogWindow openDocument(String path, String extension,
      ImageFileFilter[] imageFilters, AppWindow mainWindow) throws IOException {
    DialogWindow view;
    Object object;
    ImageFileFilter handler;
    int count, index;

    view = null;
    count = (imageFilters == null) ? 0 : imageFilters.length;
    for (index = 0; index < count; index++) {
      // The first matching filter wins. Extensions are compared with lowercase literals, so
      // callers should pass them lowercased.
      if (imageFilters[index].matchesExtension(extension, false)) {
        handler = imageFilters[index];
        if (handler.matchesExtension(extension, false)) {

          // choose the view by the file extension
          if ("mp3".equals(extension) || "mpe".equals(extension) || "mpg".equals(extension)
              || "mpeg".equals(extension) || "avi".equals(extension)) {
            view = new MediaPlayerPanel(path, handler.settings);
          } // if
          else if ("htm".equals(extension) || "html".equals(extension) || "txt".equals(extension)
              || "rtf".equals(extension)) {
            view = new DocumentViewer(path, handler.settings);
          } // else if
          else {
            view = new ImagePanel(path, handler.settings);
          } // else
        } // if
        break;
      } // if
    } // for

    // open unknown .kxml files with XmlDialogs
    if ((view == null) && "kxml".equals(extension)) {
      object = XmlDialogs.parseStream(null, path, true);
      if (object instanceof DialogWindow) {
        // The sheet of a TableWindow is updated before the view is returned.
        if (object instanceof TableWindow) {
          ((TableWindow) (object)).getSheet().refresh();
        } // if
        view = (DialogWindow) (object);
      } // if
    } // if
    return view;
  } // openDocument

  /**
   * Updates the menu entries.
   * 
   * @param menuEntries
   *          the menu registrar
   * @param window
   *          the active document, or <code>null</code>
   * @param mainWindow
   *          the main window
   */
  protected void updateMenuState(ComponentRegistry menuEntries, DialogWindow window, AppWindow mainWindow) {
    boolean enabled;
    byte kind;

    if (menuEntries != null) {

      // update file menu
      kind = (window == null) ? (0) : (window.getTypeCode());
      if (kind > 4) {
        kind = 1;
      } // if
      menuEntries.setEnabledAndVisible(
          "M2New00",
          ((kind == 1) || (kind == 0)));
      menuEntries.setEnabledAndVisible("M2Open00", true);
      menuEntries.setEnabledAndVisible("M2Close00", (kind != 0));
      menuEntries.setEnabledAndVisible("_F001",
          ((kind != 0) && (kind != 3)));
      menuEntries.setEnabledAndVisible(
          "M2Save00",
          ((kind == 1) || (kind == 4)));
      menuEntries.setEnabledAndVisible("M2SaveA00", (kind == 1));
      enabled = ((kind == 1) || (kind == 4));
      menuEntries.setEnabledAndVisible("_F002", enabled);
      menuEntries.setEnabledAndVisible("M2Print01",
          ((kind != 0) && (kind != 3)));
      menuEntries.setEnabledAndVisible("M2Print00",
          ((kind != 0) && (kind != 3)));
    } // if
  } // updateMenuState

} // MainMenuBase
