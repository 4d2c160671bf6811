package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Checks the selection of the inspection entries and updates the actions of
 * the inspection frame accordingly.
 *
 */
public final class ResultSelectionListener implements ActionListener, KeyListener, ListSelectionListener, ActionHandler2 {

  /**
   * The form holding the inspection frame.
   */
  private ComponentNode form;

  /**
   * A null form makes every handler do nothing.
   */
  public ResultSelectionListener(ComponentNode form) {
    this.form = form;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // The command is forwarded only when the form holds an InspectionFrame. The form is then
    // marked changed whatever the command was.
    if (form != null && event != null && form.getAttributeByKey(ParamKey.inspectionFrame) instanceof InspectionFrame) {
      // execute the action command
      ((InspectionFrame) form.getAttributeByKey(ParamKey.inspectionFrame)).handleUnknownCommand(event.getActionCommand());
      form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
    }
  }

  @Override
  public final void release() {
    form = null;
  }

  @Override
  public final void keyPressed(KeyEvent event) {
  }

  @Override
  public final void keyReleased(KeyEvent event) {
    InspectionFrame inspector;
    // Only a released Delete key acts; pressed and typed keys are ignored.
    if (form != null && event != null && event.getKeyCode() == KeyEvent.VK_DELETE && form.getAttributeByKey(ParamKey.inspectionFrame) instanceof InspectionFrame
        && (inspector = (InspectionFrame) form.getAttributeByKey(ParamKey.inspectionFrame)).table != null) {
      // get the selected rows
      inspector.table.validateTree();
      Object result = inspector.table.getValue();
      // This starts true, so a single row or an empty selection always reaches deleteSelected.
      // With several rows, each row holding a NamedNode at index 3 must have status below 30;
      // other rows do not count. Example: statuses 10, 20, 40 block the delete.
      boolean clearReq = true;
      List rows = result instanceof List ? ((List) result) : null;
      Object row = rows != null && !rows.isEmpty() ? rows.get(0) : null;
      // with several rows selected, delete only if each row's status is below 30
      int size = rows == null ? 0 : rows.size();
      if (size > 1 && row instanceof List) {
        for (int index = 0; index < size; index++) {
          List entry;
          if (rows.get(index) instanceof List && (entry = (List) rows.get(index)).size() > 3 && entry.get(3) instanceof NamedNode) {
            clearReq &= ((NamedNode) entry.get(3)).status < 30;
          }
        }
      }
      if (clearReq) {
        // delete the selected table values
        inspector.deleteSelected();
      }
    }
  }

  @Override
  public final void keyTyped(KeyEvent event) {
  }

  @Override
  public final void valueChanged(ListSelectionEvent event) {
    InspectionFrame inspector;
    // Intermediate events are skipped while the selection is still adjusting.
    if (form != null && event != null && !event.getValueIsAdjusting() && form.getAttributeByKey(ParamKey.inspectionFrame) instanceof InspectionFrame
        && (inspector = (InspectionFrame) form.getAttributeByKey(ParamKey.inspectionFrame)).dialog != null && inspector.table != null) {
      // get the selected rows
      inspector.table.validateTree();
      Object result = inspector.table.getValue();
      boolean clearReq = false;
      boolean detailsReq = false;
      boolean measureReq = false;
      // -1 means no single usable entry; the button update then gets false, true and !measurable.
      int status = -1;
      List rows = result instanceof List ? ((List) result) : null;
      Object row = rows != null && !rows.isEmpty() ? rows.get(0) : null;
      if (row instanceof List) {
        int size = rows.size();
        if (size > 1) {
          // several rows: enable only if each row's status is below 30
          clearReq = true;
          for (int index = 0; index < size; index++) {
            List entry;
            if (rows.get(index) instanceof List && (entry = (List) rows.get(index)).size() > 3 && entry.get(3) instanceof NamedNode) {
              clearReq &= ((NamedNode) entry.get(3)).status < 30;
            }
          }
          // clear the data frame's state for displaying several objects
          inspector.showDetails(new NamedNode(0, 0, (byte) 0, 0, null));
        } else {
          // This is the same element as row, which is already known to be a List.
          List entry = (List) rows.get(0);
          if (entry.size() > 3 && entry.get(3) instanceof NamedNode) {
            // set states based on the selected entry's status
            NamedNode object = (NamedNode) entry.get(3);
            clearReq = (status = object.status) < 30;
            measureReq = inspector.inspection.maxSize >= 20;
            // Details need at least one count and a status of 30 or above, excluding 70, 80 and
            // 99.
            detailsReq = object.getSlotCount() > 0 && status >= 30 && status != 70 && status != 80 && status != 99;
            // The comparison is by identity, so the same entry is not shown twice.
            if (object != inspector.dialog.getAttributeByKey(ParamKey.object)) {
              // change visible values to the selected entry
              inspector.showDetails(object);
            }
          }
        }
      }
      // enable the display of additional data
      inspector.dialog.setChildActive("DbInspe02", inspector.measurable && inspector.inspection.maxSize < 30 && clearReq);
      inspector.dialog.setChildActive("DlResul00", inspector.measurable && inspector.inspection.maxSize < 30 && measureReq);
      inspector.dialog.setChildActive("DbInspe04", detailsReq);
      // update the action buttons according to the selection
      inspector.updateMeasureButton(status > 30, status < 30 || status == 70 || status == 80 || status == 99, status > 70 || !inspector.measurable);
    }
  }
}
