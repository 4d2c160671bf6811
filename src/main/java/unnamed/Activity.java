/*
 * Activity models one step of a process: its aim and description texts, an optional subprocess
 * link, a currency amount, two value and unit pairs, and five child arrays (transitions,
 * parameters, participants, events and notes). An instance is built either from an id, name and
 * third value or from a Properties record whose keys match the attribute names that writeXml
 * emits, so written output can be read back. Setters raise the inherited changed flag, in most
 * cases only when the value really differs. hasChanges and setChanged then walk every child and
 * translation set, so one call reads or resets the dirty state of the whole tree. Each child array
 * is null while empty and grows by copying into a new array one slot longer.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * Extends AbstractElement, which supplies the id, name, changed flag, nameTranslation and the
 * attribute and content writers that writeXml calls first.
 */
public final class Activity extends AbstractElement implements Persistable
{
  // Codes returned by codeAt, in index order
  private static final int[] CODES =
  {
    3,
    5,
    1,
    4,
    2
  };

  public static int codeAt(int idx)
  {
    // An index below 0 or at or above the table length gives -1 instead of throwing; for example
    // codeAt(2) returns 1, while codeAt(5) and codeAt(-1) both return -1.
    return (idx >= 0 && idx < CODES.length) ? CODES[idx] : -1;
  }

  private String    aim;
  private String    description;
  /**
   * 0 means no subprocess is linked; isMarked and getDefinition test subprocess > 0, and both
   * constructors keep it at 0 or above.
   */
  private int       subprocess;
  private String    subprocessName;
  /**
   * Each deleted flag travels with its cached name and id, and is only written to XML when set or
   * when writeXml is called with all false.
   */
  private boolean   subprocessDeleted;
  private String    hyperlink;
  private String    additional1;
  private String    additional2;
  private double    currencyValue;
  /**
   * currencyId, unit1Id and unit2Id come from the chosen entry's getKind() in the Persistable
   * setters; the Properties constructor clamps them to 0 or above.
   */
  private int       currencyId;
  private String    currency;
  private boolean   currencyDeleted;
  private double    value1;
  private int       unit1Id;
  private String    unit1;
  private boolean   unit1Deleted;
  private double    value2;
  private int       unit2Id;
  private String    unit2;
  private boolean   unit2Deleted;

  /**
   * A null translation set means none is attached; when attached, its checked marks count as
   * unsaved changes in hasChanges and are reset by setChanged.
   */
  private TranslationSet aimTranslation;
  private TranslationSet descriptionTranslation;
  private TranslationSet additional1Translation;
  private TranslationSet additional2Translation;

  /**
   * Every child array is null when it holds nothing, which is why each count getter maps null to
   * 0; additions and removals replace the array rather than change its length.
   */
  private ActivityDocument[]    transitions;
  private ActivityParticipant[] participants;
  private Attribute[]           parameters;
  private RiscActivity[]        events;
  private KeyFigureReference[]  notes;

  /**
   * Passes i, n and s to the superclass unchanged and starts every own field at null, 0 or false,
   * so the activity begins with no texts, no subprocess and no children.
   */
  public Activity(int i, String n, int s)
  {
    super(i, n, s);

    aim                     = null;
    description             = null;
    subprocess              = 0;
    subprocessName          = null;
    subprocessDeleted       = false;
    hyperlink               = null;
    additional1             = null;
    additional2             = null;
    currencyValue           = 0.0;
    currencyId              = 0;
    currency                = null;
    currencyDeleted         = false;
    value1                  = 0.0;
    unit1Id                 = 0;
    unit1                   = null;
    unit1Deleted            = false;
    value2                  = 0.0;
    unit2Id                 = 0;
    unit2                   = null;
    unit2Deleted            = false;
    aimTranslation          = null;
    descriptionTranslation  = null;
    additional1Translation  = null;
    additional2Translation  = null;
    transitions             = null;
    participants            = null;
    parameters              = null;
    events                  = null;
    notes                   = null;
  }

  /**
   * Reads each field from the lowercase key that writeXml writes for it; keys that are absent
   * leave the text fields null, and their numeric and boolean parsing is left to StringUtils.
   */
  Activity(Properties p)
  {
    super(p);

    aim                     = p.getProperty("aim");
    // writeXml converts newlines to <br> on output, so converting back here keeps the description
    // stored with real newlines.
    description             = StringUtils.brToNewline(p.getProperty("description"));
    // Math.max clamps a negative parsed id to 0, so a record holding "-3" yields subprocess 0,
    // which means unlinked.
    subprocess              = Math.max(0, StringUtils.toInt((Object) p.getProperty("subprocess")));
    subprocessName          = p.getProperty("subprocessname");
    subprocessDeleted       = StringUtils.toBoolean(p.getProperty("subprocessdeleted"));
    hyperlink               = p.getProperty("hyperlink");
    additional1             = p.getProperty("additional1");
    additional2             = p.getProperty("additional2");
    currencyValue           = StringUtils.toDouble((Object) p.getProperty("currencyvalue"));
    currencyId              = Math.max(0, StringUtils.toInt((Object) p.getProperty("currencyid")));
    currency                = p.getProperty("currency");
    currencyDeleted         = StringUtils.toBoolean(p.getProperty("currencydeleted"));
    value1                  = StringUtils.toDouble((Object) p.getProperty("value1"));
    unit1Id                 = Math.max(0, StringUtils.toInt((Object) p.getProperty("unit1id")));
    unit1                   = p.getProperty("unit1");
    unit1Deleted            = StringUtils.toBoolean(p.getProperty("unit1deleted"));
    value2                  = StringUtils.toDouble((Object) p.getProperty("value2"));
    unit2Id                 = Math.max(0, StringUtils.toInt((Object) p.getProperty("unit2id")));
    unit2                   = p.getProperty("unit2");
    unit2Deleted            = StringUtils.toBoolean(p.getProperty("unit2deleted"));
    // Translations and child arrays are not part of the flat property record; they stay empty here
    // and are filled afterwards through the setters and add methods.
    aimTranslation          = null;
    descriptionTranslation  = null;
    additional1Translation  = null;
    additional2Translation  = null;
    transitions             = null;
    participants            = null;
    parameters              = null;
    events                  = null;
    notes                   = null;
  }

