package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The chart of a process's documentation as ProcessDocumentWriter builds it for the export: the
 * steps with their numbers and names, the arrow between the participants of a step, the image map
 * of the chart, and a step whose arrow has no end.
 */
public class ProcessDocumentWriterTest {

	/** The error messages the export was given, title then text. */
	private final List<String> errors = new ArrayList<String>();

	/** A window that gives the process settings and a session whose texts are their keys. */
	private static AppContext window() {
		final ProcessSettings settings = new ProcessSettings();
		settings.modernLayout = false;
		final Session2 session = (Session2) Proxy.newProxyInstance(Session2.class.getClassLoader(),
				new Class[] { Session2.class }, (proxy, method, args) -> {
					if ("formatName".equals(method.getName()))
						return args[0];
					return method.getReturnType() == String.class ? "" : null;
				});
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
		order.addParticipant(receives);
		process.addChild(order);
		process.addChild(new Activity(12, "Deliver", 0));
		return process;
	}

	@Test
	public void chartOfAProcessWithItsArrowAndImageMap() throws Exception {
		ProcessDocumentWriter saver = new ProcessDocumentWriter(window());
		DocumentTabs chart = saver.buildDocument(process(true), false, null, false, null, null, writer, false);

		// two header rows; three header columns, the two participants and five side columns
		assertEquals(4, chart.getRowCount());
		assertEquals(10, chart.getColumnCount());
		assertEquals("1", chart.getCellText(3, 2));
		assertEquals("Order", chart.getCellText(3, 3));
		assertEquals("Deliver", chart.getCellText(4, 3));
		assertEquals(3, saver.computeRowIndex(chart, 0));
		// the widths are the process's scale factors (its defaults here): activity column 2, number 0.25
		assertEquals(2.0, chart.table.getColumn(3).scale, 1e-9);
		assertEquals(0.25, chart.table.getColumn(2).scale, 1e-9);
		// the arrow runs on the step's row from Sales (column 4) to Stock (column 5)
		ArrowConnector arrow = chart.table.findLink(3, 4, 3, 5);
		assertNotNull(arrow);
		assertTrue(arrow.caption.contains("sends the order"));
		assertTrue(arrow.caption.contains("books it"));
		assertTrue(errors.isEmpty());

		int x[] = new int[11], y[] = new int[6];
		for (int i = 0; i < x.length; i++)
			x[i] = 10 * i;
		for (int i = 0; i < y.length; i++)
			y[i] = 20 * i;
		String areas[] = saver.buildImageMap(chart, new KeyedLookup("chart", x, y), null, process(true), 0, null);
		assertTrue(areas[0].contains("Sales") && areas[0].contains("#b070"));
		assertTrue(String.join("", areas).contains("#a071"));
	}

	@Test
	public void twoStartsWithoutAnEndAreReportedAndDrawNoArrow() throws Exception {
		ProcessDocumentWriter saver = new ProcessDocumentWriter(window());
		DocumentTabs chart = saver.buildDocument(process(false), false, null, false, null, null, writer, false);

		assertEquals("DtError00", errors.get(0));
		assertTrue(errors.get(1).startsWith("Found a wrong arrow with no end at activity 0. Order"));
		assertEquals(0, chart.table.getLinkCount());
	}
}
