package unnamed;

import java.util.Properties;

 /**
 * Texts of one language for the structural elements, the entity containers and
 * the property lists of the application.
 *
 */
public final class LanguageSettings2 extends CloneableBase implements Persistable
{

  /** ID of the language, required for identification. */
  public final String language;

  /** Description texts of the structural elements, read from the property of
   * the same name in lower case.
   */
  public String audits;
  public String defaultSchema;
  public String documents;
  public String keyFigures;
  public String measures;
  public String participants;
  public String processes;
  public String resources;
  public String userGroup;
  public String manuals;
  public String processMaps;
  public String skills;
  public String tasks;

  /**
   * Containers are null until their first add, and a count of 0 stands for null. Each add replaces
   * the array with one that is a single element longer.
   */
  public ColorItem[] reportElements;
  public PropertyRecord[] processMapEntries;
  public FlaggedItem[] skillEntries;
  public Setting[] manualEntries;
  public ColoredItem[] taskEntries;

  /**
   * These sets are created empty by both constructors and never replaced. getTexts returns the
   * instances themselves, so callers fill them in place.
   */
  private final Properties documentStatusTexts;
  private final Properties exportLayoutTexts;
  private final Properties languageTexts;
  private final Properties reportFieldTexts;
  private final Properties reportTexts;
  private final Properties targetDateTypeTexts;
  private final Properties texts;
  private final Properties userActionTexts;



  /**
   * Initializes the containers with null except for the required
   * language-identifier.
   *
   * @param language language-identifier for which the texts are assigned to
   * this object.
   */
  public LanguageSettings2(final String language)
  {
    super();
    // Unlike the Properties constructor, this one accepts any language value without checking it.
    this.language = language;
    this.audits = null;
    this.defaultSchema = null;
    this.documents = null;
    this.keyFigures = null;
    this.measures = null;
    this.participants = null;
    this.processes = null;
    this.resources = null;
    this.userGroup = null;
    this.manuals = null;
    this.processMaps = null;
    this.skills = null;
    this.tasks = null;
    this.reportElements = null;
    this.processMapEntries = null;
    this.skillEntries = null;
    this.manualEntries = null;
    this.taskEntries = null;
    this.documentStatusTexts = new Properties();
    this.exportLayoutTexts = new Properties();
    this.languageTexts = new Properties();
    this.reportTexts = new Properties();
    this.reportFieldTexts = new Properties();
    this.targetDateTypeTexts = new Properties();
    this.texts = new Properties();
    this.userActionTexts = new Properties();
  } // LanguageSettings2(String)

  /**
   * Initializes the description elements with the elements of the given list of
   * properties; the containers stay <code>null</code>.<br>
   * Uses the lower case identifier names as the key names.
   *
   * @param textTable list for the descriptive texts of the structural elements as
   * properties.
   * @throws InstantiationException If the given list has no language in the
   * element with the identifier <CODE>language</CODE>.
   */
  LanguageSettings2(final Properties textTable)
    throws InstantiationException
  {
    super();
    // identifier setting
    this.language = textTable.getProperty("language");
    if (StringUtils.isBlank(this.language))
    {
      throw new InstantiationException("language-object always needs a language!");
    } // if

    // element description settings
    this.audits = textTable.getProperty("audits");
    this.defaultSchema = textTable.getProperty("defaultschema");
    this.documents = textTable.getProperty("documents");
    this.keyFigures = textTable.getProperty("keyfigures");
    this.measures = textTable.getProperty("measures");
    this.participants = textTable.getProperty("participants");
    this.processes = textTable.getProperty("processes");
    this.resources = textTable.getProperty("resources");
    this.userGroup = textTable.getProperty("usergroup");
    this.manuals = textTable.getProperty("manuals");
    this.processMaps = textTable.getProperty("processmaps");
    this.skills = textTable.getProperty("skills");
    this.tasks = textTable.getProperty("tasks");

    // container setup
    this.reportElements = null;
    this.processMapEntries = null;
    this.skillEntries = null;
    this.manualEntries = null;
    this.taskEntries = null;

    // text sets for properties
    this.documentStatusTexts = new Properties();
    this.exportLayoutTexts = new Properties();
    this.languageTexts = new Properties();
    this.reportTexts = new Properties();
    this.reportFieldTexts = new Properties();
    this.targetDateTypeTexts = new Properties();
    this.texts = new Properties();
    this.userActionTexts = new Properties();
  } // LanguageSettings2(Properties)

  /**
   * Returns the descriptive property list for the desired
   * type/name of the settings.
   *
   * @param propertyType Type of property list requested for elements of "properties"-container.
   * @return <code>Properties</code> list for the required container or
   * <code>null</code>, if an unsupported container was specified.
   */
  public final Properties getTexts(final String propertyType)
  {
    Properties props;
    // Type names must match exactly, including case. A null type falls through to the error
    // branch.
    if ("DocumentStatusText".equals(propertyType))
    {
      props = this.documentStatusTexts;
    }
    else if ("ExportLayoutText".equals(propertyType))
    {
      props = this.exportLayoutTexts;
    }
    else if ("LanguageText".equals(propertyType))
    {
      props = this.languageTexts;
    }
    else if ("ReportText".equals(propertyType))
    {
      props = this.reportTexts;
    }
    else if ("ReportFieldText".equals(propertyType))
    {
      props = this.reportFieldTexts;
    }
    else if ("TargetDateTypeText".equals(propertyType))
    {
      props = this.targetDateTypeTexts;
    }
    else if ("Text".equals(propertyType))
    {
      props = this.texts;
    }
    else if ("UserActionText".equals(propertyType))
    {
      props = this.userActionTexts;
    }
    else
    {
      final StringBuffer msg = new StringBuffer();
      msg.append("invalid type of property: ");
      msg.append(propertyType);
      // Unknown types are logged at level 3, and the caller receives null instead of an exception.
      Logger2.getInstance().logMessage(msg.toString(), 3);
      msg.setLength(0);
      props = null;
    } // if..else
    return props;
  } // getTexts(String)

