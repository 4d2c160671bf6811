package unnamed;

import java.awt.Font;
import java.util.List;

/**
 * Binds a ScheduledMail to a mail form node. It registers itself on the form under
 * ParamKey.formular and accepts new participants through ItemFilter.
 */
public final class MailFormController implements ItemFilter {

	ScheduledMail model;
	final ComponentNode mailForm;
	
	/**
	 * With a null formular the dialog is loaded from the resource and set up here. Otherwise the
	 * given form is used and its recipients are read into the model.
	 */
	public MailFormController(ScheduledMail model, ComponentNode formular, ComponentNode parent, Session2 context, boolean showAll) {
		// load the dialog when no form is given
		if (formular == null) {
			mailForm = XmlDialogs.loadFromPath("kern/process/resources/diaMailFormular.xml");
			
			mailForm.removeChild("_MF101");
			mailForm.removeChild("_MF102");
			mailForm.setChildEditable("DbAdd00", true);
			mailForm.setChildEditable("DbDelet00", true);
			if (!model.adminMessageEnabled) {
				mailForm.setChildEnabled("_MF030", false);
			}
			boolean passwordNeeded = context.isPasswordRequired();
			long startDate = model.startDate;
			ComponentNode child = mailForm.findChild("_MF104");
			
			if (child != null) {
				// Long.MIN_VALUE marks an unset date. When showAll is set or the start is unset,
				// the field shows the current time.
				child.setText(StringUtils.formatGermanDate((showAll || startDate == Long.MIN_VALUE) ? System.currentTimeMillis() : startDate));
				child.setEditable(passwordNeeded);
			}
			long endDate = model.endDate;
			child = mailForm.findChild("_MF107");
			
			if (child != null) {
				// An unset end date, or showAll, leaves the field empty.
				child.setText((showAll || endDate == Long.MIN_VALUE) ? "" : StringUtils.formatGermanDate(endDate));
				child.setEnabled(passwordNeeded);
			}
			if (!passwordNeeded) {
				mailForm.removeChild("_MF105");
				mailForm.removeChild("DlSendD01");
				mailForm.removeChild("_MF108");
			}
			if (showAll) {
				mailForm.findChild("_MF040").setProperty(PropertyKey.addToParent, null);
				mailForm.setChildValue("_MF110", startDate == Long.MIN_VALUE ? "" : (Object) StringUtils.formatGermanDate(startDate));
				mailForm.setChildValue("_MF112", endDate == Long.MIN_VALUE ? "" : (Object) StringUtils.formatGermanDate(endDate));
				mailForm.setChildProperty("DbRejec00", PropertyKey.label, "DlEnd00");
				
				if (context.containsUser("2.6.0")) {
					child = mailForm.findChild("DbOpenP00");
					
				} else {
					child = null;
				}
				if (child != null) {
					String key;
					
					// label depends on the kind of attachment
					switch (model.attachmentType) {
					  case 2: 
					  	key = "DbOpenD00";
					  	break;

						case 4: 
							key = "DbOpenT00";
							break;

						case 5: 
							key = "M2AudiS00";
							break;

						case 6: 
							key = "DbOpenS00";
							break;
					  
					  default:
					  	// Any other attachment type keeps the current label.
					  	key = child.getLabel();
					}
					child.updateProperty(PropertyKey.addToParent, null);
					child.updateProperty(PropertyKey.label, key);
					// DlClMai00 is handled only when DbOpenP00 was found. Otherwise child stays
					// null and the next block is skipped.
					child = mailForm.findChild("DlClMai00");
				}
				if (child != null) {
					child.updateProperty(PropertyKey.addToParent, null);
					child.findChild(StringUtils.brToNewline(Settings.getProperty("closemailform")));
				}
			}
			// remove add and remove user component
			mailForm.setChildProperty("_MF004", PropertyKey.addToParent, null);
			mailForm.setChildProperty("_MF005", PropertyKey.addToParent, null);
			setEditable(true);
			mailForm.updateProperty(PropertyKey.bevelBorder, null);
			
		} else {
			mailForm = formular;
		}
		// register controller to mail form
		mailForm.setParam(ParamKey.formular, this);
			
		// This runs only for a given form. A value in _MT014 that is not a List passes null to
		// initRecipients.
		if (formular != null && model != null) {
			ComponentNode recipientNode = formular.findChild("_MT014");
			Object recipients = recipientNode == null ? null : recipientNode.getValue();
			model.initRecipients(context, recipients instanceof List ? new ChildList(((List<?>) recipients).toArray()) : null);
		}
		// The field model is set only here. A null model leaves it null and the form unfilled.
		setModel(model, false, parent);
	}
	
	public final void readForm() {
		// Pending edits are committed first, so the child values below include them.
		mailForm.commitEdits();
		
		// keep data in model
		model.description = StringUtils.toTrimmedString(mailForm.getChildValue("_MF100"));
		model.creatorText = StringUtils.toTrimmedString(mailForm.getChildValue("_MF021"));
		model.adminMessage = StringUtils.toTrimmedString(mailForm.getChildValue("_MF031"));
		// read date data
		if (mailForm.findChild("_MF004").getProperty(PropertyKey.addToParent) == null) {
			String dateString = StringUtils.toTrimmedString(mailForm.getChildValue("_MF107"));
			
			model.endDate = StringUtils.isBlank(dateString) ? Long.MIN_VALUE : StringUtils.toMillis((Object) dateString, true);
			dateString = StringUtils.toTrimmedString(mailForm.getChildValue("_MF104"));
			model.startDate = StringUtils.isBlank(dateString) ? Long.MIN_VALUE : StringUtils.toMillis((Object) dateString, true);
		}
	}
	