  public final int getSubprocess()
  {
    return subprocess;
  }

  public final String getSubprocessName()
  {
    return subprocessName;
  }

  public final boolean isSubprocessDeleted()
  {
    return subprocessDeleted;
  }

  /**
   * Only a different id marks the activity changed; the name and deleted flag are always
   * overwritten, so setSubprocess(sameId, newName, true) updates both without raising changed.
   */
  public final void setSubprocess(int id, String n, boolean deleted)
  {
    if (subprocess != id)
    {
      subprocess = id;
      changed = true;
    }
    subprocessName    = n;
    subprocessDeleted = deleted;
  }

  /**
   * A null transition is ignored and leaves changed untouched; otherwise the array grows by one
   * slot at the end.
   */
  public final void addTransition(ActivityDocument transition)
  {
    if (transition != null)
    {
      final int count = getTransitionCount();

      if (count == 0) transitions = new ActivityDocument[] { transition };
      else
      {
        final ActivityDocument[] temp = new ActivityDocument[count + 1];

        System.arraycopy(transitions, 0, temp, 0, count);
        temp[count] = transition;
        transitions = temp;
      }
      changed = true;
    }
  }

  public final boolean hasTransition(int id)
  {
    boolean result = false;
    // The loop body is empty: the condition stores each comparison in result and stops at the
    // first match, so the method returns true as soon as any transition has this id. Every slot
    // must hold an object, or reading .id throws.
    for (int i = 0, z = getTransitionCount(); i < z && !(result = transitions[i].id == id); i++) ;

    return result;
  }

  /**
   * No bounds or null check, so an index outside 0..count-1, or any index while the array is null,
   * throws.
   */
  public final ActivityDocument getTransition(int i)
  {
    return transitions[i];
  }

  public final int getTransitionCount()
  {
    return (transitions == null) ? 0 : transitions.length;
  }

  public final ActivityDocument findTransition(int id)
  {
    ActivityDocument result = null;
    for (int i = 0, z = getTransitionCount(); i < z; i++)
    {
      if (transitions[i].id == id)
      {
        result = transitions[i];
        break;
      }
    }

    return result;
  }

  /**
   * Replaces the array with a fresh one of null slots, or with null for a count of 0 or less,
   * dropping every existing transition. changed is set only when the length differs, and the
   * caller must then fill each slot with setTransition before other methods read it.
   */
  public final void setTransitionCount(int count)
  {
    if (count != getTransitionCount()) changed = true;
    transitions = (count > 0) ? new ActivityDocument[count] : null;
  }

  /**
   * Removes only the first element that equals doc and keeps the order of the rest: for count 4
   * and a match at i = 1, slot 0 is copied and then slots 2 and 3 move to 1 and 2. When nothing
   * matches, the array and changed are left as they were.
   */
  public final void removeTransition(ActivityDocument doc)
  {
    final int count = getTransitionCount();

    for (int i = 0; i < count; i++)
    {
      if (transitions[i].equals(doc))
      {
        final ActivityDocument[] temp = new ActivityDocument[count - 1];

        System.arraycopy(transitions, 0, temp, 0, i);
        System.arraycopy(transitions, i + 1, temp, i, count - i - 1);
        transitions = temp;
        changed = true;
        break;
      }
    }
  }

  /**
   * Stores straight into the slot without setting changed, and throws when the index is outside
   * the array allocated by setTransitionCount.
   */
  public final void setTransition(int idx, ActivityDocument doc)
  {
    transitions[idx] = doc;
  }

  /**
   * Appends at the end and always marks the activity changed.
   */
  public final void addParameter(Attribute attribute)
  {
    final int count = getParameterCount();

    if (count == 0) parameters = new Attribute[] { attribute };
    else
    {
      final Attribute[] temp = new Attribute[count + 1];

      System.arraycopy(parameters, 0, temp, 0, count);
      temp[count] = attribute;
      parameters = temp;
    }
    changed = true;
  }

  /**
   * The new attributes go in front of the existing ones: existing [A, B] plus [C] gives [C, A, B].
   * An empty array changes nothing, and with no existing parameters a clone is kept, so later
   * writes to the caller's array do not reach this activity.
   */
  public final void addParameters(Attribute[] attributes)
  {
    int t = attributes.length;
    if (t > 0)
    {
      int i = getParameterCount();

      if (i == 0) parameters = (Attribute[]) attributes.clone();
      else
      {
        Attribute[] temp = new Attribute[i + t];

        System.arraycopy(attributes, 0, temp, 0, t);
        System.arraycopy(parameters, 0, temp, t, i);
        parameters = temp;
      }
      changed = true;
    }
  }

