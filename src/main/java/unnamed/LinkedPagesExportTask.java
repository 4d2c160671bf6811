/*
 * The constructor does all the preparation. It derives the target directory, prepares the base
 * exporter, and stores the root process in residents under its id. It then lets exportLinkedPages
 * fill that table, and keeps a shallow clone as pages. run reports progress and exports the image
 * map, then every non-root page. It passes the exported paths to the listener's removeValue,
 * updates the catalog when any page was written, finishes, and releases its references.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Exports a process together with its linked pages.
 */
public final class LinkedPagesExportTask extends HtmlExporter {

	private final int rootId;
	private ImageMapExporter exporter;
	private Hashtable pages;
	private String title;

	public LinkedPagesExportTask(AppContext context, String physicalFileName, Process process, ExportConfig options, BufferedImage image, Hashtable residents, boolean procBasedImages, ComponentNode owner, Document2 document, ImageMapExporter exporter) {
		super(context, false);
		DialogStateInfo state = new DialogStateInfo(owner);
		// text5 receives the directory part, including the trailing separator. For example, with
		// "/" as separator, "out/a.html" gives "out/". A separator found only at index 0, or not
		// at all, gives "".
		state.text7 = context.focusTemplateBar().windowView;
		// directory part of the file name
		state.text5 = physicalFileName.lastIndexOf(File.separator) > 0
			    ? physicalFileName.substring(0, physicalFileName.lastIndexOf(File.separator) + 1)
				: "";
		super.prepare(state, options, null, image);
		process.resource = document;
		process.exportPath = physicalFileName;
		// The root key is the document id when a document exists, otherwise the process id. run
		// uses the same key to skip the root and to look up its path.
		rootId = document == null ? process.id : document.id;
		residents.put(String.valueOf(rootId), process);
		super.exportLinkedPages(process, residents, residents, null, procBasedImages, 2);
		this.exporter = exporter;
		// Hashtable.clone copies the table but not the Process objects, so later additions to
		// residents do not reach pages.
		this.pages = (Hashtable)residents.clone();
		title = process.name;
	}

	public final String getDescription() {
		return Resources.getStringOrDefault("S1Expor10", title);
	}

	public final void run() {

		Iterator pageKeys = pages.keySet().iterator();
		// The step total is pages.size(). That is one step for the root status and one per
		// non-root page, so for three pages the counter runs 1, 2, 3.
		super.reportMessage(pages.size(), getDescription());
		int progressBar = 0;

		super.reportStatus(++progressBar, Resources.getStringOrDefault("S1Expor00", title), false);

		LinkedPagesExportTask owner = this;
		boolean changed = false;

		MessageSink listener = this.listener;

		//export image map
		exporter.export();

		//export all pages except the root
		while (pageKeys.hasNext()) {
			Object key = pageKeys.next();
			// Keys are stored as strings and compared to rootId numerically.
			if (rootId != StringUtils.toInt(key)) {
				Process child = (Process)pages.get(key);
				super.reportStatus(++progressBar, Resources.getStringOrDefault("S1Expor00", child.name), false);
				super.exportPage(pages, child.exportPath, child, null, child.resource, null, exporter);
				changed = true;
			}
		}
		ExportConfig options = owner.options;

		//if not single file then remove files
		if (!".html".equals(options.getExtension())) {
			// With ".html" this loop is skipped, and only the root path below reaches the
			// listener.
			pageKeys = pages.keySet().iterator();
			while (pageKeys.hasNext()) {
				Object key = pageKeys.next();
				if (rootId != StringUtils.toInt(key)) {
					if (listener != null) {
						listener.removeValue(((Process)pages.get(key)).exportPath);
					}
				}
			}
		}

		// Depends on the root entry put under String.valueOf(rootId) in the constructor.
		if (listener != null) {
			listener.removeValue(((Process)pages.get(String.valueOf(rootId))).exportPath);
		}

		// The catalog record is replaced only when at least one non-root page was exported. A
		// ServiceException's messages are shown, joined with line breaks.
		if (changed) {
			try {
				super.getCatalog().replaceRecord(66, super.getOwnerText());
			} catch (ServiceException e) {
				if (listener != null) listener.showErrorMessage("DtError08", StringUtils.joinWithBr(e.messages));
			}
		}

		super.finishWithResult("", false);

		//clean up
		release();
	}

	/**
	 * Null checks let a repeated call skip what has already been released, while super.release
	 * runs every time.
	 */
	public final void release() {
		if (exporter != null) {
			exporter.clearListener();
			exporter = null;
		}
		if (pages != null) {
			pages.clear();
			pages = null;
		}
		this.title = null;
		super.release();
	}

}
