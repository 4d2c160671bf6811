package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
 * Handles the transport dialogs of a process: the export dialog, the start of
 * the {@link XmlExportTask} in a separate thread and the reading of a
 * transport file together with the allocation of its master data.
 */
public final class TransportExporter {

	/**
	 * Opens the process export dialog
	 * @param exportPath the name of the default export file
	 * @param parent the parent of the dialog
	 * @return the dialog node, or <code>null</code> if the dialog was not
	 * confirmed
	 */
	public final ComponentNode openTransportConfig(String exportPath,
			boolean withMasterData, ComponentNode parent) {
		ComponentNode node = XmlDialogs.loadFromPath(
				"kern/process/resources/diaTransport.xml");
		// add export file name
		node.setChildValue("DlExpoF00",
				StringUtils.ensureTrailingSeparator(DirectoryChooser.
						getLastDirectory()) + StringUtils.sanitizeFileName(
								exportPath) + ".xml");
		// Only a result of 1 counts as confirmation. In every other case the dialog is released
		// and null is returned.
		if (node.handleEvent(parent, null) != 1) {
			node.destroy();
			node = null;
		}
		return node;
	}
	
	/**
	 * Creates a thread and starts it with a new {@link XmlExportTask},
	 * initialized with the given process and the export file path stored in
	 * the given configuration, it also stores the directory of the export file
	 * into the class DirectoryChooser
	 * @param exportConfig the process export configuration
	 * @param toExport the process (part) to export
	 * @param masterData the process model master data, may be <code>null</code>
	 * @param parent the parent of the error dialog
	 */
	public final void startTransportThread(ComponentNode exportConfig,
			Process toExport, Document2 masterData, ComponentNode parent,
			MessageSink contents, Session2 strings) {
		if ((exportConfig != null) && (toExport != null)) {
			// retrieve the destination path
			String path = StringUtils.toStringOrEmpty(exportConfig.getChildValue(
					"DlExpoF00"));
			// getCanonicalPath throws IOException for an unusable path. The error is shown and no
			// export thread starts.
			try {
				// check the file path characters
				new File(path).getCanonicalPath();
				String directory = StringUtils.getParentDirectory(path);
				File file;
				// A path without a parent directory skips directory creation. The stored last
				// directory is then null.
				if ((file = ((directory == null) ? null : new File(directory))) != null) {
					// create the directory
					if (!file.exists() && !file.mkdirs()) {
						// A failed mkdirs is only logged and the export still starts.
						Logger2.getInstance().logMessage("Failed to create " +
								"the directory " + file, 3);
					}
				}
				// store directory setting
				DirectoryChooser.setLastDirectory(directory);
				/* start the transport via separate Thread and the associated
				 * Task object */
				boolean transport = StringUtils.toBoolean(exportConfig.getChildValue(
						"DlPrTra00"));
				// The export runs on its own thread, so this method returns before the file is
				// written. Master data goes along only when the transport box is checked.
				new Thread(new XmlExportTask(toExport, (transport ?
						masterData : null), path, contents, strings)).start();
			} catch (IOException ioe) {
				// show error dialog
				XmlDialogs.showError(parent, "DtInfo00", ioe.getMessage());
			}
		}
	}

