package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/** Client-Side Interface to MailConnector.jar */
public final class MailProgramClient implements ObjectFactory, ResourceSource {
  PrintWriter commandWriter;
  private final Hashtable objects = new Hashtable();
  private final int		  programType;
  private final StreamCollector	errorStream,
                      outputStream;

  /**
   * Constructor
   * @param programType the Type of the Mail-Program (0..3, see toString)
   * @throws IOException if MailConnector.jar is not found
   */
  public MailProgramClient(int programType) throws IOException { // Constructor 
    // 0. Ermittlung des Programmtyps
   	  this.programType = programType;
   	// 1. Befehlsaufruf
    String jar = StringUtils.getClassDirectory() + "MailConnector.jar";
    // When the jar is not in the application directory, a file search is used instead. A null
    // result from that search ends construction with an IOException.
    if (!StringUtils.fileExists(jar))
      jar = StringUtils.extractResourceToCache("MailConnector.jar", true);
    if (jar == null)
      throw new IOException("No MailConnector.jar found.");
    try {
      String jhome =  StringUtils.ensureTrailingSeparator(System.getProperty("java.home"));
      // The connector runs in a separate JVM started from this JVM's own java.home rather than
      // from whatever java is on the path. The program type is passed as its only argument.
      java.lang.Process process = Runtime.getRuntime().exec(new String[] {jhome+"bin"+File.separator+"java", "-jar", jar, String.valueOf(programType)});
      // 2. Sammler für den Fehlerstream
      errorStream =new StreamCollector(process.getErrorStream());
      // 3. Sammler für den Ausgabestream
      outputStream=new StreamCollector(process.getInputStream());
      // 4. Kommando auf Konsole übertragen:
      commandWriter = new PrintWriter(process.getOutputStream());
      // 5. Objekte einrichten
      objects.put("root", this);
      // Both element names map to this object, so the parser uses create() as the factory for
      // "root" and "data" elements alike.
      objects.put("data", this);
    } catch (SecurityException exc) {
      // The SecurityException from exec is logged and rethrown as an IOException, so callers only
      // handle the declared type.
      Logger2.getInstance().logThrowable(exc, 3);
      throw new IOException(exc.getMessage());
    }
  } // Constructor


  /** 
   * Erzeugt ein Objekt für den XMLParser aus einem Stack und allen Informationen zu einem Element
   * @param stack Stack(<!=Object !>) - Object on top may be the parent object
   * @param elName String - xml element name
   * @param attr Properties - the properties of the element
   * @return Object - null: parent object is not aware of the new element
   * @throws InstantiationException falls das Element keine Attribute hat
   */
  public final Object create(Stack stack, String elName, Properties attr) throws InstantiationException {
    // A null attribute set is rejected for every element, including "root".
    if (attr==null)
      throw new InstantiationException("All elements need some attributes !");
    Object parent = null,
           resObj = null;
    // The parent is popped, not peeked, so the top of the stack is consumed here.
    if (!stack.empty())
      parent=stack.pop();

    if ("root".equals(elName)) {
      // Starts an empty Vector that the following "data" elements append to.
      resObj = new Vector(); //<Element: data@string[]>
    } else if ("data".equals(elName)) {
      // Parent muß root-Knoten sein
      String[] entries = new String[attr.size()];
      // Values are read from the keys "0" to "size-1". Attributes {0:"a",1:"b"} give ["a","b"].
      // With keys {0,2}, the result is [value0, null] and key 2 is dropped.
      for (int n=0;n<entries.length;n++)
        entries[n] = attr.getProperty(String.valueOf(n));
      // A "data" element without a Vector parent is still returned but is collected nowhere.
      if (parent instanceof Vector)
        ((Vector)parent).addElement(entries);
      resObj=entries;
    }
    // Any other element name yields null.
    return resObj;
  } // create


  /**
   * Schließt das Mailprogramm (Befehl closeMailProgram)
   * @throws IllegalAccessException
   */
  public final void close() throws IllegalAccessException {
    this.sendCommand("closeMailProgram");
  }


  /**
   * Liefert alle Adreßbücher
   * @return  String[]
   * @throws  IllegalAccessException
   */
  public final String[] listNames() throws IllegalAccessException {
    return this.toStringArray(this.sendCommand("getAddressBooks"));
  }


