/*
 * Holds the settings of one document export (target format, output location, logo, frame sizes,
 * Word fonts and a set of named option switches) and moves them between a tree of ComponentNode
 * children and the code that writes the export. readSettings fills the fields from the tree,
 * finding each option's child through propertyNames, and writeSettings pushes the fields back,
 * storing default fonts on the way. Before output, setLogoPath(ServerRecord) copies or fetches the
 * logo into the output directory and measures it, so that writeSchema can print one ExportSchema
 * element with the logo size, frame sizes and the options marked for the schema. The
 * selectedOptions array is the state shared by the has... queries, getLinkMode, writeSettings and
 * writeSchema, and removeUnselectedOptions trims it against a permission set.
 */
package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance gets a fixed index and label when it is built; every other field stays mutable and
 * is reset or overwritten by readSettings and the setters.
 */
public final class ExportConfig extends CloneableBase implements Persistable, ImageSource {
    /**
     * Each NamedKey pairs a display text with the extension that getKey returns; the extension
     * field holds such a key, and the code compares it against these constants to tell HTML, Word
     * and PDF output apart.
     */
    public static final NamedKey htmlType = new NamedKey(
            "HyperText Markup Language (*.html)", ".html");
    public static final NamedKey wordType = new NamedKey(
            "Microsoft Word (*.doc)", ".doc");
    public static final NamedKey xmlType = new NamedKey(
            "Extensible Markup Language (*.xml)", ".xml");
    public static final NamedKey foType = new NamedKey(
            "Formatting Objects (*.fo)", ".fo");
    public static final NamedKey pdfType = new NamedKey(
            "Adobe Portable Document Format (*.pdf)", ".pdf");
    public static final NamedKey psType = new NamedKey(
            "Post Script (*.ps)", ".ps");
    static {
        // these types are only constructed, no reference is kept
        new NamedKey(
                "Scalable Vector Graphics (*.svg)", ".svg");
        new NamedKey(
                "Maker Interchange Format - Adobe Framemaker (*.mif)", ".mif");
    }

    /**
     * Position in this array matters: optionFlags and the names in the static block below are
     * matched to these keys by index, so an entry inserted here must be inserted at the same place
     * in both.
     */
    private static final String[] optionKeys = {
            "content-frames", "content-noframes", "content-unsorted",
            "content-sorted", "content-spaces", "content-javascipt",
            "content-applet", "content-sameframe", "content-newframe",
            "content-onlyoneframe", "version-released",
            "version-releasedorlast", "version-last", "export-topic",
            "export-graphic", "export-processdocuments",
            "export-processresources", "export-activitynumber",
            "export-activitytext", "export-activityaim",
            "export-activitydescription", "name-processtitle",
            "group-unsorted", "group-sorted", "group-spaces",
            "group-javascript", "export-processflow", "export-participants",
            "export-input", "export-execution", "export-output", "export-ims",
            "export-ims1", "export-ims2", "export-ims3", "export-ims4",
            "export-ims5", "subprocesses-recursive", "subprocesses-names",
            "subprocesses-empty", "link-copy", "link-relative",
            "link-absolute", "export-header", "export-logofile",
            "export-number", "export-version", "export-status",
            "export-applicationarea", "export-create", "export-audit",
            "export-release", "export-owner", "export-customer",
            "export-archiveduntil", "export-validuntil", "export-keyfigures",
            "use-globaldata", "use-fixheader", "use-idname",
            "export-activitykeyfigures", };

    // true for options that are written as attributes of the export schema
    private static final boolean[] optionFlags = {
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, true, true, true, true, true, true,
            true, true, false, false, false, false, false, true, true, true,
            true, true, true, true, true, true, true, true, false, false,
            false, false, false, false, true, false, true, true, true, true,
            true, true, true, true, true, true, true, true, false, false,
            true, true, };

    /**
     * Maps each option key to the key of its child in the settings tree; readSettings walks its
     * keys to collect the options, and writeSettings uses it to find the child to flag.
     */
    private static final Properties propertyNames = new Properties();
    static {
        String[] nameArray = { "DlConte00", "DlConte02", "DlExpMa14",
                "DlExpMa15", "DlExpMa16", "DlExpMa17", "DlExpMa18",
                "DlExpMa11", "DlExpMa12", "DlExpMa13", "DlState02",
                "DlState03", "DlState04", "DlTopic01", "KmTree06", "DlProDo00",
                "DlProRe00", "KrTitle02", "KrTitle03", "DlAim00", "DlDescr01",
                "DlExpPr01", "DlExpPM01", "DlExpPM02", "DlExpPM03",
                "DlExpPM04", "KrTitle01", "DlInvol00", "DlInput00",
                "M3Conne09", "DtOut00", "M2Risk00", "DlProfi00", "DlSafet00",
                "DlQuali00", "DlRisk00", "DlEnvir00", "DlExpPr00", "DlExpPr03",
                "DlExpPr04", "DlExpMa02", "DlExpMa01", "DlExpMa10",
                "DlHeadI00", "DlLogoF01", "DlNumbe00", "DlVersi00",
                "DlState00", "DlArea00", "DlCreat03", "DlAudit13",
                "DlRelea11", "DlOwner01", "DlCusto00", "DlArchi00",
                "DlUntil01", "DlKeyFi03", "DlUseGl00", "M3Heads00",
                "DlExpFi00", "M2KeyFi00" };
        // Pairs entries by position, so the first key gets the first name; both arrays hold 61
        // entries, and a shorter optionKeys would throw ArrayIndexOutOfBoundsException here while
        // the class loads.
        for (int i = 0; i < nameArray.length; i++) {
            propertyNames.setProperty(optionKeys[i], nameArray[i]);
        }
    }