  public final boolean hasParameter(int id, boolean hidden)
  {
    boolean result = false;
    // A parameter matches only when both its id equals id and its output flag equals hidden; the
    // same id with the other flag does not count.
    for (int i = 0, z = getParameterCount(); i < z && !(result = (parameters[i].id == id) && parameters[i].output == hidden); i++) ;
    return result;
  }

  public final Attribute getParameter(int idx)
  {
    return parameters[idx];
  }

  public final int getParameterCount()
  {
    return (parameters == null) ? 0 : parameters.length;
  }

  /**
   * Collects, in order, the parameters whose output flag equals hidden into a scratch array as
   * long as the full list, then trims it to the number found.
   */
  public final Attribute[] getParameters(boolean hidden)
  {
    int i = 0;
    int count = getParameterCount();
    Attribute[] temp = (count > 0) ? new Attribute[count] : null;
    for (int z = 0; z < count; z++)
    {
      if (parameters[z].output == hidden)
        temp[i++] = parameters[z];
    }
    Attribute[] result;
    // i == count covers two cases: every parameter matched, so the scratch array is returned as
    // is, or there were no parameters, so temp and the result are null. When some parameters exist
    // but none match, the result is an empty array, not null. For example, 3 parameters with 2
    // matching give a new array of length 2.
    if (i == count) result = temp;
    else
    {
      result = new Attribute[i];
      System.arraycopy(temp, 0, result, 0, i);
    }

    return result;
  }

  /**
   * Same reset as setTransitionCount: all old parameters are discarded and the slots must be
   * filled with setParameter.
   */
  public final void setParameterCount(int count)
  {
    if (count != getParameterCount()) changed = true;
    parameters = (count > 0) ? new Attribute[count] : null;
  }

  public final void setParameter(int idx, Attribute param)
  {
    parameters[idx] = param;
  }

  public final String getAim()
  {
    return aim;
  }

  public final void setAim(String a)
  {
    // The aim is replaced and changed is set only when StringUtils.isSameOrEmpty reports a
    // difference; otherwise the old value is kept.
    if (!StringUtils.isSameOrEmpty(aim, a))
    {
      aim = a;
      changed = true;
    }
  }

  public final String getDescription()
  {
    return description;
  }

  public final void setDescription(String d)
  {
    if (!StringUtils.isSameOrEmpty(description, d))
    {
      description = d;
      changed = true;
    }
  }
  
  /**
   * Reports whether anything in the activity's tree is unsaved: its own flag, its four translation
   * sets, and then the transitions, participants, parameters and events in that order.
   */
  public final boolean hasChanges()
  {
    boolean result = super.hasChanges() ||
      ((aimTranslation != null) && aimTranslation.anyChecked()) ||
      ((descriptionTranslation != null) && descriptionTranslation.anyChecked()) ||
      ((additional1Translation != null) && additional1Translation.anyChecked()) ||
      ((additional2Translation != null) && additional2Translation.anyChecked());

    // Setting count to 0 once result is true skips each later loop, so the check stops at the
    // first change found; each empty-bodied loop stores the element's state in result and exits on
    // the first true.
    int count = result ? 0 : getTransitionCount();
    for (int i = 0; i < count && !(result = transitions[i].isChanged()); i++) ;
    
    count = result ? 0 : getParticipantCount();
    for (int i = 0; i < count; i++)
    {
      final ActivityParticipant p = participants[i];
      
      // A participant counts as changed when its own flag is set or when any of its seven attached
      // translation sets has a checked entry.
      boolean errors = p.changed ||
        p.assistanceBinaryData != null && p.assistanceBinaryData.anyChecked() ||
        p.customerBinaryData != null && p.customerBinaryData.anyChecked() ||
        p.executionBinaryData != null && p.executionBinaryData.anyChecked() ||
        p.informationBinaryData != null && p.informationBinaryData.anyChecked() ||
        p.responsibleBinaryData != null && p.responsibleBinaryData.anyChecked() ||
        p.valueBinaryData != null && p.valueBinaryData.anyChecked() ||
        p.additionalvalueBinaryData != null && p.additionalvalueBinaryData.anyChecked();
      if (errors)
      {
        result = true;
        break;
      }
    }

    count = result ? 0 : getParameterCount();
    for (int i = 0; i < count && !(result = parameters[i].changed); i++) ;

    count = result ? 0 : getEventCount();
    for (int i = 0; i < count && !(result = events[i].isChanged()); i++) ;

    return result;
  }

  /**
   * Sets or clears the dirty state through the same tree that hasChanges reads: translation sets,
   * transitions, each participant's flag and translation sets, parameters and events. Notes are
   * not visited.
   */
  public final void setChanged(boolean b)
  {
    super.setChanged(b);
    if (aimTranslation != null) aimTranslation.setAllChecked(b);
    if (descriptionTranslation != null) descriptionTranslation.setAllChecked(b);
    if (additional1Translation != null) additional1Translation.setAllChecked(b);
    if (additional2Translation != null) additional2Translation.setAllChecked(b);

    int count = getTransitionCount();
    for (int i = 0; i < count; i++) transitions[i].setChanged(b);
    
    count = getParticipantCount();
    for (int i = 0; i < count; i++)
    {
      ActivityParticipant p = participants[i];
      
      p.changed = b;
      if (p.assistanceBinaryData != null) p.assistanceBinaryData.setAllChecked(b);
      if (p.customerBinaryData != null) p.customerBinaryData.setAllChecked(b);
      if (p.executionBinaryData != null) p.executionBinaryData.setAllChecked(b);
      if (p.informationBinaryData != null) p.informationBinaryData.setAllChecked(b);
      if (p.responsibleBinaryData != null) p.responsibleBinaryData.setAllChecked(b);
      if (p.valueBinaryData != null) p.valueBinaryData.setAllChecked(b);
      if (p.additionalvalueBinaryData != null) p.additionalvalueBinaryData.setAllChecked(b);
    }

    count = getParameterCount();
    for (int i = 0; i < count; i++)
      parameters[i].changed = b;

    count = getEventCount();
    for (int i = 0; i < count; i++) events[i].setChanged(b);
  }

