/*
 * Holds the print and drawing settings of a table: page and layout switches, colours, fonts,
 * margins, scale and a fixed table rectangle. The constructor gives every field a default. A few
 * setters guard their input: they ignore nulls or out-of-range values, or throw ArgumentException
 * for a bad table size. Many fields are public, though, and direct writes bypass those checks.
 * copyFrom overwrites one style field by field, and getModel makes a shallow clone through
 * Object.clone. The class is Serializable, and its cached image is transient.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.Serializable;

public final class ReportStyle implements Serializable, Duplicable {

    /**
     * Header, grid, border, row and column headers, antialiasing, versionFlag and shadow start on.
     * The table rectangle starts as left 50, top 100, right 50, bottom 100, but tableSizeSet is
     * false. The scale starts at 1.0 by 1.0 without scaleSet, the version at 2, and both fonts at
     * KernResources.defaultFont.
     */
    public ReportStyle() {
        printTitle = false;
        printHeader = true;
        printFooter = false;
        printDate = false;
        printPageNumbers = false;
        landscape = false;
        fitWidth = false;
        fitHeight = false;
        wrapText = false;
        gridVisible = true;
        stripedRows = false;
        borderVisible = true;
        columnHeaders = true;
        rowHeaders = true;
        tableSizeSet = false;
        centered = false;
        locked = false;
        antialiasing = true;
        scaleProportional = false;
        versionFlag = true;
        shadowVisible = true;
        scaleSet = false;
        repeatHeader = false;
        version = 2;
        weightByte = 5;
        alignByte = 0;
        modeByte = 0;
        patternBytes = null;
        borderWidth = 5;
        markColor = Color.red;
        alertColor = Color.red;
        lightGrayColor = new Color(240, 240, 240);
        lightBlueColor = new Color(170, 190, 255);
        headerColor = null;
        colorDark = null;
        colorBlack = Color.black;
        gridColor = Color.black;
        backgroundColor = Color.white;
        colorBlue = Color.blue;
        paleBlueColor = new Color(200, 210, 255);
        colorWhite = Color.white;
        colorLight = Color.white;
        colorCream = new Color(255, 255, 220);
        colorRed = Color.red;
        scaleX = 1.0D;
        scaleY = 1.0D;
        tableBottom = 100;
        tableTop = 100;
        tableRight = 50;
        tableLeft = 50;
        font = KernResources.defaultFont;
        fontAlt = KernResources.defaultFont;
        colorYellow = Color.yellow;
        radiusByte = 20;
        angleValue = 0.0D;
        widthPercent = 75;
        heightPercent = 50;
        marginY = 25;
        marginX = 50;
        styleIndex = 0;
        alignment = 0;
        cachedImage = null;
        scaleValue = 0.0D;
        imageLoaded = false;
        imageScaled = false;
        kindByte = 0;
    }

    public final boolean isLocked() {
        return locked;
    }

    /**
     * Only 0 to 3 is accepted. Any other byte, such as 4 or -1, is dropped silently and the old
     * alignment stays.
     */
    public final void setAlignment(byte value) {
        if(value >= 0 && value < 4)
            alignment = value;
    }

    public final boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * versionFlag is always stored, but the version only when it lies in 0 to 20. So
     * setVersion((byte)25, false) clears versionFlag and keeps the old version.
     */
    public final void setVersion(byte value, boolean flag) {
        versionFlag = flag;
        if(value >= 0 && value <= 20)
            version = value;
    }

    public final Color getLightGrayColor() {
        return lightGrayColor;
    }

    public final Color getLightBlueColor() {
        return lightBlueColor;
    }

    /**
     * A null colour is ignored, so this method can never set the background back to null.
     */
    public final void setBackgroundColor(Color color)
    {
        if(color != null)
            backgroundColor = color;
    }

    public final Color getPaleBlueColor()
    {
        return paleBlueColor;
    }

    /**
     * Each colour is checked on its own, so setColors(null, c, null) changes only lightBlueColor.
     */
    public final void setColors(Color color, Color color1, Color color2)
    {
        if(color != null)
            paleBlueColor = color;
        if(color1 != null)
            lightBlueColor = color1;
        if(color2 != null)
            lightGrayColor = color2;
    }

    // a negative first argument switches the fixed table size off
    public final void setTableSize(int i, int j, int k, int l)
    {
        // The other arguments are not checked on this path and the stored rectangle is kept, so a
        // later valid call replaces it.
        if(i < 0)
        {
            tableSizeSet = false;

        } else
        if(l > 0 && j > 0)
        {
            // Read the parameters as left i, top j, right k and bottom l. Bottom must be at least
            // right, and top at least left. So (50, 100, 50, 100) passes and repeats the defaults.
            // (60, 50, 10, 100) fails because top 50 is below left 60, and it throws tabExc111
            // with all four values.
            if(l >= k && j >= i)
            {

                tableSizeSet = true;
                tableBottom = l;
                tableTop = j;
                tableRight = k;
                tableLeft = i;
            } else
            {
                throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc111", KernResources.formatIntArray(new int[] {
                    i, j, k, l
                })));
            }
        } else
        {
            // Reached when top or bottom is zero or negative and left is not negative. The message
            // uses tabExc110 with only the top and bottom values.
            throw new ArgumentException(KernResources.getPropertyOrDefault("tabExc110", KernResources.formatIntArray(new int[] {
                j, l
            })));
        }
    }

    public final void setScale(double d, double d1, boolean flag)
    {
        // scaleSet is worked out again on each call. A zero or negative factor clears it but
        // leaves the old scaleX, scaleY and scaleProportional as they were.
        scaleSet = d > 0.0D && d1 > 0.0D;
        if(d > 0.0D && d1 > 0.0D)
        {
            scaleX = d;
            scaleY = d1;
            scaleProportional = flag;
        }
    }

    public final Font getFont()
    {
        return font;
    }

    public final void setFont(Font font1)
    {
        // As with the colours, a null font is ignored and the current font stays.
        if(font1 != null)
            font = font1;
    }

    public final Font getFontAlt()
    {
        return fontAlt;
    }

    // 0: no pattern, 1: empty pattern, 2: pattern present
    final byte patternKind()
    {
        if(patternBytes == null)
            return 0;
        return patternBytes.length == 0 ? (byte)1 : (byte)2;
    }

    final void copyFrom(ReportStyle reportstyle)
    {
        // A null source leaves this style unchanged. The pattern array is cloned so the two styles
        // don't share it, but colours, fonts and the cached image are shared by reference.
        if(reportstyle != null)
        {
            // suspendLayout, autoLayout, highlightColor and autoNumbers are not among the copied
            // fields, so they keep this object's own values.
            printTitle = reportstyle.printTitle;
            printHeader = reportstyle.printHeader;
            printFooter = reportstyle.printFooter;
            printDate = reportstyle.printDate;
            printPageNumbers = reportstyle.printPageNumbers;
            landscape = reportstyle.landscape;
            fitWidth = reportstyle.fitWidth;
            fitHeight = reportstyle.fitHeight;
            wrapText = reportstyle.wrapText;
            gridVisible = reportstyle.gridVisible;
            stripedRows = reportstyle.stripedRows;
            borderVisible = reportstyle.borderVisible;
            columnHeaders = reportstyle.columnHeaders;
            rowHeaders = reportstyle.rowHeaders;
            tableSizeSet = reportstyle.tableSizeSet;
            centered = reportstyle.centered;
            locked = reportstyle.locked;
            antialiasing = reportstyle.antialiasing;
            scaleProportional = reportstyle.scaleProportional;
            versionFlag = reportstyle.versionFlag;
            shadowVisible = reportstyle.shadowVisible;
            scaleSet = reportstyle.scaleSet;
            repeatHeader = reportstyle.repeatHeader;
            version = reportstyle.version;
            weightByte = reportstyle.weightByte;
            alignByte = reportstyle.alignByte;
            modeByte = reportstyle.modeByte;
            patternBytes = reportstyle.patternBytes == null ? null : (byte[])reportstyle.patternBytes.clone();
            borderWidth = reportstyle.borderWidth;
            markColor = reportstyle.markColor;
            alertColor = reportstyle.alertColor;
            lightGrayColor = reportstyle.lightGrayColor;
            lightBlueColor = reportstyle.lightBlueColor;
            headerColor = reportstyle.headerColor;
            colorDark = reportstyle.colorDark;
            colorBlack = reportstyle.colorBlack;
            gridColor = reportstyle.gridColor;
            backgroundColor = reportstyle.backgroundColor;
            colorBlue = reportstyle.colorBlue;
            paleBlueColor = reportstyle.paleBlueColor;
            colorWhite = reportstyle.colorWhite;
            colorLight = reportstyle.colorLight;
            colorCream = reportstyle.colorCream;
            colorRed = reportstyle.colorRed;
            scaleX = reportstyle.scaleX;
            scaleY = reportstyle.scaleY;
            tableBottom = reportstyle.tableBottom;
            tableTop = reportstyle.tableTop;
            tableRight = reportstyle.tableRight;
            tableLeft = reportstyle.tableLeft;
            font = reportstyle.font;
            fontAlt = reportstyle.fontAlt;
            colorYellow = reportstyle.colorYellow;
            radiusByte = reportstyle.radiusByte;
            angleValue = reportstyle.angleValue;
            widthPercent = reportstyle.widthPercent;
            heightPercent = reportstyle.heightPercent;
            marginY = reportstyle.marginY;
            marginX = reportstyle.marginX;
            styleIndex = reportstyle.styleIndex;
            alignment = reportstyle.alignment;
            cachedImage = reportstyle.cachedImage;
            scaleValue = reportstyle.scaleValue;
            imageLoaded = reportstyle.imageLoaded;
            imageScaled = reportstyle.imageScaled;
            kindByte = reportstyle.kindByte;
        }
    }

    public final Duplicable getModel() {
        // Object.clone copies every field shallowly, so unlike copyFrom the clone shares the
        // patternBytes array with this style.
        try {
            return (Duplicable)super.clone();
        }
        catch(CloneNotSupportedException ex) {
            // The method declares no checked exception, so the CloneNotSupportedException goes to
            // ExceptionFactory and whatever it returns is thrown instead.
            throw ExceptionFactory.getInstance().wrapInternal(ex);
        }
    }

    boolean printTitle;
    boolean printHeader;
    public boolean printFooter;
    boolean printDate;
    public boolean printPageNumbers;
    public boolean landscape;
    boolean fitWidth;
    private boolean fitHeight;
    public boolean wrapText;
    public boolean gridVisible;
    public boolean stripedRows;
    public boolean borderVisible;
    boolean columnHeaders;
    public boolean rowHeaders;
    boolean tableSizeSet;
    boolean centered;
    public boolean locked;
    boolean antialiasing;
    boolean scaleProportional;
    public boolean versionFlag;
    public boolean shadowVisible;
    boolean scaleSet;
    boolean repeatHeader;
    /**
     * setVersion limits this to 0 to 20, but as a public field it can be assigned any byte
     * directly.
     */
    public byte version;
    byte weightByte;
    byte alignByte;
    private byte modeByte;
    /**
     * Null, empty and non-empty arrays are three separate states, which patternKind reports as 0,
     * 1 and 2.
     */
    private byte[] patternBytes;
    byte borderWidth;
    public Color markColor;
    public Color alertColor;
    public Color lightGrayColor;
    public Color lightBlueColor;
    public Color headerColor;
    public Color colorDark;
    public Color colorBlack;
    public Color gridColor;
    Color backgroundColor;
    public Color colorBlue;
    public Color paleBlueColor;
    public Color colorWhite;
    public Color colorLight;
    public Color colorCream;
    public Color colorRed;
    double scaleX;
    double scaleY;
    int tableBottom;
    int tableTop;
    public int tableRight;
    public int tableLeft;
    public Font font;
    public Font fontAlt;
    public Color colorYellow;
    byte radiusByte;
    double angleValue;
    byte widthPercent;
    byte heightPercent;
    byte marginY;
    byte marginX;
    public byte styleIndex;
    byte alignment;
    /**
     * Being transient, it is lost when the style is serialized, yet copyFrom still passes it
     * across by reference.
     */
    transient Image cachedImage;
    public double scaleValue;
    private boolean imageLoaded;
    boolean imageScaled;
    public byte kindByte;


    // Flags the process chart (ActivityDialog) sets on the style of its table.

    /** False while the chart rewrites a part of its table. */
    public boolean suspendLayout = true;

    /** False while cells are built for an inserted lane. */
    public boolean autoLayout = true;

    /** The background of the responsible participant's column in the old layout. */
    public Color highlightColor = new Color(255, 255, 220);

    /** Whether cell texts are numbered automatically. */
    public boolean autoNumbers;

    /**
     * Sets the display mode byte, which copyFrom carries over.
     */
    public final void setDisplayMode(byte mode) {
        // Unlike setAlignment and setVersion, there is no range check here; any byte is stored.
        modeByte = mode;
    }
}
