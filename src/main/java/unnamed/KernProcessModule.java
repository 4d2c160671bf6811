/*
 * Sets up the process module on top of the shared main-menu base. The constructor fills in missing
 * layout and cursor settings and reloads the given ProcessSettings. The overrides supply resource
 * paths, menu trees, window-type checks and counts. Most counts and menu states come from the
 * AppContext when the window is one: its session ComponentSet gives the item count, active index
 * and active editor, and its Session2 gives the isChanged() flag the code treats as connected.
 * Menu indices 0, 1 and 3 load this module's XML files, and other indices go to the base with the
 * index lowered by one.
 */
package unnamed;

/**
 * Beschreibung:  Hauptklasse fuer KERNPROCESS.
 */
public final class KernProcessModule extends MainMenuBase {

  /**
   * Module options that decide counts, the assistant pane and some menu entries; every override
   * below checks it for null before reading a flag.
   */
  private final ProcessSettings settings;


  /**
   * Konstruktor für KERNPROCESS.
   */
  public KernProcessModule(ProcessSettings settings) {
    super();
    this.settings = settings;

    // Sprachbundle einbinden
    Resources.addLanguage("kern/process/resources/process");
    // Records whether the layout key was missing before the default is written, because the later
    // reload depends on it.
    boolean noLayout = Settings.getProperty("processlayout") == null;
    if (noLayout) {
      Settings.setProperty("processlayout", "modern");
    }

    // Einstellungen nur einmal neu laden, wenn ein Standardwert gesetzt wurde
    if (Settings.getProperty("TextCursor") == null) {
      Settings.setProperty("TextCursor", String.valueOf(0));
      settings.load();
      // Returning here skips the second load below, even when the layout default was also written.
      return;
    }

    // Reached only when TextCursor already existed; a reload is still needed if only the layout
    // default was written.
    if (noLayout) {
      settings.load();
    }
  }


  protected String getDefaultAction(boolean chart) {
    return chart ? "M2Activ05" : "M2Activ04";
  }


  protected String getAboutKey() {
    return "M2About01";
  }

  
  protected String getAboutText() {
    return Resources.getString("M2About01");
  }
  
  
  protected String getLicenseText() {
    // The license text is the three resource strings joined in order, with no separator.
    String text = Resources.getString("DlDemoP00")
      + Resources.getString("DlDemoP01")
      + Resources.getString("DlDemoP02");
    return text;
  }
  

  protected String getHelpUrl() {
    return Resources.getString("DlLicen10");
  }


  /**
   * Matches a window to a menu item slot by its runtime type; slots 16 and 20, and any other value
   * not listed, go to the base class.
   */
  public boolean acceptsDocument(DialogWindow frame, int item) {
    switch (item) {
    case 10:
      return frame instanceof DiagramBase;
    case 11:
      return frame instanceof ActivityDialog;
    case 12:
      return frame instanceof ProcessMapFrame;
    case 13:
      return frame instanceof ProcessStartFrame;
    case 14:
      return frame instanceof TableDialogFrame;
    case 15:
      return frame instanceof TreeViewPanel;
    case 17:
      return frame instanceof BaseMenuItem;
    case 18:
      return frame instanceof OptionsChangeCallback;
    case 19:
      return frame instanceof SplitViewPanel;
    case 21:
      return frame instanceof DocumentPanel;
    default:
      return super.acceptsDocument(frame, item);
    }
  }


  public ComponentNode loadMenu(ComponentRegistry registry, 
  int index, AppWindow context) {
    ComponentNode node;
    // Index 2 is not handled here, so it goes to the base as index 1, like index 4 goes as index
    // 3.
    switch (index) {
    case 0:
      node = XmlDialogs.loadFromPath(
        "kern/process/resources/menus/mnuGlobal.xml");
      node.setVisible(false);
      // The registry is optional; with a null registry the menu is built but not registered.
      if (registry != null) {
        registry.register(node);
      }
      break;
    case 1:
      node = XmlDialogs.loadFromPath(
        "kern/process/resources/menus/mnuExtra.xml");
      node.setVisible(false);
      if (registry != null) {
        registry.register(node);
      }
      break;
    case 3:
      node = XmlDialogs.loadFromPath(
        "kern/process/resources/menus/mnuHelp.xml");
      // context is used without a null check here; a window titled KERN_LIZENZ gets the help menu
      // without the M2Licen00 entry.
      String title = context.getTitle();
      if (title != null && "KERN_LIZENZ".equals(title)) {
        node.removeChild("M2Licen00");
      }
      if (registry != null) {
        registry.register(node);
      }
      break;
    default:
      node = super.loadMenu(registry, index - 1, context);
      break;
    }

    return node;
  }


