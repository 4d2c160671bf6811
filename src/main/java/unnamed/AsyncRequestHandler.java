package unnamed;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes into one Word document, through Worker (Word driven over Jawin): the documentation of
 * processes, handed over with prepare and export as to the other DocumentWriters, and the titles,
 * sections and files of a manual, which ExportTask hands to execute node by node. Word saves the
 * document itself once the last section is written, so no file is written here.
 */
public final class AsyncRequestHandler extends ImageMapExporter {

	private Worker worker;

	public AsyncRequestHandler(MessageSink sink, Session2 session, ErrorReporter reporter) {
		super(sink, session, reporter);
	}

	/**
	 * Writes one entry: a process, a title (a String or a tree node), or a section as an array
	 * {title, file, ...}.
	 */
	public final void execute(Object entry, ExportConfig options) {
		write(entry, null, options);
	}

	protected final void writeContent(Process process, Document2 document, ExportConfig options, PrintWriter writer, OutputStream os) {
		write(process, document, options);
	}

	protected final String getFilePath(ExportConfig options) {
		return StringUtils.toStringOrEmpty((Object) options.getOutputDir()) + options.getFileName();
	}

	protected final boolean writesToFile() {
		return false;
	}

	/**
	 * Word is started with the first entry; when it cannot be started the error is reported and
	 * the entry is skipped.
	 */
	private void write(Object entry, Document2 document, ExportConfig options) {
		if (worker == null) {
			try {
				worker = new Worker(listener);
			} catch (InstantiationException e) {
				Logger2.getInstance().logThrowable(e, 3);
				reportError("DtError00", e.getMessage());
				return;
			}
		}
		worker.writeSection(null, callback, context, entry, document, options);
	}

	public final void clearListener() {
		if (worker != null) {
			worker.clearListener();
			worker = null;
		}
		super.clearListener();
	}
}
