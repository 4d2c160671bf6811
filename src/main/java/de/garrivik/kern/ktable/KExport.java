package de.garrivik.kern.ktable;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import unnamed.KernResources;
import unnamed.ExceptionFactory;
import unnamed.GuiPlatform;
import unnamed.Logger2;
import unnamed.StringUtils;

/**
 * Methoden für den Datenaustausch mit Office-Anwendungen (Excel, PowerPoint,
 * Word, Visio) über die native Bibliothek KExport bzw. KExport64.
 */
public final class KExport
{
/**
 * Matching is case-sensitive, so only these exact spellings become paragraph breaks; "<P class=x>"
 * or "<Br>" are dropped by the generic tag stripping with no break.
 */
static private final String paragraphTags[]={"<p>","<P>","</p>","</P>"};
static private final String lineBreakTags[]={"<br>","<BR>","</br>","</BR>"};
/**
 * Null means no load failure was recorded, and isLibraryLoaded then reports true; this includes
 * the state before loadNativeLibrary has run. Only the failure paths below set it, and nothing
 * resets it.
 */
static private String loadError;
/**
 * Also read by exportWord to find bin/KExport.exe; null means that lookup is relative to the
 * working directory.
 */
static private String installDir;
static
{
  loadNativeLibrary();
}

/**Lädt die native Bibliothek KExport (bzw. KExport64 auf 64-Bit-VMs).
 * Schlägt das Laden fehl, wird die Fehlermeldung gemerkt.
 */
static public void loadNativeLibrary()
{
  String baseName;
  try
  {
    baseName="KExport";
    installDir=System.getProperty("kern.dir");
    // "64" on a 64-bit VM; any other value keeps the 32-bit name KExport.
    String bitMode = System.getProperty("sun.arch.data.model");    
    int value = StringUtils.toInt(bitMode);
    if (value == 64)
    {
      baseName="KExport64";
    }
  }
  catch(SecurityException exc)
  {
    // Without permission to read properties, use the 32-bit name and no install directory.
    baseName="KExport";
    installDir=null;
  }
  String dllName=GuiPlatform.getInstance().toDllName(baseName);
  if(installDir==null && !StringUtils.fileExists(dllName))
  {
    installDir=StringUtils.getClassDirectory();
  }
  try
  {
    // First try java.library.path; on success loadError stays null.
    System.loadLibrary(baseName);
    return;
  }
  catch(SecurityException exc)
  {
    loadError=KernResources.getPropertyOrDefault("expExc000",
      dllName);
    return;
  }
  catch(UnsatisfiedLinkError exc)
  {
    try
    {
      // Fallback: the file in installDir, or a path relative to the working directory when
      // installDir is null.
      File nativeDll=new File((installDir==null ? "" : installDir+
        File.separator)+dllName);
      // Its result is not kept; an IOException it raises is logged below and counts as a load
      // failure.
      nativeDll.getCanonicalPath();
      // Only an existing, readable regular file is loaded; System.load needs an absolute path,
      // hence getAbsolutePath.
      if(nativeDll.isFile() && nativeDll.canRead())
      {
        System.load(nativeDll.getAbsolutePath());
        return;
      }
      loadError=KernResources.getPropertyOrDefault("expExc000",
        dllName);
      return;
    }
    catch(SecurityException exc2)
    {
      loadError=KernResources.getPropertyOrDefault("expExc000",
        dllName);
      return;
    }
    catch(IOException exc2)
    {
      Logger2.getInstance().logThrowable(exc2,3);
      loadError=KernResources.getPropertyOrDefault("expExc000",
        dllName);
      return;
    }
  }
}

/**Prüft, ob die native Bibliothek geladen werden konnte.
 * @return true, wenn Bibliothek geladen wurde
 */
static public boolean isLibraryLoaded()
{
  if(loadError==null)
  {
    return(true);
  }
  return(false);
}

/**Text in eine Excel-Zelle schreiben.
 * @param cell Zelle
 * @param text Text, HTML-Tags werden entfernt
 * @param which wird an die native Bibliothek weitergereicht
 * @param font Schrift oder null für die Standardschrift
 */
public void setExcelText(String cell,String text,byte which,Font font)
{
  String plain;
  // The euro sign U+20AC is sent as char 0x80, where Windows-1252 places it. Text that is empty
  // after tag removal skips the native call entirely.
  if((plain=toPlainText(text,false).replace('\u20ac','\u0080')).length()>0)
  {
    if(font==null)
    {
      // Without a font: no family, size 10, neither bold nor italic.
      this.excelSetText(cell,plain,which,null,10,false,false);
      return;
    }
    this.excelSetText(cell,plain,which,font.getFamily(),font.getSize(),
      font.isBold(),font.isItalic());
  }
}

/**Excel verwenden.
 * @param isVisible wird nicht ausgewertet
 * @throws IllegalAccessException wenn die native Bibliothek nicht geladen ist
 */
public void initExcel(boolean isVisible) throws IllegalAccessException
{
  if(loadError!=null)
  {
    throw new IllegalAccessException(loadError);
  }
  this.excelInit(false);
}

/**PowerPoint verwenden.
 * @param alwaysNew wird an die native Bibliothek weitergereicht
 * @param isVisible wird nicht ausgewertet
 * @throws IllegalAccessException wenn die native Bibliothek nicht geladen ist
 */
public void initPowerPoint(boolean alwaysNew,boolean isVisible)
  throws IllegalAccessException
{
  if(loadError!=null)
  {
    throw new IllegalAccessException(loadError);
  }
  this.powerInit(false,alwaysNew);
}

/**Visio verwenden.
 * @param filename Name der Visio-Datei
 * @throws IllegalAccessException wenn die native Bibliothek nicht geladen ist
 * oder kein Dateiname angegeben wurde
 */
public void initVisio(String filename) throws IllegalAccessException
{
  if(loadError!=null)
  {
    throw new IllegalAccessException(loadError);
  }
  // An empty file name is rejected before anything reaches the native side.
  if(!StringUtils.fileExists(filename))
  {
    throw new IllegalAccessException(KernResources.getPropertyOrDefault(
      "expExc000",filename));
  }
  this.visioInit(filename,false);
}

/**Exportiert eine HTML-Datei nach MS Word, über KExport.exe falls
 * vorhanden, sonst über die native Bibliothek. Die Datei wird danach
 * gelöscht.
 * @param pathWithExtHtm Pfad der zu exportierenden Datei
 * @param templateMode wird an den nativen Export weitergereicht
 * @throws IOException bei I/O-Fehler
 */
public void exportWord(String pathWithExtHtm,boolean templateMode)
  throws IOException
{
  // Looks for the helper in installDir/bin, or in "bin" under the working directory when
  // installDir is null.
  String pathWithExe=StringUtils.resolveResource("KExport.exe",(installDir==null ?
    "":StringUtils.ensureTrailingSeparator(installDir))+"bin");
  // A missing library only matters when there is no helper executable, because the executable
  // route does not use it.
  if(loadError!=null && !StringUtils.fileExists(pathWithExe))
  {
    throw new IOException(loadError);
  }
  if(!StringUtils.fileExists(pathWithExtHtm))
  {
    throw new IOException(KernResources.getPropertyOrDefault(
      "expExc000",pathWithExtHtm));
  }
  if(!StringUtils.fileExists(pathWithExe))
  {
    // Reaching this point with no executable means the library loaded, given the check above.
    this.wordExport(pathWithExtHtm,templateMode);
  }
  else
  {
    PrintWriter comWriter=null;
    try
    {
      // Command file in the working directory: first line "2", second line the HTML path.
      comWriter=new PrintWriter(
        new FileOutputStream("ExportWord.exp"));
      comWriter.println("2");
      comWriter.println(pathWithExtHtm);
      comWriter.flush();
    
      // The quotes keep an executable path that contains spaces together. waitFor blocks until the
      // helper exits.
      Process process=Runtime.getRuntime().exec("\""+pathWithExe+
        "\" ExportWord.exp");
      if(process.waitFor()!=0)
      {
        throw new IOException(KernResources.getPropertyOrDefault(
          "expExc000",pathWithExtHtm));
      }
    }
    catch(InterruptedException exc)
    {
      Logger2.getInstance().logThrowable(exc,3);
      // An interrupt is reported to the caller as an IOException.
      throw(ExceptionFactory.getInstance().wrapIO(exc));
    }
    finally
    {
      // Runs on success and on every exception. A command file that cannot be deleted is only
      // logged.
      if(comWriter!=null)
      {
        comWriter.close();
      }
      File comFile=new File("ExportWord.exp");
      if(comFile.delete()==false)
      {
        Logger2.getInstance().reportError(
          "Could not delete ExportWord.exp",3);
      }
    }
  }
  // Reached only when the export did not throw; the HTML file is removed after either route. A
  // failed delete is logged, not thrown.
  File delFile=new File(pathWithExtHtm);
  if(delFile.delete()==false)
  {
    Logger2.getInstance().reportError("Could not delete "+pathWithExtHtm,
      3);
  }
}

/**PowerPoint-Label einfügen.
 * @param name Name des Labels
 * @param x x-Position
 * @param y y-Position
 * @param text Text, HTML-Tags werden entfernt
 * @param which wird an die native Bibliothek weitergereicht
 * @param font Schrift oder null für die Standardschrift
 */
public void addPowerLabel(String name,double x,double y,String text,
  byte which,Font font) throws IllegalAccessException
{
  // Unlike the other setters, the native call happens even for empty text. The PowerPoint methods
  // use CR breaks; Excel and Visio use LF.
  String plain=toPlainText(text,true).replace('\u20ac','\u0080');
  if(font==null)
  {
    this.powerAddLabel(name,x,y,plain,which,null,10,false,false);
    return;
  }
  this.powerAddLabel(name,x,y,plain,which,font.getFamily(),font.getSize(),
    font.isBold(),font.isItalic());
}

/**Text in PowerPoint setzen.
 * @param text Text, HTML-Tags werden entfernt
 * @param which wird an die native Bibliothek weitergereicht
 * @param font Schrift oder null für die Standardschrift
 * @param typ wird an die native Bibliothek weitergereicht
 * @param grenze wird an die native Bibliothek weitergereicht
 * @param autoorder wird an die native Bibliothek weitergereicht
 * @param minmax wird an die native Bibliothek weitergereicht
 */
public void setPowerText(String text,byte which,Font font,int typ,
  int grenze,boolean autoorder,boolean minmax) throws IllegalAccessException
{
  String plain;
  if((plain=toPlainText(text,true).replace('\u20ac','\u0080')).length()>0)
  {
    if(font==null)
    {
      this.powerSetText(plain,which,null,10,false,false,typ,grenze,
        autoorder,minmax);
      return;
    }
    this.powerSetText(plain,which,font.getFamily(),font.getSize(),
      font.isBold(),font.isItalic(),typ,grenze,autoorder,minmax);
  }
}

/**Text eines Visio-Shapes setzen.
 * @param shapeName Name des Shapes
 * @param index wird an die native Bibliothek weitergereicht
 * @param text Text, HTML-Tags werden entfernt
 * @param which wird an die native Bibliothek weitergereicht
 * @param font Schrift oder null für die Standardschrift
 */
public void setVisioShapeText(String shapeName,int index,String text,
  byte which,Font font) throws IllegalAccessException
{
  String plain;
  if((plain=toPlainText(text,false).replace('\u20ac','\u0080')).length()>0)
  {
    if(font==null)
    {
      this.visioSetShapeText(shapeName,index,plain,which,null,10,false,
        false);
      return;
    }
    this.visioSetShapeText(shapeName,index,plain,which,font.getFamily(),
      font.getSize(),font.isBold(),font.isItalic());
  }
}

/**Ersetzt Zeilenumbruch- und Absatz-Tags durch Zeilenumbrüche und entfernt
 * alle übrigen HTML-Tags.
 * @param text Text mit HTML-Tags
 * @param useCarriageReturn true: Umbruch als CR, false: als LF
 * @return Text ohne Tags
 */
static private String toPlainText(String text,boolean useCarriageReturn)
{
  String result;
  // Text that is empty after StringUtils.toText is returned as is.
  if((result=StringUtils.toStringOrEmpty(text)).length()>0)
  {
    // Each tag is replaced repeatedly until it no longer occurs. With LF, "a<br>b" becomes "a\nb".
    for(int i=0;i<lineBreakTags.length;i++)
    {
      int index;
      do
      {
        if((index=result.indexOf(lineBreakTags[i]))>=0)
        {
          result=result.substring(0,index)+
            (useCarriageReturn ? new String(new byte[]{13}) : "\n")+
            result.substring(index+lineBreakTags[i].length());
        }
      }
      while(index>=0);
    }
    // Opening and closing paragraph tags both yield two breaks. "<p>x</p>" becomes "\n\nx\n\n", or
    // CR CR x CR CR with useCarriageReturn.
    for(int i=0;i<paragraphTags.length;i++)
    {
      int index;
      do
      {
        if((index=result.indexOf(paragraphTags[i]))>=0)
        {
          result=result.substring(0,index)+
            (useCarriageReturn ? new String(new byte[]{13,13}) : "\n\n")+
            result.substring(index+paragraphTags[i].length());
        }
      }
      while(index>=0);
    }
    int tagStart;
    int tagEnd;
    // Removes everything from the first '<' through the next '>', then repeats. "a<b>c<d" becomes
    // "ac<d": once a '<' has no later '>', none of the following text can match, so it stays. A
    // less-than sign followed later by '>' also removes the text between them.
    do
    {
      tagStart=result.indexOf('<');
      //nur ein '>' hinter dem '<' schließt das Tag ab:
      tagEnd=tagStart==-1 ? -1 : result.indexOf('>',tagStart);
      if(tagStart!=-1 && tagEnd!=-1)
      {
        result=result.substring(0,tagStart)+result.substring(tagEnd+1);
      }
    }
    while(tagStart!=-1 && tagEnd!=-1);
    return(result);
  }
  return(result);
}

/**Startet ein Programm bzw. eine Datei, die keine EXE ist.
 */
static public native int executeNonExe(String workpath);

//***************************************
// Excel Extern 
//***************************************

/**Excel schließen.
 */
public native void excelClose(String xlsName) throws IllegalAccessException;

//***************************************
// is...Available Extern
//***************************************

/**Excel installiert?
 */
public native boolean isExcelAvailable();

/**PowerPoint installiert?
 */
public native boolean isPowerPointAvailable();

/**Word installiert?
 */
public native boolean isWordAvailable();

/**Visio installiert?
 */
public native boolean isVisioAvailable();

//***************************************
// Power-Point Extern
//***************************************

/**PowerPoint-Connector einfügen.
 */
public native void powerAddConnector(String anker1id,byte typ,
  String anker2id,String anker1lok,int anker2lok,int zugstil) throws IllegalAccessException;

/**PowerPoint-Linie einfügen.
 */
public native void powerAddLine(String name,double x1,double y1,
  double x2,double y2,byte lin1,double lin2) throws IllegalAccessException;

/**PowerPoint-Bild einfügen.
 */
public native void powerAddPicture(String name,String file,double x,double y,
  double dX,double dY) throws IllegalAccessException;

/**PowerPoint-Shape einfügen.
 */
public native void powerAddShape(String name,int unknownParam,double x,
  double y,double dX,double dY) throws IllegalAccessException;

/**Weitere Ecke eines PowerPoint-Shapes.
 */
public native void powerAddShapeCorner(double bogt1,double bogt2) throws IllegalAccessException;

/**Erste Ecke eines PowerPoint-Shapes.
 */
public native void powerAddShapeFirstCorner(double quer1,double quer2) throws IllegalAccessException;

/**Letzte Ecke eines PowerPoint-Shapes.
 */
public native void powerAddShapeLastCorner(String quadrid,double abst1,
  double abst2,int rd31) throws IllegalAccessException;

/**PowerPoint-Animation.
 */
public native void powerAnimate(int shp) throws IllegalAccessException;

/**PowerPoint kopieren.
 */
public native void powerCopy() throws IllegalAccessException;

/**PowerPoint schließen.
 */
public native void powerClose(String file) throws IllegalAccessException;

/**Ermittle aktuelle Einstellung für einen Wert.
 * @param left true: linkes Offset, false: rechtes Offset
 * @return double
 */
public native double powerGetValue(boolean left) throws IllegalAccessException;

/**Ausgewählte Elemente gruppieren.
 */
public native void powerGroupSelectedItems(String number) throws IllegalAccessException;

/**In PowerPoint einfügen.
 */
public native void powerPaste(String name,boolean preis,double skalawert,
  double skalaeinheit,double Hinztrend) throws IllegalAccessException;

/**Shape rotieren.
 */
public native void powerRotateShape(double plbreite) throws IllegalAccessException;

/**Text zurückdrehen.
 */
public native void powerRotateTextBack(int anmerkungstext) throws IllegalAccessException;

/**Auswahl in PowerPoint.
 */
public native void powerSelect(String rahmenmodus,boolean rahmenzwang) throws IllegalAccessException;

/**Einstellen einer Farbe.
 */
public native void powerSetColor(int what,int setting3) throws IllegalAccessException;

/**PowerPoint auf volle Transparenz umstellen.
 */
public native void powerSetFullTransparency() throws IllegalAccessException;

/**Werte des aktiven Shapes als Default für neue Shapes übernehmen.
 */
public native void powerUseActiveShapeValuesAsDefault() throws IllegalAccessException;

/**Z-Reihenfolge in PowerPoint.
 */
public native void powerZOrder(String annotate) throws IllegalAccessException;

//***************************************
// Visio Extern
//***************************************

/**Visio-Guide einfügen.
 */
public native void visioAddGuide(boolean isHori,double pos) throws IllegalAccessException;

/**Visio schließen.
 */
public native void visioClose(String file) throws IllegalAccessException;

/**Visio-Linie zeichnen.
 */
public native void visioDropLine(double startx,double starty,
  double endx,double endy) throws IllegalAccessException;

/**Visio-Rechteck einfügen.
 */
public native void visioDropRectangle(double shpX,double shpY,
  double shpW,double shpH) throws IllegalAccessException;

/**Visio-Bild einfügen.
 */
public native void visioDropPicture(String file,double shpX,double shpY,
  double shpW,double shpH) throws IllegalAccessException;

/**Neues Visio-Shape einfügen.
 */
public native void visioDropShape(String stencilFileName,double dropX,
  double dropY,double shpW,double shpH,double shpAngle) throws IllegalAccessException;

/**Visio-Eigenschaft lesen.
 */
public native double visioGetProperty(String file) throws IllegalAccessException;

/**Visio-Shape an Position kleben.
 */
public native void visioGlueToPos(String ortid,String temid,
  double posn,double atz) throws IllegalAccessException;

/**Visio-Shapes gruppieren.
 */
public native void visioGroup() throws IllegalAccessException;

/**Visio-Linienstil setzen.
 */
public native void visioSetLineStyle(String origin,int height,
  String weiten,byte hoehe,int line) throws IllegalAccessException;

/**Visio-Eigenschaft setzen.
 */
public native void visioSetProperty(String auswahl,double plbreite) throws IllegalAccessException;

/**Visio-Shape-Farbe setzen.
 */
public native void visioSetShapeColor(String quadrid,int schichtdick,
  String stylename) throws IllegalAccessException;

/**Visio-Shape-Name setzen.
 */
public native void visioSetShapeName(String quadrid) throws IllegalAccessException;

private native void excelInit(boolean isVisible);

private native void excelSetText(String cell,String wert,byte faktor,
  String sFamily,int sType,boolean sstyle,boolean kursiv);

private native void powerAddLabel(String name,double x,double y,String text,
  byte which,String fontFamily,int fontSize,boolean boldText,
  boolean italicText) throws IllegalAccessException;

private native void powerInit(boolean isVisible,boolean alwayNew) throws IllegalAccessException;

private native void powerSetText(String achse,byte orient,String
  fonttyp,int Size,boolean fettschrift,boolean schraeg,int typ,int
  grenze,boolean autoorder,boolean minmax) throws IllegalAccessException;

private native void visioInit(String filename,boolean isVisible) throws IllegalAccessException;

private native void visioSetShapeText(String herkunft,int ortid,
  String Flanke,int ebene,String tcnge,int tiefe,boolean tschrift,
  boolean tkursiv) throws IllegalAccessException;

//***************************************
// Word Extern 
//***************************************

private native void wordExport(String filename,boolean onlyTemplate);
}
