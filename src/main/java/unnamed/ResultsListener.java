package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * Listens for changes of the selected menu node in the dialog displaying the
 * process results and fills the input or output table with the data retrieved
 * for the selected node.
 * <p>
 * This class also updates the resource button text if one of the external
 * actions or the table contents change.
 *
 */
public final class ResultsListener extends TreeSelectionHandler implements ActionListener, TableModelListener {

  /**
   * The connection used for service requests.
   */
  private Session2 session;

  /**
   * The process results dialog.
   */
  private ComponentNode view;

  /**
   * Creates a listener instance to retrieve and display the data of the
   * selected node.
   *
   * @param view The component tree implementing the process dialog.
   * @param session The connection for service requests to retrieve the data.
   */
  public ResultsListener(ComponentNode view, Session2 session) {
    // The superclass gets the same view and session; the fields below keep this class's own
    // references, which clear() releases.
    super(view, session);
    this.session = session;
    // The view must be assigned before the button initialisation below, because refreshButtons
    // does nothing while the view is null.
    this.view = view;
    // initialise the button state
    refreshButtons(view.findByKey("_PR002") == null, false);
  }

  /**
   * Handles external action requests by updating the state of the
   * corresponding buttons.
   *
   * @param event {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // A null event or null action command leaves the buttons unchanged. Any other command than
    // DlExter02 refreshes the DlExter03 set.
    String command = event == null ? null : event.getActionCommand();
    if (command != null) {
      // update buttons for external action
      refreshButtons("DlExter02".equals(command), true);
    }
  }

  /**
   * Removes references to heap data.
   */
  @Override
  public final void release() {
    // After clearing, every handler returns early, since each one checks the view before use.
    session = null;
    view = null;
  }

  /**
   * Handles table changes by updating the buttons for the changed table.
   *
   * @param event {@inheritDoc}
   */
  @Override
  public final void tableChanged(TableModelEvent event) {
    ComponentNode source;
    // Only events from a table found under the view are handled. Any source key other than
    // DlOutpu00 refreshes the input-side set (DlExter03).
    if (event != null && view != null && (source = view.findByValue(event.getSource())) != null) {
      // update buttons for input or output
      refreshButtons("DlOutpu00".equals(source.getKey()), true);
    }
  }

  /**
   * Handles changes of the selected node by retrieving the data assigned to it
   * and updating the output or input table.
   *
   * @param event {@inheritDoc}
   */
  @Override
  public final void valueChanged(TreeSelectionEvent event) {
    super.valueChanged(event);
    // retrieve the action node from the process menu
    TreePath path = view != null && event != null ? event.getPath() : null;
    // Nodes at path depth three or less are ignored; only deeper MenuTreeNode selections load
    // data.
    Object selected = path != null && path.getPathCount() > 3 ? path.getLastPathComponent() : null;
    if (selected instanceof MenuTreeNode) {
      MenuTreeNode action = (MenuTreeNode) selected;
      // retrieve data container
      ComponentNode node = view.findByKey("DlOutpu00");
      // The presence of DlOutpu00 picks the output table over DlInput06, and the same flag is sent
      // to the service as the third request value.
      boolean output = node != null;
      if (!output) {
        // retrieve input container
        node = view.findByKey("DlInput06");
      }
      ChildList results;
      try {
        // retrieve data for selected action
        results = session.getValues(64, new String[]{session.getVersion(), String.valueOf(action.id), String.valueOf(output)});
      } catch (ServiceException ex) {
        // show error message and cancel retrieval
        XmlDialogs.showError(view, "DtError09", StringUtils.joinWithBr(ex.messages));
        // On a service error the table is still filled, but with an empty list, so rows of the
        // previous selection do not remain.
        results = null;
      }
      // initialise a list structure for the data container's contents
      List<List<Object>> vector = new Vector<>();
      // Each row has four columns: the child, its quantity as Double, and two flags starting
      // false. refreshButtons reads column index 2 as the check column. Every child must be a
      // ProcessRelation, or the cast fails.
      for (int index = 0, size = results == null ? 0 : results.childCount(); index < size; ++index) {
        // create an entry with the child, its quantity and two unchecked flags
        List<Object> entry = new Vector<>();
        entry.add(results.children[index]);
        entry.add(new Double(((ProcessParam) results.children[index]).quantity));
        entry.add(Boolean.FALSE);
        entry.add(Boolean.FALSE);
        vector.add(entry);
      }
      // set the table's data
      node.setValueOrArray(vector);
      // refresh the node
      node.isEditable();
    }
  }

  /**
   * Updates the resource button text, depending on the value of the external
   * component and the check values in the table.
   *
   * @param onExternal <code>true</code> to use the <code>DlExter02</code>
   * components, otherwise <code>false</code> for the <code>DlExter03</code>
   * components.
   * @param setConfirmed <code>true</code> if the tables are to be cleared
   * before evaluating them.
   */
  private void refreshButtons(boolean onExternal, boolean setConfirmed) {
    // get the assignment tables and buttons
    ComponentNode externalTable = view == null ? null : view.findByKey(onExternal ? "DlExter02" : "DlExter03");
    ComponentNode externalButton = view == null ? null : view.findByKey(onExternal ? "_PR010" : "_PR011");
    ComponentNode internalTable = view == null ? null : view.findByKey(onExternal ? "DlOutpu00" : "DlInput06");
    if (externalTable != null && externalButton != null && internalTable != null) {
      // With setConfirmed, both tables are cleared before their values are read.
      if (setConfirmed) {
        externalTable.isValid();
        internalTable.isValid();
      }
      // evaluate the external value first, then the check column of the entries
      boolean externalIsDetached = StringUtils.isBlank(externalTable.getValue());
      // A blank external value skips the row scan: entries stays null and size 0.
      List entries = !externalIsDetached && internalTable.getVecData() instanceof List ? (List) internalTable.getVecData() : null;
      int size = entries == null ? 0 : entries.size();
      // The |= inside the condition both records a blank check value and ends the loop at that
      // row, so the body stays empty. Example: check values "x", "", "x" stop at index 1 with the
      // flag true. An empty table leaves the flag false.
      for (int index = 0; index < size && !(externalIsDetached |= StringUtils.isBlank(((List) entries.get(index)).get(2))); index++) {
        // stops at the first matching entry
      }
      // update external button for new selection
      externalButton.setStringValue(externalIsDetached ? " " : "DlResou02");
      // The button reads " " when the external value or any check value is blank. It reads
      // DlResou02 only when all of them are set.
      externalButton.isEditable();
    }
  }
}