  /**
   * Returns the participants whose getData(responsible) is not null, in their stored order; it
   * gives null when there are no participants or none qualify.
   */
  public final ActivityParticipant[] getParticipantsFor(int responsible)
  {
    final int count = getParticipantCount();
    final ActivityParticipant[] result;

    if (count > 0)
    {
      int i = 0;
      ActivityParticipant[] temp = new ActivityParticipant[count];

      for (int z = 0; z < count; z++)
      {
        // Each candidate is written into the next free slot, and the slot index only advances when
        // the candidate is kept, so a rejected one is overwritten by the next.
        temp[i] = participants[z];
        if (temp[i].getData(responsible) != null) i++;
      }

      // With no match the result is null rather than empty; when all match, the scratch array
      // itself is returned; otherwise a trimmed copy of the first i entries is returned.
      if (i == 0) result = null;
      else if (i == count) result = temp;
      else
      {
        result = new ActivityParticipant[i];
        System.arraycopy(temp, 0, result, 0, i);
      }
    }
    else result = null;

    return result;
  }

  public final String getHyperlink()
  {
    return hyperlink;
  }

  /**
   * The same rule as setAim applies: the hyperlink and changed change only when isSameOrEmpty
   * reports a difference.
   */
  public final void setHyperlink(String l)
  {
    if (!StringUtils.isSameOrEmpty(hyperlink, l))
    {
      hyperlink = l;
      changed = true;
    }
  }

  /**
   * Appends the participant as given and always sets changed.
   */
  public final void addParticipant(ActivityParticipant p)
  {
    final int count = getParticipantCount();

    if (count == 0) participants = new ActivityParticipant[] { p };
    else
    {
      final ActivityParticipant[] temp = new ActivityParticipant[count + 1];

      System.arraycopy(participants, 0, temp, 0, count);
      temp[count] = p;
      participants = temp;
    }
    changed = true;
  }

  /**
   * Looks up the participant entry by the diagram item's id, not by object identity. When none
   * exists and xor is true, it creates one and appends it, which also sets changed. When xor is
   * false, it only looks up and may return null.
   */
  public final ActivityParticipant findOrAddParticipant(DiagramItem p, boolean xor)
  {
    ActivityParticipant result = null;
    // A null item gives a count of 0, so the search is skipped, and the p != null guard below
    // prevents creating an entry; the result is then null.
    final int count = (p == null) ? 0 : getParticipantCount();

    for (int i = 0; i < count; i++)
    {
      if (participants[i].participant.id == p.id)
      {
        result = participants[i];
        break;
      }
    }

    if (p != null && result == null && xor)
    {
      result = new ActivityParticipant(p);
      addParticipant(result);
    }

    return result;
  }

  public final ActivityParticipant getParticipant(int idx)
  {
    // Returns null when there are no participants; otherwise the index is not checked, and an
    // index outside the array throws.
    return (participants == null) ? null : participants[idx];
  }

  public final int getParticipantCount()
  {
    return (participants == null) ? 0 : participants.length;
  }
  
  public final boolean hasParticipants()
  {
    return (getParticipantCount() > 0)  ? true : false;
  }

  /**
   * Removes the first participant entry whose item id equals p.id and returns it, or returns null
   * when p is null or no entry matches, leaving changed untouched.
   */
  public final ActivityParticipant removeParticipant(DiagramItem p)
  {
    ActivityParticipant result = null;
    final int count = (p == null) ? 0 : getParticipantCount();

    int i = 0;
    while (i < count)
    {
      if (participants[i].participant.id == p.id)
      {
        result = participants[i];
        // Removing the last entry resets the array to null, keeping the rule that an empty list is
        // stored as null.
        if (count == 1) participants = null;
        else
        {
          final ActivityParticipant[] temp = new ActivityParticipant[count - 1];

          System.arraycopy(participants, 0, temp, 0, i);
          System.arraycopy(participants, i + 1, temp, i, count - i - 1);
          participants = temp;
        }
        changed = true;
        break;
      }
      i++;
    }

    return result;
  }

  /**
   * Returns the first event whose getIms() equals type, or null when there is none.
   */
  public final RiscActivity findEvent(int type)
  {
    RiscActivity result = null;
    for (int i = 0, z = getEventCount(); i < z; i++)
    {
      if (events[i].getIms() == type)
      {
        result = events[i];
        break;
      }
    }

    return result;
  }

  public final void addEvent(RiscActivity evt)
  {
    final int count = getEventCount();
    if (count == 0) events = new RiscActivity[] { evt };
    else
    {
      final RiscActivity[] temp = new RiscActivity[count + 1];

      System.arraycopy(events, 0, temp, 0, count);
      temp[count] = evt;
      events = temp;
    }
    changed = true;
  }

