package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class UserListHandler implements ListSelector, ActionListener, ListSelectionListener, ActionHandler2
{
	private Session2 context;		//client-data
	private ComponentNode root,		//UI-root
			listNode;	//list component

	//converts a user-entry into a list-entry with date-column
	public static List toListEntry(ColumnSpec column)
	{
		List entry = null;
		if (column != null)
		{
			entry = new Vector();
			entry.add(column);

			//add date (null if not set)
			entry.add((column.size == 0 ? null : new Date(column.size)));
		}
		return entry;
	}

	//creates a new instance
	public UserListHandler(ComponentNode root, Session2 context)
	{
		super();
		this.context = context;
		this.root = root;
		this.listNode = (this.root == null ? null : this.root.findByKey("_R101"));
	}

	//action-handler for contextual events
	public final void actionPerformed(ActionEvent event)
	{
		//check conditions...
		String key = (this.root != null && event != null ? event.getActionCommand() : null);
		if (key == null)
			return;

		//handle add
		else if ("DbAdd00".equals(key))
		{
			//create a popup-dialog to enter access to the new object
			ComponentNode tx = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml");
			tx.removeChild("DlRefer00");
			tx.removeChild("_AU008");
			tx.removeChild("_AU009");

			//fill the characteristics-list inside list-control
			try
			{
				tx.findByKey("DlCon08").setValues(context.getItem(22, true).getChildren());
			}
			catch (ServiceException ex)
			{
				XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
			}

			//if ok-button was pressed: add the entry to the list
			if (tx.handleEvent(root, this) == 1 && tx.isChanged())
				attach(tx);

			tx.destroy();
		}

		//handle delete
		else if ("DbDelet01".equals(key))
		{
			List entry = selectedEntry();
			boolean inUse = false;
			if (entry != null)
			{
				ColumnSpec column = (ColumnSpec) entry.get(0);
				try
				{
					//check whether the user is still referenced
					inUse = (column.code > 0 && context.indexOf(22, column.code, 86) > 0);
				}
				catch (ServiceException ex)
				{
					XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
					inUse = false;
					//skip deleting the entry
					entry = null;
				}
			}

			//delete entry from list when unused or when the user accepts to delete it
			if (entry != null && (!inUse
				|| XmlDialogs.askYesNoCancel(root, "DtWarni00",
				Resources.getString("DlDelTa01"), false) == 2))
			{
				//update list-entries
				List list = (List) listNode.getVecData();
				int index = list.indexOf(entry);
				list.remove(entry);
				boolean isEmpty = list.isEmpty();

				//select the previous entry (after deleting!)
				listNode.setValueObject((isEmpty ? null : list.get(Math.max(0, index - 1))));
				listNode.isEditable();

				//enable or disable buttons
				setButtonStates(!isEmpty);
			}
		}

		//handle change
		else if ("M2Chang00".equals(key))
		{
			//obtain selected item from tableList
			List entry = selectedEntry();
			if (entry != null)
			{
				ColumnSpec column = (ColumnSpec) entry.get(0);

				//create a popup-dialog to enter access to the object
				ComponentNode tx = XmlDialogs.loadFromPath("kern/process/resources/diaAccessUser.xml");
				tx.removeChild("DlRefer00");
				tx.removeChild("_AU008");
				tx.removeChild("_AU009");

				//replace the button-template by ok and cancel
				tx.setButtonsText("util/xml/resources/butOkCancel.xml");

				ComponentNode list = tx.findByKey("DlCon08"),
						date = tx.findByKey("DlValid04");

				//fill the characteristics-list inside list-control
				try
				{
					ChildList vars = context.getItem(22, true);
					if (vars != null)
					{
						list.setValues(vars.getChildren());
						for (int n = 0; n < vars.childCount(); n++)
							if (vars.children[n].getKind() == column.rank)
							{
								list.setValueObject(vars.children[n]);
								break;
							}
					}

					//disable the list-component
					list.updateEnabled(false);
				}
				catch (ServiceException ex)
				{
					XmlDialogs.showError(root, "DtError09", StringUtils.joinWithBr(ex.messages));
				}
				//assign existing date to field (or leave text empty if 0)
				date.setStringValue(column.size == 0 ? "" : StringUtils.formatGermanDate(column.size));


				//if ok-button was pressed...
				if (tx.handleEvent(root, null) == 1)
				{
					//read date from the dialog-component
					column.size = StringUtils.toMillis(date.getValue(), true);

					//update the list-entry
					List list2 = (List) listNode.getVecData();
					list2.set(list2.indexOf(entry), toListEntry(column));
					listNode.isEditable();
				}
				tx.destroy();
			}
		}
	}

	//optional destroy
	public final void release()
	{
		context = null;
		root = null;
		listNode = null;
	}

	//value-changed listener
	public final void valueChanged(ListSelectionEvent event)
	{
		setButtonStates(selectedEntry() != null);
	}

	//adds the characteristic selected in the specified dialog as new user-entry
	public final void attach(ComponentNode control)
	{
		//retrieve the characteristics-list from the dialog
		ComponentNode list = (control == null ? null : control.findByKey("DlCon08"));
		Object data = (list == null ? null : list.getValue());
		List charList = (data instanceof List ? (List) data : null);
		//check requirements
		if (list == null || listNode == null || charList == null
			|| charList.isEmpty())
			return;
		//create a user-entry from the selected characteristic
		TableDefinition cyl = (TableDefinition) charList.get(0);
		ColumnSpec user = new ColumnSpec(-1, cyl.kind, cyl.title, false,
			StringUtils.toMillis(control.getChildValue("DlValid04"), true), 0, 0, "", "");
		//add the characteristic unless already present
		boolean success = true;
		List users = (List) listNode.getVecData();
		for (int n = (users == null ? 0 : users.size()); n-- > 0;)
			if (user.equals(((List) users.get(n)).get(0)))
			{
				XmlDialogs.showWarning(root, "DtInfo00", Resources.getString("DlUserA00"));
				success = false;
				break;
			}
		if (success)
		{
			List listEntry = toListEntry(user);
			if (users == null)
			{
				users = new Vector();
				listNode.setValueOrArray(users);
			}
			users.add(listEntry);
			listNode.isEditable();
		}
	}

	public final boolean isModified()
	{
		return false;
	}

	public final void detach(ComponentNode control)
	{
	}

	public final void beginEdit()
	{
	}

	//enables or disables buttons
	private void setButtonStates(boolean hasUsers)
	{
		if (root != null)
		{
			ComponentNode n = root.findByKey("M2Chang00");
			if (n != null)
			{
				n.updateEnabled(hasUsers);
				n.setAttribute(PropertyKey.fullDisabled, (hasUsers ? null : n.getKey()));
			}

			n = root.findByKey("DbDelet01");
			if (n != null)
			{
				n.updateEnabled(hasUsers);
				n.setAttribute(PropertyKey.fullDisabled, (hasUsers ? null : n.getKey()));
			}
		}
	}

	//returns the first selected entry from the list
	private List selectedEntry()
	{
		if (listNode != null)
		{
			listNode.isValid();
			Object data = listNode.getValue();
			List users = (data instanceof List ? (List) data : null),
					user = null;
			if (users != null && !users.isEmpty())
			{
				Object o = users.get(0);
				user = (o instanceof List ? (List) o : null);
			}
			return user;
		}
		return null;
	}
}
