package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.swing.tree.TreeNode;

/**
 * The activity dialog. It shows the activity form and takes the
 * nodes that are dropped on its grid from the process tree.
 */
public final class jb extends DiagramBase implements SelectionListener,MenuProvider,EditHandler,MouseMotionListener {
  /** The menu registry. Collects the menu items. */
  private static final ComponentRegistry menuRegistry = new ComponentRegistry();
  private static final ComponentRegistry toolRegistry = new ComponentRegistry();
  /** Detects changes in the l&f or the language. */
  private static final LocaleLookTracker localeTracker = new LocaleLookTracker();
  /** The template tree shared by all dialogs. */
  private static CellEditor cellEditor;
  /** The session version the tree styles were built for, or "". */
  private static String sessionText;
  /** The last requested template style.*/
  private static String lastTemplateType;
  /** When true, the title shows "Mode01". */
  private boolean altMode;
  /** Set when a reload is requested. */
  private boolean reloadPending;
  /** Process instance info, or null for a new process. */
  private Document2 processInfo;
  /** Contains the diagram definition. */
  private ComponentNode diagram;
  /** Interface definition for the process. */
  private Process process;
  /** Builder of the user form. */
  private FormFiller formFiller;
  private ImageCache imageCache;
  /** Cached class literals. */
  private static Class stringClass;
  private static Class selfClass;
  /**
   * Opens the column dialog listing the process participants, with
   * the participant of the selected row preselected.
   */
  public final void updateResourceSelection(boolean dangling) {
    // Returns without a dialog when there are no participants, or the selected row is at or above
    // the header start, or within the last four rows.
    if (process.participantCount() <= 0
     || grid().selectedRow() <= grid().header.start()
     || grid().selectedRow() >= grid().rowCount()-4)
      return ;
    ComponentNode cddb = XmlDialogs.loadFromPath("kern/process/resources/diaColumn.xml");
    ComponentNode alsb = cddb.findByKey("M2Invol00");
    String [] lst = new String[process.participantCount()];
    for (int i = 0; i < process.participantCount(); i++) {
      // Entries are numbered from 1.
      lst[i] = (i+1)+": "+process.participants[i].name;
    }
    alsb.setValues(lst);
    // The guard above keeps this index at 0 or more. For example, with header start 2 and selected
    // row 5 it picks lst[2], the entry "3: ...".
    alsb.setValueObject(new String [] { lst[grid().selectedRow()-grid().header.start()-1] });
    editColumn(cddb);
  }

  /**
   * Refreshes the dialog; the tree texts are reloaded when the
   * language or the template type has changed.
   */
  public final void refresh() {
    super.refresh();
    // The tree texts are reloaded when the language changed or the TemplateType property differs
    // from the last requested style.
    if (localeTracker.hasLanguageChanged() || !StringUtils.isSameOrEmpty(lastTemplateType,Settings.getProperty("TemplateType"))) {
      initTree();
    }
    rebuildTree();
  }

  /**
   * Rebuilds the dialog; the tree is updated when the
   * look and feel has changed.
   */
  public final void rebuild() {
    super.rebuild();
    if (localeTracker.hasLookAndFeelChanged())
      activateTree();
  }
  
  protected final void updateTitle() {
    Session2 ses;
    if ((ses = session()) != null)
      setTitle(StringUtils.toStringOrEmpty((Object)process.name)+" ("+ses.formatName("Versi00")+" "+((processInfo == null)?"1, "+ses.formatName("New00"):processInfo.version+", "+ses.format(processInfo.status))+") - "+ses.formatName(defaultMode?"Mode00":altMode?"Mode01":"Mode02"));
    // hasActiveInput already returns false for a null processInfo.
    menuRegistry.setEnabledAndVisible("M2Mode04",processInfo != null && hasActiveInput());
    frame.updateTitles();
  }

  public final void mouseMoved(MouseEvent e) { }
  public final void mouseDragged(MouseEvent e) {
    // A null event is tolerated; only drags from a DndTree are passed on.
    Object caller = (e == null)?null:e.getSource();
    if (caller instanceof DndTree) {
      DndTree tree = (DndTree)caller;
      tree.handleDrag(e,true,tree);
    }
  }
  
  protected final int participantCount() {
    return process.participantCount();
  }

