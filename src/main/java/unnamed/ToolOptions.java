/*
 * Holds tool settings, each as a pair of an on/off flag and a string value, and converts them to
 * and from java.util.Properties. toProperties passes every pair through putOption. In plain mode
 * putOption writes a "<base>active" key and a "<base>" key for each pair; in localized mode it
 * writes only the value, under a localized key or the base key. fromProperties reads the same keys
 * back into the same fields. The four exchange values have no flag field: toProperties computes
 * their flag from disableExchangeActive and the value itself. All fields are booleans or strings,
 * so a copy made with duplicate shares no mutable state.
 */
package unnamed;

import java.util.Properties;

/**
 * Flags declared public can be set directly by callers. The values are private and change only in
 * fromProperties, so a flag switched on without a loaded value is written as "" in plain mode and
 * not at all in localized mode.
 */
public final class ToolOptions extends CloneableBase implements Persistable {
    /**
     * Each option is two fields sharing a base name: a flag, written as "true" or "false" under
     * "<base>active", and a value, written under "<base>" or a localized key. Both start unset
     * (false and null), which plain-mode toProperties turns into "false" and an empty string.
     */
    public boolean openBySelectionActive = false;
    private String openBySelectionValue = null;

    public boolean noInsertDialogsActive = false;
    private String noInsertDialogsValue = null;

    public boolean useTreeFrameActive = false;
    private String useTreeFrameValue = null;

    public boolean processLayoutActive = false;
    private String processLayoutValue = null;

    public boolean imsCellActive = false;
    private String imsCellValue = null;

    public boolean actualizeManagerActive = false;
    private String actualizeManagerValue = null;

    public boolean standardColumnWidthActive = false;
    /**
     * Every value is held as text, sizes included; nothing in this class parses or checks it, so
     * any string passes through unchanged.
     */
    private String standardColumnWidthValue = null;

    public boolean standardRowHeightActive = false;
    private String standardRowHeightValue = null;

    public boolean flowColumnsActive = false;
    private String flowColumnsValue = null;

    public boolean standardRuleActive = false;
    private String standardRuleValue = null;

    public boolean popTypeActive = false;
    private String popTypeValue = null;

    public boolean popExpandActive = false;
    private String popExpandValue = null;

    public boolean oldImsActive = false;
    private String oldImsValue = null;

    public boolean shapeTypeProcessActive = false;
    private String shapeTypeProcessValue = null;

    public boolean shapeTypeProcessGroupActive = false;
    private String shapeTypeProcessGroupValue = null;

    public boolean shapeTypeProcessMapActive = false;
    private String shapeTypeProcessMapValue = null;

    public boolean shapeTypeSimpleActive = false;
    private String shapeTypeSimpleValue = null;

    public boolean shapeTypeManualActive = false;
    private String shapeTypeManualValue = null;

    public boolean languageActive = false;
    private String languageValue = null;

    public boolean lookAndFeelActive = false;
    private String lookAndFeelValue = null;

    public boolean leaveStartFrameActive = false;
    private String leaveStartFrameValue = null;

    public boolean extraMnemonicActive = false;
    private String extraMnemonicValue = null;

    public boolean textRejectInformationActive = false;
    private String textRejectInformationValue = null;

    public boolean textCursorActive = false;
    private String textCursorValue = null;

    public boolean maximizedFramesActive = false;
    private String maximizedFramesValue = null;

    public boolean tabbedFramesActive = false;
    private String tabbedFramesValue = null;

    public boolean fileDirActive = false;
    private String fileDirValue = null;

    public boolean documentSymbolActive = false;
    private String documentSymbolValue = null;

    public boolean openDocumentMaskActive = false;
    private String openDocumentMaskValue = null;

    public boolean participantVisibilityActive = false;
    private String participantVisibilityValue = null;

    /**
     * Unlike most neighbors this flag is private and has no accessor in this class, so it is set
     * only by fromProperties; toProperties still writes it like any other pair.
     */
    private boolean closeOnEscapeActive = false;
    private String closeOnEscapeValue = null;

    public boolean popRuleShapeActive = false;
    private String popRuleShapeValue = null;

    public boolean ruleShapeActive = false;
    private String ruleShapeValue = null;