  protected boolean isMenuEnabled() {
    return false;
  }


  protected String getIconFile() {
    return "kern/process/resources/icon_kernprocess32.gif";
  }


  public final String getIconPath() {
    return "kern/process/resources/icon_kernprocess16";
  }
  

  protected String getLanguage() {
    return "004A90";
  }


  protected String getSplashImage() {
    return "kern/process/resources/KernProcess.png";
  }


  protected String getVersion(AppWindow context) {
    Session2 strings = null;
    if (context instanceof AppContext) {
      strings = ((AppContext)context).getStrings();
    }

    // Without an AppContext, or with a Session2 that is not changed, both language and server
    // become the DlNoCon00 text.
    boolean connected = strings != null && strings.isChanged();
    String noCon = connected ? null : Resources.getString("DlNoCon00");
    String language = connected ? strings.getLanguage2() : noCon;
    String server = connected ? strings.getDatabaseName() : noCon;

    // The fixed version text is followed by DlKPVer00, localized with the language and server
    // values.
    return "Kern Process Version 2.6.0s (08.10.2012)"
      + Resources.getLocalizedString("DlKPVer00", language, server);
  }


  public int getOrder(AppWindow context) {
    ComponentSet cs = context instanceof AppContext ?
      ((AppContext)context).getSession() : null;

    // Example: a base order of 5 with 3 session items and useTreeFrame false gives 8; with
    // useTreeFrame true, no settings or no session, it stays 5.
    return super.getOrder(context)
      + (cs != null && settings != null && !settings.useTreeFrame ?
           cs.getCount() : 0);
  }


  protected int getStartupCount(AppWindow context) {
    ComponentSet cs = context instanceof AppContext ?
      ((AppContext)context).getSession() : null;

    // One startup step plus one per session item: 3 items give 4, and a window that is not an
    // AppContext gives 1.
    return 1 + (cs != null ? cs.getCount() : 0);
  }


  protected int getSupportLevel(String key,
  AppWindow context) {
    ComponentSet cs = context instanceof AppContext ?
      ((AppContext)context).getSession() : null;

    // Session item count under the same conditions as getOrder, plus 1 when isSupported holds: 2
    // items with paintMode set give 3.
    return (cs != null && settings != null && !settings.useTreeFrame ?
        cs.getCount() : 0) + (isSupported(key) ? 1 : 0);
  }


  protected boolean isDebugMode() {
    return settings != null && settings.modernLayout;
  }


  protected boolean isSupported(String key) {
    return settings != null && settings.paintMode;
  }


  protected boolean isEnabledFor(int index, AppWindow context) {
    // Negative indices and windows that are not an AppContext are disabled at once.
    boolean enabled = index > -1 && context instanceof AppContext;
    if (enabled) {
      AppContext vc = (AppContext)context;
      ComponentSet cs = vc.getSession();
      Session2 ctx = vc.getStrings();
      // The slot equal to the item count stays enabled while not connected; any other index, or
      // that slot while connected, is enabled only if it is the active index. Example: 3 items,
      // active index 1, not connected: 3 and 1 are enabled, 0 is not. A null session leaves every
      // non-negative index enabled.
      if (cs != null && (index != cs.getCount() || (ctx != null && ctx.isChanged()))) {
        enabled = index == cs.getActiveIndex();
      }
    }

    return enabled;
  }


  protected ComponentNode createFileMenu(AppWindow context) {
    ComponentNode node = XmlDialogs.loadFromPath(
      "kern/process/resources/menus/mnuFile.xml");
    ComponentNode child = node.findByKey("M2Mode02");

    Session2 ctx = context instanceof AppContext ?
      ((AppContext)context).getStrings() : null;

    if (child != null && ctx != null) {
      // The entry shows "work offline" when connected and "work online" otherwise. A missing
      // entry or context leaves the label from the XML.
      String value = ctx.isChanged() ?
        ctx.getModeKey() : ctx.getAltModeKey();

      child.setAttribute(PropertyKey.label, value);
    }

    return node;
  }


  protected int getTabCount() {
    return 4;
  }


