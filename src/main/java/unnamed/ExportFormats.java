/*
 * Supplies the export format labels, choosing between three lists according to the argument and a
 * flag set once, when the class loads, by probing for a set of print-formatting library classes.
 */
package unnamed;

public final class ExportFormats {

	public static String[] getFormats(boolean disabled) {

		String[] ret;

		// True yields eight labels when the libraries were found and five otherwise; false yields
		// only the first label.
		if (disabled)
			ret = available ? new String[] { "Microsoft Excel (*.xls)",
					"HyperText Markup Language (*.html)",
					"MS Word / HTML (*.doc)",
					"Extensible Markup Language (*.xml)",
					"Formatting Objects (*.fo)",
					"Adobe Portable Document Format (*.pdf)",
					"Post Script (*.ps)",
					"Scalable Vector Graphics (*.svg)" }
					: new String[] { "Microsoft Excel (*.xls)",
					"HyperText Markup Language (*.html)",
					"MS Word / HTML (*.doc)",
					"Extensible Markup Language (*.xml)",
					"Formatting Objects (*.fo)" };
		else
			ret = new String[] { "Microsoft Excel (*.xls)" };

		return ret;
	}

	private static final boolean available;

	static {
		boolean ok = true;

		// A failure in any of the seven lookups leaves the rest unchecked and marks the libraries
		// missing.
		try {

			Class.forName("org.apache.fop.apps.FopFactory");
			Class.forName("org.apache.avalon.framework.configuration.ConfigurationException");
			Class.forName("org.apache.batik.util.XMLResourceDescriptor");
			Class.forName("org.apache.commons.io.output.CountingOutputStream");
			Class.forName("org.apache.commons.logging.LogFactory");
			Class.forName("org.apache.xml.serializer.TreeWalker");
			Class.forName("org.apache.xmlgraphics.util.Service");

		} catch (ClassNotFoundException ex) {
			ok = false;
			// A missing class is logged with 0 and a linkage error with 1.
			Logger2.getInstance().logThrowable(ex, 0);
		} catch (NoClassDefFoundError err) {
			ok = false;
			Logger2.getInstance().logThrowable(err, 1);
		}

		available = ok;
	}

	public static boolean isAvailable() {
		return available;
	}

	private ExportFormats() {
	}
	
}
