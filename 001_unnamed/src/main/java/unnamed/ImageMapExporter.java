package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Base for exporters whose subclass writes the document in writeContent. The work is done by
 * export(), and doWork() does nothing.
 */
public abstract class ImageMapExporter extends BackgroundTask {

	MessageSink callback;
	Session2 format;
	
	private Process process = null;
	private Document2 document = null;
	private ExportConfig options = null;
	
	protected ImageMapExporter(MessageSink messageSink, Session2 processSet,
		ErrorReporter context) {
		super(context);
		callback = messageSink;
		format = processSet;
	}

	@Override
	public final String doWork() {
		return "";
	}

	@Override
	public void prepare(Process process, ExportConfig options,
		boolean preserveRecord, KeyedLookup entity, String errors[],
		Document2 document) {
		this.process = process;
		this.document = document;
		this.options = options;
	}

	/**
	 * The fields are cleared in finally, so each prepare() supports only one export. On an
	 * IOException the error is reported and the file name is still returned, but exportFile is not
	 * set.
	 */
	public final String export() {
		String fileName = getFilePath(options);
		FileOutputStream os = null;
		try {
			if (writesToFile()) {
				// Output is written as ISO-8859-1.
				os = new FileOutputStream(fileName);
				writeContent(process, document, options,
					new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					os, "ISO-8859-1"))), os);
			} else {
				writeContent(process, document, options, null, null);
			}
			// Only the raw stream is flushed here, so writeContent must flush its own PrintWriter.
			if (os != null)
				os.flush();
			process.exportFile = fileName;
		} catch (IOException e) {
			Logger2.getInstance().logThrowable(e, 2);
			reportError("DtError02", e.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger2.getInstance().logThrowable(e, 3);
				}
			}
			this.process = null;
			this.document = null;
			options = null;
		}
		return fileName;
	}

	/**
	 * Loads the image, fits the frame height to it, and writes an HTML page whose image map lines
	 * come from errors and entity.properties.
	 */
	public static void writeImageMapHtml(KeyedLookup entity, ExportConfig options, String errors[], String folderName, String j2g) throws IOException {
		FileOutputStream fos = null;
		int frameWidth = 0;
		try {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image img = tk.createImage(StringUtils.ensureTrailingSeparator(folderName) + entity.name);
			MediaTracker tracker = new MediaTracker(new Panel());
			// waitForID(0, 0) blocks until loading ends. An interrupt is only logged, and the
			// sizes may then still be -1.
			synchronized (tracker) {
				tracker.addImage(img, 0); // number 0 !!
				try {
					tracker.waitForID(0, 0);
				} catch (InterruptedException e) {
					Logger2.getInstance().logThrowable(e, 4);
				}
				tracker.removeImage(img, 0);
			}
			// With a frame height of 400, a 390-pixel image counts as tall. A 300-pixel image sets
			// the frame height to 326.
			boolean tallImage = img.getHeight(null) > options.getFrameHeight() - 16;
			if (! tallImage)
				options.setFrameHeight((short)(img.getHeight(null)+26));
			// The extra 32 covers two 16-pixel spacer cells. A tall image has no right spacer, so
			// the table width is the image width plus 16.
			int w = img.getWidth(null) + 32;
			fos = new FileOutputStream(folderName);
			PrintWriter ps = new PrintWriter(new BufferedWriter(
				new OutputStreamWriter(fos, "ISO-8859-1")));
			ps.print("<html><body bgcolor=\"#eeeeee\"><a name=\"");
			ps.print(j2g);
			ps.println("\"></a><center>");
			ps.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"");
			ps.print(w-(tallImage?16:0));
			ps.println("\"><tr>");
			ps.println("<td width=\"16\">&nbsp;</td>");
			ps.print("<td align=\"center\"><img src=\"");
			ps.print(entity.name);
			ps.println("\" border=\"0\" usemap=\"#map1\">");
			ps.println("<map name=\"map1\">");
			// Map lines are written verbatim, and empty entries are skipped.
			int len = errors == null ? 0 : errors.length;
			String tmp;
			for (int i=0; i<len; ++i) {
				if (! StringUtils.isBlank(tmp=StringUtils.toTrimmedString((Object) errors[i])))
					ps.println(tmp);
			}
			for (Enumeration e = entity.properties.elements(); e.hasMoreElements(); ) {
				if (! StringUtils.isBlank(tmp=StringUtils.toTrimmedString(e.nextElement())))
					ps.println(tmp);
			}
			if (tallImage) {
				ps.println("</map></td></tr>");
				ps.println("<tr height=\"16\"><td colspan=\"2\">&nbsp;</td></tr>");
			} else {
				ps.println("</map></td><td width=\"16\">&nbsp;</td></tr>");
				ps.println("<tr height=\"16\"><td colspan=\"3\">&nbsp;</td></tr>");
			}
			ps.println("</table>");
			ps.println("</center></body></html>");
			ps.close();
			fos.flush();
			// The frame width is set only if the page was written completely. An exception skips
			// line 437.
			frameWidth = w;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					Logger2.getInstance().logThrowable(e, 3);
				}
			}
		}
		options.setFrameWidth(frameWidth);
	}

	/**
	 * After the export, the file name is passed to the callback's removeValue.
	 */
	public final void run() {
		String fileName = export();
		if (fileName != null && callback != null) {
			callback.removeValue(fileName);
		}
	}

	protected abstract void writeContent(Process process,
		Document2 document, ExportConfig options, PrintWriter writer,
		OutputStream os);

	protected abstract String getFilePath(ExportConfig options);

	protected boolean writesToFile() {
		return true;
	}

	protected final void reportError(String msgId, String details) {
		if (callback != null)
			callback.showErrorMessage(msgId, details);
	}

	/**
	 * Failures are logged and reported as DtError00, not thrown.
	 */
	protected final void saveFile(String name, String content, String fileName, String folder) {
		try {
			StringUtils.copyToFile(StringUtils.toInputStream(content), StringUtils.ensureTrailingSeparator(folder)+fileName);
		}
		catch (IOException e) {
			Logger2.getInstance().logThrowable(e, 2);
			reportError("DtError00", e.getMessage());
		}
	}

}
