/*
 * Builds an XSL-FO document that describes a process and its activities, and either passes it out
 * as FO text or renders it through FopRenderer into another format. writeContent is the entry
 * point. It copies the logo image into the output directory when needed, then calls writeDocument.
 * writeDocument writes the page layout, the header and footer tables, the body sections chosen by
 * ExportConfig options, and one detailed block per activity through writeActivity. All markup goes
 * to one PrintWriter as a continuous string, and the small write helpers emit balanced elements,
 * so every writeTableStart must be followed by rows and then writeTableEnd. Labels come from
 * context.formatName keys, and text values pass through StringUtils.escapeHtml before printing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * Exporter whose output is XSL-FO. The embedLogo flag stored by prepare controls logo copying for
 * plain FO output, and the inherited context supplies all label texts.
 */
public final class FoProcessExporter extends ImageMapExporter {
	/**
	 * Set only by prepare. While it is false, a plain FO export skips copying the logo image into
	 * the output directory.
	 */
	private boolean embedLogo = false;

	public FoProcessExporter(MessageSink sink, Session2 context, ErrorReporter errorReporter) {
		super(sink, context, errorReporter);
	}

	/**
	 * Passes everything to the base class and also keeps embedLogo, so prepare has to run before
	 * writeContent for the flag to take effect.
	 */
	@Override
	public final void prepare(Process process, ExportConfig options, boolean embedLogo, KeyedLookup imap, String[] ids, Document2 doc) {
		super.prepare(process, options, embedLogo, imap, ids, doc);
		this.embedLogo = embedLogo;
	}

	protected final String getFilePath(ExportConfig options) {
		String imagePath;
		if ((imagePath = options.getImagePath()) != null)
			options.setImagePath(".pdf".equals(options.getExtension()) ? imagePath: "file:///" + imagePath.replace(File.separatorChar, '/'));
		return StringUtils.toStringOrEmpty((Object) options.getOutputDir()) + options.getFileName();
	}

	/**
	 * Does nothing when options is null. For the FO extension the FO text is written straight to
	 * the metadata writer. For every other extension the text is built in memory first and
	 * rendered into outputStream, so metadata receives nothing in that case.
	 */
	protected final void writeContent(Process process, Document2 doc, ExportConfig options, PrintWriter metadata, OutputStream outputStream) {
		if (options != null) {
			// The logo is copied whenever the output is rendered, because the header's
			// external-graphic refers to KernLogo.gif in the output directory. For plain FO output
			// it is copied only when embedLogo is set.
			if (embedLogo || !ExportConfig.foType.getKey().equals(options.getExtension()))
				super.saveFile(null, "kern/process/resources/icon_kernprocess48.gif", "KernLogo.gif", options.getOutputDir());
			if (ExportConfig.foType.getKey().equals(options.getExtension()))
				writeDocument(process, doc, metadata, options);
			else {// Render the FO document into the requested format.
				// The whole FO document is buffered in memory before rendering. The writer is
				// closed first so that every character reaches the byte stream the renderer reads.
				ByteArrayOutputStream fo = new ByteArrayOutputStream();
				PrintWriter xml = new PrintWriter(fo);
				writeDocument(process, doc, xml, options);
				xml.close();
				try {
					// Rendering happens in the constructor call. An InvocationTargetException is
					// logged and reported under DtError02, and the cleanup below still runs.
					new FopRenderer(StringUtils.toInputStream(fo), outputStream, options.getExtension());
				} catch (InvocationTargetException ex) {
					Logger2.getInstance().logThrowable(ex, 3);
					super.reportError("DtError02", ex.getMessage());
				}
				// After rendering, whether it succeeded or not, the exported image and the copied
				// logo are deleted. A failed delete is only logged, never thrown.
				if (!(new File(options.getImagePath())).delete())
					Logger2.getInstance().reportError("Could not delete " + options.getImagePath(), 3);
				if (!(new File(options.getOutputDir() + "KernLogo.gif")).delete())
					Logger2.getInstance().reportError("Could not delete " + options.getOutputDir() + "KernLogo.gif", 3);
				System.gc();
			}
		}
	}

	/**
	 * Turns HTML text into plain text with line breaks. brToNewline handles br tags, each closing
	 * </p> is replaced by a newline, and the rest goes through stripHtmlTags. For example,
	 * "<p>a</p><p>b</p>" becomes "<p>a\n<p>b\n" before tag stripping.
	 */
	private static String convertParagraphs(String content) {
		String result = StringUtils.brToNewline(content);
		// The search restarts at i + 1 because the four-character tag has just shrunk to the
		// single newline at position i, so no text is skipped or visited twice.
		for (int i = result.indexOf("</p>"); i > -1; i = result.indexOf("</p>", i + 1))
			result = result.substring(0, i) + '\n' + result.substring(i + 4);
		return StringUtils.stripHtmlTags(result);
	}

