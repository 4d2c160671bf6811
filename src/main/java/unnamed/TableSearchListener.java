/*
 * Fills a dialog field from a table search. The field that fires the action names its target field
 * through an attribute. A search dialog then lists the items of set 22 as rows of title,
 * description and format, with the row matching the target's current text preselected. When the
 * dialog is confirmed, the chosen title is written into the target field. Service errors are shown
 * in an error box, and release drops both references.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

/** Opens a separate search dialog of the given target text field. */
public final class TableSearchListener implements ActionListener, ActionHandler2 {
  private Session2 service;
  private ComponentNode dialog;

  /**
   * Creates a new instance of this class with all necessary parameters.
   * 
   * @param parent Parent window
   * @param session Communication wrapper
   */
  public TableSearchListener(ComponentNode parent, Session2 session) {
    this.service = session;
    this.dialog = parent;
  } // constructor

  public final void actionPerformed(ActionEvent actionEvent) {
    // The source component is found in the dialog first, then its target attribute is used as a
    // key to find the field to fill.
    ComponentNode field = this.dialog != null && actionEvent != null ? this.dialog.findByValue(actionEvent.getSource()) : null;
    if (field != null) {
      field = this.dialog.findByKey(field.getAttribute(PropertyKey.target));
    }
    if (field != null) {
      field.isValid();
      // A missing value becomes an empty string, so the comparison below needs no null check.
      String selection = StringUtils.toStringOrEmpty(field.getValue());
      ComponentNode result = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
      ComponentNode oSearch = result.findByKey("search");
      try {
        ChildList items = this.service.getItem(22, false);
        List objData = new Vector();
        int count = items == null ? 0 : items.childCount();
        for (int i = 0; i < count; i++) {
          TableDefinition object = (TableDefinition)items.children[i];
          List objRow = new Vector();
          objRow.add(object.title);
          objRow.add(object.description);
          objRow.add(object.format);
          // Each matching title overwrites the preselection, so with duplicate titles the last one
          // stays selected.
          if (selection.equals(object.title)) {
            oSearch.setValueObject(objRow);
          }
          objData.add(objRow);
        }
        oSearch.setValueOrArray(objData);
        oSearch.setAttribute(PropertyKey.vecColumnNames, "DlType07/DlVName00/DlNName00");
        oSearch.setAttribute(PropertyKey.columnClass, "String/String/String");
        // Only result code 1 keeps the selection. It is expected as a list of rows, and the first
        // column of the first row is the title.
        Object value = result.handleEvent(this.dialog, null) == 1 ? oSearch.getValue() : null;
        value = value instanceof List ? (List)value : null;
        if (value != null && ((List)value).size() > 0) {
          field.setValueObject(((List)((List)value).get(0)).get(0));
          field.isEditable();
        }
      } catch (ServiceException binex) {
        XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(binex.messages));
      }
      // The search dialog is destroyed on both the normal path and the error path.
      result.destroy();
    }
  } // actionPerformed(ActionEvent)

  public final void release() {
    this.service = null;
    this.dialog = null;
  } // release

}
