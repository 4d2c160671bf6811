/*
 * Binds a ScheduledMail to a mail dialog tree. The constructor either builds and adjusts a new
 * form or adopts a given one, registers itself on it, and calls setModel to fill the fields.
 * readForm copies the subject and texts back into the model, and also the send and resend dates
 * when they are in use; Long.MIN_VALUE stands for an unset date in both directions. Recipients
 * change through accepts and removeRecipient, and each successful change rebuilds the coloured
 * HTML recipient summary.
 */
package unnamed;

import java.awt.Font;
import java.util.List;

public final class MailFormController implements ItemFilter {

	/**
	 * Set by setModel. readForm, accepts, removeRecipient, confirmSend and updateSummary all read
	 * it, so they expect a model to be set.
	 */
	ScheduledMail model;
	final ComponentNode mailForm;
	
	public MailFormController(ScheduledMail model, ComponentNode formular, ComponentNode parent, Session2 context, boolean showAll) throws ServiceException {
		// load the dialog when no form is given
		if (formular == null) {
			// Only a newly loaded dialog is adjusted below. A form passed in is used unchanged
			// apart from the controller registration.
			mailForm = XmlDialogs.loadFromPath("kern/process/resources/diaMailFormular.xml");
			
			mailForm.removeChild("_MF101");
			mailForm.removeChild("_MF102");
			mailForm.setChildAttributeFlag("DbAdd00", PropertyKey.editable, true);
			mailForm.setChildAttributeFlag("DbDelet00", PropertyKey.editable, true);
			if (!model.editableTextActive) {
				mailForm.setChildActive("_MF030", false);
			}
			// The password requirement decides whether the start and end fields can be edited, and
			// whether the three children removed below stay in the form.
			boolean passwordNeeded = context.isPasswordRequired();
			long startDate = model.sendDate;
			ComponentNode child = mailForm.findByKey("_MF104");
			
			if (child != null) {
				// The start field shows the current time when showAll is set or no send date
				// exists (Long.MIN_VALUE); otherwise it shows the stored send date.
				child.setStringValue(StringUtils.formatGermanDate((showAll || startDate == Long.MIN_VALUE) ? System.currentTimeMillis() : startDate));
				child.setFlag(PropertyKey.editable, passwordNeeded);
			}
			long endDate = model.resendDate;
			child = mailForm.findByKey("_MF107");
			
			if (child != null) {
				// Under the same conditions the end field stays empty; otherwise it shows the
				// resend date.
				child.setStringValue((showAll || endDate == Long.MIN_VALUE) ? "" : StringUtils.formatGermanDate(endDate));
				child.setEnabled(passwordNeeded);
			}
			if (!passwordNeeded) {
				mailForm.removeChild("_MF105");
				mailForm.removeChild("DlSendD01");
				mailForm.removeChild("_MF108");
			}
			if (showAll) {
				// With showAll the stored dates are also written into _MF110 and _MF112 as they
				// are, left empty where they are unset.
				mailForm.findByKey("_MF040").setAttribute(PropertyKey.addToParent, null);
				mailForm.setChildValue("_MF110", startDate == Long.MIN_VALUE ? "" : (Object) StringUtils.formatGermanDate(startDate));
				mailForm.setChildValue("_MF112", endDate == Long.MIN_VALUE ? "" : (Object) StringUtils.formatGermanDate(endDate));
				mailForm.setChildAttribute("DbRejec00", PropertyKey.label, "DlEnd00");
				
				// DbOpenP00 is only used when the context contains the key "2.6.0". Otherwise
				// child stays null, and the close-mail text below is skipped too.
				if (context.containsUser("2.6.0")) {
					child = mailForm.findByKey("DbOpenP00");
					
				} else {
					child = null;
				}
				if (child != null) {
					// Monitoring object kinds 2, 4, 5 and 6 get their own label keys. Any other
					// kind keeps the button's current label, so setting it again below changes
					// nothing.
					String key;
					
					// label depends on the kind of attachment
					switch (model.monitoringObject) {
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
					  	key = child.getLabel();
					}
					child.setAttribute(PropertyKey.addToParent, null);
					child.setAttribute(PropertyKey.label, key);
					// child is reused for the close-mail text field, so that field is filled only
					// when the button branch ran.
					child = mailForm.findByKey("DlClMai00");
				}
				if (child != null) {
					child.setAttribute(PropertyKey.addToParent, null);
					child.setStringValue(StringUtils.brToNewline(Settings.getProperty("closemailform")));
				}
			}
			// remove add and remove user component
			mailForm.setChildAttribute("_MF004", PropertyKey.addToParent, null);
			// readForm reads the dates only when _MF004 has a null addToParent, so forms built
			// here always have their dates read back.
			mailForm.setChildAttribute("_MF005", PropertyKey.addToParent, null);
			// mailForm is already assigned at this point, so setEditable makes _MF031 and _MF100
			// editable in the new form.
			setEditable(true);
			mailForm.setAttribute(PropertyKey.bevelBorder, null);
			
		} else {
			// A given form has its dates read back only if its own _MF004 child also has a null
			// addToParent.
			mailForm = formular;
		}
		// register controller to mail form
		mailForm.setAttributeByKey(ParamKey.formular, this);
			
		// Only for a given form with a model: if the recipient value of _MT014 is a List, it is
		// copied into a ChildList for substituteMarkers; any other value passes null.
		if (formular != null && model != null) {
			ComponentNode recipientNode = formular.findByKey("_MT014");
			Object recipients = recipientNode == null ? null : recipientNode.getValue();
			model.substituteMarkers(context, recipients instanceof List ? new ChildList(((List<?>) recipients).toArray()) : null);
		}
		// Runs last, after the controller is registered. A null model leaves the form as it is.
		setModel(model, false, parent);
	}
	