    /**
     * Returned by getKind, while the byte in kind is returned by getKind3 and set through setKind
     * or setMode.
     */
    private final int index;
    private byte kind;
    private final String label;
    private TranslationSet source;
    private String title;
    /**
     * After readSettings this is the directory part of the chosen path, ending with the separator,
     * or "" when the path has no separator; logo and details paths are built by appending to it.
     */
    private String outputDir;
    private String logoPath;
    private byte[] logoData;
    private String logoLink;
    private String extension;
    /**
     * Layout id taken from a LabeledEntry; 3 adds a details file next to the main file, and 2, 3
     * and 4 turn the header setting on in writeSettings.
     */
    private int layout;
    private String frameTitle;
    private String frameName;
    /**
     * Export width and height, 800 by 600 until readSettings reads them; both are kept as shorts
     * and written back as decimal strings.
     */
    private short width;
    private short height;
    /**
     * Values below 1 are output as 350 by both writeSettings and writeSchema.
     */
    private short frameHeight;
    private int selectedIndex;
    private String fileName;
    /**
     * Each font is held as "font,size,style", the format formatFontString builds and applyWordFont
     * splits.
     */
    private String primaryFont;
    private String secondaryFont;
    private String tertiaryFont;
    private short spacingOne;
    private short spacingTwo;
    private short spacingThree;
    private short spacingFour;
    private byte wordStyle;
    /**
     * Null or empty means no option is selected; addSelectedOption grows the array by one slot per
     * call.
     */
    private String[] selectedOptions;
    /**
     * Read back through getWidth, not through a method named after pages.
     */
    private int pageCount;
    private String imagePath;
    private String framePath;
    private int offset;
    /**
     * Logo size after scaling to fit 170 by 35, or 0 when there is no logo or its size is unknown.
     */
    private int logoHeight;
    private int logoWidth;
    private int frameWidth;
    private boolean imageLoaded;
    /**
     * Set to 20 only when readSettings finds the Word settings node; otherwise it keeps its last
     * value, 0 at first.
     */
    private short wordVersion;

    /**
     * Every field gets a fixed starting value; wordVersion, logoData and language are left at the
     * Java defaults (0 and null).
     */
    public ExportConfig(int index, String title, String label) {
        this.index = index;
        this.kind = 0;
        this.label = label;
        this.source = null;
        this.title = title;
        this.outputDir = null;
        this.logoPath = null;
        this.logoLink = null;
        this.frameTitle = null;
        this.frameName = null;
        this.layout = 0;
        this.extension = null;
        this.width = 800;
        this.height = 600;
        this.frameHeight = 0;
        this.selectedIndex = -1;
        this.fileName = null;
        this.selectedOptions = null;
        this.primaryFont = null;
        this.secondaryFont = null;
        this.tertiaryFont = null;
        this.spacingOne = 0;
        this.spacingTwo = 0;
        this.spacingThree = 0;
        this.spacingFour = 0;
        this.wordStyle = 0;
        this.pageCount = 0;
        this.imagePath = null;
        this.framePath = null;
        this.offset = 0;
        this.logoHeight = 0;
        this.logoWidth = 0;
        this.frameWidth = 0;
        this.imageLoaded = false;
    }

