package de.garrivik.util.mail;

import java.io.IOException;

import unnamed.Logger2;
import unnamed.OptionGroup;
import unnamed.ResourceSource;
import unnamed.StringUtils;

/**
 * Zugriff auf das lokale E-Mail-Programm über die native Bibliothek
 * MailConnector.
 */
public final class MailConnector implements ResourceSource
{
/**
 * True only if the static initializer loaded the library. A load failure is logged, not thrown, so
 * the class stays usable and each method checks this flag.
 */
static private final boolean masterDll;
private final int programType;
static
{
  boolean dllLoaded=false;
  try
  {
    System.loadLibrary("MailConnector");
    dllLoaded=true;
  }
  catch(UnsatisfiedLinkError e)
  {
    Logger2.getInstance().logThrowable(e,1);
  }
  masterDll=dllLoaded;
}

/**Registriert eine DLL per regsvr32 (nur unter Windows).
 * @param dllName Name der DLL
 * @return true wenn regsvr32 aufgerufen wurde
 */
static private boolean registerDll(String dllName)
{
  boolean result=false;
  // Runs only on Windows and for names StringUtils does not exclude; otherwise the result is
  // false.
  if(StringUtils.isWindows() && !StringUtils.isBlank(dllName))
  {
    try
    {
      String filePath=StringUtils.getClassDirectory()+dllName;
      if(!StringUtils.fileExists(filePath))
      {
        filePath=StringUtils.extractResourceToCache(dllName,false);
      }
      if(filePath!=null)
      {
        //"filePath" mit Anführungszeichen (") umschließen:
        String[] command={"regsvr32","/s",'"'+filePath+'"'};
        Process process=Runtime.getRuntime().exec(command[0]+' '+
          command[1]+' '+command[2]);
        process.waitFor();
        // True means regsvr32 ran to the end; its exit code is not checked.
        result=true;
      }
    }
    catch(InterruptedException e)
    {
      Logger2.getInstance().logThrowable(e,3);
    }
    catch(IOException e)
    {
      Logger2.getInstance().logThrowable(e,1);
    }
  }
  return(result);
}

/**Mail-Connector für angegebenes Programm erzeugen.
 * @param program Typ des Mailprogramms (siehe toString)
 */
public MailConnector(int program)
{
  this.programType=program;
}

/**Beendet den Zugriff auf das Mailprogramm.
 */
public void close()
{
  if(masterDll==true)
  {
    this.closeMailProgram(this.programType);
  }
}

/**Liefert die Adressbücher des Mailprogramms.
 * @return String[]
 * @throws IllegalAccessException wenn Native MailConnector-library nicht
 * geladen werden konnte.
 */
public String[] listNames() throws IllegalAccessException
{
  if(masterDll==false)
  {
    // requireLoaded always throws, so the native call below runs only with the library loaded.
    requireLoaded();
  }
  return(this.getAddressBooks(this.programType));
}

/**Einträge im Adressbuch zusammenstellen.
 * @param nummer java-int
 * @return OptionGroup[] oder null
 * @throws IllegalAccessException wenn Native MailConnector-library nicht
 * geladen werden konnte.
 */
public OptionGroup[] getEntries2(int nummer) throws IllegalAccessException
{
  if(masterDll==false)
  {
    requireLoaded();
  }
  OptionGroup[] mitteilungen;
  Object[][] infostring=getEntries(this.programType,nummer);
  // A null from the native side is passed on as null. Each row must be a String[], or the cast
  // throws ClassCastException.
  if(infostring==null)
  {
    mitteilungen=null;
  }
  else
  {
    mitteilungen=new OptionGroup[infostring.length];
    for(int i=0;i<mitteilungen.length;i++)
    {
      mitteilungen[i]=new OptionGroup((String[])infostring[i]);
    }
  }
  return(mitteilungen);
}

/**Mail-Adresse für einzelnen Namen suchen.
 * @param serverFile String
 * @return String[]
 * @throws IllegalAccessException wenn Native MailConnector-library nicht
 * geladen werden konnte.
 */
public String[] findNames(String serverFile) throws IllegalAccessException
{
  if(masterDll==false)
  {
    requireLoaded();
  }
  return(this.getMailAddresses(this.programType,serverFile));
}

/**Liefert den Typ des Mailprogramms.
 * @return java-int Typ des Mailprogramms
 */
public int size()
{
  return(this.programType);
}

/**Prüft ob das ausgewählte Programm installiert ist.
 * @return boolean: true, wenn Mail-Programm installiert
 */
public boolean isAvailable()
{
  // Type 4 needs neither the library nor a native check.
  if(this.programType==4)
  {
    //Typ 4 gilt immer als verfügbar:
    return(true);
  }
  // Without the library the result is always false. For type 1 only, a failed check triggers
  // registering nktwab.dll and one retry; other types fail at once.
  if(masterDll==false || (this.hasMailProgram(this.programType)==false && (
    this.programType!=1 ||
    MailConnector.registerDll("nktwab.dll")==false ||
    this.hasMailProgram(this.programType)==false)))
  {
    return(false);
  }
  return(true);
}

/**Öffnet das ausgewählte Mailprogramm für Zugriffe.
 * @return true wenn Mail-Programm offen für Zugriffe
 * @throws IllegalAccessException wenn Native MailConnector-library nicht
 * geladen werden konnte.
 */
public boolean isLoaded() throws IllegalAccessException
{
  if(masterDll==false)
  {
    requireLoaded();
  }
  // Same retry rule as isAvailable: only type 1 gets the nktwab.dll registration and a second open
  // attempt.
  if(this.openMailProgram(this.programType)==false && (
    this.programType!=1 ||
    MailConnector.registerDll("nktwab.dll")==false ||
    this.openMailProgram(this.programType)==false))
  {
    return(false);
  }
  return(true);
}

/**Beendet Zugriff auf das Mailprogramm.
 */
private native void closeMailProgram(int serverTyp);

/**Liefert die Adressbücher.
 */
private native String[] getAddressBooks(int serverTyp);

/**Liefert die Einträge eines Adressbuchs.
*/
private native Object[][] getEntries(int parameterNummer,int plusIndex);

/**Mail-Adresse für einzelnen Namen suchen.
* @param lightTyp java-int
* @param dn String
*/
private native String[] getMailAddresses(int lightTyp,String dn);

/**Prüft ob das ausgewählte Mailprogramm installiert ist.
 * @param type java-int (ProgrammTyp)
 * @return boolean
 */
private native boolean hasMailProgram(int type);

/**Öffnet die Verbindung zum Mailprogramm.
 * @return boolean
 */
private native boolean openMailProgram(int alarmElement);

private static void requireLoaded() throws IllegalAccessException
{
  throw(new IllegalAccessException("Native MailConnector-"+
    "library not loaded!"));
}

/**String-Repräsentation der eingesetzten Mailprogramme.
 * @return String
 */
@Override
public String toString()
{
  String lokal=null;
  switch(this.programType)
  {
    case 0:
      lokal="Microsoft Outlook";
      break;
    case 1:
      lokal="Microsoft Outlook Express";
      break;
    case 2:
      lokal="Lotus Notes";
      break;
    case 3:
      lokal="Mozilla Thunderbird";
      break;
    // Types 4 and above, and negative types, land here.
    default:
      lokal="undefined mail-program";
  }
  return(lokal);
}
}
