package unnamed;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * public class Result implements Serializable
 * Diese Klasse kapselt ein Ergebnis mit seinen Nachrichten
 * sowie den zugehoerigen Daten.
 */
public final class Result implements Serializable
{
	public Vector messages = null;
	Vector placeholders = null;
	public Vector headers = null;
	public Object data = null;
	public String user = null;
	/**
	 * Codes are named in toString. 0 is the default, and the single-message and message-vector
	 * constructors set 11.
	 */
	public byte type = 0;

	/**
	 * private static void writeCell(final PrintWriter out, final Object value, final boolean header)
	 * Schreibt eine Zelle einer <em>formatting object</em> Tabelle.
	 * @param out Ausgabestream
	 * @param value Wert der Zelle oder <code>null</code>
	 * @param header Kopfzelle?
	 */
	private static void writeCell(final PrintWriter out, final Object value, final boolean header)
	{
		if (header) {
			out.print("<fo:table-cell font-weight=\"bold\" padding=\"5px\" background-color=\"#FFE178\" border-style=\"solid\">");
		} else {
			out.print("<fo:table-cell border-style=\"solid\">");
		}
		if (value == null) {
			// In XSL-FO a table cell must contain at least one block, so a null value still writes
			// an empty block.
			out.print("<fo:block/>");
		} else {
			if (header) {
				out.print("<fo:block text-align=\"center\">");
			} else {
				out.print("<fo:block>");
			}
			// The text passes through escapeHtml once, whose entities are XML's too. The XML report
			// does the same, so both outputs encode a value alike.
			out.print(StringUtils.escapeHtml(value.toString()));
			out.print("</fo:block>");
		}
		out.print("</fo:table-cell>");
	}

	/**
	 * public Result()
	 * Standardkonstruktor der Klasse.
	 */
	public Result()
	{
		super();
	}

	/**
	 * public Result(Serializable value)
	 * Konstruktor der Klasse.
	 * @param value data
	 */
	public Result(final Serializable value)
	{
		this();
		data = value;
	}

	/**
	 * public Result(final String message)
	 * Konstruktor der Klasse.
	 * @param message Nachricht
	 */
	public Result(final String message)
	{
		// A lone message is typed 11, which toString names RESULT_ERROR.
		this(message, (byte) 11);
	}

	/**
	 * public Result(final String message, final byte type)
	 * Konstruktor der Klasse.
	 * @param message Nachricht oder <code>null</code>
	 * @param type Typ der Nachricht
	 * @see #messages
	 * @see #type
	 */
	public Result(final String message, final byte type)
	{
		this();
		addMessage(message);
		this.type = type;
	}

	/**
	 * public Result(final Vector messages)
	 * Konstruktor der Klasse.
	 *
	 * @param messages messages
	 */
	public Result(final Vector messages)
	{
		this();
		// The vector is kept by reference, not copied. The type becomes 11 only when the vector
		// holds at least one element, so a null or empty vector leaves type 0.
		this.messages = messages;
		if (hasMessages()) {
			type = 11;
		}
	}

	/**
	 * public Result(final String headers[], final Vector data)
	 * Konstruktor der Klasse.
	 *
	 * @param headers headers
	 * @param data data
	 */
	public Result(final String headers[], final Vector data)
	{
		this();
		// Headers are copied into a new Vector, while data is kept by reference.
		if (headers != null) {
			this.headers = new Vector();
			for (int i = 0; i < headers.length; i++) {
				this.headers.addElement(headers[i]);
			}
		}
		this.data = data;
	}

	/**
	 * public Result(final Vector messages, final Vector data)
	 * Konstruktor der Klasse.
	 *
	 * @param messages messages
	 * @param data data
	 */
	public @SuppressWarnings("unused") Result(final Vector messages, final Vector data)
	{
		this();
		this.messages = messages;
		if (hasMessages()) {
			type = 11;
		}
		this.headers = null;
		this.data = data;
	}

	/**
	 * public void addMessage(final String message)
	 * <code>message</code> wird den bestehenden Nachrichten der
	 * Klasse <code>Result</code> hinzugefuegt.
	 * @param message Nachricht
	 * @see #messages
	 */
	public final void addMessage(final String message)
	{
		if (messages == null) {
			messages = new Vector();
		}
		messages.addElement(message);
	}

