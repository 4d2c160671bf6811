package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Controls a list of entries and the dialogs that create, edit and delete them.
 */
public final class EntryListController implements ActionListener, KeyListener, MouseListener, ListSelectionListener, ActionHandler2 {
    // Text keys of the rights, in the order of a profile's rights string
    private final String[] rightKeys = {"KrProcR00", "KrRessR00", "M2View12", "M2View02", "M2View13", "M1Expor00", "M2Print00",
            "DlLay00", "KrGlobR00", "M2UserM00", "DlProf01", "M2IMS00", "M2Repor00", "M2Manua00", "M2KeyFi00",
            "M2Mail00", "DbInspe00", "KrMeasR00", "DlRight00", "DlRight02", "DlRight05", "DlRight06", "KrAcces00"};
    /**
     * True only around the entryList.isEditable() refresh calls; valueChanged ignores list events
     * while it is set, so reselecting an entry in code does not start a second updateView.
     */
    private boolean updating;
    /**
     * Host dialog; its tableId attribute decides which editor, delete rule and detail panel apply,
     * and a null value turns every event handler into a no-op.
     */
    private ComponentNode dialog;
    /**
     * The list component keyed _L002 in the host dialog; its vector data is the live list that
     * New, Copy and Delete add to, sort and remove from.
     */
    private ComponentNode entryList;
    /**
     * Public so the static editImsEntry can reach the session through a controller; cleared by
     * release.
     */
    public AppContext application;

    /**
     * Creates a plain text record of the given type: shows the short/long text dialog, and only on
     * confirmation builds the record class that matches the type, stores the edited texts and
     * translation sets, saves it and registers it with the application. Returns null when the user
     * cancels or the save fails, so callers add nothing to their list.
     */
    public static LocalizedEntity createEntry(int type, String shortText, ComponentNode owner, AppContext application) {
        LocalizedEntity entry = null;
        ComponentNode textDialog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
        textDialog.setKey("DtEntry00");
        // Only types 41 and 43 get the _SLT0 flag set before the dialog is shown; every other type
        // opens the dialog without it.
        if (type == 41 || type == 43) {
            textDialog.setChildAttributeFlag("_SLT0", PropertyKey.addToParent, true);
        }
        Session2 session = application.getStrings();
        String clientId = session.getVersion();
        ComponentNode shortField = textDialog.findByKey("DlShort00");
        shortField.setStringValue(shortText);
        ComponentNode shortTranslations = textDialog.findByKey("_SLT4");
        TranslationSet shortLocale = session.getConnection();
        // Fills the short-text translation field from the session's translation set; no starting
        // text is passed, so only the set and the client id are used.
        SelectionUpdater.applySelection(shortTranslations, shortLocale, null, clientId, application.getStrings());
        ComponentNode longTranslations = textDialog.findByKey("_SLT8");
        // The long-text translations come from shortLocale.copy() rather than the same object;
        // when the session returns no set both stay null.
        TranslationSet longLocale = shortLocale == null ? null : shortLocale.copy();
        SelectionUpdater.applySelection(longTranslations, longLocale, null, clientId, application.getStrings());
        // A handleEvent result of 1 is the only value treated as confirmation here and in every
        // other dialog of this class; any other result skips creation and leaves entry null.
        if (textDialog.handleEvent(owner, null) == 1) {
            switch (type) {
                case 5:
                    entry = new AuditTypeRecord(-1, null, null, null, false, false);
                    break;
                case 8:
                    entry = new CaptionItem(-1, null, null, null, false, false);
                    break;
                case 9:
                    entry = new IndexedRecord(-1, null, null, null, false, false, -1);
                    break;
                case 11:
                    entry = new Descriptor(-1, null, null, null, false, false);
                    break;
                case 34:
                    entry = new TextItem(-1, null, null, null, false, false);
                    break;
                case 41:
                    entry = new IndexedItem(-1, null, null, null, false, false, 0);
                    break;
                case 43:
                    entry = new PositionedRecord(-1, null, null, null, false, false, 0);
                    break;
                case 61:
                    entry = new ReportItem(-1, null, null, null, false, false);
                    break;
                case 85:
                    entry = new SimpleRecord(-1, null, null, null, false, false);
                    break;
                // Any type not listed above, for example 4, becomes a FixedItem; the -1 id marks
                // the record as new until the save below returns its id.
                default:
                    entry = new FixedItem(-1, null, null, null, false, false);
                    break;
            }
            entry.language = clientId;
            // renameEntry receives the trimmed field text together with the translation field and
            // set, and its result becomes the stored short text; the long text below follows the
            // same path.
            entry.shortText = SelectionUpdater.renameEntry(shortTranslations, shortLocale, StringUtils.toTrimmedString(shortField.getValue()));
            entry.longText = SelectionUpdater.renameEntry(longTranslations, longLocale, StringUtils.toTrimmedString(textDialog.getChildValue("DlLongT00")));
            entry.shortTextBinaryData = shortLocale;
            entry.longTextBinaryData = longLocale;
            try {
                // The new id is the first value returned by replaceRecord, parsed with toInt;
                // addEntry is reached only after that call succeeds.
                entry.id = StringUtils.toInt(session.replaceRecord(type, entry).firstValue());
                application.addEntry(-1, entry, 2);
            } catch (ServiceException e) {
                XmlDialogs.showError(owner, "DtError00", StringUtils.joinWithBr(e.messages));
                // A failed save reports the service messages joined with line breaks and returns
                // null instead of a record without an id.
                entry = null;
            }
        }
        // The dialog is destroyed on confirm, cancel and failed save alike.
        textDialog.destroy();
        return entry;
    }

    /**
     * Turns a user detail view read-only: everything under _L005 is deactivated, then _UC002 is
     * reactivated and the three tables are re-enabled with their null-value and column editing
     * patterns set to the default display pattern. A view without _L005 is left unchanged.
     */
    public static void makeReadOnly(ComponentNode view) {
        ComponentNode userPanel = view.findByKey("_L005");
        if (userPanel != null) {
            userPanel.setActiveRecursive(false);
            // Must come after setActiveRecursive(false), which would otherwise switch this child
            // off again.
            view.setChildActive("_UC002", true);
            String pattern = DisplayPatterns.defaultPattern();
            ComponentNode skillTable = view.findByKey("_UC020");
            if (skillTable != null) {
                // Each table is re-enabled so it can still be scrolled and read; the editing
                // patterns set next are the default pattern, and a table missing from the view is
                // simply skipped.
                skillTable.updateEnabled(true);
                skillTable.setAttribute(PropertyKey.editNullValues, pattern);
                skillTable.setAttribute(PropertyKey.colEditable, pattern);
            }
            ComponentNode accessTable = view.findByKey("_UC030");
            if (accessTable != null) {
                accessTable.updateEnabled(true);
                accessTable.setAttribute(PropertyKey.editNullValues, pattern);
                accessTable.setAttribute(PropertyKey.colEditable, pattern);
            }
            ComponentNode groupTable = view.findByKey("_UG001");
            if (groupTable != null) {
                groupTable.updateEnabled(true);
                groupTable.setAttribute(PropertyKey.editNullValues, pattern);
                groupTable.setAttribute(PropertyKey.colEditable, pattern);
            }
        }
    }

    /**
     * Adjusts a user dialog to the logged-in session's rights and loads the language and profile
     * choices; a null view or session leaves it untouched, and service errors from the rights or
     * item lookups propagate to the caller.
     */
    public static void applyUserRights(ComponentNode view, Session2 session) throws ServiceException {
        if (view != null && session != null) {
            if (!session.hasRight(2)) {
                view.setChildState("DlSkill01", false);
            }
            // The access control is hidden only when the session has neither right 10 nor right 6;
            // either one keeps it.
            if (!session.hasRight(10) && !session.hasRight(6)) {
                view.setChildState("DlAcces00", false);
            }
            // These two combos are the ones fillUser later searches when selecting a user's
            // language and profile, so this call has to run before fillUser.
            view.findByKey("M2Langu00").setValues(session.getItem(12, false).getChildren());
            view.findByKey("M2UserP00").setValues(session.getItem(26, false).getChildren());
        }
    }