  public final RiscActivity getEvent(int idx)
  {
    // Unlike getTransition, an index outside 0..count-1 returns null instead of throwing.
    return (idx > -1) && (idx < getEventCount()) ? events[idx] : null;
  }

  public final int getEventCount()
  {
    return (events == null) ? 0 : events.length;
  }

  /**
   * The running minimum starts at 0, so the result is never above 0: event ids 4, -2 and -7 give
   * -7, while only positive ids, or no events, give 0.
   */
  public final int getMinEventValue()
  {
    int result = 0;
    final int count = getEventCount();
    for (int i = 0; i < count; i++) result = Math.min(result, events[i].getId());

    return result;
  }

  /**
   * An event only counts when it has the matching getIms() type and also hasContent() returns
   * true; a matching but empty event does not make this true.
   */
  public final boolean hasActiveEvent(int type)
  {
    boolean result = false;
    final int count = getEventCount();
    for (int i = 0; i < count; i++)
    {
      if (events[i].getIms() == type && events[i].hasContent())
      {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * Same reset as setTransitionCount: the slots become null and must be filled with setEvent.
   */
  public final void setEventCount(int count)
  {
    if (count != getEventCount()) changed = true;
    events = (count > 0) ? new RiscActivity[count] : null;
  }

  public final void setEvent(int idx, RiscActivity event)
  {
    events[idx] = event;
  }

  /**
   * Takes the largest getFmea() among the events of type t, starting from 0, so the result is 0
   * when no event has that type.
   */
  public final byte getMaxEventLevel(int t)
  {
    byte result = 0;
    final int count = getEventCount();

    for (int i = 0; i < count; i++)
    {
      if (events[i].getIms() == t)
        result = (byte) Math.max(result, events[i].getFmea());
    }

    return result;
  }

  /**
   * Works like getParticipantsFor: it returns null when there are no matches, the scratch array
   * when every event matches, and otherwise a trimmed copy.
   */
  public final RiscActivity[] getEventsFor(int type)
  {
    final RiscActivity[] result;
    final int count = getEventCount();

    if (count > 0)
    {
      int i = 0;
      RiscActivity[] temp = new RiscActivity[count];

      for (int z = 0; z < count; z++)
      {
        if (events[z].getIms() == type) temp[i++] = events[z];
      }

      if (i == 0) result = null;
      else if (i == count) result = temp;
      else
      {
        result = new RiscActivity[i];
        System.arraycopy(temp, 0, result, 0, i);
      }
    }
    else result = null;

    return result;
  }

  /**
   * Joins the getRisc() texts of the events of the given type with "<br>" between them, so texts
   * "a" and "b" give "a<br>b". It returns an empty string when no event has the type.
   */
  public final String getEventText(int type)
  {
    final int count = getEventCount();
    StringBuffer buffer = new StringBuffer(512);

    for (int i = 0; i < count; i++)
    {
      if (events[i].getIms() == type)
      {
        if (buffer.length() > 0) buffer.append("<br>");
        buffer.append(StringUtils.toStringOrEmpty((Object) events[i].getRisc()));
      }
    }

    return buffer.toString();
  }

  public final TranslationSet getAimTranslation()
  {
    return aimTranslation;
  }
  
  public final void setAimTranslation(TranslationSet t)
  {
    aimTranslation = t;
  }

  public final TranslationSet getDescriptionTranslation()
  {
    return descriptionTranslation;
  }
  
  public final void setDescriptionTranslation(TranslationSet t)
  {
    descriptionTranslation = t;
  }
  
  /**
   * A null note is ignored; otherwise it is appended and changed is set.
   */
  public final void addNote(KeyFigureReference n)
  {
    if (n != null)
    {
      final int count = getNoteCount();

      if (count == 0) notes = new KeyFigureReference[] { n };
      else
      {
        final KeyFigureReference[] temp = new KeyFigureReference[count + 1];

        System.arraycopy(notes, 0, temp, 0, count);
        temp[count] = n;
        notes = temp;
      }
      changed = true;
    }
  }
  
  public final boolean hasNote(int id)
  {
    boolean result = false;
    // Same empty-bodied first-match loop as hasTransition, comparing each note's id.
    for (int i = 0, z = getNoteCount(); i < z && !(result = notes[i].id == id); i++) ;

    return result;
  }

  public final KeyFigureReference getNote(int idx)
  {
    return (notes == null) ? null : notes[idx];
  }

  public final int getNoteCount()
  {
    return (notes == null) ? 0 : notes.length;
  }

  /**
   * Same reset as setTransitionCount: existing notes are discarded and the slots must be filled
   * with setNote.
   */
  public final void setNoteCount(int count)
  {
    if (count != getNoteCount()) changed = true;
    notes = (count > 0) ? new KeyFigureReference[count] : null;
  }

  public final void setNote(int idx, KeyFigureReference fig)
  {
    notes[idx] = fig;
  }

  public final String getAdditional1()
  {
    return additional1;
  }

  public final void setAdditional1(String s)
  {
    additional1 = s;
  }

  public final TranslationSet getAdditional1Translation()
  {
    return additional1Translation;
  }
  
  public final void setAdditional1Translation(TranslationSet t)
  {
    additional1Translation = t;
  }

  public final String getAdditional2()
  {
    return additional2;
  }

  public final void setAdditional2(String s)
  {
    additional2 = s;
  }

  public final TranslationSet getAdditional2Translation()
  {
    return additional2Translation;
  }
  
  public final void setAdditional2Translation(TranslationSet t)
  {
    additional2Translation = t;
  }
  
  public final double getCurrencyValue()
  {
    return currencyValue;
  }

  public final void setCurrencyValue(double d)
  {
    currencyValue = d;
  }

  public final int getCurrencyId()
  {
    return currencyId;
  }

  public final String getCurrency()
  {
    return currency;
  }

  public final boolean isCurrencyDeleted()
  {
    return currencyDeleted;
  }
  
  /**
   * Only a NumericEntry is accepted: its getKind() becomes the id, toString() the cached label,
   * and its deleted flag is copied. Any other argument, including null, leaves all three fields
   * unchanged.
   */
  public final void setCurrency(Persistable d)
  {
    if (d instanceof NumericEntry)
    {
      currencyId         = d.getKind();
      currency           = d.toString();
      currencyDeleted    = ((NumericEntry) d).deleted;
    }
  }

  /**
   * Stores the three values exactly as given, with no clamping of the id.
   */
  public final void setCurrency(int id, String entry, boolean deleted)
  {
    currencyId      = id;
    currency        = entry;
    currencyDeleted = deleted;
  }
  
  public final double getValue1()
  {
    return value1;
  }

  public final void setValue1(double d)
  {
    value1 = d;
  }

  public final int getUnit1Id()
  {
    return unit1Id;
  }

  public final String getUnit1()
  {
    return unit1;
  }

  public final boolean isUnit1Deleted()
  {
    return unit1Deleted;
  }
  
  /**
   * Only a Descriptor is accepted, copied the same way as in setCurrency; any other argument,
   * including null, leaves the unit fields unchanged.
   */
  public final void setUnit1(Persistable d)
  {
    if (d instanceof Descriptor)
    {
      unit1Id         = d.getKind();
      unit1           = d.toString();
      unit1Deleted    = ((Descriptor) d).deleted;
    }
  }
  
  public final void setUnit1(int id, String entry, boolean deleted)
  {
    unit1Id      = id;
    unit1        = entry;
    unit1Deleted = deleted;
  }
  
  public final double getValue2()
  {
    return value2;
  }

  public final void setValue2(double d)
  {
    value2 = d;
  }

  public final int getUnit2Id()
  {
    return unit2Id;
  }

  public final String getUnit2()
  {
    return unit2;
  }

  public final boolean isUnit2Deleted()
  {
    return unit2Deleted;
  }

  public final void setUnit2(Persistable d)
  {
    if (d instanceof Descriptor)
    {
      unit2Id         = d.getKind();
      unit2           = d.toString();
      unit2Deleted    = ((Descriptor) d).deleted;
    }
  }
  
  public final void setUnit2(int id, String entry, boolean deleted)
  {
    unit2Id      = id;
    unit2        = entry;
    unit2Deleted = deleted;
  }
  
  /**
   * Writes the activity as an Activity element: first the attributes, then the inherited content,
   * transitions, parameters, inline participant elements, events, notes and translation sets, and
   * finally the closing tag at the same indent.
   */
  final void writeXml(PrintWriter writer, int level, boolean all, boolean hilite, String id, Properties variables)
  {
    StringUtils.writeTabs(writer, level);
    writer.print('<');
    writer.print("Activity");
    // Each attribute below starts with the quote that closes the previous value, and the final
    // "\"> closes the last one, so the text written just before must end inside an open attribute
    // value.
    super.writeAttributes(writer, all, hilite);
    if (id != null)
    {
      writer.print("\" number=\"");
      writer.print(id);
    }
    writer.print("\" aim=\"");
    writer.print(StringUtils.escapeHtml(aim, hilite));
    writer.print("\" description=\"");
    
    // A null description writes an empty value. Otherwise a working copy is rewritten, leaving the
    // stored field untouched.
    String s = description;
    if (s != null)
    {
      // Replace each variable reference (up to the next '"') with its value from the variables
      int begin = (variables == null) ? -1 : StringUtils.indexOfImageSrc(s, 0); 
      // Without a variables map the start index is -1, so no substitution happens and the
      // description is written only with its newlines converted.
      int begin2 = (begin > -1) ? s.indexOf('"', begin) : -1;
      
      while (begin2 > -1)
      {
        // The key is the text from begin up to, but not including, the next quote; when variables
        // has no such key, the getProperty default puts the same text back, so unknown references
        // pass through unchanged.
        s = new StringBuffer().append(s.substring(0, begin))
          .append(variables.getProperty(s.substring(begin, begin2), s.substring(begin, begin2)))
          .append(s.substring(begin2)).toString();
        // The next search starts one character after the previous start, which now lies inside the
        // value just inserted.
        begin        = StringUtils.indexOfImageSrc(s, begin + 1);
        begin2       = (begin > -1) ? s.indexOf('"', begin) : -1;         
      }
      // Newlines become <br> before escaping, the reverse of the brToNewline step in the
      // Properties constructor.
      writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(s), hilite));
    }
    
    // With all false every optional attribute is written; with all true only values that differ
    // from their defaults are written, so subprocess 0 or a null name is then left out.
    if (!all || (subprocess > 0))
    {
      writer.print("\" subprocess=\"");
      writer.print(subprocess);
    }
    if (!all || (subprocessName != null))
    {
      writer.print("\" subprocessname=\"");
      writer.print(StringUtils.escapeHtml((Object) subprocessName, hilite));
    }
    if (!all || subprocessDeleted)
    {
      writer.print("\" subprocessdeleted=\"");
      writer.print(subprocessDeleted);
    }
    if (!all || hyperlink != null)
    {
      writer.print("\" hyperlink=\"");
      writer.print(StringUtils.escapeHtml(hyperlink, hilite));
    }
    if (!all || (additional1 != null))
    {
      writer.print("\" additional1=\"");
      writer.print(StringUtils.escapeHtml(additional1, hilite));
    }
    if (!all || (additional2 != null))
    {
      writer.print("\" additional2=\"");
      writer.print(StringUtils.escapeHtml(additional2, hilite));
    }
    // An exact comparison with 0.0 decides whether the amount is omitted when all is true.
    if (!all || currencyValue != 0.0)
    {
      writer.print("\" currencyvalue=\"");
      writer.print(currencyValue);
    }
    if (!all || currencyId > 0)
    {
      writer.print("\" currencyid=\"");
      writer.print(currencyId);
    }
    if (!all || currency != null)
    {
      writer.print("\" currency=\"");
      writer.print(StringUtils.escapeHtml(currency, hilite));
    }
    if (!all || currencyDeleted)
    {
      writer.print("\" currencydeleted=\"");
      writer.print(currencyDeleted);
    }
    if (!all || value1 != 0.0)
    {
      writer.print("\" value1=\"");
      writer.print(value1);
    }
    if (!all || unit1Id > 0)
    {
      writer.print("\" unit1id=\"");
      writer.print(unit1Id);
    }
    if (!all || unit1 != null)
    {
      writer.print("\" unit1=\"");
      writer.print(StringUtils.escapeHtml(unit1, hilite));
    }
    if (!all || unit1Deleted)
    {
      writer.print("\" unit1deleted=\"");
      writer.print(unit1Deleted);
    }
    if (!all || value2 != 0.0)
    {
      writer.print("\" value2=\"");
      writer.print(value2);
    }
    if (!all || unit2Id > 0)
    {
      writer.print("\" unit2id=\"");
      writer.print(unit2Id);
    }
    if (!all || unit2 != null)
    {
      writer.print("\" unit2=\"");
      writer.print(StringUtils.escapeHtml(unit2, hilite));
    }
    if (!all || unit2Deleted)
    {
      writer.print("\" unit2deleted=\"");
      writer.print(unit2Deleted);
    }
    // Closes the last attribute value and the start tag before the child elements follow on their
    // own lines.
    writer.println("\">");

    super.writeContent(writer, level, all);
    
    // Each child is written one indent level deeper than the activity, in the order transitions,
    // parameters, participants, events and notes.
    final int tc = getTransitionCount();
    for (int i = 0; i < tc; i++) transitions[i].writeXml(writer, level + 1, all);
    final int ac = getParameterCount();
    for (int i = 0; i < ac; i++) parameters[i].writeXml(writer, null, level + 1, all);
    final int pc = getParticipantCount();
    // Participants have no writer of their own in this document, so each is written here as an
    // ActivityParticipant element with its translation sets nested one level further in.
    for (int i = 0; i < pc; i++)
    {
      final ActivityParticipant p = participants[i];
      final int pl = level + 1;

      StringUtils.writeTabs(writer, pl);
      writer.print('<');
      writer.print("ActivityParticipant");
      writer.print(" id=\"");
      writer.print(p.recordId);
      writer.print("\" participantid=\"");
      writer.print(p.participant.id);
      // Participant texts are written only when not null, whatever the all flag is, and are
      // escaped with newlines turned into <br>.
      if (p.responsible != null)
      {
        writer.print("\" responsible=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.responsible)));
      }
      if (p.customer != null)
      {
        writer.print("\" customer=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.customer)));
      }
      if (p.assistance != null)
      {
        writer.print("\" assistance=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.assistance)));
      }
      if (p.information != null)
      {
        writer.print("\" information=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.information)));
      }
      if (p.execution != null)
      {
        writer.print("\" execution=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.execution)));
      }
      if (p.value != null)
      {
        writer.print("\" value=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.value)));
      }
      if (p.additionalvalue != null)
      {
        writer.print("\" additionalvalue=\"");
        writer.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(p.additionalvalue)));
      }
      // The numeric and changed attributes follow the all rule: always written when all is false,
      // and otherwise only when changed is true or the number is not 0.
      if (!all || p.changed)
      {
        writer.print("\" changed=\"");
        writer.print(p.changed);
      }
      if (!all || p.activitySequenceId != 0)
      {
        writer.print("\" activitysequenceid=\"");
        writer.print(p.activitySequenceId);
      }
      if (!all || p.color != 0)
      {
        writer.print("\" color=\"");
        writer.print(p.color);
      }
      if (!all || p.width != 0)
      {
        writer.print("\" width=\"");
        writer.print(p.width);
      }
      writer.println("\">");
      if (p.responsibleBinaryData != null) p.responsibleBinaryData.writeXml("ResponsibleTranslation", writer, pl + 1, all);
      if (p.executionBinaryData != null) p.executionBinaryData.writeXml("ExecutionTranslation", writer, pl + 1, all);
      if (p.assistanceBinaryData != null) p.assistanceBinaryData.writeXml("AssistanceTranslation", writer, pl + 1, all);
      if (p.informationBinaryData != null) p.informationBinaryData.writeXml("InformationTranslation", writer, pl + 1, all);
      if (p.customerBinaryData != null) p.customerBinaryData.writeXml("CustomerTranslation", writer, pl + 1, all);
      if (p.valueBinaryData != null) p.valueBinaryData.writeXml("ValueTranslation", writer, pl + 1, all);
      if (p.additionalvalueBinaryData != null) p.additionalvalueBinaryData.writeXml("AdditonalValueTranslation", writer, pl + 1, all);
      StringUtils.writeTabs(writer, pl);
      writer.print("</");
      writer.print("ActivityParticipant");
      writer.println('>');
    }
    final int ec = getEventCount();
    for (int i = 0; i < ec; i++) events[i].writeXml(writer, level + 1, all);
    final int nc = getNoteCount();
    for (int i = 0; i < nc; i++) notes[i].writeXml(writer, level + 1, all);
    
    // nameTranslation is the inherited name translation; the five translation sets come after all
    // other children, each only when attached.
    if (nameTranslation != null) nameTranslation.writeXml("NameTranslation", writer, level + 1, all);
    if (aimTranslation != null) aimTranslation.writeXml("AimTranslation", writer, level + 1, all);
    if (descriptionTranslation != null) descriptionTranslation.writeXml("DescriptionTranslation", writer, level + 1, all);
    if (additional1Translation != null) additional1Translation.writeXml("Additional1Translation", writer, level + 1, all);
    if (additional2Translation != null) additional2Translation.writeXml("Additional2Translation", writer, level + 1, all);
    
    StringUtils.writeTabs(writer, level);
    writer.print("</");
    writer.print("Activity");
    writer.println('>');
  }

  /**
   * super.duplicate() supplies the copy. The five child arrays are then rebuilt so the copy owns
   * new arrays filled with each element's own duplicate(); empty lists stay null. Translation sets
   * are not touched here.
   */
  public final Object duplicate()
  {
    final Activity result = (Activity) super.duplicate();
    
    // Every slot is duplicated, so a null slot left by a set*Count call without filling it makes
    // this throw.
    int count             = getTransitionCount();
    result.transitions    = (count > 0) ? new ActivityDocument[count] : null;
    for (int i = 0; i < count; i++)
      result.transitions[i] = (ActivityDocument) transitions[i].duplicate();
    
    count                 = getParameterCount();
    result.parameters     = (count > 0) ? new Attribute[count] : null;
    for (int i = 0; i < count; i++)
      result.parameters[i] = (Attribute) parameters[i].duplicate();
    
    count                 = getParticipantCount();
    result.participants   = (count > 0) ? new ActivityParticipant[count] : null;
    for (int i = 0; i < count; i++)
      result.participants[i] = (ActivityParticipant) participants[i].duplicate();
    
    count                 = getEventCount();
    result.events         = (count > 0) ? new RiscActivity[count] : null;
    for (int i = 0; i < count; i++)
      result.events[i]    = (RiscActivity) events[i].duplicate();
    
    count                 = getNoteCount();
    result.notes          = (count > 0) ? new KeyFigureReference[count] : null;
    for (int i = 0; i < count; i++)
      result.notes[i]     = (KeyFigureReference) notes[i].duplicate();
    
    return result;
  }

  /**
   * Renames the activity.
   */
  public final void setName(String n)
  {
    // Unlike setAim, the name is stored and changed is set even when the new name equals the old
    // one.
    name = n;
    changed = true;
  }


  // Members the process chart (ActivityDialog) uses.

  /**
   * @return the document entry (transition) at the index
   */
  public final ActivityDocument getEntry(int index)
  {
    // Delegates straight to getTransition, so an index out of range, or any index with no
    // transitions, throws.
    return getTransition(index);
  }

  /**
   * Renames the activity (the text shown in its name cell).
   */
  public final void setTitle(String title)
  {
    setName(title);
  }

  /**
   * @return whether the activity is linked to a subprocess (its name cell is then marked)
   */
  public final boolean isMarked()
  {
    // A subprocess id of 0 means unlinked; setSubprocess stores whatever id it is given, and only
    // ids above 0 count as linked.
    return getSubprocess() > 0;
  }

  /**
   * @return whether the activity is merged with a subprocess (see isMarked)
   */
  public final boolean isMerged()
  {
    // isMerged always gives the same answer as isMarked.
    return isMarked();
  }

  /**
   * Links the activity to the subprocess with the id and name.
   */
  public final void setStep(int id, String name, boolean deleted)
  {
    // Only a change of id sets changed; the name and deleted flag are stored either way.
    setSubprocess(id, name, deleted);
  }

  /**
   * Sets the rule (connector) type of the activity: 1 and, 2 or, 3 xor, else a plain rule.
   */
  public final void setArrowType(int type)
  {
    // setRuleType is inherited; this method only forwards the value.
    setRuleType(type);
  }

  /**
   * @return the number of documents of the activity
   */
  public final int getChildCount()
  {
    // Counts transitions only; participants, parameters, events and notes are not included.
    return getTransitionCount();
  }

  /**
   * @return the name of the subprocess the activity is defined by, null when it has none
   */
  public final String getDefinition()
  {
    // A stored subprocess name is hidden while the id is 0, so an unlinked activity always gives
    // null here.
    return getSubprocess() > 0 ? getSubprocessName() : null;
  }
}
