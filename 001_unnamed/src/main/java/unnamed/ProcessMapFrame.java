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

import javax.swing.tree.TreeNode;

/**
 * Process map editor frame. Shapes with a table a() above 1 carry a DataItem in F and are handled
 * here; the rest go to DiagramBase.
 */
public final class ProcessMapFrame
  extends DiagramBase
  implements TreeDropTarget, MouseMotionListener
{
  /**
   * Static, so shared by all frames of this class.
   */
  private static final ComponentRegistry menuState = new ComponentRegistry();
  private static final ComponentRegistry popupMenuState = new ComponentRegistry();
  private static final LocaleLookTracker templateFlags = new LocaleLookTracker();
  private static String templateType;
  private static CellEditor processTree = null;
  private int idCounter;
  private ImageShape pendingNode;
  private GridSection process;

  static
  {
    // TemplateType is read at class load and again after each relabel, so a changed property can
    // be detected.
    initTemplateType();
  }

  private static void initTemplateType()
  {
    templateType = Settings.getProperty("TemplateType");
  }

  public ProcessMapFrame(int aSectionCount, int aDocumentId, String aTitle, int aState, TranslationSet aLanguage, AppContext aParent)
  {
    // A new process: a GridSection with id -1, taking its state and language from the caller.
    this(new GridSection(-1, aTitle, aParent.x().u(), false, aState, aLanguage), aSectionCount, aDocumentId, aParent, true, null);
  }

  public ProcessMapFrame(GridSection aDefinition, AppContext aParent, boolean aEditor, LockRequest aLock)
  {
    // An existing process: both counts are -1, so the section and flag setup below is skipped.
    this(aDefinition, -1, -1, aParent, aEditor, aLock);
  }

  private ProcessMapFrame(GridSection aDefinition, int aSectionCount, int aDocumentId, AppContext aParent, boolean aEditor, LockRequest aLock)
  {
    super(aDefinition, aParent, false, aEditor, aLock, false);
    this.process = aDefinition;
    // New sections are numbered -1, -2 and so on, with index i. The width uses integer division: O
    // 5 and K 3 give 500 / 4 = 125. The +1 keeps a K of 0 from dividing by zero.
    if (aSectionCount > 0)
    {
      int localCounter = -1;
      TranslationSet localTranslation = super.getSession().t();
      double localHeight = super.getDisplayOptions().standardRowHeight;
      int localWidth = super.getDisplayOptions().standardRule * 100 / (super.getDisplayOptions().flowColumns + 1);
      aDefinition.g(aSectionCount);
      for (int i = 0; i < aSectionCount; i++)
      {
        AreaElement area = new AreaElement(localCounter--, null, i);
        if (localTranslation != null) {
          // Section 0 takes the frame's list itself; later sections take what d() returns on it.
          area.j = i == 0 ? localTranslation : localTranslation.d();
        }
        area.a(localHeight);
        area.c(localWidth);
        aDefinition.a(i, area);
      }
    }
    // Runs only for the first constructor, since the second passes -1. Flag 1024 starts off and
    // flag 64 on; these are the flags M2ViewM01 and M2ViewM02 toggle. Flag 2 is also set, and the
    // document id is stored.
    if (aSectionCount > -1)
    {
      aDefinition.a(1024, false);
      aDefinition.a(64, true);
      aDefinition.a(2, true);
      aDefinition.b(aDocumentId);
    }
    // processTree is static and shared by all frames. It is built once and relabelled when
    // templateFlags.a() is set or the TemplateType property differs from the value last read.
    if (processTree == null) {
      createProcessTree();
    } else if ((templateFlags.a()) || (!StringUtils.isSameOrEmpty(templateType, Settings.getProperty("TemplateType")))) {
      updateProcessTree();
    }
    if (templateFlags.b()) {
      resetPanels();
    }
    // The side panels are the shared tree and the view panel keyed by this class's hash code.
    // getPanelFor, setActive and attachTreeListeners use the same pair.
    super.a(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    // Reset before initTree, so new items start again at id -1.
    this.pendingNode = null;
    this.idCounter = -1;
    initTree();
    if (aEditor)
    {
      attachListeners(this.context.getSession().tableView, false);
      attachListeners(this.context.getSession().listView, false);
      attachListeners(this.context.getSession().linkView, false);
      // Document view listeners need the same version test used for the menus. The test compares
      // the strings character by character.
      if ((super.getSession().a("2.6.2")) && ("2.6.2".compareTo(super.getSession().d()) <= 0)) {
        attachListeners(this.context.getSession().dataView, false);
      }
    }
    else
    {
      // Read-only frames pass 4 to c(); setActive does the same when editing ends.
      super.getTable().c((byte)4);
    }
  }

  public final void processEvent(Dimension2 aEvent)
  {
    super.processEvent(aEvent);
    // On event d 0 the selected ImageShape is remembered. On d -1 its current z is written into
    // its DataItem and the reference is dropped. super.processEvent runs first, so g() is read
    // after the base class has handled the event.
    if (aEvent.d == 0)
    {
      StyledComponent selection = super.getTable().g();
      this.pendingNode = ((selection instanceof ImageShape) ? (ImageShape)selection : null);
    }
    else if ((aEvent.d == -1) && (this.pendingNode != null))
    {
      ((DataItem)this.pendingNode.userData).a(this.pendingNode.z);
      this.pendingNode = null;
    }
  }

  /**
   * Returns -1, -2, -3 and so on in turn. The ids are negative and unique within this frame.
   */
  private int nextId()
  {
    return this.idCounter--;
  }

  public final void exportHtml(DocumentTabs aDocument, ComponentNode aParent)
  {
    // Without a document nothing happens, not even the dialog.
    if (aDocument == null) {
      return;
    }
    ComponentNode parent = aParent == null ? this.context.getProject() : aParent;
    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml");
    root.e("DlWordA00");
    ComponentNode field = root.i("DlConte03");
    String extension = ".html";
    field.n(StringUtils.sanitizeFileName(Resources.getString("KrConte00")) + extension);
    root.a("_EM001", PropertyKey.e, null);
    root.e("_E010");
    root.e("_E011");
    ComponentNode typeNode = root.i("DlType00");
    typeNode.c(false);
    typeNode.b(PropertyKey.cZ, null);
    root.a("DlExpFi01", PropertyKey.e, null);
    root.a("DlExpPr01", PropertyKey.e, null);
    root.a("DlExpFi00", PropertyKey.e, null);
    root.a("_PE000", PropertyKey.m, "");
    root.a("DlExpPM00", PropertyKey.e, null);

    Dimension viewport = aDocument.o();
    ComponentNode imageWidth = root.i("_ME100");
    if (imageWidth != null) {
      imageWidth.n(String.valueOf(viewport.width));
    }
    ComponentNode imageHeight = root.i("_ME101");
    if (imageHeight != null) {
      imageHeight.n(String.valueOf(viewport.height));
    }
    String appletName = null;
    Session2 subContext = super.getSession();
    ProcessSettings localSettings;
    try
    {
      // The default target name is the process name plus ".html". Null is passed when aDocument is
      // the frame's own h.
      localSettings = this.saver.a(root, subContext.b(), aDocument == super.getTable() ? null : aDocument, this.process.h + extension);
      appletName = localSettings.i();
    }
    catch (ServiceException exception)
    {
      XmlDialogs.showError(parent, "DtError09", StringUtils.joinWithBr(exception.messages));
      localSettings = null;
    }
    DialogStateInfo info = null;
    String imageFile = null;
    // Only a confirmed dialog (answer 1) sets imageFile and info, so info is non-null whenever
    // imageFile is.
    if ((localSettings != null) && (root.a(parent, null) == 1))
    {
      imageFile = StringUtils.toTrimmedString(root.k("DlExpoF00"));
      info = new DialogStateInfo(root);
      info.p = super.getDisplayOptions().windowView;

      ComponentNode packageNode = root.i("_ME001");
      if ((packageNode != null) && (StringUtils.toBoolean(packageNode.k("DlConte00"))))
      {
        // Keeps the directory part up to and including the last separator, so "/out/map.html"
        // gives "/out/". Without a separator it is empty and the names stay relative.
        String documentDirectory = imageFile.substring(0, imageFile.lastIndexOf(File.separatorChar) + 1);
        String legacyImageFile = documentDirectory + StringUtils.toStringOrEmpty(root.k("DlExpoF01"));
        info.l = legacyImageFile;
        String favoritesFile = documentDirectory + StringUtils.toStringOrEmpty(field.D());
        info.j = favoritesFile;
      }
    }
    if (imageFile != null)
    {
      info.m = this.process.h;
      info.k = imageFile;
      // Strips the extension, so "/out/map.html" becomes "/out/map". A dot at position 0 is kept.
      if (imageFile.lastIndexOf('.') > 0) {
        imageFile = imageFile.substring(0, imageFile.lastIndexOf('.'));
      }
      info.o = imageFile;

      // Without the size fields the image is 800 by 600.
      int imageWidthInt = imageWidth == null ? 800 : StringUtils.toInt(imageWidth.D());
      int imageHeightInt = imageHeight == null ? 600 : StringUtils.toInt(imageHeight.D());

      // Type 5 is BufferedImage.TYPE_3BYTE_BGR.
      BufferedImage image = new BufferedImage(imageWidthInt, imageHeightInt, 5);
      GlobalDataEntry globalData;
      // Global data entry 0 is used only when the settings ask for "use-globaldata" and h has
      // entries.
      if ((localSettings.n("use-globaldata")) && (super.getTable().c() > 0)) {
        globalData = super.getTable().a(0);
      } else {
        globalData = null;
      }
      if (globalData != null) {
        super.getTable().b(globalData);
      }
      KeyedLookup images;
      try
      {
        images = aDocument.a(image, imageFile, imageWidthInt, imageHeightInt, null, "#", 0);
        info.i = images;
      }
      catch (IOException e)
      {
        Logger2.getInstance().logThrowable(e, 3);
        XmlDialogs.showError(parent, "DtError02", e.getMessage());
        // On failure images is null and the export still goes on.
        images = null;
      }
      // a() runs after rendering whether or not rendering threw an IOException, pairing the b()
      // call above.
      if (globalData != null) {
        super.getTable().a(globalData);
      }
      try
      {
        ProcessTreeView processView = this.context.getSession().tableView;
        DocumentView documentView = this.context.getSession().dataView;
        MenuTreeNode processSelection;
        // When info.g is 0 the whole process tree is used; otherwise the current selection from
        // f(false), after e() is called on it.
        if (info.g == 0)
        {
          processSelection = (MenuTreeNode)processView.a(null, false, false, false, false, false).d;
        }
        else
        {
          processSelection = processView.f(false);
          processSelection.e();
        }
        MenuTreeNode documentSelection = documentView == null ? null : documentView.E();

        MenuTreeNode selection = new MenuTreeNode(this.process.h, this.process.f, (byte)0, false);
        selection.f = (imageFile + extension);
        try
        {
          HtmlExporter.a(aDocument, this.process, processSelection, selection, true, images, subContext, documentSelection, info.g);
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
        typeNode.n(extension);
        // Zero or negative dialog sizes fall back to 800 by 600.
        int dialogWidth = StringUtils.toInt(root.k("M3Width01"));
        if (dialogWidth <= 0) {
          dialogWidth = 800;
        }
        int dialogHeight = StringUtils.toInt(root.k("M3Heigh02"));
        if (dialogHeight <= 0) {
          dialogHeight = 600;
        }
        ProcessDocumentWriter.a(root);

        String dialogPath = new File(imageFile).getParent();
        if (dialogPath != null) {
          DirectoryChooser.a(dialogPath);
        }
        HtmlExporter exporter = new HtmlExporter(this.e, true);
        exporter.g = selection;
        ExportTask task = exporter;
        task.f = 0;
        task.b(task.g);
        localSettings.d(this.process.f);
        localSettings.a(root);
        // When bit 0x2 of d(5) is set, the settings are also sent with code 66 under the applet
        // name read earlier.
        if ((subContext.d(5) & 0x2) != 0)
        {
          localSettings.a((byte)2);
          localSettings.c(appletName);
          subContext.b(66, localSettings);
        }
        localSettings.a(subContext.b());
        localSettings.c(extension);
        // An IOException here sets the value to null and the export continues.
        try
        {
          localSettings.a(subContext.B());
        }
        catch (IOException e)
        {
          localSettings.a((String)null);
          Logger2.getInstance().logThrowable(e, 2);
          XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
        }
        exporter.a(info, localSettings, image, new BufferedImage(dialogWidth, dialogHeight, 5));

        // i and j must be set before start().
        exporter.i = processSelection;
        exporter.j = documentSelection;
        exporter.start();

        // Recorded as soon as the export is started.
        this.process.n = (imageFile + extension);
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
    // Runs on every path past the null check.
    root.b();
  }

  protected final ItemRegistry createItemRegistry()
  {
    return ItemRegistry.b();
  }

  private void initTree()
  {
    try
    {
      // An IOException is only logged; the table setup below still runs.
      super.a(this.saver.a(this.process, this.e, true));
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
    document.e = true;
    document.f = new TextRejectHandler(new ComponentRegistry2(super.getTable().f));
    super.getTable().a(document);
    updateTitle();
    super.n(false);
  }

  protected final boolean canDeleteNode(StyledComponent aShape)
  {
    if ((isShared(aShape)) || (super.canDeleteNode(aShape))) {
      return true;
    }
    return false;
  }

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

  private static void setNodeColor(StyledComponent aShape, Color aColor)
  {
    if (aShape != null)
    {
      // A null colour falls back to the colour new shapes get.
      Color color = aColor == null ? new Color(84, 155, 236) : aColor;
      aShape.c(color);
      ((DataItem)aShape.userData).c(color.getRGB());
    }
  }

  protected final boolean editColor(StyledComponent aShape)
  {
    boolean result = isShared(aShape);
    if (result)
    {
      Color oldColor = aShape.s;
      Color color = HelpEventListener.a(this.context.getProject(), oldColor, "KrColor01", null);
      // Only a different colour is applied.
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
   * A shape counts here when the table's a() reports more than 1 for it. Such shapes are handled
   * by this class, while shapes with 1 go to DiagramBase.
   */
  private boolean isShared(StyledComponent aShape)
  {
    if ((aShape instanceof ImageShape) && (super.getTable().a((ImageShape)aShape) > 1)) {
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

  protected final void setNodeText(StyledComponent aShape, String aText)
  {
    Object item = aShape.userData;
    if (item instanceof DataItem)
    {
      ((DataItem)item).b(aText);
    }
    else
    {
      super.setNodeText(aShape, aText);
    }
  }

  private void styleNode(StyledComponent aShape, Color aColor, Font aFont, byte aDepth)
  {
    if ((aShape instanceof ImageShape))
    {
      DataItem item = (DataItem)aShape.userData;
      aShape.e(aColor);
      aShape.a(aFont);
      // A depth of -1 leaves the shape's depth unchanged.
      if (aDepth > -1) {
        ((ImageShape)aShape).j(aDepth);
      }
      byte materialDepth = ((ImageShape)aShape).r;

      // A black or null text colour is stored as 0.
      item.d((aColor != null) && (!aColor.equals(Color.black)) ? aColor.getRGB() : 0);
      // The font is stored as null when the depth is 0 or less and the font equals the table
      // default m().S.
      item.b((materialDepth <= 0) && (aFont.equals(super.getTable().m().S)) ? null : KernResources.getStringOrDefault(aFont, materialDepth));
    }
  }

  protected final boolean editFontColor(StyledComponent aShape)
  {
    boolean result = isShared(aShape);
    if (result)
    {
      Color oldColor = aShape.s;
      Color color = HelpEventListener.a(this.context.getProject(), oldColor, "KrColor01", null);
      if ((color != null) && (!color.equals(oldColor))) {
        styleNode(aShape, color, aShape.x, (byte)-1);
      }
    }
    else
    {
      result = super.editColor(aShape);
    }
    return result;
  }

  protected final void updateTitle()
  {
    super.e(super.getSession().d("Title08") + ": " + StringUtils.brToSpace(this.process.h) + (this.process.b ? " (" + super.getSession().d("State01") + ")" : ""));
    this.context.i();
  }

  public final void handleCommand(String aCommand)
  {
    if ("M2Save00".equals(aCommand))
    {
      // Saves only in edit mode.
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
      StyledComponent element = super.getTable().g();
      // Deletes here only shapes with a() above 1, asking about their relations.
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
      StyledComponent element = super.getTable().g();
      if ((element instanceof Relationship)) {
        removeRelation((Relationship)element, true);
      }
    }
    else if ("M2Proce16".equals(aCommand))
    {
      StyledComponent element = super.getTable().g();
      if (isShared(element))
      {
        DataItem item = (DataItem)element.userData;
        // Reopens the process chooser on the selected shape, preselecting its document id, and
        // renames that shape.
        addProcessNode(item.d, null, (byte)0, true);
      }
    }
    else if ("M3Heigh03".equals(aCommand))
    {
      runCommand(9);
    }
    else if ("M2PrMap01".equals(aCommand))
    {
      if (this.editable) {
        super.h(1);
      }
    }
    else if ("M3Text00".equals(aCommand))
    {
      StyledComponent element = super.getTable().g();
      Object item = element == null ? null : element.userData;
      if ((item instanceof DataItem))
      {
        DataItem data = (DataItem)item;
        ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaText.xml");
        root.m(aCommand);
        root.a("_T002", PropertyKey.bf, "DlCycle01");
        ComponentNode field = root.i("_T005");
        ComponentNode selector = root.i("_T004");
        String inputTemplate = StringUtils.toStringOrEmpty(data.c);
        field.n(inputTemplate);
        SelectionUpdater.a(selector, data.s, inputTemplate, super.getSession().u(), super.getSession());
        if (root.a(this.context.getProject(), null) == 1)
        {
          String inputValue = SelectionUpdater.a(selector, data.s, StringUtils.newlinesToBr(StringUtils.toTrimmedString(field.D())));
          data.a(inputValue);
          // An l of 0 resets the text colour to black.
          if (data.l == 0) {
            element.e(Color.black);
          }
          element.b(inputValue);
        }
        root.b();
      }
    }
    else if ("DbRelea00".equals(aCommand))
    {
      this.process.a(!this.process.b);
      updateTitle();
      updateMenus();
    }
    else if ("M2Windo00".equals(aCommand))
    {
      // Flags 8 and 4 are stored here and read back in updateMenus for the check marks. The side
      // width is 1 when shown and 50 when hidden.
      boolean leftVisible = menuState.b(aCommand);
      super.getTable().m().a(leftVisible ? 1 : 50, 1000, super.getTable().m().P, 1000);
      this.process.a(8, leftVisible);
      super.getTable().n();
    }
    else if ("M2Windo01".equals(aCommand))
    {
      boolean rightVisible = menuState.b(aCommand);
      super.getTable().m().a(super.getTable().m().Q, 1000, rightVisible ? 1 : 50, 1000);
      this.process.a(4, rightVisible);
      super.getTable().n();
    }
    else if ("M2ViewM00".equals(aCommand))
    {
      // updateMenus sets these check marks to the inverse of the setting, hence the negation.
      boolean lines = !menuState.b(aCommand);
      super.getTable().b(1, lines);
      if (super.isNewLayout()) {
        super.getTable().b(2, lines);
      }
      super.getTable().n();
      this.process.a(512, lines);
      // In read-only mode, view toggles clear process.g.
      if (!this.editable) {
        this.process.g = false;
      }
    }
    else if ("M2ViewM01".equals(aCommand))
    {
      boolean lines = !menuState.b(aCommand);
      super.getTable().a(1, lines);
      if (!this.editable) {
        this.process.g = false;
      }
      this.process.a(1024, lines);
    }
    else if ("M2ViewM02".equals(aCommand))
    {
      boolean area = !menuState.b(aCommand);
      ReportStyle style = super.getTable().m();
      style.ad = area;
      super.getTable().n();
      this.process.a(64, area);
      if (!this.editable) {
        this.process.g = false;
      }
    }
    else if ("DbShow00".equals(aCommand))
    {
      StyledComponent element = super.getTable().g();
      if ((element instanceof ImageShape)) {
        handleShapeAction((ImageShape)element, false);
      }
    }
    else if ((aCommand != null) && (aCommand.startsWith("Open")))
    {
      // "Open" commands come from appendTreeItems, and the number after the prefix is the document
      // id.
      openProcess(StringUtils.toInt((Object)aCommand.substring(4)), true);
    }
    else if ((aCommand != null) && (aCommand.startsWith("_PM0")))
    {
      StyledComponent element = super.getTable().g();
      Object item = element == null ? null : element.userData;
      if ((item instanceof DataItem))
      {
        DataItem oldData = (DataItem)item;
        // The popup key number minus one becomes the new j; see setPopupItems.
        oldData.a(ProcessDocumentWriter.a((ImageShape)element, oldData, (byte)(StringUtils.toInt((Object)aCommand.substring(4)) - 1), super.getDisplayOptions()));
        setPopupItems(element, true);
        super.getTable().n();
      }
    }
    else if ("MpInfo04".equals(aCommand))
    {
      StyledComponent element = super.getTable().g();
      if (isShared(element))
      {
        ImageShape oldShape = (ImageShape)element;
        ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaAreaShape.xml");
        // Works on a copy with zoom reset to 1. Its bounds are the original's scaled by the
        // original's zoom, so 100 by 40 at zoom 1.5 and 0.5 gives 150 by 20.
        ImageShape shape = (ImageShape)element.c();
        shape.a(1.0D);
        shape.b(1.0D);
        shape.v();
        Rectangle bounds = oldShape.m;
        shape.a(new Rectangle((int)(bounds.width * oldShape.f), (int)(bounds.height * oldShape.g)), null, null, 1, 1);
        root.a("_AS100", shape);
        super.f(root);
      }
    }
    else if ("M3Hyper00".equals(aCommand))
    {
      StyledComponent element = super.getTable().g();
      // The threshold here is d.d(), not the 1 used by isShared.
      if (((element instanceof ImageShape)) && (super.getTable().a((ImageShape)element) > super.getTable().d.d())) {
        super.f(XmlDialogs.loadFromPath("kern/resources/diaHyper.xml"));
      }
    }
    else
    {
      super.handleCommand(aCommand);
    }
  }

  protected final void ensureRows(AbstractElement aSection)
  {
    if ((aSection instanceof AreaElement))
    {
      AreaElement area = (AreaElement)aSection;
      int rowCount = super.getTable().d.d();
      for (int i = 0; i < area.i(); i++)
      {
        DataItem item = area.l[i];
        int maxCycle = item.g;
        // j starts at the current number of data rows, k() minus d.d(). One row is appended for
        // each missing step, because insertColumn clamps k() + 1 to the end. With 3 data rows and
        // g of 5, two rows are added.
        for (int j = super.getTable().k() - rowCount; j < maxCycle; j++) {
          insertColumn(super.getTable().k() + 1);
        }
      }
    }
  }

  protected final void reorderNodes(ItemRegistry aRadars)
  {
    if (aRadars != null)
    {
      int count = 0;
      int count1 = this.process.c();
      Reference[] swap = new Reference[count1];
      // For each reference of the process, looks for both end items among the areas. A copy made
      // by b() is pointed at the items found there. Only copies whose two ends were both found are
      // kept.
      for (int i = 0; i < count1; i++)
      {
        Reference source = this.process.e[i];
        boolean isInput = false;
        boolean isOutput = false;
        Reference target = null;
        AbstractElement abstractElement;
        // The area loop stops at the first entry whose b is not an AreaElement. Entries after it
        // are never searched.
        for (int j = 0; (j < aRadars.d()) && ((abstractElement = aRadars.a(j).b) instanceof AreaElement); j++)
        {
          AreaElement area = (AreaElement)abstractElement;
          for (int k = 0; k < area.i(); k++)
          {
            DataItem item = area.l[k];
            if ((!isInput) && (source.c.equals(item)))
            {
              isInput = true;
              if (target == null) {
                target = (Reference)source.b();
              }
              target.a(item);
            }
            if ((!isOutput) && (source.d.equals(item)))
            {
              isOutput = true;
              if (target == null) {
                target = (Reference)source.b();
              }
              target.b(item);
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
      // The kept copies go into slots radarSize onward, after c(count). Each copy is wrapped in a
      // TaskNode.
      if (count > 0)
      {
        int radarSize = aRadars.d();
        aRadars.c(count);
        for (int i = 0; i < count; i++) {
          aRadars.a(radarSize + i, new TaskNode(null, null, swap[i], null, null, null));
        }
      }
    }
  }

  protected final void writeProcess(int aHeight, boolean aWithLinks, Hashtable anAttributes, Section aParent)
  {
    try
    {
      this.saver.a(super.getTable(), this.process, aHeight, aWithLinks, anAttributes, aParent, true);
    }
    catch (IOException e)
    {
      Logger2.getInstance().logThrowable(e, 4);
      XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
    }
  }

  protected final void writeSection(Section aProcess) {}

  protected final void insertNode(ItemRegistry aInsert, TaskNode aTarget)
  {
    AbstractElement section = aTarget == null ? null : aTarget.b;
    Reference link = aTarget == null ? null : aTarget.d;
    // A link target adds the reference to the process and draws it between the shapes its end
    // items point to. Nothing else runs for it.
    if (link != null)
    {
      this.process.a(link);
      try
      {
        ImageShape source = (ImageShape)((DataItem)link.c).t;
        this.saver.a(super.getTable(), source, (ImageShape)((DataItem)link.d).t, link, true);
      }
      catch (InstantiationException e)
      {
        Logger2.getInstance().logThrowable(e, 4);
        XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
      }
      return;
    }
    // For a section target, references in aInsert whose ends equal an item of the area are first
    // pointed at that item. Only then does the item get a fresh negative id from nextId().
    if (section != null)
    {
      AreaElement oldArea = (AreaElement)this.process.l(aTarget.a);
      for (int i = 0; i < oldArea.i(); i++)
      {
        DataItem old = oldArea.l[i];
        for (int j = 0; j < aInsert.d(); j++)
        {
          Reference other = aInsert.a(j).d;
          if (other != null)
          {
            if (other.c.equals(old)) {
              other.a(old);
            }
            if (other.d.equals(old)) {
              other.b(old);
            }
          }
        }
        old.a(nextId());
      }
      this.saver.a(super.getTable(), this.saver.a(super.getTable(), this.process.a((GridItem)oldArea)), this.process, oldArea);
    }
  }

  protected final boolean copyStyle(StyledComponent anOriginal, StyledComponent aCopy)
  {
    // Copies only from an ImageShape onto a shape with a() above 1, and returns false otherwise.
    boolean copied = ((anOriginal instanceof ImageShape)) && (isShared(aCopy));
    if (copied)
    {
      ImageShape original = (ImageShape)anOriginal;
      ImageShape copy = (ImageShape)aCopy;

      byte cycleType = original.e;
      byte depth = original.r;
      Color textColor = original.w;
      Color color = original.s;
      double zoomX = original.f;
      double zoomY = original.g;
      Font font = original.x;
      int columnSpacing = original.h;
      int rowSpacing = original.i;

      // The shape is styled before its DataItem, so ProcessDocumentWriter.a is passed the copy
      // with the new cycle type already set.
      copy.c(color);
      copy.a(columnSpacing);
      copy.a(font);
      copy.e(textColor);
      copy.b(rowSpacing);
      copy.a(zoomX);
      copy.b(zoomY);
      copy.j(depth);
      copy.b(cycleType);

      DataItem data = (DataItem)aCopy.userData;
      data.a(ProcessDocumentWriter.a(copy, data, cycleType, super.getDisplayOptions()));
      data.c(color.getRGB());
      data.e(columnSpacing);
      // Same font rule as in styleNode.
      data.b((depth <= 0) && (font.equals(super.getTable().m().S)) ? null : KernResources.getStringOrDefault(font, depth));
      data.f(rowSpacing);
      data.a(zoomX);
      data.b(zoomY);
      data.d(textColor == null ? 0 : textColor.getRGB());
    }
    return copied;
  }

  private void setProcess(Object anObject)
  {
    if ((anObject instanceof GridSection))
    {
      this.process = ((GridSection)anObject);
      this.d = this.process;
    }
  }

  private void setPopupItems(StyledComponent aFigure, boolean aFree)
  {
    Object item = aFigure == null ? null : aFigure.userData;
    // localCycle is j + 1 so that index 0 can stand for j -1. Without a DataItem it is -1, which
    // matches no index and disables all 31 entries.
    int localCycle = (item instanceof DataItem) ? ((DataItem)item).j + 1 : -1;
    for (int i = 0; i < 31; i++) {
      // With aFree set, the entry for the current j is left as it is and every other entry is
      // rewritten.
      if ((!aFree) || (i != localCycle))
      {
        // Keys run from "_PM000" to "_PM030", with the index padded to two digits. The entry at
        // index i stands for a DataItem j of i - 1, so an item with j 3 checks "_PM004". The
        // "_PM0" branch of handleCommand subtracts one from the number after the prefix, which
        // maps the key back to the same j.
        String key = "_PM0" + (i < 10 ? "0" + i : String.valueOf(i));
        popupMenuState.d(key, i == localCycle);
        popupMenuState.a(key, (this.editable) && (localCycle != -1));
      }
    }
  }

  public final void applyProperties(ComponentNode aParent)
  {
    // Nothing is applied unless aParent.g() is true.
    if ((aParent == null) || (!aParent.g())) {
      return;
    }
    ComponentNode node = aParent.i("M2Invol00");
    // Sets the width for each chosen row. A row is matched by reference identity (==) in the
    // second list and becomes documentOffset + index + 1, so index 0 with 2 header rows is row 3.
    if ((node != null) && (aParent.i("M3Width00") != null))
    {
      List columns = (List)node.D();
      List otherColumns = (List)node.E();
      double width = StringUtils.toDouble(aParent.i("M3Width00").D());
      if ((otherColumns != null) && (columns != null) && (width > 0.0D))
      {
        super.getTable().m().k = false;

        int column = -1;
        int columnCount1 = columns.size();
        int columnCount2 = otherColumns.size();
        int documentOffset = super.getTable().d.d();
        for (int i = 0; i < columnCount1; i++)
        {
          for (int j = 0; j < columnCount2; j++) {
            if (otherColumns.get(j) == columns.get(i))
            {
              column = j;
              break;
            }
          }
          super.getTable().c(super.getTable().i(), documentOffset + column + 1);
          super.getTable().a(documentOffset + column + 1, width);
        }
        super.getTable().n();
        super.getTable().m().k = true;
      }
    }
    super.applyProperties(aParent);
    StyledComponent selection = super.getTable().g();

    if ((aParent.i("M3Font02") != null) && (aParent.i("_FC001") == null) && ((selection instanceof ImageShape)))
    {
      Font font = DiagramBase.c(aParent);
      styleNode(selection, (Color)aParent.k("DlColor03"), font, (byte)-1);
      super.getTable().n();
    }
    node = aParent.i("M3Color05");
    if (node != null)
    {
      Color color = (Color)node.D();
      if ((selection instanceof ImageShape))
      {
        setNodeColor(selection, color);
      }
      else
      {
        super.getTable().m().k = false;
        // With no shape selected, the colour goes to the first shape of every cell right of the
        // header columns and below the header rows.
        for (int column = super.getTable().d.e() + 1; column <= super.getTable().l(); column++) {
          for (int row = super.getTable().d.d() + 1; row <= super.getTable().k(); row++)
          {
            TextCell cellItem = super.getTable().d(column, row);
            if ((cellItem != null) && (cellItem.k() > 0)) {
              setNodeColor(cellItem.a(0), color);
            }
          }
        }
        super.getTable().m().k = true;
      }
      super.getTable().n();
    }
    node = aParent.i("DlShaTy00");
    if ((node != null) && (selection != null))
    {
      DataItem item = (DataItem)selection.userData;
      Object type = node.D();
      if ((type instanceof NamedKey))
      {
        item.a(ProcessDocumentWriter.a((ImageShape)selection, item, StringUtils.toByte((Object)((NamedKey)type).a()), super.getDisplayOptions()));
        super.getTable().n();
      }
    }
    node = aParent.i("DlULine00");
    if ((node != null) && (selection != null))
    {
      styleNode(selection, selection.w, selection.x, StringUtils.toByte(node.D()));
      super.getTable().n();
    }
    node = aParent.i("_AS003");
    if ((node != null) && ((selection instanceof ImageShape)))
    {
      ImageShape oldShape = (ImageShape)selection;
      DataItem item = (DataItem)selection.userData;

      int rowSpacing = StringUtils.toInt(node.k("DlRowSp00"));
      oldShape.b(rowSpacing);
      item.f(rowSpacing);
      int columnSpacing = StringUtils.toInt(node.k("DlColSp00"));
      oldShape.a(columnSpacing);
      item.e(columnSpacing);
      // Converts a percentage to a factor, so 150 becomes 1.5. saveProperties multiplies by 100
      // again.
      double zoomY = StringUtils.toDouble(node.k("DlZoom02")) / 100.0D;
      oldShape.b(zoomY);
      item.b(zoomY);
      double zoomX = StringUtils.toDouble(node.k("DlZoom03")) / 100.0D;
      oldShape.a(zoomX);
      item.a(zoomX);
      super.getTable().n();
    }
    node = aParent.i("DlHyper00");
    if ((node != null) && ((selection instanceof ImageShape)))
    {
      String link = StringUtils.toTrimmedString(node.D());
      // An empty link is stored as null.
      if ((link != null) && (link.length() == 0)) {
        link = null;
      }
      selection.a(link);
      ((DataItem)selection.userData).c(link);
    }
  }

  public final void showColumnWidthDialog(boolean aShow)
  {
    int row = super.getTable().h();
    // Works only for a data row. Rows are listed as "1" up to the count, and the current one is
    // preselected: with 2 header rows, row 4 preselects "2".
    if ((row > super.getTable().d.d()) && (row <= super.getTable().k()))
    {
      ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaColumn.xml");
      ComponentNode involved = root.i("M2Invol00");
      involved.b(PropertyKey.bf, "M2Colum00");
      int count = super.getTable().k() - super.getTable().d.d();
      String[] rows = new String[count];
      for (int i = 0; i < count; i++) {
        rows[i] = String.valueOf(i + 1);
      }
      involved.a(rows);
      involved.b(new String[] { rows[row - super.getTable().d.d() - 1] });
      super.f(root);
    }
  }

  public final void saveProperties(ComponentNode aParent)
  {
    super.saveProperties(aParent);
    StyledComponent selection = super.getTable().g();

    ComponentNode node = aParent.i("M3Font02");
    // The font is written only when M2Activ03 is absent. With no selection, the table default font
    // and black are written.
    if ((node != null) && (aParent.i("M2Activ03") == null))
    {
      Font font = selection == null ? super.getTable().m().S : selection.x;
      DiagramBase.a(node, font);
      Color color = selection == null ? null : selection.w;
      aParent.a("DlColor03", color == null ? Color.black : color);
    }
    node = aParent.i("M3Color05");
    if ((node != null) && (selection != null)) {
      node.b(selection.s);
    }
    node = aParent.i("DlShaTy00");
    if ((node != null) && (selection != null))
    {
      DataItem data = (DataItem)selection.userData;
      DiagramBase.a(node, data.j, true);
    }
    node = aParent.i("DlULine00");
    if ((node != null) && (selection != null)) {
      node.b(ExceptionFactory.getInstance().box((int)selection.r));
    }
    Object selectionCopy;
    // The shape copy in _AS100 takes the selection's settings with zoom 1.0, matching the MpInfo04
    // setup.
    if (((node = aParent.i("_AS100")) != null) && ((selection instanceof ImageShape)) && ((selectionCopy = node.D()) instanceof ImageShape))
    {
      ((ImageShape)selectionCopy).a((ImageShape)selection);
      ((ImageShape)selectionCopy).a(1.0D);
      ((ImageShape)selectionCopy).b(1.0D);
    }
    if (((node = aParent.i("_AS003")) != null) && ((selection instanceof ImageShape)))
    {
      ImageShape oldShape = (ImageShape)selection;
      node.a("DlRowSp00", (Object)String.valueOf(oldShape.i));
      node.a("DlColSp00", (Object)String.valueOf(oldShape.h));
      node.a("DlZoom02", (Object)StringUtils.formatNumber(oldShape.g * 100.0D));
      node.a("DlZoom03", (Object)StringUtils.formatNumber(oldShape.f * 100.0D));
    }
  }

  private void createProcess(boolean aDocument)
  {
    // Needs a current cell right of the header columns and below the header rows.
    if ((super.getTable().i() <= super.getTable().d.e()) || (super.getTable().h() <= super.getTable().d.d())) {
      return;
    }
    int result = 0;

    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaCreateProcess.xml");
    if (!aDocument) {
      root.m("M2ProGr00");
    }
    root.e("DlDescr00");
    if (!aDocument) {
      root.a("_CP003", PropertyKey.bf, "DlShort00");
    }
    ComponentNode selector = root.i("_TS000");
    ComponentNode field = root.i("_CP005");

    Session2 subContext = super.getSession();
    TranslationSet localization = subContext.t();

    ProcessTreeView processView = this.context.getSession().tableView;
    try
    {
      selector.b(processView.f(false));
      SelectionUpdater.a(field, localization, null, subContext.u(), subContext);
      if (root.a(this.context.getProject(), null) == 1)
      {
        MenuTreeNode parent = (MenuTreeNode)selector.a(AttributeKey.select);
        String title = SelectionUpdater.a(field, localization, StringUtils.toTrimmedString(root.k("DlTitle00")));
        int nodeType;
        if (aDocument)
        {
          ProcessItem localProcess = new Document2(-1, title, subContext.u());
          localProcess.an = localization;
          localProcess.T = System.currentTimeMillis();
          localProcess.au = subContext.q();
          localProcess.S = subContext.w();
          localProcess.M = 1;
          localProcess.N = 2;
          localProcess.ak = parent.d;
          localProcess.aD = parent.toString();
          // Documents are sent with code 65 and groups with 63. The reply is parsed as the new id.
          result = StringUtils.toInt(subContext.b(65, localProcess).b());
          nodeType = 2;
        }
        else
        {
          ProcessRecord localRecord = new ProcessNodeRecord(-1, subContext.u(), title, null, false, false, parent.d);
          localRecord.S = localization;
          result = StringUtils.toInt(subContext.b(63, (ProcessNodeRecord)localRecord).b());
          nodeType = 1;
        }
        // A negative id places nothing. Documents pass flags 2 and groups pass 1 to
        // addProcessItem.
        if (result > -1)
        {
          addProcessItem(title, false, result, (byte)1, aDocument ? (byte)2 : (byte)1);

          MenuTreeNode rootNode = processView.g();
          // The tree node goes under the parent found by id and type. If the parent is not found,
          // only the map gets the item.
          MenuTreeNode child = rootNode.a(parent.d, new byte[] { parent.c });
          if (child != null)
          {
            child.add(new MenuTreeNode(title, result, (byte)nodeType, false));
            processView.b(child, false);
            TreeListener listener = processView.f;
            if ((listener != null) && (listener.c)) {
              listener.a(processView);
            }
          }
        }
      }
    }
    catch (ServiceException exception)
    {
      XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
    }
    root.b();
  }

  private void renumberColumn(int aColumn)
  {
    int itemCount = super.getTable().d.d();
    int itemHeight = super.getTable().k();
    // Items get their 1-based row position below the headers: with 2 header rows, row 3 gives 1
    // and row 5 gives 3. Empty cells still take a position.
    for (int i = itemCount + 1; i <= itemHeight; i++)
    {
      TextCell cellItem = super.getTable().d(aColumn, i);
      Object item;
      if ((cellItem != null) && (cellItem.k() != 0) && ((item = cellItem.a(0).userData) instanceof DataItem)) {
        ((DataItem)item).b(i - itemCount);
      }
    }
  }

  private boolean save()
  {
    boolean success = true;
    this.context.b(this, Resources.getString("KpInfoS01"));
    int firstColumn = super.getTable().d.d();
    // Stores the number of data rows below the d.d() header rows, never less than 1. confirmClose
    // stores the same value.
    this.process.b(Math.max(1, super.getTable().k() - firstColumn));
    int oldRows = 0;
    // Scans up from the last row for the first row whose l(i) is not 1.0 by StringUtil.a. Trailing
    // rows at 1.0 are not stored. With firstColumn 2, k() 6, l(6) 1.0 and l(5) 1.5, oldRows is 3,
    // and l(3), l(4) and l(5) go to slots 0 to 2.
    for (int i = super.getTable().k(); i > firstColumn; i--) {
      if (!StringUtils.isNearlyEqual(super.getTable().l(i), 1.0D))
      {
        oldRows = i - firstColumn;
        break;
      }
    }
    this.process.d(oldRows);
    for (int i = 0; i < oldRows; i++) {
      this.process.a(i, super.getTable().l(i + firstColumn + 1));
    }
    try
    {
      this.process.j = super.getSession().u();
      // The id returned for code 13 replaces the process id only when it is positive.
      int id = StringUtils.toInt(super.getSession().b(13, this.process).b());
      if (id > 0) {
        this.process.i(id);
      }
      this.context.getSession().listView.a(this.process, 0);
      // The status text is cleared on both the success and the failure path.
      this.context.a(this, "");
      XmlDialogs.showInformation(this.context.getProject(), "M2Save00", Resources.getString("DlSaveP01"));
    }
    catch (ServiceException exception)
    {
      this.context.a(this, "");
      XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
      success = false;
    }
    // f() runs only after a successful store.
    if (success) {
      this.process.f();
    }
    return success;
  }

  private void updateMenuItems(ComponentRegistry aRegistry)
  {
    if (super.getTable() != null)
    {
      boolean editable = this.editable;
      boolean releasable = (super.getSession().d(0) & 0x2) != 0;
      boolean rowSelected = super.getTable().h() > super.getTable().d.d();
      StyledComponent selection = super.getTable().g();
      boolean shared = isShared(selection);
      boolean columnSelected = (!shared) && (super.getTable().i() > super.getTable().d.e());
      Object item = shared ? selection.userData : null;

      // Type codes are 0 extra, 1 and 2 process, 3 map, 4 manual and 5 document. These are the
      // codes the add methods pass to createDataItem and a().
      byte cycleType = (item instanceof DataItem) ? ((DataItem)item).e : (byte)-1;
      boolean newLayouts = (super.getSession().a("2.6.2")) && ("2.6.2".compareTo(super.getSession().d()) <= 0);

      boolean processSelected = (cycleType == 1) || (cycleType == 2);
      boolean mapSelected = cycleType == 3;
      boolean manualSelected = cycleType == 4;
      boolean extraSelected = cycleType == 0;
      boolean documentSelected = (newLayouts) && (cycleType == 5);
      boolean relationSelected = selection instanceof Relationship;
      // Connection items need edit mode, k(1).e set and a selected shape whose a() is exactly 1.
      boolean addInput = (editable) && (super.getTable().k(1).e) && ((selection instanceof ImageShape)) && (super.getTable().a((ImageShape)selection) == 1);

      int column = super.f(super.getTable().i());

      aRegistry.b("M2Colum00", editable);
      aRegistry.b("_M010", editable);
      aRegistry.b("M2Width00", (editable) && (rowSelected));
      aRegistry.b("_M011", (editable) && (rowSelected));

      aRegistry.b("M2Proce14", (editable) && ((processSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.b("_M020", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M2ProCr00", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M2ProGr00", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M2Proce16", (editable) && (processSelected));
      aRegistry.b("_M022", (editable) && (processSelected));
      aRegistry.b("_M025", (editable) && (processSelected));
      aRegistry.b("M3Text00", (editable) && (processSelected));
      aRegistry.b("_M027", (editable) && (processSelected));

      aRegistry.b("M2PrMap00", (editable) && ((mapSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.b("_M030", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M3PrMap00", (editable) && (mapSelected));
      aRegistry.b("_M032", (editable) && (mapSelected));
      aRegistry.b("_M034", (editable) && (mapSelected));
      aRegistry.b("_M036", (editable) && (mapSelected));
      aRegistry.b("_M037", (editable) && (mapSelected));

      aRegistry.b("M2Extra00", (editable) && ((extraSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.b("_M070", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("_M072", (editable) && (extraSelected));
      aRegistry.b("_M074", (editable) && (extraSelected));
      aRegistry.b("_M076", (editable) && (extraSelected));
      aRegistry.b("_M077", (editable) && (extraSelected));
      aRegistry.b("M3Hyper00", (newLayouts) && (editable) && (extraSelected));

      aRegistry.b("M2Manua01", (editable) && ((manualSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.b("_M080", (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M3Manua00", (editable) && (manualSelected));
      aRegistry.b("_M082", (editable) && (manualSelected));
      aRegistry.b("_M084", (editable) && (manualSelected));
      aRegistry.b("_M086", (editable) && (manualSelected));
      aRegistry.b("_M087", (editable) && (manualSelected));

      aRegistry.b("M2View12", (newLayouts) && (editable) && ((documentSelected) || ((columnSelected) && (rowSelected) && (!shared))));
      aRegistry.b("_M090", (newLayouts) && (editable) && (columnSelected) && (rowSelected) && (!shared));
      aRegistry.b("M3Docum02", (editable) && (documentSelected));
      aRegistry.b("_M092", (editable) && (documentSelected));
      aRegistry.b("_M094", (editable) && (documentSelected));
      aRegistry.b("_M096", (editable) && (documentSelected));
      aRegistry.b("_M097", (editable) && (documentSelected));

      aRegistry.b("M2Area00", editable);
      aRegistry.b("_M040", editable);
      aRegistry.b("_Text", (editable) && (columnSelected));
      aRegistry.b("_M041", (editable) && (columnSelected));
      aRegistry.b("_T011", (editable) && (columnSelected));
      aRegistry.b("M3Heigh03", (editable) && (columnSelected));
      aRegistry.b("MpFont00", (editable) && (columnSelected));

      // Changing or renaming a region needs a selected column that has a region p(column).
      boolean columnOk = (columnSelected) && (this.process.h() > 0) && (this.process.p(column) != null);

      aRegistry.b("M2Regio00", editable);
      aRegistry.b("_popadd", editable);
      aRegistry.b("_popchange", (editable) && (columnOk));
      aRegistry.b("_popname", (editable) && (columnOk));
      aRegistry.b("_popdel", (editable) && (this.process.h() > 0));

      aRegistry.b("M2Contr00", (editable) || (relationSelected));
      aRegistry.b("M3Marks03", editable);
      aRegistry.c("M3Marks03", this.c);
      aRegistry.b("MpColor00", (editable) && (relationSelected));
      aRegistry.b("M3Width06", (editable) && (relationSelected));
      aRegistry.b("MpInfo02", (editable) && (relationSelected));
      aRegistry.b("MpLineD01", (editable) && (relationSelected));
      aRegistry.b("_M061", (editable) && (relationSelected));
      aRegistry.b("M3Info02", relationSelected);
      aRegistry.a("M3Info02", Resources.getString(editable ? "M3Info02" : "DlCrite00"));
      aRegistry.b("_M062", (editable) && (relationSelected));
      aRegistry.b("M2Conne00", addInput);
      aRegistry.b("M3Posit01", addInput);
      aRegistry.b("M3Type00", addInput);

      aRegistry.a("M3Conne02", addInput);
      aRegistry.a("M3Conne03", addInput);
      aRegistry.a("M3Conne04", addInput);
      aRegistry.a("M3Conne05", addInput);

      aRegistry.b("M2PrMap01", editable);
      aRegistry.b("DbRelea00", releasable);
      aRegistry.a("DbRelea00", Resources.getString(this.process.b ? "M2Relea00" : "DbRelea00"));

      aRegistry.b("M2Mode04", releasable);
      // The label is set only when releasable.
      if (releasable) {
        aRegistry.a("M2Mode04", Resources.getString(editable ? "M2Mode05" : "M2Mode04"));
      }
      popupMenuState.b("_PM109", editable);
      setPopupItems(selection, false);
    }
  }

  public final void updateMenus()
  {
    super.updateMenus();
    if (super.getTable() != null)
    {
      updateMenuItems(menuState);
      menuState.b("M1Undo00", menuState.c("M1Undo00") > 0);
      menuState.c("M2Windo00", this.process.hasFlag(8, -1));
      menuState.c("M2Windo01", this.process.hasFlag(4, -1));

      menuState.c("M2ViewM00", !super.getTable().p(1).e);
      menuState.c("M2ViewM01", !super.getTable().k(1).e);
      menuState.c("M2ViewM02", !super.getTable().m().ad);
      boolean isOwned = this.context.focusTemplateBar().noInsertDialogs;
      boolean isActiveOrLocal;
      // An owned frame in read-only mode cannot be activated. Otherwise activation needs both p()
      // and e.o_() to be null.
      if ((isOwned) && (!this.editable)) {
        isActiveOrLocal = false;
      } else {
        isActiveOrLocal = (super.p() == null) && (this.context.o_() == null);
      }
      menuState.b("M2Activ00", isActiveOrLocal);
      menuState.b("M1Manag00", isActiveOrLocal);
      if (isActiveOrLocal)
      {
        boolean visible = this.context.g().isVisible();
        String key;
        if (isOwned) {
          key = visible ? "M2Activ01" : "M2Activ00";
        } else {
          key = visible ? "M2Activ05" : "M2Activ04";
        }
        menuState.a("M2Activ00", Resources.getString(key));
      }
      super.x();
      menuState.b("_EM002", false);
      menuState.b("M2Trans00", false);
      super.a(popupMenuState, false);
    }
  }

  public final void mouseDragged(MouseEvent event)
  {
    Object source = event == null ? null : event.getSource();
    if ((source instanceof AutoscrollTree))
    {
      AutoscrollTree tree = (AutoscrollTree)source;
      tree.a(event, true, tree);
    }
  }

  public final void mouseMoved(MouseEvent event) {}

  private void addProcessNode(int nodeId, String nodeText, byte aFlags, boolean shiftKey)
  {
    int column = super.getTable().i();
    // With shiftKey a shape must be selected. Without it, the current cell must lie right of the
    // header columns and below the header rows.
    if (((!shiftKey) || ((super.getTable().g() instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().d.e()) && (super.getTable().h() > super.getTable().d.d()))))
    {
      boolean locateNode = true;
      byte defaultColor = 0;
      int id = nodeId;
      byte flags = aFlags;
      String text = nodeText;
      // A tree drop passes a real id with shiftKey false, so it skips both the question and the
      // chooser.
      if ((shiftKey) || (nodeId < 0))
      {
        if (nodeId < 0)
        {
          ImageShape emptyArea = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50);
          // With an empty cell the action is 1 and no question is asked.
          defaultColor = emptyArea == null ? 1 : askOldShapeAction(super.getTable().a((StyledComponent)emptyArea));
          if (defaultColor == 0) {
            locateNode = false;
          }
        }
        MenuTreeNode processSelection = null;
        if (locateNode) {
          try
          {
            processSelection = this.context.getSession().tableView.f(false);
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
            locateNode = false;
          }
        }
        if (processSelection != null)
        {
          MenuTreeNode selectedNode = searchTree("DtPrMap00", processSelection, nodeId, null);
          // id is reset, so a cancelled chooser places nothing.
          id = -1;
          if (selectedNode != null)
          {
            id = selectedNode.d;
            text = selectedNode.toString();
            flags = selectedNode.c;
          }
          if (id < 0) {
            locateNode = false;
          }
        }
      }
      if (locateNode) {
        addProcessItem(text, shiftKey, id, defaultColor, flags);
      }
    }
  }

  private void addProcessItem(String nodeText, boolean readjustText, int nodeId, byte newNode, byte aFlags)
  {
    int column = super.getTable().i();
    DataItem name = null;
    StyledComponent node = super.getTable().g();
    ImageShape nameShape;
    // With readjustText the selected shape and its item are renamed. Otherwise a shape is placed
    // in the cell, asking first when newNode is 0 and the cell is taken.
    if ((readjustText) && ((node instanceof ImageShape)))
    {
      nameShape = (ImageShape)node;
      nameShape.b(nodeText);
      name = (DataItem)nameShape.userData;
      name.a(nodeText);
    }
    else
    {
      nameShape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50);
      byte placement = newNode;
      if (newNode == 0) {
        placement = nameShape == null ? 1 : askOldShapeAction(super.getTable().a((StyledComponent)nameShape));
      }
      if (placement != 0)
      {
        nameShape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50, (byte)0, new Color(84, 155, 236), nodeText, placement == 2);
        name = createDataItem(nameShape, nodeId, (byte)1);
        this.process.c(super.f(column)).a(name);
        name.t = nameShape;
      }
    }
    if ((name == null) || (nameShape == null)) {
      return;
    }
    // Flags 1 give type 2; anything else gives type 1.
    name.a(nodeId, aFlags == 1 ? (byte)2 : (byte)1);

    boolean refresh = readjustText;
    Object item = nameShape.userData;
    // The type is read before F is replaced below, so the style is set only when the type changes.
    byte cycle = (item instanceof DataItem) ? ((DataItem)item).e : (byte)-1;
    if (aFlags == 1)
    {
      if (cycle != 2)
      {
        nameShape.b(super.getDisplayOptions().processGroupShapeFirst);
        nameShape.k(super.getDisplayOptions().processGroupShapeSecond);
        refresh = true;
      }
    }
    else if (cycle != 1)
    {
      nameShape.b(super.getDisplayOptions().processShapeFirst);
      nameShape.k(super.getDisplayOptions().processShapeSecond);
      refresh = true;
    }
    // The column is renumbered only when the shape had no item before.
    boolean unassigned = nameShape.userData == null;
    nameShape.userData = name;
    if (unassigned) {
      renumberColumn(column);
    }
    if (refresh)
    {
      super.getTable().n();
      updateMenus();
    }
  }

  private DataItem createDataItem(StyledComponent node, int documentId, byte cycle)
  {
    int id = nextId();
    DataItem name = new DataItem(id, node.z, documentId, cycle);
    name.c(node.s.getRGB());
    TranslationSet localTranslations = super.getSession().t();
    name.s = localTranslations;
    return name;
  }

  private void addExtraNode()
  {
    int column = super.getTable().i();
    if ((column <= super.getTable().d.e()) || (super.getTable().h() <= super.getTable().d.d())) {
      return;
    }
    StyledComponent node = super.getTable().g();
    ImageShape shape = (node instanceof ImageShape) ? (ImageShape)node : null;
    // The selected shape's item is reused on the new shape. A fresh item is made only when no
    // shape was selected.
    byte newNode = shape == null ? 0 : askOldShapeAction(super.getTable().a((StyledComponent)shape));
    if ((shape == null) || (newNode != 0))
    {
      DataItem name = shape == null ? null : (DataItem)shape.userData;
      ImageShape newShape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50, super.getDisplayOptions().simpleShapeTypeFirst, new Color(84, 155, 236), "", newNode == 2);
      newShape.k(super.getDisplayOptions().simpleShapeTypeSecond);
      if (name == null)
      {
        name = createDataItem(newShape, -1, (byte)0);
        this.process.c(super.f(column)).a(name);
      }
      newShape.userData = name;
      name.t = newShape;
      renumberColumn(column);
      updateMenus();
    }
  }

  private MenuTreeNode searchTree(String xmlName, MenuTreeNode parent, int selected, byte[] typeCodes)
  {
    MenuTreeNode result = null;
    // Returns null when parent is null, the dialog is cancelled or the selection is not a
    // MenuTreeNode.
    if (parent != null)
    {
      ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
      root.m(xmlName);
      root.e("DlDescr00");
      ComponentNode selector = root.i("_TS000");
      if (selector != null)
      {
        selector.b(parent);
        if (selected > -1) {
          selector.a(AttributeKey.select, parent.a(selected, typeCodes));
        }
      }
      Object selection;
      if ((root.a(this.context.getProject(), null) == 1) && (selector != null) && ((selection = selector.a(AttributeKey.select)) instanceof MenuTreeNode)) {
        result = (MenuTreeNode)selection;
      }
      root.b();
    }
    return result;
  }

  private void addSearchNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().i();
    StyledComponent node = super.getTable().g();
    if (((!shiftKey) || ((node instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().d.e()) && (super.getTable().h() > super.getTable().d.d()))))
    {
      int id = nodeId;
      MenuTreeNode processSelection = null;
      boolean locateNode = true;
      // The chooser opens only for id -1; a drop brings its own id and text.
      if (id == -1) {
        try
        {
          processSelection = this.context.getSession().listView.u();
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
        if ((!shiftKey) && (shape != null) && ((defaultColor = askOldShapeAction(super.getTable().a(shape))) == 0)) {
          processSelection = null;
        }
      }
      if (processSelection != null)
      {
        // In shift mode the chooser preselects the shape's current document id.
        int documentId = (shiftKey) && (shape != null) ? ((DataItem)shape.userData).d : -1;
        // Type 28 filters the chooser; drop and dragOver route the same type here.
        MenuTreeNode selectedNode = searchTree("DtPrMap03", processSelection, documentId, new byte[] { 28 });
        if (selectedNode != null)
        {
          id = selectedNode.d;
          text = selectedNode.toString();
        }
      }
      if (id > -1)
      {
        DataItem name;
        if ((shiftKey) && (shape != null))
        {
          shape.b(text);
          name = (DataItem)shape.userData;
          name.a(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50, super.getDisplayOptions().processMapShapeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          shape.k(super.getDisplayOptions().processMapShapeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)3);
            this.process.c(super.f(column)).a(name);
          }
          name.t = shape;
        }
        name.a(id, (byte)3);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().n();
          updateMenus();
        }
      }
    }
  }

  private void addManualNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().i();
    StyledComponent oldShape = super.getTable().g();
    if (((!shiftKey) || ((oldShape instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().d.e()) && (super.getTable().h() > super.getTable().d.d()))))
    {
      int id = nodeId;
      MenuTreeNode processSelection = null;
      boolean locateNode = true;
      if (id == -1)
      {
        ManualView manualView = this.context.getSession().linkView;
        // Without a manual view, nothing is placed for id -1.
        locateNode = manualView != null;
        if (locateNode) {
          try
          {
            processSelection = manualView.u();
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
        if ((!shiftKey) && (shape != null) && ((defaultColor = askOldShapeAction(super.getTable().a((StyledComponent)shape))) == 0)) {
          processSelection = null;
        }
      }
      if (processSelection != null)
      {
        int documentId = (shiftKey) && (shape != null) ? ((DataItem)shape.userData).d : -1;
        // Types 31 and 37 filter the chooser, matching drop.
        MenuTreeNode selectedNode = searchTree("DtManua01", processSelection, documentId, new byte[] { 31, 37 });
        if (selectedNode != null)
        {
          id = selectedNode.d;
          text = selectedNode.toString();
        }
      }
      if (id > -1)
      {
        DataItem name;
        if ((shiftKey) && (shape != null))
        {
          shape.b(text);
          name = (DataItem)shape.userData;
          name.a(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50, super.getDisplayOptions().manualShapeTypeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          shape.k(super.getDisplayOptions().manualShapeTypeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)4);
            this.process.c(super.f(column)).a(name);
          }
          name.t = shape;
        }
        name.a(id, (byte)4);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().n();
          updateMenus();
        }
      }
    }
  }

  private void addDocumentNode(int nodeId, String nodeText, boolean shiftKey)
  {
    int column = super.getTable().i();
    if (((!shiftKey) || ((super.getTable().g() instanceof ImageShape))) && ((shiftKey) || ((column > super.getTable().d.e()) && (super.getTable().h() > super.getTable().d.d()))))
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
          shape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50);
          defaultColor = shape == null ? 1 : askOldShapeAction(super.getTable().a((StyledComponent)shape));
          if (defaultColor == 0) {
            locateNode = false;
          }
        }
        MenuTreeNode processSelection = null;
        if (locateNode) {
          try
          {
            processSelection = this.context.getSession().dataView.E();
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
            locateNode = false;
          }
        }
        if (processSelection != null)
        {
          // Type codes 7 to 10 reach this method from drop.
          MenuTreeNode selectedNode = searchTree("DtDocum00", processSelection, nodeId, null);
          id = -1;
          if (selectedNode != null)
          {
            id = selectedNode.d;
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
          shape.b(text);
          name = (DataItem)shape.userData;
          name.a(text);
        }
        else
        {
          name = shape == null ? null : (DataItem)shape.userData;
          shape = super.getTable().a(column, super.getTable().h(), (byte)50, (byte)50, super.getDisplayOptions().documentShapeTypeFirst, new Color(84, 155, 236), text, defaultColor == 2);
          shape.k(super.getDisplayOptions().manualShapeTypeSecond);
          if (name == null)
          {
            name = createDataItem(shape, id, (byte)5);
            this.process.c(super.f(column)).a(name);
          }
          name.t = shape;
        }
        name.a(id, (byte)5);
        boolean unassigned = shape.userData == null;
        shape.userData = name;
        if (unassigned) {
          renumberColumn(column);
        }
        if (shiftKey)
        {
          super.getTable().n();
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
    // The dialog key and text differ depending on whether the old shape has relations.
    int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), length == 0 ? "DtOldSh01" : "DtOldSh00", Resources.getString(length == 0 ? "DlOldSh01" : "DlOldSh00"), length > 0);
    switch (answer)
    {
    // Answer 2 yields 1 when the shape has no relations and 2 when it has some.
    case 2: 
      action = (byte)(length == 0 ? 1 : 2);
      break;
    case 3: 
      // Answer 3 counts only when there are relations. It removes all of them through
      // removeRelation with undo false and yields 1. Any other answer leaves 0.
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

  private void deleteShape(ImageShape shape, boolean ask)
  {
    boolean update = shape != null;
    if (update)
    {
      Relationship[] relations = super.getTable().a((StyledComponent)shape);
      int length = relations == null ? 0 : relations.length;
      // Asks only when ask is set and relations exist, and answer 2 proceeds. Relations go first,
      // then the item, then the shape, then the numbering.
      update = (length == 0) || (!ask) || (XmlDialogs.askYesNoCancel(this.context.getProject(), "DtDeleP00", Resources.getString("DlDeleP00"), false) == 2);
      if (update) {
        for (int i = 0; i < length; i++) {
          removeRelation(relations[i], false);
        }
      }
    }
    if (update)
    {
      int column = super.getTable().b(shape);
      AreaElement area = this.process.c(super.f(column));
      area.b((DataItem)shape.userData);
      super.getTable().a(shape, false);
      renumberColumn(column);
    }
  }

  protected final void insertColumn(int aPosition)
  {
    int index = super.getTable().k();
    // Clamps the position to lie between the last header row and the last row, then inserts after
    // it. With k() 10 and d.d() 2, position 0 gives index 3, position 5 gives 6 and position 15
    // gives 11.
    index = Math.min(index, Math.max(aPosition, super.getTable().d.d()));
    index++;
    // k stays false while the row is built and is set back to true before n(). Keep the two
    // assignments paired, as in applyProperties.
    super.getTable().m().k = false;
    super.getTable().h(index);
    super.getTable().c(super.getTable().i(), index);

    TextCell cell = super.getTable().a(1, index, StringUtils.toStringOrEmpty((Object)this.process.h), null);
    // When w() is set, the first cell gets its own font, style and l of 15, and column 2 also gets
    // an empty cell.
    if (super.isNewLayout())
    {
      cell.a(UiTheme.f);
      cell.j = UiTheme.s;
      cell.a((byte)4);
      cell.l = 15;
      super.getTable().a(2, index, "", null);
    }
    // Every column right of the header columns gets an empty cell in the new row.
    for (int i = super.getTable().d.e() + 1; i <= super.getTable().l(); i++) {
      super.getTable().a(i, index, "", null);
    }
    refreshRows(null);
    super.getTable().m().k = true;
    super.getTable().n();
  }

  protected final void deleteColumn()
  {
    int column = super.getTable().h();
    if (column <= super.getTable().d.d()) {
      return;
    }
    Object[] shapes = super.getTable().i(column);
    int length = shapes == null ? 0 : shapes.length;
    // A non-empty row needs confirmation (answer 1). Its shapes are then deleted without asking
    // per shape.
    if ((length != 0) && (XmlDialogs.askOkCancel(this.context.getProject(), "MpColum02", Resources.getString("DlDelCo00")) != 1)) {
      return;
    }
    for (int i = 0; i < length; i++) {
      if ((shapes[i] instanceof ImageShape)) {
        deleteShape((ImageShape)shapes[i], false);
      }
    }
    super.getTable().j(column);
    refreshRows(null);
  }

  public final boolean confirmClose()
  {
    boolean result = true;
    if ((this.process != null) && (super.getTable() != null))
    {
      if (!super.getTable().f.hasFocus()) {
        super.getTable().s();
      }
      this.process.b(Math.max(1, super.getTable().k() - super.getTable().d.d()));
      if ((this.editable) && (this.process.e()))
      {
        super.Q();
        int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), "DtInfo00", StringUtils.wrapText(Resources.getStringOrDefault("DlInfSa04", this.process.h)), true);
        // Answer 2 closes only if the save succeeds, 3 discards the changes, and any other answer
        // cancels the close.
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
        super.o(false);
      }
    }
    return (result) && (super.confirmClose());
  }

  public final void dispose()
  {
    // Covers all four views without the version test; null views are skipped.
    removeListeners(this.context.getSession().tableView);
    removeListeners(this.context.getSession().listView);
    removeListeners(this.context.getSession().linkView);
    removeListeners(this.context.getSession().dataView);
    super.dispose();
    this.process = null;
    this.pendingNode = null;
  }

  private void removeListeners(EditorView aTree)
  {
    AutoscrollTree target = aTree == null ? null : aTree.r();
    if (target != null)
    {
      target.b((MouseMotionListener)this);
      target.b((TreeDropTarget)this);
    }
  }

  public final void positionChanged(int aPosition, int aHeight) {}

  protected final void refreshRows(int[] rows)
  {
    // rows is ignored; every column is renumbered.
    for (int i = super.getTable().d.e() + 1; i <= super.getTable().l(); i++) {
      renumberColumn(i);
    }
  }

  protected final ComponentRegistry getMenuState()
  {
    return menuState;
  }

  public final String getFrameName()
  {
    return "ProcessMapFrame";
  }

  public final ComponentNode createMenu(int aFormIndex)
  {
    ComponentNode root;
    switch (aFormIndex)
    {
    case 0: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuTools.xml");
      break;
    case 1: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMap.xml");
      break;
    case 2: 
      root = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMapView.xml");
      break;
    case 3: 
      // Only the export menu clears menuState first; the other menus add to it.
      menuState.a();
      root = super.b("M2Expor05");
      break;
    default: 
      root = null;
    }
    menuState.a(root);
    return root;
  }

  public final int getFrameType()
  {
    return 4;
  }

  public final int viewMode()
  {
    // 0 is read-only; 1 or 2 in edit mode, depending on v().i.
    if (this.editable) {
      return super.getDisplayOptions().noInsertDialogs ? 2 : 1;
    }
    return 0;
  }

  public final FormControl getPanelFor(int aFormIndex)
  {
    // Panels exist only in edit mode. Index 1 is the view panel and any other index is the shared
    // tree.
    if (this.editable)
    {
      if (aFormIndex == 1) {
        return this.context.getSession().getFirstHeader(super.getClass().hashCode());
      }
      return processTree;
    }
    return null;
  }

  public final ComponentNode buildMenu()
  {
    ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/menus/toolProcessMap.xml");
    ComponentNode parent = root.i("_PM109");
    int count = parent == null ? 0 : parent.w();
    for (int i = 0; i < count; i++)
    {
      ComponentNode item = parent.d(i);
      String name = item.a(PropertyKey.bb);
      // Each icon is loaded at 16 by 16 and referenced as its name plus "_16_16".
      IconLoader.a(name, 16, 16);
      item.b(PropertyKey.bb, name + "_16_16");
    }
    popupMenuState.a();
    popupMenuState.a(root);
    return root;
  }

  protected final ComponentRegistry getPopupState()
  {
    return popupMenuState;
  }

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

  public final void handleKeyEvent(Dimension2 aEvent)
  {
    boolean consumed = false;
    if ((this.editable) && ((aEvent.q instanceof TableObject)))
    {
      HitTarget shape = ((TableObject)aEvent.q).m;
      KeyEvent keyEvent = aEvent.n;
      // Typing straight into a shape with a() above 1 edits its text. m().c guards against
      // re-entry: it is checked here and held true while a(...) runs on the table object.
      if ((!super.getTable().m().c) && (keyEvent != null) && (DiagramBase.a(keyEvent)) && ((shape instanceof ImageShape)))
      {
        ImageShape editShape = (ImageShape)shape;
        if (super.getTable().a(editShape) > 1)
        {
          String oldText = shape.q();
          char insertKey = keyEvent.getKeyChar();
          // Key code 8 is KeyEvent.VK_BACK_SPACE and drops the last character. Other keys with a
          // nonzero char append that char.
          boolean deleteKey = keyEvent.getKeyCode() == 8;
          // Edits apply only while the text is under 100 characters, so 99 characters still take
          // one more. At 100, further keys, backspace included, change nothing but are still
          // consumed.
          if ((StringUtils.getJavaAtLeast14()) && ((deleteKey) || (insertKey != 0)) && (StringUtils.toStringOrEmpty(oldText).length() < 100))
          {
            String text = StringUtils.toStringOrEmpty((Object)oldText);
            String newText = deleteKey ? text.substring(0, Math.max(0, text.length() - 1)) : text + insertKey;
            editShape.b(newText);
            ((DataItem)editShape.userData).a(newText);
          }
          keyEvent.consume();
          super.getTable().m().c = true;
          super.getTable().a((TableObject)aEvent.q, false);
          super.getTable().m().c = false;
          consumed = true;
        }
      }
    }
    if (!consumed) {
      super.handleKeyEvent(aEvent);
    }
  }

  protected final boolean isTextInputKey(Dimension2 anEvent)
  {
    KeyEvent keyEvent = anEvent == null ? null : anEvent.n;
    boolean result = false;
    if ((keyEvent != null) && (!keyEvent.isConsumed()) && ((anEvent.q instanceof TableContext)))
    {
      // header row cells right of the header columns, or first-column cells below the header
      boolean headerCell = (anEvent.e == super.getTable().d.d()) && (anEvent.d > super.getTable().d.e());
      result = ((headerCell) || ((anEvent.e > (super.isNewLayout() ? 0 : super.getTable().d.d())) && (anEvent.d == 1))) && (DiagramBase.a(keyEvent));
    }
    return result;
  }

  protected final void connectShapes(Relationship relationship, ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    // Relations touching a shape whose a() is 1 or less are handled by the base class.
    if ((super.getTable().a(source) <= 1) || (super.getTable().a(target) <= 1))
    {
      super.connectShapes(relationship, source, target, sourcePort, targetPort);
      return;
    }
    // matchesRelation is true both for an unchanged relation and for one that duplicates an
    // existing reference. Either way only a repaint follows.
    if (matchesRelation(relationship, source, target, sourcePort, targetPort))
    {
      super.getTable().n();
      return;
    }
    // Looked up before h.a moves the relation, because the lookup goes through the relation's
    // current end shapes and ports.
    Reference oldLink = findRelationItem(relationship);
    try
    {
      boolean forward = relationship.f == source;
      super.getTable().a(relationship.f, relationship.e, relationship.c, relationship.d, source, target, sourcePort, targetPort);
      // When the source is unchanged, only the target end and ports are updated, without asking
      // super.a.
      if (forward)
      {
        oldLink.b((DataItem)target.userData);
        oldLink.b((int)sourcePort);
        oldLink.d(targetPort);
      }
      else
      {
        // Unless v().g is set, super.a must accept the moved relation. If it refuses, the relation
        // is drawn back between its old ends and the reference is left untouched.
        if ((!super.getDisplayOptions().oldDims) && (!super.a(super.getTable().a(source, target, sourcePort, targetPort), oldLink)))
        {
          super.getTable().a(source, target, sourcePort, targetPort, relationship.f, relationship.e, relationship.c, relationship.d);
          return;
        }
        oldLink.a((DataItem)source.userData);
        oldLink.b((DataItem)target.userData);
        oldLink.b((int)sourcePort);
        oldLink.d(targetPort);
      }
    }
    catch (InstantiationException e)
    {
      Logger2.getInstance().logThrowable(e, 4);
      XmlDialogs.showError(this.context.getProject(), "DtError00", e.getMessage());
    }
  }

  protected final void dropShape(ImageShape aShape, int aTargetColumn, int aTargetRow)
  {
    // Shapes with a() of 1, and drops onto header columns or header rows, are refused with only a
    // repaint.
    if ((super.getTable().a(aShape) == 1) || (aTargetColumn <= super.getTable().d.e()) || (aTargetRow <= super.getTable().d.d()))
    {
      super.getTable().n();
      return;
    }
    boolean insert = true;
    TextCell oldTarget = super.getTable().d(aTargetColumn, aTargetRow);
    ImageShape oldShape = (oldTarget != null) && (oldTarget.k() > 0) ? oldTarget.a(0) : null;
    DataItem item = (DataItem)aShape.userData;
    if ((oldShape != null) && (!oldShape.equals(aShape)))
    {
      Relationship[] relations = super.getTable().a((StyledComponent)oldShape);
      byte answer = askOldShapeAction(relations);
      if (answer == 0)
      {
        super.getTable().n();
        insert = false;
      }
      else if (answer == 1)
      {
        this.process.c(super.f(aTargetColumn)).b((DataItem)oldShape.userData);
      }
      else
      {
        // To keep the relations, each reference is moved from the old item to the dropped item. If
        // the process already holds a reference with the new ends and the same e and f, the
        // relation and this reference are removed instead, so no duplicate arises.
        DataItem old = (DataItem)oldShape.userData;
        int relationSize = relations == null ? 0 : relations.length;
        for (int j = 0; j < relationSize; j++)
        {
          Reference link = findRelationItem(relations[j]);
          boolean replaceSource = link.c == old;
          boolean replaceTarget = link.d == old;
          GridItem newSource = replaceSource ? item : link.c;
          GridItem newTarget = replaceTarget ? item : link.d;
          if (this.process.a(newSource, newTarget, link.e, link.f) != null)
          {
            super.getTable().a(relations[j]);
            this.process.b(link);
          }
          else
          {
            if (replaceSource) {
              link.a(item);
            }
            if (replaceTarget) {
              link.b(item);
            }
          }
        }
        // The old item leaves the target area for both answer 1 and answer 2.
        this.process.c(super.f(aTargetColumn)).b(old);
      }
    }
    if (insert)
    {
      // Order matters here. The item leaves its old area before the shape moves and joins the
      // target area afterwards. The shape now in the target cell is then read back and linked to
      // the item both ways.
      int oldColumn = super.getTable().b(aShape);
      this.process.c(super.f(oldColumn)).b(item);
      super.getTable().a(aShape, aTargetColumn, aTargetRow, true);
      this.process.c(super.f(aTargetColumn)).a(item);
      ImageShape target = super.getTable().d(aTargetColumn, aTargetRow).a(0);
      target.userData = item;
      item.t = target;
      renumberColumn(oldColumn);
      // Renumbers the source column, and the target column only when it is a different one.
      if (oldColumn != aTargetColumn) {
        renumberColumn(aTargetColumn);
      }
    }
  }

  protected final boolean handleShapeAction(ImageShape aShape, boolean aDoubleClick)
  {
    // Shapes with a() of 1 are ignored. Returns true on every path.
    Object item = (aShape != null) && (super.getTable().a(aShape) != 1) ? aShape.userData : null;
    if ((item instanceof DataItem))
    {
      DataItem data = (DataItem)item;
      int documentId = data.d;
      if (data.e == 4)
      {
        try
        {
          ManualOpener.a(documentId, this.editable, true, this.e);
        }
        catch (ServiceException exception)
        {
          XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
        }
      }
      else if (data.e == 3)
      {
        // Opens with a lock only in edit mode and not on a double click.
        super.b(this.context.a(documentId, true, (this.editable) && (!aDoubleClick) ? 1 : 0, null, this));
      }
      else if (data.e == 2)
      {
        try
        {
          // Type 2 offers a chooser rooted at the item's tree node, searched with type code 1.
          MenuTreeNode selectedNode = this.context.getSession().tableView.f(false).a(documentId, new byte[] { 1 });
          if (selectedNode == null)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlOpenP01"));
          }
          else
          {
            ComponentNode root = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
            root.m("DtProCh01");
            root.e("DlDescr00");
            ComponentNode selector = root.i("_TS000");
            if (selector != null) {
              selector.b(selectedNode);
            }
            int result = root.a(this.context.getProject(), null);
            int nodeId = (selector != null) && (result == 1) && ((selector.a(AttributeKey.select) instanceof MenuTreeNode)) ? ((MenuTreeNode)selector.a(AttributeKey.select)).d : -1;
            root.b();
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
      else if (data.e == 1)
      {
        openProcess(documentId, !aDoubleClick);
      }
      else if ((data.e == 5) && (super.getSession().d(2) > 0))
      {
        Session2 subContext = super.getSession();
        // The source column is 0 only when bit 0x2 of d(2) is clear and d(21) is 0; otherwise it
        // is -1.
        int sourceColumn = ((subContext.d(2) & 0x2) == 0) && (subContext.d(21) == 0) ? 0 : -1;
        if (super.getDisplayOptions().coverInMap)
        {
          DocumentView documentView = this.context.getSession().dataView;
          boolean lockTarget = (!aDoubleClick) && (this.editable) && ((subContext.d(2) & 0x2) != 0);
          documentView.a(documentId, sourceColumn, lockTarget, false, null, false);
        }
        else
        {
          this.context.b((StatusSource)null, "");
          try
          {
            DocumentLink documentLink = subContext.e(documentId, sourceColumn);
            String command = DocumentLink.a(super.getSession().c(), documentLink.k, documentLink.a);
            if (documentLink.k == 1)
            {
              if (!StringUtils.isBlank(command)) {
                this.context.b(command);
              }
            }
            else if (StringUtils.fileExists(command)) {
              this.context.b(command);
            }
          }
          catch (ServiceException exception)
          {
            XmlDialogs.showError(this.context.getProject(), "DtError00", StringUtils.joinWithBr(exception.messages));
          }
          this.context.a((StatusSource)null, "");
        }
      }
    }
    return true;
  }

  private void openProcess(int documentId, boolean lock)
  {
    this.context.b(this, "");
    Session2 subContext = super.getSession();
    try
    {
      // Same rule as in handleShapeAction, using d(0) and d(20).
      int column = ((subContext.d(0) & 0x2) == 0) && (subContext.d(20) == 0) ? 0 : -1;
      Result result = subContext.a(documentId, column, true, null);
      Document2 document = (Document2)result.d;
      if (document == null)
      {
        this.context.a(this, "");
        XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlErrPr02"));
      }
      else if (super.getDisplayOptions().coverInMap)
      {
        ProcessTreeView processView = this.context.getSession().tableView;
        if (processView != null) {
          processView.a(document.H, -1, (this.editable) && (lock), false, null, true);
        }
      }
      else
      {
        // This early return still clears the status text, as every other path does.
        if ((!document.o) && (this.editable) && (lock))
        {
          this.context.a(document, document.I, true);
          this.context.a(this, "");
          return;
        }
        super.b(this.context.a(document.am, false, (this.editable) && (lock) ? 1 : 0, document, this));
      }
      this.context.a(this, "");
    }
    catch (ServiceException exception)
    {
      this.context.a(this, "");
      XmlDialogs.showError(this.context.getProject(), "DtError05", StringUtils.joinWithBr(exception.messages));
    }
  }

  private boolean matchesRelation(Relationship relationship, ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    // True when the relation already runs from source to target with these ports. Otherwise it is
    // true only if the process already has a reference between the two items with these ports, and
    // that case is reported to the user.
    boolean valid = (relationship != null) && (relationship.e == target) && (relationship.f == source) && (relationship.d == targetPort) && (relationship.c == sourcePort);
    if (!valid)
    {
      valid = this.process.a((DataItem)source.userData, (DataItem)target.userData, sourcePort, targetPort) != null;
      if (valid) {
        XmlDialogs.showError(this.context.getProject(), "DtError05", Resources.getString("DlSeque01"));
      }
    }
    return valid;
  }

  protected final Relationship createRelation(ImageShape source, ImageShape target, byte sourcePort, byte targetPort)
  {
    // The relation is built here only when both shapes carry an item; otherwise the base class
    // builds it.
    if ((source.userData != null) && (target.userData != null))
    {
      // A duplicate of an existing reference is refused, with a message, and yields null.
      if (matchesRelation(null, source, target, sourcePort, targetPort)) {
        return null;
      }
      try
      {
        Relationship relationship;
        if (super.isNewLayout()) {
          relationship = super.getTable().a(source, target, sourcePort, targetPort, null, null, (byte)0, null, null, UiTheme.P, (byte)12, (byte)2, (byte)2, (byte)0, (byte)0, (byte)0, (byte)15);
        } else {
          relationship = super.getTable().a(source, target, sourcePort, targetPort, (byte)15);
        }
        relationship.l((byte)3);
        relationship.a(UiTheme.a);
        relationship.i((byte)0);

        // The reference starts with id -1 and the frame's translation list. It joins the process
        // only after the relation is accepted; a refused relation is removed from the drawing
        // again.
        Reference oldLink = new Reference(-1, (DataItem)source.userData, (DataItem)target.userData, sourcePort, targetPort);
        oldLink.p = super.getSession().t();
        oldLink.a(relationship.b);
        if ((!super.getDisplayOptions().oldDims) && (!super.a(relationship, oldLink)))
        {
          super.getTable().a(relationship);
          return null;
        }
        this.process.a(oldLink);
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

  protected final void removeRelation(Relationship relation, boolean undo)
  {
    // Decided by the f end alone. When that shape has a() above 1, the reference leaves the
    // process and the relation leaves the drawing, and undo is not used.
    if ((relation != null) && ((relation.f instanceof ImageShape)) && (super.getTable().a((ImageShape)relation.f) > 1))
    {
      this.process.b(findRelationItem(relation));
      super.getTable().a(relation);
    }
    else
    {
      super.removeRelation(relation, undo);
    }
  }

  public final boolean canConnect(ImageShape source, ImageShape target)
  {
    // Beyond what the base allows, two shapes with a() above 1 may connect, and such a source may
    // start with no target yet.
    return (super.canConnect(source, target)) || ((super.getTable().a(source) > 1) && ((target == null) || (super.getTable().a(target) > 1)));
  }

  private Reference findRelationItem(Relationship relationship)
  {
    if (relationship == null) {
      return null;
    }
    return this.process.a((DataItem)relationship.f.userData, (DataItem)relationship.e.userData, relationship.c, relationship.d);
  }

  protected final int rowCount()
  {
    return super.getTable().k() - super.getTable().d.d();
  }

  public final String mapLabelKey(String aKey)
  {
    // Unknown keys are returned unchanged.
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

  private int appendTreeItems(ComponentNode aMenu, MenuTreeNode aNode, int anIndex)
  {
    int index = anIndex;
    // Adds at most 9 entries, labelled "1 " to "9 ", with a separator before the first. Only types
    // 2, 3 and 4 are added, depth first.
    if ((anIndex < 9) && (aNode != null))
    {
      if ((aNode.c == 2) || (aNode.c == 4) || (aNode.c == 3))
      {
        if (index == 0) {
          aMenu.a(XmlDialogs.loadFromPath("kern/process/resources/menus/comSeparator.xml"), -1);
        }
        String name = String.valueOf(index + 1) + ' ' + aNode.toString();
        DiagramBase.a(aMenu, name, index, "Open" + String.valueOf(aNode.d));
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

  protected final ComponentNode buildPopupMenu(TableObject tableObject, int startColumn, int endColumn, int startRow, int endRow)
  {
    ComponentNode parent = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuMap.xml");
    if (tableObject != null)
    {
      if ((tableObject.m instanceof Relationship))
      {
        parent = parent.i("M2Contr00");
        parent.e("M3Marks03");
      }
      else if ((tableObject.m instanceof ImageShape))
      {
        ImageShape shape = (ImageShape)tableObject.m;
        Object item = shape.userData;
        byte itemType = (item instanceof DataItem) ? ((DataItem)item).e : (byte)-1;
        // A shape with a() of 1 gets the connection menu whatever its type.
        if (super.getTable().a(shape) == 1)
        {
          parent = parent.i("M2Conne00");
        }
        else if (itemType == 3)
        {
          parent = parent.i("M2PrMap00");
        }
        else if (itemType == 4)
        {
          parent = parent.i("M2Manua01");
        }
        else if (itemType == 0)
        {
          parent = parent.i("M2Extra00");
        }
        else
        {
          parent = parent.i("M2Proce14");
          if (itemType == 2)
          {
            MenuTreeNode updateNode = this.context.getSession().tableView.g();
            appendTreeItems(parent, updateNode.a(((DataItem)shape.userData).d, null), 0);
          }
        }
      }
    }
    if (parent != null)
    {
      parent.m("_popup");
      parent.l("PopupMenu");
      ComponentRegistry registry = new ComponentRegistry();
      registry.a(parent);
      updateMenuItems(registry);
      // When c("_popup") is 0 the menu is disposed and null is returned.
      if (registry.c("_popup") == 0)
      {
        parent.b();
        parent = null;
      }
      else
      {
        super.getTable().a.a();
      }
    }
    return parent;
  }

  public final void onShow()
  {
    super.onShow();
    if ((templateFlags.a()) || (!StringUtils.isSameOrEmpty(templateType, Settings.getProperty("TemplateType")))) {
      updateProcessTree();
    }
  }

  public final void onHide()
  {
    super.onHide();
    if (templateFlags.b()) {
      resetPanels();
    }
  }

  public final void setActive(boolean state)
  {
    boolean changed = this.editable != state;
    boolean result = state;
    // Leaving edit mode with changes: 2 saves, 3 discards and reloads the process without a lock,
    // and any other answer keeps edit mode.
    if ((changed) && (this.editable))
    {
      if (this.process.e())
      {
        super.Q();
        int answer = XmlDialogs.askYesNoCancel(this.context.getProject(), "DtInfo00", StringUtils.wrapText(Resources.getStringOrDefault("DlInfSa04", this.process.h)), true);
        switch (answer)
        {
        case 2: 
          save();
          super.o(false);
          break;
        case 3: 
          super.o(false);
          try
          {
            setProcess(super.getSession().a(this.process.f, (LockRequest)null).d);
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
        super.y();
        super.getTable().c((byte)4);
      }
    }
    else if (changed)
    {
      try
      {
        LockRequest lock = super.getSession().s();
        Result lockResult = super.getSession().a(this.process.f, lock);
        // Entering edit mode takes a lock. A non-null e is shown in the message and edit mode is
        // not entered.
        if (lockResult.e == null)
        {
          super.a(lock);
          setProcess(lockResult.d);
          initTree();
        }
        else
        {
          XmlDialogs.showWarning(this.context.getProject(), "DtInfo00", Resources.getStringOrDefault("DlLockP01", lockResult.e));
          result = false;
        }
      }
      catch (ServiceException exception)
      {
        XmlDialogs.showError(this.context.getProject(), "DtError05", StringUtils.joinWithBr(exception.messages));
        result = false;
      }
      super.a(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    }
    // Listeners are removed and added again, so a view never holds them twice.
    if (changed)
    {
      super.setActive(result);
      attachListeners(this.context.getSession().tableView, true);
      attachListeners(this.context.getSession().listView, true);
      attachListeners(this.context.getSession().linkView, true);
      if ((super.getSession().a("2.6.2")) && ("2.6.2".compareTo(super.getSession().d()) <= 0)) {
        attachListeners(this.context.getSession().dataView, true);
      }
    }
  }

  private void attachListeners(EditorView aTree, boolean aRemove)
  {
    AutoscrollTree target = aTree == null ? null : aTree.r();
    // Removal comes first to avoid double registration. Listeners are added only in edit mode, and
    // the motion listener only when target.e() is false.
    if ((target != null) && (aRemove))
    {
      target.b((MouseMotionListener)this);
      target.b((TreeDropTarget)this);
    }
    if ((target != null) && (this.editable))
    {
      target.a((TreeDropTarget)this);
      if (!target.e()) {
        target.a((MouseMotionListener)this);
      }
    }
  }

  public final void attachTreeListeners()
  {
    attachListeners(this.context.getSession().tableView, true);
    attachListeners(this.context.getSession().listView, true);
    attachListeners(this.context.getSession().linkView, true);
    if ((super.getSession().a("2.6.2")) && ("2.6.2".compareTo(super.getSession().d()) <= 0)) {
      attachListeners(this.context.getSession().dataView, true);
    }
    if (this.editable) {
      super.a(new FormControl[] { processTree, this.context.getSession().getFirstHeader(super.getClass().hashCode()) });
    }
  }

  public final Reference getRelationItem(Relationship relationship)
  {
    Reference item = super.getRelationItem(relationship);
    if (item == null) {
      return findRelationItem(relationship);
    }
    return item;
  }

  private void createProcessTree()
  {
    boolean modern = super.isNewLayout();
    ViewSettings settings = super.getDisplayOptions();
    TemplatePalette palette = new TemplatePalette(8, modern ? UiTheme.Q : Color.cyan.brighter(), modern ? UiTheme.Q : Color.white);
    // Eight entries, matching the eight names set in setTemplateNames.
    palette.a(0, (byte)18);
    palette.a(1, (byte)1);
    // Indexed by the settings G, E, t, v and r, so those must stay within 0 to 29.
    String[] codes = { "23", "-1", "13", "17", "25", "26", "27", "28", "29", "-1", "-1", "-1", "33", "34", "-1", "36", 
      "37", "-1", "39", "40", "-1", "71", "-1", "73", "74", "75", "76", "78", "12", "-1" };
    palette.a(2, (byte)26).a(codes[settings.processShapeFirst]);
    palette.a(3, (byte)16);
    palette.a(4, (byte)13).a(codes[settings.processMapShapeFirst]);
    palette.a(5, (byte)27).a(codes[settings.simpleShapeTypeFirst]);
    palette.a(6, (byte)17).a(codes[settings.manualShapeTypeFirst]);
    palette.a(7, (byte)29).a(codes[settings.documentShapeTypeFirst]);
    processTree = new CellEditor(Resources.getString("M1Tree00"), ProcessMapFrame.class.hashCode(), palette);
    setTemplateNames();
  }

  public final void reload()
  {
    createProcessTree();
    initTree();
  }

  public final void write(OutputStream stream)
    throws IOException
  {
    // A null stream means save, and only in edit mode.
    if (stream == null)
    {
      if (this.editable) {
        save();
      }
    }
    else
    {
      super.write(stream);
    }
  }

  protected final int getHeaderStyle()
  {
    return UiTheme.Z;
  }

  protected final Color getHeaderColor()
  {
    return UiTheme.Y;
  }

  public final void dragOver(TreeNode node, Component component, Point point)
  {
    // Acts only right of the table's v() boundary and only while this frame is l.f().
    if ((component != null) && (point != null) && (point.x >= super.getTable().v()) && (this == this.context.f()) && ((node instanceof MenuTreeNode)))
    {
      byte type = ((MenuTreeNode)node).c;
      AutoscrollTree tree;
      if (type == 28) {
        tree = this.context.getSession().listView.r();
      } else if ((type == 31) || (type == 37)) {
        tree = this.context.getSession().linkView.r();
      } else if ((type == 7) || (type == 9) || (type == 8) || (type == 10)) {
        tree = this.context.getSession().dataView.d;
      } else {
        tree = this.context.getSession().tableView.d;
      }
      if (tree != null)
      {
        tree.a(component, point);
        tree.a(component.getGraphics());
      }
    }
  }

  public final void drop(TreeNode node, Component component, Point point, boolean aCopy)
  {
    if ((point != null) && (point.x >= super.getTable().v()) && (component != null) && (this == this.context.f()) && ((node instanceof MenuTreeNode)))
    {
      // The point is made relative to the table and the cell there is selected, because the add
      // methods work on the current cell.
      Point origin = super.a(super.getTable().f);
      super.getTable().b(point.x - origin.x, point.y - origin.y);
      MenuTreeNode treeNode = (MenuTreeNode)node;
      byte type = treeNode.c;
      if ((type == 2) || (type == 4) || (type == 3) || (type == 5) || (type == 1))
      {
        addProcessNode(treeNode.d, treeNode.toString(), type, false);
        return;
      }
      if (type == 28)
      {
        addSearchNode(treeNode.d, treeNode.toString(), false);
        return;
      }
      if ((type == 31) || (type == 37))
      {
        addManualNode(treeNode.d, treeNode.toString(), false);
        return;
      }
      if ((type == 7) || (type == 9) || (type == 8) || (type == 10))
      {
        addDocumentNode(treeNode.d, treeNode.toString(), false);
        return;
      }
      XmlDialogs.showError(this.context.getProject(), "DtError00", Resources.getString("DlErrDr01"));
    }
  }

  public final void dragExit()
  {
    super.getTable().n();
  }

  public final void dropComplete(boolean aSuccess) {}

  public final Component getDragComponent()
  {
    return this.k.a();
  }

  private void updateProcessTree()
  {
    setTemplateNames();
    processTree.a(Resources.getString("M1Tree00"));
    initTemplateType();
  }

  private void resetPanels()
  {
    processTree.d();
    this.context.getSession().getFirstHeader(ProcessMapFrame.class.hashCode()).d();
  }

  private static void setTemplateNames()
  {
    processTree.a(0, Resources.getString("KrTempl14"));
    processTree.a(1, Resources.getString("KrTempl15"));
    processTree.a(2, Resources.getString("KrTempl16"));
    processTree.a(3, Resources.getString("KrTempl07"));
    processTree.a(4, Resources.getString("KrTempl17"));
    processTree.a(5, Resources.getString("KrTempl19"));
    processTree.a(6, Resources.getString("KrTempl18"));
    processTree.a(7, Resources.getString("KrTempl21"));
  }
}
