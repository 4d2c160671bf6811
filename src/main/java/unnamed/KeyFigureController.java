package unnamed;

import java.util.List;

public final class KeyFigureController extends Observer
        implements OptionsChangeCallback, ElementResolver {
    /** Flag handed to applyDialog when unsaved changes are saved on closing */
    private boolean dirty = false;

    /** Currently shown key-figure dialog, or null */
    private ComponentNode dialog = null;

    /** Dialog waiting to be opened; dropped when the shown dialog is saved or discarded */
    private ComponentNode pendingDialog = null;

    /**
     * Creates a new key-figure below 'parent', unless the parent is locked by another user.
     * Without a callback the key-figure is edited in a modal dialog and returned when it was confirmed,
     * otherwise it is opened in the editor of the callback.
     * @param parent parent node for the key-figure, or null
     * @param template item with default values for the new key-figure, or null
     * @param owner component that owns the dialogs
     * @param session lock request used for the lock check of the parent
     * @param callback controller to edit the key-figure, or null for a modal dialog
     * @param context view context with the process data
     * @return created key-figure, or null
     */
    public static KeyFigureData createKeyFigure(
            final MenuTreeNode parent, final KeyFigureReference template,
            final ComponentNode owner, final LockRequest session,
            final KeyFigureController callback, final AppContext context) {

        KeyFigureData kf = null;
        String usedBy = null;
        // preload information for a new key figure
        final Session2 pd = context.getStrings();

        try {
            if (parent != null) {
                usedBy = pd.buildText(33, parent.id, parent.toString(), session);
            }
        } catch (final ServiceException se) {
            XmlDialogs.showError(owner, "DtError08", StringUtils.joinWithBr(se.messages));
            return null;
        }

        // A new record is built only for a non-null parent that buildText did not report as in
        // use. A null parent returns null without any message.
        if ((parent != null) && (usedBy == null)) {
            if (template == null) {
                kf = new KeyFigureData(-1, "", pd.getVersion());
            } else {
                kf = new KeyFigureData(-1, template.name, pd.getVersion());
                kf.title = template.ims;
                kf.path = template.type;
                kf.description = template.unit;
                kf.setRatio(template.globalTarget);
            }
            // The template carries no parent, so the record is always attached to the given
            // parent.
            if (kf.parentId != parent.id) {
                kf.parentId = parent.id;
            }
            parent.toString();

            // copy the default translation set to the texts of the new key figure
            final TranslationSet fqTagName = pd.getConnection();
            if (fqTagName != null) {
                kf.summaryFormatter = fqTagName;
                kf.extraFormatter = fqTagName.copy();
                kf.displayFormatter = fqTagName.copy();
                kf.detailFormatter = fqTagName.copy();
            }

            try {
                if (callback == null) { // create key figure stand alone
                    ComponentNode dialog = fillDialog(kf, true, true, null, null, context, null);
                    dialog.setKey("M2KeyFi01");
                    // Only the OK button (action command "1") returns a record. Cancel or closing
                    // the dialog returns null.
                    if (dialog.handleEvent(owner, null) == 1) {
                        kf = loadKeyFigure(dialog);
                    } else {
                        kf = null;
                    }
                } else if (callback.confirmClose(false, false)) {
                    callback.openDialog(kf, true, true, null);
                }
            } catch (final ServiceException se) {
                XmlDialogs.showError(owner, "DtError09", StringUtils.joinWithBr(se.messages));
            }
        } else if (usedBy != null) {
            XmlDialogs.showWarning(owner, "DtInfo00", Resources.getStringOrDefault("DlLockN00", usedBy));
        }
        return kf;
    }

    /**
     * Updates the key-figure record of the dialog 'root' from all components belonging to it.
     * @param root loaded dialog
     * @return extracted and updated user data for the key-figure
     */
    public static KeyFigureData loadKeyFigure(final ComponentNode root) {
        KeyFigureData record = null;
        ComponentNode field;
        String text;

        // A null root returns null.
        if (root != null) {
            record = (KeyFigureData) root.getAttributeByKey(ParamKey.object);
            // The tree is validated before any value is read from it.
            root.validateTree();
            // name of the key-figure: _KFM100
            field = root.findByKey("_KFM301");
            text = SelectionUpdater.renameEntry(field, record.displayFormatter, StringUtils.toTrimmedString(root.getChildValue("_KFM100")));
            if (!StringUtils.isSameOrEmpty(record.display, text)) {
                record.display = text;
            }
            // summary text and definition : _KFM104
            field = root.findByKey("_KFM303");
            text = SelectionUpdater.renameEntry(field, record.summaryFormatter, StringUtils.toTrimmedString(root.getChildValue("_KFM104")));
            if (!StringUtils.isSameOrEmpty(record.summary, text)) {
                record.summary = text;
            }
            // level and predecessor : _KFM200, _KFM202
            Persistable pickedlevel = MaskForms.getSelectedItem(root.findByKey("_KFM200"));
            // Selection fields overwrite the record only when an item is selected, so an empty
            // selection keeps the previous values.
            if (pickedlevel != null) {
                record.level = pickedlevel.getKind();
                record.title = pickedlevel.toString();
            }
            Persistable mustBeDown = MaskForms.getSelectedItem(root.findByKey("_KFM202"));
            // The predecessor is taken only from a KindedValue item, because only that type
            // supplies the state flag.
            if (mustBeDown instanceof TextItem) {
                record.ordinal = mustBeDown.getKind();
                record.path = mustBeDown.toString();
                record.enabled = ((TextItem) mustBeDown).deleted;
            }
            // short note and sourcetext : _KFM109
            field = root.findByKey("_KFM305");
            text = SelectionUpdater.renameEntry(field, record.detailFormatter, StringUtils.toTrimmedString(root.getChildValue("_KFM109")));
            if (!StringUtils.isSameOrEmpty(record.detail, text)) {
                record.detail = text;
            }
            // definition of the data ... type, reference value and unit : _KFM113,_KFM115
            MaskForms.applyOptionChoice(root, record, "_KFM113", "_KFM115");

            // weight : _KFM110
            final double weight = StringUtils.toDouble(root.getChildValue("_KFM110"));
            if (!StringUtils.isNearlyEqual(record.weight, weight)) {
                record.weight = weight;
            }
            // ranking of the key-figure : _KFM204
            final Persistable pickedrange = MaskForms.getSelectedItem(root.findByKey("_KFM204"));
            if (pickedrange != null) {
                record.rank = pickedrange.getKind();
                record.tag = pickedrange.toString();
            }
            // day of define : _KFM116
            final long stamp = StringUtils.toMillis(root.getChildValue("_KFM116"), true);
            if (record.timestamp != stamp) {
                record.timestamp = stamp;
            }
            // used unit : _KFM207
            final Persistable pickedUnit = MaskForms.getSelectedItem(root.findByKey("_KFM207"));
            // The unit is taken only from a Descriptor item, because only that type supplies the
            // value flag.
            if (pickedUnit instanceof Descriptor) {
                record.count = pickedUnit.getKind();
                record.description = pickedUnit.toString();
                record.active = ((Descriptor) pickedUnit).deleted;
            }

            // ratio : _KFM118
            record.setRatio(StringUtils.toDouble(root.getChildValue("_KFM118")));
            // extra text : _KFM122
            field = root.findByKey("_KFM307");
            text = SelectionUpdater.renameEntry(field, record.extraFormatter, StringUtils.toTrimmedString(root.getChildValue("_KFM122")));
            if (!StringUtils.isSameOrEmpty(record.extra, text)) {
                record.extra = text;
            }
        }
        return record;
    }

    /**
     * Creates the dialog for a key figure and initializes it,
     * unless the existing dialog parameter is not null,
     * then that dialog is re-initialized with this key figure.
     * @param record key-figure user data object
     * @param isNew true : this key figure is a new key-figure, not loaded from the server
     * @param canEdit true : the key-figure can be changed by the user
     * @param dialog existing dialog instance or null
     * @param focusTracker listener callback for the dialog
     * @param context the process mask settings
     * @param callback communication manager for the mask,
     *        or null for a stand-alone dialog with OK and cancel buttons
     * @return the initialized dialog
     * @throws ServiceException dialog load error
     */
    private static ComponentNode fillDialog(
            final KeyFigureData record, final boolean isNew, final boolean canEdit,
            ComponentNode dialog, final FocusTracker focusTracker,
            final AppContext context, final KeyFigureController callback)
            throws ServiceException {

        // A null record throws instead of showing an empty dialog.
        if (record == null) {
            throw new ServiceException(Resources.getString("DlNMask00"));
        }
        // Loading, styling, the focus listener and the button setup happen only for a new dialog.
        // A reused dialog keeps the setup from its first fill and gets new values only.
        if (dialog == null) {
            dialog = XmlDialogs.loadFromPath("kern/process/resources/diaKeyFigureMask.xml");
            if (context.isEditable()) {
                dialog.setFlag(PropertyKey.tabbedComponentListener, true);
            }
            final ProcessSettings inflater = context.focusTemplateBar();
            final boolean modern = inflater.modernLayout;
            MaskForms.applyEditStyle(dialog.findByKey("_KFM005"), modern);
            if (modern) {
                MaskForms.applyEditStyle(dialog.findByKey("_KFM002"), true);
            } else {
                dialog.setChildAttribute("_KFM003", PropertyKey.background, "BFD6FF");
                ComponentNode panel = dialog.findByKey("_KFM004");
                panel.setAttribute(PropertyKey.gridLayoutRows, "1");
                panel.setAttribute(PropertyKey.gridLayoutCols, "1");
                panel.setAttribute(PropertyKey.emptyBorderInsets, "0/0/7/0");
                panel.setAttribute(PropertyKey.borderLayout, null);
                dialog.setChildAttributeFlag("_KFM006", PropertyKey.addToParent, true);
                dialog.setChildAttributeFlag("DlKeyFi01", PropertyKey.addToParent, false);

                dialog.setChildAttribute("_KFM002", PropertyKey.flowLayout, null);
                MaskForms.styleGridFields(dialog, new String[]{
                            "DlName00", "DlID00", "KtTitle15",
                            "DlIMSTy01", "DlVersi00", "DlDocuT00",
                            "DlDataS00", "DlFrequ00", "DlFrequ01",
                            "KpFunct00", "DlType04", "DlValid00",
                            "DlEinh00", "DlTarge02", "DlValue00",
                            "DlWhen00", "DlMeasu04"});
            }
            MaskForms.fillDlTypes(dialog.findByKey("_KFM115"));

            dialog.setAttributeByKey(AttributeKey.focusListener, focusTracker);
            // In a stand-alone dialog the create and end buttons become OK and cancel with action
            // commands "1" and "0". createKeyFigure treats a result of 1 as confirmed.
            if (callback == null) {
                ComponentNode button = dialog.findByKey("DbCreat00");
                if (button != null) {
                    button.setAttribute(PropertyKey.listenerClass, null);
                    button.setAttribute(PropertyKey.label, "1");
                    button.setAttribute(PropertyKey.displayName, "DbOk00");
                }
                button = dialog.findByKey("DlEnd00");
                if (button != null) {
                    button.setAttribute(PropertyKey.listenerClass, null);
                    button.setAttribute(PropertyKey.label, "0");
                    button.setAttribute(PropertyKey.displayName, "DbCance00");
                }
                dialog.setChildAttribute("_KFM002", PropertyKey.flowLayout, null);
            } else {
                dialog.setAttributeByKey(ParamKey.processModule, callback);
            }
            dialog.getComponent2();
        }
        dialog.setAttribute(PropertyKey.editable, null);

        final Object data;
        final int sourceKind;
        // sourceKind picks the entry of the _KFM115 list at index 1, 0 or 2, so that list needs at
        // least three entries. A positive state gives 1, a null category gives 0, anything else
        // gives 2.
        if (record.state > 0) {
            sourceKind = 1;
            data = new NamedKey(record.source, String.valueOf(record.state));
        } else if (record.category == null) {
            data = StringUtils.toStringOrEmpty((Object) record.label);
            sourceKind = 0;
        } else {
            data = new NamedKey(record.category, record.category);
            sourceKind = 2;
        }

        // scatter data over the dialog
        // name of key-figure : _KFM100
        ComponentNode target = dialog.findByKey("_KFM100");
        target.updateEnabled(canEdit);
        target.setStringValue(record.display);

        target = dialog.findByKey("_KFM301");
        SelectionUpdater.applySelection(target, record.displayFormatter,
                record.display, record.key, context.getStrings());
        // type number
        target = dialog;
        String text;
        // A negative typeId means no number has been assigned yet, so automatic text is shown
        // instead.
        if (record.typeId < 0) {
            text = Resources.getString("KrAutom00");
        } else {
            text = String.valueOf(record.typeId);
        }
        target.setChildValue("_KFM103", (Object) text);

        // summary : short text and definition of key-figure : _KFM104
        target = dialog.findByKey("_KFM104");
        target.updateEnabled(canEdit);
        target.setStringValue(record.summary);

        target = dialog.findByKey("_KFM303");
        SelectionUpdater.applySelection(target, record.summaryFormatter,
                record.summary, record.key, context.getStrings());
        // levels : _KFM200
        final PathModel pathways = context.getStrings().getDialogModel();
        // The level selection can be changed only on an editable new record, while importance and
        // unit can be changed whenever canEdit is true.
        MaskForms.fillSelection(context.getStrings(), 4, true,
                new ColorItem(record.level, record.key, record.title, null, false, false, 0),
                dialog.findByKey("_KFM200"), dialog.findByKey("_KFM201"),
                isNew && canEdit, null,
                pathways == null ? null : pathways.tail(false));
        // key-figure ID : _KFM107
        dialog.setChildValue("_KFM107", (Object) String.valueOf(record.code));

        // predecessor : _KFM202
        MaskForms.fillSelection(context.getStrings(), 34, false,
                new TextItem(record.ordinal, record.key, record.path, null, false, record.enabled),
                dialog.findByKey("_KFM202"), dialog.findByKey("_KFM203"),
                isNew && canEdit, "DlKeyTy00", null);

        // short note and sourcetext : _KFM109
        target = dialog.findByKey("_KFM109");
        target.updateEnabled(canEdit);
        target.setStringValue(record.detail);

        target = dialog.findByKey("_KFM305");
        SelectionUpdater.applySelection(target, record.detailFormatter,
                record.detail, record.key, context.getStrings());
        // weight of key-figure : _KFM110
        target = dialog.findByKey("_KFM110");
        target.updateEnabled(canEdit);
        target.setStringValue(StringUtils.formatNumber(record.weight));

        // importance of key-figure : _KFM204
        MaskForms.fillSelection(context.getStrings(), 17, true,
                new FlaggedItem(record.rank, record.key, record.tag, null, false, false),
                dialog.findByKey("_KFM204"), dialog.findByKey("_KFM205"), canEdit,
                null, pathways == null ? null : pathways.trimmedChildren(false, true));

        // definition of the data ... field, reference value and unit : _KFM113, _KFM115
        target = dialog.findByKey("_KFM113");
        // Only sourceKind 0 keeps the data field editable, with a mask length of 40; the other
        // kinds get 100 and stay read-only.
        target.setAttribute(PropertyKey.changeMaskLength, (sourceKind == 0) ? "40" : "100");
        target.updateEnabled(canEdit && (sourceKind == 0));
        target.setStringValue(data.toString());
        target.setAttributeByKey(ParamKey.object, data);
        if (record.flagged) {
            target.setAttribute(PropertyKey.foreground, "FF0000");
        }
        dialog.setChildState("_KFM114", canEdit);
        // The _KFM206 control is active only for an editable record whose data is not of kind 0.
        dialog.setChildActive("_KFM206", canEdit && (sourceKind != 0));
        final List refValues = (List) (target = dialog.findByKey("_KFM115")).getVecData();
        target.updateEnabled(canEdit);
        target.setValueObject(refValues.get(sourceKind));
        // day of define : _KFM116
        dialog.setChildValue("_KFM116", (Object) StringUtils.formatGermanDate(
                (isNew ? System.currentTimeMillis() : record.timestamp)));
        // unit : _KFM207
        MaskForms.fillSelection(context.getStrings(), 11, true,
                new Descriptor(record.count, record.key, record.description, null, false, record.active),
                dialog.findByKey("_KFM207"), dialog.findByKey("_KFM208"), canEdit, "DlUnit03", null);
        // ratio : _KFM118
        target = dialog.findByKey("_KFM118");
        target.updateEnabled(canEdit);
        target.setStringValue(StringUtils.formatNumber(record.ratio));
        // score of this key-figure : _KFM119
        dialog.setChildValue("_KFM119", (Object) StringUtils.formatNumber(record.score));
        // day of update : _KFM121
        dialog.setChildValue("_KFM121", (Object) StringUtils.formatGermanDate(record.updated));
        // extra text : _KFM122
        target = dialog.findByKey("_KFM122");
        target.updateEnabled(canEdit);
        target.setStringValue(record.extra);

        target = dialog.findByKey("_KFM307");
        SelectionUpdater.applySelection(target, record.extraFormatter,
                record.extra, record.key, context.getStrings());
        // buttons
        dialog.setChildState("DbOk00", !canEdit);
        dialog.setChildState("M2Save00", canEdit && !isNew);
        dialog.setChildState("DbCreat00", canEdit && isNew);
        dialog.setChildState("DbVersi01", !isNew && (context.getStrings().indexOf(30, record.typeId, 30) > 1));
        dialog.setChildState("DbActua00", (!isNew) && (callback != null) && ((callback.getRights() & 2) > 0));
        dialog.setChildState("DlEnd00", canEdit);
        // The same record instance is stored on the dialog. loadKeyFigure reads it back and writes
        // the field values into it, so the caller's record changes in place.
        dialog.setAttributeByKey(ParamKey.object, record);
        // The changed flag is cleared only after every value has been written, so a freshly filled
        // dialog starts without changes.
        dialog.allValid();
        dialog.setAttributeByKey(ParamKey.changed, null);
        dialog.setFlag(PropertyKey.editable, canEdit);
        // The edit mode is kept on the dialog, and execute and selectKeyFigure read it back to
        // reopen in the same mode.
        dialog.setAttributeByKey(ParamKey.change, (canEdit ? Boolean.TRUE : Boolean.FALSE));
        return dialog;
    }

    /**
     * Creates the key-figure controller for the given view context.
     * @param provider field editor of the controller
     * @param context view context with the process data
     */
    public KeyFigureController(final FieldEditor provider, final AppContext context) {
        super(provider, context, (context.getStrings().getStatusCode(14) & 2) != 0);
    }

    public final boolean handleAction(final String actionCommand) {
        boolean handled = true;
        if ("M2KeyFG00".equals(actionCommand)) {
            super.addGroup(actionCommand, (byte) 26);
        } else if ("M2KeyFG01".equals(actionCommand)) {
            openSelected((getRights() & 2) != 0, false);
        } else if ("M2KeyFG02".equals(actionCommand)) {
            super.deleteSelected();
        } else if ("M2KeyFi01".equals(actionCommand)) { // create new key figure
            final MenuTreeNode parent = super.getSelectedNode();
            // Bit 2 of the rights byte (status code 14) is the change right checked everywhere in
            // this class.
            if ((getRights() & 2) == 0) {
                Logger2.getInstance().logMessage("wants to add a keyfigure, but don't have the right for", 4);
            } else if ((parent == null) || (parent.kind != 0 && parent.kind != 26)) {
                Logger2.getInstance().logMessage("not a valid node to create a keyfigure", 4);
            } else if (!canDelete(parent)) { // create dialog
                createKeyFigure(parent, null, viewContext.getProject(), super.lock, this, viewContext);
                focusTracker.ignoredComponent = tree;
            }
        } else if ("M2KeyFi02".equals(actionCommand)) {
            final boolean changeable = (getRights() & 2) != 0;
            showEditor(changeable);
            if (changeable) {
                focusTracker.ignoredComponent = tree;
            }
        } else if ("M2KeyFi03".equals(actionCommand)) {
            MenuTreeNode node = null;
            node = super.getSelectedNode();
            if ((node != null) && (node.kind == 25)) {
                boolean result = true;
                try {
                    // The server index decides which confirmation text is shown. A result below 1
                    // selects the plain delete message.
                    final boolean canDelete = processContext.indexOf(30, node.id, -1) < 1;
                    // Answer 2 is the confirming answer, the same value confirmClose handles as
                    // save.
                    result = XmlDialogs.askYesNoCancel(viewContext.getProject(), "DtInfo00",
                            Resources.getStringOrDefault(canDelete ? "DlDelKe00" : "DlDelKe01", node.toString()), false) == 2;
                    // Pending changes of the open dialog are dropped before the key-figure is
                    // removed.
                    if (result && (dialog != null)) {
                        dialog.setAttributeByKey(ParamKey.changed, null);
                    }
                    if (result) {
                        processContext.deleteRange(30, node.id);
                        // (this view keeps no undo history of deleted nodes)
                        super.removeNode(node);
                        confirmClose(true, false);
                    }
                    super.finishUpdate();
                } catch (ServiceException c) {
                    super.reportError(c);
                }
            }
        } else if ("M3Where03".equals(actionCommand)) {
            showUsage(65, ValueType.KIND_B);
        } else if ("M3Where00".equals(actionCommand)) {
            showUsage(38, ValueType.KIND_C);
        } else {
            handled = super.handleAction(actionCommand);
        }
        return handled;
    }

    /**
     * Shows where the selected key-figure is used.
     * @param contextKind kind of the using data
     * @param usageColumn value type of the usage list
     */
    private void showUsage(final int contextKind, final ValueType usageColumn) {
        MenuTreeNode node = null;
        node = super.getSelectedNode();
        if ((node != null) && (node.kind == 25)) {
            viewContext.showWaitStatus(null, "");
            try {
                final ChildList count = processContext.getRecordRange(
                        30, node.id, contextKind);
                viewContext.addElement("KrUsage06",
                        processContext.applyFilter(count), null,
                        usageColumn, false, node.toString());
            } catch (final ServiceException c) {
                viewContext.setStatus(null, "");
                super.handleError(c);
            }
        }
    }

    public final boolean releaseDialog(final boolean confirmed) {
        boolean confirm = super.setEnabled(confirmed);
        if (confirm) {
            Object attribute = null;
            if (dialog != null) {
                // The lock is read before destroy and released afterwards, and only when the
                // superclass allowed the release.
                attribute = dialog.getAttributeByKey(ParamKey.maskTimer);
                dialog.destroy();
                dialog = null;
            }
            if (attribute instanceof LockRequest) {
                Observer.releaseLock((LockRequest) attribute);
            }
        }
        return confirm;
    }

    public final String getViewId() {
        return "M2KeyFi00";
    }

    public final String getViewName() {
        return "KeyFigureManager";
    }

    public final byte getRights() {
        return processContext.getStatusCode(14);
    }

    public final byte getViewFlags() {
        return getRights();
    }

    public final byte[] getAllowedTypes() {
        return new byte[]{25};
    }

    /**
     * Asked before the mask is closed or the view is left: changed input is saved or dropped
     * after asking, as in confirmClose, but the mask stays open.
     * @param mask the shown mask
     * @return true : the mask may be closed
     */
    public final boolean accepts(final ComponentNode mask) {
        boolean accepted = (mask == null) || !StringUtils.toBoolean(mask.getAttributeByKey(ParamKey.changed));
        if (!accepted) {
            switch (XmlDialogs.askYesNoCancel(viewContext.getProject(), "DtInfo00", Resources.getString("DlSaveC04"), true)) {
                case 2: // save
                    applyDialog(mask, dirty);
                    accepted = !StringUtils.toBoolean(mask.getAttributeByKey(ParamKey.changed));
                    break;
                case 3: // discard
                    mask.setAttributeByKey(ParamKey.changed, null);
                    accepted = true;
                    break;
                default: // cancel
                    break;
            }
        }
        return accepted;
    }

    /** The mask built again with its input (see execute). */
    public final ComponentNode duplicate(final ComponentNode mask) {
        execute();
        return (dialog == null) ? mask : dialog;
    }

    /** The shown mask is kept when a key figure changes elsewhere. */
    public final ComponentNode resolve(final Persistable object, final int change, final ComponentNode mask) {
        return mask;
    }

    public final boolean isKeyFigureType(final byte kind) {
        boolean match = true;
        if ((kind != 25)) {
            match = false;
        }
        return match;
    }

    public final boolean isSupported(final ValueType entityType) {
        return ValueType.KIND_I.equals(entityType);
    }

    public final boolean hasUnsavedChanges() {
        boolean result = false;
        if (dialog != null) {
            result = StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.changed));
        }
        return result;
    }

    public final boolean selectNodeById(int imsVersionId, int keyFigureId, boolean editable) {
        MenuTreeNode selectedNode;
        boolean canEdit;
        selectedNode = super.getRootNode().findById(imsVersionId, new byte[]{25});
        canEdit = (selectedNode != null);

        if (canEdit) {
            super.selectNode(selectedNode, true);

            boolean attemptClose;
            Object attributeByKey = null;
            KeyFigureData item;
            if (dialog != null) {
                attributeByKey = dialog.getAttributeByKey(ParamKey.object);
            }
            attemptClose = true;
            if ((attributeByKey instanceof KeyFigureData)) {
                item = (KeyFigureData) attributeByKey;
                // The dialog is reopened only when it shows another version, another key-figure or
                // another edit mode than requested.
                attemptClose = item.typeId != imsVersionId || item.code != keyFigureId
                        || StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.change)) != editable;
            }
            if (attemptClose && confirmClose(false, false)) {
                try {
                    boolean locked = false;
                    // check whether the actual IMS version without changes has been requested
                    final boolean liveVersion
                            = editable && processContext.indexOf(30, imsVersionId, 30) == keyFigureId;
                    LockRequest session = null;
                    if (liveVersion) {
                        // A lock session is requested only with the change right. Without it the
                        // record is read with a null session.
                        if ((getRights() & 2) > 0) {
                            session = processContext.getSession();
                        }
                        final Result result = processContext.update(30, imsVersionId, session);
                        if ((locked = result.user != null)) {
                            XmlDialogs.showWarning(viewContext.getProject(), "DtInfo00",
                                    Resources.getStringOrDefault("DlLockK00", result.user));
                        }
                        item = (KeyFigureData) result.data;
                    } else {
                        item = processContext.getCell2(imsVersionId, keyFigureId);
                    }

                    // The dialog is editable only for the live version and only if no other user
                    // holds it.
                    openDialog(item, false, liveVersion && !locked, session);
                } catch (final ServiceException ex) {
                    super.handleError(ex);
                    // The return value is true only when the node was found and no error occurred
                    // while opening.
                    canEdit = false;
                }
            }
        }
        return canEdit;
    }

    public final void openSelected(final boolean editable, final boolean search) {
        boolean show = true;
        final MenuTreeNode selectedNode = super.getSelectedNode();
        // A selected key-figure opens directly only when the current dialog has no unsaved
        // changes. Otherwise the general action runs, unless this is a search.
        if ((selectedNode != null) && (selectedNode.kind == 25) && !hasUnsavedChanges()) {
            showEditor(editable);
            show = false;
        }

        if ((show) && (!search)) {
            super.openGroup(editable, editable ? "DtKeyFG00" : "DtKeyFG01", 31);
        }
    }

    public final void onRefresh() {
        execute();
    }

    public final void execute() {
        if ((dialog != null) && (super.getMask() != null)) {
            final boolean change = StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.change));
            final boolean dirty = hasUnsavedChanges();
            // Clearing the changed flag first keeps the rebuild from counting as a user change,
            // and the saved flag is put back after reopening.
            dialog.setAttributeByKey(ParamKey.changed, null); // resets changed attribute so that there is no message
            final KeyFigureData keyFigure = loadKeyFigure(dialog);
            final LockRequest session = getModelContext();
            // prepares the dialog for clean re-initialization
            dialog = null;

            try { // set up another dialog with just updated parameter values
                // A record whose typeId is still -1 has never been stored, so it is reopened as
                // new, in the edit mode the old dialog had.
                openDialog(keyFigure, (keyFigure.typeId == -1), change, session);
            } catch (final ServiceException c) {
                super.handleError(c);
            }
            if (dirty && (dialog != null)) { // restore the changed flag of the former dialog
                dialog.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
            }
        }
    }

    protected final int getInsertIndex(final MenuTreeNode node, final byte kind) {
        // The result is -1 unless the node has children and kind is 26.
        int count = -1;

        if ((node != null) && (node.getChildCount() > 0) && (kind == 26)) {
            count = 0;
            MenuTreeNode current;

            // Only the leading run of group children is counted. For child kinds 26, 26, 25, 26
            // the result is 2.
            for (int i = 0; (i < node.getChildCount()) && ((current = (MenuTreeNode) node.getChildAt(i)).kind == kind); ++i) {
                ++count;
            }
        }
        return count;
    }

    protected final int getStoreTable(final byte kind) {
        int id = 30;

        if (kind == 25) {
            id = 30;
        } else {
            id = 31;
        }
        return id;
    }

    protected final String getDeleteMessage(final MenuTreeNode node) {
        String message = "";

        if ((node != null)) {
            message = Resources.getStringOrDefault("DlDelGr01", node.toString());
        }
        return message;
    }

    protected final int getLockTable(final byte kind) {
        int id = 30;
        if (kind == 25) {
            id = 30;
        } else {
            id = 33;
        }
        return id;
    }

    protected final boolean canAddKeyFigure() {
        return viewContext.focusTemplateBar().getOpenMode((getRights() & 2) == 0);
    }

    protected final LockRequest getModelContext() {
        final Object requester = (dialog == null ? null : dialog.getAttributeByKey(ParamKey.maskTimer));
        return (requester instanceof LockRequest) ? (LockRequest) requester
                : null;
    }

    protected final byte getGroupType() {
        return 26;
    }

    protected final int getTreeTable() {
        return 35;
    }

    protected final String getMenuPath() {
        return "kern/process/resources/menus/mnuKeyFigure.xml";
    }

    protected final boolean isMultiSelect() {
        return true;
    }

    protected final int createGroup(final byte childType, final String name, final String imsSource, final TranslationSet shortNameExample, final TranslationSet descriptionExample, final int version) throws ServiceException {
        final IndexedProcessObject newNode = new IndexedProcessObject(-1,
                getTreeKey(), name, imsSource, false, false, version);
        newNode.shortTextBinaryData = shortNameExample;
        newNode.longTextBinaryData = descriptionExample;

        int nodeId;
        if (childType == 26) {
            // Groups are stored directly as record type 31, and the first value of the result is
            // parsed as the new node id.
            nodeId = StringUtils.toInt(processContext.replaceRecord(31, newNode).firstValue());
        } else {
            nodeId = super.createGroup(childType, name, imsSource, shortNameExample, descriptionExample, version);
        }
        return nodeId;
    }

    protected final boolean canModify(
            final byte selectedNodeType, final boolean dragging) {
        boolean result = true;

        // Key-figures always allow the operation, groups only when not dragging, and every other
        // kind never.
        if ((selectedNodeType != 25) && (dragging || (selectedNodeType != 26))) {
            result = false;
        }

        return result;
    }

    protected final boolean canDelete(MenuTreeNode node) {
        // A null node counts as deletable.
        boolean count = (node == null);
        if ((!count) && (node.kind == 25)) {
            try {
                // A key-figure counts as deletable when update() returns no result or when the
                // request fails.
                count = (processContext.update(30, node.id, null) == null);
            } catch (final ServiceException c) {
                viewContext.setStatus(null, "");
                super.handleError(c);
                count = true;
            }
        } else if ((!count) && (node.kind == 26)) {
            count = super.isNodeBusy(node);
        }
        return count;
    }

    protected final boolean canDrop(final byte nodeType, final byte otherType) {
        // True only when nodeType is a key-figure or group and otherType is a group or the root.
        return ((nodeType != 26) && (nodeType != 25)) ? false
                : ((otherType == 26) || (otherType == 0));
    }

    protected final Result loadTree(final LockRequest timer) throws ServiceException {
        final KeyFigureDialog loadWithTimer = new KeyFigureDialog();
        return loadWithTimer.buildFromModel(processContext, timer);
    }

    /**
     * Closes the current dialog; unsaved changes are saved or discarded after asking the user.
     * Releases the lock of the dialog.
     * @param find true : close without asking about unsaved changes
     * @param strict not used
     * @return true : the dialog was closed
     */
    protected final boolean confirmClose(final boolean find, final boolean strict) {
        boolean canClose = true;

        // When find is true no question is asked, and the dialog is closed and its lock released
        // even with unsaved changes.
        if (!find) {
            if ((dialog != null) && StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.changed))) {
                int answer = XmlDialogs.askYesNoCancel(
                        viewContext.getProject(), // component to display the dialog
                        "DtInfo00", // title
                        Resources.getString("DlSaveC04"),
                        true);

                switch (answer) {
                    case 2: // save
                        pendingDialog = null;
                        // The dirty field is passed as 'remain', so a record saved once through
                        // this path is added to the tree and reopened again on later saves.
                        applyDialog(dialog, dirty);
                        // applyDialog clears the changed flag only after the server returned the
                        // ids. A blank name or a server error leaves the flag set, so the dialog
                        // stays open.
                        canClose = !StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.changed));
                        if (canClose) {
                            dialog.setAttributeByKey(ParamKey.changed, null);
                        }
                        break;

                    case 3: // discard
                        pendingDialog = null;
                        dialog.setAttributeByKey(ParamKey.changed, null);
                        dirty = false;
                        break;

                    default: // cancel
                        focusNameField();
                        canClose = false;
                        break;
                }
            }
        }

        if (canClose) {
            super.finishEdit();
            // The lock is still found through the dialog field, which is not cleared here.
            Observer.releaseLock(getModelContext());
            super.showMask((ComponentNode) null);
            dirty = false;
        }
        return canClose;
    }

    /**
     * Enables and shows the menu commands, depending on the selected node and the user rights.
     * @param registry available menu commands
     * @return true : the registry was not null
     */
    protected final boolean updateMenuState(
            final ComponentRegistry registry) {
        // The return value only tells whether a registry was given.
        final boolean modify = (registry != null);

        if (modify) {
            final MenuTreeNode currentNode = super.getSelectedNode();
            final byte currentKind = ((currentNode == null) ? -1 : currentNode.kind);
            final boolean canEdit = ((getRights() & 2) != 0);
            final boolean keyFigureNode = (currentKind == 25);
            final boolean groupNode = (currentKind == 26);
            final boolean closeEnabled = ((processContext.getStatusCode(0) & 2) != 0);
            final boolean checkNode = (currentKind == 0); // check if root of base structure is selected

            final boolean undo = registry.isShown("M2Undo00");

            boolean add;
            boolean used;
            boolean active;
            boolean separator;

            add = canEdit && (checkNode || groupNode);
            registry.setEnabledAndVisible("M2KeyFG00", add);

            registry.setEnabledAndVisible("M2KeyFG01", groupNode);

            used = canEdit && groupNode && super.canDeleteGroup(currentNode);
            registry.setEnabledVisible("M2KeyFG02", used, canEdit && groupNode);

            // separators are shown only between visible groups of commands
            active = add || groupNode;
            separator = undo && active;
            registry.setEnabledAndVisible("_KF000", separator);
            // Example: with undo shown and neither group nor root selected, active is false and no
            // separator appears, but used becomes true.
            used = separator ? active : undo || active;

            registry.setEnabledAndVisible("M2KeyFi01", add);

            registry.setEnabledAndVisible("M2KeyFi02", keyFigureNode);

            registry.setEnabledAndVisible("M2KeyFi03", canEdit && keyFigureNode);

            active = add || keyFigureNode;
            separator = used && active;
            registry.setEnabledAndVisible("_KF001", separator);
            used = separator ? active : used || active;

            active = super.applyMenuState(registry);
            separator = used && active;
            registry.setEnabledAndVisible("_KF002", separator);
            used = separator ? active : used || active;

            registry.setEnabledAndVisible("M2Used01", keyFigureNode && closeEnabled);

            registry.setEnabledAndVisible("M3Where03", keyFigureNode && closeEnabled);
            registry.setEnabledAndVisible("M3Where00", keyFigureNode && closeEnabled);
            registry.setEnabledAndVisible("_KF003", used);
            registry.setEnabledAndVisible("_KF004", used);
        }
        return modify;
    }

    /**
     * Fills the key-figure dialog with the given key-figure and shows it in the dialog slot.
     * @param data key-figure to create a dialog for
     * @param isNew true : this key-figure is a new entry
     * @param editable true : the key-figure may be modified
     * @param context service session for the mask, or null
     */
    private void openDialog(
            final KeyFigureData data, final boolean isNew,
            final boolean editable, final LockRequest context) throws ServiceException {
        // The dialog slot is emptied before refilling and set again afterwards. The existing
        // dialog field is passed, so the same dialog is reused unless it is null.
        this.dialog = null;
        this.dialog = fillDialog(data, isNew, editable, dialog, focusTracker, viewContext, this);
        // The lock request is kept on the dialog as maskTimer. getModelContext and releaseDialog
        // read it from there.
        dialog.setAttributeByKey(ParamKey.maskTimer, context);
        handOverLock(context);
        dialog.setAttribute(PropertyKey.title, "DtKeyFi01");
        dialog.setAttribute(PropertyKey.label, data.display);
        super.showMask(dialog);
        focusNameField();
    }

    /**
     * Shows the given key-figure version read-only in the dialog slot.
     * @param structureVersion IMS version of the key-figure
     * @param keyFigureId key-figure to show
     */
    public final void openKeyFigure(final int structureVersion, final int keyFigureId) {
        if (confirmClose(false, false)) {
            try {
                openDialog(processContext.getCell2(structureVersion, keyFigureId), false, false, getModelContext());
            } catch (final ServiceException et) { // show error message
                super.handleError(et);
            }
        }
    }

    /**
     * Closes an editor dialog without saving data to the model.
     * Releases modelContext.
     * @param dialog editor dialog to close, or null
     */
    public final void finishEdit(final ComponentNode dialog) {
        // Closing with find set skips the save question.
        confirmClose(true, false);
        if (dialog != null) {
            dialog.setAttributeByKey(ParamKey.changed, null);
        }
        Observer.releaseLock(getModelContext());
        if (dialog != null) {
            super.finishUpdate();
        }
        tree.requestFocus();
    }

    /**
     * Saves the data from the given dialog and updates the structure tree.
     * @param dialog root component of the dialog to apply
     * @param remain true : the key-figure is added to the tree and reopened for editing
     */
    public final void applyDialog(
            final ComponentNode dialog, final boolean remain) {
        // load data set from root node, transfer data in user data package
        viewContext.showWaitStatus(null, Resources.getString("S1KeyFi00"));
        final KeyFigureData keyFigure = loadKeyFigure(dialog);
        KeyFigureData kf = keyFigure;

        // A blank name aborts before anything reaches the server, and leaves the changed flag set.
        if (StringUtils.isBlank(kf.display)) {
            viewContext.setStatus(null, "");
            XmlDialogs.showError(viewContext.getProject(), "DtError05", Resources.getString("DlNoNam00"));
            focusNameField();
            return;
        }
        // prepare saving to Server
        final int numKID = kf.code; // old numKID

        try {
            final Result result = processContext.replaceRecord(30, kf);
            final Object dr = result.data;
            final int[] key = (dr instanceof int[]) ? (int[]) dr : null;
            // after the IDs are assigned by the server:
            // name in mask and in tree must be updated
            if (key != null && key.length > 1) {
                if (kf.typeId != key[0]) {
                    kf.typeId = key[0];
                }

                final boolean hasNo = (numKID != key[1]);
                if (kf.code != key[1]) {
                    kf.code = key[1];
                }

                if (dialog != null) {
                    dialog.setAttributeByKey(ParamKey.changed, null);
                }
                // With remain, the node is added below its parent group or root and reopened as a
                // stored, editable record under the current lock.
                if (remain) {
                    // key figure is opened in a new dialog for editing
                    dirty = true;
                    MenuTreeNode root = super.getRootNode();
                    MenuTreeNode imsNode;
                    imsNode = root.findById(kf.parentId, new byte[]{26, 0});
                    if (imsNode != null) {
                        super.selectNode(super.insertNode(imsNode,
                                kf.display, null, kf.typeId, (byte) 25), false);
                        super.finishEdit();
                        // prepares an editor that can be used to modify the new key-figure,
                        // without having to requery the same data
                        openDialog(kf, false, true, getModelContext());
                    }
                } else {
                    if (dialog != null) {
                        ComponentNode field;
                        // set numKID in the mask
                        field = dialog.findByKey("_KFM107"); // key
                        if (field != null) {
                            field.setStringValue(String.valueOf(kf.code));
                            field.isEditable();
                        }
                        // The definition day is refreshed only when the server changed the code.
                        field = (hasNo ? dialog.findByKey("_KFM116") // day of definition
                                : null);
                        if (field != null) {
                            field.setStringValue(StringUtils.formatGermanDate(kf.timestamp));
                            field.isEditable();
                        }
                    }
                    // name in tree view could be updated
                    final MenuTreeNode node = super.getRootNode().findById(
                            kf.typeId, new byte[]{25});
                    super.setNodeTitle(node, kf.display, true);
                }
            }
        } catch (final ServiceException exc) {
            super.reportError(exc);
        }
        tree.requestFocus();
        viewContext.setStatus(null, "");
    }

    /**
     * Creates a dialog to edit the selected key-figure definition.
     * @param editable true : the dialog may be used to apply changes to the model
     */
    private void showEditor(final boolean editable) {
        // Editing without the change right only logs and opens nothing.
        if ((editable) && ((getRights() & 2) == 0)) {
            Logger2.getInstance().logMessage("wants to change a keyfigure, but don't have the right for", 4);
            return; // show no dialog !
        }

        final MenuTreeNode selectedNode = super.getSelectedNode();
        if ((selectedNode != null) && (selectedNode.kind == 25)) {
            viewContext.showWaitStatus(null, new StringBuffer().append(Resources.getString("S1KeyFi01")).append(' ').append(selectedNode.toString()).toString());
            try {
                if (confirmClose(false, false)) {
                    // A lock session is requested only for editing with the change right.
                    final LockRequest session = (!editable || ((getRights() & 2) <= 0) ? null : processContext.getSession());
                    final Result result = processContext.update(30, selectedNode.id, session);
                    KeyFigureData keyFigure = (KeyFigureData) result.data;
                    // A read-only record without a name gets the default title.
                    if (!editable && (keyFigure.display == null)) {
                        keyFigure.setKeyAndRefresh(processContext.getLanguage2());
                    }
                    boolean isNew = false;
                    boolean lockedByUser = false;
                    if ((lockedByUser = result.user != null)) {
                        // key figure is locked by another user
                        XmlDialogs.showWarning(viewContext.getProject(), "DtInfo00",
                                Resources.getStringOrDefault("DlLockK00", result.user));
                    }
                    // The dialog is editable only if no other user holds the key-figure.
                    openDialog(keyFigure, isNew, editable && !lockedByUser, session);
                    viewContext.setStatus(null, "");
                }
            } catch (final ServiceException x) {
                viewContext.setStatus(null, "");
                super.handleError(x);
            }
        }
    }

    /**
     * Puts the lock of the new dialog where the view releases it when the mask is closed. A shown
     * mask holding the same lock gives it up, so that replacing that mask keeps the lock.
     * @param context lock of the new dialog, or null
     */
    private void handOverLock(final LockRequest context) {
        final ComponentNode shown = super.getMask();
        if ((shown != null) && (shown.getAttributeByKey(ContextKeys.CACHE_LOCK) == context)) {
            shown.setAttributeByKey(ContextKeys.CACHE_LOCK, null);
        }
        dialog.setAttributeByKey(ContextKeys.CACHE_LOCK, context);
    }

    /**
     * Prepares the name field of the current dialog and makes the focus tracker point at it.
     */
    private void focusNameField() {
        final ComponentNode button;
        if ((button = (dialog == null) ? null : dialog.findByKey("_KFM100")) != null) {
            button.hide();
            focusTracker.focusedComponent = button.getComponent2();
        }
    }
}
