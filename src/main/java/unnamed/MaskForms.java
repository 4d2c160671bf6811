/*
 * Fills, shows and reads back dialog masks for audit data and measure records, and loads a measure
 * by key into such a mask. The two build methods load a mask from XML or reuse a given one, style
 * it for the modern or classic layout, copy record fields into children found by key, and enable
 * fields and buttons from the record's status numbers. They then store the listener and the record
 * under the Prop keys and call show2. readAuditData and saveMeasure later read the same keys and
 * write the values into that stored record. fillSelection pairs with getSelectedItem, and
 * fillOptionChoice with applyOptionChoice, through the value each puts under Prop.DATA.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.JComponent;

/**
 * All methods are static and keyed by child names such as _AM206 or _MM113. A key written by a
 * build method must match the key its read method uses, or the value is lost or the cast on
 * reading fails.
 */
public final class MaskForms
{
  /**
   * Validates the contents of the given text field.
   */
  public static void validateText(ComponentNode textField, String message)
    throws ParseException
  {
    // A null field is ignored. Invalid input that trims to blank is accepted, so an empty optional
    // date does not block saving.
    // Input that the field's formatted document (a date) refuses is invalid as well.
    if ((textField != null) && (!textField.isValid()
      || !new DocumentInputVerifier().verify((JComponent) textField.getComponent2())))
    {
      // Report invalid non-blank input
      String value = StringUtils.toTrimmedString(textField.getValue());

      // Invalid input that is blank after trimming passes silently. Only non-blank text reaches
      // the exception, so text such as "abc" in a date field throws, while an empty field returns
      // normally.
      if (!StringUtils.isBlank(value))
      {
        // hide() is called on the field before throwing. The exception also stops the caller, so
        // in readAuditData no later field is checked or read.
        textField.hide();
        // The message is built from the resource key and the trimmed value. The error offset is
        // always 0 and is not the position of the error in the text.
        throw new ParseException(Resources.getStringOrDefault(
          message, value), 0);
      }
    }
  }

  /**
   * Selects and displays the given choice in the combo box and the text field.
   */
  public static void fillSelection(Session2 session, int type,
    boolean isColor, Persistable conditional, ComponentNode button,
    ComponentNode field, boolean isEditable, String message,
    ChildList list)
    throws ServiceException
  {
    Persistable value = null;
    // id is the record key to look for, or -1 when no record is given. In the editable branch a
    // key below 1 switches from key matching to name matching.
    int id = (conditional == null) ? -1 : conditional.getKind();

    // Read-only branch, taken when the choice is not editable or there is no combo box. Only the
    // given list is searched, never the session, and an entry from that list is preferred over
    // conditional itself.
    if (!isEditable || (button == null))
    {
      // Search the given list for the record with the same key
      int size = (list == null) ? 0 : list.childCount();

      for (int i = 0; i < size; i++)
      {
        // Matching uses getKind alone. If the list holds several records with the same key, the
        // first one wins.
        if (list.children[i].getKind() == id)
        {
          value = list.children[i];

          break;
        }
      }

      // Falls back to conditional when the list is null, empty or lacks the key, so value stays
      // null only when conditional is null too.
      if (value == null)
      {
        value = conditional;
      }

      // The border is set only in the read-only branch. A Validatable value whose isFlagged() is
      // true gets the marking color; any other value clears it with an empty string.
      if (field != null)
      {
        // Update mandatory field border
        field.setAttribute(Attr.BORDER_COLOR, (value instanceof Validatable) &&
          ((Validatable) value).isFlagged() ? "FF0000" : "");
      }
    }
    else
    {
      // Fetch list of options for combo box if not given
      ChildList items = (list == null) ? session.getItem(type, isColor) : list;
      // The session is asked, with type and isColor, only when no list is passed. A null result
      // counts as zero options.
      int size = (items == null) ? 0 : items.childCount();

      // No key and no options leave nothing to select, so the resource text for message is thrown.
      // Example: id -1 with size 0 throws, while id 5 with size 0 goes on and appends conditional
      // below.
      if ((id < 1) && (size < 1))
      {
        throw new ServiceException(Resources.getString(message));
      }

      // A positive key selects by key. Key 0 or a negative key goes to the name comparison in the
      // else branch.
      if (id > 0)
      {
        int i = 0;

        while (i < size)
        {
          if (items.children[i].getKind() != id)
          {
            i++;
            continue;
          }

          // Enter selected record if already included
          value = items.children[i];
          // button is non-null here because this branch is only reached when isEditable is true
          // and button is set. A found record gets the normal foreground.
          button.setAttribute(Attr.FOREGROUND, "333333");

          break;
        }

        // The record was not found, including when the option list is empty. It is appended to
        // items, which changes the caller's list but not the session's model, so the combo box can
        // still show it.
        if (value == null)
        {
          // Add missing record to the options and mark it
          button.setAttribute(Attr.FOREGROUND, "FF0000");
          items.addLast(conditional);
          value = conditional;
        }
      }
      else
      {
        // Select item by comparing names
        String name = (conditional == null) ? null : conditional.toString();

        // The name match compares toString values with isSameOrEmpty. A blank name skips the
        // search and falls through to the first option.
        if (!StringUtils.isBlank(name))
        {
          for (int i = 0; i < size; i++)
          {
            if (StringUtils.isSameOrEmpty(name, items.children[i].toString()))
            {
              value = items.children[i];

              break;
            }
          }
        }

        // size is at least 1 here: with id below 1, an empty option list was already rejected by
        // the exception above, so index 0 exists.
        if (value == null)
        {
          // Use first option by default
          value = items.children[0];
        }
      }

      // The combo box gets the full option list, including a record appended above, before its
      // selected value is set below.
      button.setValues(items.getChildren());
    }

    // Both controls get the same value, also under DATA, which getSelectedItem falls back to when
    // getValue returns null. The combo box is visible when editable and the text field otherwise.
    // Their HIDDEN flag and TRAVERSAL attribute are set opposite to each other's.
    if (button != null)
    {
      // Update combo box from selected choice
      button.setValueObject(value);
      button.setAttributeByKey(Prop.DATA, value);
      button.setAttribute(Attr.TRAVERSAL, isEditable ? null : "0");
      button.setVisible(isEditable);
      button.setFlag(Attr.HIDDEN, !isEditable);
      button.isEditable();
    }

    if (field != null)
    {
      // Update text field from selected choice
      field.setStringValue(StringUtils.toStringOrEmpty(value));
      // A null value shows as empty text through toStringOrEmpty, but DATA still receives null.
      field.setAttributeByKey(Prop.DATA, value);
      field.setAttribute(Attr.TRAVERSAL, isEditable ? "0" : null);
      field.setFlag(Attr.HIDDEN, isEditable);
      field.setVisible(!isEditable);
    }
  }

  /**
   * Returns the Persistable shown in the field: its current value, or, when that is null, the
   * object stored under DATA by fillSelection or a build method. A null field, or any value that
   * is not a Persistable, gives null.
   */
  public static Persistable getSelectedItem(ComponentNode field)
  {
    Persistable object = null;

    if (field != null)
    {
      Object value = field.getValue();

      if (value == null)
      {
        // Fetch data object from field attributes
        value = field.getAttributeByKey(Prop.DATA);
      }

      if (value instanceof Persistable)
      {
        object = (Persistable) value;
      }
    }

    return object;
  }

  /**
   * Reads the selection's key as an int. A NamedKey contributes getKey(), and any other object
   * goes to toInt as it is. A null field gives 0, which applyOptionChoice treats as mode 0.
   */
  public static int getSelectedKey(ComponentNode field)
  {
    int value = 0;

    if (field != null)
    {
      Object object = field.getValue();

      if (object == null)
      {
        // Fetch data object from field attributes
        object = field.getAttributeByKey(Prop.DATA);
      }

      value = StringUtils.toInt((object instanceof NamedKey) ?
        ((NamedKey) object).getKey() : object);
    }

    return value;
  }