  /**
   * Builds the form document of the process and
   * sets up the form filler.
   */
  private void loadTemplate() {
    try {
      DocumentTabs form = documentFactory.buildDocument(process,true,null,false,null,processInfo,environment,true);
      FormattedDocument doc = new FormattedDocument((stringClass == null)?stringClass = classForName("java.lang.String"):stringClass,100);
      doc.multiline = true;
      doc.valueListener = new TextRejectHandler(new UnsupportedDecoratorDialog(form.content));
      form.setDocument(doc);
      formFiller = new FormFiller(environment,process,form,documentFactory,session(),diagram);
      showForm(form);
      // Adopts the instance info only when present. The title is redrawn because it shows version
      // and status.
      if (process.instance != null) {
        processInfo = process.instance;
        updateTitle();
      }
    }
    catch (IOException e) {
      // I/O failures are only logged, with no message to the user.
      Logger2.getInstance().logThrowable(e,6);
    }
    catch (InstantiationException e) {
      // Instantiation failures are logged and also shown to the user.
      Logger2.getInstance().logThrowable(e,4);
      XmlDialogs.showError(frame.owner(),"DtError00",e.getMessage());
    }
  }

  /**
   * Schedules a reload.
   */
  public final void requestReload(boolean isPropertiesView) {
    // Only sets the flag; no reload is done here.
    reloadPending = true;
  }

  /**
   * Rereads the diagram spec and recompiles the form.
   */
  public final void reload() {
    // Expects the shared cellEditor to exist already. Its styles are rebuilt only when its
    // background no longer matches the theme tab color, or white without theme colors.
    if (!cellEditor.cells.background.equals(usesThemeColors()?UiTheme.colorTabBackground:Color.white))
      initTreeStyles();
    loadTemplate();
    rebuildTree();
  }

  /**
   * Shows the tree's menu at the given point when this
   * dialog is the active one.
   */
  public final void showMenu(TreeNode node, Component component, Point point) {
    if (component != null && point != null && this == frame.activeDialog()) {
      ParticipantView target = environment.getSession().target;
      DndTree tree;
      // The session target may have no tree; then no menu is shown.
      if ((tree = target.tree) != null) {
         tree.showMenu(component,point);
         tree.paintMenu(component.getGraphics());
      }
    }
  }
  
