package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the exports of a tree of processes, process maps and pages (a manual or the processes of
 * a process map): ExportTask writes it as a Word document, HtmlExporter as an HTML site. The charts
 * are built through ProcessDocumentWriter. validate checks the tree and keeps it, prepare takes the
 * settings of the export dialog, start runs the export on its own thread. The export paths of the
 * processes written are recorded, to be stored as item 66 afterwards.
 */
public abstract class ExportWorker extends ProcessDocumentWriter {

	/** The root of the tree to export, kept by validate. */
	MenuTreeNode exportTree;

	/** Progress steps of the whole export: 25 for each process, 1 for each other node. */
	int totalSteps;

	/** The window that started the export; it also receives the results of the page exporters. */
	final ErrorReporter settingsStore;

	private final List exportPaths = new ArrayList();

	protected ExportWorker(AppContext context) {
		super(context);
		settingsStore = context;
	}

	/**
	 * Takes the settings of the export dialog; must be called before start.
	 *
	 * @param image the image the charts are drawn into
	 * @param scratchImage an image for pages of another size, may be null
	 */
	public abstract void prepare(DialogStateInfo settings, ExportConfig options, BufferedImage image, BufferedImage scratchImage);

	/**
	 * The text shown while the export runs.
	 */
	public String getDescription() {
		return Resources.getString("S1Expor02");
	}

	/**
	 * Checks the tree below root down to depth levels (0 or less for all), keeps it as the tree to
	 * export and counts its progress steps. A page (a node naming a file below the document
	 * directory) whose file is missing is added to errors as "title: file"; for Word (word set) a
	 * page must also be a document Word can insert (.doc, .rtf, .txt, .htm, .html).
	 */
	public final void validate(MenuTreeNode root, List errors, boolean word, int depth) {
		exportTree = root;
		totalSteps = 0;
		String base = StringUtils.toStringOrEmpty(getCatalog() == null ? null : getCatalog().getDescription2());
		check(root, errors, word, depth, 1, base);
	}

	private void check(MenuTreeNode node, List errors, boolean word, int depth, int level, String base) {
		if (node == null)
			return;
		byte kind = node.kind;
		boolean process = kind == 2 || kind == 3 || kind == 4 || kind == 5;
		totalSteps += process ? 25 : 1;
		String file = StringUtils.toTrimmedString(node.data);
		if (!process && kind != 1 && kind != 17 && kind != 28 && kind != 43 && file != null) {
			String name = file.toLowerCase();
			boolean readable = new File(base + file).isFile() || new File(file).isFile();
			boolean insertable = name.endsWith(".doc") || name.endsWith(".rtf") || name.endsWith(".txt")
					|| name.endsWith(".htm") || name.endsWith(".html");
			if (!readable || (word && !insertable))
				errors.add(StringUtils.toStringOrEmpty(node.getUserObject()) + ": " + file);
		}
		if (depth <= 0 || level < depth) {
			for (int i = 0; i < node.getChildCount(); i++)
				check((MenuTreeNode) node.getChildAt(i), errors, word, depth, level + 1, base);
		}
	}

	/**
	 * Drops what the export holds; the worker is not used afterwards.
	 */
	public void release() {
		exportPaths.clear();
		dispose();
	}

	/**
	 * Records the export path of a written document: kind 0 a process, 1 a process map, 2 a manual.
	 */
	final void recordEvent(byte kind, int id, String path) {
		Session2 session = getCatalog();
		exportPaths.add(new ExportPath(kind, id, path, session == null ? null : session.getLanguage2()));
	}

	/**
	 * The export paths recorded so far, to be stored with replaceRecord(66, ...).
	 */
	final ChildList getOwnerText() {
		return new ChildList((Persistable[]) exportPaths.toArray(new Persistable[exportPaths.size()]));
	}
}
