/*
 * Reads the process-chart options from Settings into fields, replacing missing or out-of-range
 * values with defaults and clamping numbers. The constructor calls load, and load can be called
 * again to refresh; each run overwrites every field it reads and ends by copying values into the
 * chart fields in loadChartSettings. readOnly, extendedPrint and optionalFields are never touched
 * by load, so a reload keeps them. The query methods combine private fields with session rights,
 * and toggleReleaseVisible writes its flag back to Settings.
 */
package unnamed;

public final class ProcessSettings {
    public boolean actualizeManager;
    boolean cacheData;
    public boolean coverInMap;
    public boolean popExpand;
    public boolean paintMode;
    public boolean modernLayout;
    /**
     * Read only through allowsOldDims.
     */
    private boolean oldDims;
    /**
     * Read through getOpenMode, together with openMaskReader.
     */
    private boolean openBySelection;
    public boolean noInsertDialogs;
    boolean showAssistant;
    public boolean useTreeFrame;
    public boolean popType;
    public boolean releaseSubprocess;
    public boolean releaseVisible;
    boolean switchLanguage;
    public boolean fixHeader;
    boolean disableManager;
    private boolean openMaskReader;
    public boolean directOpen;
    public byte documentShapeTypeSecond;
    public byte documentShapeTypeFirst;
    public byte simpleShapeTypeSecond;
    public byte simpleShapeTypeFirst;
    public byte manualShapeTypeSecond;
    public byte manualShapeTypeFirst;
    public byte popRuleShape;
    public byte ruleShape;
    public byte ruleShapeAnd;
    public byte ruleShapeOr;
    public byte ruleShapeXor;
    public byte processGroupShapeSecond;
    public byte processGroupShapeFirst;
    public byte processMapShapeSecond;
    public byte processMapShapeFirst;
    public byte processShapeSecond;
    public byte processShapeFirst;
    public double standardColumnWidth;
    public double standardRowHeight;
    public int documentSymbol;
    public int flowColumns;
    public int imsCell;
    public int openDocumentMask;
    public int participantVisibility;
    public int standardRule;
    public String defaultModule;
    String taskIndizes;
    public boolean showCriteria;
    public boolean showTooltip;
    /**
     * Bit set that viewFlags masks by session rights; load keeps it positive.
     */
    private int defaultView;
    public int selectionMark;
    public int actualizeMail;
    public int manualTextLength;
    public String windowView;
    /** The template bar starts with the template folder tab (setting TempVisible). */
    public boolean showStartTab;
    /** The template type (setting TemplateType) that the main window's template bar follows. */
    public int templateMode;

    public ProcessSettings() {
        // Every field is filled at construction, so a new instance reflects the settings as they
        // are at that moment.
        load();
    }

