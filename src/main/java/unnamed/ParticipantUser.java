/*
 * Plain record of one listed entry's index, name, path, flags, size and timestamp, identified by
 * its index alone.
 */
package unnamed;

public final class ParticipantUser extends CloneableBase {
    public int index;
    public String name;
    public String path;
    public boolean directory;
    public boolean hidden;
    public long size;
    public long lastModified;

    public ParticipantUser(int index, String name, String path, boolean directory, boolean hidden, long size, long lastModified) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * Two instances with the same index are equal even when every other field differs; hashCode
     * returns the index to match.
     */
    public final boolean equals(Object o) {
        return (o instanceof ParticipantUser) && (((ParticipantUser)o).index == index);
    }

    public final int hashCode() {
        return this.index;
    }

    public final String toString() {
        return name;
    }
}