    public boolean ruleShapeAndActive = false;
    private String ruleShapeAndValue = null;

    public boolean ruleShapeOrActive = false;
    private String ruleShapeOrValue = null;

    public boolean ruleShapeXorActive = false;
    private String ruleShapeXorValue = null;

    public boolean processFontActive = false;
    private String processFontValue = null;

    public boolean singleApplicationActive = false;
    private String singleApplicationValue = null;

    public boolean toolbarActive = false;
    private String toolbarValue = null;

    public boolean templateVisibleActive = false;
    private String templateVisibleValue = null;

    public boolean showAssistantActive = false;
    private String showAssistantValue = null;

    public boolean defaultModuleActive = false;
    private String defaultModuleValue = null;

    public boolean templateTypeActive = false;
    private String templateTypeValue = null;

    public boolean modeActive = false;
    private String modeValue = null;

    /**
     * The activity, archived, detail, number, reference and release visibility flags are private
     * in the same way and are filled only from properties.
     */
    private boolean activityVisibleActive = false;
    private String activityVisibleValue = null;

    private boolean archivedVisibleActive = false;
    private String archivedVisibleValue = null;

    private boolean detailVisibleActive = false;
    private String detailVisibleValue = null;

    public boolean strongColorActive = false;
    private String strongColorValue = null;

    private boolean numberVisibleActive = false;
    private String numberVisibleValue = null;

    private boolean referenceVisibleActive = false;
    private String referenceVisibleValue = null;

    public boolean defaultViewActive = false;
    private String defaultViewValue = null;

    public boolean fileLinksActive = false;
    private String fileLinksValue = null;

    public boolean cacheDataActive = false;
    private String cacheDataValue = null;

    public boolean coverInMapActive = false;
    private String coverInMapValue = null;

    public boolean showTooltipActive = false;
    private String showTooltipValue = null;

    public boolean showCriteriaActive = false;
    private String showCriteriaValue = null;

    public boolean releaseSubprocessActive = false;
    private String releaseSubprocessValue = null;

    public boolean switchLanguageActive = false;
    private String switchLanguageValue = null;

    public boolean disableOutlookActive = false;
    private String disableOutlookValue = null;

    public boolean disableExpressActive = false;
    private String disableExpressValue = null;

    public boolean replaceSpecialActive = false;
    private String replaceSpecialValue = null;

    private boolean releaseVisibleActive = false;
    private String releaseVisibleValue = null;

    public boolean useGifActive = false;
    private String useGifValue = null;

    public boolean disableExchangeActive = false;
    private String disableExchangeValue = null;

    public boolean fixHeaderActive = false;
    private String fixHeaderValue = null;

    public boolean disableManagerActive = false;
    private String disableManagerValue = null;

    public boolean openMaskReaderActive = false;
    private String openMaskReaderValue = null;

    public boolean directOpenActive = false;
    private String directOpenValue = null;

    /**
     * The exchange settings have values only. toProperties derives a flag for each as
     * disableExchangeActive or a non-blank value, and fromProperties reads only the value keys, so
     * an "exchange...active" key written in plain mode is never read back here.
     */
    private String exchangeServerValue = null;
    private String exchangeDomainValue = null;
    private String exchangeLoginValue = null;
    private String exchangePasswordValue = null;

    /**
     * These two fields have no initializer, so Java starts them at false and null, the same
     * defaults the fields above set explicitly.
     */
    private boolean taskIndizesActive;
    private String taskIndizesValue;
    
