package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Text search in a table: Ctrl+F opens the search dialog, F3 finds the next match.
 */
final public class TableSearch implements KeyListener {

    /**
     * Search string.
     */
    public String searchText = null;

    /**
     * Column to search in, or null for all columns.
     */
    public NamedKey searchColumn = null;

    /**
     * Only matches that are not part of a longer word count.
     */
    public boolean wholeWord = false;

    /**
     * The search is case-sensitive.
     */
    public boolean caseSensitive = false;

    private boolean searchActive = false;

    private boolean searchWrap = false;

    /**
     * Reference to the affected table.
     */
    public JTable table;

    /**
     * Handler that runs the search dialog.
     */
    public SearchResultHandler host;

    /**
     *
     * @param handler handler that runs the search dialog
     * @param table
     */
    public TableSearch(final SearchResultHandler handler, final JTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Need a table to search !");
        } else {
            host = handler;
            this.table = table;

            // Key events reach this listener only while the table itself has focus.
            this.table.addKeyListener(this);
        }
    }

    /**
     * Search the next occurrence of the search text after the selected cell.
     * If nothing is found, the handler may restart the search from the top;
     * if still nothing is found, the handler is told so.
     *
     * @return Vector with the match found, see search.
     */
    public final Vector findNext() {
        Vector result = null;
        int modelColumn;
        Vector foundCellIndexes = new Vector();

        modelColumn = -1;

        if (searchColumn != null) {
            // The key of searchColumn holds the column index as text.
            modelColumn = StringUtils.toInt((Object) searchColumn.getKey());
        }

        // The search starts in the selected row, at the cell right after the selected column. With
        // no selection both values are -1, so the search starts at row 0, column 0.
        result = search(searchText, table.getSelectedRow(), table.getSelectedColumn() + 1, modelColumn, true, !caseSensitive, true);

        // A null result, which comes from a null search text, skips both the retry and the
        // not-found message.
        if ((result != null) && (result.size() == 0)) {
            if (host.confirmRetry() != false) {
                // Clearing the selection makes the repeated search start at the top.
                table.clearSelection();

                result = search(searchText, table.getSelectedRow(), table.getSelectedColumn() + 1, modelColumn, true, !caseSensitive, true);
            }

            // A declined retry also ends with the not-found message.
            if (result.size() == 0) {
                host.showNotFound();
            }
        }

        return result;
    }

    /**
     * KeyListener method: Ctrl+F opens the search dialog, F3 searches the next match.
     *
     * @param event Key event.
     */
    @Override
    final public void keyPressed(final KeyEvent event) {
        ComponentNode con;
        Vector columnNames;

        // Ctrl+F is checked first; F3 works with or without modifier keys.
        if ((event.isControlDown() != false) && (event.getKeyCode() == KeyEvent.VK_F)) {
            if (table != null) {
                con = XmlDialogs.loadFromPath("util/xml/resources/diaSearch.xml");

                if (host.text != null) {
                    con.setButtonsText(host.text);
                }

                if (host.listener != null) {
                    con.setAttributeByKey(AttributeKey.componentParent, host.listener);
                }

                con.setChildValue("DlSearc00", (Object) searchText);
                con.setChildFlag("DlCaseS00", caseSensitive);
                con.setChildFlag("DlSearc03", wholeWord);

                int viewColumn = table.getSelectedColumn();
                ComponentNode dashboardPanel1 = con.findByKey("_S011");

                // Without a preset searchColumn, and unless host.flag is set while a column is
                // selected, DlSearc01 is switched on. Otherwise DlSearc02 is flagged and _S011
                // shows searchColumn.
                if ((searchColumn == null) && ((host.flag == false) || (viewColumn == -1))) {
                    ComponentNode dashboardPanel = con.findByKey("DlSearc01");

                    dashboardPanel.setBooleanValue(true);
                    dashboardPanel.updateEnabled(true);
                } else {
                    // With host.flag set, the selected column replaces any earlier searchColumn.
                    if (host.flag) {
                        NamedKey refColumn = new NamedKey(StringUtils.toStringOrEmpty((Object) table.getColumnName(viewColumn)), String.valueOf(table.convertColumnIndexToModel(viewColumn)));
                        searchColumn = refColumn;
                    }

                    con.setChildFlag("DlSearc02", true);
                    dashboardPanel1.setValueObject(searchColumn);
                    dashboardPanel1.updateEnabled(true);
                }

                if (table == null) {
                    columnNames = null;
                } else {
                    int columnCount = table.getColumnCount();

                    columnNames = new Vector(columnCount);

                    for (int index = 0; index < columnCount; index++) {
                        // Each entry pairs the shown column name with its index as text, the same
                        // form that searchColumn uses.
                        columnNames.add(new NamedKey(StringUtils.toStringOrEmpty((Object) table.getColumnName(index)), String.valueOf(table.convertColumnIndexToModel(index))));
                    }
                }

                dashboardPanel1.setValueOrArray(columnNames);
                con.setAttributeByKey(AttributeKey.searchManager, this);

                // The search runs only when translateFormat returns 1; the dialog is destroyed in
                // both cases.
                if (con.handleEvent(host.node, null) == 1) {
                    host.runSearch(this, con, false);
                }

                con.destroy();
            }

            // The event is marked consumed even when there is no table.
            event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_F3) {
            findNext();

            event.consume();
        }
    }

    /**
     * KeyListener method.
     *
     * @param evt
     */
    @Override
    final public void keyReleased(final KeyEvent evt) {
    }

    /**
     * KeyListener method.
     *
     * @param evt
     */
    @Override
    final public void keyTyped(final KeyEvent evt) {
    }

    /**
     * Search in a table for an expression and return the occurrences.
     * Dates are compared in the text shown by their cell renderer.
     *
     * @param searchText Search expression.
     * @param startRow Row from which search is started.
     * @param startColumn Column of the start row from which search is started.
     * @param searchColumn Index of the column to be searched. If -1, all columns will be searched.
     * @param searchSingle Stop after the first occurrence.
     * @param ignoreCase Compare case-insensitively.
     * @param isSelect The first matching cell will be selected and scrolled into view.
     *
     * @return A Vector with one element per occurrence, each a Vector of row, column and cell text,
     *         or null if the search expression is null.
     */
    public final Vector search(final String searchText, final int startRow, final int startColumn, final int searchColumn, final boolean searchSingle, final boolean ignoreCase, final boolean isSelect) {
        int currentColumn;
        int rowCount;
        int columnCount;
        TableModel adapter;
        int foundIndex;
        String compareText;
        boolean targetReached;
        String text;
        Object value;
        Vector pos;
        Component currentDetail;
        boolean isColumnMatched;
        Vector match = null;

        if (searchText != null) {
            match = new Vector();
            // With ignoreCase, both the search text and each cell text are lowercased before
            // indexOf.
            text = StringUtils.toStringOrEmpty(ignoreCase == false ? (Object) searchText : (Object) searchText.toLowerCase());

            // An empty search text returns an empty Vector, not null.
            if (text.length() > 0) {
                adapter = table.getModel();
                columnCount = table.getColumnCount();
                rowCount = table.getRowCount();
                // startColumn applies only to the first row, and every later row starts at column
                // 0. A start column past the last column skips the rest of that first row.
                currentColumn = startColumn;

                for (int row = Math.max(0, startRow); row < rowCount; row++) {
                    for (int column = currentColumn; column < columnCount; column++) {
                        isColumnMatched = searchColumn == -1 || table.convertColumnIndexToModel(column) == searchColumn;

                        if (isColumnMatched) {
                            value = table.getValueAt(row, column);

                            // Dates are matched against the text of the renderer's label, so the
                            // search sees the format shown in the cell rather than the Date's own
                            // text.
                            if ((value instanceof Date) && (table.getCellRenderer(row, column) != null)) {
                                currentDetail = table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, false, false, row, column);
                                compareText = StringUtils.toStringOrEmpty(currentDetail instanceof JLabel ? ((JLabel) currentDetail).getText() : value);
                            } else {
                                compareText = StringUtils.toStringOrEmpty(value);
                            }

                            targetReached = false;

                            if ((compareText != null) && (compareText.length() >= 1)) {
                                if (text.length() > 0) {
                                    String compareIn = (ignoreCase == false ? compareText : compareText.toLowerCase());
                                    foundIndex = compareIn.indexOf(text);
                                    targetReached = foundIndex >= 0;

                                    while (targetReached != false) {
                                        if (wholeWord != false) {
                                            // A whole word needs a character that is neither a
                                            // letter nor a digit, or the cell edge, on both sides.
                                            // For example, "cat" matches in "a cat." but not in
                                            // "cats".
                                            boolean letterBefore = foundIndex > 0 ? Character.isLetterOrDigit(compareText.charAt(foundIndex - 1)) : false;
                                            boolean letterAfter = foundIndex + text.length() >= compareText.length() ? false
                                                    : Character.isLetterOrDigit(compareText.charAt(foundIndex + text.length()));

                                            if (letterBefore || letterAfter) {
                                                foundIndex = compareIn.indexOf(text, foundIndex + 1);
                                                targetReached = foundIndex >= 0;
                                                continue;
                                            }
                                        }

                                        break;
                                    }
                                }
                            }

                            if (targetReached != false) {
                                pos = new Vector();

                                pos.addElement(new Integer(row));
                                pos.addElement(new Integer(column));
                                pos.addElement(compareText);
                                match.addElement(pos);

                                // Only the first occurrence is selected and scrolled to, even when
                                // all occurrences are collected.
                                if (match.size() == 1) // do show first occurrence
                                {
                                    if (isSelect != false) {
                                        table.getSelectionModel().setSelectionInterval(row, row);
                                        table.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                                        table.scrollRectToVisible(table.getCellRect(row, column, false));
                                    }
                                }

                                if (searchSingle != false) {
                                    break;
                                }
                            }
                        }
                    }

                    // With searchSingle, the outer loop stops as soon as the inner loop has found
                    // a match.
                    if ((searchSingle != false) && (match.size() > 0)) {
                        break;
                    }

                    currentColumn = 0;
                }
            }
        }

        return match;
    }

}
