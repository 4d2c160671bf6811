/*
 * Defines a closed set of property-name constants, each a PropertyKey object that wraps one fixed
 * text and hands it back from toString(). All constants are built during the class's static
 * initialization, in file order, the first time the class is used. From then on they are shared
 * objects that do not change. Callers pass a constant itself where identity matters and its text
 * where a string name is needed. The class offers no lookup from a text to its constant, so
 * turning a string back into a key has to be done elsewhere by comparing against each constant's
 * toString().
 */
package unnamed;

/**
 * A fixed set of property names. Each name is a constant declared here, and the private
 * constructor stops other classes from adding more. The class does not override equals or
 * hashCode, so two keys are equal only when they are the same object. Compare keys by reference,
 * or compare their toString() text.
 */
public final class PropertyKey {

   /**
    * The text is set once in the constructor and never changes, so the text of each constant stays
    * the same for the life of the program.
    */
   private final String key;
   
   /**
    * Only this class can call this constructor. A second key with the same text would not equal
    * the first one, because equality is by identity.
    */
   private PropertyKey(String key) {
      // The argument is stored without any check. Every call in this class passes a non-null
      // literal, so toString() never returns null for a constant declared here.
      this.key = key;
   }
   
   /**
    * Returns the text exactly as it was given, with its case and dots. This is the only way to
    * read the text, so any lookup by name must use this value.
    */
   public String toString() {
      // Each call returns the same String reference that the constructor stored, so the text can
      // serve as a hash-map key. It matches another string only by exact, case-sensitive
      // String.equals: for example, "actionevent" does not equal the text of actionEvent.
      return key;
   }