  /**
   * Restyles each field found by key into a plain label and skips keys with no component. A null
   * mask does nothing, but with a non-null mask the keys array must not be null.
   */
  public static void styleLabels(ComponentNode mask, String[] keys)
  {
    int count = (mask == null) ? 0 : keys.length;

    for (int i = 0; i < count; i++)
    {
      ComponentNode field = mask.findByKey(keys[i]);

      if (field != null)
      {
        // Turn field into a plain label
        field.updateEnabled(true);
        field.setClassName("Label");
        field.setAttribute(Attr.FONT_STYLE, "plain");
        field.setAttribute(Attr.ALIGNMENT, "LEFT");
        field.setFlag(Attr.OPAQUE, true);
        field.setAttribute(Attr.BACKGROUND, "E0E0E0");
        field.setAttribute(Attr.FRAME_COLOR, "9C9C9C");
      }
    }
  }

  /**
   * Resets both grid spans to 1 and removes the anchor, so the field takes a single grid cell. A
   * null field is ignored, which lets callers pass findByKey results directly.
   */
  public static void clearFlags(ComponentNode field)
  {
    if (field != null)
    {
      field.setAttribute(Attr.COLUMN_SPAN, "1");
      field.setAttribute(Attr.ROW_SPAN, "1");
      field.setAttribute(Attr.ANCHOR, null);
    }
  }

  /**
   * Gives each found field a grid-cell look with the same background and frame color as
   * styleLabels. A field that has an action loses it and gets the empty grid icon instead, with
   * SHOW_ICON set.
   */
  public static void styleGridFields(ComponentNode mask, String[] keys)
  {
    int count = (mask == null) ? 0 : keys.length;

    for (int i = 0; i < count; i++)
    {
      ComponentNode field = mask.findByKey(keys[i]);

      if (field != null)
      {
        field.setAttribute(Attr.BACKGROUND, "E0E0E0");

        if (field.getAttribute(Attr.ACTION) != null)
        {
          // Replace action by empty grid icon
          field.setAttribute(Attr.ACTION, null);
          field.setAttribute(Attr.ICON, "default.GridLayout.EMPTY");
          field.setFlag(Attr.SHOW_ICON, true);
        }

        field.setFlag(Attr.OPAQUE, true);
        field.setAttribute(Attr.FRAME_COLOR, "9C9C9C");
        field.setAttribute(Attr.ALIGNMENT, "CENTER");
      }
    }
  }

  /**
   * Modern layout sets foreground and font through setAttributeAll and returns early. Classic
   * layout sets background and frame color and clears opaque on the field itself. A null field is
   * ignored.
   */
  public static void applyEditStyle(ComponentNode field, boolean isModern)
  {
    if (field != null)
    {
      if (isModern)
      {
        field.setAttributeAll(Attr.FOREGROUND, "333333");
        field.setAttributeAll(Attr.FONT, "Arial;0;12");

        return;
      }

      field.setAttribute(Attr.BACKGROUND, "C0C0C0");
      field.setAttribute(Attr.FRAME_COLOR, "808080");
      field.setAttribute(Attr.OPAQUE, null);
    }
  }

  /**
   * Shows an Editable option either as free description text or as a chosen code or name. The mode
   * combo under modeKey selects 0, 1 or 2, and the text field under textKey holds the text plus
   * the NamedKey under DATA that applyOptionChoice reads back.
   */
  public static void fillOptionChoice(ComponentNode mask, Editable option, String textKey,
    String labelKey, String buttonKey, String modeKey, boolean isEnabled)
  {
    int mode;
    Object value;

    // The order of the checks decides the mode: a positive count wins over a name, and a name
    // counts only when the count is 0 or less. A null option gives mode 0 with empty text.
    if (option == null)
    {
      mode = 0;
      value = "";
    }
    else if (option.getCount() > 0)
    {
      // Enable associated code choice
      mode = 1;
      // Example: count 3 and title "X" give mode 1 and NamedKey("X", "3"), so the count survives
      // as the key string.
      value = new NamedKey(option.getTitle(),
        String.valueOf(option.getCount()));
    }
    else if (option.getName() == null)
    {
      // Enable description by default
      mode = 0;
      value = StringUtils.toStringOrEmpty((Object) option.getDescription());
    }
    else
    {
      // Enable associated name choice
      mode = 2;
      // A name choice uses the name as both display text and key.
      value = new NamedKey(option.getName(), option.getName());
    }

    // textKey and modeKey must name existing children, because their findByKey results are used
    // without a null check. labelKey may be null.
    ComponentNode descriptionField = mask.findByKey(textKey);

    // Width 40 in mode 0 and 100 for a chosen code or name.
    descriptionField.setAttribute(Attr.WIDTH, (mode == 0) ? "40" : "100");
    descriptionField.setStringValue(value.toString());
    // Only mode 0 makes the text editable. In modes 1 and 2 the button under buttonKey is made
    // active instead, as set below.
    descriptionField.updateEnabled(isEnabled && (mode == 0));
    // DATA keeps the NamedKey, so applyOptionChoice can recover the numeric count in mode 1 even
    // though the field shows only text.
    descriptionField.setAttributeByKey(Prop.DATA, value);

    // Update mandatory field border
    descriptionField.setAttribute(Attr.BORDER_COLOR, (option != null) &&
      option.isMarked() ? "FF0000" : "");

    if (labelKey != null)
    {
      mask.setChildState(labelKey, isEnabled);
    }

    mask.setChildActive(buttonKey, isEnabled && (mode != 0));

    // Select mode in the mode combo box
    ComponentNode modeField = mask.findByKey(modeKey);

    // The mode combo's data list must hold at least three entries, because mode is used as the
    // index. fillDlTypes supplies exactly three for the measure mask.
    modeField.setValueObject(((List<?>) modeField.getVecData()).get(mode));
    modeField.updateEnabled(isEnabled);
  }

  /**
   * Replaces the options with three NamedKeys keyed "0", "1" and "2". buildMeasureMask fills
   * _MM109 this way and passes it as modeKey, so getSelectedKey returns the same 0 to 2 that
   * fillOptionChoice and applyOptionChoice use as mode.
   */
  public static void fillDlTypes(ComponentNode field)
  {
    if (field != null)
    {
      // Add default options to combo box
      field.setValues(new NamedKey[] {
        new NamedKey(Resources.getString("DlType05"), "0"),
        new NamedKey(Resources.getString("DlType06"), "1"),
        new NamedKey(Resources.getString("DlType07"), "2") });
    }
  }