  /**
   * Handles a tree node dropped on the grid: depending on its kind it is
   * added as a step, document, sub process, resource or link of the
   * activity in the target row.
   */
  public final void showMenuAt(TreeNode node,Component component,Point e,boolean clicked) {
    // The drop is ignored unless it is at or right of the grid's left edge, this dialog is active
    // and the node is a TreeNode2.
    if (e != null && e.x >= grid().leftEdge() && component != null && this == frame.activeDialog() && node instanceof TreeNode2) {
      Point off;
      // Converts the drop point into grid coordinates. For example, a point (120,80) with the grid
      // at (20,30) gives (100,50).
      grid().setPoint(e.x-(off = locationOf(grid().component)).x,e.y-off.y);
      byte kind = ((TreeNode2)node).kind;
      int row = grid().pointRow();
      if (kind == 16 || kind == 33 || kind == 35) {
        // These kinds are added at the selected row, not at the row under the drop point.
        addStep(grid().selectedRow(),((TreeNode2)node).id,node.toString(),null,true);
        return ;
      }
      if (kind == 7 || kind == 9 || kind == 8) {
        int actIdx; 
        // With no activity at the row, the error is shown only below the header end; a drop on the
        // header is ignored silently.
        if ((actIdx = activityIndex(row)) <= -1) {
          if (row > grid().header.end())
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlNoDoc00"));
          return ;
        }
        addDocument(((TreeNode2)node).id,actIdx,clicked,frame.owner());
        return ;
      }
      if (kind == 2 || kind == 4 || kind == 3) {
        int actIdx;
        if ((actIdx = activityIndex(row)) <= -1) {
          if (row > grid().header.end())
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlNoPro00"));
          return ;
        }
        String descr = grid().cellText(row,grid().header.start());
        // An empty description cell means it is included without asking.
        boolean shouldIncl = StringUtils.isBlank(descr);
        boolean cancelled = false;
        if (!shouldIncl) {
          // Answer 2 includes the description and 3 keeps it out; any other answer cancels the
          // drop.
          switch (XmlDialogs.askYesNoCancel(frame.owner(),"DtInfo00",Resources.getString("DlDesSP00"),true)) {
            case 2: shouldIncl = true; break;
            case 3: break;
            default: cancelled = true; break;
           }
        }
        if (cancelled)
          return ;
        String nodeDesc = node.toString();
        addSubProcess(((TreeNode2)node).id,nodeDesc,shouldIncl,actIdx);
        return ;
      }
      if (kind == 15 || kind == 36) {
        int actIdx;
        if ((actIdx = activityIndex(row)) <= -1) {
          if (row > grid().header.end())
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlNoRes00"));
          return ;
        }
        Activity activity = process.getPart(actIdx);
        // Built before the dialog to reject a second child with the same output flag and resource
        // id.
        Attribute combine = new Attribute(-1,((TreeNode2)node).id,node.toString(),false,clicked,0.0,null,null,null,false);
        for (int i = 0; i < activity.getParameterCount(); i++) {
          if (activity.getParameter(i).output == combine.output
           && activity.getParameter(i).resourceId == combine.resourceId) {
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlProRe01"));
            return ;
          }
        }
        String unitText = StringUtils.toStringOrEmpty(((TreeNode2)node).data);
        ComponentNode eingabe = XmlDialogs.loadFromPath("kern/process/resources/diaResourceQuantity.xml");
        ComponentNode outAlsb = eingabe.findByKey("DtOut00");
        if (outAlsb != null) {
          outAlsb.setBooleanValue(clicked);
        }
        ComponentNode gbedBck = eingabe.findByKey("DlEinh00");
        if (gbedBck != null) {
          // A unit starting with a tab is shown in red, and an empty unit as a single space.
          gbedBck.setAttribute(PropertyKey.foreground,unitText.length() > 0 && unitText.charAt(0) == '\t'?"FF0000":"");
          gbedBck.setStringValue(unitText.length() == 0?" ":unitText);
        }
        boolean ok = (eingabe.showModal(frame.owner(),null)) == 1;
        boolean found = false;
        if (ok) {
          if (outAlsb != null) {
            // If the user flipped the output flag, the child is rebuilt with the other flag and
            // the duplicate check is repeated for it.
            if (StringUtils.toBoolean(outAlsb.getValue()) != clicked) {
              combine = new Attribute(-1,combine.resourceId,combine.resource,false,!clicked,0.0,null,null,null,false);
              for (int i = 0; i < activity.getParameterCount(); i++) {
                if (activity.getParameter(i).output == combine.output
                 && activity.getParameter(i).resourceId == combine.resourceId) {
                  found = true;
                  break;
                }
              }
            }
          }
          combine.setQuantity(StringUtils.toInt(eingabe.getText("DlMeAn00")));
        }
        // The dialog is destroyed on every outcome, before any error is shown.
        eingabe.destroy();
        if (found) {
          XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlProRe01"));
          return ;
        }
        // The child is added and written to the grid only when the dialog was confirmed.
        if (ok) {
          // Stored trimmed, so a leading tab is not kept.
          combine.unit = unitText.trim();
          activity.addChild(combine);
          documentFactory.writeResources(grid(),activity,row,false);
        }
        return ;
      }
      if (kind == 25) {
        int actIdx;
        if ((actIdx = activityIndex(row)) <= -1) {
          if (row > grid().header.end())
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlNoKey00"));
          return ;
        }
        Activity activity = process.getPart(actIdx);
        int mid = ((TreeNode2)node).id;
        // A link with the same id is refused before anything is loaded.
        for (int i = 0; i < activity.linkCount(); i++) {
          if (activity.link(i).id == mid) {
            XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlKeyFi02"));
            return ;
          }
        }
        try {
          activity.addLink((Link2)session().load(32,mid));
          documentFactory.writeOutputs(grid(),activity,row,false);
        }
        catch (ServiceException b) {
          // A load failure leaves the activity unchanged and shows the reason.
          XmlDialogs.showError(frame.owner(),"DtError09",StringUtils.joinWithBr(b.messages));
         }
        return ;
      }
      // Any node kind not handled above is rejected with an error.
      XmlDialogs.showError(frame.owner(),"DtError00",Resources.getString("DlErrDr00"));
    }
  }

  public final void refreshTable() {
    grid().refresh();
  }
  
  public final void selectionChanged(boolean reload) { }

  /**
   * Returns the format viewer component.
   */
  public final Component getComponent() {
    return formatViewer.getComponent();
  }

  /**
   * Reloads the texts of the template tree.
   */
  private void initTree() {
    fillTemplateNames();
    cellEditor.setText(Resources.getString("M1Tree00"));
    initTemplateType();
  }

  private void activateTree() {
    cellEditor.updateUI();
    environment.getSession().getPanel((selfClass == null?selfClass = classForName("jb"):selfClass).hashCode()).updateUI();
  }