    public final void load() {
        this.actualizeManager = StringUtils.toBoolean(Settings.getProperty("actualizemanager"));
        this.imsCell = StringUtils.toInt((Object) Settings.getProperty("imscell"));
        String modeText = Settings.getProperty("mode");
        // Compared after lower-casing in the StringUtils locale, so "Paint" also turns on paint
        // mode; a missing setting leaves it off.
        this.paintMode = modeText != null && modeText.toLowerCase(StringUtils.getLocale()).equals("paint");
        this.standardRowHeight = StringUtils.toDouble((Object) Settings.getProperty("StandardRowHeight"));
        // A zero or negative row height is replaced by 1.0; the column width below is handled the
        // same way.
        if (this.standardRowHeight <= 0.0) {
            this.standardRowHeight = 1.0;
        }
        this.standardColumnWidth = StringUtils.toDouble((Object) Settings.getProperty("StandardColumnWidth"));
        if (this.standardColumnWidth <= 0.0) {
            this.standardColumnWidth = 1.0;
        }
        // Capped at 25 columns, and zero or negative becomes 3. Example: 40 gives 25.
        this.flowColumns = Math.min(25, StringUtils.toInt((Object) Settings.getProperty("FlowColumns")));
        if (this.flowColumns <= 0) {
            this.flowColumns = 3;
        }
        // The standard rule cannot exceed the column count, and zero or negative falls back to the
        // middle column. Example: 5 columns give (5+1)/2 = 3, 4 columns give 2, and a rule of 9
        // with 5 columns gives 5.
        this.standardRule = Math.min(this.flowColumns, StringUtils.toInt((Object) Settings.getProperty("StandardRule")));
        if (this.standardRule <= 0) {
            this.standardRule = (this.flowColumns + 1) / 2;
        }
        // Only the exact value 1 turns this on.
        this.popType = StringUtils.toInt((Object) Settings.getProperty("poptype")) == 1;
        this.popExpand = StringUtils.toBoolean(Settings.getProperty("popexpand"));
        this.oldDims = StringUtils.toBoolean(Settings.getProperty("oldims"));
        String layoutText = Settings.getProperty("processlayout");
        this.modernLayout = layoutText != null && layoutText.toLowerCase(StringUtils.getLocale()).equals("modern");
        // Pushes the layout choice into UiTheme on every load, which affects more than this
        // object.
        UiTheme.applyToggleSelectColor(this.modernLayout);
        this.openBySelection = StringUtils.toBoolean(Settings.getProperty("OpenBySelection"));
        this.noInsertDialogs = StringUtils.toBoolean(Settings.getProperty("NoInsertDialogs"));
        this.useTreeFrame = StringUtils.toBoolean(Settings.getProperty("UseTreeFrame"));
        // Negative values are raised to 0 here and for the next two settings.
        this.documentSymbol = Math.max(0, StringUtils.toInt((Object) Settings.getProperty("documentsymbol")));
        this.openDocumentMask = Math.max(0, StringUtils.toInt((Object) Settings.getProperty("opendocumentmask")));
        this.participantVisibility = Math.max(0, StringUtils.toInt((Object) Settings.getProperty("participantvisibility")));
        // Each shape setting has the form "type,subtype"; the defaults differ by kind, e.g.
        // process 5 and 1, process group 5 and 3.
        String processShapeText = Settings.getProperty("shapetypeprocess");
        this.processShapeFirst = parseShapeType(processShapeText, (byte) 5);
        this.processShapeSecond = parseShapeSubtype(processShapeText, (byte) 1);
        String processGroupShapeText = Settings.getProperty("shapetypeprocessgroup");
        this.processGroupShapeFirst = parseShapeType(processGroupShapeText, (byte) 5);
        this.processGroupShapeSecond = parseShapeSubtype(processGroupShapeText, (byte) 3);
        String processMapShapeText = Settings.getProperty("shapetypeprocessmap");
        this.processMapShapeFirst = parseShapeType(processMapShapeText, (byte) 2);
        this.processMapShapeSecond = parseShapeSubtype(processMapShapeText, (byte) 1);
        String simpleShapeText = Settings.getProperty("shapetypesimple");
        this.simpleShapeTypeFirst = parseShapeType(simpleShapeText, (byte) 5);
        this.simpleShapeTypeSecond = parseShapeSubtype(simpleShapeText, (byte) 1);
        String manualShapeText = Settings.getProperty("shapetypemanual");
        this.manualShapeTypeFirst = parseShapeType(manualShapeText, (byte) 3);
        this.manualShapeTypeSecond = parseShapeSubtype(manualShapeText, (byte) 1);
        String documentShapeText = Settings.getProperty("shapetypedocument");
        this.documentShapeTypeFirst = parseShapeType(documentShapeText, (byte) 3);
        this.documentShapeTypeSecond = parseShapeSubtype(documentShapeText, (byte) 1);
        String ruleShapeText = Settings.getProperty("ruleshape");
        // The four rule shapes default to 18 only when the setting is absent; text that is present
        // is converted as it stands.
        this.ruleShape = ruleShapeText == null ? (byte) 18 : StringUtils.toByte((Object) ruleShapeText);
        String ruleShapeAndText = Settings.getProperty("ruleshapeand");
        this.ruleShapeAnd = ruleShapeAndText == null ? (byte) 18 : StringUtils.toByte((Object) ruleShapeAndText);
        String ruleShapeOrText = Settings.getProperty("ruleshapeor");
        this.ruleShapeOr = ruleShapeOrText == null ? (byte) 18 : StringUtils.toByte((Object) ruleShapeOrText);
        String ruleShapeXorText = Settings.getProperty("ruleshapexor");
        this.ruleShapeXor = ruleShapeXorText == null ? (byte) 18 : StringUtils.toByte((Object) ruleShapeXorText);
        this.popRuleShape = StringUtils.toByte((Object) Settings.getProperty("popruleshape"));
        this.showAssistant = StringUtils.toBoolean(Settings.getProperty("showassistant"));
        this.defaultModule = StringUtils.toStringOrEmpty((Object) Settings.getProperty("defaultmodule"));
        // A blank module name falls back to "ProcessManager".
        if (StringUtils.isBlank(this.defaultModule)) {
            this.defaultModule = "ProcessManager";
        }
        this.taskIndizes = StringUtils.toStringOrEmpty((Object) Settings.getProperty("taskindizes"));
        this.coverInMap = StringUtils.toBoolean(Settings.getProperty("coverinmap"));
        String cacheDataText = Settings.getProperty("cachedata");
        // This flag, showTooltip and releaseVisible count as on when the setting is absent; the
        // other flags depend on toBoolean alone.
        this.cacheData = cacheDataText == null || StringUtils.toBoolean(cacheDataText);
        this.showCriteria = StringUtils.toBoolean(Settings.getProperty("showcriteria"));
        String showTooltipText = Settings.getProperty("showtooltip");
        this.showTooltip = showTooltipText == null || StringUtils.toBoolean(showTooltipText);
        String releaseVisibleText = Settings.getProperty("releasevisible");
        this.releaseVisible = releaseVisibleText == null || StringUtils.toBoolean(releaseVisibleText);
        this.releaseSubprocess = StringUtils.toBoolean(Settings.getProperty("releasesubprocess"));
        this.switchLanguage = StringUtils.toBoolean(Settings.getProperty("switchlanguage"));
        int defaultViewValue = StringUtils.toInt((Object) Settings.getProperty("defaultview"));
        // Zero or negative falls back to 130048.
        this.defaultView = defaultViewValue > 0 ? defaultViewValue : 130048;
        String selectionMarkText;
        ProcessSettings target;
        int selection;
        // Absent or unrecognised text gives 0, "NONE" gives 2 and "LIGHT" gives 1; the match is
        // case-sensitive.
        if ((selectionMarkText = Settings.getProperty("selectionmark")) == null) {
            target = this;
            selection = 0;
        } else if ("NONE".equals(selectionMarkText)) {
            target = this;
            selection = 2;
        } else {
            target = this;
            if ("LIGHT".equals(selectionMarkText)) {
                selection = 1;
            } else {
                selection = 0;
            }
        }
        target.selectionMark = selection;
        this.actualizeMail = StringUtils.toInt((Object) Settings.getProperty("actualizemail"));
        this.manualTextLength = StringUtils.toInt((Object) Settings.getProperty("manualtextlength"));
        // Only negative lengths become 60; 0 is kept.
        if (this.manualTextLength < 0) {
            this.manualTextLength = 60;
        }
        this.fixHeader = StringUtils.toBoolean(Settings.getProperty("fixheader"));
        this.disableManager = StringUtils.toBoolean(Settings.getProperty("disablemanager"));
        this.openMaskReader = StringUtils.toBoolean(Settings.getProperty("openmaskreader"));
        this.directOpen = StringUtils.toBoolean(Settings.getProperty("directopen"));
        this.windowView = Settings.getProperty("windowview");
        // Only "yes", in any letter case, turns this on.
        this.showStartTab = "yes".equalsIgnoreCase(Settings.getProperty("TempVisible"));
        this.templateMode = Math.max(0, StringUtils.toInt((Object) Settings.getProperty("TemplateType")));
        // Must stay last because it copies values read above.
        loadChartSettings();
    }