  /**
   * Creates a dialog mask to edit an audit data object.
   */
  public static ComponentNode buildAuditMask(ComponentNode mask, AuditData data, boolean isEnd, boolean isEnabled, ActionListener listener, boolean isOffice, AppContext context)
    throws ServiceException
  {
    // The session comes from context.getStrings(). A null context, a null session or null data is
    // refused before the mask is loaded or touched.
    Session2 session = (context == null) ? null : context.getStrings();

    if ((data == null) || (session == null))
    {
      throw new ServiceException(Resources.getString("DlNMask00"));
    }

    // Used only while a new mask is styled. A reused mask keeps whatever styling it already has.
    boolean isModern = context.focusTemplateBar().modernLayout;

    // Flags to allow editing depending on the audit state
    int kind = data.maxSize;
    // Edit levels from kind. Example: kind 10 allows all three, kind 17 allows isEdit and isEdit5
    // but not isEdit6, kind 50 allows only isEdit, and kind 80 or more allows none. isEnabled
    // false switches all three off.
    boolean isEdit = isEnabled && (kind < 80);
    boolean isEdit5 = isEdit && (kind < 20);
    boolean isEdit6 = isEdit && (kind < 15);

    // Flag to allow invitations
    boolean canInspect = !isEnd && session.confirm(true, false) && (session.getStatusCode(15) > 0);

    // data.kind -1 means no key has been assigned yet; applyAuditFlag writes the stored key here.
    // Such data gets the current time as start and the build info as link, which appear in _AM240
    // and _AM238 below.
    if (data.kind == -1)
    {
      // Enter start timestamp
      data.startTime = System.currentTimeMillis();
      data.link = session.getBuildInfo();
    }

    // A new mask is loaded and styled only when none is passed. A passed mask skips all styling
    // and is only revalidated.
    if (mask == null)
    {
      mask = XmlDialogs.loadFromPath("kern/process/resources/diaAuditMask.xml");

      for (String key : new String[] { "_AM011", "_AM013", "_AM015", "_AM017",
                                       "_AM019", "_AM021", "_AM023" })
      {
        applyEditStyle(mask.findByKey(key), isModern);
      }

      // The modern layout only needs _AM002 restyled. The classic branch adjusts borders, spans,
      // toggles and grid styles.
      if (isModern)
      {
        applyEditStyle(mask.findByKey("_AM002"), true);
      }
      else
      {
        // Write special flags and frames to mask
        ComponentNode descField = mask.findByKey("_AM003");
        descField.setAttribute(Attr.BORDER_STYLE, "-1");
        descField.setAttribute(Attr.BACKGROUND, "BFD6FF");

        // In the classic layout these fields are reduced to one grid cell without an anchor.
        clearFlags(mask.findByKey("_AM010"));
        clearFlags(mask.findByKey("_AM012"));
        clearFlags(mask.findByKey("_AM014"));
        clearFlags(mask.findByKey("_AM016"));
        clearFlags(mask.findByKey("_AM018"));
        clearFlags(mask.findByKey("_AM020"));
        clearFlags(mask.findByKey("_AM022"));
        clearFlags(mask.findByKey("_AM024"));

        // Update toggle buttons
        for (String key : new String[] { "_AM100", "_AM101", "_AM102",
                                         "_AM103", "_AM104", "_AM105",
                                         "_AM106", "_AM107" })
        {
          // TOGGLE maps to the visible property key, so the _AM10x buttons are shown and the Dl
          // labels in the next loop are hidden in the classic layout.
          mask.setChildAttributeFlag(key, Attr.TOGGLE, true);
        }

        for (String key : new String[] { "DlAudit12", "DlDates00", "DlCommu00",
                                         "DlCheck03", "DlWorkI00", "DlDocRe00",
                                         "DlContr05", "DlTrace00" })
        {
          mask.setChildAttributeFlag(key, Attr.TOGGLE, false);
        }

        // Apply style to labels
        mask.setChildAttribute("_AM002", Attr.ACTION, null);
        // The styled keys include _AM239 to _AM260 cells next to the labels that styleLabels
        // handles right after, so both lists must be kept in step with the XML.
        styleGridFields(mask, new String[] { "KtTitle11", "DlID01",
                                             "DlAudit06", "DlCateg02",
                                             "DlIMSTy01", "DlArt00",
                                             "DlPlanD00", "DlActua06",
                                             "DlActua07", "DlMeeti00",
                                             "DlMeeti01", "DlMeeti02",
                                             "_AM225", "DlAudTa00",
                                             "DlNormE00", "DlAudPr00",
                                             "DlAudCo00", "DlAudit08",
                                             "DlCreat00", "DlRelea00",
                                             "DlClose00", "DlInput01",
                                             "DlEinh00", "DlInput02",
                                             "DlInput03", "DlAudit09",
                                             "DlAudit10", "DlAudit11",
                                             "_AM239", "_AM242",
                                             "_AM245", "_AM252",
                                             "_AM256", "_AM260" });
        styleLabels(mask, new String[] { "_AM238", "_AM240", "_AM241",
                                         "_AM243", "_AM244", "_AM246",
                                         "_AM251", "_AM253", "_AM255",
                                         "_AM257", "_AM259", "_AM261" });
      }

      // Called only on a newly loaded mask, after all styling, and its result is not kept.
      mask.getComponent2();
    }
    else
    {
      mask.validateTree();
    }

    ComponentNode nameField = mask.findByKey("_AM200");
    nameField.setStringValue(data.description);
    // Name and code need isEdit5, so they lock from kind 20 on.
    nameField.updateEnabled(isEdit5);

    ComponentNode textField = mask.findByKey("_AM201");
    textField.setStringValue(data.code);
    textField.updateEnabled(isEdit5);

    // Initialize choice for audit groups
    fillSelection(session, 41, false, new IndexedItem(
      data.depth, data.name, data.hint, null, false, data.locked, 0),
      mask.findByKey("_AM300"), mask.findByKey("_AM301"), isEdit6, "DlAudGr00", null);

    // Initialize choice for audit categories
    fillSelection(session, 40, false, new OptionFlags(
      data.flags, data.name, data.reference, null, 0, false, data.enabled),
      mask.findByKey("_AM302"), mask.findByKey("_AM303"), isEdit6, "DlAudCa01", null);

    // Initialize choice for audit checks
    PathModel pathModel = session.getDialogModel();

    // The checks choice takes its options from the tail of the dialog model, so fillSelection does
    // not ask the session and may append the current record to that list. Its message is null,
    // unlike the other choices.
    fillSelection(session, 4, true, new ColorItem(
      data.level, data.name, data.label, null, false, false, 0),
      mask.findByKey("_AM304"), mask.findByKey("_AM305"), isEdit6, null,
      (pathModel == null) ? null : pathModel.tail(false));

    // Initialize choice for audit types
    fillSelection(session, 43, false, new PositionedRecord(
      data.count, data.name, data.text, null, false, data.visible, 0),
      mask.findByKey("_AM306"), mask.findByKey("_AM307"), isEdit6, "DlAudTy00", null);

    // Set dates
    ComponentNode planDateField = mask.findByKey("_AM206");
    // Dates are shown through formatGermanDate. readAuditData first checks _AM206, _AM210, _AM214,
    // _AM218 and _AM222 with validateText and then parses them back with toMillis.
    planDateField.setStringValue(StringUtils.formatGermanDate(data.modifiedAt));
    planDateField.updateEnabled(isEdit5);

    mask.setChildState("_AM209", isEdit5);

    ComponentNode actDateField = mask.findByKey("_AM210");
    actDateField.setStringValue(StringUtils.formatGermanDate(data.createdAt));
    // The actual dates stay editable up to kind 79 (isEdit), while the plan date locks at kind 20.
    actDateField.updateEnabled(isEdit);

    mask.setChildState("_AM213", isEdit);

    ComponentNode actEndField = mask.findByKey("_AM214");
    actEndField.setStringValue(StringUtils.formatGermanDate(data.expiresAt));
    actEndField.updateEnabled(isEdit);

    mask.setChildState("_AM217", isEdit);

    // Outside office mode, DlCommu00 and _AM015 follow !isEdit5, so for kind 20 or more they are
    // switched on. In office mode they keep the state from the mask.
    if (!isOffice)
    {
      mask.setChildFlag("DlCommu00", !isEdit5);
      mask.setChildState("_AM015", !isEdit5);
    }

    ComponentNode openingField = mask.findByKey("_AM218");
    openingField.setStringValue(StringUtils.formatGermanDate(data.updatedAt));
    openingField.updateEnabled(isEdit);

    // The invitation buttons need edit rights and canInspect, which is false for an ended audit or
    // when status code 15 is not positive.
    mask.setChildState("DbInvit00", isEdit && canInspect);
    mask.setChildState("_AM220", isEdit);

    ComponentNode meetingNoteField = mask.findByKey("_AM221");
    meetingNoteField.setStringValue(data.summary);
    meetingNoteField.updateEnabled(isEdit);

    ComponentNode closingField = mask.findByKey("_AM222");
    closingField.setStringValue(StringUtils.formatGermanDate(data.weight));
    closingField.updateEnabled(isEdit);

    mask.setChildState("DbInvit01", isEdit && canInspect);
    mask.setChildState("_AM224", isEdit);

    ComponentNode teamField = mask.findByKey("_AM226");
    teamField.setStringValue(data.owner);
    teamField.updateEnabled(isEdit);

    ComponentNode normField = mask.findByKey("_AM227");
    normField.setStringValue(data.tag);
    normField.updateEnabled(isEdit5);

    ComponentNode processField = mask.findByKey("_AM228");
    processField.setStringValue(data.subtitle);
    processField.updateEnabled(isEdit5);

    // Set audit inputs and outputs
    Object[] items = new Object[data.getInputCount()];

    // Only the first getInputCount entries of inputPorts are shown. readAuditData sizes the array
    // again from the list length.
    for (int i = 0; i < items.length; i++)
    {
      items[i] = data.inputPorts[i];
    }

    mask.findByKey("_AM229").setValues(items);
    mask.setChildState("_AM232", isEdit5);

    items = new Object[data.getOutputCount()];

    for (int i = 0; i < items.length; i++)
    {
      items[i] = data.outputPorts[i];
    }

    mask.findByKey("_AM263").setValues(items);
    mask.setChildState("_AM266", isEdit5);

    ComponentNode summaryField = mask.findByKey("_AM233");
    summaryField.setStringValue(data.color);
    summaryField.updateEnabled(isEdit5);

    // Display exits
    NamedItem[] exits = new NamedItem[data.getExitCount()];

    for (int i = 0; i < exits.length; i++)
    {
      exits[i] = data.exitPorts[i];
    }

    mask.findByKey("_AM234").setValues(exits);
    mask.setChildState("_AM237", isEdit5);

    // These labels show link, times, image and icon as text. readAuditData reads them back with
    // toTrimmedString and toMillis, so their text must stay in the formats written here.
    mask.setChildValue("_AM238", (Object) StringUtils.toStringOrEmpty((Object) data.link));
    mask.setChildValue("_AM240", (Object) StringUtils.formatGermanDate(data.startTime));
    mask.setChildValue("_AM241", (Object) StringUtils.toStringOrEmpty((Object) data.image));
    mask.setChildValue("_AM243", (Object) StringUtils.formatGermanDate(data.endTime));
    mask.setChildValue("_AM244", (Object) StringUtils.toStringOrEmpty((Object) data.icon));
    mask.setChildValue("_AM246", (Object) StringUtils.formatGermanDate(data.duration));

    ComponentNode durationField = mask.findByKey("_AM247");
    durationField.setStringValue(String.valueOf(data.scaleX));
    durationField.updateEnabled(isEdit);

    // The unit choice starts from data.toDescriptor(). readAuditData applies the selection only
    // when it is a Descriptor.
    fillSelection(session, 11, true, data.toDescriptor(), mask.findByKey("_AM312"),
                  mask.findByKey("_AM313"), isEdit, "DlUnit03", null);

    ComponentNode percentageField = mask.findByKey("_AM249");
    percentageField.setStringValue(String.valueOf(data.scaleY));
    percentageField.updateEnabled(isEdit);

    mask.setChildValue("_AM250", (Object) String.valueOf(data.rotation));

    if (!isOffice)
    {
      // Outside office mode, DlTrace00 and _AM023 follow isEnd.
      mask.setChildFlag("DlTrace00", isEnd);
      mask.setChildState("_AM023", isEnd);
    }

    // Display follow up data
    NamedKey templateKey = new NamedKey(data.extra, String.valueOf(data.alignment));
    // Each of the three follow-up fields holds a NamedKey of text and numeric key, both as value
    // and under DATA. readAuditData casts DATA to NamedKey, so it must stay one.
    ComponentNode followUpField = mask.findByKey("_AM251");
    followUpField.setValueObject(templateKey);
    followUpField.setAttributeByKey(Prop.DATA, templateKey);
    mask.setChildValue("_AM253", (Object) StringUtils.formatGermanDate(data.sequence));
    mask.setChildState("_AM254", isEnd);

    templateKey = new NamedKey(data.font, String.valueOf(data.group));
    followUpField = mask.findByKey("_AM255");
    followUpField.setValueObject(templateKey);
    followUpField.setAttributeByKey(Prop.DATA, templateKey);
    mask.setChildValue("_AM257", (Object) StringUtils.formatGermanDate(data.version));
    // _AM258 and _AM262 need edit rights and kind 20 to 79, while _AM254 follows isEnd alone.
    mask.setChildState("_AM258", isEdit && (kind >= 20));

    templateKey = new NamedKey(data.url, String.valueOf(data.priority));
    followUpField = mask.findByKey("_AM259");
    followUpField.setValueObject(templateKey);
    followUpField.setAttributeByKey(Prop.DATA, templateKey);
    mask.setChildValue("_AM261", (Object) StringUtils.formatGermanDate(data.stamp));
    mask.setChildState("_AM262", isEdit && (kind >= 20));

    // List groups in tree table
    Object[] rows = new Object[data.getChildCount()];

    // Each child becomes a row through RowBuilder. readAuditData takes column 0 of each row back
    // as the child, so the builder must keep the child there.
    if (rows.length > 0)
    {
      Object binding = null;

      for (int i = 0; i < rows.length; i++)
      {
        rows[i] = RowBuilder.buildRow(data.getChild(i), session, false);
      }
    }

    // With no children an empty array is set, which clears the table of a reused mask.
    mask.findByKey("_PD010").setValues(rows);

    // Set button state
    mask.setChildState("M2Save00", isEdit && !isEnd && (kind < 80));
    mask.setChildState("DbCreat00", isEdit && isEnd && (kind < 80));

    boolean hasInspection = session.getStatusCode(16) > 0;

    // DbInspe00 gets hasInspection as first flag and, as second, edit rights on an open audit
    // below kind 70.
    mask.setChildFlags("DbInspe00", hasInspection, isEdit && !isEnd && (kind < 70));

    boolean inspectOnly = !isEdit && hasInspection;

    // DbInspe05 takes over from kind 70. Example: kind 75, isEdit true, not ended, hasInspection
    // true gives true and true. With isEdit false and hasInspection true, both flags are true
    // through inspectOnly.
    mask.setChildFlags("DbInspe05", inspectOnly || hasInspection, inspectOnly || (isEdit && !isEnd && (kind >= 70)));

    // canEnd covers kind 20 to 79 on an open audit. Example: kind 25 gives DbEnd00 false, false;
    // kind 40 gives false, true; kind 72 gives true, true.
    boolean canEnd = isEdit && !isEnd && (kind >= 20) && (kind < 80);

    mask.setChildFlags("DbEnd00", canEnd && (kind >= 70), canEnd && (kind >= 30));
    mask.setChildState("DbAudit00", canEnd);
    mask.setChildState("DbRelea00", isEdit && !isEnd && (kind < 20));
    mask.setChildState("DlEnd00", isEdit && (kind < 80));
    // DbOk00 is enabled exactly when editing is off or kind has reached 80, which is the case
    // where save and the other edit buttons are disabled by the checks above.
    mask.setChildState("DbOk00", !isEdit || (kind >= 80));

    // Associate listener and data object with mask, then show
    mask.setAttributeByKey(Prop.LISTENER, listener);
    mask.setAttributeByKey(Prop.DATA, data);
    // show2 builds the mask anew and leaves hidden parts out of their panels. The Communication
    // and History sections go in open and are closed again after it, so ticking them shows them.
    boolean communicationOpen = mask.findByKey("_AM015").getComponent2().isVisible();
    boolean historyOpen = mask.findByKey("_AM023").getComponent2().isVisible();
    mask.setChildState("_AM015", true);
    mask.setChildState("_AM023", true);
    mask.show2();
    mask.setChildState("_AM015", communicationOpen);
    mask.setChildState("_AM023", historyOpen);

    // DIRTY is reset after show2, so the mask starts unchanged. saveMeasure resets it the same way
    // after storing.
    mask.setAttributeByKey(Prop.EDIT_MODE, isEdit ? Boolean.TRUE : Boolean.FALSE);
    mask.setAttributeByKey(Prop.DIRTY, null);

    return mask;
  }

