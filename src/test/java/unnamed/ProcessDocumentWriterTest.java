/*
 * Checks how ProcessDocumentWriter turns one small process into a chart table, an image map and
 * export files, and how it fills the export dialog from a stored schema. The chart, HTML, PDF and
 * FO tests use a window made of dynamic proxies over AppContext and Session2. Their error messages
 * go through the MessageSink field into errors. The schema and site tests log on to the demo
 * database through demoWindow, whose proxy records in shown every path passed to removeValue.
 * Every test builds the same process with process, so cell positions and anchors stay comparable,
 * and writes its files into the TemporaryFolder, which JUnit creates before each test and deletes
 * after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chart of a process's documentation as ProcessDocumentWriter builds it for the export: the
 * steps with their numbers and names, the arrow between the participants of a step, the image map
 * of the chart, and a step whose arrow has no end.
 */
public class ProcessDocumentWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The error messages the export was given, title then text. */
	private final List<String> errors = new ArrayList<String>();

	/** A window that gives the process settings and a session whose texts are their keys. */
	private static AppContext window() {
		// modernLayout is switched off before the proxy is built, and the same settings object is
		// returned on every focusTemplateBar call, so every chart in these tests is laid out with
		// that choice.
		final ProcessSettings settings = new ProcessSettings();
		settings.modernLayout = false;
		// The session proxy returns the first argument of formatName unchanged, so a text key
		// comes back as itself. That is why the error title in the second test equals the key
		// DtError00 and the FO labels read State00 and Versi00. Other String methods return the
		// empty string, and all remaining methods return null.
		final Session2 session = (Session2) Proxy.newProxyInstance(Session2.class.getClassLoader(),
				new Class[] { Session2.class }, (proxy, method, args) -> {
					if ("formatName".equals(method.getName()))
						return args[0];
					return method.getReturnType() == String.class ? "" : null;
				});
		// Boolean methods are answered with false and int methods with 0, because a proxy that
		// returns null for a primitive return type throws. Object methods other than
		// focusTemplateBar and getStrings get null.
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				(proxy, method, args) -> {
					if ("focusTemplateBar".equals(method.getName()))
						return settings;
					if ("getStrings".equals(method.getName()))
						return session;
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				});
	}

	/**
	 * Stores each reported error as two entries, title first and then text, so a test can check
	 * the key and the wording separately. Any path given to removeValue is ignored.
	 */
	private final MessageSink writer = new MessageSink() {
		public void removeValue(String path) {
		}

		public void showErrorMessage(String title, String message) {
			errors.add(title);
			errors.add(message);
		}
	};

	/** Process 7 with the participants Sales and Stock and the steps Order and Deliver. */
	private static Process process(boolean withEnd) {
		// Both participants are added before the activities. The arrow of Order comes from two
		// ActivityParticipant entries: Sales always executes, while Stock is the customer when
		// withEnd is true and a second executor when it is false.
		Process process = new Process(7, "Ordering");
		DiagramItem sales = new DiagramItem(1, "Sales", 0);
		DiagramItem stock = new DiagramItem(2, "Stock", 1);
		process.addParticipant(sales);
		process.addParticipant(stock);
		Activity order = new Activity(11, "Order", 0);
		ActivityParticipant executes = new ActivityParticipant(sales);
		executes.setExecution("sends the order");
		order.addParticipant(executes);
		ActivityParticipant receives = new ActivityParticipant(stock);
		if (withEnd)
			receives.setCustomer("books it");
		else
			receives.setExecution("sends it too");
		// With a customer on Stock the arrow has an end. With two executions and no customer,
		// Order has two starts and no end, which twoStartsWithoutAnEndAreReportedAndDrawNoArrow
		// expects to see reported.
		order.addParticipant(receives);
		process.addChild(order);
		// Deliver has no participants, so it adds a row to the chart but no arrow.
		process.addChild(new Activity(12, "Deliver", 0));
		return process;
	}

	@Test
	public void chartOfAProcessWithItsArrowAndImageMap() throws Exception {
		ProcessDocumentWriter saver = new ProcessDocumentWriter(window());
		// buildDocument returns the chart as DocumentTabs and reports problems through writer
		// rather than by throwing, which is why errors is checked after the arrow assertions.
		DocumentTabs chart = saver.buildDocument(process(true), false, null, false, null, null, writer, false);

		// two header rows; three header columns, the two participants and five side columns
		assertEquals(4, chart.getRowCount());
		// Worked count: ten columns are 3 header columns + 2 participants + 5 side columns, and
		// the four rows are 2 header rows + Order + Deliver.
		assertEquals(10, chart.getColumnCount());
		// Order is the first step, so it takes row 3 right after the two header rows, with its
		// number in column 2 and its name in column 3. Deliver follows in row 4.
		assertEquals("1", chart.getCellText(3, 2));
		assertEquals("Order", chart.getCellText(3, 3));
		assertEquals("Deliver", chart.getCellText(4, 3));
		// computeRowIndex maps step index 0 to chart row 3, the same row the cell checks above
		// find Order in.
		assertEquals(3, saver.computeRowIndex(chart, 0));
		// the widths are the process's scale factors (its defaults here): activity column 2, number 0.25
		assertEquals(2.0, chart.table.getColumn(3).scale, 1e-9);
		assertEquals(0.25, chart.table.getColumn(2).scale, 1e-9);
		// the arrow runs on the step's row from Sales (column 4) to Stock (column 5)
		ArrowConnector arrow = chart.table.findLink(3, 4, 3, 5);
		// findLink takes start row and column, then end row and column. A non-null result means
		// one link joins column 4 to column 5 on row 3, and its caption carries both the execution
		// text and the customer text.
		assertNotNull(arrow);
		assertTrue(arrow.caption.contains("sends the order"));
		assertTrue(arrow.caption.contains("books it"));
		assertTrue(errors.isEmpty());

		// The coordinates are evenly spaced: x runs from 0 to 100 in steps of 10 and y from 0 to
		// 100 in steps of 20, so each area buildImageMap writes has predictable bounds.
		int x[] = new int[11], y[] = new int[6];
		for (int i = 0; i < x.length; i++)
			x[i] = 10 * i;
		for (int i = 0; i < y.length; i++)
			y[i] = 20 * i;
		String areas[] = saver.buildImageMap(chart, new KeyedLookup("chart", x, y), null, process(true), 0, null);
		assertTrue(areas[0].contains("Sales") && areas[0].contains("#b070"));
		// #a071 must appear in some area, so all areas are joined before the search instead of
		// fixing its index.
		assertTrue(String.join("", areas).contains("#a071"));
	}

	@Test
	public void twoStartsWithoutAnEndAreReportedAndDrawNoArrow() throws Exception {
		ProcessDocumentWriter saver = new ProcessDocumentWriter(window());
		DocumentTabs chart = saver.buildDocument(process(false), false, null, false, null, null, writer, false);

		// The title is the bare key because formatName echoes it. The text names step index 0 and
		// its name, Order.
		assertEquals("DtError00", errors.get(0));
		assertTrue(errors.get(1).startsWith("Found a wrong arrow with no end at activity 0. Order"));
		// The broken arrow is reported and skipped, so the chart holds no link at all.
		assertEquals(0, chart.table.getLinkCount());
	}

	@Test
	public void processPageAsHtmlWithChartMapAndStyleSheet() throws Exception {
		ExportConfig options = new ExportConfig(1, "Ordering", "Ordering");
		options.setOutputDir(folder.getRoot().getPath() + File.separator);
		options.setFileName("ordering.html");
		options.setImagePath(new File(folder.getRoot(), "ordering.png").getPath());
		options.addSelectedOption("export-graphic");
		// the writer the export dialog picks for ".html" (ActivityDialog.exportDocument)
		ImageMapExporter page = ProcessDocumentWriter.createExporter(".html", writer, window().getStrings(), null);
		// The single area string given here must come out unchanged in the page, which the
		// assertions below check together with the heading and the usemap attribute.
		page.prepare(process(true), options, false, null, new String[] { "<area shape=\"rect\" coords=\"0,0,9,9\" href=\"#a071\"/>" }, null);
		// export writes the page into the output directory under the file name set on options.
		page.export();

		// ISO-8859-1 maps every byte to one char, so the contains checks see the written bytes as
		// they are.
		String html = new String(Files.readAllBytes(new File(folder.getRoot(), "ordering.html").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(html, html.contains("<h1>Ordering</h1>") && html.contains("usemap=\"#map1\"") && html.contains("href=\"#a071\""));
		// the map's link to the first step (#a071) jumps to that step's row
		assertTrue(html, html.contains("<a name=\"a071\"></a>1</th><th align=\"left\">Order</th>"));
		// Besides the page, the export puts the style sheet kernprocess.css in the same folder.
		assertTrue(new File(folder.getRoot(), "kernprocess.css").isFile());
	}

	/** The files the export hands over to be shown. */
	private final List<String> shown = new ArrayList<String>();

	/** A window logged on to the demo database as Customizer. */
	private AppContext demoWindow() throws Exception {
		// A logon that returns anything but null fails the test here. The proxy hands back the
		// logged-on session from getStrings and appends each path passed to removeValue to shown.
		// Boolean and int methods get false and 0 so that primitive returns do not throw.
		final DemoLogonProcess session = new DemoLogonProcess();
		assertEquals(null, session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				(proxy, method, args) -> {
					if ("getStrings".equals(method.getName()))
						return session;
					if ("removeValue".equals(method.getName()))
						shown.add((String) args[0]);
					return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
	}

	@Test
	public void savedExportSchemaFillsTheExportDialogAgain() throws Exception {
		AppContext window = demoWindow();
		Session2 session = window.getStrings();
		// The export schema, read as record 66 with key 1, is changed and written back.
		// prepareExportOptions below therefore finds these values in the database, not in this
		// object.
		ExportConfig schema = (ExportConfig) session.getRecord(66, 1);
		schema.setExtension(ExportConfig.htmlType.getKey());
		schema.addSelectedOption("export-topic");
		schema.setWidth((short) 640);
		session.replaceRecord(66, schema);

		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaExport.xml");
		ExportConfig options = new ProcessDocumentWriter(window).prepareExportOptions(dialog, session.getFilter(), null, "Ordering");
		assertTrue(options.hasOption("export-topic"));
		// The dialog shows the stored schema: the topic check box holds TRUE, the width comes back
		// as the text 640, and the type chooser holds the HTML type.
		assertEquals(Boolean.TRUE, dialog.getChildValue("DlTopic01"));
		assertEquals("640", dialog.getChildValue("M3Width01"));
		assertEquals(ExportConfig.htmlType, dialog.getChildValue("DlType00"));
	}

	@Test
	public void globalDataHidesTheLogoFieldsThatTheExportReads() throws Exception {
		AppContext window = demoWindow();
		Session2 session = window.getStrings();
		ExportConfig schema = (ExportConfig) session.getRecord(66, 1);
		schema.addSelectedOption("use-globaldata");
		session.replaceRecord(66, schema);

		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaExport.xml");
		new ProcessDocumentWriter(window).prepareExportOptions(dialog, session.getFilter(), null, "Ordering");
		// With use-globaldata set, the parents of both logo fields are hidden. The visible
		// attribute is compared as the string false, not as a Boolean.
		assertEquals("false", dialog.findByKey("DlLogoF00").getParent2().getAttribute(PropertyKey.visible));
		assertEquals("false", dialog.findByKey("DlLogoH00").getParent2().getAttribute(PropertyKey.visible));
	}

	@Test
	public void siteWithTheTreeAppletInFrames() throws Exception {
		AppContext window = demoWindow();
		// the export dialog of a process map with contents in frames as the tree applet
		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml");
		dialog.setChildValue("DlExpMa14", Boolean.FALSE);
		dialog.setChildValue("DlExpMa18", Boolean.TRUE);
		// DialogStateInfo reads the dialog's choices when it is constructed. The fields set
		// afterwards name the contents page, the frames page, the main page and the base name of
		// the overview image.
		DialogStateInfo settings = new DialogStateInfo(dialog);
		String dir = folder.getRoot().getPath() + File.separator;
		settings.text1 = dir + "Contents.html";
		settings.text2 = dir + "Overview.html";
		settings.text3 = dir + "Main.html";
		settings.text6 = dir + "Overview";
		// The lookup's coordinates span 0 to 80 and 0 to 60, the same size as the BufferedImage
		// passed to prepare.
		settings.owner = new KeyedLookup(dir + "Overview.png", new int[] { 0, 80 }, new int[] { 0, 60 });
		HtmlExporter site = new HtmlExporter(window, true);
		MenuTreeNode map = new MenuTreeNode("Overview", 3, (byte) 0, false);
		map.data = "Main.html";
		// validate runs before prepare and run. The map node's data names Main.html, which the
		// frames page must load next to Contents.html.
		site.validate(map, new ArrayList(), false, 0);
		site.prepare(settings, new ExportConfig(3, "Overview", "Overview"), new java.awt.image.BufferedImage(80, 60, 5), null);
		site.run();

		String contents = new String(Files.readAllBytes(new File(dir + "Contents.html").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(contents, contents.contains("<applet code=\"ag.kern.AWTTreeApplet\" archive=\"AWTTreeApplet.zip\"")
				&& contents.contains("value=\"Contents.xml\""));
		// The applet reads its tree from Contents.xml, so that file must exist and list the node
		// Overview.
		assertTrue(new String(Files.readAllBytes(new File(dir + "Contents.xml").toPath()), StandardCharsets.ISO_8859_1).contains("name=\"Overview\""));
		// the archive holds the tree applet (ag.kern)
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir + "AWTTreeApplet.zip");
		assertNotNull(zip.getEntry("ag/kern/AWTTreeApplet.class"));
		zip.close();
		String frames = new String(Files.readAllBytes(new File(dir + "Overview.html").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(frames, frames.contains("src=\"Contents.html\"") && frames.contains("src=\"Main.html\""));
		// The frames page is the first path handed to removeValue, which demoWindow's proxy
		// records in shown.
		assertEquals(dir + "Overview.html", shown.get(0));
	}

	@Test
	public void firstVersionChoiceOfTheMapExportReadsAsTheReleasedVersion() throws Exception {
		demoWindow();
		ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml");
		// getComponent2 builds Swing components, so the dialog is realized and read on the event
		// thread. The one-element array carries the button text back to the test thread.
		String[] text = new String[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			dialog.getComponent2();
			text[0] = ((javax.swing.AbstractButton) dialog.findByKey("DlState02").getComponent2()).getText();
		});
		// the choice gives state 0, with which the export reads each process in its released version
		assertEquals(0, new DialogStateInfo(dialog).state);
		// The choice keyed DlState02 shows the text of DlState07. The second check fails if that
		// text were the same as DlState02's own text.
		assertEquals(Resources.getString("DlState07"), text[0]);
		assertTrue(text[0], !text[0].equals(Resources.getString("DlState02")));
	}

	@Test
	public void processDocumentationAsPdfThroughFop() throws Exception {
		ExportConfig options = new ExportConfig(1, "Ordering", "Ordering");
		options.setOutputDir(folder.getRoot().getPath() + File.separator);
		options.setFileName("ordering.pdf");
		options.setExtension(ExportConfig.pdfType.getKey());
		// the chart image the export dialog writes before (ActivityDialog.exportDocument)
		File chart = new File(folder.getRoot(), "ordering.png");
		// A 200 by 100 PNG is placed at the image path, as the dialog leaves it. After the export
		// the test expects this file and the logo file both to be gone from the folder.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, 5), "png", chart);
		options.setImagePath(chart.getPath());
		options.addSelectedOption("export-graphic");
		ImageMapExporter pdf = ProcessDocumentWriter.createExporter(ExportConfig.pdfType.getKey(), writer, window().getStrings(), null);
		Document2 document = new Document2(7, "Ordering", null);
		document.topic = "Goods arrive in time";
		pdf.prepare(process(true), options, false, null, null, document);
		pdf.export();

		File file = new File(folder.getRoot(), "ordering.pdf");
		// The file is only checked for the %PDF header that opens every PDF, not for its content.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// the logo FOP reads is put next to the output for the rendering only
		assertTrue(!new File(folder.getRoot(), "KernLogo.gif").exists() && !chart.exists());
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** Process 7 exported to FO with the option given; Sales has a value besides its execution. */
	private String foExport(String option) throws Exception {
		// Each call writes ordering.fo again and returns its text, so the two calls in
		// foHeaderShowsStatusAndVersionUnderTheirLabels each see a file made with only their own
		// option.
		ExportConfig options = new ExportConfig(1, "Ordering", "Ordering");
		options.setOutputDir(folder.getRoot().getPath() + File.separator);
		options.setFileName("ordering.fo");
		options.setExtension(ExportConfig.foType.getKey());
		options.addSelectedOption(option);
		Process process = process(true);
		// The value is set after process(true) has built the steps, on the first participant of
		// the first part, together with the status text and version that the header test reads.
		process.getPart(0).getParticipant(0).setValue("price");
		Document2 document = new Document2(7, "Ordering", null);
		document.statusText = "Released";
		document.docVersion = 3;
		ImageMapExporter fo = ProcessDocumentWriter.createExporter(".fo", writer, window().getStrings(), null);
		fo.prepare(process, options, false, null, null, document);
		fo.export();
		return new String(Files.readAllBytes(new File(folder.getRoot(), "ordering.fo").toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void foHeaderShowsStatusAndVersionUnderTheirLabels() throws Exception {
		String status = foExport("export-status"), version = foExport("export-version");
		// The labels appear as their keys because formatName echoes them. Only the values Released
		// and 3 are set in normal weight inside the label's block.
		assertTrue(status, status.contains("State00: <fo:inline font-weight=\"normal\">Released<"));
		assertTrue(version, version.contains("Versi00: <fo:inline font-weight=\"normal\">3<"));
	}

	@Test
	public void foParticipantNameSpansTheRowsWrittenForIt() throws Exception {
		String text = foExport("export-participants");
		// Sales gets one row (its execution; the value is no role row), so its name spans one row
		assertTrue(text, text.contains("number-rows-spanned=\"1\"><fo:block text-align=\"left\">Sales<"));
	}

	@Test
	public void imageMapPageFindsItsImageNextToIt() throws Exception {
		// The image is written in the page's own folder under the name the page refers to, so the
		// relative name given below resolves next to the page.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, 5), "png", new File(folder.getRoot(), "ordering_main.png"));
		ExportConfig options = new ExportConfig(1, "Ordering", "Ordering");
		options.setFrameHeight((short) 400);
		String page = new File(folder.getRoot(), "ordering_main.html").getPath();
		// as HtmlExporter calls it: the page's path, the image's name relative to its folder
		ImageMapExporter.writeImageMapHtml(new KeyedLookup("ordering_main.png", null, null), options, null, page, "top");

		// writeImageMapHtml changes the frame height on options, from 400 to 126, and writes an
		// image width of 232 into the page. Both values are compared exactly.
		assertEquals(126, options.getFrameHeight());
		assertTrue(new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.ISO_8859_1).contains("width=\"232\""));
	}
}
