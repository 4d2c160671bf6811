package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Handler for table search dialogs and their result rows
 * 
 */
public final class SearchResultHandler implements ListSelector, InputHandler { 

  /**
   * Flag, always false
   */
  public final boolean flag;

  /**
   * Dialog
   */
  public final ComponentNode node;
  
  /**
   * Command, always null
   */
  public final String text;
  
  /**
   * Listener, always null
   */
  public final java.util.EventListener listener;
  
  /**
   * Constructor
   * @param item ComponentNode
   * @param layer boolean
   * @param command String
   * @param listener Listener
   */
  public SearchResultHandler(final ComponentNode item, final boolean layer, final String command,
      final java.util.EventListener listener) {
    // Initialize
    this.text = null;
    this.flag = false;
    node = item;
    this.listener = null;
  }

  /**
   * Selects the rows and columns listed in the result table
   * @param key ComponentNode
   */
  public final void attach(final ComponentNode key) {
    ComponentNode component;
    // A null key or a missing "search" child yields null, and then nothing is selected.
    Object output = (component = key == null ? null : key.findByKey("search")) == null ? null : component.getValue();
    // Determine reference
    if (output instanceof List && key.getAttributeByKey(AttributeKey.tableToSearch) instanceof JTable){
      // If object is table.
      JTable table = (JTable)key.getAttributeByKey(AttributeKey.tableToSearch);
      // Data is valid
      List vector = (List)output;
      // Iterate array
      for (int i = 0; i < vector.size(); i++) {
        // Is row
        if (vector.get(i) instanceof List) {
          // Row array
          List row = (List)vector.get(i);
          // setting index values.
          int row2 = row.isEmpty() ? -1 : StringUtils.toInt(row.get(0));
          // Valid
          if (row2 > -1 && row2 < table.getRowCount()) {
            // setSelectionInterval replaces the selection, so only the last in-range entry stays
            // selected. For example, rows [[3,1],[7,2]] leave row 7 and column 2 selected.
            table.getSelectionModel().setSelectionInterval(row2, row2);
          }
          // setting column number.
          int digit = row.size() > 1 ? StringUtils.toInt(row.get(1)) : -1;
          // Valid
          if (digit > -1 && digit < table.getColumnCount()) {
            // Entry index 0 is the row and index 1 the column. A missing or out-of-range index
            // becomes -1 or fails the bounds check and is skipped.
            table.getColumnModel().getSelectionModel().setSelectionInterval(digit, digit);
          }
        }
      }
    }
  }
  
  /**
   * @return boolean
   */
  public final boolean isModified() {
    return false;
  }
  
  public final void reset() {
  }
  
  /**
   * {@inheritDoc}
   */
  public final void detach(final ComponentNode dialogPane) {
  }
  
  /**
   * Shows dialog
   */
  public final void showNotFound() {
    // Warning from translations
    XmlDialogs.showWarning(node, "DtResul00", ComponentNode.translate("DlFound00"));
  }
  
  /**
   * Shows dialog
   * @return boolean
   */
  public final boolean confirmRetry() {
    if (XmlDialogs.askYesNoCancel(node, "DtResul00", 
        ComponentNode.translate("DlResul03"), false) == 2) {
      // Only the answer value 2 counts as confirmation; every other result returns false.
      return true;
    }
    return false;
  }
  
  public final void beginEdit() {
  }
  
  /**
   * {@inheritDoc}
   */
  public final boolean dispatch(final int oper, final ComponentNode dialog) {
    boolean result = true;
    // Only operation 1 on a dialog holding a TableSearch is handled; everything else returns true.
    if (oper == 1 &&
        dialog != null && dialog.getAttributeByKey(AttributeKey.searchManager) instanceof TableSearch) {
      // Initialize.
      result = false;
      // Selection button
      ComponentNode onOff = null;
      // Valid
      if ((onOff = dialog.findByKey("DlSearc05")) != null) {
        onOff.isValid();
        // A checked DlSearc05 makes result false and the search runs. An unchecked one returns
        // true without searching. A missing DlSearc05 also runs the search.
        result = !StringUtils.toBoolean(onOff.getValue());
      }
      if (!result) {
        // The tree is validated before child values are read. next is true unless DlSearc04 exists
        // and is checked.
        dialog.validateTree();
        // Selection button
        ComponentNode DlSearc04 = dialog.findByKey("DlSearc04");
        // execute search.
        runSearch((TableSearch)dialog.getAttributeByKey(AttributeKey.searchManager),
            dialog, DlSearc04 == null || !StringUtils.toBoolean(DlSearc04.getValue()));
      }
    }
    return result;
  }
  
