package unnamed;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

/**
 * View for displaying and editing a process model in table form.
 */
public final class ActivityDialog extends BaseDocumentView
        implements SelectionListener, MenuProvider, SelectionCallback,
                   MouseMotionListener
{
    /**
     * Shared by all instances; commands read their menu check state from it by command key.
     */
    private static final ComponentRegistry arrowBuffer = new ComponentRegistry();
    private static final ComponentRegistry blankSettings = new ComponentRegistry();
    private static final LocaleLookTracker changeLog = new LocaleLookTracker();

    private static CellEditor cachedMenu;
    private static String cachedText;
    private static String cachedLabel;
    private boolean compactMode;
    private boolean dirty;
    private Document2 activeNode;
    private ComponentNode cachedDocument;
    private Process activityModel;
    private FormFiller dialogHelper;
    private ImageCache toolState;
    private static Class elementClass;

    /**
     * Dispatches a menu or toolbar command by its key.
     */
    public final void handleCommand(String command) {
        // message handler
        if ("_actualize".equals(command))
        {
            super.getTable().refresh();
            return;
        }
        if ("M2FixPF00".equals(command))
        {
            for (int index = 0; index < this.relationList.count(); index++)
            {
                Relationship relationship = this.relationList.get(index);
                relationship.normalize();
                // References are updated only in editable views, and skipped when none exists for
                // the relationship.
                Reference reference = this.editable ? super.getReference(relationship) : null;
                if (reference != null) reference.update(relationship.target);
            }
            super.getTable().refresh();
        }
        else if ("M2Save00".equals(command))
        {
            // Saving happens only in editable or compact mode.
            if ((this.editable) || (this.compactMode))
            {
                saveDocument();
            }
        }
        else if ("M2Windo00".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            // Checked sets the horizontal ratio to 1/1000 and unchecked to 50/1000, passing the
            // vertical ratio through unchanged. Flag 8 records the choice for the zoom dialog.
            super.getTable().getSettings().setScale(checked ? 1 : 50,
                    1000, super.getTable().getSettings().verticalScale, 1000);
            this.activityModel.setFlag(8, checked);
            applyZoom();
        }
        else if ("M2Windo01".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            // Mirrors the horizontal case: only the vertical ratio changes, and the choice is
            // recorded as flag 4.
            super.getTable().getSettings().setScale(super.getTable().getSettings().horizontalScale,
                    1000, checked ? 1 : 50, 1000);
            this.activityModel.setFlag(4, checked);
            applyZoom();
        }
        else if ("_P100".equals(command))
        {
            int index;
            // A negative result leaves the view unchanged; any other result becomes the new view
            // mask.
            if ((index = ViewSearchListener.showSearchDialog
                    (this.frame.getRootComponent(),
                            "DbChoos00",
                            this.activityModel.viewMask, super.getSession())) > -1)
            {
                this.activityModel.setViewMask(index);
                // Auto refresh is off while the layout is rebuilt; the table is refreshed once
                // before auto refresh is turned back on.
                super.getTable().getSettings().autoRefresh = false;
                this.documentWriter.layout(super.getTable(), (ModelBase) this.activityModel);
                super.getTable().refresh();
                super.getTable().getSettings().autoRefresh = true;
                updateMenus();
            }
        }
        else if (("M3AllVi00".equals(command)) ||
                ("M3DefVi00".equals(command)) ||
                ("M2View01".equals(command)) ||
                ("DlNumbe00".equals(command)) ||
                ("M2Activ03".equals(command)) ||
                ("M2View02".equals(command)) ||
                ("M2Risk00".equals(command)) ||
                ("M2View12".equals(command)) ||
                ("DbCon01".equals(command)) ||
                ("DlRess00".equals(command)) ||
                ("M2KeyFi00".equals(command)))
        {
            // Stays -1 for M3AllVi00 and M3DefVi00, so the single setFlag at the end is skipped
            // for them.
            int flag = -1;
            boolean showAll;
            boolean visible;
            // The assignment sits in the first operand, so showAll is set before short-circuiting
            // skips the rest. It is false for every command but M3AllVi00. The two view-wide
            // commands always make visible true, while single-column commands follow their menu
            // check state.
            if ((showAll = ("M3AllVi00".equals(command))) ||
                    ("M3DefVi00".equals(command)) ||
                    (arrowBuffer.isChecked(command)))
            {
                visible = true;
            }
            else
            {
                visible = false;
            }

            if ("M2View01".equals(command))
            {
                flag = 1024;
                this.superTable().setColumnVisible(1, visible);
            }
            else if ("DlNumbe00".equals(command))
            {
                flag = 2048;
                // With four fixed columns, this command toggles columns 2 and 3 together;
                // otherwise it toggles column 2 alone.
                if (this.superTable().header.fixedColumns() == 4)
                {
                    this.superTable().setColumnsVisible(new int[] { 2, 3 }, visible);
                }
                else
                {
                    this.superTable().setColumnVisible(2, visible);
                }
            }
            else if ("M2Activ03".equals(command))
            {
                flag = 4096;
                this.superTable().setColumnVisible(this.superTable().header.fixedColumns(), visible);
            }
            else if ("M2View02".equals(command))
            {
                flag = 8192;
                int count;
                int[] columns = new int[count = this.activityModel.columnCount()];

                for (int i = 0; i < count; i++)
                {
                    // Model columns sit right after the fixed columns. With 2 fixed columns and 3
                    // model columns, this toggles table columns 3, 4 and 5.
                    columns[i] = this.superTable().header.fixedColumns() + i + 1;
                }

                this.superTable().setColumnsVisible(columns, visible);
            }
            else if ("M2Risk00".equals(command))
            {
                flag = 16384;
                // The last five table columns, count - 4 through count, are toggled one command
                // each. Model columns lie between the fixed leading columns and these.
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 4, visible);
            }
            else if ("M2View12".equals(command))
            {
                flag = 32768;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 3, visible);
            }
            else if ("DbCon01".equals(command))
            {
                flag = 65536;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 2, visible);
            }
            else if ("DlRess00".equals(command))
            {
                flag = 131072;
                this.superTable().setColumnVisible(this.superTable().getColumnCount() - 1, visible);
            }
            else if ("M2KeyFi00".equals(command))
            {
                flag = 262144;
                // Column indexes here are 1-based, so getColumnCount() itself is the last column.
                this.superTable().setColumnVisible(this.superTable().getColumnCount(), visible);
            }
            else if (showAll)
            {
                int count = this.superTable().getColumnCount();
                int[] columns = new int[count];

                for (int i = 1; i <= count; i++)
                {
                    columns[i - 1] = i;
                }

                this.superTable().setColumnsVisible(columns, true);
                // All nine column flags (1024 through 262144) are set together, and updateMenus
                // brings the check marks in line.
                this.activityModel.setFlag(1024, true);
                this.activityModel.setFlag(2048, true);
                this.activityModel.setFlag(4096, true);
                this.activityModel.setFlag(8192, true);
                this.activityModel.setFlag(16384, true);
                this.activityModel.setFlag(32768, true);
                this.activityModel.setFlag(65536, true);
                this.activityModel.setFlag(131072, true);
                this.activityModel.setFlag(262144, true);
                this.updateMenus();
            }
            else
            {
                // Only the default-view command reaches this branch. The low ten bits (0x3ff,
                // values 1 to 512) keep the flags this method sets for the fixed header, axis
                // scaling, text view, split mode and attributes. Every higher bit, including the
                // column flags 1024 to 262144, is replaced by the view settings' bits. Example:
                // mask 0x40108 keeps 0x108 and drops 0x40000 unless getViewBits supplies it.
                this.activityModel.setViewMask(
                this.activityModel.viewMask & 0x3ff |
                this.superViewSettings().getViewBits(this.superSession()));
                this.superTable().getSettings().autoRefresh = false;
                this.documentWriter.layout(this.superTable(), (ModelBase) this.activityModel);
                this.superTable().refresh();
                this.superTable().getSettings().autoRefresh = true;
                this.updateMenus();
            }

            if (flag > -1)
            {
                this.activityModel.setFlag(flag, visible);
            }

            // Column settings are stored here only when the view is not editable.
            if (!this.editable)
            {
                this.activityModel.storeSettings();
            }
        }
        else if ("_OpenC00".equals(command))
        {
            commitChanges();
        }
        else if ("M3Creat00".equals(command))
        {
            handleKey(18);
        }
        else if ("M1Ins00".equals(command))
        {
            handleKey(1);
        }
        else if ("M2Dele02".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ArrowConnector)
            {
                this.refreshLink((ArrowConnector) element);
            }
        }
        else if ("M2Dele03".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ImageShape)
            {
                this.deleteShape((ImageShape) element);
            }
        }
        else if ("M2Dele00".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof Relationship)
            {
                super.removeRelationship((Relationship) element, true);
            }
        }
        else if ("M1Dele00".equals(command))
        {
            handleKey(4);
        }
        else if ("M2Dele01".equals(command))
        {
            handleKey(2);
        }
        else if ("M3Inser00".equals(command))
        {
            int column;
            // Only model columns qualify: strictly after the fixed columns and before the five
            // trailing columns.
            if ((column = super.getTable().getSelectedColumn()) > super.getTable().header.fixedColumns() &&
                    column < super.getTable().getColumnCount() - 4)
            {
                TranslationSet translations = super.getSession().createTranslations();
                ComponentNode dialog;
                ComponentNode nameField;
                TranslationBinder.bind
                        (
                                nameField = (dialog = DialogUtil.loadFromPath("kern/process/resources/diaInsertShape.xml")).findByKey("_IS04"),
                                translations, "", super.getSession().getLanguage(), super.getSession());

                // Only a result of 1 adds the shape; the dialog is destroyed either way.
                if (dialog.handleEvent(this.frame.getRootComponent(), null) == 1)
                {
                    int shapeType;
                    // M3Conne06 wins over M3Conne07; with neither set, shape type 1 is used.
                    if (StringUtil.isTrue(dialog.getChildValue("M3Conne06")))
                    {
                        shapeType = 4;
                    }
                    else if (StringUtil.isTrue(dialog.getChildValue("M3Conne07")))
                    {
                        shapeType = 3;
                    }
                    else
                    {
                        shapeType = 1;
                    }

                    this.addShape(super.getTable().getSelectedRow(), column, shapeType, false,
                            StringUtil.toText
                                    ((Object) TranslationBinder.collect
                                            (nameField,
                                                    translations,
                                                    StringUtil.toText(dialog.getChildValue("_IS05")))),
                            translations);
                }
                dialog.destroy();
            }
        }
        else if ("M3Marks02".equals(command))
        {
            DiagramSettings settings = super.getTable().getSettings();
            settings.highlightEnabled = !super.getTable().getSettings().highlightEnabled;
        }
        else if ("M3Heigh01".equals(command))
        {
            handleKey(9);
        }
        else if ("_T001".equals(command))
        {
            int row = super.getTable().getSelectedRow();
            int column = super.getTable().getSelectedColumn();
            // Maps the table column to an index in activityModel.columns, or -1 for the trailing
            // columns. Example: with 2 fixed columns, table column 4 gives index 1, while table
            // column 2 gives -1 and is rejected below.
            int columnIndex = column < super.getTable().getColumnCount() - 4 ?
                    column - super.getTable().header.fixedColumns() - 1 : -1;
            int activityIndex;

            if ((activityIndex = super.getActivityIndex(row)) > -1 && columnIndex > -1)
            {
                boolean withOutput = super.getTable().getSettings().splitMode;
                Activity activity = this.activityModel.getActivity(activityIndex);
                ActivityCell cell =
                        activity.getCell(this.activityModel.columns[columnIndex], true);

                Session session = super.getSession();
                ComponentNode dialog =
                        DialogUtil.loadFromPath("kern/process/resources/diaFunctionArrow.xml");
                // Same setting as withOutput. Together with the editable and compact flags it
                // picks one of four dialog keys. Views that are neither editable nor compact get
                // M3Text03 or M3Text02; all others get M3Text01 or M3Text00, the first of each
                // pair in split mode.
                boolean split = super.getTable().getSettings().splitMode;

                dialog.setKey(!this.editable && !this.compactMode ? split ?
                        "M3Text03" : "M3Text02" :
                        split ?
                                "M3Text01" : "M3Text00");

                dialog.setChildAttribute("_FA02",
                        AttributeKey2.label, withOutput ? "DlAddFi04" :
                        "DlCycle01");

                dialog.removeChild("_FA11");

                ComponentNode inputField = dialog.findByKey("_FA05");
                ComponentNode inputEditor = dialog.findByKey("_FA04");

                TranslationSet inputTranslations = cell.inputTranslations;
                // The translation set is created on first use and stored on the cell, so later
                // edits of the same cell reuse it.
                if (inputTranslations == null)
                {
                    inputTranslations = session.createTranslations();
                    cell.setInputTranslations(inputTranslations);
                }

                TranslationBinder.bind
                        (inputEditor, inputTranslations, cell.inputText, session.getLanguage(), session);

                inputField.setStringValue(cell.inputText);
                TranslationSet outputTranslations = cell.outputTranslations;
                ComponentNode outputField = null;
                ComponentNode outputEditor = null;
                // Output fields exist only in split mode; otherwise their children are removed and
                // the dialog shows the input alone.
                if (withOutput)
                {
                    dialog.setChildAttribute("_FA07",
                            AttributeKey2.label, "DlAddFi05");

                    if (outputTranslations == null)
                    {
                        outputTranslations = session.createTranslations();
                        cell.setOutputTranslations(outputTranslations);
                    }

                    outputField = dialog.findByKey("_FA10");
                    outputEditor = dialog.findByKey("_FA09");

                    TranslationBinder.bind
                            (outputEditor, outputTranslations, cell.outputText, session.getLanguage(), session);

                    outputField.setStringValue(cell.outputText);
                }
                else
                {
                    dialog.removeChild("_FA06");
                    dialog.removeChild("_FA10");
                }

                if (this.editable)
                {
                    if (this.compactMode)
                    {
                        dialog.setAttributeByKey
                                (ParamKey.textChange, Boolean.TRUE);
                    }
                }
                else
                {
                    // Outside edit mode the dialog controls are inactive and only an OK button is
                    // offered.
                    dialog.setActiveRecursive(false);
                    dialog.setButtonsText("kern/resources/butOk.xml");
                }

                // Texts are written back only on result 1. In split mode both texts of the cell
                // are updated.
                if (dialog.handleEvent(this.frame.getRootComponent(), null) == 1)
                {
                    String inputText = StringUtil.toText
                            ((Object) TranslationBinder.collect
                                    (inputEditor, inputTranslations, StringUtil.toText(inputField.getValue())));
                    cell.setInputText(inputText);
                    if (withOutput)
                    {
                        String outputText = StringUtil.toText
                                ((Object) TranslationBinder.collect
                                        (outputEditor, outputTranslations, StringUtil.toText(outputField.getValue())));
                        cell.setOutputText(outputText);
                        super.getTable().setCellTexts(row, column, inputText, outputText, null);
                    }
                    else
                    {
                        super.getTable().setCellText(row, column, inputText, null);
                    }
                }
                dialog.destroy();
            }
        }
        else if ("M3Respo01".equals(command))
        {
            handleKey(47);
        }
        else if ("M3Respo00".equals(command))
        {
            handleKey(57);
        }
        else if ("M3PrEnd00".equals(command))
        {
            if (arrowBuffer.isChecked(command))
            {
                this.selectByState(true);
            }
            else
            {
                this.insertConnector((byte) 4, true);
            }
        }
        else if ("M3Start00".equals(command))
        {
            if (arrowBuffer.isChecked(command))
            {
                this.selectByState(false);
            }
            else
            {
                this.insertConnector((byte) 2, false);
            }
        }
        else if ("MpInfo01".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ArrowConnector)
            {
                this.confirmArrowEdit((ArrowConnector) element, null, true, true);
            }
        }
        else if ("M3Info01".equals(command))
        {
            DiagramElement element;
            if ((element = super.getTable().getSelectedElement()) instanceof ImageShape)
            {
                this.isDropAllowed((ImageShape) element, true);
            }
        }
        else if ("M3Info03".equals(command))
        {
            int row;
            // Only rows below the fixed header rows qualify.
            if ((row = super.getTable().getSelectedRow()) > super.getTable().header.fixedRows())
            {
                this.openDetailDialog(row);
            }
        }
        else if ("M3SubPr00".equals(command))
        {
            int row;
            if ((row = super.getTable().getSelectedRow()) > super.getTable().header.fixedRows())
            {
                try
                {
                    MenuTreeNode tree = this.application.getRepository().processTree.loadTree(false);
                    this.showTreeSearch(tree,
                            tree.findNode(this.activityModel.getActivity(super.getActivityIndex(row)).getSubprocessId(), null), 0, "DtSubPr00");
                }
                catch (BinaryException e)
                {
                    DialogUtil.showError(this.frame.getRootComponent(), "DtError05",
                            StringUtil.describe(e.detail));
                }
            }
        }
        else if ("M3SubPr01".equals(command))
        {
            int row;
            if ((row = super.getTable().getSelectedRow()) > super.getTable().header.fixedRows())
            {
                Activity activity = this.activityModel.getActivity(super.getActivityIndex(row));
                TableCell cell = super.getTable().getCell(row, super.getTable().header.fixedColumns());

                // The style must be applied before setSubprocess clears the link, since
                // hasSubprocess would be false afterwards.
                if (activity.hasSubprocess() && (cell != null))
                {
                    this.applyNodeStyle(activity, cell);
                }
                activity.setSubprocess(0, null,
                        false);
                if (cell != null)
                {
                    cell.setValue(activity.getDisplayText());
                    super.getTable().refresh();
                }
                this.updateMenus();
            }
        }
        else if ("M3SubPr02".equals(command))
        {
            int row = super.getTable().getSelectedRow();
            int activityIndex;
            if ((activityIndex = super.getActivityIndex(row)) > -1)
            {
                ComponentNode dialog;
                ComponentNode descriptionField = (dialog = DialogUtil.loadFromPath
                        ("kern/process/resources/diaCreateProcess.xml")).findByKey("DlDescr00");
                // An empty selected cell presets the description option on and disables it, so it
                // cannot be turned off. A filled cell leaves the option off and editable.
                boolean empty = StringUtil.isEmpty(super.getTable().getCellText(row, super.getTable().getSelectedColumn()));
                descriptionField.setBooleanValue(empty);
                descriptionField.updateEnabled(!empty);
                ComponentNode treeField = dialog.findByKey("_TS000");
                ComponentNode titleEditor = dialog.findByKey("_CP005");
                Session session;
                TranslationSet translations = (session = super.getSession()).createTranslations();
                ProcessTree processTree = this.application.getRepository().processTree;

                try
                {
                    treeField.setValueObject(processTree.loadTree(false));
                    TranslationBinder.bind
                            (titleEditor, translations, null, session.getLanguage(), session);

                    if (dialog.handleEvent
                            (this.frame.getRootComponent(), null) == 1)
                    {
                        MenuTreeNode parent =
                                (MenuTreeNode)
                                treeField.getAttributeByKey(AttributeKey.selection);

                        String title =
                                TranslationBinder.collectTitle
                                        (titleEditor, translations,
                                                StringUtil.isEmpty(dialog.getChildValue("DlTitle00")));

                        Document2 document =
                                new Document2
                                        (-1, title,
                                                session.getLanguage());
                        document.translations = translations;
                        document.createdAt = System.currentTimeMillis();
                        document.author = session.getLoginName();
                        document.authorName = session.getFullName();
                        document.kind = 1;
                        document.state = 2;
                        document.parentId = parent.id;
                        document.parentPath = parent.toString();

                        int documentId;
                        // Only a non-negative id from the create request leads to the subprocess
                        // and the tree update.
                        if ((documentId =
                                StringUtil.toInt(session.request(65, document).getResult())) >
                                -1)
                        {
                            this.createSubprocess(documentId, title,
                                    StringUtil.isTrue(descriptionField.getValue()), activityIndex);

                            MenuTreeNode root = processTree.getRoot();
                            MenuTreeNode folder;
                            // The new node is added only when the parent folder is found by id and
                            // type in the current tree. Otherwise the subprocess is still created,
                            // but the tree stays unchanged.
                            if ((folder = root.find(parent.id, new byte[] { parent.type })) !=
                                null)
                            {
                                folder.add
                                        (new MenuTreeNode(title,
                                                documentId, (byte) 2, false));

                                processTree.update(folder, false);
                                TreeListener listener;
                                // Listeners are told of the change only when one is present and
                                // active.
                                if (((listener = processTree.listener) != null) && (listener.active))
                                {
                                    listener.treeChanged(processTree);
                                }
                            }
                        }
                    }
                }
                catch (BinaryException e)
                {
                    DialogUtil.showError
                            (this.frame.getRootComponent(), "DtError00",
                                    StringUtil.describe(e.detail));
                }

                dialog.destroy();
            }
        }
        else if ("M3Hyper00".equals(command))
        {
            if (super.getTable().getSelectedRow() > super.getTable().header.fixedRows())
            {
                super.showHyperlinkDialog(
                        DialogUtil.loadFromPath("kern/resources/diaHyper.xml"));
            }
        }
        else if ("M3Docum00".equals(command))
        {
            try
            {
                MenuTreeNode root;
                (root = this.application.getRepository().documents.getTree().getRoot()).load();

                ComponentNode dialog;
                (dialog =
                        DialogUtil.loadFromPath
                                ("kern/process/resources/diaInputDocument.xml")).setValue("_TS000", root);

                if (dialog.handleEvent
                        (this.frame.getRootComponent(), this) == 1 && dialog.isValid())
                {
                    this.reportOutput(dialog, this.frame.getRootComponent());
                    // cachedDocument is static and thus shared by all instances. It is added only
                    // when set.
                    if (cachedDocument != null)
                    {
                        this.dialogHelper.add(cachedDocument);
                        cachedDocument.refresh();
                    }
                }
                dialog.destroy();
            }
            catch (BinaryException e)
            {
                DialogUtil.showError
                        (this.frame.getRootComponent(), "DtError00",
                                StringUtil.describe(e.detail));
            }
        }
        else if ("M3Table00".equals(command))
        {
            ComponentNode dialog;
            (dialog =
                    DialogUtil.loadFromPath
                            ("kern/process/resources/diaTableLayout.xml")).setAttributeByKey
                    (ParamKey.tableKey, this.activityModel);

            this.syncDimensions(dialog);

            if (dialog.handleEvent
                    (this.frame.getRootComponent(), this) == 1)
            {
                this.handleEvent(dialog);
            }

            dialog.destroy();
        }
        else if ("DbComme00".equals(command))
        {
            Session session;
            // Needs a connected session and a positive right 15, and below that an enabled module
            // 15.
            if ((session = super.getSession()).isConnected(true, true) &&
                    (session.getRights(15) > 0))
            {
                try
                {
                    SessionModule module;
                    if ((module =
                            session.getModule(15)) != null && module.enabled)
                    {
                        // Pending edits are committed before the document is handed to the module.
                        commitEdits();
                        module.setDocument(this.activeNode);
                        module.init(session, this.application, null);

                        Validator validator =
                            new Validator
                            (module, null, this.frame.getRootComponent(), session, false);
                        validator.show(this.frame.getRootComponent());
                    }
                }
                catch (BinaryException e)
                {
                    DialogUtil.showError
                            (this.frame.getRootComponent(), "DtError09",
                                    StringUtil.describe(e.detail));
                }
            }
        }
        else if ("M3HeadF00".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            super.getTable().setFixedHeader(checked);
            this.activityModel.setFlag(1, checked);
        }
        else if ("M2Devid00".equals(command))
        {
            boolean checked = arrowBuffer.isChecked(command);
            super.getTable().getSettings().splitMode = checked;
            if (checked)
            {
                ProcessDocumentWriter.writeSeparator
                        (super.getTable());
            }
            else
            {
                // Turning split mode off deletes the row numbered with the fixed row count, which
                // is the last header row, and freezes one row fewer.
                int headerRows = super.getTable().header.fixedRows();
                super.getTable().deleteRow(headerRows);

                super.getTable().setFrozenRows(headerRows - 1);
            }
            this.activityModel.setFlag(128, checked);
        }
        else if ("M3Zoom01".equals(command))
        {
            ComponentNode dialog;
            ComponentNode zoomField;
            (zoomField = (dialog =
                    DialogUtil.loadFromPath("kern/process/resources/diaZoom.xml")).findByKey("DlZoom04"))
                    .setStringValue(String.valueOf(this.activityModel.zoom));

            if (dialog.handleEvent
                    (this.frame.getRootComponent(), null) == 1)
            {
                int zoom = StringUtil.toInt(zoomField.getValue());
                // An axis whose scale flag is set (8 horizontal, 4 vertical) stays at 1.0; the
                // other axis takes the percentage, so 150 gives 1.5.
                super.getTable().setZoom(
                        this.activityModel.hasFlag(8, -1) ? 1.0D : zoom / 100D,
                        this.activityModel.hasFlag(4, -1) ? 1.0D : zoom / 100D,
                        true);

                // The percentage is stored even when neither axis uses it.
                this.activityModel.setZoom(zoom);
            }

            dialog.destroy();
        }
        else if ("M3Parti00".equals(command))
        {
            if (arrowBuffer.isChecked(command))
            {
                ProcessDocumentWriter.setTreeRoot(
                        this.application.getRepository().partitions.getRoot());
                this.showPartitions();
            }
            else
            {
                ProcessDocumentWriter.setTreeRoot((MenuTreeNode) null);

                // Attributes are always hidden first and shown again only if flag 256 is set, so
                // they are rebuilt after the partition root is cleared.
                this.hideAttributes();
                if (this.activityModel.hasFlag(256, -1))
                {
                    this.showAttributes();
                }
            }
        }
        else if ("M2Attri00".equals(command))
        {
            boolean shown;
            if (shown =
                    this.activityModel.hasFlag(256, -1))
            {
                this.hideAttributes();
            }
            else
            {
                this.showAttributes();
            }

            // Flag 256 is flipped after the change, so it always matches whether attributes are
            // now shown.
            this.activityModel.setFlag(256, !shown);
        }
        else if ("M2TextV00".equals(command))
        {
            this.activityModel.setFlag(16, arrowBuffer.isChecked(command));

            // Data rows start at row 3 in the extended view and at row 2 otherwise, and run
            // through countRows inclusive.
            int firstRow = super.getViewSettings().extended ?
                    3 : 2;
            int lastRow = ProcessDocumentWriter.countRows
                    (super.getTable(), this.activityModel);
            boolean showText = this.activityModel.hasFlag(16, -1);
            int count = this.activityModel.columnCount();

            for (int row = firstRow; row <= lastRow; row++)
            {
                TableRow tableRow = super.getTable().getRow(row);

                // Rows are indented by the arrow offset only while text is shown.
                tableRow.indent = showText ? ProcessDocumentWriter.getArrowOffset
                        (this.activityModel) : 0;

                for (int i = 0; i < count; i++)
                {
                    this.documentWriter.setTextVisible
                            (super.getTable().getCell
                                    (row, super.getTable().header.fixedColumns() + i + 1),
                                    showText);
                }
            }
            super.getTable().refresh();
        }
        else if ("M2Expan01".equals(command) ||
                "M2Colla02".equals(command))
        {
            // Expand and collapse work only with four fixed columns, and always act on column 2 of
            // the selected row.
            if (super.getTable().header.fixedColumns() == 4)
            {
                this.toggleRow(super.getTable().getSelectedRow(), 2);
            }
        }
        else if ("M3PPart00".equals(command) ||
                ("M3PPart03".equals(command)))
        {
            // Auto refresh stays off for the row loop and the row layout, and is restored after a
            // single refresh.
            super.getTable().getSettings().autoRefresh = false;

            for (int row = super.getTable().header.fixedRows() + 1; row <= super.getTable().getRowCount(); row++)
            {
                int activityIndex;
                // Only these rows change visibility: rows with no activity, rows whose activity
                // findActivity returns, and rows directly after a row without an activity (not
                // counting the first data row). All other rows keep their current state.
                if (((activityIndex = super.getActivityIndex(row)) == -1) ||
                        (this.activityModel.findActivity(activityIndex) != null) ||
                        (row > super.getTable().header.fixedRows() + 1 &&
                                super.getActivityIndex(row - 1) == -1))
                {
                    // `!=` binds tighter than `^`, so the visibility is "row has an activity",
                    // inverted for M3PPart03. M3PPart00 shows an activity row and M3PPart03 hides
                    // it; a row without an activity gets the opposite.
                    super.getTable().setRowVisible(row,
                            activityIndex != -1 ^
                                    "M3PPart03".equals(command));
                }
            }
            this.documentWriter.layoutRows
                    (this.relationList, this.activityModel);

            super.getTable().refresh();
            super.getTable().getSettings().autoRefresh = true;
            updateMenus();
        }
        else if ("M3Chang00".equals(command))
        {
            int column = super.getTable().getSelectedColumn();
            if (this.editable && column > this.superTable().header.fixedColumns() &&
                    column < this.superTable().getColumnCount() - 4)
            {
                try
                {
                    MenuTreeNode root = this.application.getRepository().partitions.getTree();
                    // The root is replaced only when one is already set, so the writer gets the
                    // freshly loaded tree without partitions being switched on.
                    if (ProcessDocumentWriter.hasTreeRoot())
                    {
                        ProcessDocumentWriter.setTreeRoot(root);
                    }
                    // Same mapping as for cell texts. With 2 fixed columns, table column 3 is
                    // model column 0.
                    int columnIndex = column - this.superTable().header.fixedColumns() - 1;
                    this.showTreeSearch(root,
                            root.findNode(this.activityModel.columns[columnIndex].key, null), 1, "DtParti01");
                }
                catch (BinaryException e)
                {
                    DialogUtil.showError(this.frame.getRootComponent(), "DtError05",
                            StringUtil.describe(e.detail));
                }
            }
        }
        else if ("MpDocum00".equals(command))
        {
            showDocuments(false);
        }
        else if ("DlProDo00".equals(command))
        {
            showDocuments(true);
        }
        else if ("M2Trans00".equals(command))
        {
            Translator translator = this.application.getTranslator();
            ComponentNode dialog;
            if ((dialog = translator.openDialog(this.activityModel.languageCode, true,
                    this.frame.getRootComponent())) != null)
            {
                translator.translate(dialog, this.activityModel, this.activeNode,
                        this.frame.getRootComponent(), this.application, super.getSession());
                dialog.destroy();
            }
        }
        else if ("M2Trans01".equals(command))
        {
            Translator translator = this.application.getTranslator();
            Object[] imported;
            int count;
            // A null import counts as zero items, so nothing happens.
            if ((count = (imported = translator.importTranslation(true, this.application)) == null ?
                    0 : imported.length) > 0)
            {
                Object item;
                // The imported document takes the current document's metadata and becomes the
                // active node before the model below refers to it.
                if ((item = imported[0]) instanceof Document2)
                {
                    Document2 document = (Document2) item;
                    document.category = this.activeNode.category;
                    document.accessLevel = this.activeNode.accessLevel;
                    document.state = this.activeNode.state;
                    document.version = this.activeNode.version;
                    document.kind = this.activeNode.kind;
                    document.createdAt = this.activeNode.createdAt;
                    document.author = this.activeNode.author;
                    document.authorName = this.activeNode.authorName;
                    document.setModified(true);
                    this.activeNode = document;
                    commitChanges();
                }
                // With two or more items, the second is taken as the model. With one, the first
                // item is tested again, so a lone Process also loads.
                if (count > 1)
                {
                    item = imported[1];
                }
                if (item instanceof Process)
                {
                    // The new model keeps the old model's document id.
                    int documentId = this.activityModel.documentId;
                    this.activityModel = (Process) item;
                    if (toolState != null)
                    {
                        toolState.setModel(this.activityModel, true);
                    }
                    this.activityModel.setDocumentId(documentId);
                    this.activityModel.setFlag(this.activeNode.viewFlags, true);
                    this.activityModel.document = this.activeNode;
                    this.activityModel.initialized = true;
                    this.currentModel = this.activityModel;
                    rebuildView();
                }
            }
        }
        else if (command != null)
        {
            if (command.startsWith("_Delete"))
            {
                int entry;
                int activityIndex;
                // The suffix after the 7-character prefix is the entry number. A negative number,
                // or a selected row without an activity, does nothing.
                if ((activityIndex = (entry = StringUtil.toInt((Object) command.substring(7))) > -1 ?
                        super.getActivityIndex(super.getTable().getSelectedRow()) : -1) > -1)
                {
                    Activity activity;
                    (activity = this.activityModel.getActivity(activityIndex)).removeEntry(activity.getEntry(entry));
                    try
                    {
                        this.documentWriter.updateRow(super.getTable(), activity,
                                super.getTable().getSelectedRow(), false, null, false, false);
                    }
                    catch (IOException e)
                    {
                        // The IOException is logged, not passed on, so a failed redraw leaves the
                        // entry removed from the model.
                        ErrorLog.getInstance().log(e, 6);
                    }
                }
            }
            else if (command.startsWith("_Open"))
            {
                int documentId;
                // "_OpenC00" is matched earlier and never gets here. For other commands, the
                // suffix after the 5-character prefix is a document id, and a negative one is
                // ignored.
                if ((documentId = StringUtil.toInt((Object) command.substring(5))) > -1)
                {
                    // The document opens editable only when this view is editable and session
                    // right 2 has bit 2 set.
                    this.application.getRepository().documents.open(documentId, -1,
                            this.editable && (super.getSession().getRights(2) & 2) != 0, false, null, false);
                }
            }
            else if (command.startsWith("_Change"))
            {
                int row = super.getTable().getSelectedRow();
                int entry;
                int activityIndex;
                if ((activityIndex = (entry = StringUtil.toInt((Object) command.substring(7))) > -1 ?
                        super.getActivityIndex(row) : -1) > -1)
                {
                    Activity activity = this.activityModel.getActivity(activityIndex);
                    ComponentNode root = this.application.getMainComponent();
                    EntryEditor editor;
                    (editor = new EntryEditor(root, this.application)).open(
                            EntryFormatter.format(activity.getEntry(entry), super.getSession(), true), activity);
                    try
                    {
                        this.documentWriter.updateRow(super.getTable(), activity, row, false, null, false, false);
                    }
                    catch (IOException e)
                    {
                        ErrorLog.getInstance().log(e, 6);
                    }
                    // The editor is closed whether or not the row update failed, since the
                    // exception is caught above.
                    editor.close();
                }
            }
            else if (command.indexOf("://") > -1)
            {
                this.frame.openUrl(command);
            }
            else if (!this.application.getRepository().partitions.handle(command))
            {
                super.handleCommand(command);
            }
        }
    }
}
