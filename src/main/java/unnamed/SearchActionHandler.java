/*
 * Handles two jobs: picking a value for a field through a search dialog, and, on confirm, checking
 * and applying the chosen ids to a process and its master data. actionPerformed maps an event
 * source to its ComponentNode in the shared tree and opens a tree or list search dialog. It then
 * writes the selected id and text back onto the target field. dispatch walks panels keyed _P100,
 * _P101, … in several tabs, collects messages for missing or duplicate allocations, and rewrites
 * each reference from a panel's old id to its new one. After reset or release, actionPerformed
 * does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class SearchActionHandler
	implements InputHandler, ActionListener, ActionHandler2
{
	/**
	 * Root of the component tree in which event sources and tab keys are looked up; null after
	 * reset.
	 */
	private ComponentNode tree;


	public SearchActionHandler(ComponentNode tree)
	{
		this.tree = tree;
	}

	
	public final void actionPerformed(ActionEvent ae)
	{
		// The clicked node holds the data to search in under ParamKey.object. It names its target
		// field by PropertyKey.target, which is searched for upward from that node.
		final ComponentNode temp = (ae!=null && this.tree!=null) ? this.tree.findByValue(ae.getSource()) : null;
		if(temp!=null) {
			final Object valueObj = temp.getAttributeByKey(ParamKey.object);
			final ComponentNode target = temp.findUpward(temp.getAttribute(PropertyKey.target));
			if(target!=null) {
				// A MenuTreeNode value is shown in the tree search dialog with the target's
				// current id preselected. Any other value goes to the list dialog.
				if(valueObj instanceof MenuTreeNode) {
					final MenuTreeNode treeNode = (MenuTreeNode)valueObj;
					final Object masterDataObj = target.getAttributeByKey(ParamKey.nodeTypes);
					final byte[] masterData = (masterDataObj instanceof byte[]) ? (byte[])masterDataObj : null;
					final int id = StringUtils.toInt(target.getAttributeByKey(ParamKey.object));
					final Object tableIdObj = target.getAttributeByKey(ParamKey.tableId);
					final ComponentNode dia = (ComponentNode)XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
					dia.setButtonsText("kern/process/resources/butAllocateData.xml");
					dia.removeChild("DlDescr00");
					// The table id picks the dialog key; any other id keeps the key the loaded
					// dialog already has.
					switch(StringUtils.toInt(tableIdObj)) {
						case 6:		dia.setKey("DtDocCh00");	break;
						case 10:	dia.setKey("DtResCh00");	break;
						case 30:	dia.setKey("DtKeyFi00");	break;
						case 65:	dia.setKey("DtProCh01");	break;
					}
					final ComponentNode panel00 = dia.findByKey("_TS000");
					panel00.setAttribute(PropertyKey.type, "default.BorderLayout");
					panel00.setAttribute(PropertyKey.label, target.getParent2().getParent2().getKey());
					panel00.setAttributeByKey(ParamKey.tableId, tableIdObj);
					panel00.setValueObject(treeNode);
					panel00.setAttributeByKey(AttributeKey.select, treeNode.findById(id, masterData));
					dia.setAttributeByKey(ParamKey.text, target.getAttributeByKey(ParamKey.text));
					// handleEvent returns the pressed button. Only button 1 takes the selection,
					// so any other button leaves the target unchanged.
					final int buttonPressed = dia.handleEvent(this.tree, null);
					MenuTreeNode result = null;
					if(buttonPressed==1) {
						result = (MenuTreeNode)panel00.getAttributeByKey(AttributeKey.select);
					}
					if(result!=null) {
						// The chosen node's text replaces the field's value, and its id is stored
						// as a decimal string.
						target.setAttribute(PropertyKey.foreground, "000000");
						target.setStringValue(result.toString());
						target.setAttributeByKey(ParamKey.object, String.valueOf(result.id));
						target.isEditable();
					}
					dia.destroy();
				}
				else {
					ComponentNode dia = (ComponentNode)XmlDialogs.loadFromPath("kern/process/resources/diaListSearch.xml");
					dia.setButtonsText("kern/process/resources/butAllocateData.xml");
					ComponentNode panel00 = dia.findByKey("_LS001");
					panel00.setAttribute(PropertyKey.type, "default.BorderLayout");
					final Object tableIdObj = target.getAttributeByKey(ParamKey.tableId);
					switch(StringUtils.toInt(tableIdObj)) {
						case 7:		dia.setKey("DtActCh00");	panel00.setAttribute(PropertyKey.label, "M2Actio02");	break;
						case 11:	dia.setKey("DtUniCh00");	panel00.setAttribute(PropertyKey.label, "M2Unit02");	break;
						case 60:	dia.setKey("DtARTCh00");	panel00.setAttribute(PropertyKey.label, "M2RiscT00");	break;
						case 61:	dia.setKey("DtARACh00");	panel00.setAttribute(PropertyKey.label, "M2RiscA00");	break;
						case 70:	dia.setKey("DtCurCh00");	panel00.setAttribute(PropertyKey.label, "M2Curre00");	break;
						case 85:	dia.setKey("DtScoCh00");	panel00.setAttribute(PropertyKey.label, "M3Scope00");	break;
					}
					panel00.setAttributeByKey(ParamKey.tableId, tableIdObj);
					final ChildList data = (valueObj instanceof ChildList) ? (ChildList)valueObj : null;
					// The preselected entry is the first child whose getKind equals the field's
					// current id. With no data or no match, nothing is preselected.
					final int value = StringUtils.toInt(target.getAttributeByKey(ParamKey.object));
					final int dataCount = (data==null) ? 0 : data.childCount();
					panel00.setValues((data==null) ? null : data.getChildren());
					for(int i=0; i<dataCount; i++) {
						if(data.children[i].getKind()==value) {
							panel00.setValueObject(data.children[i]);
							break;
						}
					}
					dia.setAttributeByKey(ParamKey.text, target.getAttributeByKey(ParamKey.text));
					final int buttonPressed = dia.handleEvent(this.tree, null);
					final Object resultObj = (buttonPressed==1) ? panel00.getValue() : null;
					// The panel may return a List; only its first element is used, and an empty
					// list counts as no choice. Results that are not a LocalizedEntity leave the
					// target unchanged.
					Object result = (resultObj instanceof List) ? ((List)resultObj).isEmpty() ? null : ((List)resultObj).get(0) : resultObj;
					if(result instanceof LocalizedEntity) {
						target.setAttribute(PropertyKey.foreground, "000000");
						target.setStringValue(result.toString());
						target.setAttributeByKey(ParamKey.object, ExceptionFactory.getInstance().box(((LocalizedEntity)result).id));
						target.isEditable();
					}
					dia.destroy();
				}
			}
		}
	}

	public final void reset()
	{
		this.tree = null;
	}

	/** The same as reset: every later event is ignored. */
	public final void release()
	{
		reset();
	}

	/**
	 * Checks and applies the allocations only when cmd is 1 and owner is given; any other call
	 * returns true at once. When any message is collected, it shows them all in one error dialog
	 * and returns false.
	 */
	public final boolean dispatch(int cmd, ComponentNode owner)
	{
		boolean retval = true;
		if((owner!=null) && cmd==1) {
			StringBuffer errors = new StringBuffer(128);
			final String prefix    = "_P";
			final int    dataCount = owner.childCount();
			// First pass: in each child tab, keys _P100, _P101, … are read until one is missing.
			// Any panel whose stored id is below 1 adds a message chosen by its table id, with the
			// panel's text filled in.
			for(int i=0; i<dataCount; i++) {
				ComponentNode panel = owner.getChild(i);
				int childIndex  = 0;
				while(true) {
					ComponentNode childNode = panel.findByKey(prefix + (100+(childIndex++)));
					if(childNode==null)	break;
					if(StringUtils.toInt(childNode.getAttributeByKey(ParamKey.object))<1) {
						String msgKey = null;
						switch(StringUtils.toInt(childNode.getAttributeByKey(ParamKey.tableId))) {
							case  0:	msgKey = "DlAlloc00";	break;
							case  6:	msgKey = "DlAlloc01";	break;
							case  7:	msgKey = "DlAlloc04";	break;
							case 10:	msgKey = "DlAlloc02";	break;
							case 11:	msgKey = "DlAlloc05";	break;
							case 30:	msgKey = "DlAlloc03";	break;
							case 60:	msgKey = "DlAlloc06";	break;
							case 61:	msgKey = "DlAlloc07";	break;
							case 70:	msgKey = "DlAlloc10";	break;
							case 85:	msgKey = "DlAlloc09";	break;
							default:	msgKey = "DlAlloc08";	break;
						}
						final String msg = Resources.getStringOrDefault(
							msgKey, StringUtils.toStringOrEmpty(childNode.getValue()));
						appendMessage(errors, msg);
					}
				}
			}
			// The owner's ParamKey.object must hold the Process. The first participantCount panels
			// of tab M2View02 correspond, in order, to its participants.
			final Process process  = (Process)owner.getAttributeByKey(ParamKey.object);
			int           buForCnt = process.participantCount();
			ComponentNode temp     = this.tree.findByKey("M2View02");
			// Each participant whose id also occurs at another index adds a message, so two equal
			// ids give two messages. This check runs only when the first pass found nothing.
			if(errors.length()==0 && temp!=null && buForCnt>0) {
				final int[] ids = new int[buForCnt];
				for(int i=0; i<buForCnt; i++) {
					final ComponentNode panel = temp.findByKey(prefix + (i+100));
					ids[i] = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
				}
				for(int i=0; i<buForCnt; i++) {
					final int id = ids[i];
					for(int j=0; j<buForCnt; j++) {
						if(i==j)		continue;
						if(id==ids[j]) {
							appendMessage(errors, Resources.getStringOrDefault("DlErrDo01", StringUtils.toStringOrEmpty(temp.getChildValue(prefix + (i+100)))));
							break;
						}
					}
				}
			}
			// The rewrite below runs only with no messages so far and with tab M2View02 present;
			// every later tab is handled inside this block. Conflicts found during the rewrite add
			// messages and make the result false, but changes already made stay in the objects.
			if(errors.length()==0 && temp!=null) {
				final Document2 masterData = (Document2)owner.getAttributeByKey(ParamKey.masterData);
				final int dataVersion = (masterData==null) ? 0 : masterData.getSectionCount();
				// Panels _P100 up to the participant count minus one overwrite each participant's
				// id and name by index.
				for(int i=0; i<buForCnt; i++) {
					final DiagramItem part = process.participants[i];
					final ComponentNode panel = temp.findByKey(prefix + (i+100));
					part.setId(StringUtils.toInt(panel.getAttributeByKey(ParamKey.object)));
					part.setName(StringUtils.toStringOrEmpty(panel.getValue()));
				}
				// panels after the process participants reassign event and master data participants
				ComponentNode panel;
				// buForCnt now serves as the panel index, continuing after the participants.
				// Example: with three participants, _P100–_P102 were used above, so this loop
				// starts at _P103 and stops at the first missing key.
				while((panel=temp.findByKey(prefix + (100+(buForCnt++))))!=null) {
					final int oldId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.oldId));
					final int newId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
					final String text = StringUtils.toStringOrEmpty(panel.getValue());
					for(int i=0; i<process.childCount(); i++) {
						final Activity a = process.getPart(i);
						for(int j=0; j<a.getEventCount(); j++) {
							final RiscActivity event = a.getEvent(j);
							if(event.getCount()==oldId) {
								event.setCount(newId);
								event.setTitle(text);
							}
						}
					}
					if(masterData!=null) {
						if(masterData.responsibleParticipantId==oldId) {
							masterData.responsibleParticipantId   = newId;
							masterData.responsibleParticipant = text;
						}
						if(masterData.processOwnerParticipantId==oldId) {
							masterData.processOwnerParticipantId   = newId;
							masterData.processOwnerParticipant = text;
						}
						if(masterData.processCustomerParticipantId==oldId) {
							masterData.processCustomerParticipantId   = newId;
							masterData.processCustomerParticipant = text;
						}
						for(int k=0; k<dataVersion; k++) {
							final Participant part = masterData.sections[k];
							if(part.participantId==oldId) {
								part.participantId = newId;
								part.setName(text);
							}
						}
					}
				}
				temp          = this.tree.findByKey("M2View12");
				int localIndx = 0;
				while(temp!=null && (panel=temp.findByKey(prefix + (100+(localIndx++))))!=null) {
					final int oldId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.oldId));
					final int newId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
					final String text = StringUtils.toStringOrEmpty(panel.getValue());
					// A document id changes only when the new id is not already listed. Otherwise
					// a message is added and that entry keeps its old id. The same rule applies to
					// each activity's transitions, checked per activity.
					final int docFileCount = (masterData==null) ? 0 : masterData.countProcessSteps();
					for(int k=0; k<docFileCount; k++) {
						final ActivityDocument docFile = masterData.processSteps[k];
						if(docFile.documentId==oldId) {
							if(oldId!=newId && masterData.hasProcessStep(newId)) {
								appendMessage(errors, Resources.getStringOrDefault("DlErrDo02", text));
							}
							else {
								docFile.setDocumentId(newId, text);
							}
						}
					}
					for(int i=0; i<process.childCount(); i++) {
						final Activity a = process.getPart(i);
						for(int j=0; j<a.getTransitionCount(); j++) {
							final ActivityDocument transport = a.getTransition(j);
							if(transport.documentId==oldId) {
								if(oldId!=newId && a.hasTransition(newId)) {
									appendMessage(errors, Resources.getLocalizedString("DlErrDo03", text, a.name));
								}
								else {
									transport.setDocumentId(newId, text);
								}
							}
						}
					}
				}
				temp          = this.tree.findByKey("M2View15");
				localIndx     = 0;
				final int docCount = (masterData==null) ? 0 : masterData.countProcessResources();
				while(temp!=null && (panel=temp.findByKey(prefix + (100+(localIndx++))))!=null) {
					final int oldId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.oldId));
					final int newId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
					final String text = StringUtils.toStringOrEmpty(panel.getValue());
					for(int i=0; i<docCount; i++) {
						final Attribute doc = masterData.processResources[i];
						if(doc.resourceId==oldId) {
							// Resources clash only when the new id already exists with the same
							// output flag, so one resource may appear once with each output value.
							// Activity parameters follow the same rule.
							if(oldId==newId || !masterData.hasProcessResource(newId, doc.output)) {
								doc.setResource(newId, text);
							}
							else {
								appendMessage(errors, Resources.getStringOrDefault("DlErrDo04", text));
							}
						}
					}
					for(int i=0; i<process.childCount(); i++) {
						final Activity a = process.getPart(i);
						for(int j=0; j<a.getParameterCount(); j++) {
							final Attribute param = a.getParameter(j);
							if(param.resourceId==oldId) {
								if(oldId==newId || !a.hasParameter(newId, param.output)) {
									param.setResource(newId, text);
								}
								else {
									appendMessage(errors, Resources.getLocalizedString("DlErrDo05", text, a.name));
								}
							}
						}
					}
				}
				temp          = this.tree.findByKey("M2KeyFi00");
				localIndx     = 0;
				while(temp!=null && (panel=temp.findByKey(prefix + (100+(localIndx++))))!=null) {
					final int oldId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.oldId));
					final int newId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
					final String text = StringUtils.toStringOrEmpty(panel.getValue());
					// Key figures follow the same old-to-new rule, first in the master data and
					// then in each activity's notes.
					if(masterData!=null) {
						for(int i=0; i<masterData.countProcessParticipants(); i++) {
							final KeyFigureReference doc = masterData.getProcessParticipant(i);
							if(doc.id==oldId) {
								if(oldId==newId || !masterData.hasProcessParticipant(newId)) {
									doc.setIdAndName(newId, text);
								}
								else {
									appendMessage(errors, Resources.getStringOrDefault("DlErrDo06", text));
								}
							}
						}
					}
					for(int i=0; i<process.childCount(); i++) {
						final Activity a = process.getPart(i);
						for(int j=0; j<a.getNoteCount(); j++) {
							final KeyFigureReference kf = a.getNote(j);
							if(kf.id==oldId) {
								if(oldId==newId || !a.hasNote(newId)) {
									kf.setIdAndName(newId, text);
								}
								else {
									appendMessage(errors, Resources.getLocalizedString("DlErrDo07", text, a.name));
								}
							}
						}
					}
				}
				// Tab M2View11 holds one panel for each activity whose subprocess is above 0, in
				// activity order, so localIndx advances only on those activities. Without the tab,
				// subCount is 0 and the loop is skipped.
				final int subCount = ((temp=this.tree.findByKey("M2View11"))==null) ? 0 : process.childCount();
				localIndx = 0;
				for(int i=0; i<subCount; i++) {
					final Activity action = process.getPart(i);
					if(action.getSubprocess()>0) {
						panel = temp.findByKey(prefix + (100+(localIndx++)));
						action.setSubprocess(StringUtils.toInt(panel.getAttributeByKey(ParamKey.object)), StringUtils.toStringOrEmpty(panel.getValue()), false);
					}
				}
				temp = this.tree.findByKey("DlMaste00");
				if(temp!=null) {
					localIndx = 0;
					while((panel=temp.findByKey(prefix + (100+(localIndx++))))!=null) {
						final int oldId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.oldId));
						final int newId = StringUtils.toInt(panel.getAttributeByKey(ParamKey.object));
						final String text = StringUtils.toStringOrEmpty(panel.getValue());
						// The panel's table id picks what to rewrite: 7 the action of steps and
						// transitions, 11 units, 85 the scope, 60 event types, 61 event
						// attributes, and 70 currencies. Other ids change nothing.
						final int kind = StringUtils.toInt(panel.getAttributeByKey(ParamKey.tableId));
						if(kind==7) {
							if(masterData!=null) {
								for(int i=0; i<masterData.countProcessSteps(); i++) {
									final ActivityDocument docFile = masterData.processSteps[i];
									if(docFile.actionId==oldId) {
										docFile.setAction(newId, text, false);
									}
								}
							}
							for(int i=0; i<process.childCount(); i++) {
								final Activity a = process.getPart(i);
								for(int j=0; j<a.getTransitionCount(); j++) {
									final ActivityDocument transport = a.getTransition(j);
									if(transport.actionId==oldId) {
										transport.setAction(newId, text, false);
									}
								}
							}
						}
						else if(kind==11) {
							if(masterData!=null) {
								if(masterData.unit1Id==oldId) {
									masterData.setUnit1(newId, text, false);
								}
								if(masterData.unit2Id==oldId) {
									masterData.setUnit2(newId, text, false);
								}
							}
							for(int i=0; i<process.childCount(); i++) {
								final Activity a = process.getPart(i);
								if(a.getUnit1Id()==oldId) {
									a.setUnit1(newId, text, false);
								}
								if(a.getUnit2Id()==oldId) {
									a.setUnit2(newId, text, false);
								}
								for(int j=0; j<a.getEventCount(); j++) {
									final RiscActivity event = a.getEvent(j);
									if(event.getUnitId()==oldId) {
										event.setUnit(newId, text, false);
									}
								}
							}
						}
						else if(kind==85) {
							if(masterData!=null) {
								// The scope is overwritten without comparing it to oldId.
								masterData.scopeCode = newId;
								masterData.scopeText = text;
							}
						}
						else if(kind==60 || kind==61) {
							for(int i=0; i<process.childCount(); i++) {
								final Activity a = process.getPart(i);
								for(int j=0; j<a.getEventCount(); j++) {
									final RiscActivity event = a.getEvent(j);
									if(kind==60) {
										if(event.getTypeId()==oldId) {
											event.setType(newId, text, false);
										}
									}
									else if(event.getAttributeId()==oldId) {
										event.setAttribute(newId, text, false);
									}
								}
							}
						}
						else if(kind==70) {
							if(masterData!=null) {
								if(masterData.currencyId==oldId) {
									masterData.setCurrency(newId, text, false);
								}
							}
							for(int i=0; i<process.childCount(); i++) {
								final Activity a = process.getPart(i);
								if(a.getCurrencyId()==oldId) {
									a.setCurrency(newId, text, false);
								}
								for(int j=0; j<a.getEventCount(); j++) {
									final RiscActivity event = a.getEvent(j);
									if(event.getCurrencyId()==oldId) {
										event.setCurrency(newId, text, false);
									}
								}
							}
						}
					}
				}
			}
			// All collected messages go into a single dialog under key DtInfo00.
			if(errors.length()!=0) {
				retval = false;
				XmlDialogs.showError(owner,"DtInfo00",errors.toString());
			}
		}
		return retval;
	}

	/**
	 * Puts <br> between messages, with no separator before the first one.
	 */
	private static void appendMessage(StringBuffer sb,String msg)
	{
		if(sb.length()>0)	sb.append("<br>");
		sb.append(msg);
	}
}