	public final void readForm() {
		// The tree is validated before any child value is read, and texts are stored trimmed.
		mailForm.validateTree();
		
		// keep data in model
		model.subject = StringUtils.toTrimmedString(mailForm.getChildValue("_MF100"));
		model.createdText = StringUtils.toTrimmedString(mailForm.getChildValue("_MF021"));
		model.editableText = StringUtils.toTrimmedString(mailForm.getChildValue("_MF031"));
		// read date data
		if (mailForm.findByKey("_MF004").getAttribute(PropertyKey.addToParent) == null) {
			String dateString = StringUtils.toTrimmedString(mailForm.getChildValue("_MF107"));
			
			// A blank field becomes Long.MIN_VALUE, the same unset value the constructor tests
			// for.
			model.resendDate = StringUtils.isBlank(dateString) ? Long.MIN_VALUE : StringUtils.toMillis((Object) dateString, true);
			dateString = StringUtils.toTrimmedString(mailForm.getChildValue("_MF104"));
			model.sendDate = StringUtils.isBlank(dateString) ? Long.MIN_VALUE : StringUtils.toMillis((Object) dateString, true);
		}
	}
	
	public final boolean accepts(Participant newParticipant) {
		// The model decides whether the participant is added. The summary is rebuilt only on
		// success, and the model's answer is returned as it is.
		boolean result = model.addParameter(newParticipant);
		
		if (result) {
			// update form
			updateSummary();
		}
		return result;
	}
	
	/** Sets the model and fills the form from it; nothing is done if the model is null.
	 */
	public final void setModel(ScheduledMail newMail, boolean yellowForm, ComponentNode parent) {
		// The assignment also happens for null, so a null newMail clears the model and skips every
		// form update. The title is the person's name followed by the trimmed email in
		// parentheses, or null when there is no person.
		if ((model = newMail) != null) {
			// mail title
			mailForm.setChildValue("_MF014", model.person == null ? (Object) null :
					(Object) (model.person.name + " (" + model.person.email.trim() + ')'));
			// description
			mailForm.setChildValue("_MF100", (Object) model.subject);
			// send to creator
			mailForm.setChildValue("_MF101", model.createdTextActive);
			// creator
			ComponentNode field = mailForm.findByKey("_MF021");
			// Each text field gets its text and is enabled only while the matching active flag is
			// set.
			field.setStringValue(model.createdText);
			field.setEnabled(model.createdTextActive);
			// admin message flag
			mailForm.setChildValue("_MF102", model.editableTextActive);
			// admin message
			field = mailForm.findByKey("_MF031");
			field.setStringValue(model.editableText);
			field.setEnabled(model.editableTextActive);
			if (!yellowForm) {
				// While getComponent2 builds the component, the dialog parent is set; it is
				// cleared right afterwards, so the form keeps no reference to parent.
				mailForm.setAttributeByKey(AttributeKey.dialogParent, parent);
				mailForm.getComponent2();
				mailForm.setAttributeByKey(AttributeKey.dialogParent, null);
			}
			// update recipient summary
			updateSummary();
			// The yellow form's components are already built, so the six values set above are
			// pushed into them.
			if (yellowForm) {
				// remove search button
				mailForm.removeChild("M2Searc00");
				// the form is shown already: its fields take the new values
				showValues(new String[] {"_MF014", "_MF100", "_MF101", "_MF021", "_MF102", "_MF031"});
			} 
		}
	}
	