  /**
   * Writes the mask values into the AuditData stored under DATA and returns that same object. A
   * null mask or other DATA gives null. The five date checks run before any field is written, but
   * the plan date check comes only after name, code and the choices are set.
   */
  public static AuditData readAuditData(ComponentNode mask, boolean checkPlanDate)
    throws ParseException
  {
    AuditData data = null;

    if ((mask != null) && (mask.getAttributeByKey(Prop.DATA) instanceof AuditData))
    {
      // Fetch object and read field values
      data = (AuditData) mask.getAttributeByKey(Prop.DATA);

      validateText(mask.findByKey("_AM206"), "DlPlanD02");
      validateText(mask.findByKey("_AM210"), "DlActDa00");
      validateText(mask.findByKey("_AM214"), "DlActDa01");
      validateText(mask.findByKey("_AM218"), "DlMeeti03");
      validateText(mask.findByKey("_AM222"), "DlMeeti04");

      mask.validateTree();

      data.description = StringUtils.toTrimmedString(mask.getChildValue("_AM200"));
      data.code = StringUtils.toTrimmedString(mask.getChildValue("_AM201"));

      // Each choice is copied back only when getSelectedItem returns the type built for it in
      // buildAuditMask, and otherwise the old values stay. The checks choice accepts any
      // Persistable.
      Persistable selection = getSelectedItem(mask.findByKey("_AM300"));

      if (selection instanceof IndexedItem)
      {
        data.depth = selection.getKind();
        data.hint = selection.toString();
        data.locked = ((IndexedItem) selection).deleted;
      }

      selection = getSelectedItem(mask.findByKey("_AM302"));

      if (selection instanceof OptionFlags)
      {
        data.flags = selection.getKind();
        data.reference = selection.toString();
        data.enabled = ((OptionFlags) selection).deleted;
      }

      selection = getSelectedItem(mask.findByKey("_AM304"));

      if (selection != null)
      {
        data.level = selection.getKind();
        data.label = selection.toString();
      }

      selection = getSelectedItem(mask.findByKey("_AM306"));

      if (selection instanceof PositionedRecord)
      {
        data.count = selection.getKind();
        data.text = selection.toString();
        data.visible = ((PositionedRecord) selection).deleted;
      }

      ComponentNode valueField = mask.findByKey("_AM206");

      // With checkPlanDate set, a plan date that converts to 0 is an error. The field is hidden
      // and the exception stops reading.
      data.modifiedAt = StringUtils.toMillis(valueField.getValue(), true);

      if (checkPlanDate && (data.modifiedAt == 0L))
      {
        // Plan date is mandatory
        valueField.hide();
        throw new ParseException(Resources.getString("DlPlanD01"), 0);
      }

      data.createdAt = StringUtils.toMillis(mask.getChildValue("_AM210"), true);
      data.expiresAt = StringUtils.toMillis(mask.getChildValue("_AM214"), true);
      data.updatedAt = StringUtils.toMillis(mask.getChildValue("_AM218"), true);
      data.summary = StringUtils.toTrimmedString(mask.getChildValue("_AM221"));
      data.weight = StringUtils.toMillis(mask.getChildValue("_AM222"), true);

      data.owner = StringUtils.toTrimmedString(mask.getChildValue("_AM226"));
      data.tag = StringUtils.toTrimmedString(mask.getChildValue("_AM227"));
      data.subtitle = StringUtils.toTrimmedString(mask.getChildValue("_AM228"));

      // Read inputs
      List<?> items = (List<?>) mask.findByKey("_AM229").getVecData();
      // A null data list counts as empty. allocateInputs sizes inputPorts first, and each entry
      // must be a NamedItem or the cast throws.
      int size = (items == null) ? 0 : items.size();

      data.allocateInputs(size);

      for (int i = 0; i < size; i++)
      {
        data.inputPorts[i] = (NamedItem) items.get(i);
      }

      // Read outputs
      items = (List<?>) mask.findByKey("_AM263").getVecData();
      size = (items == null) ? 0 : items.size();

      data.allocateOutputs(size);

      for (int i = 0; i < size; i++)
      {
        data.outputPorts[i] = (NamedItem) items.get(i);
      }

      data.color = StringUtils.toTrimmedString(mask.getChildValue("_AM233"));

      // Read exits
      items = (List<?>) mask.findByKey("_AM234").getVecData();
      size = (items == null) ? 0 : items.size();

      data.allocateExits(size);

      for (int i = 0; i < size; i++)
      {
        data.exitPorts[i] = (NamedItem) items.get(i);
      }

      data.link = StringUtils.toTrimmedString(mask.getChildValue("_AM238"));
      data.startTime = StringUtils.toMillis(mask.getChildValue("_AM240"), true);
      data.image = StringUtils.toTrimmedString(mask.getChildValue("_AM241"));
      data.endTime = StringUtils.toMillis(mask.getChildValue("_AM243"), true);
      data.icon = StringUtils.toTrimmedString(mask.getChildValue("_AM244"));
      data.duration = StringUtils.toMillis(mask.getChildValue("_AM246"), true);

      data.scaleX = StringUtils.toDouble(mask.getChildValue("_AM247"));
      selection = getSelectedItem(mask.findByKey("_AM312"));

      if (selection instanceof Descriptor)
      {
        data.type = selection.getKind();
        data.value = selection.toString();
        data.bold = ((Descriptor) selection).deleted;
      }

      data.scaleY = StringUtils.toDouble(mask.getChildValue("_AM249"));
      data.rotation = StringUtils.toDouble(mask.getChildValue("_AM250"));

      // Read completion data
      Object templateKey = mask.findByKey("_AM251").getAttributeByKey(Prop.DATA);
      // DATA must hold the NamedKey set by buildAuditMask. Its key string becomes the int
      // alignment and its toString the text.
      data.alignment = StringUtils.toInt((Object) ((NamedKey) templateKey).getKey());
      data.extra = templateKey.toString();
      data.sequence = StringUtils.toMillis(mask.getChildValue("_AM253"), true);

      templateKey = mask.findByKey("_AM255").getAttributeByKey(Prop.DATA);
      data.group = StringUtils.toInt((Object) ((NamedKey) templateKey).getKey());
      data.font = templateKey.toString();
      data.version = StringUtils.toMillis(mask.getChildValue("_AM257"), true);

      templateKey = mask.findByKey("_AM259").getAttributeByKey(Prop.DATA);
      data.priority = StringUtils.toInt((Object) ((NamedKey) templateKey).getKey());
      data.url = templateKey.toString();
      data.stamp = StringUtils.toMillis(mask.getChildValue("_AM261"), true);

      ComponentNode treeTable = mask.findByKey("_PD010");

      // The tree table is optional here. When it is present, setLevel sizes the children from the
      // row count, and the rows are copied back in order.
      if (treeTable != null)
      {
        items = (List<?>) treeTable.getVecData();
        size = (items == null) ? 0 : items.size();

        data.setLevel(size);

        for (int i = 0; i < size; i++)
        {
          // Get groups from first column of tree rows
          data.children[i] = (ActivityDocument) ((List<?>) items.get(i)).get(0);
        }
      }
    }

    return data;
  }

