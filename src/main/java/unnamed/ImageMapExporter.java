package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.imageio.ImageIO;

/**
 * Base for exporters whose subclass writes the document in writeContent. The work is done by
 * export(), and doWork() does nothing.
 */
public abstract class ImageMapExporter extends BackgroundTask implements DocumentWriter {

	MessageSink callback;
	Session2 context;
	
	private Process process = null;
	private Document2 document = null;
	private ExportConfig options = null;

	/** The chart image and its coordinates, and the area lines of its image map, of the page. */
	KeyedLookup pageLookup;
	String[] pageLinks;
	
	protected ImageMapExporter(MessageSink messageSink, Session2 processSet,
		ErrorReporter context) {
		super(context);
		callback = messageSink;
		this.context = processSet;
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
		this.pageLookup = entity;
		this.pageLinks = errors;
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
			process.exportPath = fileName;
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
			// folderName is the path of the page to write; the image lies in the same folder.
			Image img = tk.createImage(new File(new File(folderName).getParentFile(), entity.name).getPath());
			MediaTracker tracker = new MediaTracker(new Panel());
			// waitForID(0, 0) blocks until loading ends. An interrupt is logged, kept on the
			// thread, and ends the method with an InterruptedIOException.
			synchronized (tracker) {
				tracker.addImage(img, 0); // number 0 !!
				try {
					tracker.waitForID(0, 0);
				} catch (InterruptedException e) {
					Logger2.getInstance().logThrowable(e, 4);
					tracker.removeImage(img, 0);
					Thread.currentThread().interrupt();
					throw new InterruptedIOException(e.getMessage());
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
	 * Draws the chart into an image file, path with its extension replaced by ".png", and returns
	 * the file with the chart's coordinates: primary[c] is the left edge of column c, secondary[r]
	 * the top edge of row r, plus one more for the right and bottom edge. Its properties hold an
	 * image map area line for each cell with a link (href the link, or anchor and the cell's row
	 * for a link starting with "#"). Mode 1 draws only the header rows, mode 2 only the rows below
	 * them (the coordinates then start at the first row below the header), any other mode all.
	 * The image is drawn into image when that is large enough, and is at most width by height.
	 *
	 * @param area the part of the chart to draw, null for all
	 */
	public static KeyedLookup renderPage(TableContext chart, BufferedImage image, String path, int width, int height,
			Rectangle area, String anchor, int mode) throws IOException {
		TableSelection geometry = chart.selection;
		TableStyle table = chart.table;
		int header = table.getFixedRows();
		int top = mode == 2 ? geometry.rowEnds[Math.min(header, geometry.rowEnds.length - 1)] : 0;
		int bottom = mode == 1 ? geometry.rowEnds[Math.min(header, geometry.rowEnds.length - 1)] : geometry.totalHeight();
		int w = Math.max(1, width > 0 ? Math.min(width, geometry.totalWidth()) : geometry.totalWidth());
		int h = Math.max(1, height > 0 ? Math.min(height, bottom - top) : bottom - top);
		BufferedImage canvas = image != null && image.getWidth() >= w && image.getHeight() >= h ? image
				: new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.translate(0, -top);
		chart.paintTo(g, area == null ? new Rectangle(0, top, w, h) : area, 0);
		g.dispose();
		int dot = path.lastIndexOf('.');
		String name = (dot > path.lastIndexOf(File.separatorChar) && dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".png";
		ImageIO.write(canvas.getSubimage(0, 0, w, h), "png", new File(name));

		int columns = table.countColumns(), rows = table.countRows();
		int[] x = new int[columns + 2], y = new int[rows + 2];
		for (int c = 1; c <= columns + 1; c++)
			x[c] = geometry.columnEnds[c - 1];
		for (int r = 1; r <= rows + 1; r++)
			y[r] = geometry.rowEnds[r - 1] - top;
		KeyedLookup lookup = new KeyedLookup(name, x, y);
		for (int r = mode == 2 ? header + 1 : 1; r <= (mode == 1 ? header : rows); r++) {
			for (int c = 1; c <= columns; c++) {
				TextCell cell = table.getCell(r, c);
				String link = cell == null ? null : StringUtils.toTrimmedString(cell.pattern);
				if (link != null && x[c + 1] > x[c] && y[r + 1] > y[r]) {
					String href = link.startsWith("#") && anchor != null ? anchor + r : link;
					lookup.setProperty(r + "/" + c, "<area shape=\"rect\" coords=\"" + x[c] + "," + y[r] + "," + x[c + 1] + ","
							+ y[r + 1] + "\" href=\"" + StringUtils.escapeHtml(href) + "\" alt=\""
							+ StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.toStringOrEmpty(cell.primaryText))) + "\"/>");
				}
			}
		}
		return lookup;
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
