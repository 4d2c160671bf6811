/*
 * Holds one process document: a base record extended with process owner and customer, two
 * additional texts with optional translation sets, a currency and two value/unit pairs, an access
 * byte, a release start date, and four child arrays (participants, steps, resources, release
 * users). It is built either empty from id, title and language, or from a Properties map whose
 * lowercase keys match the attribute names that writeXml emits. Each count setter allocates an
 * array of empty slots (null for counts of 0 or less), and the caller must fill every slot before
 * writeXml or the lookups run, because those loops dereference each slot. The modified state
 * combines the base record, every step's changed flag and the translation sets' checked flags;
 * setModified pushes one value to all of them, and setLanguage refreshes the additional texts from
 * their translations.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

public final class Document2 extends DocumentRecord
implements TreeSource
{
  public String processOwner;
  public String processCustomer;
  public String additional1;
  public TranslationSet additional1Translation;
  public String additional2;
  public TranslationSet additional2Translation;
  /**
   * Zero means no participant: the Properties constructor clamps negatives to 0, and writeXml
   * writes the id only when it is above 0; the same holds for the customer, currency and unit ids.
   */
  public int processOwnerParticipantId;
  public String processOwnerParticipant;
  public String processOwnerUser;
  public boolean processOwnerDeleted;
  public int processCustomerParticipantId;
  public String processCustomerParticipant;
  public String processCustomerUser;
  public boolean processCustomerDeleted;
  public boolean withProcessTable;
  /**
   * A value of 0 is left out of the XML, as are value1 and value2 when they are 0.
   */
  public double currencyValue;
  public int currencyId;
  public String currency;
  public boolean currencyDeleted;
  public double value1;
  public int unit1Id;
  public String unit1;
  public boolean unit1Deleted;
  public double value2;
  public int unit2Id;
  public String unit2;
  public boolean unit2Deleted;
  /**
   * writeXml omits this attribute when it is 0; the id/title/language constructor starts it at 2.
   */
  public byte access;
  /**
   * Milliseconds; 0 means no date and is not written. It also serves as the timestamp read and set
   * through getTimestamp and setTimestamp.
   */
  public long releaseStartDate;
  /**
   * Each of these four arrays is null when empty, and the matching count method reports 0 for
   * null, so callers should use the counts and not the lengths.
   */
  public KeyFigureReference[] processParticipants;
  public ActivityDocument[] processSteps;
  public Attribute[] processResources;
  public ReleaseEntry[] releaseUsers;
  /** Set by an archive save: only the archive information of the documents is written. */
  public boolean archiveMode;


  /**
   * Starts every process field empty, null or zero, except access, which starts at 2.
   */
  public Document2( int id, String title, String language)
  {
    super( id, title, language);
    this.processOwner = null;
    this.processCustomer = null;
    this.additional1 = null;
    this.additional1Translation = null;
    this.additional2 = null;
    this.additional2Translation = null;
    this.processOwnerParticipantId = 0;
    this.processOwnerParticipant = null;
    this.processOwnerUser = null;
    this.processOwnerDeleted = false;
    this.processCustomerParticipantId = 0;
    this.processCustomerParticipant = null;
    this.processCustomerUser = null;
    this.processCustomerDeleted = false;
    this.withProcessTable = false;
    this.currencyValue = 0;
    this.currencyId = 0;
    this.currency = null;
    this.currencyDeleted = false;
    this.value1 = 0;
    this.unit1Id = 0;
    this.unit1 = null;
    this.unit1Deleted = false;
    this.value2 = 0;
    this.unit2Id = 0;
    this.unit2 = null;
    this.unit2Deleted = false;
    this.access = 2;
    this.releaseStartDate = 0L;
    this.processParticipants = null;
    this.processSteps = null;
    this.processResources = null;
    this.releaseUsers = null;
  } // Document2


  /**
   * Reads each field from the property of the same lowercase name; ids go through Math.max so that
   * a negative value, for example "-5", is stored as 0. Translation sets and child arrays always
   * start null and must be attached afterwards.
   */
  public Document2( Properties args)
    throws InstantiationException
  {
    super( args);
    this.processOwner = args.getProperty( "processowner");
    this.processCustomer = args.getProperty( "processcustomer");
    this.additional1 = args.getProperty( "additional1");
    this.additional1Translation = null;
    this.additional2 = args.getProperty( "additional2");
    this.additional2Translation = null;
    this.processOwnerParticipantId = Math.max( 0, StringUtils.toInt( args.getProperty( "processownerparticipantid")));
    this.processOwnerParticipant = args.getProperty( "processownerparticipant");
    this.processOwnerUser = args.getProperty( "processowneruser");
    this.processOwnerDeleted = StringUtils.toBoolean( args.getProperty( "processownerdeleted"));
    this.processCustomerParticipantId = Math.max( 0, StringUtils.toInt( args.getProperty( "processcustomerparticipantid")));
    this.processCustomerParticipant = args.getProperty( "processcustomerparticipant");
    this.processCustomerUser = args.getProperty( "processcustomeruser");
    this.processCustomerDeleted = StringUtils.toBoolean( args.getProperty( "processcustomerdeleted"));
    this.withProcessTable = StringUtils.toBoolean( args.getProperty( "withprocesstable"));
    this.currencyValue = StringUtils.toDouble( args.getProperty( "currencyvalue"));
    this.currencyId = Math.max( 0, StringUtils.toInt( args.getProperty( "currencyid")));
    this.currency = args.getProperty( "currency");
    this.currencyDeleted = StringUtils.toBoolean( args.getProperty( "currencydeleted"));
    this.value1 = StringUtils.toDouble( args.getProperty( "value1"));
    this.unit1Id = Math.max( 0, StringUtils.toInt( args.getProperty( "unit1id")));
    this.unit1 = args.getProperty( "unit1");
    this.unit1Deleted = StringUtils.toBoolean( args.getProperty( "unit1deleted"));
    this.value2 = StringUtils.toDouble( args.getProperty( "value2"));
    this.unit2Id = Math.max( 0, StringUtils.toInt( args.getProperty( "unit2id")));
    this.unit2 = args.getProperty( "unit2");
    this.unit2Deleted = StringUtils.toBoolean( args.getProperty( "unit2deleted"));
    this.access = StringUtils.toByte( args.getProperty( "access"));
    this.releaseStartDate = StringUtils.toMillis( args.getProperty( "releasestartdate"), false);
    this.processParticipants = null;
    this.processSteps = null;
    this.processResources = null;
    this.releaseUsers = null;
  } // Document2


  /**
   * Besides the base deletion, this clears the last change time and the editor and drops the
   * release users, so getLevel then returns 0 and writeXml emits no release entries.
   */
  public final void markDeleted( int participantId, final String validUntil)
  {
    super.markDeleted( participantId, validUntil);
    this.lastChanged = 0L;
    this.lastEditor = "";
    this.releaseUsers = null;
  } // markDeleted


  public final boolean hasProcessStep( int docId)
  {
    boolean rc = false;

    // The empty loop stops at the first step whose documentId matches, because the condition both
    // assigns rc and ends the loop. With documentIds 4 and 7 and docId 7, i=0 leaves rc false,
    // then i=1 sets rc true and ends the loop. This compares documentId, while getValue compares
    // id.
    for (int i = 0; i < countProcessSteps() && !(rc = this.processSteps[i].documentId == docId); i++) {}
    return rc;
  } // hasProcessStep


  public final int countProcessSteps()
  {
    return (this.processSteps == null) ? 0 : this.processSteps.length;
  } // countProcessSteps


  public final void setLevel( int n)
  {
    // Allocates n empty step slots for attachItem to fill; n of 0 or less sets the array to null,
    // so countProcessSteps then returns 0.
    this.processSteps = (n > 0) ? new ActivityDocument[n] : null;
  } // setLevel


  /**
   * Has no bounds check: setLevel must run first, otherwise a null array or a position outside
   * 0..n-1 throws.
   */
  public final void attachItem( int pos, ActivityDocument document)
  {
    this.processSteps[pos] = document;
  } // attachItem


  public final boolean hasProcessResource( int resourceId, boolean keyFigures)
  {
    boolean rc = false;

    // A resource matches only when both its id and its output flag match, so the same id with the
    // other flag is not found.
    for (int i = 0; i < countProcessResources() && !(rc = this.processResources[i].id == resourceId && this.processResources[i].output == keyFigures); i++) {}

    return rc;
  } // hasProcessResource


  public final int countProcessResources()
  {
    return (this.processResources == null) ? 0 : this.processResources.length;
  } // countProcessResources


  public final void setProcessResourceCount( int resources)
  {
    // Same convention as setLevel: a positive count gives empty slots, and any other count gives
    // null.
    this.processResources = (resources > 0) ? new Attribute[resources] : null;
  } // setProcessResourceCount


  public final boolean hasProcessParticipant( int kfId)
  {
    boolean rc = false;

    for (int i = 0; i < countProcessParticipants() && !(rc = this.processParticipants[i].id == kfId); i++) {}
    return rc;
  } // hasProcessParticipant


  public final KeyFigureReference getProcessParticipant( int pos)
  {
    // Range-checked, so any position outside the array, or a null array, yields null instead of
    // throwing.
    return (pos > -1 && pos < countProcessParticipants()) ? this.processParticipants[pos] : null;
  } // getProcessParticipant


  public final int countProcessParticipants()
  {
    return (this.processParticipants == null) ? 0 : this.processParticipants.length;
  } // countProcessParticipants


  public final void setProcessParticipantCount( int participants)
  {
    this.processParticipants = (participants > 0) ? new KeyFigureReference[participants] : null;
  } // setProcessParticipantCount


  public final NumericEntry toCurrency()
  {
    // Wraps the stored currency id, name and deleted flag together with the document language; the
    // remaining constructor arguments are fixed values.
    return new NumericEntry( this.currencyId, this.language, this.currency, null, false, this.currencyDeleted, 0.0, -1);
  } // toCurrency


  public final void setCurrency( int code, String name, boolean isDeleted)
  {
    // Leaves currencyValue unchanged; only the currency reference is replaced.
    this.currencyId = code;
    this.currency = name;
    this.currencyDeleted = isDeleted;
  } // setCurrency


  public final Descriptor toUnit1()
  {
    // Builds a descriptor from the unit id, abbreviation and deleted flag in the document's
    // current language; toUnit2 does the same for the second unit.
    return new Descriptor( this.unit1Id, this.language, this.unit1, null, false, this.unit1Deleted);
  } // toUnit1


  public final void setUnit1( int code, String abbreviation, boolean isDeleted)
  {
    this.unit1Id = code;
    this.unit1 = abbreviation;
    this.unit1Deleted = isDeleted;
  } // setUnit1


  public final Descriptor toUnit2()
  {
    return new Descriptor( this.unit2Id, this.language, this.unit2, null, false, this.unit2Deleted);
  } // toUnit2


  public final void setUnit2( int code, String abbreviation, boolean isDeleted)
  {
    this.unit2Id = code;
    this.unit2 = abbreviation;
    this.unit2Deleted = isDeleted;
  } // setUnit2


  public final long getTimestamp()
  {
    return this.releaseStartDate;
  } // getTimestamp


  public final void setTimestamp( long date)
  {
    this.releaseStartDate = date;
  } // setTimestamp


  public final ReleaseEntry getChild( int pos)
  {
    // Unlike getProcessParticipant this is not range-checked; callers keep pos below getLevel(),
    // and a null array throws.
    return this.releaseUsers[pos];
  } // getChild


  public final int getLevel()
  {
    // Counts release users, which setReleaseUserCount sizes; setLevel sizes the process steps
    // instead.
    return (this.releaseUsers == null) ? 0 : this.releaseUsers.length;
  } // getLevel


  public final void setReleaseUserCount( int level)
  {
    this.releaseUsers = (level > 0) ? new ReleaseEntry[level] : null;
  } // setReleaseUserCount


  public final boolean isModified()
  {
    boolean modified = super.isModified();

    // When the base record is already modified, max becomes 0 and the step scan is skipped.
    int max = modified ? 0 : countProcessSteps();
    // Stops at the first changed step. For example, with a base record that is not modified and
    // steps flagged false then true, the loop ends at i=1 with modified true, and the translation
    // checks below are skipped.
    for (int i = 0; i < max && !(modified = this.processSteps[i].isChanged()); i++) {}

    if (!modified && this.additional1Translation != null)
    {
      modified = this.additional1Translation.anyChecked();
    } // if
    if (!modified && this.additional2Translation != null)
    {
      modified = this.additional2Translation.anyChecked();
    } // if

    return modified;
  } // isModified


  public final void setModified( boolean modified)
  {
    // The same flag goes to the base record, to every process step, and to every entry of both
    // translation sets, so after setModified(false) none of the checks in isModified sees a change
    // from these parts.
    super.setModified( modified);

    for (int i = 0; i < countProcessSteps(); i++)
    {
      this.processSteps[i].setChanged( modified);
    } // for
    if (this.additional1Translation != null)
    {
      this.additional1Translation.setAllChecked( modified);
    } // if
    if (this.additional2Translation != null)
    {
      this.additional2Translation.setAllChecked( modified);
    } // if
  } // setModified


  public final void setLanguage( final String code)
  {
    // The additional texts are replaced by their translation for the new code only when a
    // translation set is attached; otherwise the text kept so far stays as it is.
    super.setLanguage( code);

    if (this.additional1Translation != null)
    {
      this.additional1 = this.additional1Translation.translate( code);
    } // if
    if (this.additional2Translation != null)
    {
      this.additional2 = this.additional2Translation.translate( code);
    } // if
  } // setLanguage


  public final void writeXml( final PrintWriter w, final int pos, final boolean full)
  {
    StringUtils.writeTabs( w, 1);
    w.print( '<');
    w.print( "Document");
    // Every attribute below opens with a closing quote and then name=", so writeAttributes must
    // end inside an open attribute value, and the final "> closes whichever value came last.
    // Strings are escaped with escapeHtml, numbers and booleans are printed as they are, and
    // booleans appear only when true.
    writeAttributes( w, true);
    if (this.processOwner != null)
    {
      w.print( "\" processowner=\"");
      w.print( StringUtils.escapeHtml( this.processOwner));
    } // if processOwner != null
    if (this.processCustomer != null)
    {
      w.print( "\" processcustomer=\"");
      w.print( StringUtils.escapeHtml( this.processCustomer));
    } // if processCustomer != null
    if (this.additional1 != null)
    {
      w.print( "\" additional1=\"");
      w.print( StringUtils.escapeHtml( this.additional1));
    } // if additional1 != null
    if (this.additional2 != null)
    {
      w.print( "\" additional2=\"");
      w.print( StringUtils.escapeHtml( this.additional2));
    } // if additional2 != null
    if (this.processOwnerUser != null)
    {
      w.print( "\" processowneruser=\"");
      w.print( StringUtils.escapeHtml( this.processOwnerUser));
    } // if processOwnerUser != null
    if (this.processOwnerParticipantId > 0)
    {
      w.print( "\" processownerparticipantid=\"");
      w.print( this.processOwnerParticipantId);
    } // if processOwnerParticipantId > 0
    if (this.processOwnerParticipant != null)
    {
      w.print( "\" processownerparticipant=\"");
      w.print( StringUtils.escapeHtml( this.processOwnerParticipant));
    } // if processOwnerParticipant != null
    if (this.processOwnerDeleted)
    {
      w.print( "\" processownerdeleted=\"");
      w.print( this.processOwnerDeleted);
    } // if processownerdeleted
    if (this.processCustomerUser != null)
    {
      w.print( "\" processcustomeruser=\"");
      w.print( StringUtils.escapeHtml( this.processCustomerUser));
    } // if processCustomerUser != null
    if (this.processCustomerParticipantId > 0)
    {
      w.print( "\" processcustomerparticipantid=\"");
      w.print( this.processCustomerParticipantId);
    } // if processCustomerParticipantId > 0
    if (this.processCustomerParticipant != null)
    {
      w.print( "\" processcustomerparticipant=\"");
      w.print( StringUtils.escapeHtml( this.processCustomerParticipant));
    } // if processCustomerParticipant != null
    if (this.processCustomerDeleted)
    {
      w.print( "\" processcustomerdeleted=\"");
      w.print( this.processCustomerDeleted);
    } // if processcustomerdeleted
    if (this.withProcessTable)
    {
      w.print( "\" withprocesstable=\"");
      w.print( this.withProcessTable);
    } // if withprocesstable
    if (this.currencyValue != 0)
    {
      w.print( "\" currencyvalue=\"");
      w.print( this.currencyValue);
    } // if currencyValue != 0
    if (this.currencyId > 0)
    {
      w.print( "\" currencyid=\"");
      w.print( this.currencyId);
    } // if currencyId > 0
    if (this.currency != null)
    {
      w.print( "\" currency=\"");
      w.print( StringUtils.escapeHtml( this.currency));
    } // if currency != null
    if (this.currencyDeleted)
    {
      w.print( "\" currencydeleted=\"");
      w.print( this.currencyDeleted);
    } // if currencyDeleted
    if (this.value1 != 0)
    {
      w.print( "\" value1=\"");
      w.print( this.value1);
    } // if value1 != 0
    if (this.unit1Id > 0)
    {
      w.print( "\" unit1id=\"");
      w.print( this.unit1Id);
    } // if unit1Id > 0
    if (this.unit1 != null)
    {
      w.print( "\" unit1=\"");
      w.print( StringUtils.escapeHtml( this.unit1));
    } // if unit1 != null
    if (this.unit1Deleted)
    {
      w.print( "\" unit1deleted=\"");
      w.print( this.unit1Deleted);
    } // if unit1Deleted
    if (this.value2 != 0)
    {
      w.print( "\" value2=\"");
      w.print( this.value2);
    } // if value2 != 0
    if (this.unit2Id > 0)
    {
      w.print( "\" unit2id=\"");
      w.print( this.unit2Id);
    } // if unit2Id > 0
    if (this.unit2 != null)
    {
      w.print( "\" unit2=\"");
      w.print( StringUtils.escapeHtml( this.unit2));
    } // if unit2 != null
    if (this.unit2Deleted)
    {
      w.print( "\" unit2deleted=\"");
      w.print( this.unit2Deleted);
    } // if unit2Deleted
    if (this.access != 0)
    {
      w.print( "\" access=\"");
      w.print( this.access);
    } // if access != 0
    if (this.releaseStartDate != 0L)
    {
      w.print( "\" releasestartdate=\"");
      // The date is formatted with sectionsLoaded as its flag, the same flag that is lent to the
      // participants below.
      w.print( StringUtils.formatDate( this.releaseStartDate, this.sectionsLoaded));
    } // if releasestartdate != 0L
    w.println( "\">");

    // The title, topic, changes and keyword translations and the sections are written as child
    // elements at indent level 2, before the process children.
    boolean hasXmlParts = this.contentFirst != null || this.contentSecond != null || this.contentThird != null || this.contentFourth != null;

    hasXmlParts = hasXmlParts || getSectionCount() > 0;
    if (hasXmlParts)
    {
      if (this.contentFirst != null)
      {
        this.contentFirst.writeXml( "TitleTranslation", w, 2, true);
      } // if contentFirst != null
      if (this.contentSecond != null)
      {
        this.contentSecond.writeXml( "TopicTranslation", w, 2, true);
      } // if contentSecond != null
      if (this.contentThird != null)
      {
        this.contentThird.writeXml( "ChangesTranslation", w, 2, true);
      } // if contentThird != null
      if (this.contentFourth != null)
      {
        this.contentFourth.writeXml( "KeywordsTranslation", w, 2, true);
      } // if contentFourth != null

      for (int i = 0, imax = getSectionCount(); i < imax; i++)
      {
        this.sections[i].writeXml( w, 2, true);
      } // for
    } // if

    if (this.additional1Translation != null)
    {
      this.additional1Translation.writeXml( "Additional1Translation", w, 2, true);
    } // if additional1Translation != null
    if (this.additional2Translation != null)
      {
      this.additional2Translation.writeXml( "Additional2Translation", w, 2, true);
    } // if additional2Translation != null
    for (int i = 0, imax = countProcessParticipants(); i < imax; i++)
    {
      // The participant's dateFlag follows sectionsLoaded only while it writes itself and is reset
      // to false afterwards, so outside this method it stays false.
      this.processParticipants[i].dateFlag = this.sectionsLoaded;
      this.processParticipants[i].writeXml( w, 2, true);
      this.processParticipants[i].dateFlag = false;
    } // for i
    // Children follow in a fixed order: participants, steps, resources under the element name
    // ProcessResource, then release users. A null slot in any filled array throws here.
    for (int i = 0, imax = countProcessSteps(); i < imax; i++)
    {
      this.processSteps[i].writeXml( w, 2, true);
    } // for i
    for (int i = 0, imax = countProcessResources(); i < imax; i++)
    {
      this.processResources[i].writeXml( w, "ProcessResource", 2, true);
    } // for i
    for (int i = 0, imax = getLevel(); i < imax; i++)
    {
      this.releaseUsers[i].writeXml( w, 2, true);
    } // for i
    StringUtils.writeTabs( w, 1);
    w.print( "</");
    w.print( "Document");
    w.println( '>');
  } // writeXml


  /**
   * The pos argument is not used; the first step whose id equals docId is returned, or null when
   * none matches or there are no steps.
   */
  public final Object getValue( int docId, int pos)
  {
    ActivityDocument rc = null;

    for (int i = 0, imax = countProcessSteps(); i < imax; i++)
    {
      if (this.processSteps[i].id == docId)
      {
        rc = this.processSteps[i];
        break;
      } // if processSteps[i].id == docId
    } // for i

    return rc;
  } // getValue


  // Members the process chart (ActivityDialog) and the process map use.

  /** The name of the tree folder the process is created in (shown in the tree). */
  public String parentName;

  /** The view flags (shown columns) of the chart kept for the process in this session. */
  public int viewFlags;

  /** Whether the process can be opened as a chart. */
  public boolean openable = true;

  /** The name of the folder of the process, when known. */
  public String folder;
} // class Document2