   // created without a field that keeps it
   static {
      new PropertyKey("framefocus");
   }
   /**
    * Static blocks and field initializers run in the order they appear in the file. Each constant
    * is set before the next line runs. The field name and its text can differ in case and
    * spelling, and only the text is returned by toString().
    */
   public static final PropertyKey actionCommand = new PropertyKey("actionCommand");
   /**
    * The text starts with an uppercase letter ("ActionEvent"), while click and date are all
    * lowercase. A lookup by string must match the exact case.
    */
   public static final PropertyKey actionEvent = new PropertyKey("ActionEvent");
   /**
    * Like actionEvent, this text begins with an uppercase letter, "ActionEventAdd". It is a key of
    * its own, but a prefix test on "ActionEvent" would match both texts.
    */
   public static final PropertyKey actionEventAdd = new PropertyKey("ActionEventAdd");
   /**
    * The text is all lowercase although the field name is camel case. noColon further down follows
    * the same pattern with "nocolon".
    */
   public static final PropertyKey addColon = new PropertyKey("addcolon");
   public static final PropertyKey addToParent = new PropertyKey("addToParent");
   public static final PropertyKey allFonts = new PropertyKey("allfonts");
   /**
    * The text "allselecteditorclass" has no dot, unlike the ".class" suffix used by
    * colEditableClass, dialogVerifierClass, inputVerifierClass and listenerClass.
    */
   public static final PropertyKey allSelectedEditorClass = new PropertyKey("allselecteditorclass");
   public static final PropertyKey alwaysCloseOnEnter = new PropertyKey("alwayscloseonenter");
   public static final PropertyKey askOnClose = new PropertyKey("askonclose");
   public static final PropertyKey background = new PropertyKey("background");
   /**
    * The border texts vary in case: "bevelborder", "emptyborder" and "lineborder" are lowercase,
    * while nullBorder carries "nullBorder" with an uppercase B.
    */
   public static final PropertyKey bevelBorder = new PropertyKey("bevelborder");
   public static final PropertyKey bold = new PropertyKey("bold");
   public static final PropertyKey border = new PropertyKey("border");
   /**
    * The text is "bordericon", a separate key from icon, selectedIcon and the iconheight and
    * iconwidth keys.
    */
   public static final PropertyKey borderIcon = new PropertyKey("bordericon");
   /**
    * "BorderLayout" and layoutBorder's "layout.Border" are different strings. Likewise, boxLayout,
    * flowLayout and gridBagLayout use mixed case.
    */
   public static final PropertyKey borderLayout = new PropertyKey("BorderLayout");
   public static final PropertyKey boxLayout = new PropertyKey("BoxLayout");
   /**
    * These four keys share the "buttonborder." prefix and differ only in the last part, from
    * bright1 to dark2.
    */
   public static final PropertyKey buttonBorderBright1 = new PropertyKey("buttonborder.bright1");
   public static final PropertyKey buttonBorderBright2 = new PropertyKey("buttonborder.bright2");
   public static final PropertyKey buttonBorderDark1 = new PropertyKey("buttonborder.dark1");
   public static final PropertyKey buttonBorderDark2 = new PropertyKey("buttonborder.dark2");
   /**
    * The text keeps its camel case, "buttonGroup", so it does not follow the lowercase pattern of
    * the buttonborder.* keys above.
    */
   public static final PropertyKey buttonGroup = new PropertyKey("buttonGroup");
   /**
    * The text "calculateprefwidth" is one word, unlike prefWidth's dotted "pref.width".
    */
   public static final PropertyKey calculatePrefWidth = new PropertyKey("calculateprefwidth");
   public static final PropertyKey caretPosition = new PropertyKey("caretposition");
   public static final PropertyKey changeable = new PropertyKey("changeable");
   public static final PropertyKey changeColor = new PropertyKey("changeColor");
   public static final PropertyKey changedAfterApply = new PropertyKey("changedAfterApply");
   public static final PropertyKey changeMaskLength = new PropertyKey("changeMaskLength");
   public static final PropertyKey changePath = new PropertyKey("changePath");
   public static final PropertyKey changeType = new PropertyKey("changeType");
   /**
    * The dotted "change.*" keys are separate from the camel-case changeColor, changePath and
    * changeType above.
    */
   public static final PropertyKey changeBackground = new PropertyKey("change.background");
   public static final PropertyKey changeForeground = new PropertyKey("change.foreground");
   public static final PropertyKey changeIcon = new PropertyKey("change.icon");
   /**
    * Four keys share the "checkboxrenderer." prefix. The two size keys end in "iconheight" and
    * "iconwidth", the same words as the unprefixed iconHeight and iconWidth texts, yet they are
    * distinct strings.
    */
   public static final PropertyKey checkBoxRendererIconHeight = new PropertyKey("checkboxrenderer.iconheight");
   public static final PropertyKey checkBoxRendererIconWidth = new PropertyKey("checkboxrenderer.iconwidth");
   public static final PropertyKey checkBoxRendererSelected = new PropertyKey("checkboxrenderer.selected");
   public static final PropertyKey checkBoxRendererUnselected = new PropertyKey("checkboxrenderer.unselected");
   public static final PropertyKey click = new PropertyKey("click");
   public static final PropertyKey closeOnDoubleClick = new PropertyKey("closeOnDoubleClick");
   /**
    * colEditable ("colEditable") and colEditableClass ("colEditable.class") are two keys. The
    * second text is the first one plus ".class".
    */
   public static final PropertyKey colEditable = new PropertyKey("colEditable");
   public static final PropertyKey colEditableClass = new PropertyKey("colEditable.class");
   public static final PropertyKey columnClass = new PropertyKey("columnClass");
   /**
    * The text is the field name unchanged, "vecColumnNames". It is separate from columns,
    * columnWidths and columnClass.
    */
   public static final PropertyKey vecColumnNames = new PropertyKey("vecColumnNames");
   /**
    * The text is lowercase, "columnresizemode", unlike columnWidths and columnClass, which keep
    * camel case.
    */
   public static final PropertyKey columnResizeMode = new PropertyKey("columnresizemode");
   public static final PropertyKey columns = new PropertyKey("columns");
   public static final PropertyKey columnSelection = new PropertyKey("columnselection");
   public static final PropertyKey columnWidths = new PropertyKey("columnWidths");
   public static final PropertyKey comboSelection = new PropertyKey("comboselection");
   public static final PropertyKey constraint = new PropertyKey("constraint");
   public static final PropertyKey contentType = new PropertyKey("contenttype");
   public static final PropertyKey convertString = new PropertyKey("convertstring");
   /**
    * ctrlNr and lastCtrlNr keep camel case in their texts, "ctrlNr" and "lastCtrlNr".
    */
   public static final PropertyKey ctrlNr = new PropertyKey("ctrlNr");
   public static final PropertyKey date = new PropertyKey("date");
   public static final PropertyKey defaultButton = new PropertyKey("defaultButton");
   public static final PropertyKey deleteButton = new PropertyKey("deletebutton");
   public static final PropertyKey dialogCloseMessage = new PropertyKey("dialogclosemessage");
   /**
    * One of several texts ending in ".class": "dialogVerifier.class" here, with
    * "inputVerifier.class" and "listener.class" further down.
    */
   public static final PropertyKey dialogVerifierClass = new PropertyKey("dialogVerifier.class");
   public static final PropertyKey disableInternalWheelScrolling = new PropertyKey("disableinternalwheelscrolling");
   public static final PropertyKey dividerLocation = new PropertyKey("dividerLocation");
   public static final PropertyKey editable = new PropertyKey("editable");
   public static final PropertyKey editCell = new PropertyKey("editcell");
   public static final PropertyKey editNullValues = new PropertyKey("editNullValues");
   public static final PropertyKey emptyBorder = new PropertyKey("emptyborder");
   /**
    * The text "emptyborder.insets" extends emptyBorder's text with ".insets" and is separate from
    * the plain insets key.
    */
   public static final PropertyKey emptyBorderInsets = new PropertyKey("emptyborder.insets");
   /**
    * The text ends in uppercase "NULL", so "emptyvaluestonull" would not match.
    */
   public static final PropertyKey emptyValuesToNull = new PropertyKey("emptyValuesToNULL");
   public static final PropertyKey enabled = new PropertyKey("enabled");
   public static final PropertyKey expandAll = new PropertyKey("expandall");
   /**
    * The text keeps camel case, "extendPreferredSize", while keepPreferredSize near the end uses
    * "keeppreferredsize".
    */
   public static final PropertyKey extendPreferredSize = new PropertyKey("extendPreferredSize");
   public static final PropertyKey extendedToolTipText = new PropertyKey("extendedtooltiptext");
   public static final PropertyKey extension = new PropertyKey("extension");
   public static final PropertyKey file = new PropertyKey("file");
   public static final PropertyKey fill = new PropertyKey("fill");
   public static final PropertyKey filter = new PropertyKey("filter");
   /**
    * fixCount carries "fixcount" and maxCount carries "maxcount", and both are lowercase.
    */
   public static final PropertyKey fixCount = new PropertyKey("fixcount");
   public static final PropertyKey flowLayout = new PropertyKey("FlowLayout");
   public static final PropertyKey focus = new PropertyKey("focus");
   public static final PropertyKey focusable = new PropertyKey("focusable");
   public static final PropertyKey focusOnError = new PropertyKey("focusonerror");
   public static final PropertyKey font = new PropertyKey("font");
   /**
    * The text "fontsize" begins with font's text "font", so a prefix check on "font" would match
    * both.
    */
   public static final PropertyKey fontSize = new PropertyKey("fontsize");
   public static final PropertyKey foreground = new PropertyKey("foreground");
   public static final PropertyKey format = new PropertyKey("format");
   public static final PropertyKey fullDisabled = new PropertyKey("fulldisabled");
   public static final PropertyKey germanUpperCase = new PropertyKey("germanuppercase");
   public static final PropertyKey gridBagLayout = new PropertyKey("GridBagLayout");
   public static final PropertyKey gridColor = new PropertyKey("gridcolor");
   public static final PropertyKey gridHeight = new PropertyKey("gridheight");
   /**
    * The "GridLayout.*" texts are separate from the "RowGridLayout.*" texts further down. The
    * plain hgap and vgap keys are separate from both.
    */
   public static final PropertyKey gridLayoutCols = new PropertyKey("GridLayout.cols");
   public static final PropertyKey gridLayoutHgap = new PropertyKey("GridLayout.hgap");
   public static final PropertyKey gridLayoutRows = new PropertyKey("GridLayout.rows");
   public static final PropertyKey gridLayoutVgap = new PropertyKey("GridLayout.vgap");
   public static final PropertyKey gridWidth = new PropertyKey("gridwidth");
   public static final PropertyKey hasKeyListener = new PropertyKey("haskeylistener");
   /**
    * Three keys share the "header." prefix, and headerRendererColor goes one level deeper with
    * "header.renderer.color". A prefix test on "header.renderer" matches two of them.
    */
   public static final PropertyKey headerBackground = new PropertyKey("header.background");
   public static final PropertyKey headerRenderer = new PropertyKey("header.renderer");
   public static final PropertyKey headerRendererColor = new PropertyKey("header.renderer.color");
   /**
    * HelpKey and HelpPath both start with an uppercase letter in their texts.
    */
   public static final PropertyKey helpKey = new PropertyKey("HelpKey");
   public static final PropertyKey helpPath = new PropertyKey("HelpPath");
   public static final PropertyKey hgap = new PropertyKey("hgap");
   public static final PropertyKey horizontalAlignment = new PropertyKey("horizontalAlignment");
   public static final PropertyKey horizontalGaps = new PropertyKey("horizontalgaps");
   public static final PropertyKey htmlRowSeparator = new PropertyKey("htmlrowseparator");
   public static final PropertyKey icon = new PropertyKey("icon");
   public static final PropertyKey iconHeight = new PropertyKey("iconheight");
   public static final PropertyKey iconTextGap = new PropertyKey("icontextgap");
   public static final PropertyKey iconWidth = new PropertyKey("iconwidth");
   /**
    * The text "img" belongs to a key separate from icon.
    */
   public static final PropertyKey img = new PropertyKey("img");
   /**
    * The text "inputVerifier.class" has the same form as dialogVerifier.class above.
    */
   public static final PropertyKey inputVerifierClass = new PropertyKey("inputVerifier.class");
   public static final PropertyKey insets = new PropertyKey("insets");
   /**
    * The text is capitalized, "KeyEvent", in the same style as "ActionEvent" rather than the
    * lowercase keys.
    */
   public static final PropertyKey keyEvent = new PropertyKey("KeyEvent");
   public static final PropertyKey label = new PropertyKey("label");
   /**
    * The text "LabelFor" has an uppercase L and F, so a lookup of "labelfor" would not match.
    */
   public static final PropertyKey labelFor = new PropertyKey("LabelFor");
   public static final PropertyKey lastCtrlNr = new PropertyKey("lastCtrlNr");
   public static final PropertyKey layout = new PropertyKey("layout");
   /**
    * The text is capitalized, "LayoutGroup", and is distinct from layout ("layout") and
    * layoutBorder ("layout.Border").
    */
   public static final PropertyKey layoutGroup = new PropertyKey("LayoutGroup");
   public static final PropertyKey layoutBorder = new PropertyKey("layout.Border");
   public static final PropertyKey lineBorder = new PropertyKey("lineborder");
   public static final PropertyKey listenerClass = new PropertyKey("listener.class");
   public static final PropertyKey listenerMethods = new PropertyKey("listener.methods");
   /**
    * The text is capitalized, "ListSelectionModel". treeSelectionModel below follows the same form
    * with "TreeSelectionModel".
    */
   public static final PropertyKey listSelectionModel = new PropertyKey("ListSelectionModel");
   public static final PropertyKey managingFocus = new PropertyKey("managingFocus");
   /**
    * The six mask* keys keep camel case in their texts, from "maskClass" to "maskMin", while
    * viewMask at the end carries "viewmask".
    */
   public static final PropertyKey maskClass = new PropertyKey("maskClass");
   public static final PropertyKey maskDecimals = new PropertyKey("maskDecimals");
   public static final PropertyKey maskDefault = new PropertyKey("maskDefault");
   public static final PropertyKey maskLength = new PropertyKey("maskLength");
   public static final PropertyKey maskMax = new PropertyKey("maskMax");
   public static final PropertyKey maskMin = new PropertyKey("maskMin");
   public static final PropertyKey maxCount = new PropertyKey("maxcount");
   public static final PropertyKey maxHeaderHeight = new PropertyKey("maxheaderheight");
   public static final PropertyKey maximum = new PropertyKey("maximum");
   public static final PropertyKey maxPreferredHeight = new PropertyKey("maxpreferredheight");
   /**
    * The text "maxSize" keeps an uppercase S, while adjustMaxSize near the end carries the
    * all-lowercase "adjustmaxsize".
    */
   public static final PropertyKey maxSize = new PropertyKey("maxSize");
   public static final PropertyKey minHeight = new PropertyKey("minheight");
   public static final PropertyKey minRowCount = new PropertyKey("minrowcount");
   public static final PropertyKey mnemonic = new PropertyKey("mnemonic");
   public static final PropertyKey needListener = new PropertyKey("needlistener");
   public static final PropertyKey noActualize = new PropertyKey("noactualize");
   public static final PropertyKey noButtons = new PropertyKey("noButtons");
   public static final PropertyKey noColon = new PropertyKey("nocolon");
   public static final PropertyKey noDefaultButton = new PropertyKey("nodefaultbutton");
   /**
    * The text is the field name in lowercase ("notediablerows").
    */
   public static final PropertyKey noteDiableRows = new PropertyKey("notediablerows");
   public static final PropertyKey noEditCancel = new PropertyKey("noeditcancel");
   /**
    * noFocusListener and noFocusTransfer keep camel case, while noDefaultButton and noEditCancel
    * are lowercase, so each no* key needs its own exact text.
    */
   public static final PropertyKey noFocusListener = new PropertyKey("noFocusListener");
   public static final PropertyKey noFocusTransfer = new PropertyKey("noFocusTransfer");
   public static final PropertyKey noMinimumSize = new PropertyKey("nominimumsize");
   public static final PropertyKey noMnemonic = new PropertyKey("noMnemonic");
   public static final PropertyKey noScrollPane = new PropertyKey("noscrollpane");
   public static final PropertyKey noSort = new PropertyKey("nosort");
   /**
    * The text is "notNecessary", a key separate from optional near the end.
    */
   public static final PropertyKey notNecessary = new PropertyKey("notNecessary");
   public static final PropertyKey nullBorder = new PropertyKey("nullBorder");
   public static final PropertyKey opaque = new PropertyKey("opaque");
   public static final PropertyKey orientation = new PropertyKey("orientation");
   public static final PropertyKey parentTarget = new PropertyKey("parenttarget");
   public static final PropertyKey popupMenu = new PropertyKey("popupMenu");
   /**
    * The text adds ".show" to popupMenu's text, so "popupMenu" and "popupMenu.show" are two keys.
    */
   public static final PropertyKey popupMenuShow = new PropertyKey("popupMenu.show");
   /**
    * "prefheightadd" has no dot, while prefHeight and prefWidth below use "pref.height" and
    * "pref.width".
    */
   public static final PropertyKey prefHeightAdd = new PropertyKey("prefheightadd");
   public static final PropertyKey prefHeight = new PropertyKey("pref.height");
   public static final PropertyKey prefWidth = new PropertyKey("pref.width");
   public static final PropertyKey quarterDecimals = new PropertyKey("quarterdecimals");
   public static final PropertyKey redrawValues = new PropertyKey("redrawValues");
   public static final PropertyKey renderer = new PropertyKey("renderer");
   public static final PropertyKey resizeWeight = new PropertyKey("resizeweight");
   public static final PropertyKey rollover = new PropertyKey("rollover");
   public static final PropertyKey rowGridLayoutCols = new PropertyKey("RowGridLayout.cols");
   public static final PropertyKey rowGridLayoutRows = new PropertyKey("RowGridLayout.rows");
   /**
    * The text is capitalized ("RowHeight"), unlike rows, minRowCount and variableRowHeight.
    */
   public static final PropertyKey rowHeight = new PropertyKey("RowHeight");
   public static final PropertyKey rows = new PropertyKey("rows");
   public static final PropertyKey rowSelection = new PropertyKey("rowselection");
   public static final PropertyKey save = new PropertyKey("save");
   /**
    * The text "saveState" is separate from save, so a match on "save" alone does not cover it.
    */
   public static final PropertyKey saveState = new PropertyKey("saveState");
   public static final PropertyKey scaleToHeight = new PropertyKey("scaleToHeight");
   public static final PropertyKey scaleToWidth = new PropertyKey("scaleToWidth");
   public static final PropertyKey scrollPaneAdjustment = new PropertyKey("scrollpaneadjustment");
   public static final PropertyKey scrollVisibleRows = new PropertyKey("scrollvisiblerows");
   public static final PropertyKey searchManager = new PropertyKey("searchmanager");
   public static final PropertyKey selectButton = new PropertyKey("selectbutton");
   public static final PropertyKey selectedColumn = new PropertyKey("selectedcolumn");
   /**
    * selectedKey, selectedIcon and selectedIndex keep camel case, while selectedColumn carries the
    * lowercase "selectedcolumn".
    */
   public static final PropertyKey selectedKey = new PropertyKey("selectedKey");
   public static final PropertyKey selectedIcon = new PropertyKey("selectedIcon");
   public static final PropertyKey selectedIndex = new PropertyKey("selectedIndex");
   /**
    * setDisabled, setEnabled and the other set* keys are texts of their own. They are not the
    * plain enabled key.
    */
   public static final PropertyKey setDisabled = new PropertyKey("setDisabled");
   public static final PropertyKey setEnabled = new PropertyKey("setEnabled");
   public static final PropertyKey setMaxMinPref = new PropertyKey("setMaxMinPref");
   /**
    * Unlike the other set* texts, this one is all lowercase, "setmaxwidthpref", so its case cannot
    * be inferred from its neighbours.
    */
   public static final PropertyKey setMaxWidthPref = new PropertyKey("setmaxwidthpref");
   public static final PropertyKey setPreferredSize = new PropertyKey("setPreferredSize");
   public static final PropertyKey setPrefHeightToMax = new PropertyKey("setPrefHeightToMax");
   public static final PropertyKey setPrefMaxHeightWith = new PropertyKey("setPrefMaxHeightWith");
   public static final PropertyKey setPrefWidthToMax = new PropertyKey("setPrefWidthToMax");
   public static final PropertyKey showGrid = new PropertyKey("showgrid");
   /**
    * ShowHorizontalLines and ShowVerticalLines start with an uppercase S, while showGrid carries
    * the lowercase "showgrid".
    */
   public static final PropertyKey showHorizontalLines = new PropertyKey("ShowHorizontalLines");
   public static final PropertyKey showVerticalLines = new PropertyKey("ShowVerticalLines");
   /**
    * bounds sits out of alphabetical order. Declaration order only sets the order in which
    * constants are created and does not affect their texts or identities.
    */
   public static final PropertyKey bounds = new PropertyKey("bounds");
   public static final PropertyKey sort = new PropertyKey("sort");
   public static final PropertyKey sortAsc = new PropertyKey("sortAsc");
   /**
    * sortAsc and sortCol keep camel case, while sort is the plain "sort".
    */
   public static final PropertyKey sortCol = new PropertyKey("sortCol");
   public static final PropertyKey source = new PropertyKey("source");
   public static final PropertyKey tabbedComponentListener = new PropertyKey("tabbedcomponentlistener");
   public static final PropertyKey tableReordering = new PropertyKey("tablereordering");
   /**
    * The text "table.background" is separate from background and from "header.background".
    */
   public static final PropertyKey tableBackground = new PropertyKey("table.background");
   public static final PropertyKey tabPlacement = new PropertyKey("tabPlacement");
   // created without a field that keeps it
   static {
      new PropertyKey("tag");
   }
   /**
    * target, parentTarget ("parenttarget") and checkTarget ("checktarget") are three distinct
    * keys.
    */
   public static final PropertyKey target = new PropertyKey("target");
   public static final PropertyKey textPosition = new PropertyKey("textposition");
   public static final PropertyKey title = new PropertyKey("title");
   public static final PropertyKey toggle = new PropertyKey("toggle");
   /**
    * The tool tip keys share the "toolTip." prefix. toolTipText carries "toolTip.txt", not
    * "toolTip.text".
    */
   public static final PropertyKey toolTipKey = new PropertyKey("toolTip.key");
   public static final PropertyKey toolTipText = new PropertyKey("toolTip.txt");
   public static final PropertyKey topSpacing = new PropertyKey("topSpacing");
   public static final PropertyKey treeSelectionModel = new PropertyKey("TreeSelectionModel");
   public static final PropertyKey type = new PropertyKey("type");
   public static final PropertyKey undo = new PropertyKey("undo");
   public static final PropertyKey variableRowHeight = new PropertyKey("variablerowheight");
   public static final PropertyKey verticalAlignment = new PropertyKey("verticalAlignment");
   public static final PropertyKey vgap = new PropertyKey("vgap");
   public static final PropertyKey visible = new PropertyKey("visible");
   public static final PropertyKey visibleColumns = new PropertyKey("visibleColumns");
   /**
    * weightX and weightY carry the lowercase "weightx" and "weighty". The uppercase letter in each
    * field name is not in the text.
    */
   public static final PropertyKey weightX = new PropertyKey("weightx");
   public static final PropertyKey weightY = new PropertyKey("weighty");

