/*
 * Checks the export settings before a list export (message 1): the output file and, for HTML
 * output with content, also the stylesheet and index page, followed by the logo file. Each problem
 * is shown with XmlDialogs and clears apply. The returned flag tells the caller whether the export
 * may go on. The output file name is normalised to an absolute path and written back into its
 * node. Overwrite and logo warnings let the user confirm and continue anyway.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Prüft die Angaben vor dem Export einer Liste: Ausgabedatei, bei HTML-Ausgabe
 * zusätzlich Stylesheet und Index-Seite, sowie die Logodatei.
 */
public final class ExportSetupChecker implements InputHandler
{
   /** empty constructor, nothing to do */
   public ExportSetupChecker() {}   
   
   /**
    * Prüft die Angaben vor dem Export.
    * 
    * @param message message for the InputHandler
    * @param root root node
    * @return              true, if export/save can be applied, not cancelled
    */
   public final boolean dispatch(int message,ComponentNode root)
   {
      boolean apply = true;
      
      // Ausgabedateiname auf Gültigkeit überprüfen
      ComponentNode file = null;
      
      // Any other message, or a null root, leaves value null, so the method returns true without
      // checks.
      if (message == 1 && root != null)
         file = root.findByKey("DlExpoF00");

      if (file != null)
         file.isValid();

      Object      value = (file == null) ? null :file.getValue();
      if (value != null)
      {
         String   name = StringUtils.toStringOrEmpty(value);
         try
         {                     
            File f = new File(name);
            // Existence is recorded before the writability probe below, which can create the file.
            boolean exists = f.exists();
            f.getCanonicalPath(); // wirft IOException bei ungültigem Pfad

            // Basispfad für die Listdateien bauen
            String  path = StringUtils.toStringOrEmpty((Object)StringUtils.getParentDirectory(name));

            // A missing parent directory is created. If mkdirs fails, an error is shown and the
            // export is refused.
            if (path.length() > 0 && 
                !StringUtils.fileExists(path) &&
                 !(new File(path).mkdirs()))
            {
               XmlDialogs.showError(root,"DtError02",Resources.getStringOrDefault("DlDelDi00",path));
               apply = false;
            }
            else
            {
               // The name is rebuilt as directory plus a leading-separator remainder and made
               // absolute. This absolute form is what gets stored in the node.
               f      = new File(path+StringUtils.ensureLeadingSeparator(name.substring(path.length())));
               name   = f.getAbsolutePath();
                              
               // Namen auf Schreibbarkeit überprüfen
               new FileOutputStream(name, true).close();

               // Opening in append mode creates a missing file, so a file that did not exist
               // before is deleted again. A failed delete is only reported and does not clear
               // apply.
               if (!exists && !(new File(name)).delete())
                  XmlDialogs.showError(root,"DtError02",StringUtils.wrapText(Resources.getStringOrDefault("DlFileD01",name)));

               // Ausgabedateinamen merken
               file.setStringValue(name); 
               
               file.isEditable();
               
               // HTML output is detected by comparing the _ME104 value with ExportConfig.htmlType.
               boolean   html = ExportConfig.htmlType.equals(root.getChildValue("_ME104"));
               // This is checked after the probe's cleanup, so only a file that existed beforehand
               // counts.
               boolean exists2 = f.exists();
               
               if (exists2 && !f.canWrite())
               {
                  XmlDialogs.showError(root,"DtError00",ComponentNode.translateFormat("DlErrFi00",name));
                  apply = false;
               }
               else if (html && StringUtils.toBoolean(root.getChildValue("DlConte00"))) // Wenn Content angegeben wurde ...
               {
                  int      idx = 0;
                  // Up to three existing names (list, stylesheet, index) are collected for the
                  // overwrite question. There, idx-- turns the count into the last index, so idx >
                  // 0 selects the plural text, and idx + 1 names are joined. For example, two
                  // files give idx 1 and text DlSaveI01.
                  String[] list = new String[3];

                  if (exists2)
                     list[idx++] = name; // Namen merken
                     
                  // Stylesheet            
                  file = root.findByKey("DlExpoF01"); // Relativer Dateiname
                  file.isValid();
                  name = path+StringUtils.toStringOrEmpty(file.getValue()); // Absoluter Dateiname
                              
                  f = new File(name);
                  f.getCanonicalPath(); // wirft IOException bei ungültigem Pfad
                  
                  if (f.exists())
                  {
                     if (!f.canWrite())
                     {
                       XmlDialogs.showError(root,"DtError00",ComponentNode.translateFormat("DlErrFi00",name));
                       apply = false;
                     }
                     else
                        list[idx++] = name; // Namen merken
                  }
         
                  // Index-Seite            
                  file = root.findByKey("DlConte03"); // Relativer Dateiname
                  file.isValid();
                  name = path+StringUtils.toStringOrEmpty(file.getValue()); // Absoluter Dateiname
                                 
                  // If the stylesheet is already unwritable, the index file is not examined.
                  // exists2 becomes false, so no second error is shown.
                  if (apply)
                  {
                     f = new File(name);
                     f.getCanonicalPath();
                     exists2 = f.exists();
                  }
                  else
                     exists2 = false;
                          
                  if (exists2 && !f.canWrite())
                  {
                     XmlDialogs.showError(root,"DtError00",ComponentNode.translateFormat("DlErrFi00",name));
                     apply = false;
                  }
                  else if (exists2)
                     list[idx++] = name; // Namen merken
                
                  // Falls Dateien bereits existieren, Überschreiben anfragen
                  if (apply && idx-- > 0 && XmlDialogs.askYesNoCancel(root,"DtSaveI00",StringUtils.wrapText(Resources.getStringOrDefault((idx>0)?"DlSaveI01":"DlSaveI00",Resources.joinQuoted(list,idx+1))),false) != 2)
                     apply = false;
               }
               else if (exists2)
               {
                  // Falls Listendatei bereits existiert, Überschreiben anfragen
                  if (XmlDialogs.askYesNoCancel(root,"DtInfo00",ComponentNode.translateFormat("DlSaveI00",name),false) != 2)
                     apply = false;
               }
            }
         }
         catch (IOException ex)
         {
            // Invalid paths and failed probes end up here. apply becomes false, which also skips
            // the logo check below.
            Logger2.getInstance().logThrowable(ex,2);
            XmlDialogs.showError(root,"DtInfo00",ex.getMessage());
            apply = false;
         }
         
         // Bilddatei überprüfen
         file = (!apply) ? null : root.findByKey("DlUseGl00");
         // The logo file is checked only when DlUseGl00 is valid and false.
         if (file == null || !file.isValid() || StringUtils.toBoolean(file.getValue()))
            file = null;
         else
            file = root.findByKey("DlLogoF00");

         name = (file != null && file.isValid()) ? StringUtils.toTrimmedString(file.getValue()) : null;         
         if (!StringUtils.isBlank(name))
         {
            try
            {
               // Names containing "://" are opened as a URL; anything else must exist as a local
               // file.
               apply = ((name.indexOf("://") > -1) ? canOpen(new URL(name)) : StringUtils.fileExists(name));
            }
            catch (IOException ex)
            {
               Logger2.getInstance().logThrowable(ex,2);
               apply = false;
            }

            // Answer code 2, the same code that continues after the overwrite questions, accepts a
            // missing logo and restores apply.
            if (!apply && XmlDialogs.askYesNoCancel(root,"DtWarni00",StringUtils.wrapText(Resources.getStringOrDefault("DlLoFil00",name)),false) == 2)
               apply = true;
         }
      }
      
      return apply;
   }
   
   /**
    * Opens the URL once and closes the stream again.
    */
   private static boolean canOpen(URL url) throws IOException
   {
      // Opening and closing the stream proves the URL is reachable. An IOException goes to the
      // caller, which logs it and treats the logo as missing.
      InputStream in = url.openStream();
      if (in == null)
         return false;
      in.close();
      return true;
   }

   /**
    * Leere Implementierung.
    */
   public final void reset() {}
}