	/**
	 * Presents the transport dialog, reads the selected transport file and
	 * lets the user allocate the master data found in it
	 * @param component the view context of the dialog
	 * @return an array containing the master data (or <code>null</code> if
	 * they are not transported) and the process model, or <code>null</code>
	 */
	public final Object[] readTransportData(boolean exportContents, AppContext component) {
		ComponentNode exportConfig = XmlDialogs.loadFromPath(
				"kern/process/resources/diaTransport.xml");
		// The export dialog resource is reused for reading, with its own key.
		exportConfig.setKey("M2Trans01");
		// set default file path
		ComponentNode node = exportConfig.findByKey("DlExpoF00");
		node.setAttribute(PropertyKey.save, null);
		/* get the last saved process file path */
		node.setStringValue(DirectoryChooser.getLastDirectory());
		exportConfig.setAttribute(PropertyKey.dialogVerifierClass, null);
		// The node is fetched now and read only after the dialog has closed, so its value reflects
		// the user's choice.
		ComponentNode transportNode = exportConfig.findByKey("DlPrTra00");
		Object toTransport = null;
		// When the dialog is not confirmed or parsing fails, toTransport stays null and null is
		// returned.
		if (exportConfig.handleEvent(component.getProject(), null) == 1) {
			// retrieve the source path
			String path = StringUtils.toStringOrEmpty(node.getValue());
			try {
				toTransport = XmlDialogs.parseStream(null, path,
						false);
			} catch (IOException ioe) {
				// show error dialog
				XmlDialogs.showError(component.getProject(), "DtInfo00",
						ioe.getMessage());
			}
		}
		Object[] out = null;
		/* the read data is a list with optional master data first, followed
		 * by the process model */
		if (toTransport instanceof List) {
			List data = (List) toTransport;
			int index = 0;
			Document2 masterData = null;
			// Master data is optional and comes first. index moves to 1 only when it is present,
			// so the model is expected at index 0 or 1.
			if (!data.isEmpty() && (data.get(0) instanceof Document2)) {
				masterData = (Document2) data.get(0);
				// mark document as unchanged
				masterData.setTimestamp(0L);
				masterData.lastChangeUser = "";
				masterData.lastEditor = "";
				// mark document as unreleased
				masterData.releaseStartDate = 0L;
				masterData.validUntil = 0L;
				// clear irrelevant release data
				masterData.releaseUser = "";
				masterData.releaser = "";
				masterData.setReleaseUserCount(0);
				// mark archive information as blank
				masterData.archived = 0L;
				masterData.archiveUser = "";
				masterData.archivator = "";
				masterData.archivedUntil = 0L;
				index++;
			}
			Process toExport = null;
			// If the element at index is not a Process, toExport stays null and the method
			// returns null even when master data was read.
			if ((data.size() > index) && (data.get(index) instanceof Process)) {
				Session2 strings = component.getStrings();
				toExport = (Process) data.get(index);
				// Binaries are looked up and stored only when strings is present and
				// containsUser("2.6.0") holds. Otherwise the cache is empty and every embedded
				// content becomes "0".
				boolean storeBinaries = (strings != null) && strings.
						containsUser("2.6.0");
				// One slot per binary id of the model. A failed lookup leaves its slot null, and
				// the matching loop skips null slots.
				BinaryData[] binaryCache = new BinaryData[storeBinaries ?
						toExport.binaryIdCount() : 0];
				for (int i = 0; i < binaryCache.length; i++) {
					try {
						binaryCache[i] = (BinaryData) strings.update(90,
								toExport.binaryIds[i], null).data;
					} catch (ServiceException se) {
						// show error dialog
						XmlDialogs.showError(component.getProject(),
								"DtError09", se.getMessage());
					}
				}
				/* replace the binary contents embedded in the activity texts
				 * by the ids of the matching binaries */
				Set usedIds = new HashSet<>();
				int binaryCount = binaryCache.length;
				for (int part = 0; part < toExport.childCount(); part++) {
					String text = toExport.getPart(part).getDescription();
					if (text != null) {
						// The content runs from the found start up to, but not including, the next
						// quote. Without a closing quote the text is left as it is.
						int start = StringUtils.indexOfImageSrc(text, 0);
						int end = (start > -1) ? text.indexOf('"', start) : -1;
						while (end > -1) {
							byte[] bytes = StringUtils.hexToBytes(
									text.substring(start, end));
							String replacement = null;
							for (int i = 0; i < binaryCount; i++) {
								if ((binaryCache[i] != null) && binaryCache[i].
										matches(bytes)) {
									replacement = String.valueOf(
											binaryCache[i].kind);
									break;
								}
							}
							if (replacement == null) {
								if (storeBinaries) {
									// add the unknown content as a new binary
									int binaryId = toExport.nextSubProcessId();
									// Grow the cache by one so later texts with the same bytes
									// reuse the new id. Example: 3 cached binaries give an array
									// of 4, the new entry at index 3, and binaryCount 4.
									BinaryData[] extended =
											new BinaryData[binaryCount + 1];
									System.arraycopy(binaryCache, 0, extended,
											0, binaryCount);
									extended[binaryCount] = new BinaryData(
											binaryId, bytes);
									toExport.addSubProcess(extended[binaryCount]);
									binaryCache = extended;
									binaryCount++;
									replacement = String.valueOf(binaryId);
								} else {
									// Without stored binaries the content is replaced by "0".
									replacement = "0";
								}
							} else {
								usedIds.add(replacement);
							}
							text = text.substring(0, start) + replacement +
									text.substring(end);
							// Continue in the rewritten text just past the current position. end
							// is the next quote after the new start, and the loop ends when either
							// is missing.
							start = StringUtils.indexOfImageSrc(text, start + 1);
							end = (start > -1) ? text.indexOf('"', start) : -1;
						}
						// The text is written back once, after all occurrences are replaced.
						toExport.getPart(part).setDescription(text);
					}
				}
				/* mark process model as unchanged (date, user name,
				 * editor) */
				toExport.lastChanged = 0L;
				toExport.lastChangeUser = "";
				toExport.lastEditor = "";
			}
			boolean transport = StringUtils.toBoolean(transportNode.getValue());
			/* allow allocation of the resources transported with the
			 * process */
			if ((toExport != null) && fillAllocationViews(masterData,
					toExport, transport, component,
					component.getProject())) {
				// Master data is returned only when it is transported, and only after the
				// allocation dialog succeeded.
				out = new Object[] {(transport ? masterData : null),
						toExport};
			}
		}
		exportConfig.destroy();
		return out;
	}