   // Keys read by the dialog framework (DialogElement, ComponentNode); each text is the XML
   // attribute name.
   public static final PropertyKey adjustMaxSize = new PropertyKey("adjustmaxsize");
   /**
    * anchor and defaultAnchor ("defaultanchor") are separate keys.
    */
   public static final PropertyKey anchor = new PropertyKey("anchor");
   public static final PropertyKey bindPath = new PropertyKey("bindpath");
   public static final PropertyKey changeButton = new PropertyKey("changebutton");
   public static final PropertyKey checkTarget = new PropertyKey("checktarget");
   public static final PropertyKey defaultAnchor = new PropertyKey("defaultanchor");
   /**
    * The text "disabled" differs from "fulldisabled" and "setDisabled" above.
    */
   public static final PropertyKey disabled = new PropertyKey("disabled");
   public static final PropertyKey displayName = new PropertyKey("displayname");
   public static final PropertyKey enableLink = new PropertyKey("enablelink");
   public static final PropertyKey invalidKey = new PropertyKey("invalidkey");
   public static final PropertyKey keepPreferredSize = new PropertyKey("keeppreferredsize");
   public static final PropertyKey optional = new PropertyKey("optional");
   public static final PropertyKey sameWidth = new PropertyKey("samewidth");
   public static final PropertyKey scrollable = new PropertyKey("scrollable");
   public static final PropertyKey skipValidation = new PropertyKey("skipvalidation");
   /**
    * The text "toggleroot" is separate from toggle's "toggle".
    */
   public static final PropertyKey toggleRoot = new PropertyKey("toggleroot");

   // Keys that callers name through ContextKeys.
   public static final PropertyKey reference = new PropertyKey("reference");
   /**
    * The text "viewmask" is lowercase, unlike the camel-case mask* texts.
    */
   public static final PropertyKey viewMask = new PropertyKey("viewmask");
}