  /**
   * Creates a dialog mask to edit a measure.
   */
  public static ComponentNode buildMeasureMask(ComponentNode e1, Record element,
    boolean isEditable, ActionListener listener, boolean isOffice,
    AppContext context, boolean isEnd)
    throws ServiceException
  {
    // Only element is checked. context must not be null, because getStrings is called on it below
    // even when e1 is given.
    if (element == null)
    {
      throw new ServiceException(Resources.getString("DlNMask00"));
    }

    // e1, when given, is reused as it is; no styling or validateTree is applied to it.
    ComponentNode mask = e1;

    if (mask == null)
    {
      mask = XmlDialogs.loadFromPath("kern/process/resources/diaMeasureMask.xml");

      boolean isModern = context.focusTemplateBar().modernLayout;

      applyEditStyle(mask.findByKey("_MM003"), isModern);

      if (isModern)
      {
        applyEditStyle(mask.findByKey("_MM002"), true);
      }
      else
      {
        mask.setChildAttribute("_MM002", Attr.ACTION, null);

        // Apply style to labels
        styleGridFields(mask, new String[] { "DlDiscr00", "DlDiscr01",
          "DlActio00", "DlCDate00", "DlPrior00", "DlRelev04", "DlRespo01",
          "DlType04", "DlSend00", "DlInfoT00", "DlMeasu02", "DlCDate01",
          "DlInput04", "DlEinh00", "DlInput05", "DlComme00" });
        styleLabels(mask, new String[] { "_MM120" });

        ComponentNode descField = mask.findByKey("_MM001");
        descField.setAttribute(Attr.FRAME, null);
        descField.setAttribute(Attr.BORDER_STYLE, null);
      }

      // The mode combo _MM109 gets its three modes only for a new mask. A reused mask must already
      // hold them for fillOptionChoice.
      fillDlTypes(mask.findByKey("_MM109"));

      mask.getComponent2();
    }

    // Flags derived from element category and status
    byte category = element.category;
    // category selects the layout: 0 gives isFilter, 4 gives mustFilter, and 1 or 2 give
    // mustFetch. Category 3 only changes the text chosen below.
    boolean isFilter = category == 0;
    boolean mustFilter = category == 4;
    boolean mustFetch = (category == 2) || (category == 1);
    int status = element.weight;
    // isEdit3 needs isEditable, weight below 71 and bit value 2 in status code 17. Example: code 6
    // has the bit and passes, while code 5 does not.
    boolean isEdit3 = isEditable && (element.weight < 71)
        && ((context.getStrings().getStatusCode(17) & 2) != 0);

    mask.setChildState("DlCateg02", !isFilter);

    ComponentNode categoryField = mask.findByKey("_MM101");

    if (categoryField != null)
    {
      if (isFilter)
      {
        categoryField.setStringValue(Resources.getString("KrMeasu00"));
      }
      else if (mustFilter)
      {
        categoryField.setStringValue("");
      }
      else
      {
        // mustFetch shows KrSkill00, category 3 KrTitle00, and any other category that is not 0 or
        // 4 DlDokum01.
        categoryField.setStringValue(Resources.getString(mustFetch ? "KrSkill00" :
          (category == 3) ? "KrTitle00" : "DlDokum01"));
      }

      categoryField.setVisible(!isFilter);
    }

    mask.setAttribute(Attr.EDITABLE, null);

    // With isFilter, description, action, due date, priority and state are shown. For other
    // categories these fields and their labels are hidden.
    mask.setChildState("DlDiscr00", isFilter);

    ComponentNode discriptionField = mask.findByKey("_MM100");

    discriptionField.setStringValue(element.note);
    discriptionField.setVisible(isFilter);

    mask.setChildState("DlActio00", isFilter);

    ComponentNode actionField = mask.findByKey("_MM102");

    actionField.setStringValue(element.source);
    actionField.setVisible(isFilter);

    mask.setChildState("DlCDate00", isFilter);

    ComponentNode dueDateField = mask.findByKey("_MM103");

    dueDateField.setStringValue(StringUtils.formatGermanDate(element.stamp));
    dueDateField.setVisible(isFilter);

    mask.setChildState("DlPrior00", isFilter);

    ComponentNode priorityField = mask.findByKey("_MM104");

    priorityField.setStringValue(String.valueOf(element.mode));
    priorityField.setVisible(isFilter);

    mask.setChildState("DlRelev04", isFilter);

    ComponentNode stateField = mask.findByKey("_MM105");

    stateField.setBooleanValue(element.locked);
    stateField.setVisible(isFilter);

    // Show subject field unless definition or task
    mask.setChildState("DlSubje01", !isFilter && !mustFilter);

    ComponentNode subjectField = mask.findByKey("_MM123");

    if (subjectField != null)
    {
      subjectField.setStringValue(element.fontName);
      subjectField.setVisible(!isFilter && !mustFilter);
    }

    mask.setChildState("DlPers01", mustFetch);

    ComponentNode personsField = mask.findByKey("_MM124");

    if (personsField != null)
    {
      personsField.setStringValue(element.iconName);
      personsField.setVisible(mustFetch);
    }

    // The label text doubles as a marker. saveMeasure compares it with "DlMeasu02" to choose
    // between DlMeasu03 and DlTaskA00 as its error text.
    mask.setChildValue("DlMeasu02", (Object) (isFilter ? "DlMeasu02" : "DlTask00"));

    ComponentNode infoField = mask.findByKey("_MM112");
    infoField.setStringValue(element.displayText);
    infoField.updateEnabled(isEdit3 && !isEnd);

    // element serves as the Editable option. _MM106 is also the field that saveMeasure checks for
    // blank input.
    fillOptionChoice(mask, element, "_MM106", "_MM107",
      "_MM108", "_MM109", isEdit3 && !isEnd);

    // For a non-filter measure with status 30, _MM106 gets the skipValidation key through HIDDEN.
    mask.setChildAttributeFlag("_MM106", Attr.HIDDEN,
      !isFilter && (status == 30));

    ComponentNode dateField = mask.findByKey("_MM113");
    dateField.setStringValue(StringUtils.formatGermanDate(element.size));
    dateField.updateEnabled(isEdit3 && !isEnd);
    mask.setChildState("_MM117", isEdit3 && !isEnd);

    mask.setChildState("_MM125", !isFilter);

    ComponentNode priority2Field = mask.findByKey("_MM126");

    // Priority shows in _MM104 for filter measures and in _MM126 otherwise. Only _MM126 is read
    // back, into element.mode through toByte.
    priority2Field.setStringValue(String.valueOf(element.mode));
    priority2Field.updateEnabled(!isFilter && isEdit3 && !isEnd);
    priority2Field.setVisible(!isFilter);

    mask.setChildState("DlState00", !isFilter);

    ComponentNode statusField = mask.findByKey("_MM128");
    // Example: status 40 with hint "open" shows "40 - open", while status 0 shows the hint alone.
    String text = (status > 0) ? (status + " - " + element.hint) : element.hint;

    statusField.setStringValue(text);
    statusField.setVisible(!isFilter);

    ComponentNode targetField = mask.findByKey("_MM118");

    targetField.setStringValue(StringUtils.formatNumber(element.minValue));
    targetField.updateEnabled(isEdit3 && !isEnd);

    Session2 session = context.getStrings();

    // The unit choice is editable only for a non-filter measure. saveMeasure passes the selection
    // to assignReference.
    fillSelection(session, 11, true, new Descriptor(
      element.refKind, null, element.refName, null, false, element.refLocked), mask
      .findByKey("_MM200"), mask.findByKey("_MM201"), isEdit3 && !isFilter
      && !isEnd, "DlUnit03", null);

    ComponentNode limitField = mask.findByKey("_MM121");

    limitField.setStringValue(StringUtils.formatNumber(element.maxValue));
    limitField.updateEnabled(isEdit3 && !isEnd);

    mask.setChildValue("_MM110", (Object) element.path);

    ComponentNode remarkField = mask.findByKey("_MM122");

    remarkField.setStringValue(element.tooltip);
    // The remark stays editable for status 31 to 59 even without isEdit3, matching the M2Save00
    // rule below.
    remarkField.updateEnabled(isEdit3 || ((status > 30) && (status < 60)));

    // Set button state
    mask.setChildState("DbAssig00", isEdit3 && (status == 30));
    mask.setChildState("M2Save00", isEdit3 || ((status > 30) && (status < 60)));
    // DbContr00 uses isEditable, not isEdit3, so status 31 to 59 allows it without the status-code
    // bit.
    mask.setChildState("DbContr00", isEditable && (status > 30) && (status < 60));
    // Status 60 enables confirm and refuse, which saveMeasure maps to weights 71 and 40.
    mask.setChildState("DbConfi00", isEdit3 && (status == 60));
    mask.setChildState("DbRefus00", isEdit3 && (status == 60));
    mask.setChildState("DbOk00", !isEdit3 || (status >= 70));
    // DlEnd00 is offered only in office mode.
    mask.setChildState("DlEnd00", isOffice && isEdit3 && (status < 70));

    // Associate listener and data object with mask, then show
    mask.setAttributeByKey(Prop.LISTENER, listener);
    mask.setAttributeByKey(Prop.DATA, element);
    mask.show2();

    // EDITABLE was cleared before filling and is set from isEditable only after show2.
    mask.setFlag(Attr.EDITABLE, isEditable);
    mask.setAttributeByKey(Prop.DIRTY, null);

    return mask;
  }

