/*
 * Edits a process map laid out as a table. Each area of the GridSection is a table row, with
 * header rows and columns around it. Every shape in a data cell below row 1 stands for a DataItem
 * in its area, and each arrow between two such shapes stands for a Transition in the definition's
 * items. Menu commands, toolbar items, palette cells and tree drops all end in the add methods:
 * they settle an occupied cell through askOldShapeAction, reuse or create the cell's DataItem, and
 * call renumberColumn so each item records its column position. detach fills dialogs from the
 * selection and attach applies them back, while updateMenuItems keeps enable states in line with
 * the selection. The palette and menu registries are static and shared by every map window; save,
 * tryClose and setFlag handle storing and locking, and exportHtml handles the HTML export.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.tree.TreeNode;

public final class ProcessMapFrame
  extends DiagramBase
  implements TreeContextMenu, MouseMotionListener
{
  /**
   * Shared by every map frame. getChild registers all four menus into it (case 3 clears it first),
   * updateMenuItems and updateMenus set enable, check and text states through it, and the view
   * commands in handleCommand read its checked states.
   */
  private static final ComponentRegistry menuState = new ComponentRegistry();
  /**
   * Also shared. getParentNode clears it and registers the toolbar, whose _PM items setPopupItems
   * checks and enables; getEditMenu hands it to the base and updateMenus applies it.
   */
  private static final ComponentRegistry popupMenuState = new ComponentRegistry();
  /**
   * Reports language and look-and-feel changes. The constructor, onShow and onHide poll it to
   * relabel the palette or detach the side panels.
   */
  private static final LocaleLookTracker templateFlags = new LocaleLookTracker();
  /**
   * Value of the TemplateType setting when the palette was last labelled. When the current setting
   * differs, updateProcessTree runs, and it stores the new value here.
   */
  private static String templateType;
  /**
   * Palette of shape kinds, built once by createProcessTree and shared by all frames as side panel
   * 0; it is null only until the first frame is constructed.
   */
  private static CellEditor processTree = null;
  /**
   * Counts down from -1, so each new item made in this window gets a distinct negative id.
   */
  private int idCounter;
  /**
   * Shape remembered by onMouseExited when x is 0; when x is -1 arrives, its text is copied to its
   * item's name and the field is cleared.
   */
  private ImageShape pendingNode;
  /**
   * The map's definition. Its areas (itemAt) hold the DataItems behind the shapes and its items
   * hold the Transitions behind the arrows; setProcess replaces it on reload and release nulls it.
   */
  private GridSection process;

  /**
   * Reads the template setting once when the class loads, so the first comparison in a constructor
   * has a baseline.
   */
  static
  {
    initTemplateType();
  }

  private static void initTemplateType()
  {
    templateType = Settings.getProperty("TemplateType");
  }

  /**
   * Creates a new, unsaved map: a GridSection with id -1, titled aTitle, in the session's
   * language. The private constructor builds aSectionCount areas, and the value passed as
   * aDocumentId becomes the column count.
   */
  public ProcessMapFrame(int aSectionCount, int aDocumentId, String aTitle, int aState, TranslationSet aLanguage, AppContext aParent)
  {
    this(new GridSection(-1, aTitle, aParent.getStrings().getLanguage2(), false, aState, aLanguage), aSectionCount, aDocumentId, aParent, true, null);
  }

  /**
   * Opens an existing definition. Passing -1 for both counts skips the area setup and the new-map
   * flags in the private constructor.
   */
  public ProcessMapFrame(GridSection aDefinition, AppContext aParent, boolean aEditor, LockRequest aLock)
  {
    this(aDefinition, -1, -1, aParent, aEditor, aLock);
  }

  private ProcessMapFrame(GridSection aDefinition, int aSectionCount, int aDocumentId, AppContext aParent, boolean aEditor, LockRequest aLock)
  {
    super(aDefinition, aParent, false, aEditor, aLock, false);
    this.process = aDefinition;
    // Only a new map with at least one area gets area rows here. Each area has a negative id (-1,
    // -2, ...), the standard row height as its scale, and a rule position of standardRule * 100 /
    // (flowColumns + 1); with standardRule 12 and flowColumns 3 that is 300.
    if (aSectionCount > 0)
    {
      int localCounter = -1;
      TranslationSet localTranslation = super.getSession().getConnection();
      double localHeight = super.getDisplayOptions().standardRowHeight;
      int localWidth = super.getDisplayOptions().standardRule * 100 / (super.getDisplayOptions().flowColumns + 1);
      aDefinition.setChildCount(aSectionCount);
      for (int i = 0; i < aSectionCount; i++)
      {
        AreaElement area = new AreaElement(localCounter--, null, i);
        if (localTranslation != null) {
          // The first area takes the session's translation set as it is; each later area gets the
          // result of copy() on it. With no session set, areas keep no translations.
          area.nameTranslation = i == 0 ? localTranslation : localTranslation.copy();
        }
        area.setScaleFactor(localHeight);
        area.setRulePosition(localWidth);
        aDefinition.setChild(i, area);
      }
    }
    // New maps, meaning a count of 0 or more, get their starting flags. Flag 1024 is off, which is
    // the value M2ViewM01 stores when it hides column 1. Flag 64 is on, which M2ViewM02 stores for
    // a visible grid. Flag 2 is also on. The column count is set from the document id argument.
    if (aSectionCount > -1)
    {
      aDefinition.setFlag(1024, false);
      aDefinition.setFlag(64, true);
      aDefinition.setFlag(2, true);
      aDefinition.setColumnCount(aDocumentId);
    }
    // Only the first frame builds the shared palette. Later frames relabel it when the language or
    // TemplateType has changed since it was last labelled.
    if (processTree == null) {
      createProcessTree();
    } else if ((templateFlags.hasLanguageChanged()) || (!StringUtils.isSameOrEmpty(templateType, Settings.getProperty("TemplateType")))) {
      updateProcessTree();
    }
    // After a look-and-feel change, resetPanels detaches the palette and header panel, and attach
    // on the next step puts them back.
    if (templateFlags.hasLookAndFeelChanged()) {
      resetPanels();
    }
    // Side panels are the shared palette and the session's header panel for this class.
    super.attach(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    this.pendingNode = null;
    this.idCounter = -1;
    initTree();
    // Editing frames accept drops and drags from the process, list and link trees, and from the
    // document tree only when the session passes the version test. Read-only frames put the table
    // in mode 4, as setFlag does when editing ends.
    if (aEditor)
    {
      attachListeners(this.context.getSession().tableView, false);
      attachListeners(this.context.getSession().listView, false);
      attachListeners(this.context.getSession().linkView, false);
      // The version test compares strings: "2.6.2".compareTo(version) <= 0 holds for "2.6.2" or
      // "2.7" but not for "2.6.1", and containsUser("2.6.2") must also hold.
      if ((super.getSession().containsUser("2.6.2")) && ("2.6.2".compareTo(super.getSession().getVersion()) <= 0)) {
        attachListeners(this.context.getSession().dataView, false);
      }
    }
    else
    {
      super.getTable().setMode((byte)4);
    }
  }

  /**
   * Keeps a shape's item name in step with its text. With x == 0, the selected ImageShape (or
   * null) is remembered. With x == -1, that shape's current text becomes its item's name. A -1
   * with nothing remembered does nothing.
   */
  public final void onMouseExited(Dimension2 aEvent)
  {
    super.onMouseExited(aEvent);
    if (aEvent.x == 0)
    {
      StyledComponent selection = super.getTable().controller.selected;
      this.pendingNode = ((selection instanceof ImageShape) ? (ImageShape)selection : null);
    }
    else if ((aEvent.x == -1) && (this.pendingNode != null))
    {
      ((DataItem)this.pendingNode.userData).setName(this.pendingNode.text);
      this.pendingNode = null;
    }
  }

  /** A name typed into the name cell of an area row names the area (as the map tree and export show it). */
  protected final void cellTextEdited(int aRow, int aColumn, boolean aRightHalf)
  {
    // Only the cell at column index getFixedColumns names an area; other columns give null and are
    // ignored. The area is also marked changed.
    AreaElement area = aColumn == super.getTable().table.getFixedColumns() ? this.process.itemAt(super.getElementIndex(aRow)) : null;
    if (area != null)
    {
      area.name = super.getTable().getCellText(aRow, aColumn);
      area.changed = true;
    }
  }

  /** The focused cell changed (table event kind 10): the menus follow the new cell. */
  public final void updateSelection(Dimension2 aEvent)
  {
    super.updateSelection(aEvent);
    updateMenus();
  }

  /** A shape or connection was selected or deselected (table event kind 8): the menus follow it. */
  public final void clearDirty(Dimension2 aEvent)
  {
    super.clearDirty(aEvent);
    updateMenus();
  }

  /**
   * Returns -1, -2, ... on successive calls (post-decrement). createDataItem uses it for new items
   * and insertNode for re-identified ones.
   */
  private int nextId()
  {
    return this.idCounter--;
  }

  /**
   * Runs the HTML export: it prepares the export dialog, renders aDocument into an image, builds
   * the tree of pages and starts an HtmlExporter. A null aDocument does nothing; past that check,
   * the dialog root is destroyed at the end on every path.
   */
  public final void exportHtml(DocumentTabs aDocument, ComponentNode aParent)
  {
    if (aDocument == null) {
      return;
    }
    ComponentNode parent = aParent == null ? this.context.getProject() : aParent;
    // The dialog is reshaped for HTML. The word option and two entries are removed, the default
    // content file name becomes the sanitized KrConte00 text plus .html, and the type field is
    // disabled and made not changeable.
    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml");
    root.removeChild("DlWordA00");
    ComponentNode field = root.findByKey("DlConte03");
    String extension = ".html";
    field.setStringValue(StringUtils.sanitizeFileName(Resources.getString("KrConte00")) + extension);
    root.setChildAttribute("_EM001", PropertyKey.visible, null);
    root.removeChild("_E010");
    root.removeChild("_E011");
    ComponentNode typeNode = root.findByKey("DlType00");
    typeNode.updateEnabled(false);
    typeNode.setAttribute(PropertyKey.changeable, null);
    root.setChildAttribute("DlExpFi01", PropertyKey.visible, null);
    root.setChildAttribute("DlExpPr01", PropertyKey.visible, null);
    root.setChildAttribute("DlExpFi00", PropertyKey.visible, null);
    root.setChildAttribute("_PE000", PropertyKey.title, "");
    root.setChildAttribute("DlExpPM00", PropertyKey.visible, null);

    // The image size fields start at the page size of aDocument; if a field is missing, 800 x 600
    // is used below.
    Dimension viewport = aDocument.getPageSize();
    ComponentNode imageWidth = root.findByKey("_ME100");
    if (imageWidth != null) {
      imageWidth.setStringValue(String.valueOf(viewport.width));
    }
    ComponentNode imageHeight = root.findByKey("_ME101");
    if (imageHeight != null) {
      imageHeight.setStringValue(String.valueOf(viewport.height));
    }
    String appletName = null;
    Session2 subContext = super.getSession();
    ExportConfig localSettings;
    try
    {
      // Export options come from the session filter; the target is null when exporting this
      // frame's own table. The options' extension is kept as appletName because it is replaced by
      // .html later. A ServiceException leaves localSettings null, which skips both the dialog and
      // the export.
      localSettings = this.saver.prepareExportOptions(root, subContext.getFilter(), aDocument == super.getTable() ? null : aDocument, this.process.name + extension);
      appletName = localSettings.getExtension();
    }
    catch (ServiceException exception)
    {
      XmlDialogs.showError(parent, "DtError09", StringUtils.joinWithBr(exception.messages));
      localSettings = null;
    }
    DialogStateInfo info = null;
    String imageFile = null;
    // handleEvent returning 1 means the dialog was confirmed. On cancel, imageFile stays null and
    // nothing further runs.
    if ((localSettings != null) && (root.handleEvent(parent, null) == 1))
    {
      imageFile = StringUtils.toTrimmedString(root.getChildValue("DlExpoF00"));
      info = new DialogStateInfo(root);
      info.text7 = super.getDisplayOptions().windowView;

      ComponentNode packageNode = root.findByKey("_ME001");
      // With the package option on, the extra files go in the chosen file's directory. For
      // /out/map.html that directory is /out/, up to and including the last separator. The names
      // from DlExpoF01 and from the content field are appended to it.
      if ((packageNode != null) && (StringUtils.toBoolean(packageNode.getChildValue("DlConte00"))))
      {
        String documentDirectory = imageFile.substring(0, imageFile.lastIndexOf(File.separatorChar) + 1);
        String legacyImageFile = documentDirectory + StringUtils.toStringOrEmpty(root.getChildValue("DlExpoF01"));
        info.text3 = legacyImageFile;
        String favoritesFile = documentDirectory + StringUtils.toStringOrEmpty(field.getValue());
        info.text1 = favoritesFile;
      }
    }
    if (imageFile != null)
    {
      info.text4 = this.process.name;
      info.text2 = imageFile;
      if (imageFile.lastIndexOf('.') > 0) {
        imageFile = imageFile.substring(0, imageFile.lastIndexOf('.'));
      }
      info.text6 = imageFile;

      int imageWidthInt = imageWidth == null ? 800 : StringUtils.toInt(imageWidth.getValue());
      int imageHeightInt = imageHeight == null ? 600 : StringUtils.toInt(imageHeight.getValue());

      // Image type 5 is BufferedImage.TYPE_3BYTE_BGR; the size comes from the dialog fields or 800
      // x 600.
      BufferedImage image = new BufferedImage(imageWidthInt, imageHeightInt, 5);
      ImageAnnotation globalData;
      // With the use-globaldata option, the table's first page is taken out during rendering and
      // put back right after, so it is not drawn into the image. It is put back even when
      // rendering failed.
      if ((localSettings.hasOption("use-globaldata")) && (super.getTable().getPageCount() > 0)) {
        globalData = super.getTable().getPage(0);
      } else {
        globalData = null;
      }
      if (globalData != null) {
        super.getTable().removePage(globalData);
      }
      KeyedLookup images;
      try
      {
        // On an IOException, the error is shown and images stays null, but the export continues.
        images = aDocument.renderPage(image, imageFile, imageWidthInt, imageHeightInt, null, "#", 0);
        info.owner = images;
      }
      catch (IOException e)
      {
        Logger2.getInstance().logThrowable(e, 3);
        XmlDialogs.showError(parent, "DtError02", e.getMessage());
        images = null;
      }
      if (globalData != null) {
        super.getTable().insertPage(globalData);
      }
      try
      {
        ProcessTreeView processView = this.context.getSession().tableView;
        DocumentView documentView = this.context.getSession().dataView;
        MenuTreeNode processSelection;
        // Dialog state 0 takes the process tree from searchWithOptions; any other state uses the
        // full tree with its labels cleared.
        if (info.state == 0)
        {
          processSelection = (MenuTreeNode)processView.searchWithOptions(null, false, false, false, false, false).data;
        }
        else
        {
          processSelection = processView.getVecData();
          processSelection.clearLabels();
        }
        MenuTreeNode documentSelection = documentView == null ? null : documentView.getVecData();

        // The node for this map points at its root page, which is the base name plus .html.
        MenuTreeNode selection = new MenuTreeNode(this.process.name, this.process.id, (byte)0, false);
        selection.data = (imageFile + extension);
        try
        {
          // Errors while building the node tree are reported but do not stop the export.
          HtmlExporter.buildNodeTree(aDocument, this.process, processSelection, selection, true, images, subContext, documentSelection, info.state);
        }
        catch (ServiceException e)
        {
          XmlDialogs.showError(parent, "DtError05", StringUtils.joinWithBr(e.messages));
        }
        catch (IOException e)
        {
          Logger2.getInstance().logThrowable(e, 3);
          XmlDialogs.showError(parent, "DtError02", e.getMessage());
        }
        catch (InstantiationException e)
        {
          Logger2.getInstance().logThrowable(e, 4);
          XmlDialogs.showError(parent, "DtError00", e.getMessage());
        }
        typeNode.setStringValue(extension);
        // A dialog size of 0 or less falls back to 800 wide or 600 high.
        int dialogWidth = StringUtils.toInt(root.getChildValue("M3Width01"));
        if (dialogWidth <= 0) {
          dialogWidth = 800;
        }
        int dialogHeight = StringUtils.toInt(root.getChildValue("M3Heigh02"));
        if (dialogHeight <= 0) {
          dialogHeight = 600;
        }
        ProcessDocumentWriter.resolveExportPaths(root);

        // The next file chooser opens in the export directory. A bare file name has no parent and
        // leaves the last directory as it was.
        String dialogPath = new File(imageFile).getParent();
        if (dialogPath != null) {
          DirectoryChooser.setLastDirectory(dialogPath);
        }
        HtmlExporter exporter = new HtmlExporter(this.context, true);
        exporter.exportTree = selection;
        ExportWorker task = exporter;
        task.totalSteps = 0;
        task.validate(task.exportTree, new java.util.ArrayList(), false, 0);
        localSettings.setSelectedIndex(this.process.id);
        localSettings.readSettings(root);
        // When bit 0x2 of status code 5 is set, the settings are stored as record 66 with kind 2
        // and the extension read before the dialog. Only afterwards is the extension switched to
        // .html for the export run.
        if ((subContext.getStatusCode(5) & 0x2) != 0)
        {
          localSettings.setKind((byte)2);
          localSettings.setExtension(appletName);
          subContext.replaceRecord(66, localSettings);
        }
        localSettings.removeUnselectedOptions(subContext.getFilter());
        localSettings.setExtension(extension);
        try
        {
          // A logo path that cannot be resolved is cleared and reported, and the export continues
          // without it.
          localSettings.setLogoPath(subContext.getSelection());
        }
        catch (IOException e)
        {
          localSettings.setLogoPath((String)null);
          Logger2.getInstance().logThrowable(e, 2);
          XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
        }
        exporter.prepare(info, localSettings, image, new BufferedImage(dialogWidth, dialogHeight, 5));

        exporter.rootNode = processSelection;
        exporter.pageNodes = documentSelection;
        exporter.start();

        // The root page is remembered as the map's export path once the exporter has started.
        this.process.exportPath = (imageFile + extension);
      }
      catch (ServiceException e)
      {
        XmlDialogs.showError(parent, "DtError00", StringUtils.joinWithBr(e.messages));
      }
      catch (IOException e)
      {
        XmlDialogs.showError(parent, "DtError02", e.getMessage());
      }
    }
    root.destroy();
  }

  protected final ItemRegistry createItemRegistry()
  {
    return ItemRegistry.getSecondary();
  }

  /**
   * Rebuilds the table from the definition: first the summary sheet from saver, then a multiline
   * text document whose edits pass a TextRejectHandler, then the title. An InstantiationException
   * is shown and an IOException only logged; the table setup continues in both cases. Dirty is
   * cleared last, so loading does not count as an edit.
   */
  private void initTree()
  {
    try
    {
      super.setSheet(this.saver.buildSummaryDocument(this.process, this.context, true));
    }
    catch (InstantiationException e)
    {
      Logger2.getInstance().logThrowable(e, 4);
      XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
    }
    catch (IOException e)
    {
      Logger2.getInstance().logThrowable(e, 6);
    }
    FormattedDocument document = new FormattedDocument(String.class, 100);
    document.multiline = true;
    document.valueListener = new TextRejectHandler(new UnsupportedDecoratorDialog(super.getTable().view));
    super.getTable().setDocument(document);
    updateTitle();
    super.setDirty(false);
  }

  /**
   * A shape below row 1 can always be deleted here; the base decides for every other element.
   */
  protected final boolean canDeleteNode(StyledComponent aShape)
  {
    if ((isShared(aShape)) || (super.canDeleteNode(aShape))) {
      return true;
    }
    return false;
  }

  /**
   * A shape below row 1 goes through deleteShape, which asks first when arrows are attached; other
   * elements use the base deletion.
   */
  protected final void deleteNode(StyledComponent aShape)
  {
    if (isShared(aShape)) {
      deleteShape((ImageShape)aShape, true);
    } else {
      super.deleteNode(aShape);
    }
  }

  protected final boolean canEditColor(StyledComponent aShape)
  {
    if ((isShared(aShape)) || (super.canEditColor(aShape))) {
      return true;
    }
    return false;
  }

  /**
   * Sets a shape's fill and stores it as RGB in its item's maxWidth, the same field copyStyle
   * writes. A null color picks the fill new shapes get. The shape's userData must be a DataItem.
   */
  private static void setNodeColor(StyledComponent aShape, Color aColor)
  {
    if (aShape != null)
    {
      Color color = aColor == null ? new Color(84, 155, 236) : aColor;
      aShape.setForeground(color);
      ((DataItem)aShape.userData).setMaxWidth(color.getRGB());
    }
  }

  /**
   * For a shape below row 1, a color chooser opens on the current fill; cancelling or picking the
   * same color changes nothing. Returns whether this code or the base handled the shape.
   */
  protected final boolean editColor(StyledComponent aShape)
  {
    boolean result = isShared(aShape);
    if (result)
    {
      Color oldColor = aShape.foreground;
      Color color = HelpEventListener.pickColor(this.context.getProject(), oldColor, "KrColor01", null);
      if ((color != null) && (!color.equals(oldColor))) {
        setNodeColor(aShape, color);
      }
    }
    else
    {
      result = super.editColor(aShape);
    }
    return result;
  }

  /**
   * True only for an ImageShape in a row below 1. The overrides in this class leave row-1 shapes
   * and other elements to the base through this test.
   */
  private boolean isShared(StyledComponent aShape)
  {
    if ((aShape instanceof ImageShape) && (super.getTable().getShapeRow((ImageShape)aShape) > 1)) {
      return true;
    }
    return false;
  }

  protected final boolean canEditFont(StyledComponent aShape)
  {
    if ((isShared(aShape)) || (super.canEditFont(aShape))) {
      return true;
    }
    return false;
  }

  /**
   * For a DataItem only the item's name is set; any other user data goes to the base.
   */
  protected final void setNodeText(StyledComponent aShape, String aText)
  {
    Object item = aShape.userData;
    if (item instanceof DataItem)
    {
      ((DataItem)item).setName(aText);
    }
    else
    {
      super.setNodeText(aShape, aText);
    }
  }

  /**
   * Applies text color and font to an ImageShape and mirrors them into its item. count gets the
   * color's RGB, or 0 for null or black. label stays null when text align is 0 or less and the
   * font is the table's default; otherwise it is fontToString of the font and align. A depth of -1
   * keeps the current text align.
   */
  private void styleNode(StyledComponent aShape, Color aColor, Font aFont, byte aDepth)
  {
    if ((aShape instanceof ImageShape))
    {
      DataItem item = (DataItem)aShape.userData;
      aShape.setTextColor(aColor);
      aShape.setFont(aFont);
      if (aDepth > -1) {
        ((ImageShape)aShape).setTextAlign(aDepth);
      }
      byte materialDepth = ((ImageShape)aShape).textAlign;

      item.setCount((aColor != null) && (!aColor.equals(Color.black)) ? aColor.getRGB() : 0);
      item.setLabel((materialDepth <= 0) && (aFont.equals(super.getTable().getStyle().font)) ? null : KernResources.fontToString(aFont, materialDepth));
    }
  }

  /**
   * Uses the same chooser as editColor, but the chosen color becomes the text color through
   * styleNode, keeping the font and text align.
   */
  protected final boolean editFontColor(StyledComponent aShape)
  {
    boolean result = isShared(aShape);
    if (result)
    {
      Color oldColor = aShape.foreground;
      Color color = HelpEventListener.pickColor(this.context.getProject(), oldColor, "KrColor01", null);
      if ((color != null) && (!color.equals(oldColor))) {
        styleNode(aShape, color, aShape.font, (byte)-1);
      }
    }
    else
    {
      result = super.editColor(aShape);
    }
    return result;
  }

  /**
   * The title is the Title08 text, ": ", the name with br markers turned into spaces, and "
   * (State01 text)" when released, e.g. "<Title08>: Sales plan (<State01>)".
   */
  protected final void updateTitle()
  {
    super.setTitle(super.getSession().formatName("Title08") + ": " + StringUtils.brToSpace(this.process.name) + (this.process.released ? " (" + super.getSession().formatName("State01") + ")" : ""));
    this.context.updateView();
  }

  /**
   * Dispatches menu, toolbar and popup commands by key; any key not matched here goes to the base.
   * Several add commands map to runCommand keys or go straight to the add methods. The M3 variants
   * pass shiftKey true, which re-links the selected shape instead of placing a new one.
   */
  public final void handleCommand(String aCommand)
  {
    if ("M2Save00".equals(aCommand))
    {
      if (this.editable) {
        save();
      }
    }
    else if ("_M010".equals(aCommand))
    {
      runCommand(1);
    }
    else if ("_M020".equals(aCommand))
    {
      runCommand(26);
    }
    else if ("M2ProCr00".equals(aCommand))
    {
      createProcess(true);
    }
    else if ("M2ProGr00".equals(aCommand))
    {
      createProcess(false);
    }
    else if ("_M040".equals(aCommand))
    {
      runCommand(18);
    }
    else if ("_M030".equals(aCommand))
    {
      addSearchNode(-1, null, false);
    }
    else if ("M3PrMap00".equals(aCommand))
    {
      addSearchNode(-1, null, true);
    }
    else if ("_M070".equals(aCommand))
    {
      addExtraNode();
    }
    else if ("_M080".equals(aCommand))
    {
      addManualNode(-1, null, false);
    }
    else if ("M3Manua00".equals(aCommand))
    {
      addManualNode(-1, null, true);
    }
    else if ("_M090".equals(aCommand))
    {
      addDocumentNode(-1, null, false);
    }
    else if ("M3Docum02".equals(aCommand))
    {
      addDocumentNode(-1, null, true);
    }
    else if ("_M011".equals(aCommand))
    {
      runCommand(2);
    }
    else if ("M1Dele00".equals(aCommand))
    {
      // Delete acts only on a shape below row 1, asking first when arrows are attached.
      StyledComponent element = super.getTable().controller.selected;
      if (isShared(element)) {
        deleteShape((ImageShape)element, true);
      }
    }
    else if ("_M041".equals(aCommand))
    {
      runCommand(4);
    }
    else if ("_M062".equals(aCommand))
    {
      StyledComponent element = super.getTable().controller.selected;
      if ((element instanceof Relationship)) {
        removeRelation((Relationship)element, true);
      }
    }
    else if ("M2Proce16".equals(aCommand))
    {
      // Re-links the selected shape. Its item's width, which holds the linked record id,
      // preselects the node in the tree dialog.
      StyledComponent element = super.getTable().controller.selected;
      if (isShared(element))
      {
        DataItem item = (DataItem)element.userData;
        addProcessNode(item.width, null, (byte)0, true);
      }
    }
    else if ("M3Heigh03".equals(aCommand))
    {
      runCommand(9);
    }
    else if ("M2PrMap01".equals(aCommand))
    {
      if (this.editable) {
        super.setIndex(1);
      }
    }
    else if ("M3Text00".equals(aCommand))
    {
      // Edits a shape's name with its translations in the text dialog; typed newlines become br
      // markers. When the item has no stored text color (count 0), the shape's text turns black.
      StyledComponent element = super.getTable().controller.selected;
      Object item = element == null ? null : element.userData;
      if ((item instanceof DataItem))
      {
        DataItem data = (DataItem)item;
        ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaText.xml");
        root.setKey(aCommand);
        root.setChildAttribute("_T002", PropertyKey.label, "DlCycle01");
        ComponentNode field = root.findByKey("_T005");
        ComponentNode selector = root.findByKey("_T004");
        String inputTemplate = StringUtils.toStringOrEmpty(data.name);
        field.setStringValue(inputTemplate);
        SelectionUpdater.applySelection(selector, data.translations, inputTemplate, super.getSession().getLanguage2(), super.getSession());
        if (root.handleEvent(this.context.getProject(), null) == 1)
        {
          String inputValue = SelectionUpdater.renameEntry(selector, data.translations, StringUtils.newlinesToBr(StringUtils.toTrimmedString(field.getValue())));
          data.setName(inputValue);
          if (data.count == 0) {
            element.setTextColor(Color.black);
          }
          element.setText(inputValue);
        }
        root.destroy();
      }
    }
    else if ("DbRelea00".equals(aCommand))
    {
      // Toggles the released state, then refreshes the title and the release menu text.
      this.process.setReleased(!this.process.released);
      updateTitle();
      updateMenus();
    }
    else if ("M2Windo00".equals(aCommand))
    {
      // The menu item's checked state is read as the requested setting. Checked sets the left
      // table size to 1 and flag 8, unchecked sets the size to 50. M2Windo01 does the same for the
      // right side with flag 4, and updateMenus checks both items from these flags.
      boolean leftVisible = menuState.isChecked(aCommand);
      super.getTable().getStyle().setTableSize(leftVisible ? 1 : 50, 1000, super.getTable().getStyle().tableRight, 1000);
      this.process.setFlag(8, leftVisible);
      super.getTable().refresh();
    }
    else if ("M2Windo01".equals(aCommand))
    {
      boolean rightVisible = menuState.isChecked(aCommand);
      super.getTable().getStyle().setTableSize(super.getTable().getStyle().tableLeft, 1000, rightVisible ? 1 : 50, 1000);
      this.process.setFlag(4, rightVisible);
      super.getTable().refresh();
    }
    else if ("M2ViewM00".equals(aCommand))
    {
      // For the view toggles, a checked item means hidden. Row 1, and row 2 in the new layout, is
      // shown when unchecked, and flag 512 records it. In a read-only frame, the definition's
      // changed mark is cleared.
      boolean lines = !menuState.isChecked(aCommand);
      super.getTable().setRowVisible(1, lines);
      if (super.isNewLayout()) {
        super.getTable().setRowVisible(2, lines);
      }
      super.getTable().refresh();
      this.process.setFlag(512, lines);
      if (!this.editable) {
        this.process.changed = false;
      }
    }
    else if ("M2ViewM01".equals(aCommand))
    {
      // Column 1 is shown or hidden the same way, recorded in flag 1024.
      boolean lines = !menuState.isChecked(aCommand);
      super.getTable().setColumnVisible(1, lines);
      if (!this.editable) {
        this.process.changed = false;
      }
      this.process.setFlag(1024, lines);
    }
    else if ("M2ViewM02".equals(aCommand))
    {
      // Grid lines are shown or hidden the same way, recorded in flag 64.
      boolean area = !menuState.isChecked(aCommand);
      ReportStyle style = super.getTable().getStyle();
      style.gridVisible = area;
      super.getTable().refresh();
      this.process.setFlag(64, area);
      if (!this.editable) {
        this.process.changed = false;
      }
    }
    else if ("DbShow00".equals(aCommand))
    {
      // Opens the record linked to the selected shape, as a single click would.
      StyledComponent element = super.getTable().controller.selected;
      if ((element instanceof ImageShape)) {
        handleShapeAction((ImageShape)element, false);
      }
    }
    else if ((aCommand != null) && (aCommand.startsWith("Open")))
    {
      // Open<id> commands come from the items appendTreeItems adds to a group shape's popup; the
      // id is the text after the first four characters.
      openProcess(StringUtils.toInt((Object)aCommand.substring(4)), true);
    }
    else if ((aCommand != null) && (aCommand.startsWith("_PM0")))
    {
      // Shape-style items _PM000 to _PM030 carry the style as digits after _PM0. _PM005 gives
      // "05", so 5 - 1 = 4, which applyElementStyle turns into the item's align. setPopupItems
      // then checks _PM005 again, since 4 + 1 = 5.
      StyledComponent element = super.getTable().controller.selected;
      Object item = element == null ? null : element.userData;
      if ((item instanceof DataItem))
      {
        DataItem oldData = (DataItem)item;
        oldData.setAlign(ProcessDocumentWriter.applyElementStyle((ImageShape)element, oldData, (byte)(StringUtils.toInt((Object)aCommand.substring(4)) - 1), super.getDisplayOptions()));
        setPopupItems(element, true);
        super.getTable().refresh();
      }
    }
    else if ("MpInfo04".equals(aCommand))
    {
      // Previews the selected shape in the area-shape dialog. A model copy at scale 1 is laid out
      // in a box the size the shape shows now; bounds of 40 x 20 at scales 1.5 and 1 give 60 x 20.
      StyledComponent element = super.getTable().controller.selected;
      if (isShared(element))
      {
        ImageShape oldShape = (ImageShape)element;
        ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaAreaShape.xml");
        ImageShape shape = (ImageShape)element.getModel();
        shape.setScaleX2(1.0D);
        shape.setScaleY2(1.0D);
        shape.rebuild();
        Rectangle bounds = oldShape.bounds;
        shape.layoutHandles(new Rectangle((int)(bounds.width * oldShape.scaleX), (int)(bounds.height * oldShape.scaleY)), null, null, 1, 1);
        root.setChildValue("_AS100", shape);
        super.runExportDialog(root);
      }
    }
    else if ("M3Hyper00".equals(aCommand))
    {
      StyledComponent element = super.getTable().controller.selected;
      // The link dialog opens only for an ImageShape whose row is greater than getFixedColumns.
      if (((element instanceof ImageShape)) && (super.getTable().getShapeRow((ImageShape)element) > super.getTable().table.getFixedColumns())) {
        super.runExportDialog(XmlDialogs.loadFromPath("kern/resources/diaHyper.xml"));
      }
    }
    else if ("M2Width00".equals(aCommand))
    {
      showColumnWidthDialog(true);
    }
    else if ("M2ExpHt00".equals(aCommand))
    {
      // Exports this frame's own table.
      exportHtml(super.getTable(), null);
    }
    else
    {
      super.handleCommand(aCommand);
    }
  }

  /**
   * Appends columns until the table has as many data columns as the largest position any of the
   * area's items records in minWidth. With 3 data columns and an item at position 5, two columns
   * are added. Sections that are not areas are ignored.
   */
  protected final void ensureRows(AbstractElement aSection)
  {
    if ((aSection instanceof AreaElement))
    {
      AreaElement area = (AreaElement)aSection;
      int rowCount = super.getTable().table.getFixedColumns();
      for (int i = 0; i < area.getShapeCount(); i++)
      {
        DataItem item = area.shapes[i];
        int maxCycle = item.minWidth;
        // The start is taken once before the loop. Each insertAt(columnCount + 1) is clamped to
        // the end, so it appends one column.
        for (int j = super.getTable().getColumnCount() - rowCount; j < maxCycle; j++) {
          insertAt(super.getTable().getColumnCount() + 1);
        }
      }
    }
  }

  /**
   * For each map link whose two ends equal items in the registry's areas, a copy pointing at those
   * registry items is appended as a TaskNode. The area scan stops at the first entry whose owner
   * is not an AreaElement, and links with only one matched end are left out. A null registry does
   * nothing.
   */
  protected final void reorderNodes(ItemRegistry aRadars)
  {
    if (aRadars != null)
    {
      int count = 0;
      int count1 = this.process.getItemCount();
      Transition[] swap = new Transition[count1];
      for (int i = 0; i < count1; i++)
      {
        Transition source = this.process.items[i];
        boolean isInput = false;
        boolean isOutput = false;
        Transition target = null;
        AbstractElement abstractElement;
        for (int j = 0; (j < aRadars.getCount()) && ((abstractElement = aRadars.get(j).owner) instanceof AreaElement); j++)
        {
          AreaElement area = (AreaElement)abstractElement;
          for (int k = 0; k < area.getShapeCount(); k++)
          {
            DataItem item = area.shapes[k];
            if ((!isInput) && (source.fromActivity.equals(item)))
            {
              isInput = true;
              if (target == null) {
                // The link is duplicated once, on the first matched end, and both ends are then
                // set on that same copy.
                target = (Transition)source.duplicate();
              }
              target.setFromActivity(item);
            }
            if ((!isOutput) && (source.toActivity.equals(item)))
            {
              isOutput = true;
              if (target == null) {
                target = (Transition)source.duplicate();
              }
              target.setToActivity(item);
            }
            if ((isInput) && (isOutput)) {
              break;
            }
          }
          if ((isInput) && (isOutput)) {
            break;
          }
        }
        if ((isInput) && (isOutput)) {
          swap[(count++)] = target;
        }
      }
      if (count > 0)
      {
        // New entries go after the old ones: with 4 entries and 2 matched links, grow(2) runs and
        // positions 4 and 5 are set.
        int radarSize = aRadars.getCount();
        aRadars.grow(count);
        for (int i = 0; i < count; i++) {
          aRadars.set(radarSize + i, new TaskNode(null, null, swap[i], null, null, null));
        }
      }
    }
  }

  /**
   * Writes the item row through saver; an IOException is logged and shown.
   */
  protected final void writeProcess(int aHeight, boolean aWithLinks, Hashtable anAttributes, FlowLink aParent)
  {
    try
    {
      this.saver.writeItemRow(super.getTable(), this.process, aHeight, aWithLinks, anAttributes, aParent, true);
    }
    catch (IOException e)
    {
      Logger2.getInstance().logThrowable(e, 4);
      XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
    }
  }

  /**
   * Does nothing for a process map.
   */
  protected final void writeSection(FlowLink aProcess) {}

  /**
   * Puts back one registry entry. A link is added to the map and drawn between the shapes its end
   * items point to through extra. For an area entry, the area's items are re-wired to the batch's
   * links and renumbered, then its shapes are written into the area's row. A null target does
   * nothing.
   */
  protected final void insertNode(ItemRegistry aInsert, TaskNode aTarget)
  {
    AbstractElement section = aTarget == null ? null : aTarget.owner;
    Transition link = aTarget == null ? null : aTarget.second;
    if (link != null)
    {
      this.process.addItem(link);
      try
      {
        ImageShape source = (ImageShape)((DataItem)link.fromActivity).extra;
        this.saver.createFlowShape(super.getTable(), source, (ImageShape)((DataItem)link.toActivity).extra, link, true);
      }
      catch (InstantiationException e)
      {
        Logger2.getInstance().logThrowable(e, 4);
        XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
      }
      return;
    }
    if (section != null)
    {
      AreaElement oldArea = (AreaElement)this.process.getChildById(aTarget.rank);
      for (int i = 0; i < oldArea.getShapeCount(); i++)
      {
        DataItem old = oldArea.shapes[i];
        // Every link in the batch whose end equals this item is pointed at this exact instance.
        // Only after that does the item get a new negative id.
        for (int j = 0; j < aInsert.getCount(); j++)
        {
          Transition other = aInsert.get(j).second;
          if (other != null)
          {
            if (other.fromActivity.equals(old)) {
              other.setFromActivity(old);
            }
            if (other.toActivity.equals(old)) {
              other.setToActivity(old);
            }
          }
        }
        old.setId(nextId());
      }
      // The row is found from the area's record position in the definition.
      this.saver.writeProcessShapes(super.getTable(), this.saver.computeRowIndex(super.getTable(), this.process.getRecordAt((Labeled)oldArea)), this.process, oldArea);
    }
  }

  /**
   * Copies fill, spacing, font, text color, scales, text align and shape type from an ImageShape
   * onto a copy below row 1. The same values go into the copy's item fields (maxWidth, span,
   * label, step, ratio, offset, count), as setNodeColor, styleNode and attach store them. Returns
   * whether it copied; otherwise nothing changes.
   */
  protected final boolean copyStyle(StyledComponent anOriginal, StyledComponent aCopy)
  {
    boolean copied = ((anOriginal instanceof ImageShape)) && (isShared(aCopy));
    if (copied)
    {
      ImageShape original = (ImageShape)anOriginal;
      ImageShape copy = (ImageShape)aCopy;

      byte cycleType = original.shapeType;
      byte depth = original.textAlign;
      Color textColor = original.textColor;
      Color color = original.foreground;
      double zoomX = original.scaleX;
      double zoomY = original.scaleY;
      Font font = original.font;
      int columnSpacing = original.xSpan;
      int rowSpacing = original.ySpan;

      copy.setForeground(color);
      copy.setXSpan(columnSpacing);
      copy.setFont(font);
      copy.setTextColor(textColor);
      copy.setYSpan(rowSpacing);
      copy.setScaleX2(zoomX);
      copy.setScaleY2(zoomY);
      copy.setTextAlign(depth);
      copy.setShapeType(cycleType);

      DataItem data = (DataItem)aCopy.userData;
      data.setAlign(ProcessDocumentWriter.applyElementStyle(copy, data, cycleType, super.getDisplayOptions()));
      data.setMaxWidth(color.getRGB());
      data.setSpan(columnSpacing);
      data.setLabel((depth <= 0) && (font.equals(super.getTable().getStyle().font)) ? null : KernResources.fontToString(font, depth));
      data.setStep(rowSpacing);
      data.setRatio(zoomX);
      data.setOffset(zoomY);
      data.setCount(textColor == null ? 0 : textColor.getRGB());
    }
    return copied;
  }

  /**
   * Replaces the definition and the base record with a loaded GridSection; null or any other
   * object leaves both as they were.
   */
  private void setProcess(Object anObject)
  {
    if ((anObject instanceof GridSection))
    {
      this.process = ((GridSection)anObject);
      this.record = this.process;
    }
  }

  /**
   * Updates the 31 shape-style items _PM000 to _PM030. Item i is checked when i equals the
   * selected item's align + 1. Items are enabled and visible only when the frame is editable and a
   * DataItem is selected. With aFree, the item matching the current style is left untouched. For
   * example, align 4 checks _PM005; with no item selected, localCycle is -1 and all items are
   * unchecked and hidden.
   */
  private void setPopupItems(StyledComponent aFigure, boolean aFree)
  {
    Object item = aFigure == null ? null : aFigure.userData;
    int localCycle = (item instanceof DataItem) ? ((DataItem)item).align + 1 : -1;
    for (int i = 0; i < 31; i++) {
      if ((!aFree) || (i != localCycle))
      {
        // Keys always have two digits, so 7 gives _PM007 and 12 gives _PM012.
        String key = "_PM0" + (i < 10 ? "0" + i : String.valueOf(i));
        popupMenuState.setState(key, i == localCycle);
        popupMenuState.setEnabledAndVisible(key, (this.editable) && (localCycle != -1));
      }
    }
  }

  /**
   * Applies a confirmed dialog to the table and the selected shape; which settings apply depends
   * on which keys the dialog contains. A null or invalid dialog is ignored. Column widths are
   * applied before the base's own values, and the shape settings after.
   */
  public final void attach(ComponentNode aParent)
  {
    if ((aParent == null) || (!aParent.allValid())) {
      return;
    }
    ComponentNode node = aParent.findByKey("M2Invol00");
    if ((node != null) && (aParent.findByKey("M3Width00") != null))
    {
      // For the column width dialog, each chosen column number is matched by reference against the
      // offered list, and that table column gets the entered scale. With one header column, the
      // third entry sets table column 4.
      List columns = (List)node.getValue();
      List otherColumns = (List)node.getVecData();
      double width = StringUtils.toDouble(aParent.findByKey("M3Width00").getValue());
      if ((otherColumns != null) && (columns != null) && (width > 0.0D))
      {
        // Refreshing is held back during the batch and done once at the end.
        super.getTable().autoRefresh = false;

        int column = -1;
        int columnCount1 = columns.size();
        int columnCount2 = otherColumns.size();
        int documentOffset = super.getTable().table.getFixedColumns();
        for (int i = 0; i < columnCount1; i++)
        {
          for (int j = 0; j < columnCount2; j++) {
            if (otherColumns.get(j) == columns.get(i))
            {
              column = j;
              break;
            }
          }
          super.getTable().selectCell(super.getTable().getSelectedRow(), documentOffset + column + 1);
          super.getTable().setColumnScale(documentOffset + column + 1, width);
        }
        super.getTable().refresh();
        super.getTable().autoRefresh = true;
      }
    }
    super.attach(aParent);
    StyledComponent selection = super.getTable().controller.selected;

    // Font and text color go to the selected shape when the dialog has M3Font02 but no _FC001.
    if ((aParent.findByKey("M3Font02") != null) && (aParent.findByKey("_FC001") == null) && ((selection instanceof ImageShape)))
    {
      Font font = DiagramBase.fontFromSettings(aParent);
      styleNode(selection, (Color)aParent.getChildValue("DlColor03"), font, (byte)-1);
      super.getTable().refresh();
    }
    // The fill color goes to the selected shape. With no shape selected, it goes to the first
    // shape in every cell below the fixed rows and right of the fixed columns; here the loop
    // variable column counts rows and row counts columns.
    node = aParent.findByKey("M3Color05");
    if (node != null)
    {
      Color color = (Color)node.getValue();
      if ((selection instanceof ImageShape))
      {
        setNodeColor(selection, color);
      }
      else
      {
        super.getTable().autoRefresh = false;
        for (int column = super.getTable().table.getFixedRows() + 1; column <= super.getTable().getRowCount(); column++) {
          for (int row = super.getTable().table.getFixedColumns() + 1; row <= super.getTable().getColumnCount(); row++)
          {
            TextCell cellItem = super.getTable().findCell(column, row);
            if ((cellItem != null) && (cellItem.getChildCount() > 0)) {
              setNodeColor(cellItem.getChild(0), color);
            }
          }
        }
        super.getTable().autoRefresh = true;
      }
      super.getTable().refresh();
    }
    node = aParent.findByKey("DlShaTy00");
    if ((node != null) && (selection != null))
    {
      // For the shape type, the chosen key, read as a byte, is applied through applyElementStyle
      // and stored as the item's align.
      DataItem item = (DataItem)selection.userData;
      Object type = node.getValue();
      if ((type instanceof NamedKey))
      {
        item.setAlign(ProcessDocumentWriter.applyElementStyle((ImageShape)selection, item, StringUtils.toByte((Object)((NamedKey)type).getKey()), super.getDisplayOptions()));
        super.getTable().refresh();
      }
    }
    node = aParent.findByKey("DlULine00");
    if ((node != null) && (selection != null))
    {
      // Sets the text align from DlULine00, keeping the current color and font.
      styleNode(selection, selection.textColor, selection.font, StringUtils.toByte(node.getValue()));
      super.getTable().refresh();
    }
    node = aParent.findByKey("_AS003");
    if ((node != null) && ((selection instanceof ImageShape)))
    {
      ImageShape oldShape = (ImageShape)selection;
      DataItem item = (DataItem)selection.userData;

      // Zoom fields are percentages, so 150 becomes a scale of 1.5. Each spacing and zoom value
      // goes to both the shape and its item.
      int rowSpacing = StringUtils.toInt(node.getChildValue("DlRowSp00"));
      oldShape.setYSpan(rowSpacing);
      item.setStep(rowSpacing);
      int columnSpacing = StringUtils.toInt(node.getChildValue("DlColSp00"));
      oldShape.setXSpan(columnSpacing);
      item.setSpan(columnSpacing);
      double zoomY = StringUtils.toDouble(node.getChildValue("DlZoom02")) / 100.0D;
      oldShape.setScaleY2(zoomY);
      item.setOffset(zoomY);
      double zoomX = StringUtils.toDouble(node.getChildValue("DlZoom03")) / 100.0D;
      oldShape.setScaleX2(zoomX);
      item.setRatio(zoomX);
      super.getTable().refresh();
    }
    node = aParent.findByKey("DlHyper00");
    if ((node != null) && ((selection instanceof ImageShape)))
    {
      // An empty link counts as none and clears both the tooltip and the caption.
      String link = StringUtils.toTrimmedString(node.getValue());
      if ((link != null) && (link.length() == 0)) {
        link = null;
      }
      selection.setTooltip(link);
      ((DataItem)selection.userData).setCaption(link);
    }
  }

  /**
   * Offers the data column numbers 1..n with the selected column preselected; with one header
   * column and table column 3 selected, that is "2". The result comes back through attach. Nothing
   * happens unless a data column is selected.
   */
  public final void showColumnWidthDialog(boolean aShow)
  {
    int row = super.getTable().getSelectedColumn();
    if ((row > super.getTable().table.getFixedColumns()) && (row <= super.getTable().getColumnCount()))
    {
      ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaColumn.xml");
      ComponentNode involved = root.findByKey("M2Invol00");
      involved.setAttribute(PropertyKey.label, "M2Colum00");
      int count = super.getTable().getColumnCount() - super.getTable().table.getFixedColumns();
      String[] rows = new String[count];
      for (int i = 0; i < count; i++) {
        rows[i] = String.valueOf(i + 1);
      }
      involved.setValueOrArray(rows);
      involved.setValueObject(new String[] { rows[row - super.getTable().table.getFixedColumns() - 1] });
      super.runExportDialog(root);
    }
  }

  /**
   * Fills a dialog from the current state before it opens, the counterpart of attach. It sets the
   * font and text color (from the selection, or the table default and black), the fill, shape
   * type, text align, the preview copy, spacing, zoom as percentages (scale 1.5 shows 150) and the
   * link.
   */
  public final void detach(ComponentNode aParent)
  {
    super.detach(aParent);
    StyledComponent selection = super.getTable().controller.selected;

    // The font fields are filled unless the dialog has M2Activ03.
    ComponentNode node = aParent.findByKey("M3Font02");
    if ((node != null) && (aParent.findByKey("M2Activ03") == null))
    {
      Font font = selection == null ? super.getTable().getStyle().font : selection.font;
      DiagramBase.saveFont(node, font);
      Color color = selection == null ? null : selection.textColor;
      aParent.setChildValue("DlColor03", color == null ? Color.black : color);
    }
    node = aParent.findByKey("M3Color05");
    if ((node != null) && (selection != null)) {
      node.setValueObject(selection.foreground);
    }
    node = aParent.findByKey("DlShaTy00");
    if ((node != null) && (selection != null))
    {
      DataItem data = (DataItem)selection.userData;
      DiagramBase.applyRule(node, data.align, true);
    }
    node = aParent.findByKey("DlULine00");
    if ((node != null) && (selection != null)) {
      node.setValueObject(ExceptionFactory.getInstance().box((int)selection.textAlign));
    }
    Object selectionCopy;
    // The preview copy takes the selected shape's form and is reset to scale 1.
    if (((node = aParent.findByKey("_AS100")) != null) && ((selection instanceof ImageShape)) && ((selectionCopy = node.getValue()) instanceof ImageShape))
    {
      ((ImageShape)selectionCopy).copyShapeFrom((ImageShape)selection);
      ((ImageShape)selectionCopy).setScaleX2(1.0D);
      ((ImageShape)selectionCopy).setScaleY2(1.0D);
    }
    if (((node = aParent.findByKey("_AS003")) != null) && ((selection instanceof ImageShape)))
    {
      ImageShape oldShape = (ImageShape)selection;
      node.setChildValue("DlRowSp00", (Object)String.valueOf(oldShape.ySpan));
      node.setChildValue("DlColSp00", (Object)String.valueOf(oldShape.xSpan));
      node.setChildValue("DlZoom02", (Object)StringUtils.formatNumber(oldShape.scaleY * 100.0D));
      node.setChildValue("DlZoom03", (Object)StringUtils.formatNumber(oldShape.scaleX * 100.0D));
    }
    // The link field shows the link that attach stored in the shape's DataItem.
    if (((node = aParent.findByKey("DlHyper00")) != null) && ((selection instanceof ImageShape)) && ((selection.userData instanceof DataItem))) {
      node.setStringValue(((DataItem)selection.userData).caption);
    }
  }

  /**
   * Creates a new process record (aDocument true) or a group record under a node chosen in the
   * process tree. It then places a shape for it in the selected cell and inserts it into the tree.
   * Nothing happens unless a data cell is selected.
   */
  private void createProcess(boolean aDocument)
  {
    if ((super.getTable().getSelectedRow() <= super.getTable().table.getFixedRows()) || (super.getTable().getSelectedColumn() <= super.getTable().table.getFixedColumns())) {
      return;
    }
    int result = 0;

    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaCreateProcess.xml");
    if (!aDocument) {
      root.setKey("M2ProGr00");
    }
    root.removeChild("DlDescr00");
    if (!aDocument) {
      root.setChildAttribute("_CP003", PropertyKey.label, "DlShort00");
    }
    ComponentNode selector = root.findByKey("_TS000");
    ComponentNode field = root.findByKey("_CP005");

    Session2 subContext = super.getSession();
    TranslationSet localization = subContext.getConnection();

    ProcessTreeView processView = this.context.getSession().tableView;
    try
    {
      selector.setValueObject(processView.getVecData());
      SelectionUpdater.applySelection(field, localization, null, subContext.getLanguage2(), subContext);
      if (root.handleEvent(this.context.getProject(), null) == 1)
      {
        MenuTreeNode parent = (MenuTreeNode)selector.getAttributeByKey(AttributeKey.select);
        // The title is stored through renameEntry with the session's translation set.
        String title = SelectionUpdater.renameEntry(field, localization, StringUtils.toTrimmedString(root.getChildValue("DlTitle00")));
        int nodeType;
        if (aDocument)
        {
          // A process is a Document2 saved as record 65, with version 1 and status 2, created now
          // by the session user. A group is a ProcessNodeRecord saved as record 63. The first
          // value from replaceRecord is the new id.
          Document2 localProcess = new Document2(-1, title, subContext.getLanguage2());
          localProcess.contentFirst = localization;
          localProcess.created = System.currentTimeMillis();
          localProcess.createUser = subContext.getUserName();
          localProcess.creator = subContext.getUserName();
          localProcess.docVersion = 1;
          localProcess.status = 2;
          localProcess.parent = parent.id;
          localProcess.parentName = parent.toString();
          result = StringUtils.toInt(subContext.replaceRecord(65, localProcess).firstValue());
          nodeType = 2;
        }
        else
        {
          ProcessNodeRecord localRecord = new ProcessNodeRecord(-1, subContext.getLanguage2(), title, null, false, false, parent.id);
          localRecord.shortTextBinaryData = localization;
          result = StringUtils.toInt(subContext.replaceRecord(63, (ProcessNodeRecord)localRecord).firstValue());
          nodeType = 1;
        }
        if (result > -1)
        {
          // Placement 1 replaces a shape already in the cell without asking. A process gets item
          // type 1 (flags 2) and a group type 2 (flags 1), as addProcessItem derives them.
          addProcessItem(title, false, result, (byte)1, aDocument ? (byte)2 : (byte)1);

          MenuTreeNode rootNode = processView.getRootNode();
          // The parent is looked up again by id and kind in the live tree. The new node's kind is
          // 2 for a process and 1 for a group, and the parent view is refreshed only while active.
          MenuTreeNode child = rootNode.findById(parent.id, new byte[] { parent.kind });
          if (child != null)
          {
            processView.insertNode(child, title, null, result, (byte)nodeType);
            processView.selectNode(child, false);
            BaseMenuItem listener = ((Observer)processView).parentView;
            if ((listener != null) && (listener.active)) {
              listener.refresh();
            }
          }
        }
      }
    }
    catch (ServiceException exception)
    {
      XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
    }
    root.destroy();
  }

  /**
   * Stores in each item of row aColumn its 1-based position among the data columns, as minWidth.
   * With one header column, a shape in table column 4 gets 3. ensureRows relies on these
   * positions, and cells without a shape are skipped.
   */
  private void renumberColumn(int aColumn)
  {
    int itemCount = super.getTable().table.getFixedColumns();
    int itemHeight = super.getTable().getColumnCount();
    for (int i = itemCount + 1; i <= itemHeight; i++)
    {
      TextCell cellItem = super.getTable().findCell(aColumn, i);
      Object item;
      if ((cellItem != null) && (cellItem.getChildCount() != 0) && ((item = cellItem.getChild(0).userData) instanceof DataItem)) {
        ((DataItem)item).setMinWidth(i - itemCount);
      }
    }
  }

  /**
   * Stores the definition: the column count (at least 1), the data column widths up to the last
   * one whose scale is not about 1.0, and the session language, then replaceRecord 13. A positive
   * returned id replaces the current one. On success the list view is told and the change marks
   * are reset; on a ServiceException an error is shown and false is returned.
   */
  private boolean save()
  {
    boolean success = true;
    this.context.showWaitStatus(this, Resources.getString("KpInfoS01"));
    int firstColumn = super.getTable().table.getFixedColumns();
    this.process.setColumnCount(Math.max(1, super.getTable().getColumnCount() - firstColumn));
    int oldRows = 0;
    // The scan runs from the right. With scales 1, 1.5, 1, 1, the last non-default column is data
    // column 2, so two sizes are kept and the trailing defaults are dropped.
    for (int i = super.getTable().getColumnCount(); i > firstColumn; i--) {
      if (!StringUtils.isNearlyEqual(super.getTable().getColumn(i).scale, 1.0D))
      {
        oldRows = i - firstColumn;
        break;
      }
    }
    this.process.resizeColumnSizes(oldRows);
    for (int i = 0; i < oldRows; i++) {
      this.process.setColumnSize(i, super.getTable().getColumn(i + firstColumn + 1).scale);
    }
    try
    {
      this.process.language = super.getSession().getLanguage2();
      int id = StringUtils.toInt(super.getSession().replaceRecord(13, this.process).firstValue());
      if (id > 0) {
        this.process.id = id;
      }
      this.context.getSession().listView.onNodeChanged(this.process, 0);
      this.context.setStatus(this, "");
      XmlDialogs.showInformation(this.context.getProject(), "M2Save00", Resources.getString("DlSaveP01"));
    }
    catch (ServiceException exception)
    {
      this.context.setStatus(this, "");
      XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
      success = false;
    }
    if (success) {
      this.process.resetChanged();
    }
    return success;
  }

  /**
   * Sets enable, text and check states in aRegistry from the current selection, both for the main
   * menus and for each popup from createDetail. An empty data cell enables the add commands. The
   * commands for one kind of shape need an item of that type selected.
   */
  private void updateMenuItems(ComponentRegistry aRegistry)
  {
    if (super.getTable() != null)
    {
      boolean editable = this.editable;
      boolean releasable = (super.getSession().getStatusCode(0) & 0x2) != 0;
      // rowSelected is true when the selected column is a data column. columnSelected is true when
      // no shape below row 1 is selected and the selected row is below the fixed rows.
      boolean rowSelected = super.getTable().getSelectedColumn() > super.getTable().table.getFixedColumns();
      StyledComponent selection = super.getTable().controller.selected;
      boolean shared = isShared(selection);
      boolean columnSelected = (!shared) && (super.getTable().getSelectedRow() > super.getTable().table.getFixedRows());
      Object item = shared ? selection.userData : null;

      // Item types as the add methods set them: 0 from addExtraNode, 1 and 2 from addProcessItem,
      // 3 from addSearchNode, 4 from addManualNode, 5 from addDocumentNode. The value is -1 when
      // no such shape is selected.
      byte cycleType = (item instanceof DataItem) ? ((DataItem)item).type : (byte)-1;
      boolean newLayouts = (super.getSession().containsUser("2.6.2")) && ("2.6.2".compareTo(super.getSession().getVersion()) <= 0);

      boolean processSelected = (cycleType == 1) || (cycleType == 2);
      boolean mapSelected = cycleType == 3;
      boolean manualSelected = cycleType == 4;
      boolean extraSelected = cycleType == 0;
      boolean documentSelected = (newLayouts) && (cycleType == 5);
      boolean relationSelected = selection instanceof Relationship;
      // Connection commands need an editable frame, column 1 resizable (updateMenus treats not
      // resizable as hidden) and a shape in row 1.
      boolean addInput = (editable) && (super.getTable().getColumn(1).resizable) && ((selection instanceof ImageShape)) && (super.getTable().getShapeRow((ImageShape)selection) == 1);

      int column = super.getElementIndex(super.getTable().getSelectedRow());

      aRegistry.setEnabled2("M2Colum00", editable);
      aRegistry.setEnabled2("_M010", editable);
      aRegistry.setEnabled2("M2Width00", (editable) && (rowSelected));
      aRegistry.setEnabled2("_M011", (editable) && (rowSelected));

      aRegistry.setEnabled2("M2Proce14", (editable) && ((processSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.setEnabled2("_M020", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M2ProCr00", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M2ProGr00", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M2Proce16", (editable) && (processSelected));
      aRegistry.setEnabled2("_M022", (editable) && (processSelected));
      aRegistry.setEnabled2("_M025", (editable) && (processSelected));
      aRegistry.setEnabled2("M3Text00", (editable) && (processSelected));
      aRegistry.setEnabled2("_M027", (editable) && (processSelected));

      aRegistry.setEnabled2("M2PrMap00", (editable) && ((mapSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.setEnabled2("_M030", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M3PrMap00", (editable) && (mapSelected));
      aRegistry.setEnabled2("_M032", (editable) && (mapSelected));
      aRegistry.setEnabled2("_M034", (editable) && (mapSelected));
      aRegistry.setEnabled2("_M036", (editable) && (mapSelected));
      aRegistry.setEnabled2("_M037", (editable) && (mapSelected));

      aRegistry.setEnabled2("M2Extra00", (editable) && ((extraSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.setEnabled2("_M070", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("_M072", (editable) && (extraSelected));
      aRegistry.setEnabled2("_M074", (editable) && (extraSelected));
      aRegistry.setEnabled2("_M076", (editable) && (extraSelected));
      aRegistry.setEnabled2("_M077", (editable) && (extraSelected));
      aRegistry.setEnabled2("M3Hyper00", (newLayouts) && (editable) && (extraSelected));

      aRegistry.setEnabled2("M2Manua01", (editable) && ((manualSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.setEnabled2("_M080", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M3Manua00", (editable) && (manualSelected));
      aRegistry.setEnabled2("_M082", (editable) && (manualSelected));
      aRegistry.setEnabled2("_M084", (editable) && (manualSelected));
      aRegistry.setEnabled2("_M086", (editable) && (manualSelected));
      aRegistry.setEnabled2("_M087", (editable) && (manualSelected));

      aRegistry.setEnabled2("M2View12", (newLayouts) && (editable) && ((documentSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.setEnabled2("_M090", (newLayouts) && (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.setEnabled2("M3Docum02", (editable) && (documentSelected));
      aRegistry.setEnabled2("_M092", (editable) && (documentSelected));
      aRegistry.setEnabled2("_M094", (editable) && (documentSelected));
      aRegistry.setEnabled2("_M096", (editable) && (documentSelected));
      aRegistry.setEnabled2("_M097", (editable) && (documentSelected));

      aRegistry.setEnabled2("M2Area00", editable);
      aRegistry.setEnabled2("_M040", editable);
      aRegistry.setEnabled2("_Text", (editable) && (columnSelected));
      aRegistry.setEnabled2("_M041", (editable) && (columnSelected));
      aRegistry.setEnabled2("_T011", (editable) && (columnSelected));
      aRegistry.setEnabled2("M3Heigh03", (editable) && (columnSelected));
      aRegistry.setEnabled2("MpFont00", (editable) && (columnSelected));

      // Region change and rename need a selected row whose element index has a flow link in a
      // definition with parts.
      boolean columnOk = (columnSelected) && (this.process.partCount() > 0) && (this.process.getFlowLink(column) != null);

      aRegistry.setEnabled2("M2Regio00", editable);
      aRegistry.setEnabled2("_popadd", editable);
      aRegistry.setEnabled2("_popchange", (editable) && (columnOk));
      aRegistry.setEnabled2("_popname", (editable) && (columnOk));
      aRegistry.setEnabled2("_popdel", (editable) && (this.process.partCount() > 0));

      aRegistry.setEnabled2("M2Contr00", (editable) || (relationSelected));
      aRegistry.setEnabled2("M3Marks03", editable);
      aRegistry.setSelected4("M3Marks03", super.isTableMode());
      aRegistry.setEnabled2("MpColor00", (editable) && (relationSelected));
      aRegistry.setEnabled2("M3Width06", (editable) && (relationSelected));
      aRegistry.setEnabled2("MpInfo02", (editable) && (relationSelected));
      aRegistry.setEnabled2("MpLineD01", (editable) && (relationSelected));
      aRegistry.setEnabled2("_M061", (editable) && (relationSelected));
      aRegistry.setEnabled2("M3Info02", relationSelected);
      aRegistry.setText2("M3Info02", Resources.getString(editable ? "M3Info02" : "DlCrite00"));
      aRegistry.setEnabled2("_M062", (editable) && (relationSelected));
      aRegistry.setEnabled2("M2Conne00", addInput);
      aRegistry.setEnabled2("M3Posit01", addInput);
      aRegistry.setEnabled2("M3Type00", addInput);

      // These connection items are hidden as well as disabled when they do not apply.
      aRegistry.setEnabledAndVisible("M3Conne02", addInput);
      aRegistry.setEnabledAndVisible("M3Conne03", addInput);
      aRegistry.setEnabledAndVisible("M3Conne04", addInput);
      aRegistry.setEnabledAndVisible("M3Conne05", addInput);

      aRegistry.setEnabled2("M2PrMap01", editable);
      // Release needs bit 0x2 of status code 0, and its text names the opposite of the current
      // state.
      aRegistry.setEnabled2("DbRelea00", releasable);
      aRegistry.setText2("DbRelea00", Resources.getString(this.process.released ? "M2Relea00" : "DbRelea00"));

      aRegistry.setEnabled2("M2Mode04", releasable);
      if (releasable) {
        aRegistry.setText2("M2Mode04", Resources.getString(editable ? "M2Mode05" : "M2Mode04"));
      }
      popupMenuState.setEnabled2("_PM109", editable);
      setPopupItems(selection, false);
    }
  }

  /**
   * Refreshes the main menus after the base: item states, undo availability, the window and view
   * checks from flags 8 and 4 and the table's visibility, then the M2Activ item and the popup
   * state.
   */
  public final void updateMenus()
  {
    super.updateMenus();
    if (super.getTable() != null)
    {
      updateMenuItems(menuState);
      menuState.setEnabled2("M1Undo00", menuState.countVisibleItems("M1Undo00") > 0);
      menuState.setSelected4("M2Windo00", this.process.hasFlag(8, -1));
      menuState.setSelected4("M2Windo01", this.process.hasFlag(4, -1));

      menuState.setSelected4("M2ViewM00", !super.getTable().getRow(1).resizable);
      menuState.setSelected4("M2ViewM01", !super.getTable().getColumn(1).resizable);
      menuState.setSelected4("M2ViewM02", !super.getTable().getStyle().gridVisible);
      // M2Activ00 and M1Manag00 are off in a read-only frame when noInsertDialogs is set.
      // Otherwise they need no unsaved changes and an idle context. The text key then depends on
      // noInsertDialogs and on whether the selection table is visible.
      boolean isOwned = this.context.focusTemplateBar().noInsertDialogs;
      boolean isActiveOrLocal;
      if ((isOwned) && (!this.editable)) {
        isActiveOrLocal = false;
      } else {
        isActiveOrLocal = (!super.isModified()) && (!this.context.isBusy());
      }
      menuState.setEnabled2("M2Activ00", isActiveOrLocal);
      menuState.setEnabled2("M1Manag00", isActiveOrLocal);
      if (isActiveOrLocal)
      {
        boolean visible = this.context.getSelectionTable().isVisible();
        String key;
        if (isOwned) {
          key = visible ? "M2Activ01" : "M2Activ00";
        } else {
          key = visible ? "M2Activ05" : "M2Activ04";
        }
        menuState.setText2("M2Activ00", Resources.getString(key));
      }
      // The two export items are disabled after updateExportMenu, so its settings cannot turn them
      // back on.
      super.updateExportMenu();
      menuState.setEnabled2("_EM002", false);
      menuState.setEnabled2("M2Trans00", false);
      super.applyMenuState(popupMenuState, false);
    }
  }

  /**
   * Drags that start in a navigator tree go to that tree's drag handling; other sources are
   * ignored.
   */
  public final void mouseDragged(MouseEvent event)
  {
    Object source = event == null ? null : event.getSource();
    if ((source instanceof AutoscrollTree))
    {
      AutoscrollTree tree = (AutoscrollTree)source;
      tree.handleDrag(event, true, tree);
    }
  }

  public final void mouseMoved(MouseEvent event) {}

  /**
   * Places or re-links a process or group shape. Without shiftKey, a data cell must be selected,
   * and either nodeId picks the tree node (from a drop) or, when negative, a tree dialog does.
   * With shiftKey, a shape must be selected and the dialog re-links it, preselecting nodeId. With
   * a negative nodeId, a shape already in the cell is asked about before the dialog, and
   * cancelling stops.
   */
  private void addProcessNode(int nodeId, String nodeText, byte aFlags, boolean shiftKey)
  {
    int column = super.getTable().getSelectedRow();
    if (((!shiftKey) || ((super.getTable().controller.selected instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().table.getFixedRows()) && (super.getTable().getSelectedColumn() > super.getTable().table.getFixedColumns()))))
    {
      boolean locateNode = true;
      byte defaultColor = 0;
      int id = nodeId;
      byte flags = aFlags;
      String text = nodeText;
      if ((shiftKey) || (nodeId < 0))
      {
        if (nodeId < 0)
        {
          ImageShape emptyArea = super.getTable().getShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50);
          // An empty cell gives placement 1 without a question.
          defaultColor = emptyArea == null ? 1 : askOldShapeAction(super.getTable().getConnectors((StyledComponent)emptyArea));
          if (defaultColor == 0) {
            locateNode = false;
          }
        }
        MenuTreeNode processSelection = null;
        if (locateNode) {
          try
          {
            processSelection = this.context.getSession().tableView.getVecData();
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
            locateNode = false;
          }
        }
        if (processSelection != null)
        {
          // The dialog decides the id, text and kind; closing it without a choice leaves id -1 and
          // stops.
          MenuTreeNode selectedNode = searchTree("DtPrMap00", processSelection, nodeId, null);
          id = -1;
          if (selectedNode != null)
          {
            id = selectedNode.id;
            text = selectedNode.toString();
            flags = selectedNode.kind;
          }
          if (id < 0) {
            locateNode = false;
          }
        }
      }
      // Dropped nodes skip the dialog and reach addProcessItem with placement 0, which then asks
      // about an occupied cell.
      if (locateNode) {
        addProcessItem(text, shiftKey, id, defaultColor, flags);
      }
    }
  }

  /**
   * With readjustText, the selected shape is renamed. Otherwise a shape is placed in the selected
   * cell once the placement is settled (0 asks, 1 replaces, 2 keeps arrows). Only an empty cell
   * gets a new type-1 item, added to that row's area. Nothing happens when there is no item or
   * shape at the end.
   */
  private void addProcessItem(String nodeText, boolean readjustText, int nodeId, byte newNode, byte aFlags)
  {
    int column = super.getTable().getSelectedRow();
    DataItem name = null;
    StyledComponent node = super.getTable().controller.selected;
    ImageShape nameShape;
    if ((readjustText) && ((node instanceof ImageShape)))
    {
      nameShape = (ImageShape)node;
      nameShape.setText(nodeText);
      name = (DataItem)nameShape.userData;
      name.setName(nodeText);
    }
    else
    {
      nameShape = super.getTable().getShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50);
      byte placement = newNode;
      if (newNode == 0) {
        placement = nameShape == null ? 1 : askOldShapeAction(super.getTable().getConnectors((StyledComponent)nameShape));
      }
      if (placement != 0)
      {
        // As for the other kinds, the item of the shape replaced is reused (its relations stay).
        name = nameShape == null ? null : (DataItem)nameShape.userData;
        nameShape = super.getTable().addStyledShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50, (byte)0, new Color(84, 155, 236), nodeText, placement == 2);
        if (name == null) {
          name = createDataItem(nameShape, nodeId, (byte)1);
          this.process.itemAt(super.getElementIndex(column)).addShape(name);
        }
        name.setName(nodeText);
        name.extra = nameShape;
      }
    }
    if ((name == null) || (nameShape == null)) {
      return;
    }
    // aFlags 1, a group node's kind, gives type 2; anything else gives type 1.
    name.setWidthAndType(nodeId, aFlags == 1 ? (byte)2 : (byte)1);

    boolean refresh = readjustText;
    Object item = nameShape.userData;
    byte cycle = (item instanceof DataItem) ? ((DataItem)item).type : (byte)-1;
    // The shape kind from the display options is applied when the shape's current item does not
    // already have the wanted type. A shape with no item yields -1, so it always gets the kind.
    if (aFlags == 1)
    {
      if (cycle != 2)
      {
        nameShape.setShapeType(super.getDisplayOptions().processGroupShapeFirst);
        nameShape.setDisplayMode(super.getDisplayOptions().processGroupShapeSecond);
        refresh = true;
      }
    }
    else if (cycle != 1)
    {
      nameShape.setShapeType(super.getDisplayOptions().processShapeFirst);
      nameShape.setDisplayMode(super.getDisplayOptions().processShapeSecond);
      refresh = true;
    }
    // A shape that had no item before this step triggers renumbering of its row.
    boolean unassigned = nameShape.userData == null;
    nameShape.userData = name;
    if (unassigned) {
      renumberColumn(column);
    }
    if (refresh)
    {
      super.getTable().refresh();
      updateMenus();
    }
  }

  /**
   * Creates an item with the next negative id, the shape's text, the linked record id and the
   * type. The shape's fill is stored as RGB in maxWidth, and the session's translation set is
   * attached.
   */
  private DataItem createDataItem(StyledComponent node, int documentId, byte cycle)
  {
    int id = nextId();
    DataItem name = new DataItem(id, node.text, documentId, cycle);
    name.setMaxWidth(node.foreground.getRGB());
    TranslationSet localTranslations = super.getSession().getConnection();
    name.translations = localTranslations;
    return name;
  }

  /**
   * Places a free shape (type 0, empty text) in the selected data cell. If a shape is selected,
   * askOldShapeAction decides: cancel does nothing and 2 keeps the arrows. The selected shape's
   * item is reused when there is one.
   */
  private void addExtraNode()
  {
    int column = super.getTable().getSelectedRow();
    if ((column <= super.getTable().table.getFixedRows()) || (super.getTable().getSelectedColumn() <= super.getTable().table.getFixedColumns())) {
      return;
    }
    StyledComponent node = super.getTable().controller.selected;
    ImageShape shape = (node instanceof ImageShape) ? (ImageShape)node : null;
    byte newNode = shape == null ? 0 : askOldShapeAction(super.getTable().getConnectors((StyledComponent)shape));
    if ((shape == null) || (newNode != 0))
    {
      DataItem name = shape == null ? null : (DataItem)shape.userData;
      ImageShape newShape = super.getTable().addStyledShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50, super.getDisplayOptions().simpleShapeTypeFirst, new Color(84, 155, 236), "", newNode == 2);
      newShape.setDisplayMode(super.getDisplayOptions().simpleShapeTypeSecond);
      if (name == null)
      {
        name = createDataItem(newShape, -1, (byte)0);
        this.process.itemAt(super.getElementIndex(column)).addShape(name);
      }
      newShape.userData = name;
      name.extra = newShape;
      renumberColumn(column);
      updateMenus();
    }
  }

  /**
   * Shows the tree dialog, with key xmlName, over parent. When selected is 0 or more, the node
   * with that id among kinds typeCodes is preselected. Returns the chosen node, or null on cancel,
   * on a selection that is not a node, or for a null parent.
   */
  private MenuTreeNode searchTree(String xmlName, MenuTreeNode parent, int selected, byte[] typeCodes)
  {
    MenuTreeNode result = null;
    if (parent != null)
    {
      ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
      root.setKey(xmlName);
      root.removeChild("DlDescr00");
      ComponentNode selector = root.findByKey("_TS000");
      if (selector != null)
      {
        selector.setValueObject(parent);
        if (selected > -1) {
          selector.setAttributeByKey(AttributeKey.select, parent.findById(selected, typeCodes));
        }
      }
      Object selection;
      if ((root.handleEvent(this.context.getProject(), null) == 1) && (selector != null) && ((selection = selector.getAttributeByKey(AttributeKey.select)) instanceof MenuTreeNode)) {
        result = (MenuTreeNode)selection;
      }
      root.destroy();
    }
    return result;
  }

  /**
   * Places or re-links a type-3 shape chosen from the list view's items (kind 28). A nodeId of -1
   * opens the dialog, while a dropped node brings its own id. When not re-linking, a selected
   * shape is asked about, and a cancel clears both the list and the id, so nothing happens.
   */
  private void addSearchNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().getSelectedRow();
    StyledComponent node = super.getTable().controller.selected;
    if (((!shiftKey) || ((node instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().table.getFixedRows()) && (super.getTable().getSelectedColumn() > super.getTable().table.getFixedColumns()))))
    {
      int id = nodeId;
      MenuTreeNode processSelection = null;
      boolean locateNode = true;
      if (id == -1) {
        try
        {
          processSelection = this.context.getSession().listView.getItems();
        }
        catch (ServiceException exception)
        {
          XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
          locateNode = false;
        }
      }
      StyledComponent shape = locateNode ? node : null;
      String text = nodeText;
      byte defaultColor = 0;
      if (locateNode)
      {
        if (!(shape instanceof ImageShape)) {
          shape = null;
        }
        if ((!shiftKey) && (shape != null) && ((defaultColor = askOldShapeAction(super.getTable().getConnectors(shape))) == 0)) {
          processSelection = null;
          id = -1;
        }
      }
      if (processSelection != null)
      {
        // When re-linking, the dialog preselects the shape's current linked id, which is its
        // item's width.
        int documentId = (shiftKey) && (shape != null) ? ((DataItem)shape.userData).width : -1;
        MenuTreeNode selectedNode = searchTree("DtPrMap03", processSelection, documentId, new byte[] { 28 });
        if (selectedNode != null)
        {
          id = selectedNode.id;
          text = selectedNode.toString();
        }
      }
      // id stays -1 after a cancelled dialog or a failed load, so nothing changes.
      if (id > -1)
      {
        DataItem name;
        if ((shiftKey) && (shape != null))
        {
          shape.setText(text);
          name = (DataItem)shape.userData;
          name.setName(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().addStyledShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50, super.getDisplayOptions().processMapShapeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          ((ImageShape)shape).setDisplayMode(super.getDisplayOptions().processMapShapeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)3);
            this.process.itemAt(super.getElementIndex(column)).addShape(name);
          }
          name.extra = shape;
        }
        name.setWidthAndType(id, (byte)3);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().refresh();
          updateMenus();
        }
      }
    }
  }

  /**
   * Follows the same flow as addSearchNode for manuals from the link view (kinds 31 and 37), with
   * type 4. Without a link view, a nodeId of -1 leads nowhere and nothing happens.
   */
  private void addManualNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().getSelectedRow();
    StyledComponent oldShape = super.getTable().controller.selected;
    if (((!shiftKey) || ((oldShape instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().table.getFixedRows()) && (super.getTable().getSelectedColumn() > super.getTable().table.getFixedColumns()))))
    {
      int id = nodeId;
      MenuTreeNode processSelection = null;
      boolean locateNode = true;
      if (id == -1)
      {
        ManualManager manualView = this.context.getSession().linkView;
        locateNode = manualView != null;
        if (locateNode) {
          try
          {
            processSelection = manualView.getItems();
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
            locateNode = false;
          }
        }
      }
      ImageShape shape = null;
      String text = nodeText;
      byte defaultColor = 0;
      if (locateNode)
      {
        shape = (oldShape instanceof ImageShape) ? (ImageShape)oldShape : null;
        if ((!shiftKey) && (shape != null) && ((defaultColor = askOldShapeAction(super.getTable().getConnectors((StyledComponent)shape))) == 0)) {
          processSelection = null;
          id = -1;
        }
      }
      if (processSelection != null)
      {
        int documentId = (shiftKey) && (shape != null) ? ((DataItem)shape.userData).width : -1;
        MenuTreeNode selectedNode = searchTree("DtManua01", processSelection, documentId, new byte[] { 31, 37 });
        if (selectedNode != null)
        {
          id = selectedNode.id;
          text = selectedNode.toString();
        }
      }
      if (id > -1)
      {
        DataItem name;
        if ((shiftKey) && (shape != null))
        {
          shape.setText(text);
          name = (DataItem)shape.userData;
          name.setName(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().addStyledShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50, super.getDisplayOptions().manualShapeTypeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          shape.setDisplayMode(super.getDisplayOptions().manualShapeTypeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)4);
            this.process.itemAt(super.getElementIndex(column)).addShape(name);
          }
          name.extra = shape;
        }
        name.setWidthAndType(id, (byte)4);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().refresh();
          updateMenus();
        }
      }
    }
  }

  /**
   * Follows the same flow as addProcessNode for documents from the data view, with type 5. The
   * shape asked about and renamed is the one in the target cell, not the selected one. A dropped
   * node (nodeId 0 or more) is placed without a question.
   */
  private void addDocumentNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().getSelectedRow();
    if (((!shiftKey) || ((super.getTable().controller.selected instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().table.getFixedRows()) && (super.getTable().getSelectedColumn() > super.getTable().table.getFixedColumns()))))
    {
      boolean locateNode = true;
      byte defaultColor = 0;
      int id = nodeId;
      ImageShape shape = null;
      String text = nodeText;
      if ((shiftKey) || (nodeId < 0))
      {
        if (nodeId < 0)
        {
          shape = super.getTable().getShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50);
          defaultColor = shape == null ? 1 : askOldShapeAction(super.getTable().getConnectors((StyledComponent)shape));
          if (defaultColor == 0) {
            locateNode = false;
          }
        }
        MenuTreeNode processSelection = null;
        if (locateNode) {
          try
          {
            processSelection = this.context.getSession().dataView.getVecData();
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
            locateNode = false;
          }
        }
        if (processSelection != null)
        {
          MenuTreeNode selectedNode = searchTree("DtDocum00", processSelection, nodeId, null);
          id = -1;
          if (selectedNode != null)
          {
            id = selectedNode.id;
            text = selectedNode.toString();
          }
          if (id < 0) {
            locateNode = false;
          }
        }
      }
      if (locateNode)
      {
        DataItem name;
        if ((shiftKey) && (shape != null))
        {
          shape.setText(text);
          name = (DataItem)shape.userData;
          name.setName(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().addStyledShape(column, super.getTable().getSelectedColumn(), (byte)50, (byte)50, super.getDisplayOptions().documentShapeTypeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          shape.setDisplayMode(super.getDisplayOptions().manualShapeTypeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)5);
            this.process.itemAt(super.getElementIndex(column)).addShape(name);
          }
          name.extra = shape;
        }
        name.setWidthAndType(id, (byte)5);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().refresh();
          updateMenus();
        }
      }
    }
  }

  /**
   * Asks what to do with a shape already placed in the target cell.
   * Returns 0 to cancel, 1 to replace it without relations, 2 to keep its relations.
   */
  private byte askOldShapeAction(Relationship[] relations)
  {
    byte action = 0;
    int length = relations == null ? 0 : relations.length;
    int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), length == 0 ? "DtOldSh01" : "DtOldSh00", Resources.getString(length == 0 ? "DlOldSh01" : "DlOldSh00"), length > 0);
    // Answer 2 goes ahead: 1 for a shape without arrows, 2 to keep its arrows. Answer 3 removes
    // every arrow without undo and returns 1, but only when there are arrows. With no arrows,
    // answer 3, like any other answer, returns 0.
    switch (answer)
    {
    case 2: 
      action = (byte)(length == 0 ? 1 : 2);
      break;
    case 3: 
      if (length != 0)
      {
        action = 1;
        for (int i = 0; i < length; i++) {
          removeRelation(relations[i], false);
        }
      }
      break;
    }
    return action;
  }

  /**
   * Removes a shape with its arrows and its item. When it has arrows and ask is set, answer 2 must
   * confirm. Each arrow is then removed without undo before the shape, and the row is renumbered.
   * A null shape does nothing.
   */
  private void deleteShape(ImageShape shape, boolean ask)
  {
    boolean update = shape != null;
    if (update)
    {
      Relationship[] relations = super.getTable().getConnectors((StyledComponent)shape);
      int length = relations == null ? 0 : relations.length;
      update = (length == 0) || (!ask) || (XmlDialogs.askYesNoCancel(this.context.getProject(), "DtDeleP00", Resources.getString("DlDeleP00"), false) == 2);
      if (update) {
        for (int i = 0; i < length; i++) {
          removeRelation(relations[i], false);
        }
      }
    }
    if (update)
    {
      int column = super.getTable().getShapeColumn(shape);
      AreaElement area = this.process.itemAt(super.getElementIndex(column));
      area.removeShape((DataItem)shape.userData);
      super.getTable().removeShape(shape, false);
      renumberColumn(column);
    }
  }

  /**
   * Inserts a column after position aPosition, clamped between the header columns and the end.
   * With 5 table columns and 1 header column, 8 appends column 6 and 0 inserts column 2. Row 1
   * gets the map name, styled as a heading in the new layout, where row 2 gets an empty text.
   * Every other row gets an empty cell, and all rows are renumbered.
   */
  protected final void insertAt(int aPosition)
  {
    int index = super.getTable().getColumnCount();
    index = Math.min(index, Math.max(aPosition, super.getTable().table.getFixedColumns()));
    index++;
    super.getTable().autoRefresh = false;
    super.getTable().insertColumn(index);
    super.getTable().selectCell(super.getTable().getSelectedRow(), index);

    TextCell cell = super.getTable().addText(1, index, StringUtils.toStringOrEmpty((Object)this.process.name), null);
    if (super.isNewLayout())
    {
      cell.setFont(UiTheme.fontHeading);
      cell.foregroundColor = UiTheme.colorTitleBlue;
      cell.setHorizontalAlign((byte)4);
      cell.shiftX = 15;
      super.getTable().addText(2, index, "", null);
    }
    for (int i = super.getTable().table.getFixedRows() + 1; i <= super.getTable().getRowCount(); i++) {
      super.getTable().addText(i, index, "", null);
    }
    refreshRows(null);
    super.getTable().autoRefresh = true;
    super.getTable().refresh();
  }

  /**
   * Deletes the selected data column. When it holds items, it asks for confirmation first; each
   * shape is then removed with its arrows, without further questions. The column goes next, and
   * all rows are renumbered.
   */
  protected final void deleteCurrent()
  {
    int column = super.getTable().getSelectedColumn();
    if (column <= super.getTable().table.getFixedColumns()) {
      return;
    }
    Object[] shapes = super.getTable().table.collectColumnItems(column);
    int length = shapes == null ? 0 : shapes.length;
    if ((length != 0) && (XmlDialogs.askOkCancel(this.context.getProject(), "MpColum02", Resources.getString("DlDelCo00")) != 1)) {
      return;
    }
    for (int i = 0; i < length; i++) {
      if ((shapes[i] instanceof ImageShape)) {
        deleteShape((ImageShape)shapes[i], false);
      }
    }
    super.getTable().removeColumn(column);
    refreshRows(null);
  }

  /**
   * Offers to save unsaved changes: answer 2 closes only if saving worked, 3 discards, and
   * anything else keeps the window open. A pending cell edit is committed first when the table
   * view lacks focus, and the column count is updated before the change check.
   */
  public final boolean tryClose()
  {
    boolean result = true;
    if ((this.process != null) && (super.getTable() != null))
    {
      if (!super.getTable().view.hasFocus()) {
        super.getTable().commit();
      }
      this.process.setColumnCount(Math.max(1, super.getTable().getColumnCount() - super.getTable().table.getFixedColumns()));
      if ((this.editable) && (this.process.hasChanges()))
      {
        super.commitEdits();
        int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), "DtInfo00", StringUtils.wrapText(Resources.getStringOrDefault("DlInfSa04", this.process.name)), true);
        switch (answer)
        {
        case 2: 
          result = save();
          break;
        case 3: 
          break;
        default: 
          result = false;
        }
      }
      if (result) {
        super.setModified(false);
      }
    }
    return (result) && (super.tryClose());
  }

  /**
   * Detaches this frame from all four navigator trees, then from the base, then drops its
   * references.
   */
  public final void release()
  {
    removeListeners(this.context.getSession().tableView);
    removeListeners(this.context.getSession().listView);
    removeListeners(this.context.getSession().linkView);
    removeListeners(this.context.getSession().dataView);
    super.release();
    this.process = null;
    this.pendingNode = null;
  }

  /**
   * Null views and views without a tree are skipped.
   */
  private void removeListeners(EditorView aTree)
  {
    AutoscrollTree target = aTree == null ? null : aTree.getSelection();
    if (target != null)
    {
      target.removeMotionListener((MouseMotionListener)this);
      target.removeDropTarget((TreeContextMenu)this);
    }
  }

  public final void positionChanged(int aPosition, int aHeight) {}

  protected final void refreshRows(int[] rows)
  {
    for (int i = super.getTable().table.getFixedRows() + 1; i <= super.getTable().getRowCount(); i++) {
      renumberColumn(i);
    }
  }

  protected final ComponentRegistry getToolMenu()
  {
    return menuState;
  }

  public final String getHelpId()
  {
    return "ProcessMapFrame";
  }

  /**
   * Builds menu aFormIndex: 0 tools, 1 map (with the shape items' commands set), 2 view, 3 the
   * table menu, for which menuState is cleared first. The result, or null for any other index, is
   * registered in menuState.
   */
  public final ComponentNode getChild(int aFormIndex)
  {
    ComponentNode root;
    switch (aFormIndex)
    {
    case 0: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuTools.xml");
      break;
    case 1: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMap.xml");
      setCommands(root);
      break;
    case 2: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMapView.xml");
      break;
    case 3: 
      menuState.clear();
      root = createNode(this.context);
      break;
    default: 
      root = null;
    }
    menuState.register(root);
    return root;
  }

  /** The shape items of each submenu have keys of their own and send the command their XML gives. */
  private static void setCommands(ComponentNode aMenu)
  {
    for (int i = 0; (aMenu != null) && (i < aMenu.childCount()); i++)
    {
      ComponentNode item = aMenu.getChild(i);
      String command = item == null ? null : item.getAttribute(PropertyKey.actionCommand);
      // Recursion covers the items of nested submenus as well.
      if ((command != null) && ((item.getComponent2() instanceof AbstractButton))) {
        ((AbstractButton)item.getComponent2()).setActionCommand(command);
      }
      setCommands(item);
    }
  }

  public final byte getTypeCode()
  {
    return 4;
  }

  /** The four menus of getChild: tools, map, view and the table menu. */
  public final int getState()
  {
    return 4;
  }

  /** The number of side panels (getItem). */
  public final int getCount()
  {
    if (this.editable) {
      return super.getDisplayOptions().noInsertDialogs ? 2 : 1;
    }
    return 0;
  }

  /**
   * Side panel 1 is the session header and any other index is the shared palette; read-only frames
   * have none.
   */
  public final FormControl getItem(int aFormIndex)
  {
    if (this.editable)
    {
      if (aFormIndex == 1) {
        return this.context.getSession().getFirstHeader(super.getClass().hashCode());
      }
      return processTree;
    }
    return null;
  }

  /**
   * Builds the toolbar. Each child of _PM109 has its icon loaded at 16 x 16 and its icon attribute
   * renamed with _16_16, so "shape" becomes "shape_16_16". popupMenuState is reset to this
   * toolbar.
   */
  public final ComponentNode getParentNode()
  {
    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/menus/toolProcessMap.xml");
    ComponentNode parent = root.findByKey("_PM109");
    int count = parent == null ? 0 : parent.childCount();
    for (int i = 0; i < count; i++)
    {
      ComponentNode item = parent.getChild(i);
      String name = item.getAttribute(PropertyKey.icon);
      IconLoader.loadIcon(name, 16, 16);
      item.setAttribute(PropertyKey.icon, name + "_16_16");
    }
    popupMenuState.clear();
    popupMenuState.register(root);
    bindToWindow(root);
    return root;
  }

  /**
   * The buttons and items of the map's toolbar and popup menu run their commands in this window;
   * through the application the navigator view would take commands such as M1Dele00 first.
   */
  private void bindToWindow(ComponentNode node)
  {
    Component c = node == null ? null : node.getComponent2();
    if ((c instanceof javax.swing.AbstractButton) && (!(c instanceof javax.swing.JMenu))) {
      ((javax.swing.AbstractButton)c).addActionListener(event -> handleUnknownCommand(event.getActionCommand()));
    }
    for (int i = 0; (node != null) && (i < node.childCount()); i++) {
      bindToWindow(node.getChild(i));
    }
  }

  protected final ComponentRegistry getEditMenu()
  {
    return popupMenuState;
  }

  /**
   * Handles the palette and add commands: 26 process, 13 list-view shape, 27 free shape, 17
   * manual, 29 document. createProcessTree gives the palette cells these same keys, and other keys
   * go to the base.
   */
  public final void runCommand(int aCommandKey)
  {
    if (aCommandKey == 26) {
      addProcessNode(-1, null, (byte)0, false);
    }
    else if (aCommandKey == 13) {
      addSearchNode(-1, null, false);
    }
    else if (aCommandKey == 27) {
      addExtraNode();
    }
    else if (aCommandKey == 17) {
      addManualNode(-1, null, false);
    }
    else if (aCommandKey == 29) {
      addDocumentNode(-1, null, false);
    }
    else {
      super.runCommand(aCommandKey);
    }
  }

  /**
   * Edits a selected shape below row 1 in place while no text editor is open; the shape's text and
   * its item's name change together. The text changes only while it is shorter than 100
   * characters. Non-editing frames and other targets go to the base.
   */
  public final void onKeyPressed(Dimension2 aEvent)
  {
    boolean consumed = false;
    if ((this.editable) && ((aEvent.target instanceof TableObject)))
    {
      DiagramElement shape = ((TableObject)aEvent.target).table;
      KeyEvent keyEvent = aEvent.keyEvent;
      if ((!super.getTable().textEditing) && (keyEvent != null) && (DiagramBase.isEditKey(keyEvent)) && ((shape instanceof ImageShape)))
      {
        ImageShape editShape = (ImageShape)shape;
        if (super.getTable().getShapeRow(editShape) > 1)
        {
          String oldText = shape.getText();
          char insertKey = keyEvent.getKeyChar();
          // Backspace drops the last character. Other keys with a
          // nonzero char append that char.
          boolean deleteKey = keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE;
          if ((StringUtils.getJavaAtLeast14()) && ((deleteKey) || (insertKey != 0)) && (StringUtils.toStringOrEmpty(oldText).length() < 100))
          {
            String text = StringUtils.toStringOrEmpty((Object)oldText);
            String newText = deleteKey ? text.substring(0, Math.max(0, text.length() - 1)) : text + insertKey;
            editShape.setText(newText);
            ((DataItem)editShape.userData).setName(newText);
          }
          // The key is consumed even when the text did not change. The layout is redone with
          // textEditing held true during the call.
          keyEvent.consume();
          super.getTable().textEditing = true;
          super.getTable().layoutObjects();
          super.getTable().textEditing = false;
          consumed = true;
        }
      }
    }
    if (!consumed) {
      super.onKeyPressed(aEvent);
    }
  }

  /**
   * In the new layout, first-column cells count from y above 0; otherwise only those with y above
   * getFixedColumns count.
   */
  protected final boolean isTextInputKey(Dimension2 anEvent)
  {
    KeyEvent keyEvent = anEvent == null ? null : anEvent.keyEvent;
    boolean result = false;
    if ((keyEvent != null) && (!keyEvent.isConsumed()) && ((anEvent.target instanceof TableContext)))
    {
      // header row cells right of the header columns, or first-column cells below the header
      boolean headerCell = (anEvent.y == super.getTable().table.getFixedColumns()) && (anEvent.x > super.getTable().table.getFixedRows());
      result = ((headerCell) || ((anEvent.y > (super.isNewLayout() ? 0 : super.getTable().table.getFixedColumns())) && (anEvent.x == 1))) && (DiagramBase.isEditKey(keyEvent));
    }
    return result;
  }

  /**
   * Moves an arrow between shapes below row 1 and updates its link; arrows touching row 1 go to
   * the base. If the target is the current one, or would duplicate another link (which is
   * reported), the table is only refreshed.
   */
  protected final void connectShapes(Relationship relationship, ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    if ((super.getTable().getShapeRow(source) <= 1) || (super.getTable().getShapeRow(target) <= 1))
    {
      super.connectShapes(relationship, source, target, sourcePort, targetPort);
      return;
    }
    if (matchesRelation(relationship, source, target, sourcePort, targetPort))
    {
      super.getTable().refresh();
      return;
    }
    // The link is looked up before reconnecting, from the relationship's ends and sides as they
    // are now.
    Transition oldLink = findRelationItem(relationship);
    try
    {
      boolean forward = relationship.startElement == source;
      super.getTable().reconnect(relationship.startElement, relationship.endElement, relationship.fromSide, relationship.toSide, source, target, sourcePort, targetPort);
      // If the start stayed the same, only the end and the ports change. Otherwise, unless
      // paintMode is on, acceptRelation checks the new pair, and a refused pair is reconnected
      // back to where it was.
      if (forward)
      {
        oldLink.setToActivity((DataItem)target.userData);
        oldLink.setFromPosition((int)sourcePort);
        oldLink.setToPosition(targetPort);
      }
      else
      {
        if ((!super.getDisplayOptions().paintMode) && (!super.acceptRelation(super.getTable().findConnector(source, target, sourcePort, targetPort), oldLink)))
        {
          super.getTable().reconnect(source, target, sourcePort, targetPort, relationship.startElement, relationship.endElement, relationship.fromSide, relationship.toSide);
          return;
        }
        oldLink.setFromActivity((DataItem)source.userData);
        oldLink.setToActivity((DataItem)target.userData);
        oldLink.setFromPosition((int)sourcePort);
        oldLink.setToPosition(targetPort);
      }
    }
    catch (InstantiationException e)
    {
      Logger2.getInstance().logThrowable(e, 4);
      XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
    }
  }

  /**
   * Moves a shape below row 1 to another data cell; row-1 shapes and targets in the header area
   * snap back. An occupied target is asked about. Cancel snaps back, 1 drops the old item (its
   * arrows were already removed by askOldShapeAction), and 2 hands the old shape's arrows to the
   * moved item.
   */
  protected final void dropShape(ImageShape aShape, int aTargetColumn, int aTargetRow)
  {
    if ((super.getTable().getShapeRow(aShape) == 1) || (aTargetColumn <= super.getTable().table.getFixedRows()) || (aTargetRow <= super.getTable().table.getFixedColumns()))
    {
      super.getTable().refresh();
      return;
    }
    boolean insert = true;
    TextCell oldTarget = super.getTable().findCell(aTargetColumn, aTargetRow);
    ImageShape oldShape = (oldTarget != null) && (oldTarget.getChildCount() > 0) ? oldTarget.getChild(0) : null;
    DataItem item = (DataItem)aShape.userData;
    if ((oldShape != null) && (!oldShape.equals(aShape)))
    {
      Relationship[] relations = super.getTable().getConnectors((StyledComponent)oldShape);
      byte answer = askOldShapeAction(relations);
      if (answer == 0)
      {
        super.getTable().refresh();
        insert = false;
      }
      else if (answer == 1)
      {
        this.process.itemAt(super.getElementIndex(aTargetColumn)).removeShape((DataItem)oldShape.userData);
      }
      else
      {
        DataItem old = (DataItem)oldShape.userData;
        int relationSize = relations == null ? 0 : relations.length;
        for (int j = 0; j < relationSize; j++)
        {
          Transition link = findRelationItem(relations[j]);
          boolean replaceSource = link.fromActivity == old;
          boolean replaceTarget = link.toActivity == old;
          Labeled newSource = replaceSource ? item : link.fromActivity;
          Labeled newTarget = replaceTarget ? item : link.toActivity;
          // An arrow that would then duplicate an existing link is removed along with its link
          // instead of being re-ended.
          if (this.process.findItem(newSource, newTarget, link.fromPosition, link.toPosition) != null)
          {
            super.getTable().removeConnector(relations[j]);
            this.process.removeItem(link);
          }
          else
          {
            if (replaceSource) {
              link.setFromActivity(item);
            }
            if (replaceTarget) {
              link.setToActivity(item);
            }
          }
        }
        this.process.itemAt(super.getElementIndex(aTargetColumn)).removeShape(old);
      }
    }
    if (insert)
    {
      // The item leaves its old area and joins the target's, and is attached to the shape the
      // target cell holds after moveShape. Both rows are renumbered, the second only when it
      // differs.
      int oldColumn = super.getTable().getShapeColumn(aShape);
      this.process.itemAt(super.getElementIndex(oldColumn)).removeShape(item);
      super.getTable().moveShape(aShape, aTargetColumn, aTargetRow, true);
      this.process.itemAt(super.getElementIndex(aTargetColumn)).addShape(item);
      ImageShape target = super.getTable().findCell(aTargetColumn, aTargetRow).getChild(0);
      target.userData = item;
      item.extra = target;
      renumberColumn(oldColumn);
      if (oldColumn != aTargetColumn) {
        renumberColumn(aTargetColumn);
      }
    }
  }

  /**
   * Opens what a shape's item links to, with width holding the record id. Type 4 opens a manual
   * window, 3 a record, 2 a dialog to pick a process in the group, 1 the process, and 5 a document
   * when status code 2 is positive. Row-1 shapes and shapes without an item do nothing. Returns
   * true in every case.
   */
  protected final boolean handleShapeAction(ImageShape aShape, boolean aDoubleClick)
  {
    Object item = (aShape != null) && (super.getTable().getShapeRow(aShape) != 1) ? aShape.userData : null;
    if ((item instanceof DataItem))
    {
      DataItem data = (DataItem)item;
      int documentId = data.width;
      if (data.type == 4)
      {
        try
        {
          ManualFrame.create(documentId, this.editable, true, this.context);
        }
        catch (ServiceException exception)
        {
          XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
        }
      }
      else if (data.type == 3)
      {
        this.context.openRecord(documentId, true, (this.editable) && (!aDoubleClick) ? 1 : 0, null, this);
      }
      else if (data.type == 2)
      {
        try
        {
          MenuTreeNode selectedNode = this.context.getSession().tableView.getVecData().findById(documentId, new byte[] { 1 });
          if (selectedNode == null)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlOpenP01"));
          }
          else
          {
            ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
            root.setKey("DtProCh01");
            root.removeChild("DlDescr00");
            ComponentNode selector = root.findByKey("_TS000");
            if (selector != null) {
              selector.setValueObject(selectedNode);
            }
            int result = root.handleEvent(this.context.getProject(), null);
            int nodeId = (selector != null) && (result == 1) && ((selector.getAttributeByKey(AttributeKey.select) instanceof MenuTreeNode)) ? ((MenuTreeNode)selector.getAttributeByKey(AttributeKey.select)).id : -1;
            root.destroy();
            if (nodeId > -1) {
              openProcess(nodeId, !aDoubleClick);
            }
          }
        }
        catch (ServiceException exception)
        {
          XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
        }
      }
      else if (data.type == 1)
      {
        openProcess(documentId, !aDoubleClick);
      }
      else if ((data.type == 5) && (super.getSession().getStatusCode(2) > 0))
      {
        Session2 subContext = super.getSession();
        // sourceColumn is 0 only when bit 0x2 of status code 2 is clear and status code 21 is 0;
        // otherwise it is -1.
        int sourceColumn = ((subContext.getStatusCode(2) & 0x2) == 0) && (subContext.getStatusCode(21) == 0) ? 0 : -1;
        // With coverInMap, the document view opens the document. Otherwise its link is resolved to
        // a location, which is handed to removeValue only when it is non-blank (system type 1) or
        // an existing file.
        if (super.getDisplayOptions().coverInMap)
        {
          DocumentView documentView = this.context.getSession().dataView;
          boolean lockTarget = (!aDoubleClick) && (this.editable) && ((subContext.getStatusCode(2) & 0x2) != 0);
          documentView.openItem(documentId, sourceColumn, lockTarget, false, null, false);
        }
        else
        {
          this.context.showWaitStatus((DialogWindow)null, "");
          try
          {
            DocumentLink documentLink = subContext.getRange(documentId, sourceColumn);
            String command = DocumentLink.buildUrl(super.getSession().getDescription2(), documentLink.systemType, documentLink.path);
            if (documentLink.systemType == 1)
            {
              if (!StringUtils.isBlank(command)) {
                this.context.removeValue(command);
              }
            }
            else if (StringUtils.fileExists(command)) {
              this.context.removeValue(command);
            }
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
          }
          this.context.setStatus((DialogWindow)null, "");
        }
      }
    }
    return true;
  }

  /**
   * Loads a process record and opens it; status bits choose 0 or -1, as in handleShapeAction, and
   * a missing record is reported. With coverInMap, the process view opens it. A process without a
   * process table, requested with a lock in an editable frame, goes to indexOfColumn instead, and
   * others open through openRecord. The wait status is cleared on every path.
   */
  private void openProcess(int documentId, boolean lock)
  {
    this.context.showWaitStatus(this, "");
    Session2 subContext = super.getSession();
    try
    {
      int column = ((subContext.getStatusCode(0) & 0x2) == 0) && (subContext.getStatusCode(20) == 0) ? 0 : -1;
      Result result = subContext.search(documentId, column, true, null);
      Document2 document = (Document2)result.data;
      if (document == null)
      {
        this.context.setStatus(this, "");
        XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlErrPr02"));
      }
      else if (super.getDisplayOptions().coverInMap)
      {
        ProcessTreeView processView = this.context.getSession().tableView;
        if (processView != null) {
          processView.openItem(document.id, -1, (this.editable) && (lock), false, null, true);
        }
      }
      else
      {
        if ((!document.withProcessTable) && (this.editable) && (lock))
        {
          this.context.indexOfColumn(document, document.title, true);
          this.context.setStatus(this, "");
          return;
        }
        this.context.openRecord(document.documentId, false, (this.editable) && (lock) ? 1 : 0, document, this);
      }
      this.context.setStatus(this, "");
    }
    catch (ServiceException exception)
    {
      this.context.setStatus(this, "");
      XmlDialogs.showError(this.context.getProject(), "DtError05", StringUtils.joinWithBr(exception.messages));
    }
  }

  /**
   * True when the relationship already joins these shapes at these ports, or when another link
   * with the same items and ports exists; the second case is reported as an error. Callers treat
   * true as "do not create or move".
   */
  private boolean matchesRelation(Relationship relationship, ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    boolean valid = (relationship != null) && (relationship.endElement == target) && (relationship.startElement == source) && (relationship.toSide == targetPort) && (relationship.fromSide == sourcePort);
    if (!valid)
    {
      valid = this.process.findItem((DataItem)source.userData, (DataItem)target.userData, sourcePort, targetPort) != null;
      if (valid) {
        XmlDialogs.showError(this.context.getProject(), "DtError05", Resources.getString("DlSeque01"));
      }
    }
    return valid;
  }

  /**
   * Creates an arrow and its Transition between two shapes that both have items; otherwise the
   * base handles it. A duplicate returns null. The link gets id -1, the session's translation set
   * as condition and the arrow's length. Unless paintMode is on, acceptRelation may refuse it, and
   * then the arrow is removed again and null is returned.
   */
  protected final Relationship createRelation(ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    if ((source.userData != null) && (target.userData != null))
    {
      if (matchesRelation(null, source, target, sourcePort, targetPort)) {
        return null;
      }
      try
      {
        Relationship relationship;
        if (super.isNewLayout()) {
          relationship = super.getTable().addStyledConnector(source, target, sourcePort, targetPort, null, null, (byte)0, null, null, UiTheme.colorDimGray, (byte)12, (byte)2, (byte)2, (byte)0, (byte)0, (byte)0, (byte)15);
        } else {
          relationship = super.getTable().addConnector(source, target, sourcePort, targetPort, (byte)15);
        }
        relationship.setArrowSize((byte)3);
        relationship.setFont(UiTheme.fontSmall);
        relationship.setLineGap((byte)0);

        Transition oldLink = new Transition(-1, (DataItem)source.userData, (DataItem)target.userData, sourcePort, targetPort);
        oldLink.condition = super.getSession().getConnection();
        oldLink.setDistance(relationship.lineLength);
        if ((!super.getDisplayOptions().paintMode) && (!super.acceptRelation(relationship, oldLink)))
        {
          super.getTable().removeConnector(relationship);
          return null;
        }
        this.process.addItem(oldLink);
        return relationship;
      }
      catch (InstantiationException e)
      {
        Logger2.getInstance().logThrowable(e, 4);
        XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
        return null;
      }
    }
    return super.createRelation(source, target, sourcePort, targetPort);
  }

  /**
   * An arrow starting at a shape below row 1 first loses its link, while the link can still be
   * found from the arrow's ends, and then the connector is removed. Other arrows go to the base
   * with the undo flag.
   */
  protected final void removeRelation(Relationship relation, boolean undo)
  {
    if ((relation != null) && ((relation.startElement instanceof ImageShape)) && (super.getTable().getShapeRow((ImageShape)relation.startElement) > 1))
    {
      this.process.removeItem(findRelationItem(relation));
      super.getTable().removeConnector(relation);
    }
    else
    {
      super.removeRelation(relation, undo);
    }
  }

  /** A shape put back by an undo or redo joins its area's items again, one taken away leaves them, as Insert shape and Delete shape do. */
  protected final void shapeUndone(ImageShape shape, boolean added)
  {
    int column = super.getTable().getShapeColumn(shape);
    AreaElement area = this.process.itemAt(super.getElementIndex(column));
    if (added) {
      area.addShape((DataItem)shape.userData);
    } else {
      area.removeShape((DataItem)shape.userData);
    }
    renumberColumn(column);
  }

  /** An arrow put back by an undo or redo joins the map's links again (a link as the connection makes it), one taken away leaves them, as Delete connection does. */
  protected final void linkUndone(StyledComponent link, boolean added)
  {
    Relationship relation = (Relationship)link;
    if (!added) {
      this.process.removeItem(findRelationItem(relation));
    } else if ((relation.startElement.userData != null) && (relation.endElement.userData != null)) {
      Transition oldLink = new Transition(-1, (DataItem)relation.startElement.userData, (DataItem)relation.endElement.userData, relation.fromSide, relation.toSide);
      oldLink.condition = super.getSession().getConnection();
      oldLink.setDistance(relation.lineLength);
      this.process.addItem(oldLink);
    }
  }

  /**
   * Besides what the base allows, two shapes below row 1 can be joined, and a source below row 1
   * is accepted with a null target.
   */
  public final boolean canConnect(ImageShape source, ImageShape target)
  {
    return (super.canConnect(source, target)) || ((super.getTable().getShapeRow(source) > 1) && ((target == null) || (super.getTable().getShapeRow(target) > 1)));
  }

  /**
   * Finds the link by the arrow's end items and sides; a null arrow gives null.
   */
  private Transition findRelationItem(Relationship relationship)
  {
    if (relationship == null) {
      return null;
    }
    return this.process.findItem((DataItem)relationship.startElement.userData, (DataItem)relationship.endElement.userData, relationship.fromSide, relationship.toSide);
  }

  /**
   * Number of data columns, with the header columns left out.
   */
  protected final int rowCount()
  {
    return super.getTable().getColumnCount() - super.getTable().table.getFixedColumns();
  }

  /**
   * Swaps a resource key for its map-specific counterpart, e.g. DlActiv00 for DlArea02; any other
   * key is returned unchanged.
   */
  public final String mapLabelKey(String aKey)
  {
    String label = aKey;
    if ("DlActiv00".equals(aKey)) {
      label = "DlArea02";
    }
    else if ("DlFirst00".equals(aKey)) {
      label = "DlFirst01";
    }
    else if ("DlPPart01".equals(aKey)) {
      label = "DlArea01";
    }
    else if ("DlLast01".equals(aKey)) {
      label = "DlLast02";
    }
    else if ("DtActiv00".equals(aKey)) {
      label = "DtArea00";
    }
    else if ("DtPPart00".equals(aKey)) {
      label = "DtRegio00";
    }
    else if ("DtPPart01".equals(aKey)) {
      label = "DtRegio01";
    }
    else if ("M2Activ03".equals(aKey)) {
      label = "M2Area00";
    }
    else if ("M3Heigh01".equals(aKey)) {
      label = "M3Heigh03";
    }
    else if ("M3PPart04".equals(aKey)) {
      label = "M3Regio00";
    }
    else if ("KpInfoT01".equals(aKey)) {
      label = "KpInfoR00";
    }
    else if ("KpInfoT02".equals(aKey)) {
      label = "KpInfoR01";
    }
    else if ("DlPPart08".equals(aKey)) {
      label = "DlRegio01";
    }
    else if ("DtActiv01".equals(aKey)) {
      label = "DtArea01";
    }
    else if ("DlActiv02".equals(aKey)) {
      label = "DlArea04";
    }
    return label;
  }

  /**
   * Adds Open<id> items for nodes of kind 2, 3 or 4 in depth-first order, at most nine, numbered
   * from 1, with a separator before the first. anIndex is the count so far and the new count is
   * returned. A group with processes A, B and C gives "1 A", "2 B" and "3 C".
   */
  private int appendTreeItems(ComponentNode aMenu, MenuTreeNode aNode, int anIndex)
  {
    int index = anIndex;
    // Once nine items exist, deeper nodes are not visited.
    if ((anIndex < 9) && (aNode != null))
    {
      if ((aNode.kind == 2) || (aNode.kind == 4) || (aNode.kind == 3))
      {
        if (index == 0) {
          aMenu.insertChild(XmlDialogs.loadFromPath("kern/process/resources/menus/comSeparator.xml"), -1);
        }
        String name = String.valueOf(index + 1) + ' ' + aNode.toString();
        DiagramBase.addMenuItem(aMenu, name, index, "Open" + String.valueOf(aNode.id));
        index++;
      }
      for (int i = 0; i < aNode.getChildCount(); i++) {
        if ((aNode.getChildAt(i) instanceof MenuTreeNode)) {
          index = appendTreeItems(aMenu, (MenuTreeNode)aNode.getChildAt(i), index);
        }
      }
    }
    return index;
  }

  /**
   * Builds the context menu for what was clicked. An arrow gets the arrow submenu without
   * M3Marks03, a row-1 shape the connection submenu, and any other shape the submenu for its item
   * type, with every type not listed getting the process submenu. A type-2 shape also lists the
   * processes of its group. A menu with no visible item is destroyed and null is returned.
   */
  protected final ComponentNode createDetail(TableObject tableObject, int startColumn, int endColumn, int startRow, int endRow)
  {
    ComponentNode parent = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMap.xml");
    if (tableObject != null)
    {
      if ((tableObject.table instanceof Relationship))
      {
        parent = parent.findByKey("M2Contr00");
        parent.removeChild("M3Marks03");
      }
      else if ((tableObject.table instanceof ImageShape))
      {
        ImageShape shape = (ImageShape)tableObject.table;
        Object item = shape.userData;
        byte itemType = (item instanceof DataItem) ? ((DataItem)item).type : (byte)-1;
        if (super.getTable().getShapeRow(shape) == 1)
        {
          parent = parent.findByKey("M2Conne00");
        }
        else if (itemType == 3)
        {
          parent = parent.findByKey("M2PrMap00");
        }
        else if (itemType == 4)
        {
          parent = parent.findByKey("M2Manua01");
        }
        else if (itemType == 0)
        {
          parent = parent.findByKey("M2Extra00");
        }
        else
        {
          parent = parent.findByKey("M2Proce14");
          if (itemType == 2)
          {
            MenuTreeNode updateNode = this.context.getSession().tableView.getRootNode();
            appendTreeItems(parent, updateNode.findById(((DataItem)shape.userData).width, null), 0);
          }
        }
      }
    }
    if (parent != null)
    {
      parent.setKey("_popup");
      parent.setClassName("PopupMenu");
      ComponentRegistry registry = new ComponentRegistry();
      registry.register(parent);
      updateMenuItems(registry);
      if (registry.countVisibleItems("_popup") == 0)
      {
        parent.destroy();
        parent = null;
      }
      else
      {
        super.getTable().resetHover();
      }
    }
    bindToWindow(parent);
    return parent;
  }

  /**
   * Relabels the shared palette if the language or TemplateType changed since it was last
   * labelled.
   */
  public final void onShow()
  {
    super.onShow();
    if ((templateFlags.hasLanguageChanged()) || (!StringUtils.isSameOrEmpty(templateType, Settings.getProperty("TemplateType")))) {
      updateProcessTree();
    }
  }

  /**
   * After a look-and-feel change, the shared panels are detached.
   */
  public final void onHide()
  {
    super.onHide();
    if (templateFlags.hasLookAndFeelChanged()) {
      resetPanels();
    }
  }

  /**
   * Switches between editing and read-only. Leaving editing with changes asks: 2 saves and stays
   * editable if saving fails, 3 discards by reloading the definition without a lock, and anything
   * else cancels. Entering editing requests a lock; if another user holds it, a warning names them
   * and the base is told false. After a switch, the tree listeners are registered again.
   */
  public final void setFlag(boolean state)
  {
    boolean changed = this.editable != state;
    boolean result = state;
    if ((changed) && (this.editable))
    {
      if (this.process.hasChanges())
      {
        super.commitEdits();
        int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), "DtInfo00", StringUtils.wrapText(Resources.getStringOrDefault("DlInfSa04", this.process.name)), true);
        switch (answer)
        {
        case 2: 
          if (save()) {
            super.setModified(false);
          } else {
            changed = false;
          }
          break;
        case 3: 
          super.setModified(false);
          try
          {
            setProcess(super.getSession().store(this.process.id, (LockRequest)null).data);
            initTree();
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError05", StringUtils.joinWithBr(exception.messages));
          }
          break;
        default: 
          changed = false;
        }
      }
      if (changed)
      {
        super.resetEditState();
        super.getTable().setMode((byte)4);
      }
    }
    else if (changed)
    {
      try
      {
        LockRequest lock = super.getSession().getSession();
        Result lockResult = super.getSession().store(this.process.id, lock);
        if (lockResult.user == null)
        {
          super.setLock(lock);
          setProcess(lockResult.data);
          initTree();
        }
        else
        {
          XmlDialogs.showWarning(this.context.getProject(), "DtInfo00", Resources.getStringOrDefault("DlLockP01", lockResult.user));
          result = false;
        }
      }
      catch (ServiceException exception)
      {
        XmlDialogs.showError(this.context.getProject(), "DtError05", StringUtils.joinWithBr(exception.messages));
        result = false;
      }
      // The side panels are attached again whether or not the lock was granted.
      super.attach(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    }
    if (changed)
    {
      super.setFlag(result);
      attachListeners(this.context.getSession().tableView, true);
      attachListeners(this.context.getSession().listView, true);
      attachListeners(this.context.getSession().linkView, true);
      if ((super.getSession().containsUser("2.6.2")) && ("2.6.2".compareTo(super.getSession().getVersion()) <= 0)) {
        attachListeners(this.context.getSession().dataView, true);
      }
    }
  }

  /**
   * With aRemove, the old registrations are removed first, so repeated calls do not register
   * twice. Editable frames then accept drops from the tree and, when the tree does not drag nodes
   * itself, receive its drag events through mouseDragged.
   */
  private void attachListeners(EditorView aTree, boolean aRemove)
  {
    AutoscrollTree target = aTree == null ? null : aTree.getSelection();
    if ((target != null) && (aRemove))
    {
      target.removeMotionListener((MouseMotionListener)this);
      target.removeDropTarget((TreeContextMenu)this);
    }
    if ((target != null) && (this.editable))
    {
      target.addDropTarget((TreeContextMenu)this);
      if (!target.isNodeDragEnabled()) {
        target.addMotionListener((MouseMotionListener)this);
      }
    }
  }

  /**
   * Registers again on all trees, the document tree under the same version test as the
   * constructor, and attaches the side panels when editable.
   */
  public final void attachTreeListeners()
  {
    attachListeners(this.context.getSession().tableView, true);
    attachListeners(this.context.getSession().listView, true);
    attachListeners(this.context.getSession().linkView, true);
    if ((super.getSession().containsUser("2.6.2")) && ("2.6.2".compareTo(super.getSession().getVersion()) <= 0)) {
      attachListeners(this.context.getSession().dataView, true);
    }
    if (this.editable) {
      super.attach(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    }
  }

  /**
   * Returns the base's link if it has one, and otherwise this map's link for the arrow.
   */
  public final Transition getRelationItem(Relationship relationship)
  {
    Transition item = super.getRelationItem(relationship);
    if (item == null) {
      return findRelationItem(relationship);
    }
    return item;
  }

  /**
   * Builds the shared eight-cell palette. Cells 2 and 4 to 7 carry the runCommand keys for the
   * five shape kinds, and each one's text is the codes entry indexed by that kind's shape-type
   * setting. Cells 0, 1 and 3 carry other keys for the base. The colors depend on the layout, and
   * setTemplateNames gives the names.
   */
  private void createProcessTree()
  {
    boolean modern = super.isNewLayout();
    ProcessSettings settings = super.getDisplayOptions();
    BevelCellPanel palette = new BevelCellPanel(8, modern ? UiTheme.colorTabBackground : Color.cyan.brighter(), modern ? UiTheme.colorTabBackground : Color.white);
    palette.setCell(0, (byte)18);
    palette.setCell(1, (byte)1);
    String[] codes = { "23", "-1", "13", "17", "25", "26", "27", "28", "29", "-1", "-1", "-1", "33", "34", "-1", "36", 
      "37", "-1", "39", "40", "-1", "71", "-1", "73", "74", "75", "76", "78", "12", "-1" };
    palette.setCell(2, (byte)26).setText(codes[settings.processShapeFirst]);
    palette.setCell(3, (byte)16);
    palette.setCell(4, (byte)13).setText(codes[settings.processMapShapeFirst]);
    palette.setCell(5, (byte)27).setText(codes[settings.simpleShapeTypeFirst]);
    palette.setCell(6, (byte)17).setText(codes[settings.manualShapeTypeFirst]);
    palette.setCell(7, (byte)29).setText(codes[settings.documentShapeTypeFirst]);
    processTree = new CellEditor(Resources.getString("M1Tree00"), ProcessMapFrame.class.hashCode(), palette);
    setTemplateNames();
  }

  /**
   * Rebuilds the shared palette and the table from the current definition.
   */
  public final void reload()
  {
    createProcessTree();
    initTree();
  }

  /**
   * A null stream means save, in editable frames only; a non-null stream goes to the base.
   */
  public final void writeStream(OutputStream stream)
    throws IOException
  {
    if (stream == null)
    {
      if (this.editable) {
        save();
      }
    }
    else
    {
      super.writeStream(stream);
    }
  }

  protected final int getHeaderStyle()
  {
    return UiTheme.sandRgb;
  }

  protected final Color getHeaderColor()
  {
    return UiTheme.colorSand;
  }

  /**
   * Shows drag feedback while this frame is current and the point lies right of the fixed area.
   * The tree being dragged from, chosen by node kind (28 list, 31 or 37 link, 7 to 10 document,
   * else process), paints its drag image onto the component.
   */
  public final void showMenu(TreeNode node, Component component, Point point)
  {
    if ((component != null) && (point != null) && (point.x >= super.getTable().selection.fixedWidth()) && (this == this.context.getContext()) && ((node instanceof MenuTreeNode)))
    {
      byte type = ((MenuTreeNode)node).kind;
      AutoscrollTree tree;
      if (type == 28) {
        tree = this.context.getSession().listView.getSelection();
      } else if ((type == 31) || (type == 37)) {
        tree = this.context.getSession().linkView.getSelection();
      } else if ((type == 7) || (type == 9) || (type == 8) || (type == 10)) {
        tree = this.context.getSession().dataView.getSelection();
      } else {
        tree = this.context.getSession().tableView.getSelection();
      }
      if (tree != null)
      {
        tree.updateDragImage(component, point);
        tree.paintDragImage(component.getGraphics());
      }
    }
  }

  /**
   * Handles a drop from a tree. It selects the cell under the point, converted to view
   * coordinates, then places a shape by node kind: kinds 1 to 5 as process shapes, the rest as in
   * showMenu. Any other kind is reported as an error.
   */
  public final void showMenuAt(TreeNode node, Component component, Point point, boolean aCopy)
  {
    if ((point != null) && (point.x >= super.getTable().selection.fixedWidth()) && (component != null) && (this == this.context.getContext()) && ((node instanceof MenuTreeNode)))
    {
      Point origin = super.getLocationOf(super.getTable().view);
      super.getTable().selectCellAt(point.x - origin.x, point.y - origin.y);
      MenuTreeNode treeNode = (MenuTreeNode)node;
      byte type = treeNode.kind;
      if ((type == 2) || (type == 4) || (type == 3) || (type == 5) || (type == 1))
      {
        addProcessNode(treeNode.id, treeNode.toString(), type, false);
        return;
      }
      if (type == 28)
      {
        addSearchNode(treeNode.id, treeNode.toString(), false);
        return;
      }
      if ((type == 31) || (type == 37))
      {
        addManualNode(treeNode.id, treeNode.toString(), false);
        return;
      }
      if ((type == 7) || (type == 9) || (type == 8) || (type == 10))
      {
        addDocumentNode(treeNode.id, treeNode.toString(), false);
        return;
      }
      XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlErrDr01"));
    }
  }

  public final void close()
  {
    super.getTable().refresh();
  }

  public final void setDragImageVisible(boolean aSuccess) {}

  public final Component getComponent()
  {
    return super.getTable().view;
  }

  /**
   * Relabels the palette and remembers the current TemplateType, so the next comparison starts
   * from it.
   */
  private void updateProcessTree()
  {
    setTemplateNames();
    processTree.setText(Resources.getString("M1Tree00"));
    initTemplateType();
  }

  /**
   * Detaches the palette and this class's header panel; attach adds them again.
   */
  private void resetPanels()
  {
    processTree.detach();
    this.context.getSession().getFirstHeader(ProcessMapFrame.class.hashCode()).detach();
  }

  /**
   * Sets the cell texts in palette order, cells 0 to 7.
   */
  private static void setTemplateNames()
  {
    processTree.setCellText(0, Resources.getString("KrTempl14"));
    processTree.setCellText(1, Resources.getString("KrTempl15"));
    processTree.setCellText(2, Resources.getString("KrTempl16"));
    processTree.setCellText(3, Resources.getString("KrTempl07"));
    processTree.setCellText(4, Resources.getString("KrTempl17"));
    processTree.setCellText(5, Resources.getString("KrTempl19"));
    processTree.setCellText(6, Resources.getString("KrTempl18"));
    processTree.setCellText(7, Resources.getString("KrTempl21"));
  }
}