	public final boolean accepts(Participant newParticipant) {
		boolean result = model.addParameter(newParticipant);
		
		// The summary is rebuilt only when the model took the participant.
		if (result) {
			// update form
			updateSummary();
		}
		return result;
	}
	
	/** Sets the model and fills the form from it; nothing is done if the model is null.
	 */
	public final void setModel(ScheduledMail newMail, boolean yellowForm, ComponentNode parent) {
		// The assignment happens even for null, so a null argument clears the model.
		if ((model = newMail) != null) {
			// mail title
			mailForm.setChildValue("_MF014", model.sender == null ? (Object) null :
					(Object) (model.sender.name + " (" + model.sender.email.trim() + ')'));
			// description
			mailForm.setChildValue("_MF100", (Object) model.description);
			// send to creator
			mailForm.setChildValue("_MF101", model.sendToCreator);
			// creator
			ComponentNode field = mailForm.findChild("_MF021");
			field.setText(model.creatorText);
			field.setEnabled(model.sendToCreator);
			// admin message flag
			mailForm.setChildValue("_MF102", model.adminMessageEnabled);
			// admin message
			field = mailForm.findChild("_MF031");
			field.setText(model.adminMessage);
			field.setEnabled(model.adminMessageEnabled);
			if (!yellowForm) {
				// The dialog parent is set only while getComponent builds the component, then
				// cleared again.
				mailForm.setAttribute(AttributeKey.dialogParent, parent);
				mailForm.getComponent();
				mailForm.setAttribute(AttributeKey.dialogParent, null);
			}
			// update recipient summary
			updateSummary();
			// The search button is removed after the summary update, and M2Searc00 must exist.
			if (yellowForm) {
				// remove search button
				mailForm.findChild("M2Searc00").removeFromParent();
			} 
		}
	}
	
	/** Removes a recipient and the group members following it.
	 */
	public final boolean removeRecipient(Participant user) {
		ScheduledMail mail = model;
		// The summary is refreshed, and true returned, only when the user was found.
		int index = mail.removeParticipant(user);
		boolean isFound = index > -1;
		
		// remove the group members that follow
		for (; index < mail.getParticipantCount(); index = mail.removeParticipant(user)) {
			// The entry now at the removed index is checked. Following group members are removed
			// in turn until the first non-member or the list end.
			user = mail.getParticipant(index);
			// stop at the first entry that is no group member
			if (!((Participant) user).groupMember) {
				break;
			}
		}
		if (isFound) {
			updateSummary();
		}
		return isFound;
	}
	
	/** Confirm to send mail.
	 */
	public final boolean confirmSend(ComponentNode server) {
		// set predefined text
		mailForm.setMessageKey(model.scheduled ? "DtMail02" : "DtMail03");
		
		// Only a dialog result of 1 counts as confirmed.
		return mailForm.showModal(server, null) == 1;
	}
	
	void setEditable(boolean editable) {
		if (mailForm != null) {
			mailForm.setChildEditable("_MF031", editable);
			mailForm.setChildEditable("_MF100", editable);
		}
	}
	
	/**
	 * Builds an HTML recipient list separated by "; ". Entries with neither name nor email are
	 * skipped. The first matching state picks the colour: group member, sent, pending, no email.
	 * Otherwise there is no font tag.
	 */
	private void updateSummary() {
		StringBuffer summary = null;
		int count = model.getParticipantCount();
		
		for (int index = 0; index < count; index++) {
			Participant participantData = model.getParticipant(index);
			String userName = participantData.name;
			String eMail = participantData.email;
			
			if (!StringUtils.isBlank(userName) || !StringUtils.isBlank(eMail)) {
				// divide by semicolon
				if (summary != null) {
					summary.append("; ");
				}
				if (summary == null) {
					summary = new StringBuffer(256);
				}
				// --- color by state, group members first ---
				if (participantData.groupMember) {
					userName = "<FONT COLOR=#404000>";
					
				} else if (participantData.sentId > -1) {
					userName = "<FONT COLOR=GREEN>";
					
				} else if (participantData.pendingId > -1) {
					userName = "<FONT COLOR=BLUE>";
					
				} else if (eMail.length() == 0) {
					userName = "<FONT COLOR=RED>";
					
				} else {
					userName = null;
				}
				if (userName != null) {
					summary.append(userName);
				}
				summary.append(participantData.name);
				if (!StringUtils.isBlank(participantData.email)) {
					summary.append(" (");
					summary.append(participantData.email);
					summary.append(')');
				}
				if (userName != null) {
					summary.append("</FONT>");
				}
			}
		}
		// create html code
		ComponentNode summaryField = mailForm.findChild("_MF011");
		Font font = summaryField.getComponent().getFont();
		
		// No entries gives empty text. The paragraph style uses the font family and size of the
		// field's component.
		summaryField.setText(summary == null ?
				"" : "<p style=\"font-family: " + font.getFamily() + "; size: " + font.getSize() + 
					"\">" + summary.toString());
		
		summaryField.isEditable();
	}
}