  /**
   * Copies the text or the selected code of the option fields to the given option.
   */
  public static void applyOptionChoice(ComponentNode mask, Editable option,
    String textKey, String modeKey)
  {
    // mode is the int key of the mode combo, 0 to 2 as set by fillDlTypes. Any other value leaves
    // description, count and name cleared.
    int mode = getSelectedKey(mask.findByKey(modeKey));

    ComponentNode textField = mask.findByKey(textKey);
    String code = StringUtils.toStringOrEmpty(textField.getValue());

    // Reset all option values first
    option.setDescription(null);
    // All three values are reset first, so switching modes leaves no stale description, count or
    // name behind.
    option.setCount(0);
    option.setName(null);

    if (mode == 0)
    {
      option.setDescription(code);

      return;
    }

    if (mode == 1)
    {
      // In mode 1 the count comes from the NamedKey under DATA, and the field text becomes the
      // title. Example: DATA NamedKey("X", "3") gives count 3.
      Object value = textField.getAttributeByKey(Prop.DATA);

      option.setCount(StringUtils.toInt((value instanceof NamedKey) ?
        ((NamedKey) value).getKey() : value));
      option.setTitle(code);

      return;
    }

    if (mode == 2)
    {
      option.setName(code);
    }
  }

  /**
   * Stores data as type 39 with replaceRecord. When the result has data, its first value becomes
   * data.kind, so a new record takes its key; otherwise kind stays as it was.
   */
  public static void applyAuditFlag(AuditData data, Session2 session) throws ServiceException
  {
    // Store data object and take over the returned key
    Result result = session.replaceRecord(39, data);

    if ((result != null) && result.hasData(false))
    {
      data.kind = StringUtils.toInt(result.firstValue());
    }
  }