    /**
     * Builds a new Properties on each call, so later edits to this object do not change a result
     * already returned. The localized argument sets the key layout for every option at once: false
     * passes null to putOption and gives two keys per option; true passes a localized name or the
     * empty marker and gives at most one key.
     */
    public final Properties toProperties(boolean localized) {
        // Starts empty with no defaults, so every key in the result comes from one of the
        // putOption calls below.
        final Properties properties=new Properties();

        // When localized, pi is the empty string, which putOption treats as "write the value under
        // the base key". Otherwise it is null like every other name argument, so options using pi
        // behave exactly like the rest in plain mode.
        final String pi = localized ? "" : null;

        // Example: openBySelectionActive true with value "x" gives OpenBySelection=x when
        // localized, and openbyselectionactive=true plus openbyselection=x when not. With the flag
        // false, localized mode writes nothing and plain mode writes openbyselectionactive=false
        // and openbyselection="".
        putOption(properties, "openbyselection", this.openBySelectionActive, this.openBySelectionValue, localized ? "OpenBySelection" : null);
        putOption(properties, "noinsertdialogs", this.noInsertDialogsActive, this.noInsertDialogsValue, localized ? "NoInsertDialogs" : null);
        putOption(properties, "usetreeframe", this.useTreeFrameActive, this.useTreeFrameValue, localized ? "UseTreeFrame" : null);
        putOption(properties, "processlayout", this.processLayoutActive, this.processLayoutValue, pi);
        putOption(properties, "imscell", this.imsCellActive, this.imsCellValue, pi);
        putOption(properties, "actualizemanager", this.actualizeManagerActive, this.actualizeManagerValue, pi);
        putOption(properties, "standardcolumnwidth", this.standardColumnWidthActive, this.standardColumnWidthValue, localized ? "StandardColumnWidth" : null);
        putOption(properties, "standardrowheight", this.standardRowHeightActive, this.standardRowHeightValue, localized ? "StandardRowHeight" : null);
        putOption(properties, "flowcolumns", this.flowColumnsActive, this.flowColumnsValue, localized ? "FlowColumns" : null);
        putOption(properties, "standardrule", this.standardRuleActive, this.standardRuleValue, localized ? "StandardRule" : null);
        putOption(properties, "poptype", this.popTypeActive, this.popTypeValue, pi);
        putOption(properties, "popexpand", this.popExpandActive, this.popExpandValue, pi);
        putOption(properties, "oldims", this.oldImsActive, this.oldImsValue, pi);
        putOption(properties, "shapetypeprocess", this.shapeTypeProcessActive, this.shapeTypeProcessValue, pi);
        putOption(properties, "shapetypeprocessgroup", this.shapeTypeProcessGroupActive, this.shapeTypeProcessGroupValue, pi);
        putOption(properties, "shapetypeprocessmap", this.shapeTypeProcessMapActive, this.shapeTypeProcessMapValue, pi);
        putOption(properties, "shapetypesimple", this.shapeTypeSimpleActive, this.shapeTypeSimpleValue, pi);
        putOption(properties, "shapetypemanual", this.shapeTypeManualActive, this.shapeTypeManualValue, pi);
        putOption(properties, "language", this.languageActive, this.languageValue, pi);
        putOption(properties, "lookandfeel", this.lookAndFeelActive, this.lookAndFeelValue, localized ? "LookAndFeel" : null);
        putOption(properties, "leavestartframe", this.leaveStartFrameActive, this.leaveStartFrameValue, localized ? "LeaveStartFrame" : null);
        // The localized key is extraMnemonics, starting lowercase and ending in s. fromProperties
        // reads the same spelling, so both places must change together.
        putOption(properties, "extramnemonic", this.extraMnemonicActive, this.extraMnemonicValue, localized ? "extraMnemonics" : null);
        putOption(properties, "textrejectinformation", this.textRejectInformationActive, this.textRejectInformationValue, localized ? "TextRejectInformation" : null);
        putOption(properties, "textcursor", this.textCursorActive, this.textCursorValue, localized ? "TextCursor" : null);
        putOption(properties, "maximizedframes", this.maximizedFramesActive, this.maximizedFramesValue, localized ? "MaximizedFrames" : null);
        putOption(properties, "tabbedframes", this.tabbedFramesActive, this.tabbedFramesValue, localized ? "TabbedFrames" : null);
        putOption(properties, "filedir", this.fileDirActive, this.fileDirValue, localized ? "FileDir" : null);
        putOption(properties, "documentsymbol", this.documentSymbolActive, this.documentSymbolValue, pi);
        putOption(properties, "opendocumentmask", this.openDocumentMaskActive, this.openDocumentMaskValue, pi);
        putOption(properties, "participantvisibility", this.participantVisibilityActive, this.participantVisibilityValue, pi);
        // closeOnEscapeActive is private but is written here the same way as the public flags.
        putOption(properties, "closeonescape", this.closeOnEscapeActive, this.closeOnEscapeValue, localized ? "CloseOnEscape" : null);
        putOption(properties, "popruleshape", this.popRuleShapeActive, this.popRuleShapeValue, pi);
        putOption(properties, "ruleshape", this.ruleShapeActive, this.ruleShapeValue, pi);
        putOption(properties, "ruleshapeand", this.ruleShapeAndActive, this.ruleShapeAndValue, pi);
        putOption(properties, "ruleshapeor", this.ruleShapeOrActive, this.ruleShapeOrValue, pi);
        putOption(properties, "ruleshapexor", this.ruleShapeXorActive, this.ruleShapeXorValue, pi);
        putOption(properties, "processfont", this.processFontActive, this.processFontValue, pi);
        putOption(properties, "singleapplication", this.singleApplicationActive, this.singleApplicationValue, localized ? "SingleApplication" : null);
        putOption(properties, "toolbar", this.toolbarActive, this.toolbarValue, localized ? "Toolbar" : null);
        // The localized key TempVisible does not follow the base name. fromProperties uses the
        // same string, so the two must stay in step.
        putOption(properties, "templatevisible", this.templateVisibleActive, this.templateVisibleValue, localized ? "TempVisible" : null);
        putOption(properties, "showassistant", this.showAssistantActive, this.showAssistantValue, pi);
        putOption(properties, "defaultmodule", this.defaultModuleActive, this.defaultModuleValue, pi);
        putOption(properties, "templatetype", this.templateTypeActive, this.templateTypeValue, localized ? "TemplateType" :null);
        putOption(properties, "mode", this.modeActive, this.modeValue, pi);
        // These private visibility flags are written in both modes, although within this class
        // only fromProperties sets them.
        putOption(properties, "activityvisible", this.activityVisibleActive, this.activityVisibleValue, pi);
        putOption(properties, "archivedvisible", this.archivedVisibleActive, this.archivedVisibleValue, pi);
        putOption(properties, "detailvisible", this.detailVisibleActive, this.detailVisibleValue, localized ? "DetailVisible" : null);
        putOption(properties, "strongcolor", this.strongColorActive, this.strongColorValue, pi);
        putOption(properties, "numbervisible", this.numberVisibleActive, this.numberVisibleValue, pi);
        putOption(properties, "referencevisible", this.referenceVisibleActive, this.referenceVisibleValue, pi);
        putOption(properties, "defaultview", this.defaultViewActive, this.defaultViewValue, pi);
        putOption(properties, "filelinks", this.fileLinksActive, this.fileLinksValue, pi);
        putOption(properties, "cachedata", this.cacheDataActive, this.cacheDataValue, pi);
        putOption(properties, "coverinmap", this.coverInMapActive, this.coverInMapValue, pi);
        putOption(properties, "showtooltip", this.showTooltipActive, this.showTooltipValue, pi);
        putOption(properties, "showcriteria", this.showCriteriaActive, this.showCriteriaValue, pi);
        putOption(properties, "releasesubprocess", this.releaseSubprocessActive, this.releaseSubprocessValue, pi);
        putOption(properties, "switchlanguage", this.switchLanguageActive, this.switchLanguageValue, pi);
        putOption(properties, "disableoutlook", this.disableOutlookActive, this.disableOutlookValue, pi);
        putOption(properties, "disableexpress", this.disableExpressActive, this.disableExpressValue, pi);
        putOption(properties, "replacespecial", this.replaceSpecialActive, this.replaceSpecialValue, pi);
        putOption(properties, "releasevisible", this.releaseVisibleActive, this.releaseVisibleValue, pi);
        putOption(properties, "usegif", this.useGifActive, this.useGifValue, pi);
        putOption(properties, "disableexchange", this.disableExchangeActive, this.disableExchangeValue, pi);
        putOption(properties, "fixheader", this.fixHeaderActive, this.fixHeaderValue, pi);
        putOption(properties, "disablemanager", this.disableManagerActive, this.disableManagerValue, pi);
        putOption(properties, "openmaskreader", this.openMaskReaderActive, this.openMaskReaderValue, pi);
        putOption(properties, "directopen", this.directOpenActive, this.directOpenValue, pi);
        // Each exchange value gets a computed flag: true when disableExchangeActive is set or
        // StringUtils.isBlank does not report the value blank. Example: with disableExchangeActive
        // false and exchangeServerValue "host", plain mode writes exchangeserveractive=true and
        // exchangeserver=host. With a blank value it writes exchangeserveractive=false and
        // exchangeserver="". In localized mode a null value is still skipped whatever the flag.
        putOption(properties, "exchangeserver", this.disableExchangeActive || !StringUtils.isBlank(this.exchangeServerValue), this.exchangeServerValue, pi);
        putOption(properties, "exchangedomain", this.disableExchangeActive || !StringUtils.isBlank(this.exchangeDomainValue), this.exchangeDomainValue, pi);
        putOption(properties, "exchangelogin", this.disableExchangeActive || !StringUtils.isBlank(this.exchangeLoginValue), this.exchangeLoginValue, pi);
        putOption(properties, "exchangepassword", this.disableExchangeActive || !StringUtils.isBlank(this.exchangePasswordValue), this.exchangePasswordValue, pi);
        // taskindizes is written last and uses its base key in both modes, because it passes pi.
        putOption(properties, "taskindizes", this.taskIndizesActive, this.taskIndizesValue, pi);
        return properties;
    }

