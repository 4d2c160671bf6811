/*
 * Runs a modal options dialog for the settings record stored under number 16 and writes the edited
 * values back. synchronizeOptions fetches that record under a lock and loads the dialog tree from
 * XML. It prunes the tree by the user's rights and the paint mode, then fills it from three parts
 * of the record: the tool options, the report settings and the access flags. While the dialog is
 * open, the global override properties are replaced by the record's options; they are put back on
 * cancel and on a ServiceException. A confirmed change flows back into the record, which is saved,
 * and the current selection and open windows are notified. buildFieldArray collects 80
 * report-field nodes in groups of four, and the save loop reads them back by index.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public final class DiagramOptionsSync {

    /**
     * Returns true only when the dialog was confirmed and reports a change; by then the record has
     * been saved and any current selection updated. Returns false on cancel or when nothing
     * changed. The lock taken at the start is released on return and on exception, unless it is
     * null or already finished.
     */
    public final boolean synchronizeOptions(ListSelector comp, AppContext context) throws ServiceException {

        // Lock the settings record
        Session2 session = context.getStrings();
        // The lock is taken before the try so the finally block can release it whatever happens
        // afterwards.
        LockRequest lock = session.getSession();
        try {
        // The record is fetched together with the lock. A non-null user in the result means
        // another user holds the record, and the dialog is then opened with editing switched off.
        Result dbResult = session.update(16, 0, lock);
        boolean multiuser = dbResult.user != null;
        if (multiuser)
            XmlDialogs.showInformation(context.getProject(),
                                       "DtInfo00",
                                       Resources.getStringOrDefault("DlLockG00",
                                                                    dbResult.user));
        // Three parts of the record are edited here: the options in owner, the report settings in
        // context, and the access flags on the record itself.
        ServerRecord toolbar = (ServerRecord) dbResult.data;
        ToolOptions options = toolbar.owner;
        ReportSettings panel = toolbar.context;

        // Build dialog from XML
        ComponentNode queryPanel = XmlDialogs.loadFromPath("kern/process/resources/diaGlobalProperties.xml");
        // Right 10 decides both whether the five access nodes stay in the dialog and whether they
        // are filled and read back later; keeping it in one flag keeps both steps in agreement.
        boolean securityPolicy = session.hasRight(10);
        ComponentNode optPanel = queryPanel.findByKey("DlOptio00");
        if (!securityPolicy) if (optPanel != null) {
            optPanel.removeChild("M2Acces00");
            optPanel.removeChild("M2Acces01");
            optPanel.removeChild("M2ExtRe00");
            optPanel.removeChild("M2Acces02");
            optPanel.removeChild("M2Acces03");
        }
        // _GP230 is boolArr[26], which pairs with key oldims. If its lookup yields null after this
        // removal, both loops skip it, and oldimsactive keeps the value props already had.
        if (!session.hasRight(9)) {
            queryPanel.removeChild("_GP230");
            queryPanel.removeChild("_GP231");
        }
        ProcessSettings p = context.focusTemplateBar();
        // _GP290 is boolArr[38], which pairs with key templatevisible; outside paint mode it is
        // removed together with its partner node.
        if (!p.paintMode) {
            queryPanel.removeChild("_GP290");
            queryPanel.removeChild("_GP291");
        }

        // Prepare options dialog
        Properties savedProps = Settings.getOverrideProperties();
        // The previous overrides were saved just above so they can be put back on cancel or on a
        // ServiceException. The record's options act as overrides while the dialog runs, and the
        // switchlanguage lookup below reads with them in place.
        Settings.setOverrideProperties(options.toProperties(true));
        try {
        // With switchlanguage on, the language follows the lowercased session version string. For
        // example "EN" becomes "en" and "fr" stays "fr", while any other value falls back to "de".
        if (StringUtils.toBoolean(Settings.getProperty("switchlanguage"))) {
            String s = StringUtils.toStringOrEmpty((Object) context.getStrings().getVersion()).toLowerCase(StringUtils.getLocale());
            Settings.setProperty("language",
                                 ("en".equals(s) || "fr".equals(s))?s:"de");
        }
        // The tree is detached from comp before it is filled; it is attached again only in the
        // confirmed-change branch.
        comp.detach(queryPanel);
        // props is the view of the options without overrides (argument false). It is both the
        // source for the checkboxes and the target the edited values are written into.
        Properties props = options.toProperties(false);

        // Define XML components
        String[] keys = new String[] {
                            "language", "lookandfeel", "leavestartframe",
                            "extramnemonic", "textrejectinformation", "textcursor",
                            "maximizedframes", "tabbedframes",
                            "filedir", "openbyselection", "usetreeframe",
                            "actualizemanager", "opendocumentmask",
                            "shapetypeprocess", "shapetypeprocessgroup", "shapetypeprocessmap",
                            "shapetypesimple", "shapetypemanual",
                            "processlayout", "imscell", "standardcolumnwidth", "standardrowheight", "flowcolumns", "standardrule",
                            "poptype", "popexpand", "oldims", "noinsertdialogs", "documentsymbol",
                            "participantvisibility", "popruleshape", "ruleshape",
                            "ruleshapeand", "ruleshapeor", "ruleshapexor",
                            "singleapplication",
                            "templatetype", "toolbar", "templatevisible",
                            "showassistant",
                            "defaultmodule", "mode",
                            "activityvisible", "archivedvisible", "strongcolor", "detailvisible", "numbervisible", "referencevisible",
                            "cachedata", "coverinmap",
                            "processfont", "releasesubprocess",
                            "defaultview",
                            "showtooltip", "showcriteria", "switchlanguage",
                            "disableoutlook", "disableexpress",
                            "replacespecial", "releasevisible", "usegif", "disableexchange", "openmaskreader", "disablemanager", "directopen", "fixheader"
                        };
        // boolArr runs in step with keys, with 66 entries each. Index i holds _GP100 + 5*i up to
        // _GP405 at index 61, then _GP415 to _GP430 follow, with _GP410 left out. For example
        // keys[13] shapetypeprocess pairs with _GP165, and keys[62] openmaskreader pairs with
        // _GP415. A new key needs a node at the same index.
        ComponentNode[] boolArr = new ComponentNode[] {
                                      queryPanel.findByKey("_GP100"),
                                      queryPanel.findByKey("_GP105"),
                                      queryPanel.findByKey("_GP110"),
                                      queryPanel.findByKey("_GP115"),
                                      queryPanel.findByKey("_GP120"),
                                      queryPanel.findByKey("_GP125"),
                                      queryPanel.findByKey("_GP130"),
                                      queryPanel.findByKey("_GP135"),
                                      queryPanel.findByKey("_GP140"),
                                      queryPanel.findByKey("_GP145"),
                                      queryPanel.findByKey("_GP150"),
                                      queryPanel.findByKey("_GP155"),
                                      queryPanel.findByKey("_GP160"),
                                      queryPanel.findByKey("_GP165"),
                                      queryPanel.findByKey("_GP170"),
                                      queryPanel.findByKey("_GP175"),
                                      queryPanel.findByKey("_GP180"),
                                      queryPanel.findByKey("_GP185"),
                                      queryPanel.findByKey("_GP190"),
                                      queryPanel.findByKey("_GP195"),
                                      queryPanel.findByKey("_GP200"),
                                      queryPanel.findByKey("_GP205"),
                                      queryPanel.findByKey("_GP210"),
                                      queryPanel.findByKey("_GP215"),
                                      queryPanel.findByKey("_GP220"),
                                      queryPanel.findByKey("_GP225"),
                                      queryPanel.findByKey("_GP230"),
                                      queryPanel.findByKey("_GP235"),
                                      queryPanel.findByKey("_GP240"),
                                      queryPanel.findByKey("_GP245"),
                                      queryPanel.findByKey("_GP250"),
                                      queryPanel.findByKey("_GP255"),
                                      queryPanel.findByKey("_GP260"),
                                      queryPanel.findByKey("_GP265"),
                                      queryPanel.findByKey("_GP270"),
                                      queryPanel.findByKey("_GP275"),
                                      queryPanel.findByKey("_GP280"),
                                      queryPanel.findByKey("_GP285"),
                                      queryPanel.findByKey("_GP290"),
                                      queryPanel.findByKey("_GP295"),
                                      queryPanel.findByKey("_GP300"),
                                      queryPanel.findByKey("_GP305"),
                                      queryPanel.findByKey("_GP310"),
                                      queryPanel.findByKey("_GP315"),
                                      queryPanel.findByKey("_GP320"),
                                      queryPanel.findByKey("_GP325"),
                                      queryPanel.findByKey("_GP330"),
                                      queryPanel.findByKey("_GP335"),
                                      queryPanel.findByKey("_GP340"),
                                      queryPanel.findByKey("_GP345"),
                                      queryPanel.findByKey("_GP350"),
                                      queryPanel.findByKey("_GP355"),
                                      queryPanel.findByKey("_GP360"),
                                      queryPanel.findByKey("_GP365"),
                                      queryPanel.findByKey("_GP370"),
                                      queryPanel.findByKey("_GP375"),
                                      queryPanel.findByKey("_GP380"),
                                      queryPanel.findByKey("_GP385"),
                                      queryPanel.findByKey("_GP390"),
                                      queryPanel.findByKey("_GP395"),
                                      queryPanel.findByKey("_GP400"),
                                      queryPanel.findByKey("_GP405"),
                                      queryPanel.findByKey("_GP415"),
                                      queryPanel.findByKey("_GP420"),
                                      queryPanel.findByKey("_GP425"),
                                      queryPanel.findByKey("_GP430")
                                  };

        // Layout depends on the session version
        if (session.containsUser("2.6.0")) {
            // The M2View02 group is reshaped only when containsUser("2.6.0") holds. Its
            // addToParent attribute is set to null, its first five fields get the DlAttri labels,
            // and three of its nodes become plain panels.
            ComponentNode jobPanel = queryPanel.findByKey("M2View02");
            if (jobPanel != null) {
                jobPanel.setAttribute(PropertyKey.addToParent, null);
                jobPanel.setChildAttribute("_IF011", PropertyKey.label, "DlAttri00");
                // findByKey results are used here without a null check, so _IF015, _IF025 and
                // _IF035 must exist in M2View02.
                jobPanel.findByKey("_IF015").setClassName("Panel");
                jobPanel.setChildAttribute("_IF021", PropertyKey.label, "DlAttri01");
                jobPanel.findByKey("_IF025").setClassName("Panel");
                jobPanel.setChildAttribute("_IF031", PropertyKey.label, "DlAttri02");
                jobPanel.findByKey("_IF035").setClassName("Panel");
                jobPanel.setChildAttribute("_IF041", PropertyKey.label, "DlAttri03");
                jobPanel.setChildAttribute("_IF051", PropertyKey.label, "DlAttri04");
            }
        } else {
            // Otherwise the node pairs from _GP405 to _GP430 are set to state false. Those among
            // them that are in boolArr are still filled and read back by the loops.
            String[] filler = new String[] {"_GP405", "_GP406", "_GP410", "_GP411", "_GP415", "_GP416", "_GP420", "_GP421", "_GP425", "_GP426", "_GP430", "_GP431"};
            for (int i = 0; i < filler.length; i++)
                queryPanel.setChildState(filler[i], false);
        }

        // Set options
        for (int i = 0; i < boolArr.length; i++)
            if (boolArr[i] != null) {
                // Each checkbox reads its key with "active" appended, e.g. languageactive for
                // language; the bare key is written only on save.
                boolArr[i].setBooleanValue(StringUtils.toBoolean(props.getProperty(new StringBuffer().append(keys[i]).append("active").toString())));
                GroupToggleListener.setGroupEnabled(boolArr[i], false);
            }
        // The file-link choice is a single node holding filelinksactive; on save its inverse is
        // also stored under filelinks.
        queryPanel.setChildValue("DlFileL00", (Object) props.getProperty("filelinksactive"));

        // Set panel properties
        ChildList[] cachePtr = new ChildList[2];
        ComponentNode[] menuNodes = null;
        // Four nested calls, innermost first, each append 20 nodes for the field groups starting
        // at 0, 5, 10 and 15, giving 80 nodes: four per field for 20 fields. cachePtr shares the
        // two column lists across the first three calls. The M2View02 call gets null and binds no
        // columns.
        menuNodes = buildFieldArray(
                        buildFieldArray(
                            buildFieldArray(
                                buildFieldArray(menuNodes,
                                                queryPanel.findByKey("DlProCo00"),
                                                panel,
                                                0,
                                                session,
                                                cachePtr),
                                queryPanel.findByKey("M2Row01"),
                                panel,
                                5,
                                session,
                                cachePtr),
                            queryPanel.findByKey("DlRess00"),
                            panel,
                            10,
                            session,
                            cachePtr),
                        queryPanel.findByKey("M2View02"),
                        panel,
                        15,
                        session,
                        null);
        // The access flags are shown only under right 10, the same condition under which their
        // nodes were kept.
        if (securityPolicy) {
            if (optPanel != null) {
                optPanel.setChildValue("M2Acces00", toolbar.enabled);
                optPanel.setChildValue("M2Acces01", toolbar.visible);
                optPanel.setChildValue("M2Acces02", toolbar.dirty);
                optPanel.setChildValue("M2Acces03", toolbar.editable);
                optPanel.setChildValue("M2ExtRe00", toolbar.readonly);
            }
        }

        // Fill the user list
        ComponentNode listPtr1;
        if ((listPtr1 = queryPanel.findByKey("DlLUser00")) != null) {
            // A null item array counts as zero rows, so the loop below never reads it.
            int rows = panel.items == null?0:panel.items.length;
            List outer = new Vector(rows);
            // Times are shown in GMT with a medium date and a short time; Date takes row.time as
            // milliseconds since the epoch.
            DateFormat hourFormat;
            (hourFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)).setTimeZone(TimeZone.getTimeZone("GMT"));
            for (int i = 0; i < rows; i++) {
                ActivityEntry row = panel.items == null?null:panel.items[i];
                List inner;
                // Each table row is a Vector of three cells: the entry itself, its formatted time,
                // and its name followed by the account in parentheses, as in name (account).
                outer.add(inner = new Vector());
                inner.add(row);
                inner.add(hourFormat.format(new Date(row.time)));
                inner.add(new StringBuffer().append(row.name).append(" (").append(row.account).append(')').toString());
            }
            listPtr1.setValueOrArray(outer);
        }

        // When another user holds the record, every node is made inactive and only _I000 and the
        // user list DlLUser00 are activated again.
        if (multiuser) {
            queryPanel.setActiveRecursive(false);
            queryPanel.setChildActive("_I000", true);
            queryPanel.setChildActive("DlLUser00", true);
        }
        boolean dialog;
        // dialog is true only when handleEvent returns 1 and the tree reports a change. Any other
        // outcome, including a confirm without changes, takes the else branch, which restores the
        // saved overrides.
        if (dialog = queryPanel.handleEvent(context.getProject(), null) == 1 && queryPanel.isChanged()) {

            // Retrieve options
            for (int i = 0; i < boolArr.length; i++)
                if (boolArr[i] != null) {
                    // Each checkbox is written back as its value string under key plus "active",
                    // and the bare key is set to X. Null nodes are skipped and keep the values
                    // props already had.
                    props.setProperty(new StringBuffer().append(keys[i]).append("active").toString(),
                                      StringUtils.toStringOrEmpty(boolArr[i].getValue()));
                    props.setProperty(keys[i], "X");
                }
            boolean edit = StringUtils.toBoolean(queryPanel.getChildValue("DlFileL00"));
            props.setProperty("filelinksactive", String.valueOf(edit));
            props.setProperty("filelinks", String.valueOf(!edit));
            // The options are updated twice. First they are set from the dialog values without
            // overrides, which then become the new overrides. After comp.attach, the overrides are
            // merged into props and applied again with the override flag.
            options.fromProperties(props, false);
            Settings.setOverrideProperties(options.toProperties(true));

            // Restore component and global properties
            comp.attach(queryPanel);
            // putAll lets override entries replace same-named entries in props before the second
            // fromProperties call.
            props.putAll(Settings.getOverrideProperties());
            options.fromProperties(props, true);

            // Retrieve the field settings
            int capacity = 20;
            // capacity matches the 20 fields collected in menuNodes. Field i uses nodes 4i to
            // 4i+3; for example, field 7 reads node 28 (active), 29 (text), 30 (translation) and
            // 31 (column box).
            for (int i = 0; i < capacity; i++) {
                ComponentNode boxPtr = menuNodes[i * 4 + 3];
                Object boxValue;
                // The text passes through SelectionUpdater.renameEntry together with the
                // translation node and the field's current translation. The kind comes from the
                // box value only when it is a Persistable, otherwise 0, and a missing box gives a
                // null value string.
                panel.setData2(i,
                               StringUtils.toBoolean(fieldText(menuNodes[i * 4])),
                               StringUtils.toStringOrEmpty((Object) SelectionUpdater.renameEntry(menuNodes[i * 4 + 2],
                                                                       panel.getTranslation2(i),
                                                                       fieldText(menuNodes[i * 4 + 1]))),
                               (boxValue = boxPtr == null ? null : boxPtr.getValue()) instanceof Persistable ? ((Persistable) boxValue).getKind() : 0,
                               boxPtr == null ? null : StringUtils.toStringOrEmpty(boxPtr.getValue()));
            }

            // Retrieve process rights
            if (securityPolicy)
                if (optPanel != null) {
                    // The access flags are read back only under right 10, so a user without it
                    // cannot change them through this dialog.
                    toolbar.enabled = StringUtils.toBoolean((optPanel).getChildValue("M2Acces00"));
                    toolbar.visible = StringUtils.toBoolean((optPanel).getChildValue("M2Acces01"));
                    toolbar.dirty = StringUtils.toBoolean((optPanel).getChildValue("M2Acces02"));
                    toolbar.editable = StringUtils.toBoolean((optPanel).getChildValue("M2Acces03"));
                    toolbar.readonly = StringUtils.toBoolean((optPanel).getChildValue("M2ExtRe00"));
                }

            // Save row
            panel.setItemCount(0);
            // After the item count has been set to zero, the record is written back under number
            // 16, the same number it was fetched with.
            session.replaceRecord(16, toolbar);

            // Update the current settings, if any
            ServerRecord current;
            // Without a current selection, the saved record is the only thing updated.
            if ((current = session.getSelection()) != null) {

                // The same version string that drove the language switch is passed to each
                // translate call.
                String l = session.getVersion();

                // Fill missing translations
                ReportSettings oldValues = panel;
                // Each empty text that has a translation object is filled with that translation
                // for l; texts already set are left alone. oldValues and panel are the same
                // object, so the filled values land in panel.
                if (panel.processCurrency == null && oldValues.fallbackTranslation != null) oldValues.processCurrency = oldValues.fallbackTranslation.translate(l);
                if (oldValues.processValue1 == null && oldValues.processValue1Translation != null) oldValues.processValue1 = oldValues.processValue1Translation.translate(l);
                if (oldValues.processValue2 == null && oldValues.processValue2Translation != null) oldValues.processValue2 = oldValues.processValue2Translation.translate(l);
                if (oldValues.processText1 == null && oldValues.processText1Translation != null) oldValues.processText1 = oldValues.processText1Translation.translate(l);
                if (oldValues.processText2 == null && oldValues.processText2Translation != null) oldValues.processText2 = oldValues.processText2Translation.translate(l);
                if (oldValues.activityCurrency == null && oldValues.activityCurrencyTranslation != null) oldValues.activityCurrency = oldValues.activityCurrencyTranslation.translate(l);
                if (oldValues.activityValue1 == null && oldValues.activityValue1Translation != null) oldValues.activityValue1 = oldValues.activityValue1Translation.translate(l);
                if (oldValues.activityValue2 == null && oldValues.activityValue2Translation != null) oldValues.activityValue2 = oldValues.activityValue2Translation.translate(l);
                if (oldValues.activityText1 == null && oldValues.activityText1Translation != null) oldValues.activityText1 = oldValues.activityText1Translation.translate(l);
                if (oldValues.activityText2 == null && oldValues.activityText2Translation != null) oldValues.activityText2 = oldValues.activityText2Translation.translate(l);
                if (oldValues.resourceCurrency == null && oldValues.resourceCurrencyTranslation != null) oldValues.resourceCurrency = oldValues.resourceCurrencyTranslation.translate(l);
                if (oldValues.resourceValue1 == null && oldValues.resourceValue1Translation != null) oldValues.resourceValue1 = oldValues.resourceValue1Translation.translate(l);
                if (oldValues.resourceValue2 == null && oldValues.resourceValue2Translation != null) oldValues.resourceValue2 = oldValues.resourceValue2Translation.translate(l);
                if (oldValues.resourceText1 == null && oldValues.resourceText1Translation != null) oldValues.resourceText1 = oldValues.resourceText1Translation.translate(l);
                if (oldValues.resourceText2 == null && oldValues.resourceText2Translation != null) oldValues.resourceText2 = oldValues.resourceText2Translation.translate(l);
                if (oldValues.roleAttribute1 == null && oldValues.roleAttribute1Translation != null) oldValues.roleAttribute1 = oldValues.roleAttribute1Translation.translate(l);
                if (oldValues.roleAttribute2 == null && oldValues.roleAttribute2Translation != null) oldValues.roleAttribute2 = oldValues.roleAttribute2Translation.translate(l);
                if (oldValues.roleAttribute3 == null && oldValues.roleAttribute3Translation != null) oldValues.roleAttribute3 = oldValues.roleAttribute3Translation.translate(l);
                if (oldValues.roleAttribute4 == null && oldValues.roleAttribute4Translation != null) oldValues.roleAttribute4 = oldValues.roleAttribute4Translation.translate(l);
                if (oldValues.roleAttribute5 == null && oldValues.roleAttribute5Translation != null) oldValues.roleAttribute5 = oldValues.roleAttribute5Translation.translate(l);
                // diffMask compares panel with the selection's previous settings, so it has to run
                // before current.context is replaced by panel below.
                int flags = panel.diffMask(current.context);

                current.context = panel;
                current.owner = options;

                // Update main window
                boolean process = session.isAuthorized();
                // The table view is refreshed only when session.isAuthorized() differs from the
                // new visible flag.
                boolean changed = process != toolbar.visible;
                current.visible = toolbar.visible;
                current.readonly = toolbar.readonly;
                if (changed) {
                    context.getSession().tableView.refresh();
                }
                // Bits of flags: 1 sets select and undo, 4 sets select, and 2 sets load. For
                // example, flags 5 gives select and undo without load, and flags 2 gives load
                // alone.
                boolean select = (flags & 1) > 0 || (flags & 4) > 0,
                        load = (flags & 2) > 0,
                        undo = (flags & 1) > 0;
                if (undo) {
                    context.getSession().tableView.onNodeChanged(panel, 0);
                }
                // Windows are fetched only when select or load is set; otherwise query stays null
                // and the loop runs zero times.
                DialogWindow[] query = (select || load)?context.getNodesAt(-1):null;
                for (int i = 0, imax = query == null?0:query.length; i < imax; i++) {
                    // onSelect reaches only windows that implement SelectionCallback, while onLoad
                    // reaches each window fetched.
                    if (select) if (query[i] instanceof SelectionCallback) ((SelectionCallback) query[i]).onSelect(panel, 0);
                    if (load) query[i].onLoad();
                }
            }
        } else Settings.setOverrideProperties(savedProps);
        // Reached both after a confirmed change and after the else branch that restored the saved
        // overrides.
        return dialog;
        } catch (ServiceException e) {
            // The previous overrides are put back before rethrowing, so a failed step does not
            // leave the record's options as global overrides; the finally block still releases the
            // lock.
            Settings.setOverrideProperties(savedProps);
            throw e;
        }
        } finally {
            // Release the record lock
            if (lock != null && !lock.finished) lock.release();
        }
    }

    // Text of component
    private static String fieldText(ComponentNode comp) {
        // A null node reads as the empty string, so callers can pass lookups that found nothing
        // straight through.
        return comp == null ? "" : StringUtils.toStringOrEmpty(comp.getValue());
    }

    /**
     * Sets a node's value object and does nothing for a null node, so keys that were not found are
     * skipped.
     */
    private static void setFieldValue(final ComponentNode comp, final Object obj) {
        if (comp != null) comp.setValueObject(obj);
    }

    /**
     * Fills a node's choices from one of two column lists and selects the first entry whose kind
     * equals kind. cname picks cache slot 0 and session list 70, otherwise slot 1 and list 11. A
     * list fetched from the session is stored in its slot when the cache has two slots, so later
     * calls reuse it. Nothing happens for a null node or when no list is found.
     */
    private static void applyColumnBinding(final ComponentNode comp, int kind, boolean cname, final Session2 session, final ChildList[] list) throws ServiceException {
        if (comp != null) {
            ChildList mlist = list == null || list.length < 2?null:list[cname?0:1];
            if (mlist == null) if ((mlist = session.getItem((cname?70:11), false)) != null) if (list != null && list.length > 1) list[cname?0:1] = mlist;
            if (mlist != null) {
                comp.setValues(mlist.getChildren());
                // Only the first matching entry is selected; with no match, the node's value is
                // left as setValues left it.
                for (int i = 0; i < mlist.childCount(); i++) if (mlist.children[i].getKind() == kind) {
                        comp.setValueObject(mlist.children[i]);
                        break;
                    }
            }
        }
    }

    /**
     * Appends 20 nodes for five fields to initial and preloads them from panel fields index to
     * index+4. For field i (1 to 5) the keys are _IF0 followed by 10i, 10i+3, 10i+4 and 10i+5,
     * e.g. _IF020, _IF023, _IF024 and _IF025 for i=2. comp must not be null. Column binding
     * applies only to the first three fields and only when list is non-null.
     */
    private ComponentNode[] buildFieldArray(ComponentNode[] initial, final ComponentNode comp,
            final ReportSettings panel, final int index, Session2 am, final ChildList[] list) throws ServiceException {
        final int length = initial == null?0:initial.length;
        ComponentNode[] result;
        // Join arrays
        if (initial == null) {
            result = new ComponentNode[20];
        } else {
            result = new ComponentNode[length + 20];
            // Earlier nodes are copied to the front so their indices stay valid; the new ones
            // start at length.
            System.arraycopy(initial, 0, result, 0, length);
        }
        int j = length;
        String key = "_IF0";
        for (int i = 1; i < 6; i++) {
            result[j++] = comp.findByKey(new StringBuffer().append(key).append(i * 10).toString());
            setFieldValue(result[j - 1], panel.isActive2(index + i - 1) ? Boolean.TRUE : Boolean.FALSE);
            GroupToggleListener.setGroupEnabled(result[j - 1], false);
            result[j++] = comp.findByKey(new StringBuffer().append(key).append(i * 10 + 3).toString());
            String text = panel.getText2(index + i - 1);
            setFieldValue(result[j - 1], text);
            result[j++] = comp.findByKey(new StringBuffer().append(key).append(i * 10 + 4).toString());
            // Translation selector
            SelectionUpdater.applySelection(result[j - 1], panel.getTranslation2(index + i - 1), text, panel.language, am);
            result[j++] = comp.findByKey(new StringBuffer().append(key).append(i * 10 + 5).toString());
            // Column binding for the first three fields
            if (i <= 3) if (list != null) applyColumnBinding(result[j - 1], panel.getId(index + i - 1), (i==1), am, list);
        }
        return result;
    }
}