    /**
     * Rebuilds most fields from the child values of atts; when the path child is empty, fileName
     * and outputDir stay null, and the option list is always rebuilt from scratch.
     */
    public final void readSettings(ComponentNode atts) {
        // Cleared first so that a missing output path leaves no file name from an earlier call.
        fileName = null;
        outputDir = StringUtils.toTrimmedString(atts
                .getChildValue("DlExpoF00"));
        // Anything that is not a NamedKey, including a missing child, falls back to HTML, so
        // extension is never null after this call.
        Object type_raw = atts.getChildValue("DlType00");
        NamedKey type = type_raw instanceof NamedKey ? (NamedKey) type_raw
                : htmlType;
        extension = type.getKey();
        if (outputDir != null) {
            int slash = outputDir.lastIndexOf(File.separatorChar);
            int dot = outputDir.lastIndexOf('.');
            // The extension is appended only when the last dot comes before the last separator or
            // is missing; with '/' as separator, "/out/report" becomes "/out/report.html", while
            // "/out/report.txt" keeps its own extension.
            if (dot == -1 || dot < slash) {
                outputDir = new StringBuffer().append(outputDir).append(
                        extension).toString();
            }
            // Continuing that example, slash is 4, so fileName becomes "report.html"; with no
            // separator the whole string becomes the file name.
            if (slash > -1) {
                fileName = outputDir.substring(slash + 1);
            } else {
                fileName = outputDir;
            }
            // Keeps everything up to and including the separator, here "/out/"; for slash -1 this
            // is substring(0, 0), the empty string.
            outputDir = outputDir.substring(0, slash + 1);
            String explicitFileName = StringUtils.toTrimmedString(atts
                    .getChildValue("DlExpoF01"));
            // Only HTML exports take the separate file name child, and only when a path was given,
            // so for other types the name from the path stays.
            if (htmlType.equals(type) && !StringUtils.isBlank(explicitFileName)) {
                fileName = explicitFileName;
            }
        }
        logoPath = StringUtils.toTrimmedString(atts
                .getChildValue("DlLogoF00"));
        logoLink = StringUtils.toTrimmedString(atts
                .getChildValue("DlLogoH00"));
        Object layout_raw = atts.getChildValue("DlLayou00");
        LabeledEntry info = layout_raw instanceof LabeledEntry ? (LabeledEntry) layout_raw
                : null;
        // Layout 1 is the default when the child holds no LabeledEntry.
        layout = info != null ? info.id : 1;
        frameTitle = null;
        frameName = null;
        // Negative or unparsable numbers become at least 0 before the cast to short.
        width = (short) Math.max(0, StringUtils.toInt(atts
                .getChildValue("M3Width01")));
        height = (short) Math.max(0, StringUtils.toInt(atts
                .getChildValue("M3Heigh02")));
        frameHeight = (short) Math.max(0, StringUtils.toInt(atts
                .getChildValue("DlFloat00")));
        // Word settings are read only when the node exists; without it the fonts, spacings and
        // style keep their previous values.
        ComponentNode word_settings = atts.findByKey("DlWordA00");
        if (word_settings != null) {
            wordVersion = 20;
            // The arguments are font, style and size keys, and formatFontString writes them as
            // font, size, style, which is the order applyWordFont reads back.
            primaryFont = formatFontString(word_settings, "DlFonTy00",
                    "DlFonSt00", "DlFonSi00");
            secondaryFont = formatFontString(word_settings, "_EW020", "_EW022",
                    "_EW021");
            tertiaryFont = formatFontString(word_settings, "_EW030", "_EW032",
                    "_EW031");
            spacingOne = StringUtils.toShort(word_settings.getChildValue("_EW008"));
            spacingTwo = StringUtils.toShort(word_settings.getChildValue("_EW010"));
            spacingThree = StringUtils.toShort(word_settings.getChildValue("_EW013"));
            spacingFour = StringUtils.toShort(word_settings.getChildValue("_EW015"));
            wordStyle = StringUtils.toByte(word_settings.getChildValue("_EW003"));
        }
        // Reset before the loop so that calling readSettings twice does not pile up options.
        selectedOptions = null;
        // Properties is a hash table, so options are added in hash order rather than optionKeys
        // order, and writeSchema prints them in that order.
        Enumeration keys = propertyNames.keys();
        while (keys.hasMoreElements()) {
            String option = StringUtils.toStringOrEmpty(keys.nextElement());
            Object value = atts.getChildValue(propertyNames
                    .getProperty(option));
            if (StringUtils.toBoolean(value)) {
                addSelectedOption(option);
            }
        }
    }