	/**
	 * private void addPlaceholder(final String placeholder)
	 * <code>placeholder</code> wird den bestehenden Platzhaltern der
	 * Klasse <code>Result</code> hinzugefuegt.
	 * @param placeholder Parameter fuer die Nachricht
	 * @see #placeholders
	 */
	private void addPlaceholder(final String placeholder)
	{
		if (placeholders == null) {
			placeholders = new Vector();
		}
		placeholders.addElement(placeholder);
	}

	/**
	 * public void addMessageAndPlaceholder(final String message, final String placeholder)
	 * <code>message</code> und <code>placeholder</code> werden den bestehenden
	 * Nachrichten und Platzhaltern der Klasse <code>Result</code> hinzugefuegt.
	 * @param message Nachricht
	 * @param placeholder Parameter fuer die Nachricht oder <code>null</code>
	 * @see #messages
	 * @see #placeholders
	 */
	public final void addMessageAndPlaceholder(final String message, final String placeholder)
	{
		addMessage(message);
		// Message and placeholder are appended together, which keeps both lists the same length.
		// addMessage alone appends no placeholder, after which the two lists differ in length.
		addPlaceholder(placeholder);
	}

	/**
	 * public void addMessageWithFirstArg(final String message)
	 * <code>message</code> und der Platzhalter <code>%1</code> werden
	 * den bestehenden Nachrichten und Platzhaltern der Klasse <code>Result</code>
	 * hinzugefuegt.
	 * @param message Nachricht oder <code>null</code>
	 * @see #messages
	 * @see #placeholders
	 */
	public final void addMessageWithFirstArg(final String message)
	{
		addMessage(message);
		addPlaceholder("%1");
	}

	/**
	 * public void addMessageWithSecondArg(final String message)
	 * <code>message</code> und der Platzhalter <code>%2</code> werden
	 * den bestehenden Nachrichten und Platzhaltern der Klasse <code>Result</code>
	 * hinzugefuegt.
	 * @param message Nachricht oder <code>null</code>
	 * @see #messages
	 * @see #placeholders
	 */
	public final void addMessageWithSecondArg(final String message)
	{
		addMessage(message);
		addPlaceholder("%2");
	}

	/**
	 * public void setHeaders(final String headers[])
	 * Setzt die Kopfzeile einer Tabelle.
	 *
	 * @param headers Werte der einzelnen Spalten
	 */
	public final void setHeaders(final String headers[])
	{
		final Vector h = new Vector();
		// A null array throws NullPointerException here, unlike the array constructor, which
		// leaves headers null.
		for (int i = 0; i < headers.length; i++) {
			h.addElement(headers[i]);
		}
		this.headers = h;
	}

	/**
	 * public void addRow(final Vector row)
	 * Fuegt die Werte <code>row</code> als neue Zeile an die Daten an.
	 *
	 * @param row Werte der einzelnen Spalten
	 */
	public final void addRow(final Vector row)
	{
		// Any non-Vector data, such as a value passed to the Serializable constructor, is
		// discarded and replaced by an empty Vector before the row is appended.
		ensureRows().addElement(row);
	}

	/**
	 * public void addValue(final Object value)
	 * Fuegt <code>value</code> als neuen Wert an die Daten an.
	 * Beruecksichtigt nicht den eigentlich sinngemaess richtigen Daten-Typ.
	 *
	 * @param value Wert
	 */
	public final void addValue(final Object value)
	{
		ensureRows().addElement(value);
	}