	/**
	 * Inserts resources and participants found in the master data and/or the
	 * process and its contained components into the allocation dialog
	 * 'diaAllocateData.xml' and shows it.
	 * @param masterData the process master data
	 * @param toExport the process model
	 * @param transport flags whether master data are transported
	 * @return <code>true</code> if the dialog has only one child or has been
	 * confirmed
	 */
	@SuppressWarnings("unchecked")
	private boolean fillAllocationViews(Document2 masterData,
			Process toExport, boolean transport, AppContext component,
			ComponentNode parent) {
		Session2 strings = component.getStrings();
		ComponentNode dialog = XmlDialogs.loadFromPath(
				"kern/process/resources/diaAllocateData.xml");
		boolean useMember;
		int firstSubreport = -1;
		// participant objects, participant units, and collaborators
		List<NamedKey> participants = new ArrayList();
		List<ActivityDocument> resourceRows1 = new ArrayList();
		List<Attribute> resourceList = new ArrayList();
		List<KeyFigureReference> keyFigures = new ArrayList();
		List<NamedKey> actions = new ArrayList();
		List<NamedKey> units = new ArrayList();
		List<NamedKey> riscTypes = new ArrayList();
		List<NamedKey> attributes = new ArrayList();
		List<NamedKey> scopes = new ArrayList();
		List<NamedKey> currencies = new ArrayList();
		// Selection flags 0 to 4 govern the master data (currency, unit 1, unit 2, additional 1,
		// additional 2). Flags 5 to 9 govern the activities in the same order. Data whose flag is
		// off is cleared in the imported objects rather than offered for allocation.
		ReportSettings inSelection = strings.getSelection().context;
		// Without this right, process participants and activity notes are removed from the
		// imported objects, not only hidden from the dialog.
		useMember = strings.hasRight(3);
		// add actual masterdata to lookup lists
		if ((masterData != null) && transport) {
			// add masterdata participant IDs to the list
			if (masterData.responsibleParticipantId > 0) {
				addPair(participants, masterData.responsibleParticipantId, 
						masterData.responsibleParticipant);
			}
			if (masterData.processOwnerParticipantId > 0) {
				addPair(participants, masterData.processOwnerParticipantId, 
						masterData.processOwnerParticipant);
			}
			if (masterData.processCustomerParticipantId > 0) {
				addPair(participants,
						masterData.processCustomerParticipantId,
						masterData.processCustomerParticipant);
			}
			if (useMember) {
				for (int i = 0; i < masterData.countProcessParticipants();
					i++) {
					addUnique(keyFigures, masterData.getProcessParticipant(i));
				}
			} else {
				masterData.setProcessParticipantCount(0);
			}
			// add participant object strings
			if (strings.confirm(false, false)) {
				for (int i = 0; i < masterData.getSectionCount(); i++) {
					addPair(participants,
							masterData.sections[i].participantId,
							masterData.sections[i].name);
				}
			} else {
				masterData.allocateSections(0);
			}
			for (int i = 0; i < masterData.countProcessSteps(); i++) {
				ActivityDocument current = masterData.processSteps[i];
				addUnique(resourceRows1, current);
				if (current.actionId > 0) {
					addPair(actions, current.actionId,
							current.action);
				}
			}
			for (int i = 0; i < masterData.countProcessResources(); i++) {
				addUnique(resourceList, masterData.processResources[i]);
			}
			if (masterData.scopeCode > 0) {
				addPair(scopes, 
						masterData.scopeCode, masterData.scopeText);
			}
			if (masterData.unit1Id > 0) {
				if (inSelection.isActive2(1)) {
					addPair(units, masterData.unit1Id,
							masterData.unit1);
				} else {
					masterData.value1 = 0.0;
					masterData.setUnit1(0, null, false);
				}
			}
			if (masterData.unit2Id > 0) {
				if (inSelection.isActive2(2)) {
					addPair(units, masterData.unit2Id,
							masterData.unit2);
				} else {
					masterData.value2 = 0.0;
					masterData.setUnit2(0, null, false);
				}
			}
			if (masterData.currencyId > 0) {
				if (inSelection.isActive2(0)) {
					addPair(currencies, masterData.currencyId,
							masterData.currency);
				} else {
					masterData.currencyValue = 0.0;
					masterData.setCurrency(0, null, false);
				}
			}
			if (!inSelection.isActive2(3)) {
				masterData.additional1 = null;
			}
			if (!inSelection.isActive2(4)) {
				masterData.additional2 = null;
			}
		}
		// add process and subprocess strings to the lookup lists
		for (int i = 0; i < toExport.childCount(); i++) {
			Activity process = toExport.getPart(i);
			// remember the first activity referencing a subprocess table
			if ((firstSubreport == -1) && (process.getSubprocess() > 0)) {
				firstSubreport = i;
			}
			if (process.getUnit1Id() > 0) {
				if (inSelection.isActive2(6)) {
					addPair(units, process.getUnit1Id(), process.getUnit1());
				} else {
					process.setValue1(0.0);
					process.setUnit1(0, null, false);
				}
			}
			if (process.getUnit2Id() > 0) {
				if (inSelection.isActive2(7)) {
					addPair(units, process.getUnit2Id(), process.getUnit2());
				} else {
					process.setValue2(0.0);
					process.setUnit2(0, null, false);
				}
			}
			if (process.getCurrencyId() > 0) {
				if (inSelection.isActive2(5)) {
					addPair(currencies, process.getCurrencyId(),
							process.getCurrency());
				} else {
					process.setCurrencyValue(0.0);
					process.setCurrency(0, null, false);
				}
			}
			if (!inSelection.isActive2(8)) {
				process.setAdditional1(null);
			}
			if (!inSelection.isActive2(9)) {
				process.setAdditional2(null);
			}
			if (useMember) {
				for (int key = 0; key < process.getNoteCount(); key++) {
					addUnique(keyFigures, process.getNote(key));
				}
			} else {
				process.setNoteCount(0);
			}
			for (int h = 0; h < process.getTransitionCount(); h++) {
				ActivityDocument current = process.getTransition(h);
				addUnique(resourceRows1, current);
				if (current.actionId > 0) {
					addPair(actions, current.actionId,
							current.action);
				}
			}
			for (int h = 0; h < process.getParameterCount(); h++) {
				addUnique(resourceList, process.getParameter(h));
			}
			// collect the data of the risc activities
			for (int h = 0; h < process.getEventCount(); h++) {
				RiscActivity current;
				current = process.getEvent(h);
				if (current.getTypeId() > 0) {
					addPair(riscTypes, current.getTypeId(),
							current.getType());
				}
				if (current.getAttributeId() > 0) {
					addPair(attributes, current.getAttributeId(),
							current.getAttribute());
				}
				// The event's getCount() value is collected as a participant id, with getTitle()
				// as its name.
				if (current.getCount() > 0) {
					addPair(participants, current.getCount(),
							current.getTitle());
				}
				if (current.getCurrencyId() > 0) {
					addPair(currencies, current.getCurrencyId(),
							current.getCurrency());
				}
				if (current.getUnitId() > 0) {
					addPair(units, current.getUnitId(),
							current.getUnit());
				}
			}
		}
		// activate panels for participants, resources, actions
		int index;
		MenuTreeNode first;
		final byte[] cAssoc = {16, 35, 33};
		// index holds the size of the current list and is reassigned for each panel below.
		if (((index = participants.size()) > 0) || (toExport.
				participantCount() > 0)) {
			first = loadFirstRecord(component.getSession().gridView,
					parent);
			// useMember is reused from here on per panel and no longer reflects hasRight(3).
			useMember = strings.getStatusCode(3) > 0;
			ComponentNode browse = createViewPanel(dialog, "M2View02", useMember);
			// scan all participant objects
			for (int i = 0; i < toExport.participantCount(); i++) {
				addRowEntry(first, browse, useMember, 
						toExport.participants[i].id, toExport.participants[i],
						toExport.participants[i].name, cAssoc, i, 0);
			}
			// Appended after the model rows and before the pair rows, so the label separates the
			// two groups.
			if (index > 0 && toExport.participantCount() > 0) {
				addLabelRow(browse, "KrRespo00", true);
			}
			/* then add the pairs individually to the option group */
			for (int i = 0; i < index; i++) {
				NamedKey pair = participants.get(i);
				addRowEntry(first, browse, useMember, 
						StringUtils.toInt(pair.getKey()), null,
						pair.getName(), cAssoc, toExport.participantCount() + i,
						0);
			}
			// This label is inserted at position 0 only after all rows exist, so it does not shift
			// the child indices used by getOrCreateChild above.
			if (index > 0 && toExport.participantCount() == 0) {
				// prepend description label
				addLabelRow(browse, "KrRespo00", false);
			}
		}
		// set other documents
		if ((index = resourceRows1.size()) > 0) {
			first = loadFirstRecord(component.getSession().dataView,
					parent);
			useMember = strings.getStatusCode(2) > 0;
			ComponentNode browse = createViewPanel(dialog, "M2View12", useMember);
			final byte[] color = {7, 9, 8, 10};
			for (int i = 0; i < index; i++) {
				ActivityDocument o = resourceRows1.get(i);
				addRowEntry(first, browse, useMember,
						o.documentId, o, o.title, color, i,
						6);
			}
		}
		if ((index = resourceList.size()) > 0) {
			first = loadFirstRecord(component.getSession().treeView,
					parent);
			useMember = strings.getStatusCode(1) > 0;
			ComponentNode browse = createViewPanel(dialog, "M2View15", useMember);
			final byte[] color = {15, 36};
			for (int i = 0; i < index; i++) {
				Attribute o = resourceList.get(i);
				addRowEntry(first, browse, useMember,
						o.resourceId, o, o.resource, color, i,
						10);
			}
		}
		if ((index = keyFigures.size()) > 0) {
			Object value;
			try {
				value = new KeyFigureDialog().buildFromModel(strings,
						null).data;
			} catch (ServiceException se) {
				/* no elaborate handling, the keys are not vital for the import
				 * procedure */
				value = null;
				XmlDialogs.showError(parent,
						"DtError09", StringUtils.joinWithBr(se.messages));
			}
			// An empty root keeps the key rows usable, but none of them can match and all are
			// shown unmatched.
			first = ((value instanceof MenuTreeNode) ? 
					(MenuTreeNode) value : new MenuTreeNode("", 0, (byte) 0, false));
			useMember = (strings.getStatusCode(14) > 0) && strings.hasRight(3);
			ComponentNode browse = createViewPanel(dialog, "M2KeyFi00", useMember);
			final byte[] color = {25};
			// add all keys to the dialog
			for (int i = 0; i < index; i++) {
				KeyFigureReference key = keyFigures.get(i);
				addRowEntry(first, browse, useMember,
						key.id, key, key.toString(), color, i,
						30);
			}
		}
		if (firstSubreport > -1) {
			try {
				first = component.getSession().tableView.getVecData();
			} catch (ServiceException se) {
				/* no elaborate handling, the tables are not vital for the
				 * import procedure */
				first = null;
				XmlDialogs.showError(parent,
						"DtError09", StringUtils.joinWithBr(se.messages));
			}
			if (first == null) {
				first = new MenuTreeNode("", 0, (byte) 0, false);
			}
			final ComponentNode browse = createViewPanel(dialog, "M2View11", true);
			// Rows are counted only for activities that reference a subprocess, so row indices
			// stay contiguous.
			index = 0;
			final byte[] color = {2, 4, 3, 5};
			for (int i = 0; i < toExport.childCount(); i++) {
				final Activity process = toExport.getPart(i);
				// add a line for each subprocess table reference
				if (process.getSubprocess() > 0) {
					addRowEntry(first, browse, true, 
							process.getSubprocess(), null,
							process.getSubprocessName(), color, index,
							65);
					index++;
				}
			}
		}
		if (!actions.isEmpty() || !units.isEmpty() || !riscTypes.isEmpty()
				|| !attributes.isEmpty() || !scopes.isEmpty() ||
				!currencies.isEmpty()) {
			// The nested calls run innermost first, so the order is actions, units, risc types,
			// attributes, scopes, currencies. Each call starts at the row index returned by the
			// previous one. Example: 2 actions and 3 units put actions on rows 0 to 1 and units on
			// rows 2 to 4, and risc types start at 5. Only actions depend on a status code (index
			// 2); all other tables are always looked up.
			final ComponentNode browse = createViewPanel(dialog, 
					"DlMaste00", true);
			/* each call returns the row index to start the next group with */
			addMasterTables(browse, 
					currencies, "M2Curre00", 70, -1, 
					addMasterTables(browse, scopes, "M3Scope00", 
					85, -1,
					addMasterTables(browse, attributes, "M2RiscA00", 
					61, -1,
					addMasterTables(browse, riscTypes, "M2RiscT00", 
					60, -1,
					addMasterTables(browse, units, "M2Unit02", 
					11, -1, 
					addMasterTables(browse, actions, "M2Actio02", 
					7, 2, 0, strings,
					parent), strings, parent), strings, parent), strings,
					parent), strings, parent), strings, parent);
		}
		if (transport) {
			dialog.setAttributeByKey(ParamKey.masterData, masterData);
		}
		dialog.setAttributeByKey(ParamKey.object, toExport);
		// a dialog with a single child needs no confirmation
		boolean result = (dialog.childCount() == 1) || (dialog.handleEvent(parent, null) == 
				1);
		// The result is evaluated before the dialog is destroyed. A dialog with one child is never
		// shown.
		dialog.destroy();
		return result;
	}