	/**
	 * Writes the complete FO document, or nothing when any argument is null. The output follows
	 * the XSL-FO structure: the layout master set, then one page sequence holding the static
	 * header, the optional footer and the body flow. The writer is flushed at the end but not
	 * closed.
	 */
	private void writeDocument(Process p, Document2 doc, PrintWriter metadata, ExportConfig options) {
		if (p != null && doc != null && metadata != null && options != null) {
			//Creating the XML document
			metadata.print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			metadata.print("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">");

			// Defining the document
			metadata.print("<fo:layout-master-set>");
			// One page master, 21cm high and 29.7cm wide, which is landscape A4, with fixed
			// margins used by every page.
			metadata.print("<fo:simple-page-master master-name=\"all\" page-height=\"21cm\" page-width=\"29.7cm\" margin-top=\"1cm\" margin-bottom=\"1cm\" margin-left=\"2.5cm\" margin-right=\"2.5cm\">");
			// Each flag mirrors one export option. The first five feed the header table and the
			// other six feed the footer table.
			boolean showNumber = options.hasOption("export-number"),
					showVersion = options.hasOption("export-version"),
					showStatus = options.hasOption("export-status"),
					showArea = options.hasOption("export-applicationarea"),
					hasArchivedUntil = options.hasOption("export-archiveduntil"),
					showCreate = options.hasOption("export-create"),
					showRelease = options.hasOption("export-release"),
					showAudit = options.hasOption("export-audit"),
					hasOwner = options.hasOption("export-owner"),
					hasValidUntil = options.hasOption("export-validuntil"),
					hasCustomer = options.hasOption("export-customer");
			boolean hasHeader = showNumber || showVersion || showStatus || showArea || hasArchivedUntil;
			// hasFooter is forced on when no header option is set. The page number cell goes into
			// the footer row whenever hasFooter is true, and into the header row only when it is
			// false, which needs at least one header option.
			boolean hasFooter = showCreate || showRelease || showAudit || hasOwner || hasValidUntil || hasCustomer || !hasHeader;
			metadata.print("<fo:region-body margin-top=\"");
			// The body starts lower when a header table is present: 1.8cm instead of 1.2cm.
			metadata.print(hasHeader ? 1.8d: 1.2d);
			metadata.print("cm\" margin-bottom=\"1.6cm\"/>");
			metadata.print("<fo:region-before extent=\"1.5cm\"/>");
			// The region-after is declared whenever hasFooter is true, even when no footer option
			// is set and no footer content is written below.
			if (hasFooter)
				metadata.print("<fo:region-after extent=\"1.5cm\"/>");
			metadata.print("</fo:simple-page-master>");
			metadata.print("</fo:layout-master-set>");

			// Creating the pages
			metadata.print("<fo:page-sequence master-reference=\"all\">");
			// Printing the header
			metadata.print("<fo:static-content flow-name=\"xsl-region-before\">");
			metadata.print("<fo:block>");// start header
			// The logo reference is the output directory as a file URL plus KernLogo.gif, the name
			// under which writeContent saves the logo.
			metadata.print("<fo:external-graphic src=\"");
			metadata.print(StringUtils.escapeHtml(StringUtils.toFileUrl(options.getOutputDir())));
			metadata.print("KernLogo.gif\" content-height=\"24px\"/>");
			metadata.print("<fo:inline font-weight=\"normal\" font-family=\"serif\" font-size=\"8pt\">Acme Corp</fo:inline>");
			// A custom logo from options is placed after an 80% space leader and is also resolved
			// relative to the output directory.
			if (!StringUtils.isBlank(options.getLogoPath())) {
				metadata.print("<fo:leader leader-pattern=\"space\" leader-length=\"80%\"/>");
				metadata.print("<fo:external-graphic src=\"");
				metadata.print(StringUtils.escapeHtml(StringUtils.toFileUrl(options.getOutputDir())));
				metadata.print(StringUtils.escapeHtml(options.getLogoPath()));
				metadata.print("\" content-height=\"24px\" />");
			}
			// columns collects proportional widths in the same order as the cells written below.
			// Six slots cover the five header options plus the page number cell.
			if (hasHeader) {
				String[] columns = new String[6];
				int columnIndex = 0;
				if (showNumber) {
					columns[columnIndex++] = "1";
				}
				if (showStatus) {
					columns[columnIndex++] = "0.5";
				}
				if (showVersion) {
					columns[columnIndex++] = "0.75";
				}
				if (showArea) {
					columns[columnIndex++] = "1.5";
				}
				if (hasArchivedUntil) {
					columns[columnIndex++] = "1";
				}
				// Without a footer the page number cell joins the header row, so its width is
				// added here. Example: with only number and status set and no footer option, the
				// widths are 1, 0.5, 0.75.
				if (!hasFooter) {
					columns[columnIndex++] = "0.75";
				}
				// columnIndex is at least 1 here because hasHeader means some option added a
				// width. The array is trimmed so that writeTableStart declares exactly as many
				// columns as cells follow.
				if (columnIndex > 0) {
					if (columnIndex < columns.length) {
						String[] usedColumns = new String[columnIndex];
						System.arraycopy(columns, 0, usedColumns, 0, columnIndex);
						writeTableStart(metadata, usedColumns);
					} else
						writeTableStart(metadata, columns);
					// First data row:

					metadata.print("<fo:table-row>");
					// Cells must follow the same order as the widths above, or a value gets
					// another column's width.
					if (showNumber) {
						writeLabeledCell(metadata, "Numbe00", doc.number);
					}
					if (showStatus) {
						writeLabeledCell(metadata, "State00", doc.statusText);
					}
					if (showVersion) {
						writeLabeledCell(metadata, "Versi00", String.valueOf(doc.docVersion));
					}
					if (showArea) {
						writeLabeledCell(metadata, "Area00", doc.scopeText);
					}
					if (hasArchivedUntil) {
						writeLabeledCell(metadata, "Archi01", StringUtils.formatGermanDate(doc.archivedUntil));
					}

					// Matches the width appended when there is no footer.
					if (!hasFooter)
						writePageFooter(metadata);
					metadata.print("</fo:table-row>");
					writeTableEnd(metadata);
				}
			}
			metadata.print("</fo:block>");// end header
			metadata.print("</fo:static-content>");

			// Printing the footer.
			if (hasFooter) {
				// Ten slots: two each for creator, releaser and auditor (name and date), one each
				// for owner, valid-until and customer, and one for the page number cell.
				String[] columns = new String[10];
				int columnIndex = 0;
				if (showCreate) {
					columns[columnIndex++] = "1.5";
					columns[columnIndex++] = "1";
				}
				if (showRelease) {
					columns[columnIndex++] = "1.5";
					columns[columnIndex++] = "1";
				}
				if (showAudit) {
					columns[columnIndex++] = "1.5";
					columns[columnIndex++] = "1";
				}
				if (hasOwner) {
					columns[columnIndex++] = "1.5";
				}
				if (hasValidUntil) {
					columns[columnIndex++] = "1";
				}
				if (hasCustomer) {
					columns[columnIndex++] = "1.5";
				}
				// columnIndex is zero when hasFooter was forced on only by the missing header, and
				// then no footer content is written. Otherwise the page number width is appended
				// last. Example: with create and owner set, the widths are 1.5, 1, 1.5, 1.
				if (columnIndex > 0) {			
					columns[columnIndex++] = "1";

					metadata.print("<fo:static-content flow-name=\"xsl-region-after\">");
					metadata.print("<fo:block font-family=\"serif\" font-size=\"10pt\" line-height=\"1em + 2pt\" text-align=\"start\">");
					if (columnIndex < columns.length) {
						String[] usedColumns = new String[columnIndex];
						System.arraycopy(columns, 0, usedColumns, 0, columnIndex);
						writeTableStart(metadata, usedColumns);
					} else
						writeTableStart(metadata, columns);
					// First data row:

					metadata.print("<fo:table-row>");
					if (showCreate) {
						writeLabeledCell(metadata, "Creat00", doc.creator);
						writeLabeledCell(metadata, "Date00", StringUtils.formatGermanDate(doc.created));
					}
					if (showRelease) {
						writeLabeledCell(metadata, "Relea00", doc.releaser);
						writeLabeledCell(metadata, "Date00", StringUtils.formatGermanDate(doc.released));
					}
					if (showAudit) {
						writeLabeledCell(metadata, "Audit00", doc.auditor);
						writeLabeledCell(metadata, "Date00", StringUtils.formatGermanDate(doc.audited));
					}
					if (hasOwner) {
						// The owner cell joins three owner fields without a separator, each
						// converted with toStringOrEmpty.
						writeLabeledCell(metadata, "ProOw00", new StringBuffer().append(StringUtils.toStringOrEmpty((Object) doc.processOwner)).append(StringUtils.toStringOrEmpty((Object) doc.processOwnerUser)).append(StringUtils.toStringOrEmpty((Object) doc.processOwnerParticipant)).toString());
					}
					if (hasValidUntil) {
						writeLabeledCell(metadata, "Valid00", StringUtils.formatGermanDate(doc.validUntil));
					}
					if (hasCustomer) {
						writeLabeledCell(metadata, "ProCu00", new StringBuffer().append(StringUtils.toStringOrEmpty((Object) doc.processCustomer)).append(StringUtils.toStringOrEmpty((Object) doc.processCustomerUser)).append(StringUtils.toStringOrEmpty((Object) doc.processCustomerParticipant)).toString());
					}

					// Always the last footer cell, matching the width appended after the option
					// columns.
					writePageFooter(metadata);
					metadata.print("</fo:table-row>");
					writeTableEnd(metadata);
					metadata.print("</fo:block>");
					metadata.print("</fo:static-content>");
				}
			}
			// Document body:
			metadata.print("<fo:flow flow-name=\"xsl-region-body\">");
			// One outer block wraps every body section and is closed just before the flow ends.
			metadata.print("<fo:block>");
			// Process description section:
			metadata.print("<fo:block background-color=\"#8EB5D7\" font-weight=\"bold\" font-family=\"serif\" font-size=\"22pt\" line-height=\"1em + 2pt\" text-align=\"start\" padding-top=\"2pt\" space-after=\"1pt\">");
			metadata.print("Acme<fo:character font-family=\"serif\" font-size=\"15pt\" font-weight=\"normal\" baseline-shift=\"super\" character=\"&#174;\"/> Workflow: ");
			metadata.print(StringUtils.escapeHtml((Object) p.name, false));
			metadata.print("</fo:block>");

			// Process graphic.
			if (options.hasGraphicExport()) {
				// The graphic uses the image path held in options, which getFilePath may have
				// turned into a file URL. The block forces a page break after the image.
				writeSectionHeading(metadata, "Graph00");
				metadata.print("<fo:block text-align=\"center\" break-after=\"page\">");
				metadata.print("<fo:external-graphic src=\"");
				metadata.print(StringUtils.escapeHtml(options.getImagePath()));
				metadata.print("\" content-height=\"5.25in\"/>");
				metadata.print("</fo:block>");
			}

			// Process aim.
			if (options.hasOption("export-topic")) {
				writeSectionHeading(metadata, "Aim01");
				writeTableStart(metadata, new String[] {"10"});
				metadata.print("<fo:table-row>");
				writeValueCell(metadata, doc.topic);
				metadata.print("</fo:table-row>");
				writeTableEnd(metadata);
			}
			// The name and type labels are looked up once and reused by both the document table
			// and the resource table.
			String nameKey = context.formatName("Name00"), typeKey = context.formatName("Type00");
			// Process documents:
			if (options.hasOption("export-processdocuments")) {
				writeSectionHeading(metadata, "ProDo00");
				// Table start:
				writeTableStart(metadata, new String[] {"1", "1", "1", "1", "1", "1"});

				// Table header:

				metadata.print("<fo:table-row>");
				writeColumnHeaderCell(metadata, context.formatName("IMSTy00"));
				writeColumnHeaderCell(metadata, typeKey);
				writeColumnHeaderCell(metadata, nameKey);
				writeColumnHeaderCell(metadata, context.formatName("Outpu00"));
				writeColumnHeaderCell(metadata, context.formatName("Actio00"));
				writeColumnHeaderCell(metadata, context.formatName("Archi00"));
				metadata.print("</fo:table-row>");

				// Table body:

				for (int i = 0; i < doc.countProcessSteps(); i++) {
					// Rows run up to countProcessSteps(), so processSteps must hold at least that
					// many entries.
					ActivityDocument step = doc.processSteps[i];
					metadata.print("<fo:table-row>");
					writeCell(metadata, step.ims);
					writeCell(metadata, step.type);
					writeCell(metadata, step.title);
					writeCell(metadata, context.formatName(step.output ? "Yes00": "No00"));
					writeCell(metadata, step.action);
					writeCell(metadata, step.archive);
					metadata.print("</fo:table-row>");
				}
				// Table end:
				writeTableEnd(metadata);
			}
			// Process resources:
			if (options.hasOption("export-processresources")) {
				writeSectionHeading(metadata, "ProRe00");
				// Table start:
				writeTableStart(metadata, new String[] {"1", "1", "1", "1", "1", "1"});

				// Table header:
				metadata.print("<fo:table-row>");
				writeColumnHeaderCell(metadata, context.formatName("Class00"));
				writeColumnHeaderCell(metadata, typeKey);
				writeColumnHeaderCell(metadata, nameKey);
				writeColumnHeaderCell(metadata, context.formatName("Outpu00"));
				writeColumnHeaderCell(metadata, context.formatName("Amoun00"));
				writeColumnHeaderCell(metadata, context.formatName("Unit00"));
				metadata.print("</fo:table-row>");

				// Table body:

				for (int i = 0; i < doc.countProcessResources(); i++) {
					Attribute resource = doc.processResources[i];
					metadata.print("<fo:table-row>");
					writeCell(metadata, resource.category);
					writeCell(metadata, resource.type);
					// The name column uses the resource's toString rather than a separate field.
					writeCell(metadata, resource.toString());
					writeCell(metadata, context.formatName(resource.output ? "Yes00": "No00"));
					writeCell(metadata, StringUtils.formatNumber(resource.quantity));
					writeCell(metadata, resource.unit);
					metadata.print("</fo:table-row>");
				}
				// Table end:
				writeTableEnd(metadata);
			}
			// Process activity descriptions:
			int count;
			// The heading is written even for a process without children. The table follows only
			// for a positive count, so an empty process gets a heading with nothing under it.
			writeSectionHeading(metadata, "PrDes00");
			if ((count = p.childCount()) > 0) {
				// Start table and set column widths:
				writeTableStart(metadata, new String[] {"1", "9"});

				String activityDescription;
				for (int i = 0; i < count; i++) {
					Activity activity = p.getPart(i);
					metadata.print("<fo:table-row>");
					// Rows are numbered from 1. writeActivity prints index + 1 for the same
					// activity, so both sections match.
					writeColumnHeaderCell(metadata, String.valueOf(i+1));
					// The name is unescaped, stripped of tags and escaped again, so stored HTML
					// shows as plain text.
					writeColumnHeaderCell(metadata, StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.unescapeHtml(activity.name)), false));
					metadata.print("</fo:table-row>");
					// Activity aim:
					if (options.hasOption("export-activityaim")) {
						// The aim and description rows are optional per activity and use the same
						// label/value layout as the two-column widths above.
						metadata.print("<fo:table-row>");
						writeValueCell(metadata, context.formatName("Aim00"));
						writeValueCell(metadata, activity.getAim());
						metadata.print("</fo:table-row>");
					}
					// Activity documentation:
					if (options.hasOption("export-activitydescription")) {
						metadata.print("<fo:table-row>");
						writeValueCell(metadata, context.formatName("Descr00"));
						activityDescription = convertParagraphs(activity.getDescription());
						writeValueCell(metadata, activityDescription);
						metadata.print("</fo:table-row>");
					}
				}
				// End table:
				writeTableEnd(metadata);
			}
			// The detailed per-activity blocks follow the summary table. writeActivity receives
			// the zero-based index.
			if (options.hasProcessContent()) {
				writeSectionHeading(metadata, "PrDes01");
				// Print details of all activities:
				for (int i = 0; i < p.childCount(); i++) {
					// Write activity specification:
					Activity activity = p.getPart(i);
					writeActivity(options, metadata, activity, p, i);
				}
			}
			// Closing credit block, with the same background color as the title block at the top
			// of the body.
			metadata.print("<fo:block background-color=\"#8EB5D7\" font-family=\"serif\" font-size=\"8pt\" line-height=\"1em + 2pt\" text-align=\"start\" padding-top=\"2pt\" space-after=\"1pt\">");
			metadata.print(StringUtils.escapeHtml(context.formatName("Creat01")));
			metadata.print(" Acme<fo:inline font-family=\"serif\" font-size=\"5pt\" baseline-shift=\"super\">&#174;</fo:inline> Workflow");
			metadata.print("<fo:block>");
			metadata.print(StringUtils.escapeHtml(context.formatName("By00")));
			metadata.print(" Acme Corp");
			metadata.print("</fo:block>");
			metadata.print("</fo:block>");
			// It must stay the last block in the flow so that the page-number-citation in
			// writePageFooter resolves to the final page.
			metadata.print("<fo:block id=\"endofdoc\"/>");// Page count reference target.
			metadata.print("</fo:block>");
			metadata.print("</fo:flow>");
			metadata.print("</fo:page-sequence>");
			metadata.print("</fo:root>");// End document.
			// Flush, not close: writeContent closes its in-memory writer itself, and for FO output
			// the writer belongs to the caller.
			metadata.flush();
		}
	}

	/**
	 * Writes the detailed block for one activity. index is its zero-based position in p, used both
	 * for the printed number and to look up transitions. Each subsection appears only when its
	 * export option is set, and each is a self-contained table.
	 */
	private void writeActivity(ExportConfig options, PrintWriter metadata, Activity activity, Process p, int index) {
		Session2 context = this.context;
		// Write header:
		metadata.print("<fo:block background-color=\"#FFE88A\" font-family=\"serif\" font-size=\"14pt\" font-weight=\"bold\" line-height=\"1em + 2pt\" text-align=\"start\">");
		metadata.print(StringUtils.escapeHtml(context.formatName("Title03")));
		metadata.print(' ');
		metadata.print(index+1);
		metadata.print(" - ");
		String activityName = StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.unescapeHtml(activity.name)), false);
		metadata.print(activityName);
		metadata.print("</fo:block>");
		// Write flow:
		if (options.hasOption("export-processflow")) {
			writeTitle(metadata, "Title01", activityName);
			writeTableStart(metadata, new String[] {"1", "1"});
			// Print table header:
			metadata.print("<fo:table-row>");
			metadata.print("<fo:table-cell border-style=\"solid\" font-weight=\"bold\" number-columns-spanned=\"2\">");
			writeCenteredBlock(metadata, context.formatName("Activ00"));
			metadata.print("</fo:table-cell>");
			metadata.print("</fo:table-row>");
			// Print source activities:
			Transition[] transitions = ProcessDocumentWriter.getTransitions(p, index, false);
			// Incoming transitions (false) list source activities. Start and end transitions are
			// skipped because they carry no source activity to show.
			for (int i = 0, length = transitions.length; i < length; i++) {
				Transition transition = transitions[i];
				if (transition.end || transition.start)
					continue;
				metadata.print("<fo:table-row>");
				metadata.print("<fo:table-cell border-style=\"solid\" number-columns-spanned=\"2\">");
				writeCenteredBlock(metadata, StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.unescapeHtml(transition.fromActivity.getText())), false));
				metadata.print("</fo:table-cell>");
				metadata.print("</fo:table-row>");
			}
			// Print activity rule:
			metadata.print("<fo:table-row>");
			metadata.print("<fo:table-cell border-style=\"solid\" font-weight=\"bold\" number-columns-spanned=\"2\">");
			writeCenteredBlock(metadata, context.formatName("DRule00"));
			metadata.print("</fo:table-cell>");
			metadata.print("</fo:table-row>");
			metadata.print("<fo:table-row>");
			metadata.print("<fo:table-cell border-style=\"solid\" number-columns-spanned=\"2\">");
			// The rule text is looked up by the activity's ruleType through context.getNameAt.
			writeCenteredBlock(metadata, context.getNameAt(activity.ruleType));
			metadata.print("</fo:table-cell>");
			metadata.print("</fo:table-row>");
			// Print target activities:
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("Activ01"));
			writeHeaderCell(metadata, context.formatName("Condi00"));
			metadata.print("</fo:table-row>");
			// Outgoing transitions (true) may come back null, which gives an empty list. Start and
			// end targets are shown with their labels instead of an activity name.
			transitions = ProcessDocumentWriter.getTransitions(p, index, true);
			for (int i = 0, length = transitions == null? 0: transitions.length; i < length; i++) {
				Transition transition = transitions[i];
				metadata.print("<fo:table-row>");
				if (transition.end)
					writeValueCell(metadata, context.formatName("End00"));
				else if (transition.start)
					writeValueCell(metadata, context.formatName("Start00"));
				else {
					writeValueCell(metadata, StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.unescapeHtml(transition.toActivity.getText())), false));
				}
				writeValueCell(metadata, StringUtils.toStringOrEmpty((Object) transition.criteria));
				metadata.print("</fo:table-row>");
			}
			// Print table end:
			writeTableEnd(metadata);
		}
		if (options.hasOption("export-participants")) {
			// Print involved participants:
			writeTitle(metadata, "Title04", activityName);
			writeTableStart(metadata, new String[] {"1", "1"});
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("Title04"));
			writeHeaderCell(metadata, context.formatName("Role00") + " / " + context.formatName("Actio00"));
			metadata.print("</fo:table-row>");
			// Print record for each participant:
			ActivityParticipant participant;
			boolean responsible;
			for (int j = 0, len = p.participantCount(); j < len; j++) {
				// Each process participant is looked up in the activity with
				// findOrAddParticipant(part, false), and only a non-null result gets rows.
				DiagramItem part = p.participants[j];
				if ((participant = activity.findOrAddParticipant(part, false)) != null) {
					responsible = p.responsibleParticipant == part;
					// rowSpan is one for each non-null role field, plus one if this is the
					// process's responsible participant. Example: a responsible participant with
					// execution and information set gets rowSpan 3.
					int rowSpan = (participant.responsible == null? 0: 1) + (participant.assistance == null? 0: 1) + (participant.information == null? 0: 1) + (participant.execution == null? 0: 1) + (participant.customer == null? 0: 1) + (responsible? 1: 0);
					// The responsible row comes first, with type 0, and carries the name cell
					// spanning rowSpan rows.
					if (responsible)
						writeFunctionRow(metadata, false, p.responsibleText, part, 0, rowSpan);
					// responsible also means "name cell already written": after the first written
					// row every later row passes true and skips the spanning cell. The loop reads
					// getData(1) to getData(5), and type i selects the label key Funct0 + i.
					for (int i = 1; i < 6; i++) {
						if (participant.getData(i) != null) {
							writeFunctionRow(metadata, responsible, participant.getData(i), part, i, rowSpan);
							responsible = true;
						}
					}
				}
			}
			// End participants table:
			writeTableEnd(metadata);
		}
		// Input and output share one table builder and are told apart by the output flag.
		if (options.hasOption("export-input")) {
			writeTitle(metadata, "Input00", activityName);
			writeDataTable(metadata, activity, false);
		}
		if (options.hasOption("export-execution")) {
			writeTitle(metadata, "Funct02", activityName);
			writeTableStart(metadata, new String[] {"1", "9"});
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("Aim00"));
			writeValueCell(metadata, activity.getAim());
			metadata.print("</fo:table-row>");
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("Descr00"));
		    writeValueCell(metadata, convertParagraphs(activity.getDescription()));
			metadata.print("</fo:table-row>");
			writeTableEnd(metadata);
		}
		if (options.hasOption("export-output")) {
			writeTitle(metadata, "Outpu00", activityName);
			writeDataTable(metadata, activity, true);
		}
		// An event is printed only when its IMS kind has its own export-ims option. Each printed
		// event gets a two-cell banner table, then an optional risk/measure table.
		if (options.hasImsExport()) {
			writeTitle(metadata, "IMS01", activityName);
			ColorItem item;
			String measureKey, riscKey;					
			// Print all IMS/risks/measures in the given event:
			for (int i = 0; i < activity.getEventCount(); i++) {
				RiscActivity event = activity.getEvent(i);
				if (!options.hasOption("export-ims" + event.getIms()))
					continue;
				writeTableStart(metadata, new String[] {"1", "1"});				
				metadata.print("<fo:table-row>");
				metadata.print("<fo:table-cell border-style=\"none\">");
				metadata.print("<fo:block background-color=\"#ffffcc\" font-family=\"serif\" font-size=\"10pt\" line-height=\"1em + 2pt\" text-align=\"left\" padding-top=\"2pt\" space-after=\"1pt\">");
				PathModel features = context.getDialogModel();
				// Prints the name of every dialog model item whose kind equals the event's IMS
				// value. A null model prints none.
				for (int j = 0, len = features == null? 0: features.getItemCount(); j < len; j++) {
					if ((item = features.getItem(j)).getKind() == event.getIms())
						metadata.print(StringUtils.escapeHtml((item = features.getItem(j)).toString()));
				}
				metadata.print("</fo:block>");
				metadata.print("</fo:table-cell>");
				metadata.print("<fo:table-cell border-style=\"none\">");
				metadata.print("<fo:block background-color=\"#ffffcc\" font-family=\"serif\" font-size=\"10pt\" line-height=\"1em + 2pt\" text-align=\"right\" padding-top=\"2pt\" space-after=\"1pt\">");
				// A positive FMEA value is printed after the Asses00 label. Zero or a negative
				// value shows the Asses01 text instead.
				if (event.getFmea() > 0) {
					metadata.print(StringUtils.escapeHtml(context.formatName("Asses00")));
					metadata.print(": ");
					metadata.print(event.getFmea());
				} else
					metadata.print(StringUtils.escapeHtml(context.formatName("Asses01")));
				metadata.print("</fo:block>");
				metadata.print("</fo:table-cell>");
				metadata.print("</fo:table-row>");
				writeTableEnd(metadata);
				// A row is written when either its short or its long text is non-blank. The table
				// is skipped when both risk and measure are empty.
				boolean hasRisk = !StringUtils.isBlank(event.getRisc()) || !StringUtils.isBlank(event.getRiscLong());
				boolean hasMeasure = !StringUtils.isBlank(event.getMeasure()) || !StringUtils.isBlank(event.getMeasureLong());
				if (hasRisk || hasMeasure) {
					writeTableStart(metadata, new String[] {"1", "9"});
					if (hasRisk) {
						riscKey = "Risk00";
						writeLabeledRow(metadata, riscKey, event.getRisc(), event.getRiscLong());
					}
					if (hasMeasure) {
						measureKey = "Measu00";
						writeLabeledRow(metadata, measureKey, event.getMeasure(), event.getMeasureLong());
					}
					writeTableEnd(metadata);
				}
			}
		}
	}

	/**
	 * Writes one participant role row. When additional is false it first writes the name cell
	 * spanning rowSpan rows. Later rows of the same participant pass true, so the grid stays
	 * aligned under that spanned cell. type picks the label key Funct0 + type, so 3 gives Funct03.
	 */
	private void writeFunctionRow(PrintWriter metadata, boolean additional, String functionDescription, DiagramItem part, int type, int rowSpan) {
    	metadata.print("<fo:table-row>");
		if (!additional) {
			metadata.print("<fo:table-cell border-style=\"solid\" number-rows-spanned=\"");
			metadata.print(rowSpan);
			metadata.print("\">");
			metadata.print("<fo:block text-align=\"left\">");
			metadata.print(StringUtils.escapeHtml((Object) part.name, false));
			metadata.print("</fo:block>");
			metadata.print("</fo:table-cell>");
		}		
		metadata.print("<fo:table-cell border-style=\"solid\">");
		metadata.print("<fo:block text-align=\"left\">");
		metadata.print(StringUtils.escapeHtml(context.formatName("Funct0" + type)));
		metadata.print("</fo:block>");
		metadata.print("<fo:block text-align=\"left\" font-weight=\"normal\">");
		metadata.print(StringUtils.escapeHtml(functionDescription));
		metadata.print("</fo:block>");
		metadata.print("</fo:table-cell>");
		metadata.print("</fo:table-row>");
	}
	
	/**
	 * Writes the resource table and the document table for an activity's input (output false) or
	 * output (output true). Each table appears only if a matching entry exists, found by a first
	 * loop that stops at the first hit.
	 */
	private void writeDataTable(PrintWriter metadata, Activity activity, boolean output) {
		boolean hasAttribute = false, hasDocument = false;
		// hasAttribute ends true only when the loop stops on a parameter of the requested
		// direction. With no parameters it stays false.
		for (int i = 0; i < activity.getParameterCount(); i++)
			if (hasAttribute = activity.getParameter(i).output == output)
				break;
		String nameKey = context.formatName("Name00"), typeKey = context.formatName("Type00");
		if (hasAttribute) {
			metadata.print("<fo:block text-align=\"left\" font-weight=\"normal\">");
			metadata.print(StringUtils.escapeHtml(context.formatName("Resou00")));
			metadata.print("</fo:block>");
			writeTableStart(metadata, new String[] {"1", "1", "1", "1", "1"});
			// Print table header:
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("Class00"));
			writeHeaderCell(metadata, typeKey);
			writeHeaderCell(metadata, nameKey);
			writeHeaderCell(metadata, context.formatName("Amoun00"));
			writeHeaderCell(metadata, context.formatName("Unit00"));
			metadata.print("</fo:table-row>");
			// Print attribute records:
			Attribute attribute;
			// The second pass repeats the direction filter, so only matching parameters become
			// rows.
			for (int i = 0; i < activity.getParameterCount(); i++) {
				if ((attribute = activity.getParameter(i)).output != output)
					continue;
				metadata.print("<fo:table-row>");
				writeValueCell(metadata, attribute.category);
				writeValueCell(metadata, attribute.type);
				writeValueCell(metadata, attribute.resource);
				writeValueCell(metadata, StringUtils.formatNumber(attribute.quantity));
				writeValueCell(metadata, attribute.unit);
				metadata.print("</fo:table-row>");
			}
			writeTableEnd(metadata);
		}
		// For input, any transition is enough to show the document table. For output, the loop
		// looks for a transition whose output flag is set.
		if (!(hasDocument = !output && activity.getTransitionCount() > 0))
			for (int i = 0; i < activity.getTransitionCount(); i++)
				if ((hasDocument = activity.getTransition(i).output == output))
					break;
		if (hasDocument) {
			metadata.print("<fo:block text-align=\"left\" font-weight=\"normal\">");
			metadata.print(StringUtils.escapeHtml(context.formatName("Docum00")));
			metadata.print("</fo:block>");
			// Output tables have two extra columns, action and archive, so the widths grow from
			// three to five.
			writeTableStart(metadata, output? new String[] {"1", "1", "1", "1", "1"}: new String[] {"1", "1", "1"});
			// Print table header:
			metadata.print("<fo:table-row>");
			writeHeaderCell(metadata, context.formatName("IMSTy00"));
			writeHeaderCell(metadata, typeKey);
			writeHeaderCell(metadata, nameKey);
			if (output) {
				writeHeaderCell(metadata, context.formatName("Actio00"));
				writeHeaderCell(metadata, context.formatName("Archi00"));
			}
			metadata.print("</fo:table-row>");
			// Print document records:
			ActivityDocument document;
			for (int i = 0; i < activity.getTransitionCount(); i++) {
				document = activity.getTransition(i);
				// Only output mode filters rows. For input every transition document is listed.
				if (output && !document.output)
					continue;
				metadata.print("<fo:table-row>");
				writeValueCell(metadata, document.ims);
				writeValueCell(metadata, document.type);
				writeValueCell(metadata, document.title);
				if (output) {
					writeValueCell(metadata, document.action);
					writeValueCell(metadata, document.archive);
				}
				metadata.print("</fo:table-row>");
			}
			writeTableEnd(metadata);
		}
	}

	/**
	 * Subsection title: the label from keySuffix, then a small subscript note naming the activity.
	 */
	private void writeTitle(PrintWriter metadata, String keySuffix, String activityName) {
		metadata.print("<fo:block background-color=\"#FFFF99\" font-family=\"serif\" font-size=\"12pt\" font-weight=\"bold\" line-height=\"1em + 2pt\" text-align=\"start\" padding-top=\"2pt\" space-after=\"1pt\" >");
		metadata.print(StringUtils.escapeHtml(context.formatName(keySuffix)));
		metadata.print("<fo:inline font-family=\"serif\" font-size=\"8pt\" font-weight=\"normal\" baseline-shift=\"sub\">(");
		metadata.print(StringUtils.escapeHtml(context.formatName("Title03")));
		metadata.print(": ");
		metadata.print(StringUtils.escapeHtml((Object) activityName, false));
		metadata.print(")</fo:inline>");
		metadata.print("</fo:block>");
	}

	/**
	 * Bold bordered cell with centered text. writeCell is the same without bold, and
	 * writeColumnHeaderCell adds a background color.
	 */
	private void writeHeaderCell(PrintWriter metadata, String contents) {
		metadata.print("<fo:table-cell border-style=\"solid\" font-weight=\"bold\">");
		writeCenteredBlock(metadata, contents);
		metadata.print("</fo:table-cell>");
	}

	/**
	 * Bordered cell whose text is not centered, unlike writeCell.
	 */
	private static void writeValueCell(PrintWriter metadata, String value) {
		metadata.print("<fo:table-cell border-style=\"solid\">");
		metadata.print("<fo:block>");
		metadata.print(StringUtils.escapeHtml(value));
		metadata.print("</fo:block>");
		metadata.print("</fo:table-cell>");
	}

	private void writeCell(PrintWriter metadata, String contents) {
		metadata.print("<fo:table-cell border-style=\"solid\">");
		writeCenteredBlock(metadata, contents);
		metadata.print("</fo:table-cell>");
	}

	/**
	 * All centered cell text is escaped here, so writeCell, writeHeaderCell and
	 * writeColumnHeaderCell pass their text on without escaping it themselves.
	 */
	private static void writeCenteredBlock(PrintWriter metadata, String parameters) {
		metadata.print("<fo:block text-align=\"center\">");
		metadata.print(StringUtils.escapeHtml(parameters));
		metadata.print("</fo:block>");
	}

	/**
	 * Puts the translated label in bold and the escaped value in normal weight inside one cell, as
	 * label, colon, value.
	 */
	private void writeLabeledCell(PrintWriter metadata, String key, String contents) {
		metadata.print("<fo:table-cell border-style=\"solid\">");
		metadata.print("<fo:block font-weight=\"bold\">");
		metadata.print(StringUtils.escapeHtml(context.formatName(key)));
		metadata.print(": <fo:inline font-weight=\"normal\">");
		metadata.print(StringUtils.escapeHtml(contents));
		metadata.print("</fo:inline>");
		metadata.print("</fo:block>");
		metadata.print("</fo:table-cell>");
	}

	/**
	 * Top-level section heading. The key is resolved by context.formatName before escaping.
	 */
	private void writeSectionHeading(PrintWriter metadata, String key) {
		metadata.print("<fo:block background-color=\"#B3D0E7\" font-family=\"serif\" font-size=\"18pt\" line-height=\"1em + 2pt\" text-align=\"start\" padding-top=\"2pt\" space-after=\"1pt\">");
		metadata.print(StringUtils.escapeHtml(context.formatName(key)));
		metadata.print("</fo:block>");
	}

	private void writeColumnHeaderCell(PrintWriter metadata, String contents) {
		metadata.print("<fo:table-cell background-color=\"#FFE178\" border-style=\"solid\" font-weight=\"bold\">");
		writeCenteredBlock(metadata, contents);
		metadata.print("</fo:table-cell>");
	}

	/**
	 * Prints "page N of M". The total comes from the page-number-citation to the endofdoc block at
	 * the end of the body flow, so that id must exist in the document.
	 */
	private void writePageFooter(PrintWriter metadata) {
		metadata.print("<fo:table-cell border-style=\"solid\">");
		metadata.print("<fo:block>");
		metadata.print(StringUtils.escapeHtml(context.formatName("Page00")));
		metadata.print(" <fo:page-number/> ");
		metadata.print(StringUtils.escapeHtml(context.formatName("Of00")));
		metadata.print(" <fo:page-number-citation ref-id=\"endofdoc\"/>");
		metadata.print("</fo:block>");
		metadata.print("</fo:table-cell>");
	}

	/**
	 * Two-column row: the label in a header cell, then the short text underlined and the long text
	 * beneath it, both bold.
	 */
	private void writeLabeledRow(PrintWriter metadata, String parameters, String contents1, String contents2) {
		metadata.print("<fo:table-row>");
		writeHeaderCell(metadata, context.formatName(parameters));
		metadata.print("<fo:table-cell border-style=\"solid\">");
		metadata.print("<fo:block font-weight=\"bold\" text-decoration=\"underline\">");
		metadata.print(StringUtils.escapeHtml(contents1));
		metadata.print("</fo:block>");
		metadata.print("<fo:block font-weight=\"bold\">");
		metadata.print(StringUtils.escapeHtml(contents2));
		metadata.print("</fo:block>");
		metadata.print("</fo:table-cell>");
		metadata.print("</fo:table-row>");
	}

	/**
	 * Closes what writeTableStart opened. The calls must pair up, or the FO nesting breaks.
	 */
	private static void writeTableEnd(PrintWriter metadata) {
		metadata.print("</fo:table-body>");
		metadata.print("</fo:table>");
	}

	/**
	 * Opens a fixed-layout, full-width table with one column per width entry, plus a table body,
	 * and leaves the rows to the caller. Widths are proportional: {"1", "9"} gives the first
	 * column a tenth of the width and the second nine tenths. An empty array declares no columns.
	 */
	private static void writeTableStart(PrintWriter metadata, String[] widths) {
		// Write a fixed table tag:
		int length = widths.length;
		metadata.print("<fo:table table-layout=\"fixed\" width=\"100%\">");
		for (int i = 0; i < length; i++) {
			metadata.print("<fo:table-column column-number=\"");
			metadata.print(i+1);
			metadata.print("\" column-width=\"proportional-column-width(");
			metadata.print(widths[i]);
			metadata.print(")\"/>");
		}
		metadata.print("<fo:table-body font-family=\"sans-serif\" font-size=\"10pt\">");
	}
}
