package unnamed;

/**
 * Column description: selector code, column number, label, hidden flag, data buffer size, width
 * weight, actual width and field name.
 */
public final class ColumnSpec extends CloneableBase implements Validatable {

    public final int code, rank;
    public final String label;

    private boolean hidden;

    public long size;

    public final double ratio;

    public int width;
    public String name;

    /**
     * Konstruktor
     *
     * @param code     Field-Selektor
     * @param rank     Spaltennummer
     * @param bez      Beschriftung
     * @param hid      Kennzeichen für verstecktes Feld
     * @param groesse  Größe des Pufferbereichs für Daten
     * @param ratio    Gewichtungsfaktor für Spaltenbreite
     * @param width    tatsächliche Breite
     * @param ignored  nicht genutzt
     * @param field    Feldname
     */
    public ColumnSpec(final int code,
                      final int rank,
                      final String bez,
                      final boolean hid,
                      final long groesse,
                      final double ratio,
                      final int width,
                      final String ignored,
                      final String field) {

        this.code = code;
        this.rank = rank;
        this.label = bez;
        hidden = hid;
        size = groesse;
        this.ratio = ratio;
        this.width = width;
        name = field;
    }

    public final boolean isFlagged() {
        return hidden;
    }

    public final ColumnSpec copy() {
        return (ColumnSpec) super.duplicate();
    }

    /**
     * A negative rank on this object matches any rank, so only the names are compared; otherwise
     * rank and name must both match.
     */
    public final boolean equals(Object sp) {
        return ((sp instanceof ColumnSpec) &&
                ((rank < 0) ||
                        (((ColumnSpec) sp).rank == rank)) && StringUtils.isSameOrEmpty(name, ((ColumnSpec) sp).name));
    }

    /**
     * Positive ranks hash to the rank itself; zero or negative ranks use the hash of the name's
     * string form.
     */
    public final int hashCode() {
        if (rank > 0)
            return  rank;
        return StringUtils.toStringOrEmpty((Object)name).hashCode();
    }

    public final String toString() {
        // Positive rank shows the label, otherwise the field name.
        return (rank > 0) ? label : name;
    }
}
