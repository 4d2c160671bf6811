package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The one file chooser of the program. It opens in the directory used last; a confirmed choice
 * makes its directory the last one.
 */
public final class DirectoryChooser extends JFileChooser {

	private static DirectoryChooser instance;

	/** The directory used last, null while none was used. */
	private static String lastDirectory;

	private DirectoryChooser() {
		super();
	}

	/**
	 * The shared chooser, without the file filters, title and selection of its last use, opened in
	 * the last directory.
	 */
	public static DirectoryChooser getInstance() {
		if (instance == null)
			instance = new DirectoryChooser();
		instance.resetChoosableFileFilters();
		instance.setDialogTitle(null);
		instance.setSelectedFile(null);
		instance.changeDirectory(getLastDirectory());
		return instance;
	}

	/**
	 * The directory used last; before any, the file directory of the settings ("FileDir"), else
	 * the user's home ("*" in the settings stands for the home directory).
	 */
	public static String getLastDirectory() {
		if (lastDirectory != null)
			return lastDirectory;
		String dir = Settings.getProperty("FileDir");
		return dir == null || dir.trim().length() == 0 || "*".equals(dir.trim()) ? System.getProperty("user.home") : dir;
	}

	public static void setLastDirectory(String directory) {
		if (directory != null)
			lastDirectory = directory;
	}

	/**
	 * Shows the given directory next; a null path is ignored.
	 */
	public final void changeDirectory(String path) {
		if (path != null)
			super.setCurrentDirectory(new File(path));
	}

	/**
	 * After a confirmed choice its directory is remembered.
	 */
	public final int showDialog(Component parent, String approveButtonText) throws HeadlessException {
		int result = super.showDialog(parent, approveButtonText);
		if (result == APPROVE_OPTION && super.getCurrentDirectory() != null)
			lastDirectory = super.getCurrentDirectory().getAbsolutePath();
		return result;
	}
}