  /**
   * Performs search operation.
   * @param search TableSearch
   * @param dialog ComponentNode
   * @param next Continue
   */
  public void runSearch(final TableSearch search, final ComponentNode dialog, final boolean next) {
    // With a null search or dialog the text is empty, so the rest of the method runs only with
    // both non-null.
    String searchText = search != null && dialog != null
      ? StringUtils.toStringOrEmpty(dialog.getChildValue("DlSearc00")) : "";
    // Valid search text?
    if (searchText.length() > 0) {
      // Initialize containing column
      NamedKey column = StringUtils.toBoolean(dialog.getChildValue("DlSearc02"))
        ? (NamedKey)dialog.getChildValue("_S011") : null;
      // If DlSearc02 is unchecked the column is cleared to null, which gives columnIndex -1 below.
      search.searchColumn = column;
      // Search backwards?
      boolean backwards = StringUtils.toBoolean(dialog.getChildValue("DlSearc04"));
      // Determine case requirement
      boolean caseSensitive = StringUtils.toBoolean(dialog.getChildValue("DlCaseS00"));
      // Determine wild card spec
      boolean wholeWord = StringUtils.toBoolean(dialog.getChildValue("DlSearc03")); 
      List resultRows;
      // Only found next entry
      if (next) {
        search.searchText = searchText;
        search.caseSensitive = caseSensitive;
        search.wholeWord = wholeWord;
        // findNext uses the fields assigned just above, so they must be set before the call.
        resultRows = search.findNext();
      } else {
        // Search in Table.
        search.searchText = searchText;
        search.caseSensitive = caseSensitive;
        search.wholeWord = wholeWord;
        int columnIndex = -1;
        if (search.searchColumn != null) {
          columnIndex = StringUtils.toInt((Object) search.searchColumn.getKey());
        }
        // This call receives the negations of caseSensitive and backwards.
        Vector matches = search.search(search.searchText, 0, 0, columnIndex, next,
            !search.caseSensitive, !backwards);
        // Nothing found
        if (matches.size() < 1) {
          if (next) {
            if (search.host.confirmRetry()) {
              search.table.clearSelection();
            }
          } else {
            search.host.showNotFound();
          }
        }
        resultRows = matches;
      }
      // originating table
      JTable table = search.table; 
      // Update viewport
      if (table != null) {
        Rectangle posi = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
        // getLocationOnScreen throws IllegalComponentStateException if the table is not showing.
        Point point = table.getLocationOnScreen();
        dialog.isInside(posi.x + point.x, posi.y + point.y, posi.width, posi.height);
      }
      // Initialize first entry result
      List resultRow = backwards && !resultRows.isEmpty() ? (List)resultRows.get(0) : null;
      // Any result
      if (resultRow == null || StringUtils.toInt(resultRow.get(1)) == -1
          || StringUtils.toInt(resultRow.get(0)) == -1) {
        // The result dialog opens only when searching backwards with at least one result whose
        // first row has both a row and a column other than -1.
        return;
      }
      // Load the result list dialog
      ComponentNode searchNode = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
      // attach() reads this attribute later to select the chosen rows in the table.
      searchNode.setAttributeByKey(AttributeKey.tableToSearch, search.table);
      searchNode.setAttribute(PropertyKey.defaultButton, "M2Posit00");
      searchNode.setKey("DtResul00");
      // Apply results
      ComponentNode searchTable = searchNode.findByKey("search");
      // Valid
      if (searchTable != null) {
        // The three column keys and the three widths follow the same order: row, column, text.
        searchTable.setAttribute(PropertyKey.vecColumnNames, "M2Row00/M2Colum00/DlCycle01");
        searchTable.setAttribute(PropertyKey.columnWidths, "30/30/340");
        searchTable.setValueOrArray(resultRows);
      }
      // Result count label
      ComponentNode searchLabel = searchNode.findByKey("_TS002");
      // Valid
      if (searchLabel != null) {
        // Exactly one result uses the singular text; otherwise the count is formatted in, for
        // example "5" for five rows.
        searchLabel.setStringValue(resultRows.size() == 1 ? ComponentNode.translate("DlResul01")
          : ComponentNode.translateFormat("DlResul02", String.valueOf(resultRows.size())));
        searchLabel.isEditable();
      }
      // Set result to correct handler
      searchNode.setButtonsText("util/xml/resources/butSearchList.xml");
      // This handler is passed in, so its attach and dispatch methods serve the result dialog.
      searchNode.handleEvent(dialog, this);
    }
  }
}
