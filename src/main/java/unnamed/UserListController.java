/*
 * Drives a dialog listing users with an optional validity date: action commands add, edit or
 * remove rows of the list component, and selection changes enable or disable the edit and remove
 * buttons. Each row is a two-element List of the ColumnSpec and its Date or null, built by
 * toRowList and held in the list's vector data. release drops the dialog references, so later
 * actions do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class UserListController implements ListSelector, ActionListener, ListSelectionListener,
											ActionHandler2 {

	
	private ComponentNode dialog;
	
	private ComponentNode listView;
	
	
	public UserListController(ComponentNode dialog) {
		this.dialog = dialog;
		// The constructor dereferences dialog, so it must be non-null here even though later
		// methods check for null.
		listView = dialog.findByKey("_R103");
	}
	
	
	public static List toRowList(ColumnSpec item) {
		List row = null;
		if (item != null) {
			(row = new Vector()).add(item);
			// size holds the validity date in milliseconds; 0 means none and gives a null date
			// cell.
			row.add(item.size == 0L ? null : new Date(item.size));
		}
		return row;
	}
	
	
	public final void actionPerformed(ActionEvent event) {
		String actionCmd = null;
		if (dialog != null && event != null) {
			actionCmd = event.getActionCommand();
		}
		if (actionCmd != null) {
			if ("_R015".equals(actionCmd)) {
				final ComponentNode editDialog;
				// Only result 1 from a changed dialog adds a row; the dialog is destroyed whatever
				// the result.
				if ((editDialog = createEditDialog(null)).handleEvent(dialog, this) == 1
				&& editDialog.isChanged()) {
					attach(editDialog);
				}
				editDialog.destroy();
			} else if ("_R017".equals(actionCmd)) {
				List visRow;
				if ((visRow = getSelectedEntry()) != null) {
					final List vec;
					// The index is taken before removal so the selection can move to the previous
					// row: removing index 1 of a, b, c selects a, and removing index 0 selects the
					// row that moved up to index 0.
					int selected = (vec = (List) listView.getVecData()).indexOf(visRow);
					vec.remove(visRow);
					selected = Math.max(0, selected - 1);
					final boolean isEmpty = vec.isEmpty();
					listView.setValueObject(isEmpty ? null : vec.get(selected));
					listView.isEditable();
					setButtonsEnabled(!isEmpty);
				}
			} else if ("_R016".equals(actionCmd)) {
				List visRow;
				if ((visRow = getSelectedEntry()) != null) {
					final ColumnSpec item = (ColumnSpec) visRow.get(0);
					final ComponentNode editDialog = createEditDialog(item.name);
					editDialog.setButtonsText("util/xml/resources/butOkCancel.xml");
					final ComponentNode thruField = editDialog.findByKey("DlValid04");
					// The date field is prefilled in German date format, empty when no date is
					// set, and read back with StringUtils.toMillis after OK.
					thruField.setStringValue(item.size == 0L ? "" : StringUtils.formatGermanDate(item.size));
					if (editDialog.handleEvent(dialog, null) == 1) {
						item.size = StringUtils.toMillis(thruField.getValue(), true);
						item.name = StringUtils.toStringOrEmpty((editDialog.getChildValue("DlUntil01")));
						final List vec;
						(vec = (List) listView.getVecData()).set(vec.indexOf(visRow), toRowList(item));
						listView.isEditable();
					}
					editDialog.destroy();
				}
			}
		}
	}
	
	
	public final void release() {
		dialog = null;
		listView = null;
	}
	
	
	public final void valueChanged(ListSelectionEvent event) {
		setButtonsEnabled(getSelectedEntry() != null);
	}
	
					
	public final void attach(ComponentNode items) {
		if (items != null && listView != null) {
			final ColumnSpec
				newItem = new ColumnSpec(-1, -1, null, false,
						StringUtils.toMillis(items.getChildValue("DlValid04"), true), 0d, 0,
						"", StringUtils.toStringOrEmpty(items.getChildValue("DlUntil01")));
			boolean isWhitelist = true;
			List vec = (List) (listView).getVecData();
			for (int j = 0, leng = vec == null ? 0 : vec.size(); j < leng; j++) {
				// A name that matches the first cell of any existing row per isSameOrEmpty shows a
				// warning and adds nothing.
				if (StringUtils.isSameOrEmpty(newItem.name, StringUtils.toStringOrEmpty(((List) vec.get(j)).get(0)))) {
					isWhitelist = false;
					XmlDialogs.showWarning(dialog, "DtInfo00", Resources.getString("DlParti11"));
					break;
				}
			}
			if (isWhitelist) {
				final List row = toRowList(newItem);
				if (vec == null) {
					// A list without data gets a new Vector installed before the row is added.
					vec = new Vector();
					(listView).setValueOrArray(vec);
				}
				vec.add(row);
				listView.isEditable();
			}
		}
	}
	
	
	public final void detach(ComponentNode p1) {
		// ignored
	}
	
	
	public final void beginEdit() {
		// ignored
	}
	
	
	public final boolean isModified() {
		return false;
	}
	
	
	private void setButtonsEnabled(boolean enabled) {
		if (dialog != null) {
			ComponentNode switchButt;
			if ((switchButt = dialog.findByKey("_R016")) != null) {
				switchButt.updateEnabled(enabled);
				// Disabling also sets fullDisabled to the button's own key; enabling clears it.
				switchButt.setAttribute(PropertyKey.fullDisabled, enabled ? null : switchButt.getKey());
			}
			if ((switchButt = dialog.findByKey("_R017")) != null) {
				switchButt.updateEnabled(enabled);
				switchButt.setAttribute(PropertyKey.fullDisabled, enabled ? null : switchButt.getKey());
			}
		}
	}
	
	
	private List getSelectedEntry() {
		List value = null;
		if (listView != null) {
			listView.isValid();
			Object objCont;
			
			List vec;
			objCont = listView.getValue();
			Object selObj;
			
			// The list value is a List of selected rows; only the first is returned, and anything
			// that is not a List gives null.
			vec = objCont == null || !(objCont instanceof List) ? null : (List) objCont;
			selObj = vec == null || vec.isEmpty() ? null : vec.get(0);
			value = selObj == null || !(selObj instanceof List) ? null : (List) selObj;
		}
		return value;
	}

	
	private static ComponentNode createEditDialog(String preselectedUser) {
		final ComponentNode editNode;
		(editNode = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml"))
			.setKey("KrInven00");
		// The loaded dialog is trimmed: three children are removed, one child relabelled, and the
		// name field made a plain string of up to 100 characters with no verifier or listener.
		editNode.removeChild("DlCon08");
		editNode.removeChild("DlRefer00");
		editNode.removeChild("_AU010");
		editNode.setChildAttribute("_AU008", PropertyKey.displayName, "DlName00");
		final ComponentNode nameField;
		if ((nameField = editNode.findByKey("DlUntil01")) != null) {
			nameField.setAttribute(PropertyKey.maskClass, "String");
			nameField.setAttribute(PropertyKey.maskLength, "100");
			nameField.setAttribute(PropertyKey.inputVerifierClass, null);
			nameField.setAttribute(PropertyKey.listenerClass, null);
			nameField.setStringValue(preselectedUser);
		}
		return editNode;
	}

}