  /**
   * Reads and stores the measure edited in the given mask.
   *
   * @throws ParseException if a date field is invalid
   * @throws BinaryException if the measure cannot be stored
   */
  public static Record saveMeasure(ComponentNode mask, ComponentNode parent,
    String action, AppContext context) throws ParseException, ServiceException
  {
    Record element = null;

    // _MM106 holds the measure text. Without the mask or that field, nothing is saved or
    // registered and null is returned.
    ComponentNode measureField = (mask == null) ? null : mask.findByKey("_MM106");

    if (measureField != null)
    {
      measureField.isValid();

      Object value = mask.getAttributeByKey(Prop.DATA);

      // Blank text is an error unless the parent key is DbCreat02 or DtChTas00, the stored weight
      // is 30 or less, and the action is not DbAssig00. Example: parent DtChTas00, weight 20 and
      // action M2Save00 pass; weight 40 fails. parent must not be null.
      if (((!"DbCreat02".equals(parent.getKey()) && !"DtChTas00".equals(parent.getKey()))
        || ((value instanceof Record) && (((Record) value).weight > 30))
        || "DbAssig00".equals(action))
        && StringUtils.isBlank(StringUtils.toTrimmedString(measureField.getValue())))
      {
        // Mark empty field and show error message
        mask.setAttribute(Attr.ERROR_FIELD, measureField.getKey());

        XmlDialogs.showError(parent, "DtError05", Resources.getString(
          "DlMeasu02".equals(mask.getChildValue("DlMeasu02")) ? "DlMeasu03" : "DlTaskA00"));
        // Clearing measureField skips the whole save below, so the method returns null.
        measureField = null;
      }
    }

    if (measureField != null)
    {
      Object object = mask.getAttributeByKey(Prop.DATA);
      // previous comes from duplicate() before any field is written, so the comparison below sees
      // the stored specification.
      Record previous = (object instanceof Record) ? (Record) ((Record) object).duplicate() : null;

      // When validateTree fails, element stays null: nothing is stored or registered, and the
      // invalid field key moves into ERROR_FIELD.
      if (mask.validateTree())
      {
        // validateText can throw here, after previous was taken but before any field of the record
        // is written.
        validateText(mask.findByKey("_MM113"), "DlCDate02");

        // element is the object under DATA, so it is updated in place.
        element = (Record) object;

        applyOptionChoice(mask, element, "_MM106", "_MM109");

        element.path = StringUtils.toTrimmedString(mask.getChildValue("_MM110"));
        element.displayText = StringUtils.toTrimmedString(mask.getChildValue("_MM112"));
        element.size = StringUtils.toMillis(mask.getChildValue("_MM113"), true);
        element.minValue = StringUtils.toDouble(mask.getChildValue("_MM118"));
        element.maxValue = StringUtils.toDouble(mask.getChildValue("_MM121"));
        element.tooltip = StringUtils.toTrimmedString(mask.getChildValue("_MM122"));
        element.mode = StringUtils.toByte(mask.getChildValue("_MM126"));
        element.assignReference(getSelectedItem(mask.findByKey("_MM200")));
      }
      else
      {
        // Mark invalid field and show error message
        String invalidField = mask.getAttribute(Attr.INVALID_FIELD);

        mask.setAttribute(Attr.ERROR_FIELD, invalidField);
        XmlDialogs.showError(mask, "DtError00", ComponentNode.translate("DlCheck00"));

        mask.setAttribute(Attr.INVALID_FIELD, null);
      }

      // A specification change needs a stored record (kind above -1) with an old weight above 30,
      // and a priority, tag or title that differs from the one just read.
      if (element != null)
      {
        // Compare stored and new specification
        boolean hasSpecChange = (previous != null) && (previous.kind > -1) && (previous.weight > 30)
          && ((previous.priority != element.priority) || !StringUtils.isSameOrEmpty(previous.tag, element.tag)
          || !StringUtils.isSameOrEmpty(previous.title, element.title));

        String command;

        // Without an explicit action the command follows the weight. Example: saving a measure at
        // weight 60 runs DbRefus00 and moves it to 40, while weight 30 runs DbAssig00.
        if (action == null)
        {
          // Derive command from current status
          if (element.weight == 30)
          {
            command = "DbAssig00";
          }
          else if (element.weight == 60)
          {
            command = "DbRefus00";
          }
          else
          {
            command = "M2Save00";
          }
        }
        else
        {
          command = action;
        }

        // Set new status for the command
        if ("DbAssig00".equals(command))
        {
          // Status moves: assign and refuse go to 40, contract to 60, confirm to 71. M2Save00 and
          // any other command keep the weight.
          element.weight = 40;
        }
        else if ("DbContr00".equals(command))
        {
          element.weight = 60;
        }
        else if ("DbRefus00".equals(command))
        {
          element.weight = 40;
        }
        else if ("DbConfi00".equals(command))
        {
          element.weight = 71;
        }

        // Store measure in database
        Session2 session = context.getStrings();

        // hint is refreshed from the session text for the new weight, with category != 0 as second
        // argument.
        element.hint = session.getText(element.weight, element.category != 0);

        // The old key is kept because the store result overwrites element.kind. For NamedNode
        // elements it is put back after the mail step.
        int previousId = element.kind;

        element.kind = StringUtils.toInt(session.replaceRecord(46, element).firstValue());

        mask.setAttributeByKey(Prop.DIRTY, null);

        ScheduledMail checker = null;

        if (hasSpecChange)
        {
          // Inform about linked elements
          ChildList linked = session.getRow(element.kind, 46);

          if ((linked != null) && (linked.childCount() > 0))
          {
            XmlDialogs.showInformation(parent, "DtInfo00", Resources.getString("DlAssig00"));
          }
        }

        // Mail is prepared for any specification change, and otherwise only for commands other
        // than DbContr00, M2Save00 and DbConfi00 when confirm(true, true) holds and status code 15
        // is positive. getGroup2 gets 5 for a specification change or DbAssig00, and 4 otherwise.
        if (hasSpecChange || (!"DbContr00".equals(command) && !"M2Save00".equals(command)
          && !"DbConfi00".equals(command) && session.confirm(true, true)
          && (session.getStatusCode(15) > 0)))
        {
          checker = session.getGroup2(!hasSpecChange && !"DbAssig00".equals(command) ? 4 : 5);
        }

        if ((checker != null) && checker.active)
        {
          checker.setOwner(element);
          checker.expandAll(session, context, null);

          // Recipients are merged into path only when the mail dialog confirms sending.
          if (new MailFormController(checker, null, mask, session, false).confirmSend(mask))
          {
            // Append recipients unless already contained
            String text = StringUtils.toStringOrEmpty((Object) element.path);
            StringBuffer buffer = new StringBuffer(256);

            buffer.append(text);

            // Each non-blank address not found in the text is appended after a comma. Example:
            // path "a@x" with recipients "a@x" and "b@y" gives "a@x,b@y". The test is a substring
            // search, so an address contained in a longer one is skipped.
            for (int i = 0; i < checker.getParameterCount(); i++)
            {
              String email = checker.getParameter(i).email;

              if (!StringUtils.isBlank(email) && (text.indexOf(email) == -1))
              {
                if (buffer.length() > 0)
                {
                  buffer.append(',');
                }

                buffer.append(email);
                text = buffer.toString();
              }
            }

            // Store data in database if changed
            if (buffer.length() > StringUtils.toStringOrEmpty((Object) element.path).length())
            {
              element.path = buffer.toString();
              session.replaceRecord(46, element);
            }
          }
        }

        // A NamedNode element gets its previous key back in memory, even though the store may have
        // returned another one.
        if (element instanceof NamedNode)
        {
          element.kind = previousId;
        }
      }
    }

    if (element != null)
    {
      // Register changed element
      boolean isAssign = "DbAssig00".equals(action);

      // The planner (17) gets the measure as changed (0); the tasks (13) get 2 for an explicit
      // DbAssig00 action and 0 otherwise.
      context.addEntry(17, element, 0);
      context.addEntry(13, element, isAssign ? 2 : 0);
    }

    return element;
  }