    /**
     * Overwrites every flag and value, so options missing from the input are reset rather than
     * kept. Properties.getProperty returns null for an absent key, so the value becomes null and
     * the flag depends on how StringUtils.toBoolean treats null. A null properties argument throws
     * NullPointerException at the first lookup.
     */
    public final void fromProperties(Properties properties, boolean localized) {
        // Flags always come from the lowercase "<base>active" key, whatever localized says.
        // Localized output from toProperties contains no such keys, so only plain-mode output
        // supplies the flags on reading back.
        this.openBySelectionActive = StringUtils.toBoolean(properties.getProperty("openbyselectionactive"));
        // Values are taken as stored. An inactive or null value written in plain mode comes back
        // as the empty string, not as null.
        this.openBySelectionValue = properties.getProperty(localized ? "OpenBySelection" : "openbyselection");

        this.noInsertDialogsActive = StringUtils.toBoolean(properties.getProperty("noinsertdialogsactive"));
        this.noInsertDialogsValue = properties.getProperty(localized ? "NoInsertDialogs" : "noinsertdialogs");

        this.useTreeFrameActive = StringUtils.toBoolean(properties.getProperty("usetreeframeactive"));
        this.useTreeFrameValue = properties.getProperty(localized ? "UseTreeFrame" : "usetreeframe");

        this.processLayoutActive = StringUtils.toBoolean(properties.getProperty("processlayoutactive"));
        // Options without a localized name read the base key in both modes. This matches
        // toProperties, which writes them under the base key when localized, via pi.
        this.processLayoutValue = properties.getProperty("processlayout");

        this.imsCellActive = StringUtils.toBoolean(properties.getProperty("imscellactive"));
        this.imsCellValue = properties.getProperty("imscell");

        this.actualizeManagerActive = StringUtils.toBoolean(properties.getProperty("actualizemanageractive"));
        this.actualizeManagerValue = properties.getProperty("actualizemanager");

        this.standardColumnWidthActive = StringUtils.toBoolean(properties.getProperty("standardcolumnwidthactive"));
        this.standardColumnWidthValue = properties.getProperty(localized ? "StandardColumnWidth" : "standardcolumnwidth");

        this.standardRowHeightActive = StringUtils.toBoolean(properties.getProperty("standardrowheightactive"));
        this.standardRowHeightValue = properties.getProperty(localized ? "StandardRowHeight" : "standardrowheight");

        this.flowColumnsActive = StringUtils.toBoolean(properties.getProperty("flowcolumnsactive"));
        this.flowColumnsValue = properties.getProperty(localized ? "FlowColumns" : "flowcolumns");

        this.standardRuleActive = StringUtils.toBoolean(properties.getProperty("standardruleactive"));
        this.standardRuleValue = properties.getProperty(localized ? "StandardRule" : "standardrule");

        this.popTypeActive = StringUtils.toBoolean(properties.getProperty("poptypeactive"));
        this.popTypeValue = properties.getProperty("poptype");

        this.popExpandActive = StringUtils.toBoolean(properties.getProperty("popexpandactive"));
        this.popExpandValue = properties.getProperty("popexpand");

        this.oldImsActive = StringUtils.toBoolean(properties.getProperty("oldimsactive"));
        this.oldImsValue = properties.getProperty("oldims");

        this.shapeTypeProcessActive = StringUtils.toBoolean(properties.getProperty("shapetypeprocessactive"));
        this.shapeTypeProcessValue = properties.getProperty("shapetypeprocess");

        this.shapeTypeProcessGroupActive = StringUtils.toBoolean(properties.getProperty("shapetypeprocessgroupactive"));
        this.shapeTypeProcessGroupValue = properties.getProperty("shapetypeprocessgroup");

        this.shapeTypeProcessMapActive = StringUtils.toBoolean(properties.getProperty("shapetypeprocessmapactive"));
        this.shapeTypeProcessMapValue = properties.getProperty("shapetypeprocessmap");

        this.shapeTypeSimpleActive = StringUtils.toBoolean(properties.getProperty("shapetypesimpleactive"));
        this.shapeTypeSimpleValue = properties.getProperty("shapetypesimple");

        this.shapeTypeManualActive = StringUtils.toBoolean(properties.getProperty("shapetypemanualactive"));
        this.shapeTypeManualValue = properties.getProperty("shapetypemanual");

        this.languageActive = StringUtils.toBoolean(properties.getProperty("languageactive"));
        this.languageValue = properties.getProperty("language");

        this.lookAndFeelActive = StringUtils.toBoolean(properties.getProperty("lookandfeelactive"));
        this.lookAndFeelValue = properties.getProperty(localized ? "LookAndFeel" : "lookandfeel");

        this.leaveStartFrameActive = StringUtils.toBoolean(properties.getProperty("leavestartframeactive"));
        this.leaveStartFrameValue = properties.getProperty(localized ? "LeaveStartFrame" : "leavestartframe");

        this.extraMnemonicActive = StringUtils.toBoolean(properties.getProperty("extramnemonicactive"));
        // Reads the same extraMnemonics spelling that toProperties writes in localized mode.
        this.extraMnemonicValue = properties.getProperty(localized ? "extraMnemonics" : "extramnemonic");

        this.textRejectInformationActive = StringUtils.toBoolean(properties.getProperty("textrejectinformationactive"));
        this.textRejectInformationValue = properties.getProperty(localized ? "TextRejectInformation" : "textrejectinformation");

        this.textCursorActive = StringUtils.toBoolean(properties.getProperty("textcursoractive"));
        this.textCursorValue = properties.getProperty(localized ? "TextCursor" : "textcursor");

        this.maximizedFramesActive = StringUtils.toBoolean(properties.getProperty("maximizedframesactive"));
        this.maximizedFramesValue = properties.getProperty(localized ? "MaximizedFrames" : "maximizedframes");

        this.tabbedFramesActive = StringUtils.toBoolean(properties.getProperty("tabbedframesactive"));
        this.tabbedFramesValue = properties.getProperty(localized ? "TabbedFrames" : "tabbedframes");

        this.fileDirActive = StringUtils.toBoolean(properties.getProperty("filediractive"));
        this.fileDirValue = properties.getProperty(localized ? "FileDir" : "filedir");

        this.documentSymbolActive = StringUtils.toBoolean(properties.getProperty("documentsymbolactive"));
        this.documentSymbolValue = properties.getProperty("documentsymbol");

        this.openDocumentMaskActive = StringUtils.toBoolean(properties.getProperty("opendocumentmaskactive"));
        this.openDocumentMaskValue = properties.getProperty("opendocumentmask");

        this.participantVisibilityActive = StringUtils.toBoolean(properties.getProperty("participantvisibilityactive"));
        this.participantVisibilityValue = properties.getProperty("participantvisibility");

        this.closeOnEscapeActive = StringUtils.toBoolean(properties.getProperty("closeonescapeactive"));
        this.closeOnEscapeValue = properties.getProperty(localized ? "CloseOnEscape" : "closeonescape");

        this.popRuleShapeActive = StringUtils.toBoolean(properties.getProperty("popruleshapeactive"));
        this.popRuleShapeValue = properties.getProperty("popruleshape");

        this.ruleShapeActive = StringUtils.toBoolean(properties.getProperty("ruleshapeactive"));
        this.ruleShapeValue = properties.getProperty("ruleshape");

        this.ruleShapeAndActive = StringUtils.toBoolean(properties.getProperty("ruleshapeandactive"));
        this.ruleShapeAndValue = properties.getProperty("ruleshapeand");

        this.ruleShapeOrActive = StringUtils.toBoolean(properties.getProperty("ruleshapeoractive"));
        this.ruleShapeOrValue = properties.getProperty("ruleshapeor");

        this.ruleShapeXorActive = StringUtils.toBoolean(properties.getProperty("ruleshapexoractive"));
        this.ruleShapeXorValue = properties.getProperty("ruleshapexor");

        this.processFontActive = StringUtils.toBoolean(properties.getProperty("processfontactive"));
        this.processFontValue = properties.getProperty("processfont");

        this.singleApplicationActive = StringUtils.toBoolean(properties.getProperty("singleapplicationactive"));
        this.singleApplicationValue = properties.getProperty(localized ? "SingleApplication" : "singleapplication");

        this.toolbarActive = StringUtils.toBoolean(properties.getProperty("toolbaractive"));
        this.toolbarValue = properties.getProperty(localized ? "Toolbar" : "toolbar");

        this.templateVisibleActive = StringUtils.toBoolean(properties.getProperty("templatevisibleactive"));
        // Reads the TempVisible key written by localized toProperties, not a name built from the
        // base.
        this.templateVisibleValue = properties.getProperty(localized ? "TempVisible" : "templatevisible");

        this.showAssistantActive = StringUtils.toBoolean(properties.getProperty("showassistantactive"));
        this.showAssistantValue = properties.getProperty("showassistant");

        this.defaultModuleActive = StringUtils.toBoolean(properties.getProperty("defaultmoduleactive"));
        this.defaultModuleValue = properties.getProperty("defaultmodule");

        this.templateTypeActive = StringUtils.toBoolean(properties.getProperty("templatetypeactive"));
        this.templateTypeValue = properties.getProperty(localized ? "TemplateType" : "templatetype");

        this.modeActive = StringUtils.toBoolean(properties.getProperty("modeactive"));
        this.modeValue = properties.getProperty("mode");

        this.activityVisibleActive = StringUtils.toBoolean(properties.getProperty("activityvisibleactive"));
        this.activityVisibleValue = properties.getProperty("activityvisible");

        this.archivedVisibleActive = StringUtils.toBoolean(properties.getProperty("archivedvisibleactive"));
        this.archivedVisibleValue = properties.getProperty("archivedvisible");

        this.detailVisibleActive = StringUtils.toBoolean(properties.getProperty("detailvisibleactive"));
        this.detailVisibleValue = properties.getProperty(localized ? "DetailVisible" : "detailvisible");

        this.strongColorActive = StringUtils.toBoolean(properties.getProperty("strongcoloractive"));
        this.strongColorValue = properties.getProperty("strongcolor");

        this.numberVisibleActive = StringUtils.toBoolean(properties.getProperty("numbervisibleactive"));
        this.numberVisibleValue = properties.getProperty("numbervisible");

        this.referenceVisibleActive = StringUtils.toBoolean(properties.getProperty("referencevisibleactive"));
        this.referenceVisibleValue = properties.getProperty("referencevisible");

        this.defaultViewActive = StringUtils.toBoolean(properties.getProperty("defaultviewactive"));
        this.defaultViewValue = properties.getProperty("defaultview");

        this.fileLinksActive = StringUtils.toBoolean(properties.getProperty("filelinksactive"));
        this.fileLinksValue = properties.getProperty("filelinks");

        this.cacheDataActive = StringUtils.toBoolean(properties.getProperty("cachedataactive"));
        this.cacheDataValue = properties.getProperty("cachedata");

        this.coverInMapActive = StringUtils.toBoolean(properties.getProperty("coverinmapactive"));
        this.coverInMapValue = properties.getProperty("coverinmap");

        this.showTooltipActive = StringUtils.toBoolean(properties.getProperty("showtooltipactive"));
        this.showTooltipValue = properties.getProperty("showtooltip");

        this.showCriteriaActive = StringUtils.toBoolean(properties.getProperty("showcriteriaactive"));
        this.showCriteriaValue = properties.getProperty("showcriteria");

        this.releaseSubprocessActive = StringUtils.toBoolean(properties.getProperty("releasesubprocessactive"));
        this.releaseSubprocessValue = properties.getProperty("releasesubprocess");

        this.switchLanguageActive = StringUtils.toBoolean(properties.getProperty("switchlanguageactive"));
        this.switchLanguageValue = properties.getProperty("switchlanguage");

        this.disableOutlookActive = StringUtils.toBoolean(properties.getProperty("disableoutlookactive"));
        this.disableOutlookValue = properties.getProperty("disableoutlook");

        this.disableExpressActive = StringUtils.toBoolean(properties.getProperty("disableexpressactive"));
        this.disableExpressValue = properties.getProperty("disableexpress");

        this.replaceSpecialActive = StringUtils.toBoolean(properties.getProperty("replacespecialactive"));
        this.replaceSpecialValue = properties.getProperty("replacespecial");

        this.releaseVisibleActive = StringUtils.toBoolean(properties.getProperty("releasevisibleactive"));
        this.releaseVisibleValue = properties.getProperty("releasevisible");

        this.useGifActive = StringUtils.toBoolean(properties.getProperty("usegifactive"));
        this.useGifValue = properties.getProperty("usegif");

        // disableExchange is read like any other pair. Its flag then also decides whether
        // toProperties writes the four exchange values with a true flag.
        this.disableExchangeActive = StringUtils.toBoolean(properties.getProperty("disableexchangeactive"));
        this.disableExchangeValue = properties.getProperty("disableexchange");

        this.fixHeaderActive = StringUtils.toBoolean(properties.getProperty("fixheaderactive"));
        this.fixHeaderValue = properties.getProperty("fixheader");

        this.disableManagerActive = StringUtils.toBoolean(properties.getProperty("disablemanageractive"));
        this.disableManagerValue = properties.getProperty("disablemanager");

        this.openMaskReaderActive = StringUtils.toBoolean(properties.getProperty("openmaskreaderactive"));
        this.openMaskReaderValue = properties.getProperty("openmaskreader");

        this.directOpenActive = StringUtils.toBoolean(properties.getProperty("directopenactive"));
        this.directOpenValue = properties.getProperty("directopen");

        // taskIndizes is read here before the exchange values but written after them. Read order
        // has no effect, since each field is set on its own.
        this.taskIndizesActive = StringUtils.toBoolean(properties.getProperty("taskindizesactive"));
        this.taskIndizesValue = properties.getProperty("taskindizes");

        // Exchange values are read under their base key only, in both modes, and no flag is read
        // for them.
        this.exchangeServerValue = properties.getProperty("exchangeserver");
        this.exchangeDomainValue = properties.getProperty("exchangedomain");
        this.exchangeLoginValue = properties.getProperty("exchangelogin");
        this.exchangePasswordValue = properties.getProperty("exchangepassword");
    }