    /**
     * Drops process options whose permission bit is off; with null permissions nothing changes.
     */
    public final void removeUnselectedOptions(PermissionFlags permissions) {
        if (permissions != null) {
            // Bit i of permissions governs entry i of this array, so the order here is fixed and
            // differs from optionKeys (for example bit 5 is export-keyfigures, bit 6 export-ims).
            String[] process_settings = { "export-processflow",
                    "export-participants", "export-input", "export-execution",
                    "export-output", "export-keyfigures", "export-ims",
                    "export-ims3", "export-ims5", "export-ims2",
                    "export-ims4", "export-ims1" };
            int option_count = getSelectedOptionCount();
            for (int i = 0; i < process_settings.length; i++) {
                if (!permissions.get(i)) {
                    String setting = process_settings[i];
                    // Removes only the first matching entry per setting; an option added twice
                    // keeps its second copy.
                    for (int j = 0; j < option_count; j++) {
                        if (setting.equals(selectedOptions[j])) {
                            // Example: options [a, export-input, b] with bit 2 off match at j 1,
                            // count drops to 2, [a] is copied and then [b] from index 2, giving
                            // [a, b]; removing all leaves an empty array, which counts as zero
                            // options.
                            option_count--;
                            String[] compact_list = new String[option_count];
                            System.arraycopy(selectedOptions, 0, compact_list,
                                    0, j);
                            System.arraycopy(selectedOptions, j + 1,
                                    compact_list, j, option_count - j);
                            selectedOptions = compact_list;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the fields back into the settings tree, the reverse of readSettings; a null atts does
     * nothing, and null font fields are replaced by defaults that stay in this object.
     */
    public final void writeSettings(ComponentNode atts) {
        if (atts != null) {
            atts.setChildValue("DlLogoF00", (Object) logoPath);
            atts.setChildValue("DlLogoH00", (Object) logoLink);
            // Picks the list entry whose key equals extension, or the first entry when none
            // matches; with no list the node gets null.
            ComponentNode type_settings = atts.findByKey("DlType00");
            Object type_raw = type_settings == null ? null : type_settings
                    .getVecData();
            List type_list = type_raw instanceof List ? (List) type_raw : null;
            int type_count = type_list == null ? 0 : type_list.size();
            Object type_value = type_count > 0 ? type_list.get(0) : null;
            for (int i = 0; i < type_count; i++) {
                Object candidate = type_list.get(i);
                if (candidate instanceof NamedKey
                        && ((NamedKey) candidate)
                                .getKey().equals(extension)) {
                    type_value = candidate;
                    break;
                }
            }
            if (type_settings != null) {
                type_settings.setValueObject(type_value);
            }
            // Same search for the layout, matching on LabeledEntry.id instead of the key.
            ComponentNode layout_settings = atts.findByKey("DlLayou00");
            Object layout_raw = layout_settings == null ? null
                    : layout_settings.getVecData();
            List layout_list = layout_raw instanceof List ? (List) layout_raw
                    : null;
            int layout_count = layout_list == null ? 0 : layout_list.size();
            Object layout_value = layout_count > 0 ? layout_list.get(0) : null;
            for (int i = 0; i < layout_count; i++) {
                Object candidate = layout_list.get(i);
                if (candidate instanceof LabeledEntry) {
                    LabeledEntry entry = (LabeledEntry) candidate;
                    if (entry.id == layout) {
                        layout_value = candidate;
                        break;
                    }
                }
            }
            if (layout_settings != null) {
                layout_settings.setValueObject(layout_value);
                // The layout choice stays enabled when there is no type node, when that node has
                // no type attribute, or when HTML is the target; otherwise it is disabled.
                boolean enabled = type_settings == null
                        || type_settings
                                .getAttribute(PropertyKey.type) == null
                        || htmlType
                                .getKey().equals(extension);
                layout_settings.updateEnabled(enabled);
            }
            atts.setChildValue("M3Width01", (Object) String.valueOf(width));
            atts.setChildValue("M3Heigh02", (Object) String.valueOf(height));
            // Mirrors writeSchema: a frame height below 1 is written as the default "350".
            atts.setChildValue("DlFloat00", frameHeight < 1 ? "350"
                    : (Object) String.valueOf(frameHeight));
            ComponentNode word_settings = atts.findByKey("DlWordA00");
            if (word_settings != null) {
                // The Word node is flagged only when the Word extension is selected.
                word_settings.setFlag(
                        PropertyKey.addToParent,
                        wordType.getKey().equals(
                                extension));
                // Defaults are stored in the fields, so later getPrimaryFont calls return them
                // too; each is "font,size,style", for example Arial at 12 with style 1.
                if (primaryFont == null) {
                    primaryFont = "Arial,12,1";
                }
                applyWordFont(word_settings, primaryFont, "DlFonTy00",
                        "DlFonSt00", "DlFonSi00");
                if (secondaryFont == null) {
                    secondaryFont = "Arial,11,1";
                }
                applyWordFont(word_settings, secondaryFont, "_EW020", "_EW022",
                        "_EW021");
                if (tertiaryFont == null) {
                    tertiaryFont = "Arial,10,3";
                }
                applyWordFont(word_settings, tertiaryFont, "_EW030", "_EW032",
                        "_EW031");
                // The style byte is widened to int and boxed before it is stored, unlike the
                // spacings, which are stored as strings.
                word_settings.setChildValue("_EW003", ExceptionFactory
                        .getInstance().box((int) wordStyle));
                word_settings.setChildValue("_EW008", (Object) String.valueOf(spacingOne));
                word_settings.setChildValue("_EW010", (Object) String.valueOf(spacingTwo));
                word_settings.setChildValue("_EW013", (Object) String.valueOf(spacingThree));
                word_settings.setChildValue("_EW015", (Object) String.valueOf(spacingFour));
            }
            // Only sets flags for selected options; children of options that are not selected are
            // left as they are.
            for (int i = 0; i < getSelectedOptionCount(); i++) {
                atts.setChildFlag(propertyNames
                        .getProperty(selectedOptions[i]), true);
            }
            // The header child is active only for layouts 2, 3 and 4.
            boolean header_checked = layout == 2 || layout == 3 || layout == 4;
            atts.setChildActive("DlHeadI00", header_checked);
        }
    }

    /**
     * Returns the index given to the constructor, not the kind field.
     */
    public final int getKind() {
        return index;
    }

    public final String toString() {
        return label;
    }

    /**
     * Returns the kind set by setKind or setMode.
     */
    public final byte getKind3() {
        return kind;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final String getLogoPath() {
        return logoPath;
    }

    public final void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public final String getLogoLink() {
        return logoLink;
    }

    public final void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }

    public final String getExtension() {
        return extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final int getLayout() {
        return layout;
    }

    public final void setLayout(int layout) {
        this.layout = layout;
    }

    public final void setFrameTitle(String frameTitle) {
        this.frameTitle = frameTitle;
    }

    public final void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    /**
     * Returns the export width; getWidth returns pageCount instead.
     */
    public final short getWidth2() {
        return width;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final void setWordStyle(byte wordStyle) {
        this.wordStyle = wordStyle;
    }

    public final void setPrimaryFont(String primaryFont) {
        this.primaryFont = primaryFont;
    }

    public final void setSecondaryFont(String secondaryFont) {
        this.secondaryFont = secondaryFont;
    }

    public final void setTertiaryFont(String tertiaryFont) {
        this.tertiaryFont = tertiaryFont;
    }

    public final void setSpacingOne(short spacingOne) {
        this.spacingOne = spacingOne;
    }

    public final void setSpacingTwo(short spacingTwo) {
        this.spacingTwo = spacingTwo;
    }

    public final void setSpacingThree(short spacingThree) {
        this.spacingThree = spacingThree;
    }

    public final void setSpacingFour(short spacingFour) {
        this.spacingFour = spacingFour;
    }

    public final byte getWordStyle() {
        return wordStyle;
    }

    public final String getPrimaryFont() {
        return primaryFont;
    }

    public final String getSecondaryFont() {
        return secondaryFont;
    }

    public final String getTertiaryFont() {
        return tertiaryFont;
    }

    public final short getSpacingOne() {
        return spacingOne;
    }

    public final short getSpacingTwo() {
        return spacingTwo;
    }

    public final short getSpacingThree() {
        return spacingThree;
    }

    public final short getSpacingFour() {
        return spacingFour;
    }

    public final short getHeight2() {
        return height;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public final short getFrameHeight() {
        return frameHeight;
    }

    public final void setFrameHeight(short frameHeight) {
        this.frameHeight = frameHeight;
    }

    public final void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    /**
     * A null option is ignored; duplicates are not checked, so the same key can appear more than
     * once.
     */
    public final void addSelectedOption(String option) {
        if (option != null) {
            int count = getSelectedOptionCount();
            if (count == 0) {
                selectedOptions = new String[] { option };
            } else {
                String[] merged = new String[count + 1];
                System.arraycopy(selectedOptions, 0, merged, 0, count);
                merged[count] = option;
                selectedOptions = merged;
            }
        }
    }

    /**
     * No bounds check: with no options selectedOptions may be null, which throws
     * NullPointerException, and an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public final String getSelectedOption(int index) {
        return selectedOptions[index];
    }

    public final int getSelectedOptionCount() {
        return selectedOptions == null ? 0 : selectedOptions.length;
    }

    /**
     * True when any of the five process parts is selected, or when IMS export is active as
     * hasImsExport defines it.
     */
    public final boolean hasProcessContent() {
        return hasOption("export-processflow")
                || hasOption("export-participants") || hasOption("export-input")
                || hasOption("export-execution") || hasOption("export-output")
                || hasImsExport();
    }

    public final boolean hasGraphicExport() {
        return hasOption("export-graphic");
    }

    /**
     * export-ims alone is not enough; at least one of export-ims1 to export-ims5 must also be
     * selected.
     */
    public final boolean hasImsExport() {
        return hasOption("export-ims")
                && (hasOption("export-ims1") || hasOption("export-ims2")
                        || hasOption("export-ims3")
                        || hasOption("export-ims4") || hasOption("export-ims5"));
    }

    /**
     * The first match wins, so with both link-copy and link-absolute selected the result is 0.
     */
    public final int getLinkMode() {
        return hasOption("link-copy") ? 0
                : (hasOption("link-relative") ? 1
                        : (hasOption("link-absolute") ? 2 : -1));
    }

    public final String getOutputDir() {
        return outputDir;
    }

    public final void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * A new stream over the stored copy is returned on each call, so callers can read the logo
     * more than once; null when no data was set.
     */
    public final ByteArrayInputStream openStream() {
        if (logoData == null) {
            return null;
        }
        return new ByteArrayInputStream(logoData);
    }

    /**
     * Returns the number of stored logo bytes, 0 when none, not a pixel height.
     */
    public final int getHeight() {
        return logoData == null ? 0 : logoData.length;
    }

    /**
     * Keeps a copy, so later changes to the caller's array do not reach this object.
     */
    public final void setLogoData(byte[] logoData) {
        this.logoData = logoData == null ? null : (byte[]) logoData.clone();
    }

    public final String getFileName() {
        return fileName;
    }

    /**
     * Keeps only the part after the last platform separator; "/out/report.html" becomes
     * "report.html", and null stays null.
     */
    public final void setFileName(String fileName) {
        int slash = fileName == null ? -1 : fileName
                .lastIndexOf(File.separatorChar);
        this.fileName = slash > -1 ? fileName.substring(slash + 1) : fileName;
    }

    public final TranslationSet getTarget() {
        return source;
    }

    public final void setTarget(TranslationSet source) {
        this.source = source;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    /**
     * Example: layout 3, outputDir "/out/", fileName "report.html" and extension ".html" give
     * "/out/report!Details.html"; the last extension.length() characters are cut without checking
     * that they match the extension.
     */
    public final String getDetailsPath() {
        if (layout == 3 && fileName != null && extension != null
                && fileName.length() > extension.length()) {
            String base = fileName.substring(0, fileName.length()
                    - extension.length());
            return new StringBuffer().append(
                    StringUtils.toStringOrEmpty((Object) outputDir))
                    .append(base).append("!Details").append(extension)
                    .toString();
        }
        return null;
    }

    /**
     * The assignment in the loop condition stops the scan at the first equal entry; a null option
     * or an empty list gives false.
     */
    public final boolean hasOption(String option) {
        boolean found = false;
        if (option != null) {
            for (int i = 0; i < getSelectedOptionCount()
                    && !(found = selectedOptions[i].equals(option)); i++) {
            }
        }
        return found;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final short getWordVersion() {
        return wordVersion;
    }

    public final boolean isImageLoaded() {
        return imageLoaded;
    }

    public final void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    /**
     * Returns pageCount, not a pixel width.
     */
    public final int getWidth() {
        return pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Puts the logo next to the output, fills logoPath and logoLink, and measures the image into
     * logoWidth and logoHeight; outputDir should already be set, because every copy target is
     * built from it.
     */
    public final void setLogoPath(ServerRecord settings) throws IOException {
        String resolved_path;
        // Global data takes the link and image bytes from the server record instead of the
        // configured logo path.
        if (hasOption("use-globaldata")) {
            logoLink = settings.getUrl();
            String resolved = null;
            byte[] icon_bytes = settings.getImageData();
            if (icon_bytes != null && icon_bytes.length > 0) {
                String icon_extension;
                // JPEG data starts with 0xFF, PNG data with 0x89
                if (icon_bytes[0] == (byte) 0xFF) {
                    icon_extension = ".jpg";
                } else if (icon_bytes[0] == (byte) 0x89) {
                    icon_extension = ".png";
                } else {
                    icon_extension = ".gif";
                }
                // The file name is the sanitized record label plus the extension found from the
                // first byte, written inside outputDir, overwriting if the flag passed as true
                // allows it.
                resolved = new StringBuffer().append(
                        StringUtils.sanitizeFileName(settings.label))
                        .append(icon_extension).toString();
                try {
                    ByteArrayInputStream stream = new ByteArrayInputStream(
                            icon_bytes);
                    StringUtils.copyToFile(
                            stream,
                            new StringBuffer().append(outputDir)
                                    .append(resolved).toString(), true);
                } catch (IOException ex) {
                    // logoPath is cleared before rethrowing so that no path to a partly written
                    // file is left behind.
                    logoPath = null;
                    throw ex;
                }
            }
            // logoPath ends up relative to outputDir, while resolved_path is the full path used
            // for measuring below.
            logoPath = resolved;
            resolved_path = new StringBuffer().append(outputDir).append(
                    resolved).toString();
        } else {
            if (hasOption("export-logofile")) {
                // Takes the part after the last '/' or platform separator, so URLs and local paths
                // both yield a bare file name.
                String file_name = logoPath == null ? logoPath : logoPath
                        .substring(Math.max(logoPath.lastIndexOf('/'), logoPath
                                .lastIndexOf(File.separatorChar)) + 1);
                // True whenever a file name exists, despite the variable name; it is set to false
                // once a local copy succeeds, so the URL branch below is skipped.
                boolean file_missing = !StringUtils.isBlank(file_name);
                // A local file is copied into outputDir under its sanitized name, and logoPath
                // becomes that relative name.
                if (file_missing && StringUtils.fileExists(logoPath)) {
                    StringUtils.copyFile(logoPath,
                            new StringBuffer().append(outputDir).append(
                                    StringUtils.sanitizeFileName(file_name)).toString(),
                            true);
                    logoPath = StringUtils.sanitizeFileName(file_name);
                    file_missing = false;
                }
                // Otherwise a path containing "://" is read as a URL and its content saved under
                // the same sanitized name.
                if (file_missing && logoPath.indexOf("://") > -1) {
                    StringUtils.copyToFile(StringUtils.openInputStream(logoPath),
                            new StringBuffer().append(outputDir).append(
                                    StringUtils.sanitizeFileName(file_name)).toString(),
                            true);
                    logoPath = StringUtils.sanitizeFileName(file_name);
                }
                // In every case of this branch the logo is looked up relative to outputDir.
                resolved_path = new StringBuffer().append(outputDir)
                        .append(logoPath).toString();
            } else {
                // Without the logo file option the logo path is used as given, not copied.
                resolved_path = logoPath;
            }
        }
        // No logo path means no logo size is written.
        if (StringUtils.isBlank(resolved_path)) {
            logoHeight = 0;
            logoWidth = 0;
        } else {
            Image image;
            // Paths with "://" are loaded as URLs, everything else as a file name.
            if (resolved_path.indexOf("://") > -1) {
                image = Toolkit.getDefaultToolkit().createImage(
                        new URL(resolved_path));
            } else {
                image = Toolkit.getDefaultToolkit().createImage(resolved_path);
            }
            // The Panel only serves as the component the tracker needs; waiting on id 0 lets the
            // getWidth and getHeight calls below see the loaded size, and an interrupt is logged
            // and the image measured as far as it is known.
            MediaTracker tracker = new MediaTracker(new Panel());
            synchronized (tracker) {
                tracker.addImage(image, 0);
                try {
                    tracker.waitForID(0, 0L);
                } catch (java.lang.InterruptedException ex) {
                    Logger2.getInstance().logThrowable(ex, 4);
                }
                tracker.removeImage(image, 0);
            }
            // AWT returns -1 for a size that is not yet known, and that case gives a logo size of
            // 0.
            int full_height = image.getHeight(null);
            int full_width = image.getWidth(null);
            if (full_width != -1 && full_height != -1) {
                // scale the logo to fit into 170 x 35 keeping its aspect ratio
                if (full_width > 170 && full_width / (double) 170 > full_height
                        / (double) 35) {
                    // Example: a 340 by 35 image is wider than 170 and 340/170 = 2 exceeds 35/35 =
                    // 1, so it becomes 170 wide and 35 * 170 / 340 = 17 high.
                    logoHeight = full_height * 170 / full_width;
                    logoWidth = 170;
                } else if (full_height > 35) {
                    logoHeight = 35;
                    logoWidth = full_width * 35 / full_height;
                } else {
                    logoHeight = full_height;
                    logoWidth = full_width;
                }
            } else {
                logoHeight = 0;
                logoWidth = 0;
            }
        }
    }

    /**
     * Prints one self-closing ExportSchema element on a line indented by one tab; the last three
     * parameters are not read in this body.
     */
    public final void writeSchema(PrintWriter writer, int id_length,
                                  boolean kern_logo_exists, boolean show_source_raw) {
        StringUtils.writeTabs(writer, 1);
        writer.print('<');
        writer.print("ExportSchema");
        writer.print(" logopath=\"");
        writer.print(StringUtils.escapeHtml(logoPath));
        writer.print("\" logowidth=\"");
        writer.print(Math.max(0, logoWidth));
        writer.print("\" logoheight=\"");
        writer.print(Math.max(0, logoHeight));
        writer.print('"');
        writer.print(" logolink=\"");
        writer.print(StringUtils.escapeHtml(logoLink));
        writer.print('"');
        writer.print(" framewidth=\"");
        // A positive frame width is printed 4 larger, so 600 is written as "604"; values below 1
        // become "100%".
        if (frameWidth < 1) {
            writer.print("100%");
        } else {
            writer.print(frameWidth + 4);
        }
        writer.print("\" frameheight=\"");
        writer.print(frameHeight > 0 ? (int) frameHeight : 350);
        writer.print('"');
        // Only options marked true in optionFlags become attributes, for example
        // export-graphic="true", while link-copy is never written; keys not found in optionKeys
        // count as false.
        for (int i = 0; i < getSelectedOptionCount(); i++) {
            String option = selectedOptions[i];
            boolean option_flag = false;
            if (option != null) {
                for (int j = 0; j < optionKeys.length; j++) {
                    if (optionKeys[j].equals(option)) {
                        option_flag = optionFlags[j];
                        break;
                    }
                }
            }
            if (option_flag) {
                writer.print(' ');
                writer.print(selectedOptions[i]);
                writer.print("=\"true\"");
            }
        }
        if (imagePath != null) {
            writer.print(" imagepath=\"");
            writer.print(StringUtils.escapeHtml(imagePath));
            writer.print('"');
        }
        if (framePath != null) {
            writer.print(" framepath=\"");
            writer.print(StringUtils.escapeHtml(framePath));
            writer.print('"');
        }
        // Only PDF output gets a kern logo path, always the file KernLogo.gif in the output
        // directory.
        if (pdfType.getKey().equals(extension)) {
            writer.print(" kernlogopath=\"");
            writer.print(new StringBuffer().append(
                    StringUtils.escapeHtml(StringUtils.ensureTrailingSeparator(outputDir)))
                    .append("KernLogo.gif\"").toString());
        }
        // Same rule as getDetailsPath, but both paths here are given without the output directory.
        if (layout == 3 && fileName != null && extension != null
                && fileName.length() > extension.length()) {
            String base = fileName.substring(0, fileName.length()
                    - extension.length());
            writer.print(" detailpath=\"");
            writer.print(StringUtils
                    .escapeHtml(new StringBuffer().append(base).append("!Details")
                            .append(extension).toString()));
            writer.print("\" generalpath=\"");
            writer.print(StringUtils.escapeHtml(fileName));
            writer.print('"');
        }
        writer.println("/>");
    }

    public final int getLogoHeight() {
        return logoHeight;
    }

    public final int getLogoWidth() {
        return logoWidth;
    }

    // font definition is "font,size,style"
    private static void applyWordFont(ComponentNode settings,
                                      String font_definition, String font_key, String style_key, String size_key) {
        // Missing tokens leave the matching child untouched, so "Arial" alone sets only the font
        // name.
        StringTokenizer tokenizer = new StringTokenizer(font_definition, ",");
        if (tokenizer.hasMoreTokens()) {
            settings.setChildValue(font_key, (Object) tokenizer
                    .nextToken());
        }
        if (tokenizer.hasMoreTokens()) {
            settings.setChildValue(size_key, (Object) tokenizer
                    .nextToken());
        }
        if (tokenizer.hasMoreTokens()) {
            // The third token, the style, is stored as a boxed int; the size stays a string.
            settings.setChildValue(style_key, ExceptionFactory.getInstance()
                    .box(StringUtils.toInt((Object) tokenizer.nextToken())));
        }
    }

    // builds "font,size,style"
    private static String formatFontString(ComponentNode settings,
                                           String font_key, String style_key, String size_key) {
        // A missing child is appended as the text "null" by StringBuffer, and readSettings then
        // keeps that text in the font field.
        return new StringBuffer().append(settings.getChildValue(font_key))
                .append(",").append(settings.getChildValue(size_key))
                .append(",").append(settings.getChildValue(style_key))
                .toString();
    }

    /** The language the texts of the export are written in. */
    private String language;

    // Names the process chart's export uses (ActivityDialog.exportDocument).

    /**
     * Takes the settings of the export dialog (same as readSettings).
     */
    public final void setAttributes(ComponentNode atts) {
        readSettings(atts);
    }

    /**
     * @return the full path of the main output file: the output directory followed by the file
     *         name, or null when readSettings found no target
     */
    public final String getOutputFile() {
        if (fileName == null) {
            return null;
        }
        // A null outputDir counts as empty, so the result is then the bare file name.
        return StringUtils.toStringOrEmpty((Object) outputDir) + fileName;
    }

    /**
     * Sets the kind of export: 0 process chart, 1 manual, 2 process map.
     */
    public final void setMode(byte mode) {
        // The mode ends up in kind and is read back by getKind3, not by getKind.
        setKind(mode);
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getLanguage() {
        return language;
    }

    /**
     * How linked files are written: 0 copied, 1 relative, 2 absolute links, -1 no link option
     * chosen (see getLinkMode).
     */
    public final int getImageMode() {
        return getLinkMode();
    }

    /**
     * Takes the logo from the server settings, as setLogoPath(ServerRecord) does.
     */
    public final void setTargetPath(ServerRecord settings) throws IOException {
        // Can throw the IOException of the logo copy, after logoPath has been cleared.
        setLogoPath(settings);
    }

    /**
     * Sets the logo path directly; null when the logo could not be read.
     */
    public final void setTargetPath(String logoPath) {
        // The String argument selects the plain setter, so nothing is copied or measured here.
        setLogoPath(logoPath);
    }

    /**
     * Sets the path of the image map file of the chart (null when no map was written).
     */
    public final void setImageMap(String path) {
        // Stored as imagePath, which writeSchema prints as the imagepath attribute when set.
        setImagePath(path);
    }

    /**
     * @return the file name the image map pages link to
     */
    public final String getPageSettings() {
        // Returns the bare file name without the output directory.
        return getFileName();
    }

    /**
     * Sets the separate main page (the fixed header frame), relative to the output directory.
     */
    public final void setMainPage(String path) {
        // Stored as framePath, which writeSchema prints as the framepath attribute when set.
        setFramePath(path);
    }
}
