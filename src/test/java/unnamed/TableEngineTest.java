package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The chart engine: drawing and editing, undo and redo, saving and opening, copying as an image.
 * Runs with a display (Xvfb).
 */
public class TableEngineTest {

	/** A chart of 4 rows (one header row) and 4 columns, with two shapes joined by a connector. */
	private static DocumentTabs chart() throws Exception {
		DocumentTabs chart = new DocumentTabs(3, 4, new String[] { "" }, new String[0], (byte) 2);
		ImageShape a = chart.addStyledShape(2, 2, (byte) 50, (byte) 50, (byte) 2, Color.white, "A", false);
		ImageShape b = chart.addStyledShape(3, 2, (byte) 50, (byte) 50, (byte) 2, Color.white, "B", false);
		chart.addConnector(a, b, (byte) 4, (byte) 2, (byte) 10);
		return chart;
	}

	@Test
	public void drawAndEdit() throws Exception {
		DocumentTabs chart = chart();
		assertEquals(4, chart.getRowCount());
		ImageShape a = chart.getShape(2, 2, (byte) 50, (byte) 50);
		assertEquals("A", a.getText());
		assertEquals(1, chart.getConnectorCount());

		// a shape with a connector is not removed without its connectors
		try {
			chart.removeShape(chart.getShape(3, 2, (byte) 50, (byte) 50), false);
			fail("removed a connected shape");
		} catch (ArgumentException expected) {
		}

		// move: the connector follows the shape
		chart.moveShape(a, 2, 4, false);
		assertNull(chart.getShape(2, 2, (byte) 50, (byte) 50));
		ImageShape moved = chart.getShape(2, 4, (byte) 50, (byte) 50);
		assertEquals(1, chart.getConnectors(moved).length);

		// select and resize
		chart.selectCell(3, 4);
		assertEquals(3, chart.getSelectedRow());
		assertEquals(4, chart.getSelectedColumn());
		chart.setColumnWidth(4, 150);
		assertEquals(150, chart.getColumnWidth(4));

		// inserting a row moves the shapes below; deleting the column takes its shapes along
		chart.insertRow(2);
		assertEquals(5, chart.getRowCount());
		assertSame(moved, chart.getShape(3, 4, (byte) 50, (byte) 50));
		chart.removeColumn(4);
		assertEquals(3, chart.getColumnCount());
		assertEquals(0, chart.getConnectorCount());
	}

	private static void mouse(DocumentTabs chart, int id, int x, int y) {
		chart.view.dispatchEvent(new MouseEvent(chart.view, id, 0L, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	@Test
	public void rulerResizesAColumnOnlyWhenResizingWithRulersIsOn() throws Exception {
		DocumentTabs chart = chart();
		chart.setRulerIndex(0);
		int edge = chart.selection.cellX(2);
		// rulers shown, resizing with them off: dragging the edge changes nothing
		mouse(chart, MouseEvent.MOUSE_PRESSED, edge, 5);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, edge + 50, 5);
		mouse(chart, MouseEvent.MOUSE_RELEASED, edge + 50, 5);
		assertEquals(100, chart.getColumnWidth(2));

		chart.setRulerEnabled(true);
		mouse(chart, MouseEvent.MOUSE_PRESSED, edge, 5);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, edge + 20, 5);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, edge + 50, 5);
		mouse(chart, MouseEvent.MOUSE_RELEASED, edge + 50, 5);
		assertEquals(150, chart.getColumnWidth(2));
		assertEquals(100, chart.getColumnWidth(3));
	}

	@Test
	public void undoAndRedo() throws Exception {
		DocumentTabs chart = chart();
		CircularBuffer history = new CircularBuffer();
		history.add(chart.getColumnCommand(2));
		chart.removeColumn(2);
		assertEquals(3, chart.getColumnCount());
		assertEquals(0, chart.getConnectorCount());

		history.undo();
		assertEquals(4, chart.getColumnCount());
		assertEquals("B", chart.getShape(3, 2, (byte) 50, (byte) 50).getText());
		assertEquals(1, chart.getConnectorCount());
		assertFalse(history.hasCurrent());

		history.redo();
		assertEquals(3, chart.getColumnCount());
		assertNull(chart.findCell(3, 2));
		assertFalse(history.hasNext());
	}

