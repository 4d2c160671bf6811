/*
 * Holds one key-figure reference record: its id, descriptive strings, relevance class, target and
 * actual values, and validity dates. A record is built either from explicit arguments or from a
 * Properties map; in the map, text values are parsed and the relevance letters A to C become 1 to
 * 3. writeXml writes the record as one self-closing XML element and can drop attributes that hold
 * their default values. Identity rests on id alone: equals and hashCode use only the id, so two
 * records with the same id but different values count as equal.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

public final class
 KeyFigureReference extends CloneableBase implements Persistable {
    public int id;
    private final int keyFigureVersion;
    public boolean deleted;
    public String name;
    public final String ims;
    public final String type;
    /**
     * Relevance class: 1, 2 or 3 for the letters A, B and C, and 0 for no letter or an unknown
     * one.
     */
    public int relevance;
    public double targetValue;
    public final String unit;
    public final double globalTarget;
    public final int referenceVersion;

    /**
     * validFrom and actualDate are read through StringUtils.toMillis and written back through
     * StringUtils.formatDate.
     */
    public final long validFrom;
    public boolean deletedReference;
    public final int referenceId;
    public double actualValue;
    public long actualDate;
    /**
     * Passed unchanged to StringUtils.formatDate for both dates in writeXml; both constructors set
     * it to false.
     */
    boolean dateFlag;

    /**
     * When non-null, toString shows this instead of name.
     */
    public String label;

    /**
     * Takes every value as given, with no id check, unlike the Properties constructor. The actual
     * value and actual date start at 0 and the label at null.
     */
    public
    KeyFigureReference(int id, String name, String ims, String type, int relevance, double targetValue, int keyFigureVersion, boolean deleted, long validFrom, boolean deletedReference, String unit, double globalTarget, int referenceVersion,
                       int referenceId) {
        super();
        this.id = id;
        this.name = name;
        this.ims = ims;
        this.type = type;
        this.relevance = relevance;
        this.targetValue = targetValue;
        this.keyFigureVersion = keyFigureVersion;
        this.deleted = deleted;
        this.validFrom = validFrom;
        this.deletedReference = deletedReference;
        this.unit = unit;
        this.globalTarget = globalTarget;
        this.referenceVersion = referenceVersion;
        this.actualValue = 0;
        this.actualDate = 0;
        this.referenceId = referenceId;
        this.dateFlag = false;
        this.label = null;
    }

    /**
     * Reads the record from string properties keyed by lower-case names and converts numbers,
     * booleans and dates through StringUtils. Only the id is validated.
     */
    KeyFigureReference(Properties properties) throws InstantiationException {
        super();
        this.id = StringUtils.toInt((Object) properties.getProperty("id"));
        // Ids of 0 or below are rejected before any other property is read.
        if (this.id <= 0) throw new InstantiationException("Needing a valid keyfigure-reference-id !");

        this.name = properties.getProperty("name");
        this.ims = properties.getProperty("ims");
        this.type = properties.getProperty("type");

        final String rel = properties.getProperty("relevance");

        if (!StringUtils.isBlank(rel)) {
            // Only the first character counts and case matters: "B" and "Bravo" both give 2, while
            // "b" gives 0.
            switch (rel.charAt(0)) {
                case 'A':
                    this.relevance = 1;
                    break;
                case 'B':
                    this.relevance = 2;
                    break;
                case 'C':
                    this.relevance = 3;
                    break;
                default:
                    this.relevance = 0;
            }
        } else this.relevance = 0;

        this.targetValue = StringUtils.toDouble((Object) properties.getProperty("targetvalue"));
        this.keyFigureVersion = StringUtils.toInt((Object) properties.getProperty("keyfigureversion"));
        this.deleted = StringUtils.toBoolean(properties.getProperty("deleted"));
        this.validFrom = StringUtils.toMillis((Object) properties.getProperty("validfrom"), false);
        this.deletedReference = StringUtils.toBoolean(properties.getProperty("deletedreference"));
        this.unit = properties.getProperty("unit");
        this.globalTarget = StringUtils.toDouble((Object) properties.getProperty("globaltarget"));
        this.referenceVersion = StringUtils.toInt((Object) properties.getProperty("referenceversion"));
        this.actualValue = StringUtils.toDouble((Object) properties.getProperty("actualvalue"));
        this.actualDate = StringUtils.toMillis((Object) properties.getProperty("actualdate"), false);
        this.referenceId = StringUtils.toInt((Object) properties.getProperty("referenceid"));
        this.dateFlag = false;
        this.label = null;
    }

    /**
     * Returns the id, the same value that equals and hashCode use.
     */
    public final int
    getKind() {
        return id;
    }

    /**
     * A negative id is ignored and leaves both id and name unchanged; 0 or above replaces both.
     * Because the id drives equals and hashCode, changing it while the record sits in a hash-based
     * collection leaves it filed under its old hash.
     */
    public final void
    setIdAndName(int id, String name) {
        if (id > -1) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Returns the result of the inherited duplicate, cast back to this type.
     */
    public final KeyFigureReference
    getOwner() {
        final KeyFigureReference dest = (KeyFigureReference)super.duplicate();

        return dest;
    }

    /**
     * Prints one indented, self-closing element. Each attribute begins with the quote that closes
     * the previous value, and the final println closes the last one. With ignoreEquals set, these
     * are left out: relevance of 0 or below, a zero target, global target or actual value, false
     * deleted flags, and an actual date of 0. The id, both versions, name, ims, type, validfrom,
     * unit and referenceid are always written.
     */
    public final void
    writeXml(PrintWriter writer, int indent, boolean ignoreEquals) {
        String rel;
        StringUtils.writeTabs(writer, indent);

        writer.print("<");
        writer.print("KeyFigureReference");
        writer.print(" id=\"");
        writer.print(id);
        writer.print("\" keyfigureversion=\"");
        writer.print(keyFigureVersion);
        writer.print("\" name=\"");
        writer.print(StringUtils.escapeHtml(name));
        writer.print("\" ims=\"");
        writer.print(StringUtils.escapeHtml(ims));
        writer.print("\" type=\"");
        writer.print(StringUtils.escapeHtml(type));

        if (!ignoreEquals || (relevance > 0)) {
            // Reverses the Properties mapping: 1 to 3 become A to C. Any other value is written as
            // an empty string, which can only happen when ignoreEquals is false.
            switch (relevance) {
                case 1:
                    rel = "A";
                    break;
                case 2:
                    rel = "B";
                    break;
                case 3:
                    rel = "C";
                    break;
                default:
                    rel = "";
            }

            writer.print("\" relevance=\"");
            writer.print(rel);
        }

        if (!ignoreEquals || !(targetValue == 0d)) {
            writer.print("\" targetvalue=\"");
            writer.print(targetValue);
        }

        if (!ignoreEquals || deleted) {
            writer.print("\" isdeleted=\"");
            writer.print(deleted);
        }

        writer.print("\" validfrom=\"");
        writer.print(StringUtils.formatDate(validFrom, dateFlag));

        if (!ignoreEquals || deletedReference) {
            writer.print("\" referencedeleted=\"");
            writer.print(deletedReference);
        }

        writer.print("\" unit=\"");
        writer.print(StringUtils.escapeHtml(unit));

        if (!ignoreEquals || globalTarget != 0d) {
            writer.print("\" globaltarget=\"");
            writer.print(globalTarget);
        }

        writer.print("\" referenceversion=\"");
        writer.print(referenceVersion);

        if (!ignoreEquals || actualValue != 0d) {
            writer.print("\" actualvalue=\"");
            writer.print(actualValue);
        }

        if (!ignoreEquals || actualDate != 0) {
            writer.print("\" actualdate=\"");
            writer.print(StringUtils.formatDate(actualDate, dateFlag));
        }

        writer.print("\" referenceid=\"");
        writer.print(referenceId);
        writer.println("\"/>");
    }

    public final int
    hashCode() {
        // The offset of 0x10000 does not change the fact that the hash depends on id alone, which
        // keeps it consistent with equals: id 5 hashes to 65541.
        return 0x10000 + id;
    }

    public final boolean
    equals(Object obj) {
        // Null and objects of any other type give false.
        return ((obj instanceof KeyFigureReference) && (((KeyFigureReference)obj).id == id));
    }

    public final String
    toString() {
        // Falls back to name when no label is set.
        return (label == null) ? name : label;
    }
}