	/**
	 * Adds a group of master data rows to the given panel
	 * @param dialog the panel receiving the rows
	 * @param stringMap the pairs of id and name to add
	 * @param name the key of the group label
	 * @param table the number of the table to look up the entries in
	 * @param statusIndex the status code index that must be set to look up
	 * the table, or -1 to look it up always
	 * @param startGroup the row index of the first added row
	 * @return the row index following the added rows
	 */
	private int addMasterTables(ComponentNode dialog, 
			List<NamedKey> stringMap, String name, int table,
			int statusIndex, int startGroup,
			Session2 strings,
			ComponentNode parent) {
		// A null panel yields no rows and returns startGroup unchanged. The table is still looked
		// up.
		int index = (dialog == null) ? 0 : stringMap.size();
		if (index > 0) {
			// Rows are written to child indices 1 to 4, one above the indices used by addRowEntry.
			// The first non-empty group always has startGroup 0, so its label is prepended at
			// index 0 and shifts the template row to 1 to 4. Later groups append their label
			// instead. Changing the append flag breaks this offset.
			addLabelRow(dialog, name, startGroup > 0);
		}
		ChildList tables;
		// A statusIndex of -1 always looks up the table. Otherwise a status code of 0 or below
		// leaves tables null and every entry unmatched.
		if (statusIndex != -1 && strings.getStatusCode(statusIndex) <= 0) {
			tables = null;
		} else {
			try {
				tables = strings.getItem(table, true);
			} catch (ServiceException se) {
				/* no elaborate handling, the tables are not vital for the
				 * import procedure */
				tables = null;
				XmlDialogs.showError(parent,
						"DtError09", StringUtils.joinWithBr(se.messages));
			}
		}
		// add actual action/currency/unit/scope names
		for (int i = 0; i < index; i++) {
			NamedKey pair = stringMap.get(i);
			int key = StringUtils.toInt(pair.getKey());
			String value = pair.getName();
			// Rows continue after those of earlier groups. Row 0 uses the template children, and
			// later rows use copies.
			int row = i + startGroup;
			String literal = StringUtils.toStringOrEmpty(value);
			getOrCreateChild(dialog, 1, row > 0).setStringValue(literal);
			getOrCreateChild(dialog, 2, row > 0);
			// The assoc panel and its tree are paired through this key. Example: row 2 gives
			// "_P102".
			String link = "_P" + (row + 100);
			ComponentNode panel = getOrCreateChild(dialog, 3, row > 0);
			panel.setStringValue(literal);
			int matchedId = key;
			Persistable entry = null;
			int count = (tables == null) ? 0 : tables.childCount();
			// look up the entry by id first, then by name
			for (int j = 0; j < count; j++) {
				if (tables.children[j].getKind() == key) {
					entry = tables.children[j];
					break;
				}
			}
			if (entry == null) {
				for (int j = 0; j < count; j++) {
					if (StringUtils.isSameOrEmpty(tables.children[j].toString(), value)) {
						entry = tables.children[j];
						break;
					}
				}
				if (entry == null) {
					panel.setAttribute(PropertyKey.foreground, "800000");
					matchedId = -1;
				} else {
					panel.setAttribute(PropertyKey.foreground, "804040");
					matchedId = entry.getKind();
				}
			} else if (StringUtils.isSameOrEmpty(value, entry.toString())) {
				panel.setAttribute(PropertyKey.foreground, "008000");
			} else {
				panel.setAttribute(PropertyKey.foreground, "808000");
			}
			panel.setAttributeByKey(ParamKey.object, (matchedId < 0 ? null :
					ExceptionFactory.getInstance().box(matchedId)));
			panel.setAttributeByKey(ParamKey.oldId, ExceptionFactory.getInstance().
					box(key));
			panel.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().
					box(table));
			panel.setAttributeByKey(ParamKey.text, value);
			panel.setKey(link);
			ComponentNode tree = getOrCreateChild(dialog, 4, row > 0);
			tree.setAttribute(PropertyKey.target, link);
			tree.setAttributeByKey(ParamKey.object, tables);
		}
		return startGroup + index;
	}

	/**
	 * Adds a centred header label row. The label is appended at the end, or inserted first when
	 * append is false. Does nothing for a null panel.
	 */
	private static void addLabelRow(ComponentNode dialog, String labelText,
			boolean append) {
		if (dialog != null) {
			// add row with header label
			ComponentNode label = XmlDialogs.loadFromPath(
					"kern/resources/comLabel.xml");
			label.setAttribute(PropertyKey.type, "default.GridBagLayout.row");
			label.setAttribute(PropertyKey.fill, "BOTH");
			label.setAttribute(PropertyKey.horizontalAlignment,
							"CENTER");
			label.setStringValue(Resources.getString(labelText));
			dialog.insertChild(label, (append ? -1 : 0));
		}
	}

	/**
	 * Retrieves a copy of the root <var>MenuTreeNode</var> of a session view
	 * or creates a new <var>MenuTreeNode</var>
	 * @param session the session view, may be <code>null</code>
	 * @return the first <var>MenuTreeNode</var>
	 */
	private static MenuTreeNode loadFirstRecord(Observer session,
			ComponentNode parent) {
		MenuTreeNode first = null;
		// A null session or a failed lookup yields an empty root, so callers never receive null.
		if (session != null) {
			try {
				(first = session.getVecData().
						cloneDeep()).clearLabels();
			} catch (ServiceException se) {
				/* no elaborate handling, the record is not vital for the
				 * import procedure */
				XmlDialogs.showError(parent,
						"DtError09", StringUtils.joinWithBr(se.messages));
			}
		}
		if (first == null) {
			first = new MenuTreeNode("", 0, (byte) 0, false);
		}
		return first;
	}

	/**
	 * Adds a <var>NamedKey</var> of the given id and name to the list if it is
	 * not contained yet.
	 * @param pairs the <var>List</var> handling the data
	 * @param key the id
	 * @param descr the name
	 */
	private void addPair(List<NamedKey> pairs, int key, String descr) {
		// NamedKey takes the name first and the id as a string. Readers parse the id back with
		// toInt.
		addUnique(pairs, new NamedKey(descr, String.valueOf(key)));
	}

	/**
	 * Adds the object to the list if it is not a part of it yet.
	 * @param vector the <var>List</var> to create new entries in
	 * @param object the object to add
	 */
	private static void addUnique(List vector, Object object) {
		// Duplicates are decided by equals and checked with a linear search per insert.
		if (vector.indexOf(object) == -1) {
			vector.add(object);
		}
	}

	/**
	 * Inserts a new ComponentNode as a view panel into the given dialog.
	 * @param dialog the dialog node
	 * @param key the key to set for the inserted node
	 * @param create <code>false</code> if the child "_P004" must be removed
	 * @return the content pane ComponentNode
	 */
	private static ComponentNode createViewPanel(ComponentNode dialog,
			String key, boolean create) {
		ComponentNode panel = XmlDialogs.loadFromPath(
				"kern/process/resources/comAllocatePanel.xml");
		panel.setKey(key);
		dialog.insertChild(panel, -1);
		// Callers receive the inner content pane _P000, not the inserted panel.
		panel = panel.findByKey("_P000");
		// Without configuration the assoc column is narrowed to one cell and the tree column _P004
		// is dropped. addRowEntry then skips child 3.
		if (!create) {
			panel.findByKey("_P003").setAttribute(PropertyKey.
					gridWidth, "1");
			panel.removeChild("_P004");
		}
		return panel;
	}

	/**
	 * Adds a row to a table panel with assoc components
	 * @param first the first MenuTreeNode
	 * @param record the node with rows as children, each having a:
	 * <ol>
	 * <li>value label, 2. spacer, 3. assoc entry, 4. content tree (optional
	 * entry)
	 * </ol>
	 * @param descrIndex the 0-based row index
	 * @param typeArray the node types to look up the entry with
	 * @param type the table type of the entry
	 */
	private void addRowEntry(MenuTreeNode first, ComponentNode record,
			boolean withConfig, int key, Object attributes, String value,
			byte[] typeArray, int descrIndex, int type) {
		String literal = StringUtils.toStringOrEmpty(value);
		// set the response literal
		getOrCreateChild(record, 0, descrIndex > 0).setStringValue(literal);
		getOrCreateChild(record, 1, descrIndex > 0);
		String link = "_P" + (descrIndex + 100);
		ComponentNode panel = getOrCreateChild(record, 2, descrIndex > 0);
		panel.setStringValue(literal);
		MenuTreeNode node;
		int matchedId = key;
		// look up the matching node by label first, then by id
		if ((node = first.findByLabel(value, typeArray)) == null) {
			if (first.findById(key, typeArray) == null) {
				panel.setAttribute(PropertyKey.foreground, 
						"800000");
				matchedId = -1;
			} else {
				panel.setAttribute(PropertyKey.foreground, 
						"804040");
			}
		} else if (key == node.id) {
			panel.setAttribute(PropertyKey.foreground, 
					"008000");
		} else {
			panel.setAttribute(PropertyKey.foreground, 
					"808000");
			matchedId = node.id;
		}
		panel.setAttributeByKey(ParamKey.nodeTypes, 
				typeArray);
		panel.setAttributeByKey(ParamKey.object, (matchedId < 0 ? null :
				ExceptionFactory.getInstance().box(matchedId)));
		panel.setAttributeByKey(ParamKey.oldId, ExceptionFactory.getInstance().
				box(key));
		panel.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().
				box(type));
		panel.setAttributeByKey(ParamKey.text, 
				(attributes == null) ? value : attributes);
		panel.setKey(link);
		// withConfig must agree with the create flag passed to createViewPanel for the same panel.
		// When it is false, _P004 has been removed, so child index 3 must not be accessed.
		if (withConfig) {
			// add assoc tree
			panel = getOrCreateChild(record, 3, descrIndex > 0);
			panel.setAttribute(PropertyKey.target, link);
			// set the root node
			panel.setAttributeByKey(ParamKey.object, first);
		}
	}

	/**
	 * Returns the child of given index. If <code>create</code> is
	 * <code>true</code>, a copy of that child is inserted at the end of the
	 * child list and returned instead.
	 * @param parent the parent node
	 * @param index the index of the child
	 * @param create <code>true</code> to create the child as a copy
	 * @return the child on given index or its copy
	 */
	private static ComponentNode getOrCreateChild(ComponentNode parent,
			int index, boolean create) {
		// Row 0 writes into the template children themselves. Every later row appends a copy, so
		// rows follow the template in creation order.
		ComponentNode child = parent.getChild(index);
		if (create) {
			child = child.copy();
			parent.insertChild(child, -1);
		}
		return child;
	}

}