  /**
   * Loads the measure with the given key and shows it in a dialog.
   */
  public static void showTask(AppContext context, int id, boolean forEdit, boolean isEnd)
  {
    Session2 session = context.getStrings();
    // A lock is requested only for editing. update(46, id, lock) loads the record and reports in
    // result.user who holds it.
    LockRequest lock = forEdit ? session.getSession() : null;

    try
    {
      Result result = session.update(46, id, lock);
      Object data = result.data;

      if (data instanceof Record)
      {
        String lockOwner = result.user;
        // A null user means the record is free. Otherwise the dialog is read-only, and lock is set
        // to null so it is not released here.
        boolean isFree = lockOwner == null;

        if (!isFree)
        {
          // Record is locked, show read only
          XmlDialogs.showInformation(context.getFrame(), "DtInfo00",
            Resources.getStringOrDefault("DlLockM00", lockOwner));
          lock = null;
        }

        ComponentNode mask;
        try
        {
          mask = buildMeasureMask(null, (Record) data, isFree, null, true, context, isEnd);
        }
        catch (ServiceException e)
        {
          // The mask cannot be built: the lock is released before the error is shown below.
          if (lock != null) lock.release();
          throw e;
        }

        // DtChTas00 is also one of the parent keys saveMeasure compares against when it checks for
        // blank measure text.
        mask.setKey(isFree ? "DtChTas00" : "DtShTas00");
        mask.setAttribute(Attr.DEFAULT_BUTTON, "M2Save00");
        // The mask is destroyed and the lock released only after handleEvent returns.
        mask.handleEvent(context.getProject(), null);
        mask.destroy();

        if (lock != null)
        {
          lock.release();
        }

        return;
      }

      // Data that is not a Record is reported as an error, with the session's format of it as
      // text.
      XmlDialogs.showError(context.getFrame(), "DtError09", session.format(data));
    }
    catch (ServiceException e)
    {
      // The messages are joined with line breaks. The exception rethrown by the inner catch after
      // releasing the lock also ends here.
      XmlDialogs.showError(context.getFrame(), "DtError09", StringUtils.joinWithBr(e.messages));
    }
  }

  /**
   * The component attributes that the masks set, under the keys the component builders read.
   */
  private static final class Attr
  {
    static final PropertyKey ACTION = PropertyKey.actionCommand;
    static final PropertyKey ALIGNMENT = PropertyKey.horizontalAlignment;
    static final PropertyKey ANCHOR = PropertyKey.anchor;
    static final PropertyKey BACKGROUND = PropertyKey.background;
    static final PropertyKey BORDER_COLOR = PropertyKey.lineBorder;
    static final PropertyKey BORDER_STYLE = PropertyKey.bevelBorder;
    static final PropertyKey COLUMN_SPAN = PropertyKey.gridWidth;
    static final PropertyKey DEFAULT_BUTTON = PropertyKey.defaultButton;
    static final PropertyKey EDITABLE = PropertyKey.editable;
    /**
     * saveMeasure copies the key read from INVALID_FIELD into ERROR_FIELD and then clears
     * INVALID_FIELD, so both keys are written on that path.
     */
    static final PropertyKey ERROR_FIELD = PropertyKey.focus;
    static final PropertyKey FONT = PropertyKey.font;
    /**
     * FONT_STYLE is written under the bold key, and styleLabels puts "plain" there.
     */
    static final PropertyKey FONT_STYLE = PropertyKey.bold;
    static final PropertyKey FOREGROUND = PropertyKey.foreground;
    static final PropertyKey FRAME = PropertyKey.border;
    static final PropertyKey FRAME_COLOR = PropertyKey.lineBorder;
    /**
     * HIDDEN writes the skipValidation key. fillSelection sets it on whichever of combo box and
     * text field is not shown.
     */
    static final PropertyKey HIDDEN = PropertyKey.skipValidation;
    static final PropertyKey ICON = PropertyKey.type;
    static final PropertyKey INVALID_FIELD = PropertyKey.invalidKey;
    static final PropertyKey OPAQUE = PropertyKey.opaque;
    static final PropertyKey ROW_SPAN = PropertyKey.gridHeight;
    static final PropertyKey SHOW_ICON = PropertyKey.addToParent;
    /**
     * TOGGLE writes the visible key, which buildAuditMask uses to show or hide the toggle buttons
     * and labels in the classic layout.
     */
    static final PropertyKey TOGGLE = PropertyKey.visible;
    static final PropertyKey TRAVERSAL = PropertyKey.focusable;
    static final PropertyKey WIDTH = PropertyKey.columns;
  }

  /**
   * The objects that the masks keep, under the keys their listeners and panels read.
   */
  private static final class Prop
  {
    /**
     * DATA holds the object behind a mask or field: the record for a mask, the chosen record for a
     * choice, and the NamedKey for option and follow-up fields.
     */
    static final AttributeKey DATA = ParamKey.object;
    /**
     * DIRTY is set to null at the end of both build methods and after a measure is stored.
     */
    static final AttributeKey DIRTY = ParamKey.changed;
    static final AttributeKey EDIT_MODE = ParamKey.change;
    static final AttributeKey LISTENER = ParamKey.actionListener;
  }

  /**
   * Private constructor, so the class is only used through its static methods.
   */
  private MaskForms()
  {
  }
}
