package unnamed;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

public final class ActivityDialog extends DiagramBase implements SelectionListener,
    MenuProvider, EditHandler, MouseMotionListener {

    private static final String DEFAULT_DIALOG_PATH =
        "kern/process/resources/diaActivity.xml";
    private static final String NEW_DIALOG_PATH =
        "kern/process/resources/diaActivityNew.xml";
    private static final String FUNCTION_DIALOG_PATH =
        "kern/process/resources/diaFunction.xml";
    private static final String RISKS_DIALOG_PATH =
        "kern/process/resources/diaActivityIMS.xml";
    private static final String RISK_FUNCTIONS_DIALOG_PATH =
        "kern/process/resources/diaActivityIMSOld.xml";
    private static final String KEYFIGURE_TABLEX_PATH =
        "kern/process/resources/comKeyFigureEditor1.xml";
    private static final String KEYFIGURE_EDITOR_PATH =
        "kern/process/resources/comKeyFigureEditor2.xml";
    private static final String KEY_DETAILDLG = "detaildialog";

    private static final ComponentRegistry undoRegistry =
        new ComponentRegistry();
    private static final ComponentRegistry preferences =
        new ComponentRegistry();
    private static final LocaleLookTracker localeTracker =
        new LocaleLookTracker();
    private static CellEditor cachedMenu;
    private static String mainResourcePath;
    private static String alternateResPath;

    private boolean activeDetails;
    private boolean changedFlag;
    private ProcessInfo selectedShape;
    private ComponentAttributes currentDialog;
    private Process currentProcess;
    private FormFiller undoAgent;
    private ImageCache focusedFunction;
    private static Class pageClass;

    /**
     * Deletes the given shape and clears the matching participant reference.
     */
    private void deleteShape(ImageShape shape) {
        int row = super.getGrid().getRow(shape);
        int col = super.getGrid().getColumn(shape);
        // Shapes in the header rows or columns cannot be deleted. The error is logged at level 4
        // and nothing changes.
        if (col < super.getGrid().header.getColumnCount() || row < super.getGrid().header.getRowCount()) {
            Logger2.getInstance().logMessage("Error while deleting a shape: " +
                    "Cannot delete a shape in header-areas!", 4);
        } else {
            int iEdit = StringUtil.toInt(shape.typeCode);
            int shape_line = super.getActivityIndex(row);
            Activity fkt = this.currentProcess.getActivity(shape_line);
            // The first participant sits one column past the header columns. For example, with 2
            // header columns, grid column 5 maps to participants[2].
            Descriptor position = this.currentProcess.participants[col -
                super.getGrid().header.getColumnCount() - 1];
            ActivityField dFImFi = fkt.getField(position, false);
            if (dFImFi == null) {
                // A missing participant field is reported, but the shape is still removed and the
                // document updated.
                Logger2.getInstance().reportError("No activity participant available for shape to be deleted.", 4);
            } else {
                // Type code 1 clears the responsible reference, 3 the assistance and 4 the
                // information. Any other code clears nothing, but the shape is still removed and
                // the activity marked changed.
                if (iEdit == 1) {
                    dFImFi.setResponsible((String) null);
                } else if (iEdit == 3) {
                    dFImFi.setAssistance((String) null);
                } else if (iEdit == 4) {
                    dFImFi.setInformation((String) null);
                }
            }
            fkt.setChanged(true);
            // Auto-update stays off while the shape is removed and the document rewritten. The
            // grid is refreshed once explicitly at the end.
            super.getGrid().getState().autoUpdate = false;
            drawing.removeShape(shape, false);
            // Realign the text in the shape's cell:
            TextCell myCell = super.getGrid().getCell(row, col);
            if ((myCell != null) && (myCell.getTextCount() > 0)) {
                // The alignment depends on whether the grid reports a range covering exactly this
                // cell.
                myCell.getText(0).setHorizontalAlign(
                    super.getGrid().containsRange(row, row, col, col) ? (byte) 25 : (byte) 50);
            }
            // Update document:
            this.writer.updateActivity(drawing, this.currentProcess,
                this.currentProcess.getActivityRow(shape_line));
            super.getGrid().getState().autoUpdate = true;
            super.getGrid().refresh();
        }
    }

    /**
     * Shows the detail dialog of the activity in the given line.
     */
    private void openDetailDialog(int line) {
        // The line must lie strictly below the header rows and map to an activity index of 0 or
        // more. Otherwise no dialog opens.
        if (!(line > super.getGrid().header.getRowCount() &&
             super.getActivityIndex(line) > -1)) {
            return;
        }
        // Every beginDialog is matched by the endDialog below.
        this.owner.beginDialog(this, "");
        // Load resource file and fill form:
        ComponentAttributes dialog = DialogUtil.load(super.isNewLayout() ? NEW_DIALOG_PATH : DEFAULT_DIALOG_PATH);
        dialog.findByKey("KtTitle15").setAttributeByKey(AttributeKey.CONTEXT, this.focusedFunction);
        dialog.setAttributeByKey(ContextKeys.PROCESS, this.currentProcess);
        buildActivityPanels(dialog, false, line);
        // The undo agent is detached while the dialog is open. It is reattached only when
        // showDialog returns 1, and stays detached on any other result.
        this.undoAgent.detach(dialog);
        dialog.setAttribute(AttributeKey2.BOUNDS, StringUtil.asString((Object) HomeDirectory.getProperty(KEY_DETAILDLG)));
        if (dialog.showDialog(this.owner.getRootAttributes(),
                this.undoAgent) == 1) {
            this.undoAgent.attach(dialog);
        }
        this.owner.endDialog(this, "");
        // The bounds are saved whatever the dialog result, and they must be read before dispose.
        HomeDirectory.setProperty(KEY_DETAILDLG, dialog.getAttribute(AttributeKey2.BOUNDS));
        dialog.dispose();
    }

    /**
     * Adapts the sections of the detail dialog to the current settings and fills them.
     */
    private void populateDialog(ComponentAttributes dialog, boolean isChanged) {
        if (dialog == null) {
            return;
        }
        boolean isNew = super.isNewLayout();
        ComponentAttributes tells = dialog.findByKey("_A009");
        // Adapt the detail dialog to the current user mode:
        if (isNew) {
            // Recursively set font:
            dialog.setAttributeAll(AttributeKey2.FONT, "Arial;0;12");
            tells.setAttribute(AttributeKey2.FONT, "Arial;1;12");
            dialog.setChildAttribute("_A100", AttributeKey2.FONT,
                "Arial;1;12");
            dialog.setChildAttribute("M2Risk00", AttributeKey2.FONT,
                "Arial;1;12");
            // Pre/post condition:
            ComponentAttributes condition = dialog.findByKey("DlPreAc00");
            if (condition != null) {
                condition.setAttribute(AttributeKey2.BACKGROUND, "E0E0E0");
                condition.setAttribute(AttributeKey2.BORDER_COLOR, "E0E0E0");
            }
            condition = dialog.findByKey("DlSubAc00");
            if (condition != null) {
                condition.setAttribute(AttributeKey2.BACKGROUND, "E0E0E0");
                condition.setAttribute(AttributeKey2.BORDER_COLOR, "E0E0E0");
            }
        }
        HiddenSettings2 settings = super.getSettings();
        // Activate only those sections which the user wants to see:
        PermissionFlags permissions =
            settings.getPermissions();
        // Every section the user has switched off is removed by its permission key. The one
        // exception is M3Conne09, whose section carries the key DlTab00.
        for (int i = 0; i < PermissionFlags.getCount();
             i++) {
            if (!permissions.isEnabled(i)) {
                String sKey = PermissionFlags.getKey(i);
                // M3Conne09 is removed as DlTab00:
                dialog.removeChild(
                    "M3Conne09".equals(sKey) ? "DlTab00" : sKey);
            }
        }
        // INITIALIZED is set at the end of this method, so on every later call the item lists are
        // not reloaded, combo boxes are not refilled and the risk sections are not rebuilt. Only
        // visibility, labels, colours and field states are reapplied.
        boolean didMaster = StringUtil.isTrue(dialog.getAttributeByKey(ContextKeys.INITIALIZED));
        String textColor;
        // The normal text colour is used only for an unchanged build of an editable dialog.
        // Otherwise the disabled colour is used.
        if (!isChanged) {
            if (this.editable) {
                textColor = isNew ? "333333" : "000000";
            } else {
                textColor = FontSettings.getDisabledColor();
            }
        } else {
            textColor = FontSettings.getDisabledColor();
        }
        // ... and set their content:
        if (permissions.isKeyEnabled("KrTitle01")) {
            ProcessSettings config = settings.getProcessSettings();
            EditableLabels optFields = config.optionalFields;
            ItemList impactReduction = null;
            ItemList drivesImpacts = null;
            // Lists are loaded only on a first, unchanged build. A load failure shows DtError09
            // and leaves the lists null. List 11 serves both optional fields 6 and 7.
            if (!didMaster && !isChanged) {
                try {
                    if (optFields.isActive(5)) {
                        impactReduction = settings.loadItemList(70, true);
                    }
                    if (optFields.isActive(6) ||
                        optFields.isActive(7)) {
                        drivesImpacts = settings.loadItemList(11,
                            false);
                    }
                } catch (BinaryException binaryexception) {
                    DialogUtil.showError(this.owner.getRootAttributes(), "DtError09",
                                         binaryexception.getMessage());
                }
            }
            if (optFields.isActive(5)) {
                dialog.setChildFlag("_A010", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildAttribute("_A200", AttributeKey2.TEXT,
                    optFields.getLabel(5));

                String reduction = optFields.getPreset(5);
                // A preset value, or a rebuild, replaces the combo box with the enabled text field
                // holding the preset. Otherwise the combo box gets the loaded items. The same
                // pattern follows for _A208/_A209 and _A213/_A214.
                if (reduction != null || isChanged) {
                    dialog.removeChild("_A203");
                    ComponentAttributes year = dialog.findByKey("_A204");
                    year.setValue(reduction);
                    year.setAttribute(AttributeKey2.HINT, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster) {
                          dialog.findByKey("_A203").setItems(impactReduction.getItems());
                    }
                }
            }
            if (optFields.isActive(6)) {
                dialog.setChildFlag("_A011", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildAttribute("_A205", AttributeKey2.TEXT,
                    optFields.getLabel(6));

                String event = optFields.getPreset(6);
                if (event != null || isChanged) {
                    dialog.removeChild("_A208");
                    ComponentAttributes year = dialog.findByKey("_A209");
                    year.setValue(event);
                    year.setAttribute(AttributeKey2.HINT, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster) {
                          dialog.findByKey("_A208").setItems(drivesImpacts.getItems());
                    }
                }
            }
            if (optFields.isActive(7)) {
                dialog.setChildFlag("_A012", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildAttribute("_A210", AttributeKey2.TEXT,
                    optFields.getLabel(7));

                String risk = optFields.getPreset(7);
                if (risk != null || isChanged) {
                    dialog.removeChild("_A213");
                    ComponentAttributes year = dialog.findByKey("_A214");
                    year.setValue(risk);
                    year.setAttribute(AttributeKey2.HINT, (String) null);
                    year.setEnabled(true);
                } else {
                    if (!didMaster) {
                          dialog.findByKey("_A213").setItems(drivesImpacts.getItems());
                    }
                }
            }
            if (optFields.isActive(8)) {
                dialog.setChildFlag("_A215", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildFlag("_A218", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildAttribute("_A216", AttributeKey2.TEXT,
                    optFields.getLabel(8));
            }
            if (optFields.isActive(9)) {
                dialog.setChildFlag("_A220", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildFlag("_A223", AttributeKey2.VISIBLE,
                    true);
                dialog.setChildAttribute("_A221", AttributeKey2.TEXT,
                    optFields.getLabel(9));
            }
            // Pre/post condition:
            dialog.setChildAttribute("DlPreAc00",
                AttributeKey2.FOREGROUND, textColor);
            dialog.setChildAttribute("DlSubAc00",
                AttributeKey2.FOREGROUND, textColor);
        }
        // Key figure system:
        if (permissions.isKeyEnabled("M2KeyFi00")) {
            dialog.setChildEnabled("DlShowT02", false);
            dialog.setChildEnabled("DlShowR00", false);
            dialog.setChildEnabled("DbHisto00", false);
            dialog.setChildEnabled("DbActua00", false);
            if (!isChanged) {
                if (this.editable) {
                    dialog.setChildEnabled("_KF100", true);
                    dialog.setChildEnabled("_KF101", true);
                }
            }
            ComponentAttributes keyFigs =
                dialog.findByKey("_KF010");
            if (keyFigs != null) {
                keyFigs.setAttribute(AttributeKey2.FOREGROUND,
                                          textColor);
                keyFigs.setAttribute(AttributeKey2.COLUMN_KEYS,
                    "KtTitle11/DlIMS00/DlArt00/DlRelev00/DlValue03/DlActua04/DlMeasu00/DlEinh00/DlShowT01/DlVersi00/_ReferenceID/_Deleted/_DeletedColor");
                ComponentAttributes dKFITab = DialogUtil.load(KEYFIGURE_TABLEX_PATH);
                // Relevance options pair their labels with the stored values "0" to "3". Value "0"
                // has an empty label.
                dKFITab.setOptions(new DataObjectClass[] {
                    new DataObjectClass("", "0"),
                    new DataObjectClass(settings.translate("Relev00"),
                                            "1"),
                    new DataObjectClass(settings.translate("Relev01"),
                                            "2"),
                    new DataObjectClass(settings.translate("Relev02"),
                                            "3")}
                         );
                ComponentAttributes dKFIEditor =
                    DialogUtil.load(KEYFIGURE_EDITOR_PATH);
                keyFigs.setAttributeByKey(AttributeKey.EDITORS,
                    new ComponentAttributes[]
                    {null, null, null, dKFITab, dKFIEditor});
            }
        }
        // Risk analysis:
        if (super.getOptions().usesIms(
            settings)) {
          // On a first build, the risk tab inside _A009 is replaced by the layout-specific risk
          // dialog and appended as the last child. On a rebuild, the existing tab is kept.
          if (!isChanged) {
              tells.removeChild("M2Risk00");
              ComponentAttributes functions =
                  DialogUtil.load(isNew ? RISKS_DIALOG_PATH
                                            : RISK_FUNCTIONS_DIALOG_PATH);
              tells.insertChild(functions, -1);
          }
          // The risk tab is looked up only on the first population, so labels and combo removal
          // happen once.
          ComponentAttributes ims = !didMaster ?
              dialog.findByKey("M2Risk00") : null;
          if (ims != null) {
              ComponentAttributes risk_functions = ims.findByKey(
                  "DlBewer00");
              String proposals[] = settings.getProposals();
              // All permission keys except the risk tab itself are matched against the risk
              // activity keys. funcID stays -1 when there is no match.
              for (int fkt = 0; fkt < PermissionFlags.getCount();
                   fkt++) {
                  String key = PermissionFlags.getKey(
                      fkt);
                  if ("M2Risk00".equals(key)) {
                      continue;
                  }
                  int funcID = -1;
                  for (int j = 0; j < RiscActivity.getCount();
                       j++) {
                      if (key.equals(RiscActivity.getKey(j))) {
                          funcID = j;
                          break;
                      }
                  }
                  if (!permissions.isEnabled(
                      fkt)) {
                      if (risk_functions != null) {
                          // Delete combo boxes for risk impacts:
                          String funcID_string =
                              "_AI7" + funcID;
                          risk_functions.removeChild(
                              "_AI60" + funcID);
                          for (int i2 = 1; i2 < 10; i2++) {
                              risk_functions.removeChild(
                                  funcID_string + String.valueOf(i2));
                          }
                          risk_functions.removeChild(
                              funcID_string + 'A');
                      }
                  }
                  ComponentAttributes tab =
                      ims.findByKey(key);
                  if (tab != null) {
                      // Permission keys with no matching risk activity keep funcID -1 and leave
                      // their tab untouched.
                      if (!(funcID >= 0)) {
                          continue;
                      }
                      if (permissions.isEnabled(fkt)) {
                          // proposals is indexed by the risk activity index, so it needs an entry
                          // for every index that RiscActivity can return here.
                          tab.setAttribute(AttributeKey2.TEXT,
                              proposals[funcID]);
                          risk_functions.setChildAttribute("_AI60" + funcID,
                              AttributeKey2.TEXT,
                              proposals[funcID]);
                      } else {
                          tab.setEnabled(false);
                      }
                   }
               }
          }
        } else {
            ComponentAttributes tab =
                    dialog.findByKey("M2Risk00");
                if (tab != null) {
                    if (!isNew) {
                        tab.setChildAttribute("DtRiscC00",
                            AttributeKey2.COLOR,
                            (String) null);
                    }
                    // Activate only those functions, on which the
                    // user wants to make risk analyses:
                    HashMap hash = new HashMap();
                    for (int fkt = 0; fkt < RiscActivity.getCount();
                                           fkt++) {
                        String key = RiscActivity.getKey(fkt);
                        hash.put(
                            String.valueOf(RiscActivity.getId(fkt)),
                            permissions.isKeyEnabled(key) ? Boolean.TRUE :
                            Boolean.FALSE);
                    }
                    dialog.setAttributeByKey(ContextKeys.RISK_FLAGS, hash);
                    if (!didMaster) {
                        try {
                            ActivityDialogController.fillSelectedItems(tab,
                                hash, false, false, settings);
                        } catch (BinaryException binaryexception1) {
                            DialogUtil.showError(this.owner.getRootAttributes(), "DtError05",
                                StringUtil.describe(binaryexception1.detail));
                        }
                    }
                    ActivityDialogController.applyFieldStates(tab, false, false);
                }
            }
        // Marks the dialog as populated for every later call.
        dialog.setAttributeByKey(ContextKeys.INITIALIZED, Boolean.TRUE);
    }

    /**
     * Fills the detail dialog and adds a panel for every participant that has references.
     */
    private void buildActivityPanels(ComponentAttributes dialog,
                                     boolean isChanged, int line) {
        if (dialog == null) {
            return;
        }
        Process dStrukLogFile = this.currentProcess;
        dialog.setAttributeByKey(ContextKeys.PROCESS_KEY, dStrukLogFile.documentKey);
        populateDialog(dialog, isChanged);
        HiddenSettings2 settings = super.getSettings();
        // A read-only dialog with active details stays open for viewing: panels are deactivated
        // and add, copy and delete are removed. Without active details, only an OK button remains
        // and _AI002 is removed.
        if (!this.editable) {
            if (this.activeDetails) {
                dialog.setAttributeByKey(ContextKeys.READ_ONLY, Boolean.TRUE);
                ComponentAttributes assputPanel =
                    dialog.findByKey("_A300");
                if (assputPanel != null) {
                    assputPanel.setActiveRecursive(false);
                }
                ComponentAttributes inputPanel =
                    dialog.findByKey("_A400");
                if (inputPanel != null) {
                    inputPanel.setActiveRecursive(false);
                }
                dialog.removeChild("_Add00");
                dialog.removeChild("MpCopy00");
                dialog.removeChild("DbDelet00");
            } else {
                dialog.setButtonsText("kern/resources/butOk.xml");
                dialog.removeChild("_AI002");
            }
        }
        // Responsibilities:
        ComponentAttributes response_tab = dialog.findByKey(
            "_A100");
        if (response_tab != null) {
            if (isChanged) {
                // On a rebuild, the responsibility panels are cleared here and redisplayed with
                // show2 at the end.
                response_tab.clearChildren();
            }
            // Real data:
            Activity skt = this.currentProcess.getActivity(super.getActivityIndex(line));
            if (skt == null) {
                // A missing activity is replaced by an empty placeholder, so participant panels
                // can still be built with no references.
                skt = new Activity(-1, "", 0);
            }
            int fkt_count = this.currentProcess.getParticipantCount();
            int ref_count = FormFiller.REFERENCE_TYPES.length;
            // Without "2.6.0" in the user settings, the last two reference types are left out both
            // when counting and when adding buttons.
            if (!settings.containsUser("2.6.0")) {
                ref_count -= 2;
            }
            for (int fkt = 0; fkt < fkt_count; fkt++) {
                Descriptor position = this.currentProcess.participants[
                    fkt];
                ActivityField dFImFi = skt.getField(position, false);
                // The responsible participant counts one extra button, so it gets a panel even
                // without references.
                int buttonCount = (fkt == this.currentProcess.getResponsibleIndex()) ? 1 : 0;
                if (dFImFi != null) {
                    for (int ref_count_index = 0; ref_count_index < ref_count;
                         ref_count_index++) {
                        // Reference slots are numbered from 1, so REFERENCE_TYPES[i] corresponds
                        // to getReference(i + 1).
                        buttonCount += dFImFi.getReference(ref_count_index + 1) == null ? 0 : 1;
                    }
                }
                // One panel per participant with references:
                if (buttonCount != 0) {
                    ComponentAttributes current_panel =
                        DialogUtil.load("kern/process/resources/comPanel.xml");
                        if (super.isNewLayout()) {
                            current_panel.setAttribute(AttributeKey2.COLOR,
                                "E0E0E0");
                        }
                    // The panel key is the one-based participant number plus the formatted name,
                    // for example "3 Sales".
                    String head = Integer.toString(fkt + 1) + " " +
                        StringUtil.formatName(position.name);
                    current_panel.setKey(head);
                    current_panel.setAttributeByKey(ContextKeys.ICON,
                                                    AbstractFactory.getInstance().createIcon(position.type));
                    // Add the new panel:
                    response_tab.insertChild(current_panel, -1);
                    // Real data:
                    if (dFImFi != null) {
                        for (int ref_count_index = 0;
                                             ref_count_index < ref_count;
                                             ref_count_index++) {
                            String legend = dFImFi.getReference
                                (ref_count_index + 1);
                            if (legend != null) {
                                addFunctionButton(current_panel,
                                    FormFiller.REFERENCE_TYPES[
                                    ref_count_index], buttonCount);
                            }
                        }
                    }
                    // Add responsibilities:
                    if (fkt == this.currentProcess.getResponsibleIndex()) {
                        addFunctionButton(current_panel,
                                          "DlRespo02", buttonCount);
                    }
                }
            }
            if (isChanged) {
                response_tab.show2();
            }
        }
        // M2Risk00
        if (super.getOptions().usesIms(
            settings)) {
            // Disable the proposal combo boxes:
            if (!this.editable) {
                if (this.activeDetails) {
                    ComponentAttributes ims =
                            dialog.findByKey("DlBewer00");
                        if (ims != null) {
                            ims.setActiveRecursive(false);
                        }
                }
            }
        }
        // Without edit rights and active details, the toolbar goes and everything under _A009 is
        // made non-editable. Otherwise, the toolbar is removed only when "2.6.0" is missing from
        // the user settings.
        if (!this.editable && !this.activeDetails) {
            dialog.removeChild("_toolbar");
            disableControls(dialog.findByKey("_A009"));
            dialog.setChildState("_AI100", true);
        } else if (!settings.containsUser("2.6.0")) {
            dialog.removeChild("_toolbar");
            return;
        }
    }

    /**
     * Adds a function panel for the given reference type to the parent panel.
     */
    private void addFunctionButton(ComponentAttributes parent_panel,
                                   String reference_type, int buttonCount) {
        ComponentAttributes request_panel = DialogUtil.load(
            FUNCTION_DIALOG_PATH);
        request_panel.removeChild("buttons");
        if (super.isNewLayout()) {
            request_panel.setAttributeAll(AttributeKey2.FONT, "Arial;0;12");
        }
        ComponentAttributes buttons =
            request_panel.findByKey("_F005");
        if (buttons != null) {
            buttons.setKey(reference_type);
            // More than four buttons are laid out in three grid columns.
            if (buttonCount > 4) {
                buttons.setAttribute(AttributeKey2.GRID_COLUMNS, "3");
            }
            // Buttons are editable only in an editable view without active details.
            buttons.setEditable(this.editable && !this.activeDetails);
            buttons.setFlagAttribute(AttributeKey2.FIXED, true);
            // The variable is reused: _F002 is configured only when _F005 was found, so a layout
            // without _F005 leaves the title and action key unset.
            buttons = request_panel.findByKey("_F002");
        }
        if (buttons != null) {
            buttons.setAttribute(AttributeKey2.TEXT,
                                 super.getGrid().getState().cycleLabels &&
                                 "DlAddFi04".equals(reference_type) ?
                                 "DlCycle01" : reference_type);
            buttons.setAttribute(AttributeKey2.ACTION_KEY,
                                 reference_type);
        }
        if ((buttons = request_panel.findByKey(
            "_F004")) != null) {
            // The reference list gets the key of its type plus "_1", for example DlRespo02_1.
            buttons.setKey(reference_type + "_1");
            buttons.setAttribute(AttributeKey2.TOOLTIP_KEY,
                                 reference_type);
        }
        parent_panel.insertChild(request_panel, -1);
    }

    /**
     * Disables the given component as well as all subcomponents.
     *
     * @param panel
     *            the <code>ComponentAttributes</code> which should be disabled.
     */
    private void disableControls(ComponentAttributes panel) {
        if (panel == null) {
            return;
        }
        // Text panes only lose their editable flag. Trees, tabbed panes and split panes keep their
        // state, but all children are still disabled recursively.
        if ("TextPane".equals(panel.getType())) {
            panel.setFlagAttribute(AttributeKey2.EDITABLE, false);
        } else if (!"Tree".equals(panel.getType()) &&
            !"TabbedPane".equals(panel.getType())
            &&
            !"SplitPane".equals(panel.getType())) {
            panel.setEditable(false);
        }
        for (int i = 0; i < panel.getChildCount(); i++) {
            ComponentAttributes haustier = panel.getChild(i);
            disableControls(haustier);
        }
    }

    /**
     * Edits the reference of the given kind of a participant and stores the result.
     *
     * @return whether the edit was accepted
     */
    private boolean runConnectionEditor(int asso,
            ImageShape shape, TranslationList translation, int row, int col,
            boolean direct) {
        ComponentAttributes ddialog = DialogUtil.load(FUNCTION_DIALOG_PATH);
        int shape_line = super.getActivityIndex(row);
        Activity fkt = this.currentProcess.getActivity(shape_line);
        Descriptor position = this.currentProcess.participants[col -
            super.getGrid().header.getColumnCount() - 1];
        // Unlike deleteShape, this passes true to getField, and the result is dereferenced without
        // a null check.
        ActivityField dFImFi = fkt.getField(position, true);
        ComponentAttributes diaFunctions =
            ddialog.findByKey("_F005");
        ComponentAttributes func_references =
            ddialog.findByKey("_F004");
        String title = null;
        String ref = null;
        TranslationList translationclone = null;
        // Case 1 sets no title, so the layout's own _F002 text stays. Any other asso leaves ref
        // and the data null.
        switch (asso) {
            case 1:
                 ref = dFImFi.responsible;
                 translationclone = dFImFi.responsibleData;
                break;
            case 3:
                title = "M3Conne07";
                ref = dFImFi.assistance;
                translationclone = dFImFi.assistanceData;
                break;
            case 4:
                title = "M3Conne06";
                ref = dFImFi.information;
                translationclone = dFImFi.informationData;
                break;
        }
        // Without stored translation data for this reference, the caller's translation is used and
        // stored with the result.
        if (translationclone == null) {
            translationclone = translation;
        }
        if (title != null) {
            ddialog.setChildAttribute("_F002", AttributeKey2.TEXT,
                                      title);
        }
        diaFunctions.setValue(ref);
        SelectionUpdater.applySelection(
                                     func_references, translationclone, ref,
                                     super.getSettings().getTranslations(), super.getSettings());
        if (!this.editable) {
            if (this.activeDetails) {
                ddialog.setAttributeByKey(ContextKeys.READ_ONLY, Boolean.TRUE);
            } else {
                diaFunctions.setEditable(false);
                ddialog.setButtonsText("kern/resources/butOk.xml");
            }
        }
        // The conditional binds after the ||, so the dialog is shown when the call is direct or
        // auto-accept is off. Otherwise the edit counts as accepted without showing anything, and
        // the current value is stored again.
        boolean ok = direct || !super.getOptions().autoAccept ?
                     (ddialog.showDialog(this.owner.getRootAttributes(),
                                                          null) == 1) : true;
        if (ok) {
            // The entered value passes through renameEntry before it becomes the shape label and
            // the stored reference.
            ref = StringUtil.asString((Object) SelectionUpdater.renameEntry(
                func_references, translationclone, StringUtil.asString(diaFunctions.getValue())));
            if (shape != null) {
                shape.label = StringUtil.toDisplayText(ref);
            }
            if (asso == 1) {
                dFImFi.setResponsible(ref);
                dFImFi.setResponsibleBinaryData(translationclone);
            } else if (asso == 3) {
                dFImFi.setAssistance(ref);
                dFImFi.setAssistanceBinaryData(translationclone);
            } else if (asso == 4) {
                dFImFi.setInformation(ref);
                dFImFi.setInformationBinaryData(translationclone);
            }
            this.writer.updateActivity(drawing, this.currentProcess,
                this.currentProcess.getActivityRow(shape_line));
            fkt.setChanged(true);
        }
        // The dialog is disposed whether or not the edit was accepted.
        ddialog.dispose();
        return ok;
    }

    /**
     * Rewrites the process and keeps the view at its horizontal position.
     */
    private void relocateShape() {
        // Nothing is rewritten or scrolled when no document writer is available.
        if (DocumentWriter.isAvailable()) {
            int column = super.getGrid().getScrollColumn();
            int row = super.getGrid().getScrollRow();
            int area = super.getGrid().getArea();
            super.getGrid().getState().autoUpdate = false;
            this.writer.writeProcess(this.drawing, this.currentProcess);

            super.getGrid().refresh();
            super.getGrid().getState().autoUpdate = true;
            // The horizontal scroll shifts by the change in area. For example, column 5 with area
            // 10 before and 12 after scrolls to column 7, and the row is unchanged.
            super.getGrid().scrollTo(column + (super.getGrid().getArea() -
                                             area), row);
        }
    }
}
