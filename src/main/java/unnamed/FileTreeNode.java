/*
 * Tree node carrying a File and a directory flag: a directory node never reports itself as a leaf
 * even without children, isChecked returns that same flag, and matches compares two nodes by their
 * files.
 */
package unnamed;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public final class FileTreeNode extends DefaultMutableTreeNode implements SelectableTreeNode {

    final File file;

    boolean directory;

    public FileTreeNode(String text, File f, boolean isDirectory) {
        super(text);
        file = f;
        directory = isDirectory;
    }

    public final boolean isLeaf() {
        return (!directory && super.isLeaf());
    }

    public final boolean isChecked() {
        return directory;
    }

    public final boolean matches(Object other) {
        return file != null && other instanceof FileTreeNode
                && file.equals(((FileTreeNode) other).file);
    }
}
