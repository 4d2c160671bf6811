/*
 * Builds FilterTableModel instances over a three-row name table and checks that column filters,
 * hidden columns and a minimum row count change only what the view shows, while the raw rows stay
 * whole. View and model rows and columns are mapped both ways, and -1 marks a model entry with no
 * view position. The last test runs a TableSearch over a JTable backed by such a model.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class FilterTableModelTest {

    /** Condition operation "begins with". */
    private static final byte BEGINS = 7;

    /**
     * Wraps the values in a Vector, the type the model takes for both a data row and the column
     * names.
     */
    private static Vector row(Object... values) {
        return new Vector(Arrays.asList(values));
    }

    /**
     * Builds new vectors on each call, so rows one test adds or removes never reach another test.
     */
    private static Vector data() {
        Vector data = new Vector();
        data.add(row("Anna", "1"));
        data.add(row("Bert", "2"));
        data.add(row("Anton", "3"));
        return data;
    }

    @Test
    public void filterShowsMatchingRowsAndMapsIndexes() {
        FilterTableModel model = new FilterTableModel(data(), row("Name", "Nr"));
        // Only Anna (model row 0) and Anton (model row 2) begin with "An". Bert, model row 1, is
        // filtered out, so toViewRow(1) is -1 and view row 1 maps to model row 2.
        model.setColumnFilter(0, new Condition(BEGINS, "An", true), true);

        assertEquals(2, model.getRowCount());
        assertEquals(3, model.getRawRowCount());
        assertEquals("Anton", model.getValueAt(1, 0));
        assertEquals(2, model.toModelRow(1));
        assertEquals(-1, model.toViewRow(1));
        assertEquals(1, model.toViewRow(2));

        // rows added while filtered are filtered too; removeRow takes a view row
        model.addRow(row("Bernd", "4"));
        // Andrea passes the filter and Bernd does not, so three rows show. removeRow(0) then drops
        // view row 0, Anna, which leaves four raw rows with Anton first.
        model.addRow(row("Andrea", "5"));
        assertEquals(3, model.getRowCount());
        model.removeRow(0);
        assertEquals(4, model.getRawRowCount());
        assertEquals("Anton", model.getValueAt(0, 0));

        // A null condition clears the filter on column 0, so all four remaining raw rows show
        // again.
        model.setColumnFilter(0, null, true);
        assertEquals(4, model.getRowCount());
    }

    @Test
    public void hiddenColumnsAndMinimumRows() {
        // The flags false, true hide the Name column, so view column 0 is model column 1 and model
        // column 0 has no view column.
        FilterTableModel model = new FilterTableModel(data(), row("Name", "Nr"), new boolean[] { false, true }, null);
        model.minRowCount = 5;

        assertEquals(1, model.getColumnCount());
        assertEquals("Nr", model.getColumnName(0));
        assertEquals("1", model.getValueAt(0, 0));
        assertEquals(1, model.toModelColumn(0));
        assertEquals(-1, model.toViewColumn(0));
        // minRowCount pads the three data rows to five, and the padded rows give null values.
        assertEquals(5, model.getRowCount());
        assertNull(model.getValueAt(4, 0));
        // an empty row past the data maps past the data
        assertEquals(4, model.toModelRow(4));
    }

    @Test
    public void wildcardFilterWithLeadingQuestionMarkMatches() {
        FilterTableModel model = new FilterTableModel(data(), row("Name", "Nr"));
        // Anna and Anton have n as their second letter and Bert has e, so two of the three rows
        // match "?n*".
        model.setColumnFilter(0, new Condition((byte) 9, "?n*", true), true);

        assertEquals(2, model.getRowCount());
        assertEquals("Anna", model.getValueAt(0, 0));
        assertEquals("Anton", model.getValueAt(1, 0));
    }

    @Test
    public void wildcardFilterWithoutTrailingStarMatchesToTheEnd() {
        FilterTableModel model = new FilterTableModel(data(), row("Name", "Nr"));
        // "Anna" has an n, but does not end with it
        model.setColumnFilter(0, new Condition((byte) 9, "A*n", true), true);

        // Against "A*n", Anton begins with A and ends with n and matches, while Anna ends with a
        // and does not.
        assertEquals(1, model.getRowCount());
        assertEquals("Anton", model.getValueAt(0, 0));
    }

    @Test
    public void wholeWordSearchFindsALaterWholeWord() {
        Vector data = new Vector();
        data.add(row("Antons Anton"));
        // The search gets a null first argument and a JTable over a model with one row and one
        // column.
        TableSearch search = new TableSearch(null, new javax.swing.JTable(new FilterTableModel(data, row("Name"))));
        search.wholeWord = true;

        // "anton" first occurs inside "Antons"; the whole word comes later in the cell
        assertEquals(1, search.search("anton", 0, 0, -1, true, true, false).size());
    }
}
