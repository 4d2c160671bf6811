package unnamed;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes the documentation of a process as XML: the process with its activities, participants and
 * transitions, and its document record.
 */
public final class XmlExporter extends ImageMapExporter {

	public XmlExporter(MessageSink sink, Session2 session, ErrorReporter reporter) {
		super(sink, session, reporter);
	}

	protected final String getFilePath(ExportConfig options) {
		String name = StringUtils.toStringOrEmpty((Object) options.getFileName());
		return new java.io.File(name).isAbsolute() ? name : StringUtils.toStringOrEmpty((Object) options.getOutputDir()) + name;
	}

	protected final void writeContent(Process process, Document2 document, ExportConfig options, PrintWriter writer, OutputStream os) {
		writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		writer.println("<ProcessExport>");
		process.writeXml(writer, 1, false, true, new java.util.Properties());
		if (document != null)
			document.writeXml(writer, 1, true);
		writer.println("</ProcessExport>");
		writer.flush();
	}
}