  /**
   * Determines the currently filled elements of the <CODE>reportElements</CODE>-container.
   */
  public final int getReportElementCount()
  {
    if (this.reportElements==null) return 0;
    else return this.reportElements.length;
  } // getReportElementCount

  /**
   * Adds the given element to the <CODE>reportElements</CODE>-container.
   */
  public final void addReportElement(final ColorItem element)
  {
    // Null elements are ignored, so the containers never hold null entries.
    if (element!=null)
    {
      // Each add copies all existing elements into a new array one longer. For example, 3 elements
      // become an array of 4, so n adds copy about n²/2 elements.
      final int initialSize = this.getReportElementCount();
      if (initialSize==0) this.reportElements = new ColorItem[] {element};
      else
      {
        final ColorItem[] newArray = new ColorItem[initialSize+1];
        System.arraycopy(this.reportElements,0,newArray,0,initialSize);
        newArray[initialSize] = element;
        this.reportElements = newArray;
      } // if..else
    } // if
  } // addReportElement

  /**
   * Determines the currently filled elements of the <CODE>processMapEntries</CODE>-container.
   */
  public final int getProcessMapEntryCount()
  {
    if (this.processMapEntries==null) return 0;
    else return this.processMapEntries.length;
  } // getProcessMapEntryCount

  /**
   * Adds the given entry to the <CODE>processMapEntries</CODE>-container.
   */
  public final void addProcessMapEntry(final PropertyRecord entry)
  {
    if (entry!=null)
    {
      // Grows the same way as addReportElement.
      final int initialSize = getProcessMapEntryCount();
      if (initialSize==0) this.processMapEntries = new PropertyRecord[] {entry};
      else
      {
        final PropertyRecord[] newArray = new PropertyRecord[initialSize+1];
        System.arraycopy(this.processMapEntries,0,newArray,0,initialSize);
        newArray[initialSize] = entry;
        this.processMapEntries = newArray;
      } // if..else
    } // if
  } // addProcessMapEntry


  /**
   * Determines the currently filled elements of the <CODE>skillEntries</CODE>-container.
   */
  public final int getSkillEntryCount()
  {
    if (this.skillEntries==null) return 0;
    else return this.skillEntries.length;
  } // getSkillEntryCount

  /**
   * Adds the given element to the <CODE>skillEntries</CODE>-container.
   */
  public final void addSkillEntry(final FlaggedItem entry)
  {
    if (entry!=null)
    {
      // Grows the same way as addReportElement.
      final int initialSize = getSkillEntryCount();
      if (initialSize==0) this.skillEntries = new FlaggedItem[] {entry};
      else
      {
        final FlaggedItem[] newArray = new FlaggedItem[initialSize+1];
        System.arraycopy(this.skillEntries,0,newArray,0,initialSize);
        newArray[initialSize] = entry;
        this.skillEntries = newArray;
      } // if..else
    } // if
  } // addSkillEntry

  /**
   * Determines the currently filled elements of the <CODE>manualEntries</CODE>-container.
   */
  public final int getManualEntryCount()
  {
    if (this.manualEntries==null) return 0;
    else return this.manualEntries.length;
  } // getManualEntryCount


  /**
   * Adds the given element to the <CODE>manualEntries</CODE>-container.
   */
  public final void addManualEntry(final Setting entry)
  {
    if (entry !=null)
    {
      // Grows the same way as addReportElement.
      final int initialSize = getManualEntryCount();
      if (initialSize==0) this.manualEntries = new Setting[] {entry};
      else
      {
        final Setting[] newArray = new Setting[initialSize+1];
        System.arraycopy(this.manualEntries,0,newArray,0,initialSize);
        newArray[initialSize] = entry;
        this.manualEntries = newArray;
      } // if..else
    } // if
  } // addManualEntry


  /**
   * Determines the currently filled elements of the <CODE>taskEntries</CODE>-container.
   */
  public final int getTaskEntryCount()
  {
    if (this.taskEntries==null) return 0;
    else return this.taskEntries.length;
  } // getTaskEntryCount


  /**
   * Adds the given element to the <CODE>taskEntries</CODE>-container.
   */
  public final void addTaskEntry(final ColoredItem entry)
  {
    if (entry!=null)
    {
      // Grows the same way as addReportElement.
      final int initialSize = getTaskEntryCount();
      if (initialSize==0) this.taskEntries = new ColoredItem[] {entry};
      else
      {
        final ColoredItem[] newArray = new ColoredItem[initialSize+1];
        System.arraycopy(this.taskEntries,0,newArray,0,initialSize);
        newArray[initialSize] = entry;
        this.taskEntries = newArray;
      } // if..else
    } // if
  } // addTaskEntry

  /**
   * Returns <CODE>-1</CODE> as the kind of this object.
   *
   * @see KindedCopyable
   */
  public final int getKind()
  {
    return -1;
  }

} // LanguageSettings2