  /**
   * Creates the template tree and its cells.
   */
  private void initTreeStyles() {
    BevelCellPanel newShell;
    Session2 ses;
    if ((ses = session()) != null && usesThemeColors()) {
      (newShell = new BevelCellPanel(14,UiTheme.colorTabBackground,UiTheme.colorTabBackground)).setCell(0,(byte)58);
      newShell.setCell(1,(byte)61);
      newShell.setCell(2,(byte)63);
      newShell.setCell(3,(byte)64);
      newShell.setCell(4,(byte)65);
      newShell.setCell(5,(byte)62);
      newShell.setCell(6,(byte)60);
      newShell.setCell(7,(byte)79);
      newShell.setCell(8,(byte)70);
      newShell.setCell(9,(byte)59);
      newShell.setCell(10,(byte)66).label = ses.formatName("Funct11");
      newShell.setCell(11,(byte)67).label = ses.formatName("Funct10");
      newShell.setCell(12,(byte)68).label = "<b>"+ses.formatName("Funct14")+"</b>";
      newShell.setCell(13,(byte)69).label = ses.formatName("Funct13");
      newShell.setPalettes(new Color[] { UiTheme.colorRed,UiTheme.colorCanvas,null,UiTheme.colorRule,null },
                           new Color[] { UiTheme.colorHeader,UiTheme.colorRule,null,UiTheme.colorCanvas,null },
                           new Color[] { UiTheme.colorFooter,UiTheme.colorRule,null,UiTheme.colorCanvas,null });
      // Records the session version only for themed styles; otherwise it is "".
      sessionText = ses.getVersion();
    }
    else {
      (newShell = new BevelCellPanel(14,Color.cyan.brighter(),Color.white)).setCell(0,(byte)1);
      newShell.setCell(1,(byte)18);
      newShell.setCell(2,(byte)39);
      newShell.setCell(3,(byte)44);
      newShell.setCell(4,(byte)45);
      newShell.setCell(5,(byte)32);
      newShell.setCell(6,(byte)16);
      newShell.setCell(7,(byte)80);
      newShell.setCell(8,(byte)52);
      newShell.setCell(9,(byte)11);
      newShell.setCell(10,(byte)46);
      newShell.setCell(11,(byte)47);
      newShell.setCell(12,(byte)48);
      newShell.setCell(13,(byte)50);
      sessionText = "";
    }
    // Replaces the editor shared by all dialogs. Its id is the class hash code, the same key
    // activateTree uses to look up the session panel.
    cellEditor = new CellEditor(Resources.getString("M1Tree00"),(selfClass == null?selfClass = classForName("jb"):selfClass).hashCode(),newShell);
    fillTemplateNames();
  }

  /**
   * Checks whether the process instance is in status 2 or 3, the session
   * flag 2 is set and nothing is pending.
   */
  private boolean hasActiveInput() {
    if (processInfo == null)
      return false;
    if (processInfo.status != 2
     && processInfo.status != 3)
      return false;
    // Requires bit value 2 of session flags word 0.
    if ((session().flags(0) & 2) == 0)
      return false;
    if (processInfo.pendingCount() != 0)
      return false;
    return true;
  }

  /**
   * Fills the template names.
   */
  private static void fillTemplateNames() {
    cellEditor.setCellText(0,Resources.getString("KrTempl01"));
    cellEditor.setCellText(1,Resources.getString("KrTempl02"));
    cellEditor.setCellText(2,Resources.getString("KrTempl03"));
    cellEditor.setCellText(3,Resources.getString("KrTempl04"));
    cellEditor.setCellText(4,Resources.getString("KrTempl05"));
    cellEditor.setCellText(5,Resources.getString("KrTempl06"));
    cellEditor.setCellText(6,Resources.getString("KrTempl07"));
    cellEditor.setCellText(7,Resources.getString("KrTempl20"));
    cellEditor.setCellText(8,Resources.getString("KrTempl08"));
    cellEditor.setCellText(9,Resources.getString("KrTempl09"));
    cellEditor.setCellText(10,Resources.getString("KrTempl10"));
    cellEditor.setCellText(11,Resources.getString("KrTempl11"));
    cellEditor.setCellText(12,Resources.getString("KrTempl12"));
    cellEditor.setCellText(13,Resources.getString("KrTempl13"));
  }

  private static Class classForName(String eep) {
    Class clazz;
    // Rethrown as an Error, so callers need no catch.
    try { clazz = Class.forName(eep); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    return clazz;
  }

  private ActivityGrid superGrid() {
    return super.grid();
  }

  private Session2 superSession() {
    return super.session();
  }

  private ViewState superViewState() {
    return super.viewState();
  }

  private int superActivityIndex(int row) {
    return super.activityIndex(row);
  }
}