  protected ComponentNode createMenuFor(int index,
  ComponentRegistry registry, AppWindow context) {
    ComponentSet cs = context instanceof AppContext ?
      ((AppContext)context).getSession() : null;

    ComponentNode menu;
    // An index inside the session's item range reuses the menu held by that editor item; any other
    // index, or no session, loads and registers a new main menu.
    if (cs != null && index >= 0 && index < cs.getCount()) {
        ComponentSet set = cs;
      EditorView item = cs.items[index];
      menu = item.getContext();
    } else {
      menu = XmlDialogs.loadFromPath(
        "kern/process/resources/menus/mnuMain.xml");
      if (registry != null) {
        registry.register(menu);
      }
    }

    return menu;
  }


  protected void updateMenuState(ComponentRegistry registry, DialogWindow frame,
  AppWindow context) {
    if (registry != null) {
      // A missing frame counts as type code 0, which enables none of the frame-dependent entries
      // below.
      byte type = frame != null ? frame.getTypeCode() : 0;

      registry.setEnabledAndVisible("M2Open00", false);
      registry.setEnabledAndVisible("M2SaveA00", false);

      // Types 4 and 11 can save; M2Trans01 also needs an ActivityDialog frame.
      boolean saveable = type == 4
        || type == 11;

      registry.setEnabledAndVisible("M2Trans01",  saveable
         && (frame instanceof ActivityDialog));
      registry.setEnabledAndVisible("M2Save00",   saveable);
      registry.setEnabledAndVisible("_F002",      saveable);

      // Type 2 joins the saveable set before printing is derived, and type 11 is then removed, so
      // printing covers types 2 and 4.
      saveable = saveable | (type == 2);

      boolean printable = saveable;

      printable = printable & (type != 11);
      registry.setEnabledAndVisible("M2Print00",  printable);
      registry.setEnabledAndVisible("M2Print01",  printable);
      registry.setEnabledAndVisible("_F003",      printable);
         
      // Closing covers the printable types plus 10 and 11, that is types 2, 4, 10 and 11.
      printable |= type == 10
        || type == 11;

      // & binds tighter than &&, so this reads (printable & context != null) && !context.isOpen(),
      // and a null context never reaches isOpen. Example: type 10 with a context that is not open
      // enables M2Close00 and _F001.
      boolean onlyClosable = printable & context != null
        && !context.isOpen();

      registry.setEnabledAndVisible("M2Close00",  onlyClosable);
      registry.setEnabledAndVisible("_F001",      onlyClosable);

      AppContext vcontext = context instanceof AppContext ?
        (AppContext)context : null;

      ComponentSet cs = vcontext != null && vcontext.getSession() != null ?
        vcontext.getSession() : null;

      EditorView editor = cs != null ? cs.active : null;
      boolean hasTree = editor != null && registry.isShown("M1View00");

      // Connected means an AppContext whose Session2 reports isChanged(); it gates the global and
      // extra menus, and the cache entry, which also needs cacheData.
      boolean connected = vcontext != null && vcontext.getStrings() != null
        && vcontext.getStrings().isChanged();

      registry.setEnabledAndVisible("M2Cache00",  connected
        && settings != null && settings.cacheData);
      registry.setEnabledAndVisible("M1Globa00",  connected);
      registry.setEnabledAndVisible("M1Extra00",  connected);
    }
  }


  public ListenerFactory createViewer(AppWindow context) {
    if (context instanceof AppContext) {
      // AppContext windows get the process listener factory; other windows use the base viewer.
      return new ProcessListenerFactory((AppContext)context);
    } else {
      return super.createViewer(context);
    }
  }


  protected boolean isFullScreenAllowed() {
    return true;
  }


  protected AssistantPane getDefaultAction(AppWindow context) {
    // Returns null when settings are missing or showAssistant is off; a window that is not an
    // AppContext gets a pane built with a null context.
    return settings != null && settings.showAssistant ? new AssistantPane(
      context instanceof AppContext ? (AppContext)context : null) : null;
  }
  
  
  protected String getProductName(AppWindow context) {
    String name = null;
    String title = context.getTitle();
    
    // A missing title or the KERN_LIZENZ title shows the connection title when connected and
    // KrConne00 otherwise; any other title uses KmTitle02.
    if (title == null || "KERN_LIZENZ".equals(title)) {
      Session2 strings = context instanceof AppContext ?
        ((AppContext)context).getStrings() : null;
      name = strings != null && strings.isChanged() ?
        strings.getConnectTitle() : Resources.getString("KrConne00");
    } else {
      name = Resources.getString("KmTitle02");   
    }
    
    // The result is the KmTree07 text, a space, then the name in square brackets.
    return Resources.getString("KmTree07") + " ["
      + name + "]";
  }
}
