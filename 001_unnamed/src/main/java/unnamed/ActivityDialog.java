package unnamed;

import java.awt.Color;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * De dialog van een aktiviteit.
 */
public final class ActivityDialog
extends      DiagramBase
implements   SelectionListener, MenuProvider, EditHandler, MouseMotionListener
{
  /** De componentRegistry. */
  private static final ComponentRegistry componentRegistry = new ComponentRegistry();

  /** De pending componentRegistry. */
  private static final ComponentRegistry pendingRegistry = new ComponentRegistry();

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

  static
  {
    initTemplateType ();
  } /* static */

  /**
  * De prop TemplateType afregelen.
  */
  private static void initTemplateType ()
  {
    // This is read once when the class loads. The constructor compares the current property with
    // it but does not update it.
    templateTypeKey = Settings.getProperty ("TemplateType");
  } // initTemplateType

  /**
  * De override van de editeerbaarheid. Bij <code>true</code> mag het
  * diagram altijd afgesloten worden.
  */
  private boolean enabledOverride;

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
  private ComponentNode cachedAttributes;

  /**
  * Het bij de procesdialoog behorende datamodel.
  */
  private Process process;

  /**
  * De formulier vuller.
  */
  private FormFiller formFiller;

  /**
  * De image cache.
  */
  private ImageCache imageCache;

  /**
  * Cached Class instance.
  */
  private static Class cachedClassA;

  /**
  * Cached Class instance.
  */
  private static Class cachedClassB;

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
    // Passing -1 rows and columns marks an existing process, so no activities or columns are
    // created.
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
    super ( process, ec, true
          , enabled, lock, true
          );

    this.process          = process;
    this.processInfo      =
      processInfo == null ? process.processInfo : processInfo;

    Session2 session = ec.getStrings ();

    formFiller = new FormFiller (session, process, editor);

    if (rows > -1)
    {
      // The lower ten bits of the stored flags (mask 1023) are kept and all higher bits come from
      // the template bar, e.g. stored flags 5123 keep 3.
      process.setFlags
      ( ( process.viewFlags & 1023 )
      | ec.focusTemplateBar ().getFlags (session)
      );
      // A deferred template bar always sets flag 1, whatever the stored flags held.
      if (ec.focusTemplateBar ().deferred)
      {
        process.setFlag (1, true);

      } /* if */

      process.name =
        session.getVersion ();
      TranslationSet l =
        session.getConnection ();
      process.translations = l;

      if (rows > 0)
      {
        // Activities get distinct negative ids -1, -2, ... in row order.
        int id = -1;
        double factor = ec.focusTemplateBar ().factor;
        // This is integer division: percentage 50 with maximum 99 gives 5000 / 100 = 50. A maximum
        // of -1 divides by zero.
        int sliderFactor =
         ( ec.focusTemplateBar ().percentage
         * 100
         )
         / ( ( ec.focusTemplateBar ()
               . maximum
             )
           + 1
           );

        process.setLevel (rows);

        for (int i = 0; i < rows; i ++)
        {
          Activity activity =
            new Activity
            ( id --, null, i
            );
          // Each translation field receives its own copy() of the list instead of sharing l.
          if (l != null)
          {
            activity.titleTranslations =
              l.copy ();

            activity.setAimTranslations (l.copy ());

            activity.setDescriptionTranslations (l.copy ());
          }
          activity.setFactor (factor);
          activity.setPercentage (sliderFactor);

          process.setChild (i, activity);
        } // for
      }

      // The column count is set before the loop fills process.columns up to that count.
      process.setColumnCount (columns);

      for (int i = 0; i < columns; i ++)
      {
        Descriptor descriptor =
          new Descriptor
          ( -1, "", i
          );

        descriptor.setStyle
        ( ec.focusTemplateBar ()
          . columnStyle
        );

        process.columns [i] = descriptor;
      } // for
    }
    else if
    ( processInfo != null
    && ! processInfo.locked
    )
    {
      process.setFlags
      ( ( process.viewFlags & 1023 )
      | ec.focusTemplateBar ().getFlags (session)
      );
      if (ec.focusTemplateBar ().deferred)
      {
        process.setFlag (1, true);

      } // if
    } // if

    String alternatives =
      ec.focusTemplateBar ()
      . options;

    int length =
      alternatives == null
      ? 0
      : alternatives.length ();

    char c;

    // Character 0 of options drives flag 4 and character 1 drives flag 8. '1' sets the flag, '0'
    // clears it, and any other character or a missing position leaves it as it is, e.g. "1x" sets
    // flag 4 and keeps flag 8.
    c =
      length > 0
      ? alternatives.charAt (0)
      : '-';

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

    // When the session version equals defaultTemplateName, styles are rebuilt only if the locale
    // changed or TemplateType differs from the value read at class load. Any other version resets
    // them.
    if
    ( defaultTemplateName.equals
      ( session.getVersion ()
      )
    )
    {
      if
      (    localeTracker.hasChanged ()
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
      resetTreeStyles ();
    } // if

    // The first dialog builds the whole tree; later ones rebuild only the styles after a locale
    // change.
    if (localeTracker.isFirst ())
    {
      initTree ();
    }
    else
    if (localeTracker.hasChanged ())
    {
      initTreeStyles ();
    }

    super.setFormControls
    ( new FormControl []
      { cellEditor
      , editor.getFormControls ()
        . lookup
          ( super.getClass ()
            . hashCode ()
          )
      }
    );

    setAllListeners (false);

    enabledOverride = false;

    loadTemplate ();

    // A non-editable dialog sets table mode 4 after the template is loaded.
    if (! enabled)
    {
      super.getTableContext ().setMode
      ( (byte) 4
      );
    } // if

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
    if (document != null)
    {
      ComponentNode ProcessExportAttrs =
        combi == null
        ? mainWindow.getAttributes ()
        : combi;

      ComponentNode diaExportAttrs =
        XmlDialogs.loadFromPath
        ( "kern/process/resources/diaExport.xml"
        );
      Session2 session = super.getSessionContext ();

      try
      {
        ExportConfig cache =
          processDocWriter.createConfig
          ( diaExportAttrs, session.getLanguage (), document,
            process.exportSettings
          );

        ComponentNode preferences =
          diaExportAttrs.getChild ("_PE025");

        diaExportAttrs.setDefault
        ( "KmTree06", PropertyKey.TREE_FORMAT,
          "005000"
        );

        // Each option is enabled only when the process has content for it.
        enableAttribute
        ( diaExportAttrs.getChild ("DlTopic01"),
          processInfo != null
          && ! StringUtils.isBlank
                ( processInfo
                . topic
                )
        );
        enableAttribute
        ( diaExportAttrs.getChild ("DlProDo00"),
          processInfo != null
          && processInfo.getDocumentCount () > 0
        );

        enableAttribute
        ( diaExportAttrs.getChild ("DlProRe00"),
          processInfo != null
          && processInfo.getRecordCount () > 0
        );

        enableAttribute
        ( diaExportAttrs.getChild ("DlKeyFi03"),
          processInfo != null
          && processInfo.getKeyFigureCount () > 0
        );

        boolean aim = false;
        boolean description = false;
        boolean activity = process.getTitleCount () > 0;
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
          i < process.childCount ();
          i ++
        )
        {
          Activity act =
            process.getPart (i);

          aim |=
            ! StringUtils.isBlank
            ( act.getAim ()
            );

          description |=
            ! StringUtils.isBlank
            ( act.getDescription ()
            );

          activity |= act.responsible != 0;

          involved |= act.hasInvolved ();

          input |= act.getInputCount () > 0;

          for
          ( int j = 0;
            j < act.getInputCount ();
            j ++
          )
          {
            Binding ab = act.getInput (j);
            output |= ab.output;
          } // for

          keyFigure |= act.getKeyFigureCount () > 0;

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

          quali |= act.hasCheck (3);
          envir |= act.hasCheck (5);
          safet |= act.hasCheck (1);
          risk  |= act.hasCheck (4);
          profi |= act.hasCheck (2);
        } // for

        enableAttribute ( diaExportAttrs.getChild ("DlAim00")
          , aim
          );

        enableAttribute ( diaExportAttrs.getChild ("DlDescr01")
          , description
          );

        enableAttribute ( diaExportAttrs.getChild ("KrTitle01")
          , activity
          );

        enableAttribute ( diaExportAttrs.getChild ("DlInvol00")
          , involved
          );

        enableAttribute ( diaExportAttrs.getChild ("DlInput00")
          , input
          );

        enableAttribute ( diaExportAttrs.getChild ("M2KeyFi00")
          , keyFigure
          );

        enableAttribute ( diaExportAttrs.getChild ("DtOut00")
          , output
          );

        enableAttribute ( diaExportAttrs.getChild ("DlQuali00")
          , quali
          );

        enableAttribute ( diaExportAttrs.getChild ("DlEnvir00")
          , envir
          );

        enableAttribute ( diaExportAttrs.getChild ("DlSafet00")
          , safet
          );

        enableAttribute ( diaExportAttrs.getChild ("DlRisk00")
          , risk
          );

        enableAttribute ( diaExportAttrs.getChild ("DlProfi00")
          , profi
          );

        // M3Conne09 needs an aim or a description; M2Risk00 needs at least one of the five checks.
        enableAttribute ( diaExportAttrs.getChild ("M3Conne09")
          , aim
            || description
          );

        enableAttribute ( diaExportAttrs.getChild ("M2Risk00")
          , quali
            || envir
            || safet
            || risk
            || profi
          );

        String fileName = null;

        // Only dialog result 1 proceeds; any other result leaves fileName null and skips the
        // export.
        if
        ( diaExportAttrs.showDialog
          ( ProcessExportAttrs, null
          ) == 1
        )
        {
          fileName =
            StringUtils.toStringOrEmpty
            ( diaExportAttrs.getValue ("DlExpoF00")
            );
          try
          {
            // Controleer of de naam een geldig pad is.
            new File (fileName)
            . getCanonicalPath ();
          }
          catch (IOException ie)
          {
            // An invalid path shows its message and cancels the export by clearing fileName.
            XmlDialogs.showError
              ( ProcessExportAttrs,
                "DtInfo00", ie.getMessage ()
              );
            fileName = null;
          } // try
        } // if

        if (fileName != null)
        {
          mainWindow.showProgress (this, "");

          // The parent directory is remembered for the file chooser. A bare file name has no
          // parent and leaves the chooser unchanged.
          String dir =
            new File (fileName)
            . getParent ();

          if (dir != null)
          {
            DirectoryChooser.setLastDirectory (dir);

          } // if

          String type =
            StringUtils.toStringOrEmpty
            ( diaExportAttrs.getValue ("DlType00")
            );

          // This must run before applySettings, so output whose type contains ".doc" never uses
          // the DlFloat00 and M3Heads00 options.
          if (type.indexOf (".doc") > -1)
          {
            diaExportAttrs.setChecked ("DlFloat00", false);
            diaExportAttrs.setChecked ("M3Heads00", false);
          } // if

          KeyedLookup lookup = null;

          BufferedImage hMap = null;

          ProcessDocumentWriter.applySettings (diaExportAttrs);

          cache.setNumber (process.number);
          cache.setAttributes (diaExportAttrs);

          // From here on fileName is the cache's output file, not the name entered in the dialog.
          // dir still holds the parent of the entered name.
          fileName =
            cache.getOutputFile ();

          // Bit 2 of option 5 selects mode 0 and dispatches the cache with code 66 before the
          // language is set.
          if
          ( ( session.getOption (5) & 2 )
            != 0
          )
          {
            cache.setMode ((byte) 0);

            session.dispatch (66, cache);
          } // if

          cache.setLanguage
          ( session.getLanguage ()
          );

          int h = -1;

          // h is 0 when DlExpPr00 is set, 1 when DlExpPr03 is set and 2 otherwise. It stays -1
          // when the dialog has no _PE025 child.
          if (preferences != null)
          {
            h =
              StringUtils.toBoolean
              ( preferences.getValue ("DlExpPr00")
              )
              ? 0
              : StringUtils.toBoolean
                ( preferences.getValue ("DlExpPr03")
                )
                ? 1
                : 2
                ;
          }

          int f = cache.getImageMode ();

          if (f != -1)
          {
            // Image mode 2 gives no destination directory. Otherwise destDir is the output path up
            // to and including its last separator, e.g. "/out/a.html" gives "/out/". A separator
            // at index 0, or none at all, gives null.
            int g = f == 2 ? -1
            : fileName.lastIndexOf (File.separatorChar);

            String destDir =
              g > 0
              ? fileName.substring (0, g + 1)
              : null;

            for
            ( int i = 0;
              i < process.childCount ();
              i ++
            )
            {
              processDocWriter.writeActivity
              ( document, process.getPart (i)
              , processDocWriter.getActivityPage
                ( document, i
                )
              , false, destDir
              , f == 0, true
              );
            } // for
          }

          // A target path that cannot be read is cleared, logged and shown, but the export still
          // goes ahead.
          try
          {
            cache.setTargetPath
            ( session.getTargetPath ()
            );
          }
          catch (IOException ie2)
          {
            cache.setTargetPath ((String) null);

            Logger2.getInstance ().log
            ( ie2, 2
            );

            mainWindow.hideProgress (this, null);
            XmlDialogs.showError
            ( mainWindow.getAttributes ()
            , "DtError00", ie2.getMessage ()
            );
          } // try

          boolean hFix = false;
          int mapWidth = 0;
          int mapHeight = 0;

          // The image map is built only when KmTree06 is set and the type does not contain ".fo".
          // BufferedImage throws IllegalArgumentException if the width or height from the dialog
          // is zero or less.
          if
          (    StringUtils.toBoolean
               ( diaExportAttrs.getValue ("KmTree06")
               )
            && type.indexOf (".fo") < 0
          )
          {
            mapWidth =
              StringUtils.toInt
              ( diaExportAttrs.getValue ("M3Width01")
              );

            mapHeight =
              StringUtils.toInt
              ( diaExportAttrs.getValue ("M3Heigh02")
              );

            hMap =
              new BufferedImage
              ( mapWidth, mapHeight
              , BufferedImage.TYPE_3BYTE_BGR
              );
            processDocWriter.prepare
            ( processInfo, document, cache
            );

            // With use-globaldata, the first annotation is taken out of resourceCache while the
            // map is written and put back afterwards. If writeImageMap throws, the annotation
            // stays removed.
            ImageAnnotation a =
              cache.hasOption
              ( "use-globaldata"
              )
              && resourceCache.getAnnotationCount () > 0
              ? resourceCache.getAnnotation (0)
              : null
              ;

            if (a != null)
            {
              resourceCache.removeAnnotation (a);
            }

            // The fixed header applies only to ".html" output with use-fixheader. It switches the
            // image map to mode 1 and adds a separate main page in mode 2.
            hFix =
              fileName.indexOf (".html") >= 0
              &&
              cache.hasOption
              ( "use-fixheader"
              );

            // The anchor is "#b0", then the process number, then "0", e.g. number 12 gives
            // "#b0120".
            lookup =
              document.writeImageMap
              ( hMap, fileName, mapWidth, mapHeight
              , null, "#b0" + process.number + "0"
              , hFix ? 1 : 0
              );

            if (a != null)
            {
              resourceCache.addAnnotation (a);
            }
          }

          Hashtable iMaps =
            null;

          Thread thread = null;

          ImageMapExporter imageWriter =
            ProcessDocumentWriter.createExporter
            ( cache.getFormat (), editor, session
            , editor
            );

          // Only h values 0 and 1 build the hashtable of image maps; otherwise iMaps stays null
          // for createPages.
          if
          ( h != -1
            && h !=  2
          )
          {
            iMaps =
              new Hashtable ();

            thread =
              new ExportTask2 ( editor, fileName, process
            , cache, hMap, iMaps
            , h == 0
            , diaExportAttrs
            , processInfo, imageWriter
            );
          } // if

          cache.setImageMap
          ( lookup == null
            ? null
            : lookup.path
          );

          if (hFix && hMap != null)
          {
            String name = fileName;

            // The extension is stripped only when the last dot lies after the last separator.
            // "/out/a.html" becomes "/out/a_main", while "/out/v1.2/a" becomes "/out/v1.2/a_main".
            int g =
              name.lastIndexOf ('.');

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

            String anchorName = "#b0" + process.number + "0";

            KeyedLookup l =
              document.writeImageMap
              ( hMap, name, mapWidth, mapHeight, null
              , anchorName, 2
              );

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

            // A mismatch between the chosen directory and dDir is only reported; the export goes
            // on.
            if
            ( ! StringUtils.isSameOrEmpty
                ( dir2, dDir
                )
            )
            {
              Logger2.getInstance ().report
              ( "Export directories are different: "
                + dir + " is not "
                + dDir
              , 4
              );
            } // if

            // Removes dDir from the front of the map path and the main page name to make them
            // relative, e.g. dDir "/out/" (length 5) turns "/out/a_main" into "a_main.html". This
            // relies on l.path starting with dDir.
            int g2 = dDir.length ();

              l.path
              = l.path.substring (g2);

            ImageMapExporter.writeMainPage
            ( l, cache, processDocWriter.createPages
                        ( document, lookup
                        , iMaps, process, 2
                        , cache.getPageSettings ()
                        )
            , name + ".html", anchorName
            );

            cache.setMainPage
            ( name.substring (g2) + ".html"
            );
          } // if

          // Pages are created only when an image map exists, and configure receives lookup only
          // together with those pages.
          String pages[] =
            hMap == null
            ? null
            : processDocWriter.createPages
              ( document, lookup
              , iMaps, process
              , hFix ? 1 : 0
              , null
              );

          imageWriter.configure
          ( process, cache, true
          , pages == null
            ? null
            : lookup, pages, processInfo
          );

          // When h is 0 the ExportTask2 still holds hMap, so the image is flushed only for the
          // other modes.
          if (h != 0 && hMap != null)
          {
            hMap.flush ();
          }

          // thread is never null at setDaemon. When h is 0 it keeps the ExportTask2; every other
          // value, including -1 and 1, replaces it with a thread over imageWriter.
          if (h != 0)
          {
            thread =
              new Thread (imageWriter);
          }
          try
          {
            // A non-daemon thread keeps the JVM running until the export finishes. If the security
            // manager refuses the change, the failure is logged and the thread is started anyway.
            thread.setDaemon (false);
          }
          catch (SecurityException se)
          {
            Logger2.getInstance ().log
            ( se, 0
            );
          }

          // Progress is hidden before the thread starts, and the export goes on in the background
          // after this method returns.
          mainWindow.hideProgress (this, null);

          thread.start ();

          // Once the export thread has started, a second pass writes every activity page again
          // with no destination directory and both flags false.
          if (f != -1)
          {
            for
            ( int i = 0;
              i < process.childCount ();
              i ++
            )
            {
              processDocWriter.writeActivity
              ( document, process.getPart (i)
              , processDocWriter.getActivityPage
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
        mainWindow.hideProgress (this, null);
        XmlDialogs.showError
        ( ProcessExportAttrs,
          "DtError05", StringUtils.joinWithBr (bie.detail)
        );
      }
      catch (IOException ie)
      {
        Logger2.getInstance ().log
        ( ie, 2
        );
        mainWindow.hideProgress (this, null);
        XmlDialogs.showError
        ( ProcessExportAttrs,
          "DtError02", ie.getMessage ()
        );
      }

      // This runs after either caught exception too, so the loaded dialog is disposed on every
      // path except unchecked exceptions.
      diaExportAttrs.dispose ();
    } // if
  } // exportDocument

  /**
  * Geef het item register.
  *
  * @return het register.
  */
  protected final ItemRegistry getItemRegistry ()
  {
    return
      ItemRegistry.getInstance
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
      NamedElement plate
    )
  {
    if
    ( ae instanceof Activity
    && plate instanceof Process
    )
    {
      // The local process shadows the field. Data is looked up in the source plate, while addData
      // and markData work on this.process, the dialog's own process.
      final Process process =
        (Process) plate;

      Activity activity =
        (Activity) ae;

      String src = activity.getDescription ();

      int gn =
        StringUtils.indexOfImageSrc (src, 0);

      int g2 =
        gn > -1
        ? src.indexOf ('"', gn)
        : -1
        ;

      // Each pass takes the text from the variable start gn up to the next double quote g2 and
      // parses it as an integer. The loop ends when no further variable or closing quote is found.
      while (g2 > -1)
      {
        int i;
        try
        {
          i =
            Integer.parseInt
            ( src.substring (gn, g2)
            );

          // A negative number refers to data in the source process. When that data is found, its
          // value is copied into this process and the number in the text is replaced by what
          // addData returns.
          if (i < 0)
          {
            BinaryData r;

            if ((r = process.findData (i)) != null)
            {
              src =
                src.substring (0, gn)
              + this.process.addData
                ( new BinaryData
                  ( this.process.getId ()
                  , r.getValue ()
                  )
                )
                + src.substring (g2);
            }
          }
          else
          {
            // A number of zero or more stays in the text unchanged and is only marked in this
            // process.
            this.process.markData (i);
          }
        }
        catch (NumberFormatException ne)
        {
          // Text that is not an integer is logged and left as it is, and the scan goes on.
          Logger2.getInstance ().log
          ( ne, 0
          );
        }

        // The search resumes one character past gn in the text as possibly rewritten.
        gn =
          StringUtils.indexOfImageSrc (src, gn + 1);

        g2 = gn > -1
          ? src.indexOf ('"', gn)
          : -1
          ;
      } // while

      activity.setDescription (src);
    } // if
  } // expandVariables

  /**
  * Geef de standaart rijhoogte.
  */
  protected final int getRowHeight ()
  {
    return
      UiTheme.rowHeight;
  } // getRowHeight

  /**
  * Geef de markering standaart kleur.
  */
  protected final Color getHighlightColor ()
  {
    return
      UiTheme.highlightColor;
  } // getHighlightColor

  /**
   * Maak en geef een procesdialoog.
   *
   * @return mijn DiagramAttributes.
   */
  protected final ComponentNode getDocument ()
  {
    // The dialog is created once, and the image cache is attached only on that first creation.
    if (cachedAttributes == null)
    {
      cachedAttributes =
        createActivityDialog ();

      imageCache.attach (cachedAttributes);

    } // if

    return cachedAttributes;
  } // getDocument

  /**
  * Is dit een open commando?
  *
  * @param cmd het commando.
  * @return de uitkomst.
  */
  protected final boolean isOpenCommand (String cmd)
  {
    // Any command starting with "_Open" counts; null never does.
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
    boolean matched =
      component instanceof ArrowConnector;

    // The assignment records whether the component is an ImageShape. Such a shape is accepted only
    // strictly right of the first column and strictly below the first row; everything else falls
    // back to super.
    if
    (    ! matched
      &&   (matched
           = component instanceof ImageShape)
    )
    {
      ImageShape s =
        (ImageShape) component;

      matched =
        super.getTableContext ().getColumn (s)
        > super.getTableContext ().layout
          . getFirstColumn ()
        &&
        super.getTableContext ().getRow (s)
        > super.getTableContext ().layout
          . getFirstRow ()
      ;
    } // if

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
    if (component instanceof ArrowConnector)
    {
        placeConnector ((ArrowConnector) component);
    }
    else
    if (component instanceof ImageShape)
    {
      ImageShape s =
        (ImageShape) component;

      // Shapes on or before the first row or column go to the base class; only body cells use
      // placeShape.
      if
      (    super.getTableContext ().getColumn (s)
        <= super.getTableContext ().layout
           . getFirstColumn ()
        ||
           super.getTableContext ().getRow (s)
        <= super.getTableContext ().layout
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
  protected final boolean applyNodeColor
    ( StyledComponent component
    )
  {
    boolean dirty;

    // Every arrow makes this return true, even when the chooser is cancelled or the color is
    // unchanged.
    if
    ( dirty =
        component
        instanceof ArrowConnector
    )
    {
      // An arrow without its own color starts from the table's line color.
      Color
        current =
          component.color != null
          ? component.color
          : super.getTableContext ()
            . getStyle ()
            . lineColor
          ;

      Color tempC =
        HelpEventListener.pickColor
        ( editor.getFrame (), current
        , "KrColor01", null
        );

      if
      ( tempC != null
        &&
        ! tempC.equals
          (current
          )
      )
      {
        component.setColor
        ( tempC
        );

        int[] c =
          super.getTableContext ().getCells
          ( (ArrowConnector) component
          );

        int idx =
          super.findActivityIndex
          ( c [0]
          );

        if (idx > -1)
        {
          int rgb =
            tempC.getRGB ();

          Activity activity =
            process.getPart (idx);

          // Cell columns map to process columns by subtracting the first column and one more, e.g.
          // first column 0 and cell column 3 give columns[2].
          activity.getField
          ( process.columns
            [ c [1]
              - super.getTableContext ()
              . layout
              . getFirstColumn ()
              - 1
            ]
          , true
          ).setColor
            ( rgb
            )
            ;

          activity.getField
          ( process.columns
            [ c [3]
              - super.getTableContext ()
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
        super.applyNodeColor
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
    return
      super.allowsClose ()
      || enabledOverride;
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
    boolean copied;

    // copied is true for any pair of arrows, even when no activity is found and nothing is copied.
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
        super.getTableContext ().getCells
        ( arrowTarget
        );

      int idx =
        processDocWriter.getActivityIndex
        ( super.getTableContext ()
        , c [0]
        );

      if (idx > -1)
      {
        byte kc;

        target.setColor
          ( source.color
          );

        arrowTarget.setArrowType
          ( ( (ArrowConnector) source )
          . arrowType
          )
          ;

        arrowTarget.setCurve
          ( ( (ArrowConnector) source )
          . curve
          )
          ;

        int rgb =
          arrowTarget.color.getRGB ();

        // The arrow type is stored only when curve is 0; otherwise 0 is stored.
        kc =
          arrowTarget.curve == 0
          ? arrowTarget.arrowType
          : 0
          ;

        Activity activity =
          process.getPart (idx);

        ActivityField field =
          activity.getField
          ( process.columns
            [ c [1]
              - super.getTableContext ()
              . layout
              . getFirstColumn ()
              - 1
            ]
          , true
          );

        // When both cells share a column, that field is set directly. Otherwise both fields go
        // through applyArrowStyle, which leaves fields with a source and a target unchanged.
        if (c [1] == c [3])
        {
          field.setColor
            ( rgb
            )
            ;

          field.setArrowType
            ( kc
            )
            ;
        }
        else
        {
          applyArrowStyle (field, rgb, kc);

          applyArrowStyle
          ( activity.getField
            ( process.columns
              [ c [3]
                - super.getTableContext ()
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
    ( ActivityField field,
      int rgb, byte kc
    )
  {
    if (field != null)
    {
      if
      (    field.source != null
        && field.target != null
      )
      {
        return;
      } // if

      field.setColor
        ( rgb
        )
        ;

      field.setArrowType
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
  public final void setEditable (boolean enabled)
  {
    // This must be set before allowsClose, which ORs it in. A value of true enables the cell
    // editor whatever the base class says.
    enabledOverride = enabled;

    TableContext context =
      super.getTableContext ();

    boolean editable = allowsClose ();

    TableController
      controller = context.controller;

    ComponentCell cell =
      controller.cell;

    if (cell != null)
    {
      cell.getComponent
        ().setEnabled
        ( editable
        )
        ;
    }

    updateTitle ();

  } // setEditable

  /**
  * Werk de aktiviteiten bij met de actuele variabelen.
  */
  public final void refreshVariables ()
  {
    // Without a process nothing is refreshed. The variables are fetched once for all activities.
    if (process != null)
    {
      String values[] =
        super.getSessionContext ()
        . getVariables
        ();

      for
      ( int j = 0;
        j < process.childCount ();
        j ++
      )
      {
        processDocWriter.refreshActivity
        ( super.getTableContext ()
        , process.getPart (j)
        , processDocWriter.getActivityPage
        ( resourceCache, j
        ), false
        , values
        );
      }
    } // if
  } // refreshVariables
} // ActivityDialog
