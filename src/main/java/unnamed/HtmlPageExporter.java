/*
 * Writes one HTML page for a process. It first copies a style sheet next to the page. It then
 * prints the title and anchor, the chart image with an image map built from the inherited
 * pageLinks and pageLookup, the aim, tables of process documents and resources, and one table
 * block per activity. Each section depends on the export options, and document-based sections also
 * need a non-null document. The helpers below escape every value they print and resolve label keys
 * through context when one is set.
 */
package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Writes the documentation of a process as an HTML page: the chart as an image with an image map
 * (the areas of the page's links), the aim, the process documents and resources, and the
 * activities with aim and description. Which parts are written follows the export options.
 */
public final class HtmlPageExporter extends ImageMapExporter {

	/** Whether the chart is stretched to the width of the page. */
	private final boolean fullWidth;

	public HtmlPageExporter(MessageSink sink, Session2 session, ErrorReporter reporter, boolean fullWidth) {
		super(sink, session, reporter);
		this.fullWidth = fullWidth;
	}

	/**
	 * The file name when it is absolute, otherwise the output directory followed by it.
	 */
	protected final String getFilePath(ExportConfig options) {
		// A relative name is appended to the output directory with no separator added, so
		// directory "out/" and name "p.html" give "out/p.html", while "/tmp/p.html" is returned
		// unchanged.
		String name = StringUtils.toStringOrEmpty((Object) options.getFileName());
		return new File(name).isAbsolute() ? name : StringUtils.toStringOrEmpty((Object) options.getOutputDir()) + name;
	}

	protected final void writeContent(Process process, Document2 document, ExportConfig options, PrintWriter out, OutputStream os) {
		String page = getFilePath(options);
		// the page's style sheet goes next to it, as with the HTML site (HtmlExporter)
		try {
			// The style sheet goes into the page's parent directory under a fixed name. If copying
			// fails, the error is logged at level 3 and the page is still written.
			StringUtils.copyToFile(StringUtils.openResource("kern/process/resources/kernprocess.css"),
					StringUtils.toStringOrEmpty((Object) StringUtils.getParentDirectory(page)) + "kernprocess.css");
		} catch (java.io.IOException e) {
			Logger2.getInstance().logThrowable(e, 3);
		}
		out.println("<html><head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
		out.print("<title>");
		out.print(StringUtils.escapeHtml((Object) process.name, false));
		out.println("</title>");
		out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"kernprocess.css\">");
		out.println("</head><body>");
		// The page anchor is "b0", then the process id, then "0", so process id 12 gives "b0120".
		out.print("<a name=\"b0");
		out.print(process.id);
		out.println("0\"></a>");
		out.print("<h1>");
		out.print(StringUtils.escapeHtml((Object) process.name, false));
		out.println("</h1>");

		String image = options.getImagePath();
		// The image and its map appear only when graphic export is on and an image path is given;
		// otherwise no map is written at all.
		if (options.hasGraphicExport() && !StringUtils.isBlank(image)) {
			heading(out, "Graph00");
			out.print("<p><img src=\"");
			// When the image sits in the page's directory, only its file name is used, so the link
			// still works if both files are moved together.
			out.print(StringUtils.escapeHtml(relative(image, page)));
			out.print(fullWidth ? "\" width=\"100%\"" : "\"");
			out.println(" border=\"0\" usemap=\"#map1\"></p>");
			out.println("<map name=\"map1\">");
			// A null array is skipped, blank entries are dropped and the rest are printed trimmed.
			for (int i = 0; pageLinks != null && i < pageLinks.length; i++) {
				if (!StringUtils.isBlank(pageLinks[i]))
					out.println(pageLinks[i].trim());
			}
			if (pageLookup != null) {
				// Every value in the lookup's properties is printed as a map area, in the table's
				// enumeration order, which is not sorted.
				for (Enumeration areas = pageLookup.properties.elements(); areas.hasMoreElements();)
					out.println(areas.nextElement());
			}
			out.println("</map>");
		}
		if (document != null && options.hasOption("export-topic") && !StringUtils.isBlank(document.topic)) {
			heading(out, "Aim01");
			paragraph(out, document.topic);
		}
		if (document != null && options.hasOption("export-processdocuments") && document.countProcessSteps() > 0) {
			heading(out, "ProDo00");
			out.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
			row(out, "th", new String[] {text("IMSTy00"), text("Type00"), text("Name00"), text("Outpu00"), text("Actio00"), text("Archi00")});
			for (int i = 0; i < document.countProcessSteps(); i++) {
				ActivityDocument step = document.processSteps[i];
				// The output flag is shown as the translated Yes or No label, not as true or
				// false.
				row(out, "td", new String[] {step.ims, step.type, step.title, text(step.output ? "Yes00" : "No00"), step.action, step.archive});
			}
			out.println("</table>");
		}
		if (document != null && options.hasOption("export-processresources") && document.countProcessResources() > 0) {
			heading(out, "ProRe00");
			out.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
			row(out, "th", new String[] {text("Class00"), text("Type00"), text("Name00"), text("Outpu00"), text("Amoun00"), text("Unit00")});
			for (int i = 0; i < document.countProcessResources(); i++) {
				Attribute resource = document.processResources[i];
				row(out, "td", new String[] {resource.category, resource.type, resource.toString(), text(resource.output ? "Yes00" : "No00"),
						StringUtils.formatNumber(resource.quantity), resource.unit});
			}
			out.println("</table>");
		}
		if (process.childCount() > 0) {
			heading(out, "PrDes00");
			out.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
			for (int i = 0; i < process.childCount(); i++) {
				Activity activity = process.getPart(i);
				// named as the chart's image map links a step (ProcessDocumentWriter.buildImageMap)
				out.print("<tr><th><a name=\"a0");
				out.print(process.id);
				out.print(i + 1);
				out.print("\"></a>");
				out.print(i + 1);
				out.print("</th><th align=\"left\">");
				// The name is unescaped, stripped of tags and escaped again, so only its plain
				// text reaches the page.
				out.print(StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.unescapeHtml(activity.name)), false));
				out.println("</th></tr>");
				if (options.hasOption("export-activityaim") && !StringUtils.isBlank(activity.getAim()))
					row(out, "td", new String[] {text("Aim00"), activity.getAim()});
				if (options.hasOption("export-activitydescription") && !StringUtils.isBlank(activity.getDescription())) {
					out.print("<tr><td>");
					out.print(StringUtils.escapeHtml(text("Descr00")));
					out.print("</td><td>");
					// the description is HTML already
					out.print(activity.getDescription());
					out.println("</td></tr>");
				}
			}
			out.println("</table>");
		}
		out.println("</body></html>");
		// The writer is only flushed here; closing it is left to the caller.
		out.flush();
	}

	private String text(String key) {
		// Without a context, the key itself is printed as the label.
		return context == null ? key : context.formatName(key);
	}

	private void heading(PrintWriter out, String key) {
		out.print("<h2>");
		out.print(StringUtils.escapeHtml(text(key)));
		out.println("</h2>");
	}

	private static void paragraph(PrintWriter out, String text) {
		out.print("<p>");
		out.print(StringUtils.escapeHtml(text));
		out.println("</p>");
	}

	private static void row(PrintWriter out, String cell, String[] values) {
		out.print("<tr>");
		for (int i = 0; i < values.length; i++) {
			out.print('<');
			out.print(cell);
			out.print('>');
			// A null value becomes an empty cell instead of the text "null".
			out.print(StringUtils.escapeHtml(StringUtils.toStringOrEmpty((Object) values[i])));
			out.print("</");
			out.print(cell);
			out.print('>');
		}
		out.println("</tr>");
	}

	/**
	 * The file as seen from the page: its name alone when both lie in the same directory.
	 */
	private static String relative(String file, String page) {
		File target = new File(file), from = new File(page);
		// The absolute parents are compared, so relative and absolute spellings of the same
		// directory match. A page with no parent directory always takes the full path.
		String dir = from.getAbsoluteFile().getParent();
		// Otherwise the path is kept as given, with platform separators turned into '/'; on
		// Windows "img\chart.png" becomes "img/chart.png".
		return dir != null && dir.equals(target.getAbsoluteFile().getParent()) ? target.getName() : file.replace(File.separatorChar, '/');
	}
}