    /**
     * Subtraction binds tighter than &, so the mask is 524287 (the low 19 bits), or 262143 without
     * right 3, which clears the 262144 bit. Example: the default 130048 does not have that bit, so
     * it passes unchanged either way.
     */
    public final int viewFlags(Session2 context) {
        return this.defaultView & 524287 - (context.hasRight(3) ? 0 : 262144);
    }

    /**
     * Returns false only when oldims is off and the session has right 9.
     */
    public final boolean allowsOldDims(Session2 context) {
        if (!this.oldDims && context.hasRight(9)) {
            return false;
        }
        return true;
    }

    public final boolean getOpenMode(boolean masked) {
        if (masked) {
            return this.openMaskReader;
        }
        return this.openBySelection;
    }

    /**
     * Stores the new value as text under the same key that load reads.
     */
    public final void toggleReleaseVisible() {
        this.releaseVisible = !this.releaseVisible;
        Settings.setProperty("releasevisible", String.valueOf(this.releaseVisible));
    }

    /**
     * Takes the text before the first comma, or the whole text when there is none; a negative
     * result falls back. Example: "4,2" gives 4 and "6" gives 6.
     */
    public static byte parseShapeType(String shapeText, byte fallback) {
        int commaIndex;
        byte value;
        if ((value = StringUtils.toByte((commaIndex = shapeText == null ? -1 : shapeText.indexOf(44)) > -1 ? (Object) shapeText.substring(0, commaIndex) : (Object) shapeText)) < 0) {
            value = fallback;
        }
        return value;
    }