    /**
     * Writes one option in one of two layouts, chosen by localizedPropertyName: null selects plain
     * mode, and any other string selects localized mode, where an empty name means "use
     * propertyBase". Neither branch passes a null value to Properties.setProperty, which would
     * throw NullPointerException.
     */
    private static void putOption(Properties properties, String propertyBase, boolean active, String value, String localizedPropertyName) {
        if(localizedPropertyName==null) {
            // In plain mode the flag is always written, as "true" or "false" via String.valueOf.
            properties.setProperty(propertyBase+"active", String.valueOf(active));
            // An inactive flag blanks the value even when one is held, and null also becomes "",
            // so fromProperties reads "" back in both cases.
            properties.setProperty(propertyBase, (value==null || !active) ? "" : value);
        } else {
            // Localized mode writes only when the flag is on and a value exists, and never writes
            // the flag key. In every other case this option adds nothing.
            if(active && value!=null) {
                // Example: base "imscell" with an empty name writes key "imscell", while base
                // "filedir" with "FileDir" writes key "FileDir".
                properties.setProperty(localizedPropertyName.length()==0 ? propertyBase : localizedPropertyName, value);
            }
        }
    }

    /**
     * Returns the constant -1 for every instance, whatever the option values.
     */
    public final int getKind() {return -1;}
}