	/** Puts the values of the named fields into their components, where these are built. */
	private void showValues(String[] keys) {
		for (int i = 0; i < keys.length; i++) {
			ComponentNode field = mailForm.findByKey(keys[i]);
			// Missing or closed fields are skipped.
			if (field != null && !field.isClosed()) {
				field.isEditable();
			}
		}
	}
	
	/** Removes a recipient and the group members following it.
	 */
	public final boolean removeRecipient(Participant user) {
		ScheduledMail mail = model;
		// A result of -1 or below means the user was not in the list. Only this first result
		// decides the return value.
		int index = mail.removeParameter(user);
		boolean isFound = index > -1;
		
		// remove the group members that follow
		for (; index > -1 && index < mail.getParameterCount(); index = mail.removeParameter(user)) {
			// The entry now at the removed index is the one that followed. While it is a group
			// member (additional) it is removed too. E.g. [G, m1, m2, X] with m1 and m2
			// additional: removing G leaves [X]. The loop also ends when the removed entry was the
			// last one.
			user = mail.getParameter(index);
			// stop at the first entry that is no group member
			if (!((Participant) user).additional) {
				break;
			}
		}
		// The summary is refreshed only when something was removed.
		if (isFound) {
			updateSummary();
		}
		return isFound;
	}
	
	/** Confirm to send mail.
	 */
	public final boolean confirmSend(ComponentNode server) {
		// set predefined text
		mailForm.setAttribute(PropertyKey.title, !model.infoMail ? "DtMail02" : "DtMail03");
		
		// The title key depends on infoMail. Only a handleEvent result of 1 counts as
		// confirmation.
		return mailForm.handleEvent(server, null) == 1;
	}
	
	void setEditable(boolean editable) {
		// The null check matters because the constructor calls this method.
		if (mailForm != null) {
			mailForm.setChildAttributeFlag("_MF031", PropertyKey.editable, editable);
			mailForm.setChildAttributeFlag("_MF100", PropertyKey.editable, editable);
		}
	}
	
	private void updateSummary() {
		// summary stays null until the first listed participant, and that null is also what
		// suppresses the leading separator.
		StringBuffer summary = null;
		int count = model.getParameterCount();
		
		for (int index = 0; index < count; index++) {
			Participant participantData = model.getParameter(index);
			String userName = participantData.name;
			String eMail = participantData.email;
			
			// Participants whose name and email are both blank are left out.
			if (!StringUtils.isBlank(userName) || !StringUtils.isBlank(eMail)) {
				// divide by semicolon
				if (summary != null) {
					summary.append("; ");
				}
				if (summary == null) {
					summary = new StringBuffer(256);
				}
				// --- color by state, group members first ---
				if (participantData.additional) {
					// userName is reused as the opening font tag. The checks run in order, so a
					// group member is always dark yellow. Otherwise green marks a variable, blue
					// an address book entry and red an empty email, and a plain participant gets
					// no tag.
					userName = "<FONT COLOR=#404000>";
					
				} else if (participantData.variable > -1) {
					userName = "<FONT COLOR=GREEN>";
					
				} else if (participantData.addressBookId > -1) {
					userName = "<FONT COLOR=BLUE>";
					
				} else if (eMail.length() == 0) {
					userName = "<FONT COLOR=RED>";
					
				} else {
					userName = null;
				}
				if (userName != null) {
					summary.append(userName);
				}
				// E.g. an address book entry Ann with email e gives <FONT COLOR=BLUE>Ann
				// (e)</FONT>, and each further entry is joined by "; ".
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
		ComponentNode summaryField = mailForm.findByKey("_MF011");
		// The wrapper paragraph copies the family and point size of the summary component's font.
		// An empty summary is shown as an empty string with no wrapper.
		Font font = summaryField.getComponent2().getFont();
		
		summaryField.setStringValue(summary == null ?
				"" : "<p style=\"font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt" +
					"\">" + summary.toString());
		
		summaryField.isEditable();
	}
}