	/**
	 * public void addAll(final Vector v)
	 * Haengt an die bestehenden Daten die neuen Daten <code>v</code> an.
	 *
	 * @param v dazuzunehmende Datensaetze
	 */
	public final void addAll(final Vector v)
	{
		// With existing Vector data, the elements of v are copied in and a null v is ignored.
		// Otherwise v itself replaces data, so a null v clears it.
		if (data instanceof Vector) {
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					((Vector)data).addElement(v.elementAt(i));
				}
			}
		} else {
			data = v;
		}
	}

	/**
	 * public boolean hasMessages()
	 * Sind Nachrichten vorhanden?
	 * @return boolean vorhanden?
	 */
	public final boolean hasMessages()
	{
		return (messages != null && !messages.isEmpty());
	}

	/**
	 * public Object firstValue()
	 * Liefert den ersten Wert der ersten Zeile eines Daten-Vectors,
	 * sonst die Daten selbst.
	 *
	 * @return Object Ergebnis
	 */
	public final Object firstValue()
	{
		Object result = data;

		// This unwraps at most two levels. A table yields its first cell and a flat Vector its
		// first element. An empty Vector or empty first row gives null, and non-Vector data is
		// returned unchanged.
		if (result instanceof Vector) {
			final Vector v = (Vector)result;
			result = v.isEmpty() ? null : v.elementAt(0);
			if (result instanceof Vector) {
				final Vector row = (Vector)result;
				result = row.isEmpty() ? null : row.elementAt(0);
			}
		}
		return result;
	}

	/**
	 * public Vector getRows()
	 * Liefert die Datensaetze als Vector, wenn vorhanden.
	 *
	 * @return Datensaetze
	 */
	public final Vector getRows()
	{
		return (data instanceof Vector) ? (Vector)data : null;
	}

	/**
	 * public Object[] getRowsArray()
	 * Liefert die Datensaetze als Reihe von Datensaetzen vom Typ Object[].
	 *
	 * @return <code>null</code> oder Datensaetze
	 */
	public final Object[] getRowsArray()
	{
		final Vector v = getRows();
		// toArray returns a new array, so changes to it do not reach data.
		return (v == null) ? null : v.toArray();
	}

	/**
	 * public boolean hasData(final boolean withRows)
	 * Sind Daten vorhanden?
	 * @param withRows nicht nur vorhanden, sondern auch die Zeilen zaehlen
	 * @return boolean vorhanden?
	 */
	public final boolean hasData(final boolean withRows)
	{
		boolean result = (data != null);

		// With withRows set, non-Vector data counts as absent: for data "x", hasData(false) is
		// true and hasData(true) is false.
		if (withRows && result) {
			final Vector rows = getRows();
			result = (rows != null) && !rows.isEmpty();
		}
		return result;
	}

	/**
	 * <p>Write the data to a PrintWriter, depending on the file name as XML,
	 * as HTML (also for Excel) or as a <em>formatting object</em> document.</p>
	 *
	 * @param out Ausgabestream
	 * @param args Informationen zum Format
	 */
	public final void writeReport(final PrintWriter out, final ReflectiveArgs args)
	{
		final String methodName = args.methodName;
		// The output format is picked by substring search in methodName, not by suffix. A null
		// name or any occurrence of .xml gives XML, which wins over the others. Names with .xls,
		// .doc or .html give HTML, and .xls adds spreadsheet markup. Any other name gives the
		// formatting object document.
		final boolean excel = (methodName != null && methodName.indexOf(".xls") != -1);

		if ((methodName != null) && (methodName.indexOf(".xml") == -1)) {

			if (!excel && (methodName.indexOf(".doc") == -1)
				&& (methodName.indexOf(".html") == -1)) {

				//FO
				if (out != null) {
					out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
					out.print("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">");
					out.print("<fo:layout-master-set>");
					// A page of 29.7cm by 21cm is A4 in landscape.
					out.print("<fo:simple-page-master margin-right=\"2.5cm\" margin-left=\"2.5cm\" margin-bottom=\"1cm\" margin-top=\"1cm\" page-width=\"29.7cm\" page-height=\"21cm\" master-name=\"all\">");
					out.print("<fo:region-body margin-bottom=\"0.5cm\" margin-top=\"1cm\"/>");
					out.print("<fo:region-before extent=\"1cm\"/>");
					out.print("<fo:region-after extent=\"0.5cm\"/>");
					out.print("</fo:simple-page-master>");
					out.print("</fo:layout-master-set>");
					out.print("<fo:page-sequence master-reference=\"all\">");
					out.print("<fo:static-content flow-name=\"xsl-region-before\">");
					out.print("<fo:block>");
					if (args != null && args.comment != null) {
						out.print("<fo:external-graphic content-height=\"24px\" src=\"" + args.comment + "\"/>");
					}
					out.print("<fo:inline font-weight=\"normal\" font-family=\"serif\" font-size=\"8pt\">");
					if (args != null && args.description != null) {
						out.print(args.description);
					}
					out.print("</fo:inline>");
					out.print("</fo:block>");
					out.print("</fo:static-content>");
					out.print("<fo:static-content flow-name=\"xsl-region-after\">");
					out.print("<fo:block text-align=\"end\" font-size=\"10pt\" font-family=\"serif\">");
					// The total page count comes from the citation of id endofdoc, which resolves
					// to the empty block written just before the flow closes. That block and its
					// id must stay in step with this reference.
					out.print("Page <fo:page-number/> of <fo:page-number-citation ref-id=\"endofdoc\"/>");
					out.print("</fo:block>");
					out.print("</fo:static-content>");
					out.print("<fo:flow flow-name=\"xsl-region-body\">");
					out.print("<fo:block>");
					out.print("<fo:block space-after=\"1pt\" padding-top=\"2pt\" text-align=\"start\" line-height=\"0.9cm\" font-size=\"22pt\" font-family=\"serif\" font-weight=\"bold\" background-color=\"#8EB5D7\">");
					out.print("Acme<fo:character font-family=\"serif\" font-size=\"15pt\" font-weight=\"normal\" baseline-shift=\"9px\" character=\"&#174;\"/>");
					final String headline = (args == null) ? null : args.label;
					if (headline != null) {
						out.print(' ');
						out.print(headline);
					}
					final String title = (args == null) ? null : args.className;
					if (title != null) {
						out.print(": ");
						out.print("<fo:inline text-decoration=\"underline\">");
						out.print(title);
						out.print("</fo:inline>");
					}
					out.print("</fo:block>");
					// Untertitel und Grafik sind nie gesetzt
					final String subtitle = null;
					if (subtitle != null) {
						out.print("<fo:block space-after=\"1pt\" padding-top=\"2pt\" text-align=\"start\" line-height=\"0.7cm\" font-size=\"18pt\" font-family=\"serif\" background-color=\"#B3D0E7\">");
						out.print(subtitle);
						out.print("</fo:block>");
					}
					final String graphic = null;
					if (graphic != null) {
						out.print("<fo:block>");
						out.print("<fo:external-graphic content-height=\"15.8cm\" src=\"");
						out.print(graphic);
						out.print("\" />");
						out.print("</fo:block>");
					}
				}

				// Body der Tabelle
				out.print("<fo:table width=\"100%\" table-layout=\"fixed\" border-collapse=\"collapse\">");
				final int widthCount = args.size();
				double w = 0.0;
				if (widthCount > 0) {
					for (int i = 0; i < widthCount; i++) {
						w += args.values[i];
					}
				}
				// The column count comes from headers. Without headers no column or header cells
				// are written, but the rows still are.
				final int columns = (headers == null) ? 0 : headers.size();
				for (int i = 0; i < columns; i++) {
					out.print("<fo:table-column column-width=\"proportional-column-width(");
					// Relative widths become integer percentages of their sum. Values {1, 3} give
					// sum 4 and widths 25 and 75, and fractions are truncated, so {1, 1, 1} gives
					// 33 each. Columns beyond the given widths get 1, and widths beyond the header
					// count are not written.
					out.print((i < widthCount) ? (int)((100.0 * args.values[i]) / w) : 1);
					out.print(")\"/>");
				}
				out.print("<fo:table-body font-size=\"10pt\" font-family=\"sans-serif\">");
				final String tableTitle = args.className;
				if (tableTitle != null) {
					out.print("<fo:table-row><fo:table-cell><fo:block>");
					out.print(tableTitle);
					out.print("</fo:block></fo:table-cell></fo:table-row>");
				}
				out.print("<fo:table-row>");
				for (int i = 0; i < columns; i++) {
					writeCell(out, headers.elementAt(i), true);
				}
				out.print("</fo:table-row>");
				final Vector rows = getRows();
				final int rowCount = (rows == null) ? 0 : rows.size();
				if (rowCount > 0) {
					// The cell count for every row is taken from the first row, so each row must
					// be a Vector at least that long. Shorter rows throw
					// ArrayIndexOutOfBoundsException and longer ones are cut. Rows added with
					// addValue are not Vectors and fail the cast.
					final int rowColumns = ((Vector)rows.elementAt(0)).size();
					for (int i = 0; i < rowCount; i++) {
						out.print("<fo:table-row>");
						final Vector row = (Vector)rows.elementAt(i);
						for (int j = 0; j < rowColumns; j++) {
							writeCell(out, row.elementAt(j), false);
						}
						out.print("</fo:table-row>");
					}
				}
				out.print("</fo:table-body>");
				out.print("</fo:table>");
				if (out != null) {
					// This block must remain the last one in the flow so that the footer citation
					// resolves to the final page.
					out.print("<fo:block id=\"endofdoc\"/>");
					out.print("</fo:block>");
					out.print("</fo:flow>");
					out.print("</fo:page-sequence>");
					out.print("</fo:root>");
				}
				return;
			}

			//HTML
			if (out != null) {
				final String headline = (args == null) ? null : args.label;
				final String title = (args == null) ? null : args.className;
				out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
				if (excel) {
 					out.println("<html xmlns=\"http://www.w3.org/TR/REC-html40\""
					 	+ " xmlns:x=\"urn:schemas-microsoft-com:office:excel\""
						+ " xmlns:o=\"urn:schemas-microsoft-com:office:office\">");
				} else {
					out.println("<html>");
				}
				out.println("<head>");
				if (!excel) {
					out.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
				}
				out.print("<title>");
				out.print("Acme&reg;");
				if (headline != null) {
					out.print(' ');
					out.print(headline);
				}
				out.print(" Reporting");
				out.println("</title>");
				if (excel) {
					out.println("<!--[if gte mso 9]><xml>");
					out.println("<o:DocumentProperties>");
					out.print("<o:Author>Acme\u00ae");
					if (headline != null) {
						out.print(' ');
						out.print(headline);
					}
					out.println("</o:Author>");
					out.print("<o:LastAuthor>Acme\u00ae");
					if (headline != null) {
						out.print(' ');
						out.print(headline);
					}
					out.println("</o:LastAuthor>");
					out.println("<o:Created>2002-01-01T08:00:00Z</o:Created>");
					out.println("<o:LastSaved>2002-01-01T08:00:00Z</o:LastSaved>");
					out.println("<o:Company>Acme Corp</o:Company>");
					out.println("<o:Version>9.2812</o:Version>");
					out.println("</o:DocumentProperties>");
					out.println("<o:OfficeDocumentSettings>");
					out.println("<o:DownloadComponents/>");
					out.println("<o:LocationOfComponents HRef=\"file:msowc.cab\"/>");
					out.println("</o:OfficeDocumentSettings>");
					out.println("</xml><![endif]-->");
				}

				// This declaration is shared by the #kopf, H1, H2, H3 and TH rules, so changing it
				// changes all of them.
				final String table = "color: inherit;";

				out.println("<style type=\"text/css\">");
				out.println("body {");
				out.println("font-family: Verdana, Geneva, Arial, Helvetica, sans-serif;");
				out.println("font-size: 12px;");
				out.println("margin: 0px;");
				out.println("color: #000000;");
				out.println("background : #F0FFFF;");
				out.println('}');
				out.println();
				out.println("#kopf {");
				out.println("font-size: 22px;");
				out.println("font-weight: bold;");
				out.println(table);
				out.println("background-color: #8EB5D7;");
				out.println("padding: 10px 15px 2px;");
				out.println("border-bottom: 5px solid #000066;");
				out.println('}');
				out.println();
				out.println("#rahmen {");
				out.println("margin-left : 35px;");
				out.println("margin-right : 15px;");
				out.println("margin-top: 10px;");
				out.println("margin-bottom: 10px;");
				out.println('}');
				out.println("#fuss {");
				out.println("font-size: 12px;");
				out.println("line-height: 16px;");
				out.println("color: #333366;");
				out.println("background-color: #8EB5D7;");
				out.println("padding: 2px 15px 2px;");
				out.println("border-top: 3px solid #000066;");
				out.println('}');
				out.println();
				out.println("H1 {");
				out.println(table);
				out.println("background-color : #FFE88A;");
				out.println("font-size: 22px;");
				out.println("margin-left: -15px;");
				out.println("padding: 1px 5px 1px;");
				out.println('}');
				out.println();
				out.println("H2 {");
				out.println(table);
				out.println("background-color : #FFD097;");
				out.println("font-size: 18px;");
				out.println("margin-left: -10px;");
				out.println("padding: 1px 5px 1px;");
				out.println('}');
				out.println();
				out.println("H3 {");
				out.println(table);
				out.println("background-color : #B3D0E7;");
				out.println("font-size: 18px;");
				out.println("padding: 1px 30px 1px;");
				out.println('}');
				out.println();
				out.println("TABLE {");
				out.println("empty-cells: show;");
				out.println('}');
				out.println("TH {");
				out.println("border:solid windowtext 1.0pt;");
				out.println("font: bold;");
				out.println(table);
				out.println("background-color: #FFE178;");
				out.println("padding: 2px;");
				out.println('}');
				out.println();
				out.println("TR {");
				out.println("border:solid windowtext 1.0pt;");
				out.println("empty-cells: show;");
				out.println('}');
				out.println("TD {");
				out.println("border:solid windowtext 1.0pt;");
				out.println("padding : 2px;");
				out.println("font-size: 12px;");
				out.println('}');
				out.println();
				out.println("A:LINK {");
				out.println("color: #0076E8;");
				out.println("padding: 2px;");
				out.println('}');
				out.println();
				out.println("A:VISITED {");
				out.println("color: #1E90FF;");
				out.println("padding: 2px;");
				out.println('}');
				out.println();
				out.println("A:HOVER {");
				out.println("border : 1px dotted black;");
				out.println("padding: 1px;");
				out.println("text-decoration: none;");
				out.println("background-color : #1E90FF;");
				out.println("color: #FFFFFF;");
				out.println('}');
				out.println();
				out.println(".klein {");
				out.println("font-size: 10px;");
				out.println("font-weight:normal;");
				out.println('}');
				out.println("</style>");
				if (excel) {
					out.println("<!--[if gte mso 9]><xml>");
					out.println("<x:ExcelWorkbook>");
					out.println("<x:ExcelWorksheets>");
					out.println("<x:ExcelWorksheet>");
					out.print("<x:Name>");
					if (title != null) {
						out.print(title);
					}
					out.println("</x:Name>");
					out.println("<x:WorksheetOptions>");
					out.println("<x:DefaultRowHeight>225</x:DefaultRowHeight>");
					out.println("<x:DefaultColWidth>10</x:DefaultColWidth>");
					out.println("<x:Selected/>");
					out.println("<x:DoNotDisplayGridlines/>");
					out.println("<x:FreezePanes/>");
					out.println("<x:FrozenNoSplit/>");
					out.println("<x:SplitHorizontal>5</x:SplitHorizontal>");
					out.println("<x:TopRowBottomPane>5</x:TopRowBottomPane>");
					out.println("<x:ActivePane>2</x:ActivePane>");
					out.println("<x:Panes>");
					out.println("<x:Pane>");
					out.println("<x:Number>3</x:Number>");
					out.println("</x:Pane>");
					out.println("<x:Pane>");
					out.println("<x:Number>2</x:Number>");
					out.println("<x:ActiveRow>0</x:ActiveRow>");
					out.println("</x:Pane>");
					out.println("</x:Panes>");
					out.println("<x:ProtectContents>False</x:ProtectContents>");
					out.println("<x:ProtectObjects>False</x:ProtectObjects>");
					out.println("<x:ProtectScenarios>False</x:ProtectScenarios>");
					out.println("</x:WorksheetOptions>");
					out.println("</x:ExcelWorksheet>");
					out.println("</x:ExcelWorksheets>");
					out.println("<x:WindowHeight>9090</x:WindowHeight>");
					out.println("<x:WindowWidth>13980</x:WindowWidth>");
					out.println("<x:WindowTopX>120</x:WindowTopX>");
					out.println("<x:WindowTopY>45</x:WindowTopY>");
					out.println("<x:ProtectStructure>False</x:ProtectStructure>");
					out.println("<x:ProtectWindows>False</x:ProtectWindows>");
					out.println("</x:ExcelWorkbook>");
					out.println("</xml><![endif]-->");
				}
				out.println("</head>");
				out.println("<body>");
				out.print("<div id=\"kopf\">Acme<sup>&reg;</sup>");
				if (headline != null) {
					out.print(' ');
					out.print(headline);
				}
				out.println(" Reporting</div>");
				out.println("<div id=\"rahmen\">");
				out.println("<h3>");
				if (excel) {
					out.print("<a name=\"top\"/>");
				} else {
					out.print("<a name=\"top\"></A>");
				}
				if (title != null) {
					out.print(title);
				}
				out.println("</h3>");
			}

			// Body der Tabelle
			out.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"1\">");
			final int widthCount = args.size();
			double w = 0.0;
			// HTML column widths use the same percentage formula, but they are written only when
			// widths exist, one col per width, independent of the header count.
			if (widthCount > 0) {
				out.println("<colgroup>");
				for (int i = 0; i < widthCount; i++) {
					w += args.values[i];
				}
				for (int i = 0; i < widthCount; i++) {
					out.print("<col width=\"");
					out.print((int)((100.0 * args.values[i]) / w));
					out.println("%\">");
				}
				out.println("</colgroup>");
			}
			out.println("<tr>");
			final int columns = (headers == null) ? 0 : headers.size();
			for (int i = 0; i < columns; i++) {
				out.print("<th>");
				out.print(headers.elementAt(i));
				out.print("</th>");
			}
			out.println();
			out.println("</tr>");
			final Vector content = getRows();
			final int rowCount = (content == null) ? 0 : content.size();
			if (rowCount > 0) {
				final Vector r = (Vector)content.elementAt(0);
				int mustFormat = 0;
				NumberFormat format = null;
				if (!excel) {
					// Locale number formatting applies only outside .xls output and only to the
					// first parameterTypes.length columns. In .xls output cells keep their plain
					// toString text.
					mustFormat = args.parameterTypes == null ? 0 : args.parameterTypes.length;
					if (mustFormat > 0) {
						format = NumberFormat.getInstance(StringUtils.getLocale());
					}
				}

				// As in the formatting object table, the first row fixes the cell count for all
				// rows.
				final int rowColumns = r.size();
				for (int i = 0;i < rowCount; i++) {
					final Vector row = (Vector)content.elementAt(i);
					out.println("<tr>");
					for (int j = 0; j < rowColumns; j++) {
						out.print("<td>");
						final Object s = row.elementAt(j);
						if (s == null) {
							out.println();
						} else if (j < mustFormat) {
							// if type is number
							if ((args.parameterTypes[j] == loadClass("java.lang.Double"))
							 || (args.parameterTypes[j] == loadClass("java.lang.Float"))) {
								// Only columns declared as Double or Float are formatted, compared
								// by Class identity. Integer, Long and all other types fall
								// through to escaped text.
								out.println(format.format(StringUtils.toDouble(s)));
							} else {
								out.println(StringUtils.escapeHtml(s.toString()));
							}
						} else {
							out.println(StringUtils.escapeHtml(s.toString()));
						}
						// Each cell ends with a non-breaking space, so a null value still yields a
						// cell with content.
						out.println("&nbsp;");
						out.print("</td>");
					}
					out.println();
					out.println("</tr>");
				}
			}
			out.println("</table>");
			if (out != null) {
				out.println("<br>");
				if (excel) {
					out.println("<h3>");
					out.println("<a name=\"top\"></a>");
					out.println("</h3>");
				}
				out.println ("<table cellspacing=\"0\" cellpadding=\"0\" border=\"1\"></table>");
				out.println("<br>");
				out.println("</div>");
				out.print("<p id=\"fuss\"> erzeugt mit Acme<sup>&reg;</sup>");
				final String headline = (args == null) ? null : args.label;
				if (headline != null) {
					out.print(' ');
					out.print(headline);
				}
				if (excel) {
				    out.println();
				}
				out.print("<br>");
				out.print("by <a target=\"_blank\" href=\"");
				out.println("http://www.acme.example\">Acme Corp</a>");
				out.println("</p>");
				out.println("</body>");
				out.println("</html>");
				out.flush();
			}
			return;
		}

		//XML
		out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
		if (out != null) {
			out.println("<t>");
			final int headerCount = (headers == null) ? 0 : headers.size();
			if (headerCount > 0) {
				// Headers become attributes of one c element, named by position: headers {"A",
				// "B"} give <c f0="A" f1="B"/>, matching the f indices used by the row elements.
				out.print("<c");
				for (int i = 0; i < headerCount; i++) {
					out.print(" f");
					out.print(i);
					out.print("=\"");
					out.print(headers.elementAt(i));
					out.print('"');
				}
				out.print("/>");
			}
			final Vector rows = getRows();
			final int rowCount = (rows == null) ? 0 : rows.size();
			if (rowCount > 0) {
				final Object firstRowObject = rows.elementAt(0);
				// The shape is decided by the first element only. If it is a Vector, each Vector
				// element becomes one r element with attributes f0, f1 and so on, and later
				// non-Vector elements are skipped. Otherwise every element becomes a row with a
				// single f0 attribute.
				if (firstRowObject instanceof Vector) {
					// Tabelle
					for (int i = 0; i < rowCount; i++) {
						final Object row = rows.elementAt(i);
						if (row instanceof Vector) {
							Vector row2 = (Vector)row;
							out.print("<r");
							for (int j = 0; j < row2.size(); j++) {
								out.print(" f");
								out.print(j);
								out.print("=\"");
								final String s = StringUtils.toStringOrEmpty(row2.elementAt(j));
								out.print(StringUtils.escapeHtml(s));
								out.print('"');
							}
							out.print("/>");
						}
					}
				} else {
					// eine Spalte
					for (int i = 0; i < rowCount; i++) {
						out.print("<r f0=\"");
						final String s = StringUtils.toStringOrEmpty(rows.elementAt(i));
						out.print(StringUtils.escapeHtml(s));
						out.print("\"/>");
					}
				}
			}
			out.print("</t>");
		}
	}

	/**
	 * private Vector ensureRows()
	 * Sichert Speichermoeglichkeit der Datensaetze zu.
	 *
	 * @return Datensaetze
	 * @see #data
	 */
	private Vector ensureRows()
	{
		// Only a Vector counts as row storage. Anything else, including null, is replaced by an
		// empty Vector.
		if (!(data instanceof Vector)) {
			data = new Vector();
		}
		return (Vector)data;
	}

	/**
	 * <p>For output.</p>
	 *
	 * @return String
	 */
	public final String toString()
	{
		final StringBuffer s = new StringBuffer(2 * 64);

		if (hasMessages()) {
			s.append(messages);
			s.append('\n');
		}
		if (placeholders != null && !placeholders.isEmpty()) {
			s.append(placeholders);
			s.append('\n');
		}
		if (headers != null && !headers.isEmpty()) {
			s.append(headers);
			s.append('\n');
		}
		if (data instanceof Vector) {
			final Vector v = (Vector)data;
			for (int i = 0; i < v.size(); i++) {
				s.append(v.elementAt(i));
				s.append('\n');
			}
		} else {
			if (data != null) {
				s.append(data);
				s.append('\n');
			}
		}
		if (user != null) {
			s.append("User: ");
			s.append(user);
			s.append('\n');
		}
		// Only positive types are printed, so a zero or negative type adds no line. Positive codes
		// outside the listed ones print as unknown type.
		if (type > 0) {
			s.append("Type: ");
			final String def = "unknown type";
			String typeString = def;
			switch (type) {
				case 0: typeString = "RESULT_DATA"; break;
				case 1: typeString = "RESULT_WARNING"; break;
				case 11: typeString = "RESULT_ERROR"; break;
				case 12: typeString = "RESULT_ERROR_YESNO_QUESTION"; break;
				case 21: typeString = "RESULT_CRITICAL_ERROR"; break;
				case 31: typeString = "RESULT_SQL_ERROR"; break;
				case 41: typeString = "RESULT_SAP_ERROR"; break;
				default:
					break;
			}
			s.append(typeString);
			s.append(" (");
			s.append(type);
			s.append(")\n");
		}
		return s.toString();
	}

	/**
	 * private static Class loadClass(final String className)
	 * Laedt die Klasse zum Klassen-Namen.
	 * @param className Klassen-Name
	 * @return Class fuer den Klassen-Namen
	 */
	private static Class loadClass(final String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			// The checked exception is rethrown as an Error, so callers need no throws clause. The
			// java.lang classes looked up by this class are always present.
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