  /**
   * Liefert die Adreßbuch-Einträge des entsprechenden Adreßbuchs mit laufender Nummer
   * @param bookNumber laufende Nummer des Adreßbuchs
   * @return die Einträge oder null, wenn keine vorhanden sind
   * @throws IllegalAccessException
   */
  public final OptionGroup[] getEntries2(int bookNumber) throws IllegalAccessException {
    Vector entries;
    String[] entry;
    OptionGroup[] eArray;
    int n, count;
    try {
      // Abruf des Befehls, Verarbeitung der Antwort
      entries = (Vector)new XmlParser().parse(this.sendCommand("getEntries "+bookNumber), null,  this.objects);
      // Umsetzen des aus Befehlsergebnis erzeugten Vector in Array
      count = (entries==null ? 0 : entries.size());
      // With no entries the result is null, not an empty array, so callers must check for null.
      eArray = (count>0 ? new OptionGroup[count] : null);
      for (n=0; n<count; n++) {
        // Each element is the String[] built by create() for one "data" element.
        entry =(String[])entries.elementAt(n);
        eArray[n] = new OptionGroup(entry);
      } // for
    } catch (IOException exc) {
      // Parse failures are logged at level 4 and surface only as their message.
      Logger2.getInstance().logThrowable(exc, 4);
      throw new IllegalAccessException(exc.getMessage());
    }
    return eArray;
  }


  /**
   * Liefert alle Mailadressen zum gegebenen Namen
   * @param name Vor-/Zuname
   * @return  String[]
   * @throws  IllegalAccessException
   */
  public final String[] findNames(String name) throws IllegalAccessException {
    // The name is appended after a single space, exactly as given.
    return this.toStringArray(this.sendCommand("getMailAddresses "+name));
  }


  /** 
   * An dieser Stelle der Rückgabewert von programType
   * @return der Programmtyp
   */
  public final int size() { return programType; }


  /**
   * Prüft, ob das Programm zur Verfügung steht
   * @return true - Programm ist installiert
   * @throws IllegalAccessException
   */
  public final boolean isAvailable() throws IllegalAccessException {
    return StringUtils.toBoolean(this.sendCommand("hasMailProgram"));
  }


  /**
   * Prüft, ob das Programm geladen ist
   * @return true - Programm ist geladen
   * @throws IllegalAccessException
   */
  public final boolean isLoaded() throws IllegalAccessException {
    return StringUtils.toBoolean(this.sendCommand("openMailProgram"));
  }


  /**
   * Name des Mailprogramms
   * @return Anzeigename des Programmtyps
   */
  public final String toString() {
    String caption;
    // Types outside 0..3 fall back to the default caption. The same value is the argument given to
    // the connector process.
    switch (this.programType) {

      case 0  : caption="Microsoft Outlook"; break;

      case 1  : caption="Microsoft Outlook Express"; break;

      case 2  : caption="Lotus Notes"; break;

      case 3  : caption="Mozilla Thunderbird"; break;

      default                  : caption="undefined mail-program";
    }
    return caption;
  } // toString


  /**
   * Wrapper-Methode - Sendet Befehl, liefert Antwort
   * @param command String - Befehlsidentifikator nebst Parametern
   * @return comText - Text, der als Antwort kommt
	 * @throws IllegalAccessException - der Befehl verursacht dort einen Fehler
   */
	private String sendCommand(String command) throws IllegalAccessException {
    // Stays null and is returned as such when no command writer is present.
    String comText = null;
	  // 5. Kommando auf Konsole übertragen:
	  if (this.commandWriter!=null) {
	  // 2. Fehlerstream starten
	  this.errorStream.start();
	  // 3. Resultatstream starten
	  this.outputStream.start();
	  // Each command is one line ending in '\n'. The flush is needed because the PrintWriter
	  // buffers, and without it the command may never reach the child process.
	  this.commandWriter.print(command+'\n');
	  this.commandWriter.flush();

      // The error stream is read before the output. Any error text that isOkResponse rejects fails
      // the call, and the output text is then discarded.
      try {
        // 6. Die Stream-Threads ermitteln 1. error, ggf. 2. output
        String error = this.errorStream.getOutput();
        comText = this.outputStream.getOutput();

        // 7. Fehlerprüfung
        if (!StringUtils.isBlank(error))
          throw new IllegalAccessException(error);
      } catch (IOException ioe) {
        // I/O failures are logged at level 3 and rethrown with the message only.
        Logger2.getInstance().logThrowable(ioe, 3);
        throw new IllegalAccessException(ioe.getMessage());
      }
    }
    return comText;
  } // sendCommand


  /*
   * Gibt ein String[] zurück
   * @param  command String - XML-Antwort des Befehls
   * @return String[] - das geparste Array oder null
   * @throws IllegalAccessException wenn die Antwort nicht gelesen werden kann
   */
  private String[] toStringArray(String command) throws IllegalAccessException {
    // The argument is the reply text of a command, and it is handed to the parser unchanged.
    try {
      // Verarbeitung der Antwort
      return (String[])new XmlParser().parse(command, null, this.objects);
    } catch (IOException ioe) {
      Logger2.getInstance().logThrowable(ioe, 4);
      throw new IllegalAccessException(ioe.getMessage());
    }
  } // toStringArray

} // MailProgramClient
