/*
 * Runs a report export as a background task. The constructor picks the entries that are both
 * nullable and required and reads the target path and format from the dialog. run loads the data
 * through the session, rewrites cell values, and writes the report file, reporting status steps 1
 * to 3 and ending in finishWithResult. The inherited joinRequested flag skips loading, rewriting
 * and writing once it is set, yet the output path is still checked and the logo still copied.
 * After run every field is cleared, so an instance serves one run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ReportTask extends BackgroundTask {
	/**
	 * Each of these four arrays holds one value per selected entry, in the same order: default
	 * value, database name, display title and type name.
	 */
	private double[] numericValues;
	private MessageSink settingsWriter;
	private LabeledNode reportData;
	private Map parameters;
	/**
	 * Taken from the dialog nodes DlExpoF00 and DlType00; null when the dialog or the node is
	 * missing.
	 */
	private String outputPath;
	private String outputFormat;
	private String[] columnNames;
	private String[] columnTitles;
	private String[] columnFormats;
	private Session2 reportBuilder;

	public ReportTask(ErrorReporter reporter, MessageSink writer, ComponentNode dialog, Map params, LabeledNode data, Session2 context) {
		super(reporter);
		parameters = params;
		reportData = data;
		settingsWriter = writer;
		reportBuilder = context;
		// Two passes over the entries: the first counts the selected ones to size the arrays, and
		// the second fills them, so index i in every array refers to the same entry.
		int count = 0;
		int entryCount = data == null ? 0 : data.getEntryCount();

		int index;
		ColumnDescriptor column;
		for (index = 0; index < entryCount; ++index) {
			column = data.entries[index];
			if (column.nullable && column.required) { ++count; }
		}

		numericValues = new double[count];
		columnNames = new String[count];
		columnTitles = new String[count];
		columnFormats = new String[count];
		count = 0;

		for (index = 0; index < entryCount; ++index) {
			column = data.entries[index];
			if (column.nullable && column.required) {
				numericValues[count] = column.defaultValue;
				columnNames[count] = column.dbName;
				columnTitles[count] = column.toString();
				if (StringUtils.isBlank(columnTitles[count])) { columnTitles[count] = column.dbName; }

				columnFormats[count] = column.typeName;
				++count;
			}
		}

		ComponentNode pathNode = dialog == null ? null : dialog.findByKey("DlExpoF00");
		// String.valueOf turns a node whose value is null into the text "null", not into a null
		// path.
		outputPath = pathNode == null ? null : String.valueOf(pathNode.getValue());
		ComponentNode typeNode = dialog == null ? null : dialog.findByKey("DlType00");
		outputFormat = typeNode == null ? null : String.valueOf(typeNode.getValue());
	}

	/**
	 * Returns the localized start text S1Repor00 with the report label, or with an empty label
	 * when there is no data.
	 */
	public final String doWork() { return Resources.getStringOrDefault("S1Repor00", reportData == null ? "" : reportData.label); }

	public final void run() {
		String title = reportData == null ? "" : reportData.label;
		super.reportMessage(4, Resources.getStringOrDefault("S1Repor00", title));
		String error = null;
		FileOutputStream output = null;

		try {
			// Snapshot of the cancel request at the start; the flag is read again after loading,
			// since it can change while the record is saved.
			final boolean cancelled = joinRequested;
			Result result = null;
			if (!cancelled && reportBuilder != null) {
				// Record type 23 is requested from the session. Without a session, result stays
				// null and nothing is written later.
				result = reportBuilder.saveRecord(23, reportData);
				super.reportStatus(1, Resources.getStringOrDefault("S1Repor01", title), false);
			}

			// Cell rewriting runs only if no cancel was seen before or after loading.
			if (!(cancelled | joinRequested)) {
				String[] names = columnNames;
				Map params = parameters;
				List headers = result == null ? null : result.headers;
				int headerCount = headers == null ? 0 : headers.size();
				if (headerCount > 0) {
					List rows = result.getRows();
					int rowCount = rows == null ? 0 : rows.size();
					List dateFields = params != null && params.get("date-fields") instanceof List ? (List)params.get("date-fields") : null;

					for (int column = 0; column < headerCount; ++column) {
						// Each column takes the name at the same position in the constructor's
						// selection, or the header text when that array is shorter than the
						// result.
						String name = names == null || names.length <= column ? StringUtils.toStringOrEmpty(headers.get(column)) : names[column];
						List row;
						Object value;
						// fTime columns get the time format, from a Date or from ISO text; a cell
						// that fails to parse is logged and left unchanged.
						if ("fTime".equals(name)) {
							for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
								row = (List)rows.get(rowIndex);
								value = row.get(column);
								if (value != null) {
									try { row.set(column, StringUtils.getTimeFormat().format(value instanceof Date ? (Date)value : StringUtils.parseIsoDate(value.toString()))); } catch (ParseException e) { Logger2.getInstance().logThrowable(e, 3); }
								}
							}
						} else if (dateFields != null && dateFields.indexOf(name) > -1) {
							// Columns listed in the date-fields parameter are rewritten as German
							// dates, formatted directly from a Date or converted from the text.
							for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
								row = (List)rows.get(rowIndex);
								value = row.get(column);
								if (value != null) {
									if (value instanceof Date) { row.set(column, StringUtils.formatGermanDate((Date)value)); } else { row.set(column, StringUtils.convertDateFormat(value.toString(), true)); }
								}
							}
						} else {
							// Otherwise a Map stored under replace_ plus the column name maps a
							// cell's text to a new value. If replace_status maps 1 to Open, a cell
							// 1 becomes Open, and cells without a mapping stay as they are.
							value = params == null ? null : params.get(new StringBuffer().append("replace_").append(name).toString());
							if (value instanceof Map) {
								Map replacements = (Map)value;

								for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
									List currentRow = (List)rows.get(rowIndex);
									Object cell = currentRow.get(column);
									if (cell != null) {
										Object replacement = replacements.get(cell.toString());
										if (replacement != null) { currentRow.set(column, replacement); }
									}
								}
							}
						}
					}
				}

				super.reportStatus(2, Resources.getStringOrDefault("S1Repor02", title), false);
			}

			PrintWriter writer;
			ByteArrayOutputStream buffer;
			ReflectiveArgs args = new ReflectiveArgs(new StringBuffer().append(title).append(" (").append(StringUtils.formatGermanDate(System.currentTimeMillis())).append(')').toString(), outputFormat);
			args.label = "Process";
			// A missing path raises an IOException, which the catch below turns into the task's
			// error text.
			if (outputPath == null) { throw new IOException("No output path"); }
			// The logo is copied next to the output file. With / as separator, /tmp/out/report.pdf
			// puts it at /tmp/out/VendorLogo.gif, and a path without a separator puts it in the
			// working directory, because lastIndexOf gives -1 and the prefix is empty.
			String logoPath = new StringBuffer().append(outputPath.substring(0, outputPath.lastIndexOf(File.separatorChar) + 1)).append("VendorLogo.gif").toString();
			StringUtils.copyToFile(StringUtils.openResource("kern/process/resources/icon_kernprocess48.gif"), logoPath);
			args.comment = logoPath;
			args.description = "Example Vendor";
			args.setValues(numericValues);
			args.loadParameterTypes(columnFormats);
			// Nothing is written after a cancel or without loaded data; before writing, the
			// headers are replaced by the display titles.
			if (!joinRequested && result != null) {
				result.setHeaders(columnTitles);
				// Formats naming none of .fo, .xls, .doc, .xml or .html are rendered in two steps:
				// the report text goes into a memory buffer, which FopRenderer turns into the
				// output file. A null format takes the direct branch below.
				if (outputFormat != null && outputFormat.indexOf(".fo") == -1 && outputFormat.indexOf(".xls") == -1 && outputFormat.indexOf(".doc") == -1 && outputFormat.indexOf(".xml") == -1 && outputFormat.indexOf(".html") == -1) {
					buffer = new ByteArrayOutputStream();
					writer = new PrintWriter(buffer);
					result.writeReport(writer, args);
					writer.flush();
					buffer.flush();
					writer.close();
					super.reportStatus(3, Resources.getStringOrDefault("S1Repor03", title), false);
					output = new FileOutputStream(outputPath);
					new FopRenderer(StringUtils.toInputStream(buffer), output, outputFormat);
					output.flush();
					// The copied logo is removed after rendering; a failed delete is only
					// reported.
					if (!(new File(logoPath)).delete()) { Logger2.getInstance().reportError(new StringBuffer().append("Could not delete ").append(logoPath).toString(), 3); }
				} else {
					// Direct branch: the report text is written straight into the output file.
					output = new FileOutputStream(outputPath);
					writer = new PrintWriter(output);
					result.writeReport(writer, args);
					writer.flush();
					writer.close();
				}
			}
		} catch (IOException e) {
			Logger2.getInstance().logThrowable(e, 2);
			error = e.getMessage();
		} catch (ServiceException e) {
			Logger2.getInstance().logThrowable(e, 2);
			// Service errors carry several messages, which are joined with line breaks.
			error = StringUtils.joinWithBr(e.messages);
		} catch (InvocationTargetException e) {
			Logger2.getInstance().logThrowable(e, 2);
			error = e.getMessage();
		} finally {
			if (output != null) {
				try { output.close(); } catch (IOException e) { Logger2.getInstance().logThrowable(e, 3); }
			}

		}

		// An error text marks the task as failed; otherwise the finish text is S1Repor05.
		super.finishWithResult(error == null ? Resources.getStringOrDefault("S1Repor05", title) : error, error != null);
		// The output path is removed from the settings writer whether or not the export succeeded.
		if (settingsWriter != null) { settingsWriter.removeValue(outputPath); }

		// References are dropped so the finished task holds no data; a second run would find no
		// output path and end with the IOException above.
		numericValues = null;
		settingsWriter = null;
		columnNames = null;
		columnTitles = null;
		columnFormats = null;
		parameters = null;
		reportData = null;
		outputPath = null;
		outputFormat = null;
		reportBuilder = null;
		super.clearListener();
	}
}
