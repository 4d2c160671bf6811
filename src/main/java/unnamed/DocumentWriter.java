package unnamed;

/**
 * Writes the documentation of one process to a file: prepare hands over the process and the
 * export settings, export writes the file and returns its name.
 */
public interface DocumentWriter {

	/**
	 * @param first whether this is the first process of the export
	 * @param imageMap the chart image and its coordinates, may be null
	 * @param links the area lines of the chart's image map, may be null
	 */
	void prepare(Process process, ExportConfig options, boolean first, KeyedLookup imageMap, String[] links,
			Document2 document);

	String export();
}