	@Test
	public void saveAndOpen() throws Exception {
		DocumentTabs chart = chart();
		chart.addText(1, 3, "Head", null);
		chart.setColumnWidth(3, 120);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		TableWindow.writeSheet(file, "Chart", chart);

		TableStyle model = TableWindow.readStream(new ByteArrayInputStream(file.toByteArray()));
		DocumentTabs opened = new DocumentTabs(model, (byte) 2);
		assertEquals(4, opened.getRowCount());
		assertEquals(120, opened.getColumnWidth(3));
		assertEquals("Head", opened.findCell(1, 3).getPrimaryText());
		ImageShape b = opened.getShape(3, 2, (byte) 50, (byte) 50);
		assertEquals("B", b.getText());
		assertEquals(1, opened.getConnectors(b).length);
		// lines added after opening get new ids
		TableColumn2 added = opened.insertColumn(5);
		for (int c = 1; c < 5; c++)
			assertFalse(added.getId() == opened.getColumn(c).getId());
		assertNull(opened.findCell(1, 5));
		assertEquals("Head", opened.findCell(1, 3).getPrimaryText());

		try {
			TableWindow.readStream(new ByteArrayInputStream("no chart".getBytes("UTF-8")));
			fail("read a file that is no chart");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void openRefusesAFileNamingAnotherClass() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.util.zip.GZIPOutputStream(file));
		out.writeObject("Chart");
		out.writeObject(new java.util.Date(0));
		out.close();
		try {
			TableWindow.readStream(new ByteArrayInputStream(file.toByteArray()));
			fail("read a class a table file does not hold");
		} catch (java.io.InvalidClassException expected) {
		}
	}

	@Test
	public void copyAsImage() throws Exception {
		DocumentTabs chart = chart();
		java.awt.Dimension size = chart.getPageSize();
		assertTrue(size.width > 0 && size.height > 0);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		chart.paintTo(image.getGraphics(), null, 0);
		// the grid line at the left edge of column 2 is drawn in the style's grid colour
		int x = chart.selection.cellX(1);
		int y = (chart.selection.cellY(1) + chart.selection.cellY(2)) / 2;
		assertEquals(chart.getStyle().gridColor.getRGB(), image.getRGB(x, y));
	}

	/** The count of dark (text) pixels of a cell of the page. */
	private static int ink(BufferedImage image, DocumentTabs chart, int row, int column) {
		int count = 0;
		for (int x = chart.selection.cellX(column - 1); x < chart.selection.cellX(column); x++)
			for (int y = chart.selection.cellY(row - 1); y < chart.selection.cellY(row); y++)
				count += (image.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
		return count;
	}

	@Test
	public void headerCellsOfOneTextArePaintedAsOne() throws Exception {
		// the title in each column of the header row, as the organigram writes it
		DocumentTabs chart = new DocumentTabs(2, 3, new String[] { "" }, new String[0], (byte) 2);
		for (int c = 1; c <= 3; c++)
			chart.addText(1, c, "Organigram", null);
		chart.addText(2, 1, "A", null);
		chart.addText(2, 3, "A", null);
		chart.getStyle().gridVisible = false;
		java.awt.Dimension size = chart.getPageSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		chart.paintTo(image.getGraphics(), null, 0);
		// the joined header shows its text once, in the middle of the three columns; the body
		// cells of one text stand alone
		assertEquals(0, ink(image, chart, 1, 1));
		assertTrue(ink(image, chart, 1, 2) > 0);
		assertEquals(0, ink(image, chart, 1, 3));
		assertTrue(ink(image, chart, 2, 1) > 0);
		assertTrue(ink(image, chart, 2, 3) > 0);
	}

	@Test
	public void spanOfTheHeaderCornerCellStaysInsideTheTable() throws Exception {
		// one header row and one header column; the corner cell holds a text
		DocumentTabs chart = new DocumentTabs(3, 4, new String[] { "" }, new String[] { "" }, (byte) 2);
		chart.addText(1, 1, "Lane", null);
		int[] span = chart.table.getSpanRange(true, 1, 1);
		assertEquals(1, span[0]);
		assertEquals(1, chart.table.getSpanRange(false, 1, 1)[0]);
	}
}