    /**
     * Lets the user pick an item from the session's dialog model for an IMS entry and edit its
     * texts; a null entry creates a new one with the given short text. The chosen item's id and
     * short text are copied into the entry, which is then saved under type 60; cancel returns null
     * and a service error propagates.
     */
    public static LabelledEntry editImsEntry(LabelledEntry entry, String shortText, EntryListController controller) throws ServiceException {
        Session2 session = controller.application.getStrings();
        PathModel catalog = session.getDialogModel();
        int count = catalog == null ? 0 : catalog.getItemCount();
        // Math.max keeps room for the placeholder in slot 0 when the catalog is null or has no
        // items.
        ColorItem[] riskTypes = new ColorItem[Math.max(count, 1)];
        // The placeholder has id 0 and empty text; it is the preselected value unless an item's id
        // matches the entry's ordinal.
        ColorItem selected = new ColorItem(0, null, "", null, false, false, 0);
        riskTypes[0] = selected;
        // Slot 0 always holds the placeholder, and slots 1 to count-1 take the catalog items at
        // the same positions. Example: items with ids 5, 7 and 9 give [placeholder, 7, 9]; an
        // entry with ordinal 9 preselects the item with id 9.
        for (int i = 1; i < count; i++) {
            ColorItem riskType = catalog.getItem(i);
            riskTypes[i] = riskType;
            if (entry != null) {
                if (riskType.id == entry.ordinal) {
                    selected = riskType;
                }
            }
        }
        LabelledEntry result = entry;
        if (entry == null) {
            // A new entry takes the session's version as its language and starts with ordinal 0
            // and no label.
            result = new LabelledEntry(-1, session.getVersion(), shortText, null, false, false, 0, null);
            TranslationSet locale = session.getConnection();
            if (locale != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        // chooseWithTexts returns a value only when its dialog is confirmed; the texts of result
        // are edited in place inside it.
        Object chosen = controller.chooseWithTexts(result, "M2RiscT00", "DlIMS00", riskTypes, selected);
        if (chosen instanceof ColorItem) {
            LocalizedEntity riskType = (ColorItem) chosen;
            // Choosing the placeholder stores ordinal 0 and an empty label; the entry passed in is
            // modified directly, not copied.
            result.ordinal = riskType.id;
            result.label = riskType.shortText;
            result.id = StringUtils.toInt(session.replaceRecord(60, result).firstValue());
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Binds the controller to a dialog and prepares it by dialog key or attached object: audit
     * dialogs get risk-named labels, a TableDefinition fills the user view _L005 read-only, and an
     * ItemEntry fills the profile rights table _L101.
     */
    public EntryListController(ComponentNode dialog, AppContext application) {
        this.dialog = dialog;
        entryList = dialog.findByKey("_L002");
        this.application = application;
        Object entry = dialog.getAttributeByKey(ParamKey.object);
        ComponentNode detailView = null;
        if ("M2Audit02".equals(dialog.getKey())) {
            ComponentNode categoryPanel = dialog.findByKey("_AC27");
            // Risk names are fetched only when the category panel exists, so riskNames stays null
            // for dialogs without _AC27.
            String[] riskNames = categoryPanel == null ? null : application.getStrings().getRiskNames();
            // At least five names are needed because exactly five labels, _AC10 to _AC14, are
            // rewritten.
            if (riskNames != null && riskNames.length > 4) {
                for (int i = 0; i < 5; i++) {
                    // Each label becomes the M2Risc00 text followed by the risk name in
                    // parentheses, e.g. for i = 2 the label of _AC12 reads "<M2Risc00 text>
                    // (<riskNames[2]>)"; fillAuditCategory later copies these labels into editor
                    // dialogs.
                    categoryPanel.setChildAttribute(new StringBuffer().append("_AC1").append(i).toString(), PropertyKey.displayName,
                            new StringBuffer().append(Resources.getString("M2Risc00")).append(" (").append(riskNames[i]).append(")")
                            .toString());
                }
            }
        } else if (entry instanceof TableDefinition) {
            detailView = dialog.findByKey("_L005");
            // Passing editable false makes fillUser finish with makeReadOnly on this view.
            fillUser(detailView, (TableDefinition) entry, false);
        } else if (entry instanceof ItemEntry) {
            detailView = dialog.findByKey("_L101");
            fillProfile(detailView, (ItemEntry) entry);
        }
        // List dialogs get their buttons and details from updateView. A user or profile detail
        // view is filled read-only and shown.
        if (detailView == null) {
            updateView();
        } else {
            detailView.allValid();
        }
        // Clears the flag so that later selection events reach updateView.
        updating = false;
    }

    /**
     * Dispatches on the action command; every recognised command returns when done, and a missing
     * dialog or event leaves command null so nothing runs.
     */
    public final void actionPerformed(ActionEvent event) {
        String command = this.dialog != null && event != null ? event.getActionCommand() : null;
        if (command != null) {
            if ("M2New00".equals(command)) {
                Persistable created = null;
                // The dialog's tableId picks the editor; a type with no branch of its own falls
                // through to createEntry.
                int type = StringUtils.toInt(dialog.getAttributeByKey(ParamKey.tableId));
                Session2 session = application.getStrings();
                if (type == 26) {
                    // New profile: id -1, empty name and empty rights string, with the session's
                    // translation set for its name.
                    ItemEntry profile = new ItemEntry(-1, session.getVersion(), "", null, false, false, "");
                    profile.shortTextBinaryData = session.getConnection();
                    created = editProfile(profile, false);
                } else if (type == 22) {
                    ComponentNode userDialog = XmlDialogs.loadFromPath("kern/process/resources/diaUserCustomize.xml");
                    userDialog.setAttributeByKey(ParamKey.object,
                            new TableDefinition(-1, null, false, null, null, null, null, null, "", session.getVersion(), 0, true));
                    userDialog.setKey("DtUser00");
                    // The login field DlCon04 is activated only for a new user; the edit path in
                    // editSelected leaves it alone.
                    userDialog.setChildActive("DlCon04", true);
                    userDialog.setChildAttributeFlag("_UC021", PropertyKey.addToParent, true);
                    userDialog.setChildAttributeFlag("_UC031", PropertyKey.addToParent, true);
                    userDialog.setChildAttributeFlag("_UG002", PropertyKey.addToParent, true);
                    userDialog.setChildAttributeFlag("_UC100", PropertyKey.addToParent, true);
                    // The group table is marked with table id 77, the type editUserGroup saves
                    // under.
                    userDialog.findByKey("_UG001").setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(77));
                    // When confirm(false, false) holds and the dialog model is not enabled, the
                    // mail field loses its input verifier.
                    if (session.confirm(false, false) && !session.getDialogModel().enabled) {
                        userDialog.setChildAttribute("DlMail00", PropertyKey.inputVerifierClass, null);
                    }
                    try {
                        // applyUserRights fills the profile and language combos that fillUser
                        // searches; if either call fails the error is shown and the dialog still
                        // opens with what was filled.
                        applyUserRights(userDialog, session);
                        fillUser(userDialog, (TableDefinition) null, true);
                    } catch (ServiceException e) {
                        XmlDialogs.showError(dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                    }
                    if (userDialog.handleEvent(dialog, null) == 1) {
                        // saveUser with a null user builds the new record from the dialog,
                        // including the password hash.
                        created = saveUser(userDialog, (TableDefinition) null);
                    }
                    userDialog.destroy();
                } else if (type == 12) {
                    // Type 12 imports a language pack from an XML file the user picks.
                    DirectoryChooser chooser = DirectoryChooser.getInstance();
                    chooser.setDialogType(0);
                    chooser.setDialogTitle(Resources.getString("DtLangu00"));
                    ExtensionFilter filter = new ExtensionFilter("xml", Resources.getString("KtXML01"));
                    chooser.addChoosableFileFilter(filter);
                    chooser.setFileFilter(filter);
                    // A result of 0 is taken as approval of the chosen file; any other result
                    // skips the import.
                    if (chooser.showOpenDialog(dialog.getComponent2()) == 0) {
                        LanguageSettings2 pack;
                        try {
                            Object loaded = XmlDialogs.parseStream(null, chooser.getSelectedFile().getAbsolutePath(), false);
                            // Anything the parser returns that is not a LanguageSettings2 is
                            // reported as an invalid language file.
                            pack = loaded instanceof LanguageSettings2 ? (LanguageSettings2) loaded : null;
                            if (pack == null) {
                                XmlDialogs.showError(dialog, "DtError02", Resources.getString("DlErrLa00"));
                            }
                        } catch (IOException e) {
                            XmlDialogs.showError(dialog, "DtError02", e.getMessage());
                            pack = null;
                        }
                        LocalizedEntity existing = null;
                        // Looks for a list entry whose title equals the pack's language code, so a
                        // reimport can update that row instead of adding a second one.
                        List entries = (List) entryList.getVecData();
                        int count = entries == null ? 0 : entries.size();
                        for (int i = 0; i < count; i++) {
                            if (pack != null && pack.language.equals(((GroupRecord) entries.get(i)).title)) {
                                existing = (GroupRecord) entries.get(i);
                                break;
                            }
                        }
                        String languageName;
                        if (pack == null) {
                            languageName = null;
                        } else {
                            Properties properties = pack.getTexts("LanguageText");
                            StringBuffer buffer = new StringBuffer().append(session.getVersion()).append('_');
                            // The display name is looked up under "<version>_<language code>" in
                            // the pack's LanguageText texts; for version v and code c the key is
                            // "v_c". When missing, the raw code is shown instead.
                            languageName = properties.getProperty(buffer.append(pack.language).toString());
                        }
                        if (pack != null) {
                            String displayName = languageName == null ? pack.language : languageName;
                            if (XmlDialogs.askOkCancel(dialog, "DtLangu01", Resources.getStringOrDefault("DlLangu07", displayName)) == 1) {
                                try {
                                    session.replaceRecord(12, pack);
                                    // created is set from findLanguage after the save, and the
                                    // confirmation message is shown only when the language is
                                    // found.
                                    if ((created = session.findLanguage(pack.language)) != null) {
                                        String shownName = languageName == null ? pack.language : languageName;
                                        XmlDialogs.showInformation(dialog, "DtLangu02", Resources.getStringOrDefault("DlLangu10", shownName));
                                    }
                                    // For a language already in the list, the row text is updated
                                    // in place and created is reset to null, so the shared
                                    // add-and-sort step below does not insert it a second time.
                                    if (created != null && existing != null) {
                                        existing.shortText = created.toString();
                                        entryList.setValueObject(new Object[]{created});
                                        updating = true;
                                        entryList.isEditable();
                                        updating = false;
                                        created = null;
                                    }
                                } catch (ServiceException e) {
                                    XmlDialogs.showError(dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                                }
                            }
                        }
                    }
                } else if (type == 40) {
                    created = editAuditCategory(null);
                } else if (type == 44) {
                    ComponentNode auditorDialog = XmlDialogs.loadFromPath("kern/process/resources/diaAuditor.xml");
                    fillAuditor(auditorDialog, (ContactEntry) null, true);
                    if (auditorDialog.handleEvent(dialog, null) == 1) {
                        created = saveAuditor(auditorDialog, (ContactEntry) null);
                    }
                    auditorDialog.destroy();
                } else if (type == 60) {
                    try {
                        created = editImsEntry(null, "", this);
                    } catch (ServiceException e) {
                        XmlDialogs.showError(dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                        created = null;
                    }
                } else if (type == 14) {
                    created = editSystem(null);
                } else if (type == 91) {
                    created = editAttribute(null);
                } else if (type == 74) {
                    created = editOrganizationUnit(null);
                } else if (type == 9) {
                    created = editResourceType(null);
                } else if (type == 77) {
                    created = editUserGroup(null);
                } else if (type == 70) {
                    created = editCurrency(null);
                } else {
                    created = createEntry(type, "", dialog, application);
                }
                // Shared step for every successful New: add, sort by collator for the session
                // version, select the new row, refresh, then call setValues for the type twice,
                // first with false and then with true.
                if (created != null) {
                    List entries = (List) entryList.getVecData();
                    entries.add(created);
                    Collections.sort(entries, new CollatorComparator(session.getVersion()));
                    PathModel catalog = type == 12 ? session.getDialogModel() : null;
                    if (catalog != null) {
                        // Only for languages is the sorted list also pushed into the session's
                        // dialog model.
                        catalog.setSegments(entries);
                    }
                    entryList.setValueObject(new Object[]{created});
                    updating = true;
                    entryList.isEditable();
                    updating = false;
                    updateView();
                    session.setValues(type, null, false);
                    session.setValues(type, null, true);
                    // A new record of type 9 also runs the same two setValues calls for type 8.
                    if (type == 9) {
                        session.setValues(8, null, false);
                        session.setValues(8, null, true);
                    }
                }
                if (entryList != null) {
                    // The list's hide() runs after every New command, even when it was cancelled.
                    entryList.hide();
                }
                return;
            }
            // Copy works only in the profile dialog (table 26) and only with a profile selected;
            // other cases return without action.
            if ("MpCopy00".equals(command)) {
                Object selected;
                if (this.dialog != null && StringUtils.toInt(dialog.getAttributeByKey(ParamKey.tableId)) == 26
                        && (selected = getSelected()) instanceof ItemEntry) {
                    ItemEntry copy = (ItemEntry) ((ItemEntry) selected).duplicate();
                    // Id -1 makes editProfile save the duplicate as a new record, and its name is
                    // formatted through KmCopy00 from the original name.
                    copy.id = -1;
                    copy.shortText = Resources.getStringOrDefault("KmCopy00", copy.shortText);
                    ItemEntry saved;
                    if ((saved = editProfile(copy, false)) != null) {
                        Session2 session = application.getStrings();
                        List entries = (List) entryList.getVecData();
                        entries.add(saved);
                        Collections.sort(entries, new CollatorComparator(session.getVersion()));
                        entryList.setValueObject(new Object[]{saved});
                        updating = true;
                        entryList.isEditable();
                        updating = false;
                        updateView();
                        // Unlike New, which passes null, Copy hands the whole sorted list to the
                        // session as a ChildList.
                        session.setValues(26, new ChildList(entries.toArray()), false);
                    }
                    entryList.hide();
                }
                return;
            }
            if ("DbChang01".equals(command) || "DlShow00".equals(command)) {
                editSelected();
                return;
            }
            if ("M1Dele00".equals(command)) {
                // The list value is used only when the list reports itself valid and the value is
                // a List; each selected item is deleted in turn with its own confirmation.
                Object selection = this.entryList != null && this.entryList.isValid() ? this.entryList.getValue() : null;
                List selected = selection instanceof List ? (List) selection : null;
                int count = selected == null ? 0 : selected.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        deleteEntry(selected.get(i), command);
                    }
                    // One refresh after the whole batch rather than one per item.
                    updating = true;
                    this.entryList.isEditable();
                    updating = false;
                    updateView();
                }
                return;
            }
            // Changes a password: the target is the selected user, or in a single-user detail
            // dialog the TableDefinition attached to the dialog.
            if ("DlCon13".equals(command)) {
                Object selected;
                if (!((selected = getSelected()) instanceof TableDefinition)) {
                    selected = dialog.getAttributeByKey(ParamKey.object);
                }
                TableDefinition user = selected instanceof TableDefinition ? (TableDefinition) selected : null;
                if (user != null) {
                    ComponentNode passwordDialog = XmlDialogs.loadFromPath("kern/process/resources/diaChangePassword.xml");
                    Session2 session = application.getStrings();
                    // When the logged-in user is "admin" (any case) and the target is not admin,
                    // the old-password field is removed; in every other case it stays and must be
                    // filled.
                    if ("admin".equals(StringUtils.toStringOrEmpty((Object) session.getUserName()).toLowerCase(StringUtils.getLocale()))) {
                        if (!"admin".equals(user.title.toLowerCase(StringUtils.getLocale()))) {
                            passwordDialog.removeChild("DlOldPW00");
                        }
                    }
                    if (passwordDialog.handleEvent(dialog, null) == 1) {
                        String password = StringUtils.toTrimmedString(passwordDialog.getChildValue("DlCon11"));
                        // Nothing is saved unless StringUtils.isSameOrEmpty accepts the new
                        // password (DlCon11) against its repetition (DlCon12); the dialog is still
                        // destroyed afterwards.
                        if (StringUtils.isSameOrEmpty(password, StringUtils.toTrimmedString(passwordDialog.getChildValue("DlCon12")))) {
                            ComponentNode oldPasswordField = passwordDialog.findByKey("DlOldPW00");
                            try {
                                // query holds the SHA-1 hex of login plus old password, or null
                                // when the old-password field was removed; footer holds the SHA-1
                                // hex of login plus new password, e.g. login "u1" and password
                                // "pw" hash the string "u1pw".
                                user.query = oldPasswordField == null ? null
                                        : Sha1Hex.sha1Hex(new StringBuffer().append(user.title).append(StringUtils.toStringOrEmpty(oldPasswordField.getValue())).toString().getBytes());
                                StringBuffer buffer = new StringBuffer();
                                user.footer = Sha1Hex.sha1Hex(
                                        buffer.append(user.title).append(StringUtils.toStringOrEmpty((Object) password)).toString().getBytes());
                            } catch (GeneralSecurityException e) {
                                Logger2.getInstance().logThrowable(e, 4);
                                XmlDialogs.showError(dialog, "DtError00", e.getMessage());
                            }
                            try {
                                session.replaceRecord(22, user);
                            } catch (ServiceException e) {
                                XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(e.messages));
                            }
                        }
                    }
                    passwordDialog.destroy();
                    if (entryList != null) {
                        entryList.hide();
                    }
                }
                return;
            }
            // Makes the selected language the default: the settings record 16/0 gets the language
            // code as its comment, is saved, and the same code is set on the session's selection.
            if ("DbDefau00".equals(command)) {
                Object selected = getSelected();
                if (selected instanceof GroupRecord) {
                    String code = ((GroupRecord) selected).title;
                    Session2 session = application.getStrings();
                    try {
                        ServerRecord settings = (ServerRecord) session.getRecord(16, 0);
                        settings.comment = code;
                        session.replaceRecord(16, settings);
                        session.getSelection().comment = code;
                        ComponentNode defaultBox;
                        // The default checkbox is ticked only when it exists and carries the
                        // addToParent flag, the same condition updateView uses to fill it.
                        if ((defaultBox = dialog.findByKey("DlLangu11")) != null
                                && StringUtils.toBoolean(defaultBox.getAttribute(PropertyKey.addToParent))) {
                            defaultBox.setBooleanValue(true);
                            defaultBox.isEditable();
                        }
                        return;
                    } catch (ServiceException e) {
                        XmlDialogs.showError(dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Drops all references; afterwards the event handlers return at their dialog null checks,
     * while any remaining call that uses application would fail.
     */
    public final void release() {
        dialog = null;
        entryList = null;
        application = null;
    }

    public final void keyPressed(KeyEvent event) {}

    /**
     * Enter on the list opens the selection through openSelected; when that is not handled, Delete
     * fires the Delete button's command as an ActionEvent with id 1001 (ACTION_PERFORMED). A
     * handled Enter and any Delete consume the event; other keys return unconsumed.
     */
    public final void keyReleased(KeyEvent event) {
        if (event != null && !event.isConsumed() && dialog != null) {
            // 10 is Enter, 127 is Delete
            if (event.getKeyCode() != KeyEvent.VK_ENTER || entryList != dialog.findByValue(event.getSource())
                    || !openSelected(event.isShiftDown())) {
                if (event.getKeyCode() != KeyEvent.VK_DELETE) {
                    return;
                }
                ComponentNode deleteButton;
                if ((deleteButton = dialog.findByKey("M1Dele00")) != null) {
                    actionPerformed(new ActionEvent(deleteButton.getComponent2(), 1001, deleteButton.getKey()));
                }
            }
            event.consume();
        }
    }

    public final void keyTyped(KeyEvent event) {}

    /**
     * A double click on the list opens the selection the same way as Enter, and the event is
     * consumed only when openSelected handled it.
     */
    public final void mouseClicked(MouseEvent event) {
        if (event != null && event.getClickCount() == 2 && dialog != null && entryList == dialog.findByValue(event.getSource())
                && openSelected(event.isShiftDown())) {
            event.consume();
        }
    }

    public final void mouseEntered(MouseEvent event) {}

    public final void mouseExited(MouseEvent event) {}

    public final void mousePressed(MouseEvent event) {}

    public final void mouseReleased(MouseEvent event) {}

    /**
     * Selection changes refresh the view only when they are final (not adjusting) and not raised
     * by this class's own refresh.
     */
    public final void valueChanged(ListSelectionEvent event) {
        if (dialog != null && !updating && event != null && !event.getValueIsAdjusting()) {
            if (entryList != null) {
                entryList.isValid();
            }
            updateView();
        }
    }

    /**
     * Edits or creates an audit category: texts, color and 33 flags, saved under type 40. Returns
     * the saved object, or null on cancel or a failed save.
     */
    private OptionFlags editAuditCategory(OptionFlags category) {
        Session2 session = application.getStrings();
        OptionFlags result = category == null ? new OptionFlags(-1, session.getVersion(), null, null, 0, false, false) : category;
        ComponentNode categoryDialog = XmlDialogs.loadFromPath("kern/process/resources/diaAuditCategory.xml");
        ComponentNode nameField = categoryDialog.findByKey("DlAudCa00");
        ComponentNode nameTranslations = categoryDialog.findByKey("_AC23");
        ComponentNode titleField = categoryDialog.findByKey("KtTitle15");
        ComponentNode titleTranslations = categoryDialog.findByKey("_AC26");
        TranslationSet locale;
        // Only a new category takes the session's translation sets; an existing one keeps its own.
        if (category == null && (locale = session.getConnection()) != null) {
            result.shortTextBinaryData = locale;
            result.longTextBinaryData = locale.copy();
        }
        // Runs before the name and title are set, because fillAuditCategory writes the raw texts
        // into the same fields and the applySelection results below must overwrite them.
        fillAuditCategory(categoryDialog, category, true);
        if (nameField != null) {
            nameField.setStringValue(SelectionUpdater.applySelection(nameTranslations, result.shortTextBinaryData, result.shortText, result.language, session));
        }
        if (titleField != null) {
            titleField.setStringValue(SelectionUpdater.applySelection(titleTranslations, result.longTextBinaryData, result.longText, result.language, session));
        }
        if (categoryDialog.handleEvent(this.dialog, null) == 1) {
            if (nameField != null) {
                result.shortText = SelectionUpdater.renameEntry(nameTranslations, result.shortTextBinaryData, StringUtils.toStringOrEmpty(nameField.getValue()));
            }
            if (titleField != null) {
                result.longText = SelectionUpdater.renameEntry(titleTranslations, result.longTextBinaryData,
                        StringUtils.toTrimmedString(titleField.getValue()));
            }
            Object color = categoryDialog.getChildValue("DlColor02");
            // The color is stored as Color.getRGB(), alpha included, e.g. opaque red gives
            // 0xFFFF0000; no color gives 0, which fillAuditCategory and updateView read as no
            // color.
            result.setCount(color instanceof Color ? ((Color) color).getRGB() : 0);
            // Flags 0 to 32 are read from the checkbox keyed OptionFlags.getKey(i); a missing or
            // non-true value becomes false.
            result.setFlag0(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(0))));
            result.setFlag1(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(1))));
            result.setFlag2(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(2))));
            result.setFlag3(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(3))));
            result.setFlag4(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(4))));
            result.setFlag5(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(5))));
            result.setFlag6(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(6))));
            result.setFlag7(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(7))));
            result.setFlag8(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(8))));
            result.setFlag9(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(9))));
            result.setFlag10(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(10))));
            result.setFlag11(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(11))));
            result.setFlag12(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(12))));
            result.setFlag13(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(13))));
            result.setFlag14(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(14))));
            result.setFlag15(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(15))));
            result.setFlag16(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(16))));
            result.setFlag17(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(17))));
            result.setFlag18(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(18))));
            result.setFlag19(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(19))));
            result.setFlag20(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(20))));
            result.setFlag21(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(21))));
            result.setFlag22(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(22))));
            result.setFlag23(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(23))));
            result.setFlag24(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(24))));
            result.setFlag25(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(25))));
            result.setFlag26(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(26))));
            result.setFlag27(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(27))));
            result.setFlag28(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(28))));
            result.setFlag29(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(29))));
            result.setFlag30(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(30))));
            result.setFlag31(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(31))));
            result.setFlag32(StringUtils.toBoolean(categoryDialog.getChildValue(OptionFlags.getKey(32))));
            try {
                result.id = StringUtils.toInt(session.replaceRecord(40, result).firstValue());
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                // On a failed save the error is shown and null is returned; the category object
                // passed in keeps the values already copied into it.
                result = null;
            }
        } else {
            result = null;
        }
        categoryDialog.destroy();
        return result;
    }

    /**
     * Opens the editor that matches the selected entry's class; the first matching instanceof
     * wins, and anything unmatched is edited as a plain LocalizedEntity with the short/long text
     * dialog. When an edit succeeds the entry is reselected and the view refreshed.
     */
    private void editSelected() {
        Object selected = getSelected();
        boolean changed = false;
        if (selected instanceof ItemEntry) {
            ItemEntry profile = (ItemEntry) selected;
            // The profile named "administrator" (any case) cannot be edited; only an error is
            // shown.
            if ("administrator".equals(profile.shortText.toLowerCase(StringUtils.getLocale()))) {
                XmlDialogs.showError(this.dialog, "DtError00", Resources.getStringOrDefault("DlChang05", profile.shortText));
            } else {
                changed = editProfile(profile, true) != null;
            }
        } else if (selected instanceof TableDefinition) {
            TableDefinition user = (TableDefinition) selected;
            // The user "admin" (any case) is likewise refused.
            if ("admin".equals(user.title.toLowerCase(StringUtils.getLocale()))) {
                XmlDialogs.showError(this.dialog, "DtError00", Resources.getStringOrDefault("DlChang05", user.toString()));
            } else {
                ComponentNode userDialog = XmlDialogs.loadFromPath("kern/process/resources/diaUserCustomize.xml");
                // The dialog gets user.duplicate() as its object, while fillUser and saveUser work
                // on user itself, so a confirmed save changes the list's own object.
                userDialog.setAttributeByKey(ParamKey.object, user.duplicate());
                userDialog.setKey("DtUser01");
                userDialog.setChildAttributeFlag("_UC021", PropertyKey.addToParent, true);
                userDialog.setChildAttributeFlag("_UC031", PropertyKey.addToParent, true);
                userDialog.setChildAttributeFlag("_UG002", PropertyKey.addToParent, true);
                userDialog.findByKey("_UG001").setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(77));
                Session2 session = application.getStrings();
                if (session.confirm(false, false) && !session.getDialogModel().enabled) {
                    userDialog.setChildAttribute("DlMail00", PropertyKey.inputVerifierClass, null);
                }
                try {
                    applyUserRights(userDialog, session);
                    fillUser(userDialog, user, true);
                } catch (ServiceException e) {
                    XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                }
                if (userDialog.handleEvent(this.dialog, null) == 1) {
                    changed = saveUser(userDialog, user) != null;
                }
                userDialog.destroy();
            }
        } else if (selected instanceof OptionFlags) {
            changed = editAuditCategory((OptionFlags) selected) != null;
        } else if (selected instanceof ContactEntry) {
            ContactEntry auditor = (ContactEntry) selected;
            ComponentNode auditorDialog = XmlDialogs.loadFromPath("kern/process/resources/diaAuditor.xml");
            fillAuditor(auditorDialog, auditor, true);
            if (auditorDialog.handleEvent(this.dialog, null) == 1) {
                changed = saveAuditor(auditorDialog, auditor) != null;
            }
            auditorDialog.destroy();
        } else if (selected instanceof LabelledEntry) {
            try {
                changed = editImsEntry((LabelledEntry) selected, "", this) != null;
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                changed = false;
            }
        } else if (selected instanceof IntColumn) {
            changed = editSystem((IntColumn) selected) != null;
        } else if (selected instanceof RoleAttribute) {
            changed = editAttribute((RoleAttribute) selected) != null;
        } else if (selected instanceof BinaryResource) {
            BinaryResource unit = editOrganizationUnit((BinaryResource) selected);
            changed = unit != null;
            // editOrganizationUnit may return a different object, reloaded from the session; in
            // that case the list slot is replaced and that object is reselected.
            Object items = changed && unit != selected && entryList != null ? entryList.getVecData() : null;
            int index;
            if (items instanceof List && (index = ((List) items).indexOf(selected)) > -1) {
                ((List) items).set(index, unit);
                selected = unit;
            }
        } else if (selected instanceof IndexedRecord) {
            changed = editResourceType((IndexedRecord) selected) != null;
        } else if (selected instanceof ListItemNode) {
            changed = editUserGroup((ListItemNode) selected) != null;
        } else if (selected instanceof NumericEntry) {
            changed = editCurrency((NumericEntry) selected) != null;
        } else {
            // Unmatched entries are cast to LocalizedEntity, so the list must hold only
            // LocalizedEntity subclasses here.
            LocalizedEntity entry = (LocalizedEntity) selected;
            ComponentNode textDialog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
            textDialog.setKey("DtEntry01");
            ComponentNode colorField = null;
            if (entry instanceof Counter) {
                int color = ((Counter) entry).getCount();
                textDialog.setChildAttributeFlag("_SLT0", PropertyKey.addToParent, true);
                // A stored color of 0 leaves the color field empty.
                if ((colorField = textDialog.findByKey("DlColor02")) != null && color != 0) {
                    colorField.setValueObject(new Color(color));
                }
            }
            if (editTexts(textDialog, entry)) {
                int type = StringUtils.toInt(this.dialog.getAttributeByKey(ParamKey.tableId));
                if (colorField != null && entry instanceof Counter) {
                    Object color = colorField.getValue();
                    ((Counter) entry).setCount(color instanceof Color ? ((Color) color).getRGB() : 0);
                }
                Session2 session = application.getStrings();
                try {
                    session.replaceRecord(type, entry);
                    // Edits register with mode 0, while createEntry uses 2 and deleteEntry uses 1.
                    application.addEntry(-1, entry, 0);
                    // For type 4 the list order is kept and pushed into the dialog model; type 42
                    // keeps its order; every other type is resorted by collator.
                    if (type == 4) {
                        PathModel catalog;
                        if ((catalog = session.getDialogModel()) != null) {
                            catalog.setItems((List) entryList.getVecData());
                        }
                    } else if (type != 42) {
                        Collections.sort((List) entryList.getVecData(), new CollatorComparator(session.getVersion()));
                    }
                    changed = true;
                } catch (ServiceException e) {
                    XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                }
            }
            textDialog.destroy();
        }
        // A cancelled or failed edit leaves the selection and detail panel as they were.
        if (changed && selected != null) {
            entryList.setValueObject(new Object[]{selected});
            updating = true;
            entryList.isEditable();
            updating = false;
            updateView();
        }
        if (entryList != null) {
            entryList.hide();
        }
    }

    /**
     * Edits a profile's name and rights in the rights dialog; existing marks an already saved
     * profile, which is shown through a duplicate. On confirmation the table is read back into a
     * rights string, the user confirms when none of five key rights is set, and the profile is
     * saved under type 26. Returns the saved profile, or null on cancel, refusal or failure.
     */
    private ItemEntry editProfile(ItemEntry profile, boolean existing) {
        ComponentNode rightsDialog = XmlDialogs.loadFromPath("kern/process/resources/diaRights.xml");
        if (existing) {
            rightsDialog.setKey("DtProfi01");
        }
        rightsDialog.setAttributeByKey(ParamKey.object, existing ? profile.duplicate() : profile);
        TranslationSet locale = profile.shortTextBinaryData;
        ComponentNode nameTranslations = rightsDialog.findByKey("_R003");
        rightsDialog.setChildValue("DlProf02",
                (Object) SelectionUpdater.applySelection(nameTranslations, locale, profile.shortText, profile.language, application.getStrings()));
        // fillProfile builds the rows that the loop below reads back after the dialog closes.
        ComponentNode rightsTable = rightsDialog.findByKey("search");
        fillProfile(rightsTable, profile);
        ItemEntry result;
        if (rightsDialog.handleEvent(this.dialog, null) == 1) {
            result = profile;
            List rows = (List) rightsTable.getVecData();
            int rowCount = rows == null ? 0 : rows.size();
            // One character per rightKeys entry, so the stored string is always rightKeys.length
            // (23) characters long.
            int length = this.rightKeys.length;
            char[] rights = new char[length];
            for (int i = 0; i < length; i++) {
                String label = Resources.getString(this.rightKeys[i]);
                rights[i] = '0';
                // entry 7 is not read back as a right
                if (i != 7) {
                    for (int row = 0; row < rowCount; row++) {
                        List cells = (List) rows.get(row);
                        // A row matches by its label column (index 3). Column 2 ticked gives '2',
                        // otherwise column 1 ticked gives '1', otherwise '0'; a key with no
                        // matching row stays '0'.
                        if (label.equals(cells.get(3))) {
                            if (StringUtils.toBoolean(cells.get(2))) {
                                rights[i] = '2';
                                break;
                            }
                            if (StringUtils.toBoolean(cells.get(1))) {
                                rights[i] = '1';
                            }
                            break;
                        }
                    }
                }
            }
            // without any of these rights the user is asked to confirm
            boolean keyRightsMissing = true;
            int[] keyRights = {13, 0, 3, 2, 1};
            for (int i = 0; i < keyRights.length && keyRightsMissing; i++) {
                // The flag stays true only while every checked position, 13, 0, 3, 2 and 1, is
                // '0'. Example: rights[3] = '1' clears it at the third step, and the profile is
                // saved without the question.
                keyRightsMissing = !(rights.length >= keyRights[i] && rights[keyRights[i]] != '0');
            }
            // A result of 2 is the answer that goes ahead; any other answer discards the edit and
            // returns null.
            if (!keyRightsMissing || XmlDialogs.askYesNoCancel(this.dialog, "DtInfo00", Resources.getString("DlRight04"), false) == 2) {
                result.shortText = StringUtils.toStringOrEmpty((Object) SelectionUpdater.renameEntry(rightsDialog.findByKey("_R003"), locale,
                        StringUtils.toTrimmedString(rightsDialog.getChildValue("DlProf02"))));
                // fillProfile reads this string back one character per right, e.g. "2100…" gives
                // the levels 2, 1, 0, 0 for the first four keys.
                result.value = String.valueOf(rights);
                try {
                    result.id = StringUtils.toInt(application.getStrings().replaceRecord(26, result).firstValue());
                } catch (ServiceException e) {
                    XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        rightsDialog.destroy();
        return result;
    }

    /**
     * Deletes one entry after class-specific checks and a confirmation; on success it removes the
     * entry from the list, selects a neighbour, refreshes the view and notifies the session. The
     * entry's id comes from getKind(), and -1 is used for non-persistable entries.
     */
    private void deleteEntry(Object entry, String command) {
        int id = entry instanceof Persistable ? ((Persistable) entry).getKind() : -1;
        int type = StringUtils.toInt(this.dialog.getAttributeByKey(ParamKey.tableId));
        boolean deleted = false;
        Session2 session = application.getStrings();
        if (entry instanceof ItemEntry) {
            try {
                // A profile still in use is not deleted; its usages are listed instead in a
                // DlDelEr02 dialog.
                ChildList usages = session.getRecordRange(26, id, 22);
                int usageCount = usages == null ? 0 : usages.childCount();
                if (usageCount > 0) {
                    List lines = new Vector<>(usageCount);
                    for (int i = 0; i < usageCount; i++) {
                        TreeNodeDescriptor usage = (TreeNodeDescriptor) usages.children[i];
                        StringBuffer buffer = new StringBuffer().append(StringUtils.toStringOrEmpty(usage));
                        String client;
                        if (usage.prefix == null) {
                            client = "";
                        } else {
                            // Usages with a prefix get a suffix like ` (<Clien00 text>
                            // "<prefix>")`; usages without a prefix get none.
                            StringBuffer clientBuffer = new StringBuffer().append(" (").append(session.lookupText("Clien00")).append(" \"");
                            client = clientBuffer.append(usage.prefix).append("\")").toString();
                        }
                        lines.add(buffer.append(client).toString());
                    }
                    application.loadList(lines, "DlDelEr02", null, this.dialog, true);
                } else if (XmlDialogs.askYesNoCancel(this.dialog, command, Resources.getStringOrDefault("DlDelPr05", entry.toString()), false) == 2) {
                    try {
                        session.deleteRange(26, id);
                        deleted = true;
                    } catch (ServiceException e) {
                        XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                    }
                }
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        } else if (entry instanceof TableDefinition) {
            TableDefinition user = (TableDefinition) entry;
            String login = StringUtils.toStringOrEmpty((Object) user.title);
            // The user "admin" (any case) is never deleted.
            if ("admin".equals(login.toLowerCase(StringUtils.getLocale()))) {
                XmlDialogs.showError(this.dialog, "DtError00", Resources.getStringOrDefault("DlNoDel00", login));
            } else {
                try {
                    // Deletion goes ahead only when getLabelAt(22, id) returns null; otherwise the
                    // DlLogg00 error is shown.
                    if (session.getLabelAt(22, id) == null) {
                        // A user with columns that also has an indexOf(22, id, 46) count above 0
                        // must first pass a warning; the final prompt uses DlDelUs01 instead of
                        // DlDelUs00 when indexOf(22, id, -1) is above 0.
                        boolean referenced = user.getColumnCount() > 0 && session.indexOf(22, id, 46) > 0;
                        if ((!referenced || XmlDialogs.askYesNoCancel(this.dialog, "DtWarni00", Resources.getString("DlDelTa02"), false) == 2)
                                && XmlDialogs.askYesNoCancel(this.dialog, command,
                                Resources.getStringOrDefault(session.indexOf(22, id, -1) > 0 ? "DlDelUs01" : "DlDelUs00", login), false) == 2) {
                            session.deleteRange(22, id);
                            deleted = true;
                        }
                    } else {
                        XmlDialogs.showError(this.dialog, "DtError00", Resources.getString("DlLogg00"));
                    }
                } catch (ServiceException e) {
                    XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                }
            }
        } else if (entry instanceof GroupRecord) {
            GroupRecord language = (GroupRecord) entry;
            try {
                // The last remaining language cannot be deleted: fewer than two gives DlErrLa01.
                if (session.indexOf(12, 0, -1) < 2) {
                    XmlDialogs.showError(this.dialog, "DtError05", Resources.getString("DlErrLa01"));
                } else {
                    ServerRecord settings = (ServerRecord) session.getRecord(16, 0);
                    // The current default language, whose code is stored as the settings comment,
                    // is also protected.
                    if (language.title.equals(settings.comment)) {
                        XmlDialogs.showError(this.dialog, "DtError05", Resources.getString("DlErrLa02"));
                    } else if (XmlDialogs.askYesNoCancel(this.dialog, command, Resources.getStringOrDefault("DlLangu08", language.shortText), false) == 2) {
                        session.deleteRange(12, id);
                        deleted = true;
                    }
                }
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        } else if (entry instanceof ContactEntry) {
            ContactEntry auditor = (ContactEntry) entry;
            try {
                // required is set from the usage count only to choose the warning text; the
                // deleted auditor is then marked editable and registered with mode 1.
                auditor.required = session.indexOf(type, id, -1) > 0;
                if (XmlDialogs.askYesNoCancel(this.dialog, command, Resources.getStringOrDefault(auditor.required ? "DlDelEl01" : "DlDelEl00", entry.toString()),
                        false) == 2) {
                    try {
                        session.deleteRange(type, id);
                        auditor.editable = true;
                        application.addEntry(-1, auditor, 1);
                        deleted = true;
                    } catch (ServiceException e) {
                        XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                    }
                }
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        } else if (type != 4 && type != 42) {
            LocalizedEntity textEntry = (LocalizedEntity) entry;
            // Type 14 ids below 3 are protected; updateView disables Delete for the same ids.
            if (type == 14 && id < 3) {
                XmlDialogs.showError(this.dialog, "DtError05", Resources.getString("DlDelSy00"));
            } else {
                try {
                    textEntry.used = session.indexOf(type, id, -1) > 0;
                    if (XmlDialogs.askYesNoCancel(this.dialog, command,
                            Resources.getStringOrDefault(textEntry.used ? "DlDelEl01" : "DlDelEl00", textEntry.toString()), false) == 2) {
                        try {
                            session.deleteRange(type, id);
                            textEntry.deleted = true;
                            application.addEntry(-1, textEntry, 1);
                            deleted = true;
                        } catch (ServiceException e) {
                            XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                        }
                    }
                } catch (ServiceException e) {
                    XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                }
            }
        }
        if (deleted) {
            List items = (List) entryList.getVecData();
            int index = items.indexOf(entry);
            items.remove(entry);
            if (!items.isEmpty()) {
                // Selects the entry that moved into the removed slot, or the new last one.
                // Example: in [A, B, C] deleting C at index 2 leaves size 2, so B (index 1) is
                // chosen; deleting A selects B at index 0. An emptied list gets no selection.
                Object next = index < items.size() ? items.get(index) : items.get(index - 1);
                entryList.setValueObject(new Object[]{next});
            }
            PathModel catalog = type == 12 ? session.getDialogModel() : null;
            if (catalog != null) {
                catalog.setSegments(items);
            }
            updateView();
            // The same two setValues calls as after New, so the session's copies for this type are
            // refreshed after a deletion too.
            session.setValues(type, null, false);
            session.setValues(type, null, true);
        }
        if (entryList != null) {
            entryList.hide();
        }
    }

    /**
     * Recomputes which buttons are active and refills the detail panel for the current selection
     * and table type. Copy follows whether anything is selected, while Change and Delete can be
     * switched off by type rules such as the protected administrator profile, admin user, own
     * account, or low system ids.
     */
    private void updateView() {
        if (dialog != null) {
            int type = StringUtils.toInt(dialog.getAttributeByKey(ParamKey.tableId));
            Object selected = getSelected();
            boolean hasSelection = selected != null;
            boolean canEdit = hasSelection;
            boolean canDelete = hasSelection;
            if (type == 26) {
                if (hasSelection && "administrator".equals(selected.toString().toLowerCase(StringUtils.getLocale()))) {
                    canEdit = false;
                    canDelete = false;
                }
                ComponentNode rightsTable;
                if ((rightsTable = dialog.findByKey("_L101")) != null) {
                    // The rights table shows the selected profile, or all rights at level 0 when
                    // nothing is selected.
                    fillProfile(rightsTable, (ItemEntry) selected);
                    rightsTable.isEditable();
                }
            } else if (type == 22) {
                // The password button is active with a selection, or in a single-user dialog that
                // carries a TableDefinition object.
                dialog.setChildActive("DlCon13", hasSelection || dialog.getAttributeByKey(ParamKey.object) instanceof TableDefinition);
                TableDefinition user = (TableDefinition) selected;
                if (hasSelection) {
                    if ("admin".equals(user.title.toLowerCase(StringUtils.getLocale()))) {
                        canEdit = false;
                        canDelete = false;
                    }
                    String currentUser = this.application.getStrings().getUserName();
                    // The logged-in user may edit but not delete their own account.
                    if (currentUser.equals(user.title)) {
                        canDelete = false;
                    }
                    // When bit 2 of status code 9 is clear, the password button stays active only
                    // for the user's own account. Example: code 3 gives 3 & 2 = 2, so it stays
                    // active; code 1 gives 0, so it is turned off for other users.
                    if ((this.application.getStrings().getStatusCode(9) & 2) == 0) {
                        String userName = this.application.getStrings().getUserName();
                        if (!userName.equals(user.title)) {
                            dialog.setChildActive("DlCon13", false);
                        }
                    }
                }
                ComponentNode userView;
                if ((userView = dialog.findByKey("_L005")) != null) {
                    fillUser(userView, user, false);
                    userView.allValid();
                }
            } else if (type == 40) {
                ComponentNode categoryView;
                if ((categoryView = dialog.findByKey("_L011")) != null) {
                    fillAuditCategory(categoryView, (OptionFlags) selected, false);
                    categoryView.allValid();
                }
            } else if (type == 44) {
                ComponentNode auditorView;
                if ((auditorView = dialog.findByKey("_L012")) != null) {
                    fillAuditor(auditorView, (ContactEntry) selected, false);
                    auditorView.allValid();
                }
            } else if (selected instanceof LocalizedEntity) {
                LocalizedEntity entry = (LocalizedEntity) selected;
                ComponentNode detailView = dialog.findByKey("_L003");
                // Breaking out for protected system entries skips only the type-specific checks;
                // the shared text fields below are still filled.
                detailChecks: {
                    if (type == 14) {
                        if (entry.id < 3) {
                            canDelete = false;
                            break detailChecks;
                        }
                    }
                    if (type == 12) {
                        Object items = entryList == null ? null : entryList.getVecData();
                        // For languages, Delete also needs a non-empty list.
                        canDelete &= items instanceof List && !((List) items).isEmpty();
                        ComponentNode defaultButton;
                        if ((defaultButton = dialog.findByKey("DbDefau00")) != null) {
                            // The default-language button is enabled only when the selected
                            // language is not already the default.
                            defaultButton.updateEnabled(entry instanceof GroupRecord
                                    && !StringUtils.isSameOrEmpty(this.application.getStrings().getSelection().comment, ((GroupRecord) entry).title));
                        }
                    } else if (type == 77) {
                        // User groups use their own detail panel _L015 instead of _L003.
                        detailView = dialog.findByKey("_L015");
                        ComponentNode membersTable = detailView.findByKey("_UG001");
                        if (membersTable != null && entry instanceof ListItemNode) {
                            ListItemNode group = (ListItemNode) entry;
                            List members = new Vector<>();
                            for (int i = 0; i < group.getChildCount(); i++) {
                                members.add(group.getChild(i));
                            }
                            membersTable.setValueOrArray(members);
                            membersTable.isEditable();
                            // With a null list, selectById searches the combo's own data for the
                            // group's stored ids and refreshes the field.
                            selectById(detailView.findByKey("DlManua00"), null, group.rowIndex);
                            selectById(detailView.findByKey("DlPrMap01"), null, group.columnIndex);
                            selectById(detailView.findByKey("_UG006"), null, group.level);
                        }
                    } else {
                        ComponentNode colorField;
                        // The color field is filled only when it exists and carries the
                        // addToParent flag; a count of 0 clears it.
                        if ((colorField = detailView.findByKey("DlColor02")) != null && StringUtils.toBoolean(colorField.getAttribute(PropertyKey.addToParent))) {
                            int color = entry instanceof Counter ? ((Counter) entry).getCount() : 0;
                            colorField.setValueObject(color == 0 ? null : new Color(color));
                            colorField.isEditable();
                        }
                    }
                }
                ComponentNode shortField;
                if ((shortField = detailView.findByKey("DlShort00")) != null) {
                    shortField.setStringValue(entry.shortText);
                    shortField.isEditable();
                }
                ComponentNode longField;
                if ((longField = detailView.findByKey("DlLongT00")) != null) {
                    longField.setStringValue(entry.longText);
                    longField.isEditable();
                }
                ComponentNode referenceField;
                // The reference field shows a type-specific value only when it exists and carries
                // the addToParent flag.
                if ((referenceField = detailView.findByKey("DlIMS00")) != null && StringUtils.toBoolean(referenceField.getAttribute(PropertyKey.addToParent))) {
                    if (entry instanceof LabelledEntry) {
                        referenceField.setStringValue(((LabelledEntry) entry).label);
                    } else if (entry instanceof IntColumn) {
                        String key;
                        // columnIndex 1 to 4 map to KrSyste01 to KrSyste04, and any other value, 0
                        // included, shows KrSyste00.
                        switch (((IntColumn) entry).columnIndex) {
                            case 1:
                                key = "KrSyste01";
                                break;
                            case 2:
                                key = "KrSyste02";
                                break;
                            case 3:
                                key = "KrSyste03";
                                break;
                            case 4:
                                key = "KrSyste04";
                                break;
                            default:
                                key = "KrSyste00";
                                break;
                        }
                        referenceField.setStringValue(Resources.getString(key));
                    } else if (entry instanceof RoleAttribute) {
                        int referenceIndex = ((RoleAttribute) entry).index;
                        // Index 0 shows an empty text; otherwise the text at index + 14 is shown,
                        // e.g. 1 reads position 15, matching the choices built in editAttribute.
                        referenceField.setStringValue(referenceIndex == 0 ? ""
                                : this.application.getStrings().getSelection().context.getText2(referenceIndex + 14));
                    } else if (entry instanceof IndexedRecord) {
                        referenceField.setStringValue(findReferenceName(((IndexedRecord) entry).index));
                    }
                    referenceField.isEditable();
                }
                ComponentNode defaultBox;
                if ((defaultBox = detailView.findByKey("DlLangu11")) != null && StringUtils.toBoolean(defaultBox.getAttribute(PropertyKey.addToParent))) {
                    defaultBox.setBooleanValue(entry instanceof GroupRecord
                            && StringUtils.isSameOrEmpty(this.application.getStrings().getSelection().comment, ((GroupRecord) entry).title));
                    defaultBox.isEditable();
                }
                ComponentNode rateField;
                if ((rateField = detailView.findByKey("DlExcha00")) != null && StringUtils.toBoolean(rateField.getAttribute(PropertyKey.addToParent))) {
                    NumericEntry currency = entry instanceof NumericEntry ? (NumericEntry) entry : null;
                    String rate;
                    if (currency != null) {
                        // A weight above zero shows as "<formatted weight> <base currency name>";
                        // zero or a negative weight shows an empty field.
                        if (!(currency.weight <= 0.0)) {
                            StringBuffer buffer = new StringBuffer().append(StringUtils.formatNumber(currency.weight)).append(' ');
                            rate = buffer.append(currency.exchangeName).toString();
                        } else {
                            rate = "";
                        }
                    } else {
                        rate = "";
                    }
                    rateField.setStringValue(rate);
                    rateField.isEditable();
                }
                ComponentNode logoField;
                if ((logoField = detailView.findByKey("_L018")) != null && selected instanceof BinaryResource) {
                    byte[] logo = ((BinaryResource) selected).getData();
                    // A missing logo is passed as an empty array rather than null.
                    logoField.setValueObject(logo == null ? new byte[0] : logo);
                    logoField.isEditable();
                }
            }
            // Set last for every type, so the flags computed above decide the button states.
            dialog.setChildActive("MpCopy00", hasSelection);
            dialog.setChildActive("DbChang01", canEdit);
            dialog.setChildActive("M1Dele00", canDelete);
        }
    }

    /**
     * Writes an auditor's fields into a view, or clears them for null, and disables the whole view
     * when it is not editable.
     */
    private static void fillAuditor(ComponentNode view, ContactEntry auditor, boolean editable) {
        String firstName = auditor == null ? null : auditor.name;
        view.setChildValue("DlVName00", (Object) firstName);
        String lastName = auditor == null ? null : auditor.title;
        view.setChildValue("DlNName00", (Object) lastName);
        String organization = auditor == null ? null : auditor.organization;
        view.setChildValue("DlOrga00", (Object) organization);
        boolean external = auditor != null && auditor.active;
        view.setChildValue("DlExter01", external);
        String auditorType = auditor == null ? null : auditor.note;
        view.setChildValue("DlType07", (Object) auditorType);
        if (!editable) {
            view.setActiveRecursive(false);
        }
    }

    /**
     * Writes a category's texts, color and flags into a view and makes it either editable, with
     * the risk labels taken from the host dialog, or read-only. A null category leaves the fields
     * as they are.
     */
    private void fillAuditCategory(ComponentNode view, OptionFlags category, boolean editable) {
        if (view != null) {
            if (category != null) {
                view.setChildValue("DlAudCa00", (Object) category.shortText);
                view.setChildValue("KtTitle15", (Object) category.longText);
                // A count of 0 means no color, so the color field is not touched.
                if (category.getCount() != 0) {
                    view.setChildValue("DlColor02", new Color(category.getCount()));
                }
                for (int i = 0; i < OptionFlags.keyCount(); i++) {
                    try {
                        view.setChildValue(OptionFlags.getKey(i), category.getFlag(i));
                    } catch (NoSuchFieldException e) {
                        // A flag that getFlag cannot resolve is logged and skipped; the remaining
                        // flags are still filled.
                        Logger2.getInstance().logThrowable(e, 4);
                    }
                }
            }
            if (editable) {
                ComponentNode labels;
                // Copies the five _AC10 to _AC14 labels that the constructor renamed in the host
                // dialog's _AC27 panel into the editor view, so both show the same risk names.
                if ((labels = dialog.findByKey("_AC27")) != null) {
                    for (int i = 0; i < 5; i++) {
                        view.setChildAttribute(new StringBuffer().append("_AC1").append(i).toString(), PropertyKey.displayName,
                                labels.findByKey(new StringBuffer().append("_AC1").append(i).toString()).getAttribute(PropertyKey.displayName));
                    }
                }
                return;
            }
            view.setActiveRecursive(false);
        }
    }

    /**
     * Builds one row per rights key: three level checkboxes (level '0', '1', '2'), the localized
     * label, and a fifth column that is true only for key 7. Characters missing from the rights
     * string count as '0'. Example: rights "21" gives row 0 [F, F, T, label, F], row 1 [F, T, F,
     * label, F], and rows 2 to 22 [T, F, F, label, F, or T for row 7].
     */
    private void fillProfile(ComponentNode table, ItemEntry profile) {
        if (table != null) {
            String rights = profile == null ? "" : StringUtils.toStringOrEmpty((Object) profile.value);
            List rows = new Vector<>();
            List labels = new ArrayList<>();
            for (int i = 0; i < rightKeys.length; i++) {
                String label = Resources.getString(rightKeys[i]);
                List row = new Vector<>();
                char level = rights != null && rights.length() > i ? rights.charAt(i) : '0';
                row.add(level == '0' ? Boolean.TRUE : Boolean.FALSE);
                row.add(level == '1' ? Boolean.TRUE : Boolean.FALSE);
                row.add(level == '2' ? Boolean.TRUE : Boolean.FALSE);
                row.add(label);
                row.add(i == 7 ? Boolean.TRUE : Boolean.FALSE);
                rows.add(row);
                labels.add(label);
            }
            table.setValueOrArray(rows);
            // Column 3 gets the label list as its column values; the setting for column 4 is built
            // with code 5 and TRUE.
            table.setAttributeByKey(TableKey.COLUMN_VALUES, new List[]{null, null, null, labels});
            table.setAttributeByKey(TableKey.COLUMN_SETTINGS,
                    new ColumnSetting[]{null, null, null, null, new ColumnSetting((byte) 5, Boolean.TRUE, true)});
            table.setAttributeByKey(TableKey.COLUMN_SETTINGS, table.getAttributeByKey(TableKey.COLUMN_SETTINGS));
        }
    }

    /**
     * Copies a user into the view: login, profile and language selection, personal fields, state
     * and the skill, access and group tables. A null user only sets the state to 0, and a
     * non-editable view ends read-only. The view must contain the M2UserP00 and M2Langu00 fields.
     */
    private void fillUser(ComponentNode view, TableDefinition user, boolean editable) {
        if (view != null) {
            if (user != null) {
                view.setChildValue("DlCon04", (Object) user.title.trim());
            }
            ComponentNode profileField = view.findByKey("M2UserP00");
            List profiles = (List) profileField.getVecData();
            ComponentNode languageField = view.findByKey("M2Langu00");
            List languages = (List) languageField.getVecData();
            int state;
            if (user == null) {
                state = 0;
            } else {
                int profileCount = profiles == null ? 0 : profiles.size();
                if (profileCount > 0) {
                    int selectedIndex = 0;
                    // The profile is found by matching the user's alignment to a profile id; with
                    // no match the first profile is selected.
                    int profileId = user.alignment;
                    for (int i = 0; i < profileCount; i++) {
                        if (profileId == ((ItemEntry) profiles.get(i)).id) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    profileField.setValueObject(profiles.get(selectedIndex));
                }
                view.setChildValue("DlAnred00", (Object) user.caption);
                view.setChildValue("DlVName00", (Object) user.description);
                view.setChildValue("DlNName00", (Object) user.format);
                view.setChildValue("DlMail00", (Object) user.header);
                view.setChildValue("DlTele00", (Object) user.pattern);
                int languageCount = languages == null ? 0 : languages.size();
                if (languageCount > 0) {
                    int selectedIndex = 0;
                    // The language is found by matching the user's tooltip to a language title;
                    // with no match the first language is selected.
                    String language = StringUtils.toStringOrEmpty((Object) user.tooltip);
                    for (int i = 0; i < languageCount; i++) {
                        if (language.equals(((GroupRecord) languages.get(i)).title)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    languageField.setValueObject(languages.get(selectedIndex));
                }
                state = user.enabled ? 1 : 0;
                List skillRows = new Vector<>();
                for (int i = 0; i < user.getItemCount(); i++) {
                    NodeItem skill = user.getItem(i);
                    int level;
                    // Skill level 1 for locked items, 2 for hidden ones, otherwise 0; locked wins
                    // when both are set.
                    if (skill.locked) {
                        level = 1;
                    } else {
                        level = skill.hidden ? 2 : 0;
                    }
                    skillRows.add(ParticipantListController.buildRow(skill, this.dialog, level));
                }
                view.findByKey("_UC020").setValueOrArray(skillRows);
                List accessRows = new Vector<>();
                for (int i = 0; i < user.getColumnCount(); i++) {
                    accessRows.add(UserSkillController.buildRowList(user.getColumn(i), false));
                }
                view.findByKey("_UC030").setValueOrArray(accessRows);
                List groups = new Vector<>();
                for (int i = 0; i < user.getLinkCount(); i++) {
                    groups.add(user.getLink(i));
                }
                view.findByKey("_UG001").setValueOrArray(groups);
            }
            // The state combo gets the boxed value 1 for an enabled user and 0 otherwise, which
            // saveUser turns back into the enabled flag.
            view.setChildValue("DlState00", ExceptionFactory.getInstance().box(state));
            if (!editable) {
                makeReadOnly(view);
            }
        }
    }

    /**
     * Returns the display text of the first entry in the dialog's resourceCategory set whose kind
     * equals id, or null when there is no set or no match.
     */
    private String findReferenceName(int id) {
        String name = null;
        Object references = dialog == null ? null : dialog.getAttributeByKey(ParamKey.resourceCategory);
        ChildList referenceSet = references instanceof ChildList ? (ChildList) references : null;
        int count = referenceSet == null ? 0 : referenceSet.childCount();
        for (int i = 0; i < count; i++) {
            Persistable reference = referenceSet.children[i];
            if (reference.getKind() == id) {
                name = reference.toString();
                break;
            }
        }
        return name;
    }

    /**
     * Returns the first element when the list's value is a non-empty List; without a list it
     * returns null.
     */
    private Object getSelected() {
        Object selected = null;
        if (entryList != null && (selected = entryList.getValue()) instanceof List && !((List) selected).isEmpty()) {
            selected = ((List) selected).get(0);
        }
        return selected;
    }

    /**
     * Opens the selection as the Change button would, unless shift is held, the button is missing,
     * or entryList is no longer the dialog's _L002. With no action command, editSelected runs
     * directly; otherwise an ACTION_PERFORMED event goes to the listener resolved for the button.
     * Returns true whenever it acted.
     */
    private boolean openSelected(boolean shiftDown) {
        boolean handled = false;
        ComponentNode editButton;
        if ((dialog == null ? null : dialog.findByKey("_L002")) == entryList && (editButton = shiftDown ? null : dialog.findByKey("DbChang01")) != null) {
            if (editButton.getAttribute(PropertyKey.actionCommand) == null) {
                editSelected();
            } else {
                Object listener;
                if ((listener = dialog.resolveShared(editButton)) instanceof ActionListener) {
                    ((ActionListener) listener).actionPerformed(new ActionEvent(editButton.getComponent2(), 1001, editButton.getCommand()));
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Copies the auditor fields from the view into a new or the given ContactEntry and saves it
     * under type 44, storing the returned id in number. Returns null on failure or when the view
     * is null.
     */
    private ContactEntry saveAuditor(ComponentNode view, ContactEntry auditor) {
        ContactEntry result = null;
        if (view != null) {
            if (auditor == null) {
                result = new ContactEntry(-1, null, null, null, false, false, false, null, null);
            } else {
                result = auditor;
            }
            result.setName(StringUtils.toTrimmedString(view.getChildValue("DlVName00")));
            result.title = StringUtils.toTrimmedString(view.getChildValue("DlNName00"));
            // The display text is rebuilt once after the last name and again after the
            // organization, so it reflects both.
            result.displayText = result.buildDisplayText();
            result.organization = StringUtils.toTrimmedString(view.getChildValue("DlOrga00"));
            result.displayText = result.buildDisplayText();
            result.active = StringUtils.toBoolean(view.getChildValue("DlExter01"));
            result.note = StringUtils.toTrimmedString(view.getChildValue("DlType07"));
            try {
                result.number = StringUtils.toInt(this.application.getStrings().replaceRecord(44, result).firstValue());
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                result = null;
            }
        }
        return result;
    }

    /**
     * Copies the user dialog into a new or the given TableDefinition and saves it under type 22. A
     * new user takes the login from DlCon04 and gets a password hash; an existing one keeps its
     * stored hash. Returns null on a failed save.
     */
    private TableDefinition saveUser(ComponentNode view, TableDefinition user) {
        TableDefinition result = null;
        if (view != null) {
            TableDefinition target = user == null
                    ? new TableDefinition(-1, StringUtils.toTrimmedString(view.getChildValue("DlCon04")), false, null, null, null, null, null, null, null, -1, true)
                    : user;
            result = target;
            target.enabled = StringUtils.toInt(view.getChildValue("DlState00")) == 1;
            result.caption = StringUtils.toTrimmedString(view.getChildValue("DlAnred00"));
            result.description = StringUtils.toTrimmedString(view.getChildValue("DlVName00"));
            result.format = StringUtils.toTrimmedString(view.getChildValue("DlNName00"));
            result.pattern = StringUtils.toStringOrEmpty(view.getChildValue("DlTele00"));
            result.header = StringUtils.toStringOrEmpty(view.getChildValue("DlMail00"));
            // Both combos must hold a selection, since their values are cast and read directly.
            result.tooltip = ((GroupRecord) view.getChildValue("M2Langu00")).title;
            result.alignment = ((ItemEntry) view.getChildValue("M2UserP00")).id;
            List skillRows = (List) view.findByKey("_UC020").getVecData();
            int skillCount = skillRows == null ? 0 : skillRows.size();
            // Each table's count sets the array size before the copy loop, and each row's element
            // 0 holds the stored object.
            result.setItemCount(skillCount);
            for (int i = 0; i < skillCount; i++) {
                result.items[i] = (NodeItem) ((List) skillRows.get(i)).get(0);
            }
            List accessRows = (List) view.findByKey("_UC030").getVecData();
            int accessCount = accessRows == null ? 0 : accessRows.size();
            result.setColumnCount(accessCount);
            for (int i = 0; i < accessCount; i++) {
                result.columns[i] = (ColumnSpec) ((List) accessRows.get(i)).get(0);
            }
            List groups = (List) view.findByKey("_UG001").getVecData();
            int groupCount = groups == null ? 0 : groups.size();
            result.setLinkCount(groupCount);
            for (int i = 0; i < groupCount; i++) {
                result.links[i] = (UserOrGroupKey) groups.get(i);
            }
            if (user == null) {
                try {
                    StringBuffer buffer = new StringBuffer();
                    // The hash is SHA-1 hex of login plus password, the same scheme as the
                    // password-change command.
                    result.footer = Sha1Hex.sha1Hex(
                            buffer.append(result.title).append(StringUtils.toStringOrEmpty(view.getChildValue("DlCon11"))).toString().getBytes());
                } catch (NoSuchAlgorithmException e) {
                    Logger2.getInstance().logThrowable(e, 4);
                    XmlDialogs.showError(this.dialog, "DtError00", e.getMessage());
                }
            }
            try {
                int savedId;
                // kind is updated only when the save returns a non-negative id; readOnly is
                // cleared once the save succeeds.
                if ((savedId = StringUtils.toInt(this.application.getStrings().replaceRecord(22, result).firstValue())) > -1) {
                    result.kind = savedId;
                }
                result.readOnly = false;
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                result = null;
            }
        }
        return result;
    }

    /**
     * Loads an entry's short and long texts with their translations into a dialog, shows it, and
     * writes the texts back only on confirmation. Returns whether it was confirmed; a null dialog
     * returns false without showing anything.
     */
    private boolean editTexts(ComponentNode textDialog, LocalizedEntity entry) {
        boolean confirmed = false;
        if (textDialog != null) {
            ComponentNode shortField = textDialog.findByKey("DlShort00");
            ComponentNode shortTranslations = textDialog.findByKey("_SLT4");
            ComponentNode longField = textDialog.findByKey("DlLongT00");
            ComponentNode longTranslations = textDialog.findByKey("_SLT8");
            if (shortField != null) {
                shortField.setStringValue(SelectionUpdater.applySelection(shortTranslations, entry.shortTextBinaryData, entry.shortText, entry.language,
                        application.getStrings()));
            }
            if (longField != null) {
                longField.setStringValue(SelectionUpdater.applySelection(longTranslations, entry.longTextBinaryData, entry.longText, entry.language,
                        application.getStrings()));
            }
            confirmed = textDialog.handleEvent(dialog, null) == 1;
            if (confirmed) {
                if (shortField != null) {
                    // The short text is stored untrimmed, while the long text below is trimmed.
                    entry.shortText = SelectionUpdater.renameEntry(shortTranslations, entry.shortTextBinaryData, StringUtils.toStringOrEmpty(shortField.getValue()));
                }
                if (longField != null) {
                    entry.longText = SelectionUpdater.renameEntry(longTranslations, entry.longTextBinaryData, StringUtils.toTrimmedString(longField.getValue()));
                }
            }
        }
        return confirmed;
    }

    /**
     * Shows the extended text dialog with an extra labelled choice field, and returns the chosen
     * value only when confirmed, otherwise null. The entry's texts are edited in place through
     * editTexts.
     */
    private Object chooseWithTexts(LocalizedEntity entry, String title, String label, Object[] choices, Object selected) {
        ComponentNode choiceDialog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongTextExt.xml");
        choiceDialog.setKey(title);
        ComponentNode choiceField;
        if ((choiceField = choiceDialog.findByKey("DlIMS00")) != null) {
            choiceField.setAttribute(PropertyKey.label, label);
            choiceField.setValues(choices);
            choiceField.setValueObject(selected);
        }
        Object chosen = null;
        if (editTexts(choiceDialog, entry)) {
            chosen = choiceField == null ? null : choiceField.getValue();
        }
        choiceDialog.destroy();
        return chosen;
    }

    /**
     * Edits or creates an organization unit's texts and logo and saves it under type 74. Returns
     * the saved unit, which can be a different object reloaded from the session, or null on cancel
     * or failure.
     */
    private BinaryResource editOrganizationUnit(BinaryResource unit) {
        BinaryResource result = unit;
        ComponentNode unitDialog = XmlDialogs.loadFromPath("kern/process/resources/diaOrganizationUnit.xml");
        ComponentNode logoField = unitDialog.findByKey("_CD004");
        if (unit == null) {
            result = new BinaryResource(-1, application.getStrings().getVersion(), null, null, false, false, 0);
            TranslationSet locale;
            if ((locale = application.getStrings().getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        } else if (logoField != null) {
            logoField.setValueObject(unit.getData());
        }
        if (editTexts(unitDialog, result)) {
            if (logoField != null) {
                Object logo = logoField.getValue();
                // Any logo value that is not a byte array is stored as null.
                result.setData(logo instanceof byte[] ? (byte[]) logo : null);
            }
            try {
                result.id = StringUtils.toInt(application.getStrings().replaceRecord(74, result).firstValue());
                // The unit is reloaded when kind and height disagree, i.e. kind 0 with a positive
                // height or a positive kind with height 0; an existing unit then notifies the grid
                // view with mode 2.
                if ((result.kind == 0 && result.getHeight() > 0) || (result.kind > 0 && result.getHeight() == 0)) {
                    Session2 session = application.getStrings();
                    result = (BinaryResource) session.getRecord(74, result.id);
                    if (unit != null) {
                        application.getSession().gridView.onNodeChanged(result, 2);
                    }
                }
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                result = null;
            }
        } else {
            result = null;
        }
        unitDialog.destroy();
        return result;
    }

    /**
     * Edits or creates a system entry with a two-item type choice and saves it under type 14. The
     * save runs only when the returned choice is an Integer; otherwise null is returned.
     */
    private IntColumn editSystem(IntColumn entry) {
        IntColumn result = entry;
        Session2 session = application.getStrings();
        if (result == null) {
            result = new IntColumn(-1, session.getVersion(), "", null, false, false, 0);
            TranslationSet locale;
            if ((locale = session.getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        Object[] choices = {Resources.getString("KrSyste00"), Resources.getString("KrSyste01")};
        ExceptionFactory pool = ExceptionFactory.getInstance();
        Object chosen;
        if ((chosen = chooseWithTexts(result, "M2Syste02", "DlType00", choices, pool.box(result.columnIndex))) instanceof Integer) {
            try {
                result.columnIndex = (Integer) chosen;
                result.id = StringUtils.toInt(session.replaceRecord(14, result).firstValue());
                return result;
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        }
        return null;
    }

    /**
     * Edits or creates an attribute with a choice among active reference names and saves it under
     * type 91. Returns the saved entry, or null on cancel or failure.
     */
    private RoleAttribute editAttribute(RoleAttribute entry) {
        RoleAttribute result = entry;
        Session2 session = application.getStrings();
        if (result == null) {
            result = new RoleAttribute(-1, session.getVersion(), "", null, false, false, 0);
            TranslationSet locale;
            if ((locale = session.getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        ReportSettings names = session.getSelection().context;
        // The array holds the empty choice plus one slot per active role. Example: with 15 and 17
        // active the choices are ("", "0"), (text 15, "1") and (text 17, "3").
        NamedKey[] choices = new NamedKey[names.countActiveRoles() + 1];
        choices[0] = new NamedKey("", "0");
        // reference names are kept at the indexes 15 to 19
        int referenceIndex = result.index + 14;
        // Index 0, i.e. position 14, preselects the empty choice; index 3 preselects position 17
        // when it is active, otherwise nothing is preselected.
        NamedKey selected = referenceIndex < 15 ? choices[0] : null;
        int next = 1;
        for (int i = 15; i < 20; i++) {
            if (names.isActive2(i)) {
                choices[next++] = new NamedKey(names.getText2(i), String.valueOf(i - 14));
                if (referenceIndex == i) {
                    selected = choices[next - 1];
                }
            }
        }
        Object chosen;
        if ((chosen = chooseWithTexts(result, entry == null ? "DtAttri00" : "DtAttri01", "DlRefer00", choices, selected)) instanceof NamedKey) {
            try {
                // The chosen key, the position minus 14, becomes the attribute's index again.
                result.index = StringUtils.toInt((Object) ((NamedKey) chosen).getKey());
                result.id = StringUtils.toInt(session.replaceRecord(91, result).firstValue());
                return result;
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        }
        return null;
    }

    /**
     * Edits or creates a resource type with a choice among the dialog's resource classes,
     * preselecting the class whose id equals the type's index. The chosen class id is stored
     * before saving under type 9; cancel or failure returns null.
     */
    private IndexedRecord editResourceType(IndexedRecord resourceType) {
        ChildList classes = (ChildList) this.dialog.getAttributeByKey(ParamKey.resourceCategory);
        Persistable selected = null;
        if (resourceType != null) {
            int count = classes == null ? 0 : classes.childCount();
            for (int i = 0; i < count; i++) {
                CaptionItem resourceClass = (CaptionItem) classes.children[i];
                if (resourceClass.id == resourceType.index) {
                    selected = classes.children[i];
                    break;
                }
            }
        }
        IndexedRecord result = resourceType;
        if (resourceType == null) {
            result = new IndexedRecord(-1, application.getStrings().getVersion(), null, null, false, false, -1);
            TranslationSet locale;
            if ((locale = application.getStrings().getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        Object chosen;
        if ((chosen = chooseWithTexts(result, resourceType == null ? "DtResTy00" : "DtResTy01", "DlClass00",
                classes == null ? null : classes.getChildren(), selected)) instanceof CaptionItem) {
            result.index = ((CaptionItem) chosen).id;
            try {
                result.id = StringUtils.toInt(application.getStrings().replaceRecord(9, result).firstValue());
                return result;
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
            }
        }
        return null;
    }

    /**
     * Edits or creates a user group: manual, process map and profile combos filled from the host
     * dialog's same-keyed fields, a members table, and texts. The group is saved under type 77 and
     * returned, or null on cancel or failure.
     */
    private ListItemNode editUserGroup(ListItemNode group) {
        ListItemNode result = group;
        if (group == null) {
            result = new ListItemNode(-1, application.getStrings().getVersion(), null, null, false, false, -1, null, -1, null, -1, null);
            TranslationSet locale;
            if ((locale = application.getStrings().getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        ComponentNode groupDialog = XmlDialogs.loadFromPath("kern/process/resources/diaUserGroup.xml");
        if (group != null) {
            groupDialog.setKey("DtUserG01");
        }
        ComponentNode manualField = groupDialog.findByKey("DlManua00");
        // A new group passes id -1, so selectById selects each combo's first item.
        selectById(manualField, (List) this.dialog.findByKey("DlManua00").getVecData(), group == null ? -1 : group.rowIndex);
        ComponentNode processMapField = groupDialog.findByKey("DlPrMap01");
        selectById(processMapField, (List) this.dialog.findByKey("DlPrMap01").getVecData(), group == null ? -1 : group.columnIndex);
        ComponentNode profileField = groupDialog.findByKey("_UG006");
        selectById(profileField, (List) this.dialog.findByKey("_UG006").getVecData(), group == null ? -1 : group.level);
        ComponentNode membersTable;
        if ((membersTable = groupDialog.findByKey("_UG001")) != null) {
            List members = new Vector<>();
            for (int i = 0; i < result.getChildCount(); i++) {
                members.add(result.getChild(i));
            }
            membersTable.setValueOrArray(members);
            // The members table is marked with table id 22, the type users are saved under.
            membersTable.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(22));
            groupDialog.setChildAttributeFlag("_UG002", PropertyKey.addToParent, true);
        }
        if (editTexts(groupDialog, result)) {
            Object manual;
            // Each id is updated only when the combo holds the expected type; otherwise the stored
            // id is kept.
            if ((manual = manualField == null ? null : manualField.getValue()) instanceof NamedLayout) {
                result.rowIndex = ((NamedLayout) manual).id;
            }
            Object processMap;
            if ((processMap = processMapField == null ? null : processMapField.getValue()) instanceof GridSection) {
                result.columnIndex = ((GridSection) processMap).id;
            }
            Object profile;
            if ((profile = profileField == null ? null : profileField.getValue()) instanceof ItemEntry) {
                result.level = ((ItemEntry) profile).id;
            }
            Object memberItems;
            if ((memberItems = membersTable == null ? null : membersTable.getVecData()) instanceof List) {
                List memberList = (List) memberItems;
                int size = memberList.size();
                result.setChildren(size);
                for (int i = 0; i < size; i++) {
                    result.children[i] = (UserOrGroupKey) memberList.get(i);
                }
            }
            try {
                result.id = StringUtils.toInt(application.getStrings().replaceRecord(77, result).firstValue());
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                result = null;
            }
        } else {
            result = null;
        }
        groupDialog.destroy();
        return result;
    }

    /**
     * Edits or creates a currency with an exchange rate and a base currency, and saves it under
     * type 70. The base choices are every list entry except the currency itself, with the entry
     * whose kind equals the currency's rank preselected.
     */
    private NumericEntry editCurrency(NumericEntry currency) {
        List items = (List) entryList.getVecData();
        int count = items == null ? 0 : items.size();
        List baseCurrencies = new Vector<>(count);
        Object selectedBase = null;
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            if (currency != null) {
                // Skipping the currency's own row keeps it from becoming its own base.
                if (((Persistable) item).getKind() == currency.id) {
                    continue;
                }
            }
            baseCurrencies.add(item);
            if (currency != null) {
                if (currency.rank == ((Persistable) item).getKind()) {
                    selectedBase = item;
                }
            }
        }
        NumericEntry result = currency;
        if (currency == null) {
            result = new NumericEntry(-1, application.getStrings().getVersion(), null, null, false, false, 0.0, -1);
            TranslationSet locale;
            if ((locale = application.getStrings().getConnection()) != null) {
                result.shortTextBinaryData = locale;
                result.longTextBinaryData = locale.copy();
            }
        }
        ComponentNode currencyDialog = XmlDialogs.loadFromPath("kern/process/resources/diaCurrency.xml");
        if (currency == null) {
            currencyDialog.setKey("DtCurre00");
        }
        ComponentNode rateField = currencyDialog.findByKey("DlExcha00");
        rateField.setStringValue(StringUtils.formatNumber(result.weight));
        ComponentNode baseField = currencyDialog.findByKey("DlExcha01");
        baseField.setValueOrArray(baseCurrencies);
        baseField.setValueObject(selectedBase);
        if (editTexts(currencyDialog, result)) {
            // A base currency must be selected, since its id and name are read without a null
            // check.
            LocalizedEntity base = (NumericEntry) baseField.getValue();
            result.rank = base.id;
            result.exchangeName = base.shortText;
            result.weight = StringUtils.toDouble(rateField.getValue());
            try {
                result.id = StringUtils.toInt(application.getStrings().replaceRecord(70, result).firstValue());
            } catch (ServiceException e) {
                XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(e.messages));
                result = null;
            }
        } else {
            result = null;
        }
        currencyDialog.destroy();
        return result;
    }

    /**
     * Selects in a combo the item whose id equals id, searching from index 1, and falls back to
     * the first item when id is -1 or no item matches. A non-null list first becomes the field's
     * data, while a null list searches the field's own data and refreshes it. Example: ids [0, 4,
     * 7] with id 7 select the third item, and id 9 selects the first.
     */
    private static void selectById(ComponentNode field, List items, int id) {
        if (field != null) {
            List values = items;
            if (items == null) {
                values = (List) field.getVecData();
            } else {
                field.setValueOrArray(items);
            }
            int count = values == null ? 0 : values.size();
            if (count > 0) {
                Object selected = values.get(0);
                if (id > -1) {
                    for (int i = 1; i < count; i++) {
                        if (((LocalizedEntity) values.get(i)).id == id) {
                            selected = values.get(i);
                            break;
                        }
                    }
                }
                field.setValueObject(selected);
            }
            if (items == null) {
                field.isEditable();
            }
        }
    }
}