    /**
     * Takes the text after the first comma, or the whole text. Example: "4,2" gives 2, while "6"
     * also gives 6, so a setting without a comma sets type and subtype alike.
     */
    private static byte parseShapeSubtype(String shapeText, byte fallback) {
        int commaIndex;
        byte value;
        if ((value = StringUtils.toByte((commaIndex = shapeText == null ? -1 : shapeText.indexOf(44)) > -1 ? (Object) shapeText.substring(commaIndex + 1) : (Object) shapeText)) < 0) {
            value = fallback;
        }
        return value;
    }


    // The settings as the process chart (ActivityDialog) reads them, filled by load().

    /** New charts start with a fixed header (flag 1): fixheader. */
    public boolean deferred;
    /** Scale factor of a new participant column: StandardColumnWidth. */
    public double columnStyle;
    /** Scale factor of a participant column inserted into a chart: StandardColumnWidth. */
    public double zoom;
    /**
     * Window fitting of a new chart (windowview): character 0 fits the chart to the window height
     * (flag 4), character 1 to the window width (flag 8); '1' on, '0' off, anything else keeps it.
     */
    public String options;
    /** The manager trees are shown in a frame of their own (UseTreeFrame). */
    public boolean windowed;
    /** Shapes and texts are inserted without the insert dialog (NoInsertDialogs). */
    public boolean autoAccept;
    /** Edits are taken without asking back in a dialog (NoInsertDialogs). */
    public boolean silent;
    /** The windows are tabs of the main window (TabbedFrames). */
    public boolean tabbedDesktop;
    /** Start and end connectors are drawn without a transition in the model (not a setting: off). */
    public boolean readOnly;
    /** Split cells may be switched on in every chart, not only in split ones (not a setting: on). */
    public boolean extendedPrint = true;
    /** The optional activity fields of the server settings; set by Session2.getProcessSettings. */
    public EditableLabels optionalFields;

    /**
     * Copies into the chart fields. zoom and columnStyle share the column width, and autoAccept
     * and silent share noInsertDialogs; only tabbedDesktop reads a setting of its own.
     */
    private void loadChartSettings() {
        this.deferred = this.fixHeader;
        this.columnStyle = this.standardColumnWidth;
        this.zoom = this.standardColumnWidth;
        this.options = this.windowView;
        this.windowed = this.useTreeFrame;
        this.autoAccept = this.noInsertDialogs;
        this.silent = this.noInsertDialogs;
        this.tabbedDesktop = StringUtils.toBoolean(Settings.getProperty("TabbedFrames"));
    }
}
