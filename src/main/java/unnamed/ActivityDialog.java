/*
 * Editor window for a process chart drawn as a table. saver.countSteps maps a table row to an
 * activity of activityModel, the lane columns after the fixed columns map to
 * activityModel.participants, and four trailing columns follow the lanes. Menu commands
 * (handleCommand), palette codes (handleKey, handleClick), tree drops and dialog events each
 * change the Process first and then rewrite the affected cells through saver, or rebuild the whole
 * table through loadTemplate. The menu and toolbar registries and the template palette cellEditor
 * are static, so all windows of this class share them. saveDocument writes the Process back
 * through the session.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * De dialog van een aktiviteit.
 */
public final class ActivityDialog
extends      DiagramBase
implements   TreeContextMenu, PairPredicate, SelectionCallback, MouseMotionListener, ComponentHandler
{
  /** De componentRegistry. */
  private static final ComponentRegistry arrowBuffer = new ComponentRegistry();

  /** De pending componentRegistry. */
  private static final ComponentRegistry blankSettings = new ComponentRegistry();

  /**
  * De tracker van de template status.
  */
  private static final LocaleLookTracker localeTracker = new LocaleLookTracker();

  /**
  * De cell editor.
  */
  private static CellEditor cellEditor = null;

  /**
  * De eerste template.
  */
  private static String defaultTemplateName = "";

  /**
  * De prop TemplateType.
  */
  private static String templateTypeKey = "";

  /**
   * Runs once when the class loads, so templateTypeKey holds the TemplateType setting before the
   * first constructor compares it with the current one.
   */
  static
  {
    initTemplateType ();
  } /* static */

  /**
  * De prop TemplateType afregelen.
  */
  private static void initTemplateType ()
  {
    // Also called from initTree, so after each palette text reload the stored key matches the
    // setting that reload was made for; the constructor and refresh rebuild the palette when the
    // two differ.
    templateTypeKey = Settings.getProperty ("TemplateType");
  } // initTemplateType

  /**
  * De override van de editeerbaarheid. Bij <code>true</code> mag het
  * diagram altijd afgesloten worden.
  */
  private boolean compactMode;

  /**
  * De bewaarde status.
  */
  private boolean pendingState;

  /**
  * De process informatie.
  */
  private Document2 processInfo;

  /**
  * De cached process dialoog.
  */
  private ComponentNode cachedDocument;

  /**
  * Het bij de procesdialoog behorende datamodel.
  */
  private Process activityModel;

  /**
  * De formulier vuller.
  */
  private FormFiller dialogHelper;

  /**
  * De image cache.
  */
  private ImageCache toolState;

  /**
  * Cached Class instance.
  */
  private static Class stringClass;

  /**
  * Cached Class instance.
  */
  private static Class selfClass;

  /**
  * Creeer diagram met een nieuw proces.
  *
  * @param processInfo de procesinformatie, of <code>null</code>.
  * @param number het nummer van het proces.
  * @param level de tekst van het proces.
  * @param rows het aantal aktiviteiten.
  * @param columns het aantal kolommen.
  * @param ec de context.
  * @param lock het lock.
  */
  public ActivityDialog
    ( Document2 processInfo, int number,
      String level, int rows,
      int columns, AppContext ec,
      LockRequest lock
    )
  {
    // A new process gets a fresh Process and is always editable; passing rows and columns (both at
    // least 0 from a caller) tells the private constructor to build the empty activities and
    // lanes.
    this
    ( new Process ( number, level )
    , rows, columns
    , processInfo, ec
    , true, lock
    );
  } // ActivityDialog

  /**
  * Creeer diagram.
  *
  * @param process het proces.
  * @param processInfo de procesinformatie, of <code>null</code>.
  * @param ec de context.
  * @param enabled <code>false</code> als de tabel niet editeerbaar is.
  * @param lock het lock.
  */
  public ActivityDialog
    ( Process process, Document2 processInfo,
      AppContext ec,
      boolean enabled, LockRequest lock
    )
  {
    // rows and columns of -1 mark an existing process: the private constructor then creates no
    // activities or lanes and only adjusts the view flags when the process information is
    // editable.
    this
    ( process, -1, -1, processInfo, ec
    , enabled, lock
    );
  } // ActivityDialog

  /**
  * Creeer diagram.
  */
  private ActivityDialog
    ( Process process, int rows,
      int columns,
      Document2 processInfo, AppContext ec,
      boolean enabled, LockRequest lock
    )
  {
    // The base class gets the process as record before any field of this class is set; later
    // methods reach the table through super.getTable().
    super ( process, ec, true
          , enabled, lock, true
          );

    // activityModel and record point to the same Process until Transport import or applyModel
    // replace activityModel.
    this.activityModel          = process;
    // Without explicit process information the one stored in the process itself is used;
    // updateTitle and hasActiveInput treat a null processInfo as a new, unsaved document.
    this.processInfo      =
      processInfo == null ? process.resource : processInfo;

    // getStrings returns the Session2 used for versions, translations and view flags below.
    Session2 session = ec.getStrings ();

    // Both helpers exist before loadTemplate runs; loadTemplate replaces dialogHelper with a
    // FormFiller bound to the built form, while toolState stays for the life of the window.
    dialogHelper = new FormFiller (session, process, context);
    toolState = new ImageCache (session, process, ec);

    // Only the public constructor for a new process reaches this branch, because the other passes
    // -1.
    if (rows > -1)
    {
      // Keeps the lowest ten bits of the stored flags (1023) and takes every higher bit from the
      // template; those higher bits are the column visibility flags 1024 to 262144 that
      // handleCommand toggles. Example: stored 3077 keeps 5, then the template bits are added.
      process.setView
      ( ( process.viewFlags & 1023 )
      | ec.focusTemplateBar ().viewFlags (session)
      );
      // Flag 1 is the flag that M3HeadF00 sets together with freezeHeaders, so a deferred template
      // starts with frozen headers.
      if (ec.focusTemplateBar ().deferred)
      {
        process.setFlag (1, true);

      } /* if */

      // The new process records the session version as its language; saveDocument overwrites it
      // again on the first save.
      process.language =
        session.getVersion ();
      // l may be null; then the activities below get no translation sets.
      TranslationSet l =
        session.getConnection ();
      process.translations = l;

      // With rows equal to 0 the process has no activities but still gets its lanes below.
      if (rows > 0)
      {
        // New activities get the ids -1, -2, -3 and so on, below every stored id; insertAt
        // continues the same scheme.
        int id = -1;
        // Row height factor of the template, given to each activity as its scale.
        double factor = ec.focusTemplateBar ().standardRowHeight;
        // Position of the step symbol in the flow column in percent, integer division. Example:
        // standardRule 2 and flowColumns 3 give 200 / 4 = 50.
        int sliderFactor =
         ( ec.focusTemplateBar ().standardRule
         * 100
         )
         / ( ( ec.focusTemplateBar ()
               . flowColumns
             )
           + 1
           );

        // The child count is set first because setChild below fills the slots by index.
        process.setChildCount (rows);

        for (int i = 0; i < rows; i ++)
        {
          // id-- hands out the current value and then lowers it, so the first activity gets -1 and
          // the next -2.
          Activity activity =
            new Activity
            ( id --, null, i
            );
          // Each text of the activity gets the result of its own l.copy() call, so name, aim and
          // description each hold a separate translation set object.
          if (l != null)
          {
            activity.nameTranslation =
              l.copy ();

            activity.setAimTranslation (l.copy ());

            activity.setDescriptionTranslation (l.copy ());
          }
          activity.setScaleFactor (factor);
          activity.setRulePosition (sliderFactor);

          // The activity takes slot i, the same index countSteps later returns for its row.
          process.setChild (i, activity);
        } // for
      }

      // The column count is set before the loop fills process.participants up to that count.
      process.allocateParticipants (columns);

      for (int i = 0; i < columns; i ++)
      {
        // Lanes not yet assigned get distinct negative ids -1, -2, ... as well: the activities
        // know a lane by its id.
        DiagramItem descriptor =
          new DiagramItem
          ( -1 - i, "", i
          );

        // Every new lane takes the column style of the template bar.
        descriptor.setStyle
        ( ec.focusTemplateBar ()
          . columnStyle
        );

        // The lane is stored at the index of its column; a lane at index i sits in table column
        // fixedColumns + i + 1.
        process.participants [i] = descriptor;
      } // for
    }
    else if
    ( processInfo != null
    && processInfo.editable
    )
    {
      // An existing, editable process keeps its low ten flag bits and takes the template's column
      // visibility bits, as a new process does.
      process.setView
      ( ( process.viewFlags & 1023 )
      | ec.focusTemplateBar ().viewFlags (session)
      );
      if (ec.focusTemplateBar ().deferred)
      {
        process.setFlag (1, true);

      } // if
    } // if

    // The first two characters of the template options preset the flags 4 and 8, the ones
    // M2Windo01 and M2Windo00 use to fix the vertical and horizontal scale.
    String alternatives =
      ec.focusTemplateBar ()
      . options;

    // A null options string counts as length 0, so both characters become '-'.
    int length =
      alternatives == null
      ? 0
      : alternatives.length ();

    char c;

    // A missing character becomes '-', which matches neither '0' nor '1' and leaves the flag as it
    // is.
    c =
      length > 0
      ? alternatives.charAt (0)
      : '-';

    // Example: options "1x" switch flag 4 on and leave flag 8 unchanged; "01" switches flag 4 off
    // and flag 8 on.
    if (c == '0' || c == '1')
    {
      process.setFlag (4, c == '1');
    } // if

    c =
      length > 1
      ? alternatives.charAt (1)
      : '-';

    if (c == '0' || c == '1')
    {
      process.setFlag (8, c == '1');

    } // if

    // defaultTemplateName holds the session version only after initTreeStyles built the modern
    // palette. When it matches the current version the palette is rebuilt only if the language or
    // the TemplateType setting changed; in any other case it is rebuilt at once.
    if
    ( defaultTemplateName.equals
      ( session.getVersion ()
      )
    )
    {
      if
      (    localeTracker.hasLanguageChanged ()
        || ! StringUtils.isSameOrEmpty
             ( templateTypeKey
             , Settings.getProperty
               ( "TemplateType"
               )
             )
      )
      {
        initTreeStyles ();
      } // if
    }
    else
    {
      initTreeStyles ();
    } // if

    // A look and feel change, or a missing palette, reloads the palette texts; otherwise a
    // language change alone rebuilds the palette cells.
    if (localeTracker.hasLookAndFeelChanged () || cellEditor == null)
    {
      initTree ();
    }
    else
    if (localeTracker.hasLanguageChanged ())
    {
      initTreeStyles ();
    }

    // The palette and the session object registered under this class's hash code are attached as
    // the window's form controls; setEditable and restoreState attach the same pair again.
    super.attach
    ( new FormControl []
      { cellEditor
      , context.getSession ()
        . lookup
          ( super.getClass ()
            . hashCode ()
          )
      }
    );

    // false means the listeners are added without removing old ones first, which a new window has
    // none of.
    setAllListeners (false);
    // Tells restoreState that the menus were installed and must be attached again when the window
    // is restored.
    menuReady = true;

    // Compact mode starts off; setFlag is the only method that changes it.
    compactMode = false;

    // Builds the table from the process; it needs the palette and both helpers created above.
    loadTemplate ();

    // Mode 4 is the same table mode setEditable sets when leaving edit mode, so a read-only window
    // starts like one left in read-only state.
    if (! enabled)
    {
      super.getTable ().setMode
      ( (byte) 4
      );
    } // if

    // Sets documentOpen from processInfo and writes the mode into the title.
    updateTitle ();

  } // ActivityDialog

  /**
  * Exporteer het proces naar een document.
  *
  * @param document de documenten.
  * @param combi de ouder attributen, of <code>null</code> voor die
  *   van het hoofdvenster.
  */
  public final void exportDocument
    ( DocumentTabs      document,
      ComponentNode combi
    )
  {
    // Without a target document nothing happens and the export dialog is not even loaded.
    if (document != null)
    {
      // combi, when given, is the parent for all dialogs and messages of the export; otherwise the
      // project window is.
      ComponentNode ProcessExportAttrs =
        combi == null
        ? context.getProject ()
        : combi;

      // A fresh copy of the export options dialog is loaded on every call and destroyed at the end
      // of this method.
      ComponentNode diaExportAttrs =
        XmlDialogs.loadFromPath
        ( "kern/process/resources/diaExport.xml"
        );
      Session2 session = super.getSession ();

      try
      {
        // prepareExportOptions can throw the ServiceException and IOException handled at the end;
        // before it returns nothing has been written.
        ExportConfig cache =
          saver.prepareExportOptions
          ( diaExportAttrs, session.getFilter (), document,
            activityModel.name
          );

        // The preferences subtree may be missing; then h stays -1 below and no linked pages task
        // is made.
        ComponentNode preferences =
          diaExportAttrs.findByKey ("_PE025");

        // Sets the foreground of KmTree06 to the value setDialogStatus uses for a true state.
        diaExportAttrs.setChildAttribute
        ( "KmTree06", PropertyKey.foreground,
          "005000"
        );

        // These options depend on the process information; without it all four are disabled and,
        // through enableAttribute, unchecked.
        enableAttribute
        ( diaExportAttrs.findByKey ("DlTopic01"),
          processInfo != null
          && ! StringUtils.isBlank
                ( processInfo
                . topic
                )
        );
        enableAttribute
        ( diaExportAttrs.findByKey ("DlProDo00"),
          processInfo != null
          && processInfo.countProcessSteps () > 0
        );

        enableAttribute
        ( diaExportAttrs.findByKey ("DlProRe00"),
          processInfo != null
          && processInfo.countProcessResources () > 0
        );

        enableAttribute
        ( diaExportAttrs.findByKey ("DlKeyFi03"),
          processInfo != null
          && processInfo.countProcessParticipants () > 0
        );

        // Each flag below becomes true when at least one activity has the matching content, and
        // enables one option of the dialog.
        boolean aim = false;
        boolean description = false;
        // Activities alone enable the KrTitle01 option; the loop can only add to it.
        boolean activity = activityModel.childCount () > 0;
        boolean involved = false;
        boolean input = false;
        boolean output = false;
        boolean keyFigure = false;
        boolean quali = false;
        boolean envir = false;
        boolean safet = false;
        boolean risk = false;
        boolean profi = false;

        for
        ( int i = 0;
          i < activityModel.childCount ();
          i ++
        )
        {
          Activity act =
            activityModel.getPart (i);

          // |= keeps a flag true once any activity set it.
          aim |=
            ! StringUtils.isBlank
            ( act.getAim ()
            );

          description |=
            ! StringUtils.isBlank
            ( act.getDescription ()
            );

          activity |= act.getParticipantsFor (1) != null;

          involved |= act.hasParticipants ();

          // input becomes true as soon as any activity has a parameter at all.
          input |= act.getParameterCount () > 0;

          for
          ( int j = 0;
            j < act.getParameterCount ();
            j ++
          )
          {
            Attribute ab = act.getParameter (j);
            // output becomes true when any parameter of any activity is flagged as output.
            output |= ab.output;
          } // for

          // Notes of an activity count as key figures for the M2KeyFi00 option.
          keyFigure |= act.getNoteCount () > 0;

          for
          ( int j = 0;
            j < act.getParameterCount ();
            j ++
          )
          {
            Attribute child = act.getParameter (j);
            input |= ! child.output;
            output |=   child.output;
          }

          // Each of the five event codes enables one risk option: 3 DlQuali00, 5 DlEnvir00, 1
          // DlSafet00, 4 DlRisk00, 2 DlProfi00.
          quali |= act.hasActiveEvent (3);
          envir |= act.hasActiveEvent (5);
          safet |= act.hasActiveEvent (1);
          risk  |= act.hasActiveEvent (4);
          profi |= act.hasActiveEvent (2);
        } // for

        enableAttribute ( diaExportAttrs.findByKey ("DlAim00")
          , aim
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlDescr01")
          , description
          );

        enableAttribute ( diaExportAttrs.findByKey ("KrTitle01")
          , activity
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlInvol00")
          , involved
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlInput00")
          , input
          );

        enableAttribute ( diaExportAttrs.findByKey ("M2KeyFi00")
          , keyFigure
          );

        enableAttribute ( diaExportAttrs.findByKey ("DtOut00")
          , output
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlQuali00")
          , quali
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlEnvir00")
          , envir
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlSafet00")
          , safet
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlRisk00")
          , risk
          );

        enableAttribute ( diaExportAttrs.findByKey ("DlProfi00")
          , profi
          );

        // The M3Conne09 option follows aim or description, so it is enabled when either has text.
        enableAttribute ( diaExportAttrs.findByKey ("M3Conne09")
          , aim
            || description
          );

        // The M2Risk00 option is enabled when any of the five risk kinds occurs.
        enableAttribute ( diaExportAttrs.findByKey ("M2Risk00")
          , quali
            || envir
            || safet
            || risk
            || profi
          );

        // fileName stays null when the dialog is cancelled or the path is rejected, which skips
        // the whole export.
        String fileName = null;

        // A result of 1 counts as confirmed, as in every dialog of this class.
        if
        ( diaExportAttrs.handleEvent
          ( ProcessExportAttrs, null
          ) == 1
        )
        {
          fileName =
            StringUtils.toStringOrEmpty
            ( diaExportAttrs.getChildValue ("DlExpoF00")
            );
          // getCanonicalPath throws IOException for a path the file system rejects; the message is
          // shown and fileName is reset, so nothing is written.
          try
          {
            // Controleer of de naam een geldig pad is.
            new File (fileName)
            . getCanonicalPath ();
          }
          catch (IOException ie)
          {
            XmlDialogs.showError
              ( ProcessExportAttrs,
                "DtInfo00", ie.getMessage ()
              );
            fileName = null;
          } // try
        } // if

        if (fileName != null)
        {
          // The wait cursor is set here; each path below, including the error handlers, sets the
          // default cursor again.
          host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), "");

          // getParent gives null for a bare file name, and then the last directory of the file
          // chooser stays unchanged.
          String dir =
            new File (fileName)
            . getParent ();

          if (dir != null)
          {
            DirectoryChooser.setLastDirectory (dir);

          } // if

          // An empty type also works here: indexOf then finds nothing and both options stay as
          // chosen.
          String type =
            StringUtils.toStringOrEmpty
            ( diaExportAttrs.getChildValue ("DlType00")
            );

          // For a ".doc" type the float and headers options are switched off whatever the user
          // chose.
          if (type.indexOf (".doc") > -1)
          {
            diaExportAttrs.setChildFlag ("DlFloat00", false);
            diaExportAttrs.setChildFlag ("M3Heads00", false);
          } // if

          KeyedLookup lookup = null;

          BufferedImage hMap = null;

          // Resolves the paths of the dialog before the options are handed to the cache.
          ProcessDocumentWriter.resolveExportPaths (diaExportAttrs);

          // The export addresses the process by its id.
          cache.setSelectedIndex (activityModel.id);
          cache.setAttributes (diaExportAttrs);

          // From here on fileName is the output file of the cache, which the image map and page
          // names below are derived from.
          fileName =
            cache.getOutputFile ();

          // Only when status code 5 has bit 2 set is the cache switched to mode 0 and dispatched
          // as event 66.
          if
          ( ( session.getStatusCode (5) & 2 )
            != 0
          )
          {
            cache.setMode ((byte) 0);

            session.dispatch (66, cache);
          } // if

          cache.setLanguage
          ( session.getLanguage2 ()
          );

          // h selects the linked pages: 0 for DlExpPr00, 1 for DlExpPr03, otherwise 2; -1 without
          // preferences.
          int h = -1;

          if (preferences != null)
          {
            h =
              StringUtils.toBoolean
              ( preferences.getChildValue ("DlExpPr00")
              )
              ? 0
              : StringUtils.toBoolean
                ( preferences.getChildValue ("DlExpPr03")
                )
                ? 1
                : 2
                ;
          }

          // f is the image mode of the cache; -1 skips both description passes below.
          int f = cache.getImageMode ();

          if (f != -1)
          {
            // Mode 2 writes no image directory (g is -1); otherwise the images go next to the
            // output file. Example: "/out/doc.html" gives g 4 and destDir "/out/".
            int g = f == 2 ? -1
            : fileName.lastIndexOf (File.separatorChar);

            // g must be above 0, so a file with no separator, or one only at index 0, also gets no
            // image directory.
            String destDir =
              g > 0
              ? fileName.substring (0, g + 1)
              : null;

            // First pass over the activities: their descriptions are written with the image
            // directory before the export runs; the second pass after the thread start writes them
            // without it.
            for
            ( int i = 0;
              i < activityModel.childCount ();
              i ++
            )
            {
              saver.writeDescriptions
              ( document, activityModel.getPart (i)
              , saver.computeRowIndex
                ( document, i
                )
              , false, destDir
              , f == 0, true
              );
            } // for
          }

          // The session selection becomes the target path; if it cannot be used, the path is
          // cleared, the error shown and the export goes on without it.
          try
          {
            cache.setTargetPath
            ( session.getSelection ()
            );
          }
          catch (IOException ie2)
          {
            cache.setTargetPath ((String) null);

            Logger2.getInstance ().logThrowable
            ( ie2, 2
            );

            host.setNodeCursor (this, Cursor.getDefaultCursor (), null);
            XmlDialogs.showError
            ( context.getProject ()
            , "DtError00", ie2.getMessage ()
            );
          } // try

          // hFix, mapWidth and mapHeight stay false and 0 when no image map is written.
          boolean hFix = false;
          int mapWidth = 0;
          int mapHeight = 0;

          // The image map is made only when KmTree06 is checked and the type is not ".fo".
          if
          (    StringUtils.toBoolean
               ( diaExportAttrs.getChildValue ("KmTree06")
               )
            && type.indexOf (".fo") < 0
          )
          {
            mapWidth =
              StringUtils.toInt
              ( diaExportAttrs.getChildValue ("M3Width01")
              );

            mapHeight =
              StringUtils.toInt
              ( diaExportAttrs.getChildValue ("M3Heigh02")
              );

            // The image buffer has the size entered in the dialog; M3Width01 and M3Heigh02 are
            // read with toInt.
            hMap =
              new BufferedImage
              ( mapWidth, mapHeight
              , BufferedImage.TYPE_3BYTE_BGR
              );
            // Links of the process documents are written before the image map is drawn.
            saver.writeDocumentLinks
            ( processInfo, document, cache
            );

            // With the use-globaldata option the first page is taken out while the map is drawn
            // and put back afterwards, so the map shows the chart without that page.
            ImageAnnotation a =
              cache.hasOption
              ( "use-globaldata"
              )
              && document.getPageCount () > 0
              ? document.getPage (0)
              : null
              ;

            if (a != null)
            {
              document.removePage (a);
            }

            // hFix needs both an HTML output file and the use-fixheader option; it draws the map
            // in mode 1 and adds a separate main page below.
            hFix =
              fileName.indexOf (".html") >= 0
              &&
              cache.hasOption
              ( "use-fixheader"
              );

            // The anchor is "#b0", the process id and "0". Example: process id 12 gives "#b0120".
            lookup =
              document.writeImageMap
              ( hMap, fileName, mapWidth, mapHeight
              , null, "#b0" + activityModel.id + "0"
              , hFix ? 1 : 0
              );

            if (a != null)
            {
              document.insertPage (a);
            }
          }

          // iMaps stays null unless a linked pages task is made; the task fills it.
          Hashtable iMaps =
            null;

          Thread thread = null;

          // The exporter is chosen by the extension of the cache and runs as a thread below.
          ImageMapExporter imageWriter =
            ProcessDocumentWriter.createExporter
            ( cache.getExtension (), context, session
            , context
            );

          // Only h 0 and 1 create a LinkedPagesExportTask; h 0 makes it the thread started below.
          if
          ( h != -1
            && h !=  2
          )
          {
            iMaps =
              new Hashtable ();

            thread =
              new LinkedPagesExportTask ( context, fileName, activityModel
            , cache, hMap, iMaps
            , h == 0
            , diaExportAttrs
            , processInfo, imageWriter
            );
          } // if

          // The cache gets the name of the written image map, or null without one.
          cache.setImageMap
          ( lookup == null
            ? null
            : lookup.name
          );

          // For a fixed header a second page named after the output file with "_main" is written.
          if (hFix && hMap != null)
          {
            String name = fileName;

            int g =
              name.lastIndexOf ('.');

            // The '.' only counts as extension when it comes after the last separator. Example:
            // "/out/a.b/doc" keeps its name, giving "/out/a.b/doc_main"; "/out/doc.html" gives
            // "/out/doc_main".
            if
            ( g < name.lastIndexOf
              ( File.separatorChar
              )
            )
            {
              g = -1;
            } // if

            if (g > -1)
            {
              name = name.substring (0, g);
            } // if

            name += "_main";

            String anchorName = "#b0" + activityModel.id + "0";

            KeyedLookup l =
              document.writeImageMap
              ( hMap, name, mapWidth, mapHeight, null
              , anchorName, 2
              );

            // dDir is the directory part of name including its trailing separator, or what
            // getParentDirectory returns when name has no separator.
            String dDir =
              name.lastIndexOf (File.separatorChar) > -1
              ? name.substring
                ( 0, name.lastIndexOf
                  ( File.separatorChar
                  )
                  + 1
                )
              : StringUtils.getParentDirectory (name);

            String dir2 =
              StringUtils.ensureTrailingSeparator (dir);

            // A mismatch between the dialog's directory and the one of the main page is only
            // logged; the export continues.
            if
            ( ! StringUtils.isSameOrEmpty
                ( dir2, dDir
                )
            )
            {
              Logger2.getInstance ().logMessage
              ( "Export directories are different: "
                + dir + " is not "
                + dDir
              , 4
              );
            } // if

            // The map name loses as many leading characters as dDir has, so a name that starts
            // with dDir becomes relative to it.
            int g2 = dDir.length ();

              l.name
              = l.name.substring (g2);

            // The main page is written as name + ".html" with the map built in mode 2.
            ImageMapExporter.writeImageMapHtml
            ( l, cache, saver.buildImageMap
                        ( document, lookup
                        , iMaps, activityModel, 2
                        , cache.getPageSettings ()
                        )
            , name + ".html", anchorName
            );

            // The cache records the main page relative to the export directory.
            cache.setMainPage
            ( name.substring (g2) + ".html"
            );
          } // if

          // The pages of the image map are built only when the image buffer exists.
          String pages[] =
            hMap == null
            ? null
            : saver.buildImageMap
              ( document, lookup
              , iMaps, activityModel
              , hFix ? 1 : 0
              , null
              );

          // lookup is handed over only together with pages; without pages the exporter gets null
          // for both.
          imageWriter.prepare
          ( activityModel, cache, true
          , pages == null
            ? null
            : lookup, pages, processInfo
          );

          // When h is 0 the LinkedPagesExportTask still holds hMap, so the image is flushed only
          // for the other modes.
          if (h != 0 && hMap != null)
          {
            hMap.flush ();
          }

          // thread is never null at setDaemon. When h is 0 it keeps the LinkedPagesExportTask;
          // every other value, including -1 and 1, replaces it with a thread over imageWriter.
          if (h != 0)
          {
            thread =
              new Thread (imageWriter);
          }
          // A non-daemon thread keeps the JVM running until the export is done; if the security
          // manager refuses, this is logged and the thread still starts.
          try
          {
            thread.setDaemon (false);
          }
          catch (SecurityException se)
          {
            Logger2.getInstance ().logThrowable
            ( se, 0
            );
          }

          // The cursor is reset before the thread starts, since the export runs on after this
          // method returns.
          host.setNodeCursor (this, Cursor.getDefaultCursor (), null);

          // From here the export runs in the background; the method does not wait for it.
          thread.start ();

          if (f != -1)
          {
            for
            ( int i = 0;
              i < activityModel.childCount ();
              i ++
            )
            {
              // Second pass: descriptions are written again without the image directory and with
              // both flags false.
              saver.writeDescriptions
              ( document, activityModel.getPart (i)
              , saver.computeRowIndex
                ( document, i
                )
              , false, null
              , false, false
              );
            } // for
          }
        } // if
      }
      catch (ServiceException bie)
      {
        // Service errors show all their messages joined with line breaks.
        host.setNodeCursor (this, Cursor.getDefaultCursor (), null);
        XmlDialogs.showError
        ( ProcessExportAttrs,
          "DtError05", StringUtils.joinWithBr (bie.messages)
        );
      }
      catch (IOException ie)
      {
        // I/O errors are logged with level 2 and shown with their message.
        Logger2.getInstance ().logThrowable
        ( ie, 2
        );
        host.setNodeCursor (this, Cursor.getDefaultCursor (), null);
        XmlDialogs.showError
        ( ProcessExportAttrs,
          "DtError02", ie.getMessage ()
        );
      }
      catch (IllegalArgumentException iae)
      {
        // An IllegalArgumentException from the export code is logged and shown like an I/O error,
        // with another message key.
        Logger2.getInstance ().logThrowable
        ( iae, 2
        );
        host.setNodeCursor (this, Cursor.getDefaultCursor (), null);
        XmlDialogs.showError
        ( ProcessExportAttrs,
          "DtError00", iae.getMessage ()
        );
      }

      // This runs after any caught exception too, so the loaded dialog is disposed on every
      // path except other unchecked exceptions.
      diaExportAttrs.destroy ();
    } // if
  } // exportDocument

  /**
  * The export preview (ViewHandler, M1Expor00) hands the previewed chart over for the
  * documentation export.
  */
  public final void handle(DocumentTabs document, ComponentNode node)
  {
    // Same export as the M2ExpDo00 preview hands over, with the preview's node as parent.
    exportDocument (document, node);
  }

  /**
  * Geef het item register.
  *
  * @return het register.
  */
  protected final ItemRegistry getItemRegistry ()
  {
    // The primary item registry serves every chart of this class.
    return
      ItemRegistry.getPrimary
      ();
  } // getItemRegistry

  /**
  * Vervang de variabelen in de beschrijving van een aktiviteit.
  *
  * @param ae het element.
  * @param plate het proces waar het element uit komt.
  */
  protected final void expandVariables
    ( AbstractElement ae,
      BaseRecord plate
    )
  {
    // Only activities of a Process are handled; any other element or record is left as it is.
    if
    ( ae instanceof Activity
    && plate instanceof Process
    )
    {
      // The local process shadows the field. Data is looked up in the source plate, while addData
      // and markData work on this.activityModel, the dialog's own process.
      final Process process =
        (Process) plate;

      Activity activity =
        (Activity) ae;

      String src = activity.getDescription ();

      // gn is the start of an image reference in the description, g2 the next quote after it; the
      // text between them is taken as a number.
      int gn =
        StringUtils.indexOfImageSrc (src, 0);

      int g2 =
        gn > -1
        ? src.indexOf ('"', gn)
        : -1
        ;

      while (g2 > -1)
      {
        int i;
        try
        {
          // Example: if the text between gn and g2 is "-3", process.findSubProcess(-3) is looked
          // up and, when found, copied into this window's process.
          i =
            Integer.parseInt
            ( src.substring (gn, g2)
            );

          // Negative ids name binary data held in the source process; zero and positive ids are
          // only registered in this window's process.
          if (i < 0)
          {
            BinaryData r;

            if ((r = process.findSubProcess (i)) != null)
            {
              // The value addSubProcess returns replaces the old id in the text, so the
              // description points to the copy owned by this process.
              src =
                src.substring (0, gn)
              + this.activityModel.addSubProcess
                ( new BinaryData
                  ( this.activityModel.id
                  , r.data
                  )
                )
                + src.substring (g2);
            }
          }
          else
          {
            this.activityModel.addBinaryId (i);
          }
        }
        catch (NumberFormatException ne)
        {
          // A reference that is no number is logged and skipped; the scan continues.
          Logger2.getInstance ().logThrowable
          ( ne, 0
          );
        }

        // The search goes on from gn + 1 in the possibly rewritten text, so a replaced id is not
        // read again at the same position.
        gn =
          StringUtils.indexOfImageSrc (src, gn + 1);

        g2 = gn > -1
          ? src.indexOf ('"', gn)
          : -1
          ;
      } // while

      // The rewritten description replaces the old one even if nothing changed.
      activity.setDescription (src);
    } // if
  } // expandVariables

  /**
  * Geef de standaart rijhoogte.
  */
  protected final int getRowHeight ()
  {
    // Every row of this chart starts with the shared row height of TableSelection.
    return
      TableSelection.ROW_HEIGHT;
  } // getRowHeight

  /**
  * Geef de markering standaart kleur.
  */
  protected final Color getHighlightColor ()
  {
    // Highlighted cells use the blue highlight color of the theme.
    return
      UiTheme.colorHighlightBlue;
  } // getHighlightColor

  /**
   * Maak en geef een procesdialoog.
   *
   * @return mijn DiagramAttributes.
   */
  protected final ComponentNode getDocument ()
  {
    // The activity dialog is built on first use; toolState is attached to it only then, and
    // rebuildTree later replaces it.
    if (cachedDocument == null)
    {
      cachedDocument =
        createActivityDialog ();

      toolState.attach (cachedDocument);

    } // if

    return cachedDocument;
  } // getDocument

  /**
  * Is dit een open commando?
  *
  * @param cmd het commando.
  * @return de uitkomst.
  */
  protected final boolean isOpenCommand (String cmd)
  {
    // Any command starting with "_Open" counts, which covers "_OpenC00" and the "_Open" items of
    // createContextMenu.
    return
      cmd != null
      && ( "_OpenC00".equals (cmd)
        || cmd.startsWith ("_Open")
         );
  } // isOpenCommand

  /**
  * Mag de node geïmporteerd worden.
  *
  * @param component de componenthouder.
  * @return de uitkomst.
  */
  protected final boolean canAcceptNode
    ( StyledComponent component
    )
  {
    // Arrows are accepted in any cell.
    boolean matched =
      component instanceof ArrowConnector;

    // The assignment in the condition makes matched true for a shape, and the check below then
    // narrows it to the cells right of the first column and below the first row of the layout.
    if
    (    ! matched
      &&   (matched
           = component instanceof ImageShape)
    )
    {
      ImageShape s =
        (ImageShape) component;

      matched =
        super.getTable ().getShapeColumn (s)
        > super.getTable ().layout
          . getFirstColumn ()
        &&
        super.getTable ().getShapeRow (s)
        > super.getTable ().layout
          . getFirstRow ()
      ;
    } // if

    // Everything not accepted here is decided by the base class.
    return
      matched
      || super.canAcceptNode (component);
  } // canAcceptNode

  /**
  * Plaats de node.
  *
  * @param component de componenthouder.
  */
  protected final void placeNode
    ( StyledComponent component
    )
  {
    // Pasted arrows are added as drawables through placeConnector.
    if (component instanceof ArrowConnector)
    {
        placeConnector ((ArrowConnector) component);
    }
    else
    if (component instanceof ImageShape)
    {
      ImageShape s =
        (ImageShape) component;

      // Shapes aimed at the header rows or columns are placed by the base class; the others go to
      // the selected cell through placeShape.
      if
      (    super.getTable ().getShapeColumn (s)
        <= super.getTable ().layout
           . getFirstColumn ()
        ||
           super.getTable ().getShapeRow (s)
        <= super.getTable ().layout
           .  getFirstRow ()
      )
      {
        super.placeNode (component);
      }
      else
      {
        placeShape ((ImageShape) component);
      }
    }
    else
    {
      super.placeNode (component);
    }
  } // placeNode

  /**
  * Mag de node gedropt worden.
  *
  * @param component de componenthouder.
  * @return de uitkomst.
  */
  protected final boolean canDropNode
    ( StyledComponent component
    )
  {
    // Arrows may be dropped anywhere; other components are checked by the base class.
    return
        component instanceof ArrowConnector
        || super.canDropNode (component
        );
  } // canDropNode

  /**
  * Pas de componentkleur toe.
  *
  * @param component de componenthouder.
  * @return de uitkomst.
  */
  protected final boolean editColor
    ( StyledComponent component
    )
  {
    boolean dirty;

    // Only arrows are recolored here; the assignment makes dirty true for them.
    if
    ( dirty =
        component
        instanceof ArrowConnector
    )
    {
      // Without its own color the arrow starts from the grid color of the table style.
      Color
        current =
          component.foreground != null
          ? component.foreground
          : super.getTable ()
            . getStyle ()
            . gridColor
          ;

      Color tempC =
        HelpEventListener.pickColor
        ( host.getProject(), current
        , "KrColor01", null
        );

      // A cancelled picker (null) or the same color leaves arrow and model untouched.
      if
      ( tempC != null
        &&
        ! tempC.equals
          (current
          )
      )
      {
        component.setForeground
        ( tempC
        );

        // getLinkCells gives the arrow's row at index 0, its start column at 1 and its end column
        // at 3.
        int[] c =
          super.getTable ().getLinkCells
          ( (ArrowConnector) component
          );

        // idx is -1 for a row without activity; then only the arrow changes color.
        int idx =
          saver.countSteps(super.getTable(), c [0]);

        if (idx > -1)
        {
          int rgb =
            tempC.getRGB ();

          Activity activity =
            activityModel.getPart (idx);

          // A lane's participant index is its column minus the first column minus 1. Example:
          // first column 2 and start column 4 give participant 1; both ends store the new color.
          activity.findOrAddParticipant
          ( activityModel.participants
            [ c [1]
              - super.getTable ()
              . layout
              . getFirstColumn ()
              - 1
            ]
          , true
          ).setColor
            ( rgb
            )
            ;

          activity.findOrAddParticipant
          ( activityModel.participants
            [ c [3]
              - super.getTable ()
              . layout
              . getFirstColumn ()
              - 1
            ]
          , true
          ).setColor
            ( rgb
            )
            ;
        } // if
      } // if
    }
    else
    {
      dirty =
        super.editColor
        ( component
        );
    } // if

    return
      dirty;
  } // applyNodeColor

  /**
  * Moet het diagram afgesloten mogen worden.
  *
  * @return de uitkomst.
  */
  protected final boolean allowsClose ()
  {
    // Compact mode allows closing even when the base class does not.
    return
      super.allowsClose ()
      || compactMode;
  } // allowsClose

  /**
  * Kopieer de Stijl.
  *
  * @param source de component waar de stijl uit komt.
  * @param target de component waar de stijl in komt.
  * @return <code>true</code> als beide componenten pijlen zijn.
  */
  protected final boolean copyNodeStyle
    ( StyledComponent source,
      StyledComponent target
    )
  {
    // The style is copied only from one arrow to another; the assignment makes copied true for
    // that case.
    boolean copied;

    if
    ( copied =
      source
        instanceof ArrowConnector
      &&
      target
        instanceof ArrowConnector
    )
    {
      final ArrowConnector
        arrowTarget =
          (ArrowConnector) target;

      int[] c =
        super.getTable ().getLinkCells
        ( arrowTarget
        );

      int idx =
        saver.countSteps
        ( super.getTable ()
        , c [0]
        );

      // For a row without activity (idx -1) nothing is copied at all.
      if (idx > -1)
      {
        byte kc;

        // Color, line width and ratio of the source arrow go to the target first; the model values
        // below are read from the target.
        target.setForeground
          ( source.foreground
          );

        arrowTarget.setLineWidth
          ( ( (ArrowConnector) source )
          . lineWidth
          )
          ;

        arrowTarget.setRatio
          ( ( (ArrowConnector) source )
          . ratio
          )
          ;

        int rgb =
          arrowTarget.foreground.getRGB ();

        // The participant keeps the line width only for an arrow with ratio 0; any other ratio
        // stores 0.
        kc =
          arrowTarget.ratio == 0
          ? arrowTarget.lineWidth
          : 0
          ;

        Activity activity =
          activityModel.getPart (idx);

        ActivityParticipant field =
          activity.findOrAddParticipant
          ( activityModel.participants
            [ c [1]
              - super.getTable ()
              . layout
              . getFirstColumn ()
              - 1
            ]
          , true
          );

        // An arrow inside one column has one participant, which takes color and width directly.
        if (c [1] == c [3])
        {
          field.setColor
            ( rgb
            )
            ;

          field.setWidth
            ( kc
            )
            ;
        }
        else
        {
          // For an arrow between two lanes both end participants are styled through
          // applyArrowStyle, which skips any that is already joined on both sides.
          applyArrowStyle (field, rgb, kc);

          applyArrowStyle
          ( activity.findOrAddParticipant
            ( activityModel.participants
              [ c [3]
                - super.getTable ()
                . layout
                . getFirstColumn ()
                - 1
              ]
            , true
            )
          , rgb, kc
          );
        } // if
      } // if
    } // if

    return
      copied;
    } // copyNodeStyle

  /**
  * Zet kleur en pijltype van een veld, tenzij het veld aan beide
  * kanten al verbonden is.
  *
  * @param field het veld.
  * @param rgb de kleur.
  * @param kc het pijltype.
  */
  private static void applyArrowStyle
    ( ActivityParticipant field,
      int rgb, byte kc
    )
  {
    // A participant with both an execution and a customer belongs to two arrows and keeps its
    // style.
    if (field != null)
    {
      if
      (    field.execution != null
        && field.customer != null
      )
      {
        return;
      } // if

      field.setColor
        ( rgb
        )
        ;

      field.setWidth
        ( kc
        )
        ;
    } // if
  } // applyArrowStyle

  /**
  * Stel vast of het diagram wel of niet editeerbaar is.
  *
  * @param enabled <code>true</code> als het editeerbaar is.
  */
  public final void setFlag (boolean enabled)
  {
    // compactMode is the override allowsClose adds, so setting it can make the chart editable in
    // the sense used below.
    compactMode = enabled;

    TableContext context =
      super.getTable ();

    // The cell text editor follows allowsClose: enabled when the base class allows closing or
    // compact mode is on.
    boolean editable = allowsClose ();

    TableController
      controller = context.controller;

    ComponentCell cell =
      controller.textEditor;

    if (cell != null)
    {
      cell.getComponent
        ().setEnabled
        ( editable
        )
        ;
    }

    // The title shows the mode, which depends on compactMode.
    updateTitle ();

  } // setFlag

  /**
  * Werk de aktiviteiten bij met de actuele variabelen.
  */
  public final void refreshVariables ()
  {
    // Does nothing before a model exists or after releaseResources cleared it.
    if (activityModel != null)
    {
      String values[] =
        super.getSession ()
        . getVariables
        ();

      for
      ( int j = 0;
        j < activityModel.childCount ();
        j ++
      )
      {
        // Each activity's row gets its status flags rewritten with the current session variables.
        saver.writeStatusFlags
        ( super.getTable ()
        , activityModel.getPart (j)
        , saver.computeRowIndex
        ( super.getTable (), j
        ), false
        , values
        );
      }
    } // if
  } // refreshVariables

    /**
     * Links the activity to a process as its subprocess. With withDescription the process title
     * also becomes the name of the activity, as when a subprocess is chosen in the tree.
     */
    private void createSubprocess(int processId, String title, boolean withDescription, int activityIndex)
    {
        Activity activity = this.activityModel.getPart(activityIndex);
        // The link is stored in the activity; the row shows it only after the redraw below.
        activity.setSubprocess(processId, title, false);
        if (withDescription)
        {
            activity.name = title;
        }
        this.activityModel.changed = true;
        // the row shows the link (and the name) once the chart is drawn again from the process
        redrawFromModel();
    }

    /**
     * Dispatches a menu or toolbar command by its key.
     */
    public final void handleCommand(String command) {
        // message handler
        if ("_actualize".equals(command))
        {
            // "_actualize" redraws the table and handles nothing else.
            super.getTable().refresh();
            return;
        }
        if ("M2FixPF00".equals(command))
        {
            // Each connector is normalized; when editable, its transition in the process takes the
            // new sides and length, so the model keeps the tidied layout.
            for (int index = 0; index < super.getTable().getConnectorCount(); index++)
            {
                Relationship relationship = super.getTable().getConnector(index);
                relationship.normalize();
                Transition reference = this.editable ? this.getRelationItem(relationship) : null;
                if (reference != null) { reference.setFromPosition(relationship.fromSide); reference.setToPosition(relationship.toSide); reference.setDistance(relationship.lineLength); }
            }
            super.getTable().refresh();
        }
        else if ("M2ExpDo00".equals(command))
        {
            // the export preview (diaExportView.xml) of the chart as the export draws it; its
            // Export (M1Expor00, ViewHandler) hands the previewed chart to handle
            ComponentNode view = XmlDialogs.loadFromPath("kern/process/resources/diaExportView.xml");
            // Errors of the preview: an I/O error is only logged, an InstantiationException is
            // also shown.
            try
            {
                view.setChildValue("_EV001", this.saver.buildDocument(this.activityModel, false, null, false, null, this.processInfo, this.context, true));
                super.runExportDialog(view);
            }
            catch (IOException e)
            {
                Logger2.getInstance().logThrowable(e, 6);
            }
            catch (InstantiationException e)
            {
                Logger2.getInstance().logThrowable(e, 4);
                XmlDialogs.showError(host.getProject(), "DtError00", e.getMessage());
            }
        }
        else if ("M2Save00".equals(command))
        {
            // Saving needs edit mode or compact mode; otherwise the command is ignored.
            if ((this.editable) || (this.compactMode))
            {
                saveDocument();
            }
        }
        else if ("M2Windo00".equals(command))
        {
            // The menu click already toggled the tick. Checked fixes the horizontal scale at
            // 1/1000, unchecked sets 50/1000; flag 8 records the choice for applyZoom and the zoom
            // dialog.
            boolean checked = arrowBuffer.isChecked(command);
            super.getTable().getSettings().setScale(checked ? 1 : 50,
                    1000, super.getTable().getSettings().verticalScale, 1000);
            this.activityModel.setFlag(8, checked);
            applyZoom();
        }
        else if ("M2Windo01".equals(command))
        {
            // Same for the vertical axis, recorded in flag 4.
            boolean checked = arrowBuffer.isChecked(command);
            super.getTable().getSettings().setScale(super.getTable().getSettings().horizontalScale,
                    1000, checked ? 1 : 50, 1000);
            this.activityModel.setFlag(4, checked);
            applyZoom();
        }
        else if ("_P100".equals(command))
        {
            // The view dialog returns -1 on cancel; any other index replaces all view flags.
            int index;
            if ((index = ViewSearchListener.showSearchDialog
                    (host.getProject(),
                            "DbChoos00",
                            this.activityModel.viewFlags, super.getSession())) > -1)
            {
                this.activityModel.setView(index);
                // autoRefresh is off while the connections are laid out, so the table is redrawn
                // once at the end.
                super.getTable().autoRefresh = false;
                this.saver.layoutConnections(super.getTable(), (BaseRecord) this.activityModel, null);
                super.getTable().refresh();
                super.getTable().autoRefresh = true;
                updateMenus();
            }
        }
        else if (("M3AllVi00".equals(command)) ||
                ("M3DefVi00".equals(command)) ||
                ("M2View01".equals(command)) ||
                ("DlNumbe00".equals(command)) ||
                ("M2Activ03".equals(command)) ||
                ("M2View02".equals(command)) ||
                ("M2Risk00".equals(command)) ||
                ("M2View12".equals(command)) ||
                ("DbCon01".equals(command)) ||
                ("DlRess00".equals(command)) ||
                ("M2KeyFi00".equals(command)))
        {
            int flag = -1;
            boolean showAll;
            boolean visible;
            // M3AllVi00 and M3DefVi00 always make columns visible; a single column follows the
            // tick the click just set.
            if ((showAll = ("M3AllVi00".equals(command))) ||
                    ("M3DefVi00".equals(command)) ||
                    (arrowBuffer.isChecked(command)))
            {
                visible = true;
            }
            else
            {
                visible = false;
            }

            if ("M2View01".equals(command))
            {
                // Each single-column command pairs a view flag with a column. Example: M2View01
                // uses flag 1024 and column 1.
                flag = 1024;
                this.superTable().setColumnVisible(1, visible);
            }
            else if ("DlNumbe00".equals(command))
            {
                flag = 2048;
                // With four fixed columns the number occupies columns 2 and 3; otherwise column 2
                // alone.
                if (this.superTable().table.getFixedColumns() == 4)
                {
                    this.superTable().setColumnsVisible(new int[] { 2, 3 }, visible);
                }
                else
                {
                    this.superTable().setColumnVisible(2, visible);
                }
            }
            else if ("M2Activ03".equals(command))
            {
                flag = 4096;
                // The name column is the last fixed column.
                this.superTable().setColumnVisible(this.superTable().table.getFixedColumns(), visible);
            }
            else if ("M2View02".equals(command))
            {
                flag = 8192;
                int count;
                // All lanes toggle together. Example: three fixed columns and two participants
                // give columns 4 and 5.
                int[] columns = new int[count = this.activityModel.participantCount()];

                for (int i = 0; i < count; i++)
                {
                    columns[i] = this.superTable().table.getFixedColumns() + i + 1;
                }

                this.superTable().setColumnsVisible(columns, visible);
            }
            else if ("M2Risk00".equals(command))
            {
                flag = 16384;
                // The four trailing columns are counted from the end: count-4 risk, count-3
                // M2View12, count-2 DbCon01, count-1 DlRess00; key figures use the last column.
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 4, visible);
            }
            else if ("M2View12".equals(command))
            {
                flag = 32768;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 3, visible);
            }
            else if ("DbCon01".equals(command))
            {
                flag = 65536;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 2, visible);
            }
            else if ("DlRess00".equals(command))
            {
                flag = 131072;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 1, visible);
            }
            else if ("M2KeyFi00".equals(command))
            {
                flag = 262144;
                this.superTable().setColumnVisible(this.superTable().getColumnCount(), visible);
            }
            else if (showAll)
            {
                // Show all makes columns 1 to the column count visible and sets all nine column
                // flags.
                int count = this.superTable().getColumnCount();
                int[] columns = new int[count];

                for (int i = 1; i <= count; i++)
                {
                    columns[i - 1] = i;
                }

                this.superTable().setColumnsVisible(columns, true);
                this.activityModel.setFlag(1024, true);
                this.activityModel.setFlag(2048, true);
                this.activityModel.setFlag(4096, true);
                this.activityModel.setFlag(8192, true);
                this.activityModel.setFlag(16384, true);
                this.activityModel.setFlag(32768, true);
                this.activityModel.setFlag(65536, true);
                this.activityModel.setFlag(131072, true);
                this.activityModel.setFlag(262144, true);
                this.updateMenus();
            }
            else
            {
                // Default view: the low ten bits stay, the column bits come from the view
                // settings, and the table is laid out again.
                this.activityModel.setView(
                this.activityModel.viewFlags & 0x3ff |
                this.superViewSettings().getViewBits(this.superSession()));
                this.superTable().autoRefresh = false;
                this.saver.layoutConnections(this.superTable(), (BaseRecord) this.activityModel, null);
                this.superTable().refresh();
                this.superTable().autoRefresh = true;
                this.updateMenus();
            }

            // flag is above -1 only for the single-column commands.
            if (flag > -1)
            {
                this.activityModel.setFlag(flag, visible);
            }

            // In read-only mode the view settings are stored at once, since no save follows.
            if (!this.editable)
            {
                this.activityModel.storeSettings();
            }
        }
        else if ("_OpenC00".equals(command))
        {
            commitChanges();
        }
        else if ("M3Creat00".equals(command))
        {
            // Palette codes used by the menu: 18 here, 1 insert, 4 delete, 2 delete marked, 9
            // height, 47 and 57 responsible; handleKey handles 47 and 57 itself and passes the
            // rest to the base class.
            handleKey(18);
        }
        else if ("M1Ins00".equals(command))
        {
            handleKey(1);
        }
        else if ("M2Dele02".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ArrowConnector)
            {
                // The arrow is removed before refreshLink, which then clears the lane ends no
                // longer used by any arrow of the row.
                this.getTable().removeElement((ArrowConnector) element, true);
                this.refreshLink((ArrowConnector) element);
            }
        }
        else if ("M2Dele03".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ImageShape)
            {
                this.deleteShape((ImageShape) element);
            }
        }
        else if ("M2Dele00".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof Relationship)
            {
                // The transition is taken from the process while the relation still exists,
                // because getRelationItem finds it through the relation's shapes.
                this.activityModel.removeTransition(this.getRelationItem((Relationship) element));
                super.removeRelation((Relationship) element, true);
            }
        }
        else if ("M1Dele00".equals(command))
        {
            handleKey(4);
        }
        else if ("M2Dele01".equals(command))
        {
            handleKey(2);
        }
        else if ("M3Inser00".equals(command))
        {
            int column;
            // Shapes can only be inserted into lane columns: after the fixed columns and before
            // the four trailing ones.
            if ((column = super.getTable().getSelectedColumn()) > super.getTable().table.getFixedColumns() &&
                    column < super.getTable().getColumnCount() - 4)
            {
                TranslationSet translations = super.getSession().createTranslations();
                ComponentNode dialog;
                ComponentNode nameField;
                // The nested assignments load the dialog and fetch its name field in one step.
                SelectionUpdater.applySelection
                        (
                                nameField = (dialog = XmlDialogs.loadFromPath("kern/process/resources/diaInsertShape.xml")).findByKey("_IS04"),
                                translations, "", super.getSession().getLanguage2(), super.getSession());

                if (dialog.handleEvent(host.getProject(), null) == 1)
                {
                    int shapeType;
                    // M3Conne06 gives shape kind 4, M3Conne07 kind 3, otherwise 1;
                    // runConnectionEditor and setArrowText store these kinds as information,
                    // assistance and responsible.
                    if (StringUtils.toBoolean(dialog.getChildValue("M3Conne06")))
                    {
                        shapeType = 4;
                    }
                    else if (StringUtils.toBoolean(dialog.getChildValue("M3Conne07")))
                    {
                        shapeType = 3;
                    }
                    else
                    {
                        shapeType = 1;
                    }

                    this.addShape(super.getTable().getSelectedRow(), column, shapeType, false,
                            StringUtils.toStringOrEmpty
                                    ((Object) SelectionUpdater.renameEntry
                                            (nameField,
                                                    translations,
                                                    StringUtils.toStringOrEmpty(dialog.getChildValue("_IS05")))),
                            translations);
                }
                // The dialog is destroyed whether it was confirmed or not.
                dialog.destroy();
            }
        }
        else if ("M3Marks02".equals(command))
        {
            DiagramSettings settings = super.getTable().getSettings();
            // Toggles highlighting; the menu tick is read back from the same setting in
            // populateDialog.
            settings.highlightEnabled = !super.getTable().getSettings().highlightEnabled;
        }
        else if ("M3Heigh01".equals(command))
        {
            handleKey(9);
        }
        else if ("_T001".equals(command))
        {
            int row = super.getTable().getSelectedRow();
            int column = super.getTable().getSelectedColumn();
            // Maps the table column to an index in activityModel.participants, or -1 for the trailing
            // columns. Example: with 2 fixed columns, table column 4 gives index 1, while table
            // column 2 gives -1 and is rejected below.
            int columnIndex = column < super.getTable().getColumnCount() - 4 ?
                    column - super.getTable().table.getFixedColumns() - 1 : -1;
            int activityIndex;

            // Both an activity row and a lane column are needed; otherwise the command does
            // nothing.
            if ((activityIndex = saver.countSteps(super.getTable(), row)) > -1 && columnIndex > -1)
            {
                // With split cells the dialog has a second text for the cell's right half.
                boolean withOutput = super.getTable().splitCells;
                Activity activity = this.activityModel.getPart(activityIndex);
                ActivityParticipant cell =
                        activity.findOrAddParticipant(this.activityModel.participants[columnIndex], true);

                Session2 session = super.getSession();
                ComponentNode dialog =
                        XmlDialogs.loadFromPath("kern/process/resources/diaFunctionArrow.xml");
                boolean split = super.getTable().splitCells;

                // The dialog key picks its title by mode: editable or compact versus read-only,
                // split versus single.
                dialog.setKey(!this.editable && !this.compactMode ? split ?
                        "M3Text03" : "M3Text02" :
                        split ?
                                "M3Text01" : "M3Text00");

                dialog.setChildAttribute("_FA02",
                        PropertyKey.label, withOutput ? "DlAddFi04" :
                        "DlCycle01");

                dialog.removeChild("_FA11");

                ComponentNode inputField = dialog.findByKey("_FA05");
                ComponentNode inputEditor = dialog.findByKey("_FA04");

                // The participant cell gets its translation set on first use and keeps it, so the
                // dialog edits that set.
                TranslationSet inputTranslations = cell.valueBinaryData;
                if (inputTranslations == null)
                {
                    inputTranslations = session.createTranslations();
                    cell.setValueBinaryData(inputTranslations);
                }

                SelectionUpdater.applySelection
                        (inputEditor, inputTranslations, cell.value, session.getLanguage2(), session);

                inputField.setStringValue(cell.value);
                TranslationSet outputTranslations = cell.additionalvalueBinaryData;
                ComponentNode outputField = null;
                ComponentNode outputEditor = null;
                if (withOutput)
                {
                    dialog.setChildAttribute("_FA07",
                            PropertyKey.label, "DlAddFi05");

                    if (outputTranslations == null)
                    {
                        outputTranslations = session.createTranslations();
                        cell.setAdditionalValueBinaryData(outputTranslations);
                    }

                    outputField = dialog.findByKey("_FA10");
                    outputEditor = dialog.findByKey("_FA09");

                    SelectionUpdater.applySelection
                            (outputEditor, outputTranslations, cell.additionalvalue, session.getLanguage2(), session);

                    outputField.setStringValue(cell.additionalvalue);
                }
                else
                {
                    dialog.removeChild("_FA06");
                    dialog.removeChild("_FA10");
                }

                if (this.editable)
                {
                    if (this.compactMode)
                    {
                        // In edit and compact mode together the dialog records text changes.
                        dialog.setAttributeByKey
                                (ParamKey.textChange, Boolean.TRUE);
                    }
                }
                else
                {
                    // Read-only: every field is deactivated and only an OK button remains.
                    dialog.setActiveRecursive(false);
                    dialog.setButtonsText("kern/resources/butOk.xml");
                }

                // On confirmation the entered texts go to the participant and to the table cell;
                // split cells get both texts.
                if (dialog.handleEvent(host.getProject(), null) == 1)
                {
                    String inputText = StringUtils.toStringOrEmpty
                            ((Object) SelectionUpdater.renameEntry
                                    (inputEditor, inputTranslations, StringUtils.toStringOrEmpty(inputField.getValue())));
                    cell.setValue(inputText);
                    if (withOutput)
                    {
                        String outputText = StringUtils.toStringOrEmpty
                                ((Object) SelectionUpdater.renameEntry
                                        (outputEditor, outputTranslations, StringUtils.toStringOrEmpty(outputField.getValue())));
                        cell.setAdditionalValue(outputText);
                        super.getTable().addText(row, column, inputText, outputText);
                    }
                    else
                    {
                        super.getTable().addText(row, column, inputText, null);
                    }
                }
                dialog.destroy();
            }
        }
        else if ("M3Respo01".equals(command))
        {
            handleKey(47);
        }
        else if ("M3Respo00".equals(command))
        {
            handleKey(57);
        }
        else if ("M3PrEnd00".equals(command))
        {
            // the click has flipped the menu item's tick: read the shape's marker again
            this.updateMenus();
            // After updateMenus the tick shows whether the shape already has an end marker: if so
            // it is selected, otherwise an end loop of mode 4 is added.
            if (arrowBuffer.isChecked(command))
            {
                this.selectByState(true);
            }
            else
            {
                this.addLoopTransition((byte) 4, true);
            }
        }
        else if ("M3Start00".equals(command))
        {
            this.updateMenus();
            // Same for the start marker, which is added as a loop of mode 2.
            if (arrowBuffer.isChecked(command))
            {
                this.selectByState(false);
            }
            else
            {
                this.addLoopTransition((byte) 2, false);
            }
        }
        else if ("MpInfo01".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ArrowConnector)
            {
                // The arrow dialog is shown and its result written to the model.
                this.confirmArrowEdit((ArrowConnector) element, null, true, true);
            }
        }
        else if ("M3Info01".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ImageShape)
            {
                // isDropAllowed with true opens the connection editor of the shape.
                this.isDropAllowed((ImageShape) element, true);
            }
        }
        else if ("M3Info03".equals(command))
        {
            int row;
            // Only rows below the header can hold an activity.
            if ((row = super.getTable().getSelectedRow()) > super.getTable().table.getFixedRows())
            {
                this.openDetailDialog(row);
            }
        }
        else if ("M3SubPr00".equals(command))
        {
            int row;
            if ((row = super.getTable().getSelectedRow()) > super.getTable().table.getFixedRows())
            {
                try
                {
                    // The tree starts at the subprocess currently linked to the activity; mode 0
                    // links the chosen node.
                    MenuTreeNode tree = this.context.getSession().tableView.buildTreeRoot(false);
                    this.showTreeSearch(tree,
                            tree.findById(this.activityModel.getPart(saver.countSteps(super.getTable(), row)).getSubprocess(), null), 0, "DtSubPr00");
                }
                catch (ServiceException e)
                {
                    XmlDialogs.showError(host.getProject(), "DtError05",
                            StringUtils.joinWithBr(e.messages));
                }
            }
        }
        else if ("M3SubPr01".equals(command))
        {
            int row;
            if ((row = super.getTable().getSelectedRow()) > super.getTable().table.getFixedRows())
            {
                Activity activity = this.activityModel.getPart(saver.countSteps(super.getTable(), row));
                TextCell cell = super.getTable().findCell(row, super.getTable().table.getFixedColumns());

                // A row that had a subprocess gets the activity's own style back in its name cell.
                if (activity.getSubprocess() > 0 && (cell != null))
                {
                    this.applyActivityStyle(activity, cell);
                }
                // Subprocess id 0 removes the link.
                activity.setSubprocess(0, null,
                        false);
                if (cell != null)
                {
                    cell.setPrimaryText(activity.getText());
                    super.getTable().refresh();
                }
                this.updateMenus();
            }
        }
        else if ("M3SubPr02".equals(command))
        {
            // Creates a new process document and links it to the activity of the selected row.
            int row = super.getTable().getSelectedRow();
            int activityIndex;
            if ((activityIndex = saver.countSteps(super.getTable(), row)) > -1)
            {
                ComponentNode dialog;
                ComponentNode descriptionField = (dialog = XmlDialogs.loadFromPath
                        ("kern/process/resources/diaCreateProcess.xml")).findByKey("DlDescr00");
                // The description checkbox starts checked when the selected cell is empty and can
                // be changed only when it has text.
                boolean empty = StringUtils.isBlank(super.getTable().getCellText(row, super.getTable().getSelectedColumn()));
                descriptionField.setBooleanValue(empty);
                descriptionField.updateEnabled(!empty);
                ComponentNode treeField = dialog.findByKey("_TS000");
                ComponentNode titleEditor = dialog.findByKey("_CP005");
                Session2 session;
                TranslationSet translations = (session = super.getSession()).createTranslations();
                ProcessTree processTree = new ProcessTree(this.context.getSession().tableView);

                try
                {
                    treeField.setValueObject(processTree.loadTree(false));
                    SelectionUpdater.applySelection
                            (titleEditor, translations, null, session.getLanguage2(), session);

                    if (dialog.handleEvent
                            (host.getProject(), null) == 1)
                    {
                        MenuTreeNode parent =
                                (MenuTreeNode)
                                treeField.getAttributeByKey(AttributeKey.select);

                        String title =
                                TranslationBinder.collectTitle
                                        (titleEditor, translations,
                                                StringUtils.isBlank(dialog.getChildValue("DlTitle00")));

                        // Id -1 marks the document as new; it starts with version 1, status 2 and
                        // the parent folder chosen in the tree.
                        Document2 document =
                                new Document2
                                        (-1, title,
                                                session.getLanguage2());
                        document.contentFirst = translations;
                        document.created = System.currentTimeMillis();
                        document.creator = session.getUserName();
                        document.createUser = session.getLabel(false);
                        document.docVersion = 1;
                        document.status = 2;
                        document.parent = parent.id;
                        document.parentName = parent.toString();

                        int documentId;
                        // replaceRecord with 65 stores the document and returns its new id as
                        // data; an id above -1 counts as success.
                        if ((documentId =
                                StringUtils.toInt(session.replaceRecord(65, document).data)) >
                                -1)
                        {
                            this.createSubprocess(documentId, title,
                                    StringUtils.toBoolean(descriptionField.getValue()), activityIndex);

                            MenuTreeNode root = processTree.getRoot();
                            MenuTreeNode folder;
                            // The new process also appears under its folder in the process tree,
                            // and an active listener is told of the change.
                            if ((folder = root.findById(parent.id, new byte[] { parent.kind })) !=
                                null)
                            {
                                folder.add
                                        (new MenuTreeNode(title,
                                                documentId, (byte) 2, false));

                                processTree.update(folder, false);
                                ProcessTree.Listener listener;
                                if (((listener = processTree.listener) != null) && (listener.active))
                                {
                                    listener.treeChanged(processTree);
                                }
                            }
                        }
                    }
                }
                catch (ServiceException e)
                {
                    XmlDialogs.showError
                            (host.getProject(), "DtError00",
                                    StringUtils.joinWithBr(e.messages));
                }

                // The dialog is destroyed after success, cancel or a service error.
                dialog.destroy();
            }
        }
        else if ("M3Hyper00".equals(command))
        {
            // The hyperlink dialog needs an activity row below the header.
            if (super.getTable().getSelectedRow() > super.getTable().table.getFixedRows())
            {
                super.showHyperlinkDialog(
                        XmlDialogs.loadFromPath("kern/resources/diaHyper.xml"));
            }
        }
        else if ("M3Docum00".equals(command))
        {
            try
            {
                MenuTreeNode root;
                root = this.context.getSession().dataView.getVecData();

                ComponentNode dialog;
                (dialog =
                        XmlDialogs.loadFromPath
                                ("kern/process/resources/diaInputDocument.xml")).setChildValue("_TS000", root);

                // A document counts only when the dialog is confirmed and valid.
                if (dialog.handleEvent
                        (host.getProject(), this) == 1 && dialog.isValid())
                {
                    this.addOutputDocument(dialog, host.getProject());
                    // An open activity dialog is refreshed from the model after the document was
                    // linked.
                    if (cachedDocument != null)
                    {
                        this.dialogHelper.add(cachedDocument);
                        cachedDocument.isEditable();
                    }
                }
                dialog.destroy();
            }
            catch (ServiceException e)
            {
                XmlDialogs.showError
                        (host.getProject(), "DtError00",
                                StringUtils.joinWithBr(e.messages));
            }
        }
        else if ("M3Table00".equals(command))
        {
            ComponentNode dialog;
            (dialog =
                    XmlDialogs.loadFromPath
                            ("kern/process/resources/diaTableLayout.xml")).setAttributeByKey
                    (ParamKey.tableKey, this.activityModel);

            // syncDimensions fills the dialog with the current widths and heights; handleEvent
            // applies the confirmed values.
            this.syncDimensions(dialog);

            if (dialog.handleEvent
                    (host.getProject(), this) == 1)
            {
                this.handleEvent(dialog);
            }

            dialog.destroy();
        }
        else if ("DbComme00".equals(command))
        {
            Session2 session;
            // Review comments need a connected session and status code 15 above 0.
            if ((session = super.getSession()).isConnected(true, true) &&
                    (session.getStatusCode(15) > 0))
            {
                try
                {
                    ScheduledMail module;
                    if ((module =
                            session.getModule(15)) != null && module.active)
                    {
                        // Pending edits are committed first, so the mail module sees the current
                        // state.
                        commitEdits();
                        module.setOwner(this.processInfo);
                        module.expandAll(session, this.context, null);

                        MailFormController validator =
                            new MailFormController
                            (module, null, host.getProject(), session, false);
                        validator.confirmSend(host.getProject());
                    }
                }
                catch (ServiceException e)
                {
                    XmlDialogs.showError
                            (host.getProject(), "DtError09",
                                    StringUtils.joinWithBr(e.messages));
                }
            }
        }
        else if ("M3HeadF00".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            // Flag 1 stores the frozen header state with the process.
            super.getTable().freezeHeaders = checked;
            this.activityModel.setFlag(1, checked);
        }
        else if ("M2Devid00".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            // Split cells add a separator row; switching them off removes the row after the header
            // and freezes one row less. Flag 128 stores the choice.
            super.getTable().splitCells = checked;
            if (checked)
            {
                ProcessDocumentWriter.writeSeparator
                        (super.getTable());
            }
            else
            {
                int headerRows = super.getTable().table.getFixedRows();
                super.getTable().removeRow(headerRows);

                super.getTable().setFrozenRows(headerRows - 1);
            }
            this.activityModel.setFlag(128, checked);
        }
        else if ("M3Zoom01".equals(command))
        {
            ComponentNode dialog;
            ComponentNode zoomField;
            (zoomField = (dialog =
                    XmlDialogs.loadFromPath("kern/process/resources/diaZoom.xml")).findByKey("DlZoom04"))
                    .setStringValue(String.valueOf(this.activityModel.zoom));

            if (dialog.handleEvent
                    (host.getProject(), null) == 1)
            {
                // Zoom is a percentage: 150 gives 1.5 on each axis that flags 8 and 4 do not fix
                // at 1.0.
                int zoom = StringUtils.toInt(zoomField.getValue());
                super.getTable().setZoom(
                        this.activityModel.hasFlag(8, -1) ? 1.0D : zoom / 100D,
                        this.activityModel.hasFlag(4, -1) ? 1.0D : zoom / 100D,
                        true);

                // The zoom is stored so applyZoom can restore it.
                this.activityModel.setZoom(zoom);
            }

            dialog.destroy();
        }
        else if ("M3Parti00".equals(command))
        {
            // Checked shows the participants by their tree partitions; unchecked clears the tree
            // root and rebuilds the header rows.
            if (arrowBuffer.isChecked(command))
            {
                ProcessDocumentWriter.setTreeRoot(
                        this.context.getSession().gridView.getRootNode());
                this.showPartitions();
            }
            else
            {
                ProcessDocumentWriter.setTreeRoot((MenuTreeNode) null);

                this.fitColumns();
                // With flag 256 set the status columns are written again after the header rows
                // were rebuilt.
                if (this.activityModel.hasFlag(256, -1))
                {
                    this.resetLayout();
                }
            }
        }
        else if ("M2Attri00".equals(command))
        {
            boolean shown;
            // Flag 256 toggles: when set, the header rows are rebuilt, otherwise the status
            // columns are written; then the flag flips.
            if (shown =
                    this.activityModel.hasFlag(256, -1))
            {
                this.fitColumns();
            }
            else
            {
                this.resetLayout();
            }

            this.activityModel.setFlag(256, !shown);
        }
        else if ("M2TextV00".equals(command))
        {
            this.activityModel.setFlag(16, arrowBuffer.isChecked(command));

            // Lane text rows start at row 3 in the extended view, otherwise at row 2.
            int firstRow = super.getViewSettings().extended ?
                    3 : 2;
            int lastRow = ProcessDocumentWriter.countRows
                    (super.getTable(), this.activityModel);
            boolean showText = this.activityModel.hasFlag(16, -1);
            int count = this.activityModel.participantCount();

            for (int row = firstRow; row <= lastRow; row++)
            {
                FontSetList tableRow = super.getTable().getRow(row);

                // With lane texts shown each row takes the computed height, otherwise 0.
                tableRow.row = showText ? ProcessDocumentWriter.computeRowIndex
                        (this.activityModel) : 0;

                for (int i = 0; i < count; i++)
                {
                    this.saver.styleCell
                            (super.getTable().findCell(row, super.getTable().table.getFixedColumns() + i + 1),
                                    showText);
                }
            }
            super.getTable().refresh();
        }
        else if ("M2Expan01".equals(command) ||
                "M2Colla02".equals(command))
        {
            // Expanding and collapsing only exists with four fixed columns.
            if (super.getTable().table.getFixedColumns() == 4)
            {
                this.toggleRow(super.getTable().getSelectedRow(), 2);
            }
        }
        else if ("M3PPart00".equals(command) ||
                ("M3PPart03".equals(command)))
        {
            super.getTable().autoRefresh = false;

            for (int row = super.getTable().table.getFixedRows() + 1; row <= super.getTable().getRowCount(); row++)
            {
                int activityIndex;
                // Only rows without activity, rows whose activity findActivity finds, or rows
                // following a row without activity change visibility.
                if (((activityIndex = saver.countSteps(super.getTable(), row)) == -1) ||
                        (this.activityModel.findActivity(activityIndex) != null) ||
                        (row > super.getTable().table.getFixedRows() + 1 &&
                                saver.countSteps(super.getTable(), row - 1) == -1))
                {
                    // M3PPart00 shows activity rows and hides the others; M3PPart03 does the
                    // reverse.
                    super.getTable().setRowVisible(row,
                            activityIndex != -1 ^
                                    "M3PPart03".equals(command));
                }
            }
            this.saver.layoutRows
                    (super.getTable(), this.activityModel);

            super.getTable().refresh();
            super.getTable().autoRefresh = true;
            updateMenus();
        }
        else if ("M3Chang00".equals(command))
        {
            int column = super.getTable().getSelectedColumn();
            // Changing a participant needs edit mode and a lane column.
            if (this.editable && column > this.superTable().table.getFixedColumns() &&
                    column < this.superTable().getColumnCount() - 4)
            {
                try
                {
                    MenuTreeNode root = this.context.getSession().gridView.getVecData();
                    // In participant view the tree root is replaced with the fresh tree before
                    // searching.
                    if (ProcessDocumentWriter.hasTreeRoot())
                    {
                        ProcessDocumentWriter.setTreeRoot(root);
                    }
                    int columnIndex = column - this.superTable().table.getFixedColumns() - 1;
                    this.showTreeSearch(root,
                            root.findById(this.activityModel.participants[columnIndex].id, null), 1, "DtParti01");
                }
                catch (ServiceException e)
                {
                    XmlDialogs.showError(host.getProject(), "DtError05",
                            StringUtils.joinWithBr(e.messages));
                }
            }
        }
        else if ("MpDocum00".equals(command))
        {
            showProcessDocuments(false);
        }
        else if ("DlProDo00".equals(command))
        {
            showProcessDocuments(true);
        }
        else if ("M2Trans00".equals(command))
        {
            TransportExporter translator = this.context.applyTextCursorSettings();
            ComponentNode dialog;
            // A null dialog means the user cancelled; nothing is exported then.
            if ((dialog = translator.openTransportConfig(this.activityModel.name, true,
                    host.getProject())) != null)
            {
                translator.startTransportThread(dialog, this.activityModel, this.processInfo,
                        host.getProject(), this.context, super.getSession());
                dialog.destroy();
            }
        }
        else if ("M2Trans01".equals(command))
        {
            TransportExporter translator = this.context.applyTextCursorSettings();
            Object[] imported;
            int count;
            // count is 0 when reading returned nothing; the first item may be the process
            // information, the second (or the only) one the process.
            if ((count = (imported = translator.readTransportData(true, this.context)) == null ?
                    0 : imported.length) > 0)
            {
                Object item;
                if ((item = imported[0]) instanceof Document2)
                {
                    // The imported information takes over scope, access, status, version, parent
                    // and creation data of the current document and is committed as a change.
                    Document2 document = (Document2) item;
                    document.scopeCode = this.processInfo.scopeCode;
                    document.access = this.processInfo.access;
                    document.status = this.processInfo.status;
                    document.docVersion = this.processInfo.docVersion;
                    document.parent = this.processInfo.parent;
                    document.created = this.processInfo.created;
                    document.creator = this.processInfo.creator;
                    document.createUser = this.processInfo.createUser;
                    document.setModified(true);
                    this.processInfo = document;
                    commitChanges();
                }
                // Only with two items is the second one taken as the process; with one item the
                // same item is also checked for being a Process.
                if (count > 1)
                {
                    item = imported[1];
                }
                if (item instanceof Process)
                {
                    // The imported process keeps the id of the shown document.
                    int documentId = this.activityModel.id;
                    this.activityModel = (Process) item;
                    if (toolState != null)
                    {
                        toolState.setModel(this.activityModel, true);
                    }
                    this.activityModel.setDocumentId(documentId);
                    // The view flags of the process information are set on the imported process.
                    this.activityModel.setFlag(this.processInfo.viewFlags, true);
                    this.activityModel.resource = this.processInfo;
                    this.activityModel.initialized = true;
                    this.record = this.activityModel;
                    // reload rebuilds the palette if needed, the table and the activity dialog for
                    // the new model.
                    reload();
                }
            }
        }
        else if (command != null)
        {
            if (command.startsWith("_Delete"))
            {
                int entry;
                int activityIndex;
                // "_Delete" has seven characters, so the rest is the transition index. Example:
                // "_Delete3" removes transition 3 of the selected row's activity.
                if ((activityIndex = (entry = StringUtils.toInt((Object) command.substring(7))) > -1 ?
                        saver.countSteps(super.getTable(), super.getTable().getSelectedRow()) : -1) > -1)
                {
                    Activity activity;
                    (activity = this.activityModel.getPart(activityIndex)).removeTransition(activity.getTransition(entry));
                    try
                    {
                        // The row's descriptions are rewritten so the removed document disappears
                        // from the table.
                        this.saver.writeDescriptions(super.getTable(), activity,
                                super.getTable().getSelectedRow(), false, null, false, false);
                    }
                    catch (IOException e)
                    {
                        Logger2.getInstance().logThrowable(e, 6);
                    }
                }
            }
            else if (command.startsWith("_Open"))
            {
                int documentId;
                // The number after "_Open" is handed to openItem; it opens for writing only in
                // edit mode and when status code 2 has bit 2 set.
                if ((documentId = StringUtils.toInt((Object) command.substring(5))) > -1)
                {
                    this.context.getSession().dataView.openItem(documentId, -1,
                            this.editable && (super.getSession().getStatusCode(2) & 2) != 0, false, null, false);
                }
            }
            else if (command.startsWith("_Change"))
            {
                int row = super.getTable().getSelectedRow();
                int entry;
                int activityIndex;
                // "_Change" also has seven characters; the entry after it is edited in an
                // EntryEditor and the row rewritten.
                if ((activityIndex = (entry = StringUtils.toInt((Object) command.substring(7))) > -1 ?
                        saver.countSteps(super.getTable(), row) : -1) > -1)
                {
                    Activity activity = this.activityModel.getPart(activityIndex);
                    ComponentNode root = this.context.getProject();
                    EntryEditor editor;
                    (editor = new EntryEditor(root, this.context)).open(
                            EntryFormatter.format(activity.getEntry(entry), super.getSession(), true), activity);
                    try
                    {
                        this.saver.writeDescriptions(super.getTable(), activity, row, false, null, false, false);
                    }
                    catch (IOException e)
                    {
                        Logger2.getInstance().logThrowable(e, 6);
                    }
                    editor.close();
                }
            }
            else if (command.indexOf("://") > -1)
            {
                this.host.removeValue(command);
            }
            else if (command.length() > 0)
            {
                // Any other non-empty command is left to the base class.
                super.handleCommand(command);
            }
        }
    }

    private void resetLayout() {
        // Rewrites the status columns while keeping the selection on the same content row.
        host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), "");
        int i = super.getTable().getSelectedRow();
        int j = super.getTable().getSelectedColumn();
        int k = super.getTable().getRowCount();

        ReportStyle s = super.getTable().getStyle();
        boolean s1 = false;
        // suspendLayout is false while the columns are written and set back to true after the
        // redraw.
        s.suspendLayout = s1;

        this.saver.writeStatusColumns(this.getTable(), this.activityModel);
        super.getTable().refresh();
        ReportStyle s2 = super.getTable().getStyle();
        boolean s3 = true;
        s2.suspendLayout = s3;

        // Keep the selection on the same row after rows were added or removed
        super.getTable().selectCell(
                i + (super.getTable().getRowCount() - k), j);
        host.setNodeCursor (this, Cursor.getDefaultCursor (), null);
    }

    private void fitColumns() {
        // Removes every row below the header start and writes the header rows again.
        int i = super.getTable().getSelectedRow();
        int j = super.getTable().getSelectedColumn();
        // column is a row index here: 3 in the new layout, otherwise 2.
        int column = super.isNewLayout() ? 3 : 2;
        int k = super.getTable().getRowCount();
        ReportStyle s = super.getTable().getStyle();
        boolean s1 = false;
        s.suspendLayout = s1;

        ImageShape shaperef;
        // Rows are removed from the last upwards, so each removal leaves the rows still to be
        // visited in place; the shape in the name column goes first.
        for (int k2 = ProcessDocumentWriter.countRows(super.getTable(), this.activityModel);
                k2 > column; k2--) {
            if ((shaperef = this.getTable().getShape(k2, super.getTable().table.getFixedColumns(), (byte) 50, (byte) 50)) != null) {
                this.getTable().removeShape(shaperef, false);
            }

            super.getTable().removeRow(k2);
        }

        if ((shaperef = this.getTable().getShape(column, super.getTable().table.getFixedColumns(), (byte) 50, (byte) 50)) != null) {
            this.getTable().removeShape(shaperef, false);
        }

        // The header start row loses its selection before new header rows are inserted.
        super.getTable().getRow(column).selected = false;
        if (super.isNewLayout()) {
            // The new layout gets four header rows with split cells (flag 128), otherwise three;
            // the old layout gets a title row.
            super.getTable().insertHeaderRows(this.activityModel.hasFlag(128, -1) ? 4 : 3);
        } else {
            super.getTable().insertTitleRow(false, 2, super.getSession().formatName("Title04"));
        }

        // The selection is shifted by the change in row count and kept within the table.
        super.getTable().selectCell(Math.min(super.getTable().getRowCount(), i
                + super.getTable().getRowCount() - k), j);
        this.saver.layoutRows(super.getTable(), this.activityModel);
        super.getTable().refresh();
        ReportStyle s2 = super.getTable().getStyle();
        boolean s3 = true;
        s2.suspendLayout = s3;

    }

    /**
     * Shows the partitions of the participants: the header rows are laid out again and the
     * partition rows of the tree root set in ProcessDocumentWriter are written above the lanes.
     */
    private void showPartitions() {
        this.fitColumns();
        this.saver.writeRoleColumns(super.getTable(), this.activityModel);
        super.getTable().refresh();
    }

    private void applyZoom() {
        // A stored zoom of 0 or 100 only redraws the table.
        int i = this.activityModel.zoom;
        if (i > 0 && i != 100) {
            // An axis fixed by flag 8 (horizontal) or 4 (vertical) stays at 1.0. Example: zoom 80
            // with flag 8 gives 1.0 and 0.8.
            double d = this.activityModel.hasFlag(8, -1) ? 1.0D : i / 100D;
            double d1 = this.activityModel.hasFlag(4, -1) ? 1.0D : i / 100D;

            super.getTable().setZoom(
                    d, d1, true);
        } else {
            super.getTable().refresh();
        }
        // The zoom dialog stays available unless both axes are fixed.
        ActivityDialog.arrowBuffer.setEnabled2(
                "M3Zoom01",
                !this.activityModel.hasFlag(4, -1) || !this.activityModel.hasFlag(8, -1));
    }

    protected final void reconcileCells(final AbstractElement obj) {
        int j;
        // Rebinds each participant cell of the activity to the process lane with the same id.
        if (obj instanceof Activity) {
            Activity bm = (Activity) obj;
            for (int i = 0; i < bm.getParticipantCount(); i++) {
                ActivityParticipant u = bm.getParticipant(i);
                int k = u.participant.id;
                boolean flag2 = false;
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
                j = super.getTable().getColumnCount() - 5;
                // An id the process has no lane for gets a new lane before the trailing columns,
                // added quietly (insert false).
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
            // Writes one item row with its details; an I/O error is logged and shown.
            this.saver.writeItemRowWithDetails(this.getTable(), this.activityModel, i, flag,
                    arraylist, false, "", null, flowlink, true, this.writeContext);
        } catch (final IOException ioexception) {
            Logger2.getInstance().logThrowable(ioexception, 4);
            XmlDialogs.showError(
                    host.getProject(), "DtError00", ioexception.getMessage());
        }
    }

    protected final void applyPrintSettings(final FlowLink flowlink) {
        // Row layout is always redone; text rows and connections only when a flow link is given.
        this.saver.layoutRows(this.getTable(), this.activityModel);
        if (flowlink != null) {
            this.saver.layoutTextRows(this.getTable(), this.activityModel, flowlink);
            this.saver.layoutConnections(this.getTable(), this.activityModel, flowlink);
        }
    }

    protected final void applyFormatFrom(final ItemRegistry map, final TaskNode shapeuid) {
        // Nothing happens unless the task node carries a flow link.
        final FlowLink flowlink = shapeuid == null ? null : shapeuid.detail;
        if (flowlink != null) {
            this.saver.layoutRows(this.getTable(), this.activityModel);
            this.saver.layoutTextRows(this.getTable(), this.activityModel, flowlink);
            this.saver.layoutConnections(this.getTable(), this.activityModel, flowlink);
        }
    }

    public final void handleEvent(final ComponentNode dialog) {
        // Cancelled dialogs are ignored.
        if (dialog == null || !dialog.isConfirmed()) {
            return;
        }
        final String anystring = dialog.getKey();
        if ("DtParti01".equals(anystring)) {
            // The chosen tree node becomes a new lane next to the selected column.
            MenuTreeNode w = (MenuTreeNode) dialog.findByKey("_TS000").getAttributeByKey(
                    AttributeKey.select);
            int column = super.getTable().getColumnCount();
            int row = super.getTable().getSelectedColumn();
            insertRow(row, w.id, w.toString(), null, true);
            // If a column was added, move the selection one column further
            if (column < super.getTable().getColumnCount()) {
                super.getTable().selectCell(super.getTable().getSelectedRow(),
                        super.getTable().getSelectedColumn() + 1);
            }
        } else if ("M3Table00".equals(anystring)) {
            // The entered width goes to the column picked in the dialog; a value equal to that
            // column's default is stored as 0. Example: 2 for the flow column stores 0.
            double d1 = StringUtils.toDouble(dialog.getChildValue("M3Width00"));
            final TableLine width;
            if (StringUtils.toBoolean(
                    dialog.getChildValue("M2View01"))) { // Flow width
                this.activityModel.setScaleFlow(StringUtils.isNearlyEqual(d1, 2D) ? 0
                                : d1);
                width = super.getTable().getColumn(1);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlPPart08"))) { // Pop width
                this.activityModel.setScalePop(StringUtils.isNearlyEqual(d1,
                        0.25D) ? 0 : d1);
                // The pop column exists only with four fixed columns; otherwise no table column
                // changes.
                width = super.getTable().table.getFixedColumns() == 4 ? super.getTable().getColumn(2) : null;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlNumbe01"))) { // Number width
                this.activityModel.setScaleNumber(StringUtils.isNearlyEqual(d1,
                        0.25D) ? 0 : d1);
                width = super.getTable().getColumn(super.getTable().table.getFixedColumns() - 1);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlActiv01"))) {
                this.activityModel.setScaleActivity(StringUtils.isNearlyEqual(d1,
                        2D) ? 0 : d1);
                width = super.getTable().getColumn(super.getTable().table.getFixedColumns());
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("M2Risk00"))) {
                this.activityModel.setScaleRisc(StringUtils.isNearlyEqual(d1,
                        0.25D) ? 0 : d1);
                width = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 4);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("M2View12"))) {
                this.activityModel.setScaleDocument(StringUtils.isNearlyEqual(d1,
                        1.5D) ? 0 : d1);
                width = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 3);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DbCon01"))) {
                this.activityModel.setScaleSystem(StringUtils.isNearlyEqual(d1, 1D) ? 0
                        : d1);
                width = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 2);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlRess00"))) {
                this.activityModel.setScaleResource(StringUtils.isNearlyEqual(d1,
                        1D) ? 0 : d1);
                width = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 1);
            } else {
                this.activityModel.setScaleKeyFigure(StringUtils.isNearlyEqual(d1,
                        1D) ? 0 : d1);
                width = super.getTable().getColumn(
                        super.getTable().getColumnCount());
            }
            if (width != null) {
                // Negative values are absolute sizes, others are scale factors
                if (d1 < 0) {
                    width.row = -(int) d1;
                } else {
                    width.setScale(d1);
                }
            }
            // The height is applied to the title row, the column header row or all participant
            // rows.
            d1 = StringUtils.toDouble(dialog.getChildValue("M3Heigh00"));
            final TableLine height;
            if (StringUtils.toBoolean(
                    dialog.getChildValue("DlTitle00"))) {
                this.activityModel.setScaleTitle(StringUtils.isNearlyEqual(d1, 1D) ? 0
                        : d1);
                height = super.getTable().getRow(1);
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlColum01"))) {
                this.activityModel.setScaleHeader(StringUtils.isNearlyEqual(d1,
                        super.isNewLayout() ? 0.5D
                                     : 1D) ? 0 : d1);
                height = super.getTable().getRow(2);
            } else {
                this.activityModel.setScaleParticipant(StringUtils.isNearlyEqual(d1, 1D) ? 0 : d1);
                final int i = ProcessDocumentWriter.countRows(super.getTable(), this.activityModel);
                // Participant rows from the last content row down to row 4 take the height; with
                // lane texts shown, non-negative values give each row its computed height.
                for (int k = i; k > 3; k--) {
                    final TableLine shape = super.getTable().getRow(k);
                    if (d1 < 0) {
                        shape.row = -(int) d1;
                    } else {
                        if (this.activityModel.hasFlag(16, -1)) {
                            shape.row = ProcessDocumentWriter.computeRowIndex(this.activityModel);
                        } else {
                            shape.setScale(StringUtils.isNearlyEqual(d1, 0) ? 1D : d1);
                        }
                    }
                }
                height = super.getTable().getRow(3);
                // Row 3 follows the same rule as the other participant rows.
                if (d1 >= 0 && this.activityModel.hasFlag(16, -1)) {
                    height.row = ProcessDocumentWriter.computeRowIndex(this.activityModel);
                }
            }
            if (height != null) {
                if (d1 < 0) {
                    height.row = -(int) d1;
                } else {
                    // A scale of 0 would hide the row, so it becomes 1.
                    height.setScale(StringUtils.isNearlyEqual(d1, 0) ? 1D : d1);
                }
            }
            super.getTable().refresh();
        } else if ("M2Width00".equals(anystring)) { // Custom column width.
            ComponentNode dialog1;
            ComponentNode dialog2;
            if ((dialog2 = (dialog1 = dialog.findByKey("M2Invol00"))
                                 == null ? null : dialog.findByKey("M3Width00"))
                    != null) {
                // Each selected participant is looked up by identity in the list, its column
                // selected and scaled, and its scale stored in the model.
                List arraylist = (List) dialog1.getValue();
                List arraylist1 = (List) dialog1.getValue();
                double d2 = StringUtils.toDouble(dialog2.getValue());
                if (arraylist1 != null && arraylist != null && d2 > 0.0D) {
                    final ReportStyle s = super.getTable().getStyle();
                    final boolean s1 = false;
                    // Layout is suspended while the columns are scaled and enabled again after the
                    // redraw.
                    s.suspendLayout = s1;
                    int l = -1;
                    int j1 = arraylist.size();
                    int i2 = arraylist1.size();
                    for (int j2 = 0; j2 < j1; j2++) {
                        for (int k2 = 0; k2 < i2; k2++) {
                            if (arraylist1.get(k2) == arraylist.get(j2)) {
                                l = k2;
                                break;
                            }
                        }
                        super.getTable().selectCell(
                                super.getTable().getSelectedRow(),
                                super.getTable().table.getFixedColumns() + l + 1);
                        super.getTable().setColumnScale(super.getTable().table.getFixedColumns() + l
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
            addOutputDocument(dialog, null);
        } else if ("M3Hyper00".equals(anystring)) {
            ComponentNode dialog1;
            Activity bm;
            int j;
            // The activity index must lie between 0 and childCount(). Otherwise, or when
            // there is no DlHyper00 field, the event goes to the superclass.
            if ((dialog1 = (bm = (j = saver.countSteps(super.getTable(), super.getTable().getSelectedRow())) >= 0
                            && j < this.activityModel.childCount()
                            ? this.activityModel.getPart(j) : null) == null
                    ? null : dialog.findByKey("DlHyper00")) != null) {
                String anystring1 = StringUtils.toStringOrEmpty(dialog1.getValue());
                // An empty link removes the hyperlink.
                if (anystring1 != null && anystring1.length() == 0) {
                    anystring1 = null;
                }

                bm.setHyperlink(anystring1);
                // Rows with a subprocess keep their own cell style and get no link pattern.
                if (bm.getSubprocess() < 1) {
                    final TextCell cell = super.getTable().findCell(
                            super.getTable().getSelectedRow(), super.getTable().table.getFixedColumns());
                    if (anystring1 == null) {
                        if (cell != null) {
                            cell.setPattern(null);
                        }
                    } else {
                        TextCell cell1;
                        // A cell with text keeps it and only gets the link pattern.
                        if (cell != null && StringUtils.toNonNullString((Object) (cell1 = cell).primaryText)
                                                    .length()
                                            != 0) {
                            cell1 = cell;
                        } else {
                            // Empty cell: show at most the last 100 characters of the link
                            String anystring2;
                            // An empty cell shows the link itself, cut to its last 100 characters.
                            // Example: a 130 character link shows characters 30 to 129, which also
                            // become the activity title.
                            cell1 =
                                    this.saver.writeCell(
                                            super.getTable(), super.getTable().getSelectedRow(),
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
        // true removes the tree listeners before adding them, so a restored window does not
        // register twice.
        this.setAllListeners(true);
        // Menus are attached again only after the constructor installed them once.
        if (this.menuReady) {
            FormControl[] menus = new FormControl[2];
            menus[0] = ActivityDialog.cellEditor;
            menus[1] = this.writeContext.getMenuFactory().createMenu(
                            super.getClass().hashCode());
            super.attach(menus);
        }
    }

    public final void rebuildTree() {
        // The old panel is cleared and the old dialog destroyed before a new one is built.
        super.clearPanel();
        if (this.cachedDocument != null) {
            this.cachedDocument.destroy();
        }
        this.cachedDocument = createActivityDialog();
        if (this.cachedDocument != null) {

            int row = super.getTable().getSelectedRow();
            // The dialog learns the activity index of the selected row before its panels are
            // built.
            this.cachedDocument.setAttributeByKey(
                    ParamKey.activityIndex,
                    ExceptionFactory.getInstance().box(
                            saver.countSteps(super.getTable(), row)));
            this.buildActivityPanels(this.cachedDocument, true, row);
            // filled from the activity once the panels (and their choices) are built
            this.dialogHelper.detach(this.cachedDocument);
            this.cachedDocument.reset();
            this.dialogHelper.attach(this.cachedDocument);
            // All fields are marked valid after filling, before the panel is shown.
            this.cachedDocument.allValid();
        }
        super.showPanel(this.cachedDocument);
    }

    public final void syncDimensions(final ComponentNode dialog) {
        // The table layout dialog is filled with the current value of the column and row chosen in
        // it.
        if ("M3Table00".equals(dialog.getKey())) {
            double d = 0;
            if (StringUtils.toBoolean(
                    dialog.getChildValue("M2View01"))) {
                d = super.getTable().getColumn(1).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlNumbe01"))) {
                d = super.getTable().getColumn(super.getTable().table.getFixedColumns() - 1).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlPPart08"))) {
                // Without four fixed columns the pop width comes from the model, with 0 shown as
                // the default 0.25.
                d = super.getTable().table.getFixedColumns() == 4 ? super.getTable().getColumn(2).scale :
                            this.activityModel.scalePop == 0
                                    ? 0.25D : this.activityModel.scalePop;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlActiv01"))) {
                d = super.getTable().getColumn(super.getTable().table.getFixedColumns()).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("M2Risk00"))) {
                d = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 4).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("M2View12"))) {
                d = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 3).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DbCon01"))) {
                d = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 2).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlRess00"))) {
                d = super.getTable().getColumn(
                        super.getTable().getColumnCount() - 1).scale;
            } else {
                d = super.getTable().getColumn(
                        super.getTable().getColumnCount()).scale;
            }
            dialog.setChildValue("M3Width00", (Object) StringUtils.formatNumber(d));
            if (StringUtils.toBoolean(
                    dialog.getChildValue("DlTitle00"))) {
                d = super.getTable().getRow(1).scale;
            } else if (StringUtils.toBoolean(
                    dialog.getChildValue("DlColum01"))) {
                d = super.getTable().getRow(2).scale;
            } else {
                // A stored participant height of 0 shows as 1.
                d = this.activityModel.scaleParticipant == 0 ? 1 :
                            this.activityModel.scaleParticipant;
            }
            dialog.setChildValue("M3Heigh00", (Object) StringUtils.formatNumber(d));
            return;
        }
        // Other dialogs are filled by the base class; a hyperlink field also gets the link of the
        // selected row's activity.
        super.syncDimensions(dialog);
        ComponentNode dialog1;
        Activity bm;
        int j;
        if ((dialog1 = dialog.findByKey("DlHyper00")) != null && (bm =
                (j = saver.countSteps(super.getTable(), super.getTable().getSelectedRow())) > -1
                        ? this.activityModel.getPart(j) : null) != null) {
            dialog1.setStringValue(bm.getHyperlink());
        }
    }

    public final void handleKey(final int j) {
        final int i = super.getTable().getSelectedColumn();
        final int l = super.getTable().getSelectedRow();
        int l2 = j;
        // Map the extended command codes onto the basic ones
        if (j > 57) {
            // The modern palette cells map onto the classic codes: 58 to 1, 59 to 11, 60 to 16, 61
            // to 18, 62 to 32, 63 to 39, 69 to 50, 70 to 52; any other code above 57 loses 20, so
            // 64 becomes 44 and 66 becomes 46.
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
                    l2 = j - 20;
                    break;
            }
        }

        switch (l2) {
            default:
                super.handleKey(l2);
                break;
            // Code 16 does nothing here.
            case 16:
                break;
            case 46:
            case 48:
            case 50:
                // Shapes need a lane column and an activity row; code 46 adds kind 1, 48 kind 4,
                // 50 kind 3.
                if (i > super.getTable().table.getFixedColumns() && i < super.getTable().getColumnCount() - 4
                        && l > super.getTable().table.getFixedRows()) {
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
                    addShape(l, i, i2, false, null, super.getSession().getConnection());
                }
                break;
            case 32:
            case 39:
            case 44:
            case 45:
                // Arrows start from column 1 in a row below the header.
                if (i != 1
                        || l <= super.getTable().table.getFixedRows()) {
                    break;
                }
                // 44 gives arrow type 1, 45 type 2, 32 type 3 and 39 type 0.
                final int j1 = l2 != 44 ? l2 != 45 ? l2 != 32 ? 0 : 3 : 2 : 1;

                createArrowAt(l, 2, j1);
                break;
            case 59:
            case 60:
                addLoopTransition(
                        (byte) 2, false);
                break;
            case 52:
                // Code 52, also reached from 70, adds an end loop to the selected shape.
                addLoopTransition(
                        (byte) 4, true);
                break;
            case 57:
                int j2 = i - super.getTable().table.getFixedColumns() - 1;
                // The responsible mark is removed only when the selected lane holds it.
                if (j2 >= 0 && j2 == this.activityModel.indexOfResponsible()) {
                    super.getTable().getColumn(i).background = null;
                    this.activityModel.setResponsibleIndex(-1);
                    this.activityModel.setResponsibleText((String) null);
                    super.getTable().refresh();
                    updateMenus();
                }
                break;
            case 47:
                // Setting the responsible lane needs a lane column.
                if (i <= super.getTable().table.getFixedColumns()
                        || i >= super.getTable().getColumnCount() - 4) {
                    break;
                }
                ComponentNode dialog1 =
                        XmlDialogs.loadFromPath(
                                "kern/process/resources/diaFunction.xml");
                final ComponentNode dialog3 = dialog1.findByKey("_F005");
                final ComponentNode dialog4 = dialog1.findByKey("_F004");
                dialog1.setChildAttribute(
                        "_F002", PropertyKey.label, "DlRespo02");
                // The dialog starts with the current responsible text and its translations.
                dialog3.setStringValue(this.activityModel.responsibleText);
                SelectionUpdater.applySelection(dialog4,
                        this.activityModel.translation,
                        this.activityModel.responsibleText, super.getSession().getLanguage2(), super.getSession());
                if (dialog1.handleEvent(host.getProject(), null)
                        == 1) {
                        // Move the responsible marking to the selected participant column
                        if (this.activityModel.indexOfResponsible() >= 0) {
                            super.getTable().getColumn(this.activityModel
                                            .indexOfResponsible()
                                    + super.getTable().table.getFixedColumns() + 1).background = null;
                        }
                        this.activityModel.setResponsibleIndex(i - super.getTable().table.getFixedColumns() - 1);
                        // The new responsible lane is highlighted, in the pale theme color in the
                        // new layout.
                        super.getTable().getColumn(i).background =
                                super.isNewLayout() ? UiTheme.colorPale
                                        : super.getTable().getStyle().highlightColor;
                    this.activityModel.setResponsibleText(
                            SelectionUpdater.renameEntry(dialog4,
                                    this.activityModel.translation,
                                    StringUtils.toStringOrEmpty(dialog3.getValue())));
                }
                // The table and menus are refreshed even when the dialog was cancelled.
                super.getTable().refresh();
                this.updateMenus();
                dialog1.destroy();
                break;
        }
    }

    public final ComponentNode loadMenu() {
        final ComponentNode dialog = XmlDialogs.loadFromPath(
                "kern/process/resources/menus/toolProcess.xml");
        // The toolbar registry holds only the freshly loaded toolbar, which updateMenus later
        // enables and disables.
        ActivityDialog.blankSettings.clear();
        ActivityDialog.blankSettings.register(dialog);
        return dialog;
    }


	// ############################## METHODS ##############################

	/**
	 * Creates context menu relative to cursor position
	 *
	 * @param tableObject Selected table object or null
	 * @param row Row of the cell under the cursor
	 * @param column Column of the cell under the cursor
	 * @param mouseX Mouse position X
	 * @param mouseY Mouse position Y
	 * @return Created menu or null, if no menu could be created
	 */
	@Override
	protected final ComponentNode createContextMenu (TableObject tableObject
		, int row
			, int column
				, int mouseX
					, int mouseY)
	{
		// A new copy of the table menu is loaded for every popup and either returned or destroyed.
		ComponentNode
		menu = XmlDialogs.loadFromPath("kern/process/resources/menus/mnuTable.xml");

		if (tableObject == null)
		{
			// Row 1 without an object gets an item that opens the process at the top.
			if (row == 1)
			{
				final ComponentNode
				item;

				menu.insertChild(XmlDialogs.loadFromPath("kern/process/resources/menus/comSeparator.xml"), 0);

				item = XmlDialogs.loadFromPath("kern/resources/menus/comMenuItem.xml");
				item.setAttribute(PropertyKey.format, null);
				item.setKey("_OpenC00");
				item.setAttribute(PropertyKey.label, "M2Proce07");
				menu.insertChild(item, 0);
			}
			else if (row > super.getTable().table.getFixedRows()
				&& column > super.getTable().getColumnCount() - 4
					&& saver.countSteps(super.getTable(), row) > -1)
			{
				final Activity
				part = this.activityModel.getPart(saver.countSteps(super.getTable(), row));
				final int
				shapeId;

				// A position of 0,0 comes from the keyboard and hits no document.
				if (mouseX == 0 && mouseY == 0)
					shapeId	= -1;
				else
				{
					final DocumentTabs
					table = super.getTable();
					// The mouse point is made relative to the cell, whose hit area gives the index
					// of the document under it, or -1.
					final int
					offsetX = table.geometry.columnOffset(column - 1)
						, offsetY = table.geometry.rowOffset(row - 1);
					final TextCell
					cell = table.header.cellAt(row, column);

					if (cell == null)
						shapeId = -1;
					else
						shapeId = cell.hitArea == null ? -1 : cell.hitArea.indexAt(mouseX - offsetX, mouseY - offsetY);
				}

				// The documents item, if present, is moved to the top with a separator below it.
				final ComponentNode
				documentItem = menu.removeChild("MpDocum00");
				if (documentItem != null)
				{
					final ComponentNode
					separator = XmlDialogs.loadFromPath("kern/process/resources/menus/comSeparator.xml");
					separator.setKey("_P010");
					menu.insertChild(separator, 0);
					menu.insertChild(documentItem, 0);
				}

				if (!this.editable)
					menu.removeChild("DlDokum01");

				if (shapeId > -1)
				{
					final ComponentNode
					separator = XmlDialogs.loadFromPath("kern/process/resources/menus/comSeparator.xml");
					separator.setKey("_P011");
					menu.insertChild(separator, 0);

					final ComponentNode
					openItem = XmlDialogs.loadFromPath("kern/resources/menus/comMenuItem.xml");

					// In edit mode the document under the mouse also gets change and delete items,
					// labeled with its title.
					if (this.editable)
					{
						final String
						title = part.getTransition(shapeId).title;

						final ComponentNode
						changeItem = openItem.copy();
						changeItem.setKey(Resources.getStringOrDefault("MpChang00", title));
						// These commands carry the document's index and come back to handleCommand
						// as "_Change" and "_Delete".
						changeItem.setAttribute(PropertyKey.actionCommand, "_Change" + shapeId);
						changeItem.setAttribute(PropertyKey.label, null);
						menu.insertChild(changeItem, 0);

						final ComponentNode
						deleteItem = changeItem.copy();
						deleteItem.setKey(Resources.getStringOrDefault("MpDelet02", title));
						deleteItem.setAttribute(PropertyKey.actionCommand, "_Delete" + shapeId);
						menu.insertChild(deleteItem, 0);
					}

					openItem.setKey("M2Docum01");
					openItem.setAttribute(PropertyKey.label, null);
					openItem.setAttribute(PropertyKey.format, null);
					// The open item carries the same index after "_Open".
					openItem.setAttribute(PropertyKey.actionCommand, "_Open" + shapeId);
					menu.insertChild(openItem, 0);
				}
			}
		}
		else if (tableObject.userObject instanceof ArrowConnector)
		{
			// On an arrow only its relation submenu is shown, without M3Marks02.
			menu = menu.findByKey("M2Relat00");
			menu.removeChild("M3Marks02");
		}
		else if (tableObject.userObject instanceof Relationship)
		{
			// On a control only its submenu is shown, without M3Marks03.
			menu = menu.findByKey("M2Contr00");
			menu.removeChild("M3Marks03");
		}
		else if (tableObject.userObject instanceof ImageShape)
		{
			final ImageShape
			shape = (ImageShape)tableObject.userObject;

			// A shape in row 1 gets the connection submenu.
			if (super.getTable().getShapeRow(shape) == 1)
				menu = menu.findByKey("M2Conne00");
			// Shape in the last header row
			else if (super.getTable().getShapeColumn(shape) == (super.hasNameColumn() ? 2 : 1))
			{
				final int
				documentCount = this.processInfo == null ? 0 : this.processInfo.countProcessSteps();

				// The shape of the document column lists up to eight process documents instead of
				// the table menu.
				if (documentCount > 0)
				{
					menu.destroy();

					menu	= XmlDialogs.loadFromPath("kern/process/resources/menus/popDocuments.xml");

					final String
					basePath = super.getSession().getDescription2();
					final int
					maxDocs = Math.min(8, documentCount);

					for (int i = 0; i < maxDocs; i++)
					{
						final ActivityDocument
						bd = this.processInfo.processSteps[i];

						final String
						path = bd.getResolvedPath(basePath, true);
						// Paths shorter than seven characters are skipped; the label shows the
						// number and the text after "://".
						if (path != null && path.length() >= 7)
							DiagramBase.addMenuItem(menu, (i+1) + " " + path.substring(path.indexOf("://")+3), i, path);
					}
				}
			}
			else
				menu = menu.findByKey("M2Shape00");
		}

		if (menu != null)
		{
			// The result is turned into a popup; populateDialog sets which items apply to the
			// current selection.
			menu.setKey("_popup");
			menu.setClassName("PopupMenu");

			final ComponentRegistry
			items = new ComponentRegistry();
			items.register(menu);
			this.populateDialog(items, true);

			// A popup without visible items is destroyed and null is returned.
			if (items.countVisibleItems(menu.getKey()) == 0)
			{
				menu.destroy();
				menu = null;
			}
			else
				super.getTable().refresh();
		}

		// bindToWindow accepts null, so this runs for every result.
		this.bindToWindow(menu);
		return menu;
	}

	/**
	 * The items of the popup menu run their commands in this window, as the items of the window's
	 * menus in the menu bar do: each sends its node's command (actionCommand, else its key).
	 *
	 * @param node Menu or item, may be null
	 */
	private void bindToWindow (ComponentNode node)
	{
		// Menus themselves get no listener; the recursion below binds their items.
		final Component
		c = node == null ? null : node.getComponent2();

		if (c instanceof javax.swing.AbstractButton && !(c instanceof javax.swing.JMenu))
		{
			((javax.swing.AbstractButton)c).setActionCommand(node.getCommand());
			((javax.swing.AbstractButton)c).addActionListener(event -> this.handleUnknownCommand(event.getActionCommand()));
		}

		// Children are bound depth-first, so nested submenus are covered.
		for (int i = 0; node != null && i < node.childCount(); i++)
			this.bindToWindow(node.getChild(i));
	}

	/**
	 * Checks whether a shape can be inserted between two shapes.
	 * Both shapes must lie in rows that belong to a part.
	 *
	 * @param atShape Reference shape
	 * @param minShape Second shape, may be null
	 * @return Whether a shape can be added here or not
	 */
	@Override
	protected final boolean canInsertBetween (ImageShape atShape
		, ImageShape minShape)
	{
		// Both shapes, when present, must stand in rows of an activity.
		return super.canInsertBetween(atShape, minShape)
			&& saver.countSteps(super.getTable(), super.getTable().getShapeRow(atShape)) > -1
				&& (minShape == null || saver.countSteps(super.getTable(), super.getTable().getShapeRow(minShape)) > -1);
	}

	/**
	 * Switches the dialog into or out of edit mode.
	 * Leaving edit mode asks whether changes are to be saved.
	 * @param enableEdit Whether to switch into edit mode
	 */
	@Override
	public final void setEditable (boolean enableEdit)
	{
		// Edit mode needs active input and, with process information, access bit 2; otherwise a
		// message explains the refusal.
		boolean
		editable = enableEdit && this.hasActiveInput();

		if (editable && this.processInfo != null && (this.processInfo.access & 2) == 0)
		{
			editable = false;
			host.showMessage(Resources.getString("S1Acces00"));
		}

		// Nothing happens when the mode does not change.
		if (this.editable != editable)
		{
			boolean
			confirmed = true;

			if (this.editable)
			{
				final int
				result;

				// Leaving edit mode with changes asks first: 2 saves, 3 reloads the stored
				// process, anything else cancels and the window stays editable.
				if (this.activityModel.hasChanges())
				{
					super.commitEdits();

					result = XmlDialogs.askYesNoCancel(host.getProject(), "DtInfo00"
						, StringUtils.formatMessage(Resources.getStringOrDefault("DlInfSa03"
							, this.activityModel.name)), true);

					switch (result)
					{
						case 2:
							this.saveDocument();
							super.setModified(false);
							break;
						case 3:
							try
							{
								// Discarding reloads the process without a lock and rebuilds the
								// table from it.
								final Result
								result2 = super.getSession().loadProcess(this.activityModel.id, null, false, -1);

								this.applyModel(result2.data);
								this.loadTemplate();
								this.activityModel.resetChanged();
							}
							catch (ServiceException b)
							{
								XmlDialogs.showError(host.getProject()
									,"DtError05"
										, StringUtils.joinWithBr(b.messages));
							}
							super.setModified(false);
							break;
						default: confirmed = false;
					}
				}

				if (confirmed)
				{
					this.resetEditState();
					// Leaving edit mode sets the same table mode the constructor uses for
					// read-only windows.
					super.getTable().setMode((byte)4);
				}
			}
			else
			{
				// Entering edit mode reloads the process, with a lock unless the process
				// information has a negative id.
				host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), "");
				try
				{
					final LockRequest lock = super.getSession().getSession();
					final boolean
					participant = this.processInfo.id < 0;
					final Result
					result = super.getSession().loadProcess(this.activityModel.id, participant ? null : lock, false, -1);

					final String
					lockStatus = result.user;
					// A null user means the lock was granted; otherwise result.user names the
					// holder and the window stays read-only.
					if (lockStatus == null)
					{
						super.setLock(lock);
						this.applyModel(result.data);
						this.loadTemplate();
						this.activityModel.resetChanged();
						super.setModified(false);
					}
					else
					{
						XmlDialogs.showWarning(host.getProject(), "DtInfo00", Resources.getStringOrDefault("DlLockP00", lockStatus));
						editable = false;
					}

					host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
				}
				catch (ServiceException b)
				{
					host.setNodeCursor (this, Cursor.getDefaultCursor (), "");

					XmlDialogs.showError(host.getProject()
						,"DtError05"
							, StringUtils.joinWithBr(b.messages));
					editable = false;
				}

				// The palette and session menus are attached again whether or not edit mode was
				// granted.
				final FormControl[]
				sources = new FormControl[2];
				sources[0] = cellEditor;
				sources[1] = this.context.getSession().lookup(super.getClass().hashCode());
				super.attach(sources);
			}

			if (confirmed)
			{
				// The base class and the listeners take the new mode; edit mode adds drop targets.
				super.setFlag(editable);
				this.setAllListeners(true);
				this.updateTitle();
				this.updateMenus();
			}
		}
	}

	/**
	 * Updates state of visible menu items
	 */
	@Override
	public final void updateMenus ()
	{
		super.updateMenus();

		// Visibility and enabled state of every window menu item follow the current selection
		// first.
		this.populateDialog(arrowBuffer, false);

		arrowBuffer.setSelected4("M2Windo00", this.activityModel.hasFlag(8, -1));
		arrowBuffer.setSelected4("M2Windo01", this.activityModel.hasFlag(4, -1));

		/* Should we use default view preferences? */
		final boolean
		useDefaultView = StringUtils.toBoolean(Settings.getProperty("defaultview"));

		/* Default view preferences: */
		final Session2
		session	= super.getSession();
		// With defaultview set, the template's view flags are passed as mask; otherwise -1.
		final int
		mask = useDefaultView ? super.getDisplayOptions().viewFlags(session) : -1;

		// The view selection items are hidden while the default view is forced.
		arrowBuffer.setEnabledAndVisible("_V001", !useDefaultView);
		arrowBuffer.setEnabledAndVisible("MpShow00", !useDefaultView);
		arrowBuffer.setSelected4("M2View01",this.activityModel.hasFlag(1024, mask));
		arrowBuffer.setSelected4("DlNumbe00",this.activityModel.hasFlag(2048, mask));
		arrowBuffer.setSelected4("M2Activ03",this.activityModel.hasFlag(4096, mask));
		arrowBuffer.setSelected4("M2View02",this.activityModel.hasFlag(8192, mask));
		arrowBuffer.setSelected4("M2Risk00",this.activityModel.hasFlag(16384, mask));
		arrowBuffer.setSelected4("M2View12",this.activityModel.hasFlag(32768, mask));
		arrowBuffer.setSelected4("DbCon01",this.activityModel.hasFlag(65536, mask));
		arrowBuffer.setSelected4("DlRess00",this.activityModel.hasFlag(131072, mask));

		// Key figures need session right 3.
		arrowBuffer.setEnabledAndVisible("M2KeyFi00", session.hasRight(3));
		arrowBuffer.setSelected4("M2KeyFi00",this.activityModel.hasFlag(262144, mask));

		arrowBuffer.setEnabled2("_OpenC00", this.processInfo != null);
		arrowBuffer.setEnabled2("M3Zoom01", (!this.activityModel.hasFlag(4,-1)|| !this.activityModel.hasFlag(8,-1)));
		arrowBuffer.setSelected4("M3Parti00", ProcessDocumentWriter.isParticipantView());
		arrowBuffer.setSelected4("M2Attri00", this.activityModel.hasFlag(256, -1));
		// M2Attri00 is enabled outside the participant view and shown only when the context has
		// active roles.
		arrowBuffer.setEnabledVisible("M2Attri00", !ProcessDocumentWriter.isParticipantView(), session.getSelection().context.countActiveRoles() > 0);
		arrowBuffer.setSelected4("M2TextV00", this.activityModel.hasFlag(16, -1));

		// Show/Hide all ActivityFrame related menu items.
		final ProcessSettings
		options	= super.getDisplayOptions();

		final boolean
		isWindow	= options.windowed;
		// The layout items need a non-windowed display or edit mode, no open editor and an idle
		// context.
		final boolean
		enableLayout = (!isWindow || this.editable)
			&& super.getOpenEditor() == null
				&& !this.context.isBusy();

		arrowBuffer.setEnabledAndVisible("M2Activ00", enableLayout);
		arrowBuffer.setEnabledAndVisible("M1Manag00", enableLayout);

		if (enableLayout)
		{
			final boolean
			isActive = this.context.getSelectionTable().isVisible();
			// The label depends on whether the selection table is visible and whether the display
			// is windowed.
			final String
			menuKey = isWindow
				? (isActive ? "M2Activ01" : "M2Activ00")
				: (isActive ? "M2Activ05" : "M2Activ04");

			arrowBuffer.setText2(	"M2Activ00", Resources.getString(menuKey));
		}

		arrowBuffer.setText2("_Detail"
			,Resources.getString(super.isDetailVisible()
				? "M2Detai02"
				: "M2Detai01"));
		arrowBuffer.setEnabledAndVisible("_Detail", !StringUtils.toBoolean(Settings.getProperty("DetailVisible")));

		super.updateCommonMenus();

		// Hyperlinks need edit mode, an activity row and no cell being edited.
		blankSettings.setEnabledVisibleIf("M3Hyper00", this.editable
			&& saver.countSteps(super.getTable(), super.getTable().getSelectedRow())> -1
				&& super.getTable().getEditorComponent() == null
					, this.editable
					, false);

		super.applyMenuState(blankSettings, false);
	}

	/**
	 * Inserts a participant lane into the table
	 * @param row Requested position of the lane
	 * @param y Id of the descriptor
	 * @param label Label of the lane
	 * @param labelSuffix Text of the descriptor
	 * @param insert Whether the lane is inserted interactively
	 * @return DiagramItem created, or the existing one with this id
	 */
	private DiagramItem insertRow (int row
		, int y
			, String label
				, String labelSuffix
					, boolean insert)
	{
		final DiagramItem
		descriptor;
		final Process
		model	= this.activityModel;

		// The loop stops at the first lane with the same id, so found is true exactly when the id
		// is already used.
		boolean
		found	= false;
		// DiagramItem ids must be unique. For a duplicate, the existing descriptor is returned and
		// the table is left unchanged.
		for (int i = 0, count = model.participantCount(); i < count; i++)
			if ((found = model.participants[i].id == y))
				break;

		if (found)
		{
			XmlDialogs.showInformation(host.getProject(), "DtInfo00", Resources.getString("DlErrDo00"));
			descriptor = this.activityModel.findParticipant(y);
		}
		else
		{
			// The lane goes right of the requested column but stays within the lanes. Example:
			// three fixed columns and column count 12: column 20 gives 8 and column 1 gives 4.
			final int
			position	= Math.max(super.getTable().table.getFixedColumns()
				, Math.min(super.getTable().getColumnCount()-5, row)) + 1;

			if (insert)
			{
				final ReportStyle
				scheme = super.getTable().getStyle();
				// Automatic layout is off during an interactive insert and switched back on after
				// the relayout.
				scheme.autoLayout = false;
			}

			// The lane's index is its column minus the fixed columns minus 1.
			descriptor	= new DiagramItem(y, label, position - (super.getTable().table.getFixedColumns()+1));
			descriptor.setText(labelSuffix);

			// An interactive insert without text fetches the participant's long text; a failure is
			// shown and the lane is still added.
			if (insert && labelSuffix == null)
				try
				{
					final DocumentBlock
					document = super.getSession().getDocument(y);

					descriptor.setText(document.longText);
				}
				catch (ServiceException b)
				{
					XmlDialogs.showError(host.getProject()
						,"DtError09"
							, StringUtils.joinWithBr(b.messages));
				}

			this.activityModel.putDescriptor(descriptor.position, descriptor);

			final double
			zoom = super.getDisplayOptions().zoom;
			descriptor.setZoom(zoom);

			final TableLine
			line	= super.getTable().getLine(position);

			line.setZoom(zoom);
			// The new lane is hidden when the lanes are switched off (flag 8192).
			line.setHidden(this.activityModel.hasFlag(
				8192
					, StringUtils.toBoolean(Settings.getProperty("defaultview")) ? super.getDisplayOptions().viewFlags(super.getSession()) : -1));

			// With split cells (flag 128) the last header row gets an expander for the new lane.
			if (this.activityModel.hasFlag(128, -1))
			{
				final int
				lastHeaderRow = super.getTable().table.getFixedRows();
				super.getTable().addExpander(lastHeaderRow
					, position
						, "-"
							, "+"
								, null);
			}

			final boolean
			useNames = super.hasNameColumn();

			// With a name column the lane gets borders at top and bottom and two label cells.
			if (useNames)
			{
				line.setTopStyle((byte)1);
				line.setBottomStyle((byte)1);
			}

			TextCell cell;

			/* Create label cell */
			if (useNames)
			{
				cell = super.getTable().addText(1, position, this.activityModel.name, null);
				cell.setFont(UiTheme.fontBoldLarge);
				cell.backgroundColor = UiTheme.colorHeader;
				cell.setHorizontalAlign((byte)4);
				cell.shiftX = 15;

				cell = super.getTable().addText(2, position, super.getSession().formatName("Parti00"), null);
				cell.setFont(UiTheme.fontMedium);
				cell.foregroundColor = UiTheme.colorText;
				cell.setFont(UiTheme.fontMedium);
				cell.borderStyle = (byte)1;
			}
			else
			{
				cell = super.getTable().addText(1, position, this.activityModel.name, null);
				cell.setFont(new Font(cell.font.getFamily(), Font.BOLD, 16));
			}

			/* First row below the label cells */
			final int
			firstRow = (useNames?3:2);

			// In participant view the lane shows the tree path of its participant, one level per
			// header row after the root.
			if (ProcessDocumentWriter.isParticipantView())
			{
				final TreeNode
				particNodes[] = ProcessDocumentWriter.getParticipantPath(y);

				final int
				totalParts	= particNodes == null ? 0 : particNodes.length
					, maxParts	= ProcessDocumentWriter.getParticipantDepth(super.getTable(), this.activityModel);

				// Example: a path of three nodes with five header rows and a name column writes
				// levels 1 and 2 in rows 3 and 4, then blanks row 5.
				if (particNodes != null && totalParts <= (maxParts - (useNames ? 1 : 0)))
				{
					final boolean layoutTexts = this.activityModel.hasFlag(16, -1);
					for (int i = 1; i < totalParts; i++)
						this.saver.styleCell(super.getTable().addText(firstRow + i-1, position, particNodes[i].toString(), particNodes[i].toString()), layoutTexts);

					if (useNames)
						for (int i = firstRow + totalParts-1; i <= maxParts; i++)
							this.saver.styleCell(super.getTable().addText(i, position, "", null), layoutTexts);
				}
				else
					this.relocateShape();
			}
			else
			{
				final TextCell
				labelCell = super.getTable().addText(firstRow, position, label, label);
				this.saver.styleCell(labelCell, this.activityModel.hasFlag(16, -1));
			}

			if (insert)
			{
				super.getTable().relayout();

				final ReportStyle
				scheme = super.getTable().getStyle();
				scheme.autoLayout = true;
			}

			// Any new lane marks the window as modified.
			super.setModified(true);
		}

		return descriptor;
	}

	/**
	 * Adds a shape (used when dropping
	 * symbols or documents on the chart)
	 *
	 * @param row Row where the shape will be placed
	 * @param y Column where the shape will be placed
	 * @param relativePosition Relative position
	 * @param linkElement Special handling for link element
	 * @param documentPath filepath, link text
	 * @param linkFilter Filter passed on with the shape
	 * @return Created shape or null
	 */
	private ImageShape addShape (int row
		, int y
			, int relativePosition
				, boolean linkElement
					, String documentPath
						, TranslationSet linkFilter)
	{
		ImageShape
		shape = null;
		boolean
		checkRelativePosition = true;

		// Shapes are only placed in rows of an activity; other rows show DlNoInf00.
		if (saver.countSteps(super.getTable(), row) == -1)
			XmlDialogs.showError(host.getProject(), "DtError00", Resources.getString("DlNoInf00"));
		else
		{
			final TextCell
			textCell = super.getTable().findCell(row, y);

			final int
			childCount = textCell == null ? 0 : textCell.getChildCount()
				, percentSize;

			if (childCount > 0)
			{
				for (int i = 0; i < childCount; i++)
				{
					final ImageShape
					child = textCell.getChild(i);
					// A shape of the same kind in the cell is edited instead of adding another; a
					// documentPath sets its text directly.
					if (relativePosition == StringUtils.positionOf(child.userData))
					{
						if (documentPath == null)
							this.runConnectionEditor(relativePosition, child, null, row, y, true);
						else
							this.setArrowText(child, relativePosition, documentPath, linkFilter);
						checkRelativePosition = false;
					}
				}

				// A cell holds at most two shapes; with two present and neither of the requested
				// kind the request is refused.
				if (checkRelativePosition && childCount == 2)
				{
					if (linkElement)
						XmlDialogs.showError(host.getProject(), "DtError05", Resources.getString("DlError10"));
					else
						Logger2.getInstance().logMessage("Already added another 2 shapes !", 4);
					checkRelativePosition = false;
				}
				else if (checkRelativePosition)
					textCell.getChild(0).setXPercent((byte)25);
				percentSize = 75;
			}
			else if (super.getTable().hasLinks(row, row, y, y))
					percentSize = 25;
			else
					percentSize = 50;

			if (checkRelativePosition)
			{
				/* Create shape */
				shape = this.saver.createFunctionShape(this.getTable(), row, y - (super.getTable().table.getFixedColumns()+1)
					, (byte)percentSize, relativePosition);

				if (shape != null)
				{
					if (documentPath == null)
					{
						// The editor runs for a new shape; a cancel removes it and moves the first
						// shape back to 25 or 50 percent.
						if (!linkElement && !this.runConnectionEditor(relativePosition, shape, linkFilter, row, y, false))
						{
							this.getTable().removeShape(shape, false);
							/* Turn part sizes back to what they were */
							if (percentSize == 75)
							{
								final boolean
								splitParticipants = super.getTable().hasLinks(row, row, y, y);
								textCell.getChild(0).setXPercent(splitParticipants ? (byte)25 : (byte) 50);
							}

							shape = null;
						}
					}
					else
						this.setArrowText(shape, relativePosition, documentPath, linkFilter);
					super.getTable().relayout();
				}
			}
		}

		// Only an added shape marks the process changed.
		if (shape != null)
			this.activityModel.changed = true;
		return shape;
	}

	/**
	 * Called when an arrow has been
	 * deleted
	 *
	 * @param connector The arrow to remove
	 */
	private void refreshLink (ArrowConnector connector)
	{
		// getLinkCells gives the removed arrow's row at index 0 and its end columns at 1 and 3.
		final int[]
		references = super.getTable().getLinkCells(connector);

		final int
		row			= references[0]
			, minColumn	= references[1]
				, maxColumn	= references[3]
					, minY		= saver.countSteps(super.getTable(), row);

		final Activity
		part		= this.activityModel.getPart(minY);

		/* Arrows from the source row: */
		final boolean
		linked = super.getTable().hasLinks(row, -1, minColumn, -1);
		final ArrowConnector
		linkedArrows[]	= linked
				? super.getTable().table.getLinksFor(row, false)
					: null;

		final int
		arrowCount = linkedArrows == null ? 0 : linkedArrows.length;
		final ActivityParticipant
		activity = part.findOrAddParticipant(this.activityModel.participants[minColumn - (super.getTable().table.getFixedColumns()+1)]
			, true);

		ArrowConnector
		firstArrow	= arrowCount > 0 ? linkedArrows[0] : null;

		if (minColumn == maxColumn)
		{
			// For an arrow inside one lane, the end still used by the first remaining arrow is
			// kept and the other cleared; without arrows both are cleared.
			if (arrowCount > 0)
			{
				final int[]
				bounds = super.getTable().getLinkCells(firstArrow);

				if (bounds[1] == minColumn)
					activity.setExecution((String) null);
				else
					activity.setCustomer((String) null);

				this.syncLinkStyle(firstArrow, activity, part, minColumn);
			}
			else
			{
				activity.setCustomer((String) null);
				activity.setExecution((String) null);
			}

			final TextCell
			cell = super.getTable().findCell(row, minColumn);

			// A lone shape in the cell moves back to the middle.
			if (cell != null && cell.getChildCount() == 1)
					cell.getChild(0).setXPercent((byte)50);
		}
		else
		{
			// For an arrow between lanes each end keeps its style from a remaining arrow, or its
			// end value is cleared.
			if (linked)
				this.syncLinkStyle(firstArrow, activity, part, minColumn);
			else
				activity.setExecution((String) null);

			if (super.getTable().hasLinks(row, -1, maxColumn, -1))
			{
				if (!linked)
				{
					final ArrowConnector
					rowArrows[] = super.getTable().table.getLinksFor(row, false);
					firstArrow = (rowArrows == null ? 0 : rowArrows.length) > 0 ? rowArrows[0] : null;
				}

				this.syncLinkStyle(firstArrow, part.findOrAddParticipant(this.activityModel.participants[maxColumn - (super.getTable().table.getFixedColumns()+1)], true)
					, part, maxColumn);
			}
			else
				part.findOrAddParticipant(this.activityModel.participants[maxColumn - (super.getTable().table.getFixedColumns()+1)]
					, true).setCustomer((String) null);

			/* Adjust size for each of part's shapes: */
			ProcessDocumentWriter.resizeRow(super.getTable(), row);
			super.getTable().relayout();
		}

		// The text rows of the activity are rewritten from the changed participants.
		this.saver.layoutTextRows(this.getTable(), this.activityModel, this.activityModel.getFlowLink(minY));
		part.setChanged(true);
	}

	private void syncLinkStyle (ArrowConnector connector
		, ActivityParticipant participant
			, Activity part
				, int row)
	{
		if (connector != null && participant != null && part != null)
		{
			final int[]
			references = super.getTable().getLinkCells(connector);
			// referenceIndex picks the other end of the arrow: index 3 when the given column is
			// its start, otherwise 1.
			final int
			referenceIndex	= (references[1] == row ? 3 : 1);
			final ActivityParticipant
			external	= part.findOrAddParticipant(this.activityModel.participants[references[referenceIndex] - (super.getTable().table.getFixedColumns()+1)]
				, true);

			// The participant takes the color and width of the participant at the arrow's other
			// end.
			if (!participant.equals(external))
			{
				participant.setColor(external.color);
				participant.setWidth(external.width);
			}
		}
	}

    private static final String DEFAULT_DIALOG_PATH =
        "kern/process/resources/diaActivity.xml";
    private static final String NEW_DIALOG_PATH =
        "kern/process/resources/diaActivityNew.xml";
    private static final String FUNCTION_DIALOG_PATH =
        "kern/process/resources/diaFunction.xml";
    private static final String RISKS_DIALOG_PATH =
        "kern/process/resources/diaActivityIMS.xml";
    private static final String RISK_FUNCTIONS_DIALOG_PATH =
        "kern/process/resources/diaActivityIMSOld.xml";
    private static final String KEYFIGURE_TABLEX_PATH =
        "kern/process/resources/comKeyFigureEditor1.xml";
    private static final String KEYFIGURE_EDITOR_PATH =
        "kern/process/resources/comKeyFigureEditor2.xml";
    /**
     * Settings key under which the bounds of the detail dialog are kept between openings.
     */
    private static final String KEY_DETAILDLG = "detaildialog";

    /**
     * Deletes the given shape and clears the matching participant reference.
     */
    private void deleteShape(ImageShape shape) {
        // The table gives a shape's cell as x and y: getShapeColumn is its row, getShapeRow its column.
        int row = super.getTable().getShapeColumn(shape);
        int col = super.getTable().getShapeRow(shape);
        // Shapes in the header rows or columns are refused with a log entry.
        if (col < super.getTable().table.getFixedColumns() || row < super.getTable().table.getFixedRows()) {
            Logger2.getInstance().logMessage("Error while deleting a shape: " +
                    "Cannot delete a shape in header-areas!", 4);
        } else {
            // The kind stored with the shape selects the field: 1 responsible, 3 assistance, 4
            // information.
            int iEdit = StringUtils.toInt(shape.userData);
            int shape_line = saver.countSteps(super.getTable(), row);
            Activity fkt = this.activityModel.getPart(shape_line);
            DiagramItem position = this.activityModel.participants[col -
                super.getTable().table.getFixedColumns() - 1];
            // false means no participant cell is added just to delete from it.
            ActivityParticipant dFImFi = fkt.findOrAddParticipant(position, false);
            if (dFImFi == null) {
                Logger2.getInstance().reportError("No activity participant available for shape to be deleted.", 4);
            } else {
                if (iEdit == 1) {
                    dFImFi.setResponsible((String) null);
                } else if (iEdit == 3) {
                    dFImFi.setAssistance((String) null);
                } else if (iEdit == 4) {
                    dFImFi.setInformation((String) null);
                }
            }
            fkt.setChanged(true);
            // autoRefresh stays off until the shape is gone and the text rows are written, then
            // the table redraws once.
            super.getTable().autoRefresh = false;
            getTable().removeShape(shape, false);
            // Realign the text in the shape's cell:
            TextCell myCell = super.getTable().findCell(row, col);
            if ((myCell != null) && (myCell.getTextCount() > 0)) {
                myCell.getChild(0).setXPercent(
                    super.getTable().hasLinks(row, row, col, col) ? (byte) 25 : (byte) 50);
            }
            // Update document:
            this.saver.layoutTextRows(getTable(), this.activityModel,
                this.activityModel.getActivityRow(shape_line));
            super.getTable().autoRefresh = true;
            super.getTable().refresh();
        }
    }

    /**
     * Shows the detail dialog of the activity in the given line.
     */
    private void openDetailDialog(int line) {
        // Only activity rows below the header open the dialog.
        if (!(line > super.getTable().table.getFixedRows() &&
             saver.countSteps(super.getTable(), line) > -1)) {
            return;
        }
        this.host.setNodeCursor(this, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), "");
        // Load resource file and fill form:
        ComponentNode dialog = XmlDialogs.loadFromPath(super.isNewLayout() ? NEW_DIALOG_PATH : DEFAULT_DIALOG_PATH);
        // Both the image cache and the process are handed to the dialog before its panels are
        // built.
        dialog.findByKey("KtTitle15").setAttributeByKey(AttributeKey.path, this.toolState);
        dialog.setAttributeByKey(ContextKeys.PROCESS, this.activityModel);
        buildActivityPanels(dialog, false, line);
        // detach fills the dialog from the activity; attach writes it back only after
        // confirmation.
        this.dialogHelper.detach(dialog);
        // The dialog reopens at the bounds saved the last time.
        dialog.setAttribute(PropertyKey.bounds, StringUtils.toStringOrEmpty((Object) Settings.getProperty(KEY_DETAILDLG)));
        if (dialog.handleEvent(this.host.getProject(),
                this.dialogHelper) == 1) {
            this.dialogHelper.attach(dialog);
        }
        this.host.setNodeCursor(this, null, "");
        Settings.setProperty(KEY_DETAILDLG, dialog.getAttribute(PropertyKey.bounds));
        dialog.destroy();
    }

    /**
     * Adapts the sections of the detail dialog to the current settings and fills them.
     */
    private void populateDialog(ComponentNode dialog, boolean isChanged) {
        if (dialog == null) {
            return;
        }
        boolean isNew = super.isNewLayout();
        // _A009 is the tab group whose pages are adjusted below.
        ComponentNode tells = dialog.findByKey("_A009");
        // Adapt the detail dialog to the current user mode:
        if (isNew) {
            // Recursively set font:
            dialog.setAttributeAll(PropertyKey.font, "Arial;0;12");
            tells.setAttribute(PropertyKey.font, "Arial;1;12");
            dialog.setChildAttribute("_A100", PropertyKey.font,
                "Arial;1;12");
            dialog.setChildAttribute("M2Risk00", PropertyKey.font,
                "Arial;1;12");
            // Pre/post condition:
            ComponentNode condition = dialog.findByKey("DlPreAc00");
            if (condition != null) {
                condition.setAttribute(PropertyKey.background, "E0E0E0");
                condition.setAttribute(PropertyKey.lineBorder, "E0E0E0");
            }
            condition = dialog.findByKey("DlSubAc00");
            if (condition != null) {
                condition.setAttribute(PropertyKey.background, "E0E0E0");
                condition.setAttribute(PropertyKey.lineBorder, "E0E0E0");
            }
        }
        Session2 settings = super.getSession();
        // Activate only those sections which the user wants to see:
        PermissionFlags permissions =
            settings.getFilter();
        // Pages of sections the user's filter excludes are removed; M3Conne09 is removed as
        // DlTab00.
        for (int i = 0; i < PermissionFlags.count();
             i++) {
            if (!permissions.get(i)) {
                String sKey = PermissionFlags.keyAt(i);
                // M3Conne09 is removed as DlTab00:
                dialog.removeChild(
                    "M3Conne09".equals(sKey) ? "DlTab00" : sKey);
            }
        }
        // INITIALIZED is set at the end, so selection lists are loaded only when a dialog is
        // populated for the first time.
        boolean didMaster = StringUtils.toBoolean(dialog.getAttributeByKey(ContextKeys.INITIALIZED));
        String textColor;
        // Editable text is dark, read-only or changed dialogs use the theme's disabled color.
        if (!isChanged) {
            if (this.editable) {
                textColor = isNew ? "333333" : "000000";
            } else {
                textColor = UiTheme.getDisabledColor();
            }
        } else {
            textColor = UiTheme.getDisabledColor();
        }
        // ... and set their content:
        if (permissions.isSet("KrTitle01")) {
            ProcessSettings config = settings.getProcessSettings();
            EditableLabels optFields = config.optionalFields;
            ChildList impactReduction = null;
            ChildList drivesImpacts = null;
            // The lists of the optional fields 5, 6 and 7 come from the session only on first
            // population; a failure is shown and the lists stay empty.
            if (!didMaster && !isChanged) {
                try {
                    if (optFields.isActive(5)) {
                        impactReduction = settings.loadItemList(70, true);
                    }
                    if (optFields.isActive(6) ||
                        optFields.isActive(7)) {
                        drivesImpacts = settings.loadItemList(11,
                            false);
                    }
                } catch (ServiceException binaryexception) {
                    XmlDialogs.showError(this.host.getProject(), "DtError09",
                                         binaryexception.getMessage());
                }
            }
            if (optFields.isActive(5)) {
                dialog.setChildAttributeFlag("_A010", PropertyKey.visible,
                    true);
                dialog.setChildAttribute("_A200", PropertyKey.label,
                    optFields.getLabel(5));

                // A preset value replaces the selection list by a fixed text field; otherwise the
                // list gets the loaded entries.
                String reduction = optFields.getPreset(5);
                if (reduction != null || isChanged) {
                    dialog.removeChild("_A203");
                    ComponentNode year = dialog.findByKey("_A204");
                    year.setStringValue(reduction);
                    year.setAttribute(PropertyKey.toolTipText, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster && impactReduction != null) {
                          dialog.findByKey("_A203").setValues(impactReduction.getChildren());
                    }
                }
            }
            if (optFields.isActive(6)) {
                dialog.setChildAttributeFlag("_A011", PropertyKey.visible,
                    true);
                dialog.setChildAttribute("_A205", PropertyKey.label,
                    optFields.getLabel(6));

                String event = optFields.getPreset(6);
                if (event != null || isChanged) {
                    dialog.removeChild("_A208");
                    ComponentNode year = dialog.findByKey("_A209");
                    year.setStringValue(event);
                    year.setAttribute(PropertyKey.toolTipText, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster && drivesImpacts != null) {
                          dialog.findByKey("_A208").setValues(drivesImpacts.getChildren());
                    }
                }
            }
            if (optFields.isActive(7)) {
                dialog.setChildAttributeFlag("_A012", PropertyKey.visible,
                    true);
                dialog.setChildAttribute("_A210", PropertyKey.label,
                    optFields.getLabel(7));

                String risk = optFields.getPreset(7);
                if (risk != null || isChanged) {
                    dialog.removeChild("_A213");
                    ComponentNode year = dialog.findByKey("_A214");
                    year.setStringValue(risk);
                    year.setAttribute(PropertyKey.toolTipText, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster && drivesImpacts != null) {
                          dialog.findByKey("_A213").setValues(drivesImpacts.getChildren());
                    }
                }
            }
            if (optFields.isActive(8)) {
                dialog.setChildAttributeFlag("_A215", PropertyKey.visible,
                    true);
                dialog.setChildAttributeFlag("_A218", PropertyKey.visible,
                    true);
                dialog.setChildAttribute("_A216", PropertyKey.label,
                    optFields.getLabel(8));
            }
            if (optFields.isActive(9)) {
                dialog.setChildAttributeFlag("_A220", PropertyKey.visible,
                    true);
                dialog.setChildAttributeFlag("_A223", PropertyKey.visible,
                    true);
                dialog.setChildAttribute("_A221", PropertyKey.label,
                    optFields.getLabel(9));
            }
            // Pre/post condition:
            dialog.setChildAttribute("DlPreAc00",
                PropertyKey.foreground, textColor);
            dialog.setChildAttribute("DlSubAc00",
                PropertyKey.foreground, textColor);
        }
        // Key figure system:
        if (permissions.isSet("M2KeyFi00")) {
            // Key figure history and display fields are inactive; the edit buttons work only in
            // edit mode.
            dialog.setChildActive("DlShowT02", false);
            dialog.setChildActive("DlShowR00", false);
            dialog.setChildActive("DbHisto00", false);
            dialog.setChildActive("DbActua00", false);
            if (!isChanged) {
                if (this.editable) {
                    dialog.setChildActive("_KF100", true);
                    dialog.setChildActive("_KF101", true);
                }
            }
            ComponentNode keyFigs =
                dialog.findByKey("_KF010");
            if (keyFigs != null) {
                keyFigs.setAttribute(PropertyKey.foreground,
                                          textColor);
                keyFigs.setAttribute(PropertyKey.vecColumnNames,
                    "KtTitle11/DlIMS00/DlArt00/DlRelev00/DlValue03/DlActua04/DlMeasu00/DlEinh00/DlShowT01/DlVersi00/_ReferenceID/_Deleted/_DeletedColor");
                ComponentNode dKFITab = XmlDialogs.loadFromPath(KEYFIGURE_TABLEX_PATH);
                // The relevance column offers an empty entry and three named levels with codes 0
                // to 3.
                dKFITab.setValues(new NamedKey[] {
                    new NamedKey("", "0"),
                    new NamedKey(settings.formatName("Relev00"),
                                            "1"),
                    new NamedKey(settings.formatName("Relev01"),
                                            "2"),
                    new NamedKey(settings.formatName("Relev02"),
                                            "3")}
                         );
                ComponentNode dKFIEditor =
                    XmlDialogs.loadFromPath(KEYFIGURE_EDITOR_PATH);
                // Only columns 3 and 4 of the key figure table get editors.
                keyFigs.setAttributeByKey(ParamKey.EDITORS,
                    new ComponentNode[]
                    {null, null, null, dKFITab, dKFIEditor});
            }
        }
        // Risk analysis:
        if (super.getDisplayOptions().allowsOldDims(
            settings)) {
          // With the old risk dimensions the risk page is replaced by the old or new risk
          // functions panel on first population.
          if (!isChanged) {
              tells.removeChild("M2Risk00");
              ComponentNode functions =
                  XmlDialogs.loadFromPath(isNew ? RISKS_DIALOG_PATH
                                            : RISK_FUNCTIONS_DIALOG_PATH);
              tells.insertChild(functions, -1);
          }
          ComponentNode ims = !didMaster ?
              dialog.findByKey("M2Risk00") : null;
          if (ims != null) {
              ComponentNode risk_functions = ims.findByKey(
                  "DlBewer00");
              String proposals[] = settings.getProposals();
              // Each permission key other than M2Risk00 is matched to a risk code by name.
              for (int fkt = 0; fkt < PermissionFlags.count();
                   fkt++) {
                  String key = PermissionFlags.keyAt(
                      fkt);
                  if ("M2Risk00".equals(key)) {
                      continue;
                  }
                  int funcID = -1;
                  for (int j = 0; j < RiscActivity.getCodeCount();
                       j++) {
                      if (key.equals(RiscActivity.getCodeName(j))) {
                          funcID = j;
                          break;
                      }
                  }
                  if (!permissions.get(
                      fkt)) {
                      if (risk_functions != null) {
                          // Delete combo boxes for risk impacts:
                          String funcID_string =
                              "_AI7" + funcID;
                          risk_functions.removeChild(
                              "_AI60" + funcID);
                          for (int i2 = 1; i2 < 10; i2++) {
                              risk_functions.removeChild(
                                  funcID_string + String.valueOf(i2));
                          }
                          risk_functions.removeChild(
                              funcID_string + 'A');
                      }
                  }
                  ComponentNode tab =
                      ims.findByKey(key);
                  if (tab != null) {
                      if (!(funcID >= 0)) {
                          continue;
                      }
                      // Allowed codes take their tab and combo label from the session's proposals;
                      // disallowed ones are disabled.
                      if (permissions.get(fkt)) {
                          tab.setAttribute(PropertyKey.label,
                              proposals[funcID]);
                          risk_functions.setChildAttribute("_AI60" + funcID,
                              PropertyKey.label,
                              proposals[funcID]);
                      } else {
                          tab.setEnabled(false);
                      }
                   }
               }
          }
        } else {
            ComponentNode tab =
                    dialog.findByKey("M2Risk00");
                if (tab != null) {
                    if (!isNew) {
                        tab.setChildAttribute("DtRiscC00",
                            PropertyKey.background,
                            (String) null);
                    }
                    // Activate only those functions, on which the
                    // user wants to make risk analyses:
                    HashMap hash = new HashMap();
                    // Otherwise each risk code is mapped to whether the user may analyse it, and
                    // the map is stored in the dialog.
                    for (int fkt = 0; fkt < RiscActivity.getCodeCount();
                                           fkt++) {
                        String key = RiscActivity.getCodeName(fkt);
                        hash.put(
                            String.valueOf(Activity.codeAt(fkt)),
                            permissions.isSet(key) ? Boolean.TRUE :
                            Boolean.FALSE);
                    }
                    dialog.setAttributeByKey(ContextKeys.RISK_FLAGS, hash);
                    if (!didMaster) {
                        try {
                            ActivityDialogController.fillSelectedItems(tab,
                                hash, false, false, settings);
                        } catch (ServiceException binaryexception1) {
                            XmlDialogs.showError(this.host.getProject(), "DtError05",
                                StringUtils.joinWithBr(binaryexception1.messages));
                        }
                    }
                    ActivityDialogController.applyFieldStates(tab, false, false);
                }
            }
        // Marks the dialog populated so later calls skip the one-time work.
        dialog.setAttributeByKey(ContextKeys.INITIALIZED, Boolean.TRUE);
    }

    /**
     * Fills the detail dialog and adds a panel for every participant that has references.
     */
    private void buildActivityPanels(ComponentNode dialog,
                                     boolean isChanged, int line) {
        if (dialog == null) {
            return;
        }
        Process dStrukLogFile = this.activityModel;
        // The dialog learns the process id before its sections are populated.
        dialog.setAttributeByKey(ContextKeys.PROCESS_KEY, dStrukLogFile.id);
        populateDialog(dialog, isChanged);
        Session2 settings = super.getSession();
        // Compact mode makes the dialog read-only and removes its edit buttons; plain read-only
        // keeps only OK.
        if (!this.editable) {
            if (this.compactMode) {
                dialog.setAttributeByKey(ContextKeys.READ_ONLY, Boolean.TRUE);
                ComponentNode assputPanel =
                    dialog.findByKey("_A300");
                if (assputPanel != null) {
                    assputPanel.setActiveRecursive(false);
                }
                ComponentNode inputPanel =
                    dialog.findByKey("_A400");
                if (inputPanel != null) {
                    inputPanel.setActiveRecursive(false);
                }
                dialog.removeChild("_Add00");
                dialog.removeChild("MpCopy00");
                dialog.removeChild("DbDelet00");
            } else {
                dialog.setButtonsText("kern/resources/butOk.xml");
                dialog.removeChild("_AI002");
            }
        }
        // Responsibilities:
        ComponentNode response_tab = dialog.findByKey(
            "_A100");
        if (response_tab != null) {
            // A changed dialog rebuilds its responsibility panels from scratch.
            if (isChanged) {
                response_tab.clearChildren();
            }
            // Real data:
            Activity skt = this.activityModel.getPart(saver.countSteps(super.getTable(), line));
            if (skt == null) {
                // A row without activity uses an empty placeholder activity, which has no
                // references.
                skt = new Activity(-1, "", 0);
            }
            int fkt_count = this.activityModel.participantCount();
            int ref_count = FormFiller.REFERENCE_TYPES.length;
            // Without the containsUser match the last two reference types are left out.
            if (!settings.containsUser("2.6.0")) {
                ref_count -= 2;
            }
            for (int fkt = 0; fkt < fkt_count; fkt++) {
                DiagramItem position = this.activityModel.participants[
                    fkt];
                ActivityParticipant dFImFi = skt.findOrAddParticipant(position, false);
                // Example: the responsible lane with two references gives three buttons; a lane
                // with none gets no panel.
                int buttonCount = (fkt == this.activityModel.indexOfResponsible()) ? 1 : 0;
                if (dFImFi != null) {
                    for (int ref_count_index = 0; ref_count_index < ref_count;
                         ref_count_index++) {
                        buttonCount += dFImFi.getData(ref_count_index + 1) == null ? 0 : 1;
                    }
                }
                // One panel per participant with references:
                if (buttonCount != 0) {
                    ComponentNode current_panel =
                        XmlDialogs.loadFromPath("kern/process/resources/comPanel.xml");
                        if (super.isNewLayout()) {
                            current_panel.setAttribute(PropertyKey.background,
                                "E0E0E0");
                        }
                    String head = Integer.toString(fkt + 1) + " " +
                        StringUtils.formatName(position.name);
                    current_panel.setKey(head);
                    current_panel.setAttributeByKey(ContextKeys.ICON,
                                                    AbstractFactory.getInstance().createIcon(position.type));
                    // Add the new panel:
                    response_tab.insertChild(current_panel, -1);
                    // Real data:
                    if (dFImFi != null) {
                        for (int ref_count_index = 0;
                                             ref_count_index < ref_count;
                                             ref_count_index++) {
                            String legend = dFImFi.getData
                                (ref_count_index + 1);
                            if (legend != null) {
                                addFunctionButton(current_panel,
                                    FormFiller.REFERENCE_TYPES[
                                    ref_count_index], buttonCount);
                            }
                        }
                    }
                    // Add responsibilities:
                    if (fkt == this.activityModel.indexOfResponsible()) {
                        addFunctionButton(current_panel,
                                          "DlRespo02", buttonCount);
                    }
                }
            }
            if (isChanged) {
                response_tab.show2();
            }
        }
        // M2Risk00
        if (super.getDisplayOptions().allowsOldDims(
            settings)) {
            // Disable the proposal combo boxes:
            if (!this.editable) {
                if (this.compactMode) {
                    ComponentNode ims =
                            dialog.findByKey("DlBewer00");
                        if (ims != null) {
                            ims.setActiveRecursive(false);
                        }
                }
            }
        }
        // Read-only without compact mode: the toolbar goes and the controls of the tab group are
        // disabled.
        if (!this.editable && !this.compactMode) {
            dialog.removeChild("_toolbar");
            disableControls(dialog.findByKey("_A009"));
            dialog.setChildState("_AI100", true);
        } else if (!settings.containsUser("2.6.0")) {
            dialog.removeChild("_toolbar");
            return;
        }
    }

    /**
     * Adds a function panel for the given reference type to the parent panel.
     */
    private void addFunctionButton(ComponentNode parent_panel,
                                   String reference_type, int buttonCount) {
        ComponentNode request_panel = XmlDialogs.loadFromPath(
            FUNCTION_DIALOG_PATH);
        // The function dialog is reused as a panel without its own buttons.
        request_panel.removeChild("buttons");
        if (super.isNewLayout()) {
            request_panel.setAttributeAll(PropertyKey.font, "Arial;0;12");
        }
        ComponentNode buttons =
            request_panel.findByKey("_F005");
        if (buttons != null) {
            buttons.setKey(reference_type);
            // More than four buttons are laid out in three columns.
            if (buttonCount > 4) {
                buttons.setAttribute(PropertyKey.gridLayoutCols, "3");
            }
            buttons.setActiveRecursive(this.editable && !this.compactMode);
            buttons.setFlag(PropertyKey.sameWidth, true);
            buttons = request_panel.findByKey("_F002");
        }
        if (buttons != null) {
            // Without split cells the DlAddFi04 label is shown as DlCycle01.
            buttons.setAttribute(PropertyKey.label,
                                 !super.getTable().splitCells &&
                                 "DlAddFi04".equals(reference_type) ?
                                 "DlCycle01" : reference_type);
            buttons.setAttribute(PropertyKey.actionCommand,
                                 reference_type);
        }
        if ((buttons = request_panel.findByKey(
            "_F004")) != null) {
            // The editor key gets the reference type plus "_1", so several panels in one dialog
            // stay distinct.
            buttons.setKey(reference_type + "_1");
            buttons.setAttribute(PropertyKey.toolTipKey,
                                 reference_type);
        }
        parent_panel.insertChild(request_panel, -1);
    }

    /**
     * Disables the given component as well as all subcomponents.
     *
     * @param panel
     *            the <code>ComponentAttributes</code> which should be disabled.
     */
    private void disableControls(ComponentNode panel) {
        if (panel == null) {
            return;
        }
        // Text panes stay active but become read-only; trees and tabbed and split panes stay as
        // they are.
        if ("TextPane".equals(panel.getClassName())) {
            panel.setFlag(PropertyKey.editable, false);
        } else if (!"Tree".equals(panel.getClassName()) &&
            !"TabbedPane".equals(panel.getClassName())
            &&
            !"SplitPane".equals(panel.getClassName())) {
            panel.setActiveRecursive(false);
        }
        // Every child is visited, including those of containers left active.
        for (int i = 0; i < panel.childCount(); i++) {
            ComponentNode haustier = panel.getChild(i);
            disableControls(haustier);
        }
    }

    /**
     * Edits the reference of the given kind of a participant and stores the result.
     *
     * @return whether the edit was accepted
     */
    private boolean runConnectionEditor(int asso,
            ImageShape shape, TranslationSet translation, int row, int col,
            boolean direct) {
        ComponentNode ddialog = XmlDialogs.loadFromPath(FUNCTION_DIALOG_PATH);
        int shape_line = saver.countSteps(super.getTable(), row);
        Activity fkt = this.activityModel.getPart(shape_line);
        DiagramItem position = this.activityModel.participants[col -
            super.getTable().table.getFixedColumns() - 1];
        // true adds a participant cell for the lane when the activity has none yet.
        ActivityParticipant dFImFi = fkt.findOrAddParticipant(position, true);
        ComponentNode diaFunctions =
            ddialog.findByKey("_F005");
        ComponentNode func_references =
            ddialog.findByKey("_F004");
        String title = null;
        String ref = null;
        TranslationSet translationclone = null;
        // The kind selects the field: 1 responsible, 3 assistance with title M3Conne07, 4
        // information with title M3Conne06.
        switch (asso) {
            case 1:
                 ref = dFImFi.responsible;
                 translationclone = dFImFi.responsibleBinaryData;
                break;
            case 3:
                title = "M3Conne07";
                ref = dFImFi.assistance;
                translationclone = dFImFi.assistanceBinaryData;
                break;
            case 4:
                title = "M3Conne06";
                ref = dFImFi.information;
                translationclone = dFImFi.informationBinaryData;
                break;
        }
        // Without translations on the field the caller's set is used.
        if (translationclone == null) {
            translationclone = translation;
        }
        if (title != null) {
            ddialog.setChildAttribute("_F002", PropertyKey.label,
                                      title);
        }
        diaFunctions.setStringValue(ref);
        SelectionUpdater.applySelection(
                                     func_references, translationclone, ref,
                                     super.getSession().getLanguage2(), super.getSession());
        if (!this.editable) {
            if (this.compactMode) {
                ddialog.setAttributeByKey(ContextKeys.READ_ONLY, Boolean.TRUE);
            } else {
                diaFunctions.setActiveRecursive(false);
                ddialog.setButtonsText("kern/resources/butOk.xml");
            }
        }
        // The dialog is shown when direct is true or auto-accept is off; otherwise the current
        // value is taken as accepted.
        boolean ok = direct || !super.getDisplayOptions().autoAccept ?
                     (ddialog.handleEvent(this.host.getProject(),
                                                          null) == 1) : true;
        if (ok) {
            ref = StringUtils.toStringOrEmpty((Object) SelectionUpdater.renameEntry(
                func_references, translationclone, StringUtils.toStringOrEmpty(diaFunctions.getValue())));
            if (shape != null) {
                // The shape's caption shows the stored text.
                shape.caption = StringUtils.toDisplayText(ref);
            }
            if (asso == 1) {
                dFImFi.setResponsible(ref);
                dFImFi.setResponsibleBinaryData(translationclone);
            } else if (asso == 3) {
                dFImFi.setAssistance(ref);
                dFImFi.setAssistanceBinaryData(translationclone);
            } else if (asso == 4) {
                dFImFi.setInformation(ref);
                dFImFi.setInformationBinaryData(translationclone);
            }
            // The text rows of the activity's row are rewritten after any accepted edit.
            this.saver.layoutTextRows(getTable(), this.activityModel,
                this.activityModel.getActivityRow(shape_line));
            fkt.setChanged(true);
        }
        ddialog.destroy();
        return ok;
    }

    /**
     * Rewrites the process and keeps the view at its horizontal position.
     */
    private void relocateShape() {
        // Rewrites the activity names and scrolls so the view keeps its place.
        if (this.saver != null) {
            int column = super.getTable().getScrollColumn();
            int row = super.getTable().getScrollRow();
            int area = super.getTable().getArea();
            super.getTable().autoRefresh = false;
            this.saver.writeActivityNames(this.getTable(), this.activityModel);

            super.getTable().refresh();
            super.getTable().autoRefresh = true;
            // The column grows by the change in area. Example: an area 2 larger scrolls 2 columns
            // further.
            super.getTable().scrollTo(column + (super.getTable().getArea() -
                                             area), row);
        }
    }

  private boolean confirmArrowEdit(ArrowConnector arrow, TranslationSet translations, boolean showDialog,
                                   boolean updateModel)
    {
    boolean confirmed = true;
    int[] coords = super.getTable().getLinkCells(arrow);

    int index;
    // Arrows outside activity rows are neither edited nor relabeled; the result stays true.
    if ((index = saver.countSteps(super.getTable(), coords[0])) > -1)
      {
      if (showDialog)
        {
        ComponentNode arrowDialog = XmlDialogs.loadFromPath("kern/process/resources/diaFunctionArrow.xml");

        // Choose the buttons and layout of the dialog by the editor mode
        if (this.editable)
          {
          if (updateModel)
            {
            arrowDialog.setButtonsText("kern/resources/butOkCancelApply.xml");
            }
          }
        else
          {
          if (this.compactMode)
            {
            arrowDialog.setParameter(ParamKey.COMPACT, Boolean.TRUE);
            }
          else
            {
            arrowDialog.setStretchable(false);
            arrowDialog.setChildState("MpCColo00", false);
            arrowDialog.setButtonsText("kern/resources/butOk.xml");
            }
          }

        // Display the arrow edit dialog
        ObjectStyleSync settings = new ObjectStyleSync(this.activityModel, this.getTable(), this.saver, super.getSession(),
                                                   arrow, translations);
        // detach fills the dialog from the arrow; attach stores it after confirmation.
        settings.detach(arrowDialog);
        if (super.getTable().controller.textEditor != null) super.getTable().controller.textEditor.reset();

        // Save changes if confirmed
        confirmed = arrowDialog.handleEvent(host.getProject(),
                                           ((updateModel && this.editable) ? settings : null)) == 1;
        if (confirmed)
          {
          settings.attach(arrowDialog);
          }

        // Release the references held by the settings
        settings.grid = null;
        settings.model = null;
        settings.resolver = null;
        settings.session = null;
        settings.style = null;
        settings.defaultKey = null;
        arrowDialog.destroy();
        }

      // Update the arrow's label from the participants at its ends
      Activity activity = this.activityModel.getPart(index);
      ActivityParticipant origin = activity.findOrAddParticipant(this.activityModel.participants[coords[1] - super.getTable()
          .table.getFixedRows()-1], true);
      ActivityParticipant dest = activity.findOrAddParticipant(this.activityModel.participants[coords[3] - super.getTable()
          .table.getFixedRows()-1], true);
      // The arrow caption joins the execution of its start lane and the customer of its end lane.
      arrow.caption = this.saver.appendFunctionText(null, origin.execution, dest.customer);

      // Update the labels of the other arrows leaving the same column
      int arrowCount;
      // An arrow inside one lane has no sibling arrows to relabel.
      ArrowConnector[] duplicateArrows
          = ((coords[1] == coords[3]) ? null : super.getTable().table.getLinksFor(coords[0], true));
      arrowCount = ((duplicateArrows == null) ? 0 : duplicateArrows.length);
      for (int x = 0; x < arrowCount; x++)
        {
        ArrowConnector dupArrow;
        if (((dupArrow = duplicateArrows[x]) != null) && (dupArrow != arrow))
          {
          coords = super.getTable().getLinkCells(dupArrow);
          ActivityParticipant source = activity.findOrAddParticipant(this.activityModel.participants[coords[1] - super.getTable()
              .table.getFixedRows()-1], false);
          ActivityParticipant sink = activity.findOrAddParticipant(this.activityModel.participants[coords[3] - super.getTable()
              .table.getFixedRows()-1], false);

          // Avoid dangling references
          if ((source != null) && (sink != null))
            {
            dupArrow.caption = this.saver.appendFunctionText(null, source.execution, sink.customer);
            }
          }
        }

      // Pass the change to the writer only if confirmed
      if (confirmed)
        {
        // The text rows are rewritten only after a confirmed edit.
        this.saver.layoutTextRows(this.getTable(), this.activityModel, this.activityModel.activityKey(index));
        }
      }
    return confirmed;
    }

  private void commitChanges()
    {
    DocumentTabs tab;
    // Without a table nothing is saved.
    if ((tab = getTable()) != null)
      {
      // Request the lock first when editable, then save the document
      LockRequest request = (this.editable ? super.getSession().getSession() : null);
      try
        {
        if (request != null)
          {
          // In edit mode the lock for document kind 65 is acquired before saving; a refused lock
          // shows an error and skips the save.
          request.acquire(65, this.processInfo.id, this.processInfo);
          }
        super.setLock(request); saveDocument();
        }
      catch (ServiceException e)
        {
        XmlDialogs.showError(host.getProject(), "DtError09", StringUtils.joinWithBr(e.messages));
        }
      }
    }

  private void setArrowText(ImageShape arrow, int event, String eventName,
                                     TranslationSet translations)
    {
    int imageRow;
    // The row of the shape gives the activity, its column the lane.
    Activity calledFunction = this.activityModel.getPart((imageRow = saver.countSteps(super.getTable(), super.getTable().getShapeColumn(arrow))));
    int column = super.getTable().getShapeRow(arrow) - super.getTable().table.getFixedRows() - 1;
    ActivityParticipant eventTracker = calledFunction.findOrAddParticipant(this.activityModel.participants[column], true);
    // The kind selects the field: 1 responsible, 3 assistance, 4 information; translations replace
    // the field's set only when given.
    if (event == 1)
      {
      eventTracker.setResponsible(eventName);
      if (translations != null)
        {
        eventTracker.setResponsibleBinaryData(translations);
        }
      }
    else if (event == 3)
      {
      eventTracker.setAssistance(eventName);
      if (translations != null)
        {
        eventTracker.setAssistanceBinaryData(translations);
        }
      }
    else if (event == 4)
      {
      eventTracker.setInformation(eventName);
      if (translations != null)
        {
        eventTracker.setInformationBinaryData(translations);
        }
      }

    // The caption shows the label form of the text, which shapeUndone restores afterwards.
    arrow.caption = StringUtils.toLabel(eventName);
    this.saver.layoutTextRows(this.getTable(), this.activityModel, this.activityModel.activityKey(imageRow));
    }

  private void createArrowAt(int location, int startPad, int mode)
    {
    if ((location > super.getTable().table.getFixedColumns()) && (saver.countSteps(super.getTable(), location) != -1))
      {
      int function = saver.countSteps(super.getTable(), location);
      Activity calledFunction = this.activityModel.getPart(function);
      TextCell textBox;
      boolean userOk;
      // Without a shape in column 1 of the row the arrow type is set and an item shape drawn.
      if (((textBox = super.getTable().findCell(location, 1)) == null) ||
          (textBox.getChildCount() == 0))
        {
        // Without a shape in the first row of the column, only draw the arrow
        calledFunction.setArrowType(mode);
        this.saver.createItemShape(this.getTable(), location, (byte) startPad, calledFunction);
        }
      else
        {
        ImageShape diamond = textBox.getChild(0);

        // Ask before adding to a shape that already has relationships
        Relationship[] arrows;
        int arrowCount;
        // A shape that already has relationships needs confirmation: 2 adds the arrow, 3 first
        // removes all relationships, anything else cancels.
        if (!(userOk = (arrowCount = (((arrows = getTable().table.getCouplingsOf((StyledComponent)diamond)) == null) ? 0 : arrows.length)) == 0))
          {
          switch (XmlDialogs.askYesNoCancel(host.getProject(), "DtOldCo00", Resources.getString("DlRuleF00"), true))
            {
            case 2:
              userOk = true;
              break;

            case 3:
              userOk = true;

              // Remove the existing relationships first
              for (int x = 0; x < arrowCount; x++)
                {
                // Only the last removal passes true.
                super.removeRelation(arrows[x], (x == arrowCount - 1));
                }
              break;
            }
          }

        // If confirmed, add the arrow and restyle the shape
        if (userOk)
          {
          calledFunction.setArrowType(mode);
          super.drawActivity(location, calledFunction, null, startPad);

          // Shapes with symbol 18 are scaled larger than the others
          diamond.caption = calledFunction.getText();
          byte stateSymbol;
          diamond.setStyle((stateSymbol = this.saver.resolveTextColor(calledFunction)));
          double imageScale = (stateSymbol == 18 ? 0.75 : 0.5);
          diamond.setScaleX(imageScale);
          diamond.setScaleY(imageScale);
          super.getTable().refresh();
          }
        }
      }
    }

  /**
   * Checks the start and end of an arrow and shows an error message if they
   * are invalid. Returns whether they are valid.
   */
  private boolean validateArrow(int fromCell, int topRow, int toCell, int bottomRow,
                                ArrowConnector moveArrow)
    {
    String errorMsg;

    // An arrow must stay in one row; otherwise DlErrAr06 is shown.
    if (fromCell == toCell)
      {
      // The checks below reject header rows, header columns, trailing columns and a cell pair
      // already used by another arrow.
      if (fromCell <= super.getTable().table.getFixedRows())
        {
        errorMsg = Resources.getString("DlErrAr00");
        }
      else if (toCell <= super.getTable().table.getFixedRows())
        {
        errorMsg = Resources.getString("DlErrAr01");
        }
      else if (topRow <= super.getTable().table.getFixedColumns())
        {
        errorMsg = Resources.getString("DlErrAr02");
        }
      else if (bottomRow <= super.getTable().table.getFixedColumns())
        {
        errorMsg = Resources.getString("DlErrAr03");
        }
      else if (topRow >= super.getTable().getColumnCount() - 4)
        {
        errorMsg = Resources.getString("DlErrAr08");
        }
      else if (bottomRow >= super.getTable().getColumnCount() - 4)
        {
        errorMsg = Resources.getString("DlErrAr09");
        }
      else if (super.getTable().hasLinks(fromCell, toCell, topRow, bottomRow) && super.getTable().arrowAt(fromCell, toCell, topRow, bottomRow) != moveArrow)
        {
        errorMsg = Resources.getString("DlErrAr07");
        }
      else if (saver.countSteps(super.getTable(), fromCell) != -1)
        {
        // Compare the rows with those of the other arrows leaving this column
        ArrowConnector arrow = null;
        boolean invert = false;
        boolean column = true;
        boolean subcolumn = true;
        int[] positioning;
        ArrowConnector[] arrows;
        int lastEntry = ((arrows = super.getTable().table.getLinksFor(fromCell, true)) == null) ? 0 : arrows.length;
        // Each other arrow of the row must share the start or the end column; one sharing neither
        // rejects the arrow.
        for (int x = 0; x < lastEntry; x++)
          {
          if (((arrow = arrows[x]) != null) && (arrow != moveArrow))
            {
            positioning = super.getTable().getLinkCells(arrow);
            column &= (topRow == positioning[1]);
            subcolumn &= (bottomRow == positioning[3]);
            if (((topRow != bottomRow) ||
                 (positioning[1] != positioning[3])) &&
                (topRow != positioning[1]) && (bottomRow != positioning[3]))
              {
              invert = true;
              break;
              }
            }
          }
        if (!invert && (arrow != null) && (moveArrow != null) && (arrow != moveArrow))
          {
          positioning = super.getTable().getLinkCells(arrow);
          invert = !((column && (topRow == positioning[1])) ||
                     (subcolumn && (bottomRow == positioning[3])) ||
                     (topRow == bottomRow));
          }
        // Example: beside an arrow from column 4 to 6, one from 4 to 7 is accepted (same start)
        // and one from 5 to 7 rejected.
        if (invert || (!column && !subcolumn))
          {
          errorMsg = (Resources.getString("DlArrow00") + Resources.getString("DlArrow01"));
          }
        else
          {
          errorMsg = null;
          }
        }
      else
        {
        errorMsg = Resources.getString("DlErrAr10");
        }
      }
    else
      {
      errorMsg = Resources.getString("DlErrAr06");
      }

    // Alert the user if an (error) message exists
    boolean valid = (errorMsg == null);
    if (!valid)
      {
      XmlDialogs.showError(host.getProject(), "DtError00", errorMsg);
      }
    return valid;
    }

  public final void moveArrowEnds(Dimension2 cellData)
    {
    // Do nothing if no end of the arrow has moved
    if ((cellData.x1 != cellData.x) || (cellData.y1 != cellData.y) ||
        (cellData.x2 != cellData.offsetX) || (cellData.y2 != cellData.offsetY))
      {
      // Move the arrow if its new ends are valid
      if (this.validateArrow(cellData.x, cellData.y, cellData.offsetX, cellData.offsetY,
                             (ArrowConnector)cellData.target))
        {
        // The arrow moves first; if the confirmation below is refused it is moved back.
        super.getTable().moveArrow(cellData.x1, cellData.x1, cellData.y1,
                               cellData.y2, cellData.x, cellData.x,
                               cellData.y, cellData.offsetY, "", 0);

        // Activities of the old and the new column
        int previousRow = saver.countSteps(super.getTable(), cellData.x1);
        Activity callingFn = this.activityModel.getPart(previousRow);
        int newRow = saver.countSteps(super.getTable(), cellData.x);
        Activity calledFn = this.activityModel.getPart(newRow);

        // Carry the events over to the participants at the new ends
        ActivityParticipant origSource = null;
        ActivityParticipant newSource = null;
        ActivityParticipant origSink = null;
        ActivityParticipant newSink = null;
        String originIndex = null;
        String destIndex = null;
        // A changed start gives the new start lane the old execution, keeping its former value for
        // a rollback.
        if ((cellData.x1 != cellData.x) || (cellData.y1 != cellData.y))
          {
          origSource = callingFn.findOrAddParticipant(this.activityModel.participants[cellData.y1 - super.getTable()
              .table.getFixedRows()-1], false);
          newSource = calledFn.findOrAddParticipant(this.activityModel.participants[cellData.y - super.getTable()
              .table.getFixedRows()-1], true);
          originIndex = newSource.execution;
          newSource.setExecution(origSource.execution);
          }
        // A changed end gives the new end lane the old customer, likewise.
        if ((cellData.x1 != cellData.x) || (cellData.y2 != cellData.offsetY))
          {
          origSink = callingFn.findOrAddParticipant(this.activityModel.participants[cellData.y2 - super.getTable()
              .table.getFixedRows()-1], false);
          newSink = calledFn.findOrAddParticipant(this.activityModel.participants[cellData.offsetY - super.getTable()
              .table.getFixedRows()-1], true);
          destIndex = newSink.customer;
          newSink.setCustomer(origSink.customer);
          }

        // Let the user confirm the moved arrow
        if (!this.confirmArrowEdit(super.getTable()
            .arrowAt(cellData.x, cellData.x, cellData.y, cellData.offsetY), null,
            !super.settings().silent, true))
          {
          // A refused edit moves the arrow back and restores both lane values.
          super.getTable()
              .moveArrow(cellData.x, cellData.x, cellData.y, cellData.offsetY,
              cellData.x1, cellData.x1, cellData.y1, cellData.y2, "", 0);

          // Reset event tracker object to the way it originally was
          if (newSource != null)
            {
            newSource.setExecution(originIndex);
            }
          if (newSink != null)
            {
            newSink.setCustomer(destIndex);
            }
          }
        else
          {
          // Clear the old participants' events unless another arrow still uses them
          if ((origSource != null) && !super.getTable()
              .hasLinks(cellData.x1, -1, cellData.y1, -1))
            {
            origSource.setExecution((String)null);
            }
          if ((origSink != null) && !super.getTable()
              .hasLinks(cellData.x1, -1, cellData.y2, -1))
            {
            origSink.setCustomer((String)null);
            }
          this.saver.layoutTextRows(this.getTable(), this.activityModel, this.activityModel.activityKey(previousRow));
          }

        // Set the anchors of the arrow now at the new position by its direction
        ArrowConnector rev = super.getTable()
            .arrowAt(cellData.x, cellData.x, cellData.y, cellData.offsetY);
        int[] coords;
        if ((coords = super.getTable().getLinkCells(rev)) != null)
          {
          // Arrow within a single row
          if (coords[1] == coords[3])
            {
            rev.setStartOffsetY((byte) 25);
            rev.setEndOffsetY((byte) 75);
            rev.setStartOffsetX((byte) 50);
            rev.setEndOffsetX((byte) 50);
            }
          else if (coords[1] < coords[3])
            {
            rev.setStartOffsetX((byte) 75);
            rev.setEndOffsetX((byte) 25);
            }
          else
            {
            rev.setStartOffsetX((byte) 25);
            rev.setEndOffsetX((byte) 75);
            }
          }

        // Tidy both affected columns
        ProcessDocumentWriter.spreadIntervals(super.getTable(), cellData.x1);
        ProcessDocumentWriter.spreadIntervals(super.getTable(), cellData.x);
        super.setModified(true);
        }
      }
    }

  public final void clearDirty(Dimension2 cellData)
    {
    super.clearDirty(cellData);
    // The selection is no longer dirty and the menus follow the new state.
    super.getTable().selection.dirty = false;
    updateMenus();
    }

  /**
   * Opens the edit dialog for the arrow of the event
   */
  public final void editArrow(Dimension2 cellData)
    {
    // Opens the arrow dialog with model updates.
    this.confirmArrowEdit((ArrowConnector)cellData.target, null, true, true);
    }

  /**
   * A click on a link opens it. The captions of the shapes and arrows of the chart are their
   * texts, no links: a click on them only selects them.
   */
  public final void setLastLocation(TableObject object, String name, boolean shiftDown)
    {
    // Clicks on shapes and arrows only select them; only a click on no object goes to the base
    // class.
    if (object == null)
      {
      super.setLastLocation(object, name, shiftDown);
      }
    }

  public final void handleClick(Dimension2 cellData)
    {
    int command = ((cellData == null) ? -1 : cellData.level);
    switch (command)
      {
      case 32:
      case 39:
      case 44:
      case 45:
      case 52:
      case 62:
      case 63:
      case 64:
      case 65:
      case 70:
      case 79:
      case 80:
        {
        // Palette clicks are handled only in the active window.
        if (this == host.getContext())
          {
          // Convert the command's event; the point is shifted by half a cell
          MouseEvent fakeEvent = super.translateEvent(cellData.mouseEvent, null);
          super.setTableCursor(null);
          // A negative x means the point lies outside the table.
          if (fakeEvent.getX() >= 0)
            {
            if ((command == 32) || (command == 39) ||
                (command == 44) || (command == 45) ||
                ((command > 61) && (command < 66)))
              {
              // The point is moved by half the cursor size, so hit tests use the cursor's center.
              fakeEvent.translatePoint((int)(bestCursorSize.getWidth() / 2.0), (int)(bestCursorSize.getHeight() / 2.0));

              // Draw an arrow from the single selected column to the clicked row
              int topRow = super.getTable().rowAt(fakeEvent.getX(), fakeEvent.getY());
              int column = super.getTable().getSelectedColumn();
              // An arrow is drawn only from a single selected lane column; 44 and 64 pass 1, 45
              // and 65 pass 2, 32 and 62 pass 3, the rest 0.
              if ((super.getTable().selectionCount() == 1) && (column > super.getTable().table.getFixedColumns()))
                {
                int startPad;
                switch (command)
                  {
                  case 44:
                  case 64:
                    {
                    startPad = 1;
                    break;
                    }
                  case 45:
                  case 65:
                    {
                    startPad = 2;
                    break;
                    }
                  case 32:
                  case 62:
                    {
                    startPad = 3;
                    break;
                    }
                  default:
                    {
                    startPad = 0;
                    }
                  }
                this.createArrowAt(column, topRow, startPad);
                }
              }
            else if ((command == 52) || (command == 70))
              {
              fakeEvent.translatePoint((int)(bestCursorSize.getWidth() / 2.0), (int)(bestCursorSize.getHeight() / 2.0));
              // End symbols (52, 70) open the connection editor of the shape under the cursor.
              ImageShape shape = this.getTable().shapeAt(fakeEvent.getX(), fakeEvent.getY(), null, false);
              this.isDropAllowed(shape, true);
              }
            else if ((command == 79) || (command == 80))
              {
              fakeEvent.translatePoint((int)(bestCursorSize.getWidth() / 2.0), (int)(bestCursorSize.getHeight() / 2.0));
              // Codes 79 and 80 check the shape under the cursor without placing it.
              ImageShape ctrlPoint = this.getTable().shapeAt(fakeEvent.getX(), fakeEvent.getY(), null, false);
              this.isDropAllowed(ctrlPoint, false);
              }
            }
          }
        break;
        }
      default:
        {
        super.handleClick(cellData);
        }
      }
    }

  /**
   * Shows the form of the function in the selected column
   */
  public final void updateSelection(Dimension2 cellData)
    {
    super.updateSelection(cellData);
    int column = super.getTable().getSelectedColumn();
    // The activity index is looked up from the selected column.
    int previousFunctionRow = saver.countSteps(super.getTable(), column);

    if (cachedDocument != null)
      {
      // Reload the form only if it shows another function
      if (previousFunctionRow != StringUtils.toInt(
          cachedDocument.getParameter(ParamKey.FUNCTION_ID), -2))
        {
        cachedDocument.setParameter(ParamKey.FUNCTION_ID, ExceptionFactory.getInstance().box(previousFunctionRow));
        this.buildActivityPanels(cachedDocument, true, column);
        this.dialogHelper.reset(cachedDocument);
        cachedDocument.show2();
        }
      else
        {
        // The same activity only refills the form.
        this.dialogHelper.fill(this.activityModel.getPart(previousFunctionRow), cachedDocument);
        }
      }
    }

  protected final void resetEditState()
    {
    // New documents (negative id) only drop the lock; others reset through the base class.
    if ((this.processInfo != null) && this.processInfo.id < 0)
      {
      super.setLock((LockRequest) null);
      }
    else
      {
      super.resetEditState();
      }
    }

  /**
   * Places the event of the shape at its cell; returns whether it was placed
   */
  protected final boolean isDropAllowed(ImageShape cell, boolean executeDrop)
    {
    int row = super.getTable().getShapeRow(cell);
    int col = super.getTable().getShapeColumn(cell);

    // Header cells are refused; otherwise the editor runs directly with the kind stored on the
    // shape.
    return ((row > super.getTable().table.getFixedRows()) &&
            (col > super.getTable().table.getFixedColumns()) &&
            runConnectionEditor(StringUtils.toInt(cell.userData), cell, null, col, row, true));
    }

  /**
   * Move the specified arrow from the old origin to the new origin, if valid
   */
  protected final void dragArrow(ImageShape arrow, int cellCol, int cellRow)
    {
    int row;

    // Accept only rows between the header and the last four rows, and columns after the header columns
    if (((row = super.getTable().getShapeRow(arrow)) > 1) &&
        (cellRow > super.getTable().table.getFixedRows()) &&
        (cellRow < super.getTable().getRowCount() - 4) &&
        (cellCol > super.getTable().table.getFixedColumns()))
      {
      int event;
      // A shape without a positive kind in its text is not moved.
      if ((event = StringUtils.parseInt(arrow.text)) > 0)
        {
        // Move the event text from the old participant to the new one
        int column = super.getTable().getShapeColumn(arrow);
        int function = saver.countSteps(super.getTable(), column);
        Activity callingFn = this.activityModel.getPart(function);
        ActivityParticipant origin = callingFn.findOrAddParticipant(this.activityModel.participants[row-super.getTable().table.getFixedRows()-1], false);
        // The field value of the old lane is kept, the old shape deleted and the value written to
        // the new lane.
        String activeEvent = origin.getData(event);
        this.deleteShape(arrow);

        ImageShape newArrow;
        Activity calledFn = this.activityModel.getPart(saver.countSteps(super.getTable(), cellCol));
        ActivityParticipant dest = calledFn.findOrAddParticipant(this.activityModel.participants[cellRow-super.getTable().table.getFixedRows()-1], true);
        String previousEvent = dest.getData(event);
        dest.setData(event, activeEvent);
        // If the new shape cannot be added, the new lane gets back its old value and the shape is
        // recreated at its old place.
        if ((newArrow = this.addShape(cellCol, cellRow, event, false, null, super.getSession().getConnection())) == null)
          {
          // Restore the arrow at its old place
          dest.setData(event, previousEvent);
          this.addShape(column, row, event, true, null, super.getSession().getConnection());
          origin.setData(event, activeEvent);
          return;
          }
        this.saver.layoutTextRows(this.getTable(), this.activityModel, this.activityModel.activityKey(function));
        }
      // A valid target returns without redrawing; the other cases only redraw the table.
      return;
      }

    // Otherwise redraw the grid unchanged
    super.getTable().refresh();
    }

  /**
   * Stores the field or function text of a cell in the participant of its row
   */
  protected final void updateArrowLabel(int cellCol, int cellRow, boolean isField)
    {
    // Only cells of a lane (a column up to columnCount-4) in an activity row; outside them,
    // function stays -1 and nothing changes.
    int function;
    if ((function = ((cellCol > super.getTable().table.getFixedRows()) &&
                     (cellRow > super.getTable().table.getFixedColumns()) &&
                     (cellRow <= super.getTable().getColumnCount() - 4)) ? saver.countSteps(super.getTable(), cellCol) : -1) > -1)
      {
      Activity callingFn = this.activityModel.getPart(function);
      ActivityParticipant mover = callingFn.findOrAddParticipant(this.activityModel.participants[cellRow-super.getTable().table.getFixedColumns()-1], true);

      if (isField)
        {
        TextCell textLabel = super.getTable().findCell(cellCol, cellRow);
        String newEv = (textLabel == null) ? "" : textLabel.primaryText;
        mover.setValue(newEv);
        // A non-blank text that leaves the value null stores the user name instead.
        if (!StringUtils.isBlank(newEv) && (mover.value == null))
          {
          mover.setValue(super.getSession().getUserName());
          }
        }
      else
        {
        String newFn = super.getTable().functionTextAt(cellCol, cellRow);
        mover.setAdditionalValue(newFn);
        // Same rule for the function text in the right half.
        if (!StringUtils.isBlank(newFn) && (mover.additionalvalue == null))
          {
          mover.setAdditionalValue(super.getSession().getUserName());
          }
        }
      this.activityModel.changed = true;
      }
    }

  /**
   * A lane shape put back by an undo or redo gives its text to the participant's field again, one
   * taken away clears it, as Insert shape and Delete shape do (the shape keeps its text for a redo).
   */
  @Override
  protected final void shapeUndone(ImageShape shape, boolean added)
    {
    // setArrowText overwrites the caption, so the text is kept and restored afterwards.
    String text = shape.caption;
    if (StringUtils.positionOf(shape.userData) > 0)
      this.setArrowText(shape, StringUtils.positionOf(shape.userData), added ? text : null, null);
    shape.caption = text;
    }

  /**
   * An arrow between lanes put back by an undo or redo gives its lanes their ends again, as Create
   * connection does; one taken away clears them, as Delete arrow does. A start or end marker put
   * back gives the process its transition again, as Process start and Process end do; one taken
   * away takes it out, as Delete control does.
   */
  @Override
  protected final void linkUndone(StyledComponent link, boolean added)
    {
    // A removed arrow clears its lane ends through refreshLink; an added one joins them again.
    if (link instanceof ArrowConnector && !added)
      this.refreshLink((ArrowConnector) link);
    else if (link instanceof ArrowConnector)
      {
      final int[] cells = super.getTable().getLinkCells((ArrowConnector) link);
      this.joinLanes(activityModel.getPart(saver.countSteps(super.getTable(), cells[0])), cells[1], cells[3]);
      }
    else if (link instanceof Relationship && !added)
      this.activityModel.removeTransition(this.getRelationItem((Relationship) link));
    else if (link instanceof Relationship)
      {
      final Relationship relation = (Relationship) link;
      final Transition transition = new Transition(-1, this.rowActivity(relation.startElement), this.rowActivity(relation.endElement), relation.fromSide, relation.toSide);
      // A line style of -2 marks the start, -1 the end, as updateMenus reads them.
      transition.setStart(relation.lineStyle == -2);
      transition.setEnd(relation.lineStyle == -1);
      transition.condition = super.getSession().getConnection();
      transition.setDistance(relation.lineLength);
      // A transition is added only when both shapes stand in activity rows.
      if (transition.fromActivity != null && transition.toActivity != null)
        this.activityModel.addTransition(transition);
      }
    }

  /**
   * The transition of the process a relation stands for (a start or end marker: the loop of its
   * shape's activity on the marker's side), null when none.
   */
  @Override
  public final Transition getRelationItem(Relationship relation)
    {
    return this.activityModel.findTransition(this.rowActivity(relation.startElement), this.rowActivity(relation.endElement), relation.fromSide, relation.toSide);
    }

  /** The activity of the row the shape stands in, null for a row of no activity. */
  private Activity rowActivity(StyledComponent shape)
    {
    // Shapes that are not images have no activity.
    return shape instanceof ImageShape ? activityModel.getPart(saver.countSteps(super.getTable(), super.getTable().getShapeColumn((ImageShape) shape))) : null;
    }

  /**
   * The lanes an arrow joins get their ends: the start lane its execution, the end lane its
   * customer (Create connection, and an arrow put back by undo or redo).
   */
  private void joinLanes(Activity activity, int startCol, int endCol)
    {
    final ActivityParticipant inParticipant  = activity.findOrAddParticipant(activityModel.participants[startCol - super.getTable().table.getFixedColumns() - 1], true);

    // An empty string marks the end as used while keeping any text already there.
    if (inParticipant.execution == null)
    {
      inParticipant.setExecution("");
    }

    final ActivityParticipant outParticipant = activity.findOrAddParticipant(activityModel.participants[endCol   - super.getTable().table.getFixedColumns() - 1], true);

    if (outParticipant.customer == null)
    {
      outParticipant.setCustomer("");
    }
    }

  /**
   * A typed cell text goes to the process: the name cell names the activity, a lane cell gives
   * the participant's field (or, in the right half, its function text).
   */
  @Override
  protected final void cellTextEdited(int row, int column, boolean rightHalf)
    {
    if (column == super.getTable().table.getFixedColumns())
      {
      // Name cells without activity are ignored.
      Activity activity = this.activityModel.findPart(saver.countSteps(super.getTable(), row));
      if (activity != null)
        {
        activity.setName(super.getTable().getCellText(row, column));
        this.activityModel.changed = true;
        }
      }
    else
      {
      // The left half is the field, the right half the function text.
      updateArrowLabel(row, column, !rightHalf);
      }
    }

  /***********************************************************************************************
   * Check whether the given key event on an activity row is handled as an edit key.
   *
   * @param evt the input event
   * @return true if the event starts editing the addressed cell
   */
  @Override
  protected final boolean handleKeyEvent(Dimension2 evt)
  {
    boolean isHandled = false;
    final KeyEvent jvmEvent = evt == null ? null : evt.keyEvent;

    if (jvmEvent != null && !jvmEvent.isConsumed())
    {
      // Only table events are considered; evt.x is the row and evt.y the column.
      if (evt.target instanceof TableContext)
      {
        if (evt.x > super.getTable().table.getFixedRows())
        {
          final int columnIndex = evt.y;
          final int nodeIndex   = saver.countSteps(super.getTable(), evt.x);

          // Edit keys work in the name column of an activity row or the row just above one, and,
          // when containsUser matches, in lane cells of activity rows.
          isHandled = columnIndex == super.getTable().table.getFixedColumns() && (nodeIndex > -1 || activityModel.findPart(saver.countSteps(super.getTable(), evt.x + 1)) != null) ||
                      nodeIndex > -1 && super.getSession().containsUser("2.6.0") && columnIndex > super.getTable().table.getFixedColumns() &&
                      columnIndex <= super.getTable().getColumnCount() - 4;

          if (isHandled)
          {
            isHandled = DiagramBase.isEditKey(jvmEvent);
          }
        }
      }
    }

    return isHandled;
  } // handleKeyEvent


  /***********************************************************************************************
   * Show the dialog listing the documents of the active node or of the selected activity.
   *
   * @param multiDoc true to list the documents of the active node
   * @return true if there were documents to show
   */
  private boolean showProcessDocuments(boolean multiDoc)
  {
    int rowIdx = -1;
    final boolean docAvailable;

    if (multiDoc)
    {
      // multiDoc lists the process documents and needs process information; otherwise the selected
      // row needs an activity.
      docAvailable = processInfo != null;
    }
    else
    {
      final int selectedRow = super.getTable().getSelectedRow();

      docAvailable = (rowIdx = selectedRow > super.getTable().table.getFixedRows() ? saver.countSteps(super.getTable(), selectedRow) : -1) > -1;
    }

    if (docAvailable)
    {
      final ComponentNode dlg = XmlDialogs.loadFromPath("kern/process/resources/diaDocuments.xml");
      final List          rsc = new Vector();
      DataBlockLoader     indexCards = null;

      if (multiDoc)
      {
        dlg.setText(PropertyKey.title, "DlProDo00");

        for (int i = 0, n = processInfo.countProcessSteps(); i < n; i++)
        {
          rsc.add(processInfo.processSteps[i]);
        }
      }
      else
      {
        final Activity activity = activityModel.getPart(rowIdx);

        // Only in edit mode does a loader take the dialog's changes; without it the edit buttons
        // are removed.
        if (editable)
        {
          indexCards = new DataBlockLoader();
        }

        for (int docIdx = 0; docIdx < activity.getTransitionCount(); docIdx++)
        {
          rsc.add(activity.getTransition(docIdx));
        }

        dlg.setAttributeByKey(ContextKeys.activityKey, activity);
        dlg.setAttributeByKey(ContextKeys.parentComponent, this);
      }

      dlg.findByKey("_PD010").setValueOrArray(rsc);

      final ComponentNode item = dlg.findByKey("_PD003");

      item.setText(PropertyKey.source, null);
      item.setProperty(PropertyKey.file, null);
      item.setProperty(PropertyKey.target, null);
      item.setProperty(PropertyKey.extension, null);

      if (indexCards == null)
      {
        item.removeChild("_PD100");
        item.removeChild("_PD101");
        item.removeChild("_PD102");
      }

      item.setChildProperty("_PD103", PropertyKey.editable, null);

      if (super.getTable().controller.textEditor != null) super.getTable().controller.textEditor.reset();

      // Changes are applied only when the dialog is confirmed, applied and has a loader.
      if (dlg.handleEvent(host.getProject(), indexCards) == 1 && dlg.isApplied() && indexCards != null)
      {
        indexCards.attach(dlg);
      }

      dlg.destroy();
    }

    return docAvailable;
  } // showProcessDocuments


  /***********************************************************************************************
   * Apply the input for a cell; a document link or an activity name may open the referenced
   * documents or subprocess instead.
   *
   * @param tableIn the edited box
   * @param content the entered text
   * @param odd     3rd parameter
   */
  @Override
  protected final void applyPendingInput(Box tableIn, String content, boolean odd)
  {
    final StyledComponent graphArrow = tableIn == null ? null : tableIn.item;

    // A document shape of a process with documents either opens its only document through the base
    // class or lists them all.
    if (content != null && processInfo != null && processInfo.countProcessSteps() > 0 &&
        graphArrow instanceof ImageShape  &&
        super.getTable().getShapeColumn((ImageShape) graphArrow) == (super.isTableMode() ? 2 : 1))
    {
      if (processInfo.countProcessSteps() == 1 &&
          !StringUtils.isBlank(processInfo.processSteps[0].documentPath))
      {
        super.applyPendingInput(tableIn, content, odd);
      }
      else
      {
        showProcessDocuments(true);
      }
    }
    else if (content != null && graphArrow == null &&
        super.getTable().getSelectedColumn() == super.getTable().table.getFixedColumns())
    {
      final Activity activity = activityModel.getPart(saver.countSteps(super.getTable(), super.getTable().getSelectedRow()));

      // In the name column content is taken as a document number when the activity is missing, has
      // children or has no definition.
      if (activity == null || activity.getChildCount() > 0 || activity.getDefinition() == null)
      {
        host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), Resources.getString("S1SubPr00"));

        try
        {
          final int      version = StringUtils.toInt((Object) content);
          final Document2 doc;

          // The session status decides between a search and a direct lookup of the document.
          if ((super.getSession().getStatusCode(0) & 2) == 0 && super.getSession().getStatusCode(20) == 0)
          {
            final Object loaded = super.getSession().search(version, 0, true, null).data;

            doc = loaded instanceof Document2 ? (Document2) loaded : null;
          }
          else
          {
            doc = super.getSession().findDocument(version, -1);
          }

          if (doc == null)
          {
            host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
            XmlDialogs.showError(host.getProject(), "DtError00", Resources.getString("DlErrPr02"));
          }
          else if (doc.openable)
          {
            // An openable document opens in its own frame, editable only in edit mode and without
            // odd.
            context.showFrame(context.openRecord(doc.id, false, editable && !odd ? 1 : 0, doc, this), true);
          }
          else if (!odd && (super.getSession().getStatusCode(0) & 2) != 0)
          {
            context.showDocument(doc, doc.folder, true);
          }
          else
          {
            host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
            XmlDialogs.showInformation(host.getProject(), "DtInfo00", Resources.getString("DlCreat01"));
          }

          host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
        }
        catch (ServiceException exc)
        {
          host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
          XmlDialogs.showError(host.getProject(), "DtError05", StringUtils.joinWithBr(exc.messages));
        }
      }
      else
      {
        super.applyPendingInput(tableIn, content, odd);
      }
    }
    else
    {
      super.applyPendingInput(tableIn, content, odd);
    }

    // The cursor is reset on every path, including the handlers above.
    host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
  } // applyPendingInput


  /***********************************************************************************************
   * Link the participant cells of an activity row selected by dragging.
   *
   * @param row      the activity row
   * @param startCol the first column
   * @param endRow   the last row
   * @param endCol   the last column
   */
  public final void extendSheetRange(int row, int startCol, int endRow, int endCol)
  {
    if (isDropAllowed(row, startCol, endRow, endCol, null))
    {
      // autoRefresh is restored to its previous value after the arrow is added.
      final boolean clipboardState = super.getTable().autoRefresh;

      super.getTable().autoRefresh = false;

      final int            rowIdx   = saver.countSteps(super.getTable(), row);
      final Activity       activity = activityModel.getPart(rowIdx);
      final ArrowConnector graph    = saver.createArrowLine(super.getTable(), row, startCol, endCol, null, null, false);

      // A drawn arrow in an editable session joins the lanes, rewrites the texts and is recorded
      // for undo.
      if (graph != null && super.getSession().isEditable())
      {
        this.joinLanes(activity, startCol, endCol);

        saver.layoutTextRows(getTable(), activityModel, activityModel.getFlowLink(rowIdx));
        ProcessDocumentWriter.spreadIntervals(super.getTable(), row);
        // recorded, so that Undo takes the new arrow away again (linkUndone clears the lanes' ends)
        super.getTable().history.writeAt(graph, 0, super.getTable().history.localize("tabUnd280"));
      }
      else
      {
        // Otherwise the arrow is only drawn; inside one lane a lone shape gets style 50.
        getTable().addDrawable(graph);

        if (startCol == endCol)
        {
          final TextCell cell = super.getTable().findCell(row, startCol);

          if (cell != null && cell.getChildCount() == 1)
          {
            cell.getChild(0).setStyle((byte) 50);
          }
        }
      }

      super.getTable().refresh();
      super.getTable().autoRefresh = clipboardState;
    }
  } // extendSheetRange


  /***********************************************************************************************
   * Show the tree search dialog and apply the chosen node to the selected activity (mode 0),
   * to the selected participant column (mode 1) or as partition (mode 2).
   *
   * @param root      the tree to search in
   * @param selection the initially selected node
   * @param mode      0, 1 or 2 as described above
   * @param title     the dialog title
   */
  private void showTreeSearch(MenuTreeNode root, MenuTreeNode selection, int mode, String title)
  {
    final ComponentNode dlg = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");

    dlg.setTitle(title);

    // Mode 2 adds apply and search buttons and lets this window handle the dialog.
    if (mode == 2)
    {
      dlg.setButtonsText("kern/process/resources/butOkCancelApplySearch.xml");
    }

    final ComponentNode tree = dlg.findByKey("_TS000");

    if (tree != null)
    {
      tree.setValueObject(root);
      tree.putValue(TreeKeys.selection, selection);

      Activity      activity    = null;
      ComponentNode description = null;

      if (mode == 0)
      {
        // Mode 0 offers to use the node's title, checked when the activity has no description.
        activity = activityModel.getPart(saver.countSteps(super.getTable(), super.getTable().getSelectedRow()));

        if ((description = dlg.findByKey("DlDescr00")) != null)
        {
          final boolean noDescription = StringUtils.isBlank(activity.getDescription());

          description.setBooleanValue(noDescription);
          description.setEnabled(!noDescription);
        }
      }
      else
      {
        dlg.removeChild("DlDescr00");
      }

      if (dlg.handleEvent(host.getProject(), mode == 2 ? this : null) == 1 && dlg.isApplied())
      {
        MenuTreeNode  chosen = (MenuTreeNode) tree.getAttributeByKey(AttributeKey.select);
        final int column = super.getTable().getSelectedColumn();

        if (mode == 0)
        {
          final boolean wasMarked = activity.isMarked();

          activity.setSubprocess(chosen.id, chosen.toString(), false);

          TextCell     cell = super.getTable().findCell(super.getTable().getSelectedRow(), super.getTable().table.getFixedColumns());
          final String text = cell == null ? null : cell.primaryText;

          // The cell keeps its text unless it is empty or the title was asked for; a marked
          // activity gets its style back.
          if (text != null && text.length() != 0 && (description == null || !StringUtils.toBoolean(description.getValue())))
          {
            if (wasMarked)
            {
              applyActivityStyle(activity, cell);
            }
          }
          else
          {
            final String name = chosen.toString();

            cell = super.getTable().addText(super.getTable().getSelectedRow(), super.getTable().table.getFixedColumns(), name, name);
            activity.setName(chosen.toString());
          }

          // The cell's key is the id of the chosen node.
          cell.setKey(String.valueOf(chosen.id));
          super.getTable().refresh();
          updateMenus();
        }
        else if (mode == 1)
        {
          // A participant may only be assigned to one column.
          //
          for (int i = 0; i < activityModel.participantCount(); i++)
          {
            if (activityModel.participants[i].id == chosen.id)
            {
              XmlDialogs.showInformation(host.getProject(), "DtInfo00", Resources.getString("DlErrDo00"));
              chosen = null;
              break;
            }
          }

          // A participant id already used by a lane is refused.
          if (chosen != null)
          {
            activityModel.participants[column - super.getTable().table.getFixedColumns() - 1].setId(chosen.id);

            final String name = chosen.toString();

            activityModel.participants[column - super.getTable().table.getFixedColumns() - 1].setName(name);
            activityModel.changed = true;

            // The participant name sits in row 3 in table mode, otherwise row 2.
            final int headerRow = super.isTableMode() ? 3 : 2;

            if (ProcessDocumentWriter.hasTreeRoot())
            {
              final TreeNode[] path    = root.findById(chosen.id, null).getPath();
              final int        depth   = path == null ? 0 : path.length;
              final int        lastRow = ProcessDocumentWriter.countRows(super.getTable(), activityModel);

              // A path as deep as the header rows rebuilds everything; otherwise levels after the
              // root go into the header rows and the rest are cleared.
              if (depth >= lastRow)
              {
                reload();
              }
              else
              {
                super.getTable().autoRefresh = false;

                // Write the path of the chosen node into the header rows, clear the rest.
                //
                final int firstRow = headerRow - 1;

                for (int level = 1; level < depth; level++)
                {
                  final String label = path[level].toString();

                  super.getTable().addText(firstRow + level, column, label, label);
                }

                for (int headerIdx = firstRow + depth; headerIdx <= lastRow; headerIdx++)
                {
                  super.getTable().addText(headerIdx, column, null, null);
                }

                super.getTable().refresh();
                super.getTable().autoRefresh = true;
              }
            }
            else
            {
              super.getTable().addText(headerRow, column, name, name);
            }
          }
        }
        else
        {
          insertRow(column, chosen.id, chosen.toString(), null, true);
        }
      }
    }

    dlg.destroy();
  } // showTreeSearch


  /***********************************************************************************************
   * Paint marked activities red and activities with a reference but no description blue.
   *
   * @param index 1st parameter
   * @param font  the font
   * @param color the default color
   * @param style the default style
   * @param item  the painted item
   */
  @Override
  protected final void paintLabel(int index, Font font, Color color, byte style, AbstractElement item)
  {
    // Marked activities are painted red and bold; unmarked ones with a subprocess but no
    // description blue.
    Color textColor = color;
    byte  textStyle = style;

    if (item instanceof Activity)
    {
      final Activity activity = (Activity) item;

      if (activity.isMarked())
      {
        textColor = Color.red;
        textStyle = 1;
      }
      else if (activity.getDescription() == null && activity.getSubprocess() > 0)
      {
        textColor = Color.blue;
      }
    }

    super.paintLabel(index, font, textColor, textStyle, item);
  } // paintLabel


  /***********************************************************************************************
   * Copy font style and color of an activity to its name cell.
   *
   * @param activity the activity
   * @param cell     the name cell
   */
  private static void applyActivityStyle(Activity activity, TextCell cell)
  {
    if (activity != null && cell != null)
    {
      // The font code is decoded into a style; a color of 0 uses the theme text color.
      final byte[] style = new byte[1];

      StyleCodec.decode(activity.font, style);
      cell.setFontStyle(style[0] > 0 ? style[0] : (byte) 0);
      cell.foregroundColor = activity.textColor == 0 ? UiTheme.colorText : new Color(activity.textColor);
    }
  } // applyActivityStyle


  /***********************************************************************************************
   * Open the dialog for choosing the appropriate partition.
   *
   * @param tableType 1st parameter
   */
  @Override
  protected final void showPartitionDialog(int tableType)
  {
    try
    {
      final MenuTreeNode root = context.getSession().tableView.getVecData();

      // In participant view the tree root is replaced before the dialog opens.
      if (ProcessDocumentWriter.hasTreeRoot())
      {
        ProcessDocumentWriter.setTreeRoot(root);
      }

      showTreeSearch(root, null, 2, "DtParti01");
    }
    catch (ServiceException exc)
    {
      final ComponentNode dlg = host.getProject();
      XmlDialogs.showError(dlg, "DtError05", StringUtils.joinWithBr(exc.messages));
    }
  } // showPartitionDialog


  /***********************************************************************************************
   * Check whether the user wants to save or discard any changes.
   *
   * @return true if the view may be closed
   */
  @Override
  public final boolean confirmSaveAndClose()
  {
    boolean isApproved = true;

    if (super.getTable() != null && activityModel != null)
    {
      // An unfocused table commits its pending edit first.
      if (!super.getTable().view.hasFocus())
      {
        super.getTable().commit();
      }

      // Unsaved changes need an answer: 2 saves (closing only when saveDocument reports no error),
      // 3 discards, anything else cancels.
      if ((editable || compactMode) && activityModel.hasChanges())
      {
        super.commitEdits();

        switch (XmlDialogs.askYesNoCancel(host.getProject(), "DtInfo00",
                    StringUtils.toHtml(Resources.getLocalizedString("DlInfSa03", activityModel.name, null)), true))
        {
          case 2:
          {
            isApproved = !saveDocument();
            break;
          }
          case 3:
          {
            break;
          }
          default:
          {
            isApproved = false;
          }
        }
      }

      if (isApproved)
      {
        // Approved closes clear the modified state.
        super.setModified(false);
      }
    }

    return isApproved && super.confirmSaveAndClose();
  } // confirmSaveAndClose

  /***********************************************************************************************
   * Remove the listeners and release the model, dialogs and caches of the view.
   */
  @Override
  public final void releaseResources()
  {
    // Listeners go from all five panes before the base class releases its parts.
    removeListeners(context.getSession().tableView);
    removeListeners(context.getSession().dataView);
    removeListeners(context.getSession().linkView);
    removeListeners(context.getSession().treeView);
    removeListeners(context.getSession().gridView);

    super.releaseResources();

    if (cachedDocument != null)
    {
      // The cached dialog is unbound from its source before it is destroyed.
      dialogHelper.setSource(null);
      cachedDocument.destroy();
      cachedDocument = null;
    }

    activityModel = null;
    processInfo = null;

    if (dialogHelper != null)
    {
      dialogHelper.dispose();
      dialogHelper = null;
    }

    if (toolState != null)
    {
      // The image cache entries are cleared and the cache dropped.
      if (toolState.entries != null)
      {
        toolState.entries.clear();
        toolState.entries = null;
      }

      toolState.current  = null;
      toolState.previous = null;
      toolState.target   = null;
      toolState   = null;
    }
  } // releaseResources


  /***********************************************************************************************
   * Register the receiver as mouse motion and selection listener at the tree of a pane.
   *
   * @param pane  the pane
   * @param reset true to remove the listeners first
   */
  private void updateListeners(Observer pane, boolean reset)
  {
    final DraggableTree tree = pane == null ? null : pane.tree;

    // Removing first keeps a tree from holding this window twice.
    if (tree != null && reset)
    {
      tree.removeMouseMotionListener((MouseMotionListener) this);
      tree.removeDropTarget((TreeContextMenu)   this);
    }

    if (tree != null)
    {
      // Drop targets exist only in edit mode; drag motion only when the tree allows node dragging.
      if (editable)
      {
        tree.addDropTarget((TreeContextMenu)   this);

        if (tree.isNodeDragEnabled())
        {
          tree.addMouseMotionListener((MouseMotionListener) this);
        }
      }
    }
  } // updateListeners


  /***********************************************************************************************
   * Update the listeners of the receiver at all panes.
   *
   * @param reset true to remove the listeners first
   */
  private void setAllListeners(boolean reset)
  {
    // The same five panes are handled as in releaseResources.
    updateListeners(context.getSession().tableView, reset);
    updateListeners(context.getSession().dataView, reset);
    updateListeners(context.getSession().linkView, reset);
    updateListeners(context.getSession().treeView, reset);
    updateListeners(context.getSession().gridView, reset);
  } // setAllListeners


  /***********************************************************************************************
   * Select the success or failure transition of the selected shape.
   *
   * @param successTrans true for the success transition
   */
  private void selectByState(boolean successTrans)
  {
    final StyledComponent graphItem = super.getTable().getSelectedElement();

    // Only shapes in row 1 have start and end markers.
    if (graphItem instanceof ImageShape &&
        super.getTable().getShapeRow((ImageShape) graphItem) == 1)
    {
      final Relationship[] links = getTable().table.getCouplingsOf(graphItem);

      for (int j = 0, m = links == null ? 0 : links.length; j < m; j++)
      {
        final Relationship link = links[j];

        if (link != null)
        {
          // (byte) 255 is -1, the end marker, and (byte) 254 is -2, the start marker.
          if (link.lineStyle == (byte) (successTrans ? 255 : 254))
          {
            super.selectLink(link, true);
            break;
          }
        }
      }
    }

    // The menus follow the new selection.
    updateMenus();
  } // selectByState


  /***********************************************************************************************
   * Remove the mouse motion and selection listeners of the receiver from the tree of a pane.
   *
   * @param pane the pane
   */
  private void removeListeners(Observer pane)
  {
    final DraggableTree tree = pane == null ? null : pane.tree;

    if (tree != null)
    {
      tree.removeMouseMotionListener((MouseMotionListener) this);
      tree.removeDropTarget((TreeContextMenu)   this);
    }
  } // removeListeners


    /**
     * Writes the current process document back to storage. Quoted binary
     * references in the activity expressions are resolved to image ids
     * before storing. Nothing is saved if any participant has no valid id.
     *
     * @return <code>false</code> on success, <code>true</code> on error
     */
    private boolean saveDocument() {
        boolean flag1 = false;
        // Every lane needs a participant id of at least 1; otherwise nothing is saved and true
        // reports the error.
        for (int i = 0; i < this.activityModel.participantCount(); i++) {
            if (this.activityModel.participants[i].id < 1) {
                XmlDialogs.showInformation(host.getProject(), "DtInfo00",
                        Resources.getString("DlParti00"));
                return true;
            }
        }
        host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), Resources.getString("KpInfoS01"));
        try {
            String s6 = getSession().getVersion();
            // Language, change time and user are stamped only while pendingState is false; it
            // becomes true after the first successful save.
            if (!pendingState) {
                this.activityModel.language = s6;
                this.activityModel.lastChanged = System.currentTimeMillis();
                this.activityModel.lastChangeUser = getSession().getLabel(false);
            }
            host.setNodeCursor (this, Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR), Resources.getString("KpInfoS00"));
            this.activityModel.lastEditor = getSession().getUserName();
            this.activityModel.textChange = compactMode && !documentOpen;
            // The process is stored without its resource, which is set back after saving or on
            // error.
            this.activityModel.resource = null;
            ImageCache images = this.toolState;
            int i5 = images.store.childCount();
            for (int j6 = 0; j6 < i5; j6++) {
                Activity activity;
                String s2;
                if ((s2 = (activity = images.store.getPart(j6)).getDescription()) != null) {
                    int start;
                    for (int end = (start = StringUtils.findQuote(s2, 0)) > -1 ? s2.indexOf('"', start) : -1; end > -1;
                            end = (start = StringUtils.findQuote(s2, start + 1)) > -1 ? s2.indexOf('"', start) : -1) {
                        s2.substring(start, end);
                    }
                    activity.setDescription(s2);
                }
            }
            // Room for every subprocess and binary id the store holds.
            int[] ai = new int[images.store.subProcessCount() +
                    images.store.binaryIdCount()];
            HashSet hashset1 = new HashSet(ai.length);
            HashMap hashmap1 = new HashMap();
            int k6 = 0;
            // replace each quoted binary reference by the id of its image
            for (int i7 = 0; i7 < i5; i7++) {
                Activity activity;
                String s3;
                if ((s3 = (activity = images.store.getPart(i7)).getDescription()) != null) {
                    int start;
                    for (int end = (start = StringUtils.findQuote(s3, 0)) > -1 ? s3.indexOf('"', start) : -1; end > -1;
                            end = (start = StringUtils.findQuote(s3, start + 1)) > -1 ? s3.indexOf('"', start) : -1) {
                        String s4 = s3.substring(start, end);
                        // hashset1 holds tokens already handled and the new ids written, hashmap1
                        // the id each replaced token got, so repeated tokens are replaced without
                        // storing the data again.
                        if (!hashset1.contains(s4)) {
                            String s7;
                            if ((s7 = StringUtils.toStringOrNull(hashmap1.get(s4))) == null) {
                                int i2 = StringUtils.toInt((Object) s4);
                                BinaryData binaryData = images.store.findSubProcess(i2);
                                if (binaryData == null) {
                                    // Positive ids without stored data are kept and recorded.
                                    if (i2 > 0) {
                                        ai = ImageCache.appendId(ai,
                                                k6++, i2);
                                        hashset1.add(s4);
                                    }
                                } else {
                                    // Stored data is written with kind 90 and its token replaced
                                    // by the returned id. Example: token "-2" becoming 57 turns
                                    // each "-2" of the descriptions into 57.
                                    int imageId = StringUtils.toInt(
                                            images.resolver.replaceRecord(90, binaryData).data);
                                    if (StringUtils.indexOfInt(ai, imageId) <
                                            0) {
                                        ai = ImageCache.appendId(ai,
                                                k6++, imageId);
                                    }
                                    s3 = s3.substring(0, start) + imageId +
                                            s3.substring(end);
                                    // The cached image moves to the new id.
                                    if (images.cache.containsKey(s4)) {
                                        images.cache.put(String.valueOf(imageId), images.cache.remove(s4));
                                    }
                                    String s5 = String.valueOf(imageId);
                                    hashmap1.put(s4, s5);
                                    hashset1.add(s5);
                                }
                            } else {
                                s3 = s3.substring(0, start) +
                                        s7 + s3.substring(end);
                            }
                        }
                    }
                    activity.setDescription(s3);
                }
            }
            // The store keeps exactly the ids collected.
            images.store.resetIds(k6);
            for (int l6 = 0; l6 < k6; l6++) {
                images.store.binaryIds[l6] = ai[l6];
            }
            // The process itself is written with kind 2.
            getSession().replaceRecord(2, this.activityModel);
            List list;
            try {
                // A runtime failure while loading the list is shown and the list treated as empty.
                list = getSession().loadList(this.activityModel, !this.editable);
            } catch (RuntimeException ex) {
                XmlDialogs.showError(host.getProject(), "DtError09",
                        ex.getMessage());
                list = null;
            }
            this.activityModel.resource = this.processInfo;
            this.activityModel.resetChanged();
            setModified(false);
            this.activityModel.resource = this.processInfo;
            // 2 on the first save of the window (the process has a chart now: the details form
            // offers "Change process"), 0 after an earlier one (the form stamps the change). The
            // same value goes to the repository update and to the event.
            int i3 = pendingState ? 0 : 2;
            pendingState = true;
            context.getSession().tableView.onNodeChanged(this.activityModel, i3);
            context.addEntry(21, this.activityModel, i3);
            // In participant view everything is reloaded; otherwise only the status columns are
            // rewritten.
            if (ProcessDocumentWriter.hasTreeRoot()) {
                reload();
            } else {
                this.saver.writeStatusColumns(getTable(), this.activityModel);
                getTable().refresh();
            }
            host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
            // An empty list shows the saved message; otherwise the list of deleted elements is
            // shown.
            if (list == null || list.isEmpty()) {
                XmlDialogs.showInformation(host.getProject(), "M2Save00",
                        Resources.getString("DlSaveP00"));
            } else {
                context.loadList(list, "DlDelEl02", null, null, false);
            }
        } catch (ServiceException ex) {
            this.activityModel.resource = this.processInfo;
            host.setNodeCursor (this, Cursor.getDefaultCursor (), "");
            XmlDialogs.showError(host.getProject(), "DtError00",
                    StringUtils.joinWithBr(ex.messages));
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
            // A changed participant updates the lane with its id: title, text and deleted state.
            for (int i = 0; i < this.activityModel.participantCount(); i++) {
                DiagramItem participant = this.activityModel.participants[i];
                if (participant.id == block.id) {
                    participant.setTitle(block.shortText);
                    participant.setText(block.longText);
                    participant.isDeleted = block.deleted;
                    break;
                }
            }
            if (ProcessDocumentWriter.hasTreeRoot()) {
                reload();
                return;
            }
            this.saver.writeStatusColumns(getTable(), this.activityModel);
            getTable().refresh();
            return;
        }
        if (selected instanceof DocumentRecord) {
            DocumentRecord record = (DocumentRecord) selected;
            int recordId = record.id;
            // Each activity bound to the changed record updates its bindings; action 1 only marks
            // them deleted.
            for (int i = 0; i < this.activityModel.childCount(); i++) {
                Activity activity;
                if ((activity = this.activityModel.getPart(i)).hasTransition(recordId)) {
                    for (int j = 0; j < activity.getTransitionCount(); j++) {
                        ActivityDocument binding;
                        if ((binding = activity.getTransition(j)).documentId == recordId) {
                            if (action == 1) {
                                binding.deleted = true;
                                continue;
                            }
                            binding.deleted = false;
                            binding.setDocumentId(recordId, record.title);
                            if (record instanceof DocumentLink) binding.setType(((DocumentLink) record).typeCode, ((DocumentLink) record).typeText, ((DocumentLink) record).typeDeleted);
                            binding.released = record.status == 1;
                            binding.setPathAndSystem(binding.documentPath, binding.system, binding.systemType,
                                    false);
                        }
                    }
                    try {
                        // The activity's row is rewritten after its bindings changed.
                        this.saver.writeDescriptions(getTable(), activity,
                                this.saver.computeRowIndex(this.getTable(),
                                i), false, null, false, false);
                    } catch (IOException ex) {
                        Logger2.getInstance().logThrowable(ex, 6);
                    }
                }
            }
            return;
        }
        if (selected instanceof Activity) {
            Activity activity1 = (Activity) selected;
            try {
                // A changed activity rewrites only its own row.
                this.saver.writeDescriptions(getTable(), activity1,
                        this.saver.computeRowIndex(this.getTable(), this.activityModel.getRecordAt((Labeled) activity1)),
                        false, null, false, false);
                return;
            } catch (IOException ex) {
                Logger2.getInstance().logThrowable(ex, 6);
                return;
            }
        }
        if (selected instanceof Document2) {
            Document2 info = (Document2) selected;
            // The process's own information replaces processInfo and rewrites the title cells.
            if (this.processInfo != null && this.processInfo.id == info.id) {
                this.processInfo = info;
                boolean flag1 = getTable().autoRefresh;
                getTable().autoRefresh = false;
                String s = info.title;
                this.activityModel.setTitle(s, false);
                if (isCompactView()) {
                    for (int j = 1; j <= getTable().getRowCount();
                            j++) {
                        TextCell cell;
                        cell = getTable().addText(1, j, s, null);
                        cell.setFont(UiTheme.fontBoldMedium);
                        cell.foregroundColor = UiTheme.colorText;
                        cell.setHorizontalAlign((byte) 4);
                        cell.borderStyle = 15;
                    }
                } else {
                    for (int k = 4; k <= getTable().getRowCount() - 5; k++) {
                        TextCell cell;
                        cell = getTable().addText(1, k, s, null);
                        cell.setFont(new Font(cell.font.getFamily(), 1, 16));
                    }
                }
                this.saver.writeDocumentIcon(this.getTable(), this.processInfo);
                getTable().autoRefresh = flag1;
                // Statuses other than 2 and 3 end edit mode.
                if (this.processInfo.status != 2 &&
                        this.processInfo.status != 3) {
                    setEditable(false);
                }
                updateTitle();
            }
            int l = this.activityModel.childCount();
            for (int i = 0; i < l; i++) {
                Activity activity3;
                // Activities linking this document update the title and are painted red and bold.
                if ((activity3 = activityModel.getPart(i)).getSubprocess() == info.id) {
                    activity3.setSubprocess(activity3.getSubprocess(), info.title, true);
                    TextCell cell;
                    if ((cell = getTable().findCell(this.saver.computeRowIndex(this.getTable(), i), getTable().table.getFixedRows())) != null) {
                        cell.foregroundColor = Color.red;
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
    public final boolean accept(int i, int j) {
        // Accepted only in mode 2 for the locked process information with the given id.
        return i == 2 && lock != null && processInfo != null && this.processInfo.id == j;
    }

    /**
     * Deletes the selected participant row after a confirmation and removes
     * the connectors and shapes in it. Connectors of activities that had
     * fields in the row are placed again or their fields are cleared.
     */
    protected final void deleteRow() {
        int i;
        // The selected row must lie between the header and the last four rows.
        if ((i = getTable().getSelectedRow()) > getTable().table.getFixedRows() &&
                i < getTable().getRowCount() - 4) {
            Object[] aobj;
            int i2 = (aobj = getTable().table.collectRowItems(i)) == null ? 0 : aobj.length;
            int k = i - getTable().table.getFixedRows() - 1;
            DiagramItem participant = this.activityModel.participants[k];
            // The question differs when the row holds items.
            if (XmlDialogs.askOkCancel(host.getProject(), "DtDelPa00", Resources.getLocalizedString(i2 == 0 ? "DlDelPa00" : "DlDelPa01", participant.name, null)) == 1) {
                int[] ai = new int[this.activityModel.childCount()];
                for (int l1 = 0; l1 < ai.length; l1++) {
                    Activity activity;
                    ActivityParticipant field;
                    ai[l1] = 0;
                    if ((field = (activity = this.activityModel.
                            getPart(l1)).findOrAddParticipant(participant, false)) ==
                            null || activity.getParticipantCount() <= 0) {
                        continue;
                    }
                    if (field.execution != null) {
                        // ai records per activity whether the lane held an execution (1), a
                        // customer (2) or both (3).
                        ai[l1] = 1;
                    }
                    if (field.customer != null) {
                        ai[l1] += 2;
                    }
                }

                this.activityModel.removeParticipant(k);
                for (int k1 = 0; k1 < i2; k1++) {
                    if (aobj[k1] instanceof ArrowConnector) {
                        this.getTable().removeElement((ArrowConnector) aobj[k1], true);
                    } else if (aobj[k1] instanceof ImageShape) {
                        this.getTable().removeShape((ImageShape) aobj[k1], false);
                    }
                }

                getTable().removeRow(i);
                for (int i1 = 0; i1 < ai.length; i1++) {
                    if (ai[i1] > 0) {
                        // Activities that used the lane restyle from a remaining arrow of their
                        // row, or clear all lane ends when none remains.
                        ArrowConnector[] connectors = getTable().table.getLinksFor(this.saver.computeRowIndex(this.getTable(), i1), false);
                        Activity activity1 = this.activityModel.getPart(i1);
                        if (connectors != null && connectors.length > 0) {
                            // ai 1 looks at the arrow's end column, otherwise at its start column.
                            int k2 = getTable().getLinkCells(connectors[0])[ai[i1] ==
                                    1 ? 3 : 1];
                            k = k2 - getTable().table.getFixedRows() - 1;
                            syncLinkStyle(connectors[0], activity1.findOrAddParticipant(activityModel.participants[k],
                                    true), activity1, k2);
                        } else {
                            for (int l2 = 0; l2 < activity1.getParticipantCount();
                                    l2++) {
                                ActivityParticipant field = activity1.getParticipant(l2);
                                field.setExecution((String) null);
                                field.setCustomer((String) null);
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
        // Frame name used for this window.
        return "ProcessFrame";
    }

    /**
     * Returns a menu definition requested by the main window.
     *
     * @param i the menu index
     * @return the menu resource or <code>null</code> for an unknown index
     */
    public final ComponentNode getMenu(int i) {
        ComponentNode menu;
        // Index 0 tools, 1 table, 2 view and 3 export menu; any other index gives null.
        switch (i) {
            case 0:
                menu =
                        XmlDialogs.loadFromPath("kern/process/resources/menus/mnuTools.xml");
                break;
            case 1:
                menu =
                        XmlDialogs.loadFromPath("kern/process/resources/menus/mnuTable.xml");
                break;
            case 2:
                menu =
                        XmlDialogs.loadFromPath("kern/process/resources/menus/mnuView.xml");
                break;
            case 3:
                // The export menu is asked for last and starts the registry afresh.
                arrowBuffer.clear();
                menu = super.createMenu("M2Expor03");
                // the documentation of the process (diaExport.xml) is exported from here too
                if (menu != null) {
                    new DialogElement(menu).setKey("M2ExpDo00");
                    menu.getChild(menu.childCount() - 1).setClassName("MenuItem");
                }
                break;
            default:
                menu = null;
                break;
        }
        arrowBuffer.register(menu);
        return menu;
    }

    /**
     * Insert (M1Ins00): in a lane column a new, not yet assigned lane goes in before it (in the
     * first column after the lanes it is appended); elsewhere below the header a new activity goes
     * in before the selected row (after the last activity when the row holds none). The process
     * is changed and the chart drawn again from it.
     */
    protected final void insertAt(int column) {
        // Only editable windows insert.
        DocumentTabs table = super.getTable();
        int fixed = table.table.getFixedColumns();
        int row = table.getSelectedRow();
        if (!this.editable) {
            return;
        }
        if (column > fixed && column <= table.getColumnCount() - 4) {
            // a new id below the others: the activities know a lane by its id
            int laneId = -1;
            for (int i = 0; i < this.activityModel.participantCount(); i++) {
                // Example: lane ids 5, -1 and -3 give a new id of -4.
                laneId = Math.min(laneId, this.activityModel.participants[i].id - 1);
            }
            DiagramItem lane = new DiagramItem(laneId, "", column - fixed - 1);
            lane.setStyle(context.focusTemplateBar().columnStyle);
            this.activityModel.insertParticipant(column - fixed - 1, lane);
        } else if (row > table.table.getFixedRows()) {
            int index = saver.countSteps(table, row);
            int id = -1;
            for (int i = 0; i < this.activityModel.childCount(); i++) {
                id = Math.min(id, this.activityModel.getChild(i).id - 1);
            }
            Activity activity = new Activity(id, null, 0);
            TranslationSet l = super.getSession().getConnection();
            if (l != null) {
                activity.nameTranslation = l.copy();
                activity.setAimTranslation(l.copy());
                activity.setDescriptionTranslation(l.copy());
            }
            activity.setScaleFactor(context.focusTemplateBar().standardRowHeight);
            // the step symbol's place in the flow column, as a new chart's activities get it
            activity.setRulePosition(context.focusTemplateBar().standardRule * 100 / (context.focusTemplateBar().flowColumns + 1));
            // A selected row without activity appends the activity.
            this.activityModel.insertActivity(index < 0 ? this.activityModel.childCount() : index, activity);
        } else {
            return;
        }
        redrawFromModel();
    }

    /**
     * Delete (M1Dele00): the activity of the selected row goes, after the question, with its
     * transitions; the chart is drawn again.
     */
    protected final void deleteCurrent() {
        // findPart returns null for a row without activity, which makes the command do nothing.
        int index = saver.countSteps(super.getTable(), super.getTable().getSelectedRow());
        Activity activity = this.activityModel.findPart(index);
        if (this.editable && activity != null
                && XmlDialogs.askOkCancel(host.getProject(), "DtDelAc00", Resources.getLocalizedString("DlDelAc01",
                        StringUtils.isBlank(activity.name) ? String.valueOf(index + 1) : activity.name, null)) == 1) {
            this.activityModel.removeActivity(index);
            redrawFromModel();
        }
    }

    /**
     * Delete marked (M2Dele01): the lane of the selected column goes, after the question, and
     * with it the activities' fields in that lane; the chart is drawn again.
     */
    protected final void deleteMarked() {
        DocumentTabs table = super.getTable();
        int k = table.getSelectedColumn() - table.table.getFixedColumns() - 1;
        // Only lane columns of an editable window can be deleted.
        if (!this.editable || k < 0 || k >= this.activityModel.participantCount()
                || table.getSelectedColumn() >= table.getColumnCount() - 4) {
            return;
        }
        DiagramItem lane = this.activityModel.participants[k];
        boolean used = false;
        for (int i = 0; i < this.activityModel.childCount(); i++) {
            // The question differs when any activity has a field in the lane.
            used |= this.activityModel.getPart(i).findOrAddParticipant(lane, false) != null;
        }
        if (XmlDialogs.askOkCancel(host.getProject(), "DtDelPa00", Resources.getLocalizedString(used ? "DlDelPa01" : "DlDelPa00",
                StringUtils.toStringOrEmpty(lane.name), null)) != 1) {
            return;
        }
        // the activities know a lane by its participant's id: fields of a lane stay while another
        // lane of the same role shares them
        int sameId = 0;
        for (int i = 0; i < this.activityModel.participantCount(); i++) {
            sameId += this.activityModel.participants[i].id == lane.id ? 1 : 0;
        }
        for (int i = 0; sameId == 1 && i < this.activityModel.childCount(); i++) {
            this.activityModel.getPart(i).removeParticipant(lane);
        }
        if (k == this.activityModel.indexOfResponsible()) {
            // Deleting the responsible lane clears the responsible mark.
            this.activityModel.setResponsibleIndex(-1);
        }
        this.activityModel.removeParticipant(k);
        redrawFromModel();
    }

    /** Draws the chart again from the process after a change of its activities or lanes. */
    private void redrawFromModel() {
        // loadTemplate builds a new table from the process.
        loadTemplate();
        // the new table view takes the old one's place in the window
        java.awt.Container parent = getTable().view.getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
            parent.repaint();
        }
        // Every redraw from the model marks the window modified.
        super.setModified(true);
        updateMenus();
    }

    /** The menus given to the main window, kept to register them again (see getChild). */
    /**
     * The window's menus for the main menu bar (the main window asks DialogWindow's names, from
     * the last to the first: the export menu, the last, starts the menu registry afresh).
     */
    protected final ComponentNode getChild(int index) {
        // Menus are built by getMenu.
        return getMenu(index);
    }

    /** The number of the window's menus (getMenuCount). */
    protected final int getState() {
        // Four menus, as getMenuCount returns.
        return getMenuCount();
    }

    /** The window's toolbar (loadMenu). */
    public final ComponentNode getParentNode() {
        // The toolbar comes from loadMenu.
        return loadMenu();
    }

    /**
     * Returns the number of menus provided by getMenu().
     *
     * @return the number of menus
     */
    public final int getMenuCount() {
        // Matches the indexes 0 to 3 getMenu knows.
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
        // The base class gives the name.
        return super.getDefaultName(flag);
    }

    /**
     * Returns the edit mode for the active view of a process document.
     *
     * @return 0 if no document is open, 2 if write mode is active or 1
     *         if view mode is active
     */
    public final int getEditMode() {
        // getContext here is this file's EditMode built from the edit state.
        return !documentOpen ? 0 : getContext().writable ? 2 : 1;
    }

    /**
     * Returns a tab icon for the requested index.
     *
     * @param i tab index
     * @return an icon for the tab or <code>null</code> if no document is open
     */
    public final FormControl getTabIcon(int i) {
        // Index 1 gives the second header of the session, any other index the palette.
        return !documentOpen ? null :
                i != 1 ? cellEditor : context.getSession().getSecondHeader(super.getClass().hashCode());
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
        // Clicks on a header column show its participant when status code 3 is above 0.
        if (i <= getTable().table.getFixedColumns()) {
            byte byte0 = getSession().getStatusCode(3);
            if (j < getTable().getRowCount() - 4 &&
                    j > getTable().table.getFixedRows() && byte0 > 0) {
                context.getSession().gridView.showRoleById(this.activityModel.participants[j - getTable().table.getFixedRows() - 1].id,
                        (byte0 & 2) > 0, null);
            }
        } else if (this.activityModel.partCount() > 0 &&
                j <= getTable().table.getFixedRows()) {
            // Clicks on header rows expand or collapse partitions.
            getTable().autoRefresh = false;
            int i1;
            // A column without partition expands the partition of the next column.
            if ((i1 = sectionAt(i)) == -1) {
                FlowLink section;
                if ((section = activityModel.getSection(sectionAt(i + 1))) == null) {
                    getTable().setColumnVisible(i, false);
                    getTable().setColumnVisible(i + 1, true);
                } else {
                    int l = this.saver.computeRowIndex(this.getTable(), this.activityModel.getRecordAt(section.end));
                    getTable().setColumnVisible(i, false);
                    for (int i2 = i + 1;
                            i2 <= l; i2++) {
                        getTable().setColumnVisible(i2, true);
                    }

                }
                this.saver.layoutRows(this.getTable(), this.activityModel);
                getTable().selectCell(i + 1, getTable().getSelectedRow());
            } else if (j == 2) {
                FlowLink section1 = this.activityModel.getSection(i1);
                int l1 = getTable().getSelectedColumn();
                if (section1 == null) {
                    TextCell previous;
                    if (i > (getTable().table.getFixedColumns() + 1) && ((previous =
                            getTable().findCell(i - 1,
                                    1)) ==
                            null || previous.getTextLength() == 0)) {
                        getTable().setColumnVisible(i - 1, true);
                        getTable().setColumnVisible(i, false);
                        l1 = i - 1;
                    }
                } else {
                    int k = this.saver.computeRowIndex(this.getTable(), this.activityModel.getRecordAt(section1.start));
                    l1 = k - 1;
                    getTable().setColumnVisible(k - 1,
                            true);
                    int i3 = this.saver.computeRowIndex(this.getTable(), this.activityModel.getRecordAt(section1.end));
                    for (int k2 = k; k2 <= i3; k2++) {
                        getTable().setColumnVisible(k2, false);
                    }

                }
                this.saver.layoutRows(this.getTable(), this.activityModel);
                getTable().selectCell(l1, getTable().getSelectedRow());
            } else {
                TextCell cell;
                if ((cell = getTable().findCell(i, j)) != null) {
                    // A click on an empty cell without link opens the detail dialog.
                    if (cell.pattern == null && cell.getChildCount() == 0) {
                        openDetailDialog(i);
                    }
                } else {
                    openDetailDialog(i);
                }
            }
            getTable().autoRefresh = true;
            getTable().refresh();
        } else {
            TextCell cell1;
            if ((cell1 = getTable().findCell(i, j)) == null ||
                    cell1.pattern == null && cell1.getChildCount() == 0) {
                openDetailDialog(i);
            }
        }
    }

    /**
     * Applies a new order to the participants of the process.
     *
     * @param ai the new participant order
     */
    protected final void applyOrder(int[] ai) {
        // The process takes the new lane order.
        this.activityModel.reorderParticipants(ai);
    }

	@Override
	final protected boolean handleKeyCommand(int keyCode) {
		boolean handled = false;
		if (editable) {
			int col = super.getTable().getSelectedColumn();
			int row = super.getTable().getSelectedRow();

			if ((col > this.getTable().table.getFixedColumns()) && (col < super.getTable().getColumnCount() - 4)
					&& (row > this.getTable().table.getFixedRows())) {
				// The ASCII codes of '6', '7' and '8' add shape kinds 4, 3 and 1.
				switch (keyCode) {
				// key 6
				case 54:
					this.addShape(row, col, 4, false, null, super.getSession()
							.getConnection());
					handled = true;
					break;

				// key 7
				case 55:
					this.addShape(row, col, 3, false, null, super.getSession()
							.getConnection());
					handled = true;
					break;

				// key 8
				case 56:
					this.addShape(row, col, 1, false, null, super.getSession()
							.getConnection());
					handled = true;
					break;
				}
			}
		}
		return handled;
	}

	@Override
	final protected ComponentRegistry getContextMenu() {
		// The popup menus use the same static registry as the window menus.
		return ActivityDialog.arrowBuffer;
	}

	@Override
	final protected ComponentRegistry getToolMenu() {
		// The toolbar registry.
		return ActivityDialog.blankSettings;
	}

	private void assignDocument(int row, int parentIndex, boolean isNew, ComponentNode dialogNode) {
		// get activity element
		Activity activity = this.activityModel.getPart(parentIndex);

		// select document
		ActivityDocument document = null;
		for (int i = 0; i < activity.getTransitionCount(); i++) {
			document = activity.getTransition(i);
			// row holds the document id; the loop ends with document null when the activity has no
			// binding to it.
			if (document.documentId == row) {
				break;
			} else {
				document = null;
			}
		}
		// created is true for a new binding; an existing one asks whether to replace it and stops
		// unless the answer is 2.
		boolean created = document == null;

		// create new document instance
		if (document == null) {
			document = new ActivityDocument(-1, row, "");
		} else
			if (XmlDialogs.askYesNoCancel(dialogNode, "DtQuest00",
					Resources.getStringOrDefault("DlExist00", document.title),
					false) != 2) {
				document = null;
			}

		// show link dialog
		if (document != null) {
			try {
				// try to load document
				DocumentLink link = super.getSession().loadDocumentLink(row, -1);
				document.setSource(link.sourceType, link.source);
				document.setVersion(link.versionNumber, link.versionLabel, link.versionDate);
				document.setType(row, link.type);
				document.setDetails(link.title, link.author, link.state, link.comment);
				document.setOutput(isNew);

				// initialize dialog
				ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaOutputDocument.xml");
				ComponentNode livelinkGroup = dialog.findByKey("_OD03");
				// For an output document the dialog sets the link group, type, name and activity.
				if (isNew) {
					if (document.translation == null) {
						document.translation = super.getSession().getConnection();
					}

					LivelinkHelper.initGroup(livelinkGroup, document.translation,
							document.reference,
							super.getSession().getSession(), super.getSession());
					dialog.setChildValue("DlIMSTy00", (Object) document.ims);
					dialog.setChildValue("DlArt00", (Object) document.type);
					dialog.setChildValue("DlName00", (Object) document.title);

					// set activities combobox
					ComponentNode activitiesList = dialog.findByKey("DlAkti00");
					if (activitiesList != null) {
						activitiesList.setValues(super.getSession()
								.getItem(7, false).getChildren());
					}

					// A cancelled dialog keeps the binding out of the activity.
					if (dialog.handleEvent(dialogNode, null) == 1) {
						Object selected = activitiesList == null ? null
								: activitiesList.getValue();
						if (selected != null) {
							// activities list selection
							StoredEntry entry = (StoredEntry) selected;
							document.setAction(entry.id, entry.shortText,
									entry.deleted);
						}
						
						// livelink group check
						 document.setLivelinkData(LivelinkHelper.readGroup(livelinkGroup, document.translation,
								StringUtils.toBoolean(dialog.getChildValue("DlAktiH01"))));
					} else {
						// cancel dialog
						created = false;
					}
				}

				// add new document if dialog is completed
				if (created) {
					activity.addTransition(document);
				}

				// update tables and draw diagram
				try {
					// The row is rewritten after the binding was added or changed.
					this.saver.writeDescriptions(super.getTable(), activity, super.getTable()
							.getSelectedRow(), false, null, false, false);
				} catch (IOException e) {
					Logger2.getInstance().logThrowable(e, 6);
				}

				dialog.destroy();
			} catch (ServiceException e) {
				// link document error
				XmlDialogs.showError(dialogNode, "DtError09",
						e.getMessage());
			}
		}
	}

	/**
	 * Adds a loop transition to the selected shape.
	 * 
	 * @param mode
	 *            Connector mode.
	 * @param isDown
	 *            Specifies whether the transition is marked as down.
	 */
	private void addLoopTransition(byte mode, boolean isDown) {
		// get shape
		StyledComponent tmpShape = super.getTable().getSelectedElement();
		// Loops go only on shapes spanning one row.
		ImageShape baseShape = tmpShape instanceof ImageShape ? (ImageShape) tmpShape
				: null;

		int parentIndex;
		byte actionType;
		if ((baseShape != null)
				&& (super.getTable().getRowSpan(baseShape) == 1)) {
			parentIndex = saver.countSteps(super.getTable(), super.getTable()
					.getShapeColumn(baseShape));
		} else {
			parentIndex = -1;
		}

		// add new arrow
		if (parentIndex > -1) {
			// create new transition
			Activity processPart = this.activityModel.getPart(parentIndex);

			// Example: mode 4 down gives type 4; mode 2 down gives type 9 and mode 10 type 7; mode
			// 2 up gives 2.
			if (isDown) {
				if ((mode % 4) == 2) {
					if (mode < 7) {
						actionType = 9;
					} else {
						actionType = 7;
					}
				} else {
					actionType = mode;
				}
			} else {
				if ((mode % 4) == 4) {
					if (mode == 8) {
						actionType = 13;
					} else {
						actionType = 5;
					}
				} else {
					actionType = mode;
				}
			}

			// check if loop exists
			Transition link = this.activityModel.findTransition(processPart, processPart, actionType, actionType);
			// An existing loop only updates its connector.
			if (link == null) {
				// create new link
				link = new Transition(-1, processPart, processPart, actionType, actionType);

				// initialize link object
				if (isDown) {
					// Down loops are end transitions, others start transitions.
					link.setEnd(true);
				} else {
					link.setStart(true);
				}
				link.condition = super.getSession().getConnection();

				// set link to the shape
				try {
					Relationship arrow = this.saver.createStepShape(super.getTable(), baseShape, link, super.isNewLayout(), true);
					// In read-only mode, or when the relation is not accepted, the new transition is
					// withdrawn from the model and no arrow is added.
					if (super.getDisplayOptions().readOnly || !super.acceptRelation(arrow, link)) {
						this.activityModel.removeTransition(link);
					} else {
						this.activityModel.addTransition(link);
						super.addShape(arrow, true);
					}
				} catch (InstantiationException e) {
					Logger2.getInstance().logThrowable(e, 4);
				}

				// redraw shape
				super.getTable().refresh();
				this.updateMenus();
			} else {
				// update connector
				super.acceptRelation(super.getTable().findConnector(baseShape, baseShape,
						mode, mode), link);
			}
		}
	}

	/**
	 * Links the document selected in the dialog to the activity of the
	 * selected row.
	 * 
	 * @param treeNode
	 *            Dialog holding the document selection.
	 * @param dialogNode
	 *            Parent dialog for messages.
	 */
	private void addOutputDocument(ComponentNode treeNode, ComponentNode dialogNode) {
		// activity of the selected row
		int selectedRow = treeNode == null ? -1
				: saver.countSteps(super.getTable(), super.getTable()
						.getSelectedRow());

		// A row without activity ignores the dialog.
		if (selectedRow >= 0) {
			ComponentNode cellsGroup = treeNode.findByKey("_TS000");
			Object selRow = cellsGroup == null ? null
					: cellsGroup.getAttributeByKey(AttributeKey.select);

			if (selRow instanceof MenuTreeNode) {
				MenuTreeNode selification = (MenuTreeNode) selRow;

				// Nodes of kind 6 or 0 are refused with DlChDoc00.
				if ((selification.kind != 6)
						&& (selification.kind != 0)) {
					this.assignDocument(selification.id,
							selectedRow, StringUtils.toBoolean(treeNode.getChildValue("DtOut00")),
							dialogNode == null ? treeNode : dialogNode);
				} else {
					// request selection of document 
					XmlDialogs.showError(
							dialogNode == null ? treeNode : dialogNode,
							"DtError00", Resources.getString("DlChDoc00"));
				}
			}
		}
	}

	/**
	 * Sets color depending on the validity state
	 * 
	 * @param dialog
	 *            ComponentNode dialog box
	 * @param cData
	 *            boolean indicator
	 */
	private static void setDialogStatus(ComponentNode dialog, boolean cData) {
		// True shows 005000 with DlDataE01, false 500000 with DlDataE00.
		if (dialog != null) {
			dialog.setAttribute(PropertyKey.foreground,
					cData ? "005000" : "500000");
			dialog.setAttribute(
					PropertyKey.toolTipKey,
					cData ? "DlDataE01"
							: "DlDataE00");
		}
	}

	/**
	 * Creates an activity dialog instance.
	 * 
	 * @return activity dialog instance.
	 */
	private ComponentNode createActivityDialog() {
		// load dialog
		boolean isNew = super.isNewLayout();
		// The dialog file follows the layout; getDocument caches the returned tab group.
		ComponentNode dialog = XmlDialogs.loadFromPath(isNew ? "kern/process/resources/diaActivityNew.xml"
				: "kern/process/resources/diaActivity.xml");

		// set model
		dialog.setAttributeByKey(AttributeKey.componentParent,
				host.getProject());
		dialog.findByKey("KtTitle15").setAttributeByKey(AttributeKey.path, this.toolState);
		dialog.setParameter(ParamKey.model, this.activityModel);
		if (this.context.hasTabs()) {
			dialog.setFlag(PropertyKey.tabbedComponentListener,
					true);
		}

		// set ims menu
		ComponentNode tabGroup = dialog.findByKey("_A009");
		// With the old risk dimensions the risk page goes at the end of the tab group.
		if (super.getDisplayOptions().allowsOldDims(super.getSession())) {
			tabGroup.moveTo("M2Risk00");

			// add ims panel
			ComponentNode imsSection = XmlDialogs.loadFromPath(isNew ? "kern/process/resources/diaActivityIMS.xml" : "kern/process/resources/diaActivityIMSOld.xml");
			imsSection.setAttribute(PropertyKey.buttonGroup, null);
			tabGroup.insertChild(imsSection, -1);
		}

		// set actions panel
		tabGroup.moveTo("_AI002");

		// set notes panel
		this.addNotesPanel(tabGroup, true);

		// set buttons pane
		tabGroup.moveTo("_toolbar");
		this.addButtonPanel(tabGroup);

		// set global tab group properties
		tabGroup.setFlag("_AI100", true);

		// The tab group _A009 is returned, not the whole dialog.
		return tabGroup;
	}

	private ProcessTreeView getSelectedGroup() {
		ProcessTreeView selectedTree = null;
		// Without process information no view is selected.
		if (this.processInfo != null) {
			EditorView activeView;
			if (super.getDisplayOptions().tabbedDesktop) {
				activeView = this.desktop.getActiveView();
				this.desktop.bringToFront();
			} else {
				ComponentSet embedPane = this.desktop
						.getEmbedPane();
				activeView = embedPane.active;
			}

			if (activeView instanceof ProcessTreeView) {
				selectedTree = (ProcessTreeView) activeView;

				// connect to the document link
				MenuTreeNode documentNode = this.processInfo.parentName == null && selectedTree.getRootNode() != null ? selectedTree
						.getRootNode().findById(this.processInfo.id, null)
						: null;
				if (documentNode != null) {
					this.processInfo.parentName = StringUtils.toStringOrEmpty(documentNode.getParent());
				}
			}
		}
		return (selectedTree);
	}

	/**
	 * Sets model object and updates panel component
	 * 
	 * @param dataObject
	 *            the new model object
	 */
	private void applyModel(Object dataObject) {
		// A process replaces the model and the record; other data go to the base class.
		if (dataObject instanceof Process) {
			this.activityModel = (Process) dataObject;
			if (this.toolState != null) {
				this.toolState.replaceStore(this.activityModel, false);
			}
			this.record = this.activityModel;
		} else {
			super.onDataChanged(dataObject);
		}
	}

	/**
	 * Assign a process step name.
	 * 
	 * @param colIndex
	 *            Step number.
	 * @param value
	 *            Name of the process step.
	 * @param updateCell
	 *            Specifies whether the cell takes the new name.
	 * @param rowIndex
	 *            Index of the activity.
	 */
	private void assignStepName(int colIndex, String value, boolean updateCell, int rowIndex) {
		// insert process step
		Activity activity = this.activityModel.getPart(rowIndex);
		// The step is stored first; the name cell is rewritten when empty or when updateCell is
		// set.
		boolean merged = activity.isMerged();
		activity.setStep(colIndex, value, false);
		int selectedIndex = super.getTable().getSelectedRow();
		int nameCol = super.getTable().table.getFixedColumns();
		TextCell textCell = super.getTable().findCell(
				selectedIndex, nameCol);
		String stepName = updateCell ? value
				: textCell == null ? null        : textCell.primaryText;

		// set step name
		if ((stepName == null) || (stepName.length() == 0) || updateCell) {
			textCell = super.getTable().addText(selectedIndex,
					nameCol, stepName, stepName);
			activity.setName(stepName);
		} else
			if (merged) {
				this.applyActivityStyle(activity, textCell);
			}

		// set short description
		textCell.setDescription(String.valueOf(colIndex));

		// update matrix
		this.getTable().refresh();
		this.updateMenus();
	}

	/**
	 * Updates the state of the menu items.
	 * 
	 * @param registry
	 *            registry of the menu items
	 * @param updateDialogs
	 *            update flag passed on to the items
	 */
	private void populateDialog(ComponentRegistry registry, boolean updateDialogs) {
		// Without a table or registry nothing changes.
		if ((super.getTable() != null) && (registry != null)) {
			// node selection status detection
			StyledComponent selectedShape = super.getTable().getSelectedElement();
			int selectedColumn = super.getTable().getSelectedColumn();
			int selectedRow = super.getTable().getSelectedRow();
			boolean editable = this.editable;
			// isEditing means an editable window with a lane column selected.
			boolean isEditing = editable && (selectedColumn > this.getTable().table.getFixedColumns())
					&& (selectedColumn < super.getTable()
							.getColumnCount() - 4);
			// Linked shapes sit in a lane (past the header columns) of an activity row. The table
			// gives a shape's cell as x and y: getShapeColumn is its row, getShapeRow its column.
			boolean isLinked = (selectedShape instanceof ImageShape)
					&& (super.getTable()
							.getShapeRow((ImageShape) selectedShape) > this.getTable().table.getFixedColumns())
					&& (saver.countSteps(super.getTable(), super.getTable()
							.getShapeColumn((ImageShape) selectedShape)) > -1);

			// check whether the selected cell is a process step cell
			int activeColumn = saver.countSteps(super.getTable(), selectedRow);
			// isPseudoActivity means a row below the header without activity and no shape
			// selected.
			boolean isPseudoActivity = (selectedShape == null)
					&& (activeColumn == -1) && (selectedRow > this.getTable().table.getFixedRows());
			boolean isActive = ((editable) || this.compactMode)
					&& ((isPseudoActivity) || this.activityModel.findPart(activeColumn) != null);

			// a connector whose visible ends are not aligned
			boolean isBentLink = false;
			if (selectedShape instanceof Relationship) {
				Relationship relation = (Relationship) selectedShape;
				boolean isAligned = false;
				// Opposite sides line up when (fromSide + 1) % 4 equals (toSide + 3) % 4. Example:
				// sides 1 and 3 give 2 and 2, so the anchors are compared by y.
				if ((relation.fromSide + 1) % 4 == (relation.toSide + 3) % 4) {
					ShapeFigure startFigure = relation.source.figure;
					ShapeFigure endFigure = relation.target.figure;
					if ((startFigure != null) && startFigure.isVisible()
							&& (endFigure != null) && endFigure.isVisible()) {
						Point start = startFigure.getAnchor((int) relation.fromSide);
						Point end = endFigure.getAnchor((int) relation.toSide);
						isAligned = (relation.fromSide % 2 != 0 && start.y == end.y)
								|| (relation.fromSide % 2 == 0 && start.x == end.x);
					}
				}
				isBentLink = !isAligned;
			}
			boolean useAltColumnLabels = super.getSession().containsUser(
					"2.6.0");
			boolean isDocumentPos = (isEditing) && !isPseudoActivity
					&& (selectedShape == null) && (selectedRow > this.getTable().table.getFixedRows())
					&& (selectedColumn > this.getTable().table.getFixedColumns())
					&& (selectedColumn < super.getTable()
							.getColumnCount() - 4);

			// window settings
			registry.setEnabledAndVisible("M2Invol00", editable);
			registry.setEnabledAndVisible("M1Ins00", editable);

			// change column width, etc
			registry.setEnabledVisibleIf("M2Width00", isEditing, true, updateDialogs);
			registry.setEnabledVisibleIf("M3Chang00", isEditing, true, updateDialogs);
			registry.setEnabledVisibleIf("M2Dele01", isEditing, true, updateDialogs);

			// assign responsible to all shapes contained in the column
			registry.setEnabledVisibleIf("M3Respo01", isEditing, true, updateDialogs);
			int respColIndex = this.activityModel.indexOfResponsible();
			registry.setEnabledVisibleIf("M3Respo00", editable
					&& (respColIndex > -1)
					&& ((selectedColumn - this.getTable().table.getFixedColumns()) - 1) == respColIndex, true, updateDialogs);

			// Cell texts need edit or compact mode, a lane cell of an activity and no shape.
			registry.setEnabledVisibleIf("_T001", ((editable) || this.compactMode)
					&& isEditing & (activeColumn > -1) && !isPseudoActivity
					&& (selectedShape == null), (editable) || this.compactMode, updateDialogs
					&& useAltColumnLabels);

			// set title for _T001 element
			ReportStyle styles = (super.getTable().getStyle());
			boolean autoNumbers = styles.autoNumbers;
			registry.setText2(
					"_T001",
					Resources.getString((editable)
							|| this.compactMode ? autoNumbers ? "M3Text01"
							: "M3Text00" : autoNumbers ? "M3Text03"
							: "M3Text02"));

			// move current step down/up
			registry.setEnabledVisibleIf("M2Row01", ((selectedRow > this.getTable().table.getFixedRows()))
					|| (editable), true, updateDialogs);

			// edit document
			registry.setEnabledAndVisible("M3Creat00", editable);

			// add subproject only within process steps
			boolean rowIsActive = (selectedRow > this.getTable().table.getFixedRows());
			boolean rowIsEditable = editable && (rowIsActive)
					&& !isPseudoActivity && (selectedShape == null);
			boolean rowHasDoc = rowIsActive && !isPseudoActivity
					&& (selectedShape == null)
					&& (super.getSession()
							.getStatusCode(2) > 0);
			// rowHasDocand also needs documents on the activity.
			boolean rowHasDocand = rowHasDoc
					&& (this.activityModel.getPart(activeColumn).getTransitionCount() > 0);

			// edit step
			registry.setEnabledVisibleIf("_Text", ((editable) || this.compactMode) && (rowIsActive)
					&& !isPseudoActivity && (selectedShape == null)
					&& !isDocumentPos, (editable) || this.compactMode, updateDialogs);
			registry.setEnabledVisibleIf("M3Info03", rowIsActive && !isPseudoActivity, true, updateDialogs);
			registry.setEnabledVisibleIf("M3SubPr00", rowIsEditable,
					editable, updateDialogs);
			registry.setEnabledVisibleIf("M3SubPr02", rowIsEditable,
					editable, updateDialogs);
			registry.setEnabledAndVisible("M3SubPr01", rowIsEditable && (selectedShape == null)
					&& (this.activityModel
					.getPart(activeColumn).getSubprocess() > 0));
			registry.setEnabledVisibleIf("M1Dele00", rowIsEditable,
					editable, updateDialogs);
			registry.setEnabledAndVisible("_T011", rowIsEditable && (editable)
					&& (updateDialogs));
			registry.setEnabledVisibleIf("M3Heigh01", rowIsEditable,
					editable, updateDialogs);
			registry.setEnabledVisibleIf("M3Hyper00", rowIsEditable,
					editable, updateDialogs);
			registry.setEnabledVisibleIf("MpFont00", rowIsEditable,
					(editable), updateDialogs);

			// popup menu by a document
			registry.setEnabledVisibleIf("DlDokum01", (rowHasDoc), (rowHasDoc), updateDialogs);
			registry.setEnabledVisibleIf("M3Docum00", (rowHasDoc)
					&& (editable), (editable), updateDialogs);
			registry.setEnabledVisibleIf("MpDocum00", (rowHasDocand), (rowHasDocand), updateDialogs);

			// add subprocess
			boolean isMacro = (this.activityModel.getMacroCount() > 0)
					&& ((isPseudoActivity) || (
								(selectedRow > this.getTable().table.getFixedRows())
								&& (this.activityModel.findPart(activeColumn) != null)));
			registry.setEnabledAndVisible("M2PPart00", ((editable)
					|| (isMacro) ? true : false));
			registry.setEnabledAndVisible("_popadd", editable);
			registry.setEnabledVisibleIf("_popchange", ((editable) && (isMacro)),
					editable, updateDialogs);
			registry.setEnabledVisibleIf("_popname", ((isActive)),
					editable || ((isMacro) && (this.compactMode)),
					updateDialogs);
			registry.setEnabledVisibleIf(
					"_popdel",
					(editable) && (this.activityModel.getMacroCount() > 0),
					editable, updateDialogs);

			// add subprocess participant
			boolean isGeneralMacro = this.activityModel.getMacroCount() > 0;
			registry.setEnabledVisibleIf("M3PPart00", isGeneralMacro, true, updateDialogs);
			registry.setEnabledVisibleIf("M3PPart03", isGeneralMacro, true, updateDialogs);

			// macro node expand/collapse
			registry.setEnabledAndVisible("M2Expan01", isPseudoActivity);
			registry.setEnabledAndVisible("M2Colla02", !isPseudoActivity
					&& (isMacro));

			// table properties
			registry.setEnabledAndVisible("M3Table00", editable);
			registry.setEnabledAndVisible("_T100", editable);

			// review comments
			registry.setEnabledAndVisible("DbComme00", (super.getSession()
					.checkAccess(true, false))
					&& (super.getSession()
							.getStatusCode(15) > 0));

			// label for the access mode switch
			boolean moveMode = hasActiveInput();
			String artifact="M2Mode04";
			registry.setEnabledAndVisible(artifact, moveMode);
			if (moveMode) {
				registry.setText2(artifact,
						Resources.getString(editable ? "M2Mode05"
								: artifact));
			}

			// fixed header
			registry.setEnabledAndVisible("M3HeadF00", !Settings.isOverridden("fixheader"));
			registry.setSelected4("M3HeadF00", this.activityModel.hasFlag(1, -1));

			boolean isIgnoreAxI = this.activityModel.hasFlag(128, -1);
			registry.setEnabledVisible("M2Devid00", editable,
					useAltColumnLabels
							&& (super.getDisplayOptions().extendedPrint || isIgnoreAxI));
			registry.setSelected4("M2Devid00", isIgnoreAxI);

			// edit transitions contained in the column
			boolean isLink = (selectedShape instanceof ArrowConnector)
					&& (saver.countSteps(super.getTable(), super.getTable()
							.getLinkCells((ArrowConnector) selectedShape)[0]) > -1);
			registry.setEnabledVisibleIf("M2Relat00", (isLink) || (editable), true,
					updateDialogs);
			registry.setEnabledVisibleIf("MpInfo01", (isLink), true, updateDialogs);
			registry.setEnabledVisibleIf("_T012", (isLink)
					&& (editable), true, updateDialogs);
			registry.setEnabledVisibleIf("M2Dele02", (isLink)
					&& (editable), true, updateDialogs);
			registry.setEnabledVisibleIf("M3Marks02", (editable), true, updateDialogs);
			styles = (super.getTable().getStyle());
			registry.setSelected4("M3Marks02", super.getTable().getSettings().highlightEnabled);

			// insert new shape
			registry.setEnabledVisibleIf("M3Inser00", isDocumentPos, true, updateDialogs);
			registry.setEnabledVisibleIf("M2Shape00", ((isLinked) || (isDocumentPos)),
					true, updateDialogs);
			registry.setEnabledVisibleIf("M3Info01", isLinked, true, updateDialogs);
			registry.setText2(
					"M3Info01",
					Resources.getString((editable)
							|| this.compactMode ? "M3Info01" : "M3Conne06"));
			registry.setEnabledVisibleIf("M2Dele03", (isLinked & editable), true,
					updateDialogs);

			// insert connectors
			Relationship[] connectors;
			int connectorAmount;
			int i;
			boolean connStartTo = false;
			boolean connEndFrom = false;
			// A shape qualifies for connections when it spans one row below the header row and is
			// connectable.
			boolean connectWith = (!isPseudoActivity)
					&& (selectedShape == null) & (selectedColumn == 1)
					&& (selectedRow > this.getTable().table.getFixedRows());
			if (selectedShape instanceof ImageShape) {
				connectWith = !isPseudoActivity
						& (super.getTable().getRowSpan((ImageShape) selectedShape) == 1)
						&& (super.getTable().getShapeColumn((ImageShape) selectedShape) > this.getTable().layout
								.getHeaderRow());
				if (connectWith) {
					connectWith = ((new ShapeFigure((ImageShape) selectedShape))
							.connectable);
				}
				connectors = connectWith ? super.getTable()
						.getConnectors((StyledComponent) selectedShape) : null;
				connectorAmount = (connectors == null) ? 0
						: connectors.length;
				// Existing start (-2) and end (-1) markers set the ticks of M3Start00 and
				// M3PrEnd00.
				for (i = 0; i < connectorAmount; i++) {
					if (connectors[i] != null) {
						connStartTo |= (connectors[i]).lineStyle == -2;
						connEndFrom |= (connectors[i]).lineStyle == -1;
					}
				}
			}
			registry.setEnabledVisibleIf("M2Conne00", connectWith && (editable), true,
					updateDialogs);
			registry.setEnabledVisibleIf("M3Type00", connectWith & (editable), true,
					updateDialogs);
			registry.setEnabledVisibleIf("M3Posit01", (connectWith & editable), true,
					updateDialogs);
			registry.setEnabledVisibleIf("M3Start00",
					(connectWith & (editable)), true,
					updateDialogs);
			if (connectWith) {
				registry.setSelected4("M3Start00", connStartTo);
			}
			registry.setEnabledVisibleIf("M3PrEnd00",
					(connectWith & (editable)), true,
					updateDialogs);
			if (connectWith) {
				registry.setSelected4("M3PrEnd00", connEndFrom);
			}

			// A control without a process transition counts as free.
			boolean isFree = selectedShape instanceof Relationship
					&& (super.getRelationItem((Relationship) selectedShape) == null);
			registry.setEnabledVisibleIf("M2Contr00", (isFree || editable), true, updateDialogs);
			registry.setEnabledAndVisible("M3Marks03", editable);
			registry.setSelected4("M3Marks03", this.marksVisible);
			registry.setEnabledVisibleIf("M3Info02", (isFree), true, updateDialogs);
			registry.setText2(
					"M3Info02",
					Resources.getString((editable)
							|| this.compactMode ? "M3Info02" : "DlCrite00"));
			registry.setEnabledAndVisible("MpLineD01",
					(isFree & editable) && (isBentLink));
			registry.setEnabledVisibleIf("MpColor00",
					(isFree & (editable)), true, updateDialogs);
			registry.setEnabledVisibleIf("M3Width06", (isFree & editable), true,
					updateDialogs);
			registry.setEnabledVisibleIf("M3Forma00",
					(isFree & (editable)), true, updateDialogs);
			registry.setEnabledVisibleIf("MpInfo02", (isFree & (editable)), true,
					updateDialogs);
			// Delete control takes any control, a start or end marker with its transition
			registry.setEnabledVisibleIf("M2Dele00", (selectedShape instanceof Relationship & editable), true,
					updateDialogs);

			// add common menu items
			super.applyMenuState(registry, updateDialogs);
		}
	}

  /**
   * Opens the column dialog listing the process participants, with
   * the participant of the selected row preselected.
   */
  public final void updateResourceSelection(boolean dangling) {
    // The dialog opens only with lanes and a selected content row.
    if (activityModel.participantCount() <= 0
     || getTable().getSelectedRow() <= getTable().table.getFixedRows()
     || getTable().getSelectedRow() >= getTable().getRowCount()-4)
      return ;
    ComponentNode cddb = XmlDialogs.loadFromPath("kern/process/resources/diaColumn.xml");
    ComponentNode alsb = cddb.findByKey("M2Invol00");
    String [] lst = new String[activityModel.participantCount()];
    for (int i = 0; i < activityModel.participantCount(); i++) {
      // Example: participants "A" and "B" are listed as "1: A" and "2: B".
      lst[i] = (i+1)+": "+activityModel.participants[i].name;
    }
    alsb.setValues(lst);
    // The selected row's participant is preselected.
    alsb.setValueObject(new String [] { lst[getTable().getSelectedRow()-getTable().table.getFixedRows()-1] });
    super.runExportDialog(cddb);
  }

  /**
   * Refreshes the dialog; the tree texts are reloaded when the
   * language or the template type has changed.
   */
  public final void refresh() {
    super.refresh();
    // A new language or template type reloads the palette texts before the dialog is rebuilt.
    if (localeTracker.hasLanguageChanged() || !StringUtils.isSameOrEmpty(templateTypeKey,Settings.getProperty("TemplateType"))) {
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
    // A changed look and feel rebuilds the palette and updates the table view.
    if (localeTracker.hasLookAndFeelChanged())
      activateTree();
  }
  
  protected final void updateTitle() {
    Session2 ses;
    // documentOpen follows whether process information exists.
    documentOpen = processInfo != null;
    if ((ses = getSession()) != null)
      setTitle(StringUtils.toStringOrEmpty((Object)activityModel.name)+" ("+ses.formatName("Versi00")+" "+((processInfo == null)?"1, "+ses.formatName("New00"):processInfo.docVersion+", "+(processInfo.statusText != null ? processInfo.statusText : ses.format(processInfo.status)))+") - "+ses.formatName(this.editable?"Mode00":compactMode?"Mode01":"Mode02"));
    // The mode switch needs process information and active input.
    arrowBuffer.setEnabledAndVisible("M2Mode04",processInfo != null && hasActiveInput());
  }

  public final void mouseMoved(MouseEvent e) { }
  public final void mouseDragged(MouseEvent e) {
    // Drags from a tree are handed back to that tree.
    Object caller = (e == null)?null:e.getSource();
    if (caller instanceof DraggableTree) {
      DraggableTree tree = (DraggableTree)caller;
      tree.handleDrag(e,true,tree);
    }
  }
  
  protected final int participantCount() {
    // Lanes of the process.
    return activityModel.participantCount();
  }

  /**
   * Builds the form document of the process and
   * sets up the form filler.
   */
  private void loadTemplate() {
    try {
      // Builds the table from the process; errors are logged, and an InstantiationException is
      // also shown.
      DocumentTabs form = saver.buildDocument(activityModel,true,null,false,null,processInfo,context,true);
      // The String class is looked up once and cached.
      FormattedDocument doc = new FormattedDocument((stringClass == null)?stringClass = classForName("java.lang.String"):stringClass,100);
      doc.multiline = true;
      doc.valueListener = new TextRejectHandler(new UnsupportedDecoratorDialog(form.view));
      form.setDocument(doc);
      // The form filler is recreated for the new table.
      dialogHelper = new FormFiller(context,activityModel,form,saver,getSession(),cachedDocument);
      super.setSheet(form);
      // The process's resource replaces processInfo and updates the title.
      if (activityModel.resource != null) {
        processInfo = activityModel.resource;
        updateTitle();
      }
    }
    catch (IOException e) {
      Logger2.getInstance().logThrowable(e,6);
    }
    catch (InstantiationException e) {
      Logger2.getInstance().logThrowable(e,4);
      XmlDialogs.showError(host.getProject(),"DtError00",e.getMessage());
    }
  }

  /**
   * Schedules a reload.
   */
  public final void requestReload(boolean isPropertiesView) {
    // Only sets pendingState; the work happens later.
    pendingState = true;
  }

  /**
   * Rereads the diagram spec and recompiles the form.
   */
  public final void reload() {
    // A palette whose background does not match the layout is rebuilt first.
    if (!cellEditor.model.background.equals(super.getDisplayOptions().modernLayout?UiTheme.colorTabBackground:Color.white))
      initTreeStyles();
    loadTemplate();
    rebuildTree();
  }

  /**
   * Shows the tree's menu at the given point when this
   * dialog is the active one.
   */
  public final void showMenu(TreeNode node, Component component, Point point) {
    // Draws the drag image only in the active window.
    if (component != null && point != null && this == host.getContext()) {
      ParticipantView target = context.getSession().gridView;
      DraggableTree tree;
      if ((tree = target.tree) != null) {
         tree.updateDragImage(component,point);
         tree.paintDragImage(component.getGraphics());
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
    // and the node is a MenuTreeNode.
    if (e != null && e.x >= getLocationOf(getTable().view).x && component != null && this == host.getContext() && node instanceof MenuTreeNode) {
      // Locations are relative to the table view.
      Point off;
      off = getLocationOf(getTable().view);
      byte kind = ((MenuTreeNode)node).kind;
      int row = getTable().rowAt(e.x - off.x, e.y - off.y);
      // Participant kinds 16, 33 and 35 add a lane at the selected column.
      if (kind == 16 || kind == 33 || kind == 35) {
        insertRow(getTable().getSelectedRow(),((MenuTreeNode)node).id,node.toString(),null,true);
        return ;
      }
      // Document kinds 7, 8 and 9 bind a document to the activity of the target row.
      if (kind == 7 || kind == 9 || kind == 8) {
        int actIdx; 
        if ((actIdx = saver.countSteps(super.getTable(), row)) <= -1) {
          if (row > getTable().table.getFixedRows())
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlNoDoc00"));
          return ;
        }
        assignDocument(((MenuTreeNode)node).id,actIdx,clicked,host.getProject());
        return ;
      }
      // Process kinds 2, 3 and 4 become the subprocess; an existing name asks whether to take the
      // title.
      if (kind == 2 || kind == 4 || kind == 3) {
        int actIdx;
        if ((actIdx = saver.countSteps(super.getTable(), row)) <= -1) {
          if (row > getTable().table.getFixedRows())
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlNoPro00"));
          return ;
        }
        String descr = getTable().getCellText(row,getTable().table.getFixedColumns());
        boolean shouldIncl = StringUtils.isBlank(descr);
        boolean cancelled = false;
        if (!shouldIncl) {
          switch (XmlDialogs.askYesNoCancel(host.getProject(),"DtInfo00",Resources.getString("DlDesSP00"),true)) {
            case 2: shouldIncl = true; break;
            case 3: break;
            default: cancelled = true; break;
           }
        }
        if (cancelled)
          return ;
        String nodeDesc = node.toString();
        createSubprocess(((MenuTreeNode)node).id,nodeDesc,shouldIncl,actIdx);
        return ;
      }
      // Resource kinds 15 and 36 become parameters; the same resource and direction twice is
      // refused.
      if (kind == 15 || kind == 36) {
        int actIdx;
        if ((actIdx = saver.countSteps(super.getTable(), row)) <= -1) {
          if (row > getTable().table.getFixedRows())
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlNoRes00"));
          return ;
        }
        Activity activity = activityModel.getPart(actIdx);
        Attribute combine = new Attribute(-1,((MenuTreeNode)node).id,node.toString(),false,clicked,0.0,null,null,null,false);
        for (int i = 0; i < activity.getParameterCount(); i++) {
          if (activity.getParameter(i).output == combine.output
           && activity.getParameter(i).resourceId == combine.resourceId) {
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlProRe01"));
            return ;
          }
        }
        String unitText = StringUtils.toStringOrEmpty(((MenuTreeNode)node).data);
        ComponentNode eingabe = XmlDialogs.loadFromPath("kern/process/resources/diaResourceQuantity.xml");
        ComponentNode outAlsb = eingabe.findByKey("DtOut00");
        if (outAlsb != null) {
          outAlsb.setBooleanValue(clicked);
        }
        ComponentNode gbedBck = eingabe.findByKey("DlEinh00");
        if (gbedBck != null) {
          // A unit text starting with a tab is shown in red.
          gbedBck.setAttribute(PropertyKey.foreground,unitText.length() > 0 && unitText.charAt(0) == '\t'?"FF0000":"");
          gbedBck.setStringValue(unitText.length() == 0?" ":unitText);
        }
        boolean ok = (eingabe.handleEvent(host.getProject(),null)) == 1;
        boolean found = false;
        if (ok) {
          if (outAlsb != null) {
            // Changing the direction in the dialog checks the duplicate again.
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
          combine.setQuantity(StringUtils.toInt(eingabe.getChildValue("DlMeAn00")));
        }
        eingabe.destroy();
        if (found) {
          XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlProRe01"));
          return ;
        }
        if (ok) {
          combine.unit = unitText.trim();
          activity.addParameter(combine);
          saver.writeInputs(getTable(),activity,row,false);
        }
        return ;
      }
      // Kind 25 adds a key figure once per activity.
      if (kind == 25) {
        int actIdx;
        if ((actIdx = saver.countSteps(super.getTable(), row)) <= -1) {
          if (row > getTable().table.getFixedRows())
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlNoKey00"));
          return ;
        }
        Activity activity = activityModel.getPart(actIdx);
        int mid = ((MenuTreeNode)node).id;
        for (int i = 0; i < activity.getNoteCount(); i++) {
          if (activity.getNote(i).id == mid) {
            XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlKeyFi02"));
            return ;
          }
        }
        try {
          activity.addNote((KeyFigureReference)getSession().getRecord(32,mid));
          saver.writeOutputs(getTable(),activity,row,false);
        }
        catch (ServiceException b) {
          XmlDialogs.showError(host.getProject(),"DtError09",StringUtils.joinWithBr(b.messages));
         }
        return ;
      }
      // Any other kind shows DlErrDr00.
      XmlDialogs.showError(host.getProject(),"DtError00",Resources.getString("DlErrDr00"));
    }
  }

  public final void close() {
    // Closing only redraws the table.
    getTable().refresh();
  }
  
  public final void selectionChanged(boolean reload) { }

  /**
   * Returns the format viewer component.
   */
  public final Component getComponent() {
    // The table view is the window's component.
    return getTable().view;
  }

  /**
   * Reloads the texts of the template tree.
   */
  private void initTree() {
    // Texts are set before the template key is stored again.
    fillTemplateNames();
    cellEditor.setText(Resources.getString("M1Tree00"));
    initTemplateType();
  }

  private void activateTree() {
    initTreeStyles();
    // The table view picks up the new look and feel.
    javax.swing.SwingUtilities.updateComponentTreeUI(getTable().view);
  }

  /**
   * Creates the template tree and its cells.
   */
  private void initTreeStyles() {
    BevelCellPanel newShell;
    Session2 ses;
    // The modern layout gets its own palette and records the session version.
    if ((ses = getSession()) != null && super.getDisplayOptions().modernLayout) {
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
      // Cells 10 to 13 show the function names; cell 12 is bold.
      newShell.setCell(10,(byte)66).label = ses.formatName("Funct11");
      newShell.setCell(11,(byte)67).label = ses.formatName("Funct10");
      newShell.setCell(12,(byte)68).label = "<b>"+ses.formatName("Funct14")+"</b>";
      newShell.setCell(13,(byte)69).label = ses.formatName("Funct13");
      newShell.setPalettes(new Color[] { UiTheme.colorRed,UiTheme.colorCanvas,null,UiTheme.colorRule,null },
                           new Color[] { UiTheme.colorHeader,UiTheme.colorRule,null,UiTheme.colorCanvas,null },
                           new Color[] { UiTheme.colorFooter,UiTheme.colorRule,null,UiTheme.colorCanvas,null });
      defaultTemplateName = ses.getVersion();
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
      defaultTemplateName = "";
    }
    // The palette is keyed by this class's hash code.
    cellEditor = new CellEditor(Resources.getString("M1Tree00"),(selfClass == null?selfClass = classForName("unnamed.ActivityDialog"):selfClass).hashCode(),newShell);
    fillTemplateNames();
  }

  /**
   * Checks whether the process instance is in status 2 or 3, the session
   * flag 2 is set and nothing is pending.
   */
  private boolean hasActiveInput() {
    // Input needs process information with status 2 or 3, status code 0 with bit 2 set, and no
    // unsaved change.
    if (processInfo == null)
      return false;
    if (processInfo.status != 2
     && processInfo.status != 3)
      return false;
    if ((getSession().getStatusCode(0) & 2) == 0)
      return false;
    if (super.isModified())
      return false;
    return true;
  }

  /**
   * Fills the template names.
   */
  private static void fillTemplateNames() {
    // Fourteen cells, matching the palette size.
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
    // A missing class becomes a NoClassDefFoundError.
    try { clazz = Class.forName(eep); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    return clazz;
  }

  private DocumentTabs superTable() {
    // Shortcut for the table.
    return super.getTable();
  }

  private Session2 superSession() {
    // Shortcut for the session.
    return super.getSession();
  }

  private ViewState superViewSettings() {
    // Shortcut for the view settings.
    return super.getViewSettings();
  }

  private int superActivityIndex(int row) {
    // Shortcut for the activity index of a row.
    return saver.countSteps(super.getTable(), row);
  }

  /**
   * Enables an option of the export dialog; an option without content is also unchecked.
   */
  private static void enableAttribute(ComponentNode option, boolean enabled) {
    // Disabled options are also unchecked.
    if (option != null) {
      option.setEnabled(enabled);
      if (!enabled)
        option.setValueObject(Boolean.FALSE);
    }
  }

  /**
   * Puts an arrow taken from the clipboard into the grid.
   */
  private void placeConnector(ArrowConnector connector) {
    // The pasted arrow is drawn and the window marked modified.
    super.getTable().addDrawable(connector);
    super.setModified(true);
  }

  /**
   * Puts a shape taken from the clipboard into the selected cell of the grid.
   */
  private void placeShape(ImageShape shape) {
    // The pasted shape moves to the selected cell.
    super.getTable().moveShape(shape, super.getTable().getSelectedRow(), super.getTable().getSelectedColumn(), false);
    super.setModified(true);
  }

  /**
   * The dragged tree node is drawn by the tree itself; the chart shows no image of its own.
   */
  public final void setDragImageVisible(boolean visible) {
  }

  /**
   * @return the index of the partition holding the activity of a grid column, -1 when none does
   */
  private int sectionAt(int column) {
    // Returns the index of the partition whose flow link holds the column's activity.
    FlowLink part = this.activityModel.getFlowLink(saver.countSteps(super.getTable(), column));
    for (int i = 0; part != null && i < this.activityModel.partCount(); i++)
      if (this.activityModel.parts[i] == part)
        return i;
    return -1;
  }


  /** Whether the menus of the chart were installed once (restoreState installs them again). */
  private boolean menuReady;

  /** Whether a process document is shown (the chart has its process information). */
  private boolean documentOpen;

  /** Whether the control marks (M3Marks03) are shown. */
  private boolean marksVisible;

  /**
   * The edit state of the shown document.
   */
  private static final class EditMode
  {
    /** Whether the document is edited (write mode). */
    final boolean writable;

    EditMode(boolean writable)
    {
      // Stores the write mode.
      this.writable = writable;
    }
  }

  /**
   * @return the edit state of the shown document
   */
  private EditMode getContext()
  {
    // A new EditMode each call, from the edit state.
    return new EditMode(this.editable);
  }

  /**
   * @return whether the chart is shown as a compact table (table mode)
   */
  private boolean isCompactView()
  {
    // Table mode of the base class.
    return super.isTableMode();
  }

  /**
   * Checks the cells of an arrow drawn by dragging from (row, startColumn) to (endRow,
   * endColumn); see validateArrow.
   */
  private boolean isDropAllowed(int row, int startColumn, int endRow, int endColumn, ArrowConnector arrow)
  {
    // Same checks as validateArrow.
    return validateArrow(row, startColumn, endRow, endColumn, arrow);
  }

  /**
   * Expands or collapses the part (macro) of a row: on the label row of a part its activity rows
   * are shown, on an activity row of a part they are hidden and the label row is selected.
   *
   * @param row the row
   * @param column the column selected afterwards
   */
  private void toggleRow(int row, int column)
  {
    final DocumentTabs table = super.getTable();
    final int index = saver.countSteps(table, row);
    // A row without activity uses the next row's activity.
    final FlowLink part = this.activityModel.getFlowLink(index > -1 ? index : saver.countSteps(table, row + 1));

    if (part != null)
    {
      final int first = saver.computeRowIndex(table, this.activityModel.getRecordAt(part.start));
      final int last = saver.computeRowIndex(table, this.activityModel.getRecordAt(part.end));
      // A label row expands the partition; an activity row collapses it.
      final boolean expand = index == -1;

      table.autoRefresh = false;
      for (int r = first; r <= last; r++)
      {
        table.setRowVisible(r, expand);
      }
      this.saver.layoutRows(table, this.activityModel);
      table.autoRefresh = true;
      table.refresh();
      // Collapsing selects the row before the partition, but at least row 1.
      table.selectCell(expand ? row : Math.max(1, first - 1), column);
      updateMenus();
    }
  }

  /**
   * Sets up the notes page (_AI002) of the activity dialog: it takes input only when the chart
   * is edited, or in compact mode.
   *
   * @param tabGroup the tab group of the dialog
   * @param withInput whether the page may take input at all
   */
  private void addNotesPanel(ComponentNode tabGroup, boolean withInput)
  {
    // The notes page accepts input only in edit or compact mode.
    final ComponentNode notes = tabGroup == null ? null : tabGroup.findByKey("_AI002");

    if (notes != null)
    {
      notes.setActiveRecursive(withInput && (this.editable || this.compactMode));
    }
  }

  /**
   * Sets up the tool bar (_toolbar) of the activity dialog: its buttons work only when the chart
   * is edited, or in compact mode.
   */
  private void addButtonPanel(ComponentNode tabGroup)
  {
    // The toolbar works only in edit or compact mode.
    final ComponentNode toolbar = tabGroup == null ? null : tabGroup.findByKey("_toolbar");

    if (toolbar != null)
    {
      toolbar.setActiveRecursive(this.editable || this.compactMode);
    }
  }
} // ActivityDialog
