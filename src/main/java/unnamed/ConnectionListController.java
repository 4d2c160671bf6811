package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ConnectionListController
	implements ActionListener, ListSelectionListener,
	ActionHandler2 {

	/**
	 * Saves connection list. If write operation fails by IOException, shows
	 * error message and writes it into log.
	 * 
	 * @param connectionList
	 *            object reference of model to vectored field to be saved
	 * @param tree
	 *            top level node of connection dialog tree
	 */
	public static void saveConnections(Object connectionList, ComponentNode tree) {
		ConnectionProfile item;
		int ordinal, capacity;
		FileOutputStream baseFile;
		Object entry;
		PrintWriter targetFile;
		String dir;
		boolean canWrite;
		File modeFile;
		File baseDir;
		boolean dirExists;
		String propName;

		if (connectionList instanceof List) {
			try {
				boolean isVirtual;
				
				canWrite = false;
				// Any non-empty "dontsaveconf" property enables writing below. If it is unset or
				// empty, nothing is written.
				isVirtual = !StringUtils.isBlank(System.getProperty("dontsaveconf"));
				dir = System.getProperty("configuration.location");
				
				// logon.conf is provided as resource
				if (dir == null && ConnectionListController.class.getResource(
						"/logon.conf") != null) {
					isVirtual = false;
				} else if (dir == null) {
					// "conf" is appended to the base directory without a separator, and
					// sysdata.conf goes inside it.
					propName = new StringBuffer().append(Settings.getBaseDir()
						).append("conf").toString();
					dir = new StringBuffer().append(propName).append(File.separator
						).append("sysdata.conf").toString();

					try {
						// file exists
						if ((modeFile = new File(dir)).exists()) {
							canWrite = modeFile.canWrite();
						} else {
							baseDir = new File(propName);
							dirExists = baseDir.exists();
							
							// if directory exists
							if (dirExists) {
								canWrite = baseDir.canWrite();
							} else {
								canWrite = new File(Settings.getBaseDir
									()).canWrite();
							}

							if (canWrite && !dirExists && !baseDir.mkdirs()) {
								Logger2.getInstance().logMessage("Failed to create the directory for "
									+ "file " + baseDir,
									3);
							}
						}
					} catch (SecurityException error) {
						Logger2.getInstance().logThrowable(error,
							3);
					}
				}

				if (canWrite) {
					try {
						// Opening and closing the target once proves it can be written. Any
						// IOException switches the output to logon.conf.
						new FileOutputStream(dir, StringUtils.fileExists(
							dir)).close();
					} catch (IOException error) {
						canWrite = false;
					}
				}

				// propName is reused here for the logon.conf path in the base directory. A null
				// result means nothing is written.
				if (isVirtual && (propName = Settings.resolveInBaseDir(
					"logon.conf")
						) != null) {
					// The output goes to sysdata.conf when it is writable, otherwise to
					// logon.conf.
					baseFile = new FileOutputStream(canWrite? dir: propName);

					// After writing sysdata.conf, an existing logon.conf is deleted, so only one
					// of the two files remains.
					if (canWrite && StringUtils.fileExists(propName)) {
						try {
							new File(propName).delete();
						} catch (SecurityException error) {
							Logger2.getInstance().logThrowable(error,
								3);
						}
					}

					targetFile = StringUtils.createXmlWriter(baseFile,
						true, "UTF-8");
					targetFile.println("<root>");

					// Each element is either a profile or a row list whose first column is the
					// profile. Anything else is skipped.
					for (entry = connectionList, ordinal = 0, capacity = ((List)
						entry).size(); ordinal < capacity; ordinal++) {
						entry = ((List)connectionList).get(ordinal);

						// entry may be a row list
						if (entry instanceof List) {
							entry = ((List)entry).get(0);
						}

						// consider this entry only, if the file is writable or if
						// entry is enabled
						if ((entry instanceof ConnectionProfile) && (canWrite
								|| (item = (ConnectionProfile)entry).enabled)) {
							item = (ConnectionProfile)entry;
							
							// write constitution to file
							if (targetFile != null) {
								targetFile.print(
									"<hashmaporder name=\"");
								targetFile.print(StringUtils.escapeHtml(item.
									name));
								targetFile.print(
									"\" DlCon06=\"");
								targetFile.print(StringUtils.escapeHtml(item.
									description));
								targetFile.print(
									"\" DlCon07=\"");
								targetFile.print(item.timeout);
								targetFile.print(
									"\" DlCon08=\"");
								targetFile.print(StringUtils.escapeHtml(item.
									protocol)
									);
								targetFile.print("\" DlCon09=\"");
								targetFile.print(item.retries);
								targetFile.print(
									"\" serverversion=\"");
								targetFile.print(StringUtils.escapeHtml(item.
									serverVersion));
								targetFile.print("\" selected=\"");
								targetFile.print(item.selected);

								// Optional attributes are written only when non-null and are
								// otherwise omitted, not written empty.
								if (item.driverString != null) {
									targetFile.print("\" driverstring=\"");
									targetFile.print(StringUtils.escapeHtml(
										item.driverString));
								}

								if (item.driverClass != null) {
									targetFile.print("\" driverclass=\"");
									targetFile.print(StringUtils.escapeHtml(
										item.driverClass));
								}

								if (item.user != null) {
									targetFile.print("\" user=\"");
									targetFile.print(StringUtils.escapeHtml(
										item.user));
								}
								
								if (item.password != null) {
									targetFile.print("\" password=\"");
									targetFile.print(StringUtils.escapeHtml(
										item.password));
								}

								targetFile.print("\" />");
							}// </if>

							// Each profile gets its own line inside the root element.
							targetFile.println();
						}// </if>
					}// </for:ordinal>

					targetFile.println("</root>");
					// The writer is closed before the underlying stream.
					targetFile.close();
					baseFile.close();
				}// </if:isVirtual>
			} catch (IOException error) {
				XmlDialogs.showError(tree, "DtError02", error.getMessage());
				Logger2.getInstance().logThrowable(error,
					2);
			}
		}
	}// </saveConnections>


	// top-level node of control tree
	private ComponentNode controlNode;


	/**
	 * Creates listener with default initial state.
	 * 
	 * @param controlNode node of a tree
	 */
	public ConnectionListController(ComponentNode controlNode) {
		super();
		this.controlNode = controlNode;
		
		// The initial menu state is set only when a target context exists.
		if (controlNode.getTarget() != null) {
			this.updateMenuState(controlNode.findByKey("_C001"));
		}
    }// </init>


	/**
	 * Performs actions.
	 * 
	 * @see java.awt.event.ActionListener
	 */
	public final void actionPerformed(ActionEvent earg) {
		String eventName;
		ComponentNode viewer;
		
		eventName = earg != null && this.controlNode != null? earg
			.getActionCommand()
			: null;
		viewer = eventName == null? null: this.controlNode.findByKey("_C001");

		// type in new connection
		if (viewer != null && "M2New00".equals(eventName)) {
			List unsavedEntry;
			
			// The new profile is wrapped in a row list, the same shape as the viewer's rows, so it
			// can be added as a row.
			unsavedEntry = new Vector<ConnectionProfile>();
			unsavedEntry.add(new ConnectionProfile("", null, null, null, null, 0, 0, null));
			this.editConnection(viewer, unsavedEntry, true);
		// delete
		} else if (viewer != null && "M1Dele00".equals(eventName)) {
			List selection;
			
			// find selected rows
			selection = selectedConnection(viewer);

			// ask, if user definitely wants to remove selected connection
			// and remove
			if (selection != null && XmlDialogs.askYesNoCancel(this.controlNode,
				earg.getActionCommand(), Resources.getStringOrDefault("DlDelEn00",
				StringUtils.toStringOrEmpty(selection.get(0))),
				false) == 2) {
				List dataList;
				
				// remove selected entry from list
				(dataList = (List)viewer.getVecData()
					).remove(dataList.indexOf
					(selection));
				viewer.setStringValue(null);
				viewer.isEditable();
				// save changed connection list
				saveConnections(viewer.getVecData(), this.controlNode);
			}
		// change
		} else if (viewer != null && "M2Chang01".equals(eventName)) {
			List selection;
			selection = selectedConnection(viewer);
			editConnection(viewer, selection, false);
		}

		return;
    }// </actionPerformed>


	/**
	 * Frees references to memorized context data.
	 * 
	 * @see unnamed.DialogLifecycle
	 */
	public final void release() {
		this.controlNode = null;

		return;
    }// </clear>


	/**
	 * @see javax.swing.event.ListSelectionListener
	 */
	public final void valueChanged(ListSelectionEvent e) {
		ComponentNode connectionViewer;
		
		// if there is selection, edit action must be enabled, otherwise
		// disabled
		if (this.controlNode != null && e != null && !e.getValueIsAdjusting
				() && ((connectionViewer = this.controlNode.findByKey
				("_C001")) != null)) {
			// Adjusting events are skipped, so the menu state changes once per finished selection.
			connectionViewer.isValid();
			this.updateMenuState(connectionViewer);
		}

		return;
    }// </valueChanged>


	/**
	 * Opens dialog of connection parameters for editing existing connection or
	 * composing new connection. Adds new connection into connection viewer if
	 * flag is set and saves connection list if choice was accepted.
	 * 
	 * @param viewer reference to connection viewer filled with data model
	 * @param selectedList selected connection row
	 * @param isNew true if new connection must be added to list
	 */
	private void editConnection(
			ComponentNode viewer,
			List selectedList,
			boolean isNew) {
		
		ComponentNode mainDialog;
		ComponentNode timeout;
		ComponentNode retries;
		ComponentNode profileName;
		ComponentNode description;
		ComponentNode popupMenu;
		// A non-empty row whose first element is a profile is required. Otherwise no dialog opens,
		// for example when nothing is selected.
		if (viewer != null && selectedList != null && !selectedList.isEmpty(
				) && (selectedList.get(0)instanceof ConnectionProfile)) {
			ConnectionProfile connectionParams;

			connectionParams = (ConnectionProfile)selectedList.get(0);
			mainDialog = XmlDialogs.loadFromPath(
				"kern/process/resources/diaConnectProperties.xml");

			// get all controls
			profileName = mainDialog.findByKey("KtTitle11");
			description = mainDialog.findByKey("DlCon06");
			timeout = mainDialog.findByKey("DlCon07");
			retries = mainDialog.findByKey("DlCon09");
			popupMenu = mainDialog.findByKey("DlCon08");
			
			profileName.setStringValue(connectionParams.name);
			description.setStringValue(connectionParams.description);
			mainDialog.setChildValue("DlVersi00", (Object)connectionParams.serverVersion);
			timeout.setStringValue(String.valueOf(connectionParams.timeout));
			retries.setStringValue(String.valueOf(connectionParams.retries));
			popupMenu.setStringValue(connectionParams.protocol);

			// Only a result of 1 applies the edits. The profile is changed in place, so existing
			// rows need no list update and only new rows are added.
			if (mainDialog.handleEvent(this.controlNode, null) == 1) {
				connectionParams.name = StringUtils.toStringOrEmpty(profileName.getValue());
				connectionParams.description = StringUtils.toStringOrEmpty(description.getValue());
				connectionParams.timeout = StringUtils.toInt(timeout.getValue());
				connectionParams.retries = StringUtils.toInt(retries.getValue());
				connectionParams.setProtocol(StringUtils.toStringOrEmpty(popupMenu
					.getValue()));

				// if new, then add to list
				if (isNew) {
					((List)viewer.getVecData()).add(
						selectedList);
				}

				viewer.isEditable();
				viewer.hide();
				// save new list
				saveConnections(viewer.getVecData(), this.controlNode);
			}// </if>

			// The dialog is destroyed whether or not the edits were accepted.
			mainDialog.destroy();
		}// </if>

		return;
    }// </editConnection>


	/**
	 * Updates state of connection edit and remove item and button, if there is
	 * selected connection. Looks up the action nodes in the current context
	 * first and then in the target context.
	 * 
	 * @param viewer reference to connection viewer or null
	 */
	private void updateMenuState(ComponentNode viewer) {
		Object value;
		ConnectionProfile selected;
		boolean isEnabled;
		ComponentNode delete, change;

		if (viewer != null) {
			value = viewer.getValue();
			// The value is unwrapped up to two levels: from the selection list to the row list to
			// the profile.
			value = value instanceof List && !((List)value)
				.isEmpty
				()? ((List)value).get(0): value;
			value = value instanceof List && !((List)value)
				.isEmpty
				()? ((List)value).get(0): value;

			if (value instanceof ConnectionProfile) {
				// The profile's enabled flag sets both the change and the delete action.
				isEnabled = (selected = (ConnectionProfile)value).enabled;

				// proceed from current context upwards
				if ((change = this.controlNode.findByKey(
					"M2Chang01")) == null && this.controlNode.getTarget() != null
					) {
					change = this.controlNode.getTarget().
						findByKey("M2Chang01");
				}

				if (change != null) {
					// copy value into action-object
					change.updateEnabled(isEnabled);
				}

				if ((delete = this.controlNode.findByKey(
					"M1Dele00")
						) == null && this.controlNode.getTarget() != null) {
					delete = this.controlNode.getTarget().
							findByKey("M1Dele00");
				}

				if (delete != null) {
					// copy value into action-object
					delete.updateEnabled(isEnabled);
				}// </if>
			}// </if>
		}// </if>

		return;
    }// </updateMenuState>


	/**
	 * Returns descriptor of currently selected profile, or null, if no row is
	 * selected.
	 * 
	 * @param viewer reference to profile viewer
	 * @return list of selected profile values, or null
	 */
	private static List selectedConnection(ComponentNode viewer) {
		List recpList;
		List selection;

		selection = null;

		if (viewer != null) {
			viewer.isValid();
			// Only the first selected row is returned.
			recpList = viewer.getValue() instanceof List? (List)viewer.getValue(): null;
			selection = recpList != null && !recpList.isEmpty(
				)
				&& (recpList.get(0)instanceof List)
				? (List)recpList.get(0)
				: null;
		}

		return selection;
    }// </selectedConnection>
}
