package unnamed;

/**
 * Identity is the index alone; name, path and the other fields do not affect equality.
 */
public final class FileEntry2 extends CloneableBase {
    public int index;
    public String name;
    public String path;
    public boolean directory;
    public boolean hidden;
    public long size;
    public long lastModified;

    public FileEntry2(int index, String name, String path, boolean directory, boolean hidden, long size, long lastModified) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        this.size = size;
        this.lastModified = lastModified;
    }

    public final boolean equals(Object o) {
        // Entries with the same index are equal even when their names or paths differ.
        return (o instanceof FileEntry2) && (((FileEntry2)o).index == index);
    }

    public final int hashCode() {
        return this.index;
    }

    public final String toString() {
        return name;
    }
}
