package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Controller for the processing of a list of {@link ScheduledMail}s.
 */
public final class MailListController implements ActionListener, MouseListener, ListSelectionListener,
		ActionHandler2 {
	/** The currently connected application. */
	private Session2 application;
	
	/** The formular for the mails to be edited (if applicable). */
	private MailFormController detailController;
	
	/** The node that hosts all mail processing elements. */
	private ComponentNode rootNode;
	
	/** The node that hosts the list of mails to be processed. */
	private ComponentNode listNode;

	/**
	 * Retrieves a {@link ComponentNode} for a mail, loaded from a file.
	 * 
	 * @return A new mail-dialog.
	 */
	public static ComponentNode loadMailTemplate() {
		final ComponentNode K;
		
		K = XmlDialogs.loadFromPath("kern/process/resources/diaMailTemplate.xml");
		K.setChildAttribute("_MF100", PropertyKey.listenerClass, "KXMLListenerMailTemplate");
		K.setChildAttribute("_MF021", PropertyKey.listenerClass, "KXMLListenerMailTemplate");
		K.setChildAttribute("_MF031", PropertyKey.listenerClass, "KXMLListenerMailTemplate");
		K.setChildActive("_MF100", true);
		K.setChildActive("_MF101", true);
		K.setChildActive("_MF102", true);
		K.setChildActive("_MF021", true);
		K.setChildActive("_MF031", true);
		K.setChildActive("DbAdd00", true);
		K.setChildActive("DbDelet00", true);
		return K;
	}

	/**
	 * Reloads the mail lists of a panel for the given monitoring object.
	 * 
	 * @param K
	 *            The node to show errors on.
	 * @param T
	 *            The node hosting the mail lists.
	 * @param I
	 *            The ID of the monitoring object.
	 * @param inApp
	 *            The application to use.
	 */
	public static void processMailAction(final ComponentNode K, final ComponentNode T, final int I, final Session2 inApp) {
		ComponentNode targetNode;
		List cList, currentRow, shortNames;
		String graphicName, formattedMailName, formattedAfterName, formattedBeforeMailName;
		ChildList threadSetPresent, participants;
		PathModel model;
		List[] listDefs;
		int K2, i;
		boolean infoMail;

		// Without T or its _CM103 list, neither list below is reloaded, but T's flags and
		// monitoring object are still set when T exists.
		targetNode = (T == null ? null : T.findByKey("_CM103"));
		if (targetNode != null) {
			infoMail = StringUtils.toBoolean(T.getAttributeByKey(ParamKey.infoMail));
			try {
				// The info flag picks value set 50 or 47. Deleting, reloading and saving use the
				// same pairing, so they must stay in step.
				threadSetPresent = inApp.getValues(infoMail ? 50 : 47, new String[]{ inApp.getVersion(), String.valueOf(I) });
				cList = new Vector();
				/* Column definitions are only built if no column widths are set yet. */
				listDefs = (T.getAttribute(PropertyKey.columnWidths) == null ? new List[infoMail ? 3 : 6] : null);
				formattedMailName = inApp.formatName("Notic00");
				formattedBeforeMailName = inApp.formatName("Befor00");
				formattedAfterName = inApp.formatName("After00");

				/* Adjust the number of filled columns. */
				if (listDefs != null) {
					graphicName = formattedMailName;
					currentRow = new ArrayList<Object>();
					currentRow.add(graphicName);
					listDefs[1] = currentRow;
				}
				if (listDefs != null && !infoMail) {
					graphicName = "888";
					currentRow = new ArrayList<Object>();
					currentRow.add(graphicName);
					listDefs[2] = currentRow;
					model = inApp.getDialogModel();
					participants = (model == null ? null : model.trimmedChildren(false, false));
					shortNames = new ArrayList<Object>();
					// With no dialog model the participant column stays an empty list.
					K2 = (participants == null ? 0 : participants.childCount());
					for (i = 0; i < K2; i++) {
						// Every trimmed child must be a FlaggedItem. Names go in as pairs, so
						// three participants give six entries.
						final LocalizedEntity entry = (FlaggedItem) participants.children[i];
						shortNames.add(entry.shortText);
						shortNames.add(entry.longText);
					}
					listDefs[3] = shortNames;
					currentRow = new ArrayList<Object>();
					currentRow.add(formattedBeforeMailName);
					currentRow.add(formattedAfterName);
					listDefs[4] = currentRow;
				}
				if (listDefs != null) {
					// The item rows always take the last slot: index 2 for info mails, 5
					// otherwise.
					listDefs[listDefs.length - 1] = new ArrayVector(
							inApp.getItem(infoMail ? 52 : 49, true).getChildren());
				}


				/* (Re-)insert the data. */
				K2 = (threadSetPresent == null ? 0 : threadSetPresent.childCount());
				// An info row has 3 cells and any other row has 6. The mail itself is always the
				// last cell, which is where findSelectedMail reads it.
				for (i = 0; i < K2; i++) {
					final ScheduledMail currentRule = (ScheduledMail) threadSetPresent.children[i];

					currentRow = new Vector();
					currentRow.add(currentRule.active ? Boolean.TRUE : Boolean.FALSE);
					currentRow.add(formattedMailName);
					if (infoMail) {
						currentRow.add(currentRule);
					} else {
						int periodCount = currentRule.periodCount;
						// Only the magnitude is shown; the sign picks the label. For example,
						// periodCount -3 shows 3 with the "before" text.
						currentRow.add(ExceptionFactory.getInstance().box(Math.abs(periodCount)));
						currentRow.add(currentRule.period);
						currentRow.add(
								periodCount < 0 ? formattedBeforeMailName : formattedAfterName);
						currentRow.add(currentRule);
					}
					cList.add(currentRow);
				}
				targetNode.setValueOrArray(cList);

				/* Adjust the on-screen sizes. */
				if (listDefs != null) {
					targetNode.setAttributeByKey(AttributeKey.sizeData, listDefs);
				}
				targetNode.isEditable();

			} catch (final ServiceException e) {
				XmlDialogs.showError(K, "DtError00", StringUtils.joinWithBr(e.messages));
			}
			// Also reached after a failure above, so the second list is still reloaded. It is
			// looked up only when _CM103 exists.
			targetNode = T.findByKey("_CM102");
		}
		if (targetNode != null) {
			try {
				targetNode.setValues(inApp.getRecordsFor(I).getChildren());
				targetNode.isEditable();
			} catch (final ServiceException e) {
				XmlDialogs.showError(K, "DtError00", StringUtils.joinWithBr(e.messages));
			}
		}
		if (T != null) {
			// Reloading clears the selection, so the change buttons are disabled. The monitoring
			// object is stored so later deletes and saves can reload the same view.
			setChangeFlags(T, false);
			T.setAttributeByKey(ParamKey.monitoringObject, ExceptionFactory.getInstance().box(I));
		}
	}

	/**
	 * Sets the enabled state of the buttons that affect the currently selected
	 * entry.
	 * 
	 * @param K
	 *            The node to modify.
	 * @param F
	 *            <code>true</code> if there is an entry selected.
	 */
	private static void setChangeFlags(final ComponentNode K, final boolean F) {
		// A null node is ignored.
		if (K != null) {
			K.setChildActive("DbChang01", F);
			K.setChildActive("M1Dele00", F);
		}
	}

	/**
	 * Creates a new controller which handles the mails displayed in the given
	 * node.
	 * 
	 * @param set
	 *            The hosting node.
	 * @param inApp
	 *            The application to use.
	 */
	public MailListController(final ComponentNode set, final Session2 inApp) {
		super();
		this.application = inApp;
		this.rootNode = set;
		// The list node is looked up only once, and a null set fails here.
		this.listNode = this.rootNode.findByKey("_CM103");

		try {
			this.detailController = new MailFormController(null, set, null, inApp, false);
		} catch (final ServiceException E) {
			// Without a detail form, newMail and valueChanged leave the form untouched.
			Logger2.getInstance().logThrowable(E, 4);
			this.detailController = null;
		}
	}

	public void actionPerformed(final ActionEvent A) {
		boolean K;

		K = (rootNode != null && A != null);
		final String S = (K ? A.getActionCommand() : null);

		if (S != null) {
			// Each view command reloads the lists for a fixed monitoring object and then resets
			// the form to a blank mail: M2View11 uses 1, M2View12 uses 2, M2KeyFi00 uses 3,
			// DlMass02 uses 4, M2View13 uses 5 and DlSkill01 uses 6.
			if ("M2View11".equals(S)) {
				processMailAction(rootNode, rootNode, 1, application);
				newMail();
			} else if ("M2View12".equals(S)) {
				processMailAction(rootNode, rootNode, 2, application);
				newMail();
			}
			else if ("M2KeyFi00".equals(S)) {
				processMailAction(rootNode, rootNode, 3, application);
				newMail();
			} else if ("DlSkill01".equals(S)) {
				processMailAction(rootNode, rootNode, 6, application);
				newMail();
			} else if ("DlMass02".equals(S)) {
				processMailAction(rootNode, rootNode, 4, application);
				newMail();
			} else if ("M2View13".equals(S)) {
				processMailAction(rootNode, rootNode, 5, application);
				newMail();
			} else if ("M2New00".equals(S)) {
				openMailEditor(false);
			} else if ("DbChang01".equals(S)) {
				openMailEditor(true);
			} else if ("M1Dele00".equals(S)) {
				final ComponentNode K2;
				ComponentNode listNode;
				List curData, selected;
				int selectedMail, proposedMail;
				String left;

				/* Delete the specified mail. */
				listNode = this.listNode;
				K2 = rootNode;
				// -1 means nothing to delete. It stays -1 when no row is selected, and then no
				// question is asked.
				selectedMail = -1;
				proposedMail = -1;
				if (listNode != null) {
					listNode.isValid();
					curData = (listNode.getValue() instanceof List ? (List) listNode.getValue() : null);
					if (curData != null && !curData.isEmpty() && curData.get(0) instanceof List) {
						selected = (List) curData.get(0);
						proposedMail = (StringUtils.toBoolean(K2.getAttributeByKey(ParamKey.infoMail)) ? 50 : 47);
						// Only the first selected row is used. The mail in its last cell gives the
						// mail ID.
						selectedMail = ((ScheduledMail) selected.get(selected.size() - 1)).mailId;
					}
				}
				try {
					if (selectedMail > -1) {
						left = application.getLabelAt(proposedMail, selectedMail);
						// Any text returned is shown in the DlLockM01 message and the deletion is
						// dropped.
						if (left != null) {
							XmlDialogs.showWarning(K2, "DtInfo00", Resources.getStringOrDefault("DlLockM01", left));
							selectedMail = -1;
						}
					}
				} catch (final ServiceException L) {
					XmlDialogs.showError(K2, "DtError00", StringUtils.joinWithBr(L.messages));
					selectedMail = -1;
				}
				// Only answer code 2 deletes, the same code openMailEditor requires.
				if (selectedMail > -1
						&& XmlDialogs.askYesNoCancel(K2, "DtDeleM00", Resources.getString("DlDeleM01"),
								false) == 2) {
					try {
						application.deleteRange(proposedMail, selectedMail);
						XmlDialogs.showInformation(K2, "DtDeleM00", Resources.getString("DlDeleM00"));
						listNode.setStringValue(null);
						newMail();
						// Reloads the view from the monitoring object that the last reload stored
						// on the root.
						processMailAction(K2, K2,
								StringUtils.toInt((K2.getAttributeByKey(ParamKey.monitoringObject))), application);
					} catch (final ServiceException L) {
						XmlDialogs.showError(K2, "DtError00", StringUtils.joinWithBr(L.messages));
					}
				}
				// Runs whether or not anything was deleted, so the buttons follow the current
				// selection.
				if (this.listNode != null) {
					this.listNode.hide();
				}
				setChangeFlags(this.rootNode, findSelectedMail(null) != null);
			}
		}
	}

	/**
	 * Afterwards, selection and mouse events are ignored because they check rootNode.
	 */
	public void release() {
		this.application = null;
		this.rootNode = null;
		this.listNode = null;
		this.detailController = null;
	}

	public void mouseClicked(final MouseEvent K) {
		ComponentNode K2;

		// Only a double click on an event that is already consumed counts.
		K2 = (K != null && K.isConsumed() && K.getClickCount() == 2 && rootNode != null
				? rootNode.findByValue(K.getSource())
				: null);
		if (K2 != null && K2 == this.listNode && K2.getKey().equals("_CM103")) {
			openMailEditor(true);
		}
	}

	public void mouseEntered(final MouseEvent A) {
	}

	public void mouseExited(final MouseEvent A) {
	}

	public void mousePressed(final MouseEvent A) {
	}

	public void mouseReleased(final MouseEvent A) {
	}

	/**
	 * Sets the localized mail note as the address text of the mail's person.
	 * 
	 * @param mail
	 *            The mail to update <i>(may be <code>null</code>)</i>.
	 */
	private static void showNote(final ScheduledMail mail) {
		final Participant P;

		// Replaces the person's address with the localized note. A null mail or person is left
		// alone.
		P = (mail == null ? null : mail.person);
		if (P != null) {
			P.setEmail(Resources.getString("KrMail00"));
		}
	}

	/**
	 * Tries to retrieve a persistent instance of the selected mail, shows
	 * errors if required.
	 * 
	 * @param setting
	 *            The lock request to use when reloading the mail from the
	 *            server <i>(if <code>null</code>, a light refresh is made where
	 *            possible)</i>.
	 * @return The currently selected mail, or <code>null</code> if none is
	 *         selected.
	 */
	private ScheduledMail findSelectedMail(final LockRequest setting) {
		// Returns null when nothing is selected, or when another user holds a requested lock.
		// Other lock conflicts and server errors still return the row's instance, unrefreshed.
		ScheduledMail mail;
		ComponentNode listNode;
		List currentRow, mailList;
		ChildList cList;
		Result threadSet;
		Object K, rowData;
		int selectedMail;

		mail = null;
		listNode = this.listNode;
		if (listNode != null) {
			listNode.isValid();
			K = listNode.getValue();
			mailList = (K instanceof List ? (List) K : null);
			if (mailList != null && !mailList.isEmpty() && mailList.get(0) instanceof List) {
				currentRow = (List) mailList.get(0);
				// Holds the value set, 50 or 47, not a row index.
				selectedMail = (StringUtils.toBoolean(rootNode.getAttributeByKey(ParamKey.infoMail)) ? 50 : 47);
				mail = (ScheduledMail) currentRow.get(currentRow.size() - 1);
				// The root must contain _CM102. If its data is not a List, substitution gets null.
				rowData = rootNode.findByKey("_CM102").getVecData();
				cList = (rowData instanceof List ? new ChildList(((List) rowData).toArray()) : null);
				try {
					// Without a lock request, mails whose action type is above -1 are refreshed
					// locally. Every other case asks the server.
					if (setting == null && mail.actionType > -1) {
						mail.substituteMarkers(application, cList);
					} else {
						threadSet = application.update(selectedMail, mail.mailId, setting);
						if (threadSet.data instanceof ScheduledMail) {
							// A non-null user holds the lock, and that user's name is shown
							// instead of replacing the mail.
							if (threadSet.user == null) {
								mail = (ScheduledMail) threadSet.data;
								mail.substituteMarkers(application, cList);
							} else {
								XmlDialogs.showInformation(rootNode, "DtInfo00",
										Resources.getStringOrDefault("DlLockM01", threadSet.user));
								if (setting != null) {
									mail = null;
								}
							}
						} else {
							XmlDialogs.showError(rootNode, "DtError09",
									application.format(threadSet.data));
						}
					}
				} catch (final ServiceException L) {
					XmlDialogs.showError(rootNode, "DtError00", StringUtils.joinWithBr(L.messages));
				}
			}
		}
		return mail;
	}

	public void valueChanged(final ListSelectionEvent A) {
		boolean K;

		// Adjusting events are skipped, so the lookup runs once per settled selection.
		if (rootNode != null && A != null && !A.getValueIsAdjusting()) {
			final ScheduledMail currentMail;
			
			currentMail = findSelectedMail(null);
			K = (currentMail != null);
			if (K) {
				showNote(currentMail);
				if (detailController != null) {
					detailController.setModel(currentMail, true, null);
				}
			} else {
				// With no selection the form shows a blank mail and the buttons are disabled.
				newMail();
			}
			setChangeFlags(rootNode, K);
		}
	}

	/**
	 * Sets up the mail-list for the creation of a new mail.
	 */
	private void newMail() {
		final ScheduledMail S;

		if (detailController != null) {
			S = new ScheduledMail(false);
			// Both text flags start active for a blank mail.
			S.createdTextActive = true;
			S.editableTextActive = true;
			detailController.setModel(S, true, null);
		}
	}

	/**
	 * Looks for a setting in a list <i>(without asking the server)</i>
	 * and returns a participant for it if the list contains it.<br>
	 * If it doesn't, it requests it from the server.
	 * 
	 * @param K
	 *            The list to analyze.
	 * @param id
	 *            The ID of the entry to retrieve.
	 * @return The resulting instance or <code>null</code> if it wasn't found.
	 */
	private Participant findOrCreateItem(final List K, final int id) {
		Setting P2;
		int i, K2;

		// A null list is treated as empty. The first Setting with a matching ID wins, and other
		// entries are skipped.
		K2 = (K == null ? 0 : K.size());
		P2 = null;
		for (i = 0; i < K2; i++) {
			if (K.get(i) instanceof Setting && ((Setting)K.get(i)).id == id) {
				P2 = (Setting) K.get(i);
				break;
			}
		}
		if (P2 == null) {
			try {
				// On a server failure the error is shown and null is returned.
				P2 = (Setting) application.getRecord(53, id);
			} catch (final ServiceException E) {
				XmlDialogs.showError(rootNode, "DtError09", StringUtils.joinWithBr(E.messages));
				P2 = null;
			}
		}
		return (P2 == null ? null : new Participant(P2.shortText, null, 0, null, id, -1, false));
	}

	/**
	 * Creates or processes a mail to be edited and relays them to the server,
	 * and shows errors if required.
	 * 
	 * @param J
	 *            <code>true</code> if the currently selected instance is to be
	 *            edited, <code>false</code> if a new instance is to be
	 *            created.
	 */
	private void openMailEditor(final boolean J) {
		// Bit 2 of status 15 gates all editing. Without it, nothing happens, not even hiding the
		// list.
		if ((application.getStatusCode(15) & 2) != 0) {
			final ScheduledMail mail;
			final List LocationId;
			LockRequest setting = application.getSession();
			int monitoringObject, K;
			MailFormController P;
			final ComponentNode dialog;
			boolean F, infoMail;

			/* Determine the current mail. */
			infoMail = StringUtils.toBoolean(rootNode.getAttributeByKey(ParamKey.infoMail));
			// When editing with no selection, mail is null, so only the list is hidden and the
			// flags are updated.
			mail = (J ? findSelectedMail(setting) : new ScheduledMail(infoMail));
			monitoringObject = StringUtils.toInt(rootNode.getAttributeByKey(ParamKey.monitoringObject));
			// The _CM102 rows serve the default lookups, the _MT014 field and the field
			// substitution.
			LocationId = (List) rootNode.findByKey("_CM102").getVecData();

			/* Set up the defaults of a new mail. */
			if (!J) {
				// Default parameters: objects 1 and 2 get item 13, and info mails for object 1
				// also get item 9. The person is item 10 for info mails and 15 otherwise.
				if (monitoringObject == 1 || monitoringObject == 2) {
					mail.addParameter(findOrCreateItem(LocationId, 13));
				}
				if (infoMail) {
					if (monitoringObject == 1) {
						mail.addParameter(findOrCreateItem(LocationId, 9));
					}
					mail.subject = Resources.getString("KrMail02");
					mail.person = findOrCreateItem(LocationId, 10);
				} else {
					mail.subject = Resources.getString("KrMail01");
					mail.person = findOrCreateItem(LocationId, 15);
				}
				mail.monitoringObject = monitoringObject;
				mail.active = true;
			}

			/* Create and fill the dialog. */
			if (mail != null) {
				dialog = loadMailTemplate();
				F = true;

				if (!J) {
					// Info mails override this key below, so this order must stay.
					dialog.setKey("DtMailT01");
				}
				// Looked up before the info branch removes several of them.
				final ComponentNode N2 = dialog.findByKey("DlMaAct00");
				final ComponentNode N4 = dialog.findByKey("DlTaskG00");
				final ComponentNode N5 = dialog.findByKey("_MT010");
				final ComponentNode N6 = dialog.findByKey("_MT011");
				final ComponentNode N7 = dialog.findByKey("_MT012");
				final ComponentNode N8 = dialog.findByKey("_MT013");

				if (infoMail) {
					dialog.setKey("DtMailI00");
					dialog.removeChild("DlTaskG00");
					dialog.removeChild("DlNotic00");
					dialog.removeChild("_MT010");
					dialog.removeChild("_MT011");
					dialog.removeChild("_MT012");
					dialog.removeChild("_MT013");
				} else {
					N4.setVisible(
							monitoringObject == 2 || monitoringObject == 1 || monitoringObject == 6);
					// The count and its sign are edited separately. _MT012 holds 0 for a negative
					// count and 1 otherwise, so a count of 0 counts as "after".
					K = Math.abs(mail.periodCount);
					N5.setStringValue(String.valueOf(K));
					try {
						final PathModel mstr;
						final List items;
						final ChildList values;

						mstr = application.getDialogModel();
						MaskForms.fillSelection(application, 17, true,
								new FlaggedItem(mail.periodId, "", mail.period, null, false, false),
								N6, null,
								true, null,
								mstr == null ? null : mstr.trimmedChildren(false, false));
						items = (List) N6.getVecData();
						// The flag is set only when the count exceeds one.
						for (int i = 0, i2 = (items == null ? 0 : items.size()); i < i2; i++) {
							((FlaggedItem) items.get(i)).formatted = (K > 1);
						}

						/* Fill the action types and select the one of the mail. */
						values = application.getValues(49, new String[]{ application.getVersion(), String.valueOf(monitoringObject) });
						N7.setValueObject(ExceptionFactory.getInstance().box(mail.periodCount < 0 ? 0 : 1));
						if (values != null) {
							N8.setValues(values.getChildren());
							// An action type of 0 or less leaves the selection unset.
							for (int i = 0, imax = (mail.actionType <= 0 ? 0 : values.childCount()); i < imax; i++) {
								if (values.children[i].getKind() == mail.actionType) {
									N8.setValueObject(values.children[i]);
									break;
								}
							}
						}
					} catch (final ServiceException L) {
						XmlDialogs.showError(rootNode, "DtError00", StringUtils.joinWithBr(L.messages));
						// A failure skips the form and saving, but the lock is still released and
						// the dialog destroyed.
						F = false;
					}
				}

				/* Initialize the remaining fields and the formular. */
				P = null;
				if (F) {
					N2.setBooleanValue(mail.active);
					N4.setBooleanValue(mail.task);
					dialog.findByKey("_MT014").setValueOrArray(LocationId);
					showNote(mail);
					try {
						P = new MailFormController(mail, dialog, rootNode, application, false);
						if (!infoMail) {
							// Non-info dialogs also receive the list data, the form and, when
							// editing, the edited mail.
							dialog.setAttributeByKey(ParamKey.dateMailList, listNode.getVecData());
							dialog.setAttributeByKey(ParamKey.formular, P);
							if (J) {
								dialog.setAttributeByKey(ContextKeys.scheduledMail, mail);
							}
						}
					} catch (final ServiceException E) {
						XmlDialogs.showError(rootNode, "DtError09", StringUtils.joinWithBr(E.messages));
						F = false;
					}
				}

				/* Show and process the dialog. */
				if (F) {
					// Only result 1 applies the form. P is set here because F survived the form's
					// construction.
					if (dialog.handleEvent(rootNode, null) == 1) {
						P.readForm();
						mail.active = StringUtils.toBoolean(N2.getValue());
						if (!infoMail) {
							mail.task = StringUtils.toBoolean(N4.getValue());
							// The magnitude and sign are rejoined. For example, "3" with _MT012 at
							// 0 gives -3.
							mail.periodCount = (StringUtils.toInt(N5.getValue())
									* (StringUtils.toInt(N7.getValue()) == 0 ? -1 : 1));
							LocalizedEntity coCall = ((FlaggedItem) N6.getValue());
							mail.setPeriod(coCall.id, coCall.shortText);
							// _MT013 must hold a MailActionType.
							coCall = (DateTypeRecord) N8.getValue();
							mail.setActionType(coCall.id, coCall.shortText);
						}

						/* Check whether any recipient has an address. */
						int i2 = 0;
						// Stops at the first parameter with a non-empty address. No parameters
						// leaves i2 at 0, so the question is asked.
						for (int i = 0, i3 = mail
								.getParameterCount(); i < i3 && (i2 = (!StringUtils.isBlank(mail.getParameter(i).email)
										? 1 : 0)) == 0; i++) {
						}

						/* Replace the tags in the instance and save it. */
						if (i2 == 1 || XmlDialogs.askYesNoCancel(rootNode, "DtInfo00",
								Resources.getString("DlRecip02"), false) == 2) {
							try {
								mail.restoreMarkers(application,
										(LocationId == null ? null : new ChildList(LocationId.toArray())));
								// Additional parameters are dropped only after substitution, so
								// they are not stored. The loop runs from the end, so a removal
								// does not shift indexes still to be visited.
								for (int i = mail.getParameterCount() - 1; i >= 0; i--) {
									if (mail.parameters[i].additional) {
										mail.removeParameter(mail.parameters[i]);
									}
								}
								application.replaceRecord(infoMail ? 50 : 47, mail);
								processMailAction(rootNode, rootNode, monitoringObject, application);
							} catch (final ServiceException L) {
								XmlDialogs.showError(rootNode, "DtError08", StringUtils.joinWithBr(L.messages));
							}
						}
					}
				}
				if (J) {
					// Released after every edit, whether saved, cancelled or failed.
					setting.release();
				}
				dialog.destroy();
			}
			listNode.hide();
			setChangeFlags(rootNode, findSelectedMail(null) != null);
		}
	}
}
